package com.ibm.appscan.ifa.tfidf;

import com.ibm.appscan.common.utils.PathUtil;
import com.ibm.appscan.tokenizer.BaseMethodTokenizer;
import com.ibm.appscan.tokenizer.MethodAllTokenizer;
import com.ibm.appscan.tokenizer.MethodArgTokenizer;
import com.ibm.appscan.tokenizer.MethodClassTokenizer;
import com.ibm.appscan.tokenizer.MethodNameTokenizer;
import com.ibm.appscan.tokenizer.MethodReturnTokenizer;
import com.ibm.appscan.tokenizer.TokenizerException;
import com.ibm.appscan.vdb.data.Vdb;
import com.ibm.appscan.vdb.exception.VDBException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.provider.VdbProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Generate and save all dictionaries
 */
public class DictionaryWriter {  

	/**
	 * @param files A list of vdb files to learn from.
	 * @param maxDictionarySize The maximum number of strings to allow in any one dictionary.
	 * @param evenDictionaries True if the dictionaries should be scaled down to be the same size.
	 * @param type The type of test to run.
	 * @param outputFile The file containing the base name used for saving the dictionaries. Typically a .dict file.
	 * @param prefix A prefix that might be added to the dictionary names in the given directory.
	 * @param overwrite Set to true to overwrite existing dictionaries. Set to false to do nothing if it would
	 * only be replacing existing dictionaries.
	 * @throws TokenizerException If a method could not be tokenized.
	 * @throws VDBException Can be thrown if bad vdbs are provided
	 * @throws TfidfException Is thrown if the dictionary files could not be checked or written.
	 */
	public static void writeSuperDictionaries(List<File> files, int maxDictionarySize, boolean evenDictionaries,
			TestType type, File outputFile, String prefix, boolean overwrite) 
					throws TokenizerException, VDBException, TfidfException {
		// Build the lists that we'll put words in as we go through the vdb files.
		HashMap<String,List<String>> dictionaryLists = getPreparedHashMap(type);

		// Check to see if the dictionaries have been previously built.
		try {
			// With overwrite off and every expected file already present, no vdb is read at all. A
			// single missing file causes all of them to be rebuilt.
			if (!overwrite && dictionariesAlreadyBuilt(dictionaryLists, outputFile, prefix))
				return;
		} catch (IOException e) {
			throw new TfidfException(e);
		}

		// Sort each string into a category - depending on the type of test desired.
		for (File f : files){
			// Every method of every vdb adds exactly one sentence per tokenizer, so each method
			// adds five entries in total.
			Vdb v = VdbProvider.getVdb(f);
			for(Method m : v.getMethods()){
				List<BaseMethodTokenizer> tokenizers = new ArrayList<BaseMethodTokenizer>();
				tokenizers.add(new MethodAllTokenizer());
				tokenizers.add(new MethodArgTokenizer());
				tokenizers.add(new MethodClassTokenizer());
				tokenizers.add(new MethodNameTokenizer());
				tokenizers.add(new MethodReturnTokenizer());
				// The key from getDictionaryFile must be one of those created by
				// getPreparedHashMap for the same type, because a sentence is only ever added to
				// an existing list.
				for (BaseMethodTokenizer tokenizer : tokenizers)
					dictionaryLists.get(getDictionaryFile(type, m, tokenizer)).add(tokenizer.getTokenSentence(m));
			}
		}

		// Trimming runs only after all files are read, so the entries dropped are the ones added
		// last, from later files and later methods.
		dictionaryLists = cleanDictionaryLists(dictionaryLists, maxDictionarySize, evenDictionaries);

		// Save each list as a dictionary in its own file.
		try {
			saveDictionaries(dictionaryLists, outputFile, prefix);
		} catch (IOException e) {
			throw new TfidfException(e);
		}
	}
	
