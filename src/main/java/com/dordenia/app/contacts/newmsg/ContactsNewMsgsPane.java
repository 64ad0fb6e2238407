/*
 * Lays out one message's details inside the scroll pane of ContactsNewMsgs. The top row holds a
 * label, the sender name, an add-sender button and the receive time; the middle row holds a
 * contact card and the bottom row a note box. showMessage fills these from a TransMessage and
 * replaces the card pane on each call, while the add-sender button forwards its SaveSender command
 * to the shared controller. As a Scrollable, the panel always matches the viewport width and fills
 * the viewport height only when its content is shorter than the viewport.
 */
package com.dordenia.app.contacts.newmsg;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.share.ContactsMsgUtil;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.bsn.CommentBox;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.BoundSize;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.ComponentWrapper;
import net.miginfocom.layout.LC;
import net.miginfocom.layout.LayoutCallback;
import net.miginfocom.layout.UnitValue;
import net.miginfocom.swing.MigLayout;

/**
 * 新消息通知详细内容展示
 */
public class ContactsNewMsgsPane extends JPanel implements Scrollable {

    private UIAdapterUtil adapterUtil;
    private int space;

    private JLabel fromLabel;
    private JLabel msgTime;
    private JLabel from;
    private JButton saveSender;
    private CommentBox noteArea;
    private ContactsMsgCardPane msgCardPane;

    private SimpleDateFormat msgDateFormat;
    /**
     * Receives the SaveSender action; the frame's own buttons use the same controller.
     */
    private ContactsMsgController controller;

    public ContactsNewMsgsPane(ContactsMsgController controller) {
        this.controller = controller;
        adapterUtil = UIAdapterUtil.getInstance();
        space = adapterUtil.getGlobalBaseSize("SPACING");
        setBackground(adapterUtil.getLocalColor("CONTACTS_MSG_BG"));
        // The pattern comes from a localized string and formats the receive time in showMessage.
        msgDateFormat = new SimpleDateFormat(adapterUtil.getLocalString("Contacts_Msg_TimeFormat"));
        createComps();
    }

    private void createComps() {
        fromLabel = new JLabel(adapterUtil.getLocalString("Contacts_Msg_From"));
        fromLabel.setFont(adapterUtil.getLocalFont("MSG_FONT_SMALL"));

        from = new JLabel();
        from.setFont(adapterUtil.getLocalFont("MSG_FONT_MIDDLE"));
        from.setForeground(adapterUtil.getGlobalColor("SYSTEM_BLUE"));

        saveSender = new JButton(new ImageIcon(adapterUtil.getLocalImage("/contacts/msg/addsender.png"))){
            @Override
            protected void paintComponent(Graphics g) {
                Icon icon = getIcon();
                icon.paintIcon(this, g, (getWidth() - icon.getIconWidth()) / 2, (getHeight() - icon.getIconHeight()) / 2);
            }
        };
        saveSender.setOpaque(false);
        saveSender.setBorder(null);
        saveSender.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                 // Shows a hand cursor while the button is pressed or hovered, and the default
                 // cursor otherwise.
                 if (!saveSender.getModel().isArmed() && !saveSender.getModel().isRollover()) {
                   saveSender.setCursor(Cursor.getDefaultCursor());
                 } else {
                    saveSender.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                 }
            }
        });
        saveSender.setActionCommand("SaveSender");
        saveSender.addActionListener(controller);

        msgTime = new JLabel();
        msgTime.setFont(adapterUtil.getLocalFont("MSG_FONT_SMALL"));

        noteArea = new CommentBox();

        // Column 3 (the time) fills its cell and column 2 takes spare width with weight 1; rows
        // are 2 * space apart, and the panel is inset by 3 * space.
        MigLayout migLayout = new MigLayout(new LC().fillX().insets(space * 3 + ""),
                        new AC().fill(3).grow(1, 2),
                        new AC().gap(space * 2 + ""));
        migLayout.addLayoutCallback(new LayoutCallback() {
            @Override
            public BoundSize[] getSize(ComponentWrapper cw) {
                Object component = cw.getComponent();
                // Only the sender name gets a custom size. Its width may not exceed what is left
                // after the other top-row items and 9 * space, e.g. 500 - 45 - (40 + 100 + 20) =
                // 295 with space 5. Its height is pinned to its preferred height.
                if (component.equals(from)) {
                    int maxW = getWidth() - space * 9
                            - fromLabel.getPreferredSize().width
                            - msgTime.getPreferredSize().width
                            - saveSender.getPreferredSize().width;
                    return new BoundSize[]{
                            new BoundSize(
                                    new UnitValue(from.getMinimumSize().width),
                                    new UnitValue(from.getPreferredSize().width),
                                    new UnitValue(maxW), null),
                            new BoundSize(
                                    new UnitValue(from.getPreferredSize().height),
                                    new UnitValue(from.getPreferredSize().height),
                                    new UnitValue(from.getPreferredSize().height), null)
                    };
                }
                return super.getSize(cw);
            }
        });

        setLayout(migLayout);

        add(fromLabel, new CC().cell(0, 0));

        add(from, new CC().cell(1, 0));
        add(saveSender, new CC().cell(2, 0).gapLeft(space + ""));
        add(msgTime, new CC().cell(3, 0).alignX("right").gapRight(5 * space + ""));

        // Row 1 is left free for the card pane that showMessage inserts.
        add(noteArea, new CC().cell(0, 2).spanX().growX());
    }

    public void showMessage(TransMessage message, ContactsContact contactFromMsg, SocialUser sender, boolean showAdd) {
        from.setText(ContactsMsgUtil.getSenderName(message));
        // A missing receive time clears the label instead of keeping the previous message's time.
        if (message.getReceiveTime() != null) {
            msgTime.setText(msgDateFormat.format(message.getReceiveTime()));
        } else {
            msgTime.setText("");
        }
        saveSender.setVisible(showAdd);
        String note = message.getDescription();
        // The note box is hidden for a null or empty description but still receives its value.
        noteArea.setVisible(note != null && !note.isEmpty());
        noteArea.setValue(from.getText(), sender, note);
        // The previous card pane is removed before a new one is added to the same cell, so cards
        // do not pile up across calls.
        if(msgCardPane!=null){
            this.remove(msgCardPane);
        }
        msgCardPane = new ContactsMsgCardPane();
        msgCardPane.showData(contactFromMsg);
        add(msgCardPane,  new CC().cell(0, 1).spanX().alignX("center"));
        // revalidate and repaint make the changed children lay out and draw again.
        revalidate();
        repaint();
    }
    /**
     * 刷新添加发件人按钮的显示状态
     * */
    public synchronized void refreshAddSender(boolean showAdd){
        saveSender.setVisible(showAdd);
        revalidate();
        repaint();
    }
    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Arrow scrolling moves a tenth of the visible size, e.g. 30 pixels on a view 300 pixels
        // high, while paging moves one full view.
        switch(orientation) {
            case SwingConstants.HORIZONTAL:
                return visibleRect.width / 10;
            case SwingConstants.VERTICAL:
                return visibleRect.height / 10;
            default:
                return 10;
        }
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        switch(orientation) {
            case SwingConstants.HORIZONTAL:
                return visibleRect.width;
            case SwingConstants.VERTICAL:
                return visibleRect.height;
            default:
                return space;
        }
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        // True only while the viewport is taller than the content, so short content stretches to
        // fill it and taller content keeps its height and scrolls.
        if (getParent() instanceof JViewport) {
            return ((JViewport)getParent()).getHeight() > getPreferredSize().height;
        }
        return false;
    }

}
