// Stand-in for com.ibm.appscan.frameworks.specinfo.BeanDecl of the framework-modelling engine (not to
// be had): a declared bean (global) with its type and lifespan.
package com.ibm.appscan.frameworks.specinfo;

import java.util.Objects;

/**
 * A bean: id, concrete type and lifespan. Equal when all three are.
 */
public class BeanDecl {

	/**
	 * How long a bean's value lives.
	 */
	public enum BeanLifespan {
		/** For the whole application. */
		GLOBAL,
		/** For one entry point (request). */
		ENTRYPOINT,
		/** For one use. */
		LOCAL
	}

	private final String m_id;
	private final String m_type;
	private final BeanLifespan m_lifespan;

	private BeanDecl(String id, String type, BeanLifespan lifespan) {
		m_id = id;
		m_type = type;
		m_lifespan = lifespan;
	}

	/**
	 * @param id the bean's id
	 * @param type its dotted type name
	 * @param lifespan its lifespan
	 * @return the bean
	 */
	public static BeanDecl makeWithConcreteType(String id, String type, BeanLifespan lifespan) {
		return new BeanDecl(id, type, lifespan);
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return m_id;
	}

	/**
	 * @return the dotted type name
	 */
	public String getType() {
		return m_type;
	}

	/**
	 * @return the lifespan
	 */
	public BeanLifespan getLifespan() {
		return m_lifespan;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BeanDecl && ((BeanDecl) o).m_id.equals(m_id) && ((BeanDecl) o).m_type.equals(m_type)
				&& ((BeanDecl) o).m_lifespan == m_lifespan;
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_id, m_type, m_lifespan);
	}
}
