/*
 * Holds a validation routine: a checked signature plus named descriptors kept in a map keyed by
 * descriptor name. Adding a descriptor under a name that already exists merges it into the stored
 * one instead of replacing it. Merging another routine adds each of its descriptors this way.
 * Ordering and equality compare the signature ignoring case, then the descriptor count, then the
 * descriptors by name.
 */
package com.ibm.appscan.vdb.method;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.VdbArtifact;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.method.markup.valid.Descriptor;
import com.ibm.appscan.vdb.misc.VDBConstants;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;

public class ValidationRoutine extends VdbArtifact implements Comparable<ValidationRoutine>{
	private HashMap<String, Descriptor> m_descriptors;  //if there are two descriptors with the same name they will be merged
	private Matcher m_matcher;
	private String m_signature;
	
	/**
	 * The signature is checked first, so an invalid one throws before the language is set.
	 */
	public ValidationRoutine(String signature, Language.LANGUAGE lang) throws BadMarkupException {
		setSignature(signature);
		setLang(lang);
	}
	
	/**
	 * The whole string must match the shared signature pattern; on failure the old signature
	 * stays, though the matcher field has already been replaced.
	 */
	public void setSignature(String sig) throws BadMarkupException {
		m_matcher = VDBConstants.SIGNATURE_PATTERN.matcher(sig);
		if(m_matcher.matches())
			m_signature = sig;
		else
			throw new BadMarkupException("The signature must follow the format sig(args):return");
	}
	
	public String getSignature() {
		return m_signature;
	}
	
	/**
	 * Created on first use, so reset can clear every descriptor just by setting the field to null.
	 */
	public HashMap<String, Descriptor> getDescriptorMap() {
		if(m_descriptors == null)
			m_descriptors = new HashMap<String, Descriptor>();
		
		return m_descriptors;
	}
	
	public Collection<Descriptor> getDescriptors() {
		return getDescriptorMap().values();
	}
	
	public boolean addDescriptor(String name) {
		if(getDescriptorMap().containsKey(name))
			return false;
		
		Descriptor d = new Descriptor(name);
		getDescriptorMap().put(d.getDescriptorName(), d);
		return true;
	}
	
	/**
	 * For an existing name, returns what the stored descriptor's merge reports and keeps the
	 * stored object; otherwise stores this instance itself and returns true.
	 */
	public boolean addDescriptor(Descriptor d) throws BadMarkupException
	{
		if(getDescriptorMap().containsKey(d.getDescriptorName()))
		{
			if(getDescriptorMap().get(d.getDescriptorName()).merge(d))
				return true;
			else
				return false;
		}
		else
		{
			getDescriptorMap().put(d.getDescriptorName(), d);
		}
		
		return true;
	}
	
	public boolean deleteDescriptor(String name) {
		if(getDescriptorMap().containsKey(name))
		{
			getDescriptorMap().remove(name);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public Descriptor getDescriptor(String name) {
		return getDescriptorMap().get(name);
	}

	@Override
	public void reset() {
		m_descriptors = null;	
	}

	/**
	 * Clears all descriptors, then copies them back only from a ValidationRoutine; any other
	 * artifact leaves this one empty, and the signature is not changed either way.
	 */
	@Override
	public void replace(VdbArtifact artifact) throws BadMarkupException {
		reset();
		if(artifact instanceof ValidationRoutine)
			merge(artifact);
	}
	
	/**
	 * Example: a(x):y and A(x):Y tie on signature; if this has two descriptors and v has one, the
	 * result is 1. With equal counts, a name missing from v gives 1, else the first unequal
	 * descriptor comparison decides.
	 */
	@Override
	public int compareTo(ValidationRoutine v) {
		
		if(getSignature().compareToIgnoreCase(v.getSignature()) != 0) {
			return getSignature().compareToIgnoreCase(v.getSignature());
		}
		if(getDescriptors().size() > v.getDescriptors().size()) {
			return 1;
		}
		if(getDescriptors().size() < v.getDescriptors().size()) {
			return -1;
		}
		
		if(getDescriptors().size() > 0) {
			for(String name : getDescriptorMap().keySet()) {
				if(v.getDescriptor(name) == null) {
					return 1;
				}
				if(getDescriptor(name).compareTo(v.getDescriptor(name)) != 0) {
					return getDescriptor(name).compareTo(v.getDescriptor(name));
				}
			}
			
			for(String name : v.getDescriptorMap().keySet()) {
				if(getDescriptor(name) == null) {
					return -1;
				}
				if(v.getDescriptor(name).compareTo(getDescriptor(name)) != 0) {
					return v.getDescriptor(name).compareTo(getDescriptor(name));
				}
			}
		}
		
		return 0;
	}
	
	public boolean equals(Object o) {
		if(o instanceof ValidationRoutine) {
			ValidationRoutine v = (ValidationRoutine)o;
			if(compareTo(v) == 0) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns true if at least one descriptor was added or merged; any other artifact type changes
	 * nothing and gives false.
	 */
	public boolean merge(VdbArtifact artifact) throws BadMarkupException {
		boolean _ret = false;
		if(artifact instanceof ValidationRoutine)
		{
			ValidationRoutine v = (ValidationRoutine)artifact;
			for(Descriptor d : v.getDescriptors())
			{
				if(addDescriptor(d))
					_ret = true;
			}
		}
		return _ret;
	}
}
