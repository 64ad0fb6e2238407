/*
 * Supports migrating data from a 1.x installation. Helpers parse dimension full paths whose levels
 * are joined by "-" and whose roots look like "[1]", "[2]" or "[3]"; they find the root, count the
 * levels and strip them down to a simple name. needDataMigrate and get1XVersion both start from
 * lastversion.txt in the working directory. The first checks the pipsdb_sys.userinfo table for
 * users. The second reads the file's first line as the old install directory and takes a version
 * from config/Dordenia.old there. getRootPath feeds the life and info-category lookups, and
 * getFullNameLevel feeds getSimpleName.
 */
package com.dordenia.framework.sysupd.execute.util;

import com.dordenia.data.service.SQLService;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class Dordenia1xto20DataMigrateUtil {
	
	private static final Logger logger = OriLog.getLogger(Dordenia1xto20DataMigrateUtil.class);
	public static final String SUBCHAR = "-";
	public static final String PATH_SUBCHAR = "\\[";
	/**
	 * Windows-style jar path under the working directory, handed to ServiceBus.loadAppService
	 * together with servicePath.
	 */
	public static final String serviceURL =  "file:" + System.getProperty("user.dir") + "\\lib\\OriExplorerService.jar";
	public static final String servicePath = "com.dordenia.app.explorer.service.OriExplorerService";
	


	/**
	 * The separator is a regex, such as PATH_SUBCHAR for a literal "[". The first character of
	 * each piece is dropped, so "x1[x2" split on "\\[" gives "1" and "2". Null, empty or "NULL"
	 * input gives an empty list.
	 */
	public static List<String> parseNodePathList(String path,String splitString){
		List<String> list = new ArrayList<>();
		if(path!=null && !path.isEmpty() && !path.equals("NULL")){
			String[] array = path.split(splitString);
			for(int i=0;i<array.length;i++){
				String ele = array[i].substring(1);
				list.add(ele);
			}
		}
		return list;
	}

	/**获取全路径的根节点*/
	public static String getRootPath(String fullName){
		if(fullName==null){
			return null;
		}
		int index = 0;
		if(fullName.contains("-")){
			index = fullName.indexOf("-");
		}else{
			// Without "-", the root ends at the first "[" found from index 2 on, so "[1][5]" gives
			// "[1]". When no end is found, the whole string is returned.
			index = fullName.indexOf("[",2);
		}
		if (index<=0){
			return fullName;
		}
		return fullName.substring(0,index);
	}



	/**获取生活内容*/
	public static String getLifePath(List<String> fullpathList){
		String path = "";
		for(Iterator<String> it=fullpathList.iterator();it.hasNext();){
			path = it.next();
			// The first entry whose root is exactly "[1]" is returned; with no match the result is
			// "".
			if(getRootPath(path).equals("[1]")){
				return path;
			}
		}
		return "";
	}
	/**获取信息类别*/
	public static String getInfoCatPath(List<String> fullpathList){
		String path = "";
		for(Iterator<String> it=fullpathList.iterator();it.hasNext();){
			path = it.next();
			// Same search as getLifePath, but for root "[2]".
			if(getRootPath(path).equals("[2]")){
				return path;
			}
		}
		return "";
	}
	/** 判断给定的全路径是否是生活内容维度 */
	public static boolean isLifeDimension(String path){
		if(path == null){
			return false;
		}
		if(path.startsWith("[1]")||path.startsWith("生活内容")){
			//生活维度
			return true;
		}
		return false;
	}
	/** 判断给定的全路径是否是信息类别维度 */
	public static boolean isInfoCatDimension(String path){
		if(path == null){
			return false;
		}
		if(path.startsWith("[2]")||path.startsWith("信息类别")){
			//信息维度
			return true;
		}
		return false;
	}
	/** 判断给定的全路径是否是语义概念维度 */
	public static boolean isSementicDimension(String path){
		if(path == null){
			return false;
		}
		if(path.startsWith("[3]")||path.startsWith("语义概念")){
			return true;
		}
		return false;
	}
	/**获取全路径层级 */
	public static int getFullNameLevel(String path){
		if(path == null){
			return 1;
		}
		//概念维度
		if(isSementicDimension(path)){
			if(path.split(SUBCHAR).length>=2){
				path = path.substring(path.indexOf(SUBCHAR)+1,path.length());
				//三层
				if(path.indexOf("-")!=-1){
					return 3;
				}else{
					return 2;
				}
			}else{
				return 1;
			}
		}else{
			// Other dimensions use the number of "-"-separated parts, capped at four: "[1]-a-b" is
			// 3 and "[1]-a-b-c-d" is 4.
			if(path.split(SUBCHAR).length==3){
				for(int i=1;i<3;i++){
					path = path.substring(path.indexOf(SUBCHAR)+1,path.length());
				}
				if(path.contains(SUBCHAR)){
					//四层
					return 4;
				}else{
					//三层
					return 3;
				}
			}else if(path.split(SUBCHAR).length>3){
				return 4;
			}else{
				return path.split(SUBCHAR).length;
			}
		}
	}
	/**获取全路径的简短名称*/
	public static String getSimpleName(String fullName){
		if(fullName == null){
			return null;
		}
		int level = Dordenia1xto20DataMigrateUtil.getFullNameLevel(fullName);
		// Strips level-1 leading segments, so "[1]-a-b" (level 3) becomes "b". A semantic path
		// deeper than three keeps the rest: "[3]-a-b-c" becomes "b-c".
		for(int i=0;i<level-1;i++){
			fullName = fullName.substring(fullName.indexOf(SUBCHAR)+1,fullName.length());
		}
		return fullName;
	}
	public static boolean needDataMigrate(){
		boolean retNeed = false;
		File version = new File("lastversion.txt");
		// Returns true only when lastversion.txt exists and the user query succeeds with at least
		// one row. An empty table deletes the file, so later calls return false. Any exception
		// leaves the result false.
		if(version.exists()){
			try {
				String sql = "select * from pipsdb_sys.userinfo";
				JSONObject ret = SQLService.getDao()
							.execute(sql);
				JSONArray pipsuserArray = null;
				if (ret.optInt("returncode") != 1) {
					logger.error("needDataMigrate error: " + ret.toString());
				} else {
					// The rows sit in result[0].result of the returned JSON.
					pipsuserArray = ret.getJSONArray("result")
							.getJSONObject(0).getJSONArray("result");
					if (pipsuserArray.length() == 0) {
						boolean delRet = version.delete();
						logger.info("needDataMigrate info: cannot find user, delete lastversion.txt " + delRet);
					}else{
						retNeed = true;
					}
				}
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}else{
			logger.info("lastversion.txt does not exists");
		}			
		return retNeed;
	}
	public static String get1XVersion(){
		String version = "";
		String lastVerPath = getLastVerPath();
		if(lastVerPath!=null && !lastVerPath.isEmpty()){
			File verFile = new File(lastVerPath+File.separator+"config"+File.separator+"Dordenia.old");
			if(verFile.exists()){
				String ver = getVersion(verFile);
				// Returns the text between the first "=" and the last "." of the value, so
				// "a=1.5.2" gives "1.5". With no "=", the text starts at index 0, so "1.5.2" gives
				// "1.5".
				if(ver!=null && ver.lastIndexOf(".")>ver.indexOf("=")){
					version = ver.substring(ver.indexOf("=")+1, ver.lastIndexOf("."));
				}
			}
		}
		return version;
	}
	private static String getLastVerPath(){
		File verFile = new File("lastversion.txt");
		String lastVerPath = "";
		if(verFile.exists()){
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(verFile));
				// Only the first line is used. A read error leaves "", and get1XVersion then
				// returns "".
				lastVerPath = reader.readLine();
				reader.close();
			} catch (Exception ex) {
				if(reader!=null){
					try {
						reader.close();
					} catch (IOException e) {
						logger.error(OriLog.logStack(e));
					}
				}
				logger.error(OriLog.logStack(ex));
			}
		}
		return lastVerPath;
	}
	private static String getVersion(File verFile) {
		InputStream in = null;
		String ver = "";
		try {
			in = new FileInputStream(verFile);
			Properties property = new Properties();
			property.load(in);
			// If the key is absent, ver is already null when trim throws. The exception is logged
			// and null is returned, which get1XVersion treats as no version.
			ver = property.getProperty("vesion");
			ver = ver.trim();
		} catch (Exception ex) {
			logger.error(ex);
		}finally{
			if(in!=null){
				try {
					in.close();
				} catch (IOException ex) {
					logger.error(ex);
				}
			}
		}
		return ver;
	}
	public static void loadExplorerAppService() {
		ServiceBus.loadAppService(serviceURL, servicePath);
	}

}
