/*
 * Loads a VDB file into the in-memory Vdb model and saves it back to that same file. The
 * constructor parses the file if it exists, adopts the parsed language, and re-adds each parsed
 * method through addMethod, which files it under a package, class or non-class function. Read and
 * markup errors are logged, not thrown, so the model may be empty or partly filled.
 */
package com.ibm.appscan.vdb.data;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.Language;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.misc.VDBEnums;
import com.ibm.appscan.vdb.provider.VdbProvider;
import com.ibm.appscan.vdb.provider.data.file.load.VdbReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Class to represent the physical VDB File.
 */
public class VdbFile extends Vdb {
    private File m_file;

    /**
     * Returns a VdbFile Model.
     * 
     * @param lang
     *            - language of this VdbFile. All methods added should belong to this language.
     * @param f
     *            - VDB file.
     */
    public VdbFile(Language.LANGUAGE lang, File f) {
        super(lang);

        try {
            if (f.exists()) {
                VdbReader r = new VdbReader(new FileInputStream(f));
                r.parse();

                if (r.getVdb() != null) {
                    // The language must be set before adding, because addMethod throws when a
                    // method's language differs from this VDB's.
                    setLang(r.getVdb().getLang());
                    for (Method m : r.getVdb().getMethods()) {
                        addMethod(m);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            CommonCore.getLogManager().log(new Message(e));
        } catch (VDBGeneralException e) {
            CommonCore.getLogManager().log(new Message(e));
        }catch (BadMarkupException e) {
            CommonCore.getLogManager().log(new Message(e));
        }
        // The file is kept even when missing or unreadable, so a later save can still write to it.
        m_file = f;
    }

    @Override
    public void save(VDBEnums.BUCKET b) throws VDBGeneralException {
        // Writes to the file given at construction instead of a location chosen by the bucket.
        VdbProvider.saveVdb(this, m_file);
    }

    public File getFile() {
        return m_file;
    }
}
