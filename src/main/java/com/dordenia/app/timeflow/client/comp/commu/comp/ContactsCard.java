/*
 * Shows one member's profile card with an avatar, name, user id, mobile number, how the member
 * joined, and a button that either adds them to contacts or opens their existing contact. The
 * constructor builds the child labels and fills them through init. When the refresh flag is set,
 * it also reloads the member on a pool thread and caches the decoded avatar. Back on the event
 * thread it re-runs init and pushes the new member to every cached contacts frame and details
 * frame. Children are placed by hand in layoutComp from their minimum sizes, and actionPerformed
 * dispatches on the button command that init chose.
 */
package com.dordenia.app.timeflow.client.comp.commu.comp;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.commu.AvatarCache;
import com.dordenia.app.timeflow.client.comp.commu.CommuContactsFrame;
import com.dordenia.app.timeflow.client.comp.commu.CommuContactsPane;
import com.dordenia.app.timeflow.client.comp.commu.CommuDetailsFrame;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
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

public class ContactsCard extends JComponent implements ActionListener {

    /**
     * Supplies every font, color, localized string and base size used by the card.
     */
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
     * Base spacing; layoutComp uses twice this as the outer gap and this value as padding.
     */
    private int space;

    /**
     * Handed to the contacts editor as the frame to lock while the editor is open.
     */
    private OBaseFrame lockFrame;

    /**
     * Member through whom this member joined; for join types 2 and 3 its full name is shown,
     * falling back to joinMemberId when it or its name is null.
     */
    private CommuMember joinMember;

    private String joinMemberId;

    /**
     * Hidden after the button opens the editor; may be null, which both branches of
     * actionPerformed check.
     */
    private OPopupMenu popupMenu;

