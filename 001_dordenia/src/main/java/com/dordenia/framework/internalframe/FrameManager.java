/*
 * Keeps track of the internal frames shown on one JDesktopPane. The shared instance is created
 * lazily. It places each new frame (centred, at a given point, or cascaded from frames of the same
 * Java class), records it in a map keyed by class name, adds it to the desktop and to a
 * FrameIconPane, and selects it. setDesktopPane must be called first: until then the add, close,
 * activate and iconify methods do nothing, and the query methods return empty lists. Adding a
 * frame raises a flag that a background thread polls once a second. When the flag is set, the
 * thread queues work on the Swing event thread to rebuild thumbnails and push them to the icon
 * pane.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.internalframe.plaf.DordeniaDesktopManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Point;
import java.awt.Toolkit;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DesktopManager;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * 窗体管理器,维护<code>DordeniaDesktopPane</code>中的所有窗体.
 * <p>
 * <b>使用说明</b><br>
 * 1.在使用前必须调用<code>setDesktopPane</code>指定管理的引用
 */
public class FrameManager {

    /** FrameManager单例 */
    private static FrameManager inst = null;
    
    /** 窗体显示区域引用 */
    private JDesktopPane desktopPane;

    /** 窗体图标pane */
    private FrameIconPane frameIconPane;

    /** 缩略图生成线程 */
    private ThumbnailThread thumbnailThread;

    /** Logger */
    protected static Logger log = OriLog.getLogger(FrameManager.class);

    /** 维护class与窗体对应的复合map */
    private Map<String, List<OBaseFrame>> frameMap;

    /** 新打开窗体的偏移量 */
    private int OFFSET = 40;

    /** 自适应工具 */
    private UIAdapterUtil adapterUtil;

    /** 任务条高度 */
    private int taskbarHeight;

    /** 是否需要生成缩略图  */
    private boolean needCreateThumbnail;

    /**
     * FrameManager的单例入口
     * @return FrameManager
     */
    public static synchronized FrameManager getInstance() {
        // The instance is created lazily under the method's lock, so concurrent first callers
        // share one instance. The constructor is public, though, and any instance built with it
        // directly starts a thumbnail thread of its own.
        if (inst == null) {
            inst = new FrameManager();
        }
        return inst;
    }

    /**
     * 构造方法，完成一些初始化操作
     */
    public FrameManager() {
        // 启动生成缩略图线程
        this.thumbnailThread = new ThumbnailThread();
        this.thumbnailThread.setName("FrameManager_ThumbnailImageCreate");
        // The polling thread starts as soon as the manager is built, before any desktop pane
        // exists. Its loop has no exit condition.
        this.thumbnailThread.start();

        this.frameMap = new HashMap<String, List<OBaseFrame>>();

        // The taskbar height is read from the adapter's TASKBAR_HEIGHT size. Only
        // getCenterLocation uses it, and it subtracts it twice from the screen height.
        this.adapterUtil = UIAdapterUtil.getInstance();
        // 获取任务条高度
        this.taskbarHeight = adapterUtil.getGlobalBaseSize("TASKBAR_HEIGHT");
        
        // A default icon pane exists from construction, so addFrame and closeFrame can call it
        // even if setFrameIconPane is never used.
        this.frameIconPane = new FrameIconPane();
        
        // The flag starts false, so the thread stays idle until a frame is added or
        // setNeedCreateThumbnail(true) is called.
        this.needCreateThumbnail = false;
    }

    /**
     * 获得窗体显示区域引用
     * @return JDesktopPane
     */
    public JDesktopPane getDesktopPane() {
        return desktopPane;
    }

    /**
     * 设置窗体显示区域引用
     * @param desktopPane 窗体显示区域引用
     */
    public void setDesktopPane(JDesktopPane desktopPane) {
        // Call this before any other frame operation. The place, close, activate, iconify and list
        // methods all test this reference and skip their work while it is null.
        this.desktopPane = desktopPane;
        // 设置desktopManager
        DesktopManager desktopManager = this.desktopPane.getDesktopManager();
        // An existing DordeniaDesktopManager is kept, so calling this repeatedly does not replace it.
        if (!(desktopManager instanceof DordeniaDesktopManager)) {
            this.desktopPane.setDesktopManager(new DordeniaDesktopManager());
        }
    }

