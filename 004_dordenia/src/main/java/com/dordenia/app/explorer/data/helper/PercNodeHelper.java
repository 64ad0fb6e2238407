/*
 * Parses and navigates two string forms of category paths: bracketed id paths such as
 * "[1][12][123]" and dash-joined name paths such as "A-B-C". getPathLevel and getFullNameLevel
 * compute a path's depth first, and getSimplePath, getSimpleName, getParentPath, getParentName,
 * cutPathByLevel, splitToList and isLeaf all branch or loop on that depth. Non-semantic paths top
 * out at level 4. isLeaf treats a semantic path ("[3]" or "语义概念" root) as a leaf at level 3 and
 * any other path at level 4. Other methods take brace-wrapped lists of paths such as
 * "{[1][10]}{[2][21]}", pull out a group or its ids, and check the info-category path against
 * fixed bracketed ids.
 */
package com.dordenia.app.explorer.data.helper;

import com.dordenia.app.explorer.data.entity.Percnode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PercNodeHelper {

	/**
	 * Separator between levels of a name path; getFullNameLevel, getSimpleName, getParentName and
	 * getRootPath all split or search on it.
	 */
	public static final String SUBCHAR = "-";// 只要非[]字符即可,用于次一级变量的路径

	/**
	 * Regex form of "[" for String.split, which needs the escape because a bare "[" is not a valid
	 * pattern.
	 */
	public static final String PATH_SUBCHAR = "\\[";

	public static final String SEMANTIC_LEAF_SUBCHAR = "#";// 只要非[]字符即可,用于次一级变量的路径

	public static String getSemanticLeafNodeid(String parentSemanticNodeid,
			String infocatNodeid) {

		// Joins the two ids with "#", so "A" and "B" give "A#B".
		return parentSemanticNodeid + SEMANTIC_LEAF_SUBCHAR + infocatNodeid;
	}

	/**
	 * 把格式为[],[],[]这样的字符串转化成list
	 * 
	 * @param fullnamelist
	 * @param splitString
	 * @return
	 */
	public static List<String> parseNodePathList(String fullnamelist,
			String splitString) {
		List<String> list = new ArrayList<String>();

		if (fullnamelist == null || fullnamelist.isEmpty()
				|| fullnamelist.equals("NULL")) {
			return list;
		}
		// 去除空格回车等其他字符
		fullnamelist = fullnamelist.trim();

		// splitString is a regex, and each piece loses its first character: "{a}{b}" split on "}"
		// gives "{a", "{b", then "a", "b".
		String[] array = fullnamelist.split(splitString);
		for (int i = 0; i < array.length; i++) {
			String ele = array[i].substring(1);
			list.add(ele);
		}
		return list;
	}

	/**
	 * 获取节点自身路径
	 * 
	 * @param fullpath
	 * @return
	 */
	public static String getSimplePath(String fullpath) {
		if (fullpath == null || fullpath.isEmpty()) {
			return null;
		}

		// Skips one "[" more than level-1 to reach the last segment: "[1][12][123]" has level 3,
		// becomes "1][12][123]", then "123]" after two more cuts, and is returned as "[123]".
		int level = PercNodeHelper.getPathLevel(fullpath);
		fullpath = fullpath.substring(fullpath.indexOf("[") + 1,
				fullpath.length());
		for (int i = 0; i < level - 1; i++) {

			fullpath = fullpath.substring(fullpath.indexOf("[") + 1,
					fullpath.length());

		}

		fullpath = "[" + fullpath;
		return fullpath;
	}

	/**
	 * 获取节点的中文名
	 * 
	 * @param fullpath
	 * @return
	 */
	public static String getSimpleName(String fullpath) {
		if (fullpath == null) {
			return null;
		}

		int level = PercNodeHelper.getFullNameLevel(fullpath);

		// Drops the first level-1 dash segments, so "A-B-C" (level 3) yields "C".
		for (int i = 0; i < level - 1; i++) {

			fullpath = fullpath.substring(fullpath.indexOf(SUBCHAR) + 1,
					fullpath.length());

		}

		return fullpath;
	}

	/**
	 * 获取节点ID
	 * 
	 * @param fullpath
	 * @return
	 */
	public static String getNodeidByPath(String fullpath) {
		String nodeid = "";
		if (!fullpath.contains("[")) {
			// A string with no "[" is taken to be an id already and comes back unchanged.
			return fullpath;
		}
		// Takes the text between the last "[" and the final character, so "[1][12]" gives "12";
		// the path must end in "]".
		nodeid = fullpath.substring(fullpath.lastIndexOf("[") + 1,
				fullpath.length() - 1);

		return nodeid;
	}

	/**
	 * 获取路径的层次ID
	 * 
	 * @param fullpath
	 * @return
	 */
	public static int getPathLevel(String fullpath) {
		if (fullpath == null || fullpath.isEmpty()) {
			// Null or empty input counts as a single level.
			return 1;
		}
		// 去掉数字，以方便计算[]的数量
		fullpath = fullpath.substring(fullpath.indexOf("[") + 1,
				fullpath.length());

		// 判断语义分类
		if (PercNodeHelper.isSementicDimension(fullpath)) {
			if (fullpath.split(PATH_SUBCHAR).length < 2) {
				return 1;
			} else {
				fullpath = fullpath.substring(fullpath.indexOf("[") + 1,
						fullpath.length());
				if (fullpath.indexOf("[") != -1) {
					return 3;
				} else {
					return 2;
				}

			}
		}

		// After the leading "[" is cut, "[1][12][123]" splits into three pieces; two more cuts
		// leave "123]", which holds no "[", so the level is 3.
		if (fullpath.split(PATH_SUBCHAR).length == 3) {
			// [],[],111[],11[]
			for (int i = 1; i < 3; i++) {
				fullpath = fullpath.substring(fullpath.indexOf("[") + 1,
						fullpath.length());
			}
			if (fullpath.contains("[")) {
				return 4;
			} else {
				return 3;
			}

		} else if (fullpath.split(PATH_SUBCHAR).length > 3) {
			return 4;
		} else {
			// One or two pieces map straight to levels 1 and 2, e.g. "[1]" is level 1 and
			// "[1][12]" is level 2.
			return fullpath.split(PATH_SUBCHAR).length;
		}

	}

	public static int getFullNameLevel(String fullname) {
		if (fullname == null) {
			return 1;
		}

		// 判断语义分类
		if (PercNodeHelper.isSementicDimension(fullname)) {
			if (fullname.split(SUBCHAR).length < 2) {
				return 1;
			} else {
				fullname = fullname.substring(fullname.indexOf(SUBCHAR) + 1,
						fullname.length());
				if (fullname.indexOf(SUBCHAR) != -1) {
					return 3;
				} else {
					return 2;
				}

			}
		}

		// Same counting as getPathLevel but on dashes: "A-B-C" splits into three, two cuts leave
		// "C", so the level is 3.
		if (fullname.split(SUBCHAR).length == 3) {
			// [],[],111[],11[]
			for (int i = 1; i < 3; i++) {
				fullname = fullname.substring(fullname.indexOf(SUBCHAR) + 1,
						fullname.length());
			}
			if (fullname.contains(SUBCHAR)) {
				return 4;
			} else {
				return 3;
			}

		} else if (fullname.split(SUBCHAR).length > 3) {
			return 4;
		} else {
			return fullname.split(SUBCHAR).length;
		}

	}

	/**
	 * 是否为生活维分类路径
	 * 
	 * @param fullpath
	 * @return
	 */
	public static boolean isLifeDimension(String fullpath) {

		if (fullpath == null) {
			return false;
		}

		if (fullpath.startsWith("[1]") || fullpath.startsWith("生活内容")) {
			return true;
		}

		return false;
	}

	/**
	 * 是否为信息类别分类路径
	 * 
	 * @param fullpath
	 * @return
	 */
	public static boolean isInfoCatDimension(String fullpath) {
		if (fullpath == null) {
			return false;
		}

		if (fullpath.startsWith("[2]") || fullpath.startsWith("信息类别")) {
			return true;
		}

		return false;
	}

	/**
	 * 是否为语义概念维分类路径
	 * 
	 * @param fullpath
	 * @return
	 */
	public static boolean isSementicDimension(String fullpath) {

		if (fullpath == null) {
			return false;
		}

		// Accepts both the bracketed id form and the name form of the root.
		if (fullpath.startsWith("[3]") || fullpath.startsWith("语义概念")) {
			return true;
		}

		return false;

	}

	/**
	 * 获取重节点的路径
	 * 
	 * @param fullpath
	 * @return
	 */
	public static String getRootPath(String fullpath) {

		if (fullpath == null) {
			return null;
		}

		if (fullpath.startsWith("[")) {
			// Bracketed paths keep everything up to the first "]", so "[1][12]" gives "[1]".
			return fullpath.substring(0, fullpath.indexOf("]") + 1);
		} else {
			int index = 0;

			if (fullpath.contains(SUBCHAR)) {
				index = fullpath.indexOf(SUBCHAR);
			} else {
				// With no dash, the cut falls at the first "[" from the third character on; if
				// none is found the whole string is the root.
				index = fullpath.indexOf("[", 2);
			}

			if (index <= 0) {
				return fullpath;
			} else {
				return fullpath.substring(0, index);
			}
		}

	}

	/**
	 * 获取当前节点的父节点
	 * 
	 * @param fullpath
	 *            ：当前节点的路径
	 * @return
	 */
	public static String getParentPath(String fullpath) {
		if (fullpath == null) {
			return null;
		}
		int level = getPathLevel(fullpath);

		if (level == 1) {
			// A top-level path has the literal string "root" as its parent.
			return "root";
		} else if (level == 2) {
			// Takes the text from the first "[" up to the next "[" found from index 2, so
			// "[1][12]" gives "[1]".
			return fullpath.substring(fullpath.indexOf("["),
					fullpath.indexOf("[", 2));
		} else if (level >= 3) {
			// Cuts at the last "[", so "[1][12][123]" gives "[1][12]".
			return fullpath.substring(0, fullpath.lastIndexOf("["));
		} else {
			return null;
		}

	}

	/**
	 * 获取当前节点的父节点
	 * 
	 * @param fullpath
	 *            ：当前节点的路径
	 * @return
	 */
	public static String getParentName(String fullpath) {
		if (fullpath == null) {
			return null;
		}
		int level = getFullNameLevel(fullpath);

		if (level == 1) {
			return "root";
		} else if (level == 2) {
			return fullpath.substring(0, fullpath.indexOf(SUBCHAR));
		} else if (level >= 3) {
			StringBuilder builder = new StringBuilder();
			for (int i = 1; i < level; i++) {

				// Copies one segment per pass and adds a dash between segments but not after the
				// last, so "A-B-C" becomes "A-B".
				builder.append(fullpath.substring(0, fullpath.indexOf(SUBCHAR)));
				if (i != level - 1) {
					builder.append(SUBCHAR);
				}
				fullpath = fullpath.substring(fullpath.indexOf(SUBCHAR) + 1,
						fullpath.length());

			}
			return builder.toString();
		} else {
			return null;
		}

	}

	public static String getChildPath(Percnode child, String parentPath) {
		String childpath = "";
		List<String> pathlist = child.getFullPathList();
		Iterator<String> it = pathlist.iterator();
		while (it.hasNext()) {
			childpath = it.next();
			// Picks the first of the child's paths that shares the parent's root; "" means none
			// matched.
			if (childpath.startsWith(PercNodeHelper.getRootPath(parentPath))) {
				return childpath;
			}
		}
		return "";
	}

	public static String cutPathByLevel(String fullpath, int areaLevel) {

		int curLevel = getPathLevel(fullpath);

		if (curLevel < areaLevel) {
			// A path shallower than the requested level gives null.
			return null;
		} else {
			int i = curLevel - areaLevel;
			for (int j = 0; j < i; j++) {
				// Climbs one parent per missing level, so "[1][12][123]" with areaLevel 2 becomes
				// "[1][12]".
				fullpath = getParentPath(fullpath);
			}

		}

		return fullpath;
	}

	/**
	 * 是否为叶子节点
	 * 
	 * @param fullpath
	 * @return
	 */
	public static boolean isLeaf(String fullpath) {
		if (fullpath == null || fullpath.isEmpty()) {
			return false;
		}
		int level = 0;
		// A leading "[" selects the id-path rules; anything else is treated as a name path.
		if (fullpath.startsWith("[")) {
			level = getPathLevel(fullpath);
		} else {
			level = getFullNameLevel(fullpath);
		}
		// 语义概念维三层
		if (isSementicDimension(fullpath) && level == 3) {
			return true;
		}
		// 其他维四层
		if (!isSementicDimension(fullpath) && level == 4) {
			return true;
		}

		return false;
	}

	/**
	 * 拆分路径里面的各个等级，方便转换为树形结构
	 * 
	 * @param fullpath
	 * @return
	 */
	public static List<String> splitToList(String fullpath) {
		List<String> list = new ArrayList<String>();
		int level = 0;

		if (fullpath.startsWith("[")) {
			level = getPathLevel(fullpath);
			// Walks from the deepest segment upward and inserts each at the front, so
			// "[1][12][123]" becomes ["[1]", "[12]", "[123]"].
			for (int i = 0; i < level; i++) {
				String name = PercNodeHelper.getSimplePath(fullpath);
				fullpath = PercNodeHelper.getParentPath(fullpath);
				list.add(0, name);
			}
		} else {
			level = getFullNameLevel(fullpath);
			for (int i = 0; i < level; i++) {
				String name = PercNodeHelper.getSimpleName(fullpath);
				fullpath = PercNodeHelper.getParentName(fullpath);
				list.add(0, name);
			}
		}

		return list;
	}

	/**
	 * 获取生活维路径
	 * @param fullpathList
	 * @return
	 */
	public static String getLifePath(List<String> fullpathList) {
		String path = "";
		Iterator<String> it = fullpathList.iterator();
		while (it.hasNext()) {
			path = it.next();
			// Returns the first path rooted at "[1]"; with no match it returns the last path
			// visited, or "" for an empty list.
			if (PercNodeHelper.getRootPath(path).equals("[1]")) {
				return path;
			}
		}
		return path;
	}
	
	/**
	 * 获取信息类别路径
	 * @param fullpathList
	 * @return
	 */
	public static String getInfoCatPath(List<String> fullpathList) {
		String path = "";
		Iterator<String> it = fullpathList.iterator();
		while (it.hasNext()) {
			path = it.next();
			if (PercNodeHelper.getRootPath(path).equals("[2]")) {
				return path;
			}
		}
		return path;
	}
	
	/**
	 * 获取第二层的节点ID
	 * @param fullpath
	 * @return
	 */
	public static String getSecondNodeid(String fullpath) {
		if(fullpath == null||fullpath.isEmpty()){
			return null;
		}
		if(!fullpath.contains("[")){
			return null;
		}
		// "[1][12][123]" splits into "", "1]", "12]", "123]", so index 2 holds the second-level id
		// and "12" is returned.
		String[] split = fullpath.split("\\[");
		if(split.length<3){
			return null;
		}
		return split[2].substring(0,split[2].length()-1);
		
	}

	/**
	 * @param fullpathlist
	 * @param spilt
	 * @return
	 */
	public static String getNodeidString(String fullpathlist,
			String spilt) {
		String ids = "";
		// A brace-wrapped list is reduced to its first group: "{[1][12]}{[2][21]}" becomes
		// "[1][12]".
		if(fullpathlist.startsWith("{")&&fullpathlist.endsWith("}")){
			fullpathlist = PercNodeHelper.parseNodePathList(fullpathlist,
					"}").get(0);
		}
	
		List<String> nodeidlist = PercNodeHelper.parseNodePathList(
				fullpathlist,"]");
		StringBuilder builder = new StringBuilder();
		Iterator<String> it = nodeidlist.iterator();
		while (it.hasNext()) {
			String id = it.next();
			builder.append(id);
			builder.append(spilt);
		}
		ids = builder.toString();
		// Each id is followed by spilt, so the last separator is trimmed: with "," the ids "1" and
		// "12" give "1,12" rather than "1,12,".
		ids = ids.isEmpty() ? ids : ids.substring(0,ids.lastIndexOf(spilt));
		
		return ids;
	}

	/**
	 * 获取当前信息类别的[ID]节点
	 * @param fullpathlist
	 * @return
	 */
	public static String getInfoCatNode(String fullpathlist) {
		String infocatPath = PercNodeHelper.getInfoCatPath(
				fullpathlist, "}");

		if (infocatPath == null) {
			return null;
		}

		// "[2][21][210]" splits on "]" into "[2", "[21", "[210", so the second-level id "21" is
		// returned; a single-level path gives null.
		String[] split = infocatPath.split("]");
		if (split.length < 2) {
			return null;
		}
		return split[1].substring(1);
	}

	/**
	 * 从类似<br>
	 * {[1000]music.mwb[1001]topic.all}{[111154]铃版.html[111620]MG80.all}[本地][信息][客户](显示)
	 * <br>
	 * 此类的字符串中取出以[2]开头的信息类别路径<br>
	 * 
	 * @param idListString
	 *            {@code String}字符串
	 * @param splitString
	 *            分隔字符串
	 * @return {@code String} 信息类别路径，没有时返回null
	 */
	public static String getInfoCatPath(String idListString,
			String splitString) {
		String infocatPath = null;

		if (idListString == null || idListString.isEmpty()
				|| idListString.equals("NULL")) {
			return infocatPath;
		}

		String[] idListArray = idListString.split(splitString);

		for (int i = 0; i < idListArray.length; i++) {
			String id = idListArray[i].substring(1);

			// Only the first group rooted at "[2]" is taken; null means no such group.
			if (id.startsWith("[2]")) {
				infocatPath = id;
				break;
			}
		}

		return infocatPath;
	}

	/**
	 * 判断主题信息类别
	 * @param infocatPath
	 * @return
	 */
	public static boolean isToDoNode(String infocatPath) {
		// A plain substring test, so the id matches at any level of the path.
		return infocatPath.contains("[2005]");
	}

	/**
	 * 判断通用信息类别
	 * @param infotypePath
	 * @return
	 */
	public static boolean isCommNode(String infotypePath) {
		// Each check is a substring test on a bracketed id, so the id may sit at any level of the
		// path.
		if(infotypePath.contains("[1019]")){
			return true;
		}
		if(infotypePath.contains("[1045]")){
			return true;
		}
		if(infotypePath.contains("[1068]")){
			return true;
		}
		if(infotypePath.contains("[1095]")){
			return true;
		}
		if(infotypePath.contains("[1146]")){
			return true;
		}
		if(infotypePath.contains("[1163]")){
			return true;
		}
		if(infotypePath.contains("[1173]")){
			return true;
		}
		if(infotypePath.contains("[1202]")){
			return true;
		}
		if(infotypePath.contains("[1228]")){
			return true;
		}
		if(infotypePath.contains("[1261]")){
			return true;
		}
		return false;
	}
}
