/*
 * Renders each icon-table cell as a card. getTableCellRendererComponent reads the row height, the
 * cell data and the pressed, hover and selected state into fields, then returns this same
 * component, and paintComponent draws from those fields. A cell carrying a message draws only that
 * text beside a tip icon. Otherwise the type field picks a person card (contact or ID layout) or a
 * group card. Both card painters size a rounded outline from the background image, draw circular
 * avatars and lay out text through width-fitting helpers that put search keys in bold on the key
 * color. One instance serves every cell, so any field a call does not set keeps the value from the
 * previous cell.
 */
package com.dordenia.app.contacts.view.list.comp.plaf;

import com.dordenia.app.contacts.util.ContactsComUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.IconTable;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTableData.IconTableDataType;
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
 * Framework cell renderer that adds a hidden checkbox label as a child; the three int constants
 * below are the values the type field accepts.
 */
public class ContactsIconRenderer extends IconTablelCellRenderer {
    private UIAdapterUtil adapter;
    private Insets insets;
    private Color background;
    private Color foreground;
    private Color borderColor;
    private float backgroudAlph; // 背景透明度
    private float borderAlph; // 边框色透明度
    private float textAlph; // 渲染文字透明度
    private Object content; // 渲染的内容
    private Font textFont;
    private Font phoneFont;
    private Font otherFont;
    // normal
    private Color normalBackground; // normal时的背景
    private Color normalForeground; // normal时的文字色
    // select
    private Color selectBackground; // select时的背景
    private Color selectForeground; // select时的文字色
    // hover
    private Color hoverBackground; // hover时的背景
    private Color hoverForeground; // hover时的文字色

    private Color normalBorderColor; // 正常时的边框
    private Color hoverBorderColor; // 悬浮时的边框
    private Color selectBorderColor; // 选中时的边框
    private float border;//边框

    private float selectBorderAlph;
    private float hoverBorderAlph;
    private float normalBorderAlph;

    private float selectAlph;
    private float hoverAlph;
    private float normalAlph; // 正常透明度

    private Color functionColor;

    private HashMap<Integer, Integer> rowHeights;
    private int defaultRowHeight; // 默认行高
    /**
     * Refreshed for each cell from the view model's height list when that list is long enough; the
     * card painters subtract the table's row margin from it before comparing it with the cached
     * outline.
     */
    private int curCellHeight; // 当前行高
    private IconTable iconTable;

    /**
     * Cached card outline. It is rebuilt only when it is null or its width or height differs from
     * the cell width and the row height minus the row margin.
     */
    private RoundRectangle2D round;
    /**
     * Avatar for data cells (the cell's big icon, or the default head when that is null), or the
     * function icon for function cells.
     */
    private Image image;

    private int count;
    private IconTableData tableData;

    private Image functionCellImage;// 功能区小图片
    private Image functionCellNormalImage;// 功能区小图片
    private Image functionCellHoverImage;// 功能区小图片
    private Image functionCellClickImage;// 功能区小图片

    /**
     * Lines produced by the last wrap; the message branch of paintComponent iterates over it to
     * draw each line.
     */
    private List<String> strs;

    /**
     * Greatest number of lines the message wrap keeps. Starts at 1.
     */
    private int rowMax;

    private IconTableViewModel viewModel;
    private Image defaultImage;
    private boolean searchState;
    /**
     * Search keys. paintRowsWithKeyword matches each one case-insensitively and paints the match
     * in bold on keyColor.
     */
    private List<String> keys;
    private Color keyColor;
    /**
     * When non-empty, paintComponent draws only this text and skips the card painters.
     */
    private String showMsg;
    private Image showTipIcon;
    /**
     * Its icon width also sets the card's left offset and where the checkbox label is placed.
     */
    private ImageIcon ck_normal;
    private ImageIcon ck_select;
    /**
     * Shared checkbox label. Each data cell shows it and sets its icon, and painting sets its
     * bounds.
     */
    private JLabel ck;
    private Image backgroundImage;
    private Color lineColor;

    private Color roundColor;
    /**
     * Selects the layout. Any value other than GROUP_CARD goes to paintPersonCard, but only
     * ID_CARD and CONTACT_CARD get their own head size, line length and colors there.
     */
    private int type;
    public static final int ID_CARD = 1;
    public static final int CONTACT_CARD = 2;
    public static final int GROUP_CARD = 3;

    /**
     * 构造函数，初始化一些图片和字体
     */
    public ContactsIconRenderer() {
        super();
        // Non-opaque, so Swing does not fill the cell rectangle and only the drawn card shapes
        // cover the table.
        setOpaque(false);
        initResouse();
    }

