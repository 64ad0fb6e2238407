/*
 * Static helpers for the explorer views: comparing node paths, mapping category names to percept
 * paths, reordering elements for placement on a circle, formatting dates, and working out which
 * file types may be newly created. getNewActionTypes chains getFileTypes, which keeps the part
 * before each colon of a comma-separated format string, with getActionType, which checks every
 * data type of a type against FileTypeUtil's list of types that cannot be created.
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.percept.comp.PerceptElement;
import com.dordenia.app.explorer.percept.model.PerceptType;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 浏览窗口用到的公共方法
 */
public class ExplorerUtil {
	/**
	 * Two paths share a parent only at equal depth; at depth 1 they count as siblings, and deeper
	 * paths must have equal parent path strings.
	 */
	public synchronized static boolean isSameParent(String firstPath, String secondPath) {
		int lz=PercNodeHelper.getPathLevel(firstPath);
		int rz=PercNodeHelper.getPathLevel(secondPath);
		if(lz!=rz) return false;
		if(lz==rz){
			if(lz==1) return true;
			String left=PercNodeHelper.getParentPath(firstPath);
			String right=PercNodeHelper.getParentPath(secondPath);
			if(left.equals(right)) return true;
			else return false;
		}
		return false;
	}
	
	/**
	 * Unknown or null names map to an empty string rather than null.
	 */
	public static String getCategary(String categray){
		if("LIFE_CONTENT".equals(categray)) return  PerceptType.LIFE_CONTENT.getPath();
		else if("INFORMATION_CATEGORY".equals(categray)) return  PerceptType.INFORMATION_CATEGORY.getPath();
		else if("SEMANTIC_CONCEPT".equals(categray)) return  PerceptType.SEMANTIC_CONCEPT.getPath();
		else return "";
	}
	
	public static boolean isCurrentTimePeriod(){
		return true;
	}
	
	/**
	 * 将一组PerceptElement 按照staticelement 顺时针排列,由于从右开始10 1排列，所以逆时针可以用 9 10 0 1排列
	 */
	public static List<PerceptElement> putEleOnCircleDESC(List<PerceptElement> ele){
		List<PerceptElement> list = new ArrayList<PerceptElement>();
		int size=ele.size();
		// Even size 6 gives indexes 0,1,3,5,4,2: index 0, then the odd indexes rising, then the
		// even ones falling back to 2. An empty list matches neither branch and comes back empty.
		if(size>0&&size%2==0){
			(list).add(ele.get(0));
			for(int i=1;i<=size-1;i=i+2){
				(list).add(ele.get(i));
			}
			for(int i=size-2;i>0;i=i-2){
				(list).add(ele.get(i));
			}
		}else if(size%2==1){
			// Odd size 5 gives 0,2,4,3,1: the even indexes rising, then the odd ones falling.
			for(int i=0;i<=size-1;i=i+2){
				(list).add(ele.get(i));
			}
			for(int i=size-2;i>=1;i=i-2){
				(list).add(ele.get(i));
			}	
		}
		return list;
	}
	
	/**
	 * 将一组PerceptElement 按照staticelement 逆时针排列,由于从左开始1 0排列，所以逆时针可以用 0 1排列
	 */
	public static List<PerceptElement> putEleOnCircleASC(List<PerceptElement> ele){
		List<PerceptElement> list = new ArrayList<PerceptElement>();
		int size=ele.size();
		// This is the mirror of the DESC order: size 6 gives 5,4,2,0,1,3.
		if(size>0&&size%2==0){
			(list).add(ele.get(size-1));
			for(int i=size-2;i>=0;i=i-2){
				(list).add(ele.get(i));
			}
			for(int i=1;i<size-1;i=i+2){
				(list).add(ele.get(i));
			}
		}else if(size%2==1){
			// Size 5 gives 4,2,0,1,3.
			for(int i=size-1;i>=0;i=i-2){
				(list).add(ele.get(i));
			}
			for(int i=1;i<=size-2;i=i+2){
				(list).add(ele.get(i));
			}	
		}
		return list;
	}
	
	/**
	 * 格式化日+ 时间
	 * @param dt
	 * @param DateFormatRule
	 * @return
	 */
	
	public static String dateToString(Date dt,String DateFormatRule){
		// With a null pattern the default uses kk hours, which run from 1 to 24, so midnight
		// prints as 24.
		if (DateFormatRule==null)
			DateFormatRule = "yyyy/MM/dd kk:mm";
		DateFormat format=new SimpleDateFormat(DateFormatRule);
		return format.format(dt);
	}
	/**
	 * 取得指定nodeid的如式信息的任务类型
	 * @param nodeid
	 * @return
	 */
	public String getTypes(String nodeid){
		Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat(nodeid);
	    // Returns null when the node has no template, or its main structure template is missing or
	    // empty.
	    if (istpl == null) return null;
		Mainstructtpl maintpl=istpl.getMainstructtpl();
		if (maintpl == null || maintpl.isEmpty()) return null;
		String dformat = InfoSnippetHelper.getEnableUnstrucTypes(istpl);
		return dformat;
	}
	/**
	 * @param dformat 以逗号分隔，每项形如 类型:值
	 * @return
	 */
	public static String[] getFileTypes(String dformat){
		if (dformat == null || dformat.equals("")) return null;
		String[] dformats = dformat.split(",");
		String[] types = new String[dformats.length];
		for(int i=0;i<dformats.length;i++){
			// Each item must contain a colon. "a:1,b:2" gives ["a","b"], while an item with no
			// colon makes indexOf return -1 and substring throw.
			types[i] = dformats[i].substring(0,dformats[i].indexOf(":"));
		}
		return types;
	}
	
	/**
	 * true 表示可以new action false 表示不可以new action
	 * @param type
	 */
	public static boolean getActionType(String type){
		List<String> unableNewTypes=FileTypeUtil.getInstance().getUnableNewTypes();
		List<String> dataTypes = FileTypeUtil.getInstance().getDataTypes(type);
		// One data type that cannot be created is enough to refuse; an empty data type list allows
		// creation.
		for(String dataType:dataTypes){
			if(unableNewTypes.contains(dataType)) //其中各一个给定类型是个 不可new类型
			return false;
		}
		return true;
	}
	
	/**
	 * 根据dformat获得可以建立的文件类型
	 * @param dformat
	 * @return
	 */
	public static List<String> getNewActionTypes(String dformat){
		// A null or empty dformat yields an empty list, never null; input order and duplicates are
		// kept.
		String[] types = getFileTypes(dformat);
		List<String> list = new ArrayList<String>();
		if(types!=null){
			for(int i=0;i<types.length;i++){
				if(getActionType(types[i]))
					list.add(types[i]);
			}
		}
		return list;
	}
}
