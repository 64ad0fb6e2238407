/*
 * Paints each cell of a card-style contacts table as a person card, an ID card or a group card, or
 * as a centred tip message. The table calls getTableCellRendererComponent for a cell, which copies
 * that cell's height, state colours, image, data map, tip text and checkbox icon into fields of
 * this one shared renderer and returns it. paintComponent then reads those fields and, by type,
 * hands off to paintPersonCard or paintGroupCard. Because every cell goes through the same
 * instance, any field not reset for a cell keeps the value left by the previously prepared cell.
 * Card geometry is derived from the background image height, theme sizes from UIAdapterUtil and
 * the avatar width, and search keys recolour matching characters of the name.
 */
package com.dordenia.app.contacts.view.list.comp.plaf;

import com.dordenia.app.contacts.view.list.util.ContactsListPaneUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.IconTable;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTableViewModel;
import com.dordenia.framework.widget.basic.listView.IconTablelCellRenderer;
import com.dordenia.platform.util.log.OriLog;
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

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * One component instance is returned for every cell, so its fields always describe the cell most
 * recently passed to getTableCellRendererComponent; painting must follow that call for the same
 * cell.
 */
public class ContactsIconRenderer extends IconTablelCellRenderer {

    /**
     * <p> Title: View的辅助类</p>
     * <p> Description: 加载View主题的配置信息</p>
     */
    private UIAdapterUtil adapter;

    /**
     * 单元格内边距
     */
    private Insets insets;

    /**
     * 背景色
     */
    private Color background;

    /**
     * 前景色
     */
    private Color foreground;

    /**
     * 边框颜色
     */
    private Color borderColor;

    /**
     * 背景透明度
     */
    private float backgroudAlph;

    /**
     * 边框透明度
     */
    private float borderAlph;

    /**
     * 文字透明度
     */
    private float textAlph;

    /**
     * 单元格数据
     */
    private Object content;

    /**
     * 字体配置
     */
    private Font textFont;
    /**
     * Font for the company or school, grade, phone and email lines under the divider.
     */
    private Font phoneFont;
    /**
     * Font for the cloud id slot and for the ID card validity dates.
     */
    private Font otherFont;

    /**
     * 普通情况下的背景色
     */
    private Color normalBackground;

    /**
     * 普通情况字体颜色
     */
    private Color normalForeground;

    /**
     * 选择状态背景色
     */
    private Color selectBackground;

    /**
     * 选择状态字体颜色
     */
    private Color selectForeground;

    /**
     * 鼠标悬浮状态背景色
     */
    private Color hoverBackground;

    /**
     * 鼠标悬浮状态字体颜色
     */
    private Color hoverForeground;

    /**
     * 普通状态下边框颜色
     */
    private Color normalBorderColor;

    /**
     * 鼠标悬浮状态下边框颜色
     */
    private Color hoverBorderColor;

    /**
     * 选择状态下边框颜色
     */
    private Color selectBorderColor;

    /**
     * 边框大小
     */
    private float border;

    /**
     * 选择状态边框透明度
     */
    private float selectBorderAlph;

    /**
     * 鼠标悬浮状态边框透明度
     */
    private float hoverBorderAlph;

    /**
     * 普通状态下边框透明度
     */
    private float normalBorderAlph;

    /**
     * 选择状态背景透明度
     */
    private float selectAlph;

    /**
     * 鼠标悬浮状态背景透明度
     */
    private float hoverAlph;

    /**
     * 普通状态下背景透明度
     */
    private float normalAlph;

    /**
     * 显示元素字体和边框颜色
     */
    private Color functionColor;
    /**
     * Created empty in initResouse.
     */
    private HashMap<Integer, Integer> rowHeights;
    /**
     * Base row height from the theme; the paint methods centre the background image vertically
     * within it, and calculateCellHeight returns it for every row.
     */
    private int defaultRowHeight;

    /**
     * Height of the cell being rendered, read from the view model's height list; when that lookup
     * is skipped or fails the previous cell's height stays.
     */
    private int curCellHeight;

    /**
     * Table of the last prepared cell; the paint methods read its row margin from here.
     */
    private IconTable iconTable;

    /**
     * Rounded outline of the card frame, filled and stroked only for hovered or selected cells;
     * rebuilt when null or when its width or height differs from the cell width or the cell height
     * minus row margin.
     */
    private RoundRectangle2D round;

    /**
     * Image for the current cell: the data's big icon (or defaultImage when it has none) for DATA
     * cells, or the state-dependent function image for FUNCTION cells.
     */
    private Image image;

    /**
     * Reset to zero for each cell prepared.
     */
    private int count;

    /**
     * Data of the current cell; null makes paintComponent return without drawing.
     */
    private IconTableData tableData;

    // 功能单元格的图片
    private Image functionCellImage;

    // 功能图标的普通效果
    private Image functionCellNormalImage;

    /**
     * Shown when the hover row and column match the cell and it is not the pressed cell.
     */
    private Image functionCellHoverImage;
    // 树状表单功能单元格点击图片
    private Image functionCellClickImage;
    // 切分后的文字行
    private List<String> strs;
    // 每一个单元格内，显示文字最多行数
    private int rowMax;

    /**
     * View model of the current table, source of the per-cell height list.
     */
    private IconTableViewModel viewModel;

    /**
     * Fallback avatar for DATA cells whose big icon is null; also scaled for group slots whose
     * head image is null.
     */
    private Image defaultImage;

    // 是否处在检索状态
    private boolean searchState;

    // 关键字
    private List<String> keys;
    /**
     * Colour of name characters that fall inside a search key match.
     */
    private Color keyColor;

    // 提示的信息
    private String showMsg;

    // 消息提示的ICON
    private Image showTipIcon;

    // 选择框默认状态的图片
    private ImageIcon ck_normal;

    // 勾选状态的图片
    private ImageIcon ck_select;

    /**
     * Checkbox label added as a child of this renderer; visible only for non-function data cells,
     * with its icon switched between ck_normal and ck_select by selection.
     */
    private JLabel ck;

    /**
     * Card background image; its height drives nearly every vertical offset in both card painters.
     */
    private Image backgroundImage;
    /**
     * Colour of the divider line under the name; replaced from the theme by card type in
     * paintPersonCard.
     */
    private Color lineColor;
    /**
     * Colour of the avatar ring and group count; replaced from the theme at paint time.
     */
    private Color roundColor;

    /**
     * Card kind, one of ID_CARD, CONTACT_CARD or GROUP_CARD; GROUP_CARD selects paintGroupCard,
     * any other value paintPersonCard.
     */
    private int type;

