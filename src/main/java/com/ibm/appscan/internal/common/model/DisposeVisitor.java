/*
 * Walks the scan tree and, at each visited target, frees its files and staging output. Whether
 * excluded targets are included depends on the flag passed to the constructor.
 */
package com.ibm.appscan.internal.common.model;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.ScanModelVisitor;

/**
 * Frees the staging output and the file lists of every target it visits. Each target is cleared on
 * its own, since the visitor already walks the tree.
 */
class DisposeVisitor extends ScanModelVisitor {
	private IProgress m_progress;

	/**
	 * @param visitExcluded whether excluded targets are disposed too.
	 * @param progress the progress to report on, may be null.
	 */
	DisposeVisitor(boolean visitExcluded, IProgress progress) {
		super(visitExcluded);
		m_progress = progress;
	}

	@Override
	protected void visit(IScanTarget target) {
		// ScanTarget instances are cleared with clearScanFiles(true, …). Any other IScanTarget is
		// asked to dispose itself.
		if (target instanceof ScanTarget)
			((ScanTarget) target).clearScanFiles(true, m_progress);
		else
			target.dispose(m_progress);
	}
}
