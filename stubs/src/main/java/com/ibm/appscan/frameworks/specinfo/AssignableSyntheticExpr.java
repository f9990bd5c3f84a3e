// Stand-in for com.ibm.appscan.frameworks.specinfo.AssignableSyntheticExpr of the framework-modelling engine (not to
// be had): an expression that can be assigned to.
package com.ibm.appscan.frameworks.specinfo;

/**
 * An expression that can stand left of an assignment.
 */
public abstract class AssignableSyntheticExpr extends NonVoidSyntheticExpr {
}
