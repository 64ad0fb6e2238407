/*
 * Renders each relation row of a JTable as a rounded card. getTableCellRendererComponent loads the
 * row's RelationShowData into this one shared panel and picks a background colour from hover and
 * selection state. It also builds a small file-type icon, laid over a badge for serial-number and
 * version group heads, and the display title. Swing then calls paintComponent, which draws the
 * card fill, the background block, the icon with title and relation lines, and for group heads a
 * fold toggle and a count pill. Since one instance serves every cell, per-row state sits in fields
 * overwritten on each render call, so a paint must follow its row's render call. Button hit
 * rectangles are recomputed while painting, in coordinates relative to the centred card rather
 * than the panel.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.model.RelationShowData;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.tool.toolmanager.ToolUtility;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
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

public class OIsConnectItem extends JPanel implements TableCellRenderer {

    private RelationShowData data;

    /**
     * Stored only through the setters; -1 means no cell, and nothing in this class reads them
     * while rendering.
     */
    private int activeRow = -1;
    private int activeColumn = -1;
    /**
     * Set from outside; the render call compares them with the current row and column to choose
     * the hover colour, and the -1 default matches no cell.
     */
    private int hoverRow = -1;
    private int hoverColumn = -1;

    private Color bgColor;
    private Color textColor;
    private Color textRelationColor;

    /**
     * Rebuilt on every render call for the current row; for group heads it is the composite of
     * badge and type icon.
     */
    private Image snapshot;

    private String text;
    private String datasize;
    private String updatetime;
    private Rectangle rect;

    private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();
    private int itemBorderCornerSize = 10;
    private int itemActiveBorderSize = 2;
    private BufferedImage imageBg;
    private BufferedImage imageBgGroup;
    private boolean select;

    /**
     * Recomputed on each paint as the left margin that centres the card of itemWidth inside the
     * panel width.
     */
    private int offset = -1;

    private int itemWidth;
    private int space;
    private String relationShip;
    private Rectangle rectDelRelation;
    private Image imageDelRelation;

    private Rectangle rectMoreAnno;
    private Image imageMoreAnno;

    private Rectangle rectGroupFold;
    private Image imageGroupFold;
    private Image imageGroupUnFold;
    private Color countColor;
    private int heightItem;
    private boolean selected;

    private int blockH;

    public OIsConnectItem() {
        super();

        //item颜色
        bgColor = uIAdapterUtil.getGlobalColor("WHITE_PER4");
        imageBg = (BufferedImage) uIAdapterUtil.getLocalImage("/isEditor/content/infobg.png");
        imageBgGroup = (BufferedImage) uIAdapterUtil.getLocalImage("/isEditor/content/groupbg.png");

        //文本颜色
        textColor = uIAdapterUtil.getGlobalColor("BLACK");
        this.offset = -1;
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        // Multiplying before dividing keeps integer precision: a configured width of 300 gives
        // 2700 / 10 = 270.
        itemWidth = uIAdapterUtil.getLocalBaseSize("ISEDITOR_CONNECT_WIDTH") * 9 / 10;
        imageDelRelation = uIAdapterUtil.getLocalImage("/isEditor/relation/delrelation.png");
        rectDelRelation = new Rectangle();

        imageMoreAnno = uIAdapterUtil.getLocalImage("/isEditor/relation/more_anno.png");
        rectMoreAnno = new Rectangle();
        rectGroupFold = new Rectangle();

        // Height of the card block; it also becomes heightItem and bounds the icon height in
        // drawInfoSnippet.
        blockH = uIAdapterUtil.getLocalBaseSize("ISEDITOR_CONNECT_BLOCK_HEIGHT");
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {

        // The value must be a RelationShowData or null; any other type fails this cast.
        this.data = (RelationShowData) value;
        textColor = uIAdapterUtil.getGlobalColor("BLACK");
        textRelationColor = uIAdapterUtil.getLocalColor("CONNECT_RELATION_TEXT");
        if (hoverRow == row && hoverColumn == column) {
            bgColor = uIAdapterUtil.getGlobalColor("LIGHT_BLUE");  //鼠标滑过的时候
        } else {
            bgColor = uIAdapterUtil.getGlobalColor("WHITE_PER4");   //鼠标不滑过的时候
        }

        // Selection is tested after hover, so a selected cell shows the selected colour even while
        // hovered.
        if (isSelected) {
            bgColor = uIAdapterUtil.getGlobalColor("SOFT_BLUE");  //当item被选中的时候，设置背景颜色
        }

        if (this.data != null && this.data.getRelationType() != null) {
            if (data.getGroupType().equals(RelationShowData.RelationGroupType.SERIALNO_GROUP)
                    || data.getGroupType().equals(RelationShowData.RelationGroupType.VERSION_GROUP)) {
                // Fold images are loaded once, on the first group head, and kept;
                // drawGroupInfoCount relies on them for group heads, and the render call of such a
                // row always comes before its paint.
                if (imageGroupFold == null) {
                    imageGroupFold = uIAdapterUtil.getLocalImage("/explorer/content/trimark/fold.png");
                    imageGroupUnFold = uIAdapterUtil.getLocalImage("/explorer/content/trimark/fold_un.png");
                }
            }
            String infocat = data.getInfocat();
            // Any infocat containing this marker gets the to-do icon, whatever its data format.
            if (infocat.contains("[2005]")) //代办事宜
            {
                snapshot = OISEditorTool.createFileTypeSnapshot(OISEditorTool.FILE_IMAGE_SMALL, "todolist");
            } else {
                String dataformat = data.getDformat();
                snapshot = OISEditorTool.createFileTypeSnapshot(OISEditorTool.FILE_IMAGE_SMALL, OISEditorTool.getFileTypeByName(dataformat));
            }


            // Group heads lay the type icon over a badge and choose a count colour; a null count
            // colour for other rows stops the count pill from being drawn.
            if (data.getGroupType().equals(RelationShowData.RelationGroupType.SERIALNO_GROUP)) {
                snapshot = createSerGroupImage(getMiddleImage(true), snapshot);
                countColor = uIAdapterUtil.getGlobalColor("ISLIST_SERIALNO_COUNT_COLOR");
            } else if (data.getGroupType().equals(RelationShowData.RelationGroupType.VERSION_GROUP)) {
                snapshot = createVerGroupImage(getMiddleImage(false), snapshot);
                countColor = uIAdapterUtil.getGlobalColor("ISLIST_VERSION_COUNT_COLOR");
            } else {
                countColor = null;
            }

            // Starts from the localized no-title string, which stays when the title is null or
            // neither a String nor a Date.
            Object title = data.getLocaltitle();
            String localtitle = uIAdapterUtil.getLocalString("Pips_No_Title");
            if (title != null) {
                //标题有可能是字符串或者时间
                if (title instanceof String) {
                    localtitle = (String) title;
                } else if (title instanceof Date) {
                    localtitle = OISEditorTool.format((Date) title);
                }

                Object objSerialno = data.getSerialno();
                // Suffixes are added only when a title exists. Serial 0 is skipped, so title
                // "Report", serial 3 and version "B" give "Report_3_B", while serial 0 with
                // version "B" gives "Report_B".
                if (objSerialno != null && Integer.parseInt(objSerialno.toString()) != 0) {
                    localtitle = localtitle + "_" + String.valueOf(objSerialno);
                }

                Object objVersion = data.getVersion();
                if (objVersion != null && !String.valueOf(objVersion).isEmpty()) {
                    localtitle = localtitle + "_" + String.valueOf(objVersion);
                }
            }

            setText(localtitle);

            // Shown as the second, smaller line under the title.
            relationShip = data.getRelationShipShow();

            return this;
        } else {
            // Rows without data or relation type render as an empty label, so this panel's paint
            // code runs only for rows that passed the checks above.
            return new JLabel();
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Example: a 320-pixel panel with itemWidth 270 gives offset 25; the translation makes
        // every later coordinate, including the stored hit rectangles, relative to the card's left
        // edge.
        offset = ((getWidth() - itemWidth) / 2);
        int width = itemWidth;
        int height = blockH;
        heightItem = height;

        g.translate(offset, 0);

        int offsetx = 0;//for serialno item(serialno\version group child)
        int subtractWidth = 0;//for serialno item(serialno\version group child)
        // Children of a serial or version group are indented by two spacings and narrowed by the
        // same amount.
        if (data.getGroupType().equals(RelationShowData.RelationGroupType.SERIALNO)
                || data.getGroupType().equals(RelationShowData.RelationGroupType.VERSION)) {
            offsetx = space * 2;
            subtractWidth = 2 * space;
        }

        // The rounded fill is inset by the border size on each side, and its height reaches 2 *
        // space past the inset block height; for a child row with border 2 and space 5 it starts
        // at x 12 and is itemWidth - 14 wide.
        RoundRectangle2D r2d = new RoundRectangle2D.Double(itemActiveBorderSize + offsetx, itemActiveBorderSize, width - 2 * itemActiveBorderSize - subtractWidth, height - 2 * itemActiveBorderSize + 2 * space, itemBorderCornerSize, itemBorderCornerSize);
        Area fillArea = new Area(r2d);
        OriPainter.fillAreaWithSingleColor(g, fillArea, bgColor);

        Graphics2D g2d = (Graphics2D) g;
        // Antialiasing is turned on after the card fill, so only the block, icon, text and buttons
        // are drawn with it.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        //绘制背景区块
        drawBlock(g2d, width - 2 * space, blockH);

        //绘制区块中的信息片段
        drawInfoSnippet(g2d, width - 4 * space, blockH - 2 * space);

        //绘制组信息的数量
        drawGroupInfoCount(g2d, width - 2 * space, blockH);

        r2d = null;
        fillArea = null;
        // Restores the origin so the centring shift does not carry into later painting with the
        // same Graphics.
        g.translate(-offset, 0);
    }

    /**
     * Folded group heads use the plain background and unfolded ones the group background. Group
     * children use the group background shifted right by two spacings, and all other rows the
     * plain one.
     */
    private void drawBlock(Graphics2D g2d, int width, int height) {
        Rectangle imageBgRect = new Rectangle();
        imageBgRect.setBounds(space, space, width, height);

        if (data.getGroupType().equals(RelationShowData.RelationGroupType.SERIALNO_GROUP)
                || data.getGroupType().equals(RelationShowData.RelationGroupType.VERSION_GROUP)) {
            if (data.isGroupFold()) {
                g2d.drawImage(imageBg, imageBgRect.x, imageBgRect.y, imageBgRect.width, imageBgRect.height, null);
            } else {
                g2d.drawImage(imageBgGroup, imageBgRect.x, imageBgRect.y, imageBgRect.width, imageBgRect.height, null);
            }
        } else if (data.getGroupType().equals(RelationShowData.RelationGroupType.SERIALNO)
                || data.getGroupType().equals(RelationShowData.RelationGroupType.VERSION)) {
            int offsetx = space * 2;
            g2d.drawImage(imageBgGroup, imageBgRect.x + offsetx, imageBgRect.y, imageBgRect.width - offsetx, imageBgRect.height, null);
        } else {
            g2d.drawImage(imageBg, imageBgRect.x, imageBgRect.y, imageBgRect.width, imageBgRect.height, null);
        }

        // The delete button sits in the block's bottom-right corner, one spacing in from each
        // edge; its bounds are kept for hit-testing and describe the last painted row.
        if (data.isShowCancelBth()) {
            rectDelRelation.setBounds(width - imageDelRelation.getWidth(null) - space,
                    height - imageDelRelation.getHeight(null) - space,
                    imageDelRelation.getWidth(null),
                    imageDelRelation.getHeight(null));
            g2d.drawImage(imageDelRelation, rectDelRelation.getBounds().x, rectDelRelation.getBounds().y,
                    rectDelRelation.getBounds().width, rectDelRelation.getBounds().height, null);
        }
    }

    /**
     * Only group heads get a fold toggle and count pill; every other row returns before anything
     * is drawn.
     */
    private void drawGroupInfoCount(Graphics2D g, int width, int height) {
        //绘制折叠按钮
        if (data.getGroupType().equals(RelationShowData.RelationGroupType.SERIALNO_GROUP)
                || data.getGroupType().equals(RelationShowData.RelationGroupType.VERSION_GROUP)) {
            // Centres the toggle on the delete button's column: with a 20-pixel delete image and a
            // 12-pixel toggle, offset 4 puts both centres at width - space - 10.
            int offset = (imageDelRelation.getWidth(null) - imageGroupFold.getWidth(null)) / 2;
            rectGroupFold.setBounds(width - imageGroupFold.getWidth(null) - space - offset,
                    space * 3,
                    imageGroupFold.getWidth(null),
                    imageGroupFold.getHeight(null));

            if (data.isGroupFold()) {
                g.drawImage(imageGroupFold, rectGroupFold.getBounds().x, rectGroupFold.getBounds().y,
                        rectGroupFold.getBounds().width, rectGroupFold.getBounds().height, null);
            } else {
                g.drawImage(imageGroupUnFold, rectGroupFold.getBounds().x, rectGroupFold.getBounds().y,
                        rectGroupFold.getBounds().width, rectGroupFold.getBounds().height, null);
            }
        } else {
            return;
        }

        // The pill reads loaded members over all members, for example "3/7", and is skipped when
        // no members are loaded.
        int count = data.getGroupDatas().size();
        int allGroupInfoCount = data.getAllGroupInfoCount();
        if (count > 0 && countColor != null) {
            int x = 0;
            int y = 0;
            String countStr = count + "/" + allGroupInfoCount;
            Font f = uIAdapterUtil.getGlobalFont("SMALL_FONT");
            // Starts at zero minus the configured lift and is clamped, so y ends as the negated
            // lift when that is positive and 0 otherwise.
            y -= uIAdapterUtil.getGlobalBaseSize("TABLE_CARD_NUMBER_UP");
            if (y < 0) {
                y = 0;
            }
            int rectheight = uIAdapterUtil.getGlobalBaseSize("TABLE_CARD_NUMBER_HEIGHT") - space;
            int countwidth = uIAdapterUtil.getStringW(f, String.valueOf(countStr));
            int countheight = uIAdapterUtil.getStringH(f);

            // The pill's right edge lands at the snapshot width plus two spacings; its width is
            // text width plus height, and an arc equal to the height makes both ends half circles.
            x = snapshot.getWidth(this) + 2 * space - rectheight - countwidth;
            g.setColor(countColor);
            g.fillRoundRect(x, y, rectheight + countwidth, rectheight, rectheight, rectheight);

            // The text starts half a pill height in, past the left rounded cap, and is centred
            // vertically with a quarter-spacing nudge down.
            x += (rectheight / 2);
            y = y + (rectheight - countheight) / 2 + space / 4;
            Rectangle rect = new Rectangle(x, y, countwidth, countheight);
            Area area = new Area(rect);
            OriPainter.drawString(g, f, area, String.valueOf(countStr), Color.WHITE);
        }
    }

    /**
     * The result takes the foreground's size with the badge stretched to fill it. The foreground
     * is drawn at the top-left, scaled to twice its size minus the badge size: a 32 by 32 icon
     * over a 40 by 40 badge is drawn at 24 by 24, leaving the badge visible on the right and
     * bottom.
     */
    public static Image createSerGroupImage(Image back, Image fore) {
        BufferedImage bi = new BufferedImage(fore.getWidth(null), fore.getHeight(null), BufferedImage.TYPE_4BYTE_ABGR_PRE);
        java.awt.Graphics2D g = bi.createGraphics();
        g.drawImage(back, 0, 0, fore.getWidth(null), fore.getHeight(null), null);
        g.drawImage(fore, 0, 0, (fore.getWidth(null) * 2 - back.getWidth(null)), (fore.getHeight(null) * 2 - back.getHeight(null)), null);
        g.dispose();

        return bi;
    }

    /**
     * Unlike the serial variant, only the height shrinks, so the icon keeps full width and the
     * badge shows only along the bottom.
     */
    public static Image createVerGroupImage(Image back, Image fore) {
        BufferedImage bi = new BufferedImage(fore.getWidth(null), fore.getHeight(null), BufferedImage.TYPE_4BYTE_ABGR_PRE);
        java.awt.Graphics2D g = bi.createGraphics();
        g.drawImage(back, 0, 0, fore.getWidth(null), fore.getHeight(null), null);
        g.drawImage(fore, 0, 0, fore.getWidth(null), (fore.getHeight(null) * 2 - back.getHeight(null)), null);
        g.dispose();

        return bi;
    }

    /**
     * Picks the badge for the group type; both names resolve through the single-argument getImage.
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

    private static Image getImage(String key, String viewType) {
        String name = "";
        if (key == null || key.equals("") || key.equals(ToolUtility.LOCAL_DFORMAT)) {
            name += "notepad";
        } else {
            if (key.equals("todolist")) {
                name += "todolist";
            } else {
                name += ToolManager.getToolManager().getIconName(key);
            }
        }
        return getImage(name + viewType);
    }

    /**
     * Loads the PNG of that name from the explorer snapshot image folder.
     */
    private static Image getImage(String name) {
        Image image = UIAdapterUtil.getInstance().getLocalImage(
                "explorer/content/snapshot/" + name + ".png");

        return image;
    }

    /**
     * Draws the scaled icon, the title fitted to the room on its right and, when present, the
     * relation line with an optional more-annotation button.
     */
    private void drawInfoSnippet(Graphics2D g2d, int width, int height) {
        Rectangle iconRect = new Rectangle();

        int offsetx = 0;//缩进
        //使关联类型为“SERIALNO”、“VERSION”的信息项缩进
        if (data.getGroupType().equals(RelationShowData.RelationGroupType.SERIALNO)
                || data.getGroupType().equals(RelationShowData.RelationGroupType.VERSION)) {
            offsetx = space * 2;
        }

        BufferedImage headImg = null;
        BufferedImage tmpImg = null;
        // The cast requires the snapshot to be a BufferedImage, which the composite methods
        // produce; a missing snapshot falls back to the default-format icon.
        if (getSnapshot() != null) {
            tmpImg = (BufferedImage) getSnapshot();
        } else {
            tmpImg = OISEditorTool.createFileTypeSnapshot(OISEditorTool.FILE_IMAGE_SMALL,
                    ToolUtility.DEFAULT_DFORMAT);
        }

        // Scales the icon to the given height and keeps its aspect ratio: height 40 and a 32 by 24
        // icon give ratio 1.25 and a 40 by 30 thumbnail.
        float ratio = (float) height / tmpImg.getHeight();
        try {
            headImg = Thumbnails.of(tmpImg).size((int) (tmpImg.getWidth() * ratio), (int) (tmpImg.getHeight() * ratio)).asBufferedImage();
        } catch (IOException ex) {
            Logger.getLogger(OIsConnectItem.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Indented rows shift right by the full indent and down by half of it, and the rectangle
        // shrinks by the indent in both directions.
        iconRect.setBounds((int) (2.5 * space) + offsetx,
                2 * space + offsetx / 2,
                width - offsetx, height - offsetx);
        int x, y, imgW, imgH;
        x = iconRect.x;
        y = iconRect.y;

        // The drawn image also shrinks by the indent, so child icons are smaller than head icons.
        imgW = headImg.getWidth() - offsetx;
        imgH = headImg.getHeight() - offsetx;

        g2d.drawImage(headImg, x, y, imgW, imgH, null);

        //绘制标题
        g2d.setFont(uIAdapterUtil.getGlobalFont("SMALL_TITLE_FONT"));
        g2d.setPaint(textColor);
        FontMetrics localFontMetrics = g2d.getFontMetrics();

        //绘制右边剩余框
        if (text.length() != 0) {
            // Width left right of the icon after a two-spacing gap; fetchReadStringInArea fits the
            // title to it.
            int needWidth = iconRect.width - imgW - space * 2;
            String showText = text;
            showText = OPaintTool.fetchReadStringInArea(text, needWidth, localFontMetrics);
            int wordH = localFontMetrics.getHeight();
            int wordH2;
            x = x + imgW;
            x += space * 2;

            wordH2 = uIAdapterUtil.getStringH(uIAdapterUtil.getGlobalFont("SMALL_TITLE_FONT"));
            // Centres a block two title lines tall against the icon height, moves to the baseline
            // via the ascent, then lifts it by one spacing.
            int offsety = (headImg.getHeight() - wordH - wordH2) / 2;
            y += offsety;
            y += localFontMetrics.getAscent();

            y -= space;

            OriPainter.drawString(g2d, showText, x, y);

            //绘制关系
            if (relationShip != null && !relationShip.isEmpty()) {
                g2d.setFont(uIAdapterUtil.getGlobalFont("SMALL_DESC_FONT"));
                g2d.setColor(textRelationColor);
                Composite composite = g2d.getComposite();
                // Relations of another type are drawn at 56% opacity; the saved composite is put
                // back afterwards so later drawing is opaque.
                if (!data.isSameRelationType()) {
                    g2d.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, 0.56f));
                }

                // Reserves room for the more button plus three spacings before fitting the
                // relation text.
                if (data.isShowMoreAnnoBth()) {
                    needWidth -= imageMoreAnno.getWidth(null);
                    needWidth -= (3 * space);
                }

                showText = OPaintTool.fetchReadStringInArea(relationShip, needWidth, g2d.getFontMetrics());
                // The relation line sits one title-line height below the title baseline.
                y += wordH;
                OriPainter.drawString(g2d, showText, x, y);

                //more anno按钮
                if (data.isShowMoreAnnoBth()) {
                    int wordW = uIAdapterUtil.getStringW(g2d.getFont(), showText);
                    int imageMoreX = x + wordW + space;

                    // The button follows the text by one spacing but is capped at a maximum x,
                    // using the same centring offset idea as the fold toggle.
                    int offset = (imageMoreAnno.getWidth(null) - imageDelRelation.getWidth(null)) / 2;
                    int imageMoreMaxX = width - imageMoreAnno.getWidth(null) - space - offset;
                    if ((imageMoreX + 2 * space) > imageMoreMaxX) {
                        imageMoreX = imageMoreMaxX;
                    }
                    // These bounds are stored on the row's data object, so each row keeps its own
                    // button rectangle, unlike the delete and fold rectangles held by this shared
                    // renderer.
                    data.getRectMoreAnno().setBounds(imageMoreX,
                            y - localFontMetrics.getAscent() + space,
                            imageMoreAnno.getWidth(null),
                            imageMoreAnno.getHeight(null));
                    g2d.drawImage(imageMoreAnno, data.getRectMoreAnno().getBounds().x, data.getRectMoreAnno().getBounds().y,
                            data.getRectMoreAnno().getBounds().width, data.getRectMoreAnno().getBounds().height, null);
                }
                g2d.setComposite(composite);
            }
        }
    }

    /**
     * Returns the live rectangle refreshed by each paint; it holds the position for whichever row
     * was painted last.
     */
    public Rectangle getRectDelRelation() {
        return rectDelRelation;
    }

    public Rectangle getRectGroupFold() {
        return rectGroupFold;
    }

    public Rectangle getRectMoreAnno() {
        return rectMoreAnno;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public RelationShowData getData() {
        return data;
    }

    public void setData(RelationShowData data) {
        this.data = data;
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

    public void setSnapshot(Image snapshot) {
        this.snapshot = snapshot;
    }

    public String getText() {
        return text;
    }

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

    /**
     * Equals blockH after the first paint and 0 before any paint.
     */
    public int getHeightItem() {
        return heightItem;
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
