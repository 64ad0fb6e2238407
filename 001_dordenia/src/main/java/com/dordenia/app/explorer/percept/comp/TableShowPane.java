/*
 * Shows a model's item views as a row of tabs, with one OIsListPane per label node, and rebuilds
 * the whole set on each loadData. The labels are the children of the model node stored under key
 * 3. The node under key 4 is the selected label; it picks the tab to reselect after a rebuild and
 * the table that getSelectedTable returns. In the semantic dimension a single tab is built for
 * that selected node, with no add button and no popup menu. Otherwise every label gets a tab, and
 * a popup menu whose rename and delete labels send "updatetitle" or "remove" through
 * fireActionListener. Listeners registered here are copied into tables only when those tables are
 * created.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.percept.view.DataShowPanel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsBigIconLongRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsBigIconSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsDetailLongRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsDetailSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsIconTablelCellRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsMiddleLongRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsMiddleSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelListener;
import com.dordenia.app.explorer.widget.islist.model.IsListPaneModel;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OTabbedList;
import com.dordenia.framework.widget.basic.OTabbedPane;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.DetailTablelHeaderRenderer;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.framework.widget.basic.model.OTabbedPaneModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Tables are kept in tableMap under the node id used as the tab id, so id lookups go through the
 * map rather than through the tab list.
 */
public class TableShowPane extends DataShowPanel {
    private OTabbedPane tabbedpane;
    /**
     * Busy indicator that starts hidden; setBounds centers it and getWaiting exposes it for
     * callers to show and hide.
     */
    private OWaiting waiting;
    
    private ExplorerModel model;
    /**
     * Holds node id to table entries; changeDataShowPane empties and refills it on every rebuild,
     * and addItem adds to it.
     */
    private Map<String,OIsListPane> tableMap;
    /**
     * Holds the rename label and then the delete label; the same two instances are placed into
     * each new popup panel, and Swing moves a component out of its old parent when it is added to
     * a new one.
     */
    private List<JLabel> menus;
    
    /**
     * Snapshot sources for tableAddListener; a listener added after a table exists is not attached
     * to that table.
     */
    private List<IsListViewListener> isListViewListeners;
    private List<IsListPaneModelListener> isListPaneModelListeners;
    
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    
    public TableShowPane(ExplorerModel model){
        super();
        
        setOpaque(false);
        // Uses a null layout, so children get their position only from the setBounds override
        // below.
        setLayout(null);
        this.model = model;
        tableMap = new HashMap<String, OIsListPane>();
        
        // Menus are built before initComp so that the tab list and its popup can find them ready.
        initMenus();
        isListViewListeners = new ArrayList<IsListViewListener>();
        isListPaneModelListeners = new ArrayList<IsListPaneModelListener>();
        initComp();
    }
   
