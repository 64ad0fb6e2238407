/*
 * Lets the user pick a rectangular area of a captured image on a canvas. It builds a model from
 * the image and an initial area, registers a controller for mouse, motion and key events, and
 * repaints and resets the cursor whenever the model fires a change. Each paint rebuilds an
 * off-screen buffer and draws the whole image dimmed to 30% opacity. It then redraws a top strip
 * and the current selection at full opacity. Over the selection it draws a border with resize
 * handles and a position-and-size tip. Once the selection stops changing, it also draws OK and
 * Cancel buttons beside it.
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

public class DigestPanel extends Canvas implements ChangeListener {

    /**
     * Used for the selection border and handles; drawTip also keeps whatever color is current, so
     * the tip text and outline come out in this color too.
     */
    private static final Color MARQUEE_COLOR = new Color(51, 153, 254);
    private int bufferWidth;
    private int bufferHeight;
    /**
     * Recreated on every paint at the canvas's current size.
     */
    private Image bufferImage;
    private DigestController controller;
    private DigestModel model;

    /**
     * One-pixel stroke applied only while the selection is drawn; the previous stroke is restored
     * afterwards.
     */
    private BasicStroke stroke;

    private static final Color TOOL_TIP_COLOR = Color.getHSBColor(60 / 360f, 12 / 100f, 100 / 100f);
    /**
     * Used as the corner arc width and height of the tip box, and also subtracted when placing the
     * box above its anchor point.
     */
    private static final int TOOL_TIP_ROUND = 10;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();


    public DigestPanel(BufferedImage img, Rectangle area) {
        model = new DigestModel(img, area);
        controller = new DigestController();
        init();
    }

    public void setCallBack(CallBack instance) {
        controller.setCallBack(instance);
    }

    /**
     * The controller gets the model before any listener is registered, so every mouse or key event
     * it receives already has a model to work on.
     */
    private void init() {
        controller.setModel(model);
        addMouseListener(controller);
        addMouseMotionListener(controller);
        addKeyListener(controller);
        model.addChangeListener(this);
        stroke = new BasicStroke(1.0f);
    }

    /**
     * Double buffering: the whole frame is drawn into the buffer and then copied in one drawImage.
     * The buffer's Graphics is disposed even if painting throws. Component.createImage returns
     * null while the canvas is not displayable, and in that case nothing is drawn.
     */
    public void paint(Graphics g) {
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

    /**
     * @param g 画布
     */
    public void paintBuffer(Graphics g) {
        //背景图
        BufferedImage backimg = model.getOriginalImage();
        //当前画布
        Graphics2D g2d = (Graphics2D) g;
        //当前使用的抗锯齿
        Object renderingHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        //当前的合成方式
        Composite defaultCom = g2d.getComposite();

        //设置当前图片的透明度，然后渲染到当前画布上
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .3f));
        g2d.drawImage(backimg, 0, 0, this);
        // Restoring the composite makes all later drawing opaque, which is what lets the strip and
        // selection stand out from the dimmed copy.
        g2d.setComposite(defaultCom);

        Color clr = g2d.getColor();

        //画出除选区以外半透明的位置，实质上是一个高亮的矩形穿透。
        Rectangle rect = new Rectangle(0, 0, DigestModel.DIM_FRAME.width, model.getLeftBackSpace());
        // The strip spans the full frame width and is as tall as getLeftBackSpace(), copied opaque
        // at the same place; getSubimage throws if the strip exceeds the image bounds.
        Image sub1 = backimg.getSubimage(rect.x, rect.y, rect.width, rect.height);
        g2d.drawImage(sub1, rect.x, rect.y, this);

        //设置画笔颜色
        g2d.setColor(MARQUEE_COLOR);
        //获取选区
        Rectangle clipArea = model.getCutArea();
        // With a null or empty selection only the dimmed image and the strip are drawn.
        if (clipArea != null && !clipArea.isEmpty()) {

            //f复制当前画笔
            Stroke stoke = g2d.getStroke();
            g2d.setStroke(stroke);
            //需要生成的图像
            Image sub = backimg.getSubimage(clipArea.x, clipArea.y, clipArea.width, clipArea.height);
            // The selected part is copied opaque at its own position, so it appears highlighted;
            // the area must lie inside the image or getSubimage throws.
            g2d.drawImage(sub, clipArea.x, clipArea.y, this);
            drawResizeHandle(g2d, clipArea);
            drawSizeInfo(g2d, clipArea);
            // The buttons are hidden while the selection is being dragged or resized.
            if (!model.getCutAreaChanging()) {
                Point toolbarPoint = model.getButtonLocation();
                drawToolbar(g2d, toolbarPoint);
            }
            sub = null;
            g2d.setStroke(stoke);
        }
        g2d.setColor(clr);
        // drawTip turns antialiasing on, so the hint saved at the start is put back here along
        // with the color.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
    }

    /**
     * State is chosen with disabled first, then pressed, then rollover, then normal. The outer
     * rounded rectangle is filled with the deep color and the inner one, inset by borderSize, with
     * the soft color, so only a ring of the deep color remains as the border.
     */
    protected void drawButton(Graphics2D g2d, String cmd, int x, int y, int w, int h, int borderSize, int cornerSize, OButtonExModel model) {

        RoundRectangle2D outer = new RoundRectangle2D.Double(x, y, w, h, cornerSize, cornerSize);
        RoundRectangle2D inner = new RoundRectangle2D.Double(borderSize + x, borderSize + y, w - borderSize * 2, h - borderSize * 2, cornerSize, cornerSize);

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

        //Draw(x, y) background
        Shape clip = g2d.getClip();
        g2d.setClip(inner);
        int offsetx = x;
        int offsety = y;
        // The background image is tiled in one row from x until it passes x + w, with the inner
        // shape as the clip. For w = 80 and a 30-pixel image, tiles land at x, x+30 and x+60, and
        // the last one is cut by the clip. bgImg must be non-null with a positive width.
        while (offsetx < w + x) {
            g2d.drawImage(bgImg, offsetx, offsety, this);
            offsetx += bgImg.getWidth();
        }
        g2d.setClip(clip);

        FontMetrics fmt = g2d.getFontMetrics();

        int needWidth = fmt.stringWidth(cmd);

        // Centers the text: w = 80, text width 40 and x = 100 give 120.
        offsetx = (w - needWidth) / 2 + x;
        // The subtraction is halved with integer division before the ascent is added: h = 24, font
        // height 16, ascent 12 and y = 10 give a baseline of 4 + 12 + 10 = 26.
        Double ypos = (h - fmt.getHeight()) / 2 + fmt.getAscent() * 1.0 + y;

        g2d.setColor(fontColor);

        OriPainter.drawString(g2d, cmd, offsetx, ypos.intValue());

    }

    public void drawToolbar(Graphics g, Point position) {

        Graphics2D g2d = (Graphics2D) g;
        Dimension size = model.getDefaultSize();

        // Cancel ends at the anchor and OK sits one width plus the spacing to its left. With an
        // anchor at 500, width 60 and spacing 8, px starts at 432, so OK covers 372 to 432 and
        // Cancel covers 440 to 500.
        int px = position.x - size.width - adapter.getGlobalBaseSize("SPACING");//side padding
        int py = position.y + 2;//top padding

        int borderSize = model.getBorderSize();

        int cornerSize = model.getCornerSize();

        int w, h;
        w = size.width;
        h = size.height;

        drawButton(g2d, adapter.getLocalString("Browser_ToolBar_Tip_Deposit"), px - size.width, py, w, h, borderSize, cornerSize, model.getOKModel());
        px += adapter.getGlobalBaseSize("SPACING");//side padding
        drawButton(g2d, adapter.getGlobalString("Global_Button_Cancel"), px, py, w, h, borderSize, cornerSize, model.getCancelModel());
    }

    /**
     * draw info of selection position and size
     *
     * @param g draw target
     * @param r selection area
     */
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
        // The text height is padded by 20. The toolbar is sized as two OK-button widths plus one
        // and one OK-button height plus one.
        Point tipPoint = calTipPosition(r, (int) rect2D.getWidth(), ((int) rect2D.getHeight()) + 20, 2 * model.getOKModel().getDefaultSize().width + 1, model.getOKModel().getDefaultSize().height + 1);
        drawTip(g2d, tipPoint, tipMessage.toString());

        tipPoint = null;
        layout = null;
        tipMessage = null;
    }

    /**
     * @param shape             当前的形状
     * @param textWidth         文本的宽度
     * @param textHeight        文本的高度
     * @param toolbarWidth      工具栏的宽度，实质上永远是些OK按钮的宽度了，2*model.getOKModel().getDefaultSize().width
     * @param toolbarHeight     OK按钮的默认高度
     */
    private Point calTipPosition(Rectangle shape, int textWidth, int textHeight, int toolbarWidth, int toolbarHeight) {
        //获取当前的位置信息
        double x = shape.getX();
        double y = shape.getY();
        //判断当前的工具栏是否往左飘
        if (y + shape.getHeight() > DigestModel.DIM_FRAME.getHeight() - DigestModel.BUTTON_OFFSET_HEIGHT - toolbarHeight && shape.getWidth() < textWidth + toolbarWidth) {

            if (y + textHeight > DigestModel.DIM_FRAME.getHeight() - DigestModel.BUTTON_OFFSET_HEIGHT) {
                y = y - toolbarHeight;
            } else if (y < toolbarHeight) {
                y += toolbarHeight + textHeight;
            } else {
                y += textHeight;
            }
        }
        // The tip is drawn above y, so this clamp keeps it from leaving the top edge.
        if (y < textHeight) {
            y = textHeight;
        }

        // Pulls the tip left so its text ends at the frame's right edge: a frame width of 1920,
        // text 150 wide and x = 1850 give x = 1770.
        if (x > DigestModel.DIM_FRAME.getWidth() - textWidth) {
            x = DigestModel.DIM_FRAME.getWidth() - textWidth;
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
        // The box hangs above position: with y = 100 and a font height of 16, it spans from 73
        // down to 96, and the text baseline lands at 90, inset 5 pixels.
        g2d.fillRoundRect(position.x, position.y - textHeight - TOOL_TIP_ROUND - 1, textWidth + 10, textHeight + 10 - 3, TOOL_TIP_ROUND, TOOL_TIP_ROUND);
        g2d.setColor(c);
        OriPainter.drawString(g2d, tip, position.x + 5, position.y - textHeight / 2 - 2);
        // Antialiasing is left on after the outline; paintBuffer restores the saved hint once the
        // selection is drawn.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.drawRoundRect(position.x, position.y - textHeight - TOOL_TIP_ROUND - 1, textWidth + 10, textHeight + 10 - 3, TOOL_TIP_ROUND, TOOL_TIP_ROUND);
    }

    //绘制选区边框和调整手柄
    private void drawResizeHandle(Graphics2D g2d, Rectangle r) {
        int adjustsize = DigestModel.ADJUSTSIZE;
        int width = r.width + adjustsize;
        int height = r.height + adjustsize;

        // The border is ADJUSTSIZE larger than the selection and centered on it, so it sits half
        // that outside each side: ADJUSTSIZE 6 and a selection at (10, 20, 100, 50) give (7, 17,
        // 106, 56).
        int rx = (int) (r.x - adjustsize / 2d);
        int ry = (int) (r.y - adjustsize / 2d);
        g2d.drawRect(rx, ry, width, height);
        Rectangle[] rects = model.getHandlers();
        for (int i = 0; i < rects.length; i++) {
            // Handle rectangles come from the model and are filled in the current color.
            g2d.fillRect(rects[i].x, rects[i].y, rects[i].width, rects[i].height);
        }
    }

    private void resetBuffer() {
        bufferWidth = getSize().width;
        bufferHeight = getSize().height;
        if (bufferImage != null) {
            // The old buffer is flushed to release its resources before a new one of the current
            // size replaces it.
            bufferImage.flush();
            bufferImage = null;
        }
        bufferImage = createImage(bufferWidth, bufferHeight);
    }

    /**
     * Canvas.update normally clears the background before painting; calling paint directly avoids
     * that clear, since the buffer covers the whole canvas.
     */
    public void update(Graphics g) {
        paint(g);
    }

    public void stateChanged(ChangeEvent e) {
        repaint();
        resetCursor();
    }

    //设置当前光标
    private void resetCursor() {
        // The cursor is chosen from the model's current action, so it changes as soon as the model
        // reports a new action.
        setCursor(CursorFactory.getCursor(model.getAction()));
    }

}
