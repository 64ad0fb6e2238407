/*
 * Builds a white panel of toggle items, one for each child of a given tree node, so the user can
 * choose which children become explorer shortcuts. On construction it loads the stored shortcuts
 * and the node's children for the current time period. It records each child's starting active
 * state in selectConfig and copies it into userTempConfig. It then creates items split into a
 * selected block and an unselected block, with the selected ones ordered as the stored shortcuts
 * are. When an item reports a change through selectChanged, selectStateChange syncs userTempConfig
 * from the items, compares it with selectConfig and fires a selectStateChanged event to listeners
 * registered on this panel; getConfigMap, getSelectedShortcuts and checkCanSetShortcut each sync
 * first too. The inner layout manager wraps items into rows with one shared width and stores the
 * resulting size in panelWidth and panelHeight for later preferred-size queries.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.data.entity.ExplorerShortcut;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.percept.apputil.SettingUtil;
import com.dordenia.app.explorer.percept.comp.LifeDomainItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.util.IsListPaneUtil;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * 
 * 类名 : SetNodeShortcutPanel.java
 * 
 * 描述：配置快捷菜单面板
 */
public class SetNodeShortcutPanel extends OPanel
{
    /**
     * 父节点ID
     */
    private String parentNodeid;
    
    /**
     * 初始的配置信息
     */
    private List<Lifefield> selectConfig;
    
    /**
     * 用户自定义的配置信息
     */
    private List<Lifefield> userTempConfig;
    
    /**
     * 配置修改标记
     */
    private boolean selectStateChanged;
    
    /**
     * 已有的快捷菜单
     */
    private List<ExplorerShortcut> shortcutlist;
    
    /**
     * 选中项目的按钮
     */
    private List<LifeDomainItem> selectItems;
    
    /**
     * 未被选择的项目按钮
     */
    private List<LifeDomainItem> unSelectItems;
    
    /**
     *  所在的对话框
     */
    private ONormalFrame frame;
    
    /**
     * Heading above the selected items; the layout fixes its height at twice the spacing, and that
     * height offsets the blocks below it.
     */
    private JLabel defaultTitle;
    
    /**
     * Information tip shown in place of the selected block only when no item starts selected;
     * otherwise the layout hides it and shrinks it to zero size.
     */
    private JLabel selectTip;
    
    /**
     * Heading above the unselected items, hidden by the layout when there are none.
     */
    private JLabel otherTitle;
    
    /**
     * 面板宽
     */
    private int panelWidth;
    
    /**
     * 面板高
     */
    private int panelHeight;
    

    /**
     * UI适配器工具
     */
    private UIAdapterUtil uIAdapterUtil;
    
    /**
     * 事件监听器集合
     */
    private List<PropertyChangeListener> propertyChangeListeners;
    
    /**
     *  是否在设置程序内 
     */
    private boolean showInSettingApp;
    

    
    /**
     * parentNodeid must be assigned before init, which uses it to fetch the children and, through
     * its length, to pick the icon style.
     */
    public SetNodeShortcutPanel(String parentNodeid, boolean showInSettingApp)
    {
    	this.parentNodeid = parentNodeid;
    	// A listener call made before this assignment, including one during the superclass
    	// constructor, finds the list null; the listener methods below check for that.
    	this.propertyChangeListeners = new ArrayList<PropertyChangeListener>();
    	this.showInSettingApp = showInSettingApp;
        init();
    }

