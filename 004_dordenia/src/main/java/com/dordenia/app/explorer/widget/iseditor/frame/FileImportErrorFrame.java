/*
 * Dialog listing files that failed to import: a title, the error message, then one numbered line
 * for each path showing only the file name. The labels sit in a panel inside a vertical-only
 * scroll pane. The panel's custom layout stacks the labels and sets the panel's preferred height
 * to the stacked total, which is what lets the scroll pane scroll.
 */
package com.dordenia.app.explorer.widget.iseditor.frame;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * 文件导入失败时，显示详细信息
 */
public class FileImportErrorFrame extends ONormalFrame {

	private JPanel panelWork;
	private UIAdapterUtil adapter;
	private List<String> filepaths;
	private List<JLabel> labels;
	private JScrollPane scrollPane;
	/** 提示标题 */
	private JLabel labelTipTitle;
	/** 提示内容 */
	private JLabel labelTipContent;
	
	/** 正文字体 */
	private Font bodyFont;
	/** 介绍信息字体 */
	private Font descFont;
	/** 间隔 */
	private int space;
	/** 错误信息 */
	private String errorMsg;
	
	public FileImportErrorFrame(String title,String frameclass,List<String> filepaths,String errorMsg) {
		super(title, frameclass,true,new boolean[]{false,false,true});
		this.filepaths = filepaths;
		this.errorMsg = errorMsg;
		
		adapter = UIAdapterUtil.getInstance();
		
		this.setIconifiable(false);
		this.setMaximizable(false);
		this.setFrameIconShowed(false);
		this.setSize(adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"), adapter.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
		this.getBtnClose().setText(adapter.getGlobalString("Global_Button_Ok"));
		init();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		
		//字体
		bodyFont = adapter.getGlobalFont("BODY_FONT");
		descFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		
		space = adapter.getGlobalBaseSize("SPACING");
		
		panelWork = new JPanel();
		panelWork.setOpaque(false);
		
		// Positions come from the labelTipTitle, labelTipContent and labels fields, not from the
		// order in which labels are added.
		panelWork.setLayout(new WorkPaneLayout());
		
		scrollPane = new JScrollPane(panelWork);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setBorder(null);
		scrollPane.setVerticalScrollBar(new OScrollBar(JScrollBar.VERTICAL));
		scrollPane.setVerticalScrollBarPolicy(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		// With no horizontal bar, labels are bounded by the viewport width instead of scrolling
		// sideways.
		scrollPane.setHorizontalScrollBarPolicy(
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		
		labelTipTitle = new JLabel(adapter.getLocalString("ToolImportMainFrame_Tip_SaveErr_LabelTitle"));
		labelTipTitle.setFont(bodyFont);
		labelTipTitle.setHorizontalAlignment(SwingConstants.LEFT);
		panelWork.add(labelTipTitle);
		
		labelTipContent = new JLabel(errorMsg);
		labelTipContent.setFont(descFont);
		labelTipContent.setHorizontalAlignment(SwingConstants.LEFT);
		panelWork.add(labelTipContent);
		
		labels = new ArrayList<JLabel>();
		
		String showtext = "";
		File file = null;
		for(int i = 0;i<filepaths.size(); i++){
			// Numbering starts at 1; for example, the second path "dir/b.txt" is shown as "2.
			// b.txt".
			showtext = (i+1)+". ";
			file = new File(filepaths.get(i));
			showtext = showtext.concat(file.getName());
			
			JLabel label = createLabel(showtext);
			labels.add(label);
			
			panelWork.add(label);
		}
		
		this.setWorkPane(scrollPane); 
	}
	
    /**
     * 创建label
     */
    private JLabel createLabel(String text){

    	JLabel label = new JLabel(text);
		label.setFont(descFont);
		label.setHorizontalAlignment(SwingConstants.LEFT);
		return label;
    }
	
	/**
	 * 内容面板定位
	 */
    class WorkPaneLayout implements LayoutManager {

		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			// Fixed placeholder; the real height is set in layoutContainer.
			return new Dimension(100, 100);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		@Override
		public void layoutContainer(Container parent) {
			int width = parent.getWidth();
			
			// Row height is the font's string height from the adapter: body font for the title,
			// description font for every row after it.
			int strH = adapter.getStringH(bodyFont);
			
			int offsetx = space * 2;
			int offsety = space * 2;
			
			int contentW = width - offsetx*2;
			
			labelTipTitle.setBounds(offsetx, offsety, contentW, strH);
			
			//换行
			offsety += strH;
			offsety += space;
			
			strH = adapter.getStringH(descFont);
			
			labelTipContent.setBounds(offsetx, offsety, contentW, strH);
			//换行
			offsety += strH;
			offsety += space;
			
			// Trace with space 5, body height 20 and description height 16: title at y 10, message
			// at y 35, two files at y 56 and y 77, final height 98.
			for(int i = 0;i< labels.size();i++){
				
				labels.get(i).setBounds(offsetx, offsety, contentW, strH);
				//换行
				offsety += strH;
				offsety += space;
			}
			//关键是设置大小
			panelWork.setSize(width, offsety);
			panelWork.setPreferredSize(new Dimension(width,offsety));
		}
    	
    }
}
