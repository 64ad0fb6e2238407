/*
 * Renders one row of a history table as a timeline entry: a vertical line with a node or a
 * "newest" badge on the left, and a rounded card with a file-type icon, title, size, update time
 * and updator on the right. The table calls getTableCellRendererComponent for each cell, which
 * fills this panel's fields from the row's HistoryInfoShowData and returns the same panel. Swing
 * then calls paintComponent, which draws only from those fields. All rows share this one instance,
 * so each row's state must be set by the render call just before it is painted. Hover and active
 * positions come in through the setters.
 */
package com.dordenia.app.explorer.widget.commu.history;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OIsConnectItem;
import com.dordenia.framework.tool.toolmanager.ToolUtility;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.coobird.thumbnailator.Thumbnails;

public class HistoryInfoCellRender extends JPanel implements TableCellRenderer {

    private HistoryInfoShowData data;//cell数据源
    /**
     * The active and hover positions start at -1, so no cell matches until a setter supplies real
     * indices.
     */
    private int activeRow = -1;//被激活的行
    private int activeColumn = -1;//被激活列
    private int hoverRow = -1;//鼠标经过的行
    private int hoverColumn = -1;//鼠标经过的列
    private Color bgColor;//颜色
    private Color textColor;
    private Image snapshot;//快照
    private String text;//主文字
    private String datasize;//附加文字
    private String updatetime;//附加文字2
    private Rectangle rect;//矩形
    private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();
    private int itemActiveBorderSize = 2;//边框大小
    private boolean select;//是否选择
    private int offset;//边界
    private int space;
    private boolean selected;
    private Font fontDesc;
    private Font fontSmall;
    private int row;
    private int totalRow;

    public HistoryInfoCellRender() {
        super();
        bgColor = uIAdapterUtil.getGlobalColor("WHITE_PER4");
        textColor = uIAdapterUtil.getGlobalColor("BLACK");
        offset = -1;
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        fontDesc = uIAdapterUtil.getGlobalFont("SMALL_DESC_FONT");
        fontSmall = uIAdapterUtil.getGlobalFont("SMALL_TITLE_FONT");
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        this.row = row;
        this.totalRow = table.getRowCount();
        // The value must be a HistoryInfoShowData or null; any other type makes this cast throw
        // ClassCastException.
        data = (HistoryInfoShowData) value;
        textColor = uIAdapterUtil.getGlobalColor("BLACK");
        //鼠标悬停到当前cell，即进行渲染操作

        if (hoverRow == row && hoverColumn == column) {
            bgColor = uIAdapterUtil.getGlobalColor("BLACK_PER3");
        } else {
            bgColor = uIAdapterUtil.getGlobalColor("WHITE_PER4");
        }
        if (isSelected) {
            //选中当前Cell
            bgColor = uIAdapterUtil.getGlobalColor("BLACK_PER4");
        }

        // With no data a blank label is returned, and the snapshot, text, size and time fields
        // keep the values from the previously rendered row.
        if (data == null) {
            return new JLabel();
        }
        String infocat = data.getInfocat();
        if (infocat != null && infocat.contains("[2005]")) {//待办
            this.snapshot = OISEditorTool.createFileTypeSnapshot(OISEditorTool.FILE_IMAGE_SMALL, "todolist");
        } else {
            //普通文件
            String dataformat = data.getDformat();
            this.snapshot = OISEditorTool.createFileTypeSnapshot(OISEditorTool.FILE_IMAGE_SMALL,
                    OISEditorTool.getFileTypeByName(dataformat));
        }

        Object title = data.getLocaltitle();
        // This localized no-title string is kept only when the title is null; in that case the
        // serial number and version suffixes are skipped as well.
        String localtitle = uIAdapterUtil.getLocalString("Pips_No_Title");
        if (title != null) {
            if (title instanceof String) {
                localtitle = (String) title;
            } else if (title instanceof Date) {
                localtitle = OISEditorTool.format((Date) title);
            }

            //in the last
            Object objSerialno = data.getSerialno();
            // Suffixes are joined with underscores only when meaningful: for example, title "Plan"
            // with serial number 3 and version "v2" gives "Plan_3_v2", while serial number 0 and
            // an empty version leave just "Plan".
            if (objSerialno != null && Integer.parseInt(objSerialno.toString()) != 0) {
                localtitle += "_" + String.valueOf(objSerialno);
            }

            Object objVersion = data.getVersion();
            if (objVersion != null && !String.valueOf(objVersion).isEmpty()) {
                localtitle += "_" + String.valueOf(objVersion);
            }

        }
        this.setText(localtitle);
        this.datasize = OFileTool.longToFileSize(data.getDsize());

        this.updatetime = OISEditorTool.format(data.getUpdatetime(), "yyyy/MM/dd HH:mm");

        // The panel returns itself, so the same component paints every row using the fields set
        // above.
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        // The row is split into a 15% timeline column and a 75% card. For example, a width of 400
        // gives 60 and 300, with the card starting at space + 60.
        int verticalWidth = (int) (width * 0.15);
        int itemWidth = (int) (width * 0.75);

        int offsetx = space;

        Graphics2D g2d = (Graphics2D) g;

        /*
        每行左边一价格竖线
         */
        drawVerticalLine(g2d, 0, verticalWidth, height);
        offsetx += verticalWidth;

        /*
        bg rect
         */
        RoundRectangle2D bgRect = new RoundRectangle2D.Double(offsetx, 0, itemWidth, height - 2 * space, 5, 5);
        Area bgArea = new Area(bgRect);
        OriPainter.fillAreaWithSingleColor(g, bgArea, bgColor);

        // The white inner block is inset by one space on every side. For example, with a row
        // height of 80 and space 5, the card is 70 high, the block 60, and the snippet area passed
        // below 50.
        RoundRectangle2D blockRect = new RoundRectangle2D.Double(bgRect.getX() + space, bgRect.getY() + space, bgRect.getWidth() - 2 * space, bgRect.getHeight() - 2 * space, 15, 15);
        Area blockArea = new Area(blockRect);
        OriPainter.fillAreaWithSingleColor(g, blockArea, uIAdapterUtil.getGlobalColor("WHITE"));

        OriPainter.drawAreaBorderWithSingleColor(g, blockArea, uIAdapterUtil.getGlobalColor("BLACK_PER4"), 1);

        drawInfoSnippet(g2d, offsetx, (int) blockRect.getWidth() - 2 * space, (int) blockRect.getHeight() - 2 * space);
    }

