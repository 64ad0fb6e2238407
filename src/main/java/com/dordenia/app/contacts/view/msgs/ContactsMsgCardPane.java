/*
 * Shows one contact as a fixed-size card drawn over a stretched background image. The card has a
 * head area with a round portrait, name, position and one id line, and a body area of key/value
 * rows. The constructor sizes the card to the background and builds every label once, and showData
 * then clears and refills the two areas for each contact, reusing those labels. Sizes derive from
 * the card width: the portrait is 35% of it, header text is clipped to 47%, body text to 63%, and
 * the row gap is a twentieth.
 */
package com.dordenia.app.contacts.view.msgs;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.model.ContactsItem;
import com.dordenia.app.contacts.util.ContactsComUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.metal.MetalLabelUI;

import net.miginfocom.swing.MigLayout;

/**
 * <p>
 * 联系人详情面板，个人
 */

public class ContactsMsgCardPane extends OImagePanel {
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    private JPanel headArea;
    private JPanel bodyArea;

    private Font bigFont;
    private Font smallFont;

    /**
     * Portrait panel, sized once in createComps and reused for each contact; its width also sets
     * the diameter of the round crop.
     */
    private OImagePanel headportrait;
    private JLabel name;
    private JLabel position;

    private JLabel cydowid;
    private JLabel cydowidK;

    private JLabel company;
    private JLabel companyK;

    private JLabel school;
    private JLabel schoolK;

    private JLabel grade;
    private JLabel gradeK;

    private JLabel mobilephone;
    /**
     * Second mobile number, shown on its own row under the first when the contact has two or more;
     * numbers past the second are not shown.
     */
    private JLabel mobilephone1;
    private JLabel mobilephoneK;

    private JLabel workPhone;
    private JLabel workPhoneK;
    private JLabel workEmail;
    private JLabel workEmailK;
    private JLabel personalEmail;
    private JLabel personalEmailK;
    private JLabel workAddress;
    private JLabel workAddressK;
    private JLabel website;
    private JLabel websiteK;
    /**
     * Fallback portrait used when the contact carries no portrait bytes.
     */
    private BufferedImage defaultHead = (BufferedImage) adapterUtil.getGlobalImage("basic/head/head.png");

    public ContactsMsgCardPane() {
        Image bgImage = UIAdapterUtil.getInstance().getLocalImage("/contacts/background/msgbg.png");
        addImagePiece((BufferedImage) bgImage, DisplayMode.STRETCH, new Point(0, 0));
        bigFont = adapterUtil.getLocalFont("MSG_FONT_BIG");
        smallFont = adapterUtil.getLocalFont("MSG_FONT_SMALL");
        // The card's preferred size is the background image's pixel size; setSize runs before
        // createComps because that method reads getWidth to size the portrait.
        setPreferredSize(new Dimension(bgImage.getWidth(null), bgImage.getHeight(null)));
        setSize(getPreferredSize());
        setOpaque(false);
        createComps();
    }


