/*
 * Keeps a registry of desktop panes keyed by name and places internal frames on them.
 * getOwnerDesktopPane picks a pane for a frame, addFrame positions and registers it, closeFrame
 * and activeFrame act on it, and lockSystem shows or hides the full-screen lock pane. Frames are
 * also tracked per class name in frameMap for cascade placement and mirrored in the icon pane.
 * Adding a frame sets needCreateThumbnail; a background thread polls that flag each second and,
 * when it is set, regenerates thumbnails on the Swing event thread. The keys "desktop",
 * "fullscreen", "launch", "init" and "session" have fixed roles throughout.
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

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * 窗口管理器.
 */
public class FrameManager 
{
	/** 本类实例. */
	private static FrameManager inst = null;
	/** 当前窗口面板Key. */
	private String curDesktopPaneKey;
	/** 窗口面板Map. */
	private HashMap<String, JDesktopPane> desktopPaneMap;
	/** 锁屏窗口面板. */
	private LockFullScreenDesktopPane lockFullScreenDesktopPane;
    /** 图标栏. */
    private FrameIconPane frameIconPane;
    /** 缩略图线程. */
    private ThumbnailThread thumbnailThread;
    /** 日志实例. */
    protected static Logger log = OriLog.getLogger(FrameManager.class);
    /** 模块窗口Map. */
    private Map<String, List<OBaseFrame>> frameMap;
    /** 窗口放置偏移. */
    private int OFFSET = 40;
    /** 窗口自适应布局管理器. */
    private UIAdapterUtil adapterUtil;
    /** 任务栏高度. */
    private int taskbarHeight;
    /** 是否需要创建图像. */
    private volatile boolean needCreateThumbnail;
    /** 判断是否忽略"启动"窗口面板. */
    private boolean ignoreLaunchDesktopPane;
    
    
    /**
     * 获得本类实例.
	 * @return 窗口管理器实例
	 */
	public synchronized static FrameManager getInstance() 
	{
		// Creation is lazy under the class lock, but the constructor is public, and every instance
		// that is built starts its own thumbnail thread.
		if (inst == null) 
		{
			inst = new FrameManager();
		}
		
		return inst;
	}
	
	/** 构造方法. */
	public FrameManager() 
    {
		desktopPaneMap = new HashMap<String, JDesktopPane>();
        curDesktopPaneKey = "desktop";
        thumbnailThread = new ThumbnailThread();
        thumbnailThread.setName("FrameManager_ThumbnailImageCreate");
        // The thread is started here and its loop has no exit, so it runs for the life of the
        // process.
        thumbnailThread.start();
        frameMap = new HashMap<String, List<OBaseFrame>>();
        adapterUtil = UIAdapterUtil.getInstance();
        // This height is later doubled and subtracted from the screen height when centering
        // frames.
        taskbarHeight = adapterUtil.getGlobalBaseSize("TASKBAR_HEIGHT");
        frameIconPane = new FrameIconPane();
        needCreateThumbnail = false;
        lockFullScreenDesktopPane = new LockFullScreenDesktopPane();
        lockFullScreenDesktopPane.setVisible(false);
        // The lock pane is kept under "fullscreen". addDesktopPane gives it a DordeniaDesktopManager.
        addDesktopPane("fullscreen", lockFullScreenDesktopPane);
        ignoreLaunchDesktopPane = false;
	}
	
	public void setIgnoreLaunchDesktopPane(boolean ignore) {
	    this.ignoreLaunchDesktopPane = ignore;
	}
	
	/**
	 * 添加窗口面板.
	 * 
	 * @param key
	 *            窗口面板Key
	 * @param desktopPane
	 *            窗口面板
	 */
	public void addDesktopPane(String key, JDesktopPane desktopPane) 
    {
		// A key is registered only once; adding under an existing key keeps the first pane and
		// leaves the new pane's desktop manager untouched.
		if (desktopPaneMap.get(key) == null) 
		{
            desktopPane.setDesktopManager(new DordeniaDesktopManager());
            desktopPaneMap.put(key, desktopPane);
		}
	}

