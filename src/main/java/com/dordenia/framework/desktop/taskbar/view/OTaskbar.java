/*
 * Builds the desktop taskbar as a null-layout component whose buttons and panes get absolute
 * bounds computed once in addMainMenu. Construction creates the model, registers a controller
 * built on that model as mouse and mouse-motion listener, then lays out the right-hand widgets
 * leftward from the frame width and the left-hand buttons rightward from the left edge. The
 * active-application pane fills the gap between the two groups, and the x positions of the two
 * group separators go into a list that OTaskbarUI reads when painting. Button clicks are turned
 * into Actions looked up by key in this component's ActionMap.
 */
package com.dordenia.framework.desktop.taskbar.view;

import com.dordenia.framework.config.service.UserConfigService;
import com.dordenia.framework.desktop.taskbar.controller.OTaskbarController;
import com.dordenia.framework.desktop.taskbar.model.OTaskbarModel;
import com.dordenia.framework.desktop.taskbar.plaf.OTaskbarUI;
import com.dordenia.framework.desktop.taskbar.widget.view.ODataSyncButton;
import com.dordenia.framework.desktop.taskbar.widget.view.OInputMethodSwitcher;
import com.dordenia.framework.desktop.taskbar.widget.view.ONotificationButton;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskBarUserBack;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarButton;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarTimeperiod;
import com.dordenia.framework.internalframe.FrameIconPane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComponent;

import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * TaskBar.
 * 
 */
public class OTaskbar extends OComponent {

	/**
	 * Key returned by getUIClassID, which Swing's UIManager uses to find the delegate class for
	 * this component.
	 */
	private static final String uiClassID = "OTaskbarUI";

	// Active application pane
	private FrameIconPane taskBarActivePane = null;

	private ONotificationButton taskbarNotificationBtn;

	private OInputMethodSwitcher taskButtonInputMethod;

	private OTaskbarButton backDesktopBtn;

	private OTaskbarButton menuDesktopBtn;

	private OTaskbarButton taskButtonMinDordenia;

	private OTaskbarButton taskBtnFullScreen;

	private OTaskbarButton taskbarTimeperiod;

	private OTaskBarUserBack taskbarUserFeedback;

	private OTaskbarButton taskbarKeyboard;

	private static final long serialVersionUID = -6497888280847098839L;

	private OTaskbarModel model;

	private OTaskbarController dordeniaTaskbarController;

	private UIAdapterUtil adapterUtil;

	/**
	 * Gap in pixels between neighbouring widgets, read from the SPACING base size at the start of
	 * addMainMenu.
	 */
	private int space;

	private int taskBarHeight;

	/**
	 * X positions of vertical separator lines, two per addMainMenu call: the right group's left
	 * edge first, then the left group's right edge.
	 */
	private List<Integer> seperator;

	private ODataSyncButton syncButton;

	private OTaskbarButton taskbarDordeniaTool;

	public OTaskbar() {

		initComp();
	}

	/**
	 * Order matters: the model must exist before the controller that takes it, and the separator
	 * list before addMainMenu appends to it.
	 */
	private void initComp() {
		adapterUtil = UIAdapterUtil.getInstance();

		model = new OTaskbarModel(this);

		seperator = new ArrayList<Integer>();

		dordeniaTaskbarController = new OTaskbarController(model);
		addMouseMotionListener(dordeniaTaskbarController);
		addMouseListener(dordeniaTaskbarController);
		setModel(model);
		// With a null layout, children keep exactly the bounds addMainMenu computes; no layout
		// manager moves them when the taskbar changes size.
		setLayout(null);
		setOpaque(false);

		addMainMenu();

		setResizable(false);

	}

