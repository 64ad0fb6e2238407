/*
 * Shows one desktop shortcut for the entry at 1-based position index in a shared static list, and
 * keeps its text, tip and icons in step with that list and with node changes. resetShortcut loads
 * the list once if it is empty and draws the shortcut at once without a reminder dot. It then
 * checks on a pool thread for unread initial info under the node and redraws on the Swing thread,
 * either with the dot or with the node's introduction as tip. Each refresh carries the refreshSign
 * taken by its resetShortcut, and refresh drops calls whose sign is stale. updateNodeChanged
 * renames or removes the shortcut on node events of type 4.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.data.entity.ExplorerShortcut;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.NodeIntroduce;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.sys.InitInfoRecord;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerShortCutSupportController;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.base.ODesktopManager;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * 窗口快捷方式
 */
public class ExplorerShortcutSupport extends OAppShortCutBasePane {

	/**
	 * 1-based position: index 1 reads shortcutlist.get(0).
	 */
	private int index;
    
    private ODesktopShortcut percNodeShortcut;
    
    /**
     * Shared by all instances; resetShortcut fills it only while it is null or empty, and
     * updateNodeChanged removes disabled entries, which shifts later entries down one position.
     */
    public static List<ExplorerShortcut> shortcutlist;
	
	/**
	 * A 1x1 placeholder icon used until a refresh sets the real images.
	 */
	public static BufferedImage emptyImage = new BufferedImage(1,1,BufferedImage.TYPE_3BYTE_BGR);

	/**
	 * Loaded on the first getNodeShortcutTip call and then shared by all instances.
	 */
	private static List<NodeIntroduce> introduces;
	
	/**
	 * 用来判断是否要刷新
	 * 鉴于考虑各种异常情况比较多，而该类的功能相对简单，固在该类中定义成员变量，用于判断需要更新数据
	 * 有则更新，没有的话不更新，进而解决相关的同步问题
	 */
	private volatile long refreshSign;
    
    public ExplorerShortcutSupport(){
    	
    }
    
    /**
     * Holds a shortcut built by its caller, so that a typed desktop shortcut can hand it to the
     * click controller; nothing is loaded or registered here.
     */
    public ExplorerShortcutSupport(ODesktopShortcut percNodeShortcut) {
        this.percNodeShortcut = percNodeShortcut;
    }

    /**
     * Builds and registers the shortcut at once, but its text and icons stay empty until
     * resetShortcut runs.
     */
    public ExplorerShortcutSupport(int index) {
        this.index = index;
        this.initShortcut();
    }
    
    /**
     * One controller receives desktop events, clicks on the shortcut and this pane's shortcut
     * events; the pane is placed by the DESKTOP.SUPPORTSHORTCUT block rectangle.
     */
    private void initShortcut(){
    	percNodeShortcut = new ODesktopShortcut();
    	ShortcutEle ele2 = new ShortcutEle();
    	percNodeShortcut.getModel().setAlphSpace(0);
    	percNodeShortcut.getModel().setHaveTip(true);
    	
    	ele2.setText("");
    	ele2.setNormalImage(emptyImage);
    	percNodeShortcut.getModel().setElement(ele2); 
    	
    	ExplorerShortCutSupportController controller = new ExplorerShortCutSupportController(this);
        //注册ODesktopEvent监听器事件
    	ODesktopManager.getInstance().addDesktopListener(controller);
    	percNodeShortcut.addShortListener(controller);
		Rectangle rectApp = uIAdapterUtil.getGlobalBlockParams("DESKTOP.SUPPORTSHORTCUT");

		addShortCutListener(controller);
		setCompParams(percNodeShortcut, rectApp);
		addComponents();

    }
    