	/**
	 * 获取窗口面板.
	 * 
	 * @param key
	 *            窗口面板Key
	 * @return 窗口面板
	 */
	public JDesktopPane getDesktopPane(String key) 
	{
		return desktopPaneMap.get(key);
	}

	/**
	 * 切换窗口面板Key.
	 * 
	 * @param key
	 *            窗口面板Key
	 */
	public void switchToDesktopPane(String key) 
	{
        // Shows the pane under key and hides every other pane except three: "desktop", which is
        // never hidden here, and "fullscreen" and "launch", which are skipped entirely. For
        // example, switching to "session" shows it and hides "init". If key names none of the
        // handled panes, curDesktopPaneKey stays unchanged while the other panes are still hidden.
        for (Map.Entry<String, JDesktopPane> entry : desktopPaneMap.entrySet())
        {
            String entryKey = entry.getKey();
            JDesktopPane entryPane = entry.getValue();
            if (entryKey.equals("fullscreen") || entryKey.equals("launch"))
            {
                continue;
            }
            else
            {
                if (entryKey.equals(key)) 
                {
                    curDesktopPaneKey = entryKey;
                    if (!entryPane.isVisible()) 
                    {
                        entryPane.setVisible(true);
                    }
                    continue;
                }

                if (!entryKey.equals("desktop")) 
                {
                    if (entryPane.isVisible()) 
                    {
                        entryPane.setVisible(false);
                    }
                }
            }
        }
	}

	/**
	 * 获取图标面板.
	 * 
	 * @return the frameIconPane 图标面板
	 */
	public FrameIconPane getFrameIconPane() 
	{
		return frameIconPane;
	}

	/**
	 * 设置图标面板.
	 * 
	 * @param frameIconPane
	 *            图标面板
	 */
	public void setFrameIconPane(FrameIconPane frameIconPane) 
	{
		this.frameIconPane = frameIconPane;
	}

	/**
	 * 获取窗口归属面板.
	 * 
	 * @param frame
	 *            窗口
	 * @return 窗口归属面板
	 */
    private JDesktopPane getOwnerDesktopPane(OBaseFrame frame) 
    {
        JDesktopPane retPane = null;
        // Lock-system frames always go to the full-screen lock pane, whatever their owner key.
        if (frame.isLockSystem())
        {
            retPane = desktopPaneMap.get("fullscreen");
        }
        else
        {
            String ownerKey = frame.getOwnerDesktopPane();
            if (ownerKey == null || ownerKey.isEmpty()) 
            {
                // Without an owner key, the first visible pane wins, in this order: launch (unless
                // ignoreLaunchDesktopPane is set), init, session, then desktop. Panes under
                // "launch" and "session" must be registered before such a frame arrives, because
                // they are read without a null check.
                if (desktopPaneMap.get("launch").isVisible() && !ignoreLaunchDesktopPane) 
                {
                    retPane = desktopPaneMap.get("launch");
                } 
                else if ((desktopPaneMap.get("init") != null) && desktopPaneMap.get("init").isVisible()) 
                {
                    retPane = desktopPaneMap.get("init");
                } 
                else if (desktopPaneMap.get("session").isVisible())
                {
                    retPane = desktopPaneMap.get("session");
                } 
                else 
                {
                    retPane = desktopPaneMap.get("desktop");
                }
            } 
            else 
            {
                // An owner key with no registered pane yields null, and the callers then leave the
                // frame alone.
                retPane = desktopPaneMap.get(ownerKey);
            }
        }
        
        return retPane;
    }

