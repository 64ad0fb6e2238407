/*
 * Sets up the shared state behind one channel message pane: icons, sizes, a colour, localized
 * action labels, and then the contacts, display name and avatars for the message. The constructor
 * calls loadRes first, because every later step reads images and sizes through adapterUtil. It
 * then picks a layout direction and fills contacts from whichever component the desktop is
 * showing, either a block panel or a search pane. Per-mailbox action buttons are held as parallel
 * image and text lists. The public fields, such as the rectangles, flags and maps, stay open for
 * code outside this class to set and read while painting and handling input.
 */
package com.dordenia.app.channel.view.element;

import com.dordenia.app.channel.cache.ChannelContactHeadCache;
import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.view.channel.ChannelMessageBlockPanel;
import com.dordenia.app.channel.view.channel.ChannelMessageSearchPane;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * 渠道消息界面基类，主要兼容接收、发送、草稿箱、废箱消息面板
 */
public class ChannelMessageBasePane extends JPanel {

    /**
     * Set to RIGHT_TO_LEFT in the constructor when the message is sent; every other message keeps
     * LEFT_TO_RIGHT.
     */
    public LayoutDirection mDirection = LayoutDirection.LEFT_TO_RIGHT;

    public static enum LayoutDirection {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT
    }

    /**
     * The message this pane shows; the constructor dereferences it at once, so it must not be
     * null.
     */
    public ChannelMessage chnlMsg;

    /**
     * Shared UIAdapterUtil instance, assigned in loadRes before any other use.
     */
    public UIAdapterUtil adapterUtil;

    public int space;

    /**
     * Contacts tied to the message: the sender for received mail, matching To and CC recipients
     * for sent mail, and empty for drafts and trash.
     */
    public List<ChannelContact> contacts;

    public Image iconUnchecked;

    public Image iconChecked;

    public Image iconEnlarged;

    public Image iconNormal;

    public Rectangle checkRectangle;

    public boolean checked = false;

    public Image contactHead;

    public Image contactHeadBgIcon;

    public Image userImage;

    public Image leftArray;

    public Image leftArrayUnread;

    public Image rightArray;

    public int cornerSize;

    public int borderSize;

    public Color borderColor;

    /**
     * Shows month, day, weekday and time; the weekday text depends on the default locale.
     */
    public SimpleDateFormat msgDateFormat = new SimpleDateFormat("MM/dd(E) HH:mm");

    /**
     * Same as msgDateFormat but with a four-digit year in front.
     */
    public SimpleDateFormat msgDateFormat_attYear = new SimpleDateFormat("yyyy/MM/dd(E) HH:mm");

    public Image iconExpanded;

    public Image iconFoldered;

    public Image iconAttach;

    /**
     * Action types, each holding its label, which is resolved through UIAdapterUtil once, when the
     * enum class is first initialized.
     */
    public enum ChnlMsgOperateType {
        OPER_EXPANDED(UIAdapterUtil.getInstance().getLocalString("Channel_Msg_OPER_EXPANDED")),
        OPER_ENLARGED(UIAdapterUtil.getInstance().getLocalString("Channel_Msg_OPER_ENLARGED")),
        OPER_REPLAY(UIAdapterUtil.getInstance().getLocalString("Channel_Msg_OPER_REPLAY")),
        OPER_REPLAYALL(UIAdapterUtil.getInstance().getLocalString("Channel_Msg_OPER_REPLAYALL")),
        OPER_FORWARD(UIAdapterUtil.getInstance().getLocalString("Channel_Msg_OPER_FORWARD")),
        OPER_SAVE(UIAdapterUtil.getInstance().getLocalString("Channel_Msg_OPER_SAVE")),
        OPER_MARK(UIAdapterUtil.getInstance().getLocalString("Channel_Msg_OPER_MARK")),
        OPER_ALARM(UIAdapterUtil.getInstance().getLocalString("Channel_Msg_OPER_ALARM")),
        OPER_DELETE(UIAdapterUtil.getInstance().getLocalString("Channel_Msg_OPER_DELETE")),
        OPER_EDIT(UIAdapterUtil.getInstance().getLocalString("Channel_Msg_OPER_EDIT")),
        OPER_RESTORE(UIAdapterUtil.getInstance().getLocalString("Channel_Msg_OPER_RESTORE"));
        private String operName;