    private void createComps() {
        // Card rows: 7% top margin, the 25% head area in row 1, a 1% spacer, and the 67% body area
        // in row 3; showData re-adds the two areas to these same cells.
        setLayout(new MigLayout("inset 0",
                "[grow]",
                "[7%][25%][1%][67%,top]"));

        headArea = new JPanel();
        headArea.setOpaque(false);
        // Head grid: the portrait spans column 1 over all three rows, while name, position and id
        // go to column 3, whose 47% share matches the clip width used in showData.
        headArea.setLayout(new MigLayout("inset 0",
                "[7%][35%,center][5%][47%,left][6%]",
                "[46%,bottom][20%, center][34%,top]"));
        add(headArea, "cell 0 1, growx");

        headportrait = new OImagePanel();
        // Example: a background 300 px wide gives a 105 px square portrait.
        int headSize = (int) (getWidth() * 0.35);
        headportrait.setSize(headSize, headSize);
        headportrait.setOpaque(false);

        name = new JLabel();
        name.setFont(bigFont);
        position = new JLabel();
        position.setFont(smallFont);
        cydowidK = createKey(adapterUtil.getLocalString("Contacts_Msg_Card_Cydowid"));
        cydowid = new JLabel();
        cydowid.setFont(smallFont);

        bodyArea = new JPanel();
        bodyArea.setOpaque(false);
        // Body grid: right-aligned key in column 0 and left-aligned value in column 1, with one
        // row per field that showData finds present.
        bodyArea.setLayout(new MigLayout("inset 0",
                "[30%,right][64%,left][6%]",
                "[top]"));
        add(bodyArea, "cell 0 3, growx");
        companyK = createKey(adapterUtil.getLocalString("Contacts_Msg_Card_Company"));
        company = new JLabel();
        company.setFont(smallFont);

        schoolK = createKey(adapterUtil.getLocalString("Contacts_Msg_Card_School"));
        school = new JLabel();
        school.setFont(smallFont);
        gradeK = createKey(adapterUtil.getLocalString("Contacts_Msg_Card_Grade"));
        grade = new JLabel();
        grade.setFont(smallFont);

        mobilephoneK = createKey(adapterUtil.getLocalString("Contacts_Msg_Card_Mobilephone"));
        mobilephone = new JLabel();
        mobilephone.setFont(smallFont);
        mobilephone1 = new JLabel();
        mobilephone1.setFont(smallFont);
        workPhoneK = createKey(adapterUtil.getLocalString("Contacts_Msg_Card_Workphone"));
        workPhone = new JLabel();
        workPhone.setFont(smallFont);

        workEmailK = createKey(adapterUtil.getLocalString("Contacts_Msg_Card_Workemail"));
        workEmail = new JLabel();
        workEmail.setFont(smallFont);
        personalEmailK = createKey(adapterUtil.getLocalString("Contacts_Msg_Card_Personalemail"));
        personalEmail = new JLabel();
        personalEmail.setFont(smallFont);
        workAddressK = createKey(adapterUtil.getLocalString("Contacts_Msg_Card_Workaddress"));
        workAddress = new JLabel();
        workAddress.setFont(smallFont);
        websiteK = createKey(adapterUtil.getLocalString("Contacts_Msg_Card_Website"));
        website = new JLabel();
        website.setFont(smallFont);
    }

