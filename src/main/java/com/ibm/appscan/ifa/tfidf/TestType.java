package com.ibm.appscan.ifa.tfidf;

/**
 * An enumeration used to help the test setup determine what sort of tests to run.
 */
public enum TestType {

	/**
	 * 5 dictionaries - Source and No Source. The use of these 5 dictionaries will be TFIDF.
	 * We use a total average of all TFIDF values for the declaration and return for this method.
	 */
	SOURCE_YES_NO_TFIDF_AVG,
	
	/**
	 * 5 dictionaries - Source and No Source. The use of these 5 dictionaries will be cosine similarity.
	 * We search for the highest remaining document, and use the average of all TFIDF values from the
	 * document in the other direction. You can switch the dictionaries and directionality by not using the 
	 * provided sourceLearner or nosourceLearner.
	 */
	SOURCE_YES_NO_COS_SIM_BEST,
	
	/**
	 * 5 dictionaries - Source and No Source. The use of these 5 dictionaries will be cosine similarity.
	 * We use the average of all cosine similarities to the remaining documents, in both directions.
	 * We use the average of both directions. You can switch the dictionaries and directionality by not 
	 * using the provided sourceLearner or nosourceLearner.
	 */
	SOURCE_YES_NO_COS_SIM_AVG,

}
