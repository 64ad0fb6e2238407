/*
 * Renders one cell of a detail list table, drawing a translucent row background, an optional icon
 * in the first column and formatted text. A single instance serves every cell.
 * getTableCellRendererComponent stores the cell's data, icon, content and state colours in fields,
 * and the following paintComponent call reads those fields back, so the two must run in that order
 * for each cell. Group rows are drawn from their first child, and their icon depends on that
 * child's serialno and version fields. Strings are shown as they are, Long and Integer values as
 * file sizes, and dates in a fixed pattern.
 */
package com.dordenia.app.explorer.widget.islist.comp.plaf;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.DetailTable;
import com.dordenia.framework.widget.basic.listView.DetailTableData;
import com.dordenia.framework.widget.basic.listView.DetailTablelModel;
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
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * The label is only a painting surface: paintComponent draws everything itself and never calls the
 * JLabel painting.
 */
public class IsDetailLongRenderer extends JLabel implements TableCellRenderer {

    private UIAdapterUtil adapter;
    private Insets insets;
    private Color background;
    private Color foreground;
    private Color borderColor;
    /**
     * Background alpha for the cell being painted; each non-null render call replaces the 0.06
     * start value with the alpha for the chosen state.
     */
    private float backgroudAlph;
    private float borderAlph;
    private float textAlph;
    //内容对象
    private Object content;
    //字体
    private Font textFont;
    //正常情况颜色
    private Color normalBackground;
    private Color normalForeground;
    //选中状态颜色
    private Color selectBackground;
    private Color selectForeground;
    //悬浮状态颜色
    private Color hoverBackground;
    private Color hoverForeground;
    //边框颜色
    private Color normalBorderColor;
    private Color hoverBorderColor;
    private Color selectBorderColor;
    //选中框线宽度
    private float border;
    //选中边框透明度
    private float selectBorderAlph;
    //悬浮边框透明度
    private float hoverBorderAlph;
    //普通边框透明度
    private float normalBorderAlph;
    //选中透明度
    private float selectAlph;
    //悬浮透明度
    private float hoverAlph;
    //正常透明度
    private float normalAlph;
    //只有单数行和双数行背景色时
    //使用如下属性
    private Color doubleRowColor;
    private Color singleRowColor;
    private float doubleRowAlph;
    private float singleRowAlph;

    /**
     * Icon chosen during rendering; it is drawn only when the cell is in column 0.
     */
    private Image img;

    /**
     * Column of the last rendered cell, so paintComponent can tell whether it is painting the
     * first column.
     */
    private int curColumn;

    /**
     * Captured on each render call; the table must be a DetailTable and each non-null value a
     * DetailTableData, or the casts below throw ClassCastException.
     */
    private DetailTable detailTable;
    private DetailTablelModel model;
    private DetailTableData tableData;

    /**
     * Non-opaque, so Swing does not fill the cell first and the translucent fill in paintComponent
     * blends with what lies beneath.
     */
    public IsDetailLongRenderer() {
        this.setOpaque(false);
        this.initResouse();
    }

