package com.ibm.appscan.ifa.tfidf;

import com.ibm.appscan.common.utils.IOUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * This object represents an IFA 'BAG'.
 */
public class TfidfDictionary implements Serializable{

	/**
	 * Changing this makes previously serialized dictionaries unreadable.
	 */
	private static final long serialVersionUID = 8350490502309910954L;
	
	private HashMap<String,Integer> m_termCounts;		// String = term, Integer = number of documents containing it.
	private HashMap<String,Integer> m_documents;	// String = doc, Integer = number of times doc occurs in bag.
	
	/**
	 * Creates a new object. Initializes internal data structures.
	 */
	public TfidfDictionary(){
		m_termCounts = new HashMap<String,Integer>();
		m_documents = new HashMap<String,Integer>();
	}

	/**
	 * Creates a new object. Initializes internal data structures. Then proceeds to process the given documents.
	 * @param newDocs A list of documents; a document listed more than once occurs that many times in the bag.
	 */
	public TfidfDictionary(List<String> newDocs){
		m_termCounts = new HashMap<String,Integer>();
		m_documents = new HashMap<String,Integer>();
		processNewDocs(newDocs);
	}
	
	/**
	 * Loads the given dictionary file.
	 * @param dictFile
	 * @throws TfidfException on an error reading the dictionary file.
	 */
	public TfidfDictionary(File dictFile) throws TfidfException{
		m_termCounts = new HashMap<String,Integer>();
		m_documents = new HashMap<String,Integer>();
		try {
			for (String s : IOUtil.readFileIntoStringArray(dictFile))
				processNewDoc(s);
		} catch (IOException e) {
			throw new TfidfException(e);
		}
	}

	/**
	 * Creates a new dictionary with the given documents. 
	 * Warning: Term counts start empty and are only filled lazily by getTermCount.
	 * @param docs Documents to be used as the bag. Each maps a string to an integer count.
	 */
	public TfidfDictionary(HashMap<String,Integer> docs){
		// The given map becomes the bag itself, so later changes to it show through here.
		m_documents = docs;
		m_termCounts = new HashMap<String,Integer>();
	}

	/**
	 * @return Returns a map of all terms. Each term maps to the number of documents it appears in.
	 */
	public HashMap<String,Integer> getTermCounts() {
		return m_termCounts;
	}

	/**
	 * Sets the current term counts.
	 * This might have consequences on other internals, and should rarely be called.
	 * @param termCounts The term counts that will now be used.
	 */
	public void setTermCounts(HashMap<String,Integer> termCounts) {
		m_termCounts = termCounts;
	}
	
	/**
	 * @return A map of all documents in the BAG.
	 */
	public HashMap<String,Integer> getDocuments() {
		return m_documents;
	}

	/**
	 * Replaces the current documents with those given.
	 * This might have consequences on other internals, and should rarely be called.
	 * @param documents
	 */
	public void setDocuments(HashMap<String,Integer> documents) {
		m_documents = documents;
	}
	
	/**
	 * Adds a new document to the bag.
	 * @param newDoc
	 */
	public void processNewDoc(String newDoc){
		// Null and empty documents are ignored and change no counts.
		if (newDoc == null || newDoc.length() == 0) return;
		// Add to our document map.
		if (!m_documents.containsKey(newDoc))
			m_documents.put(newDoc, 1);
		else
			m_documents.put(newDoc, 
					m_documents.get(newDoc) + 1);
		
		// Add new terms to appropriate caches.
		for (String term : new HashSet<String>(Arrays.asList(newDoc.split(" ")))){
			// The set counts a term once per document. For example, "a a b" adds 1 to "a", not 2.
			if (!m_termCounts.containsKey(term))
				getTermCount(term);
			else
				m_termCounts.put(term,
						m_termCounts.get(term) + 1);
		}
	}
	
	/**
	 * This function adds the given docs to the dictionary, one at a time.
	 * @param newDocs Documents to add.
	 */
	public void processNewDocs(List<String> newDocs){
		for (String doc : newDocs)
			processNewDoc(doc);
	}
	
	/**
	 * Returns the count of how many documents the given term appears within. 
	 * @param term
	 * @return
	 */
	public int getTermCount(String term){
		// A missing count is computed from the bag, weighted by copies, and cached, zero included.
		// Later calls to processNewDoc add to the cached value.
		if (!m_termCounts.containsKey(term)){
			int count = 0;
			for (String doc : m_documents.keySet()){
				if (Arrays.asList(doc.split(" ")).contains(term))
					count += m_documents.get(doc);
			}
			m_termCounts.put(term, count);
		}
		return m_termCounts.get(term);
	}
	
	/**
	 * Provides the total number of documents in the 'bag'.
	 * Each bag can contain multiple copies of the same document.
	 * This returns the total count of all copies.
	 * @return Returns the count of all documents in the bag.
	 */
	public int getNumDocuments(){
		int sum = 0;
		for (int i : m_documents.values())
			sum += i;
		return sum;
	}
	
	/**
	 * Saves the current documents to the input file. Will create the parent directories if
	 * the file does not exist.
	 * @param docFile The file to be written.
	 * @throws TfidfException on an error writing the file.
	 */
	public void save(File docFile) throws TfidfException {
		// Only distinct documents are written, one per entry. Reloading the file gives every
		// document a count of 1.
		if (!docFile.exists()) docFile.getParentFile().mkdirs();
		try {
			IOUtil.write(m_documents.keySet(), docFile);
		} catch (IOException e) {
			throw new TfidfException(e);
		}
	}
}
