/*
 * Shows a panel of file-attachment tiles that are painted directly onto the panel rather than
 * added as child components, and keeps a matching list of the attachment items behind them.
 * Callers add, replace or clear items. Each change notifies registered listeners with a
 * FileAttachmentEvent and repaints. paintComponent flows the tiles left to right, wraps to a new
 * row when the next tile would pass the panel width, gives each tile its location and resizes the
 * panel to fit the rows. The mouse listeners then hit-test the tile rectangles computed during
 * painting to delete tiles, switch the cursor and set tooltips.
 */
package com.dordenia.app.channel.view.section;

import com.dordenia.app.channel.event.FileAttachmentEvent;
import com.dordenia.app.channel.event.FileAttachmentListener;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.util.LocalResCache;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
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

public class OFileAttachPanel extends JPanel {
  /**
   * Tiles and items are added to both lists together, but removal finds the item by file name
   * rather than by position.
   */
  private final List<AttachInnerBlock> blocks = new ArrayList<AttachInnerBlock>();
  private final List<FileAttachURIItem> files = new ArrayList<FileAttachURIItem>();
  private final UIAdapterUtil uIAdapterUtil;
  private final Font txtFont;
  private final BufferedImage delImage;
  private final List<FileAttachmentListener> listeners =
      new ArrayList<FileAttachmentListener>();
  /**
   * Tile height is seven spacing units. Each tile reads this when it is constructed, so later
   * changes only affect tiles created afterwards.
   */
  public int attachRowHeight;
  public int attachRowWidth;
  private int space;

  public OFileAttachPanel() {
    this.uIAdapterUtil = UIAdapterUtil.getInstance();
    this.txtFont = uIAdapterUtil.getGlobalFont("SMALL_FONT");
    this.delImage = (BufferedImage) uIAdapterUtil.getGlobalImage("/basic/widget/delete.png");
    this.space = uIAdapterUtil.getGlobalBaseSize("SPACING");
    this.attachRowHeight = this.space * 7;
    this.attachRowWidth =
        uIAdapterUtil.getLocalBaseSize("CHANNEL_CREATEMSGPANE_ATTACHITEM_WIDTH");

    setOpaque(false);
    // With no layout manager, tiles are drawn in paintComponent and the panel sets its own size
    // there.
    setLayout(null);
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    setFocusable(true);
    requestFocus();
    initListener();
  }

