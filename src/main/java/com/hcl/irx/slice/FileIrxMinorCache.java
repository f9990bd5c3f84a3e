/*
 * Stores slicer cache entries as flat files in one local directory, each file named by its key,
 * and keeps a shared JSON record of class-to-peer buckets beside them. The directory is resolved
 * once, created on first use and reused by every other method. As a result, entries, buckets.json
 * and the bucket.lock marker sit side by side, and the directory-wide operations count, size and
 * delete all of them. Reads and writes of buckets.json are bracketed by the lock file:
 * updatePreviousBuckets takes the lock, reads the current buckets without relocking, merges in the
 * new data and rewrites the file before releasing the lock.
 */
package com.hcl.irx.slice;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.common.utils.SystemUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class FileIrxMinorCache extends IrxMinorCache {
	/**
	 * Cache directory, null until the first getIrxMinorCacheHome call and reused after that, so
	 * later changes to the properties have no effect.
	 */
	private File m_cache_path;

	private File m_previous_bucket_cache;

	protected synchronized File getIrxMinorCacheHome() {
		// choose the location of the cache, in the following order:
		// 1. System property IRX_MINOR_CACHE_HOME if is set to existing path
		// 2. "user.home" system property
		if( m_cache_path == null ) {
			String cacheRootDirectory = null;
			if( SystemUtil.isPropertySet( IRX_MINOR_CACHE_HOME )) {
				cacheRootDirectory = System.getProperty( IRX_MINOR_CACHE_HOME );	
				File currentFile = new File(cacheRootDirectory );
				// A property that points at a missing path is ignored rather than created; the
				// fallback root is used instead.
				if( !currentFile.exists() ) {
					cacheRootDirectory = System.getProperty( USER_HOME );
				}
			} else {
				cacheRootDirectory = System.getProperty( USER_HOME );
			}
			// Entries live two levels below the root; for example, root /home/u gives
			// /home/u/.appscan/irx_cache.
			m_cache_path = Paths.get( cacheRootDirectory, DOT_APPSCAN, IRX_CACHE ).toFile();
			// mkdirs returns false when the directory already exists, so an error is reported only
			// if the directory is still absent afterwards, and then the process exits with status
			// -1.
			if ( !m_cache_path.mkdirs() && !m_cache_path.exists() ) {
				String ms = Messages.getMessage( "error.creating.dir", m_cache_path.toString());
				System.err.println(ms );
				CommonCore.getLogManager().log( new Message(Message.ERROR, ms ));
				System.exit( -1 );
			}		
		}
		return m_cache_path;
	}

	private synchronized File getPreviousBucketFile() {
		if( m_previous_bucket_cache == null ) {
			// Kept in the cache directory itself, so the listing, sizing and deleting methods see
			// it too.
			m_previous_bucket_cache = new File( getIrxMinorCacheHome(), "buckets.json" );
		}
		return m_previous_bucket_cache;
	}	

	@Override
	protected void deleteAllFilesInCache() {
		Path cachePath = getIrxMinorCacheHome().toPath();
		// Only top-level entries are visited, the results of delete are ignored, and a listing
		// failure is logged rather than thrown.
		try (DirectoryStream<Path> files = Files.newDirectoryStream( cachePath )) {
			for (Path file: files) {
				File currentFile = file.toFile();
				currentFile.delete();
			}
		} catch ( IOException e ) {
			CommonCore.getLogManager().log( e );
		}
	}

	@Override
	protected long getUsedSpaceInCache() {
		long irxCacheUsedSpace = 0;
		Path cachePath = getIrxMinorCacheHome().toPath();
		// Sums top-level entry lengths in bytes; if listing fails, the partial sum gathered so far
		// is returned.
		try (DirectoryStream<Path> files = Files.newDirectoryStream( cachePath )) {
			for (Path file: files) {
				File currentFile = file.toFile();
				irxCacheUsedSpace += currentFile.length();
			}
		} catch ( IOException e ) {
			CommonCore.getLogManager().log( e );
		}
		return irxCacheUsedSpace;
	}

	@Override
	protected long getMaxEntriesAllowed_() {
		// Default entry limit, used when the max-count property is not set.
		return 30000;
	}
	
	@Override
	protected boolean insertCacheEntry(String key, File source ) {
		try {
			// The key is used directly as the file name; a copy failure is logged and reported as
			// false.
			File file = new File( getIrxMinorCacheHome(), key );					
			IOUtil.copy( source, file );
			return true;
		} catch( IOException e ) {
			CommonCore.getLogManager().log( e );
			return false;
		}
	}	

	@Override
	protected long getCacheEntryCount() {
		if( getIrxMinorCacheHome().exists() ) {
			// Counts every directory entry, including buckets.json and the lock file.
			return getIrxMinorCacheHome().listFiles().length;
		} else {
			return 0;
		}
	}	
	
	@Override
	protected void reduceCacheEntry() {
		if( getIrxMinorCacheHome().exists() ) {
			Path cachePath = getIrxMinorCacheHome().toPath();
			try (DirectoryStream<Path> files = Files.newDirectoryStream( cachePath )) {
				// pseudo-random delete 
				for (Path file: files) {
					// nextInt(100) yields 0..99, and 50 of those values are even, so each file is
					// deleted with probability one half; reduceCacheFiles repeats the call until
					// the limits hold.
					if( new Random().nextInt(100) % 2 == 0 ) {
						file.toFile().delete();
					}
				}
			} catch ( IOException e ) {
				CommonCore.getLogManager().log( e );
			}
		}
	}

	@Override
	protected InputStream getCacheEntry(String key) throws AppScanException {
		File entry = new File( getIrxMinorCacheHome(), key );
		if( entry.exists() ) {
			try {
				// A hit refreshes the modification time to now; the caller owns the returned
				// stream and must close it.
				entry.setLastModified( new Date().getTime() );
				return new FileInputStream( entry );
			} catch( FileNotFoundException e ) {
				// Covers an entry that vanishes between the exists check and the open.
				throw new AppScanException( e );
			}	
		} else {
			return null;
		}
	}	
	
	@Override
	protected HashMap<String, HashSet<String>> getPreviousBuckets(boolean locked_already) throws IOException, JSONException {
		// Parses {"classes":[{"class":A,"peers":[{"class":B}]}]} into A -> {B}. A class without
		// "peers" maps to an empty set, and a repeated class keeps its last entry. Pass
		// locked_already true when the caller already holds bucket.lock.
		HashMap<String, HashSet<String>> ret = new HashMap<String, HashSet<String>>();
		// A missing file or a missing "classes" key gives an empty map, and no lock is taken when
		// the file is absent.
		if( getPreviousBucketFile().exists() ) {			
			if( !locked_already )
				getLock();
			BufferedInputStream bis = null;
			try {
				bis = new BufferedInputStream( new FileInputStream( getPreviousBucketFile()) );
				JSONObject in = new JSONObject( bis );
				if( in.containsKey( "classes" )) {
					JSONArray classes = in.getJSONArray( "classes");
					for( int i = 0; i < classes.length(); i++ ) {	
						HashSet<String> peers_set = new HashSet<String>();	
						JSONObject clazz = classes.getJSONObject( i );
						JSONArray peers = clazz.containsKey( "peers" ) ? clazz.getJSONArray( "peers" ) : new JSONArray();
						for( int k = 0; k < peers.length(); k++ ) {
							peers_set.add( peers.getJSONObject( k ).getString( "class" ) );
						}
						ret.put( clazz.getString( "class" ), peers_set );
					}
				}
			} finally {
				IOUtil.close( bis );
				if( !locked_already )
					releaseLock();
			}
		}
		return ret;
	}
	
	/**
	 * Cross-process lock based on a marker file, where absence means free. If the marker is
	 * present, it polls once a second for up to ten seconds, then creates the file and proceeds
	 * regardless. An interrupt during the wait is swallowed and polling continues.
	 */
	private synchronized void getLock() throws IOException {
		File lock = new File( getIrxMinorCacheHome(), "bucket.lock" );
		if( !lock.exists() ) {
			lock.createNewFile();
			return;
		}
		for( int i = 0; i < 10; i++ ) {
			if(!lock.exists()) {
				lock.createNewFile();
				return;
			}
			try {
				Thread.sleep( 1000 );
			} catch (InterruptedException e) {	
			}
		}
		// get it, time out is over
		lock.createNewFile();
	}
	
	private synchronized void releaseLock() {
		File lock = new File( getIrxMinorCacheHome(), "bucket.lock" );
		// Deletes the marker so that a waiting getLock finds it absent on its next poll.
		lock.delete();
	}
	@Override
	protected void updatePreviousBuckets( HashMap<String, HashSet<String>> data ) 
				throws JSONException, IOException {
		// The lock is taken before reading so that read, merge and write form one unit. The read
		// passes true so it does not try to take bucket.lock again; otherwise it would wait out
		// the timeout and then delete the lock in its finally block before the write.
		getLock();
		HashMap<String, HashSet<String>> previous = getPreviousBuckets( true );
		for( String key : data.keySet() ) {
			if( !previous.containsKey( key ) ) {
				previous.put( key, new HashSet<String>() );
			}
			// Peers are unioned per class: stored {A:[B]} plus data {A:[C], D:[E]} gives {A:[B,C],
			// D:[E]}.
			previous.get( key ).addAll( data.get( key ));
		}
		try {
			ArrayList<String> keys = new ArrayList<String>( previous.keySet());
			// Classes are written in sorted order, while peers follow HashSet iteration order.
			Collections.sort( keys );
			JSONObject out = new JSONObject();
			for( String key : keys ) {
				JSONObject parent = new JSONObject();
				parent.put( "class", key );
				for( String peer : previous.get( key ) ){
					JSONObject child = new JSONObject();
					child.put( "class", peer );
					// append creates the peers array on first use, so a class with no peers is
					// written without a peers field, which getPreviousBuckets reads back as an
					// empty set.
					parent.append( "peers", child );
				}
				out.append( "classes", parent );
			}
			IOUtil.write( out.toString( true ), getPreviousBucketFile());
		} finally {
			releaseLock();
		}
	}
}
