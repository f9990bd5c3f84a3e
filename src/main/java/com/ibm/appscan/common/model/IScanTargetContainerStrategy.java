package com.ibm.appscan.common.model;

/**
 * Marks a strategy whose target only contains other targets. Targets it creates go to the
 * collector instead of becoming its children, and it needs a target of its own only when it
 * creates none.
 */
public interface IScanTargetContainerStrategy
{
}
