/*
 * Shows mail-poll progress in a modal-style internal frame that locks the main channel frame while
 * it is open. Receive notifications are queued in a PollListModel, and each call to refresh
 * consumes one of them: start notifications update the account label, text and bar, while end,
 * cancel and exception notifications hand over to checkAndEnd. checkAndEnd runs a 500 ms Swing
 * timer that, on each tick, closes the frame when canceled, closes it and lists the errors when
 * any exceptions were queued, or otherwise swaps in a success message. The cancel button is routed
 * to the PollController as the "cancelPoll" command.
 */
package com.dordenia.app.channel.main.account.poll;

import com.dordenia.app.channel.ChannelIFrame;
import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.event.ReceiveNotify;
import com.dordenia.app.channel.util.ChannelShowUtil;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OProgressBar;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.frame.OItemListAlertFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

public class MessagePollProgress extends ONormalFrame
{
    private UIAdapterUtil  adapterUtil = UIAdapterUtil.getInstance();
    
    /**
     * Base spacing unit from the global size table, scaled for the layout insets and row gaps.
     */
    private int            space;
    
    private JLabel         accountTip;
    private JLabel         polling;
    private JLabel         progressTip;
    private OProgressBar   progressBar;
    
    private OWaiting       waiting;

    private PollController controller;
    
    private JLabel         successLabel;
    
    private Timer          timer;
    
    /**
     * Read by the timer tick. It is set by a cancel notification, by closeForCancel and by
     * showSuccess, and reset by open.
     */
    private boolean        canceled;

    /**
     * Holds the pending notifications consumed by refresh and the exception notifications
     * collected for the error alert.
     */
    private PollListModel pollListModel;
    
    public MessagePollProgress(PollController controller)
    {
        super("", "ChannelIFrame", true, new boolean[] {false, true, false});
        
        this.setTitle(adapterUtil.getLocalString("Channel_MsgPoll"));
        // Integer division runs before the multiplication, e.g. a height of 452 gives 452 / 9 =
        // 50, then 50 * 5 = 250.
        this.setSize(adapterUtil.getLocalBaseSize("CHANNEL_NEWCHANNEL_SIMPLE_WIDTH"), adapterUtil.getLocalBaseSize("CHANNEL_NEWCHANNEL_SIMPLE_HEIGHT") / 9 * 5);
        
        this.setMaximizable(false);
        this.setIconifiable(false);
        this.setFrameIcon(ChannelAppConstant.FRAMEICON_CHANNEL);
        
        space = adapterUtil.getGlobalBaseSize("SPACING");
        
        this.controller = controller;
        createWorkPane();
        
        this.setFrameOwner((OBaseFrame) ChannelCache.getClassSingle(ChannelIFrame.class));
        
        pollListModel = new PollListModel();
    }
    
    public PollListModel getPollListModel()
    {
        return pollListModel;
    }

    private void createWorkPane()
    {
        JPanel workpane = this.getWorkpane();
        // Insets are 4, 6, 4 and 6 spacing units for top, left, bottom and right, with one
        // full-width column and three rows of 33%, 37% and 30%. With space = 5 the insets are "20
        // 30 20 30".
        workpane.setLayout(new MigLayout("insets " + space * 4 + " " + space * 6 + " " + space * 4 + " " + space * 6, "[100%]", "[33%, top]" + space + "[37%, top]" + space + "[30%, top]"));
        
        accountTip = new JLabel();
        accountTip.setFont(adapterUtil.getGlobalFont("SMALL_FONT_BOLD"));
        workpane.add(accountTip, "cell 0 0, span");
        
        polling = new JLabel(adapterUtil.getLocalString("Channel_MsgPolling_Pips_6"));
        polling.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
        // Shares the first cell with accountTip, so the account name and the polling text appear
        // on the same row.
        workpane.add(polling, "cell 0 0, span");
        
        progressTip = new JLabel();
        progressTip.setFont(adapterUtil.getGlobalFont("SMALL_TITLE_FONT"));
        workpane.add(progressTip, "cell 0 1, span");
        
        progressBar = new OProgressBar();
        progressBar.getUIModel().setBackgroundColor(adapterUtil.getGlobalColor("SOFT_BLUE"));
        workpane.add(progressBar, "span, growx");
        
        // The controller distinguishes this button by its action command.
        this.getBtnNo().setActionCommand("cancelPoll");
        this.getBtnNo().addActionListener(controller);
        
        // Installed as the glass pane and hidden; showWaiting toggles it to cover the frame while
        // a cancel is being processed.
        waiting = new OWaiting(UIAdapterUtil.getInstance().getLocalString("Channel_Poll_Cancelling"));
        waiting.setVisible(false);
        this.setGlassPane(waiting);
        
        // Built once here and swapped into the work pane by showSuccess.
        successLabel = new JLabel(adapterUtil.getLocalString("Channel_MsgPoll_Success"));
        successLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        successLabel.setIcon(new ImageIcon(adapterUtil.getGlobalImage("/basic/dialog/ok.png")));
    }
    
