/*
 * Shows one contact's message history as a custom-painted header above a scrolling message list.
 * The pane builds its widgets once, and every button, address-switch and menu action goes to a
 * ContactMsgsController that is given both this pane and the same ContactMsgsModel the pane reads
 * from. The refresh methods redraw the header and list from that model. The header's children are
 * placed by absolute bounds derived from the shared spacing unit. Scrolling near the list's end
 * disables the list and asks the controller for more messages; a later refresh re-enables it.
 */
package com.dordenia.app.channel.main.message.contactmsgs;

import com.dordenia.app.channel.component.ChannelLayoutAdapter;
import com.dordenia.app.channel.component.animatelist.AnimateListItem;
import com.dordenia.app.channel.data.entity.ContactAccount;
import com.dordenia.app.channel.main.message.list.MessageList;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class ContactMessagesPane extends JComponent {

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    /**
     * Base spacing unit; every offset in the header painting and layout is a multiple of it.
     */
    private int space = adapterUtil.getGlobalBaseSize("SPACING");
    private JComponent listHead;
    private Image photoBg = adapterUtil.getLocalImage("channel/list/contactheadbg.png");
    private JLabel name;
    private JLabel addr;
    private ODropDownButton addrSwitch;
    private OPopupMenu addrsMenu;
    private JLabel msgSum;
    private OButtonEx newMsgBtn;
    private OButtonEx addContactBtn;
    private MessageList msgList;
    /**
     * Last scroll value seen by the viewport listener, so repeated events at the same position are
     * ignored.
     */
    private int curBarValue;

    private ContactMsgsModel listModel = new ContactMsgsModel();
    /**
     * Must follow listModel, since field initializers run top to bottom and the controller needs
     * the model.
     */
    private ContactMsgsController controller = new ContactMsgsController(this, listModel);

    public ContactMessagesPane() {
        createComps();
    }

    private void createComps() {
        // One column and two rows with no insets or gap; the header row's height is then pinned by
        // the fixed-size constraint below.
        setLayout(new MigLayout("insets 0", "[]", "[10%]0[90%]"));

        listHead = new JComponent(){
            @Override
            protected void paintComponent(Graphics g) {
                g.setColor(adapterUtil.getLocalColor("CONTACT_BG_SELECTED"));
                g.fillRect(0, 0, listHead.getWidth(), listHead.getHeight());

                // Centers the background vertically with a one-pixel nudge, e.g. header 80 and
                // image 60 give (80 - 60) / 2 + 1 = 11.
                int offsety = (getHeight() - photoBg.getHeight(listHead)) / 2 + 1;
                int offsetx = space * 6;
                g.drawImage(photoBg, offsetx, offsety, this);

                // Falls back to a default head image when no contact is selected.
                Image head = listModel.getCurContactItem() != null ?
                        listModel.getCurContactItem().getContactHeadIcon() :
                        adapterUtil.getLocalImage("channel/list/contacthead.png");
                // Centers the head inside the background image, e.g. a 60-wide background and
                // 50-wide head give headx = offsetx + 5.
                int heady = offsety + (photoBg.getHeight(listHead) - head.getHeight(listHead)) / 2 - 1;
                int headx = offsetx + (photoBg.getWidth(listHead) - head.getWidth(listHead)) / 2;
                g.drawImage(head, headx, heady, listHead);
            }
        };
        // The trailing "!" makes the height fixed, so the header never grows or shrinks with the
        // pane.
        add(listHead, "span, w 100%, h " + adapterUtil.getLocalBaseSize("CHANNEL_MSGLIST_HEAD_HEIGHT") + "!");
        name = new JLabel("name");
        name.setFont(adapterUtil.getGlobalFont("SUBJECT_FONT"));
        name.setForeground(adapterUtil.getGlobalColor("WHITE"));
        listHead.add(name);

        addr = new JLabel("contact@mail.example");
        addr.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        addr.setForeground(adapterUtil.getGlobalColor("WHITE"));
        addr.setAlignmentY(0.5f);
        // refreshHead shows either this plain label or the addrSwitch dropdown, depending on how
        // many accounts the contact has.
        addr.setVisible(false);
        listHead.add(addr);

        addrSwitch = new ODropDownButton("contact@mail.example", null, ODropDownButton.ColorType.WHITE){
            @Override
            public void showMenu() {
                // addrSwitch's bounds are relative to listHead, which sits at the pane's top-left
                // with no insets, so they can be used as pane coordinates.
                addrsMenu.show(ContactMessagesPane.this,
                        addrSwitch.getX() - space,
                        addrSwitch.getY() + addrSwitch.getHeight());
            }
        };
        addrSwitch.setForeground(adapterUtil.getGlobalColor("WHITE"));
        addrSwitch.setActionCommand("changeAddr");
        addrSwitch.addAcionListener(controller);
        listHead.add(addrSwitch);

        addrsMenu = new OPopupMenu();

        msgSum = new JLabel("");
        msgSum.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        msgSum.setForeground(adapterUtil.getGlobalColor("WHITE"));
        listHead.add(msgSum);

        newMsgBtn = new OButtonEx(adapterUtil.getLocalString("Channel_MsgTo_Contact"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        listHead.add(newMsgBtn);
        newMsgBtn.setActionCommand("newMsg");
        newMsgBtn.addActionListener(controller);

        addContactBtn = new OButtonEx(adapterUtil.getLocalString("Channel_AddTo_Contacts"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        listHead.add(addContactBtn);
        addContactBtn.setActionCommand("addToContacts");
        addContactBtn.addActionListener(controller);

        listHead.setLayout(new ChannelLayoutAdapter(){
            @Override
            public void layoutContainer(Container parent) {
                 // Text column starts right of the photo: 6 spaces of margin, the photo width,
                 // then 4 more spaces.
                 int offsetx = space * 10 + photoBg.getWidth(listHead);
                int offsety = space * 4;
                name.setBounds(offsetx, offsety, name.getPreferredSize().width, name.getPreferredSize().height);
                msgSum.setBounds(offsetx, offsety + name.getPreferredSize().height + space * 2, msgSum.getPreferredSize().width, msgSum.getPreferredSize().height);

                // Address sits after the name with a 3-space gap in total (2 here, 1 in
                // setBounds).
                offsetx += name.getPreferredSize().width + space * 2;
                addr.setBounds(offsetx + space, offsety, addr.getPreferredSize().width, name.getPreferredSize().height + space);

                int minWidth = addrSwitch.getMinWidth() - getFontMetrics(adapterUtil.getGlobalFont("DESCRIPTION_FONT")).getHeight() * 2;
                addrSwitch.setBounds(offsetx + space, offsety, minWidth, name.getPreferredSize().height + space);

                // Buttons are bottom-aligned with a 2-space margin, their right edge at 90% of
                // header width, e.g. width 1000 and button 120 give x = 780.
                offsety = listHead.getHeight() - space * 2 - addContactBtn.getDefaultSize().height;
                offsetx = listHead.getWidth() * 9 / 10 - addContactBtn.getDefaultSize().width;
                int height = addContactBtn.getDefaultSize().height;
                addContactBtn.setBounds(offsetx, offsety, addContactBtn.getDefaultSize().width, height);

                // newMsgBtn goes left of addContactBtn with a 2-space gap, sharing its y and
                // height.
                offsetx -= space * 2 + newMsgBtn.getDefaultSize().width;
                newMsgBtn.setBounds(offsetx, offsety, newMsgBtn.getDefaultSize().width, height);
            }
        });

        msgList = new MessageList();
        msgList.setOpaque(false);
        add(msgList, "span, w 100%, growy");

        // Load more messages once the list is scrolled close to its end
        msgList.getViewport().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Viewport change events also fire for resizes and content changes; this skips
                // them when the scroll value has not moved.
                if (curBarValue == msgList.getScrollBar().getModel().getValue()) return;
                curBarValue = msgList.getScrollBar().getModel().getValue();
                if (msgList.isEnabled()) {
                    // Pixels still hidden below the view, e.g. maximum 5000, extent 600 and value
                    // 4000 give 400; with space 5 the threshold is 200, so nothing loads yet.
                    int offset = msgList.getScrollBar().getModel().getMaximum() - msgList.getScrollBar().getModel().getExtent() - curBarValue;
                    if (offset < space * 40 && listModel.hasMoreMessages()) {
                        // Disabling the list blocks further load requests until refresh or
                        // refreshList enables it again.
                        msgList.setEnabled(false);
                        controller.loadMore();
                    }
                }
            }
        });
    }

    public MessageList getMsgList() {
        return msgList;
    }

    public void showAddrsMenu() {
        // Same placement as the dropdown's own showMenu, for when the menu is opened from outside.
        addrsMenu.show(this, addrSwitch.getX() - space, addrSwitch.getY() + addrSwitch.getHeight());
    }

    /**
     * Full reload; curBarValue is reset so the first scroll on the new content is compared against
     * the top.
     */
    public void refresh() {
        refreshHead();

        msgList.reLoad(listModel.getMessages());
        msgList.getScrollBar().revalidate();
        msgList.getScrollBar().repaint();
        msgList.setEnabled(true);
        curBarValue = 0;
    }

    /**
     * Leaves the header as it was when no contact is selected or its message count is zero.
     */
    private synchronized void refreshHead() {
        if (listModel.getCurContactItem() == null) return;

        if (listModel.getCurContactItem().getCurMsgSum() == 0) return;

        listHead.setVisible(true);

        addrSwitch.setEnabled(true);
        name.setText(listModel.getCurContactItem().getName());
        // An empty label would have no preferred height, and the layout derives the address,
        // dropdown and summary positions from the name's height.
        if (name.getText().isEmpty()) {
            name.setText(" ");
        }
        // With several accounts, the menu is rebuilt with the "all" entry first, then one entry
        // per account; the dropdown shows the current account, or the "all" text when none is
        // chosen.
        if (listModel.getCurContactItem().getAccounts().size() > 1) {
            addrsMenu.removeAll();
            String allMsgsMenu = listModel.getAllMenuString();
            OMenuItem item = new OMenuItem(allMsgsMenu);
            item.setActionCommand("allAddr");
            item.addActionListener(controller);
            addrsMenu.add(item);

            for (ContactAccount contactAccount : listModel.getCurContactItem().getAccounts()) {
                item = new OMenuItem(contactAccount.getConAccount());
                item.setActionCommand("oneAddr");
                item.addActionListener(controller);
                addrsMenu.add(item);
            }
            if (listModel.getCurContactItem().getCurAccount() != null) {
                addrSwitch.setText(listModel.getCurContactItem().getCurAccount().getConAccount());
            }else {
                addrSwitch.setText(allMsgsMenu);
            }
            addrSwitch.setVisible(true);
            addr.setVisible(false);

        } else if (listModel.getCurContactItem().getAccounts().size() > 0) {
            // Exactly one account shows as a plain label; with zero accounts neither branch runs
            // and visibility stays unchanged.
            addr.setText(listModel.getCurContactItem().getAccounts().get(0).getConAccount());
            addr.setVisible(true);
            addrSwitch.setVisible(false);
        }

        msgSum.setText(String.format(adapterUtil.getLocalString("Channel_Msg_Sum"), listModel.getCurContactItem().getCurMsgSum()));

        // Enabled only when the contact is not yet linked to a contact entry and has a non-empty
        // name.
        addContactBtn.setEnabled(listModel.getCurContactItem().getContactsContact() == null && !listModel.getCurContactItem().getName().isEmpty() );

        listHead.revalidate();
        listHead.repaint();
    }

    /**
     * Unlike refresh, this calls reList instead of reLoad and keeps curBarValue, so paging
     * continues from the current scroll position.
     */
    public void refreshList() {
        refreshHead();
        msgList.reList(listModel.getMessages());
        msgList.revalidate();
        msgList.repaint();
        msgList.setEnabled(true);
    }

    public void refreshForContacts() {
        // Repaints each existing item in place so contact-dependent drawing updates without
        // rebuilding the list.
        for (AnimateListItem animateListItem : msgList.getItems()) {
            animateListItem.repaint();
        }
    }

    public void refreshSelected() {
        msgList.refreshChecked();
    }

    /**
     * Disables addrSwitch along with blanking the text; refreshHead enables it again once a
     * contact with messages is shown.
     */
    public void clear() {
        name.setText("");
        addrSwitch.setText("");
        addrSwitch.setEnabled(false);
        addr.setText("");
        msgSum.setText("");
        msgList.clearShow();
        revalidate();
    }
}