        private ChnlMsgOperateType(String operName) {
            this.operName = operName;
        }

        /**
         * Linear search over all constants by localized label, so it only matches text built from
         * the same resource keys and locale; it returns null when nothing matches.
         */
        public static ChnlMsgOperateType getTypeByName(String name) {
            for (ChnlMsgOperateType type : ChnlMsgOperateType.values()) {
                if (type.getOperName().equals(name)) {
                    return type;
                }
            }
            return null;
        }

        public String getOperName() {
            return operName;
        }
    }

    public Image iconDelete;

    public Image iconForword;

    public Image iconMark;

    public Image iconAlarm;

    public Image iconReplay;

    public Image iconReplayAll;

    public Image iconSave;

    public Image iconEdit;

    public Image iconRestore;

    /**
     * The four image lists and the four text lists are filled by field initializers before the
     * constructor body runs, so loadRes can append to them. Image and text entries with the same
     * index describe the same button.
     */
    public List<Image> imageReceiveGroup = new LinkedList<Image>();

    public List<Image> imageSendGroup = new LinkedList<Image>();

    public List<Image> imageDraftGroup = new LinkedList<Image>();

    public List<Image> imageTrashGroup = new LinkedList<Image>();

    public List<String> textReceiveGroup = new LinkedList<String>();

    public List<String> textSendGroup = new LinkedList<String>();

    public List<String> textDraftGroup = new LinkedList<String>();

    public List<String> textTrashGroup = new LinkedList<String>();

    public int contentAreaH;

    public int contentImageAreaH;

    public int attachAreaH;

    public int attImgH;

    public int msgDetailAttachAreaH;

    /**
     * An EnumMap iterates in enum declaration order, not insertion order.
     */
    public EnumMap<ChnlMsgOperateType, Rectangle> mFuncs = new EnumMap<ChnlMsgOperateType, Rectangle>(ChnlMsgOperateType.class);

    /**
     * Rectangle has value-based equals and hashCode, so changing a rectangle after it is used as a
     * key makes its entry unreachable.
     */
    public Map<Rectangle, String> tips = new HashMap<Rectangle, String>();

    /**
     * Boxed Booleans start as false; pressed, hover and selected start as null and are set to
     * false in loadRes.
     */
    public Boolean expanded = false;

    public Boolean enlarged = false;

    public int expandSize;

    public int expandSizeA;

    /**
     * Null until other code assigns it, as are attachments; readers must check for null.
     */
    public Map<URL, String> showImeUrls = null;

    public List<Attachment> attachments = null;

    public Boolean pressed;
    public Boolean hover;
    public Boolean selected;

    // 高亮关键字
    public String searchKey;

    public Map<String, String> drawTextMap;

    public Map<String, Rectangle> effects;

    public boolean noMsgContent;

    /**
     * Starts as an empty string, so the name stays empty when no contact or account is resolved.
     */
    public String contactNameStr = "";

    public Rectangle contactNameRect;

