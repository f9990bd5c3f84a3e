package com.ibm.appscan.vdb.misc;

import com.ibm.appscan.vdb.exception.VDBGeneralException;

import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a fixed pool with one thread per available processor. Each task is recorded so
 * that waitForThreads can wait for exactly that many completions.
 */
public class VdbThreadPool {
	private int m_submittedTasks;
	private int m_size = Runtime.getRuntime().availableProcessors();
	CompletionService<String> m_threadPool;
	private ExecutorService m_executor;
	
	public VdbThreadPool(){
		init();
	}
	
	private void init(){
		m_executor = Executors.newFixedThreadPool(m_size);
		m_threadPool = new ExecutorCompletionService<String>(m_executor);
	}
	
	public void submit(Runnable runner){
		m_threadPool.submit(runner, "pass");
		m_submittedTasks++;
	}
	
	public void waitForThreads() throws VDBGeneralException {
		// Takes one completion per submitted task, so this returns only after that many tasks have
		// finished. An interrupt, or a task that threw, stops the wait with a VDBGeneralException.
		try {
			for(int x = 0; x < m_submittedTasks; x++){
				try {
					m_threadPool.take().get();
				} catch (InterruptedException | ExecutionException e) {
					throw new VDBGeneralException(e, "Error processing thread pool");
				}			
			}
		} finally {
			m_submittedTasks = 0;
			m_executor.shutdown();
			init();
		}
	}
}
