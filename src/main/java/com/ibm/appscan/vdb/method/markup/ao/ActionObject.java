package com.ibm.appscan.vdb.method.markup.ao;

import com.ibm.appscan.vdb.VdbArtifact;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.markup.MarkupBase;
import com.ibm.appscan.vdb.method.markup.Parameter;
import com.ibm.appscan.vdb.misc.VDBEnums;
import com.ibm.appscan.vdb.provider.VdbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/***
 * The action object class
 * 
 * Defines the vulnerability, severity, ao type and an optional parameter on
 * which the vulnerability is related
 * 
 */
public class ActionObject extends MarkupBase implements Comparable<ActionObject> {

	/**
	 * 0 means no vulnerability is set. setVulnerability rejects an id of 0.
	 */
	private int m_vuln; //vulnerability id
	private VDBEnums.AO_TYPE m_type; //type
	private VDBEnums.SEVERITY m_sev; //severity
	private Parameter m_param; //related parameter
	/**
	 * setParam also sets this flag for a return parameter, and isReturn checks the parameter as
	 * well.
	 */
	private boolean m_return;
	/**
	 * Created lazily by getOptions. reset() sets it back to null.
	 */
	private ArrayList<Option> m_options;
	private String m_id;
	
	/**
	 * DEFAULT type and severity mark unset values. The setters reject them, and so does isValid.
	 */
	public ActionObject() {
		m_vuln = 0;
		m_type = VDBEnums.AO_TYPE.DEFAULT;
		m_sev = VDBEnums.SEVERITY.DEFAULT;
		m_return = false;
		m_id = "0";
	}

	/**
	 * Starts from the defaults, then copies through replace. The Parameter object ends up shared
	 * with a. Options are re-added through addOption, so they come out sorted and may be merged.
	 */
	public ActionObject(ActionObject a) throws BadMarkupException {
		m_vuln = 0;
		m_type = VDBEnums.AO_TYPE.DEFAULT;
		m_sev = VDBEnums.SEVERITY.DEFAULT;
		m_return = false;
		m_id = "0";
		this.replace(a);
	}

	public ActionObject(String vuln, VDBEnums.AO_TYPE type, VDBEnums.SEVERITY sev)
			throws BadMarkupException {
		m_vuln = 0;
		m_type = VDBEnums.AO_TYPE.DEFAULT;
		m_sev = VDBEnums.SEVERITY.DEFAULT;
		m_return = false;
		m_id = "0";
		// Each setter throws on an unknown vulnerability name or a DEFAULT type or severity.
		// Construction fails at the first bad value.
		setVulnerability(vuln);
		setAoType(type);
		setSeverity(sev);
	}

	/**
	 * Sets the vulnerability name for this action object
	 * 
	 * @param vuln
	 *            name of vulnerability
	 */
	public void setVulnerability(String vuln) throws BadMarkupException {
		try {
			// An id of 0 means the provider did not recognise the name.
			m_vuln = VdbProvider.getPropertyProvider().getPropertyId(vuln);
			if (m_vuln == 0)
				throw new BadMarkupException("Invalid vuln supplied:" + vuln);
		} catch (VDBGeneralException e) {
			throw new BadMarkupException(e);
		}
	}


	public int getVulnerabilityId() {
		return m_vuln;
	}

	/**
	 * Get the ao vulnerability name
	 * 
	 * @return ao vulnerability name
	 */
	public String getVulnerability() {
		try {
			// On a provider error this logs and returns an empty string, so toString still
			// produces output.
			return VdbProvider.getPropertyProvider().getPropertyFqn(m_vuln);
		} catch (VDBGeneralException e) {
			e.logException();
			return "";
		}
	}

	/**
	 * Get the action object type
	 * 
	 * @return the action object type
	 */
	public VDBEnums.AO_TYPE getAoType() {
		return m_type;
	}

	/**
	 * Set the action object type
	 * 
	 * @param type
	 *            of action object
	 */
	public void setAoType(VDBEnums.AO_TYPE type) throws BadMarkupException {
		if (type == VDBEnums.AO_TYPE.DEFAULT)
			throw new BadMarkupException("Unknown ao type specified");
		m_type = type;
	}

