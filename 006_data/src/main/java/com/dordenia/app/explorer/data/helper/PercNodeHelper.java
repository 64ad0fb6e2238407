/*
 * Parses and rebuilds the two text forms of a node's place in a hierarchy. One form is the bracket
 * path such as [1][2][3], and the other is the dash-joined name such as a-b-c. It also reads
 * brace-wrapped lists of bracket paths such as {[1][4]}{[2][7]}. The leading [1], [2] or [3], or a
 * leading Chinese word, picks the dimension that the three dimension checks test. getPathLevel and
 * getFullNameLevel give a depth from 1 to 4, and the parent, simple-name, splitting, cutting and
 * leaf methods all build on that depth. No state is kept, and every method is static.
 */
package com.dordenia.app.explorer.data.helper;

import com.dordenia.app.explorer.data.entity.Percnode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 父子关系感知工具
 */

public class PercNodeHelper {
	public static final String SUBCHAR = "-";
	/**
	 * Regex form of "[" for String.split, because a bare "[" would be an unclosed character class.
	 */
	public static final String PATH_SUBCHAR = "\\[";
	public static final String SEMANTIC_LEAF_SUBCHAR = "#";
	
	/**
	 * For example, parent "s1" and info node "7" give "s1#7".
	 */
	public static String getSemanticLeafNodeid(String parentSemanticNodeid,String infocatNodeid) {
		return parentSemanticNodeid+SEMANTIC_LEAF_SUBCHAR+infocatNodeid;
	}
	
	/**
	 *将路径字符串解析为路径列表 
	 **/
	public static List<String> parseNodePathList(String path,String splitString){
		List<String> list = new ArrayList<>();
		if(path == null||path.isEmpty()||path.equals("NULL")) return list;
		
		path = path.trim();
		
		// splitString is a regex, and each piece loses its first character. So "[1][2][3]" split
		// on "]" gives 1, 2 and 3, and "{[1][2]}" split on "}" gives [1][2].
		String[] array = path.split(splitString);
		for(int i = 0;i<array.length;i++) {
			String ele = array[i].substring(1);
			list.add(ele);
		}
		return list;		
	}
	
	/**
	 * Returns the last bracket segment. For "[1][2][3]", the level is 3, so three cuts past a "["
	 * leave "3]", and the re-added "[" gives "[3]".
	 */
	public static String getSimplePath(String fullName) {
		if(fullName == null||fullName.isEmpty()) {
			return null;
		}
		int level = getPathLevel(fullName);
		fullName = fullName.substring(fullName.indexOf("[")+1, fullName.length());
		for(int i = 0;i<level-1;i++) {			
			fullName = fullName.substring(fullName.indexOf("[")+1, fullName.length());	
		}
		fullName = "["+fullName;
		return fullName;
	}
	
	/**
	 * Drops level-1 leading dash segments, so "a-b-c" has level 3 and yields "c". Since the level
	 * stops at 4, "a-b-c-d-e" yields "d-e".
	 */
	public static String getSimpleName(String fullName) {
		if(fullName == null) {
			return null;
		}
		int level = getFullNameLevel(fullName);
		for(int i = 0;i<level-1;i++) {			
			fullName = fullName.substring(fullName.indexOf(SUBCHAR)+1, fullName.length());				
		}
		return fullName;
	}
	
	/**
	 * Takes the text between the last "[" and the final character, so "[1][2][3]" gives "3". Text
	 * without "[" is returned unchanged, and a null input throws.
	 */
	public static String getNodeidByPath(String fullName) {
		String nodeid = "";
		if(!fullName.contains("[")) {
			return fullName;
		}
			 
		nodeid = fullName.substring(fullName.lastIndexOf("[")+1, fullName.length()-1);		
		return nodeid;
	}
	