	/**
	 * 向窗口面板中增加窗口.
	 * 
	 * @param frame
	 *            要增加的窗口
     * @param locationType
     *            窗口显示位置类型（0：居中显示 1：按指定位置显示 2：自适应显示）
     * @param location
     *            指定位置（locationType == 1时有效）
	 */
	public void addFrame(OBaseFrame frame, int locationType, Point location, boolean regToIconPane) 
    {
	    JDesktopPane desktopPane = getOwnerDesktopPane(frame);
		if (desktopPane != null) 
		{
            // Putting a frame on the lock pane makes that pane visible before the frame is added.
            if (desktopPane instanceof LockFullScreenDesktopPane) 
            {
                lockSystem(true);
            }
            
	        // Frames are grouped by concrete class name, so cascading only avoids frames of the
	        // same class.
	        String key = frame.getClass().getName();
            if (locationType == 0) 
            {
                frame.setLocation(getCenterLocation(frame));
            } 
            else if (locationType == 1) 
            {
                if (location != null) 
                {
                    frame.setLocation(location);
                } 
                else 
                {
                    frame.setLocation(getCenterLocation(frame));
                }
            } 
            else if (locationType == 2) 
            {
                // Cascade placement starts from the leftmost frame of the same class, taking the
                // topmost on ties. It steps OFFSET pixels down and right, and wraps each axis back
                // to OFFSET when the frame would reach the screen edge.
                List<OBaseFrame> list = frameMap.get(key);
                if (list == null || list.isEmpty()) 
                {
                    frame.setLocation(getCenterLocation(frame));
                } 
                else 
                {
                    int screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
                    int screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
                    OBaseFrame leftTopFrame = list.get(0);
                    for (int i = 1; i < list.size(); i++) 
                    {
                        if (leftTopFrame.getX() > list.get(i).getX()) 
                        {
                            leftTopFrame = list.get(i);
                        } 
                        else if (leftTopFrame.getX() == list.get(i).getX() && leftTopFrame.getY() > list.get(i).getY()) 
                        {
                            leftTopFrame = list.get(i);
                        }
                    }
                    
                    int x = leftTopFrame.getX();
                    int y = leftTopFrame.getY();
                    int findTime = 0;
                    // With n frames already listed, placement gives up on the (n + 1)th occupied
                    // candidate; it then centers the frame and widens OFFSET by 5 for later
                    // cascades. For example, with one frame at (100, 100) and OFFSET 40, the first
                    // candidate is (140, 140), which is free and is used.
                    int findMaxTime = list.size() - 1;
                    for (;;) 
                    {
                        x = x + OFFSET;
                        y = y + OFFSET;
                        if (x + frame.getWidth() >= screenWidth) 
                        {
                            x = OFFSET;
                        }
                        if (y + frame.getHeight() >= screenHeight) 
                        {
                            y = OFFSET;
                        }
                        if (checkLocationValid(x, y, list)) 
                        {
                            frame.setLocation(x, y);
                            break;
                        } 
                        else 
                        {
                            if (findTime > findMaxTime) 
                            {
                                frame.setLocation(getCenterLocation(frame));
                                OFFSET += 5;
                                break;
                            } 
                            else 
                            {
                                findTime++;
                            }
                        }
                    }
                }
            } 
            else 
            {
                frame.setLocation(getCenterLocation(frame));
            }

            // The frame is recorded for its class before it joins the pane, and closeFrame relies
            // on this list existing.
            if (frameMap.containsKey(key)) 
            {
                frameMap.get(key).add(frame);
            } 
            else 
            {
                List<OBaseFrame> list = new ArrayList<OBaseFrame>();
                list.add(frame);
                frameMap.put(key, list);
            }
	        
            // The frame is shown, added, registered with the icon pane and brought to the front
            // before selection; a vetoed selection is only logged, and the frame stays added.
            frame.setVisible(true);
			desktopPane.add(frame);
            frameIconPane.addFrameIcon(frame);
            frame.toFront();
			try 
			{
				frame.setSelected(true);
                frame.setClosed(false);
			} 
			catch (PropertyVetoException ex) 
        	{
				log.error(ex);
			}
			
            // This tells the thumbnail thread to refresh thumbnails on its next poll.
            needCreateThumbnail = true;
		}
	}
	
    private boolean checkLocationValid(int x, int y, List<OBaseFrame> list) {
        boolean valid = true;
        for (int i = 0; i < list.size(); i++) {
            // Only exact coordinate matches count as occupied, so frames that overlap at a
            // different offset are accepted.
            if (x == list.get(i).getX() && y == list.get(i).getY()) {
                valid = false;
            }
        }
        return valid;
    }
    