	/**
	 * Get the vulnerability severity
	 * 
	 * @return the vulnerability severity
	 */
	public VDBEnums.SEVERITY getSeverity() {
		return m_sev;
	}
	
	public void setId(String id)
	{
		m_id = id;
	}
	
	public String getId()
	{
		return m_id;
	}

	/**
	 * Set the vulnerability severity
	 * 
	 * @param sev
	 *            vulnerability severity value
	 */
	public void setSeverity(VDBEnums.SEVERITY sev) throws BadMarkupException {
		if (sev == VDBEnums.SEVERITY.DEFAULT)
			throw new BadMarkupException("Cannot use invalid severity");
		m_sev = sev;
	}

	/**
	 * Check if action object is a simple type action object
	 * 
	 * @return true if action object is simple type
	 */
	public boolean isSimpleType() {
		if (getAoType() == VDBEnums.AO_TYPE.AnyHigh || getAoType() == VDBEnums.AO_TYPE.AnyMedium
				|| getAoType() == VDBEnums.AO_TYPE.AnyLow)
			return true;
		return false;

	}
	/**
	 * Check if action object is a complex type action object with options
	 * 
	 * @return true if action object is option based
	 */
	public boolean isOptionBasedTester() {
		// Either this type or a non-empty option list makes the object option based. Adding any
		// option changes the classification whatever the type.
		if (getAoType() == VDBEnums.AO_TYPE.OptionBasedTester || getOptions().size() > 0)
			return true;
		return false;

	}

	public boolean isSink() {
		// A sink needs a parameter and must be neither simple, option based nor a source.
		if (isSimpleType() || isOptionBasedTester() || isSource())
			return false;
		if (getParameter() == null) {
			return false;
		}
		return true;
	}

	public boolean isSource() {
		if (getAoType() == VDBEnums.AO_TYPE.InputAnyTainted)
			return true;
		else
			return false;
	}

	/**
	 * Set the parameter that the action object relates to
	 * 
	 * @param param
	 *            the parameter that the action object relates to
	 */
	public void setParam(String param) throws BadMarkupException {
		if (param.equals("none") && isSink())
			throw new BadMarkupException("Parameter cannot be  \"none\" for a sink", param);
		m_param = new Parameter(param);
		// The flag is only ever set here, never cleared. Replacing a return parameter with another
		// parameter leaves isReturn true.
		if (m_param.isRtn())
			m_return = true;
	}
	
	/**
	 * Get the parameter that the action object relates to
	 * 
	 * @return the parameter that the action object relates to
	 */
	public Parameter getParameter() {
		return m_param;
	}

	/**
	 * Check if the action object's vuln is the return value
	 * 
	 * @return true if the return value is vulnerable, false otherwise
	 */
	public boolean isReturn() {
		if (m_return)
			return true;
		else if (getParameter()!=null && getParameter().isRtn())
			return true;
		else
			return false;
	}

	/**
	 * Set the action objects is return indication
	 * 
	 * @param rtn
	 *            true if object is related to the return value
	 */
	public void setReturn(boolean rtn) {
		m_return = rtn;
	}

	/**
	 * Add option to action object
	 * 
	 * @param option
	 *            is the option to merge to existing ones
	 * @return true if option can be merged to existing ones, otherwise false
	 */
	public boolean addOption(Option option) throws BadMarkupException {
		// Called only for the exception it may throw. Its boolean result is not used.
		option.isValid();
		// An object with no type becomes an OptionBasedTester on its first option.
		if (getAoType() == VDBEnums.AO_TYPE.DEFAULT)
			this.setAoType(VDBEnums.AO_TYPE.OptionBasedTester);
		if (getOptions().contains(option))
			return false;
		// The first existing option that cannot coexist rejects the new one. The first one that
		// coexists and merges absorbs it. The option is appended only if it coexists with every
		// existing option and merges with none.
		for (Option o : getOptions()) {
			if (o.canCoexist(option)) {
				if (mergeOption(o, option))
					return true;
			} else
				return false;
		}
		getOptions().add(option);
		// The list is kept sorted because compareTo compares option lists position by position.
		Collections.sort(getOptions());
		return true;
	}

	public boolean deleteOption(Option o) {
		if (getOptions().contains(o)) {
			getOptions().remove(o);
			return true;
		}
		return false;
	}

