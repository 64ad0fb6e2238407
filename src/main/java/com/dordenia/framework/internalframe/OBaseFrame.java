/*
 * Base internal frame for the application's pop-up windows. It is shown either inside a desktop
 * pane through FrameManager or, when showInWindow is set, inside its own top-level Window through
 * WindowFrameManager, and open, close, active and several overrides branch on that flag. Frames
 * form modal chains: lockFrame marks the target as locked, points its antiSelectFrame at the new
 * frame so selecting the target redirects to it, and makes the new frame an owned child.
 * doDefaultCloseAction undoes these links. Three layered panels (background image, input-blocking
 * glass, popup) are kept at content-area size by setBounds, and a thumbnail can be rendered into a
 * snapshot buffer the caller supplies.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.base.view.DordeniaBaseInternalFrame;
import com.dordenia.framework.internalframe.plaf.OBaseFrameBorder;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.basic.controller.IHeavyweightComponentPrinter;
import com.dordenia.platform.json.ObjectId;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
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
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.log4j.Logger;

/**
 * 系统中的弹出窗口基类。所有系统中显示的弹出窗口都应该继承于本类，本类继承自JInternalFrame。
 */
public class OBaseFrame extends DordeniaBaseInternalFrame {

    protected Logger log = OriLog.getLogger(OBaseFrame.class);
    /**
     * Generated once per instance by the field initializer, before any constructor body runs, and
     * never reassigned afterwards.
     */
    private String frameId = createFrameID();
    private static final String uiClassID = "OBaseFrameUI";
    private Image backgroundImage; //弹出窗口的背景图
    private Color backgroundColor;//弹出窗口的背景颜色
    private Image thumbnailImage;//frame缩略图
    private OImagePanel backgroundPanel;//弹出窗口背景图像容器
    private OBaseFrameBorder frameBorder;//弹出窗口的轮廓
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    /**
     * JLayeredPane.FRAME_CONTENT_LAYER is -30000, so this gives -40000. That places the background
     * panel beneath the content pane and menu bar, which sit on the frame content layer.
     */
    public static Integer BACKGROUND_LAYER = new Integer(JLayeredPane.FRAME_CONTENT_LAYER.intValue() - 10000);//弹出窗口背景图像容器的层次
    private OBaseFrameExecuter frameExecuter;// 控制本弹出窗口事件的处理类
    private OBaseFrame lockFrame; //当show本frame时，lockframe将被锁定，本frame是被原来的lockframe锁定的
    private OBaseFrame antiSelectFrame; //锁定本frame的frame，本frame被选中时转而选中该frame
    private boolean frameLocking; //当该值为true，选中本frame时，将转而选中antiSelectFrame
    private boolean lockSystem;
    private boolean oldResizable; //锁定前的resizable状态，解锁时恢复
    private GlassPanel glassPanel;
    private PopupPanel popupPanel;// 目前用于渲染，常见下拉框
    private boolean closeButtonEnabled;//控制本frame是否可以通过关闭按钮关闭. 该值仅仅控制关闭按钮是否enabled，不起到其他作用
    private boolean closeEnabled;//该值为false时，doDefaultCloseAction只执行doBeforeClose，不关闭窗口
    private OBaseFrame frameOwner; //由哪个界面push出来的子界面，默认为null
    private List<OBaseFrame> ownedFrameList;//本界面push出来的子界面列表
    /**
     * Thumbnail bounds are filled in by the constructor from global sizes and passed to
     * Thumbnails.size in createThumbnailImage.
     */
    private int thumbnailImageWidth;
    private int thumbnailImageHeight;
    private boolean selectedWhenMaximum;
    private boolean frameIconShowed;
    private String ownerDesktopPane; //该frame所属的桌面名称。默认为null
    protected Window ownerWindow; //该frame所属得windows
    protected boolean showInWindow; //是否使用OBaseFrame所属于的windows. 默认为false
    private Font titleFont;     //title字体
    private boolean hasIconBgColor;     // 窗口在任务栏显示效果.默认为true(显示)
    private WindowFrameMoveHandler windowFrameMoveHandler;
    private IHeavyweightComponentPrinter heavyweightComponentPrinter;

    /**
     * Each shorter constructor delegates to the six-argument one, using "" for any missing title
     * or frameClass and false for any missing flag.
     */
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

