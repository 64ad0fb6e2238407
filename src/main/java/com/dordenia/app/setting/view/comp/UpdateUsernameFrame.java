/*
 * Lets the current user change their full name, checking the input live as it is typed and again
 * when the confirm button is pressed. Edits reach textChanged through the document listener and
 * only change the tip beside the field. The confirm button runs actionPerformed, which repeats the
 * checks and rejects an unchanged name. It then saves the name either to the local user record
 * alone, when there is no cloud user, or to the cloud first and then locally. On success the frame
 * closes and only then tells its own registered listeners with a "success" command.
 */
package com.dordenia.app.setting.view.comp;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.event.UserChangedEvent;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.user.view.UserCloudFrameFactory;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.validate.OValidatePanel;
import com.dordenia.framework.widget.basic.validate.OValidateTextField;
import com.dordenia.platform.json.JSONObject;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
 * 体验设置→更改名字，窗口
 * 
 */
public class UpdateUsernameFrame extends ONormalFrame implements
        ActionListener, DocumentListener {

    protected UIAdapterUtil adapter;
    protected Logger log;
    protected Font fontTip;
    /**
     * Base spacing unit from the UI adapter; the layout multiplies it to get margins and gaps.
     */
    protected int space;

    private JPanel workpane;
    private JLabel label;
    private OValidateTextField textUsername;

    /**
     * Name the frame was opened with; a submitted name equal to it is rejected. If it is null, the
     * unchanged-name check is skipped.
     */
    private String usernameOld;
    /**
     * Trimmed name accepted at the last confirm; it is set before any save is tried, so it holds
     * even when that save then fails.
     */
    private String username;

    /**
     * Outside listeners told of a successful rename. A listener added twice is called twice, and
     * one removal drops only one copy.
     */
    private List<ActionListener> listeners;

    /**
     * The old name is stored before init runs because init puts it into the text field.
     */
    public UpdateUsernameFrame(String username) {
        super("", "", true, new boolean[] { true, false, true });
        this.usernameOld = username;
        init();
    }

    private void init() {
        this.adapter = UIAdapterUtil.getInstance();
        this.listeners = new ArrayList<ActionListener>();
        this.fontTip = adapter.getGlobalFont("DESCRIPTION_FONT");
        this.space = adapter.getGlobalBaseSize("SPACING");

        // set frame properties
        this.setMaximizable(false);
        this.setIconifiable(false);
        this.setClosable(true);
        this.setSize(adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"),
                adapter.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
        this.setTitle(adapter.getLocalString("Set_Title_UpdateUsername"));

        // create components
        workpane = new JPanel();
        workpane.setOpaque(false);
        workpane.setLayout(new UpdateUsernameLayout());
        label = new JLabel(adapter.getLocalString("Set_Caption_Username"));
        label.setFont(fontTip);
        textUsername = new OValidateTextField();
        textUsername.getInputFiled().setCaption(
                adapter.getLocalString("Set_Caption_Username"));
        // The text is set before the document listener is added, so the prefilled name does not
        // run textChanged and the tip starts as the hint set below.
        textUsername.getInputFiled().setText(usernameOld);
        textUsername.getInputFiled().getDocument().addDocumentListener(this);
        textUsername.setTipString(adapter.getGlobalString("Set_Tip_Username"));
        
        // actionPerformed acts only on the "ok" command; the close button is only given a cancel
        // label.
        getBtnYes().setActionCommand("ok");
        getBtnYes().addActionListener(this);
        getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));

        // layout
        workpane.add(label);
        workpane.add(textUsername);

        setWorkPane(workpane);
    }

    public void addActionListener(ActionListener listener) {
        this.listeners.add(listener);
    }

    public void removeActionListener(ActionListener l) {
        this.listeners.remove(l);
    }

    /**
     * Calls listeners by index in the order they were added, on the thread that fired the event.
     */
    public void fireActionPerformed(ActionEvent e) {
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).actionPerformed(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        // The source is the confirm button. Its cursor shows wait while saving and is reset on
        // each path after that, except the online success, where the frame closes instead.
        JComponent comp = (JComponent) e.getSource();
        if (cmd.equals("ok")) {
            // check
            String text = textUsername.getInputFiled().getText();
            // An empty or blank field is rejected before the length rule, with the caption shown
            // as the error tip.
            if (text == null || text.trim().isEmpty()) {
                textUsername.setTipString(adapter
                        .getLocalString("Set_Caption_Username"));
                textUsername.setTipIcon(OValidatePanel.TipIconType.ERR);
                return;
            }
            text = text.trim();
            // Length counts chars of the trimmed text: "  ab " passes as 2, while a 13-char name
            // fails.
            if (text.length() < 2 || text.length() > 12) {
                textUsername.setTipString(adapter
                        .getGlobalString("Set_Err_UsernameLen"));
                textUsername.setTipIcon(OValidatePanel.TipIconType.ERR);
                return;
            }
            boolean checkUsernameFormat = UserCloudFrameFactory
                    .checkUsernameFormat(text);
            if (!checkUsernameFormat) {
                textUsername.setTipString(adapter
                        .getGlobalString("Set_Err_UsernameFormat"));
                textUsername.setTipIcon(OValidatePanel.TipIconType.ERR);
                return;
            }
            // A name that matches the current one after trimming is treated as an error, so no
            // save is made.
            if (usernameOld != null && usernameOld.equals(text)) {
                textUsername.setTipString(adapter
                        .getLocalString("Set_Caption_Username"));
                textUsername.setTipIcon(OValidatePanel.TipIconType.ERR);
                return;
            }
            this.username = text;
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            DordeniaCloudUser cloudUser = CloudUserManageService.getInstance()
                    .getCurrentUser();
            // No cloud user means an offline session. Only the local user record is updated, and
            // its user name is set to the same value as the full name.
            if (cloudUser == null) {
                // 离线用户
                PipsUser pipsUser = PipsUserManageService.getInstance()
                        .getCurrentUser();
                pipsUser.setFullName(username);
                pipsUser.setUserName(pipsUser.getFullName());
                // The boolean from updateUser decides the result. On success the message center
                // gets "update_userinfo", the frame closes, and then listeners get "success".
                boolean updateUser = PipsUserManageService.getInstance()
                        .updateUser(pipsUser);
                comp.setCursor(null);
                if (updateUser) {
                    PipsUserManageService.getInstance().notifyMessageCenter(
                            "update_userinfo");
                    close();
                    fireActionPerformed(new ActionEvent(this, 0, "success"));
                } else {
                    textUsername.setTipString(adapter
                            .getLocalString("Set_Err_Username"));
                    textUsername.setTipIcon(OValidatePanel.TipIconType.ERR);
                }
                return;
            }
            // 在线用户
            Boolean internetReachable = NetWorkManager.isInternetReachable();
            if (!internetReachable) {
                textUsername.setTipString(adapter
                        .getGlobalString("CloudUser_Tip_NoNetwork"));
                textUsername.setTipIcon(OValidatePanel.TipIconType.ERR);
                comp.setCursor(null);
            } else {
                // set local
                cloudUser.setFullName(username);
                JSONObject updateUserToCloud = CloudUserManageService
                        .getInstance().updateFullNameToCloud(username);
                // Only a returncode of 1 counts as success; a missing key reads as 0 through
                // optInt, so it falls into the failure branch.
                if (updateUserToCloud.optInt("returncode") != 1) {
                    textUsername.setTipString(adapter
                            .getLocalString("Set_Err_Username"));
                    textUsername.setTipIcon(OValidatePanel.TipIconType.ERR);
                    comp.setCursor(null);
                } else {
                    // update local user
                    PipsUser pipsUser = PipsUserManageService.getInstance()
                            .getCurrentUser();
                    pipsUser.setFullName(username);
                    pipsUser.setUserName(pipsUser.getFullName());
                    PipsUserManageService.getInstance().updateUser(pipsUser);
                    CloudUserManageService.getInstance().updateUserToLocal(
                            cloudUser);
                    SocialNetService.getInstance()
                            .refreshUsersFromCloudByUserId(
                                    cloudUser.getUserId());
                    CloudUserManageService.getInstance().fireUserStateChanged(
                            new UserChangedEvent(1, null));

                    close();
                    fireActionPerformed(new ActionEvent(this, 0, "success"));
                }
            }
        }
    }

    public void insertUpdate(DocumentEvent e) {
        textChanged();
    }

    public void removeUpdate(DocumentEvent e) {
        textChanged();
    }

    public void changedUpdate(DocumentEvent e) {
        textChanged();
    }

    /**
     * Runs on every edit with the same length and format rules as confirm, but not the empty or
     * unchanged-name checks. An empty field therefore shows the length error, and a valid name
     * clears the tip with an OK icon.
     */
    private void textChanged() {
        String text = textUsername.getInputFiled().getText();
        text = text.trim();
        if (text.length() < 2 || text.length() > 12) {
            textUsername.setTipString(adapter
                    .getGlobalString("Set_Err_UsernameLen"));
            textUsername.setTipIcon(OValidatePanel.TipIconType.ERR);
            return;
        }
        boolean checkUsernameFormat = UserCloudFrameFactory
                .checkUsernameFormat(text);
        if (!checkUsernameFormat) {
            textUsername.setTipString(adapter
                    .getGlobalString("Set_Err_UsernameFormat"));
            textUsername.setTipIcon(OValidatePanel.TipIconType.ERR);
            return;
        }
        textUsername.setTipString("");
        textUsername.setTipIcon(OValidatePanel.TipIconType.OK);
    }

    /**
     * Places components at fixed positions: the label on top and the field below it, both inset by
     * ten spacing units on each side. The preferred and minimum size is a constant 100 by 100, so
     * the frame size set in init governs.
     */
    class UpdateUsernameLayout implements LayoutManager {

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(100, 100);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int height = parent.getHeight();

            // Example: with space 5 and a pane 400 wide, the margin is 50, the content width is
            // 300, and the label starts at (50, 50).
            int leftMarign = space * 10;

            int offsetx = leftMarign;
            int offsety = space * 10;
            int contentW = width - leftMarign * 2;

            // label
            int strH = adapter.getStringH(fontTip);
            label.setBounds(offsetx, offsety, contentW, strH);
            // The field sits one spacing unit below the label and is widened by its icon area, so
            // the tick or cross fits beyond the label's right edge.
            offsety = offsety + strH;

            // username
            offsety = offsety + space;
            // 加x，v标签的宽度
            textUsername.setBounds(offsetx, offsety, contentW
                    + textUsername.getIconAreaWidth(), textUsername
                    .getDefaultHeight());

        }
    }

}
