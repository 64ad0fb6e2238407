/*
 * Shows a collection of file items in a layered Swing pane through a lazily created table view or
 * a single shared icon view, with an error label and an input-blocking waiting panel stacked above
 * them. The FileListPaneModel holds the data, the current and last view type, the sort key and
 * direction, the grouping and registered listeners. The pane listens to that model, and
 * fileListPaneChanged turns each model event into work on the views. That work includes converting
 * items per view, switching the visible view, regrouping and applying thumbnails. Setters such as
 * changeView and changeGroup only write into the model, and popup menus built from the model's
 * sort state send their choices back through actionPerformed.
 */
package com.dordenia.framework.widget.basic.fileList;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.fileList.controller.FileListPaneController;
import com.dordenia.framework.widget.basic.fileList.event.FileListPaneModelEvent;
import com.dordenia.framework.widget.basic.fileList.event.FileListPaneModelListener;
import com.dordenia.framework.widget.basic.fileList.model.FileConverter;
import com.dordenia.framework.widget.basic.fileList.model.FileDataHandler;
import com.dordenia.framework.widget.basic.fileList.model.FileListPaneModel;
import com.dordenia.framework.widget.basic.fileList.util.FileListPaneUtil;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.listView.TableView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.swing.MigLayout;

/**
 * <p>类名称：OFileListPane</p>
 * <p>类描述：文件列表面板</p>
 */
