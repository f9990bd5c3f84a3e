// Stands in for the EJB Lite container of the application server that hosts the web apps: it makes
// the @Singleton beans, gives them a working TimerService (@Resource), calls their @PostConstruct
// and @Timeout methods, and injects them into the @EJB fields of servlets, filters and listeners.
package stubs.wlp;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.EJBException;
import javax.ejb.ScheduleExpression;
import javax.ejb.Singleton;
import javax.ejb.Timeout;
import javax.ejb.Timer;
import javax.ejb.TimerConfig;
import javax.ejb.TimerHandle;
import javax.ejb.TimerService;

/**
 * The singleton beans of one server.
 */
public class EjbContainer {

	private final Map<Class<?>, Object> m_beans = new LinkedHashMap<Class<?>, Object>();
	private final ScheduledExecutorService m_timers = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "EJB timers"); //$NON-NLS-1$
		t.setDaemon(true);
		return t;
	});

	/**
	 * Makes one instance of each @Singleton class, in the order given, and calls its @PostConstruct
	 * method (every singleton is started at once, as @Startup asks).
	 * @param classes the bean classes found in the EJB packages
	 * @throws ReflectiveOperationException if a bean cannot be made
	 */
	public void start(Collection<Class<?>> classes) throws ReflectiveOperationException {
		for (Class<?> c : classes) {
			if (!c.isAnnotationPresent(Singleton.class))
				continue;
			java.lang.reflect.Constructor<?> ctor = c.getDeclaredConstructor();
			ctor.setAccessible(true);
			Object bean = ctor.newInstance();
			for (Field f : fields(c)) {
				// Only TimerService fields get a @Resource value; every other @Resource field
				// stays null, unlike a real container, which injects those resources too.
				if (f.isAnnotationPresent(Resource.class) && f.getType() == TimerService.class)
					set(f, bean, new Timers(bean));
			}
			m_beans.put(c, bean);
			// Only the first @PostConstruct method found, starting at the bean's own class, is
			// called, unlike a real container, which also calls those of superclasses, superclass
			// first.
			invoke(bean, PostConstruct.class);
		}
	}

	/**
	 * Sets each @EJB field of a component to the singleton of the field's type.
	 * @param component a servlet, filter or listener
	 * @throws IllegalAccessException if a field cannot be set
	 */
	public void inject(Object component) throws IllegalAccessException {
		for (Field f : fields(component.getClass())) {
			// The bean is found by the field's exact class, so a field typed by an interface gets
			// null, and the object set is the bean itself, not a proxy, so business calls run
			// without the container's write lock.
			if (f.isAnnotationPresent(EJB.class))
				set(f, component, m_beans.get(f.getType()));
		}
	}

	/**
	 * @param type a bean class
	 * @return its singleton, or null
	 */
	public <T> T getBean(Class<T> type) {
		return type.cast(m_beans.get(type));
	}

	/**
	 * @param type a bean class
	 * @return the bean's timers that have not expired; each is a Runnable that expires it at once
	 */
	public Collection<Timer> getTimers(Class<?> type) {
		List<Timer> timers = new ArrayList<Timer>();
		for (Field f : fields(type)) {
			if (f.isAnnotationPresent(Resource.class) && f.getType() == TimerService.class) {
				f.setAccessible(true);
				try {
					timers.addAll(((TimerService) f.get(m_beans.get(type))).getTimers());
				} catch (IllegalAccessException e) {
					throw new EJBException(e);
				}
			}
		}
		return timers;
	}

	/**
	 * Cancels every timer.
	 */
	public void stop() {
		// No @PreDestroy method is called, unlike a real container, which calls it on each
		// singleton at shutdown.
		m_timers.shutdownNow();
	}

	private static List<Field> fields(Class<?> c) {
		List<Field> fields = new ArrayList<Field>();
		for (; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields())
				fields.add(f);
		}
		return fields;
	}

	private static void set(Field f, Object target, Object value) throws IllegalAccessException {
		f.setAccessible(true);
		f.set(target, value);
	}

	/**
	 * Calls the bean's method carrying the annotation, if any. Singleton beans are locked for
	 * writing by default, so the call holds the bean's lock.
	 */
	private static void invoke(Object bean, Class<? extends java.lang.annotation.Annotation> annotation, Object... args) {
		for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (!m.isAnnotationPresent(annotation))
					continue;
				m.setAccessible(true);
				try {
					synchronized (bean) {
						m.invoke(bean, m.getParameterCount() == 0 ? new Object[0] : args);
					}
				} catch (InvocationTargetException e) {
					throw new EJBException(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
				} catch (IllegalAccessException e) {
					throw new EJBException(e);
				}
				return;
			}
		}
	}

	/**
	 * The TimerService of one bean: its timers run the bean's @Timeout method. Timers live in
	 * memory only; calendar timers are not offered.
	 */
	private class Timers implements TimerService {

		private final Object m_bean;
		private final List<Timer> m_list = new CopyOnWriteArrayList<Timer>();

		Timers(Object bean) {
			m_bean = bean;
		}

		private Timer schedule(long delay, long interval, Serializable info) {
			if (delay < 0 || interval < 0)
				throw new IllegalArgumentException();
			return new OneTimer(this, delay, interval, info);
		}

		@Override
		public Timer createTimer(long duration, Serializable info) {
			return schedule(duration, 0, info);
		}

		@Override
		public Timer createSingleActionTimer(long duration, TimerConfig config) {
			return schedule(duration, 0, config == null ? null : config.getInfo());
		}

		@Override
		public Timer createTimer(long initialDuration, long intervalDuration, Serializable info) {
			return schedule(initialDuration, intervalDuration, info);
		}

		@Override
		public Timer createIntervalTimer(long initialDuration, long intervalDuration, TimerConfig config) {
			return schedule(initialDuration, intervalDuration, config == null ? null : config.getInfo());
		}

		@Override
		public Timer createTimer(Date expiration, Serializable info) {
			// A past date gives a negative delay and so IllegalArgumentException, unlike a real
			// container, where such a timer expires at once.
			return schedule(expiration.getTime() - System.currentTimeMillis(), 0, info);
		}

		@Override
		public Timer createSingleActionTimer(Date expiration, TimerConfig config) {
			return createSingleActionTimer(Math.max(0, expiration.getTime() - System.currentTimeMillis()), config);
		}

		@Override
		public Timer createTimer(Date initialExpiration, long intervalDuration, Serializable info) {
			return schedule(Math.max(0, initialExpiration.getTime() - System.currentTimeMillis()), intervalDuration, info);
		}

		@Override
		public Timer createIntervalTimer(Date initialExpiration, long intervalDuration, TimerConfig config) {
			return createTimer(initialExpiration, intervalDuration, config == null ? null : config.getInfo());
		}

		@Override
		public Timer createCalendarTimer(ScheduleExpression schedule) {
			throw new UnsupportedOperationException("calendar timers"); //$NON-NLS-1$
		}

		@Override
		public Timer createCalendarTimer(ScheduleExpression schedule, TimerConfig config) {
			throw new UnsupportedOperationException("calendar timers"); //$NON-NLS-1$
		}

		@Override
		public Collection<Timer> getTimers() {
			return new ArrayList<Timer>(m_list);
		}

		@Override
		public Collection<Timer> getAllTimers() {
			// Only this bean's timers are returned, unlike a real container, which returns every
			// timer of the module.
			return getTimers();
		}
	}

	/**
	 * A timer; running it (as the scheduler does when it expires) calls the bean's @Timeout method.
	 */
	private class OneTimer implements Timer, Runnable {

		private final Timers m_service;
		private final long m_interval;
		private final Serializable m_info;
		private final ScheduledFuture<?> m_future;
		private volatile long m_next;

		OneTimer(Timers service, long delay, long interval, Serializable info) {
			m_service = service;
			m_interval = interval;
			m_info = info;
			m_next = System.currentTimeMillis() + delay;
			service.m_list.add(this);
			m_future = interval > 0 ? m_timers.scheduleAtFixedRate(this, delay, interval, TimeUnit.MILLISECONDS)
					: m_timers.schedule(this, delay, TimeUnit.MILLISECONDS);
		}

		/**
		 * Expires the timer: a single-action timer is gone before the callback runs, so the
		 * callback may make a new one.
		 */
		@Override
		public void run() {
			if (m_interval > 0)
				m_next += m_interval;
			else {
				m_future.cancel(false);
				m_service.m_list.remove(this);
			}
			// A failed callback is not retried, unlike a real container; for an interval timer the
			// exception also stops all later runs, as ScheduledExecutorService does.
			invoke(m_service.m_bean, Timeout.class, this);
		}

		@Override
		public void cancel() {
			// Calls on a cancelled or expired timer keep answering here, unlike a real container,
			// which throws NoSuchObjectLocalException.
			m_future.cancel(false);
			m_service.m_list.remove(this);
		}

		@Override
		public long getTimeRemaining() {
			return Math.max(0, m_next - System.currentTimeMillis());
		}

		@Override
		public Date getNextTimeout() {
			return new Date(m_next);
		}

		@Override
		public ScheduleExpression getSchedule() {
			throw new IllegalStateException("not a calendar timer"); //$NON-NLS-1$
		}

		@Override
		public boolean isPersistent() {
			// Always false, whereas createTimer and a default TimerConfig give persistent timers
			// in a real container.
			return false;
		}

		@Override
		public boolean isCalendarTimer() {
			return false;
		}

		@Override
		public Serializable getInfo() {
			return m_info;
		}

		@Override
		public TimerHandle getHandle() {
			throw new IllegalStateException("timers are not persistent"); //$NON-NLS-1$
		}
	}
}