    private Point getCenterLocation(OBaseFrame frame) {
        Point location = new Point();
        int screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
        // The usable height excludes twice the taskbar height. For example, a 1920x1080 screen, a
        // 40-pixel taskbar and an 800x600 frame give a height of 1000 and a location of (560,
        // 200). y is clamped to 0 but x is not, so a frame wider than the screen gets a negative
        // x.
        int screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 2 * taskbarHeight;
        
        int x = (screenWidth - frame.getWidth()) / 2;
        int y = (screenHeight - frame.getHeight()) / 2;
        if (y < 0) {
            y = 0;
        }
        location.setLocation(x, y);
        return location;
    }
    
	/**
	 * 关闭窗口.
	 * 
	 * @param frame
	 *            窗口
	 */
	public void closeFrame(OBaseFrame frame) 
	{
	    JDesktopPane desktopPane = getOwnerDesktopPane(frame);
		if (desktopPane != null) 
		{
            // The frame's default close action runs first. Bookkeeping follows only if
            // isCloseEnabled then holds, and only for a frame still in its class list, which must
            // exist from an earlier addFrame.
            frame.doDefaultCloseAction();
			if (frame.isCloseEnabled()) 
			{
				String key = frame.getClass().getName();
				if (frameMap.get(key).contains(frame)) 
				{
					frameMap.get(key).remove(frame); 
	                frameIconPane.removeFrameIcon(frame);
	                
	                if (desktopPane instanceof LockFullScreenDesktopPane) 
	                {
	                    // This hides the lock pane only once no internal frames remain on it.
	                    lockSystem(false);
	                } 
				}
			}
		}
	}

	/**
	 * 激活窗口.
	 * @param frame 窗口
	 */
	public void activeFrame(OBaseFrame frame) 
    {
	    JDesktopPane desktopPane = getOwnerDesktopPane(frame);
        if (desktopPane != null) 
        {
            if (frame.isIcon()) 
            {
                try 
                {
                    frame.setIcon(false);
                    // For a locking frame, its paired anti-select frame is also restored from its
                    // icon before this frame is selected.
                    if (frame.isFrameLocking() && frame.getAntiSelectFrame().isIcon()) 
                    {
                        frame.getAntiSelectFrame().setIcon(false);
                    }
                    frame.setSelected(true);
                } 
                catch (PropertyVetoException ex) 
                {
                    log.error(ex);
                }
            } 
            else if (!frame.isSelected()) 
            {
                try 
                {
                    frame.setSelected(true);
                } 
                catch (PropertyVetoException ex) 
                {
                    log.error(ex);
                }
            }
        }
	}
	
    /**
     * 改变图标选中状态.
     *
     * @param frame
     *            窗口
     */
    public void updateFrameIconSelected(OBaseFrame frame) 
    {
    	if (frameIconPane != null) 
    	{
    		frameIconPane.updateFrameIconSelected(frame);
    	}
    }
	
	/**
	 * 获取所有窗口列表.
	 * @return 所有窗口列表
	 */
	public List<OBaseFrame> getAllFrames() 
	{
		List<OBaseFrame> retList = new ArrayList<OBaseFrame>();
		// Only frames on the "desktop" pane are listed, and each is cast to OBaseFrame, so every
		// internal frame there must be one.
		JDesktopPane desktopPane = desktopPaneMap.get("desktop");
		if (desktopPane != null) 
		{
			JInternalFrame[] allFrames = desktopPane.getAllFrames();
			for (int i = 0; i < allFrames.length; i++) 
			{
				retList.add((OBaseFrame) allFrames[i]);
			}	
		}
		
		return retList;
	}
	
	/**
	 * 全部窗口最小化
	 */
    public void iconAllFrames() 
    {
        JDesktopPane desktopPane = desktopPaneMap.get("desktop");
        if (desktopPane != null)
        {
            JInternalFrame[] allFrames = desktopPane.getAllFrames();
            for (int i = 0; i < allFrames.length; i++)
            {
                try
                {
                    // Each frame is iconified and then deselected; a veto on one frame is logged
                    // and the loop moves on to the next.
                    allFrames[i].setIcon(true);
                    allFrames[i].setSelected(false);
                }
                catch (PropertyVetoException ex)
                {
                    log.error(ex);
                }
            }
        }
    }

