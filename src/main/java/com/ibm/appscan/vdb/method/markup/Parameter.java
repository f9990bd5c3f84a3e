package com.ibm.appscan.vdb.method.markup;

import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.provider.VdbProvider;

import java.util.ArrayList;

/**
 * An object to represent the param attribute of getter, setter,
 * return values, etc.
 * 
 * The param attribute can only use one of the following:
 *  'all' - meaning that the item affects/changes everything that is passed to the 
 *          method. Can be used to specify that the string contents are copied. 
 *  'default' - meaning that for each argument in the method, if it is marked as 
 *              taint then this item affects/changes that argument
 *  'ret' - meaning that this item affects the return value of the method
 *  'none' - meaning that this item does nothing to the method. Would be used on a sink
 *          when a property is specified to tell if this method can be used further.
 *  'var_args' - things are true if the var_args parameter is on the method
 *  'this' - meaning that this method affects/changes the object to which the method
 *       belongs to
 *  '&lt;integer&gt;' - meaning that the &lt;integer&gt;th argument of the method 
 *                      affects the item
 *  integer-integer - meaning that the integer-integer range affects the item
 *  comma separated list of integers - meaning that the items in the list affect
 *          the item
 *        
 * Any of the individual items can be combined in a comma separate list
 * 
 */
public class Parameter implements Comparable<Parameter>
{
    /**
     * Flags parsed from the param string. validate() rejects a parameter with none of all,
     * default, none, ret, this, var_args or a numbered argument set.
     */
    private boolean m_all = false;
    private boolean m_this = false;
    private boolean m_default = false;
    private boolean m_none = false;
    private boolean m_varargs = false;
    private boolean m_ret = false;
    // The array that holds which parameters are affected by the item
    // if the entry is true then the argument affects the item
    // the only argument that is not used is the 0 slot
    private boolean[] m_args;
    /**
     * Cache for toString(). merge() sets it back to null so the next call rebuilds it.
     */
    private StringBuffer m_param;
    /**
     * Input after "." has become ",", so "1.2" is stored as "1,2".
     */
    private String m_givenParam;

    /**
     * Return true if this parameter affects the given arg. This
     * only works for integers, for things like "this" or "all"
     * return true.
     * 
     * @param arg   The number of the argument on the method
     * @return      True or false if this argument is affected
     *      by this parameter
     */
    public boolean affectsArg(int arg)
    {
        // all and default cover every argument, so the slot lookup is skipped. Otherwise arg is
        // the 1-based argument number used to index m_args.
        if (isAll() || isDefault())
            return true;
        else if (arg < m_args.length && m_args[arg])
            return true;
        else if (isThis() && m_args.length == 0)
            return true;
        else
            return false;
    }
    
    /**
     * Return true if this argument works for the given method
     * 
     * @param method    The method to check against
     * @return          True if this parameter can be applied to the method
     */
    public boolean workForArgs(Method method) throws VDBException
    {
        // default works only on methods that have at least one taint arg
        // all and none always work
        // argument numbers only work if they are within the size of the args
        
        // all works
        if (isAll())
            return true;
        // a static method has no "this"
        else if (method.isStatic() && isThis())
        {
            // A "this" parameter never applies to a static method, even when numbered arguments
            // are also set.
            return false;
        }
        else if (isDefault())
        {
            // default needs at least one argument. A method with no arguments fails here.
            if (method.getArgs().size()>0)
            {
                // if any of the args are taint then this works
                int count = 0;
                for (String arg:method.getArgs())
                {
                    if (!(VdbProvider.isTaintType(method.getSimpleArg(arg)) ))
                    {
                        // Counts the arguments whose simple type is not a taint type. If that
                        // covers every argument, default has nothing to act on.
                        count++;
                    }
                }
                if (count == method.getArgs().size())
                    return false;
                else
                    return true;
            }
            else
                return false;
        }
        // none works
        else if (isNone())
        {
            return true;
        }
        // argument specific works
        else
        {
            boolean match = false;
            // var_args only matches a method whose argument string contains "..." or "var_args".
            if (m_varargs)
            {
                if (method.getArgString().toString().contains("...")||method.getArgString().toString().contains("var_args"))
                {
                    match = true;
                }
            }
            else
                match = true;
            // m_args.length-1 is the highest argument number marked. It must not exceed the
            // method's argument count. With no numbered arguments this is -1, so a "this" or "ret"
            // parameter always passes.
            if ((m_args.length-1)<=method.getArgs().size()&&match)
            {
                // ok, the args exist, now is the argument tainted
                for (int i=1;i<m_args.length;i++)
                {
                    if (m_args[i])
                    {
                        // m_args is 1-based but the method's argument list is 0-based, so argument
                        // i is looked up at i-1.
                        if (!(VdbProvider.isTaintType(method.getSimpleArgString(i-1)) ))
                        {
                            // Every marked argument must be a taint type. One non-taint argument
                            // rejects the whole parameter.
                            return false;
                        }
                    }
                }
                return true;
            }
            else
            {
                return false;
            }
        }
    }
    
