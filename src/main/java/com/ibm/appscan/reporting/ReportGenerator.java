package com.ibm.appscan.reporting;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.utils.NumberUtil;
import com.ibm.appscan.internal.reporting.FinalXMLGenerator;
import com.ibm.appscan.internal.reporting.PDFGenerator;
import com.ibm.appscan.result.model.AnalysisResultModelFactory;
import com.ibm.appscan.result.model.IAnalysisResult;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.xml.sax.SAXException;

/**
 * This class encapsulates the process of generating an analysis result report.
 * Usage example:
 *  <pre>
 *   {@code
 *   ReportConfig cfg = new DefaultReportConfig("test", "test", new Date(), result);
 *   ReportGenerator rg = new ReportGenerator(cfg);
 *   rg.generate(null);
 *   }
 *  </pre>
 * Command line arguments:
 * <br>-name &lt;scan name&gt;               mandatory string: set the scan name
 * <br>-filename &lt;local file&gt;          mandatory string: set the local scan file name
 * <br>-result &lt;local file&gt;            mandatory string: set the AppScan results file name ( local ozasmt )
 * <br>-timeout &lt;minutes&gt;              optional number: set the timeout in minutes.
 * <br>-schema &lt;local file&gt;            optional string: set the path to the final XML schema.
 */
public class ReportGenerator {
    
    private ReportConfig m_config;
    /**
     * Stays 0 if setTimeout is never called, and that 0 is passed to the PDF generator unchanged.
     */
    private int m_timeout;
    /**
     * When non-null, generate only validates the final XML against this schema and produces no
     * PDF.
     */
    private String m_schema = null;
    
    /**
     * Create a new report generator object.
     * @param config a pre-populated report configuration object
     */
    public ReportGenerator(ReportConfig config) {
        m_config = config;
    }
    
    /**
     * Set the report conversion timeout in minutes.
     * @param minutes conversion timeout in minutes
     */
    public void setTimeout(int minutes) {
        m_timeout = minutes;
    }
    /**
     * Set the path to the final XML schema
     * @param schema path to the final XML schema
     */
    public void setSchema(String schema) {
        m_schema = schema;
    }
    
    private void validate(File finalXML) throws XMLGenException
    {
    	Source xmlFile = new StreamSource(finalXML);
    	// W3C XML Schema language; newInstance throws IllegalArgumentException if no factory
    	// supports it.
    	SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema"); 
    	// Only reached with a non-null schema path. An unreadable schema or XML file and a
    	// document that fails validation both surface as XMLGenException.
    	try {
			Schema schema = schemaFactory.newSchema(new File(m_schema));
			Validator validator = schema.newValidator();				
			validator.validate(xmlFile);	
		} catch (SAXException e) {			
			throw new XMLGenException(e);
		} catch (IOException e) {
			throw new XMLGenException(e);
		}   	
    }
    /**
     * Generate the report file.
     * @param progress an optional progress monitor object
     * @throws PDFGenException if PDF generation failed 
     * @throws XMLGenException if XML generation failed 
     */
    public void generate(IProgress progress) throws XMLGenException, PDFGenException {
        File finalXML = new FinalXMLGenerator(m_config).generate();
        // Schema set: validate only, the PDF step is skipped. Schema unset: the XML is converted
        // to PDF with the configured timeout.
        if(m_schema != null)
        	validate(finalXML);
        else
        {
	        PDFGenerator pdf = new PDFGenerator(m_config, finalXML);
	        pdf.setTimeout(m_timeout);
	        pdf.generate(progress);
        }
    }
    
    @SuppressWarnings("nls")
	public static void main(String[] args) throws Exception {
        Options options = new Options();
        
        // Define the options
        Option optName = new Option("name", true, Messages.getMessage("optName"));
        optName.setRequired(true);
        options.addOption(optName);
        
        Option optFileName = new Option("filename", true, Messages.getMessage("optFileName"));
        optFileName.setRequired(true);
        options.addOption(optFileName);
        
        Option optResult = new Option("result", true, Messages.getMessage("optResult"));
        optResult.setRequired(true);
        options.addOption(optResult);
        
        Option optTimeout = new Option("timeout", true, Messages.getMessage("optTimeout"));
        options.addOption(optTimeout);

        Option optSchema = new Option("schema", true,  Messages.getMessage("optSchema"));
        options.addOption(optSchema);

        try {
            // A missing required option (name, filename or result) raises ParseException and
            // prints usage instead of generating; other failures propagate out of main.
            CommandLine cmd = new BasicParser().parse(options, args, false);

            File resultFile = new File(cmd.getOptionValue(optResult.getOpt()));
            IAnalysisResult result = AnalysisResultModelFactory.newAnalysisResult(resultFile);
            
            // The scan date recorded in the report is the current time when this command runs.
            ReportConfig config = new DefaultReportConfig(cmd.getOptionValue(optName.getOpt()), cmd.getOptionValue(optFileName.getOpt()), new Date(), result);
            ReportGenerator report = new ReportGenerator(config);
            
            if (cmd.hasOption(optTimeout.getOpt())) {
                report.setTimeout(NumberUtil.parseInt(cmd.getOptionValue(optTimeout.getOpt())));
            }
            if (cmd.hasOption(optSchema.getOpt())) {
                report.setSchema(cmd.getOptionValue(optSchema.getOpt()));
            }           
            
            // No progress monitor is used from the command line.
            report.generate(null);
        } catch(ParseException ex) {
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp(ReportGenerator.class.getSimpleName(), options, true);
        }
    }
}
