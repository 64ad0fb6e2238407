/*
 * Tracks internal frames across several named desktop panes, picks the pane and screen position
 * for each newly opened frame, and keeps a per-class list of open frames plus a running count used
 * to release resources. addFrame and closeFrame both resolve the pane through getOwnerDesktopPane,
 * so a frame must map to the same pane when it closes as when it opened. Placing a frame on the
 * full-screen pane shows that pane, and closing a frame there hides the pane once it holds no
 * frames. A background thread polls the needCreateThumbnail flag once a second and hands thumbnail
 * rendering to the Swing event thread, where one snapshot buffer is shared by all frames.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.internalframe.plaf.DordeniaDesktopManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class FrameManager {

    /**
     * Shared instance, created on first call to getInstance.
     */
    private static FrameManager inst = null;
    private FrameIconPane frameIconPane;
    /**
     * Each open frame sits in the list for its runtime class name; cascade placement in addFrame
     * and the bookkeeping in closeFrame both use these lists.
     */
    private Map<String, List<OBaseFrame>> frameMap; //key:class name
    private HashMap<String, JDesktopPane> desktopPaneMap;
    /**
     * Changed only by switchToDesktopPane; addFrame asks for new thumbnails only while this is
     * "desktop".
     */
    private String curDesktopPaneKey;//"desktop"
    private LockFullScreenDesktopPane lockFullScreenDesktopPane;
    /**
     * Cascade step in pixels; addFrame adds 5 each time a cascade search fails, so later cascades
     * on this instance use wider steps.
     */
    private int OFFSET = 40; //default is 40
    private UIAdapterUtil adapterUtil;
    private ThumbnailThread thumbnailThread;
    private int taskbarHeight;
    /**
     * Set by addFrame and by callers, read by the thumbnail thread and cleared on the event
     * thread.
     */
    private volatile boolean needCreateThumbnail;
    private boolean ignoreLaunchDesktopPane;//打开frame时是否忽略launch desktop pane
    private Logger log = OriLog.getLogger(FrameManager.class);

    /**
     * One buffer reused for every frame's thumbnail, allocated lazily on the event thread and
     * dropped in super-upscale mode once no frames remain.
     */
    private BufferedImage frameSnapshot;
    private Graphics2D frameSnapshotG2d;
    /**
     * Screen width, and screen height minus taskbar height, fixed at construction and used as the
     * snapshot buffer size.
     */
    private int maxFrameWidth;
    private int maxFrameHeight;
    private volatile int frameCount;//有多少frame, 关闭了一个,就减一,主要用于超分屏时,释放一些资源

    /**
     * Synchronized so two first callers cannot each build a manager, since every constructed
     * manager starts its own thumbnail thread.
     */
    public static synchronized FrameManager getInstance() {
        if (inst == null) {
            inst = new FrameManager();
        }
        return inst;
    }

    /**
     * The thumbnail thread starts last, after every field it reads has been set.
     */
    public FrameManager() {
        desktopPaneMap = new HashMap<>();
        curDesktopPaneKey = "desktop";
        frameMap = new HashMap<>();
        adapterUtil = UIAdapterUtil.getInstance();
        taskbarHeight = adapterUtil.getGlobalBaseSize("TASKBAR_HEIGHT");
        frameIconPane = new FrameIconPane();
        needCreateThumbnail = false;
        lockFullScreenDesktopPane = new LockFullScreenDesktopPane();
        lockFullScreenDesktopPane.setVisible(false);
        // Registering through addDesktopPane gives the full-screen pane the custom desktop
        // manager.
        addDesktopPane("fullscreen", lockFullScreenDesktopPane);
        ignoreLaunchDesktopPane = false;
        maxFrameWidth = adapterUtil.screenWidth;
        maxFrameHeight = adapterUtil.screenHeight - adapterUtil.taskBarHeight;
        frameCount = 0;
        thumbnailThread = new ThumbnailThread();
        thumbnailThread.setName("FrameManager_ThumbnailImageCreate");
        thumbnailThread.start();
    }

    public void setIgnoreLaunchDesktopPane(boolean ignore) {
        this.ignoreLaunchDesktopPane = ignore;
    }

    /**
     * The first pane registered under a key wins; a later call with the same key is ignored, and
     * its pane does not get the desktop manager from here.
     */
    public void addDesktopPane(String key, JDesktopPane desktopPane) {
        if (desktopPaneMap.get(key) == null) {
            desktopPane.setDesktopManager(new DordeniaDesktopManager());
            desktopPaneMap.put(key, desktopPane);
        }
    }

    public JDesktopPane getDesktopPane(String key) {
        return desktopPaneMap.get(key);
    }

    /**
     * "fullscreen" and "launch" are never shown or hidden here, and "desktop" is never hidden, so
     * it stays visible beneath the chosen pane. An unknown key leaves the current key as it is but
     * still hides every other pane.
     */
    public void switchToDesktopPane(String key) {
        for (Map.Entry<String, JDesktopPane> entry : desktopPaneMap.entrySet()) {
            String entryKey = entry.getKey();
            JDesktopPane entryPane = entry.getValue();
            if (entryKey.equals("fullscreen") || entryKey.equals("launch")) {
                continue;
            } else if (entryKey.equals(key)) {
                curDesktopPaneKey = entryKey;
                if (!entryPane.isVisible()) {
                    entryPane.setVisible(true);
                }
            } else if (!entryKey.equals("desktop")) {
                if (entryPane.isVisible()) {
                    entryPane.setVisible(false);
                }
            }
        }
    }

    public FrameIconPane getFrameIconPane() {
        return frameIconPane;
    }

    public void setFrameIconPane(FrameIconPane frameIconPane) {
        this.frameIconPane = frameIconPane;
    }

    /**
     * Priority order: the full-screen pane for lock-system frames, then the frame's own owner key,
     * then whichever of launch, init and session is visible, then desktop. A missing owner key
     * yields null.
     */
    private JDesktopPane getOwnerDesktopPane(OBaseFrame frame) {
        JDesktopPane retPane = null;
        if (frame.isLockSystem()) {
            retPane = desktopPaneMap.get("fullscreen");
        } else {
            String ownerKey = frame.getOwnerDesktopPane();
            if (ownerKey != null && !ownerKey.isEmpty()) {
                retPane = desktopPaneMap.get(ownerKey);
            } else {
                // "launch" and "session" must already be registered before a frame with no owner
                // key reaches this branch, because their visibility is read with no null check. A
                // visible launch pane is skipped while ignoreLaunchDesktopPane is set.
                if (desktopPaneMap.get("launch").isVisible() && !ignoreLaunchDesktopPane) {
                    retPane = desktopPaneMap.get("launch");
                } else if (desktopPaneMap.get("init") != null && desktopPaneMap.get("init").isVisible()) {
                    retPane = desktopPaneMap.get("init");
                } else if (desktopPaneMap.get("session").isVisible()) {
                    retPane = desktopPaneMap.get("session");
                } else {
                    retPane = desktopPaneMap.get("desktop");
                }
            }
        }
        return retPane;
    }

    /**
     * 将frame放入到桌面当中，0会将frame居中显示，1会用传入的location对其进行定位，2会进行偏移
     *
     * @param frame
     * @param locationType
     * @param location
     * @param regToIconPane 目前未使用
     */
    public void addFrame(OBaseFrame frame, int locationType, Point location, boolean regToIconPane) {
        // With no resolved pane, nothing happens: the frame is neither positioned, recorded, shown
        // nor counted.
        JDesktopPane desktopPane = getOwnerDesktopPane(frame);
        if (desktopPane != null) {
            // The full-screen pane is made visible before the frame is added to it.
            if (desktopPane instanceof LockFullScreenDesktopPane) {
                lockSystem(true);
            }
            String key = frame.getClass().getName();
            if (locationType == 0) {
                frame.setLocation(getCenterLocation(frame));
            } else if (locationType == 1) {
                if (location != null) {
                    frame.setLocation(location);
                } else {
                    frame.setLocation(getCenterLocation(frame));
                }
            } else if (locationType == 2) {
                // Cascading looks only at open frames of the same class; the first frame of a
                // class is centred.
                List<OBaseFrame> list = frameMap.get(key);
                if (list == null || list.isEmpty()) {
                    frame.setLocation(getCenterLocation(frame));
                } else {
                    /**
                     * 获取到当前窗口中，最左上角的窗口的坐标
                     */
                    int screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
                    int screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
                    // Finds the frame with the smallest x, breaking ties by the smaller y.
                    OBaseFrame leftTopFrame = list.get(0);
                    for (int i = 1; i < list.size(); i++) {
                        if (leftTopFrame.getX() > list.get(i).getX()) {
                            leftTopFrame = list.get(i);
                        } else if (leftTopFrame.getX() == list.get(i).getX()
                                && leftTopFrame.getY() > list.get(i).getY()) {
                            leftTopFrame = list.get(i);
                        }
                    }
                    int x = leftTopFrame.getX();
                    int y = leftTopFrame.getY();
                    /**
                     * 参考windows机制，如果按照属性x，属性y来区分窗口，如果这一次打开的新窗口不重叠，则使用这个坐标
                     */
                    int findTime = 0;
                    // Example with OFFSET 40 and frames at (100,100) and (140,140): the start is
                    // (100,100); (140,140) is taken, so findTime becomes 1; (180,180) is free, so
                    // the frame goes there if it fits on screen.
                    int findMaxTime = list.size() - 1;
                    while (true) {
                        /**
                         * 向右下偏移 OFFSET
                         */
                        x = x + OFFSET;
                        y = y + OFFSET;
                        /**
                         * 判断在当前位置上是否放得下，放不下就从左上角开始
                         */
                        if ((x + frame.getWidth()) >= screenWidth) {
                            x = OFFSET;
                        }
                        if ((y + frame.getHeight()) >= screenHeight) {
                            y = OFFSET;
                        }

                        /**
                         * 论次数，如果找到尾了都没找到，则居中显示并放大OFFSET
                         */
                        if (!checkLocationValid(x, y, list)) {
                            if (findTime > findMaxTime) {
                                frame.setLocation(getCenterLocation(frame));
                                OFFSET += 5;
                                break;
                            } else {
                                findTime++;
                                continue;
                            }
                        } else {
                            frame.setLocation(x, y);
                            break;
                        }
                    }
                }
            } else {
                frame.setLocation(getCenterLocation(frame));
            }

            // The frame is recorded only after positioning, so the cascade search never compares
            // against the new frame itself.
            if (frameMap.containsKey(key)) {
                frameMap.get(key).add(frame);
            } else {
                List<OBaseFrame> list = new ArrayList<>();
                list.add(frame);
                frameMap.put(key, list);

            }
            // The frame is made visible and added before it is brought to front and selected, so
            // selection applies to a frame already on the pane.
            frame.setVisible(true);
            desktopPane.add(frame);
            frameIconPane.addFrameIcon(frame);
            frame.toFront();
            try {
                // If selection is vetoed, setClosed is skipped; the exception is only logged and
                // the frame stays added and counted.
                frame.setSelected(true);
                frame.setClosed(false);
            } catch (PropertyVetoException ex) {
                log.error(ex);
            }
            // Thumbnails are refreshed only while the main desktop is the current pane.
            if (curDesktopPaneKey.equals("desktop")) {
                needCreateThumbnail = true;
            }
            frameCount++;
        }
    }

    /**
     * 遍历当前屏幕窗口中所有的窗口的坐标，判断新窗口的位置
     */
    private boolean checkLocationValid(int x, int y, List<OBaseFrame> list) {
        boolean valid = true;
        for (int i = 0; i < list.size(); i++) {
            if ((x == list.get(i).getX()) && (y == list.get(i).getY())) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Example: a 1920x1080 screen with a 40-pixel taskbar and an 800x600 frame gives x =
     * (1920-800)/2 = 560 and y = (1080-80-600)/2 = 200.
     */
    private Point getCenterLocation(OBaseFrame frame) {
        Point location = new Point();
        int screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
        // The taskbar height is subtracted twice, which shifts the centre upward.
        int screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 2 * taskbarHeight;
        int x = (screenWidth - frame.getWidth()) / 2;
        int y = (int) (screenHeight - frame.getHeight()) / 2;
        // Only y is clamped; a frame wider than the screen gets a negative x.
        if (y < 0) {
            y = 0;
        }
        location.setLocation(x, y);
        return location;
    }

    /**
     * 关闭frame的动作，只有在关闭动作成功执行之后，才把界面元素从icon区移除, 并且要在列表移除
     *
     * @param frame
     */
    public void closeFrame(OBaseFrame frame) {
        JDesktopPane desktopPane = getOwnerDesktopPane(frame);
        if (desktopPane != null) {
            // The close action runs first, and the frame is removed from its class list, the icon
            // pane and the count only if it reports that closing is enabled; a frame that refuses
            // to close keeps all of these.
            frame.doDefaultCloseAction();
            if (frame.isCloseEnabled()) {
                /**
                 * 关闭窗口的时候，还要移除更多的东西
                 */
                String key = frame.getClass().getName();
                // The membership check means a repeated close of the same frame does not decrement
                // frameCount twice.
                if (frameMap.get(key).contains(frame)) {
                    frameMap.get(key).remove(frame);
                    frameIconPane.removeFrameIcon(frame);
                    if (desktopPane instanceof LockFullScreenDesktopPane) {
                        lockSystem(false);
                    }
                    frameCount--;
                }
            }
        }
    }

    /**
     * An iconified frame is restored without being explicitly selected; a frame that is not
     * iconified is selected only when it is not already. Failures are logged and swallowed.
     */
    public void activeFrame(OBaseFrame frame) {
        JDesktopPane desktopPane = getOwnerDesktopPane(frame);
        if (desktopPane != null) {
            if (frame.isIcon()) {
                try {
                    frame.setIcon(false);
                    if (frame.isFrameLocking()) {
                        // A frame-locking frame also restores its anti-select frame when that one
                        // is iconified.
                        if (frame.getAntiSelectFrame().isIcon()) {
                            frame.getAntiSelectFrame().setIcon(false);
                        }
                    }
                } catch (Exception ex) {
                    log.error(ex);
                }

            } else if (!frame.isSelected()) {
                try {
                    frame.setSelected(true);
                } catch (Exception ex) {
                    log.error(ex);
                }
            }
        }
    }

    public void updateFrameIconSelected(OBaseFrame frame) {
        if (frameIconPane != null) {
            frameIconPane.updateFrameIconSelected(frame);
        }
    }

    /**
     * Only the "desktop" pane is searched; every frame on it must be an OBaseFrame or the cast
     * fails.
     */
    public List<OBaseFrame> getAllFrames() {
        List<OBaseFrame> retList = new ArrayList<>();
        JDesktopPane desktopPane = desktopPaneMap.get("desktop");
        if (desktopPane != null) {
            JInternalFrame[] allFrames = desktopPane.getAllFrames();
            for (int i = 0; i < allFrames.length; i++) {
                retList.add((OBaseFrame) allFrames[i]);
            }
        }
        return retList;
    }

    /**
     * 最小化所有内部窗口
     */
    public void iconAllFrames() {
        // A failure on one frame is logged and the loop continues with the rest.
        JDesktopPane desktopPane = desktopPaneMap.get("desktop");
        if (desktopPane != null) {
            JInternalFrame[] allFrames = desktopPane.getAllFrames();
            for (int i = 0; i < allFrames.length; i++) {
                try {
                    allFrames[i].setIcon(true);
                } catch (Exception ex) {
                    log.error(OriLog.logStack(ex));
                }
            }
        }
    }

    /**
     * Showing is unconditional, but hiding waits until the full-screen pane holds no internal
     * frames.
     */
    private void lockSystem(boolean lock) {
        if (lock) {
            lockFullScreenDesktopPane.setVisible(true);
        } else {
            // 只有LockFullScreenDesktopPane中的内部窗口都被关闭, 才会隐藏该面板.
            JInternalFrame[] allFrames = lockFullScreenDesktopPane.getAllFrames();
            if (allFrames.length == 0) {
                lockFullScreenDesktopPane.setVisible(false);
            }
        }
    }

    public List<OBaseFrame> queryFrameByTitle(String title) {
        List<OBaseFrame> retList = new ArrayList<>();
        JDesktopPane desktopPane = desktopPaneMap.get("desktop");
        if (desktopPane != null) {
            JInternalFrame[] allFrames = desktopPane.getAllFrames();
            for (int i = 0; i < allFrames.length; i++) {
                OBaseFrame frame = (OBaseFrame) allFrames[i];
                if (frame.getTitle().equals(title)) {
                    retList.add(frame);
                }
            }
        }
        return retList;
    }

    /**
     * Returns the first frame on the "desktop" pane with that id, or null.
     */
    public OBaseFrame getFrameById(String id) {
        OBaseFrame retFrame = null;
        JDesktopPane desktopPane = desktopPaneMap.get("desktop");
        if (desktopPane != null) {
            JInternalFrame[] allFrames = desktopPane.getAllFrames();
            for (int i = 0; i < allFrames.length; i++) {
                OBaseFrame frame = (OBaseFrame) allFrames[i];
                if (frame.getFrameId().equals(id)) {
                    retFrame = frame;
                    break;
                }
            }
        }
        return retFrame;
    }

    public List<OBaseFrame> queryFrameByClass(String frameClass) {
        List<OBaseFrame> retList = new ArrayList<>();
        JDesktopPane desktopPane = desktopPaneMap.get("desktop");
        if (desktopPane != null) {
            JInternalFrame[] allFrames = desktopPane.getAllFrames();
            for (int i = 0; i < allFrames.length; i++) {
                OBaseFrame frame = (OBaseFrame) allFrames[i];
                if (frame.getFrameClass().equals(frameClass)) {
                    retList.add(frame);
                }
            }
        }
        return retList;
    }

    public boolean isNeedCreateThumbnail() {
        return this.needCreateThumbnail;
    }

    public void setNeedCreateThumbnail(boolean needCreateThumbnail) {
        this.needCreateThumbnail = needCreateThumbnail;
    }

    public LockFullScreenDesktopPane getLockFullScreenDesktopPane() {
        return lockFullScreenDesktopPane;
    }

    public String getCurDesktopPaneKey() {
        return curDesktopPaneKey;
    }

    /**
     * Runs for the life of the process; the loop has no exit, and exceptions from sleep are logged
     * and the loop continues.
     */
    private class ThumbnailThread extends Thread {

        private int count = 0;

        public ThumbnailThread() {
        }

        @Override
        public void run() {
            while (true) {
                // Rendering is posted to the event thread so that Swing components and the shared
                // snapshot are touched only there. The flag is cleared on that thread after the
                // pass, so one is posted each second while it stays set.
                if (needCreateThumbnail) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            JDesktopPane desktopPane = desktopPaneMap.get("desktop");
                            if (desktopPane != null) {
                                if (frameSnapshot == null) {
                                    frameSnapshot = new BufferedImage(maxFrameWidth, maxFrameHeight, BufferedImage.TYPE_3BYTE_BGR);
                                    frameSnapshotG2d = frameSnapshot.createGraphics();
                                }
                                JInternalFrame[] allFrames = desktopPane.getAllFrames();
                                for (int i = 0; i < allFrames.length; i++) {
                                    OBaseFrame frame = (OBaseFrame) allFrames[i];
                                    // Iconified frames are skipped and keep their earlier
                                    // thumbnail.
                                    if (!frame.isIcon()) {
                                        frame.createThumbnailImage(frameSnapshot, frameSnapshotG2d);
                                        frameIconPane.updateFrameIcon(frame);
                                    }
                                }
                                needCreateThumbnail = false;
                            }
                        }
                    });
                }
                // The check is repeated on the event thread because a frame may open between this
                // test and the task running.
                if (adapterUtil.isSuperUpscale() && frameCount == 0 && frameSnapshot != null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            if (frameCount == 0 && frameSnapshot != null) {
                                frameSnapshot = null;
                                if (frameSnapshotG2d != null) {
                                    frameSnapshotG2d.dispose();
                                }
                                frameSnapshotG2d = null;
                            }
                        }
                    });
                }
                // Polls once a second; the count makes System.gc run about every 600 seconds.
                try {
                    Thread.sleep(1000);
                    count++;
                    if (count == 600) {
                        System.gc();
                        count = 0;
                    }
                } catch (Exception ex) {
                    log.error(ex);
                }
            }
        }

    }
}
