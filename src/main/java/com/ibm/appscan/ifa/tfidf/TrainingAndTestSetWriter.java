/*
 * Splits a VDB's methods into a training VDB and a test VDB by a fixed ratio and saves them under
 * the ML testsets folder, mirroring the VDB's folder below the VDB root. Methods keep their list
 * order: the first part goes to training and the rest to testing, with no shuffling.
 * writeTrainingAndTestSet builds both paths, does nothing when both files exist, and otherwise
 * splits 90/10.
 */
package com.ibm.appscan.ifa.tfidf;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.utils.PathUtil;
import com.ibm.appscan.vdb.data.Vdb;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.provider.VdbProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TrainingAndTestSetWriter
{
	/**
	 * Same root that TfidfMarkupRunner reads these sets back from.
	 */
	private static String m_testSetsPath = CommonCore.getDirectoryLocator().getMl() + "/tfidf/testsets/";

	
	/**
	 * The suffix 90.vdb marks the training part; names must match TfidfMarkupRunner's copy of
	 * these path builders.
	 */
	private static File getTrainingSetPath(File originalVdbFile) throws IOException
	{
		String intermediatePath = TfidfMarkupRunner.getRelativePath(CommonCore.getDirectoryLocator().getVdb(), originalVdbFile.getParentFile()) + File.separator;
		String trainingSetFileName =  originalVdbFile.getName().substring(0, originalVdbFile.getName().lastIndexOf('.')) + "90.vdb";
		return PathUtil.getSanitizedFile(m_testSetsPath + intermediatePath, trainingSetFileName);
	}
	
	
	private static File getTestSetPath(File originalVdbFile) throws IOException
	{
		String intermediatePath = TfidfMarkupRunner.getRelativePath(CommonCore.getDirectoryLocator().getVdb(), originalVdbFile.getParentFile()) + File.separator;
		String testSetFileName =  originalVdbFile.getName().substring(0, originalVdbFile.getName().lastIndexOf('.')) + "10.vdb";
		return PathUtil.getSanitizedFile(m_testSetsPath + intermediatePath, testSetFileName);
	}
	

	/**
	 * Reuses existing output: the VDB is only read and split again when either the training or the
	 * test set file is missing.
	 */
	public static void writeTrainingAndTestSet(File vdbFile) throws BadMarkupException, VDBGeneralException,
			TfidfException
	{
		File trainingDir;
		File testDir;
		try
		{
			trainingDir = getTrainingSetPath(vdbFile);
			testDir = getTestSetPath(vdbFile);
		}
		catch(IOException e)
		{
			// Path errors surface as BadMarkupException, one of the declared exceptions.
			throw new BadMarkupException(e);
		}
		if(trainingDir.isFile() && testDir.isFile())
		{
			return;
		}
		else
		{
			// A set left from an interrupted run is written anew, not merged into.
			trainingDir.delete();
			testDir.delete();
			
			Vdb vdb = VdbProvider.getVdb(vdbFile);
			List<Vdb> sets = splitVdb9010(vdb);
			
			// splitVdb returns the training set at index 0 and the test set at index 1.
			VdbProvider.saveVdb(sets.get(0), trainingDir);
			VdbProvider.saveVdb(sets.get(1), testDir);
		}	
	}


	public static List<Vdb> splitVdb9010(Vdb vdb) throws BadMarkupException, TfidfException
	{
		return splitVdb(vdb, .9d);
	}


	public static List<Vdb> splitVdb8020(Vdb vdb) throws BadMarkupException, TfidfException
	{
		return splitVdb(vdb, .8d);
	}


	public static List<Vdb> splitVdb7030(Vdb vdb) throws BadMarkupException, TfidfException
	{
		return splitVdb(vdb, .7d);
	}


	private static List<Vdb> splitVdb(Vdb vdb, double trainingSetDec) throws BadMarkupException, TfidfException
	{
		// Only ratios above 1 are rejected; a ratio of exactly 1 puts every method in training and
		// leaves the test set empty.
		if(trainingSetDec > 1d)
		{
			throw new TfidfException("Training set to Test set ratio needs to be less than 1");
		}
		// Both parts keep the source VDB's language.
		Vdb trainingSet = new Vdb(vdb.getLang());
		Vdb testSet = new Vdb(vdb.getLang());
		// The cast truncates: 25 methods at 0.9 gives 22.5, so 22 go to training and 3 to testing;
		// an empty VDB yields two empty sets.
		int split = (int)(vdb.getMethods().size() * trainingSetDec);
		for(int i = 0; i < split; i++)
		{
			trainingSet.addMethod(vdb.getMethods().get(i));
		}
		for(int i = split; i < vdb.getMethods().size(); i++)
		{
			testSet.addMethod(vdb.getMethods().get(i));
		}
		List<Vdb> splitVdbs = new ArrayList<Vdb>();
		splitVdbs.add(trainingSet);
		splitVdbs.add(testSet);
		return splitVdbs;
	}
}
