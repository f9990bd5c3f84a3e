/*
 * Writes one package element named after the package and nests each of its classes in it. The
 * classes go through a ClassWriter that is created on first use and shares the same DOMWriter.
 */
package com.ibm.appscan.vdb.provider.data.file.save;

import com.ibm.appscan.common.xml.DOMWriter;
import com.ibm.appscan.vdb.data.VdbClass;
import com.ibm.appscan.vdb.data.VdbPackage;
import com.ibm.appscan.vdb.exception.VDBGeneralException;

/**
 * Does the work of writing a package
 */
public class PackageWriter {

    private DOMWriter m_writer;
    private ClassWriter m_class_writer;


    protected PackageWriter(DOMWriter writer) {
        this.m_writer = writer;
    }


    private ClassWriter getClassWriter() {
        if (m_class_writer == null)
            m_class_writer = new ClassWriter(m_writer);
        return m_class_writer;
    }


    protected boolean writePackage(VdbPackage p) throws VDBGeneralException {

        m_writer.beginElement("package");
        m_writer.setAttribute("name", p.getPackageName());

        // Write out classes
        for (VdbClass c : p.getClassesVdb()) {
            getClassWriter().writeClass(c);
        }

        m_writer.endElement();

        // Always returns true; failures reach the caller only as thrown exceptions.
        return true;
    }

}
