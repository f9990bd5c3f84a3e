package com.ibm.appscan.vdb.method.markup;

import com.ibm.appscan.vdb.VdbArtifact;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.provider.VdbProvider;

/**
 * Taint markup for propagation source methods.<br/>
 * Contains the source parameter, destination parameter and a return indicator.
 *
 */
public class Taint extends MarkupBase implements Comparable<Taint> {

	/* Source Parameter - required */
	private Parameter m_sourceParam;
	/* Destination Parameter - required */
	private Parameter m_dstParam;
	/* Return type marker */
	private boolean m_is_return = false;

	/**
	 * Default Constructor
	 */
	public Taint() throws BadMarkupException {

	};

	/**
	 * Constructor
	 *
	 * @param src_param
	 *            is the taint source
	 * @param dst_param
	 *            is the taint destination
	 * @param isReturn
	 *            indicates whether taint is applied to the method return value
	 *
	 * @throws BadMarkupException
	 *             if taint is invalid
	 */
	public Taint(String src_param, String dst_param, boolean isReturn)
			throws BadMarkupException {
		// Both parameters and the return flag are assigned before validation, because isValid
		// reads them through the getters.
		setSourceParam(src_param);
		setDstParam(dst_param);
		setReturn(isReturn);
		if (!isValid()) {
			throw new BadMarkupException("Not Valid");
		}
	}

	/**
	 * Copy Constructor
	 *
	 */
	public Taint(Taint t) throws BadMarkupException {
		// New Parameter objects are built from the given text, so the copy shares no Parameter
		// with t. Unlike the three-argument constructor, this one does not call isValid.
		setSourceParam(t.getSourceParam().getGivenParam());
		setDstParam(t.getDstParam().getGivenParam());
		setReturn(t.isReturn());
	}

	/**
	 * Check if taint is valid
	 */
	public boolean isValid() throws BadMarkupException {

		// After reset() or the default constructor both parameters are null, so such a taint is
		// never valid.
		if (getSourceParam() == null || getDstParam() == null)
			return false;
		// Rejects the one combination of a "none" source, a "none" destination and the return flag
		// set. The match on "none" is case-sensitive.
		if (getSourceParam().getGivenParam().equals("none")
				&& getDstParam().getGivenParam().equals("none")
				&& isReturn()== true)
			return false;
		return true;
	}

	/**
	 * Check if taint is valid for the prescribed method
	 */
	public boolean isValidForMethod(Method m) throws BadMarkupException {
		// A "this" source or destination cannot apply to a static method. This is checked before
		// any argument matching.
		if ((getSourceParam().isThis() || getDstParam().isThis())
				&& m.isStatic())
			return false;
		try {
			if (getSourceParam().workForArgs(m) && getDstParam().workForArgs(m)) {
				// With the return flag set, the method's simple return type must be a taint type.
				// Without it, the return type is not consulted.
				if (!isReturn() || VdbProvider.isTaintType(m.getSimpleReturn())) {
					return true;
				}
			}
		} catch (VDBException e) {
			// Provider failures are rethrown as BadMarkupException, so callers handle a single
			// exception type.
			throw new BadMarkupException(e);
		}
		return false;
	}

	/**
	 * Set source Parameter
	 *
	 * @param source_param
	 *            the name of the source parameter
	 */
	public void setSourceParam(String source_param) throws BadMarkupException {
		m_sourceParam = new Parameter(source_param);
	}

	/**
	 * Get source Parameter
	 *
	 * @return the Parameter object that represents the source parameter
	 */
	public Parameter getSourceParam() {
		return m_sourceParam;
	}

	/**
	 * Set destination Parameter
	 *
	 * @param dst_param
	 *            the name of the destination parameter
	 */
	public void setDstParam(String dst_param) throws BadMarkupException {

		m_dstParam = new Parameter(dst_param);
	}

	/**
	 * Get destination Parameter
	 *
	 * @return the Parameter object that represents the destination parameter
	 */
	public Parameter getDstParam() {
		return m_dstParam;
	}

	/**
	 * Set the is return indication
	 *
	 * @param isRtn
	 *            indicating reception from return value
	 */
	public void setReturn(boolean isRtn) {
		m_is_return = isRtn;
	}

	/**
	 * Get is return indication
	 *
	 * @return true if the taint is of the return value, otherwise false
	 */
	public boolean isReturn() {
		return m_is_return;
	}

	/**
	 * A source and destination of none with no return taint means the method propagates nothing.
	 * toString prints this case as "dnp". Both parameters must be set, or this throws
	 * NullPointerException.
	 */
	public boolean isNotSusceptibleToTaint() {
		if (getSourceParam().isNone() && getDstParam().isNone() && !isReturn())
			return true;
		return false;
	}

