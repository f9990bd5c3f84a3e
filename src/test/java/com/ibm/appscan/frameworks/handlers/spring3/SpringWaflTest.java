/*
 * Each test compiles one annotated controller into WEB-INF/classes of a copy of the test web
 * application, against small Spring annotation sources written on the fly. It then runs
 * FrameworksTool on an input XML that names the output WAFL, the handler jar folder under the
 * install dir and the web content root, and reads the method elements of the resulting WAFL. The
 * cases cover request mappings, a form object on a POST mapping, and an app whose web.xml is
 * malformed.
 */
package com.ibm.appscan.frameworks.handlers.spring3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.appscan.frameworks.cli.FrameworksTool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs the Spring 3 handler, loaded by the framework tool from the install's handler jars, on the
 * test web application with an annotated controller compiled into it.
 */
public class SpringWaflTest {
	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void modelsTheRequestMappingsOfTheController() throws Exception {
		// There are two mapped methods, so the WAFL should hold two methods.
		NodeList methods = runTool(false, "com/example/shop/web/CartController.java", "package com.example.shop.web;\n"
				+ "import org.springframework.stereotype.Controller;\n"
				+ "import org.springframework.web.bind.annotation.RequestMapping;\n"
				+ "@Controller public class CartController {\n"
				+ "  @RequestMapping(\"/cart.htm\") public String show() { return \"cart\"; }\n"
				+ "  @RequestMapping(\"/checkout.htm\") public String checkout() { return \"checkout\"; }\n"
				+ "}\n");

		List<String> classesOfShow = new ArrayList<String>();
		for (int i = 0; i < methods.getLength(); i++) {
			Element method = (Element) methods.item(i);
			// The synthetic method for show is named show__entry; its class elements list the
			// classes it refers to, which must include the controller.
			if (method.getAttribute("signature").startsWith("AppScan.Synthetic.Spring3.show__entry(")) {
				NodeList names = method.getElementsByTagName("class");
				for (int j = 0; j < names.getLength(); j++) {
					classesOfShow.add(names.item(j).getTextContent());
				}
			}
		}
		assertEquals(2, methods.getLength());
		assertTrue(classesOfShow.toString(), classesOfShow.contains("com.example.shop.web.CartController"));
	}

	@Test
	public void taintsTheFormPostedToAPostMapping() throws Exception {
		NodeList methods = runTool(false, "com/example/shop/web/OrderController.java", "package com.example.shop.web;\n"
				+ "import org.springframework.stereotype.Controller;\n"
				+ "import org.springframework.validation.BindingResult;\n"
				+ "import org.springframework.web.bind.annotation.PostMapping;\n"
				+ "@Controller public class OrderController {\n"
				+ "  public static class Order { public String item; }\n"
				+ "  @PostMapping(\"/order.htm\") public String save(Order order, BindingResult result) { return \"done\"; }\n"
				+ "}\n");
		// One POST-mapped method gives one method element.
		assertEquals(1, methods.getLength());
		// Its statements must pass the order parameter to taint, marking the posted form as input.
		String statements = ((Element) methods.item(0)).getElementsByTagName("statements").item(0).getTextContent();
		assertTrue(statements, statements.contains("taint(order)"));
	}

	@Test
	public void modelsTheControllerOfAnAppWhoseWebXmlIsMalformed() throws Exception {
		// Here web.xml is an unclosed element, yet the controller's mapping is still modelled.
		NodeList methods = runTool(true, "com/example/shop/web/CartController.java", "package com.example.shop.web;\n"
				+ "import org.springframework.stereotype.Controller;\n"
				+ "import org.springframework.web.bind.annotation.PostMapping;\n"
				+ "@Controller public class CartController {\n"
				+ "  @PostMapping(\"/cart.htm\") public String show() { return \"cart\"; }\n"
				+ "}\n");
		assertEquals(1, methods.getLength());
	}

	/**
	 * Compiles the controller into the test web application (its web.xml made malformed if asked)
	 * and runs the framework tool on it.
	 * @return the method elements of the WAFL
	 */
	private NodeList runTool(boolean malformedWebXml, String controllerPath, String controllerText) throws Exception {
		// TemporaryFolder.newFolder fails for an existing name, so runTool can run once per test.
		File webapp = m_temp.newFolder("webapp");
		FileUtils.copyDirectory(new File(getClass().getResource("/spring3/webapp").getFile()), webapp);
		if (malformedWebXml) {
			write(webapp, "WEB-INF/web.xml", "<web-app><servlet>");
		}
		File src = m_temp.newFolder("src");
		// Small annotation and interface sources let the controller compile through -sourcepath;
		// -implicit:none keeps their class files out of WEB-INF/classes, which leaves the
		// controller's classes there.
		write(src, "org/springframework/stereotype/Controller.java", "package org.springframework.stereotype; public @interface Controller {}");
		write(src, "org/springframework/web/bind/annotation/RequestMapping.java",
				"package org.springframework.web.bind.annotation; public @interface RequestMapping { String[] value() default {}; }");
		write(src, "org/springframework/web/bind/annotation/PostMapping.java",
				"package org.springframework.web.bind.annotation; public @interface PostMapping { String[] value() default {}; }");
		write(src, "org/springframework/validation/BindingResult.java", "package org.springframework.validation; public interface BindingResult {}");
		File controller = write(src, controllerPath, controllerText);
		File classes = new File(webapp, "WEB-INF/classes");
		classes.mkdirs();
		// -g writes full debug info, including the local variable tables that hold parameter
		// names; exit code 0 means the compile worked.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-g", "-implicit:none", "-sourcepath", src.getPath(),
				"-d", classes.getPath(), controller.getPath()));

		File wafl = new File(m_temp.getRoot(), "frameworks.wafl");
		File input = write(m_temp.getRoot(), "wafl_framework.xml", "<FrameworkInput type=\"Java\">"
				+ "<WaflFile>" + wafl + "</WaflFile>"
				+ "<HandlerJarDir>" + new File(System.getProperty("appscan.install.dir"), "waflgens") + "</HandlerJarDir>"
				+ "<JavaInfo><WebContentRoot>" + webapp + "</WebContentRoot></JavaInfo></FrameworkInput>");
		FrameworksTool.main(new String[] { input.getPath() });
		// getElementsByTagName finds method elements at any depth of the WAFL.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(wafl).getElementsByTagName("method");
	}

	/**
	 * Creates missing parent folders, writes the text as UTF-8, and returns the file so callers
	 * can use its path.
	 */
	private static File write(File dir, String path, String text) throws Exception {
		File file = new File(dir, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}
}