    private void drawVerticalLine(Graphics2D g2d, int offsetx, int width, int height) {
        // The node radius scales with spacing; space 5 gives 6.
        int radius = (int) (1.2 * space);
        // Row 0 is labelled as the newest entry. Its connector is drawn downward from the badge
        // only when more rows follow, so a one-row table shows just the badge.
        if (row == 0) {
            String newText = uIAdapterUtil.getLocalString("Commu_HistoryInfo_Tip_Newest");
            int textRectWidth = uIAdapterUtil.getStringW(fontSmall, newText) + 2 * space;
            int textRectHeight = uIAdapterUtil.getStringH(fontSmall) + space / 2;
            int textRectX = (width - textRectWidth) / 2;
            int textRectY = (height - textRectHeight) / 2;
            RoundRectangle2D r2d = new RoundRectangle2D.Double(textRectX, textRectY, textRectWidth, textRectHeight, 15, 15);
            Area fillArea = new Area(r2d);
            OriPainter.fillAreaWithSingleColor(g2d, fillArea, uIAdapterUtil.getGlobalColor("DEEP_BLUE"));
            OriPainter.drawStringInAreaCenter(g2d, fillArea, newText, fontSmall, Color.WHITE);
            g2d.setColor(textColor);
            if (totalRow > 1) {
                g2d.drawLine(offsetx + width / 2, textRectY + textRectHeight, offsetx + width / 2, height);
            }
        } else if (row == totalRow - 1) {
            g2d.setColor(textColor);
            g2d.drawLine(offsetx + width / 2, 0, offsetx + width / 2, height / 2 - space);
            // The node centre uses width / 2 without offsetx; it lines up with the line only
            // because paintComponent passes an offsetx of 0.
            OriPainter.fillCircleWithSingleColor(g2d, new Point(width / 2, height / 2), radius, uIAdapterUtil.getGlobalColor("LIGHT_GRAY"));
        } else {
            g2d.setColor(textColor);
            g2d.drawLine(offsetx + width / 2, 0, offsetx + width / 2, height);
            OriPainter.fillCircleWithSingleColor(g2d, new Point(width / 2, height / 2), radius, uIAdapterUtil.getGlobalColor("LIGHT_GRAY"));
        }

    }

    /**
     * 获取中间的组图片
     *
     * @param isSerial 是否是组
     * @return 组图片
     */
    public Image getMiddleImage(boolean isSerial) {
        Image middleImage = null;
        if (isSerial) {
            middleImage = getImage("group_small");
        } else {
            middleImage = getImage("version_small");
        }
        return middleImage;
    }

    private static Image getImage(String name) {
        // Images are looked up under the snapshot folder as "<name>.png".
        return UIAdapterUtil.getInstance().getLocalImage("explorer/content/snapshot/" + name + ".png");
    }

