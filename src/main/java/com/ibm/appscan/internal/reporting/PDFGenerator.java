/*
 * Produces the report by running an external report executable on the final XML file, passing a
 * parameters file built from the config's extra parameters plus fixed output, timeout and pid
 * entries. generate builds the command, and building it calls genParametersFile. So setTimeout
 * must be called before generate for its value to reach the file. The child's stdout is printed to
 * the console, and when a progress sink is given each stderr line becomes an error status.
 */
package com.ibm.appscan.internal.reporting;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.FileUtil;
import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.common.utils.ProcessRunner;
import com.ibm.appscan.common.xml.StAXWriter;
import com.ibm.appscan.reporting.Messages;
import com.ibm.appscan.reporting.PDFGenException;
import com.ibm.appscan.reporting.ReportConfig;
import com.ibm.security.annotation.SuppressSecurityTrace;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

public class PDFGenerator {

	private static final String ASOC_REPORT = "AsocReportGenerator/AsocReportGenerator";
	private static final String MA_REPORT = "MobileAnalyzerReport/MobileAnalyzerReport";

	private static final String E_PARAMETERS = "parameters";
	private static final String E_TIMEOUT = "timeout-minutes";
	private static final String E_OUTPUT = "output-formats";
	private static final String E_PID = "pid-file-name";

	private ReportConfig m_config;
	private File m_finalXML;
	private int m_timeout = 120; // in minutes

	public PDFGenerator(ReportConfig config, File finalXML) {
		m_config = config;
		m_finalXML = finalXML;
	}

	public void setTimeout(int minutes) {
		// Zero or negative values are ignored, keeping the previous timeout.
		if (minutes > 0)
			m_timeout = minutes;
	}

	@SuppressSecurityTrace
	private String getReportExe() {
		String root = CommonCore.getDirectoryLocator().getProductRoot();
		String exe = root + ASOC_REPORT;
		// Only the parent directory of the first path is checked, not the executable itself; when
		// that directory is absent the second path is returned unchecked.
		if (new File(exe).getParentFile().exists())
			return exe;
		return root + MA_REPORT;
	}

	@SuppressSecurityTrace
	private String genParametersFile() throws PDFGenException {
		// The copy leaves the config's map untouched, and the three puts below overwrite any extra
		// parameter with the same key. Element order follows Hashtable iteration, which is
		// unspecified.
		Map<String, String> extraParams = new Hashtable<String, String>(m_config.getExtraParams());
		extraParams.put(E_OUTPUT, "htmlOnly");
		extraParams.put(E_TIMEOUT, m_timeout + "");
		extraParams.put(E_PID, "report.pid");
		File params = FileUtil.getSiblingWithExt(m_finalXML, ".params"); //$NON-NLS-1$
		StAXWriter writer = null;
		try {

			writer = new StAXWriter(params);

			writer.beginElement(E_PARAMETERS);
			// Each entry becomes a child element named by its key, with its value as text; for
			// example, timeout-minutes containing 120.
			for (Map.Entry<String, String> entry : extraParams.entrySet()) {
				writer.beginElement(entry.getKey());
				writer.endElement(entry.getValue());
			}
			writer.endElement();
			return params.getAbsolutePath();
		} catch (IOException e) {
			throw new PDFGenException(e);
		} catch (XMLStreamException e) {
			throw new PDFGenException(e);
		} finally {
			IOUtil.close(writer);
		}
	}

	public void generate(IProgress progress) throws PDFGenException {

		// Building the array calls getReportExe and then genParametersFile, so the parameters file
		// is written before the process starts.
		final ProcessRunner runner = new ProcessRunner(new String[] {
				getReportExe(),
				m_finalXML.getAbsolutePath(),
				"-pf", genParametersFile() //$NON-NLS-1$
		});

		ProcessRunner.StreamHandler outHandler = new ProcessRunner.StreamHandler() {
			@Override
			protected void handle(String line) {
				// forward the generator's stdout to the console
				System.out.println(line);
			}
		};

		final IProgress prog = progress;

		ProcessRunner.StreamHandler errHandler = (prog == null) ? null : new ProcessRunner.StreamHandler() {
			@Override
			protected void handle(String line) {
				prog.setStatus(new Message(Message.ERROR, line));
			}
		};

		try {
			int rc = runner.exec(outHandler, errHandler);
			// Exit codes 0 and 5 both count as success; any other code, such as 1, raises
			// PDFGenException with the code in its message.
			if (rc != 0 && rc != 5)
				throw new PDFGenException(Messages.getMessage("err.pdf.gen", rc));
		} catch (IOException e) {
			throw new PDFGenException(e);
		} catch (InterruptedException e) {
			// Restores the thread's interrupt flag; generate then returns without throwing.
			Thread.currentThread().interrupt();
		}
	}

}
