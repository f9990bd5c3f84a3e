package com.ibm.appscan.ml.combiner;

import com.ibm.appscan.assessment.AssessmentException;
import com.ibm.appscan.assessment.model.Assessment;

import java.io.File;

public class CombinerTester {

	/**
	 * Prints, for each .ozasmt file of a folder, the fix-group count of every algorithm, and saves
	 * each algorithm's groups as .ozasmt files in a folder beside the file ("x.ozasmt_Greedy").
	 * @param args the folder; the current folder if none is given
	 */
	public static void main(String[] args) throws Exception {
		for (File file : new File(args.length > 0 ? args[0] : ".").listFiles()) {
			// Text after the last dot. A name without a dot yields the whole name, so it is
			// skipped.
			String extension = file.getName().substring(file.getName().lastIndexOf(".")+1,file.getName().length());
			if (extension.equals("ozasmt")) {
				Assessment assessment = new Assessment(file);
				if (assessment.getFindingList().size()> 0) {
					System.out.println(assessment.getDetailsNode().getApplication());
					getNumbers(assessment, file);
				}
			}
		}
	}

	private static void getNumbers(Assessment assessment, File file) throws CombinerException {
		System.out.println("IFA size: " + assessment.getFindingList().size());
		// Runs every algorithm on the same assessment and prints each one's divergence count.
		for (AlgorithmType alg : AlgorithmType.values()) {
			getNumbers(assessment, alg, file);
		}
	}
	private static void getNumbers(Assessment assessment, AlgorithmType alg, File file) throws CombinerException {
		String label = "";
		Combiner combiner = null;
		switch(alg){
		case GREEDY:
			label = "Greedy";
			combiner = new GreedyCombiner(assessment);
			break;
		case GENETIC:
			label = "Genetic";
			combiner = new GeneticCombiner(assessment);
			break;
		case SINK:
			label = "Sink";
			combiner = new SinkCombiner(assessment);
			break;
		default:
			break;
		}
		// getSolution runs the combiner.
		System.out.println(label + " Divergence Size: " + combiner.getSolution().getDivergences().size());
		// A failed save is printed and the run moves on. A CombinerException propagates and stops
		// the whole run.
		try {
			combiner.getSolution().saveBundles90(new File(file.getParentFile(), file.getName() + "_" + label));
		} catch (AssessmentException e) {
			e.printStackTrace();
		}
	}
	
}
