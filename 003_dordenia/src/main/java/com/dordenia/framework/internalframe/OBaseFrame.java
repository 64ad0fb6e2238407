/*
 * Base internal frame that gives each instance a generated id, a custom border and frame icon, a
 * background image panel on a low layer, and a glass panel on a high layer that blocks input while
 * the frame is locked. The frame is hosted in one of two ways, chosen by showInWindow: inside a
 * desktop through FrameManager, or in its own Window through WindowFrameManager. open, close,
 * active, setIcon, setMaximum and setTitle branch on that flag. Frames form an owner tree, and a
 * frame's owned frames are closed before the frame itself. Frames also form a lock relation:
 * lockFrame makes a target frame locked, and any attempt to select the target is redirected to the
 * frame that locked it. An optional OBaseFrameExecuter supplies hooks that run before and after
 * close.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.base.view.DordeniaBaseInternalFrame;
import com.dordenia.framework.internalframe.plaf.OBaseFrameBorder;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.platform.json.ObjectId;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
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

/**
 * BaseFrame是程序基类
 *
 * @see DordeniaBaseInternalFrame
 * @see OAppFrame
 */
public class OBaseFrame extends DordeniaBaseInternalFrame {
    protected Logger log = OriLog.getLogger(OBaseFrame.class);
    private String frameId;
    private static final String uiClassID = "OBaseFrameUI";
    private Image backgroundImage;
    private Color backgroundColor;
    private Image thumbnailImage;
    private OImagePanel backgroundPanel;
    private OBaseFrameBorder frameBorder;
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    /**
     * -40000 lies below JLayeredPane.FRAME_CONTENT_LAYER (-30000), so the background panel paints
     * behind the transparent content pane. The glass panel is placed at 40000, above everything.
     */
    public static Integer BACKGROUND_LAYER = new Integer(-40000);
    private OBaseFrameExecuter frameExecuter;
    /**
     * The frame this frame has locked, which stays blocked while this frame is open.
     */
    private OBaseFrame lockFrame;
    /**
     * Set on a locked frame: the frame that receives selection in its place.
     */
    private OBaseFrame antiSelectFrame;
    /**
     * True while this frame is blocked by another. While it is true, setBounds and setMaximum do
     * nothing and selecting is redirected.
     */
    private boolean frameLocking;
    private boolean lockSystem;
    /**
     * Holds the resizable state saved when locking begins, restored when locking ends.
     */
    private boolean oldResizable;
    private GlassPanel glassPanel;
    private boolean closeButtonEnabled;
    private boolean closeEnabled;
    private OBaseFrame frameOwner;
    /**
     * Frames owned by this one. setFrameOwner adds to this list, and doDefaultCloseAction closes
     * these frames and removes the closing frame from its owner's list.
     */
    private List<OBaseFrame> ownedFrameList;
    private int thumbnailImageWidth;
    private int thumbnailImageHeight;
    private boolean selectedWhenMaximum;
    private boolean frameIconShowed;
    private String ownerDesktopPane;
    protected Window ownerWindow;
    protected boolean showInWindow;
    private Font titleFont;
    private boolean hasIconBgColor;//是否有图标背景色

    /**
     * 窗体移动事件处理器
     */
    private WindowFrameMoveHandler windowFrameMoveHandler;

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

    public OBaseFrame(String title, String frameClass, boolean resizable,
                      boolean closable) {
        this(title, frameClass, resizable, closable, false, false);
    }

    public OBaseFrame(String title, String frameClass, boolean resizable,
                      boolean closable, boolean maximizable) {
        this(title, frameClass, resizable, closable, maximizable, false);
    }

