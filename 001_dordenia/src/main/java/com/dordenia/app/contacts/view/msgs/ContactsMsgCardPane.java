/*
 * Shows a contact as a business card over a scaled background image: a round-cropped portrait with
 * name and position at the top, then caption/value rows for phone, company, work email and company
 * address. The constructor fixes the card size before building components, because createComps
 * derives the portrait and body row sizes from getWidth(). createComps only creates the body
 * labels. showData clears the body and adds rows just for the fields the contact has, so repeated
 * calls reuse the same labels.
 */
package com.dordenia.app.contacts.view.msgs;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.model.ContactsItem;
import com.dordenia.app.contacts.util.ContactsComUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OJImagePane;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.AlphaComposite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * 联系人名片界面
 *
 */
public class ContactsMsgCardPane extends OJImagePane {

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    private JPanel headArea;

    private JPanel bodyArea;

    //三种字体
    private Font bigFont = adapterUtil.getLocalFont("MSG_FONT_BIG");

    private Font middleFont = adapterUtil.getLocalFont("MSG_FONT_MIDDLE");

    private Font smallFont = adapterUtil.getLocalFont("MSG_FONT_SMALL");

    //组件对象
    private OJImagePane headportrait;

    private JLabel name;

    private JLabel position;

    private JLabel mobilephone;

    /**
     * Fields ending in K are the fixed caption labels; their partners without K hold the contact's
     * value.
     */
    private JLabel mobilephoneK;

    private JLabel company;

    private JLabel companyK;

    private JLabel jobemailaddr;

    private JLabel jobemailaddrK;

    private JLabel address;

    private JLabel addressK;

    //默认头像
    private BufferedImage defaultHead
            = (BufferedImage) adapterUtil.getGlobalImage("basic/head/head.png");

    public ContactsMsgCardPane() {
        super(UIAdapterUtil.getInstance().getLocalImage("/contacts/background/msgbg.png"), "Scaled");
        // Must run before createComps: the portrait size and body row heights come from
        // getWidth(), which is 0 until the size is set.
        this.setSize(this.adapterUtil.getLocalBaseSize("CONTACTS_MSG_CARD_WIDTH"),
                this.adapterUtil.getLocalBaseSize("CONTACTS_MSG_CARD_HEIGHT"));
        this.setOpaque(false);
        createComps();
    }

    private void createComps() {
        // Rows 0 (8%) and 2 (5%) stay empty as spacing; the head area goes in row 1 (25%) and the
        // body in row 3 (62%, top-aligned).
        this.setLayout(new MigLayout("inset 0", "[grow]", "[8%][25%][5%][62%,top]"));

        headArea = new JPanel();
        headArea.setOpaque(false);
        // The portrait sits in column 1 spanning all three rows; name is bottom-aligned in row 0
        // and position top-aligned in row 2 of column 3, with row 1 as a gap.
        headArea.setLayout(new MigLayout("inset 0",
                "[10%][35%,center][5%][40%,left][10%]",
                "[55%,bottom][5%][40%,top]"));
        this.add(headArea, "cell 0 1, growx");

        headportrait = new OJImagePane(null, "Scaled");
        // Square of 35% of the card width, e.g. 105x105 on a 300-pixel card; the ! constraints
        // keep that size, and showData renders the portrait at this width.
        int headSize = (int) (this.getWidth() * 0.35);
        headportrait.setSize(headSize, headSize);
        headportrait.setOpaque(false);
        headArea.add(headportrait, "cell 1 0, span 1 3, w " + headSize + "!, h " + headSize + "!");

        name = new JLabel();
        name.setFont(bigFont);
        headArea.add(name, "cell 3 0");

        position = new JLabel();
        position.setFont(middleFont);
        headArea.add(position, "cell 3 2");

        bodyArea = new JPanel();
        bodyArea.setOpaque(false);
        //根据宽度，计算出行高普通的线段的限制值
        int lineMinHeight = this.getWidth() / 10;
        int lineMaxHeight = (this.getWidth() / 10) * 4;
        bodyArea.setLayout(new MigLayout("inset 0", "[25%,right][60%,left][15%]", lineMinHeight + "::" + lineMaxHeight + ",top"));
        this.add(bodyArea, "cell 0 3, growx");

        //手机号码
        mobilephoneK = new JLabel(this.adapterUtil.getLocalString("Contacts_Msg_Card_Phone"));
        mobilephoneK.setFont(smallFont);

        mobilephone = new JLabel();
        mobilephone.setFont(smallFont);

        //公司
        companyK = new JLabel(this.adapterUtil.getLocalString("Contacts_Msg_Card_Company"));
        companyK.setFont(smallFont);

        company = new JLabel();
        company.setFont(smallFont);

        //工作邮箱
        jobemailaddrK = new JLabel(this.adapterUtil.getLocalString("Contacts_Msg_Card_JobEmail"));
        jobemailaddrK.setFont(smallFont);

        jobemailaddr = new JLabel();
        jobemailaddr.setFont(smallFont);

        //地址
        addressK = new JLabel(this.adapterUtil.getLocalString("Contacts_Msg_Card_Addr"));
        addressK.setFont(smallFont);

        address = new JLabel();
        address.setFont(smallFont);

    }