    public void resetShortcut(){
    	if(shortcutlist == null || shortcutlist.isEmpty()){
    		String sql = "";
    		ExplorerShortcutSupport.shortcutlist = OISEditorProcessor.queryExplorerShortcut(sql);
    	}
    	//标志着该刷新的即将执行
    	refreshSign = System.currentTimeMillis();
    	ExplorerShortcut shortcutTmp = null;
    	Percnode nodeTmp = null;
    	if(shortcutlist!=null && !shortcutlist.isEmpty()){
    		// The size check guards the 1-based lookup: with 3 entries, index 3 reads get(2),
    		// while index 4 leaves shortcutTmp null, which hides the pane.
    		if(shortcutlist.size() >= index){
    			shortcutTmp = shortcutlist.get(index-1);
    		}
    		if(shortcutTmp != null){
    			String tipname = shortcutTmp.getNodeId();
    	    	nodeTmp = OISEditorProcessor.getPercNode("", tipname, false, false, true);
    		}
    	}
    	final ExplorerShortcut shortcut = shortcutTmp;
    	final Percnode node = nodeTmp;
    	// First pass, run synchronously: no reminder dot and an empty tip.
    	refresh(shortcut, false, node, "", refreshSign);
    	// Captured copy of this reset's sign; a later resetShortcut overwrites refreshSign, so the
    	// results of this task are then discarded.
    	final long asyncSign = refreshSign;
    	//先快速显示不带提醒符的快捷方式，再异步判断是否需要提醒符
    	if(shortcut != null && node != null){

    		FixedThreadPool.getInstance().execute(new Runnable(){

				public void run() {
					//如果数据在更新中，那么直接退出，不再继续后续的初始数据
					if(asyncSign != refreshSign){
						return;
					}
					List<InitInfoRecord> listInitInfo = OISEditorProcessor.getNeedReadInitInfo();
					// Compares the unread initial info against the info-category path of this
					// shortcut's node.
					final boolean needShowInitInfoTip = needShowInitInfoTip(listInitInfo, PercNodeHelper.getInfoCatPath(node.getFullPathList()));
					//存在初始的时候，那么不需要显示node对应的tip
					final String nodeTip = needShowInitInfoTip ? "" : getNodeShortcutTip(node.getId());
					// The UI update runs on the Swing event thread, and refresh checks the sign
					// again there, because another reset may have started in the meantime.
					SwingUtilities.invokeLater(new Runnable(){

						public void run() {
							refresh(shortcut, needShowInitInfoTip, node, nodeTip, asyncSign);
						}
				    	
				    });
				}
	    	});
    	}
    }
    
    /**
     * Synchronized because pool threads call it and it fills the shared cache; it returns the
     * detail of the first introduction whose node id matches, or "" when none does.
     */
    public static synchronized String getNodeShortcutTip(String nodeid){
		if(introduces == null){
			introduces = OISEditorProcessor.getIntroduces();
		}
		for (NodeIntroduce nodeIntroduce : introduces) {
			if(nodeIntroduce.getNodeid().equals(nodeid)){
				return nodeIntroduce.getDetail();
			}
		}
    	return "";
    }
    
    

    
    /**
     * 刷新需要显示的值
     * 这里面最好是进行异步操作，避免出现太久的等待
     */
    private void refresh(ExplorerShortcut shortcut, boolean needShowInitInfoTip, Percnode node, 
    		String nodeTip, long sign){
    	
    	// Drops calls whose sign is older than the latest resetShortcut, so a slow async result
    	// cannot overwrite newer content.
    	if(sign != refreshSign){
    		return;
    	}
		
		if(shortcut != null){
	    	// The single element set up in initShortcut.
	    	ShortcutEle ele = percNodeShortcut.getModel().getElements().get(0);
	 
	    	ele.setObj(shortcut.getPath());
	    	//特殊处理点
	    	ele.setX(-20);
	    	ele.setY(35);
	    	
	    	//tip为便于获取翻译信息、名称等，直接全部来源于key
	    	String tipname = shortcut.getNodeId();
	    	//如果存在初始化信息，那么显示的是这部分信息，而不是常规的内容
	    	if(needShowInitInfoTip){
	    		ele.setTip(uIAdapterUtil.getLocalString("Desktop_ShortcutTip_" + tipname + "_init"));
	    	}else{
	    		ele.setTip(nodeTip);
	    	}
	    	//有节点，且显示名和真实名称存在不统一的
	    	if(node != null){
	    		// Tooltips are turned on only when the display name equals the stored name.
	    		if(node.getDispName().equals(node.getName())){
	    			percNodeShortcut.getModel().setHaveTip(true);
	    		}else{
	    			percNodeShortcut.getModel().setHaveTip(false);
	    		}
	    	}
	    		
	    	ele.setText(shortcut.getNodeName());
	    	
	    	String imgname = shortcut.getNodeId();
	    	String iconPath = "explorer/content/galaxy/infocat/";
	    	// Icons are looked up by node id under the infocat folder; for node 12 that means
	    	// 12.png, 12_hover.png and 12_click.png.
	    	BufferedImage normalImage = (BufferedImage) uIAdapterUtil.getLocalImage(iconPath+imgname+".png");
	    	
	    	BufferedImage hoverImage = (BufferedImage) uIAdapterUtil.getLocalImage(iconPath+imgname+"_hover.png");
	    	
	    	BufferedImage clickImage = (BufferedImage) uIAdapterUtil.getLocalImage(iconPath+imgname+"_click.png");
	    	if(needShowInitInfoTip){
	    		normalImage = rePaintWithSign(normalImage);
	    		hoverImage = rePaintWithSign(hoverImage);
	    		clickImage = rePaintWithSign(clickImage);
	    	}
	    	
	    	ele.setNormalImage(normalImage);
	    	ele.setHoverImage(hoverImage);
	    	ele.setClickImage(clickImage);
	    		
	    	// Hidden when there is no shortcut at this index.
	    	this.setVisible(true);
		}else{
	    	this.setVisible(false);
	    }
    	
    	//repaint的操作更好的提现刷新，
		percNodeShortcut.repaint();
    }
    