	/**
	 * Get a list of options for the action object
	 * 
	 * @return the option list
	 */
	public ArrayList<Option> getOptions() {
		// Never returns null. Callers may add to the returned list directly.
		if (m_options == null)
			m_options = new ArrayList<Option>();
		return m_options;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ActionObject))
			return false;
		ActionObject ao = (ActionObject) o;
		if (this.compareTo(ao) != 0)
			return false;
		return true;
	}

	/**
	 * Overrides compare operator -> compares the Action's vulnerability,
	 * severity, options or type, and parameter (if applicable) in that order.
	 * 
	 * 
	 * @return 0 if equal, a positive value if this object is greater and a
	 *         negative value if it is less than ao
	 */
	public int compareTo(ActionObject ao) {
		// Order is by vulnerability id, then severity name ignoring case. Next come options, or
		// the type name when neither is option based. Last come the parameter and the return flag.
		if (this.getVulnerabilityId() != ao.getVulnerabilityId())
		{
			if (this.getVulnerabilityId() > ao.getVulnerabilityId())
				return 1;
			else
				return -1;		
		}
		
		else if (this.getSeverity().toString().compareToIgnoreCase(ao.getSeverity().toString()) != 0)
			return this.getSeverity().toString().compareToIgnoreCase(ao.getSeverity().toString());
		
		else if (this.isOptionBasedTester() || ao.isOptionBasedTester())
		{
			if (this.isOptionBasedTester() && ao.isOptionBasedTester())
			{
				// An object with 2 options sorts after one with 1 option, whatever the contents.
				if (this.getOptions().size() > ao.getOptions().size())	
					return 1;
				else if (this.getOptions().size() < ao.getOptions().size())
					return -1;
				else
				{
					for (int i=0;i< this.getOptions().size(); i++)
					{
						if (this.getOptions().get(i).compareTo(ao.getOptions().get(i)) != 0)
							return (this.getOptions().get(i).compareTo(ao.getOptions().get(i)));
					}
				}
			}
			// When both are option based with equal lists, neither branch returns and comparison
			// falls through to the parameters.
			if (this.isOptionBasedTester() && !ao.isOptionBasedTester())
				return 1;
			else if (!this.isOptionBasedTester() && ao.isOptionBasedTester())
				return -1;
		}
		else if (this.getAoType().toString().compareToIgnoreCase(ao.getAoType().toString()) != 0)
			return this.getAoType().toString().compareToIgnoreCase(ao.getAoType().toString());
		
		// if this one is parameter related
		if (this.getParameter() != null)
		{
			// if one is param related and one is return/none, param one is greater
			if (ao.getParameter() == null)
				return 1; // this is greater
			return this.getParameter().compareTo(ao.getParameter());
		}
		else {
			// if only the other one is param related, it is greater
			if (ao.getParameter() != null)
				return -1;
			// without a parameter, the one related to the return value is greater
			if (this.isReturn() && !ao.isReturn())
				return 1; 
			else if (!this.isReturn() && ao.isReturn())
				return -1;
			else
				return 0;
		}
	}

	public boolean equalsWithoutOptions(ActionObject ao) {
		// Matching vulnerability and severity with both objects option based counts as equal.
		// Otherwise the result rests on both parameters being present and equal.
		if (this.getVulnerabilityId() == ao.getVulnerabilityId() &&
				this.getSeverity() == ao.getSeverity())
		{
			// if vulnerability and severity are equal and both option based testers, than true
			if (this.isOptionBasedTester() && ao.isOptionBasedTester())
				return true;
			// if vuln and sev equal but ao type differs than false
			if (this.getAoType() != ao.getAoType())
				return false;
		}
		
		// if match by parameter than return true
		if (this.getParameter() != null)
		{
			if (ao.getParameter() == null)
				return false;
			else
			{
				if (this.getParameter().equals(ao.getParameter()))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Merge source option with target option if the two options can be merged
	 * 
	 * @param source
	 *            is the tested option to merge to
	 * @param target
	 *            is the option to add to the source option
	 * @return true if option merged successfully
	 */
	public boolean mergeOption(Option source, Option target) {
		// Every option attribute must match and both parameters must be mergeable. The target's
		// parameter is folded into the source in place, and the target itself is not added.
		if (source.getOptionName() == target.getOptionName()
				&& source.getOptionOperator() == target.getOptionOperator()
				&& source.getOptionValue().equals(target.getOptionValue())
				&& source.getMaxCon() == target.getMaxCon()
				&& source.getMinCon() == target.getMinCon()
				&& source.getParameter() != null
				&& target.getParameter() != null
				&& source.getParameter().canBeMerged(target.getParameter())) {
			source.getParameter().merge(target.getParameter());
			return true;
		}
		return false;
	}

	/**
	 * Reset type, severity and options
	 */
	public void reset() {
		// Vulnerability, parameter, return flag and id are left untouched.
		m_type = VDBEnums.AO_TYPE.DEFAULT;
		m_sev = VDBEnums.SEVERITY.DEFAULT;
		m_options = null;
	}

	/**
	 * Replace existing action object with some other action object
	 * 
	 * @param e
	 *            to replace this object
	 */
	@Override
	public void replace(VdbArtifact e) throws BadMarkupException {
		if (e instanceof ActionObject) {
			ActionObject ao = (ActionObject) e;
			// The reset clears this object's options before the other's are added. The parameter
			// and return flag are overwritten only when ao has them, so existing values survive.
			this.reset();
			this.setId(ao.getId());
			this.m_type = ao.getAoType();
			this.m_sev = ao.getSeverity();
			this.m_vuln = ao.getVulnerabilityId();
			if (ao.getParameter() != null)
				this.m_param = ao.getParameter();
			if (ao.isReturn())
				this.setReturn(ao.isReturn());
			for (Option o : ao.getOptions())
				this.addOption(o);
		}
	}

	@Override
	public boolean isValid() throws BadMarkupException {
		
		try {
			// A null name means the id is unknown to the provider.
			if (VdbProvider.getPropertyProvider().getPropertyFqn(getVulnerabilityId()) == null)
				throw new BadMarkupException("Vulnerability id {0} is invalid", getVulnerabilityId());
		} catch (VDBGeneralException e) {
			throw new BadMarkupException(e);
		}
		
		if (this.getSeverity() == VDBEnums.SEVERITY.DEFAULT) 
			throw new BadMarkupException("Severity is invalid");
		if (this.getAoType() == VDBEnums.AO_TYPE.DEFAULT) 
			throw new BadMarkupException("Action Object type is invalid");
		return true;
	}

	/**
	 * Merge another action object with this action object instance: merges
	 * the related parameters and adds the other object's options.
	 * 
	 * @param artifact
	 *            The action object that is to be merged to this action object
	 *            instance
	 * @return true if action objects merged, false if not
	 */
	public boolean merge(VdbArtifact artifact) throws BadMarkupException {
		boolean _ret = false;
		if (artifact instanceof ActionObject) {
			ActionObject ao = (ActionObject) artifact;
					
			// If severity, type or vulnerability differ, dont merge
			if (this.getSeverity() != ao.getSeverity() ||
					this.getAoType() != ao.getAoType() ||
					this.getVulnerabilityId() != ao.getVulnerabilityId())
				return _ret;
			if (this.getParameter() != null && ao.getParameter() != null)
				if (this.getParameter().canBeMerged(ao.getParameter()))
				{
					this.getParameter().merge(ao.getParameter());
					_ret = true;
				}
			for (Option o : ao.getOptions())
				if (this.addOption(o))
					_ret = true;
		}
		return _ret;
	}

	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append(this.getClass().getName());
		str.append("," + getVulnerability());
		str.append("," + getSeverity());
		str.append("," + getAoType());
		if (this.getParameter() != null)
			 str.append("," + this.getParameter());
		if (isReturn())
			str.append(",Return: true");
		for (Option o : getOptions())
			str.append(o.toString());
		return str.toString();
	}

	/**
	 * Check if the action object is a more complex type ao, not simple, not
	 * source, not option based and not OutputAnyNotValidated.
	 */
	public boolean isComplex() {
		if (isSimpleType() || isSource() || isOptionBasedTester() || getAoType() == VDBEnums.AO_TYPE.OutputAnyNotValidated)
			return false;
		else
			return true;
	}
}
