/*
 * Builds a query string in one buffer per instance. The first parameter appended gets '?' and
 * later ones '&', and parameters with null values are dropped. Because the separator and buffer
 * persist, a second build or buildRoute call on the same instance appends to the first result.
 */
package com.ibm.appscan.triage.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * Generate query-string for link.
 */
public class QSUtil
{
  private char m_sym = '?';
  private StringBuffer m_buffer = new StringBuffer();

  private StringBuffer appendSymbol()
  {
    m_buffer.append(m_sym);
    // Every parameter after the first is joined with '&'.
    m_sym = '&';
    return m_buffer;
  }
  
  private void append(String key, Object value)
  {
    if (value != null)
      appendSymbol().append(key).append('=').append(value);
  }
  
  private void append(String key, HttpServletRequest request)
  {
    append(key, request.getParameter(key));
  }

  /**
   * Build the query-string.
   * 
   * @param request the HTTP request from the servlet
   * @param keys the list of parameters to forward from previous request (null = none)
   * @param newParams the list of new parameters (key,value)
   * @return the query-string (empty = none)
   */
  public String build(HttpServletRequest request, String[] keys, Object... newParams)
  {
    append("ide", request);
    append("locale", request);

    if (keys != null)
    {
      for (String key : keys)
      {
        append(key, request);
      }
    }

    // newParams is read as key,value pairs, and with an odd length the last key is ignored; for
    // example, ("r", "a1", "pr", null) adds only r=a1 after the forwarded parameters.
    for (int i = 0; i < newParams.length - 1; i += 2)
    {
      append(newParams[i].toString(), newParams[i + 1]);
    }

    return m_buffer.toString();
  }
  
  /**
   * Build the query-string for routing to v1
   * 
   * @param request the HTTP request from the servlet
   * @param route the route appended after "#/"
   * @param newParams the list of new parameters (key,value)
   * @return the query-string
   */
  public String buildRoute(HttpServletRequest request, String route, Object... newParams)
  {
    append("ide", request);
    append("locale", request);
    
    m_buffer.append("#/").append(route);
    // Resets the separator so the first parameter after the route starts its own query, as in
    // #/abc?pr=def.
    m_sym = '?';
    
    for (int i = 0; i < newParams.length - 1; i += 2)
    {
      append(newParams[i].toString(), newParams[i + 1]);
    }

    return m_buffer.toString();
  }
}
