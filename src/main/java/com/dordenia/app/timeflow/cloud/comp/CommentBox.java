/*
 * Paints a rounded box with a header row (avatar, user name and a tip string) above the comment
 * text, which is wrapped to the box width. setBounds ignores the requested height and takes it
 * from calculateHeight, which wraps the comment the same way paint does, so the box grows with its
 * text. init loads the tip string, spacing, fonts and colours from UIAdapterUtil. setValue and the
 * font and colour setters only assign fields, so a caller must set the bounds again to resize the
 * box.
 */
package com.dordenia.app.timeflow.cloud.comp;

import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * 评论框
 */
public class CommentBox extends JComponent {

    private UIAdapterUtil adapter;
    private BufferedImage avatar;
    private String userName;
    private String comment;

    private Font userNameFont;
    private Font textFont;
    private Color userNameColor;
    private Color textColor;
    /**
     * Set in init to 10 top, 15 left, 10 bottom and 18 right; left and right narrow the wrap
     * width, and top and bottom are added to the height.
     */
    private Insets margin;
    /**
     * Twice this value separates the avatar from the user name.
     */
    private int space;
    private String commentTip;

    /**
     * 构造函数
     */
    public CommentBox() {
        init();
    }

    /**
     * 构造函数
     */
    public CommentBox(Image avatar, String userName, String comment) {
        this.userName = userName;
        this.comment = comment;
        // Any other kind of image is copied into a BufferedImage.
        this.avatar = toBufferedImage(avatar);
        init();
    }

