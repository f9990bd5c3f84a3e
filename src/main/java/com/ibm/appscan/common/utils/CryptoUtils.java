/*
 * Provides the encryption helpers, all of them static. AES uses either a key the caller keeps or a
 * random key stored under the user's home directory. RSA encrypts with a public key from the
 * config directory and decrypts with a private key from a keystore; the class also computes
 * SHA-256 checksums of files and strings and derives AES keys from text. The stored AES key is
 * itself AES-encrypted with a key that buildKey derives from a checksum of machine values, so
 * keyless aesEncrypt and aesDecrypt work only while writeAesKey and readAesKey compute the same
 * derived key. The only shared state is FIPS_ENABLED, which enableFips turns on and which sends
 * non-RSA ciphers, AES key generation and keystores to the BCFIPS provider.
 */
package com.ibm.appscan.common.utils;

import com.ibm.appscan.common.CommonCore;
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestInputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    public static final String RSA_PUB_FILENAME = "rsa.pub";
    private static final String PUBLIC_KEY_CERT_FILENAME = "publicKey.cert";
    private static final String PRIVATE_KEY_STORE_FILENAME = "privateKey.store";
    /**
     * The path is resolved once from user.home when the class loads, so the key file location is
     * fixed for the life of the JVM. AES_KEY_PATH is this directory plus temp.dat.
     */
    private static final String AES_KEY_DIRECTORY_PATH = System.getProperty("user.home") + File.separator + ".hcl";
    private static final String AES_KEY_PATH = AES_KEY_DIRECTORY_PATH + File.separator + "temp.dat";
    /**
     * Only enableFips assigns this flag, and nothing resets it, so once it is on, BCFIPS routing
     * stays on for the rest of the process.
     */
    private static boolean FIPS_ENABLED = false;

    private static final int READ_BUFFER_SIZE = 8192;

    private static final String KEY_HASH_ALGORITHM = "SHA-256";

    private static final String AES_CIPHER_ALGORITHM = "AES";
    /**
     * RSA_CIPHER_ALGORITHM is paired with getOaepParameterSpec for both encryption and decryption.
     * The PKCS1 form is reached only through rsaDecryptOld.
     */
    private static final String RSA_CIPHER_ALGORITHM = "RSA/ECB/OAEPPadding";
    private static final String RSA_CIPHER_ALGORITHM_OLD = "RSA/ECB/PKCS1Padding"; // For decrypting old payloads only

    private static final String CHECKSUM_ALGORITHM = "SHA-256";

    //
    // AES
    //

    /**
     * Encrypt the input with AES. If no key is specified, a new random AES key
     * is generated and persisted locally, obfuscated with a key derived from
     * local machine information.
     * If a key is specified, it is not persisted; the user of this method
     * is responsible for keeping track of the key, which they must pass back into 
     * the AES decryption method to decrypt the encrypted input.
     * @param data - the data to be encrypted
     * @param key - optional: if specified, this key will be used to encrypt the
     * input, but the key will not be persisted
     * @return the encrypted ciphertext of the input
     * @throws NoSuchAlgorithmException
     * @throws IOException
     * @throws InvalidKeyException
     * @throws NoSuchPaddingException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchProviderException 
     */
    public static byte[] aesEncrypt(byte[] data, Key key) throws NoSuchAlgorithmException, IOException, InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {
        // With a null key, every call generates a fresh key and overwrites the key file. Only the
        // most recent keyless ciphertext can later be decrypted by aesDecrypt without a key, and
        // the generated key is never returned to the caller.
        if (key == null) {
            // If no key is passed in, generate a new key
            // The key is persisted so that it can be read back for decryption
            key = generateAesKey();
            // The key is written before anything is encrypted, so if the write fails, the
            // exception leaves behind no ciphertext that depends on an unsaved key.
            writeAesKey(key);
        }
        Cipher cipher = getCipher(AES_CIPHER_ALGORITHM); 
        // No parameters are passed, so the cipher uses the provider's defaults for the bare "AES"
        // transformation. aesDecrypt initializes the same way, which is why both methods must keep
        // the same algorithm string.
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return doCrypt(cipher, data);
    }

    /**
     * Decrypt the input with AES. If no key is specified, the AES key persisted
     * locally during AES encryption is read and used.
     * @param data - the data to be decrypted
     * @param key - optional: the key used to encrypt the input
     * @return the decrypted plaintext of the input
     * @throws NoSuchAlgorithmException
     * @throws IOException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchPaddingException
     * @throws NoSuchProviderException 
     */
    public static byte[] aesDecrypt(byte[] data, Key key) throws NoSuchAlgorithmException, IOException, InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {        
        // If no keyless encryption has written the key file yet, reading it fails with an
        // IOException.
        if (key == null) {
            // If no key is passed in, read the persisted key
            // The key must have been persisted when it was generated
            key = readAesKey();
        }
        Cipher cipher = getCipher(AES_CIPHER_ALGORITHM); 
        cipher.init(Cipher.DECRYPT_MODE, key);
        return doCrypt(cipher, data);
    }
    
    /**
     * Generate a random 128-bit AES key
     * @return the AES key
     */
    private static Key generateAesKey() throws NoSuchAlgorithmException, NoSuchProviderException {
        SecureRandom rand = new SecureRandom();
        KeyGenerator generator;
        if (FIPS_ENABLED) {
            generator = KeyGenerator.getInstance(AES_CIPHER_ALGORITHM, "BCFIPS"); 
        } else {            
            generator = KeyGenerator.getInstance(AES_CIPHER_ALGORITHM); 
        }
        // 128 bits gives a 16-byte key, the same length that buildKey produces, so both kinds of
        // key fit the same "AES" cipher.
        generator.init(128, rand); 
        return generator.generateKey();                
    }

    /**
     * Write an AES key to file at the predetermined AES_KEY_PATH
     * @param key - the key
     * @throws IOException 
     * @throws NoSuchPaddingException 
     * @throws NoSuchAlgorithmException 
     * @throws BadPaddingException 
     * @throws IllegalBlockSizeException 
     * @throws InvalidKeyException 
     * @throws NoSuchProviderException 
     */
    private static void writeAesKey(Key key) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {
        File appscanDirectoryFile = new File(AES_KEY_DIRECTORY_PATH);
        if (!appscanDirectoryFile.exists()) {
            // If the directory still does not exist after this call, Files.write below throws an
            // IOException.
            new File(AES_KEY_DIRECTORY_PATH).mkdir();
        }
        Path aesKeyPath = new File(AES_KEY_PATH).toPath();
        byte[] encodedKey = key.getEncoded();
        // Obfuscate the key, just so it's not as easy to find the key in the file 
        byte[] obfuscatedKey = obfuscateData(encodedKey);
        // Files.write with no options creates the file or truncates an existing one, so the
        // previous key is lost.
        Files.write(aesKeyPath, obfuscatedKey);
    }

    /**
     * Read the AES key from file at the predetermined AES_KEY_PATH
     * 
     * @return the AES key
     * @throws IOException 
     * @throws NoSuchPaddingException 
     * @throws NoSuchAlgorithmException 
     * @throws BadPaddingException 
     * @throws IllegalBlockSizeException 
     * @throws InvalidKeyException 
     * @throws NoSuchProviderException 
     */
    private static Key readAesKey() throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {
        Path aesKeyPath = new File(AES_KEY_PATH).toPath();
        byte[] obfuscatedKey = Files.readAllBytes(aesKeyPath);
        // Unobfuscate the key
        byte[] unobfuscatedKey = unobfuscateData(obfuscatedKey);
        // The decrypted bytes are wrapped directly as an AES key, so their length sets the key
        // size: 16 bytes for keys from generateAesKey.
        Key key = new SecretKeySpec(unobfuscatedKey, AES_CIPHER_ALGORITHM);        
        return key;
    }

    /**
     * Obfuscate the input data for storage on the local machine
     * @param data - the data to be obfuscated
     * @return the obfuscated data
     * @throws NoSuchAlgorithmException
     * @throws IOException
     * @throws InvalidKeyException
     * @throws NoSuchPaddingException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException 
     * @throws NoSuchProviderException 
     */
    private static byte[] obfuscateData(byte[] data) throws NoSuchAlgorithmException, IOException, InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {
        // This builds its own cipher through getCipher, so BCFIPS is used here too when FIPS is
        // on.
        return doCrypt(Cipher.ENCRYPT_MODE, data, getObfuscationKey(), AES_CIPHER_ALGORITHM);        
    }

    /**
     * Unobfuscate the input data stored on the local machine
     * @param data - the data to be unobfuscated
     * @return the unobfuscated data
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws NoSuchPaddingException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException 
     * @throws NoSuchProviderException 
     */
    private static byte[] unobfuscateData(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, IOException, NoSuchProviderException {
        return doCrypt(Cipher.DECRYPT_MODE, data, getObfuscationKey(), AES_CIPHER_ALGORITHM);
    }

    /**
     * Gets the AES key used to obfuscate the AES key written to file.
     * @return the obfuscation key
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    private static Key getObfuscationKey() throws NoSuchAlgorithmException, IOException {
        // Mixing in the checksum of the builder-types object's class string makes the derived key
        // depend on that class as well as on the machine.
        String commonChecksum = getCheckSum(CommonCore.getBuildManager().getBuilderTypes().getClass().toString());
        // The serial number, the UID and that checksum are concatenated and hashed again, and
        // buildKey then hashes the resulting 64-character hex string and keeps 16 bytes. If any
        // input differs between writing and reading the key file, the derived key differs and the
        // stored AES key cannot be recovered.
        String checksum = getCheckSum(SystemUtil.getMachineSerialNumber() + SystemUtil.getMachineUID() + commonChecksum);  
        return buildKey(checksum);        
    }

    /**
     * Generates and stores a new key on every call, so each call replaces the key that earlier
     * ciphertexts need.
     */
    public static byte[] aesEncrypt(byte[] data) throws IOException, GeneralSecurityException {
        return aesEncrypt(data, null);
    }

    /**
     * Uses the stored key file, so it can decrypt only data from the most recent
     * aesEncrypt(byte[]) call on this machine.
     */
    public static byte[] aesDecrypt(byte[] data) throws IOException, GeneralSecurityException {
        return aesDecrypt(data, null);
    }


    /**
     * Takes SHA-256 of the UTF-8 bytes of the text, so the same text always yields the same key.
     */
    public static Key buildKey(String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digester = MessageDigest.getInstance(KEY_HASH_ALGORITHM);
        digester.update(password.getBytes("UTF-8"));
        byte[] key = digester.digest();

        // Truncate the digest to 128 bits for AES
        if (key.length > AES_KEY_SIZE) {
            byte[] part = new byte[AES_KEY_SIZE];
            System.arraycopy(key, 0, part, 0, AES_KEY_SIZE);
            key = part;
        }

        SecretKeySpec spec = new SecretKeySpec(key, AES_CIPHER_ALGORITHM);

        return spec;
    }

    /**
     * It is declared after buildKey uses it, which is legal because it is a compile-time constant.
     */
    private final static int AES_KEY_SIZE = 16;


    public static String getCheckSum(File file) throws NoSuchAlgorithmException, IOException {
        String checksum = null;       
        MessageDigest md = MessageDigest.getInstance(CHECKSUM_ALGORITHM);
        DigestInputStream dis = null;
        try {
            dis = new DigestInputStream(new FileInputStream(file), md);
            byte[] buffer;
            // The loop only drives the reads. DigestInputStream passes every byte it reads to md,
            // and the buffer contents are discarded. The loop starts with read = 0, allocates a
            // buffer and then reads until read returns -1; an empty file gives the digest of zero
            // bytes.
            for (int read = 0; read >= 0; read = dis.read(buffer)) {
                buffer = new byte[READ_BUFFER_SIZE];
            }
            byte[] digest = md.digest();
            // A SHA-256 digest is 32 bytes, so the format string becomes "%064x". BigInteger(1,
            // digest) reads the bytes as a positive number, and the zero padding restores leading
            // zero bytes: a digest starting 0x00 0x1f prints as "001f..." and is 64 characters
            // long.
            checksum = String.format("%0" + (digest.length << 1) + "x", new BigInteger(1, digest));
        } finally {
            if (dis != null) {
                dis.close();
            }
        }
        return checksum;
    }

    @SuppressSecurityTrace
    public static String getCheckSum(String text) throws NoSuchAlgorithmException, IOException {
        String checksum = null;       
        MessageDigest md = MessageDigest.getInstance(CHECKSUM_ALGORITHM);
        DigestInputStream dis = null;
        try {
            // getBytes() uses the platform default charset, so non-ASCII text can hash differently
            // on machines with different defaults, whereas buildKey always uses UTF-8.
            dis = new DigestInputStream(new ByteArrayInputStream(text.getBytes()), md);
            byte[] buffer;
            // This is the same read loop as the file version; only the source stream differs.
            for (int read = 0; read >= 0; read = dis.read(buffer)) {
                buffer = new byte[READ_BUFFER_SIZE];
            }
            byte[] digest = md.digest();
            checksum = String.format("%0" + (digest.length << 1) + "x", new BigInteger(1, digest));
        } finally {
            if (dis != null) {
                dis.close();
            }
        }
        return checksum;
    }

    static boolean canEncrypt() {
        // Returns true if either of the two key files that rsaEncrypt can use exists. The file
        // names are appended to getConfig() directly, with no separator added here.
        return (new File(CommonCore.getDirectoryLocator().getConfig() + RSA_PUB_FILENAME).isFile() || (new File(CommonCore.getDirectoryLocator().getConfig() + PUBLIC_KEY_CERT_FILENAME).isFile()));
    }

    @SuppressSecurityTrace
    public static Key buildPublicKey(BigInteger modulus, BigInteger exponent) throws GeneralSecurityException {
        KeyFactory fact = KeyFactory.getInstance("RSA");        
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);
        return fact.generatePublic(keySpec);
    }

    public static Key readPublicKey(String path) throws IOException, GeneralSecurityException {
        BigInteger modulus;
        BigInteger exponent;

        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            // The file must hold the Base64 modulus on its first line and the Base64 exponent on
            // its second, and both are read as unsigned big-endian numbers. If a line is missing,
            // readLine returns null and Base64 decoding throws a NullPointerException.
            modulus = new BigInteger(1, Base64.getDecoder().decode(reader.readLine()));
            exponent = new BigInteger(1, Base64.getDecoder().decode(reader.readLine()));
        } finally {
            reader.close();
        }

        return buildPublicKey(modulus, exponent);        
    }

    private static Key readPublicKeyCert() throws IOException, CertificateException {
        // Only the public key from the X.509 certificate is used.
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(CommonCore.getDirectoryLocator().getConfig() + PUBLIC_KEY_CERT_FILENAME)));
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            Certificate certificate;
            certificate = factory.generateCertificate(bis);            
            return certificate.getPublicKey();
        } finally {
            IOUtil.close(bis);
        }    
    }

    public static byte[] rsaEncrypt(byte[] data, Key key) throws IOException, GeneralSecurityException { 
        // With no key given, rsa.pub takes precedence over publicKey.cert. If neither file exists,
        // opening the certificate throws FileNotFoundException.
        if (key == null) {
            String publicKeyPath = CommonCore.getDirectoryLocator().getConfig() + RSA_PUB_FILENAME;
            File publicKey = new File(publicKeyPath);
            if (publicKey.isFile()) {
                key = readPublicKey(publicKeyPath);
            }
            else {
                key = readPublicKeyCert();
            }
        }        
        // The cipher is obtained directly rather than through getCipher, so the default provider
        // is used whether FIPS is on or not, which matches getCipher's rule for RSA.
        Cipher cipher = Cipher.getInstance(RSA_CIPHER_ALGORITHM); 
        // The data must fit in a single RSA block. With a 2048-bit key and OAEP SHA-256, that is
        // 256 - 2*32 - 2 = 190 bytes, and longer input makes doFinal throw.
        cipher.init(Cipher.ENCRYPT_MODE, key, getOaepParameterSpec());

        return doCrypt(cipher, data);
    }

    public static byte[] rsaEncrypt(byte[] data) throws IOException, GeneralSecurityException {
        return rsaEncrypt(data, null);
    }

    private static String readPassword() throws IOException {
        String password = "";
        // Only the third line of agent.apsettings in the config directory is used.
        BufferedReader reader = new BufferedReader(new FileReader(CommonCore.getDirectoryLocator().getConfig() + "agent.apsettings"));
        try {
            //As this is in our own file, just skip the first two lines,
            //third line has password.
            reader.readLine();
            reader.readLine();    
            // If the file has fewer than three lines, readLine returns null and the loop below
            // throws a NullPointerException.
            String encoded = reader.readLine();
            for (int i=0; i< encoded.length(); i++) {
                // Each character is combined with the character before it (a fixed character for
                // the first position), and the resulting int is appended to the password as
                // decimal text.
                password += encoded.charAt(i) + ((i == 0) ? 'v' : encoded.charAt(i-1)) ^ 0x8209;
            }
        }
        finally {
            IOUtil.close(reader);
        }
        return password;              
    }

    private static Key readPrivateKeyStore(String keyID) throws IOException, GeneralSecurityException {
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(CommonCore.getDirectoryLocator().getConfig() + PRIVATE_KEY_STORE_FILENAME)));
        // The same password opens the store and its key entry, so both must have been set to that
        // password.
        char[] password = readPassword().toCharArray();
        try {
            KeyStore ks;
            if (FIPS_ENABLED) { 
                // The store type stays JKS under FIPS; only the provider changes.
                ks = KeyStore.getInstance("JKS", "BCFIPS");
            } else {
                ks = KeyStore.getInstance("JKS");
            }
            ks.load(bis, password);        
            // KeyStore.getKey returns null when keyID names no key entry, and that null is passed
            // on to the cipher init in rsaDecrypt.
            return ks.getKey(keyID, password);         
        } 
        finally {
            IOUtil.close(bis);
        }    
    }

    static byte[] rsaDecrypt(byte[] data, Key key) throws IOException, GeneralSecurityException {
        // The Key is passed in already prepared for this operation,
        // so there is no need to call readPrivateKeyStore()

        Cipher cipher = Cipher.getInstance(RSA_CIPHER_ALGORITHM);
        // This must use the same OAEP spec as rsaEncrypt, or decryption fails.
        cipher.init(Cipher.DECRYPT_MODE, key, getOaepParameterSpec());
        return doCrypt(cipher, data);
    }

    public static byte[] rsaDecrypt(byte[] data, String keyID) throws IOException, GeneralSecurityException {        
        Key key = readPrivateKeyStore(keyID);
        return rsaDecrypt(data, key);
    }

    public static byte[] rsaDecryptOld(byte[] data, String keyID) throws IOException, GeneralSecurityException {
        Key key = readPrivateKeyStore(keyID);
        // This goes through getCipher, and because the algorithm name contains "RSA", the default
        // provider is used even under FIPS. No OAEP spec is passed, which matches PKCS1 padding.
        return doCrypt(Cipher.DECRYPT_MODE, data, key, CryptoUtils.RSA_CIPHER_ALGORITHM_OLD);
    }

    // Creates a cipher for the given algorithm through getCipher(), initializes
    // it with the given mode and key, and runs it over the data.
    private static byte[] doCrypt(int cipherMode, byte[] data, Key key, String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {        
        Cipher cipher = getCipher(algorithm);
        cipher.init(cipherMode, key);
        return cipher.doFinal(data);
    }

    // Runs an already initialized cipher over the data.
    private static byte[] doCrypt(Cipher cipher, byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {               
        return cipher.doFinal(data);
    }

    // Uses the BCFIPS provider when FIPS is enabled, except for RSA
    // algorithms, which always use the default provider.
    public static Cipher getCipher(String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
        Cipher cipher;
        // If FIPS is on but BCFIPS is not registered, getInstance with the provider name throws
        // NoSuchProviderException.
        if (FIPS_ENABLED && !algorithm.contains("RSA")) {
            cipher = Cipher.getInstance(algorithm, "BCFIPS");
        } else {
            cipher = Cipher.getInstance(algorithm);
        }
        return cipher;        
    }

    private static OAEPParameterSpec getOaepParameterSpec() {
        // Uses SHA-256 for both the OAEP digest and MGF1, with the default label. Encryption and
        // decryption must build the same spec.
        return new OAEPParameterSpec(KEY_HASH_ALGORITHM, "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);
    }
    
    public static void enableFips() {
        // Only the flag is set; the BCFIPS provider must already be registered, as
        // FipsUtil.enableFIPS does before calling this. Calling it first would make every BCFIPS
        // lookup fail.
        CryptoUtils.FIPS_ENABLED = true;
    }
}
