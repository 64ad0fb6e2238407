/*
 * Paints an electronic business card: a background image, a round avatar, the username with a
 * gender icon, a divider, phone and email lines, and a time string at the bottom. The constructor
 * copies values out of a map into fields. paint then draws them at fixed coordinates, advancing x
 * and y by hand from font metrics and spacing. The avatar is scaled by imageScale to fit 100x100
 * and then clipped to a circle by getRenderedImage. The rendering hints in force when paint starts
 * are saved and restored at the end.
 */
package com.dordenia.framework.user.view;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OUserHeadIcon;
import com.dordenia.platform.util.log.OriLog;

import java.awt.AlphaComposite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.coobird.thumbnailator.Thumbnails;

/**
 * 电子名片的面板
 */
public class ElectronicCardPanel extends JPanel {
    /**
     * 用户头像
     */
    private OUserHeadIcon userHeadIcon;
    /**
     * 用户名label
     */
    private JLabel labelUsername;
    /**
     * 性别Label
     */
    private JLabel labelSex;
    private JLabel labelAddr;
    private JTextArea textAddr;
    private JLabel labelMobile;
    private JTextArea textMobile;
    private JLabel labelEmail;
    private JTextArea textEmail;

    // UI适配工具类
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    private int compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
    private int space = adapter.getGlobalBaseSize("SPACING");

    private Font descFont = adapter.getGlobalFont("DESCRIPTION_FONT");
    private Font bodyFont = adapter.getGlobalFont("BODY_FONT");
    private Font smallFont = adapter.getGlobalFont("SMALL_FONT");

    private Image imageBg = adapter.getGlobalImage("/desktop/guide/init/elecardbg.png");
    private Image imageUserHeadIcon;
    private Image imageGender;
    private String username;
    private String mobile;
    private String email;
    private String effectTime;

    /**
     * The keys gender, username, mobile, email and time must each map to a non-null value, because
     * toString is called on it. "userhead" must hold an Image, which paint later casts to
     * BufferedImage.
     */
    public ElectronicCardPanel(Map<String, Object> data) {
        // 性别信息
        String gender = data.get("gender").toString();
        // Any value other than this literal, including unexpected ones, selects the female icon.
        if (gender.equals("男")) {
            this.imageGender = adapter.getGlobalImage("/basic/widget/gender_male.png");
        }
        else {
            this.imageGender = adapter.getGlobalImage("/basic/widget/gender_female.png");
        }

        // 用户名
        username = data.get("username").toString();
        // The labels are added here once, so paint draws the stored strings as they are.
        mobile = "电话：" + data.get("mobile").toString();
        email = "邮箱：" + data.get("email").toString();

        // 头像
        imageUserHeadIcon = (Image) data.get("userhead");
        effectTime = data.get("time").toString();
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        Graphics2D g2d = (Graphics2D) g;

        // 关闭抗锯齿功能
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        // LCD显示设置
        Object hintTxtAntiAlia = g2d.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        Object hintTxtLCDCont  = g2d.getRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST);
        // Shape antialiasing is switched off, and text uses horizontal LCD subpixel rendering with
        // contrast 160, within the 100 to 250 range that Java accepts.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, 160);

        int width = getWidth();
        int height = getHeight();
        // The background is always drawn at a fixed 443x180, whatever the panel's size.
        g2d.drawImage(imageBg, 0, 0, 443, 180, null);

        // 画头像
        int imageWidth = 100;
        int imageHeight = 100;
        // An avatar larger than 100 on either side is scaled down to fit while keeping its aspect
        // ratio, so 200x150 becomes 100x75. Smaller images are used as they are.
        BufferedImage small = imageScale((BufferedImage) imageUserHeadIcon, imageWidth, imageHeight);
        // The avatar is drawn one pixel in from this origin, at (19, 29).
        int x = 18;
        int y = 28;
        // 画圆形头像
        g2d.drawImage(getRenderedImage(small, 0,  0, imageWidth), x + 1, y + 1, this);

