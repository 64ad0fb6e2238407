/*
 * Taskbar button for user feedback that owns a fixed-size popup notice. The popup holds a white
 * absolute-layout panel with a close button at the top right and a message label with a notice
 * icon, vertically centred. Popup width, height and spacing come from global size settings. The
 * overridden run hides the popup and drops its reference once the model's blink value reaches its
 * end value, so the notice disappears on its own; the close button hides it on click.
 */
package com.dordenia.framework.desktop.taskbar.widget.view;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 *
 * 	用户反馈按钮.
 */
public class OTaskBarUserBack extends OTaskbarButton {

	/**
	 * Declared before N_WIDTH and N_HEIGTH because static fields initialise in text order and
	 * those sizes are read through it.
	 */
	private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	private OPopupMenu popMenu;
	private JPanel contentPanel;
	private JLabel content;
	private ImageIcon icon;
	private JButton closeBt;
	/**
	 * Serves as the close button's component name and as the value its click listener checks.
	 */
	private final String BUTTON_CLOSE = "BUTTON_CLOSE";

	public static int N_WIDTH = adapterUtil
			.getGlobalBaseSize("USER_FEEKBACK_POPMENU_WIDTH");
	public static int N_HEIGTH = adapterUtil
			.getGlobalBaseSize("USER_FEEKBACK_POPMENU_HEIGHT");

	private int space = adapterUtil.getGlobalBaseSize("SPACING");// 任务栏间距

	public OTaskBarUserBack() {

		initUserBack();
	}

	public void initUserBack() {

		// popupMenu窗体,
		setPopMenu(new OPopupMenu(N_WIDTH, N_HEIGTH));

		// popupMenu主容器，绝对布局
		contentPanel = new JPanel();
		// With a null layout the children keep the exact bounds set below instead of being laid
		// out.
		contentPanel.setLayout(null);
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		contentPanel.setSize(N_WIDTH, N_HEIGTH);
		contentPanel.setPreferredSize(new Dimension(N_WIDTH, N_HEIGTH));

		// closebutton
		closeBt = createButton("/desktop/taskbar/userback", BUTTON_CLOSE);
		// This listener receives clicks from the close button only; it hides the popup but keeps
		// the popup reference.
		closeBt.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				Component com = e.getComponent();
				String name = com.getName();
				if (BUTTON_CLOSE.equals(name)) {
					getPopMenu().setVisible(false);
				}
			}
		});

		// content显示内容
		icon = new ImageIcon(adapterUtil.getGlobalImage("/desktop/taskbar/userback_notice.png"));
		String text = adapterUtil.getGlobalString("Widget_UserBack_Msg");
		content = new JLabel(text, icon, JLabel.LEFT);
		content.setFont(adapterUtil.getGlobalFont("SMALL_TIP_FONT"));

		int iconW = closeBt.getIcon().getIconWidth();
		int iconH = closeBt.getIcon().getIconHeight();
		// Places the close button flush to the top, one spacing from the right edge, e.g. width
		// 300, icon 16 and spacing 5 give x = 279.
		closeBt.setBounds(N_WIDTH - iconW - space, 0, iconW, iconH);

		int contentW = content.getPreferredSize().width;
		int contentH = content.getPreferredSize().height;
		// The label starts two spacings from the left and is centred vertically, e.g. height 60
		// and label height 20 give y = 20.
		content.setBounds(space * 2, (N_HEIGTH - contentH) / 2, contentW,
				contentH);

		// 将组建添加到容器中
		contentPanel.add(closeBt);
		contentPanel.add(content);

		getPopMenu().add(getContentPanel());

	}

	/*
	 * 重新这个方法，时popupmenu定时弹出自动消失
	 */
	public void run() {

		// The inherited run goes first; the check below reads the model's blink value afterwards.
		super.run();

		// After the popup is hidden its reference is set to null, so later calls skip this branch
		// and the popup is not shown again.
		if (getPopMenu() != null
				&& getModel().getBlink() == getModel().getBLINK_END()) {
			getPopMenu().setVisible(false);
			setPopMenu(null);
		}
	}

	/**
	 * 创建button
	 *
	 * @param iconPath
	 *            图标路径
	 * @param id
	 *            按钮id
	 * @return 返回按钮
	 */
	private JButton createButton(String iconPath, String id) {

		JButton bt = new JButton();
		// Each created button also forwards its mouse events to the inherited controller, besides
		// any listener added by the caller.
		bt.addMouseListener(this.getController());
		bt.setName(id);

		try {
			// The four state images come from the base path plus a suffix; if one load throws, the
			// stack trace is printed and the later states stay unset.
			Image curIcon = adapterUtil.getGlobalImage(iconPath + ".png");
			bt.setIcon(new ImageIcon(curIcon));

			curIcon = adapterUtil.getGlobalImage(iconPath + "_pressed.png");
			bt.setPressedIcon(new ImageIcon(curIcon));

			curIcon = adapterUtil.getGlobalImage(iconPath + "_over.png");
			bt.setRolloverIcon(new ImageIcon(curIcon));

			curIcon = adapterUtil.getGlobalImage(iconPath + "_disable.png");
			bt.setDisabledIcon(new ImageIcon(curIcon));

		} catch (Exception exp) {
			exp.printStackTrace();
		}

		// Transparent, borderless and unfilled, so only the icon images are visible.
		bt.setOpaque(false);
		bt.setBorder(null);
		bt.setBorderPainted(false);
		bt.setFocusPainted(false);
		bt.setContentAreaFilled(false);

		return bt;
	}

	public OPopupMenu getPopMenu() {
		return popMenu;
	}

	/**
	 * Passing null also turns off the auto-hide check in run.
	 */
	public void setPopMenu(OPopupMenu popMenu) {
		this.popMenu = popMenu;
	}

	public JPanel getContentPanel() {
		return contentPanel;
	}

	public void setContentPanel(JPanel contentPanel) {
		this.contentPanel = contentPanel;
	}

	public JLabel getContent() {
		return content;
	}

	public void setContent(JLabel content) {
		this.content = content;
	}

}
