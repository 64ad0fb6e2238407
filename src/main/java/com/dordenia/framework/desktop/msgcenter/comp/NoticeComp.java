/*
 * Draws one message-center notice as a transparent panel: a white rounded background, then a
 * one-line title band made of optional prefix, main and suffix pieces with the message's creation
 * time at the right edge, then rows of left and right styled text. setMessage stores the message
 * and display parameters and installs a layout manager that computes the panel's height for the
 * current width. When that height changes, the layout manager reports it as the minimum and
 * preferred size and notifies the single change listener on the event thread, so an enclosing
 * container can resize. Painting and layout both read param and message directly, so setMessage
 * must be called before the panel is laid out or shown.
 */
package com.dordenia.framework.desktop.msgcenter.comp;

import com.dordenia.framework.msgcenter.entity.DispParam;
import com.dordenia.framework.msgcenter.entity.MenuDispParam;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.msgcenter.entity.StyleText;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

public class NoticeComp extends JPanel {
    private Message message;
    private MenuDispParam param;
    /**
     * Base spacing unit. The spacing constants below are multiples of it, and static fields
     * initialise in declaration order, so gap must stay declared before them.
     */
    private static int gap = 1;

    /**
     * With gap 1 this gives top 5, left 4, bottom 4 and right 12. The right margin is also where
     * the time and the right column text are right-aligned.
     */
    private static Insets insets = new Insets(5 * gap, 4 * gap, 4 * gap, 12
            * gap); // 组件四周空白边
    private static int titleToBodyGap = 5 * gap; // 标题 到 内容之间的间隔
    private static int lineInnerGap = 0; // 每条记录内部不同行间距
    private static int lineGap = 1 * gap; // 记录之间间距
    private static int boxVGap = 6 * gap;
    private static int boxHGap = 2 * gap;
    private static Color contentBgColor = UIAdapterUtil.getInstance().getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");

    /**
     * The pattern comes from a global string resource and is shared by every instance.
     */
    private static SimpleDateFormat format = new SimpleDateFormat(UIAdapterUtil.getInstance().getGlobalString("MessageCenter_Time_Format"));

    /**
     * These are public statics, so changing them affects every NoticeComp. timeFont also takes
     * part in choosing the title band height.
     */
    public static Color timeColor = DispParam.D_TITLECOLOR_LIGHT;
    public static Font timeFont = UIAdapterUtil.getInstance().getGlobalFont("SMALL_FONT");

    /**
     * Single listener slot: addChangeListener replaces any earlier listener rather than adding
     * another one.
     */
    private ChangeListener changeListener;

    public NoticeComp()
    {
        setOpaque(false);
    }

    /**
     * Each call installs a fresh layout manager whose needHeight starts at 0. Every real height is
     * at least 5+4+5 = 14, so the first layout after this call always counts as a change and
     * notifies the listener.
     */
    public void setMessage(Message message, MenuDispParam param) {
        this.message = message;
        this.param = param;
        setLayout(new LayoutManager() {
            // Cached result of the last calculateHeight call. Width 0 in the returned sizes leaves
            // the width up to the parent.
            private int needHeight = 0;

            public Dimension minimumLayoutSize(Container target) {
                return new Dimension(0, needHeight);
            }

            public Dimension preferredLayoutSize(Container target) {
                return new Dimension(0, needHeight);
            }

            public void layoutContainer(final Container target) {
                // Height depends on the width because left column text wraps at three quarters of
                // the inner width.
                int newHeight = calculateHeight(target.getWidth());
                boolean layoutParent = needHeight != newHeight;
                needHeight = newHeight;
                if (layoutParent) {
                    // 高度变化时先校验待布局组件，再通知监听者
                    RepaintManager.currentManager(target.getParent()).validateInvalidComponents();
                    // Deferred so the listener runs after the current layout pass instead of
                    // inside it, because the listener may itself trigger another layout.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            fireDataChange();
                        }
                    });
                }
            }

            public void addLayoutComponent(String name, Component comp) {
            }

