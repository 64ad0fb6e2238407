/*
 * Builds an internal frame whose content is a work panel, optionally placed above a bottom
 * function panel of up to three buttons, with a one-pixel line between them. The constructor
 * stores the flags and then runs init, which reads sizes and colours from UIAdapterUtil and
 * creates the panels. Without a function pane, the work panel simply fills the content pane
 * through BorderLayout. With one, the content pane gets a null layout and the frame gets
 * ONormalFrameLayout, whose layoutContainer calls layoutComponents on every layout pass to
 * position the panels and buttons by hand.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * OriFrame的基本定制<br>
 * 有标准的title和三个按钮，布局是一上一下，上面是workpane，下面是funcpane
 * 
 */
public class ONormalFrame extends OBaseFrame {

	/* workpane和funcpane的分隔画一条线 */
	private JPanel workpane, funcpane, line;

	/**
	 * Boxed flag that init and initContentPane unbox, so a null value throws NullPointerException
	 * during construction.
	 */
	private Boolean hasFuctionPane;

	/* 按钮在bottompane上面的显示状态 */
	private boolean[] btnState;

	/**
	 * A button stays null when its btnState slot is false; resetButtonBounds and the getters must
	 * allow for that.
	 */
	private OButtonEx btnYes, btnNo, btnClose;

	/* 底部功能区的高度 */
	private int bottomh;

	/**
	 * All three are read from UIAdapterUtil in initContentPane; titlepaneh is subtracted from the
	 * frame height when the panels are laid out.
	 */
	private int buttonh, titlepaneh, space;

	// 给上一层的执行者
	private OBaseFrameExecuter frameExecuter;

	/**
	 * Static, yet it is reassigned by every construction through init.
	 */
	private static UIAdapterUtil adapter;

	public ONormalFrame(String title, String frameClass, Boolean hasFuctionPane, boolean[] btnState) {

		super(title, frameClass, false, true, true, true);
		this.hasFuctionPane = hasFuctionPane;
		this.btnState = btnState;
		// init must follow the two assignments above, because initContentPane reads both
		// hasFuctionPane and btnState.
		init();
	}

	private void init() {
		adapter = UIAdapterUtil.getInstance();
		// The panels are created before the custom layout is installed, since layoutComponents
		// reads funcpane and workpane.
		initContentPane();

		if (hasFuctionPane) {
			// 如果有功能按钮区，布局管理器使用自定义的
			LayoutManager oNormalFrameLayout = new ONormalFrameLayout();
			this.setLayout(oNormalFrameLayout);
		}
	}

