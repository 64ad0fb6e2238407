/*
 * Shows the closing step of channel init. It paints a white background, a title, a subtitle and a
 * two-tone divider, and it places an Enter and a Cancel button by hand because the layout is null.
 * Button positions are recomputed whenever setBounds gives the panel a positive size. Enter hides
 * the controller's glass pane and reports completion to ChannelInitEventCtlr, while Cancel first
 * asks for confirmation and, on Yes, only hides the glass pane.
 */
package com.dordenia.app.channel.view.init;

import com.dordenia.app.channel.controller.ChannelInitEventCtlr;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Result pane for channel init event.
 * 
 * @ClassName: ChannelInitingResult
 */
public class ChannelInitingResult extends JPanel implements ActionListener {

	private OButtonEx btnEnter;

	private OButtonEx btnCancel;

	private UIAdapterUtil adapterUtil;
	private int compHeight;
	private int space;
	
	private ChannelInitingPane parent;

	public ChannelInitingResult(ChannelInitingPane parent) {
		this.parent = parent;
		
		this.loadRes();
		this.installComponents();
	}

	private void loadRes() {
		adapterUtil = UIAdapterUtil.getInstance();
		compHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
		space = adapterUtil.getGlobalBaseSize("SPACING");
		space = adapterUtil.getGlobalBaseSize("SPACING");
	}

	private void installComponents() {
		// With no layout manager, the buttons keep a zero size until reLayout runs from setBounds.
		this.setLayout(null);
		this.setOpaque(false);

		btnEnter = new OButtonEx(adapterUtil.getLocalString("Channel_Init_Into"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnEnter.setFocusable(false);
		this.add(btnEnter);
		btnEnter.setActionCommand("btnEnter");
		btnEnter.addActionListener(this);

		btnCancel = new OButtonEx(adapterUtil.getGlobalString("Global_Button_Cancel"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnCancel.setFocusable(false);
		this.add(btnCancel);
		btnCancel.setActionCommand("btnCancel");
		btnCancel.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// These strings must match the action commands set on the two buttons in
		// installComponents.
		if (e.getActionCommand().equals("btnEnter")) {
			parent.getChnlAppCtrl().hideGlassPane();
			ChannelInitEventCtlr.getInstance().notifyChnlInitComplete();
		}else if (e.getActionCommand().equals("btnCancel")) {
			final OConfirmFrame alertdialog = new OConfirmFrame(adapterUtil.getLocalString("Channel_Alert_Tips"), "ChannelIFrame",
					adapterUtil.getLocalString("Channel_Init_Exist"), OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true,false});
			// The dialog's own listener is taken off the Yes button so that only the handler below
			// reacts to it.
			alertdialog.getBtnYes().removeActionListener(alertdialog);
			alertdialog.getBtnYes().addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					alertdialog.close();
					parent.getChnlAppCtrl().hideGlassPane();
				}
			});
			  
			alertdialog.open();
			alertdialog.lockFrame(parent.getChnlAppCtrl().getInitFrame());
		}
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);

		// A zero or negative size skips reLayout, which would otherwise place the buttons at
		// negative offsets.
		if (w <= 0 || h <= 0) {
			return;
		} else {
			reLayout();
		}
	}

	protected void reLayout() {
		int w = this.getWidth();
		int h = this.getHeight();

		// The buttons sit half a button height above the bottom edge, and the pair ends 5*space
		// from the right edge. For example, a 400x300 panel with 80x24 buttons and space 4 gives
		// offsety 264, Enter at x 212 and Cancel at x 300, ending at 380.
		int offsety = h - (int) (btnEnter.getDefaultSize().height * 1.5);
		int offsetx = w - (btnEnter.getDefaultSize().width) * 2 - 7 * space;
		int width = btnEnter.getDefaultSize().width;
		// Both buttons take Enter's default size, so Cancel matches it whatever its own label.
		int height = btnEnter.getDefaultSize().height;
		btnEnter.setBounds(offsetx, offsety, width, height);
		btnCancel.setBounds(offsetx + width + 2 * space, offsety, width, height);

	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// paint background
		Graphics2D g2d = (Graphics2D) g;
		// enable AA
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		// The previous antialiasing hint is kept and restored once drawing is done.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
		OriPainter.fillAreaWithSingleColor(g2d, rect, adapterUtil.getGlobalColor("WHITE"));
		Color strCol = adapterUtil.getGlobalColor("BLACK");

		g2d.setColor(strCol);
		g2d.setFont(adapterUtil.getGlobalFont("APPLICATIOIN_FONT"));

		FontMetrics fmt = g2d.getFontMetrics();
		// Each text line sits so that its bottom is one space above the end of its band. With
		// compHeight 24, space 4 and a 16-pixel font, the title band ends at 40 and the text top
		// is at 20, with the baseline at 20 plus the ascent.
		int titleHeight = compHeight + space * 4;
		int offsetx = space * 2;
		int offsety = titleHeight - fmt.getHeight() - space;
		OriPainter.drawString(g2d, adapterUtil.getLocalString("Channel_Init_Title"), offsetx, offsety + fmt.getAscent());

		// The subtitle band runs 2*space+compHeight further, ending at 72 in the same example.
		titleHeight = titleHeight + space * 2 + compHeight;
		g2d.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		fmt = g2d.getFontMetrics();
		offsety = titleHeight - fmt.getHeight() - space;
		OriPainter.drawString(g2d, adapterUtil.getLocalString("Channel_Init_SubTitle2"), offsetx, offsety + fmt.getAscent());


		//draw hidden line
		offsety = getHeight() - compHeight * 2;
		// A gray line with a white line one pixel below it forms the divider, 2*compHeight above
		// the bottom, which gives 252 for a 300-high panel with compHeight 24.
		OriPainter.drawLine(g2d, new Point(0, offsety),
				new Point(getWidth(), offsety), adapterUtil.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY"), 1.0f);
		
		OriPainter.drawLine(g2d, new Point(0, offsety+1),
				new Point(getWidth(), offsety+1), adapterUtil.getGlobalColor("WHITE"), 1.0f);


		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
		paintChildren(g);
	}
}