    /**
     * 初始化一些资源
     */
    private void initResouse() {
        // Every colour and the font are looked up by key from the shared adapter, so they follow
        // the global theme values.
        this.adapter = UIAdapterUtil.getInstance();
        this.insets = new Insets(0, 0, 0, 0);
        this.textFont = this.adapter.getGlobalFont("DESCRIPTION_FONT");
        this.selectBackground = this.adapter.getGlobalColor("SOFT_BLUE");
        this.selectForeground = this.adapter.getGlobalColor("BLACK");
        this.selectBorderColor = this.adapter.getGlobalColor("WHITE");
        this.hoverBackground = this.adapter.getGlobalColor("SOFT_BLUE");
        this.hoverForeground = this.adapter.getGlobalColor("BLACK");
        this.hoverBorderColor = this.adapter.getGlobalColor("WHITE");
        this.normalBackground = this.adapter.getGlobalColor("WHITE");
        this.normalForeground = this.adapter.getGlobalColor("BLACK");
        this.normalBorderColor = this.adapter.getGlobalColor("WHITE");
        this.doubleRowColor = this.adapter.getGlobalColor("SOFT_BLUE");
        this.singleRowColor = this.adapter.getGlobalColor("WHITE");
        this.singleRowAlph = 1.0f;
        this.doubleRowAlph = 1.0f;
        this.textAlph = 1.0f;

        this.backgroudAlph = 0.06f;
        this.hoverAlph = 0.3f;
        this.selectAlph = 0.5f;
        this.normalAlph = 1.0f;
        this.normalBorderAlph = 0.06f;
        this.hoverBorderAlph = 0.6f;
        this.selectBorderAlph = 0.6f;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        detailTable = (DetailTable) table;
        model = detailTable.getDataModel();
        // A null value clears tableData, and paintComponent then returns before drawing anything.
        // Any icon or content left from an earlier cell is never painted.
        if (value == null) {
            tableData = null;
        } else {
            tableData = (DetailTableData) value;
            //根据数据类型处理不同的情况
            if (tableData.getDataType().equals(DetailTableData.DetailTableDataType.GROUP_SIMPLE)) {
                // A group row is shown as its first child, so an empty sub-list throws
                // IndexOutOfBoundsException here.
                List<DetailTableData> list = tableData.getSubList();
                //获取子list的第一个对象
                tableData = list.get(0);
                IsView isv = (IsView) tableData.getBusinessData();
                //根据序列号和版本号选择图标
                if (isv.getViewfields().get("serialno") != null && !isv.getViewfields().get("serialno").equals("") && !isv.getViewfields().get("serialno").toString().equals("0")) {//存在合并标题
                    this.img = UIAdapterUtil.getInstance().getLocalImage("explorer/content/snapshot/list_group.png");
                } else if(isv.getViewfields().get("serialno") == null && isv.getViewfields().get("version") != null){
                    this.img = UIAdapterUtil.getInstance().getLocalImage("explorer/content/snapshot/list_version.png");
                } else {//其他情况使用默认图标
                    this.img = UIAdapterUtil.getInstance().getLocalImage("explorer/content/snapshot/list.png");
                }
            } else {
                // Non-group rows use the row's own icon, which may be null; with a null icon no
                // image is drawn.
                this.img = tableData.getIcon();
            }
            Object colValue = model.getColumnContent(column, tableData);
            // A null column value becomes "", so the cell is still painted with its background and
            // an empty string.
            this.content = colValue == null ? "" : colValue;
            this.curColumn = column;
            // State precedence is selected, then hovered, then row parity. For example, a selected
            // row under the mouse still gets the selection colours.
            if (isSelected) {
                this.background = this.selectBackground;
                this.foreground = this.selectForeground;
                this.backgroudAlph = this.selectAlph;
                this.borderAlph = this.selectBorderAlph;
                this.borderColor = this.selectBorderColor;
            } else {
                if (this.detailTable.getHoverRowIndex() == row) {// 鼠标悬浮行正在渲染
                    this.background = this.hoverBackground;
                    this.backgroudAlph = this.hoverAlph;
                    this.foreground = this.hoverForeground;
                    this.borderAlph = this.hoverBorderAlph;
                    this.borderColor = this.hoverBorderColor;
                } else if (row % 2 == 0) {// 如果是偶数行
                    this.background = this.doubleRowColor;
                    this.backgroudAlph = this.doubleRowAlph;
                } else {
                    this.background = this.singleRowColor;
                    this.backgroudAlph = this.singleRowAlph;
                }
                // Hover rows keep the foreground and border set above; even and odd rows use the
                // normal ones.
                if (this.detailTable.getHoverRowIndex() != row) {
                    this.foreground = this.normalForeground;
                    this.borderAlph = this.normalBorderAlph;
                    this.borderColor = this.normalBorderColor;
                }
            }
        }
        // The same component is returned for every cell, which is why all per-cell state lives in
        // fields.
        return this;
    }