	/**
	 * Counts segments after dropping everything up to the first "[". "[1][2][3]" becomes
	 * "1][2][3]", which splits into three pieces and returns 3. Four or more pieces return 4, and
	 * null or empty input returns 1.
	 */
	public static int getPathLevel(String path) {
		if(path == null||path.isEmpty()) {
			return 1;
		}
		path = path.substring(path.indexOf("[")+1, path.length());	
		
		// The semantic test sees the text after the first "[", and this branch caps depth at 3.
		if(isSementicDimension(path)) {
			if(path.split(PATH_SUBCHAR).length>=2) {
				path = path.substring(path.indexOf("[")+1, path.length());
				if(path.indexOf("[")!=-1) {
					return 3;
				}		
				return 2;
			}else {
				return 1;
			}				
		}
		if(path.split(PATH_SUBCHAR).length == 3) {
			for(int i = 1;i<3;i++) {
				path = path.substring(path.indexOf("[")+1, path.length());
			}
			if(path.contains("[")) {
				return 4;
			}
			return 3;			
		}else if(path.split(PATH_SUBCHAR).length>3){
			return 4;
		}else {
			return path.split(PATH_SUBCHAR).length;
		}
		
	}
	
	/**
	 * Applies the same counting to dash names, so "a-b-c" returns 3 and longer names return 4. A
	 * name starting with 语义概念 stops at 3, and "语义概念-x" gives 2.
	 */
	public static int getFullNameLevel(String path) {
		if(path == null) {
			return 1;
		}
		if(isSementicDimension(path)) {
			if(path.split(SUBCHAR).length>=2) {
				path = path.substring(path.indexOf(SUBCHAR)+1, path.length());
				if(path.indexOf(SUBCHAR)!=-1) {
					return 3;
				}		
				return 2;
			}else {
				return 1;
			}				
		}
		if(path.split(SUBCHAR).length == 3) {
			for(int i = 1;i<3;i++) {
				path = path.substring(path.indexOf(SUBCHAR)+1, path.length());
			}
			if(path.contains(SUBCHAR)) {
				return 4;
			}
			return 3;			
		}
		else if(path.split(SUBCHAR).length>3){
			return 4;
		}else {
			return path.split(SUBCHAR).length;
		}
		
		
	}
	
	/**
	 * 是否为生活维
	 * @param path
	 * @return
	 */
	public static boolean isLifeDimension(String path) {
		if(path == null) {
			return false;
		}
		// Matches on the prefix only, so a bracket path or a dash name can both pass.
		if(path.startsWith("[1]")||path.startsWith("生活内容")) {
			return true;
		}		
		return false;
	}
	
	/**
	 * 是否为信息类别维
	 * @param path
	 * @return
	 */
	public static boolean isInfoCatDimension(String path) {
		if(path == null) {
			return false;
		}
		if(path.startsWith("[2]")||path.startsWith("信息类别")) {
			return true;
		}		
		return false;
	}
	
	/**
	 * 是否为语义概念维
	 * @return
	 */
	public static boolean isSementicDimension(String path) {
		if(path == null) {
			return false;
		}
		if(path.startsWith("[3]")||path.startsWith("语义概念")) {
			return true;
		}		
		return false;
	}
	/**
	 * 返回{value1-value2-value3-value4} 或 [value1][value2][value3][value4] 中value1部分
	 * @param fullName 输入路径
	 * @return
	 */
	public static String getRootPath(String fullName) {
		if(fullName == null) {
			return null;
		}
		// A bracket path keeps its first segment with the closing "]", so "[2][5]" gives "[2]".
		if(fullName.startsWith("[")) {
			return fullName.substring(0,fullName.indexOf("]")+1);
		}
		int index =0;
		if(fullName.contains(SUBCHAR)) {
			index = fullName.indexOf(SUBCHAR);
		}else {
			// Without a dash, the search for "[" starts at index 2. If none is found, the index is
			// -1 and the whole string is returned.
			index = fullName.indexOf("[",2);
		}
		if(index <= 0) {
			return fullName;
		}
		return fullName.substring(0, index);	
	}
	

	/**
	 * Level 1 maps to the marker "root". Level 2 keeps the text before the second "[", so "[1][2]"
	 * gives "[1]". Deeper paths cut at the last "[", so "[1][2][3]" gives "[1][2]".
	 */
	public static String getParentPath(String fullPath) {
		if(fullPath == null) {
			return null;
		}
		int level = getPathLevel(fullPath);
		if(level == 1) {
			return "root";
		}else if(level == 2) {
			return fullPath.substring(fullPath.indexOf("["),fullPath.indexOf("[",2));
		}else if(level>=3) {
			return fullPath.substring(0,fullPath.lastIndexOf("["));
		}
			return null;
	}
	
