/*
 * Shows a captured image as a canvas where the user marks a rectangle to cut out. The controller
 * receives this canvas's mouse and key events and updates the model; each model change calls
 * stateChanged, which repaints and sets the cursor for the model's current action. Painting is
 * double-buffered: paint makes a new offscreen image the size of the component, and paintBuffer
 * draws into it. It first draws the whole image at 30% opacity, then draws the top strip and the
 * selection at full strength. Over the selection it adds the outline, the handles and a size tip,
 * plus the two-button toolbar once the selection has stopped changing.
 */
package com.dordenia.app.webbrowser.view;

import com.dordenia.app.webbrowser.controller.CallBack;
import com.dordenia.app.webbrowser.controller.DigestController;
import com.dordenia.app.webbrowser.model.DigestModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DigestPanel extends Canvas implements ChangeListener{
	/**
	 * Colour used for the selection outline, the handles, and the size tip's text and border,
	 * since drawTip restores it after filling the background.
	 */
	private static final Color MARQUEE_COLOR = new Color(51, 153, 254);
	private int bufferWidth;
	private int bufferHeight;
	private Image bufferImage;
	private DigestController controller;
	private DigestModel model;
	private BasicStroke stroke;
	/**
	 * Pale fill behind the size tip (hue 60 degrees, 12% saturation, full brightness).
	 */
	private static final Color TOOL_TIP_COLOR = Color.getHSBColor(60 / 360f, 12 / 100f, 100 / 100f);
	/**
	 * Padding added to the tip box's width and height; the corner arc is fixed at 10 in drawTip.
	 */
	private static final int TOOL_TIP_ROUND = 10;
	private UIAdapterUtil adapter;

	public DigestPanel(BufferedImage img, Rectangle area) {
		adapter = UIAdapterUtil.getInstance();
		model = new DigestModel(img, area);
		controller = new DigestController();
		init();
	}

	public void setCallBack(CallBack instance) {
		controller.setCallBack(instance);
	}

	/**
	 * The controller gets the model before it is registered for events, so its handlers can use
	 * the model from the first event. The 1-pixel stroke is the one paintBuffer uses for the
	 * selection outline.
	 */
	private void init() {
		controller.setModel(model);
		addMouseListener(controller);
		addMouseMotionListener(controller);
		addKeyListener(controller);
		model.addChangeListener(this);
		stroke = new BasicStroke(1);
	}

	@Override
	public void paint(Graphics g) {
		// A new buffer is made on every paint. createImage returns null while the canvas is not
		// displayable, and then nothing is drawn.
		resetBuffer();
		if (bufferImage != null) {
			Graphics bufferGraphics = bufferImage.getGraphics();
			try {
				paintBuffer(bufferGraphics);
			} finally {
				bufferGraphics.dispose();
			}
			g.drawImage(bufferImage, 0, 0, this);
		}

	}

	public void paintBuffer(Graphics g) {
		java.awt.image.BufferedImage backimg = model.getOriginalImage();
		Graphics2D g2d = (Graphics2D) g;
		Object keyAntialiasing = g2d
				.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		Composite defaultCom = g2d.getComposite();
		// Draws the full image at 30% alpha over the new buffer, which dims everything outside the
		// opaque parts drawn next.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3F));
		g2d.drawImage(backimg, 0, 0, this);
		g2d.setComposite(defaultCom);

		Color clr = g2d.getColor();
		// Strip across the top, screen-wide and getLeftBackSpace tall, redrawn undimmed.
		// getSubimage throws if this strip falls outside the image.
		Rectangle rect = new Rectangle(0, 0, (int) DigestModel.DIM_SCREEN.width, model.getLeftBackSpace());
		Image sub1 = backimg.getSubimage(rect.x, rect.y, rect.width, rect.height);
		g2d.drawImage(sub1, rect.x, rect.y, this);
		g2d.setColor(MARQUEE_COLOR);
		Rectangle clipArea = model.getCutArea();
		// Skips a missing or zero-sized selection. The selection must also lie inside the image,
		// or getSubimage throws.
		if (clipArea != null && !clipArea.isEmpty()) {
			Stroke stoke = g2d.getStroke();
			g2d.setStroke(stroke);
			Image sub = backimg.getSubimage(clipArea.x, clipArea.y, clipArea.width, clipArea.height);
			g2d.drawImage(sub, clipArea.x, clipArea.y, this);
			drawResizeHandle(g2d, clipArea);
			drawSizeInfo(g2d, clipArea);
			// The toolbar is hidden while the selection is being dragged or resized.
			if (!model.getCutAreaChanging()) {
				Point toolbarPoint = model.getButtonLocation();
				drawToolbar(g2d, toolbarPoint);
			}

			sub = null;
			g2d.setStroke(stoke);
		}
		g2d.setColor(clr);
		// Restores antialiasing, because drawTip leaves it switched on.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,keyAntialiasing);
	}

	/**
	 * The model parameter here is the button's OButtonExModel and hides the panel's field.
	 * Disabled state takes priority over every other state, and pressed takes priority over
	 * rollover. The deep colour fills the outer rounded rectangle and the soft colour fills an
	 * inner one inset by borderSize, which forms the border.
	 */
	protected void drawButton(Graphics2D g2d, String cmd, int x, int y,
			int w, int h, int borderSize, int cornerSize, OButtonExModel model) {
		RoundRectangle2D outer = new RoundRectangle2D.Double(x, y, w, h,
				cornerSize, cornerSize);
		RoundRectangle2D inner = new RoundRectangle2D.Double(borderSize + x,
				borderSize + y, w - borderSize * 2, h - borderSize * 2,
				cornerSize, cornerSize);

		Color borderDeepColor = null;
		Color borderSoftColor = null;
		BufferedImage bgImg = null;
		Color fontColor = null;
		g2d.setFont(model.getBtnFont());
		
		if (model.isEnabled()) {
			if (model.isPressed()) {
				borderDeepColor = model.getBorderPressedDeepColor();
				borderSoftColor = model.getBorderPressedSoftColor();
				bgImg = model.getBgPressedImage();
				fontColor = model.getBtnPressedTxtColor();
			} else if (model.isRollover()) {
				borderDeepColor = model.getBorderHoverDeepColor();
				borderSoftColor = model.getBorderHoverSoftColor();
				bgImg = model.getBgHoverImage();
				fontColor = model.getBtnHoverTxtColor();
			} else {
				borderDeepColor = model.getBorderNormalDeepColor();
				borderSoftColor = model.getBorderNormalSoftColor();
				bgImg = model.getBgNormalImage();
				fontColor = model.getBtnNormalTxtColor();
			}
		} else {
			borderDeepColor = model.getBorderDisabledDeepColor();
			borderSoftColor = model.getBorderDisabledSoftColor();
			bgImg = model.getBgDisabledImage();
			fontColor = model.getBtnDisabledTxtColor();
		}

		g2d.setColor(borderDeepColor);
		g2d.fill(outer);
		g2d.setColor(borderSoftColor);
		g2d.fill(inner);
		Shape clip = g2d.getClip();
		g2d.setClip(inner);
		int offsetx = x;
		int offsety = y;
		// Repeats the background image left to right from x; the clip on the inner shape trims
		// what overflows. A zero-width image would keep this loop from ending.
		while (offsetx < x + w) {
			g2d.drawImage(bgImg, offsetx, offsety, this);
			offsetx += bgImg.getWidth();
		}
		g2d.setClip(clip);
		FontMetrics fmt = g2d.getFontMetrics();
		int needWidth = fmt.stringWidth(cmd);
		// Centres the text: with w=80 and text 40 wide, offsetx is x+20. The baseline is y + (h -
		// font height)/2 + ascent, with the halving done in integers.
		offsetx = (w - needWidth) / 2 + x;
		Double ypos = (h - fmt.getHeight()) / 2 + fmt.getAscent() * 1.0;
		ypos = ypos + y;
		g2d.setColor(fontColor);
		OriPainter.drawString(g2d, cmd, offsetx, ypos.intValue());
	}

	public void drawToolbar(Graphics g, Point position) {
		Graphics2D g2d = (Graphics2D) g;
		Dimension size = model.getDefaultSize();
		// position is the toolbar's right edge. With position.x=500, w=60 and SPACING=5, px is
		// 435, so OK spans 375-435 and Cancel spans 440-500, leaving a 5-pixel gap.
		int px = position.x - size.width -  adapter.getGlobalBaseSize("SPACING") ;
		int py = position.y + 2;
		
		int borderSize = model.getBorderSize();
		int cornerSize = model.getCornerSize();
		
		int w = size.width;
		int h = size.height;
		
		drawButton(g2d, adapter.getLocalString("Browser_ToolBar_Tip_Deposit"), px - size.width, py, w, h, 
				borderSize, cornerSize, model.getOKModel());
		px += adapter.getGlobalBaseSize("SPACING");

		drawButton(g2d, adapter.getGlobalString("Global_Button_Cancel"), px, py, w, h, borderSize, cornerSize, model.getCancelModel());
	}

	private void drawSizeInfo(Graphics g, Rectangle r) {
		Graphics2D g2d = (Graphics2D) g;
		StringBuilder tipMessage = new StringBuilder();
		tipMessage.append("(");
		tipMessage.append(r.x);
		tipMessage.append(", ");
		tipMessage.append(r.y);
		tipMessage.append(") ");
		tipMessage.append(r.width);
		tipMessage.append(" × ");
		tipMessage.append(r.height);
		TextLayout layout = new TextLayout(tipMessage.toString(), g2d.getFont(), g2d.getFontRenderContext());
		Rectangle2D rect2D = layout.getBounds();
		
		// Example text: "(10, 20) 300 × 200". The tip height gets 20 pixels of padding, and the
		// toolbar is sized as two OK buttons plus 1 pixel.
		Point tipPoint = calTipPosition(r, (int) rect2D.getWidth(), (int) rect2D.getHeight() + 20, (2 * model.getOKModel().getDefaultSize().width) + 1, model.getOKModel().getDefaultSize().height + 1);

		drawTip(g2d, tipPoint, tipMessage.toString());
		tipPoint = null;
		layout = null;
		tipMessage = null;
	}

	/**
	 * Returns the tip's bottom-left corner, since drawTip draws the box above that point. The
	 * shift applies only when the selection's bottom comes within 48 pixels plus the toolbar
	 * height of the screen bottom and the selection is narrower than text plus toolbar. The tip
	 * then moves up by the toolbar height, or moves down, depending on the room left.
	 */
	private Point calTipPosition(Rectangle shape, int textWidth, int textHeight, int toolbarWidth, int toolbarHeight) {
		double x = shape.getX();
		double y = shape.getY();
		if ((y + shape.getHeight()) > (DigestModel.DIM_SCREEN.getHeight() - 48.0 - toolbarHeight) && shape.getWidth() < textWidth + toolbarWidth) {
			if ((y + textHeight) > (DigestModel.DIM_SCREEN.getHeight() - 48.0)) {
				y -= toolbarHeight;
			} else if (y < toolbarHeight) {
				y += (toolbarHeight + textHeight);
			} else {
				y += textHeight;
			}
		}
		// Keeps the box, which is drawn above y, from going past the top edge.
		if (y < textHeight) {
			y = textHeight;
		}

		// Keeps the tip's right edge on the screen.
		if (x > DigestModel.DIM_SCREEN.getWidth() - textWidth) {
			x = DigestModel.DIM_SCREEN.getWidth() - textWidth;
		}
		return new Point((int) x, (int) y);
	}

	public void drawTip(Graphics g, Point position, String tip) {
		Graphics2D g2d = (Graphics2D) g;
		Color c = g2d.getColor();
		FontMetrics fontMetrics = g2d.getFontMetrics();
		int textWidth = fontMetrics.stringWidth(tip);
		int textHeight = fontMetrics.getHeight();
		g2d.setColor(TOOL_TIP_COLOR);
		// Box is textWidth+10 wide and textHeight+7 tall, and ends 11 pixels above position.y less
		// the 7-pixel height reduction.
		g2d.fillRoundRect(position.x, position.y - textHeight - TOOL_TIP_ROUND - 1, textWidth + TOOL_TIP_ROUND, textHeight + TOOL_TIP_ROUND
				- 3, 10, 10);
		g2d.setColor(c);
		// Draws the text in the caller's colour, 5 pixels in from the left edge.
		OriPainter.drawString(g2d, tip, position.x + 5, position.y - textHeight / 2 - 2);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.drawRoundRect(position.x, position.y - textHeight - TOOL_TIP_ROUND - 1, textWidth + TOOL_TIP_ROUND, textHeight + TOOL_TIP_ROUND - 3, 10, 10);
	}

	private void drawResizeHandle(Graphics2D g2d, Rectangle r) {
		int adjustsize = 4;
		// Outline is 4 pixels larger than the selection and centred on it: a selection at x=10
		// with width 100 is outlined from 8 with width 104.
		int width = r.width + adjustsize;
		int height = r.height + adjustsize;
		int rx = (int) (r.x - adjustsize / 2.0);
		int ry = (int) (r.y - adjustsize / 2.0);
		g2d.drawRect(rx, ry, width, height);
		Rectangle[] rects = model.getHandlers();
		for (int i = 0; i < rects.length; i++)
			g2d.fillRect(rects[i].x, rects[i].y, rects[i].width, rects[i].height);
	}

	private void resetBuffer() {
		bufferWidth = getSize().width;
		bufferHeight = getSize().height;
		if (bufferImage != null) {
			// Releases the old image's resources before it is replaced.
			bufferImage.flush();
			bufferImage = null;
		}
		bufferImage = createImage(bufferWidth, bufferHeight);
	}

	@Override
	public void update(Graphics g) {
		// Calls paint directly instead of the default update, which clears the background first.
		paint(g);
	}

	public void stateChanged(ChangeEvent e) {
		repaint();
		resetCursor();
	}

	private void resetCursor() {
		setCursor(CursorFactory.getCursor(model.getAction()));
	}
}
