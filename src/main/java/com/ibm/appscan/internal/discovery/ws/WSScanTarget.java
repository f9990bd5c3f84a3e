/*
 * Gathers the files the dependency scan should report into one shared scan target, keyed by SHA-1
 * so identical content is stored once. Files arrive as sets from collectors, or as single paths
 * from injection and the dependency listener. In open-source-only mode, .war and .ear archives
 * given by path are unpacked to a temp folder and searched, nested archives included. setScan must
 * run first for each scan, since it clears earlier files and supplies the log manager that archive
 * reading writes to.
 */
package com.ibm.appscan.internal.discovery.ws;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.error.IErrorManager;
import com.ibm.appscan.common.logging.ILogManager;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IBuildInfoManager;
import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.IScanTargetCollector;
import com.ibm.appscan.common.model.ITransformable;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.common.model.ScanModelVisitor;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.common.model.validation.IValidationIssue;
import com.ibm.appscan.common.utils.ArchiveUtil;
import com.ibm.appscan.common.utils.DirectoryUtil;
import com.ibm.appscan.common.utils.StringUtil;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.discovery.ws.utils.WSUtils;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WSScanTarget implements IScanTarget {

	protected Map<String, IScanFile> m_scanFiles = new HashMap<>();
	/**
	 * The one shared target that collectors, the change listener and the strategy factory all add
	 * to; setScan resets it per scan instead of replacing it.
	 */
	public static WSScanTarget instance = new WSScanTarget();
	private ITransformable.State m_state = ITransformable.State.CONFIGURED;
	private IScan m_scan = null;
	private ILogManager m_log;
	//Used in zip inspection.  Only set to true if a ws file is found.
	private boolean m_foundWhiteSource = false;

	@Override
	public String getName() {
		return "WhiteSource"; //$NON-NLS-1$
	}

	/**
	 * Returns true only if something new was stored: either the file itself, when its extension is
	 * supported and its checksum unseen, or any new file found inside it when it is a .war or .ear
	 * in open-source-only mode. Paths that are not regular files, directories included, add
	 * nothing and return false; hashing failures are skipped.
	 */
	public boolean add(String filePath) {
		File file = new File(filePath);
		boolean foundWhiteSource = false;
		if (file.isFile() && file.exists()) {
			if(WSUtils.isSupportedExtension(file.getName().toLowerCase())) {
				try {
					String file_sha1 = WSUtils.calculateSHA1(file);
					if (!m_scanFiles.containsKey(file_sha1)) {
						IScanFile scanFile = ScanModelFactory.newScanFile(file, file_sha1);
						m_scanFiles.put(file_sha1, scanFile);
						foundWhiteSource = true;
					}
				} catch (NoSuchAlgorithmException | IOException e) {
					//swallow
				}
			}
			
			if(SystemUtil.isOpenSourceOnly()) {
				if (WSUtils.isZipCompressionExtension(file.getName().toLowerCase())){
					// Cleared so the flag reflects only this archive; the visitor sets it, nested
					// archives included, whenever it stores a new checksum.
					m_foundWhiteSource = false;
					readZipFile(file, file.getName());
					foundWhiteSource = m_foundWhiteSource || foundWhiteSource;
				}
			}
		}
		
		return foundWhiteSource;
	}

	@Override
	public void inject(String targetPath) {
		add(targetPath);
	}
	
	/**
	 * Unpacks target, walks the result, and stores each supported file under a path that starts
	 * with replaceString instead of the temp location. Returns false if no free folder name is
	 * found or unzipping throws, otherwise true.
	 */
	public boolean readZipFile(File target, final String replaceString) {
		File tempFile = new File(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
		String name = StringUtil.shortenString(getName(), 5, ""); //$NON-NLS-1$
		// The folder is <tmpdir>/_<shortened name><target hash>/d; visitFile looks for the fixed
		// last segment "d" when rebuilding relative paths.
		File stagingDirectory = new File(tempFile,'_' + name + target.hashCode() + File.separatorChar + "d"); //$NON-NLS-1$
		// Each taken name leads to a numbered one, _0 upward; once the counter passes 50 the
		// method returns false.
		int attempts = 0;
		
		// See if this directory currently exists
		while (stagingDirectory.getParentFile().exists()) {
			
			// if so, try a numbered name.
			stagingDirectory = new File(tempFile, '_' + name + target.hashCode() + '_' + attempts++ + File.separatorChar + "d"); //$NON-NLS-1$
			
			// give up after 50 attempts.
			if (attempts > 50)
				return false;
		}
		
		// Create the parent
		File parent = stagingDirectory.getParentFile();
		parent.mkdirs();
		
		Collection<Message> messages;
		try {
			messages = ArchiveUtil.unzip(target, stagingDirectory, new String[0]);
			
			for (Message message : messages) 
				m_log.log(message);
			
		} catch (IOException | AppScanException e2) {
			m_log.log(e2);
			return false;
		}
		
		try {
			DirectoryUtil.walk(stagingDirectory, new DirectoryUtil.TreeVisitor() {
				@Override
				protected boolean preVisitDirectory(File dir) throws IOException {
					return true; // Always descend
				}

				@Override
				protected boolean visitFile(File file) throws IOException {
					if(WSUtils.isSupportedExtension(file.getName().toLowerCase())) {
						
						// Let's figure out the relative path
						String relativePath = file.getName();
						// Climbs parents up to the staging folder "d": for .../d/WEB-INF/lib/x.jar
						// this yields WEB-INF/lib/x.jar.
						File f = file.getParentFile();
						while((f != null) && (!"d".equals(f.getName()))) { //$NON-NLS-1$
							relativePath = f.getName() + File.separatorChar + relativePath;
							f = f.getParentFile();
						}
						
						if (f == null) {
							m_log.log(new Message(0, "Could not get relative path:" + file.getPath())); //$NON-NLS-1$
							return false;
						}
						
						try {
							String file_sha1 = WSUtils.calculateSHA1(file);
							if (!m_scanFiles.containsKey(file_sha1)) {
								// The scan file points at a path such as app.war/WEB-INF/lib/x.jar
								// rather than the temp copy, which is deleted afterwards; the
								// checksum comes from the unpacked bytes.
								File unzippedFile = new File(replaceString + File.separator + relativePath);
								IScanFile scanFile = ScanModelFactory.newScanFile(unzippedFile, file_sha1);
								m_scanFiles.put(file_sha1, scanFile);
								m_foundWhiteSource = true;
							}
						} catch (NoSuchAlgorithmException | IOException e) {
							//swallow
						}
					}
					
					// A nested archive gets its own staging folder, named from its own hash, and a
					// prefix extended by its name, such as app.ear/inner.war.
					if (WSUtils.isZipCompressionExtension(file.getName().toLowerCase())) {
						readZipFile(file, replaceString + File.separator + file.getName());
					}
					return true;
				}
			});
		} catch (IOException e1) {
			m_log.log(e1);
		} finally {
			// Let's clean up the parent of the staging folder
			try {
				// Runs whether or not the walk throws, removing the numbered parent folder with
				// all unpacked copies.
				DirectoryUtil.delete(stagingDirectory.getParentFile());
			} catch (IOException e) {
				m_log.log(e);
			}
		}
		
		return true;
	}
	
	/**
	 * @param scanFiles
	 * @return true if a WS target is found
	 */
	public boolean add(Set<IScanFile> scanFiles) {
		boolean foundWhiteSource = false;
		// Unlike add(String), this uses each scan file's own checksum and replaces any entry with
		// that key. It returns true if any file passed the checks, even one already stored.
		for (IScanFile scanFile : scanFiles) {
			if (scanFile.getFile().isFile() && scanFile.getFile().exists() &&
					WSUtils.isSupportedExtension(scanFile.getFile().getName().toLowerCase())) {
				m_scanFiles.put(scanFile.getChecksum(), scanFile);
				foundWhiteSource = true;
			}
		}
		return foundWhiteSource;
	}

	@Override
	public String getType() {
		return "ws"; //$NON-NLS-1$
	}

	@Override
	public String getPath() {	
		return getName();
	}

	@Override
	public String getStrategyClass() {
		return getClass().getName();
	}

	@Override
	public String getLanguageType() {
		return "ws"; //$NON-NLS-1$
	}

	@Override
	public void setTransformed(boolean transformed) {
		// false only steps back from TRANSFORMED to CONFIGURED; any other state is kept.
		if (transformed)
			m_state = ITransformable.State.TRANSFORMED;
		else if (m_state == ITransformable.State.TRANSFORMED)
			m_state = ITransformable.State.CONFIGURED;
	}

	@Override
	public ITransformable.State getState() {
		return m_state;
	}

	@Override
	public void accept(ScanModelVisitor visitor) {
		visitor.internalVisit(this);
		visitor.internalPostVisit(this);
	}

	@Override
	public synchronized File getStagingDirectory(boolean create) {
		return null;
	}

	@Override
	public IScan getScan() {
		return m_scan;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void setIsDirectoryTarget(boolean isDirectoryTarget) {
	}

	@Override
	public boolean isDirectoryTarget() {
		return false;
	}

	@Override
	public void setWorkingDirectoryName(String workingDirectoryName) {
	}

	@Override
	public String getWorkingDirectoryName() {
		return getName();
	}

	@Override
	public IScanTarget getParent() {
		return null;
	}

	@Override
	public Collection<IScanTarget> getChildren() {
		return new ArrayList<IScanTarget>();
	}

	@Override
	public boolean findScanTargets(IScanTargetCollector collector, IProgress progress) {
		return true;
	}

	@Override
	public void findScanFiles(IProgress progress) {
	}

	@Override
	public Collection<IScanFile> getScanFiles() {
		// This is the map's live values view, so later adds or a setScan reset show through to a
		// caller holding it.
		return m_scanFiles.values();
	}

	@Override
	public IBuildInfoManager getBuildInfoManager() {		
		return null;
	}

	@Override
	public void dispose(IProgress progress) {
	}

	/**
	 * Ties the shared target to the scan being discovered.
	 * 
	 * @param scan the scan; must not be null.
	 */
	public void setScan(IScan scan) {
		m_scan = scan;
		// Reset
		m_scanFiles.clear();
		m_state = ITransformable.State.CONFIGURED;
		m_log = scan.getLogManager();
	}

	@Override
	public Collection<IValidationIssue> getValidationIssues() {
		return new ArrayList<IValidationIssue>();
	}

	@Override
	public Collection<String> getNameSpaces() {
		return new ArrayList<String>();
	}

	@Override
	public IErrorManager getErrorManager() {
		return null;
	}

	@Override
	public ScanTargetStrategy getStrategy() {
		return null;
	}

}