	/**
	 * 初始化背景以及workpane、funcpane等面板
	 */
	private void initContentPane() {
		// The bottom strip is the button height plus four spacings, for example 30 + 4*5 = 50,
		// which leaves 10 pixels above and below the button once resetButtonBounds centres it.
		setBottomh(adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT") + 4 * adapter.getGlobalBaseSize("SPACING"));
		setButtonh(adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT"));
		titlepaneh = adapter.getGlobalBaseSize("TITLEBAR_HEIGHT");
		setSpace(adapter.getGlobalBaseSize("SPACING"));

		this.getContentPane().setBackground(Color.WHITE);
		workpane = new JPanel();
		workpane.setLayout(new BorderLayout());
		workpane.setOpaque(false);
		workpane.setVisible(true);

		if (!getHasFuctionPane()) {
			this.getContentPane().setLayout(new BorderLayout(0, 0));
			this.getContentPane().add(workpane, BorderLayout.CENTER);
		} else {
			line = new JPanel();
			line.setOpaque(true);
			line.setBackground(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));

			// With a null layout, the bounds of line, workpane and funcpane come only from
			// layoutComponents.
			this.getContentPane().setLayout(null);
			this.add(line);
			this.add(workpane);

			funcpane = new JPanel();
			funcpane.setOpaque(false);
			funcpane.setVisible(true);
			this.add(funcpane);
			funcpane.setLayout(null);

			setDefaultButton();
		}
	}

	/**
	 * 根据btnState依次创建确定、取消、关闭三个默认按钮并添加到funcpane上;<br>
	 * 关闭按钮点击后关闭当前frame.<br>
	 */
	private void setDefaultButton() {
		// A null array or one shorter than three creates no buttons; slots 0, 1 and 2 stand for
		// OK, cancel and close.
		if (btnState != null && btnState.length > 2) {
			if (btnState[0]) {
				btnYes = new OButtonEx(adapter.getGlobalString("Global_Button_Ok"), OButtonExModel.ButtonLevel.FUNCTION,
						OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
				this.getFuncpane().add(btnYes);
			}
			if (btnState[1]) {
				btnNo = new OButtonEx(adapter.getGlobalString("Global_Button_Cancel"), OButtonExModel.ButtonLevel.FUNCTION,
						OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
				this.getFuncpane().add(btnNo);
			}
			if (btnState[2]) {
				btnClose = new OButtonEx(adapter.getGlobalString("Global_Button_Close"), OButtonExModel.ButtonLevel.FUNCTION,
						OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
				// Only the close button gets a listener here; callers attach OK and cancel actions
				// through getBtnYes and getBtnNo.
				btnClose.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						ONormalFrame.this.close();
					}
				});
				this.getFuncpane().add(btnClose);
			}
		}
	}

	/**
	 * 重新設置按鈕的顯示
	 */
	private void resetButtonBounds() {
		// Buttons are placed right to left as close, cancel, OK. Each x is the panel width minus
		// 2*space*index minus the widths already used. Example with width 400, space 5 and each
		// button 60 wide: close at 330, cancel at 260, OK at 190, leaving a 10-pixel gap each
		// time. A hidden or absent button adds neither width nor index.
		int btnYesW = 0, btnNoW = 0, btnCloseW = 0;
		int index = 1;
		// Vertical offset that centres the button within the bottom strip.
		int btnoffsety = (getBottomh() - getButtonh()) / 2;
		if (btnClose != null && btnClose.isVisible()) {
			btnCloseW = adapter.getButtonW("FUNCTION", btnClose.getBtnFont(), btnClose.getText());
			btnClose.setBounds(funcpane.getWidth() - 2 * space * index - btnCloseW, btnoffsety, btnCloseW, getButtonh());
			index++;
		}
		if (btnNo != null && btnNo.isVisible()) {
			btnNoW = adapter.getButtonW("FUNCTION", btnNo.getBtnFont(), btnNo.getText());
			btnNo.setBounds(funcpane.getWidth() - 2 * space * index - btnNoW - btnCloseW, btnoffsety, btnNoW,
					getButtonh());
			index++;
		}
		if (btnYes != null && btnYes.isVisible()) {
			btnYesW = adapter.getButtonW("FUNCTION", btnYes.getBtnFont(), btnYes.getText());
			btnYes.setBounds(funcpane.getWidth() - 2 * space * index - btnYesW - btnNoW - btnCloseW, btnoffsety,
					btnYesW, getButtonh());
		}
	}

	protected void layoutComponents() {

		// w and h are the interior size, with the insets removed and, for h, the title bar height
		// as well.
		int w = this.getWidth() - this.getInsets().left - this.getInsets().right;
		int h = this.getHeight() - this.getInsets().top - this.getInsets().bottom - getTitlepaneh();

		if (funcpane != null) {
			funcpane.setBounds(0, h - getBottomh(), w, getBottomh());
		}
		// Must run after funcpane gets its bounds, because the button positions are computed from
		// funcpane.getWidth().
		resetButtonBounds();

		if (workpane != null) {
			// One pixel is subtracted so the separator line fits between workpane and funcpane.
			workpane.setBounds(0, 0, w, h - getBottomh() - 1);
		}
		if (line != null) {
			// The line sits directly under workpane, at y = h - bottomh - 1.
			line.setBounds(0, workpane.getBounds().y + workpane.getBounds().height, w, 1);
		}

		this.revalidate();
	}

	/**
	 * Installed only when the frame has a function pane; it ignores added components and places
	 * everything itself.
	 */
	public class ONormalFrameLayout implements LayoutManager {

		public ONormalFrameLayout() {
		}

		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}

		// 固定返回1000x1000的首选大小
		@Override
		public Dimension preferredLayoutSize(Container parent) {
			Dimension dim = new Dimension(1000, 1000);
			return dim;
		}

		// 这个东东主要用来设置布局管理器的大小,默认最小设置最大
		@Override
		public Dimension minimumLayoutSize(Container parent) {
			// The minimum size equals the preferred size, a fixed 1000x1000.
			return preferredLayoutSize(parent);
		}

		@Override
		public void layoutContainer(Container parent) {
			if (getHasFuctionPane()) {
				layoutComponents();
			}
		}

	}

	public JPanel getWorkpane() {
		return workpane;
	}

	/**
	 * Adds the given component at CENTER of workpane's BorderLayout.
	 */
	public void setWorkPane(Component pane) {
		this.workpane.add(pane, BorderLayout.CENTER);
	}

	public JPanel getFuncpane() {
		return funcpane;
	}

	public Boolean getHasFuctionPane() {
		return hasFuctionPane;
	}

	public OButtonEx getBtnYes() {
		return btnYes;
	}

	public OButtonEx getBtnNo() {
		return btnNo;
	}

	public OButtonEx getBtnClose() {
		return btnClose;
	}

	public int getBottomh() {
		return bottomh;
	}

	public void setBottomh(int bottomh) {
		this.bottomh = bottomh;
	}

	public int getButtonh() {
		return buttonh;
	}

	public void setButtonh(int buttonh) {
		this.buttonh = buttonh;
	}

	public int getTitlepaneh() {
		return titlepaneh;
	}

	public int getSpace() {
		return space;
	}

	public void setSpace(int space) {
		this.space = space;
	}

}
