package com.ibm.appscan.cli.common.components;

/**
 * The base of the program's shells.
 */
public abstract class BaseShell {
}
