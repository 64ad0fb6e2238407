/*
 * Builds the full-screen login and unlock panel. It paints a solid background with a centred logo.
 * A transparent lower block holds the user head image, name label, password field, OK button,
 * "forgot password" link and status label, and three taskbar buttons sit at the bottom left. The
 * constructor creates the model and controller, then runs initComponents, calParameters and
 * addComponents in that order: sizes are read, rectangles are registered, then they are applied
 * inside the block. The public actions look up a named action in the ActionMap and fire it with a
 * null event.
 */
package com.dordenia.framework.session.view;

import com.dordenia.framework.base.view.DordeniaBasePanel;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarButton;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.session.controller.OSessionController;
import com.dordenia.framework.session.model.OSessionModel;
import com.dordenia.framework.session.widget.view.OLoginUserLabel;
import com.dordenia.framework.session.widget.view.ResetPwdPanel;
import com.dordenia.framework.user.data.DordeniaUser;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OPasswordField;
import com.dordenia.framework.widget.basic.OUserHeadIcon;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * 登录/解锁会话面板
 */
public class OSessionPanel extends DordeniaBasePanel {
	private OUserHeadIcon			headPanel;

	private JLabel					labelPassowrd;

	// 控制器
	private OSessionController		controller;
	// 数据模型
	private OSessionModel			model;
	/**
	 * Cached background shape, rebuilt by paintComponent only when the panel size changes.
	 */
	private Area					panelArea;

	/**
	 * These sizes come from global base sizes in initComponents; calParameters later replaces
	 * btnWidth with the OK button's default width.
	 */
	private int						headWidth;
	private int						headHeight;
	private int						space;										// 间隔
	private int						compHeight;
	private int						btnWidth;
	private int						btnHeight;

	/**
	 * Bounds of the lower block; its y limits the logo area and its width drives every row width
	 * in calParameters.
	 */
	private Rectangle				pLeftBottomRect;
	/**
	 * Transparent, null-layout container that receives every component registered through
	 * setCompParams.
	 */
	private JPanel					pLeftBottom;

	/**
	 * Initial text of the status label before any state update replaces it.
	 */
	private String					passwordError;
	private Icon					errIcon;

	private OHref					hrefForgetPwd;

	protected OTaskbarButton		taskbarExit;
	protected OTaskbarButton		taskbarMinimize;
	private OTaskbarButton			taskbarKeyboard;

	/**
	 * Cast to BufferedImage so width and height need no image observer; a non-buffered global
	 * image would throw ClassCastException here.
	 */
	private BufferedImage			image;

	private Icon					okIcon;
	private ImageIcon				loadingIcon;
	/**
	 * Assigned by showFindAnswer; the reset panel's close override reads it to reach its own
	 * frame.
	 */
	private OBaseFrameExecuter		frameExecuter;

	/**
	 * 构造函数
	 */
	public OSessionPanel() {
		initTestPanel();
	}

	/**
	 * Order matters: calParameters reads the sizes, block rectangle and components set by
	 * initComponents, and addComponents consumes the rectangles that calParameters registers.
	 */
	private void initTestPanel() {
		uIAdapterUtil = UIAdapterUtil.getInstance();
		// 创建模型
		model = new OSessionModel();
		// 创建控制器
		controller = new OSessionController(this, model);

		setLayout(null);

		// The controller receives this panel's mouse, motion and key events directly.
		addMouseListener(controller);
		addMouseMotionListener(controller);
		addKeyListener(controller);

		// 增加模型侦听器
		model.addChangeListener(controller);

		image = (BufferedImage) UIAdapterUtil.getInstance().getGlobalImage("/basic/logo/launch_special.png");

		// 初始化组件
		initComponents();

		// 计算各组件矩形区域
		calParameters();

		// 增加组件
		addComponents();
	}

	/**
	 * setLoginState only queues its label change, so when called on the event dispatch thread the
	 * "login" action runs before the loading text appears.
	 */
	public void login() {
		setLoginState(true);
		getActionMap().get("login").actionPerformed(null);
	}

	public void unlock() {
		setLoginState(true);
		getActionMap().get("unLock").actionPerformed(null);
	}

