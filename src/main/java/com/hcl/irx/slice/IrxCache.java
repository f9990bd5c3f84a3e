/*
 * Builds cache keys and applies the size and retention policy shared by cache implementations,
 * leaving storage to subclasses through the abstract hooks. Each public entry point returns false
 * at once when SystemUtil.useCacheForSlicer() is off. Otherwise it turns the caller's object and
 * optional settings directory into a hex SHA-256 key with generateSha256Key and passes that key to
 * getCacheEntry or insertCacheEntry. Cleanup either wipes everything when the clear-all property
 * is set, or calls reduceCacheEntry repeatedly until both the space and count limits hold.
 */
package com.hcl.irx.slice;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.common.xml.ConfigReader;
import com.ibm.appscan.common.xml.XMLFileReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.stream.events.StartElement;

public abstract class IrxCache implements IrxCacheConstants {
	// check if there is a matching cache item
	public boolean objectInCache( Object key, File setting_dir ) throws NoSuchAlgorithmException, AppScanException, IOException {
		if( !SystemUtil.useCacheForSlicer() ) return false;
		// Opens the entry only to test for it and closes it at once; with the file store, a hit
		// also refreshes the entry's modification time.
		InputStream cache_entry = getCacheEntry( generateSha256Key( key, setting_dir ));
		IOUtil.close( cache_entry );
		return cache_entry != null;
	}
	
	// insert the file associate with the key to the cache
	public boolean insertCacheEntry( Object key, File setting_dir, File source ) throws NoSuchAlgorithmException, IOException {
		if( !SystemUtil.useCacheForSlicer() ) return false;
		try {
			// An IOException from the store is logged and reported as false instead of
			// propagating.
			return insertCacheEntry( generateSha256Key( key, setting_dir ), source );
		} catch( IOException e ) {
			CommonCore.getLogManager().log( e );
			return false;
		}
	}
	
	public boolean copyCacheEntryToFile( Object o, File setting_dir, File output ) throws NoSuchAlgorithmException, IOException  {
		// get the cache entry and store in the local location
		if( !SystemUtil.useCacheForSlicer() ) return false;
		InputStream cache_entry = null;
		try {
			cache_entry = getCacheEntry( generateSha256Key( o, setting_dir ) );
			if( cache_entry == null ) {
				return false;
			}
			// An AppScanException is logged and turned into false, while an IOException from the
			// lookup or the write propagates; the stream is closed in every case.
			IOUtil.write(cache_entry, output );
			return true;
		} catch( AppScanException e ) {
			CommonCore.getLogManager().log( e );
			return false;
		} finally {
			IOUtil.close( cache_entry );
		}
	}
	public boolean checkCacheForCleanup() {
		if( !SystemUtil.useCacheForSlicer() ) return false;
		// Clear-all takes precedence, and reduction runs only when clear-all did not apply.
		if( clearAllFilesInIrxCache() ) {
			return true;
		} else {
			return reduceCacheFiles();
		}		
	}
					
	// merges the source root and a hash of the dependency jars listed in
	// the target info into the bytes used for the hash key
	protected byte[] mergeInTargetInfoSrcPath( byte[] object, File target_info ) {
		final ArrayList<String> src_root = new ArrayList<String>();
		final HashSet<String> dependency_files = new HashSet<String>();
		// Each merge prepends, so the result is jar hashes, then the source root, then object. The
		// source root is added only when exactly one BuildInfo element supplied src_root.
		byte[] ret = object;
	
		try {
			// A missing target info, or a logged parse error, still falls through to the merging
			// below with whatever was collected.
			if( target_info.exists() && target_info.isFile()) {
				XMLFileReader reader = new XMLFileReader( target_info ) {
					@Override
					protected boolean process( StartElement element ) {
						String name = element.getName().getLocalPart();
						// Every BuildInfo element contributes, and the classpath attributes of all
						// of them are gathered into one set.
						if( name.equals( "BuildInfo" ) ) {
							if( getAttribute( element, "src_root" ) != null ) {
								src_root.add( getAttribute( element, "src_root" ) );
							}
							// get class path files
							dependency_files.addAll( processClassPathElement(getAttribute( element, "additional_classpath")));
							dependency_files.addAll( processClassPathElement(getAttribute( element, "bootstrap_classpath")));
							dependency_files.addAll( processClassPathElement(getAttribute( element, "classpath")));
							dependency_files.addAll( processClassPathElement(getAttribute( element, "extension_jars")));							
						} 
						return true;		
					}
				};
				reader.read();
			}
		} catch( Exception e ){
			CommonCore.getLogManager().log( e );
		}
		
		// merge in the string 
		if( src_root.size() == 1 ) 
			ret = mergeBytes( ret, src_root.get( 0 ).getBytes() );

		// now hash all the jar files
		byte[] cp = getBytesFromClassPathFileHash( dependency_files );
		
		if( cp != null && cp.length > 0 ) {
			ret = mergeBytes( ret, cp );
		}
		return ret;
	}
	
