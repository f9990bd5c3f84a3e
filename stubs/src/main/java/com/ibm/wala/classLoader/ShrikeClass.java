// Stand-in for com.ibm.wala.classLoader.ShrikeClass of the WALA analysis library (not served
// here): a class read from a class file, made by the analysis engine.
package com.ibm.wala.classLoader;

/**
 * A class read from a class file.
 */
public abstract class ShrikeClass implements IClass {
}