    @Override
    public void paintComponent(Graphics g) {
        if (null == tableData) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        int x = 0;
        int y = 0;
        int width = this.getWidth();
        int height = this.getHeight();
        g2d.setFont(this.textFont);//设置字体
        // The composite is saved and restored so the background alpha does not carry over to the
        // icon or the text.
        if (this.background != null) {
            g2d.setColor(this.background);
            Composite composite = g2d.getComposite();
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.backgroudAlph));
            g2d.fillRect(x, y, width, height);
            g2d.setComposite(composite);
        }
        // SPACING is the left padding before the icon or text, and it is added again after the
        // icon.
        x += this.adapter.getGlobalBaseSize("SPACING");
        if (this.content == null) {
            return;
        }
        // Content of any other type leaves text null, so no text is drawn unless the column-0 icon
        // branch below supplies a title.
        String text = null;
        //文字显示-按类型处理
        if (this.content != null) {
            if (this.content instanceof String) {
                text = (String) this.content;
            } else if (this.content instanceof Long) {
                text = OFileTool.longToFileSize((Long) this.content);
            } else if (this.content instanceof Date) {
                text = this.dateToString((Date) this.content, null);
            } else if (this.content instanceof Integer) {
                // The Integer goes through its decimal string into a long, so an Integer 2048 is
                // formatted exactly like a Long 2048L.
                String con = String.valueOf((Integer) this.content);
                text = OFileTool.longToFileSize(Long.parseLong(con));
            }
        }
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);//开启抗锯齿
        // The icon is centred vertically; for example, a cell of height 24 with a 16-pixel image
        // gives y = 4. When an icon is drawn, the text becomes the composed title whatever the
        // column content was.
        if (img != null && curColumn == 0) {//内容列加载图标
            y = (height - this.img.getHeight(this)) / 2;
            g2d.drawImage(this.img, x, y, this);
            x += this.img.getWidth(this) + this.adapter.getGlobalBaseSize("SPACING");
            text = getSpecialLocaltitle(this.tableData);
        }

        if (text != null) {
            g2d.setColor(this.foreground);//设置字体颜色
            FontMetrics fm = g2d.getFontMetrics();
            // Baseline example: with height 24, font height 16 and ascent 12, y = 24 - 4 - 3 = 17.
            y = height - (height - fm.getHeight()) / 2 - fm.getAscent() / 4;//文字y轴重新计算下
            Composite composite = g2d.getComposite();
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.textAlph));
            g2d.drawString(text, x, y);
            g2d.setComposite(composite);
        }
        // Antialiasing is set to off at the end rather than returned to whatever hint the Graphics
        // held before.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);//关闭抗锯齿
    }

    /**
     * A null pattern falls back to "yyyy/MM/dd HH:mm". A new SimpleDateFormat is built on each
     * call.
     */
    private String dateToString(Date dt, String dateFormatRule) {
        if (dateFormatRule == null) {
            dateFormatRule = "yyyy/MM/dd HH:mm";
        }
        SimpleDateFormat format = new SimpleDateFormat(dateFormatRule);
        return format.format(dt);
    }

    @Override
    public Insets getInsets() {
        return this.insets;
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
    }

    @Override
    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    /**
     * Alpha applied only when drawing the text; the icon is drawn without it.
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

    /**
     * This overloads, not overrides, JComponent.setBorder(Border); it only stores the value in the
     * border field.
     */
    public void setBorder(float border) {
        this.border = border;
    }

    public float getDoubleRowAlph() {
        return doubleRowAlph;
    }

    /**
     * Applies to even-numbered rows that are neither selected nor hovered.
     */
    public void setDoubleRowAlph(float doubleRowAlph) {
        this.doubleRowAlph = doubleRowAlph;
    }

    public float getSingleRowAlph() {
        return singleRowAlph;
    }

    /**
     * Applies to odd-numbered rows that are neither selected nor hovered.
     */
    public void setSingleRowAlph(float singleRowAlph) {
        this.singleRowAlph = singleRowAlph;
    }

    public void setNormalBackground(Color normalBackground) {
        this.normalBackground = normalBackground;
    }

    /**
     * State setters take effect on the next render call, because the values are copied into the
     * per-cell fields there.
     */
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

    /**
     * Used as the background alpha for selected rows; the default is 0.5.
     */
    public void setSelectAlph(float selectAlph) {
        this.selectAlph = selectAlph;
    }

    /**
     * Used as the background alpha for the hovered row; the default is 0.3.
     */
    public void setHoverAlph(float hoverAlph) {
        this.hoverAlph = hoverAlph;
    }

    public void setNormalAlph(float normalAlph) {
        this.normalAlph = normalAlph;
    }

    /**
     * Even-row background, read only when the row is neither selected nor hovered.
     */
    public void setDoubleRowColor(Color doubleRowColor) {
        this.doubleRowColor = doubleRowColor;
    }

    public void setSingleRowColor(Color singleRowColor) {
        this.singleRowColor = singleRowColor;
    }

    /**
     * Builds the localtitle, adds "_serialno" unless serialno is null or "0", then adds "_version"
     * unless version is null or empty. Example: localtitle "Plan" with serialno 3 and version "B"
     * gives "Plan_3_B"; serialno 0 with a null version gives "Plan". A null localtitle makes the
     * StringBuilder constructor throw NullPointerException.
     */
    private String getSpecialLocaltitle(DetailTableData data) {
        StringBuilder localtitle = new StringBuilder( (String) data.get("localtitle"));
        IsView isv = (IsView) data.getBusinessData();
        if (isv.get("serialno") != null && !isv.get("serialno").toString().equals("0")) {
            localtitle.append("_").append(isv.get("serialno").toString());
        }
        if (isv.get("version") != null && !isv.get("version").equals("")) {
            localtitle.append("_").append(isv.get("version").toString());
        }
        return localtitle.toString();
    }
}
