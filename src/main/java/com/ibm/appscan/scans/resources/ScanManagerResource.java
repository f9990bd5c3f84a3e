/*
 * Keeps a registry of ScanManager objects, one per local directory, and exposes them under
 * /v1/managers. Creating a manager registers it under an id taken from the directory's path, and
 * the other endpoints look that id up and answer 404 when it is missing. Scans, results and the
 * current application are read and changed through the registered manager, and toJSON renders
 * scans with their counts. Removing the last manager schedules a shutdown of the whole process.
 */
package com.ibm.appscan.scans.resources;

import com.ibm.appscan.ejb.ShutdownHelper;
import com.ibm.appscan.scans.Application;
import com.ibm.appscan.scans.ApplicationManager;
import com.ibm.appscan.scans.IResourceConstants;
import com.ibm.appscan.scans.Progress;
import com.ibm.appscan.scans.ScanInstance;
import com.ibm.appscan.scans.ScanManager;
import com.ibm.appscan.scans.exceptions.TokenExpiredException;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("/v1/managers")
@Produces(MediaType.APPLICATION_JSON)
public class ScanManagerResource implements IResourceConstants {
    /**
     * Static, so every request and resource instance shares one registry. Hashtable makes single
     * calls thread-safe, but check-then-act sequences lock the map itself.
     */
    private static final Map<String, ScanManager> MANAGERS = new Hashtable<String, ScanManager>();
    
    /**
     * Only meaningful once the instance has a result; toJSON calls it only when hasResult is true.
     */
    private JSONArtifact toResultJSON(ScanInstance instance) {
        JSONObject obj = new JSONObject();
        obj.put("Assessment",  instance.getAssessmentChecked());
        obj.put("Report", instance.getReport());
        return obj;
    }
    
    private JSONArtifact toJSON(String name, ScanInstance instance) {
        JSONObject obj = new JSONObject();
        obj.put("Name", name);
        obj.put("StartTime", instance.getStartTime());
        obj.put("EndTime", instance.getEndTime());
        obj.put("Status", instance.getStatus().name());
        obj.put("Message", instance.getMessage());
        obj.put("High", instance.getHighCount());
        obj.put("Medium", instance.getMediumCount());
        obj.put("Low", instance.getLowCount());
        obj.put("Id", instance.getId());
        obj.put("AppId", instance.getAppId());
        obj.put("AppName", instance.getAppName());
        if (instance.hasResult()) {
            obj.put("Result", toResultJSON(instance));
        }
        return obj;
    }
    
