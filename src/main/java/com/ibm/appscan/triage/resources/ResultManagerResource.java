/*
 * REST endpoints under /v1/results that turn an analysis result held by ResultManager, looked up
 * by id, into JSON for the triage view. getResult lists the divergent nodes with per-type counts
 * and fixes. getNode lists one node's findings grouped by vulnerability type. The two trace
 * endpoints return the sites of one finding. The list and node responses both start from
 * createEntity, whose stats set the finding count beside that of an optional previous result named
 * by the pr parameter, and populateNode fills the node fields they share. Names and fixes are
 * localized with the request locale.
 */
package com.ibm.appscan.triage.resources;

import com.ibm.appscan.common.utils.NumberUtil;
import com.ibm.appscan.internal.reporting.util.DisplayUtil;
import com.ibm.appscan.internal.reporting.util.ReportUtil;
import com.ibm.appscan.result.model.IAnalysisResult;
import com.ibm.appscan.result.model.IDivergentNode;
import com.ibm.appscan.result.model.ISite;
import com.ibm.appscan.result.model.ITraceNode;
import com.ibm.appscan.result.model.IVulnerabilityFinding;
import com.ibm.appscan.result.model.IVulnerabilityFindingProvider;
import com.ibm.appscan.result.model.IVulnerabilityType;
import com.ibm.appscan.result.model.Severity;
import com.ibm.appscan.triage.IConstants;
import com.ibm.appscan.triage.ResultManager;
import com.ibm.appscan.triage.utils.SortUtil;
import com.ibm.appscan.triage.utils.TriageUtil;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * The result manager REST resource.
 * 
 */
@Path("/v1/results")
@Produces("application/json")
public class ResultManagerResource implements IConstants{

	/**
	 * Used by the list and node responses so clients refetch; the trace responses are built
	 * without it.
	 */
	private static final CacheControl NO_CACHE = new CacheControl();
	static {
		NO_CACHE.setNoCache(true);
	}

	/**
	 * Counts only non-informational findings, e.g. 12 findings with 3 informational give 9.
	 */
	private int getNumFindings(IAnalysisResult result) {
		return result.getNumFindings() - result.getNumInfoFindings();
	}

	private JSONObject createEntity(IAnalysisResult result, IAnalysisResult prevResult){		
		JSONObject entity = new JSONObject();
		
		//Add statistics to entity
		JSONObject stats = new JSONObject();
		stats.put(JSON_COUNT, getNumFindings(result));
		// -1 means no previous result was given or its id is unknown, so a client can tell it from
		// a real count of 0.
		stats.put(JSON_PCOUNT, prevResult == null ? -1 : getNumFindings(prevResult));
		entity.put(JSON_STATS, stats);
		
		return entity;
	}
	
	private void populateNode(JSONObject node, IDivergentNode dNode, Locale locale){
		boolean isOpenSource = TriageUtil.isOpenSource(dNode);
		// Open-source nodes always count as usages, so their name is formatted as a usage.
		boolean isUsage = isOpenSource || TriageUtil.isUsage(dNode);
		node.put(JSON_NAME, TriageUtil.formatFixName(dNode, isUsage, locale));
		
		String signature = dNode.getSignature();
		// Nodes whose signature starts with Unique_ get only a name, with no usage flag, location
		// or API; FixFactory likewise gives them no fixes.
		if (! signature.startsWith("Unique_")){ //$NON-NLS-1$
			node.put(JSON_IS_USE, isUsage);
			node.put(JSON_PATH, dNode.getFile().getPath());
			node.put(JSON_FILENAME, dNode.getFile().getName());
			if (! isOpenSource){
				node.put(JSON_LINE, dNode.getLine());
				// For usages the API is the signature up to the first '{', e.g. "foo(){bar}" has
				// '{' at index 5 and gives "foo()".
				node.put(JSON_API, isUsage ? signature.substring(0, signature.indexOf('{')) : signature);
			}
		}
	}  
	