    /**
     * 
     * 描述：
     *      初始化
     */
    private void init()
    {
        uIAdapterUtil = UIAdapterUtil.getInstance();
        
        selectConfig = new ArrayList<Lifefield>();
        userTempConfig = new ArrayList<Lifefield>();
        selectItems = new ArrayList<LifeDomainItem>();
        unSelectItems = new ArrayList<LifeDomainItem>();

        // The result is used twice: to mark which children start active, and in sortItems to order
        // the selected items.
        shortcutlist = OISEditorProcessor.queryExplorerShortcut("");
        
        // A null or empty result becomes an empty list, so every child starts inactive and
        // sortItems leaves the order alone.
        if(shortcutlist == null || shortcutlist.isEmpty())
        {
            shortcutlist = new ArrayList<ExplorerShortcut>();
        }
        
        //获取当前时段Id
        String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
        //获取生活域节点
        Percnode life = OISEditorProcessor.getPercNode(tpid, parentNodeid, false, false);
        // Children are read in their stored order, which fixes the index of each entry in
        // selectConfig and userTempConfig; selectStateChange compares the two lists position by
        // position.
        List<Percnode> children = life.getChildren();
        Lifefield filed = null;
        for(Percnode percnode : children)
        {
            filed = new Lifefield();
            filed.setShowName(percnode.getDispName());
            // Active means the child's id matches a stored shortcut, so this first state is the
            // baseline that all later changes are measured against.
            filed.setActive(nodeIsShortcut(percnode.getId(), shortcutlist));
            filed.setNodeid(percnode.getId());
            
            // Root id "1" takes its path from getLifePath and "2" from getInfoCatPath; no path is
            // set here for any other root, and whatever the entry holds is passed on by
            // getSelectedShortcuts.
            if(percnode.getRootId().equals("1"))
            {
                filed.setPath(PercNodeHelper.getLifePath(percnode.getFullPathList()));
            }
            else if(percnode.getRootId().equals("2"))
            {
                filed.setPath(PercNodeHelper.getInfoCatPath(percnode.getFullPathList()));
            }
            
            selectConfig.add(filed);
        }
 
        // userTempConfig holds separate Lifefield copies, so edits written to it leave the
        // baseline in selectConfig untouched.
        for(Lifefield lifefield : selectConfig)
        { 
            Lifefield user = new Lifefield(lifefield.getShowName(), lifefield.isActive());
            user.setNodeid(lifefield.getNodeid());
            user.setPath(lifefield.getPath());
            userTempConfig.add(user);
        }
        initLifeDomains();
    }
    
    /**
     * 
     * 描述：
     *     判断节点是否是快捷菜单
     *
     * @param nodeid
     * @param shortcutlist
     * @return true:选中false:未选中
     */
    public boolean nodeIsShortcut(String nodeid, List<ExplorerShortcut> shortcutlist)
    {
        // Scans the whole list without stopping at the first match, so duplicates still give true;
        // a null or empty list gives false. Example: shortcut ids [A, C] with nodeid C return
        // true.
        boolean flag = false;
        if(shortcutlist != null && !shortcutlist.isEmpty())
        {
            ExplorerShortcut explorerShortcut = null;
            for(int i=0; i<shortcutlist.size(); i++)
            {
                explorerShortcut = shortcutlist.get(i);
                if(explorerShortcut.getNodeId().equals(nodeid))
                {
                    flag = true;
                }
            }
        }
        return flag;
    }
    

    
    /**
     * 构造界面
     */
    private void initLifeDomains()
    {
        // Both lists are emptied so a rebuild does not keep items from an earlier build.
        if(selectItems != null && unSelectItems != null)
        {
            selectItems.clear();
            unSelectItems.clear();
        }
    	// The items get a third set of copies from the baseline, so an item's toggled state lives
    	// in its own usrdef until updateUserTempConfig copies it across.
    	List<Lifefield> lifeFileds = new ArrayList<Lifefield>();
    	for(Lifefield lifefield : selectConfig)
        { 
            Lifefield user = new Lifefield(lifefield.getShowName(), lifefield.isActive());
            user.setNodeid(lifefield.getNodeid());
            user.setPath(lifefield.getPath());
            lifeFileds.add(user);
        }
        
        // initData must run before sortItems, which reorders the selected list that initData
        // fills.
        initData(lifeFileds);
        //排序
        sortItems();
        //设置默认提示
        defaultTitle = new JLabel(uIAdapterUtil.getLocalString("Pips_SetNodeShortcut_DefaultTitle"));
        defaultTitle.setForeground(Color.black);
        defaultTitle.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        
        selectTip = new JLabel(uIAdapterUtil.getLocalString("Pips_SetNodeShortcut_UnSelectedTip"));
        selectTip.setIcon(new ImageIcon(uIAdapterUtil.getGlobalImage("basic/dialog/information.png")));
        selectTip.setFont(uIAdapterUtil.getGlobalFont("SMALL_TITLE_FONT"));
        selectTip.setVisible(false);
        
        otherTitle = new JLabel(uIAdapterUtil.getLocalString("Pips_SetNodeShortcut_OtherTitle"));
        otherTitle.setForeground(Color.black);
        otherTitle.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        
        // Children are added in display order: first title, tip, selected items, second title,
        // then unselected items. The layout places each group through the fields and lists, not by
        // child index.
        add(defaultTitle);
        add(selectTip);
        for(LifeDomainItem item : selectItems)
        {
            item.setPreferredSize(new Dimension(item.getItemWidth(), item.getItemHeight()));
            add(item);
        }
        
        add(otherTitle);
        
        for(LifeDomainItem item : unSelectItems)
        {
            item.setPreferredSize(new Dimension(item.getItemWidth(), item.getItemHeight()));
            add(item);
        }
        
        setBackground(Color.WHITE);
        // The custom layout is installed only after all children are in place.
        setLayout(new SetNodePanelLayout());
    }
    