    /**
     * Each message status takes a separate branch: received, sent, or neither (draft or trash).
     * Only the received and sent branches consult the desktop's current component.
     */
    public ChannelMessageBasePane(ChannelMessage msg) {
        // Must run first, because the later default-image lookups go through adapterUtil, which
        // stays null until loadRes sets it.
        loadRes();
        drawTextMap = new HashMap<String, String>();
        effects = new HashMap<String, Rectangle>();
        noMsgContent = false;
        setOpaque(false);
        // A null layout means any child components need explicit bounds.
        setLayout(null);
        this.chnlMsg = msg;
        if (this.chnlMsg.isSent()) {
            mDirection = LayoutDirection.RIGHT_TO_LEFT;
        }
        contacts = new ArrayList<ChannelContact>();
        if (msg.isReceived()) {
            // The current component decides the lookup. If it is neither a block panel nor a
            // search pane, no contact is found and the avatar falls back to the default image.
            JComponent currentPane = ChannelNativeCache.getDesktop().getCurrentShowComp();
            if (currentPane instanceof ChannelMessageBlockPanel) {
                ChannelMessageBlockPanel blockPane = (ChannelMessageBlockPanel) currentPane;
                // Takes only the first contact whose id equals the sender address, then stops.
                for (ChannelContact curContact : blockPane.getContacts()) {
                    if (curContact.getContactId().equals(msg.getFromAddr())) {
                        contacts.add(curContact);
                        break;
                    }
                }
                if (contacts.size() > 0) {
                    contactNameStr = contacts.get(0).getContactName();
                }
                // The avatar comes from the block panel even when no contact matched.
                contactHead = blockPane.getContactHead();
            } else if (currentPane instanceof ChannelMessageSearchPane) {
                // The search pane has no contact list, so the avatar is looked up by address
                // first, and then by the contact object if the address gave none.
                contactHead = ChannelContactHeadCache.getContactHead(msg.getFromAddr());
                ChannelContact fromContact = ChannelProcessor.queryChannelContact(msg.getFromAddr());
                if (fromContact != null) {
                    contacts.add(fromContact);
                }
                if (contacts.size() > 0) {
                    contactNameStr = contacts.get(0).getContactName();
                }
                if (contactHead == null && contacts.size() > 0) {
                    contactHead = ChannelContactHeadCache.getContactHead(contacts.get(0));
                }
            }
            // Fallback for every received-message case where no avatar was found.
            if (contactHead == null) {
                contactHead = adapterUtil.getLocalImage("channel/content/list/contacthead.png"); // 联系人默认头像
            }
        } else if (msg.isSent()) {
            // 发件箱时显示为自己的头像
            JComponent currentPane = ChannelNativeCache.getDesktop().getCurrentShowComp();
            if (currentPane instanceof ChannelMessageBlockPanel) {
                ChannelMessageBlockPanel blockPane = (ChannelMessageBlockPanel) currentPane;
                // Guards against a block panel with no contact list. A contact is added when its
                // id appears in either the To or the CC list.
                if (blockPane.getContacts() != null) {
                    for (ChannelContact curContact : blockPane.getContacts()) {
                        if ((msg.getToAddr() != null && msg.getToAddr().contains(curContact.getContactId()))
                                || (msg.getCC() != null && msg.getCC().contains(curContact.getContactId()))) {
                            contacts.add(curContact);
                        }
                    }
                }
            } else if (currentPane instanceof ChannelMessageSearchPane) {
                // Merges To and CC into one list, skipping whichever is null.
                List<String> addrs = new ArrayList<String>();
                if (msg.getToAddr() != null) {
                    addrs.addAll(msg.getToAddr());
                }
                if (msg.getCC() != null) {
                    addrs.addAll(msg.getCC());
                }
                if (addrs != null && !addrs.isEmpty()) {
                    for (String addr : addrs) {
                        // Each address is queried through ChannelProcessor, and only addresses
                        // that resolve to a contact are added.
                        if (ChannelProcessor.queryChannelContact(addr) != null) {
                            contacts.add(ChannelProcessor.queryChannelContact(addr));
                        }
                    }
                }
            }

            // Sent messages show the current user's avatar in userImage; contactHead is left unset
            // in this branch.
            userImage = ChannelNativeCache.getCurUserHeadImage();
            if (userImage == null) {
                userImage = adapterUtil.getLocalImage("channel/content/list/contacthead.png");
            }
            if (msg.getAccountId() != null) {
                List<ChannelAccount> curenChnlAccounts = ChannelNativeCache.getChnlDesktopBar().getChnlAccChangeCtlr().getCurenChnlAccounts();
                // The loop does not stop at a match, so if several accounts share the id, the last
                // one's display name wins.
                for (ChannelAccount channelAccount : curenChnlAccounts) {
                    if (channelAccount.getId().equals(msg.getAccountId())) {
                        contactNameStr = channelAccount.getDisplyname();
                    }
                }
            }
        } else {
            // 草稿箱或废箱
            if (contactHead == null) {
                // Draft and trash panes do no contact lookup, so both images start null here and
                // take the default avatar.
                contactHead = adapterUtil.getLocalImage("channel/content/list/contacthead.png");
            }
            if (userImage == null) {
                userImage = adapterUtil.getLocalImage("channel/content/list/contacthead.png");
            }
        }
    }