    /**
     * Create a new parameter
     * 
     * @param param
     * @throws BadMarkupException
     */
    public Parameter(String param) throws BadMarkupException
    {
        this(param,false);
    }
    
    /**
     * Create a new parameter
     * 
     * @param param                 string representation that 
     *  is compliant with the param attribute specifications 
     * @param ignoreInvalid         Currently unused
     * @throws BadMarkupException   Thrown if the param does not follow the param attribute specifications
     */
    public Parameter(String param, boolean ignoreInvalid) throws BadMarkupException
    {
        // Empty input is rejected here because it would otherwise reach parsing with no entries.
        if(param == null || param.length() == 0)
            throw new BadMarkupException("Unable to use null or empty string for parameter");
        
        // a lone "." means default
        if (param.equals("."))
        {
            // A lone "." is treated as "default". Any other period is a separator, so "1.3" means
            // arguments 1 and 3.
            param = "default";
        }
        
        // swap the period for commas
        m_givenParam = param.replaceAll("\\.", ",");
        // no numbered arguments yet
        m_args = new boolean[0];
        
        // initialize() sets the flags that validate() checks, so it must run first. Starting with
        // an empty m_args makes the "args supplied" checks in processEntry see no arguments yet.
        initialize();
        validate();
    }
    
    public boolean isNone()
    {
        // ret counts as none here, so a return-only parameter reports true.
        if (m_ret||m_none)
            return true;
        else
            return false;
    }
    
    public boolean isAll()
    {
        return m_all;
    }
    
    public boolean isThis()
    {
        if (m_this)
            return true;
        else
            return false;
    }
    
    public boolean isDefault()
    {
        return m_default;
    }
    
    public boolean isRtn()
    {
        return m_ret;
    }
    
    public String getGivenParam(){
    	return m_givenParam;
    }
    
    /**
     * Return the parameter with out any hints as to the method it is
     * applied to
     * 
     * @return      The parameter as dictated by the VDB markup specifications
     */
    @Override
    public String toString()
    {
        // Built once and cached until merge() clears it.
        if(m_param==null)
        {
            ArrayList<String> entries = new ArrayList<String>();
            m_param = new StringBuffer();
            // none and all are returned alone, dropping any other flags.
            if (m_none)
            {
                m_param.append("none");
                return m_param.toString();
            }
            else if (m_all)
            {
                m_param.append("all");
                return m_param.toString();
            }
            if (m_this)
            {    entries.add("this");
            }
            if (m_default)
                 entries.add("default");
            if (m_varargs)
                 entries.add("var_args");
            // Numbered arguments are printed one by one, so the range "2-4" comes out as "2,3,4".
            if (!m_all && !m_default && !m_none)
            {
                for (int i = 1; i < m_args.length; i++)
                {
                    if (m_args[i])
                        entries.add(Integer.toString(i));
                }
            }

            if (entries.size() > 0)
            {
                for (String entry : entries)
                {
                    m_param.append(entry);
                    m_param.append(",");
                }
            }
            // Removes the trailing comma. When nothing was printed and only ret is set, the result
            // is "none": this form never prints "ret".
            if (m_param.toString().length()>0)
                m_param.deleteCharAt(m_param.length() - 1);
            else if (m_ret)
            {
                m_param.append("none");
            }
        }
        return m_param.toString();
    }
    