	@GET
	@Path("/{r}")
	public Response getResult(@PathParam(RESULT) String id, @QueryParam(PREV_RESULT) String prevID, @Context HttpServletRequest request) throws IOException{

		IAnalysisResult result = ResultManager.getResult(id);
		
		if (result == null){
			return Response.status(Response.Status.NOT_FOUND).build();
		}
		
		// A missing or unknown pr id gives null, which sets prevCount to -1 and turns off the
		// new-finding check.
		IAnalysisResult prevResult = ResultManager.getResult(prevID);

		JSONObject entity = createEntity(result, prevResult);

		JSONObject content = new JSONObject();
		entity.put(JSON_CONTENT, content);
		
		JSONArray nodes = new JSONArray();
		content.put(JSON_NODES, nodes);
		
		for (IDivergentNode dNode : result.getDivergentNodes()){
			
			JSONObject node = new JSONObject();
			node.put(JSON_ID, dNode.getID());
			
			populateNode(node, dNode, request.getLocale());
			
			node.put(JSON_FIXES, FixFactory.getFixes(dNode, request.getLocale()));
			
			JSONArray types = new JSONArray();
			node.put(JSON_TYPES, types);
			for (IVulnerabilityType vulnType : SortUtil.sortTypes(dNode)){
				String typeID = vulnType.getName();
				String typeName = TriageUtil.formatTypeName(typeID);
				// A type is dropped when its name formats to null or it holds only informational
				// findings, so nodes and the node view show the same types.
				if (typeName == null || ReportUtil.hasOnlyInfoFindings(vulnType)){ //Don't display
					continue;
				}
				JSONObject type = new JSONObject();
				types.add(type);
				type.put(JSON_ID, typeID);
				type.put(JSON_NAME, typeName);
				type.put(JSON_SEV, dNode.getHighestSeverity(typeID).getID());
				type.put(JSON_COUNT, dNode.getCount(typeID));				
			}
			// A node with no displayable types is left out of the list, even though its fields and
			// fixes were already built.
			if (types.size() > 0) //Only display if there are finding types
				nodes.add(node);
		}

		return Response.ok().entity(entity).cacheControl(NO_CACHE).build();
	}
	
	private IDivergentNode getNode(IAnalysisResult result, String nodeID) {
		// A missing result gives null, which both node endpoints answer with 404; a node id that
		// is not a number is looked up as -1.
		return result == null ? null : result.getDivergentNode(NumberUtil.parseInt(nodeID, -1));
	}
	
