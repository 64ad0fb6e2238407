/*
 * Drives the data sync dialog. On construction it registers itself with DataSyncService under a
 * fixed group id, and unRegister removes that registration. openQRCodeFrame binds a synchronizer
 * and opens a DataSyncFrame showing a QR code for a new session; when binding fails it shows an
 * alert instead. The frame's buttons send their action commands to actionPerformed. Sync events
 * switch the frame from the QR view to the progress view once a start event arrives. The started
 * flag and openCount are shared between the event thread and the abort task in doAfterClose.
 */
package com.dordenia.app.contacts.datasync;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.constants.ContactsGUIConstants;
import com.dordenia.app.contacts.model.ContactsItem;
import com.dordenia.app.contacts.view.editor.ContactsEditor;
import com.dordenia.app.contacts.view.editor.ContactsEditorFactory;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datasync.data.UpdateRecord;
import com.dordenia.framework.datasync.event.DataSyncEvent;
import com.dordenia.framework.datasync.event.DataSyncListener;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.framework.datasync.synchronizer.MSICDataSynchronizer;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

    public class DataSyncController extends OBaseFrameExecuter implements DataSyncListener, ActionListener, IsListViewListener {
      
       /**
        * Each call to DataSyncService in this class uses this id to register, bind and unregister.
        */
       final static String DATASYNC_GROUPID = "d5a7e559-9e1c-4337-8ce7-00cac629cb2c";
       /**
        * Null until a bind succeeds, and it can stay null when binding fails.
        */
       private MSICDataSynchronizer dataSynchronizer = null;
       /**
        * Created on the first successful open and reused on later opens.
        */
       private DataSyncFrame syncFrame;
       /**
        * The session shown in the current QR code; it is set to null once sync starts.
        */
       private String sessionId;
       /**
        * Set to true by a type 0 event. It is reset to false by each openQRCodeFrame call and by
        * the abort path in doAfterClose.
        */
       private boolean started;
       /**
        * Incremented on each open, so doAfterClose can tell whether the dialog was reopened while
        * an abort was running.
        */
       private int openCount;

       /**
        * Built together with failDetailPane on the first "detail" command and reused afterwards.
        */
       private ONormalFrame failFrame;
       private SyncFailDetailPane failDetailPane;

       public DataSyncController() {
           DataSyncService.getInstance().register(DATASYNC_GROUPID,this);
       }
     
       public void unRegister() {
           DataSyncService.getInstance().unRegister(DATASYNC_GROUPID);
       }
      
       /**
        * openCount rises even when binding fails, and started is reset on both paths, so the next
        * events are treated as coming from before a sync began.
        */
       public void openQRCodeFrame() {
           openCount++;
           dataSynchronizer = (MSICDataSynchronizer) DataSyncService.getInstance().bindDataSynchronizer(DATASYNC_GROUPID, "mobile-server-internet-clouddatachannel");
           if(dataSynchronizer == null) {
                UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
                OAlertFrame alertdialog = new OAlertFrame(
                                adapterUtil.getGlobalString("Global_Title_Alert"),
                                ContactsGUIConstants.frameClass,
                                adapterUtil.getLocalString("Contacts_DataSync_DataSynchronizer_NULL"),
                                OConfirmFrame.ConfirmType.INFORMATION);
                    alertdialog.open();
                    alertdialog.lockFrame(ContactsCacheManager.getAppFrame());
           }
           else {
               if(syncFrame == null)
                   syncFrame = new  DataSyncFrame(this);
               syncFrame.open();
               syncFrame.lockFrame(ContactsCacheManager.getAppFrame());
               // The session is created only after the frame has opened and been locked to the
               // main frame; its id is then shown as the QR code.
               sessionId = dataSynchronizer.createSession();
               syncFrame.showSyncQRCode(sessionId);
           }
           started = false;
       }
      
       /**
        * The handler runs on the event thread. A type 3 event before any start shows the network
        * error and binds again. A type 0 event clears the session, sets started and clears the
        * helper cache. Once started, every event, including that type 0 event, goes to the
        * progress view. For example, events 0 then 2 show progress and then the result view; a
        * type 3 after the start skips the rebind and reaches the progress view.
        */
       public void notifyStateChanged(DataSyncEvent event) {
                 SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        //未开始同步时出现网络错误，重新绑定同步器
                        if (event.getEventType() == 3 && syncFrame !=null && !started) {
                            syncFrame.showNetErr();
                            dataSynchronizer = (MSICDataSynchronizer) DataSyncService.getInstance().bindDataSynchronizer(DATASYNC_GROUPID, "mobile-server-internet-clouddatachannel");
                        }
                        else if(event.getEventType() == 0) {
                                sessionId=null;
                                started = true;
                                DataSyncHelper.clearCache();
                            }
                        if(started)
                            syncFrame.showProgress(event);
                    }
                 });
       }
      
       /**
        * Both this method and the next delegate straight to DataSyncHelper.
        */
       public JSONObject handleBusinessData(List<File> files,List<UpdateRecord> records){
    	   return DataSyncHelper.handleBusinessData(files,records);
       }

       public List<File> getBusinessDatas(JSONArray jsonArray){
    	   return DataSyncHelper.getBusinessDatas(jsonArray);
       }

        /**
         * The commands come from the button commands set by DataSyncFrame. The cursor is switched
         * to wait around the synchronous session work.
         */
        public void actionPerformed(ActionEvent e) {
           String cmd = e.getActionCommand();
           Component component = (Component) e.getSource();

           if ("refresh".equals(cmd)) {
                component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                //重新获取session，用QRImg生成控件显示即可
                if (dataSynchronizer == null)
                    dataSynchronizer = (MSICDataSynchronizer) DataSyncService.getInstance().bindDataSynchronizer(DATASYNC_GROUPID, "mobile-server-internet-clouddatachannel");
                if (dataSynchronizer != null) {
                    sessionId = dataSynchronizer.createSession();
                    syncFrame.showSyncQRCode(sessionId);
                }
                component.setCursor(Cursor.getDefaultCursor());
           }
           else if ("download".equals(cmd)) {
                syncFrame.showDownloadQRCode();
           }
           else if ("return".equals(cmd)) {
                component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // The stored session is shown again without creating a new one.
                syncFrame.showSyncQRCode(sessionId);
                component.setCursor(Cursor.getDefaultCursor());
           }
           else if("close".equals(cmd)) {
                syncFrame.close();
           }
          else if("cancel".equals(cmd)) {
                syncFrame.close();
          }
          else if("detail".equals(cmd)){
               // Each time, the failure window is locked to the sync frame before it opens, and
               // its item list is filled afterwards.
               if(failFrame == null) {
                   createFailFrame();
                   failDetailPane = new SyncFailDetailPane(this);
                   failFrame.setWorkPane(failDetailPane);
               }

               failFrame.lockFrame(syncFrame);
               failFrame.open();
               
               failDetailPane.showContactsItems();
          }
          else if("cancel".equals(cmd)){
        	  syncFrame.close();
          }
        }

       /**
        * The title and icon come from the localized resources. The size comes from the two local
        * base sizes, and maximize and iconify are turned off.
        */
       private void createFailFrame() {
           failFrame = new ONormalFrame("", ContactsGUIConstants.frameClass, true, new boolean[]{false,false,true});
           UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
          //窗口主标题栏图标
          failFrame.setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/contacts/logo/contacts.png")));
          //窗口主标题
          failFrame.setTitle(adapterUtil.getLocalString("Contacts_DataSync"));

          //窗口大小
          failFrame.setSize(adapterUtil.getLocalBaseSize("CONTACTS_SYNC_DETAIL_WIDTH"),
                  adapterUtil.getLocalBaseSize("CONTACTS_SYNC_DETAIL_HEIGHT"));

          //根据是否可以放大/缩小/关闭三个属性来显示按钮的可用/不可用状态
          failFrame.setMaximizable(false);
          failFrame.setIconifiable(false);
       }

       @Override
       public void doBeforeClose() {

       }

        /**
         * Only a started sync is aborted. The abort runs on a pool thread so closing does not wait
         * for it, and the state is reset on the event thread after it returns, unless the frame
         * was reopened meanwhile.
         */
        @Override
        public void doAfterClose() {
            if (started) {
                // The synchronizer and openCount are copied now, because openQRCodeFrame can
                // replace dataSynchronizer and increment openCount before the task runs. For
                // example, closing at openCount 3 and reopening makes it 4; the reset then sees 3
                // != 4 and leaves the new session's state alone.
                final MSICDataSynchronizer synchronizer = dataSynchronizer;
                final int closedOpen = openCount;
                FixedThreadPool.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        synchronizer.abortSync();
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (closedOpen == openCount) {
                                    sessionId=null;
                                    started = false;
                                }
                            }
                        });
                    }
                });
            }
        }


    @Override
    public void isListViewClicked(IsListViewEvent event) {
        // Event 3 opens a read-only editor for the clicked item, locked to the sync frame. A vcard
        // is checked before a contact, and a group item opens nothing.
        if(event.getEventID() == 3){
           //打开相应的编辑器窗体
		ContactsItem item = (ContactsItem)event.getViewData().getBusinessData();
		if(item.getVcard() != null) {
				ContactsEditor contactEditor = ContactsEditorFactory.getVcardEditor(item.getVcard());
                                contactEditor.lockFrame(syncFrame);
				contactEditor.readOnly();	
		}
		else if(item.getContact() != null) {
			ContactsEditor contactEditor = ContactsEditorFactory.getContactEditor(item.getContact(), ContactsEditorFactory.FROM_APP, false);
                        contactEditor.lockFrame(syncFrame);
			contactEditor.readOnly();
		}
		else if(item.getGroup() != null) {
		}
        }
    }
   }