    private void lockSystem(boolean lock)
    {
        if (lock)
        {
            lockFullScreenDesktopPane.setVisible(true);
        }
        else
        {
            JInternalFrame[] allFrames = lockFullScreenDesktopPane.getAllFrames();
            // Unlocking hides the pane only when it holds no frames, so closing one of several
            // lock frames keeps the screen locked.
            if (allFrames.length == 0)
            {
                lockFullScreenDesktopPane.setVisible(false);
            }
        }
    }


    /**
	 * 根据标题查找窗口.
	 * @param title 窗口标题
	 */
	public List<OBaseFrame> queryFrameByTitle(String title) 
	{
        List<OBaseFrame> retList = new ArrayList<OBaseFrame>();
        JDesktopPane desktopPane = desktopPaneMap.get("desktop");
        if (desktopPane != null) 
        {
            JInternalFrame[] allFrames = desktopPane.getAllFrames();
            for (int i = 0; i < allFrames.length; i++) 
            {
                OBaseFrame frame = (OBaseFrame) allFrames[i];
                // The title match is exact and case-sensitive, and only the "desktop" pane is
                // searched.
                if (frame.getTitle().equals(title)) 
                {
                    retList.add(frame);		
                }
            }	
        }
        
        return retList;
    }
	
	/**
	 * 根据窗口类名查找窗口.
	 * @param frameClass 窗口类名
	 */
    public List<OBaseFrame> queryFrameByClass(String frameClass) 
    {
        List<OBaseFrame> retList = new ArrayList<OBaseFrame>();
        JDesktopPane desktopPane = desktopPaneMap.get("desktop");
        if (desktopPane != null) 
        {
            JInternalFrame[] allFrames = desktopPane.getAllFrames();
            for (int i = 0; i < allFrames.length; i++) 
            {
                OBaseFrame frame = (OBaseFrame) allFrames[i];
                // frameClass is compared with the frame's getFrameClass value, not with the Java
                // class name that frameMap uses as its key.
                if (frame.getFrameClass().equals(frameClass)) 
                {
                    retList.add(frame);   
                }
            } 
        }
        
        return retList;
    }
    
	public boolean isNeedCreateThumbnail() {
	    return needCreateThumbnail;
	}

    public void setNeedCreateThumbnail(boolean needCreateThumbnail) {
        this.needCreateThumbnail = needCreateThumbnail;
    }
    
    public LockFullScreenDesktopPane getLockFullScreenDesktopPane() {
        return this.lockFullScreenDesktopPane;
    }

    public String getCurDesktopPaneKey() {
        return curDesktopPaneKey;
    }
    
    /** 缩略图生成线程. */
    private class ThumbnailThread extends Thread
    {
        private int count = 0;
        
        /**
         * 构造方法.
         */
        public ThumbnailThread()
        {
            super();
        }
        
        public void run()
        {
            for(;;)
            {
                // The flag is cleared only when the posted task runs on the event thread, so a
                // slow event queue can receive more than one refresh task.
                if (needCreateThumbnail)
                {
                    SwingUtilities.invokeLater(new Runnable() 
                    {
                        public void run() 
                        {
                            JDesktopPane desktopPane = desktopPaneMap.get("desktop");
                            if (desktopPane != null) 
                            {
                                needCreateThumbnail = false;
                                JInternalFrame[] allFrames = desktopPane.getAllFrames();
                                for (int i = 0; i < allFrames.length; i++) 
                                {
                                    OBaseFrame frame = (OBaseFrame) allFrames[i];
                                    if (!frame.isIcon()) 
                                    {
                                        // Iconified frames are skipped; each other frame rebuilds
                                        // its thumbnail, and the icon pane is updated with it.
                                        frame.createThumbnailImage();
                                        frameIconPane.updateFrameIcon(frame);
                                    }
                                }
                            }
                        }
                    });
                }
                
                try
                {
                    Thread.sleep(1000);
                    count++;
                    // With one-second sleeps, a garbage collection is requested about every 600
                    // seconds.
                    if (count == 600) 
                    {
                        System.gc();
                        count = 0;
                    }
                }
                catch (Exception ex)
                {
                    // An interrupt or other failure during the sleep is logged and the loop
                    // continues, so the thread never ends.
                    log.error(ex);
                }
            }
        }
    }
}