    /**
     * Builds two labels that act as buttons, each with a normal, hover and pressed image; both
     * labels share one set of three text colors fetched here.
     */
    private void initMenus(){
        menus = new ArrayList<JLabel>();
        String iconpath = "explorer/content/setnode/";
        JLabel rename = new JLabel(adapter.getLocalString("Pips_Menu_Rename"));
        final Image normalImg = adapter.getLocalImage(iconpath + "rename_normal.png");
        final Image hoverImg = adapter.getLocalImage(iconpath + "rename_hover.png");
        final Image clickImg = adapter.getLocalImage(iconpath + "rename_pressed.png");
        final Color normal = adapter.getLocalColor("SETNODE_POPUPMENU_TXT_NORMAL");
        final Color hover = adapter.getLocalColor("SETNODE_POPUPMENU_TXT_HOVER");
        final Color pressed = adapter.getLocalColor("SETNODE_POPUPMENU_TXT_PRESSED");
    
        rename.setIcon(new ImageIcon(normalImg));
        rename.setForeground(normal);
        rename.setHorizontalAlignment(SwingConstants.CENTER);
        rename.setVerticalAlignment(SwingConstants.TOP);
        rename.setOpaque(false);
        rename.setFont(adapter.getGlobalFont("SMALL_FONT"));
        rename.setIconTextGap(adapter.getGlobalBaseSize("SPACING"));
        rename.setPreferredSize(new Dimension(adapter.getLocalBaseSize("SETNODE_RENAMEBTN_WIDTH"), adapter.getLocalBaseSize("SETNODE_RENAMEBTN_HEIGHT")));
        // Entering shows the hover look, pressing shows the pressed look, and releasing or leaving
        // restores the normal look; mouseClicked runs after the release.
        rename.addMouseListener(new MouseAdapter() {
         
            @Override
            public void mouseClicked(MouseEvent e) {
                // Closes the tab list's popup before notifying listeners, so the menu is already
                // hidden while the "updatetitle" command is handled.
                tabbedpane.getTablist().getPopupMenu().setVisible(false);
                fireActionListener("updatetitle");
                rename.repaint();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                rename.setIcon(new ImageIcon(hoverImg));
                rename.setForeground(hover);
                rename.revalidate();
            }
            
            @Override
            public void mouseExited(MouseEvent e) {
                rename.setIcon(new ImageIcon(normalImg));
                rename.setForeground(normal);
                rename.revalidate();
                rename.repaint();
            }

            @Override
            public void mousePressed(MouseEvent e) {
                rename.setIcon(new ImageIcon(clickImg));
                rename.setForeground(pressed);
                rename.repaint();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                rename.setIcon(new ImageIcon(normalImg));
                rename.setForeground(normal);
                rename.repaint();
            }

        });
        
        JLabel del = new JLabel(adapter.getLocalString("Pips_Menu_delete"));
        final Image normalImgDel = adapter.getLocalImage(iconpath + "del_normal.png");
        final Image hoverImgDel = adapter.getLocalImage(iconpath + "del_hover.png");
        final Image clickImgDel = adapter.getLocalImage(iconpath + "del_pressed.png");
  
        del.setIcon(new ImageIcon(normalImgDel));
        del.setBackground(Color.CYAN);
        del.setHorizontalAlignment(SwingConstants.CENTER);
        del.setVerticalAlignment(SwingConstants.TOP);
        del.setFont(adapter.getGlobalFont("SMALL_FONT"));
        del.setIconTextGap(adapter.getGlobalBaseSize("SPACING"));
        del.setForeground(normal);
        del.setPreferredSize(new Dimension(adapter.getLocalBaseSize("SETNODE_DELBTN_WIDTH"), adapter.getLocalBaseSize("SETNODE_DELBTN_HEIGHT")));
        del.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                tabbedpane.getTablist().getPopupMenu().setVisible(false);
                // Sends "remove" to the same listener list as rename; listeners tell the two
                // actions apart only by the command string.
                fireActionListener("remove");
                del.repaint();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                del.setIcon(new ImageIcon(hoverImgDel));
                del.setForeground(hover);
                del.repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                del.setIcon(new ImageIcon(normalImgDel));
                del.setForeground(normal);
                del.repaint();
            }

