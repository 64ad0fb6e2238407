/*
 * Finds a method by name and parameter types on an object's class, then on each superclass in
 * turn, makes it accessible and invokes it reflectively. matches lets boxed argument types such as
 * Integer stand for primitive parameters such as int.
 */
package com.dordenia.framework.internalframe.util;

import java.lang.reflect.Method;

/**
 * 调用对象的非公开方法(如只允许框架内部设置的属性)
 */
public class PrivateUtil {

	/**
	 * 调用对象上声明的方法，由对象所属类向上查找，忽略访问修饰符；包装类型的参数也匹配对应的基本类型
	 * @param obj 对象
	 * @param methodName 方法名
	 * @param paramTypes 参数类型
	 * @param args 参数
	 * @return 方法的返回值
	 * @throws IllegalStateException 找不到方法或调用失败
	 */
	public static Object invoke(Object obj, String methodName, Class<?>[] paramTypes, Object[] args) {
		// The first method that matches wins, searching the object's own class before its
		// superclasses.
		for (Class<?> cls = obj.getClass(); cls != null; cls = cls.getSuperclass()) {
			for (Method method : cls.getDeclaredMethods()) {
				if (method.getName().equals(methodName) && matches(method.getParameterTypes(), paramTypes)) {
					try {
						method.setAccessible(true);
						return method.invoke(obj, args);
					} catch (ReflectiveOperationException e) {
						// An exception thrown inside the invoked method arrives as
						// InvocationTargetException and is rethrown with the class and method name
						// attached.
						throw new IllegalStateException(obj.getClass().getName() + "." + methodName, e);
					}
				}
			}
		}
		throw new IllegalStateException("no method " + obj.getClass().getName() + "." + methodName);
	}

	private static boolean matches(Class<?>[] declared, Class<?>[] given) {
		if (declared.length != given.length) {
			return false;
		}
		for (int i = 0; i < declared.length; i++) {
			Class<?> d = declared[i];
			if (d.isPrimitive() && !given[i].isPrimitive()) {
				// Boxes the declared primitive, so for example int becomes Integer and a given
				// Integer.class then passes the check below.
				d = java.lang.invoke.MethodType.methodType(d).wrap().returnType();
			}
			// A given type that is a subtype of the parameter type also matches.
			if (!d.isAssignableFrom(given[i])) {
				return false;
			}
		}
		return true;
	}
}