    /**
     * <p>
     * 个人详情面板数据展示
     */
    public void showData(ContactsContact contact) {
        // Clears the card and both areas first so nothing from the previous contact remains; a
        // null contact leaves the card blank, with the areas not re-added.
        removeAll();
        headArea.removeAll();
        bodyArea.removeAll();
        if (contact == null) {
            return;
        }
        add(headArea, "cell 0 1, growx");
        add(bodyArea, "cell 0 3, growx");
        // The portrait panel is kept between contacts, so the previous portrait is dropped first.
        headportrait.clearImagePiece();
        if (contact.getHeadPortrait() != null) {
            BufferedImage bytesToImage = OFileTool.bytesToImage(contact.getHeadPortrait());
            headportrait.addImagePiece(ContactsComUtil.cutCycleImage(bytesToImage, headportrait.getWidth()));
        } else {
            headportrait.addImagePiece(ContactsComUtil.cutCycleImage(defaultHead, headportrait.getWidth()));
        }


        // The ! form fixes the portrait cell to the panel's own size, so the layout neither
        // stretches nor shrinks it.
        headArea.add(headportrait, "cell 1 0, span 1 3, w " + headportrait.getWidth() + "!, h " + headportrait.getHeight() + "!");
        // Example: on a 300 px card, header text is clipped at 141 px, and the id value at 141 px
        // minus its key's preferred width, since key and value share cell 3 2.
        int lWidth = (int) (getWidth() * 0.47);
        ContactsItem item = new ContactsItem(contact);
        /****************顶部头像区域展示*****************************************************************/
        if (item.getName() != null) {
            name.setText(item.getName());
            ContactsComUtil.cutLabelString(name, lWidth, 1);
            headArea.add(name, "cell 3 0");
        }
        if (contact.getPosition() != null) {
            position.setText(contact.getPosition());
            ContactsComUtil.cutLabelString(position, lWidth, 1);
            headArea.add(position, "cell 3 1");
        }
        // Only the first id entry is shown.
        if (!contact.getProperties(ContactsProperty.CYDOWID_DEFAULT).isEmpty()) {
            headArea.add(cydowidK, "cell 3 2");
            cydowid.setText(contact.getProperties(ContactsProperty.CYDOWID_DEFAULT).get(0));
            ContactsComUtil.cutLabelString(cydowid, lWidth - cydowidK.getPreferredSize().width, 1);
            headArea.add(cydowid, "cell 3 2");
        } else {
            remove(cydowidK);
            remove(cydowid);
        }
        // Body values get the wider 63% clip; lineSpace on a 300 px card is 15 px, and row holds
        // the next free body row, so absent fields leave no empty row.
        lWidth = (int) (getWidth() * 0.63);
        int lineSpace = getWidth() / 20;
        int row = 0;
        /*******************************中部区域展示*********************************************************/
        // 学生类型：公司显示为学校，部门显示为年级
        if (contact.getType().equals("1151")) {
            // contact.getType() must be non-null. This branch fills the school and grade rows; the
            // other branch shows only company, with department left out, and passes a limit of 2
            // to cutLabelString where most fields pass 1.
            if (contact.getCompany() != null && !contact.getCompany().isEmpty()) {
                bodyArea.add(schoolK, "cell 0 " + row + ", gapbottom " + lineSpace);
                school.setText(contact.getCompany());
                ContactsComUtil.cutLabelString(school, lWidth, 1);
                bodyArea.add(school, "cell 1 " + row + ", gapbottom " + lineSpace);
                row++;
            }
            if (contact.getDepartment() != null && !contact.getDepartment().isEmpty()) {
                bodyArea.add(gradeK, "cell 0 " + row + ", gapbottom " + lineSpace);
                grade.setText(contact.getDepartment());
                ContactsComUtil.cutLabelString(grade, lWidth, 1);
                bodyArea.add(grade, "cell 1 " + row + ", gapbottom " + lineSpace);
                row++;
            }

        } else {
            if (contact.getCompany() != null && !contact.getCompany().isEmpty()) {
                bodyArea.add(companyK, "cell 0 " + row + ", gapbottom " + lineSpace);
                company.setText(contact.getCompany());
                ContactsComUtil.cutLabelString(company, lWidth, 2);
                bodyArea.add(company, "cell 1 " + row + ", gapbottom " + lineSpace);
                row++;
            }

        }
        //移动电话
        List<String> phones = contact.getProperties(ContactsProperty.PHONE_MOBILE);
        if (!phones.isEmpty()) {
            // With two or more numbers, the gap under the first row shrinks to a third of
            // lineSpace (15 px becomes 5 px on a 300 px card), so the second number sits close
            // beneath and shares the one key.
            bodyArea.add(mobilephoneK, "cell 0 " + row + ", gapbottom " + (phones.size() > 1 ? lineSpace / 3 : lineSpace));
            mobilephone.setText(phones.get(0));
            ContactsComUtil.cutLabelString(mobilephone, lWidth, 1);
            bodyArea.add(mobilephone, "cell 1 " + row + ", gapbottom " + (phones.size() > 1 ? lineSpace / 3 : lineSpace));
            row++;
            if (phones.size() > 1) {
                mobilephone1.setText(phones.get(1));
                ContactsComUtil.cutLabelString(mobilephone1, lWidth, 1);
                getFontMetrics(smallFont).getAscent();
                // The second number has no key of its own; it fills only column 1 of the next row.
                bodyArea.add(mobilephone1, "cell 1 " + row + ", gapbottom " + lineSpace);
                row++;
            }
        }
        //工作电话
        if (!contact.getProperties(ContactsProperty.PHONE_WORK).isEmpty()) {
            bodyArea.add(workPhoneK, "cell 0 " + row + ", gapbottom " + lineSpace);
            workPhone.setText(contact.getProperties(ContactsProperty.PHONE_WORK).get(0));
            ContactsComUtil.cutLabelString(workPhone, lWidth, 1);
            bodyArea.add(workPhone, "cell 1 " + row + ", gapbottom " + lineSpace);
            row++;
        }
        //工作邮箱
        if (!contact.getProperties(ContactsProperty.EMAIL_WORK).isEmpty()) {
            workEmailK.setText(adapterUtil.getLocalString("Contacts_Msg_Card_Workemail"));
            bodyArea.add(workEmailK, "cell 0 " + row + ", gapbottom " + lineSpace);
            workEmail.setText(contact.getProperties(ContactsProperty.EMAIL_WORK).get(0));
            ContactsComUtil.cutLabelString(workEmail, lWidth, 1);
            bodyArea.add(workEmail, "cell 1 " + row + ", gapbottom " + lineSpace);
            row++;
        }
        //个人邮箱
        if (!contact.getProperties(ContactsProperty.EMAIL_PERSONAL).isEmpty()) {
            personalEmailK.setText(adapterUtil.getLocalString("Contacts_Msg_Card_Personalemail"));
            bodyArea.add(personalEmailK, "cell 0 " + row + ", gapbottom " + lineSpace);
            personalEmail.setText(contact.getProperties(ContactsProperty.EMAIL_PERSONAL).get(0));
            ContactsComUtil.cutLabelString(personalEmail, lWidth, 1);
            bodyArea.add(personalEmail, "cell 1 " + row + ", gapbottom " + lineSpace);
            row++;
        }
        //工作地址
        if (!contact.getProperties(ContactsProperty.ADDRESS_WORK).isEmpty()) {
            workAddressK.setText(adapterUtil.getLocalString("Contacts_Msg_Card_Workaddress"));
            bodyArea.add(workAddressK, "cell 0 " + row + ", gapbottom " + lineSpace);
            workAddress.setText(contact.getProperties(ContactsProperty.ADDRESS_WORK).get(0));
            ContactsComUtil.cutLabelString(workAddress, lWidth, 3, true);
            bodyArea.add(workAddress, "cell 1 " + row + ", gapbottom " + lineSpace);
            row++;
        }
        //公司网站
        if (contact.getComWebsite() != null && !contact.getComWebsite().isEmpty()) {
            // Website is always the last row, so row is not advanced after it.
            bodyArea.add(websiteK, "cell 0 " + row + ", gapbottom " + lineSpace);
            website.setText(contact.getComWebsite());
            ContactsComUtil.cutLabelString(website, lWidth, 1);
            bodyArea.add(website, "cell 1 " + row + ", gapbottom " + lineSpace);
        }


        // The set of child components changed, so the layout must be recomputed for the new rows
        // to be placed.
        revalidate();
    }

