/*
 * The login and unlock screen: it builds its widgets once, then lays them out inside one block
 * (pLeftBottom) whose contents depend on whether the model needs a password. initComponents must
 * run before calParameters, which records each widget's bounds through setCompParams;
 * addComponents then applies those bounds from getCompMap and clears the map. OSessionController
 * gets mouse, key, button and model-change events. The login, unlock, exit, minimize and keyboard
 * operations run named actions from the panel's ActionMap. A shared OWaitCycleLabel shows
 * progress, error or success text, mostly updated on the Swing event thread through invokeLater.
 */
package com.dordenia.framework.session.view;

import com.dordenia.framework.base.view.DordeniaBasePanel;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarButton;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.session.controller.OSessionController;
import com.dordenia.framework.session.model.OSessionModel;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.user.view.ForgetpwdFrame;
import com.dordenia.framework.user.view.NetworkProxyFrame;
import com.dordenia.framework.user.view.UserCloudFrameFactory;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OPasswordField;
import com.dordenia.framework.widget.basic.OUserHeadIcon;
import com.dordenia.framework.widget.basic.OWaitCycleLabel;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * 登录主界面
 */
public class OSessionPanel extends DordeniaBasePanel {
	
	/**
	 * User avatar; clicking it unlocks only when the model reports that no password is needed.
	 */
	private OUserHeadIcon headPanel;
	/**
	 * Line under the user name: the ID text in LOGOUT state with a non-empty user id, otherwise
	 * the lock text.
	 */
	private JLabel lineNearName;
	
	/**
	 * Shared status area, a spinner plus a label, used for the "logging in", error, progress and
	 * success messages.
	 */
	private OWaitCycleLabel cycleLabel;
	
	private JLabel labelStatement;
	
	private OSessionController controller;
	
	private OSessionModel model;
	
	/**
	 * Background fill area, cached and rebuilt in paintComponent only when the panel size changes.
	 */
	private Area panelArea;
	
	/**
	 * Metrics read in initComponents; btnWidth is later replaced in calParameters by the login
	 * button's default width.
	 */
	private int headWidth;
	private int headHeight;
	private int space;
	private int compHeight;
	private int btnWidth;
	private int btnHeight;
	
	/**
	 * Bounds of the login block in panel coordinates; the child bounds computed in calParameters
	 * are relative to it, and its y also places the logo.
	 */
	private Rectangle pLeftBottomRect;
	private JPanel pLeftBottom;
	
	//密码错误
	private String passwordError;
	/**
	 * Also handed to the model, which returns it through getErrIcon.
	 */
	private Icon errIcon;
	
	private OHref hrefForgetPwd;
	private OHref hrefNetworkProxy;
	
    protected OTaskbarButton taskbarExit;
    //最小化
    protected OTaskbarButton taskbarMinimize;
    //显示软键盘
    private OTaskbarButton taskbarKeyboard;
    
    

	/**
	 * Launch logo; the cast in initTestPanel requires the global image loader to return a
	 * BufferedImage for this path.
	 */
	private BufferedImage image;
	
	private Icon okIcon;
	
	public OSessionPanel() {
		// 初始化组件
		initTestPanel();
	}
	
    /**
     * The model and controller are created first because initComponents registers the controller
     * on the widgets, and calParameters reads the sizes and widgets that initComponents sets.
     */
    private void initTestPanel() {
    	uIAdapterUtil = UIAdapterUtil.getInstance();
    	model = new OSessionModel();
    	controller = new OSessionController(this, model);
    	this.setLayout(null);
    	
    	
    	// The controller is also registered as the model's change listener, so it hears both user
    	// input and model state changes.
    	this.addMouseListener(controller);
    	this.addMouseMotionListener(controller);
    	this.addKeyListener(controller);
    	
    	model.addChangeListener(controller);
    	
  
    
		image = (BufferedImage) UIAdapterUtil.getInstance()
				.getGlobalImage("/basic/logo/launch.png");
    	// 初始化面板中的组件
		initComponents();
	
		// 计算面板中组件的位置和参数
		// 此处主要根据文字长度计算组件大小
		calParameters();
		// 添加组件到面板中
		addComponents();
		
		
	}

	
	/**
	 * setLoginState only queues its UI change with invokeLater, so the "login" action runs first,
	 * synchronously, with a null event, and the busy display appears afterwards.
	 */
	public void login() {
		this.setLoginState(true);
		this.getActionMap().get("login").actionPerformed(null);
	}
	
