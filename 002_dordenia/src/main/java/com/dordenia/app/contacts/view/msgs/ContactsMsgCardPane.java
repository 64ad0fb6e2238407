/*
 * Builds a read-only contact card on a scaled background image. The card has a header with a round
 * portrait, name, position and cydowid row, and a body of key/value rows for organisation or
 * school, phones, emails, address and website. createComps runs once from the constructor and
 * creates every label and the two MigLayout panels. showData then empties both panels and re-adds
 * only the labels whose contact data is present, so one card can be refilled for different
 * contacts. Widths are derived from the card width, getRenderedImage clips the portrait to a
 * circle, and createKey builds key labels whose placeholder characters paint invisibly.
 */
package com.dordenia.app.contacts.view.msgs;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.model.ContactsItem;
import com.dordenia.app.contacts.util.ContactsComUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OJImagePane;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.metal.MetalLabelUI;

import net.miginfocom.swing.MigLayout;

/**
 * 联系人预览的属性
 * @category ContactsMsgCardPane.java
 */
public class ContactsMsgCardPane extends OJImagePane{
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * Header panel, placed in card row 1 (25% of the height); it holds the portrait and three text
     * rows.
     */
    private JPanel headArea;
    /**
     * Body panel, placed in card row 3 (67%, top-aligned). showData fills it with keys in the
     * right-aligned 30% column and values in the 64% column.
     */
    private JPanel bodyArea;

    //大字体
    private Font bigFont = adapterUtil.getLocalFont("MSG_FONT_BIG");

    //小字体
    private Font smallFont = adapterUtil.getLocalFont("MSG_FONT_SMALL");

    // 头像
    private OJImagePane headportrait;

    // 姓名
    private JLabel name;

    // 职务
    private JLabel position;

    // 华夏用户名
    private JLabel cydowid;

    // 华夏用户名标签
    private JLabel cydowidK;

    /**组织名称**/ 
    private JLabel company;

    /**组织名称标签**/ 
    private JLabel companyK;

    //学校名称
    private JLabel school;

    //学校名称标签
    private JLabel schoolK;

    /**
     * Value for the contact's department, shown only for type "1151" contacts, under the grade
     * key.
     */
    private JLabel grade;

    private JLabel gradeK;

    //移动电话   
    private JLabel mobilephone;

    //移动电话标签
    private JLabel mobilephoneK;

    //工作电话
    private JLabel workPhone;
    
    private JLabel workPhoneK;

    //工作邮箱
    private JLabel workEmail;
    
    private JLabel workEmailK;

    //个人邮箱
    private JLabel personalEmail;
    
    private JLabel personalEmailK;

    /**
     * Work address value; showData passes it a line count of 3 and an extra true flag, unlike the
     * single-line values.
     */
    private JLabel workAddress;
    
    private JLabel workAddressK;

    /**
     * Value from getComWebsite; when present it is always the last body row.
     */
    private JLabel website;
    
    private JLabel websiteK;

    //默认头像
    private BufferedImage defaultHead = (BufferedImage) adapterUtil.getGlobalImage("basic/head/head.png");

    /**
     * constructor
     */
    public ContactsMsgCardPane() {
        super(UIAdapterUtil.getInstance().getLocalImage("/contacts/background/msgbg.png"),"Scaled");
        // Size must be set before createComps, which reads getWidth() for the portrait size and
        // the row gap; without it both would be 0.
        setSize(adapterUtil.getLocalBaseSize("CONTACTS_MSG_CARD_WIDTH"), adapterUtil.getLocalBaseSize("CONTACTS_MSG_CARD_HEIGHT"));
        setOpaque(false);
        createComps();
    }

