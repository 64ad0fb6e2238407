/*
 * Draws each cell of an IconTable as a card for one time-flow item. The card has a colored rounded
 * body with a darker top band holding a category icon and the title. Below that come a date line
 * and an optional address line, with anchor, share and delete icons down the right edge.
 * getTableCellRendererComponent runs first for a cell: it reads the table's hover and press state
 * and the cell's IconTableData, reduces a group to its first entry, and stores colors, icon,
 * title, date text and address in fields. paintComponent then draws only from those fields, so one
 * renderer instance serves every cell and paints whatever was configured last. The constructor's
 * functionType decides which right-side icons may appear.
 */
package com.dordenia.app.timeflow.datasync.cloud.faildetails;

import com.dordenia.app.timeflow.client.comp.list.TimeFlowISListUtil;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.IconTable;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTableViewModel;
import com.dordenia.framework.widget.basic.listView.IconTablelCellRenderer;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JTable;

/**
 * All per-cell fields below are overwritten on each configuration call, so configuring and
 * painting a cell must happen as a pair with no other cell configured in between.
 */
public class DataSyncFailDetailsRender extends IconTablelCellRenderer {


    private UIAdapterUtil adapter; // UIAdapter
    private Color background; // 渲染背景色
    private Color foreground; // 渲染前景色
    /**
     * Set per cell from normalAlph or hoverAlph depending on whether the cell is hovered.
     */
    private float backgroudAlph; // 渲染背景透明度
    private float borderAlph; // 渲染边框透明度
    private BufferedImage identityImage; // 事项图标
    private String title; // 事项标题，包含type
    /**
     * Holds the formatted date text, whose shape depends on the node's tfisType.
     */
    private String dates; // 起始时间
    private String address; // 地址名称
    private Font textFont; // 文本字体
    private Font tipFont;
    private Color normalBackground; // 常态渲染背景色
    private Color normalForeground; // 常态渲染前景色
    private Color selectBackground; // 选中渲染背景色
    private Color selectForeground; // 选中渲染前景色
    private Color hoverBackground; // 悬停渲染背景色
    private Color hoverForeground; // 悬停渲染前景色
    private Color normalBorderColor; // 常态渲染边框色
    private Color hoverBorderColor; // 悬停渲染边框色
    private Color selectBorderColor; // 选中渲染边框色
    private float border; // 边框线宽
    private float selectBorderAlph; // 选中渲染边框透明
    private float hoverBorderAlph; // 悬停渲染边框透明
    private float normalBorderAlph; // 常态渲染边框透明
    private float selectAlph; // 选中渲染透明度
    private float hoverAlph; // 悬停渲染透明度
    private float normalAlph; // 常态渲染透明度
    private int defaultRowHeight; // 默认单元格高度
    /**
     * Refreshed from the view model's per-cell height list whenever the row and column are inside
     * the table's size.
     */
    private int curCellHeight; // 当前单元格高度
    private IconTable iconTable; // IconTable组件
    private RoundRectangle2D round;
    private IconTableData tableData;
    private Image functionCellImage; // 功能块渲染图片
    private Image functionCellNormalImage; // 常态功能块渲染图片
    private Image functionCellHoverImage; // 悬停功能块渲染图片
    private Image functionCellClickImage; // 点击功能块渲染图片

    // 日程顶部
    private Font titleFont;
    private Color titleFontColor;
    private Color bgColor;
    private Color bgColorEnd;
    private Color borderColor;
    private BasicStroke borderLine;
    private int titleGap;
    private IconTableViewModel viewModel;
    private TimeFlowISNode tfis;
    private BufferedImage anchorImage;
    private BufferedImage unAnchorImage;
    private BufferedImage shareImage;
    private BufferedImage deleteImage;
    private String type;
    /**
     * Controls the right-side icons: 0 allows anchor, share and delete; 1 allows only the anchor;
     * 2 allows only delete; any other value shows none of them.
     */
    private int functionType;

    /**
     * The card is inset by twice this spacing on every side, so the drawn card is cardWidth minus
     * four spacings wide.
     */
    private int space;
    private int cardWidth;
    private int cardHeight;

    /**
     * Resources are loaded once here, so fonts, colors and sizes stay fixed for the renderer's
     * lifetime.
     */
    public DataSyncFailDetailsRender(int functionType) {
        super();
        this.functionType = functionType;
        loadRes();

    }

