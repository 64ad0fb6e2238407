/*
 * Copies one user's data from the old 1.x stores into the 2.0 tables as an ordered list of steps,
 * which a caller runs one index at a time through executeScript. The constructor maps each
 * declared method name to its Method, and executeScript invokes the method named at
 * funcArray[index] by reflection, so each step is a no-argument method returning a boolean.
 * userinfo must run first: it switches the session to the migrated user, pauses the background
 * scheduler and sets datakey and tpdbName, which later steps use to read the per-period old
 * database. Every read and write goes through the inner wrapper classes, which block on the shared
 * lock while suspend is set, so suspendMigrate and awakeMigrate pause the run between calls.
 * Progress text reaches the caller as ChangeEvents through notifyMessage, and the final index
 * resumes the scheduler and logs out.
 */
package com.dordenia.framework.sysupd.execute.record;
import com.dordenia.framework.datastore.service.FileStorageService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.sysupd.execute.util.Dordenia1xto20DataMigrateUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.SecurityUtils;
import com.dordenia.platform.util.log.OriLog;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import org.apache.log4j.Logger;
import com.dordenia.framework.datasync.service.DataSyncService;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.util.Utils;
import java.util.Iterator;
import java.util.Set;
import com.dordenia.data.service.SQLService;
import com.dordenia.framework.datastore.service.SQLStorageService;
import java.io.File;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

// Migrates data from the old 1.x layout to the 2.0 layout, one script step at a time.
public class Dordenia1xto20DataMigrate {

    /**
     * Gates file uploads on the shared pause flag before delegating to FileStorageService;
     * channel_file is its only caller in this class.
     */
    class MigrateFileService {

        private FileStorageService fileService = FileStorageService.getInstance();

        public MigrateFileService() {
        }

        public JSONObject uploadFile(String tableName, String fieldName, String condition, String filePath) {
            // Checks the flag while holding the shared lock; when paused, it waits once for
            // awakeMigrate's notify, and the wait releases the lock meanwhile. Once the wait
            // returns or is interrupted, the upload goes ahead without checking the flag again.
            synchronized (lock) {
                if (suspend) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            }
            return fileService.uploadFile(tableName, fieldName, condition, filePath);
        }
    }

    private static final Logger logger = OriLog.getLogger(Dordenia1xto20DataMigrate.class);
    /**
     * Step table filled by the constructor, mapping each declared method name, private helpers
     * included, to its Method; executeScript resolves funcArray names here. Keys are bare names,
     * so overloaded methods keep a single entry, whichever getDeclaredMethods lists last; a step
     * name must therefore stay unique.
     */
    private HashMap<String, Method> methodMap = new HashMap<String, Method>();
    /**
     * Reader for the old stores; its execute waits while paused and retries while the old
     * connection reports that it is closed.
     */
    private MigrateOldService oldDbService = new MigrateOldService();
    /**
     * Writer for the new tables, going through SQLStorageService or the /table/ HTTP endpoint
     * depending on the overload used.
     */
    private MigrateSQLService newSQLService = new MigrateSQLService();
    private MigrateFileService newFileService = new MigrateFileService();
    /**
     * Session owner for the whole run: admin login in the constructor, switched to the migrated
     * user in userinfo, and logged out after the last step. Every token sent in the HTTP calls
     * here is read from this singleton's current session.
     */
    private PipsUserManageService userService = PipsUserManageService.getInstance();
    /**
     * Name of the old per-period database, taken from the first timeperiod row's id in userinfo
     * and empty until then. Steps that build SQL as tpdbName plus a table name depend on userinfo
     * having succeeded; only infosnippet checks for the empty value explicitly.
     */
    private String tpdbName = "";
    /**
     * Counter for the ids of new user-defined sensestru nodes. sensestru resets it to 10000 and
     * each created node pre-increments it, so the first node gets 10001 and ids keep rising across
     * transeLifeLabel and transeSemanticNode.
     */
    private int nodeID;
    /**
     * Receives each progress message as the source of a ChangeEvent.
     */
    private ChangeListener changeListener;
    /**
     * Key derived in userinfo from the stored old password; it is handed to the old store while
     * sensestru and infosnippet read period data.
     */
    private String datakey;
    /**
     * Order of the 34 migration steps: executeScript(i) runs the method named at index i, and the
     * last index also resumes the scheduler and logs out. Each entry must match a declared method
     * name exactly, or methodMap yields null and the invoke throws, which executeScript reports as
     * false. The order carries dependencies: userinfo first, sensestru before the explorer steps
     * and before channel_account, which looks up sensestru nodes, and infosnippet before
     * timeflow_timecard, whose version follow-ups update infopiece rows.
     */
    private String[] funcArray = {
        "userinfo",
        "fw_install",
        "fw_upd_execute",
        "fw_identify",
        "fw_dsync_updcount",
        "fw_dsync_updrecord",
        "fw_dsync_synccount",
        "fw_dsync_syncrecord",
        "fw_message",
        "timeperiod",
        "sensestru",
        "explorer_nodeUpdatedtime",
        "explorer_nodeUsage",
        "explorer_thumbImage",
        "templatedef",
        "infosnippet",
        "annotation",
        "userecord",
        "channel_account",
        "channel_appinfo",
        "channel_channelDef",
        "channel_contact",
        "channel_task",
        "channel_message",
        "channel_file",
        "channel_messagebarathrum",
        "timeflow_pipsobj",
        "timeflow_timecardrelation",
        "timeflow_timecard",
        "timeflow_notifyrecord",
        "webbrowser_config",
        "webbrowser_history",
        "webbrowser_favorite",
        "jobexecution"
    };
    /**
     * Pause flag, read and written only while holding lock; the same lock object is the monitor
     * the wrappers wait on.
     */
    private boolean suspend;
    private Object lock;

