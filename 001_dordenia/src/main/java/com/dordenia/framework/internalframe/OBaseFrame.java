/*
 * Extends the base internal frame with a white background panel on a low layer, a transparent
 * glass panel on a high layer that blocks input while the frame is locked, owner/owned frame
 * links, a chain of frame locks, close hooks delegated to an OBaseFrameExecuter, and a scaled
 * thumbnail of the painted frame. Opening, closing and activation are routed through FrameManager.
 * doDefaultCloseAction ties these together in a fixed order: before-close hook, the closeEnabled
 * check, closing owned frames, releasing the system and frame locks, detaching from the owner, the
 * Swing close, handing the lock chain on, after-close hook, and clearing the image caches.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.base.view.DordeniaBaseInternalFrame;
import com.dordenia.framework.internalframe.plaf.OBaseFrameBorder;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImgPanel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.log4j.Logger;

public class OBaseFrame extends DordeniaBaseInternalFrame{

	/**
	 * UI 类ID
	 */
	private static final String uiClassID = "OBaseFrameUI";
	/**
	 * 背景图
	 */
	private Image backgroundImage;
	/**
	 * 背景色
	 */
	private Color backgroundColor;
	/**
	 * 当前帧图片
	 */
	private BufferedImage frameImage;
	/**
	 * 缩略图
	 */
	private Image thumbnailImage;
	/**
	 * 背景面板
	 */
	private OImgPanel backgroundPanel;
	/**
	 * 窗体边框
	 */
	private OBaseFrameBorder frameBorder;
	/**
	 * UI适配器
	 */
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	/**
	 * 背景层
	 */
	public static Integer BACKGROUND_LAYER = new Integer(-40000);
	/**
	 * 执行者
	 */
	private OBaseFrameExecuter frameExecuter;
	/**
	 * 锁定窗体
	 */
	private OBaseFrame lockFrame;
	/**
	 * 反选窗体
	 */
	private OBaseFrame antiSelectFrame;
	/**
	 * 是否窗体锁定
	 */
	private boolean frameLocking;
	/**
	 * 是否系统锁定
	 */
	private boolean systemLocking;
	/**
	 * 老的可重置大小
	 */
	private boolean oldResizable;
	/**
	 * 玻璃面板
	 */
	private GlassPanel glassPanel;
	/**
	 * 是否关闭按钮可用
	 */
	private boolean closeButtonEnabled;
	/**
	 * 是否关闭可用（代码）
	 */
	private boolean closeEnabled;
	/**
	 * 拥有者窗体
	 */
	private OBaseFrame frameOwner;
	/**
	 * 拥有窗体列表
	 */
	private List<OBaseFrame> ownedFrameList;
	/**
	 * 缩略图的宽
	 */
	private int thumbnailImageWidth;
	/**
	 * 缩略图的高
	 */
	private int thumbnailImageHeight;
	/**
	 * 日志类
	 */
	protected static Logger log = OriLog.getLogger(OBaseFrame.class);
	/**
	 * 最大化的时候是否选中
	 */
	private boolean  selectedWhenMaximum;
	/**
	 * 窗体图标是否显示
	 */
	private boolean frameIconShowed;
	

	public OBaseFrame() {
		// Every shorter constructor fills the missing arguments with an empty title or class and
		// false flags and delegates to the six-argument one.
		this("", "", false, false ,false ,false);
	}

	public OBaseFrame(String title) {
		this(title, "", false, false ,false ,false);
	}

	public OBaseFrame(String title, String frameClass) {
		this(title, frameClass, false, false ,false ,false);
	}

	public OBaseFrame(String title, String frameClass, boolean resizable) {
		this(title, frameClass, resizable, false ,false ,false);
	}

	public OBaseFrame(String title, String frameClass, boolean resizable, boolean closable) {
		this(title, frameClass, resizable, closable ,false ,false);
	}

	public OBaseFrame(String title, String frameClass, boolean resizable, boolean closable, boolean maximizable) {
		this(title, frameClass, resizable, closable ,maximizable ,false);
	}

	public OBaseFrame(String title, String frameClass, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
		super(title, frameClass,resizable, closable, maximizable, iconifiable);
		

		// The frame and its content pane are non-opaque so that the background panel on the low
		// layer shows through.
		setOpaque(false);

		frameBorder = new OBaseFrameBorder();
		setBorder(frameBorder);
		setFrameIcon(new ImageIcon(adapter.getGlobalImage("basic/dialog/frameicon.png")));
		setMinimumSize(new Dimension(200, 200));
		((JPanel) getContentPane()).setOpaque(false);

		backgroundPanel = new OImgPanel(null, adapter.getGlobalColor("WHITE"));
		
		getLayeredPane().add(backgroundPanel, BACKGROUND_LAYER);

		frameLocking = false;

		systemLocking = false;

		glassPanel = new GlassPanel();
		// Layer 40000 sits above the content, so once visible the glass panel covers the whole
		// frame and receives its mouse and key events.
		getLayeredPane().add(glassPanel, new Integer(40000));

		closeButtonEnabled = true;

		ownedFrameList = new ArrayList<OBaseFrame>();
		
		getDesktopIcon().setPreferredSize(new Dimension(0,0));
		
		
		getContentPane().setLayout(new BorderLayout());
		
		// Thumbnail width is the entity width minus the horizontal margin on both sides, e.g. 200
		// - 2 * 10 = 180.
		thumbnailImageWidth = adapter.getGlobalBaseSize("FRAME_ENTITY_WIDTH") - 2 * adapter.getGlobalBaseSize("FRAME_ENTITY_MARGIN_X");
		thumbnailImageHeight = adapter.getGlobalBaseSize("FRAME_ENTITY_IMAGE_RECTANGLE_HEIGHT");
		
		selectedWhenMaximum = true;
		
		frameIconShowed = true;
		
		closeEnabled = true;
		
	}

	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	public Image getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(Image backgroundImage) {
		this.backgroundImage = backgroundImage;
		// The panel gets a BufferedImage copy; the original Image is kept for getBackgroundImage.
		backgroundPanel.setBackgroundImage(toBufferedImage(this.backgroundImage));
	}

	/**
	 * Returns null for null, the same instance for a BufferedImage, and otherwise draws the image
	 * into a new ARGB buffer; ImageIcon loads the image fully first, so a failed load
	 * (non-positive size) yields null.
	 */
	private static BufferedImage toBufferedImage(Image image) {
		if (image == null || image instanceof BufferedImage) {
			return (BufferedImage) image;
		}
		ImageIcon icon = new ImageIcon(image);
		int width = icon.getIconWidth();
		int height = icon.getIconHeight();
		if (width <= 0 || height <= 0) {
			return null;
		}
		BufferedImage buffered = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = buffered.createGraphics();
		g.drawImage(icon.getImage(), 0, 0, null);
		g.dispose();
		return buffered;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
		backgroundPanel.setBackgroundColor(backgroundColor);
	}

	public Image getThumbnailImage() {
		return thumbnailImage;
	}

	public void createThumbnailImage() {
		// Nothing is drawn while iconified or at zero size, so the previous thumbnail stays.
		if(isIcon() || getWidth() == 0 || getHeight() == 0){
			return;
		}
		if (frameImage == null || frameImage.getWidth() != getWidth() || frameImage.getHeight() != getHeight()) {
			frameImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_4BYTE_ABGR_PRE);
		}
		Graphics2D gd = frameImage.createGraphics();
		// Paints the whole frame, border and title bar included, into the buffer; Thumbnails then
		// fits it within the target box keeping the aspect ratio, e.g. 800x600 into 180x100 gives
		// 133x100.
		paint(gd);
		try {
			thumbnailImage = Thumbnails.of(frameImage).size(thumbnailImageWidth, thumbnailImageHeight).asBufferedImage();
		} catch (Exception ex) {
			// On failure the error is logged and thumbnailImage keeps its earlier value.
			log.error(OriLog.logStack(ex));
		} finally {
			gd.dispose();
		}
	}

	public OBaseFrameExecuter getFrameExecuter() {
		return frameExecuter;
	}

	public void setFrameExecuter(OBaseFrameExecuter frameExecuter) {
		this.frameExecuter = frameExecuter;
		// Sets the back-reference so the executer can reach this frame; the argument must be
		// non-null.
		this.frameExecuter.setFrame(this);
	}

	/**
	 * 对关闭按钮进行重新行为
	 */
	@Override
	public void doDefaultCloseAction() {
		// 关闭之前
		if (frameExecuter != null) {
			// The hook runs before the closeEnabled check, so it can call setCloseEnabled(false)
			// to cancel the close.
			if (frameExecuter.isDoBeforeCloseEnabled()) {
				frameExecuter.doBeforeClose();
			}
		}
		
		if(!closeEnabled){
			return;
		}
		
		// 先关闭拥有该窗体的窗体
		for (int i = ownedFrameList.size() - 1; i >= 0; i--) {
			// Walks backwards so that owned frames removing themselves from this list while
			// closing do not shift entries still to be visited.
			FrameManager.getInstance().closeFrame(ownedFrameList.get(i));
		}
		// 窗体为系统锁定时解除系统锁定
		if (systemLocking) {
			lockSystem(false);
		}
		// 窗体锁定
		boolean needLockFrameToSelect = false;
		// If this frame has locked another, that lock is released now and the locked frame is
		// reselected after the Swing close.
		if (lockFrame != null && lockFrame.isFrameLocking()) {
			needLockFrameToSelect = true;
			lockFrame.setFrameLocking(false);
		}
		// 有拥有窗体时在拥有窗体中删除当前窗体
		if (frameOwner != null) {
			frameOwner.getOwnedFrameList().remove(this);
			setFrameOwner(null);
		}
		// 父类行为
		super.doDefaultCloseAction();
		// 窗体锁定
		if (frameLocking) {
			// Undoing this frame's own lock restores its resizable flag and hides its glass panel.
			setFrameLocking(false);
		}
		// 反选窗体已经关闭
		if (antiSelectFrame != null) {
			if (antiSelectFrame.isClosed()) {
				antiSelectFrame = null;
			}
		}
		// 原来窗体锁定回归锁定窗体
		if (needLockFrameToSelect) {
			// If the frame that locked this one is still open, it takes over the lock on
			// lockFrame; e.g. A locked B and C locked A: closing A leaves B locked by C. Otherwise
			// lockFrame is simply selected again.
			try {
				lockFrame.setAntiSelectFrame(null);
				if (antiSelectFrame != null) {
					antiSelectFrame.lockFrame(lockFrame);
				}else{
					lockFrame.setSelected(true);
					lockFrame.requestFocusInWindow();
					lockFrame = null;
				}
			} catch (PropertyVetoException ex) {
				log.error(ex);
			}
		}

		if (frameExecuter != null) {
			if (frameExecuter.isDoAfterCloseEnabled()) {
				frameExecuter.doAfterClose();
			}
		}

		// 清空缓存内容
		frameImage = null;
		thumbnailImage = null;
	}

	public OBaseFrame getLockFrame() {
		return lockFrame;
	}

	/**
	 * 锁定另一个窗体
	 * 
	 * @param lockFrame
	 */
	public void lockFrame(OBaseFrame lockFrame) {
		// Follows the chain: if the target is already locked by another frame, the lock moves on
		// to that frame instead, e.g. A locked B, then C.lockFrame(B) ends with A locked by C and
		// C.lockFrame == A. The argument must be non-null.
		this.lockFrame = lockFrame;
		OBaseFrame antiFrame = this.lockFrame.getAntiSelectFrame();
		if (antiFrame == null) {
			this.lockFrame.setFrameLocking(true);
			this.lockFrame.setAntiSelectFrame(this);
		} else {
			lockFrame(antiFrame);
		}
	}

	public OBaseFrame getAntiSelectFrame() {
		return antiSelectFrame;
	}

	public void setAntiSelectFrame(OBaseFrame antiSelectFrame) {
		this.antiSelectFrame = antiSelectFrame;
	}

	/**
	 * 设置窗体被选中状态
	 * 
	 * @param selected
	 */
	@Override
	public void setSelected(boolean selected) throws PropertyVetoException {
		// 如果窗体锁定时
		if (selected) {
			// A locked frame refuses selection: it and its locker are brought to the front and the
			// locker is selected instead; deselection always passes through.
			if (frameLocking) {
				if (antiSelectFrame != null) {
					toFront();
					antiSelectFrame.toFront();
					antiSelectFrame.setSelected(true);
				}
				return;
			}
		}
		super.setSelected(selected);
		// FrameManager is told of each selection change that reaches Swing.
		FrameManager.getInstance().updateFrameIconSelected(this);
		
	}

	/*
	 * 窗体锁定属性设置
	 */
	public boolean isFrameLocking() {
		return frameLocking;
	}

	public void setFrameLocking(boolean locking) {
		frameLocking = locking;
		// 窗体锁定设置相关属性
		if (frameLocking) {
			// Stores whatever isResizable returns at the moment of locking.
			oldResizable = isResizable();
			setResizable(false);
			glassPanel.setVisible(true);
		} else {
			setResizable(oldResizable);
			glassPanel.setVisible(false);
		}
	}

	/**
	 * 设置窗体位置信息
	 */
	@Override
	public void setBounds(int x, int y, int width, int height) {
		// 窗体锁定时不允许设置位置信息
		if (frameLocking) {
			// While locked, moves and resizes are ignored, including those from layout or
			// maximizing.
			return;
		}
		// 背景图面板设置
		backgroundPanel.setBounds(0, 0, width, height);
		super.setBounds(x, y, width, height);
	}

	/**
	 * 
	 * 锁最大化功能
	 */
	@Override
	public void setMaximum(boolean b) throws PropertyVetoException {
		if (frameLocking) {
			return;
		}
		// 清空面板缓存
		frameImage = null;
		super.setMaximum(b);
	}

	/**
	 * 系统锁定
	 * 
	 * @param lock
	 */
	public void lockSystem(boolean lock) {
		// Any frame lock held by this frame is released first, even if the system lock state does
		// not change.
		if (lockFrame != null) {
			lockFrame.setFrameLocking(false);
			lockFrame.setAntiSelectFrame(null);
			lockFrame = null;
		}
		if (systemLocking == lock) {
			return;
		}
		if (lock) {
			// The flag is set before the reflective call, and iconifying is disabled while the
			// system lock is on.
			systemLocking = lock;
			setIconifiable(false);
			try {
				// Looks up Container's declared no-argument method startLWModal by name inside
				// doPrivileged and invokes it on this frame; if the lookup fails, obj is null and
				// nothing is invoked.
				Object obj = AccessController.doPrivileged(new ModalPrivilegedAction(Container.class, "startLWModal"));
				if (obj != null) {
					((Method) obj).invoke(this, (Object[]) null);
				}
			} catch (IllegalAccessException ex) {
			} catch (IllegalArgumentException ex) {
			} catch (InvocationTargetException ex) {
			}
		} else {
			try {
				systemLocking = lock;
				// The paired stopLWModal is invoked on this frame the same way.
				Object obj = AccessController.doPrivileged(new ModalPrivilegedAction(Container.class, "stopLWModal"));
				if (obj != null) {
					((Method) obj).invoke(this, (Object[]) null);
				}
			} catch (IllegalAccessException ex) {
			} catch (IllegalArgumentException ex) {
			} catch (InvocationTargetException ex) {
			}
		}
	}

	/**
	 * 设置关闭按钮可用
	 * 
	 * @param enabled
	 */
	public void setCloseButtonEnabled(boolean enabled) {
		Boolean oldValue = closeButtonEnabled ? Boolean.TRUE : Boolean.FALSE;
		Boolean newValue = enabled ? Boolean.TRUE : Boolean.FALSE;
		closeButtonEnabled = enabled;
		// Component.firePropertyChange sends nothing when old and new values are equal, so only
		// real changes reach listeners.
		firePropertyChange("closebuttonenabled", oldValue, newValue);
	}

	public boolean isCloseButtonEnabled() {
		return closeButtonEnabled;
	}

	public OBaseFrame getFrameOwner() {
		return frameOwner;
	}

	public void setFrameOwner(OBaseFrame frameOwner) {
		if (frameOwner == null) {
			// Null only clears this side; the old owner's list must already be updated, as
			// doDefaultCloseAction does before calling this.
			this.frameOwner = frameOwner;
			return;
		}
		// Setting the same owner again is a no-op, which keeps each frame in its owner's list
		// once.
		if (this.frameOwner == frameOwner) {
			return;
		}
		if (this.frameOwner != null) {
			this.frameOwner.getOwnedFrameList().remove(this);
		}
		this.frameOwner = frameOwner;
		this.frameOwner.getOwnedFrameList().add(this);
	}

	public List<OBaseFrame> getOwnedFrameList() {
		// Returns the live list that setFrameOwner and doDefaultCloseAction change.
		return ownedFrameList;
	}

	public void close() {
		FrameManager.getInstance().closeFrame(this);
	}

	public void open() {
		FrameManager.getInstance().addFrame(this, 0, null, true);
	}

	public void open(Point location) {
		// Passes location type 1 together with the point, where open() passes type 0 and no point.
		FrameManager.getInstance().addFrame(this, 1, location, true);
	}

	public void open(int locationType) {
		FrameManager.getInstance().addFrame(this, locationType, null, true);
	}

	public void active() {
		FrameManager.getInstance().activeFrame(this);
	}
	
	public boolean isSelectedWhenMaximum() {
		return selectedWhenMaximum;
	}

	public void setSelectedWhenMaximum(boolean selected) {
		this.selectedWhenMaximum = selected;
	}
	
	
	
	public boolean isFrameIconShowed() {
		return frameIconShowed;
	}
	
	public void setFrameIconShowed(boolean showed){
		Boolean oldValue = frameIconShowed ? Boolean.TRUE : Boolean.FALSE;
		Boolean newValue = showed ? Boolean.TRUE : Boolean.FALSE;
		frameIconShowed = showed;
		firePropertyChange("frameiconshowed", oldValue, newValue);
	}

	/*
	 * 玻璃面板
	 */
	private class GlassPanel extends JPanel {

		public GlassPanel() {
			setLayout(null);
			setOpaque(false);
			setVisible(false);
			// The empty listeners make the panel the target for mouse and key events, so
			// components beneath it receive none while it is shown.
			addMouseListener(new MouseAdapter() {
			});
			addMouseMotionListener(new MouseMotionAdapter() {
			});
			addKeyListener(new KeyAdapter() {
			});
			// With traversal keys disabled, Tab cannot move focus away from the glass panel.
			setFocusTraversalKeysEnabled(false);
			addComponentListener(new ComponentAdapter() {

				@Override
				public void componentShown(ComponentEvent evt) {
					// When shown, it takes the focus and resizes to the frame's current size.
					GlassPanel.this.requestFocusInWindow();
					evt.getComponent().setBounds(0, 0, OBaseFrame.this.getWidth(), OBaseFrame.this.getHeight());
				}

			});
		}

	}

	/*
	 * 私有权限方法
	 */
	private static class ModalPrivilegedAction implements PrivilegedAction {

		private Class clazz;
		private String methodName;

		public ModalPrivilegedAction(Class clazz, String methodName) {
			this.clazz = clazz;
			this.methodName = methodName;
		}

		@Override
		public Object run() {
			Method method = null;
			try {
				// Returns the method made accessible, or null if no such declared no-argument
				// method exists.
				method = clazz.getDeclaredMethod(methodName, (Class[]) null);
			} catch (NoSuchMethodException ex) {
			}
			if (method != null) {
				method.setAccessible(true);
			}
			return method;
		}
	}

	public boolean isCloseEnabled() {
		return closeEnabled;
	}

	public void setCloseEnabled(boolean closeEnabled) {
		this.closeEnabled = closeEnabled;
	}
	
}
