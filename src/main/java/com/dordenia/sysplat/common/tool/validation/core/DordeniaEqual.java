/*
 * Compares a string with the value held by a Cardinality given at construction. It records an
 * empty message on a match and "not matched" otherwise, so getErrorMsg reports the outcome of the
 * latest matches call.
 */
package com.dordenia.sysplat.common.tool.validation.core;

import com.dordenia.sysplat.common.tool.validation.Cardinality;

public class DordeniaEqual extends StringMatcher
{

    String errormsg = "";
    Cardinality cardi;
    DordeniaEqual(Cardinality cardi)
    {
        this.cardi = cardi;
    }

    public static DordeniaEqual dordeniaEquals(Cardinality cardi)
    {
        return new DordeniaEqual(cardi);
    }

    @Override
    public boolean matches(String item)
    {
        String result = "not matched";
        // The value is fetched on every call rather than cached at construction. A value that is
        // not a String never matches: an Integer 5 against item "5" gives false.
        Object val = cardi.getValue();
        if(val instanceof String)
        {
            String data = (String)val;
            if(data.equals(item))
            {
                result = "";
            }
        }
        errormsg = result;
        return result.trim().isEmpty();
    }

    @Override
    public String getName()
    {
        return "cydowequal_validation";
    }

    @Override
    public String getErrorMsg()
    {
        return errormsg;
    }
}
