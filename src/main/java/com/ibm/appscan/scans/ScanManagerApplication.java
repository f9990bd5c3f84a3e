/*
 * Registers the scan manager's REST classes with the JAX-RS runtime: four resources and two
 * exception mappers, each given by class so the runtime creates the instances.
 */
package com.ibm.appscan.scans;

import com.ibm.appscan.scans.exceptions.IOExceptionMapper;
import com.ibm.appscan.scans.exceptions.TokenExpiredExceptionMapper;
import com.ibm.appscan.scans.resources.ApplicationManagerResource;
import com.ibm.appscan.scans.resources.AuthenticationResource;
import com.ibm.appscan.scans.resources.ReportManagerResource;
import com.ibm.appscan.scans.resources.ScanManagerResource;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.ApplicationPath;

/**
 * The REST API of the scan manager, at /ScanManager/rest.
 */
@ApplicationPath("/rest")
public class ScanManagerApplication extends javax.ws.rs.core.Application {

	@Override
	public Set<Class<?>> getClasses() {
		// Only classes in this set are served. A new resource or mapper must be added here, and
		// the two mappers listed handle their exceptions for every resource in the set.
		return new HashSet<Class<?>>(Arrays.asList(ScanManagerResource.class, ApplicationManagerResource.class,
				ReportManagerResource.class, AuthenticationResource.class, IOExceptionMapper.class, TokenExpiredExceptionMapper.class));
	}
}
