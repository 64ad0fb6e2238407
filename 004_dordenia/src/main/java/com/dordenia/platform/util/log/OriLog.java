/*
 * Configures log4j once, prunes old log files and uploads zipped logs to a remote endpoint. The
 * first getLogger call loads the log4j configuration, sets the shared logger and runs
 * clearRedundantLog. That logger must be set before clearRedundantLog or retrieveLogs can run.
 * retrieveLogs does one upload pass, registers a daily timer, then blocks on lock.
 * LogRetrieveListener sets needRetrive and notifies lock to trigger each later pass.
 */
package com.dordenia.platform.util.log;

import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.timer.data.Timer;
import com.dordenia.framework.timer.event.TimerEvent;
import com.dordenia.framework.timer.event.TimerListener;
import com.dordenia.framework.timer.service.TimerService;
import com.dordenia.platform.util.ZipUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class OriLog {

	/**
	 * Key under which both the listener and the timer are registered with TimerService, so this
	 * timer's notices reach LogRetrieveListener.
	 */
	private static final String moduleId = "f3e03e02-5550-4975-8d8c-3d77f1545dc5";

	/**
	 * Assigned only in the first getLogger call; clearRedundantLog and the retrieval methods log
	 * through it.
	 */
	private static Logger logger;
	
	/**
	 * Set to true even when configuration threw, so setup is never retried.
	 */
	public static boolean isInit = false;
	
	/**
	 * Files kept per category by clearRedundantLog; e.g. with 35 rotated dordenia.log.* files, the
	 * 5 oldest are deleted.
	 */
	private static int maxCount = 30;
	
	/**
	 * Created lazily; maps each module name to a single UserLogger.
	 */
	private static HashMap<String, UserLogger> ulMap;
	
	/**
	 * Monitor shared by the wait loop in retrieveLogs and LogRetrieveListener.timeNotify;
	 * needRetrive is read and written only while it is held.
	 */
	private static Object lock = new Object();
	
	/**
	 * Checked before waiting, so a notice that arrives between passes still triggers a pass rather
	 * than being lost to a wait that already missed notify.
	 */
	private static boolean needRetrive = false;

	public static Logger getLogger(Class cls) {
		return getLogger(cls.getName());
	}
	
	/**
	 * The first call prefers ./config/log4j.properties, creating ./logs if it is missing, and
	 * otherwise falls back to log4j.properties on the classpath; setup exceptions are swallowed.
	 * Every call returns log4j's logger for the name.
	 */
	public static Logger getLogger(String className) {
		if(isInit == false) {
			try {
				File f = new File("./config/log4j.properties");
				if (f.exists()) {
					File logdir = new File("logs");
					if (!logdir.exists()) {
						logdir.mkdir();
						System.out.println("==============>"+logdir.getAbsolutePath());
					}
					System.out.println("============>>> log4j init from ./config/log4j.properties");
					PropertyConfigurator.configure("./config/log4j.properties");
				} else {
					URL u = OriLog.class.getClassLoader().getResource("log4j.properties");
					System.out.println("============>>> log4j init from "+u.getPath());
					PropertyConfigurator.configure(u);
				}
			} catch (Exception e) {
				
			}
			isInit = true;
			// Must be assigned before clearRedundantLog, which logs through this field.
			logger = Logger.getLogger(OriLog.class);
			clearRedundantLog();
		}
		Logger log = Logger.getLogger(className);
		return log;
	}
	
	/**
	 * Builds the throwable's toString, then its message on its own line when non-null, then one
	 * stack frame per line; causes are not appended.
	 */
	public static String logStack(Throwable e) {
		StringBuilder ret = new StringBuilder();
		StackTraceElement[] els = e.getStackTrace();
		ret.append(e.toString()).append("\n");
		if(e.getMessage() != null){
			ret.append(e.getMessage()).append("\n");
		}
		for (int i = 0; els != null && i < els.length; i++) {
			ret.append(els[i].toString()).append("\n");
		}
		return ret.toString();
	}
	
	/**
	 * Returns the cached UserLogger for moduleName, creating and caching one on the first request
	 * for that name.
	 */
	public static UserLogger getUserLogger(String moduleName) {
		if(ulMap == null) {
			ulMap = new HashMap<String, UserLogger>();
		}
		if(ulMap.containsKey(moduleName)) {
			return ulMap.get(moduleName);
		} else {
			UserLogger log = new UserLogger(moduleName);
			ulMap.put(moduleName, log);
			return log;
		}
	}
	
	/**
	 * Runs only when logs holds more than 100 entries. Files are sorted oldest-first into five
	 * lists by name prefix, and names with no known prefix are deleted outright. Each list is then
	 * trimmed to its maxCount newest files.
	 */
	public static void clearRedundantLog() {
		logger.info("start clear redundant logs");
		File logdir = new File("logs");
		if(logdir.exists() == false) {
			return;
		}
		File[] subFiles = logdir.listFiles();
		ArrayList<File> dordeniaList = new ArrayList<File>();
		ArrayList<File> officeList = new ArrayList<File>();
		ArrayList<File> userList = new ArrayList<File>();
		ArrayList<File> cyserverList = new ArrayList<File>();
		ArrayList<File> procList = new ArrayList<File>();
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateNowStr = sdf.format(now);
		sdf = null;
		if(subFiles != null && subFiles.length > 100) {//超过100个文件需要清理
			logger.info("need clear redundant logs");
			for(int i = 0;i<subFiles.length;i++) {
				File file = subFiles[i];
				//忽略目录和默认使用的log文件
				if(file.isDirectory() || file.getName().equals("dordenia.log")) {
					continue;
				}
				if(file.getName().startsWith("dordenia.log.")) {
					addFileToList(dordeniaList, file);
				} else if(file.getName().startsWith("office")) {
					// Names containing today's yyyy-MM-dd date stay out of the list, so the
					// current day's office file is never deleted here.
					if(file.getName().contains(dateNowStr) == false) {
						addFileToList(officeList, file);
					}
				} else if(file.getName().startsWith("user")) {
					if(file.getName().contains(dateNowStr) == false) {
						addFileToList(userList, file);
					}
				} else if(file.getName().startsWith("dordeniaServer")) {
					addFileToList(cyserverList, file);
				} else if(file.getName().startsWith("procerror")) {
					addFileToList(procList, file);
				} else {
					// Any name matching none of the prefixes is removed at once, whatever its age.
					file.delete();
				}
			}
			deleteLogs(dordeniaList);
			deleteLogs(officeList);
			deleteLogs(userList);
			deleteLogs(cyserverList);
			deleteLogs(procList);
		}
		logger.info("end clear redundant logs");
	}
	
	/**
	 * The list is kept sorted by lastModified, so index 0 holds the oldest file.
	 */
	private static void addFileToList(ArrayList<File> list,File file) {
		// Scans past every file with an equal or older timestamp, so ties keep arrival order; e.g.
		// for times [10, 20, 20], a new file at 20 is inserted at index 3.
		int i = 0;
		while(i < list.size() && list.get(i).lastModified() <= file.lastModified()) {
			i++;
		}
		list.add(i, file);
	}
	
	/**
	 * The lists are oldest-first, so indices 0 to size-maxCount-1 are the oldest; e.g. size 33
	 * deletes indices 0, 1 and 2.
	 */
	private static void deleteLogs(ArrayList<File> list) {
		if(list.size() > maxCount) {
			for(int i = 0;i<list.size() - maxCount;i++) {
				list.get(i).delete();
			}
		}
	}
	
	/**
	 * Once the user has joined the program, this never returns. It blocks the calling thread
	 * forever, running one pass per timer notice.
	 */
	public static void retrieveLogs(String verType,String userName,String userId) {
		logger.info("start retrieve logs");
		if(OriLogUtils.isJoinUserExpeProgram() == false) {
			logger.info("user did not want to join UserExpeProgram");
			return;
		}
		retrieveLogsWithRetryWhenFailed(verType, userName, userId);
		LogRetrieveListener listener = new LogRetrieveListener();
		TimerService.getInstance().registerListener(moduleId, listener);
		Timer timer = new Timer();
		timer.setModuleId(moduleId);
		timer.setType(2);
		timer.setContent("log retrieve");
		timer.setOverduePolicy(2);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		calendar.set(Calendar.HOUR_OF_DAY, 8);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		// From 08:00 on, the first notice is at 08:00:00 the next day; before that, at 08:00:00
		// today.
		if(hour >= 8) {
			calendar.add(Calendar.DATE, 1);
		}
		timer.setWishNotifyTime(calendar.getTime());
		timer.setCycleType(1);
		timer.setCycleNumber(1);
		String timerId = TimerService.getInstance().registerTimer(timer);	
		logger.info("log upload timer id "+timerId);
		// Holds lock for a whole pass, so a notice arriving mid-upload blocks in timeNotify until
		// the pass ends, then sets needRetrive for the next iteration.
		for(;;) {
			synchronized (lock) {
				if(needRetrive == false) {
					try {
						lock.wait();
					} catch (InterruptedException ex) {
						logger.error(logStack(ex));
					}
				}
				retrieveLogsWithRetryWhenFailed(verType, userName, userId);
				needRetrive = false;
			}
		}
	}
	
	/**
	 * Makes up to three attempts, sleeping 900000 ms (15 minutes) after each failure, the third
	 * included. An interrupt restores the thread's flag and stops retrying.
	 */
	private static void retrieveLogsWithRetryWhenFailed(String verType,String userName,String userId) {
		int count = 1;
		while(count <= 3) {
			boolean ret = doRetrieveLogs(verType, userName, userId);
			if(ret == true) {
				break;
			}
			try {
				Thread.sleep(1000 * 60 * 15);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
			count++;
		}
	}
	
	/**
	 * Returns false when the internet is unreachable or anything is thrown. Otherwise returns the
	 * upload result, or true when nothing was found. Logs are copied into logs\ziptmp, zipped and
	 * uploaded; files in preLogs are deleted only after a successful upload.
	 */
	private static boolean doRetrieveLogs(String verType,String userName,String userId) {
		boolean ret = true;
		try {
			if(NetWorkManager.isInternetReachable() == false) {
				logger.info("internet is not connnected");
				ret = false;
				return ret;
			}
			ArrayList<File> preLogs = new ArrayList<File>();
			ArrayList<File> usedLogs = new ArrayList<File>();
			File zipdir = new File("logs\\ziptmp");
			// Clears leftovers from an earlier pass; commons-io copyFile creates the missing
			// directory again when it copies.
			if(zipdir.exists()) {
				FileUtils.deleteDirectory(zipdir);
			} else {
				zipdir.mkdir();
			}
			logger.info("create ziptmp dir");
			File rundir = new File(System.getProperty("user.dir"));
			// Picks up the .log files in the working directory.
			File[] jvmFiles = getSubFiles(rundir, "log");
			if(jvmFiles != null && jvmFiles.length>0) {
				for(int i = 0;i<jvmFiles.length;i++) {
					File subFile = jvmFiles[i];
					FileUtils.copyFile(subFile,new File(zipdir.getAbsolutePath() + "\\" + subFile.getName()));
					preLogs.add(subFile);
				}
			}
			File dbToolLogDir = new File("pips");
			File[] dbLogFiles = getSubFiles(dbToolLogDir, "log");
			if(dbLogFiles != null && dbLogFiles.length>0) {
				for(int i = 0;i<dbLogFiles.length;i++) {
					File subFile = dbLogFiles[i];
					FileUtils.copyFile(subFile,new File(zipdir.getAbsolutePath() + "\\" + subFile.getName()));
					preLogs.add(subFile);
				}
			}			
			logger.info("copy dbtool logs");
			// Copied but not added to preLogs, so audit.log is never deleted after upload.
			File pipsLogFile = new File("pips"+File.separator+"log"+File.separator+"audit.log");
			if(pipsLogFile.exists()) {
				FileUtils.copyFile(pipsLogFile,new File(zipdir.getAbsolutePath() + "\\" + pipsLogFile.getName()));
				logger.info("copy pips logs");
			}			
			File logdir = new File("logs");
			Date now = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String nowStr = sdf.format(now);
			// The first 10 characters give yyyy-MM-dd, the same form clearRedundantLog uses to
			// recognise today's office and user files.
			String dateNowStr = nowStr.substring(0,10);
			File[] logFiles = logdir.listFiles();
			if(logFiles != null && logFiles.length>0) {
				for(int i = 0;i<logFiles.length;i++) {
					File subFile = logFiles[i];
					String fileName = subFile.getName();
					if(subFile.isDirectory()) {
						continue;
					}
					if(fileName.endsWith(".log") == true || fileName.startsWith("dordenia.log.")) {
						
					} else {
						// Anything in logs/ that is not a .log or rotated dordenia.log.* file is
						// deleted, whether or not the upload later succeeds.
						subFile.delete();
						continue;
					}
					FileUtils.copyFile(subFile,new File(zipdir.getAbsolutePath() + "\\" + subFile.getName()));
					// 正在使用的cydow、office和user日志只复制，上传后不删除
					if (fileName.equals("dordenia.log")
							|| (fileName.startsWith("office") && fileName
									.contains(dateNowStr))
							|| (fileName.startsWith("user") && fileName
									.contains(dateNowStr))) {
						usedLogs.add(subFile);
					} else {
						preLogs.add(subFile);
					}
				}
			}
			logger.info("copy jvm,dordenia,office,user,dordeniaServer logs");
			if(preLogs.isEmpty() && usedLogs.isEmpty()) {
				logger.info("no logs need retrieve");
				FileUtils.deleteDirectory(zipdir);
			} else {
				// Name form is logs\verType@@userName_userId@@yyyyMMddHHmmss.zip, with
				// placeholders for null or empty parts; e.g. verType "pro", no name, id "42" gives
				// pro@@nullUserName_42@@timestamp.zip.
				StringBuilder builder = new StringBuilder();
				builder.append("logs\\");
				if(verType != null && verType.isEmpty() == false) {
					builder.append(verType);
				} else {
					builder.append("nullVerType");
				}
				builder.append("@@");
				if(userName != null && userName.isEmpty() == false) {
					builder.append(userName);
				} else {
					builder.append("nullUserName");
				}
				builder.append("_");
				if(userId != null && userId.isEmpty() == false) {
					builder.append(userId);
				} else {
					builder.append("nullUserID");
				}
				builder.append("@@");
				sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				nowStr = sdf.format(now);
				builder.append(nowStr).append(".zip");
				File zipFile = new File(builder.toString());
				ZipUtils.zipFiles(zipdir.getAbsolutePath(), zipFile.getAbsolutePath());
				logger.info("zip logs");
				logger.info("upload logs");
				LogUploader uploader = new LogUploader();
				boolean updRet = uploader.uploadLogs(zipFile.getAbsolutePath());
				// A failed upload returns false, so the retry wrapper tries again.
				ret = updRet;
				// The zip and temp directory are removed either way; the next attempt rebuilds
				// them from the source files, which a failed upload leaves in place.
				FileUtils.deleteQuietly(zipFile);
				FileUtils.deleteDirectory(zipdir);
				if(updRet == true) {
					logger.info("delete logs");
					for(int i = 0;i<preLogs.size();i++) {
						FileUtils.deleteQuietly(preLogs.get(i));
					}
				} else {
					logger.error("upload logs failed");
				}
			}
			sdf = null;
		} catch(Throwable ex){
			// Catching Throwable turns any copy, zip or upload error into false, which triggers
			// another attempt.
			ret = false;
			logger.info(logStack(ex));
		}		
		return ret;
	}
	/**
	 * Returns null when parent is null, missing or a plain file, and every entry when extName is
	 * null or empty. Otherwise extName is a |-separated list matched case-insensitively as a name
	 * suffix; "log|txt" accepts "A.LOG" and "b.txt".
	 */
	public static File[] getSubFiles(File parent,String extName) {
		if(parent == null || parent.exists() == false || parent.isFile()) {
			return null;
		}
		if(extName == null || extName.isEmpty()) {
			return parent.listFiles();
		}
		final String[] extNames = extName.split("\\|");
	    FilenameFilter filenameFilter = new FilenameFilter() {
	        public boolean accept(File dir, String name) {
	        	for(int i = 0;i<extNames.length;i++) {
		            if (name.toLowerCase().endsWith("."+extNames[i].toLowerCase())) {
		                return true;
		            }
	        	}
	        	return false;
	        }
	    };
		File[] files = parent.listFiles(filenameFilter);
		return files;
	}
	
	/**
	 * Sets needRetrive and wakes the loop in retrieveLogs; notify wakes one waiter, and only that
	 * loop waits on lock.
	 */
	static class LogRetrieveListener implements TimerListener {

		@Override
		public void timeNotify(TimerEvent event) {
			synchronized (lock) {
				logger.info("timer is up,moduleid "+event.getTimer().getModuleId());
				needRetrive = true;
				lock.notify();
			}
		}
		
	}
}
