package com.ibm.appscan.vdb.provider.method;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.data.Vdb;
import com.ibm.appscan.vdb.data.VdbClass;
import com.ibm.appscan.vdb.data.VdbPackage;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.AspMethod;
import com.ibm.appscan.vdb.method.DotNetMethod;
import com.ibm.appscan.vdb.method.JavaMethod;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.method.NonClassFunction;
import com.ibm.appscan.vdb.method.PhpMethod;
import com.ibm.appscan.vdb.method.UnKnownMethod;
import com.ibm.appscan.vdb.misc.VDBEnums;
import com.ibm.appscan.vdb.provider.VdbProvider;
import com.ibm.appscan.vdb.provider.data.file.load.VdbReader;
import com.ibm.appscan.vdb.provider.data.file.save.VdbWriter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Reads and writes method Vdbs for one language and one bucket through the language's data
 * provider. Subclasses can override the storage calls, and addMethod picks up those overrides.
 */
public class MethodProvider 
{
    private Language.LANGUAGE m_lang;
    private VDBEnums.BUCKET m_bucket;
    
    public MethodProvider(Language.LANGUAGE lang, VDBEnums.BUCKET bucket)
    {
        m_lang = lang;
        m_bucket = bucket;
    }
    
    /**
     * Builds a new instance of the right Method subtype from m's signature and language, then
     * merges m into it. The returned object is never m itself.
     */
    public static Method getMethod(Method m) throws VDBException
    {
        Method ret = getMethod(m.getSignature(), m.getLang());
        ret.merge(m); // override other fields
        return ret;
    }
    
    /**
     * creates an instance of the correct Method type for the language, based on the signature
     */
    public static Method getMethod(String sig, Language.LANGUAGE lang) throws VDBException
    {
        try
        {            
            // UNKNOWN, JAVA, DOT_NET, PHP and ASP get their own types. Every other language
            // becomes a NonClassFunction.
            return (lang == Language.LANGUAGE.UNKNOWN) ? new UnKnownMethod(sig) :
                (lang == Language.LANGUAGE.JAVA) ? new JavaMethod(sig) : 
                    (lang == Language.LANGUAGE.DOT_NET) ?  
                        new DotNetMethod(sig) : (lang == Language.LANGUAGE.PHP) ?
                            new PhpMethod(sig) : (lang == Language.LANGUAGE.ASP) ?
                                new AspMethod(sig) :
                                    new NonClassFunction(sig, lang); // any other language - treated as a NCF
        }
        // if the sig is unknown markup - just internalize a nonclassfunc
        catch(BadMarkupException e){
            try
            {                    
                // Only BadMarkupException falls back here. If the NonClassFunction constructor
                // also fails, the error is wrapped in a VDBException.
                return new NonClassFunction(sig, lang);
            }
            catch(Exception e1)
            {
                throw new VDBException(e1);
            }
        } 
        
    }

    /**
     * Add a method to the appropriate VDB for the current BUCKET
     * @throws VDBGeneralException
     * @throws BadMarkupException
     */
    public void addMethod(Method m) throws VDBGeneralException, BadMarkupException
    {
        // Read-modify-write: the stored Vdb is loaded, m is added, and the whole Vdb is saved
        // back, so earlier methods in that Vdb are kept.
        Vdb v = null;
        
        // package name is null if this is a non class function
        if( m.getPackageName() != null ) v = getVdb(m.getPackageName());
        else v = getNonClassFuncsVdb();
        
        // Nothing is stored yet for this package or for non class functions, so start an empty Vdb
        // in the method's language.
        if( v == null ) v = new Vdb(m.getLang());
        v.addMethod(m);

        saveVdb(v);
    }
    
    /**
     * @return the BUCKET
     */
    public VDBEnums.BUCKET getBucket() 
    {
        return m_bucket;
    }
    
    /**
     * @return the Language
     */
    public Language.LANGUAGE getLang()
    {
        return m_lang;
    }

    /**
     * get a Vdb for the appropriate package
     */
    public Vdb getVdb(VdbPackage p) throws VDBGeneralException
    {
        return VdbProvider.getDataProvider(getLang()).getVdb(getBucket(), p.getPackageName());
    }
    
