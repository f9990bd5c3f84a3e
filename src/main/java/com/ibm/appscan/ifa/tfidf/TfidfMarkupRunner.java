/*
 * Measures how well TF-IDF dictionaries tell methods that have sources apart from methods that
 * have none. runYesNoTest splits a VDB into training and test sets through
 * TrainingAndTestSetWriter and builds yes and no dictionaries from the training set through
 * DictionaryWriter. Then, for each tokenizer type, it scores every test method against both
 * dictionaries and prints the confusion counts. main and runSuperDictionaryTest only write super
 * dictionaries from three fixed library VDBs. Files sit in folders under the ML directory that
 * mirror each VDB's folder below the VDB root, and the set paths here repeat the ones
 * TrainingAndTestSetWriter builds.
 */
package com.ibm.appscan.ifa.tfidf;

import com.ibm.appscan.common.CommonCore;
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
import com.ibm.security.annotation.SuppressSecurityTrace;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TfidfMarkupRunner
{
	/**
	 * Roots under the ML directory, computed once when the class is initialized, so CommonCore's
	 * directory locator must be usable before this class is first touched. The training set root
	 * and the test set root are the same testsets folder, because the writer puts both sets side
	 * by side there.
	 */
	private static String m_trainingSetPath = CommonCore.getDirectoryLocator().getMl() + "/tfidf/testsets/";
	private static String m_dictionariesPath = CommonCore.getDirectoryLocator().getMl() + "/tfidf/dictionaries/";
	private static String m_testSetsPath = CommonCore.getDirectoryLocator().getMl() + "/tfidf/testsets/";

	
	/**
	 * Only writes the super dictionaries and turns an IOException into a TfidfException; the
	 * arguments are ignored.
	 */
	public static void main(String[] args) throws TokenizerException, VDBException, TfidfException
	{
		try
		{
			writeSuperDictionaries();
		}
		catch(IOException e)
		{
			throw new TfidfException(e);
		}
		
	}
	

	/**
	 * Does the same work as main, but can be called from other code.
	 */
	public static void runSuperDictionaryTest() throws TokenizerException, VDBException, TfidfException
	{
		try
		{
			writeSuperDictionaries();
		}
		catch(IOException e)
		{
			throw new TfidfException(e);
		}
	}

	
	/**
	 * The steps must run in this order: the set files must exist before their sizes are read, and
	 * the dictionaries must be written before they are opened for each tokenizer type. Results are
	 * printed, not returned.
	 */
	public static void runYesNoTest(File originalVdbFile, TestType type) throws TokenizerException, VDBException, TfidfException,
			IOException
	{
		System.out.println("---");
		System.out.println("Running " + type + " test on: " + originalVdbFile);
		File trainingSetPath = getTrainingSetPath(originalVdbFile);
		File testSetPath = getTestSetPath(originalVdbFile);
		File dictionaryPath = getDictionaryPath(trainingSetPath);
		// The prefix is the training set's file name, extension included: for a training set
		// ending in java.util90.vdb the prefix is java.util90.vdb, and the ALL yes dictionary is
		// java.util90.vdballsourceyes.dict.
		String prefix = trainingSetPath.toString().substring(trainingSetPath.toString().lastIndexOf(File.separator) + 1, trainingSetPath.toString().length());
		
		//write training and test sets
		TrainingAndTestSetWriter.writeTrainingAndTestSet(originalVdbFile);
		System.out.println("Training Set Size: " + VdbProvider.getVdb(trainingSetPath).getMethods().size());
		System.out.println("Test Set Size: " + VdbProvider.getVdb(testSetPath).getMethods().size());
		
		
		//write dictionaries
		DictionaryWriter.writeDictionaries(trainingSetPath, 100, false, type, dictionaryPath, false);
		// Makes one full pass over the test set per tokenizer type, in enum order; each pass has
		// its own dictionaries and counters, so results from one type never mix with another.
		for(TOKENIZER_TYPE tokenizerType : TOKENIZER_TYPE.values())
		{
			System.out.println("METHOD_" + tokenizerType + "_SOURCE_YES");
			//tests
			File sourceYesPath = getSourceYesPath(dictionaryPath, prefix, tokenizerType);
			File sourceNoPath = getSourceNoPath(dictionaryPath, prefix, tokenizerType);
			TfidfDictionary yesDictionary = new TfidfDictionary(sourceYesPath);
			TfidfDictionary noDictionary = new TfidfDictionary(sourceNoPath);
			System.out.println("Yes Dictionary Size: " + yesDictionary.getNumDocuments());
			System.out.println("No Dictionary Size: " + noDictionary.getNumDocuments());
			
			// The test set is read again for each tokenizer type.
			Vdb vdb = VdbProvider.getVdb(testSetPath);
			
			TfidfCalculator yesCalc = new TfidfCalculator(yesDictionary);
			TfidfCalculator noCalc = new TfidfCalculator(noDictionary);
			
			int good = 0;
			int bad = 0;
			int truePositive = 0;
			int falsePositive = 0;
			int trueNegative = 0;
			int falseNegative = 0;
			
			for(Method method : vdb.getMethods())
			{
				// Every TOKENIZER_TYPE value has a case in getTokenizer, so the tokenizer is not
				// null here; a new value without a case there would throw a NullPointerException
				// on the next line.
				BaseMethodTokenizer tokenizer = getTokenizer(tokenizerType);
				String token = tokenizer.getTokenSentence(method);
				// Predicts yes only when the yes score is strictly higher, so a tie such as 0.4
				// against 0.4 counts as no; for a type getCalculation does not handle, both scores
				// are 0 and every method is predicted no.
				boolean prediction = getCalculation(yesCalc, token, type) > getCalculation(noCalc, token, type);
				// The truth is yes when the method has at least one source.
				boolean actual = getActualYesNo(method, type);
				// good counts right predictions (true positives plus true negatives) and bad
				// counts wrong ones, so good plus bad equals the test set size.
				if(prediction)
					if(actual)
					{
						truePositive++;
						good++;
					}
					else
					{
						falsePositive++;
						bad++;
					}
				else if(actual)
				{
					falseNegative++;
					bad++;
				}
				else
				{
					trueNegative++;
					good++;
				}
			}
			System.out.println("good: " + good);
			System.out.println("bad: " + bad);
			System.out.println("True Positive: " + truePositive);
			System.out.println("False Positive: " + falsePositive);
			System.out.println("True Negative: " + trueNegative);
			System.out.println("False Negative: " + falseNegative);
			System.out.println("---");
		}

	}


	/**
	 * The tokenizer that the dictionaries of the given type were written with; null only for a
	 * tokenizer type with no case here.
	 */
	private static BaseMethodTokenizer getTokenizer(TOKENIZER_TYPE tokenizerType)
	{
		switch(tokenizerType)
		{
		case ALL:
			return new MethodAllTokenizer();
		case ARG:
			return new MethodArgTokenizer();
		case CLASS:
			return new MethodClassTokenizer();
		case NAME:
			return new MethodNameTokenizer();
		case RETURN:
			return new MethodReturnTokenizer();
		}
		return null;
	}


	/**
	 * Maps a tokenizer type to its yes dictionary file; the names differ only in the token word,
	 * such as prefix + allsourceyes.dict or prefix + argsourceyes.dict.
	 */
	private static File getSourceYesPath(File dictionaryPath, String prefix, TOKENIZER_TYPE tokenizerType) throws IOException
	{
		switch(tokenizerType)
		{
		case ALL:
			return getMethodAllSourceYesPath(dictionaryPath, prefix);
		case ARG:
			return getMethodArgSourceYesPath(dictionaryPath, prefix);
		case CLASS:
			return getMethodClassSourceYesPath(dictionaryPath, prefix);
		case NAME:
			return getMethodNameSourceYesPath(dictionaryPath, prefix);
		case RETURN:
			return getMethodReturnSourceYesPath(dictionaryPath, prefix);
		}
		return null;
	}


	/**
	 * Counterpart of getSourceYesPath for the no dictionaries, whose names end in sourceno.dict.
	 */
	private static File getSourceNoPath(File dictionaryPath, String prefix, TOKENIZER_TYPE tokenizerType) throws IOException
	{
		switch(tokenizerType)
		{
		case ALL:
			return getMethodAllSourceNoPath(dictionaryPath, prefix);
		case ARG:
			return getMethodArgSourceNoPath(dictionaryPath, prefix);
		case CLASS:
			return getMethodClassSourceNoPath(dictionaryPath, prefix);
		case NAME:
			return getMethodNameSourceNoPath(dictionaryPath, prefix);
		case RETURN:
			return getMethodReturnSourceNoPath(dictionaryPath, prefix);
		}
		return null;
	}
	
	
	/**
	 * All three handled test types share one notion of truth, sources or not; any type without a
	 * case here gives false for every method.
	 */
	public static boolean getActualYesNo(Method m, TestType type)
	{
		switch(type)
		{
		case SOURCE_YES_NO_TFIDF_AVG:
			return getActualYesNoSourceYesNo(m, type);
		case SOURCE_YES_NO_COS_SIM_AVG:
			return getActualYesNoSourceYesNo(m, type);
		case SOURCE_YES_NO_COS_SIM_BEST:
			return getActualYesNoSourceYesNo(m, type);
		}
		return false;
	}
	
	
	/**
	 * type is not used; an empty source list means no.
	 */
	public static boolean getActualYesNoSourceYesNo(Method m, TestType type)
	{
		return m.getSources().size() > 0;
	}
	
	
	/**
	 * Picks the score the type names: average TF-IDF, average cosine similarity or highest cosine
	 * similarity against the calculator's dictionary. Any other type scores 0.
	 */
	public static double getCalculation(TfidfCalculator calc, String token, TestType type)
	{
		switch(type)
		{
		case SOURCE_YES_NO_TFIDF_AVG:
			return calc.calcAverageTFIDF(token);
		case SOURCE_YES_NO_COS_SIM_AVG:
			return calc.calcAverageCosineSimilarity(token);
		case SOURCE_YES_NO_COS_SIM_BEST:
			return calc.calcHighestCosineSimilarity(token);
		}
		return 0;
	}


	/**
	 * For <vdb root>/factory/java/java/util/java.util.vdb, the relative folder is
	 * factory/java/java/util and the name is java.util90.vdb, giving
	 * testsets/factory/java/java/util/java.util90.vdb. Only the last extension is cut; a name with
	 * no dot makes lastIndexOf return -1, and then substring throws. This must stay in step with
	 * TrainingAndTestSetWriter's copy, which writes the file read here.
	 */
	private static File getTrainingSetPath(File originalVdbFile) throws IOException
	{
		String intermediatePath = getRelativePath(CommonCore.getDirectoryLocator().getVdb(), originalVdbFile.getParentFile()) + File.separator;
		String trainingSetFileName =  originalVdbFile.getName().substring(0, originalVdbFile.getName().lastIndexOf('.')) + "90.vdb";
		return PathUtil.getSanitizedFile(m_testSetsPath + intermediatePath, trainingSetFileName);
	}
	
	
	/**
	 * Same as getTrainingSetPath, but with the suffix 10.vdb for the held-out part.
	 */
	private static File getTestSetPath(File originalVdbFile) throws IOException
	{
		String intermediatePath = getRelativePath(CommonCore.getDirectoryLocator().getVdb(), originalVdbFile.getParentFile()) + File.separator;
		String testSetFileName =  originalVdbFile.getName().substring(0, originalVdbFile.getName().lastIndexOf('.')) + "10.vdb";
		return PathUtil.getSanitizedFile(m_testSetsPath + intermediatePath, testSetFileName);
	}
	

	/**
	 * The dictionary folder mirrors the training set's folder below the testsets root:
	 * testsets/factory/java/java/util/ gives dictionaries/factory/java/java/util/.
	 */
	@SuppressSecurityTrace
	private static File getDictionaryPath(File trainingVdbFile)
	{
		return new File(m_dictionariesPath + getRelativePath(m_trainingSetPath, trainingVdbFile.getParentFile()) + File.separator);
	}


	/**
	 * The path of a directory relative to a root folder, both taken absolute, so that a relative
	 * install root works too.
	 */
	static String getRelativePath(String root, File dir)
	{
		// Both paths are normalized before relativize, so . and .. parts do not change the result;
		// a dir equal to root gives an empty string, and a dir outside root gives leading ..
		// segments.
		return new File(root).getAbsoluteFile().toPath().normalize().relativize(dir.getAbsoluteFile().toPath().normalize()).toString();
	}
	
	
	/**
	 * Collects the java.util, java.lang and java.io VDBs from the factory folder below the VDB
	 * root. It writes one set of dictionaries with the prefix super into dictionaries/super, for
	 * the highest-cosine-similarity test type.
	 */
	private static void writeSuperDictionaries() throws TokenizerException, VDBException, TfidfException,
			IOException
	{
		List<File> vdbFiles = new ArrayList<>();
		
		vdbFiles.add(PathUtil.getSanitizedFile(CommonCore.getDirectoryLocator().getVdb() + File.separator + "factory" + File.separator + "java" + File.separator + "java" + File.separator + "util"
				+ File.separator, "java.util.vdb"));
		vdbFiles.add(PathUtil.getSanitizedFile(CommonCore.getDirectoryLocator().getVdb() + File.separator + "factory" + File.separator + "java" + File.separator + "java" + File.separator + "lang",
				"java.lang.vdb"));
		vdbFiles.add(PathUtil.getSanitizedFile(CommonCore.getDirectoryLocator().getVdb() + File.separator + "factory" + File.separator + "java" + File.separator + "java" + File.separator + "io"
				+ File.separator, "java.io.vdb"));
		
		File outputFile = new File(m_dictionariesPath + "/super/");

		String prefix = "super";
		
		DictionaryWriter.writeSuperDictionaries(vdbFiles, 100, false, TestType.SOURCE_YES_NO_COS_SIM_BEST, outputFile, prefix, false);

	}


	/**
	 * This helper and the ones below join the dictionary folder with the prefix plus one fixed
	 * name, built as token word, then sourceyes or sourceno, then .dict.
	 */
	private static File getMethodAllSourceYesPath(File outputPath, String prefix) throws IOException
	{
		return PathUtil.getSanitizedFile(outputPath.toString(), prefix + "allsourceyes.dict");
	}

	private static File getMethodAllSourceNoPath(File outputPath, String prefix) throws IOException
	{
		return PathUtil.getSanitizedFile(outputPath.toString(), prefix + "allsourceno.dict");
	}

	private static File getMethodArgSourceYesPath(File outputPath, String prefix) throws IOException
	{
		return PathUtil.getSanitizedFile(outputPath.toString(), prefix + "argsourceyes.dict");
	}

	private static File getMethodArgSourceNoPath(File outputPath, String prefix) throws IOException
	{
		return PathUtil.getSanitizedFile(outputPath.toString(), prefix + "argsourceno.dict");
	}

	private static File getMethodClassSourceYesPath(File outputPath, String prefix) throws IOException
	{
		return PathUtil.getSanitizedFile(outputPath.toString(), prefix + "classsourceyes.dict");
	}

	private static File getMethodClassSourceNoPath(File outputPath, String prefix) throws IOException
	{
		return PathUtil.getSanitizedFile(outputPath.toString(), prefix + "classsourceno.dict");
	}

	private static File getMethodNameSourceYesPath(File outputPath, String prefix) throws IOException
	{
		return PathUtil.getSanitizedFile(outputPath.toString(), prefix + "namesourceyes.dict");
	}

	private static File getMethodNameSourceNoPath(File outputPath, String prefix) throws IOException
	{
		return PathUtil.getSanitizedFile(outputPath.toString(), prefix + "namesourceno.dict");
	}

	private static File getMethodReturnSourceYesPath(File outputPath, String prefix) throws IOException
	{
		return PathUtil.getSanitizedFile(outputPath.toString(), prefix + "returnsourceyes.dict");
	}

	private static File getMethodReturnSourceNoPath(File outputPath, String prefix) throws IOException
	{
		return PathUtil.getSanitizedFile(outputPath.toString(), prefix + "returnsourceno.dict");
	}
	
/**
 * Kinds of method tokens tested. Each value needs a case in getTokenizer, getSourceYesPath and
 * getSourceNoPath, which otherwise return null.
 */
private enum TOKENIZER_TYPE {ALL, ARG, CLASS, NAME, RETURN};
}
