/*
 * Ensures a local user is logged in at launch and reports whether that login succeeded. The
 * handler reads every user from PipsUserManageService and keeps the first one with role 0 and
 * account status 1. It logs in as admin, then either registers a "default" user or resets the
 * chosen user's password when the stored value differs from a fixed string. It then logs out and
 * logs in with that name and password, records in DordeniaSystem whether the user is new, and
 * loads a local cloud user into CloudUserManageService.
 */
package com.dordenia.framework.launch.user;

import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

import org.apache.log4j.Logger;

//处理用户登录
public class UserHandler {

    private Logger logger = OriLog.getLogger(UserHandler.class);

    private PipsUserManageService pipsUserManageService = PipsUserManageService.getInstance();

    private CloudUserManageService cloudUserManageService = CloudUserManageService.getInstance();

    /**
     * 确保用户登录成功
     */
    public boolean handleUser(){
        // Stays false unless the whole login sequence runs without an exception, including when
        // the user list is empty.
        boolean ret = false;
        try{
            List<PipsUser> users = pipsUserManageService.getAllUsers();
            if(users != null && !users.isEmpty()){
                PipsUser user = null;
                for (int i = 0; i < users.size(); ++i) {
                    PipsUser userItem = users.get(i);
                    logger.info("userinfo : "+ i + " " +userItem.getUserName() + " " + userItem.getFullName() + " " + userItem.getUserRole() + " " + userItem.getAcountStatus());
                    //取第一个角色为0且账号状态为1的用户
                    if(userItem.getUserRole() == 0 && userItem.getAcountStatus() == 1
                            && user == null){
                        user = userItem;
                    }
                }

                //先admin登录一次
                boolean loginRet = pipsUserManageService.adminLogin();
                // The admin login result is only logged; a failed admin login does not stop the
                // steps below.
                logger.info("admin login,ret：" + loginRet);
                String userName = "";
                // No user has role 0 and status 1, so a "default" account is registered and used
                // for the login below.
                if(user == null){
                    //创建默认用户
                    userName = "default";
                    String uid = pipsUserManageService.register(userName, "123456");
                    logger.info("create default usercreate default user,ret：" + uid);
                }else{
                    userName = user.getUserName();
                    // The password is read from the record fetched by id, not from the list entry.
                    PipsUser completeUser = pipsUserManageService.getUser(user.getUserId());
                    // The login below always uses "123456", so this reset keeps the stored
                    // password matching that login.
                    if(!completeUser.getUserPassword().equals("7c574dfaad1858aa77c6664a7b522621cba20603")){
                        //如果密码不是123456，强制修改密码
                        boolean updRet = pipsUserManageService.updatePassword(user.getUserId(), "123456");
                        logger.info("change password,ret：" + updRet);
                    }
                }
                //先注销以前的用户
                pipsUserManageService.logout();
                //用户登录
                loginRet = pipsUserManageService.login(userName,"123456");
                // The login result is logged and becomes the handler's result.
                logger.info("user login,ret：" + loginRet);

                // A selected user counts as new only when no birthday is stored; a freshly
                // registered default user is always new.
                if(user != null){
                    if(user.getBirthday() != null){
                        DordeniaSystem.getInstance().putProperty("isnewuser",false);
                    }else{
                        DordeniaSystem.getInstance().putProperty("isnewuser",true);
                    }
                    //即使有些数据获取不到也可以使用
                    DordeniaCloudUser cloudUser = cloudUserManageService.getUserFromLocal();
                    // Without a local cloud user, the current user in CloudUserManageService is
                    // left unchanged.
                    if(cloudUser != null){
                        cloudUserManageService.setCurrentUser(cloudUser);
                    }
                }else{
                    DordeniaSystem.getInstance().putProperty("isnewuser",true);
                }

                // Only the user login decides the result; the admin login and password reset
                // results do not.
                ret = loginRet;
            }else{
                logger.error("pipsusers are null");
            }

        }catch (Exception ex){
            // Any exception leaves ret false, because ret is assigned only at the end of the
            // sequence.
            logger.error("handleuser meet exception");
            logger.error(OriLog.logStack(ex));
        }

        return ret;
    }
}
