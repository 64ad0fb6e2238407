/*
 * Handles events for one ExplorerShortcutSupport pane. On a click it opens the explorer app on the
 * Swing thread and locates the path carried by the shortcut. As a desktop listener it registers
 * itself for explorer node events at start-up and resets its pane before each refresh; node events
 * are passed on to the pane on the event thread. The static getNodeShortcutTip serves node
 * introductions from a list loaded once in the background. Until that list exists it returns ""
 * and queues the calling panes, which are reset when loading finishes.
 */
package com.dordenia.app.explorer.percept.shortcut.controller;

import com.dordenia.app.explorer.data.entity.NodeIntroduce;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.percept.shortcut.ExplorerShortcutSupport;
import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.event.DesktopListener;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * <p>Function: 其他分类显示快捷方式的事件处理</p>
 */
public class ExplorerShortCutSupportController extends OAppShortCutBasePaneController implements ODesktopShortcutListener,DesktopListener,ExplorerListener{
    /**
     * The pane this controller was created for in its initShortcut.
     */
    private ExplorerShortcutSupport comp;
    protected static Logger log = OriLog.getLogger(ExplorerShortCutSupportController.class);
    /**
     * Null until the background load in getNodeShortcutTip sets it; shared by all controllers.
     */
    private static List<NodeIntroduce> introduces;
    
    public ExplorerShortCutSupportController(ExplorerShortcutSupport comp){
        this.comp = comp;
    }
    
    /**
     * 单击打开感知应用并定位到快捷方式绑定的路径
     */
    public void clickODesktopShortcut(ODesktopShortcutEvent e) {
        log.info(" Explorershortcut(small ball) is clicked");
        // Read outside the runnable, so the path is captured when the click happens.
        Object obj = e.getShortcutInfo();
        log.info(" shortcut percpath = "+obj.toString());
        Runnable runnable=new Runnable() {
            public void run() {
                comp.getPercNodeShortcut().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                String percpath = obj.toString();
                String appname="OriExplorer";
                PerceptBall.getDesktopBall().setCategorys("SEMANTIC_CONCEPT", "LIFE_CONTENT", "INFORMATION_CATEGORY");
                openExplorerApp(appname, null,percpath);
                comp.getPercNodeShortcut().setCursor(null);
            }
        };
        // Unlike the ball controller, the wait cursor is set inside the queued task.
        SwingUtilities.invokeLater(runnable);
    }
    
    private void openExplorerApp(String appname, Object[] data, String percpath) {
        log.info(" open the ExplorerApp,data="+data);
        OAppManager.getInstance().execApplication(appname, data);
        log.info(" ExplorerApp open complete ,start execAction,actonId=location,percpath= "+percpath);
        OAppManager.getInstance().execAction(appname,"location",new Object[] {percpath},true); //跳转到指定的感知项
        log.info(" Action:location execution ends");
    }
    
    public void desktopStartNotice() {
    	//刷新节点监听入口
    	OISEditorProcessor.addExplorerListener(this);
    }

    public void notifyBeforeRefresh() {
        comp.resetShortcut();
    }
    
    /**
     * 节点介绍加载完成后需要重新刷新的快捷方式
     */
    public static List<ExplorerShortcutSupport> refreShortcutSupports = new ArrayList<ExplorerShortcutSupport>();
    
    /**
     * Synchronized, so queueing and the first-caller check happen one at a time. If panes A and B
     * both call before loading, A starts the single loader and B is only queued. The loader waits
     * 200 ms, fetches the introductions, then resets and removes each queued pane on the Swing
     * thread. During those resets introduces is already set, so the panes are not queued again.
     */
    public synchronized static String getNodeShortcutTip(final String nodeid,final ExplorerShortcutSupport support) {
		if(introduces  == null){
			refreShortcutSupports.add(support);
			if(refreShortcutSupports.size()==1){
			  FixedThreadPool.getInstance().execute(new Runnable() {
				 public void run() {
					try {
						Thread.sleep(200);
					} catch (Exception e) {
					}
					introduces  = OISEditorProcessor.getIntroduces();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							Iterator<ExplorerShortcutSupport> it = refreShortcutSupports.iterator();
							while (it.hasNext()) {
								ExplorerShortcutSupport support = it.next();
								support.resetShortcut();
								it.remove();
							}
						}
					});
				 }
				});
			}
			return "";
		}
		// Linear search by node id; the first match wins, and a missing id gives "".
		for (NodeIntroduce nodeIntroduce : introduces) {
			if(nodeIntroduce.getNodeid().equals(nodeid)){
				return  nodeIntroduce.getDetail();
			}
		}
    	return "";
    }
    
    /**
     * Passed on through invokeLater because updateNodeChanged changes Swing widget state.
     */
    public void explorerStateChanged(final ExplorerEvent ee) {
        SwingUtilities.invokeLater(new Runnable(){
            public void run() {
                comp.updateNodeChanged(ee);
            }
        });
    }
}
