// Stand-in for com.ibm.appscan.frameworks.analyzers.javaee.jsp.JspEntrypointResolver of the
// framework-modelling engine (not to be had): maps a JSP path to the _jspService method of the
// class the JSP compiler makes from it.
package com.ibm.appscan.frameworks.analyzers.javaee.jsp;

import com.ibm.appscan.frameworks.analyzers.javaee.JavaEEOptions;

import java.io.File;

/**
 * JSP paths (relative to the web content root, such as "/WEB-INF/jsp/home.jsp") to JSP entry points.
 */
public class JspEntrypointResolver {
	private final JavaEEOptions.PrecompilerInfo m_precompilerInfo;
	private final String m_webContentDir;

	private JspEntrypointResolver(JavaEEOptions.PrecompilerInfo precompilerInfo, String webContentDir) {
		m_precompilerInfo = precompilerInfo;
		m_webContentDir = webContentDir;
	}

	/**
	 * @param precompilerInfo the JSP compiler's information
	 * @param webContentDir the web content root
	 * @return the resolver
	 */
	public static JspEntrypointResolver make(JavaEEOptions.PrecompilerInfo precompilerInfo, String webContentDir) {
		return new JspEntrypointResolver(precompilerInfo, webContentDir);
	}

	/**
	 * @param jspPath a path relative to the web content root
	 * @return true when that file exists
	 */
	public boolean isValidJSPPath(String jspPath) {
		return new File(m_webContentDir, jspPath).isFile();
	}

	/**
	 * Names the class as Jasper does: each directory and the file name become Java identifiers
	 * ("." as "_", "_" and other characters as "_" and four hex digits), so
	 * "/WEB-INF/jsp/home.jsp" gives "org.apache.jsp.WEB_002dINF.jsp.home_jsp".
	 * @param jspPath a path relative to the web content root
	 * @return "Lpkg/Cls._jspService(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V"
	 */
	public String getJSPEntrypointSig(String jspPath) {
		StringBuilder className = new StringBuilder(m_precompilerInfo.getJspPackage().replace('.', '/'));
		String[] segments = jspPath.replace('\\', '/').split("/"); //$NON-NLS-1$
		for (int i = 0; i < segments.length; i++) {
			if (!segments[i].isEmpty()) {
				className.append('/').append(makeJavaIdentifier(segments[i]));
			}
		}
		return "L" + className + "._jspService(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Unlike Jasper, which adds "_" to a name that is a Java keyword, this method leaves keywords
	 * as they are, so a directory named "class" stays "class" in the class name.
	 */
	private static String makeJavaIdentifier(String name) {
		StringBuilder result = new StringBuilder();
		if (!Character.isJavaIdentifierStart(name.charAt(0))) {
			result.append('_');
		}
		for (char c : name.toCharArray()) {
			if (Character.isJavaIdentifierPart(c) && c != '_') {
				result.append(c);
			} else if (c == '.') {
				result.append('_');
			} else {
				result.append('_').append(String.format("%04x", (int) c)); //$NON-NLS-1$
			}
		}
		return result.toString();
	}
}