    /**
     * 
     * 描述：
     *     排序
     */
    private void sortItems()
    {
    	// Puts the selected items in the order of the stored shortcut list, taking the first item
    	// with each shortcut's node id. Example: shortcuts [B, A] and selected items [A, B] give
    	// [B, A]. The new order is kept only when the count of matched items equals the count of
    	// selected items; otherwise the child order from initData stays. Lists of zero or one item
    	// are left as they are.
    	if(selectItems != null)
        {
        	if(selectItems.size() > 1)
        	{
        		List<LifeDomainItem> temp = new ArrayList<LifeDomainItem>();
        		ExplorerShortcut shortcut = null;
        		String nodeid = "";
        		LifeDomainItem lifeDomainItem = null;
        		if(shortcutlist != null && !shortcutlist.isEmpty())
	        	{
		        	for(int i=0; i<shortcutlist.size(); i++)
		        	{
		        		shortcut = shortcutlist.get(i);
		        		
		        		nodeid = shortcut.getNodeId();
		        		
		        		for(int j=0; j<selectItems.size(); j++)
		        		{
		        			lifeDomainItem = selectItems.get(j);
		        			
		        			if(lifeDomainItem.getUsrdef().getNodeid().equals(nodeid))
		        			{
		        				temp.add(lifeDomainItem);
		        				break;
		        			}
		        		}
		        	}
		        	
		        	if(temp.size() == selectItems.size())
		        	{
		        		selectItems.clear();
		        		selectItems.addAll(temp);
		        	}
	        	}
        	}
        }
    }