    /**
     * Reads sizes, fonts and colors from the shared UIAdapterUtil by key; global keys come from
     * the platform theme, local keys from this module.
     */
    private void loadRes() {
        adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");
        cardWidth = adapter.getLocalBaseSize("TF_LIST_CARD_WIDTH");
        cardHeight = adapter.getLocalBaseSize("TF_LIST_CARD_HEIGHT");
        textFont = adapter.getGlobalFont("SMALL_FONT");
        tipFont = adapter.getLocalFont("DATASYNC_FAIL_REASION");

        selectBackground = adapter.getLocalColor("TIMEFLOWISLIST_CARD_BG");
        selectForeground = adapter.getGlobalColor("BLACK");
        hoverBackground = adapter.getLocalColor("TIMEFLOWISLIST_CARD_BG");
        hoverForeground = adapter.getGlobalColor("WHITE");
        normalBackground = adapter.getGlobalColor("SOFT_BLUE");
        normalForeground = adapter.getGlobalColor("BLACK");
        hoverBorderColor = adapter.getGlobalColor("BLACK");

        // Fixed opacities: normal cells use 0.06 for the fill and 0.1 for the border, hovered
        // cells 0.15 and 0.6.
        backgroudAlph = 0.06f;
        hoverAlph = 0.15f;
        selectAlph = 0.3f;
        normalAlph = 0.06f;
        normalBorderAlph = 0.1f;
        selectBorderAlph = 0.25f;
        hoverBorderAlph = 0.6f;
        normalBorderColor = adapter.getGlobalColor("SOFT_BLUE");
        selectBorderColor = adapter.getGlobalColor("BLACK");
        border = 1;

        // calculateCellHeight also returns this value, so every cell gets the same height.
        defaultRowHeight = UIAdapterUtil.getInstance().getLocalBaseSize("TF_LIST_BLOCK_HEIGHT");
        curCellHeight = defaultRowHeight;
        functionCellImage = functionCellNormalImage;

        // The delete, share and marked-anchor icons come from static fields of TimeFlowISListUtil;
        // only the unmarked icon is loaded here from a resource path.
        deleteImage = TimeFlowISListUtil.deleteImage;
        shareImage = TimeFlowISListUtil.shareImage;
        anchorImage = TimeFlowISListUtil.markImage;
        unAnchorImage = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/unmark.png");
    }