	public static String getParentName(String fullName) {
		if(fullName == null) {
			return null;
		}
		int level = getFullNameLevel(fullName);
		if(level == 1) {
			return "root";
		}else if(level == 2) {
			return fullName.substring(0,fullName.indexOf(SUBCHAR));
		}else if(level>=3) {
			// Rejoins the first level-1 segments. For "a-b-c", pass i=1 appends "a-" and pass i=2
			// appends "b", giving "a-b".
			StringBuilder builder = new StringBuilder();
			for(int i=1;i<level;i++){
				builder.append(fullName.substring(0,fullName.indexOf(SUBCHAR)));
				if(i!=level-1) {					
					builder.append(SUBCHAR);
				}
				fullName = fullName.substring(fullName.indexOf(SUBCHAR)+1, fullName.length());				
			}
			return builder.toString();
		}
			return null;
	}
	
	/**
	 * 获取与父节点关联路径的子节点路径
	 * @param child
	 * @param path
	 * @return
	 */
	public static String getChildPath(Percnode child,String path) {
		// Picks the first of the child's full paths that starts with the root segment of path, so
		// a path under [2] gets the child's [2] path.
		String childpath ="";
		List<String> pathlist = child.getFullPathList();
		for(Iterator<String> it = pathlist.iterator();it.hasNext();) {
			childpath = it.next();
			if(childpath.startsWith(PercNodeHelper.getRootPath(path))) {
				return childpath;
			}
		}
		return "";		
	}
	
	/**
	 * [1][2][3][4]将指定路径剪切到指定级别,例如：将四级路径裁剪为二级路径
	 * @param path
	 * @param level
	 * @return
	 */
	public static String cutPathByLevel(String path,int level) {
		// Climbs curLevel-level parents. For "[1][2][3][4]" cut to level 2, two getParentPath
		// steps give "[1][2]". Asking for more depth than the path has gives null.
		int curLevel = getPathLevel(path);
		if(curLevel<level) {
			return null;
		}
		int i = curLevel-level;
		for(int j =0;j<i;j++) {
			path = getParentPath(path);
		}
		return path;
	}
	
	/**
	 * 是否为叶子节点
	 * @param path
	 * @return
	 */
	public static boolean isLeaf(String path) {
		int level = 0;
		if(path == null ||path.isEmpty()) {
			return false;
		}
		// Bracket paths and dash names use their own level counters. Semantic paths end at depth 3
		// and the others at depth 4, so "[3][a][b]" is a leaf.
		if(path.startsWith("["))	
			 level = PercNodeHelper.getPathLevel(path);
		else
			 level = PercNodeHelper.getFullNameLevel(path);
		if(isSementicDimension(path)&&level==3) {
			return true;
		}else if(!isSementicDimension(path)&&level==4) {
			return true;
		}
		return false;
	}
	
	/**
	 * 将全路径分解为子节点路径列表，例如：[a][b][c]拆分为[a]、[b]、[c]
	 * @param path
	 * @return
	 */
	public static List<String> splitToList(String path) {
		List<String> list = new ArrayList<>();
		String name;
		int level = 0;
		if(path.startsWith("[")) {
			level = getPathLevel(path);
			// Peels off the last segment each pass and prepends it. "[a][b][c]" yields [c], then
			// [b], then [a], and the final getParentPath leaves path as "root".
			for(int i =0;i<level;i++) {
				name = getSimplePath(path);
				path = getParentPath(path);	
				list.add(0,name);
			}
		}else {
			level = getFullNameLevel(path);
			for(int i =0;i<level;i++) {
				name = getSimpleName(path);
				path = getParentName(path);	
				list.add(0,name);
			}
		}
		
		return list;	
		
	}
	
