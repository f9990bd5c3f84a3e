package com.ibm.appscan.ifa.tfidf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Calculates Cosine Similarity and TFIDF, as well as scoring components of these two algorithms.
 */
public class TfidfCalculator implements Serializable{

	/**
	 * Changing this makes previously serialized calculators unreadable.
	 */
	private static final long serialVersionUID = -7181412390503371659L;
	private TfidfDictionary m_dictionary;			// Represents the documents our calculator is working with.
	
	/**
	 * Creates a new calculator with the given dictionary.
	 * @param dictionary The dictionary the calculator should use.
	 */
	public TfidfCalculator(TfidfDictionary dictionary){
		m_dictionary = dictionary;
	}
	
	/**
	 * Allows getting another reference to the dictionary the calculator is using.
	 * @return The dictionary the object is using.
	 */
	public TfidfDictionary getDictionary(){
		return m_dictionary;
	}
	
	/**
	 * Calculates the TFIDF score for a term in a given document.
	 * @param term The term to calculate.
	 * @param doc The document to reference for this calculation.
	 * @return The TFIDF score for the term in this given document.
	 */
	public double calcTFIDF(String term, String doc){
		// The term count is divided by the document's length and weighted by how rare the term is
		// across the bag.
		return calcTermFreqNorm(term, doc) * calcIDF(term);
	}
	
	/**
	 * Calculates the cosine similarity from a comparison of two documents from the BAG.
	 * @param doc1 The first document.
	 * @param doc2 The second document.
	 * @return The cosine similarity value of document 1 compared to document 2.
	 */
	public double calcCosineSimilarity(String doc1, String doc2){
		double[] vector1 = convertDocToVector(doc1);
		double[] vector2 = convertDocToVector(doc2);
		
		double euclidianNormProduct = calcEuclidianNormProduct(vector1,vector2);
		
		// Prevents division by zero if both vectors are all 0's:
		if (euclidianNormProduct == 0)
			return 0;
		
		return (calcDotProduct(vector1,vector2) / euclidianNormProduct);
	}
	
	/**
	 * Calculates the cosine similarity of the given document against all other documents in the BAG.
	 * @param doc The document from the bag to use.
	 */
	public void calcAllCosineSimilarities(String doc){
		for (String s : m_dictionary.getDocuments().keySet()){
			System.out.println(doc + " : " + s);
			System.out.println(calcCosineSimilarity(doc,s));
		}
	}
	
	/**
	 * Calculates the largest cosine similarity of the given document in the direction of all other documents.
	 * Returns that value.
	 * @param doc The document being used for the calculations. It is the document that is first in the 
	 * comparison.
	 * @return The highest cosine similarity value of the given document, compared with all other
	 * documents in the bag. This value is 'best matched'.
	 */
	public double calcHighestCosineSimilarity(String doc){
		// The result is 0 for an empty bag, or when no document shares a term with doc.
		double max = 0;
		double cos;
		System.out.println("Beginning:" + doc);
		for (String s : m_dictionary.getDocuments().keySet()){
			System.out.println(s);
			cos = calcCosineSimilarity(doc, s);
			if (cos > max){
				max = cos;
				// A match above 0.99 ends the search early. The rest of the bag is not compared,
				// and the print for this document is skipped.
				if (max > .99)
					return max;
			}
			System.out.println(cos + ":" + s);
		}
		return max;
	}
	
	/**
	 * Calculates the average of the cosine similarities between the given document and every distinct
	 * document in the BAG.
	 * @param doc1 The document to compare.
	 * @return The sum of all cosine similarities divided by the number of distinct documents.
	 */
	public double calcAverageCosineSimilarity(String doc1){
		double cos = 0;
		for (String s : m_dictionary.getDocuments().keySet()){
			cos += calcCosineSimilarity(doc1, s);
		}
		// This divides by the number of distinct documents, not by getNumDocuments, so copies are
		// not weighted. An empty bag gives NaN.
		return cos/m_dictionary.getDocuments().size();
	}
	
