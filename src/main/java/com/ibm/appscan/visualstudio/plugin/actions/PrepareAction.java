package com.ibm.appscan.visualstudio.plugin.actions;

import com.hcl.appscan.sdk.error.AppScanException;
import com.hcl.appscan.sdk.scan.ITarget;
import com.ibm.appscan.visualstudio.plugin.Messages;
import com.ibm.appscan.visualstudio.plugin.targets.TargetFactory;

import java.io.File;
import java.util.List;

/**
 * IAction to prepare a scan 
 *
 */
public class PrepareAction extends AbstractAction {
	
	/**
	 * Constructor
	 * @param scanFile The file of the scan to prepare
	 */
	public PrepareAction(File scanFile) {		
		super(scanFile);
	}

	@Override
	public boolean execute() {
		
		//read the targets and add them to the scan manager
		TargetFactory factory = new TargetFactory();
		// Target data is read from standard input, so this waits until the host writes it.
		factory.createTargets();
		List<ITarget> targets = factory.getTargets();
		
		for (ITarget target : targets) {
			m_scanManager.addScanTarget(target);
		}
		
		try {
			// Failure to prepare, for example when no targets apply, is reported and the action
			// returns false.
			m_scanManager.prepare(m_progress, getScanProperties());
		} catch (AppScanException e) {
			//No applicable targets found.
			m_progress.setStatus(new AppScanException(Messages.getMessage("no.targets.found", e.getLocalizedMessage())));
			return false;
		}
		
		return true;
	}
}