	/**
	 * 从全路径列表获取生活维路径,例如：{[1][2][3]} 返回：[1][2][3]
	 * @param fullpathList
	 * @return
	 */
	public static String getLifePath(List<String> fullpathList) {
		// If no entry has root [1], the last entry is returned, or "" for an empty list.
		String path= "";
		for(Iterator<String> it = fullpathList.iterator();it.hasNext();) {
			path = it.next();
			if(getRootPath(path).equals("[1]"))
				return path;							
		}
		return path;
	}
	
	/**
	 * 从全路径列表获取信息维路径
	 * @param fullpathList
	 * @return
	 */
	public static String getInfoCatPath(List<String> fullpathList) {
		// Has the same fallback as getLifePath: the last entry, or "" when the list is empty.
		String path ="";
		for(Iterator<String> it = fullpathList.iterator();it.hasNext();) {
			path = it.next();
			if(getRootPath(path).equals("[2]"))
				return path;							
		}
		return path;
	}
	
	/**
	 * 获取二级路径nodeid
	 * @param path
	 * @return
	 */
	public static String getSecondNodeid(String path) {
		if(path == null||path.isEmpty()) {
			return null;
		}
		if(!path.contains("[")) {
			return null;
		}
		// The leading "[" makes the first piece empty. So "[1][2][3]" splits into "", "1]", "2]"
		// and "3]", and piece 2 without its "]" gives "2".
		String[] str = path.split(PATH_SUBCHAR);
		if(str.length<3) {
			return null;
		}
		return str[2].substring(0,str[2].length()-1);
	}
	
	/**
	 * 将路径列表部分nodeid拼接为字符串,例如：[1][2][3]转为：1-2-3
	 * @param path
	 * @param spilt 连接符
	 * @return 字符串
	 */
	public static String getNodeidString(String path,String spilt) {
		String ids = "";
		if(path.startsWith("{")&&path.endsWith("}")) {
			// For a brace list, only the first group is used, so "{[1][2]}{[2][5]}" becomes
			// "[1][2]".
			path = PercNodeHelper.parseNodePathList(path, "}").get(0);
		}
		List<String> nodeidlist = PercNodeHelper.parseNodePathList(path, "]");
		StringBuilder builder = new StringBuilder();
		for(Iterator<String> it = nodeidlist.iterator();it.hasNext();) {
			String id = it.next();
			builder.append(id);
			builder.append(spilt);			
		}
		ids = builder.toString();
		if(!nodeidlist.isEmpty()) {
			// Removes the separator appended after the last id, so "[1][2][3]" with "-" becomes
			// "1-2-3". An empty list leaves "".
			ids = ids.substring(0, ids.lastIndexOf(spilt));
		}
		return ids;
	}
	
	/**
	 * 从路径字符串例如：{[1][2][3][4]} 提取信息维节点
	 * @param fullpathlist
	 * @return
	 */
	public static String getInfoCatNode(String fullpathlist) {
		String infocatPath = getInfoCatPath(fullpathlist, "}");
		if(infocatPath==null) {
			return null;
		}
		// The [2] group "[2][7][9]" splits into "[2", "[7" and "[9", and the second piece without
		// its "[" gives "7".
		String[] str = infocatPath.split("]");
		if(str.length<2) {
			return null;
		}
		return str[1].substring(1);
	}
	
	/**
	 * 从路径字符串例如：{[1][2][3][4]} 提取信息维路径
	 * @param idListString
	 * @param splitString
	 * @return
	 */
	public static String getInfoCatPath(String idListString,String splitString) {
		// Unlike the list overload, this returns null when no group starts with [2]. For
		// "{[1][4]}{[2][7]}" split on "}", the pieces "[1][4]" and "[2][7]" are checked, and the
		// latter is returned.
		String infocatPath = null;
		if(idListString==null||idListString.isEmpty()||idListString.equals("NULL")) return infocatPath;
		
		String[] idListArray  = idListString.split(splitString);
		for(int i = 0;i<idListArray.length;i++) {
			String id = idListArray[i].substring(1);
			if(id.startsWith("[2]")) {
				infocatPath = id;
				break;
			}
		}
		return infocatPath;
	}

	
}