    public OBaseFrame(String title, String frameClass, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
        super(title, frameClass, resizable, closable, maximizable, iconifiable);

        // The border is kept in a field as well as installed on the frame; setBounds reads its
        // insets back through getBorder.
        frameBorder = new OBaseFrameBorder();
        this.setBorder(frameBorder);

        this.setFrameIcon(new ImageIcon(adapter.getGlobalImage("basic/dialog/frameicon.png")));

        this.setMinimumSize(new Dimension(200, 200));

        backgroundPanel = new OImagePanel();
        backgroundPanel.setBackground(adapter.getGlobalColor("WHITE"));
        // The background panel joins the layered pane directly rather than the content pane, so
        // the content pane's BorderLayout never lays it out and setBounds has to size it.
        this.getLayeredPane().add(backgroundPanel, BACKGROUND_LAYER);

        frameLocking = false;
        lockSystem = false;

        glassPanel = new GlassPanel();
        // Layer 40000 lies above all of JLayeredPane's standard layers, including the popup and
        // drag layers, so when visible the glass panel covers everything else in the frame.
        this.getLayeredPane().add(glassPanel, new Integer(40000));

        popupPanel = new PopupPanel();
        this.getLayeredPane().add(popupPanel, JLayeredPane.POPUP_LAYER);

        closeButtonEnabled = true;

        ownedFrameList = new ArrayList<OBaseFrame>();

        // A zero preferred size gives the desktop icon no area wherever it is sized from its
        // preferred size.
        this.getDesktopIcon().setPreferredSize(new Dimension(0, 0));

        this.getContentPane().setLayout(new BorderLayout());

        // Thumbnail width is the entity width minus a margin on both sides; for example a width of
        // 200 with a margin of 10 gives 180.
        this.thumbnailImageWidth = adapter.getGlobalBaseSize("FRAME_ENTITY_WIDTH") - 2 * adapter.getGlobalBaseSize("FRAME_ENTITY_MARGIN_X");
        this.thumbnailImageHeight = adapter.getGlobalBaseSize("FRAME_ENTITY_IMAGE_RECTANGLE_HEIGHT");

        selectedWhenMaximum = true;

        frameIconShowed = true;

        closeEnabled = true;

        ownerDesktopPane = null;

        showInWindow = false;

        hasIconBgColor = true;
    }


    /**
     * 创建一个唯一的FrameId，即系统BaseFrame的主键
     */
    private String createFrameID() {
        // Called from the frameId field initializer, so it must not depend on state that the
        // constructor sets up.
        return new ObjectId().toStringMongod();
    }

    public String getUIClassID() {
        return uiClassID;
    }

    public Image getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(Image backgroundImage) {
        this.backgroundImage = backgroundImage;
        // A null image passes through toBufferedImage as null, which is how doDefaultCloseAction
        // clears the background.
        backgroundPanel.addImagePiece(toBufferedImage(this.backgroundImage));
    }

    /**
     * Null and BufferedImage inputs come back as they are. Any other Image is loaded through
     * ImageIcon and copied into an ARGB buffer of the same size, so a 64x32 image gives a 64x32
     * copy. A non-positive width or height, as reported for an image that failed to load, gives
     * null.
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
        backgroundPanel.setBackground(backgroundColor);
    }

    public Image getThumbnailImage() {
        return thumbnailImage;
    }

    /**
     * The whole frame is painted into the caller's graphics, then the region (0,0,width,height) is
     * cut from the caller's buffer, so that buffer must be at least as large as the frame.
     * Thumbnailator's size keeps the aspect ratio: an 800x600 frame fitted into 180x100 scales by
     * min(0.225, 0.1667) and comes out 133x100. On any early return or Throwable the previous
     * thumbnail is kept.
     */
    public void createThumbnailImage(BufferedImage frameSnapshot, Graphics2D frameSnapshotG2d) {
        try {
            if (isIcon()) {
                return;
            }
            if (getWidth() == 0 || getHeight() == 0) {
                return;
            }
            if (frameSnapshot == null || frameSnapshotG2d == null) {
                return;
            }
            this.paint(frameSnapshotG2d);
            thumbnailImage = Thumbnails.of(frameSnapshot).sourceRegion(new Rectangle(0, 0, this.getWidth(), this.getHeight())).size(thumbnailImageWidth, thumbnailImageHeight).asBufferedImage();
        } catch (Throwable ex) {
            log.error(OriLog.logStack(ex));
            log.error("createthumbnailimage meet exception");
        }
    }

