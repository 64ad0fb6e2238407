/*
 * Static helpers for two string forms of tree node locations: bracket paths such as [1][20][300]
 * and dash-joined full names such as a-b-c. getPathLevel and getFullNameLevel compute a depth,
 * capped at 4, or at 3 for text that passes isSementicDimension. Most other methods build on those
 * levels, peeling one segment at a time to get the last segment, the parent, a cut to a given
 * level, the segment list or a leaf test. The remaining helpers pick the path with a given root
 * from a list or a brace-wrapped string, join node ids, and test for fixed bracketed ids.
 */
package com.dordenia.app.explorer.data.helper;

import com.dordenia.app.explorer.data.entity.Percnode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PercNodeHelper {
	/**
	 * Separator between levels in a full name such as a-b-c; the name helpers below cut on it.
	 */
	public static final String SUBCHAR = "-";
	/**
	 * Regex-escaped [ for String.split: [1][20][300] splits into "", "1]", "20]" and "300]".
	 */
	public static final String PATH_SUBCHAR = "\\[";
	/**
	 * Joins a parent semantic node id and an info category id, so 12 and 34 give 12#34.
	 */
	public static final String SEMANTIC_LEAF_SUBCHAR = "#";
	
	public static String getSemanticLeafNodeid(String parentSemanticNodeid, String infocatNodeid) {
		return parentSemanticNodeid + SEMANTIC_LEAF_SUBCHAR + infocatNodeid;
	}

	/**
	 * 按分隔符拆分路径，并去掉每段的首字符
	 * @param path
	 * @param splitString
	 * @return list
	 */
	public static List<String> parseNodePathList(String path, String splitString){
		// splitString is a regex. Each piece then drops its first character, which is the { or [
		// left by the split, so "{a}{b}" split on } gives "{a" and "{b", and then a and b. Null,
		// empty or the literal NULL give an empty list.
		List<String> list = new ArrayList<String>();
		if(path == null || path.isEmpty() || path.equals("NULL")) {
			return list;
		}
		
		path = path.trim();
		String[] array = path.split(splitString);
		for(int i = 0; i < array.length; i++) {
			String ele = array[i].substring(1);
			list.add(ele);
		}
		
		return list;
	}	
	
	/**
	 * @param fullName 此处应该是节点路径或父节点路径，不应该是fullName
	 * @return simplePath
	 */
	public static String getSimplePath(String fullName) {
		// Keeps only the last bracket segment. [1][20][300] has level 3: the first cut leaves
		// 1][20][300], two more cuts leave 300], and putting the [ back gives [300]. Null or empty
		// give null.
		if(fullName == null || fullName.isEmpty()) {
			return null;
		}
		int level = getPathLevel(fullName);
		fullName = fullName.substring(fullName.indexOf("[") + 1, fullName.length());
		for(int i = 0; i < level - 1; i++) {
			fullName = fullName.substring(fullName.indexOf("[") + 1, fullName.length());
		}
		fullName = "[" + fullName;
		return fullName;
	}
	
	/**
	 * Drops one dash-separated prefix per level above 1, so a-b-c gives c. Levels stop at 4, so
	 * a-b-c-d-e gives d-e.
	 */
	public static String getSimpleName(String fullName) {
		if(fullName == null){
			return null;
		}
		int level = getFullNameLevel(fullName);
		for(int i = 0; i < level - 1; i++) {
			fullName = fullName.substring(fullName.indexOf(SUBCHAR) + 1, fullName.length());
		}
		return fullName;
	}
	
	/**
	 * Takes the text between the last [ and the final character, so [1][20][300] gives 300. Text
	 * without [ comes back as is. fullName must not be null.
	 */
	public static String getNodeidByPath(String fullName) {
		String nodeid = "";
		if(!fullName.contains("[")){
			return fullName;
		} 
		nodeid = fullName.substring(fullName.lastIndexOf("[") + 1, fullName.length() - 1);
		return nodeid;
	}
	
	/**
	 * 功能描述：根据节点路径获取节点级别
	 * @param path
	 * @return int
	 * 关联类及方法：此处应该是fullpath，只是传参是fullName
	 */
	public static int getPathLevel(String path) {
		if(path == null || path.isEmpty()) {
			return 1;
		}

		// Cutting up to the first [ turns [1][20][300] into 1][20][300], and the semantic test
		// below runs on that remainder.
		path = path.substring(path.indexOf("[") + 1, path.length());
		// On this branch depth stops at 3: a single piece is level 1, and after one more cut a
		// remaining [ means 3, otherwise 2.
		if(isSementicDimension(path)) {
			if(path.split(PATH_SUBCHAR).length >= 2) {
				path = path.substring(path.indexOf("[") + 1, path.length());
				if(path.indexOf("[") != -1) {
					return 3;
				} else {
					return 2;
				}
			} else {
				return 1;
			}
		} else {
			//只有语义维度树区分了语义节点和语义概念，所以下面复用之前的逻辑
			if(path.split(PATH_SUBCHAR).length == 3) {// [1]_[2]_[3]
				for(int i =1; i < 3; i++){
					path = path.substring(path.indexOf("[") + 1, path.length()); 
				}
				//此时[3]_n	
				if(path.contains("[")) {
					return 4;
				} else {
					return 3;
				}
			} else if(path.split(PATH_SUBCHAR).length > 3) {
				return 4;
			} else {
				// One or two pieces give level 1 or 2, e.g. 1][20] gives 2.
				return path.split(PATH_SUBCHAR).length;
			}
		}
		
	}
	
	/**
	 * 功能描述：根据节点全名获取节点级别
	 * @param path
	 * @return int
	 */
	public static int getFullNameLevel(String path) {
		// Counts like getPathLevel, but on dash-joined names and without a leading cut. Null or
		// empty give 1, a-b-c gives 3, four or more parts give 4, and names passing
		// isSementicDimension stop at 3.
		if(path == null) {
			return 1;
		}
		if(isSementicDimension(path)) {
			if(path.split(SUBCHAR).length >= 2) {
				path = path.substring(path.indexOf(SUBCHAR) + 1, path.length());
				if(path.indexOf(SUBCHAR) != -1) {
					return 3;
				} else {
					return 2;
				}
			} else {
				return 1;
			}
		} else {
			if(path.split(SUBCHAR).length == 3) {// 生活-工作-成绩
				for(int i =1; i < 3; i++){
					path = path.substring(path.indexOf(SUBCHAR) + 1, path.length()); 
				}
				if(path.contains(SUBCHAR)) {
					return 4;
				} else {
					return 3;
				}
			} else if(path.split(SUBCHAR).length > 3) {
				return 4;
			} else {
				return path.split(SUBCHAR).length;
			}
		}
		
	}
	
	/**
	 * The three dimension tests check only the start of the string, for either the bracketed root
	 * id or the root name, so they accept paths and names alike. Null gives false.
	 */
	public static boolean isLifeDimension(String path) {
		if(path == null) {
			return false;
		}
		if(path.startsWith("[1]") || path.startsWith("生活内容")) {
			return true;
		}
		return false;
	}
	
	public static boolean isInfoCatDimension(String path) {
		if(path == null) {
			return false;
		}
		if(path.startsWith("[2]") || path.startsWith("信息类别")) {
			return true;
		}
		return false;
	}
	
	public static boolean isSementicDimension(String path) {
		if(path == null) {
			return false;
		}
		if(path.startsWith("[3]") || path.startsWith("语义概念")) {
			return true;
		}
		return false;
	}
	
	/**
	 * A bracket path keeps its first segment, so [1][20] gives [1]. A name keeps the text before
	 * the first dash. Otherwise the text before a [ found from index 2 is kept, or the whole
	 * string when there is none.
	 */
	public static String getRootPath(String fullName) {
		if(fullName == null) {
			return null;
		}
		
		if(fullName.startsWith("[")) {
			return fullName.substring(0, fullName.indexOf("]") + 1);
		}else {
			int index = 0;
			if(fullName.contains(SUBCHAR)){// 一级节点的parentpath是root，而二级或以上节点的parentpath是root-xxxx
				index = fullName.indexOf(SUBCHAR);
			} else {
				index = fullName.indexOf("[", 2);//语义维度有自己的标识规则，这里针对1或2，以后可能是其他标识
			}
			if(index <= 0) {
				return fullName;
			}
			return fullName.substring(0, index);
		}
	}
	
	public static String getParentPath(String fullPath) {
		if(fullPath == null) {
			return null;
		}
		
		// Level 1 maps to the literal root; other levels cut the string below.
		int level = getPathLevel(fullPath);
		
		//只有语义维度树区分了语义节点和语义概念，所以下面复用之前的逻辑
		if(level == 1) {
			return  "root";
		}
		if(level == 2) {
			// Keeps the first segment: [1][20] gives [1].
			return fullPath.substring(fullPath.indexOf("["), fullPath.indexOf("[", 2));
		}
		if(level >= 3) {
			// Drops the last segment: [1][20][300] gives [1][20].
			return fullPath.substring(0, fullPath.lastIndexOf("["));
		}
		
		
		return null;
	}
	
	
	public static String getParentName(String fullName) {
		if(fullName == null) {
			return null;
		}
		// Mirrors getParentPath for dash-joined names.
		int level = getFullNameLevel(fullName);
		if(level == 1) {
			return "root";
		}
		if(level == 2) {
			return fullName.substring(0, fullName.indexOf(SUBCHAR));
		}
		if(level >= 3) {
			// Rejoins the first level-1 parts with dashes: a-b-c gives a-b. Because levels stop at
			// 4, a-b-c-d-e gives a-b-c.
			StringBuilder builder = new StringBuilder();
			for(int i = 1; i < level; i++) {
				builder.append(fullName.substring(0, fullName.indexOf(SUBCHAR)));
				if(i != level - 1) { // 最后一个时，不添加-连接
					builder.append(SUBCHAR);
				}
				fullName = fullName.substring(fullName.indexOf(SUBCHAR) + 1, fullName.length());
			}
			return builder.toString();
		}
		
		return null;
	}
	
	/**
	 * Returns the first of the child's full paths that shares the root of path, or an empty string
	 * when none does.
	 */
	public static String getChildPath(Percnode child, String path) {
		String childpath = "";
		List<String> pathlist = child.getFullPathList();
		Iterator<String> it = pathlist.iterator();
		while(it.hasNext()){
			childpath = it.next();
			if(childpath.startsWith(getRootPath(path))) {
				return childpath;
			}
		}
		
		return "";
	}
	
	/**
	 * @param path 节点路径参数为fullName
	 * @param level
	 */
	public static String cutPathByLevel(String path, int level) {
		// Climbs curLevel-level parents: [1][20][300] cut to level 1 goes through [1][20] to [1].
		int curLevel = getPathLevel(path);
		if(curLevel < level) {
			return null;//如果当前节点是1级节点，而传参为3_1时，返回null
		}
		
		int i = curLevel - level;
		for(int j = 0; j < i; j++) {
			path = getParentPath(path);
		}
		
		return path;
	}
	
	/**
	 * A leaf is level 3 when the string starts as a semantic path and level 4 otherwise.
	 * [1][20][300][4000] is a leaf. Null or empty give false.
	 */
	public static boolean isLeaf(String path) {
		if(path == null || path.isEmpty()) {
			return false;
		}
		
		int level = 0;
		if(path.startsWith("[")) {
			level =  getPathLevel(path);
		} else {
			level = getFullNameLevel(path);
		}
		if(isSementicDimension(path) && level == 3) {
			return true;
		}
		if(!isSementicDimension(path) && level == 4) {
			return true;
		}
		return false;
	}
	
	/**
	 * Takes the last segment and climbs one parent per level, inserting at the front so the list
	 * runs root first. [1][20][300] gives [1], [20], [300], and a-b-c gives a, b, c. path must not
	 * be null.
	 */
	public static List<String> splitToList(String path) {
		List<String> list = new ArrayList<String>();

		int level = 0;
		if(path.startsWith("[")) {
			level =  getPathLevel(path);
			for(int i = 0; i < level; i++) {
				String name = getSimplePath(path);
				path = getParentPath(path);
				list.add(0, name);
			}
		} else {
			level = getFullNameLevel(path);
			for(int i = 0; i < level; i++) {
				String name = getSimpleName(path);
				path = getParentName(path);
				list.add(0, name);
			}
		}

		return list;
	}

	/**
	 * Returns the first path whose root is [1]. With no match it returns the last path in the
	 * list, or an empty string for an empty list. getInfoCatPath below does the same for root [2].
	 */
	public static String getLifePath(List<String> fullpathList) {
		String path = "";
		Iterator<String> it = fullpathList.iterator();
		while(it.hasNext()){
			path = it.next();
			if(getRootPath(path).equals("[1]")) {
				return path;
			}
		}
		
		return path;
	}
	
	public static String getInfoCatPath(List<String> fullpathList) {
		String path = "";
		Iterator<String> it = fullpathList.iterator();
		while(it.hasNext()){
			path = it.next();
			if(getRootPath(path).equals("[2]")) {
				return path;
			}
		}
		
		return path;
	}

	/**
	 * 语义维树，获取第二级的节点编码
	 * @param path
	 */
	public static String getSecondNodeid(String path) {
		// For [3][20][300], splitting on [ gives "", 3], 20], 300]; index 2 without its ] gives
		// 20. Null, empty, bracket-free or shorter paths give null.
		if(path == null || path.isEmpty()){
			return null;
		}

		if(!path.contains("[")) { //没有语义概念
			return null;
		}

		String[] split = path.split(PATH_SUBCHAR);
		if(split.length < 3) {
			return null;
		}

		return split[2].substring(0, split[2].length() - 1);
	}

	/**
	 * 功能描述：
	 * 提供add/modify时，对于参dirs或dirspec格式转换成节点编码列表
	 * 要求：dirs或dirspecs必须是路径
	 * 示例：{[1]_[2]_[3]_[4]_[5]}
	 * {[1]_[2]_[3]_[4]_[5]}{[1]_[6]_[7]}
	 * [1]_[2]_[3]
	 * @param path
	 * @param spilt
	 * @return ids
	 */
	public static String getNodeidString(String path, String spilt) { //path 节点路径(location)，非节点名称（nodename）
		// A braced input keeps only its first braced path. Splitting on ] and dropping each
		// leading [ then turns [1][20][300] into 1, 20 and 300, joined with spilt, e.g. 1,20,300.
		// path must not be null.
		String ids = "";
		if(path.startsWith("{") && path.endsWith("}")) {//对于一级节点
			path = parseNodePathList(path, "}").get(0);
		}
		
		List<String>nodeidlist = parseNodePathList(path, "]");
		StringBuilder builder = new StringBuilder();
		for(String id : nodeidlist) {
			builder.append(id);
			builder.append(spilt);
		}
		
		ids = builder.toString();
		// Removes the trailing separator. Input that yields no ids gives "".
		ids = ids.isEmpty() ? ids : ids.substring(0, ids.lastIndexOf(spilt));
		
		return ids;
	}
	
	/**
	 * 功能描述：
	 * 对于编辑权限 路径是在fullpathlist中顺序不一致的多个路径中，获取信息类别
	 * @param fullpathlist
	 * @return infocat nodeid
	 */
	
	public static String getInfoCatNode(String fullpathlist){
		// For "{[1][5]}{[2][30][400]}" the path found is [2][30][400], which splits on ] into [2,
		// [30 and [400, so the result is 30. No [2] path or a single segment gives null.
		String infocatPath = getInfoCatPath(fullpathlist, "}");
		if(infocatPath == null) {
			return null;
		}
		String[] split = infocatPath.split("]");
		if(split.length < 2) {
			return null;
		}
		return split[1].substring(1);
	}
	
	/**
	 *功能描述：
	 * 根据节点路径列表，获取信息类别节点路径
	 * @param idListString
	 * @return infocat path
	 */

	public static String getInfoCatPath(String idListString, String splitString) {
		// splitString is a regex, and each piece drops its first character, the { when splitting
		// on }. The first piece starting with [2] wins. Null, empty, the literal NULL or no match
		// give null.
		String infocatPath = null;
		if(idListString == null || idListString.isEmpty() || idListString.equals("NULL")){
			return infocatPath;
		} 
		
		String[] idListArray = idListString.split(splitString);
		for(int i = 0; i < idListArray.length; i++) {
			String id = idListArray[i].substring(1);
			if(id.startsWith("[2]")) {
				infocatPath = id;
				break;
			}
		}		
		
		return infocatPath;
	}
	
	/**
	 * These node tests match a bracketed id anywhere in the path by substring, so the id may sit
	 * at any level. A null path throws NullPointerException.
	 */
	public static boolean isToDoNode(String infocatPath) {
		return infocatPath.contains("[2005]");
	}

	public static boolean isCommNode(String infotypePath) {
		if(infotypePath.contains("[1019]")) { //手机号码
			return true;
		} else if(infotypePath.contains("[1045]")) { 
			return true;
		} else if(infotypePath.contains("[1068]")) {
			return true;
		} else if(infotypePath.contains("[1095]")) {
			return true;
		} else if(infotypePath.contains("[1146]")) {
			return true;
		} else if(infotypePath.contains("[1163]")) {
			return true;
		} else if(infotypePath.contains("[1173]")) {
			return true;
		} else if(infotypePath.contains("[1202]")) {
			return true;
		} else if(infotypePath.contains("[1228]")) {
			return true;
		} else if(infotypePath.contains("[1261]")) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isContactNode(String infocatPath) {
		return infocatPath.contains("[2002]");
	}
	
	public static boolean isVcardNode(String infocatPath) {
		return infocatPath.contains("[1580]");
	}

	public static boolean isSocialRecordNode(String infocatPath) {
		return infocatPath.contains("[1101]");
	}
	
	public static boolean isInsuranceRecordNode(String infocatPath) {
		return infocatPath.contains("[1034]");
	}

}
