/*
 * Builds a drop-down picker panel: a centered, borderless text field that shows the chosen item,
 * and a scroll pane holding a single-selection list of DateTimeItemListCell rows, placed above or
 * below the field. The model holds the items, the direction, the editable flag and the shown and
 * selected state. The controller and the UI's shared renderer are attached as listeners on the
 * list and the field. The list's name, "show" or "hide", acts as a flag shared with those
 * listeners. Layout goes through an inner LayoutManager that hands every pass to layoutComponents.
 */
package com.dordenia.framework.widget.basic.datetime;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.plaf.OScrollBarUI;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * @ClassName: DateTimeItemEditor
 * @Description:下拉列表点击选择编辑组件
 * 
 */
public class DateTimeItemEditor extends JPanel {
	private static String uiClassID = "DateTimeItemEditorUI";
	/* 模型类 */
	private DateTimeItemEditorModel model;
	/* 控制类 */
	private DateTimeItemEditorController controller;
	/* 滚动容器 */
	private JScrollPane scrollPane;
	/* 滚动条 */
	private OScrollBar scrollBar;
	/* 下拉列表 */
	private JList list;
	/* 显示输入信息 */
	private JTextField textField;
	/*下拉按钮*/
	private JButton innerButton;
	
	/*adapter*/
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * 构造函数1,最基础的构造函数
	 */
	public DateTimeItemEditor(DateTimeItemListCell[] listItems,
			boolean isUpward) {
		// The model must exist before init, because the controller built there reads and keeps
		// this model reference; a later setModel changes only this field, not the controller's
		// copy.
		model = new DateTimeItemEditorModel(listItems, isUpward);

		init();
	}
	
