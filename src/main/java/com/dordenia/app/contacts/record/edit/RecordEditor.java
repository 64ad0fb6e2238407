/*
 * An internal frame that hosts a RecordEditorPanel and opens it centred on the main frame.
 * setWorkPane links the panel and its controller: the controller becomes the frame executor, and
 * the panel gets a back-reference to this frame. readOnly, closeForChangeWindow and getEditorPanel
 * rely on that call having happened first. A waiting glass pane, hidden at first, is shown or
 * hidden through showWaiting while work is in progress.
 */
package com.dordenia.app.contacts.record.edit;

import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;

import java.awt.Component;
import java.awt.Point;

import javax.swing.ImageIcon;

public class RecordEditor extends ONormalFrame {

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    private RecordEditorPanel editorPanel;

    private OWaiting waiting;

    public RecordEditor() {
        super("", "ContactsIFrame", false, new boolean[3]);
        // App主类内部窗口图标
        setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/contacts/logo/contacts.png")));
        setSize(adapterUtil.getLocalBaseSize("CONTACTS_RECORD_EDITOR_WIDTH"), adapterUtil.getLocalBaseSize("CONTACTS_RECORD_EDITOR_HEIGHT"));
        setMaximizable(false);
        setIconifiable(false);

        waiting = new OWaiting(UIAdapterUtil.getInstance().getLocalString("Contacts_Waiting_Tip_Save"));
        waiting.setVisible(false);
        setGlassPane(waiting);
    }

    @Override
    public void setWorkPane(Component pane) {
        super.setWorkPane(pane);
        // The pane must be a RecordEditorPanel, because it is cast here.
        editorPanel = (RecordEditorPanel) pane;
        setFrameExecuter(editorPanel.getController());
        editorPanel.setEditor(this);
    }

    public void closeIgnoreEdit() {
        // Turning off the executor's before-close hook lets close go ahead without the
        // unsaved-changes prompt.
        getFrameExecuter().setDoBeforeCloseEnabled(false);
        close();
    }

    @Override
    public void open() {
        // The frame is centred. For example, a 1200x800 main frame and a 600x400 editor place it
        // at (300, 200).
        super.open(new Point((adapterUtil.getFrameWidth() - getWidth()) / 2, (adapterUtil.getFrameHeight() - getHeight()) / 2));
    }

    @Override
    public void active() {
        super.active();
    }

    public void showWaiting(boolean show) {
        waiting.setVisible(show);
    }

    public RecordEditorPanel getEditorPanel() {
        return editorPanel;
    }

    public void closeForChangeWindow() {
        // A no-op executor is swapped in so that this close skips both the controller's
        // unsaved-check and its cache cleanup. The controller is restored afterwards, so later
        // closes go through it again.
        setFrameExecuter(new OBaseFrameExecuter() {
            public void doBeforeClose() {
            }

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
