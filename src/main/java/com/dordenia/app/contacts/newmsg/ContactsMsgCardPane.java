/*
 * Shows one contact as a business-card panel. The constructor paints a stretched background, sizes
 * the panel to that image and builds an empty layout. showData then fills the logo, a
 * round-cropped head portrait, the name, position and id in the head area, and appends key/value
 * rows to the OMapLabel in the body. Layout sizes come from getWidth(), which is nonzero only
 * because the constructor sets the size before createComps runs. showData never clears mapLabel
 * before calling addKeyValueData.
 */
package com.dordenia.app.contacts.newmsg;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.framework.utils.ImageUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.basic.OMapLabel;
import com.dordenia.framework.widget.basic.data.KeyValueData;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class ContactsMsgCardPane extends OImagePanel {
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    /**
     * Logo
     */
    private JLabel logoLabel;
    /**
     * 头部区域模块
     */
    private JPanel headArea;
    /**
     * 主体区域模块
     */
    private JPanel bodyArea;
    /**
     * bigFont is used only for the name; every other text uses smallFont.
     */
    private Font bigFont, smallFont;
    /**
     * 头像
     */
    private OImagePanel headportrait;
    /**
     * cydowidK holds the fixed key text and cydowid its value; both share one cell.
     */
    private JLabel name, position, cydowid, cydowidK;
    /**
     * 默认头像
     */
    private BufferedImage defaultHead;

    private OMapLabel mapLabel;
    // 间距
    private int space = adapterUtil.getGlobalBaseSize("SPACING");

    /**
     * 名片信息
     */
    public ContactsMsgCardPane() {
        // 默认头像
        defaultHead = (BufferedImage) adapterUtil.getGlobalImage("basic/head/head.png");
        // 加载背景
        Image bgImage =
                UIAdapterUtil.getInstance().getLocalImage("/contacts/background/msgbg.png");
        // The cast means the background must load as a BufferedImage; its width and height are
        // then known at once for the size below.
        addImagePiece((BufferedImage) bgImage, DisplayMode.STRETCH, new Point(0, 0));
        // 字号
        bigFont = adapterUtil.getLocalFont("MSG_FONT_BIG");
        smallFont = adapterUtil.getLocalFont("MSG_FONT_SMALL");
        setPreferredSize(new Dimension(bgImage.getWidth(null), bgImage.getHeight(null)));
        // Setting the size here is what gives createComps a real getWidth(); moving it after
        // createComps would make headSize 0.
        setSize(getPreferredSize());
        setOpaque(false);

        createComps();
    }

    private void createComps() {
        // Row 0 holds the logo, row 1 the head area, row 2 is a 1% spacer and row 3 the
        // top-aligned body.
        setLayout(new MigLayout("inset 0", "[grow]", "[10%][23%][1%][66%,top]"));
        logoLabel = new JLabel();
        logoLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // The logo is right-aligned with a top gap of space and a right gap of twice space; with
        // space 10 this gives "gaptop 10,gapright 20".
        add(logoLabel, "cell 0 0, grow," + "gaptop " + space + "," + "gapright " + 2 * space + "");
        // 头像及基本信息
        headArea = new JPanel();
        // With a pane width of 400, headSize is 140; it fixes both the head area height and the
        // square portrait size.
        int headSize = (int) (getWidth() * 0.35);
        headArea.setOpaque(false);
        // The columns are a 7% margin, a 35% portrait column, a 5% gap, a 47% text column and a 6%
        // margin; the rows hold the name (bottom), the position (center) and the id (top).
        headArea.setLayout(new MigLayout("inset 0", "[7%][35%,center][5%][47%,left][6%]",
                "[46%,bottom][20%, center][34%,top]"));
        add(headArea, "cell 0 1, growx,h " + headSize + "!");
        headportrait = new OImagePanel();
        headportrait.setSize(headSize, headSize);
        headportrait.setOpaque(false);
        name = new JLabel();
        name.setFont(bigFont);
        position = new JLabel();
        position.setFont(smallFont);
        cydowidK = new JLabel(adapterUtil.getLocalString("Contacts_Msg_Card_Cydowid"));
        cydowidK.setFont(smallFont);
        cydowid = new JLabel();
        cydowid.setFont(smallFont);
        // Rows are spaced by half the small-font text height, and the key column width is taken
        // from the mobile-phone label text.
        int rowSpace = adapterUtil.getStringH(smallFont) / 2;
        int keyWidth = adapterUtil.getStringW(smallFont,
                adapterUtil.getLocalString("Contacts_Msg_Card_Mobilephone"));
        mapLabel = new OMapLabel(keyWidth, 0, rowSpace);
        bodyArea = new JPanel();
        bodyArea.setOpaque(false);
        bodyArea.setLayout(new MigLayout("inset 0", "[7%][83%,center][6%]", "[grow]"));
        bodyArea.add(mapLabel, "cell 1 0, grow");
        add(bodyArea, "cell 0 3, grow");
    }

    /**
     * 显示名片数据
     */
    public void showData(ContactsContact contact) {
        // A null contact leaves the pane unchanged.
        if (contact == null)
            return;
        // The logo is replaced only when bytes are present; otherwise any earlier icon remains,
        // cropped round to COMP_HEIGHT.
        if (contact.getLogo() != null && contact.getLogo().length > 0) {
            BufferedImage bytesToImage = OFileTool.bytesToImage(contact.getLogo());
            logoLabel.setIcon(new ImageIcon(ImageUtils.cutCycleImage(bytesToImage,
                    adapterUtil.getGlobalBaseSize("COMP_HEIGHT"))));
        }
        // Without portrait bytes the default head is used, cropped round at the portrait width
        // (headSize).
        if (contact.getHeadPortrait() != null && contact.getHeadPortrait().length > 0) {
            BufferedImage bytesToImage = OFileTool.bytesToImage(contact.getHeadPortrait());
            headportrait
                    .addImagePiece(ImageUtils.cutCycleImage(bytesToImage, headportrait.getWidth()));
        } else {
            headportrait.addImagePiece(ImageUtils.cutCycleImage(defaultHead, headportrait.getWidth()));
        }
        // The portrait spans all three rows of column 1 at a fixed width and height.
        headArea.add(headportrait, "cell 1 0, span 1 3, w " + headportrait.getWidth() + "!, h "
                + headportrait.getHeight() + "!");
        // The text budget matches the 47% text column; with a width of 400 it is 188 pixels.
        int lWidth = (int) (getWidth() * 0.47);
        ContactsItem item = new ContactsItem(contact);
        // The displayed name comes from ContactsItem built on the contact, not from the contact
        // directly.
        if (item.getName() != null) {
            name.setText(OPaintTool.cutTextForWidth(item.getName(), lWidth, name.getFontMetrics(bigFont)));
            headArea.add(name, "cell 3 0");
        }
        if (contact.getPosition() != null) {
            position.setText(
                    OPaintTool.cutTextForWidth(contact.getPosition(), lWidth, position.getFontMetrics(smallFont)));
            headArea.add(position, "cell 3 1");
        }
        // The id value shares cell 3 2 with its key, so its width budget is reduced by the key's
        // preferred width, for example 188 - 60 = 128. Otherwise both labels are removed, so an id
        // from an earlier call disappears.
        if (!contact.getProperties(
                ContactsProperty.CYDOWID_DEFAULT).isEmpty()) {
            headArea.add(cydowidK, "cell 3 2");
            cydowid.setText(OPaintTool.cutTextForWidth(
                    contact.getProperties(ContactsProperty.CYDOWID_DEFAULT).get(0),
                    lWidth - cydowidK.getPreferredSize().width, cydowid.getFontMetrics(smallFont)));
            headArea.add(cydowid, "cell 3 2");
        } else {
            headArea.remove(cydowidK);
            headArea.remove(cydowid);
        }
        // When the type equals "1151", company and department appear under the school and grade
        // labels, one row each; otherwise company appears under the company label with up to two
        // rows. A null type throws NullPointerException here.
        if (contact.getType().equals("1151")) {
            // 学校 年级
            if (contact.getCompany() != null && !contact.getCompany().isEmpty()) {
                String keyText = adapterUtil.getLocalString("Contacts_Msg_Card_School");
                String valueText = contact.getCompany();
                addKeyValueData(keyText, valueText, 1);
            }
            if (contact.getDepartment() != null && !contact.getDepartment().isEmpty()) {
                String keyText = adapterUtil.getLocalString("Contacts_Msg_Card_Grade");
                String valueText = contact.getDepartment();
                addKeyValueData(keyText, valueText, 1);
            }
        } else {
            // 公司
            if (contact.getCompany() != null && !contact.getCompany().isEmpty()) {
                String keyText = adapterUtil.getLocalString("Contacts_Msg_Card_Company");
                String valueText = contact.getCompany();
                addKeyValueData(keyText, valueText, 2);
            }
        }
        // 手机号码
        List<String> phones = contact.getProperties(ContactsProperty.PHONE_MOBILE);
        // At most two mobile numbers are joined with a newline, and maxCount 2 lets both show; a
        // third is dropped.
        if (!phones.isEmpty()) {
            String keyText = adapterUtil.getLocalString("Contacts_Msg_Card_Mobilephone");
            String valueText = phones.get(0);
            if (phones.size() > 1) {
                valueText = valueText + "\n" + phones.get(1);
            }
            addKeyValueData(keyText, valueText, 2);
        }
        // 工作电话
        if(!contact.getProperties(ContactsProperty.PHONE_WORK).isEmpty()) {
            // Only the first work phone is shown.
            String keyText = adapterUtil.getLocalString("Contacts_Msg_Card_Workphone");
            String valueText = contact.getProperties(ContactsProperty.PHONE_WORK).get(0);
            addKeyValueData(keyText, valueText, 1);
        }
        // 工作邮箱
        if(!contact.getProperties(ContactsProperty.EMAIL_WORK).isEmpty()) {
            String keyText = adapterUtil.getLocalString("Contacts_Msg_Card_Workemail");
            String valueText = contact.getProperties(ContactsProperty.EMAIL_WORK).get(0);
            addKeyValueData(keyText, valueText, 1);
        }
        // 个人邮箱
        if(!contact.getProperties(ContactsProperty.EMAIL_PERSONAL).isEmpty()) {
            String keyText = adapterUtil.getLocalString("Contacts_Msg_Card_Personalemail");
            String valueText = contact.getProperties(ContactsProperty.EMAIL_PERSONAL).get(0);
            addKeyValueData(keyText, valueText, 1);
        }
        // 工作地址
        if(!contact.getProperties(ContactsProperty.ADDRESS_WORK).isEmpty()) {
            // Only the first work address is shown, but it may wrap to three rows.
            String keyText = adapterUtil.getLocalString("Contacts_Msg_Card_Workaddress");
            String valueText = contact.getProperties(ContactsProperty.ADDRESS_WORK).get(0);
            addKeyValueData(keyText, valueText, 3);
        }
        // 公司网站
        if (contact.getComWebsite() != null && !contact.getComWebsite().isEmpty()) {
            String keyText = adapterUtil.getLocalString("Contacts_Msg_Card_Website");
            String valueText = contact.getComWebsite();
            addKeyValueData(keyText, valueText, 1);
        }
    }

    /**
     * Keys and values both use smallFont; maxCount caps how many rows the value may take.
     */
    private void addKeyValueData(String keyText, String valueText, int maxCount) {
        KeyValueData keyValueData = new KeyValueData();
        keyValueData.setKeyText(keyText);
        keyValueData.setValueText(valueText);
        keyValueData.setKeyTextFont(smallFont);
        keyValueData.setValueTextFont(smallFont);
        keyValueData.setValueMaxRowCount(maxCount);
        mapLabel.addKeyValueData(keyValueData);
    }
}
