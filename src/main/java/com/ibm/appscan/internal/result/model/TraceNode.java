/*
 * Adapts an assessment Taint to the ITraceNode view. Site getters go through the taint's Site on
 * every call and taint getters read the taint directly, so nothing is copied at construction. The
 * direction is the only state the node adds.
 */
package com.ibm.appscan.internal.result.model;

import com.ibm.appscan.assessment.model.Site;
import com.ibm.appscan.assessment.model.Taint;
import com.ibm.appscan.common.Language;
import com.ibm.appscan.result.model.ITraceNode;

/**
 * A step of a finding's call trace, made from a taint of the assessment.
 */
class TraceNode implements ITraceNode {

	private Taint m_taint;
	private Direction m_direction;

	/**
	 * @param taint the taint; a marker (UP or DOWN) takes the taint it follows
	 * @param direction the kind of step
	 */
	TraceNode(Taint taint, Direction direction) {
		m_taint = taint;
		m_direction = direction;
	}

	private Site getSite() {
		return m_taint.getSite();
	}

	@Override
	public String getMethodSignature() {
		return getSite().getSignature();
	}

	@Override
	public String getCallerMethodSignature() {
		return getSite().getCaller();
	}

	@Override
	public String getFilePath() {
		return getSite().getFile();
	}

	@Override
	public String getContext() {
		return getSite().getContext();
	}

	@Override
	public int getLine() {
		return getSite().getLine();
	}

	@Override
	public Language.LANGUAGE getLanguage() {
		return getSite().getLanguage();
	}

	@Override
	public Direction getDirection() {
		return m_direction;
	}

	@Override
	public String getType() {
		return m_taint.getTrace_type();
	}

	@Override
	public int getArg() {
		// The taint's argument is an Integer that may be null; null maps to 0, the same value used
		// when the taint is not an argument.
		return m_taint.getArg() == null ? 0 : m_taint.getArg();
	}

	@Override
	public String getTaintName() {
		return m_taint.getName();
	}
}
