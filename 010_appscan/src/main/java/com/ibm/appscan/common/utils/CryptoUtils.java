/*
 * Provides AES and RSA encryption helpers plus SHA-256 checksums. AES calls with a null key derive
 * a 128-bit key from a hash of the machine identifiers and the common jar's checksum, so data
 * encrypted that way decrypts only where both inputs stay the same. RSA encryption loads a public
 * key from rsa.pub in the config directory, or from publicKey.cert when rsa.pub is absent. RSA
 * decryption loads a private key by alias from a JKS store, whose password is rebuilt from
 * agent.apsettings. Every cipher operation goes through doCrypt, which creates a fresh Cipher per
 * call, so no cipher state is shared between calls or threads.
 */
package com.ibm.appscan.common.utils;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.Messages;
import com.ibm.appscan.common.logging.Message;
import com.ibm.security.annotation.SuppressSecurityTrace;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

public class CryptoUtils {
	/** Public key file name */
	public static final String RSA_PUB_FILENAME = "rsa.pub";
	
	/** Public key cer file name */
	private static final String PUBLIC_KEY_CERT_FILENAME = "publicKey.cert";
	
	/** Private key store file name */
	private static final String PRIVATE_KEY_STORE_FILENAME = "privateKey.store";
	
	/** The size of the file read buffer. */
	private static final int READ_BUFFER_SIZE = 8192;

	/** Hashing algorithm for generating AES key checksum  */
	private static final String KEY_HASH_ALGORITHM = "SHA-256";
	
	/** Symmetric key cipher algorithm */
	private static final String AES_CIPHER_ALGORITHM = "AES";
	
	/** RSA key cipher algorithm */
	private static final String RSA_CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
	
	/** Checksum algorithm */
	private static final String CHECKSUM_ALGORITHM = "SHA-256";
	
	/**
	 * Encrypt byte array using the given AES key
	 * If key is null, the static key is used
	 * 
	 * @param data The data to encrypt
	 * @param key The key to use for encryption
	 * @return The encrypted data
	 * 
	 * @throws UnsupportedEncodingException 
	 * @throws BadPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws NoSuchPaddingException 
	 * @throws InvalidKeyException 
	 * @throws IOException 
	 * @throws NoSuchAlgorithmException 
	 */
	public static byte[] aesEncrypt(byte[] data, Key key) throws NoSuchAlgorithmException, IOException, InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException 
	{
		// A null key selects the derived machine key: the jar checksum (64 hex characters) is
		// appended to the serial number and UID, that string is hashed again, and buildKey keeps
		// the first 16 bytes of its SHA-256. The derivation must match aesDecrypt exactly, or data
		// encrypted earlier can no longer be decrypted.
		if (key == null)
		{
			//if no key passed in, use the static key
			String commonChecksum = CryptoUtils.getCheckSum(new File(CommonCore.getDirectoryLocator().getLib() + "com.ibm.appscan.common.jar"));
			String checksum = CryptoUtils.getCheckSum(SystemUtil.getMachineSerialNumber()+SystemUtil.getMachineUID()+commonChecksum);
			key = buildKey(checksum);
		}
		
		// The transformation is the bare "AES", so the provider's default mode and padding apply;
		// using the same string in aesDecrypt keeps both directions in agreement.
		return doCrypt(Cipher.ENCRYPT_MODE, data, key, AES_CIPHER_ALGORITHM);
	}
	
