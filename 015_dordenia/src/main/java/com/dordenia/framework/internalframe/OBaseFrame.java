/*
 * Extends the platform internal frame with a painted background, a thumbnail snapshot, owner and
 * owned frame links, and a locking chain in which one frame blocks input to another until it
 * closes. Each frame is shown either inside a desktop pane through FrameManager or alone in an
 * undecorated top-level window through WindowFrameManager, and showInWindow picks the branch in
 * open, close, active, setIcon, setMaximum and setTitle. A lock is a pair of links: the locked
 * frame records its locker in antiSelectFrame and the locker records its target in lockFrame.
 * While a frame is locked, setSelected redirects selection to its locker, setBounds and setMaximum
 * do nothing, and doDefaultCloseAction hands the lock on or releases it.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.base.view.DordeniaBaseInternalFrame;
import com.dordenia.framework.internalframe.plaf.OBaseFrameBorder;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImgPanel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.log4j.Logger;

public class OBaseFrame extends DordeniaBaseInternalFrame {

	// ~ Static fields/initializers
	// =============================================================================================

	private static final String uiClassID = "OBaseFrameUI";

	/**
	 * Returned by the getters; each setter also passes the value on to backgroundPanel.
	 */
	private Image backgroundImage;
	private Color backgroundColor;

	/**
	 * Full-size offscreen copy of the frame that createThumbnailImage paints into before scaling.
	 */
	private BufferedImage frameImage;

	/**
	 * Scaled snapshot, null until createThumbnailImage succeeds and again after the frame closes.
	 */
	private Image thumbnailImage;

	/**
	 * Fills the layered pane behind the content pane; setBounds keeps it at the frame's size.
	 */
	private OImgPanel backgroundPanel;

	private OBaseFrameBorder frameBorder;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * Below JLayeredPane.FRAME_CONTENT_LAYER (-30000), so the background panel is drawn under the
	 * content pane and menu bar.
	 */
	public static Integer BACKGROUND_LAYER = new Integer(-40000);

	private OBaseFrameExecuter frameExecuter;

	/**
	 * 正在将此窗口定在屏幕上的最外层
	 */
	private OBaseFrame lockFrame;

	/**
	 * 将用锁定窗口定在屏幕最外层的窗口
	 */
	private OBaseFrame antiSelectFrame;

	/**
	 * True while another frame locks this one; after construction it is changed only by
	 * setFrameLocking.
	 */
	private boolean frameLocking;

	private boolean lockSystem;

	/**
	 * Resizable state saved when locking starts and restored when it ends.
	 */
	private boolean oldResizable;

	/**
	 * Input-blocking layer, visible only while this frame is locked.
	 */
	private GlassPanel glassPanel;

	private boolean closeButtonEnabled;

	/**
	 * When false, doDefaultCloseAction stops right after the before-close hook and the frame stays
	 * open.
	 */
	private boolean closeEnabled;

	private OBaseFrame frameOwner;

	/**
	 * Frames that named this one as owner through setFrameOwner; they are closed before this frame
	 * is.
	 */
	private List<OBaseFrame> ownedFrameList;

	private boolean selectedWhenMaximum;

	/**
	 * Thumbnail bounds: the entity width less one horizontal margin on each side, by the
	 * configured image height.
	 */
	private int thumbnailImageWidth;

	private int thumbnailImageHeight;

	protected static Logger log = OriLog.getLogger(OBaseFrame.class);

	private boolean frameIconShowed;

	private String ownerDesktopPane;

	protected Window ownerWindow; // 对应本frame的窗体的引用

	protected boolean showInWindow; // 标识使用window展示Frame（不是desktoppane）

	private Font titleFont;

	private boolean hasIconBgColor;

	private WindowFrameMoveHandler windowFrameMoveHandler;

	// ~ Constructor
	// =============================================================================================

	public OBaseFrame() {
		this("", "", false, false, false, false);
	}

	public OBaseFrame(String title) {
		this(title, "", false, false, false, false);
	}

	public OBaseFrame(String title, String frameClass) {
		this(title, frameClass, false, false, false, false);
	}

	public OBaseFrame(String title, String frameClass, boolean resizable) {
		this(title, frameClass, resizable, false, false, false);
	}

	public OBaseFrame(String title, String frameClass, boolean resizable, boolean closable) {
		this(title, frameClass, resizable, closable, false, false);
	}

	public OBaseFrame(String title, String frameClass, boolean resizable, boolean closable, boolean maximizable) {
		this(title, frameClass, resizable, closable, maximizable, false);
	}

	/**
	 * Every other constructor delegates here, with empty strings for the omitted title and frame
	 * class and false for the omitted flags.
	 */
	public OBaseFrame(String title, String frameClass, boolean resizable, boolean closable, boolean maximizable,
			boolean iconifiable) {
		super(title, frameClass, resizable, closable, maximizable, iconifiable);
		// The frame and its content pane are both made non-opaque so the background panel
		// underneath shows through.
		this.setOpaque(false);
		frameBorder = new OBaseFrameBorder();
		this.setBorder(frameBorder);
		this.setFrameIcon(new ImageIcon(adapter.getGlobalImage("basic/dialog/frameicon.png")));
		this.setMinimumSize(new java.awt.Dimension(200, 200));
		((JPanel) getContentPane()).setOpaque(false);
		backgroundPanel = new OImgPanel(null, adapter.getGlobalColor("WHITE"));
		getLayeredPane().add(backgroundPanel, BACKGROUND_LAYER);
		frameLocking = false;
		lockSystem = false;
		glassPanel = new GlassPanel();
		// Layer 40000 is above all of JLayeredPane's predefined layers, including popups and drag,
		// so the glass panel covers everything in the frame when shown.
		getLayeredPane().add(glassPanel, new Integer(40000));
		closeButtonEnabled = true;
		ownedFrameList = new ArrayList<OBaseFrame>();
		getDesktopIcon().setPreferredSize(new java.awt.Dimension(0, 0));
		getContentPane().setLayout(new BorderLayout());
		thumbnailImageWidth = adapter.getGlobalBaseSize("FRAME_ENTITY_WIDTH")
				- 2 * adapter.getGlobalBaseSize("FRAME_ENTITY_MARGIN_X");
		thumbnailImageHeight = adapter.getGlobalBaseSize("FRAME_ENTITY_IMAGE_RECTANGLE_HEIGHT");
		selectedWhenMaximum = true;
		frameIconShowed = true;
		closeEnabled = true;
		ownerDesktopPane = null;
		showInWindow = false;
		hasIconBgColor = true;
	}

	// ~ Methods
	// ===================================================================================================

	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	public Image getBackgroundImage() {
		return backgroundImage;
	}

	/**
	 * The image must be a BufferedImage or null, because it is cast before it reaches the panel.
	 */
	public void setBackgroundImage(Image image) {
		backgroundImage = image;
		backgroundPanel.setBackgroundImage((BufferedImage) backgroundImage);
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color color) {
		backgroundColor = color;
		backgroundPanel.setBackgroundColor(color);
	}

	public Image getThumbnailImage() {
		return thumbnailImage;
	}

	/**
	 * Paints the whole frame into frameImage and scales it to fit within thumbnailImageWidth by
	 * thumbnailImageHeight; Thumbnailator's size keeps the aspect ratio, so an 800x600 frame
	 * fitted into a 180x100 box comes out about 133x100.
	 */
	public void createThumbnailImage() {
		// Nothing is captured while iconified, and a zero width or height would make the
		// BufferedImage constructor throw; the previous thumbnail stays in both cases.
		if (isIcon() || (getWidth() == 0) || (getHeight() == 0)) {
			return;
		}
		// The buffer is reused while the frame keeps its size and reallocated at the current size
		// when the size changes; setMaximum and close also set it to null.
		if (frameImage == null || frameImage.getWidth() != getWidth() || frameImage.getHeight() != getHeight()) {
			frameImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_4BYTE_ABGR_PRE);
		}
		Graphics2D graphics = frameImage.createGraphics();
		// Uses the normal Swing paint path, so the border and all children are included in the
		// snapshot.
		paint(graphics);
		try {
			// A scaling failure is logged and leaves thumbnailImage at its previous value; the
			// graphics context is released either way.
			thumbnailImage = Thumbnails.of(frameImage).size(thumbnailImageWidth, thumbnailImageHeight).asBufferedImage();
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		} finally {
			graphics.dispose();
		}
	}

	public OBaseFrameExecuter getFrameExecuter() {
		return frameExecuter;
	}

	/**
	 * The executer must not be null; it gets a back reference so its hooks can reach this frame.
	 */
	public void setFrameExecuter(OBaseFrameExecuter executer) {
		frameExecuter = executer;
		frameExecuter.setFrame(this);
	}

	/**
	 * Runs the before-close hook, then, only if closeEnabled, closes owned frames, releases or
	 * hands on the lock this frame holds, closes the frame and disposes its window, and runs the
	 * after-close hook last.
	 */
	@Override
	public void doDefaultCloseAction() {
		if ((frameExecuter != null) && (frameExecuter.isDoBeforeCloseEnabled())) {
			frameExecuter.doBeforeClose();
		}
		if (!closeEnabled) {
			return;
		}
		// Iterates from the end because an owned frame that closes through doDefaultCloseAction
		// removes itself from this list, and a forward index would then skip entries.
		for (int i = ownedFrameList.size() - 1; i >= 0; i--) {
			if (showInWindow) {
				WindowFrameManager.getInstance().closeFrame(ownedFrameList.get(i));
			} else {
				FrameManager.getInstance().closeFrame(ownedFrameList.get(i));
			}
		}
		boolean needLockFrameToSelect = false;
		// The target's lock is dropped now; the flag decides further down whether the target is
		// reselected or passed to a new locker.
		if ((lockFrame != null) && (lockFrame.isFrameLocking())) {
			needLockFrameToSelect = true;
			lockFrame.setFrameLocking(false);
		}
		// Unlinks from the owner before the real close, so the owner's list never keeps a closed
		// frame.
		if (frameOwner != null) {
			frameOwner.getOwnedFrameList().remove(this);
			setFrameOwner(null);
		}
		super.doDefaultCloseAction();
		if (ownerWindow != null) {
			ownerWindow.setVisible(false);
			ownerWindow.dispose();
		}
		// If this frame was itself locked, unlocking resets its glass panel and resizable state.
		if (frameLocking) {
			setFrameLocking(false);
		}
		// A locker that has already closed cannot take over the lock.
		if ((antiSelectFrame != null) && (antiSelectFrame.isClosed())) {
			antiSelectFrame = null;
		}
		// Example: A locks B and C locks A; closing A makes C lock B, so B stays blocked until C
		// closes. With no live locker, B is selected and given focus instead.
		if (needLockFrameToSelect) {
			try {
				// The target's back link is cleared first; otherwise lockFrame would follow it
				// back to this closing frame and lock that instead.
				lockFrame.setAntiSelectFrame(null);
				if (antiSelectFrame != null) {
					antiSelectFrame.lockFrame(lockFrame);
				} else {
					lockFrame.setSelected(true);
					lockFrame.requestFocusInWindow();
					lockFrame = null;
				}
			} catch (PropertyVetoException ex) {
				log.error(ex);
			}
		}
		if ((frameExecuter != null) && (frameExecuter.isDoAfterCloseEnabled())) {
			frameExecuter.doAfterClose();
		}
		// Drops both images so a closed frame keeps no pixel buffers.
		frameImage = null;
		thumbnailImage = null;
	}

	/**
	 * Desktop mode iconifies inside the pane and deselects. Window mode switches a JFrame owner
	 * between ICONIFIED and NORMAL, and hides or shows any other owner, such as the JDialog from
	 * createDialogWindow, since a dialog has no iconified state.
	 */
	@Override
	public void setIcon(boolean bln) throws PropertyVetoException {// 设置windows下的最小化
		if (!showInWindow) {
			super.setIcon(bln);
			if (bln) {
				setSelected(false);
			}
		} else {
			if (ownerWindow != null) {
				if (ownerWindow instanceof JFrame) {
					if (bln)
						((JFrame) ownerWindow).setExtendedState(JFrame.ICONIFIED);
					else
						((JFrame) ownerWindow).setExtendedState(JFrame.NORMAL);
				} else {
					ownerWindow.setVisible(!bln);
				}
			}
		}
	}

	public OBaseFrame getLockFrame() {
		return lockFrame;
	}

	/**
	 * obf must not be null. If obf is already locked, the call walks along the lockers and locks
	 * the last frame not yet locked: with A locking B and C locking A, a new frame D asked to lock
	 * B ends up locking C.
	 */
	public void lockFrame(OBaseFrame obf) {
		lockFrame = obf;
		OBaseFrame antiFrame = lockFrame.getAntiSelectFrame();
		if (antiFrame == null) {
			lockFrame.setFrameLocking(true);
			lockFrame.setAntiSelectFrame(this);
		} else {
			lockFrame(antiFrame);
		}
	}

	public OBaseFrame getAntiSelectFrame() {
		return antiSelectFrame;
	}

	public void setAntiSelectFrame(OBaseFrame obf) {
		antiSelectFrame = obf;
	}

	/**
	 * Selecting a locked frame raises it and its locker and selects the locker instead, which
	 * repeats up a chain of locks; a locked frame with no locker just stays unselected.
	 * Deselection, and any unlocked frame, go to the superclass and refresh the frame's icon in
	 * FrameManager.
	 */
	@Override
	public void setSelected(boolean bln) throws PropertyVetoException {
		if (bln && frameLocking) {
			if (antiSelectFrame != null) {
				toFront();
				antiSelectFrame.toFront();
				antiSelectFrame.setSelected(true);
			}
			return;
		}
		super.setSelected(bln);
		FrameManager.getInstance().updateFrameIconSelected(this);
	}

	public boolean isFrameLocking() {
		return frameLocking;
	}

	/**
	 * Locking disables resizing and shows the glass panel to block input; unlocking restores the
	 * saved resizable state and hides the panel.
	 */
	public void setFrameLocking(boolean locking) {
		this.frameLocking = locking;
		if (this.frameLocking) {
			oldResizable = isResizable();
			setResizable(false);
			glassPanel.setVisible(true);
			// In window mode the frame is also deselected while locked and selected again on
			// unlock; a veto is ignored.
			if (showInWindow)
				try {
					setSelected(false);
				} catch (PropertyVetoException e) {
					// ignore
				}
		} else {
			setResizable(oldResizable);
			glassPanel.setVisible(false);
			if (showInWindow)
				try {
					setSelected(true);
				} catch (PropertyVetoException e) {
					// ignore
				}
		}
	}

	/**
	 * Moves and resizes are dropped while locked; otherwise the background panel is first sized to
	 * the new bounds at the frame's origin.
	 */
	@Override
	public void setBounds(int x, int y, int width, int height) {
		if (frameLocking) {
			return;
		}
		backgroundPanel.setBounds(0, 0, width, height);
		super.setBounds(x, y, width, height);
	}

	/**
	 * Ignored while locked. Clearing frameImage makes the next thumbnail allocate a fresh buffer
	 * at the new size.
	 */
	@Override
	public void setMaximum(boolean b) throws PropertyVetoException {
		if (this.frameLocking) {
			return;
		}
		frameImage = null;
		super.setMaximum(b);
		if (showInWindow) {// 将窗体根据frame调整
			if (b) {
				// ownerWindow must be set in window mode. Maximizing fills the screen minus its
				// insets: a 1920x1080 screen with a 40-pixel bottom inset gives a 1920x1040 window
				// at (0, 0).
				ownerWindow.setSize(
						adapter.getScreenWidth() - adapter.getScreenInsets().left - adapter.getScreenInsets().right,
						adapter.getScreenHeight() - adapter.getScreenInsets().bottom - adapter.getScreenInsets().top);
				ownerWindow.setLocation(adapter.getScreenInsets().left, adapter.getScreenInsets().top);
			} else {
				ownerWindow.setSize(getSize().width, getSize().height);
				// Restoring resizes the window to the frame and centres it; an 800-wide frame on a
				// 1920-wide screen goes to x = 560.
				int x = (adapter.screenWidth - ownerWindow.getWidth()) / 2;
				int y = (adapter.screenHeight - ownerWindow.getHeight()) / 2;
				ownerWindow.setLocation(x, y);
			}
		}
	}

	/**
	 * A repeated value does nothing. Turning it on disables iconifying and releases any frame this
	 * one locks; turning it off only clears the flag.
	 */
	public void setLockSystem(boolean lock) {
		if (lockSystem == lock) {
			return;
		}
		if (lock) {
			this.setIconifiable(false);
			if (this.lockFrame != null) {
				this.lockFrame.setFrameLocking(false);
				this.lockFrame.setAntiSelectFrame(null);
				this.lockFrame = null;
			}
		}
		this.lockSystem = lock;
	}

	public boolean isLockSystem() {
		return this.lockSystem;
	}

	public void setCloseButtonEnabled(boolean enabled) {
		Boolean oldValue = (closeButtonEnabled) ? Boolean.TRUE : Boolean.FALSE;
		Boolean newValue = (enabled) ? Boolean.TRUE : Boolean.FALSE;
		closeButtonEnabled = enabled;
		// Component.firePropertyChange notifies no listener when the old and new values are equal.
		firePropertyChange("closebuttonenabled", oldValue, newValue);
	}

	public boolean isCloseButtonEnabled() {
		return closeButtonEnabled;
	}

	public OBaseFrame getFrameOwner() {
		return frameOwner;
	}

	/**
	 * Null only clears the link and leaves the old owner's list alone; setting the current owner
	 * again is ignored, so the owned list gets no duplicate.
	 */
	public void setFrameOwner(OBaseFrame frameOwner) {
		if (frameOwner == null) {
			this.frameOwner = frameOwner;
			return;
		}
		if (this.frameOwner == frameOwner) {
			return;
		}
		this.frameOwner = frameOwner;
		this.frameOwner.getOwnedFrameList().add(this);
	}

	public List<OBaseFrame> getOwnedFrameList() {
		return ownedFrameList;
	}

	public void close() {
		if (showInWindow) {
			WindowFrameManager.getInstance().closeFrame(this);
		} else {
			FrameManager.getInstance().closeFrame(this);
		}
	}

	/**
	 * showInWindow must be set before opening, because it decides whether the frame goes into a
	 * lazily created dialog or into the desktop pane.
	 */
	public void open() {
		if (showInWindow) {// 窗口显示模式
			if (ownerWindow == null) {
				ownerWindow = WindowFrameManager.getInstance().createDialogWindow();
			}
			// Reapplies the title so setTitle copies it to the owner window.
			this.setTitle(this.getTitle());
			WindowFrameManager.getInstance().addFrame(ownerWindow, this, null);
		} else {// 显示在DesktopPane中
			FrameManager.getInstance().addFrame(this, 0, null, true);
		}
	}

	public void open(Point location) {
		if (showInWindow) {
			if (ownerWindow == null) {
				ownerWindow = WindowFrameManager.getInstance().createDialogWindow();
			}
			WindowFrameManager.getInstance().addFrame(ownerWindow, this, location);
		} else {
			FrameManager.getInstance().addFrame(this, 1, location, true);
		}
	}

	public void open(int locationType) {
		if (showInWindow) {
			if (ownerWindow == null) {
				ownerWindow = WindowFrameManager.getInstance().createDialogWindow();
			}
			WindowFrameManager.getInstance().addFrame(ownerWindow, this, null);
		} else {
			FrameManager.getInstance().addFrame(this, locationType, null, true);
		}
	}

	public void active() {
		if (showInWindow) {
			WindowFrameManager.getInstance().activeFrame(this);
		} else {
			FrameManager.getInstance().activeFrame(this);
		}
	}

	@Override
	public void setTitle(String title) {
		super.setTitle(title);
		if (showInWindow) {
			if (ownerWindow instanceof JFrame) {
				((JFrame) ownerWindow).setTitle(title);
			} else if (ownerWindow instanceof JDialog) {
				((JDialog) ownerWindow).setTitle(title);
			}
		}
	}

	public boolean isSelectedWhenMaximum() {
		return selectedWhenMaximum;
	}

	public void setSelectedWhenMaximum(boolean selected) {
		selectedWhenMaximum = selected;
	}

	public boolean isFrameIconShowed() {
		return frameIconShowed;
	}

	public void setFrameIconShowed(boolean showed) {
		Boolean oldValue = (frameIconShowed) ? Boolean.TRUE : Boolean.FALSE;
		Boolean newValue = (showed) ? Boolean.TRUE : Boolean.FALSE;
		frameIconShowed = showed;
		firePropertyChange("frameiconshowed", oldValue, newValue);
	}

	public boolean isCloseEnabled() {
		return closeEnabled;
	}

	public void setCloseEnabled(boolean closeEnabled) {
		this.closeEnabled = closeEnabled;
	}

	/**
	 * Sets JInternalFrame's selected state directly and skips this class's setSelected, so neither
	 * the lock redirect nor FrameManager's icon update runs.
	 */
	public void forceToSelect() {
		try {
			boolean selected = true;
			Boolean oldValue = isSelected ? Boolean.TRUE : Boolean.FALSE;
			Boolean newValue = selected ? Boolean.TRUE : Boolean.FALSE;

			// A veto throws here, before the flag changes; it is logged and the frame's selection
			// stays as it was.
			fireVetoableChange("selected", oldValue, newValue);
			if (selected) {
				restoreSubcomponentFocus();
			}
			isSelected = selected;
			firePropertyChange("selected", oldValue, newValue);
			repaint();
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
	}

	/**
	 * Covers the whole frame while it is locked and takes the input meant for the controls
	 * underneath.
	 */
	private class GlassPanel extends JPanel {

		public GlassPanel() {
			super();
			setLayout(null);
			setOpaque(false);
			this.setVisible(false);
			// Empty listeners make this panel the target of mouse events, so Swing does not pass
			// them on to the components below.
			addMouseListener(new MouseAdapter() {});
			addMouseMotionListener(new MouseMotionAdapter() {});
			addKeyListener(new KeyAdapter() {});
			// With traversal keys disabled, Tab and Shift+Tab are delivered to this panel's key
			// listener instead of moving focus to controls underneath.
			setFocusTraversalKeysEnabled(false);
			addComponentListener(new ComponentAdapter() {
				@Override
				public void componentShown(ComponentEvent evt) {
					requestFocusInWindow();
					// Takes focus so keystrokes land here, and sizes itself to the frame each time
					// it is shown, because nothing else sets its bounds in the layered pane.
					evt.getComponent().setBounds(0, 0, OBaseFrame.this.getWidth(), OBaseFrame.this.getHeight());
				}
			});
		}

	}

	public String getOwnerDesktopPane() {
		return ownerDesktopPane;
	}

	public void setOwnerDesktopPane(String ownerDesktopPane) {
		this.ownerDesktopPane = ownerDesktopPane;
	}

	public Window getOwnerWindow() {
		return ownerWindow;
	}

	public void setOwnerWindow(Window ownerWindow) {
		this.ownerWindow = ownerWindow;
	}

	public boolean isShowInWindow() {
		return showInWindow;
	}

	/**
	 * Changing it after opening makes later close, active and setIcon calls go through a different
	 * manager than the one that shows the frame.
	 */
	public void setShowInWindow(boolean showInWindow) {
		this.showInWindow = showInWindow;
	}

	public Font getTitleFont() {
		return titleFont;
	}

	public void setTitleFont(Font titleFont) {
		this.titleFont = titleFont;
	}

	public boolean isHasIconBgColor() {
		return hasIconBgColor;
	}

	public void setHasIconBgColor(boolean hasIconBgColor) {
		this.hasIconBgColor = hasIconBgColor;
	}

	public WindowFrameMoveHandler getWindowFrameMoveHandler() {
		return windowFrameMoveHandler;
	}

	public void setWindowFrameMoveHandler(WindowFrameMoveHandler windowFrameMoveHandler) {
		this.windowFrameMoveHandler = windowFrameMoveHandler;
	}

}
