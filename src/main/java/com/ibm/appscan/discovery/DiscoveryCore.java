/*
 * Keeps, in static lists filled on first use, the strategy and collector factories that
 * ServiceLoader finds, and picks the strategy for a file by asking the strategy factories in rank
 * order until one returns a strategy. Each instance carries only two flags. outputsOnly limits the
 * asking to build-output factories, and useAlternative reaches the factories through the registry
 * interface. Crawls call getSpecificStrategy on an outputs-only instance so that only recognized
 * files become nested targets, while getStrategy adds the plain-directory fallback. Static maps,
 * shared by every instance and thread, record which scans were loaded and the parents of staged
 * files.
 */
package com.ibm.appscan.discovery;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.discovery.dir.ICollector;
import com.ibm.appscan.discovery.dir.ICollectorFactory;
import com.ibm.appscan.internal.discovery.dir.DirectoryStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of the discovery plug-ins. Strategy factories ({@link IStrategyFactory}) and collector
 * factories ({@link ICollectorFactory}) are found with java.util.ServiceLoader through the
 * META-INF/services files. The strategy factories are asked in a fixed order, the most specific kinds
 * first, so that a workspace is not taken for a plain project, nor a web archive for a JAR; the first
 * strategy returned wins. A directory that no factory recognizes gets a {@link DirectoryStrategy}.
 */
public class DiscoveryCore implements IStrategyFactoryRegistry {

	/**
	 * The order in which the known strategy factories are asked. Factories not named here are asked
	 * after these, in the order of the services files.
	 */
	private static final List<String> ORDER = Arrays.asList(
			"com.ibm.appscan.internal.discovery.eclipse.WorkspaceStrategyFactory", //$NON-NLS-1$
			"com.ibm.appscan.internal.discovery.eclipse.ProjectStrategyFactory", //$NON-NLS-1$
			"com.ibm.appscan.internal.discovery.intellij.ProjectStrategyFactory", //$NON-NLS-1$
			"com.ibm.appscan.internal.discovery.intellij.ModuleStrategyFactory", //$NON-NLS-1$
			"com.ibm.appscan.internal.discovery.tomcat.TomcatStrategyFactory", //$NON-NLS-1$
			"com.ibm.appscan.internal.discovery.was.WebSphereStrategyFactory", //$NON-NLS-1$
			"com.ibm.appscan.internal.discovery.jee.EARStrategyFactory", //$NON-NLS-1$
			"com.ibm.appscan.internal.discovery.jee.WARStrategyFactory", //$NON-NLS-1$
			"com.ibm.appscan.internal.discovery.jee.RARStrategyFactory", //$NON-NLS-1$
			"com.ibm.appscan.internal.discovery.java.JARStrategyFactory", //$NON-NLS-1$
			"com.ibm.appscan.internal.discovery.ruby.gem.GemStrategyFactory", //$NON-NLS-1$
			"com.ibm.appscan.internal.discovery.ruby.RubyAppStrategyFactory", //$NON-NLS-1$
			"com.ibm.appscan.internal.discovery.nodejs.npm.NPMStrategyFactory", //$NON-NLS-1$
			"com.ibm.appscan.internal.discovery.php.PHPStrategyFactory", //$NON-NLS-1$
			"com.ibm.appscan.internal.discovery.ws.WSStrategyFactory"); //$NON-NLS-1$

	/**
	 * Filled on the first call of getStrategyFactories and never reset, so providers added later
	 * are not seen; the unmodifiable list is shared by all callers.
	 */
	private static List<IStrategyFactory> s_strategyFactories;
	private static List<ICollectorFactory> s_collectorFactories;
	/**
	 * The scans whose unique targets were loaded; weak, so closed scans are forgotten.
	 */
	private static final Map<IScan, Boolean> s_loadedScans = Collections.synchronizedMap(new WeakHashMap<IScan, Boolean>());
	/**
	 * The archive (or other parent) each staged scan file came from, by the file's path.
	 */
	private static final Map<String, String> s_scanFileParents = new ConcurrentHashMap<String, String>();

	/**
	 * When true, getSpecificStrategy skips every factory whose isBuildOutput is false;
	 * getNestedRegistry carries it over unchanged.
	 */
	private boolean m_outputsOnly;
	private boolean m_useAlternative;

	/**
	 * @param outputsOnly whether only build-output factories are asked.
	 * @param useAlternativeStrategy whether archives may get the staging strategy when the Java stager
	 *            is in use (true for the targets the user names, false for nested ones).
	 */
	public DiscoveryCore(boolean outputsOnly, boolean useAlternativeStrategy) {
		m_outputsOnly = outputsOnly;
		m_useAlternative = useAlternativeStrategy;
	}

	/**
	 * @return the strategy factories, in the order they are asked.
	 */
	public static synchronized List<IStrategyFactory> getStrategyFactories() {
		// The class lock keeps two threads from both loading the factories; only providers visible
		// to this class's loader are found.
		if (s_strategyFactories == null) {
			List<IStrategyFactory> factories = new ArrayList<IStrategyFactory>();
			for (IStrategyFactory factory : ServiceLoader.load(IStrategyFactory.class, DiscoveryCore.class.getClassLoader()))
				factories.add(factory);
			// A stable sort keeps the services-file order among the factories not in ORDER.
			Collections.sort(factories, new Comparator<IStrategyFactory>() {
				public int compare(IStrategyFactory a, IStrategyFactory b) {
					// Rank is the index in ORDER, or ORDER.size() (15) for an unlisted factory.
					// The workspace factory (0) sorts before the WAR factory (7), which sorts
					// before the JAR factory (9), and every unlisted factory sorts after the WS
					// one (14). The ranks are small, so the subtraction cannot overflow.
					return rank(a) - rank(b);
				}
			});
			s_strategyFactories = Collections.unmodifiableList(factories);
		}
		return s_strategyFactories;
	}

