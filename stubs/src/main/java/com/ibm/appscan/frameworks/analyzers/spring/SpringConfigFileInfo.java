// Stand-in for com.ibm.appscan.frameworks.analyzers.spring.SpringConfigFileInfo of the
// framework-modelling engine (not to be had): the beans a Spring XML context file declares.
package com.ibm.appscan.frameworks.analyzers.spring;

import com.ibm.appscan.frameworks.util.DOMParserWithLineNumbers;
import com.ibm.appscan.frameworks.util.FilePositionInfo;
import com.ibm.wala.util.collections.HashMapFactory;
import com.ibm.wala.util.collections.HashSetFactory;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The beans of one Spring context file.
 */
public class SpringConfigFileInfo {
	private static final String P_NAMESPACE = "http://www.springframework.org/schema/p"; //$NON-NLS-1$

	private final String m_fileName;
	private final Set<SpringBeanInfo> m_beans = HashSetFactory.make();

	/**
	 * A bean element: id, names, class, properties and where it starts.
	 */
	public static class SpringBeanInfo {
		private final String m_id;
		private final Set<String> m_names;
		private final String m_classAttr;
		private final Map<String, String> m_properties;
		private final FilePositionInfo m_filePosInfo;

		/**
		 * @param id the id attribute, or null
		 * @param names the names of the name attribute
		 * @param classAttr the class attribute, or null
		 * @param properties the property values by name
		 * @param filePosInfo where the element starts
		 */
		public SpringBeanInfo(String id, Set<String> names, String classAttr, Map<String, String> properties,
				FilePositionInfo filePosInfo) {
			m_id = id;
			m_names = names;
			m_classAttr = classAttr;
			m_properties = properties;
			m_filePosInfo = filePosInfo;
		}

		/**
		 * @return the id, or null
		 */
		public String getId() {
			return m_id;
		}

		/**
		 * @return the names
		 */
		public Set<String> getNames() {
			return m_names;
		}

		/**
		 * @return the class, or null
		 */
		public String getClassAttr() {
			return m_classAttr;
		}

		/**
		 * @return the property values by name
		 */
		public Map<String, String> getProperties() {
			return m_properties;
		}

		/**
		 * @return where the element starts
		 */
		public FilePositionInfo getFilePosInfo() {
			return m_filePosInfo;
		}
	}

	private SpringConfigFileInfo(String fileName) {
		m_fileName = fileName;
	}

	/**
	 * Reads every bean element of the file. A property's value is its value or ref attribute, or
	 * the text of its value element, or the bean of its ref element; the entries of props and map
	 * elements are stored as "name[key]". Attributes of the p namespace are properties too
	 * ("p:x-ref" as "x").
	 * @param fileName the context file
	 * @return what the file declares
	 * @throws IOException if the file cannot be read
	 * @throws SAXException if it is not well-formed XML
	 */
	public static SpringConfigFileInfo make(String fileName) throws IOException, SAXException {
		SpringConfigFileInfo info = new SpringConfigFileInfo(fileName);
		// Bean elements are gathered at any depth and in any namespace, so inner beans nested in
		// properties count as beans too, and import and alias elements are not followed, unlike
		// Spring, which registers only the top-level beans, follows imports and records aliases.
		NodeList beans = new DOMParserWithLineNumbers(fileName).getDocument().getElementsByTagNameNS("*", "bean"); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < beans.getLength(); i++) {
			info.m_beans.add(info.readBean((Element) beans.item(i)));
		}
		return info;
	}

	/**
	 * @return the beans, in file order
	 */
	public Set<SpringBeanInfo> getAllBeanInfo() {
		return m_beans;
	}

	private SpringBeanInfo readBean(Element bean) {
		Set<String> names = HashSetFactory.make();
		if (bean.hasAttribute("name")) { //$NON-NLS-1$
			for (String name : bean.getAttribute("name").split("[,;\\s]+")) { //$NON-NLS-1$ //$NON-NLS-2$
				if (!name.isEmpty()) {
					names.add(name);
				}
			}
		}
		Map<String, String> properties = HashMapFactory.make();
		NamedNodeMap attributes = bean.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attribute = (Attr) attributes.item(i);
			if (P_NAMESPACE.equals(attribute.getNamespaceURI())) {
				// A "p:x-ref" attribute is stored as the bare bean name under x, exactly like a
				// plain value, so the result cannot tell a reference from a literal, which Spring
				// itself resolves as a reference to the named bean.
				properties.put(attribute.getLocalName().replaceFirst("-ref$", ""), attribute.getValue()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		for (Element property : children(bean, "property")) { //$NON-NLS-1$
			String name = property.getAttribute("name"); //$NON-NLS-1$
			// A value attribute and a ref attribute land in the same map with nothing to mark
			// which was used, and constructor-arg elements are never read, though Spring uses both
			// distinctions when it builds the bean.
			if (property.hasAttribute("value")) { //$NON-NLS-1$
				properties.put(name, property.getAttribute("value")); //$NON-NLS-1$
			} else if (property.hasAttribute("ref")) { //$NON-NLS-1$
				properties.put(name, property.getAttribute("ref")); //$NON-NLS-1$
			}
			for (Element value : children(property, "value")) { //$NON-NLS-1$
				properties.put(name, value.getTextContent().trim());
			}
			for (Element ref : children(property, "ref")) { //$NON-NLS-1$
				properties.put(name, ref.getAttribute("bean")); //$NON-NLS-1$
			}
			for (Element props : children(property, "props")) { //$NON-NLS-1$
				for (Element prop : children(props, "prop")) { //$NON-NLS-1$
					properties.put(name + "[" + prop.getAttribute("key") + "]", prop.getTextContent().trim()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
			for (Element map : children(property, "map")) { //$NON-NLS-1$
				for (Element entry : children(map, "entry")) { //$NON-NLS-1$
					String value = entry.hasAttribute("value") ? entry.getAttribute("value") : entry.getAttribute("value-ref"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					properties.put(name + "[" + entry.getAttribute("key") + "]", value); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
		}
		FilePositionInfo position = FilePositionInfo.make(m_fileName, (Integer) bean.getUserData(DOMParserWithLineNumbers.LINE_NUMBER),
				(Integer) bean.getUserData(DOMParserWithLineNumbers.COLUMN_NUMBER));
		return new SpringBeanInfo(bean.hasAttribute("id") ? bean.getAttribute("id") : null, names, //$NON-NLS-1$ //$NON-NLS-2$
				bean.hasAttribute("class") ? bean.getAttribute("class") : null, properties, position); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static Iterable<Element> children(Element parent, String localName) {
		Set<Element> result = HashSetFactory.make();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && localName.equals(child.getLocalName())) {
				result.add((Element) child);
			}
		}
		return result;
	}
}
