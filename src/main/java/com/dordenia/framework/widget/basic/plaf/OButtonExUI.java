/*
 * Paints a button whose border and background vary by state, using an OButtonExModel. A state is
 * chosen with disabled checked first, then pressed, then rollover, then normal. That state selects
 * two border colours, a text colour and a background image. The outer rounded rectangle is filled
 * with the deep colour and an inset one with the soft colour, which leaves a ring of borderSize
 * pixels. The state's image is tiled across a cached bitmap clipped to the inset shape and drawn
 * over it, and the text is centred last. Anti-aliasing is turned on only for the length of one
 * paint.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * 多色图片按钮
 * @ClassName: OButtonExUI
 */
public class OButtonExUI extends BasicButtonUI implements ChangeListener  {

	//Fields
    private OButtonEx comp;
    /**
     * Loaded lazily on the first paint rather than in the constructor.
     */
    private OButtonExModel model;
    //normal background picture
    private BufferedImage bgNormalImage;
	//mouse enter background picture
    private BufferedImage bgHoverImage;
	//pressed background picture
    private BufferedImage bgPressedImage;
	//disabled background picture
    private BufferedImage bgDisabledImage;

	//Methods
    public static ComponentUI createUI(JComponent c) {
        return new OButtonExUI(c);
    }


    public OButtonExUI(JComponent component) {
		comp = (OButtonEx)component;
    }

    /**
	 * 绘制按钮
	 * @param g
	 * @param c
	 * @see javax.swing.plaf.ComponentUI#paint(java.awt.Graphics, javax.swing.JComponent)
	 */
	public void paint(Graphics g, JComponent c) {
		// Reading the model from the component at first paint relies on its model being an
		// OButtonExModel, or the cast fails.
		if(model == null){
            model = (OButtonExModel)comp.getModel();
        }

        Graphics2D g2d = (Graphics2D)g;
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int width = comp.getWidth();
        int height = comp.getHeight();
        int borderSize = model.getBorderSize();
        int cornerSize = model.getCornerSize();
        
        drawButton(g2d,width, height, borderSize, cornerSize);
        
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}

	/**
	 * 绘制按钮
	 * 1. 绘制边框区域
	 * 2. 绘制图片区域
	 * 3. 绘制字体
	 * @param g2d
	 * @param w
	 * @param h
	 * @param borderSize
	 * @param cornerSize
	 */
	protected void drawButton(Graphics2D g2d, int w, int h, int borderSize, int cornerSize){
		RoundRectangle2D outer = new RoundRectangle2D.Double(0, 0, w, h, cornerSize, cornerSize);
		// Inset by borderSize on every side. With w=100, h=30 and borderSize=2 this is x=2, y=2,
		// 96 by 26, so a 2-pixel ring of the deep colour stays visible around it.
		RoundRectangle2D inner = new RoundRectangle2D.Double(borderSize, borderSize, w - borderSize * 2, h - borderSize * 2, cornerSize, cornerSize);

		//绘制边框
		Color borderDeepColor = null;
		Color borderSoftColor = null;

		BufferedImage bgImg = null;
		Color fontColor = null;

		g2d.setFont(model.getBtnFont());
		// These tags must match the strings tested in getImage; "disable" reaches getImage's final
		// else branch.
		String type = null;
		if (model.isEnabled()) {
			if (model.isPressed()) {
				borderDeepColor = model.getBorderPressedDeepColor();
				borderSoftColor = model.getBorderPressedSoftColor();

				type = "press";
				fontColor = model.getBtnPressedTxtColor();
			} else if (model.isRollover()) {
				borderDeepColor = model.getBorderHoverDeepColor();
				borderSoftColor = model.getBorderHoverSoftColor();

				type = "hover";
				fontColor = model.getBtnHoverTxtColor();
			} else {
				borderDeepColor = model.getBorderNormalDeepColor();
				borderSoftColor = model.getBorderNormalSoftColor();

				type = "normal";
				fontColor = model.getBtnNormalTxtColor();
			}
		} else {
			borderDeepColor = model.getBorderDisabledDeepColor();
			borderSoftColor = model.getBorderDisabledSoftColor();

			type = "disable";
			fontColor = model.getBtnDisabledTxtColor();
		}

		g2d.setColor(borderDeepColor);
		g2d.fill(outer);
		g2d.setColor(borderSoftColor);
		g2d.fill(inner);

		//绘制背景图
		int offsetx = 0;
		int offsety = 0;
		// The cached image is drawn at 0,0 rather than at the inner origin, because createImage
		// clipped to the inner shape in the same coordinates as the component.
		g2d.drawImage(getImage(inner, type), offsetx, offsety, comp); 

		//绘制字体
		FontMetrics fmt = g2d.getFontMetrics();
		int needWidth = fmt.stringWidth(comp.getText());
		// Text is centred horizontally. The vertical baseline is (height - font height) / 2 +
		// ascent; for height 30, font height 16 and ascent 12 that is 7 + 12 = 19. The division is
		// on ints, so it happens before the double is added.
		offsetx = (comp.getWidth() - needWidth) / 2;
		Double y = (comp.getHeight() - fmt.getHeight()) / 2 + fmt.getAscent() * 1.0;
		g2d.setColor(fontColor);
		OriPainter.drawString(g2d, comp.getText(), offsetx, y.intValue());
	}

