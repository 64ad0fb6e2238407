/*
 * Shows a non-resizable internal frame that lists caller-supplied check boxes under a localized
 * prompt label, with two function-pane buttons whose texts fall back to localized defaults when
 * null. The constructor only prepares the scroll pane and the buttons, and the list area is built
 * when setEles is called, so setEles must run before the dialog is used. Every check box toggle
 * rebuilds selectedData from the elements and enables the first button only while at least one box
 * is checked. The first button keeps the checked data, while the second replaces it with every
 * element's data. Either button then closes the frame and notifies each registered listener with
 * an event naming the button, after which callers read getSelectedData.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.percept.element.CheckBoxEle;
import com.dordenia.app.explorer.percept.event.OSelectedAlertDialogEvent;
import com.dordenia.app.explorer.percept.event.OSelectedAlertDialogListener;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OScrollBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/** 多选框对话框
 * @ClassName OSelectedAlertDialog.java
 */
public class OSelectedAlertDialog extends ONormalFrame implements ActionListener {

	
	private static int dialogWidth = 0;

	private static int dialogHeight = 0;
	
	private String alertMsg;
	
	private String textBtnOk;

	private String textBtnNo;

	/**
	 * Shared singleton that supplies the base sizes, localized strings and fonts used below.
	 */
	private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * Base spacing unit read from "SPACING"; every offset and row height in OAlertPanelLayout is a
	 * multiple of it.
	 */
	private int space;

	private JScrollPane scrollPane;

	private JPanel middle;

	private JLabel label;

	private JPanel bottom;
	
	/**
	 * Set only through setEles and read by the layout, by changeSelectedData and by
	 * secondBtnClick.
	 */
	private List<CheckBoxEle> eles;
	
	/**
	 * getSelectedData returns this same list, which is cleared and refilled in place, so a caller
	 * holding it sees later changes.
	 */
	private List<Object> selectedData;
	
	/**
	 * Notified in the order listeners were added; a listener added twice is called twice, and
	 * remove drops one occurrence.
	 */
	private List<OSelectedAlertDialogListener> listeners;

	public OSelectedAlertDialog(String title, String frameClass,
			String btnOkText, String btnNoText, Boolean hasFuctionPane) {
		super(title, frameClass, hasFuctionPane, new boolean[]{true, true, false});
		this.setResizable(false);
		this.textBtnOk = btnOkText;
		this.textBtnNo = btnNoText;
		this.space = adapter.getGlobalBaseSize("SPACING");
		
		bottom = this.getFuncpane();
		
		selectedData = new ArrayList<Object>();
		listeners = new ArrayList<OSelectedAlertDialogListener>();
		
		this.setMaximizable(false);
		this.setIconifiable(false);
		this.setFrameIconShowed(false);
		
		// init runs after the button texts are stored because initBottom reads them to decide
		// whether to use the localized defaults.
		init();
	}
	
	public OSelectedAlertDialog(String title, String frameClass, String btnOkText, String btnNoText){
		this(title,frameClass,btnOkText,btnNoText,true);
	}
	
	public OSelectedAlertDialog(String title, String btnOkText, String btnNoText){
		this(title, "OriExplorerFrame", btnOkText, btnNoText);
		// The size is applied after the chained constructors have finished building the frame and
		// its buttons.
		this.setSize(adapter.getLocalBaseSize("DIALOG_NEWLABEL_WIDTH"), adapter.getLocalBaseSize("DIALOG_NEWLABEL_HEIGHT"));
	}

	private void init() {
		scrollPane = new JScrollPane();
		scrollPane.setVisible(true);
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		// Only vertical scrolling is allowed, because the layout stretches each check box to the
		// frame width.
		scrollPane.setVerticalScrollBar(new OScrollBar(SwingConstants.VERTICAL));
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		initBottom();
	}

	/**
	 * Each call builds a new middle panel and a new work pane around the shared scroll pane,
	 * replacing whatever was shown before.
	 */
	private void initMiddle(List<CheckBoxEle> eles) {
		middle = new JPanel();
		middle.setBackground(Color.WHITE);
		middle.setLayout(new OAlertPanelLayout());
		
		label = new JLabel(adapter
				.getLocalString("Pips_OSelectedAlert_label"));
		label.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		middle.add(label);
		OCheckBox checkBox = null;
		for (CheckBoxEle ele : eles) {
			checkBox = ele.getCheckBox();
			// Registering the dialog lets actionPerformed recompute the selection on every toggle.
			checkBox.addActionListener(this);
			middle.add(checkBox);
		}

		scrollPane.setViewportView(middle);
		JPanel pane = new JPanel();
		pane.setOpaque(false);
		pane.setLayout(new BorderLayout());
		pane.add(scrollPane, BorderLayout.CENTER);

		this.setWorkPane(pane);
	}

	private void initBottom() {
		bottom = this.getFuncpane();
		
		// Only a null text is replaced by the localized default; an empty string passed by the
		// caller is kept.
		if (textBtnOk == null) {
			textBtnOk = adapter
					.getLocalString("Pips_OSelectedAlert_Go");
		}
		if (textBtnNo == null) {
			textBtnNo = adapter
					.getLocalString("Pips_OSelectedAlert_Cancel");
		}
		this.getBtnYes().setText(textBtnOk);
		this.getBtnNo().setText(textBtnNo);
		// Starts disabled because nothing is checked yet; actionPerformed enables it once a box is
		// checked.
		this.getBtnYes().setEnabled(false);
		
		// These action commands are how actionPerformed tells the two buttons apart from the check
		// boxes.
		this.getBtnYes().setActionCommand("FIRST");
		this.getBtnNo().setActionCommand("SECOND");
		this.getBtnYes().addActionListener(this);
		this.getBtnNo().addActionListener(this);
		
	}
	