	/**
	 * Decrypt byte array using the given AES key
	 * If key is null, the static key is used
	 * 
	 * @param data The data to decrypt
	 * @param key The key to use for decryption
	 * @return The decrypted data
	 * 
	 * @throws UnsupportedEncodingException 
	 * @throws NoSuchAlgorithmException 
	 * @throws IOException 
	 * @throws InvalidKeyException 
	 * @throws NoSuchPaddingException 
	 * @throws BadPaddingException 
	 * @throws IllegalBlockSizeException 
	 */
	public static byte[] aesDecrypt(byte[] data, Key key) throws NoSuchAlgorithmException, IOException, InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {

		// Mirrors the derivation in aesEncrypt step for step; any change there must be made here
		// too, or previously encrypted data stops decrypting.
		if (key == null)
		{
			//if no key passed in, use the static key
			String commonChecksum = CryptoUtils.getCheckSum(new File(CommonCore.getDirectoryLocator().getLib() + "com.ibm.appscan.common.jar"));
			String checksum = CryptoUtils.getCheckSum(SystemUtil.getMachineSerialNumber()+SystemUtil.getMachineUID()+commonChecksum);
			key = buildKey(checksum);		
		}
		
		return doCrypt(Cipher.DECRYPT_MODE, data, key, AES_CIPHER_ALGORITHM);
	}
	
	/**
	 * Encrypt byte array using the static AES key
	 * 
	 * @param data The data to encrypt
	 * @return The encrypted data
	 * 
	 * @throws IOException 
	 * @throws GeneralSecurityException 
	 */
	public static byte[] aesEncrypt(byte[] data) throws IOException, GeneralSecurityException
	{
		// Passing null routes to the machine-derived key branch of the two-argument overload.
		return aesEncrypt(data, null);
	}
	
	/**
	 * Decrypt byte array using the static AES key
	 * 
	 * @param data The data to decrypt
	 * @return The decrypted data
	 * 
	 * @throws IOException 
	 * @throws GeneralSecurityException 
	 */
	public static byte[] aesDecrypt(byte[] data) throws IOException, GeneralSecurityException
	{
		return aesDecrypt(data, null);
	}
	