    /**
     * Builds the step table from this class's declared methods and starts an administrator
     * session; the listener receives every progress message.
     */
    public Dordenia1xto20DataMigrate(ChangeListener changeListener) {
        this.changeListener = changeListener;
        suspend = false;
        lock = new Object();
        Class clazz = getClass();
        Method[] methods = clazz.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            // The two public entry points are kept out of the table, so a step name can never
            // resolve to them.
            if (method.getName().equals("getScriptCount") || method.getName().equals("executeScript")) {
                continue;
            }
            methodMap.put(method.getName(), method);
        }
        // Starts under the administrator session; userinfo later logs out and logs in as the
        // migrated user, so every step after it runs under that user's token.
        userService.adminLogin();
    }

    /**
     * Number of steps, 34 with the current funcArray; valid indexes for executeScript run from 0
     * to this value minus one.
     */
    public int getScriptCount() {
        return funcArray.length;
    }

    /**
     * Runs one step by index and returns its result. Any failure to resolve or invoke is logged
     * and returned as false: an out-of-range index, a name with no method, or an exception thrown
     * inside the step.
     */
    public Boolean executeScript(int index) {
        Boolean exeRet = false;
        try {
            String funcName = funcArray[index];
            Method method = methodMap.get(funcName);
            // Steps are invoked on this instance with no arguments and their boolean result comes
            // back boxed; a step returning some other type would fail the cast and count as false.
            exeRet = (Boolean) method.invoke(this);
            logger.info("execute script [" + method.getName() + "] " + exeRet);
        } catch (Exception ex) {
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        // This check sits outside the try, so reaching the last index resumes the scheduler and
        // ends the user session whether that step succeeded or not. It fires only for that exact
        // index, so a caller that stops earlier leaves the scheduler paused by userinfo.
        if(index == funcArray.length - 1) {
        	startscheduler();
        	userService.logout();
        }
        return exeRet;
    }

    /**
     * Progress sink for every step. The message string itself is the event source, so listeners
     * read it back with getSource, and the listener runs on the migrating thread.
     */
    private void notifyMessage(String message) {
        changeListener.stateChanged(new ChangeEvent(message));
    }

    /**
     * Takes effect at the next wrapper call: a query or insert that is already running finishes
     * first, and the step then blocks inside the wrapper until awakeMigrate is called.
     */
    public void suspendMigrate() {
        synchronized (lock) {
            this.suspend = true;
        }
    }

    /**
     * Clears the flag and wakes one thread waiting on lock; with a single migrating thread, that
     * resumes the blocked wrapper call.
     */
    public void awakeMigrate() {
        synchronized (lock) {
            this.suspend = false;
            lock.notify();
        }
    }

    /**
     * Resumes background scheduled tasks through GET /proc/resumeScheduler with the current
     * session token. It returns true only for HTTP 200 and logs the server message or the
     * exception otherwise; executeScript calls it after the last step.
     */
    public boolean startscheduler() {
        try {
            logger.info("execute resumeScheduler:启动后台定时任务的执行！");
            StringBuilder url = new StringBuilder();
            url.append("/proc/resumeScheduler");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            PipsResponse response = PipsClientUtil.get(url.toString());
            if (response.getReturnCode() == 200) {
                logger.info("execute resumeScheduler:true");
                return true;
            } else {
                logger.error("resumeScheduler error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * Counterpart of startscheduler that calls /proc/pauseScheduler; userinfo calls it right after
     * logging in as the migrated user and does not check its result.
     */
    public boolean stopscheduler() {
        try {
            logger.info("execute pauseScheduler:暂停后台定时任务的执行！");
            StringBuilder url = new StringBuilder();
            url.append("/proc/pauseScheduler");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            PipsResponse response = PipsClientUtil.get(url.toString());
            if (response.getReturnCode() == 200) {
                logger.info("execute pauseScheduler:true");
                return true;
            } else {
                logger.error("pauseScheduler error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * Tells the server that snippet infoid was saved, through GET /proc/postSaveIsInfo;
     * infosnippet calls it for each snippet moved successfully and ignores the result.
     */
    public boolean postSaveIsInfo(String infoid) {
        try {
            logger.info("execute postSaveIsInfo : " + infoid);
            StringBuilder url = new StringBuilder();
            url.append("/proc/postSaveIsInfo");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);
            PipsResponse response = PipsClientUtil.get(url.toString());
            if (response.getReturnCode() == 200) {
                return true;
            } else {
                logger.error("postSaveIsInfo error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    //pipsdb_sys.userinfo  dordenia_sys.userinfo pipsdb_overtp.timeperiod => sys.cydowuser
    public boolean userinfo() {
        // Creates the single new user row from the first row of three old tables: account data
        // from the two userinfo tables, and email and profile data from the old timeperiod table.
        // If any of the three queries fails or returns no rows, the step returns false before
        // anything is written. Rows beyond the first are ignored here; the timeperiod step copies
        // every period row later.
        boolean exeRet = true;
        try {
            String sql = "select * from pipsdb_sys.userinfo";
            JSONObject ret = oldDbService.execute(sql);
            JSONArray pipsuserArray = null;
            JSONObject pipsuser = null;
            if (ret.optInt("returncode") == 1) {
                // Old-store results arrive nested: the outer result array holds one object, and
                // that object's own result array holds the rows. Every old read in this class
                // unwraps them the same way.
                pipsuserArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                if(pipsuserArray.length() == 0) {
                    exeRet = false;
                    logger.error("userinfo pipsdb_sys.userinfo old error: cannot find user");
                    return exeRet;
                }
                pipsuser = pipsuserArray.getJSONObject(0);
                logger.info("userinfo pipsdb_sys.userinfo old ret: " + pipsuser.optString("id"));
            } else {
                exeRet = false;
                logger.error("userinfo pipsdb_sys.userinfo old error: " + ret.toString());
                return exeRet;
            }
            sql = "select * from dordenia_sys.userinfo";
            ret = oldDbService.execute(sql);
            JSONArray cydowuserArray = null;
            JSONObject cydowuser = null;
            if (ret.optInt("returncode") == 1) {
                cydowuserArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                if(cydowuserArray.length() == 0) {
                    exeRet = false;
                    logger.error("userinfo dordenia_sys.userinfo old error: cannot find user");
                    return exeRet;
                }
                cydowuser = cydowuserArray.getJSONObject(0);
                logger.info("userinfo dordenia_sys.userinfo old ret: " + cydowuser.optString("id"));
            } else {
                exeRet = false;
                logger.error("userinfo dordenia_sys.userinfo old error: " + ret.toString());
                return exeRet;
            }
            sql = "select * from pipsdb_overtp.timeperiod";
            ret = oldDbService.execute(sql);
            JSONArray timeperiodArray = null;
            JSONObject timeperiod = null;
            if (ret.optInt("returncode") == 1) {
                timeperiodArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                if(timeperiodArray.length() == 0) {
                    exeRet = false;
                    logger.error("userinfo pipsdb_overtp.timeperiod error: cannot find timeperid");
                    return exeRet;
                }
                timeperiod = timeperiodArray.getJSONObject(0);
                logger.info("userinfo pipsdb_overtp.timeperiod old ret: " + timeperiod.optString("id"));
            } else {
                exeRet = false;
                logger.error("userinfo pipsdb_overtp.timeperiod old error: " + ret.toString());
                return exeRet;
            }
            JSONObject insertObj = new JSONObject();

            String userId = cydowuser.optString("id");
            String userName = pipsuser.optString("uname");

            insertObj.put("userId", userId);
            insertObj.put("userName", userName);
            insertObj.put("fullName", pipsuser.optString("lname"));

            // The old password is a byte array decrypted with the login name as key and then
            // re-encrypted with the new service's scheme. The plaintext dpwd is kept for the login
            // and for the datakey derivation below.
            byte[] pwd = (byte[]) cydowuser.get("pwd");
            String pwdkey = cydowuser.getString("lname");
            String dpwd = SecurityUtils.decrypt(pwd, pwdkey).toString();
            String newpwd = userService.encryptPassword(dpwd);
            insertObj.put("userPass", newpwd);
            // The email comes from the period profile. A row without a profile makes optJSONObject
            // return null, and the exception that follows is caught below and fails the step.
            insertObj.put("mailAdd", timeperiod.optJSONObject("profile").optString("email"));
            insertObj.put("globalUID", userId);
            // regtime must be a Date or absent; any other type fails the cast, and with it the
            // step.
            String regDate = DataStoreUtil.getStringFromDate((Date) pipsuser.opt("regtime"));
            insertObj.put("regDate", regDate);
            // New accounts are written as active (status 1) with role 0.
            insertObj.put("status", 1);
            insertObj.put("userRole", 0);

            // Fields with no column in the new table are packed into JSON text under otherInfo.
            JSONObject otherInfo = new JSONObject();
            otherInfo.put("hint", cydowuser.optString("hint"));
            otherInfo.put("hintanswer", cydowuser.optString("hintanswer"));
            otherInfo.put("activetp", cydowuser.optString("activetp"));
            otherInfo.put("province", cydowuser.optString("province"));
            otherInfo.put("city", cydowuser.optString("city"));
            otherInfo.put("userhead", cydowuser.opt("userhead"));
            otherInfo.put("joinuserexpeprogram", cydowuser.optBoolean("joinUserExpeProgram"));

            // Birthdays earlier than the minimum date parsed on the next line are raised to that
            // minimum. A missing birthday stays null and is passed on unchanged.
            Date birthDate = (Date) timeperiod.optJSONObject("profile").opt("birthday");
            Date minDate = DataStoreUtil.getDateFromString("1900-01-01 00:00:00");
            if(birthDate != null && birthDate.compareTo(minDate) < 0) {
                birthDate = minDate;
            }
            String birthStr = DataStoreUtil.getStringFromDate(birthDate);
            otherInfo.put("birthday", birthStr);
            otherInfo.put("gender", timeperiod.optJSONObject("profile").optString("gender"));
            insertObj.put("otherInfo", otherInfo.toString());

            // Only a successful insert goes on to the session switch; a failed insert is logged
            // and returns false with no further state set.
            JSONObject insertRet = newSQLService.insert("sys.cydowuser", insertObj);
            if (insertRet.optInt("returncode") == 1) {
                // Creates the user's file area; the result is only logged.
                boolean createRet = userService.createUserFile(userId);
                notifyMessage("用户信息  " + userName);
                logger.info("createUserFile ret: " + createRet);
                // Switches from the admin session to the migrated user with the decrypted old
                // password, so the tokens used by every later step belong to that user; a failed
                // login fails the step.
                userService.logout();
                boolean logRet = userService.login(userName, dpwd);
                logger.info("login ret: " + logRet);
                if (!logRet) {
                    exeRet = false;
                    logger.error("userinfo login error: " + userName);
                    return exeRet;
                }
                // Pauses background jobs while data is copied; executeScript resumes them after
                // the last step.
                stopscheduler();
                // datakey is the old stored pwd text decrypted from Base64 with the plaintext
                // password as key; sensestru and infosnippet hand it to the old store.
                datakey = SecurityUtils.decryptBase64(pipsuser.optString("pwd"), dpwd);
                // The old period id doubles as the name of the old per-period database that later
                // steps query.
                tpdbName = timeperiod.optString("id");
                // The new system's current period id is set to "1" whatever the old id was.
                DordeniaSystem.getInstance().setCurTimeperiodId("1");
                Dordenia1xto20DataMigrateUtil.loadExplorerAppService();
            } else {
                exeRet = false;
                logger.error("createUser ret: " + insertRet.toString());
            }

        } catch (Exception ex) {
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }

    //dordenia_sys.version_install => user.fw_install
    public boolean fw_install() {
        // Copies every old install record to user.fw_install, formatting installtime as a string.
        // The fw_ steps share one pattern: a failed read returns false before any write, the loop
        // stops at the first failed insert and leaves earlier rows in place, and an empty table
        // returns true without any progress message.
        boolean exeRet = true;
        try {
            String sql = "select * from dordenia_sys.version_install";
            JSONObject ret = oldDbService.execute(sql);
            JSONArray oldArray = null;
            if (ret.optInt("returncode") == 1) {
                oldArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
            } else {
                exeRet = false;
                logger.error("fw_install old error: " + ret.toString());
                return exeRet;
            }
            for (int i = 0; i < oldArray.length(); i++) {
                JSONObject oldObj = oldArray.getJSONObject(i);
                JSONObject insertObj = new JSONObject();
                insertObj.put("id", oldObj.optString("id"));
                insertObj.put("name", oldObj.optString("name"));
                insertObj.put("installtime", DataStoreUtil.getStringFromDate((Date) oldObj.opt("installtime")));
                JSONObject insertRet = newSQLService.insert("user.fw_install", insertObj);
                if (insertRet.optInt("returncode") == 1) {
                    // Progress reads as count/total; for example, the third of ten rows shows
                    // 3/10.
                    String detailMsg = String.format("版本安装记录  %d/%d", i+1, oldArray.length());
                    notifyMessage(detailMsg);
                    logger.info("fw_install new ret: " + oldObj.optString("id"));
                } else {
                    exeRet = false;
                    logger.error("fw_install new error:" + insertRet.toString());
                    return exeRet;
                }
            }
        } catch (Exception ex) {
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }

    //dordenia_sys.updexecute => user.fw_upd_execute
    public boolean fw_upd_execute() {
        // Copies update-execution records: the old column type is written as updtype and exetime
        // is formatted, with the same stop-at-first-failure handling as fw_install.
        boolean exeRet = true;
        try {
            String sql = "select * from dordenia_sys.updexecute";
            JSONObject ret = oldDbService.execute(sql);
            JSONArray oldArray = null;
            if (ret.optInt("returncode") == 1) {
                oldArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
            } else {
                exeRet = false;
                logger.error("fw_install old error: " + ret.toString());
                return exeRet;
            }
            for (int i = 0; i < oldArray.length(); i++) {
                JSONObject oldObj = oldArray.getJSONObject(i);
                JSONObject insertObj = new JSONObject();
                insertObj.put("id", oldObj.optString("id"));
                insertObj.put("datestr", oldObj.optString("datestr"));
                insertObj.put("code", oldObj.optString("code"));
                insertObj.put("updtype", oldObj.optString("type"));
                insertObj.put("exetime", DataStoreUtil.getStringFromDate((Date) oldObj.opt("exetime")));
                JSONObject insertRet = newSQLService.insert("user.fw_upd_execute", insertObj);
                if (insertRet.optInt("returncode") == 1) {
                    String detailMsg = String.format("执行更新记录  %d/%d", i+1, oldArray.length());
                    notifyMessage(detailMsg);
                    logger.info("fw_upd_execute new ret: " + oldObj.optString("id"));
                } else {
                    exeRet = false;
                    logger.error("fw_upd_execute new error:" + insertRet.toString());
                    return exeRet;
                }
            }
        } catch (Exception ex) {
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }

    //dordenia_sys.datasync_syncinfo => user.fw_identify
    public boolean fw_identify() {
        // Turns each old sync-info row into an identity entry named syncid that holds the old
        // syncid value.
        boolean exeRet = true;
        try {
            String sql = "select * from dordenia_sys.datasync_syncinfo";
            JSONObject ret = oldDbService.execute(sql);
            JSONArray oldArray = null;
            if (ret.optInt("returncode") == 1) {
                oldArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
            } else {
                exeRet = false;
                logger.error("fw_identify old error: " + ret.toString());
                return exeRet;
            }
            for (int i = 0; i < oldArray.length(); i++) {
                JSONObject oldObj = oldArray.getJSONObject(i);
                JSONObject insertObj = new JSONObject();
                insertObj.put("id", oldObj.optString("id"));
                insertObj.put("name", "syncid");
                insertObj.put("val", oldObj.optString("syncid"));
                // createtime is the moment of migration, not a value from the old row.
                insertObj.put("createtime", DataStoreUtil.getStringFromDate(new Date()));
                JSONObject insertRet = newSQLService.insert("user.fw_identify", insertObj);
                if (insertRet.optInt("returncode") == 1) {
                    // The progress text shows the old row's name column instead of a counter.
                    notifyMessage("系统标识记录  " + oldObj.optString("name"));
                    logger.info("fw_identify new ret: " + oldObj.optString("id"));
                } else {
                    exeRet = false;
                    logger.error("fw_identify new error:" + insertRet.toString());
                    return exeRet;
                }
            }
        } catch (Exception ex) {
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }

    //dordenia_sys.datasync_updcount => user.fw_dsync_updcount
    public boolean fw_dsync_updcount() {
        // Copies update counters: id, the integer updatecount (0 when absent, through optInt),
        // moduleid and the formatted updatetime.
        boolean exeRet = true;
        try {
            String sql = "select * from dordenia_sys.datasync_updcount";
            JSONObject ret = oldDbService.execute(sql);
            JSONArray oldArray = null;
            if (ret.optInt("returncode") == 1) {
                oldArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
            } else {
                exeRet = false;
                logger.error("fw_dsync_updcount old error: " + ret.toString());
                return exeRet;
            }
            for (int i = 0; i < oldArray.length(); i++) {
                JSONObject oldObj = oldArray.getJSONObject(i);
                JSONObject insertObj = new JSONObject();
                insertObj.put("id", oldObj.optString("id"));
                insertObj.put("updatecount", oldObj.optInt("updatecount"));
                insertObj.put("moduleid", oldObj.optString("moduleid"));
                insertObj.put("updatetime", DataStoreUtil.getStringFromDate((Date) oldObj.opt("updatetime")));
                JSONObject insertRet = newSQLService.insert("user.fw_dsync_updcount", insertObj);
                if (insertRet.optInt("returncode") == 1) {
                    String detailMsg = String.format("更新计数器  %d/%d", i+1, oldArray.length());
                    notifyMessage(detailMsg);
                    logger.info("fw_dsync_updcount new ret: " + oldObj.optString("id"));
                } else {
                    exeRet = false;
                    logger.error("fw_dsync_updcount new error:" + insertRet.toString());
                    return exeRet;
                }
            }
        } catch (Exception ex) {
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }

    //dordenia_sys.datasync_updrecord => user.fw_dsync_updrecord
    public boolean fw_dsync_updrecord() {
        // Copies update records field by field; datatype is normalised below.
        boolean exeRet = true;
        try {
            String sql = "select * from dordenia_sys.datasync_updrecord";
            JSONObject ret = oldDbService.execute(sql);
            JSONArray oldArray = null;
            if (ret.optInt("returncode") == 1) {
                oldArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
            } else {
                exeRet = false;
                logger.error("fw_dsync_updrecord old error: " + ret.toString());
                return exeRet;
            }
            for (int i = 0; i < oldArray.length(); i++) {
                JSONObject oldObj = oldArray.getJSONObject(i);
                JSONObject insertObj = new JSONObject();
                insertObj.put("id", oldObj.optString("id"));
                insertObj.put("updatecount", oldObj.optInt("updatecount"));
                insertObj.put("moduleid", oldObj.optString("moduleid"));
                insertObj.put("dataid", oldObj.optString("dataid"));
                // A missing datatype defaults to "1", and the old value timecard is also mapped to
                // "1"; every other value passes through unchanged.
                String datatype = oldObj.optString("datatype", "1");
                if(datatype.equals("timecard")) {
                    datatype = "1";
                }
                insertObj.put("datatype", datatype);
                insertObj.put("recordtime", DataStoreUtil.getStringFromDate((Date) oldObj.opt("recordtime")));
                insertObj.put("recordtype", oldObj.optInt("recordtype"));
                JSONObject insertRet = newSQLService.insert("user.fw_dsync_updrecord", insertObj);
                if (insertRet.optInt("returncode") == 1) {
                    String detailMsg = String.format("更新记录  %d/%d", i+1, oldArray.length());
                    notifyMessage(detailMsg);
                    logger.info("fw_dsync_updrecord new ret: " + oldObj.optString("id"));
                } else {
                    exeRet = false;
                    logger.error("fw_dsync_updrecord new error:" + insertRet.toString());
                    return exeRet;
                }
            }
        } catch (Exception ex) {
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }
    
    public boolean fw_dsync_synccount(){
        // Copies sync counters. The failure check comes before the progress message, so a failed
        // row is never counted; otherwise the handling matches the other fw_ steps.
        boolean exeRet = true;
        try{
            String sql = "select * from dordenia_sys.datasync_synccount";
            JSONObject ret=oldDbService.execute(sql);
            JSONArray oldArray = null;
            if(ret.optInt("returncode") == 1){
                oldArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
            }
            else{
                exeRet = false;
                logger.error("fw_dsync_synccount old error: "+ret.toString());
                return exeRet;
            }
             
            for(int i = 0;i < oldArray.length();i++){
                JSONObject oldObj = oldArray.getJSONObject(i);
                JSONObject insertObj = new JSONObject();
                insertObj.put("id", oldObj.optString("id"));
                insertObj.put("synccount", oldObj.optInt("synccount"));
                insertObj.put("syncid", oldObj.optString("syncid")); 
                insertObj.put("moduleid", oldObj.optString("moduleid"));
                insertObj.put("updatetime", DataStoreUtil.getStringFromDate((Date)oldObj.opt("updatetime")));
                
                JSONObject insertRet = newSQLService.insert("user.fw_dsync_synccount", insertObj);
                if(insertRet.optInt("returncode") != 1){
                    exeRet = false;
                    logger.error("fw_dsync_synccount new error:"+insertRet.toString());
                    return exeRet;
                }
                String detailMsg = String.format("同步计数器  %d/%d", i+1,oldArray.length());
                notifyMessage(detailMsg);
                logger.info("fw_dsync_synccount new ret: "+ oldObj.optString("id"));
            }
        
        }catch(Exception ex){
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }
    
    public boolean fw_dsync_syncrecord(){
        // Copies sync records, formatting both recordtime and synctime. datatype defaults to "1"
        // when absent, but unlike fw_dsync_updrecord the value timecard is kept as it is.
        boolean exeRet = true;
        try{
            String sql = "select * from dordenia_sys.datasync_syncrecord";
            JSONObject ret=oldDbService.execute(sql);
            JSONArray oldArray = null;
            if(ret.optInt("returncode") == 1){
                oldArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
            }
            else{
                exeRet = false;
                logger.error("fw_dsync_syncrecord old error: "+ret.toString());
                return exeRet;
            }
             
            for(int i = 0;i < oldArray.length();i++){
                JSONObject oldObj = oldArray.getJSONObject(i);
                JSONObject insertObj = new JSONObject();
                insertObj.put("id", oldObj.optString("id"));
                insertObj.put("syncid", oldObj.optString("syncid")); 
                insertObj.put("moduleid", oldObj.optString("moduleid"));
                insertObj.put("dataid", oldObj.optString("dataid"));
                insertObj.put("datatype", oldObj.optString("datatype","1"));
                insertObj.put("recordtime", DataStoreUtil.getStringFromDate((Date)oldObj.opt("recordtime")));
                insertObj.put("synctime", DataStoreUtil.getStringFromDate((Date)oldObj.opt("synctime")));
                insertObj.put("syncstate", oldObj.optInt("syncstate"));
                insertObj.put("recordtype", oldObj.optInt("recordtype"));
                
                JSONObject insertRet = newSQLService.insert("user.fw_dsync_syncrecord", insertObj);
                if(insertRet.optInt("returncode") != 1){
                    exeRet = false;
                    logger.error("fw_dsync_syncrecord new error:"+insertRet.toString());
                    return exeRet;
                }
                String detailMsg = String.format("同步记录  %d/%d", i+1,oldArray.length());
                notifyMessage(detailMsg);
                logger.info("fw_dsync_syncrecord new ret: "+ oldObj.optString("id"));
            }
        
        }catch(Exception ex){
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }
    
    public boolean fw_message(){
        // Copies system messages: booleans notified and checked become integers, and the two
        // nested policy objects are rebuilt from selected fields only. A row without
        // broadcastpolicy or notifyuserpolicy makes optJSONObject return null, which throws and
        // ends the step with false.
        boolean exeRet = true;
        try{
            String sql = "select * from dordenia_sys.message";
            JSONObject ret=oldDbService.execute(sql);
            JSONArray oldArray = null;
            if(ret.optInt("returncode") == 1){
                oldArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
            }
            else{
                exeRet = false;
                logger.error("fw_message old error: "+ret.toString());
                return exeRet;
            }
             
            for(int i = 0;i < oldArray.length();i++){
                JSONObject oldObj = oldArray.getJSONObject(i);
                JSONObject insertObj = new JSONObject();
                insertObj.put("id", oldObj.optString("id"));
                insertObj.put("source", oldObj.optString("source")); 
                // The old column type is written as msgtype.
                insertObj.put("msgtype", oldObj.optInt("type"));
                insertObj.put("title", oldObj.optString("title"));
                insertObj.put("command", oldObj.optString("command"));
                insertObj.put("content", oldObj.optString("content"));
                insertObj.put("destination", oldObj.optString("destination"));
                insertObj.put("createtime", DataStoreUtil.getStringFromDate((Date)oldObj.opt("createtime")));
                insertObj.put("notifytime", DataStoreUtil.getStringFromDate((Date)oldObj.opt("notifytime")));
                insertObj.put("notified", DataStoreUtil.getIntFromBoolean(oldObj.optBoolean("notified")));
                insertObj.put("checked", DataStoreUtil.getIntFromBoolean(oldObj.optBoolean("checked")));
                // Only type, delay and cycle are kept from the broadcast policy; any other keys
                // are dropped.
                JSONObject broadPolicy = new JSONObject();
                broadPolicy.put("type", oldObj.optJSONObject("broadcastpolicy").optInt("type"));
                broadPolicy.put("delay", oldObj.optJSONObject("broadcastpolicy").optInt("delay"));
                broadPolicy.put("cycle", oldObj.optJSONObject("broadcastpolicy").optString("cycle"));
                insertObj.put("broadcastpolicy", broadPolicy);
                // Likewise, only type and the x, y, width and height values survive from the
                // notify policy.
                JSONObject notifyPolicy = new JSONObject();
                notifyPolicy.put("type", oldObj.optJSONObject("notifyuserpolicy").optInt("type"));
                notifyPolicy.put("x", oldObj.optJSONObject("notifyuserpolicy").optInt("x"));
                notifyPolicy.put("y", oldObj.optJSONObject("notifyuserpolicy").optInt("y"));
                notifyPolicy.put("width", oldObj.optJSONObject("notifyuserpolicy").optInt("width"));
                notifyPolicy.put("height", oldObj.optJSONObject("notifyuserpolicy").optInt("height"));
                insertObj.put("notifyuserpolicy", notifyPolicy);
                
                JSONObject insertRet = newSQLService.insert("user.fw_message", insertObj);
                if(insertRet.optInt("returncode") != 1){
                    exeRet = false;
                    logger.error("fw_message new error:"+insertRet.toString());
                    return exeRet;
                }
                String detailMsg = String.format("系统消息  %d/%d", i+1,oldArray.length());
                notifyMessage(detailMsg);
                logger.info("fw_message new ret: "+ oldObj.optString("id"));
            }
        
        }catch(Exception ex){
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }
    
    public boolean channel_account(){
        // Copies mail accounts by rewriting each old row object in place and inserting it whole
        // into user.channel_account, so any old column not touched below is sent unchanged. Dates
        // become strings, booleans become integers, nested objects become JSON text, and three
        // folder paths in policy are translated into new sensestru node paths.
        boolean exeRet = true;
        try{
            String sql = "select * from dordenia_sys.ChannelAccount";
            JSONObject ret=oldDbService.execute(sql);
            JSONArray accountArray = null;
            if(ret.optInt("returncode") == 1){
                accountArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
            }
            else{
                exeRet = false;
                logger.error("channel_account old error: "+ret.toString());
                return exeRet;
            }
            
            if(accountArray != null && accountArray.length() > 0){
                for(int i = 0;i<accountArray.length();i++){
                    JSONObject accountObject = accountArray.getJSONObject(i);
                    if(!accountObject.isNull("isdefault")){
                        accountObject.put("isdefault", DataStoreUtil.getIntFromBoolean(accountObject.getBoolean("isdefault")));
                    }
                    if(!accountObject.isNull("lastReceivedDate")){
                        accountObject.put("lastReceivedDate", DataStoreUtil.getStringFromDate((Date) accountObject.get("lastReceivedDate")));
                    }
                    // The old key delete is renamed to isdelete and given an integer value.
                    if(!accountObject.isNull("delete")){
                        accountObject.put("isdelete", DataStoreUtil.getIntFromBoolean(accountObject.getBoolean("delete")));
                        accountObject.remove("delete");
                    }
                    if(!accountObject.isNull("extensions")){
                        accountObject.put("extensions", accountObject.getJSONObject("extensions").toString());
                    }
                    if(!accountObject.isNull("policy")){
                        JSONObject policy = accountObject.getJSONObject("policy");
                        
                        // Old folder paths are hyphen-joined names that must split into exactly
                        // four parts, and the fourth part is looked up as a height-4 sensestru
                        // node. For a-b-c-Inbox the lookup uses Inbox; a fullpathlist of
                        // {[1][5][20][10001]}{[2][9]} then yields [1][5][20][10001], the text
                        // between the first { and the first }. Any other number of parts fails the
                        // step, and so does a name with no node, because reading the first row of
                        // an empty result throws.
                        if(!policy.isNull("SAVE_AUTO_TODO_PATH")){
                            String[] path = policy.getString("SAVE_AUTO_TODO_PATH").split("-");
                            String nodepath = "";
                            if(path.length != 4){
                                exeRet = false;
                                logger.error("channel_account old error: SAVE_AUTO_TODO_PATH "+policy.getString("SAVE_AUTO_TODO_PATH"));
                                return exeRet;
                            }
                            String nodeName = path[3];
                            // Quotes in the name are doubled so the SQL literal stays intact; when
                            // several nodes share the name, only the first row returned is used.
                            JSONObject getNodePath = newSQLService.executeSQL("select fullPathList from sensestru where nodeName='"+nodeName.replace("'", "''")+"' and height=4");
                            if(getNodePath.optInt("returncode") != 1){
                                exeRet = false;
                                logger.error("channel_account new error:"+getNodePath.toString());
                            return exeRet;
                            }
                            String fullpath = getNodePath.getJSONArray("result").getJSONObject(0).getString("fullpathlist");
                            nodepath = fullpath.substring(fullpath.indexOf("{")+1, fullpath.indexOf("}"));
                            
                            policy.put("SAVE_AUTO_TODO_PATH", nodepath);
                        }
                        // Same translation as above, for the attachment save path key.
                        if(!policy.isNull("Save-Mail-Attach--Path")){
                            String[] path = policy.getString("Save-Mail-Attach--Path").split("-");
                            String nodepath = "";
                            if(path.length != 4){
                                exeRet = false;
                                logger.error("channel_account old error: Save-Mail-Attach--Path "+policy.getString("Save-Mail-Attach--Path"));
                                return exeRet;
                            }
                            String nodeName = path[3];
                            JSONObject getNodePath = newSQLService.executeSQL("select fullPathList from sensestru where nodeName='"+nodeName.replace("'", "''")+"' and height=4");
                            if(getNodePath.optInt("returncode") != 1){
                                exeRet = false;
                                logger.error("channel_account new error:"+getNodePath.toString());
                            return exeRet;
                            }
                            String fullpath = getNodePath.getJSONArray("result").getJSONObject(0).getString("fullpathlist");
                            nodepath = fullpath.substring(fullpath.indexOf("{")+1, fullpath.indexOf("}"));
                            policy.put("Save-Mail-Attach--Path", nodepath);
                        }    
                        // Same translation, for the content save path key.
                        if(!policy.isNull("Save-Mail-Content-Path")){
                            String[] path = policy.getString("Save-Mail-Content-Path").split("-");
                            String nodepath = "";
                            if(path.length != 4){
                                exeRet = false;
                                logger.error("channel_account old error: Save-Mail-Content-Path "+policy.getString("Save-Mail-Content-Path"));
                                return exeRet;
                            }
                            String nodeName = path[3];
                            JSONObject getNodePath = newSQLService.executeSQL("select fullPathList from sensestru where nodeName='"+nodeName.replace("'", "''")+"' and height=4");
                            if(getNodePath.optInt("returncode") != 1){
                                exeRet = false;
                                logger.error("channel_account new error:"+getNodePath.toString());
                            return exeRet;
                            }
                            String fullpath = getNodePath.getJSONArray("result").getJSONObject(0).getString("fullpathlist");
                            nodepath = fullpath.substring(fullpath.indexOf("{")+1, fullpath.indexOf("}"));
                            policy.put("Save-Mail-Content-Path", nodepath);
                        }
                        
                        
                        // The policy is stored back as JSON text once the path rewrites are done.
                        accountObject.put("policy", policy.toString());
                    }
                    JSONObject insertRet = newSQLService.insert("user.channel_account", accountObject);
                    if(insertRet.optInt("returncode") != 1){
                        exeRet = false;
                        logger.error("channel_account new error:"+insertRet.toString());
                        return exeRet;
                    }
                    notifyMessage("邮件帐户 "+accountObject.optString("accountname"));
                    logger.info("channel_account new ret: "+ accountObject.optString("id"));
                }
            }
        }catch(Exception ex){
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }
    
    public boolean channel_appinfo(){
        // Copies app info rows from the temp store in place, formatting createTime and
        // completeTime and turning extensions into JSON text; progress shows the same fixed
        // message for every row.
        boolean exeRet = true;
        try{
            String sql = "select * from dordenia_tempdb.ChannelAppInfo";
            JSONObject ret=oldDbService.execute(sql);
            JSONArray appinfoArray = null;
            if(ret.optInt("returncode") == 1){
                appinfoArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
            }
            else{
                exeRet = false;
                logger.error("channel_appinfo old error: "+ret.toString());
                return exeRet;
            }
            
            if(appinfoArray != null && appinfoArray.length() > 0){
                for(int i = 0;i<appinfoArray.length();i++){
                    JSONObject appinfoObject = appinfoArray.getJSONObject(i);
                    if(!appinfoObject.isNull("createTime")){
                        appinfoObject.put("createTime", DataStoreUtil.getStringFromDate((Date) appinfoObject.get("createTime")));
                    }
                    if(!appinfoObject.isNull("completeTime")){
                        appinfoObject.put("completeTime", DataStoreUtil.getStringFromDate((Date) appinfoObject.get("completeTime")));
                    }
                    if(!appinfoObject.isNull("extensions")){
                        appinfoObject.put("extensions", appinfoObject.getJSONObject("extensions").toString());
                    }

                    JSONObject insertRet = newSQLService.insert("user.channel_appinfo", appinfoObject);
                    if(insertRet.optInt("returncode") != 1){
                        exeRet = false;
                        logger.error("channel_appinfo new error:"+insertRet.toString());
                        return exeRet;
                    }
                    notifyMessage("邮件配置信息");
                    logger.info("channel_appinfo new ret: "+ appinfoObject.optString("id"));
                    
                }
            }
        }catch(Exception ex){
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }
    
    public boolean channel_channelDef(){  
        // Copies channel definitions that are not already in user.channel_channel, matched on name
        // and domain with quotes doubled. Protocol entries lose their id before being stored as
        // JSON text, and actions become JSON text. An old extensions object replaces extension, so
        // when both exist, extensions wins.
        boolean exeRet = true;
        try{
            String sql = "select * from dordenia_sys.channel";
            JSONObject ret=oldDbService.execute(sql);
            JSONArray channelArray = null;
            if(ret.optInt("returncode") == 1){
                channelArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
            }
            else{
                exeRet = false;
                logger.error("channel_channelDef old error: "+ret.toString());
                return exeRet;
            }
            
            if(channelArray != null && channelArray.length() > 0){
                for(int i = 0;i<channelArray.length();i++){
                    JSONObject channelObject = channelArray.getJSONObject(i);
                    // A failed lookup ends the step; a row lacking name or domain makes getString
                    // throw, which fails the step too.
                    JSONObject query = newSQLService.query("user.channel_channel", "name,domain", "name='"+channelObject.getString("name").replace("'", "''")+"' and domain='"+channelObject.getString("domain").replace("'", "''")+"'", "");
                    if(query.optInt("returncode") != 1){
                        exeRet = false;
                        logger.error("channel_channelDef new error: "+query.toString());
                        return exeRet;
                    }
                    // skip channels that already exist in the new database
                    if(query.getJSONArray("result").length()>0){
                        continue;
                    }
                    if(!channelObject.isNull("protocols")){
                        JSONArray protocols = channelObject.getJSONArray("protocols");
                        JSONArray proNews = new JSONArray();
                        for(int j = 0;j<protocols.length(); j++){
                            JSONObject pro = protocols.getJSONObject(j);
                            pro.remove("id");
                            proNews.put(pro);
                        }
                        
                        channelObject.put("protocols", proNews.toString());
                         
                    }
                    if(!channelObject.isNull("actions")){
                        channelObject.put("actions", channelObject.getJSONArray("actions").toString());
                    }
                    if(!channelObject.isNull("extension")){
                        channelObject.put("extension", channelObject.getJSONObject("extension").toString());
                    }
                    if(!channelObject.isNull("extensions")){
                        channelObject.put("extension", channelObject.getJSONObject("extensions").toString());
                        channelObject.remove("extensions");
                    }
                    JSONObject insertRet = newSQLService.insert("user.channel_channel", channelObject);
                    if(insertRet.optInt("returncode") != 1){
                        exeRet = false;
                        logger.error("channel_channelDef new error:"+insertRet.toString());
                        return exeRet;
                    }
                    // Skipped channels still advance i, so the counter can jump, for example from
                    // 1/5 straight to 3/5.
                    String detailMsg = String.format("沟通渠道配置  %d/%d", i+1,channelArray.length());
                    notifyMessage(detailMsg);
                    logger.info("channel_channelDef new ret: "+ channelObject.optString("id"));
                }
            }
        }catch(Exception ex){
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }
    
    public boolean channel_contact(){  
        // Copies contacts, converting hasLinkPipsContact to an integer and inserting the rest of
        // the row unchanged.
        boolean exeRet = true;
        try{
            String sql = "select * from dordenia_tempdb.ChannelContact";
            JSONObject ret=oldDbService.execute(sql);
            JSONArray contactArray = null;
            if(ret.optInt("returncode") == 1){
                contactArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
            }
            else{
                exeRet = false;
                logger.error("channel_contact old error: "+ret.toString());
                return exeRet;
            }
            
            if(contactArray != null && contactArray.length() > 0){
                for(int i = 0;i<contactArray.length();i++){
                    JSONObject contactObject = contactArray.getJSONObject(i);
                    if(!contactObject.isNull("hasLinkPipsContact")){
                        contactObject.put("hasLinkPipsContact", DataStoreUtil.getIntFromBoolean(contactObject.getBoolean("hasLinkPipsContact")));
                    }
                    JSONObject insertRet = newSQLService.insert("user.channel_contact", contactObject);
                    if(insertRet.optInt("returncode") != 1){
                        exeRet = false;
                        logger.error("channel_contact new error:"+insertRet.toString());
                        return exeRet;
                    }
                    String detailMsg = String.format("沟通联系人  %d/%d", i+1,contactArray.length());
                    notifyMessage(detailMsg);
                    logger.info("channel_contact new ret: "+ contactObject.optString("id"));
                }
            }
        }catch(Exception ex){
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }

	
	public boolean channel_file() {
		// Moves each stored attachment file: the old store writes the binary to the working
		// directory's temp folder under its own name, and the file is then uploaded into the data
		// field of the channel_attachment row whose id matches. channel_message, one step earlier,
		// inserts attachment rows whose id is the stored file name cut at its first dot, the same
		// derivation used here. The files stay in that temp folder after upload, the same folder
		// channel_message points message bodies at.
		boolean exeRet = true;
		try {
			String sql = "select * from dordenia_tempdb.fs.files";
			JSONObject ret = oldDbService.execute(sql);
			JSONArray fileArray = null;
			if (ret.optInt("returncode") != 1) {
				exeRet = false;
				logger.error("channel_file dordenia_tempdb.fs.files old error: " + ret.toString());
				return exeRet;
			}
			fileArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
			if (fileArray != null && fileArray.length() > 0) {
				for (int i = 0; i < fileArray.length(); i++) {
					JSONObject fileObject = fileArray.getJSONObject(i);
					String filename = fileObject.getString("filename");
					String tempDir = System.getProperty("user.dir") + "/temp/";
					// getbinary is a command of the old store that copies the stored binary named
					// filename out to the given local path.
					sql = "getbinary " + filename + " from dordenia_tempdb to " + tempDir + filename;
					JSONObject getFileRet = oldDbService.execute(sql);
					if (getFileRet.optInt("returncode") != 1) {
						exeRet = false;
						logger.error("channel_file getbinary old error: " + getFileRet.toString());
						return exeRet;
					}
					// The attachment id is the file name without its extension
					String id = filename;
					// For report.final.pdf, the id is report: the name is cut at its first dot.
					if(id.contains(".")){
						id = id.substring(0,id.indexOf(".") );
					}
					JSONObject uploadFile = newFileService.uploadFile("channel_attachment", "data", "id='" + id + "'",
							tempDir + filename);
					if (uploadFile.optInt("returncode") != 1) {
						exeRet = false;
						logger.error("channel_file upload new error: " + uploadFile.toString());
						return exeRet;
					}

					String detailMsg = String.format("沟通附件  %d/%d", i + 1, fileArray.length());
					notifyMessage(detailMsg);
					logger.info("channel_file upload new ret: " + filename);
				}
			}
		} catch (Exception ex) {
			exeRet = false;
			logger.error(OriLog.logStack(ex));
		}
		return exeRet;
	}

	
	public boolean channel_task() {
		// Copies only tasks that are MessageSend or not yet HANDLED; other handled tasks are left
		// behind. Dates become strings and extensions become JSON text before the whole row is
		// inserted.
		boolean exeRet = true;
		try {
			String sql = "select * from dordenia_tempdb.ChannelHandleTask"
					+ " where taskType='MessageSend' or handleStatus!='HANDLED'";
			JSONObject ret = oldDbService.execute(sql);
			JSONArray taskArray = null;
			if (ret.optInt("returncode") != 1) {
				exeRet = false;
				logger.error("channel_task old error: " + ret.toString());
				return exeRet;
			}
			taskArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
			if (taskArray != null && taskArray.length() > 0) {
				for (int i = 0; i < taskArray.length(); i++) {
					JSONObject taskObject = taskArray.getJSONObject(i);
					if(!taskObject.isNull("handleTime") ) {
						taskObject.put("handleTime", DataStoreUtil.getStringFromDate((Date) taskObject.get("handleTime")));
					}
					if(!taskObject.isNull("completeTime") ) {
						taskObject.put("completeTime", DataStoreUtil.getStringFromDate((Date) taskObject.get("completeTime")));
					}
						
					if(!taskObject.isNull("extensions") ) {
						taskObject.put("extensions", taskObject.getJSONObject("extensions").toString());
					}
					JSONObject insertRet = newSQLService.insert("user.channel_handletask", taskObject);
					if (insertRet.optInt("returncode") != 1) {
							exeRet = false;
							logger.error("channel_task new error: " + insertRet.toString());
							return exeRet;
					}
					String detailMsg = String.format("沟通任务记录  %d/%d", i + 1, taskArray.length());
					notifyMessage(detailMsg);
					logger.info("channel_task new ret: " + taskObject.optString("id"));
				}
			}
		} catch (Exception ex) {
			exeRet = false;
			logger.error(OriLog.logStack(ex));
		}
		return exeRet;
	}

	
	public boolean channel_message() {
		// Copies messages together with their attachment rows. Each message row is reshaped in
		// place: dates become strings, toAddr and extensions become JSON text, flags are
		// flattened, attachments are split out into user.channel_attachment, and file links in the
		// body are rewritten. Attachments are inserted before their message, so if the message
		// insert fails, its attachment rows remain and the step ends.
		boolean exeRet = true;
		try {
				String sql = "select * from dordenia_tempdb.ChannelMessage";
				
				JSONObject ret = oldDbService.execute(sql);
				JSONArray messageArray = null;
				if (ret.optInt("returncode") != 1) {
					exeRet = false;
					logger.error("channel_message ChannelMessage old error: " + ret.toString());
					return exeRet;
				}
				messageArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
				if (messageArray != null && messageArray.length() > 0) {
					for (int i = 0; i < messageArray.length(); i++) {
						JSONObject messageObject = messageArray.getJSONObject(i);
						if(!messageObject.isNull("sentDate") ) {
							messageObject.put("sentDate", DataStoreUtil.getStringFromDate((Date) messageObject.get("sentDate")));
						}
						if(!messageObject.isNull("receivedDate") ) {
							messageObject.put("receivedDate", DataStoreUtil.getStringFromDate((Date) messageObject.get("receivedDate")));
						}
						if(!messageObject.isNull("toAddr") ) {
							messageObject.put("toAddr", messageObject.getJSONArray("toAddr").toString());
						}
						if(!messageObject.isNull("extensions") ) {
							messageObject.put("extensions", messageObject.getJSONObject("extensions").toString());
						}
						// Flatten the flags object into flags_<name> columns
						if(!messageObject.isNull("flags")) {
							JSONObject flags = messageObject.getJSONObject("flags");
							
							// Each flag key k becomes a column flags_k, so {seen:1} becomes
							// flags_seen set to 1. A flag value that is not an Integer fails the
							// cast, and with it the step.
							for (Map.Entry<String, Object> en : flags.getMap().entrySet()) {
								messageObject.put("flags_"+en.getKey(), (Integer)en.getValue());
							}
							messageObject.remove("flags");
						}
						if(!messageObject.isNull("attachments")) {
							JSONArray array = messageObject.getJSONArray("attachments");
							int attaSum = 0;
							for (int j = 0; j < array.length(); j++) {
								JSONObject attachObject = array.getJSONObject(j);
								// Each attachment carries its message's messageID; getString
								// throws if the message has none.
								attachObject.put("messageID", messageObject.getString("messageID"));
								if(!attachObject.isNull("id")) {
									// The old attachment id is a numeric string that becomes the
									// sequence number SNO; a non-numeric id throws and fails the
									// step.
									attachObject.put("SNO",Integer.parseInt(  attachObject.getString("id") ));
									attachObject.remove("id");
								}
								if(!attachObject.isNull("fileId") ) {
									// fileId holds the stored file name as bytes. Cut at the first
									// dot, it becomes the attachment id, the same id channel_file
									// uploads into.
									String fileId = new String((byte[]) attachObject.get("fileId")) ;
									if(fileId.contains(".")){
										fileId = fileId.substring(0,fileId.indexOf(".") );
									}
									attachObject.remove("fileId");
									attachObject.put("id", fileId);
								}
								// Attachments without a file id are not stored and do not count
								// toward hasattach.
								if (!attachObject.isNull("id") && !attachObject.getString("id").isEmpty()) {
									if(!attachObject.isNull("isDelSrcFile") ) {
										attachObject.put("isDelSrcFile", DataStoreUtil.getIntFromBoolean(attachObject.getBoolean("isDelSrcFile")) );
									}
									JSONObject insertRet = newSQLService.insert("user.channel_attachment", attachObject);
									if (insertRet.optInt("returncode") != 1) {
											exeRet = false;
											logger.error("channel_message channel_attachment new error: " + insertRet.toString());
											return exeRet;
									}
									attaSum += 1;
								}
							}
							messageObject.remove("attachments");
							// hasattach is set to 1 only when at least one attachment row was
							// written; otherwise the key is left unset.
							if (attaSum > 0) {
								messageObject.put("hasattach", 1);
							}
						}
						if(!messageObject.isNull("hascounted") ) {
							messageObject.put("hascounted", DataStoreUtil.getIntFromBoolean(messageObject.getBoolean("hascounted"))  );
						}
						// Point temp file links in the body to the local temp directory
						if (!messageObject.isNull("body")) {
							String body = messageObject.getString("body");
							// Matches file:/ followed by a run of characters other than
							// whitespace, |, ^ and >, ending in /temp/. Because the match is
							// greedy, it stops at the last /temp/ before a delimiter.
							String pattern = "file:/[^\\s|^>]+/temp/";
							Matcher matcher = Pattern.compile(pattern).matcher(body);
							while (matcher.find()) {
								// Backslashes in the working directory become forward slashes.
								// With working directory D:\app, file:/C:/old/temp/a.png becomes
								// file:/D:/app/temp/a.png.
								String tempDir = System.getProperty("user.dir").replaceAll("\\\\", "/") + "/temp/";
								// replace swaps every occurrence of the matched text, not only
								// this match.
								body = body.replace(matcher.group(), "file:/" + tempDir);
							}
							messageObject.put("body", body);
						}
						JSONObject insertRet = newSQLService.insert("user.channel_message", messageObject);
						if (insertRet.optInt("returncode") != 1) {
								exeRet = false;
								logger.error("channel_message channel_message new error: " + insertRet.toString());
								return exeRet;
						}
						String detailMsg = String.format("沟通消息  %d/%d", i + 1, messageArray.length());
						notifyMessage(detailMsg);
						
						logger.info("channel_message channel_message new ret: " + messageObject.optString("id"));
					}
				}
		} catch (Exception ex) {
			exeRet = false;
			logger.error(OriLog.logStack(ex));
		}
		return exeRet;
	}


	public boolean channel_messagebarathrum() {
		// Copies deletion records unchanged, one row at a time.
		boolean exeRet = true;
		try {
			String sql = "select * from dordenia_tempdb.MessageBarathrum";
			JSONObject ret = oldDbService.execute(sql);
			JSONArray barathrumArray = null;
			if (ret.optInt("returncode") != 1) {
				exeRet = false;
				logger.error("channel_messagebarathrum old error: " + ret.toString());
				return exeRet;
			}
			barathrumArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
			if (barathrumArray != null && barathrumArray.length() > 0) {
				for (int i = 0; i < barathrumArray.length(); i++) {
					JSONObject barathrumObject = barathrumArray.getJSONObject(i);
					
					JSONObject insertRet = newSQLService.insert("user.channel_messagebarathrum", barathrumObject);
					if (insertRet.optInt("returncode") != 1) {
							exeRet = false;
							logger.error("channel_messagebarathrum new error: " + insertRet.toString());
							return exeRet;
					}
					String detailMsg = String.format("沟通消息删除记录  %d/%d", i + 1, barathrumArray.length());
					notifyMessage(detailMsg);
					logger.info("channel_messagebarathrum new ret: " + barathrumObject.optString("id"));
				}
			}
		} catch (Exception ex) {
			exeRet = false;
			logger.error(OriLog.logStack(ex));
		}
		return exeRet;
	}

	public boolean timeflow_timecard() {
		// Copies time cards, one per isid, translating each category through transferInfocat and
		// marking cards whose code contains [2003] as main cards. After each insert,
		// version-specific helpers adjust infopiece rows or record sync updates, depending on the
		// old 1.x version. An unparsable version string throws before the query and fails the
		// step; the follow-up helpers log their own errors without failing it.
		boolean exeRet = true;
		try {
			String sql = "select * from TFDB.TIMEFLOWIS";
			JSONObject ret = oldDbService.execute(sql);
			JSONArray timeflowisArray = null;
			JSONObject timeflowis = null;
			String infocat_new ="";
			// The version is read once per step and parsed as a double, so "1.6" gives 1.6; it
			// selects the follow-up branch below.
			String versionNo = Dordenia1xto20DataMigrateUtil.get1XVersion();
			Double versionDoubleValue = Double.parseDouble(versionNo);
			List<String> isids = new ArrayList<String>();
			if (ret.optInt("returncode") != 1) {
				exeRet = false;
				logger.error("timeflow_timecard old error: " + ret.toString());
				return exeRet;
			}
			timeflowisArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
			for (int i = 0; i < timeflowisArray.length(); i++) {
				timeflowis = timeflowisArray.getJSONObject(i);
				JSONObject insertObj = new JSONObject();
				insertObj.put("id", timeflowis.optString("id"));
				insertObj.put("title", timeflowis.optString("title"));
				insertObj.put("isid", timeflowis.optString("isid"));
				insertObj.put("type", timeflowis.optInt("type"));
				
				infocat_new = transferInfocat(timeflowis.optString("infocat"));

				
				insertObj.put("infocat", infocat_new);
				insertObj.put("starttime", DataStoreUtil.getStringFromDate((Date) timeflowis.opt("starttime")));
				insertObj.put("endtime", DataStoreUtil.getStringFromDate((Date) timeflowis.opt("endtime")));
				insertObj.put("ispastanchor", DataStoreUtil.getIntFromBoolean( timeflowis.optBoolean("isPastAnchor") ) );
				insertObj.put("labeladdress", timeflowis.optString("labeladdress"));
				insertObj.put("srctype", timeflowis.optInt("srcType"));
				insertObj.put("srcchannel", timeflowis.optString("srcChannel"));
				insertObj.put("tpid", timeflowis.optString("tpid"));
				// transferInfocat emits [2003] for ten old categories. Cards in those become main
				// cards; all others do not, including unmapped cards, whose category is empty.
				if(infocat_new.contains("[2003]") ) {
					insertObj.put("ismaincard", 1);
				}else {
					insertObj.put("ismaincard", 0);
				}
				// Only one card per isid is migrated
				if(isids == null && isids.isEmpty()) {
					isids.add(timeflowis.optString("isid"));
				}else {
					// isids starts empty, so each card is decided here: an isid seen before skips
					// the row, and the skip also bypasses the version follow-ups. Rows are taken
					// in query order, so the first card for each isid is the one kept.
					if(isids.contains(  timeflowis.optString("isid") ) ) {
						continue;
					}else {
						isids.add(timeflowis.optString("isid"));
					}
				}
				JSONObject insertRet = newSQLService.insert("user.timeflow_timecard", insertObj);
				if (insertRet.optInt("returncode") != 1) {
					exeRet = false;
					logger.error("timeflow_timecard new error:" + insertRet.toString());
					return exeRet;
				}
				// The counter uses i, so skipped duplicates make it jump.
				String detailMsg = String.format("时间流卡片 %d/%d", i + 1, timeflowisArray.length());
				notifyMessage(detailMsg);
				logger.info("timeflow_timecard new ret: " + timeflowis.optString("id"));

				
				// Version specific follow-up updates depending on the 1.x source version
				if (versionDoubleValue <= 1.4) {
					fromVersion14(infocat_new, timeflowis);
					fromversion14_pastanchor(timeflowis);
				} else if (versionDoubleValue <= 1.6) {
					
					fromVersion16(infocat_new, timeflowis);
					
					fromversion14_pastanchor(timeflowis);
					fromversion16_update(versionNo, timeflowis, infocat_new);
					
				} else if (versionDoubleValue <= 1.7) {
					fromversion17_pastanchor(versionNo, timeflowis, infocat_new);
				}
				
			}
		} catch (Exception ex) {
			exeRet = false;
			logger.error("timeflow_timecard throws an exception");
			logger.error(OriLog.logStack(ex));
		}
		return exeRet;
	}

	/**
	 * For cards whose category contains [2005], calls recordUpdate with a fixed first argument, 1,
	 * the card id and "1".
	 */
	private void fromVersion14(String infocat_new, JSONObject timeflowis) {
		if(infocat_new.contains("[2005]")) {
			DataSyncService.getInstance().recordUpdate("a3447940-3682-1350-c354-47e751052", 1, timeflowis.optString("id"), "1");
		}
	}

	/**
	 * The ten codes listed are exactly the [2003] leaves that transferInfocat produces, so every
	 * mapped card in that group gets the same sync update as in fromVersion14.
	 */
	private void fromVersion16(String infocat_new, JSONObject timeflowis) {
		if(infocat_new.contains("[2003][1019]") 
				|| infocat_new.contains("[2003][1045]") 
				 || infocat_new.contains("[2003][1068]") 
				  || infocat_new.contains("[2003][1095]") 
				   || infocat_new.contains("[2003][1146]") 
				    || infocat_new.contains("[2003][1163]") 
				     || infocat_new.contains("[2003][1173]") 
				      || infocat_new.contains("[2003][1202]") 
				       || infocat_new.contains("[2003][1228]") 
				        || infocat_new.contains("[2003][1261]") 
				) {
			DataSyncService.getInstance().recordUpdate("a3447940-3682-1350-c354-47e751052", 1, timeflowis.optString("id"), "1");
		}
	}
	
	/**
	 * For cards flagged isPastAnchor, copies the flag into source.srcData of the matching
	 * infopiece row and writes the row back with its existing modifyDate, so infosnippet must
	 * already have inserted the piece. A missing row is skipped silently; failed queries and
	 * updates, and exceptions such as a source without srcData, are only logged.
	 */
	private void fromversion14_pastanchor(JSONObject timeflowis) {
		if(timeflowis.optBoolean("isPastAnchor") ) {
			try {
				StringBuilder sqlinfo = new StringBuilder();
				sqlinfo.append("select * from infopiece where infoid = '");
				sqlinfo.append(timeflowis.optString("isid"));
				sqlinfo.append("'");
				JSONObject executeSQL = newSQLService.executeSQL(sqlinfo.toString());
				if(executeSQL.optInt("returncode")!=1) {
					logger.error("select infopiece error: " + executeSQL.toString());
				}else {
					JSONArray jSONArray = executeSQL.getJSONArray("result");
					if(jSONArray.length()>=1) {
						JSONObject jsobj = jSONArray.getJSONObject(0);
						JSONObject sourceData = new JSONObject(jsobj.optString("source"));
						sourceData.optJSONObject("srcData").put("isPastAnchor", timeflowis.optBoolean("isPastAnchor"));
						JSONObject updateData = new JSONObject();
						updateData.put("source", sourceData);
						updateData.put("modifyDate", getModifyDate(timeflowis.optString("isid")) );
						PipsResponse update = newSQLService.update("1", "user.infopiece", updateData, "infoid='"+ timeflowis.optString("isid") +"'");
						if(update.getReturnCode()!=200) {
							logger.error("update infopiece error: " + executeSQL.toString());
						}
						
					}
				}
			}catch(Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}
	
	/**
	 * Applies only to the exact version "1.7": it repeats the past-anchor copy of
	 * fromversion14_pastanchor, then records sync updates for cards in categories [2005][1256] or
	 * [2005][1148].
	 */
	private void fromversion17_pastanchor(String versionNo, JSONObject timeflowis, String infocat_new) {
		if(versionNo.equals("1.7")){
			if(timeflowis.optBoolean("isPastAnchor") ) {
				try {
					StringBuilder sqlinfo = new StringBuilder();
					sqlinfo.append("select * from infopiece where infoid = '");
					sqlinfo.append(timeflowis.optString("isid"));
					sqlinfo.append("'");
					JSONObject executeSQL = newSQLService.executeSQL(sqlinfo.toString());
					if(executeSQL.optInt("returncode")!=1) {
						logger.error("select infopiece error: " + executeSQL.toString());
					}else {
						JSONArray jSONArray = executeSQL.getJSONArray("result");
						if(jSONArray.length()>=1) {
							JSONObject jsobj = jSONArray.getJSONObject(0);
							JSONObject sourceData = new JSONObject(jsobj.optString("source"));
							sourceData.optJSONObject("srcData").put("isPastAnchor", timeflowis.optBoolean("isPastAnchor"));
							JSONObject updateData = new JSONObject();
							updateData.put("source", sourceData);
							updateData.put("modifyDate", getModifyDate(timeflowis.optString("isid")) );
							PipsResponse update = newSQLService.update("1", "user.infopiece", updateData, "infoid='"+ timeflowis.optString("isid") +"'");
							if(update.getReturnCode()!=200) {
								logger.error("update infopiece error: " + executeSQL.toString());
							}
							
						}
					}
				}catch(Exception ex) {
					logger.error(OriLog.logStack(ex));
				}
			}
			if(infocat_new.contains("[2005][1256]") 
					|| infocat_new.contains("[2005][1148]") 
					) {
					DataSyncService.getInstance().recordUpdate("a3447940-3682-1350-c354-47e751052", 1, timeflowis.optString("id"), "1");
			}
		}
	}

	/**
	 * Records sync updates for the two [2005] leaves 1256 and 1148; versionNo is not consulted.
	 */
	private void fromversion16_update(String versionNo, JSONObject timeflowis, String infocat_new) {
		if(infocat_new.contains("[2005][1256]") 
				|| infocat_new.contains("[2005][1148]") 
				) {
				DataSyncService.getInstance().recordUpdate("a3447940-3682-1350-c354-47e751052", 1, timeflowis.optString("id"), "1");
		}
				
	}

	// Maps an old category path to its new category code; empty when unknown.
	private String transferInfocat(String infocat_old) {
		// Old categories are exact hyphen-joined path strings, and new codes have the form
		// [2][group][leaf]. The match is exact, so a path with extra spaces or another level
		// returns the empty string, just as an empty input does.
		String infocat_new = "";
		if ("".equals(infocat_old)) {
			return infocat_new;
		}
		if (infocat_old.equals("信息类别-待办事宜-工作待办事宜")) {
			infocat_new = "[2][2005][1069]";
		} else if (infocat_old.equals("信息类别-待办事宜-家居待办事宜")) {
			infocat_new = "[2][2005][1020]";
		} else if (infocat_old.equals("信息类别-待办事宜-个人待办事宜")) {
			infocat_new = "[2][2005][1046]";
		} else if (infocat_old.equals("信息类别-待办事宜-朋友待办事宜")) {
			infocat_new = "[2][2005][1099]";
		} else if (infocat_old.equals("信息类别-待办事宜-一般待办事宜")) {
			infocat_new = "[2][2005][1138]";
		} else if (infocat_old.equals("信息类别-待办事宜-家长承诺")) {
			infocat_new = "[2][2005][1148]";
		} else if (infocat_old.equals("信息类别-待办事宜-亲属待办事宜")) {
			infocat_new = "[2][2005][1164]";
		} else if (infocat_old.equals("信息类别-待办事宜-兼职待办事宜")) {
			infocat_new = "[2][2005][1174]";
		} else if (infocat_old.equals("信息类别-待办事宜-社团待办事宜")) {
			infocat_new = "[2][2005][1203]";
		} else if (infocat_old.equals("信息类别-待办事宜-校园待办事宜")) {
			infocat_new = "[2][2005][1229]";
		} else if (infocat_old.equals("信息类别-待办事宜-外出准备事项")) {
			infocat_new = "[2][2005][1256]";
		} else if (infocat_old.equals("信息类别-待办事宜-外出待办事宜")) {
			infocat_new = "[2][2005][1258]";
		} else if (infocat_old.equals("信息类别-通知通告-工作通知通告")) {
			infocat_new = "[2][2015][1070]";
		} else if (infocat_old.equals("信息类别-通知通告-社交通知通告")) {
			infocat_new = "[2][2015][1096]";
		} else if (infocat_old.equals("信息类别-通知通告-育子通知通告")) {
			infocat_new = "[2][2015][1144]";
		} else if (infocat_old.equals("信息类别-通知通告-兼职通知通告")) {
			infocat_new = "[2][2015][1175]";
		} else if (infocat_old.equals("信息类别-通知通告-社团通知通告")) {
			infocat_new = "[2][2015][1204]";
		} else if (infocat_old.equals("信息类别-通知通告-校园通知通告")) {
			infocat_new = "[2][2015][1238]";
		} else if (infocat_old.equals("信息类别-备忘杂记-家居纪念日")) {
			infocat_new = "[2][2003][1019]";
		} else if (infocat_old.equals("信息类别-备忘杂记-个人纪念日")) {
			infocat_new = "[2][2003][1045]";
		} else if (infocat_old.equals("信息类别-备忘杂记-工作纪念日")) {
			infocat_new = "[2][2003][1068]";
		} else if (infocat_old.equals("信息类别-备忘杂记-社交纪念日")) {
			infocat_new = "[2][2003][1095]";
		} else if (infocat_old.equals("信息类别-备忘杂记-育子纪念日")) {
			infocat_new = "[2][2003][1146]";
		} else if (infocat_old.equals("信息类别-备忘杂记-亲属纪念日")) {
			infocat_new = "[2][2003][1163]";
		} else if (infocat_old.equals("信息类别-备忘杂记-兼职纪念日")) {
			infocat_new = "[2][2003][1173]";
		} else if (infocat_old.equals("信息类别-备忘杂记-社团纪念日")) {
			infocat_new = "[2][2003][1202]";
		} else if (infocat_old.equals("信息类别-备忘杂记-校园纪念日")) {
			infocat_new = "[2][2003][1228]";
		} else if (infocat_old.equals("信息类别-备忘杂记-外出纪念日")) {
			infocat_new = "[2][2003][1261]";
		} else if (infocat_old.equals("信息类别-通讯录-朋友信息")) {
			infocat_new = "[2][2002][1104]";
		} else if (infocat_old.equals("信息类别-通讯录-一般联系人")) {
			infocat_new = "[2][2002][1136]";
		} else if (infocat_old.equals("信息类别-通讯录-小朋友信息")) {
			infocat_new = "[2][2002][1151]";
		} else if (infocat_old.equals("信息类别-通讯录-兼职通讯录")) {
			infocat_new = "[2][2002][1193]";
		} else if (infocat_old.equals("信息类别-通讯录-同学通讯录")) {
			infocat_new = "[2][2002][1250]";
		} else if (infocat_old.equals("信息类别-通讯录-社团通讯录")) {
			infocat_new = "[2][2002][1222]";
		} else if (infocat_old.equals("信息类别-通讯录-亲属通讯录")) {
			infocat_new = "[2][2002][1166]";
		} else if (infocat_old.equals("信息类别-通讯录-老师信息")) {
			infocat_new = "[2][2002][1150]";
		} else if (infocat_old.equals("信息类别-通讯录-就医信息")) {
			infocat_new = "[2][2002][1114]";
		} else if (infocat_old.equals("信息类别-通讯录-工作通讯录")) {
			infocat_new = "[2][2002][1088]";
		} else if (infocat_old.equals("信息类别-账户资料-银行账户")) {
			infocat_new = "[2][2007][1031]";
		} else if (infocat_old.equals("信息类别-账户资料-股票账户")) {
			infocat_new = "[2][2007][1032]";
		} else if (infocat_old.equals("信息类别-账户资料-消费卡")) {
			infocat_new = "[2][2007][1033]";
		} else if (infocat_old.equals("信息类别-账户资料-保险记录")) {
			infocat_new = "[2][2007][1034]";
		} else if (infocat_old.equals("信息类别-账户资料-其他账户")) {
			infocat_new = "[2][2007][1038]";
		} else if (infocat_old.equals("信息类别-账户资料-个人资质证件")) {
			infocat_new = "[2][2007][1052]";
		} else if (infocat_old.equals("信息类别-账户资料-工作资质证件信息")) {
			infocat_new = "[2][2007][1087]";
		} else if (infocat_old.equals("信息类别-账户资料-兼职资质证件信息")) {
			infocat_new = "[2][2007][1192]";
		} else if (infocat_old.equals("信息类别-账户资料-社团资质证件信息")) {
			infocat_new = "[2][2007][1221]";
		} else if (infocat_old.equals("信息类别-人物档案资料-个人档案资料")) {
			infocat_new = "[2][2011][1061]";
		} else if (infocat_old.equals("信息类别-人物档案资料-工作人物档案资料")) {
			infocat_new = "[2][2011][1084]";
		} else if (infocat_old.equals("信息类别-人物档案资料-友人档案资料")) {
			infocat_new = "[2][2011][1103]";
		} else if (infocat_old.equals("信息类别-人物档案资料-一般人物档案资料")) {
			infocat_new = "[2][2011][1141]";
		} else if (infocat_old.equals("信息类别-人物档案资料-兼职人物档案资料")) {
			infocat_new = "[2][2011][1189]";
		} else if (infocat_old.equals("信息类别-人物档案资料-社团人物档案资料")) {
			infocat_new = "[2][2011][1218]";
		}
		return infocat_new;
	}
	public boolean timeflow_pipsobj() {
		// Copies intermediate time-flow objects, flattening the nested data object into columns
		// and translating its category; timerflag is 1 for every type except 3. A row without data
		// throws and fails the step. A failed insert breaks the loop with false and leaves earlier
		// rows written.
		boolean exeRet = true;
		try {
			String sql = "select * from TFDB.PIPSOBJ";
			JSONObject ret = oldDbService.execute(sql);
				JSONArray pipsobjArray = null;
				JSONObject pipsobj = null;
				JSONObject dataobj = null;
				if (ret.optInt("returncode") == 1) {
					pipsobjArray = ret.getJSONArray("result").getJSONObject(0)
							.getJSONArray("result");
					for (int i = 0; i < pipsobjArray.length(); i++) {
						pipsobj = pipsobjArray.getJSONObject(i);
						JSONObject insertObj = new JSONObject();
						insertObj.put("id", pipsobj.optString("id"));
						insertObj.put("tpid", pipsobj.optString("tpid"));
						insertObj.put("isid", pipsobj.optString("isid"));
						insertObj.put("type", pipsobj.optInt("type"));
						insertObj.put("starttime", DataStoreUtil
								.getStringFromDate((Date) pipsobj
										.opt("starttime")));
						insertObj.put("endtime", DataStoreUtil
								.getStringFromDate((Date) pipsobj
										.opt("endtime")));
						dataobj = pipsobj.optJSONObject("data");
						insertObj.put("infocat", transferInfocat(dataobj
								.optString("infocat")));
						insertObj.put("localtitle", dataobj
								.optString("localtitle"));
						insertObj.put("destpersonname", dataobj
								.optString("destpersonname"));
						insertObj.put("beforetimelen", dataobj
								.optInt("beforetimelen"));
						insertObj.put("aftertimelen", dataobj
								.optInt("aftertimelen"));
						insertObj.put("labeladdress", dataobj
								.optString("labeladdress"));
						// infodata receives the source object itself, not JSON text.
						insertObj.put("infodata", dataobj
								.optJSONObject("source"));
						if (pipsobj.optInt("type") != 3) {
							insertObj.put("timerflag", 1);
						} else {
							insertObj.put("timerflag", 0);
						}
						JSONObject insertRet = newSQLService.insert(
								"user.timeflow_pipsobject", insertObj);
						if (insertRet.optInt("returncode") == 1) {
							String detailMsg = String.format("时间流中间数据 %d/%d",
									i + 1, pipsobjArray.length());
							notifyMessage(detailMsg);
							logger.info("timeflow_pipsobj new ret: "
									+ pipsobj.optString("id"));
							continue;
						} else {
							exeRet = false;
							logger.error("timeflow_pipsobj new error:"
									+ insertRet.toString());
							break;
						}
					}
				} else {
					exeRet = false;
					logger.error("timeflow_pipsobj old error: "
							+ ret.toString());
				}
		} catch (Exception ex) {
			exeRet = false;
			logger.error("timeflow_pipsobj throws an exception");
			logger.error(OriLog.logStack(ex));
		}
		return exeRet;
	}

	public boolean timeflow_timecardrelation() {
		// Copies card relations; recentYear is written as recentyear, and count defaults to 0 when
		// absent.
		boolean exeRet = true;
		try {
			String sql = "select * from TFDB.TIMECARDRELATION";
			JSONObject ret = oldDbService.execute(sql);
				JSONArray tcRelationArray = null;
				JSONObject timecardrelation = null;
				if (ret.optInt("returncode") == 1) {
					tcRelationArray = ret.getJSONArray("result")
							.getJSONObject(0).getJSONArray("result");
					for (int i = 0; i < tcRelationArray.length(); i++) {
						timecardrelation = tcRelationArray.getJSONObject(i);
						JSONObject insertObj = new JSONObject();
						insertObj.put("id", timecardrelation.optString("id"));
						insertObj.put("timecardid", timecardrelation
								.optString("timecardid"));
						insertObj.put("isid", timecardrelation.optString("isid"));
						insertObj.put("recentyear", timecardrelation
								.optInt("recentYear"));
						insertObj.put("count", timecardrelation
								.optInt("count"));
						JSONObject insertRet = newSQLService.insert(
								"user.timeflow_timecardrelation", insertObj);
						if (insertRet.optInt("returncode") == 1) {
							String detailMsg = String.format("时间流关系表 %d/%d",
									i + 1, tcRelationArray.length());
							notifyMessage(detailMsg);
							logger.info("timeflow_timecardrelation new ret: "
									+ timecardrelation.optString("id"));
							continue;
						} else {
							exeRet = false;
							logger.error("timeflow_timecardrelation new error:"
									+ insertRet.toString());
							break;
						}
					}
				} else {
					exeRet = false;
					logger.error("timeflow_timecardrelation old error: "
							+ ret.toString());
				}
		} catch (Exception ex) {
			exeRet = false;
			logger.error("timeflow_timecardrelation throws an exception");
			logger.error(OriLog.logStack(ex));
		}
		return exeRet;
	}

    public boolean timeflow_notifyrecord() {
        // Copies notify records with stime and etime formatted and notified as an integer; the
        // loop stops at the first failed insert.
        boolean exeRet = true;
        try {
            String sql = "select * from TFDB." + "NOTIFYRECORD";
            JSONObject ret = oldDbService.execute(sql);
            JSONArray notifyRecordArray = null;
            JSONObject notifyRecord = null;
            if(ret.optInt("returncode")==1){
                notifyRecordArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                for (int i = 0; i < notifyRecordArray.length(); i++){
                    notifyRecord = notifyRecordArray.getJSONObject(i);

                    JSONObject insertObj = new JSONObject();
                    insertObj.put("id", notifyRecord.optString("id"));
                    insertObj.put("pipsid",notifyRecord.optString("pipsid"));
                    insertObj.put("isid",notifyRecord.optString("isid"));
                    insertObj.put("type",notifyRecord.optInt("type"));

                    insertObj.put("stime",DataStoreUtil.getStringFromDate((Date)notifyRecord.opt("stime")));
                    insertObj.put("etime",DataStoreUtil.getStringFromDate((Date)notifyRecord.opt("etime")));

                    insertObj.put("notified",DataStoreUtil.getIntFromBoolean(notifyRecord.optBoolean("notified")));

                    JSONObject insertRet = newSQLService.insert("user.timeflow_notifyrecord", insertObj);
                    if(insertRet.optInt("returncode")==1){
                        String detailMsg = String.format("时间流通知 %d/%d", i + 1, notifyRecordArray.length());
                        notifyMessage(detailMsg);
                        logger.info("timeflow_notifyrecord new ret: " + notifyRecord.optString("id"));
                    } else {
                        exeRet = false;
                        logger.error("timeflow_notifyrecord new error:" + insertRet.toString());
                        break;
                    }
                }
            } else {
                exeRet = false;
                logger.error("timeflow_notifyrecord old error: " + ret.toString());
            }
        } catch (Exception ex) {
            exeRet = false;
            logger.error("timeflow_notifyrecord throws an exception");
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }

    /**
     * 浏览器配置表 dordenia_webbrowser.setting 转换到 user.webbrowser_config
     */
    public boolean webbrowser_config() {
        // Turns each old settings row into a homepage entry whose val is JSON text holding type
        // and url. homepageType must be a numeric string; otherwise Integer.valueOf throws and the
        // remaining rows are skipped. Unlike the earlier steps, a failed insert marks the result
        // false, but the loop goes on to the next row.
        boolean exeRet = true;
        try {
            String sql = "select * from " + "dordenia_webbrowser.setting";
            JSONObject ret = oldDbService.execute(sql);
            JSONArray oldArray = null;
            JSONObject oldObj = null;
            if(ret.optInt("returncode")==1){
                oldArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                for (int i = 0; i < oldArray.length(); i++){
                    oldObj = oldArray.getJSONObject(i);

                    JSONObject insertObj = new JSONObject();
                    insertObj.put("id", oldObj.optString("id"));
                    insertObj.put("name","homepage");
                    insertObj.put("sname","主页");

                    JSONObject valObj = new JSONObject();
                    valObj.put("type",Integer.valueOf(oldObj.optString("homepageType")));
                    valObj.put("url",oldObj.optString("homepageUrl"));
                    insertObj.put("val",valObj.toString());

                    JSONObject insertRet = newSQLService.insert("user.webbrowser_config", insertObj);
                    if(insertRet.optInt("returncode")==1){
                        notifyMessage("浏览器配置 " + oldObj.optString("homepageUrl"));
                        logger.info("webbrowser_config new ret: " + oldObj.optString("id"));
                    } else {
                        exeRet = false;
                        logger.error("webbrowser_config new error:" + insertRet.toString());
                    }
                }
            } else {
                exeRet = false;
                logger.error("webbrowser_config old error: " + ret.toString());
            }
        } catch (Exception ex) {
            exeRet = false;
            logger.error("webbrowser_config throws an exception");
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }

    /**
     * 浏览器历史表 dordenia_webbrowser.histories 转换到 user.webbrowser_history
     */
    public boolean webbrowser_history() {
        // Copies browsing history. A failed insert sets the result to false and the loop goes on,
        // so the step reports failure only after trying every row.
        boolean exeRet = true;
        try {
            String sql = "select * from " + "dordenia_webbrowser.histories";
            JSONObject ret = oldDbService.execute(sql);
            JSONArray oldArray = null;
            JSONObject oldObj = null;
            if(ret.optInt("returncode")==1){
                oldArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                for (int i = 0; i < oldArray.length(); i++){
                    oldObj = oldArray.getJSONObject(i);

                    JSONObject insertObj = new JSONObject();
                    insertObj.put("id", oldObj.optString("id"));
                    insertObj.put("title",oldObj.optString("title"));
                    insertObj.put("accesstime",DataStoreUtil.getStringFromDate((Date)oldObj.opt("accesstime")));
                    insertObj.put("url",oldObj.optString("url"));

                    JSONObject insertRet = newSQLService.insert("user.webbrowser_history", insertObj);
                    if(insertRet.optInt("returncode")==1){
                        notifyMessage("浏览器浏览记录 " + oldObj.optString("title"));
                        logger.info("webbrowser_history new ret: " + oldObj.optString("id"));
                    } else {
                        exeRet = false;
                        logger.error("webbrowser_history new error:" + insertRet.toString());
                    }
                }
            } else {
                exeRet = false;
                logger.error("webbrowser_history old error: " + ret.toString());
            }
        } catch (Exception ex) {
            exeRet = false;
            logger.error("webbrowser_history throws an exception");
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }

    /**
     * 浏览器收藏表 dordenia_webbrowser.favorites 转换到 user.webbrowser_favorite
     */
    public boolean webbrowser_favorite() {
        // Copies favourites with the same continue-on-failure loop as webbrowser_history.
        boolean exeRet = true;
        try {
            String sql = "select * from " + "dordenia_webbrowser.favorites";
            JSONObject ret = oldDbService.execute(sql);
            JSONArray oldArray = null;
            JSONObject oldObj = null;
            if(ret.optInt("returncode")==1){
                oldArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                for (int i = 0; i < oldArray.length(); i++){
                    oldObj = oldArray.getJSONObject(i);

                    JSONObject insertObj = new JSONObject();
                    insertObj.put("id", oldObj.optString("id"));
                    insertObj.put("title",oldObj.optString("title"));
                    insertObj.put("createdtime",DataStoreUtil.getStringFromDate((Date)oldObj.opt("createdtime")));
                    insertObj.put("url",oldObj.optString("url"));
                    insertObj.put("description",oldObj.optString("description"));

                    JSONObject insertRet = newSQLService.insert("user.webbrowser_favorite", insertObj);
                    if(insertRet.optInt("returncode")==1){
                        notifyMessage("浏览器收藏夹 " + oldObj.optString("title"));
                        logger.info("webbrowser_favorite new ret: " + oldObj.optString("id"));
                    } else {
                        exeRet = false;
                        logger.error("webbrowser_favorite new error:" + insertRet.toString());
                    }
                }
            } else {
                exeRet = false;
                logger.error("webbrowser_favorite old error: " + ret.toString());
            }
        } catch (Exception ex) {
            exeRet = false;
            logger.error("webbrowser_favorite throws an exception");
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }

    /**
     * 感知结构树转换
     */
    public boolean sensestru() {
        // The old store needs datakey to read the per-period tables, and the key is cleared at the
        // end. nodeID restarts at 10000, so new user-defined nodes get ids from 10001 upward.
        oldDbService.setDataKey(datakey);
        nodeID = 10000;
        boolean exeRet = true;

        // The sub-steps run in order and the first failure ends the step; transeLifeLabel and
        // transeSemanticNode share the nodeID counter.
        exeRet = changeNodeDisabled();
        if(!exeRet){
            return false;
        }

        exeRet = transeLifeLabel();
        if(!exeRet){
            return false;
        }

        exeRet = transeSemanticNode();
        if(!exeRet){
            return false;
        }

        oldDbService.setDataKey(null);
        return exeRet;
    }

    /**
     * 将旧库中没有对应的二级顶点设置为禁用
     */
    public boolean changeNodeDisabled() {
        // Disables new second-level life nodes (height 2, root 1) that have no counterpart among
        // the old main second-level nodes. A new node counts as matched when some old node's name
        // ends with its nodename, so an old A-Work matches a new Work. The ids of unmatched nodes
        // go to OriExplorerService.updateSensestru, which must return Boolean true. An empty old
        // or new list fails the step before that call.
        boolean exeRet = true;
        try {
            notifyMessage("感知顶点参数配置");
            //查询
            String sql = "select * from " + tpdbName + ".percnode where height=2 and property='主'";
            JSONObject ret = oldDbService.execute(sql);
            JSONArray lifeleveloneArray = null;
            List<JSONObject> oldlevelone = null;
            if(ret.optInt("returncode")==1){
                lifeleveloneArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                if(lifeleveloneArray.length()==0){
                    exeRet = false;
                    logger.error("changeNodeDisabled old error: lifeleveloneArray is null");
                    return exeRet;
                }
                oldlevelone = lifeleveloneArray.getList();
            } else {
                exeRet = false;
                logger.error("changeNodeDisabled old error: " + ret.toString());
                return exeRet;
            }


            sql = "select * from sensestru where height=2 and rootid=1";
            ret = newSQLService.executeSQL(sql);
            List<JSONObject> newlevelone = null;
            if(ret.optInt("returncode")==1){
                lifeleveloneArray = ret.getJSONArray("result");
                if(lifeleveloneArray.length()==0){
                    exeRet = false;
                    logger.error("changeNodeDisabled new error: lifeleveloneArray is null");
                    return exeRet;
                }
                newlevelone = lifeleveloneArray.getList();
            } else {
                exeRet = false;
                logger.error("changeNodeDisabled new error: "+ret.toString());
                return exeRet;
            }


            // The list is sent even when it is empty, that is, when every node matched.
            JSONArray setDisabledList = new JSONArray();
            for(JSONObject newNode : newlevelone){
                boolean flag = false;
                for (JSONObject oldNode : oldlevelone){
                    if(oldNode.getString("name").endsWith(newNode.getString("nodename"))){
                        flag = true;
                        break;
                    }
                }
                if(!flag){
                    setDisabledList.put(newNode.get("nodeid").toString());
                }
            }
            JSONObject Info = new JSONObject();
            Info.put("setDisableList",setDisabledList);
            Object result = null;

            result = Service.execute("OriExplorerService.updateSensestru", Info, true);

            logger.info("changeNodeDisabled OriExplorerService.updateSensestru");
            if(result == null){
                exeRet = false;
                logger.error("changeNodeDisabled OriExplorerService.updateSensestru: result is null");
                return exeRet;
            }else {
                // A non-Boolean result fails the cast and is caught as a failure.
                boolean flag = (boolean)result;
                if (!flag) {
                    exeRet = false;
                    logger.error("changeNodeDisabled OriExplorerService.updateSensestru: flag is false");
                    return exeRet;
                }
            }
        } catch (Exception ex){
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }

    /**
     * Recreates user-added labels. Each old main first-level node is paired with every new
     * height-3 life node whose nodename its name ends with. When the old node's label count
     * differs from the child count in childrenidlist, createNode queues a height-4 node for each
     * label marked as user-added. The queued nodes are inserted in order until the first failure.
     */
    public boolean transeLifeLabel() {
        boolean exeRet = true;
        try {
            //查询
            String sql = "select * from " + tpdbName + ".percnode where height=1 and property='主'";
            JSONObject ret = oldDbService.execute(sql);
            JSONArray lifeleveltwoArray = null;
            List<JSONObject> oldleveltwo = null;
            if(ret.optInt("returncode")==1){
                lifeleveltwoArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                if(lifeleveltwoArray.length()==0){
                    exeRet = false;
                    logger.error("transeLifeLabel old error: lifeleveltwoArray is null");
                    return exeRet;
                }
                oldleveltwo = lifeleveltwoArray.getList();
            } else {
                exeRet = false;
                logger.error("transeLifeLabel old error: " + ret.toString());
                return exeRet;
            }


            sql = "select * from sensestru where height=3 and rootid=1";
            ret = newSQLService.executeSQL(sql);
            List<JSONObject> newleveltwo = null;
            if(ret.optInt("returncode")==1){
                lifeleveltwoArray = ret.getJSONArray("result");
                if(lifeleveltwoArray.length()==0){
                    exeRet = false;
                    logger.error("transeLifeLabel new error: transeLifeLabel is null");
                    return exeRet;
                }
                newleveltwo = lifeleveltwoArray.getList();
            } else {
                exeRet = false;
                logger.error("transeLifeLabel new error: " + ret.toString());
                return exeRet;
            }


            List<JSONObject> insertlevelthree = new ArrayList<>();
            for(int i=0;i<oldleveltwo.size();i++){
                JSONObject oldNode = oldleveltwo.get(i);
                for(int j = 0;j<newleveltwo.size();j++){
                    JSONObject newNode = newleveltwo.get(j);
                    if(oldNode.getString("name").endsWith(newNode.getString("nodename"))){
                        String childrenIdListString = newNode.getString("childrenidlist");
                        // Children are counted by parsing childrenidlist with ] as separator.
                        // Equal counts mean nothing is created for that pair, even when the label
                        // names differ.
                        List<String> childrenIdList = Dordenia1xto20DataMigrateUtil.parseNodePathList(childrenIdListString,"]");
                        if(oldNode.getJSONArray("label").length()!=childrenIdList.size()){
                            createNode(oldNode, newNode, insertlevelthree);
                        }
                    }
                }
            }
            JSONObject insertRet = null;
            String detailMsg = "";
            for (int i = 0; i < insertlevelthree.size(); i++) {
                JSONObject node = insertlevelthree.get(i);
                insertRet = newSQLService.insert("user.sensestru", node);
                if(insertRet.optInt("returncode")==1){
                    detailMsg = String.format("用户自建顶点  %d/%d", i+1, insertlevelthree.size());
                    notifyMessage(detailMsg);
                    logger.info("transeLifeLabel user.sensestru new ret: " + node.optString("dispname"));
                } else {
                    exeRet = false;
                    logger.error("transeLifeLabel user.sensestru new error: " + insertRet.toString());
                    break;
                }
            }
        } catch (Exception ex){
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }

    // 为旧标签中 type 为 true 的项在 newNode 下创建用户自建顶点
    private void createNode(JSONObject oldNode, JSONObject newNode, List<JSONObject> insertlevelthree) throws Exception{
        // Only labels whose type reads true, as a boolean or as the string true, become nodes.
        // Each takes the next nodeID and sits under newNode with root 1, height 4 and the
        // user-defined flag set. Its fullpathlist extends the parent's first and last path groups
        // with the new id: parent {[1][5][20]}{[2][9][30]} with id 10001 gives
        // {[1][5][20][10001]}{[2][9][30][10001]}. Existing children are not checked; every such
        // label is queued.
        JSONArray label = oldNode.getJSONArray("label");
        for(int k=0;k<label.length();k++){
            JSONObject labelItem = label.getJSONObject(k);
            if(!labelItem.isNull("type")){
                if(labelItem.get("type").toString().equals("true")){
                    JSONObject insertNode = new JSONObject();
                    nodeID++;
                    insertNode.put("nodeid",nodeID);
                    insertNode.put("rootid",1);
                    insertNode.put("nodename",labelItem.getString("name"));
                    insertNode.put("dispname",labelItem.getString("name"));
                    insertNode.put("dispno",0);
                    insertNode.put("isrootnode",0);
                    String parentidlist = "["+newNode.getInt("nodeid")+"]";
                    insertNode.put("parentidlist",parentidlist);
                    insertNode.put("tpidlist","[1]");
                    String parentfullpathlist = newNode.getString("fullpathlist");
                    String fullpathlist = parentfullpathlist.substring(0,parentfullpathlist.indexOf("}"))+"["+nodeID+"]}"
                                            + parentfullpathlist.substring(parentfullpathlist.lastIndexOf("{"),parentfullpathlist.length()-1)+"["+nodeID+"]}";
                    insertNode.put("fullpathlist",fullpathlist);
                    insertNode.put("height",4);

                    insertNode.put("templateid",0);
                    insertNode.put("addaccesscontrol",0);
                    insertNode.put("isdisabled",0);
                    insertNode.put("isuserdefined",1);
                    insertNode.put("deleteflag",0);
                    insertlevelthree.add(insertNode);
                    logger.info("新插入的三级顶点: " + labelItem.getString("name"));
                }
            }
        }
    }

    public boolean transeSemanticNode() {
        // Recreates old auxiliary first-level nodes as semantic concept nodes under root 3. Having
        // no old auxiliary nodes is a normal case that returns true, while having no new
        // second-level semantic nodes fails the step. Nodes are built by createSemanticNode and
        // inserted in order until the first failure.
        boolean exeRet = true;
        try {
            //查询
            String sql = "select * from " + tpdbName + ".percnode where height=1 and property='辅'";
            JSONObject ret = oldDbService.execute(sql);
            JSONArray nodeArray = null;
            List<JSONObject> oldleveltwo = null;
            if(ret.optInt("returncode")==1){
                nodeArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                if(nodeArray.length()==0){
                    return exeRet;
                }
                oldleveltwo = nodeArray.getList();
            } else {
                exeRet = false;
                logger.error("transeSemanticNode old error: " + ret.toString());
                return exeRet;
            }


            sql = "select * from sensestru where height=2 and rootid=3";
            ret = newSQLService.executeSQL(sql);
            List<JSONObject> newlevelone = null;
            if(ret.optInt("returncode")==1){
                nodeArray = ret.getJSONArray("result");
                if(nodeArray.length()==0){
                    exeRet = false;
                    logger.error("transeSemanticNode new error: nodeArray is null");
                    return exeRet;
                }
                newlevelone = nodeArray.getList();
            } else {
                exeRet = false;
                logger.error("transeSemanticNode new error: "+ret.toString());
                return exeRet;
            }

            List<JSONObject> newleveltwo = new ArrayList<>();
            for(JSONObject node : oldleveltwo){
                createSemanticNode(node,newlevelone,newleveltwo);
            }

            JSONObject insertRet = null;
            String detailMsg = "";
            for (int i = 0; i < newleveltwo.size(); i++) {
                JSONObject node = newleveltwo.get(i);
                insertRet = newSQLService.insert("user.sensestru", node);
                if(insertRet.optInt("returncode")==1){
                    detailMsg = String.format("语义概念顶点  %d/%d", i+1, newleveltwo.size());
                    notifyMessage(detailMsg);
                    logger.info("transeSemanticNode user.sensestru new ret: " + node.optString("dispname"));
                } else {
                    exeRet = false;
                    logger.error("transeSemanticNode user.sensestru new error: " + insertRet.toString());
                    break;
                }
            }

        } catch (Exception ex){
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }

    // 旧名称形如 x-一级顶点名-概念名，在对应的一级顶点下创建语义概念顶点
    private void createSemanticNode(JSONObject oldleveltwo, List<JSONObject> newlevelone, List<JSONObject> insertlevelthree) throws Exception{
        // Parses the old name as prefix-parent-concept: R-Food-Recipe gives parent Food and node
        // name Recipe, and R-Food-Dish-Soup gives parent Food and name Dish-Soup. A name with
        // fewer than two hyphens throws from substring and fails the step. nodeID is taken before
        // parsing, so a failed node still uses up an id.
        JSONObject insertNode = new JSONObject();
        JSONObject newNode = null;
        nodeID++;
        insertNode.put("nodeid",nodeID);
        insertNode.put("rootid",3);
        String oldname = oldleveltwo.getString("name");
        String newlevelonename = oldname.substring(oldname.indexOf("-")+1,oldname.length());
        oldname = newlevelonename.substring(newlevelonename.indexOf("-")+1,newlevelonename.length());
        newlevelonename = newlevelonename.substring(0,newlevelonename.indexOf("-"));
        insertNode.put("nodename",oldname);
        insertNode.put("dispname",oldname);
        insertNode.put("dispno",0);
        insertNode.put("isrootnode",0);

        // The loop variable is assigned before the name test, so when no new node matches, newNode
        // ends as the last entry of the list and the concept is placed under that node.
        for(JSONObject node : newlevelone){
            newNode = node;
            if(newNode.getString("nodename").equals(newlevelonename)){
                break;
            }
        }

        String parentidlist = "["+newNode.getInt("nodeid")+"]";
        insertNode.put("parentidlist",parentidlist);
        insertNode.put("tpidlist","[1]");
        String parentfullpathlist = newNode.getString("fullpathlist");
        // Only the parent's first path group is extended: {[3][12]}{...} with id 10005 gives
        // {[3][12][10005]}.
        String fullpathlist = parentfullpathlist.substring(0,parentfullpathlist.indexOf("}"))+"["+nodeID+"]}";
        insertNode.put("fullpathlist",fullpathlist);
        insertNode.put("height",3);

        insertNode.put("templateid",0);
        insertNode.put("addaccesscontrol",0);
        insertNode.put("isdisabled",0);
        insertNode.put("isuserdefined",1);
        insertNode.put("deleteflag",0);
        insertlevelthree.add(insertNode);
        logger.info("createSemanticNode :" + oldname);

    }
	/**
	 * 为模板的nodeidlist补充其节点下用户自定义的子节点
	 * @return 查询模板失败时返回false
	 */
	public boolean templatedef() {
		
		// Extends templates whose id is above 19999 with the user-defined child nodes of the nodes
		// they list. Update failures inside checkNodeidlist are logged but do not fail the step;
		// only this initial query can.
		JSONObject ret = newSQLService.query("user.templatedef", "*", "templateid>19999", "");
		if (ret.optInt("returncode") != 1) {
			logger.error("templatedef new error: " + ret.toString());
			return false;
		}
		JSONArray array = ret.optJSONArray("result");
		for (int i = 0; i < array.length(); i++ ) {
			JSONObject json = array.optJSONObject(i);
			String nodeidlist = json.optString("nodeidlist");
			String templateid = json.optString("templateid");
			checkNodeidlist(nodeidlist, templateid);
			String detailMsg = String.format("\u4fe1\u606f\u7247\u6bb5\u6a21\u677f\u4fee\u6539  %d/%d", i + 1, array.length());
			notifyMessage(detailMsg);
		}
		return true;
	}
	
	/**
	 * For each node id of four or more digits in the list, appends the user-defined height-4
	 * children not already present, then writes the result only if it changed. For [1005][2010],
	 * with user child [10003] under [1005], the stored list becomes [1005][2010][10003].
	 */
	private void checkNodeidlist(String nodeidlist, String templateid) {
		List<String> list = getNodeidlist(nodeidlist);
		if (list == null || list.isEmpty()) {
			return;
		}
		
		String addnodeid=nodeidlist;
		for (int i = 0; i < list.size(); i ++) {
			
			String nodeidwithsep = list.get(i);
			List<String> nodeidlistChildren= getChildernNodeids(nodeidwithsep);
			if(nodeidlistChildren==null||nodeidlistChildren.isEmpty()){
				continue;
			}
			attachloop:for(int j=0;j<nodeidlistChildren.size();j++){
			
				// Containment is tested against the original list, not against the growing one.
				if (nodeidlist.contains(nodeidlistChildren.get(j))){
					continue attachloop;
				}
				
				addnodeid=addnodeid.concat(nodeidlistChildren.get(j));
				
			}
		}
		
		if(addnodeid.equals(nodeidlist))
			return;
		
		concatNodeidlist(addnodeid,templateid);
			
		
	}
	
	/**
	 * Overwrites the template's nodeidlist with the extended string; on a failed update it logs
	 * and returns false.
	 */
	private boolean concatNodeidlist(String nodeid,String templateid){
		StringBuilder sql = new StringBuilder();
		sql.append("update templatedef set nodeidlist='");
		sql.append(nodeid);
		sql.append("' where templateid='");
		sql.append(templateid);
		sql.append("';");
		JSONObject ret = newSQLService.executeSQL(sql.toString());
		if (ret.optInt("returncode") != 1) {
			logger.error("templatedef add new error: " + ret.toString());
			return false;
		}
		
		logger.info("templatedef update success,templateid="+templateid);
		return true;
	}
	
	/**
	 * Returns the bracketed ids of height-4 nodes whose parentidlist contains the given bracketed
	 * id and whose isuserdefined is non-zero. It returns null when the query fails or finds no
	 * such height-4 nodes, and an empty list when none of them is user-defined.
	 */
	private List<String> getChildernNodeids(String nodeid){
	
		JSONObject query = newSQLService.query("user.sensestru", "*", "parentidlist like '%" + nodeid +"%' and height=4", "");
		if (query.optInt("returncode") != 1) {
			return null;
		}
		JSONArray array = query.optJSONArray("result");
		if (array == null || array.length() < 1) {
			return null;
		}
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++ ) {
			JSONObject json = array.optJSONObject(i);
			int isuserdefined = json.optInt("isuserdefined");
			if (isuserdefined != 0) {
				String childrennodeid = json.optString("nodeid");
				ret.add("[" + childrennodeid + "]");
			}
		}
		return ret;
		
	}
	
	/**
	 * Collects bracketed ids of at least four digits in order of appearance: [1][2][1005][20010]
	 * yields [1005] and [20010], so ids of one to three digits are never expanded.
	 */
	private List<String> getNodeidlist(String nodeidlist) {
		List<String> ret = new ArrayList<String>();
		if (nodeidlist == null || nodeidlist.isEmpty()) {
			return ret;
		}
		Pattern pattern = Pattern.compile("\\[\\d{4,}\\]");
		Matcher matcher = pattern.matcher(nodeidlist);
		
		while (matcher.find()) {
			 String group = matcher.group();
			 ret.add(group);
		 }

		return ret;
	}
	
	/**
	 * 顶点更新记录转换：dordenia_explorer.node_updatedtime-->explorer_nodeUpdatedtime
	 * @return 转换成功返回true
	 */
	public boolean explorer_nodeUpdatedtime() {
		// Converts old update times, keyed by display path, into rows keyed by the id of an
		// enabled new node. Three fixed top-level path names map to root nodes 1, 2 and 3.
		// Second-level paths are matched against root-prefixed names of height-2 nodes, and
		// third-level paths against the names of height-3 nodes under roots 1 and 3. Each record
		// then updates the existing row for its node or inserts a new one, stopping at the first
		// failure.
		boolean exeRet = true;
		try {
			String sql = "select * from dordenia_explorer.node_updatedtime";
			JSONObject ret = oldDbService.execute(sql);
			JSONArray resultArray = null;
			List<JSONObject> oldRecords = null;
			if (ret.optInt("returncode") != 1) {
				exeRet = false;
				logger.error("explorer_nodeUpdatedtime old error: " + ret.toString());
				return exeRet;
			}
			resultArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
			if (resultArray.length() == 0) {
				return exeRet;
			}
			oldRecords = resultArray.getList();
			List<JSONObject> newRecords = new ArrayList<JSONObject>();
			List<JSONObject> nodelist = null;
			sql = "select * from sensestru where isdisabled=0";
			//执行sql查询
			ret = newSQLService.executeSQL(sql);
			if (ret.optInt("returncode") != 1) {
				exeRet = false;
				logger.error("explorer_nodeUpdatedtime sensestru new error: " + ret.toString());
				return exeRet;
			}
			resultArray = ret.getJSONArray("result");
			if (resultArray.length() == 0) {
				exeRet = false;
				logger.error("explorer_nodeUpdatedtime sensestru new error: resultArray is null");
				return exeRet;
			}
			nodelist = resultArray.getList();
			
			JSONObject newRecord = null;
			Iterator<JSONObject> it = oldRecords.iterator();
			while (it.hasNext()) {
				JSONObject oldrecord = it.next();
				// The three root mappings are checked by exact equality of the path.
				if (oldrecord.get("path").toString().equals("\u751f\u6d3b\u5185\u5bb9")) {
					newRecord = new JSONObject();
					newRecord.put("id", oldrecord.get("id"));
					newRecord.put("nodeid", "1");
					newRecord.put("updatedtime", Utils.getSDF().format((Date)oldrecord.get("updatedtime")));
					newRecords.add(newRecord);
					continue;
				}
				if (oldrecord.get("path").toString().equals("\u4fe1\u606f\u7c7b\u522b")) {
					newRecord = new JSONObject();
					newRecord.put("id", oldrecord.get("id"));
					newRecord.put("nodeid", "2");
					newRecord.put("updatedtime", Utils.getSDF().format((Date)oldrecord.get("updatedtime")));
					newRecords.add(newRecord);
					continue;
				}
				if (oldrecord.get("path").toString().equals("\u8bed\u4e49\u6982\u5ff5")) {
					newRecord = new JSONObject();
					newRecord.put("id", oldrecord.get("id"));
					newRecord.put("nodeid", "3");
					newRecord.put("updatedtime", Utils.getSDF().format((Date)oldrecord.get("updatedtime")));
					newRecords.add(newRecord);
					continue;
				}
			}
			
			List<JSONObject> levelonenode = new ArrayList<JSONObject>(); 
			//查找一级名称
			Iterator<JSONObject> it1 = nodelist.iterator();
			while (it1.hasNext()) {
				JSONObject node = it1.next();
				// fullname is added to the loaded node objects themselves, so the next loop can
				// build child names from it; it is never written back.
				if (node.get("height").toString().equals("2")) {
					if (node.get("rootid").toString().equals("1")) {
						node.put("fullname", "\u751f\u6d3b\u5185\u5bb9-" + node.getString("nodename"));
					}else if (node.get("rootid").toString().equals("2")) {
						node.put("fullname", "\u4fe1\u606f\u7c7b\u522b-" + node.getString("nodename"));
					}else if (node.get("rootid").toString().equals("3")) {
						node.put("fullname", "\u8bed\u4e49\u6982\u5ff5-" + node.getString("nodename"));
					}
					levelonenode.add(node);
				}	
			}
			
			//获取一级记录
			Iterator<JSONObject> it2 = oldRecords.iterator();
			while (it2.hasNext()) {
				JSONObject oldrecord = it2.next();
				String path = oldrecord.getString("path");
				// Only paths for which getFullNameLevel returns 2 are compared with the
				// second-level names built above.
				if (Dordenia1xto20DataMigrateUtil.getFullNameLevel(path) != 2) {
					continue;
				}
				Iterator<JSONObject> it11 = levelonenode.iterator();
				while (it11.hasNext()) {
					JSONObject node = it11.next();
					//判断fullname
					if (path.equals(node.getString("fullname"))) {
						newRecord = new JSONObject();
						newRecord.put("id", oldrecord.get("id"));
						newRecord.put("nodeid", node.get("nodeid"));
						newRecord.put("updatedtime", Utils.getSDF().format((Date)oldrecord.get("updatedtime")));
						newRecords.add(newRecord);
					}
				}
			}
			
			//查找二级目录
			List<JSONObject> leveltwonode = new ArrayList<JSONObject>(); 
			Iterator<JSONObject> it3 = levelonenode.iterator();
			while (it3.hasNext()) {
				JSONObject node1 = it3.next();
				// Height-3 children of root 2 get no fullname, so third-level paths under that
				// root are not converted.
				if (node1.getString("rootid").toString().equals("2")) {
					continue;
				}
				String pathname = node1.getString("fullname");
				String nodeid = node1.getString("nodeid");
				Iterator<JSONObject> it11 = nodelist.iterator();
				while (it11.hasNext()) {
					JSONObject node2 = it11.next();
					if (node2.get("height").toString().equals("3")) {
						// A child is recognised when its parentidlist contains the parent's
						// bracketed id.
						if (node2.getString("parentidlist").contains("[" + nodeid + "]")) {
							node2.put("fullname", pathname  + "-" + node2.getString("nodename"));
							leveltwonode.add(node2);
						}
					}
				}
			}
			
			//获取二级记录
			Iterator<JSONObject> it4 = oldRecords.iterator();
			while (it4.hasNext()) {
				JSONObject oldrecord = it4.next();
				String path = oldrecord.getString("path");
				if (Dordenia1xto20DataMigrateUtil.getFullNameLevel(path) != 3) {
					continue;
				}
				Iterator<JSONObject> it11 = leveltwonode.iterator();
				while (it11.hasNext()) {
					JSONObject node = it11.next();
					if (path.equals(node.getString("fullname"))) {
						newRecord = new JSONObject();
						newRecord.put("id", oldrecord.get("id"));
						newRecord.put("nodeid", node.get("nodeid"));
						newRecord.put("updatedtime", Utils.getSDF().format((Date)oldrecord.get("updatedtime")));
						newRecords.add(newRecord);
					}
				}
			}
			
			JSONObject insertRet = null;
			String detailMsg = "";
			for (int i = 0; i < newRecords.size(); i++) {
				JSONObject record = newRecords.get(i);
				String cond = "nodeid = '" + record.getString("nodeid") + "'";
				JSONObject queryRet = newSQLService.query("user.explorer_nodeUpdatedtime", "*", cond, "");
				JSONArray array = null;
				// An existing row for the node is updated instead of duplicated, so when two
				// records map to the same node, the later updatedtime remains.
				if (queryRet.optInt("returncode") == 1 && (array = queryRet.optJSONArray("result")) != null && array.length() > 0) {
					
					String updateSql = "update explorer_nodeUpdatedtime set updatedtime = '" + record.getString("updatedtime") + "' where nodeid = '" + record.getString("nodeid") + "'";
					JSONObject updateRet = newSQLService.executeSQL(updateSql);
					if (updateRet.optInt("returncode") != 1) {
						exeRet = false;
						logger.error("explorer_nodeUpdatedtime new error: " + updateRet.toString());
						return exeRet;
					}
					detailMsg = String.format("\u9876\u70b9\u66f4\u65b0\u8bb0\u5f55  %d/%d", i + 1, newRecords.size());
					notifyMessage(detailMsg);
					logger.info("explorer_nodeUpdatedtime update: " + record.optString("nodeid"));
				} else {
					insertRet = newSQLService.insert("user.explorer_nodeUpdatedtime", record);
					if (insertRet.optInt("returncode") != 1) {
						exeRet = false;
						logger.error("explorer_nodeUpdatedtime new error: " + insertRet.toString());
						return exeRet;
					}
					detailMsg = String.format("\u9876\u70b9\u66f4\u65b0\u8bb0\u5f55  %d/%d", i + 1, newRecords.size());
					notifyMessage(detailMsg);
					logger.info("explorer_nodeUpdatedtime new ret: " + record.optString("nodeid"));
				}
			}
		} catch (Exception ex) {
			exeRet = false;
			logger.error(OriLog.logStack(ex));
		}
		return exeRet;
	}
	
	/**
	 * 顶点使用记录转换：dordenia_explorer.node_usage-->explorer_nodeUsage
	 * @return 转换成功返回true
	 */
	public boolean explorer_nodeUsage() {
		// Converts old usage counts for leaf paths under the life root. Only enabled root-1 nodes
		// are loaded, full names are built down three levels below the root, and only old paths at
		// level 4 are matched. Each match carries the node id, the fullpathlist group starting
		// with [1] as path, the old full name, the count and the formatted first and last use
		// times.
		boolean exeRet = true;
		try {
			String sql = "select * from dordenia_explorer.node_usage";
			JSONObject ret = oldDbService.execute(sql);
			JSONArray resultArray = null;
			List<JSONObject> oldRecords = null;
			if (ret.optInt("returncode") != 1) {
				exeRet = false;
				logger.error("explorer_nodeUsage old error: " + ret.toString());
				return exeRet;
			}
			resultArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
			if (resultArray.length() == 0) {
				return exeRet;
			}
			oldRecords = resultArray.getList();
			List<JSONObject> newRecords = new ArrayList<JSONObject>();
			List<JSONObject> nodelist = null;
			sql = "select * from sensestru where isdisabled=0 and rootid=1";
			//执行sql查询
			ret = newSQLService.executeSQL(sql);
			if (ret.optInt("returncode") != 1) {
				exeRet = false;
				logger.error("explorer_nodeUsage sensestru new error: " + ret.toString());
				return exeRet;
			}
			resultArray = ret.getJSONArray("result");
			if (resultArray.length() == 0) {
				exeRet = false;
				logger.error("explorer_nodeUsage sensestru new error: resultArray is null");
				return exeRet;
			}
			nodelist = resultArray.getList();
			
			List<JSONObject> levelonenode = new ArrayList<JSONObject>(); 
			//查找一级名称
			Iterator<JSONObject> it = nodelist.iterator();
			while (it.hasNext()) {
				JSONObject node = it.next();
				if (node.get("height").toString().equals("2")) {
					if (node.get("rootid").toString().equals("1")) {
						node.put("fullname", "\u751f\u6d3b\u5185\u5bb9-" + node.getString("nodename"));
						levelonenode.add(node);
					}
				}	
			}
			
			List<JSONObject> leveltwonode = new ArrayList<JSONObject>(); 
			Iterator<JSONObject> it1 = levelonenode.iterator();
			while (it1.hasNext()) {
				JSONObject node1 = it1.next();
				String pathname = node1.getString("fullname");
				String nodeid = node1.getString("nodeid");
				Iterator<JSONObject> it11 = nodelist.iterator();
				while (it11.hasNext()) {
					JSONObject node2 = it11.next();
					if (node2.get("height").toString().equals("3")) {
						if (node2.getString("parentidlist").contains("[" + nodeid + "]")) {
							node2.put("fullname", pathname  + "-" + node2.getString("nodename"));
							leveltwonode.add(node2);
						}
					}
				}
			}
			JSONObject newRecord = null;
			List<JSONObject> levelthreenode = new ArrayList<JSONObject>();
			Iterator<JSONObject> it2 = leveltwonode.iterator();
			while (it2.hasNext()) {
				JSONObject node1 = it2.next();
				String pathname = node1.getString("fullname");
				String nodeid = node1.getString("nodeid");
				Iterator<JSONObject> it11 = nodelist.iterator();
				while (it11.hasNext()) {
					JSONObject node2 = it11.next();
					if (node2.get("height").toString().equals("4")) {
						if (node2.getString("parentidlist").contains("[" + nodeid + "]")) {
							node2.put("fullname", pathname  + "-" + node2.getString("nodename"));
							levelthreenode.add(node2);
						}
					}
				}
			}
			
			//获取三级记录
			Iterator<JSONObject> it3 = oldRecords.iterator();
			while (it3.hasNext()) {
				JSONObject oldrecord = it3.next();
				String path = oldrecord.getString("path");
				if (Dordenia1xto20DataMigrateUtil.getFullNameLevel(path) != 4) {
					continue;
				}
				Iterator<JSONObject> it11 = levelthreenode.iterator();
				while (it11.hasNext()) {
					JSONObject node = it11.next();
					if (path.equals(node.getString("fullname"))) {
						newRecord = new JSONObject();
						newRecord.put("id", oldrecord.get("id"));
						newRecord.put("nodeid", node.get("nodeid"));
						String pathlist = node.getString("fullpathlist");
						List<String> fullpathlist = Dordenia1xto20DataMigrateUtil.parseNodePathList(pathlist, "}");
						// Only the first two groups are checked. If neither starts with [1], the
						// record gets no path; a list with a single group that does not start with
						// [1] throws and fails the step.
						if (fullpathlist.get(0).startsWith("[1]")) {
							newRecord.put("path", fullpathlist.get(0));
						} else if (fullpathlist.get(1).startsWith("[1]")) {
							newRecord.put("path", fullpathlist.get(1));
						}
						newRecord.put("fullname", path);
						newRecord.put("usagecount", oldrecord.get("usagecount"));
						newRecord.put("firstusetime", Utils.getSDF().format((Date)oldrecord.get("firstusetime")));
						newRecord.put("lastusetime", Utils.getSDF().format((Date)oldrecord.get("lastusetime")));
						newRecord.put("pathtype", "[1]");
						newRecords.add(newRecord);
					}
				}
			}
			
			JSONObject insertRet = null;
			String detailMsg = "";
			for (int i = 0; i < newRecords.size(); i++) {
				JSONObject record = newRecords.get(i);
				insertRet = newSQLService.insert("user.explorer_nodeUsage", record);
				if (insertRet.optInt("returncode") != 1) {
					exeRet = false;
					logger.error("explorer_nodeUsage new error: " + insertRet.toString());
					return exeRet;
				}
				detailMsg = String.format("\u9876\u70b9\u4f7f\u7528\u8bb0\u5f55  %d/%d", i + 1, newRecords.size());
				notifyMessage(detailMsg);
				logger.info("explorer_nodeUsage new ret: " + record.optString("id"));
			}
		} catch (Exception ex) {
			exeRet = false;
			logger.error(OriLog.logStack(ex));
		}
		return exeRet;
	}

	/**
	 * Copies thumbnails, except those whose isid appears in the old period's islist with a status
	 * other than normal. Failed inserts are logged and the loop continues, so the step returns
	 * false only after trying every thumbnail.
	 */
	public boolean explorer_thumbImage() {

		boolean exeRet;
		JSONObject ret;
		JSONArray resultArray;
		List<JSONObject> oldRecords;
		List<JSONObject> newRecords;
		JSONObject oldrecord;
		String sql;

		oldRecords = null;
		newRecords = null;

		exeRet = true;
		String detailMsg ="";
		try {

			sql = "select * from dordenia_explorer.thumb_image";
			ret = oldDbService.execute(sql);
			resultArray = null;

			if (ret.optInt("returncode") != 1) {
				exeRet = false;
				logger.error("explorer_thumbImage old error: " + ret.toString());
				return exeRet;
			}

			resultArray = ret.getJSONArray("result").getJSONObject(0)
					.getJSONArray("result");
			if (resultArray.length() == 0) {
				return exeRet;
			}
			oldRecords = resultArray.getList();

			// The excluded ids are read from the per-period database named by tpdbName.
			sql = "select id from " + tpdbName + ".islist where status !='normal'";
			ret = oldDbService.execute(sql);
			List<JSONObject> isids = null;
			if (ret.optInt("returncode")!= 1) {
				exeRet = false;
				logger.error("explorer_thumbImage old error: " + ret.toString());
				return exeRet;
			}

			resultArray = ret.getJSONArray("result").getJSONObject(0)
					.getJSONArray("result");
			if(resultArray.length() != 0){
				isids = resultArray.getList();
			}
			List<String> oldidList = new ArrayList<String>();
			if(isids != null && !isids.isEmpty()){
				for(Iterator<JSONObject> it = isids.iterator();it.hasNext();){
					JSONObject oldisid = it.next();
					oldidList.add(oldisid.getString("id"));
				}
			}

			newRecords =  new ArrayList<JSONObject>();
			JSONObject newRecord = null;
			String isid = "";
			for(Iterator<JSONObject> it = oldRecords.iterator();it.hasNext();){
				oldrecord = it.next();
				isid = oldrecord.getString("isid");
				if(oldidList != null && !oldidList.isEmpty() && oldidList.contains(isid)){
					continue;
				}
				newRecord = new JSONObject();
				newRecord.put("id",oldrecord.getString("id"));
				newRecord.put("isid", isid);
				newRecord.put("image",oldrecord.get("image"));
				newRecords.add(newRecord);
			}

			JSONObject insertRet = null;
			JSONObject record = null;
			for (int i = 0; i < newRecords.size(); i++) {
				record = newRecords.get(i);
				insertRet = newSQLService.insert("user.explorer_thumbImage",
						record);
				if (insertRet.optInt("returncode") != 1) {
					exeRet = false;
					logger.error("explorer_thumbImage new error: "
							+ insertRet.toString());
				} else {
					detailMsg = String.format("缩略图文件  %d/%d", (i+1),newRecords.size());
					notifyMessage(detailMsg);
					logger.info("explorer_thumbImage new ret: "
							+ record.optString("id"));
				}
			}
		} catch (Exception ex) {
			exeRet = false;
			logger.error(OriLog.logStack(ex));
		}

		return exeRet;
	}

	/**
	 * Moves every information snippet in three passes over the same rows, newest updatedtime
	 * first. Pass one inserts the structured snippet, then restores its property.updatedtime and
	 * modifyDate to the old update time; failures in this pass are logged and the snippet is
	 * skipped. After the server's unread enabled events are marked done, pass two uploads each
	 * non-empty unstructured content and ends the step at the first failure. Finally, pieces
	 * sharing a node and a title are grouped.
	 */
	public boolean infosnippet() {
		String detailMsg;
		notifyMessage("信息片段");
		if(tpdbName == null || tpdbName.isEmpty()){
			logger.error("infosnippet old error: tpdbName is null");
			return false;
		}
		// The old store needs datakey to read the period data.
		oldDbService.setDataKey(datakey);
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ");
			sql.append(tpdbName);
			sql.append(".infosnippet");
			sql.append(" order by property.updatedtime desc");

			JSONObject ret = oldDbService.execute(sql.toString());
			JSONArray arrayInfo = null;

			if (ret.optInt("returncode") != 1) {
				logger.error("infosnippet old error: " + ret.toString());
				oldDbService.setDataKey(null);
				return false;
			}

			arrayInfo = ret.getJSONArray("result").getJSONObject(0)
					.getJSONArray("result");
			JSONObject jsonInfo = null;
			for (int i = 0; i < arrayInfo.length(); i++) {
				jsonInfo = arrayInfo.optJSONObject(i);

				boolean moveRet = moveInfoSnippet(jsonInfo);
				if (!moveRet) {
					logger.error("infosnippet moveInfoSnippet error: "
							+ jsonInfo.optString("id"));
				} else {
					// Called only after a successful move; its result is ignored.
					postSaveIsInfo(jsonInfo.optString("id"));

					JSONObject queryProperty = newSQLService.query(
							"user.infopiece", "property",
							"infoid='" + jsonInfo.optString("id") + "'", "");
					if (queryProperty.optInt("returncode") == 1) {

						JSONArray arrayresult = queryProperty
								.optJSONArray("result");
						// Takes the first infopiece row; property is stored as JSON text, so it is
						// parsed, patched and written back as text.
						JSONObject property = new JSONObject(
								arrayresult.getJSONObject(0).optString(
										"property"));

						// The old updatedtime is parsed with the shared formatter; text the
						// formatter cannot parse throws and ends the whole step with false.
						Date updatedtime = Utils.getSDF().parse(
								jsonInfo.optJSONObject("property").optString(
										"updatedtime"));
						property.put("updatedtime", Utils.getSDF().format(
								updatedtime));

						JSONObject requestdata = new JSONObject();
						requestdata.put("property", property.toString());
						requestdata.put("modifyDate",
								Utils.getSDF().format(updatedtime));
						// The update goes through the HTTP overload with keepmodifydatevalue "1",
						// the value used for every infopiece update in this class.
						PipsResponse update = newSQLService.update("1",
								"user.infopiece", requestdata,
								"infoid='" + jsonInfo.optString("id") + "'");

						if (update.getReturnCode() == 200) {
							logger.info("infosnippet moveInfoSnippet update updatedtime success: "
									+ jsonInfo.optString("id"));
						} else {
							logger.error("infosnippet moveInfoSnippet update updatedtime error: "
									+ update.getReturnMsg());
						}
					} else {
						logger.error("infosnippet moveInfoSnippet query property error: "
								+ queryProperty.optString("returnmsg"));
					}
					detailMsg = String.format("信息片段  %d/%d", (i+1),arrayInfo.length());
					notifyMessage(detailMsg);
				}
			}

			// Marks every unread enabled event of the timeflow and channel consumers as done.
			JSONArray loadAllIsEnableEventsUnRead = loadAllIsEnableEventsUnRead();
			if (loadAllIsEnableEventsUnRead.length() > 0) {
				for (int j = 0; j < loadAllIsEnableEventsUnRead.length(); j++) {
					JSONObject jsonEnable = loadAllIsEnableEventsUnRead
							.optJSONObject(j);
					markIsEnableEvent(jsonEnable.optString("sno"), "1");
				}
			}

			JSONObject jsonInfo1 = null;
			for (int i = 0; i < arrayInfo.length(); i++) {
				jsonInfo1 = arrayInfo.optJSONObject(i);
				if (jsonInfo1.optJSONObject("mainstruct").isNull("dcontent")) {
					continue;
				}
				Object dcontent = jsonInfo1.optJSONObject("mainstruct").get(
						"dcontent");

				// Content counts as present when it is non-null, not an empty string, and not a
				// byte array of length 0 or 1; a one-byte array, for example, is skipped.
				if (dcontent != null
						&& (!(dcontent instanceof String) || !dcontent
								.toString().isEmpty())
						&& (!(dcontent instanceof byte[]) || ((byte[]) dcontent).length > 1)) {
					boolean moveRet = moveUnstrucData(jsonInfo1);
					if (!moveRet) {
						logger.error("infosnippet moveUnstrucData error: "
								+ jsonInfo1.optString("id"));
						oldDbService.setDataKey(null);
						return false;
					}
					detailMsg = String.format("信息片段附件  %d/%d", (i+1),arrayInfo.length());
					notifyMessage(detailMsg);
				}
			}
			// Grouping runs last, once all snippets exist.
			boolean addGroupIdToInfo = addGroupIdToInfo();
			if (!addGroupIdToInfo) {
				return false;
			}
			oldDbService.setDataKey(null);
			return true;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			oldDbService.setDataKey(null);
		}

		return false;
	}

	/**
	 * Merges the unread enabled events of the timeflow and channel consumers into one array; a
	 * consumer that returns null adds nothing.
	 */
	public JSONArray loadAllIsEnableEventsUnRead() {
		JSONArray ret = new JSONArray();

		JSONArray timeflowEvents = loadIsEnableEventsUnRead("timeflow");
		if (timeflowEvents != null && timeflowEvents.length() > 0) {
			for (int i = 0; i < timeflowEvents.length(); i++) {
				ret.put(timeflowEvents.optJSONObject(i));
			}
		}

		JSONArray channelEvents = loadIsEnableEventsUnRead("channel");
		if (channelEvents != null && channelEvents.length() > 0) {
			for (int i = 0; i < channelEvents.length(); i++) {
				ret.put(channelEvents.optJSONObject(i));
			}
		}
		return ret;
	}

	/**
	 * Returns the parsed event array only when the call returns 200 and the body holds at least
	 * one event; an empty array, any other status or an unparsable body all give null.
	 */
	public JSONArray loadIsEnableEventsUnRead(String consumer) {

		String url = null;
		JSONArray events = null;

		StringBuilder sb = new StringBuilder();
		sb.append("/proc/loadIsEnableEventsUnRead");
		sb.append("?token=");
		sb.append(PipsUserManageService.getInstance().getToken());
		sb.append("&consumer=");
		sb.append(consumer);

		url = sb.toString();

		PipsResponse response = PipsClientUtil.get(url);

		if (response.getReturnCode() == 200) {
			String body = response.getBody();
			try {
				events = new JSONArray(body);

				if (events != null && events.length() > 0) {
					return events;
				}
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
				return null;
			}
		}

		return null;
	}

	/**
	 * Marks the event with sequence number SNO. done is passed through as given ("1" in
	 * infosnippet), and the result is true only for a non-null 200 response.
	 */
	public boolean markIsEnableEvent(String SNO, String done) {
		String url = null;

		StringBuilder sb = new StringBuilder();
		sb.append("/proc/markIsEnableEvent");
		sb.append("?token=");
		sb.append(PipsUserManageService.getInstance().getToken());
		sb.append("&sno=");
		sb.append(SNO);
		sb.append("&done=");
		sb.append(done);

		url = sb.toString();

		PipsResponse response = PipsClientUtil.get(url);

		if (response != null && response.getReturnCode() == 200) {
			return true;
		}

		return false;
	}

	/**
	 * Finds nodes holding more than one infopiece, then the titles repeated within each such node,
	 * and calls addGroupId for every node-title pair with more than one piece. Counts come back as
	 * strings and are parsed. Any failed query or grouping returns false; no pieces at all, or no
	 * node with repeats, returns true.
	 */
	private boolean addGroupIdToInfo() {
		boolean ret = true;
		try {
			StringBuilder sqlinfo = new StringBuilder();
			sqlinfo.append("select nodeid,count(*) count from infopiece group by nodeid;");
			JSONObject executeSQL = newSQLService.executeSQL(sqlinfo
					.toString());

			if (executeSQL.optInt("returncode") != 1) {
				logger.error("infopiece new add serialno or version error: "
						+ executeSQL.toString());
				return false;
			}
			JSONArray jSONArray = executeSQL.getJSONArray("result");
			if (jSONArray.length() < 1) {	//没有片段或没有适合的片段
				return ret;
			}
			List<String> listNodeid = new ArrayList<String>();
			for (int i = 0; i < jSONArray.length(); i++) {
				JSONObject optJSONObject = jSONArray.optJSONObject(i);

				int count = Integer.parseInt(optJSONObject.optString("count"));
				if(count > 1){
					listNodeid.add(optJSONObject.optString("nodeid"));
				}
			}
			if(listNodeid.isEmpty()){
				return ret;
			}
			for(int i = 0; i < listNodeid.size();i++){
				sqlinfo.delete(0, sqlinfo.length());
				// The node id is appended unquoted, exactly as the first query returned it.
				sqlinfo.append("select localtitle,nodeid,count(*) count from infopiece where nodeid=");
				sqlinfo.append(listNodeid.get(i));
				sqlinfo.append(" group by localtitle;");
				executeSQL = newSQLService.executeSQL(sqlinfo.toString());

				if (executeSQL.optInt("returncode") != 1) {
					logger.error("infopiece new add serialno or version error: "
							+ executeSQL.toString());
					return false;
				}
				jSONArray = executeSQL.getJSONArray("result");
				if (jSONArray.length() >= 1) {
					for(int j = 0; j < jSONArray.length();j++){
						JSONObject optJSONObject = jSONArray.optJSONObject(j);
						int count = Integer.parseInt(optJSONObject.optString("count"));
						if(count > 1){
							boolean addGroupId = addGroupId(optJSONObject.optString("nodeid"), optJSONObject.optString("localtitle"));
							if(!addGroupId){
								return false;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ret = false;
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	/**
	 * Groups the pieces of one node that share a title. Pieces with a version name all join one
	 * new version group; pieces without one but with a serial number all join one new serial
	 * group; pieces with neither are left alone. Each group id is created on first need, so three
	 * pieces, two with versions and one with a serial, yield one version group of two and one
	 * serial group of one. Every update keeps the piece's stored modifyDate, and any failure
	 * returns false at once.
	 */
	private boolean addGroupId(String nodeid, String localtitle) {
		boolean ret = true;
		try {
			StringBuilder sqlinfo = new StringBuilder();
			sqlinfo.append("select infoid,serialno,versionName from infopiece where nodeid=");
			sqlinfo.append(nodeid);
			sqlinfo.append(" and localtitle='");
			// single quotes are doubled so the title stays inside the SQL literal
			sqlinfo.append(localtitle == null ? null : localtitle.replace("'", "''"));
			sqlinfo.append("';");
			JSONObject executeSQL = newSQLService.executeSQL(sqlinfo.toString());

			if (executeSQL.optInt("returncode") != 1) {
				logger.error("infopiece new add serialno or version error: "
						+ executeSQL.toString());
				return false;
			}
			JSONArray jSONArray = executeSQL.getJSONArray("result");
			if (jSONArray.length() < 1) {	//没有片段或没有适合的片段
				return ret;
			}
			String createVersionGroupId = "";
			String createSerialnoGroupId = "";

			for (int i = 0; i < jSONArray.length(); i++) {
				JSONObject optJSONObject = jSONArray.optJSONObject(i);

				String infoid = optJSONObject.optString("infoid");
				String version = optJSONObject.optString("versionname");
				if (!version.isEmpty()) {
					if (createVersionGroupId.isEmpty()) {
						createVersionGroupId = createVersionGroupId(nodeid);
					}
					// A null or empty id from createVersionGroupId aborts the grouping.
					if (createVersionGroupId == null
							|| createVersionGroupId.isEmpty()) {
						return false;
					}
					JSONObject updateData = new JSONObject();
					updateData.put("versionGroupId", createVersionGroupId);
					updateData.put("modifyDate", getModifyDate(infoid));
					PipsResponse update = newSQLService.update("1",
							"user.infopiece", updateData, "infoid='" + infoid
							+ "'");
					if (update.getReturnCode() != 200) {
						return false;
					}
				} else {
					String serialno = optJSONObject.optString("serialno");
					if (!serialno.isEmpty()) {
						if (createSerialnoGroupId.isEmpty()) {
							createSerialnoGroupId = createSerialnoGroupId(nodeid);
						}
						if (createSerialnoGroupId == null) {
							return false;
						}
						JSONObject updateData = new JSONObject();
						updateData.put("serialGroupId", createSerialnoGroupId);
						updateData.put("modifyDate", getModifyDate(infoid));
						PipsResponse update = newSQLService.update("1",
								"user.infopiece", updateData, "infoid='"
								+ infoid + "'");
						if (update.getReturnCode() != 200) {
							return false;
						}
					}
				}
			}
		} catch (Exception ex) {
			ret = false;
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	/**
	 * Reads the piece's current modifydate so updates can write it back unchanged; returns an
	 * empty string when the query fails or the value is empty.
	 */
	private String getModifyDate(String infoid) {
		JSONObject query = newSQLService.query("user.infopiece", "modifydate",
				"infoid='" + infoid + "'", "");
		if (query.optInt("returncode") == 1) {
			JSONObject json = query.optJSONArray("result").optJSONObject(0);
			if (!json.optString("modifydate").isEmpty()) {
				return json.optString("modifydate");
			}
		}
		return "";
	}

	/**
	 * Creates a serialGroup row for the node with a fresh global id and the current time and
	 * returns that id; null when the insert fails or throws.
	 */
	private String createSerialnoGroupId(String nodeid) {
		try {
			JSONObject data = new JSONObject();
			String createGlobalID = DataStoreUtil.createGlobalID();
			data.put("serialGroupId", createGlobalID);
			data.put("nodeid", nodeid);
			data.put("createdate", Utils.getSDF().format(new Date()));
			data.put("deleteflag", "0");
			JSONObject insert = newSQLService.insert("user.serialGroup", data);
			if (insert.optInt("returncode") == 1) {
				return createGlobalID;
			} else {
				return null;
			}

		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Same as createSerialnoGroupId, for a versionGroup row.
	 */
	private String createVersionGroupId(String nodeid) {
		try {
			JSONObject data = new JSONObject();
			String createGlobalID = DataStoreUtil.createGlobalID();
			data.put("versionGroupId", createGlobalID);
			data.put("nodeid", nodeid);
			data.put("createdate", Utils.getSDF().format(new Date()));
			data.put("deleteflag", "0");
			JSONObject insert = newSQLService.insert("user.versionGroup", data);
			if (insert.optInt("returncode") == 1) {
				return createGlobalID;
			} else {
				return null;
			}

		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Copies every old period row into user.timeperiod and stops with false at the first row
	 * moveTimeperiod cannot move; rows already written stay.
	 */
	public boolean timeperiod() {

		boolean exeRet = true;
		JSONObject ret;
		JSONArray arrayInfo;
		JSONObject jsonInfo;
		StringBuilder sb;

		try {
			notifyMessage("时间阶段");

			sb = new StringBuilder();
			sb.append("select * from pipsdb_overtp.timeperiod");

			ret = oldDbService.execute(sb.toString());
			arrayInfo = null;

			if (ret.optInt("returncode") != 1) {
				logger.error("timeperiod old error: " + ret.toString());
				return false;
			}

			arrayInfo = ret.getJSONArray("result").getJSONObject(0)
					.getJSONArray("result");
			jsonInfo = null;
			for (int i = 0; i < arrayInfo.length(); i++) {
				jsonInfo = arrayInfo.optJSONObject(i);
				exeRet = moveTimeperiod(jsonInfo);
				if (!exeRet) {
					return exeRet;
				}
				logger.info("timeperiod moveTimeperiod ret: "
						+ jsonInfo.optString("id"));
			}
			return true;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return false;
	}

	/**
	 * Builds a new period with its id, name, start date and status "0". The old profile becomes
	 * additionalInfo JSON text with birthday, uhead and email set to null; userinfo already copied
	 * birthday and email into the user record. pipstpl is the first template's name, or
	 * workwithchild when there are none.
	 */
	private boolean moveTimeperiod(JSONObject json) {

		JSONObject jsonTpNew = new JSONObject();

		try {

			jsonTpNew.put("tpId", json.optString("tpid"));
			jsonTpNew.put("tpName", json.optString("name"));
			// stime must be a Date; null or any other type throws, which is caught and returns
			// false.
			jsonTpNew.put("startDate",
					Utils.getSDF().format((java.util.Date) json.opt("stime")));
			jsonTpNew.put("status", "0");

			if (!json.isNull("profile")) {

				JSONObject additionalInfo = json.optJSONObject("profile");

				additionalInfo.put("birthday", JSONObject.NULL);
				additionalInfo.put("uhead", JSONObject.NULL);
				additionalInfo.put("email", JSONObject.NULL);
				if (!json.isNull("pipstpls")
						&& json.optJSONArray("pipstpls") != null
						&& json.optJSONArray("pipstpls").length() > 0) {
					additionalInfo.put("pipstpl", json.optJSONArray("pipstpls")
							.getJSONObject(0).optString("name"));
				} else {
					additionalInfo.put("pipstpl", "workwithchild");
				}

				jsonTpNew.put("additionalInfo", additionalInfo.toString());

			}

			JSONObject insert = newSQLService
					.insert("user.timeperiod", jsonTpNew);

			if (insert.optInt("returncode") == 1) {
				return true;
			} else {
				logger.error("moveTimeperiod error: " + insert.toString());
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return false;
	}
	/**
	 * Copies every annotation of the old period database into user.annotationrecordview, ending at
	 * the first failure.
	 */
	public boolean annotation() {

		boolean exeRet = true;
		JSONObject ret;
		JSONArray arrayInfo;
		JSONObject jsonInfo;
		StringBuilder sb;

		try {
			notifyMessage("信息片段内容标注");
			String detailMsg;
			sb = new StringBuilder();
			sb.append("select * from ");
			sb.append(tpdbName);
			sb.append(".annotation");

			ret = oldDbService.execute(sb.toString());
			arrayInfo = null;

			if (ret.optInt("returncode") != 1) {
				logger.error("annotation old error: " + ret.toString());
				return false;
			}

			arrayInfo = ret.getJSONArray("result").getJSONObject(0)
					.getJSONArray("result");
			jsonInfo = null;
			for (int i = 0; i < arrayInfo.length(); i++) {
				jsonInfo = arrayInfo.optJSONObject(i);
				exeRet = moveAnnotation(jsonInfo);
				if (!exeRet) {
					return false;
				}
				detailMsg = String.format("信息片段内容标注  %d/%d", (i+1),arrayInfo.length());
				notifyMessage(detailMsg);
				logger.info("annotation moveAnnotation ret: "
						+ jsonInfo.optString("id"));
			}
			return true;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return false;
	}

	/**
	 * Maps the display name through getAnnotationType, and the type system to "1" and user to "2";
	 * any other type leaves type unset.
	 */
	private boolean moveAnnotation(JSONObject json) {
		JSONObject jsonTpNew = new JSONObject();
		try {
			jsonTpNew.put("infoId", json.optString("isid"));
			jsonTpNew.put("name", getAnnotationType(json.optString("name")));
			jsonTpNew.put("val", json.optString("val"));
			String type = json.optString("type");
			if (type.equals("system")) {
				jsonTpNew.put("type", "1");
			} else if (type.equals("user")) {
				jsonTpNew.put("type", "2");
			}

			JSONObject insert = newSQLService.insert(
					"user.annotationrecordview", jsonTpNew);
			if (insert.optInt("returncode") == 1)
				return true;
			else {
				logger.error("moveAnnotation error: " + insert.toString());
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * Copies every usage record, then asks OriExplorerService.loadPercNodeCache to reload its node
	 * cache; the call must return Boolean true for the step to succeed.
	 */
	public boolean userecord() {
		try {
			notifyMessage("信息片段使用记录");

			String sql = "select * from " + tpdbName + ".userecord";
			JSONObject ret = oldDbService.execute(sql);
			JSONArray arrayInfo = null;
			if (ret.optInt("returncode") == 1) {
				arrayInfo = ret.getJSONArray("result").getJSONObject(0)
						.getJSONArray("result");
			} else {
				logger.error("userecord old error: " + ret.toString());
				return false;
			}

			JSONObject jsonInfo = null;
			for (int i = 0; i < arrayInfo.length(); i++) {
				jsonInfo = arrayInfo.optJSONObject(i);
				boolean moveRet = moveUserecord(jsonInfo);
				if (moveRet == false)
					return moveRet;

				String detailMsg = String.format("信息片段使用记录  %d/%d", (i + 1),
						arrayInfo.length());
				notifyMessage(detailMsg);

				logger.info("userecord moveUserecord ret: " + jsonInfo.optString("id"));
			}
			JSONObject Info = new JSONObject();
			Object result = Service.execute("OriExplorerService.loadPercNodeCache", Info,
					true);
			logger.info(" OriExplorerService.loadPercNodeCache");
			if (result == null) {
				logger.error("changeNodeDisabled OriExplorerService.loadPercNodeCache: result is null");
				return false;
			}
			boolean flag = (boolean) result;
			if (flag == false) {
				logger.error("changeNodeDisabled OriExplorerService.loadPercNodeCache: flag is false");
				return false;
			}

			return true;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * Maps type use to "1" and share to "2" (others stay unset), and syscall to "1" only for
	 * exactly system; the optional formats are added only when non-empty. labeltime must be a
	 * Date, or the move fails.
	 */
	private boolean moveUserecord(JSONObject json) {
		JSONObject jsonTpNew = new JSONObject();

		try {
			jsonTpNew.put("infoId", json.optString("isid"));
			jsonTpNew.put("dataId", json.optString("dataid"));
			String type = json.optString("type");
			if (type.equals("use")) {
				jsonTpNew.put("type", "1");
			} else if (type.equals("share")) {
				jsonTpNew.put("type", "2");
			}
			jsonTpNew.put("fromPerson", json.optString("personname"));
			jsonTpNew.put("toPerson", json.optString("destpersonname"));
			jsonTpNew.put("applyEvent", json.optString("applyevent"));
			jsonTpNew.put("applyProc", json.optString("applyproc"));
			jsonTpNew.put("labelTime", Utils.getSDF().format((Date) json.opt("labeltime")));
			String syscall = json.optString("syscall");
			if (syscall.isEmpty() || !syscall.equals("system"))
				jsonTpNew.put("syscall", "0");
			else
				jsonTpNew.put("syscall", "1");
			jsonTpNew.put("shareChannel", json.optString("sharechannel"));

			String usefromat = json.optString("useformat");
			if (!usefromat.isEmpty()) {
				jsonTpNew.put("useFormat", usefromat);
			}
			String shareformat = json.optString("shareformat");
			if (!shareformat.isEmpty()) {
				jsonTpNew.put("shareFormat", shareformat);
			}

			JSONObject insert = newSQLService.insert(
					"user.userecordview", jsonTpNew);
			if (insert.optInt("returncode") == 1)
				return true;
			else {
				logger.error("moveUserecord error: " + insert.toString());
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * 信息片段
	 *
	 */
	private boolean moveInfoSnippet(JSONObject jsonInfo1) {
		// Converts one old snippet into an infopiece row. The node comes from two lookups: a
		// height-3 sensestru node named by the simple name of the inherited life path, then a
		// height-4 node named by the snippet label whose fullpathlist contains that parent's id.
		// Each semantic path adds an id and a path to nodeidlist and fullpathlist. Relations are
		// written before the piece itself, so a later failure leaves them in place; any missing
		// node, failed relation or exception returns false.
		try {
			JSONObject jsonNewInfo = new JSONObject();

			JSONObject propertyOld = jsonInfo1.optJSONObject("property");
			String pathInhertitle = propertyOld.optString("inhertitle");
			String pathInfocat = propertyOld.optString("infocat"); // 保存原来的信息类别属性
			String pathInhertitleNew = "";
			String pathInfocatNew = "";
			String pathSemanticNew = "";

			// jsonNewInfo 中的两个字段
			String fullpathlist = "";
			String nodeidlist = "";

			// 处理特殊情况
			String label = Dordenia1xto20DataMigrateUtil.getSimpleName(pathInhertitle);
			// The one special case: under this inherited path, one label name is replaced by
			// another before the lookup.
			if (pathInhertitle.equals("生活内容-工作主业-工作周报") && label.equals("个人周报")) {
				label = "工作周报";
			}
			String nodeidTwo = "";
			JSONObject jsonSensestru = null;
			String nodeid = "";

			// When several height-3 nodes share the name, the first row returned is used.
			JSONObject query = newSQLService.query("user.sensestru", "nodeid,fullpathlist",
										"nodename='" + escapeSqlLiteral(label) + "' and height=3", "");
			if (query.optInt("returncode") != 1 || query.optJSONArray("result").length() <= 0) {
				logger.error("转移信息片段失败，未找到二级感知顶点：" + pathInhertitle);
				return false;
			}
			jsonSensestru = (JSONObject) query.optJSONArray("result").get(0);	// 所属类别
			nodeidTwo = jsonSensestru.optString("nodeid");

			query = newSQLService.query("user.sensestru", "nodeid,fullpathlist",
					"nodename='" + escapeSqlLiteral(jsonInfo1.optString("label")) + "' and fullpathlist like '%["
							+ escapeSqlLiteral(nodeidTwo) + "]%' and height=4", "");
			if (query.optInt("returncode") != 1 || query.optJSONArray("result").length() <= 0) {
				logger.error("转移信息片段失败，未找到三级感知顶点：" + jsonInfo1.optString("label"));
				return false;
			}

			JSONObject jsonSensestru1 = (JSONObject) query.optJSONArray("result").get(0);
			nodeid = jsonSensestru1.optString("nodeid");
			jsonNewInfo.put("nodeid", nodeid);
			fullpathlist = jsonSensestru1.optString("fullpathlist");
			// nodeidlist starts with the leaf id, and semantic ids are appended below: [10020]
			// becomes [10020][10005].
			nodeidlist = "[" + nodeid + "]";

			// 获取生命律片段和信息类别
			List<String> parseNodePathList = Dordenia1xto20DataMigrateUtil.parseNodePathList(fullpathlist, "}");
			// The life and category paths are rebuilt from the leaf node's path groups and wrapped
			// in braces.
			pathInhertitleNew = "{" + Dordenia1xto20DataMigrateUtil.getLifePath(parseNodePathList) + "}";
			pathInfocatNew = "{" + Dordenia1xto20DataMigrateUtil.getInfoCatPath(parseNodePathList) + "}";

			// 获取语义片段，以及语义片段的nodeidlist、fullpathlist
			JSONArray pathSemantic = jsonInfo1.optJSONObject("property").optJSONArray("semantic");
			if (pathSemantic != null && pathSemantic.length() > 0) {
				for (int i = 0; i < pathSemantic.length(); i++) {
					String semantic = pathSemantic.optString(i);
					// 处理语义片段格式，至少三级，用“-”分隔
					if (semantic.isEmpty() || semantic.split("-").length < 3) {
						continue;
					}
					//  用“-”拆分，取第二、三级，作为折叠路径
					String oldSemantic1H = semantic.substring(semantic.indexOf("-") + 1, semantic.length()); // 截掉第一级
					String oldSemantic2H = oldSemantic1H.substring(0, oldSemantic1H.indexOf("-")); // 二级
					String oldSemantic3H = oldSemantic1H.substring(oldSemantic1H.indexOf("-") + 1, oldSemantic1H.length()); // 三级

					String semanticTwo = "";
					query = newSQLService.query("user.sensestru", "nodeid,fullpathlist",
							"nodename='" + escapeSqlLiteral(oldSemantic2H) + "' and height=2", "");	 // 查询二级语义顶点
					// A missing semantic node at either level fails the whole snippet, not only
					// that entry.
					if (!(query.optInt("returncode") != 1 || query.optJSONArray("result").length() <= 0)) {
						jsonSensestru1 = (JSONObject) query.optJSONArray("result").get(0);
						semanticTwo = jsonSensestru1.optString("nodeid");
					} else {
						logger.error("未找到一级语义感知顶点：" + oldSemantic2H);
						return false;
					}

					query = newSQLService.query("user.sensestru", "nodeid,fullpathlist",
							"nodename='" + escapeSqlLiteral(oldSemantic3H) + "' and fullpathlist like '%[" +  escapeSqlLiteral(semanticTwo) +"]%' and height=3", "");
					if (!(query.optInt("returncode") != 1 || query.optJSONArray("result").length() <= 0)) {
						jsonSensestru1 = (JSONObject) query.optJSONArray("result").get(0);
						String nodeidSemantic = jsonSensestru1.optString("nodeid");
						nodeidlist = nodeidlist.concat("[");
						nodeidlist = nodeidlist.concat(nodeidSemantic);
						nodeidlist = nodeidlist.concat("]");

						String fullpathSemantic = jsonSensestru1.optString("fullpathlist");
						fullpathlist = fullpathlist.concat(fullpathSemantic);

						// Only the semantic nodes' paths are collected here; they become
						// property.semantic.
						pathSemanticNew = pathSemanticNew.concat(fullpathSemantic);
					} else {
						logger.error("未找到二级语义感知顶点：" + oldSemantic3H);

						return false;
					}

				}
			}

			JSONObject mainstruct = jsonInfo1.optJSONObject("mainstruct");
			// mainstruct is edited in place and serialised later as structedData.
			mainstruct.put("infocat", pathInfocatNew);

			transformDate(jsonInfo1.optJSONObject("mainstruct"));
			
			// 1.7以前的版本，开始、结束体感为0时转换为-1
			String version = Dordenia1xto20DataMigrateUtil.get1XVersion();
			Double doubleVal = Double.parseDouble(version);
			// For versions before 1.7, a beforetimelen or aftertimelen of 0 is stored as -1; 15
			// stays 15, and absent keys stay absent.
			if (doubleVal < 1.7) {
				if(!mainstruct.isNull("beforetimelen")) { // 开始体感
					if (mainstruct.optInt("beforetimelen") == 0)
						mainstruct.put("beforetimelen", -1);
				}
				
				if(!mainstruct.isNull("aftertimelen")) { // 结束体感
					if (mainstruct.optInt("aftertimelen") == 0)
						mainstruct.put("aftertimelen", -1);
				}
			}
			
			// For old categories under the prefix checked here, the keys are renamed and serialno
			// and labeltime get defaults; the same renames are applied to property further down.
			if (pathInfocat.startsWith("信息类别-备忘杂记")) {
				// 1、将应用事件的key值applyevent改为eventname
				Object objApplyevent = mainstruct.opt("applyevent");
				if (objApplyevent != null) {
					mainstruct.put("eventname", objApplyevent.toString());
					mainstruct.remove("applyevent");
				}
				// 2将事务流程的key值applyproc改为procname
				Object objApplyproc = mainstruct.opt("applyproc");
				if (objApplyproc != null) {
					mainstruct.put("procname", objApplyproc.toString());
					mainstruct.remove("applyproc");
				}
				// 3、增加序列号（serialno）字段 增加标记时间(labeltime)字段：使用创建时间字段的值
				if (mainstruct.isNull("serialno"))
					mainstruct.put("serialno", Integer.parseInt("0"));
				if (mainstruct.isNull("labeltime"))
					mainstruct.put("labeltime", mainstruct.optString("createdtime"));
			}
			// For this one inherited path, beforetimelen is moved to aftertimelen.
			if (pathInhertitle.equals("生活内容-财产管理-保险记录")) {
				if (!mainstruct.isNull("beforetimelen")) {
					mainstruct.put("aftertimelen", mainstruct.get("beforetimelen"));
					mainstruct.remove("beforetimelen");
				}
			}
			jsonNewInfo.put("structedData", jsonInfo1.optJSONObject("mainstruct").toString());

			jsonNewInfo.put("infoId", jsonInfo1.optString("id"));
			jsonNewInfo.put("tpId", propertyOld.optString("timeperiod"));
			// serialNo and versionName are written only when present; addGroupId later groups
			// pieces by them.
			if (!propertyOld.isNull("serialno")) {
				jsonNewInfo.put("serialNo", propertyOld.optInt("serialno"));
			}
			if (!propertyOld.isNull("version")) {
				jsonNewInfo.put("versionName", propertyOld.optString("version"));
			}

			jsonNewInfo.put("localtitle", propertyOld.optString("localtitle"));
			jsonNewInfo.put("creator", propertyOld.optString("creator"));
			// createdtime and updatedtime are cast to Date here, before transformDate runs on
			// property.
			jsonNewInfo.put("createDate", Utils.getSDF().format((Date) propertyOld.opt("createdtime")));
			jsonNewInfo.put("modifiedBy", propertyOld.optString("updator"));
			jsonNewInfo.put("modifyDate", Utils.getSDF().format((Date) propertyOld.opt("updatedtime")));
			String status = jsonInfo1.optString("status");
			// deleteFlag is 0 only for status normal; any other status, a missing one included,
			// marks the piece as deleted.
			if (status.equals("normal") == true)
				jsonNewInfo.put("deleteFlag", 0);
			else
				jsonNewInfo.put("deleteFlag", 1);
			if (jsonInfo1.isNull("source"))
				jsonNewInfo.put("source", "");
			else
				jsonNewInfo.put("source", jsonInfo1.optJSONObject("source").toString());

			/* annotation */
			JSONArray arrayAnno = jsonInfo1.optJSONArray("annotation");
			// Annotations are regrouped by value; a null array yields an empty object.
			JSONObject annotation = moveAnnotation(arrayAnno);
			jsonNewInfo.put("annotation", annotation.toString());

			/* relation */
			JSONArray arrayRelation = jsonInfo1.optJSONArray("relation");
			JSONArray arrayRelationVal = jsonInfo1.optJSONArray("relationval");
			// Each listed relation becomes one relationrecordview row with its grade as degree;
			// the relations text comes from getRelations.
			if (arrayRelation != null && arrayRelation != JSONObject.NULL && arrayRelation.length() > 0) {
				JSONObject jsonRelation = null;
				String relations = "";
				for (int i = 0; i < arrayRelation.length(); i++) {
					jsonRelation = arrayRelation.optJSONObject(i);
					relations = getRelations(jsonRelation, arrayRelationVal, arrayAnno);

					boolean moveRet = moveRelation(jsonRelation, relations, jsonInfo1.optString("id"));
					if (moveRet == false)
						return moveRet;

					logger.info("moveInfoSnippet ret: " + jsonInfo1.optString("id"));
				}
			}
			// 从relationval中取主附关系
			if (arrayRelationVal != null && arrayRelationVal != JSONObject.NULL && arrayRelationVal.length() > 0) {
				for (int i = 0; i < arrayRelationVal.length(); i++) {
					JSONObject jsonrelval = arrayRelationVal.optJSONObject(i);
					String type = jsonrelval.optString("type");
					// Main-attachment entries in relationval whose target is not already in
					// relation are written as well, with degree 2.
					if (type.equals("主附关系")) {
						JSONObject jsonval = jsonrelval.optJSONObject("val");
						boolean bExist = existRelation(jsonval.optString("id"), arrayRelation);
						if (bExist == false) {
							boolean moveRet = moveRelation(jsonval.optString("id"), 2, type, jsonval.toString(),
									jsonInfo1.optString("id"));
							if (moveRet == false)
								return moveRet;

							logger.info("moveInfoSnippet ret: " + jsonInfo1.optString("id"));
						}
					}
				}
			}
			/* travelrecord */
			transformDate(jsonInfo1.optJSONArray("travelrecord"));
			// travelrecord must be present; a missing array makes toString throw, and the snippet
			// fails.
			jsonNewInfo.put("travelRecord", jsonInfo1.optJSONArray("travelrecord").toString());

			/* userecord */
			JSONObject jsonUserecord = new JSONObject();
			// Missing use or share records are stored as empty strings inside the userecord JSON
			// text.
			if (jsonInfo1.isNull("userecord"))
				jsonUserecord.put("localrecord", "");
			else {
				transformDate(jsonInfo1.optJSONArray("userecord"));
				jsonUserecord.put("localrecord", jsonInfo1.optJSONArray("userecord"));
			}
			if (jsonInfo1.isNull("sharerecord"))
				jsonUserecord.put("sharerecord", "");
			else {
				transformDate(jsonInfo1.optJSONArray("sharerecord"));
				jsonUserecord.put("sharerecord", jsonInfo1.optJSONArray("sharerecord"));
			}
			jsonNewInfo.put("userecord", jsonUserecord.toString());

			/* nodeidlist、fullpathlist */
			jsonNewInfo.put("nodeIdList", nodeidlist);
			jsonNewInfo.put("fullPathList", fullpathlist);

			/* property */
			propertyOld.put("inhertitle", pathInhertitleNew);
			propertyOld.put("infocat", pathInfocatNew);
			propertyOld.put("semantic", pathSemanticNew);
			transformDate(propertyOld);
			if (pathInfocat.startsWith("信息类别-备忘杂记")) {
				// 1、将应用事件的key值applyevent改为eventname
				Object objApplyevent = propertyOld.opt("applyevent");
				if (objApplyevent != null) {
					propertyOld.put("eventname", objApplyevent.toString());
					propertyOld.remove("applyevent");
				}
				// 2将事务流程的key值applyproc改为procname
				Object objApplyproc = propertyOld.opt("applyproc");
				if (objApplyproc != null) {
					propertyOld.put("procname", objApplyproc.toString());
					propertyOld.remove("applyproc");
				}
				// 3、增加序列号（serialno）字段
				if (propertyOld.isNull("serialno"))
					propertyOld.put("serialno", Integer.parseInt("0"));
			}
			jsonNewInfo.put("property", propertyOld.toString());

			/*------------------------入库---------------------------*/
			PipsResponse insert = newSQLService.insert("1", "user.infopiece", jsonNewInfo);

			if (insert.getReturnCode() == 200)
				return true;
			else {
				logger.error("moveInfoSnippet error: " + insert.getReturnMsg());
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		logger.error("向infopiece表中插入信息片段失败！！！");
		return false;
	}

	/**
	 * Doubles single quotes for use inside a quoted SQL literal: O'Neil becomes O''Neil, and null
	 * becomes the empty string.
	 */
	private static String escapeSqlLiteral(String value) {
		if (value == null)
			return "";
		return value.replace("'", "''");
	}

	/**
	 * Linear search for a relation entry whose id equals isid; false for a null or empty array.
	 */
	private boolean existRelation(String isid, JSONArray array) {
		boolean ret = false;
		if (array == null || array.length() < 1)
			return ret;

		for (int i = 0; i < array.length(); i++) {
			String id = array.optJSONObject(i).optString("id");
			if (id.equals(isid)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * 将JSONObject中的Date值转换为格式化字符串
	 */
	@SuppressWarnings("unchecked")
	private void transformDate(JSONObject json) {
		// Replaces top-level Date values with formatted strings; nested objects and non-Date
		// values are left as they are, and errors are logged without undoing conversions already
		// made.
		if (json == null || json == JSONObject.NULL)
			return;

		try {
			HashMap<String, Object> map = json.getMap();
			Set<String> keySet = map.keySet();
			Iterator<String> iterator = keySet.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				Object obj = map.get(key);
				if (obj == null)
					continue;
				if (obj instanceof Date) {
					json.put(key, Utils.getSDF().format(obj));
				}
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * 对JSONArray中的每个JSONObject转换Date值
	 */
	private void transformDate(JSONArray array) {
		// Applies the object version to each element; non-object elements come back from
		// optJSONObject as null and are skipped.
		if (array == null || array == JSONObject.NULL || array.length() == 0)
			return;
		try {
			for (int i = 0; i < array.length(); i++) {
				transformDate(array.optJSONObject(i));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}



    /**
     * Builds the relations text for one relation. For the main-attachment type, it is the
     * relationval entry whose val.id equals the relation's id; for the annotation-link type, it is
     * built from the first non-empty name-value pair in vals. Other types, no match or an empty
     * relationval give the empty string.
     */
    private String getRelations(JSONObject jsonRelation, JSONArray arrayRelationVal, JSONArray jsonAnno){
        if(arrayRelationVal==null || arrayRelationVal==JSONObject.NULL || arrayRelationVal.length()==0){
            return "";
        }

        String type = jsonRelation.optString("type");
        String srcisid = jsonRelation.optString("id");
        if(type.equals("主附关系")){
            for (int i = 0; i < arrayRelationVal.length(); i++) {
                JSONObject jsonRelVal = arrayRelationVal.optJSONObject(i);
                Object val = jsonRelVal.opt("val");
                if(val == null || !(val instanceof JSONObject))continue;
                JSONObject jsonVal = (JSONObject)val;
                if(jsonVal.isNull("id")) continue;

                if(srcisid.equals(jsonVal.optString("id"))){
                    return jsonVal.toString();
                }
            }
        }else if(type.equals("标注关联")){
            String vals = jsonRelation.optString("vals");
            if(vals.isEmpty())return "";

            String[] nameValues = vals.split(",");
            for(int i=0;i<nameValues.length;i++){
                if(!nameValues[i].isEmpty()){
                    // Each pair must contain a hyphen: N-V gives {"V":[type of N]}, while a pair
                    // without one throws ArrayIndexOutOfBoundsException, which fails the snippet.
                    String[] nameValue = nameValues[i].split("-");
                    return getAnnoRelatoin(nameValue[0],nameValue[1],jsonAnno).toString();
                }
            }
        }

        return "";
    }


    /**
     * Builds a one-key object that maps value to an array holding the annotation type code of
     * name; jsonAnno is not read.
     */
    private JSONObject getAnnoRelatoin(String name, String value, JSONArray jsonAnno) {
        JSONObject jsonUser = new JSONObject();
        try {
            if(jsonUser.isNull(value)){
                JSONArray arrayNewTypes = new JSONArray();
                arrayNewTypes.put(getAnnotationType(name));
                jsonUser.put(value, arrayNewTypes);
            }else{
                JSONArray arrayNewTypes = jsonUser.optJSONArray(value);
                arrayNewTypes.put(getAnnotationType(name));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return jsonUser;
    }


    /**
     * Returns the type of the first annotation named name whose val list contains value, or an
     * empty string; an annotation with that name but no val array throws.
     */
    private String getAssignType(String name, String value, JSONArray jsonAnno){
        if(jsonAnno==null || jsonAnno==JSONObject.NULL || jsonAnno.length()==0){
            return "";
        }

        for (int i = 0; i < jsonAnno.length(); i++) {
            JSONObject json = jsonAnno.optJSONObject(i);
            String nameold = json.optString("name");
            if (name.equals(nameold)){
                JSONArray valold = json.optJSONArray("val");
                if(valold.getList().contains(value)){
                    return json.optString("type");
                }
            }
        }

        return "";
    }

    /**
     * Copies a snippet's unstructured content. dformat supplies the extension of a temp file named
     * by the current millisecond, such as <millis>.pdf in the tmpdata folder; getUnstructData
     * writes the old binary there, and the file is posted to /data/<snippet id> with updateudata
     * "1". The temp file is deleted only after a 200 response. A missing format, a failed export,
     * a missing file or any error returns false.
     */
    private boolean moveUnstrucData(JSONObject jsonInfo) {

        try {

            logger.info("开始迁移信息片段非结构数据..." + jsonInfo.optString("id"));
            Object dcontent = jsonInfo.optJSONObject("mainstruct").get("dcontent");

            if (jsonInfo.optJSONObject("mainstruct").isNull("dformat")) {
                logger.error("moveUnstrucData error: dformat is null");
                return false;
            }

            // dformat must be a String; any other type fails the cast.
            String extension = (String) jsonInfo.optJSONObject("mainstruct").get("dformat");
            String fileName = String.valueOf(System.currentTimeMillis()) + "." + extension;
            // The folder under the temp directory is joined with a backslash separator.
            String tempFilename = Utils.TEMP_DIR + "tmpdata\\" + fileName;

            boolean loadunstructData = getUnstructData(dcontent, tempFilename);
            if (!loadunstructData) {
                logger.error("加载信息片段非结构数据失败！！！");
                return false;
            }

            File file = new File(tempFilename);
            if (!file.exists()) {
                logger.error("moveUnstrucData error: file " + tempFilename + " dos not exists");
                return false;
            }

            StringBuilder url = new StringBuilder();
            url.append("/data/");
            url.append(jsonInfo.optString("id"));

            Part[] parts = {
                    new StringPart("token", PipsUserManageService.getInstance().getToken()),
                    new StringPart("filename", tempFilename),
                    new StringPart("updateudata", "1")
            };

            PipsResponse response = PipsClientUtil.postBigBinary(url.toString(), parts);
            if (response.getReturnCode() == 200) {
                logger.info("信息片段非结构数据迁移成功！！！" + jsonInfo.optString("id"));
                boolean delete = file.delete();
                logger.info("信息片段非结构临时数据文件删除：" + delete);
                return true;
            }
            logger.error("信息片段非结构临时数据迁移失败：" + response.getReturnMsg());
            logger.info("信息片段非结构数据向新库保存失败！！！" + jsonInfo.optString("id"));

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return false;
    }


    /**
     * Exports the stored binary named by dcontent, a String or byte array holding the name, from
     * the old period database to filename, or to cache when filename is empty. Returns true when
     * the old store reports success; null content returns false, and other types give an empty
     * name.
     */
    public boolean getUnstructData(Object dcontent, String filename) throws Exception {

        try {
            if (dcontent == null) {
                return false;
            }

            String fname = "";
            if (dcontent instanceof String) {
                fname = (String) dcontent;
            } else if (dcontent instanceof byte[]) {

                fname = new String((byte[]) dcontent);
            }

            String sql = "getbinary " + fname + " from " + tpdbName + " to ";
            if (filename.length() > 0) {
                sql += (filename);
            } else {
                sql += ("cache");
            }
            JSONObject ret = oldDbService.execute(sql);
            if (ret.optInt("returncode") == 1) {
                return true;
            } else {
                logger.error("getUnstructData error: " + ret.toString());
            }
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

        return false;
    }


    /**
     * Inverts annotations so each value maps to the type codes that annotate it, split into user
     * (type user) and system (every other type). N1 user [a,b] and N2 system [a] give user
     * {a:[t1], b:[t1]} and system {a:[t2]}. Empty values are skipped. A null array throws, and the
     * caught error leaves an empty object with neither user nor system key.
     */
    private JSONObject moveAnnotation(JSONArray array) {

        JSONObject jsonNewAnno = new JSONObject();
        try {

            JSONObject jsonSystem = new JSONObject();
            JSONObject jsonUser = new JSONObject();
            JSONObject jsonAnno = null;
            for (int i = 0; i < array.length(); i++) {
                jsonAnno = array.optJSONObject(i);
                JSONArray vals = jsonAnno.optJSONArray("val");
                if (vals == null || vals.length()==0) continue;
                String assigntype = jsonAnno.optString("type");
                String name = jsonAnno.optString("name");
                for (int j = 0; j < vals.length(); j++) {
                    if(vals.optString(j)==null || vals.optString(j).isEmpty()) continue;
                    if(assigntype.equals("user")){
                        if(jsonUser.isNull(vals.getString(j))){
                            JSONArray arrayNewTypes = new JSONArray();
                            arrayNewTypes.put(getAnnotationType(name));
                            jsonUser.put(vals.getString(j), arrayNewTypes);
                        }else{
                            JSONArray  arrayNewTypes = jsonUser.optJSONArray(vals.getString(j));
                            arrayNewTypes.put(getAnnotationType(name));
                        }
                    }else{
                        if(jsonSystem.isNull(vals.getString(j))){
                            JSONArray arrayNewTypes = new JSONArray();
                            arrayNewTypes.put(getAnnotationType(name));
                            jsonSystem.put(vals.getString(j), arrayNewTypes);
                        }else{
                            JSONArray  arrayNewTypes = jsonSystem.optJSONArray(vals.getString(j));
                            arrayNewTypes.put(getAnnotationType(name));
                        }
                    }

                }
            }

            jsonNewAnno.put("user", jsonUser);
            jsonNewAnno.put("system", jsonSystem);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return jsonNewAnno;
    }


    /**
     * Maps the ten known annotation display names to codes; any other name, the empty one
     * included, gives none.
     */
    public String getAnnotationType(String showName) {
        if (showName.equals("人物")) {
            return "person";
        } else if (showName.equals("地点")) {
            return "location";
        } else if (showName.equals("组织")) {
            return "organization";
        } else if (showName.equals("物品")) {
            return "item";
        } else if (showName.equals("配方")) {
            return "recipe";
        } else if (showName.equals("事件")) {
            return "event";
        } else if (showName.equals("过程")) {
            return "process";
        } else if (showName.equals("主题类别")) {
            return "domaincat";
        } else if (showName.equals("专业术语")) {
            return "terminology";
        } else if (showName.equals("作品")) {
            return "works";
        }

        return "none";
    }


    /**
     * Writes one relation row with creation time now, degree as a string and the type code,
     * returning true only for returncode 1; it is used for main-attachment entries found only in
     * relationval.
     */
    private boolean moveRelation(String tgtInfoId, int grade, String type, String relations, String srcInfoId) {
        try {
            JSONObject jsonNewRelation = new JSONObject();
            jsonNewRelation.put("srcInfoId", srcInfoId);
            jsonNewRelation.put("tgtInfoId", tgtInfoId);
            jsonNewRelation.put("createTime", Utils.getSDF().format(new Date()));
            jsonNewRelation.put("degree", grade+"");
            jsonNewRelation.put("type", getRelationType(type));
            jsonNewRelation.put("relations", relations);
            JSONObject insert = newSQLService.insert("user.relationrecordview", jsonNewRelation);
            if (insert.optInt("returncode") == 1) {
                logger.info("全局关联relationrecordview数据迁移成功！！！");
                return true;
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        logger.info("全局关联relationrecordview数据迁移失败！！！");
        return false;
    }


    /**
     * Same row shape, built from an old relation entry that supplies the target id, grade and
     * type.
     */
    private boolean moveRelation(JSONObject jsonRelation, String relations, String srcInfoId) {
        try {

            JSONObject jsonNewRelation = new JSONObject();
            jsonNewRelation.put("srcInfoId", srcInfoId);
            jsonNewRelation.put("tgtInfoId", jsonRelation.optString("id"));
            jsonNewRelation.put("createTime", Utils.getSDF().format(new Date()));
            jsonNewRelation.put("degree", jsonRelation.optInt("grade")+"");
            jsonNewRelation.put("type", getRelationType(jsonRelation.optString("type")));
            jsonNewRelation.put("relations", relations);

            JSONObject insert = newSQLService.insert("user.relationrecordview", jsonNewRelation);
            if (insert.optInt("returncode") == 1) {
                logger.info("全局关联relationrecordview数据迁移成功！！！");
                return true;
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        logger.info("全局关联relationrecordview数据迁移失败！！！");
        return false;
    }


    /**
     * Maps six relation type names to the codes "0" to "5"; unknown names give "-1".
     */
    public String getRelationType(String type) {
        if (type.equals("主附关系")) {
            return "1";
        } else if (type.equals("用户自设")) {
            return "0";
        } else if (type.equals("同源关联")) {
            return "2";
        } else if (type.equals("内容关联")) {
            return "3";
        } else if (type.equals("标注关联")) {
            return "5";
        } else if (type.equals("逻辑关联")) {
            return "4";
        } else {
            return "-1";
        }
    }


    /**
     * Seeds three job records, RelationUpdate, AnnotationUpdate and EnableUpdate, with both
     * timestamps set to the moment of migration. A failed insert is logged and the remaining
     * inserts are still attempted.
     */
    public boolean jobexecution() {
        boolean ret = true;
        try {

            String currentdate = DataStoreUtil.getStringFromDate(new Date());
            JSONArray array = new JSONArray();
            JSONObject requestdata = new JSONObject();
            requestdata.put("jobname", "RelationUpdate");
            requestdata.put("lastexectime", currentdate);
            requestdata.put("lasttimestamp", currentdate);
            array.put(requestdata);

            requestdata = new JSONObject();
            requestdata.put("jobname", "AnnotationUpdate");
            requestdata.put("lastexectime", currentdate);
            requestdata.put("lasttimestamp", currentdate);
            array.put(requestdata);

            requestdata = new JSONObject();
            requestdata.put("jobname", "EnableUpdate");
            requestdata.put("lastexectime", currentdate);
            requestdata.put("lasttimestamp", currentdate);
            array.put(requestdata);

            for (int i = 0; i < array.length(); i++) {
                JSONObject insert = newSQLService.insert("user.jobexecution", array.optJSONObject(i));
                if (insert.optInt("returncode") != 1) {
                    ret = false;
                    logger.info("jobexecution初始化失败！");
                    logger.error(insert.optString("returnmsg"));
                }
            }

        } catch (Exception ex) {
            ret = false;
            logger.error(OriLog.logStack(ex));
        }

        return ret;
    }


    /**
     * Reader for the old stores, shared by all steps; its data key is set through setDataKey.
     */
    class MigrateOldService {

        private SQLService oldDbService = SQLService.getDao();


        public MigrateOldService() {
        }

        /**
         * Waits once while paused, then runs the command. Only a failure whose message contains
         * the closed-connection text is retried, up to five more times one second apart, so at
         * most six attempts over about five seconds; the last result is returned whatever it is.
         */
        public JSONObject execute(String sqlInfo) throws Exception {


            synchronized (lock){
                if(suspend){
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            }

            JSONObject ret = oldDbService.execute(sqlInfo);
            if (ret.optInt("returncode") != 1) {
                String msg = ret.optString("returnmsg");
                if (msg.contains("this Mongo has been closed")) {
                    // retry a limited number of times while the old connection reports closed
                    for (int count = 0; count < 5; count++) {
                        Thread.sleep(1000);
                        ret = oldDbService.execute(sqlInfo);
                        if (ret.optInt("returncode") == 1) {
                            break;
                        }
                    }

                }
            }
            return ret;
        }

        /**
         * Passes the key straight to the DAO; sensestru and infosnippet set it and later pass
         * null.
         */
        public void setDataKey(String datakey) {
            oldDbService.setDataKey(datakey);
        }

    }


    /**
     * Writer for the new tables: every method first waits on the pause gate, then delegates to
     * SQLStorageService or, for the overloads taking keepmodifydatevalue, calls the /table/ HTTP
     * endpoint directly.
     */
    class MigrateSQLService {

        private SQLStorageService sqlService = SQLStorageService.getInstance();


        public MigrateSQLService() {
        }

        public JSONObject executeSQL(String sqlinfo) {

            synchronized (lock){
                if(suspend){
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            }

            return sqlService.executeSQL(sqlinfo);
        }


        /**
         * Returns the storage service's JSON result; callers treat returncode 1 as success.
         */
        public JSONObject insert(String tablePath, JSONObject data) throws Exception{
            synchronized (lock){
                if(suspend){
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            }
            return sqlService.insert(tablePath, data);
        }


        public JSONObject update(String tablePath, JSONObject data, String cond) throws Exception{

            synchronized (lock){
                if(suspend){
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            }

            return sqlService.update(tablePath, data, cond);
        }
        /**
         * Splits tablePath on dots and uses the first two parts as db and table, so user.infopiece
         * gives user and infopiece, while a path without a dot throws. The data JSON is logged,
         * then has single quotes doubled before going out as a multipart PUT with the token and
         * the condition as given.
         */
        public PipsResponse update(String keepmodifydatevalue,String tablePath, JSONObject data, String cond) throws Exception{

            synchronized (lock){
                if(suspend){
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            }


            String[] array = tablePath.split("\\.");

            String dataStr = data.toString();
            logger.info("executeUpdate ===》table:" + tablePath + " data:" + dataStr);

            // Quotes are doubled after logging, so the log shows the JSON before the doubling.
            dataStr = dataStr.replaceAll("'", "''");

            Part[] parts = {
                    new StringPart("token", PipsUserManageService.getInstance().getToken()),
                    new StringPart("db", array[0]),
                    new StringPart("table", array[1]),
                    new StringPart("json", dataStr),
                    new StringPart("cond", cond),
                    new StringPart("keepmodifydatevalue", keepmodifydatevalue)
            };

            return PipsClientUtil.put("/table/", parts);
        }

        /**
         * Same preparation as the HTTP update, sent as a multipart POST without a condition;
         * success is HTTP 200.
         */
        public PipsResponse insert(String keepmodifydatevalue,String tablePath, JSONObject data) throws Exception{

            synchronized (lock){
                if(suspend){
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            }

            String[] array = tablePath.split("\\.");

            String dataStr = data.toString();
            logger.info("executeInsert ===》table:" + tablePath + " data:" + dataStr);

            dataStr = dataStr.replaceAll("'", "''");

            Part[] parts = {
                    new StringPart("token", PipsUserManageService.getInstance().getToken()),
                    new StringPart("db", array[0]),
                    new StringPart("table", array[1]),
                    new StringPart("json", dataStr),
                    new StringPart("keepmodifydatevalue", keepmodifydatevalue)

            };

            return PipsClientUtil.post("/table/", parts);
        }

        /**
         * Query behind the pause gate, delegating to SQLStorageService; fields, condition and
         * order are passed through as text.
         */
        public JSONObject query(String tablePath, String fields, String condition, String orderby) {

            synchronized (lock){
                if(suspend){
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            }
            return sqlService.query(tablePath, fields, condition, orderby);
        }

    }

}
