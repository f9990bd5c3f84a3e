/*
 * Arms a single-action timer at startup; each timeout re-arms it if poke set the flag since the
 * last check, otherwise stops the server through ShutdownHelper.
 */
package com.ibm.appscan.ejb;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.Timeout;
import javax.ejb.TimerConfig;
import javax.ejb.TimerService;

// Stops the server when no poke has arrived within the timer interval
@Singleton
@Startup
public class ShutdownAgent
{
	/**
	 * 1000 * 60 * 20 = 1,200,000 ms, which is 20 minutes.
	 */
	private static final long DURATION = (long)1000*60*20;
	
	@Resource
	private TimerService m_timerService;
	private boolean m_poked = false;
	
	@PostConstruct
	void newTimer()
	{
		m_timerService.createSingleActionTimer(DURATION, new TimerConfig(null, false));
	}
	
	@Timeout
	void isAlive()
	{
		if (m_poked)
		{
			m_poked = false;
			// Single-action timers fire only once, so each live interval schedules the next one.
			newTimer();
		}
		else
			ShutdownHelper.shutdown();
	}
	
	public void poke()
	{
		m_poked = true;
	}
}
