/*
 * Decides by file-name suffix which files the dependency scan records and which archives it
 * unpacks. It also computes the lowercase hex SHA-1 that callers use as each file's identity.
 */
package com.ibm.appscan.discovery.ws.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WSUtils {
	
	/**
	 * These suffix lists are matched with case-sensitive endsWith, so callers lowercase names
	 * first. .war and .ear appear in both the binary and the zip lists, so such an archive is
	 * recorded itself and also unpacked.
	 */
	public static final String[] supportedBinaryExtensions = { ".jar", ".war", ".ear", ".aar", ".dll", ".exe", ".tar.gz", ".egg", ".whl", ".rpm", ".drpm", ".tar.bz2", ".tgz", ".deb", ".udeb", ".gzip", ".gem", ".swf", ".swc", ".so", ".ko", ".a", ".ar", ".dmg", ".msi", ".air", ".apk" }; 
	public static final String[] supportedSourceExtensions = { ".c", ".cc", ".cp", ".cpp", ".cxx", ".c++", ".go", ".goc", ".h", ".hh", ".pch", ".h++", ".hpp", ".hxx", ".m", ".mm", ".c#", ".cs", ".csharp", ".js", ".php", ".py", ".rb", ".swift", ".java", ".clj", ".cljx", ".cljs" }; 
	public static final String[] compressionZipExtensions = { ".war", ".ear"};

	public static final boolean isZipCompressionExtension(String file) {
		for (String ext : compressionZipExtensions) {
			if (file.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isSupportedExtension(String file) {
		return isSupportedBinaryExtension(file) || isSupportedSourceExtension(file);
	}
	
	public static boolean isSupportedBinaryExtension(String file) {
		for (String ext : supportedBinaryExtensions) {
			if (file.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isSupportedSourceExtension(String file) {
		for (String ext : supportedSourceExtensions) {
			if (file.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}
	
	public static String calculateSHA1(File file) throws IOException, NoSuchAlgorithmException {
		 
        // Reads in 1024-byte chunks so the file is hashed without loading it whole; the finally
        // closes the stream even when a read throws.
        MessageDigest md = MessageDigest.getInstance("SHA1");
        FileInputStream fis = new FileInputStream(file);
        try {
	        byte[] dataBytes = new byte[1024];
	     
	        int nread = 0; 
	     
	        while ((nread = fis.read(dataBytes)) != -1) {
	            md.update(dataBytes, 0, nread);
	        };
        } finally {
        	fis.close();
        }
     
        byte[] mdbytes = md.digest();
     
        //convert the byte to hex format
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < mdbytes.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) drops the first, which keeps a
            // leading zero: byte 0x0a gives 266, "10a", "0a"; byte -1 masks to 255, giving 511,
            // "1ff", "ff".
            sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
        }
     
        return sb.toString();
	}
}
