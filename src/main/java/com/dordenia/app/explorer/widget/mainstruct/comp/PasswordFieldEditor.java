/*
 * Password field used as an editor that records whether the user changed its content and makes
 * revealing the password depend on re-entering the current user's login password. Each document
 * event copies needChangeDirty into dirty, and setText turns that flag off while it writes
 * non-empty text, so loading a value does not count as an edit. Hiding is always allowed; showing
 * goes through a password prompt only while a cloud user is logged in.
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

public class PasswordFieldEditor
extends OPasswordField
implements CommonEditor,ShowPasswordListener {
    private boolean focus = false;
    /**
     * Copied into dirty by every document event; it is false only while setText writes non-empty
     * text.
     */
    private boolean needChangeDirty = true;
    private boolean dirty = false;
    private UIAdapterUtil adapter;

    public PasswordFieldEditor() {
        this.setCanShowPassword(true);
        this.addShowPasswordListener(this);
        this.adapter = UIAdapterUtil.getInstance();
    }

    @Override
    public void setValue(Object value) {
        // Null and JSONObject.NULL both clear the field to an empty string.
        if (value == null || value == JSONObject.NULL) {
            this.setText("");
        } else {
            this.setText(String.valueOf(value));
        }
    }

    @Override
    public void setText(String t) {
        // Null or empty text runs with needChangeDirty still true, so clearing a field that held
        // text marks it dirty through the removal event.
        if (t == null || t.isEmpty()) {
            super.setText(t);
        } else {
            // Setting non-empty text programmatically does not mark the field dirty
            this.needChangeDirty = false;
            super.setText(t);
            this.needChangeDirty = true;
        }
    }

    @Override
    public Object getValue() {
        // Builds the string from the current characters; an empty field gives "".
        return new String(this.getPassword());
    }

    @Override
    public boolean isDirty() {
        return this.dirty;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        super.insertUpdate(e);
        // Assigns rather than ORs, so the last event decides the flag.
        this.dirty = this.needChangeDirty;
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        super.removeUpdate(e);
        this.dirty = this.needChangeDirty;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        super.changedUpdate(e);
        this.dirty = this.needChangeDirty;
    }

    @Override
    public void focusGained(FocusEvent e) {
        super.focusGained(e);
        this.focus = true;
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
    }

    @Override
    public void clearDirty() {
        // Also drops the focus flag that focusGained set.
        this.dirty = false;
        this.focus = false;
    }

    public void showPassword(ShowPasswordEvent e) {
        // Hiding needs no check, and with no logged-in user the password is shown straight away.
        boolean show = e.isShow();
        if (!show) {
            this.showPassword(false);
            return;
        }
        if (CloudUserManageService.getInstance().getCurrentUser() == null) {
            this.showPassword(true);
            return;
        }
        final PasswordInputFrame frame = new PasswordInputFrame();
        frame.getLabelTip().setText(this.adapter.getLocalString("ISEditor_Label_PasswordInput"));
        // Yes closes the prompt and checks the entered password locally for the current user; on
        // failure an alert is shown and the field stays hidden. If the user logged out meanwhile,
        // the password is shown with no check.
        frame.getBtnYes().addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {
                frame.close();
                String password = frame.getPassword();
                if (CloudUserManageService.getInstance().getCurrentUser() != null) {
                    boolean loginRet = CloudUserManageService.getInstance().loginByUserIDToLocal(CloudUserManageService.getInstance().getCurrentUser().getUserId(), password);
                    if (!loginRet) {
                        OriLog.getLogger(this.getClass()).info("Input LoginPassword Error In OISEditor");
                        OISEditorTool.showAlertFrame(PasswordFieldEditor.this, PasswordFieldEditor.this.adapter.getLocalString("ISEditor_ErrorTip_PasswordInput"));
                        return;
                    }
                }
                OriLog.getLogger(this.getClass()).info("Input LoginPassword Success In OISEditor");
                PasswordFieldEditor.this.showPassword(true);
            }
        });
        frame.getBtnNo().addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {
                frame.close();
            }
        });
        OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
        // With a parent frame, the prompt copies its icon and class, follows its window mode and
        // locks that frame; without one, it locks the whole system.
        if (parentFrame != null) {
            frame.setFrameIcon(parentFrame.getFrameIcon());
            frame.setFrameClass(parentFrame.getFrameClass());
            if (parentFrame.isShowInWindow()) {
                frame.setShowInWindow(true);
            }
            frame.open();
            frame.lockFrame(parentFrame);
        } else {
            frame.setLockSystem(true);
            frame.open();
        }
    }

}
