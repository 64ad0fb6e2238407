/*
 * Pairs an object with a method name and reads a value from it by reflection. getValue calls the
 * public no-argument method named by the text before the first underscore. It turns char[] results
 * into a String and returns null if lookup or invocation fails.
 */
package com.dordenia.sysplat.common.tool.validation;

import java.lang.reflect.Method;

public class Cardinality

{

	Object instance;
	Class cls;
	String smethod;
	
	Cardinality(Object instance, String method ){
		this.instance  = instance;
		cls = instance.getClass();
		smethod = method;
		
	}
	
	public static Cardinality cardi(Object instance, String method ){
		return new Cardinality(instance, method);
	}
	
	public Object getValue(){
		Object val = null;
		
		try{
			// anything after the first "_" is not part of the getter name
			String srmethod = smethod;
			// For example "getPassword_confirm" calls getPassword.
			int ind = srmethod.indexOf("_");
			if(ind != -1){
				srmethod = srmethod.substring(0, ind);
			}
			
			Method method = cls.getMethod(srmethod);
			val = method.invoke(instance);
			if(val instanceof char[]){
				val = String.valueOf((char[])val);
			}
		} 
		catch(Exception e){}
		catch(Throwable e){}
		return val;
	}
	
	public Object getInstance(){
		return instance;
	}
	
	public String getMethod(){
		return smethod;
	}
	
	public String getName(){
		return String.format("%s.%s", getInstance(), smethod );
	}
}