    /**
     * 
     * 描述：
     *     根据生活域节点构造按钮
     *
     * @param lifeFileds
     */
    private void initData(List<Lifefield> lifeFileds)
    {
        // Each pattern takes one name for %s. The galaxy pattern is given a folder, the node id
        // and an optional suffix.
        String iconPath = "explorer/content/galaxy/%s.png";
        
        String iconPathFolder = "explorer/content/setnode/%s.png";
        LifeDomainItem item = null;
        int showType = 0;
        ImageIcon[] icons = null;
        
        //判断是否是几级界面 0：galaxy 1：folder
        if(parentNodeid.length() != 1)
        {
        	showType = 1;
	        // 如果不是星系（根）界面的图片都是文件夹
	        icons = new ImageIcon[] { new ImageIcon(uIAdapterUtil.getLocalImage(String.format(iconPathFolder,
	                "setnode_folder_press"))), new ImageIcon(uIAdapterUtil.getLocalImage(String.format(iconPathFolder,
	                "setnode_folder"))), new ImageIcon(uIAdapterUtil.getLocalImage(String.format(iconPathFolder,
	                "setnode_folder_hover"))) };	
		}
        
        //是否显示子节点按钮
        boolean showChildrenBtn = false;
        Percnode node = null;
        
        BufferedImage imageClick = null;
        BufferedImage imageNormal = null;
        BufferedImage imageHover = null;
        
        // Top-level images are scaled to a square of this size.
        int width = uIAdapterUtil.getLocalBaseSize("DIALOG_SETNODE_ICON_WIDTH");
        
        
        for(Lifefield lf : lifeFileds)
        {
        	boolean select = lf.isActive();
        	boolean enable = true;
        	
        	if(showType == 0)
        	{
            	// Parents whose id starts with "1" read images from the basic folder and all
            	// others from infocat; for example, node id X under parent "1" loads
            	// basic/X_click, basic/X and basic/X_hover.
            	if(parentNodeid.startsWith("1"))
            	{
            		imageClick = (BufferedImage)uIAdapterUtil.getLocalImage(String.format(iconPath, "basic/" + lf.getNodeid() + "_click"));
                    imageNormal = (BufferedImage)uIAdapterUtil.getLocalImage(String.format(iconPath, "basic/" + lf.getNodeid()));
                    imageHover = (BufferedImage)uIAdapterUtil.getLocalImage(String.format(iconPath, "basic/" + lf.getNodeid() + "_hover"));
            	}
            	else
            	{
            		imageClick = (BufferedImage)uIAdapterUtil.getLocalImage(String.format(iconPath, "infocat/" + lf.getNodeid() + "_click"));
            		imageNormal = (BufferedImage)uIAdapterUtil.getLocalImage(String.format(iconPath, "infocat/" + lf.getNodeid()));
            		imageHover = (BufferedImage)uIAdapterUtil.getLocalImage(String.format(iconPath, "infocat/" + lf.getNodeid() + "_hover"));
            	}
            	
            	icons = new ImageIcon[] {new ImageIcon(IsListPaneUtil.imageScale(imageClick, width, width)),
            			new ImageIcon(IsListPaneUtil.imageScale(imageNormal, width, width)),
            			new ImageIcon(IsListPaneUtil.imageScale(imageHover, width, width))};
        	}
        	
        	// The anonymous subclass routes every selectChanged call to selectStateChange, which
        	// syncs, compares and notifies listeners.
        	item = new LifeDomainItem(lf, lf.getShowName(), icons, select, enable, enable, showType, showChildrenBtn) 
        	{
				@Override
				public void selectChanged() 
				{
					selectStateChange();
				}
				
				@Override
				public void checkInfo()
				{
				    //设置，无需校验
				    return;
				}
			};
        	
        	if(showChildrenBtn && item.getChildrenBtn() != null)
        	{
        		node = OISEditorProcessor.getPercNode("", lf.getNodeid(), false, false);
        		if(node != null)
        		{
        			item.getChildrenBtn().setText(node.getChildren().size() + uIAdapterUtil.getLocalString("Pips_SetNodeShortcut_ChildrenCount"));
        		}
        		else
        		{
        			item.getChildrenBtn().setText("");
        		}
        		item.getChildrenBtn().setActionCommand("NODEID_" + lf.getNodeid());
        	}
        	
        	item.getUsrdef().setActive(select);
        	
        	// Each item is filed by its starting state only. Nothing in this class moves an item
        	// to the other list when it is toggled, so the two lists keep the grouping from this
        	// build.
        	if(select)
        	{
        		selectItems.add(item);
        	}
        	else
        	{
        		unSelectItems.add(item);
        	}
        }
    }
    

    
    /**
     * 
     * 描述：
     *     返回所有按钮
     *
     * @return List<LifeDomainItem>
     */
    public List<LifeDomainItem> getAllItems()
    {
    	// Returns a new list with the selected items first and the unselected after, each in its
    	// current order; the items themselves are shared.
    	List<LifeDomainItem> allItems = new ArrayList<LifeDomainItem>();
    	
    	allItems.addAll(selectItems);
    	allItems.addAll(unSelectItems);
    	
    	return allItems;
    }
    

    
    /**
     * 
     * 描述：
     *     更新界面上的配置信息到userTempConfig
     *
     */
    public void updateUserTempConfig()
    {
        // Copies each item's active flag into every userTempConfig entry with the same display
        // name, matching by name rather than node id. Example: an item named N that is now active
        // sets every entry named N active. Entries with no matching item keep their value. Each
        // reader of userTempConfig in this class calls this first so it sees the current item
        // states.
        List<LifeDomainItem> allDomainItems = new ArrayList<LifeDomainItem>();
    	
    	allDomainItems.addAll(selectItems);
    	allDomainItems.addAll(unSelectItems);
    	
        List<Lifefield> temp = new ArrayList<Lifefield>();
        for(LifeDomainItem item : allDomainItems)
        {
            temp.add(item.getUsrdef());
        }
        for(Lifefield tempLifefield : temp)
        {
            for(Lifefield userconfig : userTempConfig)
            {
                if(tempLifefield.getShowName().equals(userconfig.getShowName()))
                {
                    userconfig.setActive(tempLifefield.isActive());
                }
            }
        }
    }
    
    /**
     * Syncs first, then compares userTempConfig with selectConfig index by index; both were built
     * in the same child order with the same size. The first difference in name or active flag
     * makes the result true, otherwise it ends false. Example: baseline A active, B inactive;
     * toggling B on gives true, toggling it off again gives false. The result is stored and
     * broadcast through setSelectStateChanged.
     */
    public boolean selectStateChange()
    {
        boolean flag = false;
        
        updateUserTempConfig(); 
        if(userTempConfig != null && selectConfig != null)
        {
            for (int i = 0; i < selectConfig.size(); i++) 
            {
                if (!userTempConfig.get(i).getShowName().equals(selectConfig.get(i).getShowName())
                        || userTempConfig.get(i).isActive() != selectConfig.get(i).isActive()) 
                {
                    flag = true;
                    break;
                } 
                else 
                {
                    flag = false;
                }
            }
        }
        setSelectStateChanged(flag);
        return flag;
    }
    
