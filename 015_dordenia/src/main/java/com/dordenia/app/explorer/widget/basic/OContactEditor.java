/*
 * Swing text component that edits a list of contact entries by holding an OContactEditorModel and
 * wiring one OContactEditorController to it. The controller serves as the model's change listener,
 * the editor change listener and the key, mouse, wheel and focus listener, and it also listens to
 * the scrollbar, the popup menus and the OISEditorProcessor contacts callback. The component
 * itself mostly forwards: size changes go to the model and the vertical scrollbar, and caret and
 * view queries read model coordinates. The update methods find the inner block with the matching
 * id, copy the new contact data into it, drop it if the model reports a repeat, re-lay out and
 * fire a change. Call closeEditor when the editor is discarded so the processor stops calling its
 * controller.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.controller.DefaultRelationContactChangeHandler;
import com.dordenia.app.explorer.widget.basic.controller.OContactEditorController;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeListener;
import com.dordenia.app.explorer.widget.basic.event.RelationContactChangeHandler;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorEditType;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorModel;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorScrollType;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.basic.plaf.OContactEditorUI;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.PersonDataLoader;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.controller.DataLoader;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JToolTip;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * 联系人编辑器
 */
public class OContactEditor extends JTextComponent {

	/**
	 * Key returned by getUIClassID, which Swing's UIManager uses to pick the look-and-feel
	 * delegate; getUI casts that delegate to OContactEditorUI.
	 */
	private static final String uiClassID = "OContactEditorUI";

	/**
	 * 联系人编辑器模型
	 */
	private OContactEditorModel model;

	/**
	 * 联系人编辑器控制器
	 */
	private OContactEditorController controller;

	/**
	 * 滚动条
	 */
	private OScrollBar scrollbar;
	/**
	 * 查询列表
	 */
	private OItemsShowMenu menuQuery;
	/**
	 * 切换类型列表
	 */
	private OItemsShowMenu menuSwitch;

	/**
	 * 默认数据加载器
	 */
	private DataLoader<OContactItem> dataLoaderDefault;
	
	/**
	 * 附加数据生成器，比如使用者，可以追加一些额外的item
	 */
	private DataLoader<OContactItem> dataLoaderAttach;
	
	/**
	 * 关联数据变更通知器，比如流向使用者，可以关联流程使用者和流程办理人，做一些关联处理
	 */
	private RelationContactChangeHandler relationContactChangeHandler;

	/**
	 * 构造函数
	 */
	public OContactEditor() {
		// Defaults to an editable editor in NAME mode with horizontal scrolling, so no vertical
		// scrollbar is created.
		this(OContactEditorEditType.EDIT, OContactEditorMode.NAME,
				OContactEditorScrollType.SCROLL_X);
	}

	/**
	 * 构造函数，人/部门
	 * 
	 * @param contactEditorMode
	 */
	public OContactEditor(OContactEditorMode contactEditorMode) {
		this(OContactEditorEditType.EDIT, contactEditorMode,
				OContactEditorScrollType.SCROLL_X);
	}

	/**
	 * 构造函数
	 * 
	 * @param contactEditorType
	 *            编辑类型: 编辑/只读
	 * @param contactEditorMode
	 *            模式: 人/部门
	 * @param contactEditorScrollType
	 *            X轴滚动/Y轴滚动
	 */
	public OContactEditor(
			OContactEditorEditType contactEditorType,
			OContactEditorMode contactEditorMode,
			OContactEditorScrollType contactEditorScrollType) {
		super();
		// The model is built first because the controller takes it, and the controller must exist
		// before any of the listener registrations below.
		model = new OContactEditorModel(contactEditorType, contactEditorMode,
				contactEditorScrollType);
		controller = new OContactEditorController(this, model);// 需此先
		model.addChangeListener(controller);
		addOContactEditorChangeListener(controller);
		addKeyListener(controller);
		addMouseListener(controller);
		addMouseMotionListener(controller);
		addMouseWheelListener(controller);
		addFocusListener(controller);

		// Only non-horizontal scroll types get a scrollbar; with SCROLL_X the field stays null,
		// setBounds and resetScrollBar check the same scroll type before touching it, and
		// getScrollbar returns null.
		if (contactEditorScrollType != OContactEditorScrollType.SCROLL_X) {
			scrollbar = new OScrollBar(1);// 垂直滚动条

			// Starting range is 0..100 with extent 10; resetScrollBar later rescales the current
			// value against this maximum of 100.
			scrollbar.setValues(0, 10, 0, 100);

			scrollbar.addAdjustmentListener(controller);// 此后
			add(scrollbar);
		}

		// Transparent, borderless and with no layout manager, so the UI delegate does the painting
		// and the scrollbar keeps exactly the bounds setBounds gives it.
		setOpaque(false);
		setBorder(null);
		setLayout(null);

		// 系统联人回调
		OISEditorProcessor.addContactsListener(controller);
		
		//默认关联数据变更处理器
		this.relationContactChangeHandler = new DefaultRelationContactChangeHandler();
		
		//默认数据加载器
		this.dataLoaderDefault = new PersonDataLoader(contactEditorMode);
	}

