package com.hcl.irx.slice.wafl;

import com.hcl.irx.stage.Stager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WaflXmlLogConfig extends WaflXml {

	public WaflXmlLogConfig(Stager stager) {
		super(stager);
	}

	
	/**
	 * the fixed name of the WAFL log configuration file
	 */
	@Override
	protected String getFileName() {
		return "waflLogConfig.xml";
	}
	
	@Override
	protected void writeXml(Document doc) {

		//<Configuration>
		Element mainRootElement = doc.createElement("Configuration");

		//<Configuration> <Appenders>
		Element appender = doc.createElement("Appenders");
		
		//<Configuration> <Appenders> <RollingFile>
		Element rollingFileElement = doc.createElement("RollingFile");
		// This name must match the ref of both AppenderRef elements below.
		rollingFileElement.setAttribute("name", "fileAppender");
		rollingFileElement.setAttribute("append", "true");
		// Both file names are relative; %i is the rollover index.
		rollingFileElement.setAttribute("filePattern", "_frameworksCLI_wafl_%i.log");
		rollingFileElement.setAttribute("fileName", "wafl.log");
		

				// setAttribute takes this text literally, so the ampersands are escaped on output.
				// The parsed pattern then contains "&lt;" and "&gt;" as characters, not angle
				// brackets.
				String layoutPattern = "&lt;-Start-&gt;%d{ISO8601}&lt;-Sep-&gt;%p&lt;-Sep-&gt;%c&lt;-Sep-&gt;%l&lt;-Sep-&gt;%m&lt;-Sep-&gt;%n";
				//<Configuration> <Appenders> <RollingFile> <PatternLayout>
				Element layout = doc.createElement("PatternLayout");
				layout.setAttribute("pattern", layoutPattern);

				rollingFileElement.appendChild(layout);
				
				//<Configuration> <Appenders> <RollingFile> <Policies>
				Element policies = doc.createElement("Policies");

				Element onStartupPolicy = doc.createElement("OnStartupTriggeringPolicy");
				Element sizePolicy = doc.createElement("SizeBasedTriggeringPolicy");
				// The log rolls when it reaches 20 MB, and also at each startup.
				sizePolicy.setAttribute("size", "20 MB");
				policies.appendChild(sizePolicy);
				policies.appendChild(onStartupPolicy);
			
				rollingFileElement.appendChild(policies);
				appender.appendChild(rollingFileElement);

		//</Appenders>
		mainRootElement.appendChild(appender);
		
		
		//<Configuration> <Loggers> 
		Element loggers = doc.createElement("Loggers");

			//					<Logger> 
			Element loggerName = doc.createElement("Logger");
			loggerName.setAttribute("name", "org.apache.log4j.xml");
			
			loggerName.setAttribute("level", "debug");

					//<AppenderRef>
					Element appender_ref = doc.createElement("AppenderRef");
					appender_ref.setAttribute("ref", "fileAppender");
					loggerName.appendChild(appender_ref);
					
				loggers.appendChild(loggerName);
			
			
			//<Root> 
			Element root = doc.createElement("Root");
			root.setAttribute("level", "debug");

				
			//<AppenderRef>
			Element appenderRef = doc.createElement("AppenderRef");
			appenderRef.setAttribute("ref", "fileAppender");
					
			root.appendChild(appenderRef);
				
				loggers.appendChild(root);
				
				mainRootElement.appendChild(loggers);

		
		
					// The root is attached last, after the whole tree is built; a document takes
					// only one root element.
					doc.appendChild(mainRootElement);
	}

	@Override
	protected boolean addDocType() {
		return false;
	}
	
}
