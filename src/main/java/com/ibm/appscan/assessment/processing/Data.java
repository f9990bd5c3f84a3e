/*
 * Holds fixed ordered label lists for languages, taint propagation directions, trace types,
 * severities and confidences. Each getter builds its list on the first call and caches it, and
 * later calls return that same list. The order of the add calls sets each label's index, so
 * reordering changes which label sits at which position.
 */
package com.ibm.appscan.assessment.processing;

import com.ibm.appscan.assessment.Constants;

import java.util.ArrayList;

public class Data {
	private ArrayList<String> m_languages;
	private ArrayList<String> m_taint_prop_direction;
	private ArrayList<String> m_trace_type;
	private ArrayList<String> m_severity;
	private ArrayList<String> m_confidence;
	
	/**
	 * The list has 18 entries, from "c" at index 0 to "unknown" at index 17.
	 */
	protected ArrayList<String> getLanguages() {
		if (m_languages == null) {
			m_languages = new ArrayList<String>();
			m_languages.add("c");
			m_languages.add("c++");
			m_languages.add("java");
			m_languages.add("jsp");
			m_languages.add("c_sharp");
			m_languages.add("j_sharp");
			m_languages.add("vbnet");
			m_languages.add("cobol");
			m_languages.add("asp_jscript");
			m_languages.add("asp_vbscript");
			m_languages.add("vb");
			m_languages.add("managed_c++");
			m_languages.add(".net_assembly");
			m_languages.add("pbsa");
			m_languages.add("php");
			m_languages.add("objective_c");
			m_languages.add("custom");
			m_languages.add("unknown");
		}
		return m_languages;
	}

	protected ArrayList<String> getTaintPropDirection() {
		if (m_taint_prop_direction == null) {
			m_taint_prop_direction = new ArrayList<String>();
			m_taint_prop_direction.add("None");
			m_taint_prop_direction.add("Up");
			m_taint_prop_direction.add("Down");
		}
		return m_taint_prop_direction;
	}

	protected ArrayList<String> getTraceType() {
		if (m_trace_type == null) {
			m_trace_type = new ArrayList<String>();
			// "Unknown" comes first, so it sits at index 0 and "TaintProp" at index 8.
			m_trace_type.add("Unknown");
			m_trace_type.add("None");
			m_trace_type.add("Source");
			m_trace_type.add("Sink");
			m_trace_type.add("SourceAndSink");
			m_trace_type.add("LostSink");
			m_trace_type.add("NotAValidator");
			m_trace_type.add("VirtualLostSink");
			m_trace_type.add("TaintProp");
		}
		return m_trace_type;
	}

	protected ArrayList<String> getSeverity() {
		if (m_severity == null) {
			m_severity = new ArrayList<String>();
			// Labels come from the names of Constants.SEVERITY entries, in the order High, Medium,
			// Low, Info and NotVulnerable.
			m_severity.add(Constants.SEVERITY.High.toString());
			m_severity.add(Constants.SEVERITY.Medium.toString());
			m_severity.add(Constants.SEVERITY.Low.toString());
			m_severity.add(Constants.SEVERITY.Info.toString());
			m_severity.add(Constants.SEVERITY.NotVulnerable.toString());
		}
		return m_severity;
	}

	protected ArrayList<String> getConfidence() {
		if (m_confidence == null) {
			m_confidence = new ArrayList<String>();
			// "Unknown" takes index 0, so "High" is 1 and "Low" is 3.
			m_confidence.add("Unknown");
			m_confidence.add("High");
			m_confidence.add("Medium");
			m_confidence.add("Low");
		}
		return m_confidence;
	}
}