	public void exitDordenia() {
		getActionMap().get("exitDordenia").actionPerformed(null);
	}

	public void minDordenia() {
		getActionMap().get("minDordenia").actionPerformed(null);
	}

	public void showKeyboard() {
		getActionMap().get("showKeyboard").actionPerformed(null);
	}

	/**
	 * true shows the loading icon and text and disables the password field, OK button and link;
	 * false shows the error icon with the model's message and re-enables them. The label is made
	 * visible in both cases.
	 */
	public void setLoginState(final boolean state) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				boolean realstate = state == true ? false : true;
				if (state) {
					getLabelPassowrd().setIcon(loadingIcon);
					getLabelPassowrd().setText("登录中，请稍等...");
					getLabelPassowrd().setVisible(true);
				} else {
					getLabelPassowrd().setIcon(errIcon);
					getLabelPassowrd().setText(getModel().getErrorMessage());
					getLabelPassowrd().setVisible(true);
				}
				getModel().getPassword().setEnabled(realstate);
				getModel().getBtnOk().setEnabled(realstate);
				hrefForgetPwd.setEnabled(realstate);
			}
		};
		// Queued so callers on other threads can change the UI; the runnable reads the model's
		// error message when it runs, not when it is queued.
		SwingUtilities.invokeLater(run);
	}

	/**
	 * Unlike the other status updates, this runs on the calling thread without invokeLater.
	 */
	public void loginSuccess() {
		getLabelPassowrd().setIcon(okIcon);
		getLabelPassowrd().setText("密码验证通过。");
		getLabelPassowrd().setVisible(true);
	}

	/**
	 * 显示登陆过程进度信息
	 * 
	 * @param msg 进度信息
	 */
	public void showLoginProcess(final String msg) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				getLabelPassowrd().setIcon(loadingIcon);
				getLabelPassowrd().setText(msg);
				getLabelPassowrd().setVisible(true);
			}
		});
	}

	@Override
	public void paintComponent(Graphics g) {
		// The Area is reused until the panel is resized, so it is not rebuilt on every repaint.
		if (panelArea == null || !panelArea.getBounds().equals(new Rectangle(0, 0, getWidth(), getHeight()))) {
			Rectangle r = new Rectangle(0, 0, getWidth(), getHeight());
			panelArea = new Area(r);
			r = null;
		}
		// The same colour is used at both ends, so the gradient fill paints a solid background.
		OriPainter.gradientFillArea(g, panelArea,
				uIAdapterUtil.getGlobalColor("DEEP_BLUE"),
				uIAdapterUtil.getGlobalColor("DEEP_BLUE"), true);

		// Centres the logo vertically in the space above the lower block, then adds a configured
		// offset; e.g. block y 400 and logo height 100 give (400-100)/2 = 150 plus the offset.
		int top = (int) ((pLeftBottomRect.getY() - image.getHeight()) / 2.0)
				+ uIAdapterUtil.getGlobalBaseSize("LAUNCH_LOGO_TOP_ADD");
		Rectangle logoRect = new Rectangle((getWidth() - image.getWidth()) / 2,
				top, image.getWidth(), image.getHeight());
		Area logoArea = new Area(logoRect);
		OriPainter.drawFitImageEx(g, image, logoArea);
		logoRect = null;
		logoArea = null;

		// Children are painted explicitly after the background and logo so they appear on top.
		super.paintChildren(g);
	}

	/**
	 * @return errIcon
	 */
	public Icon getErrIcon() {
		// Returns the model's icon, which initComponents set to the same errIcon instance.
		return model.getErrIcon();
	}

	public String getPassword() {
		return String.valueOf(model.getPassword().getPassword());
	}

	/**
	 * Because the error state is queued, on the event dispatch thread it shows the message stored
	 * by model.setError on the next line.
	 */
	public void setError(int errno, String errorMessage) {
		setLoginState(false);
		model.setError(errno, errorMessage);
		model.getPassword().requestFocus();
	}

	public void setLabelUserName(String userName) {
		model.getLabelUserName().setUser(userName);
	}

	/**
	 * Current state and error number are cleared before switching to LOCKED.
	 */
	public void setLock() {
		model.setCurstate(null);
		model.setErrorNo(0);
		model.setState(OSessionModel.SessionState.LOCKED);
	}

	/**
	 * Decodes the stored head image bytes when present; otherwise uses the default head image.
	 */
	public void setUser(DordeniaUser user) {
		if (user.getUserhead() != null) {
			headPanel.setImage(OFileTool.bytesToImage(user.getUserhead()));
		} else {
			headPanel.setImage(uIAdapterUtil
					.getGlobalImage("/basic/head/head.png"));
		}
		model.setUser(user);
	}

	/**
	 * 初始化组件
	 */
	public void initComponents() {
		headWidth = uIAdapterUtil.getGlobalBaseSize("HEADICON_WIDTH");
		headHeight = uIAdapterUtil.getGlobalBaseSize("HEADICON_HEIGHT");
		space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		compHeight = uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");
		btnWidth = uIAdapterUtil
				.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
		btnHeight = uIAdapterUtil
				.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");

		pLeftBottomRect = uIAdapterUtil
				.getGlobalBlockParams("LOGIN.LOGIN_ALIGN");

		Font textFont = uIAdapterUtil.getGlobalFont("APPLICATIOIN_FONT");
		Font smallFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
		Color textColor = uIAdapterUtil.getGlobalColor("WHITE");

		// Both button captions and both password prompts are kept in the model so login and unlock
		// modes can switch between them.
		model.setLogin(uIAdapterUtil.getGlobalString("Login_Button_Login"));
		model.setUnLock(uIAdapterUtil.getGlobalString("Login_Button_Unlock"));
		model.setInputPasswordLogin(uIAdapterUtil
				.getGlobalString("Login_Tip_InputPassword"));
		model.setInputPasswordUnlock(uIAdapterUtil
				.getGlobalString("Login_Tip_InputPasswordUnlock"));
		passwordError = uIAdapterUtil.getGlobalString("Login_Tip_PassowrdError");

		pLeftBottom = new JPanel();
		pLeftBottom.setOpaque(false);
		pLeftBottom.setLayout(null);

		headPanel = new OUserHeadIcon();

		// The name label, OK button and password field are held by the model, and this class reads
		// them back through its getters.
		model.setLabelUserName(new OLoginUserLabel());

		model.getLabelUserName().setFont(textFont);
		model.getLabelUserName().setFontEx(textFont, smallFont, space);
		model.getLabelUserName().setForeground(textColor);

		textFont = uIAdapterUtil.getGlobalFont("BODY_FONT");

		model.setBtnOk(new OButtonEx(model.getLogin(),
				OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.DARKBACKGROUND));
		// The controller tells the OK button apart from the link by its action command.
		model.getBtnOk().setActionCommand("LOGOING");
		model.getBtnOk().addActionListener(controller);

		model.setPassword(new OPasswordField());
		model.getPassword().addInputClearListener(controller);
		model.getPassword().setCaption(model.getInputPasswordLogin());
		model.getPassword().addKeyListener(controller);

		textFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");

		// Hidden until setLoginState, showLoginProcess or loginSuccess shows it.
		labelPassowrd = new JLabel(passwordError);
		getLabelPassowrd().setForeground(
				uIAdapterUtil.getGlobalColor("ALERT_ORANGE"));
		getLabelPassowrd().setFont(textFont);
		getLabelPassowrd().setVisible(false);

		Image errInput = uIAdapterUtil
				.getGlobalImage("/basic/widget/input_error.png");

		errIcon = new ImageIcon(errInput);
		model.setErrIcon(errIcon);

		okIcon = new ImageIcon(
				uIAdapterUtil.getGlobalImage("/basic/widget/input_ok.png"));
		// The loading GIF is resolved as a class-path resource URL rather than through
		// getGlobalImage.
		URL resource = this.getClass().getResource(
				uIAdapterUtil.getGlobalImagePath("/basic/widget/checking.gif"));
		loadingIcon = new ImageIcon(resource);

		hrefForgetPwd = new OHref("忘记密码？");
		hrefForgetPwd.getHrefModel().setHoverColor(
				uIAdapterUtil.getGlobalColor("ALERT_ORANGE"));
		hrefForgetPwd.getHrefModel().setNormalColor(
				uIAdapterUtil.getGlobalColor("WHITE"));
		hrefForgetPwd.setFont(textFont);
		hrefForgetPwd.setActionCommand("findpwd");
		hrefForgetPwd.addActionListener(controller);

		// TaskbarButton
		taskbarExit = new OTaskbarButton();
		Image icon = uIAdapterUtil.getGlobalImage("/desktop/taskbar/exit.png");
		taskbarExit.setIcon(icon);
		taskbarExit.setToolTipText(uIAdapterUtil
				.getGlobalString("Shortcut_Label_Exit"));
		// isMetaDown is true for a right-button release, so only other buttons trigger exit; the
		// minimise and keyboard buttons follow the same rule.
		taskbarExit.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isMetaDown()) {
					return;
				}
				exitDordenia();
			}
		});

		taskbarMinimize = new OTaskbarButton();
		icon = uIAdapterUtil.getGlobalImage("/desktop/taskbar/mincydow.png");
		taskbarMinimize.setIcon(icon);
		taskbarMinimize.setToolTipText(uIAdapterUtil
				.getGlobalString("Widget_Tip_MinDordenia"));
		taskbarMinimize.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isMetaDown()) {
					return;
				}
				minDordenia();
			}
		});

		taskbarKeyboard = new OTaskbarButton();
		icon = uIAdapterUtil.getGlobalImage("/desktop/taskbar/keyboard.png");
		taskbarKeyboard.setIcon(icon);
		taskbarKeyboard.setToolTipText(uIAdapterUtil
				.getGlobalString("Widget_Tip_Keyboard"));
		taskbarKeyboard.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isMetaDown()) {
					return;
				}
				showKeyboard();
			}
		});

		// Taskbar buttons go directly on this panel, not the lower block; setBoundsTaskbar
		// positions them.
		add(taskbarExit);
		add(taskbarMinimize);
		add(taskbarKeyboard);
	}

	/**
	 * 计算各组件矩形区域
	 */
	public void calParameters() {
		// head panel
		Rectangle headPanelRect = new Rectangle(space, space, headWidth,
				headHeight);
		// setCompParams only records the rectangle; addComponents applies it.
		setCompParams(headPanel, headPanelRect);

		// user name
		int height = uIAdapterUtil.getStringH(model.getLabelUserName().getFont());
		// Places the name so its bottom sits 2*space above the password field; e.g. space 10, head
		// height 80, comp height 30, text height 20 give y = 10+80-30-20-20 = 20, bottom 40, with
		// the field top at 60.
		Rectangle labelUserNameRect = new Rectangle(space * 3 + headWidth,
				space + headHeight - compHeight - 2 * space - height,
				pLeftBottomRect.width - space * 3 - headWidth, height);
		setCompParams(model.getLabelUserName(), labelUserNameRect);

		int widthHrefFindPwd = UIAdapterUtil.getInstance().getStringW(
				hrefForgetPwd.getFont(), hrefForgetPwd.getText());

		// Button ok
		btnWidth = model.getBtnOk().getDefaultSize().width;
		// Bottom-aligns the button with the head image; its x leaves room for the link plus one
		// space between them and one space at the right edge.
		Rectangle btnOkRect = new Rectangle(pLeftBottomRect.width - space * 2
				- btnWidth - widthHrefFindPwd, space + headHeight - btnHeight,
				btnWidth, btnHeight);
		setCompParams(model.getBtnOk(), btnOkRect);

		// Forget password link
		Rectangle hrefpwdRect = new Rectangle(btnOkRect.x + btnOkRect.width
				+ space, btnOkRect.y, widthHrefFindPwd, compHeight);
		setCompParams(hrefForgetPwd, hrefpwdRect);

		// PasswordField
		Rectangle passwordRect = new Rectangle(space * 3 + headWidth, space
				+ headHeight
				- compHeight,
				pLeftBottomRect.width - headWidth - space * 6 - btnWidth
						- widthHrefFindPwd, compHeight);
		setCompParams(model.getPassword(), passwordRect);

		// label
		Rectangle labelPasswordRect = new Rectangle(space * 3 + headWidth,
				space + headHeight, pLeftBottomRect.width - headWidth - space
						* 6 - 2 * btnWidth, compHeight);
		setCompParams(getLabelPassowrd(), labelPasswordRect);
	}

	/**
	 * 加入组件
	 */
	@Override
	public void addComponents() {
		// Each registered rectangle is applied to its component and the component is moved into
		// the lower block; the registrations are then cleared through clearMapComponents.
		pLeftBottom.setBounds(pLeftBottomRect);

		Map<JComponent, Object> map = getCompMap();
		Iterator<Map.Entry<JComponent, Object>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<JComponent, Object> entry = it.next();
			JComponent comp = entry.getKey();
			comp.setBounds((Rectangle) entry.getValue());
			pLeftBottom.add(comp);
		}

		map = null;
		clearMapComponents();

		add(pLeftBottom);

		// Add taskbar button
		add(taskbarKeyboard);
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		// Every resize re-runs setBoundsTaskbar, which anchors the buttons to the new height.
		super.setBounds(x, y, width, height);
		setBoundsTaskbar();
	}

	/**
	 * Lays the buttons left to right from x = 2*space, one space apart, 10 pixels above the bottom
	 * edge; with space 10 and 32-pixel icons, x is 20, 62 and 104.
	 */
	public void setBoundsTaskbar() {
		Image icon = taskbarExit.getIcon();
		int imageW = icon.getWidth(null);
		int imageH = icon.getHeight(null);
		int offsetx = space * 2;
		int offsety = getHeight() - imageH - 10;
		taskbarExit.setBounds(offsetx, offsety, imageW, imageH + space);
		offsetx += imageW;
		offsetx += space;

		icon = taskbarMinimize.getIcon();
		imageW = icon.getWidth(null);
		imageH = icon.getHeight(null);
		taskbarMinimize.setBounds(offsetx, offsety, imageW, imageH + space);
		offsetx += imageW;
		offsetx += space;

		icon = taskbarKeyboard.getIcon();
		imageW = icon.getWidth(null);
		imageH = icon.getHeight(null);
		taskbarKeyboard.setBounds(offsetx, offsety, imageW, imageH + space);
	}

	/**
	 * Opens a fixed-size internal frame for resetting the current model user's password.
	 */
	public void showFindAnswer() {
		int dialogWidth = uIAdapterUtil
				.getGlobalBaseSize("PWDRESET_DIALOG_WIDTH");
		int dialogHeight = uIAdapterUtil
				.getGlobalBaseSize("PWDRESET_DIALOG_HEIGHT");

		final ONormalFrame dialog = new ONormalFrame("重置密码", "showFindAnswer",
				false, new boolean[] { true, true, false });
		dialog.setSize(dialogWidth, dialogHeight);
		dialog.setMaximizable(false);
		dialog.setIconifiable(false);
		dialog.setFrameIconShowed(false);

		final ResetPwdPanel resetPanel = new ResetPwdPanel(model.getUser()) {
			@Override
			public void close() {
				frameExecuter.getFrame().close();
			}
		};

		// A close request only closes the frame when the reset panel allows it. The hook is
		// disabled before the second close call so that call does not re-enter doBeforeClose.
		frameExecuter = new OBaseFrameExecuter() {

			@Override
			public void doBeforeClose() {
				if (resetPanel.canClose()) {
					setDoBeforeCloseEnabled(false);
					getFrame().close();
				}
			}

			@Override
			public void doAfterClose() {

			}
		};
		// frameExecuter is assigned before the frame opens, so the reset panel's close override
		// finds it set; a later call replaces it.
		dialog.setFrameExecuter(frameExecuter);

		dialog.setWorkPane(resetPanel);
		dialog.open();

		dialog.lockSystem(true);
	}

	// ----------------------------------------------------------------
	// BEGIN: GETTERS / SETTERS
	// ----------------------------------------------------------------

	/**
	 * @return labelPassowrd
	 */
	public JLabel getLabelPassowrd() {
		return labelPassowrd;
	}

	public OSessionModel getModel() {
		return model;
	}

	// ----------------------------------------------------------------
	// FINISH: GETTERS / SETTERS
	// ----------------------------------------------------------------

}
