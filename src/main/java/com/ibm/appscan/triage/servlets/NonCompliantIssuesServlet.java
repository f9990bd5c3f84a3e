/*
 * Fetches the non-compliant issues for a scope and id through IssuesProvider, stores them as a
 * server-side result, and redirects to the v1 triage route for that result. GET and POST share one
 * handler, so the parameters may come from either the query string or a form body.
 */
package com.ibm.appscan.triage.servlets;

import com.ibm.appscan.assessment.AssessmentException;
import com.ibm.appscan.cli.cloud.auth.AuthenticationException;
import com.ibm.appscan.triage.IConstants;
import com.ibm.appscan.triage.Messages;
import com.ibm.appscan.triage.ResultManager;
import com.ibm.appscan.triage.issues.IssuesProvider;
import com.ibm.appscan.triage.utils.QSUtil;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;

/**
 * Loads the non-compliant issues and routes to the V1 triage view.
 */
@WebServlet("/servlets/NonCompliantIssuesServlet")
public class NonCompliantIssuesServlet extends HttpServlet implements IConstants {
	private static final long serialVersionUID = 1L;

	/**
	 * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPostOrGet(request, response);
	}
	
	/**
	 * @see HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPostOrGet(request, response);
	}
	
	private void doPostOrGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String id = request.getParameter("id");
		String scope = request.getParameter("scope");
		try {
			// Both parameters are passed in exactly as read, and no check is made here for missing
			// values.
			IssuesProvider provider = new IssuesProvider(scope, id);
			JSONArray obj = provider.getNonCompliantIssues();
			
			String result = ResultManager.createResult(obj);
			// A null result is turned into an IOException so it ends up in the 500 branch with the
			// localized load-issues message.
			if (result == null)
				throw new IOException(Messages.bind(Messages.get(request.getLocale()).ERR_LOAD_ISSUES));

			// Only ide and locale are forwarded, and the route is the bare result ID with no query
			// after it.
			response.sendRedirect("../v1/" + new QSUtil().buildRoute(request, result));
		} catch (URISyntaxException | AssessmentException | JSONException e) {
			throw new ServletException(e);
		} catch(AuthenticationException e) {
			response.sendError(401);
		} catch(IOException e) {
			response.sendError(500, e.getMessage());
		} 
	}
}