    private void loadRes() {
        adapterUtil = UIAdapterUtil.getInstance();
        space = adapterUtil.getGlobalBaseSize("SPACING");
        cornerSize = adapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
        // Fixed at 2 rather than read from the size tables like the other dimensions.
        borderSize = 2;
        borderColor = adapterUtil.getGlobalColor("DEEP_ORANGE");
        contactHeadBgIcon = adapterUtil.getLocalImage("channel/content/list/contactheadbg.png");
        iconUnchecked = adapterUtil.getLocalImage("channel/content/mail/unchecked.png");
        iconChecked = adapterUtil.getLocalImage("channel/content/mail/checked.png");
        iconEnlarged = adapterUtil.getLocalImage("channel/content/list/enlarged.png");
        iconNormal = adapterUtil.getLocalImage("channel/content/list/normal.png");
        leftArray = adapterUtil.getLocalImage("channel/content/mail/leftarray.png");
        leftArrayUnread = adapterUtil.getLocalImage("channel/content/mail/leftarray_unread.png");
        rightArray = adapterUtil.getLocalImage("channel/content/mail/rightarray.png");
        iconExpanded = adapterUtil.getLocalImage("channel/content/list/expanded.png");
        iconFoldered = adapterUtil.getLocalImage("channel/content/list/foldered.png");
        iconAttach = adapterUtil.getLocalImage("channel/content/mail/attach.png");
        iconDelete = adapterUtil.getLocalImage("channel/content/mail/delete.png");
        iconForword = adapterUtil.getLocalImage("channel/content/mail/forword.png");
        iconMark = adapterUtil.getLocalImage("channel/content/mail/mark.png");
        iconAlarm = adapterUtil.getLocalImage("channel/content/mail/todo_blue.png");
        iconReplay = adapterUtil.getLocalImage("channel/content/mail/replay.png");
        iconReplayAll = adapterUtil.getLocalImage("channel/content/mail/replayall.png");
        iconSave = adapterUtil.getLocalImage("channel/content/mail/save.png");
        iconEdit = adapterUtil.getLocalImage("channel/content/mail/edit.png");
        iconRestore = adapterUtil.getLocalImage("channel/content/mail/reduct.png");

        /**
         * 收件箱分组按钮组（操作顺序：左右）
         */
        imageReceiveGroup.add(iconDelete);
        // Receive group order: delete, alarm, mark, save, forward, reply-all, reply (seven
        // entries).
        imageReceiveGroup.add(iconAlarm);
        imageReceiveGroup.add(iconMark);
        imageReceiveGroup.add(iconSave);
        imageReceiveGroup.add(iconForword);
        imageReceiveGroup.add(iconReplayAll);
        imageReceiveGroup.add(iconReplay);

        /**
         * 发件箱分组按钮组（操作顺序：左右）
         */
        imageSendGroup.add(iconDelete);
        // Same as the receive group but without mark, so six entries.
        imageSendGroup.add(iconAlarm);
        imageSendGroup.add(iconSave);
        imageSendGroup.add(iconForword);
        imageSendGroup.add(iconReplayAll);
        imageSendGroup.add(iconReplay);

        /**
         * 草稿箱分组按钮组（操作顺序：左右）
         */
        imageDraftGroup.add(iconDelete);
        imageDraftGroup.add(iconEdit);

        /**
         * 废箱分组按钮组（操作顺序：左右）
         */
        imageTrashGroup.add(iconDelete);
        imageTrashGroup.add(iconRestore);

        /**
         * 收件箱分组按钮组（操作顺序：左右）
         */
        textReceiveGroup.add(adapterUtil.getLocalString("Channel_Msg_OPER_DELETE"));
        // These labels use the same resource keys as ChnlMsgOperateType, so getTypeByName can map
        // an entry back to its type.
        textReceiveGroup.add(adapterUtil.getLocalString("Channel_Msg_OPER_ALARM"));
        textReceiveGroup.add(adapterUtil.getLocalString("Channel_Msg_OPER_MARK"));
        textReceiveGroup.add(adapterUtil.getLocalString("Channel_Msg_OPER_SAVE"));
        textReceiveGroup.add(adapterUtil.getLocalString("Channel_Msg_OPER_FORWARD"));
        textReceiveGroup.add(adapterUtil.getLocalString("Channel_Msg_OPER_REPLAYALL"));
        textReceiveGroup.add(adapterUtil.getLocalString("Channel_Msg_OPER_REPLAY"));

        /**
         * 发件箱分组按钮组（操作顺序：左右）
         */
        textSendGroup.add(adapterUtil.getLocalString("Channel_Msg_OPER_DELETE"));
        // Must stay in step with imageSendGroup, index by index.
        textSendGroup.add(adapterUtil.getLocalString("Channel_Msg_OPER_ALARM"));
        textSendGroup.add(adapterUtil.getLocalString("Channel_Msg_OPER_SAVE"));
        textSendGroup.add(adapterUtil.getLocalString("Channel_Msg_OPER_FORWARD"));
        textSendGroup.add(adapterUtil.getLocalString("Channel_Msg_OPER_REPLAYALL"));
        textSendGroup.add(adapterUtil.getLocalString("Channel_Msg_OPER_REPLAY"));

        /**
         * 草稿箱分组按钮组（操作顺序：左右）
         */
        textDraftGroup.add(adapterUtil.getLocalString("Channel_Msg_OPER_DELETE"));
        textDraftGroup.add(adapterUtil.getLocalString("Channel_Msg_OPER_EDIT"));

        /**
         * 废箱分组按钮组（操作顺序：左右）
         */
        textTrashGroup.add(adapterUtil.getLocalString("Channel_Msg_OPER_DELETE"));
        textTrashGroup.add(adapterUtil.getLocalString("Channel_Msg_OPER_RESTORE"));

        contentAreaH = adapterUtil.getLocalBaseSize("CHANNEL_MSGLIST_NORMALMSG_CONTENT_HEIGHT");
        contentImageAreaH = adapterUtil.getLocalBaseSize("CHANNEL_MSGLIST_IMGMSG_CONTENT_HEIGHT");
        attachAreaH = adapterUtil.getLocalBaseSize("CHANNEL_MSGLIST_NORMALMSG_ATTACHMENT_HEIGHT");
        attImgH = adapterUtil.getLocalBaseSize("CHANNEL_MSGLIST_IMGMSG_IMAGE_WIDTH");
        // Also subtracted below. expandSizeA is the screen height minus the title bar, top work
        // pane, task bar and contact info area, and minus eight spacings. With a 1080 screen,
        // heights 40, 60, 50 and 100, and a space of 10, it is 1080-40-60-50-100-80=750. With an
        // attachment area of 120, expandSize is then 630.
        msgDetailAttachAreaH = adapterUtil.getLocalBaseSize("CHANNEL_MSGDETAIL_ATTACH_HEIGHT");

        // 展开高度最大值
        expandSizeA = adapterUtil.screenHeight - adapterUtil.getGlobalBaseSize("TITLEBAR_HEIGHT")
                - adapterUtil.getGlobalBaseSize("TOP_WORKPANE_HEIGHT") - adapterUtil.getGlobalBaseSize("TASKBAR_HEIGHT")
                - adapterUtil.getLocalBaseSize("CHANNEL_CONTACT_INFO_AREA_HEIGHT") - space * 4 * 2;
        // 基本展开高度
        expandSize = expandSizeA - msgDetailAttachAreaH;

        // These flags become false here, during construction, before any subclass code runs.
        pressed = false;
        hover = false;
        selected = false;

    }

    public String getSearchKey() {
        return searchKey;
    }

    /**
     * Only stores the keyword; nothing in this class repaints, so the caller must trigger any
     * visual update.
     */
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }
}
