/*
 * Paints the body cells of the deleted-records table. getTableCellRendererComponent takes the
 * row's DetailTableData, asks the table's DetailTablelModel for the column content, and chooses
 * the leading image and the colours for a selected, hovered or striped row. It also turns column 4
 * red when the day count is seven or fewer or contains '<'. paintComponent then fills the
 * background with alpha, turns the content into text according to its type, and draws the icon and
 * the text. A single instance is reused for the cells, so the fields hold only the last configured
 * cell and each paint must follow its configure call. In column 0, when search keys are set, the
 * text goes through paintRowsWithKeyword, which draws the first match of each key in bold on
 * keyColor, on one line.
 */
package com.dordenia.app.recyclebin.view.plat;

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

/**
 * 已删除数据自定义表格渲染器
 *
 */
public class IsDeleteRecordRenderer extends JLabel implements TableCellRenderer {

    /**
     * UI适配工具类
     */
    private UIAdapterUtil adapter;
    /**
     * 表格单元格内边距
     */
    private Insets insets;
    /**
     * 表格单元格背景色
     */
    private Color background;
    /**
     * 表格单元格前景色
     */
    private Color foreground;
    /**
     * 表格单元格边界线条颜色
     */
    private Color borderColor;
    /**
     * 背景色透明度
     */
    private float backgroudAlph;
    /**
     * 边界线条色透明度
     */
    private float borderAlph;
    /**
     * 前景色透明度
     */
    private float textAlph;
    /**
     * 表格单元格内容对象，可以是字符串、时间等
     */
    private Object content;
    /**
     * 字体
     */
    private Font textFont;
    /**
     * 常规状态下表格单元格背景色
     */
    private Color normalBackground;
    /**
     * 常规状态下表格单元格前景色
     */
    private Color normalForeground;
    /**
     * 表格单元格被选中背景色
     */
    private Color selectBackground;
    /**
     * 表格单元格被选中前景色
     */
    private Color selectForeground;
    /**
     * 表格单元格被悬停背景色
     */
    private Color hoverBackground;
    /**
     * 表格单元格被悬停前景色
     */
    private Color hoverForeground;
    /**
     * 常规状态下表格单元格边界线条颜色
     */
    private Color normalBorderColor;
    /**
     * 表格单元格悬停状态下边界线条颜色
     */
    private Color hoverBorderColor;
    /**
     * 表格单元格选中状态下边界线条颜色
     */
    private Color selectBorderColor;
    /**
     * 文字红色
     */
    private Color redColor;
    private float border;
    private float selectBorderAlph;
    private float hoverBorderAlph;
    private float normalBorderAlph;
    private float selectAlph;
    private float hoverAlph;
    private float normalAlph;
    /**
     * doubleRowColor fills rows whose index is even (0, 2, ...) and singleRowColor fills odd rows;
     * both default to full opacity.
     */
    private Color doubleRowColor;
    private Color singleRowColor;
    private float doubleRowAlph;
    private float singleRowAlph;
    /**
     * 表格单元格前置图标
     */
    private Image img;
    /**
     * 当前列
     */
    private int curColumn;
    /**
     * 表格对象
     */
    private DetailTable detailTable;
    /**
     * 表格模型对象
     */
    private DetailTablelModel model;
    /**
     * 表格当前行的数据模型
     */
    private DetailTableData tableData;
    /**
     * 查询条件关键字
     */
    private List<String> keys;
    /**
     * 查询关键字前景色
     */
    private Color keyColor;
    /**
     * 标识当前单元格是否需要展示关键字
     */
    private boolean showKey;


    private Image ck_normal;// 第0列复选框的正常状态
    private Image ck_select;// 第0列复选框的选中状态

    public IsDeleteRecordRenderer() {

        // Not opaque, so only the alpha fill in paintComponent gives the cell its background.
        setOpaque(false);

        // 初始化资源
        initResouse();
    }