	/**
	 * See the function above for argument information. This version of the function mostly calls the other
	 * version of this function.
	 * @param file
	 * @param maxDictionarySize
	 * @param evenDictionaries
	 * @param type
	 * @param outputFile
	 * @param overwrite
	 * @throws TfidfException
	 * @throws TokenizerException
	 * @throws VDBException
	 */
	public static void writeDictionaries(File file, int maxDictionarySize, boolean evenDictionaries,
			TestType type, File outputFile, boolean overwrite) 
					throws TfidfException, TokenizerException, VDBException {
		List<File> files = new ArrayList<File>();
		files.add(file);
		// The prefix is the file name after the last separator. For example, "/data/app.vdb" gives
		// "app.vdb", and the names become "app.vdballsourceyes.dict" and so on.
		String prefix = file.toString().substring(file.toString().lastIndexOf(File.separator)+1, file.toString().length());
		writeSuperDictionaries(files, maxDictionarySize, evenDictionaries, type, outputFile, prefix, overwrite);
	}
	
	/**
	 * Returns true if all expected dictionaries already exist.
	 * Assumes that expected dictionaries contain all words matching their proper rules.
	 * @param dictionaryLists
	 * @param outputFile
	 * @param prefix
	 * @return
	 * @throws IOException
	 */
	private static boolean dictionariesAlreadyBuilt(HashMap<String,List<String>> dictionaryLists, 
			File outputFile, String prefix) throws IOException{
		// This returns false at the first missing file. An empty key set would count as already
		// built.
		for (String s : dictionaryLists.keySet()){
			if (!PathUtil.getSanitizedFile(outputFile.toString(), prefix + s).exists())
				return false;
		}
		return true;
	}
	
	/**
	 * Accepts a map of dictionary names, and the dictionaries that go with them, and saves them to files.
	 * @param dictionaryLists
	 * @param outputFile
	 * @param prefix
	 * @throws TfidfException
	 * @throws IOException
	 */
	private static void saveDictionaries(HashMap<String,List<String>> dictionaryLists, 
			File outputFile, String prefix) throws TfidfException, IOException{
		// Each list becomes a dictionary before saving. Only distinct sentences reach the file, so
		// repeated sentences are written once.
		for (String s : dictionaryLists.keySet()){
			TfidfDictionary sourceDictionary = new TfidfDictionary(dictionaryLists.get(s));
			sourceDictionary.save(PathUtil.getSanitizedFile(outputFile.toString(), prefix + s));
		}
	}
	
	/**
	 * Removes entries from lists in the given list map, according to the even size parameter,
	 * and the maxDictionarySize parameter.
	 * @param dictionaryLists
	 * @param maxDictionarySize
	 * @param evenDictionaries
	 * @return
	 */
	private static HashMap<String,List<String>> cleanDictionaryLists(HashMap<String,List<String>> dictionaryLists,
			int maxDictionarySize, boolean evenDictionaries){
		if (evenDictionaries){
			// The starting size comes from whichever key comes first in the hash map, so the map
			// must hold at least one list.
			int smallestSize = dictionaryLists.get(dictionaryLists.keySet().toArray()[0]).size();
			for (List<String> list : dictionaryLists.values())
				if (list.size() < smallestSize)
					smallestSize = list.size();
			for (List<String> list : dictionaryLists.values()){
				// A list stops shrinking once it is down to the smallest list's size or to
				// maxDictionarySize, whichever is smaller. For example, sizes 10, 40 and 100 with a
				// maximum of 30 end as 10, 10 and 10.
				while (list.size() > smallestSize || list.size() > maxDictionarySize)
					list.remove(list.size()-1);	
			}
		}
		else{
			// A maximum of zero or less empties every list.
			for (List<String> list : dictionaryLists.values())
				while (list.size() > maxDictionarySize)
					list.remove(list.size()-1);
		}
		return dictionaryLists;
	}
	
	/**
	 * Returns the name of the file for a given combination of parameters
	 * @param type
	 * @param m
	 * @param tokenizer
	 * @return
	 */
	private static String getDictionaryFile(TestType type, Method m, BaseMethodTokenizer tokenizer){
		// All three test types share the same ten source yes/no dictionaries.
		switch(type){
		case SOURCE_YES_NO_TFIDF_AVG:
			return getDictionaryFilesSourceYesNo(m, tokenizer);
		case SOURCE_YES_NO_COS_SIM_AVG:
			return getDictionaryFilesSourceYesNo(m, tokenizer);
		case SOURCE_YES_NO_COS_SIM_BEST:
			return getDictionaryFilesSourceYesNo(m, tokenizer);
		default:
			return null;
		}
	}
	
