/*
 * Shows the newest message held by a TimeFlowNewMsgModel as one panel: the sender's name, the
 * receive time, an add-contact button, a message card, and a note box with the sender's avatar.
 * All child positions are set inside the custom layout's preferredLayoutSize, which places each
 * child from the panel's current width and returns the total height. showNewMessage pulls the
 * latest message into curMessage, refreshes every child from it and revalidates so that layout
 * runs again. The nested Handler reads curMessage to open the contacts editor for the sender, and
 * hides the button once a saved contact carries the sender's id.
 */
package com.dordenia.app.timeflow.cloud.newmsg;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.cloud.MessageCardPane;
import com.dordenia.app.timeflow.cloud.comp.CommentBox;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.tool.html.comp.JButtonNoFocus;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

public class TimeFlowNewMsgPane extends JPanel implements Scrollable {
    private UIAdapterUtil adapterUtil;
    /**
     * Base spacing unit from the UI adapter; paddings and gaps in the layout are this value or
     * three times it.
     */
    private int space;
    /**
     * Null until showNewMessage runs; the button handler reads the sender id from it.
     */
    private DordeniaChannelMessage curMessage;
    private TimeFlowNewMsgModel newMsgModel;
    private JLabel fromLabel;
    private JLabel msgTime;
    private JLabel from;
    private JButtonNoFocus addContacts;
    private CommentBox noteArea;
    private MessageCardPane cardPane;
    /**
     * The date pattern comes from a localized string, so the shown time format follows the active
     * language resources.
     */
    private SimpleDateFormat msgDateFormat;
    private Handler handler;

    public TimeFlowNewMsgPane(TimeFlowNewMsgModel newMsgModel) {
        this.newMsgModel = newMsgModel;
        this.adapterUtil = UIAdapterUtil.getInstance();
        this.space = this.adapterUtil.getGlobalBaseSize("SPACING");
        this.setBackground(this.adapterUtil.getLocalColor("CLOUD_MSG_BG"));
        this.msgDateFormat = new SimpleDateFormat(this.adapterUtil.getLocalString("Cloud_Msg_TimeFormat1"));
        this.handler = new TimeFlowNewMsgPane.Handler();
        // Must come last: createComps registers this.handler and reads adapterUtil, so both must
        // already be set.
        this.createComps();
    }

