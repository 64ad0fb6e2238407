/*
 * Shows one desktop shortcut for a fixed slot among the recommended category shortcuts, which are
 * held in a static list shared by every instance. The int constructor builds the widget with a
 * placeholder image and wires one controller to it as desktop, shortcut and pane listener. Before
 * each desktop refresh the controller calls resetShortcut, which loads the shared list if it is
 * empty and picks the entry for this slot. It then fills the element's path, text, tip and three
 * state images, adding a red dot when an init-info record lies under the node's category path.
 * updateNodeChanged applies node-change events of type 4 to the same element.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.data.entity.ExplorerShortcut;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.sys.InitInfoRecord;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerShortCutSupportController;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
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

/**
 * 其它分类中显示的快捷方式
 * 
 */
public class ExplorerShortcutSupport  extends OAppShortCutBasePane {

    /**
     * Slots are 1-based: resetShortcut and updateNodeChanged read shortcutlist.get(index - 1).
     */
    private int index;//该分类节点对应在桌面上的哪个位置上显示，第一个，第二个，第三个......

    /**
     * Its model holds a single ShortcutEle at element 0, which resetShortcut and updateNodeChanged
     * read back and change in place.
     */
    private ODesktopShortcut percNodeShortcut;

    public ExplorerShortcutSupport(){}
    
    public ExplorerShortcutSupport(int index){
        this.index = index;
        // The widget is built once here; its data is only filled in later by resetShortcut.
        initShortcut();
    }

    /**
     * Creates the element with empty text and a placeholder image, so the widget has something to
     * draw before resetShortcut runs.
     */
    private void initShortcut() {
        percNodeShortcut = new ODesktopShortcut();
        ShortcutEle ele = new ShortcutEle();
        percNodeShortcut.getModel().setAlphSpace(0);
        percNodeShortcut.getModel().setHaveTip(true);
        ele.setText("");
        ele.setNormalImage(uIAdapterUtil.getLocalImage("explorer/content/galaxy/infocat/2000.png"));
        percNodeShortcut.getModel().setElement(ele);
        // The one controller serves three roles: desktop listener (start-up and pre-refresh
        // hooks), click listener on the widget, and shortcut listener on this pane.
        ExplorerShortCutSupportController controller = new ExplorerShortCutSupportController(this);
        ODesktopManager.getInstance().addDesktopListener(controller);
        percNodeShortcut.addShortListener(controller);
        // The widget's bounds come from the global block parameters under this key and are applied
        // by setCompParams.
        Rectangle rectApp = uIAdapterUtil.getGlobalBlockParams("DESKTOP.SUPPORTSHORTCUT");
        addShortCutListener(controller);
        setCompParams(percNodeShortcut, rectApp);
        addComponents();
    }
    
    /**
     * Rebinds the widget to the shortcut at this slot, or hides the pane when there is none.
     */
    public void resetShortcut(){
        //查找满足条件的分类(数据库中获取所有显示的其它分类推荐节点)
        if(shortcutlist == null || shortcutlist.isEmpty()){
            String sql = "";
            // The list is queried only while it is null or empty, so later instances reuse the
            // shared result.
            shortcutlist = OISEditorProcessor.queryExplorerShortcut(sql);
        }
        // Init-info records are read on every reset, so the red mark follows their current state.
        List<InitInfoRecord> listInitInfo = OISEditorProcessor.getNeedReadInitInfo();
        if(shortcutlist == null || shortcutlist.isEmpty()){
            setVisible(false);
        }else{
            ExplorerShortcut shortcut = null;
            //再从所有ExplorerShortcut找出当前管理的位置
            if(shortcutlist.size() >= index){
                shortcut = shortcutlist.get(index-1);
            }
            if (shortcut != null){ 
                setVisible(true);
                ShortcutEle ele = (ShortcutEle)percNodeShortcut.getModel().getElements().get(0);
                //绑定节点路径
                ele.setObj(shortcut.getPath());
                ele.setX(-20);
                ele.setY(35);
                //设置提示
                String tipname = shortcut.getNodeId();
                Percnode  node = OISEditorProcessor.getPercNode("", tipname, false, false, true);
                // A null node gives no mark. Otherwise the node's category path is matched against
                // the category paths of the init-info nodes.
                boolean needShowInitInfoTip=node != null && needShowInitInfoTip(listInitInfo,PercNodeHelper.getInfoCatPath(node.getFullPathList()));
                if(needShowInitInfoTip){
                	// The key is built from the node id: for id "abc" it is
                	// "Desktop_ShortcutTip_abc_init".
                	ele.setTip(uIAdapterUtil.getLocalString("Desktop_ShortcutTip_" + tipname + "_init"));
                }else{
                	// This may return "" on the first pass and queue this pane, which is then
                	// reset again once the introductions have loaded.
                	ele.setTip(ExplorerShortCutSupportController.getNodeShortcutTip(tipname,this));
                }
                //设置快捷方式是否有气泡显示内容
                if(node != null) {
                    // The bubble is shown only while the display name equals the name; if the node
                    // is null, the earlier setting stays.
                    if(node.getDispName().equals(node.getName())){
                        percNodeShortcut.getModel().setHaveTip(true);
                    }else{
                        percNodeShortcut.getModel().setHaveTip(false);
                    }
                }
                ele.setText(shortcut.getNodeName());
                String imgname = shortcut.getNodeId();
                String iconPath = "explorer/content/galaxy/infocat/";
                // All three images derive from the node id: for "abc" they are abc.png,
                // abc_hover.png and abc_click.png under iconPath.
                BufferedImage normalImage = (BufferedImage)uIAdapterUtil.getLocalImage(iconPath + imgname+".png");
                BufferedImage hoverImage = (BufferedImage)uIAdapterUtil.getLocalImage(iconPath + imgname+"_hover.png");
                BufferedImage clickImage = (BufferedImage)uIAdapterUtil.getLocalImage(iconPath +imgname+"_click.png");
                // Every state image gets the dot, so it stays visible on hover and click.
                if(needShowInitInfoTip){
                	normalImage=rePaintWithSign(normalImage);
                	hoverImage=rePaintWithSign(hoverImage);
                	clickImage=rePaintWithSign(clickImage);
                }
                ele.setNormalImage(normalImage);
                ele.setHoverImage(hoverImage);
                ele.setClickImage(clickImage);
            } else {
            	setVisible(false);
            }
            percNodeShortcut.repaint();
        }        
    }
    
