package com.ibm.appscan.vdb.data;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.VdbArtifact;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.misc.VDBEnums;
import com.ibm.appscan.vdb.provider.VdbProvider;
import com.ibm.appscan.vdb.provider.method.MethodProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Java in-memory model for a VDB.
 */
public class Vdb extends VdbArtifact implements Comparable<Vdb> {
    /**
     * Packages by name, package-less classes by class name, non-class functions by signature. All
     * three are created on first use by their getters, so reset() only needs to null them.
     */
    private TreeMap<String, VdbPackage> m_packages;
    private TreeMap<String, VdbClass> m_classes;
    private TreeMap<String, Method> m_non_class_funcs;

    /**
     * Creates an instance of VDB with given Language. All methods that are added
     * to this VDB must have same language.
     * 
     * @param lang
     *            VDB Language
     */
    public Vdb(Language.LANGUAGE lang) {
        setLang(lang);
    }

    /**
     * Creates an instance of VDB by copying the methods in the given VDB
     * 
     * @param v
     *            - VDB to copy
     * @throws BadMarkupException
     */
    public Vdb(Vdb v) throws BadMarkupException {
        setLang(v.getLang());
        // The language is set before merging because addMethod throws if this Vdb has none.
        this.merge(v);
    }

    /**
     * Determines whether this VDB has any marked up methods
     * 
     * @return <b>TRUE</b> if this VDB has marked up methods,
     *         <b>FALSE</b> otherwise.
     */
    public boolean hasMarkedUpMethods() {
        // All three stores are searched (packaged classes, package-less classes, non-class
        // functions), and the search stops at the first marked-up method.
        for (VdbPackage p : getPackageMap().values()) {
            for (VdbClass c : p.getClassesVdb()) {
                for (Method m : c.getMethods()) {
                    if (m.isMarkedUp()) {
                        return true;
                    }
                }
            }
        }

        for (VdbClass c : this.getClassMap().values()) {
            for (Method m : c.getMethods()) {
                if (m.isMarkedUp()) {
                    return true;
                }
            }
        }

        for (Method m : this.getNonClassFunctions().values()) {
            if (m.isMarkedUp()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the collection of all Packages in this VDB.
     * 
     * @return - Collection of Packages
     */
    public Collection<VdbPackage> getPackages() {
        // The returned collection is a live view of the map, so removals through it change this
        // Vdb.
        return getPackageMap().values();
    }

    /**
     * This method will return a Map of all the {@link VdbPackage} from the VDB indexed by name.
     * 
     * @return TreeMap - key - <{@link VdbPackage} name> value-{@link VdbPackage}
     */
    public TreeMap<String, VdbPackage> getPackageMap() {
        if (m_packages == null) {
            m_packages = new TreeMap<String, VdbPackage>();
        }
        return m_packages;
    }

    /**
     * Get the {@link VdbPackage} by its name.
     * 
     * @param name
     *            -Package name.
     * @return - Package associated with given name.
     */
    public VdbPackage getPackage(String name) {
        return getPackageMap().get(name);
    }

    /**
     * Adds a VDB Package to this Vdb. If a Package with same name already exists, this Merges the Package given, with the existing one.
     * 
     * @param pack
     *            Package to be added
     * @return {@link Boolean} status - success/failure of add operation
     * @throws BadMarkupException 
     */
    public boolean addPackage(VdbPackage pack) throws BadMarkupException {
        // Same as addPackage(pack, false): an existing package of the same name is merged into,
        // not replaced.
        try {
            return addPackage(pack, false);
        } catch (BadMarkupException e) {
            throw e;
        }
    }

    /**
     * Adds a VDB Package to this Vdb, replacing the old one if replace argument is true.
     * 
     * @param pack
     *            Package to be added
     * @param replace
     *            - replace if existing Package
     * @return {@link Boolean} status - success/failure of add operation
     * @throws BadMarkupException 
     */
    public boolean addPackage(VdbPackage pack, boolean replace) throws BadMarkupException {
        if (this.getLang() == null) {
            throw new BadMarkupException("Vdb language is null", pack.getPackageName());
        }

        // A package without a language adopts this Vdb's, and the given package object is changed.
        if (pack.getLang() == null) {
            pack.setLang(getLang());
        }

        if (!this.getLang().equals(pack.getLang())) {
            throw new BadMarkupException("Package language {0} and Vdb language {1} are not the same", pack.getLang(), getLang());
        }

        // With replace, the given object takes the slot and the old package is dropped. Without
        // it, pack's contents are merged into the stored package and pack itself is not kept.
        if (getPackageMap().containsKey(pack.getPackageName())) {
            if (replace) {
                getPackageMap().remove(pack.getPackageName());
                getPackageMap().put(pack.getPackageName(), pack);
                return true;
            }
            VdbPackage p = getPackageMap().get(pack.getPackageName());
            if (p.merge(pack)) {
                return true;
            }
            return false;
        }
        getPackageMap().put(pack.getPackageName(), pack);
        return true;
    }

    /**
     * Deletes a VDB Package from this Vdb.
     * 
     * @param name
     *            name of package to delete
     * @return {@link Boolean} status - success/failure of delete operation
     */
    public boolean deletePackage(String name) {

        if (getPackageMap().containsKey(name)) {
            getPackageMap().remove(name);
            return true;
        }
        return false;

    }

    /**
     * Gets all {@link VdbClass} from this Vdb. This considers the classes from all packages as well as the classes that have only class name.
     * 
     * @return {@link ArrayList} Classes in the VDB
     */
    public ArrayList<VdbClass> getClassesVdb() {
        // Packaged classes come first, then package-less ones. A name present in both places
        // appears twice.
        ArrayList<VdbClass> classes = new ArrayList<VdbClass>();

        for (VdbPackage p : getPackageMap().values()) {
            classes.addAll(p.getClassesVdb());
        }
        classes.addAll(getClassMap().values());

        return classes;
    }

    /**
     * Returns the class specified by class name. This considers classes from all packages as well as classes that doesn't have any package name.
     * 
     * @param className
     *            - name of the class
     * @return reference to class
     */
    public VdbClass getClassVdb(String className) {
        // Package-less classes win over packaged ones of the same name. Among packages, the first
        // in package-name order wins.
        if (getClassMap().containsKey(className)) {
            return getClassMap().get(className);
        }
        for (VdbPackage p : getPackageMap().values()) {
            if (p.getClassVdb(className) != null) {
                return p.getClassVdb(className);
            }
        }

        return null;
    }

    /**
     * Return a Set of all the classes in this VDB. The return Set considers the classes from all packages as well as classes that have no
     * packages.
     * 
     * @return {@link TreeSet}<VdbClass> collection of classes
     */
    public TreeSet<VdbClass> getClasses() {
        // The TreeSet orders by VdbClass.compareTo, which ignores case in class names, so classes
        // that compare as 0 collapse to one. Package-less classes go in first, so on such a tie
        // the package-less one is kept.
        TreeSet<VdbClass> classes = new TreeSet<VdbClass>();
        classes.addAll(this.getClassMap().values());
        for (VdbPackage p : this.getPackageMap().values()) {
            classes.addAll(p.getClasses());
        }
        return classes;
    }

    /**
     * This method will return a Map of all the {@link VdbClass} from the VDB indexed by the name.
     * 
     * @return TreeMap - key<{@link VdbClass} name> value<{@link VdbClass}>
     */
    public TreeMap<String, VdbClass> getClassMap() {
        if (m_classes == null) {
            m_classes = new TreeMap<String, VdbClass>();
        }
        return m_classes;
    }

    /**
     * This method will add new class to the VDB.
     * 
     * @param c
     *            VdbClass
     * @return true if class is added successfully
     * @throws BadMarkupException 
     */
    public boolean addClassVdb(VdbClass c) throws BadMarkupException {
        // Only a null package name places the class in the package-less map. An empty name is
        // looked up and created as a package key like any other.
        if (c.getPackageName() == null) {
            if (!getClassMap().containsKey(c.getClassName())) {
                getClassMap().put(c.getClassName(), c);
                return true;
            }
            VdbClass newC = getClassMap().get(c.getClassName());
            if (newC.merge(c)) {
                return true;
            }
            return false;
        }
        for (VdbPackage p : getPackageMap().values()) {
            if (p.getPackageName().equals(c.getPackageName())) {
                if (p.addClass(c)) {
                    return true;
                }
                return false;
            }

        }
        // The package starts with this Vdb's language but then takes the class's. A null class
        // language falls back to the Vdb's in addPackage; a different one makes addPackage throw,
        // and the package is not stored.
        VdbPackage p = new VdbPackage(c.getPackageName(), getLang());
        p.setFramework(c.getFramework());
        p.setLang(c.getLang());
        p.addClass(c);
        // No package with this name was found above, so addPackage stores p. The result of
        // p.addClass is not checked.
        this.addPackage(p);
        return true;
    }

    /**
     * Deletes the given class from this VDB.
     * 
     * @param name
     *            name of the class to delete
     * @return status - success/failure of delete operation
     */
    public boolean deleteClass(String name) {
        if (getClassMap().containsKey(name)) {
            getClassMap().remove(name);
            return true;
        }

        for (VdbPackage p : getPackageMap().values()) {
            if (p.getClassVdb(name) != null) {
                return p.deleteVdbClass(name);
            }
        }

        return false;
    }

    /**
     * Gets a Map of Non class functions in the VDB
     * 
     * @return Map <signature, Method>
     */
    public TreeMap<String, Method> getNonClassFunctions() {
        if (m_non_class_funcs == null) {
            m_non_class_funcs = new TreeMap<String, Method>();
        }
        return m_non_class_funcs;
    }

    /**
     * Returns all the methods in this VDB.
     * 
     * @return {@link ArrayList}<Method> methods in the Vdb
     */
    public ArrayList<Method> getMethods() {
        // Order is packaged methods, then package-less class methods, then non-class functions.
        // merge adds methods in this order.
        ArrayList<Method> methods = new ArrayList<Method>();
        for (VdbPackage p : getPackageMap().values()) {
            methods.addAll(p.getMethods());
        }

        for (VdbClass c : getClassMap().values()) {
            methods.addAll(c.getMethods());
        }

        methods.addAll(getNonClassFunctions().values());

        return methods;
    }

    /**
     * A helper method which retrieves the method with the given signature.
     * 
     * @param signature
     *            to compare against
     * @return the Method corresponding to the signature
     */
    public Method getMethod(String signature) {
        // Lookup order differs from getMethods: non-class functions first, then packages in name
        // order, then package-less classes. The first match wins.
        if (getNonClassFunctions().containsKey(signature)) {
            return getNonClassFunctions().get(signature);
        }

        for (VdbPackage p : getPackageMap().values()) {
            if (p.getMethod(signature) != null) {
                return p.getMethod(signature);
            }
        }
        for (VdbClass c : getClassMap().values()) {
            if (c.getMethod(signature) != null) {
                return c.getMethod(signature);
            }
        }
        return null;
    }

    /**
     * This method will add the method to Vdb.
     * 
     * @param m
     *            Method of this vdb language.
     * @return {@link Boolean}, true if the method is inserted or merged with existing one. False if method is already present.
     * @throws BadMarkupException
     */
    public boolean addMethod(Method m) throws BadMarkupException {
        if (getLang() == null) {
            throw new BadMarkupException("Vdb language is null");
        }

        // When this Vdb's language is UNKNOWN, every method is relabelled UNKNOWN, so the language
        // check below accepts any method. The given method object itself is changed.
        if (m.getLang() == null || getLang() == Language.LANGUAGE.UNKNOWN) {
            m.setLang(getLang());
        }

        if (!getLang().equals(m.getLang())) {
            throw new BadMarkupException("Method language {0} and Vdb language {1} do not match", m.getLang(), getLang());
        }

        // A null or empty package name means package-less. If the class name is also null or
        // empty, the method is a non-class function keyed by signature.
        if (m.getPackageName() == null || m.getPackageName().length() == 0) {
            if (m.getClassName() == null || m.getClassName().length() <= 0) {
                // A second non-class function with an existing signature is not merged. The first
                // is kept and the call falls through to return false.
                if (!getNonClassFunctions().containsKey(m.getSignature())) {
                    getNonClassFunctions().put(m.getSignature(), m);
                    return true;
                }
            } else {
                // The new VdbClass has no package name, so addClassVdb files it in the
                // package-less map, where it is fetched next. VdbClass.addMethod then enforces
                // matching class names.
                if (!getClassMap().containsKey(m.getClassName())) {
                    VdbClass c = new VdbClass(m.getClassName(), m.getLang());
                    this.addClassVdb(c);
                }
                VdbClass c = getClassMap().get(m.getClassName());

                return c.addMethod(m);
            }
        } else {

            if (getPackageMap().containsKey(m.getPackageName())) {
                VdbPackage p = getPackageMap().get(m.getPackageName());
                return p.addMethod(m);

            }
            // The result of p.addMethod is not checked. The outcome is that of addPackage, which
            // is true unless it throws.
            VdbPackage p = new VdbPackage(m.getPackageName(), getLang());
            p.addMethod(m);
            return this.addPackage(p);
        }
        // Reached only when a non-class function with the same signature already exists.
        return false;
    }

    /**
     * Deletes the method with given signature.
     * 
     * @param m
     *            method to delete
     * @return status - success/failure of delete operation
     */
    public boolean deleteMethod(Method m) {
        return this.deleteMethod(m.getSignature());

    }

    public boolean deleteMethod(String name) {
        // Removes only the first match, in the same order as getMethod. A signature stored in more
        // than one place keeps its other copies.
        if (getNonClassFunctions().containsKey(name)) {
            getNonClassFunctions().remove(name);
            return true;
        }
        for (VdbPackage p : getPackageMap().values()) {
            if (p.deleteMethod(name)) {
                return true;
            }
        }
        for (VdbClass c : getClassMap().values()) {
            if (c.getMethod(name) != null) {
                return c.deleteMethod(name);
            }
        }
        return false;
    }

    @Override
    public void reset() {
        // The maps are recreated empty by their getters, and the language is kept.
        m_packages = null;
        m_classes = null;
        m_non_class_funcs = null;
    }

    @Override
    public void replace(VdbArtifact artifact) throws BadMarkupException {
        // Anything other than a Vdb is ignored without error.
        if (artifact instanceof Vdb) {
            // Reset first so only the given Vdb's methods remain. The language must be set before
            // merge, since addMethod rejects mismatched languages.
            this.reset();
            this.setLang(artifact.getLang());
            this.merge(artifact);
        }
    }

    @Override
    public boolean merge(VdbArtifact artifact) throws BadMarkupException {
        boolean ret = false;
        if (artifact instanceof Vdb) {
            Vdb v = (Vdb) artifact;
            // Methods added before a failure stay in this Vdb. ret is true if at least one method
            // was inserted or changed.
            for (Method m : v.getMethods()) {
                try {
                    Method newM = MethodProvider.getMethod(m);
                    if (addMethod(newM)) {
                        ret = true;
                    }
                } catch (VDBException e) {
                    // Only the localized message of the VDBException is carried over.
                    throw new BadMarkupException(e.getLocalizedMessage());
                }
            }
            return ret;
        }
        return ret;
    }

    @Override
    public int compareTo(Vdb v) {
        // Order is language, then package count, then package contents, then package-less classes.
        // Non-class functions are never compared, so two Vdbs that differ only in them compare as
        // 0 and are equal.
        if (getLang().compareTo(v.getLang()) != 0) {
            return this.getLang().compareTo(v.getLang());
        }
        if (this.getPackageMap().size() > v.getPackageMap().size()) {
            return 1;
        }
        if (this.getPackageMap().size() < v.getPackageMap().size()) {
            return -1;
        }
        // The package maps are of equal size here. A package of this Vdb that is missing in v
        // makes this one greater.
        for (VdbPackage p : getPackageMap().values()) {
            if (v.getPackage(p.getPackageName()) == null) {
                return 1;
            }
            if (p.compareTo(v.getPackage(p.getPackageName())) != 0) {
                return p.compareTo(v.getPackage(p.getPackageName()));
            }
        }

        for (VdbPackage p : v.getPackageMap().values()) {
            if (v.getPackage(p.getPackageName()) == null) {
                return -1;
            }
            if (p.compareTo(this.getPackage(p.getPackageName())) != 0) {
                return p.compareTo(this.getPackage(p.getPackageName()));
            }
        }

        // When package-less classes are present on only one side, the side that has them is
        // greater.
        if ((this.getClassMap().keySet().size() == 0) && (v.getClassMap().keySet().size() > 0)) {
            return -1;
        }

        if (this.getClassMap().keySet().size() > 0) {
            if (v.getClassMap().keySet().size() == 0) {
                return 1;
            }

            for (VdbClass c : this.getClassMap().values()) {
                if (v.getClassMap().get(c.getClassName()) == null) {
                    return 1;
                }

                if (c.compareTo(v.getClassMap().get(c.getClassName())) != 0) {
                    return c.compareTo(v.getClassMap().get(c.getClassName()));
                }
            }

            for (VdbClass c : v.getClassMap().values()) {
                if (this.getClassMap().get(c.getClassName()) == null) {
                    return -1;
                }

                if (c.compareTo(this.getClassMap().get(c.getClassName())) != 0) {
                    return c.compareTo(this.getClassMap().get(c.getClassName()));
                }
            }
        }

        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Equality follows compareTo, so non-class functions play no part in it.
        if (o instanceof Vdb) {
            Vdb v = (Vdb) o;
            if (this.compareTo(v) == 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    public String getVdbId() {
        // The id is the alphabetically first package name, else the first package-less class name,
        // else the literal "nonClassFuncs". For example, packages "b" and "a" give "a".
        if (getPackageMap().keySet().size() > 0) {
            return getPackageMap().firstKey();
        }
        if (getClassMap().keySet().size() > 0) {
            return getClassMap().firstKey();
        }
        return "nonClassFuncs";
    }

    /**
     * Saves this VDB
     * 
     * @param b
     *            enumerator specifying the location of VDB.
     * @throws VDBGeneralException
     */
    public void save(VDBEnums.BUCKET b) throws VDBGeneralException {
        // VdbFile overrides this to write to its own file instead of a bucket.
        VdbProvider.saveVdb(this, b);
    }

}