    /**
     * 
     * 描述：
     *     获取已改变的生活域设置
     *
     * @return Map<String, List<String>>
     */
    public  Map<String,  List<String>> getConfigMap()
    {
    	// Returns three lists of node ids under the keys below. Example: baseline active {A, B}
    	// and current active {B, C} give selectedList [B, C], setEnableList [C] and setDisableList
    	// [A].
    	updateUserTempConfig();
    	
    	List<String> selectedList = new ArrayList<String>();
    	List<String> setEnableList = new ArrayList<String>();
        List<String> setDisablelist = new ArrayList<String>();
        
        List<String> selectedNodeList = new ArrayList<String>();
        List<String> userSelectNodeList = new ArrayList<String>();
        
        // setDisablelist starts as every initially active id and later loses any that are still
        // active; setEnableList starts as every currently active id and loses any that were active
        // at the start.
        for(Lifefield field : selectConfig)
        {
            if(field.isActive())
            {
                selectedNodeList.add(field.getNodeid());
                setDisablelist.add(field.getNodeid());
            }
        }
        
    	for(Lifefield field : userTempConfig)
        {
            if(field.isActive())
            {
                userSelectNodeList.add(field.getNodeid());
                setEnableList.add(field.getNodeid());
                
                selectedList.add(field.getNodeid());
            }
        }
    	
        // removeAll drops every occurrence, so each list becomes a set difference that keeps its
        // original order.
        setEnableList.removeAll(selectedNodeList);
        setDisablelist.removeAll(userSelectNodeList);
        
        Map<String, List<String>> value = new HashMap<String, List<String>>();
        value.put("selectedList", selectedList);
        value.put("setEnableList", setEnableList);
        value.put("setDisableList", setDisablelist);
        return value;
    }
    
    /**
     * 
     * 描述：
     *     获取需要设置为快捷菜单的配置
     * @return List<ExplorerShortcut>
     */
    public List<ExplorerShortcut> getSelectedShortcuts()
    {
    	// Builds one shortcut for each active entry, numbered from 1 in userTempConfig order. That
    	// is the child order, not the order of the stored shortcuts. Example: active A and C get
    	// sort numbers 1 and 2.
    	List<ExplorerShortcut> shortcuts = new ArrayList<ExplorerShortcut>();
    	updateUserTempConfig();
    	ExplorerShortcut shortCut = null;
    	int i = 1;
    	for(Lifefield field : userTempConfig)
        {
            if(field.isActive())
            {
            	shortCut = new ExplorerShortcut();
            	shortCut.setNodeId(field.getNodeid());
            	shortCut.setNodeName(field.getShowName());
            	shortCut.setPath((field.getPath()));
            	shortCut.setSortNo(i);
            	i++;
            	shortcuts.add(shortCut);	
            }
        }
    	return shortcuts;
    }
    
    /**
     * Returns true only when fewer than seven entries are active, so zero to six give true and
     * seven or more give false.
     */
    public boolean checkCanSetShortcut()
    {
    	boolean flag = false;
    	updateUserTempConfig();
    	List<String> selectedList = new ArrayList<String>();
    	for(Lifefield field : userTempConfig)
        {
            if(field.isActive())
            {
            	selectedList.add(field.getNodeid());	
            }
        }
    	if(selectedList != null && selectedList.size() < 7)
    	{
    		flag = true;
    	}
    	return flag;
    }
    
    /**
     * @return the userTempConfig
     */
    public List<Lifefield> getUserTempConfig()
    {
        // Returns the live list, so callers share its entries with this panel.
        return userTempConfig;
    }
    
    /**
     * @return the selectConfig
     */
    public List<Lifefield> getSelectConfig()
    {
        // Returns the live baseline list; changes made through it alter what later comparisons
        // measure against.
        return selectConfig;
    }
    
    /**
     * 
     * 功能简述：
     * 快捷菜单设置项布局 
     */
    public class SetNodePanelLayout implements LayoutManager
    {
       
        /**
         * <默认构造函数>
         */
        public SetNodePanelLayout()
        {
            
        }

        @Override
        public void addLayoutComponent(String name, Component comp)
        {
            
        }

        @Override
        public void removeLayoutComponent(Component comp)
        {
            
        }
       
        @Override
        public Dimension preferredLayoutSize(Container parent)
        {
        	// Until a layout pass has stored a nonzero width and height, the preferred size is the
        	// page content width plus 100 by 500. After that, it is the size the last layout pass
        	// measured.
        	int pageContentWidth = SettingUtil.getPageContentWidth() + 100;
            Dimension dim = new Dimension(pageContentWidth, 500);
            
            if(panelWidth != 0 && panelHeight != 0)
            {
                dim = new Dimension(panelWidth, panelHeight);
            }

            return dim;
        }

