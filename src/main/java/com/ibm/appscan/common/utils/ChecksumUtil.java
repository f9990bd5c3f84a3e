/*
 * Computes the CRC-32 of a whole byte array in one update, returned as an unsigned 32-bit value in
 * a long.
 */
package com.ibm.appscan.common.utils;

import java.util.zip.CRC32;

/**
 * Checksums of data.
 */
public class ChecksumUtil {

	/**
	 * @param data the bytes
	 * @return their CRC-32, as zip entries store it
	 */
	public static long calculateCRC(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return crc.getValue();
	}
}