    /**
     * build a vdb from the given one, taking the stored version of each method where one exists
     * @param v
     * @return Vdb representation of method "standards"
     * @throws BadMarkupException 
     * @throws VDBGeneralException 
     */
    public Vdb getVdbFromVdb(Vdb v) throws VDBGeneralException, BadMarkupException
    {
        // Prefers the stored version of each method. For example, if v holds a and b and the store
        // holds only a, the result holds the stored a plus v's own b. Methods are matched by
        // signature only.
        Vdb ret = new Vdb(v.getLang());
        Vdb bucket_vdb;
        
        for( VdbPackage p : v.getPackageMap().values() )
        {
            // The data provider is chosen by v's language, not by this provider's language.
            bucket_vdb = VdbProvider.getDataProvider(v.getLang()).getVdb(getBucket(),p.getPackageName());
            // With no stored Vdb for this package, its methods are not taken from here; only the
            // final pass can add them.
            if( bucket_vdb == null ) continue;
            
            for( Method m : p.getMethods() )
            {
                if( bucket_vdb.getMethod(m.getSignature()) != null )
                {
                    // get the std from the stored DB
                    ret.addMethod(bucket_vdb.getMethod(m.getSignature()));
                }
            }
        }
        
        for( VdbClass c : v.getClassMap().values() )
        {
            // Classes are looked up in the bucket store by class name.
            bucket_vdb = VdbProvider.getDataProvider(v.getLang()).getVdb(getBucket(),c.getClassName());
            if( bucket_vdb == null ) continue;
            
            for( Method m : c.getMethods() )
            {
                if( bucket_vdb.getMethod(m.getSignature()) != null )
                {
                    // get the std from the stored DB
                    ret.addMethod(bucket_vdb.getMethod(m.getSignature()));
                }
            }
        }
        
        // Non class functions come from a single store per bucket, not one per package.
        bucket_vdb = VdbProvider.getDataProvider(v.getLang()).getNonClassFuncsVdb(getBucket());
        if( bucket_vdb != null )
        {
            for( Method m: v.getMethods() )
            {
                if( bucket_vdb.getMethod(m.getSignature()) != null )
                {
                    // get the std from the stored DB
                    ret.addMethod(bucket_vdb.getMethod(m.getSignature()));
                }
            }
        }
        
        // get the rest that were not in the VDB
        for( Method m : v.getMethods() )
        {
            // This pass must run last. It only fills signatures still missing, so a stored version
            // added above is never replaced by v's copy.
            if( ret.getMethod(m.getSignature()) == null ) ret.addMethod(m);
        }
        
        return ret;
    }
    
    /**
     * @param package_name the name of the package to get
     * @return a single package VDB that matches the package_name
     * @throws VDBGeneralException 
     */
    public Vdb getVdb(String package_name) throws VDBGeneralException
    {
        return VdbProvider.getDataProvider(getLang()).getVdb(getBucket(), package_name);
    }

    /**
     * Creates a Vdb from a Signature_log from an Engine
     * @param file the signature log
     * @return a Vdb if the file exists, null otherwise
     * @throws VDBGeneralException 
     */
    public Vdb getVdbFromSignatureLog(File file) throws VDBGeneralException
    {
        // A missing file gives null rather than an exception.
        if( file.exists() )
        {
            VdbReader reader; 
            try
            {
                // The opened stream is handed to VdbReader.
                reader = new VdbReader(new FileInputStream(file));
            }
            catch(FileNotFoundException e)
            {
                //shouldn't happen since we test for existance
                throw new VDBGeneralException(e);
            }    
            reader.parse();
            return reader.getVdb();
        }
        return null;
    }
   
    /**
     * Reads the data from VDB file into a StringBuffer
     * @param file the VDB to be read
     * @return a VDB in a String format
     * @throws VDBGeneralException 
     */
    public String getVdbXml(File file) throws VDBGeneralException
    {
        BufferedReader reader = null;
        try
        {
            //read the local file 
            reader = new BufferedReader (new InputStreamReader(new FileInputStream(file)));
            StringBuffer buffer = new StringBuffer();
            String line = null;
            
            while((line = reader.readLine()) != null)
            {
                // A newline is appended after every line, including the last. The original
                // line terminators are not kept.
                buffer.append(line).append('\n');
            }
            return buffer.toString();
        }
        catch(IOException e)
        {
            throw new VDBGeneralException(e);
        }
        finally
        {
            // If close fails, its VDBGeneralException replaces the return value or any exception
            // thrown in the try block.
            try
            {
                if(reader != null)
                    reader.close();
            }
            catch(IOException e)
            {
                throw new VDBGeneralException(e);
            }
        }    
    }
    