        @Override
        public Dimension minimumLayoutSize(Container parent)
        {
            // The minimum size is always the same as the preferred size.
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent)
        {
            //面板宽高
            int width = parent.getWidth();
            // The measured width is stored here for preferredLayoutSize; the height is stored at
            // the end of this pass.
            panelWidth = width;
            int height = 0;
            
            //默认区域图标宽度
            int defaultAeraWidth = width;
            int defaultAeraHeight = 0;
            
            //其他项区域图标宽度
            int otherAeraWidth = width;
            int otherAeraHeight = 0;
            //间距基础值
            int space = 3 * uIAdapterUtil.getGlobalBaseSize("SPACING");
            
            //图标宽高
            int maxItemWidth = 0;
            // The widest item width becomes the width of every item so that columns line up. The
            // search starts from the first selected item or, if there is none, the first
            // unselected one; with both lists empty it stays 0.
            if(selectItems == null || selectItems.isEmpty())
            {
            	maxItemWidth = unSelectItems.isEmpty() ? 0 : unSelectItems.get(0).getItemWidth();
            }
            else 
            {
            	maxItemWidth = selectItems.get(0).getItemWidth();
			}
            
            for(LifeDomainItem item: selectItems)
            {
            	if(item.getItemWidth() > maxItemWidth)
            	{
            		maxItemWidth = item.getItemWidth();
            	}
            }
            
            for(LifeDomainItem item : unSelectItems)
            {
            	if(item.getItemWidth() > maxItemWidth)
            	{
            		maxItemWidth = item.getItemWidth();
            	}
            }
            
            // Widths are written back before any row math, because that math treats item 0's width
            // as the width of every item.
            for(LifeDomainItem item : selectItems)
            {
            	item.setItemWidth(maxItemWidth);
            }
            
            for(LifeDomainItem item : unSelectItems)
            {
            	item.setItemWidth(maxItemWidth);
            }

            // Both titles are 2 * space high and indented by 2 * space; the selected block starts
            // just below, at y = 2 * space.
            defaultTitle.setSize(width, 2 * space);
            defaultTitle.setLocation(2 * space, 0);
            
            int otherTitleHeight = 0;
            //默认区域布局
            if(selectItems.size() > 0)
            {
                selectTip.setVisible(false);
                selectTip.setSize(0, 0);
                // When the items do not fit on one line, n is a first row count and indexs holds
                // the last item index of each row.
                int num = selectItems.size();
                if(num * selectItems.get(0).getItemWidth() > width - 2 * space)
                {
                    // Worked example: available width 500 (width minus 2 * space), item width 130,
                    // 10 items. n = ceil(1300 / 500) = 3 and indexs[0] = 500 / 130 - 1 = 2, so
                    // each row holds 3 items and indexs becomes [2, 5, 8].
                    int n = (int)Math.ceil((double) (num) * selectItems.get(0).getItemWidth() / (width - 2 * space));
                    
                    int[] indexs = new int[n];
                    
                    for(int i = 0; i < indexs.length; i++)
                    {
                        if(i == 0)
                        {
                            indexs[i] = (int) Math.floor((width - 2 * space) / selectItems.get(0).getItemWidth()) -1;
                        }
                        else
                        {
                            indexs[i] = (indexs[0] + 1) * (i + 1) - 1;
                        }
                        
                        // On the last row the index is clamped to the final item and the loop
                        // ends. If it still falls short, n grows by one but indexs keeps its
                        // length; in the 10-item example 8 < 9, so n becomes 4.
                        if(i == indexs.length - 1)
                        {
                            if(indexs[i] >= num -1)
                            {
                                indexs[i] = num -1;
                                break;
                            }
                            
                            n ++;
                        }
                    }
                    
                    // Row i places the items after indexs[i - 1] up to indexs[i], with column j
                    // minus the count of items in earlier rows; row 0 starts at j = 0.
                    for(int i = 0; i < indexs.length; i++)
                    {
                        int index = indexs[i];
                        
                        for(int j = 0; j < selectItems.size(); j++)
                        {
                            LifeDomainItem lifeDomainItem = selectItems.get(j);
                            
                            if(i == 0)
                            {
                                if(j >= 0 && j <= index)
                                {
                                    lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
                                    lifeDomainItem.setLocation(space + j * lifeDomainItem.getItemWidth(), 2 * space + i * lifeDomainItem.getItemHeight());
                                }
                            }
                            else
                            {
                                if(j > indexs[i - 1] && j <= index)
                                {
                                    lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
                                    lifeDomainItem.setLocation(space + (j - (indexs[0] + 1) * i) * lifeDomainItem.getItemWidth(), 2 * space + i * lifeDomainItem.getItemHeight());
                                }
                            }
                        }
                    }
                    
                    // Leftover items fill extra rows from the left edge.
                    if(indexs.length < n)
                    {
                        // perRow is at least 1, and items after the last index go on further rows.
                        // In the example first = 9, so item 9 goes to row 3, column 0, and n = 3 +
                        // (10 - 9 + 2) / 3 = 4.
                        int perRow = Math.max(indexs[0] + 1, 1);
                        int first = indexs[indexs.length - 1] + 1;
                        for(int j = first; j < selectItems.size(); j++)
                        {
                            LifeDomainItem lifeDomainItem = selectItems.get(j);
                            lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
                            lifeDomainItem.setLocation(space + ((j - first) % perRow) * lifeDomainItem.getItemWidth(), 2 * space + (indexs.length + (j - first) / perRow) * lifeDomainItem.getItemHeight());
                        }
                        n = indexs.length + (selectItems.size() - first + perRow - 1) / perRow;
                        
                        
                    }
                    
                    // The block height is the row count times the first item's height; in the
                    // example that is 4 rows.
                    defaultAeraHeight = n * selectItems.get(0).getItemHeight();
                }
                else
                {
                    // Everything fits on one row, placed left to right from x = space.
                    for(int i = 0; i < selectItems.size(); i++)
                    {
                        LifeDomainItem lifeDomainItem = selectItems.get(i);
                        lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
                        lifeDomainItem.setLocation(space + i * lifeDomainItem.getItemWidth(), 2 * space);
                    }
                    
                    defaultAeraHeight = selectItems.get(0).getItemHeight();
                }
                
                // otherTitleHeight is the y position of the second title: the first title, the
                // selected block, then one space.
                otherTitleHeight = defaultTitle.getHeight() + defaultAeraHeight + space;
            }
            else
            {
                // With nothing selected, the tip takes the block's place and its height comes from
                // its icon; the second title then sits below it after four spaces in all.
                selectTip.setVisible(true);
                selectTip.setSize(width, selectTip.getIcon().getIconHeight());
                selectTip.setLocation(3 * space, defaultTitle.getHeight() + 2* space);
                
                otherTitleHeight = defaultTitle.getHeight() + defaultAeraHeight + selectTip.getHeight() + 4 * space;
            }
            
            otherTitle.setSize(width, 2 * space);
            otherTitle.setLocation(2 * space, otherTitleHeight);
            
            // The unselected block uses the same row splitting, shifted down by otherTitleHeight +
            // 2 * space.
            if(unSelectItems.size() > 0)
            {
                int num = unSelectItems.size();
                if(num * unSelectItems.get(0).getItemWidth() > width - 2 * space)
                {
                    int n = (int)Math.ceil((double) (num) * unSelectItems.get(0).getItemWidth() / (width - 2 * space));
                    
                    int[] indexs = new int[n];
                    
                    for(int i = 0; i < indexs.length; i++)
                    {
                        if(i == 0)
                        {
                            indexs[i] = (int) Math.floor((width - 2 * space) / unSelectItems.get(0).getItemWidth()) -1;
                        }
                        else
                        {
                            indexs[i] = (indexs[0] + 1) * (i + 1) - 1;
                        }
                        
                        if(i == indexs.length - 1)
                        {
                            if(indexs[i] >= num -1)
                            {
                                indexs[i] = num -1;
                                break;
                            }
                            
                            n ++;
                        }
                    }
                    
                    for(int i = 0; i < indexs.length; i++)
                    {
                        int index = indexs[i];
                        
                        for(int j = 0; j < unSelectItems.size(); j++)
                        {
                            LifeDomainItem lifeDomainItem = unSelectItems.get(j);
                            
                            if(i == 0)
                            {
                                if(j >= 0 && j <= index)
                                {
                                    lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
                                    lifeDomainItem.setLocation(space + j * lifeDomainItem.getItemWidth(), otherTitleHeight + 2 * space + i * lifeDomainItem.getItemHeight());
                                }
                            }
                            else
                            {
                                if(j > indexs[i - 1] && j <= index)
                                {
                                    lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
                                    lifeDomainItem.setLocation(space + (j - (indexs[0] + 1) * i) * lifeDomainItem.getItemWidth(), otherTitleHeight + 2 * space + i * lifeDomainItem.getItemHeight());
                                }
                            }
                        }
                    }
                    
                    if(indexs.length < n)
                    {
                        int perRow = Math.max(indexs[0] + 1, 1);
                        int first = indexs[indexs.length - 1] + 1;
                        for(int j = first; j < unSelectItems.size(); j++)
                        {
                            LifeDomainItem lifeDomainItem = unSelectItems.get(j);
                            lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
                            lifeDomainItem.setLocation(space + ((j - first) % perRow) * lifeDomainItem.getItemWidth(), otherTitleHeight + 2 * space + (indexs.length + (j - first) / perRow) * lifeDomainItem.getItemHeight());
                        }
                        n = indexs.length + (unSelectItems.size() - first + perRow - 1) / perRow;
                        
                        
                    }
                    
                    otherAeraHeight = n * unSelectItems.get(0).getItemHeight();
                }
                else
                {
                    for(int i = 0; i < unSelectItems.size(); i++)
                    {
                        LifeDomainItem lifeDomainItem = unSelectItems.get(i);
                        lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
                        lifeDomainItem.setLocation(space + i * lifeDomainItem.getItemWidth(), otherTitleHeight + 2 * space);
                    }
                    
                    otherAeraHeight = unSelectItems.get(0).getItemHeight();
                }
            }
            
            // Final height is the second title's y, plus its height, plus the unselected block.
            // With no unselected items, the title is hidden and one space is added instead.
            if(otherAeraHeight > 0 && unSelectItems.size() > 0)
            {
                otherTitle.setVisible(true);
                height = otherTitleHeight + otherTitle.getHeight() + otherAeraHeight;
            }
            else
            {
                otherTitle.setVisible(false);
                height = otherTitleHeight + otherAeraHeight + space;
            }
            
            // The height is stored and revalidate is called, so the next preferred-size query
            // returns the measured size rather than the 500 default.
            setPanelHeight(height);
            SetNodeShortcutPanel.this.revalidate();
        }
       
    }
    
    
    /**
     * @return the panelWidth
     */
    public int getPanelWidth()
    {
        return panelWidth;
    }

    
    /**
     * @param panelWidth the panelWidth to set
     */
    public void setPanelWidth(int panelWidth)
    {
        // A nonzero value here, together with a nonzero panelHeight, replaces the default
        // preferred size; the next layout pass overwrites it.
        this.panelWidth = panelWidth;
    }

    
    /**
     * @return the panelHeight
     */
    public int getPanelHeight()
    {
        return panelHeight;
    }

    
    /**
     * @param panelHeight the panelHeight to set
     */
    public void setPanelHeight(int panelHeight)
    {
        // The layout pass writes this at its end; it is read by preferredLayoutSize.
        this.panelHeight = panelHeight;
    }
    
