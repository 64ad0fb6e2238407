/*
 * Shows a web page from an embedded CEF browser inside an internal frame, and paints a screen
 * capture of the page over the component so the page stays visible when the native browser surface
 * is hidden. loadUrl and reload create or reuse the browser and set LOADING or RELOADING;
 * refreshStatus then swaps between a status placeholder and the wrapped browser component as the
 * status enters or leaves OK. Frame activation, title-bar drags, resizes and print requests
 * trigger captures through a Robot, either at once, on the event queue, or after a 500 ms delay on
 * a pool thread. The hasLocked flag and pendingSnapshotCount are shared between those paths.
 * setWebBrowserHandler must be called before loadUrl, reload or close, since each of them uses the
 * handler.
 */
package com.dordenia.framework.widget.basic;

import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.NativeComponentWrapper;
import chrriis.dj.nativeswing.swtimpl.NSPanelComponent;

import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.controller.IHeavyweightComponentPrinter;
import com.dordenia.framework.widget.basic.controller.WebBrowserHandler;
import com.dordenia.framework.widget.basic.controller.WebClientManager;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;
import org.imgscalr.Scalr;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;
import org.cef.browser.CefBrowser;

public class MixWebExplorer extends JComponent implements InternalFrameListener, IHeavyweightComponentPrinter {

    /**
     * INIT and LOADING both leave the placeholder empty, RELOADING shows a spinner with a loading
     * tip, FAILED shows a warning icon, a tip and a refresh button, and only OK replaces the
     * placeholder with the browser component.
     */
    public static enum LoadStatus {
        INIT, LOADING, RELOADING, OK, FAILED
    }

    private Logger logger = OriLog.getLogger(MixWebExplorer.class);

    private String url;

    private CefBrowser browser;
    private Component webComponent;

    /**
     * Set by findParentFrame(), so the frame and title-bar listeners are attached on the first
     * ancestorAdded only, not again when the component is re-parented.
     */
    private boolean findParentFrame = false;

    /**
     * 抓图的原点相对坐标X
     */
    private int snapshotX;

    /**
     * 抓图的原点相对坐标Y
     */
    private int snapshotY;

    /**
     * 抓图数据
     */
    private BufferedImage snapshotImage;

    /**
     * 机器人（用以进行截图）
     */
    private static Robot robot;


    /**
     * 是否已经Drag（标题栏拖动）
     */
    private boolean hasDragged = false;

    /**
     * Set by firePrint so that the next frame deactivation reuses that capture instead of taking
     * another, then cleared by that deactivation.
     */
    private boolean hasPrinted = false;
    /**
     * 内嵌滚动面板
     */
    private JScrollPane scrollPane;

    /**
     * 背景色
     */
    private Color bgColor;

    /**
     * 父Frame
     */
    private JInternalFrame parentFrame;

    /**
     * 根据内存是否够用adjust状态
     */
    private boolean canCreateSnapshot = true;

    /**
     * 网页加载状态
     */
    private LoadStatus loadStatus;

    /**
     * 加载状态容器（在未加载、加载失败、加载成功（交换组件）时使用）
     */
    private LoadStatusPane loadStatusPane;

    /**
     * WebBrowser事件处理器
     */
    protected WebBrowserHandler webBrowserHandler;

    /**
     * True while any delayed capture is pending; immediate captures in firePrint and on
     * deactivation are skipped meanwhile. It is volatile because the pool thread writes it and the
     * event thread reads it.
     */
    private volatile boolean hasLocked = false;

    /**
     * Number of delayed captures scheduled but not yet finished; it is changed only while holding
     * this instance's lock.
     */
    private int pendingSnapshotCount = 0;

    /**
     * Placeholder shown in place of the browser component whenever the load status is not OK; its
     * single child contentArea is rebuilt on every status change.
     */
    class LoadStatusPane extends JComponent {

        private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();


        private LoadStatus status;

        private OWaitCycle waitCycle;

        private JLabel tipIcon;

        private JLabel tip;

        private OButtonEx refreshBtn;

        private JComponent contentArea;

        private Image tipImage;

        private Font tipFont;

        /**
         * All gaps and sizes below are multiples of these two global base sizes, so the
         * placeholder scales with them.
         */
        private int space = adapterUtil.getGlobalBaseSize("SPACING");
        private int compH = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");

