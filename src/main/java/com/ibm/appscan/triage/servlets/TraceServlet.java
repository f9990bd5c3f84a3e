/*
 * Renders the trace of one vulnerability finding as HTML. The finding is looked up in a loaded
 * result, written to XML in memory by IssueGroupWriter, and passed through the trace.xsl
 * stylesheet straight into the response writer. doGet does the lookup and transformation,
 * getTraceAsSource produces the XML input, and POST is ignored. The shared TransformerFactory is
 * created once for the class, and a new Transformer is built from it on each request.
 */
package com.ibm.appscan.triage.servlets;

import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.common.utils.NumberUtil;
import com.ibm.appscan.common.xml.StAXWriter;
import com.ibm.appscan.internal.reporting.IssueGroupWriter;
import com.ibm.appscan.result.model.IAnalysisResult;
import com.ibm.appscan.result.model.IDivergentNode;
import com.ibm.appscan.result.model.IVulnerabilityFinding;
import com.ibm.appscan.triage.IConstants;
import com.ibm.appscan.triage.ResultManager;
import com.ibm.appscan.triage.utils.TriageUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Generate the HTML for a vulnerability trace.
 *   
 * The parameters can be the following:
 *   r - the assessment result ID
 *   f - the vulnerability ID (hash code)
 *   n - the divergent node ID
 *   
 * The assessment result ID and vulnerability ID must be provided.
 * If a divergent node ID is provided, the divergent node is searched for the
 * vulnerability first. If it is not found there, the whole assessment is searched.
 */
@WebServlet("/servlets/TraceServlet")
public class TraceServlet extends HttpServlet implements IConstants
{
  private static final long serialVersionUID = 1L;
  private static final TransformerFactory FACTORY = TransformerFactory.newInstance();
  
  /**
   * Serializes the finding's trace into a byte buffer and wraps those bytes as a StreamSource, so
   * the XSL input is fully built before transformation starts.
   */
  private Source getTraceAsSource(IVulnerabilityFinding finding) throws ServletException, IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    StAXWriter writer = null;
    try
    {
      writer = new StAXWriter(bytes);
      IssueGroupWriter.writeTrace(writer, finding);
    }
    catch (XMLStreamException e)
    {
      throw new ServletException(e);
    }
    finally
    {
      // The null check covers a failure in the StAXWriter constructor, where there is no writer to
      // close.
      if (writer != null)
        writer.close();
    }
    // This runs only after the finally block has closed the writer.
    return new StreamSource(new ByteArrayInputStream(bytes.toByteArray()));
  }
  
  /**
   * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
   */
  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    IVulnerabilityFinding finding = null;
    
    // A null result skips the lookups and falls through to the 404 below.
    IAnalysisResult result = ResultManager.getResult(request.getParameter("r"));
    if (result != null)
    {
      String nodeID = request.getParameter("n");
      if (nodeID != null)
      {
        // The value -1 is given as the fallback for parsing n.
        IDivergentNode node = result.getDivergentNode(NumberUtil.parseInt(nodeID, -1));
        if (node != null)
        {
          finding = TriageUtil.findFinding(node, request.getParameter("f"));
        }
      }
      // This is reached when n is absent, names no node, or the node lacks the finding; the whole
      // result is then searched with the same f.
      if (finding == null)
      {
        finding = TriageUtil.findFinding(result, request.getParameter("f"));
      }
    }
    if (finding == null)
    {
      // The body is left empty, so only the status reports that the finding was not found.
      response.setStatus(404);
      return;
    }
    
    InputStream input = getServletContext().getResourceAsStream("/WEB-INF/xsl/trace.xsl");
    // If the stylesheet is missing, nothing is written and the status is not changed, so the
    // client gets an empty reply.
    if (input != null)
    {
      try
      {
        Transformer transformer = FACTORY.newTransformer(new StreamSource(input));
        // A ServletException from getTraceAsSource passes through unchanged, and the finally block
        // still closes the stylesheet stream.
        transformer.transform(getTraceAsSource(finding), new StreamResult(response.getWriter()));
      }
      catch (TransformerException e)
      {
        throw new ServletException(e);
      }
      finally
      {
        IOUtil.close(input);
      }
    }
  }

  /**
   * @see HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
   */
  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    // GET only
  }
}