    /**
     * When reflesh is true, the card first shows the given member and then replaces it with the
     * refreshed one once the background reload finishes.
     */
    public ContactsCard(CommuMember member, CommuMember joinMember, String joinMemberId, OBaseFrame lockFrame,
            OPopupMenu popupMenu, boolean reflesh) {
        this.member = member;
        this.joinMember = joinMember;
        this.joinMemberId = joinMemberId;
        this.lockFrame = lockFrame;
        this.popupMenu = popupMenu;

        adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");

        // Delegating to layoutComp means every revalidate repositions all children from their
        // current minimum sizes.
        setLayout(new CloudUtils.LayoutAdapter() {
            @Override
            public void layoutContainer(Container parent) {
                layoutComp();
            }
        });

        avatar = new JLabel();

        name = new JLabel();
        name.setFont(adapter.getLocalFont("COMMU_BIG_FONT"));

        dordeniaId = new JLabel();
        dordeniaId.setFont(adapter.getLocalFont("COMMU_SMALL_FONT"));

        line = new JPanel();
        line.setOpaque(true);
        line.setBackground(Color.GRAY);

        phoneNumber = new JLabel();
        phoneNumber.setFont(adapter.getLocalFont("COMMU_MIDDLE_FONT"));

        joinWayTipPre = new JLabel();
        joinWayTipPre.setFont(adapter.getLocalFont("COMMU_MIDDLE_FONT"));
        // Only the prefix is fixed here; the suffix and the joiner's name depend on the join type
        // and are set in init.
        joinWayTipPre.setText(adapter.getLocalString("TimeFlow_Contacts_JoinWayTip_Pre"));

        joinWayTipPost = new JLabel();
        joinWayTipPost.setFont(adapter.getLocalFont("COMMU_MIDDLE_FONT"));

        joinUserName = new JLabel();
        joinUserName.setFont(adapter.getLocalFont("COMMU_MIDDLE_FONT"));

        contacts = new JButton();
        contacts.setBackground(adapter.getGlobalColor("WHITE"));
        contacts.setFont(adapter.getLocalFont("COMMU_BIG_FONT"));
        contacts.setBorder(
                BorderFactory.createLineBorder(adapter.getGlobalColor("DEEP_BLUE")));

        add(avatar);
        add(name);
        add(line);
        add(dordeniaId);
        add(phoneNumber);
        add(joinWayTipPre);
        add(joinWayTipPost);
        add(joinUserName);
        add(contacts);

        // init also sets the button's action command, which actionPerformed reads at click time.
        init(member);
        contacts.addActionListener(this);

        if (reflesh) {
            // The service call runs on the fixed thread pool so the constructor returns without
            // waiting for it.
            FixedThreadPool.getInstance().execute(new Runnable() {
                public void run() {
                    final CommuMember mem = CommuService.getInstance().refreshMemberById(ContactsCard.this.member.getMemberId());
                    if (mem != null) {
                        BufferedImage img = null;
                        // A failed decode is logged and leaves img null, so nothing is cached and
                        // init falls back to the cache or the default image.
                        if (mem.getAvatar() != null) {
                            try {
                                img = ImageIO.read(new ByteArrayInputStream(mem.getAvatar()));
                            } catch (Exception ex) {
                                OriLog.getLogger(ContactsCard.class).error(OriLog.logStack(ex));
                            }
                        }
                        if (img != null) {
                            // Caching here lets init, running later on the event thread, find the
                            // image through getMemb and skip decoding.
                            AvatarCache.getInstance().putMemb(mem.getUserId(), img);
                        }
                    }
                    // The runnable is posted even when the reload returned null; it then returns
                    // without changing anything.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (mem == null) {
                                return;
                            }
                            // init replaces this.member, so later button clicks act on the
                            // refreshed member.
                            ContactsCard.this.init(mem);
                            ContactsCard.this.revalidate();
                            ContactsCard.this.repaint();
                            // 刷新联系人主面板上的成员
                            java.util.Map<String, CommuContactsFrame> frames = TimeFlowCacheManager.getMembers();
                            for (java.util.Map.Entry<String, CommuContactsFrame> entry : frames.entrySet()) {
                                // Each cached contacts frame reloads its pane so its member list
                                // picks up the refreshed data.
                                entry.getValue().getPane().refleshData();
                            }

                            // 刷新已经打开的详细面板
                            java.util.Map<String, CommuDetailsFrame> detailsFrame = TimeFlowCacheManager.getCommus();
                            for (java.util.Map.Entry<String, CommuDetailsFrame> entry : detailsFrame.entrySet()) {
                                // Each open details frame receives the refreshed member object.
                                entry.getValue().updateMember(mem);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The avatar is resolved in this order: the cache by user id, then the member's bytes (decoded
     * and stored in the cache), then the cache's default image.
     */
    private void init(CommuMember member) {
        this.member = member;
        // 设置头像图像
        java.awt.image.BufferedImage img = AvatarCache.getInstance().getMemb(member.getUserId());
        if (img == null) {
            if (member.getAvatar() != null) {
                try {
                    img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(member.getAvatar()));
                } catch (Exception ex) {
                    OriLog.getLogger(CommuContactsPane.class).error(OriLog.logStack(ex));
                }
                if (img != null) {
                    AvatarCache.getInstance().putMemb(member.getUserId(), img);
                    img = AvatarCache.getInstance().getMemb(member.getUserId());
                }
            }
            if (img == null) {
                img = AvatarCache.getInstance().getMembDefault();
            }
        }
        avatar.setIcon(new ImageIcon(img));

        // 设置名字
        String text = member.getFullName();
        // A null full name falls back to the user id, so the name label is never left showing a
        // null name.
        text = text != null ? text : member.getUserId();
        name.setText(text);

        // 设置CydowID
        dordeniaId.setText(member.getUserId());

        // 设置号码
        phoneNumber.setText(member.getMobile());

        // 设置加入来源信息
        member.getJoinWay().getUserId();
        // Type 1 shows suffix 1 with a blank name, while types 2 and 3 show their suffix and the
        // joiner's name. Any other type leaves both labels as they were, which is empty on first
        // fill and the previous text on a refresh.
        int joinWayType = member.getJoinWay().getType();
        if (joinWayType == 1) {
            joinWayTipPost.setText(adapter.getLocalString("TimeFlow_Contacts_JoinWayTip_Post1"));
            joinUserName.setText("");
        } else if (joinWayType == 2) {
            joinWayTipPost.setText(adapter.getLocalString("TimeFlow_Contacts_JoinWayTip_Post2"));
            String joinName = joinMember != null && joinMember.getFullName() != null ? joinMember.getFullName() : joinMemberId;
            joinUserName.setText(joinName);
        } else if (joinWayType == 3) {
            joinWayTipPost.setText(adapter.getLocalString("TimeFlow_Contacts_JoinWayTip_Post3"));
            String joinName = joinMember != null && joinMember.getFullName() != null ? joinMember.getFullName() : joinMemberId;
            joinUserName.setText(joinName);
        }

        // 设置联系人按钮
        String currUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
        // The button is hidden on the current user's own card.
        if (currUserId.equals(member.getUserId())) {
            contacts.setVisible(false);
        } else {
            contacts.setVisible(true);
            // Text and command switch together: "add" when no contact exists for this user id,
            // otherwise "check".
            if (!TimeFlowUtils.isContactsExist(member.getUserId())) {
                contacts.setText(adapter.getLocalString("TimeFlow_Contacts_addContacts"));
                contacts.setActionCommand("add");
            } else {
                contacts.setText(adapter.getLocalString("TimeFlow_Contacts_checkContacts"));
                contacts.setActionCommand("check");
            }
        }
    }

    /**
     * Stacks rows with gap = 2 * space. For example, with space 5 the gap is 10, and with a name
     * height of 20 the line sits at y = 10 + 20 + 10 = 40, the phone number at 46, and the join
     * row directly beneath it.
     */
    private void layoutComp() {
        int gap = space * 2;
        int offsety = gap;
        avatar.setBounds(gap, offsety, avatar.getMinimumSize().width, avatar.getMinimumSize().height);
        // The id label is right-aligned gap from the edge, and its y of nameH - idH + gap*3/2 (15
        // for gap 10) lowers it toward the name's bottom.
        dordeniaId.setBounds(getWidth() - dordeniaId.getMinimumSize().width - gap,
                name.getMinimumSize().height - dordeniaId.getMinimumSize().height + gap * 3 / 2, dordeniaId.getMinimumSize().width,
                dordeniaId.getMinimumSize().height);
        // The name fills the space between the avatar and the id label, with a gap on each side.
        name.setBounds(avatar.getX() + avatar.getWidth() + gap, offsety,
                dordeniaId.getX() - avatar.getX() - avatar.getWidth() - gap * 2, name.getMinimumSize().height);
        offsety += name.getHeight() + gap;
        line.setBounds(name.getX(), offsety, getWidth() - name.getX() - gap, 1);
        offsety += line.getHeight() + space;
        phoneNumber.setBounds(name.getX(), offsety, line.getWidth(), phoneNumber.getMinimumSize().height);
        offsety += phoneNumber.getHeight();
        joinWayTipPre.setBounds(name.getX(), offsety, joinWayTipPre.getMinimumSize().width, joinWayTipPre.getMinimumSize().height);
        if (joinUserName.getMinimumSize().width
                + joinWayTipPre.getMinimumSize().width + joinWayTipPost.getMinimumSize().width > line.getWidth()) {
            joinUserName.setBounds(joinWayTipPre.getX() + joinWayTipPre.getWidth(), offsety,
                    line.getWidth() - joinWayTipPre.getMinimumSize().width - joinWayTipPost.getMinimumSize().width,
                    joinUserName.getMinimumSize().height);
        } else {
            joinUserName.setBounds(joinWayTipPre.getX() + joinWayTipPre.getWidth(), offsety,
                    joinUserName.getMinimumSize().width, joinUserName.getMinimumSize().height);
        }
        // The suffix follows immediately after the name label, whichever width the name received.
        joinWayTipPost.setBounds(joinUserName.getX() + joinUserName.getWidth(), offsety, joinWayTipPost.getMinimumSize().width,
                joinWayTipPost.getMinimumSize().height);

        // The button sits gap above the bottom edge; x is centred on its minimum width, and the
        // width adds space * 2 of padding.
        contacts.setBounds((getWidth() - contacts.getMinimumSize().width) / 2, getHeight() - contacts.getMinimumSize().height - gap,
                contacts.getMinimumSize().width + space * 2, contacts.getMinimumSize().height);
    }

    /**
     * Builds a new contact from the member and opens the contacts editor on it. The contact holds
     * the name (empty if null), the avatar bytes, the user id property and the mobile property.
     * The callback given to the editor makes no change to this card.
     */
    public void doAddContacts(CommuMember member) {
        OContactEditor.CallBack callback = new OContactEditor.CallBack() {
            @Override
            public void updateBlock(OContactInnerBlock block) {
                if (block.getContactId() != null) {
                    return;
                }
            }

            @Override
            public void addItems(List<OContactItem> items) {

            }
        };
        Map<String, Object> obj = new HashMap<>();

        ContactsContact contact = new ContactsContact();
        String fullName = member.getFullName();
        fullName = fullName != null ? fullName : "";
        contact.setName(fullName);
        contact.setHeadPortrait(member.getAvatar());
        contact.getProperties().add(new ContactsProperty(null, ContactsProperty.CYDOWID, member.getUserId()));
        contact.getProperties().add(new ContactsProperty(null, ContactsProperty.PHONE_MOBILE, member.getMobile()));
        // 设置数据
        obj.put("data", contact);
        // 设置回调
        obj.put("callback", callback);
        // 设置编辑器打开时，需要锁定的页面
        obj.put("lockFrame", lockFrame);
        // 不在应用内显示
        obj.put("showInApp", false);

        OAppManager.getInstance().execAction("OriContacts", "openContactsEditor", new Object[] { obj }, false);
    }

    /**
     * Opens the most recently updated contact stored for this user id; if the lookup returns null
     * or an empty list, nothing is opened.
     */
    public void doCheckContacts(CommuMember member) {
        List<ContactsContact> contacts = OISEditorProcessor.getContactsByCydowid(member.getUserId());
        ContactsContact contact = null;
        if (contacts != null && !contacts.isEmpty()) {
            for (ContactsContact ct : contacts) {
                if (contact == null) {
                    contact = ct;
                } else {
                    // Only a strictly later update time replaces the pick, so among equal times
                    // the earliest in list order wins.
                    if (contact.getUpdateTime().before(ct.getUpdateTime())) {
                        contact = ct;
                    }
                }
            }
            OContactEditor.CallBack callback = new OContactEditor.CallBack() {
                @Override
                public void updateBlock(OContactInnerBlock block) {
                    if (block.getContactId() != null) {
                        return;
                    }
                }

                @Override
                public void addItems(List<OContactItem> items) {

                }
            };
            Map<String, Object> obj = new HashMap<>();
            // 设置数据
            obj.put("data", contact);
            // 设置回调
            obj.put("callback", callback);
            // 设置编辑器打开时，需要锁定的页面
            obj.put("lockFrame", lockFrame);
            obj.put("showInApp", false);
            OAppManager.getInstance().execAction("OriContacts",
                    "openContactsEditor", new Object[] { obj }, false);
        }
    }

    /**
     * Commands other than "add" and "check" are ignored; the popup is hidden only after the editor
     * call returns.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if ("add".equals(cmd)) {
            doAddContacts(member);
            if (popupMenu != null) {
                popupMenu.setVisible(false);
            }
        } else if ("check".equals(cmd)) {
            doCheckContacts(member);
            if (popupMenu != null) {
                popupMenu.setVisible(false);
            }
        }
    }
}
