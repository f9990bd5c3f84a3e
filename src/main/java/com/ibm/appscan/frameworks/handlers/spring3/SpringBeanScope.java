/*
 * Lists the Spring bean scopes, each with its text as written in configuration, and maps each
 * scope to an analysis lifespan.
 */
package com.ibm.appscan.frameworks.handlers.spring3;

import com.ibm.appscan.frameworks.specinfo.BeanDecl;

public enum SpringBeanScope {
	Singleton("singleton"),
	Prototype("prototype"),
	Request("request"),
	Session("session"),
	GlobalSession("globalSession"),
	Unknown("unknow");

	SpringBeanScope(String elValue) {
		this.elValue = elValue;
	}

	/**
	 * Get the value of the enum as it appears in the EL.
	 */
	public String toString() {
		return elValue;
	}

	private final String elValue;
	
	public BeanDecl.BeanLifespan getLifeSpan() {
		
		// Unknown reaches the default branch and yields null, so callers must handle a null
		// lifespan.
		switch (this) {
		
			case GlobalSession:
				return BeanDecl.BeanLifespan.GLOBAL;
			
			case Session:
				return BeanDecl.BeanLifespan.GLOBAL;
			
			case Singleton:
				return BeanDecl.BeanLifespan.GLOBAL;
			
			case Request:
				return BeanDecl.BeanLifespan.ENTRYPOINT;
			
			case Prototype:
				return BeanDecl.BeanLifespan.LOCAL;
			
			default:
				return null;
		}
		
	}

	public boolean isGlobal() {
		// Only GlobalSession, Session and Request count as global here; Singleton, Prototype and
		// Unknown give false.
		if (this.equals(GlobalSession) || this.equals(Session)
				|| this.equals(Request))
			return true;
		return false;
	}
}
