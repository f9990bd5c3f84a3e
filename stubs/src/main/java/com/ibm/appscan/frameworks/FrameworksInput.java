// Stand-in for com.ibm.appscan.frameworks.FrameworksInput of the framework-modelling engine (not
// to be had): what the engine read from its input file (wafl_framework.xml) for the handlers.
package com.ibm.appscan.frameworks;

import java.util.Properties;

/**
 * The engine's input: the application type, its file locations and the options.
 */
public class FrameworksInput {
	private final String m_type;
	private final FileLocs m_fileLocs;
	private final Properties m_options;

	/**
	 * Where the application's files are.
	 */
	public static class FileLocs {
		private final String m_webContentDir;
		private final String m_scopeFileName;

		/**
		 * @param webContentDir the web content root
		 * @param scopeFileName the analysis scope file
		 */
		public FileLocs(String webContentDir, String scopeFileName) {
			m_webContentDir = webContentDir;
			m_scopeFileName = scopeFileName;
		}

		/**
		 * @return the web content root
		 */
		public String getWebContentDir() {
			return m_webContentDir;
		}

		/**
		 * @return the analysis scope file
		 */
		public String getScopeFileName() {
			return m_scopeFileName;
		}
	}

	/**
	 * @param type the application type ("Java", "DotNet")
	 * @param fileLocs the file locations
	 * @param options the options
	 */
	public FrameworksInput(String type, FileLocs fileLocs, Properties options) {
		m_type = type;
		m_fileLocs = fileLocs;
		m_options = options;
	}

	/**
	 * @return the application type
	 */
	public String getType() {
		return m_type;
	}

	/**
	 * @return the file locations
	 */
	public FileLocs getFileLocs() {
		return m_fileLocs;
	}

	/**
	 * @return the options
	 */
	public Properties getOptions() {
		return m_options;
	}
}
