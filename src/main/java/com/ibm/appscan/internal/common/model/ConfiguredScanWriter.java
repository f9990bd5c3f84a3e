/*
 * Saves a configured scan as a tree of XML files, acting as a ModelWriter visitor. initWriters
 * first opens the .scan, .targets and .customtargetinfo writers in the scan directory.
 * visit(IScan) writes the state and opens the Targets element. Each visit(IScanTarget) then adds
 * top-level targets to .targets and builds that target's .targetinfo in its working directory.
 * postVisit closes Targets and fills .customtargetinfo. All writers are kept in memory until write
 * runs. write first rethrows any failure from creating a file and then serialises every file. The
 * calls must therefore come in the order initWriters, visit(IScan), the target visits, postVisit,
 * write.
 */
package com.ibm.appscan.internal.common.model;

import com.ibm.appscan.common.model.CustomTargetInfo;
import com.ibm.appscan.common.model.IBuildInfoManager;
import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.ITransformable;
import com.ibm.appscan.common.model.StringPattern;
import com.ibm.appscan.common.model.xml.IModelXMLConstants;
import com.ibm.appscan.common.model.xml.ModelWriter;
import com.ibm.appscan.common.xml.DOMWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

/**
 * Writes a configured scan into its work location:
 * <ul>
 * <li>.scan: &lt;Scan state="ConfiguredScan|TransformedScan"/&gt;</li>
 * <li>.targets: &lt;Targets&gt; with one &lt;Target path working_directory dir/&gt; per argument target</li>
 * <li>{working directory}/.targetinfo per target: &lt;Target name type path strategy language_type
 * working_directory&gt; holding &lt;BuildInfo key="value".../&gt;, &lt;ScanFile analysis_path src_path
 * checksum/&gt; and one &lt;Target name path working_directory/&gt; per child, as TargetInfoReader reads
 * them; a .transformed file beside it marks a transformed target</li>
 * <li>.customtargetinfo: &lt;CustomTargetInfo&gt; with one &lt;Target path&gt; per custom target info,
 * holding &lt;BuildInfo key="value".../&gt;, &lt;Include&gt; and &lt;Exclude&gt;, as CustomTargetInfoReader
 * reads them. Patterns handed down by a parent target are left out.</li>
 * </ul>
 */
class ConfiguredScanWriter extends ModelWriter implements IModelXMLConstants {
	/**
	 * May be null. postVisit locks this map while it iterates over it.
	 */
	private Map<String, CustomTargetInfo> m_infos;
	private DOMWriter m_scanWriter;
	private DOMWriter m_targetsWriter;
	private DOMWriter m_customWriter;
	/**
	 * One writer per visited target whose files could be created. They are written in visit order.
	 */
	private List<DOMWriter> m_targetInfoWriters = new ArrayList<DOMWriter>();
	/**
	 * The first failure to create a file during the visit, thrown by write.
	 */
	private IOException m_error = null;

	/**
	 * @param infos the custom target infos of the scan, keyed by target path; may be null.
	 */
	ConfiguredScanWriter(Map<String, CustomTargetInfo> infos) {
		m_infos = infos;
	}

	@Override
	protected void initWriters(File directory) throws IOException {
		m_scanWriter = new DOMWriter(directory, DOT_SCAN, m_builder);
		m_targetsWriter = new DOMWriter(directory, DOT_TARGETS, m_builder);
		m_customWriter = new DOMWriter(directory, DOT_CUSTOM_TARGET_INFO, m_builder);
	}

	@Override
	public void visit(IScan scan) {
		m_scanWriter.beginElement(E_SCAN);
		// Only the TRANSFORMED state is recorded as TRANSFORMED_SCAN. Every other state is saved
		// as CONFIGURED_SCAN.
		m_scanWriter.setAttribute(A_STATE, scan.getState() == ITransformable.State.TRANSFORMED ? TRANSFORMED_SCAN : CONFIGURED_SCAN);
		m_scanWriter.endElement();
		
		// Left open so that visit(IScanTarget) can add Target elements inside it. postVisit closes
		// it.
		m_targetsWriter.beginElement(E_TARGETS);
	}

