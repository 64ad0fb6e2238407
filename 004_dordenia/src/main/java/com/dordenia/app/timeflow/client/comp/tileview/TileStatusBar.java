/*
 * Paints a transparent status strip for the tile view. It draws a short piece of the vertical time
 * axis with a point icon and a dashed line, and a rounded label holding the date title. When the
 * view model is in reset mode it also draws a reset badge above the point. Four toolbar buttons
 * sit in the lower two thirds of the strip and send their action commands to the view's
 * controller. A click on the date label or on the reset badge fires a ChangeEvent to the
 * registered listeners, and the controller is registered as one of them. Both hit areas are
 * rebuilt on every paint, so clicks that arrive before the first paint are ignored.
 */
package com.dordenia.app.timeflow.client.comp.tileview;

import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.common.LayoutAdapter;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TileStatusBar extends JPanel {

	/**
	 * Action commands set on the four buttons, so an ActionListener can tell which button was
	 * pressed from ActionEvent.getActionCommand().
	 */
	public static final String CMD_SELECTION = "cmd_selection";

	public static final String CMD_SHARE = "cmd_share";

	public static final String CMD_DELETE = "cmd_delete";

	public static final String CMD_CHECKALL = "cmd_checkall";

	private UIAdapterUtil adapter;

	/**
	 * Base spacing unit from the adapter; every offset in the layout and the painting is a
	 * multiple of it.
	 */
	private int space;

	private OToolBarButton selectiveBtn;

	private OToolBarButton shareBtn;

	private OToolBarButton deleteBtn;

	private OToolBarButton checkAllBtn;

	private TileView view;

	private BufferedImage resetImg1;

	private BufferedImage resetImg2;

	private String resetName;

	private BufferedImage selectionIcon;

	private BufferedImage currentPointIcon;

	private BufferedImage resetPointIcon;

	/**
	 * Bounds of the upper reset image, set during paint; it is an empty rectangle when the model
	 * is not in reset mode, and an empty rectangle contains no point.
	 */
	private Rectangle resetBtnArea;

	/**
	 * Bounds of the rounded date label background, refreshed on every paint and used as a click
	 * target.
	 */
	private Rectangle resetArea;

	/**
	 * When true, the reset images and label are not drawn, although resetBtnArea is still updated.
	 */
	private boolean current;

	private String dateTitle;

	/**
	 * Set by the mouse motion handler while the pointer is over either hit area; the reset label
	 * is then drawn at 0.8 alpha.
	 */
	private boolean hover;

	/**
	 * Notified in insertion order; an ArrayList keeps duplicates, so a listener added twice is
	 * called twice.
	 */
	private List<ChangeListener> listeners;

	/**
	 * One shared event whose source is this bar, reused for every notification.
	 */
	private ChangeEvent event;

	/**
	 * The frame must already supply a model and a controller, because createComps reads both. The
	 * date title starts as the title for the current date.
	 */
	public TileStatusBar(final TileView frame) {
		setOpaque(false);
		view = frame;

		adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");

		resetImg1 = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/tile/reset1.png");
		resetImg2 = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/tile/reset2.png");
		resetPointIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/axis/now_pressed.png");
		resetName = adapter.getLocalString("TimeFlow_View_Label_Reset");

		currentPointIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/axis/now_tile_default.png");

		dateTitle = TileViewUtil.getDateTitle(new Date());

		selectionIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/tile/selection.png");
		listeners = new ArrayList<ChangeListener>();
		event = new ChangeEvent(this);

		// The height is split into thirds. Each button is centred vertically in the lower two
		// thirds, and the buttons are laid out left to right, space*4 apart.
		setLayout(new LayoutAdapter() {
			@Override
			public void layoutContainer(Container parent) {
				int height = parent.getHeight();
				int h = height / 3;
				// Example: height 90 gives h = 30; a button 20 high gets y = (60 - 20) / 2 + 30 =
				// 50. Hidden buttons still get bounds, so checkAllBtn keeps the same slot whether
				// or not share and delete are visible.
				int x = TileViewUtil.leftWidth + space * 80, y = (h * 2 - selectiveBtn.getPreferredSize().height)
						/ 2 + h;
				selectiveBtn.setBounds(x, y, selectiveBtn.getPreferredSize().width,
						selectiveBtn.getPreferredSize().height);
				x += selectiveBtn.getPreferredSize().width + space * 4;

				y = (h * 2 - shareBtn.getPreferredSize().height) / 2 + h;
				shareBtn.setBounds(x, y, shareBtn.getPreferredSize().width, shareBtn.getPreferredSize().height);
				x += shareBtn.getPreferredSize().width + space * 4;

				y = (h * 2 - deleteBtn.getPreferredSize().height) / 2 + h;
				deleteBtn.setBounds(x, y, deleteBtn.getPreferredSize().width, deleteBtn.getPreferredSize().height);
				x += deleteBtn.getPreferredSize().width + space * 4;

				y = (h * 2 - checkAllBtn.getPreferredSize().height) / 2 + h;
				checkAllBtn.setBounds(x, y, checkAllBtn.getPreferredSize().width, checkAllBtn.getPreferredSize().height);
			}
		});

		createComps();
	}

	/**
	 * Builds and adds the buttons, applies the model's selection state, registers the controller
	 * for both button actions and change events, then installs the click and hover handlers.
	 */
	private void createComps() {
		String text;
		Color color = Color.WHITE;

		text = adapter.getLocalString("TimeFlow_Tile_Btn_Select");
		Image[] selectiveIcons = new Image[] { selectionIcon, selectionIcon };
		selectiveBtn = createToolBarBtn(text, selectiveIcons, null, CMD_SELECTION, TileViewUtil.headTitleFont, color);

		text = adapter.getLocalString("TimeFlow_CardFunc_Share");
		shareBtn = createToolBarBtn(text, null, null, CMD_SHARE, TileViewUtil.headTitleFont, color);

		text = adapter.getLocalString("TimeFlow_CardFunc_Delete");
		deleteBtn = createToolBarBtn(text, null, null, CMD_DELETE, TileViewUtil.headTitleFont, color);

		text = adapter.getLocalString("TimeFlow_Tile_Btn_CheckAll");
		checkAllBtn = createToolBarBtn(text, null, null, CMD_CHECKALL, TileViewUtil.headTitleFont, color);

		add(selectiveBtn);
		add(shareBtn);
		add(deleteBtn);
		add(checkAllBtn);

		// Has to run after all four buttons exist, because it changes their text and visibility.
		setSelectState(view.getModel().isSelection());

		selectiveBtn.addActionListener(view.getController());
		shareBtn.addActionListener(view.getController());
		deleteBtn.addActionListener(view.getController());
		checkAllBtn.addActionListener(view.getController());

		addChangeListener(view.getController());
		// A click inside either hit area notifies the change listeners; clicks anywhere else do
		// nothing.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Point p = e.getPoint();
				if ((resetArea != null && resetArea.contains(p))
						|| (resetBtnArea != null && resetBtnArea.contains(p))) {
					fireChangeEvent();
				}
			}
		});

		// The cursor is set on the application's main pane rather than on this panel. hover is
		// updated on every move, but revalidate and repaint run only when the cursor type actually
		// changes.
		addMouseMotionListener(new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				Point p = e.getPoint();
				boolean revalidate = false;
				JPanel mainPane = TimeFlowCacheManager.getAppFrame().getMainPane();
				if ((resetArea != null && resetArea.contains(p))
						|| (resetBtnArea != null && resetBtnArea.contains(p))) {
					if (mainPane.getCursor().getType() != Cursor.HAND_CURSOR) {
						mainPane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						revalidate = true;
					}
					hover = true;
				} else {
					if (mainPane.getCursor().getType() != Cursor.DEFAULT_CURSOR) {
						mainPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						revalidate = true;
					}
					hover = false;
				}
				if (revalidate) {
					revalidate();
					repaint();
				}
			}
		});
	}

	/**
	 * Replaces the date title text and repaints; the label background and its hit area resize on
	 * the next paint.
	 */
	public void setCurrentDate(Date currentDate) {
		dateTitle = TileViewUtil.getDateTitle(currentDate);
		this.revalidate();
		this.repaint();
	}

	/**
	 * In selection mode the first button reads as cancel and the other three are shown. Leaving
	 * selection mode hides them and resets the check-all text, so the next selection starts with
	 * "check all". Both branches set the same icon pair.
	 */
	public void setSelectState(boolean selective) {
		if (selective) {
			Image[] selectiveIcons = new Image[] { selectionIcon, selectionIcon };
			selectiveBtn.setButtonIcons(selectiveIcons);
			selectiveBtn.setText(adapter.getLocalString("TimeFlow_Tile_Btn_CancelSelect"));
			shareBtn.setVisible(true);
			deleteBtn.setVisible(true);
			checkAllBtn.setVisible(true);
		} else {
			Image[] selectiveIcons = new Image[] { selectionIcon, selectionIcon };
			selectiveBtn.setText(adapter.getLocalString("TimeFlow_Tile_Btn_Select"));
			selectiveBtn.setButtonIcons(selectiveIcons);

			shareBtn.setVisible(false);
			deleteBtn.setVisible(false);
			checkAllBtn.setText(adapter.getLocalString("TimeFlow_Tile_Btn_CheckAll"));
			checkAllBtn.setVisible(false);
		}

	}

	/**
	 * Changes only the check-all button text between its check-all and cancel forms; visibility is
	 * left to setSelectState.
	 */
	public void setSelectAll(boolean selectAll) {
		if (selectAll) {
			checkAllBtn.setText(adapter.getLocalString("TimeFlow_Tile_Btn_CancelCheckAll"));
		} else {
			checkAllBtn.setText(adapter.getLocalString("TimeFlow_Tile_Btn_CheckAll"));
		}
		this.revalidate();
		this.repaint();
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	/**
	 * Iterates the live list; a listener that adds or removes listeners during stateChanged makes
	 * the loop throw ConcurrentModificationException.
	 */
	public void fireChangeEvent() {
		for (ChangeListener l : listeners) {
			l.stateChanged(event);
		}
	}

	/**
	 * A null text becomes an empty string. The icons and the tooltip are passed through as given,
	 * null included.
	 */
	private OToolBarButton createToolBarBtn(String text, Image[] icons, String tipTxt, String cmd, Font font,
			Color textColor) {
		OToolBarButton btnToolBar = new OToolBarButton();
		btnToolBar.setText(text == null ? "" : text);
		btnToolBar.setButtonIcons(icons);
		btnToolBar.setActionCommand(cmd);
		btnToolBar.setTextColor(textColor);
		btnToolBar.setFont(font);
		btnToolBar.setToolTipText(tipTxt);
		return btnToolBar;
	}

	/**
	 * Drawing order matters here: the axis first, then the point and dashed line, then the reset
	 * badge, then the date label. super.paintComponent runs last; because the panel is not opaque,
	 * it does not fill the background over these drawings.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		int height = getHeight();
		int h = height / 3;
		Graphics2D g2d = (Graphics2D) g;
		Composite composite = g2d.getComposite();

		// 画时间轴
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
		// Starts at 2h and is h + 5 tall, so it reaches past the bottom edge. Example: height 90
		// gives y = 60 and height 35.
		Rectangle axisLine = new Rectangle(TileViewUtil.lineX, h * 2, TileViewUtil.lineWidth, h + 5);
		OriPainter.fillAreaWithSingleColor(g, axisLine, Color.WHITE);
		g2d.setComposite(composite);

		// The point icon is centred horizontally on the axis line and vertically on y = 2h.
		BufferedImage pointIcon = resetPointIcon;
		// 画时间点及虚线
		int pointX = axisLine.x + axisLine.width / 2 - pointIcon.getWidth() / 2, pointY = h * 2
				- pointIcon.getHeight() / 2;
		OriPainter.drawImage(g, pointIcon, pointX, pointY);
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
		int x1 = pointX + pointIcon.getWidth() + 3;
		int y = h * 2;
		// The dashed line runs from 3 px right of the point icon to just short of the checkbox
		// column, with 3 px dashes and 3 px gaps.
		int x2 = TileViewUtil.leftWidth + space * 6 + TileViewUtil.checkNoImg.getWidth() - 3;
		Stroke stroke = g2d.getStroke();
		float[] dash1 = { 3.0f, 3.0f };
		BasicStroke bs = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1, 3.0f);
		g2d.setStroke(bs);
		g2d.setColor(Color.WHITE);
		g2d.drawLine(x1, y, x2, y);
		g2d.setStroke(stroke);
		g2d.setComposite(composite);

		if (view.getModel().isbReset()) {
			BufferedImage img1 = null, img2 = null;
			String name = null;
			img1 = resetImg1;
			img2 = resetImg2;
			name = resetName;
			// img1 sits so its bottom is space*2 above the point's centre; img2 is stacked
			// directly on top of it.
			int imgX = pointX + pointIcon.getWidth() / 2 - img1.getWidth() / 2, imgY = pointY + pointIcon.getHeight()
					/ 2 - img1.getHeight() - space * 2;
			if (!current) {
				OriPainter.drawImage(g, img1, imgX, imgY);
			}
			imgX = pointX + pointIcon.getWidth() / 2 - img2.getWidth() / 2 + 1;
			imgY = imgY - img2.getHeight();
			if (!current) {
				OriPainter.drawImage(g, img2, imgX, imgY);
			}
			Font font = adapter.getGlobalFont("SMALL_FONT");
			g2d.setFont(font.deriveFont(Font.BOLD, adapter.getLocalBaseSize("TF_AXIS_FONT_SIZE")));
			g2d.setColor(Color.WHITE);

			// Centres the reset text horizontally and vertically inside img2, using the ascent to
			// turn the top of the box into a baseline.
			int nameX = imgX + (img2.getWidth() - g2d.getFontMetrics().stringWidth(name)) / 2;
			int nameY = imgY + (img2.getHeight() - g2d.getFontMetrics().getHeight()) / 2
					+ g2d.getFontMetrics().getAscent();
			if (hover) {
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
			}
			if (!current) {
				OriPainter.drawString(g2d, name, nameX, nameY);
			}
			// The rectangle is reused when it exists, so the mouse handlers always see the current
			// bounds.
			if (resetBtnArea != null) {
				resetBtnArea.setBounds(imgX, imgY, img2.getWidth(), img2.getHeight());
			} else {
				resetBtnArea = new Rectangle(imgX, imgY, img2.getWidth(), img2.getHeight());
			}
		} else {
			resetBtnArea = new Rectangle(0, 0, 0, 0);
		}

		g2d.setFont(TileViewUtil.statusTitleFont);
		// The label starts right of the checkbox column and is centred vertically in the lower two
		// thirds, like the buttons.
		int dateX = TileViewUtil.leftWidth + space * 9 + TileViewUtil.checkNoImg.getWidth();
		int dateY = (h * 2 - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent() + h;
		int dateLength = g2d.getFontMetrics().stringWidth(dateTitle);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
		g2d.setColor(adapter.getGlobalColor("BLACK"));
		// The background adds space*3 of padding on each side and about one space above and below
		// the text, with 15 px rounded corners.
		int roundx = dateX - space * 3, roundy = dateY - g2d.getFontMetrics().getAscent() - space, roundw = dateLength
				+ space * 6, roundh = g2d.getFontMetrics().getHeight() + space * 2 + 2;
		RoundRectangle2D round = new RoundRectangle2D.Double(roundx, roundy, roundw, roundh, 15, 15);
		g2d.fill(round);
		g2d.setComposite(composite);
		g2d.setColor(Color.BLACK);
		// Two black copies of the text at offsets of 2 and 1 px, with 0.1 and 0.3 alpha, form a
		// drop shadow under the final white text.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));
		OriPainter.drawString(g2d, dateTitle, dateX + 2, dateY + 2);
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
		OriPainter.drawString(g2d, dateTitle, dateX + 1, dateY + 1);
		g2d.setComposite(composite);
		g2d.setColor(Color.WHITE);
		OriPainter.drawString(g2d, dateTitle, dateX, dateY);

		if (resetArea != null) {
			resetArea.setBounds(roundx, roundy, roundw, roundh);
		} else {
			resetArea = new Rectangle(roundx, roundy, roundw, roundh);
		}

		super.paintComponent(g);
	}
}
