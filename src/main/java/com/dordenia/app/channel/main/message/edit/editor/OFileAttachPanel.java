/*
 * Shows file attachments as a grid of tiles that the panel paints itself, and lets the user remove
 * a tile by clicking its delete icon. addAttachBlock and setAttachments fill two parallel lists,
 * display tiles and attachment items, and each add, delete or clear is reported to registered
 * listeners. paintComponent gives every tile a quarter of the width, places the tiles left to
 * right with wrapping, works out each tile's hit areas, draws them, and then resizes the panel to
 * the rows used. The mouse listeners use those hit areas, so a tile responds to the mouse only
 * after it has been painted once.
 */
package com.dordenia.app.channel.main.message.edit.editor;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.util.LocalResCache;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JToolTip;

/**
 * Uses a null layout, so tile positions come only from paintComponent and not from a layout
 * manager.
 */
public class OFileAttachPanel extends JPanel {

    /**
     * Kept in step with files by add and delete. A block is paired with its item by position.
     */
    private final List<AttachInnerBlock> blocks = new ArrayList<>();
    /*附件*/
    private final List<FileAttachURIItem> files = new ArrayList<>();
    private final UIAdapterUtil uIAdapterUtil;
    private final Font txtFont;
    private final BufferedImage delImage;
    private final List<FileAttachmentListener> listeners = new ArrayList<>();
    /**
     * Equals seven spacing units, the same height paintComponent gives each tile; paintComponent
     * adds one spacing unit between rows.
     */
    public int attachRowHeight;
    private int space;

    public OFileAttachPanel() {

        uIAdapterUtil = UIAdapterUtil.getInstance();
        txtFont = uIAdapterUtil.getGlobalFont("SMALL_FONT");
        delImage = (BufferedImage) uIAdapterUtil.getGlobalImage("/basic/widget/delete.png");
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        attachRowHeight = space * 7;
        setOpaque(false);
        setLayout(null);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setFocusable(true);
        requestFocus();

        initListener();
    }

