/*
 * Collects .class files for a Java scan target while the crawler calls process for each file.
 * process first checks that the file lies under a class root, which findRoot derives by parsing
 * the class and matching its package against the parent folders. It then applies the include rules
 * and records a source path built from the package and class name. The roots gathered during
 * process are used by getScanFiles, so it must follow the crawl. When the isDirStrategy property
 * is set, getScanFiles turns the roots into classpath entries or sub-targets; otherwise it sets
 * JDK properties and returns the collected files.
 */
package com.ibm.appscan.internal.discovery.java;

import com.hcl.appscan.discovery.java.utils.JDKHelper;
import com.hcl.appscan.discovery.java.utils.Util;
import com.hcl.clazz.info.ClassInfo;
import com.hcl.irx.stage.java.JavaTargetValidator;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.common.model.StringPattern;
import com.ibm.appscan.common.utils.ClasspathUtil;
import com.ibm.appscan.common.utils.FileUtil;
import com.ibm.appscan.common.utils.PathUtil;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.discovery.dir.BaseCollector;
import com.ibm.appscan.discovery.java.Messages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;

public class JavaCollector extends BaseCollector {
	private static final String CLASS_EXT = "class";
	private File m_crawlRoot;
	/**
	 * Class roots found so far; no entry lies inside another, because adding a root drops every
	 * listed root below it.
	 */
	private List<File> m_roots = new ArrayList<File>();
	private IScanTargetProxy m_proxy;
	
	/**
	 * Clears the inherited additional classpath, bootstrap and extension settings so this target
	 * starts without them. The classpath is left as the target's strategy built it when staging.
	 */
	public JavaCollector(File crawlRoot, IScanTargetProxy proxy, Set<StringPattern> includes, Set<StringPattern> excludes) {
		super(includes, excludes);
		m_crawlRoot = crawlRoot;
		m_proxy = proxy;
		m_proxy.inheritedSetBuildInfo("additional_classpath", null); //$NON-NLS-1$
		m_proxy.inheritedSetBuildInfo("bootstrap_classpath", null); //$NON-NLS-1$
		m_proxy.inheritedSetBuildInfo("extension_jars", null); //$NON-NLS-1$
	}
	
	/**
	 * Climbs one parent per package segment, last segment first, and each folder name must match;
	 * one more step then leaves the package folders. Example: /out/com/acme/Foo.class in package
	 * com.acme passes "acme", then "com", and returns /out. An empty package gives the file's own
	 * folder. A mismatch or running out of parents gives null.
	 */
	private File findRoot(File crawlRoot, String packageName) {
		if (!"".equals(packageName)) {      //$NON-NLS-1$
			String[] packageNamesElements = packageName.split("\\.");  //$NON-NLS-1$
			for (int i = packageNamesElements.length-1;i>=0;i--) {
				crawlRoot = crawlRoot.getParentFile();
				if (crawlRoot == null || !packageNamesElements[i].equals(crawlRoot.getName())) {
					return null;
				}
			}
		}
		crawlRoot = crawlRoot.getParentFile();
		return crawlRoot;
	}
	
