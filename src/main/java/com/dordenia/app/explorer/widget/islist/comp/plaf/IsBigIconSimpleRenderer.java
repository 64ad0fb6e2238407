/*
 * Renders each cell of an IconTable as a big-icon card: a translucent rounded rectangle with a
 * centred icon, a title wrapped to at most rowMax lines with keyword highlighting, and, for
 * groups, a count badge. Function cells are drawn differently, as a pressed, hover or normal
 * button image with white text centred over it. One instance serves every cell, so
 * getTableCellRendererComponent must run before each paint. It copies the cell's data, picks the
 * colours and alphas, and composes group icons from child views, and paintComponent draws from
 * those fields. calculateCellHeight predicts the card height from the same title width and caches
 * it in the cell data under rowheight_big.
 */
package com.dordenia.app.explorer.widget.islist.comp.plaf;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.IconTable;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTableViewModel;
import com.dordenia.framework.widget.basic.listView.IconTablelCellRenderer;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.JTable;

public class IsBigIconSimpleRenderer extends IconTablelCellRenderer {

    /**
     * Theme source for fonts, colours, sizes and images; most values are copied once in
     * initResouse, but paintComponent and calculateCellHeight still query it for sizes at paint
     * and measure time.
     */
    private UIAdapterUtil adapter;
    /**
     * All four sides equal SPACING; returned by getInsets, it clamps the icon's top, offsets the
     * count badge, and its bottom value feeds the height formula in calculateCellHeight.
     */
    private Insets insets;
    // 当前背景色
    private Color background;
    // 当前前景色
    private Color foreground;
    // 当前边框颜色
    private Color borderColor;
    // 当前背景色透明度
    private float backgroudAlph;
    // 当前边框颜色透明度
    private float borderAlph;
    // 当前字体透明度
    private float textAlph;
    // 显示文字内容
    private Object content;

    /**
     * Used both to measure titles (calculateCellHeight, cutString) and to paint them, so changing
     * it leaves heights already cached under rowheight_big stale.
     */
    private Font textFont;

    //未选中背景色
    private Color normalBackground;
    //未选中前景色
    private Color normalForeground;
    //选中背景色
    private Color selectBackground;
    //选中前景色
    private Color selectForeground;
    //hover背景色
    private Color hoverBackground;
    //hover前景色
    private Color hoverForeground;
    // 通常边框颜色
    private Color normalBorderColor;
    // hover边框颜色
    private Color hoverBorderColor;
    // 选择边框颜色
    private Color selectBorderColor;
    // 当前边框宽度
    private float border;
    /**
     * These alpha values are copied into backgroudAlph and borderAlph per cell, according to the
     * selected, hover or normal state.
     */
    private float selectBorderAlph;
    private float hoverBorderAlph;
    private float normalBorderAlph;
    private float selectAlph;
    private float hoverAlph;
    private float normalAlph;

    private Color functionColor;

    private HashMap<Integer, Integer> rowHeights;
    /**
     * The top 90% of this height is the icon zone; title text starts below it regardless of the
     * actual cell height.
     */
    private int defaultRowHeight;
    /**
     * Card height for the cell being rendered; it keeps the previous cell's value when the
     * position lies past the view model's data.
     */
    private int curCellHeight;

    /**
     * Set on every render call; paintComponent reads its row margin, so it must not be painted
     * before a render call has set it.
     */
    private IconTable iconTable;

    /**
     * Card outline shape, shared by every cell and rebuilt in paintComponent.
     */
    private RoundRectangle2D round;
    // 显示的图片
    private Image image;
    // 显示的数量
    private int count;

    /**
     * Null marks an empty grid position, for which paintComponent draws nothing.
     */
    private IconTableData tableData;

    /**
     * Points to one of the three function images below, chosen per cell by press and hover state.
     */
    private Image functionCellImage;
    private Image functionCellNormalImage;
    private Image functionCellHoverImage;
    private Image functionCellClickImage;

    // 正文部分显示的容
    private List<String> strs;

    // 正文的最大显示行数
    private int rowMax;

    /**
     * Source of the per-cell heights list indexed by the table's linear cell index.
     */
    private IconTableViewModel viewModel;

    // 系列号 / 版本数量展示颜色
    private Color countColor;

    /**
     * Keywords to highlight in titles; null or empty disables highlighting.
     */
    private List<String> keys;

    /**
     * Fill colour painted behind highlighted title runs.
     */
    private Color keyColor;

    // Title的宽度限制=单元格宽度-4*Space
    private int titleW;