    public void showData(ContactsContact contact) {
        // Removes rows left by a previous contact before re-adding only those that apply.
        bodyArea.removeAll();

        // contact, its basic info and its job info must be non-null, as each is dereferenced; a
        // present portrait is cast to byte[] and decoded, otherwise the default head is used.
        if (contact.getBasicInfo().getHeadPortrait() != null) {
            BufferedImage bytesToImage = OFileTool.bytesToImage((byte[]) contact.getBasicInfo().getHeadPortrait());
            headportrait.setBackgroundImage(this.getRenderedImage(bytesToImage, 0, 0, headportrait.getWidth()));
        } else {
            headportrait.setBackgroundImage(this.getRenderedImage(defaultHead, 0, 0, headportrait.getWidth()));
        }

        // Name and position get 40% of the card width, e.g. 120 pixels on a 300-pixel card; body
        // values below get 60%, e.g. 180.
        int lWidth = (int) (this.getWidth() * 0.4);

        //联系人对象
        ContactsItem item = new ContactsItem(contact);
        // Reset first so a null name or position does not keep the previous contact's text.
        name.setText("");
        position.setText("");

        if (item.getName() != null) {
            name.setText(item.getName());
            ContactsComUtil.cutLabelString(name, lWidth, 1);
        }

        if (contact.getJobInfo().getPosition() != null) {
            position.setText(contact.getJobInfo().getPosition());
            ContactsComUtil.cutLabelString(position, lWidth, 1);
        }

        lWidth = (int) (this.getWidth() * 0.6);

        // Next free body row: each present field takes this row and advances it, so with no phone
        // the company lands in row 0.
        int colValue = 0;

        // Null or empty values are skipped, leaving no blank row.
        if (item.getPhone() != null && !item.getPhone().isEmpty()) {
            bodyArea.add(mobilephoneK, "cell 0 " + colValue);
            mobilephone.setText(item.getPhone());
            ContactsComUtil.cutLabelString(mobilephone, lWidth, 1);
            bodyArea.add(mobilephone, "cell 1 " + colValue);

            colValue++;
        }

        if (contact.getJobInfo().getCompany() != null && !contact.getJobInfo().getCompany().isEmpty()) {
            bodyArea.add(companyK, "cell 0 " + colValue);
            company.setText(contact.getJobInfo().getCompany());
            ContactsComUtil.cutLabelString(company, lWidth, 1);
            bodyArea.add(company, "cell 1 " + colValue);

            colValue++;
        }

        if (item.getEmailAddr() != null && !item.getEmailAddr().isEmpty()) {
            bodyArea.add(jobemailaddrK, "cell 0 " + colValue);
            jobemailaddr.setText(item.getEmailAddr());
            ContactsComUtil.cutLabelString(jobemailaddr, lWidth, 1);
            bodyArea.add(jobemailaddr, "cell 1 " + colValue);

            colValue++;
        }

        if (contact.getJobInfo().getComAddr() != null && !contact.getJobInfo().getComAddr().isEmpty()) {
            bodyArea.add(addressK, "cell 0 " + colValue);
            address.setText(contact.getJobInfo().getComAddr());
            // Last row, so the counter is not advanced; the address passes 4 instead of 1 as the
            // last cutLabelString argument.
            ContactsComUtil.cutLabelString(address, lWidth, 4);
            bodyArea.add(address, "cell 1 " + colValue);
        }

    }

    /**
     * Scales img to size x size, draws it into a new transparent ARGB image shifted by (-x, -y),
     * then erases everything outside the inscribed circle: a round rectangle whose arcs equal its
     * size is a circle, and the square minus it leaves the four corners.
     */
    private BufferedImage getRenderedImage(BufferedImage img, int x, int y, int size) {
        img = ContactsComUtil.resizeBuff(img, size, size);
        BufferedImage result = new BufferedImage(
                size, size, BufferedImage.TYPE_INT_ARGB
        );
        Graphics2D g = result.createGraphics();

        // showData passes 0, 0, so the shift has no effect there; the second translate restores
        // the origin before the corners are filled.
        g.translate(-x, -y);
        g.drawImage(img, 0, 0, null);
        g.translate(x, y);

        RoundRectangle2D myShape = new RoundRectangle2D.Double(
                0, 0, size, size, size, size
        );

        Area clear = new Area(new Rectangle(0, 0, size, size));
        clear.subtract(new Area(myShape));

        // Clear makes the filled corner pixels fully transparent instead of painting a colour over
        // them.
        g.setComposite(AlphaComposite.Clear);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g.fill(clear);

        g.dispose();
        return result;
    }

}