    /**
     * Return the parameter using default if possible given a 
     * list of arguments of a method
     * 
     * @param  method   The method to use
     * @return          The parameter as dictated by the VDB markup specifications
     *                  except for "default"
     */
    public String toString(Method method)
    {
        // Unlike toString(), this is not cached and does print "ret".
        StringBuffer ret = new StringBuffer();
        ArrayList<String> entries = new ArrayList<String>();
        ret = new StringBuffer();
        if (m_none)
        {
            return "none";
        }
        else if (m_all)
        {
            return "all";
        }
        else
        {
            if (m_this)
            {
                entries.add("this");
            }
            if (m_default)
            {
                entries.add("default");
            }
            if (m_varargs)
            {
                entries.add("var_args");
            }
            if (m_ret)
            {
                entries.add("ret");
            }
            if (!m_all && !m_default && !m_none)
            {
                // Sized by the method's argument count plus the unused slot 0. Slots 1 to size are
                // tested below.
                boolean[] args = new boolean[method.getArgs().size()+1];
                for (int i=1;i<args.length;i++)
                {
                    args[i]=false;
                }
            
                for (int i = 1; i < args.length; i++)
                {
                    if (m_args.length>i&&m_args[i])
                        args[i]=true;
                }
                // If the method has arguments and every tested slot is marked, the list is written
                // as "default" instead of the numbers.
                boolean defaultValue = args.length > 1;
                for (int i=1;i<args.length;i++)
                {
                	if (!args[i])
                		defaultValue=false;
                }
                
                if (defaultValue)
                {	
                	if (!entries.contains("default"))
                		entries.add("default");
                }
                else
                {
	                for (int i = 1; i < m_args.length; i++)
	                {
	                    if (m_args[i])
	                        entries.add(Integer.toString(i));
	                }
                }
            }
        }
        // "default" together with "this" covers everything, so it collapses to "all".
        if (entries.contains("default") && entries.contains("this"))
        {
        	return "all";
        }
        
        if (entries.size() > 0)
        {
            for (String entry : entries)
            {
                ret.append(entry);
                ret.append(",");
            }
        }
        if (ret.length()!=0)
            ret.deleteCharAt(ret.length()-1);
        return ret.toString();
    }
    
    /**
     * Returns a simplified string form of the parameter. Good for when
     * a property needs to be created to describe a complicated parameter
     * 
     * @return  A property part that represents the parameter
     */
    public String toSimplifiedString()
    {
        // Reduces the parameter to one keyword. With numbered arguments, "this" becomes "all";
        // numbered arguments or var_args alone become "default".
        StringBuffer ret = new StringBuffer();
        if (m_none)
        {
            return "none";
        }
        else if (m_all)
        {
            return "all";
        }
        else
        {
            boolean arg = false;
            for (int i = 1; i < m_args.length; i++)
            {
                if (m_args[i])
                {
                    arg = true;
                    break;
                }
            }
            if (m_default)
            {
                return "default";
            }
            else if (m_this)
            {
                if (arg || m_default)
                    return "all";
                else
                    return "this";
            }
            else if (arg)
            {
                return "default";
            }
            else if (m_varargs)
            {
                return "default";
            }
            else
            {
                // Reached when only ret is set, which gives an empty string.
                return ret.toString();
            }
        }
    }
    