	/**
	 * Returns add followed by base; for example, base [1,2] and add [3] give [3,1,2].
	 */
	private byte[] mergeBytes( byte[] base, byte[] add ) {
		byte[] tmp = new byte[ base.length + add.length ];
		
		int index = 0;
		for( int i = 0; i < add.length; i++ ) {
			tmp[ index ] = add[ i ];
			index++;
		}
		for( int i = 0; i < base.length; i++ ) {
			tmp[ index ] = base[ i ];
			index++;
		}
		return tmp;
	}
	
	private HashSet<String> processClassPathElement( String attribute_value ) {
		HashSet<String> ret = new HashSet<String>();
		if( attribute_value != null ) {
			File prod_root = new File( CommonCore.getDirectoryLocator().getProductRoot() );
			// Split on the platform path separator; entries that are not existing regular files
			// are dropped.
			for( String path : attribute_value.split(File.pathSeparator)) {
				File f = new File( path );
				if( f.exists() && f.isFile() && !f.getName().equals( "user.code.staged.jar" )) { // ignore user.code.staged.jar
					// if jar files from appscan, ignore as well
					boolean internal = f.getAbsolutePath().startsWith( prod_root.getPath() );
					if( !internal )  { 
						try {
							// Canonical paths collapse different spellings of the same jar into
							// one set element.
							ret.add(f.getCanonicalPath());
						}catch (IOException e) {
							CommonCore.getLogManager().log( e );
						}
					}
				}
			}
		}
		return ret;
	}

	private byte[] getBytesFromClassPathFileHash( HashSet<String> files ) {
		byte[] ret = null;

		// Returns null, not an empty array, when there is nothing to hash.
		if( files == null || files.size() == 0 ) 
			return ret;
		
		// sort the input, first by file name and then by path name
		ArrayList<String> sorted_file = new ArrayList<String>( files );
		// Sorting makes the key independent of HashSet order: /x/b.jar and /a/b.jar tie on name
		// and fall back to the full path, which puts /a/b.jar first.
		Collections.sort( sorted_file, new Comparator<String>() {
			@Override
			public int compare( String o1, String o2 ) {
				if( new File( o1 ).getName().compareTo(  new File( o2 ).getName()) != 0 ) {
					return new File( o1 ).getName().compareTo(  new File( o2 ).getName());
				} else {
					return o1.compareTo( o2 );
				}
			}
		} );
		
		for( String f : sorted_file ) {
			BufferedInputStream bis = null;
			try { 
				byte[] buffer = new byte[8192];
				MessageDigest digest = MessageDigest.getInstance( CRYPTO_ALGORITHM );
				bis = new BufferedInputStream( new FileInputStream( f ) );
				int count;
				while( (count = bis.read(buffer) ) > 0 ) {
			        digest.update( buffer, 0, count );
				}
				bis.close();
				byte[] hash = digest.digest();
				// Each 32-byte digest is prepended, so sorted a.jar, b.jar gives hash(b.jar)
				// followed by hash(a.jar); a file that cannot be read is logged and skipped.
				ret = ( ret == null ) ? hash : mergeBytes( ret, hash );
			} catch( Exception e ) {
				CommonCore.getLogManager().log( e );
			}  finally {
				IOUtil.close( bis );
			}
		}
		return ret;
	}
	
	public  String generateSha256Key( Object o, File setting_dir ) throws NoSuchAlgorithmException, IOException {
		String SHA1key = null;
		MessageDigest algorithm = MessageDigest.getInstance( CRYPTO_ALGORITHM ); 

		// if there is .appscan/apsettings configuration, then include
		// that content as part of the has key input
		if( setting_dir != null && setting_dir.isDirectory() ) {
			HashMap<String,String> settings = new HashMap<String,String>();
			// Every file whose path ends in apsettings is read into one shared map, where a later
			// file overwrites a key set by an earlier one. Read errors are logged and the
			// remaining files still count.
			for( File f : setting_dir.listFiles()) {
				if( f.getPath().endsWith( APSETTINGS )) {
					ConfigReader r = new ConfigReader( f, settings );
					try {
						r.read();
					} catch ( Exception e ) {
						CommonCore.getLogManager().log( e );
					}
				}
			}
			// add the setting values in sorted key order
			ArrayList<String> keys = new ArrayList<String>( settings.keySet());
			Collections.sort( keys );
			for( String key : keys ) {
				// Only the values are hashed, in key order, so the digest does not depend on map
				// iteration order.
				algorithm.update( settings.get( key ).getBytes());
			}
		}
		
		// add the object data, the cache version and the appscan settings
		algorithm.update( getBytesFromObjectData( o ));
		// The version is added as four big-endian bytes, so changing it changes every key and
		// leaves older entries unmatched.
		algorithm.update( ByteBuffer.allocate(4).putInt( getCacheVersionToUse() ).array() );
		byte[] settings = getBytesFromAppScanSettings();
		if( settings != null && settings.length > 0 ) 
			algorithm.update( getBytesFromAppScanSettings());

		// Signum 1 keeps the number positive, but leading zero bits produce no hex digits, so the
		// string is left-padded with zeros up to 32 characters.
		BigInteger no = new BigInteger( 1, algorithm.digest() ); 
		SHA1key = no.toString( 16 );
		while( SHA1key.length() < 32 ) { 
		    SHA1key = "0" + SHA1key; 
		} 
		return SHA1key; 	
	}

