/*
 * Lays out a tip panel as a vertical stack: a top background image, the wrapped tip text, an
 * optional picture, then a bottom background image, in a width taken from the middle background
 * image. calDefaultDimension computes each region's Rectangle and the overall defaultDimension. It
 * runs at construction and again from setText and setImage, which then fire a state change.
 * getInnerText measures text with the adapter's font metrics and, when the text overflows,
 * rewrites it as HTML with <br/> breaks, counting lines in row so the text area can be sized.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * tip面板的的model
 */
public class OTipPanelModel extends OBaseModel {

    /**
     * text and rawText both start as the given string; layout may replace text with its wrapped
     * HTML form, while rawText keeps the plain value used for re-wrapping.
     */
    public OTipPanelModel(String text, Image image) {
        this.text = text;
        this.rawText = text;
        this.image = image;
        init();
    }

    private void init() {
        this.colorText = UIAdapterUtil.getInstance().getGlobalColor("WHITE");
        this.fontText = UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT");
        this.space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
        this.imageBgTop = UIAdapterUtil.getInstance().getGlobalImage("/basic/tip/tip_top.png");
        this.imageBgMid = UIAdapterUtil.getInstance().getGlobalImage("/basic/tip/tip_mid.png");
        this.imageBgBottom = UIAdapterUtil.getInstance().getGlobalImage("/basic/tip/tip_bottom1.png");
        this.rectText = new Rectangle(0, 0, 0, 0);
        this.rectImage = new Rectangle(0, 0, 0, 0);
        this.rectImageTop = new Rectangle(0, 0, 0, 0);
        this.rectImageMid = new Rectangle(0, 0, 0, 0);
        this.rectImageBottom = new Rectangle(0, 0, 0, 0);
        // The panel width is the middle background image's width; with a null observer, getWidth
        // returns -1 while that width is not yet known.
        this.widthComp = imageBgMid.getWidth(null);
        calDefaultDimension();
    }

    /**
     * 计算文字和图片的默认的大小和位置
     */
    private void calDefaultDimension() {

        int offsetx;
        int offsety;
        // Text wraps to the width minus 66 pixels, and offsetx works out to 31 for any width. For
        // example, widthComp 300 gives baseW 234 and offsetx (300 - 234) / 2 - 2 = 31.
        int baseW = widthComp - 66;

        offsetx = (widthComp - baseW) / 2 - 2;

        offsety = 0;

        offsety += imageBgTop.getHeight(null);
        rectImageTop.setBounds(0, 0, widthComp, imageBgTop.getHeight(null));
        rectImageMid.x = 0;
        rectImageMid.y = imageBgTop.getHeight(null);
        rectImageMid.width = widthComp;
        rectImageMid.height = 0;

        // Blank or whitespace-only text takes no rows: rectText keeps its earlier bounds and the
        // middle area stays 0 high before the picture.
        if (rawText != null && !rawText.trim().isEmpty()) {
            // tip第一行为tips的补差

            row = 1;
            int stringH = UIAdapterUtil.getInstance().getStringH(fontText);
            // getInnerText adds one to row for each break it inserts, so row * stringH is the text
            // height; two breaks with stringH 16 give 3 rows and 48 pixels.
            text = getInnerText(rawText, baseW);
            rectImageMid.height = row * stringH;
            rectText.setBounds(offsetx, offsety, baseW + 20, row * stringH);
            offsety += row * stringH;
        }
        if (image != null) {
            // The picture is centered in the text column at offsetx + (baseW - picture width) / 2,
            // directly below the text.
            rectImage.setBounds(offsetx + (baseW - image.getWidth(null)) / 2,
                    offsety, image.getWidth(null),
                    image.getHeight(null));
            offsety += image.getHeight(null);
            rectImageMid.height += image.getHeight(null);
        }
        // Worked stack: a top image 10 high, 2 text rows of 16, a picture 20 high and a bottom
        // image 12 high move offsety to 10, 42, 62 and then 74. rectImageMid ends 52 high.
        rectImageBottom.setBounds(0, offsety, imageBgBottom.getWidth(null), imageBgBottom.getHeight(null));
        offsety += imageBgBottom.getHeight(null);

        defaultDimension = new Dimension(widthComp, offsety);
    }

    private int row = 0;

