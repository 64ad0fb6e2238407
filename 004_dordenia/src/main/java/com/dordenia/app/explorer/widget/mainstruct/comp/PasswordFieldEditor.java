/*
 * Adapts a password field to the editor contract: setValue and getValue convert between an object
 * value and the field text, and isDirty reports whether the text changed after the user focused
 * the field. The focus and dirty flags work together, because document events only mark the field
 * dirty once focusGained has set focus, and clearDirty resets both. Revealing the password goes
 * through showPassword: hiding is immediate, and showing asks a logged-in cloud user to re-enter
 * the login password in a modal frame first.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.iseditor.frame.PasswordInputFrame;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPasswordField;
import com.dordenia.framework.widget.basic.event.ShowPasswordEvent;
import com.dordenia.framework.widget.basic.event.ShowPasswordListener;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import javax.swing.event.DocumentEvent;

/**
 * description：密码编辑器
 */
public class PasswordFieldEditor extends OPasswordField implements CommonEditor, ShowPasswordListener {
    // 焦点
    private boolean focus = false;
    // 脏值
    private boolean dirty = false;

    /**
     * Source of the localized strings used for the prompt label and the error alert.
     */
    private UIAdapterUtil adapter;

    public PasswordFieldEditor() {
        super();
        // 密码展示小眼睛
        setCanShowPassword(true);
        // 添加展示密码监听事件
        addShowPasswordListener(this);

        adapter = UIAdapterUtil.getInstance();
    }

    @Override
    public void setValue(Object value) {
        // Null and JSONObject.NULL both become an empty field; anything else is shown through
        // String.valueOf, so the Integer 123 is shown as "123".
        if (value != null && value != JSONObject.NULL) {
            setText(String.valueOf(value));
        } else {
            setText("");
        }
    }


    @Override
    public Object getValue() {
        return new String(getPassword());
    }


    @Override
    public boolean isDirty() {
        return dirty;
    }


    @Override
    public void insertUpdate(DocumentEvent e) {
        super.insertUpdate(e);
        // Copies focus rather than setting true, so text loaded by setValue before the user has
        // focused the field leaves dirty false.
        dirty = focus;
    }


    @Override
    public void removeUpdate(DocumentEvent e) {
        super.removeUpdate(e);
        dirty = focus;
    }


    @Override
    public void changedUpdate(DocumentEvent e) {
        super.changedUpdate(e);
        dirty = focus;
    }


    @Override
    public void focusGained(FocusEvent e) {
        super.focusGained(e);
        // No focusLost override clears this, so once the field has been focused, later edits,
        // including programmatic ones, count as dirty until clearDirty runs.
        focus = true;
    }


    @Override
    public void addLayoutTplListener(Object listener, String eventType) {

    }


    @Override
    public void clearDirty() {
        dirty = false;
        // Resetting focus as well means the next setValue after a save does not mark the field
        // dirty until the user focuses it again.
        focus = false;
    }


    public void showPassword(ShowPasswordEvent e) {
        boolean show = e.isShow();
        // Hiding the password never needs verification.
        if (!show) {
            showPassword(false);
            return;
        }
        // 登录后，显示密码需验证输入的是否为登录密码（未登录则不验证）
        if (CloudUserManageService.getInstance().getCurrentUser() == null) { //云用户未登录
            showPassword(true);
            return;
        }
        final PasswordInputFrame frame = new PasswordInputFrame();
        frame.getLabelTip().setText(adapter.getLocalString("ISEditor_Label_PasswordInput"));
        frame.getBtnYes().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                frame.close();
                String password = frame.getPassword();
                // Checked again because the user may have logged out while the dialog was open; in
                // that case the text is revealed without a check.
                if (CloudUserManageService.getInstance().getCurrentUser() != null) { //云用户已登录
                    boolean loginRet = CloudUserManageService.getInstance().loginByUserIDToLocal(CloudUserManageService.getInstance().getCurrentUser().getUserId(), password);
                    // A wrong password leaves the text hidden and shows an alert over this field.
                    if (!loginRet) {
                        OriLog.getLogger(getClass()).info("Input LoginPassword Error In OISEditor");
                        OISEditorTool.showAlertFrame(PasswordFieldEditor.this, adapter.getLocalString("ISEditor_ErrorTip_PasswordInput"));
                        return;
                    }
                }
                OriLog.getLogger(getClass()).info("Input LoginPassword Success In OISEditor");
                showPassword(true);
            }
        });

        frame.getBtnNo().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                frame.close();
            }
        });

        OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
        // With an enclosing frame the prompt copies its icon and class and locks that frame;
        // otherwise it locks the whole system while open.
        if (parentFrame != null) {
            frame.setFrameIcon(parentFrame.getFrameIcon());
            frame.setFrameClass(parentFrame.getFrameClass());
            if (parentFrame.isShowInWindow()) frame.setShowInWindow(true);
            frame.open();
            frame.lockFrame(parentFrame);
        } else {
            frame.setLockSystem(true);
            frame.open();
        }

    }


}