    /**
     * Each map key becomes the Name field of its array element, so the array has one entry per
     * scan.
     */
    private JSONArtifact toJSON(Map<String, ScanInstance> scans) {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, ScanInstance> entry : scans.entrySet()) {
            array.add(toJSON(entry.getKey(), entry.getValue()));
        }
        return array;
    }
    
    @POST
    public Response createManager(@FormParam("path") String path, @Context UriInfo uriInfo) 
            throws IOException {       
        Response.Status status = Response.Status.OK;
        
        // Create and init manager
        File directory = new File(path);
        // The id is the decimal form of the canonical path's hashCode, so a hash of -1234 gives
        // "-1234". The same folder reached through different relative paths resolves to one id.
        String id = directory.getCanonicalPath().hashCode() + "";
        // The lock makes the containsKey test and put atomic, so two concurrent posts for one
        // folder create only one manager.
        synchronized (MANAGERS) {
            if (!MANAGERS.containsKey(id)) {
                // The directory check runs only for new ids, so a registered manager is returned
                // even if its folder has since gone.
                if (!directory.isDirectory()) {
                    return Response.status(Response.Status.BAD_REQUEST).build();
                }
                ScanManager manager = new ScanManager(directory);
                // Scans are loaded before the manager is published, so a later lookup never sees
                // an empty, uninitialized manager.
                manager.shallowUpdate();
                MANAGERS.put(id, manager);
                status = Response.Status.CREATED;
            }
        }
        
        // Assemble response 
        URI uri = uriInfo.getAbsolutePathBuilder().path(id).build();
        JSONArtifact json = toJSON(MANAGERS.get(id).getScans());
        return Response.status(status).location(uri).entity(json).build();
    }
    
    @DELETE
    @Path("/{id}")
    public Response deleteManager(@PathParam("id") String id) throws IOException { 
        // Remove and kill if necessary
        synchronized (MANAGERS) {
            MANAGERS.remove(id);
            // The test follows every delete, so deleting an unknown id while the map is empty also
            // schedules a shutdown.
            if (MANAGERS.isEmpty()) {
                try {
                    // Delay the shutdown so pending work can wrap up (a plain executor: the
                    // server's managed one is not on every server); its thread ends after the task
                    ScheduledExecutorService svc = Executors.newSingleThreadScheduledExecutor();
                    svc.schedule(new Runnable() {
                        @Override
                        public void run() {
                            ShutdownHelper.shutdown();
                        }
                    }, 10, TimeUnit.SECONDS);
                    // The task scheduled before shutdown still runs after the 10 second delay;
                    // shutdown only blocks new tasks so the thread can end.
                    svc.shutdown();
                } catch (Exception e) {
                    // Kill now, if you can't give it some time to wrap up   
                    ShutdownHelper.shutdown();
                }
            }
        }
        return Response.noContent().build(); // Should hopefully happen before we actually shutdown
    }
    
    /**
     * Shared by updateManager and getScans, which differ only in whether a deep update runs before
     * the listing.
     */
    private Response listScans(String id, boolean doUpdate) throws IOException, TokenExpiredException {
        // Validate
        ScanManager manager = MANAGERS.get(id);
        if (manager == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        
        // Depending on doUpdate, either perform a deep update or collect the scans as they stand
        if (doUpdate) {
            manager.deepUpdate(new Progress());
        }
        
        // Assemble response
        return Response.ok(toJSON(manager.getScans())).build();
    }
    
    @POST
    @Path("/{id}")
    public Response updateManager(@PathParam("id") String id) throws IOException, TokenExpiredException {
        return listScans(id, true);
    }
    
    @GET
    @Path("/{id}/scans")
    public Response getScans(@PathParam("id") String id) throws IOException, TokenExpiredException {
        return listScans(id, false);
    }
    
    @DELETE
    @Path("/{id}/scans")
    public Response clearScans(@PathParam("id") String id, @QueryParam("name") List<String> names) 
            throws IOException, TokenExpiredException {
        // Validate
        ScanManager manager = MANAGERS.get(id);
        if (manager == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        
        // Clear specified scans and assemble response
        return Response.ok(toJSON(manager.clearScans(names, new Progress()))).build();
    }
    
    @POST
    @Path("/{id}/scans/{name}")
    public Response submitScan(@PathParam("id") String id, @PathParam("name") String name, @Context HttpServletRequest request) 
            throws IOException, TokenExpiredException {
        // Validate
        ScanManager manager = MANAGERS.get(id);
        if (manager == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        
        // Assemble response
        ScanInstance instance = manager.submitScan(name, request.getLocale(), new Progress());
        if (instance == null) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        return Response.status(Response.Status.CREATED).entity(toJSON(name, instance)).build(); 
    }
    
    @POST
    @Path("/{id}/scans/{name}/result")
    public Response createResult(@PathParam("id") String id, @PathParam("name") String name) 
            throws IOException, TokenExpiredException {
        // Validate
        ScanManager manager = MANAGERS.get(id);
        if (manager == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        // Scans are looked up by name in the manager's current map, without any update first.
        ScanInstance instance = manager.getScans().get(name);
        if (instance == null) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        
        // Download result if necessary and assemble response
        Response.Status status = Response.Status.OK;
        // Results are downloaded only once; a later call returns the stored result with 200, while
        // the first successful download answers 201.
        if (!instance.hasResult()) {
            if (!instance.downloadResults(new Progress())) {
                return Response.status(Response.Status.BAD_REQUEST).build();
            }
            status = Response.Status.CREATED;
        }
        return Response.status(status).entity(toResultJSON(instance)).build();
    }
    
    @GET
    @Path("/{id}/app")
    public Response getApp(@PathParam("id") String id) {
        // Validate
        ScanManager manager = MANAGERS.get(id);
        if (manager == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        
        // Assemble response
        return Response.ok(manager.getApp()).build();
    }
    
    @POST
    @Path("/{id}/app")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response setApp(@PathParam("id") String id, Application app) 
            throws IOException, TokenExpiredException {
        // Validate
        ScanManager manager = MANAGERS.get(id);
        if (manager == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        
        // Create App if necessary
        Response.Status status = Response.Status.OK;
        // An application without an id is created first, and the created copy returned by
        // ApplicationManager.create replaces the posted one, so the response carries the new id.
        if (!app.hasId()) {
            app = ApplicationManager.create(app, new Progress());
            status = Response.Status.CREATED;
        }
        
        // Always set as the current app
        manager.setApp(app);
        return Response.status(status).entity(app).build();
    }
}
