/*
 * Produces the framework model (WAFL) file of a staged Java target once, then hands out copies of
 * it. getWaflFile writes the log configuration and the scope first, then the framework input that
 * refers to both and to the WAFL path; only after that can the framework tool run as a separate
 * Java process. The result is cached in m_wafl under synchronization, so parallel callers wait for
 * the single generation. On any failure the blank WAFL is written in its place.
 */
package com.hcl.irx.slice.wafl;

import com.hcl.irx.slice.Bucket;
import com.hcl.irx.slice.Messages;
import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.common.utils.ProcessRunner;
import com.ibm.appscan.common.utils.SystemUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.hcl.irx.stage.Stager;

/**
 * Prepares the WAFL (framework model) of a staged Java target. It writes the inputs of the
 * framework tool into the stager's wafl folder (wafl_framework.xml, waflLogConfig.xml, wafl.scope).
 * With the "can_wafl_gen" setting on, it runs the framework tool, which loads the framework
 * handlers from productRoot/waflgens and writes the WAFL; otherwise, or when the tool fails, the
 * blank WAFL is used.
 */
public class JavaWaflGen {

	/**
	 * A WAFL that models no framework.
	 */
	public static String BLANK_WAFL_CONTENTS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + System.lineSeparator() + "<wafl/>" + System.lineSeparator(); //$NON-NLS-1$ //$NON-NLS-2$

	private static final String WAFL_FILE = "frameworks.wafl"; //$NON-NLS-1$
	private static final String WAFL_LOG = "wafl.log"; //$NON-NLS-1$
	private static final String FRAMEWORK_TOOL_JAR = "frameworks.jar"; //$NON-NLS-1$
	private static final String FRAMEWORK_TOOL = "com.ibm.appscan.frameworks.cli.FrameworksTool"; //$NON-NLS-1$

	private Stager m_stager;
	private IScanTargetMinProxy m_proxy;
	private IProgress m_progress;
	/**
	 * Set on the first getWaflFile call before generation starts; once it is non-null, later calls
	 * skip all the work and return it.
	 */
	private File m_wafl;
	/**
	 * The time of the first getWaflFile call only; it stays zero until that call ends.
	 */
	private long m_time;

	/**
	 * @param stager The stager of the target.
	 * @param proxy The target.
	 * @param progress The progress.
	 */
	public JavaWaflGen(Stager stager, IScanTargetMinProxy proxy, IProgress progress) {
		m_stager = stager;
		m_proxy = proxy;
		m_progress = progress;
	}

	/**
	 * Writes the inputs and the WAFL on the first call.
	 *
	 * @return The WAFL file of the target.
	 */
	public synchronized File getWaflFile() {
		if (m_wafl == null) {
			long start = System.currentTimeMillis();
			File dir = m_stager.getWaflGenPath();
			m_wafl = new File(dir, WAFL_FILE);
			// Stays null when any input step throws, and a null input makes the tool run be
			// skipped.
			File input = null;
			try {
				// The order matters: the framework input names the log config file and the scope
				// file, so both are written first.
				WaflXmlLogConfig log = new WaflXmlLogConfig(m_stager);
				log.saveXml();
				WalaScope scope = new WalaScope(m_stager, m_proxy);
				scope.writeScope();
				WaflXmlFrameworkInput framework_input = new WaflXmlFrameworkInput(m_stager, m_wafl, log.getXmlFile(), scope.getOutputFile(), null);
				framework_input.saveXml();
				input = framework_input.getXmlFile();
			} catch (Exception e) {
				CommonCore.getLogManager().log(e);
			}
			boolean generated = false;
			// A missing setting reads as false, so the tool runs only when the setting is switched
			// on; a failed run reports wafl.gen.fail as an info status.
			if (CommonCore.getConfiguration().getSettingValueBooleanDefaultFalse("can_wafl_gen")) { //$NON-NLS-1$
				generated = input != null && runFrameworkTool(input);
				if (!generated)
					m_progress.setStatus(new Message(Message.INFO, Messages.getMessage("wafl.gen.fail"))); //$NON-NLS-1$
			}
			// Reached when the setting is off or the tool failed; an error while writing is only
			// logged.
			if (!generated) {
				try {
					IOUtil.write(BLANK_WAFL_CONTENTS, m_wafl);
				} catch (IOException e) {
					CommonCore.getLogManager().log(e);
				}
			}
			m_time = System.currentTimeMillis() - start;
		}
		return m_wafl;
	}

	/**
	 * Runs the framework tool (productRoot/lib/frameworks.jar, on the product's Java) in the wafl
	 * folder; its output goes to wafl.log there.
	 *
	 * @param input The tool's input, wafl_framework.xml.
	 * @return Whether the tool ended well and wrote the WAFL.
	 */
	private boolean runFrameworkTool(File input) {
		// Uses the product's own Java, with .exe added on Windows.
		String java = new File(CommonCore.getDirectoryLocator().getProductRoot(), "jre/bin/java" + (SystemUtil.isWindows() ? ".exe" : "")).getPath(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		ProcessRunner runner = new ProcessRunner(java, "-cp", CommonCore.getDirectoryLocator().getLib() + FRAMEWORK_TOOL_JAR, FRAMEWORK_TOOL, input.getAbsolutePath()); //$NON-NLS-1$
		runner.setDirectory(input.getParentFile());
		final File log = new File(input.getParentFile(), WAFL_LOG);
		try {
			// Everything the tool prints is copied into wafl.log, which FileWriter replaces on
			// each run.
			int rc = runner.run(new ProcessRunner.StreamHandler() {
				@Override
				protected boolean handle(BufferedReader reader) throws IOException {
					try (Writer out = new FileWriter(log)) {
						reader.transferTo(out);
					}
					return true;
				}
			});
			// A zero exit code alone is not enough; the WAFL file must also exist at m_wafl.
			return rc == 0 && m_wafl.isFile();
		} catch (IOException e) {
			CommonCore.getLogManager().log(e);
			return false;
		}
	}

	/**
	 * @param bucket A bucket.
	 * @param stager The stager.
	 * @return The WAFL copied into the bucket's folder, which its IR generation reads.
	 * @throws IOException If it cannot be copied.
	 */
	public File getWaflFileForBucket(Bucket bucket, Stager stager) throws IOException {
		// Each bucket gets its own copy, replacing an older one; the first call also triggers
		// generation through getWaflFile.
		File out = new File(bucket.getBucketDir(), WAFL_FILE);
		Files.copy(getWaflFile().toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return out;
	}

	/**
	 * @return The milliseconds the WAFL took.
	 */
	public long getWaflGenTime() {
		return m_time;
	}
}
