/*
 * Paints a contact editor as a rounded box. The box holds one bordered chip per contact block, or
 * a gray caption when there are none, and a blinking caret. update fills the box and calls onPaint
 * to draw the blocks and caret in scrolled coordinates. It then paints the select-contact image on
 * top. Geometry, colors, images, scroll offsets and caret position are read from the model; the
 * only write is each block's text color. Blinking starts when startDrawCaretThread schedules this
 * object on a shared executor and lasts until uninstallUI cancels it.
 */
package com.dordenia.app.explorer.widget.basic.plaf;

import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorModel;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.thread.DordeniaThreadPoolExecutor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextUI;

public class OContactEditorUI extends BasicTextUI
	implements Runnable {
	private OContactEditor comp;
	private OContactEditorModel model;

	/**
	 * Caret phase: run flips it on each tick while the editor has focus, and drawCaret draws the
	 * caret only while it is true.
	 */
	private boolean cursorLight;

	/**
	 * Handle to the scheduled blink, kept so a restart or uninstall can cancel the earlier
	 * schedule; cancel(false) lets a tick already running finish.
	 */
	private ScheduledFuture<?> caretTask;

	public static ComponentUI createUI(JComponent comp) {
		return new OContactEditorUI(comp);
	}

	public OContactEditorUI(JComponent comp) {
		this.comp = (OContactEditor) comp;
		this.model = this.comp.getModel();
		this.cursorLight = true;
	}

	public void startDrawCaretThread(){
		// Each call replaces the periodic run of this object: first after 1 ms, then every 500
		// ms.
		if (caretTask != null) {
			caretTask.cancel(false);
		}
		caretTask = DordeniaThreadPoolExecutor.getExecutor().scheduleAtFixedRate(this, 1, 500, TimeUnit.MILLISECONDS);
	}

	public void uninstallUI(JComponent c) {
		if (caretTask != null) {
			caretTask.cancel(false);
			caretTask = null;
		}
		super.uninstallUI(c);
	}

	/**
	 * Runs on an executor thread and only requests a repaint; while the editor is unfocused the
	 * phase is left as it is.
	 */
	public void run(){

		if(comp.hasFocus()){
			cursorLight = !cursorLight;
			comp.repaint();
		}
	}

	/**
	 * Does not call the superclass, so it paints everything itself: editable editors get a rounded
	 * fill plus border, read-only ones only a fill over the full size.
	 */
	public  void update(Graphics g, JComponent c) {
		if (model == null) {
			model = comp.getModel();
		}
		int width = comp.getWidth();
		int height = comp.getHeight();
		final Graphics2D g2d = (Graphics2D)g;
		// Enable anti-aliasing
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
		RoundRectangle2D r2d = null;
		int borderSize=model.getBorderSize();
		if(model.isCanEdit()){	
			// With focus the box is inset 1 pixel per side (x from 1 to width-2) and outlined with
			// the focus border width; without focus it spans 0 to width-1 with the normal width.
			if(comp.hasFocus()){
				borderSize=model.getFocusborderSize();
				r2d = new RoundRectangle2D.Double(1, 1, width - 3, height - 3, model.getCornersize(),model.getCornersize());
			}else{
				r2d = new RoundRectangle2D.Double(0, 0, width - 1, height - 1, model.getCornersize(),model.getCornersize());
			}		
			Area area = new Area(r2d);
			r2d=null;
			OriPainter.fillAreaWithSingleColor(g,area, model.getBackgroundcolor());	
			OriPainter.drawAreaBorderWithSingleColor(g, area, model.getBorderColor(), borderSize);	
		}else{
			r2d = new RoundRectangle2D.Double(0, 0, width, height, model.getCornersize(),model.getCornersize());
			Area area = new Area(r2d);
			r2d=null;
			OriPainter.fillAreaWithSingleColor(g,area, model.getBackgroundcolor());
		}
	
		onPaint(g2d);

		// onPaint has undone its translation, so this rectangle is in component coordinates;
		// clearing it and drawing the image last covers any block text beneath.
		if(model.isCanEdit()){
			//select contact painter
			r2d = new RoundRectangle2D.Double(model.getRectSelectContact().x, model.getRectSelectContact().y,
					model.getRectSelectContact().width,model.getRectSelectContact().height, 0, 0);
			Area area = new Area(r2d);
			r2d=null;
			OriPainter.fillAreaWithSingleColor(g,area, model.getBackgroundcolor());	
			g2d.drawImage(model.getImageSelectContact(), model.getRectSelectContact().x, model.getRectSelectContact().y, null);

		}

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}

	/**
	 * Clips to the box less 10 pixels left and right and 1 pixel top and bottom, then shifts by
	 * the model's view x and scroll y so blocks are drawn at model positions. The shift is
	 * reversed at the end; the clip stays.
	 */
	protected void onPaint(Graphics2D g2d){
		int bordersizex = 10;
		int bordersizey = 1;
		g2d.clipRect(bordersizex, bordersizey, comp.getWidth() - bordersizex * 2, comp.getHeight() - bordersizey * 2);
		g2d.translate(-model.getMviewX(),-model.getScrollY());
		List<OContactInnerBlock> contactInnerBlocks= model.getContactInnerBlock();
		if(contactInnerBlocks==null || contactInnerBlocks.isEmpty()){		
			drawCaption(g2d);
		}else{
			for(int i=0;i<contactInnerBlocks.size();i++){
				OContactInnerBlock obj=contactInnerBlocks.get(i);
				drawInnerObject(g2d, obj);
			}
		}

		//draw caret
		if(model.isCanEdit()){
			drawCaret(g2d);
		}					
		g2d.translate(model.getMviewX(), model.getScrollY());
	}

	private void drawCaption(Graphics2D g2d) {
		g2d.setFont(model.getFont());
		g2d.setColor(UIAdapterUtil.getInstance().getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
		FontMetrics fm = g2d.getFontMetrics();
		// Centres the font height in the editor and adds 0.75 of it as baseline: for a 30-pixel
		// editor and a 16-pixel font, 7 + 12 puts it at 19.
		int top = (comp.getHeight() - fm.getHeight()) / 2 + (int)(fm.getHeight() * 0.75);
		if (model.getCaption() != null
				&& !"".equals(model.getCaption())) {
			OriPainter.drawString(g2d, model.getCaption(), model.getCellPadding()-2, top);
		} 
	}
	/**
	 * Lays out one chip left to right, advancing offsetx past each part. Images are cast to
	 * BufferedImage, so the model and util must supply that type.
	 */
	private void drawInnerObject(Graphics2D g2d,OContactInnerBlock obj){
		g2d.setFont(model.getFont());
		FontMetrics fm = g2d.getFontMetrics();
		int offsetx = obj.getBlockRect().x;
		int offsety = obj.getBlockRect().y;
		int top= offsety+ fm.getAscent();
		String text=model.getShowText(obj);
		// A block under editing gets only a dashed outline (2 on, 2 off) with 8-pixel corners and
		// its text 2 pixels in.
		if(obj.getContactItemMode()==OContactInnerBlock.OContactItemEditMode.EDITING){
			RoundRectangle2D r2d = new RoundRectangle2D.Double(offsetx, offsety, obj.getBlockRect().width
					,obj.getBlockRect().height,8, 8);	
			g2d.setPaint(UIAdapterUtil.getInstance().getGlobalColor("TEXT_DEEP_GRAY"));
			float[] patter = new float[] { 2f, 2f };
			int cap = BasicStroke.CAP_SQUARE;
			int join = BasicStroke.JOIN_ROUND;
			BasicStroke Dash = new BasicStroke(1f, cap, join, 10.0f, patter, 0.0f);
			g2d.setStroke(Dash);
			g2d.draw(r2d);
			g2d.setColor(model.getTxtColorNormal());
			OriPainter.drawString(g2d,text,offsetx+2,top);		
		}else{
			RoundRectangle2D r2d = new RoundRectangle2D.Double(offsetx, offsety, obj.getBlockRect().width
					,obj.getBlockRect().height,model.getSpace()*4+1, model.getSpace()*4+1);	
			
			//if is valid right show the color
			if(obj.isFormatCheck()){
				g2d.setPaint(UIAdapterUtil.getInstance().getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
				g2d.fill(r2d);
				g2d.setStroke(new BasicStroke(1.0f));
				g2d.setPaint(UIAdapterUtil.getInstance().getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY"));
				g2d.draw(r2d);
				g2d.setColor(model.getTxtColorNormal());
				obj.setColorTxt(model.getTxtColorNormal());
			}else{
				g2d.setPaint(new Color(254,253,235));
				g2d.fill(r2d);
				g2d.setStroke(new BasicStroke(1.0f));
				g2d.setPaint(model.getTxtColorError());
				g2d.draw(r2d);
				obj.setColorTxt(model.getTxtColorError());
			}
			offsetx+=model.getSpace();

			// In the two account modes a channel icon is centred in the chip: chip y 4, height 24,
			// icon 16 gives y 8. With space 3 and chip x 100 the icon starts at 103, a 16-pixel
			// icon puts the divider at 121, and text starts at 124.
			if(model.getContactEditorMode()==OContactEditorMode.ACCOUNT_EMAIL 
				|| model.getContactEditorMode()==OContactEditorMode.ACCOUNT_CYDOWCLOUD){
				BufferedImage imageChannel=(BufferedImage)OContactEditorUtil.getImageByChannelType(obj.getContactChannelType());
				int typeIconY=(int) r2d.getY() + (((int) r2d.getHeight() - imageChannel.getHeight()) / 2);
				OriPainter.drawImage(g2d, imageChannel, offsetx, typeIconY);
				offsetx += 2;
				offsetx += imageChannel.getWidth();
				//draw a short line, just like divide flag					
				if(obj.isFormatCheck()) {
					g2d.setColor(model.getLineColor());
				}else {
					g2d.setColor(obj.getColorTxt());
				}
				
				g2d.drawLine(offsetx, (int) r2d.getY(), offsetx, (int) r2d.getY() + (int) r2d.getHeight());
				offsetx += 1;
				offsetx += 2;

			}

			// Non-relation contacts: text, 2-pixel gap, divider, 3-pixel gap, then the add image
			// centred and moved down 1 pixel.
			if(!obj.isRelationContact()) {
				g2d.setColor(obj.getColorTxt());
				OriPainter.drawString(g2d,text,offsetx,top);
				if(obj.isFormatCheck()) {
					g2d.setColor(model.getLineColor());
				}else {
					g2d.setColor(obj.getColorTxt());
				}
				offsetx += 2;
				offsetx += g2d.getFontMetrics().stringWidth(text);			
				g2d.drawLine(offsetx, (int) r2d.getY(), offsetx, (int) r2d.getY() + (int) r2d.getHeight());
				offsetx += 1;
				offsetx += 2;
				int posy= ((int) r2d.getY() + (((int) r2d.getHeight() - model.getImageAddContact().getHeight(null)) / 2))+1;
				OriPainter.drawImage(g2d, (BufferedImage)model.getImageAddContact(), offsetx, posy);
			}else {
				g2d.setColor(obj.getColorTxt());
				OriPainter.drawString(g2d,text,offsetx,top);
				if(obj.isFormatCheck()) {
					g2d.setColor(model.getLineColor());
				}else {
					g2d.setColor(obj.getColorTxt());
				}
				offsetx += g2d.getFontMetrics().stringWidth(text);
				offsetx+=2;
				// With no channel type and email shown by default, switching is checked for MAIL;
				// otherwise for the block's own channel.
				boolean showSwitch=false;
				if(obj.getContactChannelType()==null && model.isEmailDefalutShow()){
					showSwitch= obj.isCanSwitchAccounts(OContactChannelType.MAIL);
				}else{
					showSwitch=obj.isCanSwitchAccounts(obj.getContactChannelType());
				}
				if(showSwitch && model.isCanEdit()){
					int posy=((int) r2d.getY() + ( ((int) r2d.getHeight() - model.getImageSwitchAccount().getHeight(null))) / 2)+1;
					offsetx+=1;
					OriPainter.drawImage(g2d, (BufferedImage)model.getImageSwitchAccount(), offsetx, posy);
					offsetx += model.getImageSwitchAccount().getWidth(null);
					offsetx += 1;
				}
				g2d.drawLine(offsetx, (int) r2d.getY(), offsetx, (int) r2d.getY() + (int) r2d.getHeight());
				offsetx += 1;
				offsetx += 2;
				offsetx += 2;
				int posy= ((int) r2d.getY() + (((int) r2d.getHeight() - model.getImageEditContact().getHeight(null)) / 2))+1;
				OriPainter.drawImage(g2d, (BufferedImage)model.getImageEditContact(), offsetx, posy);
			}			

		}



	}

	/**
	 * Uses the metrics of the font last set on g2d by the caption or block drawing. The line
	 * starts 5% of the font height above the caret y, one pixel right of its x, and is one font
	 * height long: a 20-pixel font at (50, 10) gives (51, 9) to (51, 29).
	 */
	private void drawCaret(Graphics2D g2d){
		//draw caret when this getFocus and cursorLight is on
		if(comp.hasFocus()&&cursorLight){
			Stroke oldstroke=g2d.getStroke();
			Color oldColor=g2d.getColor();
			FontMetrics fm = g2d.getFontMetrics();
			int cur_pos=model.getMcpos().x;
			g2d.setColor(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));
			int top=model.getMcpos().y-(int) (fm.getHeight() * 0.05);
			Stroke stroke = new BasicStroke(1.0F, 1, 1);
			g2d.setStroke(stroke);
			cur_pos++;
			g2d.drawLine(cur_pos,top,cur_pos,top+(int) (fm.getHeight() * 1.0F));
			g2d.setStroke(oldstroke);
			g2d.setColor(oldColor);
		}
	}


	protected String getPropertyPrefix() {
		return "TextField";
	}

}
