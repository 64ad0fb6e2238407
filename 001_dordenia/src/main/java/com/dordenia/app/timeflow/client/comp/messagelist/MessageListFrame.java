/*
 * Shows a frame listing channel messages grouped into one folder per receive day, with a detail
 * view for one message and four bottom buttons whose meaning depends on the view. showMessageList
 * builds the ODrawerFolderPane and registers this frame for its detail, change and check events.
 * detailChanged switches to the detail view and backToListPane switches back. The shared fields
 * detail, item and checkAllState decide which action each button runs and which buttons are
 * enabled. Saving and batch deleting run as Runnables on FixedThreadPool behind a waiting pane,
 * and their results are applied back through SwingUtilities.invokeLater.
 */
package com.dordenia.app.timeflow.client.comp.messagelist;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.timeflow.client.comp.messagelist.event.CheckEvent;
import com.dordenia.app.timeflow.client.comp.messagelist.event.CheckListener;
import com.dordenia.app.timeflow.client.comp.messagelist.event.DetailEvent;
import com.dordenia.app.timeflow.client.comp.messagelist.event.DetailListener;
import com.dordenia.app.timeflow.client.comp.messagelist.model.OItem;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.cychnl.TimeFlowCyChnlUtils;
import com.dordenia.app.timeflow.cychnl.share.DordeniaCloudShareController;
import com.dordenia.app.timeflow.service.core.TimeFlowBusiness;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.plaf.OBaseFrameBorder;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * * This class is Message List View class .<br>
 * <p>
 * <p>
 */
public class MessageListFrame extends ONormalFrame implements ChangeListener, DetailListener, CheckListener {
    private Logger logger = OriLog.getLogger(MessageListFrame.class);
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    private TimeFlowView mMainView;
    private OButtonEx btn1 = null;
    private OButtonEx btn2 = null;
    private OButtonEx btn3 = null;
    private OButtonEx btn4 = null;
    private JLabel label = null;
    /**
     * Folder pane built by showMessageList; the button handlers, the jobs and removeWaitingPane
     * all read it, so none of them may run before a list has been shown.
     */
    private ODrawerFolderPane pane;
    private boolean checkAll;
    /**
     * True while a single message's detail pane is shown; every btnNClick branches on it, so it
     * must change together with the button texts set in updateFunctionPane.
     */
    private boolean detail = false;
    /**
     * Item whose detail is open, set by detailChanged and used by the detail-mode save, share and
     * delete actions.
     */
    private OItem item;
    /**
     * Waiting pane swapped into the work area by addWaitingPane while a job runs, and swapped out
     * by removeWaitingPane.
     */
    private OWaiting waiting;
    /**
     * Monitor shared with MessageItemDetailConflictFrame; the save worker waits on it while the
     * user resolves a conflict.
     */
    private Object conflictLock = new Object();
    /**
     * Check state of the list: "checkall", "checknothing", or any other value from a CheckEvent,
     * which updateFunctionButtonState treats as a partial selection.
     */
    private String checkAllState = "checknothing";

    /**
     * Local store lookup used by SaveToLocalJob to skip messages whose data id is already saved.
     */
    private TimeFlowBusiness timeFlowBusiness;

