/*
 * Orders PerceptElements by a field of their DordeniaPercNode (name, updated time or child count),
 * chosen by sortName; the default is ascending by name. compare picks one helper and negates its
 * result for DESC. Null nodes sort first for time and count but last for name, both before that
 * negation. The name helper walks both strings character by character with a Chinese-locale
 * Collator.
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.app.explorer.percept.comp.PerceptElement;
import com.dordenia.app.explorer.percept.element.DordeniaPercNode;

import java.text.Collator;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * 元素比较器，对元素进行排序
 */
public class ElementComparator implements Comparator<PerceptElement>{
	/**
	 * 比较类型：名称（字典排序）、编辑时间、子元素数
	 */
	public static enum SortName{
		NAME,
		UPDATEDTIME,
		ELEMENTCOUNT
	};
	/**
	 * 排序类型：从小到大，从大到小
	 */
	public static enum SortType{
		ASC,
		DESC
	};
	private SortName sortName=SortName.NAME;
	private SortType sortType=SortType.ASC;

	@Override
	public int compare(PerceptElement element1, PerceptElement element2) {
		DordeniaPercNode node1=element1.getNode();
		DordeniaPercNode node2=element2.getNode();
		int result=0;
		if(sortName.equals(SortName.NAME)){
			result=compareName(node1, node2);
		}else if(sortName.equals(SortName.UPDATEDTIME)){
			result=compareUpdatedTime(node1, node2);
		}else if(sortName.equals(SortName.ELEMENTCOUNT)){
			result=compareElementCount(node1, node2);
		}
		if(sortType.equals(SortType.ASC)){
			return result;
		}else{
			// DESC negates the whole result, so the placement of nulls flips as well.
			return -result;
		}
	}
	
	/**
	 * 比较元素最后一次更改时间
	 * @param node1
	 * @param node2
	 * @return
	 */
	private int compareUpdatedTime(DordeniaPercNode node1,DordeniaPercNode node2){
		//判断如果node1为null返回小于
		if(node1==null){
			return node2==null?0:-1;
		}
		//判断如果node2为null且node1不为null返回大于
		if(node1 != null && node2==null){
			return 1;
		}
		//设置变量来存放比较值
		Date date1=node1.getUpdatedtime();
		Date date2=node2.getUpdatedtime();
		// Null dates follow the same rule as null nodes: null comes before non-null, and two nulls
		// are equal.
		if(date1==null){
			return date2==null?0:-1;
		}
		if(date1 != null && date2==null){
			return 1;
		}
		return date1.compareTo(date2);
	}
	
	/**
	 * 比较下级元素数量
	 * @param node1
	 * @param node2
	 * @return
	 */
	private int compareElementCount(DordeniaPercNode node1,DordeniaPercNode node2){
		//判断如果node1为null返回小于
		if(node1==null){
			return node2==null?0:-1;
		}
		//判断如果node2为null且node1不为null返回大于
		if(node1 != null && node2==null){
			return 1;
		}
		// Difference of the two counts, e.g. 3 and 5 give -2, so the node with fewer children
		// comes first.
		return node1.getIscount()-node2.getIscount();
	}
	
	
	/**
	 * 比较中英文字符串（字典排序）
	 * @param node1
	 * @param node2
	 * @return
	 */
	private int compareName(DordeniaPercNode node1,DordeniaPercNode node2){
		//判断如果node1为null返回大于
		if(node1==null){
			// Unlike the other two helpers, a null node sorts after a non-null one here.
			return node2==null?0:1;
		}
		//判断如果node2为null且node1不为null返回小于
		if(node1 != null && node2==null){
			return -1;
		}
		//设置变量来存放比较值
		int flag=0;
		boolean directFlag=true;
		String str1=node1.getName();
		String str2=node2.getName();
		//字符数组一个字符一个字符放入数组
		char[] char1=str1.toCharArray();
		char[] char2=str2.toCharArray();
		int length=char1.length;
		// length becomes the shorter of the two lengths; directFlag false marks the first name as
		// the longer one.
		if(char1.length>char2.length){
			length=char2.length;
			directFlag=false;
		}
		//按小字符串长度创建循环
		for(int i=0;i<length;i++){
			//单字符转为字符串
			String s1=Character.toString(char1[i]);
			String s2=Character.toString(char2[i]);
			//Java比较中文大小使用了Collator来指定按照汉语拼音的方式比较中文字符串大小
			flag=Collator.getInstance(java.util.Locale.CHINESE).compare(s1, s2);
			if(flag!=0){
				break;
			}
			//公共部分相同时按长度区分两个字符串
			if(flag==0 && i==length-1){
				if(char1.length==char2.length) return 0;
				if(directFlag) return -1;
				else return 1;
			}
		}
		// Reached when the loop breaks or never runs; with an empty name, length is 0, so "" vs
		// "a" gives 0-1 = -1.
		return flag!=0?flag:char1.length-char2.length;
	}

	public SortName getSortName() {
		return sortName;
	}

	public void setSortName(SortName sortName) {
		this.sortName = sortName;
	}

	public SortType getSortType() {
		return sortType;
	}

	public void setSortType(SortType sortType) {
		this.sortType = sortType;
	}
	
}
