/*
 * Paints a rounded, bordered card whose layout is picked by setValue from a data map: a grey tip
 * line, a message summary (round avatar, sender, time, count and content), or up to three lines of
 * draft text next to an icon. setValue stores fields and a type code and then calls repaint, and
 * paintComponent dispatches on that code to one draw method that reads the same fields, so the
 * fields must be filled before a paint. Clicks on the pane are handed to one external
 * MouseListener, and the cursor becomes a hand while over the pane.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.swing.JPanel;

import net.coobird.thumbnailator.Thumbnails;

/**
 * 组件 通信
 */
public class CommuPane extends JPanel implements MouseListener {

    /**
     * Static, so every instance shares it; each constructor assigns it again, and paintComponent
     * reads border and corner sizes from it on every paint.
     */
    private static UIAdapterUtil adapter;

    private String defaultTip;//默认提示文字
    private BufferedImage headPortrait;//头像
    private String name;//消息发送人
    private String content;//消息内容
    private String draft;//草稿内容
    private long time;//消息时间
    /**
     * Diameter of the round avatar, passed to cutCycleImage in setValue.
     */
    private int headSize;//头像大小
    private int memberCount;
    private int messageCount;
    private BufferedImage draftImage;
    private BufferedImage memberImage;
    private BufferedImage messageImage;
    private boolean enableFlag;
    private MouseListener listener;

    private Font bodyFont;
    private Font smallFont;
    private Color lightGrapColor;
    private Color borderColor = Color.GRAY;
    private Color blackColor;

    private int space;
    private SimpleDateFormat sdf;

    /**
     * paintComponent draws only background and border for any value outside 1 to 4; 2 adds a
     * member count beside the tip.
     */
    private int type;//1 默认提示  2 提示和成员数  3 消息  4 草稿

    /**
     * Registering the pane as its own mouse listener routes clicks through mouseClicked to the
     * external listener; non-opaque lets the parent show outside the rounded corners.
     */
    public CommuPane() {
        this.addMouseListener(this);
        setOpaque(false);
        adapter = UIAdapterUtil.getInstance();
        setBackground(adapter.getGlobalColor("WHITE"));
        sdf = new SimpleDateFormat(adapter.getGlobalString("DateTime_View_Festival_FullFormat"));
        draftImage = (BufferedImage) adapter.getLocalImage("isEditor/widget/message_draft.png");
        memberImage = (BufferedImage) adapter.getLocalImage("isEditor/widget/members.png");
        messageImage = (BufferedImage) adapter.getLocalImage("isEditor/widget/messages.png");
        space = adapter.getGlobalBaseSize("SPACING");
        // The avatar is one spacing smaller than a component row, e.g. COMP_HEIGHT 40 and SPACING
        // 8 give a 32 px avatar.
        headSize = adapter.getGlobalBaseSize("COMP_HEIGHT") - space;
        lightGrapColor = adapter.getGlobalColor("TEXT_TIP_COLOR");//灰色默认字体
        blackColor = adapter.getGlobalColor("BLACK");
        bodyFont = adapter.getGlobalFont("SMALL_FONT");
        smallFont = adapter.getGlobalFont("DATE_SMALL_FONT");
    }

    /**
     * Picks the type in this order: no data gives a tip with no text, a disabled map gives the
     * tip, draft text wins over a message, and a message needs message_count; anything else falls
     * back to the tip.
     */
    public void setValue(Map<String, Object> maps) {
        type = 1;
        if (maps == null || maps.isEmpty()) {
            type = 1;//无信息
            defaultTip = null;//没数据不显示文案
        } else {
            // The map must hold a Boolean under enable; a missing key fails when unboxed to the
            // primitive field.
            enableFlag = (Boolean) maps.get("enable");
            if (!enableFlag) {
                type = 1;
            } else {
                Object draftContent = maps.get("draft_content");
                // A non-null draft_content takes priority over message fields, so a pane with both
                // shows the draft.
                if (draftContent != null) {
                    draft = (String) maps.get("draft_content");
                    type = 4;
                } else {
                    Object msgCountObj = maps.get("message_count");
                    if (msgCountObj != null) {
                        headPortrait = (BufferedImage) maps.get("message_headportrait");
                        // The avatar is scaled and cropped to a circle once here instead of on
                        // every paint; message_headportrait must be a non-null image because
                        // cutCycleImage reads its size.
                        headPortrait = cutCycleImage(headPortrait, headSize);//修改头像

                        content = (String) maps.get("message_content");
                        name = (String) maps.get("message_sender");
                        // message_time must be a Long in epoch milliseconds (formatted through new
                        // Date) and message_count an Integer; other types fail the casts.
                        time = (Long) maps.get("message_time");
                        messageCount = (Integer) msgCountObj;

                        type = 3;
                    } else {
                        type = 1;//默认提示
                    }
                }
            }
            // data_tip is read for every non-empty map whatever branch was taken, and drawTip
            // draws it in the tip layouts.
            defaultTip = (String) maps.get("data_tip");
        }
        repaint();
    }