	/**
	 * Check if two taints can be merged
	 *
	 * @param t
	 *            the taint to check
	 * @return true if taints can be merged, otherwise false
	 */
	public boolean canBeMerged(Taint t) {
		// The return flags must match exactly, and each parameter must be mergeable with its
		// counterpart.
		if (isReturn() == t.isReturn()
				&& getSourceParam().canBeMerged(t.getSourceParam())
				&& getDstParam().canBeMerged(t.getDstParam()))
			return true;
		return false;
	}

	/**
	 * Overrides equality operator
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Taint) {
			Taint t = (Taint) o;
			// Equality follows compareTo, so two taints are equal exactly when they sort the same.
			if (this.compareTo(t) == 0)
				return true;
		}
		return false;
	}

	/**
	 * Overrides compare operator -> Compares the taint's source parameter and
	 * destination parameter objects from previously implemented compareTo().
	 * A taint of the return value sorts after one that is not.
	 */
	@Override
	public int compareTo(Taint o) {
		// Order is by source parameter, then destination parameter, then the return flag.
		if (this.getSourceParam().compareTo(o.getSourceParam()) != 0)
			return this.getSourceParam().compareTo(o.getSourceParam());
		if (this.getDstParam().compareTo(o.getDstParam()) != 0)
			return this.getDstParam().compareTo(o.getDstParam());
		if (this.isReturn() && !o.isReturn())
			return 1;
		else if (!this.isReturn() && o.isReturn())
			return -1;
		else
			return 0;
	}

	public int compareTo(Taint o, Method m) {
		if (this.getSourceParam().toString(m)
				.compareTo(o.getSourceParam().toString(m)) != 0)
			return this.getSourceParam().compareTo(o.getSourceParam());
		if (this.getDstParam().toString(m)
				.compareTo(o.getDstParam().toString(m)) != 0)
			return this.getDstParam().compareTo(o.getDstParam());
		if (this.isReturn() && !o.isReturn())
			return 1;
		else if (!this.isReturn() && o.isReturn())
			return -1;
		else
			return 0;
	}

	/**
	 * Check if current taint is a superset of t taint
	 *
	 * @param t
	 *            is the contained taint
	 * @return true if this taint's source and destination parameters are
	 *         supersets of those of t and a return taint of t is covered
	 */
	public boolean isSuperSet(Taint t) {
		// A non-propagating taint covers only another non-propagating taint. Even then, the
		// parameter and return checks still apply.
		if (this.isNotSusceptibleToTaint() && !t.isNotSusceptibleToTaint())
			return false;
		if (!this.getSourceParam().isSuperSet(t.getSourceParam()))
			return false;
		if (!this.getDstParam().isSuperSet(t.getDstParam()))
			return false;
		// A return taint in t is covered only by a return taint here. A non-return t is covered
		// either way.
		if (!this.isReturn() && t.isReturn())
			return false;
		return true;
	}

	/**
	 * Clear all params include object parameters
	 */
	public void reset() {
		m_sourceParam = null;
		m_dstParam = null;
		m_is_return = false;
	}

	/**
	 * Replace with equivalent Taint
	 *
	 * @param artifact
	 *            to replace this object
	 */
	public void replace(VdbArtifact artifact) throws BadMarkupException {
		if (artifact instanceof Taint) {
			Taint t = (Taint) artifact;
			// The parameters are rebuilt from the other taint's text, so the two taints do not
			// share Parameter objects.
			this.setSourceParam(t.getSourceParam().toString());
			this.setDstParam(t.getDstParam().toString());
			this.setReturn(t.isReturn());
		}
	}

	public boolean merge(VdbArtifact artifact) throws BadMarkupException {
		boolean _ret = false;
		if (artifact instanceof Taint) {
			Taint t = (Taint) artifact;
			// A null source marks an empty taint, from the default constructor or reset(). It
			// takes all three values from t.
			if (this.getSourceParam() == null) {
				this.setSourceParam(t.getSourceParam().toString());
				this.setDstParam(t.getDstParam().toString());
				this.setReturn(t.isReturn());
				_ret = true;
			} else {
				if (this.canBeMerged(t)) {
					// Parameters are merged in place. The return flag stays as it is, since
					// canBeMerged already required it to match.
					this.getDstParam().merge(t.getDstParam());
					this.getSourceParam().merge(t.getSourceParam());
					_ret = true;
				}
			}
		}
		return _ret;
	}

	public String toString() {
		if (this.isNotSusceptibleToTaint())
			return "dnp";
		StringBuilder sb = new StringBuilder();
		sb.append("TAINT: ");
		sb.append("Source:").append(getSourceParam().toString()).append(", ");
		sb.append("Dest:").append(getDstParam().toString()).append(", ");
		sb.append("Return:").append(isReturn());
		return sb.toString();
	}

	public String toString(Method m) {
		if (this.isNotSusceptibleToTaint())
			return "dnp";
		StringBuilder sb = new StringBuilder();
		sb.append("TAINT: ");
		sb.append("Source:").append(getSourceParam().toString(m)).append(", ");
		sb.append("Dest:").append(getDstParam().toString(m)).append(", ");
		sb.append("Return:").append(isReturn());
		return sb.toString();
	}
}