            public void removeLayoutComponent(Component comp) {
            }
        });
    }

    /**
     * Passes a null event, so the listener must not rely on its argument.
     */
    public void fireDataChange() {
        if (changeListener != null) {
            changeListener.stateChanged(null);
        }
    }

    public void addChangeListener(ChangeListener l) {
        this.changeListener = l;
    }

    public void removeChangeListener() {
        this.changeListener = null;
    }

    /**
     * Mirrors paintComponent's vertical layout without drawing. Worked example: title band 14, two
     * rows with font height 16, and the first row wraps to 3 lines with maxLine 2. Content is 16*2
     * + 16 + 1 row gap = 49, and the result is 14 + 49 + 5 + 5 + 4 = 77.
     */
    private int calculateHeight(int width) {

        // 根据内容重新计算高度
        int leftWidth = (width - this.insets.left - this.insets.right) * 3 / 4;
        int titleHeight = 0;
        int contentHeight = 0;
        // 计算标题的高度
        Font preFont = null;
        Font titleFont = null;
        Font posFont = null;
        preFont = param.getPreTitle() != null ? param.getPreTitle().getFont() : null;
        titleFont = param.getTitle() != null ? param.getTitle().getFont() : null;
        posFont = param.getPosTitle() != null ? param.getPosTitle().getFont() : null;
        // Chosen by point size, and null fonts are skipped. Because timeFont is always passed, the
        // band is never shorter than the time text.
        Font titleMaxFont = maxFont(timeFont, preFont, titleFont, posFont);
        if (titleMaxFont != null) {
            titleHeight = getFontMetrics(titleMaxFont).getHeight();
        }

        // 计算记录的高度
        List<StyleText[]> list = param.getContents();
        if (list != null) { // 内容可以为空
            int sumCount = 0;
            for (StyleText[] sTextArr : list) {
                // Each row array must have at least two elements, and either entry may be null. A
                // row where both fonts are null adds no height and is not counted.
                StyleText leftText = sTextArr[0];
                StyleText rightText = sTextArr[1];
                Font leftFont = leftText != null ? leftText.getFont() : null;
                Font rightFont = rightText != null ? rightText.getFont() : null;
                Font lineMaxFont = maxFont(leftFont, rightFont);
                if (lineMaxFont != null) {
                    int lineHeight = this.getFontMetrics(lineMaxFont).getHeight();
                    // Defaults to one line when the left text is missing, empty or has no font, so
                    // a row holding only right text still takes a full line.
                    int realCount = 1;
                    if (leftText != null && leftText.getText() != null && !leftText.getText().isEmpty()
                            && leftText.getFont() != null) {
                        int lineCount = OPaintTool.cutText(leftText.getText(), leftWidth, this.getFontMetrics(leftText.getFont())).size();
                        // maxLine caps how many wrapped lines are counted. paintComponent applies
                        // the same cap when drawing.
                        realCount = Math.min(lineCount, leftText.getMaxLine()); // 每行限制
                    }
                    // 每条记录的高度(最小高度为一行)
                    ++sumCount;
                    contentHeight += lineHeight * realCount + (realCount - 1) * lineInnerGap;
                }
            }
            // Gaps go only between rows. Math.max keeps an empty list, where sumCount is 0, from
            // subtracting a gap.
            contentHeight += Math.max(sumCount - 1, 0) * lineGap;
        }
        // titleToBodyGap and both vertical insets are added even when there are no contents.
        int realHeight = titleHeight + contentHeight + this.titleToBodyGap
                + this.insets.top + this.insets.bottom;


        return realHeight;
    }

    @Override
    protected void paintComponent(Graphics g) {

        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        // Saved here and restored at the end so the caller's Graphics keeps its colour and font.
        Color color = g2d.getColor();
        Font font = g2d.getFont();



        // 画背景
        int width = getWidth();
        int leftWidth = (width - this.insets.left - this.insets.right) * 3 / 4;
        int height = getHeight();
        // Fills the whole bounds with arc size 15. Since the panel is not opaque, the area outside
        // the rounded corners shows the parent.
        RoundRectangle2D fillArea = new RoundRectangle2D.Double(0, 0, width, height, 15, 15);
        OriPainter.fillAreaWithSingleColor(g2d, new Area(fillArea), Color.WHITE);

        // 画标题
        Font preFont = null;
        Font titleFont = null;
        Font posFont = null;
        preFont = param.getPreTitle() != null ? param.getPreTitle().getFont() : null;
        titleFont = param.getTitle() != null ? param.getTitle().getFont() : null;
        posFont = param.getPosTitle() != null ? param.getPosTitle().getFont() : null;
        Font titleMaxFont = maxFont(timeFont, preFont, titleFont, posFont);
        // titleMaxHeight is the height of the title band. Each piece is vertically centred in it
        // with baseline = top + (band - own height) / 2 + ascent. For example, with band 18,
        // height 14, ascent 11 and top 5, the baseline is 5 + 2 + 11 = 18.
        int titleMaxHeight = g2d.getFontMetrics(titleMaxFont).getHeight();
        int topY = this.insets.top; // 基准线
        int topX = this.insets.left;
        int preTitleLen = 0;
        FontMetrics preMetrics = null;
        // A piece is measured, and later drawn, only when it has text, a colour and a font.
        // Otherwise its width stays 0, and the pieces after it shift left to close the space.
        if (param.getPreTitle() != null && param.getPreTitle().getText() != null && !param.getPreTitle().getText().isEmpty()) {
            if (param.getPreTitle().getColor() != null && preFont != null) {
                preMetrics = g2d.getFontMetrics(preFont);
                preTitleLen = preMetrics.stringWidth(param.getPreTitle().getText());
            }
        }

        int posTitleLen = 0;
        FontMetrics posMetrics = null;
        if (param.getPosTitle() != null && param.getPosTitle().getText() != null && !param.getPosTitle().getText().isEmpty()) {
            if (param.getPosTitle().getColor() != null && posFont != null) {
                posMetrics = g2d.getFontMetrics(posFont);
                posTitleLen = posMetrics.stringWidth(param.getPosTitle().getText());
            }
        }
        int titleLen = 0;
        FontMetrics titleMetrics = null;
        String showText = null;
        if (param.getTitle() != null && param.getTitle().getText() != null && !param.getTitle().getText().isEmpty()) {
            if (param.getTitle().getColor() != null && titleFont != null) {
                titleMetrics = g2d.getFontMetrics(titleFont);
                // 重新计算宽度
                int scaleWidth = leftWidth - preTitleLen - posTitleLen;
                showText = OPaintTool.fetchReadStringInArea(param.getTitle().getText(), scaleWidth, titleMetrics);
                titleLen = titleMetrics.stringWidth(showText);
            }
        }

        if (preTitleLen > 0 && preMetrics != null) {
            int preTitleX = topX;
            int preTitleY = topY + (titleMaxHeight - preMetrics.getHeight()) / 2 + preMetrics.getAscent();
            OriPainter.drawString(g2d, param.getPreTitle().getText(), preFont, param.getPreTitle().getColor(), preTitleX, preTitleY);
        }

        if (titleLen > 0 && titleMetrics != null && showText != null) {
            int titleX = topX + preTitleLen;
            int titleY = topY + (titleMaxHeight - titleMetrics.getHeight()) / 2 + titleMetrics.getAscent();
            OriPainter.drawString(g2d, showText, titleFont, param.getTitle().getColor(), titleX, titleY);
        }

        if (posTitleLen > 0 && posMetrics != null) {
            int posTitleX = topX + preTitleLen + titleLen;
            int posTitleY = topY + (titleMaxHeight - posMetrics.getHeight()) / 2 + posMetrics.getAscent();
            OriPainter.drawString(g2d, param.getPosTitle().getText(), posFont, param.getPosTitle().getColor(), posTitleX, posTitleY);
        }

        // 时间信息
        String dateStr = format.format(message.getCreatetime());
        FontMetrics timeMetrics = g2d.getFontMetrics(timeFont);
        int timeX = width - insets.right - timeMetrics.stringWidth(dateStr);
        int timeY = topY + (titleMaxHeight - timeMetrics.getHeight()) / 2 + timeMetrics.getAscent();
        OriPainter.drawString(g2d, dateStr, timeFont, timeColor, timeX, timeY);

        // 画内容
        int contentTopX = this.insets.left;
        int contentTopY = topY + titleMaxHeight + this.titleToBodyGap;


        // 计算记录的高度
        // 路径过长的时候采取省略号处理
        int lineTopX = this.insets.left;
        // Rows start below the title band plus titleToBodyGap, the same order that calculateHeight
        // counts.
        int lineTopY = topY + titleMaxHeight + this.titleToBodyGap;
        int allContentHeight = 0; // 所有内容总高度
        // Positions are collected during the loop and drawn after it, with all left entries first
        // and then all right entries.
        List<DrawStringData> leftData = new ArrayList<DrawStringData>();
        List<DrawStringData> rightData = new ArrayList<DrawStringData>();
        List<StyleText[]> contents = param.getContents();
        if (contents != null) { // 内容可以为空
            for (StyleText[] sTextArr : contents) {
                // 至少占一行，实际占用至少为一行高度
                StyleText leftText = sTextArr[0];
                StyleText rightText = sTextArr[1];
                Font leftFont = leftText != null ? leftText.getFont() : null;
                Font rightFont = rightText != null ? rightText.getFont() : null;
                Font lineMaxFont = maxFont(leftFont, rightFont);
                if (lineMaxFont != null) {
                    // Band height for the row comes from the larger of its two fonts, and every
                    // wrapped left line is centred within a band of that height.
                    int lineContentHeight = g2d.getFontMetrics(lineMaxFont).getHeight(); // 取两列里面的高的字体
                    int showLineHeight = 0;
                    if (leftText != null && leftText.getText() != null && !leftText.getText().isEmpty()) {
                        if (leftText.getFont() != null && leftText.getColor() != null) {
                            FontMetrics leftMetrics = g2d.getFontMetrics(leftText.getFont());
                            List<String> list = OPaintTool.cutText(leftText.getText(), leftWidth, leftMetrics);
                            int showCount = Math.min(list.size(), leftText.getMaxLine());
                            for (int i = 0; i < showCount; i++) {
                                int leftX = lineTopX;
                                // Wrapped line i drops by i times the left font's height plus
                                // lineInnerGap.
                                int leftY = lineTopY + leftMetrics.getAscent() + (lineContentHeight - leftMetrics.getHeight()) / 2 + i * (leftMetrics.getHeight() + lineInnerGap);
                                String realText = list.get(i);
                                // 行数达到 maxLine 时，最后一行做省略处理
                                if (showCount >= leftText.getMaxLine() && i == showCount - 1) {
                                    for (int j = i + 1; j < list.size(); j++) {
                                        realText += list.get(j);
                                    }
                                    realText = OPaintTool.fetchReadStringInArea(realText, leftWidth, leftMetrics);
                                }
                                leftData.add(new DrawStringData(new StyleText(realText, leftText.getColor(), leftText.getFont(),
                                        1), leftX, leftY));
                                showLineHeight += lineContentHeight;
                            }
                            showLineHeight += (showCount - 1) * lineInnerGap;
                        }
                    }
                    if (rightText != null && rightText.getText() != null && !rightText.getText().isEmpty()) {
                        if (rightText.getFont() != null && rightText.getColor() != null) {
                            FontMetrics rightMetrics = g2d.getFontMetrics(rightText.getFont());
                            // Right text is right-aligned to the right inset and drawn once on the
                            // row's first band, without wrapping.
                            int rightX = width - this.insets.right
                                    - g2d.getFontMetrics(rightText.getFont()).stringWidth(rightText.getText());
                            int rightY = lineTopY + rightMetrics.getAscent() + (lineContentHeight - rightMetrics.getHeight()) / 2;
                            rightData.add(new DrawStringData(rightText, rightX, rightY));
                        }
                    }
                    // 每条记录的高度 计量时。 一行的文字画在 lineHeight高度中间, 就算文字为空，占的高度也是 全高的高度
                    int tmpHeight = Math.max(showLineHeight, lineContentHeight) ;
                    lineTopY += tmpHeight + lineGap;
                    if (allContentHeight > 0) { // 计算一共占用高度
                        allContentHeight += tmpHeight + lineGap;
                    } else {
                        allContentHeight += tmpHeight;
                    }
                }
            }
        }

        // 画记录
        for (DrawStringData data : leftData) {
            OriPainter.drawString(g2d, data.getsText().getText(), data.getsText().getFont(), data.getsText().getColor(), data.getX(), data.getY());
        }
        for (DrawStringData data : rightData) {
            OriPainter.drawString(g2d, data.getsText().getText(), data.getsText().getFont(), data.getsText().getColor(), data.getX(), data.getY());
        }


        g2d.setFont(font);
        g2d.setColor(color);
    }

    /**
     * Returns the largest font by getSize2D and ignores null entries. It returns null when every
     * entry is null, and on equal sizes the later font wins, because compare returns font2 unless
     * font1 is strictly larger.
     */
    private Font maxFont(Font... fontArr) {
        if (fontArr.length <= 0) {
            return null;
        }
        Font maxFont = fontArr[0];
        for (int i = 1; i < fontArr.length; i++) {
            maxFont = compare(maxFont, fontArr[i]);
        }
        return maxFont;
    }

    private Font compare(Font font1, Font font2) {
        if (font1 == null) {
            return font2;
        } else if (font2 == null) {
            return font1;
        }
        return font1.getSize2D() > font2.getSize2D() ? font1 : font2;
    }

    /**
     * Holds one text piece with its computed left x and baseline y, which lets positions be worked
     * out before anything is drawn.
     */
    class DrawStringData {
        private StyleText sText;
        private int x;
        private int y;

        public DrawStringData(StyleText sText, int x, int y) {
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