	/**
	 * Creates every taskbar widget, computes its bounds and adds it; calling it again adds a
	 * second set of components and two more separator entries, since nothing is removed first.
	 */
	public void addMainMenu() {
		space = adapterUtil.getGlobalBaseSize("SPACING");
		taskBarHeight = adapterUtil.getTaskBarHeight();
		// home btn
		backDesktopBtn = new OTaskbarButton();
		backDesktopBtn.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tooltip_Desktop"));
		Image[] icons = new Image[3];
		icons[0] = adapterUtil.getGlobalImage("/desktop/taskbar/home.png");
		icons[1] = adapterUtil.getGlobalImage("/desktop/taskbar/home.png");
		icons[2] = adapterUtil.getGlobalImage("/desktop/taskbar/home.png");

		int imageHomeBtnW = icons[0].getWidth(null);
		int imageHomeBtnH = icons[0].getHeight(null);

		int imageH = adapterUtil.getGlobalBaseSize("TASKBARICON_HEIGHT");
		// Width also comes from TASKBARICON_HEIGHT, so every right-hand icon slot is a square of
		// that size.
		int imageW = adapterUtil.getGlobalBaseSize("TASKBARICON_HEIGHT");

		getBackDesktopBtn().setIcon(icons[0]);
		getBackDesktopBtn().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				// In AWT isMetaDown is true for right-button clicks, so only other clicks trigger
				// the action; every button listener below follows the same rule.
				if (e.isMetaDown()) {
					return;
				}
				actionBackDesktop(e);
			}
		});

		// Notification btn
		taskbarNotificationBtn = new ONotificationButton();
		taskbarNotificationBtn.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_Notification"));

		// start menu
		menuDesktopBtn = new OTaskbarButton();
		menuDesktopBtn.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_ShortcutMenu"));
		icons = new Image[3];
		icons[0] = adapterUtil.getGlobalImage("/desktop/taskbar/exit.png");
		icons[1] = adapterUtil.getGlobalImage("/desktop/taskbar/exit.png");
		icons[2] = adapterUtil.getGlobalImage("/desktop/taskbar/exit.png");

		// Requires getGlobalImage to return a BufferedImage here; its width sizes the start-menu
		// slot in the left group.
		BufferedImage bi = (BufferedImage) icons[0];
		int imageStartmenuW = bi.getWidth();
		menuDesktopBtn.setIcon(icons[0]);
		menuDesktopBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				if (e.isMetaDown()) {
					return;
				}
				actionMenu(e);
			}
		});

		// input method switch btn

		taskButtonInputMethod = new OInputMethodSwitcher();
		taskButtonInputMethod.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_InputMethod"));

		// Min Dordenia

		taskButtonMinDordenia = new OTaskbarButton();
		taskButtonMinDordenia.setToolTipText(adapterUtil.getGlobalString("Widget_Tip_MinDordenia"));
		icons = new Image[3];
		icons[0] = adapterUtil.getGlobalImage("/desktop/taskbar/mincydow.png");
		icons[1] = adapterUtil.getGlobalImage("/desktop/taskbar/mincydow.png");
		icons[2] = adapterUtil.getGlobalImage("/desktop/taskbar/mincydow.png");

		BufferedImage bi2 = (BufferedImage) icons[0];
		int imageMinDordeniaWidth = bi2.getWidth();

		taskButtonMinDordenia.setIcon(icons[0]);
		taskButtonMinDordenia.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				if (e.isMetaDown()) {
					return;
				}
				actionMinDordenia(e);
			}

		});

		/**
		 * Full Screen
		 */
		taskBtnFullScreen = new OTaskbarButton();
		icons = new Image[3];

		// Any value other than "full", including null, gives the RestoreFullScreen tooltip and
		// fullscreen.png; calling equals on the literal keeps a null value from throwing.
		String configValue = UserConfigService.getInstance().getConfigValue("ui_frame_style");

		if (!"full".equals(configValue)) {
			taskBtnFullScreen.setToolTipText(adapterUtil.getGlobalString("System_Button_RestoreFullScreen"));
			icons[0] = adapterUtil.getGlobalImage("/desktop/taskbar/fullscreen.png");
			icons[1] = adapterUtil.getGlobalImage("/desktop/taskbar/fullscreen.png");
			icons[2] = adapterUtil.getGlobalImage("/desktop/taskbar/fullscreen.png");
		} else {
			taskBtnFullScreen.setToolTipText(adapterUtil.getGlobalString("System_Button_CancelFullScreen"));
			icons[0] = adapterUtil.getGlobalImage("/desktop/taskbar/fullscreen_cancel.png");
			icons[1] = adapterUtil.getGlobalImage("/desktop/taskbar/fullscreen_cancel.png");
			icons[2] = adapterUtil.getGlobalImage("/desktop/taskbar/fullscreen_cancel.png");
		}

		taskBtnFullScreen.setIcon(icons[0]);
		taskBtnFullScreen.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {

				if (e.isMetaDown()) {
					return;
				}
				actionFullScreen(e);

			}

		});

		/**
		 * Keyboard
		 */
		taskbarKeyboard = new OTaskbarButton();
		taskbarKeyboard.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_Keyboard"));
		icons = new Image[3];
		icons[0] = adapterUtil.getGlobalImage("/desktop/taskbar/keyboard.png");
		taskbarKeyboard.setIcon(icons[0]);
		taskbarKeyboard.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {

				if (e.isMetaDown()) {
					return;
				}
				actionShowKeyboard(e);

			}

		});

		/**
		 * Time
		 */
		model.setTaskbarTime(new OTaskbarTimeperiod());

		// The date widget is the one stored in the model and placed via model.getTaskbarTime();
		// this separate time-period button is hidden before it is added, yet its bounds still set
		// the active pane's right edge.
		taskbarTimeperiod = new OTaskbarButton();
		taskbarTimeperiod.setText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_CurTimeperiod"));
		taskbarTimeperiod.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_Timeperiod"));

		int taskbarTimeperiodWidth = getTaskbarTimeperiod().getCompWidth();

		/**
		 * Active application pane
		 */

		setTaskBarActivePane(new FrameIconPane());

		/**
		 * User Feedback
		 */

		setTaskbarUserFeedback(new OTaskBarUserBack());

		getTaskbarUserFeedback().setToolTipText(adapterUtil.getGlobalString("Widget_Tip_Feedback"));

		Image[] blinkIcons = new Image[3];
		blinkIcons[0] = adapterUtil.getGlobalImage("/desktop/taskbar/userfeed-orange.png");
		blinkIcons[1] = adapterUtil.getGlobalImage("/desktop/taskbar/userfeed-orange.png");
		blinkIcons[2] = adapterUtil.getGlobalImage("/desktop/taskbar/userfeed-lightgreen.png");

		int[] blinkDuration = { 2, 3, 5 };
		getTaskbarUserFeedback().getModel().setBlinkDuration(blinkDuration);
		// The feedback widget starts on the light-green image at index 2, then receives all three
		// images for blinking.
		getTaskbarUserFeedback().setIcon(blinkIcons[2]);

		getTaskbarUserFeedback().setBlinkImages(blinkIcons);

		getTaskbarUserFeedback().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				super.mouseClicked(e);

				if (e.isMetaDown()) {
					return;
				}
				actionUserFeedback(e);
			}
		});

		/**
		 * Sync
		 */
		syncButton = new ODataSyncButton();

		/**
		 * Dordenia Tool
		 */
		taskbarDordeniaTool = new OTaskbarButton();
		taskbarDordeniaTool.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Global_Topic_ToolImport"));
		icons = new Image[3];
		icons[0] = adapterUtil.getGlobalImage("/desktop/taskbar/cydowtool.png");

		taskbarDordeniaTool.setIcon(icons[0]);
		taskbarDordeniaTool.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				if (e.isMetaDown()) {
					return;
				}
				actionDordeniaTool(e);
			}
		});

		// Right group is laid out leftward from the frame width. Example with width 1000, timeW
		// 70, space 5 and icon 24: date at x 925, keyboard 896, input method 867, notification
		// 838, feedback 809, sync 780, tool 751.
		int offsetx = adapterUtil.getFrameWidth();
		int offsety = 0;

		// Vertically centres each icon: height 40 and icon 24 give 8; an odd difference rounds
		// down.
		int centerY = (taskBarHeight - imageH) / 2;

		// The date slot is as wide as the pattern text yyyy-MM-dd drawn in DESCRIPTION_FONT.
		int timeW = adapterUtil.getStringW(adapterUtil.getGlobalFont("DESCRIPTION_FONT"), "yyyy-MM-dd");

		// right icons
		// date
		offsetx -= timeW;
		offsetx -= space;
		model.getTaskbarTime().setBounds(offsetx, offsety, timeW, taskBarHeight);
		// keyboard
		offsetx -= imageW;
		offsetx -= space;
		taskbarKeyboard.setBounds(offsetx, centerY, imageW, imageH);
		// input method
		offsetx -= imageW;
		offsetx -= space;
		taskButtonInputMethod.setBounds(offsetx, centerY, imageW, imageH);
		// notification
		offsetx -= imageW;
		offsetx -= space;
		taskbarNotificationBtn.setBounds(offsetx, centerY, imageW, imageH);
		// user back
		offsetx -= imageW;
		offsetx -= space;
		getTaskbarUserFeedback().setBounds(offsetx, centerY, imageW, imageH);
		// Sync
		offsetx -= imageW;
		offsetx -= space;
		syncButton.setBounds(offsetx, centerY, imageW, imageH);
		// Tool button
		offsetx -= imageW;
		offsetx -= space;
		taskbarDordeniaTool.setBounds(offsetx, centerY, imageW, imageH);

		// Extra gap so the first separator sits between the tool button and the time-period slot,
		// at x 746 in the example.
		offsetx -= space;

		seperator.add(offsetx);
		// Time
		offsetx -= taskbarTimeperiodWidth;
		offsetx -= space;
		// With a time-period width of 60 in the example, this button sits at x 746 - 60 - 5 = 681.
		taskbarTimeperiod.setBounds(offsetx, centerY, taskbarTimeperiodWidth, imageH);

		// //////////////////////left /////////////////////////
		offsetx = space;
		// Left group starts one space from the left edge and grows rightward; all its buttons
		// share a top offset centred on the home icon's height.
		offsety = (taskBarHeight - imageHomeBtnH) / 2;

		// menu
		menuDesktopBtn.setBounds(offsetx, offsety, imageStartmenuW + space, taskBarHeight);

		// min dordenia
		offsetx += imageStartmenuW;
		offsetx += space;
		// With space 5 and 24-pixel icons: menu at x 5, minimise at 34, full screen at 63, home at
		// 92.
		taskButtonMinDordenia.setBounds(offsetx, offsety, imageMinDordeniaWidth + space, taskBarHeight);

		// FullScreen
		offsetx += imageMinDordeniaWidth;
		offsetx += space;
		// The full-screen slot reuses the minimise icon's width rather than measuring its own
		// image.
		taskBtnFullScreen.setBounds(offsetx, offsety, imageMinDordeniaWidth + space, taskBarHeight);

		// backdesktop
		offsetx += imageMinDordeniaWidth;
		offsetx += space;
		backDesktopBtn.setBounds(offsetx, offsety, imageHomeBtnW + space, taskBarHeight);

		offsetx += imageHomeBtnW;
		offsetx += space;

		// Second space pads before the separator, which lands at 92 + 24 + 5 + 5 = 126 in the
		// example.
		offsetx += space;

		// seperator
		seperator.add(offsetx);

		offsetx += space;

		// Active pane starts one space past the separator (131 in the example) and stretches to
		// the hidden time-period button's x, giving 681 - 131 = 550 pixels.
		taskBarActivePane.setBounds(offsetx, offsety, taskbarTimeperiod.getBounds().x - offsetx, taskBarHeight);

		add(menuDesktopBtn);
		add(backDesktopBtn);
		add(taskBtnFullScreen);
		add(taskBarActivePane);
		add(taskbarNotificationBtn);
		add(taskButtonInputMethod);
		add(taskbarKeyboard);
		add(model.getTaskbarTime());
		// Stays hidden but is still a child; its bounds above fix the active pane's right edge.
		taskbarTimeperiod.setVisible(false);
		add(taskbarTimeperiod);
		add(syncButton);
		add(taskbarDordeniaTool);
		add(getTaskbarUserFeedback());
		add(taskButtonMinDordenia);

	}

	public ONotificationButton getNotificationButton() {
		return taskbarNotificationBtn;
	}

	/**
	 * Each action method looks up an Action under a fixed key in this component's ActionMap and
	 * fires it with a null event; the key must be registered before a click arrives, or get
	 * returns null and the call throws NullPointerException.
	 */
	public void actionMenu(final MouseEvent e) {
		getActionMap().get("showMenu").actionPerformed(null);
	}

	public void actionBackDesktop(final MouseEvent e) {
		getActionMap().get("backDesktop").actionPerformed(null);
	}

	public void actionMessageCenter(final MouseEvent e) {
		getActionMap().get("showMessageCenter").actionPerformed(null);
	}

	public void actionUserFeedback(final MouseEvent e) {
		getActionMap().get("userFeedback").actionPerformed(null);
	}

	public void actionMinDordenia(final MouseEvent e) {
		getActionMap().get("minDordenia").actionPerformed(null);
	}

	public void actionFullScreen(final MouseEvent e) {
		getActionMap().get("switchFullScreen").actionPerformed(null);
	}

	public void actionShowKeyboard(final MouseEvent e) {
		getActionMap().get("showKeyboard").actionPerformed(null);
	}

	public void actionDordeniaTool(final MouseEvent e) {
		getActionMap().get("showDordeniaTool").actionPerformed(null);
	}

	/**
	 * Sets the model.
	 * 
	 * @param model
	 *            The model to set.
	 */
	public void setModel(final OTaskbarModel model) {
		// Replaces only this field; the controller built in initComp keeps the model it was
		// created with.
		this.model = model;
	}

	/**
	 * Returns the model.
	 * 
	 * @return the model
	 */
	public OTaskbarModel getModel() {
		return model;
	}

	@Override
	public OTaskbarUI getUI() {
		// Cast assumes the installed delegate is an OTaskbarUI; any other ComponentUI throws
		// ClassCastException.
		return (OTaskbarUI) ui;
	}

	/**
	 * Sets the UI.
	 * 
	 * @param ui
	 *            The UI to set.
	 */
	public void setUI(final OTaskbarUI ui) {
		super.setUI(ui);
	}

	public String getUIClassID() {

		return uiClassID;
	}

	public OTaskbarButton getBackDesktopBtn() {
		return backDesktopBtn;
	}

	/**
	 * Only swaps the field: the button already added keeps its place, bounds and listeners, and
	 * the new one is neither added nor positioned.
	 */
	public void setBackDesktopBtn(final OTaskbarButton backDesktopBtn) {
		this.backDesktopBtn = backDesktopBtn;
	}

	public OTaskbarButton getMenuDesktopBtn() {
		return menuDesktopBtn;
	}

	public void setMenuDesktopBtn(final OTaskbarButton menuDesktopBtn) {
		this.menuDesktopBtn = menuDesktopBtn;
	}

	/**
	 * Return the taskBarActivePane .
	 * 
	 * @return the taskBarActivePane
	 */
	public FrameIconPane getTaskBarActivePane() {
		return taskBarActivePane;
	}

	/**
	 * Set the taskBarActivePane .
	 * 
	 * @param taskBarActivePane
	 *            the taskBarActivePane to set
	 */
	public void setTaskBarActivePane(final FrameIconPane taskBarActivePane) {
		this.taskBarActivePane = taskBarActivePane;
	}

	public OTaskbarButton getTaskButtonInputMethod() {
		return taskButtonInputMethod;
	}

	/**
	 * Return the taskbarTimeperiod .
	 * 
	 * @return the taskbarTimeperiod
	 */
	public OTaskbarButton getTaskbarTimeperiod() {
		return taskbarTimeperiod;
	}

	/**
	 * Return the seperator .
	 * 
	 * @return the seperator
	 */
	public List<Integer> getSeperator() {
		// Returns the list itself, not a copy; OTaskbarUI reads it on every paint, so entries
		// added by callers appear as new separator lines on the next repaint.
		return seperator;
	}

	/**
	 * Return the taskbarUserFeedback .
	 * 
	 * @return the taskbarUserFeedback
	 */
	public OTaskbarButton getTaskbarUserFeedback() {
		return taskbarUserFeedback;
	}

	/**
	 * Set the taskbarUserFeedback .
	 * 
	 * @param taskbarUserFeedback
	 *            the taskbarUserFeedback to set
	 */
	public void setTaskbarUserFeedback(final OTaskBarUserBack taskbarUserFeedback) {
		this.taskbarUserFeedback = taskbarUserFeedback;
	}

	/**
	 * Return the dordeniaTaskbarController .
	 * 
	 * @return the dordeniaTaskbarController
	 */
	public OTaskbarController getController() {
		// Controller built on the model in initComp and registered as both mouse and mouse-motion
		// listener.
		return dordeniaTaskbarController;
	}

	/**
	 * Return the syncButton .
	 * 
	 * @return the syncButton
	 */
	public ODataSyncButton getSyncButton() {
		return syncButton;
	}

	/**
	 * Set the syncButton.
	 * 
	 * @param syncButton
	 *            the syncButton to set
	 */
	public void setSyncButton(final ODataSyncButton syncButton) {
		// Like the other setters, the new button is not added to the taskbar or given bounds.
		this.syncButton = syncButton;
	}

}
