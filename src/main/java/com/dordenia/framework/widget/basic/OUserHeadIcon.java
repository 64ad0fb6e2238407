/*
 * Shows a user's avatar image held in an OUserHeadIconModel and, when the model's click flag is
 * on, lets the user pick a new one. The mouse handlers change the model's hover, press, border and
 * foreground colours, and init registers the UI delegate as the model's change listener. A click
 * opens a ONormalFrame holding an OUploadIconPanel. Both are built on the first open and reused
 * after that. The chosen image comes back through procSelectedImage, which stores it in the model
 * and repaints the desktop pane if one was given.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.desktop.base.view.OBaseDesktopPane;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.data.HeadImageChangeHandler;
import com.dordenia.framework.widget.basic.model.OUserHeadIconModel;
import com.dordenia.framework.widget.basic.plaf.OUserHeadIconUI;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

/**
 * 类名称：OUserHeadIcon
 * 简要描述：用户头像框
 * 一、职责：
 * 1、实现OUserHeadIcon
 * 2、显示用户头像
 *
 */
public class OUserHeadIcon extends OComponent implements MouseListener, MouseMotionListener, HeadImageChangeHandler {
	/**
	 * 日志
	 */
	protected static Logger logger = OriLog.getLogger(UIAdapterUtil.class);
	/**
	 * 程序的UIClass的ID（对应的ui名称+UI）
	 */
	private static final String uiClassID = "OUserHeadIconUI";
	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = -6497888280847098839L;
	/**
	 * 存储UI数据model
	 */
	private OUserHeadIconModel model;
	/**
	 * 弹出框具体内容
	 */
	private OUploadIconPanel oUploadIconPanel;
	/**
	 * 弹出框
	 */
	private ONormalFrame frame;
	/**
	 * 透明度
	 */
	private float composite;

	/**
	 * True after the pointer enters (and after init), false after it leaves. mouseReleased
	 * restores the hover look only while it is true, so a release outside the icon leaves it
	 * unhovered.
	 */
	private boolean drawFalg;
	/**
	 * UI适配的delegate
	 */
	private UIAdapterUtil uIAdapterUtil;
	
	/**
	 * Set only by the constructor that takes it; it is repainted after a new image is chosen.
	 */
	private OBaseDesktopPane desktopPane;

	/**
	 * 构造函数
	 */
	public OUserHeadIcon() {
		init();
	}
	
	public OUserHeadIcon(OBaseDesktopPane desktopPane)
	{
		this.desktopPane=desktopPane;
		init();
		
	}


	/**
	 * 构造函数
	 * 
	 * @param headIconPath
	 *            通过绝对路径直接创建头像
	 * @param headIconWeight
	 * @param HeadIconHeight
	 */
	@Deprecated
	public OUserHeadIcon(String headIconPath, int headIconWeight, int HeadIconHeight, boolean isNeedClick) {
		init();
		// Runs after init, so these sizes replace the 100x100 default set there.
		setSize(headIconWeight, HeadIconHeight);
		model.setHeadIconPath(headIconPath);
		model.setIsNeedClick(isNeedClick);
	}

	/**
	 * 初始化
	 */
	public void init() {
		// UI适配
		this.uIAdapterUtil = UIAdapterUtil.getInstance();

		// Only the mouse listener is registered here, so the motion methods below receive nothing
		// from this call.
		this.addMouseListener(this);
		model = new OUserHeadIconModel();
		// Model changes are reported to the UI delegate current at this moment; a delegate set
		// later through setUI is not added as a listener here.
		model.addChangeListener(getUI());
		this.setModel(model);
		// 设置透明度
		this.setComposite(1.0f);
		setOpaque(false);
		setSize(100, 100);
		drawFalg = true;
	}

	/**
	 * 设置model
	 * 
	 * @param model
	 *            作为头像框的model
	 */
	public void setModel(OUserHeadIconModel model) {
		this.model = model;
	}

	/**
	 * 获取model
	 */
	public OUserHeadIconModel getModel() {
		return this.model;
	}

	/**
	 * 设置指定的UI
	 * 
	 * @param ui
	 *            控制UI
	 */
	public void setUI(OUserHeadIconUI ui) {
		super.setUI(ui);
	}

	/**
	 * 获取UI
	 * 
	 * @return OUserHeadIconUI ui控制的UI
	 */
	@Override
	public OUserHeadIconUI getUI() {
		// The ui field belongs to the superclass; the cast assumes an OUserHeadIconUI was
		// installed for this class ID.
		return (OUserHeadIconUI) ui;
	}

	/**
	 * 获取UIClass的ID(对应的ui名称+UI)
	 */
	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	/**
	 * 设置头像路径
	 * 
	 * @param headIconPath
	 *            头像相对路径
	 */
	@Deprecated
	public void setHeadIconPath(String headIconPath) {
		model.setHeadIconPath(headIconPath);
	}

	public void setImage(Image image) {
		model.setImage(image);
	}

	public Image getImage() {
		return model.getImage();
	}