    public OBaseFrame(String title, String frameClass, boolean resizable,
                      boolean closable, boolean maximizable, boolean iconable) {
        super(title, frameClass, resizable, closable, maximizable, iconable);
        // Each frame gets a new ObjectId rendered as a string, which getFrameId exposes.
        this.frameId = createFrameID();
        // The frame and its content pane are non-opaque so the background panel on
        // BACKGROUND_LAYER shows through.
        setOpaque(false);
        frameBorder = new OBaseFrameBorder();
        setBorder(frameBorder);
        setFrameIcon(new ImageIcon(adapter.getGlobalImage("basic/dialog/frameicon.png")));

        setMinimumSize(new Dimension(200, 200));

        ((JPanel) getContentPane()).setOpaque(false);

        backgroundPanel = new OImagePanel();
        backgroundPanel.setBackground(adapter.getGlobalColor("WHITE"));
        getLayeredPane().add(backgroundPanel, BACKGROUND_LAYER);
        frameLocking = false;
        lockSystem = false;
        glassPanel = new GlassPanel();
        getLayeredPane().add(glassPanel, new Integer(40000));
        closeButtonEnabled = true;
        ownedFrameList = new ArrayList<OBaseFrame>();

        // A zero preferred size for the desktop icon.
        getDesktopIcon().setPreferredSize(new Dimension(0, 0));


        getContentPane().setLayout(new BorderLayout());
        // The thumbnail width is the entity width minus the margin on both sides. For example, an
        // entity width of 200 with a margin of 10 gives 180.
        thumbnailImageWidth = adapter
                .getGlobalBaseSize("FRAME_ENTITY_WIDTH")
                - 2
                * adapter
                .getGlobalBaseSize("FRAME_ENTITY_MARGIN_X");
        thumbnailImageHeight = adapter
                .getGlobalBaseSize("FRAME_ENTITY_IMAGE_RECTANGLE_HEIGHT");
        selectedWhenMaximum = true;
        frameIconShowed = true;
        closeEnabled = true;
        ownerDesktopPane = null;
        showInWindow = false;
        hasIconBgColor = true;
    }

    private String createFrameID() {
        ObjectId oid = new ObjectId();
        String id = oid.toStringMongod();
        return id;
    }

    public String getUIClassID() {
        return uiClassID;
    }

    public Image getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * The cast requires a BufferedImage, and other Image types throw ClassCastException. A null
     * image passes the cast, and doDefaultCloseAction uses that to clear the background.
     */
    public void setBackgroundImage(Image image) {
        backgroundImage = image;
        backgroundPanel.addImagePiece((BufferedImage) backgroundImage);
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color color) {
        backgroundColor = color;
        backgroundPanel.setBackground(backgroundColor);
    }

    public Image getThumbnailImage() {
        return thumbnailImage;
    }

    /**
     * 用于生成Frame的快照。
     *
     * @param im
     * @param g2d
     */
    public void createThumbnailImage(BufferedImage im, Graphics2D g2d) {
        try {
            if (isIcon() || getWidth() == 0 || getHeight() == 0 || im == null
                    || g2d == null) {
                return;
            }

            paint(g2d);

            thumbnailImage = Thumbnails.of(im).sourceRegion(new Rectangle(0, 0, getWidth(), getHeight())).size(thumbnailImageWidth, thumbnailImageHeight).asBufferedImage();
        } catch (Throwable ex) {
            log.error(OriLog.logStack(ex));
            log.error("createthumbnailimage meet exception");
        }
    }

    /**
     * 获得窗体执行块
     *
     * @return OBaseFrameExecuter
     */
    public OBaseFrameExecuter getFrameExecuter() {
        return frameExecuter;
    }

    /**
     * Sets the executer's back-reference to this frame, so a null argument throws
     * NullPointerException.
     */
    public void setFrameExecuter(OBaseFrameExecuter frameExecuter) {
        this.frameExecuter = frameExecuter;
        this.frameExecuter.setFrame(this);
    }