    private void createComps() {
        this.setLayout(null);
        this.fromLabel = new JLabel(this.adapterUtil.getLocalString("Cloud_Msg_From"));
        this.fromLabel.setFont(this.adapterUtil.getLocalFont("MSG_DESC_SMALL"));
        this.from = new JLabel();
        this.from.setFont(this.adapterUtil.getLocalFont("MSG_FONT_MIDDLE"));
        this.from.setForeground(this.adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        this.addContacts = new JButtonNoFocus();
        this.addContacts.setIcon(new ImageIcon(this.adapterUtil.getLocalImage("timeflow/content/commu/add_contacts.png")));
        this.addContacts.setActionCommand("add_contact");
        this.addContacts.addActionListener(this.handler);
        this.addContacts.setBorder(null);
        this.addContacts.setText(null);
        this.msgTime = new JLabel();
        this.msgTime.setFont(this.adapterUtil.getLocalFont("MSG_DESC_SMALL"));
        this.noteArea = new CommentBox();
        this.noteArea.setTextFont(this.adapterUtil.getLocalFont("MSG_DESC_SMALL"));
        this.noteArea.setUserNameFont(this.adapterUtil.getLocalFont("MSG_FONT_MIDDLE"));
        this.cardPane = new MessageCardPane();
        this.add(this.fromLabel);
        this.add(this.from);
        this.add(this.msgTime);
        this.add(this.cardPane);
        this.add(this.noteArea);
        this.add(this.addContacts);
        // Layout is done as a side effect of preferredLayoutSize: every query of the preferred
        // size also sets child bounds, using this panel's width rather than the parent's.
        this.setLayout(new CloudUtils.LayoutAdapter() {
            public Dimension preferredLayoutSize(Container parent) {
                int paddingX = TimeFlowNewMsgPane.this.space * 3;
                int offsety = TimeFlowNewMsgPane.this.space * 3;
                // Time is right-aligned inside the padding; with width 400, space 5 (padding 15)
                // and a 80px label, x = 400 - 15 - 80 = 305.
                TimeFlowNewMsgPane.this.msgTime.setBounds(TimeFlowNewMsgPane.this.getWidth() - paddingX - TimeFlowNewMsgPane.this.msgTime.getPreferredSize().width, offsety, TimeFlowNewMsgPane.this.msgTime.getPreferredSize().width, TimeFlowNewMsgPane.this.msgTime.getPreferredSize().height);
                TimeFlowNewMsgPane.this.fromLabel.setBounds(paddingX, offsety, TimeFlowNewMsgPane.this.fromLabel.getPreferredSize().width, TimeFlowNewMsgPane.this.fromLabel.getPreferredSize().height);
                // Room left for the name between the "from" label and the time, after the button
                // width and three spaces; with time at 305, label at 15 width 40 and button 20
                // wide, this is 305 - 15 - 40 - 20 - 15 = 215.
                int fromMaxWidth = TimeFlowNewMsgPane.this.msgTime.getX() - TimeFlowNewMsgPane.this.fromLabel.getX() - TimeFlowNewMsgPane.this.fromLabel.getWidth() - TimeFlowNewMsgPane.this.addContacts.getMinimumSize().width - TimeFlowNewMsgPane.this.space * 3;
                // A name wider than the room is clipped to fromMaxWidth; otherwise it keeps its
                // own minimum width.
                if (TimeFlowNewMsgPane.this.from.getMinimumSize().width > fromMaxWidth) {
                    // y is shifted up by the height difference so the larger name font shares its
                    // bottom edge with the label; a 20px name beside a 16px label sits 4px higher.
                    TimeFlowNewMsgPane.this.from.setBounds(TimeFlowNewMsgPane.this.fromLabel.getX() + TimeFlowNewMsgPane.this.fromLabel.getWidth(), offsety - (TimeFlowNewMsgPane.this.from.getPreferredSize().height - TimeFlowNewMsgPane.this.fromLabel.getHeight()), fromMaxWidth, TimeFlowNewMsgPane.this.from.getPreferredSize().height);
                } else {
                    TimeFlowNewMsgPane.this.from.setBounds(TimeFlowNewMsgPane.this.fromLabel.getX() + TimeFlowNewMsgPane.this.fromLabel.getWidth(), offsety - (TimeFlowNewMsgPane.this.from.getPreferredSize().height - TimeFlowNewMsgPane.this.fromLabel.getHeight()), TimeFlowNewMsgPane.this.from.getMinimumSize().width, TimeFlowNewMsgPane.this.from.getPreferredSize().height);
                }

                // Hidden button gets no bounds; a visible one sits one space after the name and is
                // centered on the label row.
                if (TimeFlowNewMsgPane.this.addContacts.isVisible()) {
                    TimeFlowNewMsgPane.this.addContacts.setBounds(TimeFlowNewMsgPane.this.from.getX() + TimeFlowNewMsgPane.this.from.getSize().width + TimeFlowNewMsgPane.this.space, offsety + (TimeFlowNewMsgPane.this.fromLabel.getHeight() - TimeFlowNewMsgPane.this.addContacts.getMinimumSize().height) / 2, TimeFlowNewMsgPane.this.addContacts.getMinimumSize().width, TimeFlowNewMsgPane.this.addContacts.getMinimumSize().height);
                }

                // Next row starts below the label row plus one space.
                offsety += TimeFlowNewMsgPane.this.fromLabel.getPreferredSize().height + TimeFlowNewMsgPane.this.space;
                int width = TimeFlowNewMsgPane.this.cardPane.getImageWidth();
                // Card is centered horizontally and sized from its image, not from the panel
                // width.
                TimeFlowNewMsgPane.this.cardPane.setBounds((TimeFlowNewMsgPane.this.getWidth() - width) / 2, offsety, width, TimeFlowNewMsgPane.this.cardPane.getImageHeight());
                offsety += TimeFlowNewMsgPane.this.cardPane.getImageHeight() + TimeFlowNewMsgPane.this.space * 3;
                // Only the note box's width and position are set here; its height is whatever it
                // already has. When hidden it adds no height.
                if (TimeFlowNewMsgPane.this.noteArea.isVisible()) {
                    TimeFlowNewMsgPane.this.noteArea.setBounds(paddingX, offsety, TimeFlowNewMsgPane.this.getWidth() - paddingX * 2, TimeFlowNewMsgPane.this.noteArea.getSize().height);
                    offsety += TimeFlowNewMsgPane.this.noteArea.getSize().height + TimeFlowNewMsgPane.this.space * 3;
                }

                // Width 10 is nominal; only the height counts for scrolling, since the width is
                // tracked from the viewport.
                return new Dimension(10, offsety);
            }
        });
        // When the note box changes height, the whole parent frame is revalidated so this panel's
        // preferred height is computed again.
        this.noteArea.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                FrameUtil.getParentFrame(TimeFlowNewMsgPane.this).revalidate();
                FrameUtil.getParentFrame(TimeFlowNewMsgPane.this).repaint();
            }
        });
    }

    /**
     * Must only be called once the model has a message; a null from getLatestMessage would fail on
     * the first field access.
     */
    public void showNewMessage() {
        this.curMessage = this.newMsgModel.getLatestMessage();
        // Sender name is read from the sender object under the sender's id, defaulting to an empty
        // string.
        this.from.setText(this.curMessage.getSender().optString(this.curMessage.getSenderId(), ""));
        // Button shows only when no contact with this sender id exists.
        if (!TimeFlowUtils.isContactsExist(this.curMessage.getSenderId())) {
            this.addContacts.setVisible(true);
        } else {
            this.addContacts.setVisible(false);
        }

        if (this.curMessage.getReceiveTime() != null) {
            this.msgTime.setText(this.msgDateFormat.format(this.curMessage.getReceiveTime()));
        } else {
            this.msgTime.setText("");
        }

        // Avatar falls back to the default head image when there is no local user, no avatar
        // bytes, a decode error (logged), or when ImageIO returns null for an unknown format.
        BufferedImage avatar = null;
        SocialUser user = SocialNetService.getInstance().getUserFromLocalByUserId(this.curMessage.getSenderId());
        if (user != null && user.getAvatar() != null) {
            try {
                avatar = ImageIO.read(new ByteArrayInputStream(user.getAvatar()));
            } catch (IOException ex) {
                OriLog.getLogger(TimeFlowNewMsgPane.class).error(OriLog.logStack(ex));
            }
        }

        if (avatar == null) {
            // The cast requires the adapter to return a BufferedImage for this image.
            avatar = (BufferedImage)this.adapterUtil.getGlobalImage("basic/head/head.png");
        }

        // Note box shows only for a non-blank description; setVisible is called only on a state
        // change.
        if (this.curMessage.getDescription() != null && !this.curMessage.getDescription().trim().isEmpty()) {
            if (!this.noteArea.isVisible()) {
                this.noteArea.setVisible(true);
            }

            this.noteArea.setValue(this.curMessage.getSender().optString(this.curMessage.getSenderId(), ""), avatar, this.curMessage.getDescription());
        } else if (this.noteArea.isVisible()) {
            this.noteArea.setVisible(false);
        }

        // Card data is set before revalidate so the layout reads its new image size.
        this.cardPane.showData(this.curMessage);
        this.revalidate();
        this.repaint();
    }

    public DordeniaChannelMessage getCurMessage() {
        return this.curMessage;
    }

    /**
     * Fixed 100x100 viewport request regardless of content.
     */
    public Dimension getPreferredScrollableViewportSize() {
        return new Dimension(100, 100);
    }

    /**
     * Scrolling moves 10px per unit and per block, in both directions and orientations.
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 10;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 10;
    }

    /**
     * True when the viewport is wider than the preferred width; with the layout's width of 10,
     * that is nearly always, so the panel takes the viewport width.
     */
    public boolean getScrollableTracksViewportWidth() {
        if (this.getParent() instanceof JViewport) {
            return ((JViewport)this.getParent()).getWidth() > this.getPreferredSize().width;
        } else {
            return false;
        }
    }

    /**
     * Content shorter than the viewport is stretched to fill it; taller content keeps its height
     * and scrolls.
     */
    public boolean getScrollableTracksViewportHeight() {
        if (this.getParent() instanceof JViewport) {
            return ((JViewport)this.getParent()).getHeight() > this.getPreferredSize().height;
        } else {
            return false;
        }
    }

    /**
     * Handles the add-contact button; its action command is "add_contact".
     */
    class Handler implements ActionListener {
        Handler() {
        }

        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            if ("add_contact".equals(cmd)) {
                // Callback given to the contacts editor; it reacts only to saved blocks.
                OContactEditor.CallBack callback = new OContactEditor.CallBack() {
                    public void updateBlock(OContactInnerBlock block) {
                        // The button is hidden only after a saved contact whose Dordenia id list
                        // holds this sender.
                        if (block.getContactId() != null) {
                            ContactsContact contact = block.getContact();
                            List<String> list = contact.getProperties(ContactsProperty.CYDOWID);
                            if (list.contains(TimeFlowNewMsgPane.this.curMessage.getSenderId())) {
                                // Hiding is posted to the Swing event thread rather than done
                                // inside the callback.
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        TimeFlowNewMsgPane.this.addContacts.setVisible(false);
                                    }
                                });
                            }
                        }

                    }

                    // Item lists from the editor are ignored here.
                    public void addItems(List<OContactItem> items) {
                    }
                };
                // Prefills the editor from the locally cached social user, or from a blank one
                // when none is cached.
                SocialUser socialUser = SocialNetService.getInstance().getUserFromLocalByUserId(TimeFlowNewMsgPane.this.curMessage.getSenderId());
                if (socialUser == null) {
                    socialUser = new SocialUser();
                }

                // Name and id come from the message and overwrite any cached values, so the editor
                // always shows the name this panel displays.
                socialUser.setFullName(TimeFlowNewMsgPane.this.curMessage.getSender().optString(TimeFlowNewMsgPane.this.curMessage.getSenderId(), ""));
                socialUser.setUserId(TimeFlowNewMsgPane.this.curMessage.getSenderId());
                Map<String, Object> obj = new HashMap<>();
                ContactsContact contact = new ContactsContact();
                contact.setName(socialUser.getFullName());
                contact.setHeadPortrait(socialUser.getAvatar());
                // Contact gets the sender's Dordenia id, which the callback later matches, plus
                // the mobile number; for a blank user the mobile and avatar may be null.
                contact.getProperties().add(new ContactsProperty(null, ContactsProperty.CYDOWID, socialUser.getUserId()));
                contact.getProperties().add(new ContactsProperty(null, ContactsProperty.PHONE_MOBILE, socialUser.getMobile()));
                obj.put("data", contact);
                obj.put("callback", callback);
                // Passes the parent frame as "lockFrame" along with the contact data, the callback
                // and showInApp set to false.
                obj.put("lockFrame", FrameUtil.getParentFrame(TimeFlowNewMsgPane.this));
                obj.put("showInApp", false);
                // Editor is opened through the app manager's "OriContacts" app with the parameter
                // map as the only argument.
                OAppManager.getInstance().execAction("OriContacts", "openContactsEditor", new Object[]{obj}, false);
            }

        }
    }
}