    /**
     * Notifies only listeners registered through this class, in registration order, directly on
     * the calling thread. It does so on every call, even when the old and new values are equal.
     */
    public void firePropertyChange(PropertyChangeEvent evt)
    {
        if (this.propertyChangeListeners == null 
                || this.propertyChangeListeners.isEmpty())
        {
            return;
        }
        
        Iterator<PropertyChangeListener> it =  this.propertyChangeListeners.iterator();
        
        PropertyChangeListener listener = null;
        
        while (it.hasNext())
        {
            listener = it.next();
            
            listener.propertyChange(evt);
        }
    }
    
    /**
     * Listeners go into this panel's own list, not the component's built-in support, so they
     * receive the events sent by firePropertyChange above; while the list is null the listener is
     * dropped.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        if (this.propertyChangeListeners != null)
        {
            this.propertyChangeListeners.add(listener);
        }
    }
    
    
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        if (this.propertyChangeListeners == null 
                || this.propertyChangeListeners.isEmpty())
        {
            return;
        }
        
        // Removes the first equal entry, if any.
        this.propertyChangeListeners.remove(listener);
    }

    /**
     * @return the selectStateChanged
     */
    public boolean isSelectStateChanged()
    {
        return selectStateChanged;
    }

    /**
     * @param selectStateChanged the selectStateChanged to set
     */
    public void setSelectStateChanged(boolean selectStateChanged)
    {
        // Fires every time, even when the value is unchanged, so listeners hear about each
        // selectChanged.
        boolean oldValue = this.selectStateChanged;
        this.selectStateChanged = selectStateChanged;
        firePropertyChange(new PropertyChangeEvent(this, "selectStateChanged", oldValue, this.selectStateChanged));
    }
    
    
}
