/*
 * Turns a posted assessment path into a server-side result ID and redirects the browser to the v0
 * or v1 triage page with that ID in the URL. doPost hands the path and the optional previous path
 * to ResultManager, then passes the returned IDs to a new QSUtil, which also forwards the
 * request's ide and locale parameters. GET requests are not handled at all.
 */
package com.ibm.appscan.triage.servlets;

import com.ibm.appscan.assessment.AssessmentException;
import com.ibm.appscan.triage.IConstants;
import com.ibm.appscan.triage.Messages;
import com.ibm.appscan.triage.ResultManager;
import com.ibm.appscan.triage.utils.QSUtil;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Load an assessment into server memory and route to the triage view.
 * The parameter 'path' is required.
 * The parameter 'prev-path' is optional.
 * The parameter 'version' selects the v1 view when set to "v1", otherwise the v0 view is used.
 *
 * Will redirect (v0) to:
 *   ../v0/?ide=<ide>&locale=<locale>&r=<result>[&pr=<prev-result>]
 * or redirect (v1) to:
 *   ../v1/?ide=<ide>&locale=<locale>#/<result>[?pr=<prev-result>]
 */
@WebServlet("/servlets/LoadAssessmentServlet")
public class LoadAssessmentServlet extends HttpServlet implements IConstants
{
  private static final long serialVersionUID = 1L;

  /**
   * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
   */
  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    // POST only
  }

  /**
   * @see HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
   */
  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    String path = request.getParameter("path");

    try
    {
      // A null ID means the load failed; it is turned into an IOException so the catch below
      // answers 500 with the localized message naming the path.
      String result = ResultManager.createResult(path);
      if (result == null)
        throw new IOException(Messages.bind(Messages.get(request.getLocale()).ERR_LOAD_RESULT, path));

      // This is not checked for null: if no previous result comes back, QSUtil drops the pr pair,
      // so the URL simply has no pr.
      String prevResult = ResultManager.createResult(request.getParameter("prev-path"));

      if("v1".equals(request.getParameter("version"))){
        // For example, result "abc" with no previous result gives ../v1/ followed by the forwarded
        // ide and locale, if the request sent them, and then #/abc.
        response.sendRedirect("../v1/" + new QSUtil().buildRoute(request, result, "pr", prevResult));
      }
      else{
        response.sendRedirect("../v0/" + new QSUtil().build(request, null, "r", result, "pr", prevResult));
      }
    }
    catch (URISyntaxException | AssessmentException e)
    {
      throw new ServletException(e);
    }
    catch(IOException e)
    {
      // Load failures, including the one thrown above and any from sendRedirect, become a 500
      // response instead of a servlet error.
      response.sendError(500, e.getMessage());
    }
  }
}