    /**
     * Non-opaque so Swing does not clear the bounds first and the translucent card blends over
     * what the table painted beneath it.
     */
    public IsBigIconSimpleRenderer() {
        this.setOpaque(false);
        initResouse();
    }

    /**
     * Reads every colour, size and image from the global theme; selected and hover cards share a
     * 0.15 fill alpha, and border alphas rise from 0.06 (normal) through 0.25 (selected) to 0.6
     * (hover).
     */
    private void initResouse() {
        this.adapter = UIAdapterUtil.getInstance();

        int inset = this.adapter.getGlobalBaseSize("SPACING");
        insets = new Insets(inset, inset, inset, inset);

        textFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        selectBackground = adapter.getGlobalColor("BLACK");
        selectForeground = adapter.getGlobalColor("BLACK");
        hoverBackground = adapter.getGlobalColor("WHITE");
        hoverForeground = adapter.getGlobalColor("WHITE");
        normalBackground = adapter.getGlobalColor("WHITE");
        normalForeground = adapter.getGlobalColor("BLACK");
        hoverBorderColor = adapter.getGlobalColor("WHITE");

        backgroudAlph = 0.06f;
        hoverAlph = 0.15f;
        selectAlph = 0.15f;
        normalAlph = 0.06f;

        normalBorderAlph = 0.06f;
        selectBorderAlph = 0.25f;
        hoverBorderAlph = 0.6f;

        normalBorderColor = adapter.getGlobalColor("WHITE");
        selectBorderColor = adapter.getGlobalColor("BLACK");

        functionColor = adapter.getGlobalColor("BLACK");

        countColor = adapter.getGlobalColor("RED");

        count = 0;
        border = 1f;

        defaultRowHeight = adapter.getGlobalBaseSize("TABLE_CARD_BIG_BORDER_HEIGHT");
        curCellHeight = defaultRowHeight;

        rowHeights = new HashMap<Integer, Integer>();

        functionCellNormalImage = adapter.getLocalImage("explorer/content/snapshot/addis_normal.png");
        functionCellHoverImage = adapter.getLocalImage("explorer/content/snapshot/addis_hover.png");
        functionCellClickImage = adapter.getLocalImage("explorer/content/snapshot/addis_press.png");

        functionCellImage = functionCellNormalImage;

        // 默认正文显示3行
        rowMax = 3;

        keyColor = adapter.getGlobalColor("DEEP_ORANGE");

        // Same text width paintComponent gives the title (cell width minus SPACING on each side
        // twice), so predicted row counts match painted ones.
        titleW = adapter.getGlobalBaseSize("TABLE_CARD_BIG_BORDER_WIDTH") - (4 * inset);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // The cast requires the table to be an IconTable; any other JTable throws
        // ClassCastException.
        this.iconTable = (IconTable) table;

        // Reset per call so a badge count from an earlier group cell is not painted on a data
        // cell.
        this.count = 0;

        this.viewModel = iconTable.getViewModel();

        // Cells beyond the data have no entry in the heights list, so curCellHeight is left
        // unchanged for them.
        if (!iconTable.isOutOfMaxSize(row, column)) {
            curCellHeight = (int) viewModel.getCellHeightList().get(iconTable.getLinearIndex(row, column));
        }

        // A null value leaves tableData null, so the same renderer paints nothing for empty
        // positions.
        if (value == null) {
            this.tableData = null;
        } else {

            tableData = (IconTableData) value;

            if (tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {

                // Function cells skip selection colours; only the image changes, with press taking
                // precedence over hover over normal.
                if (iconTable.getPressedRowIndex() == row && iconTable.getPressedColumnIndex() == column) {
                    functionCellImage = functionCellClickImage;
                } else if (iconTable.getHoverRowIndex() == row && iconTable.getHoverColumnIndex() == column) {
                    functionCellImage = functionCellHoverImage;
                } else {
                    functionCellImage = functionCellNormalImage;
                }
            } else {
                // Selection wins over hover for data and group cells; both set colour, fill alpha,
                // border alpha and border colour.
                if (isSelected) {
                    // 选中
                    background = selectBackground;
                    foreground = selectForeground;
                    backgroudAlph = selectAlph;
                    borderAlph = selectBorderAlph;
                    borderColor = selectBorderColor;
                } else {
                    // 没有选中
                    if (iconTable.getHoverRowIndex() == row && iconTable.getHoverColumnIndex() == column) {
                        if (value != null) {
                            background = hoverBackground;
                            backgroudAlph = hoverAlph;
                            borderAlph = hoverBorderAlph;
                            borderColor = hoverBorderColor;
                        }
                    } else {
                        backgroudAlph = normalAlph;
                        background = normalBackground;
                        borderAlph = normalBorderAlph;
                        borderColor = normalBorderColor;
                    }

                    foreground = normalForeground;
                }
            }

            if (tableData.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {

                IsView isView = (IsView) tableData.getBusinessData();

                // Number of child views; zero sends the group to the group_empty icon with no
                // badge.
                this.count = isView.getIsViews().size();

                if (count > 0) {
                    try {
                        if (isView.isSerialGroup()) {
                            // Serial groups overlay the child with the smallest sortnum, version
                            // groups the child with the largest; each kind has its own badge
                            // colour.
                            this.image = createSerImage(tableData.getBigIcon(), getMinSerilno(tableData).getBigIcon());
                            this.countColor = adapter.getGlobalColor("ISLIST_SERIALNO_COUNT_COLOR");
                        } else if (isView.isVersionGroup()) {
                            this.image = createVersonImage(tableData.getBigIcon(), getCurVersion(tableData).getBigIcon());
                            this.countColor = adapter.getGlobalColor("ISLIST_VERSION_COUNT_COLOR");
                        } else {
                            // Groups of neither kind get the group_empty overlay, and a null
                            // countColor suppresses the badge.
                            this.image = createVersonImage(tableData.getBigIcon(), adapter.getLocalImage("explorer/content/snapshot/group_empty.png"));
                            countColor = null;
                        }
                    } catch (Exception e) {
                        // Any failure while choosing the child, such as an empty sublist or a
                        // missing or non-numeric sortnum, falls back to the group_empty icon
                        // without a badge.
                        this.image = createVersonImage(tableData.getBigIcon(), adapter.getLocalImage("explorer/content/snapshot/group_empty.png"));
                        countColor = null;
                    }

                } else {
                    // 异常处理 虚组
                    this.image = createVersonImage(tableData.getBigIcon(), adapter.getLocalImage("explorer/content/snapshot/group_empty.png"));
                    countColor = null;
                }
                this.content = tableData.get("localtitle");
            } else if (tableData.getDataType().equals(IconTableData.IconTableDataType.DATA)) {
                this.image = tableData.getBigIcon();
                this.content = tableData.get("localtitle");
            } else if (tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
                // Uses the press, hover or normal image chosen earlier in this call.
                image = functionCellImage;
                content = tableData.get("localtitle");
            }
        }
        // The same instance is returned for every cell, so the per-cell fields above must be
        // painted before the next render call overwrites them.
        return this;
    }

    @Override
    public void paintComponent(Graphics g) {

        // Empty positions render as blank space.
        if (tableData == null) {
            return;
        }

        String text = null;
        // Strings are shown as-is, Long and Integer as file sizes (Integer through its decimal
        // string), and Date with the default pattern; any other type leaves text null.
        if (content != null) {
            if (content instanceof String) {
                text = (String) content;
            } else if (content instanceof Long) {
                text = OFileTool.longToFileSize((Long) content);
            } else if (content instanceof Date) {
                text = dateToString((Date) content, null);
            } else if (content instanceof Integer) {
                String con = String.valueOf((Integer) content);
                text = OFileTool.longToFileSize(Long.parseLong(con));
            }
        }

        Graphics2D g2d = (Graphics2D) g;

        // Subtracting the row margin keeps a gap between vertically adjacent cards.
        int x = 0, y = 0, width = getWidth(), height = curCellHeight - iconTable.getRowMargin();
        // 绘制
        if (tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Icon centred horizontally and vertically within the top 90% of the default height;
            // for example a height of 100 and an icon of 64 gives y = (90 - 64) / 2 = 13.
            x = (width - image.getWidth(this)) / 2;
            y = (defaultRowHeight * 9 / 10 - image.getHeight(null)) / 2;
            g2d.drawImage(image, x, y, this);

            int textH = adapter.getStringH(textFont);
            int textW = adapter.getStringW(textFont, text);

            // Centres the text rectangle on the button image, so the white label sits on top of
            // the icon.
            x = x + (image.getWidth(null) - textW) / 2;
            y = y + (image.getHeight(null) - textH) / 2;

            Rectangle rect = new Rectangle(x, y, textW, textH);
            Area area = new Area(rect);

            OriPainter.drawString(g, textFont, area, text, Color.WHITE);
        } else {

            // A new shape is built when none exists or when its width or height differs from the
            // cell's width and height.
            if (round == null || Double.compare(round.getWidth(), width) != 0 || Double.compare(round.getHeight(), height) != 0) {
                createRoundRectangle(x, y, width, height);
            }

            // 绘制背景
            Stroke stroke = g2d.getStroke();
            g2d.setStroke(new BasicStroke(border));
            g.setColor(background);
            Composite composite = g2d.getComposite();

            // The fill and the outline use separate alphas, for example a 0.06 fill in the normal
            // state and a 0.6 border on hover.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, backgroudAlph));
            g2d.fill(round);

            // 绘制边框
            g2d.setColor(borderColor);
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, borderAlph));
            g2d.draw(round);

            // Restoring the composite and stroke keeps the icon, text and badge painted afterwards
            // fully opaque and unaffected by the border width.
            g2d.setComposite(composite);
            g2d.setStroke(stroke);

            g2d.setFont(textFont);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            x = (width - image.getWidth(null)) / 2;
            y = (defaultRowHeight * 9 / 10 - image.getHeight(null)) / 2;

            // Stops an icon taller than the icon zone from starting above the top inset.
            if (y < getInsets().top) {
                y = getInsets().top;
            }
            g2d.drawImage(image, x, y, this);

            // The first title line goes one text height below the icon zone.
            y = defaultRowHeight * 9 / 10 + adapter.getStringH(textFont);

            g2d.getFontMetrics();

            strs = cutString(text, width - 4 * adapter.getGlobalBaseSize("SPACING"));

            x = 2 * adapter.getGlobalBaseSize("SPACING");

            // Translating to the left margin lets paintRowsWithKeyword lay out from x = 0 within a
            // width that leaves 2 * SPACING on each side; the translation is undone right after.
            g2d.translate(x, y);

            g2d.setColor(foreground);

            // Bounded by rowMax, the same limit calculateCellHeight used when reserving height.
            paintRowsWithKeyword(text, width - (4 * adapter.getGlobalBaseSize("SPACING")), rowMax, keys, g2d, keyColor);
            g2d.translate(-x, -y);

            // 绘制数字
            if (count > 0 && countColor != null) {

                Font f = adapter.getGlobalFont("SMALL_FONT");

                // The badge is lifted above the top inset by TABLE_CARD_NUMBER_UP, so it can
                // overlap the card edge.
                y = insets.top - adapter.getGlobalBaseSize("TABLE_CARD_NUMBER_UP");
                int rectheight = adapter.getGlobalBaseSize("TABLE_CARD_NUMBER_HEIGHT");
                int countwidth = adapter.getStringW(f, String.valueOf(count));
                int countheight = adapter.getStringH(f);
                // Pill width is the count's text width plus one badge height of padding; for
                // example height 16 and text width 8 gives 24.
                int numRectW = rectheight + countwidth;

                int space = (width - image.getWidth(this)) / 2;

                // When half the pill would overflow the margin beside the icon, it is pinned to
                // the right edge; otherwise it is centred on the icon's right edge. For width 120
                // and icon 64 the margin is 28, so a 24-wide pill gets x = 28 + 64 - 12 = 80.
                if (numRectW / 2 > space) {
                    x = width - numRectW;
                } else {
                    x = space + image.getWidth(this) - numRectW / 2;
                }

                g.setColor(countColor);
                // An arc equal to the height gives the pill semicircular ends.
                g.fillRoundRect(x, y, rectheight + countwidth, rectheight, rectheight, rectheight);

                // Text starts half a badge height in from the left and is centred vertically in
                // the pill.
                x = x + rectheight / 2;
                y = y + (rectheight - countheight) / 2;

                Rectangle rect = new Rectangle(x, y, countwidth, countheight);
                Area area = new Area(rect);

                OriPainter.drawString(g, f, area, String.valueOf(count), Color.WHITE);

            }
        }
    }

