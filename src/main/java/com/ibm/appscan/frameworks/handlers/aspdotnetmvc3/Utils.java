/*
 * Static helpers that decide whether an input is an ASP.NET MVC application of version 3 or later,
 * and that name its controllers, routes, methods and types. The checks read the input's type, its
 * scope file and the first C# project file under the web content root. Names are converted from
 * WALA form to VDB form through DotNetVDBUtil.
 */
package com.ibm.appscan.frameworks.handlers.aspdotnetmvc3;

import com.ibm.appscan.frameworks.FrameworksInput;
import com.ibm.appscan.frameworks.aspdotnet.util.DotNetVDBUtil;
import com.ibm.appscan.frameworks.util.FilePositionInfo;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.types.TypeReference;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Checks and naming helpers of the ASP.NET MVC 3 handler.
 */
public class Utils {
	/**
	 * Group 1 captures the whole Include value when it starts with System.Web.Mvc, optionally
	 * followed by a comma and any text up to the closing quote.
	 */
	private static final Pattern MVC_REFERENCE = Pattern.compile("<Reference\\s+Include=\"(System\\.Web\\.Mvc(,[^\"]*)?)\""); //$NON-NLS-1$
	/**
	 * Captures only the digits that directly follow "Version=", which are the major version.
	 */
	private static final Pattern VERSION = Pattern.compile("Version=(\\d+)"); //$NON-NLS-1$

	/**
	 * @param fwInput the engine input
	 * @return true when its type is "DotNet" or ".NET" (any case)
	 */
	public static boolean IsDotNetFramework(FrameworksInput fwInput) {
		String type = fwInput.getType();
		// equalsIgnoreCase with a null argument returns false, so a missing type never counts as
		// .NET.
		return "DotNet".equalsIgnoreCase(type) || ".NET".equalsIgnoreCase(type); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @param fwInput the engine input
	 * @return true when a line of the scope file names System.Web.Mvc.dll
	 */
	public static boolean IsSystemWebMvcInScope(FrameworksInput fwInput) {
		String scopeFileName = fwInput.getFileLocs().getScopeFileName();
		// A null scope file name, or a path that is not a regular file, answers false without
		// throwing.
		if (scopeFileName == null || !new File(scopeFileName).isFile()) {
			return false;
		}
		try (Stream<String> lines = Files.lines(Paths.get(scopeFileName))) {
			// Each line is trimmed and lowercased, so " lib/System.Web.MVC.dll " matches. A read
			// error also answers false.
			return lines.anyMatch(line -> line.trim().toLowerCase().endsWith("system.web.mvc.dll")); //$NON-NLS-1$
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * @param fwInput the engine input
	 * @return the first C# project file (*.csproj) under the web content root, or "" when there is none
	 */
	public static String GetCsprojPath(FrameworksInput fwInput) {
		File root = new File(fwInput.getFileLocs().getWebContentDir());
		if (!root.isDirectory()) {
			return ""; //$NON-NLS-1$
		}
		try (Stream<Path> files = Files.walk(root.toPath())) {
			// sorted() orders the full paths, so the choice does not depend on walk order:
			// root/A/a.csproj wins over root/B/b.csproj.
			Optional<Path> csproj = files.filter(p -> p.toString().endsWith(".csproj")).sorted().findFirst(); //$NON-NLS-1$
			return csproj.isPresent() ? csproj.get().toString() : ""; //$NON-NLS-1$
		} catch (IOException e) {
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * @param csProjPath a C# project file
	 * @return the Include value of its System.Web.Mvc reference, such as
	 *         "System.Web.Mvc, Version=3.0.0.0, Culture=neutral", or "" when it has none
	 */
	public static String SearchForMvcDllReference(String csProjPath) {
		try {
			Matcher matcher = MVC_REFERENCE.matcher(new String(Files.readAllBytes(Paths.get(csProjPath)), StandardCharsets.UTF_8));
			// Only the first matching reference in the file is used.
			return matcher.find() ? matcher.group(1) : ""; //$NON-NLS-1$
		} catch (IOException e) {
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * @param mvcReference the Include value of a System.Web.Mvc reference
	 * @return true when it names major version 3 or later; false without a version
	 */
	public static boolean IsMvcVersionLegal(String mvcReference) {
		Matcher matcher = VERSION.matcher(mvcReference);
		return matcher.find() && Integer.parseInt(matcher.group(1)) >= 3;
	}

	/**
	 * @param method a method
	 * @return its declaring class's source file at the line of instruction 0, column 0; null when
	 *         the source file is unknown
	 */
	public static FilePositionInfo getMethodPosition(IMethod method) {
		String sourceFileName = method.getDeclaringClass().getSourceFileName();
		// The line of instruction 0 stands for the method's first line, and the column is always
		// 0.
		return sourceFileName == null ? null : FilePositionInfo.make(sourceFileName, method.getLineNumber(0), 0);
	}

	/**
	 * @param controllerClass a controller
	 * @param actionMethod one of its actions
	 * @return the URL of the default route "{controller}/{action}", such as "/Home/Index"
	 */
	public static String GetUrl(IClass controllerClass, IMethod actionMethod) {
		// Models only the default route. HomeController with action Index gives "/Home/Index".
		return "/" + getControllerName(controllerClass) + "/" + actionMethod.getName(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @param type a type of the .NET front end
	 * @return its VDB name
	 */
	public static String getVDBSignature(TypeReference type) {
		return DotNetVDBUtil.walaDotNet2VDBType(type.getName().toString());
	}

	/**
	 * @param typeName a VDB type name
	 * @return the name without its generic arguments: "A.List`1&amp;lt;A.Movie&amp;gt;" gives "A.List`1"
	 */
	public static String removeGenericsFromTypeName(String typeName) {
		StringBuilder result = new StringBuilder();
		int depth = 0;
		// Escaped brackets are unescaped first, so escaped and plain generic arguments are
		// stripped the same way.
		String name = typeName.replace("&lt;", "<").replace("&gt;", ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		for (char c : name.toCharArray()) {
			if (c == '<') {
				depth++;
			} else if (c == '>') {
				// Depth counting also drops nested arguments: A.Dict`2<A.K, A.List`1<A.V>> gives
				// A.Dict`2.
				depth--;
			} else if (depth == 0) {
				result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * @param controllerClass a controller
	 * @return its simple name without the "Controller" ending: "Shop.HomeController" gives "Home"
	 */
	static String getControllerName(IClass controllerClass) {
		String name = DotNetVDBUtil.walaDotNet2VDBType(controllerClass.getName().toString());
		// With no dot, lastIndexOf gives -1 and the whole name is kept.
		name = name.substring(name.lastIndexOf('.') + 1);
		// Only a trailing "Controller" is removed, so a class named just Controller gives "".
		return name.endsWith("Controller") ? name.substring(0, name.length() - "Controller".length()) : name; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