    /** The colour of the pane's outline (grey until set). */
    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        // Font and colour are saved here and restored after drawing so the caller's Graphics keeps
        // its original state.
        Font font = g2d.getFont();
        Color color = g2d.getColor();
        int pType = type;

        int width = getWidth();
        int height = getHeight();
        int border = adapter.getGlobalBaseSize("COMP_BORDER_SIZE");//组件边线粗细
        int corner = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");//组件圆角

        // Width and height minus one keep the outline stroke inside the component bounds.
        RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, width - 1, height - 1, corner, corner);
        Area bgArea = new Area(r2d);

        OriPainter.fillAreaWithSingleColor(g, bgArea, adapter.getGlobalColor("WHITE"));//绘制背景颜色
        OriPainter.drawAreaBorderWithSingleColor(g, bgArea, borderColor, border);
        if (pType == 1) {
            drawTip(g2d);
        } else if (pType == 2) {
            drawTipAndMember(g2d);
        } else if (pType == 3) {
            drawMessage(g2d);
        } else if (pType == 4) {
            drawDraft(g2d);
        }
        g2d.setFont(font);
        g2d.setColor(color);
    }

    /**
     * The tip sits vertically centred in the top half; e.g. height 60 gives lineHeight 30, and a
     * font 16 high with ascent 12 gives baseline (30-16)/2+12 = 19.
     */
    private void drawTip(Graphics2D g2d) {
        int lineHeight = getHeight() / 2;//一行
        g2d.setFont(bodyFont);
        g2d.setColor(lightGrapColor);
        int tipX = space;//"此处显示默认提示"
        int tipY = (lineHeight - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent();
        OriPainter.drawString(g2d, defaultTip, tipX, tipY);
    }

    private void drawTipAndMember(Graphics2D g2d) {
        drawTip(g2d);//"此处显示默认提示"
        // The count shows only for more than one member, and any count above 999 is drawn as "..."
        // so the text stays short.
        if(memberCount>1) {//群提示、成员数
            String membCountStr = memberCount + "";
            if (memberCount > 999) {
                membCountStr = "...";
            }
            g2d.setFont(smallFont);
            g2d.setColor(blackColor);

            // The count is right-aligned one spacing from the edge, and the member icon is placed
            // 2 px to its left, 3 px from the top.
            int memsX = getWidth() - space - g2d.getFontMetrics().stringWidth(membCountStr);
            int memsY = 3 + g2d.getFontMetrics().getAscent();//预留 3
            OriPainter.drawString(g2d, membCountStr, memsX, memsY);

            int memaX = memsX - 2 - memberImage.getWidth(this);
            int memaY = 3;
            OriPainter.drawImage(g2d, memberImage, memaX, memaY);
        }
    }

    //头像 发送人 时间
    private void drawMessage(Graphics2D g2d) {
        // Top half holds avatar, sender name, time and message count laid out right to left;
        // bottom half holds the content from the left edge.
        int lineHeight = getHeight() / 2;

        //绘制头像
        int imgX = space;
        // Centres the avatar in the top half; a 32 px avatar in a 30 px half gets y = -1.
        int imgY = (lineHeight - headPortrait.getHeight()) / 2;
        OriPainter.drawImage(g2d, headPortrait, imgX, imgY);

        //消息数量
        g2d.setFont(smallFont);
        g2d.setColor(blackColor);
        String msgCountStr = messageCount + "";
        if (messageCount > 999) {
            msgCountStr = "...";
        }
        // Count text is right-aligned one spacing from the edge, shown as "..." above 999, and the
        // message icon sits 2 px to its left.
        int messageX = getWidth() - space - g2d.getFontMetrics().stringWidth(msgCountStr);
        int messageY = space + g2d.getFontMetrics().getAscent();
        OriPainter.drawString(g2d, msgCountStr, messageX, messageY);

        int msgImgX = messageX - 2 - messageImage.getWidth();
        int msgImgY = space;
        OriPainter.drawImage(g2d, messageImage, msgImgX, msgImgY);

        //发送时间
        g2d.setColor(lightGrapColor);
        String timeStr = sdf.format(new Date(time));
        // The time ends three spacings left of the message icon, still in the small font but in
        // the grey tip colour.
        int timeX = msgImgX - space * 3 - g2d.getFontMetrics().stringWidth(timeStr);
        int timeY = msgImgY + g2d.getFontMetrics().getAscent();
        OriPainter.drawString(g2d, timeStr, timeX, timeY);


        //显示信息
        g2d.setFont(bodyFont);
        g2d.setColor(blackColor);

        int nameX = imgX + headPortrait.getWidth() + space;
        int nameY = (lineHeight - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent();

        // Name width is the gap from the name start to two spacings before the time; e.g. nameX
        // 48, timeX 200 and space 8 leave 136 px, handed to OPaintTool with the name and font
        // metrics.
        int maxName = timeX - space * 2 - nameX;
        String nameStr = OPaintTool.fetchReadStringInArea(name, maxName, g2d.getFontMetrics());
        OriPainter.drawString(g2d, nameStr, nameX, nameY);


        g2d.setFont(bodyFont);
        g2d.setColor(blackColor);

        int contentX = imgX;
        int contentY = lineHeight + (lineHeight - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent();

        // Content can span the full width minus one spacing on each side, starting at the same x
        // as the avatar.
        int maxContent = getWidth() - space * 2;
        String str = OPaintTool.fetchReadStringInArea(content, maxContent, g2d.getFontMetrics());
        OriPainter.drawString(g2d, str, contentX, contentY);
    }

    /**
     * Draft text uses the height minus one spacing top and bottom, split in two for centring the
     * icon and in three for text rows; e.g. height 68 and space 8 give 26 and 17.
     */
    private void drawDraft(Graphics2D g2d) {
        g2d.setFont(bodyFont);
        g2d.setColor(blackColor);

        int height = getHeight();
        int lineHeight2 = (height - 2 * space) / 2;//两行
        int lineHeight3 = (height - 2 * space) / 3;//三行

        int imgX = space;
        int imgY = (lineHeight2 - draftImage.getHeight()) / 2;
        OriPainter.drawImage(g2d, draftImage, imgX, imgY);


        int maxWidth = getWidth() - imgX - draftImage.getWidth() - space * 2;
        // Baseline offset that centres a font line within one third-row; later rows step down by
        // lineHeight3.
        int interval = (lineHeight3 - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent();
        int strX = imgX + space + draftImage.getWidth();
        int strY = space + interval;

        // The draft is split into at most three pieces; each is drawn only if non-null and
        // non-empty, and only the third is passed through OPaintTool again with maxWidth.
        String[] strArr = cutStringForThree(draft, maxWidth, g2d.getFontMetrics());

        //获取三行字符串
        if (strArr[0] != null && !strArr[0].isEmpty()) {
            OriPainter.drawString(g2d, strArr[0], strX, strY);
        }
        if (strArr[1] != null && !strArr[1].isEmpty()) {
            strY = strY + lineHeight3;
            OriPainter.drawString(g2d, strArr[1], strX, strY);
        }
        if (strArr[2] != null && !strArr[2].isEmpty()) {
            strY = strY + lineHeight3;
            String str = OPaintTool.fetchReadStringInArea(strArr[2], maxWidth, g2d.getFontMetrics());
            OriPainter.drawString(g2d, str, strX, strY);
        }
    }

    /**
     * Returns three slots, unused ones null: text narrower than width goes whole into slot 0;
     * otherwise characters are added until the running width reaches width, and that character
     * starts the next row. E.g. width 30 with 10 px characters on "abcdefgh" gives "ab", "cd" and
     * "efgh"; the third slot keeps all remaining text.
     */
    public static String[] cutStringForThree(String sText, int width, FontMetrics fmt) {
        String[] threeArr = new String[3];
        int needWidth = fmt.stringWidth(sText);
        if (needWidth < width) {
            threeArr[0] = sText;
            return threeArr;
        }
        StringBuilder apps = new StringBuilder();
        char[] chs = sText.toCharArray();
        int index1 = -1, index2 = -1;
        for (int i = 0, count = 1; i < chs.length; i++) {
            apps.append(chs[i]);
            String s = apps.toString();
            int nw = fmt.stringWidth(s);
            // Reaching the limit on the first row records the break and restarts the builder with
            // the overflowing character; reaching it on the second row ends the scan.
            if (nw >= width) {
                if (count == 1) {
                    index1 = i;
                    apps = new StringBuilder();
                    count++;
                    apps.append(chs[i]);
                } else {
                    index2 = i;
                    break;
                }
            }
        }

        if (index1 != -1) {
            threeArr[0] = sText.substring(0, index1);
            if (index2 != -1) {
                threeArr[1] = sText.substring(index1, index2);
                threeArr[2] = sText.substring(index2);
            } else {
                threeArr[1] = sText.substring(index1);
            }
        }
        return threeArr;
    }

    /**
     * Holds one listener only; a second call replaces the first, and removeListener clears it
     * whatever argument is passed.
     */
    public void addListener(MouseListener mouseListener) {
        listener = mouseListener;
    }

    public void removeListener(MouseListener mouseListener) {
        listener = null;
    }

    /**
     * Forwards any event as mouseClicked to the stored listener; nothing happens when none is set.
     */
    public void fireMouseEvent(MouseEvent event) {
        if (listener != null) {
            listener.mouseClicked(event);
        }
    }

    public boolean isEnableFlag() {
        return enableFlag;
    }

    public void setEnableFlag(boolean enableFlag) {
        // Writes only when the new value differs, which leaves the field equal to the argument
        // either way; paintComponent does not read it, so no repaint follows.
        if (enableFlag ^ this.enableFlag) {
            this.enableFlag = enableFlag;
        }
    }

    /**
     * Scales the image so its shorter side equals size while keeping the aspect ratio, e.g. 100x80
     * to size 40 gives 50x40, then centres it on a transparent size x size canvas and clears
     * everything outside the inscribed circle; if Thumbnails throws IOException, the unscaled
     * image is cropped instead.
     */
    public static BufferedImage cutCycleImage(BufferedImage img, int size) {
        int srcW = img.getWidth();
        int srcH = img.getHeight();
        int srcR = Math.min(srcW, srcH);
        if (srcR != size) {
            try {
                img = Thumbnails.of(img).size(srcW * size / srcR, srcH * size / srcR).asBufferedImage();
            } catch (IOException ex) {
            }
        }
        srcW = img.getWidth();
        srcH = img.getHeight();

        //创建圆形区域
        RoundRectangle2D rectangle2D = new RoundRectangle2D.Double(0, 0, size, size, size, size);
        Area clear = new Area(new Rectangle(0, 0, size, size));
        clear.subtract(new Area(rectangle2D));

        //将原图形转换成圆形
        BufferedImage srcCycle = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = srcCycle.createGraphics();
        // Centring offsets can be negative, e.g. a 50 px wide image on a 40 px canvas starts at x
        // = 20 - 25 = -5, cropping equally on both sides.
        g.drawImage(img, size / 2 - srcW / 2, size / 2 - srcH / 2, null);
        // Filling with the Clear composite makes the corner area transparent rather than painting
        // a colour; the anti-aliasing hint smooths the circle's edge.
        g.setComposite(AlphaComposite.Clear);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.fill(clear);
        g.dispose();
        return srcCycle;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        int count = e.getClickCount();
        // Any click count of one or more, double clicks included, is forwarded.
        if (count >= 1) {
            fireMouseEvent(e);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Cursor changes only when the event comes from a CommuPane, such as this pane as its own
        // listener.
        if (e.getSource() instanceof CommuPane) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if (e.getSource() instanceof CommuPane) {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }
}
