/*
 * JavaFX region that hosts a WebView. For a file whose name ends in -Issues it loads the
 * Assessment Viewer page from the plugin's local port. After each successful load, that entry page
 * is told to run go with the file path and default locale, and any other page gets a Bridge
 * exposed to its script as javaObj. Without such a file, the given URL is loaded if there is one.
 * layoutChildren stretches the view over the whole region.
 */
package com.ibm.appscan.intellij.plugin.browser;

import com.ibm.appscan.common.utils.LocaleUtil;
import com.ibm.appscan.intellij.plugin.Activator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.net.URL;
import java.util.Locale;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.layout.Region;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import netscape.javascript.JSObject;

public class Browser extends Region {
	private Project m_project;
	private VirtualFile m_virtualFile;
	private URL m_currentURL = null;
	private String fileName = "";
	private WebView m_browser;
	private WebEngine m_webEngine;
	private Bridge m_bridgeObject;

	public Browser(Project project, VirtualFile virtualFile, URL currentURL, WebView browser, WebEngine webEngine) {
		m_project = project;
		m_browser = browser;
		m_webEngine = webEngine;
		m_virtualFile = virtualFile;
		m_currentURL = currentURL;

		if(m_virtualFile != null) {
			fileName = m_virtualFile.getName();
		}

		m_webEngine.setJavaScriptEnabled(true);

		// fileName stays empty when no file is given, so that case never takes this branch.
		if(fileName.endsWith("-Issues") ) {
			// load the Assessment Viewer
			m_webEngine.load("http://localhost:" + Activator.getPort() + "/AssessmentViewer/v1/intellij.html");

			m_bridgeObject = new Bridge(m_project);

			m_webEngine.getLoadWorker().stateProperty().addListener(
					new ChangeListener<Worker.State>() {
						@Override 
						public void changed(ObservableValue <? extends Worker.State> observableValue, Worker.State state, Worker.State taskState) {

							if (taskState == Worker.State.SUCCEEDED) {
								
								// The listener stays attached for later loads as well: only the
								// entry page receives the go call, and every other page that loads
								// receives the bridge.
								if("intellij.html".equals(new File(m_webEngine.getLocation()).getName())) {
									m_webEngine.executeScript("go('"+ m_virtualFile.getPath() +"','', '"+ LocaleUtil.toString(Locale.getDefault()) +"')");
								}
								else{
									JSObject window = (JSObject) m_webEngine.executeScript("window");
									window.setMember("javaObj", m_bridgeObject);
								}
							}	
						}
					});
		} else if(m_currentURL != null) {
			m_webEngine.load(m_currentURL.toExternalForm());
		}

		getChildren().add(m_browser);
	}

	protected void layoutChildren() {
		double w = getWidth();
		double h = getHeight();
		layoutInArea(m_browser, 0,0, w, h, 0, HPos.CENTER, VPos.CENTER);
	}
}
