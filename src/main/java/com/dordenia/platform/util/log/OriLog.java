/*
 * Configures log4j on first use, prunes old files in ./logs, and gathers logs for upload to the
 * server. getLogger loads ./config/log4j.properties if it exists, else log4j.properties from the
 * classpath, and then runs clearRedundantLog. retrieveLogs runs only for users in the experience
 * program: it uploads at once, registers a daily 08:00 timer, then loops forever. In that loop
 * LogRetrieveListener sets needRetrive and notifies lock, which wakes the loop for another upload.
 * Each upload copies logs into logs/ziptmp, zips them, posts the zip through LogUploader and, on
 * success, deletes older logs.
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
     * Used both as the listener key and as the timer's module id, so the two registrations share
     * one id.
     */
    private static final String moduleId = "f3e03e02-5550-4975-8d8c-3d77f1545dc5";

    private static Logger logger = null;
    /**
     * Set after the first configuration attempt, even a failed one, so later getLogger calls skip
     * configuration and pruning.
     */
    public static boolean isInit = false;

    /**
     * Number of older files of each kind that deleteLogs keeps.
     */
    private static int maxCount = 30;

    /**
     * Created lazily on first getUserLogger call; it holds one UserLogger per name.
     */
    private static HashMap<String,UserLogger> ulMap = null;

    /**
     * lock guards needRetrive, which the timer listener sets and the retrieve loop clears after
     * each upload.
     */
    private static Object lock = new Object();
    private static boolean needRetrive = false;


    public static Logger getLogger(Class clazz) {
        return getLogger(clazz.getName());
    }

    public static Logger getLogger(String name) {
        // Any exception during configuration is ignored, and initialization is still marked done.
        if(!isInit){
            try {
                File configFile = new File("./config/log4j.properties");
                if(configFile.exists()){
                    // The logs directory, relative to the working directory, is created only on
                    // the file-config path, before log4j is configured.
                    File logdir = new File("logs");
                    if(!logdir.exists()){
                        logdir.mkdir();
                        System.out.println("==============>"+logdir.getAbsolutePath());
                    }
                    System.out.println("============>>> log4j init from ./config/log4j.properties");
                    PropertyConfigurator.configure("./config/log4j.properties");
                }else{
                    URL url = OriLog.class.getClassLoader().getResource("log4j.properties");
                    System.out.println("============>>> log4j init from "+url.getPath());
                    PropertyConfigurator.configure(url);
                }
            }catch (Exception ex){

            }
            isInit = true;
            logger = org.apache.log4j.Logger.getLogger(OriLog.class);
            // Pruning runs after logger is assigned, because clearRedundantLog logs through it.
            clearRedundantLog();
        }
        return org.apache.log4j.Logger.getLogger(name);
    }

    /**
     * Builds toString, then the message when it isn't null, then one line per stack frame, then
     * the cause recursively after "Caused by: ". A cause equal to the throwable itself is not
     * followed.
     */
    public static String logStack(Throwable e) {
        StringBuilder ret = new StringBuilder();
        StackTraceElement[] els = e.getStackTrace();

        ret.append(e.toString()).append("\n");
        if (e.getMessage() != null) {
            ret.append(e.getMessage()).append("\n");
        }
        for (int i = 0; (els != null && i < els.length); i++) {
            ret.append(els[i].toString()).append("\n");
        }
        if (e.getCause() != null && e.getCause() != e) {
            ret.append("Caused by: ").append(logStack(e.getCause()));
        }
        return ret.toString();
    }

    /**
     * Returns the cached UserLogger for a name, creating and caching it on the first request; the
     * map grows with each new name.
     */
    public static UserLogger getUserLogger(String name){
        if(ulMap == null){
            ulMap = new HashMap<>();
        }
        if(ulMap.containsKey(name)){
            return ulMap.get(name);
        }
        UserLogger log = new UserLogger(name);
        ulMap.put(name,log);
        return  log;
    }


    /**
     * Prunes only when ./logs has more than 3*maxCount entries, which is 91 or more with maxCount
     * 30, directories included. dordenia.log and today's office/user logs are kept. Files of any
     * other name are deleted.
     */
    public static void clearRedundantLog(){
        logger.info("start clear redundant logs");
        File logdir = new File("logs");
        if(!logdir.exists()){
            return;
        }
        File[] subFiles = logdir.listFiles();

        ArrayList<File> dordeniaList = new ArrayList<>();
        ArrayList<File> officeList = new ArrayList<>();
        ArrayList<File> userList = new ArrayList<>();

        // Today's date as yyyy-MM-dd; an office or user file whose name contains it anywhere is
        // kept.
        Date now = new Date( );
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateNowStr = sdf.format(now);
        sdf = null;

        // Example: with 95 entries, rolled dordenia.log.N files and office/user files not from
        // today are sorted by age, and each list then loses all but its newest 30.
        if(subFiles != null && subFiles.length > 3*maxCount){
            logger.info("need clear redundant logs");
            for(int i=0;i<subFiles.length;i++){
                File file = subFiles[i];
                if(file.isDirectory())
                    continue;
                if(file.getName().equals("dordenia.log"))
                    continue;
                if(file.getName().startsWith("dordenia.log.")){
                    addFileToList(dordeniaList,file);
                }else if(file.getName().startsWith("office")){
                    if(!file.getName().contains(dateNowStr)){
                        addFileToList(officeList,file);
                    }
                }else if(file.getName().startsWith("user")){
                    if(!file.getName().contains(dateNowStr)){
                        addFileToList(userList,file);
                    }
                }else{
                    file.delete();
                }
            }
            deleteLogs(dordeniaList);
            deleteLogs(officeList);
            deleteLogs(userList);
        }
        logger.info("end clear redundant logs");
    }


    /**
     * Inserts each file in order of lastModified, oldest first. The head is therefore the oldest
     * file seen, and files of equal age keep arrival order.
     */
    private static void addFileToList(ArrayList<File> list,File file){
        int pos = list.size();
        while (pos > 0 && list.get(pos - 1).lastModified() > file.lastModified()) {
            pos--;
        }
        list.add(pos, file);
    }

    /**
     * Deletes the oldest list.size()-maxCount files from the head; with 35 files and maxCount 30,
     * indexes 0 to 4 go. A failed delete is ignored.
     */
    private static void deleteLogs(ArrayList<File> list){
        if(list.size() > maxCount){
            for(int i=0;i<list.size()-maxCount;i++){
                (list.get(i)).delete();
            }
        }
    }


    /**
     * Once the user is in the program, this never returns, so it needs a thread of its own. The
     * first upload, with its retries, runs before the timer is registered.
     */
    public static void retrieveLogs(String verType,String userName,String userId){
        logger.info("start retrieve logs");
        if(!OriLogUtils.isJoinUserExpeProgram()){
            logger.info("user did not want to join UserExpeProgram");
            return;
        }
        retrieveLogsWithRetryWhenFailed(verType,userName,userId);
        LogRetrieveListener listener = new LogRetrieveListener();
        TimerService.getInstance().registerListener(moduleId, listener);
        Timer timer = new Timer();
        timer.setModuleId(moduleId);
        timer.setType(2);
        timer.setContent("log retrieve");
        timer.setOverduePolicy(2);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // next daily run at 08:00, today if that time has not passed yet
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // At 07:30 the timer is set to 08:00 today; at 08:00 or 14:00 it is set to 08:00 tomorrow.
        if(hour >= 8)
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        timer.setWishNotifyTime(calendar.getTime());
        timer.setCycleType(1);
        timer.setCycleNumber(1);
        String timerId = TimerService.getInstance().registerTimer(timer);
        logger.info("log upload timer id "+timerId);
        // If needRetrive is already true when the loop takes lock, it uploads without waiting; an
        // interrupted wait is logged and still leads to an upload. Uploads run while lock is held,
        // so a timer event arriving mid-upload blocks until the upload ends, which can take 45
        // minutes or more with retries.
        while(true){
            synchronized (lock){
                if(!needRetrive){
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                        logger.error(logStack(ex));
                    }
                }
                retrieveLogsWithRetryWhenFailed(verType,userName,userId);
                needRetrive = false;
            }
        }

    }

    /**
     * Tries up to 3 times and sleeps 15 minutes after every failure, including the last. A run
     * where every attempt fails takes at least 45 minutes. An interrupted sleep ends the
     * attempts and keeps the interrupt.
     */
    private static void retrieveLogsWithRetryWhenFailed(String verType,String userName,String userId){
        //retry not more than 3 times
        for(int count = 1; count <= 3; count++){
            boolean ret = doRetrieveLogs(verType, userName, userId);
            if(ret)
                break;
            else{
                //still failed,sleep 15 mins then retry
                try {
                    Thread.sleep(15*60*1000);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    /**
     * Returns true when there is nothing to send. Copies *.log files from the working directory
     * and the log files under ./logs into ziptmp, zips them, and uploads the zip. On success it
     * deletes only the older copied files; dordenia.log and today's office/user logs stay.
     */
    private static boolean doRetrieveLogs(String verType,String userName,String userId){
        boolean ret = true;
        try {
            // No connection counts as a failure, so the caller sleeps and retries.
            if(!NetWorkManager.isInternetReachable()){
                logger.info("internet is not connnected");
                ret = false;
                return ret;
            }
            ArrayList<File> preLogs = new ArrayList<>();
            ArrayList<File> usedLogs = new ArrayList<>();
            File zipdir = new File("logs/ziptmp");
            if (zipdir.exists()) {
                FileUtils.deleteDirectory(zipdir);
            }else{
                zipdir.mkdir();
            }
            logger.info("create ziptmp dir");
            File rundir = new File(System.getProperty("user.dir"));
            //add jvm logs
            File[] jvmFiles = getSubFiles(rundir, "log");
            if(jvmFiles != null && jvmFiles.length > 0){
                for(int i=0;i<jvmFiles.length;i++){
                    File subFile = jvmFiles[i];
                    FileUtils.copyFile(subFile, new File(zipdir.getAbsolutePath()+"/"+subFile.getName()));
                    preLogs.add(subFile);
                }
            }

            File logdir = new File("logs");
            Date now = new Date( );
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
            String nowStr = sdf.format(now);
            // Date part yyyy-MM-dd of the same timestamp, used to pick out today's office and user
            // logs.
            String dateNowStr = nowStr.substring(0,10);
            File[] logFiles = logdir.listFiles();
            if(logFiles != null && logFiles.length > 0){
                for(int i=0;i<logFiles.length;i++){
                    File subFile = logFiles[i];
                    String fileName = subFile.getName();
                    if(subFile.isDirectory())
                        continue;
                    // Only names ending in .log and rolled dordenia.log.N files are kept. Anything
                    // else in ./logs, including zips, is deleted.
                    if(!fileName.endsWith(".log") && !fileName.startsWith("dordenia.log.")){
                        subFile.delete();
                        continue;
                    }
                    FileUtils.copyFile(subFile, new File(zipdir.getAbsolutePath()+"/"+subFile.getName()));
                    if(fileName.equals("dordenia.log") || (fileName.startsWith("office") && fileName.contains(dateNowStr)) || (fileName.startsWith("user") && fileName.contains(dateNowStr)))
                        usedLogs.add(subFile);
                    else
                        preLogs.add(subFile);
                }
            }

            logger.info("copy jvm,dordenia,office,user,dordeniaServer logs");

            if(preLogs.isEmpty() && usedLogs.isEmpty()){
                logger.info("no logs need retrieve");
                FileUtils.deleteDirectory(zipdir);
                return ret;
            }

            // Name example: verType "pro", an empty userName and userId "42" give
            // logs/pro@@nullUserName_42@@<yyyyMMddHHmmss>.zip. The zip is written in logs, outside
            // ziptmp, so it is not packed into itself.
            StringBuilder builder = new StringBuilder( );
            builder.append("logs/");
            if(verType != null && !verType.isEmpty())
                builder.append(verType);
            else
                builder.append("nullVerType");
            builder.append("@@");
            if(userName != null && !userName.isEmpty())
                builder.append(userName);
            else
                builder.append("nullUserName");
            builder.append("_");
            if(userId != null && !userId.isEmpty())
                builder.append(userId);
            else
                builder.append("nullUserID");
            builder.append("@@");
            sdf = new SimpleDateFormat("yyyyMMddHHmmss") ;
            nowStr = sdf.format(now);
            builder.append(nowStr).append(".zip");
            File zipFile = new File(builder.toString());
            ZipUtils.zipFiles(zipdir.getAbsolutePath(), zipFile.getAbsolutePath());

            logger.info("zip logs");
            logger.info("upload logs");
            LogUploader uploader = new LogUploader();
            boolean updRet = uploader.uploadLogs(zipFile.getAbsolutePath());
            ret = updRet;
            // The zip and the copies are removed whatever the result; on failure the originals
            // stay, so a retry rebuilds the zip from them.
            FileUtils.deleteQuietly(zipFile);
            FileUtils.deleteDirectory(zipdir);
            if(updRet){
                logger.info("delete logs");
                for(int i=0;i<preLogs.size();i++){
                    FileUtils.deleteQuietly(preLogs.get(i));
                }
            }else{
                logger.error("upload logs failed");
            }
            sdf = null;
        }catch (Throwable ex){
            ret = false;
            logger.info(logStack(ex));
        }

        return ret;
    }

    /**
     * Returns null when parent is null, missing or a file. extName may list several extensions
     * joined by |, matched case-insensitively against the end of each name; "log|txt" accepts
     * a.LOG and b.txt. Null or empty extName lists every entry.
     */
    public static File[] getSubFiles(File parent, String extName) {
        if (parent == null || (!parent.exists()) || (parent.isFile())) {
            return null;
        }
        if(extName == null || extName.isEmpty()){
            return parent.listFiles();
        }else{
            final String[] extNames = extName.split("\\|");
            File[] files = parent.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    for(int i=0;i<extNames.length;i++){
                        if(	name.toLowerCase().endsWith( "."+extNames[i].toLowerCase() ) ) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            return files;
        }

    }


    /**
     * Sets needRetrive and wakes one thread waiting on lock; it blocks while an upload holds lock.
     */
    static class LogRetrieveListener implements TimerListener{
        @Override
        public void timeNotify(TimerEvent event) {
            synchronized (lock){
                logger.info("timer is up,moduleid "+event.getTimer().getModuleId());
                needRetrive = true;
                lock.notify();
            }

        }

    }

}
