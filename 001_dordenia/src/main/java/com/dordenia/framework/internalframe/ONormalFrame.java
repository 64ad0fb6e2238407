/*
 * Builds a standard dialog-like internal frame: a work pane for content and, optionally, a bottom
 * function bar with up to three buttons and a 1-pixel divider line. Without the bar, the work pane
 * fills a BorderLayout content pane. With it, the constructor installs ONormalFrameLayout, whose
 * layoutContainer calls layoutComponents to place work pane, line and function bar by hand and
 * then right-align the buttons via resetButtonBounds. Sizes come from the global UIAdapterUtil
 * settings.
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

public class ONormalFrame extends OBaseFrame {
	private JPanel workpane;
	private JPanel funcpane;
	private JPanel line;
	private Boolean hasFuctionPane;
	/**
	 * Flags for which default buttons to create; used only when the array has at least three
	 * entries.
	 */
	private boolean[] btnState; // 按钮状态 0：yes 1:no 2:close

	private OButtonEx btnYes; // 确定
	private OButtonEx btnNo; // 取消
	private OButtonEx btnClose; // 关闭

	private int bottomh;
	private int buttonh;
	private int titlepaneh;
	private int space; // 间隔

	private OBaseFrameExecuter frameExecuter;
	
	/**
	 * Static, so it is shared by all instances and reassigned by each constructor.
	 */
	private static UIAdapterUtil adapter ;
	
	/**
	 * The frame is not resizable but is closable, maximizable and iconifiable; hasFuctionPane must
	 * be non-null because init unboxes it.
	 */
	public ONormalFrame(String title, String frameClass, Boolean hasFuctionPane, boolean[] btnState) {
		super(title,frameClass, false,true,true,true);
		
		this.hasFuctionPane = hasFuctionPane;
		this.btnState = btnState;

		init();
	}

	private void init() {
		adapter = UIAdapterUtil.getInstance();
		
		initContentPane();
		if (this.hasFuctionPane) {
			LayoutManager onoranFrameLayout = new ONormalFrameLayout();
			// JInternalFrame forwards setLayout and add to the content pane, so this replaces the
			// null layout set in initContentPane.
			setLayout(onoranFrameLayout);
		}
	}

	private void initContentPane() {
		// The bar is the button height plus four spacings, which centres the buttons with two
		// spacings above and below, e.g. 30 + 4 * 5 = 50 and an offset of 10.
		setBottomh(adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT") + 4
				* adapter.getGlobalBaseSize("SPACING"));
		setButtonh(adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT"));
		titlepaneh = adapter.getGlobalBaseSize("TITLEBAR_HEIGHT");
		setSpace(adapter.getGlobalBaseSize("SPACING"));
		getContentPane().setBackground(Color.WHITE);
		
		workpane = new JPanel();

		workpane.setLayout(new BorderLayout());
		workpane.setOpaque(false);
		workpane.setVisible(true);
		if (getHasFuctionPane() == false) {
			getContentPane().setLayout(new BorderLayout(0, 0));
			getContentPane().add(workpane, "Center");
		} else {
			line = new JPanel();
			line.setOpaque(true);
			line.setBackground(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));

			getContentPane().setLayout(null);

			// These add calls also reach the content pane through JInternalFrame's forwarding.
			add(line);
			add(workpane);
			
			funcpane = new JPanel();

			funcpane.setOpaque(false);
			funcpane.setVisible(true);

			add(funcpane);
			
			funcpane.setLayout(null);
			setDefaultButton();
		}
	}

	// 设置默认按钮
	private void setDefaultButton() {
		if (btnState != null) {
			// Shorter arrays create no buttons at all.
			if (btnState.length > 2) {
				if (btnState[0]) {
					btnYes = new OButtonEx(adapter.getGlobalString("Global_Button_Ok"),OButtonExModel.ButtonLevel.FUNCTION,OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
					getFuncpane().add(btnYes);
				}
				if (btnState[1]) {
					btnNo = new OButtonEx(adapter.getGlobalString("Global_Button_Cancel"),OButtonExModel.ButtonLevel.FUNCTION,OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
					getFuncpane().add(btnNo);
				}
				if (btnState[2]) {
					btnClose = new OButtonEx(adapter.getGlobalString("Global_Button_Close"),OButtonExModel.ButtonLevel.FUNCTION,OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
					// Only the close button gets a default action; yes and no are handed out
					// through their getters for callers to wire.
					btnClose.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							close();
						}
					});
					getFuncpane().add(btnClose);
				}

			}
		}
	}

	// 重新设置button bounds
	private void resetButtonBounds() {
		// Places visible buttons right to left as close, no, yes, each 2 * space from its
		// neighbour; e.g. width 400, space 5 and all buttons 60 wide give x = 330, 260 and 190.
		// Hidden or absent buttons keep width 0 and take no slot.
		int btnYesW = 0;
		int btnNoW = 0;
		int btnCloseW = 0;
		int index = 1;
		int btnoffsety = (getBottomh() - getButtonh()) / 2;

		if (btnClose != null && btnClose.isVisible()) {
			btnCloseW = adapter.getButtonW("FUNCTION", btnClose.getFont(), btnClose.getText());
			btnClose.setBounds(funcpane.getWidth() - space * 2 * index - btnCloseW, btnoffsety, btnCloseW, getButtonh());
			index++;
		}
		if (btnNo != null && btnNo.isVisible()) {
			btnNoW = adapter.getButtonW("FUNCTION", btnNo.getFont(), btnNo.getText());
			btnNo.setBounds(funcpane.getWidth() - space * 2 * index - btnNoW - btnCloseW, btnoffsety, btnNoW, getButtonh());
			index++;
		}
		if (btnYes != null && btnYes.isVisible()) {
			btnYesW = adapter.getButtonW("FUNCTION", btnYes.getFont(), btnYes.getText());
			btnYes.setBounds(funcpane.getWidth() - space * 2 * index - btnYesW - btnNoW - btnCloseW, btnoffsety, btnYesW,
					getButtonh());
		}
	}

	protected void layoutComponents() {
		

		// Width and height of the content area: frame size minus border insets, minus the title
		// bar height.
		int w = getWidth() - getInsets().left - getInsets().right;
		int h = getHeight() - getInsets().top - getInsets().bottom
				- getTitlepaneh();
		
		if (funcpane != null) {
			funcpane.setBounds(0, h - getBottomh(), w, getBottomh());
		}
		// Runs after funcpane is sized, since the button positions depend on its width.
		resetButtonBounds();
		if (workpane != null) {
			// The work pane stops one pixel short of the bar, leaving room for the divider line
			// beneath it.
			workpane.setBounds(0, 0, w, h - getBottomh() - 1);
		}
		if (line != null) {
			
			line.setBounds(0, (int) workpane.getBounds().y
					+ (int) workpane.getBounds().height, w, 1);
		}
		revalidate();
	}

	public JPanel getWorkpane() {
		return workpane;
	}

	public void setWorkPane(Component pane) {
		workpane.add(pane, "Center");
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

	public class ONormalFrameLayout implements LayoutManager {

		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			// Returns a fixed size whatever the children, and the minimum size is the same.
			Dimension dim = new Dimension(1000, 1000);
			return dim;
		}

		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		public void layoutContainer(Container parent) {
			if (getHasFuctionPane()) {
				layoutComponents();
			}
		}
	}

}
