// Stand-in for the intermediate-representation (IR) engine that turns a configured scan into the
// analysable form packed in an .irx. It does no analysis: it reads the scan's saved targets and scan
// files from the work location and writes them, as they are, into one <name>.ipva.xml there.
package com.ibm.appscan.internal.config;

import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.SaveLocation;
import com.ibm.appscan.common.model.xml.TargetInfoReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Writes the intermediate representation of a saved scan into its work location.
 */
public class IRGenerator {

	private SaveLocation m_location;
	private File m_configDir;
	private Map<String, String> m_environment = new LinkedHashMap<String, String>();

	/**
	 * @param location the save location of the scan.
	 * @param configDir the directory of the configuration file, or null.
	 */
	public IRGenerator(SaveLocation location, File configDir) {
		m_location = location;
		m_configDir = configDir;
	}

	/**
	 * @return the save location of the scan.
	 */
	protected SaveLocation getSaveLocation() {
		return m_location;
	}

	/**
	 * @return the directory holding the saved scan (.targets) and receiving the IR.
	 */
	protected String getWorkLocation() {
		return m_location.getWorkLocation().getAbsolutePath();
	}

	/**
	 * @return whether the metrics file is left out.
	 */
	protected boolean skipMetrics() {
		return false;
	}

	/**
	 * @param name the name of a variable of the engine's environment.
	 * @param value its value.
	 */
	public void addEnvironmentVariable(String name, String value) {
		m_environment.put(name, value);
	}

	/**
	 * Writes {work}/{name}.ipva.xml: the environment, then each saved target (and the targets inside
	 * it) with its scan files, their sizes and whether they are excluded; and, unless skipped,
	 * {work}/ir.metrics with the counts.
	 * 
	 * @throws IOException if the saved scan cannot be read or the IR cannot be written.
	 */
	public void run() throws IOException {
		File work = new File(getWorkLocation());
		String name = m_location.getFile().getName();
		if (name.lastIndexOf('.') > 0)
			name = name.substring(0, name.lastIndexOf('.'));
		int[] counts = new int[2];
		try (OutputStream out = new FileOutputStream(new File(work, name + ".ipva.xml"))) { //$NON-NLS-1$
			XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8"); //$NON-NLS-1$
			w.writeStartDocument("UTF-8", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
			w.writeStartElement("IR"); //$NON-NLS-1$
			if (m_configDir != null)
				w.writeAttribute("config_dir", m_configDir.getAbsolutePath()); //$NON-NLS-1$
			for (Map.Entry<String, String> variable : m_environment.entrySet()) {
				w.writeEmptyElement("Environment"); //$NON-NLS-1$
				w.writeAttribute("name", variable.getKey()); //$NON-NLS-1$
				w.writeAttribute("value", variable.getValue()); //$NON-NLS-1$
			}
			File targets = new File(work, ".targets"); //$NON-NLS-1$
			if (targets.isFile()) {
				NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(targets).getElementsByTagName("Target"); //$NON-NLS-1$
				for (int i = 0; i < list.getLength(); i++)
					writeTarget(w, work, new File(work, ((Element) list.item(i)).getAttribute("working_directory")), counts); //$NON-NLS-1$
			}
			w.writeEndElement();
			w.writeEndDocument();
			w.close();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
		if (!skipMetrics()) {
			try (OutputStream out = new FileOutputStream(new File(work, "ir.metrics"))) { //$NON-NLS-1$
				out.write(("targets=" + counts[0] + "\nfiles=" + counts[1] + "\n").getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
		}
	}

	private void writeTarget(XMLStreamWriter w, File work, File dir, int[] counts) throws XMLStreamException, IOException {
		File info = new File(dir, ".targetinfo"); //$NON-NLS-1$
		if (!info.isFile())
			return;
		TargetInfoReader reader = new TargetInfoReader(info);
		reader.read();
		counts[0]++;
		w.writeStartElement("Target"); //$NON-NLS-1$
		attribute(w, "name", reader.getName()); //$NON-NLS-1$
		attribute(w, "type", reader.getType()); //$NON-NLS-1$
		attribute(w, "language", reader.getLanguageType()); //$NON-NLS-1$
		attribute(w, "path", reader.getPath()); //$NON-NLS-1$
		attribute(w, "strategy", reader.getStrategy()); //$NON-NLS-1$
		for (IScanFile file : reader.getScanFiles()) {
			counts[1]++;
			w.writeEmptyElement("File"); //$NON-NLS-1$
			attribute(w, "path", file.getAnalysisPath()); //$NON-NLS-1$
			attribute(w, "source", file.getSourcePath()); //$NON-NLS-1$
			// A relative path is taken from the scan's folder.
			File analysed = file.getFile().isAbsolute() ? file.getFile() : new File(work, file.getAnalysisPath());
			w.writeAttribute("size", String.valueOf(analysed.length())); //$NON-NLS-1$
			if (file.isExcluded())
				w.writeAttribute("excluded", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (String child : reader.getTargetInfos())
			writeTarget(w, work, new File(dir, child).getParentFile(), counts);
		w.writeEndElement();
	}

	private static void attribute(XMLStreamWriter w, String name, String value) throws XMLStreamException {
		if (value != null)
			w.writeAttribute(name, value);
	}
}
