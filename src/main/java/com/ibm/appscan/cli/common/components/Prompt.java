/*
 * Builds a prompt string from a context followed by a suffix and prints it through the shared
 * console. Each instance keeps its own context and suffix, but the defaults are static and shared
 * by every Prompt, so updateDefaults on one instance changes the fallback for all of them. A null
 * or empty instance value falls back to the default when the prompt is built.
 */
package com.ibm.appscan.cli.common.components;

import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.model.IConsole;
import com.ibm.appscan.cli.common.model.IPrompt;

/**
 * Implementation of the IPrompt interface.
 * 
 */
public class Prompt implements IPrompt {
	/**
	 * Taken from CommonCLICore when the Prompt is created.
	 */
	private IConsole m_console = CommonCLICore.getIOConsole();
	private String PROMPT_SUFFIX; 
	private static String DEFAULT_PROMPT_SUFFIX = "> ";
	private String PROMPT_CONTEXT;
	private static String DEFAULT_PROMPT_CONTEXT = "";
	
	/**
	 * No-arg constructor.
	 */
	public Prompt()
	{
		// The default context starts empty, so the first prompt is "> ".
		this(DEFAULT_PROMPT_CONTEXT);
	}
	/**
	 * Constructor with prompt context String
	 * @param context the prompt context
	 */
	public Prompt(String context)
	{
		setPromptContext(context);
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.cli.common.model.IPrompt#prompt()
	 */
	@Override
	public void prompt() {
		m_console.print( getPromptMessage() );
	}


	public String getPromptMessage()
	{
		return getPromptContext() + getPromptSuffix();
	}


	public void setPromptSuffix(String newSuffix) {
		PROMPT_SUFFIX = newSuffix;
	}


	public void setPromptContext(String newContext) {
		PROMPT_CONTEXT = newContext;
	}
	
	public void setDefaultPromptContext(String newContext)
	{
		DEFAULT_PROMPT_CONTEXT = newContext;
		PROMPT_CONTEXT = newContext;
	}

	public void setDefaultPromptSuffix(String newSuffix)
	{
		DEFAULT_PROMPT_SUFFIX = newSuffix;
		PROMPT_SUFFIX = newSuffix;
	}
	
	public String getPromptContext()
	{
		// With the context set to "" and the default "build", this returns "build" and the prompt
		// is "build> ".
		return ((PROMPT_CONTEXT == null || PROMPT_CONTEXT.isEmpty()) ? DEFAULT_PROMPT_CONTEXT : PROMPT_CONTEXT);
	}


	public String getPromptSuffix()
	{
		return ((PROMPT_SUFFIX == null || PROMPT_SUFFIX.isEmpty()) ? DEFAULT_PROMPT_SUFFIX : PROMPT_SUFFIX);
	}
	
	public String getDefaultPromptContext()
	{
		// An empty default is reported as null.
		return (DEFAULT_PROMPT_CONTEXT.isEmpty() ? null: DEFAULT_PROMPT_CONTEXT);
	}


	public String getDefaultPromptSuffix()
	{
		return (DEFAULT_PROMPT_SUFFIX.isEmpty() ? null: DEFAULT_PROMPT_SUFFIX);
	}


	/* (non-Javadoc)
	 * @see com.ibm.appscan.cli.common.model.IPrompt#reset()
	 */
	@Override
	public void reset() {
		// Copies the current shared defaults, including any set later by updateDefaults.
		PROMPT_CONTEXT = DEFAULT_PROMPT_CONTEXT;
		PROMPT_SUFFIX = DEFAULT_PROMPT_SUFFIX;
	}
	
	@Override
	public void update(String context, String suffix)
	{
		// A null argument leaves that part unchanged; passing "" instead makes the getters fall
		// back to the default.
		if (context != null)
		{
			setPromptContext(context);
		}
		if (suffix != null)
		{
			setPromptSuffix(suffix);
		}
	}


	@Override
	public void updateDefaults(String context, String suffix)
	{
		if (context != null)
		{
			setDefaultPromptContext(context);
		}
		if (suffix != null)
		{
			setDefaultPromptSuffix(suffix);
		}
	}


}
