/*
 * Paints a contact summary: the avatar at x = 5*space, a bold name line with an optional position
 * beside it, then the company (wrapped to companyMaxLine lines) or, when there is no company, the
 * city, followed by an optional logo. Every text column starts at avatarWidth + 10*space, and
 * getPreferredWidth and getPreferredHeight use the same offsets and fonts, so a layout can size
 * the pane before it is painted. The setters only store values and never repaint, so callers must
 * repaint after changing any field. The avatar starts as a default image sized from the local base
 * size.
 */
package com.dordenia.app.contacts.contact.comp;

import com.dordenia.app.contacts.main.model.ContactsCacheAvatarManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JComponent;

import org.apache.commons.lang.StringUtils;

/**
 * 联系人摘要
 */
public class PersonSummaryPane extends JComponent {

    protected UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    // 头像图片
    private BufferedImage avatar;

    // 名称
    private String name;

    // 公司
    private String company;

    private BufferedImage logo;

    // 公司所在地
    private String city;

    // 姓名右侧的职位信息
    private String position;

    // 头像图片显示宽度
    private int avatarWidth;

    /**
     * Spacing unit; every horizontal and vertical gap in painting and sizing is a multiple of it.
     */
    protected int space = adapterUtil.getGlobalBaseSize("SPACING");

    // 姓名文字大小
    private Font nameFont;

    // 其余的文字大小
    private Font contentFont;

    // 公司字段最大显示行数
    private int companyMaxLine;

    public PersonSummaryPane() {
        avatarWidth = adapterUtil
                .getLocalBaseSize("CONTACTS_VCARD_HEADWIDTH");
        avatar = ContactsCacheAvatarManager.getDefaultAvator(avatarWidth);
        this.contentFont = adapterUtil.getLocalFont("CONTACT_FONT_NORMAL");
        this.nameFont = adapterUtil
                .getLocalFont("CONTACT_FONT_LARGE")
                .deriveFont(Font.BOLD);
        name = "";
        this.companyMaxLine = 1; // 公司所在行最多只显示一行
    }

    /**
     * Returns the wider of the name line and the company-or-city line; the logo is not counted.
     * For example, with avatar 48, space 2, a name 60 wide and a position 40 wide, the name line
     * is 48+20+60+40+10 = 178; a company 100 wide gives 168, so the result is 178.
     */
    public int getPreferredWidth() {
        int nameLineWidth = getAvatarWidth() + 10 * space
                + adapterUtil.getStringW(getNameFont(), name);
        if (!StringUtils.isEmpty(position)) {
            nameLineWidth += adapterUtil.getStringW(getContentFont(),
                    position) + 5 * space;
        }

        int companyLineWidth = 0;
        if (!StringUtils.isEmpty(company)) {
            companyLineWidth = getAvatarWidth() + 10 * space
                    + adapterUtil.getStringW(getContentFont(), company);
        } else if (!StringUtils.isEmpty(city)) {
            companyLineWidth = getAvatarWidth() + 10 * space
                    + adapterUtil.getStringW(getContentFont(), city);
        }
        return Math.max(nameLineWidth, companyLineWidth);
    }

    /**
     * With one company line, the text height equals avatarWidth; otherwise it is one name line
     * plus two content lines plus space, whatever companyMaxLine is. For example, 20+2*16+2 = 54
     * against an avatar of 48 gives 54.
     */
    public int getPreferredHeight() {
        // logo不参与高度计算
        int textHeight = companyMaxLine == 1 ? avatarWidth
                : adapterUtil.getStringH(nameFont)
                + 2 * adapterUtil.getStringH(contentFont)
                + space;

        return Math.max(avatarWidth, textHeight);

    }

    public BufferedImage getAvatar() {
        return avatar;
    }

