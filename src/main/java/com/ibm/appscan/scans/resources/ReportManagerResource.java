/*
 * Serves report requests through ReportHandler: POST /{scope}/{id} starts a report, GET /{id}
 * polls its status, and POST /{id} with a form path saves the finished JSON report to that file.
 * Each call builds a fresh handler, so no state is shared between requests. IOException and
 * JSONException are caught in each method and sent to handle, so they become 400 with a Message
 * body and never reach the package's IOExceptionMapper.
 */
package com.ibm.appscan.scans.resources;

import com.ibm.appscan.cli.cloud.handlers.ReportHandler;
import com.ibm.appscan.scans.IResourceConstants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

@Path("/v1/reports")
@Produces(MediaType.APPLICATION_JSON)
public class ReportManagerResource implements IResourceConstants {
    @POST
    @Path("/{scope}/{id}")
    public Response generateReport(@PathParam("scope") String scope, @PathParam("id") String id) {
        try {
            ReportHandler handler = new ReportHandler();
            String reportId = handler.generateReport(scope, id);
            // A null id from the handler becomes a bodyless 400 rather than 201.
            if (reportId == null) {
                return Response.status(Response.Status.BAD_REQUEST).build();
            }
            JSONObject obj = new JSONObject();
            obj.put("Id",  reportId);
            return Response.status(Response.Status.CREATED).entity(obj).build();
        } catch (IOException | JSONException e) {
            return handle(e);
        }
    }
    
    @GET
    @Path("/{id}")
    public Response getStatus(@PathParam("id") String id) {
        try {
            ReportHandler handler = new ReportHandler();
            // The handler's JSON object is returned unchanged as the 200 body; null becomes a
            // bodyless 400.
            JSONObject obj = handler.getReportStatus(id);
            if (obj == null) {
                return Response.status(Response.Status.BAD_REQUEST).build();
            }
            return Response.ok().entity(obj).build();
        } catch (IOException | JSONException e) {
            return handle(e);
        }
    }
    
    @POST 
    @Path("/{id}")
    public Response getReport(@FormParam("path") String path, @PathParam("id") String id) {
        // Without the form field there is no target file, so the call stops before any download.
        if (path == null) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        File destination = new File(path);
        try {
            ReportHandler handler = new ReportHandler();
            // The handler names the file it writes, so it writes into a new folder and the file is
            // moved to the path asked for.
            File file = handler.downloadReport(id, Files.createTempDirectory("report").toFile(), "json");
            // REPLACE_EXISTING lets a repeat request overwrite a report saved earlier at the same
            // path.
            Files.move(file.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // File.delete removes a directory only when it is empty, which it should be after the
            // move, so a leftover file keeps the temporary folder.
            file.getParentFile().delete();
            if (!destination.isFile()) {
                return Response.status(Response.Status.BAD_REQUEST).build();
            }
            return Response.ok().build();
        } catch (IOException | JSONException e) {
            return handle(e);
        }
    }
    
    /**
     * Every caught failure maps to 400, including I/O errors that the IOExceptionMapper would
     * report as 500.
     */
    private Response handle(Exception e) {   
        JSONObject json = new JSONObject();
        try {
            json.put("Message", e.getLocalizedMessage());
        } catch (JSONException e1) {} // Ok to ignore
        return Response.status(Response.Status.BAD_REQUEST).entity(json).build();
    }
}