    public OBaseFrameExecuter getFrameExecuter() {
        return frameExecuter;
    }

    /**
     * The executer gets a back-reference to this frame, so the argument must be non-null.
     */
    public void setFrameExecuter(OBaseFrameExecuter frameExecuter) {
        this.frameExecuter = frameExecuter;
        this.frameExecuter.setFrame(this);
    }

    public void doDefaultCloseAction() {
        // The before-close hook runs even when closeEnabled is false, so a frame that refuses to
        // close still gets its hook called on every close attempt.
        if (frameExecuter != null && frameExecuter.isDoBeforeCloseEnabled()) {
            frameExecuter.doBeforeClose();
        }
        if (!closeEnabled) {
            return;
        }

        //close所有的被push出来的子界面
        for (int i = ownedFrameList.size() - 1; i >= 0; i--) {
            // Owned frames are visited from last to first. If closing a child removes it from this
            // list, the entries not yet visited keep their indexes.
            if (this.showInWindow) {
                WindowFrameManager.getInstance().closeFrame(ownedFrameList.get(i));
            } else {
                // In desktop mode each child's before-close hook is switched off and its
                // closeEnabled forced true, so a child cannot veto being closed with its parent.
                if (ownedFrameList.get(i).getFrameExecuter() != null && ownedFrameList.get(i).getFrameExecuter().isDoBeforeCloseEnabled()) {
                    ownedFrameList.get(i).getFrameExecuter().setDoBeforeCloseEnabled(false);
                }
                ownedFrameList.get(i).setCloseEnabled(true);
                FrameManager.getInstance().closeFrame(ownedFrameList.get(i));
            }
        }

        //如果本frame被其他的frame锁定，则先把锁定的frame切换出来
        boolean needLockFrameToSelect = false;
        // This records whether this frame still holds the lock on lockFrame before releasing it.
        // Releasing restores that frame's resizable state and hides its glass panel.
        if (this.lockFrame != null && this.lockFrame.isFrameLocking()) {
            needLockFrameToSelect = true;
            this.lockFrame.setFrameLocking(false);
        }

        //如果本框是子窗口，则在其父级窗口中将其踢出
        if (this.frameOwner != null) {
            // The owner's list is edited here because setFrameOwner(null) only clears the field.
            frameOwner.getOwnedFrameList().remove(this);
            this.setFrameOwner(null);
        }

        super.doDefaultCloseAction();

        // In window mode the host window lives and dies with this frame.
        if (ownerWindow != null) {
            ownerWindow.setVisible(false);
            ownerWindow.dispose();
        }

        // This frame may itself still be locked by a child that survived the loop above; its own
        // lock state is cleared so nothing stays blocked.
        if (frameLocking) {
            this.setFrameLocking(false);
        }

        // A closed anti-select frame is forgotten, so only a still-open one can take over the lock
        // below.
        if (antiSelectFrame != null && antiSelectFrame.isClosed()) {
            antiSelectFrame = null;
        }

        //设置需要设置selected的frame
        if (needLockFrameToSelect) {
            try {
                this.lockFrame.setAntiSelectFrame(null);
                // If this frame was locked by yet another open frame, the lock passes down to it,
                // so lockFrame becomes locked by that frame. Otherwise lockFrame gets selection
                // and focus back. lockFrame is cleared only in that second case.
                if (antiSelectFrame != null) {
                    antiSelectFrame.lockFrame(this.lockFrame);
                } else {
                    this.lockFrame.setSelected(true);
                    this.lockFrame.requestFocusInWindow();
                    lockFrame = null;
                }
            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
            }
        }
        // The after-close hook runs after the frame itself has been closed and the lock chain
        // rewired.
        if (frameExecuter != null && frameExecuter.isDoAfterCloseEnabled()) {
            frameExecuter.doAfterClose();
        }
        // The thumbnail and background image are dropped so a closed frame keeps no image data.
        thumbnailImage = null;
        if (backgroundImage != null) {
            this.setBackgroundImage(null);
        }
    }