    /**
     * 创建界面元素
     */
    private void createComps() {
        // Four rows: a 7% top margin, the 25% header, a 1% spacer and the 67% top-aligned body.
        // The header and body go in rows 1 and 3.
        setLayout(new MigLayout("inset 0", "[grow]", "[7%][25%][1%][67%,top]"));
        headArea = new JPanel();
        headArea.setOpaque(false);
        // Column 1 (35%) holds the portrait spanning all three rows, and column 3 (47%) holds the
        // name, position and cydowid rows. The 0.47 header text width in showData matches this
        // column.
        headArea.setLayout(new MigLayout("inset 0", "[7%][35%,center][5%][47%,left][6%]", "[46%,bottom][20%, center][34%,top]"));
        add(headArea, "cell 0 1, growx");
        
        headportrait = new OJImagePane(null, "Scaled");
        // The portrait is a square 35% of the card width; a 300 px card gives 105 px.
        // getRenderedImage later renders at this width.
        int headSize = (int) (getWidth() * 0.35);
        headportrait.setSize(headSize, headSize);
        headportrait.setOpaque(false);

        // 姓名
        name = new JLabel();
        name.setFont(bigFont);

        // 职务
        position = new JLabel();
        position.setFont(smallFont);

        // 用户华夏用户名
        cydowidK = createKey(adapterUtil.getLocalString("Contacts_Msg_Card_Cydowid"));
        cydowid = new JLabel();
        cydowid.setFont(smallFont);

        bodyArea = new JPanel();
        bodyArea.setOpaque(false);
        // The vertical gap between body rows is 1/20 of the card width, inserted between the row
        // specs; a 300 px card gives 15 px.
        int space = getWidth() / 20;
        bodyArea.setLayout(new MigLayout("inset 0", "[30%,right][64%,left][6%]", "[top]" + space + "[top]"));
        add(bodyArea, "cell 0 3, growx");

        // 用户组织名称
        companyK = createKey(adapterUtil.getLocalString("Contacts_Msg_Card_Company"));
        company = new JLabel();
        company.setFont(smallFont);

        // 学校名称
        schoolK = createKey(adapterUtil.getLocalString("Contacts_Msg_Card_School"));
        school = new JLabel();
        school.setFont(smallFont);

        // 班级
        gradeK = createKey(adapterUtil.getLocalString("Contacts_Msg_Card_Grade"));
        grade = new JLabel();
        grade.setFont(smallFont);

        // 移动电话
        mobilephoneK = createKey(adapterUtil.getLocalString("Contacts_Msg_Card_Mobilephone"));
        mobilephone = new JLabel();
        mobilephone.setFont(smallFont);

        // 工作电话
        workPhoneK = createKey(adapterUtil.getLocalString("Contacts_Msg_Card_Workphone"));
        workPhone = new JLabel();
        workPhone.setFont(smallFont);

        // 工作邮箱
        workEmailK = createKey(adapterUtil.getLocalString("Contacts_Msg_Card_Workemail"));
        workEmail = new JLabel();
        workEmail.setFont(smallFont);

        // 个人邮箱
        personalEmailK = createKey(adapterUtil.getLocalString("Contacts_Msg_Card_Personalemail"));
        personalEmail = new JLabel();
        personalEmail.setFont(smallFont);

        // 工作地址
        workAddressK = createKey(adapterUtil.getLocalString("Contacts_Msg_Card_Workaddress"));
        workAddress = new JLabel();
        workAddress.setFont(smallFont);

        // 公司主页
        websiteK = createKey(adapterUtil.getLocalString("Contacts_Msg_Card_Website"));
        website = new JLabel();
        website.setFont(smallFont);
    }

