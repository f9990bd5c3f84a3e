package com.ibm.appscan.shared.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.jasper.JasperException;
import org.apache.jasper.JspC;

/**
 * Compiles JSPs with JspC, configured from a UTF-8 file whose lines are the web root, the output
 * directory, a classpath (empty for none) and JspC command-line options ("NoJSPArgs" for none).
 */
public class JasperRunner {
	private static void processInputFile(JspC jspc, String inputFilePath) throws IOException, JasperException {
		BufferedReader reader = null;
		try {
			//Read our input file with UTF-8 encoding
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(inputFilePath), "UTF-8"));
			//Set the root to the first line of the input file
			jspc.setUriroot(reader.readLine());
			//Set the output to the second line of the input file
			String outputDir = reader.readLine();
			jspc.setOutputDir(outputDir);
			//Set web.xml into the output directory
			jspc.setWebXml(outputDir + "/web.xml");
			//Set classpath to the third line of the input file
			String classpath = reader.readLine();
			// An empty (or missing) line leaves JspC its own classpath.
			if(classpath != null && !classpath.isEmpty()){
				jspc.setClassPath(classpath);
			}
			//Pass the options of the fourth line to JspC
			String options = reader.readLine();
			if(options != null && !"NoJSPArgs".equals(options)){
				jspc.setArgs(options.trim().split("\\s+"));
			}
		}
		finally{
			//Close our input file
			if(reader != null){
				reader.close();
			}
		}
	}
	
	public static void main(String[] args) {
		// Any other argument count does nothing and exits normally.
		if(args.length == 1){
			JspC jspc = new JspC();
			jspc.setCompile(true);
			jspc.setFailOnError(false);
			jspc.setClassDebugInfo(true);
			jspc.setSmapSuppressed(false);
			jspc.setSmapDumped(true);
			jspc.setVerbose(1);
			jspc.setWebXmlEncoding("UTF-8");
			
			try {
				processInputFile(jspc, args[0]);
				jspc.execute();
			}
			catch(IOException | JasperException e){
				System.exit(-1);
			}
		}
	}
}
