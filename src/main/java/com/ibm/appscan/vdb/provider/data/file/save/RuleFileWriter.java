package com.ibm.appscan.vdb.provider.data.file.save;

import com.ibm.appscan.common.xml.DOMWriter;
import com.ibm.appscan.vdb.exception.VDBGeneralException;

import java.io.File;
import java.io.IOException;

/**
 * RuleFileWriter writes rules out as XML to a file.
 * 
 *
 */
public class RuleFileWriter extends BaseRuleWriter {

    private DOMWriter m_writer;
    private File m_file;

    /**
     * Constructor for RuleFileWriter that allows to specify an output file.
     * 
     * @param f
     * @throws VDBGeneralException
     */
    public RuleFileWriter(File f) throws VDBGeneralException {
        super();
        m_file = f;
    }

    @Override
    protected DOMWriter getDomWriter() throws VDBGeneralException {
        // Created on first use and cached, as BaseRuleWriter needs one DOMWriter for the whole
        // document.
        if (m_writer == null) {
            try {
                // The file is split into directory and name; getParentFile is null for a path
                // without a directory part.
                m_writer = new DOMWriter(m_file.getParentFile(), m_file.getName(), getBuilder());
            } catch (IOException e) {
                throw new VDBGeneralException(e);
            }
        }
        return m_writer;
    }

}
