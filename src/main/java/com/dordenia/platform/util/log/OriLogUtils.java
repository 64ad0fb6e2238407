/*
 * Supplies the log server's base URL from the ServerUrl parameter config and tells whether the
 * current user joined the user experience program.
 */
package com.dordenia.platform.util.log;

import com.dordenia.framework.config.data.ParamConfig;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;

import org.apache.log4j.Logger;

public class OriLogUtils {
    private static Logger logger = OriLog.getLogger(OriLogUtils.class);
    private static String URL_SERVER = null;
    public static final String INTERFACE_UPLOADFILE = "ointerface/upLoadLogFile";

    /**
     * When no ServerUrl config exists, the value from the last successful read is returned, or
     * null if there never was one.
     */
    public static String getServerUrl(){
        ParamConfig config = ParamConfigService.getInstance().getParamConfig("ServerUrl");
        if(config != null)
            URL_SERVER = config.getValue();
        return URL_SERVER;
    }

    /**
     * A missing user or a null flag counts as not joined.
     */
    public static boolean isJoinUserExpeProgram(){
        // the local account the program runs under (PipsUserManageService holds it)
        PipsUser user = PipsUserManageService.getInstance().getCurrentUser();
        return user != null && Boolean.TRUE.equals(user.getJoinUserExpeProgram());
    }

}
