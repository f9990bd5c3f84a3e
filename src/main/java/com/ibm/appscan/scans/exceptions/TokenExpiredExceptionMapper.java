/*
 * Registered as a JAX-RS provider, it answers any TokenExpiredException reaching the framework
 * with 403 Forbidden and drops the exception's message.
 */
package com.ibm.appscan.scans.exceptions;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class TokenExpiredExceptionMapper implements ExceptionMapper<TokenExpiredException> {
    @Override
    public Response toResponse(TokenExpiredException exception) { // An empty HTTP 403
        return Response.status(Response.Status.FORBIDDEN).build();
    }
}
