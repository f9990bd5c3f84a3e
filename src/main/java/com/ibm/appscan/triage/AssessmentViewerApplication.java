/*
 * Exposes one resource under the rest path. The returned set is immutable, so adding a resource
 * means changing this return value.
 */
package com.ibm.appscan.triage;

import com.ibm.appscan.triage.resources.ResultManagerResource;

import java.util.Collections;
import java.util.Set;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

/**
 * The REST API of the assessment viewer, at /AssessmentViewer/rest.
 */
@ApplicationPath("/rest")
public class AssessmentViewerApplication extends Application {

	@Override
	public Set<Class<?>> getClasses() {
		return Collections.<Class<?>>singleton(ResultManagerResource.class);
	}
}
