/*
 * Shows incoming shared messages one at a time and lets the user save the current one locally,
 * store it in the cloud, or discard it. Each button click goes to actionPerformed, which hands the
 * current message from msgPane to TimeFlowNewMsgModel. refleshMsgFrame then runs on the event
 * thread and either closes the frame once the model's count reaches zero or moves the pane to the
 * next message. A local save that finds an existing local copy asks before overwriting. After a
 * successful save of a message that carries both origin and presrc data, the frame tries to create
 * a collaboration room and offers to send a receipt to the sender. Every confirm or alert frame it
 * opens is locked to this frame, and the tip label is visible only while more than one message is
 * waiting.
 */
package com.dordenia.app.timeflow.cloud.newmsg;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.data.entity.PIPSObject;
import com.dordenia.app.timeflow.data.entity.TimeFlowIS;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuMessageContent;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class TimeFlowNewMsgFrame extends ONormalFrame implements TimeFlowNewMsgModelListener, ActionListener
{
    private UIAdapterUtil adapterUtil;

    private TimeFlowNewMsgPane msgPane;

    private TimeFlowNewMsgModel newMsgModel;

    private OButtonEx saveToLocalBtn;
    private OButtonEx saveToCloudBtn;
    private OButtonEx giveUpBtn;
    private JLabel funcTip;

    private JPanel buttonPane;
    private int space;

    public TimeFlowNewMsgFrame(TimeFlowNewMsgModel newMsgModel)
    {
        super("", "TimeFlowFrame", true, new boolean[] {false, false, false});

        this.newMsgModel = newMsgModel;

        adapterUtil = UIAdapterUtil.getInstance();
        setTitle(adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_NewMsgFrame_Title"));
        this.setSize(adapterUtil.getLocalBaseSize("TF_MSG_FRAME_WIDTH"), adapterUtil
                .getLocalBaseSize("TF_MSG_FRAME_HEIGHT"));
        // The pane is built on the same model, and msgPane.getCurMessage() is the message every
        // button acts on.
        msgPane = new TimeFlowNewMsgPane(newMsgModel);
        JScrollPane scrollPane = new JScrollPane(msgPane);
        scrollPane.setOpaque(true);
        scrollPane.setBackground(adapterUtil.getLocalColor("CLOUD_MSG_BG"));
        scrollPane.setBorder(null);
        // Horizontal scrolling is switched off, so the message content must fit the frame width
        // and only vertical scrolling is offered.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        OScrollBar scrollBar = new OScrollBar(1); // 垂直滚动条
        scrollPane.setVerticalScrollBar(scrollBar);
        setWorkPane(scrollPane);

        this.setMaximizable(false);
        this.setIconifiable(false);

        // 按钮控件初始化
        space = adapterUtil.getGlobalBaseSize("SPACING");
        // The frame's function pane is reused: its existing children are removed and its layout is
        // replaced by ButtonPaneLayout, which places each child by absolute bounds.
        buttonPane = getFuncpane();
        buttonPane.removeAll();
        buttonPane.setLayout(new ButtonPaneLayout());

        saveToLocalBtn = new OButtonEx(adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_NewMsgFrame_Btn_SaveToLocal"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        saveToLocalBtn.setActionCommand("SaveToLocal");
        saveToLocalBtn.addActionListener(this);

        saveToCloudBtn = new OButtonEx(adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_NewMsgFrame_Btn_SaveToCloud"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        saveToCloudBtn.setActionCommand("SaveToCloud");
        saveToCloudBtn.addActionListener(this);

        giveUpBtn = new OButtonEx(adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_NewMsgFrame_Btn_Giveup"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        giveUpBtn.setActionCommand("Giveup");
        giveUpBtn.addActionListener(this);

        funcTip = new JLabel(adapterUtil.getLocalString("TimeFlow_Share_Label_FuncTip"));
        funcTip.setFont(adapterUtil.getGlobalFont("SMALL_DESC_FONT"));
        funcTip.setForeground(adapterUtil.getGlobalColor("TEXT_LIGHT_GRAY"));

        // The bottom area grows by one spacing plus the tip label's height, so the label placed
        // below the buttons by ButtonPaneLayout has room.
        this.setBottomh(this.getBottomh() + adapterUtil.getGlobalBaseSize("SPACING") + funcTip.getPreferredSize().height);

        buttonPane.add(saveToLocalBtn);
        buttonPane.add(saveToCloudBtn);
        buttonPane.add(giveUpBtn);
        buttonPane.add(funcTip);

    }

    @Override
    public void modelStateChanged(TimeFlowNewMsgModelEvent event)
    {
        // The tip is visible only when more than one message is queued; for example, a count of 2
        // shows it, while a count of 1 or 0 hides it.
        if (newMsgModel.getMsgCount() > 1)
        {
            funcTip.setVisible(true);
        }
        else
        {
            funcTip.setVisible(false);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The cast relies on this listener being registered only on the three OButtonEx buttons. A
        // wait cursor is set on the clicked button, and each exit path resets it to null.
        OButtonEx btn = (OButtonEx) e.getSource();
        btn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (e.getActionCommand().equals("SaveToLocal"))
        {
            // 1. 保存消息内容到本地
            JSONObject body = msgPane.getCurMessage().getBody();
            // The message's data object supplies "type", used as the node id in the conflict
            // check, and "id", which looks up an existing local item.
            JSONObject data = body.optJSONObject("data");
            String localTitle = msgPane.getCurMessage().getSubject();
            String nodeId = data.optString("type");
            String dataId = data.optString("id");

            // 判断消息id是否已存在于本地,若已存在则提示用户是否覆盖
            PIPSObject localPips = null;
            // A local copy counts as existing only when both the IS for this data id and its PIPS
            // object are found; in that case the overwrite confirm takes over and this handler
            // returns without refreshing.
            TimeFlowIS  timeFlowIS = TimeFlowServiceUtils.getTimeFlowISById(dataId);

            if (timeFlowIS != null)
            {
                localPips = TimeFlowServiceUtils.getPIPSObjectById(timeFlowIS.getPipsid());
            }
            if (localPips != null)
            {
                showUpdateConfirm(msgPane.getCurMessage(), localTitle, localPips);
                btn.setCursor(null);
                return;
            }

            // The title and node conflict check runs only when no local copy was found. If a
            // conflict is found, the resolution dialog takes over and this handler returns without
            // refreshing.
            boolean conflict = CloudUtils.detectConflict(localTitle, nodeId);
            if (conflict)
            {
                // 弹出冲突裁决框
                showConflictDialog(localPips);
                btn.setCursor(null);
                return;
            }

            // saveCurMsgToLocal removes the message from the model before doing anything else, so
            // the refresh at the end of this method moves on even when no id comes back; a
            // non-empty id means the item was stored.
            String isid = newMsgModel.saveCurMsgToLocal(msgPane.getCurMessage(), localTitle);
            if (isid != null && !isid.isEmpty()) // 可存储到本地
            {
                JSONObject origin =  msgPane.getCurMessage().getBody().optJSONObject("data").optJSONObject("origin");
                JSONObject presrc =  msgPane.getCurMessage().getBody().optJSONObject("data").optJSONObject("presrc");
                // A collaboration room is attempted only when both origin and presrc are present.
                // Otherwise, or when the save returned no id, control falls through to the common
                // refresh below.
                if (origin == null || presrc == null)
                {
                    // 不需要创建协作及协同房间
                }
                else
                {
                    CloudUtils.tryCreateCommuRoom(msgPane.getCurMessage(), origin, presrc, localTitle);
                    // 显示回执
                    showReturnReceiptConfirm(msgPane.getCurMessage(), localTitle, localPips);
                    
                    // The receipt dialog refreshes the frame from both of its buttons, so this
                    // path returns here; otherwise the frame would refresh before the user
                    // answers.
                    btn.setCursor(null);
                    return;
                }
            }
        }
        else if (e.getActionCommand().equals("SaveToCloud"))
        {
            // 存储到云端
        	boolean connect = NetWorkManager.isInternetReachable();
        	// With no network, the handler returns before touching the model, so the message stays
        	// current and can be retried.
        	if(!connect){
        		btn.setCursor(null);
				showAlertFrame(adapterUtil.getLocalString("TimeFlow_Cloud_NetWork_Failed"),
						OConfirmFrame.ConfirmType.INFORMATION);
				btn.setCursor(null);
				return;
        	}
            // saveCurMsgToCloud removes the message only when the cloud store succeeds; on failure
            // it stays queued and a warning is shown.
            boolean saveRet = newMsgModel.saveCurMsgToCloud(msgPane.getCurMessage());
            if (!saveRet)
            {
                btn.setCursor(null);
                showAlertFrame(adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_Tip_SaveToCloudFailed"),
                        OConfirmFrame.ConfirmType.WARN);
                btn.setCursor(null);
                return;
            }

        }
        else if (e.getActionCommand().equals("Giveup"))
        {
            // Discarding removes the message and records its handled state, so it is not queued
            // again from this model.
            newMsgModel.giveupCurMsg(msgPane.getCurMessage());
        }
        // This point is reached after a discard, a successful cloud save, or a local save that
        // does not lead to the receipt dialog.
        refleshMsgFrame();
        btn.setCursor(null);
    }

    /**
     * Deferred with invokeLater so callers such as dialog listeners can use it; on the event
     * thread it closes the frame when the queue is empty, otherwise it shows the next message and
     * updates the tip.
     */
    public void refleshMsgFrame()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {

                if (newMsgModel.getMsgCount() == 0)
                {
                    close();
                }
                else
                {
                    msgPane.showNewMessage();

                    if (newMsgModel.getMsgCount() > 1)
                    {
                        funcTip.setVisible(true);
                    }
                    else
                    {
                        funcTip.setVisible(false);
                    }
                }
            }
        });
    }

    private void showUpdateConfirm(final DordeniaChannelMessage message, final String localTitle,
            final PIPSObject localPips)
    {
        String alertMsg = "";
        // A local item whose infocat contains "2005" gets the TimeFlow_ToDoShare_Confirm text; any
        // other item gets TimeFlow_MemorailShare_Confirm.
        if (localPips.getInfocat().contains("2005"))
        {
            alertMsg = adapterUtil.getLocalString("TimeFlow_ToDoShare_Confirm");
        }
        else
        {
            alertMsg = adapterUtil.getLocalString("TimeFlow_MemorailShare_Confirm");
        }
        final OConfirmFrame confirmFrame = new OConfirmFrame(adapterUtil.getGlobalString("Global_Title_Alert"),
                "TimeFlowFrame", alertMsg, OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false });

        confirmFrame.open();
        // Locking the confirm frame to this frame ties the dialog to it while the user decides;
        // only the Yes button gets a listener here.
        confirmFrame.lockFrame(TimeFlowNewMsgFrame.this);
        confirmFrame.getBtnYes().addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The overwrite goes through updCurMsgToLocal, which also removes the message from
                // the model. Only a non-empty id leads to a refresh or the receipt dialog, and the
                // confirm frame closes in every case.
                String isid = newMsgModel.updCurMsgToLocal(msgPane.getCurMessage(), localTitle,
                        localPips);
                if (isid != null && !isid.isEmpty()) // 可存储到本地
                {
                    // 弹出回执窗口
                    JSONObject data = msgPane.getCurMessage().getBody()
                            .optJSONObject("data");
                    JSONObject origin = data.optJSONObject("origin");
                    JSONObject presrc = data.optJSONObject("presrc");
                    if (origin == null || presrc == null)
                    {
                        // 不需要创建协作及协同房间
                        refleshMsgFrame();
                    }
                    else
                    {
                        // This follows the same origin/presrc rule as a plain local save: a room
                        // attempt followed by the receipt dialog, which performs the refresh
                        // itself.
                        CloudUtils.tryCreateCommuRoom(msgPane.getCurMessage(), origin, presrc, localTitle);
                        // 显示回执
                        showReturnReceiptConfirm(msgPane.getCurMessage(), localTitle, localPips);
                    }
                }
                confirmFrame.close();
            }

        });
    }

    private void showConflictDialog(PIPSObject localPips)
    {
        // The conflict dialog receives this frame, the model and the current message, and the
        // resolution happens inside it.
        final ConflictResolveDialog conflictFrame = new ConflictResolveDialog(
                TimeFlowNewMsgFrame.this, newMsgModel, msgPane.getCurMessage(), localPips);

        conflictFrame.open();
        conflictFrame.lockFrame(TimeFlowNewMsgFrame.this);
    }

    private void showReturnReceiptConfirm(final DordeniaChannelMessage message, final String localTitle, final PIPSObject localPips)
    {
        // 显示回执
        String alertMsg = adapterUtil.getLocalString("TimeFlow_ReturnReceipt_Confirm");
        // The OK-type confirm has its Yes and No buttons relabelled with receipt-specific texts;
        // both buttons end by closing the dialog and refreshing this frame.
        final OConfirmFrame confirmFrame = new OConfirmFrame(
                adapterUtil.getGlobalString("Global_Title_Alert"), "TimeFlowFrame", alertMsg, OConfirmFrame.ConfirmType.OK,
                new boolean[] { true, true, false });
        confirmFrame.getBtnYes().setText(adapterUtil.getLocalString("TimeFlow_ReturnReceipt_BtnYes"));
        confirmFrame.getBtnNo().setText(adapterUtil.getLocalString("TimeFlow_ReturnReceipt_BtnNo"));

        // 打开回执窗口
        confirmFrame.open();
        confirmFrame.lockFrame(TimeFlowNewMsgFrame.this);

        // 监听“不执行”
        confirmFrame.getBtnNo().addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                confirmFrame.close();
                refleshMsgFrame();
            }
        });

        // 监听“执行”
        confirmFrame.getBtnYes().addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // 向协同发送人发回执
                JSONObject origin = message.getBody().optJSONObject("data").optJSONObject("origin");
                // The receipt is a text/plain CommuMessage whose body is {"data": localized
                // receipt text}, addressed to the original message's sender id.
                CommuMessage receiptMessage = new CommuMessage();
                receiptMessage.setBsnType(4);
                receiptMessage.setDataType("text/plain");
                CommuMessageContent content = new CommuMessageContent();
                JSONObject data = new JSONObject();
                try 
                {
                    data.put("data", adapterUtil.getLocalString("TimeFlow_ReturnReceipt_Content"));
                } 
                catch (JSONException ex)
                {
                    // If building the body fails, the error is only logged, and the message is
                    // still sent with whatever the data object holds.
                    log.error(OriLog.logStack(ex));
                }
                content.setBody(data);
                receiptMessage.setContent(content);
                receiptMessage.setReceivers(message.getSenderId());
                receiptMessage.setVisitType(2);
                String dataId = message.getBody().optJSONObject("data").optString("id");
                // The subject id joins the origin's userid and the data id with an underscore; for
                // example, userid "u1" and id "d9" give "u1_d9". The message is sent only when
                // both are non-null.
                String userId = origin.optString("userid");
                if(dataId != null && userId != null)
                {
                    receiptMessage.setSubjectId(userId + "_" +dataId);                    
                    CommuService.getInstance().sendMessage(receiptMessage);
                }                
                // The dialog closes and the frame refreshes whether or not a receipt was sent.
                confirmFrame.close();
                refleshMsgFrame();
            }

        });

    }

    private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type)
    {
        OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getGlobalString("Global_Title_Alert"),
                "TimeFlowFrame", msg, type);
        alertdialog.open();
        // Every alert from this frame is locked to it, as the confirm dialogs are.
        alertdialog.lockFrame(TimeFlowNewMsgFrame.this);
    }

    /**
     * 收到多条消息通知刷新
     */
    public void showNewMessage()
    {
        // Public entry point for refreshing when more messages arrive. It runs immediately on the
        // caller's thread, unlike refleshMsgFrame.
        msgPane.showNewMessage();
        if (newMsgModel.getMsgCount() > 1)
        {
            funcTip.setVisible(true);
        }
        else
        {
            funcTip.setVisible(false);
        }
    }

    /**
     * 按钮面板布局类，设置按钮面板
     */
    public class ButtonPaneLayout implements LayoutManager
    {

        @Override
        public void addLayoutComponent(String name, Component comp)
        {
        }

        @Override
        public void removeLayoutComponent(Component comp)
        {
        }

        /**
         * The preferred and minimum sizes are zero, so the pane's size comes from the frame;
         * layoutContainer positions the children absolutely.
         */
        @Override
        public Dimension preferredLayoutSize(Container parent)
        {
            return new Dimension(0, 0);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent)
        {
            return new Dimension(0, 0);
        }

        @Override
        public void layoutContainer(Container parent)
        {
            // Buttons are placed right to left with a 2*space right margin and 2*space gaps. For
            // example, width 600, space 5 and widths giveUp 80, cloud 90, local 100 give x
            // positions 510, 410 and 300, all at y 10.
            int width = parent.getWidth();
            int btnSaveToLocalW = 0, btnSaveToCloudW = 0, btnGiveupW = 0;
            int index = 1;
            int btnoffsety = space * 2;

            btnGiveupW = adapterUtil.getButtonW("FUNCTION",
                    giveUpBtn.getFont(), giveUpBtn.getText());
            giveUpBtn.setBounds(width - 2 * space * index - btnGiveupW, btnoffsety,
                    btnGiveupW, getButtonh());
            index++;

            btnSaveToCloudW = adapterUtil.getButtonW("FUNCTION",
                    saveToCloudBtn.getFont(), saveToCloudBtn.getText());
            saveToCloudBtn.setBounds(width - 2 * space * index - btnSaveToCloudW - btnGiveupW,
                    btnoffsety, btnSaveToCloudW, getButtonh());
            index++;

            btnSaveToLocalW = adapterUtil.getButtonW("FUNCTION",
                    saveToLocalBtn.getFont(), saveToLocalBtn.getText());
            saveToLocalBtn.setBounds(width - 2 * space * index - btnSaveToLocalW - btnSaveToCloudW
                    - btnGiveupW, btnoffsety,
                    btnSaveToLocalW, getButtonh());
            
            // The tip is right-aligned with the same 2*space margin and placed one space below the
            // give-up button's default height.
            funcTip.setBounds(parent.getWidth() - space * 2 - funcTip.getPreferredSize().width, giveUpBtn.getY()
                + giveUpBtn.getDefaultSize().height + space, funcTip.getPreferredSize().width, funcTip.getPreferredSize().height);

        }

    }
}
