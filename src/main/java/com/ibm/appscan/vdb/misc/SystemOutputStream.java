/*
 * Sends every byte written to this stream to standard output as one char.
 */
package com.ibm.appscan.vdb.misc;

import java.io.IOException;
import java.io.OutputStream;

public class SystemOutputStream extends OutputStream
{
	public SystemOutputStream() {}
	public void write(int b) throws IOException
	{
		char c = (char)b; 
		System.out.print(c);
	}
}