  private void initListener() {
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Close rectangles stay null until the first paint has positioned a tile, so a tile that
        // has not been painted cannot be deleted. Only the first hit is removed, and the break
        // ends the loop over the list that delAttachBlock has just changed.
        for (AttachInnerBlock block : blocks) {
          if (block.getCloseBounds() != null && block.getCloseBounds().contains(e.getPoint())) {
            delAttachBlock(block);
            break;
          }
        }
      }
    });

    addMouseMotionListener(new MouseMotionAdapter() {
      @Override
      public void mouseMoved(MouseEvent e) {
        // The cursor and tooltip are reset for each tile that misses. A hit on a close rectangle
        // stops the scan before that tile's title check. A hit on a title stops it so later tiles
        // do not clear the tooltip.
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

        /* when delete the last attachment,set defalut cursor shape */
        if (blocks.isEmpty()) {
          setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
      }
    });
  }

  /**
   * Appends the tile and its item together, notifies listeners with an add event carrying the
   * item, then repaints so the new tile gets a location. The item must not be null, since its file
   * name and size are read first.
   */
  public void addAttachBlock(FileAttachURIItem item) {
    AttachInnerBlock block =
        new AttachInnerBlock(item.getFileName(), item.getFileSize());
    blocks.add(block);
    files.add(item);
    fireAttachmentEvent(new FileAttachmentEvent(
        FileAttachmentEvent.FILEATTACH_OPER.ATTCAH_ADD,
        item));
    repaint();
  }

  /**
   * Removes the tile, then the first item whose file name equals the tile's full title; if two
   * items share a file name, the first one in the list goes. An empty event is fired when both
   * lists end up empty, otherwise a delete event, each carrying the removed item.
   */
  private void delAttachBlock(AttachInnerBlock block) {
    blocks.remove(block);
    FileAttachURIItem item = findItem(block.getTitleName());
    files.remove(item);
    if (blocks.isEmpty() && files.isEmpty())
      fireAttachmentEvent(new FileAttachmentEvent(
          FileAttachmentEvent.FILEATTACH_OPER.ATTACH_EMPTY,
          item));
    else
      fireAttachmentEvent(new FileAttachmentEvent(
          FileAttachmentEvent.FILEATTACH_OPER.ATTCAH_DELETE,
          item));
    repaint();
  }

  /**
   * Linear search by exact file name. It returns null for a null or empty name, or when nothing
   * matches.
   */
  private FileAttachURIItem findItem(String fileName) {
    FileAttachURIItem res = null;
    if (fileName == null || "".equals(fileName))
      return res;
    for (FileAttachURIItem item : files) {
      if (item.getFileName().equals(fileName)) {
        res = item;
        break;
      }
    }
    return res;
  }

  /**
   * Fires an empty event with a null item even when the panel was already empty.
   */
  public void clearAttachments() {
    blocks.clear();
    files.clear();
    fireAttachmentEvent(new FileAttachmentEvent(
        FileAttachmentEvent.FILEATTACH_OPER.ATTACH_EMPTY,
        (FileAttachURIItem) null));

    validate();
    repaint();
  }

  /**
   * Returns the live internal list, so changes made by the caller bypass the tiles and fire no
   * events.
   */
  public List<FileAttachURIItem> getAttachments() {
    return files;
  }

  /**
   * A null or empty argument leaves the current attachments as they are rather than clearing them.
   * Otherwise listeners see one empty event followed by one add event per item.
   */
  public void setAttachments(List<FileAttachURIItem> attachments) {
    if (attachments != null && !attachments.isEmpty()) {
      clearAttachments();
      for (FileAttachURIItem item : attachments) {
        addAttachBlock(item);
      }
    }
  }

  /**
   * Counts rows with the same wrapping rule paintComponent uses. Example: width 300, tile width
   * 120, spacing 5. x goes 5, then 130, then 255. The third tile would need 375, which is more
   * than 300, so it wraps, giving 2 rows for 3 tiles.
   */
  public int getRowCount() {
    if (blocks.isEmpty()) {
      return 0;
    }

    int x = space;
    int count = 1;
    for (AttachInnerBlock block : blocks) {
      if (x + block.getBlockSize().width <= getWidth()) {
        x += block.getBlockSize().width + space;
      } else {
        x = space;
        x += block.getBlockSize().width + space;
        count++;
      }
    }
    return count;
  }

  @Override
  protected void paintComponent(Graphics g) {
    RenderingHints hints = new RenderingHints(
        RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
    hints.put(RenderingHints.KEY_INTERPOLATION,
        RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    Graphics2D g2d = (Graphics2D) g.create();
    g2d.addRenderingHints(hints);

    int w = getWidth();
    int h = getHeight();

    // Tiles start one spacing unit in and half a unit down. Each wrap moves down by the tile
    // height plus one spacing unit.
    int x = space;
    int y = space / 2;
    int count = 1;
    for (AttachInnerBlock block : blocks) {
      if (x + block.getBlockSize().width <= getWidth()) {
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

    // Panel height is the row count times row height plus spacing. With spacing 5 (row height 35)
    // and 2 rows, that is 80. The size is only reset when the preferred height differs, so a
    // steady layout does not resize itself on every paint.
    int _h = (attachRowHeight + space) * count;
    if (getPreferredSize().height != _h) {
      setSize(getWidth(), _h);
      setPreferredSize(new Dimension(getWidth(), _h));
    }
    super.printChildren(g);
  }

  /**
   * The tile must already be positioned by setBlockLocation. Drawing uses the shortened name,
   * while the full name serves the tooltip and the item lookup.
   */
  private void drawInnerBlock(Graphics2D g2d, AttachInnerBlock block) {
    OriPainter.drawAreaBorderWithSingleColor(g2d,
        new Area(block.getBlockBounds()),
        uIAdapterUtil.getGlobalColor("DEEP_BLUE"), 1.2f);

    OriPainter.drawString(g2d,
        txtFont,
        new Area(block.getTitleBounds()),
        block.getShortName(),
        uIAdapterUtil.getGlobalColor("BACKGROUND_BLUE"));
    OriPainter.drawString(g2d,
        txtFont,
        new Area(block.getFileSizeBounds()),
        block.getFileSize(),
        Color.GRAY);
    OriPainter.drawImage(g2d,
        delImage,
        block.getCloseBounds().x,
        block.getCloseBounds().y);
  }

  /**
   * Shortens text to fit cutLength pixels by summing per-character widths, then appends an
   * ellipsis. With cutLength 50 and 7 px characters, the sum reaches 56 at index 7, so six
   * characters are kept. With 10 px characters, the sum hits exactly 50 at index 4, keeping four.
   * Null text, or text that already fits, is returned unchanged.
   */
  public static String cutString(String text, FontMetrics fm, int cutLength) {
    if (text != null && fm.stringWidth(text) > cutLength) {
      int len = 0;
      for (int i = 0; i < text.length(); i++) {
        len += fm.charWidth(text.charAt(i));
        if (len == cutLength) {
          return text.substring(0, i) + "\u2026";
        } else if (len > cutLength) {
          return text.substring(0, i - 1) + "\u2026";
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
    // Places the tooltip 22 pixels below the pointer.
    Point mpt = e.getPoint();
    return new Point(mpt.x, mpt.y + 22);
  }

  public void addFileAttachmentListener(FileAttachmentListener listener) {
    listeners.add(listener);
  }

  /**
   * Listeners are called in registration order on the caller's thread.
   */
  protected void fireAttachmentEvent(FileAttachmentEvent e) {
    for (FileAttachmentListener listener : listeners) {
      listener.fileAttachChange(e);
    }
  }

  /**
   * Geometry of one tile. Its size is copied from the outer panel at construction, and reComSize
   * derives the four draw and hit rectangles from its location and size.
   */
  class AttachInnerBlock {
    private Point blockLocation;
    private Dimension blockSize;
    private String titleName;
    private String shortName;
    private String fileSize;
    private Rectangle closeBounds;
    private Rectangle titleBounds;
    private Rectangle blockBounds;
    private Rectangle fileSizeBounds;

    public AttachInnerBlock(String titleName, String fileSize) {
      this.blockLocation = new Point(0, 0);
      this.blockSize =
          new Dimension(OFileAttachPanel.this.attachRowWidth,
              OFileAttachPanel.this.attachRowHeight);

      // The name may use the tile width minus 90 minus one spacing unit; with width 200 and
      // spacing 5 that is 105 pixels.
      FontMetrics fm = OFileAttachPanel.this.getFontMetrics(txtFont);
      this.shortName =
          cutString(titleName,
              fm,
              this.blockSize.width - 90 - OFileAttachPanel.this.space);

      this.titleName = titleName;
      this.fileSize = fileSize;
    }

    public Point getBlockLocation() {
      return blockLocation;
    }

    /**
     * Each change of location or size recomputes every rectangle, overwriting anything set
     * directly through the bounds setters.
     */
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
     * For width 200 at x 0 with spacing 5: the close icon is a 20 px square at x 180, vertically
     * centred and shifted down 3. The title runs from x 10 and is 110 wide (200 minus 90). The
     * size text starts at 125 and is 40 wide. Title and size sit 3 * space - 9 below the tile top.
     */
    private void reComSize() {
      closeBounds =
          new Rectangle(this.blockLocation.x + this.blockSize.width - 20,
              this.blockLocation.y + (this.blockSize.height - 20) / 2 + 3,
              20,
              20);
      titleBounds =
          new Rectangle(this.blockLocation.x + 10,
              this.blockLocation.y + OFileAttachPanel.this.space * 3 - 9,
              this.blockSize.width - 5 - 20 - 5 - 40 - 10 - 10,
              25);
      blockBounds =
          new Rectangle(this.blockLocation.x,
              this.blockLocation.y,
              this.blockSize.width,
              this.blockSize.height);
      fileSizeBounds =
          new Rectangle(this.blockLocation.x + 10 + titleBounds.width
              + OFileAttachPanel.this.space,
              this.blockLocation.y + OFileAttachPanel.this.space * 3 - 9,
              40,
              25);
    }

    public Rectangle getCloseBounds() {
      return closeBounds;
    }

    public void setCloseBounds(Rectangle closeBounds) {
      this.closeBounds = closeBounds;
    }

    public String getTitleName() {
      return titleName;
    }

    public void setTitleName(String titleName) {
      this.titleName = titleName;
    }

    public String getShortName() {
      return shortName;
    }

    public void setShortName(String shortName) {
      this.shortName = shortName;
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
  };
}
