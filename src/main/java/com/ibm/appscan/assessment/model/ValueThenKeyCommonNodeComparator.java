/*
 * Sorts map entries by the compareTo order of their DivergentNode values and breaks ties by key,
 * so entries with equal nodes but different keys never compare as equal and are not merged by a
 * sorted set.
 */
package com.ibm.appscan.assessment.model;

import com.ibm.appscan.ml.combiner.divergence.DivergentNode;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders map entries of DivergentNodes by value (the node's own order), then by key.
 */
public class ValueThenKeyCommonNodeComparator implements Comparator<Map.Entry<String, DivergentNode>> {

	@Override
	public int compare(Map.Entry<String, DivergentNode> e1, Map.Entry<String, DivergentNode> e2) {
		int result = e1.getValue().compareTo(e2.getValue());
		if (result != 0)
			return result;
		return e1.getKey().compareTo(e2.getKey());
	}
}
