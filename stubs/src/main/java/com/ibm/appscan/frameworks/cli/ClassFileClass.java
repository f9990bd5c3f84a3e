// Stand-in for the classes, methods and fields that the framework-modelling engine (not to be had)
// shows the framework handlers: WALA's IClass, IMethod and IField over a class file read with BCEL.
package com.ibm.appscan.frameworks.cli;

import com.ibm.wala.classLoader.ClassLoaderImpl;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IClassLoader;
import com.ibm.wala.classLoader.IField;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.classLoader.ShrikeBTMethod;
import com.ibm.wala.classLoader.ShrikeClass;
import com.ibm.wala.shrikeCT.AnnotationsReader;
import com.ibm.wala.shrikeCT.InvalidClassFileException;
import com.ibm.wala.types.ClassLoaderReference;
import com.ibm.wala.types.MethodReference;
import com.ibm.wala.types.TypeName;
import com.ibm.wala.types.TypeReference;
import com.ibm.wala.types.annotations.Annotation;
import com.ibm.wala.util.strings.Atom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.bcel.classfile.AnnotationEntry;
import org.apache.bcel.classfile.ArrayElementValue;
import org.apache.bcel.classfile.Attribute;
import org.apache.bcel.classfile.ElementValue;
import org.apache.bcel.classfile.ElementValuePair;
import org.apache.bcel.classfile.EnumElementValue;
import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.LocalVariable;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.classfile.ParameterAnnotationEntry;
import org.apache.bcel.classfile.ParameterAnnotations;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.Type;

/**
 * A class read from its class file: its methods, fields, annotations and direct supertypes.
 */
public class ClassFileClass extends ShrikeClass {
	private final ClassFileApp m_app;
	private final JavaClass m_class;
	private final ClassLoaderImpl m_loader;
	private final TypeReference m_reference;
	private final List<IMethod> m_methods = new ArrayList<IMethod>();
	private final List<ClassFileField> m_fields = new ArrayList<ClassFileField>();

	/**
	 * @param app the application, which finds the supertypes
	 * @param javaClass the parsed class file
	 * @param loader the loader the class belongs to
	 */
	public ClassFileClass(ClassFileApp app, JavaClass javaClass, ClassLoaderImpl loader) {
		m_app = app;
		m_class = javaClass;
		m_loader = loader;
		m_reference = TypeReference.findOrCreate(loader.getReference(), "L" + javaClass.getClassName().replace('.', '/')); //$NON-NLS-1$
		for (Method method : javaClass.getMethods()) {
			m_methods.add(new ClassFileMethod(method));
		}
		for (Field field : javaClass.getFields()) {
			m_fields.add(new ClassFileField(field));
		}
	}

	@Override
	public TypeName getName() {
		return m_reference.getName();
	}

	@Override
	public TypeReference getReference() {
		return m_reference;
	}

	@Override
	public IClassLoader getClassLoader() {
		return m_loader;
	}

	@Override
	public boolean isInterface() {
		return m_class.isInterface();
	}

	@Override
	public boolean isAbstract() {
		return m_class.isAbstract();
	}

	@Override
	public Collection<IMethod> getDeclaredMethods() {
		return m_methods;
	}

	@Override
	public Collection<IField> getAllInstanceFields() {
		List<IField> result = new ArrayList<IField>();
		for (ClassFileClass c = this; c != null; c = c.getSuperclass()) {
			for (ClassFileField field : c.m_fields) {
				if (!field.m_field.isStatic()) {
					result.add(field);
				}
			}
		}
		return result;
	}

	@Override
	public Collection<IField> getAllFields() {
		List<IField> result = new ArrayList<IField>();
		for (ClassFileClass c = this; c != null; c = c.getSuperclass()) {
			result.addAll(c.m_fields);
		}
		return result;
	}

	@Override
	public String getSourceFileName() {
		String name = m_class.getSourceFileName();
		return "<Unknown>".equals(name) ? null : name; //$NON-NLS-1$
	}

	/**
	 * @return the superclass, or null when it is not found (or this is java.lang.Object)
	 */
	public ClassFileClass getSuperclass() {
		String name = m_class.getSuperclassName();
		return name.equals(m_class.getClassName()) ? null : m_app.lookup(name);
	}

	/**
	 * @return the directly implemented interfaces that are found
	 */
	public List<ClassFileClass> getDirectInterfaces() {
		List<ClassFileClass> result = new ArrayList<ClassFileClass>();
		for (String name : m_class.getInterfaceNames()) {
			ClassFileClass c = m_app.lookup(name);
			if (c != null) {
				result.add(c);
			}
		}
		return result;
	}

	/**
	 * @return the annotations of the class
	 */
	public Collection<Annotation> getAnnotations() {
		return annotations(m_class.getAnnotationEntries());
	}

	/**
	 * @param jvmType a type in descriptor form, such as "Ljava/lang/String;" or "[I"
	 * @return the type's reference, named without the trailing ';'
	 */
	static TypeReference type(String jvmType) {
		// Every reference is made in the Application loader, whatever loader the class came from,
		// whereas WALA's ShrikeClass and ShrikeBTMethod name field, parameter and return types
		// under the declaring class's loader.
		return TypeReference.findOrCreate(ClassLoaderReference.Application,
				jvmType.endsWith(";") ? jvmType.substring(0, jvmType.length() - 1) : jvmType); //$NON-NLS-1$
	}