	@GET
	@Path("/{r}/nodes/{n}")
	public Response getNode(@PathParam(RESULT) String id, @PathParam(NODE) String nodeID, @QueryParam(PREV_RESULT) String prevID, @Context HttpServletRequest request) throws IOException{
		IAnalysisResult result = ResultManager.getResult(id);
		IDivergentNode node = getNode(result, nodeID);
		
		if (node == null){
			return Response.status(Response.Status.NOT_FOUND).build();
		}
		
		IAnalysisResult prevResult = ResultManager.getResult(prevID);
		
		JSONObject entity = createEntity(result, prevResult);
		
		JSONObject content = new JSONObject();
		entity.put(JSON_CONTENT, content);
		
		populateNode(content, node, request.getLocale());
				
		JSONArray types = new JSONArray();
		content.put(JSON_TYPES, types);
		
		for (IVulnerabilityType vulnType : SortUtil.sortTypes(node)){
			String typeID = vulnType.getName();
						
			String typeName = TriageUtil.formatTypeName(typeID);
			if (typeName == null || ReportUtil.hasOnlyInfoFindings(vulnType)){ //Don't display
				continue;
			}
			JSONObject type = new JSONObject();
			types.add(type);
			type.put(JSON_ID, typeID);
			type.put(JSON_NAME, typeName);
			
			JSONArray findings = new JSONArray();
			type.put(JSON_FINDINGS, findings);
			
			
			for (Iterator<?> iterator = SortUtil.sortFindings(node.getVulnerabilityFindings(typeID)).iterator(); iterator.hasNext();){
				IVulnerabilityFinding vulnFinding = (IVulnerabilityFinding) iterator.next();
				
				//skip info findings
				if (vulnFinding.getServerity() == Severity.Informational) {
					continue;
				}
				
				String path = vulnFinding.getFilePath();
				JSONObject finding = new JSONObject();
				findings.add(finding);
									
				// The finding id is its hash code; clients send it back as the f path parameter of
				// the trace endpoints.
				finding.put(JSON_ID, vulnFinding.hashCode());
				finding.put(JSON_SEV, vulnFinding.getServerity().getID());					
				finding.put(JSON_PATH, path);
				finding.put(JSON_FILENAME, new File(path).getName());
				// Open-source findings carry a display name and optional texts, each added only
				// when present, instead of a line and call sites.
				if(typeID.equals(VULN_TYPE_OPENSOURCE)){
					finding.put(JSON_DISPLAY_NAME, vulnFinding.getDisplayName());
				
					if(vulnFinding.getDescription() != null){
						finding.put(JSON_DESCRIPTION, vulnFinding.getDescription());
					}
					if(vulnFinding.getUrl() != null){
						finding.put(JSON_URL, vulnFinding.getUrl());
					}
					if(vulnFinding.getFixResolutionText() != null){
						finding.put(JSON_RESOLUTION_TEXT, vulnFinding.getFixResolutionText());
					}
				}
				else{
					finding.put(JSON_LINE, vulnFinding.getLine());
					finding.put(JSON_API, DisplayUtil.shortenSignature(vulnFinding, vulnFinding.getIdentifier()));
					finding.put(JSON_CALLER, DisplayUtil.shortenSignature(vulnFinding, vulnFinding.getCallerMethodSignature()));
				}
				// A finding is new only when a previous result exists and holds no finding with
				// the same hash code; with no previous result each finding is marked not new.
				if (prevResult != null && TriageUtil.findFinding(prevResult, vulnFinding.hashCode()+"") == null) { //$NON-NLS-1$
					finding.put(JSON_NEW, true);
				}
				else{
					finding.put(JSON_NEW, false);
				}
				
			}

		}
		
		return Response.ok().entity(entity).cacheControl(NO_CACHE).build();
	}
	
	private void addTraceNode(JSONArray traceNodes, ISite site) {
		JSONObject traceNode = new JSONObject();
		traceNode.put(JSON_PATH, site.getFilePath());
		traceNode.put(JSON_LINE, site.getLine());
		traceNodes.add(traceNode);		
	}

	private Response getTrace(IVulnerabilityFindingProvider provider, String findingID) throws IOException{

		IVulnerabilityFinding finding = TriageUtil.findFinding(provider, findingID);
	
		if (finding == null){
			return Response.status(Response.Status.NOT_FOUND).build();
		}
		
		JSONArray traceNodes = new JSONArray();
		List<ITraceNode> trace = finding.getTrace();
		// With no trace, the finding itself is the single site, using its own path and line.
		if (trace.isEmpty()){
			addTraceNode(traceNodes, finding);
		}
		else{
			for (ITraceNode traceNode : trace){
				// Only trace nodes with direction NONE are kept, so a trace whose nodes all have a
				// direction gives an empty array.
				if (traceNode.getDirection() == ITraceNode.Direction.NONE){
					addTraceNode(traceNodes, traceNode);
				}
			}
		}
		
		return Response.ok().entity(traceNodes).build();
	}
	
	@GET
	@Path("/{r}/findings/{f}/trace")
	public Response getTrace(@PathParam(RESULT) String id, @PathParam(FINDING) String findingID) throws IOException{
		IAnalysisResult result = ResultManager.getResult(id);
		if (result == null){
			return Response.status(Response.Status.NOT_FOUND).build();
		}
		// This route searches the whole result for the finding, while the nested route below
		// searches only the named node.
		return getTrace(result, findingID);
	}
	
	@GET
	@Path("/{r}/nodes/{n}/findings/{f}/trace")
	public Response getTrace(@PathParam(RESULT) String id, @PathParam(NODE) String nodeID, @PathParam(FINDING) String findingID) throws IOException{
		IAnalysisResult result = ResultManager.getResult(id);
		IDivergentNode node = getNode(result, nodeID);
		if (node == null){
			return Response.status(Response.Status.NOT_FOUND).build();
		}
		return getTrace(node, findingID);
	}

	
}