	public void unlock() {
		this.setLoginState(true);
		this.getActionMap().get("unLock").actionPerformed(null);
	}

	/**
	 * These three delegates are called from the mouseReleased handlers of the taskbar buttons
	 * built in initComponents.
	 */
	public void exitDordenia() {
		this.getActionMap().get("exitDordenia").actionPerformed(null);
	}

	public void minDordenia() {
		this.getActionMap().get("minDordenia").actionPerformed(null);
	}
	
	public void showKeyboard() {
		this.getActionMap().get("showKeyboard").actionPerformed(null);
	}
	

	//登录中改变状态
	public void setLoginState(final boolean state) {
		// true shows the spinner with the "logging in" text and disables input. false shows the
		// model's error, unless the error is an unregistered user, where the status is hidden and
		// a dialog is shown instead.
		Runnable run = new Runnable() {

			@Override
			public void run() {
				
				// Equivalent to !state: input widgets are enabled exactly when not logging in.
				boolean realstate = (state == true)?false:true;
				if(state) {
					cycleLabel.getLabel().setIcon(null);
					cycleLabel.getCycle().setVisible(true);
					cycleLabel.getLabel().setText(uIAdapterUtil.getGlobalString("Login_Tip_Logining"));
					cycleLabel.getLabel().setVisible(true);
				}
				else {
					//如果错误是用户未知，那么不显示label和警告图片
					if(model.getErrorNo() == OSessionModel.LOGIN_USER_UNREGISTERED_CODE) {
						cycleLabel.getLabel().setVisible(false);
						cycleLabel.getCycle().setVisible(false);
					}
					else {
						cycleLabel.getLabel().setIcon(model.getErrIcon());
						cycleLabel.getCycle().setVisible(false);
						cycleLabel.getLabel().setText(model.getErrorMessage());
						cycleLabel.getLabel().setVisible(true);
					}
				}
				
				cycleLabel.revalidate();
				cycleLabel.repaint();
					
				// Password field, login button and both links are locked together, so no second
				// submission or dialog can start while state is true.
				getModel().getPassword().setEnabled(realstate);
				getModel().getBtnOk().setEnabled(realstate);
				hrefForgetPwd.setEnabled(realstate);
				hrefNetworkProxy.setEnabled(realstate);
				
			}
			
		};
		
		// Queued on the event thread, so callers on any thread can use it.
		SwingUtilities.invokeLater(run);

	}

    /**
     * Unlike the other status updates this is not queued with invokeLater, so the caller must
     * already be on the Swing event thread.
     */
    public void loginSuccess(){
		cycleLabel.getLabel().setIcon(okIcon);
		cycleLabel.getCycle().setVisible(false);
		cycleLabel.getLabel().setText(uIAdapterUtil.getGlobalString("Login_Tip_Pass"));
		cycleLabel.getLabel().setVisible(true);
		
		cycleLabel.revalidate();
		cycleLabel.repaint();
    }

    /**
     * Shows an intermediate message with the spinner; like setLoginState it is queued with
     * invokeLater.
     */
    public void showLoginProcess(final String msg){
	SwingUtilities.invokeLater(new Runnable(){
	    public void run(){
		cycleLabel.getLabel().setIcon(null);
		cycleLabel.getCycle().setVisible(true);
		cycleLabel.getLabel().setText(msg);
		cycleLabel.getLabel().setVisible(true);

		cycleLabel.revalidate();
		cycleLabel.repaint();
	    }
	});
    }

