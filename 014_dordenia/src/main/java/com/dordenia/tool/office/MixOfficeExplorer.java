/*
 * Embeds a native Office OLE control (the inherited officeComponent and nativeComponent) in a
 * Swing internal frame and keeps a screen capture of it to paint while the native control is
 * hidden. The first time the component gets an ancestor, it finds the enclosing internal frame and
 * scroll pane. It then hooks the frame's activation, iconify and title-bar drag events and the top
 * window's minimize and restore events. Snapshots are taken with a Robot, either at once, on the
 * event thread, or after a 500 ms wait on a pool thread, and are clipped to the main frame, the
 * screen and the scroll pane. The document operations forward named OLE calls and set the system
 * properties "office_event_type" and "focusowner" around them so other code can tell what the
 * native side is doing.
 */
package com.dordenia.tool.office;

import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.swtimpl.components.win32.JOfficeExplorer;

import com.dordenia.framework.common.nativekit.ONativeFunctions;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.controller.IHwComponent;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import org.apache.log4j.Logger;

/**
 * Also acts as the parent frame's InternalFrameListener and is registered on that frame through
 * setHwComponent, so frame activation drives the showing and hiding of the native control.
 */
public class MixOfficeExplorer extends JOfficeExplorer implements InternalFrameListener,
        IHwComponent {
    private Logger logger = OriLog.getLogger(MixOfficeExplorer.class);
    private String filePath;
    /**
     * Set by findParentFrame so the ancestor hooks are installed at most once per instance, even
     * when no internal frame was found.
     */
    private boolean findParentFrame = false;
    /**
     * Offset of snapshotImage from this component's top-left corner; it is non-zero when the
     * capture was clipped on the top or left.
     */
    private int snapshotX;
    private int snapshotY;
    private BufferedImage snapshotImage;
    /**
     * Static, so every instance shares one Robot, and each constructor call replaces it with a
     * fresh one.
     */
    private static Robot robot;
    /**
     * Set by any drag on the frame's title bar and cleared on the next release, so a plain click
     * on the title does not trigger a capture.
     */
    private boolean hasDragged = false;
    /**
     * Set by firePrint so the next deactivation skips its capture; that deactivation clears it
     * again.
     */
    private boolean hasPrinted = false;
    /**
     * Outermost JScrollPane between this component and its internal frame, or null; only its
     * bottom edge is used to clip captures.
     */
    private JScrollPane scrollPane = null;
    private Color bgColor;
    private JInternalFrame parentFrame;
    private WindowAdapter windowAdapter;
    private Window parentWindow;
    /**
     * Cleared for good after an out-of-memory failure during capture; once false, createSnapshot
     * never stores a new image.
     */
    private boolean canCreateSnapshot = true;
    /**
     * True while a 500 ms delayed capture is pending; firePrint checks it to avoid a second,
     * overlapping capture.
     */
    private boolean hasLocked = false;

    public MixOfficeExplorer(NSOption... options) {
        super(options);
        bgColor = new Color(232, 232, 232);
        // OfficeLayout stretches the native component over the whole area and schedules a new
        // capture whenever the size no longer matches the last snapshot.
        setLayout(new OfficeLayout());
        add(this.officeComponent);
        addAncestorListener(new AncestorListener() {
            /**
             * 1.取得父内部窗口
             * 2.添加父内部窗口拖动事件，拖动结束后创建预览图像
             * 3.获取父窗口，添加窗口最小化和还原的监听
             * 4.加载完成后恢复焦点
             */
            @Override
            public void ancestorAdded(AncestorEvent event) {
                // Ancestor events also fire when the component is moved between containers, so the
                // guard keeps listeners from being added twice.
                if (!findParentFrame) {
                    parentFrame = findParentFrame();
                    if (parentFrame != null) {
                        parentFrame.addInternalFrameListener(MixOfficeExplorer.this);
                        ((OBaseFrame) parentFrame).setHwComponent(MixOfficeExplorer.this);
                        ((BasicInternalFrameUI) parentFrame.getUI()).getNorthPane().addMouseListener(new MouseAdapter() {
                            @Override
                            public void mouseReleased(MouseEvent e) {
                                // Only a release that follows a drag queues a capture, which then
                                // records the frame at its new screen position.
                                if (hasDragged) {
                                    hasDragged = false;
                                    createSnapshotLater();
                                }
                            }
                        });
                        ((BasicInternalFrameUI) parentFrame.getUI()).getNorthPane().addMouseMotionListener(new MouseAdapter() {
                            @Override
                            public void mouseDragged(MouseEvent e) {
                                if (!hasDragged) {
                                    hasDragged = true;
                                }
                            }
                        });
                    }
                    parentWindow = SwingUtilities.getWindowAncestor(MixOfficeExplorer.this);
                    if (parentWindow != null) {
                        windowAdapter = new WindowAdapter() {
                            /**
                             * 窗口最小化时
                             */
                            @Override
                            public void windowIconified(WindowEvent e) {
                                // Only the selected frame's native control is hidden, because
                                // deactivated frames have already hidden theirs in
                                // internalFrameDeactivated.
                                if (parentFrame != null && parentFrame.isSelected()) {
                                    officeComponent.setVisible(false);
                                }
                            }

                            /**
                             * 窗口从最小化状态恢复时
                             */
                            @Override
                            public void windowDeiconified(WindowEvent e) {
                                if (parentFrame != null && parentFrame.isSelected()) {
                                    // Showing the control is deferred to the event thread's queue
                                    // so it runs after the restore event has been handled.
                                    SwingUtilities.invokeLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            officeComponent.setVisible(true);
                                        }
                                    });
                                }
                            }
                        };
                        parentWindow.addWindowListener(windowAdapter);
                    }
                    // Takes the first capture about 500 ms after being added, giving the native
                    // control time to draw before the screen is read.
                    createSnapshotLaterForSometime();
                    FrameUtil.restoreLwFocusLater(MixOfficeExplorer.this, true);
                }
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
            }
        });
        try {
            // A failure here is only logged; createSnapshot's Throwable handler then logs whatever
            // error a missing Robot causes.
            robot = new Robot();
        } catch (Exception ex) {
            logger.error(ex);
        }
    }

    /**
     * 取得父内部窗口，并记录途经的滚动面板
     */
    private JInternalFrame findParentFrame() {
        // Walks up the parent chain. Because scrollPane is overwritten at each JScrollPane met,
        // the one kept is the one nearest the internal frame. If the chain ends without an
        // internal frame, null is returned.
        Component parent = this.getParent();
        while (parent != null) {
            if (parent instanceof JInternalFrame) {
                break;
            } else {
                if (parent instanceof JScrollPane) {
                    scrollPane = (JScrollPane) parent;
                }
                parent = parent.getParent();
            }
        }
        this.findParentFrame = true;
        return (JInternalFrame) parent;
    }

    /**
     * 打开文件
     *
     * @param filePath 文件路径
     * @return 始终为0
     */
    public int load(String filePath) {
        // The path is kept for logging and for close, which checks its extension; a null path is
        // sent to the OLE call as an empty string.
        this.filePath = filePath;
        logger.info("begin open office file : " + filePath);
        // The "open" marker is visible to other code only while the synchronous OLE Open call
        // runs; it is reset to empty afterwards.
        System.setProperty("office_event_type", "open");
        this.nativeComponent.invokeOleFunctionWithResult("Open", new Object[]
                {filePath == null ? "" : filePath});
        System.setProperty("office_event_type", "");
        logger.info("end open office file : " + filePath);
        System.setProperty("focusowner", "office");
        // The result is fixed at 0 and does not reflect whether the OLE Open call succeeded.
        return 0;
    }

    /**
     * 另存
     *
     * @param sFile 另存文件路径
     */
    public void saveAs(String sFile) {
        this.nativeComponent.invokeOleFunctionWithResult("SaveAs", new Object[]
                {sFile == null ? "" : sFile});
    }

    /**
     * 保存
     */
    public void save() {
        // Records who had focus before saving. If focusowner says "awt" but the native check finds
        // AWT does not actually own focus, "office" is recorded instead. If focusowner was never
        // set, nothing is recorded.
        if (System.getProperty("focusowner") != null) {
            if (System.getProperty("focusowner").equals("awt") && !isAwtFocusOwner()) {
                System.setProperty("focusowner_before_save", "office");
            } else {
                System.setProperty("focusowner_before_save", System.getProperty("focusowner"));
            }
        }
        logger.info("begin save office file : " + this.filePath);
        System.setProperty("office_event_type", "save");
        this.nativeComponent.invokeOleFunctionWithResult("Save", new Object[0]);
        System.setProperty("office_event_type", "");
        logger.info("end save office file : " + this.filePath);
    }

    /**
     * 关闭文件
     */
    public void close() {
        // Only PowerPoint files (.ppt or .pptx, in any case) with unsaved changes are saved before
        // closing; other file types are closed without saving.
        if (this.filePath != null && !this.filePath.isEmpty()
                && (this.filePath.toLowerCase().endsWith(".ppt") ||
                this.filePath.toLowerCase().endsWith(".pptx")) && isDirty()) {
            save();
        }

        this.nativeComponent.invokeOleFunctionWithResult("Close", new Object[0]);
        // Removes the window listener added in ancestorAdded so the closed control no longer
        // reacts to minimize and restore.
        if (this.parentWindow != null && this.windowAdapter != null) {
            this.parentWindow.removeWindowListener(this.windowAdapter);
            this.windowAdapter = null;
            this.parentWindow = null;
        }
        snapshotImage = null;
        parentFrame = null;
    }

    /**
     * 刷新
     */
    public void refresh() {
        this.nativeComponent.invokeOleFunctionWithResult("Refresh", new Object[0]);
    }

    /**
     * 文档是否修改过
     *
     * @return 修改过返回true
     */
    public boolean isDirty() {
        Object ret = this.nativeComponent.invokeOleFunctionWithResult("IsDirty", new Object[0]);
        // A null OLE result is treated as not modified. Otherwise the result must be an Integer,
        // and any non-zero value, for example 1 or -1, means modified.
        if (ret == null) {
            return false;
        }
        Integer dirty = (Integer) ret;
        return dirty != 0;
    }

    /**
     * 新建一个文件
     */
    public void newDoc(String progid) {
        this.nativeComponent.invokeOleFunctionWithResult("New",
                new Object[]{progid});
    }

    public void setSize(int width, int height) {
        super.setSize(width, height);
        // Lays out right away so the native component follows the new size without waiting for the
        // next validation.
        doLayout();
    }

    /**
     * Does not call super.paint: it paints only a flat grey fill and the last snapshot at its
     * recorded offset, while the native control draws itself when it is visible.
     */
    public void paint(Graphics g) {
        g.setColor(bgColor);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (snapshotImage != null) {
            g.drawImage(snapshotImage, snapshotX, snapshotY, null);
        }
    }

    public void internalFrameOpened(InternalFrameEvent e) {
    }

    public void internalFrameClosing(InternalFrameEvent e) {
    }

    public void internalFrameClosed(InternalFrameEvent e) {
    }

    public void internalFrameIconified(InternalFrameEvent e) {
        // Iconifying the internal frame hides the OLE window, since a native window would
        // otherwise stay on screen over the desktop.
        nativeComponent.hideOLE();
    }

    public void internalFrameDeiconified(InternalFrameEvent e) {
        nativeComponent.showOLE();
    }

    public void internalFrameActivated(InternalFrameEvent e) {
        // On activation the native control is shown again and a fresh capture is scheduled after
        // 500 ms.
        officeComponent.setVisible(true);
        createSnapshotLaterForSometime();
    }

    public void internalFrameDeactivated(InternalFrameEvent e) {
        // While the thumbnail pane is showing, the native control is left as is and no capture is
        // taken.
        if (!FrameManager.getInstance().isThumbnailPaneShowing()) {
            if (!hasPrinted) {
                // Captured even during the 500 ms lock, because the pending delayed capture
                // skips a frame that is no longer selected.
                createSnapshotNow();
            } else {
                hasPrinted = false;
            }

            // The control is hidden so the painted snapshot shows through in the deactivated
            // frame.
            officeComponent.setVisible(false);
        }
    }

    /**
     * 预览打印事件触发在内部窗口失去焦点之后，需要特殊处理
     */
    public void firePrint() {
        // Captures at once unless a delayed capture is already pending. In either case it sets
        // hasPrinted so the following deactivation does not overwrite this image.
        if (!hasLocked) {
            createSnapshotNow();
        }
        hasPrinted = true;
    }

    /**
     * 调用windows函数，设置焦点
     */
    public void gainFocus() {
        ONativeFunctions functions = new ONativeFunctions();
        functions.SetFocusToOffice();
    }


    private boolean isAwtFocusOwner() {
        ONativeFunctions functions = new ONativeFunctions();
        return functions.IsAwtFocusOwner();
    }


    /**
     * Its preferred and minimum sizes are both zero, so the size comes entirely from the parent's
     * layout.
     */
    class OfficeLayout implements LayoutManager {
        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        @Override
        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int height = parent.getHeight();
            officeComponent.setBounds(0, 0, width, height);
            if (snapshotImage != null) {
                int imgWidth = snapshotImage.getWidth();
                int imgHeight = snapshotImage.getHeight();
                // For example, a 800x600 snapshot in a component resized to 900x600 triggers a
                // delayed recapture; equal sizes trigger none.
                if (imgWidth != width || imgHeight != height) {
                    createSnapshotLaterForSometime();
                }
            }
        }
    }

    /**
     * 立即创建预览图像
     */
    private void createSnapshotNow() {
        createSnapshot();
    }

    /**
     * 迟点创建预览图像
     */
    private void createSnapshotLater() {
        // Queues the capture on the Swing event thread, after events that are already pending have
        // been handled.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createSnapshot();
            }
        });
    }

    /**
     * 延迟500毫秒后创建预览图像，期间锁定
     */
    private void createSnapshotLaterForSometime() {
        hasLocked = true;
        FixedThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                try {
                    // The wait runs on a pool thread so the event thread is not blocked. The
                    // capture runs only if the frame is still selected, since a deactivated frame
                    // has hidden its native control and the screen would show something else.
                    Thread.sleep(500);
                    if (parentFrame != null && parentFrame.isSelected()) {
                        createSnapshotLater();
                    }
                    hasLocked = false;
                } catch (Exception ex) {
                    logger.error(OriLog.logStack(ex));
                }
            }
        });
    }

    /**
     * 创建预览图像保存到内存
     */
    private void createSnapshot() {
        // Nothing is captured when the component is not on screen, because getLocationOnScreen
        // needs a showing component.
        if (this.isShowing()) {
            try {
                Point heavyPoint = getLocationOnScreen();
                int heavyX = heavyPoint.x;
                int heavyY = heavyPoint.y;
                int heavyWidth = this.getWidth();
                int heavyHeight = this.getHeight();
                // After the scroll-pane cut, heavyX, heavyY and the size describe the part not
                // hidden below the scroll pane's bottom; a fully hidden component becomes an empty
                // rectangle.
                if (scrollPane != null) {
                    Rectangle scrollRect = cutRectForScrollPane(heavyX, heavyY,
                            heavyWidth, heavyHeight);
                    heavyX = scrollRect.x;
                    heavyY = scrollRect.y;
                    heavyWidth = scrollRect.width;
                    heavyHeight = scrollRect.height;
                }
                int cutX = heavyX;
                int cutY = heavyY;
                int cutWidth = heavyWidth;
                int cutHeight = heavyHeight;

                int screenWidth = UIAdapterUtil.getInstance().getScreenWidth();
                int screenHeight = UIAdapterUtil.getInstance().getScreenHeight();
                int frameX = UIAdapterUtil.getInstance().getFrameX();
                int frameY = UIAdapterUtil.getInstance().getFrameY();
                int frameWidth = UIAdapterUtil.getInstance().getFrameWidth();
                // The usable frame height leaves out the task bar, so a capture never includes the
                // bar's pixels.
                int frameHeight = UIAdapterUtil.getInstance().getFrameHeight() -
                        UIAdapterUtil.getInstance().getTaskBarHeight();

                if (cutWidth > 0 && cutHeight > 0) {
                    // Top edge: inside a frame starting at or below the screen top, anything above
                    // frameY is cut. For example, frameY 100, heavyY 80 and height 400 give cutY
                    // 100 and cutHeight 380. With a frame above the screen, cutting starts at
                    // screen y 0.
                    if (frameY >= 0) {
                        if (frameY > heavyY) {
                            cutY = frameY;
                            cutHeight = heavyHeight - (frameY - heavyY);
                        }
                    } else if (heavyY < 0) {
                        cutY = 0;
                        cutHeight = heavyHeight - (0 - heavyY);
                    }

                    // Bottom edge: the limit is the frame's bottom when the frame fits on screen,
                    // otherwise the screen's bottom; cutHeight is measured from cutY.
                    if (frameY + frameHeight <= screenHeight) {
                        if (frameY + frameHeight < heavyY + heavyHeight) {
                            cutHeight = frameY + frameHeight - cutY;
                        }
                    } else {
                        if (screenHeight < heavyY + heavyHeight) {
                            cutHeight = screenHeight - cutY;
                        }
                    }

                    if (frameX >= 0) {
                        if (frameX > heavyX) {
                            cutX = frameX;
                            cutWidth = heavyWidth - (frameX - heavyX);
                        }
                    } else if (heavyX < 0) {
                        cutX = 0;
                        cutWidth = heavyWidth - (0 - heavyX);
                    }

                    // Right edge: the overshoot is subtracted from the full heavyWidth. For
                    // example, heavyX 50, width 1000, frameX 0 and frameWidth 900 give cutWidth
                    // 1000 - (1050 - 900) = 850.
                    if (frameX + frameWidth <= screenWidth) {
                        if (frameX + frameWidth < heavyX + heavyWidth) {
                            cutWidth = heavyWidth - (heavyX + heavyWidth - frameX - frameWidth);
                        }
                    } else {
                        if (screenWidth < heavyX + heavyWidth) {
                            cutWidth = heavyWidth - (heavyX + heavyWidth - screenWidth);
                        }
                    }
                }

                if (cutWidth > 0 && cutHeight > 0) {
                    JFrame mainFrame = (JFrame) DordeniaSystem.getInstance()
                            .getProperty("mainframe");
                    // Captures only while the main frame is on screen and the thumbnail pane is
                    // hidden, because otherwise the Robot would read pixels that do not belong to
                    // this document.
                    if (mainFrame != null && mainFrame.isShowing() && (!FrameManager.getInstance().isThumbnailPaneShowing())
                            && canCreateSnapshot) {
                        Rectangle scRect = new Rectangle(cutX, cutY, cutWidth, cutHeight);
                        snapshotImage = robot.createScreenCapture(scRect);
                        // The offset is measured from the component's unclipped screen origin so
                        // paint draws the clipped image exactly where it was taken.
                        snapshotX = cutX - heavyPoint.x;
                        snapshotY = cutY - heavyPoint.y;
                    }
                }
            } catch (Throwable ex) {
                String msg = ex.getMessage();
                // Only on an OutOfMemoryError, or when the message contains "OutOfMemory", are
                // captures disabled for good on this instance and the image dropped. Other errors
                // are just logged.
                if (ex instanceof OutOfMemoryError || (msg != null && msg.contains("OutOfMemory"))) {
                    canCreateSnapshot = false;
                    snapshotImage = null;
                }
                logger.error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * 按滚动面板的可见范围裁剪预览截图区域
     */
    private Rectangle cutRectForScrollPane(int heavyX, int heavyY, int heavyWidth,
                                           int heavyHeight) {
        // Clips only against the scroll pane's bottom edge; the top, left and right are not
        // trimmed here.
        Point scrollPoint = scrollPane.getLocationOnScreen();
        int scrollX = scrollPoint.x;
        int scrollY = scrollPoint.y;
        int scrollWidth = scrollPane.getWidth();
        int scrollHeight = scrollPane.getHeight();

        int cutX = 0;
        int cutY = 0;
        int cutWidth = 0;
        int cutHeight = 0;
        // Three cases. A component ending above the scroll pane's bottom is kept whole. One that
        // crosses it is trimmed: for example, scroll bottom 400, heavyY 250 and height 300 give
        // cutHeight 300 - 150 = 150. One that starts at or below it becomes 0x0, which the
        // caller's positive-size checks then skip.
        if (heavyY + heavyHeight <= scrollY + scrollHeight) {
            cutX = heavyX;
            cutY = heavyY;
            cutWidth = heavyWidth;
            cutHeight = heavyHeight;
        } else if (heavyY + heavyHeight > scrollY + scrollHeight
                && (heavyY < scrollY + scrollHeight)) {
            cutX = heavyX;
            cutY = heavyY;
            cutWidth = heavyWidth;
            cutHeight = heavyHeight - (heavyY + heavyHeight - scrollY - scrollHeight);
        } else if (heavyY >= scrollY + scrollHeight) {
            cutX = 0;
            cutY = 0;
            cutWidth = 0;
            cutHeight = 0;
        }
        return new Rectangle(cutX, cutY, cutWidth, cutHeight);
    }
}
