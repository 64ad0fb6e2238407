/*
 * Paints a field that holds query terms as rounded blocks, with a blinking caret and a clear
 * button, and turns mouse positions into hover, press and cursor changes. The constructor
 * schedules run on a shared executor every 500 ms to flip the caret flag and repaint. uninstallUI
 * cancels that task and installUI schedules it again. The model is read from the component on the
 * first update, so backHome and the probe methods need one paint to have happened first. Term
 * geometry comes from each QueryTerm's stored areas, and both painting and hit tests shift by the
 * model's horizontal view position.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OQueryTermField;
import com.dordenia.framework.widget.basic.element.QueryTerm;
import com.dordenia.framework.widget.basic.model.OQueryTermFieldModel;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.thread.DordeniaThreadPoolExecutor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

@Deprecated
public class OQueryTermFieldUI extends BasicPanelUI implements Runnable {
	private OQueryTermField comp;
	private OQueryTermFieldModel model;
	/**
	 * Caret x in content coordinates, before the view-position shift; it starts at the model's
	 * left space once the model is loaded.
	 */
	private int cursorpos;
	private int xpos;
	/**
	 * Toggled by run; the caret is drawn only while this is true, which gives the blink.
	 */
	private boolean cursorsparkling;
	private Stroke stroke;
	public enum MouseProbeType {HOVER,PRESS}; 
	/**
	 * Set by probeClrStatus; when choosing the clear button colour, press wins over hover.
	 */
	private Boolean hoverOnClear;
	private Boolean pressOnClear;
	/**
	 * Blink task handle, kept so uninstallUI can cancel it and installUI can tell whether to
	 * reschedule.
	 */
	private ScheduledFuture<?> caretTask;
	public static ComponentUI createUI(JComponent c) {
		return new OQueryTermFieldUI(c);
	}

	public OQueryTermFieldUI(JComponent com) {
		comp = (OQueryTermField) com;
		xpos = 0;
		cursorpos = 0;
		cursorsparkling = true;
		stroke = new BasicStroke(1f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND);
		hoverOnClear = false;
		pressOnClear = false;
		this.startDrawCaretThread();
	}

	// 开始绘制闪烁光标
	private void startDrawCaretThread() {
		// First tick after 1 ms, then every 500 ms, so the caret shows and hides once per second.
		caretTask = DordeniaThreadPoolExecutor.getExecutor().scheduleAtFixedRate(this, 1, 500, TimeUnit.MILLISECONDS);
	}

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		// The constructor already schedules the task, so this only reschedules after an uninstall
		// cancelled it.
		if (caretTask == null || caretTask.isCancelled()) {
			this.startDrawCaretThread();
		}
	}

	@Override
	public void uninstallUI(JComponent c) {
		if (caretTask != null) {
			// false lets a tick that is already running finish instead of interrupting it.
			caretTask.cancel(false);
		}
		super.uninstallUI(c);
	}

	@Override
	public void update(Graphics g, JComponent c) {
		super.update(g, c);
		// The model is fetched here on the first paint rather than in the constructor, and kept
		// afterwards.
		if (model == null) {
			model = comp.getModel();
			cursorpos = model.getLeftSpace();
		}
		// Order matters: the background fill would cover the terms, and the clear button goes last
		// so it sits above them.
		drawBackground(g);
		drawItems(g);
		drawClearButton(g);
	}
	
	/**
	 * Draws an X with no frame in a square at the right edge. It is skipped for a zero-sized field
	 * or when there are no terms, the same conditions under which probeClrStatus tests that
	 * square.
	 */
	private void drawClearButton(Graphics g){
		int cantainWidth = comp.getWidth();
		int cantainHeight = comp.getHeight();
		if(cantainWidth<=0||cantainHeight<=0){
			return ;
		}
		if(model.getTerms().isEmpty()){
			return ;
		}
		int size = model.getClrButtonSize();
		// Example: width 200, button size 12, right space 6 and height 30 put the square at x 182,
		// y 9.
		int px = comp.getWidth()-size-model.getRightSpace();
		int py = (comp.getHeight()-size)/2;
		Rectangle rect = new Rectangle(px,py,size,size);
		int offset = 2;
		//画"X"
		int radius = model.getClrButtonSize();
		int x = rect.x;
		int y = rect.y;
		GeneralPath clrpath = new GeneralPath();
		// The two strokes run corner to corner, inset by offset on each side.
		clrpath.moveTo(x+offset, y+offset);
		clrpath.lineTo(x+radius-offset, y+radius-offset);
		clrpath.moveTo(x+radius-offset, y+offset);
		clrpath.lineTo(x+offset, y+radius-offset);
		//color
		Graphics2D g2d = (Graphics2D)g;
		// Colour slots of getColor: 0 normal, 1 hover, 2 pressed.
		if(pressOnClear){
			g2d.setPaint(model.getColor()[2]);
		}else if(hoverOnClear){
			g2d.setPaint(model.getColor()[1]);
		}else{
			g2d.setPaint(model.getColor()[0]);
		}
		BasicStroke pstroke = new BasicStroke(model.getClrButtonBorderSize(),BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND);
		g2d.setStroke(pstroke);
		g2d.draw(clrpath);
		clrpath = null;
		pstroke = null;
		rect = null;
		
	}

	// 画filter item
	private void drawItems(Graphics g) {
		// Clips to the field inset by 2 px and shifts by -xviewpos so terms scrolled left are cut
		// off. Both are undone at the end, with the clip cleared rather than restored.
		Graphics2D g2d = (Graphics2D) g;
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// 裁切区
		g2d.setClip(2, 2, comp.getWidth() - 4, comp.getHeight() - 4);
		// 画控件
		g2d.translate(-model.getXviewpos(), 0);
		for (QueryTerm qterm : model.getTerms()) {
			Rectangle rect = qterm.getArea();
			RoundRectangle2D r2dMark = new RoundRectangle2D.Double(rect.x,rect.y, rect.width, rect.height, 4.0, 4.0);
			Area areaMark = new Area(r2dMark);
			// Terms without a block are drawn as plain text in the clean colour and get no delete
			// image.
			if (qterm.needDrawBlock()) {// 画色块
				OriPainter.fillAreaWithSingleColor(g2d, areaMark, model.getItemBackGroundColor());
				OriPainter.drawAreaBorderWithSingleColor(g2d, areaMark,model.getItemBorderColor(), model.getBorderSize());
			}
			areaMark = null;
			r2dMark = null;
			int iconWidth = 0;
			if (qterm.getIcon() != null) {
				Rectangle recticon = qterm.getCatarea();
				// Centres the icon vertically in its cell; the text is then moved right by the
				// cell width.
				int yaddition = (recticon.height - qterm.getIcon().getHeight(comp)) / 2;
				g2d.drawImage(qterm.getIcon(), recticon.x, recticon.y+ yaddition, comp);
				iconWidth = recticon.width;
			}
			// 写问题
			if (qterm.needDrawBlock()) {
				g2d.setColor(model.getTxtColor());
			} else {
				g2d.setColor(model.getCleanTxtColor());
			}
			g2d.setFont(model.getTxtFont());
			// Baseline estimate: centre the font height in the block, then add 80% of it. Example:
			// block 24 and font height 16 give 4 + 12.8 = 16.8, cut to 16.
			Double height = (rect.height - g.getFontMetrics().getHeight())/ 2.0 + g.getFontMetrics().getHeight() * 0.8;
			OriPainter.drawString(g2d, qterm.getTerm(), rect.x + iconWidth
					+ model.getSpace() / 2, rect.y + height.intValue());
			if (qterm.needDrawBlock()) {
				rect = qterm.getDelfuncarea();
				int yaddition = (rect.height - model.getDelimg().getHeight(comp)) / 2;
				g2d.drawImage(model.getDelimg(), rect.x, rect.y + yaddition,
						comp);
			}
		}
		// 画光标
		this.drawCaret(g2d);
		g2d.translate(model.getXviewpos(), 0);
		g2d.setClip(null);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);

	}

	// 画背景框架
	private void drawBackground(Graphics g) {
		int width = comp.getWidth();
		int height = comp.getHeight();
		int cornersize = model.getCornerSize();
		RoundRectangle2D r2d = new RoundRectangle2D.Double(1, 1, width - 2,
				height - 2, cornersize, cornersize);
		Area area = new Area(r2d);
		r2d = null;
		int borderSize = model.getBorderSize();
		// A focused field draws its frame with the focus border size.
		if (comp.hasFocus()) {
			borderSize = model.getFocusborderSize();
		}
		OriPainter.fillAreaWithSingleColor(g, area, model.getBackGroundColor());
		OriPainter.drawAreaBorderWithSingleColor(g, area,
				model.getBorderColor(), borderSize);
		String tip = model.getCaption();
		Boolean hasContent = model.getTerms().size()>0;
		// The caption acts as a placeholder: it shows only when there is caption text and no
		// terms.
		if (tip != null && !tip.isEmpty()&&!hasContent) {
			Insets bound = comp.getInsets();
			int w = comp.getWidth() - bound.left - bound.right - 4;
			int h = comp.getHeight() - bound.top - bound.bottom - 4;
			int x = bound.left + model.getLeftSpace();
			int y = (comp.getHeight() - h) / 2;
			Area contentArea = new Area(new Rectangle(x, y, w, h));
			OriPainter.drawString(g, model.getTxtFont(), contentArea, tip,model.getCaptionColor());
			contentArea = null;
		}
	}

	// 画闪烁的光标
	private void drawCaret(Graphics2D g2d) {
		// Called while the term translation is active, so cursorpos lands on the scrolled content.
		if (this.comp.hasFocus() && cursorsparkling) {
			Stroke oldstroke = g2d.getStroke();
			Color oldColor = g2d.getColor();
			FontMetrics fm = g2d.getFontMetrics();
			int curpos = cursorpos + 1;
			// Example: height 30 and font height 16 give top 7 minus 0 and a line from 7 to 23;
			// curpos sits one pixel right of cursorpos.
			int top = (comp.getHeight() - fm.getHeight()) / 2
					- (int) (fm.getHeight() * 0.05);
			g2d.setColor(Color.BLACK);
			g2d.setStroke(stroke);
			g2d.drawLine(curpos, top, curpos, top
					+ (int) (fm.getHeight() * 1.0f));
			g2d.setStroke(oldstroke);
			g2d.setColor(oldColor);
		}
	}

	// 控制光标闪烁
	public void run() {
		// Runs on the executor thread; it only flips the flag and asks for a repaint.
		cursorsparkling = !cursorsparkling;
		this.comp.repaint();
	}

	public int getCursorPos() {
		return cursorpos;
	}

	public void setCursorPos(int cursorpos) {
		this.cursorpos = cursorpos;
	}

	/**
	 * Moves the caret back to the left margin; needs the model loaded by a prior paint.
	 */
	public void backHome() {
		setCursorPos(model.getLeftSpace());
	}
	
	/**
	 * Both flags are reset before the hit test, so moving off the button clears them. A press
	 * inside the button also empties the input through the component.
	 */
	public void probeClrStatus(Point pt,MouseProbeType type){
		int cantainWidth = comp.getWidth();
		int cantainHeight = comp.getHeight();
		if(cantainWidth<=0||cantainHeight<=0){
			return ;
		}
		if(model.getTerms().isEmpty()){
			return ;
		}
		int size = model.getClrButtonSize();
		int px = comp.getWidth()-size-model.getRightSpace();
		int py = (comp.getHeight()-size)/2;
		Rectangle rect = new Rectangle(px,py,size,size);
		hoverOnClear = false;
		pressOnClear = false;
		if(rect.contains(pt)){
			if(type.equals(MouseProbeType.HOVER)){
				hoverOnClear = true;
			}else if(type.equals(MouseProbeType.PRESS)){
				pressOnClear = true;
				comp.clearInput();
			}
		}
		comp.repaint();
		rect = null;
	}
	
	public void probeItemDelStatus(Point pt){
		// Shifts the caller's Point into content coordinates in place, so the caller sees the
		// changed value.
		pt.translate(-model.getXviewpos(), 0);
		for(QueryTerm item:model.getTerms()){
			// Each term's flag is reset first, so only terms whose delete area holds the point
			// stay marked.
			item.setHoverDelFuncArea(false);
			if(item.getDelfuncarea().contains(pt)){
				item.setHoverDelFuncArea(true);
			}
		}
		
	}
	
	/**
	 * Chooses the pointer: a hand over the clear button or a delete area, the default cursor over
	 * a term block, and the text cursor elsewhere. Like probeItemDelStatus it shifts the passed
	 * Point in place, but only after the clear-button check, which uses flags set earlier by
	 * probeClrStatus.
	 */
	public void adjustHotAreaStatus(Point pt){
		if(hoverOnClear||pressOnClear){
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			return ;
		}
		boolean isHoverTerm = false;
		pt.translate(-model.getXviewpos(), 0);
		for(QueryTerm item:model.getTerms()){
			if(item.getArea().contains(pt)){
				comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				isHoverTerm = true;
			}
			// A delete-area hit ends the scan at once, so a later term's block cannot replace the
			// hand cursor.
			if(item.getDelfuncarea().contains(pt)){
				isHoverTerm = true;
				comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				return ;
			}
		}
		if(!isHoverTerm){
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		}
	}
}
