/*
 * Drives the browser home-page settings page. Action commands from the page either choose a
 * home-page style in the model or save it, while document events on the URL field re-validate the
 * typed text. Validation writes three things into the model: whether saving is allowed, a message
 * color and a message text. The page must be supplied through setView before validation, saving or
 * an alert runs, since each of them reads from it. Saving copies the typed URL only for the
 * customized style and clears it otherwise; on success it shows an alert and disables saving
 * again.
 */
package com.dordenia.app.webbrowser.setting.controller;

import com.dordenia.app.webbrowser.setting.BrowserSettingPage;
import com.dordenia.app.webbrowser.setting.model.BrowserPageModel;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Pattern;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class BrowserPageController implements ActionListener,DocumentListener{

    private BrowserPageModel model;
    private BrowserSettingPage page;
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public BrowserPageController(BrowserPageModel model) {
        this.model = model;
    }

    /**
     * The constructor leaves the page null, so this must be called before any document event or
     * the customer or save command arrives.
     */
    public void setView(BrowserSettingPage page) {
        this.page = page;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals("default")) {

            model.setHomePageStyle(BrowserPageModel.BrowserHomePageStyle.DEFAULT);

        } else if (command.equals("blank")) {

            model.setHomePageStyle(BrowserPageModel.BrowserHomePageStyle.BLANK);

        } else if (command.equals("customer")) {

            model.setHomePageStyle(BrowserPageModel.BrowserHomePageStyle.CUSTOMIZED);
            // Switching to the customized style re-runs validation at once, so the save flag
            // matches whatever is already in the field; an empty field, for example, leaves saving
            // disabled with the empty-field message.
            checkUserInputHomePageUrl();
            if(page.getInputHomePageUrl().isEmpty() && !model.getErrorMsg().isEmpty()){
                model.setCanSave(false);
            }
        } else if (command.equals("save")) {
            // Only the customized style keeps the typed URL; default and blank store an empty
            // string.
            if(model.getHomePageStyle().equals(BrowserPageModel.BrowserHomePageStyle.CUSTOMIZED)){
                model.setHomePageUrl(page.getInputHomePageUrl());
            } else {
                model.setHomePageUrl("");
            }
            boolean save = model.save();
            if(save){
                //Show Alert
                alert(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                        UIAdapterUtil.getInstance().getLocalString("Setting_Browser_Tip_UpdSuc"), OConfirmFrame.ConfirmType.OK);
                // After a successful save the button is disabled and the message label hidden;
                // when save() returns false no alert is shown and the save flag is left unchanged.
                model.setCanSave(false);
                page.getLabelUrlInputMsg().setVisible(false);
            }
        }
    }

    /**
     * A null or empty title falls back to the global alert title, and a null type falls back to
     * WARN. The alert belongs to the frame that contains the page, is opened, and is then locked
     * against that frame, so the page must already sit inside a frame.
     */
    public void alert(String title, String msg, OConfirmFrame.ConfirmType type) {
        if (title == null || title.isEmpty()) {
            title = adapter.getGlobalString("Global_Title_Alert");
        }

        if (type == null) {
            type = OConfirmFrame.ConfirmType.WARN;
        }

        OBaseFrame parentFrame = FrameUtil.getParentFrame(page);
        OAlertFrame alert = new OAlertFrame(title, parentFrame.getFrameClass(), msg, type);
        alert.open();
        alert.lockFrame(parentFrame);
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        checkUserInputHomePageUrl();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        checkUserInputHomePageUrl();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
    }


    private void checkUserInputHomePageUrl(){
        String inputText = page.getInputHomePageUrl();//页面输入
        //判断非空
        if (inputText.trim().isEmpty() || inputText.equals("")){
            model.setCanSave(false);
            model.setColorErrMsg(model.getColor("LIGHT_BLUE"));
            model.setErrorMsg(adapter.getLocalString("Setting_Browser_Tip_Urlempty"));
            return;
        }
        //判断Url合法性
        String regx = "^((ht|f)tp(s?)://)?([\\w-]+\\.)+[\\w-]+(/[\\w- ./?%&#!\\+amp;=]*)?$";
        if (!Pattern.matches(regx, inputText)){
            model.setCanSave(false);
            model.setColorErrMsg(model.getColor("DEEP_ORANGE"));
            model.setErrorMsg(adapter.getLocalString("Setting_Browser_Tip_Urlerr"));
            return;
        }
        // Only text that passes both checks enables saving and clears the message.
        model.setCanSave(true);
        model.setErrorMsg("");
    }
}