	/// check retention policy to remove all files
	protected boolean clearAllFilesInIrxCache()  {
		// Applies when the property named by getSettingForClearAllCheck reads as true through
		// SystemUtil.defaultFalseProperty.
		if( SystemUtil.defaultFalseProperty( getSettingForClearAllCheck()) ){
			deleteAllFilesInCache();		
			return true;
		} else {
			return false;
		}	
	}
	
	/// reduce the cache until both the space and the entry count limits are met
	protected boolean reduceCacheFiles() {
		boolean ret = false;
		// Both measures are recomputed from the store on each pass, and the method returns true if
		// at least one reduction ran.
		while( cacheSpaceExceeded() || cacheEntryAmountExceed()) {
			ret = true;
			reduceCacheEntry();
		}
		return ret;
	}

	private boolean cacheSpaceExceeded() {
		return ( getUsedSpaceInCache() > getMaxCacheSpaceAllowed()); 
	}
	
	protected double getMaxCacheSpaceAllowed() {
		if( SystemUtil.isPropertySet( getSettingForMaxSpaceAllowed() )) {
			try {
				// An unparsable value such as "5GB" falls back to the subclass default, while
				// "5e9" means 5,000,000,000 bytes, compared against the summed file lengths.
				return Double.parseDouble( System.getProperty( getSettingForMaxSpaceAllowed()));
			} catch( Exception e ) {
				return getMaxCacheSpaceAllowed_();
			}
		}
		return getMaxCacheSpaceAllowed_();
	}
	private boolean cacheEntryAmountExceed() {
		if( getCacheEntryCount() > getMaxEntriesAllowed() ) 
			return true;
		else
			return false;
	}
	
	private long getMaxEntriesAllowed() {
		if( SystemUtil.isPropertySet( getSettingForMaxEntriesdAllowed() )) {
			// A set property is parsed as an int and replaces getMaxEntriesAllowed_, whose
			// file-store value is 30000.
			return Integer.parseInt( System.getProperty( getSettingForMaxEntriesdAllowed()));
		}
		return getMaxEntriesAllowed_();
	}
	
	// abstract methods for implementation classes
	protected int getCacheVersionToUse() {
		// Overridable, so another cache can mix its own version number into its keys.
		return IRX_MINOR_CACHE_VERSION;
	}
	
	/**
	 * Storage hooks addressed by the hex key; in the file store, getCacheEntry returns null on a
	 * miss, which objectInCache and copyCacheEntryToFile treat as absent.
	 */
	protected abstract long getUsedSpaceInCache();
	protected abstract void deleteAllFilesInCache();
	protected abstract long getMaxCacheSpaceAllowed_();
	protected abstract long getMaxEntriesAllowed_();
	protected abstract long getCacheEntryCount();
	protected abstract void reduceCacheEntry();
	protected abstract InputStream getCacheEntry( String key ) throws AppScanException, IOException;
	protected abstract boolean insertCacheEntry( String key, File source ) throws IOException;
	/**
	 * These two supply the raw bytes fed into generateSha256Key; a null or empty result from
	 * getBytesFromAppScanSettings is skipped.
	 */
	protected abstract byte[] getBytesFromObjectData( Object o ) throws NoSuchAlgorithmException, IOException;
	protected abstract byte[] getBytesFromAppScanSettings() throws NoSuchAlgorithmException, IOException;
	/**
	 * Return the system property names for clear-all, the space limit and the count limit, so each
	 * cache can be tuned separately.
	 */
	protected abstract String getSettingForClearAllCheck();
	protected abstract String getSettingForMaxSpaceAllowed();
	protected abstract String getSettingForMaxEntriesdAllowed();
}
