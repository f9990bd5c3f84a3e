/*
 * Finds where a Tomcat base keeps its web applications by parsing conf/server.xml once, in the
 * constructor, through a ServerXMLReader. The reader is kept for the object's lifetime. getAppBase
 * and unpackWARs only query it, so they answer from what it parsed, or from its values as they
 * stand when reading failed.
 */
package com.ibm.appscan.internal.discovery.tomcat;

import com.ibm.appscan.common.model.IScanTargetProxy;

import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.stream.XMLStreamException;

/**
 * A Tomcat server (a catalina base) as its conf/server.xml describes it: the folder of the default
 * host's web applications and whether the host unpacks WAR files.
 */
public class TomcatServer {

    private File m_base;
    private ServerXMLReader m_reader;

    /**
     * Reads conf/server.xml under the server. A file that cannot be read is reported on the proxy,
     * and the Tomcat defaults (appBase "webapps", unpackWARs true) are kept.
     * 
     * @param tomcat the Tomcat server folder (catalina base).
     * @param proxy the proxy of the server's target.
     */
    public TomcatServer(File tomcat, IScanTargetProxy proxy) {
        m_base = tomcat;
        m_reader = new ServerXMLReader(new File(tomcat, "conf/server.xml")); //$NON-NLS-1$
        try {
            m_reader.read();
        } catch (FileNotFoundException | XMLStreamException e) {
            // Only missing-file and XML stream errors are caught and reported; any other exception
            // from read() leaves the constructor.
            proxy.getErrorManager().reportError(e.getMessage(), e);
        }
    }

    /**
     * @return the folder of the default host's web applications; a relative appBase is taken
     *         relative to the server folder, as Tomcat does.
     */
    public File getAppBase() {
        File appBase = new File(m_reader.getAppBase());
        // Example: base /opt/tomcat with appBase "webapps" gives /opt/tomcat/webapps; an appBase
        // of "/srv/apps" is returned unchanged.
        return appBase.isAbsolute() ? appBase : new File(m_base, m_reader.getAppBase());
    }

    /**
     * @return whether the default host unpacks WAR files (its web applications are then folders).
     */
    public boolean unpackWARs() {
        return m_reader.unpackWARs();
    }
}
