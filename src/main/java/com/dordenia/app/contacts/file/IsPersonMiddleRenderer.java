/*
 * Draws one table cell as a translucent rounded card with an icon on the left and a title of up to
 * two lines on the right, plus an optional secondary line and a member-count badge for groups.
 * getTableCellRendererComponent stores the cell's data, height, composed icon, colours and alphas
 * in fields, and paintComponent reads only those fields, so it must run after that call for the
 * same cell. A single instance serves every cell, so each call overwrites the previous cell's
 * state. calculateCellHeight estimates a cell's height from its title and caches the result in the
 * data object. Keyword highlighting is switched on by setKeys.
 */
package com.dordenia.app.contacts.file;

import com.dordenia.app.contacts.common.comp.fold.FoldListConstants;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.IconTable;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTableViewModel;
import com.dordenia.framework.widget.basic.listView.IconTablelCellRenderer;
import com.dordenia.sysplat.common.paint.OPaintTool;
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
import java.util.Map;

import javax.swing.JTable;

/**
 * Returned as the component for every cell, so its fields always describe the cell most recently
 * passed to getTableCellRendererComponent.
 */
public class IsPersonMiddleRenderer extends IconTablelCellRenderer {
    private UIAdapterUtil adapter;// 服务
    private Insets insets;
    private Color background;// 背景前景色
    private Color foreground;// 背景前景色
    private Color borderColor;// 边框颜色
    /**
     * Alpha in use for the card fill. It is copied from normalAlph, hoverAlph or selectAlph on
     * each configure call.
     */
    private float backgroudAlph;// 背景透明度
    private float borderAlph;// 边框透明度
    private float textAlph;// 文本透明度
    /**
     * Data map of the current cell. A HashMap gives a title and secondary text; any other non-null
     * object paints a localized no-title text.
     */
    private Object content;// 内容
    private Font textFont;// 字体
    private Color normalBackground;
    private Color normalForeground;
    private Color selectBackground;
    private Color selectForeground;
    private Color hoverBackground;
    private Color hoverForeground;
    private Color normalBorderColor;
    private Color hoverBorderColor;
    private Color selectBorderColor;
    /**
     * Width of the stroke used to outline the rounded card.
     */
    private float border;
    private float selectBorderAlph;
    private float hoverBorderAlph;
    private float normalBorderAlph;
    private float selectAlph;
    private float hoverAlph;
    private float normalAlph;
    private Color functionColor;
    /**
     * Height of a card with a one-line title. calculateCellHeight adds to it for each further
     * line.
     */
    private int defaultRowHeight;
    /**
     * Per-cell height taken from the view model, kept from the previous cell when the index is out
     * of range.
     */
    private int curCellHeight;// 当前高度
    private List<String> strs;// 表格内容
    /**
     * Upper bound on wrapped title lines, used by both painting and height calculation.
     */
    private int rowMax;
    private IconTable iconTable;
    /**
     * Cached card shape. It is rebuilt only when the cell's width or height changes.
     */
    private RoundRectangle2D round;
    /**
     * Icon drawn at the left. For groups it is a composite of the group icon and an overlay.
     */
    private Image imag;// 小图标
    /**
     * Number of listed members of a group cell. It is reset to 0 on each configure call, so
     * non-group cells draw no badge.
     */
    private int count;

    /**
     * Denominator of the badge text, from "iscount" when present and otherwise equal to count.
     */
    private int allGroupInfoCount; // 系列组版本组全部的成员个数
    IconTableData tableData;

    private IconTableViewModel viewModel;
    /**
     * Badge fill colour. A null value suppresses the badge even when count is positive.
     */
    private Color countColor;

    /**
     * Terms to highlight in the title. A null or empty list selects the plain wrapped drawing
     * path.
     */
    private List<String> keys;// 关键字
    private Color keyColor;// 关键字颜色
    /**
     * Read as a BufferedImage so its width can be taken without an image observer.
     */
    private BufferedImage vipImage;// vip图标

