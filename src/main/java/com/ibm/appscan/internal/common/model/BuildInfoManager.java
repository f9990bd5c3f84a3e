/*
 * Layers user edits over discovered build properties for one scan target. m_map is a working copy
 * of the target's stored build infos, taken from the scan's custom target info. Reads check the
 * copy first and fall back to the discovered values in m_buildInfo. Edits stay in the copy until
 * commit(true) merges them into the stored map and, if anything differs, invalidates the target
 * and notifies the scan's listeners. commit(false) discards edits by recopying the stored map.
 */
package com.ibm.appscan.internal.common.model;

import com.ibm.appscan.common.model.IBuildInfoManager;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * The default implementation of {@link IBuildInfoManager}
 *
 */
public class BuildInfoManager implements IBuildInfoManager {
	BuildInfo m_buildInfo = new BuildInfo();
	private ScanTarget m_target;
	/**
	 * The map held by the scan's CustomTargetInfo for this target path, so commit changes what the
	 * scan holds for it.
	 */
	private Map<String, String> m_liveMap;
	private Map<String, String> m_map;
	
	BuildInfoManager(ScanTarget target) {
		m_target = target;
		m_liveMap = target.getScan().getCustomTargetInfo(target.getPath()).getBuildInfos();
		// A copy, so setProperty, restore and clear leave the stored values alone until commit.
		m_map = new Hashtable<String, String>(m_liveMap);
	}
	
	@Override
	public Iterator<Map.Entry<String, String>> iterator() {
		// Discovered values go in first and user values overwrite them. The iterator walks a fresh
		// snapshot, so removing through it changes neither map.
		Map<String, String> mergedMap = new Hashtable<String, String>(m_buildInfo.m_map);
		mergedMap.putAll(m_map);
		return mergedMap.entrySet().iterator();
	}

	@Override
	public void setProperty(String key, String value) {
		m_map.put(key, value);
	}

	@Override
	public String getProperty(String key) {
		return m_map.containsKey(key) ? m_map.get(key) : m_buildInfo.getProperty(key);
	}

	@Override
	public boolean containsKey(String key) {
		return m_map.containsKey(key) || m_buildInfo.containsKey(key);
	}
	
	@Override
	public boolean isUserEdited(String key) {
		return m_map.containsKey(key);
	}
	
	@Override
	public boolean isUserDefined(String key) {
		// An override of a discovered key counts as edited but not user-defined.
		return m_map.containsKey(key) && !m_buildInfo.containsKey(key);
	}
	
	@Override
	public String getDiscoveredProperty(String key) {
		return m_buildInfo.getProperty(key);
	}
	
	@Override
	public void restoreDiscoveredProperty(String key) {
		// Dropping the override makes getProperty fall back to the discovered value.
		m_map.remove(key);
	}
	
	@Override
	public void restoreDefaults() {
		m_map.clear();
	}

	@Override
	public void commit(boolean flush) {
		if (flush) {
			boolean changed = false;

			// Keys missing from the copy are removed from the stored map, and differing values
			// flag a change.
			Iterator<Map.Entry<String, String>> iter = m_liveMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				if (m_map.containsKey(key)) {
					if (!entry.getValue().equals(m_map.get(key)))
						changed = true;
				} else {
					iter.remove();
					changed = true;
				}
			}

			// After the removals, every stored key is in the copy, so a smaller stored map means
			// the copy has new keys. Example: stored {a=1,b=2} and copy {a=1,c=3}: b is removed,
			// then putAll gives {a=1,c=3}.
			if (changed || m_liveMap.size() < m_map.size()) {
				m_liveMap.putAll(m_map);
				m_target.setValid(false);
				m_target.getScan().fireScanTargetModified(m_target);
			}
		} else {
			m_map.clear();
			m_map.putAll(m_liveMap);
		}
	}
}
