/*
 * Disk-backed cache of result files, kept as flat entries in one directory and named by their
 * keys. getBytesFromObjectData and getBytesFromAppScanSettings give the base class the input
 * file's bytes merged with its sibling .targetinfo, plus a byte snapshot of the settings that
 * shape the output. Lookups and inserts of existing entries refresh the file's modification time.
 * The count, size, reduction and clear hooks all walk the same directory, which
 * getIrxResultCacheHome resolves, creates and remembers in m_cache_path on first use.
 */
package com.hcl.irx.slice;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.common.utils.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Random;

public class IrxResultCache extends IrxCache {

	private File m_cache_path;

	/**
	 * Resolved once. IRX_RESULT_CACHE_HOME is used only if that path already exists; otherwise
	 * user.home is used. Either way .appscan/irx_result_cache is appended, so /data gives
	 * /data/.appscan/irx_result_cache. mkdirs does nothing when the directory already exists.
	 */
	private File getIrxResultCacheHome() {
		if (m_cache_path == null) {
			String cacheRootDirectory = null;
			if (SystemUtil.isPropertySet("IRX_RESULT_CACHE_HOME")) {
				cacheRootDirectory = System.getProperty("IRX_RESULT_CACHE_HOME");
				File currentFile = new File(cacheRootDirectory);
				if (!currentFile.exists()) {
					cacheRootDirectory = System.getProperty("user.home");
				}
			} else {
				cacheRootDirectory = System.getProperty("user.home");
			}
			m_cache_path = Paths.get(cacheRootDirectory, ".appscan", "irx_result_cache").toFile();
			m_cache_path.mkdirs();
		}
		return m_cache_path;
	}

	@Override
	protected boolean insertCacheEntry(String key, File source) throws IOException {
		File file = new File(getIrxResultCacheHome(), key);
		// An existing entry keeps its contents and only gets a new timestamp, and false is
		// returned. True means a new copy was written.
		if (file.exists()) {
			file.setLastModified(new Date().getTime());
			return false;
		} else {
			IOUtil.copy(source, file);
			return true;
		}
	}

	@Override
	protected void deleteAllFilesInCache() {
		// Deletes each top-level entry. File.delete returns false without throwing for non-empty
		// directories.
		Path cachePath = getIrxResultCacheHome().toPath();
		try (DirectoryStream<Path> files = Files.newDirectoryStream(cachePath);) {
			for (Path file : files) {
				File currentFile = file.toFile();
				currentFile.delete();
			}
		} catch (IOException e) {
			CommonCore.getLogManager().log(e);
		}
	}

	@Override
	protected InputStream getCacheEntry(String key) throws AppScanException, IOException {
		File entry = new File(getIrxResultCacheHome(), key);
		// A missing entry yields null rather than an exception. The caller owns the returned
		// stream and must close it. The FileNotFoundException branch covers the file vanishing
		// between the exists check and the open.
		if (entry.exists()) {
			try {
				entry.setLastModified(new Date().getTime());
				return new FileInputStream(entry);
			} catch (FileNotFoundException e) {
				throw new AppScanException(e);
			}
		}

		return null;
	}

	@Override
	protected int getCacheVersionToUse() {
		return 3;
	}

	@Override
	protected byte[] getBytesFromObjectData(Object o) throws NoSuchAlgorithmException, IOException {
		// The object must be a File, or this cast throws ClassCastException. The .targetinfo
		// beside it is merged with the file's full contents.
		File ipva = (File) o;
		// we need to keep target info with the file before we can cache it...
		File target_info = new File(ipva.getParentFile(), ".targetinfo");
		return mergeInTargetInfoSrcPath(Files.readAllBytes(ipva.toPath()), target_info);
	}

