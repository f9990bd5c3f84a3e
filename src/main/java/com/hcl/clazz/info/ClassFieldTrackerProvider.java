/*
 * Gathers sliced classes and writes one JSON object that maps each class name to an array of its
 * "name:type" field strings. Both methods are synchronized, so classes can be added from several
 * threads while the map stays guarded.
 */
package com.hcl.clazz.info;

import com.ibm.appscan.common.utils.IOUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * Collects the fields of the sliced classes and writes them as JSON: class name to its
 * "name:type" fields, plus the JSP each class came from when there is one.
 */
public class ClassFieldTrackerProvider {

	/**
	 * Keyed and sorted by class name, so a second class with the same name replaces the first and
	 * the JSON lists classes in name order.
	 */
	private Map<String, SlicerClassInfo> m_classes = new TreeMap<String, SlicerClassInfo>();

	/**
	 * @param ci A sliced class.
	 */
	public synchronized void addClassInfoFieldTracking(SlicerClassInfo ci) {
		m_classes.put(ci.getClassName(), ci);
	}

	/**
	 * @param out The JSON file to write (vars.json).
	 * @throws IOException If it cannot be written.
	 * @throws JSONException If the JSON cannot be built.
	 */
	public synchronized void saveClassFieldTrackerJson(File out) throws IOException, JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, SlicerClassInfo> e : m_classes.entrySet()) {
			JSONArray fields = new JSONArray();
			fields.addAll(new ArrayList<String>(e.getValue().getFields()));
			json.put(e.getKey(), fields);
		}
		// A bare file name has no parent; otherwise any missing folders are made so that the write
		// can succeed.
		if (out.getParentFile() != null)
			out.getParentFile().mkdirs();
		IOUtil.write(json.toString(true), out);
	}
}
