/*
 * Shows the sync dialog. Each view swaps the work pane between a QR code pane and a progress pane
 * and reconfigures the yes, no and close buttons. Button clicks go to the DataSyncController
 * passed in, which is also set as the frame executer, so the action command placed on each button
 * decides the controller's next step. The QR view offers download and refresh, the download view
 * offers return, and the progress view offers detail and close, close alone, or cancel, depending
 * on the event type.
 */
package com.dordenia.app.contacts.datasync;

import com.dordenia.app.contacts.constants.ContactsGUIConstants;
import com.dordenia.framework.datasync.event.DataSyncEvent;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;

import java.util.HashMap;

import javax.swing.ImageIcon;

public class DataSyncFrame extends ONormalFrame  {

    private  UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    /**
     * Both panes are built once in the constructor and reused on every view switch.
     */
    private DataSyncQRCodePane qRCodePane;
    private DataSyncProgressPane progressPane;

    public DataSyncFrame(DataSyncController syncController) {
    	
        super("", ContactsGUIConstants.frameClass, true, new boolean[] { true, true, true });
        // 窗口主标题栏图标
        setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/contacts/logo/contacts.png")));
        // 窗口主标题
        setTitle(adapterUtil.getLocalString("Contacts_DataSync"));

        // 窗口大小
        setSize(adapterUtil.getLocalBlockParams("CONTACTS.DATA_SYNC").width,
                adapterUtil.getLocalBlockParams("CONTACTS.DATA_SYNC").height);

        // 根据是否可以放大/缩小/关闭三个属性来显示按钮的可用/不可用状态
        setMaximizable(false);
        setIconifiable(false);

        qRCodePane = new DataSyncQRCodePane();
        progressPane = new DataSyncProgressPane();
        
        // 按钮事件由同步控制器处理
        getBtnYes().addActionListener(syncController);
        getBtnNo().addActionListener(syncController);
        getBtnClose().addActionListener(syncController);
        
        // The same controller that listens to the buttons is set as this frame's executer.
        setFrameExecuter(syncController);
    }

    /**
     * The yes button becomes "download" and the no button becomes "refresh", and the close button
     * is hidden. The frame is revalidated and repainted after its children are swapped.
     */
    public void showSyncQRCode(String sessionid) {
        getWorkpane().removeAll();
        getWorkpane().add(qRCodePane);
        qRCodePane.showSyncQRCode(sessionid);

        getBtnYes().setVisible(true);
        getBtnYes().setActionCommand("download");
        getBtnYes().setText(adapterUtil.getLocalString("Contacts_DataSync_download"));
        getBtnNo().setVisible(true);
        getBtnNo().setActionCommand("refresh");
        getBtnNo().setText(adapterUtil.getLocalString("Contacts_DataSync_generateNewQR"));
        getBtnClose().setVisible(false);
        
        this.revalidate();
        this.repaint();
    }

    /**
     * Only the yes button stays visible, with the "return" command that makes the controller show
     * the sync QR code again.
     */
    public void showDownloadQRCode() {
        getWorkpane().removeAll();
        getWorkpane().add(qRCodePane);
        qRCodePane.showDownloadQRCode();
        
        getBtnYes().setVisible(true);
        getBtnYes().setActionCommand("return");
        getBtnYes().setText(adapterUtil.getLocalString("Contacts_DataSync_return"));
        getBtnNo().setVisible(false);
        getBtnClose().setVisible(false);
    }

    /**
     * This updates the QR pane in place without swapping panes or changing the buttons.
     */
    public void showNetErr() {
        qRCodePane.showNetErr();
        qRCodePane.repaint();
    }

    
    /**
     * For a type 2 event, the "pctomobile" array from the event's map is stored as the outgoing
     * failures, and the detail button is hidden when the incoming and outgoing failure counts add
     * up to 0. For example, 0 incoming and 2 outgoing failures give 2, so detail stays visible.
     * Type 3 shows a single "close" button, and any other type shows "cancel".
     */
    public void showProgress(DataSyncEvent event) {
        getWorkpane().removeAll();
        getWorkpane().add(progressPane);

        //按钮可见性处理
        getBtnYes().setVisible(true);
        if(event.getEventType() == 2){
            HashMap map = (HashMap) event.getData();
            DataSyncHelper.createOutFailItems((JSONArray) map.get("pctomobile"));
            int failSumIn = DataSyncHelper.getInFailItems().size();
            int failSumOut = DataSyncHelper.getOutFailItems().size();
            int sum = failSumIn + failSumOut;
            if(sum <= 0)
                getBtnYes().setVisible(false);

            // The command and text are set even when the button is hidden.
            getBtnYes().setActionCommand("detail");
            getBtnYes().setText(adapterUtil.getLocalString("Contacts_DataSync_Detail"));
            getBtnNo().setVisible(true);
            getBtnNo().setActionCommand("close");
            getBtnNo().setText(adapterUtil.getLocalString("Contacts_DataSync_closeWarn"));
        }
        else if(event.getEventType() == 3) {
            getBtnYes().setActionCommand("close");
            getBtnYes().setText(adapterUtil.getLocalString("Contacts_DataSync_OK"));
            getBtnNo().setVisible(false);
        }
        else {
            getBtnYes().setActionCommand("cancel");
            getBtnYes().setText(adapterUtil.getLocalString("Contacts_DataSync_cancelWarn"));
            getBtnNo().setVisible(false);
        }

        getBtnClose().setVisible(false);
        // The progress pane renders the event after the buttons are configured.
        progressPane.showProgress(event);

        this.revalidate();
        this.repaint();
    }
    
}