	/**
	 * 设置eles显示
	 * @methodName setEles
	 * @param eles void
	 */
	public void setEles(List<CheckBoxEle> eles) {
		this.eles = eles;
		initMiddle(this.eles);
	}

	public void actionPerformed(ActionEvent e) {
		
		String command = e.getActionCommand();
		if (command.equals("FIRST")) {
			firstBtnClick();
		} else if (command.equals("SECOND")) {
			secondBtnClick();
		} else if (e.getSource() instanceof OCheckBox) {  //多选框按钮
			changeSelectedData();
			// Example: checking two boxes gives two entries and enables the button; unchecking
			// both empties the list and disables it again.
			if (selectedData.isEmpty()) {
				this.getBtnYes().setEnabled(false);
			} else {
				this.getBtnYes().setEnabled(true);
			}
		}
	}
	
	/**
	 * 点击了确定按钮，关闭对话框并通知监听器
	 *	
	 */
	public void firstBtnClick(){
		// The frame is closed before listeners run, and selectedData still holds what the last
		// toggle computed.
		this.close();
		OSelectedAlertDialogEvent event = new OSelectedAlertDialogEvent(OSelectedAlertDialogEvent.FIRSTBUTTON);
		fireOSelectedAlertDialogListener(event);
	}
	
	/**
	 * 点击了取消按钮，将全部元素的数据作为选择数据
	 *	
	 */
	public void secondBtnClick(){
		// Adds data whether or not the box is checked: with three elements and one checked,
		// selectedData ends with all three, in eles order.
		selectedData.clear();
		for (CheckBoxEle ele : eles) {
			selectedData.add(ele.getData());
		}
		this.close();
		OSelectedAlertDialogEvent event = new OSelectedAlertDialogEvent(OSelectedAlertDialogEvent.SECONDBUTTON);
		fireOSelectedAlertDialogListener(event);
	}
	
	/**
	 * 更新选中的数据
	 *	
	 */
	private void changeSelectedData(){
		// Rebuilt in eles order rather than click order, so the result does not depend on which
		// box was toggled last.
		selectedData.clear();
		for (CheckBoxEle ele : eles) {
			if (ele.isSelected()) {
				selectedData.add(ele.getData());
			}
		}
	}
	
	/**
	 * 添加OSelectedAlertDialogListener
	 * @param listener
	 * @methodName addOSelectedAlertDialogListener
	 * void
	 */
	public void addOSelectedAlertDialogListener(
			OSelectedAlertDialogListener listener){
		listeners.add(listener);
	}
	
	/**
	 * 移除OSelectedAlertDialogListener
	 * @param listener
	 * @methodName removeOSelectedAlertDialogListener
	 * void
	 */
	public void removeOSelectedAlertDialogListener(
			OSelectedAlertDialogListener listener) {
		this.listeners.remove(listener);
	}
	
	/**
	 * 触发事件
	 * @param e
	 * @methodName fireOSelectedAlertDialogListener
	 * void
	 */
	private void fireOSelectedAlertDialogListener(OSelectedAlertDialogEvent e){
		for(OSelectedAlertDialogListener listener : listeners){
			listener.alertDialogComplete(e);
		}
	}

	/** 
	 * 已选择的数据
	 * @return 
	 * List<Object>
	 */
	public List<Object> getSelectedData() {
		return selectedData;
	}

	/** 
	 * 获取显示标签
	 * @return 
	 * JLabel
	 */
	public JLabel getLabel() {
		return label;
	}

	/** 
	 * OAlertPanelLayout布局管理器 
	 * @ClassName: OAlertPanelLayout 
	 */
	public class OAlertPanelLayout implements LayoutManager {
		public void addLayoutComponent(String s, Component component) {
		}

		public void removeLayoutComponent(Component component) {

		}

		public Dimension preferredLayoutSize(Container container) {
			Dimension dim = new Dimension(1000, 1000);
			return dim;
		}

		public Dimension minimumLayoutSize(Container container) {
			return preferredLayoutSize(container);
		}

		public void layoutContainer(Container container) {
			// Each row is 5*space high. Example: space 4 gives rows of 20, the label at (20, 8),
			// the first check box at y 36 and the next at y 64.
			int compH = 5 * space;

			label.setBounds(5 * space, 2 * space, getWidth() - 2 * space, compH);
			int y = compH + 4 * space;
			int x = space;
			for (CheckBoxEle ele : eles) {
				OCheckBox checkBox = ele.getCheckBox();
				// x holds space, so every box starts at 5*space and is 10*space narrower than the
				// frame.
				checkBox.setBounds(x * 5,y, getWidth()-10 * space, compH);
				y += compH + 2 * space;
			}
			/**
			 *最后一个元素高度+空白空间
			 */
			int it = y + space;
			// If the rows end above the visible work pane (for example y 124 against a height of
			// 300), the panel is sized to 299 so it fills the view; otherwise it takes the content
			// height so the scroll bar can appear.
			Dimension size = getWorkpane().getSize();
			if (it < size.height) {
				y = size.height - 1;
			} else {
				y = it;
			}
			middle.setSize(getWidth(), y);
			// The preferred size is what the scroll pane's viewport uses to decide whether
			// scrolling is needed.
			middle.setPreferredSize(new Dimension(getWidth(), y));
			revalidate();
		}
	}
}