    /**
     * 输出多行字符串，每一行加粗显示关键字
     */
    private int paintRowsWithKeyword(String text, int width, int rows, List<String> keys, Graphics2D g2d, Color keyColor) {

        // Null or empty text draws nothing but still reports one row.
        if (text == null || text.isEmpty()) {
            return 1;
        }

        Color normalColor = g2d.getColor();
        Font font = g2d.getFont();
        // One flag per character marks whether it belongs to a keyword.
        boolean[] lights = new boolean[text.length()];

        if (keys != null && !keys.isEmpty()) {
            for (String key : keys) {
                // Only the first case-insensitive occurrence of each key is marked; overlapping
                // keys merge into one highlighted run.
                int keyIndex = text.toLowerCase().indexOf(key.toLowerCase());
                if (keyIndex >= 0) {
                    for (int i = 0; i < key.length(); i++) {
                        lights[keyIndex + i] = true;
                    }
                }
            }
        }

        // Highlighted runs are measured with bold metrics and plain runs with normal ones, so line
        // widths match what is drawn.
        FontMetrics normalFm = getFontMetrics(font);
        Font lightFont = font.deriveFont(Font.BOLD);
        FontMetrics lightFm = getFontMetrics(font.deriveFont(Font.BOLD));
        int lineW = 0;
        List<String> lineStrs = new ArrayList<String>();
        // 缓存一行中有关键字高亮显示的字符串
        List<String> lineLightStrs = new ArrayList<String>();
        int cutIndex = 0;
        int row = 0;
        int x = 0;
        int y = 0;
        // Walks the text one character at a time, growing the pending segment from cutIndex until
        // it overflows, the line ends, or the highlight state changes.
        for (int i = 0; i < text.length(); i++) {
            boolean lineEnd = false;
            // 当前的文本需要改变高亮状态
            boolean lightChange = i < text.length() - 1 && (lights[i] ^ lights[i + 1]);
            String str = text.substring(cutIndex, i + 1);
            int strW = lights[i] ? lightFm.stringWidth(str) : normalFm.stringWidth(str);
            // Room for "..." is kept only on the last allowed row and only while text remains
            // after this character that does not fit.
            int moreW = row == rows - 1 && i < text.length() - 1
                    && lineW + restWidth(text, cutIndex, lights, normalFm, lightFm) > width
                            ? normalFm.stringWidth("...") : 0;
            // Steps i back until the segment fits the space left on the line, keeping the ellipsis
            // room on the last row.
            while (lineW + strW > width - moreW) {
                i--;
                // Not even one character fits beside what the line holds, so the line ends without
                // adding a segment and the next line resumes at cutIndex.
                if (i + 1 == cutIndex) {
                    lineEnd = true;
                    str = null;
                    break;
                }
                str = text.substring(cutIndex, i + 1);
                strW = lights[i] ? lightFm.stringWidth(str) : normalFm.stringWidth(str);
                if (lineW + strW <= width - moreW) {
                    lineEnd = true;
                    break;
                }
            }
            // Reaching the last character ends the final line even if it has room.
            if (!lineEnd && i == text.length() - 1) {
                lineEnd = true;
            }

            // A segment is committed only at a line end or a highlight boundary; cutIndex moves
            // past it so the next segment starts at the following character.
            if ((lineEnd || (!lineEnd && lightChange)) && str != null) {
                lineStrs.add(str);
                if (lights[i]) {
                    lineLightStrs.add(str);
                }
                lineW += strW;
                cutIndex = i + 1;
            }
            if (lineEnd) {
                // The ellipsis is drawn only on the last allowed row, only when text remains, and
                // only if it fits after the line.
                boolean showMore = row == rows - 1 && i != text.length() - 1 && lineW + moreW <= width;
                int lineX = (width - lineW - (showMore ? moreW : 0)) / 2;
                int lineY = y;
                for (String lineStr : lineStrs) {
                    // Each recorded bold segment is removed once drawn, so it pairs with one drawn
                    // segment.
                    boolean light = lineLightStrs.contains(lineStr);
                    int lineStrW = light ? lightFm.stringWidth(lineStr) : normalFm.stringWidth(lineStr);
                    if (light) {
                        lineLightStrs.remove(lineStr);
                        g2d.setColor(keyColor);
                        // The highlight fill starts one bold ascent above lineY and spans the bold
                        // line height behind the segment.
                        g2d.fillRect(lineX, y - lightFm.getAscent(), lineStrW, lightFm.getHeight());
                        g2d.setColor(normalColor);
                    }
                    g2d.setFont(light ? lightFont : font);
                    OriPainter.drawString(g2d, lineStr, lineX, lineY);
                    lineX += lineStrW;
                }
                if (showMore) {
                    boolean light = false;
                    // The ellipsis is drawn bold and highlighted when any hidden character after
                    // the cut is highlighted.
                    for (int j = i + 1; j < lights.length; j++) {
                        light = lights[j];
                        if (light) {
                            break;
                        }
                    }
                    int lineStrW = light ? lightFm.stringWidth("...") : normalFm.stringWidth("...");
                    if (light) {
                        g2d.setColor(keyColor);
                        g2d.fillRect(lineX, y - lightFm.getAscent(), lineStrW, lightFm.getHeight());
                        g2d.setColor(normalColor);
                    }
                    g2d.setFont(light ? lightFont : font);
                    OriPainter.drawString(g2d, "...", lineX, lineY);
                }
                lineStrs.clear();
                lineLightStrs.clear();
                lineW = 0;
                // Lines advance by the plain font height even when they contain bold runs.
                y += normalFm.getHeight();
                row++;
            }
            // Stops once rows lines are drawn, leaving the rest of the text hidden.
            if (row == rows) {
                break;
            }
        }
        // Restores the caller's font, since segments switch between plain and bold.
        g2d.setFont(font);
        return row;
    }