	/**
	 * 获取背景图
	 * @param inner
	 * @param type
	 * @return
	 */
	private BufferedImage getImage(RoundRectangle2D inner, String type){
		// Returns the state's cached bitmap, building it through createImage from the model's
		// source image when there is none yet.
		BufferedImage image = null;

		BufferedImage img = null;
		if (type.equals("hover")) {
			// There is one cached image per state, and it is rebuilt only when its width or height no
			// longer equals inner width or height + 1.
			if (bgHoverImage == null || bgHoverImage.getWidth() != inner.getWidth() + 1
					|| bgHoverImage.getHeight() != inner.getHeight() + 1) {
				img = model.getBgHoverImage();
				bgHoverImage = createImage(inner, img);
			}
			image = bgHoverImage;
		} else if (type.equals("press")) {
			if (bgPressedImage == null || bgPressedImage.getWidth() != inner.getWidth() + 1
					|| bgPressedImage.getHeight() != inner.getHeight() + 1) {
				img = model.getBgPressedImage();
				bgPressedImage = createImage(inner, img);
			}
			image = bgPressedImage;
		} else if (type.equals("normal")) {
			if (bgNormalImage == null || bgNormalImage.getWidth() != inner.getWidth() + 1
					|| bgNormalImage.getHeight() != inner.getHeight() + 1) {
				img = model.getBgNormalImage();
				bgNormalImage = createImage(inner, img);
			}
			image = bgNormalImage;
		} else {
			if (bgDisabledImage == null || bgDisabledImage.getWidth() != inner.getWidth() + 1
					|| bgDisabledImage.getHeight() != inner.getHeight() + 1) {
				img = model.getBgDisabledImage();
				bgDisabledImage = createImage(inner, img);
			}
			image = bgDisabledImage;
		}

		return image;
	}

	/**
	 * 拉伸
	 * @param inner
	 * @param image
	 * @return
	 */
	private BufferedImage createImage(RoundRectangle2D inner, BufferedImage image) {
		// The +1 here must stay in step with the size check in getImage, or the cache is rebuilt
		// on every paint.
		int w = (int) inner.getWidth() + 1;
		int h = (int) inner.getHeight() + 1;
		// TYPE_INT_ARGB keeps pixels outside the clip transparent, so the rounded corners of the
		// inner shape show the border colours beneath.
		BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.setClip(inner);
		int offsety = 0;
		// The source image is tiled horizontally at its own width and stretched to the full
		// height. With a source 10 wide and w=97, tiles go at 0, 10, …, 90 (ten draws), and the
		// clip trims the last one. The source image must not be null.
		for (int offsetx = 0; offsetx <= w; offsetx += image.getWidth()) {
			g.drawImage(image, offsetx, offsety, image.getWidth(), h, comp);
		}
		g.dispose();
		return result;
    }

	protected void installDefaults(AbstractButton b) {
		// The border is removed after the base defaults are installed, so the painted deep-colour
		// ring is the button's only edge.
		super.installDefaults(b);
        comp.setBorder(null);
    }


	/**
	 * @param e
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e) {
		comp.repaint();
	}
}
