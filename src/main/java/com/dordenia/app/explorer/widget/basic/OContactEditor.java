/*
 * A Swing text component for editing a list of contact blocks, where the model keeps the state and
 * a single controller handles events. The three-argument constructor creates the model first. It
 * then registers the controller on the model, on this component for key, mouse, motion, wheel and
 * focus events, and with the static OISEditorProcessor; closeEditor removes that processor
 * registration and stops the caret thread. Layout is manual: setBounds passes the size to the
 * model and places the optional vertical scroll bar, and resetScrollBar sizes that bar from the
 * model's requested height. Updates find a block by id, change it in place, check format, drop a
 * duplicate and re-lay out before firing a change event.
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
import com.dordenia.framework.widget.basic.model.OScrollBarModel;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JScrollBar;
import javax.swing.JToolTip;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/***
 * OContactEditor 联系人编辑框
 * OContactEditorModel 模型类
 * OContactEditorController 事件控制类
 * OScrollBar 垂直滚动条
 * 
 */
public class OContactEditor extends JTextComponent {
	
	/***
	 * 以下构造函数提供了常用的几个组合，具体修改在OContactEditorModel中
	 */
	private static final String uiClassID = "OContactEditorUI";


	private OContactEditorModel model;
	private OContactEditorController controller;
    /**
     * Created only when the scroll type is not SCROLL_X, so it stays null otherwise; setBounds and
     * resetScrollBar test the scroll type before touching it.
     */
    private OScrollBar scrollbar;
    /**
     * Both menus are built lazily by their getters, which also register the controller as their
     * selection listener.
     */
    private OItemsShowMenu menuQuery;
    private OItemsShowMenu menuSwitch;
	
	/**
	 * The constructor sets this to a PersonDataLoader for the construction mode, while
	 * dataLoaderAttach stays null until its setter is called.
	 */
	private DataLoader<OContactItem> dataLoaderDefault;
	private DataLoader<OContactItem> dataLoaderAttach;
	private RelationContactChangeHandler relationContactChangeHandler;
	
    public OContactEditor() {
    	this(OContactEditorEditType.EDIT, OContactEditorMode.NAME, OContactEditorScrollType.SCROLL_X);
    }

    public OContactEditor(OContactEditorMode contactEditorMode) {
    	this(OContactEditorEditType.EDIT, contactEditorMode, OContactEditorScrollType.SCROLL_X);
    }
	    
    public OContactEditor(OContactEditorEditType contactEditorType, OContactEditorMode contactEditorMode, OContactEditorScrollType contactEditorScrollType) {
	    	
    	// The model has to exist before the controller, because the controller is built from it
    	// and every listener registration below goes through either the model or the controller.
    	model = new OContactEditorModel(contactEditorType, contactEditorMode, contactEditorScrollType);
	    // 1. Controller
	    controller = new OContactEditorController(this, model);
	    // 2. Controller监听model数据改变
	    model.addChangeListener(controller);
	    // 3. Controller监听model事件改变
	    addOContactEditorChangeListener(controller);
	    // 4. Controller监听输入
	    addKeyListener(controller);
		// 5. Controller监听鼠标事件
		addMouseListener(controller);
		// 6. Controller监听鼠标移动
		addMouseMotionListener(controller);
		// 7. Controller监听鼠标滚轮事件
		addMouseWheelListener(controller);		
		// 8. Controller 监听焦点
		addFocusListener(controller);
		
		if (contactEditorScrollType != OContactEditorScrollType.SCROLL_X) {
			scrollbar = new OScrollBar(JScrollBar.VERTICAL);
			// Placeholder range (value 0, extent 10, span 0 to 100) that stays in place until
			// resetScrollBar sets the real range once a size is known.
			scrollbar.setValues(0, 10, 0, 100);
			scrollbar.addAdjustmentListener(controller);
			
			add(scrollbar);
		}
		
		setOpaque(false);
		setBorder(null);
		// With a null layout, the scroll bar child gets its position and size only from the
		// setBounds override below.
		setLayout(null); 
	    // 9. 监听OISEditorProcessor
	    OISEditorProcessor.addContactsListener(controller);
		
		relationContactChangeHandler = new DefaultRelationContactChangeHandler();
		dataLoaderDefault = new PersonDataLoader(contactEditorMode);
}
    