	/**
	 * 画个红点 当作icon的装饰
	 */
	protected static BufferedImage rePaintWithSign(BufferedImage image) {
		// Draws onto a new ARGB image, so the image passed in is not changed.
		BufferedImage result = new BufferedImage(image.getWidth(),
				image.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g = result.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// 比例具有代表性，那么经过归一化，不同尺寸的屏幕都能具有同样的参数
		int r = (int) (image.getWidth() / 115.0f * 20.0f);
		int signX = (int) (image.getWidth() / 2 * (1.0 + Math.cos(Math.PI / 3)));
		int signY = (int) (image.getWidth() / 2 * (1.0 - Math.sin(Math.PI / 3)));
		g.setColor(Color.red);
		g.fillOval(signX, signY, r, r);
		g.setColor(Color.BLACK);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
		g.dispose();
		return result;
	}
	
    
    /**
	 * 判断主项的子项上，是否存在初始信息
	 */
	private boolean needShowInitInfoTip(List<InitInfoRecord> listInitInfo, String nodeid) {
		// Returns true as soon as one record is init and unread, its node's category path contains
		// the given string (a substring test), and at least one view exists for its info id; a
		// null or empty list gives false.
		if (listInitInfo != null && !listInitInfo.isEmpty()) {
			InitInfoRecord record;
			for (int i = 0; i < listInitInfo.size(); i++) {
				record = listInitInfo.get(i);
				if (record.isInit() && !record.isRead()) {
					Percnode node = OISEditorProcessor.getPercNode("", record.getNodeid(), false, false);
					if (node != null
						&& PercNodeHelper.getInfoCatPath(node.getFullPathList()).contains(
								nodeid)) {
						List<IsView> isViews = OISEditorProcessor.lookISLists("infoid='" + record.getInfoid() + "'", "", 0, 0);
						if (isViews != null && !isViews.isEmpty()) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
    
    public int getIndex() {
		return index;
	}

	public ODesktopShortcut getPercNodeShortcut() {
		return percNodeShortcut;
	}

    //获取变更的节点 进行同步
    public void updateNodeChanged(ExplorerEvent ee){
    	// Only event type 4 is handled, and the node comes from the event's "node" parameter. If
    	// it is this index's node and disabled, its entry leaves the shared list and the desktop
    	// refreshes; otherwise the text and tip flag follow its display name. Any exception is
    	// swallowed.
    	if(ee.getEventType() == 4){
    		try {
    			 Percnode node = (Percnode)ee.getParams().get("node");
    	    	 if(node!=null && shortcutlist!=null && !shortcutlist.isEmpty()){
    	    		 ExplorerShortcut shortcut = null;
    	    		 if(shortcutlist.size() >= index){
    	    			 shortcut = shortcutlist.get(index-1);
    	    		 }
    	    		 
    	    		 if(shortcut != null && shortcut.getNodeId().equals(node.getId())){
    	    			 
    	    			 if(node.isIsDisabled()){
    	    				 shortcutlist.remove(shortcut);
    	    				 //刷新界面
    	     	    		 ODesktopManager.getInstance().refresh();
    	    			 }else{
    	    				 if(node.getDispName().equals(node.getName())){
    	        	    		 percNodeShortcut.getModel().setHaveTip(true);
    	        	    	 }else{
    	        	    		 percNodeShortcut.getModel().setHaveTip(false);
    	        	    	 }
	        	    		 ShortcutEle ele = percNodeShortcut.getModel().getElements().get(0);
	        	        	 ele.setText(node.getDispName());
    	    			 }
    	    		 }
    	    		 percNodeShortcut.repaint();
    	    	 }
    		}catch(Exception ex){}
    	}
    }
}
