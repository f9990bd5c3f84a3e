/*
 * Collects metrics into an insertion-ordered map and writes them as an XML document through
 * XmlFileWriter. saveXml first reads the statistics files, adding one value per file to each
 * metric named in it, then the base class writes the document; writeXml lays out a PrepareStats
 * element with one Metric per name and one Value per entry. Values added by callers before saveXml
 * come first within a metric, and a metric removed by name is also left out of later file reads.
 */
package com.ibm.appscan.common.logging.stats;

import com.ibm.appscan.common.xml.DOMWriter;
import com.ibm.appscan.common.xml.XmlFileWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Gathers the metrics of a prepare run into prepare.stats.xml. The metrics come from the
 * statistics files (*.stats, name=value lines) in the folders under the stats folder, and from
 * callers; a metric has one value per file or call.
 */
public class PrepareStatsWriter extends XmlFileWriter {

	/** The extension of a statistics file. */
	private static final String DOT_STATS = ".stats"; //$NON-NLS-1$

	private static final String FILE_NAME = "prepare.stats.xml"; //$NON-NLS-1$

	/**
	 * A named metric and its values.
	 */
	public static class Metric {
		private String m_name;
		/**
		 * Values keep their arrival order and duplicates are kept, so two files that both give 3
		 * produce two Value elements of 3.
		 */
		private List<String> m_values = new ArrayList<String>();

		private Metric(String name) {
			m_name = name;
		}

		/**
		 * @param value a value to add
		 */
		public void addMetricValue(String value) {
			m_values.add(value);
		}
	}

	private File m_statsDir;
	/**
	 * LinkedHashMap keeps metrics in the order first seen, which becomes the order of the Metric
	 * elements.
	 */
	private Map<String, Metric> m_metrics = new LinkedHashMap<String, Metric>();
	/**
	 * Only processStatsFiles consults this set; getMetric does not.
	 */
	private Set<String> m_removed = new HashSet<String>();

	/**
	 * @param outputDir the folder prepare.stats.xml goes in
	 * @param statsDir the folder whose subfolders hold statistics files
	 */
	public PrepareStatsWriter(File outputDir, File statsDir) {
		super(outputDir);
		m_statsDir = statsDir;
	}

	/**
	 * @param name a metric name
	 * @return the metric, made empty if there is none
	 */
	public Metric getMetric(String name) {
		// Creates on first use, so a lookup alone adds an empty metric, which is then written with
		// no values.
		Metric metric = m_metrics.get(name);
		if (metric == null) {
			metric = new Metric(name);
			m_metrics.put(name, metric);
		}
		return metric;
	}

	/**
	 * Drops a metric; the statistics files' values of it are left out too.
	 * @param name a metric name
	 */
	public void removeMetric(String name) {
		// Values already gathered go with the metric, and the name is skipped in files read
		// afterwards, such as those read by saveXml.
		m_metrics.remove(name);
		m_removed.add(name);
	}

	/**
	 * Reads the statistics files, then writes the file.
	 * @throws ParserConfigurationException if no document can be made
	 * @throws TransformerException if the file cannot be written
	 * @throws IOException if a statistics file cannot be read or the file created
	 */
	@Override
	public void saveXml() throws ParserConfigurationException, TransformerException, IOException {
		// Files are read here, at save time, so removeMetric calls made earlier already apply to
		// them.
		processStatsDirectories();
		super.saveXml();
	}

	/**
	 * Reads the statistics files of each folder under the stats folder.
	 * @throws FileNotFoundException if a file went away
	 * @throws ParserConfigurationException not by this class
	 * @throws IOException if a file cannot be read
	 */
	protected void processStatsDirectories() throws FileNotFoundException, ParserConfigurationException, IOException {
		// Only the direct subfolders are read, not the stats folder itself or anything deeper; an
		// absent stats folder lists as null, and nothing is read.
		File[] dirs = m_statsDir.listFiles(File::isDirectory);
		if (dirs == null)
			return;
		for (File dir : dirs)
			processStatsFiles(dir);
	}

	/**
	 * Adds the values of the statistics files in a folder.
	 * @param dir the folder
	 * @throws FileNotFoundException if a file went away
	 * @throws IOException if a file cannot be read
	 */
	protected void processStatsFiles(File dir) throws FileNotFoundException, IOException {
		// A folder that cannot be listed gives null and adds nothing.
		File[] files = dir.listFiles((parent, name) -> name.endsWith(DOT_STATS));
		if (files == null)
			return;
		for (File file : files) {
			// Each file gets its own Properties, so a name repeated across files adds one value
			// per file, while a name repeated within one file keeps only its last line.
			Properties stats = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				// An unreadable file stops the save with an IOException; values from files read
				// before it stay added.
				stats.load(in);
			}
			for (String name : stats.stringPropertyNames()) {
				// Example: a.stats with time=5 and b.stats with time=7 give the metric time the
				// values 5 and 7, in the order listFiles returns the files, which it does not fix.
				if (!m_removed.contains(name))
					getMetric(name).addMetricValue(stats.getProperty(name));
			}
		}
	}

	/**
	 * @return the folder prepare.stats.xml goes in
	 */
	protected File getBasePathForOutput() {
		// MergedStatsWriter starts its folder walk from here.
		return getOutputDir();
	}

	@Override
	protected void writeXml(DOMWriter writer) {
		writer.beginElement("PrepareStats"); //$NON-NLS-1$
		// Each metric becomes a Metric element with its name as an attribute and one Value child
		// per value; a metric with no values is still written.
		for (Metric metric : m_metrics.values()) {
			writer.beginElement("Metric"); //$NON-NLS-1$
			writer.setAttribute("name", metric.m_name); //$NON-NLS-1$
			for (String value : metric.m_values) {
				writer.beginElement("Value"); //$NON-NLS-1$
				writer.endElement(value);
			}
			writer.endElement();
		}
		writer.endElement();
	}

	@Override
	protected String getFileName() {
		return FILE_NAME;
	}
}
