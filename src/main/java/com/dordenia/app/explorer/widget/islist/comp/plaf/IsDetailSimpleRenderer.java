/*
 * Renders one cell of a detail table in two steps that share this instance's fields.
 * getTableCellRendererComponent copies the row's DetailTableData, resolves the column's content
 * through the table's data model, and picks colours and alphas for the selected, hovered, even-row
 * or odd-row case. paintComponent then fills the background, draws the row icon in column 0 and
 * turns the content into text: strings as they are, Long and Integer values through OFileTool's
 * file-size formatter, and dates with a fixed pattern. In column 0, when keywords are set, the
 * text goes through a wrapping painter that bolds each keyword match and puts a coloured box
 * behind it. Because Swing reuses one renderer for every cell, the setup call must come right
 * before each paint.
 */
package com.dordenia.app.explorer.widget.islist.comp.plaf;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.DetailTable;
import com.dordenia.framework.widget.basic.listView.DetailTableData;
import com.dordenia.framework.widget.basic.listView.DetailTablelModel;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class IsDetailSimpleRenderer extends JLabel implements
        TableCellRenderer {

    private UIAdapterUtil adapter;
    private Insets insets;
    private Color background;      //当前背景色
    private Color foreground;    //当前前景色
    private Color borderColor;  //当前边框颜色
    /**
     * Starts at 0.06, but every non-null cell replaces it with the alpha of its selected, hover or
     * row-stripe case before painting.
     */
    private float backgroudAlph; //当前背景透明度
    private float borderAlph;    //当前边框透明度
    private float textAlph;      //当前内容透明度
    /**
     * Never null after a non-null cell, because a null column value is stored as "".
     */
    private Object content;


    private Font textFont;
    private Color normalBackground;        //普通模式背景色
    private Color normalForeground;        //普通模式内容色
    private Color selectBackground;        //选中模式背景色
    private Color selectForeground;        //选中模式内容色
    private Color hoverBackground;        //鼠标悬停背景色
    private Color hoverForeground; //鼠标悬停内容色

    private Color normalBorderColor;    //正常状态边框色
    private Color hoverBorderColor;     //鼠标悬停状态边框色
    private Color selectBorderColor;     //选中状态边框色
    private float border;                //边框大小

    private float selectBorderAlph;     //选中状态边框透明度
    private float hoverBorderAlph;      //鼠标悬停边框透明度
    private float normalBorderAlph;     //正常状态边框透明度

    private float selectAlph;            //选中状态透明度
    private float hoverAlph;            //鼠标悬停状态透明度
    private float normalAlph;            //正常状态透明度

    private Color doubleRowColor;    //双数行背景色
    private Color singleRowColor;    //单数行背景色

    private float doubleRowAlph;            //双数行透明度
    private float singleRowAlph;            //单数行透明度

    private Image img;
    /**
     * Saved so paintComponent can limit the icon to column 0.
     */
    private int curColumn;

    private DetailTable detailTable;
    private DetailTablelModel model;

    private DetailTableData tableData;
    /**
     * Null by default, and an empty list counts the same, so keyword highlighting stays off until
     * setKeys gets a non-empty list.
     */
    private List<String> keys;
    private Color keyColor;
    /**
     * Set on every call and true only for column 0, so keywords are only highlighted in the first
     * column.
     */
    private boolean showKey;

    public IsDetailSimpleRenderer() {
        // Not opaque, so Swing does not paint the label background itself; paintComponent fills it
        // with a translucent colour instead.
        this.setOpaque(false);
        initResouse();
    }

    private void initResouse() {
        adapter = UIAdapterUtil.getInstance();
        insets = new Insets(0, 0, 0, 0);
        textFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        selectBackground = adapter.getGlobalColor("SOFT_BLUE");
        selectForeground = adapter.getGlobalColor("BLACK");
        selectBorderColor = adapter.getGlobalColor("WHITE");

        hoverBackground = adapter.getGlobalColor("SOFT_BLUE");
        hoverForeground = adapter.getGlobalColor("BLACK");
        hoverBorderColor = adapter.getGlobalColor("WHITE");

        normalBackground = adapter.getGlobalColor("WHITE");
        normalForeground = adapter.getGlobalColor("BLACK");
        normalBorderColor = adapter.getGlobalColor("WHITE");


        doubleRowColor = adapter.getGlobalColor("SOFT_BLUE");
        singleRowColor = adapter.getGlobalColor("WHITE");

        singleRowAlph = 1f;
        doubleRowAlph = 1f;

        textAlph = 1f;
        backgroudAlph = 0.06f;

        hoverAlph = 0.3f;
        selectAlph = 0.5f;
        normalAlph = 1f;


        normalBorderAlph = 0.06f;
        hoverBorderAlph = 0.6f;
        selectBorderAlph = 0.6f;

        keyColor = adapter.getGlobalColor("DEEP_ORANGE");

    }


    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        // The cast means this renderer only works on a DetailTable; any other JTable throws
        // ClassCastException here.
        detailTable = (DetailTable) table;
        model = detailTable.getDataModel();
        showKey = column == 0;
        // Clearing tableData makes paintComponent return at once, so a null cell gets no
        // background at all.
        if (value == null) {
            tableData = null;
            return this;
        }

        this.tableData = (DetailTableData) value;
        this.img = tableData.getIcon();

        // The model maps (column, row data) to the value shown; null becomes "" so an empty cell
        // still paints its background.
        Object conObj = model.getColumnContent(column, tableData);
        this.content = (conObj == null ? "" : conObj);
        this.curColumn = column;

        // Selection wins over hover and striping. For an unselected cell the normal foreground and
        // border are set first, and the hover case then overrides all of them. Otherwise the row
        // index parity picks the stripe: for example row 4 (even) gets doubleRowColor at
        // doubleRowAlph, and row 5 gets singleRowColor.
        if (isSelected) {
            this.background = selectBackground;
            this.foreground = selectForeground;
            this.backgroudAlph = selectAlph;
            this.borderAlph = selectBorderAlph;
            this.borderColor = selectBorderColor;
        } else {
            this.foreground = normalForeground;
            this.borderAlph = normalBorderAlph;
            this.borderColor = normalBorderColor;
            if (detailTable.getHoverRowIndex() == row) {
                this.background = hoverBackground;
                this.backgroudAlph = hoverAlph;
                this.foreground = hoverForeground;
                this.borderAlph = hoverBorderAlph;
                this.borderColor = hoverBorderColor;
            } else if (row % 2 == 0) {
                this.background = doubleRowColor;
                this.backgroudAlph = doubleRowAlph;
            } else {
                this.background = singleRowColor;
                this.backgroudAlph = singleRowAlph;
            }
        }
        return this;
    }

    @Override
    public void paintComponent(final Graphics g) {
        // No row data: nothing is drawn, not even the background.
        if (tableData == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        int x = 0;
        int y = 0;
        final int width = getWidth();
        final int height = getHeight();
        g2d.setFont(textFont);

        if (background != null) {
            g2d.setColor(background);
            Composite composite = g2d.getComposite();
            // SRC_OVER at backgroudAlph blends the fill with what is already painted. For example,
            // selected cells use 0.5 and hovered ones 0.3. The saved composite is restored so
            // later drawing is opaque again.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, backgroudAlph));
            g2d.fillRect(x, y, width, height);

            g2d.setComposite(composite);
        }
        // Icon and text start one global SPACING in from the left edge.
        x += adapter.getGlobalBaseSize("SPACING");
        if (content == null) {
            return;
        }
        String text = null;

        // Types not listed here leave text null, so only the background and the icon are drawn.
        if (content != null) {
            if (content instanceof String) {
                text = (String) content;
            } else if (content instanceof Long) {
                // A Long of -1 draws no text and no icon; any other Long is shown as a file size.
                if (((Long) content).longValue() == -1) {
                    return;
                }
                text = OFileTool.longToFileSize((Long) content);
            } else if (content instanceof Date) {
                text = this.dateToString((Date) content, null);
            } else if (content instanceof Integer) {
                // Integers are widened to long through their decimal string and shown as a file
                // size as well.
                String con = String.valueOf((Integer) content);
                text = OFileTool.longToFileSize(Long.parseLong(con));
            }
        }

        g2d.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // The icon only goes in column 0. It is centred vertically, and the text is then shifted
        // right by the icon width plus one SPACING. For example, a 16-pixel icon in a 24-pixel row
        // is drawn at y = 4.
        if (img != null && curColumn == 0) {
            y = (height - img.getHeight(this)) / 2;
            g2d.drawImage(img, x, y, this);
            x += img.getWidth(this) + adapter.getGlobalBaseSize("SPACING");
        }
        if (text != null) {
            g2d.setColor(foreground);
            FontMetrics fm = g2d.getFontMetrics();
            // Baseline: centre the font height, then raise it by a quarter of the ascent. For
            // example, height 24, font height 16 and ascent 12 give 24 - 4 - 3 = 17.
            y = height - (height - fm.getHeight()) / 2 - fm.getAscent() / 4;
            Composite composite = g2d.getComposite();
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, textAlph));

            // The translate moves the origin to the text start and baseline, because
            // paintRowsWithKeyword draws from (0, 0). The available width is the cell width minus
            // four SPACING units, and only one row is allowed, so text past that width is dropped
            // rather than wrapped.
            if (showKey && keys != null && !keys.isEmpty()) {
                g2d.translate(x, y);
                g2d.setColor(foreground);
                int w = width - 4 * adapter.getGlobalBaseSize("SPACING");
                paintRowsWithKeyword(text, w, 1, keys, g2d, keyColor);
                g2d.translate(-x, -y);
                y = y + adapter.getStringH(textFont) + insets.bottom;
            } else {
                g2d.drawString(text, x, y);
            }
            g2d.setComposite(composite);
        }
        // Anti-aliasing was switched on only for icon and text, and is switched off again before
        // the Graphics is handed back.
        g2d.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
    }


    /**
     * Draws text as up to `rows` lines, each no wider than `width` pixels, with the first baseline
     * at y = 0. Each line is built from segments that are cut wherever the highlight state
     * changes. A highlighted segment is drawn in the bold font over a keyColor box, and the others
     * in the current font and colour.
     */
    private void paintRowsWithKeyword(String text, int width, int rows, List<String> keys, Graphics2D g2d, Color keyColor) {
        if (text == null || text.isEmpty()) {
            return;
        }
        Color normalColor = g2d.getColor();
        Font font = g2d.getFont();
        // One flag per character, set for the characters covered by a keyword match.
        boolean[] lights = new boolean[text.length()];
        if (keys != null && !keys.isEmpty()) {
            for (String key : keys) {
                // The search ignores case and marks only the first occurrence of each key; a later
                // repeat of the same key stays plain.
                int keyIndex = text.toLowerCase().indexOf(key.toLowerCase());
                if (keyIndex >= 0) {
                    for (int i = 0; i < key.length(); i++) {
                        lights[keyIndex + i] = true;
                    }
                }
            }
        }
        FontMetrics normalFm = getFontMetrics(font);
        Font lightFont = font.deriveFont(Font.BOLD);
        FontMetrics lightFm = getFontMetrics(font.deriveFont(Font.BOLD));

        int lineW = 0, cutIndex = 0, row = 0, moreW = 0, x = 0, y = 0, strW;
        String str;
        boolean lineEnd, lightChange;
        List<String> lineStrs = new ArrayList<String>();
        List<String> lineLightStrs = new ArrayList<String>();
        for (int i = 0; i < text.length(); i++) {
            lineEnd = false;
            // True when the next character switches between highlighted and plain, which forces
            // the current segment to end here.
            lightChange = i < text.length() - 1 && (lights[i] ^ lights[i + 1]);
            str = text.substring(cutIndex, i + 1);
            // The segment runs from cutIndex to i and is measured with bold metrics if its last
            // character is highlighted.
            strW = lights[i] ? lightFm.stringWidth(str) : normalFm.stringWidth(str);
            // While the segment would overflow the line, drop one character from its end. If that
            // empties the segment (i falls back to cutIndex - 1), the line ends with nothing
            // added, and the loop's i++ restarts at cutIndex on the next line. Otherwise the first
            // shorter segment that fits ends the line.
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
            // The last character always ends the line, so the remaining segment is flushed.
            if (!lineEnd && i == (text.length() - 1)) {
                lineEnd = true;
            }
            // A segment is committed at a line end or at a highlight boundary. It counts as
            // highlighted when its last character is, and cutIndex moves past it.
            if ((lineEnd || (!lineEnd && lightChange)) && str != null) {
                lineStrs.add(str);
                if (lights[i]) {
                    lineLightStrs.add(str);
                }
                lineW += strW;
                cutIndex = i + 1;
            }
            // Flush: draw the segments left to right. A highlighted one gets a keyColor box from
            // its ascent down, one bold line-height tall. It is then removed from lineLightStrs,
            // so an equal plain string later on the line is not also treated as highlighted.
            if (lineEnd) {
                int lineX = x;
                int lineY = y;
                for (String lineStr : lineStrs) {
                    boolean light = lineLightStrs.contains(lineStr);
                    int lineStrW = light ? lightFm.stringWidth(lineStr) : normalFm.stringWidth(lineStr);
                    if (light) {
                        lineLightStrs.remove(lineStr);
                        g2d.setColor(keyColor);
                        g2d.fillRect(lineX, y - lightFm.getAscent(), lineStrW, lightFm.getHeight());
                        g2d.setColor(normalColor);
                    }
                    g2d.setFont(light ? lightFont : font);
                    OriPainter.drawString(g2d, lineStr, lineX, lineY);
                    lineX += lineStrW;
                }
                lineStrs.clear();
                lineLightStrs.clear();
                lineW = 0;
                // The next line's baseline moves down by one plain-font line height.
                y = y + normalFm.getHeight();
                row++;
            }

            // Stops after the requested number of lines; any remaining text is not drawn.
            if (row == rows) {
                break;
            }
        }
        // Puts back the caller's font, which the segment loop changed.
        g2d.setFont(font);
    }

    private String dateToString(Date dt, String dateFormatRule) {
        // A null rule falls back to the default year/month/day hour:minute pattern. A new
        // formatter is built on each call.
        if (dateFormatRule == null) {
            dateFormatRule = "yyyy/MM/dd HH:mm";
        }
        SimpleDateFormat format = new SimpleDateFormat(dateFormatRule);
        return format.format(dt);
    }

    @Override
    public Insets getInsets() {
        return insets;
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
    }

    /**
     * Overridden to set the colour paintComponent uses instead of the label's own. The next
     * getTableCellRendererComponent call for a non-null cell overwrites it.
     */
    @Override
    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    /**
     * No cell resets this, so the value applies to all text this renderer draws.
     */
    public void setTextAlph(float textAlph) {
        this.textAlph = textAlph;
    }

    public Object getContent() {
        return content;
    }

    public Font getTextFont() {
        return textFont;
    }

    public void setTextFont(Font textFont) {
        this.textFont = textFont;
    }

    public void setBorder(float border) {
        this.border = border;
    }

    public float getDoubleRowAlph() {
        return doubleRowAlph;
    }

    public void setDoubleRowAlph(float doubleRowAlph) {
        this.doubleRowAlph = doubleRowAlph;
    }

    public float getSingleRowAlph() {
        return singleRowAlph;
    }

    public void setSingleRowAlph(float singleRowAlph) {
        this.singleRowAlph = singleRowAlph;
    }

    public void setNormalBackground(Color normalBackground) {
        this.normalBackground = normalBackground;
    }

    public void setNormalForeground(Color normalForeground) {
        this.normalForeground = normalForeground;
    }

    public void setSelectBackground(Color selectBackground) {
        this.selectBackground = selectBackground;
    }

    public void setSelectForeground(Color selectForeground) {
        this.selectForeground = selectForeground;
    }

    public void setHoverBackground(Color hoverBackground) {
        this.hoverBackground = hoverBackground;
    }

    public void setHoverForeground(Color hoverForeground) {
        this.hoverForeground = hoverForeground;
    }

    public void setNormalBorderColor(Color normalBorderColor) {
        this.normalBorderColor = normalBorderColor;
    }

    public void setHoverBorderColor(Color hoverBorderColor) {
        this.hoverBorderColor = hoverBorderColor;
    }

    public void setSelectBorderColor(Color selectBorderColor) {
        this.selectBorderColor = selectBorderColor;
    }

    public void setSelectBorderAlph(float selectBorderAlph) {
        this.selectBorderAlph = selectBorderAlph;
    }

    public void setHoverBorderAlph(float hoverBorderAlph) {
        this.hoverBorderAlph = hoverBorderAlph;
    }

    public void setNormalBorderAlph(float normalBorderAlph) {
        this.normalBorderAlph = normalBorderAlph;
    }

    public void setSelectAlph(float selectAlph) {
        this.selectAlph = selectAlph;
    }

    public void setHoverAlph(float hoverAlph) {
        this.hoverAlph = hoverAlph;
    }

    public void setNormalAlph(float normalAlph) {
        this.normalAlph = normalAlph;
    }

    public void setDoubleRowColor(Color doubleRowColor) {
        this.doubleRowColor = doubleRowColor;
    }

    public void setSingleRowColor(Color singleRowColor) {
        this.singleRowColor = singleRowColor;
    }

    /**
     * The list is kept as given; null or empty turns highlighting off.
     */
    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    public void setKeyColor(Color keyColor) {
        this.keyColor = keyColor;
    }

    /**
     * Returns the child with the smallest "serialno", read from its view fields and parsed as an
     * int. The <= comparison makes a tie go to the later child in the list. The sub-list must be
     * non-empty, and each serialno must parse, or an exception is thrown.
     */
    private DetailTableData getMinSerilno(DetailTableData tableData) {
        List<DetailTableData> list = tableData.getSubList();
        DetailTableData minData = null;
        minData = list.get(0);
        IsView minView = (IsView) minData.getBusinessData();
        int serilno = Integer.parseInt(minView.getViewfields().get("serialno").toString());
        for (DetailTableData child : list) {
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
     * Returns the child with the latest "archivedtime", or its "createdtime" when there is no
     * archived time. On a tie the earlier child is kept, and an empty sub-list returns null. The
     * value found must be a Date.
     */
    private DetailTableData getCurVersion(DetailTableData tableData) {
        List<DetailTableData> list = tableData.getSubList();
        Date date = null;
        DetailTableData curVersion = null;
        for (DetailTableData child : list) {
            IsView isv = (IsView) child.getBusinessData();
            Object obj = isv.get("archivedtime");
            if (obj == null) {
                obj = isv.get("createdtime");
            }
            Date curDate = (Date) obj;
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

}
