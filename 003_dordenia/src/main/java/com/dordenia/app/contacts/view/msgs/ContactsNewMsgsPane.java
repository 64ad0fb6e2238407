/*
 * Lays out one contact message as a panel shown inside a scroll pane. The top row holds a sender
 * caption, the sender name, an add-sender button and the receive time; a contact card and a note
 * area sit below it. showMessage fills every part from a channel message, and refreshAddSender
 * only toggles the button. The button sends the "SaveSender" command to the shared controller. The
 * Scrollable methods make the panel follow the viewport's width and stretch to its height only
 * when the viewport is taller than the content.
 */
package com.dordenia.app.contacts.view.msgs;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.share.ContactsMsgUtil;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.utils.UIAdapterUtil;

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

@SuppressWarnings("serial")
public class ContactsNewMsgsPane extends JPanel implements Scrollable {
    private UIAdapterUtil adapterUtil;
    /**
     * Base spacing unit: insets are three units, rows sit two units apart, the button has a
     * one-unit left gap, and the sender-name cap subtracts nine units.
     */
    private int space;

    private JLabel fromLabel;
    private JLabel msgTime;
    private JLabel from;
    private JButton saveSender;
    private ContactsMsgNoteArea noteArea;
    private ContactsMsgCardPane msgCardPane;
    private SimpleDateFormat msgDateFormat;

    private ContactsMsgController controller;

    public ContactsNewMsgsPane(ContactsMsgController controller) {
        this.controller = controller;
        adapterUtil = UIAdapterUtil.getInstance();
        space = adapterUtil.getGlobalBaseSize("SPACING");
        setBackground(adapterUtil.getLocalColor("CONTACTS_MSG_BG"));
        msgDateFormat = new SimpleDateFormat(adapterUtil.getLocalString("Contacts_Msg_TimeFormat"));
        createComps();
    }

    private void createComps() {
        fromLabel = new JLabel(adapterUtil.getLocalString("Contacts_Msg_From"));
        fromLabel.setFont(adapterUtil.getLocalFont("MSG_FONT_SMALL"));

        from = new JLabel();
        from.setFont(adapterUtil.getLocalFont("MSG_FONT_MIDDLE"));
        from.setForeground(adapterUtil.getGlobalColor("SYSTEM_BLUE"));

        // Paints only the centred icon, with no button background or border; for example, a
        // 40-pixel-wide button with a 24-pixel icon draws it at x = 8.
        saveSender = new JButton(new ImageIcon(adapterUtil.getLocalImage("/contacts/msg/addsender.png"))) {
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
                // The hand cursor shows while the button is armed or hovered, and the default
                // cursor otherwise.
                if (saveSender.getModel().isArmed() || saveSender.getModel().isRollover())
                    saveSender.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                else
                    saveSender.setCursor(Cursor.getDefaultCursor());
            }
        });
        saveSender.setActionCommand("SaveSender");
        saveSender.addActionListener(controller);

        msgTime = new JLabel();
        msgTime.setFont(adapterUtil.getLocalFont("MSG_FONT_SMALL"));

        msgCardPane = new ContactsMsgCardPane();

        noteArea = new ContactsMsgNoteArea();

        MigLayout migLayout = new MigLayout(new LC().fillX().insets(space * 3 + ""),
                new AC().fill(3).grow(1, 2), new AC().gap(space * 2 + ""));
        // limit the sender label width so the row fits the pane
        migLayout.addLayoutCallback(new LayoutCallback() {

            @Override
            public BoundSize[] getSize(ComponentWrapper cw) {
                Object component = cw.getComponent();
                if (component.equals(from)) {
                    // Caps the sender name at the width left over in the row; for example, width
                    // 400 with space 5, caption 40, time 100 and button 24 gives 400 - 45 - 40 -
                    // 100 - 24 = 191.
                    int maxW = getWidth() - space * 9 - fromLabel.getPreferredSize().width - msgTime.getPreferredSize().width
                            - saveSender.getPreferredSize().width;
                    // Width runs from the label's minimum through its preferred size up to the
                    // cap; height is fixed at its preferred value.
                    return new BoundSize[]{
                            new BoundSize(new UnitValue(from.getMinimumSize().width), new UnitValue(from.getPreferredSize().width),
                                    new UnitValue(maxW), null),
                            new BoundSize(new UnitValue(from.getPreferredSize().height), new UnitValue(from.getPreferredSize().height),
                                    new UnitValue(from.getPreferredSize().height), null)};
                }
                // Every other component keeps the sizes MigLayout would compute anyway.
                return super.getSize(cw);
            }
        });
        setLayout(migLayout);
        add(fromLabel, new CC().cell(0, 0));
        add(from, new CC().cell(1, 0));
        add(saveSender, new CC().cell(2, 0).gapLeft(space + ""));
        add(msgTime, new CC().cell(3, 0).alignX("right"));
        // The card spans all four columns, centred; the note area below it spans them and grows to
        // the full width.
        add(msgCardPane, new CC().cell(0, 1).spanX().alignX("center"));
        add(noteArea, new CC().cell(0, 2).spanX().growX());
    }

    public void showMessage(DordeniaChannelMessage message, ContactsContact contactFromMsg,
                            SocialUser sender, boolean showAdd) {
        from.setText(ContactsMsgUtil.getSenderName(message));
        // With no receive time, the label is cleared.
        if (message.getReceiveTime() != null)
            msgTime.setText(msgDateFormat.format(message.getReceiveTime()));
        else
            msgTime.setText("");

        saveSender.setVisible(showAdd);

        String note = message.getDescription();
        // The note area is hidden when the description is null or empty, but setValue still
        // receives the sender and note.
        noteArea.setVisible(note != null && !note.isEmpty());
        noteArea.setValue(from.getText(), sender, note);
        msgCardPane.showData(contactFromMsg);
        // New text changes preferred sizes, so the layout, including the sender-name cap, is
        // computed again.
        revalidate();
    }

    public synchronized void refreshAddSender(boolean showAdd) {
        // Only the button's visibility changes here; revalidate and repaint then update the row at
        // once.
        saveSender.setVisible(showAdd);
        revalidate();
        repaint();
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        // The panel asks for exactly its preferred size as the viewport size.
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        switch (orientation) {
            case SwingConstants.HORIZONTAL:
                // One scroll step is a tenth of the visible extent; for example, a 300-pixel-high
                // view scrolls 30 pixels.
                return visibleRect.width / 10;
            case SwingConstants.VERTICAL:
                return visibleRect.height / 10;
            default:
                return 10;
        }
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        switch (orientation) {
            case SwingConstants.HORIZONTAL:
                // A block step moves one full visible width or height.
                return visibleRect.width;
            case SwingConstants.VERTICAL:
                return visibleRect.height;
            default:
                return space;
        }
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Always matching the viewport width means the content never needs horizontal scrolling.
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        if (getParent() instanceof JViewport) {
            // Stretches to fill a viewport taller than the content; for example, a 500-pixel
            // viewport with 420 preferred returns true, while 400 returns false and the panel
            // scrolls.
            return ((JViewport) getParent()).getHeight() > getPreferredSize().height;
        }
        return false;
    }
}
