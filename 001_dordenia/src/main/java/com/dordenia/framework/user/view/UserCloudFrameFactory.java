/*
 * Builds the cloud-user dialogs and alert frames, and checks user-entered strings against fixed
 * digit patterns. The frame methods only construct and return a frame. Alert titles and texts come
 * from the framework string resources in the shared UIAdapterUtil instance, which loads those
 * resources on first use. Each check method compiles its pattern on every call and reports whether
 * the whole string matches.
 */
package com.dordenia.framework.user.view;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserCloudFrameFactory {
    /**
     * Shared singleton. Every string read here uses the framework prefix, no matter which class
     * calls.
     */
    private static UIAdapterUtil adapter=UIAdapterUtil.getInstance();
    public static OBaseFrame createNoNetworkTipFrame(){
        String alertMsg=adapter.getGlobalString("CloudUser_Tip_NoNetwork");
        OAlertFrame alert=new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), "", alertMsg, OConfirmFrame.ConfirmType.INFORMATION);
        return alert;
    }

    public static OBaseFrame createGoRegCloudUserFrame(){
        GoRegCloudUserFrame frame=new GoRegCloudUserFrame();
        return frame;
    }

    public static RegisterCloudUserFrame createRegCloudUserFrame(String mobile){
        RegisterCloudUserFrame frame=new RegisterCloudUserFrame(mobile);
        return frame;
    }
    public static LoginCloudUserFrame createLoginCloudUserFrame(){
        LoginCloudUserFrame frame=new LoginCloudUserFrame();
        return frame;
    }

    public static ReLoginCloudUserFrame createReLoginCloudUserFrame(){
        ReLoginCloudUserFrame frame=new ReLoginCloudUserFrame();
        return frame;
    }

    /**
     * With a parent, the alert takes the parent's frame class and is locked to that parent. With
     * null, it gets an empty frame class and no lock.
     */
    public static OBaseFrame createAlertFrame(OBaseFrame parentframe, String alertMsg, OConfirmFrame.ConfirmType confirmType) {
        String frameclass = "";
        if(parentframe!=null) frameclass = parentframe.getFrameClass();
        OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), frameclass, alertMsg, confirmType);
        if(parentframe!=null)  alert.lockFrame(parentframe);
        return alert;
    }


    /**
     * The pattern is anchored at both ends, so find() succeeds only when the whole string is one
     * of the listed prefixes followed by exactly eight digits. Leading or trailing spaces make it
     * fail.
     */
    public static boolean checkMobilePhone(String cellphone){
        boolean ret=false;
        String regex="^((13[0-9])|(14[5-7])|(15([0-3]|[5-9]))|(166)|(17([0-9]))|(18[0-9])|(19[8|9]))\\d{8}$";
        Pattern pattern=Pattern.compile(regex);
        Matcher matcher=pattern.matcher(cellphone);
        if(matcher.find()) ret=true;
        return ret;
    }

    public static boolean checkDordeniaCloudID(String dordeniaCloudID){
        boolean ret=false;
        //连续9位数字
        String regex="^\\d{9}$";
        Pattern pattern=Pattern.compile(regex);
        Matcher matcher=pattern.matcher(dordeniaCloudID);
        if(matcher.find()) ret=true;
        return ret;
    }

    public static boolean checkIdentifyCode(String identifyCode){
        boolean ret=false;
        //连续6位数字
        String regex="^\\d{6}$";
        Pattern pattern=Pattern.compile(regex);
        Matcher matcher=pattern.matcher(identifyCode);
        if(matcher.find()) ret=true;
        return ret;
    }

}
