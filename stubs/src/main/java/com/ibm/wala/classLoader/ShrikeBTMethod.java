// Stand-in for com.ibm.wala.classLoader.ShrikeBTMethod of the WALA analysis library (not served
// here): a method read from a class file, made by the analysis engine.
package com.ibm.wala.classLoader;

import com.ibm.wala.shrikeCT.InvalidClassFileException;

/**
 * A method read from a class file.
 */
public abstract class ShrikeBTMethod implements IMethod {

	/**
	 * @param instructionIndex the index of an instruction of the method
	 * @return the bytecode index of that instruction
	 * @throws InvalidClassFileException if the method's bytecode cannot be read
	 */
	public abstract int getBytecodeIndex(int instructionIndex) throws InvalidClassFileException;
}