    /**
     * 显示信息
     *
     * @param contact   联系人
     */
    public void showData(ContactsContact contact, boolean isFromContact) {
        // Both panels are emptied first so fields from a previous contact don't linger; the same
        // label objects are reused each time.
        headArea.removeAll();
        bodyArea.removeAll();

        // Stored portrait bytes are decoded into an image, and the default head image is used when
        // there are none. Either way the image is clipped to a circle as wide as the portrait
        // pane.
        if (contact.getHeadPortrait() != null) {
            BufferedImage bytesToImage = OFileTool.bytesToImage((byte[]) contact.getHeadPortrait());
            headportrait.setBackgroundImage(getRenderedImage(bytesToImage, 0, 0, headportrait.getWidth()));
        } else {
            headportrait.setBackgroundImage(getRenderedImage(defaultHead, 0, 0, headportrait.getWidth()));
        }
        // The w/h values with "!" pin the portrait cell to the pixel size set in createComps.
        headArea.add(headportrait, "cell 1 0, span 1 3, w " + headportrait.getWidth() + "!, h " + headportrait.getHeight() + "!");

        // 姓名、职位、华夏用户名
        int lWidth = (int) (getWidth() * 0.47);
        // Header texts get 47% of the card width, e.g. 141 px for a 300 px card. The name is taken
        // from a ContactsItem wrapping the contact, while position comes from the contact itself.
        ContactsItem item = new ContactsItem(contact);
        
        if(item.getName() != null ) {
            name.setText(item.getName());
            ContactsComUtil.cutLabelString(name, lWidth,1);
            headArea.add(name, "cell 3 0");
        }
        if(contact.getPosition() != null) {
            position.setText(contact.getPosition());
            ContactsComUtil.cutLabelString(position, lWidth,1);
            headArea.add(position, "cell 3 1");
        }
        // Only the first CYDOWID_DEFAULT value is shown. Key and value share cell 3 2, so the
        // value's width budget is reduced by the key's preferred width.
        if (!contact.getProperties(ContactsProperty.CYDOWID_DEFAULT).isEmpty()) {
            headArea.add(cydowidK, "cell 3 2");
            cydowid.setText(contact.getProperties(ContactsProperty.CYDOWID_DEFAULT).get(0));
            ContactsComUtil.cutLabelString(cydowid, lWidth - cydowidK.getPreferredSize().width , 1);
            headArea.add(cydowid, "cell 3 2");
        } else {
            remove(cydowidK);
            remove(cydowid);
        }

        // 用户组织名称、学校名称、班级、移动电话、工作电话、工作邮箱、个人邮箱、工作地址、公司主页
        lWidth = (int) (getWidth() * 0.63);
        // Body values get 63% of the card width. row counts body rows actually added and advances
        // only after a value is placed, so missing fields leave no gaps: a contact with only a
        // mobile phone and a personal email gets them in rows 0 and 1.
        int row = 0;
        // 用户组织名称-对于学生来说是学校名称，班级
        if(contact.getType().equals("1151")) {
            // For type "1151", the company and department strings go under the school and grade
            // keys instead of the company key. Each is shown only when it is non-null and
            // non-empty.
            if(contact.getCompany() != null && !contact.getCompany().isEmpty()) {
                bodyArea.add(schoolK, "cell 0 " + row);
                school.setText(contact.getCompany());
                ContactsComUtil.cutLabelString(school, lWidth,1);
                bodyArea.add(school, "cell 1 " + row++);
            }
            if(contact.getDepartment() != null && !contact.getDepartment().isEmpty()) {
                bodyArea.add(gradeK, "cell 0 " + row);
                grade.setText(contact.getDepartment());
                ContactsComUtil.cutLabelString(grade, lWidth,1);
                bodyArea.add(grade, "cell 1 " + row++);
            }
        } else if(contact.getCompany() != null && !contact.getCompany().isEmpty()) {
            bodyArea.add(companyK, "cell 0 " + row);
            company.setText(contact.getCompany());
            // Company is the only value passed a line count of 2.
            ContactsComUtil.cutLabelString(company, lWidth,2);
            bodyArea.add(company, "cell 1 " + row++);
        }
        
        // 移动电话
        if (!contact.getProperties(ContactsProperty.PHONE_MOBILE).isEmpty()) {
            // For multi-valued properties, only the first entry is displayed.
            bodyArea.add(mobilephoneK, "cell 0 " + row);
            mobilephone.setText(contact.getProperties(ContactsProperty.PHONE_MOBILE).get(0));
            ContactsComUtil.cutLabelString(mobilephone, lWidth,1);
            bodyArea.add(mobilephone, "cell 1 " + row++);
        }
        
        // 工作电话
        if (!contact.getProperties(ContactsProperty.PHONE_WORK).isEmpty()) {
            bodyArea.add(workPhoneK, "cell 0 " + row);
            workPhone.setText(contact.getProperties(ContactsProperty.PHONE_WORK).get(0));
            ContactsComUtil.cutLabelString(workPhone, lWidth,1);
            bodyArea.add(workPhone, "cell 1 " + row++);
        }
        
        // 工作邮箱
        if(!contact.getProperties(ContactsProperty.EMAIL_WORK).isEmpty()) {
            // This key label re-reads its localized text on every call before it is added.
            workEmailK.setText(adapterUtil.getLocalString("Contacts_Msg_Card_Workemail"));
            bodyArea.add(workEmailK, "cell 0 " + row);
            workEmail.setText(contact.getProperties(ContactsProperty.EMAIL_WORK).get(0));
            ContactsComUtil.cutLabelString(workEmail, lWidth,1);
            bodyArea.add(workEmail, "cell 1 " + row++);
        }
        
        // 个人邮箱
        if (!contact.getProperties(ContactsProperty.EMAIL_PERSONAL).isEmpty()) {
            personalEmailK.setText(adapterUtil.getLocalString("Contacts_Msg_Card_Personalemail"));
            bodyArea.add(personalEmailK, "cell 0 " + row);
            personalEmail.setText(contact.getProperties(ContactsProperty.EMAIL_PERSONAL).get(0));
            ContactsComUtil.cutLabelString(personalEmail, lWidth,1);
            bodyArea.add(personalEmail, "cell 1 " + row++);
        }
        
        // 工作地址
        if(!contact.getProperties(ContactsProperty.ADDRESS_WORK).isEmpty()) {
            workAddressK.setText(adapterUtil.getLocalString("Contacts_Msg_Card_Workaddress"));
            bodyArea.add(workAddressK, "cell 0 " + row);
            workAddress.setText(contact.getProperties(ContactsProperty.ADDRESS_WORK).get(0));
            ContactsComUtil.cutLabelString(workAddress, lWidth,3,true);
            bodyArea.add(workAddress, "cell 1 " + row++);
        }
        
        // 公司主页
        if(contact.getComWebsite() != null && !contact.getComWebsite().isEmpty()) {
            bodyArea.add(websiteK, "cell 0 " + row);
            website.setText(contact.getComWebsite());
            ContactsComUtil.cutLabelString(website, lWidth,1);
            // This is the last row, so row is not advanced.
            bodyArea.add(website, "cell 1 " + row);
        }

        // Revalidates so the layouts pick up the changed set of children.
        revalidate();
    }

