// Stand-in for com.ibm.wala.util.collections.Pair of the WALA analysis library (not served here):
// an immutable pair.
package com.ibm.wala.util.collections;

import java.util.Objects;

/**
 * Two values.
 */
public class Pair<T, U> {
	/** The first value. */
	public final T fst;
	/** The second value. */
	public final U snd;

	protected Pair(T fst, U snd) {
		this.fst = fst;
		this.snd = snd;
	}

	/**
	 * @param fst the first value
	 * @param snd the second value
	 * @return the pair of both
	 */
	public static <T, U> Pair<T, U> make(T fst, U snd) {
		return new Pair<T, U>(fst, snd);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Pair && Objects.equals(((Pair<?, ?>) o).fst, fst) && Objects.equals(((Pair<?, ?>) o).snd, snd);
	}

	@Override
	public int hashCode() {
		return Objects.hash(fst, snd);
	}

	@Override
	public String toString() {
		return "[" + fst + "," + snd + "]";
	}
}