    /**
     * Non-opaque, so the parent shows through the low-alpha card fill painted in paintComponent.
     */
    public IsPersonMiddleRenderer() {
        setOpaque(false);
        initResouse();
    }

    /** 初始化资源 */
    private void initResouse() {
        // All sizes, fonts and colours come from the shared adapter. The insets are the same on
        // all four sides.
        adapter = UIAdapterUtil.getInstance();
        int inset = adapter.getGlobalBaseSize("SPACING");
        insets = new Insets(inset, inset, inset, inset);
        textFont = adapter.getLocalFont("CONTACT_FONT_NORMAL");
        normalBackground = adapter.getGlobalColor("WHITE");
        hoverBackground = adapter.getGlobalColor("WHITE");
        selectBackground = adapter.getGlobalColor("BLACK");
        normalForeground = adapter.getGlobalColor("BLACK");
        hoverForeground = adapter.getGlobalColor("WHITE");
        selectForeground = adapter.getGlobalColor("BLACK");
        normalBorderColor = adapter.getGlobalColor("WHITE");
        hoverBorderColor = adapter.getGlobalColor("WHITE");
        selectBorderColor = adapter.getGlobalColor("BLACK");
        functionColor = adapter.getGlobalColor("BLACK");
        countColor = adapter.getGlobalColor("RED");
        keyColor = adapter.getGlobalColor("DEEP_ORANGE");

        // Alphas are compositing factors from 0 to 1. For example, hover fills at 0.15 and normal
        // at 0.08, so a hovered card looks slightly darker.
        backgroudAlph = 0.08f;
        normalAlph = 0.08f;
        hoverAlph = 0.15f;
        selectAlph = 0.10f;
        normalBorderAlph = 0.08f;
        hoverBorderAlph = 0.6f;
        selectBorderAlph = 0.2f;
        count = 0;
        allGroupInfoCount = 0;

        border = 1.0f;
        defaultRowHeight = adapter.getGlobalBaseSize("TABLE_CARD_SMALL_BORDER_HEIGHT");
        // Used until the first configure call supplies a per-cell height.
        curCellHeight = defaultRowHeight;
        rowMax = 2;
        vipImage = (BufferedImage) adapter.getLocalImage("/contacts/content/vip_func.png");
    }