    /**
     * The before-close hook runs even when closing is disabled, and the method then stops.
     * Otherwise the steps are: close the owned frames, release a frame this one locked, detach
     * from the owner, run the superclass close, dispose the own window, unlock self, hand the lock
     * on, run the after-close hook, and drop the images.
     */
    public void doDefaultCloseAction() {
        if (frameExecuter != null && frameExecuter.isDoBeforeCloseEnabled()) {
            frameExecuter.doBeforeClose();
        }

        if (!closeEnabled) {
            return;
        }

        // The loop runs from the end so that entries removed from this list while the loop runs do
        // not cause any to be skipped.
        for (int i = ownedFrameList.size() - 1; i >= 0; i--) {
            if (showInWindow) {
                WindowFrameManager.getInstance().closeFrame(
                        ownedFrameList.get(i));
            } else {
                FrameManager.getInstance().closeFrame(
                        ownedFrameList.get(i));
            }
        }

        // The frame this one locked is freed now and remembered, so that it can be reselected or
        // locked again after this frame has gone.
        boolean needLockFrameToSelect = false;
        if (lockFrame != null && lockFrame.isFrameLocking()) {
            needLockFrameToSelect = true;
            lockFrame.setFrameLocking(false);
        }

        if (frameOwner != null) {
            frameOwner.getOwnedFrameList().remove(this);
            setFrameOwner(null);
        }
        super.doDefaultCloseAction();
        if (ownerWindow != null) {
            ownerWindow.setVisible(false);
            ownerWindow.dispose();
        }

        if (frameLocking) {
            setFrameLocking(false);
        }

        if (antiSelectFrame != null && antiSelectFrame.isClosed()) {
            antiSelectFrame = null;
        }

        // If this frame was itself locked by a frame that is still open, that frame takes over the
        // lock. Example: B locks A and C locks B. Closing B frees A, then C.lockFrame(A) locks A
        // again with C as its anti-select frame. With no such frame, A is selected and focused.
        if (needLockFrameToSelect) {
            try {
                lockFrame.setAntiSelectFrame(null);
                if (antiSelectFrame != null) {
                    antiSelectFrame.lockFrame(lockFrame);
                } else {
                    lockFrame.setSelected(true);
                    lockFrame.requestFocusInWindow();
                    lockFrame = null;
                }
            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
            }
        }

        if ((frameExecuter != null) && frameExecuter.isDoAfterCloseEnabled()) {
            frameExecuter.doAfterClose();
        }

        thumbnailImage = null;

        if (backgroundImage != null) {
            setBackgroundImage(null);
        }
    }

    /**
     * In window mode, a JFrame is iconified or set back to NORMAL, and any other window is hidden
     * or shown. In desktop mode the superclass iconifies the frame, then selection is dropped when
     * minimizing and restored when de-iconifying.
     */
    public void setIcon(boolean b) throws PropertyVetoException {
        if (showInWindow) {
            if (ownerWindow != null) {
                if (ownerWindow instanceof JFrame) {
                    if (b)
                        ((JFrame) ownerWindow)
                                .setExtendedState(JFrame.ICONIFIED);
                    else
                        ((JFrame) ownerWindow).setExtendedState(JFrame.NORMAL);
                } else {
                    ownerWindow.setVisible(!b);
                }
            }
        } else {
            super.setIcon(b);
            setSelected(!b);
        }
    }

    public OBaseFrame getLockFrame() {
        return lockFrame;
    }

    /**
     * Walks up the lock chain. If the target is already locked by another frame, this frame locks
     * that frame instead, recursing until it reaches a frame with no anti-select frame. That frame
     * becomes locked with this one as its anti-select frame. If the target's anti-select frame is
     * already this frame, nothing further changes.
     */
    public void lockFrame(OBaseFrame lockFrame) {
        this.lockFrame = lockFrame;
        OBaseFrame antiFrame = this.lockFrame.getAntiSelectFrame();
        if (antiFrame == null) {
            this.lockFrame.setFrameLocking(true);
            this.lockFrame.setAntiSelectFrame(this);
        } else if (antiFrame != this) {
            this.lockFrame(antiFrame);
        }
    }

    public OBaseFrame getAntiSelectFrame() {
        return antiSelectFrame;
    }

    public void setAntiSelectFrame(OBaseFrame antiSelectFrame) {
        this.antiSelectFrame = antiSelectFrame;
    }

    /**
     * Selecting a locked frame never selects it. The frame and its anti-select frame are brought
     * to the front, and the anti-select frame is selected instead. Deselection passes through, and
     * FrameManager is told of every selection change, even in window mode.
     */
    public void setSelected(boolean selected) throws PropertyVetoException {
        if (selected && frameLocking) {
            if (antiSelectFrame != null) {
                toFront();
                antiSelectFrame.toFront();
                antiSelectFrame.setSelected(true);
            }
            return;
        }

        super.setSelected(selected);

        FrameManager.getInstance().updateFrameIconSelected(this);
    }

    public boolean isFrameLocking() {
        return frameLocking;
    }