    @Override
    public void setBounds(int x, int y, int w, int h) {
	    super.setBounds(x, y, w, h);
	    		// The component's own bounds are still updated, but a zero width or height is not
	    		// passed to the model or used to place the scroll bar.
	    		if (w == 0 || h == 0) {
	    			return;
	    		}
	    
	    		model.setCompSize(w, h);
	    		if (model.getContactEditorScrollType() != OContactEditorScrollType.SCROLL_X) {
	    			// Puts the bar along the right edge at the full component height, with a width
	    			// of OScrollBarModel.DEFAULT_SIZE.
	    			scrollbar.setBounds(w - OScrollBarModel.DEFAULT_SIZE, 0, OScrollBarModel.DEFAULT_SIZE, h); 
	    		}
	    		resetScrollBar();
    }
    
    @Override
    public Rectangle modelToView(int pos) throws BadLocationException {
	    // Returns a zero-width rectangle whose x is the given pos and whose height is the model
	    // height.
	    return new Rectangle(pos, 0, 0, model.getHeight());
    }
    
    @Override
    public int getCaretPosition() {
	    // The model's caret x minus the horizontal view offset, which gives the caret's pixel
	    // offset inside the visible area.
	    return model.getMcpos().x - model.getMviewX();
    }
    
    public synchronized void addOContactEditorChangeListener(OContactEditorChangeListener listener) {
	    model.addOContactEditorChangeListener(listener);
    }

    public synchronized void removeOContactEditorChangeListener(OContactEditorChangeListener listener) {
    	model.removeOContactEditorChangeListener(listener);
    }
    
    public void resetScrollBar(){  
        if(model.getContactEditorScrollType() == OContactEditorScrollType.SCROLL_X){
        	return;
        }
        
        int requestHeight = model.getRequestHeight();
        int viewHeight = this.getHeight();  
        // If the content fits, the bar is hidden and the model's vertical scroll offset goes back
        // to 0.
        if(requestHeight <= viewHeight){  
            model.setShowScrollBarY(false);
            model.setScrollY(0);
            scrollbar.setVisible(false);
        }else{  
            int oldMaxVal = scrollbar.getMaximum();
            // Keeps the thumb at the same fraction of the content when the content height changes;
            // for example, a value of 50 with an old maximum of 100 and a requested height of 400
            // gives 50/100*400 = 200. Multiplying by 1.0 stops the division from truncating to 0.
            Double val = scrollbar.getValue() * 1.0 / oldMaxVal * requestHeight;
            // The extent is the visible height, so the thumb covers viewHeight out of
            // requestHeight.
            scrollbar.setValues(val.intValue(), viewHeight, 0, requestHeight); 
            model.setShowScrollBarY(true);  // 设置滚动条可见
            scrollbar.setVisible(true);
        }  
    }  
    
    /***
     * 公开给Controller获取垂直滚动条
     * @return
     */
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
    
    public JToolTip createToolTip() {  
    	return LocalResCache.getInstance().getTip();
    }  
    
    public Point getToolTipLocation(MouseEvent e) {  
        Point mpt = e.getPoint();  
        
        // Moves the tooltip 22 pixels below the mouse point so it does not sit under the cursor.
        return new Point(mpt.x, mpt.y + 22);  // Tip显示的位置
    }  
    
	/** The height that shows the given number of rows of contacts. */
	public int getCompPreferHeight(int rows) {
		// Each row takes the block height plus one spacing, and one more spacing is added at the
		// end; for example, 3 rows with blockH 20 and space 4 give 3*24+4 = 76.
		return rows * (model.getBlockH() + model.getSpace()) + model.getSpace();
	}

	public OContactEditorModel getModel() {
		return model;
	}

	public void setModel(OContactEditorModel model) {
		this.model = model;
	}

	public OContactEditorController getController() {
		return controller;
	}

	public void setController(OContactEditorController controller) {
		this.controller = controller;
	}
	
	/***
	 * 关闭编辑器：移除监听并停止光标绘制线程
	 */
	public void closeEditor() {
		// OISEditorProcessor holds the controller through a static registration, so the editor
		// must be closed to end that registration.
		OISEditorProcessor.removeContactsListener(controller);
		
		getUI().stopDrawCaretThread();
	}
    
