/*
 * Sorts map entries by the compareTo order of their AlternateNode values and breaks ties by key,
 * so entries with equal nodes but different keys never compare as equal and are not merged by a
 * sorted set.
 */
package com.ibm.appscan.assessment.model;

import com.ibm.appscan.ml.combiner.AlternateNode;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders map entries of AlternateNodes by value (the node's own order), then by key.
 */
public class ValueThenKeyAlternateNodeComparator implements Comparator<Map.Entry<String, AlternateNode>> {

	@Override
	public int compare(Map.Entry<String, AlternateNode> e1, Map.Entry<String, AlternateNode> e2) {
		int result = e1.getValue().compareTo(e2.getValue());
		if (result != 0)
			return result;
		return e1.getKey().compareTo(e2.getKey());
	}
}
