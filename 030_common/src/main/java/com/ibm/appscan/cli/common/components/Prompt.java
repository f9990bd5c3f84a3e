/*
 * Builds a prompt string from a context followed by a suffix and prints it through the shared
 * console. The defaults are static and so are shared by every Prompt. The instance values override
 * them, but only when non-empty. Setting a default also sets this instance's current value, and
 * reset copies the defaults back.
 */
package com.ibm.appscan.cli.common.components;

import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.model.IConsole;
import com.ibm.appscan.cli.common.model.IPrompt;

public class Prompt implements IPrompt {
	/**
	 * The console is looked up once, when the Prompt is created.
	 */
	private IConsole m_console = CommonCLICore.getIOConsole();

    private String PROMPT_SUFFIX;
    /**
     * Static: changing this default through one Prompt changes the fallback for all of them.
     */
    private static String DEFAULT_PROMPT_SUFFIX = "> ";
    
    private String PROMPT_CONTEXT;
    private static String DEFAULT_PROMPT_CONTEXT = "";

	public Prompt() {
		this(DEFAULT_PROMPT_CONTEXT);
	}
	
	public Prompt(String context) {
		setPromptContext(context);
	}
	
	@Override
	public void prompt() {
		m_console.print(getPromptMessage());
    }

    public String getPromptMessage() {
    	// With context "scan" and the suffix unset, the result is "scan> ".
    	String s = getPromptContext() + getPromptSuffix();
    	return s;
    }
    
    public void setPromptSuffix(String newSuffix) {
    	PROMPT_SUFFIX = newSuffix;
    }

    public void setPromptContext(String newContext) {
   		PROMPT_CONTEXT = newContext;
    }

    public void setDefaultPromptContext(String newContext) {
    	DEFAULT_PROMPT_CONTEXT = newContext;
		PROMPT_CONTEXT = newContext;
    }

    public void setDefaultPromptSuffix(String newSuffix) {
    	DEFAULT_PROMPT_SUFFIX = newSuffix;
		PROMPT_SUFFIX = newSuffix;
    }

    // Fall back to the defaults when no context or suffix is set.
    public String getPromptContext() {
    	// A null or empty current value falls back to the default, so an instance cannot show an
    	// empty context while the default is non-empty.
    	return (PROMPT_CONTEXT != null && !PROMPT_CONTEXT.isEmpty()) ? PROMPT_CONTEXT : DEFAULT_PROMPT_CONTEXT;
    }
    public String getPromptSuffix() {
    	return (PROMPT_SUFFIX != null && !PROMPT_SUFFIX.isEmpty()) ? PROMPT_SUFFIX : DEFAULT_PROMPT_SUFFIX;
    }
    public String getDefaultPromptContext() {
    	// An empty default is reported as null.
    	return DEFAULT_PROMPT_CONTEXT.isEmpty() ? null : DEFAULT_PROMPT_CONTEXT;
    }
    public String getDefaultPromptSuffix() {
    	return DEFAULT_PROMPT_SUFFIX.isEmpty() ? null : DEFAULT_PROMPT_SUFFIX;
    }

    /**
     * Return the prompt to default state.
     */
    @Override
    public void reset() {
    	// Copies whatever the shared defaults are at the time of the call.
    	PROMPT_CONTEXT = DEFAULT_PROMPT_CONTEXT;
    	PROMPT_SUFFIX = DEFAULT_PROMPT_SUFFIX;
    }
    
    @Override
    public void update(String context, String suffix) {
    	// A null part is left unchanged, while "" is stored; the getters then treat it as unset
    	// and use the default.
    	if (context != null)
    		setPromptContext(context);
    	if (suffix != null)
    		setPromptSuffix(suffix);
    }

    /**
     * Update the default values of the prompt.
     * <p>
     * When defaults are set, the prompt context and suffix will be set
     * to the given values as well.
     * 
     * @param context
     * @param suffix
     */
    @Override
    public void updateDefaults(String context, String suffix) {
    	// These are static, so every Prompt falls back to the new values.
    	if (context != null)
    		setDefaultPromptContext(context);
    	if (suffix != null)
    		setDefaultPromptSuffix(suffix);
    }
}
