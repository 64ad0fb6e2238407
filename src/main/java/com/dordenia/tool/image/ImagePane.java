/*
 * A Swing panel that shows one image with zoom, rotate, copy and full-screen controls. Toolbar
 * buttons send their commands to ImageController, and these end in the do methods here. Those
 * methods change the zoom level, best-fit flag, rotation and dirty flag in ImageModel and then
 * fire its change event, which this pane receives to revalidate and repaint the inner Canvas.
 * Canvas takes its preferred size from the image size times the zoom percent, so the scroll pane
 * shows scrollbars only when the scaled image is larger than the view. Paging and exit commands
 * are passed on as ToolActionEvents to the registered listeners. The first flag delays the best
 * fit until the viewport has a real size.
 */
package com.dordenia.tool.image;

import static com.dordenia.tool.image.constants.ImageHelper.CMD_BEST;
import static com.dordenia.tool.image.constants.ImageHelper.CMD_FULL;
import static com.dordenia.tool.image.constants.ImageHelper.CMD_EXITFULL;
import static com.dordenia.tool.image.constants.ImageHelper.CMD_NEXT;
import static com.dordenia.tool.image.constants.ImageHelper.CMD_PREV;
import static com.dordenia.tool.image.constants.ImageHelper.CMD_REAL;
import static com.dordenia.tool.image.constants.ImageHelper.CMD_ROTATE;
import static com.dordenia.tool.image.constants.ImageHelper.CMD_ZOOMIN;
import static com.dordenia.tool.image.constants.ImageHelper.CMD_ZOOMOUT;

import com.dordenia.framework.tool.toolmanager.full.ToolActionEvent;
import com.dordenia.framework.tool.toolmanager.full.ToolActionListener;
import com.dordenia.framework.tool.toolmanager.full.ToolFullFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.model.OToolBarButtonModel;
import com.dordenia.tool.image.constants.ImageHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 图片查看面板：工具条(最佳大小、原始大小、放大、缩小、旋转、全屏)和可滚动的图片区域。
 * 数据在 ImageModel，指令经 ImageController 分派；翻页指令交给工具动作监听器（图片组）。
 */
public class ImagePane extends JPanel implements ChangeListener {

	public static final String OUT_MEMORY_TIP = ImageHelper.OUT_MEMORY_TIP;
	public static final String UNKNOWN_TIP = ImageHelper.UNKNOWN_TIP;

	private final UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private final ImageModel model;
	private final ImageController controller;
	private final List<ToolActionListener> toolActionListeners = new ArrayList<ToolActionListener>();
	/**
	 * The scroll pane's view. Its preferred size, scaled by zoom, decides whether scrollbars
	 * appear.
	 */
	private final Canvas canvas = new Canvas();
	private final JScrollPane scrollPane;
	private ImageToolAccessor toolAccessor;
	/** 下次显示时按最佳大小显示 */
	private boolean first = true;

	public ImagePane() {
		this(false, false);
	}

	/**
	 * fullscreen picks the exit-full button instead of the full button. supportPage adds the prev
	 * and next buttons at both ends of the toolbar.
	 */
	public ImagePane(boolean fullscreen, boolean supportPage) {
		model = new ImageModel(fullscreen, supportPage);
		model.addChangeListener(this);
		controller = new ImageController(this, model);
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);

		JPanel toolBar = new JPanel(new FlowLayout(FlowLayout.CENTER, adapter.getGlobalBaseSize("SPACING"), 4));
		toolBar.setOpaque(false);
		if (supportPage) {
			toolBar.add(createButton(CMD_PREV, "/basic/toolbar/prev_enabled.png", "\u4e0a\u4e00\u5f20"));
		}
		toolBar.add(createButton(CMD_BEST, "/basic/editor/bestsize_enabled.png", "\u6700\u4f73"));
		toolBar.add(createButton(CMD_REAL, "/basic/editor/autoscreen_enabled.png", "1:1"));
		toolBar.add(createButton(CMD_ZOOMIN, "/basic/toolbar/plus_blue_enabled.png", "+"));
		toolBar.add(createButton(CMD_ZOOMOUT, "/basic/toolbar/minus_blue_enabled.png", "-"));
		toolBar.add(createButton(CMD_ROTATE, "/basic/toolbar/rotate_right_enabled.png", "\u65cb\u8f6c"));
		toolBar.add(createButton(fullscreen ? CMD_EXITFULL : CMD_FULL, "/basic/editor/fullscreen_enabled.png", fullscreen ? "\u9000\u51fa\u5168\u5c4f" : "\u5168\u5c4f"));
		if (supportPage) {
			toolBar.add(createButton(CMD_NEXT, "/basic/toolbar/next_enabled.png", "\u4e0b\u4e00\u5f20"));
		}
		add(toolBar, BorderLayout.NORTH);

