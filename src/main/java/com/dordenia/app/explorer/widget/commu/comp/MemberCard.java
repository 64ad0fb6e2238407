/*
 * Shows one chat-room member as a card with avatar, name, user id, mobile number, how the member
 * joined and a button that either adds the member to the contacts or opens the existing contact.
 * The constructor builds the labels and fills them through init, which also runs again on the
 * Swing thread when an optional background refresh returns fresh member data. The custom layout
 * calls layoutComp, which places every child from its minimum size. The button's action command,
 * set in init, decides whether actionPerformed adds or opens the contact, and it hides the given
 * popup menu afterwards.
 */
package com.dordenia.app.explorer.widget.commu.comp;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.commu.CommuRoomFrame;
import com.dordenia.app.explorer.widget.commu.member.MembersFrame;
import com.dordenia.app.explorer.widget.commu.member.MembersPane;
import com.dordenia.app.explorer.widget.commu.util.AvatarCache;
import com.dordenia.app.explorer.widget.commu.util.CommuCache;
import com.dordenia.app.explorer.widget.commu.util.CommuUtils;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Its own action listener, registered on the contacts button only.
 */
public class MemberCard extends JComponent implements ActionListener {

    private UIAdapterUtil adapter;
    private CommuMember member;

    private JLabel avatar;
    private JLabel name;
    private JLabel dordeniaId;
    private JPanel line;
    private JLabel phoneNumber;
    private JLabel joinWayTipPre;
    private JLabel joinUserName;
    private JLabel joinWayTipPost;
    private JButton contacts;

    /**
     * Base spacing from the global UI sizes; layoutComp uses twice this as its main gap.
     */
    private int space;

    /**
     * Passed as "lockFrame" in the map sent to the contact editor.
     */
    private OBaseFrame lockFrame;
    /**
     * Inviting member, read only for its full name when the join type is 2 or 3.
     */
    private CommuMember joinMember;
    /**
     * Shown as the inviter's name when joinMember is null or has no full name.
     */
    private String joinMemberId;
    private OPopupMenu popupMenu;

