/*
 * Shortens each language's manual package list under resources, in place, by keeping only the most
 * general prefixes. Entries that contain "phone-" in any case are dropped. A language without such
 * a file only has its path printed.
 */
package com.ibm.appscan.exclude;

import com.ibm.appscan.common.Language.LANGUAGE;
import com.ibm.appscan.common.utils.IOUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class ManualSorter {

	public static void main(String[] args) throws IOException {
		for(LANGUAGE l: LANGUAGE.values()){
			File f = new File("resources" + File.separator + l.toVdbString() + ".manual.packages.exclusions");
			if(f.exists()){
				System.out.println("Sorting " + f.getPath());
				ArrayList<String> entries = null;
				entries = IOUtil.readFileIntoSortedArray(f);
				ArrayList<String> temp = new ArrayList<String>();
				Collections.sort(temp);
				for(String s: entries){
					boolean found = false;
					for(String u: temp){
						// Plain string prefix: with sorted input a.b, a.b.c, a.bc, only a.b is
						// kept, because a.b comes first and is a prefix of both others.
						if(s.startsWith(u)){
							found = true;
							break;
						}
					}
					if(!found){
						if(!s.toLowerCase().contains("phone-")) temp.add(s);
					}
				}
				IOUtil.write(temp,f);
			}else System.out.println(f.getPath());
		}
	}

}
