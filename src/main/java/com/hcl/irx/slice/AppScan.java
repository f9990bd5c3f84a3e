/*
 * Prepares one bucket's slice directory for IR generation and, when the slicer cache is enabled,
 * stores the result back in the cache. prepare writes three XML description files, then tries to
 * restore a zipped earlier result from the cache and returns early if the restored files contain
 * an IPVA. Otherwise it runs a SliceIrGenerator, runs it once more if no IPVA appeared, and on
 * success calls createSliceIrx to zip the directory and insert it into the cache. The proxy saved
 * by prepare is what createSliceIrx later uses for logging.
 */
package com.hcl.irx.slice;

import com.hcl.irx.slice.wafl.JavaWaflGen;
import com.hcl.irx.slice.xml.ScanXml;
import com.hcl.irx.slice.xml.TargetInfoSliceXml;
import com.hcl.irx.slice.xml.TargetsSliceXml;
import com.hcl.irx.stage.Stager;
import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.model.SaveLocation;
import com.ibm.appscan.common.utils.ArchiveUtil;
import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.common.xml.XmlFileWriter;
import com.ibm.appscan.internal.config.IRGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.io.FileUtils;

public class AppScan
{
	/**
	 * Set by each prepare call and read again by createSliceIrx; it may be null, so each log call
	 * made through it checks for null first.
	 */
	private IScanTargetMinProxy m_proxy;
	/**
	 * Name used both for the zip restored from the cache and for the zip built for insertion,
	 * always inside the bucket directory.
	 */
	private static String SLICE_ZIP = "slice.zip";
	/**
	 * Milliseconds spent in the first generator run only; the rerun with a blank Wafl is not
	 * counted.
	 */
	private long m_ir_gen_time;
	
	/**
	 * The stager is used both by the target-info XML and to locate the bucket's Wafl file; the
	 * proxy is optional and only used for logging and for locating the scan home.
	 */
	@SuppressWarnings("resource")
	public void prepare(Bucket bucket, JavaWaflGen waflgen, Stager stager, IScanTargetMinProxy proxy) throws AppScanException, IOException, InterruptedException
	{
		m_proxy = proxy;
		
		File slice_irx = new File(bucket.getBucketDir(), SLICE_ZIP);
		ArrayList<XmlFileWriter> xml_files = new ArrayList<XmlFileWriter>();
		xml_files.add(new ScanXml(bucket.getBucketDir()));
		xml_files.add(new TargetsSliceXml(bucket.getBucketDir()));
		xml_files.add(new TargetInfoSliceXml(bucket.getBucketDir(), proxy, bucket, stager));
		
		try
		{			
			// Checked exceptions from each writer are wrapped, so the outer catch treats an XML
			// failure the same way as a cache failure.
			for (XmlFileWriter xml : xml_files)
			{
				try
				{
					xml.saveXml();
				}
				catch (TransformerException e)
				{
					throw new AppScanException(e);
				}
				catch (ParserConfigurationException e)
				{	
					throw new AppScanException(e);
				}
			}
			
			
		
			//copy from cache if possible
			IrxMinorCacheManagement.copyIrxMinorToSliceDir(bucket, bucket.getBucketDir(), slice_irx);
			
			// When no zip is present after the cache copy, control falls straight through to
			// generation.
			if(slice_irx.exists())
			{
				//unzip slice irx to dir
				ArchiveUtil.unzip(slice_irx, bucket.getBucketDir(), new String[0]);
				slice_irx.delete();
				
				// A restored directory counts as usable only if it contains an IPVA; if not, the
				// extracted files stay in place and generation runs over them.
				if(Slicer.getIPVA(bucket.getBucketDir())!=null)
				{
					if(m_proxy!=null) m_proxy.getLogManager().log(new Message(Message.INFO, Messages.getMessage("retrieve.from.cache",bucket.getBucketDir().getAbsolutePath())));
					return;
				}
				if(m_proxy!=null) m_proxy.getLogManager().log(new Message(Message.INFO, Messages.getMessage("slice.cache.poisoned",bucket.getId())));
			}
		}
		catch(Exception e)
		{
			// Any failure while writing XML or restoring from cache empties the whole bucket
			// directory, and the XML is written again for generation.
			if(m_proxy!=null) m_proxy.getLogManager().log(new Message(Message.INFO, Messages.getMessage("slice.cache.poisoned",bucket.getId())));
			FileUtils.cleanDirectory(bucket.getBucketDir());
			try
			{
				for (XmlFileWriter xml : xml_files)
					xml.saveXml();
			}
			catch (TransformerException | ParserConfigurationException ex)
			{
				throw new AppScanException(ex);
			}
		}
		boolean error = false;
		
		// The generator works in the bucket directory, which is also where getIPVA looks for the
		// result.
		IRGenerator ir_gen = new SliceIrGenerator(new SaveLocation(bucket.getBucketDir()), bucket.getBucketDir());
		long ir_gen_start = System.currentTimeMillis();
		try
		{
			// The Wafl path is fetched inside the try, so a failure to produce the Wafl file is
			// handled like a generator failure and leads to the IPVA check below.
			ir_gen.addEnvironmentVariable("SLICER_WAFL_PATH", waflgen.getWaflFileForBucket(bucket, stager).getAbsolutePath());
			ir_gen.addEnvironmentVariable("USE_SLICER", "true");
			ir_gen.run();
		}
		catch (Exception e)
		{
			error = true;
		}
		m_ir_gen_time = System.currentTimeMillis() - ir_gen_start;
		// Success is judged by whether an IPVA exists, not by whether run threw; a run that threw
		// but still left an IPVA skips the rerun.
		boolean ipva_found = Slicer.getIPVA(bucket.getBucketDir())!=null;
		
		if (!ipva_found)
		{
			// Attempt to run slice once more with a blank Wafl
			CommonCore.getLogManager().log(new Message(Message.ERROR, Messages.getMessage("slice.fail.rerun.balnk.wafl",bucket.getBucketDir().getAbsolutePath())));
			// The error log goes in a logs folder under the scan home when a proxy is given,
			// otherwise under the bucket directory.
			SliceLogManager log_file = new SliceLogManager(new File(proxy != null ? proxy.getScanHome() : bucket.getBucketDir(), "logs"), "slice.prepare.err.log");
			log_file.log(new Message(Message.INFO, Messages.getMessage("slice.fail.rerun.balnk.wafl",bucket.getBucketDir().getAbsolutePath())));
			
			// Both files are written into the bucket directory before the rerun, which reuses the
			// same generator instance and environment variables.
			Files.write(Paths.get(bucket.getBucketDir().getAbsolutePath(), "wafl.fail.log"), Messages.getMessage("wafl.gen.fail").getBytes());
			Files.write(Paths.get(bucket.getBucketDir().getAbsolutePath(), "blank_frameworks.wafl"), JavaWaflGen.BLANK_WAFL_CONTENTS.getBytes());
			try
			{
				ir_gen.run();
			}
			catch (Exception e)
			{
				error = true;
			}
		}
		
		// error stays true if either run threw, so this message can be logged even when the rerun
		// produced an IPVA.
		if (error)
		{
			String dir = bucket.getBucketDir().getAbsolutePath();
			if (m_proxy != null && dir.startsWith(m_proxy.getScanHome().getAbsolutePath()))
			{
				// Makes the path relative to the scan home: scan home /home/scan (10 characters)
				// and bucket /home/scan/b/4 give substring(11), which is "b/4"; the +1 drops the
				// separator.
				dir = dir.substring(m_proxy.getScanHome().getAbsolutePath().length()+1);
			}
			if(m_proxy!=null) m_proxy.getLogManager().log(new Message(Message.INFO, Messages.getMessage("error.processing.slice",bucket.getId(), dir)));
		}
		
		// Checked again because the rerun may have produced the IPVA that the first check missed.
		ipva_found = Slicer.getIPVA(bucket.getBucketDir())!=null;
		if(ipva_found)
		{
			// Only a result with an IPVA is cached, and only when the system setting enables the
			// slicer cache.
			if(SystemUtil.useCacheForSlicer())
			{
				createSliceIrx(bucket);
			}
		}
		else
		{
			if(m_proxy!=null) m_proxy.getLogManager().log(new Message(Message.INFO, Messages.getMessage("slice.ipva.missing",bucket.getId())));
		}
	}	
	
