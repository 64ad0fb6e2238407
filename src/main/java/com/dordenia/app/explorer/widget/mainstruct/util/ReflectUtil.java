/*
 * Finds and calls methods by name through Java reflection. invokeMethod reads the event string of
 * the Td mapped to a component's name and splits it into semicolon-separated type:name pairs. For
 * each pair whose type equals the requested event, it calls the named one-argument method on the
 * source object. Reflection failures are logged and never thrown to the caller.
 */
package com.dordenia.app.explorer.widget.mainstruct.util;

import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.model.Td;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.swing.JComponent;

public class ReflectUtil {

	/**
	 * 判断类中是否包含指定方法
	 * @param clazz 类
	 * @param method 方法名
	 * @return 是否包含
	 */
	public static boolean containsMethod(Class clazz,String method){
		// getDeclaredMethods covers only methods declared by clazz itself, not inherited ones, and
		// parameter types are not compared.
		Method[] methods = clazz.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			if(methods[i].getName().equals(method)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 组件调用事件
	 * @param source 调用者
	 * @param clazz 参数类型
	 * @param param 调用参数
	 * @param comp 组件
	 * @param tdMap 页面元素节点映射
	 * @param methodName 要执行的事件名称	（即例如onFocusLost/onFocusGained）
	 */
	public static void invokeMethod(Object source,Class clazz,Object param,JComponent comp,HashMap<String, Td> tdMap,String methodName){
				
		Method method;
		// The component's name is the key into tdMap; with no matching Td, or an empty event,
		// nothing is called.
		Td td = tdMap.get(comp.getName());
		
		if(td==null)	return;
		
		String event = td.getEvent();
		
		if(event==null||event.isEmpty())	return;
		
		// Example: "onFocusLost:save;onFocusGained:load" with methodName onFocusLost calls
		// source.save(param) only; entries without a colon are skipped.
		String[] eventArray = event.split(";");
		
		for (int i = 0; i < eventArray.length; i++) {
			String subEvent = eventArray[i];
			if(subEvent.isEmpty()||!subEvent.contains(":"))	continue;
			
			// The split is at the first colon, so any later colons stay in the method name.
			String eType = subEvent.substring(0, subEvent.indexOf(":"));
			String eName = subEvent.substring(subEvent.indexOf(":")+1, subEvent.length());
			
			if(!eType.equals(methodName))	continue;
			
			try {
				method = null;
				// The name check avoids a lookup when no such method exists; if one exists but
				// does not take clazz, getDeclaredMethod throws and the error is logged.
				if (hasMethod(source, eName)) {
					method = source.getClass().getDeclaredMethod(eName, clazz);
				}
				try {
					if (method != null) {
						method.invoke(source, param);
					}
				} catch (IllegalAccessException e) {
					OriLog.getLogger(ReflectUtil.class).error(OriLog.logStack(e));
				} catch (IllegalArgumentException e) {
					OriLog.getLogger(ReflectUtil.class).error(OriLog.logStack(e));
				} catch (InvocationTargetException e) {
					OriLog.getLogger(ReflectUtil.class).error(OriLog.logStack(e));
				}
			} catch (NoSuchMethodException e) {
				OriLog.getLogger(ReflectUtil.class).error(OriLog.logStack(e));
			} catch (SecurityException e) {
				OriLog.getLogger(ReflectUtil.class).error(OriLog.logStack(e));
			}
		}
	}

	/**
	 * Same search as containsMethod, but on the runtime class of an object.
	 */
	private static boolean hasMethod(Object obj, String methodName) {
		boolean ret = false;
		Method[] declaredMethods = obj.getClass().getDeclaredMethods();
		for (int i = 0; i < declaredMethods.length; i++) {
			if (declaredMethods[i].getName().equals(methodName)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

}