	/**
	 * 组件初始化
	 */
	private void init() {
		// The controller and UI come first because every step below registers the controller or
		// calls getUI() for sizes, fonts and the renderer.
		controller = new DateTimeItemEditorController(this);
		setLayout(new DateTimeItemEditorLayout());
		setUI(new DateTimeItemEditorUI(this));

		// The list is built directly from the model's item array, so list rows and model items are
		// the same objects.
		setList(new JList(getModel().getListItems()));
		setScrollPane(new JScrollPane(getList()));
		setScrollBar(new OScrollBar(OScrollBar.VERTICAL, Color.blue,
				getUI().getScrollBarWidth()));
		setTextField(new JTextField());
		setInnerButton(new OInnerButton());

		// 渲染器设置参数
		getUI().getRenderer().setPreferredSize(
				new Dimension(this.getWidth(), getUI().getListCellHeight()));
		// The renderer subtracts this width when centering text, so labels are centered in the
		// area left of the scroll bar.
		getUI().getRenderer().setScrollBarWidth(getUI().getScrollBarWidth());

		// 列表设置
		getList().setName("show");
		getList().setCellRenderer(getUI().getRenderer());
		getList().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The renderer's listener is registered before the controller's; the controller's
		// mousePressed reads the list name that the renderer's mousePressed writes.
		getList().addMouseListener(getUI().getRenderer());
		getList().addMouseMotionListener(getUI().getRenderer());
		getList().addMouseListener(controller);

		// Every selection change, including one made through setSelectedItem, reaches the
		// controller, which copies the row's text into the field.
		getList().addListSelectionListener(controller);

		// 输入框
		getTextField().setHorizontalAlignment(SwingConstants.CENTER);
		// The controller opens the list on a click here and swaps hover and normal styles on enter
		// and exit.
		getTextField().addMouseListener(controller);
		getTextField().setFont(getUI().getTxtNormalFont());
		getTextField().setForeground(getUI().getTxtNormalColor());
		getTextField().setBorder(null);
		getTextField().setOpaque(false);

		// 滚动面板
		getScrollPane().setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		getScrollPane().setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		getScrollPane().setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, adapter.getGlobalColor("BACKGROUND_BLUE")));
		
		// 滚动条
		getScrollBar().setUI(new OScrollBarUI(getScrollBar()));
		// Swaps the default vertical bar for the custom one so the pane scrolls with the styled
		// bar.
		getScrollPane().setVerticalScrollBar(getScrollBar());

		add(getTextField());
		add(getScrollPane());

		// Starts collapsed; this needs list and scrollPane to exist already, and it replaces the
		// "show" name set above with "hide".
		setShowList(false);
		setOpaque(false);
		
		// 文本框不可编辑
		if (!model.isIsEdit()) {
			getTextField().setEditable(false);
		}
	}

	/**
	 * 组件布局
	 */
	protected void layoutComponents() {
		// The button is a square with the field's height, placed against the field's right edge.
		getInnerButton().setBounds(getTextField().getWidth()-getInnerButton().getWidth(),
				                   0,getUI().getTextFieldHeight(),getUI().getTextFieldHeight());

		// Upward example: height 200, field height 30, offset 2 gives the pane y 0 and height 168,
		// and the field y 166, so the two overlap by the offset.
		if (model.isIsUpward()) {
			getScrollPane().setBounds(0, 0, getWidth(),
					getHeight() - getUI().getTextFieldHeight()
							- getUI().getOffset());
			getTextField().setBounds(0,
					getScrollPane().getHeight() - getUI().getOffset(),
					getUI().getTextFieldWidth(), getUI().getTextFieldHeight());
		} else {
			// Downward example with the same numbers: the field sits at y 0, and the pane starts
			// at y 28 with height 168.
			getTextField().setBounds(0, 0, getUI().getTextFieldWidth(),
					getUI().getTextFieldHeight());
			getScrollPane().setBounds(0,
					getTextField().getHeight() - getUI().getOffset(),
					getWidth(),
					getHeight() - getTextField().getHeight()
							- getUI().getOffset());
		}
	}
	
	/**
	 * 设置UI
	 */
	public void setUI(DateTimeItemEditorUI ui) {
		super.setUI(ui);
	}

	@Override
	public DateTimeItemEditorUI getUI() {
		// The cast holds because init installs the UI through the typed setUI above.
		return (DateTimeItemEditorUI) ui;
	}

	/**
	 * 内部按钮set
	 * @param innerButton
	 */
	protected void setInnerButton(JButton innerButton) {
		this.innerButton = innerButton;
	}

	/**
	 * 内部按钮get
	 */
	public JButton getInnerButton() {
		return innerButton;
	}

	public DateTimeItemListCell getSelectedItem() {
		return model.getSelectedItem();
	}
	
	public void setSelectedItem(DateTimeItemListCell selectedItem) {
		// Passing true scrolls the row into view, and the selection event updates the field's
		// text; the index is read back afterwards so the model matches the list.
		getList().setSelectedValue(selectedItem, true);
		this.model.setSelectedItem(selectedItem);
		this.model.setSelectedIndex(list.getSelectedIndex());
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	public void setScrollPane(JScrollPane scrollPane) {
		this.scrollPane = scrollPane;
	}

	public JList getList() {
		return list;
	}

	public void setList(JList list) {
		this.list = list;
	}

	public JTextField getTextField() {
		return textField;
	}

	public void setTextField(JTextField textField) {
		this.textField = textField;
	}

	public DateTimeItemEditorModel getModel() {
		return model;
	}

	public void setModel(DateTimeItemEditorModel model) {
		this.model = model;
	}

	public OScrollBar getScrollBar() {
		return scrollBar;
	}

	public void setScrollBar(OScrollBar scrollBar) {
		this.scrollBar = scrollBar;
	}

	public boolean isShowList() {
		return model.isIsShowList();
	}

	public void setShowList(boolean showList) {
		// Model flag, list name and pane visibility change together; OInnerButton reads the pane's
		// visibility to pick its arrow color.
		this.model.setIsShowList(showList);
		if (showList) {
			list.setName("show");
		} else {
			list.setName("hide");
		}
		scrollPane.setVisible(showList);
	}
	
	/**
	 * 控件内部按钮
	 * @className: OInnerButton
	 */
	class OInnerButton extends JButton{
		
		public OInnerButton(){
			setOpaque(false);
			setMargin(new Insets(0,0,0,0));
			setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		}
		
		@Override
		public void paintComponent(Graphics g){
			// Open list draws the arrow in DARK_BLUE, closed list in DEEP_BLUE.
			if(getScrollPane().isVisible()){
				OriPainter.drawDownArrow(g,this.getBounds(),adapter.getGlobalColor("DARK_BLUE"),adapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE"));
			}else{
				OriPainter.drawDownArrow(g,this.getBounds(),adapter.getGlobalColor("DEEP_BLUE"),adapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE"));
			}
		}
	}
	

	/**
	 * DateTimeItemEditorUI布局管理
	 */
	public class DateTimeItemEditorLayout implements LayoutManager {

		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			// A fixed 1000×1000 is reported regardless of the children, and minimumLayoutSize
			// returns the same value.
			Dimension dim = new Dimension(1000, 1000);
			return dim;
		}

		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		public void layoutContainer(Container parent) {
			// All placement happens in the editor's layoutComponents.
			layoutComponents();
		}

	}
}