	@Override
	protected void visit(IScanTarget target) {
		// Only targets without a parent are listed in .targets. Child targets are recorded in
		// their parent's .targetinfo instead.
		if (target.getParent() == null) {
			m_targetsWriter.beginElement(E_TARGET);
			m_targetsWriter.setAttribute(A_PATH, target.getPath());
			m_targetsWriter.setAttribute(A_WORKING_DIR, target.getWorkingDirectoryName());
			// Stored as the text "true" or "false".
			m_targetsWriter.setAttribute(A_DIR, String.valueOf(target.isDirectoryTarget()));
			m_targetsWriter.endElement();
		}
		
		File dir = getWorkingDirectory();
		DOMWriter writer;
		try {
			writer = new DOMWriter(dir, DOT_TARGET_INFO, m_builder);
			// The marker is created for a transformed target and deleted otherwise, so a marker
			// left by an earlier save does not outlast a change of state. Neither call fails when
			// the file is already in the wanted state.
			File marker = new File(dir, DOT_TRANSFORMED);
			if (target.getState() == ITransformable.State.TRANSFORMED)
				marker.createNewFile();
			else
				marker.delete();
		} catch (IOException e) {
			// Only the first failure is kept. The failing target gets no .targetinfo, and the
			// visit goes on with the next targets.
			if (m_error == null)
				m_error = e;
			return;
		}
		m_targetInfoWriters.add(writer);
		
		writer.beginElement(E_TARGET);
		writer.setAttribute(A_NAME, target.getName());
		writer.setAttribute(A_TYPE, target.getType());
		writer.setAttribute(A_PATH, target.getPath());
		writer.setAttribute(A_STRATEGY, target.getStrategyClass());
		writer.setAttribute(A_LANGUAGE_TYPE, target.getLanguageType());
		writer.setAttribute(A_WORKING_DIR, target.getWorkingDirectoryName());
		
		IBuildInfoManager buildInfo = target.getBuildInfoManager();
		if (buildInfo != null) {
			writer.beginElement(E_BUILD_INFO);
			// Each build info entry becomes one attribute, named by its key, on a single BuildInfo
			// element.
			for (Map.Entry<String, String> entry : buildInfo)
				writer.setAttribute(entry.getKey(), entry.getValue());
			writer.endElement();
		}
		
		for (IScanFile file : target.getScanFiles()) {
			writer.beginElement(E_SCAN_FILE);
			writer.setAttribute(A_ANALYSIS_PATH, file.getAnalysisPath());
			writer.setAttribute(A_SRC_PATH, file.getSourcePath());
			writer.setAttribute(A_CHECKSUM, file.getChecksum());
			// The attribute is written only when the file is excluded, so a missing attribute
			// means the file is included.
			if (file.isExcluded())
				writer.setAttribute("excluded", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			writer.endElement();
		}
		
		// Only the name, path and working directory of each child are stored here. The child's
		// full details go into its own .targetinfo when it is visited.
		for (IScanTarget child : target.getChildren()) {
			writer.beginElement(E_TARGET);
			writer.setAttribute(A_NAME, child.getName());
			writer.setAttribute(A_PATH, child.getPath());
			writer.setAttribute(A_WORKING_DIR, child.getWorkingDirectoryName());
			writer.endElement();
		}
		
		writer.endElement();
	}

	@Override
	public void postVisit(IScan scan) {
		m_targetsWriter.endElement();
		
		m_customWriter.beginElement(E_CUSTOM_TARGET_INFO);
		if (m_infos != null) {
			// Holding the map's lock while iterating keeps out changes from code that locks the
			// same map.
			synchronized (m_infos) {
				for (Map.Entry<String, CustomTargetInfo> entry : m_infos.entrySet()) {
					CustomTargetInfo info = entry.getValue();
					List<StringPattern> includes = savedPatterns(info.getIncludes());
					List<StringPattern> excludes = savedPatterns(info.getExcludes());
					// An entry is skipped when it has no build infos and only handed-down
					// patterns. For example, an info whose single include is a
					// TransientStringPattern produces no Target element.
					if (info.getBuildInfos().isEmpty() && includes.isEmpty() && excludes.isEmpty())
						continue;
					
					m_customWriter.beginElement(E_TARGET);
					m_customWriter.setAttribute(A_PATH, entry.getKey());
					if (!info.getBuildInfos().isEmpty()) {
						m_customWriter.beginElement(E_BUILD_INFO);
						for (Map.Entry<String, String> buildInfo : info.getBuildInfos().entrySet())
							m_customWriter.setAttribute(buildInfo.getKey(), buildInfo.getValue());
						m_customWriter.endElement();
					}
					for (StringPattern pattern : includes) {
						m_customWriter.beginElement(E_INCLUDE);
						// The text of the pattern becomes the content of the Include element.
						// Exclude patterns below are handled the same way.
						m_customWriter.endElement(pattern.toString());
					}
					for (StringPattern pattern : excludes) {
						m_customWriter.beginElement(E_EXCLUDE);
						m_customWriter.endElement(pattern.toString());
					}
					m_customWriter.endElement();
				}
			}
		}
		// The root element is always closed, so the file holds an empty CustomTargetInfo element
		// when m_infos is null.
		m_customWriter.endElement();
	}

	/**
	 * Returns a new list in the original order, leaving out handed-down patterns, which are
	 * applied again on the next discovery.
	 */
	private static List<StringPattern> savedPatterns(Iterable<StringPattern> patterns) {
		List<StringPattern> saved = new ArrayList<StringPattern>();
		for (StringPattern pattern : patterns)
			if (!(pattern instanceof TransientStringPattern))
				saved.add(pattern);
		return saved;
	}

	@Override
	public void write() throws TransformerException {
		// If any target's file could not be created, no file at all is written, and the first
		// IOException is wrapped as the cause.
		if (m_error != null)
			throw new TransformerException(m_error);
		
		// The order is .scan, .targets, .customtargetinfo, then each .targetinfo. If one write
		// throws, the files after it are not written.
		m_scanWriter.write(m_transformer);
		m_targetsWriter.write(m_transformer);
		m_customWriter.write(m_transformer);
		for (DOMWriter writer : m_targetInfoWriters)
			writer.write(m_transformer);
	}
}
