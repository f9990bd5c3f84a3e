/*
 * Converts WALA type names into the dotted form used in synthetic signatures, and finds source
 * positions for classes and methods loaded from bytecode. The position helpers return null unless
 * the class is a ShrikeClass whose loader is a ClassLoaderImpl. Method positions take the source
 * file name from the loader, or else build one from the class name plus ".java". They then turn it
 * into a full path against the given source directories with JavaUtils.
 */
package com.ibm.appscan.frameworks.handlers.spring3;

import com.ibm.appscan.frameworks.analyzers.generic.LangIndependentWalaUtil;
import com.ibm.appscan.frameworks.util.FilePositionInfo;
import com.ibm.appscan.frameworks.util.JavaUtils;
import com.ibm.appscan.frameworks.util.VDBJavaUtil;
import com.ibm.wala.classLoader.ClassLoaderImpl;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IClassLoader;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.classLoader.ShrikeBTMethod;
import com.ibm.wala.classLoader.ShrikeClass;
import com.ibm.wala.ipa.callgraph.AnalysisCache;
import com.ibm.wala.shrikeCT.InvalidClassFileException;
import com.ibm.wala.ssa.IR;
import com.ibm.wala.ssa.SSAInstruction;
import com.ibm.wala.types.TypeReference;

import java.util.Iterator;
import java.util.List;

public class Util {
    public static String getVDBSignature(IClass clazz) {
        // For example, "Lcom/x/Form" becomes "com.x.Form"; a name without a leading "L" only has
        // its slashes replaced.
        String VdbClazzSignature = clazz.getName().toString();
        VdbClazzSignature = VdbClazzSignature.replace("/", ".");
        
		if (VdbClazzSignature.startsWith("L")) {
			VdbClazzSignature = VdbClazzSignature.substring(1,
					VdbClazzSignature.length());
		}
        
        return VdbClazzSignature;
    }
    
    /**
     * Same conversion as the IClass overload, applied to a TypeReference's name.
     */
    public static String getVDBSignature(TypeReference type) {
        String VdbClazzSignature = type.getName().toString();
        VdbClazzSignature = VdbClazzSignature.replace("/", ".");
        
		if (VdbClazzSignature.startsWith("L")) {
			VdbClazzSignature = VdbClazzSignature.substring(1,
					VdbClazzSignature.length());
		}
        
        return VdbClazzSignature;
    }
    
    static String cleanString(String text) {
        String result = null;       
        if (text != null) {
                // Keeps the text after "=[" and drops the last two characters, e.g. "list=[a, b]}"
                // gives "a, b"; null input gives null.
                result = text.substring(text.indexOf("=[") + 2, text.length() - 2);
        }
        return result;
    }
    
	public static FilePositionInfo getMethodPosition(IMethod method, List<String> sourceDirectoryList) {
		FilePositionInfo posInfo = null;
		// Any other class or loader kind leaves posInfo null.
		if (method.getDeclaringClass() instanceof ShrikeClass) {
			ShrikeClass sc = (ShrikeClass) (method.getDeclaringClass());
			IClassLoader classLoader = sc.getClassLoader();
			if (classLoader instanceof ClassLoaderImpl) {
				
				String sourceFileName = ((ClassLoaderImpl) classLoader).getSourceFileName(sc);
				
				if (sourceFileName == null) {
					sourceFileName = Util.getMethodSourceFileName(method);
				}
				
				String sourceFileNameFullPath = JavaUtils
						.getSourceFileNameFullPath(sourceFileName, sourceDirectoryList);
				
				// Uses the line of bytecode index 0, the method's first instruction, with column
				// 0.
				posInfo = FilePositionInfo.make(sourceFileNameFullPath, method
						.getLineNumber(0), 0);
			}
		}
		return posInfo;
	}
	
	public static FilePositionInfo getClassPosition(IClass clazz) {
		FilePositionInfo posInfo = null;
		if (clazz instanceof ShrikeClass) {
			ShrikeClass sc = (ShrikeClass) clazz;
			IClassLoader classLoader = sc.getClassLoader();
			if (classLoader instanceof ClassLoaderImpl) {
				String filePath = ((ClassLoaderImpl) classLoader).getSourceFileName(sc);
				if (filePath != null) {	
					posInfo = FilePositionInfo.make(filePath, 1, 0);
				}
			}
		}
		return posInfo;
	}
	
	
	public static FilePositionInfo getMethodLastPosition(IMethod method, IClass currentClass, List<String> sourceDirectoryList) {
		
		IR ir= null;
		FilePositionInfo posInfo = null;
		
		// A fresh cache per call means the IR is rebuilt each time rather than shared with other
		// analyses.
		AnalysisCache cache = new AnalysisCache();
		ir = LangIndependentWalaUtil.getIR(method, cache);
		
		Iterator<SSAInstruction> instructionIterator = ir.iterateNormalInstructions();
		SSAInstruction currentInstruction = null;
		// get the last valid line number that could be mapped to an AST node
		int returnLineNumber = -1;
		int bcIndex =-1;
		int instructionIndex = -1;
		while (instructionIterator.hasNext()) {
			currentInstruction = instructionIterator.next();
			if (currentInstruction != null) {
				instructionIndex = currentInstruction.iindex;
				try {
					// Instruction indices are mapped to bytecode indices first, because line
					// numbers are looked up by bytecode index.
					if (instructionIndex >= 0 && method instanceof ShrikeBTMethod) {
						bcIndex = ((ShrikeBTMethod)method).getBytecodeIndex(instructionIndex);
						int thisLineNumber = method.getLineNumber(bcIndex);
						if (thisLineNumber > returnLineNumber)
	                     	returnLineNumber = thisLineNumber;
					}
				} catch (InvalidClassFileException e) {
					// instructions without a bytecode index are skipped
				}
			}
		}
		
		// Handle the location for the line number
		if (returnLineNumber > 0 && method.getDeclaringClass() instanceof ShrikeClass) {
			// Reached only when some instruction gave a positive line; otherwise the method
			// returns null.
			ShrikeClass sc = (ShrikeClass) (method.getDeclaringClass());
			IClassLoader classLoader = sc.getClassLoader();
			if (classLoader instanceof ClassLoaderImpl) {
				String sourceFileName = ((ClassLoaderImpl) classLoader).getSourceFileName(sc);
				
				if (sourceFileName == null) {
					sourceFileName = Util.getMethodSourceFileName(method);
				}
				
				String sourceFileNameFullPath = JavaUtils.getSourceFileNameFullPath(sourceFileName, sourceDirectoryList);
				
				posInfo = FilePositionInfo.make(sourceFileNameFullPath, returnLineNumber, 0);
			}
		}

	return posInfo;
	}

	private static String getMethodSourceFileName(IMethod method) {
		String classFullName = method.getDeclaringClass().getName().toString();
		classFullName = VDBJavaUtil.jvmToVDBType(classFullName);
		// If the converted name is "com.x.Form", the text after the last dot gives "Form.java"; a
		// name without dots is used whole.
		int lastDotIndex = classFullName.lastIndexOf('.');
		String className = null;
		if (lastDotIndex != -1) {
			// don't include the '.' symbol
			className = classFullName.substring(lastDotIndex + 1);
		} else {
			className = classFullName;
		}
		String sourceFileName = className + ".java";
		return sourceFileName;
	}

}
