/*
 * Prunes each language's "resources/<vdb>.manual.packages.exclusions" file in place. It keeps only
 * entries that no earlier kept entry is a prefix of and that do not contain "phone-" in any case.
 * For a language without the file, only its path is printed.
 */
package com.ibm.appscan.exclude;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.common.utils.IOUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Sorts the manual package exclusion files in the resources directory,
 * dropping entries already covered by an earlier prefix entry.
 */
public class ManualSorter {

	public static void main(String[] args) throws IOException {

		for(Language.LANGUAGE l: Language.LANGUAGE.values()) {
			File f = new File("resources"+File.separator+l.toVdbString()+".manual.packages.exclusions");
			if(f.exists()) {
				System.out.println("Sorting "+f.getPath());
				ArrayList<String> entries = IOUtil.readFileIntoSortedArray(f);
				ArrayList<String> temp = new ArrayList<String>();
				Collections.sort(temp);
				// Pruning depends on the entries arriving in sorted order: with "com.a" before
				// "com.a.b", "com.a" is kept and "com.a.b" is dropped because it starts with
				// "com.a".
				for(String s : entries) {
					boolean found = false;
					for(String u : temp) {
						if(s.startsWith(u)) {
							found = true;
							break;
						}
					}
					if(!found && !s.toLowerCase().contains("phone-")) {
						temp.add(s);
					}
				}
				IOUtil.write(temp, f);
			} else {
				System.out.println(f.getPath());
			}
		}
	}

}
