package com.ibm.appscan.assessment.diff.model;

import java.util.Arrays;
import java.util.List;

public class PropertyCompare {
	
	
	/** Compare two property objects.
	 * A null value is ordered before a non-null value; two null values are equal.
	 * @param oldItem  The old property to compare
	 * @param newItem  The new property to compare
	 * @return integer value, negative means oldItem is lower, 0 means equal, positive means oldItem is higher
	 */
	public static <T extends Comparable<T>> int compare(T oldItem, T newItem){
		if(oldItem == null && newItem == null)
			return 0;
		else if(oldItem == null && newItem != null)
			return -1;
		else if(newItem == null && oldItem != null)
			return 1;
		
		int result = 0;
		if((result = oldItem.compareTo(newItem)) != 0) {
			return result;
		} else {
			return 0;
		}
	}
	
	public static <T extends Comparable<T>> int compare(T[] oldItem, T[] newItem){
		// deepEquals handles two nulls and fully equal arrays before any length or element access.
		if(Arrays.deepEquals(oldItem, newItem))
			return 0;
		else if(oldItem == null)
			return -1;
		else if(newItem == null)
			return 1;
		
		// Shorter arrays sort first; e.g. lengths 3 and 5 give -2. Past this check both lengths
		// match, so size equals either one.
		if(oldItem.length != newItem.length)
			return oldItem.length - newItem.length;
		
		int size = oldItem.length > newItem.length ? newItem.length : oldItem.length;
		int result=0;
		for(int iter=0;iter< size;iter++){
			// The first differing element decides the result.
			if((result = oldItem[iter].compareTo(newItem[iter])) != 0)
				return result;
		}
		return 0;
	}
	
	public static <T extends Comparable<T>> int compare(List<T> oldItem, List<T> newItem){
		if(oldItem == null && newItem == null)
			return 0;
		else if(oldItem == null && newItem != null)
			return -1;
		else if(newItem == null && oldItem != null)
			return 1;
		
		// Same rule as for arrays: size difference first, then the first differing element.
		if(oldItem.size() != newItem.size())
			return oldItem.size() - newItem.size();
		
		int size = oldItem.size() > newItem.size() ? newItem.size() : oldItem.size();
		int result=0;
		for(int iter=0;iter< size;iter++){
			if((result = oldItem.get(iter).compareTo(newItem.get(iter))) != 0)
				return result;
		}
		return 0;
	}
}