    public void setAvatar(BufferedImage avatar) {
        this.avatar = avatar;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Overrides Component.setName, so the painted contact name and the component name are the same
     * value.
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    protected void paintComponent(Graphics g) {
        int width = getWidth();
        int height = getHeight();

        // 文本显示区域宽度，为完整宽度减去左侧头像区域的宽度
        int textMaxWidth = width - getAvatarWidth() - 10 * space;
        int nameMaxWidth = textMaxWidth;
        int positionMaxWidth = 0;
        if (!StringUtils.isEmpty(position)) {
            int nameWidth = g.getFontMetrics(getNameFont()).stringWidth(name);
            int positionWidth = g.getFontMetrics(getContentFont()).stringWidth(
                    position);
            // 如果名称 + 间距 + 职位 ，总长度已经超过显示宽度了，则调整名称与职位的显示宽度
            if (nameWidth + 5 * space + positionWidth > textMaxWidth) {
                nameMaxWidth = (textMaxWidth - 5 * space) / 2;
                positionMaxWidth = nameMaxWidth + 1;
            }
        }
        int companyMaxWidth = textMaxWidth;
        if (logo != null) {
            // The company width shrinks by the logo width plus a 2-space gap so that the logo fits
            // after the text.
            companyMaxWidth = companyMaxWidth - logo.getWidth() - 2 * space;
        }
        // 绘制头像
        g.drawImage(avatar, 5 * space, 0, null);

        // 绘制名称
        int nameY = 0;
        int showNameWidth = 0;
        if (!StringUtils.isEmpty(name)) {
            g.setFont(nameFont);
            nameY = g.getFontMetrics().getAscent();
            // A single company line pushes the name baseline down 2*space; if the name is empty,
            // nameY stays 0.
            nameY += companyMaxLine == 1 ? 2 * space : 0; // 单行公司名称，一律靠中显示
            String showName = OPaintTool.cutTextForWidth(name, nameMaxWidth, g.getFontMetrics());
            showNameWidth = g.getFontMetrics().stringWidth(showName);
            // Width the name did not use goes to the position; for example, a limit of 45 with a
            // drawn name of 30 raises the position limit from 46 to 61. When no split happened,
            // the position gets textMaxWidth minus the drawn name width.
            positionMaxWidth = positionMaxWidth + (nameMaxWidth - showNameWidth);
            OriPainter.drawString((Graphics2D) g, showName, getAvatarWidth() + 10 * space, nameY);
        }

        // 绘制职位
        if (!StringUtils.isEmpty(position)) {
            g.setFont(contentFont);
            String showPosition = OPaintTool.cutTextForWidth(position, positionMaxWidth, g.getFontMetrics());

            // The position starts 5*space after the name as actually drawn, not after
            // nameMaxWidth.
            OriPainter.drawString((Graphics2D) g, showPosition, getAvatarWidth() + 15 * space + showNameWidth, nameY);
        }

        int companyX = getAvatarWidth() + 10 * space;
        // The second row's baseline is the name baseline plus one name line height plus space.
        int companyY = nameY + g.getFontMetrics(nameFont).getHeight() + space;

        // 绘制“公司”或“城市”字段与logo图
        g.setFont(getContentFont());
        int offsetX = 0; // 从公司文字开始，切换到显示logo图的时，偏移的x值
        if (!StringUtils.isEmpty(company)) { // 先显示公司
            // Wraps the company into at most companyMaxLine lines, each drawn one content line
            // height lower than the last.
            List<String> textList = OPaintTool.wrapTextForWidth(company, companyMaxWidth, g.getFontMetrics(),
                    companyMaxLine, true);
            for (int i = 0; i < textList.size(); i++) {
                OriPainter.drawString((Graphics2D) g, textList.get(i), companyX,
                        companyY + i * g.getFontMetrics().getHeight());
            }
            // Only the first wrapped line's width sets the logo's x offset, so the logo follows
            // the first company line.
            offsetX += g.getFontMetrics().stringWidth(textList.get(0)) + 2 * space;

        } else if (!StringUtils.isEmpty(city)) {
            // 没有公司时显示城市
            String showCity = OPaintTool.cutTextForWidth(city, textMaxWidth, g.getFontMetrics());
            // The city is cut to textMaxWidth, not to companyMaxWidth, so its limit does not
            // shrink when a logo is set.
            OriPainter.drawString((Graphics2D) g, showCity, getAvatarWidth() + 10 * space, companyY);
            offsetX += g.getFontMetrics().stringWidth(showCity) + 2 * space;
        }

        // 绘制logo图片
        if (logo != null) {
            // The logo is centered vertically in the lower half; for example, height 60 and logo
            // height 20 give 30 + (30-20)/2 = 35.
            g.drawImage(logo, companyX + offsetX, height / 2 + (height / 2 - logo.getHeight()) / 2, null);
        }
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Font getNameFont() {
        return nameFont;
    }

    public void setNameFont(Font nameFont) {
        this.nameFont = nameFont;
    }

    public Font getContentFont() {
        return contentFont;
    }

    public void setContentFont(Font contentFont) {
        this.contentFont = contentFont;
    }

    public int getAvatarWidth() {
        return avatarWidth;
    }

    public void setAvatarWidth(int avatarWidth) {
        this.avatarWidth = avatarWidth;
    }

    public int getCompanyMaxLine() {
        return companyMaxLine;
    }

    public void setCompanyMaxLine(int companyMaxLine) {
        this.companyMaxLine = companyMaxLine;
    }

    public BufferedImage getLogo() {
        return logo;
    }

    public void setLogo(BufferedImage logo) {
        this.logo = logo;
    }
}