    /**
     * @param s
     * @param maxWidth
     * @return s unchanged if it fits maxWidth, otherwise s wrapped in html with line breaks
     */
    private String getInnerText(final String s, int maxWidth) {

        String text = s;

        if (text != null && !text.isEmpty()) {

            // Text that fits maxWidth in fontText is returned unchanged, without HTML.
            if (UIAdapterUtil.getInstance().getStringW(fontText, text) > maxWidth) {

                StringBuilder sb = new StringBuilder("<html>");
                // cantStart lists closing punctuation that may not begin a line; cantEnd lists
                // opening quotes and brackets that may not end one.
                String cantStart = "，。；：’”！、？）】》,.;:'\"!?\\";
                String cantEnd = "‘“（【《'\"";
                int pos = 0;

                for (int i = 0; i < text.length(); i++) {

                    // Measures the run from line start pos through character i; once it exceeds
                    // maxWidth, a break goes before i.
                    int width = UIAdapterUtil.getInstance().getStringW(fontText, text.substring(pos, i + 1));

                    if (width > maxWidth) {
                        // Backs up while character i is closing punctuation, so that mark moves to
                        // the next line together with the character before it.
                        while (i > 0) {
                            if (!cantStart.contains(text.substring(i, i + 1))) {
                                break;
                            }
                            i--;
                        }

                        // Then backs up while the character just before i is an opening mark, so
                        // an opening quote or bracket moves down with the text it opens.
                        while (i > 0) {
                            if (!cantEnd.contains(text.substring(i - 1, i))) {
                                break;
                            }
                            i--;
                        }
                        // Escapes < and > so that line text is not read as tags inside the <html>
                        // wrapper.
                        sb.append(text.substring(pos, i).replaceAll("<", "&lt;").replaceAll(">", "&gt;"));

                        pos = i;

                        // A cut at the last index adds no break; any other cut adds <br/> and
                        // counts the new line in row.
                        if (i != text.length() - 1) {
                            sb.append("<br/>");
                            row++;
                        }
                    }
                }

                // Appends the text left after the last break, escaped the same way.
                if (pos < text.length() && text.length() > 1) {
                    sb.append(text.substring(pos, text.length()).replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
                }

                sb.append("</html>");
                text = sb.toString();
            }
        }
        return text;
    }

    private Color colorText;
    private Font fontText;
    private int space;
    private Image image;
    private Image imageBgTop;
    private Image imageBgMid;
    private Image imageBgBottom;
    private Rectangle rectText;
    private Rectangle rectImage;
    private Rectangle rectImageTop;       //<顶部面板的区域
    private Rectangle rectImageMid;       //<中部面板的区域
    private Rectangle rectImageBottom;    //<底部面板的区域
    private String text;
    private String rawText;
    private int widthComp;
    private int heightComp;
    private Dimension defaultDimension;

    public Color getColorText() {
        return colorText;
    }

    public void setColorText(Color colorText) {
        this.colorText = colorText;
    }

    public Font getFontText() {
        return fontText;
    }

    /**
     * A new font changes measurement only at the next setText or setImage.
     */
    public void setFontText(Font fontText) {
        this.fontText = fontText;
    }

    public int getHeightComp() {
        return heightComp;
    }

    public void setHeightComp(int heightComp) {
        this.heightComp = heightComp;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
        // Layout runs again before listeners are notified, so they see the updated rectangles and
        // defaultDimension.
        calDefaultDimension();
        fireStateChanged();
    }

    public Rectangle getRectImage() {
        return rectImage;
    }

    public void setRectImage(Rectangle rectImage) {
        this.rectImage = rectImage;
    }

    public Rectangle getRectText() {
        return rectText;
    }

    public void setRectText(Rectangle rectText) {
        this.rectText = rectText;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // rawText is reset too, so the next layout wraps the new string.
        this.text = text;
        this.rawText = text;
        calDefaultDimension();
        fireStateChanged();
    }

    public int getWidthComp() {
        return widthComp;
    }

    public void setWidthComp(int widthComp) {
        this.widthComp = widthComp;
    }

    public Dimension getDefaultDimension() {
        return defaultDimension;
    }

    public void setDefaultDimension(Dimension defaultDimension) {
        this.defaultDimension = defaultDimension;
    }

    public int getSpace() {
        return space;
    }

    public void setSpace(int space) {
        this.space = space;
    }
    /**
     * 获得提示对话框底部的背景图片
     *
     * @return imageBgBottom
     */
    public Image getImageBgBottom() {
        return imageBgBottom;

    }

    /**
     * 获得提示对话框中部的背景图片
     *
     * @return imageBgMid
     */
    public Image getImageBgMid() {
        return imageBgMid;
    }

    /**
     * 获得提示对话框顶部的背景图片
     *
     * @return imageBgTop
     */
    public Image getImageBgTop() {
        return imageBgTop;
    }

    /**
     * 获得提示对话框底部面版区域
     *
     * @return rectImageBottom
     */
    public Rectangle getRectImageBottom() {
        return rectImageBottom;
    }

    /**
     * 获取提示对话框顶部面版区域
     *
     * @return rectImageTop
     */
    public Rectangle getRectImageTop() {
        return rectImageTop;
    }

    /**
     * 获取提示对话框中面版的区域
     *
     * @return rectImageMid
     */
    public Rectangle getRectImageMid() {
        return rectImageMid;
    }
}
