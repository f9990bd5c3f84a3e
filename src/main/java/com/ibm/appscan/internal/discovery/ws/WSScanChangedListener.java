/*
 * Whenever a scan target is added or modified, asks each dependency provider found through
 * ServiceLoader for that target's dependency paths. It adds the paths that exist to the shared
 * scan target; removals and state changes are ignored.
 */
package com.ibm.appscan.internal.discovery.ws;

import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.event.IScanChangedListener;
import com.ibm.appscan.common.model.event.ScanChangedEvent;
import com.ibm.appscan.discovery.IDependencyProvider;

import java.io.File;
import java.util.ServiceLoader;

public class WSScanChangedListener implements IScanChangedListener {
	/**
	 * Static, so all listener instances share one loader and the providers it has already created.
	 */
	private static final ServiceLoader<IDependencyProvider> LOADER = ServiceLoader.load(IDependencyProvider.class);

	@Override
	public void scanTargetAdded(ScanChangedEvent event) {
		analyzeDependencies(event.getScanTarget());
	}

	@Override
	public void scanTargetRemoved(ScanChangedEvent event) {
		// Not implemented
	}

	@Override
	public void scanTargetModified(ScanChangedEvent event) {
		analyzeDependencies(event.getScanTarget());
	}

	@Override
	public void scanStateChanged(ScanChangedEvent event) {
		// Not implemented
	}
	
	private void analyzeDependencies(IScanTarget target) {
		if (WSScanTarget.instance == target) {
			//this change is because we added something.  (Possibly a dependency.)  We don't need to parse that.
			return;
		}
		
		String[] dependencies;
		for (IDependencyProvider provider: LOADER) {
			dependencies = provider.getDependencies(target);
			for (String item : dependencies) {
				File file = new File(item);
				// Paths that do not exist are dropped; an existing directory still reaches add,
				// which stores only regular files.
				if(file.exists()){
					WSScanTarget.instance.add(item);
				}
			}
		}	
	}
}
