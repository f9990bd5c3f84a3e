/*
 * Saves a three-method Java VDB to a file, with one method marked as a source, and has
 * DictionaryWriter write its dictionaries into a folder. Each dictionary file is named from the
 * VDB file name plus a part (all, class, name, return or arg) and a yes or no for source, and
 * holds one sentence per method. Signatures become lower-case words split at dots, parentheses and
 * camel-case boundaries, so parseInt gives parse int.
 */
package com.ibm.appscan.ifa.tfidf;

import static org.junit.Assert.assertEquals;

import com.ibm.appscan.common.Language.LANGUAGE;
import com.ibm.appscan.vdb.TestInstall;
import com.ibm.appscan.vdb.data.Vdb;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.method.markup.ao.Source;
import com.ibm.appscan.vdb.provider.VdbProvider;
import com.ibm.appscan.vdb.provider.method.MethodProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Source yes/no dictionaries learnt from a VDB of three methods, one of them a source.
 */
public class DictionaryWriterTest {

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void sortsEachSentenceByTokenizerAndSource() throws Exception {
		TestInstall.create(m_tmp.newFolder("install"));
		Vdb v = new Vdb(LANGUAGE.JAVA);
		Method source = MethodProvider.getMethod("java.io.BufferedReader.readLine():java.lang.String", LANGUAGE.JAVA);
		// Marking readLine as a source puts its sentences in the yes dictionaries and the other
		// two methods in the no ones.
		source.addActionObject(new Source("none", true));
		v.addMethod(source);
		v.addMethod(MethodProvider.getMethod("java.lang.String.trim():java.lang.String", LANGUAGE.JAVA));
		v.addMethod(MethodProvider.getMethod("java.lang.Integer.parseInt(java.lang.String):int", LANGUAGE.JAVA));
		File vdb = new File(m_tmp.getRoot(), "tiny.vdb");
		VdbProvider.saveVdb(v, vdb);
		File out = new File(m_tmp.getRoot(), "dict");

		DictionaryWriter.writeDictionaries(vdb, 100, false, TestType.SOURCE_YES_NO_COS_SIM_BEST, out, false);

		// Five parts (all, class, name, return and arg), each with a yes file and a no file.
		assertEquals(10, out.list().length);
		assertEquals(Arrays.asList("java io buffered reader read line java lang string"), read(out, "allsourceyes"));
		assertEquals(Arrays.asList("buffered reader"), read(out, "classsourceyes"));
		assertEquals(Arrays.asList("read line"), read(out, "namesourceyes"));
		assertEquals(Arrays.asList("java lang string"), read(out, "returnsourceyes"));
		// readLine has no arguments, so its arg file holds no line.
		assertEquals(Arrays.asList(), read(out, "argsourceyes"));
		assertEquals(Arrays.asList("java lang string"), read(out, "argsourceno"));
		assertEquals(Arrays.asList("int", "java lang string"), read(out, "returnsourceno"));
		assertEquals(Arrays.asList("parse int", "trim"), read(out, "namesourceno"));
	}

	private static List<String> read(File dir, String name) throws Exception {
		// Names are the VDB file name, then the dictionary name, then .dict; the lines are sorted
		// so that write order does not matter.
		List<String> lines = Files.readAllLines(new File(dir, "tiny.vdb" + name + ".dict").toPath());
		lines.sort(null);
		return lines;
	}
}