    /**
     * Reads the data from a Vdb into an XML StringBuffer
     * @param v the VDB to be marshalled
     * @return a VDB in a String format
     * @throws VDBGeneralException 
     */
    public String getVdbXml(Vdb v) throws VDBGeneralException
    {
        BufferedReader reader = null;
        try
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            VdbWriter writer = new VdbWriter(stream);
            writer.writeVdb(v);
            // The bytes written by VdbWriter are decoded as UTF-8.
            return stream.toString("UTF-8");
        }
        catch(IOException e)
        {
            throw new VDBGeneralException(e);
        }
        finally
        {
            try
            {
                if(reader != null)
                    reader.close();
            }
            catch(IOException e)
            {
                throw new VDBGeneralException(e);
            }
        }    
    }

    /**
     * Saves the Vdb object through the data provider
     * @param v the Vdb to be saved
     * @throws VDBGeneralException 
     */
    public void saveVdb(Vdb v) throws VDBGeneralException
    {
        VdbProvider.getDataProvider(getLang()).saveVdb(getBucket(),v); 
    }
    
    /**
     * Saves the Vdb object for the given job
     * @param v the Vdb to be saved
     * @throws VDBGeneralException 
     */
    public void saveVdb(Vdb v, String jobID) throws VDBGeneralException
    {
        VdbProvider.getDataProvider(getLang()).saveVdb(getBucket(),v, jobID); 
    }
    
    /**
     * deletes the package and its respective VDB
     * @param p the package to be deleted
     */ 
    public boolean deletePackage(VdbPackage p) throws VDBGeneralException
    {
        return VdbProvider.getDataProvider(getLang()).deletePackage(getBucket(), p.getPackageName());
    }

    /**
     * deletes the Non Class Functions package
     * @throws VDBGeneralException 
     */
    public void deleteNcf() throws VDBGeneralException
    {
        VdbProvider.getDataProvider(getLang()).deleteNonClassFuncs(getBucket());
    }

    /**
     * Get the Non Class Function Vdb for the current bucket
     * @return the package of NCF's
     * @throws VDBGeneralException 
     */
    public Vdb getNonClassFuncsVdb() throws VDBGeneralException
    {
    	return VdbProvider.getDataProvider(getLang()).getNonClassFuncsVdb(getBucket());
    }

    /**
     * Writes the Vdb to a single file, merging it with any Vdb already stored there
     * @param v the Vdb to be written
     * @param file the file to be written
     * @throws VDBGeneralException
     */
    public void saveSingleVdb(Vdb v, File file) throws VDBGeneralException
    {
        VdbWriter writer;
    
        try
        {
            // New file: create the parent directories and an empty file, with no merge.
            if(!file.exists() && file.getParentFile() != null)
            {   
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            else
            {
                // The existing contents are merged into v, so the caller's Vdb is changed and the
                // written file holds both.
                Vdb current = VdbProvider.getVdb(file); 
                if(current != null)
                    v.merge(current);
                
                // The file is deleted and recreated so that it is empty before the merged Vdb is
                // written.
                file.delete();
                file.createNewFile();
            }
            
            writer = new VdbWriter(new FileOutputStream(file));
        }
        catch(FileNotFoundException e)
        {
            throw new VDBGeneralException(e);
        }
        catch(IOException e)
        {
        	throw new VDBGeneralException(e);
        }
        catch(BadMarkupException e)
        {
        	throw new VDBGeneralException(e);
        }
        // Runs outside the try, so exceptions from writeVdb are not wrapped here.
        writer.writeVdb(v);
    }
    
    /**
     * gets all the java packages
     * @return the list of java packages
     */
    public Set<String> getPackages() throws VDBException
    {
        return VdbProvider.getDataProvider(getLang()).getPackages(getBucket());
    }
    
    /**
     * Gets classes for a package
     * @throws VDBException
     */
    public ArrayList<String> getClassesForPackage(String package_name) throws VDBException
    {
        return VdbProvider.getDataProvider(getLang()).getClassesForPackage(getBucket(), package_name);
    }

    /**
     * Get all the methods
     * @return the list of methods
     */
    public Set<String> getMethods() throws VDBException
    {
   
        return VdbProvider.getDataProvider(getLang()).getMethods(getBucket());
    }
    
    /**
     * Get all the java classes
     * @return the list of classes
     */
    public Set<String> getClasses() throws VDBException
    {
   
        return VdbProvider.getDataProvider(getLang()).getClasses(getBucket());
    }
    
    /**
     * Gets the methods of a java class
     * @param package_name the package name to get the classes for
     * @param class_name the java class whose methods are needed
     * @return the list of methods for the particular class
     * @throws VDBException 
     */
    public ArrayList<String> getMethodsForClass(String package_name, String class_name) throws VDBException
    {
        return VdbProvider.getDataProvider(getLang()).getMethodsForClass(getBucket(), package_name, class_name);
    }

    /**
     * Lists the Non Class Functions of the current bucket
     * @return list of non class function names
     */
    public Set<String> getNonClassFunctions() throws VDBException
    {

        return VdbProvider.getDataProvider(getLang()).getNonClassFunctions(getBucket());
    }

    /**
     * This method returns the Vdbs stored for the given bucket
     * @return a hashMap of Vdb objects
     * @throws VDBException
     */
    public HashMap<String, Vdb> getVdbs(VDBEnums.BUCKET bucket) throws VDBException
    {
        // Uses the bucket argument, not this provider's bucket.
        return VdbProvider.getDataProvider(getLang()).getVdbs(bucket);
    }
}