    // 初始化单元格资源
    private void initResouse() {
        adapter = UIAdapterUtil.getInstance();

        // Zero insets; getInsets returns this same object.
        insets = new Insets(0, 0, 0, 0);
        textFont = adapter.getGlobalFont("DESCRIPTION_FONT");

        // 选择状态前景色和背景色
        selectBackground = adapter.getGlobalColor("SOFT_BLUE");
        selectForeground = adapter.getGlobalColor("BLACK");
        selectBorderColor = adapter.getGlobalColor("WHITE");

        // 悬停状态前景色和背景色
        hoverBackground = adapter.getGlobalColor("SOFT_BLUE");
        hoverForeground = adapter.getGlobalColor("BLACK");
        hoverBorderColor = adapter.getGlobalColor("WHITE");

        // 正常模式表格前景色和背景色
        normalBackground = adapter.getGlobalColor("WHITE");
        normalForeground = adapter.getGlobalColor("BLACK");
        normalBorderColor = adapter.getGlobalColor("WHITE");

        // 红色文字
        redColor = adapter.getGlobalColor("RED");
        // 隔行背景色
        doubleRowColor = adapter.getGlobalColor("SOFT_BLUE");
        singleRowColor = adapter.getGlobalColor("WHITE");
        singleRowAlph = 1.0f; //透明度
        doubleRowAlph = 1.0f; //透明度

        textAlph = 1.0f; //文本透明度
        // 背景色透明度
        backgroudAlph = 0.06f;
        // These per-state alphas are copied into backgroudAlph on each configure call with row
        // data, so the 0.06 initial value never reaches a painted cell.
        hoverAlph = 0.30f;
        selectAlph = 0.50f;
        normalAlph = 1.00f;
        // 边界色透明度
        normalBorderAlph = 0.06f;
        hoverBorderAlph = 0.60f;
        selectBorderAlph = 0.60f;

        keyColor = adapter.getGlobalColor("DEEP_ORANGE");

        ck_normal = adapter.getLocalImage("/ck_normal.png");
        ck_select = adapter.getLocalImage("/ck_select.png");

    }


    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        // The cast requires the table to be a DetailTable; its data model and hover row index feed
        // the choices below.
        this.detailTable = (DetailTable) table;
        this.model = detailTable.getDataModel();

        // Keyword highlighting is limited to column 0.
        this.showKey = column == 0 ? true : false;

        // A null value clears tableData, so paintComponent draws nothing, while the other fields
        // keep the previous cell's values.
        if (value == null) {
            tableData = null;
        } else {

            this.tableData = (DetailTableData) value;

            // 设置前置图标：第0列为复选框，第1列为文件图标
            if (column == 0) {
                // Column 0's checkbox follows the table's row selection, not a value in the row
                // data.
                if (isSelected) {
                    img = ck_select;
                } else
                    img = ck_normal;

            } else if (column == 1) {
                img = tableData.getIcon();
            } else {
                img = null;
            }

            // The model decides what each column shows for the row; null content becomes "" so the
            // cell still paints its background.
            Object colValue = model.getColumnContent(column, tableData);
            content = colValue == null ? "" : colValue;

            curColumn = column;

            // Selection wins over hover, and hover wins over striping. Each branch sets
            // background, its alpha, foreground, border colour and border alpha together, so none
            // of these values carries over from another cell.
            if (isSelected) {
                background = selectBackground;
                foreground = selectForeground;
                backgroudAlph = selectAlph;

                borderAlph = selectBorderAlph;
                borderColor = selectBorderColor;
            } else {
                if (detailTable.getHoverRowIndex() == row) {
                    background = hoverBackground;
                    backgroudAlph = hoverAlph;

                    foreground = hoverForeground;
                    borderAlph = hoverBorderAlph;
                    borderColor = hoverBorderColor;
                } else {
                    if ((row % 2) == 0) {
                        background = doubleRowColor;
                        backgroudAlph = doubleRowAlph;
                    } else {
                        background = singleRowColor;
                        backgroudAlph = singleRowAlph;
                    }
                    // Striped rows that are neither selected nor hovered use the normal
                    // foreground and border settings.
                    foreground = normalForeground;
                    borderAlph = normalBorderAlph;
                    borderColor = normalBorderColor;
                }
            }


        }
        // Runs after the colour choice so that red replaces the state foreground. The ' 天' suffix
        // is stripped first: '5 天' becomes 5 and turns red, '12 天' keeps the state colour, and any
        // text containing '<' is red. A non-empty value that is not a whole number makes parseInt
        // throw NumberFormatException.
        if (curColumn == 4) {
            final String days = content.toString().replace(" 天", "");
            if (days.contains("<")) { // 包含"<"时显示为红色
                foreground = redColor;

            } else {//数字形式需转换后判断
                if (!days.isEmpty() && Integer.parseInt(days) <= 7) {//不超过7天的显示为红色
                    foreground = redColor;
                }
            }
        }