    /**
     * Stores everything paintComponent needs and returns this renderer. The table must be an
     * IconTable and a non-null value must be an IconTableData, or the casts throw
     * ClassCastException.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // 获取IconTable组件以及其viewModel
        iconTable = (IconTable) table;
        viewModel = iconTable.getViewModel();

        // 获取当前单元格的高度
        if (!iconTable.isOutOfMaxSize(row, column)) {
            int index = iconTable.getLinearIndex(row, column);
            curCellHeight = viewModel.getCellHeightList().get(index);
        }

        // A null value clears tableData, which makes paintComponent return without drawing
        // anything.
        if (value == null) {
            tableData = null;
        } else {
            tableData = (IconTableData) value;

            // Pressed is tested before hover, so a cell that is both pressed and hovered gets the
            // click image.
            if (tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
                // 功能块渲染
                if (iconTable.getPressedRowIndex() == row && iconTable.getPressedColumnIndex() == column) {
                    // 功能块被点击时
                    functionCellImage = functionCellClickImage;
                } else if (iconTable.getHoverRowIndex() == row && iconTable.getHoverColumnIndex() == column) {
                    // 功能块被悬停时
                    functionCellImage = functionCellHoverImage;
                } else {
                    functionCellImage = functionCellNormalImage;
                }
            } else {
                // 数据渲染
                // 设置渲染背景和前景色
                if (iconTable.getHoverRowIndex() == row && iconTable.getHoverColumnIndex() == column) {
                    // 块元素被悬停时
                    if (value != null) {
                        background = hoverBackground;
                        backgroudAlph = hoverAlph;
                        borderAlph = hoverBorderAlph;
                        borderColor = hoverBorderColor;
                    }
                } else {
                    // 块元素处于常态时
                    background = normalBackground;
                    backgroudAlph = normalAlph;
                    borderAlph = normalBorderAlph;
                    borderColor = normalBorderColor;
                }
                // The foreground is the normal color in both the hover and normal states.
                foreground = normalForeground;
            }

            // A group is drawn exactly as its first entry by re-entering this method with that
            // entry and the same row and column, so its hover result matches. get(0) requires the
            // sub list to hold at least one entry.
            if (tableData.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {
                // 分组数据，取第一条
                List<IconTableData> list = tableData.getSubList();
                IconTableData itableData = list.get(0);
                TimeFlowISNode isv = (TimeFlowISNode) itableData
                        .getBusinessData();
                return getTableCellRendererComponent(table, itableData, isSelected, hasFocus, row, column);

            } else if (tableData.getDataType().equals(IconTableData.IconTableDataType.DATA)) {
                // tfis must be stored before getIdentityImage runs, because that method reads the
                // field to choose the icon for category [2011].
                TimeFlowISNode isv = (TimeFlowISNode) tableData.getBusinessData();
                tfis = isv;
                type = isv.getCategories();
                initISColor(isv);
                identityImage = getIdentityImage(isv.getCategories());
                // 绘制块标题
                title = TimeFlowUtils.getTimeFlowISTitle(isv.getCategories(), isv.getTitle(), isv.getTfisType());
                // Only calendar type "1" selects lunar dates; null or any other value keeps solar.
                String calendartype = isv.getCalendarType();
                // 阳历
                boolean calendar = true;
                if (calendartype != null) {
                    // 阴历
                    if (calendartype.equals("1")) {
                        calendar = false;
                    }
                }
                // 绘制起始时间
                SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                // Type 3 shows a range. When both ends fall on the same day, the day is written
                // once: a start at 09:00 and an end at 10:30 on day D give "D 09:00-10:30".
                // Otherwise both full date-times are joined with "-". Splitting on the single
                // space in the pattern separates date from time.
                if (isv.getTfisType() == 3) {
                    String[] starts = dateTimeFormat.format(isv.getStartDate()).split(" ");
                    String[] ends = dateTimeFormat.format(isv.getEndDate()).split(" ");
                    StringBuilder builder = new StringBuilder();
                    if (starts[0].equalsIgnoreCase(ends[0])) {
                        dates = builder.append(starts[0]).append(" ").append(starts[1]).append("-")
                                .append(ends[1]).toString();
                    } else {
                        dates = builder.append(starts[0]).append(" ").append(starts[1]).append("-")
                                .append(ends[0]).append(" ").append(ends[1]).toString();
                    }
                } else if (isv.getTfisType() == 1) {
                    if (calendar) {
                        dates = dateFormat.format(isv.getStartDate());
                    } else {
                        dates = ChineseCalendarUtils.solarToLunar(isv.getStartDate());
                    }
                } else if (isv.getTfisType() == 2) {
                    dates = dateTimeFormat.format(isv.getStartDate());
                } else {
                    dates = dateTimeFormat.format(isv.getStartDate());
                }
                // A null address is allowed; paintComponent then skips the address line.
                address = isv.getAddress();

            } else if (tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
                // 功能块数据渲染
                TimeFlowISNode isv = (TimeFlowISNode) tableData.getBusinessData();
                // 日程名
                title = isv.getTitle();
            }
        }
        // Returning this makes the table paint the cell through paintComponent with the state
        // stored above.
        return this;
    }

    /**
     * Draws the card from the fields set by the last getTableCellRendererComponent call; tfis,
     * identityImage and the color fields must already be set for a data node.
     */
    @Override
    public void paintComponent(Graphics g) {
        // 数据为空, 不渲染
        if (tableData == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int x = 0;
        int y = 0;
        int width = getWidth();
        int height = getHeight();

        // With space 5, cardWidth 200 and cardHeight 90: gap is 10, the card is 180 by 70, and
        // each third-height band is 23, since 70 / 3 truncates.
        int gap = space * 2;
        int realCardWidth = cardWidth - 2 * gap;
        int realCardHeight = cardHeight - 2 * gap;
        // The stroke and composite are saved and put back before the card is drawn, so the card
        // itself is painted with the incoming stroke at full opacity.
        Stroke stroke = g2d.getStroke();
        g2d.setStroke(new BasicStroke(border));

        g.setColor(background);
        Composite composite = g2d.getComposite();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, backgroudAlph));
        g2d.setColor(borderColor);
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, borderAlph));
        g2d.setComposite(composite);
        g2d.setStroke(stroke);
        g2d.setFont(textFont);
        x += gap;
        y += gap;

        // The body is a rounded rectangle with 9-pixel corner arcs filled with the type's main
        // color.
        Area nodeInnerRectangle = new Area(
                new RoundRectangle2D.Float(x, y, realCardWidth, realCardHeight, 9f, 9f));
        g2d.setColor(bgColor);
        g2d.fill(nodeInnerRectangle);

        // The top band is painted over the body in the darker end color, with the same corners,
        // covering the first third of the card.
        Area nodeUpperRectangle = new Area(
                new RoundRectangle2D.Float(x, y, realCardWidth, realCardHeight / 3, 9f, 9f));
        g2d.setColor(bgColorEnd);
        g2d.fill(nodeUpperRectangle);

        int tempX = x + space;
        // Centers the icon vertically in the top band: (band height - icon height) / 2.
        int tempY = y + (realCardHeight / 3 - identityImage.getHeight()) / 2;
        // 绘制图标
        g2d.drawImage(identityImage, tempX, tempY, this);

        // 绘制标题
        g2d.setFont(titleFont);
        tempX = tempX + identityImage.getWidth() + space;
        // Places the baseline so the font's full height is centered in the top band; adding the
        // ascent converts the top of the text box into a baseline.
        tempY = y + (realCardHeight / 3 - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent();
        // The width left for the title excludes the left icon, the anchor icon and three spacings,
        // so the title cannot run under the anchor.
        int maxTextLength = realCardWidth - 3 * space - identityImage.getWidth() - anchorImage.getWidth();
        // The fitted title is written back into the field, so a repaint without a new
        // configuration starts from the fitted text.
        title = OPaintTool.fetchReadStringInArea(title.trim(), maxTextLength,
                g2d.getFontMetrics(g2d.getFont()));
        g2d.setColor(titleFontColor);
        OriPainter.drawString(g2d, title, tempX, tempY);

        g2d.setFont(textFont);
        tempX = x + space;
        // The date line sits one band below the title baseline and starts at the left padding, not
        // after the icon.
        tempY += realCardHeight / 3;
        OriPainter.drawString(g2d, dates, tempX, tempY);

        // The address takes the third band only when it is non-null and the category string lacks
        // "1256". Its width reserves room for the delete icon in the same band.
        if (address != null && !tfis.getCategories().contains("1256")) {
            int maxAddressLength = realCardWidth - 3 * space - deleteImage.getWidth();
            address = OPaintTool.fetchReadStringInArea(address.trim(), maxAddressLength,
                    g2d.getFontMetrics(g2d.getFont()));
            tempY += realCardHeight / 3;
            OriPainter.drawString(g2d, address, tempX, tempY);
        }

        // 绘制锚标
        tempX = x + realCardWidth - space - anchorImage.getWidth();
        tempY = y + (realCardHeight / 3 - anchorImage.getHeight()) / 2;
        if (TimeFlowISListUtil.anchorEnable(tfis) && (functionType == 1
                || functionType == 0)) {
            if (TimeFlowISListUtil.isAnchor(tfis)) {
                // 日程已标记
                g2d.drawImage(anchorImage, tempX, tempY, this);
            } else {
                // 日程未标记
                g2d.drawImage(unAnchorImage, tempX, tempY, this);
            }
        }
        // 绘制分享
        tempX = x + realCardWidth - space - shareImage.getWidth();
        // The share icon is centered in the middle band and is drawn only for functionType 0 when
        // shareEnable allows it.
        tempY = y + (realCardHeight / 3 - shareImage.getHeight()) / 2 + realCardHeight / 3;
        if (TimeFlowISListUtil.shareEnable(tfis) && functionType == 0) {
            // 日程可以分享
            g2d.drawImage(shareImage, tempX, tempY, this);
        }
        // 绘制删除
        tempX = x + realCardWidth - space - deleteImage.getWidth();
        // The delete icon is centered in the bottom band; realCardHeight * 2 / 3 is its top, 46
        // for a 70-pixel card.
        tempY = y + (realCardHeight / 3 - deleteImage.getHeight()) / 2 + realCardHeight * 2 / 3;
        if (functionType == 2
                || functionType == 0) {
            // 日程可以删除
            g2d.drawImage(deleteImage, tempX, tempY, this);
        }
    }

    /**
     * Ignores the data, so rows never grow to fit content.
     */
    @Override
    public int calculateCellHeight(Object data) {
        return defaultRowHeight;
    }

    /**
     * Picks an icon by testing bracketed codes in the category string in a fixed order, and the
     * first match wins: a string holding both [2005] and [2021] gets the [2005] icon. No match
     * falls back to the [2005] icon.
     */
    private BufferedImage getIdentityImage(String infocat) {
        BufferedImage nodeIdentityIcon;
        if (infocat.contains("[2005]")) {
            // 待办事项
            nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/daibanshixiang.png");
        } else if (infocat.contains("[2015]")) {
            // 通知通告
            nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/tongzhitonggao.png");
        } else if (infocat.contains("[2002]")) {
            // 通讯录
            nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/tongxunlu.png");
        } else if (infocat.contains("[2003]")) {
            // 纪念日
            nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/memorial.png");
        } else if (infocat.contains("[2021]")) {
            // 日程
            nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/shijianjihua.png");
        } else if (infocat.contains("[2011]")) {
            // [2011] uses the [2002] icon unless the stored node has tfisType 2 and the category
            // also holds [1580].
            nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/tongxunlu.png");
            if (tfis != null) {
                if (tfis.getTfisType() == 2) {
                    if (infocat.contains("[1580]")) {
                        // 任务档案（资料）
                        nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/renwudanganziliao.png");
                    }
                }
            }
        } else if (infocat.contains("[2007]")) {
            // 账户
            nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/zhanghuziliao.png");
        } else {
            nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/daibanshixiang.png");
        }

        return nodeIdentityIcon;
    }

    /**
     * Sets the body, band and border colors by tfisType. Types 3 and 4 use a separate palette for
     * anchored nodes, and an unanchored type 3 node whose source is "1" gets a lighter band. For
     * any other type, the color fields keep the values from the previous cell.
     */
    private void initISColor(TimeFlowISNode tfis) {
        borderLine = new BasicStroke(2f);
        switch (tfis.getTfisType()) {
            case 1:
                bgColor = new Color(246, 171, 51);
                bgColorEnd = new Color(211, 115, 30);
                borderColor = new Color(206, 234, 246);
                break;
            case 2:
                bgColor = new Color(240, 128, 128);
                bgColorEnd = new Color(201, 54, 54);
                borderColor = new Color(255, 255, 146);
                break;
            case 3:
                if (tfis.isAnchor()) {
                    bgColor = new Color(57, 174, 160);
                    bgColorEnd = new Color(54, 132, 110);
                    borderColor = new Color(206, 234, 246);
                } else {
                    bgColor = new Color(40, 168, 194);
                    if (tfis.getSource() != null && tfis.getSource().equals("1")) {
                        bgColorEnd = new Color(40, 224, 207);
                    } else {
                        bgColorEnd = new Color(29, 127, 160);
                    }
                    borderColor = new Color(255, 255, 255);
                }
                break;
            case 4:
                if (tfis.isAnchor()) {
                    bgColor = new Color(69, 142, 120);
                    bgColorEnd = new Color(54, 132, 110);
                    borderColor = new Color(206, 234, 246);
                } else {
                    bgColor = new Color(38, 189, 119);
                    bgColorEnd = new Color(7, 179, 100);
                    borderColor = new Color(255, 255, 255);
                }
                break;
            default:
                break;
        }

        // The title font and color are the same for every type.
        titleFont = adapter.getGlobalFont("SMALL_FONT");
        titleFontColor = adapter.getGlobalColor("WHITE");
    }

    /**
     * Builds a rounded rectangle one pixel smaller than the given width and height so a one-pixel
     * stroke stays inside the bounds; the corner size comes from the global ROUND_CORNER_SIZE
     * setting.
     */
    private void createRoundRectangle(int x, int y, int width, int height) {
        round = new RoundRectangle2D.Double(x, y, width - 1, height - 1,
                adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"), adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"));

    }
}
