/*
 * Shows one shared message of the to-do, memorial or info type inside a scrollable panel.
 * showNewMessage stores the message and fills the top row: source label, sender name, an
 * add-contact button shown only when the sender is not yet a contact, and the receive time. It
 * then shows the message description in a note box when one is present, and places a new card in
 * row 1, using MessageCardPane for to-do and memorial and MessageInfoCardPane for info. A layout
 * callback caps the sender label width so the top row fits the panel. The add-contact button opens
 * the contacts editor with a prefilled contact and hides itself once the saved contact carries the
 * sender id.
 */
package com.dordenia.app.timeflow.cloud.newmsg;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.cloud.util.InfoShareUtils;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.bsn.CommentBox;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.tool.html.comp.JButtonNoFocus;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.BoundSize;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.ComponentWrapper;
import net.miginfocom.layout.LC;
import net.miginfocom.layout.LayoutCallback;
import net.miginfocom.layout.UnitValue;
import net.miginfocom.swing.MigLayout;

public class TimeFlowSingleNewMsgPane extends JPanel implements Scrollable {
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    private int space = adapterUtil.getGlobalBaseSize("SPACING");

    /**
     * Set by showNewMessage and read by the add-contact handler; it stays null until the first
     * message is shown.
     */
    private TransMessage curMessage;

    private JLabel fromLabel;
    private JLabel msgTime;
    private JLabel from;
    private JButtonNoFocus addContacts;
    private CommentBox noteArea;
    /**
     * Card currently placed in row 1; showNewMessage removes and replaces it on each call.
     */
    private JComponent cardPane;

    private SimpleDateFormat msgDateFormat;

    /**
     * Single listener that reacts to the add_contact action command.
     */
    private Handler handler;

    public TimeFlowSingleNewMsgPane() {
        setBackground(adapterUtil.getLocalColor("CLOUD_MSG_BG"));
        msgDateFormat = new SimpleDateFormat(adapterUtil.getLocalString("Cloud_Msg_TimeFormat1"));
        handler = new Handler();
        createComps();
    }