    /**
     * Rebuilds the original layout because showSuccess removes these components; open calls this
     * so a reopened frame shows progress again.
     */
    private void initShow()
    {
        accountTip.setText("");
        progressBar.setProgress(0);
        progressTip.setText(adapterUtil.getLocalString("Channel_MsgPolling_Pips_5"));
        
        showWaiting(false);
        
        getWorkpane().removeAll();
        getWorkpane().add(accountTip, "cell 0 0, span");
        getWorkpane().add(polling, "cell 0 0, span");
        getWorkpane().add(progressTip, "cell 0 1, span");
        getWorkpane().add(progressBar, "span, growx");
    }
    
    /**
     * Setting canceled makes the next timer tick close the frame, so the success message stays
     * visible for about one 500 ms interval.
     */
    private void showSuccess()
    {
        canceled = true;
        
        getWorkpane().removeAll();
        getWorkpane().add(successLabel, "cell 0 1, span");
        
        getWorkpane().revalidate();
        getWorkpane().repaint();
    }
    
    /**
     * Order matters: the model and view are reset and canceled is cleared before the owner frame
     * is locked. A veto from setClosed is ignored.
     */
    public void open()
    {
        try
        {
            super.open();
            
            pollListModel.clear();
            initShow();
            canceled = false;
            setClosed(false);
            this.lockFrame((OBaseFrame) ChannelCache.getClassSingle(ChannelIFrame.class));
            
            // Runs after the open has finished and brings the frame back if it was iconified.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    if (isIcon())
                    {
                        active();
                    }
                }
            });
        } catch (PropertyVetoException e)
        {
        }
    }
    
    /**
     * Handles one queued notification per call, taken from the head. With an empty queue nothing
     * happens.
     */
    public void refresh()
    {
        List<ReceiveNotify> curNotifies = pollListModel.getCurNotifies();
        if (curNotifies.isEmpty())
        {
            return;
        }
        
        ReceiveNotify notify = curNotifies.get(0);
        curNotifies.remove(notify);
        // An end notification only finishes the run when the current count has reached the total,
        // e.g. 3 of 3, and the model reports no polling in progress; otherwise it is dropped.
        if (notify.getNotifyType() == ReceiveNotify.NOTIFY_TYPE_END && notify.getTotalNum().intValue() == notify.getCurrentNum() && !pollListModel.isPolling())
        {
            checkAndEnd();
        }
        else if (notify.getNotifyType() == ReceiveNotify.NOTIFY_TYPE_START)
        {
            try
            {
                accountTip.setText(notify.getAccount().getAccount());
                progressTip.setText(adapterUtil.getLocalString("Channel_MsgPolling_Pips_1") + notify.getTotalNum() + adapterUtil.getLocalString("Channel_MsgPolling_Pips_2") + notify.getCurrentNum() + adapterUtil.getLocalString("Channel_MsgPolling_Pips_3"));
                // Integer percentage, e.g. 2 of 3 gives 200 / 3 = 66. Any exception here, such as
                // a total of 0, is swallowed and leaves the display partly updated.
                progressBar.setProgress(notify.getCurrentNum() * 100 / notify.getTotalNum());
                progressBar.repaint();
            } catch (Exception e)
            {
            }
        }
        else if (notify.getNotifyType() == ReceiveNotify.NOTIFY_TYPE_CANCEL)
        {
            canceled = true;
            checkAndEnd();
        }
        else if (notify.getNotifyType() == ReceiveNotify.NOTIFY_TYPE_EXCEPTION)
        {
            pollListModel.getExceptionNotifies().add(notify);
            checkAndEnd();
        }
    }
    
    /**
     * The timer is created once and reused by later runs. Its tick decides, in this order, between
     * canceled, failed and successful.
     */
    private void checkAndEnd()
    {
        if (timer == null)
        {
            timer = new Timer(500, new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Swing Timer events already arrive on the event thread; this queues the
                    // decision behind any pending UI events.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            if (canceled)
                            {
                                close();
                                timer.stop();
                            }
                            else if (!pollListModel.getExceptionNotifies().isEmpty())
                            {
                                close();
                                timer.stop();
                                // The frame is closed first and the list is cleared only after the
                                // alert has been built from it.
                                showExceptionTips();
                                pollListModel.getExceptionNotifies().clear();
                            }
                            else
                            {
                                // The timer is not stopped here; showSuccess sets canceled, so the
                                // following tick closes the frame and stops the timer.
                                showSuccess();
                            }
                        }
                    });
                }
            });
        }
        
        timer.start();
    }
    
    /**
     * Stops any running timer before closing, and sets canceled so a later tick would also only
     * close.
     */
    public void closeForCancel()
    {
        canceled = true;
        if (timer != null)
        {
            if (timer.isRunning())
            {
                timer.stop();
            }
        }
        
        close();
    }
    
    public void showWaiting(boolean show)
    {
        this.waiting.setVisible(show);
    }
    
    /**
     * Builds one label per collected exception notification and shows them in an alert that has
     * only an OK button.
     */
    private void showExceptionTips()
    {
        List<JLabel> eles = new ArrayList<JLabel>();
        JLabel ele = null;
        ImageIcon icon = new ImageIcon(adapterUtil.getLocalImage("channel/list/message/mail.png"));
        for (ReceiveNotify receiveNotify : pollListModel.getExceptionNotifies())
        {
            UserAccount account = receiveNotify.getAccount();
            Exception exception = receiveNotify.getException();
            String notifyContent = "";
            // The text checks use the exception's toString output, which contains the class name
            // and message. The first match wins: text containing both "IOException" and
            // "AuthenticationFailedException" gets the server-error message.
            String retmsg = exception.toString();
            if (retmsg.contains("UnknownHostException"))
            {
                notifyContent = String.format(UIAdapterUtil.getInstance().getLocalString("Channel_Poll_Error_Content_NetWork"), account.getAccount());
            }
            else if (retmsg.contains("SocketTimeoutException") || retmsg.contains("IOException"))
            {
                notifyContent = String.format(UIAdapterUtil.getInstance().getLocalString("Channel_Poll_Error_Content_ServerErr"), account.getAccount());
            }
            else if (retmsg.contains("AuthenticationFailedException"))
            {
                notifyContent = String.format(UIAdapterUtil.getInstance().getLocalString("Channel_Poll_Error_Content_PassErr"), account.getAccount());
            }
            else
            {
                notifyContent = String.format(UIAdapterUtil.getInstance().getLocalString("Channel_Poll_Error_Content"), account.getAccount());
            }
            
            ele = new JLabel(notifyContent, icon, JLabel.LEFT);
            ele.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
            eles.add(ele);
        }
        
        OItemListAlertFrame alertdialog = new OItemListAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), UIAdapterUtil.getInstance().getGlobalString("Global_Button_Ok"), UIAdapterUtil.getInstance().getGlobalString("Global_Button_Cancel"));
        alertdialog.getBtnNo().setVisible(false);
        alertdialog.setEles(eles);
        // Starts from the global spacing and subtracts 9 from it.
        alertdialog.setTopSpace(UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING") - 9);
        alertdialog.getLabel().setText(adapterUtil.getLocalString("Channel_Poll_Error_Title"));
        ChannelShowUtil.showFrameInApp(alertdialog);
    }
}