    /**
     * Merge this object with the parameter. So if this includes this property
     * then if the other does as well it is merged, if this is wrong about
     * the property, it is corrected
     * 
     * @param param Object to this property
     */
    public void merge(Parameter param)
    {
        // Clears the cached string so toString() reflects the merged state.
        m_param = null;
        // all, default and none each wipe every other flag and the numbered arguments. Because
        // none is checked after this, a later none in param would win.
        if (param.m_all)
        {
            m_all = true;
            m_default = false;
            m_ret = false;
            m_args = new boolean[0];
            m_none = false;
            m_this = false;
        }
        if (param.m_default)
        {
            m_all = false;
            m_default = true;
            m_ret = false;
            m_args = new boolean[0];
            m_none = false;
            m_this = false;
        }
        if (param.m_this)
        {
            m_this = true;
        }
        if (param.m_none)
        {
            m_all = false;
            m_default = false;
            m_ret = false;
            m_args = new boolean[0];
            m_none = true;
            m_this = false;
        }
        if (param.m_varargs)
        {
            m_varargs = true;
        }
        if (param.m_ret)
        {
            m_ret = true;
        }
        // When the sizes differ, the result takes the longer array length, so no slot from either
        // side is dropped. Example: "1-3" (length 4) merged with "2" (length 3) keeps 1, 2 and 3.
        if (m_args.length!=param.m_args.length)
        {
            //check each slot of this one and see if it is true
            boolean[] args = new boolean[m_args.length];
            for (int i = 1; i < m_args.length; i++)
            {
                if  (m_args[i])
                {
                    args[i] = true;
                }
            }
            m_args = new boolean[Math.max(args.length, param.m_args.length)];
            for (int i = 1; i < args.length; i++)
            {
                if (args[i])
                {
                    if (m_args.length>i)
                    m_args[i] = true;
                }
            }
        }
        
        // ORs in param's numbered arguments.
        for (int i=1;i<param.m_args.length;i++)
        {
            if (param.m_args[i])
            {
                if (m_args.length>i)
                    m_args[i] = true;
            }
        }
        return;
    }
    
    /**
     * returns true if this can be merged with the 
     * other parameter
     * 
     * @param other The parameter to merge with
     * @return      True if the two parameters can be merged
     */
    public boolean canBeMerged(Parameter other)
    {
        // null can't be merged
        if (other == null)
            return false;
        // equal strings can always be merged
        if (this.toString().equals(other.toString()))
            return true;
        // anything can merge with all
        else if (!m_all&&!other.m_all)
        {
            // anything can merge with default
            if (!m_default && !other.m_default)
            {
                // none merges with none
                if (m_none && other.m_none)
                    return true;
                else
                {
                    // Reached only when neither side is all or default and they are not both none.
                    // Merging is refused when exactly one side is none.
                    if ((!m_all&&!m_default&&!m_none)&&(!other.m_all&&!other.m_default&&!other.m_none))
                    {
                        // neither of them are all default or none, so they can merge
                        return true;
                    }
                    else
                        return false;
                }
            }
            else
                return true;    
        }
        else
            return true;
    }

    /**
     * Ranking: all, then default, none, this, var_args, ret, then longer m_args, then the first
     * differing slot. Parameters with equal strings are always 0.
     */
    @Override
    public int compareTo(Parameter other)
    {
        // Return an integer that if less than 0 
        // means this one ranks lower, if 0 they are equal
        // positive means this one ranks higher
        
        // if the strings are equal then they are equal
        if (toString().equals(other.toString()))
        {
            return 0;
        }
        
        // all ranks highest
        if (m_all && !other.m_all)
        {
            return 1;
        }
        if (!m_all && other.m_all)
        {
            return -1;
        }
        // then default
        if (m_default && !other.m_default)
            return 1;
        if (!m_default && other.m_default)
            return -1;
        // then none
        if (m_none && !other.m_none)
            return 1;
        if (!m_none && other.m_none)
            return -1;
        // then this
        if (m_this && !other.m_this)
            return 1;
        if (!m_this && other.m_this)
            return -1;
        // then varargs
        if (m_varargs && !other.m_varargs)
            return 1;
        if (!m_varargs && other.m_varargs)
            return -1;
        // then ret
        if (m_ret&& !other.m_ret)
            return 1;
        if (!m_ret&& other.m_ret)
            return -1;
        
        // longer ranks higher
        if (m_args.length>other.m_args.length)
            return 1;
        if (m_args.length<other.m_args.length)
            return -1;
        
        // go through the arguments and as soon as one does not match
        // that is enough to compare against
        for (int i=1;i<m_args.length;i++)
        {
            // The arrays have the same length here, so indexing other is in range.
            if (m_args[i])
            {
                if (!other.m_args[i])
                {
                    return 1;
                }
            }
            else
            {
                if (!m_args[i])
                {
                    if (other.m_args[i])
                        return -1;
                }
            }
        }
        
        
        return 0;
    }
    
