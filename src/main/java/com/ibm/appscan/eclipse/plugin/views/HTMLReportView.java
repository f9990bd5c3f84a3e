/*
 * Hosts an embedded SWT browser with JavaScript turned on, hands it to OpenFileFunction, and lets
 * callers point it at any URL through loadUrl.
 */
package com.ibm.appscan.eclipse.plugin.views;

import com.ibm.appscan.eclipse.plugin.functions.OpenFileFunction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class HTMLReportView extends ViewPart {
	
	/**
	 * Stays null if browser creation fails in createPartControl.
	 */
	private Browser m_browser;

	public HTMLReportView() {
	}

	@Override
	public void createPartControl(Composite parent) {
		try {
			m_browser = new Browser(parent, SWT.NONE);
			m_browser.setJavascriptEnabled(true);
			// The object is built only with the browser and is not stored by this view.
			new OpenFileFunction(m_browser);
		} catch (SWTException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setFocus() {
	}
	
	public void loadUrl(String url) {
		m_browser.setUrl(url);
	}
}
