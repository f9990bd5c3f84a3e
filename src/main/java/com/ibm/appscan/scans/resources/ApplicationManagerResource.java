/*
 * Serves GET /v1/apps with whatever ApplicationManager.getApps returns, serialized as JSON.
 * IOException and TokenExpiredException are not caught here, so the package's mappers turn them
 * into 500 or 409 with a message, or an empty 403.
 */
package com.ibm.appscan.scans.resources;

import com.ibm.appscan.scans.ApplicationManager;
import com.ibm.appscan.scans.Progress;
import com.ibm.appscan.scans.exceptions.TokenExpiredException;

import java.io.IOException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/v1/apps")
@Produces(MediaType.APPLICATION_JSON)
public class ApplicationManagerResource {
    @GET
    public Response getApps() throws IOException, TokenExpiredException {
        return Response.ok(ApplicationManager.getApps(new Progress())).build();
    }
}