    /**
     * Locking saves the resizable state, disables resizing and shows the glass panel, which
     * swallows input. Unlocking reverses these steps. In window mode the frame is also deselected
     * or reselected, and any veto is ignored.
     */
    public void setFrameLocking(boolean locking) {
        frameLocking = locking;
        if (frameLocking) {
            oldResizable = isResizable();
            setResizable(false);
            glassPanel.setVisible(true);

            if (showInWindow) {
                try {
                    setSelected(false);
                } catch (PropertyVetoException ex) {
                }
            }
        } else {
            setResizable(oldResizable);
            glassPanel.setVisible(false);

            if (showInWindow) {
                try {
                    setSelected(true);
                } catch (PropertyVetoException ex) {
                }
            }
        }
    }

    /**
     * Ignored while locked, so a blocked frame cannot be moved or resized. The background and
     * glass panels are sized to cover the whole frame on every call.
     */
    public void setBounds(int x, int y, int width, int height) {

        if (frameLocking) {
            return;
        }

        backgroundPanel.setBounds(0, 0, width, height);
        glassPanel.setBounds(0, 0, width, height);
        super.setBounds(x, y, width, height);
    }

    /**
     * Ignored while locked. In window mode, maximizing fills the screen minus its insets.
     * Restoring sizes the window to the frame and centres it, for example an 800x600 window on a
     * 1920x1080 screen goes to (560,240).
     */
    public void setMaximum(boolean b) throws PropertyVetoException {

        if (frameLocking) {
            return;
        }
        super.setMaximum(b);
        if (showInWindow) {
            if (b) {
                ownerWindow
                        .setSize(
                                adapter.getScreenWidth()
                                        - adapter.getScreenInsets().left
                                        - adapter.getScreenInsets().right,
                                adapter.getScreenHeight()
                                        - adapter.getScreenInsets().bottom
                                        - adapter.getScreenInsets().top);
                ownerWindow.setLocation(adapter.getScreenInsets().left,
                        adapter.getScreenInsets().top);
            } else {
                ownerWindow.setSize(getSize().width, getSize().height);
                int x = (adapter.screenWidth - ownerWindow.getWidth()) / 2;
                int y = (adapter.screenHeight - ownerWindow.getHeight()) / 2;
                ownerWindow.setLocation(x, y);
            }
        }
    }

    /**
     * Repeating the current value does nothing. Turning the lock on disables iconifying and fully
     * releases any frame this one had locked.
     */
    public void setLockSystem(boolean lock) {
        if (lockSystem == lock) {
            return;
        }

        if (lock) {
            setIconifiable(false);
            if (lockFrame != null) {
                lockFrame.setFrameLocking(false);
                lockFrame.setAntiSelectFrame(null);
                lockFrame = null;
            }
        }

        lockSystem = lock;
    }

    public boolean isLockSystem() {
        return lockSystem;
    }


    /**
     * 设置窗体关闭按钮的可用性。
     *
     * @param enabled 为true时，使窗体关闭按钮可用；否则使窗体关闭按钮不可用。
     */
    public void setCloseButtonEnabled(boolean enabled) {
        // Fires a bound property change so listeners can update the close button.
        Boolean oldValue = closeButtonEnabled ? Boolean.TRUE : Boolean.FALSE;
        Boolean newValue = enabled ? Boolean.TRUE : Boolean.FALSE;
        closeButtonEnabled = enabled;
        firePropertyChange("closebuttonenabled", oldValue, newValue);
    }

    /**
     * 检查窗体关闭按钮是否可用。
     *
     * @return 返回窗体关闭按钮的可用性
     */
    public boolean isCloseButtonEnabled() {
        return closeButtonEnabled;
    }

    public OBaseFrame getFrameOwner() {
        return frameOwner;
    }

    /**
     * A null owner clears only this side of the link; doDefaultCloseAction removes the frame from
     * its owner's list before clearing it. Setting the same owner again is ignored, which keeps
     * the frame from being added to the owner's list twice.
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

    public java.util.List<OBaseFrame> getOwnedFrameList() {
        return ownedFrameList;
    }

    /**
     * The manager for the current hosting mode handles the close.
     */
    public void close() {
        if (showInWindow) {
            WindowFrameManager.getInstance().closeFrame(this);
        } else {
            FrameManager.getInstance().closeFrame(this);
        }
    }

