/*
 * Resolves message keys for the JSP discovery code through one static bundle, passing format
 * arguments along.
 */
package com.ibm.appscan.discovery.jsp;

import com.ibm.appscan.common.MessagesBundle;

public class Messages
{
  private static final MessagesBundle BUNDLE = new MessagesBundle("com.ibm.appscan.discovery.jsp.messages", Messages.class.getClassLoader());
  
  public static String getMessage(String key, Object... args)
  {
    return BUNDLE.getMessage(key, args);
  }
}