	/**
	 * Builds a key to use with the AES cipher for object encryption and decryption.
	 * 
	 * The password will be hashed as SHA-256, and the first 16 bytes
	 * of the SHA result are used for the AES key.
	 * @param password source password value
	 * 
	 * @return hashed AES key object
	 * @throws UnsupportedEncodingException 
	 * @throws NoSuchAlgorithmException 
	 */
	public static Key buildKey(String password) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		MessageDigest digester = MessageDigest.getInstance(KEY_HASH_ALGORITHM);
		// The password is encoded as UTF-8 explicitly, so the same string gives the same key
		// whatever the platform default charset is.
		digester.update(password.getBytes("UTF-8"));
		byte[] key = digester.digest();
		// SHA-256 always yields 32 bytes, so this branch always runs and bytes 0 to 15 of the hash
		// become the key, which makes it an AES-128 key.
		if(key.length > 16)
		{
			byte[] keyPart = new byte[16];
			System.arraycopy(key, 0, keyPart, 0, 16);
			key = keyPart;
		}
		//use the first 16 bytes of the hash for AES
		SecretKeySpec spec = new SecretKeySpec(key, AES_CIPHER_ALGORITHM);
		return spec;
	}
	
	/**
	 * Generates a checksum for a given file.
	 * @param file file to checksum
	 * @return String representing the hash of the content
	 * @throws NoSuchAlgorithmException 
	 * @throws IOException 
	 */
	public static String getCheckSum(File file) throws NoSuchAlgorithmException, IOException
	{
		String checksum = null;
		MessageDigest messageDigest = MessageDigest.getInstance(CHECKSUM_ALGORITHM);
		DigestInputStream dis = null;
		try
		{
		    dis = new DigestInputStream(new FileInputStream(file), messageDigest);
			
			byte[] buffer = new byte[READ_BUFFER_SIZE];
			// Reading through the DigestInputStream feeds every byte into messageDigest and the
			// bytes themselves are discarded. The loop starts with read at 0, so the first read
			// happens in the update clause, and it stops when read returns -1 at end of file.
			for (int read = 0; read >= 0; read = dis.read(buffer)) {
				buffer = new byte[READ_BUFFER_SIZE];
			}
			byte[] digest = messageDigest.digest();
			// SHA-256 gives 32 bytes, so the format string becomes %064x. BigInteger(1, ...)
			// treats the digest as unsigned, and the zero padding keeps leading zero bytes, so the
			// result is always 64 lowercase hex characters; a digest starting 0x00 0x1a yields a
			// string starting 001a.
			checksum = String.format("%0" + (digest.length << 1) + "x", new BigInteger(1, digest));
		}
		finally
		{
			// dis stays null only if the FileInputStream constructor threw, for example for a
			// missing file; that exception then propagates with nothing to close.
			if(dis != null)
				dis.close();
		}
		return checksum;
	}
	
	/**
	 * Generates a checksum for a given string.
	 * @param value string to checksum
	 * @return String representing the hash of the content
	 * @throws NoSuchAlgorithmException 
	 * @throws IOException 
	 */
	@SuppressSecurityTrace
	public static String getCheckSum(String value) throws NoSuchAlgorithmException, IOException
	{
		String checksum = null;
		MessageDigest messageDigest = MessageDigest.getInstance(CHECKSUM_ALGORITHM);
		DigestInputStream dis = null;
		try
		{
		    // getBytes() with no argument uses the platform default charset, so for non-ASCII
		    // input the checksum depends on that setting. The hashing and hex formatting are the
		    // same as in the file overload.
		    dis = new DigestInputStream(new ByteArrayInputStream(value.getBytes()), messageDigest);
			
			byte[] buffer = new byte[READ_BUFFER_SIZE];
			for (int read = 0; read >= 0; read = dis.read(buffer)) {
				buffer = new byte[READ_BUFFER_SIZE];
			}
			byte[] digest = messageDigest.digest();
			checksum = String.format("%0" + (digest.length << 1) + "x", new BigInteger(1, digest));
		}
		finally
		{
			if(dis != null)
				dis.close();
		}
		return checksum;
	}
	
	/**
	 * Determines if there is enough data to encrypt with an RSA key. The public key does not need
	 * to be readable, it just needs to be present.
	 * 
	 * @return true if we have a public key available to encrypt with.
	 */
	static boolean canEncrypt() {
		File pubKeyFile = new File(CommonCore.getDirectoryLocator().getConfig() + RSA_PUB_FILENAME); 
		// Only existence as a regular file is checked, so a key file that is present but
		// unreadable still returns true and fails later inside rsaEncrypt.
		if (pubKeyFile.isFile() || new File(CommonCore.getDirectoryLocator().getConfig() + PUBLIC_KEY_CERT_FILENAME).isFile()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Builds an RSA public key object.
	 * @param mod modulus
	 * @param exp exponent
	 * @return public key object
	 * @throws GeneralSecurityException 
	 */
	@SuppressSecurityTrace
	public static Key buildPublicKey(BigInteger mod, BigInteger exp) throws GeneralSecurityException {
		KeyFactory fact = KeyFactory.getInstance("RSA");
		// RSAPublicKeySpec takes the modulus and public exponent as numbers, so no encoded key
		// format is involved.
		RSAPublicKeySpec rsaPubSpec = new RSAPublicKeySpec(mod, exp);
		return fact.generatePublic(rsaPubSpec);
	}
	
	/**
	 * Reads the public key file and creates an RSA public key data object.
	 * @param path path to public key file
	 * @return public key object
	 * @throws IOException 
	 * @throws GeneralSecurityException 
	 */
	public static Key readPublicKey(String path) throws IOException, GeneralSecurityException {
		BigInteger mod, exp;
		BufferedReader pub = new BufferedReader(new FileReader(path));
		try {
			// The public key file is expected to have the base64-encoded modulus and exponent on separate lines.
			mod = new BigInteger(1, DatatypeConverter.parseBase64Binary(pub.readLine()));
			// Both values use BigInteger(1, ...), which reads the decoded bytes as an unsigned
			// big-endian number, so a modulus whose top byte has its high bit set does not turn
			// negative.
			exp = new BigInteger(1, DatatypeConverter.parseBase64Binary(pub.readLine()));
		} finally {
			pub.close();
		}
		return buildPublicKey(mod, exp);
	}
	
	/**
	 * Reads the publickeycert file and return public key. 
	 * @throws IOException 
	 * @throws CertificateException 
	 */
	private static Key readPublicKeyCert() throws IOException, CertificateException {
		// An error while opening the file is thrown before the try, so there is no stream to
		// close. Only the certificate's embedded public key is returned.
		BufferedInputStream cert = new BufferedInputStream(new FileInputStream(new File(CommonCore.getDirectoryLocator().getConfig() + PUBLIC_KEY_CERT_FILENAME)));
		try {
			CertificateFactory X509Factory = CertificateFactory.getInstance("X.509");
			Certificate x509cert = X509Factory.generateCertificate(cert);
			return x509cert.getPublicKey();
		} finally {
			IOUtil.close(cert);
		}
	}
	
	/**
	 * Encrypts byte array using the public RSA key file; If file does not exist, public cert file is used
	 * @param data The data to encrypt
	 * @param key Public key
	 * 
	 * @return The encrypted data
	 * 
	 * @throws IOException if the key file could not be read
	 * @throws GeneralSecurityException 
	 */
	public static byte[] rsaEncrypt(byte[] data, Key key) throws IOException, GeneralSecurityException {	
        // With no key given, rsa.pub takes priority and the certificate is read only when rsa.pub
        // is not a regular file. If neither exists, the FileInputStream in readPublicKeyCert
        // throws FileNotFoundException.
        if(key == null) {
    	    String filename = CommonCore.getDirectoryLocator().getConfig() + RSA_PUB_FILENAME;
    		File pubKeyFile = new File(filename);
            if (pubKeyFile.isFile()) {
                key = readPublicKey(filename);
    		} else {
                key = readPublicKeyCert();
    		}
        }
		// PKCS#1 v1.5 padding uses 11 bytes of the block, so data may be at most the key size in
		// bytes minus 11, for example 245 bytes for a 2048-bit key; larger input throws from
		// doFinal.
		return doCrypt(Cipher.ENCRYPT_MODE, data, key, RSA_CIPHER_ALGORITHM);
	}
	
	/**
	 * Encrypts byte array using the public RSA key; If file does not exist, public cert file is used
	 * @param data The data to encrypt
	 * 
	 * @return The encrypted data
	 * 
	 * @throws IOException if the key file could not be read
	 * @throws GeneralSecurityException 
	 */
	public static byte[] rsaEncrypt(byte[] data) throws IOException, GeneralSecurityException {
         return rsaEncrypt(data, null);
	}
	
	/**
	 * Reads a password from the local agent.apsettings file and returns is as plaintext.
	 * @return password string
	 * @throws IOException 
	 */
	private static String readPassword() throws IOException {
		BufferedReader pw = new BufferedReader(new FileReader(CommonCore.getDirectoryLocator().getConfig() + "agent.apsettings"));
		try {
			// We only care about the third line, but we need to skip first two:
			pw.readLine();
			// The first two lines are read only to advance the reader. If the file has fewer than
			// three lines, xorEncoded is null and the loop below throws NullPointerException.
			pw.readLine();
			String xorEncoded = pw.readLine();
			String value = "";
			// Addition binds tighter than XOR, so each character is first added to the previous
			// character ('v' for the first) and the sum is then XORed with the constant. One input
			// character can therefore add several digits to the password.
			for(int i = 0; i < xorEncoded.length(); i++)
				// each step appends the decoded value as a decimal number
				value += (xorEncoded.charAt(i) + (i == 0 ? 'v' : xorEncoded.charAt(i-1)) ^ 0x8209);
			return value;
		} finally {
			IOUtil.close(pw);
		}
	}
	/**
	 * Returns the private key from the key store for the given associated certificate alias.
	 * @param alias Key alias in keystore
	 * @return private key object
	 * 
	 * @throws IOException if key file not found
	 * @throws GeneralSecurityException if error generating keystore or reading key
	 */
	private static Key readPrivateKeyStore(String alias) throws IOException, GeneralSecurityException {
		BufferedInputStream keys = new BufferedInputStream(new FileInputStream(new File(CommonCore.getDirectoryLocator().getConfig() + PRIVATE_KEY_STORE_FILENAME)));
		char[] store_pw = readPassword().toCharArray();
		try {
			// The file must be a JKS store; load consumes the stream before the finally block
			// closes it.
			KeyStore keyStore = KeyStore.getInstance("JKS");
			keyStore.load(keys, store_pw);
			// The store password also serves as the key-entry password. getKey returns null when
			// the alias has no entry.
			return keyStore.getKey(alias, store_pw);
		} finally {
			IOUtil.close(keys);
		}
	}
	
	/**
	 * Decrypts byte array using a private RSA key object.
	 * @param data encrypted data
	 * @param privateKey private key object
	 * @return decrypted data
	 * @throws IOException 
	 * @throws GeneralSecurityException 
	 */
	static byte[] rsaDecrypt(byte[] data, Key privateKey) throws IOException, GeneralSecurityException {
		return doCrypt(Cipher.DECRYPT_MODE, data, privateKey, RSA_CIPHER_ALGORITHM);
	}

	/**
	 * Decrypt data using alias's stored private key
	 * @param data data encrypted for alias
	 * @param alias alias to use for lookup of private key material
	 * @return decrypted data
	 * @throws IOException error reading data
	 * @throws GeneralSecurityException error reading data
	 */
	public static byte[] rsaDecrypt(byte[] data, String alias) throws IOException, GeneralSecurityException {
		// The key store and agent.apsettings are read again on every call; no key is cached
		// between calls.
		Key privateKey = readPrivateKeyStore(alias);
		return rsaDecrypt(data, privateKey);
	}
		
	/**
	 * Encrypts or decrypts an array of byte, depeneding on the specified mode 
	 * @param mode Cypher.ENCRYPT_MODE or  Cypher.DECRYPT_MODE
	 * @param data Data to encrypt or decrypt
	 * @param key Key to use
	 * @return The encrypted or decrypted data
	 * @throws BadPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws InvalidKeyException 
	 * @throws NoSuchPaddingException 
	 * @throws NoSuchAlgorithmException 
	 */
	public static byte[] doCrypt(int mode, byte[] data, Key key, String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException
	{
		// A new Cipher is created and initialized on every call, and doFinal processes all the
		// data in one pass, so the whole input must fit in memory and no state carries over
		// between calls.
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(algorithm); 
		cipher.init(mode, key); 
		return cipher.doFinal(data);
	}
	
	/**
	 * Enables FIPS-140 cryptography if supported by the jre.
	 */
	public static boolean enableFIPS()
	{
		try{
			// The provider is loaded by name through reflection, so on a runtime without that
			// class this throws ClassNotFoundException and the method returns false instead of
			// failing at class load.
			Class<?> fipsClass = Class.forName("com.ibm.crypto.fips.provider.IBMJCEFIPS");
			Provider fipsProvider = (Provider) fipsClass.getConstructor().newInstance();
			// Position 1 is the highest priority, so later getInstance calls that name no provider
			// resolve to this provider first.
			Security.insertProviderAt(fipsProvider, 1);
            // These properties are set only after the provider was inserted; any earlier exception
            // skips all of them.
            System.setProperty("com.ibm.jsse2.usefipsprovider", "true");
            System.setProperty("ssl.SocketFactory.provider", "com.ibm.jsse2.SSLSocketFactoryImpl");
            System.setProperty("ssl.ServerSocketFactory.provider", "com.ibm.jsse2.SSLServerSocketFactoryImpl");
		}
		catch(Exception e){
			// Every failure, including reflection errors, is logged and reported as false, leaving
			// the caller to decide whether to continue.
			CommonCore.getLogManager().log(new Message(Messages.getMessage("err.fips"), e));
			return false;
		}
		
		return true;
	}
}