    @Override
    public void setIcon(boolean b) throws PropertyVetoException {
        if (this.showInWindow) {
            if (ownerWindow != null) {
                if (ownerWindow instanceof JFrame) {
                    if (b) {
                        ((JFrame) ownerWindow).setExtendedState(JFrame.ICONIFIED);
                    } else {
                        ((JFrame) ownerWindow).setExtendedState(JFrame.NORMAL);
                    }
                } else {
                    ownerWindow.setVisible(!b);
                }
            }
        } else {
            super.setIcon(b);
            this.setSelected(!b);
        }
    }

    public OBaseFrame getLockFrame() {
        return lockFrame;
    }

    /**
     * If the target is already locked by another frame, the call recurses onto that frame, so the
     * new frame attaches to the end of the chain. Example: A is locked by B; C.lockFrame(A) finds
     * B, calls C.lockFrame(B), B becomes locked by C, and C becomes B's owned frame with lockFrame
     * pointing at B. If the target is already locked by this frame, nothing changes.
     */
    public void lockFrame(OBaseFrame lockFrame) {
        this.lockFrame = lockFrame;
        OBaseFrame antiFrame = this.lockFrame.getAntiSelectFrame();

        if (antiFrame == null) {
            this.lockFrame.setFrameLocking(true);
            this.lockFrame.setAntiSelectFrame(this);
            this.setFrameOwner(lockFrame);
        } else if (antiFrame != this) {
            lockFrame(antiFrame);
        }
    }

    public OBaseFrame getAntiSelectFrame() {
        return antiSelectFrame;
    }

    public void setAntiSelectFrame(OBaseFrame antiSelectFrame) {
        this.antiSelectFrame = antiSelectFrame;
    }

    public void toFront() {
        super.toFront();
        //实现用模式窗口进行toFront
        if (this.showInWindow) {
            if (this.ownerWindow != null) {
                this.ownerWindow.toFront();
            }
        }
    }

    public void setSelected(boolean selected) throws PropertyVetoException {
        // A locked frame never takes selection itself. It and its locking frame are brought to the
        // front, the locking frame last so it ends up on top, and selection goes to the locking
        // frame. With no anti-select frame the request is dropped.
        if (selected && this.frameLocking) {
            if (this.antiSelectFrame != null) {
                this.toFront();
                this.antiSelectFrame.toFront();
                this.antiSelectFrame.setSelected(true);
            }
            return;
        }

        //实现用模式窗口进行选定当前frame
        if (selected && this.showInWindow) {
            if (this.ownerWindow != null) {
                this.ownerWindow.requestFocusInWindow();
                this.ownerWindow.toFront();
            }
        }

        super.setSelected(selected);

        // The manager's icon state is updated after every selection change that gets this far,
        // deselection included.
        FrameManager.getInstance().updateFrameIconSelected(this);
    }

    public boolean isFrameLocking() {
        return frameLocking;
    }

    /**
     * The resizable state is saved only when locking and restored when unlocking, while the glass
     * panel blocks input to the frame the whole time. In window mode the frame is also deselected
     * or reselected, and any veto of that is ignored.
     */
    public void setFrameLocking(boolean locking) {
        frameLocking = locking;

        if (frameLocking) {
            oldResizable = this.isResizable();
            this.setResizable(false);
            glassPanel.setVisible(true);
            if (this.showInWindow) {
                try {
                    this.setSelected(false);
                } catch (PropertyVetoException pe) {
                }
            }
        } else {
            this.setResizable(oldResizable);

            glassPanel.setVisible(false);

            if (this.showInWindow) {
                try {
                    this.setSelected(true);
                } catch (PropertyVetoException pe) {
                }
            }
        }

    }

    public void setBounds(int x, int y, int width, int height) {
        // A locked frame cannot be moved or resized through this method.
        if (frameLocking) {
            return;
        }

        int titlepaneh = adapter.getGlobalBaseSize("TITLEBAR_HEIGHT");

        Insets borderInsets = this.getBorder().getBorderInsets(this);
        // The panel sizes come from the requested size, before super.setBounds applies it. For a
        // 400x300 frame with insets of 5 on every side and a 30-pixel title bar, the panels get
        // 390x260.
        int widthContent = width - borderInsets.left - borderInsets.right;
        int heightContent = height - borderInsets.top - borderInsets.bottom
                - titlepaneh;

        backgroundPanel.setBounds(0, 0, widthContent, heightContent);
        glassPanel.setBounds(0, 0, widthContent, heightContent);
        popupPanel.setBounds(0, 0, widthContent, heightContent);

        super.setBounds(x, y, width, height);
    }

