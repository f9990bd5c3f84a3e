package com.ibm.appscan.vdb.data;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.VdbArtifact;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.provider.method.MethodProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * A set of classes sharing one package name and one language. Ordering and equality compare the
 * language, then the package name, then the classes.
 */
public class VdbPackage extends VdbArtifact implements Comparable<VdbPackage> {
    
    /**
     * Classes within this package, keyed by class name
     */
    private TreeMap<String, VdbClass> m_classes;
    
    /**
     * @param name - package name
     * @param lang - package language
     */
    public VdbPackage(String name, Language.LANGUAGE lang) {
        super(lang);
        setPackageName(name);
    }
    
    /**
     * Create this VdbPackage based on another VdbPackage
     * 
     * @param p - VdbPackage with which to initialize this VdbPackage
     * @throws BadMarkupException
     */
    public VdbPackage(VdbPackage p) throws BadMarkupException {
        super(); 
        
        // Set language, package name, framework
        setLang(p.getLang());
        setPackageName(p.getPackageName());
        setFramework(p.getFramework());
        
        // Classes are rebuilt from p's methods. A class in p that has no methods is not carried
        // over. The language must already be set, because addMethod throws when it is null.
        merge(p);
    }
    
    /**
     * Retrieve the collection of vdb classes in this package
     * @return classes in this package
     */
    public Collection<VdbClass> getClassesVdb() {
        return getClassMap().values();
    }
    
    /**
     * Built on first use, so callers never get null. After reset() the next call starts an empty
     * map. TreeMap keeps classes sorted by name, which fixes the order used by getMethods,
     * getMethod and compareTo.
     */
    public TreeMap<String, VdbClass> getClassMap() {
        if (m_classes == null) {
            m_classes = new TreeMap<String, VdbClass>();
        }
        return m_classes;
    }
    
    /**
     * Retreive a VdbClass from this package based on class name
     * @param name - class name to match
     * @return the class or null if not found
     */
    public VdbClass getClassVdb(String name) {
        return getClassMap().get(name); 
    }
    
    /**
     * Add a VdbClass to this package
     * 
     * @param c
     * @return true if successfully added, false if failed to add
     * 
     * @throws BadMarkupException - if the package language is null or the class language differs from it
     */
    public boolean addClass(VdbClass c) throws BadMarkupException {
        // Can't handle this 
        if (getLang() == null) {
            // Every added class takes on the package language, so a package without one cannot
            // accept classes.
            throw new BadMarkupException("Package language is null"); 
        }
        // Set the language if it is null
        if (c.getLang() == null) {
            c.setLang(getLang());
        }
        if (!c.getLang().equals(getLang())) {
            throw new BadMarkupException("Class language {1} and package language {1} need to be the same", getLang(), getLang()); //$NON-NLS-1$
        }
        // TODO - what if package names are different
        // Set package if it is null
        if (c.getPackageName() == null) {
            c.setPackageName(getPackageName());
        }
        // Same classes merge
        if (getClassMap().containsKey(c.getClassName())) {
            // Make sure it is not the same
            if (getClassVdb(c.getClassName()).equals(c)) {
                // A class equal to the stored one leaves the map untouched and reports false.
                return false;
            }
            // Same name but different content: c is merged into the stored class, and c itself is
            // never put in the map.
            return getClassMap().get(c.getClassName()).merge(c);
        } 
        // Add different class
        else {
            // package and language match
            c.setFramework(getFramework());
            // Overwrites any package name c already had, so every stored class carries this
            // package's name.
            c.setPackageName(getPackageName());
            c.setLang(getLang());
            this.getClassMap().put(c.getClassName(), c);
        }
        
        return true;
    }

    /**
     * Builds a new list on each call, in class-name order, so editing it does not change the
     * package.
     */
    public ArrayList<Method> getMethods() {
        ArrayList<Method> methods = new ArrayList<Method>();
        for (VdbClass c: getClassesVdb()) {
            methods.addAll(c.getMethods());
        }
        return methods;
    }
    
    /**
     * Returns the match from the first class in name order, or null when no class has the
     * signature.
     */
    public Method getMethod(String signature) {
        for (VdbClass c: getClassesVdb()) {
            if (c.getMethod(signature) != null) {
                return c.getMethod(signature);
            }
        }
        return null;
    }
    
    /**
     * The language rules are the same as in addClass. The method goes to the class named by m's
     * class name, and that class is created when absent.
     */
    public boolean addMethod(Method m) throws BadMarkupException {
        if (getLang() == null) {
            throw new BadMarkupException("Package language is null"); //$NON-NLS-1$
        }
        if (m.getLang() == null) {
            m.setLang(getLang());
        }
        if (!m.getLang().equals(getLang())) {
            throw new BadMarkupException("Method language {0} and package language {1} need to be the same.", m.getLang(), getLang()); //$NON-NLS-1$
        }
        if (m.getClassName() == null) {
            throw new BadMarkupException("Method {0} classname is null. A method being added to a package needs to specify a class name", m.getSignature());//$NON-NLS-1$
        }
        
        if (getClassMap().get(m.getClassName()) != null) {
            return getClassMap().get(m.getClassName()).addMethod(m);
        }
        // The new class gets the package language so that addClass accepts it. The method is added
        // only after the class is in the map.
        VdbClass c = new VdbClass(m.getClassName(), getLang());
        addClass(c);
        c.addMethod(m);
        return true;
    }
    
