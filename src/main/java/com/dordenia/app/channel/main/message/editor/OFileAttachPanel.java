/*
 * Shows file attachments as boxed blocks, about four to a row, each with a shortened file name, a
 * size label and a delete icon, and tells registered listeners when attachments are added, deleted
 * or cleared. Two lists hold the state: blocks for painting and hit-testing, and files for the
 * attachment items, with the same index in both meaning the same attachment. A block's size,
 * location and hit areas are set only while paintComponent lays the blocks out, so the mouse
 * handlers find null bounds until the first paint. Clicking a delete icon removes the entry at the
 * same index from both lists and fires a delete event, or an empty event when nothing is left.
 */
package com.dordenia.app.channel.main.message.editor;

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

	// 附件块缓存列表
	private final java.util.List<AttachInnerBlock> blocks = new ArrayList<AttachInnerBlock>();

	// 当前附件文件位置缓存
	// 上传成功的时候，需要将有效的附件添加到附件文件列表中，这里没有检测附件文件的有效问题。
	private final List<FileAttachURIItem> files = new ArrayList<FileAttachURIItem>();

	// 界面坐标转换适配
	private final UIAdapterUtil uIAdapterUtil;

	// 字体
	private final Font txtFont;

	// 删除图标
	private final BufferedImage delImage;

	// 附件监听方法列表
	private final List<FileAttachmentListener> listeners = new ArrayList<FileAttachmentListener>();

	/**
	 * Base spacing unit read from the global UI sizes; every gap, the row height and the block
	 * height are multiples of it.
	 */
	private int space;

	// 每行显示identifier高度
	public int attachRowHeight;

	public OFileAttachPanel() {
		uIAdapterUtil = UIAdapterUtil.getInstance();
		txtFont = uIAdapterUtil.getGlobalFont("SMALL_FONT");
		delImage = (BufferedImage) uIAdapterUtil.getGlobalImage("/basic/widget/delete.png");

		space = uIAdapterUtil.getGlobalBaseSize("SPACING");

		// Equals the block height that paintComponent sets (space * 7); with space 4 this is 28
		// pixels.
		attachRowHeight = space * 7;

		setOpaque(false);
		// No layout manager because the panel has no child components; the blocks are painted
		// directly.
		setLayout(null);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// 设置焦点在该组件上
		setFocusable(true);
		requestFocus();

		initListener();
	}

	/**
	 * 
	 * 初始化监听器
	 */
	private void initListener() {
		// 鼠标点击监听器
		this.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				for (AttachInnerBlock block : blocks) {
					// Close bounds stay null until the first layout in paintComponent, so clicks
					// before that do nothing.
					if (block.getCloseBounds() != null && block.getCloseBounds().contains(e.getPoint())) {
						// 删除Identifier
						delAttachBlock(block);
						// The break is required: delAttachBlock removes from blocks, and
						// continuing the for-each over the changed list would throw
						// ConcurrentModificationException.
						break;
					}
				}
			}

		});

		// 鼠标移动监听器
		this.addMouseMotionListener(new MouseMotionAdapter() {

			@Override
			public void mouseMoved(MouseEvent e) {
				// Blocks are checked in order, and the loop stops at the first block whose close
				// box or title holds the point; a point outside every block ends with the default
				// cursor and an empty tooltip.
				for (AttachInnerBlock block : blocks) {
					if (block.getCloseBounds() != null && block.getCloseBounds().contains(e.getPoint())) {
						setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						break;
					} else {
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}

					if (block.getTitleBounds() != null && block.getTitleBounds().contains(e.getPoint())) {
						// 显示完整文件名
						setToolTipText(block.getTitleName());
						break;
					} else {
						setToolTipText("");
					}
				}
				// With no blocks the loop body never runs, so the cursor is reset here instead.
				if (blocks.isEmpty()) {
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		});
	}

	/**
	 * 添加一个附件标识块
	 * 
	 * @param item
	 *            附件文件信息
	 */
	public void addAttachBlock(FileAttachURIItem item) {
		// The block copies only the name and display size; its width and hit areas are set later
		// by paintComponent.
		AttachInnerBlock block = new AttachInnerBlock(item.getFileName(), item.getShowSize());
		blocks.add(block);
		// Appended together with the block so that index i in blocks and in files refers to the
		// same attachment.
		files.add(item);
		fireAttachmentEvent(new FileAttachmentEvent(FileAttachmentEvent.FILEATTACH_OPER.ATTCAH_ADD, item));
		repaint();
	}

	/**
	 * 删除该附件标识块及其对应位置的附件。
	 * 
	 * @param block
	 */
	private void delAttachBlock(AttachInnerBlock block) {
		// AttachInnerBlock does not override equals, so indexOf finds this exact block object.
		int index = blocks.indexOf(block);
		blocks.remove(index);

		// The item is matched by position, since blocks and files are kept in the same order.
		FileAttachURIItem item = files.remove(index);

		// Removing the last attachment sends ATTACH_EMPTY (still carrying the removed item)
		// instead of a delete event; for example, deleting the only attachment gives one empty
		// event.
		if (blocks.isEmpty() && files.isEmpty()) {
			fireAttachmentEvent(new FileAttachmentEvent(FileAttachmentEvent.FILEATTACH_OPER.ATTACH_EMPTY, item));
		} else {
			fireAttachmentEvent(new FileAttachmentEvent(FileAttachmentEvent.FILEATTACH_OPER.ATTCAH_DELETE, item));
		}
		repaint();
	}

	/**
	 * 据文件名称查找附件
	 * 
	 * @param fileName
	 * @return
	 */
	private FileAttachURIItem findItem(String fileName) {

		if (fileName == null || "".equals(fileName)) {
			return null;
		}

		for (FileAttachURIItem item : files) {
			// Exact name match on the first item found, so with duplicate names the earliest added
			// wins.
			if (item.getFileName().equals(fileName)) {
				return item;
			}
		}

		return null;
	}

	/**
	 * 删除全部附件块。
	 */
	public void clearAttachments() {
		blocks.clear();
		files.clear();
		// Fired with a null item, and fired even when the panel was already empty.
		fireAttachmentEvent(new FileAttachmentEvent(FileAttachmentEvent.FILEATTACH_OPER.ATTACH_EMPTY, null));
		this.validate();
		repaint();
	}

	/**
	 * 返回所有附件信息
	 * 
	 * @return
	 */
	public List<FileAttachURIItem> getAttachments() {
		// Returns the panel's own list, not a copy, and it must stay aligned with blocks by index.
		return files;
	}

	/**
	 * 设置文件附件列表
	 * <p>
	 * 此方法将从文件列表中取出文件设置到文件附件Panel中。
	 * 
	 * @param attachments
	 *            文件附件列表
	 */
	public void setAttachments(List<FileAttachURIItem> attachments) {
		// A null or empty list returns early without clearing, so existing attachments are kept.
		if (attachments == null || attachments.isEmpty()) {
			return;
		}
		// Listeners get one ATTACH_EMPTY event first, then one add event per item.
		clearAttachments();
		for (FileAttachURIItem item : attachments) {
			addAttachBlock(item);
		}
	}

	/**
	 * 返回所需要的高度，根据有多少个块来确定
	 * 
	 * @return
	 */
	public int getNeedHeight() {
		if (blocks.size() > 12) {
			// More than 12 blocks caps the height at three rows plus two spaces; with space 4 that
			// is 96 + 8 = 104.
			return 3 * this.space * 8 + this.space * 2;
		}
		// Rounds the count up to whole rows of four: 5 blocks give 1 + 1 = 2 rows, so 2 * 8 *
		// space = 64 for space 4.
		int row = blocks.size() / 4 + (blocks.size() % 4 > 0 ? 1 : 0);
		return row * space * 8;
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Before the panel has a width, the block width computed below would be negative, so
		// nothing is laid out.
		if (getWidth() == 0) {
			return;
		}

		if (blocks != null && !blocks.isEmpty()) {
			// Four blocks per row with five gaps (one before each block and one after the last); a
			// width of 420 with space 4 gives (420 - 20) / 4 = 100.
			int blockWidth = (this.getWidth() - space * 5) / 4;
			for (AttachInnerBlock attachInnerBlock : blocks) {
				attachInnerBlock.setBlockSize(new Dimension(blockWidth, space * 7));
			}
		}

		// 设置抗锯齿
		java.awt.RenderingHints hints = new java.awt.RenderingHints(java.awt.RenderingHints.KEY_ANTIALIASING,
				java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
		hints.put(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);

		// Works on a copy so the hints do not leak into the caller's Graphics; the copy is
		// released after the loop.
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.addRenderingHints(hints);

		int x = space;
		int y = space / 2;
		int count = 1;
		for (AttachInnerBlock block : blocks) {
			// A block that fits in the remaining width goes on the current row; otherwise x resets
			// and y moves down one block height plus a space. With width 420, space 4 and width
			// 100, x runs 4, 108, 212, 316, and the fifth block wraps to y = 2 + 28 + 4 = 34;
			// count tracks the rows used.
			if (block.getBlockSize().width + x <= this.getWidth()) {
				block.setBlockLocation(new Point(x, y));
				x = x + block.getBlockSize().width + space;
				drawInnerBlock(g2d, block);
			} else {
				x = space;
				y = y + block.getBlockSize().height + space;
				block.setBlockLocation(new Point(x, y));
				x = x + block.getBlockSize().width + space;
				drawInnerBlock(g2d, block);
				count++;
			}
		}
		g2d.dispose();

		// Height is one row height plus a space per row; two rows with space 4 give (28 + 4) * 2 =
		// 64. With no blocks count stays 1, so one row is still reserved.
		int h = (this.attachRowHeight + space) * count;
		// Resized only when the height changed, so a paint that keeps the same rows does not set
		// the size again.
		if (this.getPreferredSize().height != h) {
			this.setSize(this.getWidth(), h);
			this.setPreferredSize(new Dimension(this.getWidth(), h));
		}

		super.printChildren(g);
	}

	/**
	 * 绘制附件块
	 * 
	 * @param g2d
	 * @param block
	 */
	private void drawInnerBlock(Graphics2D g2d, AttachInnerBlock block) {

		// 绘制板块
		OriPainter.drawAreaBorderWithSingleColor(g2d, new Area(block.getBlockBounds()),
				uIAdapterUtil.getGlobalColor("DEEP_BLUE"), 1.2f);

		// 绘制文件标题
		OriPainter.drawString(g2d, txtFont, new Area(block.getTitleBounds()),
				cutString(block.getTitleName(), g2d.getFontMetrics(txtFont), block.getBlockSize().width - 90 - space),
				uIAdapterUtil.getGlobalColor("BACKGROUND_BLUE"));

		// 绘制文件大小
		OriPainter.drawString(g2d, txtFont, new Area(block.getFileSizeBounds()), block.getFileSize(), Color.GRAY);

		// 绘制删除按钮
		OriPainter.drawImage(g2d, delImage, block.getCloseBounds().x, block.getCloseBounds().y);
	}

	/**
	 * Returns null or text that fits unchanged; otherwise it adds character widths until the limit
	 * is reached and keeps the characters before that point, dropping one extra when the sum goes
	 * past the limit, then appends an ellipsis. With 6-pixel characters and a limit of 20, the sum
	 * becomes 24 at index 3, so two characters plus the ellipsis are returned.
	 */
	public static String cutString(String text, FontMetrics fm, int cutLength) {

		if (text == null || fm.stringWidth(text) <= cutLength) {
			return text;
		}

		int len = 0;

		for (int i = 0; i < text.length(); i++) {
			len += fm.charWidth(text.charAt(i));
			if (len == cutLength) {
				return text.substring(0, i) + "\u2026";
			} else if (len > cutLength) {
				return text.substring(0, Math.max(0, i - 1)) + "\u2026";
			}

		}
		// Reached only when the per-character widths never add up past the limit even though
		// stringWidth did.
		return text;
	}

	/**
	 * 附加ToolTip
	 */
	@Override
	public JToolTip createToolTip() {
		// Tooltip component comes from a shared cache instead of being built per panel.
		return LocalResCache.getInstance().getTip();
	}

	@Override
	public Point getToolTipLocation(MouseEvent e) {
		Point mpt = e.getPoint();
		// Places the tooltip 22 pixels below the pointer.
		return new Point(mpt.x, mpt.y + 22);
	}

	// ===================================================
	// 事件部分
	// ===================================================
	public void addFileAttachmentListener(FileAttachmentListener listener) {
		// No duplicate check, so a listener added twice gets every event twice.
		listeners.add(listener);
	}

	protected void fireAttachmentEvent(FileAttachmentEvent e) {
		// Listeners run in the order they were added, on the calling thread, before the caller
		// continues.
		for (FileAttachmentListener listener : listeners) {
			listener.fileAttachChange(e);
		}
	}

	/**
	 * 附件内部块
	 */
	class AttachInnerBlock {
		// 块所在坐标
		private Point blockLocation = new Point(0, 0);

		// 块所占长度
		private Dimension blockSize;

		// 附件标题,即当前附件文件名称
		private String titleName;

		// 附件大小
		private String fileSize;

		// 删除按钮所占大小
		private Rectangle closeBounds;

		// 标题绘制所占大小
		private Rectangle titleBounds;

		// 块绘制所占大小
		private Rectangle blockBounds;

		// 文件大小绘制所占大小
		private Rectangle fileSizeBounds;

		public AttachInnerBlock(String titleName, String fileSize) {
			// Width is 0 and every bounds field is null until paintComponent sets the size and
			// location.
			blockSize = new Dimension(0, attachRowHeight);

			getFontMetrics(txtFont);

			this.titleName = titleName;
			this.fileSize = fileSize;
		}

		/**
		 * @return the blockLocation
		 */
		public Point getBlockLocation() {
			return blockLocation;
		}

		/**
		 * @param blockLocation
		 *            the blockLocation to set
		 */
		public void setBlockLocation(Point blockLocation) {
			// Both setters recompute all hit areas from the current location and size, so
			// paintComponent sets the size first and the location second.
			this.blockLocation = blockLocation;
			reComSize();
		}

		/**
		 * @return the blockSize
		 */
		public Dimension getBlockSize() {
			return blockSize;
		}

		/**
		 * @param blockSize
		 *            the blockSize to set
		 */
		public void setBlockSize(Dimension blockSize) {
			this.blockSize = blockSize;
			reComSize();
		}

		/**
		 * 根据块位置和大小重新计算各绘制区域
		 */
		private void reComSize() {
			// The close box is 20 by 20 at the right edge, centred vertically and moved down 3;
			// the title starts 10 pixels in and is the block width minus 100 wide; the size label
			// is 40 wide, one space after the title. For a 100 by 28 block at (4, 2) with space 4,
			// the close box is at (84, 9) and the title at (14, 5) with width 0.
			closeBounds = new Rectangle(blockLocation.x + blockSize.width - 20,
					blockLocation.y + (blockSize.height - 20) / 2 + 3, 20, 20);
			titleBounds = new Rectangle(blockLocation.x + 10,
					blockLocation.y + space * 3 - 9,
					blockSize.width - 5 - 20 - 5 - 40 - 10 - 10, 25);
			blockBounds = new Rectangle(blockLocation.x, blockLocation.y, blockSize.width, blockSize.height);
			fileSizeBounds = new Rectangle(blockLocation.x + 10 + titleBounds.width + space,
					blockLocation.y + space * 3 - 9, 40, 25);
		}

		/**
		 * @return the closeBounds
		 */
		public Rectangle getCloseBounds() {
			return closeBounds;
		}

		/**
		 * @param closeBounds
		 *            the closeBounds to set
		 */
		public void setCloseBounds(Rectangle closeBounds) {
			// Bounds set through these setters are overwritten the next time the size or location
			// changes.
			this.closeBounds = closeBounds;
		}

		/**
		 * @return the titleName
		 */
		public String getTitleName() {
			return titleName;
		}

		/**
		 * @param titleName
		 *            the titleName to set
		 */
		public void setTitleName(String titleName) {
			this.titleName = titleName;
		}

		/**
		 * @return the titleBounds
		 */
		public Rectangle getTitleBounds() {
			return titleBounds;
		}

		/**
		 * @param titleBounds
		 *            the titleBounds to set
		 */
		public void setTitleBounds(Rectangle titleBounds) {
			this.titleBounds = titleBounds;
		}

		/**
		 * @return the blockBounds
		 */
		public Rectangle getBlockBounds() {
			return blockBounds;
		}

		/**
		 * @param blockBounds
		 *            the blockBounds to set
		 */
		public void setBlockBounds(Rectangle blockBounds) {
			this.blockBounds = blockBounds;
		}

		/**
		 * @return the fileSize
		 */
		public String getFileSize() {
			return fileSize;
		}

		/**
		 * @param fileSize
		 *            the fileSize to set
		 */
		public void setFileSize(String fileSize) {
			this.fileSize = fileSize;
		}

		/**
		 * @return the fileSizeBounds
		 */
		public Rectangle getFileSizeBounds() {
			return fileSizeBounds;
		}

		/**
		 * @param fileSizeBounds
		 *            the fileSizeBounds to set
		 */
		public void setFileSizeBounds(Rectangle fileSizeBounds) {
			this.fileSizeBounds = fileSizeBounds;
		}

	}

}