	/**
	 * Returns the name of the file for this method, for source yes/no dictionaries
	 * @param m
	 * @param tokenizer
	 * @return
	 */
	private static String getDictionaryFilesSourceYesNo(Method m, BaseMethodTokenizer tokenizer){
		// Methods with at least one source go to the "yes" files, and all others go to the "no"
		// files.
		if (getDecisionSourceYesNo(m)){
			if (tokenizer instanceof MethodAllTokenizer)
				return "allsourceyes.dict";
			else if (tokenizer instanceof MethodArgTokenizer)
				return "argsourceyes.dict";
			else if (tokenizer instanceof MethodClassTokenizer)
				return "classsourceyes.dict";
			else if (tokenizer instanceof MethodNameTokenizer)
				return "namesourceyes.dict";
			else if (tokenizer instanceof MethodReturnTokenizer)
				return "returnsourceyes.dict";
		}
		else{
			if (tokenizer instanceof MethodAllTokenizer)
				return "allsourceno.dict";
			else if (tokenizer instanceof MethodArgTokenizer)
				return "argsourceno.dict";
			else if (tokenizer instanceof MethodClassTokenizer)
				return "classsourceno.dict";
			else if (tokenizer instanceof MethodNameTokenizer)
				return "namesourceno.dict";
			else if (tokenizer instanceof MethodReturnTokenizer)
				return "returnsourceno.dict";
		}
		return null;
	}
	
	/**
	 * Determines which group a method belongs to, for source yes/no dictionaries
	 * @param m
	 * @return
	 */
	private static boolean getDecisionSourceYesNo(Method m){
		return m.getSources().size() > 0;
	}

	/**
	 * Returns list and dictionary name structures to be used for processing. These are used to temporarily hold
	 * lists of words as the algorithm iterates over the vdb files.
	 * @param type
	 * @return A hash table using all of the possible keys for a given test type. Each value is an empty list.
	 */
	private static HashMap<String,List<String>> getPreparedHashMap(TestType type){
		switch(type){
		case SOURCE_YES_NO_TFIDF_AVG:
			return getPreparedHashMapYesNo();
		case SOURCE_YES_NO_COS_SIM_AVG:
			return getPreparedHashMapYesNo();
		case SOURCE_YES_NO_COS_SIM_BEST:
			return getPreparedHashMapYesNo();
		default:
			return null;
		}
	}
	
	/**
	 * Returns list and dictionary name structures to be used for processing a source yes/no test
	 * @return A hash table using all of the possible keys for a given test type. Each value is an empty list.
	 */
	private static HashMap<String,List<String>> getPreparedHashMapYesNo(){
		// These keys must match exactly the names returned by getDictionaryFilesSourceYesNo, and
		// each starts empty.
		HashMap<String,List<String>> dictionaryLists = new HashMap<String,List<String>>();
		dictionaryLists.put("allsourceyes.dict", new ArrayList<String>());
		dictionaryLists.put("allsourceno.dict", new ArrayList<String>());
		dictionaryLists.put("argsourceyes.dict", new ArrayList<String>());
		dictionaryLists.put("argsourceno.dict", new ArrayList<String>());
		dictionaryLists.put("classsourceyes.dict", new ArrayList<String>());
		dictionaryLists.put("classsourceno.dict", new ArrayList<String>());
		dictionaryLists.put("namesourceyes.dict", new ArrayList<String>());
		dictionaryLists.put("namesourceno.dict", new ArrayList<String>());
		dictionaryLists.put("returnsourceyes.dict", new ArrayList<String>());
		dictionaryLists.put("returnsourceno.dict", new ArrayList<String>());
		return dictionaryLists;
	}
}