    /**
     * Configures shared state for one cell in a fixed order: table and height, then data and icon,
     * then the colour state. Selected takes priority over hover, and hover over normal. A null
     * value only clears tableData and leaves the colours as they were.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {

        // Assumes the JTable is an IconTable. The cast fails for any other table.
        iconTable = (IconTable) table;
        count = 0;
        viewModel = iconTable.getViewModel();
        // Height is looked up by linear index only for in-range cells. Otherwise the previous
        // cell's height stays in use.
        if(!iconTable.isOutOfMaxSize(row, column)){
            curCellHeight = viewModel.getCellHeightList().get(iconTable.getLinearIndex(row, column));
        }
        if (value == null) {
            tableData = null;
        } else {
            // 设置 渲染值
            tableData = (IconTableData) value;

            // Group cells show a composed icon and, when they have members, an "n/total" badge.
            if (tableData.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {
                IsView isView = (IsView) tableData.getBusinessData();
                count = isView.getIsViews().size();

                if (count > 0) {
                    // When "iscount" is absent, the listed member count is used as the total.
                    if (isView.get("iscount") != null) {
                        // Parses the string form of "iscount". A non-numeric value throws
                        // NumberFormatException.
                        allGroupInfoCount = Integer.valueOf(isView.get("iscount").toString());
                    } else {
                        allGroupInfoCount = count;
                    }
                    // A serial group overlays the icon of its lowest-serial member, and a version
                    // group overlays its latest member. Any other group gets the empty-group
                    // overlay and a null badge colour, so no badge is drawn.
                    if (isView.isSerialGroup()) {
                        imag = createSerImage(tableData.getMiddleIcon(), getMinSerilno(tableData).getMiddleIcon());
                        countColor = adapter.getGlobalColor("ISLIST_SERIALNO_COUNT_COLOR");
                    } else if (isView.isVersionGroup()) {
                        imag = createVersonImage(tableData.getMiddleIcon(), getCurVersion(tableData).getMiddleIcon());
                        countColor = adapter.getGlobalColor("ISLIST_VERSION_COUNT_COLOR");
                    } else {
                        imag = createVersonImage(tableData.getMiddleIcon(),
                                adapter.getLocalImage("explorer/content/snapshot/group_empty_small.png"));
                        countColor = null;
                    }
                } else {
                    // Empty groups use the same empty overlay and show no badge.
                    imag = createVersonImage(tableData.getMiddleIcon(),
                            adapter.getLocalImage("explorer/content/snapshot/group_empty_small.png"));
                    countColor = null;
                }
                content = tableData.getDataMap();
            } else if (tableData.getDataType().equals(IconTableData.IconTableDataType.DATA)) {
                // 设置中图标
                imag = tableData.getMiddleIcon();
                content = tableData.getDataMap();
            } else if (tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
            }
            if (isSelected) {
                background = selectBackground;
                foreground = selectForeground;
                backgroudAlph = selectAlph;
                borderAlph = selectBorderAlph;
                borderColor = selectBorderColor;
            } else {
                // Hover applies only when both the hovered row and column match this cell.
                if (iconTable.getHoverRowIndex() == row && iconTable.getHoverColumnIndex() == column) {
                    if (value != null) {
                        // Hovered function cells fill with functionColor and keep whatever border
                        // colour the previous cell left.
                        if (((IconTableData) value).getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
                            background = functionColor;
                            backgroudAlph = hoverAlph;
                            borderAlph = hoverBorderAlph;
                        } else {
                            background = hoverBackground;
                            backgroudAlph = hoverAlph;
                            borderAlph = hoverBorderAlph;
                            borderColor = hoverBorderColor;
                        }
                    }
                } else {
                    backgroudAlph = normalAlph;
                    background = normalBackground;
                    borderAlph = normalBorderAlph;
                    borderColor = normalBorderColor;
                }
                // Unselected cells always use the normal foreground, both on hover and at rest.
                foreground = normalForeground;
            }
        }
        return this;
    }

    @Override
    public void paintComponent(Graphics g) {
        // Nothing is drawn for null data or function cells, leaving the cell transparent.
        if (tableData == null) {
            return;
        }
        if (tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
            return;
        }

        String title = null;
        String dsize = null;
        String personSource = null;
        Map hitValue = null;
        boolean isVip = false;
        if (content != null) {
            // A HashMap must contain "dformat". A missing key throws on toString.
            if (content instanceof HashMap) {
                String dformat = ((HashMap) content).get("dformat").toString();
                // A "vip" format turns the cell into a centred "more" card with the vip icon and
                // no left icon.
                isVip = dformat.equals("vip");

                if (isVip) {
                    title = "查看更多";
                } else {
                    Object objtitle = ((HashMap) content).get("localtitle");
                    title = objToString(objtitle);
                    ((HashMap) content).get("updatedtime");
                    Object objdsize = ((HashMap) content).get("dsize");
                    // A missing size gives "1 KB", the sentinel -1 gives null, and any other value
                    // is formatted by OFileTool. The value must be a Long for the sentinel check.
                    if (objdsize == null) {
                        dsize = "1 KB";
                    } else if (((Long) objdsize).longValue() == -1) {
                        dsize = null;
                    } else {
                        dsize = OFileTool.longToFileSize(Long.parseLong(objToString(objdsize)));
                    }
                    // Person source and hit value are read from the business data, which must be
                    // an IsView.
                    Object objPersonSourceType = ((IsView) tableData.getBusinessData()).get("personSourceType");
                    if (objPersonSourceType != null) {
                        personSource = objPersonSourceType.toString();
                    }
                    Object hitValueObj = ((IsView) tableData.getBusinessData()).get("hitValue");
                    // Only a Map hit value is kept. It supplies "prefix", "value" and "suffix"
                    // strings.
                    if (hitValueObj != null && hitValueObj instanceof Map) {
                        hitValue = (Map) hitValueObj;
                    }
                }
            } else {
                title = adapter.getLocalString("Pips_No_Title");
                dsize = "1 KB";
            }

        }
        Graphics2D g2d = (Graphics2D) g;
        int x = 0;
        int y = 0;
        int width = this.getWidth();
        // Card height is the cell height minus the row margin. For example, 80 - 4 gives 76.
        int height = curCellHeight - iconTable.getRowMargin();
        // 设置绘图属性
        if (round == null || Double.compare(round.getWidth(), width) != 0
                || Double.compare(round.getHeight(), height) != 0) {
            createRoundRectangle(x, y, width, height);
        }
        // Stroke and composite are saved here and restored before text drawing, so the icon and
        // text paint at full opacity.
        Stroke stroke = g2d.getStroke();
        g2d.setStroke(new BasicStroke(border));
        g.setColor(background);
        // 绘制矩形背景
        Composite composite = g2d.getComposite();
        // Fill and border each use their own alpha composite over what is already painted.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, backgroudAlph));

        // 绘制矩形背景
        g2d.fill(round);
        // 绘制矩形边框
        g2d.setColor(borderColor);
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, borderAlph));
        g2d.draw(round);

        g2d.setComposite(composite);
        g2d.setStroke(stroke);

        // 绘制图标
        g2d.setFont(textFont);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // VIP layout centres the text. For example, width 200 and text width 60 give textX 70.
        if (isVip) {
            int textWidth = g.getFontMetrics().stringWidth(title);
            int textX = (width - textWidth) / 2;
            int textY = (height - g.getFontMetrics().getHeight()) / 2 + g.getFontMetrics().getAscent();
            g.setColor(foreground);
            OriPainter.paintHighlightText(g2d, null, title, null, textX, textY, width * 2 / 3, keys, g.getFont()
                    .deriveFont(Font.BOLD), g.getColor(), FoldListConstants.highlightBgColor, true);

            int iconWidth = vipImage.getWidth();
            // The icon overlaps the text's right end by half its width. With textX 70, text width
            // 60 and a 16-pixel icon, iconX is 122.
            int iconX = textX + textWidth - iconWidth / 2;
            // The icon top sits above the text box by a third of the icon width.
            int iconY = (height - g.getFontMetrics().getHeight()) / 2 - iconWidth / 3;

            g.drawImage(vipImage, iconX, iconY, null);
        } else {
            // The icon sits one inset from the left and is centred vertically.
            x = insets.left;
            y = (height - imag.getHeight(this)) / 2;
            g2d.drawImage(imag, x, y, this);
            if (count > 0 && countColor != null) {
                // Badge text such as "3/10": members listed over the total.
                String countStr = count + "/" + allGroupInfoCount;
                Font f = adapter.getGlobalFont("SMALL_FONT");
                // The badge is lifted above the icon top by a configured amount, clamped so it
                // never starts above the cell.
                y = y - adapter.getGlobalBaseSize("TABLE_CARD_NUMBER_UP");
                if (y < 0)
                    y = 0;
                int rectheight = adapter.getGlobalBaseSize("TABLE_CARD_NUMBER_HEIGHT");
                int countwidth = adapter.getStringW(f, String.valueOf(countStr));
                int countheight = adapter.getStringH(f);
                // The badge's right edge lands where the title column starts (icon width plus two
                // insets), with half its height of padding on each side. For example, icon 48,
                // inset 8, height 16 and text 20 give x = 64 - 36 = 28.
                x = imag.getWidth(this) + 2 * insets.left - rectheight - countwidth;
                g.setColor(countColor);
                g.fillRoundRect(x, y, rectheight + countwidth, rectheight, rectheight, rectheight);
                x = x + rectheight / 2;
                y = y + (rectheight - countheight) / 2;
                Rectangle rect = new Rectangle(x, y, countwidth, countheight);
                Area area = new Area(rect);
                OriPainter.drawString(g, f, area, String.valueOf(countStr), Color.WHITE);
            }
            // 绘制文本
            int rectw = width - imag.getWidth(this) - 3 * insets.left;
            int recth = adapter.getStringH(textFont);
            x = imag.getWidth(this) + 2 * insets.left;
            Rectangle titleR = new Rectangle(x, y, rectw, recth);

            g2d.setFont(textFont);
            // 绘制标题
            g2d.getFontMetrics();
            // Wraps the title into at most rowMax lines that fit the column width.
            strs = OPaintTool.wrapTextForWidth(title, rectw, g2d.getFontMetrics(), rowMax, true);
            // Centres a block of the wrapped lines plus one extra line for secondary text, with
            // two insets. For example, height 76, 2 lines, line height 16 and inset 8 give (76 -
            // 48 - 16) / 2 = 6.
            y = (height - (strs.size() + 1) * recth - 2 * insets.bottom) / 2;
            if (keys == null || keys.isEmpty()) {
                // Empty wrapped lines are skipped and do not advance y.
                for (String str : strs) {
                    if (str != null && !str.isEmpty()) {
                        titleR = new Rectangle(x, y, rectw, recth);
                        OriPainter.drawString(g2d, textFont, new Area(titleR), str, foreground);
                        y = y + adapter.getStringH(textFont) + insets.bottom;
                    }
                }
            } else {
                // The origin is moved to the first baseline because paintRowsWithKeyword draws
                // relative to (0, 0). It is moved back afterwards, and the returned row count
                // advances y.
                int textY = y + g2d.getFontMetrics().getAscent();
                g2d.translate(x, textY);
                g.setColor(foreground);
                int row = paintRowsWithKeyword(title, rectw, rowMax, keys, g2d, FoldListConstants.highlightBgColor);
                g2d.translate(-x, -textY);
                y += (adapter.getStringH(textFont) + insets.bottom) * row;
            }
            // 绘制命中内容或人员来源
            if (hitValue != null && !hitValue.isEmpty()) {
                String prefix = (String) hitValue.get("prefix");
                String value = (String) hitValue.get("value");
                String suffix = (String) hitValue.get("suffix");
                int personX = x;
                // Centres the font's height within one line box and converts it to a baseline.
                int personY = y + (recth - g.getFontMetrics().getHeight()) / 2 + g.getFontMetrics().getAscent();
                OriPainter.paintHighlightText(g2d, prefix, value, suffix, personX, personY, rectw, keys, g.getFont()
                        .deriveFont(Font.BOLD), g.getColor(), FoldListConstants.highlightBgColor, true);
            } else if (personSource != null) {
                Rectangle sizeR = new Rectangle(x, y, rectw, recth);
                // The person source is cut to fit the column width before drawing.
                String showPersonSource = OPaintTool.cutTextForWidth(personSource, rectw, g2d.getFontMetrics());
                OriPainter.drawString(g2d, textFont, new Area(sizeR), showPersonSource, foreground);
            }

        }
    }

    /**
     * Paints text on up to rows lines starting at baseline (0, 0). Characters matching any key are
     * drawn bold on a keyColor background. The text is split into runs wherever the highlight
     * state flips or a line fills, and each finished line is drawn run by run. Returns the number
     * of lines drawn, or 1 without drawing for null or empty text. Restores the font at the end.
     */
    private int paintRowsWithKeyword(String text, int width, int rows, List<String> keys, Graphics2D g2d, Color keyColor) {
        if (text == null || text.isEmpty()) {
            return 1;
        }
        Color normalColor = g2d.getColor();
        Font font = g2d.getFont();
        boolean[] lights = new boolean[text.length()];// 高亮标志，如果为true，则代表该索引位置的字符高亮
        if (keys != null && !keys.isEmpty()) {
            for (String key : keys) {
                // Case-insensitive, and only each key's first occurrence is marked. Overlapping
                // keys just mark the same characters again.
                int keyIndex = text.toLowerCase().indexOf(key.toLowerCase());// 关键字的索引
                if (keyIndex >= 0) {
                    for (int i = 0; i < key.length(); i++) {
                        lights[keyIndex + i] = true;// 关键字在text中位置为true
                    }
                }
            }
        }

        // Normal and bold metrics are both needed because highlighted runs are measured and drawn
        // in bold.
        FontMetrics normalFm = this.getFontMetrics(font);
        Font lightFont = font.deriveFont(Font.BOLD);
        FontMetrics lightFm = this.getFontMetrics(font.deriveFont(Font.BOLD));
        int lineW = 0;// 行宽
        List<String> lineStrs = new ArrayList<>();
        List<String> lineLightStrs = new ArrayList<>();
        int cutIndex = 0;// 剪切索引，每行开始的索引
        int row = 0;// 当前行号
        int x = 0;
        int y = 0;
        for (int i = 0; i < text.length(); i++) {
            String str;
            int strW;// 字符串宽度
            boolean lineEnd = false;
            // True when the next character differs in highlight state, which closes the current
            // run.
            boolean lightChange = i < text.length() - 1 && (lights[i] ^ lights[i + 1]);// true表示高亮状态改变
            // The current run spans from cutIndex (start of the uncommitted text) to i.
            str = text.substring(cutIndex, i + 1);
            strW = lights[i] ? lightFm.stringWidth(str) : normalFm.stringWidth(str);
            // On the last allowed line, while characters remain after i, room for "..." is
            // reserved.
            int moreW = (row == rows - 1) && i < text.length() - 1 ? normalFm.stringWidth("...") : 0;// 如果到最后一行没有显示完，则在最后加...
            // Shrinks the run one character at a time until it fits. If it shrinks to nothing, i
            // ends at cutIndex - 1, so the loop's increment retries that character on the next
            // line. For example, with width 100 and lineW 60, "abcd" at 50 shrinks to "abc" at 38,
            // which fits, and the line ends.
            while (lineW + strW > width - moreW) {
                i--;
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
            // The final character always ends the line.
            if (lineEnd == false && i == text.length() - 1) {
                lineEnd = true;
            }
            if ((lineEnd || (lineEnd == false && lightChange)) && str != null) {// 如果行结束或非行结束但高亮状态改变，且字符串不为null
                lineStrs.add(str);
                // A run is cut at every highlight change, so its last character's flag holds for
                // the whole run.
                if (lights[i]) {
                    lineLightStrs.add(str);
                }
                lineW += strW;
                cutIndex = i + 1;// 将剪切索引改为下个字符索引
            }
            if (lineEnd) {
                // The ellipsis is drawn only on the last allowed line, when text remains and the
                // ellipsis still fits.
                boolean showMore = row == rows - 1 && i != text.length() - 1 && lineW + moreW <= width;
                int lineX = x;
                int lineY = y;
                for (String lineStr : lineStrs) {
                    // Highlighted runs are found by string value and removed once drawn, so each
                    // recorded entry is used once.
                    boolean light = lineLightStrs.contains(lineStr);
                    int lineStrW = light ? lightFm.stringWidth(lineStr) : normalFm.stringWidth(lineStr);
                    if (light) {
                        lineLightStrs.remove(lineStr);
                        g2d.setColor(keyColor);
                        // The highlight box spans from baseline minus ascent over the full bold
                        // font height.
                        g2d.fillRect(lineX, y - lightFm.getAscent(), lineStrW, lightFm.getHeight());
                        g2d.setColor(normalColor);
                    }
                    g2d.setFont(light ? lightFont : font);
                    OriPainter.drawString(g2d, lineStr, lineX, lineY);
                    lineX += lineStrW;

                }
                if (showMore) {
                    boolean light = false;
                    // The ellipsis is highlighted if any character after the cut is highlighted.
                    for (int j = i + 1; j < lights.length; j++) {
                        light = lights[j];
                        if (light)
                            break;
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
                // Lines advance by the normal font height, regardless of any bold runs on them.
                y = y + normalFm.getHeight();
                row++;
            }
            if (row == rows) {
                break;
            }
        }
        g2d.setFont(font);
        return row;
    }

    /**
     * 创建矩形
     * 
     * @param x x坐标
     * @param y y坐标
     * @param width 宽度
     * @param height 高度
     */
    private void createRoundRectangle(int x, int y, int width, int height) {
        // Width and height are reduced by 1 so the outline stays inside the component's bounds.
        // Both corner arcs use ROUND_CORNER_SIZE.
        round = new RoundRectangle2D.Double(x, y, width - 1, height - 1,// 边框的距离
                adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"), adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"));
    }

    /**
     * 创建系列文件的中 小图标
     * 
     * @param back 底图
     * @param fore 叠加图
     * @return 合成后的图标
     */
    public static Image createSerImage(Image back, Image fore) {
        // Output is sized to back, with fore drawn over it at the origin. Any part of fore beyond
        // back's bounds is clipped. back must already be loaded, because a width of -1 would make
        // the image constructor throw.
        BufferedImage bi = new BufferedImage(back.getWidth(null), back.getHeight(null), BufferedImage.TYPE_4BYTE_ABGR_PRE);
        Graphics2D g = bi.createGraphics();
        g.drawImage(back, 0, 0, null);
        g.drawImage(fore, 0, 0, null);
        g.dispose();
        return bi;
    }

    /**
     * 创建版本文件的中 小图标
     * 
     * @param back 底图
     * @param fore 叠加图
     * @return 合成后的图标
     */
    public static Image createVersonImage(Image back, Image fore) {
        // Same composition as createSerImage: fore drawn over back at the origin, on a canvas of
        // back's size.
        BufferedImage bi = new BufferedImage(back.getWidth(null), back.getHeight(null), BufferedImage.TYPE_4BYTE_ABGR_PRE);
        Graphics2D g = bi.createGraphics();
        g.drawImage(back, 0, 0, null);
        g.drawImage(fore, 0, 0, null);
        g.dispose();
        return bi;
    }

    /**
     * 日期转字符串
     * 
     * @param dt 日期
     * @param dateFormatRule 为null时使用缺省的格式
     * @return 字符日期
     */
    private String dateToString(Date dt, String dateFormatRule) {
        // A null pattern falls back to the localized "Contacts_TimeFormat". A new formatter is
        // built on every call.
        if (dateFormatRule == null) {
            dateFormatRule = adapter.getLocalString("Contacts_TimeFormat");
        }
        SimpleDateFormat format = new SimpleDateFormat(dateFormatRule);
        return format.format(dt);
    }

    /**
     * Null becomes a localized placeholder and a Date uses the localized date pattern. Every other
     * object uses String.valueOf.
     */
    private String objToString(Object obj) {
        if (obj != null) {
            if (obj instanceof String) {
                return (String) obj;
            } else if (obj instanceof Integer) {
                return String.valueOf(obj);
            } else if (obj instanceof Date) {
                return dateToString((Date) obj, null);
            } else {
                return String.valueOf(obj);
            }
        }
        return adapter.getLocalString("ISEditor_IsMiddleLongRendere_Tip_Null");
    }

    public UIAdapterUtil getAdapter() {
        return adapter;
    }

    public void setAdapter(UIAdapterUtil adapter) {
        this.adapter = adapter;
    }

    public Insets getInsets() {
        return insets;
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
    }

    /**
     * Returns the per-cell colour chosen in getTableCellRendererComponent, not the component's own
     * stored background.
     */
    @Override
    public Color getBackground() {
        return background;
    }

    @Override
    public void setBackground(Color background) {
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
     * Sets the outline stroke width. This float overload is separate from the Swing border setter.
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

    public Color getFunctionColor() {
        return functionColor;
    }

    public void setFunctionColor(Color functionColor) {
        this.functionColor = functionColor;
    }

    /**
     * The list is used as given. Null or empty selects plain title drawing.
     */
    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    public void setKeyColor(Color keyColor) {
        this.keyColor = keyColor;
    }

    /**
     * Estimates height from the title's single-line width over the column width, capped at rowMax
     * lines, and adds room for the icon on group cells. The result is cached in the data under a
     * key that includes the column width, so a width change recomputes it. Null data gives 0.
     */
    public int calculateCellHeight(Object data) {
        IconTableData tbData = (IconTableData) data;
        if (tbData == null) {
            return 0;
        }
        String text = (String) tbData.get("localtitle");
        // Overwrites the shared imag field. getTableCellRendererComponent sets it again before the
        // next paint of a non-function cell.
        imag = tbData.getMiddleIcon();
        // Column width starts from the configured card width. Once a view model is set, it comes
        // from that model's width map instead.
        int titleW = UIAdapterUtil.getInstance().getGlobalBaseSize("TABLE_CARD_SMALL_BORDER_WIDTH") - imag.getWidth(this)
        - 3 * insets.left;
        if (viewModel != null) {
            titleW = viewModel.getIconCellWidthMap().get(11) - imag.getWidth(this) - 3 * insets.left;
        }

        // 获取该值的高度
        Object get = tbData.get("rowheight_middle" + titleW);
        if (get != null) {
            return (Integer) get;
        }
        int stringW = adapter.getStringW(textFont, text);
        // Ceiling division: a 250-pixel title in a 120-pixel column gives 2 + 1 = 3 lines, later
        // capped at rowMax 2.
        int rows = stringW / titleW + (stringW % titleW > 0 ? 1 : 0);
        // An empty title measures 0 but still takes one line.
        if (rows == 0) {// 数据为空时
            rows = 1;
        }
        if (rows > rowMax) {
            rows = rowMax;
        }
        // Each extra line adds one text height and one inset. For example, a base of 60 with text
        // 16 and inset 8 gives 84 for two lines.
        int rowHeight = defaultRowHeight + (rows - 1) * adapter.getStringH(textFont) + (rows - 1) * insets.bottom;
        if (tbData.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {
            int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
            // Group cells grow until the icon fits. For example, rowHeight 60 and icon 64: 50 <
            // 64, so 14 plus the spacing is added.
            if (rowHeight - 10 < imag.getHeight(null)) {
                rowHeight += imag.getHeight(null) - (rowHeight - 10) + space;
            } else {
                rowHeight += space;
            }
        }

        tbData.put("rowheight_middle" + titleW, rowHeight);
        return rowHeight;
    }



    /**
     * Starts from the first child, and <= lets a later child with an equal serial win. An empty
     * list throws, and every "serialno" must parse as an int.
     */
    private IconTableData getMinSerilno(IconTableData tableData) {
        List<IconTableData> list = tableData.getSubList();
        IconTableData minData = null;
        minData = list.get(0);
        IsView minView = (IsView) minData.getBusinessData();
        int serilno = Integer.parseInt(minView.getViewfields().get("serialno").toString());

        for (IconTableData child : list) {
            IsView isv = (IsView) child.getBusinessData();
            int isvSerilno = Integer.parseInt(isv.getViewfields().get("serialno").toString());
            if (isvSerilno <= serilno) {
                serilno = isvSerilno;
                minData = child;
            }
        }
        return minData;
    }

    /**
     * Picks the child with the latest "archivedtime", falling back to "createdtime". Strict after
     * keeps the earliest-listed child on ties, and each value must be a Date.
     */
    private IconTableData getCurVersion(IconTableData tableData) {
        List<IconTableData> list = tableData.getSubList();
        Object obj;
        Date date = null;
        Date curDate;
        IconTableData curVersion = null;
        IsView isv;
        for (IconTableData child : list) {
            isv = (IsView) child.getBusinessData();
            obj = isv.get("archivedtime");
            if (obj == null) {
                obj = isv.get("createdtime");
            }
            curDate = (Date) obj;
            if (date == null) {
                date = curDate;
                curVersion = child;
            }

            if (curDate.after(date)) {
                date = curDate;
                curVersion = child;
            }
        }

        return curVersion;
    }

    public void setViewModel(IconTableViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public IconTableViewModel getViewModel() {
        return viewModel;
    }
}
