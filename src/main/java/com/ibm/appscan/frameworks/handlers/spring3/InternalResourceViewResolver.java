package com.ibm.appscan.frameworks.handlers.spring3;

/**
 * A view resolver declared in a Spring context file as an
 * org.springframework.web.servlet.view.InternalResourceViewResolver bean. SpringAppContextFileParser
 * keeps a set of them; nothing fills the set yet, so the type carries no members.
 */
public class InternalResourceViewResolver {
}
