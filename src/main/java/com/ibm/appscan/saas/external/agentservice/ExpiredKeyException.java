/*
 * A checked exception for an expired key, with no message or data.
 */
package com.ibm.appscan.saas.external.agentservice;

public class ExpiredKeyException extends Exception
{

    private static final long serialVersionUID = -4632067171405362828L;

}
