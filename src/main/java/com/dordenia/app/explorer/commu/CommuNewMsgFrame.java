/*
 * Shows an incoming room invitation in a pop-up frame and lets the user accept it. showMessage
 * stores the message and notice id, fills the InviteCardPane and hides the waiting overlay. The
 * Accept button goes through actionPerformed into acceptInvite, which reads the room id and token
 * from the body's "data" object, checks a minimum version and network reachability, then calls
 * CommuService and either opens the room or shows a warning alert. The frame is sized from its
 * background image plus border, title and bottom heights. A transparent glass pane holds the
 * waiting indicator and, while visible, takes the input meant for the frame beneath it.
 */
package com.dordenia.app.explorer.commu;

import com.dordenia.framework.internalframe.plaf.OBaseFrameBorder;
import com.dordenia.app.explorer.transmit.NewMsgFrame;
import com.dordenia.app.explorer.widget.commu.CommuRoomFrameManager;
import com.dordenia.framework.commu.entity.AcceptInviteRet;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.gui.layout.DefaultLayoutManager;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class CommuNewMsgFrame extends NewMsgFrame implements ActionListener {

    private Logger logger = OriLog.getLogger(CommuNewMsgFrame.class);
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    private InviteCardPane inviteCardPane;
    private OButtonEx acceptBtn;
    private JPanel buttonPane;
    private int space = adapterUtil.getGlobalBaseSize("SPACING");
    private TransMessage message;
    private String noticeId;
    private OWaiting waiting;

    public CommuNewMsgFrame() {
        // Passes a three-element array whose entries are all false by Java's default
        // initialisation.
        super(new boolean[3]);
        setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/explorer/logo/pips.png")));
        setTitle(adapterUtil.getLocalString("Share_NewMsgFrame_Title"));
        setMaximizable(false);
        setIconifiable(false);
        inviteCardPane = new InviteCardPane();
        BufferedImage bgImage = (BufferedImage) adapterUtil.getLocalImage("/explorer/commu/inviteframe_bg.png");
        // Width is the background width plus twice the left border, so a 400-pixel image with a
        // 5-pixel border gives 410; height adds twice the top border plus title and bottom
        // heights. The casts need the frame's border to be an OBaseFrameBorder.
        setSize(
                bgImage.getWidth() + ((OBaseFrameBorder) this.getBorder()).getLeftBorderWidth() * 2,
                bgImage.getHeight() + ((OBaseFrameBorder) this.getBorder()).getTopBorderHeight() * 2 + this.getTitlepaneh() + this.getBottomh());
        OImagePanel contentPane = new OImagePanel(bgImage, OImagePanel.DisplayMode.FILL);
        contentPane.setLayout(new WorkPaneLayout());
        contentPane.add(inviteCardPane);
        this.setWorkPane(contentPane);
        // Reuses the inherited function pane, clearing whatever it held, so the Accept button is
        // its only child and ButtonPaneLayout places it.
        buttonPane = this.getFuncpane();
        buttonPane.removeAll();
        buttonPane.setLayout(new ButtonPaneLayout());
        acceptBtn = new OButtonEx(adapterUtil.getLocalString("Commu_Invite_NewMsgFrame_Btn_Accept"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        acceptBtn.setActionCommand("Accept");
        acceptBtn.addActionListener(this);
        buttonPane.add(acceptBtn);
        waiting = new OWaiting(adapterUtil.getLocalString("Share_NewMsgFrame_Waiting"));
        waiting.setVisible(false);
        JPanel glassPane = new JPanel();
        glassPane.setOpaque(false);
        // Columns and rows split 30/40/30, so cell 1 1 puts the waiting indicator in the centre.
        glassPane.setLayout(new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
        waiting.setPreferredSize(waiting.getMinimumSize());
        glassPane.add(waiting, "cell 1 1");
        // These empty listeners make the glass pane the target of mouse, motion and key events, so
        // they stop reaching the frame's controls while waiting is shown.
        glassPane.addMouseListener(new MouseAdapter() {
        });
        glassPane.addMouseMotionListener(new MouseMotionAdapter() {
        });
        glassPane.addKeyListener(new KeyAdapter() {
        });
        // Keeps Tab and similar keys from moving focus off the glass pane.
        glassPane.setFocusTraversalKeysEnabled(false);
        glassPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent evt) {
                // This runs when showWaiting(true) makes the glass pane visible; focus goes to the
                // glass pane itself.
                evt.getComponent().requestFocusInWindow();
            }
        });
        setGlassPane(glassPane);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast holds because acceptBtn is the only component that registers this listener.
        OButtonEx btn = (OButtonEx) e.getSource();
        // acceptInvite runs synchronously on this thread, so the wait cursor stays until it
        // returns and the next line resets it.
        btn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        if (e.getActionCommand().equals("Accept")) {
            // If no message has been shown yet this passes null; acceptInvite then fails and only
            // logs the exception.
            acceptInvite(message);
        }
        btn.setCursor(null);
    }

    @Override
    public boolean isShowingMsg(String msgId) {
        // Returns false until showMessage has stored a message.
        return message != null && message.getMsgid().equals(msgId);
    }

    @Override
    public void showMessage(TransMessage transMessage, String noticeId) {
        // If showData throws, the waiting overlay is not hidden and no revalidate happens; the
        // exception is only logged.
        try {
            this.message = transMessage;
            this.noticeId = noticeId;
            inviteCardPane.showData(this.message);
            this.showWaiting(false);
            this.revalidate();
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    public void acceptInvite(TransMessage message) {
        try {

            // Any exception from here on, such as a missing key, ends in the catch below, which
            // logs it and shows no alert.
            String token = message.getBody().getJSONObject("data").getString("token");
            Integer roomId = message.getBody().getJSONObject("data").getInt("roomid");


            String alertMessage = "";
            OConfirmFrame.ConfirmType confirmType = null;
            // The version check applies only when the body has a non-null "version"; a "min" of 2
            // stops with the low-version warning, while 1 goes on.
            if (!message.getBody().isNull("version")) {
                int minVersion = message.getBody().getJSONObject("version").getInt("min");

                if (minVersion > 1) {
                    alertMessage = adapterUtil.getLocalString("Commu_Invite_NewMsgFrame_Tip_LowVersion");
                    confirmType = OConfirmFrame.ConfirmType.WARN;
                }
                if (minVersion > 1) {
                    showAlertFrame(alertMessage, confirmType);
                    return;
                }
            }
            // Network reachability is checked before the service call, so an offline user gets the
            // no-network warning instead of a failed request.
            boolean connect = NetWorkManager.isInternetReachable();
            if (!connect) {
                alertMessage = adapterUtil.getGlobalString("Global_Tip_NoNetwork");
                confirmType = OConfirmFrame.ConfirmType.WARN;
                showAlertFrame(alertMessage, confirmType);
                return;
            }

            AcceptInviteRet inviteRet = CommuService.getInstance().acceptInvite(roomId, token);
            // A null result gets the same unknown-error tip as an unrecognised code.
            if (inviteRet == null) {
                alertMessage = adapterUtil.getLocalString("Commu_Invite_NewMsgFrame_Tip_UnKnown");
                confirmType = OConfirmFrame.ConfirmType.WARN;
            } else {
                // These four codes all show the expired tip.
                if (inviteRet.getCode() == 30107208 || inviteRet.getCode() == 30107203 || inviteRet.getCode() == 30107106 || inviteRet.getCode() == 30107105) {
                    alertMessage = adapterUtil.getLocalString("Commu_Invite_NewMsgFrame_Tip_Expired");
                    confirmType = OConfirmFrame.ConfirmType.WARN;
                } else if (inviteRet.getCode() == 30107201 || inviteRet.getCode() == 0) {
                    this.close();
                    CommuRoom room = CommuService.getInstance().getRoom(roomId);
                    CommuRoomFrameManager.getInstance().openCommuRoom(room, null, null);
                    return;
                } else {
                    alertMessage = adapterUtil.getLocalString("Commu_Invite_NewMsgFrame_Tip_UnKnown");
                    confirmType = OConfirmFrame.ConfirmType.WARN;
                }
            }
            showAlertFrame(alertMessage, confirmType);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * The alert is opened first and then lockFrame is called with this frame.
     */
    private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type) {
        OAlertFrame alertdialog = new OAlertFrame(
                adapterUtil.getGlobalString("Global_Title_Alert"),
                "OriExplorerFrame",
                msg,
                type
        );
        alertdialog.open();
        alertdialog.lockFrame(this);
    }

    @Override
    public void close() {
        // Hides a still-visible waiting overlay after closing, so the frame does not come back
        // blocked.
        super.close();
        if (this.waiting.isVisible()) {
            this.showWaiting(false);
        }
    }

    /**
     * Centres the card in the work pane: with a 500-wide pane and a 420-wide image, x is (500 -
     * 420) / 2 = 40. When the card has no image its size is 0.
     */
    public class WorkPaneLayout extends DefaultLayoutManager {

        @Override
        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int height = parent.getHeight();
            int imageWidth = inviteCardPane.getImageWidth();
            int imageHeight = inviteCardPane.getImageHeight();
            inviteCardPane.setBounds((width - imageWidth) / 2, (height - imageHeight) / 2, imageWidth, imageHeight);
        }
    }

    /**
     * Right-aligns the Accept button 2 * space in from the edge and 2 * space down. With index 1
     * and the other width 0, space 4, a 400-wide pane and an 80-wide button give x = 312 and y =
     * 8.
     */
    public class ButtonPaneLayout extends DefaultLayoutManager {

        @Override
        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int btnAcceptW = 0;
            int btnCancelW = 0;
            int index = 1;
            int btnoffsety = 2 * space;
            if (acceptBtn != null && acceptBtn.isVisible()) {
                btnAcceptW = adapterUtil.getButtonW("FUNCTION", acceptBtn.getFont(), acceptBtn.getText());
                acceptBtn.setBounds(width - 2 * space * index - btnAcceptW - btnCancelW, btnoffsety, btnAcceptW, getButtonh());
            }
        }
    }

    /**
     * 显示或隐藏等待中
     *
     * @param show true为显示
     */
    public void showWaiting(boolean show) {
        // Glass pane and indicator are toggled together; showing the glass pane fires its
        // componentShown listener.
        this.getGlassPane().setVisible(show);
        waiting.setVisible(show);
    }
}
