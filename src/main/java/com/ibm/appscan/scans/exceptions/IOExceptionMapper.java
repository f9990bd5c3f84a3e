/*
 * Turns any IOException that escapes a JAX-RS resource into a JSON body whose Message field holds
 * the exception's localized message. An HttpRetryException becomes 409 Conflict and every other
 * IOException becomes 500, so the status alone tells a retryable clash from a general failure.
 */
package com.ibm.appscan.scans.exceptions;

import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.net.HttpRetryException;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class IOExceptionMapper implements ExceptionMapper<IOException> {
    @Override
    public Response toResponse(IOException exception) {
        JSONObject error = new JSONObject();
        error.put("Message", exception.getLocalizedMessage());
        Response.Status status = (exception instanceof HttpRetryException) ? Response.Status.CONFLICT
              : Response.Status.INTERNAL_SERVER_ERROR;
        return Response.status(status).type(MediaType.APPLICATION_JSON_TYPE).entity(error).build();
    }
}
