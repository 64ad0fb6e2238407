/*
 * Scrollable panel that renders one received message. The header row shows the sender, an
 * add-contact button and the receive time, the middle row shows an info card, and the bottom row
 * shows the sender's note. showNewMessage refills the labels and replaces the card on every call,
 * and getCurMessage returns the message it stored. Handler opens the contacts editor with a
 * contact prefilled from the sender, then hides the add button once a saved contact carries the
 * sender id. The Scrollable methods make the panel's width follow the viewport and make the panel
 * stretch vertically when the viewport is taller than its content.
 */
package com.dordenia.app.explorer.share;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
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

public class ReceiveDetailPane extends JPanel implements Scrollable {

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * This field depends on adapterUtil, which is initialised on the line above, so the two must
     * stay in this order.
     */
    private int space = adapterUtil.getGlobalBaseSize("SPACING");

    /**
     * 发送者和消息的描述对象
     */
    private TransMessage curMessage;

    /**
     * 发送者
     */
    private JLabel fromLabel;
    /**
     * 收到时间
     */
    private JLabel msgTime;
    /**
     * 发送者
     */
    private JLabel from;

    private JButtonNoFocus addContacts;
 
    private CommentBox noteArea;



    /**
     * Card currently occupying cell 0,1; showNewMessage replaces it each time.
     */
    private JComponent cardPane;

    private SimpleDateFormat msgDateFormat;

    private Handler handler;

    public ReceiveDetailPane() {
        super();

        this.setBackground(adapterUtil.getLocalColor("CLOUD_MSG_BG"));

        msgDateFormat = new SimpleDateFormat(adapterUtil.getLocalString("Share_ReceiveDetailFrame_Msg_TimeFormat"));

        // The handler must exist before createComps runs, because createComps registers it on the
        // add-contact button.
        handler = new Handler();
        this.createComps();
    }

    /**
     * 创建组件
     */
    private void createComps() {
        fromLabel = new JLabel("");
        fromLabel.setFont(adapterUtil.getLocalFont("MSG_DESC_SMALL"));

        from = new JLabel();
        from.setFont(adapterUtil.getLocalFont("MSG_FONT_MIDDLE"));
        from.setForeground(adapterUtil.getGlobalColor("SYSTEM_BLUE"));

        addContacts = new JButtonNoFocus();
        addContacts.setIcon(new ImageIcon(adapterUtil.getLocalImage("/explorer/share/add_contacts.png")));
        addContacts.setActionCommand("add_contact");
        addContacts.addActionListener(handler);
        addContacts.setBorder(null);
        // With no border and no text, the button shows only its icon.
        addContacts.setText(null);

        msgTime = new JLabel();
        msgTime.setFont(adapterUtil.getLocalFont("MSG_DESC_SMALL"));

        noteArea = new CommentBox();


        // fillX and insets of three spacing units frame the grid; the AC objects set the column
        // fill/grow and row gap constraints.
        MigLayout migLayout = new MigLayout(new LC().fillX().insets(space * 3 + ""),
                new AC().fill(3).grow(1, 2),
                new AC().gap(space * 2 + ""));

        // Caps the sender label's maximum width at what is left of the row and fixes its height to
        // its preferred height; all other components keep the default sizes.
        migLayout.addLayoutCallback(new LayoutCallback() {
            @Override
            public BoundSize[] getSize(ComponentWrapper cw) {
                Object component = cw.getComponent();


                if (component.equals(from)) {
                    // For example, width 500, space 5, fromLabel 60, msgTime 100 and button 20
                    // give w = 500 - 45 - 60 - 100 - 20 = 275.
                    int w = getWidth() - space * 9 - fromLabel.getPreferredSize().width - msgTime.getPreferredSize().width - addContacts.getPreferredSize().width;
                    return new BoundSize[]{new BoundSize(new UnitValue(from.getMinimumSize().width), new UnitValue(from.getPreferredSize().width), new UnitValue(w), null),
                            new BoundSize(new UnitValue(from.getPreferredSize().height), new UnitValue(from.getPreferredSize().height), new UnitValue(from.getPreferredSize().height), null)};

                } else {
                    return super.getSize(cw);
                }

            }


        });

        setLayout(migLayout);
        // grid 0,0 Who
        add(fromLabel, new CC().cell(0,0));

        //grid 1,0 from

        add(from, new CC().cell(1,0));
        add(addContacts, new CC().cell(2, 0).gapLeft(space + ""));
        // grid 3,0 time
        add(msgTime, new CC().cell(3,0).alignX("right"));
        //grid 0,2 noteArea
        add(noteArea, new CC().cell(0, 2).spanX().growX().gapTop(space * 10 + ""));



    }


