/*
 * Static helpers for the percept view. They compare parent paths, map category names to
 * PerceptType paths, order elements for a circular layout and format dates. None of them keeps
 * state between calls.
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.comp.PerceptElement;
import com.dordenia.app.explorer.percept.model.PerceptType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 工具类
 *
 */
public class ExplorerUtil {
	
	/**
	 * 判断两个Percnode的父节点是否为同一节点
	 * @param firstPercPath 第一个节点路径
	 * @param secondPercPath 第二个节点路径
	 * @return 父节点相同时返回true
	 */
	public synchronized static boolean isSameParent(String firstPercPath, String secondPercPath){
		// Different levels always give false. Two level-1 paths count as siblings, and deeper
		// paths compare their parent paths with equals.
		int firstLevel = PercNodeHelper.getPathLevel(firstPercPath);
		int secondLevel = PercNodeHelper.getPathLevel(secondPercPath);
		if(firstLevel != secondLevel){
			return false;
		}
		if(firstLevel == secondLevel){
			if(firstLevel == 1){
				return true;
			}else{
				String firstP = PercNodeHelper.getParentPath(firstPercPath);
				String secondP = PercNodeHelper.getParentPath(secondPercPath);
				if(firstP.equals(secondP)){
					return true;
				}else{
					return false;
				}
			}
		}else{
			return false;
		}
	}
	
	public static String getCategary(String categary){
		// Each comparison starts from the literal, so a null argument falls through to the
		// empty-string result, as do unknown names.
		if("LIFE_CONTENT".equals(categary)){
			return PerceptType.LIFE_CONTENT.getPath();
		}else if("INFORMATION_CATEGORY".equals(categary)){
			return PerceptType.INFORMATION_CATEGORY.getPath();
		}else if("SEMANTIC_CONCEPT".equals(categary)){
			return PerceptType.SEMANTIC_CONCEPT.getPath();
		}
		return "";
	}
	
	//判断当前时间是否属于某一时间阶段
	public static boolean isCurrentTimePeriod(){
		return true;
	}
	
	/**
	 * 元素摆放规则：
	 * 按次序循环，
	 * 1 2 3 4 5 6 7
	 * 1 3 5 7 6 4 2
	 */
	public static List<PerceptElement> putEleOnCircleDESC(List<PerceptElement> percepteles){
		// Even sizes do not follow the odd pattern in the comment above. For size 6 the order is 1
		// 2 4 6 5 3: index 0, then the odd indices upward, then the even indices downward to 2. An
		// empty list gives an empty result.
		List<PerceptElement> circleEles = new ArrayList<PerceptElement>();
		int size = percepteles.size();
		if(size > 0 && size%2 == 0){
			circleEles.add(percepteles.get(0));
			for(int i=1; i<=size-1; i+=2){
				circleEles.add(percepteles.get(i));
			}
			for(int i=size-2; i>0;i=i-2){
				circleEles.add(percepteles.get(i));
			}
		}else if(size%2 == 1){
			for(int i=0; i<=size-1; i+=2){
				circleEles.add(percepteles.get(i));
			}
			for(int i=size-2; i>=1;i=i-2){
				circleEles.add(percepteles.get(i));
			}
		}
		return circleEles;
	}
	/**
	 * Mirror of the DESC order from the end. Size 7: elements 7 5 3 1 2 4 6; size 6: 6 5 3 1 2 4.
	 * An empty list gives an empty result.
	 */
	public static List<PerceptElement> putEleOnCircleASC(List<PerceptElement> percepteles){
		List<PerceptElement> circleEles = new ArrayList<PerceptElement>();
		int size = percepteles.size();
		if(size > 0 && size%2 == 0){
			circleEles.add(percepteles.get(size-1));
			for(int i=size-2; i >= 0; i-=2){
				circleEles.add(percepteles.get(i));
			}
			for(int i=1; i<size-1;i+=2){
				circleEles.add(percepteles.get(i));
			}
		}else if(size%2 == 1){
			for(int i=size-1; i>=0; i-=2){
				circleEles.add(percepteles.get(i));
			}
			for(int i=1; i<=size-2;i+=2){
				circleEles.add(percepteles.get(i));
			}
		}
		return circleEles;
	}
	
	public static String dateToString(Date dt, String dateFormatRule){
		if(dateFormatRule==null){
			// A null rule falls back to this pattern, where kk is the 1–24 hour, so midnight
			// prints as 24:00. The date must not be null.
			dateFormatRule = "yyyy/MM/dd kk:mm";
		}
		// A new SimpleDateFormat is created on each call, so no formatter instance is shared
		// between threads.
		DateFormat format = new SimpleDateFormat(dateFormatRule); 
		return format.format(dt);
	}
}