    /**
     * Both handlers test the tile hit rectangles, which stay null until the tile's first layout in
     * paintComponent, hence the null checks.
     */
    private void initListener() {
        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                for (AttachInnerBlock block : blocks) {
                    if (block.getCloseBounds() != null && block.getCloseBounds().contains(e.getPoint())) {
                        // Stops after the first hit, because the delete changes the list being
                        // iterated.
                        delAttachBlock(block);
                        break;
                    }
                }
            }

        });


        addMouseMotionListener(new MouseMotionAdapter() {

            @Override
            public void mouseMoved(MouseEvent e) {
                // Checks tiles in order; a tile whose delete icon is not under the pointer resets
                // the cursor to default. A tile whose title is under the pointer sets the tooltip
                // and stops the loop; otherwise the tooltip is cleared and the next tile is
                // checked.
                for (AttachInnerBlock block : blocks) {
                    if (block.getCloseBounds() != null && block.getCloseBounds().contains(e.getPoint())) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                        break;
                    } else {
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                    if (block.getTitleBounds() != null && block.getTitleBounds().contains(e.getPoint())) {
                        setToolTipText(block.getTitleName());
                        break;
                    } else {
                        setToolTipText("");
                    }
                }
                /*没有附件时恢复默认光标*/
                if (blocks.isEmpty()) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }

        });
    }

    /**
     * Adds the tile and the item at the same index, fires an add event, and repaints so the new
     * tile gets its size and bounds.
     */
    public void addAttachBlock(FileAttachURIItem item) {
        AttachInnerBlock block = new AttachInnerBlock(item.getFileName(), item.getShowSize());
        blocks.add(block);
        files.add(item);
        fireAttachmentEvent(new FileAttachmentEvent(FileAttachmentEvent.FILEATTACH_OPER.ATTCAH_ADD, item));
        repaint();
    }

    /**
     * Finds the tile's index and removes the item at that same index. Removing the last one
     * reports an empty event carrying that item; otherwise it reports a delete event.
     */
    private void delAttachBlock(AttachInnerBlock block) {
        int index = blocks.indexOf(block);
        blocks.remove(index);
        // Items are matched by position, since blocks and files are kept in step.
        FileAttachURIItem item = files.remove(index);
        if (blocks.isEmpty() && files.isEmpty()) {
            fireAttachmentEvent(new FileAttachmentEvent(FileAttachmentEvent.FILEATTACH_OPER.ATTACH_EMPTY,
                    item));
        } else {
            fireAttachmentEvent(new FileAttachmentEvent(FileAttachmentEvent.FILEATTACH_OPER.ATTCAH_DELETE, item));
        }
        repaint();
    }


    /**
     * Returns the first item whose name equals fileName, or null when the name is null, empty or
     * not found.
     */
    private FileAttachURIItem findItem(String fileName) {
        FileAttachURIItem res = null;
        if (null != fileName && !"".equals(fileName)) {
            for (FileAttachURIItem item : files) {
                if (item.getFileName().equals(fileName)) {
                    res = item;
                    break;
                }
            }
        }
        return res;
    }

    /**
     *  清空
     */
    public void clearAttachments() {
        // Fires one empty event with a null item, not one delete event per item.
        blocks.clear();
        files.clear();
        fireAttachmentEvent(new FileAttachmentEvent(FileAttachmentEvent.FILEATTACH_OPER.ATTACH_EMPTY,
                null));
        validate();
        repaint();
    }

    /**
     * 获取附件列表
     */
    public List<FileAttachURIItem> getAttachments() {
        // Returns the list the panel itself edits, not a copy, so changes made through it fire no
        // events and leave the tiles unchanged.
        return files;
    }

    /**
     * 设置附件
     */
    public void setAttachments(List<FileAttachURIItem> attachments) {
        // A null or empty list leaves the current attachments untouched. Otherwise the panel is
        // cleared, firing an empty event, and then each item is added with its own add event.
        if (null != attachments && !attachments.isEmpty()) {
            clearAttachments();
            for (FileAttachURIItem item : attachments) {
                addAttachBlock(item);
            }
        }
    }

    /**
     * Four blocks per row; more than 12 blocks are capped at the height of 3 rows.
     */
    public int getNeedHeight() {
        // Each row takes eight spacing units, seven for the tile and one for the gap. With space
        // 4, five tiles need 2 rows, giving 2*4*8 = 64, while thirteen tiles give 3*32 + 8 = 104.
        if (blocks.size() > 12) {
            return 3 * space * 8 + space * 2;
        } else {
            int row = blocks.size() / 4 + (blocks.size() % 4 > 0 ? 1 : 0);
            return row * space * 8;
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Skipped before the panel has a width, because tile widths are derived from it.
        if (0 == getWidth()) {
            return;
        }

        if (null != blocks && !blocks.isEmpty()) {
            // Leaves room for five gaps, one on each side and three between tiles. With width 400
            // and space 4, each tile is (400-20)/4 = 95 wide.
            int blockWidth = (getWidth() - space * 5) / 4;
            for (AttachInnerBlock attachInnerBlock : blocks) {
                attachInnerBlock.setBlockSize(new Dimension(blockWidth, space * 7));
            }
        }

        RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.addRenderingHints(hints);

        int x = space;
        int y = space / 2;

        // Counts rows and starts at 1, so an empty panel still resizes to one row.
        int count = 1;

        for (AttachInnerBlock block : blocks) {
            // A tile that would pass the right edge starts a new row. With the numbers above,
            // tiles land at x = 4, 103, 202 and 301; x then reaches 400, and the fifth tile wraps
            // because 400+95 > 400.
            if (block.getBlockSize().width + x <= getWidth()) {
                block.setBlockLocation(new Point(x, y));
                x += block.getBlockSize().width + space;
                drawInnerBlock(g2d, block);
            } else {
                x = space;
                y += block.getBlockSize().height + space;
                block.setBlockLocation(new Point(x, y));
                x += block.getBlockSize().width + space;
                drawInnerBlock(g2d, block);
                count++;
            }
        }
        g2d.dispose();

        // With space 4, attachRowHeight is 28, so two rows give (28+4)*2 = 64.
        int h = (attachRowHeight + space) * count;
        // Resizes only when the row count changes the height, so a repaint with an unchanged
        // height does not resize again.
        if (this.getPreferredSize().height != h) {
            this.setSize(this.getWidth(), h);
            this.setPreferredSize(new Dimension(this.getWidth(), h));
        }

        super.printChildren(g);
    }

    /**
     * Draws the border, the title cut to fit with an ellipsis, the size text, and the delete icon
     * at its top-left corner, all from bounds set by reComSize.
     */
    private void drawInnerBlock(Graphics2D g2d, AttachInnerBlock block) {
        OriPainter.drawAreaBorderWithSingleColor(g2d, new Area(block.getBlockBounds()),
                uIAdapterUtil.getGlobalColor("DEEP_BLUE"), 1.2f);

        OriPainter.drawString(g2d, txtFont, new Area(block.getTitleBounds()),
                cutString(block.getTitleName(), g2d.getFontMetrics(txtFont), block.getTitleBounds().width),
                uIAdapterUtil.getGlobalColor("BACKGROUND_BLUE"));

        OriPainter.drawString(g2d, txtFont, new Area(block.getFileSizeBounds()), block.getFileSize(),
                uIAdapterUtil.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));

        OriPainter.drawImage(g2d, delImage, block.getCloseBounds().x, block.getCloseBounds().y);
    }

    /**
     * 裁剪String，使其恰好在输入的长度内
     */
    public static String cutString(String text, FontMetrics fm, int cutLength) {
        // Adds up character widths until the limit is reached. An exact match keeps the characters
        // before the current one; going over keeps one fewer. With width 3 per character and a
        // limit of 10, the sum passes 10 at index 3 (12), so the first two characters plus an
        // ellipsis are returned.
        if (text != null && fm.stringWidth(text) > cutLength) {
            int len = 0;
            for (int i = 0; i < text.length(); i++) {
                len += fm.charWidth(text.charAt(i));
                if (len == cutLength) {
                    return (text.substring(0, i) + "\u2026");
                }
                if (len > cutLength) {
                    return (text.substring(0, Math.max(0, i - 1)) + "\u2026");
                }
            }
        }
        return text;
    }

    @Override
    public JToolTip createToolTip() {
        return LocalResCache.getInstance().getTip();
    }

    @Override
    public Point getToolTipLocation(MouseEvent e) {
        Point mpt = e.getPoint();
        // Places the tooltip 22 pixels below the pointer.
        return new Point(mpt.x, mpt.y + 22);
    }
    //=================================================attach listener==========================================================

    public void addFileAttachmentListener(FileAttachmentListener listener) {
        listeners.add(listener);
    }

    /**
     * Calls listeners in the order they were added, on the caller's thread, before the method
     * returns.
     */
    protected void fireAttachmentEvent(FileAttachmentEvent e) {
        for (FileAttachmentListener listener : listeners) {
            listener.fileAttachChange(e);
        }
    }
    //=================================================private ref class======================


    /**
     * 附件内部类
     */
    class AttachInnerBlock {

        private Point blockLocation = new Point(0, 0);
        private Dimension blockSize;
        private String titleName;
        private String fileSize;
        private Rectangle closeBounds;
        private Rectangle titleBounds;
        private Rectangle blockBounds;
        private Rectangle fileSizeBounds;

        public AttachInnerBlock(String titleName, String fileSize) {
            blockSize = new Dimension(0, attachRowHeight);

            // The font metrics are fetched and discarded; the tile's bounds stay null until its
            // location or size is set.
            getFontMetrics(txtFont);
            this.titleName = titleName;
            this.fileSize = fileSize;
        }

        public Point getBlockLocation() {
            return blockLocation;
        }

        public void setBlockLocation(Point blockLocation) {
            this.blockLocation = blockLocation;
            reComSize();
        }

        public Dimension getBlockSize() {
            return blockSize;
        }

        public void setBlockSize(Dimension blockSize) {
            this.blockSize = blockSize;
            reComSize();
        }

        /**
         * Lays the tile out from right to left: the delete icon, centred vertically and space/2
         * from the right edge, then the size text one spacing unit to its left, then the title
         * filling what remains. A 95x28 tile at (4,2) with a 16-pixel icon, a 20-pixel size text
         * and space 4 gives icon x 81, y 8, size x 57, and a title at x 8 that is 45 wide.
         */
        private void reComSize() {
            int delW = delImage.getWidth();
            closeBounds = new Rectangle(blockLocation.x + blockSize.width - delW - space / 2,
                    blockLocation.y + (blockSize.height - delW) / 2,
                    delW, delW);
            int fileSizeW = uIAdapterUtil.getStringW(txtFont, fileSize);

            fileSizeBounds = new Rectangle(closeBounds.x - space - fileSizeW,
                    blockLocation.y, fileSizeW, blockSize.height);

            titleBounds = new Rectangle(blockLocation.x + space, blockLocation.y,
                    fileSizeBounds.x - blockLocation.x - space * 2, blockSize.height);
            blockBounds = new Rectangle(blockLocation.x, blockLocation.y, blockSize.width, blockSize.height);
        }

        public Rectangle getCloseBounds() {
            return closeBounds;
        }

        /**
         * Any value set here is replaced by the next setBlockLocation or setBlockSize, which
         * paintComponent calls on every paint; this holds for all the bounds setters.
         */
        public void setCloseBounds(Rectangle closeBounds) {
            this.closeBounds = closeBounds;
        }

        public String getTitleName() {
            return titleName;
        }

        public void setTitleName(String titleName) {
            this.titleName = titleName;
        }

        public Rectangle getTitleBounds() {
            return titleBounds;
        }

        public void setTitleBounds(Rectangle titleBounds) {
            this.titleBounds = titleBounds;
        }

        public Rectangle getBlockBounds() {
            return blockBounds;
        }

        public void setBlockBounds(Rectangle blockBounds) {
            this.blockBounds = blockBounds;
        }

        public String getFileSize() {
            return fileSize;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }

        public Rectangle getFileSizeBounds() {
            return fileSizeBounds;
        }

        public void setFileSizeBounds(Rectangle fileSizeBounds) {
            this.fileSizeBounds = fileSizeBounds;
        }
    }

}