    /**
     * 显示接收的文件的描述
     */
    public void showNewMessage(TransMessage message) {
        curMessage = message;
        fromLabel.setText(adapterUtil.getLocalString("Share_ReceiveDetailFrame_InfoFrom"));

        // The sender field is looked up by the sender id, with an empty string as the fallback.
        from.setText(curMessage.getSender().optString(curMessage.getSenderId(), ""));

        // The add-contact button is shown only when no local contact matches the sender id.
        if(!isContactsExist(curMessage.getSenderId())){
            addContacts.setVisible(true);
        }else{
            addContacts.setVisible(false);
        }

        // With no receive time, the label is cleared.
        if (curMessage.getReceiveTime() != null) {
            msgTime.setText(msgDateFormat.format(curMessage.getReceiveTime()));
        } else {
            msgTime.setText("");
        }

        BufferedImage avatar = null;

        //读取发送者头像
        SocialUser user = SocialNetService.getInstance().getUserFromLocalByUserId(curMessage.getSenderId());
        if (user != null && user.getAvatar() != null) {
            try {
                avatar = ImageIO.read(new ByteArrayInputStream(user.getAvatar()));
            } catch (IOException ex) {
                OriLog.getLogger(ReceiveDetailPane.class).error(OriLog.logStack(ex));
            }
        }

        if (avatar == null) {
            avatar = (BufferedImage) adapterUtil.getGlobalImage("basic/head/head.png");
        }

        // A null, empty or whitespace-only description hides the note box.
        if (curMessage.getDescription() != null && !curMessage.getDescription().trim().isEmpty()) {

            noteArea.setValue(curMessage.getSender().optString(curMessage.getSenderId(), ""), user, curMessage.getDescription());

            noteArea.setVisible(true);
        } else {
            noteArea.setVisible(false);
        }



        // The previous card is removed so that only one card occupies cell 0,1.
        if (cardPane != null) {
            this.remove(cardPane);
        }

        ReceiveInfoCardPane infoCardPane = new ReceiveInfoCardPane();
        // If showData fails, the failure is only logged and the card is still added.
        try{
            infoCardPane.showData(message);
        }catch(Exception e){
            OriLog.getLogger(ReceiveDetailPane.class).error(OriLog.logStack(e));

        }

        cardPane = infoCardPane;
        // The trailing "!" fixes the card's width and height to its image size; the card spans the
        // row and is centred.
        this.add(cardPane, new CC().cell(0, 1).spanX().alignX("center")
                .width(infoCardPane.getImageWidth() + "!").height(infoCardPane.getImageHeight() + "!").gapTop(space * 10 + ""));


        // revalidate and repaint are needed because a component was removed and another was added.
        this.revalidate();
        this.repaint();

    }

    /**
     * Returns true only when the lookup returns a non-empty list; null and empty both count as not
     * existing.
     */
    private boolean isContactsExist(String key) {
        List<ContactsContact> contacts = OISEditorProcessor.getContactsByCydowid(key);
        if(contacts != null && !contacts.isEmpty() ){
            return true;
        }

        return false;
    }

    /**
     * 获取当前消息
     */
    public TransMessage getCurMessage() {
        return curMessage;
    }


    class Handler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();

            if ("add_contact".equals(cmd)) {

                // The callback hides the button only when the saved block has a contact id and
                // that contact's CYDOWID properties include the sender id.
                OContactEditor.CallBack callback = new OContactEditor.CallBack() {

                    @Override
                    public void updateBlock(OContactInnerBlock block) {
                        if(block.getContactId() != null){

                            ContactsContact contact = block.getContact();
                            List<String> list = contact.getProperties(ContactsProperty.CYDOWID);
                            if(list.contains(curMessage.getSenderId())){

                                // The hide is queued onto the event dispatch thread.
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        addContacts.setVisible(false);
                                    }
                                });



                            }

                        }
                    }

                    @Override
                    public void addItems(List<OContactItem> items) {

                    }

                };

                //打开联系人编辑
                SocialUser socialUser = SocialNetService.getInstance().getUserFromLocalByUserId(curMessage.getSenderId());
                // When the sender is not found locally, a blank user is created so the name and id
                // below can still be set on it.
                if (socialUser == null) {
                    socialUser = new SocialUser();
                }
                socialUser.setFullName(curMessage.getSender().optString(curMessage.getSenderId(), ""));
                socialUser.setUserId(curMessage.getSenderId());

                Map<String, Object> obj = new HashMap<String, Object>();
                ContactsContact contact = new ContactsContact();
                contact.setName(socialUser.getFullName());
                contact.setHeadPortrait(socialUser.getAvatar());
                contact.getProperties().add(new ContactsProperty(null, ContactsProperty.CYDOWID, socialUser.getUserId()));
                contact.getProperties().add(new ContactsProperty(null, ContactsProperty.PHONE_MOBILE, socialUser.getMobile()));
                obj.put("data", contact);
                obj.put("callback", callback);
                // The parent frame is passed as lockFrame, and execAction is called on the
                // OriContacts app to open its contacts editor.
                obj.put("lockFrame", FrameUtil.getParentFrame(ReceiveDetailPane.this));
                obj.put("showInApp", false);
                OAppManager.getInstance().execAction("OriContacts", "openContactsEditor", new Object[] { obj }, false);
            }

        }
    }


    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        switch (orientation) {
            case SwingConstants.HORIZONTAL:
                // A unit scroll moves one tenth of the visible extent; for example, a
                // 300-pixel-high view scrolls 30 pixels.
                return visibleRect.width / 10;
            case SwingConstants.VERTICAL:
                return visibleRect.height / 10;
            default:
                // Orientations other than horizontal and vertical fall back to a fixed 10 pixels.
                return 10;
        }
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        switch (orientation) {
            case SwingConstants.HORIZONTAL:
                return visibleRect.width;
            case SwingConstants.VERTICAL:
                // A block scroll moves one full visible height or width.
                return visibleRect.height;
            default:
                return space;
        }
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Tracking the viewport width keeps the panel as wide as the view, which matches the
        // frame's horizontal-never scrollbar policy.
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        if (getParent() instanceof JViewport) {
            // For example, a 400-pixel viewport with a 300-pixel preferred height returns true, so
            // the panel is stretched to 400; when the content is taller, it returns false and the
            // panel scrolls.
            return ((JViewport) getParent()).getHeight() > getPreferredSize().height;
        }
        return false;
    }

}
