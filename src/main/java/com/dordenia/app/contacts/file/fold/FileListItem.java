/*
 * Paints one row of the file list: an avatar on the left, then a bold name with a phone beside it,
 * an optional company line below, an optional add button, and a file icon with a count at the
 * right. setContactItem must run before the first paint, because it loads the avatar, the name and
 * the {id, phone} pair that paintComponent reads. setFileCount supplies the count text. The phone
 * and id come from the contact's properties, searched in mobile, work, home order. A row with no
 * contact gets a placeholder avatar and the add button.
 */
package com.dordenia.app.contacts.file.fold;

import com.dordenia.app.contacts.common.comp.fold.FoldListConstants;
import com.dordenia.app.contacts.common.comp.fold.FoldListItem;
import com.dordenia.app.contacts.contact.fold.ContactListItem;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.main.model.ContactsCacheAvatarManager;
import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FileListItem extends FoldListItem{

    private Font basicFont;

    private Font basicBoldFont;

    private Font smallFont;

    private ContactsItem contactItem;
    private BufferedImage avatar;
    private int avatarWidth;

    private String name;
    private String[] phoneAndId;
    private String fileCount;

    /**
     * Both icon arrays are static, so all rows share them and every constructor reloads them. In
     * paintComponent, index 1 of each is chosen when the row is selected and index 0 otherwise.
     */
    private static BufferedImage[] fileIconImages = new BufferedImage[2]; // 普通，选中
    private static BufferedImage[] buttonIcons = new BufferedImage[2]; // 正常，悬浮

    public FileListItem(){
        setPreferredSize(new Dimension(10, FoldListConstants.largeHeight));
        // The avatar side is the row height less three spaces, which leaves a margin above and
        // below the centred avatar.
        avatarWidth = FoldListConstants.largeHeight - 3 * space;
        bgColor = adapterUtil.getLocalColor("CONTACTS_MAIN_WHITE");
        basicFont = adapterUtil.getLocalFont("CONTACT_FONT_NORMAL");
        basicBoldFont = basicFont.deriveFont(Font.BOLD);
        smallFont = adapterUtil.getLocalFont("CONTACT_FONT_SMALL");

        fileIconImages[0] = (BufferedImage)adapterUtil.getLocalImage("contacts/widget/file.png");
        fileIconImages[1] = (BufferedImage)adapterUtil.getLocalImage("contacts/widget/file_checked.png");

        buttonIcons[0] = (BufferedImage)adapterUtil.getLocalImage("contacts/widget/add.png");
        buttonIcons[1] = (BufferedImage)adapterUtil.getLocalImage("contacts/widget/add_hovered.png");
    }

    @Override
    protected void paintComponent(Graphics g) {

        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D)g;
        int width = getWidth();
        int height = getHeight();

        // Index 1 of the pair from setContactItem is the phone. An empty string means there is no
        // phone, and no phone text is drawn.
        String phone = phoneAndId[1];
        int phoneMaxWidth = g2d.getFontMetrics(smallFont).stringWidth("9") * 18; // 最多18个字符
        String company = getCompany();
        int textMaxWidth = width - avatarWidth - 13 * space;
        // The name loses room for 10 digits plus 3 spaces, the same strip the file icon and count
        // take on the right. For example, with width 300, avatar 50, space 2 and digit width 7,
        // the text width is 224 and the name width is 148. A phone 80 wide, within its 18-digit
        // cap, then takes 90 more, which leaves 58.
        int nameMaxWidth = textMaxWidth - g2d.getFontMetrics(smallFont).stringWidth("9") * 10 - 3 * space;
        // The company line sits under the name, so it keeps the width from before the phone and
        // button cuts.
        int companyMaxWidth = nameMaxWidth;
        int btnIconWidth = buttonIcons[0].getWidth();
        if (!StringUtils.isEmpty(phone)){
            int phoneWidth = g2d.getFontMetrics(smallFont).stringWidth(phone);
            phoneWidth = Math.min(phoneWidth, phoneMaxWidth);
            nameMaxWidth -=  (phoneWidth + 5 * space);
        }
        // Room for the add button plus 3 spaces is also taken from the name when the row is
        // checkable or shows the button.
        if (isSupportCheck() || isHasOtherFuncInCheckRect()){
            nameMaxWidth -= (btnIconWidth + 3 * space);
        }

        // With no company, the name is centred in the full row. Otherwise the name, phone and
        // button sit in the top half and the company sits in the bottom half.
        boolean isCenter = StringUtils.isEmpty(company);

        // 画头像
        int imgX = 5 * space;
        int imgY = (height - avatarWidth) / 2;

        OriPainter.drawImage(g2d, avatar, imgX, imgY);

        g2d.setColor(isSelected() ? selectedFgColor : fgColor);
        g2d.setFont(basicBoldFont);
        int nameX = imgX+avatar.getWidth()+space*5;        // 头像与文本之间留5个空格

        int nameY = 0;
        // The baseline is the top of a centred line plus the ascent. In the top-half case the line
        // is centred within height/2 and then moved down one space.
        if (isCenter){
            nameY = (height - g.getFontMetrics().getHeight())/2 + g.getFontMetrics().getAscent();
        } else{
            nameY = (height / 2 - g.getFontMetrics().getHeight())/2 + g.getFontMetrics().getAscent() + space;
        }
        // The name is cut to fit nameMaxWidth, and the width of the cut text places the phone and
        // the button right after it.
        String showName = OPaintTool.cutTextForWidth(name, nameMaxWidth, g2d.getFontMetrics());
        int showNameWidth = g.getFontMetrics().stringWidth(showName);
        OriPainter.drawString(g2d, showName, nameX, nameY);

        if (!StringUtils.isEmpty(phone)){
            g2d.setFont(smallFont);
            String showPhone = OPaintTool.cutTextForWidth(phone, phoneMaxWidth, g2d.getFontMetrics());
            int phoneX = nameX + showNameWidth + space * 5; // 之间留5个空格
            int phoneY = nameY;
            OriPainter.drawString(g2d, showPhone, phoneX, phoneY);
        }
        if (isHasOtherFuncInCheckRect()) {
            int btnIconY = 0;
            if (isCenter){
                btnIconY = (height - btnIconWidth) / 2;
            }else{
                btnIconY = (height / 2 - btnIconWidth) / 2 + space;
            }
            int iconIndex = isSelected() ? 1 : 0; // 这里的index顺位与buttonIcons的顺位必须相一致
            // checkRect is reset on every paint, just before the button is drawn, so it follows
            // the width of the shown name, 3 spaces to its right.
            checkRect = new Rectangle(nameX + showNameWidth + 3 * space, btnIconY, btnIconWidth, btnIconWidth);
            super.paintCheckRectButton(g, buttonIcons[iconIndex]);
        }

        // 画文件个数
        // 画个小图标
        g2d.setFont(smallFont);
        int iconIndex = isSelected() ? 1 : 0; // 这里的index顺位与fileIconImages的顺位必须相一致
        BufferedImage fileIconImage = fileIconImages[iconIndex];
        // The file icon starts 10 digit widths plus 3 spaces from the right edge, which is the
        // strip kept free of the name. The count follows it, centred vertically in the whole row.
        int fileIconX = width - g2d.getFontMetrics().stringWidth("9") * 10 - 3 * space;
        int fileIconY = (height - fileIconImage.getHeight()) / 2;
        OriPainter.drawImage(g2d, fileIconImage, fileIconX, fileIconY);

        int fileCountX = fileIconX + fileIconImage.getWidth() + space;
        int fileCountY = (height - g.getFontMetrics().getHeight())/2 + g.getFontMetrics().getAscent();

        OriPainter.drawString(g2d, fileCount, fileCountX, fileCountY);

        // 画公司
        if (!StringUtils.isEmpty(company)){
            g2d.setFont(smallFont);
            int companyX = nameX;
            // The company baseline is the name baseline moved down by half the row height, less
            // two spaces.
            int companyY = (nameY + height / 2 - 2 * space);
            company = OPaintTool.cutTextForWidth(company, companyMaxWidth, g2d.getFontMetrics());
            OriPainter.drawString(g2d, company, companyX, companyY);
        }

        // 画下边横线
        if (!roundDown && !isHover() && !isSelected()){
            OriPainter.drawLine(g2d, new Point(nameX, height-1), new Point(width-2, height-1), separatorColor, 1f);
        }
    }

    private String getCompany() {
        String company = "";
        ContactsContact contact = getContactItem().getContact();
        return contact == null ? company : contact.getCompany();
    }

    /**
     * Takes the first phone, in mobile, work, home order, that maps to a dordenia id. Failing that,
     * it takes the first stored id and the first phone. Returns {id, phone}, with empty strings
     * when nothing is found.
     */
    private String[] getDordeniaIdAndPhone(){
        String dordeniaId = "";
        String phone = "";

        List<String> dordeniaIds = getDordeniaIds();
        List<String> phones = getPhones();
        try {
            for (String p : phones){
                // Each phone is looked up in order, and the loop stops at the first one with a
                // non-empty id, which pairs that phone with the id.
                String id = ContactsProcessor.getDordeniaIdByPhone(p, false);
                if (id != null && !id.isEmpty()){
                    dordeniaId = id;
                    phone = p;
                    break;
                }
            }
            // Each fallback fills its half on its own, so the id and the phone can come from
            // different properties.
            if (dordeniaId == null || dordeniaId.isEmpty()){
                if (!dordeniaIds.isEmpty()){
                    dordeniaId = dordeniaIds.get(0);
                }
            }
            if (phone == null || phone.isEmpty()){
                if (!phones.isEmpty()){
                    phone = phones.get(0);
                }
            }
        } catch (Exception ex){
            OriLog.getLogger(ContactListItem.class).error("", ex);
        }
        return new String[]{dordeniaId, phone};
    }

    /**
     * Collects the values of every property of type CYDOWID_DEFAULT in stored order. The list is
     * empty when there is no contact or no such property.
     */
    private List<String> getDordeniaIds() {
        List<String> dordeniaIds = new ArrayList<>();
        List<ContactsProperty> propertyList = getProperties();
        if (propertyList != null && !propertyList.isEmpty()){
            for (ContactsProperty property : propertyList){
                if (property.getType().equals(ContactsProperty.CYDOWID_DEFAULT)){
                    dordeniaIds.add(property.getValue());
                }
            }
        }
        return dordeniaIds;
    }

    /**
     * Three passes put mobile numbers first, then work, then home, whatever their stored order.
     * Any exception is swallowed and the numbers gathered so far are returned.
     */
    private List<String> getPhones(){
        List<String> phones = new ArrayList<>();
        try {
            List<ContactsProperty> propertyList = getProperties();
            if (propertyList != null && !propertyList.isEmpty()) {
                for (ContactsProperty property : propertyList) {
                    if (property.getType().equals(ContactsProperty.PHONE_MOBILE)) {
                        phones.add(property.getValue());
                    }
                }
                for (ContactsProperty property : propertyList) {
                    if (property.getType().equals(ContactsProperty.PHONE_WORK)) {
                        phones.add(property.getValue());
                    }
                }
                for (ContactsProperty property : propertyList) {
                    if (property.getType().equals(ContactsProperty.PHONE_HOME)) {
                        phones.add(property.getValue());
                    }
                }
            }
        }catch (Exception e){

        }
        return phones;
    }

    /**
     * Returns null when the row has no contact; both lookups treat that as having no properties.
     */
    private List<ContactsProperty> getProperties() {
        ContactsContact contact = getContactItem().getContact();
        return contact == null ? null : contact.getProperties();
    }

    public ContactsItem getContactItem() {
        return contactItem;
    }

    /**
     * contactItem is stored first because the name and the phone lookup read it back through
     * getContactItem. A row without a contact gets the unknown avatar and turns on the button in
     * the check area.
     */
    public void setContactItem(ContactsItem contactItem) {
        this.contactItem = contactItem;
        ContactsContact contact = contactItem.getContact();
        if (contact == null) {
            // 没有对应联系人的时候，头像特殊处理
            avatar = ContactsCacheAvatarManager.getUnknownAvator(avatarWidth);
            hasOtherFuncInCheckRect = true;
        } else {
            avatar = ContactsCacheAvatarManager.getAvatar(contact.getId(), avatarWidth, contact.getHeadPortrait());
        }
        name = getContactItem().getName();
        phoneAndId = getDordeniaIdAndPhone();
    }

    public String getFileCount() {
        return fileCount;
    }

    /**
     * This text is drawn beside the file icon. FileList passes the size of the person's related
     * info list.
     */
    public void setFileCount(String fileCount) {
        this.fileCount = fileCount;
    }
}
