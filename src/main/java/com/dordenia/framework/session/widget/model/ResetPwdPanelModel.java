/*
 * Holds the state of the reset-password dialog: the target user, a status command, a completion
 * flag and a nested UIModel of fonts, colours and sizes read from UIAdapterUtil. resetPwd runs the
 * reset on a named background thread that switches sessions through UserManageService. It then
 * sets command to "success", marks over true and calls fireStateChanged. setUser must be called
 * before resetPwd, because the thread reads the user's id and name.
 */
package com.dordenia.framework.session.widget.model;

import com.dordenia.framework.user.data.DordeniaUser;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;

import java.awt.Color;
import java.awt.Font;

/**
 * 重置密码弹出框的模型
 */
public class ResetPwdPanelModel extends OBaseModel {
    private UIAdapterUtil adapter;
    private UIModel modelUI;
    private DordeniaUser user;
    private String tipResetSuccess;
    private String command;		//状态消息
    /**
     * Starts true so the dialog can close before any reset; resetPwd clears it only while its
     * thread runs.
     */
    private boolean over;		//重置过程是否完成，用于判断是否可关闭
    private String defaultPwd;	//默认密码

    public ResetPwdPanelModel() {
        init();
    }

    private void init() {
        // adapter must be assigned before the UIModel is built, since UIModel.init reads it
        // through the enclosing instance.
        adapter = UIAdapterUtil.getInstance();
        modelUI = new UIModel();
        tipResetSuccess = "<html>为保证账户安全，请尽快到系统设置的账户与安全中修改密码<html>";
        over = true;
        defaultPwd = "123456";
    }

    //重置密码
    public void resetPwd() {
        // The work runs off the calling thread; over is false from the start of run until just
        // before the change event fires.
        Thread threadResetPwd = new Thread() {
            public void run() {
                over = false;
                UserManageService service = UserManageService.getInstance();
                // With no one signed in, an admin session is opened only for the update. Otherwise
                // the current user is signed out first, and afterwards the reset user is signed in
                // with the default password, so the session ends up belonging to that user.
                if(service.getCurrentUser() == null) { //未登录时
                    service.adminLogin(); //管理员登录
                    service.updatePassword(user.getUserId(), defaultPwd); //重置密码
                    service.logout(); //管理员退出
                } else { //已登录时
                    service.logout(); //当前用户退出
                    service.adminLogin(); //管理员登录
                    service.updatePassword(user.getUserId(), defaultPwd); //重置密码
                    service.logout(); //管理员退出
                    service.login(user.getUserName(), defaultPwd); //以被重置密码的用户登录
                }
                // command is set before fireStateChanged because listeners read it through
                // getCommand; fireStateChanged is called on this worker thread.
                setCommand("success");
                over = true;
                fireStateChanged();
            }
        };
        threadResetPwd.setName("ResetPwdThread");
        threadResetPwd.start();
    }

    public boolean isOver() {
        return over;
    }

    public void setOver(boolean over) {
        this.over = over;
    }

    public UIModel getModelUI() {
        return modelUI;
    }

    public void setModelUI(UIModel modelUI) {
        this.modelUI = modelUI;
    }

    public String getTipResetSuccess() {
        return tipResetSuccess;
    }

    public void setTipResetSuccess(String tipResetSuccess) {
        this.tipResetSuccess = tipResetSuccess;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public DordeniaUser getUser() {
        return user;
    }

    public void setUser(DordeniaUser user) {
        this.user = user;
    }

    /**
     * A non-static inner class, so it can only be built from an existing ResetPwdPanelModel and
     * reads that model's adapter. Its values are fetched once, at construction.
     */
    public class UIModel { // 放置组件自身相关的属性
        private int space;
        private int heightComp;
        private Font fontTitle;
        private Font fontBody;
        private Font fontBoldBody;
        private Color colorNormal;
        private Color colorErr;
        private Color colorBg;

        public UIModel() {
            init();
        }

        private void init() {
            // Keys and field names differ here: the body font comes from the description key and
            // the title font from the body key.
            fontBody = adapter.getGlobalFont("DESCRIPTION_FONT");
            fontTitle = adapter.getGlobalFont("BODY_FONT");
            fontBoldBody = adapter.getGlobalFont("DESCRIPTION_FONT_BOLD");
            colorNormal = adapter.getGlobalColor("BLACK");
            colorErr = adapter.getGlobalColor("DEEP_ORANGE");
            colorBg = adapter.getGlobalColor("WHITE");
            space = adapter.getGlobalBaseSize("SPACING");
            heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");
        }

        public Font getFontBody() {
            return fontBody;
        }

        public void setFontBody(Font fontBody) {
            this.fontBody = fontBody;
        }

        public Font getFontTitle() {
            return fontTitle;
        }

        public void setFontTitle(Font fontTitle) {
            this.fontTitle = fontTitle;
        }

        public Font getFontBoldBody() {
            return fontBoldBody;
        }

        public void setFontBoldBody(Font fontBoldBody) {
            this.fontBoldBody = fontBoldBody;
        }

        public Color getColorNormal() {
            return colorNormal;
        }

        public void setColorNormal(Color colorNormal) {
            this.colorNormal = colorNormal;
        }

        public Color getColorErr() {
            return colorErr;
        }

        public void setColorErr(Color colorErr) {
            this.colorErr = colorErr;
        }

        public Color getColorBg() {
            return colorBg;
        }

        public void setColorBg(Color colorBg) {
            this.colorBg = colorBg;
        }

        public int getSpace() {
            return space;
        }

        public void setSpace(int space) {
            this.space = space;
        }

        public int getHeightComp() {
            return heightComp;
        }

        public void setHeightComp(int heightComp) {
            this.heightComp = heightComp;
        }
    }
}