        return this;
    }

    @Override
    public void paintComponent(Graphics g) {

        // Without row data nothing is painted, not even the background.
        if (tableData == null)
            return;
        Graphics2D g2d = (Graphics2D) g;

        int x = 0;
        int y = 0;
        int width = getWidth();
        int height = getHeight();

        // 设置字体
        g2d.setFont(textFont);

        // 绘制背景
        if (background != null) {
            g2d.setColor(background);

            // The previous composite is saved and restored so the alpha affects only this fill.
            Composite composite = g2d.getComposite();
            g2d.setComposite(AlphaComposite.getInstance(
                    AlphaComposite.SRC_OVER, backgroudAlph));

            g2d.fillRect(x, y, width, height);

            // 恢复Composite
            g2d.setComposite(composite);
        }

        // 负责绘制文本
        x += adapter.getGlobalBaseSize("SPACING");
        // Text depends on the content type. Any type not listed below leaves text null, so only
        // the icon is drawn.
        String text = null;
        if (content == null)
            return;
        if (content != null) {
            if (content instanceof String) {
                text = (String) content;

            } else if (content instanceof Long) {
                // A value of -1 ends painting right after the background, so neither icon nor text
                // appears and antialiasing is left unchanged.
                if ((Long) content == -1) { //值为-1时不绘制
                    return;
                }
                // Other longs are shown as file sizes through OFileTool.longToFileSize.
                text = OFileTool.longToFileSize((Long) content);

            } else if (content instanceof Date) {
                text = dateToString((Date) content, null);
            } else if (content instanceof Integer) {
                // An Integer goes through its decimal string to a long and is shown as a file size
                // the same way.
                String con = String.valueOf((Integer) content);
                text = OFileTool.longToFileSize(Long.parseLong(con));

            }
        }

        // 设置文字抗锯齿
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // 绘制前置图标
        if (img != null) {
            // The icon is centred vertically; after drawing, the cursor moves past it plus
            // SPACING.
            y = (height - img.getHeight(this)) / 2;

            // 第0列图标居中
            if (curColumn == 0) {
                // Column 0's checkbox is centred horizontally: width 40 and a 16-pixel image give
                // x = 12, and any text then starts after it.
                x = (width - img.getWidth(this)) / 2;
            }

            g2d.drawImage(img, x, y, this);

            x = x + img.getWidth(this) + adapter
                    .getGlobalBaseSize("SPACING");
        }

        // 绘制文字
        if (text != null) {
            g2d.setColor(foreground);

            FontMetrics fm = g2d.getFontMetrics();
            // Baseline: with height 30, font height 16 and ascent 12, y = 30 - 7 - 3 = 20.
            y = height - (height - fm.getHeight()) / 2 - fm.getAscent() / 4;

            Composite composite = g2d.getComposite();
            g2d.setComposite(AlphaComposite.getInstance(
                    AlphaComposite.SRC_OVER, textAlph));

            if (showKey && keys != null && !keys.isEmpty()) {
                // Moving the origin to the text baseline lets paintRowsWithKeyword draw its first
                // line at (0, 0); the inverse translate afterwards puts the origin back for the
                // rest of the painting.
                g2d.translate(x, y); // 切换游标原点到文字区域
                g2d.setColor(foreground);

                // The line width is the cell width minus four SPACING units, and rows is 1, so any
                // text past that width is not drawn.
                paintRowsWithKeyword(
                        text,
                        (width - 4 * adapter.getGlobalBaseSize("SPACING")),
                        1, keys, g2d, keyColor);
                g2d.translate(-x, -y); // 切换游标原点回到原位置

                y = y + adapter.getStringH(textFont) + insets.bottom;
            } else {
                g2d.drawString(text, x, y);
            }

            // 恢复Composite
            g2d.setComposite(composite);
        }

        // 恢复文字抗锯齿
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    // 在单元格中绘制多行文本，并正确显示搜索索引关键字。
    private void paintRowsWithKeyword(String text, int width, int rows,
                                      List<String> keys, Graphics2D g2d, Color keyColor) {
        // Empty text draws nothing. The caller's current colour is the plain text colour and is
        // put back after each highlight fill.
        if (text == null || text.isEmpty())
            return;

        Color normalColor = g2d.getColor();
        Font font = g2d.getFont();

        // 创建标记记录：跟字符串等长，每个字符对应，如果当前字符需要背景色填充则标记true
        boolean[] lights = new boolean[text.length()];

        // 标记关键字所在索引
        if (keys != null && !keys.isEmpty()) {
            // Only the first case-insensitive occurrence of each key is marked; overlapping keys
            // mark the union of their characters.
            for (String key : keys) {
                int keyIndex = text.toLowerCase().indexOf(key.toLowerCase());
                if (keyIndex >= 0) {
                    for (int i = 0; i < key.length(); i++) {
                        lights[keyIndex + i] = true; // 标记关键字展示
                    }
                }
            }
        }

        // Bold metrics measure highlighted segments and plain metrics the rest; a segment never
        // mixes the two.
        FontMetrics normalFm = getFontMetrics(font);
        Font lightFont = font.deriveFont(Font.BOLD);
        FontMetrics lightFm = getFontMetrics(font.deriveFont(Font.BOLD));

        // 当前行宽
        int lineW = 0;
        // 当前行内容
        List<String> lineStrs = new ArrayList<String>();
        // 当前行高亮关键字内容
        List<String> lineLightStrs = new ArrayList<String>();
        // 切割下标
        int cutIndex = 0;
        // 当前行计数
        int row = 0;

        int x = 0;
        int y = 0;

        // Each pass grows a segment from cutIndex to i. The segment is flushed when the highlight
        // changes at i+1 or when the line ends, and flushed segments collect in lineStrs until the
        // line is drawn. For 'report.doc' with key 'port': 're' is flushed at i=1, bold 'port' at
        // i=5, and '.doc' at the last character, which also ends the line.
        for (int i = 0; i < text.length(); i++) {
            // 标识当前行是否拼装结束
            boolean lineEnd = false;
            // 标识前后两个字符高亮变更
            boolean lightChange = i < text.length() - 1 && (lights[i] ^ lights[i + 1]);
            // 获取当前入栈内容
            String str = text.substring(cutIndex, i + 1);
            // A segment is uniform, so measuring it with the metrics of its last character is
            // exact.
            int strW = lights[i] ? lightFm.stringWidth(str) : normalFm.stringWidth(str);

            // 右侧需预留的偏移宽度
            int moreW = 0;

            // 字符串超出最大行宽时，需截取断行和拼装行
            while (lineW + strW > width - moreW) {
                // 去除最后一个字符
                i--;
                // Backing i off shortens the segment one character at a time. If i+1 reaches
                // cutIndex, not even one character fits: the line ends with nothing added, and the
                // loop's i++ restarts at cutIndex.
                if (i + 1 == cutIndex) {
                    // 无可截取字符串
                    lineEnd = true;
                    str = null;
                    break;
                }

                str = text.substring(cutIndex, i + 1);
                strW = lights[i] ? lightFm.stringWidth(str) : normalFm.stringWidth(str);

                // The shortened segment fits, so it closes this line and the rest of the text
                // continues on the next one.
                if (lineW + strW <= width - moreW) {
                    lineEnd = true;
                    break;
                }
            }

            if (!lineEnd && i == text.length() - 1) {
                // 当前行的截取到头
                lineEnd = true;
            }

            // 普通拼装
            if (lineEnd || (!lineEnd && lightChange)) {
                // str is null only when nothing fit. Otherwise the segment is appended, its width
                // added to lineW, and cutIndex moved past it.
                if (str != null) {
                    lineStrs.add(str);
                    // 拼装高亮单词
                    if (lights[i]) {
                        lineLightStrs.add(str);
                    }
                    lineW += strW;

                    cutIndex = i + 1;
                }
            }

            if (lineEnd) {
                int lineX = x;
                int lineY = y;

                for (String lineStr : lineStrs) {
                    // A segment is drawn highlighted when its text is in lineLightStrs; removing
                    // it once used means each added entry highlights one segment.
                    boolean light = lineLightStrs.contains(lineStr);
                    int lineStrW = light ? lightFm.stringWidth(lineStr) : normalFm
                            .stringWidth(lineStr);

                    // 绘制高亮字符串背景
                    if (light) {
                        lineLightStrs.remove(lineStr);

                        g2d.setColor(keyColor);
                        // The key background spans from the baseline minus the bold ascent, one
                        // bold line height tall, and is painted before the text so the text sits
                        // on top.
                        g2d.fillRect(lineX, (y - lightFm.getAscent()), lineStrW,
                                lightFm.getHeight());
                        g2d.setColor(normalColor);
                    }

                    g2d.setFont(light ? lightFont : font);
                    OriPainter.drawString(g2d, lineStr, lineX, lineY);

                    lineX += lineStrW;
                }

                lineStrs.clear();
                lineLightStrs.clear();
                lineW = 0;

                // The next line starts one plain line height lower; with rows = 1 the loop stops
                // right after the first line.
                y += normalFm.getHeight();
                row++;
            }

            // 指定行绘制
            if (row == rows) {
                break;
            }
        }

        // Puts back the caller's font, since segments switch between bold and plain.
        g2d.setFont(font);
    }

    /**
     * 描述：日期转字符串
     */
    private String dateToString(Date dt, String dateFormatRule) {
        // A null rule falls back to a minute-precision pattern; a new SimpleDateFormat is built on
        // each call.
        if (dateFormatRule == null) {
            dateFormatRule = "yyyy/MM/dd HH:mm"; // 默认格式
        }
        SimpleDateFormat format = new SimpleDateFormat(dateFormatRule);
        return format.format(dt);
    }

    @Override
    public Insets getInsets() {
        // Returns the renderer's own insets object, which paintComponent reads after keyword
        // drawing.
        return insets;
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
    }

    @Override
    public void setForeground(Color foreground) {
        // Stores into the field that paintComponent uses, but each configure call with row data
        // overwrites it.
        this.foreground = foreground;
    }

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

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    public void setKeyColor(Color keyColor) {
        this.keyColor = keyColor;
    }

    /**
     * 得到版本值最小的节点
     */
    private DetailTableData getMinSerilno(DetailTableData tableData) {
        // The first child seeds the minimum, so an empty sublist throws from get(0). Each child's
        // serialno view field is parsed as an int, and because the test is <=, the last child
        // among equal serial numbers wins.
        List<DetailTableData> list = tableData.getSubList();//所有子节点的集合
        DetailTableData minData = null;
        minData = list.get(0); //获取第一个节点的版本值(默认当前值为最小值)
        IsView minView = (IsView) minData.getBusinessData();
        int serilno = Integer.parseInt(minView.getViewfields().get("serialno").toString());
        for (final DetailTableData child : list) {
            IsView isv = (IsView) child.getBusinessData();
            final int isvSerilno = Integer.parseInt(isv.getViewfields().get("serialno").toString());
            if (isvSerilno <= serilno) {
                serilno = isvSerilno;
                minData = child;
            }
        }

        return minData;
    }

    /**
     * 得到最新版本的节点
     */
    private DetailTableData getCurVersion(DetailTableData tableData) {
        List<DetailTableData> list = tableData.getSubList();//所有子节点的集合
        Date date = null;
        DetailTableData curVersion = null;
        for (final DetailTableData child : list) {
            IsView isv = (IsView) child.getBusinessData();

            // archivedtime is used when present, otherwise createdtime; the value is cast to Date.
            Object obj = isv.get("archivedtime");
            if (obj == null) {
                obj = isv.get("createdtime");
            }

            final Date curDate = (Date) obj;
            // The first child seeds the latest date and only strictly later dates replace it, so
            // among equal dates the earliest child in the list is kept; an empty sublist returns
            // null.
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