	private static Collection<Annotation> annotations(AnnotationEntry[] entries) {
		List<Annotation> result = new ArrayList<Annotation>();
		for (AnnotationEntry entry : entries) {
			Map<String, AnnotationsReader.ElementValue> arguments = new HashMap<String, AnnotationsReader.ElementValue>();
			for (ElementValuePair pair : entry.getElementValuePairs()) {
				arguments.put(pair.getNameString(), value(pair.getValue()));
			}
			result.add(Annotation.makeWithNamed(type(entry.getAnnotationType()), arguments));
		}
		return result;
	}

	private static AnnotationsReader.ElementValue value(ElementValue value) {
		if (value instanceof ArrayElementValue) {
			ElementValue[] elements = ((ArrayElementValue) value).getElementValuesArray();
			AnnotationsReader.ElementValue[] values = new AnnotationsReader.ElementValue[elements.length];
			for (int i = 0; i < elements.length; i++) {
				values[i] = value(elements[i]);
			}
			return new AnnotationsReader.ArrayElementValue(values);
		}
		if (value instanceof EnumElementValue) {
			// Only the constant's name is kept, and the enum type is lost, where WALA's
			// AnnotationsReader gives an EnumElementValue holding both the type and the name.
			return new AnnotationsReader.ConstantElementValue(((EnumElementValue) value).getEnumValueString());
		}
		// Every other value, numbers, class literals and nested annotations included, becomes a
		// constant holding BCEL's string form, where WALA's reader keeps typed constants and gives
		// nested annotations their own element value.
		return new AnnotationsReader.ConstantElementValue(value.stringifyValue());
	}

	/**
	 * A method of the class. Parameter 0 of an instance method is the receiver.
	 */
	public class ClassFileMethod extends ShrikeBTMethod {
		private final Method m_method;
		private final Type[] m_arguments;

		ClassFileMethod(Method method) {
			m_method = method;
			m_arguments = method.getArgumentTypes();
		}

		@Override
		public Atom getName() {
			return Atom.findOrCreateUnicodeAtom(m_method.getName());
		}

		@Override
		public String getSignature() {
			return m_class.getClassName() + "." + m_method.getName() + m_method.getSignature(); //$NON-NLS-1$
		}

		@Override
		public int getNumberOfParameters() {
			return m_arguments.length + (m_method.isStatic() ? 0 : 1);
		}

		@Override
		public TypeReference getParameterType(int i) {
			if (m_method.isStatic()) {
				return type(m_arguments[i].getSignature());
			}
			return i == 0 ? m_reference : type(m_arguments[i - 1].getSignature());
		}

		@Override
		public boolean hasLocalVariableTable() {
			return m_method.getLocalVariableTable() != null;
		}

		@Override
		public String getLocalVariableName(int bcIndex, int localNumber) {
			LocalVariable local = hasLocalVariableTable() ? m_method.getLocalVariableTable().getLocalVariable(localNumber, bcIndex) : null;
			return local == null ? null : local.getName();
		}

		@Override
		public TypeReference getReturnType() {
			return type(m_method.getReturnType().getSignature());
		}

		@Override
		public IClass getDeclaringClass() {
			return ClassFileClass.this;
		}

		@Override
		public int getLineNumber(int bcIndex) {
			return m_method.getLineNumberTable() == null ? -1 : m_method.getLineNumberTable().getSourceLine(bcIndex);
		}

		@Override
		public MethodReference getReference() {
			return MethodReference.findOrCreate(m_reference, m_method.getName(), m_method.getSignature());
		}

		@Override
		public boolean isAbstract() {
			return m_method.isAbstract();
		}

		@Override
		public boolean isPublic() {
			return m_method.isPublic();
		}

		@Override
		public int getBytecodeIndex(int instructionIndex) throws InvalidClassFileException {
			int[] positions = m_method.getCode() == null ? new int[0] : new InstructionList(m_method.getCode().getCode()).getInstructionPositions();
			if (instructionIndex < 0 || instructionIndex >= positions.length) {
				throw new InvalidClassFileException(instructionIndex, "no instruction " + instructionIndex + " in " + getSignature()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return positions[instructionIndex];
		}

		/**
		 * @return the annotations of the method
		 */
		public Collection<Annotation> getAnnotations() {
			return annotations(m_method.getAnnotationEntries());
		}

		/**
		 * @return the annotations of each declared parameter, from the visible and invisible
		 *         parameter annotations of the class file
		 */
		@SuppressWarnings("unchecked")
		public Collection<Annotation>[] getParameterAnnotations() {
			Collection<Annotation>[] result = new Collection[m_arguments.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = new ArrayList<Annotation>();
			}
			for (Attribute attribute : m_method.getAttributes()) {
				if (attribute instanceof ParameterAnnotations) {
					ParameterAnnotationEntry[] entries = ((ParameterAnnotations) attribute).getParameterAnnotationEntries();
					// javac may leave out leading synthetic parameters (an inner class's outer instance)
					int offset = result.length - entries.length;
					for (int i = 0; i < entries.length && offset + i >= 0; i++) {
						result[offset + i].addAll(annotations(entries[i].getAnnotationEntries()));
					}
				}
			}
			return result;
		}
	}

	/**
	 * A field of the class.
	 */
	public class ClassFileField implements IField {
		private final Field m_field;

		ClassFileField(Field field) {
			m_field = field;
		}

		@Override
		public Atom getName() {
			return Atom.findOrCreateUnicodeAtom(m_field.getName());
		}

		@Override
		public IClass getDeclaringClass() {
			return ClassFileClass.this;
		}

		@Override
		public TypeReference getFieldTypeReference() {
			return type(m_field.getSignature());
		}

		/**
		 * @return the annotations of the field
		 */
		public Collection<Annotation> getAnnotations() {
			return annotations(m_field.getAnnotationEntries());
		}
	}
}
