/*
 * Checks Java class files for referenced classes that the build classpath cannot resolve. setup
 * builds one BCEL ClassPath from the build properties and the annotation jar, and only setup
 * assigns m_classpath, so it must run before any worker. Each worker reads one class file and
 * reports a major MissingDependency for each dependent class it cannot load; cleanup closes the
 * classpath. Classes in an excluded package are skipped, and if checking the exclusions fails, the
 * failure is logged and the class is still checked.
 */
package com.hcl.irx.stage.java;

import com.hcl.clazz.info.ClassInfo;
import com.hcl.irx.stage.Messages;
import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.Language;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.model.validation.IValidationIssue;
import com.ibm.appscan.common.model.validation.MissingDependency;
import com.ibm.appscan.common.model.validation.ThreadedTargetValidator;
import com.ibm.appscan.common.utils.ClasspathUtil;
import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.exclude.ExclusionProvider;
import com.ibm.appscan.exclude.exclusions.BaseExclusion;
import com.ibm.appscan.exclude.exclusions.ExclusionException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.bcel.util.ClassPath;

public class JavaTargetValidator extends ThreadedTargetValidator 
{
	private ClassPath m_classpath;

	public JavaTargetValidator(Set<IScanFile> scan_files,IScanTargetMinProxy proxy)
	{
		super(scan_files, proxy);
	}
	
	public JavaTargetValidator(Collection<File> files,IScanTargetMinProxy proxy)
	{
		super(files, proxy);
	}


	protected Runnable getWorkerThread(final File file)
	{
		final File scanFile = file;
		return new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Collection<IValidationIssue> issues = new HashSet<IValidationIssue>();
					ClassInfo classInfo = new ClassInfo(scanFile);
					try
					{
						BaseExclusion exclusionProvider = ExclusionProvider.getExclusion(Language.LANGUAGE.JAVA);
						if ( exclusionProvider != null && exclusionProvider.isPackageExcluded(classInfo.getPackageName()) )
						{
							return;
						}
					}
					catch(ExclusionException e)
					{
						logMessage(new Message(Messages.getMessage("error.checking.exclusions", classInfo.getPackageName()),e));
					}

					for( String dependentClass : classInfo.getDependentClasses() )
					{
						// Inner classes are looked up through their outer class, so a.B$C is
						// checked as a.B.
						if ( dependentClass.contains("$") )
						{
							dependentClass = dependentClass.substring(0, dependentClass.indexOf("$"));
						}
						try
						{
							// A lookup that throws IOException is taken as a missing class; the
							// returned value itself is unused.
							m_classpath.getClassFile(dependentClass);
						}
						catch (IOException e)
						{
							// classfile not found
							String missingRef;
							// Missing classes are reported per package, so a.b.C becomes a.b.*,
							// while a name without a dot is reported as it is.
							if ( dependentClass.lastIndexOf(".") == -1 )
								missingRef = dependentClass;
							else
								missingRef = dependentClass.substring(0, dependentClass.lastIndexOf(".") + 1) + "*";
							issues.add(new MissingDependency(scanFile, new File(missingRef), IValidationIssue.SEVERITY.MAJOR));
						}
					}
					addValidationIssues(scanFile, issues);
				}
				catch(IOException e)
				{
					// Class files that cannot be read, including ones that raise index errors
					// while parsing, are logged and get no issues.
					logMessage(new Message(Messages.getMessage("error.checking.refs", scanFile.getName()),e));
				}
				catch(IndexOutOfBoundsException e)
				{
					logMessage(new Message(Messages.getMessage("error.checking.refs", scanFile.getName()),e));
				}
			}
		};
	}

	protected void setup()
	{
		String classpath = getProxy().getBuildInfo().getProperty("classpath");
		String additionalClasspath = getProxy().getBuildInfo().getProperty("additional_classpath");
		String bootstrapClasspath = getProxy().getBuildInfo().getProperty("bootstrap_classpath");
		String extensionJars = getProxy().getBuildInfo().getProperty("extension_jars");
		String securityAnnotationsJar = CommonCore.getDirectoryLocator().getAnnotation();
		// Entries are joined in this order: build classpath, extension jars, bootstrap classpath,
		// additional classpath, then the annotation jar.
		String combinedClasspath = ClasspathUtil.joinPaths(new String[]{classpath,extensionJars,bootstrapClasspath,additionalClasspath,securityAnnotationsJar});
		// ClassPath does not expand "<folder>/*", so such an entry gives way to the folder's jars.
		List<String> entries = new ArrayList<String>();
		for (String entry : combinedClasspath.split(File.pathSeparator))
		{
			File[] jars = entry.endsWith("*") ? new File(entry.substring(0, entry.length() - 1)).listFiles((dir, name) -> name.toLowerCase().endsWith(".jar")) : null;
			if (jars == null)
				entries.add(entry);
			else
				for (File jar : jars)
					entries.add(jar.getPath());
		}
		m_classpath = new ClassPath(ClasspathUtil.joinPaths(entries.toArray(new String[entries.size()])));
	}

	protected void cleanup()
	{
		IOUtil.close(m_classpath);
	}

}