	/**
	 * The dot product is calculated by summing up all of the products of components from two vectors.
	 * The vectors should be comparable documents in all parameters.
	 * @param vector1 The first vector.
	 * @param vector2 The second vector.
	 * @return Returns the dot product of the two input vectors.
	 * The following is how the dot product is calculated, where n is the size of both vectors:
	 * Result = sum(vector1[i] * vector2[i])
	 * For i = 0 to (n-1)
	 */
	public double calcDotProduct(double[] vector1, double[] vector2){
		double result = 0;
		// vector2 must be at least as long as vector1. Extra entries in vector2 are ignored.
		for (int i =0; i < vector1.length; i++)
			result += vector1[i] * vector2[i];
		return result;
	}
	
	/**
	 * The euclidian norm product is calculated by first summing up each element, squared, in the vector.
	 * This sum, per vector, is then square rooted, and then the two results are multiplied together.
	 * @param vector1 The first vector.
	 * @param vector2 The second vector.
	 * @return The euclidian product of the two given vectors. The following sample code will compute the 
	 * product, where n is the length of both vectors:
	 * vector1Result = 0
	 * vector2Result = 0
	 * For i = 0 to (n-1)
	 * 		vector1Result += (vector1[i] * vector1[i])
	 * 		vector2Result += (vector2[i] * vector2[i])
	 * End For
	 * Product = sqrt(vector1Result) * sqrt(vector2Result)
	 */
	public double calcEuclidianNormProduct(double[] vector1, double[] vector2){
		double vector1Result = 0;
		double vector2Result = 0;
		for (int i = 0; i < vector1.length; i++){
			vector1Result += vector1[i] * vector1[i];
			vector2Result += vector2[i] * vector2[i];
		}
		return Math.sqrt(vector1Result) * Math.sqrt(vector2Result);
	}
	
	/**
	 * Converts an input document to a vector, for use in a cosine similarity algorithm.
	 * @param doc The document to convert.
	 * @return The vector version of the document.
	 */
	public double[] convertDocToVector(String doc){
		// Both vectors of a comparison index terms in the same key order, since no term is added
		// between the two calls. The term list is copied again on every iteration.
		double[] vector = new double[getTermList().size()];
		for (int i = 0; i < getTermList().size(); i++)
			vector[i] = calcTFIDF(getTermList().get(i), doc);
		return vector;
	}
	
	/**
	 * Returns a list of all of the terms in our BAG.
	 * @return A list of all terms we are currently representing in our BAG.
	 */
	public List<String> getTermList(){
		// A fresh copy is returned, so changing it leaves the dictionary untouched.
		return new ArrayList<String>(m_dictionary.getTermCounts().keySet());
	}
	
	/**
	 * Calculates the binary term frequency for the given term in the given document.
	 * @param term The term to calculate.
	 * @param doc The document to reference for this calculation.
	 * @return 1 if the given doc contains the given term.
	 * 0 if the given doc does not contain the given term. 
	 */
	public int calcTermFreqBinary(String term, String doc){
		if (docContainsTerm(term, doc))
			return 1;
		else
			return 0;
	}
	
	/**
	 * Calculates the number of times the given term appears in the given document.
	 * @param term
	 * @param doc
	 * @return Returns the number of times the term appears in the document.
	 */
	public int calcTermFreqRaw(String term, String doc){
		// Tokens are split on single spaces and matched exactly, including case. Two spaces in a
		// row produce an empty token.
		return Collections.frequency(Arrays.asList(doc.split(" ")), term);
	}
	
	/**
	 * Calculates the normalized term frequency for the given term in the given document.
	 * The formula is:
	 * Number of times the term appears / total number of terms in the document.
	 * @param term
	 * @param doc
	 * @return Returns the number of times the term appears, divided by the total number of terms in the
	 * document.
	 */
	public double calcTermFreqNorm(String term, String doc){
		// For example, "get user name" with the term "user" gives 1/3.
		return ((double)calcTermFreqRaw(term, doc)) / doc.split(" ").length;
	}
	