    /**
     * Reads every size, font, color and image through the adapter singleton, which is fetched
     * first because all the later lookups use it. The type is set to CONTACT_CARD directly, and
     * the contact fonts loaded below match it without going through setType.
     */
    private void initResouse() {
        adapter = UIAdapterUtil.getInstance();
        int inset = adapter.getGlobalBaseSize("SPACING");
        // The same spacing on all four sides. getInsets returns this field, so the top clamp in
        // the card painters and the gap between message lines both use it.
        insets = new Insets(inset, inset, inset, inset);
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

        // Per-state alpha values. The render call copies the selected or hover pair into
        // backgroudAlph and borderAlph.
        backgroudAlph = .5f;
        hoverAlph = .99f;
        selectAlph = .99f;
        normalAlph = .5f;

        normalBorderAlph = .06f;
        selectBorderAlph = .25f;
        hoverBorderAlph = .6f;

        normalBorderColor = adapter.getGlobalColor("WHITE");
        selectBorderColor = adapter.getGlobalColor("BLACK");
        functionColor = adapter.getGlobalColor("BLACK");

        lineColor = Color.ORANGE;
        roundColor = Color.ORANGE;
        count = 0;
        border = 1;

        // Cards are centered vertically inside this height in both painters, whatever the current
        // cell height is.
        defaultRowHeight = adapter.getGlobalBaseSize("TABLE_CARD_BIG_BORDER_HEIGHT");
        curCellHeight = defaultRowHeight;
        rowHeights = new HashMap<Integer, Integer>();

        functionCellNormalImage = adapter.getGlobalImage("basic/filelist/notepad.png");
        functionCellHoverImage = adapter.getGlobalImage("basic/filelist/notepad.png");
        functionCellClickImage = adapter.getGlobalImage("basic/filelist/notepad.png");
        // The render call swaps this among the normal, hover and pressed images for function
        // cells; all three load the same file here.
        functionCellImage = functionCellNormalImage;
        rowMax = 1;
        keyColor = adapter.getGlobalColor("DEEP_ORANGE");
        defaultImage = adapter.getGlobalImage("basic/head/head.png");

        showTipIcon = adapter.getGlobalImage("basic/filelist/infomation.png");

        ck_normal = new ImageIcon(adapter.getLocalImage("/contacts/list/ck_normal.png"));
        ck_select = new ImageIcon(adapter.getLocalImage("/contacts/list/ck_select.png"));

        // The label is added as a child but stays hidden until a data cell is rendered.
        ck = new JLabel();
        ck.setOpaque(false);
        ck.setVisible(false);
        add(ck);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // The cast means only an IconTable can use this renderer. The per-cell message is cleared
        // before the value is read.
        iconTable = (IconTable) table;
        count = 0;
        showMsg = "";

        viewModel = iconTable.getViewModel();
        // 获取并保存当前行高度
        if (!iconTable.isOutOfMaxSize(row, column)) {
            try {
                if (viewModel.getCellHeightList().size() > iconTable.getLinearIndex(row, column))
                    curCellHeight = viewModel.getCellHeightList().get(iconTable.getLinearIndex(row, column));
            } catch (Exception e) {
                OriLog.getLogger(ContactsIconRenderer.class).error(OriLog.logStack(e));
            }
        }

        // A null tableData makes paintComponent return at once, so an empty cell draws nothing.
        if (value == null) {
            tableData = null;
            ck.setVisible(false);
        } else {
            tableData = (IconTableData) value;
            ck.setVisible(false);
            // Message cells skip all color, image and content setup, because painting uses only
            // the message.
            if (tableData.get("showMsg") != null) {
                showMsg = (String) tableData.get("showMsg");
            } else {
                showMsg = "";
                if (tableData.getDataType().equals(IconTableDataType.FUNCTION)) {
                    // Pressed takes priority over hover when choosing the function icon.
                    if (iconTable.getPressedRowIndex() == row && iconTable.getPressedColumnIndex() == column) {
                        functionCellImage = functionCellClickImage;
                    } else if (iconTable.getHoverRowIndex() == row && iconTable.getHoverColumnIndex() == column) {
                        functionCellImage = functionCellHoverImage;
                    } else {
                        functionCellImage = functionCellNormalImage;
                    }
                } else {
                    // Cells that are not function cells show the checkbox.
                    ck.setVisible(true);
                    // Selected cells take the selected background, foreground, alphas, border
                    // color and checked icon.
                    if (isSelected) {
                        background = selectBackground;
                        foreground = selectForeground;
                        backgroudAlph = selectAlph;
                        borderAlph = selectBorderAlph;
                        borderColor = selectBorderColor;
                        ck.setIcon(ck_select);
                    } else {
                        // Hover changes only background, alpha and border; the foreground falls
                        // through to the normal color below. A cell that is neither hovered nor
                        // selected gets a null background, so the card painters skip the fill and
                        // outline.
                        if (iconTable.getHoverRowIndex() == row && iconTable.getHoverColumnIndex() == column) {
                            if (value != null) {
                                background = hoverBackground;
                                backgroudAlph = hoverAlph;
                                borderAlph = hoverBorderAlph;
                                borderColor = hoverBorderColor;
                            }
                        } else {
                            background = null;
                        }
                        foreground = normalForeground;
                        ck.setIcon(ck_normal);
                    }
                }
                // Data cells use their big icon, or the default head when it has none. Function
                // cells use the state icon chosen above. Both take the data map as content. Any
                // other data type keeps the previous cell's image and content.
                if (tableData.getDataType().equals(IconTableDataType.DATA)) {
                    image = tableData.getBigIcon();
                    if (image == null) {
                        image = defaultImage;
                    }
                    content = tableData.getDataMap();
                } else if (tableData.getDataType().equals(IconTableDataType.FUNCTION)) {
                    image = functionCellImage;
                    content = tableData.getDataMap();
                }
            }

        }
        // The same component is returned for every cell, and paintComponent works from the fields
        // set above.
        return this;
    }