    /**
     * <p>
     * 创建等距Label，显示[xxx,xxx,xxx]
     */
    private JLabel createKey(String text) {
        // Every key label is built here so that all of them share smallFont and the per-character
        // painting below.
        JLabel label = new JLabel(text);
        label.setFont(smallFont);
        label.setUI(new MetalLabelUI() {
            @Override
            protected void paintEnabledText(JLabel l, Graphics g, String s, int textX, int textY) {
                // The text is drawn one character at a time from x 0 rather than textX, so the
                // label's own alignment offset is not applied; each character is centred in a box
                // exactly its own width wide.
                int offsetx = 0;
                for (int i = 0; i < s.length(); i++) {
                    String str = s.substring(i, i + 1);
                    Color color = l.getForeground();
                    // Any character found in the localized Contacts_Msg_Card_Space string is drawn
                    // fully transparent, so it keeps its width but shows nothing.
                    if (adapterUtil.getLocalString("Contacts_Msg_Card_Space").contains(str)) {
                        color = new Color(0, 0, 0, 0);
                    }
                    int stringW = adapterUtil.getStringW(l.getFont(), str);
                    OriPainter.drawStringInAreaCenter(g, new Area(new Rectangle(offsetx, 1, stringW, l.getHeight())), str, l.getFont(), color);
                    // x advances by each character's own measured width, so the drawn text spans
                    // the sum of those widths.
                    offsetx += stringW;
                }
            }
        });
        return label;
    }


}
