package com.ibm.appscan.internal.reporting.util;

import com.ibm.appscan.result.model.IVulnerabilityFinding;
import com.ibm.appscan.result.model.IVulnerabilityType;
import com.ibm.appscan.result.model.Severity;

/**
 * Generic Report Util function.
 */
public class ReportUtil {

    /**
     * Returns <code>true</code> if this issue has only info findings.
     */
    public static boolean hasOnlyInfoFindings(IVulnerabilityType vt) {
        // A type with no findings returns true. Every item is cast, so all of them must be
        // IVulnerabilityFinding.
        for (Object item : vt.getVulnerabilityFindings()) {
            IVulnerabilityFinding vf = (IVulnerabilityFinding) item;
            if (vf.getServerity() != Severity.Informational)
                return false;
        }
        return true;
    }

}