	public float getComposite() {
		return composite;
	}

	public void setComposite(float composite) {
		this.composite = composite;
	}

	public void setIsNeedClick(boolean isNeedClick) {
		model.setIsNeedClick(isNeedClick);
	}

	/**
	 * 鼠标点击
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		if (model.getIsNeedClick()) {
			String title = uIAdapterUtil.getGlobalString("Global_HeadCut_Dialog_Title");
			// The current image is the starting picture when it is a BufferedImage, and this
			// component receives the chosen image through procSelectedImage.
			chooseHeadIcon(title, getImage() instanceof BufferedImage ? (BufferedImage) getImage() : null, this);
		}
	}

	/**
	 * 鼠标按下
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		// isMetaDown is true for the right button, so right presses and releases leave the look
		// unchanged.
		if (e.isMetaDown()) {
			return;
		}
		if (model.getIsNeedClick()) {
			// Pressing darkens the foreground and drops the hover state so the UI can draw the
			// pressed look.
			model.setForeGroundColor(uIAdapterUtil.getGlobalColor("BLACK_PER4"));
			model.setMouseHover(false);
			model.setMousePress(true);
		}
	}

	/**
	 * 鼠标抬起
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isMetaDown()) {
			return;
		}
		if (model.getIsNeedClick() && drawFalg) {
			model.setForeGroundColor(uIAdapterUtil.getGlobalColor("WHITE_PER1"));
			model.setMouseHover(true);
			model.setMousePress(false);
		}
	}

	/**
	 * 鼠标进入
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
		if (model.getIsNeedClick()) {
			// Re-arms the release handler so a press and release inside the icon returns to the
			// hover look.
			drawFalg = true;
			this.setCursor(new Cursor(Cursor.HAND_CURSOR));
			model.setBorderColor(uIAdapterUtil.getGlobalColor("SOFT_YELLOW"));
			model.setForeGroundColor(uIAdapterUtil.getGlobalColor("WHITE_PER1"));
			model.setMouseHover(true);
		}
	}

	/**
	 * 鼠标移出
	 */
	@Override
	public void mouseExited(MouseEvent e) {
		if (model.getIsNeedClick()) {
			// Leaving the icon resets both hover and press, so a drag out while pressed does not
			// stay drawn as pressed.
			drawFalg = false;
			model.setBorderColor(uIAdapterUtil.getGlobalColor("WHITE"));
			model.setMouseHover(false);
			model.setMousePress(false);
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	public void chooseHeadIcon(String sTitle, BufferedImage oldimg, final HeadImageChangeHandler handler) {
		// If the dialog is still registered with FrameManager, it is only brought forward; this
		// call's title, image and handler are ignored.
		if (this.frame != null && FrameManager.getInstance().getAllFrames().contains(this.frame)) {
			this.frame.active();
			return;
		}
		// Later calls reuse the panel, pass it the new handler and reset its flag instead of
		// building a second frame.
		if (oUploadIconPanel == null) {
			oUploadIconPanel = new OUploadIconPanel(handler) {
				@Override
				public void closeFrame() {
					// Closes the shared frame field, which is assigned just below before the panel
					// can be shown.
					frame.close();
				}
			};
			Dimension size = oUploadIconPanel.getRecomendSize();
			this.frame = new ONormalFrame("", "OUserHeadIcon", false,null);

			// Width adds the left inset twice; height adds top and bottom insets and the title
			// pane. A 400x300 panel with 5 px insets and a 30 px title gives 410x340.
			frame.setSize(size.width + frame.getInsets().left * 2, size.height + frame.getInsets().bottom + frame.getInsets().top + frame.getTitlepaneh());
			frame.setIconifiable(false);
			frame.setMaximizable(false);
			frame.setWorkPane(this.oUploadIconPanel);
			// The dialog takes its class and icon from the enclosing OBaseFrame; show-in-window is
			// only switched on here, never off.
			OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
			if(parentFrame != null){
				frame.setFrameClass(parentFrame.getFrameClass());
				frame.setFrameIcon(parentFrame.getFrameIcon());
				if(parentFrame.isShowInWindow()){
					frame.setShowInWindow(true);
				}
			}
			oUploadIconPanel.setLockFrame(frame);
		} else {
			oUploadIconPanel.setImgSelectHanlder(handler);
			oUploadIconPanel.setFlag(false);
		}
		frame.setTitle(sTitle);
		// When the current image is not a BufferedImage, oldimg is null and the panel keeps
		// whatever it last showed.
		if (oldimg != null) {
			oUploadIconPanel.loadHeadIcon(oldimg);
		}

		frame.open();
	}
	
	@Override
	public void procSelectedImage(BufferedImage headImage) {
		// Errors while repainting the desktop pane are logged, not passed back to the panel.
		setImage(headImage);
		try{
			if(desktopPane!=null)
			{
			desktopPane.repaint();
			}
		}catch(Exception ex){
			OUserHeadIcon.logger.error(ex);
		}
		
	}

}
