/*
 * Servlet filter mapped to every path: on each request it pokes the shutdown agent, then passes
 * the request down the chain. An HTTP request with a locale parameter is passed on wrapped, so
 * later handlers such as the REST resources see the parsed locale instead of the client's.
 */
package com.ibm.appscan.triage;

import com.ibm.appscan.common.utils.LocaleUtil;
import com.ibm.appscan.ejb.ShutdownAgent;

import java.io.IOException;
import java.util.Locale;

import javax.ejb.EJB;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

@WebFilter("/*")
public class RequestFilter implements Filter {

	@EJB private ShutdownAgent m_agent;
	
	public void init(FilterConfig filterConfig) throws ServletException { }

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, final FilterChain chain) throws IOException, ServletException {
		
		//Inform the agent that there was a request
		m_agent.poke();
		
		//Allow the request to override the locale
		if (request instanceof javax.servlet.http.HttpServletRequest){
			String localeStr = request.getParameter(IConstants.LOCALE);
			if (localeStr != null){
				final Locale locale = LocaleUtil.toLocale(localeStr);
				// The anonymous wrapper overrides only getLocale and leaves all other request
				// methods to the wrapped request.
				chain.doFilter(new HttpServletRequestWrapper((javax.servlet.http.HttpServletRequest) request){
					public Locale getLocale() { 
						return locale; 
					}				
				}, response);
			}
			else{
				chain.doFilter(request, response);
			}
		}
		else{
			// Non-HTTP requests pass through unchanged, even with a locale parameter.
			chain.doFilter(request, response);
		}

	}

	@Override
	public void destroy() { }

}