    public void setMaximum(boolean b) throws PropertyVetoException {
        // A locked frame ignores both maximize and restore requests.
        if (frameLocking) {
            return;
        }
        super.setMaximum(b);
        if (this.showInWindow) {
            if (b) {
                // In window mode maximizing fills the screen minus its insets, starting at the
                // inset origin. A 1920x1080 screen with a 40-pixel bottom inset gives a 1920x1040
                // window at (0,0).
                ownerWindow.setSize(adapter.getScreenWidth() - adapter.getScreenInsets().left - adapter.getScreenInsets().right,
                        adapter.getScreenHeight() - adapter.getScreenInsets().bottom - adapter.getScreenInsets().top);
                ownerWindow.setLocation(adapter.getScreenInsets().left, adapter.getScreenInsets().top);
            } else {
                // On restore the host window takes the frame's restored size and is centred; for
                // example an 800-wide window on a 1920-wide screen is placed at x = 560.
                ownerWindow.setSize(this.getSize().width, this.getSize().height);
                int x = (adapter.getScreenWidth() - ownerWindow.getWidth()) / 2;
                int y = (adapter.getScreenHeight() - ownerWindow.getHeight()) / 2;
                ownerWindow.setLocation(x, y);
            }
        }
    }

    public void setLockSystem(boolean lock) {
        // Repeated calls with the same value do nothing.
        if (lockSystem == lock) {
            return;
        }

        if (lock) {
            // Turning the lock on makes the frame non-iconifiable and releases any frame it had
            // locked, giving that frame back its resizable state and input. Turning it off
            // restores neither.
            this.setIconifiable(false);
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

    public void setCloseButtonEnabled(boolean enabled) {
        Boolean oldValue = closeButtonEnabled ? Boolean.TRUE : Boolean.FALSE;
        Boolean newValue = enabled ? Boolean.TRUE : Boolean.FALSE;
        closeButtonEnabled = enabled;
        // firePropertyChange sends nothing when the old and new values are equal, so listeners
        // hear only real changes.
        firePropertyChange("closebuttonenabled", oldValue, newValue);
    }

    public boolean isCloseButtonEnabled() {
        return closeButtonEnabled;
    }

    public OBaseFrame getFrameOwner() {
        return frameOwner;
    }

    public void setFrameOwner(OBaseFrame frameOwner) {
        // Null only clears the field. Removal from the owner's list is left to the caller, as
        // doDefaultCloseAction does just before this call. The same owner is never added twice,
        // and the frame leaves a previous owner's list.
        if (frameOwner == null) {
            this.frameOwner = frameOwner;
            return;
        }

        // Because of this early return, setting the same owner twice leaves a single entry in the
        // owner's list.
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
        return ownedFrameList;
    }

    /**
     * Closing goes through the manager that matches the display mode, rather than straight to
     * doDefaultCloseAction.
     */
    public void close() {
        if (this.showInWindow) {
            WindowFrameManager.getInstance().closeFrame(this);
        } else {
            FrameManager.getInstance().closeFrame(this);
        }
    }

    public void open() {
        // The host dialog is created on first open and reused after that. Re-applying the title
        // pushes it to that window, because setTitle copies titles to the host only in window
        // mode.
        if (this.showInWindow) {
            if (ownerWindow == null) {
                ownerWindow = WindowFrameManager.getInstance().createDialogWindow();
            }
            setTitle(this.getTitle());
            WindowFrameManager.getInstance().addFrame(ownerWindow, this, null);
        } else {
            // In desktop mode open() uses location type 0 and open(Point) uses type 1 with the
            // given point; in window mode the location type is not passed on.
            FrameManager.getInstance().addFrame(this, 0, null, true);
        }
    }

    public void open(Point location) {
        if (this.showInWindow) {
            if (ownerWindow == null) {
                ownerWindow = WindowFrameManager.getInstance().createDialogWindow();
            }
            WindowFrameManager.getInstance().addFrame(ownerWindow, this, location);
        } else {
            FrameManager.getInstance().addFrame(this, 1, location, true);
        }
    }

    /**
     * The location type reaches only FrameManager; in window mode it has no effect.
     */
    public void open(int locationType) {
        if (this.showInWindow) {
            if (ownerWindow == null) {
                ownerWindow = WindowFrameManager.getInstance().createDialogWindow();
            }
            WindowFrameManager.getInstance().addFrame(ownerWindow, this, null);
        } else {
            FrameManager.getInstance().addFrame(this, locationType, null, true);
        }
    }

    public void active() {
        if (this.showInWindow) {
            WindowFrameManager.getInstance().activeFrame(this);
        } else {
            FrameManager.getInstance().activeFrame(this);
        }
    }

    /**
     * The host window's title follows the frame's title only for JFrame and JDialog hosts in
     * window mode.
     */
    public void setTitle(String title) {
        super.setTitle(title);
        if (this.showInWindow) {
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
        this.selectedWhenMaximum = selected;
    }

    public boolean isFrameIconShowed() {
        return frameIconShowed;
    }

    public void setFrameIconShowed(boolean showed) {
        // Reported as the bound property "frameiconshowed", so listeners can show or hide the
        // frame icon.
        Boolean oldValue = frameIconShowed ? Boolean.TRUE : Boolean.FALSE;
        Boolean newValue = showed ? Boolean.TRUE : Boolean.FALSE;
        this.frameIconShowed = showed;
        firePropertyChange("frameiconshowed", oldValue, newValue);
    }


    public boolean isCloseEnabled() {
        return closeEnabled;
    }

    public void setCloseEnabled(boolean closeEnabled) {
        this.closeEnabled = closeEnabled;
    }

    /**
     * 强制进行选中操作，可能会冲击window的其他如图标显示，window排序等影响
     */
    public void forceToSelect() {
        try {
            boolean selected = true;
            Boolean oldValue = this.isSelected ? Boolean.TRUE : Boolean.FALSE;
            Boolean newValue = selected ? Boolean.TRUE : Boolean.FALSE;

            this.fireVetoableChange("selected", oldValue, newValue);

            if (selected) {
                restoreSubcomponentFocus();
            }

            this.isSelected = selected;
            this.firePropertyChange("selected", oldValue, newValue);

            this.repaint();
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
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

    public PopupPanel getPopupPanel() {
        return popupPanel;
    }

    /**
     * The empty listeners make the panel the target of mouse and key events, so those events do
     * not reach the components beneath it. With focus traversal keys disabled, Tab stays on the
     * panel, and taking focus when shown keeps the keyboard away from the blocked content.
     */
    public class GlassPanel extends JPanel {
        public GlassPanel() {
            this.setLayout(null);
            this.setOpaque(false);
            this.setVisible(false);
            this.addMouseListener(new MouseAdapter() {
            });
            this.addMouseMotionListener(new MouseMotionAdapter() {
            });
            this.addKeyListener(new KeyAdapter() {
            });
            this.setFocusTraversalKeysEnabled(false);
            this.addComponentListener(new ComponentAdapter() {
                public void componentShown(ComponentEvent evt) {
                    GlassPanel.this.requestFocusInWindow();
                }
            });
        }
    }

    /**
     * This is built like GlassPanel but sits on the popup layer, so while visible it takes input
     * the same way; it is sized with the other panels in setBounds.
     */
    public class PopupPanel extends JPanel {
        public PopupPanel() {
            this.setOpaque(false);
            this.setVisible(false);
            this.addMouseListener(new MouseAdapter() {
            });
            this.addMouseMotionListener(new MouseMotionAdapter() {
            });
            this.addKeyListener(new KeyAdapter() {
            });
            this.setFocusTraversalKeysEnabled(false);
            this.addComponentListener(new ComponentAdapter() {
                public void componentShown(ComponentEvent evt) {
                    PopupPanel.this.requestFocusInWindow();
                }
            });
        }
    }


    public IHeavyweightComponentPrinter getHeavyweightComponentPrinter() {
        return heavyweightComponentPrinter;
    }

    public void setHeavyweightComponentPrinter(IHeavyweightComponentPrinter heavyweightComponentPrinter) {
        this.heavyweightComponentPrinter = heavyweightComponentPrinter;
    }

    /**
     * Does nothing until a printer has been set.
     */
    public void refreshHeavyweightComponent() {
        if (this.heavyweightComponentPrinter != null) {
            this.heavyweightComponentPrinter.firePrint();
        }
    }
}