    /**
     * Equality follows compareTo, so two parameters with the same toString() are equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof Parameter)
        {
           Parameter other = (Parameter)obj;
           if (compareTo(other)!=0)
               return false;
           else
               return true;
        }
        else
            return false;
    }
    
    /**
     * Returns true if the given parameter is a subset
     * of this parameter
     * 
     * @param other The possible subset
     * @return      True if the other parameter should be considered a part
     *              of this parameter.
     */
    public boolean isSuperSet(Parameter other)
    {
        // True when the strings match, when this is all, when other is none or ret and this is
        // neither, or when this is default and other has numbered arguments.
        if (this.toString().equals(other.toString()))
            return true;
        else if (isAll())
            return true;
        else if (other.isNone() && !isNone())
            return true;
        else if (other.m_args.length>0)
        {
            if (isDefault())
                return true;
        }
        return false;
    }
    
    public void setReturn(boolean rtn)
    {
        this.m_ret = rtn;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //                                           Private Methods
    ///////////////////////////////////////////////////////////////////////////
    
    private void initialize() throws BadMarkupException
    {
        // Comma lists take two passes. The first pass finds the highest argument number to size
        // m_args and applies keywords. The second pass marks the slots.
        int high = 0;
        // now figure out the max value in our parameters
        if (m_givenParam.indexOf(",")>-1)
        {
            for (String commaPart:parse(m_givenParam.toString(),","))
            {
                if (commaPart.indexOf("-")>-1)
                {
                    for (String dashPart:parse(commaPart,"-"))
                    {
                        if (!isNumeric(dashPart))
                            throw new BadMarkupException("Parameters specified in a dash list must be numeric. Bad param:{0}, given param:{1}", dashPart, this.m_givenParam);
                        else
                        {
                            if (Integer.parseInt(dashPart)>high)
                                high = Integer.parseInt(dashPart);
                        }
                    }
                }
                else
                {
                    // A number that is not higher than the current high falls to processEntry,
                    // which ignores it. It is marked in the second pass.
                    if (isNumeric(commaPart) && Integer.parseInt(commaPart)>high)
                        high = Integer.parseInt(commaPart);
                    else
                        processEntry(commaPart);
                }
            }
            if (high>0)
            {
                // One extra slot because slot 0 is unused. Example: "this,2,5" gives length 6 with
                // slots 2 and 5 set.
                m_args = new boolean[high+1];
                // assign the slots now
                if (m_givenParam.indexOf(",")>-1)
                {
                    for (String commaPart:parse(m_givenParam.toString(),","))
                    {
                        if (commaPart.indexOf("-")>-1)
                        {
                            String commaLow = commaPart.split("-")[0];
                            String commaHigh = commaPart.split("-")[1];
                            if (isNumeric(commaLow)&&isNumeric(commaHigh))
                            {
                                // Ranges include both ends, so "2-4" marks 2, 3 and 4.
                                for (int j=Integer.parseInt(commaLow);j<=Integer.parseInt(commaHigh);j++)
                                {
                                    m_args[j]=true;
                                }
                            }
                            else
                                throw new BadMarkupException("Dash parameters must be numeric: {0}", commaPart);
                        }
                        else
                        {
                            if (isNumeric(commaPart))
                                m_args[Integer.parseInt(commaPart)] = true;
                        }
                    }
                }
            }
        }
        else if (m_givenParam.indexOf("-")>-1)
        {
            for (String dashPart:parse(m_givenParam,"-"))
            {   
                if (!isNumeric(dashPart))
                    throw new BadMarkupException("Parameters specified in a dash list must be numeric. Bad param:{0}, given param:{1}",dashPart,this.m_givenParam);
                else
                {
                    if (Integer.parseInt(dashPart)>high)
                        high = Integer.parseInt(dashPart);
                }
            }
            
            if (high>0)
            {
                m_args = new boolean[high+1];
                // mark the range starting at its lower bound
                int low = Math.max(1, Integer.parseInt(parse(m_givenParam,"-")[0]));
                for (int i=low;i<=high;i++)
                    m_args[i] = true;
            }
        }
        else
        {
            if (isNumeric(m_givenParam))
            {
                // "3" gives length 4 with only slot 3 set.
                m_args = new boolean[Integer.parseInt(m_givenParam)+1];
                m_args[Integer.parseInt(m_givenParam)] = true;
            }
            else
                processEntry(m_givenParam);
        }
    }
    
    /**
     * Make sure that the parameter is valid
     * 
     * @throws BadMarkupException Thrown if the parameter is not valid
     */
    private void validate() throws BadMarkupException
    {
        // none must stand alone. Any other flag or numbered argument alongside it is an error.
        if (m_none&&(m_ret||m_this||m_varargs||m_args.length>0))
            throw new BadMarkupException("Parameters using none cannot use additional parameters. Supplied parameter:{0}",this.m_givenParam);
        else if ((!m_all&&!m_default&&!m_none)&&(!m_ret&&!m_varargs&&!m_this&&m_args.length==0))
        {
            throw new BadMarkupException("Supplied parameter:{0} is not valid. Use one of the following:all,default,this,ret,var_args,single integer, comma separater list of integers(1,2,3), range of integers usign a dash(1-3), comma separated list (this,1,2,3-5)", this.m_givenParam);
        }  
    }
    
    /**
     * Copies the String.split result, which drops trailing empty parts. The separators passed in
     * are "," and "-", which split literally.
     */
    private String[] parse(String param, String regex)
    {
        String[] result = new String[param .split(regex).length];
        int index=0;
        for (String part:param.split(regex))
        {
            result[index]=part;
            index++;
        }
        return result;
    }
    
    /**
     * Applies one keyword, rejecting combinations that conflict with flags set earlier. Words that
     * match no keyword set nothing here; validate() rejects the result if nothing else was set.
     */
    private void processEntry(String param) throws BadMarkupException
    {
        if (param.equals("default"))
        {
            if (m_all||m_default||m_none||m_args.length>0)
            {
                throwBadMarkup("default");
            }
            this.m_default =true;
        }
        else if (param.equals("all"))
        {
            if (m_all||m_default||m_none||m_ret||(m_args.length>0)||m_varargs)
            {
                throwBadMarkup("all");
            }
            this.m_all = true;
        }
        else if (param.equals("this"))
        {
            if (m_all||m_none)
            {
                throwBadMarkup("this");
            }
            this.m_this = true;
        }
        else if (param.contains("none")||param.equals("false"))
        {
            if (m_all||m_default||m_none||m_args.length>0||m_this||m_ret||m_varargs)
            {
                throwBadMarkup("none");
            }
            this.m_none = true;
        }
        else if (param.equals("var_args"))
        {
            if (m_all||m_none)
            {
                throwBadMarkup("var_args");
            }
            this.m_varargs = true;
        }
        else if (param.equals("ret"))
        {
            if (m_all||m_none)
            {
                throwBadMarkup("ret");
            }
            this.m_ret = true;
        }

    }
    
    /**
     * Builds the message from the flags already set that caused the conflict.
     */
    private void throwBadMarkup(String parameter) throws BadMarkupException
    {
        ArrayList<String> entries = new ArrayList<String>();
        if (m_all)
            entries.add("All is true");
        if (m_default)
            entries.add("Default is true");
        if (m_none)
            entries.add("None is true");
        if (m_ret)
            entries.add("Return is true");
        if (m_this)
            entries.add("This is true");
        if (m_varargs)
            entries.add("var_args is true");
        if (m_args.length>0)
            entries.add("args were supplied");
        StringBuffer error = new StringBuffer();
        error.append("Cannot set ");
        error.append(parameter);
        error.append(". Reasons:");
        for (String e:entries)
        {
            error.append(e);
            error.append(",");
        }
        error.deleteCharAt(error.length()-1);
        error.append(".");
        throw new BadMarkupException(error.toString());
    }
    
    /**
     * Digits only, with no sign, so "-" is always read as a range separator.
     */
    private static boolean isNumeric(String param)
    {
    	for(char c : param.toCharArray())
    		if(!Character.isDigit(c))
    			return false;
    	return true;
    }
   

}
