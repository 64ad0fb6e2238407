/*
 * Invokes a possibly non-public method by reflection, looking in the object's class and then in
 * each superclass.
 */
package com.dordenia.framework.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <p>
 * Description: [调用对象的非公开方法(在其类及父类中查找)]
 * </p>
 */
public class PrivateUtil {

	/**
	 * 描 述: [以参数 args 调用 obj 的方法 methodName(paramTypes), 返回其结果]
	 */
	public static Object invoke(Object obj, String methodName, Class<?>[] paramTypes, Object[] args) {
		// Starts at the runtime class, so a subclass override is found before the parent's; a null
		// obj throws NullPointerException here.
		for (Class<?> cls = obj.getClass(); cls != null; cls = cls.getSuperclass()) {
			try {
				Method method = cls.getDeclaredMethod(methodName, paramTypes);
				method.setAccessible(true);
				return method.invoke(obj, args);
			} catch (NoSuchMethodException e) {
				// 到父类中找
			} catch (InvocationTargetException e) {
				// Passes on the invoked method's own exception as the cause, not the reflection
				// wrapper.
				throw new IllegalStateException(methodName, e.getCause());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(methodName, e);
			}
		}
		throw new IllegalArgumentException("no method " + methodName + " in " + obj.getClass().getName());
	}
}