    /**
     * @param mMainView the target mMainView
     * @param width     the width
     * @param height    the height
     */
    public MessageListFrame(TimeFlowView mMainView, int width, int height) {
        // The close button is hidden, the frame can't be iconified or maximized, and btn1 starts
        // hidden because it is used only in the detail view.
        super(UIAdapterUtil.getInstance().getLocalString("TimeFlow_MessageList_Frame_Title"), "TimeFlowFrame", true,
                new boolean[]{false, false, true});
        this.mMainView = mMainView;
        setFrameIcon(this.mMainView.getFrameIcon());
        getBtnClose().setVisible(false);
        setSize(width, height);
        setIconifiable(false);
        setMaximizable(false);

        waiting = new OWaiting("");

        JPanel functionPane = getFuncpane();

        label = new JLabel();
        label.setIcon(new ImageIcon(adapterUtil
                .getLocalImage("timeflow/toolbar/unchecked.png")));
        label.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        label.setText("全选");
        // Clicks toggle the selection only while the label is enabled; it is disabled when there
        // are no messages or the detail view is shown.
        label.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (MessageListFrame.this.label.isEnabled()) {
                    updateCheckAllIcon();
                }
            }
        });

        btn1 = new OButtonEx("全选", OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btn1.setActionCommand("btn1");
        // Kept hidden and disabled until updateFunctionPane turns it into the detail view's save
        // button.
        btn1.setEnabled(false);
        btn1.setVisible(false);
        btn1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MessageListFrame.this.btn1Click();
            }
        });

        btn2 = new OButtonEx(adapterUtil
                .getLocalString("TimeFlow_NewMessage_Btn_SaveToLocal"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btn2.setActionCommand("btn2");
        btn2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MessageListFrame.this.btn2Click(e);
            }
        });

        btn3 = new OButtonEx(adapterUtil
                .getLocalString("TimeFlow_Share_FrameTitle"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btn3.setActionCommand("btn3");
        btn3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MessageListFrame.this.btn3Click();
            }
        });

        btn4 = new OButtonEx(adapterUtil
                .getLocalString("TimeFlow_Warn_Topic_DeleteWarn"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btn4.setActionCommand("btn4");
        btn4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MessageListFrame.this.btn4Click();
            }
        });

        functionPane.add(label);
        functionPane.add(btn1);
        functionPane.add(btn2);
        functionPane.add(btn3);
        functionPane.add(btn4);


        // Created last; only SaveToLocalJob uses it.
        timeFlowBusiness=new TimeFlowBusiness();

    }

    /**
     * Toggles between checking all and checking nothing: from "checkall" it clears every check,
     * and from "checknothing" or a partial state it checks all, then refreshes the icon and
     * buttons.
     */
    private void updateCheckAllIcon() {
        if (checkAllState.equals("checkall")) {
            pane.checkNothing();
            checkAllState = "checknothing";
        } else {
            pane.checkAll();
            checkAllState = "checkall";
        }
        updateFunctionButtonState();
    }

    /**
     * Any change event from a folder pane replaces the list with the no-message panel, resets the
     * check state and disables the select-all label.
     */
    public void stateChanged(ChangeEvent ce) {
        if (ce.getSource() instanceof ODrawerFolderPane) {
            JPanel panel = noMessagePanel();
            getWorkpane().removeAll();
            setWorkPane(panel);
            checkAllState = "checknothing";
            updateFunctionButtonState();
            label.setEnabled(false);

            revalidate();
        }
    }

    /**
     * Show No Message Notification Pane .
     *
     * @return Is Panel.
     */
    public JPanel noMessagePanel() {
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        p.setBackground(adapterUtil.getGlobalColor("WHITE"));
        Image img = adapterUtil.getGlobalImage("basic/dialog/warning.png");
        JLabel label = new JLabel(new ImageIcon(img));
        label.setFont(adapterUtil.getGlobalFont("SUBJECT_FONT"));
        label.setForeground(Color.BLACK);
        label.setText(adapterUtil.getLocalString(
                "TimeFlow_Tip_MessageList_noMessage"));
        p.add(label, BorderLayout.CENTER);
        p.setBorder(null);
        return p;
    }

    /**
     * Show Message List.
     */
    public void showMessageList(List<DordeniaChannelMessage> msglist) {
        // Walks msglist from its last element to its first, so the list should be ordered oldest
        // first and the newest folder is built first.
        pane = new ODrawerFolderPane();
        pane.setAnimated(true);

        // now starts at today's midnight; any message received after it belongs to the folder
        // currently being filled, first captioned as today.
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);

        String capName = adapterUtil.getGlobalString("Desktop_MessageCenter_Today");
        ODrawerItemList itemlist = new ODrawerItemList();
        itemlist.getModel().addChangeListener(pane);
        itemlist.getModel().addSelectionListener(pane);

        OBaseFrameBorder frameBorder=(OBaseFrameBorder)getBorder();
        // Items are sized to the list's component width minus the frame border on both sides.
        int listWidth=itemlist.getCompWidth()-2*frameBorder.getLeftBorderWidth();
        // Trace: index 2 today 10:00, index 1 yesterday 15:00, index 0 yesterday 09:00. Index 2
        // goes into today's list. Index 1 closes it, opens a list captioned with yesterday's date
        // and moves now to yesterday's midnight. Index 0 joins that list, and because it is the
        // last one visited the list is added.
        for (int x = msglist.size() - 1; x >= 0; x--) {
            Calendar tmp = Calendar.getInstance();
            tmp.setTime(msglist.get(x).getReceiveTime());
            if (now.before(tmp)) {// Same day as the current folder
                createItemToList(msglist.get(x), pane, itemlist);
                // Index 0 is the last message visited, so the open list has to be added here or it
                // would never become a folder.
                if (x == 0) {
                    int sum = itemlist.getItems().size();
                    if (sum > 0) {
                        itemlist.addContactFolderUpdateListener(pane);
                        itemlist.setSize(listWidth, itemlist.getComHeight());
                        pane.addFolder(capName, itemlist);
                    }
                }

            } else {// Earlier day: close the current folder and start a new one
                // An earlier day closes the current list; an empty list, as when nothing was
                // received today, adds no folder.
                int sum = itemlist.getItems().size();
                if (sum > 0) {
                    itemlist.addContactFolderUpdateListener(pane);
                    itemlist.setSize(listWidth, itemlist.getComHeight());
                    pane.addFolder(capName, itemlist);
                }

                // On the first message visited the initial list is still empty, so it is reused
                // rather than replaced.
                if (x != msglist.size() - 1) {
                    itemlist = null;
                    itemlist = new ODrawerItemList();
                    itemlist.getModel().addChangeListener(pane);
                    itemlist.getModel().addSelectionListener(pane);
                }
                // Caption is year/month/day with no zero padding; Calendar months start at 0, so 1
                // is added.
                int month = tmp.get(Calendar.MONTH) + 1;
                capName = tmp.get(Calendar.YEAR) + "/" + month + "/"
                        + tmp.get(Calendar.DATE);
                createItemToList(msglist.get(x), pane, itemlist);
                if (x == 0) {

                    int count = itemlist.getItems().size();
                    if (count > 0) {
                        itemlist.addContactFolderUpdateListener(pane);
                        itemlist.setSize(listWidth, itemlist.getComHeight());
                        pane.addFolder(capName, itemlist);
                    }
                }
                // The folder's day, cut to midnight, becomes the new boundary for the older
                // messages that follow.
                tmp.set(Calendar.HOUR_OF_DAY, 0);
                tmp.set(Calendar.MINUTE, 0);
                tmp.set(Calendar.SECOND, 0);
                now = tmp;
            }
        }
        JScrollPane jsp = null;
        // With no folders, including when msglist is empty, the no-message panel is shown instead
        // of the list.
        if (pane.getTabs().isEmpty()) {

            setWorkPane(noMessagePanel());
            checkAllState = "checknothing";
            updateFunctionButtonState();
            label.setEnabled(false);
        } else {
            jsp = new JScrollPane(pane);

            OScrollBar vBar = new OScrollBar(SwingConstants.VERTICAL, Color.GRAY);
            OScrollBar hBar = new OScrollBar(SwingConstants.HORIZONTAL, Color.GRAY);
            jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            jsp.setVerticalScrollBar(vBar);
            jsp.setHorizontalScrollBar(hBar);

            jsp.setBorder(null);
            if (getWorkpane() != null) {
                getWorkpane().removeAll();
            }
            // These settings are then overridden by updateFunctionButtonState below, which enables
            // btn2 to btn4 only when something is checked.
            btn4.setEnabled(true);
            btn3.setEnabled(true);
            btn2.setEnabled(true);
            btn1.setEnabled(false);
            btn1.setVisible(false);
            setWorkPane(jsp);
        }
        // Listeners are registered even when the pane is empty, so later events from this pane
        // still reach the frame.
        pane.addDetialListener(this);
        pane.addChangeListener(this);
        pane.addCheckListener(this);
        updateFunctionButtonState();
        if (pane.getTabs().isEmpty()) {
            label.setEnabled(false);
        }

        // Opens the frame and locks it to the main view.
        this.open();
        lockFrame(mMainView);
        this.updateUI();
    }

    /**
     * Adds one message to the item list and records its id in the pane's id list; if the sender
     * name can't be read from the sender JSON, the message is logged and left out of both.
     */
    private void createItemToList(DordeniaChannelMessage msg, ODrawerFolderPane pane, ODrawerItemList itemlist) {
        try {
            String item_id = msg.getMsgid();
            String item_title = msg.getSubject();
            String sender_id = msg.getSenderId();
            String sender = msg.getSender().getString(sender_id);
            Date time = msg.getReceiveTime();
            pane.getLists().add(msg.getMsgid());
            itemlist.addItem(item_id, item_title, sender, time);
        } catch (JSONException ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Lays the buttons out right to left with a gap of 2*space between them. With width 600, space
     * 5 and every button 80 wide, btn4 sits at x 510, btn3 at 420 and btn2 at 330, ending 10
     * pixels before the next one.
     */
    protected void layoutComponents() {
        super.layoutComponents();
        int space = adapterUtil.getGlobalBaseSize("SPACING");
        Rectangle okbounds = getBtnClose().getBounds();
        getBtnClose().setVisible(false);
        JPanel functionPane = getFuncpane();
        int width = functionPane.getWidth();
        int btn1W = 0;
        int btn2W = 0;
        int btn3W = 0;
        int btn4W = 0;
        int index = 1;

        // Buttons are centred vertically in the bottom bar.
        int btnoffsety = (getBottomh() - getButtonh()) / 2;
        int btnHeight = getButtonh();
        btn4W = adapterUtil.getButtonW("FUNCTION", btn4.getFont(),
                btn4.getText());
        btn4.setBounds(width - 2 * space * index - btn4W, btnoffsety, btn4W,
                btnHeight);

        index++;
        btn3W = adapterUtil.getButtonW("FUNCTION", btn3.getFont(),
                btn3.getText());
        btn3.setBounds(width - 2 * space * index - btn3W - btn4W, btnoffsety,
                btn3W, btnHeight);

        index++;
        btn2W = adapterUtil.getButtonW("FUNCTION", btn2.getFont(),
                btn2.getText());
        btn2.setBounds(width - 2 * space * index - btn2W - btn3W - btn4W,
                btnoffsety, btn2W, btnHeight);

        index++;
        btn1W = adapterUtil.getButtonW("FUNCTION", btn1.getFont(),
                btn1.getText());
        btn1.setBounds(width - 2 * space * index - btn1W - btn2W - btn3W - btn4W,
                btnoffsety, btn1W, btnHeight);

        // The select-all label sits at the left edge and takes the width of the hidden close
        // button.
        label.setBounds(space * 2, btnoffsety, (int) okbounds.getWidth(),
                btnHeight);

    }

    /**
     * Button 1 Click Function.<br>
     * <p>
     * If now it is a detail page then Save to local.<br>
     * <p>
     * On the list page it does nothing.
     */
    public void btn1Click() {
        // On the list page btn1 is hidden and disabled; in the detail view it saves the open item
        // on a pool thread without showing the waiting pane.
        if (detail) {
            List<OItem> itemList = new ArrayList<OItem>();
            itemList.add(item);
            FixedThreadPool.getInstance().execute(new SaveToLocalJob(itemList));
        }

    }

    /**
     * Button 2 Click Function.<br>
     * <p>
     * If now it is a detail page then Share the message.<br>
     * <p>
     * If now it is a list page then save the checked items to local.
     *
     * @param e ActionEvent: The instant of of ActionEvent.
     */
    public void btn2Click(ActionEvent e) {

        // Detail view: shares only the open message, by adding its id to the share model's list
        // before starting.
        if (detail) {
            DordeniaCloudShareController shareController=new DordeniaCloudShareController(this);
            List<String> msgIdList=shareController.getModel().getMsgIdList();
            msgIdList.add(item.getID());
            shareController.startShare();
        } else {
            // List view: hides the buttons behind the waiting pane, then saves every checked item
            // on a pool thread.
            List<OItem> list = pane.getCheckItems();
            this.addWaitingPane(adapterUtil.getLocalString("TimeFlow_Tip_MessageList_Save_Waiting"));
            FixedThreadPool.getInstance().execute(new SaveToLocalJob(list));
        }
    }

    /**
     * Button 3 Click Function.<br>
     * <p>
     * If now it is a detail page then delete the message.<br>
     * <p>
     * If now it is a list page then share the checked items.
     */
    public void btn3Click() {
        // Detail view deletes the open message after confirmation; the list view shares every
        // checked item.
        if (detail) {
            deleteConfirm();
        } else {

            DordeniaCloudShareController shareController=new DordeniaCloudShareController(this);
            List<OItem> list = pane.getCheckItems();
            List<String> msgIdList=shareController.getModel().getMsgIdList();
            for (int i = 0; i < list.size(); i++) {
                msgIdList.add(list.get(i).getID());
            }
            shareController.startShare();
        }
    }

    /**
     * Button 4 Click Function.<br>
     * <p>
     * If now it is a detail page then when click return to list page,
     * otherwise delete the checked items.
     */
    public void btn4Click() {
        // Detail view returns to the list; the list view deletes the checked items after
        // confirmation.
        if (detail) {
            backToListPane();
        } else {
            deleteConfirm();
        }

    }

    /**
     * Asks for confirmation and runs the delete only when OK is pressed; the dialog is locked to
     * this frame.
     */
    private void deleteConfirm() {
        OConfirmFrame alert = new OConfirmFrame(adapterUtil
                .getLocalString("TimeFlow_Warn_Topic_DeleteWarn"),
                "TimeFlowFrame", adapterUtil
                .getLocalString("TimeFlow_Warn_Memo_DeleteContent"),
                OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false}) {
            public void btnOkClick() {
                super.btnOkClick();
                // Detail delete runs on the current thread: it deletes from the cloud, goes back
                // to the list and then drops the item from the pane.
                if (detail) {
                    TimeFlowCyChnlUtils.deleteCyChnlMessageFromCloud(item.getID());
                    backToListPane();
                    List l = new ArrayList<String>();
                    l.add(item.getID());
                    pane.removeItemByIds(l);
                } else {
                    // The list delete reads the checked items when OK is pressed, not when the
                    // dialog was opened.
                    List<OItem> list = pane.getCheckItems();
                    addWaitingPane(adapterUtil.getLocalString("TimeFlow_Tip_MessageList_Delete_Waiting"));
                    FixedThreadPool.getInstance().execute(new DeleteJob(list));
                }
            }
        };
        alert.open();
        alert.lockFrame(this);
    }

    /**
     * Return to message list pane.
     */
    public void backToListPane() {
        // Does nothing outside the detail view; otherwise it wraps the same pane in a new scroll
        // pane and restores the list buttons.
        if (detail) {
            detail = false;
            JScrollPane jsp = new JScrollPane(pane);

            OScrollBar vBar = new OScrollBar(SwingConstants.VERTICAL, Color.GRAY);
            OScrollBar hBar = new OScrollBar(SwingConstants.HORIZONTAL, Color.GRAY);
            jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            jsp.setVerticalScrollBar(vBar);
            jsp.setHorizontalScrollBar(hBar);
            jsp.setBorder(null);
            updateFrame(jsp);
        }
    }

    /**
     * Hides the function bar so no button can start another action while a job runs.
     */
    private void addWaitingPane(String msg) {
        waiting.getModel().setTips(msg);
        getFuncpane().setVisible(false);
        getWorkpane().removeAll();
        setWorkPane(waiting);
        revalidate();
        repaint();
    }

    /**
     * Restores the function bar and shows the same pane in a new scroll pane; detail is not
     * checked here, so callers must only use it from the list view.
     */
    private void removeWaitingPane() {

        waiting.getModel().setTips("");
        getFuncpane().setVisible(true);
        getWorkpane().removeAll();
        JScrollPane jsp = new JScrollPane(pane);

        OScrollBar vBar = new OScrollBar(SwingConstants.VERTICAL, Color.GRAY);
        OScrollBar hBar = new OScrollBar(SwingConstants.HORIZONTAL, Color.GRAY);
        jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        jsp.setVerticalScrollBar(vBar);
        jsp.setHorizontalScrollBar(hBar);
        jsp.setBorder(null);
        setWorkPane(jsp);
        this.revalidate();
        this.repaint();
    }

    /**
     * Detail Change Listener.
     *
     * @param se DetailEvent.
     */
    public void detailChanged(DetailEvent se) {
        // Fetches the full message from the cloud on the calling thread and shows a wait cursor on
        // the clicked item while it loads.
        detail = true;
        item = se.getItem();
        JPanel source = (JPanel) se.getSource();
        source.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        DordeniaChannelMessage message = TimeFlowCyChnlUtils.getCyChnlMessageFromCloud(item.getID());
        MessageItemDetailPane detailPane = new MessageItemDetailPane(message);
        updateFrame(detailPane);
        detailPane.showDetailMessage();
        source.setCursor(null);
    }

    /**
     * Swaps the work area for comp and resets the button texts and states for the current value of
     * detail.
     */
    private void updateFrame(JComponent comp) {
        getWorkpane().removeAll();
        setWorkPane(comp);
        updateFunctionPane();
        repaint();
    }

    /**
     * Update Bottom Function Pane Controller.
     */
    public void updateFunctionPane() {
        // Detail view: btn1 saves, btn2 shares, btn3 deletes, btn4 returns, and the select-all
        // label is hidden.
        if (detail) {
            btn1.setText(adapterUtil
                    .getLocalString("TimeFlow_NewMessage_Btn_SaveToLocal"));
            btn2.setText(adapterUtil.getLocalString("TimeFlow_Share_FrameTitle"));
            btn3.setText(adapterUtil
                    .getLocalString("TimeFlow_Warn_Topic_DeleteWarn"));
            btn4.setText(adapterUtil
                    .getLocalString("TimeFlow_Search_Return"));
            btn4.setEnabled(true);
            btn3.setEnabled(true);
            btn2.setEnabled(true);
            btn1.setVisible(true);
            btn1.setEnabled(true);
            label.setEnabled(false);
            label.setVisible(false);
        } else {
            // List view: btn1 is hidden, btn2 saves, btn3 shares, btn4 deletes, and the enabled
            // state follows the check state.
            btn1.setEnabled(false);
            btn1.setVisible(false);
            btn2.setText(adapterUtil
                    .getLocalString("TimeFlow_NewMessage_Btn_SaveToLocal"));
            btn3.setText(adapterUtil
                    .getLocalString("TimeFlow_Share_FrameTitle"));
            btn4.setText(adapterUtil
                    .getLocalString("TimeFlow_Warn_Topic_DeleteWarn"));
            updateFunctionButtonState();
            label.setEnabled(true);
            label.setVisible(true);
        }
    }

    /**
     * Only "checkall" shows the checked icon; btn2 to btn4 are disabled only for "checknothing",
     * so a partial selection keeps them enabled with the unchecked icon.
     */
    private void updateFunctionButtonState() {
        if (checkAllState.equals("checkall")) {
            this.label.setIcon(new ImageIcon(adapterUtil
                    .getLocalImage("timeflow/toolbar/checked.png")));
            this.label.setEnabled(true);
            btn4.setEnabled(true);
            btn3.setEnabled(true);
            btn2.setEnabled(true);
        } else if (checkAllState.equals("checknothing")) {
            this.label.setIcon(new ImageIcon(adapterUtil
                    .getLocalImage("timeflow/toolbar/unchecked.png")));
            this.label.setEnabled(true);
            btn4.setEnabled(false);
            btn3.setEnabled(false);
            btn2.setEnabled(false);
        } else {
            this.label.setIcon(new ImageIcon(adapterUtil
                    .getLocalImage("timeflow/toolbar/unchecked.png")));
            this.label.setEnabled(true);
            btn4.setEnabled(true);
            btn3.setEnabled(true);
            btn2.setEnabled(true);
        }
    }

    /**
     * Check Change Listener.
     *
     * @param se CheckEvent
     */
    public void checkChanged(CheckEvent se) {
        // The state comes straight from the pane, so a partial selection reaches
        // updateFunctionButtonState as some other value.
        String state = se.getCheckState();
        checkAllState = state;

        updateFunctionButtonState();
    }


    /**
     * Saves the listed messages to the local store, skipping those already
     * stored and waiting for the user to resolve each conflict.
     */
    class SaveToLocalJob implements Runnable {
        /**
         * Items to save; each is handled on its own, and one failure is logged without stopping
         * the rest.
         */
        private List<OItem> list;

        public SaveToLocalJob(List<OItem> list) {
            this.list = list;
        }

        /**
         * Runs on a pool thread and handles one item at a time, so at most one conflict frame is
         * open at once.
         */
        public void run() {
            for (int i = 0; i < list.size(); i++) {
                try {

                    String msgId = list.get(i).getID();
                    DordeniaChannelMessage message = TimeFlowCyChnlUtils.
                            getCyChnlMessageFromCloud(msgId);
                    String localTitle = message.getSubject();
                    // A body without a "data" object gives null here, and the resulting exception
                    // is logged for that item only.
                    JSONObject bodyData = message.getBody().
                            optJSONObject("data");
                    String nodeId = bodyData.optString("type");
                    String dataId = bodyData.optString("id");
                    TimeFlowIS timeFlowIS = timeFlowBusiness.getTimeFlowByID(dataId);
                    // A null result means the data id isn't stored locally yet; items already
                    // stored are skipped.
                    if (timeFlowIS == null) {
                        // A conflict opens a frame on the event thread; without a conflict the
                        // data is stored directly.
                        boolean conflict = TimeFlowCyChnlUtils.
                                detectConflict(localTitle, nodeId);

                        if (conflict) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    MessageItemDetailConflictFrame conflictFrame
                                            = new MessageItemDetailConflictFrame(conflictLock, message);
                                    conflictFrame.lockFrame(MessageListFrame.this);
                                    conflictFrame.open();
                                }
                            });
                        } else {
                            TimeFlowCyChnlUtils.addIS(localTitle, bodyData);
                        }
                        if (conflict) {
                            // The worker blocks until conflictLock is notified; the conflict frame
                            // is given the same lock.
                            synchronized (conflictLock) {
                                conflictLock.wait();
                            }
                        }
                    }

                } catch (Exception ex) {
                    logger.error(OriLog.logStack(ex));
                }
            }
            // Restores the list only if the list view is showing, since a detail-view save never
            // showed the waiting pane.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (!detail) {
                        removeWaitingPane();
                    }
                }
            });
        }
    }

    /**
     * Deletes the listed messages from the cloud, then removes the deleted ones from the list.
     */
    class DeleteJob implements Runnable {
        private List<OItem> list;
        /**
         * Ids whose cloud delete reported success; only these are removed from the pane.
         */
        private List<String> deletedIds = new ArrayList<String>();

        public DeleteJob(List<OItem> list) {
            this.list = list;
        }

        public void run() {
            for (int i = 0; i < list.size(); i++) {
                try {
                    String msgId = list.get(i).getID();
                    // A false return or an exception leaves the message in the list; an exception
                    // is also logged.
                    if (TimeFlowCyChnlUtils.deleteCyChnlMessageFromCloud(msgId)) {
                        deletedIds.add(msgId);
                    }
                } catch (Exception ex) {
                    logger.error(OriLog.logStack(ex));
                }
            }
            deleteComplish();
        }

        private void deleteComplish() {
            // The pane is changed only on the event thread, after the waiting pane is removed.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    removeWaitingPane();
                    // Removes only the messages whose cloud delete succeeded.
                    pane.removeItemByIds(deletedIds);

                }
            });
        }
    }
}