    public boolean deleteMethod(Method m) {
        return deleteMethod(m.getSignature());
    }
    
    /**
     * Deletes only the first match, searching classes in name order.
     */
    public boolean deleteMethod(String signature) {
        Iterator<VdbClass> c_it = getClassesVdb().iterator();
            
        // Run through all of the classes in this package
        while (c_it.hasNext()) {
            VdbClass c = (VdbClass)c_it.next();
            if (c.getMethod(signature) != null) {
                c.deleteMethod(c.getMethod(signature));
                // Remove the class once it has no methods left
                if (c.getMethods().size() == 0) {
                    // Removing through the iterator keeps the loop over the TreeMap values valid.
                    c_it.remove();
                }
                return true;
            }
        }
        // This method was not deleted
        return false;
    }
    
    /**
     * True only when a class with that name was present.
     */
    public boolean deleteVdbClass(String name) {
        if (getClassMap().remove(name) != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Anything other than a VdbPackage is ignored. The classes are cleared first so only p's
     * content remains. The fields are copied before merge because merge needs the language.
     */
    @Override
    public void replace(VdbArtifact e) throws BadMarkupException {
        if (e instanceof VdbPackage) {
            VdbPackage p = (VdbPackage)e;
            reset();
            setPackageName(p.getPackageName());
            setLang(p.getLang());
            setFramework(p.getFramework());
            merge(p);
        }
    }

    /**
     * Each method of p goes through MethodProvider.getMethod and then addMethod. Any VDBException
     * from them, including a BadMarkupException from addMethod, is rethrown with its localized
     * message. Methods added before a failure stay in the package.
     */
    @Override
    public boolean merge(VdbArtifact e) throws BadMarkupException {
        boolean _ret = false;
        if (e instanceof VdbPackage) {
            VdbPackage p = (VdbPackage) e;
            for (Method m : p.getMethods()) {
                try {
                    this.addMethod(MethodProvider.getMethod(m));
                } 
                catch (VDBException e1) {
                    throw new BadMarkupException(e1.getLocalizedMessage());
                }
                
            }
        }
        return _ret;
    }

    /**
     * getClassMap creates a fresh empty map on the next call.
     */
    @Override
    public void reset() {
        m_classes = null;
    }

    /**
     * Order: language, package name, class count, then classes matched by name. A null language or
     * name on this side skips that step. A null only on p's side sorts this package after p.
     */
    @Override
    public int compareTo(VdbPackage p) {

        // Language matters
        if (this.getLang() != null) {
            if (p.getLang() == null) { 
                return 1; 
            }
            else if (this.getLang().compareTo(p.getLang()) != 0) {
                return this.getLang().compareTo(p.getLang());
            }
        }
        
        // Check Package name
        if (getPackageName() != null) {
            if (p.getPackageName() == null) {
                return 1;
            }
            else if (getPackageName().compareTo(p.getPackageName()) != 0) {
                return getPackageName().compareTo(p.getPackageName());
            }
        }
           
        // Easiest way to check if vdb files are the same is to just check 
        // size
        if (getClassesVdb().size() > p.getClassesVdb().size()) {
            return 1;
        }
        else if (getClassesVdb().size() < p.getClassesVdb().size()) {
            return -1;
        }
        
        // Go through this vdb file class
        for (VdbClass c : this.getClassesVdb()) {
            // class missing from p sorts this package after p
            if (p.getClassVdb(c.getClassName()) == null) {
                return 1;
            }
            else if (c.compareTo(p.getClassVdb(c.getClassName())) != 0) {
                return c.compareTo(p.getClassVdb(c.getClassName()));
            }
        }
        
        for (VdbClass c : p.getClassesVdb()) {
            // class missing from this package sorts it before p
            if (this.getClassVdb(c.getClassName()) == null) {
                return -1;
            }
            else if (c.compareTo(this.getClassVdb(c.getClassName())) != 0) {
                return c.compareTo(this.getClassVdb(c.getClassName()));
            }
        }
        
        
        return 0;
    }
    
    /**
     * True exactly when compareTo returns 0, so any VdbPackage subclass with the same language,
     * name and classes matches.
     */
    @Override
    public boolean equals(Object o) {
        
        // Allow all subclasses to match VdbPackage so that this list will only 
        // contain one of each package / language
        if (o instanceof VdbPackage) {
            VdbPackage p = (VdbPackage)o;
            if (compareTo(p) == 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * @return true if every method in this package is complete (markedup until the taint checkbox)
     */
    public boolean isFullyMarkedUp() {
        // A package with no methods does not count as marked up.
        if (getMethods().size() == 0) {
            return false;
        }
        for (Method m : getMethods()) {
            if (!m.isMarkedUp()) {
                return false;
            }
        }
        
        // All were fully marked up
        return true;
    }
    
    /**
     * Same live view as getClassesVdb; removing from it removes the class from the package.
     */
    public Collection<VdbClass> getClasses() {
        return getClassMap().values();
    }
}
