/*
 * Gathers Ruby source files during a crawl. Each piece passed to process whose lowercased name
 * ends in .rb or .erb becomes a scan file in an insertion-ordered set, and getScanFiles hands that
 * set back.
 */
package com.ibm.appscan.internal.discovery.ruby;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.discovery.dir.ICollector;
import com.ibm.appscan.discovery.ruby.IRubyConstants;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public class RubyCollector implements ICollector, IRubyConstants{
    
    /**
     * LinkedHashSet keeps the processing order and drops any entry equal to one already held.
     */
    private Set<IScanFile> m_scanfiles;
    
    public RubyCollector()
    {
        m_scanfiles = new LinkedHashSet<IScanFile>();
    }

    @Override
    public void process(File filePiece, String fileVirtualPiecePath, IProgress progress) {
        String fileName = filePiece.getName().toLowerCase();
        if (fileName.endsWith(IRubyConstants.RB_EXTENSION) || fileName.endsWith(IRubyConstants.ERB_EXTENSION)) {
            // The scan file is built from the File itself.
            m_scanfiles.add(ScanModelFactory.newScanFile(filePiece));
        }   
    }

    @Override
    public Set<IScanFile> getScanFiles() {
        // The live set is returned, so later process calls still show up in it.
        return m_scanfiles;

    }
}