    /**
     * Returns a new ABGR copy of the image with a filled red circle whose diameter is width * 20 /
     * 115. For width 115: r = 20, and width / 2 is integer 57. signX = (int)(57 * 1.5) = 85 and
     * signY = (int)(57 * (1 - 0.866)) = 7, so the dot's box starts at (85, 7). Height is not used
     * for placement.
     */
    protected static BufferedImage rePaintWithSign(BufferedImage image) {
		BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g = (Graphics2D) result.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		int r = (int) (image.getWidth()/ 115f * 20);

		// 标记放在图标右上方（60度方向）
		int signX = (int) (image.getWidth() / 2 * (1 + Math.cos(Math.PI / 3)));
		int signY = (int) (image.getWidth() / 2 * (1 - Math.sin(Math.PI / 3)));

		g.setColor(Color.red);
		// 画红色圆点
		g.fillOval(signX, signY, r, r);
		g.setColor(Color.BLACK);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
		g.dispose();
		return result;
	}
	/**
	 * Returns true as soon as any record's node has a category path containing the given string (a
	 * substring match). The nodeid argument receives a category path from resetShortcut. A null or
	 * empty list gives false.
	 */
	private boolean needShowInitInfoTip(
			List<InitInfoRecord> listInitInfo, String nodeid) {
		if (listInitInfo != null && !listInitInfo.isEmpty()) {
			for (int i = 0; i < listInitInfo.size(); i++) {
				Percnode node = OISEditorProcessor.getPercNode("", listInitInfo.get(i).getNodeid(), false, false );
				if(node != null && PercNodeHelper.getInfoCatPath(node.getFullPathList()).contains(nodeid)){
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}


    public int getIndex() {
        return index;
    }
    
    public ODesktopShortcut getPercNodeShortcut() {
        return percNodeShortcut;
    }
    
    /**
     * Only event type 4 is acted on, and only when the event's "node" parameter is the node bound
     * to this slot.
     */
    public void updateNodeChanged(ExplorerEvent ee){
        if(ee.getEventType() == 4){
            try {
                Percnode node = (Percnode)ee.getParams().get("node");
                if(node != null) {
                    if(shortcutlist != null && !shortcutlist.isEmpty()){
                        ExplorerShortcut shortcut = null;
                        if(shortcutlist.size() >= index){
                            shortcut = shortcutlist.get(index - 1);
                        }
                        if(shortcut != null) {
                            if(shortcut.getNodeId().equals(node.getId())){
                                if(node.isIsDisabled()){
                                    // Removing the entry shifts every later entry down one slot in
                                    // the shared list before the desktop is refreshed.
                                    shortcutlist.remove(shortcut);
                                    ODesktopManager.getInstance().refresh();
                                } else {
                                    if(node.getDispName().equals(node.getName())){
                                        percNodeShortcut.getModel().setHaveTip(true);
                                    }else{
                                        percNodeShortcut.getModel().setHaveTip(false);
                                    }
                                    ShortcutEle ele = (ShortcutEle)percNodeShortcut.getModel().getElements().get(0);
                                    // The label takes the node's display name here, while
                                    // resetShortcut uses the name stored in the shortcut entry.
                                    ele.setText(node.getDispName());
                                }
                            }
                        }
                        percNodeShortcut.repaint();
                    }
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Shared by all instances: resetShortcut fills it when it is null or empty, and
     * updateNodeChanged removes disabled entries from it.
     */
    public static List<ExplorerShortcut> shortcutlist;
}