    /**
     * 绘制摘要
     *
     * @param g2d
     * @param offsetx
     * @param width
     * @param height
     */
    private void drawInfoSnippet(Graphics2D g2d, int offsetx, int width, int height) {
        Rectangle iconRect = new Rectangle();

        BufferedImage headImg = null;
        BufferedImage tmpImg = null;
        // When no snapshot is set, the icon for the default data format is used. A snapshot that
        // is set must be a BufferedImage, or the cast throws ClassCastException.
        if (this.getSnapshot() != null) {
            tmpImg = (BufferedImage) this.getSnapshot();
        } else {
            tmpImg = OISEditorTool.createFileTypeSnapshot(OISEditorTool.FILE_IMAGE_SMALL, ToolUtility.DEFAULT_DFORMAT);
        }

        // The icon is scaled so its height matches the snippet height. For example, a 32-pixel
        // icon and a height of 48 give a ratio of 1.5 and a 48x48 thumbnail.
        float ratio = (float) height / tmpImg.getHeight();
        try {
            headImg = Thumbnails.of(tmpImg).size((int) (tmpImg.getWidth() * ratio), (int) (tmpImg.getHeight() * ratio)).asBufferedImage();
        } catch (IOException ex) {
            // A thumbnail failure is only logged, and headImg stays null.
            Logger.getLogger(OIsConnectItem.class.getName()).log(Level.SEVERE, null, ex);
        }
        iconRect.setBounds(2 * space + (int) (0.5 * space) + offsetx, 2 * space, width - space * 2, height);

        int x = iconRect.x;//起始位置
        int y = iconRect.y;
        int imgW = headImg.getWidth();
        int imgH = headImg.getHeight();
        // A right-hand column, one localized four-character width plus five spaces wide, is
        // reserved for the size and updator text.
        int rightCW = uIAdapterUtil.getLocalBaseSize("ISEDITOR_FOUR_WORD_WIDTH") + 5 * space;

        g2d.drawImage(headImg, x, y, imgW, imgH, null);

        g2d.setFont(fontSmall);
        g2d.setPaint(textColor);

        FontMetrics localFontMetrics = g2d.getFontMetrics();
        if (this.text.length() != 0) {
            // The title gets the room left after the icon, the right column and five spaces. For
            // example, 300 - 48 - 80 - 25 = 147 pixels, and longer titles are cut to fit.
            int needWidth = iconRect.width - imgW - rightCW - space * 5;
            String titleText = OPaintTool.cutTextForWidth(this.text, needWidth, localFontMetrics);

            int wordH = localFontMetrics.getHeight();//字体的高度
            x += imgW;//越过图标宽度
            x += space * 2;//再向右移动两个间距

            int wordH2 = uIAdapterUtil.getStringH(fontSmall);//字体的高度
            // This offset centres the title line and the second line together against the icon
            // height.
            int offsety = (headImg.getHeight() - wordH - wordH2) / 2;

            //draw title
            y += offsety;//两行文字在图标内垂直居中
            y += localFontMetrics.getAscent();//textField左边向下移动文字水平基准线到顶端的高度
            y -= space;//向上移动一个间距

            OriPainter.drawString(g2d, titleText, x, y);

            //draw date size
            g2d.setFont(fontDesc);
            g2d.setColor(uIAdapterUtil.getGlobalColor("TEXT_DEEP_GRAY"));
            int sizeTextWidth = uIAdapterUtil.getStringW(fontDesc, this.getDatasize());
            // The size is right-aligned to one space inside the snippet's right edge, on the same
            // baseline as the title.
            OriPainter.drawString(g2d, this.getDatasize(), offsetx + width - sizeTextWidth - space, y);
            y += wordH;//向下移动一行文字的高度
            y += space * 2;//再向下移动两个间距

            //draw update time
            OriPainter.drawString(g2d, this.getUpdatetime(), x, y);

            //draw user
            String updatorText = OPaintTool.cutTextForWidth(data.getUpdator(), rightCW, g2d.getFontMetrics());
            int updatorTextWidth = uIAdapterUtil.getStringW(fontDesc, updatorText);
            OriPainter.drawString(g2d, updatorText, offsetx + width - updatorTextWidth - space, y);
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getActiveRow() {
        return activeRow;
    }

    public void setActiveRow(int activeRow) {
        this.activeRow = activeRow;
    }

    public int getActiveColumn() {
        return activeColumn;
    }

    public void setActiveColumn(int activeColumn) {
        this.activeColumn = activeColumn;
    }

    public int getHoverRow() {
        return hoverRow;
    }

    /**
     * Read by getTableCellRendererComponent together with hoverColumn; the matching cell gets the
     * hover background only on its next render.
     */
    public void setHoverRow(int hoverRow) {
        this.hoverRow = hoverRow;
    }

    public int getHoverColumn() {
        return hoverColumn;
    }

    public void setHoverColumn(int hoverColumn) {
        this.hoverColumn = hoverColumn;
    }

    public Image getSnapshot() {
        return snapshot;
    }

    /**
     * getTableCellRendererComponent overwrites the snapshot on every non-null render, so a value
     * set here lasts only until the next row is rendered.
     */
    public void setSnapshot(Image snapshot) {
        this.snapshot = snapshot;
    }

    public String getText() {
        return text;
    }

    /**
     * The render call overwrites this per row; an empty string makes drawInfoSnippet skip all
     * text, leaving only the icon.
     */
    public void setText(String text) {
        this.text = text;
    }

    public String getDatasize() {
        return datasize;
    }

    public void setDatasize(String datasize) {
        this.datasize = datasize;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public Rectangle getRect() {
        return rect;
    }

    public void setRect(Rectangle rect) {
        this.rect = rect;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
