/*
 * Answers a GET on the auth path with only a status code, taken from AuthenticationManager's
 * check.
 */
package com.ibm.appscan.scans.resources;

import com.ibm.appscan.scans.AuthenticationManager;

import java.io.IOException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

/**
 * Tells the client whether the service holds a valid login to the cloud service.
 */
@Path("/v1/auth")
public class AuthenticationResource {

    /**
     * @return 200 when the saved token is valid, 403 otherwise
     * @throws IOException if the token cannot be checked
     */
    @GET
    public Response isAuthenticated() throws IOException {
        // The response has no body, so clients read only the status. An IOException from the check
        // propagates to the registered IOException mapper.
        return Response.status(AuthenticationManager.isAuthenticated() ? Response.Status.OK : Response.Status.FORBIDDEN).build();
    }
}
