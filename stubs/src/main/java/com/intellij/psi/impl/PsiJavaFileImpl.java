// Stands in for the IntelliJ platform's Java PSI (com.intellij.psi.impl, not served): a Java source file
// read from its text: package, imports, the classes and their method headers (annotations, modifiers,
// parameter and return types, with class names qualified through the imports, java.lang, the JDK and
// the file's package). Changes (annotations, imports) are written to the file.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiImportList;
import com.intellij.psi.PsiImportStatement;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiParameterList;
import com.intellij.psi.PsiType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Java source file.
 */
public class PsiJavaFileImpl implements PsiJavaFile {

	private static final Pattern PACKAGE = Pattern.compile("(?m)^\\s*package\\s+([\\w.]+)\\s*;"); //$NON-NLS-1$
	private static final Pattern IMPORT = Pattern.compile("(?m)^\\s*import\\s+(static\\s+)?([\\w.]+?)(\\.\\*)?\\s*;[^\\n]*\\n?"); //$NON-NLS-1$
	private static final Pattern CLASS = Pattern.compile("\\b(?:class|interface|enum|record)\\s+(\\w+)"); //$NON-NLS-1$
	private static final Pattern METHOD = Pattern.compile("(?m)^[ \\t]*((?:@[\\w.]+(?:\\([^)]*\\))?\\s*|(?:public|protected|private|static|final|synchronized|abstract|native|strictfp|default)\\s+)*)" //$NON-NLS-1$
			+ "(?:<[^>]*>\\s*)?([\\w.$]+(?:<[^;{}()]*>)?(?:\\[\\])*)\\s+(\\w+)\\s*\\(([^)]*)\\)"); //$NON-NLS-1$
	private static final Set<String> NOT_TYPES = new HashSet<String>(Arrays.asList("return", "new", "throw", "else", "case", "public", "protected", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			"private", "static", "final", "abstract", "synchronized", "native", "default")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	private static final Set<String> PRIMITIVES = new HashSet<String>(Arrays.asList("void", "boolean", "byte", "char", "short", "int", "long", "float", "double")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$

	private Project m_project;
	private VirtualFile m_file;

	/**
	 * @param project the project.
	 * @param file a Java source file.
	 */
	public PsiJavaFileImpl(Project project, VirtualFile file) {
		m_project = project;
		m_file = file;
	}

	/**
	 * @param name the imported class, or the package of an on-demand import.
	 * @param onDemand true for "import name.*;".
	 * @return an import statement that is not yet in a file.
	 */
	public static PsiImportStatement newImport(String name, boolean onDemand) {
		// This import belongs to no file, so getContainingFile gives null, where the platform's
		// factory puts new elements in a non-physical file.
		return new Import(null, name, onDemand, 0, 0);
	}

	@Override
	public String getText() {
		try {
			// Reads the file from disk on every call, so each element works on the current disk
			// text rather than on a parsed tree held in memory as in the platform.
			return new String(Files.readAllBytes(m_file.toNioPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void setText(String text) {
		try {
			// Writes straight to disk, with no document, undo or write action as the platform's
			// PSI changes go through.
			Files.write(m_file.toNioPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public TextRange getTextRange() {
		return new TextRange(0, getText().length());
	}

	@Override
	public PsiFile getContainingFile() {
		return this;
	}

	@Override
	public VirtualFile getVirtualFile() {
		return m_file;
	}

	/**
	 * @return the package of the file ("" for the default package).
	 */
	public String getPackageName() {
		Matcher m = PACKAGE.matcher(getText());
		return m.find() ? m.group(1) : ""; //$NON-NLS-1$
	}

	@Override
	public PsiImportList getImportList() {
		return new ImportList();
	}

	/**
	 * @param name a simple class name.
	 * @return the class of that name declared in the file, or null.
	 */
	public PsiClass findClass(String name) {
		Matcher m = CLASS.matcher(getText());
		while (m.find())
			if (m.group(1).equals(name))
				return new JavaClass(m.start());
		return null;
	}

	private List<Import> imports(String text) {
		List<Import> imports = new ArrayList<Import>();
		Matcher m = IMPORT.matcher(text);
		while (m.find())
			if (m.group(1) == null)
				imports.add(new Import(this, m.group(2), m.group(3) != null, m.start(), m.end()));
		return imports;
	}

	/**
	 * Qualifies the class names of a type as written in this file.
	 */
	private String canonical(String type, String text) {
		String pkg = getPackageName();
		List<Import> imports = imports(text);
		Matcher m = Pattern.compile("[A-Za-z_$][\\w$]*(?:\\.[A-Za-z_$][\\w$]*)*").matcher(type.replaceAll("\\s+", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(qualify(m.group(), pkg, imports)));
		m.appendTail(sb);
		return sb.toString().replace(",", ", ").replace(", ", ","); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private String qualify(String name, String pkg, List<Import> imports) {
		if (PRIMITIVES.contains(name) || name.contains(".") || "extends".equals(name) || "super".equals(name)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return name;
		for (Import i : imports)
			if (!i.m_onDemand && i.m_name.endsWith("." + name)) //$NON-NLS-1$
				return i.m_name;
		// java.lang and on-demand imports are tried before the file's own package, the reverse of
		// Java, where a class of the same package hides them.
		if (exists("java.lang." + name)) //$NON-NLS-1$
			return "java.lang." + name; //$NON-NLS-1$
		for (Import i : imports)
			if (i.m_onDemand && exists(i.m_name + "." + name)) //$NON-NLS-1$
				return i.m_name + "." + name; //$NON-NLS-1$
		// Any one-letter name is kept unqualified as a type variable, where the platform resolves
		// it against the declared type parameters.
		if (name.length() == 1)
			return name;
		return pkg.isEmpty() ? name : pkg + "." + name; //$NON-NLS-1$
	}

	private boolean exists(String className) {
		try {
			// JDK classes are checked in the running JVM rather than the project's SDK, and other
			// classes only in the project's source roots.
			Class.forName(className, false, ClassLoader.getPlatformClassLoader());
			return true;
		} catch (ClassNotFoundException e) {
			return m_project != null && com.intellij.psi.JavaPsiFacade.getInstance(m_project).findClass(className,
					com.intellij.psi.search.GlobalSearchScope.allScope(m_project)) != null;
		}
	}

	/**
	 * A class of the file.
	 */
	private class JavaClass implements PsiClass {

		private int m_offset;

		JavaClass(int offset) {
			m_offset = offset;
		}

		@Override
		public PsiMethod[] findMethodsByName(String name, boolean checkBases) {
			// checkBases is ignored, and every matching header from the class keyword to the end
			// of the file is taken, so methods of later classes in the file count too; the
			// platform looks only in the class and, if asked, its supertypes.
			String text = getText();
			List<PsiMethod> methods = new ArrayList<PsiMethod>();
			Matcher m = METHOD.matcher(text);
			m.region(m_offset, text.length());
			while (m.find()) {
				if (m.group(3).equals(name) && !NOT_TYPES.contains(m.group(2)))
					methods.add(new Method(m.group(1), m.start(1), m.group(2), m.group(4), m.start(), m.end(), text));
			}
			return methods.toArray(new PsiMethod[methods.size()]);
		}

		@Override
		public String getText() {
			// Runs from the class keyword to the end of the file, not from its modifiers to its
			// closing brace as in the platform.
			return PsiJavaFileImpl.this.getText().substring(m_offset);
		}

		@Override
		public TextRange getTextRange() {
			return new TextRange(m_offset, PsiJavaFileImpl.this.getText().length());
		}

		@Override
		public PsiFile getContainingFile() {
			return PsiJavaFileImpl.this;
		}
	}

	/**
	 * A method header of the file.
	 */
	private class Method implements PsiMethod {

		private String m_modifiers;
		private int m_modifiersOffset;
		private String m_returnType;
		private String m_parameters;
		private int m_start;
		private int m_end;
		private String m_text;

		Method(String modifiers, int modifiersOffset, String returnType, String parameters, int start, int end, String text) {
			m_modifiers = modifiers;
			m_modifiersOffset = modifiersOffset;
			m_returnType = returnType;
			m_parameters = parameters;
			m_start = start;
			m_end = end;
			m_text = text;
		}

		@Override
		public PsiModifierList getModifierList() {
			return new PsiModifierList() {
				@Override
				public PsiElement addAnnotation(String qualifiedName) {
					String text = PsiJavaFileImpl.this.getText();
					setText(text.substring(0, m_modifiersOffset) + "@" + qualifiedName + " " + text.substring(m_modifiersOffset)); //$NON-NLS-1$ //$NON-NLS-2$
					// Returns the file, where the platform returns the new PsiAnnotation.
					return PsiJavaFileImpl.this;
				}

				@Override
				public String getText() {
					return m_modifiers.trim();
				}

				@Override
				public TextRange getTextRange() {
					return new TextRange(m_modifiersOffset, m_modifiersOffset + m_modifiers.length());
				}

				@Override
				public PsiFile getContainingFile() {
					return PsiJavaFileImpl.this;
				}
			};
		}

		@Override
		public PsiParameterList getParameterList() {
			final List<PsiParameter> parameters = new ArrayList<PsiParameter>();
			for (String parameter : split(m_parameters)) {
				String declaration = parameter.replaceAll("@[\\w.]+(\\([^)]*\\))?", "").replaceAll("\\bfinal\\b", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				int space = declaration.lastIndexOf(' ');
				if (space < 0)
					continue;
				final PsiType type = new PsiType(canonical(declaration.substring(0, space).replace("...", "[]"), m_text)); //$NON-NLS-1$ //$NON-NLS-2$
				final String text = parameter.trim();
				parameters.add(new PsiParameter() {
					@Override
					public PsiType getType() {
						return type;
					}

					@Override
					public String getText() {
						return text;
					}

					@Override
					public TextRange getTextRange() {
						// No range is kept for parameters, the parameter list or the import list,
						// so these give null, where the platform gives every element in a file its
						// offsets.
						return null;
					}

					@Override
					public PsiFile getContainingFile() {
						return PsiJavaFileImpl.this;
					}
				});
			}
			return new PsiParameterList() {
				@Override
				public PsiParameter[] getParameters() {
					return parameters.toArray(new PsiParameter[parameters.size()]);
				}

				@Override
				public String getText() {
					return "(" + m_parameters + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				}

				@Override
				public TextRange getTextRange() {
					return null;
				}

				@Override
				public PsiFile getContainingFile() {
					return PsiJavaFileImpl.this;
				}
			};
		}

		@Override
		public PsiType getReturnType() {
			return new PsiType(canonical(m_returnType, m_text));
		}

		@Override
		public String getText() {
			return m_text.substring(m_start, m_end);
		}

		@Override
		public TextRange getTextRange() {
			return new TextRange(m_modifiersOffset, m_end);
		}

		@Override
		public PsiFile getContainingFile() {
			return PsiJavaFileImpl.this;
		}
	}

	private static List<String> split(String parameters) {
		List<String> parts = new ArrayList<String>();
		int depth = 0;
		int start = 0;
		for (int i = 0; i < parameters.length(); i++) {
			char c = parameters.charAt(i);
			if (c == '<')
				depth++;
			else if (c == '>')
				depth--;
			else if (c == ',' && depth == 0) {
				parts.add(parameters.substring(start, i));
				start = i + 1;
			}
		}
		if (!parameters.trim().isEmpty())
			parts.add(parameters.substring(start));
		return parts;
	}

	/**
	 * The import statements of the file.
	 */
	private class ImportList implements PsiImportList {

		@Override
		public PsiImportStatement[] getImportStatements() {
			List<Import> imports = imports(PsiJavaFileImpl.this.getText());
			return imports.toArray(new PsiImportStatement[imports.size()]);
		}

		@Override
		public PsiElement add(PsiElement element) {
			String text = PsiJavaFileImpl.this.getText();
			List<Import> imports = imports(text);
			int at;
			if (!imports.isEmpty()) {
				at = imports.get(imports.size() - 1).m_end;
			} else {
				Matcher m = PACKAGE.matcher(text);
				at = m.find() ? m.end() : 0;
			}
			String line = element.getText() + "\n"; //$NON-NLS-1$
			if (at > 0 && text.charAt(at - 1) != '\n')
				line = "\n" + line; //$NON-NLS-1$
			setText(text.substring(0, at) + line + text.substring(at));
			return element;
		}

		@Override
		public String getText() {
			StringBuilder sb = new StringBuilder();
			for (PsiImportStatement statement : getImportStatements())
				sb.append(statement.getText()).append('\n');
			return sb.toString();
		}

		@Override
		public TextRange getTextRange() {
			return null;
		}

		@Override
		public PsiFile getContainingFile() {
			return PsiJavaFileImpl.this;
		}
	}

	/**
	 * An import statement.
	 */
	private static class Import implements PsiImportStatement {

		private PsiJavaFileImpl m_owner;
		private String m_name;
		private boolean m_onDemand;
		private int m_start;
		private int m_end;

		Import(PsiJavaFileImpl owner, String name, boolean onDemand, int start, int end) {
			m_owner = owner;
			m_name = name;
			m_onDemand = onDemand;
			m_start = start;
			m_end = end;
		}

		@Override
		public String getQualifiedName() {
			return m_name;
		}

		@Override
		public String getText() {
			return "import " + m_name + (m_onDemand ? ".*" : "") + ";"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}

		@Override
		public TextRange getTextRange() {
			return new TextRange(m_start, m_end);
		}

		@Override
		public PsiFile getContainingFile() {
			return m_owner;
		}
	}
}