    // 标识证件卡片
    public final static int ID_CARD = 1;

    // 标识名片卡片
    public final static int CONTACT_CARD = 2;

    // 标识群组卡片
    public final static int GROUP_CARD = 3;

    /**
     * Creates a transparent renderer with theme values loaded; setType can later switch fonts.
     */
    public ContactsIconRenderer() {
        super();
        // Non-opaque so the table shows through everywhere the card does not paint, including
        // unselected, unhovered cells whose background is null.
        setOpaque(false);
        // Must run after super() since it adds the checkbox label as a child of this component.
        initResouse();
    }

    private void initResouse() {

        // Loads fonts, colours, alphas, images and sizes from the theme adapter once; per-cell
        // calls only pick among these values.
        adapter = UIAdapterUtil.getInstance();
        // 设置单元格间距
        int inset = adapter.getGlobalBaseSize("SPACING");
        // The same SPACING value on all four sides; getInsets returns this object, and the
        // avatar's top edge is clamped to insets.top.
        insets = new Insets(inset, inset, inset, inset);
        // Default card kind; fonts below match CONTACT_CARD, and setType reloads them for ID_CARD.
        type = CONTACT_CARD;

        textFont = adapter.getLocalFont("CONTACT_FONT_NAME");
        phoneFont = adapter.getLocalFont("CONTACT_FONT_PHONE");
        otherFont = adapter.getLocalFont("CONTACT_FONT_OTHER");

        selectBackground = adapter.getGlobalColor("BLACK");
        selectForeground = adapter.getGlobalColor("BLACK");
        hoverBackground = adapter.getGlobalColor("WHITE");
        hoverForeground = adapter.getGlobalColor("WHITE");
        normalBackground = adapter.getGlobalColor("WHITE");
        normalForeground = adapter.getGlobalColor("BLACK");
        hoverBorderColor = adapter.getGlobalColor("WHITE");

        // Starting alpha only; each selected or hovered cell overwrites it with selectAlph or
        // hoverAlph before painting.
        backgroudAlph = 0.5f;
        hoverAlph = 0.99f;
        selectAlph = 0.99f;
        normalAlph = 0.5f;
        normalBorderAlph = 0.06f;
        selectBorderAlph = 0.25f;
        hoverBorderAlph = 0.6f;

        normalBorderColor = adapter.getGlobalColor("WHITE");
        selectBorderColor = adapter.getGlobalColor("BLACK");
        functionColor = adapter.getGlobalColor("BLACK");
        lineColor = Color.ORANGE;
        roundColor = Color.ORANGE;

        count = 0;
        border = 1;
        // curCellHeight starts at the theme row height until the view model supplies a per-cell
        // height.
        defaultRowHeight = adapter.getGlobalBaseSize("TABLE_CARD_BIG_BORDER_HEIGHT");
        curCellHeight = defaultRowHeight;
        rowHeights = new HashMap<Integer, Integer>();
        // The three function-cell state images are loaded from the same resource path.
        functionCellNormalImage = adapter.getGlobalImage("basic/filelist/notepad.png");
        functionCellHoverImage = adapter.getGlobalImage("basic/filelist/notepad.png");
        functionCellClickImage = adapter.getGlobalImage("basic/filelist/notepad.png");
        functionCellImage = functionCellNormalImage;
        // 单元格内文字的最大行数
        rowMax = 1;

        // 检索关键字的颜色
        keyColor = adapter.getGlobalColor("LOCALFILE_KEY_COLOR");
        // Fallback avatar and tip icon, loaded once and shared by all cells.
        defaultImage = adapter.getGlobalImage("basic/head/head.png");
        showTipIcon = adapter.getGlobalImage("basic/filelist/infomation.png");
        // Checkbox images; their width is also the left offset that keeps card frames clear of the
        // checkbox column.
        ck_normal = new ImageIcon(adapter.getLocalImage("/contacts/list/ck_normal.png"));
        ck_select = new ImageIcon(adapter.getLocalImage("/contacts/list/ck_select.png"));
        ck = new JLabel();
        ck.setOpaque(false);
        ck.setVisible(false);
        // Adding the label as a child lets setBounds in the painters position it inside the cell.
        this.add(ck);
    }

