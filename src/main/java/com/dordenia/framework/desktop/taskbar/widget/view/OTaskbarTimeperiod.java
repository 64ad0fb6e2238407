/*
 * A taskbar clock panel: a JLabel shows the current time above the date, and a thin vertical
 * divider is painted at the left edge. init takes the font, spacing and taskbar height from the
 * shared UIAdapterUtil and sets the label bounds once. setTimeText refreshes the label from the
 * system clock and sets the tooltip to the date, using a pattern from the global strings.
 */
package com.dordenia.framework.desktop.taskbar.widget.view;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolTip;

/**
 * File Name：OTaskbarTimeperiod 
 * 
 * @description  时间区域
 * 
 */
public class OTaskbarTimeperiod extends JPanel {
	/**
	 * 时间控件
	 */
	private JLabel time;
	private String hours;
	private UIAdapterUtil adapter;
	private int taskbarH;
	
	public OTaskbarTimeperiod() {
		super();
		setOpaque(false);
		init();
	}
	
	/**
	 * Description: 初始化
	 * 
	 * void
	 */
	private void init() {
		adapter = UIAdapterUtil.getInstance();
		Font font = adapter.getGlobalFont("DESCRIPTION_FONT");
		int space = adapter.getGlobalBaseSize("SPACING");
		taskbarH = adapter.getTaskBarHeight();
		
		setLayout(null);
		time = new JLabel();
		Date date = new Date();
		
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm yyyy-MM-dd");
		hours = sdf.format(date);
		// Splitting on the single space puts the time in arr[0] and the date in arr[1]; the HTML
		// markup breaks the label between them and centres both lines.
		String arr[] = hours.split(" ");
		String info = String.format("<html><center>%s<br>%s</center></html>",arr[0],arr[1]);
		time.setText(info);
		time.setFont(font);
		
		// The width is measured from the literal pattern "yyyy-MM-dd", which has as many
		// characters as the date line; the height spans the whole taskbar.
		int timeW = adapter.getStringW(font, "yyyy-MM-dd");
		time.setBounds(space, 0, timeW, taskbarH);
		add(time);
		setVisible(true);
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// draw line
		g.setColor(new Color(170,178,199));
		// The divider is inset 4 px from the top and the bottom.
		g.drawLine(0, 4, 0, taskbarH-4);
		
	}
	
	/**
	 * @Description: set the hours
	 * @param text
	 */
	public void setTimeText(String text) {
		// The label changes only here after init, so the owner has to call this repeatedly to keep
		// the clock current.
		Date date = new Date();
		
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm yyyy-MM-dd");
		hours = sdf.format(date);
		String arr[] = hours.split(" ");
		String info = String.format("<html><center>%s<br>%s</center></html>",arr[0],arr[1]);
		time.setText(info);
		
		// The tooltip's date pattern comes from a global string key, separate from the fixed label
		// pattern.
		sdf = new SimpleDateFormat(UIAdapterUtil.getInstance().getGlobalString("Widget_formatDate_yyyyMMdd"));
		String toolTip = sdf.format(date);
		setToolTipText(toolTip);
		repaint();
	}

	public JToolTip createToolTip() {
		return LocalResCache.getInstance().getTip();
	}

	public Point getToolTipLocation(MouseEvent e) {
		Point mpt = e.getPoint();
		// The tooltip appears 22 px below the cursor.
		return new Point(mpt.x, mpt.y + 22);
	}

}