	/**
	 * Packs every file under the bucket directory into slice.zip, with entry names relative to the
	 * bucket root, then inserts the zip into the cache and deletes it.
	 */
	private void createSliceIrx(Bucket bucket) throws IOException, AppScanException
	{
		Path bucket_root = Paths.get(bucket.getBucketDir().getAbsolutePath());
		File slice_irx = new File(bucket.getBucketDir(), SLICE_ZIP);
		final ZipOutputStream out = new ZipOutputStream(new FileOutputStream(slice_irx));
		try
		{
			Files.walkFileTree(bucket_root, new SimpleFileVisitor<Path>()
			{
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) throws IOException
				{
					// Skips the zip being written, and any file with the same name in a subfolder,
					// so the archive never includes itself.
					if (!file.getFileName().toString().equals(slice_irx.getName()))
					{
						Path slice_entry = bucket_root.relativize(file);
						out.putNextEntry(new ZipEntry(slice_entry.toString()));
						// Each file is read fully into memory before it is written to the archive.
						byte[] bytes = Files.readAllBytes(file);
						out.write(bytes, 0, bytes.length);
						out.closeEntry();
					}
					return FileVisitResult.CONTINUE;
				}
			});
		}
		finally
		{
			// Closing in finally releases the stream if the walk fails and, on success, completes
			// the archive before the cache insert reads it.
			IOUtil.close(out);
		}
		
		try
		{
			//insert into cache from path
			IrxMinorCacheManagement.insertIrxMinorToCache(bucket, bucket.getBucketDir(), slice_irx);
			
			//delete the temp file
			slice_irx.delete();
			
			if(m_proxy!=null) m_proxy.getLogManager().log(new Message(Message.INFO, Messages.getMessage("not.retrieve.from.cache",bucket.getBucketDir().getAbsolutePath())));
			return;
		}
		catch(NoSuchAlgorithmException e)
		{
			// A missing digest algorithm reported by the cache insert is rethrown as an
			// AppScanException.
			throw new AppScanException(e);
		}
	}
	
	/**
	 * Keeps the value from an earlier prepare call, or 0, when prepare returned early from the
	 * cache.
	 */
	public long getIrGenTime()
	{
		return m_ir_gen_time;
	}
}
