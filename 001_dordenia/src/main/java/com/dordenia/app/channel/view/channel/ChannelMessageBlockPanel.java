/*
 * Shows one channel's message block: a header strip with the contact's head image, name, address
 * or address switcher and message count, above a scrolling ChannelMessageListPanel. Nothing in the
 * header is painted and neither header button is visible until initChnlMsgs reads the current
 * contacts from ChannelNativeCache, lays out the children and passes the messages to the list.
 * clearPage undoes that state so the panel can be filled again. Button and menu clicks go through
 * actionPerformed: new message, add contact, per-contact batch deletion (a confirm dialog, then a
 * background query, then deletion one message at a time) and switching the address filter. Scroll
 * changes drive a floating date tip, and check-state events from the list are passed on to this
 * panel's own listeners.
 */
package com.dordenia.app.channel.view.channel;

import com.dordenia.app.channel.cache.ChannelContactHeadCache;
import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.constant.GUIConstants;
import com.dordenia.app.channel.controller.AccountMsgStatisManager;
import com.dordenia.app.channel.controller.ChnlPageInterface;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.event.ChannelCheckUpdateEvent;
import com.dordenia.app.channel.event.ChannelCheckUpdateListener;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.app.channel.util.GraphicsHandler;
import com.dordenia.app.channel.view.create.ComplexMailMsgPanel;
import com.dordenia.app.channel.view.section.ChannelListDateTipAdapter;
import com.dordenia.app.explorer.widget.basic.AddContactDialog;
import com.dordenia.app.explorer.widget.iseditor.frame.AddContactFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;

/**
 * Uses a null layout, so every child is placed by hand in layoutComp and by drawContent. The panel
 * registers itself as the action listener for its buttons and menu items, as the adjustment
 * listener of the scroll bar, and as the check-update listener of the list.
 */
