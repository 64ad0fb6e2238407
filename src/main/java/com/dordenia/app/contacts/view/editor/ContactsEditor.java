/*
 * Hosts a contact editor panel in an internal frame that opens centred in the application frame,
 * with a hidden waiting glass pane that is shown during saves. setWorkPane must get a
 * ContactsEditorPanel: it installs that panel's controller as the frame executer and links the
 * controller back to this editor. The close variants differ in whether the controller's close
 * hooks run.
 */
package com.dordenia.app.contacts.view.editor;

import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;

import java.awt.Component;
import java.awt.Point;

import javax.swing.ImageIcon;

/**
 * 联系人编辑视图
 */
public class ContactsEditor extends ONormalFrame {
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    private ContactsEditorPanel editorPanel;
    private OWaiting waiting;

    public ContactsEditor() {
        super("", "ContactsIFrame", false, new boolean[3]);
        setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/contacts/logo/contacts.png")));
        setSize(
                adapterUtil.getLocalBaseSize("CONTACTS_EDITOR_WIDTH"),
                adapterUtil.getLocalBaseSize("CONTACTS_EDITOR_HEIGHT")
        );
        setMaximizable(false);
        setIconifiable(false);
        waiting = new OWaiting(UIAdapterUtil.getInstance().getLocalString("Contacts_Waiting_Tip_Save"));
        waiting.setVisible(false);
        setGlassPane(waiting);
    }

    @Override
    public void setWorkPane(Component pane) {
        super.setWorkPane(pane);
        // The cast throws ClassCastException for any other component. Until this runs, editorPanel
        // is null, and readOnly or closeForChangeWindow would throw NullPointerException.
        editorPanel = (ContactsEditorPanel) pane;
        setFrameExecuter(editorPanel.getController());
        editorPanel.getController().setEditor(this);
    }

    public void closeIgnoreEdit() {
        // Turns off the executer's before-close step, then closes. The flag is not set back here.
        getFrameExecuter().setDoBeforeCloseEnabled(false);
        close();
    }

    @Override
    public void open() {
        // Centres the frame; for example, a 1200-wide frame and an 800-wide editor give x = 200.
        super.open(
            new Point(
                (adapterUtil.getFrameWidth() - getWidth()) / 2,
                (adapterUtil.getFrameHeight() - getHeight()) / 2
            )
        );
    }

    @Override
    public void active() {
        super.active();
    }

    public void showWaiting(boolean aFlag) {
        waiting.setVisible(aFlag);
    }

    public ContactsEditorPanel getEditorPanel() {
        return editorPanel;
    }

    public void closeForChangeWindow() {
        //执行关闭方法，但是不能显示关闭前提示
        setFrameExecuter(new OBaseFrameExecuter() {
            @Override
            public void doBeforeClose() {
            }

            @Override
            public void doAfterClose() {
            }
        });
        close();
        setFrameExecuter(editorPanel.getController());
    }

    public void readOnly() {
        editorPanel.readOnly();
    }
}