    /**
     * 获得窗体图标显示区域引用
     * @return 窗体图标显示区域引用
     */
    public FrameIconPane getFrameIconPane() {
        return frameIconPane;
    }

    /**
     * 设置窗体图标显示区域引用
     * @param frameIconPane 窗体图标显示区域引用
     */
    public void setFrameIconPane(FrameIconPane frameIconPane) {
        // No icons are moved to the new pane. Later addFrame, closeFrame and
        // updateFrameIconSelected calls use the pane given here.
        this.frameIconPane = frameIconPane;
    }

    /**
     * 显示打开新窗体
     * @param frame 新窗体
     * @param locationType 位置类型(0:居中, 1:指定位置, 2:按偏移错开)
     * @param location 位置
     * @param regToIconPane 是否注册到taskBar
     */
    public void addFrame(OBaseFrame frame, int locationType, Point location,
            boolean regToIconPane) {
        // Without a desktop pane the frame is neither placed, recorded nor shown.
        if (desktopPane != null) {
            // Frames are grouped by runtime class name, so only frames of the same class affect
            // each other's cascade position.
            String key = frame.getClass().getName();
            //设置位置

            if (locationType == 0) {
                frame.setLocation(getCenterLocation(frame));
            } else if (locationType == 1) {
                // Location type 1 falls back to centring when no point is given.
                if (location != null) {
                    frame.setLocation(location);
                } else {
                    frame.setLocation(getCenterLocation(frame));
                }
            } else if (locationType == 2) {
                List<OBaseFrame> list = frameMap.get(key);
                // The first frame of a class is centred rather than cascaded.
                if (list == null || list.isEmpty()) {
                    frame.setLocation(getCenterLocation(frame));
                } else {
                    int screenWidth = (int) Toolkit.getDefaultToolkit()
                            .getScreenSize().getWidth();
                    int screenHeight = (int) Toolkit.getDefaultToolkit()
                            .getScreenSize().getHeight();
                    // Finds the frame with the smallest x, breaking ties by the smaller y.
                    // Cascading starts one step down and to the right of it.
                    OBaseFrame leftTopFrame = list.get(0);
                    for (int i = 1; i < list.size(); i++) {
                        if (leftTopFrame.getX() > list.get(i).getX()) {
                            leftTopFrame = list.get(i);
                        } else if (leftTopFrame.getX() == list.get(i).getX()) {
                            if (leftTopFrame.getY() > list.get(i).getY()) {
                                leftTopFrame = list.get(i);
                            }
                        }
                    }
                    int x = leftTopFrame.getX();
                    int y = leftTopFrame.getY();
                    int findTime = 0;
                    int findMaxTime = list.size() - 1;
                    // Each pass moves one OFFSET step diagonally. An axis wraps back to OFFSET
                    // when the frame would reach the screen edge. For example, with OFFSET 40 and
                    // the left-top frame at (100,100), the candidates are (140,140), then
                    // (180,180), and so on. With n frames in the class list, n+1 candidates are
                    // tried before giving up.
                    while (true) {
                        x += OFFSET;
                        y += OFFSET;
                        if (x + frame.getWidth() >= screenWidth) {
                            x = OFFSET;
                        }
                        if (y + frame.getHeight() >= screenHeight) {
                            y = OFFSET;
                        }
                        if (checkLocationValid(x, y, list)) {
                            frame.setLocation(x, y);
                            break;
                        } else {
                            // When no candidate is free, the frame is centred and OFFSET grows by
                            // 5. The wider step then applies to every later cascade of any class.
                            if (findTime > findMaxTime) {
                                frame.setLocation(getCenterLocation(frame));
                                OFFSET += 5;
                                break;
                            } else {
                                findTime++;
                            }
                        }
                    }
                }
            } else {
                // Any locationType other than 0, 1 or 2 centres the frame.
                frame.setLocation(getCenterLocation(frame));
            }

            //保存frame
            if (frameMap.containsKey(key)) {
                frameMap.get(key).add(frame);
            } else {
                List<OBaseFrame> list = new ArrayList<OBaseFrame>();
                list.add(frame);
                frameMap.put(key, list);
            }

            frame.setVisible(true);
            desktopPane.add(frame);

            frameIconPane.addFrameIcon(frame);

            frame.toFront();
            // A vetoed selection is only logged. The frame stays shown and recorded, but
            // setClosed(false) is skipped when setSelected throws.
            try {
                frame.setSelected(true);
                frame.setClosed(false);
            } catch (PropertyVetoException ex) {
                log.error(ex);
            }
            // 默认新增窗体时都需要重新创建缩略图
            needCreateThumbnail = true;
        }
    }

