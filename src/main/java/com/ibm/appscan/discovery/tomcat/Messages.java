package com.ibm.appscan.discovery.tomcat;

import com.ibm.appscan.common.MessagesBundle;

/*
 * Utility class wrapping MessagesBundle
 */
public class Messages {

  /**
   * The bundle is loaded through this class's own class loader, so the messages resource must be
   * reachable from that loader.
   */
  private static final MessagesBundle BUNDLE =
    new MessagesBundle("com.ibm.appscan.discovery.tomcat.messages",  //$NON-NLS-1$
      Messages.class.getClassLoader());

  /**
   * Returns the localized message
   * 
   * @param key The key
   * @param args Optional parameters to be substituted
   * @return The localized message
   */
  public static String getMessage(String key, Object... args) {
    return BUNDLE.getMessage(key, args);
  }

 
}