    /**
     * Width of text from index from to the end, each highlighted or plain run measured with its own
     * metrics.
     */
    private int restWidth(String text, int from, boolean[] lights, FontMetrics normalFm, FontMetrics lightFm) {
        int w = 0;
        int start = from;
        // A run closes at the last character or where the flag flips; for "abcDEf" with DE lit,
        // from 0, it sums widths of "abc", bold "DE" and "f".
        for (int j = from; j < text.length(); j++) {
            if (j == text.length() - 1 || lights[j] != lights[j + 1]) {
                String run = text.substring(start, j + 1);
                w += lights[j] ? lightFm.stringWidth(run) : normalFm.stringWidth(run);
                start = j + 1;
            }
        }
        return w;
    }

    /**
     * 创建圆角矩形
     *
     * @param x
     * @param y
     * @param width
     * @param height
     */
    private void createRoundRectangle(int x, int y, int width, int height) {
        // One pixel is taken off the width and height so the 1-pixel outline along the right and
        // bottom edges stays inside the component.
        round = new RoundRectangle2D.Double(x, y, width - 1, height - 1,
                adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"), adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"));
    }

    /**
     * 功能：Date转换字符串格式
     *
     * @param dt
     * @param dateFormatRule 如：yyyy-MM-dd HH:mm:ss，为空时使用 yyyy/MM/dd HH:mm
     * @return 格式化后的字符串
     */
    private String dateToString(Date dt, String dateFormatRule) {
        // A null pattern falls back to year/month/day with hours and minutes.
        if (dateFormatRule == null)
            dateFormatRule = "yyyy/MM/dd HH:mm";

        // A new formatter per call, so no SimpleDateFormat instance is shared between calls.
        SimpleDateFormat format = new SimpleDateFormat(dateFormatRule);
        return format.format(dt);
    }

    /**
     * 贴图，将fore的图片贴在back的图片中间，并返回处理后的图片
     */
    public static Image createSerImage(Image back, Image fore) {
        // The back image must already report its size, since a width or height of -1 makes the
        // BufferedImage constructor throw; premultiplied alpha keeps the icon's transparent areas.
        BufferedImage bi = new BufferedImage(back.getWidth(null), back.getHeight(null), BufferedImage.TYPE_4BYTE_ABGR_PRE);

        Graphics2D g = bi.createGraphics();
        g.drawImage(back, 0, 0, null);

        // A fore image larger than back gets negative offsets and is clipped evenly on both sides.
        int x = (back.getWidth(null) - fore.getWidth(null)) / 2;
        int y = (back.getHeight(null) - fore.getHeight(null)) / 2;

        g.drawImage(fore, x, y, null);
        g.dispose();
        return bi;
    }

    /**
     * Same compositing as createSerImage; callers use it for version groups and for the
     * group_empty fallback.
     */
    public static Image createVersonImage(Image back, Image fore) {
        BufferedImage bi = new BufferedImage(back.getWidth(null), back.getHeight(null), BufferedImage.TYPE_4BYTE_ABGR_PRE);

        Graphics2D g = bi.createGraphics();
        g.drawImage(back, 0, 0, null);

        int x = (back.getWidth(null) - fore.getWidth(null)) / 2;
        int y = (back.getHeight(null) - fore.getHeight(null)) / 2;

        g.drawImage(fore, x, y, null);
        g.dispose();
        return bi;
    }

    /**
     * 按宽度将文字切成最多rowMax行，最后一行超出时加后缀
     *
     * @param text
     * @param width
     * @return
     */
    private List<String> cutString(String text, int width) {

        List<String> texts = new ArrayList<String>();
        String line = null;

        // Null and empty text both yield an empty list.
        if (text == null) {
            return texts;
        }

        if (text.isEmpty()) {
            return texts;
        }

        // Text that fits in one line is returned whole without scanning.
        if (adapter.getStringW(textFont, text) <= width) {
            texts.add(text);
            return texts;
        }

        int lastCut = 0;

        // Grows the current line one character at a time until it is wider than width. For
        // example, with rowMax 3, lines one and two break before their overflowing character, and
        // line three is shortened until it fits with "...".
        for (int i = 0; i < text.length(); i++) {
            line = text.substring(lastCut, i + 1);

            if (adapter.getStringW(textFont, line) > width) {

                // On the last allowed line, characters are dropped until the shortened text plus
                // "..." fits, and the list is returned.
                if (texts.size() == rowMax - 1) {

                    // 最后一行 加后缀
                    i--;

                    line = text.substring(lastCut, i + 1) + "...";

                    while (adapter.getStringW(textFont, line) > width) {
                        i--;
                        line = text.substring(lastCut, i + 1) + "...";
                    }
                    texts.add(line);
                    return texts;
                } else {

                    // Breaks before the overflowing character, which then starts the next line.
                    i--;

                    line = text.substring(lastCut, i + 1);

                    lastCut = i + 1;

                    texts.add(line);

                    // Once only the last line is left, a remainder that fits is added whole and
                    // the scan ends early.
                    if (texts.size() == rowMax - 1) {

                        line = text.substring(lastCut, text.length());
                        if (adapter.getStringW(textFont, line) <= width) {
                            texts.add(line);
                            return texts;
                        }
                    }
                }
            }
            // Text ending without another overflow adds its tail as the final line.
            if (i == text.length() - 1) {
                texts.add(line);
            }
        }

        return texts;
    }

    public UIAdapterUtil getAdapter() {
        return adapter;
    }

    public void setAdapter(UIAdapterUtil adapter) {
        // Values copied in initResouse keep the old theme; only later size and font lookups use
        // the new adapter.
        this.adapter = adapter;
    }

    @Override
    public Insets getInsets() {
        // Returns the theme-based insets rather than any Swing border insets.
        return insets;
    }

    /**
     * Affects the icon clamp, the badge position and the bottom term of the height formula.
     */
    public void setInsets(Insets insets) {
        this.insets = insets;
    }

    @Override
    public Color getBackground() {
        return background;
    }

    @Override
    public void setBackground(Color background) {
        // Background, foreground, border colour and both alphas are overwritten on the next data
        // or group cell render, so set values last only until then.
        this.background = background;
    }

    @Override
    public Color getForeground() {
        return foreground;
    }

    @Override
    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public float getBackgroudAlph() {
        return backgroudAlph;
    }

    public void setBackgroudAlph(float backgroudAlph) {
        this.backgroudAlph = backgroudAlph;
    }

    public float getBorderAlph() {
        return borderAlph;
    }

    public void setBorderAlph(float borderAlph) {
        this.borderAlph = borderAlph;
    }

    public float getTextAlph() {
        return textAlph;
    }

    public void setTextAlph(float textAlph) {
        this.textAlph = textAlph;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public Font getTextFont() {
        return textFont;
    }

    public void setTextFont(Font textFont) {
        this.textFont = textFont;
    }

    public Color getNormalBackground() {
        return normalBackground;
    }

    public void setNormalBackground(Color normalBackground) {
        this.normalBackground = normalBackground;
    }

    public Color getNormalForeground() {
        return normalForeground;
    }

    public void setNormalForeground(Color normalForeground) {
        this.normalForeground = normalForeground;
    }

    public Color getSelectBackground() {
        return selectBackground;
    }

    public void setSelectBackground(Color selectBackground) {
        this.selectBackground = selectBackground;
    }

    public Color getSelectForeground() {
        return selectForeground;
    }

    public void setSelectForeground(Color selectForeground) {
        this.selectForeground = selectForeground;
    }

    public Color getHoverBackground() {
        return hoverBackground;
    }

    public void setHoverBackground(Color hoverBackground) {
        this.hoverBackground = hoverBackground;
    }

    public Color getHoverForeground() {
        return hoverForeground;
    }

    public void setHoverForeground(Color hoverForeground) {
        this.hoverForeground = hoverForeground;
    }

    public Color getNormalBorderColor() {
        return normalBorderColor;
    }

    public void setNormalBorderColor(Color normalBorderColor) {
        this.normalBorderColor = normalBorderColor;
    }

    public Color getHoverBorderColor() {
        return hoverBorderColor;
    }

    public void setHoverBorderColor(Color hoverBorderColor) {
        this.hoverBorderColor = hoverBorderColor;
    }

    public Color getSelectBorderColor() {
        return selectBorderColor;
    }

    public void setSelectBorderColor(Color selectBorderColor) {
        this.selectBorderColor = selectBorderColor;
    }

    /**
     * Stroke width for the card outline.
     */
    public void setBorder(float border) {
        this.border = border;
    }

    public float getSelectBorderAlph() {
        return selectBorderAlph;
    }

    public void setSelectBorderAlph(float selectBorderAlph) {
        this.selectBorderAlph = selectBorderAlph;
    }

    public float getHoverBorderAlph() {
        return hoverBorderAlph;
    }

    public void setHoverBorderAlph(float hoverBorderAlph) {
        this.hoverBorderAlph = hoverBorderAlph;
    }

    public float getNormalBorderAlph() {
        return normalBorderAlph;
    }

    public void setNormalBorderAlph(float normalBorderAlph) {
        this.normalBorderAlph = normalBorderAlph;
    }

    public float getSelectAlph() {
        return selectAlph;
    }

    public void setSelectAlph(float selectAlph) {
        this.selectAlph = selectAlph;
    }

    public float getHoverAlph() {
        return hoverAlph;
    }

    public void setHoverAlph(float hoverAlph) {
        this.hoverAlph = hoverAlph;
    }

    public float getNormalAlph() {
        return normalAlph;
    }

    public void setNormalAlph(float normalAlph) {
        this.normalAlph = normalAlph;
    }

    /**
     * Changes how many title lines are painted and predicted; heights already cached under
     * rowheight_big keep the old count.
     */
    public void setRowMax(int rowMax) {
        this.rowMax = rowMax;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    public void setKeyColor(Color keyColor) {
        this.keyColor = keyColor;
    }

    /**
     * Predicts a card's height from its title without painting it.
     */
    public int calculateCellHeight(Object data) {

        // A null cell has no height.
        if (data == null) {
            return 0;
        }

        IconTableData tbData = (IconTableData) data;
        int rowHeight = 0;

        // Heights are computed once per data item and reused; a later change to textFont or rowMax
        // does not refresh them.
        Object get = tbData.get("rowheight_big");

        if (get != null) {
            // 已计算过
            rowHeight = (int) get;
            return rowHeight;
        }
        if (tbData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
            // 功能按钮
            rowHeight = functionCellImage.getHeight(null);
        }
        // Expects localtitle to be a String here, unlike paintComponent, which also accepts Long,
        // Date and Integer.
        String text = (String) tbData.get("localtitle");
        int stringW = adapter.getStringW(textFont, text);

        // Ceiling division: a title 250 wide with titleW 100 gives 2 + 1 = 3 rows.
        int rows = stringW / titleW + (stringW % titleW > 0 ? +1 : 0);

        // At least one row is reserved even for an empty title, and at most rowMax.
        if (rows == 0) {
            rows = 1;
        } else if (rows > rowMax) {
            rows = rowMax;
        }
        // Icon zone plus text lines plus spacing; with default 100, text height 16, inset 8 and
        // two rows this gives 90 + 32 + 40 = 162.
        rowHeight = defaultRowHeight * 9 / 10 + rows * adapter.getStringH(textFont) + (rows + 3) * insets.bottom;

        tbData.put("rowheight_big", rowHeight);

        return rowHeight;
    }

    // 获取最小系列号
    private IconTableData getMinSerilno(IconTableData tableData) {

        // Needs a non-empty sublist whose views all hold a numeric sortnum; otherwise the
        // exception reaches the caller's catch.
        List<IconTableData> list = tableData.getSubList();
        IconTableData minData = null;

        minData = list.get(0);
        IsView minView = (IsView) minData.getBusinessData();
        int sortnum = Integer.parseInt(minView.getViewfields().get("sortnum").toString());

        for (IconTableData child : list) {

            IsView isv = (IsView) child.getBusinessData();

            // data sort
            int isvSortnum = Integer.parseInt(isv.getViewfields().get("sortnum").toString());

            // The <= comparison makes the last child win a tie for the smallest sortnum.
            if (isvSortnum <= sortnum) {
                sortnum = isvSortnum;
                minData = child;
            }
        }

        return minData;
    }

    // 获取最新版本
    private IconTableData getCurVersion(IconTableData tableData) {

        List<IconTableData> list = tableData.getSubList();
        IconTableData maxData = null;

        maxData = list.get(0);
        IsView maxView = (IsView) maxData.getBusinessData();
        int sortnum = Integer.parseInt(maxView.getViewfields().get("sortnum").toString());

        for (IconTableData child : list) {

            IsView isv = (IsView) child.getBusinessData();

            // data sort
            int isvSortnum = Integer.parseInt(isv.getViewfields().get("sortnum").toString());

            // The >= comparison makes the last child win a tie for the largest sortnum.
            if (isvSortnum >= sortnum) {
                sortnum = isvSortnum;
                maxData = child;
            }
        }

        return maxData;
    }
}