	@Override
	protected byte[] getBytesFromAppScanSettings() throws NoSuchAlgorithmException, IOException {
		// Thirteen flags are written as one byte each (1 or 0), followed by the raw bytes of eight
		// string settings, all in a fixed order; reordering or adding a write changes the
		// resulting bytes. Closing a ByteArrayOutputStream has no effect, so toByteArray still
		// returns the data after the finally block.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			// Add all options that impact the IrxFile output
			output.write(new byte[]{(byte) (CommonCore.getConfiguration().getSettingValueBooleanDefaultFalse("can_wafl_gen") ? 1 : 0)});
			output.write(new byte[]{(byte) (CommonCore.getConfiguration().getSettingValueBooleanDefaultFalse("validation_flow_aware") ? 1 : 0)});
			output.write(new byte[]{(byte) (CommonCore.getConfiguration().getSettingValueBooleanDefaultFalse("deep_field_tracking") ? 1 : 0)});
			output.write(new byte[]{(byte) (CommonCore.getConfiguration().getSettingValueBooleanDefaultFalse("automatic_callback_markup") ? 1 : 0)});
			output.write(new byte[]{(byte) (CommonCore.getConfiguration().getSettingValueBooleanDefaultFalse("automatic_propagator_markup") ? 1 : 0)});
			output.write(new byte[]{(byte) (CommonCore.getConfiguration().getSettingValueBooleanDefaultFalse("prune_if_tainted") ? 1 : 0)});
			output.write(new byte[]{(byte) (CommonCore.getConfiguration().getSettingValueBooleanDefaultFalse("log_sources_for_root") ? 1 : 0)});
			output.write(new byte[]{(byte) (CommonCore.getConfiguration().getSettingValueBooleanDefaultFalse("no_inline_validation") ? 1 : 0)});
			output.write(new byte[]{(byte) (CommonCore.getConfiguration().getSettingValueBooleanDefaultFalse("suppress_processing_restricted_errors") ? 1 : 0)});
			output.write(new byte[]{(byte) (CommonCore.getConfiguration().getSettingValueBooleanDefaultFalse("accumulate_taint_in_fields") ? 1 : 0)});
			output.write(new byte[]{(byte) (CommonCore.getConfiguration().getSettingValueBooleanDefaultFalse("show_taint_propagators") ? 1 : 0)});
			output.write(new byte[]{(byte) (CommonCore.getConfiguration().getSettingValueBooleanDefaultFalse("reachable_single_std_override") ? 1 : 0)});
			output.write(new byte[]{(byte) (CommonCore.getConfiguration().getSettingValueBooleanDefaultFalse("process_security_annotations") ? 1 : 0)});

			output.write(CommonCore.getConfiguration().getSettingValue("prototypical_traces").getBytes());
			output.write(CommonCore.getConfiguration().getSettingValue("ipva_prune_size").getBytes());
			output.write(CommonCore.getConfiguration().getSettingValue("ipva_max_prune_size").getBytes());
			output.write(CommonCore.getConfiguration().getSettingValue("adjust_prune_size_threshold").getBytes());
			output.write(CommonCore.getConfiguration().getSettingValue("virtual_call_target_count").getBytes());
			output.write(CommonCore.getConfiguration().getSettingValue("virtual_call_auto_callback_threshold").getBytes());
			output.write(CommonCore.getConfiguration().getSettingValue("cma_compute_limit").getBytes());
			output.write(CommonCore.getConfiguration().getSettingValue("ipva_time_limit").getBytes());
		} catch (IOException e) {
			CommonCore.getLogManager().log(e);
		} finally {
			IOUtil.close(output);
		}
		return output.toByteArray();
	}

	@Override
	protected String getSettingForMaxSpaceAllowed() {
		return "IRX_RESULT_CACHE_SPACE";
	}

	@Override
	protected String getSettingForMaxEntriesdAllowed() {
		return "IRX_RESULT_CACHE_MAX_COUNT";
	}

	@Override
	protected String getSettingForClearAllCheck() {
		return "IRX_RESULT_CACHE_CLEAR_ALL";
	}

	@Override
	protected long getMaxCacheSpaceAllowed_() {
		// 20 × 1024³ = 21,474,836,480 bytes.
		return 1024l * 1024 * 1024 * 20; // 20GB
	}

	@Override
	protected long getMaxEntriesAllowed_() {
		return 60000l;
	}

	@Override
	protected long getCacheEntryCount() {
		// Counts every top-level entry, subdirectories included, and returns zero if the directory
		// is missing.
		if (getIrxResultCacheHome().exists()) {
			return getIrxResultCacheHome().listFiles().length;
		} else {
			return 0;
		}
	}

	@Override
	protected void reduceCacheEntry() {
		if (getIrxResultCacheHome().exists()) {
			Path cachePath = getIrxResultCacheHome().toPath();
			try (DirectoryStream<Path> files = Files.newDirectoryStream(cachePath);) {
				for (Path file : files) {
					// Remove half entries in cache
					if (new Random().nextInt(100) % 2 == 0) {
						File currentFile = file.toFile();
						currentFile.delete();
					}
				}
			} catch (IOException e) {
				CommonCore.getLogManager().log(e);
			}
		}
	}

	@Override
	protected long getUsedSpaceInCache() {
		long irxCacheUsedSpace = 0L;
		Path cachePath = getIrxResultCacheHome().toPath();
		try (DirectoryStream<Path> files = Files.newDirectoryStream(cachePath);) {
			for (Path file : files) {
				File currentFile = file.toFile();
				irxCacheUsedSpace += currentFile.length();
			}
		} catch (IOException e) {
			CommonCore.getLogManager().log(e);
		}
		return irxCacheUsedSpace;
	}
}
