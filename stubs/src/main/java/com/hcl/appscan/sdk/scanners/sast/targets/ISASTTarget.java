// Stand-in for the static-analysis target type of the scanning SDK that the IDE plug-ins (041, 050)
// and the Visual Studio helper (064) build their targets on.
package com.hcl.appscan.sdk.scanners.sast.targets;

import com.hcl.appscan.sdk.scan.ITarget;

/**
 * A target of a static-analysis scan.
 */
public interface ISASTTarget extends ITarget {
}
