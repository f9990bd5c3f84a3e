package com.ibm.appscan.assessment.processing;

import com.ibm.appscan.assessment.AssessmentException;
import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.common.utils.PathUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Loader for opening and viewing the assessment file information.
 */
public class AssessmentPeeker 
{
	/**
	 * Built on first use from a temporary copy of the input, not from the input itself.
	 */
	private XMLStreamReader m_reader;
	/**
	 * Set directly by the stream constructor; for the file constructor it is opened on first use
	 * by getStream.
	 */
	private BufferedInputStream m_stream;
	private File m_file;
	
	/**
	 * Create a new Assessment Peeker
	 * @param file file that will be opened
	 * @throws AssessmentException 
	 */
	public AssessmentPeeker(File file) throws AssessmentException { 
		m_file = file;
	}
	
	public AssessmentPeeker(InputStream stream){
		m_stream = new BufferedInputStream(stream);
	}
	
	/**
	 * Reads the whole input to its end before any parsing starts.
	 */
	private XMLStreamReader getReader() throws AssessmentException {
		if (m_reader == null) {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// With this set, the parser does not resolve external entity references.
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			BufferedOutputStream out = null;
			File temp = null;
			try {
				temp = PathUtil.getSanitizedFile(CommonCore.getDirectoryLocator().getTemp(), (m_file != null ? m_file.getName() + UUID.randomUUID().toString() : UUID.randomUUID().toString()));
				temp.getParentFile().mkdirs();
				out = new BufferedOutputStream(new FileOutputStream(temp));
				int value;
				Reader in = new InputStreamReader(getStream(), StandardCharsets.UTF_8);
				// Copy the input, replacing non-ASCII characters with numeric character references
				while ((value = in.read()) != -1) {
					// Each UTF-8 character above 0x7F becomes a numeric reference of its code point,
					// so U+00E9 is written as "&#233;".
					if (value > 0x7F) {
						if (Character.isHighSurrogate((char) value))
							value = Character.toCodePoint((char) value, (char) in.read());
						out.write('&');
						out.write('#');
						out.write(Integer.toString(value).getBytes());
						out.write(';');
					}
					else
						out.write((char) value);
				}
				out.flush();
				m_reader = factory.createXMLStreamReader(new BufferedInputStream(new FileInputStream(temp)));
			} catch (XMLStreamException e) {
				throw new AssessmentException(e);
			} catch (IOException e) {
				throw new AssessmentException(e);
			} finally {
				IOUtil.close(out);
				// Deleted only when the JVM exits, because the returned reader still reads from
				// this file.
				if (temp != null)
					temp.deleteOnExit();
			}
		}
		return m_reader;
	}
	
	/**
	 * Load the specified assessment, choosing the loader from the first recognized root element.
	 * @param assessment assessment to load into
	 * @return assessment
	 * @throws AssessmentException
	 */
	public Assessment load(Assessment assessment) throws AssessmentException {
		
		if (m_file != null) {
			assessment.getDetailsNode().setApplication(m_file.getName());
		}
	
		boolean is_assessment = false;
		boolean is_result = false;
		boolean is_application = false;
		
		BaseLoader loader;
		int event;
		
		getStream().mark(10000);
		try {
			// Stops at the first recognized root element and hands the reader, still positioned
			// there, to the chosen loader.
			while (getReader().hasNext()) {
				event = getReader().next();
				switch (event) {
				case XMLStreamConstants.START_ELEMENT:
					// The version is taken from the root's "version" attribute. The result format's
					// root, AnalysisResult, is read past here, so its version is recorded now.
					if ("AnalysisResult".equals(getReader().getLocalName()))
						assessment.getDetailsNode().setVersion(getReader().getAttributeValue(null, "version"));
					if ("AssessmentRun".equals(getReader().getLocalName()) || "Bundle".equals(getReader().getLocalName())) {
						assessment.getDetailsNode().setVersion(getReader().getAttributeValue(null, "version"));
						is_assessment = true;
						break;
					}
					else if ("AnalysisResultDetails".equals(getReader().getLocalName())){
						is_result = true;
						break;
					}
					else if ("Application".equals(getReader().getLocalName())){
						//this is the application level file
						is_application = true;
						break;
					}
				}
				if (is_assessment || is_result || is_application) break;
			}
			
			loader = null;
			if(is_assessment)
				loader = new Loader90(getReader());
			else if(is_result) {
				loader = new Loader(getReader());
				// The reader stands on AnalysisResultDetails, which holds the date.
				loader.processStartElement(assessment);
			}
			else if(is_application)
				loader = new ApplicationFindingLoader(getReader());
			
			// If no recognized element is found, the assessment comes back with at most the
			// application name set.
			if(loader == null)
				return assessment;
			else{
				loader.load(assessment);
				return assessment;
			}
		} catch (XMLStreamException e) {
			throw new AssessmentException(e);
		} finally {
			// The input is always closed, including when loading fails; an error while closing is
			// thrown as an AssessmentException.
			try {
				m_stream.close();
			} catch (IOException e1) {
				throw new AssessmentException(e1);
			}
		}
	}
	
	/**
	 * Opened lazily from m_file, so the File constructor never touches the disk itself.
	 */
	private InputStream getStream() throws AssessmentException {
		if (m_stream == null) {
			try {
				m_stream = new BufferedInputStream(new FileInputStream(m_file));
			} catch (FileNotFoundException e) {
				throw new AssessmentException(e);
			}
		}
		return m_stream;
	}
}
