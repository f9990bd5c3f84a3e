/*
 * Switches the process to the BouncyCastle FIPS provider. It turns on approved-only mode, loads
 * BCFIPS by reflection and registers it with a BCJSSE provider at the top of the provider list,
 * and points the JSSE system properties at BCJSSE. It then installs a TLS socket factory as the
 * default for HttpsURLConnection and finally turns on FIPS routing in CryptoUtils. FIPS_ENABLED
 * stops the setup from running twice and is set only after every step has succeeded.
 */
package com.ibm.appscan.common.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.jsse.provider.BouncyCastleJsseProvider;

public class FipsUtil {

    /**
     * enableFIPS sets this as its last step and returns at once when it is already true.
     */
    public static boolean FIPS_ENABLED = false;
	
    /**
     * Use this method to enable the FIPS validated crypto provider
     * @throws ReflectiveOperationException
     * @throws SecurityException
     * @throws GeneralSecurityException 
     */
    public static void enableFIPS() throws ReflectiveOperationException, SecurityException, GeneralSecurityException {
    	
    	if(FIPS_ENABLED) {
    		return;
    	}
    	
    	//For troubleshooting BouncyCastle, set the debug level to FINEST
    	Logger logger = Logger.getLogger("org.bouncycastle.jsse");
    	if (SystemUtil.isDebug()) { 
    		logger.setLevel(Level.FINEST);			
        } else {
        	//Keep the standard output and error stream clean
        	logger.setLevel(Level.SEVERE);
        	logger.setUseParentHandlers(false);
        }
        
        // The property is set before the provider class is loaded below, so it is in place when
        // that class is first used.
        System.setProperty("org.bouncycastle.fips.approved_only", "true");
        
        // The class is loaded by name, so a missing provider jar shows up as a
        // ClassNotFoundException, which is one of the declared ReflectiveOperationExceptions.
        Class<?> providerClass = Class.forName("org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider"); 
        Provider provider = (Provider) providerClass.getConstructor().newInstance(); 
        //Insert it in highest priority in first position. This way when running in 'approved only' mode all crypto
        //functions are implemented by the FIPS provider
        Security.insertProviderAt(provider, 1); 
        // The "fips:BCFIPS" argument ties the JSSE provider to the BCFIPS provider registered at
        // position 1.
        Security.insertProviderAt(new BouncyCastleJsseProvider("fips:BCFIPS"), 2);
        
        //Make sure we use the BCJSSE
        System.setProperty("ssl.SocketFactory.provider", "org.bouncycastle.jsse.provider.SSLSocketFactoryImpl");
        System.setProperty("ssl.ServerSocketFactory.provider", "org.bouncycastle.jsse.provider.SSLServerSocketFactoryImpl");
        System.setProperty("ssl.KeyManagerFactory.algorithm", "PKIX");
        System.setProperty("ssl.TrustManagerFactory.algorithm", "PKIX");
        
        //Import the CA cert into a BCFKS store when initializing the TrustManager and 
        //the SSLContext.
        //If we can't find the cert, use the default TrustManager
        TrustManager[] trustManagers = null;
        String certpath = System.getenv("DART_CHC_ROOT_CA_CERT_PATH");
        // If the variable is unset or does not name a file, trustManagers stays null and
        // SSLContext.init falls back to the default trust managers.
        if (certpath != null && new File(certpath).isFile()) {
        	try (InputStream certInput = new FileInputStream(new File(certpath));) {
	        	Certificate cacert = CertificateFactory.getInstance("X.509").generateCertificate(new BufferedInputStream(certInput));
	        	KeyStore keyStore = KeyStore.getInstance("BCFKS", "BCFIPS");
	        	// Loading with null creates an empty store, which then holds only this CA
	        	// certificate under alias "1".
	        	keyStore.load(null, null);
	        	keyStore.setCertificateEntry(Integer.toString(1), cacert);
	        	TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	            trustManagerFactory.init(keyStore);
	            trustManagers = trustManagerFactory.getTrustManagers();
        	} catch (IOException e) {
        		// Use the default TrustManager - best effort, if it fails, then it will fail later
        	}
        }        

        // This needs the BCJSSE provider inserted above. The context becomes the default for every
        // HttpsURLConnection created afterwards.
        SSLContext sslContext = SSLContext.getInstance("TLS", "BCJSSE"); 
        sslContext.init(null, trustManagers, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        
        //Make the CryptoUtils use the BCFIPS provider
        CryptoUtils.enableFips();    
                        
        // The flag is set last, so if any earlier step throws, it stays false and a later call
        // runs the whole setup again.
        FIPS_ENABLED = true;        
    }
}