        g2d.setFont(bodyFont);
        // 画用户名
        x += (28 + imageWidth);
        // Adding the ascent to y puts the baseline so that the top of the text sits at y.
        g2d.drawString(username, x, y + g2d.getFontMetrics().getAscent());
        x += g2d.getFontMetrics().stringWidth(username);
        x += (space * 2);
        // The icon is lowered by the font height minus its own height, so its bottom lines up with
        // the bottom of the username's text line.
        g2d.drawImage(imageGender, x, y + (g2d.getFontMetrics().getHeight() - imageGender.getHeight(null)), this);

        // 横线
        g2d.setColor(adapter.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY"));
        int strH = g2d.getFontMetrics().getHeight();
        // These two steps undo the advances past the name and the gap, taking x back to 146, so
        // the divider, phone and email start under the username.
        x -= (space * 2);
        x -= g2d.getFontMetrics().stringWidth(username);
        y += (strH);
        y += (space);
        // A rectangle one pixel high, drawn as an outline, makes a 256 pixel long divider line.
        g2d.drawRect(x, y, 256, 1);

        // 电话
        y += (space * 2);
        g2d.setFont(descFont);
        g2d.setColor(adapter.getGlobalColor("BLACK"));
        g2d.drawString(mobile, x, y + g2d.getFontMetrics().getAscent());
        // Remeasured in descFont, so the gap before the email line uses the smaller font's height.
        strH = g2d.getFontMetrics().getHeight();

        // 邮箱
        y += (strH);
        y += (space * 2);
        g2d.drawString(email, x, y + g2d.getFontMetrics().getAscent());

        // 时间
        g2d.setFont(smallFont);
        strH = g2d.getFontMetrics().getHeight();
        // The time returns to the left margin, with its line ending one spacing unit above the
        // panel's bottom. For height 180, line height 16 and space 5, the top is at 159.
        x = 18;
        y = height - strH;
        y -= (space);
        g2d.drawString(effectTime, x, y + g2d.getFontMetrics().getAscent());

        // 恢复抗锯齿
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, hintTxtLCDCont);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, hintTxtAntiAlia);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);

    }

    /**
     * 生成圆角图片
     *
     * @param img
     * @param x
     * @param y
     * @param size
     * @return
     */
    private BufferedImage getRenderedImage(BufferedImage img, int x, int y, int size) {

        // ARGB is needed so that the cleared corners become transparent, not painted black or
        // white.
        BufferedImage result = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);

        //得到绘图对象
        Graphics2D g = result.createGraphics();

        // Shifting by (-x, -y) before drawing at (0, 0) selects the part of img that starts at (x,
        // y). paint passes 0 and 0, so there is no shift. Parts of the source beyond size are cut
        // off.
        g.translate(-x, -y);

        //绘制原始图片，起点为（0,0）
        g.drawImage(img, 0, 0, null);

        //还原坐标
        g.translate(x, y);

        //设置变换图形为圆角矩形：起点为（0,0），宽高与x、y方向的圆角大小均为size
        RoundRectangle2D rectangle2D = new RoundRectangle2D.Double(0, 0, size, size, size, size);

        Area clear = new Area(new Rectangle(0, 0, size, size));

        // What remains is the square minus the circle, that is, the four corners to be erased.
        clear.subtract(new Area(rectangle2D));

        //将composite设置为Clear清除透明度
        g.setComposite(AlphaComposite.Clear);

        //开启抗锯齿
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        //清除rectangle2D矩形以外的部分
        g.fill(clear);

        //回收绘制资源
        g.dispose();

        return result;
    }

    //缩略图方法
    public BufferedImage imageScale(BufferedImage image, int width, int height) {
        // Returns null when scaling throws, or when image is null, because the exception is
        // caught and logged.
        BufferedImage img2Draw = null;
        try {
            // The test uses strict greater-than, so an image of exactly 100x100 is returned as the
            // same object without scaling.
            if (image.getWidth(null) > width || image.getHeight(null) > height) {
                img2Draw = Thumbnails.of(image).size(width, height).asBufferedImage();
            } else {
                img2Draw = image;
            }
        } catch (Exception e1) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(e1));
        }
        return img2Draw;
    }

}