    /**
     * In window mode a dialog window is created on first use, and the title is applied again so
     * setTitle copies it onto that window. Desktop mode passes location type 0 and no point.
     */
    public void open() {
        if (showInWindow) {
            if (ownerWindow == null) {
                ownerWindow = WindowFrameManager.getInstance()
                        .createDialogWindow();
            }
            setTitle(getTitle());
            WindowFrameManager.getInstance().addFrame(ownerWindow, this, null);
        } else {
            FrameManager.getInstance().addFrame(this,
                    0, null, true);
        }
    }

    /**
     * The same as open(), but the point is passed on, and desktop mode uses location type 1.
     */
    public void open(Point location) {
        if (showInWindow) {
            if (ownerWindow == null) {
                ownerWindow = WindowFrameManager.getInstance()
                        .createDialogWindow();
            }
            WindowFrameManager.getInstance().addFrame(ownerWindow, this,
                    location);
        } else {
            FrameManager.getInstance().addFrame(this,
                    1, location, true);
        }
    }

    public void open(int locationType) {
        if (showInWindow) {
            if (ownerWindow == null) {
                ownerWindow = WindowFrameManager.getInstance()
                        .createDialogWindow();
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

    /**
     * In window mode the title is also mirrored onto the owning JFrame or JDialog.
     */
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


    /**
     * 检查窗体最大化时是否自动被选中
     *
     * @return 返回窗体最大化时是否自动被选中
     */
    public boolean isSelectedWhenMaximum() {
        return selectedWhenMaximum;
    }


    /**
     * 设置窗体最大化时是否自动被选中
     *
     * @param selected 窗体最大化时是否自动被选中
     */
    public void setSelectedWhenMaximum(boolean selected) {
        selectedWhenMaximum = selected;
    }

    /**
     * 检查窗体左上角的小图标是否被显示
     *
     * @return 返回窗体左上角的小图标是否被显示
     */
    public boolean isFrameIconShowed() {
        return frameIconShowed;
    }

    /**
     * 设置窗体左上角的小图标是否被显示
     *
     * @param showed 窗体左上角的小图标是否被显示
     */
    public void setFrameIconShowed(boolean showed) {
        Boolean oldValue = frameIconShowed ? Boolean.TRUE : Boolean.FALSE;
        Boolean newValue = showed ? Boolean.TRUE : Boolean.FALSE;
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
     * Selects the frame directly through the inherited isSelected field. This bypasses the lock
     * redirection in setSelected and the FrameManager update. A veto from fireVetoableChange
     * aborts the change, and the exception is logged.
     */
    public void forceToSelect() {
        try {
            boolean selected = true;
            Boolean oldValue = isSelected ? Boolean.TRUE : Boolean.FALSE;
            Boolean newValue = selected ? Boolean.TRUE : Boolean.FALSE;
            fireVetoableChange("selected", oldValue, newValue);

            if (selected) {
                restoreSubcomponentFocus();
            }
            isSelected = selected;
            firePropertyChange("selected", oldValue, newValue);
            repaint();
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
    }

    /**
     * While it is visible, this panel sits above the frame's content. Its empty mouse and key
     * listeners make it the target of those events, so nothing beneath it receives them. Disabling
     * focus traversal keys keeps Tab from moving focus out, and the panel takes focus whenever it
     * is shown.
     */
    public class GlassPanel extends JPanel {
        public GlassPanel() {
            setLayout(null);
            setOpaque(false);
            setVisible(false);

            addMouseListener(new MouseAdapter() {
            });
            addMouseMotionListener(new MouseMotionAdapter() {
            });
            addKeyListener(new KeyAdapter() {
            });

            setFocusTraversalKeysEnabled(false);

            addComponentListener(new ComponentAdapter() {
                public void componentShown(ComponentEvent evt) {
                    requestFocusInWindow();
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

    public String getFrameId() {
        return frameId;
    }

    public OImagePanel getBackgroundPanel() {
        return backgroundPanel;
    }

    public GlassPanel getGlassPanel() {
        return glassPanel;
    }
}