	/**
	 * A file under a known root is accepted without parsing. Otherwise any parse error, or a
	 * package that does not match the folders, returns false and the file is skipped.
	 */
	private boolean findRoot(File file) {
		for (File f : m_roots) {
			if (PathUtil.isParent(f, file)) {
				return true;
			}
		}
		try {
			ClassParser parser = new ClassParser(file.getPath());
			JavaClass cls = parser.parse();
			File root = findRoot(file, cls.getPackageName());
			if (root == null) {
				return false;
			}
			// remove child folder before adding parent
			Iterator<File> iter = m_roots.iterator();
			while(iter.hasNext()) {
				File f = iter.next();
				if (PathUtil.isParent(root, f)) {
					iter.remove();
				}
			}
			m_roots.add(root);
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}
	
	@Override
	public void process(File file, String relativePath, IProgress progress) {
		// Files not under a consistent package root are dropped before the include and exclude
		// checks.
		if (!findRoot(file)){
			return;
		}
		if(acceptFile(file)){	
			// skip the module-info.class file
			if(file.getName().equalsIgnoreCase("module-info.class"))  { //$NON-NLS-1$
				return;
			}
			
			IScanFile scanFile = ScanModelFactory.newScanFile(file);
			String sourceFile = getSourceFile(file, relativePath);
			
			// Null means the class could not be processed, so the file is not collected.
			if(sourceFile != null){
				scanFile.setSourcePath(sourceFile);
				
				scanFile.setExcluded(isFileUserExcluded(file));				
				// User-excluded files are kept, marked excluded, only in a dry run.
				if (!scanFile.isExcluded() || SystemUtil.isDryRun()){
					getCollectedFiles().add(scanFile);
				}
			}
		}
	}
	
	@Override
	public Set<IScanFile> getScanFiles() {
		Set<IScanFile> files = getCollectedFiles();
		
		if(!files.isEmpty()){
			// Check if we need to invoke the directory strategy to create subscan targets
			Boolean useDirStrategy = (Boolean) m_proxy.getProperties().get("isDirStrategy");
			// In stager mode each root is appended to this target's classpath; otherwise each root
			// becomes a new sub-target with its own JARStrategy. The collected files are then
			// dropped.
			if(useDirStrategy != null && useDirStrategy.booleanValue()) {
				for (File root : m_roots) {
					if(SystemUtil.useStagerForJavaFiles()){
						ClasspathUtil.appendToClasspath(root.getAbsolutePath(), m_proxy);
					} else {
						m_proxy.newScanTargetSkipScanTargetExclusionCheck(new JARStrategy(root));
					}
				}
				
				// Return an empty set as we are creating new subscan targets
				return Collections.<IScanFile>emptySet();
			}
			
			try{
				// JDK properties are set only when files were collected; a failure is reported
				// against "jdk_path" but the files are still returned.
				JDKHelper.setJDKProperties(m_proxy);
			} catch (IOException e) {
				m_proxy.getErrorManager().reportError(e.getMessage(), "jdk_path", null, 0, e); //$NON-NLS-1$
			}
		}
		
		return files;
	}
	
	@Override
	protected Set<String> getFileExtensions() {
		final Set<String> fileExtensions = new HashSet<String>();
		fileExtensions.add(CLASS_EXT);
		return fileExtensions;
	}

	@Override
	public void validateScanFiles(IScanTargetMinProxy scanTargetProxy, IProgress progress, Set<IScanFile> files) {
		scanTargetProxy.getValidationIssues().addAll(new JavaTargetValidator(files, scanTargetProxy).validate(progress));		
	}
	
	@Override
	protected String getFileExtensionSetName() {
		return "java"; //$NON-NLS-1$
	}
	
	/**
	 * For a class file, the path is the package with dots turned into separators, plus
	 * Util.getJavaFile of the file name; package com.acme gives com/acme/ and that name. If the
	 * class cannot be read, Util.getJavaFile is applied to the given relative path instead. An
	 * IllegalArgumentException is logged as info and gives null. Other files keep their relative
	 * path. Every non-null result is then resolved through the proxy.
	 */
	private String getSourceFile(File analysisFile, String relativePath) {
    	if (FileUtil.getFileExtension(analysisFile).equalsIgnoreCase(CLASS_EXT)) {
    		try {
    			String packageName = new ClassInfo(analysisFile).getPackageName();
    			String className = Util.getJavaFile(analysisFile.getName());

    			relativePath = packageName.replace('.', File.separatorChar) + File.separator + className;
    		} catch (IOException e) {
    			relativePath = Util.getJavaFile(relativePath);
    		} catch (IllegalArgumentException e) {
    			m_proxy.getLogManager().log(new Message(Message.INFO, Messages.getMessage("err.java.processing.file", analysisFile.getName()))); //$NON-NLS-1$
    			return null;
    		}
    	}    	
    	if (m_proxy != null) {
    		relativePath = m_proxy.getSourceAbsolutePath(relativePath);
    	}
    	
    	return relativePath;
	}
}
