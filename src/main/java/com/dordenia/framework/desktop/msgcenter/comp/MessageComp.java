/*
 * Draws one message-center entry as a Swing component. It paints a header row with an optional
 * prefix, title and suffix, an unread dot and a right-aligned send time, then rows of left and
 * right styled text, an optional rounded content box and a delete icon. A custom LayoutManager
 * takes its height from calculateHeight for the current width, and that method repeats the
 * measuring rules of paintComponent. Each paint stores the delete icon's bounds in deleteArea, and
 * the mouse handlers read them back. A click sends the single listener an ActionEvent whose source
 * is the message and whose command is "open", or "delete" once the confirm dialog's OK button is
 * pressed.
 */
package com.dordenia.framework.desktop.msgcenter.comp;

import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.msgcenter.entity.DispParam;
import com.dordenia.framework.msgcenter.entity.ListDispParam;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.msgcenter.entity.StyleText;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

public class MessageComp extends JComponent implements MouseListener,
        MouseMotionListener {

    /**
     * These are the action commands given to the listener: "open" for a click outside the delete
     * icon, and "delete" after the user confirms.
     */
    public static final String OPERATE_OPEN = "open";
    public static final String OPERATE_DELETE = "delete";

    //基本单位增量
    private static int gap = 1;

    //各边距
    private static Insets insets = new Insets(6 * gap, 12 * gap, 4 * gap,
            12 * gap);

    //标题至内容的间隙
    private static int titleToBodyGap = 6 * gap;

    //同一单元格内部文字间隙
    private static int lineInnerGap = 0 * gap;

    //同列之间单元格的间隙
    private static int lineGap = 1 * gap;

    //内容背景框顶端距离内容顶端的距离
    private static int boxVGap = 6 * gap;

    //内容背景框左右的伸张量，前提是需要有内容背景框
    private static int boxHGap = 7 * gap;

    //内容背景框颜色
    private static Color contentBgColor = UIAdapterUtil.getInstance()
            .getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");

    //删除小图标
    private static BufferedImage deleteImage = (BufferedImage) UIAdapterUtil
            .getInstance()
            .getGlobalImage("basic/toolbar/small_delete_enabled.png");

    //发送时间字符串格式器
    private static DateFormat format = new SimpleDateFormat(
            UIAdapterUtil.getInstance()
                    .getGlobalString("MessageCenter_Time_Format"));

    //发送时间颜色和字体
    public static Color timeColor = DispParam.D_TITLECOLOR_LIGHT;
    /**
     * timeFont always takes part in the header's maxFont choice, so the header row is at least as
     * tall as the time text even when there is no title.
     */
    public static Font timeFont = UIAdapterUtil.getInstance().getGlobalFont(
            "SMALL_FONT");

    private Message message; //当前绑定信息
    private ListDispParam param; //当前参数信息

    /**
     * Set again on every paint, in component coordinates, and null when the message is not
     * deletable; mouse hit tests therefore use the layout from the last paint.
     */
    private Rectangle deleteArea; //删除图标的显示区域

    /**
     * Only one listener is kept.
     */
    private ActionListener listener;

    private boolean hover;

    /**
     * The component listens to its own mouse events, and its height comes from the anonymous
     * layout below rather than from any child components.
     */
    public MessageComp(final Message message, final ListDispParam param) {
        this.message = message;
        this.param = param;
        addMouseListener(this);
        addMouseMotionListener(this);

        // 使用本类自定义布局进行计算高度
        setLayout(new LayoutManager() {
            // 需要的高度
            private int needHeight = 0;

            // Width is 0, so width is left to the parent; height is the last value computed in
            // layoutContainer, and it is 0 until the first layout.
            @Override
            public Dimension minimumLayoutSize(Container parent) {
                return new Dimension(0, needHeight);
            }

            @Override
            public Dimension preferredLayoutSize(Container parent) {
                return new Dimension(0, needHeight);
            }

            // Recomputes the height for the current width; only when it changes, for example from
            // 80 to 62 after widening, does it ask the RepaintManager to validate pending invalid
            // components so that ancestors can pick up the new preferred height.
            @Override
            public void layoutContainer(Container parent) {
                // 计算高度
                int newHeight = calculateHeight(parent.getWidth());

                // 根据结果判断后续行为
                boolean layoutParent = needHeight != newHeight;
                needHeight = newHeight;

                // 重新布局
                if (layoutParent) {
                    RepaintManager.currentManager(parent.getParent())
                            .validateInvalidComponents();
                }
            }

            @Override
            public void addLayoutComponent(String name, Component comp) {
            }

            @Override
            public void removeLayoutComponent(Component comp) {
            }

        });
    }

    /**
     * 计算总体高度 需要根据组件的大小
     *
     * @param width 当前可接受的宽度
     * @return 需要的整体高度
     */
    private int calculateHeight(int width) {
        // The left column is three quarters of the width inside the insets; for a width of 400
        // that is (400-12-12)*3/4 = 282. paintComponent uses the same formula and must stay in
        // step with it.
        int leftWidth = (width - insets.left - insets.right) * 3 / 4;

        int titleHeight = 0;
        int contentHeight = 0;

        Font preFont = param.getPreTitle() != null ? param.getPreTitle()
                .getFont() : null;
        Font titleFont = param.getTitle() != null ? param.getTitle().getFont()
                : null;
        Font posFont = param.getPosTitle() != null ? param.getPosTitle()
                .getFont() : null;
        // Header height comes from the font with the largest point size (getSize2D), not from
        // comparing measured line heights.
        Font titleMaxFont = maxFont(timeFont, preFont, titleFont, posFont);
        if (titleMaxFont != null) {
            titleHeight = getFontMetrics(titleMaxFont).getHeight();
        }

        List<StyleText[]> list = param.getContents();
        if (list != null) {
            int sumCount = 0;
            for (StyleText[] sTextArr : list) {
                // Each row array holds the left text at index 0 and the right text at index 1.
                StyleText leftText = sTextArr[0];
                StyleText rightText = sTextArr[1];

                Font leftFont = leftText != null ? leftText.getFont() : null;
                Font rightFont = rightText != null ? rightText.getFont() : null;
                Font lineMaxFont = maxFont(leftFont, rightFont);
                // A row whose left and right fonts are both null adds no height and is not
                // counted, which matches the skip in paintComponent.
                if (lineMaxFont != null) {
                    int lineHeight = getFontMetrics(lineMaxFont).getHeight();

                    // A row counts as one line unless it has a non-empty left text with a font;
                    // right text never wraps.
                    int realCount = 1;

                    if (leftText != null && leftText.getText() != null
                            && !leftText.getText().isEmpty()
                            && leftText.getFont() != null) {
                        // Left text is wrapped to leftWidth and capped at getMaxLine; 5 wrapped
                        // lines with a limit of 2 count as 2.
                        List<String> strList = OPaintTool.cutText(
                                leftText.getText(), leftWidth,
                                getFontMetrics(leftText.getFont()));
                        // 多行显示文字
                        int lineCount = strList.size();
                        realCount = Math.min(lineCount, leftText.getMaxLine());
                    }
                    sumCount++;
                    contentHeight += (lineHeight * realCount + (realCount - 1)
                            * lineInnerGap);
                }
            }
            // n counted rows get n-1 lineGap spacers between them.
            contentHeight += ((sumCount - 1) * lineGap);

            // 内容背景框高度再加上上下offset
            if (param.isContentBg()) {
                // The content box adds boxVGap above and below the rows, 12 pixels with gap 1.
                contentHeight += boxVGap * 2;
            }
        }

        // 考虑布局
        int realHeight = titleHeight + contentHeight + titleToBodyGap
                + insets.top + insets.bottom;
        // Example: a header font height of 17 and one single-line row of 15 give 17+15+6+6+4 = 48.
        return realHeight;
    }

    /**
     * 绘制组件的实际效果，首先绘制标题头（包括头、正文，发送时间和未读标记），
     * 然后绘制内容体，最后绘制删除按钮
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        Graphics2D g2d = (Graphics2D) g;

        //记录当前的绘制属性
        Color color = g2d.getColor();
        // The starting font and color are put back at the end, whatever the drawing helpers set on
        // the Graphics.
        Font font = g2d.getFont();

        int width = getWidth();
        int leftWidth = (width - insets.left - insets.right) * 3 / 4;

        // 初始化背景
        int height = getHeight();
        // Fills the whole bounds with white, with rounded corners of 15.
        RoundRectangle2D fillArea = new RoundRectangle2D.Double(0, 0, width,
                height, 15, 15);
        OriPainter.fillAreaWithSingleColor(g2d, new Area(fillArea), Color.WHITE);

        //标题栏中最大的字体及其高度
        Font preFont = param.getPreTitle() != null ? param.getPreTitle()
                .getFont() : null;
        Font titleFont = param.getTitle() != null ? param.getTitle().getFont()
                : null;
        Font posFont = param.getPosTitle() != null ? param.getPosTitle()
                .getFont() : null;
        Font titleMaxFont = maxFont(timeFont, preFont, titleFont, posFont);
        // The height of the largest header font is the band in which each header piece is
        // vertically centered.
        int titleMaxHeight = g2d.getFontMetrics(titleMaxFont).getHeight();

        // 初始化顶端cursor
        int topY = insets.top;
        int topX = insets.left;
        // 绘制前缀
        int preTitleLen = 0;
        FontMetrics preMetrics = null;
        // The prefix counts only when its text is non-empty and both color and font are set;
        // otherwise its width stays 0 and it is not drawn. The suffix below follows the same rule.
        if (param.getPreTitle() != null && param.getPreTitle().getText() != null
                && !param.getPreTitle().getText().isEmpty()
                && param.getPreTitle().getColor() != null && preFont != null) {
            preMetrics = g2d.getFontMetrics(preFont);
            preTitleLen = preMetrics.stringWidth(param.getPreTitle().getText());
        }
        // 后缀
        int posTitleLen = 0;
        FontMetrics posMetrics = null;
        if (param.getPosTitle() != null
                && param.getPosTitle().getText() != null
                && !param.getPosTitle().getText().isEmpty()
                && param.getPosTitle().getColor() != null && posFont != null) {
            posMetrics = g2d.getFontMetrics(posFont);
            posTitleLen = posMetrics.stringWidth(param.getPosTitle().getText());
        }

        //考虑前后缀对标题宽度的影响
        int titleLen = 0;
        FontMetrics titleMetrics = null;
        String showText = null;
        if (param.getTitle() != null && param.getTitle().getText() != null
                && !param.getTitle().getText().isEmpty()
                && param.getTitle().getColor() != null && titleFont != null) {
            titleMetrics = g2d.getFontMetrics(titleFont);
            // The title gets the column width left after the prefix and suffix; with leftWidth
            // 282, a prefix of 40 and a suffix of 30, it is fitted into 212 pixels.
            int scaleWidth = leftWidth - preTitleLen - posTitleLen;
            showText = OPaintTool.fetchReadStringInArea(param.getTitle()
                    .getText(), scaleWidth, titleMetrics);
            titleLen = titleMetrics.stringWidth(showText);
        }

        if (preTitleLen > 0 && preMetrics != null) {
            int preTitleX = topX;
            // Baseline is top + (band height - piece height)/2 + ascent; with a band of 17, a
            // height of 13 and an ascent of 10 this gives 6+2+10 = 18.
            int preTitleY = (topY + (titleMaxHeight - preMetrics.getHeight())
                    / 2 + preMetrics.getAscent());
            OriPainter.drawString(g2d, param.getPreTitle().getText(), preFont,
                    param.getPreTitle().getColor(), preTitleX, preTitleY);
        }

        if (titleLen > 0 && titleMetrics != null && showText != null) {
            // Header pieces run left to right: the prefix at the left inset, the title after the
            // prefix width, and the suffix after both.
            int titleX = topX + preTitleLen;
            int titleY = (topY + (titleMaxHeight - titleMetrics.getHeight())
                    / 2 + titleMetrics.getAscent());
            OriPainter.drawString(g2d, showText, titleFont, param.getTitle()
                    .getColor(), titleX, titleY);
        }
        if (posTitleLen > 0 && posMetrics != null) {
            int posTitleX = topX + preTitleLen + titleLen;
            int posTitleY = (topY + (titleMaxHeight - posMetrics.getHeight())
                    / 2 + posMetrics.getAscent());
            OriPainter.drawString(g2d, param.getPosTitle().getText(), posFont,
                    param.getPosTitle().getColor(), posTitleX, posTitleY);
        }

        //绘制未读标记
        if (!message.isChecked()) {
            // The unread dot has radius 3 and sits 10 pixels after the end of the header text,
            // vertically centered in the band.
            int centerX = topX + preTitleLen + titleLen + posTitleLen + 10;
            int centerY = (topY + titleMaxHeight / 2);
            OriPainter.fillCircleWithSingleColor(g2d, new Point(centerX,
                    centerY), 3, Color.RED);
        }

        // 绘制发送时间
        String dateStr = format.format(message.getCreatetime());
        FontMetrics timeMetrics = g2d.getFontMetrics(timeFont);
        // The time is right-aligned to the right inset and is not limited to leftWidth.
        int timeX = width - insets.right - timeMetrics.stringWidth(dateStr);
        int timeY = topY + (titleMaxHeight - timeMetrics.getHeight()) / 2
                + timeMetrics.getAscent();
        OriPainter.drawString(g2d, dateStr, timeFont, timeColor, timeX, timeY);

        // 内容体区 --

        int contentTopX = insets.left;
        // contentTopY marks the top of the box, while lineTopY moves down by boxVGap when the box
        // is shown, so the text sits inside it.
        int contentTopY = topY + titleMaxHeight + titleToBodyGap;

        int lineTopX = insets.left;
        int lineTopY = topY + titleMaxHeight + titleToBodyGap;

        if (param.isContentBg()) {
            lineTopY += boxVGap;
        }

        int allContentHeight = 0;

        // Text positions are collected first and drawn after the box, because the box height is
        // known only once all rows are measured and the box must not paint over the text.
        List<DrawStringData> leftData = new ArrayList<>();
        List<DrawStringData> rightData = new ArrayList<>();
        // Null contents are treated as no rows.
        List<StyleText[]> contents = param.getContents() != null ? param.getContents()
                : Collections.<StyleText[]>emptyList();
        for (StyleText[] sTextArr : contents) {
            StyleText leftText = sTextArr[0];
            StyleText rightText = sTextArr[1];

            Font leftFont = leftText != null ? leftText.getFont() : null;
            Font rightFont = rightText != null ? rightText.getFont() : null;
            Font lineMaxFont = maxFont(leftFont, rightFont);

            if (lineMaxFont != null) {

                // The row's line height comes from the larger of its two fonts, and every wrapped
                // left line uses it.
                int lineContentHeight = g2d.getFontMetrics(lineMaxFont)
                        .getHeight();

                int showLineHeight = 0;
                // 检查左侧字体

                if (leftText != null && leftText.getText() != null
                        && !leftText.getText().isEmpty()
                        && leftText.getFont() != null
                        && leftText.getColor() != null) {
                    FontMetrics leftMetrics = g2d.getFontMetrics(leftText
                            .getFont());
                    List<String> list = OPaintTool.cutText(leftText.getText(),
                            leftWidth, leftMetrics);
                    // 根据多行显示修正

                    int showCount = Math.min(list.size(),
                            leftText.getMaxLine());

                    for (int i = 0; i < showCount; i++) {
                        int leftX = lineTopX;
                        // The baseline for wrapped line i is centered in the row line height and
                        // then stepped down by i times the left font height plus lineInnerGap.
                        int leftY = lineTopY
                                + leftMetrics.getAscent()
                                + (lineContentHeight - leftMetrics.getHeight())
                                / 2 + i
                                * (leftMetrics.getHeight() + lineInnerGap);

                        String realText = list.get(i);
                        if (showCount >= leftText.getMaxLine()
                                && i == showCount - 1) {
                            realText = OPaintTool.fetchReadStringInArea(
                                    realText, leftWidth, leftMetrics);
                        }
                        leftData.add(new DrawStringData(new StyleText(realText,
                                leftText.getColor(), leftText.getFont(),
                                1), leftX, leftY));
                        showLineHeight += lineContentHeight;
                    }
                    showLineHeight += (showCount - 1) * lineInnerGap;
                }

                // 检查右侧文字
                if (rightText != null && rightText.getText() != null
                        && !rightText.getText().isEmpty()
                        && rightText.getFont() != null
                        && rightText.getColor() != null) {
                    FontMetrics rightMetrics = g2d.getFontMetrics(rightText
                            .getFont());
                    // Right text is right-aligned to the inset, drawn once on the row's first line
                    // and not wrapped.
                    int rightX = width
                            - insets.right
                            - g2d.getFontMetrics(rightText.getFont())
                            .stringWidth(rightText.getText());
                    int rightY = lineTopY + rightMetrics.getAscent()
                            + (lineContentHeight - rightMetrics.getHeight()) / 2;
                    rightData.add(new DrawStringData(rightText, rightX, rightY));
                }
                // A row advances by at least one line height even when it has no left text.
                int tmpHeight = Math.max(showLineHeight, lineContentHeight);
                lineTopY += tmpHeight + lineGap;
                // lineGap is added only between rows, which mirrors the n-1 gaps in
                // calculateHeight.
                if (allContentHeight > 0) {
                    allContentHeight += tmpHeight + lineGap;
                } else {
                    allContentHeight += tmpHeight;
                }
            }
        }

        // 内容背景框绘制 --
        if (param.isContentBg()) {
            // The box reaches boxHGap (7) past each horizontal inset, and its height is the rows
            // plus boxVGap above and below.
            int contentBgW = width - insets.left - insets.right + boxHGap * 2;
            int contentBgH = allContentHeight + 2 * boxVGap;
            RoundRectangle2D contentBoxRect = new RoundRectangle2D.Double(
                    contentTopX - boxHGap, contentTopY, contentBgW,
                    contentBgH, 10, 10);
            // 设置背景颜色
            OriPainter.fillAreaWithSingleColor(g2d, new Area(contentBoxRect),
                    contentBgColor);
        }

        // 绘制左右两侧的文字
        for (DrawStringData data : leftData) {
            // Texts are drawn after the box so that they appear on top of it.
            OriPainter.drawString(g2d, data.getsText().getText(),
                    data.getsText().getFont(), data.getsText().getColor(),
                    data.getX(), data.getY());
        }
        for (DrawStringData data : rightData) {
            OriPainter.drawString(g2d, data.getsText().getText(),
                    data.getsText().getFont(), data.getsText().getColor(),
                    data.getX(), data.getY());
        }

        // 删除图标绘制
        if (message.isDeletable()) {
            // The icon is right-aligned, and its y is (height - top inset - icon height +
            // contentTopY)/2; with 48, 6, 16 and 29 this gives (48-6-16+29)/2 = 27.
            int deleteX = width - insets.right - deleteImage.getWidth();
            int deleteY = (height - insets.top - deleteImage.getHeight() + contentTopY)
                    / 2;
            OriPainter.drawImage(g2d, deleteImage, deleteX, deleteY);
            // The icon bounds are stored for mouseMoved and mouseClicked.
            deleteArea = new Rectangle(deleteX, deleteY,
                    deleteImage.getWidth(), deleteImage.getHeight());
        } else {
            deleteArea = null;
        }

        // set 回原样
        g2d.setFont(font);
        g2d.setColor(color);
    }

    /**
     * 进行字体的比较，选取其中最大的字体返回
     *
     * @param fontArr
     *            要比较字体数组，如果空则返回null
     * @return 字体最大的一个对象
     */
    private Font maxFont(Font... fontArr) {
        // No arguments give null; null entries are passed over by compare, so if all are null the
        // result is null.
        if (fontArr.length <= 0) {
            return null;
        }
        Font maxFont = fontArr[0];
        for (int i = 1; i < fontArr.length; i++) {
            maxFont = compare(maxFont, fontArr[i]);
        }
        return maxFont;
    }

    /**
     * 进行字体的大小的比较，如果字体1比较大则返回，否则返回字体2
     * <p/>
     * 如果有一个为null则返回另外一个
     *
     * @param font1 字体1
     * @param font2 字体2
     * @return font1(>) font2
     */
    private Font compare(Font font1, Font font2) {
        if (font1 == null) {
            return font2;
        }
        if (font2 == null) {
            return font1;
        }
        // Equal sizes return font2, so among fonts of equal size the later argument wins.
        return font1.getSize2D() > font2.getSize2D() ? font1 : font2;
    }

    private void initPreferredSize() {
    }

    public void addActionListener(ActionListener l) {
        // Replaces any earlier listener.
        listener = l;
    }

    public void removeActionListener() {
        listener = null;
    }

    /**
     * 引发事件
     *
     * @param e
     */
    private void fireActionEvent(ActionEvent e) {
        // With no listener the event is dropped.
        if (listener != null) {
            listener.actionPerformed(e);
        }
    }

    // ////////////////////////////////监听器//////////////////////

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() > 0) {
            Point p = e.getPoint();
            // A click inside the last painted delete icon of a deletable message opens the confirm
            // dialog; any other click fires "open".
            if (message.isDeletable() && deleteArea.contains(p)) {
                // 执行删除操作
                showDeleteConfirm();
            } else {//打开
                // The event source is the message, the id is its group id and the command is
                // OPERATE_OPEN.
                fireActionEvent(new ActionEvent(message, message.getGroupId(),
                        OPERATE_OPEN));
            }

        }
    }

    public void showDeleteConfirm() {
        // The confirm dialog uses the global alert title and the delete tip text, and takes the
        // frame class of this component's parent frame.
        OConfirmFrame confirmFrame = new OConfirmFrame(UIAdapterUtil
                .getInstance().getGlobalString("Global_Title_Alert"),
                FrameUtil.getParentFrame(this).getFrameClass(), UIAdapterUtil
                .getInstance().getGlobalString(
                        "MessageCenter_Delete_Tip"),
                OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true,
                false });

        confirmFrame.getBtnNo().setText(
                UIAdapterUtil.getInstance().getGlobalString(
                        "Global_Button_Cancel"));
        confirmFrame.getBtnYes().setText(
                UIAdapterUtil.getInstance().getGlobalString(
                        "Global_Button_Ok"));
        // "delete" is fired only from the OK button; this code attaches nothing to Cancel.
        confirmFrame.getBtnYes().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                fireActionEvent(new ActionEvent(message, message.getGroupId(),
                        OPERATE_DELETE));
            }
        });
        confirmFrame.open();
        // lockFrame is called on the parent frame after the dialog is opened.
        confirmFrame.lockFrame(FrameUtil.getParentFrame(this));
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    public Message getMessage() {
        return message;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        Point p = e.getPoint();
        // 检查光标区域改变
        if (message.isDeletable()) {
            // The hand cursor shows over the delete icon; for messages that cannot be deleted this
            // method leaves the cursor unchanged.
            if (deleteArea != null && deleteArea.contains(p)) {
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Holds a text together with the baseline x and y worked out in the measuring pass, so it can
     * be drawn after the content box.
     */
    class DrawStringData {
        private StyleText sText;
        private int x;
        private int y;

        public DrawStringData(StyleText sText, int x, int y) {
            super();
            this.sText = sText;
            this.x = x;
            this.y = y;
        }

        public StyleText getsText() {
            return sText;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

    }
}
