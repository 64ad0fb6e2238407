/*
 * Pairs an object with a method string so a value can be read later by reflection, without a typed
 * reference. getValue cuts the string at its first underscore, invokes the remaining public
 * no-argument method and turns a char array result into a String.
 */
package com.dordenia.sysplat.common.tool.validation;

import java.lang.reflect.Method;

/**
 * 基数获取对象.
 * <p/>
 * 通过字符串调用实例方法，通过脱离结构引用实例，达到解耦目的.
 */
public class Cardinality
{
    Object instance;
    Class cls;
    String smethod;

    Cardinality(Object instance, String method)
    {
        this.instance = instance;
        // A null instance throws NullPointerException here, because its class is read at
        // construction.
        this.cls = instance.getClass();
        this.smethod = method;
    }

    public static Cardinality cardi(Object instance, String method)
    {
        Cardinality cardinality = new Cardinality(instance, method);
        return cardinality;
    }

    public Object getValue()
    {
        Object val = null;
        try
        {
        	String srmethod = smethod;
        	// Only the part before the first underscore names the method, so "getCode_1" invokes
        	// getCode.
        	int ind = srmethod.indexOf("_");
        	if (ind != -1)
        	{
        		srmethod = srmethod.substring(0, ind);
        	}
            Method method = cls.getMethod(srmethod);
            val = method.invoke(instance);  
            if (val instanceof char[])
            {
            	val = String.valueOf((char[])val);
            }
            return val;
        } catch (Exception e)
        {
            // Any failure, such as no public no-argument method of that name or an exception it
            // throws, returns null.
            return val;
        } catch (Throwable e)
        {
            return val;
        }
    }
    public Object getInstance()
    {
    	return instance;
    }
    public String getMethod()
    {
    	return smethod;
    }
    public String getName()
    {
    	return String.format("%s.%s", getInstance(), smethod);
    }
    
}
