/*
 * Sorts the map's values into a fixed display order and returns their field names. getFieldNames
 * copies the values and sorts them with a comparator. The comparator splits each value's path into
 * its first and last "/"-separated segments and ranks that pair with getPathDomainCode. Blank
 * paths make both segment helpers return null, which ranks as 100.
 */
package com.dordenia.app.explorer.data.istpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Propertytpl extends HashMap<String, PropertytplVal> {

	/**
	 * Orders the values by the domain code of their path and returns each value's getKey(), not
	 * the map key. Collections.sort is stable, so ties keep HashMap iteration order.
	 */
	public String[] getFieldNames() {

		List<PropertytplVal> propertytplVallist = new ArrayList<PropertytplVal>();

		Set<Map.Entry<String, PropertytplVal>> keySet = this.entrySet();

		for (Map.Entry<String, PropertytplVal> entrykey : keySet) {
			propertytplVallist.add(entrykey.getValue());

		}

		// Sized from the entry count, which equals the list size because the loop adds one value
		// per entry.
		String[] toArray = new String[keySet.size()];

		Comparator cmp = new Comparator() {
			public int compare(Object o1, Object o2) {

				// A null value compares equal to everything.
				if (o1 == null || o2 == null) {
					return 0;
				}

				PropertytplVal p1 = (PropertytplVal) o1;
				PropertytplVal p2 = (PropertytplVal) o2;

				String s1domain = getPathFirstDomain(p1.getPath());
				String s1cat = getPathLastDomain(p1.getPath());
				String s2domain = getPathFirstDomain(p2.getPath());
				String s2cat = getPathLastDomain(p2.getPath());

				// getPathDomainCode never returns null, so this Double comparison cannot fail on a
				// null rank.
				return getPathDomainCode(s1domain, s1cat).compareTo(
						getPathDomainCode(s2domain, s2cat));

			}
		};

		Collections.sort(propertytplVallist, cmp);

		for (int i = 0; i < propertytplVallist.size(); i++) {
			toArray[i] = propertytplVallist.get(i).getKey();
		}

		return toArray;
	}

	private String getPathFirstDomain(String path) {

		if (path == null || path.trim().isEmpty()) {
			return null;
		}

		path = path.trim();
		if (!path.contains("/")) {
			return path;
		}

		// A leading "/" gives an empty first domain, which getPathDomainCode ranks as 100.
		return path.substring(0, path.indexOf("/"));

	}

	private String getPathLastDomain(String path) {

		if (path == null || path.trim().isEmpty()) {
			return null;
		}

		path = path.trim();
		if (!path.contains("/")) {
			return path;
		}

		// A trailing "/" yields an empty last domain, so "创建域/" falls to the default 3.9.
		return path.substring(path.lastIndexOf("/") + 1, path.length());

	}

	/**
	 * An empty or unknown first domain gives 100 and sorts last. A path with no "/" uses the same
	 * text for both domains, so "标题域" gives 1.9, while "标题域/本地标题" gives 1.2.
	 */
	private Double getPathDomainCode(String firstpathdomain, String lastpathdomain) {
		
		if (firstpathdomain == null || firstpathdomain.trim().isEmpty()) {
			return 100D;
		}
		
		if(firstpathdomain.equals("标题域")){
			// When called from the comparator, lastpathdomain is non-null here, because both
			// helpers return null only for the same blank path.
			if(lastpathdomain.equals("继承标题")){
				return 1.1D;
			}else if(lastpathdomain.equals("本地标题")){
				return 1.2D;
			}else if(lastpathdomain.equals("信息类别")){
				return 1.3D;
			}else if(lastpathdomain.equals("语义分类")){
				return 1.4D;
			}else{
				return 1.9D;
			}
			
		}else if(firstpathdomain.equals("内容要素域")){
			if(lastpathdomain.equals("数据大小")){
				return 2.8D;
			}else if(lastpathdomain.equals("数据格式")){
				return 2.9D;
			}else{
				// The fallback here is 2, unlike the .9 fallbacks of other domains, so unmatched
				// entries sort ahead of 2.8 and 2.9.
				return 2D;
			}
			
		}else if(firstpathdomain.equals("创建域")){
			if(lastpathdomain.equals("创建人")){
				return 3.1D;
			}else if(lastpathdomain.equals("修改人")){
				return 3.2D;
			}else{
				return 3.9D;
			}
			
		}else if(firstpathdomain.equals("时间域")){
			if(lastpathdomain.equals("创建时间")){
				return 4.1D;
			}else if(lastpathdomain.equals("修改时间")){
				return 4.2D;
			}else if(lastpathdomain.equals("入库时间")){
				return 4.3D;
			}else{
				return 4.9D;
			}
			
		}else if(firstpathdomain.equals("空间域")){
			// From here on the last domain is ignored, so entries sharing one of these first
			// domains tie and keep their relative order.
			return 5D;
			
		}else if(firstpathdomain.equals("应用对象域")){
			return 6D;
			
		}else if(firstpathdomain.equals("归属域")){
			return 7D;
			
		}else if(firstpathdomain.equals("知识类别域")){
			return 8D;
			
		}else if(firstpathdomain.equals("信息库管理域")){
			return 9D;
			
		}else{
			return 100D;
		}

		
	}

}
