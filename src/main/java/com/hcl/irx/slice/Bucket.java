/*
 * Groups classes into numbered buckets of limited size, each with its own working directory under
 * a shared base directory. Ids come from a static counter, so each new Bucket takes the next
 * number as its directory name. A class is admitted only when there is room and no dependency
 * links it to a class already in the bucket, unless the caller forces it.
 */
package com.hcl.irx.slice;

import com.hcl.clazz.info.SlicerClassInfo;
import com.ibm.appscan.common.utils.DirectoryUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public class Bucket
{
	private ArrayList<SlicerClassInfo> m_classes_in_bucket = new ArrayList<SlicerClassInfo>();
	/**
	 * Mirrors the names in m_classes_in_bucket, so a duplicate class is rejected even when force
	 * is set.
	 */
	private HashSet<String> m_classes_in_bucket_names = new HashSet<String>();
	/**
	 * Only ever receives the names of added classes, so each check against it compares with
	 * classes already in the bucket.
	 */
	private HashSet<String> m_classes_dependent_on = new HashSet<String>();
	private int m_id = 0;
	private File m_bucket_dir;
	private File m_base_dir;
	private int m_bucket_size = 1;
	
	private static AtomicInteger BUCKET_COUNTER = new AtomicInteger();
	
	public Bucket(File base_dir, int bucket_size)
	{
		m_id = BUCKET_COUNTER.incrementAndGet();
		m_base_dir = base_dir;
		m_bucket_size = bucket_size;
	}
	
	public void deleteBucket() throws IOException
	{
		 DirectoryUtil.delete(getBucketDir());
		 // Gives the id back only if no later bucket was created: with buckets 1 to 3, deleting 3
		 // makes the next new id 3 again, while deleting 2 leaves the next id at 4.
		 BUCKET_COUNTER.compareAndSet(m_id, m_id - 1);
	}
	
	public File getBucketDir()
	{
		// The directory is made on the first call, and later calls return the same File.
		if (m_bucket_dir == null)
		{
			m_bucket_dir = new File(m_base_dir, Integer.toString(m_id));
			m_bucket_dir.mkdirs();
		}
		return m_bucket_dir;
	}
	
	public int getId()
	{
		return m_id;
	}
	
	public ArrayList<SlicerClassInfo> getClassesInBucket()
	{
		return m_classes_in_bucket;
	}
	
	/**
	 * A full bucket rejects every class, so a size of 0 or less admits nothing unless force is
	 * used.
	 */
	private boolean canAddClassToBucket(SlicerClassInfo ci)
	{
		if (m_classes_in_bucket.size() >= m_bucket_size)
		{
			return false;
		}
		
		if (m_classes_dependent_on.contains(ci.getClassName()))
		{
			return false;
		}
		
		for (String d : ci.getDependentClasses())
		{
			if (m_classes_dependent_on.contains(d))
			{
				return false;
			}
		}
		
		for (SlicerClassInfo bci : getClassesInBucket())
		{
			if (bci.getDependentClasses().contains(ci.getClassName()))
			{
				return false;
			}
		}
		
		return true;
	}
	
	public boolean addClassToBucket(SlicerClassInfo ci)
	{
		return addClassToBucket(ci, false);
	}
	
	public boolean addClassToBucket(SlicerClassInfo ci, boolean force)
	{
		if ((!m_classes_in_bucket_names.contains(ci.getClassName())) && (canAddClassToBucket(ci) || force)) 
		{
			m_classes_in_bucket_names.add(ci.getClassName());
			m_classes_in_bucket.add(ci);
			
			// The list is sorted again on each add, so getClassesInBucket and toString always list
			// classes by name.
			m_classes_in_bucket.sort(new Comparator<SlicerClassInfo>()
			{
				@Override
				public int compare(SlicerClassInfo ci1, SlicerClassInfo ci2)
				{
					return ci1.getClassName().compareTo(ci2.getClassName());
				}
			});
			
			m_classes_dependent_on.add(ci.getClassName());
			return true;
		}
		return false;
	}
	
	
	@Override
	public String toString()
	{
		StringBuilder ret = new StringBuilder();
		ret.append("Bucket size:"+m_classes_in_bucket.size());
		ret.append(System.lineSeparator());
		for (SlicerClassInfo ci : getClassesInBucket())
		{
			ret.append("\t"+ci.getClassName());
			ret.append(System.lineSeparator());
		}
		
		return ret.toString();
	}
}