    private void createComps() {
        fromLabel = new JLabel("");
        fromLabel.setFont(adapterUtil.getLocalFont("MSG_DESC_SMALL"));
        from = new JLabel();
        from.setFont(adapterUtil.getLocalFont("MSG_FONT_MIDDLE"));
        from.setForeground(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        addContacts = new JButtonNoFocus();
        addContacts.setIcon(new ImageIcon(adapterUtil
                .getLocalImage("timeflow/content/commu/add_contacts.png")));
        addContacts.setActionCommand("add_contact");
        addContacts.addActionListener(handler);
        addContacts.setBorder(null);
        addContacts.setText(null);
        msgTime = new JLabel();
        msgTime.setFont(adapterUtil.getLocalFont("MSG_DESC_SMALL"));
        noteArea = new CommentBox();

        // Insets are three spacing units. Column 3 (time) fills and column 2 (add-contact button)
        // grows with weight 1, pushing the time to the right edge. The row constraints put a gap
        // of two spacing units after row 0.
        MigLayout migLayout = new MigLayout(new LC().fillX().insets(space * 3 + ""), new AC().fill(3).grow(1, 2),
                new AC().gap(space * 2 + ""));
        migLayout.addLayoutCallback(new LayoutCallback() {
            @Override
            public BoundSize[] getSize(ComponentWrapper cw) {
                Object component = cw.getComponent();
                // For the sender label, the minimum and preferred widths are its own, and the
                // maximum is the panel width minus nine spacing units and the preferred widths of
                // the other three top-row components. Its height is fixed at its preferred height.
                // For example, width 500, space 4 and others of 60, 80 and 20 give 500-36-160 =
                // 304.
                if (component.equals(from)) {
                    int maxW = getWidth() - space * 9 - fromLabel.getPreferredSize().width - msgTime.getPreferredSize().width - addContacts.getPreferredSize().width;
                    return new BoundSize[]{
                            new BoundSize(new UnitValue(from.getMinimumSize().width), new UnitValue(from.getPreferredSize().width), new UnitValue(maxW), null),
                            new BoundSize(new UnitValue(from.getPreferredSize().height), new UnitValue(from.getPreferredSize().height), new UnitValue(from.getPreferredSize().height), null)
                    };
                } else {
                    // All other components keep the default sizes from their constraints.
                    return super.getSize(cw);
                }
            }
        });
        setLayout(migLayout);

        add(fromLabel, new CC().cell(0, 0));
        add(from, new CC().cell(1, 0));
        add(addContacts, new CC().cell(2, 0).gapLeft(space + ""));
        add(msgTime, new CC().cell(3, 0).alignX("right").gapRight(5 * space + ""));
        // Row 1 is left for the card added per message; the note box spans row 2.
        add(noteArea, new CC().cell(0, 2).spanX().growX());
    }

    /**
     * shareMessageType must not be null, since switching on a null enum throws
     * NullPointerException; a type with no case leaves the previous label text.
     */
    public void showNewMessage(TransMessage message, CloudUtils.ShareMessageType shareMessageType) {
        this.curMessage = message;

        switch (shareMessageType) {
            case TODO:
                this.fromLabel.setText(adapterUtil.getLocalString("Cloud_Msg_From_Todo"));
                break;

            case MEMORIAL:
                this.fromLabel.setText(adapterUtil.getLocalString("Cloud_Msg_From_Memorial"));
                break;

            case INFO:
                this.fromLabel.setText(String.format(adapterUtil
                                .getLocalString("Cloud_Msg_From_Info"),
                        InfoShareUtils.getShareInfoTypeDispname(null, message)));
                break;
        }

        // The sender object maps sender id to display name; the name is empty when the id is
        // missing.
        from.setText(this.curMessage.getSender().optString(this.curMessage.getSenderId(), ""));

        // Button shows only when no contact exists for the sender id.
        if (!TimeFlowUtils.isContactsExist(this.curMessage.getSenderId())) {
            addContacts.setVisible(true);
        } else {
            addContacts.setVisible(false);
        }

        // When the receive time is null, the previous message's time text stays in place.
        if (this.curMessage.getReceiveTime() != null) {
            msgTime.setText(msgDateFormat.format(this.curMessage.getReceiveTime()));
        }

        BufferedImage avatar = null;

        // Local user record for the sender; it is also passed to the note box and may be null.
        SocialUser user = SocialNetService.getInstance().getUserFromLocalByUserId(this.curMessage.getSenderId());
        if (user != null && user.getAvatar() != null) {
            try {
                avatar = ImageIO.read(new ByteArrayInputStream(user.getAvatar()));
            } catch (IOException ex) {
                OriLog.getLogger(TimeFlowSingleNewMsgPane.class).error(OriLog.logStack(ex));
            }
        }

        if (avatar == null) {
            avatar = (BufferedImage) adapterUtil.getGlobalImage("basic/head/head.png");
        }

        // Note box shows only for a non-blank description and is hidden otherwise.
        if (this.curMessage.getDescription() != null && !this.curMessage.getDescription().trim().isEmpty()) {
            noteArea.setValue(this.curMessage.getSender().optString(this.curMessage.getSenderId(), ""), user, this.curMessage.getDescription());
            noteArea.setVisible(true);
        } else {
            noteArea.setVisible(false);
        }

        // Removes the previous card so row 1 never holds two cards.
        if (cardPane != null) {
            this.remove(cardPane);
        }

        // Card is centered across all columns, with width and height fixed by "!" to the card's
        // image size.
        if (shareMessageType != CloudUtils.ShareMessageType.INFO) {
            MessageCardPane messageCardPane = new MessageCardPane();
            messageCardPane.showData(message);
            cardPane = messageCardPane;
            this.add(cardPane, new CC().cell(0, 1).spanX().alignX("center").width(messageCardPane.getImageWidth() + "!").height(messageCardPane.getImageHeight() + "!"));
        } else {
            MessageInfoCardPane messageCardPane = new MessageInfoCardPane();
            messageCardPane.showData(message);
            cardPane = messageCardPane;
            this.add(cardPane, new CC().cell(0, 1).spanX().alignX("center").width(messageCardPane.getImageWidth() + "!").height(messageCardPane.getImageHeight() + "!"));
        }

        // Revalidation is needed because components were added and removed.
        this.revalidate();
        this.repaint();
    }

    public TransMessage getCurMessage() {
        return curMessage;
    }

    public JButtonNoFocus getAddContacts() {
        return addContacts;
    }

    public void setAddContacts(JButtonNoFocus addContacts) {
        this.addContacts = addContacts;
    }

    /**
     * Handles the add-contact button by opening the contacts editor for the current sender.
     */
    class Handler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            if ("add_contact".equals(cmd)) {
                OContactEditor.CallBack callback = new OContactEditor.CallBack() {
                    @Override
                    public void addItems(List<OContactItem> items) {
                    }

                    @Override
                    public void updateBlock(OContactInnerBlock block) {
                        // Callback hides the button when the saved contact's CYDOWID properties
                        // include the sender id; the hide is queued on the event dispatch thread.
                        if (block.getContactId() != null) {
                            ContactsContact contact = block.getContact();
                            List<String> list = contact.getProperties(ContactsProperty.CYDOWID);
                            if (list.contains(curMessage.getSenderId())) {
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        addContacts.setVisible(false);
                                    }
                                });
                            }
                        }
                    }
                };
                // Uses the local user when there is one, or a blank SocialUser otherwise, then
                // overwrites its name and id from the message.
                SocialUser socialUser = SocialNetService.getInstance().getUserFromLocalByUserId(curMessage.getSenderId());
                if (socialUser == null) {
                    socialUser = new SocialUser();
                }
                socialUser.setFullName(curMessage.getSender().optString(curMessage.getSenderId(), ""));
                socialUser.setUserId(curMessage.getSenderId());
                Map<String, Object> obj = new HashMap<String, Object>();
                // Prefilled contact gets the sender name, the local avatar bytes and a CYDOWID
                // property holding the sender id.
                ContactsContact contact = new ContactsContact();
                contact.setName(socialUser.getFullName());
                contact.setHeadPortrait(socialUser.getAvatar());
                contact.getProperties().add(new ContactsProperty(null, ContactsProperty.CYDOWID, socialUser.getUserId()));
                obj.put("data", contact);
                obj.put("callback", callback);
                // Parent frame is passed as lockFrame, and showInApp is false.
                obj.put("lockFrame", FrameUtil.getParentFrame(TimeFlowSingleNewMsgPane.this));
                obj.put("showInApp", false);
                // Action arguments are the map, wrapped as a single-element array for
                // openContactsEditor of OriContacts.
                OAppManager.getInstance().execAction("OriContacts", "openContactsEditor", new Object[]{obj}, false);
            }
        }
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation,
                                          int direction) {
        // One unit step is a tenth of the visible extent; for example, a 300-pixel-high view
        // scrolls 30 pixels per step.
        switch (orientation) {
            case SwingConstants.HORIZONTAL:
                return visibleRect.width / 10;
            case SwingConstants.VERTICAL:
                return visibleRect.height / 10;
            default:
                return 10;
        }
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect,
                                           int orientation, int direction) {
        // One block step scrolls a whole visible width or height.
        switch (orientation) {
            case SwingConstants.HORIZONTAL:
                return visibleRect.width;
            case SwingConstants.VERTICAL:
                return visibleRect.height;
            default:
                return space;
        }
    }

    /**
     * Pane always matches the viewport width, so it never scrolls horizontally, and the sender
     * width cap follows that width.
     */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        // Pane stretches to the viewport height when the viewport is taller than its preferred
        // height; otherwise it keeps its height and scrolls vertically.
        if (getParent() instanceof JViewport) {
            return (((JViewport) getParent()).getHeight() > getPreferredSize().height);
        }
        return false;
    }
}
