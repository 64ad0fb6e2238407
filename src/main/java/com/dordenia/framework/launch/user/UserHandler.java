/*
 * Picks the account to start the session with during launch and advances the startup dialog's
 * progress to steps 2, 3 and 4. It reads the registered users, keeps the first one with role 0 and
 * account status 1, and logs in as admin. It then either switches to that user with the fixed
 * password or, when none matched, starts a background thread that registers and logs in a
 * "default" account. For an existing user it loads the locally stored cloud user, or a guest when
 * no cloud user is stored, into the cloud service, and records in DordeniaSystem whether a new
 * user is being created.
 */
package com.dordenia.framework.launch.user;

import com.dordenia.framework.desktop.constants.DesktopConstants;
import com.dordenia.framework.launch.util.LaunchUtils;
import com.dordenia.framework.launch.view.StartupDialog;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.data.DordeniaGuest;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

import org.apache.log4j.Logger;

public class UserHandler {

    private Logger logger = OriLog.getLogger(UserHandler.class);
    private PipsUserManageService pipsUserManageService = PipsUserManageService.getInstance();
    private CloudUserManageService cloudUserManageService = CloudUserManageService.getInstance();

    /**
     * Receives the progress steps; it is used before anything else, so a null dialog throws at
     * once, the exception is caught, and the result is false.
     */
    private StartupDialog startupDialog;

    public UserHandler(StartupDialog startupDialog){
        this.startupDialog = startupDialog;
    }

    /**
     * Returns true only when every step passes. A null or empty user list, a failed login or
     * logout, a local-user return code other than 1, or any exception gives false. For a new user,
     * true is returned before registration finishes.
     */
    public boolean handleUser(){
        boolean ret = false;
        try {
            //获取已注册的有效管理员
            List<PipsUser> users = pipsUserManageService.getAllUsers();
            startupDialog.setProgress(2);
            
            // Ends before any login, so the progress stays at 2.
            if(users == null || users.isEmpty()){
                logger.error("pipsusers are null");
                return ret;
            }

            //默认一个管理员
            PipsUser user = null;
            // Keeps only the first match but goes on scanning, so that every matching user is
            // logged.
            for(int i = 0; i < users.size() ; i++){
                PipsUser userItem = users.get(i);
                if(userItem.getUserRole() == 0 /*admin*/ && userItem.getAcountStatus() == 1 /*normal user*/){
                    if(user == null){
                        user = userItem;
                    }
                    logger.info("userinfo : "
                            + userItem.getUserName()
                            + " " + userItem.getFullName()
                            + " " + userItem.getUserRole()
                            + " " + userItem.getAcountStatus());
                }
            }

            // The admin session is opened in both branches; the registration thread later logs
            // this admin session out itself.
            boolean loginRet = pipsUserManageService.adminLogin();
            startupDialog.setProgress(3);
            logger.info("admin login,ret：" + loginRet);
            if(!loginRet){
                return ret;
            }

            String userName = "";
            // register returns at once, and its logout and default login run on their own thread,
            // so the steps below can run before they finish.
            if(user == null){
                register();
            } else {
                userName = user.getUserName();
                // The admin session is closed before logging in as the chosen user with the fixed
                // password.
                boolean logoutRet = pipsUserManageService.logout();
                logger.info("admin logout,ret：" + logoutRet);
                if(!logoutRet){
                    return ret;
                }
                loginRet = pipsUserManageService.login(userName, "123456");
                logger.info("user login,ret：" + loginRet);
                if(!loginRet){
                    return ret;
                }
            }
            
            startupDialog.setProgress(4);
            // The cloud and guest lookup runs only for an existing user; a new user only gets the
            // flag.
            if(user != null){
            	//现有账户则不需要新建用户标志
            	DordeniaSystem.getInstance().putProperty("isnewuser", false);
            	
                boolean isDordeniaUserExist = false;
                JSONObject cloudUserObj = cloudUserManageService.getUserFromLocalWithJson();
                int retCode = cloudUserObj.optInt("returncode");
                // Any code other than 1 aborts with false, with isnewuser already set to false.
                if(retCode != 1){
                    logger.error("get user failed : " + retCode + " " + cloudUserObj.optString("returnmsg"));
                    return ret;
                }
                
                // The cast expects a DordeniaCloudUser; any other type throws ClassCastException,
                // which is caught below and gives false.
                Object cloudUser = cloudUserObj.opt("result");
                if(cloudUser != null){
                    isDordeniaUserExist = true;
                    cloudUserManageService.setCurrentUser((DordeniaCloudUser)cloudUser);
                } else {
                    logger.info("local cloud user is null");
                }

                // The guest is loaded only when no cloud user exists; if both are missing, this is
                // logged and the method still succeeds.
                if(!isDordeniaUserExist){
                    DordeniaGuest guest = cloudUserManageService.getGuestFromLocal();
                    if(guest != null){
                        cloudUserManageService.setCurrentGuest(guest);
                    } else {
                        logger.info("local dordenia guest is null");
                    }
                }
            } else {
            	//首次登录，需要新建用户标志
                DordeniaSystem.getInstance().putProperty("isnewuser", true);
            }
            ret = true;
        } catch (Exception ex){
            logger.error("handleuser meet exception");
            logger.error(OriLog.logStack(ex));
        }

        return ret;
    }

    /**
     * Creates the desktop registration lock file first, then registers "default" on a named
     * background thread, logs out the admin and logs in as "default". The results are only logged
     * and never reach handleUser.
     */
    private void register(){
        LaunchUtils.createClosedLock(DesktopConstants.DESKTOP_TEMPDIR, DesktopConstants.DESKTOP_REGLOCKFILE);
        
        Thread thread = new Thread(new Runnable(){

            @Override
            public void run() {
                logger.info("start create default user");
                String uid = pipsUserManageService.register("default", "123456");
                logger.info("create default user complete,ret：" + uid);
                boolean logoutRet = pipsUserManageService.logout();
                logger.info("after register, admin logout,ret：" + logoutRet);
                boolean loginRet = pipsUserManageService.login("default", "123456");
                logger.info("after register, user login,ret：" + loginRet);
            }
        });
        thread.setName("PipsUserRegAndLoginThread");
        thread.start();
    }
}
