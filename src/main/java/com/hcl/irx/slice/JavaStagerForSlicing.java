/*
 * Java stager that, on its first request for staged files, runs normal staging and then the slicer
 * over the staged user code. Any failure is logged rather than propagated.
 */
package com.hcl.irx.slice;

import com.hcl.irx.stage.java.JavaStager;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.model.StringPattern;
import com.ibm.appscan.common.utils.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class JavaStagerForSlicing extends JavaStager {

	private Slicer m_slicer;
	private boolean m_complete = false;

	public JavaStagerForSlicing(File base_dir, IScanTargetMinProxy proxy, IProgress progress, Set<StringPattern> includes,
			Set<StringPattern> excludes) {
		super(base_dir, proxy, progress, includes, excludes);
	}

	public Slicer getSlicer() throws IOException {
		if (m_slicer == null) {
			m_slicer = new Slicer(this, getProxy(), getProgress());
		}

		return m_slicer;
	}

	@Override
	public Set<IScanFile> getStagedScanFiles() {
		// m_complete is set before the work so that a failure is not retried on later calls. The
		// slicer runs only when user code was found and this is not a dry run.
		if(!m_complete) {
			m_complete = true;
			try {
				// let's get it for _our_ proxy...
				super.getStagedScanFiles();
				if ((getUserCodeFiles().size() > 0) && !SystemUtil.isDryRun()) {
					getProxy().getLogManager().log(new Message(Message.INFO, getSlicer().getSlicerDetails()));
					getSlicer().runSlicer();
				}
			} catch (Exception e) {
				getProxy().getLogManager().log(e);
			}
		}
		
		// Outside a dry run an empty set is returned. A dry run returns the superclass result from
		// a second call.
		if (SystemUtil.isDryRun()) {
			return super.getStagedScanFiles();
		} else {
			return new HashSet<IScanFile>();
		}
	}
}
