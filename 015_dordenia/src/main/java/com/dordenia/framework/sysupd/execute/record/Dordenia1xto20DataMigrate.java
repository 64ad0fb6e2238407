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

// Migrates data from the old 1.x layout to the 2.0 layout, one script step at a time.
public class Dordenia1xto20DataMigrate {

    /**
     * Gate around file uploads so that suspendMigrate can pause a running migration between
     * uploads without interrupting one already in progress.
     */
    class MigrateFileService {

        private FileStorageService fileService = FileStorageService.getInstance();

        public MigrateFileService() {
        }

        public JSONObject uploadFile(String tableName, String fieldName, String condition, String filePath) {
            // The suspend flag is read under the same lock that suspendMigrate and awakeMigrate
            // use. The flag is checked once before a single wait, and the upload goes ahead as
            // soon as that wait returns.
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
     * Script name to method, built by reflection so that each entry in funcArray runs the declared
     * method of the same name.
     */
    private HashMap<String, Method> methodMap = new HashMap<String, Method>();
    private MigrateOldService oldDbService = new MigrateOldService();
    private MigrateSQLService newSQLService = new MigrateSQLService();
    private MigrateFileService newFileService = new MigrateFileService();
    private PipsUserManageService userService = PipsUserManageService.getInstance();
    private String tpdbName = "";
    private int nodeID;
    private ChangeListener changeListener;
    private String datakey;
    /**
     * Entries run in this order by index, and each must match the name of a declared no-argument
     * method returning boolean. userinfo must stay first because it logs in as the migrated user,
     * stops the scheduler and sets datakey and tpdbName for the later steps.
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
    private boolean suspend;
    private Object lock;

    public Dordenia1xto20DataMigrate(ChangeListener changeListener) {
        this.changeListener = changeListener;
        suspend = false;
        lock = new Object();
        // getDeclaredMethods returns every method of this class, including private ones and the
        // entry points, so those two entry points are excluded to keep them out of funcArray's
        // reach. If a name is overloaded, whichever overload is put last wins the map entry.
        Class clazz = getClass();
        Method[] methods = clazz.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            if (method.getName().equals("getScriptCount") || method.getName().equals("executeScript")) {
                continue;
            }
            methodMap.put(method.getName(), method);
        }
        // Admin login comes first because the first script reads and inserts data before any
        // migrated user exists.
        userService.adminLogin();
    }

    public int getScriptCount() {
        return funcArray.length;
    }

    /**
     * Runs one migration step and returns its result. An unknown name gives a null method, and an
     * index out of range throws; both are caught and the step returns false.
     */
    public Boolean executeScript(int index) {
        Boolean exeRet = false;
        try {
            String funcName = funcArray[index];
            Method method = methodMap.get(funcName);
            // invoke boxes the primitive boolean result, so the cast to Boolean holds for every
            // script method.
            exeRet = (Boolean) method.invoke(this);
            logger.info("execute script [" + method.getName() + "] " + exeRet);
        } catch (Exception ex) {
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        // After the last script, whatever its result, the scheduler is resumed and the session
        // ends. Earlier failures do not prevent this.
        if(index == funcArray.length - 1) {
        	startscheduler();
        	userService.logout();
        }
        return exeRet;
    }

    private void notifyMessage(String message) {
        changeListener.stateChanged(new ChangeEvent(message));
    }

    /**
     * This only sets the flag. The pause takes effect at the next uploadFile call, not in the
     * middle of a database step.
     */
    public void suspendMigrate() {
        synchronized (lock) {
            this.suspend = true;
        }
    }

    public void awakeMigrate() {
        synchronized (lock) {
            this.suspend = false;
            // notify wakes a single waiter. This is enough while uploads run on the one migration
            // thread.
            lock.notify();
        }
    }

    /**
     * Resumes the background scheduler using the token of the current session. The call returns
     * true only for HTTP 200; any other code or an exception is logged and gives false.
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
     * Pauses the background scheduler with the current session's token. This has the same return
     * rules as startscheduler.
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
     * Asks the server to run its post-save handling for one info id. It returns true only for HTTP
     * 200.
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
        // Builds the single new user record from the first row of three old tables. If any of
        // those tables is empty, the whole step fails.
        boolean exeRet = true;
        try {
            String sql = "select * from pipsdb_sys.userinfo";
            JSONObject ret = oldDbService.execute(sql);
            JSONArray pipsuserArray = null;
            JSONObject pipsuser = null;
            if (ret.optInt("returncode") == 1) {
                // The old service wraps rows as result[0].result, and returncode 1 means the query
                // succeeded. The same shape is read in every step below.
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

            byte[] pwd = (byte[]) cydowuser.get("pwd");
            String pwdkey = cydowuser.getString("lname");
            // The old password is decrypted with lname as the key, and then re-encrypted by the
            // new user service. The plaintext dpwd is kept because the login and the data key
            // below need it.
            String dpwd = SecurityUtils.decrypt(pwd, pwdkey).toString();
            String newpwd = userService.encryptPassword(dpwd);
            insertObj.put("userPass", newpwd);
            // If the profile object is missing, the null leads to an exception, the catch logs it,
            // and the step returns false. The same happens for the birthday below.
            insertObj.put("mailAdd", timeperiod.optJSONObject("profile").optString("email"));
            insertObj.put("globalUID", userId);
            String regDate = DataStoreUtil.getStringFromDate((Date) pipsuser.opt("regtime"));
            insertObj.put("regDate", regDate);
            insertObj.put("status", 1);
            insertObj.put("userRole", 0);

            JSONObject otherInfo = new JSONObject();
            otherInfo.put("hint", cydowuser.optString("hint"));
            otherInfo.put("hintanswer", cydowuser.optString("hintanswer"));
            otherInfo.put("activetp", cydowuser.optString("activetp"));
            otherInfo.put("province", cydowuser.optString("province"));
            otherInfo.put("city", cydowuser.optString("city"));
            otherInfo.put("userhead", cydowuser.opt("userhead"));
            otherInfo.put("joinuserexpeprogram", cydowuser.optBoolean("joinUserExpeProgram"));

            Date birthDate = (Date) timeperiod.optJSONObject("profile").opt("birthday");
            Date minDate = DataStoreUtil.getDateFromString("1900-01-01 00:00:00");
            // Birthdays earlier than 1900-01-01 are clamped. For example, 1850-05-01 is stored as
            // 1900-01-01 00:00:00.
            if(birthDate.compareTo(minDate) < 0) {
                birthDate = minDate;
            }
            String birthStr = DataStoreUtil.getStringFromDate(birthDate);
            otherInfo.put("birthday", birthStr);
            otherInfo.put("gender", timeperiod.optJSONObject("profile").optString("gender"));
            // The extra profile fields are stored as one JSON string in a single column.
            insertObj.put("otherInfo", otherInfo.toString());

            JSONObject insertRet = newSQLService.insert("sys.cydowuser", insertObj);
            if (insertRet.optInt("returncode") == 1) {
                // This order matters. The user's file area is created, then the admin session is
                // replaced by the migrated user's login, and only then is the scheduler stopped,
                // so the pause is requested with that user's token.
                boolean createRet = userService.createUserFile(userId);
                notifyMessage("用户信息  " + userName);
                logger.info("createUserFile ret: " + createRet);
                userService.logout();
                boolean logRet = userService.login(userName, dpwd);
                logger.info("login ret: " + logRet);
                stopscheduler();
                // The data key is the old pipsuser pwd decrypted with the plaintext password, so
                // it can only be derived while dpwd is known here.
                datakey = SecurityUtils.decryptBase64(pipsuser.optString("pwd"), dpwd);
                // The old timeperiod id is kept as tpdbName, while the new system's current
                // timeperiod id is set to the fixed value "1".
                tpdbName = timeperiod.optString("id");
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
        // Copies every version_install row. An empty table succeeds with nothing inserted.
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
            // The first failed insert stops the loop and returns false. Rows inserted before it
            // stay in the new table.
            for (int i = 0; i < oldArray.length(); i++) {
                JSONObject oldObj = oldArray.getJSONObject(i);
                JSONObject insertObj = new JSONObject();
                insertObj.put("id", oldObj.optString("id"));
                insertObj.put("name", oldObj.optString("name"));
                insertObj.put("installtime", DataStoreUtil.getStringFromDate((Date) oldObj.opt("installtime")));
                JSONObject insertRet = newSQLService.insert("user.fw_install", insertObj);
                if (insertRet.optInt("returncode") == 1) {
                    // The progress text is 1-based. For example, the third of ten rows reports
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
        // Copies every updexecute row. The old column type becomes updtype.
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
        // Each old sync row becomes one identify entry, with the fixed name "syncid" and the old
        // syncid as its value.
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
                // createtime is the migration time, not a value taken from the old row.
                insertObj.put("createtime", DataStoreUtil.getStringFromDate(new Date()));
                JSONObject insertRet = newSQLService.insert("user.fw_identify", insertObj);
                if (insertRet.optInt("returncode") == 1) {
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
        // updatecount is read with optInt, so a missing value is stored as 0.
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
                // A missing datatype defaults to "1", and the old value "timecard" is also mapped
                // to "1". Any other value is copied unchanged.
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

}