		scrollPane = new JScrollPane(canvas);
		scrollPane.setBorder(null);
		scrollPane.getViewport().setBackground(Color.WHITE);
		// The first fit waits until the view has its size.
		scrollPane.getViewport().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// The flag is cleared before fitting, so later resizes keep the user's zoom. Each
				// load gets only one automatic fit.
				if (first && model.getImage() != null) {
					first = false;
					doBest(true);
				}
			}
		});
		// Ctrl + 滚轮缩放
		scrollPane.addMouseWheelListener(e -> {
			// Wheel up (negative rotation) zooms in. Without Ctrl the wheel only scrolls.
			if (e.isControlDown() && model.getImage() != null) {
				if (e.getWheelRotation() < 0) {
					doZoomIn();
				} else {
					doZoomOut();
				}
			}
		});
		scrollPane.setWheelScrollingEnabled(true);
		add(scrollPane, BorderLayout.CENTER);

		// This binding is registered on the ancestor, so Ctrl+C also works while a child such as a
		// toolbar button has focus.
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK), "copy");
		getActionMap().put("copy", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				doCopy();
			}
		});
	}

	private OToolBarButton createButton(String command, String icon, String text) {
		OToolBarButton button = new OToolBarButton(OToolBarButtonModel.OToolButtonUsage.LIGHTBACKGROUND);
		Image img = adapter.getGlobalImage(icon);
		if (img != null) {
			// The same image is used for all three icon states.
			button.setButtonIcons(new Image[] { img, img, img });
		}
		button.setText(text);
		button.setActionCommand(command);
		button.addActionListener(controller);
		return button;
	}

	/**
	 * 加载图片；返回 ImageModel 的结果码：0 成功，2 文件不存在，4 内存不足，其他为不支持
	 */
	public int setImage(String path) {
		return setImage(path, null);
	}

	public int setImage(String path, Object id) {
		int ret = model.setImage(path, id);
		// 内存不足时请调用方释放内存后再试一次
		if (ret == 4 && toolAccessor != null && toolAccessor.processOutOfMemory()) {
			ret = model.setImage(path, id);
		}
		if (ret == ImageHelper.DATA_NORMAL) {
			model.setBestState(true);
			// Fitted now when the pane has its size, else at its first layout.
			first = scrollPane.getViewport().getExtentSize().width <= 0;
			if (first) {
				refreshView();
			} else {
				doBest(true);
			}
		}
		return ret;
	}

	/**
	 * 全屏时接续原窗口的显示状态：最佳大小或指定的缩放级别
	 */
	public int setImage(String path, Object id, Object key, boolean bestState, int zoomLevel) {
		// This call already fits the image. When bestState is false, the given zoom then replaces
		// the fit and the model fires a second time.
		int ret = setImage(path, id);
		if (ret == ImageHelper.DATA_NORMAL && !bestState) {
			model.setBestState(false);
			model.setZoomLevel(zoomLevel);
			model.fireChangeEvent();
		}
		return ret;
	}

	/**
	 * 翻页时没有可显示的图片：保留当前图片
	 */
	public void setImageNot(String command) {
		refreshView();
	}

	/**
	 * 当前图片的路径；图片被旋转过时先写回文件
	 */
	public String getImage() {
		return model.getImagePath();
	}

	public void closeImage() {
		// The listener is removed first, so the pane no longer reacts to the model. The canvas is
		// refreshed directly afterwards.
		model.removeChangeListener(this);
		freeImageMemory();
		toolActionListeners.clear();
	}

	public void freeImageMemory() {
		BufferedImage image = model.getImage();
		if (image != null) {
			image.flush();
		}
		model.setImage((BufferedImage) null);
		canvas.revalidate();
		canvas.repaint();
	}

	public boolean isDirty() {
		return model.isDirty();
	}

	public void clearDirty() {
		model.clearDirty();
	}

	public void setToolAccessor(ImageToolAccessor toolAccessor) {
		this.toolAccessor = toolAccessor;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public Object getId() {
		return model.getId();
	}

	public boolean isSupportPage() {
		return model.isSupportPage();
	}

	public void setSupportPage(boolean supportPage) {
		model.setSupportPage(supportPage);
	}

	/** 适应窗口显示，不放大超过原始大小 */
	public void doBest(boolean repaint) {
		if (model.getImage() == null) {
			return;
		}
		Dimension view = scrollPane.getViewport().getExtentSize();
		// Setting first again lets the viewport resize listener retry once the view has a size.
		if (view.width <= 0 || view.height <= 0) {
			// 尚未布局：布局后再计算
			first = true;
			return;
		}
		BufferedImage image = model.getImage();
		// The scale is never above 1. Example: a view of 800x600 and an image of 1600x900 give
		// min(0.5, 0.667) = 0.5, so zoom 50. An image of 400x300 gives 2.0, which is capped to 1,
		// so zoom 100.
		double scale = Math.min(1.0, Math.min((double) view.width / image.getWidth(), (double) view.height / image.getHeight()));
		model.setBestState(true);
		// The lower bound of 1 stops a very large image from reaching zoom 0. A scale of 0.004
		// floors to 0 and becomes 1.
		model.setZoomLevel(Math.max(1, (int) Math.floor(scale * 100)));
		// With repaint false, the caller fires the change itself, as doRotate does, so the view
		// refreshes once.
		if (repaint) {
			model.fireChangeEvent();
		}
	}

	public void doReal(boolean repaint) {
		if (model.getImage() == null) {
			return;
		}
		model.setBestState(false);
		model.setZoomLevel(100);
		if (repaint) {
			model.fireChangeEvent();
		}
	}

	public void doZoomIn() {
		if (model.getImage() == null) {
			return;
		}
		// A null level means the model offers no further step, and nothing changes.
		Integer level = model.calcZoomInLevel(model.getZoomLevel());
		if (level != null) {
			// Any manual zoom leaves best-fit mode, so a later rotate keeps this zoom instead of
			// refitting.
			model.setBestState(false);
			model.setZoomLevel(level);
			model.fireChangeEvent();
		}
	}

	public void doZoomOut() {
		if (model.getImage() == null) {
			return;
		}
		Integer level = model.calcZoomOutLevel(model.getZoomLevel());
		if (level != null) {
			model.setBestState(false);
			model.setZoomLevel(level);
			model.fireChangeEvent();
		}
	}

	/** 顺时针旋转90度，图片标为已修改 */
	public void doRotate() {
		BufferedImage src = model.getImage();
		if (src == null) {
			return;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		// Keeps an opaque image opaque, so that it can still be written as JPEG.
		BufferedImage dst = new BufferedImage(h, w,
				src.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = dst.createGraphics();
		// Translating and then rotating maps source point (x, y) to (h - y, x). The top-left pixel
		// lands at the top-right, which gives a clockwise turn. A 4x3 image becomes 3x4.
		g.translate(h, 0);
		g.rotate(Math.PI / 2);
		g.drawImage(src, 0, 0, null);
		g.dispose();
		model.setImage(dst);
		// The degree cycles through 0, 90, 180 and 270.
		model.setRotationDegree((model.getRotationDegree() + 90) % 360);
		model.setDirty(true);
		// The aspect ratio changed, so a best-fit view is fitted again. It is fitted without
		// firing, so the one event below repaints.
		if (model.isBestState()) {
			doBest(false);
		}
		model.fireChangeEvent();
	}

	/** 把图片复制到系统剪贴板 */
	public void doCopy() {
		final BufferedImage image = model.getImage();
		if (image == null) {
			return;
		}
		// The Transferable keeps the image object taken here. A later rotation sets a new image in
		// the model, and the clipboard still holds the earlier one.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
			@Override
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.imageFlavor };
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.imageFlavor.equals(flavor);
			}

			@Override
			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				if (!isDataFlavorSupported(flavor)) {
					throw new UnsupportedFlavorException(flavor);
				}
				return image;
			}
		}, null);
	}

	/** 在全屏窗口中打开当前图片，接续当前缩放 */
	public void doFull() {
		if (model.getFile() == null) {
			return;
		}
		String path = getImage();
		if (path == null) {
			return;
		}
		ToolFullFrame frame = ToolFullFrame.getInstance();
		ImageFullPane fullPane = new ImageFullPane();
		frame.setFullPane(fullPane);
		// Paging in full screen needs both the pane's paging support and the model's full-screen
		// paging flag.
		fullPane.setSupportPage(model.isSupportPage() && model.isSupportFullPage());
		// The listeners are copied over, so paging from the full-screen pane reaches the same
		// receivers as this pane.
		for (ToolActionListener l : toolActionListeners) {
			fullPane.addToolActionListener(l);
		}
		// Best state and zoom are handed over, so the full-screen view opens as it looks here.
		fullPane.setValue(path, model.getId(), model.isBestState(), model.getZoomLevel());
		frame.setVisible(true);
	}

	public void doExitFull() {
		// Only the full-screen instance closes the frame. The exit event fires either way.
		if (model.isFullscreen()) {
			ToolFullFrame.getInstance().dispose();
		}
		fireToolAction(CMD_EXITFULL);
	}

	public void doNext() {
		fireToolAction(CMD_NEXT);
	}

	public void doPrev() {
		fireToolAction(CMD_PREV);
	}

	public void addToolActionListener(ToolActionListener l) {
		// Duplicate listeners are ignored, so each listener receives an event once.
		if (!toolActionListeners.contains(l)) {
			toolActionListeners.add(l);
		}
	}

	public void removeToolActionListener(ToolActionListener l) {
		toolActionListeners.remove(l);
	}

	public void clearToolActionListener() {
		toolActionListeners.clear();
	}

	private void fireToolAction(String command) {
		ToolActionEvent e = new ToolActionEvent(this, command);
		// The loop runs over a copy, so a listener can add or remove listeners, or clear them
		// through closeImage, while the event is dispatched.
		for (ToolActionListener l : new ArrayList<ToolActionListener>(toolActionListeners)) {
			l.toolActionPerformed(e);
		}
	}

	/** 缩放或图片改变 */
	@Override
	public void stateChanged(ChangeEvent e) {
		canvas.revalidate();
		canvas.repaint();
	}

	private void refreshView() {
		canvas.revalidate();
		canvas.repaint();
	}


	/** 按当前缩放级别画图片，小于窗口时居中 */
	private class Canvas extends JComponent {

		@Override
		public Dimension getPreferredSize() {
			BufferedImage image = model.getImage();
			if (image == null) {
				return new Dimension(0, 0);
			}
			// The size is multiplied before dividing to keep integer precision. For example, 1600
			// at zoom 50 gives 800. Each side is at least 1.
			return new Dimension(Math.max(1, image.getWidth() * model.getZoomLevel() / 100),
					Math.max(1, image.getHeight() * model.getZoomLevel() / 100));
		}

		@Override
		protected void paintComponent(Graphics g) {
			BufferedImage image = model.getImage();
			if (image == null) {
				return;
			}
			Dimension size = getPreferredSize();
			Rectangle view = scrollPane.getViewport().getViewRect();
			// When the scaled image is smaller than the view, half of the spare space is used as
			// the offset. For example, a view 800 wide and an image 600 wide give x = 100.
			// Otherwise the offset is 0.
			int x = Math.max(0, (Math.max(getWidth(), view.width) - size.width) / 2);
			int y = Math.max(0, (Math.max(getHeight(), view.height) - size.height) / 2);
			Graphics2D g2 = (Graphics2D) g;
			// Bilinear interpolation smooths the image when it is drawn at a zoom other than 100.
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2.drawImage(image, x, y, size.width, size.height, null);
		}
	}
}
