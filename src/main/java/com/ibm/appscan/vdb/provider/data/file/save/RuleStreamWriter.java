package com.ibm.appscan.vdb.provider.data.file.save;

import com.ibm.appscan.common.xml.DOMWriter;
import com.ibm.appscan.vdb.exception.VDBGeneralException;

import java.io.OutputStream;

/**
 * RuleStreamWriter writes rules out as XML to an output stream.
 * 
 *
 */
public class RuleStreamWriter extends BaseRuleWriter {
    
    private DOMWriter m_writer;
    private OutputStream m_out_stream;
    
    
    /**
     * Constructor for RuleStreamWriter that allows to specify an output stream.
     * @param stream
     * @throws VDBGeneralException
     */
    public RuleStreamWriter(OutputStream stream) throws VDBGeneralException {
        super();
        m_out_stream = stream;
    }
    
    @Override
    protected DOMWriter getDomWriter() throws VDBGeneralException {
        // Created on first use and cached so every call returns the same DOMWriter, which
        // BaseRuleWriter relies on. The builder already exists from the base constructor.
        if (m_writer == null) {
            m_writer = new DOMWriter(m_out_stream, getBuilder());
        }
        return m_writer;
    }

}