    /**
     * 判断坐标是否可用
     * @param x int
     * @param y int
     * @param list List
     * @return boolean
     */
    private boolean checkLocationValid(int x, int y, List<OBaseFrame> list) {
        // A position is valid unless some frame in the list has exactly this top-left corner.
        // Overlapping frames at other corners do not count as conflicts.
        boolean valid = true;
        for (int i = 0; i < list.size(); i++) {
            if (x == list.get(i).getX() && y == list.get(i).getY()) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * 计算窗口中心位置
     * @param frame 窗体
     * @return 中心位置
     */
    private Point getCenterLocation(OBaseFrame frame) {
        // The frame is centred on the screen height minus twice the taskbar height. For example, a
        // 1920×1080 screen, taskbar 40 and an 800×600 frame give (560, 200). A frame larger than
        // the area gets negative coordinates.
        Point location = new Point();
        //re-set location
        int screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize()
                .getWidth();
        int screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize()
                .getHeight() - 2 * taskbarHeight;
        int x = (screenWidth - frame.getWidth()) / 2;
        int y = (screenHeight - frame.getHeight()) / 2;
        location.setLocation(x, y);
        return location;
    }
    
    /**
     * 关闭窗体
     * @param frame OBaseFrame
     */
    public void closeFrame(OBaseFrame frame) {
        if (desktopPane != null) {
            // The frame's default close action runs first. Only if isCloseEnabled then reports
            // true is the frame dropped from its class list and from the icon pane.
            frame.doDefaultCloseAction();
            // 判断窗体已经成功关闭
            if (frame.isCloseEnabled()) {
                String key = frame.getClass().getName();
                // The frame's class must already have a list; addFrame creates one for every frame
                // it adds.
                if (frameMap.get(key).contains(frame)) {
                    frameMap.get(key).remove(frame);
                    frameIconPane.removeFrameIcon(frame);
                }
            }
        }
    }

    /**
     * 激活
     * @param frame 需要激活的窗体
     */
    public void activeFrame(OBaseFrame frame) {
        if (desktopPane != null) {
            // An iconified frame is restored and selected. Its anti-select frame is restored too
            // when frame locking is on and that frame is also iconified. A visible, unselected
            // frame is only selected, and an already selected frame is left alone.
            if (frame.isIcon()) {
                try {
                    frame.setIcon(false);
                    if (frame.isFrameLocking()
                            && frame.getAntiSelectFrame().isIcon()) {
                        frame.getAntiSelectFrame().setIcon(false);
                    }
                    frame.setSelected(true);
                } catch (PropertyVetoException ex) {
                    log.error(ex);
                }
            } else if (!frame.isSelected()) {
                try {
                    frame.setSelected(true);
                } catch (PropertyVetoException ex) {
                    log.error(ex);
                }
            }
        }
    }

    /**
     * 更新窗口选中标识
     * @param frame 窗体
     */
    public void updateFrameIconSelected(OBaseFrame frame) {
        // This needs no desktop pane; only a null icon pane skips it.
        if (frameIconPane != null) {
            frameIconPane.updateFrameIconSelected(frame);
        }
    }

    /**
     * 获得所有窗体
     * @return List
     */
    public List<OBaseFrame> getAllFrames() {
        List<OBaseFrame> retList = new ArrayList<OBaseFrame>();
        if (desktopPane != null) {
            // Every internal frame on the pane must be an OBaseFrame, or the cast throws
            // ClassCastException. JDesktopPane.getAllFrames includes iconified frames as well as
            // expanded ones.
            JInternalFrame[] allFrames = desktopPane.getAllFrames();
            for (int i = 0; i < allFrames.length; i++) {
                retList.add((OBaseFrame) allFrames[i]);
            }
        }
        return retList;
    }

    /**
     * 最小化所有窗体
     */
    public void iconAllFrames() {
        if (desktopPane != null) {
            JInternalFrame[] allFrames = desktopPane.getAllFrames();
            for (int i = 0; i < allFrames.length; i++) {
                try {
                    // A veto on one frame is logged, and the loop continues with the next frame.
                    allFrames[i].setIcon(true);
                    allFrames[i].setSelected(false);
                } catch (PropertyVetoException ex) {
                    log.error(ex);
                }
            }
        }
    }

    /**
     * 根据title查询窗体
     * @param title 窗体标题
     * @return List
     */
    public List<OBaseFrame> queryFrameByTitle(String title) {
        List<OBaseFrame> retList = new ArrayList<OBaseFrame>();
        if (desktopPane != null) {
            JInternalFrame[] allFrames = desktopPane.getAllFrames();
            for (int i = 0; i < allFrames.length; i++) {
                OBaseFrame frame = (OBaseFrame) allFrames[i];
                // The title match is exact and case-sensitive.
                if (frame.getTitle().equals(title)) {
                    retList.add(frame);
                }
            }
        }
        return retList;
    }

    /**
     * 根据窗体Class(包括package)查询窗体
     * @param frameClass 窗体Class(包括package)
     * @return List
     */
    public List<OBaseFrame> queryFrameByClass(String frameClass) {
        List<OBaseFrame> retList = new ArrayList<OBaseFrame>();
        if (desktopPane != null) {
            JInternalFrame[] allFrames = desktopPane.getAllFrames();
            for (int i = 0; i < allFrames.length; i++) {
                OBaseFrame frame = (OBaseFrame) allFrames[i];
                // This compares getFrameClass(), not the Java class name used as the frameMap key.
                if (frame.getFrameClass().equals(frameClass)) {
                    retList.add(frame);
                }
            }
        }
        return retList;
    }

    /**
     * 获得是否需要生成缩略图标识
     * @return boolean
     */
    public boolean isNeedCreateThumbnail() {
        return needCreateThumbnail;
    }

    /**
     * 设置是否需要生成缩略图标识
     * @param needCreateThumbnail 是否需要生成缩略图标识
     */
    public void setNeedCreateThumbnail(boolean needCreateThumbnail) {
        // Setting true makes the thumbnail thread queue a rebuild on its next one-second tick.
        this.needCreateThumbnail = needCreateThumbnail;
    }

    /**
     * 生成缩略图线程
     * <p>
     * <b>注意</b>
     * GUI的操作都必须在GUI线程中进行操作
     */
    private class ThumbnailThread extends Thread {

        /** 计数器 */
        private int count = 0;

        /**
         * 生成缩略图线程的构造方法
         */
        public ThumbnailThread() {

        }

        /**
         * 线程运行方法
         * 放在SwingUtilities中执行的部分就是EDT中执行.
         */
        public void run() {
            while (true) {
                if (needCreateThumbnail) {
                    // Swing components are touched only inside this event-thread task. The flag is
                    // cleared there rather than here, so a busy event thread can receive several
                    // queued rebuilds.
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            if (desktopPane != null) {
                                JInternalFrame[] allFrames = desktopPane
                                        .getAllFrames();
                                for (int i = 0; i < allFrames.length; i++) {
                                    OBaseFrame frame = (OBaseFrame) allFrames[i];
                                    // Iconified frames keep their previous thumbnail.
                                    if (!frame.isIcon()) {
                                        frame.createThumbnailImage();
                                        frameIconPane.updateFrameIcon(frame);
                                    }
                                }
                                // The flag is cleared only when a desktop pane exists. With no
                                // pane it stays set, and a task is queued every second.
                                needCreateThumbnail = false;
                            }
                        }
                    });
                }
                try {
                    Thread.sleep(1000);
                    // The counter advances only after a full sleep; an interrupted sleep is logged
                    // and not counted.
                    this.count++;
                    //10分钟
                    if (count == 600) {
                        // After the explicit collection request the counter restarts from zero.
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