    /**
     * Copies the state of one cell into fields and returns this; the same object serves every
     * cell, so values not assigned here stay from the previous cell.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        iconTable = (IconTable) table;
        // Per-cell reset; showMsg is cleared so a tip on one cell does not leak into the next.
        count = 0;
        showMsg = "";
        viewModel = iconTable.getViewModel();
        // 计算的高度越界 则沿用当前高度
        if (!iconTable.isOutOfMaxSize(row, column)) {
            try {
                // 表格还在初始化界面时，高度可能会越界
                if (viewModel.getCellHeightList().size() > iconTable.getLinearIndex(row, column)) {
                    curCellHeight =
                            (Integer) viewModel.getCellHeightList().get(iconTable.getLinearIndex(row, column));
                }
            } catch (Exception e) {
                // Any failure reading the height is logged and the previous height is kept, so the
                // cell still renders.
                OriLog.getLogger(ContactsIconRenderer.class).error(OriLog.logStack(e));
            }
        }

        // A null value makes paintComponent draw nothing and hides the checkbox.
        if (value == null) {
            // 单元格为空时内容清空
            tableData = null;
            ck.setVisible(false);
        } else {
            // 绘制区域是否需要提示
            tableData = (IconTableData) value;
            // Hidden first; only the non-function data branch below shows it again.
            ck.setVisible(false);
            // A showMsg entry turns the cell into a tip message; colours, image and content are
            // then left at the previous cell's values and paintComponent uses only textFont,
            // foreground and the tip icon.
            if (tableData.get("showMsg") != null) {
                showMsg = (String) tableData.get("showMsg");
            } else {
                showMsg = "";
                // 绘制功能表单
                if (((IconTableData) value).getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
                    // 树状表格状选中状态
                    if ((iconTable.getPressedRowIndex() == row)
                            && (iconTable.getPressedColumnIndex() == column)) {
                        functionCellImage = functionCellClickImage;
                    } else if ((iconTable.getHoverRowIndex() == row)
                            && (iconTable.getHoverColumnIndex() == column)) {
                        functionCellImage = functionCellHoverImage;
                    } else {
                        functionCellImage = functionCellNormalImage;
                    }
                } else {
                    // 绘制数据
                    ck.setVisible(true);
                    // Selection wins over hover: a selected hovered cell uses the selection
                    // colours and alphas.
                    if (isSelected) {
                        background = selectBackground;
                        foreground = selectForeground;
                        backgroudAlph = selectAlph;
                        borderAlph = selectBorderAlph;
                        borderColor = selectBorderColor;
                        ck.setIcon(ck_select);
                    } else {
                        // Hovered and unselected: background, alphas and border come from the
                        // hover set, while foreground is set to the normal colour below.
                        if ((iconTable.getHoverRowIndex() == row)
                                && (iconTable.getHoverColumnIndex() == column)) {
                            if (value != null) {
                                background = hoverBackground;
                                backgroudAlph = hoverAlph;
                                borderAlph = hoverBorderAlph;
                                borderColor = hoverBorderColor;
                            }
                        } else {
                            // A null background tells the painters to skip the rounded frame fill
                            // and stroke.
                            background = null;
                        }
                        // Unselected cells, hovered or not, draw text in the normal foreground.
                        foreground = normalForeground;
                        ck.setIcon(ck_normal);
                    }
                }

                // 数据表单绘制
                if (((IconTableData) value).getDataType().equals(IconTableData.IconTableDataType.DATA)) {

                    image = (Image) ((IconTableData) value).getBigIcon();
                    if (image == null) {
                        image = defaultImage;
                    }
                    // The data map is parsed later by the card painters using fixed keys.
                    content = ((IconTableData) value).getDataMap();
                } else if (((IconTableData) value).getDataType()
                        .equals(IconTableData.IconTableDataType.FUNCTION)) {
                    // 功能单元格
                    image = functionCellImage;
                    content = ((IconTableData) value).getDataMap();
                }
            }
        }
        // Returns the shared renderer; the table paints it immediately with the fields just set.
        return this;
    }

    /**
     * 
     * 描述绘制证件文件图标
     * 
     * @param g2d
     */
    private void paintPersonCard(Graphics2D g2d) {

        // 绘制用户文件列表的各个参数
        String text = null;
        // All text fields stay null when content is null; a map yields values through objToString,
        // so missing keys become empty strings, and any other content type gets empty strings plus
        // placeholder dates.
        String phone = null;
        String email = null;
        String company = null;
        String school = null;
        String grade = null;
        String startTime = null;
        String endTime = null;
        String dordeniaCloudid = null;
        // 解析dataMap
        if (content != null) {
            // Only a HashMap is read; keys name, phone, emailAddr, company, grade, startTime,
            // endTime, school and dordeniaCloudid feed the card lines.
            if (content instanceof HashMap) {
                Object objtitle = ((HashMap) content).get("name");
                text = objToString(objtitle);
                Object objphone = ((HashMap) content).get("phone");
                phone = objToString(objphone);
                Object objemail = ((HashMap) content).get("emailAddr");
                email = objToString(objemail);
                Object objcompany = ((HashMap) content).get("company");
                company = objToString(objcompany);
                Object objgrade = ((HashMap) content).get("grade");
                grade = objToString(objgrade);
                Object objStartTime = ((HashMap) content).get("startTime");
                startTime = objToString(objStartTime);
                Object objEndTime = ((HashMap) content).get("endTime");
                endTime = objToString(objEndTime);
                Object objSchool = ((HashMap) content).get("school");
                school = objToString(objSchool);
                Object objDordeniaCloudid = ((HashMap) content).get("dordeniaCloudid");
                dordeniaCloudid = objToString(objDordeniaCloudid);
            } else {
                text = "";
                phone = "";
                email = "";
                company = "";
                school = "";
                grade = "";
                // Placeholder dates used by the ID card validity line when the content is not a
                // map.
                startTime = "0000/00/00";
                endTime = "0000/00/00";
                dordeniaCloudid = "";
            }
        }

        // 获取云ID的长度
        Font dordeniaCloudFont = otherFont;
        // The cloud id slot has a fixed width equal to ten zero digits in otherFont; the id and
        // that width are passed with the metrics to OPaintTool.fetchReadStringInArea, and its
        // result is what gets drawn.
        g2d.setFont(dordeniaCloudFont);
        FontMetrics fm = g2d.getFontMetrics();
        int dordeniaCloudWidth = fm.stringWidth("0000000000");
        dordeniaCloudid = OPaintTool.fetchReadStringInArea(dordeniaCloudid, dordeniaCloudWidth, fm);

        // 绘制头像的大小 文本的宽度
        int imagewidth = image.getWidth(null) / 10 * 8;
        int linesize = 0;
        // 根据卡片类型确定头像大小、文本宽度以及边框和横线的颜色
        if (type == ID_CARD) {
            imagewidth = adapter.getLocalBaseSize("CONTACTS_VCARD_HEADWIDTH");
            linesize = adapter.getLocalBaseSize("CONTACTS_VCARD_LINESIZE");
            roundColor = adapter.getLocalColor("CONTACTS_VCARD_ROUNDCOLOR");
            lineColor = adapter.getLocalColor("CONTACTS_VCARD_LINECOLOR");
        } else if (type == CONTACT_CARD) {
            imagewidth = adapter.getLocalBaseSize("CONTACTS_CONTACTCARD_HEADWIDTH");
            linesize = adapter.getLocalBaseSize("CONTACTS_CONTACTCARD_LINESIZE");
            roundColor =
                    adapter.getLocalColor("CONTACTS_CONTACTCARD_ROUNDCOLOR");
            lineColor = adapter.getLocalColor("CONTACTS_CONTACTCARD_LINECOLOR");
        }
        // Avatar scaled to a square of imagewidth; the cast requires the cell image to be a
        // BufferedImage.
        BufferedImage small =
                ContactsListPaneUtil.imageScale((BufferedImage) image, imagewidth, imagewidth);

        int y = 0;
        int x = 0;
        int width = this.getWidth();
        // Compared with the cached frame to decide whether it must be rebuilt.
        int height = curCellHeight - iconTable.getRowMargin();
        // 根据类型绘制不同的样式
        if (tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            x = (width - image.getWidth(this)) / 2;
            y = (defaultRowHeight * 9 / 10 - image.getHeight(null)) / 2;
            g2d.drawImage(image, x, y, this);
            int textH = adapter.getStringH(textFont);
            int textW = adapter.getStringW(textFont, text);
            x = x + (image.getWidth(null) - textW) / 2;
            y = y + (image.getHeight(null) - textH) / 2;
            Rectangle rect = new Rectangle(x, y, textW, textH);
            Area area = new Area(rect);
            OriPainter.drawString(g2d, textFont, area, text, Color.WHITE);
        } else {
            // 绘制圆角矩形，绘制卡片的边框和背景
            int phoneSize = 0;
            // Frame rebuilt only when missing or its size differs; it needs the background image
            // to place itself.
            if ((round == null) || (Double.compare(round.getWidth(), width) != 0)
                    || (Double.compare(round.getHeight(), height) != 0)) {
                if (backgroundImage != null) {
                    // 多留出一个选择框的宽度
                    x = ck_normal.getIconWidth() + imagewidth / 8;
                    phoneSize = imagewidth / 4;
                    createRoundRectangle(
                            x,
                            (defaultRowHeight - backgroundImage.getHeight(null)) / 2 - imagewidth
                                    / 8, width - ck_normal.getIconWidth() - x,
                            (backgroundImage.getHeight(null) + phoneSize) - 2);
                }
            }
            // 绘制圆角矩形边框
            if (background != null) {
                Stroke stroke = g2d.getStroke();
                g2d.setStroke(new BasicStroke(border));
                g2d.setColor(background);
                Composite composite = g2d.getComposite();
                // Fill uses the state background alpha and the stroke uses the border alpha;
                // restoring composite and stroke afterwards keeps later text and images opaque and
                // at their own stroke.
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                        backgroudAlph));
                g2d.fill(round);
                g2d.setColor(borderColor);
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, borderAlph));
                g2d.draw(round);
                g2d.setComposite(composite);
                g2d.setStroke(stroke);
            }
            // 绘制矩形背景
            if (backgroundImage != null) {
                // 多留出一个选择框的宽度
                x = ck_normal.getIconWidth() + imagewidth / 4;
                y = (defaultRowHeight - backgroundImage.getHeight(null)) / 2;
                g2d.drawImage(backgroundImage, x, y, this);
            }
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Avatar offset inside the background: right by a tenth of its height and down by a
            // third of the spare height, e.g. height 120 and avatar 60 move it 12 right and 20
            // down; y is clamped to the top inset.
            x = x + backgroundImage.getHeight(null) / 10;
            y = y + (backgroundImage.getHeight(null) - imagewidth) / 3;
            if (y < this.getInsets().top) {
                y = this.getInsets().top;
            }

            g2d.setColor(roundColor);
            // A filled circle two pixels larger than the avatar, drawn first, leaves a one-pixel
            // ring of roundColor around the circular avatar drawn at +1,+1.
            g2d.fillRoundRect(x, y, imagewidth + 2, imagewidth + 2, imagewidth + 2, imagewidth + 2);
            g2d.drawImage(getRenderedImage(small, 0, 0, imagewidth), x + 1, y + 1, this);

            // 绘制卡片的名称
            g2d.setFont(textFont);
            fm = g2d.getFontMetrics();
            // 根据图片进行居中布局
            y =
                    (defaultRowHeight - backgroundImage.getHeight(null)) / 2
                            + (backgroundImage.getHeight(null) - imagewidth) / 4 + fm.getAscent();

            // Name wrapped to the text column width minus the cloud id slot, capped at rowMax
            // lines with an ellipsis.
            strs = cutString(text, linesize - dordeniaCloudWidth, textFont, rowMax);

            int indinText = 0;
            int start = 0;
            int end = 0;
            // Keeps the avatar's x; the text column is computed from it on every line.
            int temp = x;
            // 创建一个数组 存储全文将要标红的字符的始末位置
            int[][] index = null;
            // 是否为检索状态
            if (isSearchState()) {
                // 获取当前关键字
                int size = keys.size();
                index = new int[size][2];
                // 遍历全文在始末位置放入数组
                for (int i = 0; i < size; i++) {
                    String key = keys.get(i);
                    start = text.indexOf(key);
                    if (start >= 0) {
                        end = start + key.length() - 1;
                        index[i][0] = start;
                        index[i][1] = end;
                    } else {
                        index[i][0] = -1;
                        index[i][1] = -1;
                    }
                }
            }

            // 由于存在文字换行的情况故需要循环绘制<br>
            for (int ind = 0; ind < strs.size(); ind++) {
                // Each wrapped line is drawn at the same baseline y; y is not advanced between
                // lines.
                String filename = strs.get(ind);
                g2d.setColor(foreground);
                if (filename != null && !filename.isEmpty()) {
                    // 检索状态进行字符标红
                    if (isSearchState()) {
                        // Highlighting draws one character at a time, advancing x by each
                        // character's own width so coloured runs stay aligned.
                        x = temp + imagewidth + (backgroundImage.getHeight(null) - imagewidth) / 4;
                        for (int i = 0; i < filename.length(); i++) {
                            // 如果指定的字符在红色区间则换色绘制
                            for (int j = 0; j < index.length; j++) {
                                // Offset in the full name is the index in this line plus the
                                // lengths of all earlier wrapped lines.
                                indinText = i;
                                for (int k = 0; k < ind; k++) {
                                    String cutString = strs.get(k);
                                    indinText += cutString.length();
                                }

                                // A character is highlighted when it is strictly inside a match or
                                // at either end, so the range is inclusive; -1 pairs never match
                                // because no offset is negative.
                                if (index[j][0] < indinText && indinText < index[j][1]) {
                                    g2d.setColor(keyColor);
                                    break;
                                } else if (index[j][0] == indinText || index[j][1] == indinText) {
                                    g2d.setColor(keyColor);
                                    break;
                                } else {
                                    // Colour falls back to foreground only after the last key has
                                    // been checked without a match.
                                    if (j == (index.length - 1)) {
                                        g2d.setColor(foreground);
                                    }
                                }
                            }
                            OriPainter.drawString(g2d, String.valueOf(filename.charAt(i)), x, y);
                            // 累计文字宽度
                            x += fm.stringWidth(String.valueOf(filename.charAt(i)));
                        }
                    } else {
                        x = temp + imagewidth + (backgroundImage.getHeight(null) - imagewidth) / 4;
                        OriPainter.drawString(g2d, filename, x, y);
                    }
                }
            }
            // 绘制云ID
            x = temp + imagewidth + (backgroundImage.getHeight(null) - imagewidth) / 4;
            // Contact cards draw the cloud id on the name baseline, right-aligned so its slot ends
            // at the divider end plus SPACING.
            if (type == CONTACT_CARD) {
                g2d.setColor(foreground);
                g2d.setFont(dordeniaCloudFont);
                OriPainter.drawString(g2d, dordeniaCloudid,
                        x + linesize - dordeniaCloudWidth
                                + adapter.getGlobalBaseSize("SPACING"), y);
            }

            // 绘制中间的横线
            y = y + ((backgroundImage.getHeight(null) - imagewidth) / 3 + 4) / 3;
            g2d.setColor(lineColor);
            g2d.drawLine(x, y, x + linesize, y);
            // 绘制卡包ID
            if (type == ID_CARD) {
                g2d.setColor(foreground);
                g2d.setFont(dordeniaCloudFont);
                OriPainter
                        .drawString(
                                g2d,
                                dordeniaCloudid,
                                x
                                        + linesize
                                        - dordeniaCloudWidth
                                        + adapter
                                                .getGlobalBaseSize("SPACING"),
                                y - adapter.getGlobalBaseSize("SPACING"));
            }

            // 绘制公司或学校、年级、电话、邮箱
            int phonespace = (backgroundImage.getHeight(null) - imagewidth) / 3;
            g2d.setColor(foreground);
            g2d.setFont(phoneFont);
            fm = g2d.getFontMetrics();
            String tempString = "";
            // When every detail field is empty, one localised placeholder line is drawn instead.
            if (company.isEmpty() && grade.isEmpty() && school.isEmpty() && phone.isEmpty()
                    && email.isEmpty()) {
                y = y + phonespace / 2 + fm.getAscent();
                OriPainter.drawString(g2d,
                        adapter.getLocalString("Contacts_Card_null"), x, y);
            } else {
                // Company takes precedence over school; each detail is cut to one line with
                // cutString.
                if (!company.isEmpty() || !school.isEmpty()) {
                    y = y + phonespace * 2 / 5 + fm.getAscent();
                    if (!company.isEmpty()) {
                        tempString = company;
                    } else {
                        tempString = school;
                    }
                    strs = cutString(tempString, linesize, phoneFont, 1);
                    if (strs != null && strs.size() > 0) {
                        OriPainter.drawString(g2d, strs.get(0), x, y);
                    }
                }
                if (!grade.isEmpty()) {
                    y = y + phonespace * 2 / 5 + fm.getAscent();
                    strs = cutString(grade, linesize, phoneFont, 1);
                    if (strs != null && strs.size() > 0) {
                        OriPainter.drawString(g2d, strs.get(0), x, y);
                    }
                }

                if (!phone.isEmpty()) {
                    y = y + phonespace * 2 / 5 + fm.getAscent();
                    strs = cutString(phone, linesize, phoneFont, 1);
                    if (strs != null && strs.size() > 0) {
                        OriPainter.drawString(g2d, strs.get(0), x, y);
                    }
                }
                // Both branches draw email the same way, so email appears whenever it is
                // non-empty, below the phone line when there is one.
                if (!phone.isEmpty() && !email.isEmpty()) {
                    y = y + phonespace * 2 / 5 + fm.getAscent();
                    strs = cutString(email, linesize, phoneFont, 1);
                    if (strs != null && strs.size() > 0) {
                        OriPainter.drawString(g2d, strs.get(0), x, y);
                    }
                } else if (phone.isEmpty() && !email.isEmpty()) {
                    y = y + phonespace * 2 / 5 + fm.getAscent();
                    strs = cutString(email, linesize, phoneFont, 1);
                    if (strs != null && strs.size() > 0) {
                        OriPainter.drawString(g2d, strs.get(0), x, y);
                    }
                }
            }

            // 如果为证件，绘制有效日期
            if (type == ID_CARD && startTime != null && !startTime.isEmpty() && endTime != null
                    && !endTime.isEmpty()) {
                g2d.setFont(otherFont);
                fm = g2d.getFontMetrics();
                y = (defaultRowHeight - backgroundImage.getHeight(null)) / 2;
                y = y + backgroundImage.getHeight(null) - 8 - fm.getDescent();
                x = ck_normal.getIconWidth() + imagewidth / 4 + 8;
                OriPainter.drawString(g2d, (startTime + "-" + endTime), x, y);
            }
            // 绘制选择框
            if (this.getHeight() > ck_normal.getIconHeight()) {
                ck.setBounds(
                        0,
                        (this.getHeight() - ck_normal.getIconHeight()) / 2,
                        ck_normal.getIconWidth(),
                        ck_normal.getIconHeight());
            }
        }
    }

    /**
     * 
     * 描述绘制群组文件图标
     * 
     * @param g2d
     */
    private void paintGroupCard(Graphics2D g2d) {

        // 绘制群组文件列表的各个参数
        String name = "";
        // Group data comes from keys name, groupSum and groupHeads; groupHeads is cast to a list
        // of images without checking its elements.
        String sum = "";
        List<Image> groupHeads = null;
        if (content != null) {
            if (content instanceof HashMap) {
                Object objtitle = ((HashMap) content).get("name");
                name = objToString(objtitle);
                Object groupSum = ((HashMap) content).get("groupSum");
                sum = objToString(groupSum);
                groupHeads = (List<Image>) ((HashMap) content).get("groupHeads");
            }
        }

        // 绘制头像的大小 文本的宽度
        int imagewidth =
                adapter.getLocalBaseSize("CONTACTS_CONTACTCARD_HEADWIDTH") * 5 / 8;

        // 绘制卡片的边框颜色
        roundColor = adapter.getLocalColor("CONTACTS_CONTACTCARD_ROUNDCOLOR");
        int y = 0;
        int x = 0;
        int width = this.getWidth();
        int height = curCellHeight - iconTable.getRowMargin();
        // 根据类型绘制不同的样式
        if (!tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
            // 绘制圆角矩形，绘制卡片的边框和背景
            int phoneSize = 0;
            if ((round == null) || (Double.compare(round.getWidth(), width) != 0)
                    || (Double.compare(round.getHeight(), height) != 0)) {
                if (backgroundImage != null) {
                    // 多留出一个选择框的宽度
                    x = ck_normal.getIconWidth() + imagewidth / 5;
                    phoneSize = imagewidth * 2 / 5;
                    createRoundRectangle(
                            x,
                            (defaultRowHeight - backgroundImage.getHeight(null)) / 2 - imagewidth
                                    / 5, width - ck_normal.getIconWidth() - x,
                            (backgroundImage.getHeight(null) + phoneSize) - 2);
                }
            }
            // 绘制圆角矩形边框
            if (background != null) {
                Stroke stroke = g2d.getStroke();
                g2d.setStroke(new BasicStroke(border));
                g2d.setColor(background);
                Composite composite = g2d.getComposite();
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                        backgroudAlph));
                g2d.fill(round);
                g2d.setColor(borderColor);
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, borderAlph));
                g2d.draw(round);
                g2d.setComposite(composite);
                g2d.setStroke(stroke);
            }
            // 绘制矩形背景
            if (backgroundImage != null) {
                // 多留出一个选择框的宽度
                x = ck_normal.getIconWidth() + imagewidth * 2 / 5;
                y = (defaultRowHeight - backgroundImage.getHeight(null)) / 2;
                g2d.drawImage(backgroundImage, x, y, this);
            }

            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Name origin: right by a fifth of the background height and down by a quarter of its
            // spare height, clamped to the top inset.
            x = x + backgroundImage.getHeight(null) / 5;
            y = y + (backgroundImage.getHeight(null) - imagewidth) / 4;
            if (y < this.getInsets().top) {
                y = this.getInsets().top;
            }
            g2d.setFont(textFont);
            FontMetrics fm = g2d.getFontMetrics();
            // 测量数据的长度
            int sumWidth = fm.stringWidth(sum);
            // 群组名称的基线位置
            y = y + fm.getAscent();
            // 绘制群成员头像
            g2d.setColor(roundColor);
            // Avatar row is centred vertically in the space between the name baseline and the
            // background's bottom edge, using the avatar plus its two-pixel ring.
            int imageY = y + (backgroundImage.getHeight(null) - (y -
                                    (defaultRowHeight - backgroundImage.getHeight(null)) / 2)
                            - (imagewidth + 2)) / 2;
            // Starts at the third slot, two steps of two thirds of an avatar to the right, e.g.
            // avatar 40 gives steps of 26 and slots at x + 52, x + 26 and x.
            int imageX = x + imagewidth * 2 / 3 * 2;
            // 绘制...
            if (groupHeads != null && groupHeads.size() > 3) {
                int ellipsisX = imageX + imagewidth * 6 / 5;
                int ellipsisY = imageY + imagewidth * 4 / 5;
                for (int i = 0; i < 3; i++) {
                    g2d.fillRoundRect(ellipsisX, ellipsisY, imagewidth / 10, imagewidth / 10,
                            imagewidth / 10, imagewidth / 10);
                    ellipsisX += imagewidth / 10 * 2;
                }
            }
            // Scaled group image used for any slot whose head entry is null.
            BufferedImage small =
                    ContactsListPaneUtil.imageScale((BufferedImage) image, imagewidth, imagewidth);
            // 绘制头像的排序
            for (int i = 2; i >= 0; i--) {
                g2d.setColor(roundColor);
                g2d.fillRoundRect(imageX, imageY, imagewidth + 2, imagewidth + 2, imagewidth + 2,
                        imagewidth + 2);
                // Slots beyond the list size show a blank circle of the normal background inside
                // the ring.
                if (groupHeads != null && groupHeads.size() > i) {
                    BufferedImage head = small;
                    if (groupHeads.get(i) != null) {
                        head = (BufferedImage) groupHeads.get(i);
                    }
                    g2d.drawImage(
                            getRenderedImage(
                                    ContactsListPaneUtil.imageScale(head, imagewidth, imagewidth),
                                    0, 0, imagewidth), imageX + 1, imageY + 1, this);
                } else {
                    g2d.setColor(normalBackground);
                    g2d.fillRoundRect(imageX + 1, imageY + 1, imagewidth, imagewidth, imagewidth,
                            imagewidth);
                }
                imageX -= imagewidth * 2 / 3;
            }
            // 绘制选择框
            if (this.getHeight() > ck_normal.getIconHeight()) {
                ck.setBounds(
                        0,
                        (this.getHeight() - ck_normal.getIconHeight()) / 2,
                        ck_normal.getIconWidth(),
                        ck_normal.getIconHeight());
            }
            // Name is cut to a single line that fits between the left margin, a matching right
            // margin and the count.
            strs = new ArrayList<>();
            strs.add(cutString(name, textFont, getWidth() - x * 2 - sumWidth));
            int indinText = 0;

            int start = 0;
            int end = 0;
            // 创建一个数组 存储全文将要标红的字符的始末位置
            int[][] index = null;
            // 是否为检索状态
            if (isSearchState()) {
                // 获取当前关键字
                int size = keys.size();
                index = new int[size][2];
                // 遍历全文在始末位置放入数组
                for (int i = 0; i < size; i++) {
                    String key = keys.get(i);
                    start = name.indexOf(key);
                    if (start >= 0) {
                        end = start + key.length() - 1;
                        index[i][0] = start;
                        index[i][1] = end;
                    } else {
                        index[i][0] = -1;
                        index[i][1] = -1;
                    }
                }
            }
            // 由于存在文字换行的情况故需要循环绘制<br>
            for (int ind = 0; ind < strs.size(); ind++) {
                String filename = strs.get(ind);
                g2d.setColor(foreground);
                if ((filename != null) && !filename.isEmpty()) {
                    // 检索状态进行字符标红
                    if (isSearchState()) {
                        // Local x cursor so the count below still uses the unmodified x.
                        int temp = x;
                        for (int i = 0; i < filename.length(); i++) {
                            // 如果指定的字符在红色区间则换色绘制
                            for (int j = 0; j < index.length; j++) {
                                indinText = i;
                                for (int k = 0; k < ind; k++) {
                                    String cutString = strs.get(k);
                                    indinText += cutString.length();
                                }

                                if (index[j][0] < indinText && indinText < index[j][1]) {
                                    g2d.setColor(keyColor);
                                    break;
                                } else if (index[j][0] == indinText || index[j][1] == indinText) {
                                    g2d.setColor(keyColor);
                                    break;
                                } else {
                                    if (j == (index.length - 1)) {
                                        g2d.setColor(foreground);
                                    }
                                }
                            }
                            OriPainter.drawString(g2d, String.valueOf(filename.charAt(i)), temp, y);
                            // 累计文字宽度
                            temp += fm.stringWidth(String.valueOf(filename.charAt(i)));
                        }
                    } else {
                        OriPainter.drawString(g2d, filename, x, y);
                    }
                }
            }
            // 绘制群组数量信息
            g2d.setColor(roundColor);
            // Count right-aligned at the same margin as the left side, on the name baseline.
            OriPainter.drawString(g2d, sum, width - x - sumWidth, y);
        }
    }

    /**
     * Returns name unchanged when it fits; otherwise grows a prefix until prefix plus "..."
     * reaches maxStrWidth, keeping it on an exact fit or else one character less, e.g. 6-pixel
     * characters, a 9-pixel ellipsis and max 50 stop at 7 characters (51) and return 6 plus "..."
     * (45); uses this component's metrics for the font.
     */
    private String cutString(String name, Font font, int maxStrWidth) {
        FontMetrics fontMetrics = this.getFontMetrics(font);
        if (fontMetrics.stringWidth(name) <= maxStrWidth) {
            return name;
        } else {
            for (int i = 1; i < name.length(); i++) {
                if (fontMetrics.stringWidth(name.substring(0, i) + "...") < maxStrWidth) {
                    continue;
                } else {
                    if (fontMetrics.stringWidth(name.substring(0, i) + "...") == maxStrWidth) {
                        return name.substring(0, i) + "...";
                    } else {
                        return name.substring(0, i - 1) + "...";
                    }
                }
            }
        }
        // Reached when no prefix reaches the limit before the end of the name, which then comes
        // back unshortened.
        return name;
    }

    /**
     * Draws the cell prepared last: nothing for null data, a tip message when showMsg is set,
     * otherwise the card painter for the current type.
     */
    public void paintComponent(Graphics g) {
        if (tableData == null) {
            return;
        }
        // Any exception while painting is logged and swallowed, so one bad cell does not propagate
        // out of the paint call.
        try {
            // 绘制配置
            Graphics2D g2d = (Graphics2D) g;

            if (showMsg != null && !showMsg.isEmpty()) {
                // 绘制需要提示的内容
                int x = 0;
                // First baseline at a quarter of the cell height, e.g. 100 gives 50 - 25 = 25.
                int y = getHeight() / 2 - getHeight() / 4;
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setFont(textFont);
                g2d.setColor(foreground);
                // Tip text wraps to the cell width minus the icon width and four spacings, capped
                // at rowMax lines.
                strs =
                        cutString(showMsg, (getWidth() - showTipIcon.getWidth(this) - 4
                                * adapter.getGlobalBaseSize("SPACING")),
                                textFont, rowMax);
                for (int i = 0; i < strs.size(); i++) {
                    String str = strs.get(i);
                    // Each line is centred together with the icon and a two-pixel gap.
                    x = (getWidth() - g2d.getFontMetrics().stringWidth(str) - showTipIcon.getWidth(this) - 2) / 2;
                    // Icon drawn once, beside the first line, raised by a third plus a half of its
                    // height above the baseline.
                    if (i == 0) {
                        g2d.drawImage(
                                showTipIcon,
                                x,
                                y - showTipIcon.getHeight(this) / 3
                                        - showTipIcon.getHeight(this) / 2, this);
                    }
                    g2d.drawString(str, x + showTipIcon.getWidth(this) + 2, y);
                    // Next line moves down by the text height plus the bottom inset.
                    y = y + adapter.getStringH(textFont) + insets.bottom;
                }
            }

            // 绘制个人卡片或群组卡片
            else {
                // ID and contact cards share paintPersonCard; only GROUP_CARD uses the group
                // layout.
                if (type != GROUP_CARD) {
                    paintPersonCard(g2d);
                } else {
                    paintGroupCard(g2d);
                }
            }
        } catch (Exception e) {
            OriLog.getLogger(ContactsIconRenderer.class).error(OriLog.logStack(e));
        }
    }

    /**
     * Copies a size-by-size square from img starting at (x, y) into a new ARGB image, then clears
     * everything outside an inscribed circle, returning a round avatar with transparent corners.
     */
    private BufferedImage getRenderedImage(BufferedImage img, int x, int y, int size) {
        BufferedImage result = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        // 偏移x,y个单位
        g.translate(-x, -y);
        g.drawImage(img, 0, 0, null);
        g.translate(x, y);
        // Arc width and height equal to the side make the rounded rectangle a full circle.
        RoundRectangle2D rectangle2D = new RoundRectangle2D.Double(0, 0, size, size, size, size);
        Area clear = new Area(new Rectangle(0, 0, size, size));
        clear.subtract(new Area(rectangle2D));
        // Clear composite sets every pixel of the corner area fully transparent rather than
        // painting a colour.
        g.setComposite(AlphaComposite.Clear);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.fill(clear);
        g.dispose();
        return result;
    }

    /**
     * 
     * 描述创建圆角矩形
     * 
     * @param x
     * @param y
     * @param width
     * @param height
     */
    private void createRoundRectangle(int x, int y, int width, int height) {
        // Width and height shrink by one so the right and bottom edges of a one-pixel stroke land
        // inside the given bounds; corner arcs come from ROUND_CORNER_SIZE.
        round =
                new RoundRectangle2D.Double(x, y, width - 1, height - 1, adapter
                        .getGlobalBaseSize("ROUND_CORNER_SIZE"), adapter
                        .getGlobalBaseSize("ROUND_CORNER_SIZE"));
    }

    /**
     * A null pattern defaults to year.month.day with dots; a new formatter is built on every call.
     */
    private String dateToString(Date dt, String dateFormatRule) {
        if (dateFormatRule == null) {
            dateFormatRule = "yyyy.MM.dd";
        }
        SimpleDateFormat format = new SimpleDateFormat(dateFormatRule);
        return format.format(dt);
    }

    /**
     * Draws fore centred over back in a new premultiplied ABGR image the size of back, e.g. back
     * 64 and fore 32 give an offset of 16; a larger fore gets negative offsets and is cropped.
     */
    public static Image createSerImage(Image back, Image fore) {
        BufferedImage bi =
                new BufferedImage(back.getWidth(null), back.getHeight(null),
                        BufferedImage.TYPE_4BYTE_ABGR_PRE);
        Graphics2D g = bi.createGraphics();
        // 先画背景
        g.drawImage(back, 0, 0, null);
        // 居中画前景
        int x = (back.getWidth(null) - fore.getWidth(null)) / 2;
        int y = (back.getHeight(null) - fore.getHeight(null)) / 2;
        g.drawImage(fore, x, y, null);
        g.dispose();

        return bi;
    }

    /**
     * Same steps as createSerImage: back at the origin, fore centred on it, result sized like
     * back.
     */
    public static Image createVersonImage(Image back, Image fore) {
        BufferedImage bi =
                new BufferedImage(back.getWidth(null), back.getHeight(null),
                        BufferedImage.TYPE_4BYTE_ABGR_PRE);
        Graphics2D g = bi.createGraphics();
        // 先画背景
        g.drawImage(back, 0, 0, null);
        // 居中画前景
        int x = (back.getWidth(null) - fore.getWidth(null)) / 2;
        int y = (back.getHeight(null) - fore.getHeight(null)) / 2;
        g.drawImage(fore, x, y, null);
        g.dispose();
        return bi;
    }

    /**
     * Counts the lines a title wraps into within the theme card width minus four spacings, capped
     * by rowMax; overwrites strs as a side effect.
     */
    private int getTitleRows(String title) {
        int w =
                adapter.getGlobalBaseSize("TABLE_CARD_BIG_BORDER_WIDTH")
                        - 4 * adapter.getGlobalBaseSize("SPACING");
        strs = cutString(title, w, textFont, rowMax);
        return strs.size();
    }

    /**
     * Greedy character wrap: a character that pushes the line past width starts the next line;
     * more than rowM lines leave exactly rowM, the last losing its final character to "...", e.g.
     * rowM 1, three characters per line, "abcdef" gives "ab...".
     */
    private List<String> cutString(String text, int width, Font font, int rowM) {
        // Null or empty text gives an empty list, so callers draw no lines.
        if (text == null || text.isEmpty()) {
            return new ArrayList<String>();
        }
        List<String> texts = new ArrayList<String>();
        char[] toCharArray = text.toCharArray();
        StringBuilder builder = new StringBuilder();

        for (int i = 0, j = 0; i < toCharArray.length; i++) {

            // Wrapping stops once rowM + 1 lines exist; one extra line is enough to know
            // truncation is needed.
            if (texts.size() > rowM) {
                break;
            }

            builder.append(toCharArray[i]);
            // The overflowing character is removed from the finished line and becomes the first
            // character of the new one.
            if (adapter.getStringW(font, builder.toString()) > width) {
                builder.deleteCharAt(builder.length() - 1);
                texts.add(builder.toString());
                builder = new StringBuilder();
                builder.append(toCharArray[i]);
            }
            // Flushes the last partial line after the final character.
            if (i == toCharArray.length - 1) {
                texts.add(builder.toString());
            }

        }

        // Line rowM - 1 is shortened, every line from that index on is removed, and the shortened
        // line is appended back.
        if (texts.size() > rowM) {
            String lastString = texts.get(rowM - 1);
            // A one-character line is kept as is, without an ellipsis.
            if (lastString.length() > 1) {
                lastString = lastString.substring(0, lastString.length() - 1) + "...";
            }

            for (int i = texts.size() - 1; i >= rowM - 1; i--) {
                texts.remove(i);
            }
            texts.add(lastString);
        }
        return texts;
    }

    public UIAdapterUtil getAdapter() {
        return adapter;
    }

    public void setAdapter(UIAdapterUtil adapter) {
        this.adapter = adapter;
    }

    /**
     * Overrides the component insets with the theme spacing set in initResouse.
     */
    @Override
    public Insets getInsets() {
        return insets;
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
    }

    /**
     * Returns the per-cell state background, which is null for cells neither selected nor hovered.
     */
    @Override
    public Color getBackground() {
        return background;
    }

    /**
     * Stores the field only, without the superclass call; the next getTableCellRendererComponent
     * overwrites it for data cells.
     */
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
     * Caps the lines for names and tip text in both paintComponent and paintPersonCard.
     */
    public void setRowMax(int rowMax) {
        this.rowMax = rowMax;
    }

    /**
     * @return the showMsg
     */
    public String getShowMsg() {
        return showMsg;
    }

    /**
     * @param showMsg
     *            the showMsg to set
     */
    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
    }

    /**
     * Every row gets the default row height; data is ignored.
     */
    public int calculateCellHeight(Object data) {
        return defaultRowHeight;
    }

    /**
     * Returns the first entry of the sub-list whose id equals the value under "current", or null
     * when none matches or the list is empty.
     */
    private IconTableData getSubData(IconTableData data) {
        IconTableData subData = null;
        String isid = (String) data.get("current");
        List<IconTableData> list = data.getSubList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(isid)) {
                subData = list.get(i);
                break;
            }
        }
        return subData;
    }

    /**
     * @return the searchState
     */
    public boolean isSearchState() {
        return searchState;
    }

    /**
     * @param searchState
     *            the searchState to set
     */
    public void setSearchState(boolean searchState) {
        this.searchState = searchState;
    }

    /**
     * @return the keyColor
     */
    public Color getKeyColor() {
        return keyColor;
    }

    /**
     * @param keyColor
     *            the keyColor to set
     */
    public void setKeyColor(Color keyColor) {
        this.keyColor = keyColor;
    }

    /**
     * @return the keys
     */
    public List<String> getKeys() {
        return keys;
    }

    /**
     * @param keys
     *            the keys to set
     */
    public void setKeys(List<String> keys) {
        // Read only while searchState is true; each key is matched once against the name.
        this.keys = keys;
    }

    /**
     * @return the backgroundImage
     */
    public Image getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * @param backgroundImage
     *            the backgroundImage to set
     */
    public void setBackgroundImage(Image backgroundImage) {
        // Both card painters read this image's height for layout, so it must be set before a data
        // cell is painted.
        this.backgroundImage = backgroundImage;
    }

    /**
     * @return the defaultRowHeight
     */
    public int getDefaultRowHeight() {
        return defaultRowHeight;
    }

    /**
     * @param defaultRowHeight
     *            the defaultRowHeight to set
     */
    public void setDefaultRowHeight(int defaultRowHeight) {
        // Changes centring and calculateCellHeight; curCellHeight is left alone.
        this.defaultRowHeight = defaultRowHeight;
    }

    /**
     * @return the ck
     */
    public JLabel getCk() {
        // Returns the checkbox label that initResouse added as a child.
        return ck;
    }

    /**
     * Null becomes the empty string, a Date is formatted as year.month.day with dots, anything
     * else goes through String.valueOf.
     */
    private String objToString(Object obj) {
        if (obj != null) {
            if (obj instanceof String) {
                return (String) obj;
            } else if (obj instanceof Integer) {
                return String.valueOf(obj);
            } else if (obj instanceof Date) {
                return dateToString((Date) obj, null);
            }
            return String.valueOf(obj);
        }
        return "";
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(int type) {
        // Switches the three fonts for contact and ID cards; GROUP_CARD keeps the current fonts,
        // and adapter must be set before this call.
        this.type = type;
        if (this.type == CONTACT_CARD) {
            textFont = adapter.getLocalFont("CONTACT_FONT_NAME");
            phoneFont = adapter.getLocalFont("CONTACT_FONT_PHONE");
            otherFont = adapter.getLocalFont("CONTACT_FONT_OTHER");
        } else if (this.type == ID_CARD) {
            textFont = adapter.getLocalFont("IDCARD_FONT_NAME");
            phoneFont = adapter.getLocalFont("IDCARD_FONT_PHONE");
            otherFont = adapter.getLocalFont("IDCARD_FONT_OTHER");
        }
    }
}
