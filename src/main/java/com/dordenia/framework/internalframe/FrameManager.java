/*
 * Keeps a registry of named desktop panes and places, activates and closes internal frames on
 * them, while a background thread refreshes frame thumbnails. getOwnerDesktopPane picks a frame's
 * pane: locked frames go to the full screen pane and frames with an owner key go to that pane.
 * Other frames go to the first visible pane among launch, init and session, or else to the desktop
 * pane. doAddFrame positions the frame, records it in frameMap under its class name, registers its
 * icon and raises needCreateThumbnail; closeFrame undoes that bookkeeping. The thumbnail thread
 * polls the flag once per second and does its drawing on the event thread with one shared snapshot
 * buffer.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.internalframe.plaf.DordeniaDesktopManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Graphics2D;
import java.awt.Point;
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
     * Created lazily by getInstance; every construction also starts a new thumbnail thread.
     */
    private static FrameManager inst = null;
    
    private HashMap<String, JDesktopPane> desktopPaneMap;
    private String curDesktopPaneKey;
    /**
     * Registered under the "fullscreen" key in the constructor and kept hidden until a locked
     * frame arrives.
     */
    private LockFullScreenDesktopPane lockFullScreenDesktopPane;    
    private FrameIconPane frameIconPane;
    
    // create thumbnail images
    private ThumbnailThread thumbnailThread;    
    
    private Logger log = OriLog.getLogger(FrameManager.class);
    
    // Map<frame class name, List<OBaseFrame>>
    private Map<String, List<OBaseFrame>> frameMap;
    /**
     * The diagonal step between cascaded frames. It grows by 5 each time a cascade search fails,
     * and the growth carries over to all later frames of every class.
     */
    private int OFFSET = 40;
    
    // Adapter
    private UIAdapterUtil adapterUtil;
    private int taskbarHeight;
    /**
     * Volatile because the thumbnail thread reads it while other threads set and clear it.
     */
    private volatile boolean needCreateThumbnail;
    private boolean ignoreLaunchDesktopPane;
    
    // shared snapshot buffer for thumbnail drawing
    private BufferedImage frameSnapshot;
    private Graphics2D frameSnapshotG2d;
    /**
     * The snapshot buffer size is fixed at construction: the window width, and the window height
     * minus the task bar.
     */
    private int maxFrameWidth;
    private int maxFrameHeight;
    
    // frames count
    private volatile int frameCount;
    
    // flag whether the frame thumbnail pane is showing
    private boolean isThumbnailPaneShowing;
    
    // Accessors
    public static synchronized FrameManager getInstance() {
        if (inst == null) {
            inst = new FrameManager();
        }
        return inst;
    }

    // Constructors
    public FrameManager() {        
        desktopPaneMap = new HashMap<String, JDesktopPane>();
        curDesktopPaneKey = "desktop";
        
        frameMap = new HashMap<String, List<OBaseFrame>>();
        adapterUtil = UIAdapterUtil.getInstance();        
        // The task bar height is read once and used both for the buffer height and for centring.
        taskbarHeight = adapterUtil.getTaskBarHeight();
        frameIconPane = new FrameIconPane();
        needCreateThumbnail = false;
        
        lockFullScreenDesktopPane = new LockFullScreenDesktopPane();
        lockFullScreenDesktopPane.setVisible(false);
        addDesktopPane("fullscreen", lockFullScreenDesktopPane);
        
        ignoreLaunchDesktopPane = false;
        
        maxFrameWidth = adapterUtil.getFrameWidth();
        maxFrameHeight = adapterUtil.getFrameHeight() - taskbarHeight;
        
        frameCount = 0;
        
        isThumbnailPaneShowing = false;
        
        // The thread's loop has no exit, so it runs for as long as the process does.
        thumbnailThread = new ThumbnailThread();
        thumbnailThread.setName("FrameManager_ThumbnailImageCreate");
        thumbnailThread.start();
    }
    
    
    public void setIgnoreLaunchDesktopPane(boolean ignore) {
        ignoreLaunchDesktopPane = ignore;
    }
            
    public void addDesktopPane(String key, JDesktopPane desktopPane) {
        // The first pane registered under a key wins and later ones are ignored; only a newly
        // stored pane gets a DordeniaDesktopManager.
        if (desktopPaneMap.get(key) == null) {
            desktopPane.setDesktopManager(new DordeniaDesktopManager());
            desktopPaneMap.put(key, desktopPane);
        }        
    }
    
    public JDesktopPane getDesktopPane(String key) {
        return desktopPaneMap.get(key);
    }
    
    public void switchToDesktopPane(String key) {        	    	
    	// The "fullscreen" and "launch" panes are never touched here, so switching to them changes
    	// nothing, not even curDesktopPaneKey. The target is shown if hidden, and every other pane
    	// except "desktop" is hidden.
    	for (Map.Entry<String, JDesktopPane> entry : desktopPaneMap.entrySet()) {
    		String entryKey = entry.getKey();
    		JDesktopPane entryPane = entry.getValue();
    		
    		if (entryKey.equals("fullscreen") || 
    		    entryKey.equals("launch")) 
    		{
    		    continue;
    		} else if (entryKey.equals(key)) {
    			curDesktopPaneKey = entryKey;
    			if (!entryPane.isVisible()) {
    				entryPane.setVisible(true);
    			} else {
    			    continue;
    			}
    		} else if (!entryKey.equals("desktop") && entryPane.isVisible()) {    			
    			entryPane.setVisible(false);
    		}
    	}  
    }
    
    public FrameIconPane getFrameIconPane() {
        return frameIconPane;
    }

    public void setFrameIconPane(FrameIconPane frameIconPane) {
        this.frameIconPane = frameIconPane;
    }

    private JDesktopPane getOwnerDesktopPane(OBaseFrame frame) {        
        JDesktopPane retPane = null;
        
        // locked frame appears in the full screen desktop pane
        if (frame.isLockSystem()) {
            retPane = desktopPaneMap.get("fullscreen");
        } else {        
            String ownerKey = frame.getOwnerDesktopPane();
            // Without an owner key, the "launch" and "session" panes are read without null checks,
            // so both must be registered before such a frame arrives; "init" may be absent. The
            // launch pane is passed over while ignoreLaunchDesktopPane is set.
            if (ownerKey == null || ownerKey.isEmpty()) {
                if (desktopPaneMap.get("launch").isVisible() && !ignoreLaunchDesktopPane) {
                    retPane = desktopPaneMap.get("launch");
                } else if (desktopPaneMap.get("init") != null && 
                           desktopPaneMap.get("init").isVisible()) {
                    retPane = desktopPaneMap.get("init");
                } else if (desktopPaneMap.get("session").isVisible()) {                
                    retPane = desktopPaneMap.get("session");
                } else {
                    retPane = desktopPaneMap.get("desktop");
                }
            } else {
                // An owner key that names no registered pane yields null, and the callers then
                // leave the frame alone.
                retPane = desktopPaneMap.get(ownerKey);
            }
        }
        
        return retPane;
    }
    
    public void addFrame(OBaseFrame frame, int locationType, Point location, boolean regToIconPane) {
        // refresh the heavyweight components of the last active frame
        OBaseFrame selectedFrame = getCurrentSelectedFrame();
        // Before the new frame takes focus, the currently selected desktop frame refreshes its
        // heavyweight components.
        if (selectedFrame != null) {
            selectedFrame.refreshHeavyweightComponent();
        }
        doAddFrame(frame, locationType, location, regToIconPane);
    }
    
	public void doAddFrame(OBaseFrame frame, int locationType, Point location, boolean regToIconPane) {        
        JDesktopPane desktopPane = getOwnerDesktopPane(frame);
        if (desktopPane != null) {
            
            // A frame bound for the full screen pane shows that pane and readjusts the main window
            // through lockSystem.
            if (desktopPane instanceof LockFullScreenDesktopPane) {
            	lockSystem(true);
            }
            
        	// stores in map
            String key = frame.getClass().getName();
            
            // calculate the location of the frame
            if (locationType == 0) {
                // Location type 0 centres the frame. Type 1 uses the given point, or centres when
                // it is null. Type 2 cascades from frames of the same class, and any other value
                // centres.
                frame.setLocation(getCenterLocation(frame));
            } else if (locationType == 1) {
                if (location != null) {
                    frame.setLocation(location);
                } else {
                    frame.setLocation(getCenterLocation(frame));
                }
            } else if (locationType == 2) {    
                List<OBaseFrame> list = frameMap.get(key);                
                if (list != null && !list.isEmpty()) {
                    // 为了检测坐标，只检测左上角，不检测右下角 
                    int frameWidth = adapterUtil.getFrameWidth();
                    int frameHeight = adapterUtil.getFrameHeight();
                    // The anchor is the leftmost frame of the class; when x values tie, the one
                    // with the smaller y wins.
                    OBaseFrame leftTopFrame = list.get(0);
                    for (int i = 1; i < list.size(); i++) {
                        if (leftTopFrame.getX() > list.get(i).getX()) {
                            leftTopFrame = list.get(i);
                        } else if (leftTopFrame.getX() == list.get(i).getX()) {
                            if (leftTopFrame.getY() > list.get(i).getY()){
                                leftTopFrame = list.get(i);
                            }
                        }
                    }
                    
                    int x = leftTopFrame.getX();
                    int y = leftTopFrame.getY();
                    
                    // The search allows list.size() + 1 tries. For example, with frames at (40,40)
                    // and (80,80) and OFFSET 40, the first try (80,80) is taken and the second try
                    // (120,120) is free.
                    int findTime = 0;                    
                    int findMaxTime = list.size() - 1;
                    while (true) {
                        x += OFFSET;
                        y += OFFSET;
                        
                        // 超出可视范围时回到起始偏移
                        if (x + frame.getWidth() >= frameWidth) {
                            // Wrapping works per axis. With a 1000-wide window and a 300-wide
                            // frame, x stepped to 760 gives 760 + 300 >= 1000, so x restarts at
                            // OFFSET while y keeps climbing.
                            x = OFFSET;
                        }
                        if (y + frame.getHeight() >= frameHeight) {
                            y = OFFSET;
                        }

                        // Only an exact top-left match with a frame of the same class counts as a
                        // clash.
                        if (checkLocationValid(x, y, list)) {
                            frame.setLocation(x, y);
                            break;
                        } else {
                            // When every try clashes, the frame is centred and OFFSET is widened
                            // for all later cascades.
                            if (findTime > findMaxTime) {    
                                frame.setLocation(getCenterLocation(frame)); 
                                OFFSET += 5;
                                break;
                            }
                            findTime++;
                            continue;
                        }
                    }
                    
                } else {
                    frame.setLocation(getCenterLocation(frame));
                }                
            } else {
                frame.setLocation(getCenterLocation(frame));
            }
            
            // A frame that is already listed is rejected here with an error log. Its location and
            // any full screen lock set above stay as they are, and it is not shown, registered or
            // counted.
            if (frameMap.containsKey(key)) {
                List<OBaseFrame> list = frameMap.get(key);                
                
                if (list.contains(frame)) {
                    log.error("cannot add the same frame repeatedly");
                    return;
                } else {
                    list.add(frame);
                }
            } else {
                ArrayList<OBaseFrame> list = new ArrayList<OBaseFrame>();
                list.add(frame);
                frameMap.put(key, list);
            }
            
			WindowFrameMoveHandler windowFrameMoveHandler = new WindowFrameMoveHandler(OBaseDesktopFrame.frame, frame);
			frame.setWindowFrameMoveHandler(windowFrameMoveHandler);
            
        	// The frame is shown and added to the pane before the icon pane learns of it, then
        	// brought to the front and selected; a vetoed selection is only logged.
        	frame.setVisible(true);
        	desktopPane.add(frame);            
            frameIconPane.addFrameIcon(frame);
            
            frame.toFront();
           	
            try {
            	frame.setSelected(true);
            	frame.setClosed(false);
            }
            catch(PropertyVetoException ex) {
            	log.error(ex);
            }
			
        	// Thumbnails are requested only while the desktop pane is current, but frameCount
        	// counts every frame added here, whichever pane it lands on.
        	if (curDesktopPaneKey.equals("desktop")) {
	            needCreateThumbnail = true;
        	}
        	
        	frameCount++;           
        }	
	}
	
	private boolean checkLocationValid(int x, int y, List<OBaseFrame> list) {
	    // Scans the whole list with no early exit; an empty list is always valid.
	    boolean valid = true;
	    for (int i = 0; i < list.size(); i++) {
	        if (x == list.get(i).getX() && y == list.get(i).getY()) {
	            valid = false;
	        }
	    } 	    
	    return valid;
	}
	
	private Point getCenterLocation(OBaseFrame frame) {
		Point location = new Point();
        int screenWidth = adapterUtil.getFrameWidth();
        // The usable height leaves out the task bar and 10 more pixels. y is clamped at 0 but x is
        // not, so a frame wider than the window gets a negative x. For example, a 1920 by 1080
        // window with a 40 task bar and an 800 by 600 frame gives x 560 and y (1030 - 600) / 2 =
        // 215.
        int screenHeight = adapterUtil.getFrameHeight() - taskbarHeight - 10;
        int x = (screenWidth - frame.getWidth()) / 2;
        int y = (screenHeight - frame.getHeight()) / 2;
        
        if (y < 0){
        	y = 0;
        }
        
        location.setLocation(x, y);        
        return location;    
	}
	
    public void closeFrame(OBaseFrame frame) {    	
         JDesktopPane desktopPane = getOwnerDesktopPane(frame);
               
         // If closing is still disabled after the default close action, frameMap, the icon pane,
         // the lock state and frameCount all stay unchanged.
         if (desktopPane != null) {        	 
        	 // do some close event (question,cancel event and so on..) 	 
    		 frame.doDefaultCloseAction();   	
        	 
             // only continue when closing is enabled
             if (frame.isCloseEnabled()) {
    			 String key = frame.getClass().getName();
                 
    			 // Bookkeeping is undone only for a frame still in frameMap, so closing the same
    			 // frame a second time does not decrement frameCount again.
    			 if (frameMap.get(key) != null && frameMap.get(key).contains(frame)) {    				 
    				 frameMap.get(key).remove(frame);                          
                     frameIconPane.removeFrameIcon(frame);
                     
                     // Leaving the full screen pane hides it only once it holds no frames.
                     if (desktopPane instanceof LockFullScreenDesktopPane){
                     	lockSystem(false);  
                     }
                     
                     frameCount--;                    
                 }
             }  
        }      
    }
    
    public void activeFrame(OBaseFrame frame) {
        JDesktopPane desktopPane = getOwnerDesktopPane(frame);
        if (desktopPane != null) {
        	// An iconified frame is restored. Its anti-select frame is restored too when the frame
        	// is locking and that frame is iconified. A frame that is not iconified is only
        	// selected, and only if it is not selected already.
        	if (frame.isIcon()) {
	        	try {	
	                frame.setIcon(false);    	    	               
	                
	                if (frame.isFrameLocking() && frame.getAntiSelectFrame().isIcon()) {
	                	frame.getAntiSelectFrame().setIcon(false);
	                }
	            } catch(Exception ex) {
	                log.error(ex);
	            }
        	} else {
                if (!frame.isSelected()) {
                    try {
                        frame.setSelected(true);
                    } catch(Exception ex) {
                        log.error(ex);
                    }
                }
        	}      	
        }  
    }
    
    public void updateFrameIconSelected(OBaseFrame frame) {
        if (frameIconPane != null) {
            frameIconPane.updateFrameIconSelected(frame);
        }
    }
    
    public List<OBaseFrame> getAllFrames() {
        List<OBaseFrame> retList = new ArrayList<OBaseFrame>();
        // This lookup and those below read only the "desktop" pane and cast each frame to
        // OBaseFrame.
        JDesktopPane desktopPane = desktopPaneMap.get("desktop");
        if (desktopPane != null) {
            JInternalFrame[] allFrames = desktopPane.getAllFrames();
            for (int i = 0; i < allFrames.length; i++) {
                retList.add((OBaseFrame) allFrames[i]);
            }
        }
        return retList;
    }
    
    public OBaseFrame getCurrentSelectedFrame() {
        JDesktopPane desktopPane = desktopPaneMap.get("desktop");
        if (desktopPane != null) {
        	return (OBaseFrame) desktopPane.getSelectedFrame();
        }
        return null;
    }
       
    public void iconAllFrames() {
        JDesktopPane desktopPane = desktopPaneMap.get("desktop");
        if (desktopPane != null) {
            JInternalFrame[] allFrames = desktopPane.getAllFrames();
            for (int i = 0; i < allFrames.length; i++) {
                try {
                    allFrames[i].setIcon(true);
                } catch(Exception ex) {
                    log.error(OriLog.logStack(ex));
                }
            }
        }
    }
        
    private void lockSystem(boolean lock) {
    	if (lock) {
    		lockFullScreenDesktopPane.setVisible(true); 
    		adapterUtil.adjustMainFrameLocation();
    	} else {    		
    		// Unlocking hides the full screen pane only when no frame remains on it.
    		JInternalFrame[] allFrames = lockFullScreenDesktopPane.getAllFrames();
    		if (allFrames.length == 0) 
    		    lockFullScreenDesktopPane.setVisible(false);
    	}
    }     

    public List<OBaseFrame> queryFrameByTitle(String title) {
        List<OBaseFrame> retList = new ArrayList<OBaseFrame>();
        JDesktopPane desktopPane = desktopPaneMap.get("desktop");
        if (desktopPane != null) {
            JInternalFrame[] allFrames = desktopPane.getAllFrames();
            for (int i = 0; i < allFrames.length; i++) {
                OBaseFrame frame = (OBaseFrame)allFrames[i];
                // A frame without a title is given "unknown title" and logged, so this query
                // changes such frames, and afterwards they match only that text.
                if (frame.getTitle() == null) {
                	frame.setTitle("unknown title");
                	log.error("frame is invalid : " + frame.toString());
                }
                if (frame.getTitle().equals(title)) {
                    retList.add(frame);
                }
            }
        }
        return retList;
    }
    
    public OBaseFrame getFrameById(String id) {
        OBaseFrame retFrame = null;
        JDesktopPane desktopPane = desktopPaneMap.get("desktop");
        if (desktopPane != null) {
            JInternalFrame[] allFrames = desktopPane.getAllFrames();
            for (int i = 0; i < allFrames.length; i++) {
                OBaseFrame frame = (OBaseFrame)allFrames[i];
                // Returns the first frame whose id equals id, or null when none does.
                if (frame.getFrameId().equals(id)) {
                    retFrame = frame;
                    break;
                }
            }
        }
        return retFrame;
    }
    
    public List<OBaseFrame> queryFrameByClass(String frameClass) {
        List<OBaseFrame> retList = new ArrayList<OBaseFrame>();
        JDesktopPane desktopPane = desktopPaneMap.get("desktop");
        if (desktopPane != null) {
            JInternalFrame[] allFrames = desktopPane.getAllFrames();
            for (int i = 0; i < allFrames.length; i++) {
                OBaseFrame frame = (OBaseFrame)allFrames[i];
                if (frame.getFrameClass().equals(frameClass)) {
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
    
    private class ThumbnailThread extends Thread {    	
    	
    	/**
    	 * Counts the sleeps of the loop below and is reset to 0 each time it reaches 600.
    	 */
    	private int count = 0;
		
		public ThumbnailThread() {
			super();
		}
		
		public void run() {
			while (true) {
				
				// The work is handed to the event thread, which clears the flag and draws. The
				// buffer is created there on first use and then shared by every frame's thumbnail.
				if (needCreateThumbnail) {
					SwingUtilities.invokeLater(new Runnable() {
						
						@Override
						public void run() {
							JDesktopPane desktopPane = desktopPaneMap.get("desktop");
							if (desktopPane != null) {
								needCreateThumbnail = false;
								// Create thumbnail image
								if (frameSnapshot == null) {
									frameSnapshot = new BufferedImage(maxFrameWidth, 
											maxFrameHeight, BufferedImage.TYPE_3BYTE_BGR);
									frameSnapshotG2d = frameSnapshot.createGraphics();
								}
								
								JInternalFrame[] allFrames = desktopPane.getAllFrames();
								int ct = allFrames.length;
								OBaseFrame frame = null;
								for(int i=0; i<ct; i++) {
									frame = (OBaseFrame)allFrames[i];
									// Iconified frames are skipped and keep their previous
									// thumbnail.
									if (!frame.isIcon()) {
										frame.createThumbnailImage(frameSnapshot, frameSnapshotG2d);
										
										frameIconPane.updateFrameIcon(frame);
									}
								}
							}
						}
					});
	            } 
				
				// With super upscaling and no frames left, the shared buffer is released. The
				// frame count is checked again on the event thread, since a frame may have been
				// added in between.
				if (adapterUtil.isSuperUpscale() && frameCount == 0) {
					if (frameSnapshot != null) {
						// Released on the event thread, which draws with them.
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
				}
				
	            // An exception during the sleep is logged and the loop carries on.
	            try {
	                sleep(1000); // 每1s查询一下 
	                
	                count++;
	                if (count == 600) { // 每10分钟进行一次垃圾回收
	                    System.gc();
	                    count = 0;
	                }
	            } catch(Exception ex) {
	                log.error(ex);
	            }
			}
		}
	}

	public boolean isThumbnailPaneShowing() {
		return isThumbnailPaneShowing;
	}


	/**
	 * Written by each FrameIconButton's popup listener as its popup opens and closes.
	 */
	public void setThumbnailPaneShowing(boolean isThumbnailPaneShowing) {
		this.isThumbnailPaneShowing = isThumbnailPaneShowing;
	}	


	public LockFullScreenDesktopPane getLockFullScreenDesktopPane() {
		return lockFullScreenDesktopPane;
	}


	/**
	 * Starts as "desktop" and changes only through switchToDesktopPane.
	 */
	public String getCurDesktopPaneKey() {
		return curDesktopPaneKey;
	}
	
}
