/*
 * A fixed 800x400 window that cannot be closed, iconified or maximized and shows install progress
 * as a title label, a thin progress bar and a progress text label stacked vertically. Positions
 * are computed by hand in the work pane's setBounds, so each resize lays the three parts out
 * again, and callers update them through setProcessValue.
 */
package com.dordenia.framework.sysupd.install;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OProgressBar;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class InstallWaitFrame extends ONormalFrame{

	OProgressBar progressBar;
	JLabel titleLabel;
	JLabel progressLabel;
	
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	//《描述字体》
	private Font descFont;
	
	public InstallWaitFrame(){
		super("", "", true, new boolean[]{false, true, false});
		
		this.setTitle(adapter.getGlobalString("Launch_SysUpd_Title_Update"));
		this.setSize(800, 400);
		this.setIconifiable(false);
		this.setMaximizable(false);		
		// With the No and close buttons disabled the user cannot dismiss the window while
		// installing.
		this.getBtnNo().setEnabled(false);
		this.setCloseButtonEnabled(false);
		
		init();
	}
	
	private void init(){
		JPanel workpane = new JPanel(){
			// The pane has a null layout, so placement happens here: margins are 5 spacing units
			// at the sides and 10 at the top; e.g. spacing 4 and width 800 give x 20, y 40 and
			// content width 760.
			@Override
			public void setBounds(int x, int y, int width, int height) {
				super.setBounds(x, y, width, height);
				
				int space = adapter.getGlobalBaseSize("SPACING");
				int compH = adapter.getStringH(descFont);
				
				int offsetx = space*5;
				int offsety = space*10;
				int contentW = width - offsetx*2;
				
				titleLabel.setBounds(offsetx, offsety, contentW, compH);
				offsety += compH;
				offsety += space;
				
				// The bar height is a fixed 10 pixels, matched by the 10 added to offsety below.
				progressBar.setBounds(offsetx, offsety, contentW, 10);
				offsety += 10;
				offsety += space;
				
				progressLabel.setBounds(offsetx, offsety, contentW, compH);					
			}
		};
		workpane.setLayout(null);
		workpane.setOpaque(false);
		
		// descFont and all three components must be assigned before the pane is first laid out,
		// because setBounds reads them.
		descFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		
		progressBar = new OProgressBar();
		Color colorBorder = adapter.getGlobalColor("DEEP_BLUE");
		progressBar.getUIModel().setBorderColor(colorBorder);
		progressBar.setHasBorder(true);
		workpane.add(progressBar);
		
		titleLabel = new JLabel();
		titleLabel.setFont(descFont);
		workpane.add(titleLabel);
		
		progressLabel = new JLabel();
		progressLabel.setFont(descFont);
		workpane.add(progressLabel);
		
		this.setWorkPane(workpane);
	}

	public OProgressBar getProgressBar(){
		return progressBar;
	}
	
	//更新进度和内容
	public void setProcessValue(int i, String text){
		progressBar.setProgress(i);
		
		titleLabel.setText(text);
		
		String proText = adapter.getGlobalString("Launch_SysUpd_Tip_InstallProcess");
		// The localized template gets the progress value inserted by String.format.
		proText = String.format(proText, i);
		progressLabel.setText(proText);
		
		progressBar.repaint();
	}
}