        public LoadStatusPane(LoadStatus status) {
            tipFont = adapterUtil.getGlobalFont("BODY_FONT");
            tipImage = adapterUtil.getGlobalImage("/basic/web/warn.png");

            createComps();

            this.setStatus(status);
        }

        private void createComps() {
            // The outer layout centres contentArea with a margin of twice the spacing on every
            // side.
            this.setLayout(new MigLayout(
                    new LC().insets(space * 2 + "").fill(),
                    new AC().align("center"),
                    new AC().align("center")));

            // An empty anonymous subclass, because JComponent is abstract and cannot be
            // instantiated directly.
            contentArea = new JComponent() {
            };
            this.add(contentArea);
        }

        /**
         * A null status counts as INIT. Children are rebuilt only when the status changes, but
         * revalidate and repaint run on every call.
         */
        public void setStatus(LoadStatus status) {
            if (status == null) status = LoadStatus.INIT;
            if (this.status != status) {
                this.status = status;
                contentArea.removeAll();
                // Each rebuild gets a fresh layout, so constraints from the previous status do not
                // remain; rows are separated by twice the spacing.
                contentArea.setLayout(new MigLayout(
                        new LC().insets("0"),
                        new AC().align("center"),
                        new AC().align("center").gap(space * 2 + "")));
                switch (this.status) {
                    case RELOADING:
                        if (waitCycle == null)
                            waitCycle = new OWaitCycle(new Color(164, 164, 164), Color.WHITE);
                        // The top gap plus the spinner size equals the warning image height, so
                        // the spinner ends where the FAILED icon would. For example, with spacing
                        // 8 the point size is 19 and the spinner is 114 px; with a 120 px image
                        // the top gap is 6.
                        waitCycle.setPointSize(space * 19 / 8);
                        contentArea.add(waitCycle, new CC()
                                .width(space * 114 / 8 + "")
                                .height(space * 114 / 8 + "")
                                .gapTop(tipImage.getHeight(this) - space * 114 / 8 + "")
                                .wrap());
                        if (tip == null) {
                            tip = new JLabel();
                        }
                        tip.setText(adapterUtil.getGlobalString("WebExplorer_Loading"));
                        contentArea.add(tip, new CC().height(compH + "").wrap());
                        // This blank row has the same height and top gap as the refresh button row
                        // in FAILED, so the tip text sits at the same height in both states.
                        contentArea.add(new JLabel(" "), new CC().height(compH + "").gapTop(space * 4 + "").wrap());
                        break;
                    case FAILED:
                        if (tipIcon == null) {
                            tipIcon = new JLabel();
                        }
                        // Resizing to the image's own size only runs it through the antialias
                        // filter. The cast requires the global warning image to be a
                        // BufferedImage.
                        tipIcon.setIcon(new ImageIcon(Scalr.resize((BufferedImage) tipImage,
                                Scalr.Method.QUALITY,
                                tipImage.getWidth(this),
                                tipImage.getHeight(this),
                                new BufferedImageOp[]{Scalr.OP_ANTIALIAS})));

                        contentArea.add(tipIcon, new CC().wrap());
                        if (tip == null) {
                            tip = new JLabel();
                        }
                        tip.setFont(tipFont.deriveFont((float) tipFont.getSize()));
                        tip.setText(adapterUtil.getGlobalString("WebExplorer_Failed_Refresh"));

                        contentArea.add(tip, new CC().wrap());
                        // The button and its listener are created only once, so repeated FAILED
                        // states do not add more listeners; a click retries through the outer
                        // reload().
                        if (refreshBtn == null) {
                            refreshBtn = new OButtonEx(adapterUtil.getGlobalString("WebExplorer_Refresh_Btn"),
                                    OButtonExModel.ButtonLevel.FUNCTION,
                                    OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
                            refreshBtn.addActionListener(e -> MixWebExplorer.this.reload());
                        }
                        contentArea.add(refreshBtn, new CC().gapTop(space * 4 + "").width(compH * 7 / 2 + "").height(compH + "").wrap());
                        break;
                    case INIT:
                    default:
                        break;
                }
            }
            this.revalidate();
            this.repaint();
        }
    }