            @Override
            public void mousePressed(MouseEvent e) {
                del.setIcon(new ImageIcon(clickImgDel));
                del.setForeground(pressed);
                del.repaint();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                del.setIcon(new ImageIcon(normalImgDel));
                del.setForeground(normal);
                del.repaint();
            }

        });
        menus.add(rename);
        menus.add(del);
    }
    
    /**
     * The waiting indicator is added with the DRAG_LAYER constraint, a higher layer value than the
     * DEFAULT_LAYER used for the tabs.
     */
    private void initComp(){
        waiting = new OWaiting(adapter.getLocalString("Pips_OWating_text"));
        waiting.setVisible(false);
        add(waiting, JLayeredPane.DRAG_LAYER);
        
        initTabbedList();
    }
    
    private void initTabbedList(){
        tabbedpane = new OTabbedPane();
        tabbedpane.setOpaque(false);
        tabbedpane.getModel().setVerticalAlign(OTabbedPaneModel.VerticalAlign.BOTTOM);      
        
        OTabbedList list = tabbedpane.getTablist();
        list.getModel().setItemType(OTabbedListModel.TabbedItemType.FIXED_WIDTH);
        list.getModel().setItemDirectionType(OTabbedListModel.ItemDirectionType.UP);
        list.getModel().setRoundSize(10);
        list.getModel().setHasAddBtn(true);
        list.getModel().setItemSelectedTxtColor(adapter.getGlobalColor("WHITE"));
        list.getModel().setTxtColor(adapter.getGlobalColor("BLACK"));
        list.getModel().setBorderColor(adapter.getGlobalColor("WHITE"));
        list.getModel().setNoSelectBorderColor(new Color(0x33,0x33,0x33));
        list.getModel().setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
        list.getModel().setImageAddBtn("/basic/widget/plus_black.png");
        // These sizes are scaled from the tab list model's own defaults, with integer division: a
        // space of 7 gives a left space of 35 and a bottom space of 3, and an item width of 101
        // becomes 606/5 = 121.
        list.getModel().setLeftSpace(5*list.getModel().getSpace());
        list.getModel().setBottomSpace(list.getModel().getSpace()/2);
        list.getModel().setItemWidth(6*list.getModel().getItemWidth()/5);
        list.getModel().setShowSetBtn(false);     
        
        add(tabbedpane, JLayeredPane.DEFAULT_LAYER);
    }
    
    /**
     * Keeps children in step with the pane because the layout is null. Example: for 900x600 the
     * waiting indicator is placed at (300,200) with size 300x200, and the tabs fill all 900x600.
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        waiting.setBounds(width / 3, height / 3, width / 3,
                height / 3);
        tabbedpane.setBounds(0, 0, width, height);
    }
    
    /**
     * Every table gets the simple renderer set (flag true), and then the listeners registered so
     * far.
     */
    private OIsListPane createTable(){
        final OIsListPane table = new OIsListPane();
        changeTableHeader(table,true);
        tableAddListener(table);
        return table;
    }
    
    @Override
    public synchronized void loadData(Object obj) {
        changeDataShowPane();
        
    }
    
    /**
     * Rebuild order is stop thumbnails, clear the tabs and the map, recolor, build the tables,
     * then restore the selection. Tables are configured before tab colors depend on the current
     * path.
     */
    private synchronized void changeDataShowPane(){
    	// Old tables stop loading thumbnails before they are dropped, so no background loading
    	// keeps working on tables that are no longer shown.
    	Iterator iter = tableMap.entrySet().iterator();
        OIsListPane isListPane = null;
        Map.Entry entry = null;
        while(iter.hasNext()){
        	entry = (Map.Entry) iter.next();
            isListPane = (OIsListPane) entry.getValue();
            isListPane.getModel().stopLoadThumbnail();
        }
    	tabbedpane.clear();
    	tableMap.clear();
    	changetabbedpaneUI();
        // Node 3 must be present for every path, because its children are read before the branch,
        // even though the semantic branch does not use them.
        List<Percnode> labelList = ((Percnode) model.getNodes().get(3)).getChildren();
        Map<String,List<IsView>> isvs = model.getIsViews();
        String oldLabel = null;
        String oldLabelName = null;
        // Node 4 may be absent; oldLabel and oldLabelName then stay null, and the selection step
        // below falls back to the first tab.
        if(model.getNodes().get(4)!=null){
        	oldLabel = ((Percnode) model.getNodes().get(4)).getId();
        	oldLabelName =  ((Percnode) model.getNodes().get(4)).getName();
        }
        // The semantic branch gives one tab keyed by the selected node's id, and a BorderLayout
        // lets its table fill the tab.
        if(PercNodeHelper.isSementicDimension(model.getPath())){
        	tabbedpane.getTablist().getModel().setHasAddBtn(false);  
        	OIsListPane table = createTable();
        	tableMap.put(oldLabel, table);
        	table.addIsList(isvs.get(oldLabel));
        	JPanel pane = new JPanel();
        	pane.setVisible(true);
        	pane.setOpaque(false);
        	pane.setLayout(new BorderLayout());
        	pane.add(table,BorderLayout.CENTER);
        	tabbedpane.addItem(oldLabel, oldLabelName, pane);
        }else{
        	tabbedpane.getTablist().getModel().setHasAddBtn(true);      
        	// Tabs are added in the order of the label children, and each tab id is the node id
        	// that also keys tableMap.
        	for(int i = 0;i < labelList.size();i++){
        		Percnode label = labelList.get(i);
        		String nodeid = label.getId();
        		String labelname = label.getName();
        	
        		final OIsListPane table = createTable();
        		final String id = nodeid;
        		tableMap.put(id, table);
        		List<IsView> isViews = new ArrayList<IsView>();
        		// A label with no view list gets an empty list, so addIsList never receives null
        		// in this branch.
        		if(isvs.get(nodeid)!=null){
        			isViews = isvs.get(nodeid);
        		}
        		table.addIsList(isViews);
        		final JPanel pane = new JPanel();
        		pane.setVisible(true);
        		pane.setOpaque(false);
        		pane.setLayout(null);
        		pane.add(table);
        		// With a null layout the table keeps these bounds, taken from the content panel
        		// size at build time, minus the tab list's bottom space.
        		table.setBounds(0,0,tabbedpane.getContentPanel().getWidth(),tabbedpane.getContentPanel().getHeight()-tabbedpane.getTablist().getModel().getBottomSpace());
        		tabbedpane.addItem(label.getId(), labelname, pane);
        	}
        	// A new popup is built on each rebuild, and the shared menu labels are moved into its
        	// panel.
        	final OPopupMenu menu = new OPopupMenu();
        	menu.getModel().setBackgroundColor(adapter.getLocalColor("LIFE_CARD_SELECTED_COLOR"));
        	JPanel panel = new JPanel();
        	panel.setOpaque(false);
        	panel.setPreferredSize(new Dimension(adapter.getLocalBaseSize("SETNODE_INNERPANEL_WIDTH"), adapter.getLocalBaseSize("SETNODE_INNERPANEL_HEIGHT")));
        	for(int i = 0; i < menus.size(); i++){
        		panel.add(menus.get(i));
        	}
        	menu.add(panel);
        	tabbedpane.getTablist().setPopupMenu(menu);
        }
        final OTabbedList list = tabbedpane.getTablist();
        int index  =0;
    	// Reselects the earlier tab by display name. If that name is not found (a negative index),
    	// or there was no earlier label, the first tab (index 0) is selected.
    	if(oldLabel !=null && oldLabelName!=null){
    		index = list.getItemIndexBySname(oldLabelName);
    		if(index < 0){
    			index = 0;
    		}
    	}   
    	list.setSelectedIndex(index);    	
    }
    
    /**
     * The dimension checks run as life, then information, then semantic, and the first match wins.
     * If the path matches none, all five colors stay null and are passed on as null.
     */
    private void changetabbedpaneUI(){
    	String path = model.getPath();
    	Color selectcolor = null;
    	Color hovercolor = null;
    	Color defaultcolor = null;
    	Color defaultBorderColor = null;
    	Color selectedBorderColor = null;
    	if(PercNodeHelper.isLifeDimension(path)){
    		selectcolor = adapter.getLocalColor("LIFE_CARD_SELECTED_COLOR");
    		hovercolor = adapter.getLocalColor("LIFE_CARD_HOVER_COLOR");
    		defaultcolor = adapter.getLocalColor("LIFE_CARD_DEFAULT_COLOR");
    		defaultBorderColor = new Color(0x91, 0xde, 0xc2);
    		selectedBorderColor = adapter.getLocalColor("LIFE_CARD_SELECTED_BORDER_COLOR");
    	}else if(PercNodeHelper.isInfoCatDimension(path)){
    		selectcolor = adapter.getLocalColor("INFORMATION_CARD_SELECTED_COLOR");
    		hovercolor = adapter.getLocalColor("INFORMATION_CARD_HOVER_COLOR");
    		defaultcolor = adapter.getLocalColor("INFORMATION_CARD_DEFAULT_COLOR");
    		defaultBorderColor = new Color(0x7a, 0xb8, 0xf5);
    		selectedBorderColor = adapter.getLocalColor("INFORMATION_CARD_SELECTED_BORDER_COLOR");
    	}
    	else if(PercNodeHelper.isSementicDimension(path)){
    		selectcolor = adapter.getLocalColor("SEMANTIC_CARD_SELECTED_COLOR");
    		hovercolor = adapter.getLocalColor("SEMANTIC_CARD_HOVER_COLOR");
    		defaultcolor = adapter.getLocalColor("SEMANTIC_CARD_DEFAULT_COLOR");
    		defaultBorderColor = new Color(0xf0, 0xc1, 0x9a);
    		selectedBorderColor = adapter.getLocalColor("SEMANTIC_CARD_SELECTED_BORDER_COLOR");
    	}
    	tabbedpane.getTablist().getModel().setBorderColor(selectedBorderColor);
    	tabbedpane.getTablist().getModel().setNoSelectBorderColor(defaultBorderColor);
    	tabbedpane.getTablist().getModel().setItemHoverBackColor(hovercolor);
    	tabbedpane.getTablist().getModel().setItemNoSelectedBackColor(defaultcolor);
    	tabbedpane.getTablist().getModel().setItemSelectedBackColor(selectcolor);   
    	// The pressed background reuses the hover color rather than a separate one.
    	tabbedpane.getTablist().getModel().setItemPressedBackColor(hovercolor);  
    }
    
    /**
     * Adds one tab for a new label and selects it by display name. It then loads that label's node
     * for the current time period and stores it as node 4, so getSelectedTable and the next
     * loadData treat it as the selected label.
     */
    public void addItem(String id, String label){
    	final OIsListPane table = createTable();
    	Map<String,List<IsView>> isvs = model.getIsViews();
    	List<IsView> isViews = new ArrayList<IsView>();
    	// A label without views gets an empty list, as in the rebuild loop.
    	if(isvs.get(id)!=null){
    		isViews = isvs.get(id);
    	}
    	table.addIsList(isViews);
    	tableMap.put(id, table);
    	final JPanel pane = new JPanel();
    	pane.setVisible(true);
    	pane.setOpaque(false);
    	pane.setLayout(new BorderLayout());
    	pane.add(table, BorderLayout.CENTER);
    	tabbedpane.addItem(id, label, pane);
    	tabbedpane.selectItemBySname(label);
    	
    	String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
        Percnode node = OISEditorProcessor.getPercNode(tpid, id, false, false);
        model.getNodes().put(4, node);
    }
    
    
    /**
     * Closes the list pane, reconfigures its header, renderers, columns and view, and then reopens
     * it. The flag picks the simple renderers with group type 102, or the long ones with group
     * type 100.
     */
    public void changeTableHeader(final OIsListPane table,boolean flag){
    	String path = model.getPath();
    	table.closeListPane();
    	table.setOpaque(false);
    	table.setShowFunctionIcon(false);
        IsListPaneModel panemodel =  table.getModel();
        DetailTablelHeaderRenderer headerRender = new DetailTablelHeaderRenderer();
        headerRender.setPaintSingleLine(true);
        headerRender.setFirstLineColor(new Color(0x55,0x55,0x55));
        headerRender.setSpace(adapter.getGlobalBaseSize("SPACING")*3/2);
        headerRender.setTextSpace(adapter.getGlobalBaseSize("SPACING")*2);
        headerRender.setTextColor(Color.WHITE);
        // The header background follows the same dimension order as the tab colors; an unmatched
        // path leaves the renderer's own default.
        if(PercNodeHelper.isLifeDimension(path)){
        	headerRender.setBgColor(new Color(0x0f,0xae,0x84));
        }else if(PercNodeHelper.isInfoCatDimension(path)){
        	headerRender.setBgColor(new Color(0x0f,0x94,0xd7));
        }else if(PercNodeHelper.isSementicDimension(path)){
        	headerRender.setBgColor(new Color(0xd5,0x91,0x58));
        }
        panemodel.setTableHeaderCellRenderer(headerRender);
        // keys: 0 detail, 12 big icon, 11 middle icon, 10 small icon
        if(flag){
            IsDetailSimpleRenderer detailCellRender = new IsDetailSimpleRenderer();
            detailCellRender.setDoubleRowAlph(0.0f);
            detailCellRender.setSingleRowAlph(0.1f);
        	panemodel.getCellRendererMap().put(0,detailCellRender);
        	panemodel.getCellRendererMap().put(12,new  IsBigIconSimpleRenderer());
        	panemodel.getCellRendererMap().put(11,new  IsMiddleSimpleRenderer());
        	panemodel.getCellRendererMap().put(10,new  IsIconTablelCellRenderer());
        	panemodel.setViewGroupType(102);
        }else{
            IsDetailLongRenderer detailCellRender = new IsDetailLongRenderer();
            detailCellRender.setDoubleRowAlph(0.0f);
            detailCellRender.setSingleRowAlph(0.1f);
        	panemodel.getCellRendererMap().put(0,detailCellRender);
        	panemodel.getCellRendererMap().put(12,new  IsBigIconLongRenderer());
        	panemodel.getCellRendererMap().put(11,new  IsMiddleLongRenderer());
        	panemodel.getCellRendererMap().put(10,new  IsIconTablelCellRenderer());
        	panemodel.setViewGroupType(100);
        }
        
        // The semantic dimension gets five fixed columns, each a map of a field "name" and a
        // localized "sname" header text. Every other path takes its layout template from the model
        // instead.
        if(PercNodeHelper.isSementicDimension(path)){
            List<Map<String,String>> list = new ArrayList<Map<String,String>>();
            Map<String,String> colMap = new HashMap<String,String>();
            colMap.put("name", "localtitle");
            colMap.put("sname", adapter.getLocalString("Pips_TableHeader_Localtitle"));
            list.add(colMap);
            
            colMap = new HashMap<String,String>();
            colMap.put("name", "createdtime");
            colMap.put("sname", adapter.getLocalString("Pips_TableHeader_createdtime"));
            list.add(colMap);
            
            colMap = new HashMap<String,String>();
            colMap.put("name", "updatedtime");
            colMap.put("sname", adapter.getLocalString("Pips_TableHeader_updatedtime"));
            list.add(colMap);
            
            colMap = new HashMap<String,String>();
            colMap.put("name", "dsize");
            colMap.put("sname", adapter.getLocalString("Pips_TableHeader_dsize"));
            list.add(colMap);
            
            colMap = new HashMap<String,String>();
            colMap.put("name", "dformat");
            colMap.put("sname", adapter.getLocalString("Pips_TableHeader_dformat"));
            list.add(colMap);
            
            panemodel.setColumnList(list);
            
        }else{
            panemodel.setLayouttemplate(model.getLayouttpl());
        }
        // Each table opens in view type 12, which is the big-icon renderer key set above.
        panemodel.setCurrentViewType(12);
        table.openListPane();
        table.revalidate();
    }
    
    /**
     * Copies the current contents of both listener lists onto the given table.
     */
    private void tableAddListener(OIsListPane table){
        for(IsListViewListener listener:isListViewListeners){
            table.addIsListViewListener(listener);
        }
        for(IsListPaneModelListener listener:isListPaneModelListeners){
            table.addIsListPaneModelListener(listener);
        }
    }
    
    /**
     * Reaches only tables created afterwards, through the next loadData or addItem.
     */
    public void addIsListViewListener(IsListViewListener listener){
        isListViewListeners.add(listener);
    }
    
    public void addIsListPaneModelListener(IsListPaneModelListener listener){
        isListPaneModelListeners.add(listener);
    }
    
    /**
     * The listener is registered on the tab list itself.
     */
    public void addActionListener(ActionListener listener){
    	if(menus == null){
    		initMenus();
    	}
        tabbedpane.getTablist().addActionListener(listener);
    }
    
    /**
     * Delivers an ActionEvent with this pane as source, id 1 and the given command to each
     * listener in the list that the tab list UI returns from getAddListeners; a null list sends
     * nothing.
     */
    public void fireActionListener(String actionCommand){
        List<ActionListener> listeners = tabbedpane.getTablist().getUI().getAddListeners();
        if(listeners != null){
            for(int i = 0;i < listeners.size();i++){
                listeners.get(i).actionPerformed(new ActionEvent(this,1,actionCommand));
            }
        }
    }
    
    /**
     * Looks the table up by node 4's id. When node 4 is absent the key is the empty string, and
     * the result is null unless the map has a table under that key.
     */
    public OIsListPane getSelectedTable(){
    	String nodeid = "";
    	if(model.getNodes().get(4)!=null){
    		nodeid = ((Percnode) model.getNodes().get(4)).getId();
    	}
    	return tableMap.get(nodeid);
    }
    
    /**
     * The map is keyed by node id, so the argument must be an id rather than a tab's display name.
     */
    public OIsListPane getTableByLabelName(String labelName){
        return tableMap.get(labelName);
    }
    
    public OTabbedPane getTabbedpane() {
        return tabbedpane;
    }

    /**
     * Returns the live field, so any change a caller makes affects later lookups here.
     */
    public Map<String, OIsListPane> getTableMap() {
        return tableMap;
    }

    public OWaiting getWaiting() {
        return waiting;
    }
}