public class OFileListPane extends JLayeredPane implements ComponentListener,FileListPaneModelListener,
		IsListViewListener,ActionListener{

	/**
	 * 自定义模型
	 */
	private FileListPaneModel model;
	
	/**
	 * 控制器
	 */
	private FileListPaneController controller;
	
	/**
	 * 支持视图
	 */
	private List<IListView> viewList;
	
	/**
	 * Full-size panel on layer 200 holding an OWaiting indicator; it starts hidden, and this class
	 * never makes it visible, so it is shown only through getWaiting.
	 */
	private JPanel waiting;
	/**
	 * Full-size opaque white label on layer 150, above the views; showLayer makes it visible, and
	 * this class hides it only at construction.
	 */
	private JLabel error;
	
	
	/**
	 * 空白区域/内容区域菜单
	 */
	private OPopupMenu blankPopupMenu;
	/**
	 * Gates the blank-area menu in isListViewClicked; it starts false, so right-clicks on blank
	 * space show nothing until it is enabled.
	 */
	private boolean showBlankPopupMenu;
	
	private OPopupMenu contentPopupMenu;
	private boolean showContentPopupMenu;
	
	/**
	 * 排序菜单
	 */
	private OPopupMenu sortPopupMenu;
	
	/**
	 * 视图类型菜单
	 */
	private OPopupMenu viewTypePopupMenu;
	
	/**
	 * Passed to the IconView when it is created and by setShowFunctionIcon; openListPane sets the
	 * field to true without touching an existing IconView.
	 */
	private boolean showFunctionIcon;
	
	
	/**
	 * Starts with a fresh model, so the pane owns its data from the start.
	 */
	public OFileListPane(){
		this(new FileListPaneModel());
	}
	
	/**
	 * The pane registers as model listener before initComponents, so any event raised by the
	 * changeView and changeGroup calls there reaches fileListPaneChanged.
	 */
	public OFileListPane(FileListPaneModel model){
		setOpaque(false);
		this.model = model;
		this.controller = new FileListPaneController(this,model);
		this.model.addFileListPaneModelListener(this);
		initComponents();
	}
	
	private void initComponents(){
		// 添加组件监听器
		addComponentListener(this);
		// Views are appended only by createViewByType, and only after a type lookup fails, so the
		// list holds at most one TableView and one IconView.
		viewList = new ArrayList<IListView>();
		waiting = new JPanel();
		waiting.setOpaque(false);
		// The 30/40/30 column and row split leaves a centred middle cell, which "cell 1 1" fills
		// with the indicator.
		waiting.setLayout(new MigLayout("", "[30%][40%,center][30%]",
				"[30%][40%,center][30%]"));
		waiting.setPreferredSize(waiting.getMinimumSize());
		// 空监听器用于拦截等待层下方的鼠标和键盘事件
		waiting.addMouseListener(new MouseAdapter() {

		});
		// The empty mouse, motion and key listeners make the waiting panel the target of input
		// events, so the views underneath do not receive them while it is visible.
		waiting.addMouseMotionListener(new MouseMotionAdapter() {
		});
		waiting.addKeyListener(new KeyAdapter() {
		});
		// Turning off focus traversal keys stops Tab from moving focus out of the panel, which
		// takes focus whenever it is shown.
		waiting.setFocusTraversalKeysEnabled(false);
		waiting.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent evt) {
				((JComponent) evt.getSource()).requestFocusInWindow();
			}
		});
		//等待状态
		OWaiting wait = new OWaiting(UIAdapterUtil.getInstance().getGlobalString("Widget_Wait_Loading")); //$NON-NLS-1$
		waiting.add(wait,"cell 1 1");
		waiting.setVisible(false);
		
		error = new JLabel(UIAdapterUtil.getInstance().getGlobalString("Widget_Warn_Error")); //$NON-NLS-1$
		error.setHorizontalAlignment(JLabel.CENTER);
		error.setOpaque(true);
		error.setBackground(Color.WHITE);
		error.setVisible(false);
		
		// 菜单
		blankPopupMenu = new OPopupMenu();
		showBlankPopupMenu = false;
		contentPopupMenu = new OPopupMenu();
		showContentPopupMenu = true;
		sortPopupMenu = new OPopupMenu();
		viewTypePopupMenu = new OPopupMenu();
		showFunctionIcon = false;
		
		// Writes the model's own current view type and group type back into the model, so the pane
		// starts in the state the model already holds.
		changeView(model.getCurrentViewType());
		changeGroup(model.getViewGroupType());
		// The pane is passed as ActionListener, so choices from all three menus arrive in
		// actionPerformed.
		FileListPaneUtil.createBlankPopuMenu(blankPopupMenu, model.getSortKey(),
				model.getSortType(), model.getColumnList(),this);
		FileListPaneUtil.createSortPopuMenu(sortPopupMenu, model.getSortKey(),
				model.getSortType(), model.getColumnList(),this);
		FileListPaneUtil.createViewTypePopuMenu(viewTypePopupMenu,this);
		// Layer order is views 100, error 150, waiting 200, so the waiting panel covers the error
		// label and both cover the views.
		add(waiting, Integer.valueOf(200));
		add(error, Integer.valueOf(150));
	}
	
	public void closeListPane() {

		// Thumbnail loading is stopped before the model is reset, so a running load does not write
		// into data that is being cleared.
		model.stopLoadThumbnail();
		model.reSetModel();
		// The three generated menus are emptied so that openListPane can rebuild them;
		// contentPopupMenu is left as it is.
		blankPopupMenu.removeAll();
		sortPopupMenu.removeAll();
		viewTypePopupMenu.removeAll();
		// Views stay in viewList and stay on the pane, only emptied and hidden, so openListPane
		// can rebuild them instead of creating new ones.
		for (int i = 0; i < viewList.size(); i++) {
			IListView view = viewList.get(i);
			view.clearDatas();
			view.clearStructure();
			((Component) view).setVisible(false);
		}
	}

	/**
	 * 重新打开文件浏览组件,重新建立view的结构和菜单
	 */
	public void openListPane() {
		// Only the field changes here; an existing IconView keeps its setting, while views created
		// later take the new value.
		showFunctionIcon = true;
		for (int i = 0; i < viewList.size(); i++) {
			// Rebuilds each view's structure from the model's current column list, which may have
			// changed while the pane was closed.
			viewList.get(i).reBuildStructure(model.getColumnList());
		}
		changeView(model.getCurrentViewType());
		changeGroup(model.getViewGroupType());
		FileListPaneUtil.createBlankPopuMenu(blankPopupMenu, model.getSortKey(),
				model.getSortType(), model.getColumnList(),this);
		FileListPaneUtil.createSortPopuMenu(sortPopupMenu, model.getSortKey(),
				model.getSortType(), model.getColumnList(),this);
		FileListPaneUtil.createViewTypePopuMenu(viewTypePopupMenu,this);
		tableRequestFocus();
	}

	
	public void tableRequestFocus(){
		// Does nothing when no view has yet been created for the current type, or when the type is
		// neither table nor icon.
		IListView view = getViewByType(model.getCurrentViewType());
		if(view instanceof TableView){
			TableView tableView = (TableView)view;
			tableView.getTable().requestFocus();
			tableView.getTable().revalidate();
			tableView.getTable().repaint();
		}else if(view instanceof IconView){
			IconView iconView = (IconView)view;
			iconView.getTable().requestFocus();
			iconView.getTable().revalidate();
			iconView.getTable().repaint();
		}
	}
	
	public void showLayer() {
		// The label lies on layer 150, above every view, so making it visible covers the list
		// until it is hidden again.
		error.setVisible(true);
		revalidate();
		repaint();
	}
	
	public FileListPaneModel getModel() {
		return model;
	}
	public void setModel(FileListPaneModel model) {
		// Detaches from the old model first, so that model's events no longer reach this pane.
		this.model.removeFileListPaneModelListener(this);
		this.model = model;
		this.controller = new FileListPaneController(this,model);
		this.model.addFileListPaneModelListener(this);
		// Existing TableViews get the new controller as row sorter listener; their data is not
		// reconverted from the new model here.
		for (int i = 0; i < viewList.size(); i++) {
			if (viewList.get(i) instanceof TableView) {
				((TableView)viewList.get(i)).addRowSorterListener(controller);
			}
		}
	}
	
	/**
	 * Views, the error label and the waiting panel always fill the whole pane.
	 */
	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		for (int i = 0; i < viewList.size(); i++) {
			IListView view = viewList.get(i);
			((Component)view).setBounds(0, 0, width, height);
		}
		waiting.setBounds(0, 0,width,height);
		error.setBounds(0, 0, width, height);
	}
	
	/**
	 * The pane registers itself as component listener, but all four callbacks are empty; child
	 * sizing happens in setBounds.
	 */
	@Override
	public void componentResized(ComponentEvent e) {
		
	}
	@Override
	public void componentMoved(ComponentEvent e) {
		
	}
	@Override
	public void componentShown(ComponentEvent e) {
		
	}
	@Override
	public void componentHidden(ComponentEvent e) {
		
	}
	
	public void addIsListViewListener(IsListViewListener listener) {

		// The listener is also stored in the model, because createViewByType adds every stored
		// listener to views it creates later.
		model.addIsListViewListener(listener);
		for (int i = 0; i < viewList.size(); i++) {
			IListView view = viewList.get(i);
			view.addIsListViewListener(listener);
		}
	}

	public void removeIsListViewListener(IsListViewListener listener) {

		model.removeIsListViewListener(listener);
		for (int i = 0; i < viewList.size(); i++) {
			IListView view = viewList.get(i);
			view.removeIsListViewListener(listener);
		}
	}
	
	public void addFileListPaneModelListener(FileListPaneModelListener l) {
		model.addFileListPaneModelListener(l);
	}

	public void removeFileListPaneModelListener(FileListPaneModelListener l) {
		model.removeFileListPaneModelListener(l);
	}

	@Override
	public void addKeyListener(KeyListener l) {
		// Overrides Component.addKeyListener without calling super, so the pane itself never gets
		// the listener. The model keeps it for views created later, and every existing view gets
		// it now.
		model.addKeyListener(l);
		for (int i = 0; i < viewList.size(); i++) {
			IListView view = viewList.get(i);
			view.addKeyListener(l);
		}
	}

	@Override
	public void removeKeyListener(KeyListener l) {
		// Mirrors addKeyListener: removes from the model's stored list and from each existing
		// view, not from the pane.
		model.removeKeyListener(l);
		for (int i = 0; i < viewList.size(); i++) {
			IListView view = viewList.get(i);
			view.removeKeyListener(l);
		}
	}
	
	@Override
	public void fileListPaneChanged(FileListPaneModelEvent event){
		//增加单个文件
		if(event.getEventID() == FileListPaneModelEvent.FILEVIEW_ADD){
			// Each view gets its own converted data, because FileConverter builds a different
			// view-data form for table and icon views.
			Object obj = event.getData();
			if(obj != null){
				//遍历视图来添加文件
				for (int i = 0; i < viewList.size(); i++) {
					Object viewData = FileConverter.convertToViewData(obj, viewList.get(i));
					viewList.get(i).addViewData(viewData);
					if(viewList.get(i) instanceof IconView){
						// Thumbnails are requested only for the icon view's newly changed data,
						// since the table view shows no big icons.
						model.startLoadThumbnail(viewList.get(i).getChangedViewDatas());
					}
				}
			}
		}else if(event.getEventID() == FileListPaneModelEvent.FILEVIEW_UPDATE){
			Object obj = event.getData();
			FileItem file = null;
			// Data that is not a FileItem is ignored for updates and deletes, because the row
			// index is looked up by file.
			if(obj instanceof FileItem){
				file = (FileItem)obj;
			}
			if(file != null){	
				for (int i = 0; i < viewList.size(); i++) {
					Object viewData = FileConverter.convertToViewData(obj, viewList.get(i));
					// The index is looked up separately in each view, because the two views can
					// order the same items differently.
					int index = FileConverter.getIndexByFile(file, viewList.get(i));
					viewList.get(i).updateViewData(viewData,index);
					if(viewList.get(i) instanceof IconView){
						model.startLoadThumbnail(viewList.get(i).getChangedViewDatas());
					}
				}
			}
		}else if(event.getEventID() == FileListPaneModelEvent.FILEVIEW_DELETE){
			Object obj = event.getData();
			FileItem file = null;
			if(obj instanceof FileItem){
				file = (FileItem)obj;
			}
			if(file != null){
				//遍历视图来删除文件
				for (int i = 0; i < viewList.size(); i++) {
					int index = FileConverter.getIndexByFile(file, viewList.get(i));
					viewList.get(i).deleteViewData(index);
				}
			}
		}else if(event.getEventID() == FileListPaneModelEvent.LISTVIEW_CHANGE){
			// The selection is read from the previous view before any switch, so it can be
			// restored by id in the new one.
			int lastViewType = model.getLastViewType();
			IListView lastView = getViewByType(lastViewType);
			List<String> ids = new ArrayList<String>();
			//记录原视图的选中项
			if(lastView != null){
				List<BasicViewData> selectedItems = lastView.getSelectedItems();
				if(selectedItems != null && !selectedItems.isEmpty()){
					Iterator<BasicViewData> it = selectedItems.iterator();
					while(it.hasNext()){
						BasicViewData basicViewData = it.next();
						ids.add(basicViewData.getId());
					}
				}
			}
			// The new type arrives as event data and is parsed from its string form. Both icon
			// sizes map to the same IconView. For example, moving from icon_big to icon_middle
			// finds the existing IconView, resizes it through changeView, restores its own
			// selection, then hides and shows it again, so it stays visible.
			int newType = Integer.valueOf(event.getData().toString());
			IListView view = getViewByType(newType);
			if(view == null){
				// Views are created only here, the first time a type without a view is selected.
				view = createViewByType(newType);
			}
			// Renderers are installed on every switch, so a renderer added to the model after the
			// view was created still takes effect.
			installCellRenderer(newType,view);
			if( view instanceof TableView){
				TableView tableView = (TableView)view;
				// Sorting is skipped when the view already has the model's key and direction,
				// which avoids a needless reorder on every switch.
				if(!model.getSortKey().equals(tableView.getViewModel().getSortKey()) || 
						model.getSortType() != tableView.getViewModel().getSortType()){
					tableView.sortView(model.getSortKey(),model.getSortType());
				}
			}else if(view instanceof IconView){
				IconView iconView = (IconView)view;
				if(!model.getSortKey().equals(iconView.getViewModel().getSortKey()) || 
						model.getSortType() != iconView.getViewModel().getSortType()){
					iconView.sortView(model.getSortKey(),model.getSortType());
				}
				iconView.changeView(newType);
			}
			// Selection is cleared and then restored by id, because row positions differ between
			// views.
			view.clearSelection();
			if(lastView != null ){
				if( view instanceof IconView){
					IconView iconView = (IconView)view;
					if(ids != null && !ids.isEmpty()){
						iconView.getTable().setSelectedItems(ids);
					}
				} else if( view instanceof TableView){
					TableView tableView = (TableView)view;
					if(ids != null && !ids.isEmpty()){
						tableView.getTable().setSelectedItems(ids);
					}
				}
				((Component)lastView).setVisible(false);
			}
			((Component)view).setVisible(true);
			// Raises the view within layer 100, so it stays below the error label and the waiting
			// panel.
			moveToFront((Component)view);
			tableRequestFocus();
			revalidate();
			repaint();
		}else if(event.getEventID() == FileListPaneModelEvent.LISTVIEW_GROUP){
			// Grouping is applied to every created view, not only the visible one, so a later
			// switch shows the same grouping.
			int groupType = Integer.valueOf(event.getData().toString());
			for (int i = 0; i < viewList.size(); i++) {
				if(viewList.get(i) instanceof TableView){
					TableView tableView = (TableView)viewList.get(i);
					tableView.getViewModel().setViewGroupType(groupType);
					// Re-sorts with each view's own existing key and direction, so rows are
					// regrouped without changing the sort order.
					tableView.sortView(tableView.getViewModel().getSortKey(), tableView.getViewModel().getSortType());
					tableView.getModel().fireTableDataChanged();
				}else if(viewList.get(i) instanceof IconView){
					IconView iconView = (IconView)viewList.get(i);
					iconView.getViewModel().setViewGroupType(groupType);
					iconView.sortView(iconView.getViewModel().getSortKey(),iconView.getViewModel().getSortType());
					iconView.getModel().fireTableDataChanged();
					// The icon view also recalculates row heights after regrouping.
					iconView.getTable().refreshRowHeight();
				}
			}
		}else if(event.getEventID() == FileListPaneModelEvent.THUMBNAIL_UPDATE){
			// The thumbnail work is queued on the Swing event thread, where it changes view data
			// and repaints.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					Map<String, Image> thumbnailMap = model.getThumbnailMap();
					BasicViewData [] datas = model.getChangedDatas();
					// 将图标设置给对应的ViewData
					if(datas != null && datas.length > 0){
						for (int i = 0; i < datas.length; i++) {
							// Every changed entry is cast to IconTableData, so the changed data
							// must come from the icon view.
							IconTableData data = (IconTableData) datas[i];
							if (thumbnailMap.get(data.getId()) != null) {
								data.setBigIcon(thumbnailMap.get(data.getId()));
								// A thumbnail is removed from the map once it is applied, so later
								// changed-data batches do not set it again.
								thumbnailMap.remove(data.getId());
							}
						}
					}
					model.setFinish(true);
					if(getCurrentView() instanceof IconView){
						IconView  iconView = (IconView)getCurrentView();
						iconView.repaint();
					}
				}
			});
		}else if(event.getEventID() == FileListPaneModelEvent.MULTIPLE_CHOOSE){
			// Boolean.valueOf gives true only for the text "true" in any letter case, so any other
			// data turns multiple choice off.
			boolean multi = Boolean.valueOf(event.getData().toString());
			for (int i = 0; i < viewList.size(); i++) {
				viewList.get(i).setMultiChoose(multi);
			}
		}else if(event.getEventID() == FileListPaneModelEvent.FILEVIEW_SHOWMSG){
			Object obj = event.getData();
			String showMsg = (String)obj;
			// A null or empty message adds nothing; otherwise each view gets one converted message
			// row.
			if(showMsg != null && !showMsg.isEmpty()){
				for (int i = 0; i < viewList.size(); i++) {
					Object viewData = FileConverter.convertToViewData(showMsg, viewList.get(i));
					viewList.get(i).addViewData(viewData);
				}
			}
		}
	}
	
	/**
	 * 根据类型创建视图
	 * @param viewType
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	private IListView createViewByType(int viewType){
		IListView view = null;
		// The table type maps to TableView, and the inclusive range from ListView_icon_small to
		// ListView_icon_bigp1 maps to IconView.
		if(viewType == IListView.ListView_table){
			view = new TableView(model.getColumnList());
			view.setViewDataHandler(new FileDataHandler());
			((TableView)view).addRowSorterListener(controller);
			((TableView)view).getViewModel().setViewGroupType(model.getViewGroupType());
		}else if(viewType >= IListView.ListView_icon_small && viewType <= IListView.ListView_icon_bigp1){
			view = new IconView(viewType,model.getColumnList());
			view.setViewDataHandler(new FileDataHandler());
			((IconView)view).setShowFunctionIcon(showFunctionIcon);
			((IconView)view).getViewModel().setViewGroupType(model.getViewGroupType());
		}
		// The new view fills the pane on layer 100, the same bounds that setBounds gives existing
		// views.
		if(view != null){
			((Component)view).setBounds(0,0,this.getWidth(),this.getHeight());
			//把View添加到UI渲染面板里面
			add((Component)view, Integer.valueOf(100));
			//记录创建的视图
			viewList.add(view);
		}
		//为类型的视图绑定鼠标点击事件
		view.addIsListViewListener(this);
		//为view添加开发自定义监听器
		for (int i = 0; i < model.getListViewListenerList().size(); i++) {
			view.addIsListViewListener(model.getListViewListenerList().get(i));
		}
		//为view添加键盘事件
		for (int i = 0; i < model.getKeyListeners().size(); i++) {
			view.addKeyListener(model.getKeyListeners().get(i));
		}
		
		//转换数据
		Object viewData = FileConverter.convertToViewData(model.getDataList(), view);
		//模型中有数据的时候,开启缩略图加载功能,并添加视图数据和调用刷新视图
		if(!((List)viewData).isEmpty()){
			// The whole model list is loaded at creation; when it is empty, the model's message,
			// if it is not empty, is shown as a row instead.
			view.addViewData(viewData);
			if(view instanceof IconView){
				model.startLoadThumbnail(view.getChangedViewDatas());
			}
		}else{//提示信息
			//提示信息不为空的时候才进行生成数据
			if(model.getShowMsg() != null && !model.getShowMsg().isEmpty()){
				viewData = FileConverter.convertToViewData(model.getShowMsg(), view);
				view.addViewData(viewData);
			}
		}
		// Multiple choice is copied from the model, because a MULTIPLE_CHOOSE event fired before
		// this view existed never reached it.
		view.setMultiChoose(model.isMultiChoose());
		return view;
	}
	
	public List<IListView> getViewList() {
		return viewList;
	}

	/**
	 * 添加单个文件
	 * @param file void
	 */
	public void addFile(FileItem file){
		model.addFile(file);
	}
	
	/**
	 * 添加集合文件
	 * @param list
	 */
	public void addFileList(List<FileItem> list) {
		model.addFileList(list);
	}
	
	public void sheErrorMsg(String msg) {
		
	}

	public void showWaitingMsg(String msg) {
		
	}
	
	/**
	 * 改变显示类型
	 * @param viewType the viewType to set
	 */
	public void changeView(int viewType){
		// Only the model is changed here; the views are created and shown in fileListPaneChanged
		// when a LISTVIEW_CHANGE event arrives.
		model.setCurrentViewType(viewType);
	}

	/**
	 * 改变分组状态
	 * @param groupType
	 */
	public void changeGroup(int groupType){
		model.setViewGroupType(groupType);
	}
	
	public void setMultiChoose(boolean multiple){
		model.setMultiChoose(multiple);
	}
	
	public IListView getCurrentView() {
		// Returns null when the type is neither table nor icon, or when no view of that class has
		// been created yet.
		int curType = model.getCurrentViewType();
		if(curType == IListView.ListView_table){
			return getViewByClass(TableView.class);
		}else if(curType >= IListView.ListView_icon_small && curType <= IListView.ListView_icon_bigp1){
			return getViewByClass(IconView.class);
		}
		return null;
	}
	
	public IListView getViewByType(int type){
		if(type == IListView.ListView_table){
			return getViewByClass(TableView.class);
		}else if(type >= IListView.ListView_icon_small && type <= IListView.ListView_icon_bigp1){
			return getViewByClass(IconView.class);
		}
		return null;
	}
	
	/**
	 * 安装表格的渲染器
	 * @param view void
	 */
	private void installCellRenderer(int viewType,IListView view){
		if(viewType == IListView.ListView_table){
			// Renderers are keyed by view type, so each icon size can have its own renderer while
			// the single IconView is shared.
			Map<Integer,TableCellRenderer> cellMap = model.getCellRendererMap();
			if(cellMap.get(viewType) != null){
				((TableView)view).setCellRenderer(cellMap.get(viewType));
			}
			// Only the table view takes a header renderer; it is skipped when the model has none.
			TableCellRenderer tableHeaderCellRenderer = model.getTableHeaderCellRenderer();
			if(tableHeaderCellRenderer != null){
				((TableView)view).setHeaderCellRenderer(tableHeaderCellRenderer);
			}
		}else if(viewType >= IListView.ListView_icon_small && viewType <= IListView.ListView_icon_bigp1){
			Map<Integer,TableCellRenderer> cellMap = model.getCellRendererMap();
			if(cellMap.get(viewType) != null){
				((IconView)view).setCellRenderer(viewType, cellMap.get(viewType));
			}
		}
	}
	
	/**
	 * 根据类型返回视图
	 * @param clazz
	 * @return IListView
	 */
	private IListView getViewByClass(Class clazz){
		// Uses exact class equality, so a subclass of TableView or IconView would not be found.
		for (int i = 0; i < viewList.size(); i++) {
			if(viewList.get(i).getClass().equals(clazz)){
				return viewList.get(i);
			}
		}
		return null;
	}
	
	public int getCurrentViewType() {
		return model.getCurrentViewType();
	}

	public OPopupMenu getBlankPopupMenu(){
		return blankPopupMenu;
	}
	
	public OPopupMenu getContentPopupMenu(){
		return contentPopupMenu;
	}

	@Override
	public void isListViewClicked(IsListViewEvent event) {
		// The event IDs from RIGHT_CLICK_CELL to RIGHT_DBLCLICK_BLANK, inclusive, count as right
		// clicks. Only a view reporting BLANK_MENU opens a menu, placed at the event's point
		// relative to the current view.
		if(event.getEventID() >= IsListViewEvent.RIGHT_CLICK_CELL && event.getEventID() <= IsListViewEvent.RIGHT_DBLCLICK_BLANK){
			IListView view = (IListView)event.getSource();
			//空白区域
			if(view.getPopuMenuType() == IListView.BLANK_MENU && showBlankPopupMenu){
				blankPopupMenu.show((Component)getCurrentView(), event.getMenuPoint().x, event.getMenuPoint().y);
			}
		}
	}
	
	
	public List<FileItem> getSelectedFiles() {
		IListView view = getCurrentView();
		// The current view's selected view data is turned back into FileItems by FileConverter.
		List list = view.getSelectedItems();
		return FileConverter.getFileListByViewData(list, view);
	}

	public boolean isShowBlankPopupMenu() {
		return showBlankPopupMenu;
	}

	public void setShowBlankPopupMenu(boolean showBlankPopupMenu) {
		this.showBlankPopupMenu = showBlankPopupMenu;
	}

	public boolean isShowContentPopupMenu() {
		return showContentPopupMenu;
	}

	public void setShowContentPopupMenu(boolean showContentPopupMenu) {
		this.showContentPopupMenu = showContentPopupMenu;
	}
	
	public void setShowFunctionIcon(boolean showFunctionIcon) {
		this.showFunctionIcon = showFunctionIcon;
		for (int i = 0; i < viewList.size(); i++) {
			if(viewList.get(i) instanceof IconView){
				((IconView)viewList.get(i)).setShowFunctionIcon(showFunctionIcon);
				// At most one IconView exists, so the loop ends at the first one.
				break;
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		//设置图标视图
		if(e.getActionCommand().equals("ICON_BIG")){
			changeView(IListView.ListView_icon_big);
		}else if(e.getActionCommand().equals("ICON_MIDDLE")){
			changeView(IListView.ListView_icon_middle);
		}else if(e.getActionCommand().equals("TABLE")){
			changeView(IListView.ListView_table);
		}else if(e.getActionCommand().contains("_ASC") ||  e.getActionCommand().contains("_DESC")){
			String command = e.getActionCommand();
			// The key is the text before the first underscore. For example, "name_DESC" gives key
			// "name" and descending order, but "file_size_ASC" gives key "file".
			String sortKey = command.substring(0,command.indexOf("_"));
			int sortType = command.contains("_ASC") ? IListView.SORT_ASCENDING : IListView.SORT_DESCENDING;
			model.setSortKey(sortKey);
			model.setSortType(sortType);
			// Every created view is re-sorted, not only the visible one, so a later switch already
			// shows the new order.
			for (int i = 0; i < viewList.size(); i++) {
				IListView view = viewList.get(i);
				if( view instanceof TableView){
					TableView tableView = (TableView)view;
					if(!model.getSortKey().equals(tableView.getViewModel().getSortKey()) || 
							model.getSortType() != tableView.getViewModel().getSortType()){
						tableView.sortView(model.getSortKey(),model.getSortType());
					}
				}else if(view instanceof IconView){
					IconView iconView = (IconView)view;
					if(!model.getSortKey().equals(iconView.getViewModel().getSortKey()) || 
							model.getSortType() != iconView.getViewModel().getSortType()){
						iconView.sortView(model.getSortKey(),model.getSortType());
					}
				}
			}
			// Both menus that list sort options update their marked entries to match the new key
			// and direction.
			FileListPaneUtil.handleSortPopuMenuStatus(blankPopupMenu, model.getSortKey(),model.getSortType());
			FileListPaneUtil.handleSortPopuMenuStatus(sortPopupMenu, model.getSortKey(),model.getSortType());
		}
	}

	public OPopupMenu getSortPopupMenu() {
		return sortPopupMenu;
	}

	public OPopupMenu getViewTypePopupMenu() {
		return viewTypePopupMenu;
	}

	/**
	 * Returns the panel itself, so callers can show or hide it; it already fills the pane through
	 * setBounds.
	 */
	public JPanel getWaiting() {
		return waiting;
	}
}