    @SuppressWarnings("unchecked")
    private void paintPersonCard(Graphics2D g2d) {
        int space = adapter.getGlobalBaseSize("SPACING");
        String name = null;
        String startTime = null;
        String endTime = null;
        String dordeniaCloudid = null;
        List<String> showLines = null;
        if (content != null) {
            if (content instanceof HashMap) {
                Object objtitle = ((HashMap<String, Object>) content).get("name");
                name = objToString(objtitle);
                showLines = (List<String>) ((HashMap<String, Object>) content).get("showLines");
                Object objStartTime = ((HashMap<String, Object>) content).get("startTime");
                startTime = objToString(objStartTime);
                Object objEndTime = ((HashMap<String, Object>) content).get("endTime");
                endTime = objToString(objEndTime);
                Object objDordeniaCloudid = ((HashMap<String, Object>) content).get("dordeniaCloudid");
                dordeniaCloudid = objToString(objDordeniaCloudid);
            } else {
                name = "";
                startTime = "0000/00/00";
                endTime = "0000/00/00";
                dordeniaCloudid = "";
                showLines = null;
            }
        }
        Font dordeniaCloudFont = otherFont;
        g2d.setFont(dordeniaCloudFont);
        FontMetrics fm = g2d.getFontMetrics();
        // The id gets a fixed column as wide as ten zero digits, whatever its real length. The
        // name's width is that column less than linesize.
        int dordeniaCloudWidth = fm.stringWidth("0000000000");
        dordeniaCloudid = OPaintTool.fetchReadStringInArea(dordeniaCloudid, dordeniaCloudWidth, fm);
        // The default head width is 80% of the avatar width, with the division done first. For
        // example, a width of 64 gives 64/10*8 = 48. ID and contact cards then replace it with
        // their own configured size.
        int imagewidth = image.getWidth(null) / 10 * 8;
        int linesize = 0;
        if (type == ID_CARD) {
            imagewidth = adapter.getLocalBaseSize("CONTACTS_VCARD_HEADWIDTH");
            linesize = adapter.getLocalBaseSize("CONTACTS_VCARD_LINESIZE");
            roundColor = adapter.getLocalColor("CONTACTS_VCARD_ROUNDCOLOR");
            lineColor = adapter.getLocalColor("CONTACTS_VCARD_LINECOLOR");
        } else if (type == CONTACT_CARD) {
            imagewidth = adapter.getLocalBaseSize("CONTACTS_CONTACTCARD_HEADWIDTH");
            linesize = adapter.getLocalBaseSize("CONTACTS_CONTACTCARD_LINESIZE");
            roundColor = adapter.getLocalColor("CONTACTS_CONTACTCARD_ROUNDCOLOR");
            lineColor = adapter.getLocalColor("CONTACTS_CONTACTCARD_LINECOLOR");
        }
        // The avatar must be a BufferedImage to be cut into a circle of the head width.
        BufferedImage small = ContactsComUtil.cutCycleImage((BufferedImage) image, imagewidth);
        int x = 0;
        int y = 0;
        int width = getWidth();
        // This is compared with the cached outline to decide whether to rebuild it.
        int height = curCellHeight - iconTable.getRowMargin();

        if (tableData.getDataType().equals(IconTableDataType.FUNCTION)) {
            // 功能列
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // The function icon is centered horizontally, and vertically within 90% of the default
            // row height. For example, with a row height of 100 and an icon 40 high, y = (90 - 40)
            // / 2 = 25. The name is then centered over the icon in white.
            x = (width - image.getWidth(this)) / 2;
            y = (defaultRowHeight * 9 / 10 - image.getHeight(null)) / 2;
            g2d.drawImage(image, x, y, this);
            int textH = adapter.getStringH(textFont);
            int textW = adapter.getStringW(textFont, name);
            x += (image.getWidth(null) - textW) / 2;
            y += (image.getHeight(null) - textH) / 2;
            Rectangle rect = new Rectangle(x, y, textW, textH);
            Area area = new Area(rect);
            OriPainter.drawString(g2d, textFont, area, name, Color.WHITE);
        } else {
            // The outline starts one checkbox width plus two spacings from the left edge and wraps
            // the background image with 1.5 spacings on each side. For example, with spacing 8,
            // checkbox width 20, an image of 300x120 and a row height of 160: x = 36, y = (160 -
            // 120) / 2 - 12 - 2 = 6, size 324x144, and the corners are a twelfth of the component
            // height.
            if (round == null || Double.compare(round.getWidth(), width) != 0 || Double.compare(round.getHeight(), height) != 0) {
                if (backgroundImage != null) {
                    // 数据列位置改变时，重新生成圆角矩形
                    x = ck_normal.getIconWidth() + space * 2;
                    int corner = getHeight() / 12;
                    round = new RoundRectangle2D.Double(x, (defaultRowHeight - backgroundImage.getHeight(null)) / 2 - space * 3 / 2 - 2, backgroundImage.getWidth(null) + space * 3,
                            backgroundImage.getHeight(null) + space * 3, corner, corner);
                }
            }
            // 画背景
            if (background != null) {
                // The stroke and composite are saved and restored, so the text drawn later is at
                // full opacity with the default stroke.
                Stroke stroke = g2d.getStroke();
                g2d.setStroke(new BasicStroke(border));

                g2d.setColor(background);
                Composite composite = g2d.getComposite();
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, backgroudAlph));
                g2d.fill(round);

                g2d.setColor(borderColor);
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, borderAlph));
                g2d.draw(round);

                g2d.setComposite(composite);
                g2d.setStroke(stroke);
            }
            if (backgroundImage != null) {
                // The image sits 1.5 spacings plus one pixel inside the outline; with the numbers
                // above, x = 36 + 12 + 1 = 49 and y = 20.
                x = (int) (round.getX() + space * 3 / 2 + 1);
                y = (defaultRowHeight - backgroundImage.getHeight(null)) / 2;
                g2d.drawImage(backgroundImage, x, y, this);
            }
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // 渲染文字
            x += backgroundImage.getHeight(null) / 10;
            y += (backgroundImage.getHeight(null) - imagewidth) / 3;
            if (y < getInsets().top) {
                y = getInsets().top;
            }
            // A circle two pixels larger in the ring color, then a white circle and the avatar one
            // pixel in, leave a one-pixel ring around the head.
            g2d.setColor(roundColor);
            g2d.fillRoundRect(x, y, imagewidth + 2, imagewidth + 2, imagewidth + 2, imagewidth + 2);
            g2d.setColor(Color.WHITE);
            g2d.fillRoundRect(x + 1, y + 1, imagewidth, imagewidth, imagewidth, imagewidth);
            g2d.drawImage(small, x + 1, y + 1, this);
            g2d.setFont(textFont);
            fm = g2d.getFontMetrics();
            // The name baseline is the top of the image plus a quarter of the spare height plus
            // the font ascent.
            y = ((defaultRowHeight - backgroundImage.getHeight(null)) / 2) + (backgroundImage.getHeight(null) - imagewidth) / 4 + fm.getAscent();
            strs = cutString(name, linesize - dordeniaCloudWidth, textFont, rowMax);
            int temp = x;
            g2d.setColor(foreground);
            // The text column starts right of the head, after a gap of a quarter of the spare
            // height.
            x = temp + imagewidth + (backgroundImage.getHeight(null) - imagewidth) / 4;
            // paintRowsWithKeyword draws from the origin, so the graphics is moved to the text
            // position and then moved back. The name gets linesize minus the id column.
            g2d.translate(x, y);
            paintRowsWithKeyword(name, linesize - dordeniaCloudWidth, 1, keys, g2d, keyColor);
            g2d.translate(-x, -y);
            // Contact cards put the id on the same baseline as the name, one spacing after the
            // name's area.
            if (type == CONTACT_CARD) {
                int idX = x + linesize - dordeniaCloudWidth + adapter.getGlobalBaseSize("SPACING");
                int idY = y;
                g2d.setColor(foreground);
                g2d.setFont(dordeniaCloudFont);
                g2d.translate(idX, idY);
                strs = new ArrayList<String>();
                strs.add(dordeniaCloudid);
                paintRowsWithKeyword(dordeniaCloudid, dordeniaCloudWidth, 1, keys, g2d, keyColor);
                g2d.translate(-idX, -idY);
            }

            // Steps down to the divider line by ((spare / 3) + 4) / 3. For example, a spare height
            // of 60 gives (20 + 4) / 3 = 8 pixels.
            y += ((backgroundImage.getHeight(null) - imagewidth) / 3 + 4) / 3;
            g2d.setColor(lineColor);
            g2d.drawLine(x, y, x + linesize, y);
            // ID cards put the id one spacing above the divider instead of beside the name.
            if (type == ID_CARD) {
                int idX = x + linesize - dordeniaCloudWidth + adapter.getGlobalBaseSize("SPACING");
                int idY = y - adapter.getGlobalBaseSize("SPACING");
                g2d.setColor(foreground);
                g2d.setFont(dordeniaCloudFont);
                g2d.translate(idX, idY);
                List<String> rows = new ArrayList<String>();
                rows.add(dordeniaCloudid);
                paintRowsWithKeyword(dordeniaCloudid, dordeniaCloudWidth, 1, keys, g2d, keyColor);
                g2d.translate(-idX, -idY);
            }

            // Each shown line moves the baseline down by two fifths of a third of the spare height
            // plus the phone font ascent. Each line is kept to one row of linesize. With no lines,
            // a localized placeholder string is drawn in their place.
            int phonespace = (backgroundImage.getHeight(null) - imagewidth) / 3;
            g2d.setColor(foreground);
            g2d.setFont(phoneFont);
            fm = g2d.getFontMetrics();
            if (showLines != null && !showLines.isEmpty()) {
                for (String line : showLines) {
                    y = y + (phonespace * 2) / 5 + fm.getAscent();
                    strs = cutString(line, linesize, phoneFont, 1);
                    g2d.translate(x, y);
                    paintRowsWithKeyword(line, linesize, 1, keys, g2d, keyColor);
                    g2d.translate(-x, -y);

                }
            } else {
                y = y + (phonespace * 2) / 5 + fm.getAscent();
                g2d.drawString(adapter.getLocalString("Contacts_Card_null"), x, y);
            }
            // The validity range is drawn only on ID cards with both dates present. Its baseline
            // is 8 pixels and the font descent above the bottom of the image, and it starts after
            // the checkbox width, a quarter of the head width and 8 pixels.
            if (type == ID_CARD && startTime != null && !startTime.isEmpty() && endTime != null && !endTime.isEmpty()) {
                g2d.setFont(otherFont);
                fm = g2d.getFontMetrics();
                y = ((defaultRowHeight - backgroundImage.getHeight(null)) / 2) + backgroundImage.getHeight(null) - 8 - fm.getDescent();
                x = ck_normal.getIconWidth() + (imagewidth / 4) + 8;
                OriPainter.drawString(g2d, startTime + "-" + endTime, x, y);
            }
            // Only on ID cards, the isDefaultVcard flag from the content map shows a localized
            // label. The label is right-aligned a quarter of the head width plus three spacings in
            // from the component's right edge, two spacings below the image top, in a light gray.
            if (type == ID_CARD && (Boolean) ((HashMap<String, Object>) content).get("isDefaultVcard")) {
                Font defaultFont = adapter.getLocalFont("CONTACT_FONT_PHONE");
                g2d.setFont(defaultFont);
                String defaultS = adapter.getLocalString("Contacts_Card_default");
                int defaultW = g2d.getFontMetrics().stringWidth(defaultS);
                int defaultH = g2d.getFontMetrics().getHeight();
                int defaultX = getWidth() - (imagewidth / 4) - space * 3 - defaultW;
                int defaultY = ((defaultRowHeight - backgroundImage.getHeight(null)) / 2) + space * 2;
                Color defaultColor = adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY");
                OriPainter.drawStringInArea(g2d, defaultFont, new Area(new Rectangle(defaultX, defaultY, defaultW, defaultH)), defaultS, defaultColor);
            }
            // The checkbox is placed on the left edge and centered vertically, but only when the
            // component is taller than the icon.
            if (getHeight() > ck_normal.getIconHeight()) {
                ck.setBounds(0, (getHeight() - ck_normal.getIconHeight()) / 2, ck_normal.getIconWidth(), ck_normal.getIconHeight());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void paintGroupCard(Graphics2D g2d) {
        int space = adapter.getGlobalBaseSize("SPACING");
        String name = "";
        String sum = "";
        List<Image> groupHeads = null;
        if (content != null && content instanceof HashMap) {
            Object objtitle = ((HashMap<String, Object>) content).get("name");
            name = objToString(objtitle);
            Object groupSum = ((HashMap<String, Object>) content).get("groupSum");
            sum = objToString(groupSum);
            groupHeads = (List<Image>) ((HashMap<String, Object>) content).get("groupHeads");
        }
        int imagewidth = adapter.getLocalBaseSize("CONTACTS_CONTACTCARD_HEADWIDTH") * 5 / 8;
        roundColor = adapter.getLocalColor("CONTACTS_CONTACTCARD_ROUNDCOLOR");
        int x = 0;
        int y = 0;
        int width = getWidth();
        int height = curCellHeight - iconTable.getRowMargin();

        if (!tableData.getDataType().equals(IconTableDataType.FUNCTION)) {
            // The outline and background follow the same rules as the person card.
            if (round == null || Double.compare(round.getWidth(), width) != 0 || Double.compare(round.getHeight(), height) != 0) {
                if (backgroundImage != null) {
                    // 数据列位置改变时，重新生成圆角矩形
                    x = ck_normal.getIconWidth() + space * 2;
                    int corner = getHeight() / 12;
                    round = new RoundRectangle2D.Double(x, (defaultRowHeight - backgroundImage.getHeight(null)) / 2 - space * 3 / 2 - 2, backgroundImage.getWidth(null) + space * 3,
                            backgroundImage.getHeight(null) + space * 3, corner, corner);
                }
            }
            // 画背景
            if (background != null) {
                Stroke stroke = g2d.getStroke();
                g2d.setStroke(new BasicStroke(border));

                g2d.setColor(background);
                Composite composite = g2d.getComposite();
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, backgroudAlph));
                g2d.fill(round);

                g2d.setColor(borderColor);
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, borderAlph));
                g2d.draw(round);

                g2d.setComposite(composite);
                g2d.setStroke(stroke);
            }
            if (backgroundImage != null) {
                x = (int) (round.getX() + space * 3 / 2 + 1);
                y = (defaultRowHeight - backgroundImage.getHeight(null)) / 2;
                g2d.drawImage(backgroundImage, x, y, this);
            }
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // 渲染文字
            x += backgroundImage.getHeight(null) / 5;
            y += (backgroundImage.getHeight(null) - imagewidth) / 4;
            if (y < getInsets().top) {
                y = getInsets().top;
            }
            g2d.setFont(textFont);
            FontMetrics fm = g2d.getFontMetrics();
            int sumWidth = fm.stringWidth(sum);
            y += fm.getAscent();
            g2d.setColor(roundColor);
            // The heads are centered in the height left below the name baseline. For example, with
            // the image top at 20, image height 120, a baseline of 55 and head width 40: imageY =
            // 55 + (120 - 35 - 42) / 2 = 76.
            int imageY = y + (backgroundImage.getHeight(null) - (y - ((defaultRowHeight - backgroundImage.getHeight(null)) / 2))
                    - (imagewidth + 2)) / 2;
            // Starts at the rightmost of three slots, 4/3 of the head width in, computed as
            // w*2/3*2. For w = 40 that is 52, and the loop then steps left by 26 each time, giving
            // slots at +52, +26 and +0. Each head overlaps the one before by a third, and the left
            // ones are drawn last, on top.
            int imageX = x + imagewidth * 2 / 3 * 2;
            // More than three heads adds three dots. They start 6/5 of the head width right of the
            // last slot and 4/5 of it down, each a tenth of the head width across and spaced two
            // tenths apart.
            if (groupHeads != null && groupHeads.size() > 3) {
                int ellipsisX = imageX + imagewidth * 6 / 5;
                int ellipsisY = imageY + imagewidth * 4 / 5;
                for (int i = 0; i < 3; i++) {
                    g2d.fillRoundRect(ellipsisX, ellipsisY, imagewidth / 10, imagewidth / 10, imagewidth / 10, imagewidth / 10);
                    ellipsisX += imagewidth / 10 * 2;
                }
            }
            BufferedImage small = ContactsComUtil.cutCycleImage((BufferedImage) image, imagewidth);
            for (int i = 2; i >= 0; i--) {
                g2d.setColor(roundColor);
                g2d.fillRoundRect(imageX, imageY, imagewidth + 2, imagewidth + 2, imagewidth + 2, imagewidth + 2);
                // Slot i shows member head i cut to a circle; a null entry falls back to the
                // cell's avatar. Slots past the end of the list are filled with the normal
                // background color.
                if (groupHeads != null && groupHeads.size() > i) {
                    BufferedImage head = small;
                    if (groupHeads.get(i) != null) {
                        head = ContactsComUtil.cutCycleImage((BufferedImage) groupHeads.get(i), imagewidth);
                    }
                    g2d.drawImage(head, imageX + 1, imageY + 1, this);
                } else {
                    g2d.setColor(normalBackground);
                    g2d.fillRoundRect(imageX + 1, imageY + 1, imagewidth, imagewidth, imagewidth, imagewidth);
                }
                imageX -= imagewidth * 2 / 3;
            }
            if (getHeight() > ck_normal.getIconHeight()) {
                ck.setBounds(0, (getHeight() - ck_normal.getIconHeight()) / 2, ck_normal.getIconWidth(), ck_normal.getIconHeight());
            }
            strs = new ArrayList<String>();
            // The name is cut to the component width minus twice the text start minus the count
            // width, then drawn at the start. The count is right-aligned at the same inset, in the
            // ring color.
            strs.add(cutString(name, textFont, getWidth() - (x * 2) - sumWidth));
            for (int ind = 0; ind < strs.size(); ind++) {
                String filename = strs.get(ind);
                g2d.setColor(foreground);
                if (filename != null && !filename.isEmpty()) {
                    OriPainter.drawString(g2d, filename, x, y);
                }
            }

            g2d.setColor(roundColor);
            OriPainter.drawString(g2d, sum, width - x - sumWidth, y);
        }
    }


    /**
     * Single-line cut with an ellipsis. A name that fits is returned whole. Otherwise it returns
     * the first prefix plus "..." that reaches the limit exactly, or the prefix one character
     * shorter when it passes the limit. When the first character plus "..." is already too wide,
     * the result is just "...".
     */
    private String cutString(String name, Font font, int maxStrWidth) {
        FontMetrics fontMetrics = getFontMetrics(font);
        int i = 1;
        if (fontMetrics.stringWidth(name) <= maxStrWidth) {
            return name;
        }
        for (; i < name.length(); i++) {
            if (fontMetrics.stringWidth(name.substring(0, i) + "...") < maxStrWidth) {
                continue;
            }
            if (fontMetrics.stringWidth(name.substring(0, i) + "...") == maxStrWidth) {
                return name.substring(0, i) + "...";
            } else {
                return name.substring(0, i - 1) + "...";
            }
        }
        // This is reached only when no proper prefix plus the ellipsis reaches the limit, and the
        // name is then returned uncut.
        return name;
    }

    /**
     * Draws the state left by the last render call. The message branch starts its first baseline
     * at a quarter of the height and wraps the text to the width minus the icon and four spacings.
     * Each line is centered together with the icon, which is drawn only before the first line and
     * raised to sit around the text. Exceptions from either branch are logged rather than passed
     * to Swing.
     */
    public void paintComponent(Graphics g) {
        if (tableData == null) {
            return;
        }
        try {
            Graphics2D g2d = (Graphics2D) g;
            if (showMsg != null && !showMsg.isEmpty()) {
                int x = 0;
                int y = getHeight() / 2 - getHeight() / 4;
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setFont(textFont);
                g2d.setColor(foreground);
                strs = cutString(showMsg, getWidth() - showTipIcon.getWidth(this) - 4 * adapter.getGlobalBaseSize("SPACING"), textFont, rowMax);
                for (int i = 0; i < strs.size(); i++) {
                    String str = strs.get(i);
                    x = (getWidth() - g2d.getFontMetrics().stringWidth(str) - showTipIcon.getWidth(this) - 2) / 2;
                    if (i == 0) {
                        g2d.drawImage(showTipIcon, x, y - showTipIcon.getHeight(this) / 3 - showTipIcon.getHeight(this) / 2, this);
                    }

                    g2d.drawString(str, x + showTipIcon.getWidth(this) + 2, y);
                    // Further message lines step down by the font height plus the bottom inset.
                    y = y + adapter.getStringH(textFont) + insets.bottom;
                }
                return;
            } else {
                if (this.type != GROUP_CARD) {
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
     * 日期类型转换成字符串(默认yyyy.MM.dd)
     *
     * @param dt             日期
     * @param dateFormatRule String类型年月日格式。传null时为默认
     * @return 返回指定的日期格式的日期字符串
     */
    private String dateToString(Date dt, String dateFormatRule) {
        // A new formatter is made on each call in the default locale; a null rule gives
        // yyyy.MM.dd.
        if (dateFormatRule == null) {
            dateFormatRule = "yyyy.MM.dd"; // 默认格式
        }

        SimpleDateFormat format = new SimpleDateFormat(dateFormatRule);
        return format.format(dt);
    }

    /**
     * 切割字符串
     *
     * @param text  需要切割的字符串
     * @param width 控件的宽度，用于计算多少个字符显示换行
     * @param font  对应行的字体
     * @param rowM  显示最大行数
     * @return 用于描绘的单独字符串的集合
     */
    private List<String> cutString(String text, int width, Font font, int rowM) {
        // Greedy wrap, one character at a time. When adding a character makes the line too wide,
        // everything before that character becomes a line and the character starts the next one.
        // The loop stops once more than rowM lines exist. For example, with rowM 1 and room for
        // three characters, "abcdef" gives "abc" and "def", and then only "ab..." is kept.
        if (text == null || text.isEmpty()) {
            return new ArrayList<String>();
        }
        List<String> texts = new ArrayList<String>();
        char[] toCharArray = text.toCharArray();
        StringBuilder builder = new StringBuilder();
        int j = 0;
        for (int i = 0; i < toCharArray.length && texts.size() <= rowM; i++) {
            builder.append(toCharArray[i]);
            if (adapter.getStringW(font, builder.toString()) > width) {
                texts.add(builder.substring(0, builder.length() - 1));
                builder = new StringBuilder();
                builder.append(toCharArray[i]);
            }
            if (i == toCharArray.length - 1) {
                texts.add(builder.toString());
            }
        }
        // Keeps the first rowM - 1 lines and replaces row rowM with itself minus its last
        // character plus "...". A one-character row is kept without an ellipsis.
        if (texts.size() > rowM) {
            String lastString = texts.get(rowM - 1);
            if (lastString.length() > 1) {
                lastString = lastString.substring(0, lastString.length() - 1) + "...";
            }
            for (int i = texts.size() - 1; i >= (rowM - 1); i--) {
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
     * Overrides the Swing insets with the spacing field, so layout and the top clamp in the
     * painters see the same value.
     */
    public Insets getInsets() {
        return insets;
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
    }

    /**
     * These override the Component color accessors with the card state fields. Values set here are
     * replaced by the next render call for any data cell.
     */
    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public Color getForeground() {
        return foreground;
    }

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
     * An overload that takes a float, distinct from the Swing Border setter; it sets the stroke
     * width of the card outline.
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

    public void setRowMax(int rowMax) {
        this.rowMax = rowMax;
    }

    public String getShowMsg() {
        return showMsg;
    }

    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
    }

    /**
     * 计算当前数据的行高
     *
     * @param data 该行对应的数据
     * @return 返回该数据的描绘所需行高
     */
    public int calculateCellHeight(Object data) {
        return defaultRowHeight;
    }

    public boolean isSearchState() {
        return searchState;
    }

    public void setSearchState(boolean searchState) {
        this.searchState = searchState;
    }

    public Color getKeyColor() {
        return keyColor;
    }

    public void setKeyColor(Color keyColor) {
        this.keyColor = keyColor;
    }

    public List<String> getKeys() {
        return keys;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    public Image getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(Image backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public int getDefaultRowHeight() {
        return defaultRowHeight;
    }

    public void setDefaultRowHeight(int defaultRowHeight) {
        this.defaultRowHeight = defaultRowHeight;
    }

    /**
     * The shared checkbox label, whose icon and visibility change on every render call.
     */
    public JLabel getCk() {
        return ck;
    }

    @SuppressWarnings("deprecation")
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
        } else {
            return "";
        }
    }

    public int getType() {
        return type;
    }

    /**
     * The adapter must already be set, because contact and ID types reload all three fonts here.
     * GROUP_CARD and any other value keep the current fonts.
     */
    public void setType(int type) {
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

    @SuppressWarnings("deprecation")
    private void paintRowsWithKeyword(String text, int width, int rows, List<String> keys, Graphics2D g2d, Color keyColor) {
        if (text == null || text.isEmpty()) {
            return;
        }
        Color normalColor = g2d.getColor();
        Font font = g2d.getFont();
        // Only the first case-insensitive match of each key is marked. Marks from overlapping keys
        // simply combine.
        boolean[] lights = new boolean[text.length()];
        if (keys != null && !keys.isEmpty()) {
            for (String key : keys) {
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

        int lineW = 0;
        List<String> lineStrs = new ArrayList<String>();
        List<String> lineLightStrs = new ArrayList<String>();
        int cutIndex = 0;
        int row = 0;
        int x = 0;
        int y = 0;
        for (int i = 0; i < text.length(); i++) {
            boolean lineEnd = false;
            // True when the next character's highlight state differs, which ends the current run.
            boolean lightChange = i < text.length() - 1 && lights[i] ^ lights[i + 1];
            String str = text.substring(cutIndex, i + 1);
            // The whole pending run is measured with bold or plain metrics according to the
            // current character.
            int strW = lights[i] ? lightFm.stringWidth(str) : normalFm.stringWidth(str);
            int moreW = 0;
            // On overflow, i steps back until the run fits. On the last row, room for "..." is
            // reserved once stepping starts. Stepping back past the run start leaves nothing to
            // add, and str becomes null.
            while (lineW + strW > width - moreW) {
                i--;
                if (i + 1 == cutIndex) {
                    lineEnd = true;
                    str = null;
                    break;
                }
                moreW = row == rows - 1 ? normalFm.stringWidth("...") : 0;
                str = text.substring(cutIndex, i + 1);
                strW = lights[i] ? lightFm.stringWidth(str) : normalFm.stringWidth(str);
                if (lineW + strW <= width - moreW) {
                    lineEnd = true;
                    break;
                }
            }
            if (!lineEnd && i == text.length() - 1) {
                lineEnd = true;
            }

            // A run is committed at a highlight change or a line end. cutIndex moves past it, so
            // the next run starts fresh.
            if (lineEnd || (!lineEnd && lightChange)) {
                if (str != null) {
                    lineStrs.add(str);
                    if (lights[i]) {
                        lineLightStrs.add(str);
                    }
                    lineW += strW;
                    cutIndex = i + 1;
                }
            }
            if (lineEnd) {
                // The ellipsis is drawn only on the last allowed row, when text remains and the
                // ellipsis still fits.
                boolean showMore = row == rows - 1 && i != text.length() - 1 && lineW + moreW <= width;
                int lineX = x;
                int lineY = y;
                for (String lineStr : lineStrs) {
                    // A run counts as highlighted when an equal string is in the highlighted list,
                    // and that entry is removed once it is drawn.
                    boolean light = lineLightStrs.contains(lineStr);
                    int lineStrW = light ? lightFm.stringWidth(lineStr) : normalFm.stringWidth(lineStr);
                    if (light) {
                        lineLightStrs.remove(lineStr);
                        g2d.setColor(keyColor);
                        // The box spans from the baseline minus the bold ascent, the full bold
                        // font height, behind the run.
                        g2d.fillRect(lineX, y - lightFm.getAscent(), lineStrW, lightFm.getHeight());
                        g2d.setColor(normalColor);
                    }
                    g2d.setFont(light ? lightFont : font);
                    OriPainter.drawString(g2d, lineStr, lineX, lineY);
                    lineX += lineStrW;
                }
                if (showMore) {
                    boolean light = false;
                    // The ellipsis takes the highlight when any character after the cut is
                    // highlighted.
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
                // Rows step down by the plain font height, and drawing stops once the allowed
                // number of rows is used.
                y += normalFm.getHeight();
                row++;
            }

            if (row == rows) {
                break;
            }
        }
        // Restores the caller's font, which the run drawing changed.
        g2d.setFont(font);
    }
}