	/***
	 * 设置前缀
	 * @param caption
	 */
	public void setCaption(String caption) {
		getModel().setCaption(caption);
	}
	
	/**
	 * 刷新位置
	 */
	public void refresh() {
		model.updatePositions();
	}

	/***
	 * 更新
	 * @param contactItem
	 */
	public void updateContactItem(OContactItem contactItem) {
		// Input with a null or empty block id is ignored, because the id is the only key used to
		// find the block to update.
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
		int i = 0;
		// Linear search that stops at the first block whose id matches.
		for(; i<contactInnerBlock.size(); i++) {
			OContactInnerBlock block = contactInnerBlock.get(i);
			
			if(block.getBlockId().equals(contactItem.getBlockId())) {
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
			
	        model.checkFormat(updatingBlock);
	        // If the updated block now repeats another entry, it is taken out of the list, yet the
	        // change event below still fires for it.
	        boolean inputRepeat = model.isInputRepeat(updatingBlock);          
	        if (inputRepeat) {
	        	model.getContactInnerBlock().remove(updatingBlock);
	        }
	        
			model.updatePositions();
			
			// Listeners receive a clone of the updated block together with event code 5.
			model.fireOContactEditorChanged(updatingBlock.clone(), 5);
		}				
	}
	
	/**
	 * Runs the same steps as updateContactItem, except that the new values come from an inner
	 * block instead of a contact item.
	 */
	public void updateContactInnerBlock(OContactInnerBlock contactBlock) {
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
		int i = 0;
		for(; i<contactInnerBlock.size(); i++) {
			OContactInnerBlock block = contactInnerBlock.get(i);
			
			if(block.getBlockId().equals(contactBlock.getBlockId())) {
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
	        if (inputRepeat) {
	        	model.getContactInnerBlock().remove(updatingBlock);
	        }
	        
			model.updatePositions();
			
			model.fireOContactEditorChanged(updatingBlock.clone(), 5);
		}				
	}

	public List<OContactItem> getAllContactItems() {
		return model.getContactItems();
	}

	public void setContactItems(List<OContactItem> data) {
		model.setContactItems(data);
	}
	
	public void addValue(List<OContactItem> data) {
		model.addContactItems(data);
	}

	public OItemsShowMenu getMenuQuery() {
		if (menuQuery == null) {
			menuQuery = new OItemsShowMenu();
			// The controller is registered only when the getter creates the menu, so a menu passed
			// in through setMenuQuery does not get this listener.
			menuQuery.addItemSelectionListener(controller);
			
			// Keyword highlighting is turned on for the query menu only; the switch menu keeps its
			// default.
			menuQuery.setKeywordHighlight(true);
		}
		return menuQuery;
	}

	public void setMenuQuery(OItemsShowMenu menuQuery) {
		this.menuQuery = menuQuery;
	}

	public OItemsShowMenu getMenuSwitch() {
		if (menuSwitch == null) {
			menuSwitch = new OItemsShowMenu();
			menuSwitch.addItemSelectionListener(controller);
		}
		return menuSwitch;
	}

	public void setMenuSwitch(OItemsShowMenu menuSwitch) {
		this.menuSwitch = menuSwitch;
	}

	public DataLoader<OContactItem> getDataLoaderDefault() {
		return dataLoaderDefault;
	}

	public void setDataLoaderDefault(DataLoader<OContactItem> dataLoaderDefault) {
		this.dataLoaderDefault = dataLoaderDefault;
	}

	public DataLoader<OContactItem> getDataLoaderAttach() {
		return dataLoaderAttach;
	}

	public void setDataLoaderAttach(DataLoader<OContactItem> dataLoaderAttach) {
		this.dataLoaderAttach = dataLoaderAttach;
	}

	public RelationContactChangeHandler getRelationContactChangeHandler() {
		return relationContactChangeHandler;
	}

	public void setRelationContactChangeHandler(RelationContactChangeHandler relationContactChangeHandler) {
		this.relationContactChangeHandler = relationContactChangeHandler;
	}
	
	/***
	 * 修改后回调
	 */
	public interface CallBack {
		void updateBlock(OContactInnerBlock contactItem);
		
		void addItems(List<OContactItem> data);
	}
}
