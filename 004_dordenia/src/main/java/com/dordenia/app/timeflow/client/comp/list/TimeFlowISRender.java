/*
 * Renders one cell of an IconTable as a time-flow card. getTableCellRendererComponent reads the
 * cell's IconTableData, keeps the last TimeFlowISNode of its array, chooses selected, hover or
 * normal colours and turns the node into display strings held in fields. paintComponent later
 * paints only from those fields, so the two calls must run in that order for each cell. paintCard
 * draws the outer highlight, one or three stacked card shapes and the checkbox position, then
 * shifts the origin so paintContent can lay out the title, date, detail lines and function icons
 * in card-local coordinates. The search key and its colours come from the setters and drive
 * highlighting in paintHighlightText and paintHighlightDate.
 */
package com.dordenia.app.timeflow.client.comp.list;

import com.dordenia.app.timeflow.client.comp.list.TimeFlowListConfig.ApplyEnum;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListConfig.FunctionEnum;
import com.dordenia.app.timeflow.client.comp.timeview.ResourceUtil;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.IconTable;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTableData.IconTableDataType;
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
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * 时间流管理项渲染器 管理项平铺渲染器
 */
public class TimeFlowISRender extends IconTablelCellRenderer {

    // 需要的图片，颜色，字体等资源
    private UIAdapterUtil adapter;

    // 定义背景以及前景色随状态改变以及与随父类一直的变量
    private Color background, foreground;
    // 选项背景透明度
    private float backgroudAlph;
    /**
     * Alpha used for the outer outline in paintCard; it is set together with borderColor for the
     * selected, hover and normal states.
     */
    private float borderAlph;
    // 身份图片
    private BufferedImage identityImage;
    // 标题 日期 地址
    private String title, dates, address, sharedPerson, destpersonname,
            labelpersonname, affipersonal, note;
    // 字体
    private Font textFont, textBoldFont;
    // 普通背景色,字体颜色 选中背景色,字体颜色 悬停选中背景色,字体颜色
    private Color normalBackground, normalForeground, selectBackground,
            selectForeground, hoverBackground, hoverForeground,
            normalBorderColor, hoverBorderColor, selectBorderColor;
    // 描边
    private float border;
    /**
     * Outline alphas per state: hover is the most opaque at 0.6, selected is 0.25 and normal is
     * the faintest at 0.1.
     */
    private float selectBorderAlph, hoverBorderAlph, normalBorderAlph;
    // 选中背景透明度,悬停背景透明度,普通背景透明度
    private float selectAlph, hoverAlph, normalAlph;
    // 单元格默认高度
    private int defaultRowHeight;
    // 单元格高度
    private int curCellHeight;
    // 操作按钮所在单元格背景 普通背景 悬停背景 点击背景
    private Image functionCellImage, functionCellNormalImage,
            functionCellHoverImage, functionCellClickImage;
    // 标题字体
    private Font titleFont, titleBoldFont;
    // 标题前景色
    private Color titleFontColor;
    // 背景色
    private Color bgColor, bgColorEnd;
    // 边框颜色
    private Color borderColor;
    private BasicStroke borderLine;
    // 当前所有的时间流项流
    private TimeFlowISNode[] nodeArr;
    // 最新的一个时间流项
    private TimeFlowISNode node;

    // 定位图片 非定位图片 分享图片 删除图片 会话图片 快速处理图片 更多
    private BufferedImage anchorImage, unAnchorImage, shareImage, deleteImage,
            talkImage, quickdoImage, moreImage;
    // 事件类型
    private String type;
    /**
     * Supplies showCheck, the apply type and the function array; the array's length sets how many
     * rows the card is split into.
     */
    private TimeFlowListConfig config;

    /**
     * Base spacing read from the adapter; gaps, paddings and the offset of stacked cards are all
     * multiples of it.
     */
    private int space;
    /**
     * Size of a single card shape; paintCard adds space to both dimensions when several nodes are
     * stacked.
     */
    private int cardWidth, cardHeight;

    /**
     * Checkbox icons; their size is also used to centre the card when showCheck is on.
     */
    private ImageIcon ck_normal, ck_select;
    /**
     * Child label that shows the checkbox; paintCard sets its bounds, and
     * getTableCellRendererComponent sets its icon and visibility.
     */
    private JLabel ck;

    // 搜索关键字及高亮颜色
    private String key;
    /**
     * Text colour for a matched key, used in paintHighlightText and paintHighlightDate.
     */
    private Color keyColor;
    /**
     * Fill colour drawn behind a matched key before the text is painted over it.
     */
    private Color keyBgColor;

    /**
     * Resources are loaded once here, so each renderer instance holds its own fonts, colours and
     * images.
     */
    public TimeFlowISRender(TimeFlowListConfig config) {
        this.config = config;
        loadRes();
    }

    /**
     * Fills every resource field from the UIAdapterUtil singleton and from the shared constants in
     * TimeFlowListUtil.
     */
    private void loadRes() {
        adapter = UIAdapterUtil.getInstance();

        space = adapter.getGlobalBaseSize("SPACING");
        // The card width uses TimeFlowListUtil.cardWidthSearch, not a separate width per apply
        // type.
        cardWidth = TimeFlowListUtil.cardWidthSearch;
        cardHeight = TimeFlowListUtil.cardHeight;

        // 文本字体
        textFont = adapter.getLocalFont("CARD_BODY_FONT");
        textBoldFont = adapter.getLocalFont("CARD_BODY_FONT_BOLD");
        // 背景选中前景色
        selectBackground = adapter.getLocalColor("TIMEFLOWISLIST_CARD_BG");
        // Selected and hover states share the same card background colour and differ only in alpha
        // and outline.
        selectForeground = adapter.getGlobalColor("BLACK");
        hoverBackground = adapter.getLocalColor("TIMEFLOWISLIST_CARD_BG");
        hoverForeground = adapter.getGlobalColor("WHITE");
        normalBackground = adapter.getGlobalColor("SOFT_BLUE");
        normalForeground = adapter.getGlobalColor("BLACK");

        hoverBorderColor = adapter.getGlobalColor("BLACK");

        // Initial value only; every data cell overwrites backgroudAlph with the alpha of its
        // state.
        backgroudAlph = 0.06f;
        hoverAlph = 0.15f;
        selectAlph = 0.3f;
        // 普通背景透明度
        normalAlph = 0.06f;
        normalBorderAlph = 0.1f;
        selectBorderAlph = 0.25f;
        hoverBorderAlph = 0.6f;

        normalBorderColor = adapter.getGlobalColor("SOFT_BLUE");
        selectBorderColor = adapter.getGlobalColor("BLACK");

        border = 1.0f;

        // calculateCellHeight returns this value for every row; curCellHeight starts from it.
        defaultRowHeight = TimeFlowListUtil.cellHeight;
        curCellHeight = defaultRowHeight;

        // 操作按钮所在单元格所有背景
        functionCellImage = functionCellNormalImage;

        // 操作按钮
        moreImage = TimeFlowListUtil.moreImage;
        deleteImage = TimeFlowListUtil.deleteImage;
        shareImage = TimeFlowListUtil.shareImage;
        talkImage = TimeFlowListUtil.talkImage;
        anchorImage = TimeFlowListUtil.markImage;
        quickdoImage = TimeFlowListUtil.quickdoImage;

        // Drawn by paintAnchor in place of anchorImage when the node is not anchored.
        unAnchorImage = (BufferedImage) adapter
                .getLocalImage("/timeflow/content/block/func_unmark_hover.png");

        ck_normal = new ImageIcon(
                adapter.getLocalImage("/timeflow/content/block/unchecked.png"));
        ck_select = new ImageIcon(
                adapter.getLocalImage("/timeflow/content/block/checked.png"));
        // The label starts hidden and is added as a child of the renderer; only data cells with
        // showCheck on make it visible.
        ck = new JLabel();
        ck.setOpaque(false);
        ck.setVisible(false);
        add(ck);
    }