    /**
     * Null and BufferedImage inputs are returned as they are; any other image is drawn into a new
     * ARGB image of the same size.
     */
    private static BufferedImage toBufferedImage(Image image) {
        if (image == null || image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        // ImageIcon waits until the image is loaded, so its size is known.
        Image loaded = new ImageIcon(image).getImage();
        BufferedImage buffered = new BufferedImage(loaded.getWidth(null), loaded.getHeight(null),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = buffered.createGraphics();
        g2d.drawImage(loaded, 0, 0, null);
        g2d.dispose();
        return buffered;
    }

    /**
     * 初始化控件
     */
    private void init() {
        setOpaque(true);

        adapter = UIAdapterUtil.getInstance();

        commentTip = adapter.getLocalString("CommuDetails_MessageBox_Self_CommentTip");
        space = adapter.getGlobalBaseSize("SPACING");
        margin = new Insets(10, 15, 10, 18);
        userNameFont = adapter.getGlobalFont("SMALL_FONT");
        textFont = adapter.getGlobalFont("SMALL_TIP_FONT");
        userNameColor = adapter.getGlobalColor("BLACK");
        textColor = adapter.getGlobalColor("BLACK");
        setBackground(adapter.getGlobalColor("WHITE"));

        // Component.setSize goes through the overridden setBounds, so the 100 given here as height
        // is replaced by calculateHeight(100).
        setSize(100, 100);
    }

    /**
     * 设置评论文字颜色
     *
     * @param textColor
     */
    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    /**
     * 设置评论文字字体
     *
     * @param textFont
     */
    public void setTextFont(Font textFont) {
        this.textFont = textFont;
    }

    /**
     * 设置用户名的颜色
     *
     * @param userNameColor
     */
    public void setUserNameColor(Color userNameColor) {
        this.userNameColor = userNameColor;
    }

    /**
     * 设置用户名的字体
     *
     * @param userNameFont
     */
    public void setUserNameFont(Font userNameFont) {
        this.userNameFont = userNameFont;
    }

    /**
     * 重写setBounds方法，重新计算CommentBox的高度
     *
     * @param x
     * @param y
     * @param width
     * @param height
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        // With width 300, name and text font heights of 16 and 14, and three wrapped lines: 16 + 8
        // + 42 + 20 = 86.
        int realHeight = calculateHeight(width);
        super.setBounds(x, y, width, realHeight);
    }

    /**
     * 根据评论的内容，计算CommentBox高度
     */
    private int calculateHeight(int realWidth) {
        // The usable text width is 33 pixels less than the box width.
        int width = realWidth - margin.left - margin.right;

        int userNameHeight = getFontMetrics(userNameFont).getHeight();
        int textHeight = getFontMetrics(textFont).getHeight();

        //用户名栏的高度
        int height = userNameHeight > textHeight ? userNameHeight : textHeight;
        int gap = 8;
        height += gap;
        if (comment == null || comment.isEmpty()) {
            //如果评论为空，预留一行的高度
            height += textHeight;
        } else {
            List<String> list = new ArrayList<>();
            // Each explicit line is wrapped separately, and the wrapped result is split again on
            // newlines. String.split drops trailing empty strings, so trailing newlines add no
            // lines.
            String[] strArr = comment.split("\n");
            FontMetrics fontMetrics = getFontMetrics(textFont);
            for (String str : strArr) {
                String wrapStr = OPaintTool.getWrapString(str, width, fontMetrics);
                String[] subWrapStr = wrapStr.split("\n");
                list.addAll(Arrays.asList(subWrapStr));
            }
            height += textHeight * list.size();
        }
        height += margin.bottom + margin.top;
        return height;
    }

    /**
     * 设置控件数据
     *
     * @param userName
     * @param avatar
     * @param comment
     */
    public void setValue(String userName, BufferedImage avatar, String comment) {
        // The avatar is stored as given, without the copy the constructor makes for images that
        // are not BufferedImages.
        this.userName = userName;
        this.avatar = avatar;
        this.comment = comment;
    }

    /**
     * 绘制评论框
     *
     * @param g
     */
    @Override
    public void paint(Graphics g) {
        // The wrap width and line list must match calculateHeight so the drawn lines fit the
        // height set in setBounds.
        int width = getWidth() - margin.left - margin.right;

        int userNameHeight = getFontMetrics(userNameFont).getHeight();
        int textHeight = getFontMetrics(textFont).getHeight();

        //用户名栏的高度
        int height = userNameHeight > textHeight ? userNameHeight : textHeight;
        int firstHeight = height;
        int gap = 8;//间距
        height += gap;

        List<String> list = new ArrayList<>();
        if (comment == null || comment.trim().isEmpty()) {
            //如果评论为空，预留一行的高度
            height += textHeight;
        } else {
            String[] strArr = comment.split("\n");
            FontMetrics fontMetrics = getFontMetrics(textFont);
            for (String str : strArr) {
                String wrapStr = OPaintTool.getWrapString(str, width, fontMetrics);
                String[] subWrapStr = wrapStr.split("\n");
                list.addAll(Arrays.asList(subWrapStr));
            }
            height += textHeight * list.size();
        }

        Graphics2D g2d = (Graphics2D) g;
        // Saved here and restored at the end, so the caller's Graphics keeps its font and colour.
        Font font = g2d.getFont();
        Color color = g2d.getColor();

        //填充背景
        RoundRectangle2D round = new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), 10, 10);
        OriPainter.fillAreaWithSingleColor(g, new Area(round), getBackground());

        //头像
        BufferedImage img = TimeFlowUtils.cutCycleImage(avatar, firstHeight);
        int avatarX = margin.left;
        int avatarY = margin.top + (firstHeight - img.getHeight()) / 2;
        OriPainter.drawImage(g2d, img, avatarX, avatarY);

        //用户名
        g2d.setFont(userNameFont);
        g2d.setColor(userNameColor);
        int nameX = avatarX + img.getWidth() + space * 2;
        // The baseline is the top of the centred text plus the ascent. For a header of 20, a font
        // height of 16 and an ascent of 12, that is margin.top + 2 + 12.
        int nameY = margin.top + (firstHeight - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent();
        int wordWidth = width - img.getWidth() - space * 2 - g2d.getFontMetrics(textFont).stringWidth(commentTip);
        String name = OPaintTool.fetchReadStringInArea(userName, wordWidth, g.getFontMetrics());
        OriPainter.drawString(g2d, name, nameX, nameY);

        //评论标识符
        g2d.setFont(textFont);
        g2d.setColor(textColor);
        // The tip starts right where the drawn name ends and uses the same baseline.
        int tipX = nameX + g2d.getFontMetrics(userNameFont).stringWidth(name);
        int tipY = nameY;
        OriPainter.drawString(g2d, commentTip, tipX, tipY);

        //评论信息
        g2d.setFont(textFont);
        g2d.setColor(textColor);
        int commentX = margin.left;
        // The first comment baseline sits below the header and the gap. Each later line moves down
        // by one text-font height, the same per-line height calculateHeight counted.
        int commentY = margin.top + firstHeight + gap + g2d.getFontMetrics().getAscent();
        for (String str : list) {
            OriPainter.drawString(g2d, str, commentX, commentY);
            commentY += g2d.getFontMetrics().getHeight();
        }
        g2d.setFont(font);
        g2d.setColor(color);
    }
}