    /**
     * Starts in INIT with the placeholder as the only child. Each instance creates a new Robot
     * into the shared static field; if that fails, the error is only logged.
     */
    public MixWebExplorer() {
        super();
        this.setLayout(new WebLayout());
        loadStatus = LoadStatus.INIT;
        loadStatusPane = new LoadStatusPane(LoadStatus.INIT);
        this.add(loadStatusPane);
        this.addAncestorListener(new AncestorListener() {

            // The first time the component is added, this finds the enclosing internal frame and
            // registers this object as its frame listener and as its heavyweight printer. It also
            // watches the title bar: a drag sets hasDragged, and the release that follows queues
            // one capture on the event thread. The frame must be an OBaseFrame whose UI is a
            // BasicInternalFrameUI.
            public void ancestorAdded(AncestorEvent event) {
                if (!findParentFrame) {
                    parentFrame = findParentFrame();
                    parentFrame.addInternalFrameListener(MixWebExplorer.this);
                    ((OBaseFrame) parentFrame).setHeavyweightComponentPrinter(MixWebExplorer.this);
                    ((BasicInternalFrameUI) parentFrame.getUI()).getNorthPane().addMouseListener(new MouseAdapter() {
                        @Override
                        public void mouseReleased(MouseEvent e) {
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
            }

            public void ancestorMoved(AncestorEvent event) {
            }

            public void ancestorRemoved(AncestorEvent event) {
            }

        });

        try {
            robot = new Robot();
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Walks up the parents until it reaches a JInternalFrame, which must exist. Each JScrollPane
     * met on the way overwrites scrollPane, so the outermost one below the frame is kept.
     */
    private JInternalFrame findParentFrame() {
        Component comp = getParent();
        while (!(comp instanceof JInternalFrame)) {
            if (comp instanceof JScrollPane)
                scrollPane = (JScrollPane) comp;
            comp = comp.getParent();
        }
        findParentFrame = true;
        return (JInternalFrame) comp;
    }


    /**
     * Stores the URL and shows LOADING. On the first call the manager creates the browser; the
     * handler is wired to it, and its native UI is wrapped into an embeddable component with
     * constrained visibility. That component is added only once the status becomes OK. A null
     * browser from the manager means FAILED. Later calls reuse the existing browser.
     */
    public void loadUrl(String url) {
        this.url = url;
        refreshStatus(LoadStatus.LOADING);
        if (browser == null) {
            browser = WebClientManager.getInstance().createBrowser(url);
            if (browser != null) {
                webBrowserHandler.setBrowser(browser);
                webBrowserHandler.setWebExplorer(this);
                NativeComponentWrapper nativeComponentWrapper = new NativeComponentWrapper(browser.getUIComponent());
                webComponent = nativeComponentWrapper.createEmbeddableComponent(
                        new NSOption[]{NSPanelComponent.constrainVisibility()});
                browser.createImmediately();
            } else {
                refreshStatus(LoadStatus.FAILED);
            }
        } else {
            browser.loadURL(url);
        }

    }

    // 通过重新加载当前url来刷新
    public void reload() {
        // Same steps as loadUrl, but reuses the stored URL and shows the spinner. When browser
        // creation failed before, browser is still null, so the refresh button retries the
        // creation here.
        refreshStatus(LoadStatus.RELOADING);
        if (browser == null) {
            browser = WebClientManager.getInstance().createBrowser(url);
            if (browser != null) {
                webBrowserHandler.setBrowser(browser);
                webBrowserHandler.setWebExplorer(this);
                NativeComponentWrapper nativeComponentWrapper = new NativeComponentWrapper(browser.getUIComponent());
                webComponent = nativeComponentWrapper.createEmbeddableComponent(
                        new NSOption[]{NSPanelComponent.constrainVisibility()});
                browser.createImmediately();
            } else {
                refreshStatus(LoadStatus.FAILED);
            }
        } else {
            browser.loadURL(this.url);
        }
    }


    /**
     * Entering OK removes the placeholder, adds the browser component and schedules a delayed
     * capture. Leaving OK does the reverse and drops the snapshot, so an old page image is not
     * painted over the placeholder. Moves between two non-OK states, for example LOADING to
     * FAILED, only rebuild the placeholder.
     */
    public void refreshStatus(LoadStatus status) {
        if (status == null) status = LoadStatus.INIT;
        if (loadStatus != status) {
            LoadStatus oldStatus = loadStatus;
            loadStatus = status;
            loadStatusPane.setStatus(status);
            if (oldStatus != LoadStatus.OK && status == LoadStatus.OK) {
                this.remove(loadStatusPane);
                if (webComponent != null) {
                    this.add(webComponent);
                    createSnapshotLaterForSometime();
                }
            } else if (oldStatus == LoadStatus.OK && status != LoadStatus.OK) {
                if (webComponent != null) this.remove(webComponent);
                this.add(loadStatusPane);
                this.snapshotImage = null;
            }
            OBaseFrame pframe = FrameUtil.getParentFrame(this);
            if (pframe != null) pframe.requestFocus();
            this.revalidate();
            this.repaint();
        }
    }

    /**
     * Runs when the parent frame closes. It releases the snapshot, the frame, the handler and the
     * browser, and passes true to the browser's close.
     */
    public void close() {
        this.snapshotImage = null;
        this.parentFrame = null;
        this.webBrowserHandler.destroy();
        if (browser != null) browser.close(true);

        webComponent = null;
        browser = null;
    }

    /**
     * The snapshot is drawn after the children, so it covers them, offset to where the captured
     * visible part of the component lies.
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (snapshotImage != null) {
            g.drawImage(snapshotImage, snapshotX, snapshotY, null);
        }
    }

    /**
     * Gives whichever child is present the full size of the container. Preferred and minimum sizes
     * are zero, so the container's own parent decides the size.
     */
    class WebLayout implements LayoutManager {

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
            final int w = parent.getWidth();
            final int h = parent.getHeight();
            // If the last snapshot no longer matches the component's size, it is recaptured after
            // a delay. For example, an 800x600 snapshot in a component widened to 900x600 triggers
            // one.
            if (webComponent != null && parent.equals(webComponent.getParent())) {
                webComponent.setBounds(0, 0, w, h);
                if (snapshotImage != null) {
                    int dw = snapshotImage.getWidth();
                    int dh = snapshotImage.getHeight();
                    if (dw != w || dh != h) {
                        // 尺寸变化后重新抓图
                        createSnapshotLaterForSometime();
                    }
                }
            }
            if (loadStatusPane != null && parent.equals(loadStatusPane.getParent())) {
                loadStatusPane.setBounds(0, 0, w, h);
            }
        }

    }

    /**
     * Makes the browser visible again and captures it once it has had 500 ms to repaint.
     */
    @Override
    public void internalFrameActivated(InternalFrameEvent e) {
        if (webComponent != null) {
            webComponent.setVisible(true);
            createSnapshotLaterForSometime();
        }
    }

    @Override
    public void internalFrameClosed(InternalFrameEvent e) {
        close();
    }

    @Override
    public void internalFrameClosing(InternalFrameEvent e) {
    }

    /**
     * Does nothing while the thumbnail pane is showing. Otherwise it captures the page before
     * hiding the browser component, because the Robot records on-screen pixels. The capture is
     * skipped if firePrint already made one, and also while delayed captures are pending.
     */
    @Override
    public void internalFrameDeactivated(InternalFrameEvent e) {
        if (!FrameManager.getInstance().isThumbnailPaneShowing()) {
            if (!hasPrinted) {
                if (!hasLocked)
                    createSnapshotNow();
            } else {
                hasPrinted = false;
            }
            if (webComponent != null) {
                webComponent.setVisible(false);
            }
        }
    }

    @Override
    public void internalFrameDeiconified(InternalFrameEvent e) {

    }

    @Override
    public void internalFrameIconified(InternalFrameEvent e) {

    }

    @Override
    public void internalFrameOpened(InternalFrameEvent e) {

    }

    /**
     * Captures synchronously on the calling thread.
     */
    private void createSnapshotNow() {
        createSnapshot();
    }

    /**
     * Defers the capture to the event thread, after events already queued, such as repaints from
     * the end of a title-bar drag.
     */
    private void createSnapshotLater() {
        SwingUtilities.invokeLater(() -> {
            createSnapshot();
        });
    }

    /**
     * Each call adds one pending task. After 500 ms the task captures only if the frame is still
     * selected and the page is OK. hasLocked clears only when the last pending task finishes. For
     * example, two calls 100 ms apart give a count of 2; the first to finish leaves 1 and keeps
     * the lock, the second leaves 0 and releases it.
     */
    private synchronized void createSnapshotLaterForSometime() {
        pendingSnapshotCount++;
        hasLocked = true;
        FixedThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(500);
                    if (parentFrame != null && parentFrame.isSelected() && loadStatus == LoadStatus.OK)
                        createSnapshotLater();
                    synchronized (MixWebExplorer.this) {
                        hasLocked = --pendingSnapshotCount > 0;
                    }
                } catch (Exception e) {
                    logger.error(OriLog.logStack(e));
                }
            }
        });

    }

    /**
     * Computes the component's on-screen rectangle and clips it first by the scroll pane. It then
     * clips it to the main frame area, or to the screen edge when the frame extends past it; the
     * frame height excludes the task bar. The result is captured and its offset from the component
     * origin is stored for paint().
     */
    private void createSnapshot() {
        if (isShowing() && loadStatus == LoadStatus.OK) {
            try {
                final Point heavyPoint = getLocationOnScreen();
                int heavyX = heavyPoint.x;
                int heavyY = heavyPoint.y;
                int heavyWidth = getWidth();
                int heavyHeight = getHeight();
                if (scrollPane != null) {
                    Rectangle rect = cutRectForScrollPane(heavyX, heavyY, heavyWidth, heavyHeight);
                    heavyX = rect.x;
                    heavyY = rect.y;
                    heavyWidth = rect.width;
                    heavyHeight = rect.height;
                }
                int cutX = heavyX;
                int cutY = heavyY;
                int cutWidth = heavyWidth;
                int cutHeight = heavyHeight;
                final int screenWidth = UIAdapterUtil.getInstance().getScreenWidth();
                final int screenHeight = UIAdapterUtil.getInstance().getScreenHeight();
                final int frameX = UIAdapterUtil.getInstance().getFrameX();
                final int frameY = UIAdapterUtil.getInstance().getFrameY();
                final int frameWidth = UIAdapterUtil.getInstance().getFrameWidth();
                final int frameHeight = UIAdapterUtil.getInstance().getFrameHeight() - UIAdapterUtil.getInstance().getTaskBarHeight();

                if (cutWidth > 0 && cutHeight > 0) {

                    // height adjust
                    if (frameY >= 0) {
                        // Clips the top. For example, with frameY 0, heavyY -20 and height 300,
                        // the cut starts at 0 with height 280. A frame lying partly above the
                        // screen clips at the screen top instead.
                        if (frameY > heavyY) { // y方向横穿
                            cutY = frameY;
                            cutHeight = heavyHeight - (frameY - heavyY);
                        }
                    } else {
                        if (heavyY < 0) {
                            cutY = 0;
                            cutHeight = heavyHeight - (0 - heavyY);
                        }
                    }
                    // Clips the bottom to the frame bottom, or to the screen bottom when the frame
                    // passes it. For example, a frame bottom at 700 with the component spanning
                    // 500 to 800 cuts the height by 100.
                    if (frameY + frameHeight <= screenHeight) {
                        if (frameY + frameHeight < heavyY + heavyHeight) { // 下面超出了，需要干掉
                            cutHeight = cutHeight - (heavyY + heavyHeight - frameY - frameHeight);
                        }
                    } else {
                        if (screenHeight < heavyY + heavyHeight) { // 下面超出了，需要干掉
                            cutHeight = cutHeight - (heavyY + heavyHeight - screenHeight);
                        }
                    }
                    // width adjust
                    if (frameX >= 0) {
                        // Clips the left and right edges the same way as the top and bottom.
                        if (frameX > heavyX) { // x方向横穿
                            cutX = frameX;
                            cutWidth = heavyWidth - (frameX - heavyX);
                        }
                    } else {
                        if (heavyX < 0) {
                            cutX = 0;
                            cutWidth = heavyWidth - (0 - heavyX);
                        }
                    }
                    if (frameX + frameWidth <= screenWidth) {
                        if (frameX + frameWidth < heavyX + heavyWidth) { // 右侧超出了，需要干掉
                            cutWidth = cutWidth - (heavyX + heavyWidth - frameX - frameWidth);
                        }
                    } else {
                        if (screenWidth < heavyX + heavyWidth) { // 右侧超出了，需要干掉
                            cutWidth = cutWidth - (heavyX + heavyWidth - screenWidth);
                        }
                    }
                }
                // A non-positive width or height after clipping means nothing is visible, so no
                // capture is taken.
                if (cutWidth > 0 && cutHeight > 0) {
                    // 如果在最后一刻桌面发现最小化了，那么不绘制。
                    JFrame mainFrame = (JFrame) DordeniaSystem.getInstance().getProperty("mainframe");
                    // Checks again just before capturing that the main window is showing, the
                    // thumbnail pane is hidden and no earlier out-of-memory error disabled
                    // captures.
                    if (mainFrame != null && mainFrame.isShowing() && !FrameManager.getInstance().isThumbnailPaneShowing() && canCreateSnapshot) {
                        Rectangle scRect = new Rectangle(cutX, cutY, cutWidth, cutHeight);
                        snapshotImage = robot.createScreenCapture(scRect);

                        // For example, a component at screen y -20 clipped to start at 0 gives
                        // snapshotY 20, so the strip is painted 20 px down.
                        snapshotX = cutX - heavyPoint.x;
                        snapshotY = cutY - heavyPoint.y;
                    }
                }
            } catch (Throwable e) {
                String errmsg = e.getMessage();
                // An out-of-memory error, detected by its type or its message, turns off captures
                // for this instance for good. Other errors are only logged.
                if (e instanceof OutOfMemoryError || (errmsg != null && errmsg.contains("OutOfMemory"))) {
                    canCreateSnapshot = false;
                    snapshotImage = null;
                }
                logger.error(OriLog.logStack(e));
            }
        }
    }

    /**
     * Clips only the bottom edge, against the scroll pane's on-screen bottom. For example, with
     * the pane bottom at 500 and the component spanning 300 to 700, the height becomes 400 - 200 =
     * 200. A component lying wholly below the pane gives an empty rectangle, which createSnapshot
     * then skips.
     */
    private Rectangle cutRectForScrollPane(final int heavyX, final int heavyY, final int heavyWidth, final int heavyHeight) {
        int cutX = 0, cutY = 0, cutWidth = 0, cutHeight = 0;
        final Point scrollPoint = scrollPane.getLocationOnScreen();
        final int scrollX = scrollPoint.x;
        final int scrollY = scrollPoint.y;
        final int scrollWidth = scrollPane.getWidth();
        final int scrollHeight = scrollPane.getHeight();
        if (heavyY + heavyHeight <= scrollY + scrollHeight) {
            // 没有超过滚动面板。
            cutX = heavyX;
            cutY = heavyY;
            cutWidth = heavyWidth;
            cutHeight = heavyHeight;
        } else {
            if (heavyY + heavyHeight > scrollY + scrollHeight && heavyY < scrollY + scrollHeight) {
                // 下部分超过
                cutX = heavyX;
                cutY = heavyY;
                cutWidth = heavyWidth;
                cutHeight = heavyHeight - (heavyY + heavyHeight - scrollY - scrollHeight);
            } else {
                if (heavyY >= scrollY + scrollHeight) {
                    // 完全超过的，不绘制
                    cutX = 0;
                    cutY = 0;
                    cutWidth = 0;
                    cutHeight = 0;
                }
            }
        }
        return new Rectangle(cutX, cutY, cutWidth, cutHeight);
    }


    /**
     * Called through the printer interface registered on the parent frame. It captures now unless
     * delayed captures are pending, and marks the capture so the next deactivation does not repeat
     * it.
     */
    @Override
    public void firePrint() {
        if (!hasLocked)
            createSnapshotNow();
        hasPrinted = true;
    }

    public WebBrowserHandler getWebBrowserHandler() {
        return webBrowserHandler;
    }


    public void setWebBrowserHandler(WebBrowserHandler webBrowserHandler) {
        this.webBrowserHandler = webBrowserHandler;
    }
}
