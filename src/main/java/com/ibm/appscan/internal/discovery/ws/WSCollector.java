/*
 * Collects, during a directory crawl, each file with a supported extension together with its
 * SHA-1. At the end it hands them to the shared scan target, or passes the crawl root path instead
 * when nothing was collected.
 */
package com.ibm.appscan.internal.discovery.ws;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.discovery.dir.ICustomCollector;
import com.ibm.appscan.discovery.ws.utils.WSUtils;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashSet;
import java.util.Set;

public class WSCollector implements ICustomCollector {

	private File m_crawlRoot;
	private IScanTargetProxy m_proxy;
	/**
	 * Insertion-ordered; filled by process and passed as a whole to the shared target by
	 * createScanTarget.
	 */
	private Set<IScanFile> m_files = new LinkedHashSet<IScanFile>();

	WSCollector(File crawlRoot, IScanTargetProxy proxy) {
		m_crawlRoot = crawlRoot;
		m_proxy = proxy;
	}
	
	@Override
	public void process(File file, String path, IProgress progress) {
		String name = file.getName().toLowerCase();
		// Lowercased because the suffix lists are lowercase and matched case-sensitively.
		if (WSUtils.isSupportedExtension(name) ){
			try {

				String sha1 = WSUtils.calculateSHA1(file);
				m_files.add(ScanModelFactory.newScanFile(file, sha1));
	        } catch (IOException | NoSuchAlgorithmException e) {
	        	// A file that cannot be read or hashed is logged as a warning and left out, and
	        	// the crawl goes on.
	        	Message message = new Message(Message.WARNING, e.getMessage());
	    		m_proxy.getLogManager().log(message);
	        }

		}
	}

	@Override
	public Set<IScanFile> getScanFiles() {
		return m_files;
	}

	@Override
	public boolean createScanTarget(IScanTargetProxy proxy, ScanTargetStrategy parentStrategy) {
		boolean addedWhiteSource = false;
		// With nothing collected, the root goes to add(String), which records it only if that path
		// is itself a supported regular file.
		if (m_files.isEmpty()) {
			addedWhiteSource = WSScanTarget.instance.add(m_crawlRoot.getAbsolutePath());
		}
		else {
			addedWhiteSource = WSScanTarget.instance.add(m_files);
		}
		
		return addedWhiteSource;
	}

	@Override
	public String getType() {
		return "WSCollector"; //$NON-NLS-1$
	}

}
