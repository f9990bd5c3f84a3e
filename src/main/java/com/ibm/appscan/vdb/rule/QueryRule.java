/*
 * Makes each apply member also a search condition checked by isMatch.
 */
package com.ibm.appscan.vdb.rule;

public class QueryRule extends Rule
{
    protected boolean addApplyToSearch()
    {
        return true;
    }
}