    /**
     * The popup menu may be null. When reflesh is true the member is fetched again off the Swing
     * thread and the card is filled twice: first from m, then from the refreshed copy.
     */
    public MemberCard(CommuMember m, CommuMember joinMember, String joinMemberId
            , OBaseFrame lockFrame, OPopupMenu popupMenu, boolean reflesh) {
        member = m;
        this.joinMember = joinMember;
        this.joinMemberId = joinMemberId;
        this.lockFrame = lockFrame;
        this.popupMenu = popupMenu;

        adapter = UIAdapterUtil.getInstance();

        space = adapter.getGlobalBaseSize("SPACING");

        // Layout is delegated to layoutComp, which sets absolute bounds, so it runs on each
        // revalidate.
        setLayout(new CommuUtils.LayoutAdapter() {
            @Override
            public void layoutContainer(Container parent) {
                layoutComp();
            }
        });

        avatar = new JLabel();
        name = new JLabel();
        name.setFont(adapter.getLocalFont("COMMU_BASIC_FONT"));

        dordeniaId = new JLabel();
        dordeniaId.setFont(adapter.getLocalFont("COMMU_SMALL_FONT"));

        line = new JPanel();
        line.setOpaque(true);
        line.setBackground(Color.GRAY);

        phoneNumber = new JLabel();
        phoneNumber.setFont(
                adapter.getLocalFont("COMMU_MIDDLE_FONT"));

        joinWayTipPre = new JLabel();
        joinWayTipPre.setFont(
                adapter.getLocalFont("COMMU_MIDDLE_FONT"));
        // Only the prefix is fixed; the suffix text depends on the join type and is set in init.
        joinWayTipPre.setText(
                adapter.getLocalString("Commu_Contacts_JoinWayTip_Pre"));

        joinWayTipPost = new JLabel();
        joinWayTipPost.setFont(
                adapter.getLocalFont("COMMU_MIDDLE_FONT"));

        joinUserName = new JLabel();
        joinUserName.setFont(
                adapter.getLocalFont("COMMU_MIDDLE_FONT"));

        contacts = new JButton();
        contacts.setBackground(adapter.getGlobalColor("WHITE"));
        contacts.setFont(adapter.getLocalFont("COMMU_BIG_FONT"));
        contacts.setBorder(BorderFactory.createLineBorder(adapter.getGlobalColor("DEEP_BLUE")));

        add(avatar);
        add(name);
        add(line);
        add(dordeniaId);
        add(phoneNumber);
        add(joinWayTipPre);
        add(joinWayTipPost);
        add(joinUserName);
        add(contacts);

        // The contacts listener is added after init, so setting the action command there fires
        // nothing.
        init(member);

        contacts.addActionListener(this);

        if (reflesh) {
            // The service call runs on the shared pool so the UI thread does not wait on it.
            FixedThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    CommuMember mem = CommuService.getInstance()
                            .refreshMemberById(member.getMemberId());
                    if (mem != null) {
                        BufferedImage img = null;

                        // The decoded avatar goes into the cache before init runs, so init finds
                        // it there under the user id and does not decode it again.
                        if (mem.getAvatar() != null) {
                            try {
                                img = ImageIO.read(new ByteArrayInputStream(
                                        mem.getAvatar()));
                            } catch (Exception ex) {
                                OriLog.getLogger(MemberCard.class)
                                        .error(OriLog.logStack(ex));
                            }
                        }
                        if (img != null) {
                            AvatarCache.getInstance()
                                    .putMemb(mem.getUserId(), img);
                        }
                    }
                    // Swing components are touched only on the event thread. The runnable is
                    // posted even when the refresh returned null, and then it does nothing.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            if (mem == null) {
                                return;
                            }
                            init(mem);
                            revalidate();
                            repaint();

                            // Each open members frame and each open room frame is refreshed, so
                            // the new name and avatar appear outside this card too.
                            Map<String, MembersFrame> frames = CommuCache
                                    .getMembers();
                            for (Map.Entry<String, MembersFrame> entry : frames
                                    .entrySet()) {
                                entry.getValue().getPane().refleshData();
                            }
                            Map<String, CommuRoomFrame> detailsFrame = CommuCache
                                    .getCommus();
                            for (Map.Entry<String, CommuRoomFrame> entry : detailsFrame
                                    .entrySet()) {
                                entry.getValue().updateMemberInfo(mem);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Replaces the member field, so later button actions use the newest data. Avatar order: the
     * cache by user id, then the member's own bytes (decoded, cached and read back from the
     * cache), then the cache's default image. A decode failure is logged and falls through to the
     * default.
     */
    private void init(CommuMember member) {
        this.member = member;
        BufferedImage img = AvatarCache.getInstance()
                .getMemb(member.getUserId());
        if (img == null) {
            if (member.getAvatar() != null) {
                try {
                    img = ImageIO
                            .read(new ByteArrayInputStream(member.getAvatar()));
                } catch (Exception ex) {
                    OriLog.getLogger(MembersPane.class)
                            .error(OriLog.logStack(ex));
                }
                if (img != null) {
                    AvatarCache.getInstance()
                            .putMemb(member.getUserId(), img);
                    img = AvatarCache.getInstance()
                            .getMemb(member.getUserId());
                }
            }
            if (img == null) {
                img = AvatarCache.getInstance().getMembDefault();
            }
        }
        avatar.setIcon(new ImageIcon(img));

        String text = member.getFullName();
        // With no full name the user id is shown as the name.
        text = text != null ? text : member.getUserId();
        name.setText(text);

        dordeniaId.setText(member.getUserId());
        phoneNumber.setText(member.getMobile());
        String currUserId = CloudUserManageService
                .getInstance().getCurrentUser().getUserId();

        // The number is hidden only on another member's card, and only when
        // CommuUtils.isPrivateMobile says so. layoutComp then skips its row and the join line
        // moves up.
        if (!currUserId.equals(member.getUserId())
                && CommuUtils.isPrivateMobile(member.getUserId(),
                member.getMobile())) {
            phoneNumber.setVisible(false);
        } else {
            phoneNumber.setVisible(true);
        }

        member.getJoinWay().getUserId();
        int joinWayType = member.getJoinWay().getType();
        // Type 1 clears the inviter name. Types 2 and 3 show the inviter. For any other type both
        // labels keep the text they already had.
        if (joinWayType == 1) {
            joinWayTipPost.setText(
                    adapter.getLocalString("Commu_Contacts_JoinWayTip_Post1"));
            joinUserName.setText("");
        } else if (joinWayType == 2
                || joinWayType == 3) {
            joinWayTipPost.setText(
                    adapter.getLocalString("Commu_Contacts_JoinWayTip_Post3"));
            String joinName = joinMember != null && joinMember.getFullName() != null
                    ? joinMember.getFullName()
                    : joinMemberId;
            joinUserName.setText(joinName);

            joinUserName.setText(joinName);
        }

        // No contacts button on the current user's own card. Otherwise the command is "add" when
        // no contact exists for the user id and "check" when one does.
        if (currUserId.equals(member.getUserId())) {
            contacts.setVisible(false);
        } else {
            contacts.setVisible(true);
            if (!CommuUtils.isContactsExist(member.getUserId())) { //联系人创建
                contacts.setText(
                        adapter.getLocalString("Commu_Contacts_addContacts"));
                contacts.setActionCommand("add");
            } else { //联系人查看
                contacts.setText(
                        adapter.getLocalString("Commu_Contacts_checkContacts"));
                contacts.setActionCommand("check");
            }
        }
    }

    /**
     * Order matters. dordeniaId is placed before name because name's width is the room left up to
     * dordeniaId's left edge. line then takes name's x and height.
     */
    private void layoutComp() {
        // Example with space 5: gap is 10, so the avatar sits at (10, 10).
        int gap = space * 2;
        int offsety = gap;
        avatar.setBounds(gap, offsety, avatar.getMinimumSize().width,
                avatar.getMinimumSize().height);

        // Right-aligned with a gap. Its y lowers the small id so its bottom lines up with the
        // name's bottom, plus 15 px (gap * 3 / 2 for space 5).
        dordeniaId.setBounds(getWidth() - dordeniaId.getMinimumSize().width - gap,
                name.getMinimumSize().height - dordeniaId.getMinimumSize().height
                        + gap * 3 / 2, dordeniaId.getMinimumSize().width,
                dordeniaId.getMinimumSize().height);

        // Fills the room between the avatar and the id with a gap on each side. Example: card
        // width 300, avatar 40 wide, id 60 wide: id x = 230, name x = 60, width = 230 - 10 - 40 -
        // 20 = 160, ending 10 px before the id.
        name.setBounds(avatar.getX() + avatar.getWidth() + gap, offsety,
                dordeniaId.getX() - avatar.getX() - avatar.getWidth() - gap * 2,
                name.getMinimumSize().height);

        offsety = offsety + name.getHeight() + gap;
        // One pixel high rule running from the name's x to a gap before the right edge; its width
        // is also the text width for the rows below.
        line.setBounds(name.getX(), offsety, getWidth() - name.getX() - gap, 1);

        offsety = offsety + line.getHeight() + space;
        if (phoneNumber.isVisible()) {
            phoneNumber.setBounds(name.getX(), offsety, line.getWidth(),
                    phoneNumber.getMinimumSize().height);
            offsety = offsety + phoneNumber.getHeight();
        }

        joinWayTipPre.setBounds(name.getX(), offsety,
                joinWayTipPre.getMinimumSize().width,
                joinWayTipPre.getMinimumSize().height);

        if (joinUserName.getMinimumSize().width + joinWayTipPre
                .getMinimumSize().width
                + joinWayTipPost.getMinimumSize().width > line.getWidth()) {
            joinUserName.setBounds(
                    joinWayTipPre.getX() + joinWayTipPre.getWidth(), offsety,
                    line.getWidth() - joinWayTipPre.getMinimumSize().width
                            - joinWayTipPost.getMinimumSize().width,
                    joinUserName.getMinimumSize().height);
        } else {
            joinUserName.setBounds(
                    joinWayTipPre.getX() + joinWayTipPre.getWidth(), offsety,
                    joinUserName.getMinimumSize().width,
                    joinUserName.getMinimumSize().height);
        }

        // The suffix follows the name's actual width, so it moves left when the name is empty.
        joinWayTipPost.setBounds(
                joinUserName.getX() + joinUserName.getWidth(), offsety,
                joinWayTipPost.getMinimumSize().width,
                joinWayTipPost.getMinimumSize().height);

        // Centered by its minimum width but drawn 2 * space wider, near the bottom with one gap
        // below it.
        contacts.setBounds((getWidth() - contacts.getMinimumSize().width) / 2,
                getHeight() - contacts.getMinimumSize().height - gap,
                contacts.getMinimumSize().width + space * 2,
                contacts.getMinimumSize().height);
    }

    /**
     * 添加联系人
     */
    public void doAddContacts(CommuMember member) {
        // The editor takes a callback; both methods here do nothing with what they receive.
        OContactEditor.CallBack callback = new OContactEditor.CallBack() {
            @Override
            public void updateBlock(OContactInnerBlock block) {
                if (null != block.getContactId()) {
                }
            }

            @Override
            public void addItems(List<OContactItem> items) {
            }
        };
        Map<String, Object> obj = new HashMap<String, Object>();
        // A new contact is prefilled from the member: the name (empty if missing), the raw avatar
        // bytes and a property holding the user id, which doCheckContacts later searches by.
        ContactsContact contact = new ContactsContact();
        String fullName = member.getFullName();
        fullName = fullName != null ? fullName : "";
        contact.setName(fullName);
        contact.setHeadPortrait(member.getAvatar());
        contact.getProperties().add(
                new ContactsProperty(null, ContactsProperty.CYDOWID,
                        member.getUserId()));
        // The editor receives a single map under fixed keys; with "showInApp" false it is not
        // opened inside the app.
        obj.put("data", contact);
        obj.put("callback", callback);
        obj.put("lockFrame", lockFrame);
        obj.put("showInApp", false);
        OAppManager.getInstance().execAction("OriContacts",
                "openContactsEditor", new Object[]{obj}, false);
    }

    /**
     * 查看联系人
     */
    public void doCheckContacts(CommuMember member) {
        // Finds contacts through the member's user id. With none found the method does nothing.
        List<ContactsContact> contacts = OISEditorProcessor
                .getContactsByCydowid(member.getUserId());
        ContactsContact contact = null;
        if (contacts != null && !contacts.isEmpty()) {
            // Keeps the contact with the latest update time. Because the test is a strict
            // "before", the earliest listed contact wins a tie.
            for (ContactsContact ct : contacts) {
                if (contact == null) {
                    contact = ct;
                    continue;
                }
                if (contact.getUpdateTime().before(ct.getUpdateTime())) {
                    contact = ct;
                }
            }
            OContactEditor.CallBack callback = new OContactEditor.CallBack() {
                @Override
                public void updateBlock(OContactInnerBlock block) {
                    if (null != block.getContactId()) {
                    }
                }

                @Override
                public void addItems(List<OContactItem> items) {
                }
            };
            Map<String, Object> obj = new HashMap<String, Object>();
            obj.put("data", contact);
            obj.put("callback", callback);
            obj.put("lockFrame", lockFrame);
            obj.put("showInApp", false);
            OAppManager.getInstance().execAction("OriContacts",
                    "openContactsEditor", new Object[]{obj},
                    false);
        }
    }

    /**
     * Commands other than "add" and "check" are ignored. After either action the popup, if one was
     * given, is hidden.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if ("add".equals(cmd)) {//联系人新增
            doAddContacts(member);
            if (null != popupMenu) {
                popupMenu.setVisible(false);
            }
        } else if ("check".equals(cmd)) {//联系人查看
            doCheckContacts(member);
            if (null != popupMenu) {
                popupMenu.setVisible(false);
            }
        }
    }

}