@SuppressWarnings("serial")
public class ChannelMessageBlockPanel extends JPanel implements ChnlPageInterface, ActionListener,
        AdjustmentListener,MouseMotionListener, MouseListener, ChannelCheckUpdateListener {

    /**
     * Singleton source for every localized string, size, color, font and image used here. loadRes
     * assigns it, and it must be set before any other member touches it.
     */
    private UIAdapterUtil adapterUtil;
    /**
     * Base spacing unit from the global SPACING size. Most horizontal and vertical offsets in
     * layout and painting are multiples of it.
     */
    private int space;
    /**
     * Stays null until initChnlMsgs runs and becomes null again after clearPage. More than one
     * entry switches the header to the drop-down address switcher.
     */
    private List<ChannelContact> contacts; //打开邮件列表涉及到的联系人
    /**
     * Contact that the new-message and add-contact actions work on. It holds the only contact when
     * there is exactly one, the contact picked from the menu, or null when the "all" entry is
     * chosen.
     */
    private ChannelContact curContact;
    /**
     * Created only when there is more than one contact, and removed and nulled again in clearPage.
     */
    private ODropDownButton btnSwitch; //地址切换
    /**
     * The first item is always the "all messages" entry, and drawContent reads it by index 0 to
     * size the switcher.
     */
    private OPopupMenu addrsMenu;
    /**
     * Falls back to the bundled default head image when the cache returns null.
     */
    private Image contactHead;
    private Image contactHeadBgIcon;
    /**
     * Count shown in the header. It is nullable, and addChnlMessage treats null as 0.
     */
    private Integer msgNum;

    private OButtonEx newMsgBtn;
    private OButtonEx addContactBtn;
    /**
     * Height of the header strip. The scroll pane starts at this y and fills the rest of the
     * panel.
     */
    private int contactAreaHeight;

    private ChannelMessageListPanel msgListPane;
    private JScrollPane scrollPane;

    private OScrollBar scrollBar;

    /**
     * When false, paintComponent draws only the default background, so an empty or cleared panel
     * shows no header.
     */
    private boolean isDrawPane;

    private String btnTextHasCcontat;
    private String btnTextNoCcontat;
    private ChannelListDateTipAdapter adapter;
    /**
     * Set by mousePressed and advanced on each drag event, so every drag step uses the distance
     * from the previous event.
     */
    private Point lastDragPoint = null;
    /** 邮件列表中邮件选择更改监听器 */
    private List<ChannelCheckUpdateListener> checkListeners;

    /**
     * loadRes must run before addComp, because addComp reads adapterUtil and btnTextHasCcontat.
     */
    public ChannelMessageBlockPanel() {
        loadRes();
        setOpaque(false);
        setLayout(null);
        addComp();
        setFocusable(true);
        requestFocus();
    }

    /**
     * Creates the two header buttons hidden, and wraps the message list in a scroll pane that uses
     * a custom vertical bar.
     */
    private void addComp() {

        /** 添加新消息按钮 */
        newMsgBtn = new OButtonEx(btnTextHasCcontat, OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        newMsgBtn.setFocusable(false);
        newMsgBtn.setActionCommand("NEWMSG");
        newMsgBtn.addActionListener(this);
        add(newMsgBtn);
        // Shown only by initChnlMsgs, after the contacts are known.
        newMsgBtn.setVisible(false); // 在未获取到contact之前，不显示

        /** 添加联系人按钮 */
        addContactBtn = new OButtonEx(adapterUtil.getLocalString("Channel_Add_Contact"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        addContactBtn.setFocusable(false);
        addContactBtn.setActionCommand("addcontact");
        addContactBtn.addActionListener(this);
        add(addContactBtn);
        addContactBtn.setVisible(false); // 在未获取到contact之前，不显示

        /** 邮件列表 */
        msgListPane = new ChannelMessageListPanel();
        /*邮件列表相关的监听器*/
        this.msgListPane.addChannelCheckUpdateListener(this);
        // The list is the viewport's view. The list's own height, compared with the visible area,
        // decides whether scrolling and the date tip are active.
        scrollPane = new JScrollPane(msgListPane);
        scrollBar = new OScrollBar(JScrollBar.VERTICAL, adapterUtil.getGlobalColor("TEXT_LIGHT_GRAY"));
        // Each scroll change calls adjustmentValueChanged, which updates the date tip.
        scrollBar.addAdjustmentListener(this);
        // One unit step of the bar moves the view by 35 pixels.
        scrollBar.setUnitIncrement(35);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBar(scrollBar);
        scrollPane.setBorder(null);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setEnabled(true);
        scrollPane.setWheelScrollingEnabled(true);
        add(scrollPane);
    }

    /**
     * If the panel has no size yet, it takes the screen size minus the contact-list width and the
     * title, top and task bar heights. The buttons are then right-aligned near the bottom of the
     * header. Worked example: width 1000, right margin 20, add-contact width 100 gives x 880. With
     * space 5 and a new-message width of 120, the new-message x is 880 - 10 - 120 = 750. With a
     * header height of 80 and a button height of 30, both buttons sit at y 80 - 10 - 30 = 40.
     */
    private void layoutComp() {

        if (getWidth() == 0 || getHeight() == 0) {
            int listWidth = adapterUtil.getLocalBaseSize("CHANNEL_WORKPANE_CONTACTLIST_WIDTH");
            int desktopWidth = adapterUtil.screenWidth - listWidth;
            int desktopHeight = adapterUtil.screenHeight - adapterUtil.getGlobalBaseSize("TITLEBAR_HEIGHT")
                    - adapterUtil.getGlobalBaseSize("TOP_WORKPANE_HEIGHT") - adapterUtil.getGlobalBaseSize("TASKBAR_HEIGHT");

            Dimension desttopSize = new Dimension(desktopWidth, desktopHeight);
            setSize(desttopSize);
            setPreferredSize(desttopSize);
        }
        int w = getWidth();

        int rightMargin = adapterUtil.getLocalBaseSize("CHANNEL_CONTACT_INFO_BTN_RIGHT_MARGIN");
        int offsety = contactAreaHeight - space * 2 - addContactBtn.getDefaultSize().height;
        int offsetx = w - rightMargin - addContactBtn.getDefaultSize().width;
        int width = addContactBtn.getDefaultSize().width;
        int height = addContactBtn.getDefaultSize().height;
        addContactBtn.setBounds(offsetx, offsety, width, height);

        // The new-message button sits left of the add-contact button, with a gap of two spacing
        // units between them.
        offsetx = offsetx - space * 2 - newMsgBtn.getDefaultSize().width;

        newMsgBtn.setBounds(offsetx, offsety, newMsgBtn.getDefaultSize().width, newMsgBtn.getDefaultSize().height);

        scrollPane.setBounds(0, contactAreaHeight, getWidth(), getHeight() - contactAreaHeight);

    }

    /**
     * Turns on header painting, shows the buttons and lays out the children before the contacts
     * are read, so the buttons are placed even when there are no contacts.
     */
    @Override
    public void initChnlMsgs(List<ChannelMessage> msgs) {
        isDrawPane = true;
        newMsgBtn.setVisible(true);
        addContactBtn.setVisible(true);
        layoutComp();

        // 判断是否有多个联系人
        contacts = ChannelNativeCache.getCurContacts();

        // With several contacts, curContact is left as it is, so the header starts in the "all
        // messages" state with curContact null after a clearPage.
        if (contacts != null &&contacts.size() > 1) {
            // Stays empty when the channel type is none of default, draft or trashed.
            String allMsgsMenu="";
         // 根据当前管道类型显示"所有邮件"菜单文本
            if (ChannelNativeCache.getCurChannelType().equals(ChannelAppConstant.CHNL_MAIL_TYPE_DEFAULT)) {
                allMsgsMenu = adapterUtil.getLocalString("Channel_MsgBlock_Default_All");
            }
            if (ChannelNativeCache.getCurChannelType().equals(ChannelAppConstant.CHNL_MAIL_TYPE_DRAFT)) {
                allMsgsMenu = adapterUtil.getLocalString("Channel_MsgBlock_Draft_All");
            }
            if (ChannelNativeCache.getCurChannelType().equals(ChannelAppConstant.CHNL_MAIL_TYPE_TRASHED)) {
                allMsgsMenu = adapterUtil.getLocalString("Channel_MsgBlock_Trashed_All");
            }
            // The menu opens directly under the switcher, shifted left by one spacing unit. The
            // "changeAddr" action uses the same position.
            btnSwitch = new ODropDownButton(allMsgsMenu, null, ODropDownButton.ColorType.WHITE) {
                @Override
                public void showMenu() {
                    addrsMenu.show(ChannelMessageBlockPanel.this, btnSwitch.getX() - space, btnSwitch.getY() + btnSwitch.getHeight());
                }
            };
            btnSwitch.setForeground(adapterUtil.getGlobalColor("WHITE"));
            btnSwitch.setFocusable(false);
            add(btnSwitch);
            btnSwitch.setActionCommand("changeAddr");
            btnSwitch.addAcionListener(this);
            addrsMenu = new OPopupMenu();
            OMenuItem item = new OMenuItem(allMsgsMenu);
            item.setActionCommand("oneAddr");
            item.addActionListener(this);
            addrsMenu.add(item);
            // Every address item shares the "oneAddr" command. The handler finds the contact by
            // comparing the item text with each address.
            for (ChannelContact contact : contacts) {
                item = new OMenuItem(contact.getContactAddr());
                item.setActionCommand("oneAddr");
                item.addActionListener(this);
                addrsMenu.add(item);
            }
        } else if (contacts != null && !contacts.isEmpty()) {
            // A single contact becomes the current one at once, so no switcher is created.
            curContact = contacts.get(0);
        }
        if (contacts != null && !contacts.isEmpty()) {
            newMsgBtn.setText(btnTextHasCcontat);
            contactHead = ChannelContactHeadCache.getContactHead(curContact);
            // Add-contact is enabled only for a current contact whose getHasLinkPipsContact is
            // false, or whose getPipsContactid is null or blank. Otherwise, including when there
            // is no current contact, it is disabled.
            if(curContact!=null &&(!curContact.getHasLinkPipsContact()||curContact.getPipsContactid()==null ||"".equals(curContact.getPipsContactid().trim())))
                addContactBtn.setEnabled(true);
            else
                addContactBtn.setEnabled(false);
        } else {
            // Without contacts the button shows the no-contact label, and add-contact is disabled.
            newMsgBtn.setText(btnTextNoCcontat);
            addContactBtn.setEnabled(false);
        }
        if (contactHead == null)
            contactHead = adapterUtil.getLocalImage("channel/content/list/contacthead.png");
        // A null or empty list is not passed on, so the list panel keeps whatever it already
        // holds.
        if (msgs != null && !msgs.isEmpty()) {
            msgListPane.initChnlMsgs(msgs);
        }

        // The count is the number of child components in the list panel, not the size of msgs.
        msgNum = msgListPane.getComponentCount();
        repaint();
    }

    /**
     * A message the list already holds is ignored completely, with no repaint. A null message that
     * is not found changes nothing but still triggers a repaint.
     */
    public void addChnlMessage(ChannelMessage msg) {
        if(!(msgListPane.existChnlMessage(msg))){
            if (msg != null) {
                msgNum = (msgNum == null ? 0 : msgNum) + 1;
                msgListPane.addChnlMessage(msg);
            }
            repaint();
        }
    }

    /**
     * Does nothing for a message the list does not hold. When the count is 1, the method returns
     * before removing anything, so the count never goes from 1 to 0 here.
     */
    public void delChnlMessage(ChannelMessage delMsg) {
        if(!msgListPane.existChnlMessage(delMsg)){
            return;
        }
        if(msgNum - 1==0){
            return ;
        }
        msgNum -= 1;
        if (delMsg != null) {
            msgListPane.delChnlMessage(delMsg);
        }

        repaint();
    }

    /**
     * Passes the read flag for the given ids straight to the list panel.
     */
    public void markChnlMessage(List<String> msgIds, int read) {
        if(msgListPane != null){
            msgListPane.markChnlMessage(msgIds, read);
        }
    }

    /**
     * Returns the panel to the state it had before initChnlMsgs: contacts and head cleared,
     * switcher removed, buttons hidden, list emptied, scroll position at the top and header
     * painting turned off. Add-contact is re-enabled but stays hidden.
     */
    @Override
    public void clearPage() {

        contacts = null;
        curContact = null;
        contactHead = null;
        newMsgBtn.setText(btnTextHasCcontat);
        msgNum = 0;
        if (btnSwitch != null) {
            remove(btnSwitch);
            btnSwitch = null;
            addrsMenu = null;
        }
        newMsgBtn.setVisible(false);
        addContactBtn.setEnabled(true);
        addContactBtn.setVisible(false);
        msgListPane.clearPage();
        scrollBar.setValue(0);
        isDrawPane = false;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (isDrawPane) {
            // The graphics are optimized before drawing and the rendering is suspended after it,
            // so both header draws happen between these two calls.
            Graphics2D g2d = GraphicsHandler.optimizeGraphics(g);
            drawBackground(g2d);
            drawContent(g2d);
            GraphicsHandler.suspendRendering(g2d);
        }
    }

    /**
     * Fills the header strip with the selected-contact blue and draws a one-pixel separator on its
     * last row, at y = contactAreaHeight - 1. The caller's color and font are restored afterwards.
     */
    private void drawBackground(Graphics2D g2d) {
        int w = getWidth();

        Color clr = g2d.getColor();
        Font font = g2d.getFont();
        Rectangle rect = new Rectangle(0, 0, w, contactAreaHeight);
        g2d.setColor(adapterUtil.getLocalColor("CONTACTS_SELECTED_BLUE"));
        g2d.fill(rect);
        // 画线
        OriPainter.drawLine(g2d, new Point(0, contactAreaHeight - 1), new Point(w, contactAreaHeight - 1),
                adapterUtil.getGlobalColor("CANCEL_LIGHT_GRAY"), 1.0F);

        g2d.setColor(clr);
        g2d.setFont(font);
    }

    /**
     * The header is laid out left to right: the head background icon at six spacing units, the
     * head image 4 px further right, then the name, address and count text. Clip, color and font
     * are saved first and restored at the end.
     */
    private void drawContent(Graphics2D g2d) {
        Font font = g2d.getFont();
        Color clr = g2d.getColor();
        Shape clip = g2d.getClip();

        FontMetrics fmt = g2d.getFontMetrics();

        int w = getWidth();

        // The background icon is centered vertically. The head image is also centered but drawn 1
        // px higher.
        Double offsety = (contactAreaHeight - contactHeadBgIcon.getHeight(this)) / 2.0;
        int offsetx = space * 6;
        g2d.drawImage(contactHeadBgIcon, offsetx, offsety.intValue(), this);
        if (contactHead != null) {
            offsety = (contactAreaHeight - contactHead.getHeight(this)) / 2.0 - 1;
            offsetx += 4;
            g2d.drawImage(contactHead, offsetx, offsety.intValue(), this);
        }
        String contactNameStr = "";
        if (contacts != null && !contacts.isEmpty()) {
            // The name always comes from the first contact in the list, not from curContact, and a
            // null name is drawn as empty.
            contactNameStr = contacts.get(0).getContactName() == null ? "" : contacts.get(0).getContactName();

            g2d.setFont(adapterUtil.getGlobalFont("SUBJECT_FONT"));
            g2d.setColor(adapterUtil.getGlobalColor("WHITE"));
            fmt = g2d.getFontMetrics();

            // The name baseline sits about one third of the way into the free height. Example:
            // header 80 and font height 18 give 62/3 + 15.3 ≈ 35.97, drawn at y 35.
            offsety = (contactAreaHeight - fmt.getHeight()) * 0.3333333333333333 + fmt.getHeight() * 0.85;
            offsetx = space * 6 + contactHeadBgIcon.getWidth(this) + space * 4;

            // The name is cut to fit a third of the panel width. ChannelUtil.cutString does the
            // cutting against the current font metrics.
            int lwidth = w / 3;
            contactNameStr = fetchReadStringInArea(contactNameStr, lwidth, fmt);
            OriPainter.drawString(g2d, contactNameStr, offsetx, offsety.intValue());

            int wWidth = fmt.stringWidth(contactNameStr);

            g2d.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
            fmt = g2d.getFontMetrics();
            // Uses integer division for the first term. Example: header 80 and font height 14 give
            // 33 + 7.7 = 40.7, which becomes 40.
            offsety = (contactAreaHeight - fmt.getHeight()) / 2 + fmt.getHeight() * 0.55;
            // The address column starts two spacing units after the measured width of the drawn
            // name.
            offsetx = space * 6 + contactHeadBgIcon.getWidth(this) + space * 4 + wWidth + space * 2;

            // With several contacts no address text is painted. Instead the switcher button is
            // moved up by 0.85 of the font height, so its top lines up with the text row, and it
            // is sized to the current address, or to the "all" text when curContact is null, plus
            // seven spacing units.
            if (contacts.size() > 1) {
                OMenuItem item = (OMenuItem) addrsMenu.getComponent(0);
                int addrLength = fmt.stringWidth(item.getText());
                if (curContact != null) {
                    addrLength = fmt.stringWidth(curContact.getContactAddr());
                }
                offsety = offsety - fmt.getHeight() * 0.85;
                btnSwitch.setBounds(offsetx - space, offsety.intValue() + space / 2, addrLength + space * 7, fmt.getHeight());

            } else if (curContact != null) {
                String contactArrdStr = curContact.getContactAddr() == null ? "" : curContact.getContactAddr();
                lwidth = w / 4;
                contactArrdStr = fetchReadStringInArea(contactArrdStr, lwidth, fmt);
                OriPainter.drawString(g2d, contactArrdStr, offsetx, offsety.intValue());
            }

        }

        g2d.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        g2d.setColor(adapterUtil.getGlobalColor("WHITE"));
        fmt = g2d.getFontMetrics();
        // 条目数量
        offsety = (contactAreaHeight - fmt.getHeight()) * 0.6666666666666666 + fmt.getHeight() * 1.2;
        offsetx = space * 6 + contactHeadBgIcon.getWidth(this) + space * 4;
        String text = adapterUtil.getLocalString("Channel_MsgBlock_Msg");
        // The number is appended only when it is non-null and not negative, otherwise only the
        // label is drawn.
        if (msgNum != null && msgNum >= 0) {
            text += "" + msgNum;
        }
        OriPainter.drawString(g2d, text, offsetx, offsety.intValue());

        g2d.setClip(clip);
        g2d.setColor(clr);
        g2d.setFont(font);

    }

    private String fetchReadStringInArea(String sText, int width, FontMetrics fmt) {
        return ChannelUtil.cutString(sText, fmt, width);
    }

    /**
     * Picks the action by its command string. A null command is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand() == null) {
            return;
        }

        // 新建块
        if ("NEWMSG".equals(e.getActionCommand())) {
            // The draft is prefilled with the current contact when there is one, and opened as a
            // new tab in the create-message glass pane.
            ComplexMailMsgPanel msgPane = new ComplexMailMsgPanel();
            if (curContact != null) {
                msgPane.setToAddress(curContact);
            }
            ChannelNativeCache.getCreateMsgGlassPane().addTab(msgPane);
        } else if (e.getActionCommand().equals("addcontact")) {
            // Adding a contact needs a current contact, so in the "all" state the click does
            // nothing.
            if (curContact == null) {
                return;
            }
            // After the dialog saves a contact, the whole channel frame is refreshed.
            final AddContactFrame addFrame = AddContactDialog.showDialog(this.curContact, new AddContactDialog.CallBack() {
                @Override
                public void execute(ChannelContact channelContact) {
                    ChannelNativeCache.getChannelIFrame().refresh();
                }
            });
            // The frame is opened first and only then locked to the channel frame.
            addFrame.setFrameClass("ChannelIFrame");

            addFrame.setFrameIcon(GUIConstants.FRAMEICON_CHANNEL);
            addFrame.open();
            addFrame.lockFrame(ChannelNativeCache.getChannelIFrame());
        }
        /* 批量删除邮件 */
        else if (e.getActionCommand().equals("batchdelmsg")) {
            // Each contact gets its own deleteMessage call, so N contacts open N separate confirm
            // dialogs. An empty id selects messages without a contact.
            List<ChannelContact> curContacts = ChannelNativeCache.getCurContacts();
            if(curContacts!=null && !curContacts.isEmpty()){//用户添加了联系人的情况批量删除
                for(ChannelContact contact : curContacts){
                    this.deleteMessage(contact.getContactId());
                }
            }else{//没有联系人的批量删除
                this.deleteMessage("");
            }
        } else if (e.getActionCommand().equals("changeAddr")) {
            addrsMenu.show(ChannelMessageBlockPanel.this, btnSwitch.getX() - space, btnSwitch.getY() + btnSwitch.getHeight());
        } else if (e.getActionCommand().equals("oneAddr")) {
            // The "all" item's text matches no address, so it leaves curContact null. If two
            // contacts share an address, the last one in the list wins.
            OMenuItem item = (OMenuItem) e.getSource();
            curContact = null;
            for (ChannelContact contact : contacts) {
                if (contact.getContactAddr().equals(item.getText())) {

                    curContact = contact;
                }
            }
            btnSwitch.setText(item.getText());
            msgListPane.updateShow(curContact);
            // Re-applies the same add-contact rule as initChnlMsgs to the newly chosen contact.
            if(curContact!=null&&(!curContact.getHasLinkPipsContact()||curContact.getPipsContactid()==null || "".equals(curContact.getPipsContactid().trim())))
                addContactBtn.setEnabled(true);
            else
                addContactBtn.setEnabled(false);
            // The count is read again after the list has been filtered for the chosen contact.
            msgNum = msgListPane.getComponentCount();
            repaint();
        }
    }

    /**
     * 删除邮件前弹出确认框，确认后真实删除该联系人相关的邮件
     *
     * @param contactId 联系人ID，为空时删除没有联系人的邮件
     */
    private void deleteMessage(final String contactId){

        // Four prompt texts are possible: with or without a contact, each in a normal form or in a
        // "real delete" form for the trashed channel. A null or empty id counts as no contact.
        String alertStr = UIAdapterUtil.getInstance().getLocalString("Channel_DelMsg_ByContact_Alert");
        if(contactId == null || contactId.isEmpty()){
            alertStr = UIAdapterUtil.getInstance().getLocalString("Channel_DelMsg_noContact_Alert");
        }

        /*当前菜单是"已删除"菜单时,使用真实删除的提示*/
        String channelType = ChannelNativeCache.getCurChannelType();
        if(ChannelAppConstant.CHNL_MAIL_TYPE_TRASHED.equals(channelType)){
            alertStr = UIAdapterUtil.getInstance().getLocalString("Channel_RealDelMsg_ByContact_Alert");
            if(contactId == null || contactId.isEmpty()){
                alertStr = UIAdapterUtil.getInstance().getLocalString("Channel_RealDelMsg_noContact_Alert");
            }
        }

        final OConfirmFrame alertdialog = new OConfirmFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Del"),
                "ChannelIFrame", alertStr, OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true,
                true, false });

        // The Yes button's default handler is removed and replaced, so confirming closes the
        // dialog and then starts the deletion. The other buttons keep their default behaviour.
        alertdialog.getBtnYes().removeActionListener(alertdialog);
        alertdialog.getBtnYes().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) { // 批量删除
                alertdialog.close();
                doRealdelMsg(contactId);
            }
        });
        ChannelUtil.showDialogInApp(alertdialog);
    }

    /**
     * The glass panel is shown to block the frame while the query runs in the background. done()
     * runs on the event thread, hides the panel first, then deletes every returned message one at
     * a time and refreshes the frame. Any failure is logged, and the panel is already hidden by
     * then.
     */
    private void doRealdelMsg(final String contactId) { // 真实删除邮件
        final JComponent glasspanel = ChannelNativeCache.getChannelIFrame().getChannelGlassPanel();
        glasspanel.setVisible(true);
        SwingWorker<List<ChannelMessage>, List<ChannelMessage>> worker = new SwingWorker<List<ChannelMessage>, List<ChannelMessage>>() {

            @Override
            protected List<ChannelMessage> doInBackground() throws Exception {

                // The filter built by createQuerySql is passed under the MSGQUERYSQL key to the
                // processor's query.
                JSONObject query = new JSONObject();
                query.put("MSGQUERYSQL", createQuerySql(contactId));
                List<ChannelMessage> list = ChannelProcessor.queryMessageBySql(query);
                return list;
            }

            @Override
            protected void done() {
                try {
                    glasspanel.setVisible(false);
                    List<ChannelMessage> filterMsgs = get();
                    if (filterMsgs != null && !filterMsgs.isEmpty()) {
                        for (ChannelMessage mag : filterMsgs) {
                            doRealdelMsgDB(mag);
                        }
                    }
                    //真实删除邮件之后,刷新整个界面
                    ChannelNativeCache.getChannelIFrame().refresh();
                } catch (Exception ex) {
                    OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
                }

            }
        };
        worker.execute();
    }

    /**
     * Deletes one message by its MESSAGEID. If the message was not yet trashed, it is marked
     * trashed locally and the account's count goes down by one, except for drafts. Failures are
     * logged per message, so the caller's loop goes on with the next one.
     */
    private void doRealdelMsgDB(ChannelMessage mag) {
        try {
            JSONObject data = new JSONObject();
            data.put("MESSAGEID", mag.getMessageID());
            ChannelProcessor.delMessage(data);
            // 如果邮件没有被移动到已删除,则邮件统计数减1
            if (!mag.hasTrashed()) {
                mag.setTrashed(true);
                // 草稿箱邮件不计入统计
                if (!mag.hasDrafted()) {
                    AccountMsgStatisManager.getInstance().notifyAccountMsgStatis(-1, mag.getAccountId());
                }
            }
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    /**
     * 创建查询邮件SQL：使用联系人，账户ID和邮件的标志位进行组合
     */
    private String createQuerySql(String contactID) {
        // Builds a filter in four parts: the flag condition for the channel type, an optional
        // account clause, the contact or no-contact clause, and a newest-first ordering. Example:
        // default channel, account A1 and id x@y give the flags condition, then accountId='A1',
        // then fromAddr, toAddr or extensions.CC equal to 'x@y', then the ordering.
        String flagsSql = "";
        // A missing current account gives an empty id, and the account clause is then left out.
        String accountID = ChannelNativeCache.getCurChannelAccount() == null ? "" : ChannelNativeCache.getCurChannelAccount()
            .getId();
        String channelType = ChannelNativeCache.getCurChannelType();
        //正常管道删除 --》 正常管道/ 草稿管道删除--》 草稿管道
        if (ChannelAppConstant.CHNL_MAIL_TYPE_DEFAULT.equals(channelType)) {
            flagsSql = " flags.DRAFT=0 and flags.TRASHED=0 ";
        } else if (ChannelAppConstant.CHNL_MAIL_TYPE_DRAFT.equals(channelType)) {
            flagsSql = " flags.DRAFT=1 and flags.TRASHED=0 ";
        } else if (ChannelAppConstant.CHNL_MAIL_TYPE_TRASHED.equals(channelType)) {
            flagsSql = " flags.TRASHED=1 ";
        }else{//默认为普通管道
            flagsSql = " flags.DRAFT=0 and flags.TRASHED=0 ";
        }

        // 获取查询将要使用的SQL
        StringBuilder sbu = new StringBuilder();

        // 设置邮件标志位
        sbu.append(flagsSql);
        // 设置邮件账户信息
        if (!accountID.trim().isEmpty()) {
            sbu.append(" and accountId='").append(accountID).append("' ");
        }
        // 所选联系人可以是发件人,收件人或抄送人
        if (contactID != null && !contactID.isEmpty()) {
            // Single quotes are doubled so the id stays inside its string literal. Example: o'neil
            // becomes o''neil.
            String quotedId = contactID.replace("'", "''");
            sbu.append(" and (fromAddr='").append(quotedId).append("' or  ").append("toAddr='").append(quotedId)
                .append("' or extensions.CC='").append(quotedId).append("') ");
        } else {
            //如果联系人ID没有的情况
            sbu.append(" and  ").append("toAddr=null and extensions.CC=null ");
        }
        // 设置邮件排序
        sbu.append("order by receivedDate desc");
        return sbu.toString();
    }

    public List<ChannelContact> getContacts() {
        return contacts;
    }

    public Image getContactHead() {
        return contactHead;
    }

    /**
     * Asks the list which date sits at the new scroll value. A null date hides the tip. The tip is
     * created once and updated after that.
     */
    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        Date listCurrentDate = msgListPane.getListCurrentDate(e.getValue());
        if(listCurrentDate==null){
            if(adapter!=null&&adapter.isVisible()){
                adapter.setVisible(false);
            }
            return;
        }
        if (adapter == null) {
            adapter = new ChannelListDateTipAdapter(listCurrentDate);
        } else {
            adapter.setListCurrentDate(listCurrentDate);
        }
        // The tip is shown only while the list is taller than the visible area, which is the panel
        // minus the header and 26 px. Its y maps the scroll value proportionally onto that area.
        // Example: list 2000, view 500 and value 400 give 400 / 2000 × 500 = 100. Halves round up,
        // so 99.5 becomes 100.
        double requestHeight = msgListPane.getHeight();
        double viewHeight = this.getHeight() - contactAreaHeight - 26;
        if (scrollBar.isVisible() && requestHeight > viewHeight) {
            Double scrollBarY = (scrollBar.getValue() + 0.0) / requestHeight * viewHeight;
            BigDecimal cimal = new BigDecimal(scrollBarY);
            adapter.setVisible(true);
            adapter.showByCom(scrollBar, cimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        }
    }

    /**
     * Moves the bar against the drag, so the content follows the pointer. Example: dragging down
     * 30 px lowers the value by 30. Nothing happens unless the list is taller than the visible
     * area.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        double requestHeight = msgListPane.getHeight();
        double viewHeight = this.getHeight() - contactAreaHeight - 26;
        if (scrollBar.isVisible() && requestHeight > viewHeight) {
        Point p = e.getPoint();
            int diffy = p.y - lastDragPoint.y;
        lastDragPoint = e.getPoint();
        scrollBar.setValue(scrollBar.getValue() - diffy);
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Records where the drag starts, for the first mouseDragged step.
        lastDragPoint = e.getPoint();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Loads the adapter, spacing, header height, head background icon and button labels. The
     * constructor runs this before anything else.
     */
    private void loadRes() {
        adapterUtil = UIAdapterUtil.getInstance();

        space = adapterUtil.getGlobalBaseSize("SPACING");

        contactHeadBgIcon = adapterUtil.getLocalImage("channel/content/list/contactheadbg.png");

        contactAreaHeight = adapterUtil.getLocalBaseSize("CHANNEL_CONTACT_INFO_AREA_HEIGHT");

        btnTextHasCcontat = adapterUtil.getLocalString("Channel_MsgBlock_NewMsg_HasContact");

        // The no-contact label is padded with two spaces on each side.
        btnTextNoCcontat = "  " + adapterUtil.getLocalString("Channel_MsgBlock_NewMsg_NoContact") + "  ";

    }

    /**
     * 设置是否选择所有邮件
     */
    public void checkAllMsg(boolean checked){
        // Checks or unchecks every message in the list at once.
        this.msgListPane.checkAll(checked);
    }

    /**
     * 邮件列表相关的方法*/
    public void addChannelCheckUpdateListener(ChannelCheckUpdateListener listener){
        // The list is created on first registration. The same listener can be added twice and will
        // then be notified twice.
        if(this.checkListeners == null){
            this.checkListeners = new ArrayList<ChannelCheckUpdateListener>();
        }
        this.checkListeners.add(listener);
    }
    public void removeChannelCheckUpdateListener(ChannelCheckUpdateListener listener){
        // Removes a single occurrence. Doing so before any registration is a no-op.
        if(this.checkListeners == null){
            return;
        }
        this.checkListeners.remove(listener);
    }
    /**
     * Notifies listeners in registration order. A listener must not add or remove listeners during
     * the callback, because the ArrayList iterator fails on concurrent modification.
     */
    private void fireChannelCheckUpdateEvent(ChannelCheckUpdateEvent event){
        if(this.checkListeners == null){
            return;
        }
        for(ChannelCheckUpdateListener l : this.checkListeners){
            l.checkUpdated(event);
        }
    }
    /**
     * 监听邮件列表选择变化,并且向ChannelIFrame传递 */
    @Override
    public void checkUpdated(ChannelCheckUpdateEvent event) {
        // This panel is registered on the message list in addComp, so check changes in the list
        // reach this panel's listeners unchanged.
        this.fireChannelCheckUpdateEvent(event);
    }
}
