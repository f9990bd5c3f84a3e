/*
 * Shows a scan result file in an embedded browser served by a local assessment servlet. init
 * accepts only an existing URI input named assessment.rawxml or assessment.xml and records its URI
 * string. createPartControl attaches the page-callable functions and posts buildPostData's form
 * fields to getUrl. Saving does nothing and the editor is never dirty. IssuesEditor reuses this
 * class by overriding init, buildPostData and getUrl.
 */
package com.ibm.appscan.eclipse.plugin.editors;

import com.ibm.appscan.common.utils.HttpUtil;
import com.ibm.appscan.common.utils.LocaleUtil;
import com.ibm.appscan.eclipse.plugin.Activator;
import com.ibm.appscan.eclipse.plugin.Messages;
import com.ibm.appscan.eclipse.plugin.functions.AnnotateFunction;
import com.ibm.appscan.eclipse.plugin.functions.IsFixedFunction;
import com.ibm.appscan.eclipse.plugin.functions.OpenFileFunction;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Editor used to display the scan results (assessment.rawxml or assessment.xml).
 */
public class ScanResultEditor extends EditorPart {
    public static final String ID = "com.ibm.appscan.eclipse.plugin.scanResultEditor"; //$NON-NLS-1$
    
    /**
     * Holds the input's URI string as set by init. It stays null in subclasses whose init does not
     * set it.
     */
    private String m_path;
    /**
     * Protected so a subclass's createPartControl can create and assign the browser, which
     * setFocus then uses.
     */
    protected Browser m_browser;
    
    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        if (input instanceof IURIEditorInput) {
            IURIEditorInput uriInput = (IURIEditorInput) input;
            
            if (uriInput.exists()) {
                // The URI string, not a plain file path, is kept and sent. For example,
                // file:/home/u/scan/assessment.xml is stored as is, and new File takes its last
                // segment, assessment.xml, as the name checked below.
                m_path = uriInput.getURI().toString();
                String name = new File(m_path).getName();
                // The file name match ignores case, so ASSESSMENT.XML is accepted. Anything else,
                // or a missing file, falls through to the exception.
                if ("assessment.rawxml".equalsIgnoreCase(name) || "assessment.xml".equalsIgnoreCase(name)) { //$NON-NLS-1$ //$NON-NLS-2$
                    setSite(site);
                    setInput(input);
                    setPartName(input.getName());
                    
                    return;
                }
            }
        }
        
        throw new PartInitException(Messages.getMessage("invalid.input")); //$NON-NLS-1$
    }
    
    @Override
    public void doSave(IProgressMonitor monitor) {
    }
    
    @Override
    public void doSaveAs() {
    }
    
    @Override
    public boolean isDirty() {
        return false;
    }
    
    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }
    
    protected char[] buildPostData() {
        Map<String, char[]> params = new Hashtable<String, char[]>();
        // The path field carries m_path, so init must have run first. The other fields name the
        // IDE, a fixed version and the default locale.
        params.put("path", m_path.toCharArray()); //$NON-NLS-1$
        params.put("ide", "eclipse".toCharArray()); //$NON-NLS-1$ //$NON-NLS-2$
        params.put("version", "v1".toCharArray());  //$NON-NLS-1$//$NON-NLS-2$
        params.put("locale", LocaleUtil.toString(Locale.getDefault()).toCharArray()); //$NON-NLS-1$
        
        try {
            // The parameters are form-encoded into a char array. On an encoding failure null is
            // returned.
            return HttpUtil.buildQueryString(params);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
    
    protected String getUrl() {
        // The servlet runs on localhost, at the port held by the plug-in's Activator.
        return new StringBuilder("http://localhost:") //$NON-NLS-1$
                .append(Activator.getDefault().getPort())
                .append("/AssessmentViewer/servlets/LoadAssessmentServlet").toString(); //$NON-NLS-1$
    }
    
    @Override
    public void createPartControl(Composite composite) {
        m_browser = new Browser(composite, SWT.NONE);
        m_browser.setJavascriptEnabled(true);
        new IsFixedFunction(m_browser);
        new AnnotateFunction(m_browser);
        new OpenFileFunction(m_browser);
        
        // This header marks the POST body as form-urlencoded, matching the output of
        // buildPostData.
        String[] headers = new String[1];
        headers[0] = "content-type: application/x-www-form-urlencoded"; //$NON-NLS-1$
        
        // The function objects are attached before this call, so the loaded page can use them. The
        // page is requested with buildPostData's output as the POST body.
        m_browser.setUrl(getUrl(), new String(buildPostData()), headers);
    }
    
    @Override
    public void setFocus() {
        m_browser.setFocus();
    }
}
