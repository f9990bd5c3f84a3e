/*
 * Shows issues in an embedded browser. It accepts any IssuesEditorInput instead of the file-based
 * input the parent requires. init stores the input. buildPostData takes the path from the input's
 * getFile, because the parent's m_path is never set here. createPartControl then posts that form
 * data to the local assessment servlet, with the page-callable functions attached to the browser.
 */
package com.ibm.appscan.eclipse.plugin.editors;

import com.ibm.appscan.common.utils.HttpUtil;
import com.ibm.appscan.common.utils.LocaleUtil;
import com.ibm.appscan.eclipse.plugin.Activator;
import com.ibm.appscan.eclipse.plugin.Messages;
import com.ibm.appscan.eclipse.plugin.functions.AnnotateFunction;
import com.ibm.appscan.eclipse.plugin.functions.IsFixedFunction;
import com.ibm.appscan.eclipse.plugin.functions.OpenFileFunction;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

/**
 * Editor used to display the ASoC issues.
 */
public class IssuesEditor extends ScanResultEditor {
    public static final String ID = "com.ibm.appscan.eclipse.plugin.issuesEditor"; //$NON-NLS-1$
    
    private IssuesEditorInput m_input;
    
    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        // Non-issues inputs are rejected with PartInitException before any site or input is set.
        if (input instanceof IssuesEditorInput) {
            m_input = (IssuesEditorInput) input;
            
            setSite(site);
            setInput(input);
            setPartName(input.getName());
        } else {
            throw new PartInitException(Messages.getMessage("invalid.input")); //$NON-NLS-1$
        }
    }
    
    @Override
    protected char[] buildPostData() {
        // Hashtable rejects null values, so a null from getFile would throw here rather than send
        // an empty path.
        Map<String, char[]> params = new Hashtable<String, char[]>();
        params.put("path", m_input.getFile().toCharArray()); //$NON-NLS-1$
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
    
    @Override
    public void createPartControl(Composite composite) {
        m_browser = new Browser(composite, SWT.NONE);
        m_browser.setJavascriptEnabled(true);
        // The three function objects are attached to the browser before setUrl, so they exist when
        // the page loads.
        new IsFixedFunction(m_browser);
        new AnnotateFunction(m_browser);
        new OpenFileFunction(m_browser);
        
        String[] headers = new String[1];
        headers[0] = "content-type: application/x-www-form-urlencoded"; //$NON-NLS-1$
        
        // The page is requested with the form data as a POST body, and the content-type header
        // tells the servlet how the body is encoded.
        m_browser.setUrl(getUrl(), new String(buildPostData()), headers);
    }

    @Override
    protected String getUrl() {
        // The servlet runs on localhost, at the port held by the plug-in's Activator.
        return new StringBuilder("http://localhost:") //$NON-NLS-1$
                .append(Activator.getDefault().getPort())
                .append("/AssessmentViewer/servlets/LoadAssessmentServlet").toString(); //$NON-NLS-1$
    }
}
