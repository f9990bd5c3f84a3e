// Stand-in for com.ibm.wala.shrikeCT.AnnotationsReader of the WALA analysis library (not served
// here): only its annotation argument values.
package com.ibm.wala.shrikeCT;

import java.util.Arrays;

/**
 * Holder of the annotation argument value kinds.
 */
public class AnnotationsReader {

	/**
	 * An annotation argument value.
	 */
	public interface ElementValue {
	}

	/**
	 * A constant argument (string, number, enum constant name); its text is the constant's.
	 */
	public static class ConstantElementValue implements ElementValue {
		/** The constant. */
		public final Object val;

		/**
		 * @param val the constant
		 */
		public ConstantElementValue(Object val) {
			this.val = val;
		}

		@Override
		public String toString() {
			return String.valueOf(val);
		}
	}

	/**
	 * An array argument. Its text is "ArrayElementValue [vals=[a, b]]".
	 */
	public static class ArrayElementValue implements ElementValue {
		/** The elements. */
		public final ElementValue[] vals;

		/**
		 * @param vals the elements
		 */
		public ArrayElementValue(ElementValue[] vals) {
			this.vals = vals;
		}

		@Override
		public String toString() {
			return "ArrayElementValue [vals=" + Arrays.toString(vals) + "]";
		}
	}
}
