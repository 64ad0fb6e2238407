package com.dordenia.app.channel.data.util;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

/**
 * Converts a bean to and from a map of its property values (through its getters and setters).
 * With lowerCase the map's keys are the property names in lower case, as the channel tables'
 * columns are, and a map is read back whatever the case of its keys.
 */
public class BeanUtils {

	public static Map<String, Object> transBean2Map(Object bean, boolean lowerCase) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			for (PropertyDescriptor pd : properties(bean)) {
				if (pd.getReadMethod() != null && !"class".equals(pd.getName())) {
					map.put(lowerCase ? pd.getName().toLowerCase() : pd.getName(), pd.getReadMethod().invoke(bean));
				}
			}
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
		return map;
	}

	public static void transMapToBean(Map<String, Object> map, Object bean, boolean lowerCase) {
		try {
			for (PropertyDescriptor pd : properties(bean)) {
				if (pd.getWriteMethod() == null) {
					continue;
				}
				for (Map.Entry<String, Object> entry : map.entrySet()) {
					if (lowerCase ? entry.getKey().equalsIgnoreCase(pd.getName()) : entry.getKey().equals(pd.getName())) {
						pd.getWriteMethod().invoke(bean, entry.getValue());
					}
				}
			}
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static PropertyDescriptor[] properties(Object bean) throws Exception {
		BeanInfo info = Introspector.getBeanInfo(bean.getClass());
		return info.getPropertyDescriptors();
	}
}