	/**
	 * A zero width or height skips the model update, so the model keeps its last non-empty size.
	 * Otherwise the model learns the new size, the vertical scrollbar is pinned as a 13-pixel
	 * strip along the right edge, and resetScrollBar recomputes its range; for example w=300,
	 * h=120 places it at x=287, y=0, 13 by 120.
	 */
	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		if (w == 0 || h == 0)
			return;
		model.setCompSize(w, h);

		if (model.getContactEditorScrollType() != OContactEditorScrollType.SCROLL_X) {
			scrollbar.setBounds(w - 13, 0, 13, h);
		}
		resetScrollBar();

		return;
	}

	/**
	 * Treats pos as a horizontal pixel offset, not a character index, and returns a zero-width
	 * rectangle at that x spanning the model's height.
	 */
	@Override
	public Rectangle modelToView(int pos) throws BadLocationException {
		return new Rectangle(pos, 0, 0, model.getHeight());
	}

	/**
	 * Caret x in view coordinates: the model's caret x minus the horizontal view offset, so a
	 * caret at 250 with the view scrolled to 100 gives 150.
	 */
	@Override
	public int getCaretPosition() {
		return model.getMcpos().x - model.getMviewX();
	}

	/**
	 * Listeners are stored in the model, so they belong to the model object rather than to this
	 * component.
	 */
	public synchronized void addOContactEditorChangeListener(
			OContactEditorChangeListener listener) {
		model.addOContactEditorChangeListener(listener);
	}

	public synchronized void removeOContactEditorChangeListener(
			OContactEditorChangeListener listener) {
		model.removeOContactEditorChangeListener(listener);
	}

	/**
	 * Nothing happens for horizontal scrolling. When the requested content height fits in the
	 * visible height, the model hides the bar and resets its offset to 0. Otherwise the current
	 * value is rescaled to the new content height so the thumb keeps its relative position, with
	 * the visible height as extent and 0..requestHeight as range; for example value 20 of maximum
	 * 100 with requestHeight 400 becomes 20/100*400 = 80.
	 */
	public void resetScrollBar() {
		if (model.getContactEditorScrollType() == OContactEditorScrollType.SCROLL_X) {
			return;
		}

		int requestHeight = model.getRequestHeight();
		int viewHeight = this.getHeight();

		if (requestHeight <= viewHeight) {
			model.setShowScrollBarY(false);
			model.setScrollY(0);
			scrollbar.setVisible(false);
		} else {
			int oldMaxVal = scrollbar.getMaximum();
			Double val = scrollbar.getValue() * 1.0 / oldMaxVal * requestHeight;
			scrollbar.setValues(val.intValue(), viewHeight, 0, requestHeight);

			model.setShowScrollBarY(true);
			scrollbar.setVisible(true);
		}
		return;
	}

	public OScrollBar getScrollbar() {
		return scrollbar;
	}

	public void setUI(OContactEditorUI ui) {
		super.setUI(ui);
	}

	@Override
	public OContactEditorUI getUI() {
		return (OContactEditorUI) ui;
	}

	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	/**
	 * Returns the tooltip supplied by LocalResCache instead of a new JToolTip.
	 */
	@Override
	public JToolTip createToolTip() {
		JToolTip tooltip = LocalResCache.getInstance().getTip();
		return tooltip;
	}

	/**
	 * Puts the tooltip 22 pixels below the mouse point.
	 */
	@Override
	public Point getToolTipLocation(MouseEvent e) {
		Point mpt = e.getPoint();
		return new Point(mpt.x, mpt.y + 22);
	}

	/**
	 * 获取模型
	 * 
	 * @return
	 */
	public OContactEditorModel getModel() {
		return model;
	}

	/**
	 * 设置模型
	 * 
	 * @param model
	 */
	public void setModel(OContactEditorModel model) {
		this.model = model;
	}

	public OContactEditorController getController() {
		return controller;
	}

	public void setController(OContactEditorController controller) {
		this.controller = controller;
	}

	/**
	 * Unregisters the controller from the OISEditorProcessor contacts callbacks added in the
	 * constructor; until this is called, the processor keeps calling this editor's controller.
	 */
	public void closeEditor() {
		OISEditorProcessor.removeContactsListener(controller);
	}

	public void setCaption(String caption) {
		this.getModel().setCaption(caption);
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		// Only recomputes block positions in the model; it neither reloads data nor touches the
		// scrollbar.
		model.updatePositions();
	}

	// ----------------- interface
	/**
	 * 根据ContactItem,更新InnerItem，主要用于查询菜单选择后，更新项目
	 * @param contactItem
	 */
	public void updateContactItem(OContactItem contactItem) {
		// An item that is null or has no block id cannot be matched to a block, so it is ignored;
		// the same holds when the editor has no blocks.
		if(contactItem == null
				|| contactItem.getBlockId() == null
				|| contactItem.getBlockId().isEmpty()) {
			return;
		}
		
		List<OContactInnerBlock> contactInnerBlock = model.getContactInnerBlock();
		if(contactInnerBlock == null || contactInnerBlock.isEmpty()) {
			return;
		}
		
		OContactInnerBlock updatingBlock = null;
		
		// Linear search that stops at the first block whose id equals the item's id; later blocks
		// with the same id are left alone.
		for(int i=0;i<contactInnerBlock.size();i++) {
			OContactInnerBlock block = contactInnerBlock.get(i);
			if(block.getBlockId().equals(contactItem.getBlockId())
					) {
				updatingBlock = block;
				break;
			}
		}
		
		if(updatingBlock != null) {
			updatingBlock.setContactId(contactItem.getContactId());
			updatingBlock.setName(contactItem.getName());
			updatingBlock.setContactAccount(contactItem.getContactAccount());
			updatingBlock.setAccounts(contactItem.getAccounts());
			updatingBlock.setContact(contactItem.getContact());
			// The format check runs after all fields are copied and before the repeat test, so a
			// block that turns out to duplicate another entry is removed before positions are
			// recomputed.
			model.checkFormat(updatingBlock);
			boolean inputRepeat = model.isInputRepeat(updatingBlock);
			if(inputRepeat)
			{
				model.getContactInnerBlock().remove(updatingBlock);
			}
			// Positions are recomputed before listeners hear of the change, and listeners get a
			// clone of the block with code 5, even when the block has just been removed.
			model.updatePositions();
			//数据更改通知
			model.fireOContactEditorChanged(updatingBlock.clone(), 5);
		}
	}
	
	/**
	 * 数据更新，用于定位框后列表选择
	 * @param contactBlock
	 */
	public void updateContactInnerBlock(OContactInnerBlock contactBlock) {
		// Same steps as updateContactItem, but the data comes from an inner block, so a caller
		// holding a block copy can write it back by id.
		if(contactBlock == null
				|| contactBlock.getBlockId() == null
				|| contactBlock.getBlockId().isEmpty()) {
			return;
		}
		
		List<OContactInnerBlock> contactInnerBlock = model.getContactInnerBlock();
		if(contactInnerBlock == null || contactInnerBlock.isEmpty()) {
			return;
		}
		
		OContactInnerBlock updatingBlock = null;
		for(int i=0;i<contactInnerBlock.size();i++) {
			OContactInnerBlock block = contactInnerBlock.get(i);
			if(block.getBlockId().equals(contactBlock.getBlockId())
					) {
				updatingBlock = block;
				break;
			}
		}
		if(updatingBlock != null) {
			updatingBlock.setContactId(contactBlock.getContactId());
			updatingBlock.setName(contactBlock.getName());
			updatingBlock.setContactAccount(contactBlock.getContactAccount());
			updatingBlock.setAccounts(contactBlock.getAccounts());
			updatingBlock.setContact(contactBlock.getContact());
			model.checkFormat(updatingBlock);
			boolean inputRepeat = model.isInputRepeat(updatingBlock);
			if(inputRepeat)
			{
				model.getContactInnerBlock().remove(updatingBlock);
			}
			model.updatePositions();
			//数据更改通知
			model.fireOContactEditorChanged(updatingBlock.clone(), 5);
		}
	}
	
	
	/**
	 * 获取当前当前选择的IContactItem
	 * @return
	 */
	public List<OContactItem> getAllContactItems() {
		return model.getContactItems();
	}
	
	/**
	 * 设置ContactItem
	 * @param data
	 */
	public void setContactItems(List<OContactItem> data) {
		model.setContactItems(data);
	}
	
	
	/**
	 * 添加ContactItem
	 * @param data
	 */
	public void addValue(List<OContactItem> data) {
		// Appends to the current items, while setContactItems replaces them.
		model.addContactItems(data);
	}
	
	//事件监听
	public interface CallBack
	{
		/**
		 * 更新block
		 * @param block
		 */
		public void updateBlock(OContactInnerBlock block);
		
		/**
		 * 添加元素
		 * @param items
		 */
		public void addItems(List<OContactItem> items);
	}

	
	/**
	 * 获取查询列表
	 * @return
	 */
	public OItemsShowMenu getMenuQuery() {
		// Created on first request, wired to the controller for item selection and set to
		// highlight keywords; a menu given to setMenuQuery is used as given, without this wiring.
		if(menuQuery == null) {
			menuQuery = new OItemsShowMenu();//使用者查询列表
			menuQuery.addItemSelectionListener(controller);
			
			menuQuery.setKeywordHighlight(true);
		}
		return menuQuery;
	}

	
	/**
	 * 设置查询列表
	 * @param menuQuery
	 */
	public void setMenuQuery(OItemsShowMenu menuQuery) {
		this.menuQuery = menuQuery;
	}

	
	/**
	 * 获取切换类型列表
	 * @return
	 */
	public OItemsShowMenu getMenuSwitch() {
		// Built lazily like the query menu, but without keyword highlighting.
		if(menuSwitch == null) {
			menuSwitch = new OItemsShowMenu();//切换类型列表
			menuSwitch.addItemSelectionListener(controller);
		}
		return menuSwitch;
	}

	
	/**
	 * 设置切换类型列表
	 * @param menuSwitch
	 */
	public void setMenuSwitch(OItemsShowMenu menuSwitch) {
		this.menuSwitch = menuSwitch;
	}

	
	/**
	 * 获取默认数据加载器<br>
	 * 任何情况下，默认显示都应该出现的IContactItem
	 * @return
	 */
	public DataLoader<OContactItem> getDataLoaderDefault() {
		return dataLoaderDefault;
	}

	/**
	 * 设置默认数据加载器
	 * @param dataLoaderDefault
	 */
	public void setDataLoaderDefault(DataLoader<OContactItem> dataLoaderDefault) {
		this.dataLoaderDefault = dataLoaderDefault;
	}

	/**
	 * 获取附加数据加载器<br>
	 * 此数据加载器的显示跟定位框的业务含义相关
	 * @return
	 */
	public DataLoader<OContactItem> getDataLoaderAttach() {
		return dataLoaderAttach;
	}

	/**
	 * 设置附加数据加载器
	 * @param dataLoaderAttach
	 */
	public void setDataLoaderAttach(DataLoader<OContactItem> dataLoaderAttach) {
		this.dataLoaderAttach = dataLoaderAttach;
	}

	/**
	 * 获取联系人变化处理器
	 * @return
	 */
	public RelationContactChangeHandler getRelationContactChangeHandler() {
		return relationContactChangeHandler;
	}

	/**
	 * 设置联系人变化处理器
	 * @param relationContactChangeHandler
	 */
	public void setRelationContactChangeHandler(RelationContactChangeHandler relationContactChangeHandler) {
		this.relationContactChangeHandler = relationContactChangeHandler;
	}

}
