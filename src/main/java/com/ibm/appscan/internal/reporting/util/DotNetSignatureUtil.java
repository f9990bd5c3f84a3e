package com.ibm.appscan.internal.reporting.util;

/**
 * Shortens .NET signatures, using the same format as Java signatures.
 *
 */
public class DotNetSignatureUtil extends JavaSignatureUtil {

}
