/*
 * Builds a non-maximizable internal frame that shows a tip label, a count label and a scrolling
 * single-interval list. init reads the theme spacing, component height and fonts, then wires the
 * three parts into a panel placed by MainPanelLayout. Callers fill it through setTip, setListData
 * and getLabelTipCount, and they can replace the list renderer.
 */
package com.dordenia.app.explorer.widget.basic.nodeanno;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTreeScrollPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

public class OUpdateSameNameAndAnnoFrame extends ONormalFrame {
	/** mainPanel**/
	private JPanel mainPanel;
	/** title**/
	private JLabel labelTip;
	/** text**/
	private JLabel labelTipCount;
	/** list**/
	private JList listPane;
	/** scroll**/
	private OTreeScrollPane scrollPane;

	/**
	 * adapter
	 */
	private UIAdapterUtil adpater;
	/**
	 * gap.
	 */
	private int space;
	/**
	 * height.
	 */
	private int compH;
	/** font-title**/
	private Font fontTip;
	/** font-text**/
	private Font fontCon;

	public OUpdateSameNameAndAnnoFrame(String title, String frameClass) {
		// The title and frame class go to ONormalFrame together with a fixed three-flag array.
		super(title, frameClass, true, new boolean[] {
				true,
				true,
				false
		});
		init();
	}

	private void init() {
		setMaximizable(false);
		adpater = UIAdapterUtil.getInstance();
		// The spacing and component height read here size both the list rows and every bound set
		// in MainPanelLayout, so they must be set before the layout runs.
		space = adpater.getGlobalBaseSize("SPACING");
		compH = adpater.getGlobalBaseSize("COMP_HEIGHT");
		fontTip = adpater.getGlobalFont("BODY_FONT");
		fontCon = adpater.getGlobalFont("DESCRIPTION_FONT");
		mainPanel= new JPanel();
		mainPanel.setOpaque(false);
		mainPanel.setLayout(new MainPanelLayout());

		labelTip = new JLabel();
		labelTip.setFont(fontTip);
		labelTipCount = new JLabel();
		labelTipCount.setFont(fontTip);

		//scroll
		scrollPane = new OTreeScrollPane();
		listPane = new JList();
		// This is the default renderer; setListCellRender replaces it.
		listPane.setCellRenderer(new OUpdateNameCellRender());
		listPane.setFixedCellHeight(compH);
		// Selection is limited to one contiguous range of rows.
		listPane.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		scrollPane.getViewport().setView(listPane);

		mainPanel.add(labelTip);
		mainPanel.add(labelTipCount);
		mainPanel.add(scrollPane);
		setWorkPane(mainPanel);
	}

	/**
	 * title.
	 * @param tip
	 */
	public void setTip(String tip){
		labelTip.setText(tip);
	}
	public JLabel getLabelTipCount(){
		return labelTipCount;
	}
	/**
	 * data.
	 * @param listData
	 */
	public void setListData(Object[] listData){
		listPane.setListData(listData);
	}
	/**
	 * dataShow.
	 * @param cellRenderer
	 */
	public void setListCellRender(ListCellRenderer cellRenderer){
		listPane.setCellRenderer(cellRenderer);
	}
	/**
	 * list.
	 * @return
	 */
	public JList getListPane(){
		return listPane;
	}

	/**
	 * mainPanel LayoutManager
	 */
	class MainPanelLayout implements LayoutManager {
		public void addLayoutComponent(String name, Component comp) {}
		public void removeLayoutComponent(Component comp) {}

		public Dimension preferredLayoutSize(Container parent) {
			// The preferred and minimum sizes are both fixed at 800x500, whatever the content.
			return new Dimension(800,500);
		}

		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(800,500);
		}

		public void layoutContainer(Container parent) {
			int width = parent.getWidth();
			int height = parent.getHeight();
			// A margin of four spacing units sits on the left, the top and the right; contentW
			// takes eight units off the width to make room for the left and right margins.
			int offsetx = space * 4;
			int offsety = space * 4;
			int contentW = width - space * 8;

			labelTip.setBounds(offsetx,offsety,contentW,compH*3);
			offsety += labelTip.getBounds().height;
			labelTipCount.setBounds(offsetx,offsety,contentW,compH);
			offsety += compH;
			// The list fills the height left below the labels. For example, with space 4, compH 24
			// and height 500, the tip runs from 16 to 88, the count from 88 to 112, and the list
			// height is 500 - 24 - 16 - 72 = 388, which ends at 500.
			scrollPane.setBounds(offsetx,offsety,contentW,height-compH-space * 4-labelTip.getBounds().height);
		}
	}
}