    /**
     * Fills the whole panel with one color, because both gradient ends are DEEP_BLUE. It then
     * centers the logo horizontally and places it midway in the space above the login block. For
     * example, with a block y of 500 and a logo 200 high, top = (500-200)/2 = 150 plus
     * LAUNCH_LOGO_TOP_ADD.
     */
    public void paintComponent(Graphics g) {
		// The area is built from the panel size and built again when that size changes.
		if (panelArea == null || !panelArea.getBounds().equals(new Rectangle(0, 0, getWidth(), getHeight()))) {
			Rectangle r = new Rectangle(0, 0, this.getWidth(), this.getHeight());
			panelArea = new Area(r);
			r = null;
		}

		OriPainter.gradientFillArea(g, panelArea, uIAdapterUtil.getGlobalColor("DEEP_BLUE"),
				uIAdapterUtil.getGlobalColor("DEEP_BLUE"), true);

		//绘制logo中心偏上插值
		int top = (int)((pLeftBottomRect.getY() - image.getHeight())/2.0) + uIAdapterUtil.getGlobalBaseSize("LAUNCH_LOGO_TOP_ADD");
		Rectangle logoRect = new Rectangle((this.getWidth() - image.getWidth())/2,top,image.getWidth(),image.getHeight());
		Area logoArea = new Area(logoRect);
		OriPainter.drawFitImageEx(g, image, logoArea);
		logoRect = null;
		logoArea = null;
		// Children are painted explicitly after the background and logo, so they appear on top.
		super.paintChildren(g);
	}
    
    
    public Icon getErrIcon() {
    	return model.getErrIcon();
    }

    /**
     * Converts the field's char array into a String for the caller.
     */
    public String getPassword() {
	return String.valueOf(model.getPassword().getPassword());
    }
    
    /**
     * Only the password-error and unregistered-user codes change anything; other codes are
     * ignored. setLoginState(false) queues a second runnable, which runs after model.setError in
     * this one, so it reads the new error.
     */
    public void setError(final int errno,final String errorMessage ) {
	Runnable run = new Runnable() {
	    public void run() {
		if (errno == OSessionModel.LOGIN_PASSWORDERROR_CODE){
		    setLoginState(false);
		    model.setError(errno, errorMessage);
		    // After a wrong password, focus returns to the password field for a retry.
		    model.getPassword().requestFocus();
		} else if (errno == OSessionModel.LOGIN_USER_UNREGISTERED_CODE) {
			setLoginState(false);
		    model.setError(errno, errorMessage);
		    showUserUnRegisteredDialog();
		} 
	    }
	};
	SwingUtilities.invokeLater(run);
    }

	/**
	 * Created lazily and reused; it is reopened only when closed, so repeated unregistered errors
	 * never stack several dialogs.
	 */
	private OBaseFrame unregisterAlertFrame;

