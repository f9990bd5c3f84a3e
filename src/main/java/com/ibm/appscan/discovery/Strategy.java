/*
 * Holds the root file or directory and the registry that concrete strategies use, and derives the
 * name, path and saved class name from them. A reload creates the subclass through its public
 * no-argument constructor and then calls init. Until init runs, the root is null and getName and
 * getPath return null.
 */
package com.ibm.appscan.discovery;

import com.ibm.appscan.common.model.ScanTargetStrategy;

import java.io.File;

/**
 * The base of the strategies that the factories create. A strategy is saved by its class name and
 * reloaded with its no-argument constructor followed by {@link #init(File, IStrategyFactoryRegistry)}.
 */
public abstract class Strategy extends ScanTargetStrategy {

	private File m_root;
	private IStrategyFactoryRegistry m_registry;

	/**
	 * Creates a strategy that still needs init.
	 */
	public Strategy() {
	}

	/**
	 * Sets the file or directory of this strategy and the registry used to find nested targets.
	 * 
	 * @param root the file or directory of the target.
	 * @param registry the registry, or null for the default one.
	 */
	public void init(File root, IStrategyFactoryRegistry registry) {
		m_root = root;
		m_registry = registry;
	}

	/**
	 * @return the file or directory given to init, or null.
	 */
	protected File getRoot() {
		return m_root;
	}

	/**
	 * @return the registry given to init, else the default registry.
	 */
	protected IStrategyFactoryRegistry getRegistry() {
		// With no registry, a new registry is made on every call, one that asks all factories and
		// gives no alternative strategies; nothing is cached, so two calls return different
		// objects.
		return m_registry != null ? m_registry : new DiscoveryCore(false, false);
	}

	/**
	 * @return the name of the root file or directory.
	 */
	@Override
	public String getName() {
		return m_root == null ? null : m_root.getName();
	}

	/**
	 * @return the path of the root file or directory.
	 */
	@Override
	public String getPath() {
		return m_root == null ? null : m_root.getPath();
	}

	/**
	 * @return the class name of this strategy, under which it is saved.
	 */
	@Override
	public String getStrategyClass() {
		return getClass().getName();
	}
}
