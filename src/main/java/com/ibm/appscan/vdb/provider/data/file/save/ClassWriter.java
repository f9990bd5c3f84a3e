/*
 * Writes one class element named after the class, with one nested element per method. A
 * MethodWriter, created on first use and sharing this writer's DOMWriter, produces those method
 * elements.
 */
package com.ibm.appscan.vdb.provider.data.file.save;

import com.ibm.appscan.common.xml.DOMWriter;
import com.ibm.appscan.vdb.data.VdbClass;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.Method;

/**
 * Does the work of writing a class
 */
public class ClassWriter {

	
	private DOMWriter m_writer;
	private MethodWriter m_method_writer;
	
	
	protected ClassWriter(DOMWriter writer) {
		m_writer = writer;
	}
	
	
	private MethodWriter getMethodWriter() {
		if (m_method_writer == null)
			m_method_writer = new MethodWriter(m_writer);
		return m_method_writer;
	}



	public void writeClass ( VdbClass c ) throws VDBGeneralException {

		m_writer.beginElement("class");
		m_writer.setAttribute("name", c.getClassName());
		
		// write the methods
		for (Method m : c.getMethods()) {
			getMethodWriter().writeMethod(m);
		}
		
		// Closes the class element only after all methods are written, so they nest inside it.
		m_writer.endElement();		
		
	}
}