    /**
     * 生成圆形头像
     *
     * @param img       头像
     * @param x         x
     * @param y         y
     * @param size      尺寸
     */
    private BufferedImage getRenderedImage(BufferedImage img, int x, int y, int size) {
        // The input is passed to resizeBuff with size for both dimensions before it is drawn onto
        // a transparent ARGB square.
        img = ContactsComUtil.resizeBuff(img, size, size);
        BufferedImage result = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        // The image is drawn with the origin shifted by (-x, -y) and the shift is then undone;
        // callers pass 0, 0, so no offset applies.
        g.translate(-x, -y);
        g.drawImage(img, 0, 0, null);
        g.translate(x, y);
        // A round rectangle whose arc equals its size is a circle; size 105 gives a 105 px disc.
        // Subtracting it from the full square leaves only the four corners.
        RoundRectangle2D rectangle2D = new RoundRectangle2D.Double(0, 0, size, size, size, size);
        Area clear = new Area(new Rectangle(0, 0, size, size));
        clear.subtract(new Area(rectangle2D));
        // The Clear composite makes the filled corner pixels fully transparent, leaving a round
        // portrait.
        g.setComposite(AlphaComposite.Clear);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.fill(clear);
        g.dispose();
        return result;
    }

    /**
     * 创建逐字绘制的标签，占位字符以透明色绘制
     *
     * @param text      文本
     * @return          JLabel
     */
    private JLabel createKey(String text) {
        JLabel label = new JLabel(text);
        label.setFont(smallFont);
        label.setUI(new MetalLabelUI() {
            @Override
            protected void paintEnabledText(JLabel l, Graphics g, String s, int textX, int textY) {
                // Each character is painted separately, starting at x 0. It is centred in its own
                // box, as wide as that character and as tall as the label, and offsetx then
                // advances by that width.
                int offsetx = 0;
                for (int i = 0; i < s.length(); i++) {
                    String str = s.substring(i, i + 1);
                    Color color = l.getForeground();
                    // Characters found in the localized Contacts_Msg_Card_Space string are drawn
                    // with alpha 0. They take up width but show nothing, which pads the key text.
                    if (adapterUtil.getLocalString("Contacts_Msg_Card_Space").contains(str)) {
                        color = new Color(0, 0, 0, 0);
                    }
                    int stringW = adapterUtil.getStringW(l.getFont(), str);
                    OriPainter.drawStringInAreaCenter(g, new Area(new Rectangle(offsetx, 1, stringW, l.getHeight())), str, l.getFont(), color);
                    offsetx += stringW;
                }
            }
        });
        return label;
    }
}
