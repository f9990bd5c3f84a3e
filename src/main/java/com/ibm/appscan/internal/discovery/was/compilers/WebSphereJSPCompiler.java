/*
 * Compiles a web application's JSPs by running the server's JspBatchCompiler script as an external
 * process. The constructor fixes the script path from the install directory. run writes a response
 * file of options, launches the script with it and, only on a zero exit code, loads JSP mappings
 * from the webapp's WEB-INF/generated_web.xml. Every output line goes through a handler that
 * reports error-coded lines and echoes all lines to a log or to standard output.
 */
package com.ibm.appscan.internal.discovery.was.compilers;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.model.IBuildInfo;
import com.ibm.appscan.common.utils.ClasspathUtil;
import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.common.utils.ProcessRunner;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.discovery.jsp.compilers.ExternalJSPCompiler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.regex.Pattern;

/**
 * JSP compiler that runs the WebSphere JspBatchCompiler.
 * 
 *
 */
public class WebSphereJSPCompiler extends ExternalJSPCompiler {
	private String m_jspBatchCompiler;
	
	WebSphereJSPCompiler(File websphere, String[] classpathEntries) {
		super(classpathEntries);
		String ext = SystemUtil.isWindows() ? ".bat" : ".sh"; //$NON-NLS-1$ 
		// Windows gets the .bat script and other systems get .sh, e.g.
		// /opt/WAS/bin/JspBatchCompiler.sh.
		m_jspBatchCompiler = websphere.getPath() + "/bin/JspBatchCompiler" + ext; //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.discovery.jsp.compilers.IJSPCompiler2#getServerType()
	 */
	@Override
	public String getServerType() {
		return "WEBSPHERE"; //$NON-NLS-1$
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.discovery.jsp.compilers.ExternalJSPCompiler#getOuputHandler()
	 */
	@Override
	protected ProcessRunner.StreamHandler getOuputHandler() {
		// Matches lines made of capital letters, digits, then E and a colon at the start, such as
		// "ABC0123E: text". Only these are reported as errors, while every line is still logged.
		final Pattern pattern = Pattern.compile("^[A-Z]+\\d+E: .*$"); //$NON-NLS-1$
		// When initLog gives null, lines go to standard output instead.
		final PrintWriter log = initLog();
		
		return new ProcessRunner.StreamHandler() {
			@Override
			protected void handle(String line) {
				if (pattern.matcher(line).matches()) {
					m_proxy.getErrorManager().reportError(line);
				}
				if (log == null) {
					System.out.println(line);
				} else {
					log.println(line);
				}
			}
		};		
	}
	
	/*
	 * Fix path to use the correct slashes regardless of operating system
	 */
	private String fixPath(String path) {
		return path.replace('\\', '/');
	}
	
	/**
	 * Create response file for JspBatchCompiler
	 * @return created file
	 * @throws IOException
	 */
	private File createResponseFile() throws IOException {
		// The response file goes in the parent of the output directory and is overwritten on each
		// run.
		File file = new File(m_outDir.getParentFile(), "compiler.args"); //$NON-NLS-1$
		// Autoflush is on and the text is written as UTF-8, so non-ASCII paths reach the tool
		// intact.
		PrintStream out = new PrintStream(new BufferedOutputStream(new FileOutputStream(file)), true, "UTF-8"); //$NON-NLS-1$
		
		try {
			out.println("-war.path=" + fixPath(m_webapp.getPath())); //$NON-NLS-1$
			out.println("-compileToDir=" + fixPath(m_outDir.getPath())); //$NON-NLS-1$
			out.println("-createDebugClassfiles=true"); //$NON-NLS-1$
			out.println("-keepgenerated=true"); //$NON-NLS-1$
			out.println("-useFullPackageNames=true"); //$NON-NLS-1$
			
			IBuildInfo info = m_proxy.getBuildInfo();
			// Joins the build's classpath and additional_classpath properties; the option is
			// written only when the joined result is non-empty.
			String classpath = ClasspathUtil.joinPaths(new String[] {info.getProperty("classpath"), info.getProperty("additional_classpath")}); //$NON-NLS-1$ //$NON-NLS-2$
			
			if (!classpath.isEmpty()) {
				out.println("-additional.classpath=" + fixPath(classpath)); //$NON-NLS-1$
			}
			return file;
		} finally {
			IOUtil.close(out);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.discovery.jsp.AbstractJSPCompiler#run(com.ibm.appscan.common.IProgress)
	 */
	@Override
	protected boolean run(IProgress progress) throws Exception {
		String[] cmd = {m_jspBatchCompiler, "-response.file", createResponseFile().getAbsolutePath()}; //$NON-NLS-1$
		
		// A nonzero exit returns false before any mappings are read.
		if (compile(cmd) != 0) {
			return false;
		}
		initMappings(new File(m_webapp, "WEB-INF/generated_web.xml")); //$NON-NLS-1$
		return true;
	}
}