	/**
	 * 显示未注册用户提示框
	 */
	private void showUserUnRegisteredDialog() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (unregisterAlertFrame == null) {
                    unregisterAlertFrame = UserCloudFrameFactory.createCheckedUserUnRegisteredFrame();
                    unregisterAlertFrame.setLockSystem(true);
                    unregisterAlertFrame.open();
                } else if(unregisterAlertFrame.isClosed()){
                    unregisterAlertFrame.setLockSystem(true);
                    unregisterAlertFrame.open();
                }
            }
        });
	}

	/**
	 * Clears the current state and error number before switching the model to LOCKED, so no
	 * earlier error stays in the model.
	 */
	public void setLock() {
		model.setCurstate(null);
		model.setErrorNo(0);
		model.setState(OSessionModel.SessionState.LOCKED);
	}
	
	/**
	 * 设置用户
	 * @param user 要显示的用户
	 */
	public void setUser(DordeniaCloudUser user) {
		// Refreshes avatar, name and ID line from the new user, then rebuilds the layout, because
		// needPassword decides which widgets exist.
		model.setUser(user);
		//修改 Model 对应的内容...
		if (model.getShowUserHead() != null && model.getShowUserHead().length > 0) {
			// Uses the user's head image bytes when non-empty, otherwise the default head image.
			headPanel.setImage(OFileTool.bytesToImage(model.getShowUserHead()));
		}
		else {
			headPanel.setImage(uIAdapterUtil.getGlobalImage("/basic/head/head.png"));
		}
		headPanel.setIsNeedClick(!model.needPassword());
		
		//用户姓名
		model.getLabelUserName().setText(model.getShowUserName());
		// Name link and avatar are clickable only in the no-password mode, where a click calls
		// unlock.
		model.getLabelUserName().setEnabled(!model.needPassword());
		
		if (model.getState().equals(OSessionModel.SessionState.LOGOUT) && user.getUserId() != null && !user.getUserId().isEmpty()) {
			lineNearName.setText(uIAdapterUtil.getGlobalString("Login_Label_DordeniaID") + user.getUserId());
		}
		else {
			lineNearName.setText(uIAdapterUtil.getGlobalString("Login_Label_Lock"));
		}
		
		
		//删除登录或解锁控件
		this.remove(pLeftBottom);
		// The block is emptied and removed so widgets from the previous mode, such as the password
		// row, do not remain.
		pLeftBottom.removeAll();
		this.remove(taskbarKeyboard);
		
		// Stale map entries are dropped before calParameters records the new set, so addComponents
		// adds only the current widgets.
		this.clearMapComponents();
		
		this.calParameters();//重新计算参数
		
		this.addComponents();//重新添加组件
	}

	/**
	 * Only the three taskbar buttons are added to the panel here; every other widget reaches the
	 * screen through calParameters and addComponents.
	 */
	public void initComponents() {
		headWidth = uIAdapterUtil.getGlobalBaseSize("HEADICON_WIDTH");
		headHeight = uIAdapterUtil.getGlobalBaseSize("HEADICON_HEIGHT");
		space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		compHeight = uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");
		btnWidth = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
		btnHeight = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");

		
		pLeftBottomRect = uIAdapterUtil.getGlobalBlockParams("LOGIN.LOGIN_ALIGN");

		Font textFont = uIAdapterUtil.getGlobalFont("APPLICATIOIN_FONT");
		Font smallFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
		Color textColor = uIAdapterUtil.getGlobalColor("WHITE");

		
		// Texts for both login and unlock modes are stored in the model, so the controller can
		// switch the button and caption for the current mode.
		model.setLogin(uIAdapterUtil.getGlobalString("Login_Button_Login"));
		model.setUnLock(uIAdapterUtil.getGlobalString("Login_Button_Unlock"));
		model.setInputPasswordLogin(uIAdapterUtil.getGlobalString("Login_Tip_InputPassword"));
		model.setInputPasswordUnlock(uIAdapterUtil.getGlobalString("Login_Tip_InputPasswordUnlock"));
		passwordError = uIAdapterUtil.getGlobalString("Login_Tip_PassowrdError");

		pLeftBottom = new JPanel();
		pLeftBottom.setOpaque(false);
		pLeftBottom.setLayout(null);

		// Anonymous subclasses override mouseClicked to unlock directly when no password is
		// needed.
		headPanel = new OUserHeadIcon() {
			public void mouseClicked(MouseEvent e) {
				if (!model.needPassword()) unlock();
			}
		};
		lineNearName = new JLabel();
		lineNearName.setFont(smallFont);
		lineNearName.setForeground(textColor);

		//用户名
		model.setLabelUserName(new OHref() {
			public void mouseClicked(MouseEvent e) {
				if (!model.needPassword()) unlock();
			}
		});
		
		model.getLabelUserName().setShowLine(false);
		model.getLabelUserName().setFont(textFont);
		model.getLabelUserName().getHrefModel().setNormalColor(textColor);
		model.getLabelUserName().getHrefModel().setDiabledColor(textColor);
		
		//登录按钮
		model.setBtnOk(new OButtonEx(model.getLogin(), 
						OButtonExModel.ButtonLevel.FUNCTION,
						OButtonExModel.ButtonUsage.DARKBACKGROUND));
		// The controller receives this button's action under the command LOGOING, and the two
		// links' actions under findpwd and networkproxy.
		model.getBtnOk().setActionCommand("LOGOING");
		model.getBtnOk().addActionListener(controller);

		//密码输入框
		model.setPassword(new OPasswordField());
		model.getPassword().addInputClearListener(controller);
		model.getPassword().setCaption(model.getInputPasswordLogin());
		model.getPassword().addKeyListener(controller);
		
		// From here on, textFont is the small description font for the status, statement and
		// links.
		textFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
		//密码错误
		cycleLabel = new OWaitCycleLabel();
		cycleLabel.getLabel().setText(passwordError);
		cycleLabel.getLabel().setForeground(uIAdapterUtil.getGlobalColor("ALERT_ORANGE"));
		cycleLabel.getLabel().setFont(textFont);
		cycleLabel.getLabel().setVisible(false);
		
		cycleLabel.getCycle().setForeColor(uIAdapterUtil.getGlobalColor("ALERT_ORANGE"));
		int size = uIAdapterUtil.getGlobalBaseSize("WAITCYCLE_SIZE");
		cycleLabel.getCycle().setSize(size, size);
		cycleLabel.getCycle().setPreferredSize(new Dimension(size,size));
		cycleLabel.getCycle().setVisible(false);

		//云协议
		labelStatement = new JLabel(
				"<html>"
						+ uIAdapterUtil.getGlobalString("Global_Cloud_Statement")
						+ "</html>");
		labelStatement.setFont(textFont);
		labelStatement.setForeground(uIAdapterUtil.getGlobalColor("DEEP_BLUE2"));
		labelStatement.setHorizontalAlignment(SwingConstants.LEFT);
		labelStatement.setVerticalAlignment(SwingConstants.TOP);
		
		//获得错误图片，作为输入错误的提示
		Image errInput = uIAdapterUtil.getGlobalImage("/basic/widget/input_error.png");
		errIcon = new ImageIcon(errInput);
		model.setErrIcon(errIcon);
				
		okIcon = new ImageIcon(uIAdapterUtil.getGlobalImage("/basic/widget/input_ok.png"));
		
		hrefForgetPwd = new OHref(uIAdapterUtil.getGlobalString("Login_Button_ForgetPwd"));
		hrefForgetPwd.getHrefModel().setHoverColor(uIAdapterUtil.getGlobalColor("ALERT_ORANGE"));
		hrefForgetPwd.getHrefModel().setNormalColor(uIAdapterUtil.getGlobalColor("WHITE"));
		hrefForgetPwd.setFont(textFont);
		hrefForgetPwd.setActionCommand("findpwd");
		hrefForgetPwd.addActionListener(controller);
		
		hrefNetworkProxy = new OHref(uIAdapterUtil.getGlobalString("NetworkProxy_Title_NetworkProxy"));
		hrefNetworkProxy.getHrefModel().setHoverColor(uIAdapterUtil.getGlobalColor("ALERT_ORANGE"));
		hrefNetworkProxy.getHrefModel().setNormalColor(uIAdapterUtil.getGlobalColor("WHITE"));
		hrefNetworkProxy.setFont(textFont);
		hrefNetworkProxy.setActionCommand("networkproxy");
		hrefNetworkProxy.addActionListener(controller);
		
		//关闭按钮
        taskbarExit = new OTaskbarButton();
		Image icon = uIAdapterUtil.getGlobalImage("/desktop/taskbar/exit.png");
		taskbarExit.setIcon(icon);
		taskbarExit.setToolTipText(uIAdapterUtil.getGlobalString("Shortcut_Label_Exit"));
		// isMetaDown is true for the right mouse button, so right-clicks on the taskbar buttons do
		// nothing.
		taskbarExit.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isMetaDown()) {
					return;
				}

				exitDordenia();
			}
		});
		
		//最小化按钮
		taskbarMinimize = new OTaskbarButton();
		icon = uIAdapterUtil.getGlobalImage("/desktop/taskbar/mincydow.png");
		taskbarMinimize.setIcon(icon);
		taskbarMinimize.setToolTipText(uIAdapterUtil.getGlobalString("Widget_Tip_MinDordenia"));
		taskbarMinimize.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isMetaDown()) {
					return;
				}
				minDordenia();
			}
		});
		
		//显示软键盘
		taskbarKeyboard = new OTaskbarButton();
		icon = uIAdapterUtil.getGlobalImage("/desktop/taskbar/keyboard.png");

		taskbarKeyboard.setIcon(icon);
		taskbarKeyboard.setToolTipText(uIAdapterUtil.getGlobalString("Widget_Tip_Keyboard"));
		taskbarKeyboard.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isMetaDown()) {
					return;
				}
				showKeyboard();
			}
		});
		
		// These buttons sit directly on the panel, positioned by setBoundsTaskbar rather than
		// inside the login block.
		this.add(taskbarExit);
		this.add(taskbarMinimize);
		this.add(taskbarKeyboard);
	}

	/**
	 * In password mode the row is laid out right to left from the block's right edge. Example:
	 * width 600, space 5, avatar 80, button 100, links 60 and 70: proxy link x=530, forgot link
	 * x=460, button x=355, password x=95 with width 255, which ends 5 px before the button. The
	 * error label goes below the row, and offsetY moves up one row so the ID and name lines sit
	 * above it.
	 */
	public void calParameters() {
		int lsHeight = 0;
		//云服务条款
		lsHeight = UIAdapterUtil.getInstance().getStringH(labelStatement.getFont());
		Rectangle labelStatementRect= new Rectangle(space, space + headHeight + compHeight,
				pLeftBottomRect.width - 2 * space, lsHeight * 2);
		setCompParams(labelStatement, labelStatementRect);

		//用户头像区域
		Rectangle headPanelRect = new Rectangle(space, space, headWidth, headHeight);
		setCompParams(headPanel, headPanelRect);

		int offsetY = space + headHeight;
		if (model.needPassword()) {
			int offsetx = pLeftBottomRect.width;

			int widthHrefFindPwd = UIAdapterUtil.getInstance().getStringW(hrefForgetPwd.getFont(), hrefForgetPwd.getText());
			int widthNetworkProxy = UIAdapterUtil.getInstance().getStringW(hrefNetworkProxy.getFont(), hrefNetworkProxy.getText());
			
			//网络设置
			offsetx -= widthNetworkProxy;
			Rectangle networkProxyRect = new Rectangle(offsetx, offsetY - btnHeight, widthNetworkProxy, compHeight);
			setCompParams(hrefNetworkProxy, networkProxyRect);
			
			//忘记密码
			offsetx -= widthHrefFindPwd;
			offsetx -= space * 2;
			Rectangle hrefpwdRect = new Rectangle(offsetx, networkProxyRect.y, widthHrefFindPwd, compHeight);
			setCompParams(hrefForgetPwd, hrefpwdRect);
			
			//登录按钮
			btnWidth = model.getBtnOk().getDefaultSize().width;
			offsetx -= btnWidth;
			offsetx -= space;
			Rectangle btnOkRect = new Rectangle(offsetx, networkProxyRect.y, btnWidth, btnHeight);			
			setCompParams(model.getBtnOk(), btnOkRect);

			//密码输入框
			Rectangle passwordRect =
					new Rectangle(space*3 + headWidth, offsetY - compHeight,
							pLeftBottomRect.width - headWidth - space*7 - btnWidth - widthHrefFindPwd - widthNetworkProxy,
							compHeight);
			setCompParams(model.getPassword(), passwordRect);

			//密码错误cycleLabel
			labelPwdArea = new Rectangle(space*3 + headWidth,offsetY,pLeftBottomRect.width - headWidth - 2 * space,compHeight);
			setCompParams(cycleLabel,labelPwdArea);
			
			offsetY -= compHeight;
		}

		//云帐号
		int height = UIAdapterUtil.getInstance().getStringH(lineNearName.getFont());
		// ID line sits 2*space plus its text height above offsetY; the user name goes the same
		// distance above that.
		offsetY -= space * 2 + height;
		Rectangle dordeniaIdRect = new Rectangle(space * 3 + headWidth, offsetY,
				pLeftBottomRect.width - space * 3 - headWidth, height);
		setCompParams(lineNearName, dordeniaIdRect);

		//用户名
		height = UIAdapterUtil.getInstance().getStringH(model.getLabelUserName().getFont());
		// Name width is measured from the text, so the link's clickable area matches the visible
		// name.
		int width = UIAdapterUtil.getInstance().getStringW(model.getLabelUserName().getFont(), model.getShowUserName());
		Rectangle labelUserNameRect = new Rectangle(space * 3 + headWidth, offsetY - 2 * space - height, width, height);
		setCompParams(model.getLabelUserName(), labelUserNameRect);

	}

	@Override
    public void addComponents() {
		// Every recorded widget gets its bounds and is added to the block; the map is then
		// cleared, so calling this again without calParameters adds nothing.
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
		

		this.add(pLeftBottom);
		// Re-added because setUser removes the keyboard button before rebuilding.
		this.add(taskbarKeyboard);	//显示键盘
	}
    
    /**
     * Any resize moves the taskbar buttons, which are anchored to the bottom edge.
     */
    public void setBounds(int x,int y,int width,int height) {
    	super.setBounds(x,y,width,height);
    	setBoundsTaskbar();
    }
    
    /**
     * Buttons run left to right from x = 2*space, each x step being icon width + 3*space; with
     * space 5 and 20 px icons, x is 10, 45 and 80. Exit and minimize sit 10 px above the bottom.
     * The keyboard button is 2*space taller and shifted up by half the height difference, so it
     * shares minimize's vertical center.
     */
    public void setBoundsTaskbar(){
		Image icon = taskbarExit.getIcon();
		int imageW = icon.getWidth(null);
		int imageH = icon.getHeight(null);
		int offsetx = space * 2;
		int offsety = getHeight() - imageH - 10;
		taskbarExit.setBounds(offsetx, offsety, imageW + space * 2, imageH);
		
		offsetx += imageW;
		offsetx += space;
		offsetx += space * 2;
		
		icon = taskbarMinimize.getIcon();
		imageW = icon.getWidth(null);
		imageH = icon.getHeight(null);
		taskbarMinimize.setBounds(offsetx, offsety, imageW + space * 2, imageH);
		
		//软键盘
		offsetx += imageW;
		offsetx += space;
		offsetx += space * 2;
		
		icon = taskbarKeyboard.getIcon();
        imageW = icon.getWidth(null);
        imageH = icon.getHeight(null) + space * 2;
        offsety = getHeight() - (taskbarMinimize.getBounds().height - imageH) / 2 - imageH - 10;
        taskbarKeyboard.setBounds(offsetx, offsety, imageW + space * 2, imageH);
    }
    
	/**
	 * Opens the forgot-password frame. An unregistered-user result shows the shared dialog in any
	 * state; other results are ignored in LOGOUT. On completion the new encrypted password is set
	 * on the current user and a cloud login by mobile number is tried. A returncode other than 1
	 * is only logged, and the local user is updated in either case.
	 */
	public void showFindAnswer() {
	    final ForgetpwdFrame forgetpwdFrame = new ForgetpwdFrame();
	    forgetpwdFrame.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
		    if (e.getActionCommand().equals("user_unregistered")) {
				showUserUnRegisteredDialog();
				return;
			}
		    
		    //注销状态下不处理
		    if (model.getState().equals(OSessionModel.SessionState.LOGOUT)) return;
		    
		    if (e.getActionCommand().equals("complete_forgetpwd")) {
			CloudUserManageService cloudUserManageService 
			    = CloudUserManageService.getInstance();
			
			DordeniaCloudUser dordeniaCloudUser = cloudUserManageService.getCurrentUser();
			//更改密码和之前不一样了.
			dordeniaCloudUser.setPassword(forgetpwdFrame.getEncryptNewPass());
			
			//在同步本地之前进行云登录
			JSONObject retObj = cloudUserManageService.loginByMobileToCloud(
								dordeniaCloudUser.getMobile(), 
								forgetpwdFrame.getEncryptNewPass()
								);
			int returncode = retObj.optInt("returncode");
			if(returncode != 1) {
			    OriLog.getLogger(getClass()).error("dordenia cloud user login failed : " + returncode + " " + retObj.optString("returnmsg"));
			}
			
			//更新本地数据
			cloudUserManageService.updateUserToLocal(dordeniaCloudUser);
		    }
			}
		});
		forgetpwdFrame.setLockSystem(true);
		forgetpwdFrame.open();
	}

	//显示网络设置
	public void showNetworkProxy() {
	    final NetworkProxyFrame networkProxyFrame = new NetworkProxyFrame();
	    networkProxyFrame.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("complete")) {

			}
		}
	    });
	    networkProxyFrame.setLockSystem(true);
	    networkProxyFrame.open();
	}
	
	/**
	 * Status label bounds, computed only in password mode.
	 */
	private Rectangle labelPwdArea;
	public OWaitCycleLabel getCycleLabel() {
		return cycleLabel;
	}

	public OSessionModel getModel() {
		return model;
	}

	/**
	 * Shows an information alert about the cloud user upgrade. Its close override records the last
	 * login device id in the model after the frame closes, whichever way the alert is dismissed.
	 */
	public void handleForUpgradeUser() {
		String title = UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert");

		OAlertFrame alert = new OAlertFrame(title,
										"",
										UIAdapterUtil.getInstance().getGlobalString("Login_Tip_CloudUser_Upgrade"),
										OConfirmFrame.ConfirmType.INFORMATION) {
			public void close() {
				super.close();
				//设置上一次登录设备ID
				model.updateLastLoginDeviceId();
			}
		};
		alert.getBtnYes().setText(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Know_Simple"));
		alert.setLockSystem(true);
		alert.open();
		alert.forceToSelect();
	}

	
}