	private static int rank(IStrategyFactory factory) {
		// Matches the exact runtime class name, so a subclass of a listed factory ranks as
		// unlisted.
		int index = ORDER.indexOf(factory.getClass().getName());
		return index < 0 ? ORDER.size() : index;
	}

	/**
	 * @return the collector factories, in the order of the services files.
	 */
	public static synchronized List<ICollectorFactory> getCollectorFactories() {
		if (s_collectorFactories == null) {
			List<ICollectorFactory> factories = new ArrayList<ICollectorFactory>();
			for (ICollectorFactory factory : ServiceLoader.load(ICollectorFactory.class, DiscoveryCore.class.getClassLoader()))
				factories.add(factory);
			s_collectorFactories = Collections.unmodifiableList(factories);
		}
		return s_collectorFactories;
	}

	/**
	 * Creates the collectors of the given categories, or the default collectors.
	 * 
	 * @param categories the categories (ICollectorFactory.getCategory) wanted; null for the factories
	 *            that are included by default.
	 * @param crawlRoot the root of the crawl the collectors take part in.
	 * @param proxy the proxy of the target being crawled.
	 * @return a new collector of each chosen factory.
	 */
	public static List<ICollector> createCollectors(String[] categories, File crawlRoot, IScanTargetProxy proxy) {
		// A null array asks for the default collectors; an empty array gives an empty wanted list
		// and so no collectors at all.
		List<String> wanted = categories == null ? null : Arrays.asList(categories);
		List<ICollector> collectors = new ArrayList<ICollector>();
		for (ICollectorFactory factory : getCollectorFactories()) {
			// With categories given, a factory is chosen by its category alone, whether or not it
			// is in the default set; a null collector from a factory is dropped.
			if (wanted == null ? factory.includeInDefault() : wanted.contains(factory.getCategory())) {
				ICollector collector = factory.createCollector(crawlRoot, proxy);
				if (collector != null)
					collectors.add(collector);
			}
		}
		return collectors;
	}

	/**
	 * Lets each strategy factory add the target that exists once per scan. Runs once per scan.
	 * 
	 * @param scan the scan being discovered.
	 */
	public static void loadUniqueTargets(IScan scan) {
		// put returns the previous value, which is null only the first time a scan is seen. The
		// synchronized map makes this test-and-set atomic, so two threads on the same scan run the
		// factories once. The entry disappears once the scan object is no longer reachable.
		if (s_loadedScans.put(scan, Boolean.TRUE) == null) {
			for (IStrategyFactory factory : getStrategyFactories())
				factory.loadUniqueTarget(scan);
		}
	}

	/**
	 * Records the parent (the archive it was staged from) of a staged scan file.
	 * 
	 * @param scanFile the staged file, absolute or relative to the stage directory.
	 * @param parent the parent it came from.
	 */
	public static void addScanFileParent(File scanFile, String parent) {
		// The key is the path as given, so the same file recorded once relative and once absolute
		// makes two entries; a second record for the same path replaces the parent.
		if (scanFile != null && parent != null)
			s_scanFileParents.put(scanFile.getPath(), parent);
	}

	/**
	 * The strategy of the first factory that recognizes the file; a directory that none recognizes
	 * gets a {@link DirectoryStrategy}.
	 */
	@Override
	public ScanTargetStrategy getStrategy(File fileOrDirectory) {
		ScanTargetStrategy strategy = getSpecificStrategy(fileOrDirectory);
		// Only directories get the fallback: an unrecognized plain file yields null.
		if (strategy == null && fileOrDirectory.isDirectory())
			strategy = new DirectoryStrategy(fileOrDirectory, this);
		return strategy;
	}

	/**
	 * The strategy of the first factory that recognizes the file, with no directory fallback.
	 * 
	 * Only build-output factories are asked when this registry wants outputs only.
	 * 
	 * @param fileOrDirectory the file or directory to recognize.
	 * @return the strategy, or null.
	 */
	public ScanTargetStrategy getSpecificStrategy(File fileOrDirectory) {
		for (IStrategyFactory factory : getStrategyFactories()) {
			// Skipped factories are not asked at all, so an outputs-only registry never returns a
			// non-build-output strategy, even when nothing else matches.
			if (m_outputsOnly && !factory.isBuildOutput())
				continue;
			Strategy strategy = factory.createStrategy(fileOrDirectory, this);
			// The first non-null strategy ends the search, so rank order decides between factories
			// that would both accept the same file.
			if (strategy != null)
				return strategy;
		}
		return null;
	}

	@Override
	public boolean useAlternativeStrategy() {
		return m_useAlternative;
	}

	/**
	 * @return a registry like this one for targets nested in the ones found with it: the alternative
	 *         strategies are not used there.
	 */
	public DiscoveryCore getNestedRegistry() {
		// A new instance, so nesting at any depth keeps outputsOnly while useAlternativeStrategy
		// stays false.
		return new DiscoveryCore(m_outputsOnly, false);
	}
}
