/*
 * Paints a date card on an ODiaryPane. It draws the two-digit day in the title font, the weekday
 * name below it, and the fully formatted date one offset further down, all in the model's text
 * color. Positions and the date pattern come from UIAdapterUtil keys. The model is read from the
 * pane on every paint, so model changes show on the next repaint.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp.plaf;

import com.dordenia.app.explorer.widget.mainstruct.comp.ODiaryPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.model.ODiaryPaneModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * 日历面板
 *
 */
public class ODiaryPaneUI extends BasicPanelUI {
    /** 日历面板 */
    private ODiaryPane pane;
    
    /** 模型 */
    private ODiaryPaneModel model;
    
    /**
     * 构建
     * @param comp 组件
     * @return UI
     */
    public static ComponentUI createUI(JComponent comp) {
        return new ODiaryPaneUI(comp);
    }
    
    /**
     * 构造方法
     * @param c 组件
     */
    public ODiaryPaneUI(JComponent c) {
        // The cast ties this UI to ODiaryPane; installing it on any other component throws
        // ClassCastException here.
        pane = (ODiaryPane) c;
    }
    
	/**
	 * 界面绘制
	 * @param g 画笔
	 */
	@Override
	public void update(Graphics g, JComponent c) {
		// ComponentUI.update fills the background when the pane is opaque and then calls paint, so
		// the text below is drawn on top of it. The anti-aliasing hint set next is left on this
		// Graphics afterwards.
		super.update(g, pane);
		
		Graphics2D g2d = (Graphics2D) g;
		//抗锯齿
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		model = pane.getModel();
		
		//当前选中日期
		Date date = model.getCurDate();
		
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		adapter.getGlobalBaseSize("SPACING");
		int offsetx = adapter.getLocalBaseSize("ISEDITOR_COMP_DIARY_OFFSETX");
		int offsety = adapter.getLocalBaseSize("ISEDITOR_COMP_DIARY_OFFSETY");
		int offset = adapter.getLocalBaseSize("ISEDITOR_COMP_DIARY_OFFSET");
		
		//天
		String day = OriDate.formatDate(date, "dd");
		OriPainter.drawString(g2d, day, model.getFontTitle(),model.getColorText(), offsetx, offsety);
		
		
		//星期几
		String week = pane.getWeekOfDate(date);
		// The weekday and the full date share this x value and differ only in y.
		offsetx = adapter.getLocalBaseSize("ISEDITOR_COMP_DIARY_OFFSETY");
		offsety = adapter.getLocalBaseSize("ISEDITOR_COMP_DIARY_OFFSETY2");
		OriPainter.drawString(g2d, week, model.getFontApp(),model.getColorText(), offsetx, offsety);
		
		//xxxx年xx月xx日
		String year = OriDate.formatDate(date, UIAdapterUtil.getInstance().getLocalString("ISEditor_ODiaryPaneUI_DateFormat"));
		// The full date goes one OFFSET below the weekday; for example, OFFSETY2 of 40 and OFFSET
		// of 18 give y = 58.
		offsety = offsety + offset;
		OriPainter.drawString(g2d, year, model.getFontBody(),model.getColorText(), offsetx, offsety);
	}
}