	/**
	 * Calculates the log norm term frequency for the given term in the given document.
	 * @param term
	 * @param doc
	 * @return 0 if the term does not appear in doc
	 * 1 + log(count of the term in the doc) if the term does appear in doc
	 */
	public double calcTermFreqLogNorm(String term, String doc){
		if (!docContainsTerm(term, doc))
			return 0;
		// A single occurrence gives 1 + ln(1) = 1.
		return 1 + Math.log(calcTermFreqRaw(term, doc));
	}
	
	/**
	 * Presents a double normalized term frequency for the given term in the given document.
	 * See the return section for the formula.
	 * @param term
	 * @param doc
	 * @param k A value between 0 and 1 to use in the formula as 'k'.
	 * @return k + (1-k) * (count of term in doc) / (max count of any term in doc)
	 */
	public double calcTermFreqDoubleNorm(String term, String doc, double k){
		// For example, k = 0.5, a count of 1 and a highest count of 2 give 0.75.
		return k + (1-k) * calcTermFreqRaw(term, doc) / calcMaxRawFrequency(doc);
	}
	
	/**
	 * Calculate the inverse document frequency. Here is the formula:
	 * 1 + log(the total number of documents we know about / # of those documents that contain the given term).
	 * @param term
	 * @return Returns the inverse document frequency of the given term, or 0 if no document contains it.
	 */
	public double calcIDF(String term){
		if (m_dictionary.getTermCount(term) == 0)
			return 0;
		// The cast keeps the division fractional, and the log is natural. For example, 8 documents
		// with the term in 2 gives 1 + ln 4 ≈ 2.386.
		return 1 + Math.log(m_dictionary.getNumDocuments()/(double)m_dictionary.getTermCount(term));
	}
	
	/**
	 * This function computes tfidf for all of the terms which appear in the given document.
	 * @param doc
	 * @return A map between terms, and their TFIDF values for the given document.
	 */
	public HashMap<String,Double> calcAllTFIDF(String doc){
		HashMap<String,Double> result = new HashMap<String,Double>();
		// A repeated term overwrites its own entry, so each distinct term appears once.
		for (String s : doc.split(" "))
			result.put(s, calcTFIDF(s, doc));
		return result;
	}
	
	/**
	 * Calculates the sum of all of the TFIDF values of the terms in the given document.
	 * @param doc
	 * @return
	 */
	public Double calcSumAllTFIDF(String doc){
		double sum = 0;
		for (Double d : calcAllTFIDF(doc).values())
			sum += d;
		return sum;
	}
	
	/**
	 * Calculates the average of the TFIDF values of the terms in the given document.
	 * @param doc
	 * @return
	 */
	public Double calcAverageTFIDF(String doc){
		// The sum covers distinct terms, but the divisor counts every token. For example, "a a b"
		// sums two values and divides by 3.
		return calcSumAllTFIDF(doc) / doc.split(" ").length;
	}
	
	/**
	 * Finds and returns the term in the document which has the highest TFIDF.
	 * @param doc
	 * @return
	 */
	public String calcHighestTFIDF(String doc){
		String result = null;
		// The result is null when no term scores above 0. On ties, the first term reached is kept.
		Double highestTFIDF = 0d;
		Double currentTFIDF = 0d;
		for (String s : doc.split(" ")){
			currentTFIDF = calcTFIDF(s,doc);
			if (currentTFIDF > highestTFIDF){
				result = s;
				highestTFIDF = currentTFIDF;
			}
		}
		return result;
	}
	
	/**
	 * Finds the term with the max number of appearances in the given raw document. Then, it returns the count 
	 * for that term.
	 * @param doc
	 * @return
	 */
	private double calcMaxRawFrequency(String doc){
		double max = 0;
		for (String s : doc.split(" ")){
			double rawFreq = calcTermFreqRaw(s, doc);
			if ( rawFreq > max)
				max = rawFreq;
		}
		return max;
	}

	/**
	 * Returns true if the given document contains the given term.
	 * @param term
	 * @param doc
	 * @return
	 */
	private boolean docContainsTerm(String term, String doc){
		if (Arrays.asList(doc.split(" ")).contains(term))
			return true;
		return false;
	}
}