    /**
     * Called for each cell before it is painted and returns this renderer with its fields filled
     * for that cell. Only IconTable instances are handled. Any other table, a null value, a
     * non-DATA entry or an empty node array clears nodeArr and node and hides the checkbox, so
     * paintCard draws nothing.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {

        if (table != null && (Object) table instanceof IconTable) {
            IconTable iconTable = (IconTable) (Object) table;
            final IconTableViewModel viewModel = iconTable.getViewModel();

            // The cell height comes from the view model's per-cell list at the cell's linear
            // index, and only for cells inside the table's max size.
            if (!iconTable.isOutOfMaxSize(row, column))
                curCellHeight = (Integer) viewModel.getCellHeightList().get(
                        iconTable.getLinearIndex(row, column));

            // A null value marks an empty grid slot; clearing nodeArr makes paintCard return at
            // once.
            if (value == null) {
                nodeArr = null;
                node = null;
                ck.setVisible(false);
                return this;
            }

            IconTableData tableData = (IconTableData) value;
            // Checkbox visibility follows the config; it is hidden again below if the node array
            // turns out to be empty.
            ck.setVisible(config.isShowCheck());
            if (tableData.getDataType().equals(IconTableDataType.DATA)) {
                // 设置背景以及前景色
                if (isSelected && config.getApplyType() != ApplyEnum.Syncfail) {
                    background = selectBackground;
                    foreground = selectForeground;
                    backgroudAlph = selectAlph;
                    borderAlph = selectBorderAlph;
                    borderColor = selectBorderColor;
                    ck.setIcon(ck_select);

                } else {
                    // Hover must match both the row and the column, because each grid cell holds
                    // its own card.
                    if (iconTable.getHoverRowIndex() == row
                            && iconTable.getHoverColumnIndex() == column) {
                        // 鼠标悬停=====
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
                    // Hover and normal share the normal foreground; only the selected state uses
                    // selectForeground.
                    foreground = normalForeground;
                    ck.setIcon(ck_normal);
                }

                // The business data must be a TimeFlowISNode array; more than one element makes
                // paintCard draw a stacked card.
                nodeArr = (TimeFlowISNode[]) tableData.getBusinessData();


                if (nodeArr == null || nodeArr.length < 1) {
                    nodeArr = null;
                    node = null;
                    ck.setVisible(false);
                    return this;
                }

                // Only the last node of the array supplies the content that is shown.
                TimeFlowISNode isv = nodeArr[nodeArr.length - 1];

                node = isv;
                type = isv.getCategories();

                // initISColor runs after the state colours and assigns borderColor again, so the
                // outer outline in paintCard uses the item-type colour while borderAlph still
                // comes from the state.
                initISColor(isv);

                // 图标
                identityImage = getIdentityImage(isv.getCategories());
                // 标题
                title = TimeFlowUtils.getTimeFlowISTitle(isv.getCategories(), isv.getTitle(),
                        isv.getTfisType());

                // 日期
                String calendartype = isv.getCalendarType();
                // A calendar type of "1" means lunar; it only affects type 1 items, whose date is
                // then converted with ChineseCalendarUtils.
                boolean calendar = true;// 默认是公历
                if (calendartype != null && calendartype.equals("1")) {
                    calendar = false;// 农历
                }
                // Splitting the "yyyy/MM/dd HH:mm" output on the space gives [date, time], which
                // the range builders below index as [0] and [1].
                SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

                // Type 5 builds a start-end range. With start type 0 and both ends on the same day
                // D, times 08:00 and 09:40 give "D 08:00-09:40". A different end day repeats the
                // end date, and an end type of 1 leaves only "D 08:00-".
                if (isv.getTfisType() == 5) {
                    String[] starts = dateTimeFormat.format(isv.getStartDate()).split(" ");
                    String[] ends = dateTimeFormat.format(isv.getEndDate()).split(" ");

                    StringBuilder builder = new StringBuilder();
                    if (isv.getStartType() == 1) {// 全天
                        builder.append(starts[0]);
                    } else {
                        builder.append(starts[0]).append(" ").append(starts[1]).append("-");
                    }
                    if (isv.getEndType() != 1) {
                        if (starts[0].equalsIgnoreCase(ends[0]) && isv.getStartType() == 0)
                            builder.append(ends[1]);
                        else
                            builder.append(ends[0]).append(" ").append(ends[1]);
                    }
                    dates = builder.toString();

                    // 解析课程对应的星期
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(isv.getStartDate());
                    // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the key suffix runs from 0 to 6,
                    // and Sunday maps to TimeFlow_DayOfWeek_0.
                    int weekIndex = cal.get(Calendar.DAY_OF_WEEK);
                    String weekDay = adapter.getLocalString("TimeFlow_DayOfWeek_"
                            + (weekIndex - 1));
                    dates += " " + weekDay;

                    // 节次
                    String sectionStr = isv.getSection();
                    // The section is a comma list and only its first and last items are used:
                    // "3,4,5" becomes "3-5" and a single "2" stays "2", then it is put into the
                    // localized pattern.
                    if (sectionStr != null) {
                        String[] strArr = sectionStr.split(",");
                        String section = "";

                        if (strArr[0].equals(strArr[strArr.length - 1])) {
                            section = strArr[0];
                        } else {
                            section = strArr[0] + "-" + strArr[strArr.length - 1];
                        }
                        String text = adapter.getLocalString("TimeFlow_Info_Section");
                        text = String.format(text, section);
                        dates += " " + text;
                    }

                } else if (isv.getTfisType() == 3) {
                    String unsetStr = adapter.getLocalString("TimeFlow_Info_Unset");

                    String[] starts = dateTimeFormat.format(isv.getStartDate()).split(" ");
                    String[] ends = dateTimeFormat.format(isv.getEndDate()).split(" ");

                    StringBuilder builder = new StringBuilder();

                    if (isv.getStartType() == 2) {// 未设置
                        builder.append(unsetStr).append("-");
                    } else if (isv.getStartType() == 1) {// 全天
                        builder.append(starts[0]).append(" ").append(unsetStr).append("-");
                    } else {
                        builder.append(starts[0]).append(" ").append(starts[1]).append("-");
                    }
                    if (isv.getEndType() == 2) {// 未设置
                        builder.append(unsetStr);
                    } else if (isv.getEndType() == 1) {// 全天
                        builder.append(ends[0]).append(" ").append(unsetStr);
                    } else {
                        if (starts[0].equalsIgnoreCase(ends[0]) && isv.getStartType() == 0)
                            builder.append(ends[1]);
                        else
                            builder.append(ends[0]).append(" ").append(ends[1]);
                    }
                    dates = builder.toString();
                } else if (isv.getTfisType() == 1) {
                    if (calendar) {// 公历
                        dates = dateFormat.format(isv.getStartDate());
                    } else {
                        dates = ChineseCalendarUtils.solarToLunar(isv
                                .getStartDate());
                    }
                } else if (isv.getTfisType() == 2) {
                    dates = dateTimeFormat.format(isv.getStartDate());
                } else {
                    dates = dateTimeFormat.format(isv.getStartDate());
                }

                // 地点
                address = isv.getAddress();
                // For type 5 the label person's name is appended to the address; a full-width
                // comma is added only when both parts are non-blank, so "A" and "B" give "A，B".
                if (isv.getTfisType() == 5) {
                    if (address != null && !address.trim().isEmpty()
                            && isv.getLabelPersonName() != null
                            && !isv.getLabelPersonName().trim().isEmpty()) {
                        address += "，";
                    }
                    if (isv.getLabelPersonName() != null) {
                        address = (address == null ? "" : address) + isv.getLabelPersonName();
                    }
                }

                // 分享人
                sharedPerson = isv.getSharedPerson();
                // These person fields and the note are only drawn by the Search branch of
                // paintContent.
                labelpersonname = isv.getLabelpersonname();
                affipersonal = isv.getAffipersonal();
                destpersonname = isv.getDestpersonname();
                // 备注
                note = isv.getNote();
            } else {
                nodeArr = null;
                node = null;
                ck.setVisible(false);
            }
        } else {
            nodeArr = null;
            node = null;
            ck.setVisible(false);
        }
        return this;
    }

    /**
     * Lays out one cell. Worked example with width 400, a card of 300, gap 10 and no checkbox:
     * wInterval is (400-300-20)/2 = 40, so the outline spans 40 to 360 and leaves 40 pixels on
     * each side. With a checkbox, the icon width and one more gap are taken out first, and the
     * card starts after them.
     */
    private void paintCard(Graphics2D g2d) {
        if (nodeArr == null || nodeArr.length < 1)
            return;
        int x = 0, y = 0;
        int gap = space * 2;
        int width = getWidth();
        int realCardWidth = cardWidth;
        int realCardHeight = cardHeight;
        // Stacked cards need room for the back copies, which are offset by up to space, so the
        // outline grows by space in both directions.
        if (nodeArr != null && nodeArr.length > 1) {
            realCardWidth += space;
            realCardHeight += space;
        }

        int wInterval = 0;
        if (config.isShowCheck()) {
            wInterval = (width - realCardWidth - ck_normal.getIconWidth() - 3 * gap) / 2;
            // The checkbox is centred vertically on the outline, which runs from gap to
            // gap+realCardHeight+2*gap; that midpoint is (realCardHeight+4*gap)/2.
            ck.setBounds(x + wInterval, (realCardHeight + gap * 4 - ck_normal.getIconHeight()) / 2,
                    ck_normal.getIconWidth(), ck_normal.getIconHeight());

            x = wInterval + gap + ck_normal.getIconWidth();
            y = gap;
        } else {
            // Hidden here as well, because the label is a child component and would otherwise keep
            // its earlier visibility.
            ck.setVisible(false);
            wInterval = (width - realCardWidth - 2 * gap) / 2;

            x = wInterval;
            y = gap;
        }

        // The outer shape is the state highlight: it is filled with the state background at the
        // state alpha and outlined at borderAlph, and the saved composite is then restored so the
        // card itself is drawn opaque.
        RoundRectangle2D round = createRoundRectangle(x, y, realCardWidth + 2
                * gap, realCardHeight + 2 * gap);

        Stroke stroke = g2d.getStroke();
        g2d.setStroke(new BasicStroke(border));
        g2d.setColor(background);

        Composite composite = g2d.getComposite();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                backgroudAlph));

        g2d.fill(round);
        g2d.setColor(borderColor);
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                borderAlph));
        g2d.draw(round);
        g2d.setComposite(composite);
        g2d.setStroke(new BasicStroke(border / 2.0f));

        // The card shapes sit one gap inside the highlight outline.
        x += gap;
        y += gap;

        // The back copies are drawn first, at offsets space and space/2, so the front card at (x,
        // y) covers all but their lower-right edges.
        if (nodeArr != null && nodeArr.length > 1) {
            paintBoderAndShape(g2d, x + space, y + space);
            paintBoderAndShape(g2d, x + space / 2, y + space / 2);
        }
        paintBoderAndShape(g2d, x, y);

        // The stroke is restored before the content is drawn, and the translation lets
        // paintContent and the function painters use (0,0) as the card's top-left; the translation
        // is undone afterwards.
        g2d.setStroke(stroke);
        g2d.translate(x, y);
        paintContent(g2d);
        g2d.translate(-x, -y);
    }

    /**
     * Draws one card body in bgColor with a thin white edge, then covers the title band in
     * bgColorEnd. The band height is cardHeight divided by the number of functions, plus space;
     * for example 80/4+5 = 25. The config must list at least one function, or the integer division
     * throws ArithmeticException.
     */
    private void paintBoderAndShape(Graphics2D g2d, int x, int y) {

        Area innerRect = new Area(new RoundRectangle2D.Float(x, y, cardWidth,
                cardHeight, 9, 9));
        g2d.setColor(bgColor);
        g2d.fill(innerRect);

        g2d.setStroke(new BasicStroke(border / 2.0f));
        g2d.setColor(Color.WHITE);
        g2d.draw(innerRect);

        // 第一行的高度为卡片高度按功能行数均分+SPACING
        int row = config.getFunctions().length;
        int firstRowH = cardHeight / row + space;

        // 上下焦点色
        Area upperRect = new Area(new RoundRectangle2D.Float(x, y, cardWidth,
                firstRowH, 9, 9));
        g2d.setColor(bgColorEnd);
        g2d.fill(upperRect);

    }

    /**
     * Draws the card's text and icons relative to its top-left corner. Below the title band, the
     * remaining height is split into function-count minus one equal rows, so the config needs at
     * least two functions here. The title goes in the band, the date in the first row, and the
     * countdown, search lines or address in the second, with each function icon at the right end
     * of its own row.
     */
    private void paintContent(Graphics2D g2d) {
        int x = 0, y = 0;
        int tempX, tempY;
        int row = config.getFunctions().length;
        int firstRowH = cardHeight / row + space;
        int maxaddress = cardWidth - 3 * space;
        ApplyEnum apply = config.getApplyType();

        FunctionEnum[] functions = config.getFunctions();
        // When a Talk icon will be shown, rows below the title shift their icons left by the width
        // of "99", measured in the font current at this point, to leave room for the message
        // count.
        int talkNumW = 0;
        if (TimeFlowListUtil.hasFunc(functions, FunctionEnum.Talk)
                && TimeFlowListUtil.talkEnable(node)) {
            talkNumW = g2d.getFontMetrics().stringWidth("99");
        }
        // A completed node gets a check mark over the rows below the title band, inset by space
        // top and bottom.
        if(node.isCompleted()) {
            drawCompletedIcon(g2d, x, y + firstRowH + space, cardWidth, cardHeight - firstRowH - space * 2,
                    adapter.getLocalBaseSize("TF_TODO_COMPLETE_STROKE"));
        }

        // 处理标题以及图标
        tempX = x + space;
        // The icon is centred vertically in the title band.
        tempY = y + (firstRowH - identityImage.getHeight()) / 2;

        g2d.drawImage(identityImage, tempX, tempY, this);
        g2d.setFont(titleFont);
        tempX += identityImage.getWidth() + space;
        // The baseline is the band top plus half the spare height plus the ascent, which centres
        // the text: a band of 25 and a font of height 15 with ascent 12 give 5+12 = 17.
        tempY = y + (firstRowH - g2d.getFontMetrics().getHeight()) / 2
                + g2d.getFontMetrics().getAscent();

        // The title width is the card width minus the left pad, icon, gap and right pad; when a
        // function occupies the title row, one icon width plus the talk-count width is also
        // removed.
        int maxTextLength = cardWidth - 3 * space - identityImage.getWidth();
        if (row >= 1 && config.getFunctions()[0] != FunctionEnum.None) {
            maxTextLength -= (anchorImage.getWidth() + talkNumW);
        }
        g2d.setColor(titleFontColor);
        paintHighlightText(g2d, title.trim(), tempX, tempY, maxTextLength, key);

        // Example: cardHeight 80, band 25 and four functions give (80-25)/3 = 18 pixels for each
        // lower row.
        int secordRowH = (cardHeight - firstRowH) / (row - 1);

        // 处理事件显示时间
        g2d.setFont(textFont);

        tempX = x + space;

        tempY = y + firstRowH
                + (secordRowH - g2d.getFontMetrics().getHeight()) / 2
                + g2d.getFontMetrics().getAscent();

        // The date line highlights only a key that parses as a yyyyMMdd date.
        paintHighlightDate(g2d, dates.trim(), tempX, tempY, key);

        if (apply == ApplyEnum.Future && (TimeFlowUtil.checkTodo(node.getCategories())
                || TimeFlowUtil.checkMemorialType(node.getCategories()) || TimeFlowUtil.checkLesson(node.getCategories()))) {
            // 只有未来事件可以显示倒计时
            tempY += (secordRowH);
            long millisOfDay = 24 * 60 * 60 * 1000;
            Calendar calendar = Calendar.getInstance();

            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Both instants are cut to local midnight before subtracting, so only calendar days
            // count: a start tomorrow afternoon gives 1, today gives 0 and a past day gives a
            // negative number.
            long currTime = calendar.getTimeInMillis();

            calendar.setTime(node.getStartDate());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long startTime = calendar.getTimeInMillis();

            long days = (startTime - currTime) / millisOfDay;

            String countDown = String.format(adapter.getLocalString("TimeFlow_Info_CountDown"), days);
            OriPainter.drawString(g2d, countDown, tempX, tempY);
        } else if (config.getApplyType() == ApplyEnum.Search) {
            int searchField = 0;

            // 第一行内容的宽度
            int maxContentLength = cardWidth - 3 * space;
            // Function index 2 sits on the first detail row and index 3 on the second, so each
            // line is narrowed only by the icon in its own row.
            if (row >= 3 && config.getFunctions()[2] != FunctionEnum.None) {
                maxContentLength -= (anchorImage.getWidth() + talkNumW);
            }

            tempY += (secordRowH);
            // 第二行内容的宽度与位置
            int maxContentLength2 = cardWidth - 3 * space;
            if (row >= 4 && config.getFunctions()[3] != FunctionEnum.None) {
                maxContentLength2 -= (anchorImage.getWidth() + talkNumW);
            }

            int tempY2 = tempY + secordRowH;
            // Categories containing "1256" never show an address, here or in the default branch
            // below.
            if (searchField < 2 && address != null && !address.trim().isEmpty()
                    && !node.getCategories().contains("1256")) {
                if (searchField == 1) {
                    tempY = tempY2;
                    maxContentLength = maxContentLength2;
                }

                // With a key, a lesson's address is always shown, but other items show it only
                // when it contains the key; that check is case-sensitive, while the highlight
                // match is not.
                if (key != null && !key.trim().isEmpty()) {
                    if (TimeFlowUtil.checkLesson(node.getCategories())) {
                        paintHighlightText(g2d, address.trim(), tempX, tempY, maxContentLength, key);
                        searchField++;
                    } else if (key != null && !key.trim().isEmpty() && address.contains(key)) {
                        paintHighlightText(g2d, address.trim(), tempX, tempY, maxContentLength, key);
                        searchField++;
                    }

                } else {
                    paintHighlightText(g2d, address.trim(), tempX, tempY, maxContentLength, key);
                    searchField++;
                }
            }

            // The person flag allows only one of the destination, label and affiliated names; the
            // shared person does not set it, so it can appear together with one of them.
            boolean person = false;

            if (searchField < 2 && sharedPerson != null && !sharedPerson.trim().isEmpty()) {
                if (searchField == 1) {
                    tempY = tempY2;
                    maxContentLength = maxContentLength2;
                }

                String sharedPersonStr = adapter.getLocalString("TimeFlow_Search_SharedPerson");
                OriPainter.drawString(g2d, sharedPersonStr, tempX, tempY);

                // The value is drawn right after its label, and the label's width comes off the
                // line width.
                int sharedPersonLen = g2d.getFontMetrics().stringWidth(sharedPersonStr);
                int tmpX = tempX + sharedPersonLen;
                maxContentLength -= sharedPersonLen;

                paintHighlightText(g2d, sharedPerson.trim(), tmpX, tempY, maxContentLength, key);
                searchField++;
            }

            if (!person && searchField < 2 && destpersonname != null && !destpersonname.trim().isEmpty()) {
                if (searchField == 1) {
                    tempY = tempY2;
                    maxContentLength = maxContentLength2;
                }

                String destPersonStr = "";
                if (TimeFlowUtil.checkMemorialDay(node.getCategories())) {
                    destPersonStr = adapter.getLocalString("TimeFlow_Search_MemoDestPerson");
                } else {
                    destPersonStr = adapter.getLocalString("TimeFlow_Search_TodoDestPerson");
                }
                OriPainter.drawString(g2d, destPersonStr, tempX, tempY);

                int destPersonLen = g2d.getFontMetrics().stringWidth(destPersonStr);
                int tmpX = tempX + destPersonLen;
                maxContentLength -= destPersonLen;

                paintHighlightText(g2d, destpersonname.trim(), tmpX, tempY, maxContentLength, key);
                searchField++;
                person = true;
            }

            if (!person && searchField < 2 && labelpersonname != null && !labelpersonname.trim().isEmpty()) {
                if (searchField == 1) {
                    tempY = tempY2;
                    maxContentLength = maxContentLength2;
                }

                String labelPersonStr = adapter.getLocalString("TimeFlow_Search_TodoLabelPerson");
                OriPainter.drawString(g2d, labelPersonStr, tempX, tempY);

                int labelPersonLen = g2d.getFontMetrics().stringWidth(labelPersonStr);
                int tmpX = tempX + labelPersonLen;
                maxContentLength -= labelPersonLen;

                paintHighlightText(g2d, labelpersonname.trim(), tmpX, tempY, maxContentLength, key);
                searchField++;
                person = true;
            }

            if (!person && searchField < 2 && affipersonal != null && !affipersonal.trim().isEmpty()) {
                if (searchField == 1) {
                    tempY = tempY2;
                    maxContentLength = maxContentLength2;
                }

                String affiPersonStr = "";
                if (TimeFlowUtil.checkMemorialDay(node.getCategories())) {
                    affiPersonStr = adapter.getLocalString("TimeFlow_Search_MemoAffiPerson");
                } else {
                    affiPersonStr = adapter.getLocalString("TimeFlow_Search_TodoAffiPerson");
                }
                OriPainter.drawString(g2d, affiPersonStr, tempX, tempY);

                int affiPersonLen = g2d.getFontMetrics().stringWidth(affiPersonStr);
                int tmpX = tempX + affiPersonLen;
                maxContentLength -= affiPersonLen;

                paintHighlightText(g2d, affipersonal.trim(), tmpX, tempY, maxContentLength, key);
                searchField++;
                person = true;
            }

            if (searchField < 2 && note != null && !note.trim().isEmpty()) {
                if (searchField == 1) {
                    tempY = tempY2;
                    maxContentLength = maxContentLength2;
                }

                // When the key is found past index 8, the note is cut to start 8 characters before
                // the match so the match stays visible: a match at 20 gives the text from index
                // 12. A note without a match is drawn from its start.
                int index = 0;
                if (key != null && !key.trim().isEmpty())
                    index = note.indexOf(key);
                String noteText = note;
                if (index > 8)
                    noteText = note.substring(index - 8);
                paintHighlightText(g2d, noteText.trim(), tempX, tempY, maxContentLength, key);
                searchField++;
                person = true;
            }

        } else if (address != null && !address.trim().equals("")
                && !node.getCategories().contains("1256")) {

            maxaddress = cardWidth - 3 * space;
            if (row >= 3 && config.getFunctions()[2] != FunctionEnum.None) {
                maxaddress -= (anchorImage.getWidth() + talkNumW);
            }

            tempY += (secordRowH);
            paintHighlightText(g2d, address.trim(), tempX, tempY, maxaddress, key);
        }

        //再次计算talkNum的宽度
        if (TimeFlowListUtil.hasFunc(functions, FunctionEnum.Talk)
                && TimeFlowListUtil.talkEnable(node)) {
            talkNumW = g2d.getFontMetrics().stringWidth("99");
        }
        // The function's index in the config is its row: 0 is the title band and i is the i-th row
        // below it.
        for (int i = 0; i < functions.length; i++) {
            paintFunction(g2d, functions[i], i, talkNumW, firstRowH, secordRowH);
        }

    }

    /**
     * Anchor, Share, Talk and Quickdo are drawn only when TimeFlowListUtil allows them for the
     * current node; Delete and More are drawn whenever they are listed, and None or any other
     * value draws nothing.
     */
    private void paintFunction(Graphics2D g2d, FunctionEnum func, int row, int talkNumW, int titleRowH, int rowH) {
        switch (func) {
            case Anchor:
                if (TimeFlowListUtil.anchorEnable(node))
                    paintAnchor(g2d, row, talkNumW, titleRowH, rowH);
                break;
            case Share:
                if (TimeFlowListUtil.shareEnable(node))
                    paintShare(g2d, row, talkNumW, titleRowH, rowH);
                break;
            case Talk:
                if (TimeFlowListUtil.talkEnable(node))
                    paintTalk(g2d, row, talkNumW, titleRowH, rowH);
                break;
            case Delete:
                paintDelete(g2d, row, talkNumW, titleRowH, rowH);
                break;
            case Quickdo:
                if (TimeFlowListUtil.quickdoEnable(node))
                    paintQuickdo(g2d, row, talkNumW, titleRowH, rowH);
                break;
            case More:
                paintMore(g2d, row, talkNumW, titleRowH, rowH);
                break;
            default:
                break;
        }

    }

    /**
     * In the title row the icon is right-aligned with padding space; in lower rows it also moves
     * left by talkNumW and is centred in its row. Example: band 25, rows of 18, row 2 and a
     * 16-pixel icon give a top of (18-16)/2+25+18 = 44.
     */
    private void paintAnchor(Graphics2D g2d, int row, int talkNumW, int titleRowH, int rowH) {
        int tempX = 0, tempY = 0;
        if (row == 0) {
            // 标题行
            tempX = cardWidth - space - anchorImage.getWidth();
            tempY = (titleRowH - anchorImage.getHeight()) / 2;
        } else {
            tempX = cardWidth - space - anchorImage.getWidth() - talkNumW;
            tempY = (rowH - anchorImage.getHeight()) / 2 + titleRowH + (row - 1) * rowH;
        }

        // The anchored icon or the unanchored icon is chosen from the node's current state.
        if (node.isAnchor()) {
            OriPainter.drawImage(g2d, anchorImage, tempX, tempY);
        } else {
            OriPainter.drawImage(g2d, unAnchorImage, tempX, tempY);
        }

    }

    /**
     * Uses the same placement rules as paintAnchor, with the share icon's size.
     */
    private void paintShare(Graphics2D g2d, int row, int talkNumW, int titleRowH, int rowH) {
        int tempX = 0, tempY = 0;
        if (row == 0) {
            // 标题行
            tempX = cardWidth - space - shareImage.getWidth();
            tempY = (titleRowH - shareImage.getHeight()) / 2;
        } else {
            tempX = cardWidth - space - shareImage.getWidth() - talkNumW;
            tempY = (rowH - shareImage.getHeight()) / 2 + titleRowH + (row - 1) * rowH;
        }
        OriPainter.drawImage(g2d, shareImage, tempX, tempY);
    }

    /**
     * Draws the talk icon and, to its right, the message count; counts above 99 show "...", so the
     * reserved width of "99" covers every case. The count is centred on the icon's height in white
     * small font. The font and colour are left changed, and paintComponent restores them.
     */
    private void paintTalk(Graphics2D g2d, int row, int talkNumW, int titleRowH, int rowH) {
        int tempX = 0, tempY = 0;

        // 会话
        String msgCount = node.getMessageCount() > 99 ? "..." : node
                .getMessageCount() + "";
        if (row == 0) {
            // 标题行
            tempX = cardWidth - space - talkImage.getWidth();
            tempY = (titleRowH - talkImage.getHeight()) / 2;
        } else {
            tempX = cardWidth - space - talkImage.getWidth() - talkNumW;
            tempY = (rowH - talkImage.getHeight()) / 2 + titleRowH + (row - 1) * rowH;
        }

        OriPainter.drawImage(g2d, talkImage, tempX, tempY);
        Font smallFont = adapter.getGlobalFont("DATE_SMALL_FONT");
        g2d.setFont(smallFont);
        g2d.setColor(Color.WHITE);

        tempX += talkImage.getWidth() + space / 2;
        FontMetrics metris = g2d.getFontMetrics();
        tempY = tempY + talkImage.getHeight() / 2 - metris.getHeight() / 2 + metris.getAscent();
        OriPainter.drawString(g2d, msgCount, tempX, tempY);
    }

    /**
     * Same placement rules as paintAnchor; it is drawn whenever Delete is configured.
     */
    private void paintDelete(Graphics2D g2d, int row, int talkNumW, int titleRowH, int rowH) {
        int tempX = 0, tempY = 0;
        if (row == 0) {
            // 标题行
            tempX = cardWidth - space - deleteImage.getWidth();
            tempY = (titleRowH - deleteImage.getHeight()) / 2;
        } else {
            tempX = cardWidth - space - deleteImage.getWidth() - talkNumW;
            tempY = (rowH - deleteImage.getHeight()) / 2 + titleRowH + (row - 1) * rowH;
        }
        OriPainter.drawImage(g2d, deleteImage, tempX, tempY);

    }

    /**
     * Same placement rules as paintAnchor, with the quick-do icon's size.
     */
    private void paintQuickdo(Graphics2D g2d, int row, int talkNumW, int titleRowH, int rowH) {
        int tempX = 0, tempY = 0;
        if (row == 0) {
            // 标题行
            tempX = cardWidth - space - quickdoImage.getWidth();
            tempY = (titleRowH - quickdoImage.getHeight()) / 2;
        } else {
            tempX = cardWidth - space - quickdoImage.getWidth() - talkNumW;
            tempY = (rowH - quickdoImage.getHeight()) / 2 + titleRowH + (row - 1) * rowH;
        }
        OriPainter.drawImage(g2d, quickdoImage, tempX, tempY);
    }

    /**
     * Same placement rules as paintAnchor; it is drawn whenever More is configured.
     */
    private void paintMore(Graphics2D g2d, int row, int talkNumW, int titleRowH, int rowH) {
        int tempX = 0, tempY = 0;
        if (row == 0) {
            // 标题行
            tempX = cardWidth - space - moreImage.getWidth();
            tempY = (titleRowH - moreImage.getHeight()) / 2;
        } else {
            tempX = cardWidth - space - moreImage.getWidth() - talkNumW;
            tempY = (rowH - moreImage.getHeight()) / 2 + titleRowH + (row - 1) * rowH;
        }
        OriPainter.drawImage(g2d, moreImage, tempX, tempY);
    }

    /**
     * Saves the font and colour, turns on antialiasing, paints the card and restores the font and
     * colour; the antialiasing hint and the paint are not put back.
     */
    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        Font font = g2d.getFont();
        Color color = g2d.getColor();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        paintCard(g2d);

        g2d.setFont(font);
        g2d.setColor(color);

    }

    /**
     * Draws text in at most maxLen pixels, emphasising the first case-insensitive match of key.
     * Example: text "Weekly meeting" with key "meet" splits at 7 and 11 into "Weekly " drawn
     * plain, "meet" drawn bold over keyBgColor in keyColor, and "ing" drawn plain. Each part takes
     * width from what is left, and the caller's colour and font are restored on every exit.
     */
    private void paintHighlightText(Graphics2D g2d, String text, int x, int y, int maxLen, String key) {
        if (text == null || text.trim().equals("")) {
            return;
        }

        Color color = g2d.getColor();
        Font font = g2d.getFont();

        int length = maxLen;
        int startIndex = -1;
        int tempX = x;

        // With no key, or no match, the whole text is fitted into maxLen and drawn plain.
        if (key == null || key.isEmpty() || ((startIndex = text.toLowerCase().indexOf(key.toLowerCase())) == -1)) {
            // 无关键字高亮
            String sText = OPaintTool.fetchReadStringInArea(text, maxLen, g2d.getFontMetrics());
            OriPainter.drawString(g2d, sText, x, y);
            g2d.setColor(color);
            g2d.setFont(font);
            return;
        }

        int endIndex = startIndex + key.length();
        String firstStr = text.substring(0, startIndex);
        boolean cut = false;
        String sText = null;
        if (firstStr != null && !firstStr.isEmpty()) {
            // If the text before the match does not fit, its trailing ellipsis is replaced by a
            // highlighted "..." to show that the match was cut off, and the match and tail are
            // skipped.
            cut = g2d.getFontMetrics().stringWidth(firstStr) >= length;
            sText = OPaintTool.fetchReadStringInArea(firstStr, length, g2d.getFontMetrics());
            if (cut) {
                sText = sText.substring(0, sText.lastIndexOf("..."));
            }
            OriPainter.drawString(g2d, sText, tempX, y);

            tempX += g2d.getFontMetrics().stringWidth(sText);
            length -= g2d.getFontMetrics().stringWidth(sText);
            if (cut) {
                g2d.setFont(titleBoldFont);
                int realLen = g2d.getFontMetrics().stringWidth("...");
                Rectangle rect = new Rectangle(tempX, y - g2d.getFontMetrics().getAscent(),
                        realLen, g2d.getFontMetrics().getAscent() + g2d.getFontMetrics().getDescent());
                OriPainter.fillAreaWithSingleColor(g2d, rect, keyBgColor);
                g2d.setColor(keyColor);
                OriPainter.drawString(g2d, "...", tempX, y);

                tempX += g2d.getFontMetrics().stringWidth("...");
                length -= g2d.getFontMetrics().stringWidth("...");
            }
        }

        // 高亮
        if (!cut) {
            String middleStr = text.substring(startIndex, endIndex);
            if (middleStr != null && !middleStr.isEmpty()) {
                // The match is drawn in titleBoldFont even on body-text lines; if it reaches the
                // width limit, the tail after it is not drawn.
                g2d.setFont(titleBoldFont);
                cut = g2d.getFontMetrics().stringWidth(middleStr) >= length;
                sText = OPaintTool.fetchReadStringInArea(middleStr, length, g2d.getFontMetrics());
                int realLen = g2d.getFontMetrics().stringWidth(sText);
                Rectangle rect = new Rectangle(tempX, y - g2d.getFontMetrics().getAscent(),
                        realLen, g2d.getFontMetrics().getAscent() + g2d.getFontMetrics().getDescent());
                OriPainter.fillAreaWithSingleColor(g2d, rect, keyBgColor);
                g2d.setColor(keyColor);
                OriPainter.drawString(g2d, sText, tempX, y);

                tempX += g2d.getFontMetrics().stringWidth(sText);
                length -= g2d.getFontMetrics().stringWidth(sText);
            }
        }

        // 非高亮
        if (!cut) {
            String lastStr = text.substring(endIndex);
            if (lastStr != null && !lastStr.isEmpty()) {
                g2d.setColor(color);
                g2d.setFont(font);
                sText = OPaintTool.fetchReadStringInArea(lastStr, length, g2d.getFontMetrics());
                OriPainter.drawString(g2d, sText, tempX, y);

            }
        }
        g2d.setColor(color);
        g2d.setFont(font);
    }

    /**
     * Highlights the leading date of a date line when the key is a date. An eight-digit yyyyMMdd
     * key is parsed, reformatted as yyyy/MM/dd and compared with the start of the text; on a match
     * that prefix is drawn bold over keyBgColor and the rest plain. Lunar date strings never start
     * with that form, so they are drawn plain.
     */
    private void paintHighlightDate(Graphics2D g2d, String text, int x, int y, String key) {
        Color color = g2d.getColor();
        Font font = g2d.getFont();

        if (text == null || key == null) {
            OriPainter.drawString(g2d, text, x, y);
            g2d.setColor(color);
            g2d.setFont(font);
            return;
        }

        SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy/MM/dd");
        Date keyDate = null;
        try {
            ParsePosition ppos = new ParsePosition(0);
            keyDate = format1.parse(key, ppos);
            // A failed parse returns null, and a parse that used more characters than the
            // 8-character reformatted date is rejected; both draw the text plain.
            if (keyDate == null || ppos.getIndex() > format1.format(keyDate).length()) {
                OriPainter.drawString(g2d, text, x, y);
                g2d.setColor(color);
                g2d.setFont(font);
                return;
            }

            String newKey = format2.format(keyDate);
            int tempX = x;
            if (text.startsWith(newKey)) {
                g2d.setFont(textBoldFont);
                int len = g2d.getFontMetrics().stringWidth(newKey);
                Rectangle rect = new Rectangle(tempX, y - g2d.getFontMetrics().getAscent(),
                        len, g2d.getFontMetrics().getAscent() + g2d.getFontMetrics().getDescent());
                OriPainter.fillAreaWithSingleColor(g2d, rect, keyBgColor);
                g2d.setColor(keyColor);
                OriPainter.drawString(g2d, newKey, tempX, y);

                tempX += g2d.getFontMetrics().stringWidth(newKey);

                g2d.setColor(color);
                g2d.setFont(font);
                String lastStr = text.substring(newKey.length());
                OriPainter.drawString(g2d, lastStr, tempX, y);
            } else {
                g2d.setColor(color);
                g2d.setFont(font);
                OriPainter.drawString(g2d, text, x, y);
            }
        } catch (Exception ex) {
            g2d.setColor(color);
            g2d.setFont(font);
            OriPainter.drawString(g2d, text, x, y);
        }

        g2d.setColor(color);
        g2d.setFont(font);
    }

    /**
     * Every cell reports the same fixed height, whatever its data.
     */
    @Override
    public int calculateCellHeight(Object data) {
        return defaultRowHeight;
    }

    /**
     * Picks the icon from the first bracketed category code found, in the order written; a string
     * with none of them gets the same icon as [2005]. For [2011], the icon changes when the
     * current node is type 2 and the string also contains [1580].
     */
    private BufferedImage getIdentityImage(String infocat) {
        BufferedImage nodeIdentityIcon = null;
        if (infocat.contains("[2005]")) {
            // 待办事项
            nodeIdentityIcon = (BufferedImage) adapter
                    .getLocalImage("/timeflow/content/block/icon_daibanshixiang.png");
        } else if (infocat
                .contains("[1583]")) {
            // 课表
            nodeIdentityIcon = (BufferedImage) adapter
                    .getLocalImage("/timeflow/content/block/icon_lesson.png");
        } else if (infocat.contains("[2015]")) {
            // 资料通知
            nodeIdentityIcon = (BufferedImage) adapter
                    .getLocalImage("/timeflow/content/block/icon_tongzhitonggao.png");
        }
        else if (infocat.contains("[2002]")) {
            // 通讯录
            nodeIdentityIcon = (BufferedImage) adapter
                    .getLocalImage("/timeflow/content/block/icon_tongxunlu.png");
        }
        // 纪念日
        else if (infocat
                .contains("[2003]")) {
            nodeIdentityIcon = (BufferedImage) adapter
                    .getLocalImage("/timeflow/content/block/icon_memorial.png");
        } else if (infocat
                .contains("[2021]")) {
            nodeIdentityIcon = (BufferedImage) adapter
                    .getLocalImage("/timeflow/content/block/icon_shijianjihua.png");
        } else if (infocat
                .contains("[2011]")) {
            nodeIdentityIcon = (BufferedImage) adapter
                    .getLocalImage("/timeflow/content/block/icon_tongxunlu.png");
            if (node != null && node.getTfisType() == 2
                    && infocat.contains("[1580]")) {
                nodeIdentityIcon = (BufferedImage) adapter
                        .getLocalImage("/timeflow/content/block/icon_renwudanganziliao.png");
            }
        } else if (infocat
                .contains("[2007]")) {
            nodeIdentityIcon = (BufferedImage) adapter
                    .getLocalImage("/timeflow/content/block/icon_zhanghuziliao.png");
        } else {
            nodeIdentityIcon = (BufferedImage) adapter
                    .getLocalImage("/timeflow/content/block/icon_daibanshixiang.png");
        }
        return nodeIdentityIcon;
    }

    private void initISColor(TimeFlowISNode tfis) {
        borderLine = new BasicStroke(2.0f);
        switch (tfis.getTfisType()) {
            case 3:
            case 5: {
                if (tfis.isCompleted()) {
                    bgColor = ResourceUtil.TODO_COMPLETED_BG_COLOR;
                    bgColorEnd = ResourceUtil.TODO_COMPLETED_TITLE_COLOR;
                    borderColor = ResourceUtil.TODO_BORDER_COLOR;
                } else if (tfis.isAnchor()) {
                    bgColor = ResourceUtil.TODO_ANCHOR_BG_COLOR;
                    bgColorEnd = ResourceUtil.TODO_ANCHOR_TITLE_COLOR;
                    borderColor = ResourceUtil.TODO_ANCHOR_BORDER_COLOR;
                } else {
                    bgColor = ResourceUtil.TODO_BG_COLOR;
                    String source = tfis.getSource();
                    if (source != null && !source.isEmpty()) {
                        if (source.equals("1"))
                            bgColorEnd = ResourceUtil.TODO_OUTSIDE_TITLE_COLOR; // 外部导入的颜色
                        else
                            bgColorEnd = ResourceUtil.TODO_TITLE_COLOR;
                    } else {
                        bgColorEnd = ResourceUtil.TODO_TITLE_COLOR;
                    }
                    borderColor = ResourceUtil.TODO_BORDER_COLOR;
                }
            }
            break;
            case 2:
                bgColor = ResourceUtil.VALID_BG_COLOR;
                bgColorEnd = ResourceUtil.VALID_TITLE_COLOR;
                borderColor = ResourceUtil.VALID_BORDER_COLOR;
                break;
            case 1:
                bgColor = ResourceUtil.COMMEMORATE_BG_COLOR;
                bgColorEnd = ResourceUtil.COMMEMORATE_TITLE_COLOR;
                borderColor = ResourceUtil.COMMEMORATE_BORDER_COLOR;
                break;

            default:
                bgColor = ResourceUtil.TODO_BG_COLOR;
                bgColorEnd = ResourceUtil.TODO_TITLE_COLOR;
                borderColor = ResourceUtil.TODO_BORDER_COLOR;
                break;
        }

        // 标题字体
        titleFont = adapter.getLocalFont("CARD_TITLE_FONT");
        titleBoldFont = adapter.getLocalFont("CARD_TITLE_FONT_BOLD");
        titleFontColor = adapter.getGlobalColor("WHITE");

    }

    private RoundRectangle2D createRoundRectangle(int x, int y, int width,
                                                  int height) {
        // The shape is one pixel smaller than the box, so the right and bottom edges of the
        // outline fall inside the requested area; the corner arc comes from the global
        // ROUND_CORNER_SIZE.
        RoundRectangle2D round = new RoundRectangle2D.Double(x, y, width - 1,
                height - 1, adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"),
                adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"));
        return round;
    }

    /**
     * The key is read on every paint; a null or empty key turns text highlighting off, and a null
     * key also turns date highlighting off.
     */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Color getKeyColor() {
        return keyColor;
    }

    /**
     * Needed whenever a key matches, because the highlight paths set this colour before drawing.
     */
    public void setKeyColor(Color keyColor) {
        this.keyColor = keyColor;
    }

    public Color getKeyBgColor() {
        return keyBgColor;
    }

    public void setKeyBgColor(Color keyBgColor) {
        this.keyBgColor = keyBgColor;
    }

    // 绘制完成mark
    private void drawCompletedIcon(Graphics2D g2d, int x, int y, int width, int height, int stroke) {
        // Draws a check mark inside the box after insetting it by the stroke width on each side.
        // The mark is 1.5 times the inset height wide and centred: width 200 and height 40 give an
        // offset of 70 and the points (x+70, y+20), (x+90, y+40) and (x+130, y). The stroke and
        // paint stay changed afterwards, and only the antialiasing hint is restored.
        x += stroke;
        y += stroke;
        width -= 2 * stroke;
        height -= 2 * stroke;

        int len = height + height / 2;
        int offset = (width - len) / 2;

        Point startPoint = new Point(x + offset, y + height / 2);
        Point middlePoint = new Point(startPoint.x + height / 2, y + height);
        Point endPoint = new Point(x + width - offset, y);

        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setStroke(new BasicStroke(stroke));
        g2d.setPaint(adapter.getLocalColor("TODO_COMPLETED_COLOR"));
        g2d.drawPolyline(new int[]{startPoint.x, middlePoint.x, endPoint.x},
                new int[]{startPoint.y, middlePoint.y, endPoint.y}, 3);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }
}
