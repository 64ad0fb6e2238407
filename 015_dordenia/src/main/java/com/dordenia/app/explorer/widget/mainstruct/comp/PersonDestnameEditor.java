/*
 * A contact editor for recipient names that plugs into the explorer's editor framework and
 * exchanges its contents as a list of OContactItem. The constructor subscribes the editor to its
 * own change and focus events. It also installs a PersonDestnameDataLoader as the default data
 * loader, turns on default email display in the model and registers with OISEditorProcessor.
 * destory undoes that registration. Contact changes mark the editor dirty only after it has gained
 * focus, so items set by code before then leave it clean.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeEvent;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeListener;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorEditType;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorScrollType;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.PersonDestnameDataLoader;
import com.dordenia.app.explorer.widget.mainstruct.event.BussinessEditor;
import com.dordenia.platform.json.JSONObject;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

/**
 * 
 * 收/抄送人
 * 
 */
public class PersonDestnameEditor extends OContactEditor implements CommonEditor,
		OContactEditorChangeListener, FocusListener, ExplorerListener,
		BussinessEditor, IPartStorageEditor {

	/**
	 * Set by contactEditorChanged while focus is true; only clearDirty sets it back to false.
	 */
	private boolean dirty = false;
	/**
	 * Becomes true on the first focusGained, and nothing in this class sets it back, so from then
	 * on every contact change marks the editor dirty.
	 */
	private boolean focus = false;
	/**
	 * 缺省为普通编辑方式
	 */
	public PersonDestnameEditor() {
		// The editor listens to itself: its change events drive the dirty flag and its focus
		// events arm that flag.
		super(OContactEditorEditType.EDIT, OContactEditorMode.NAME,OContactEditorScrollType.SCROLL_X);
		
		// 上下文联想的核心代码
		addOContactEditorChangeListener(this);
		addFocusListener(this);	
		
		// Each editor gets its own loader instance, which is handed to the base class as its
		// default data loader.
		PersonDestnameDataLoader  dataloader = new PersonDestnameDataLoader();
		
		setDataLoaderDefault(dataloader);
		
		//设置组件状态变化侦听器
		OISEditorProcessor.addExplorerListener(this);
		
		//上下文联想模式修改为邮箱联想
		getModel().setEmailDefalutShow(true);
	}

	/**
	 * Null, JSONObject.NULL or a value whose text is empty is ignored and leaves the current items
	 * in place; a List replaces the items, and any other type is dropped. For example,
	 * setValue("") keeps the old recipients rather than clearing them.
	 */
	@Override
	public void setValue(Object data) {
		if (data == null || data.toString().isEmpty()
				|| data == JSONObject.NULL) {
			return;
		} else if (data instanceof List) {
			setContactItems((List) data);
			return;
		}
	}

	/**
	 * Returns the base editor's items at the time of the call, so the result follows whatever the
	 * user has added or removed.
	 */
	@Override
	public Object getValue() {

		List<OContactItem> blocks = this.getAllContactItems();
		return blocks;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void clearDirty() {
		dirty = false;
	}


	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
	}

	@Override
	public void focusGained(FocusEvent e) {
		focus = true;
	}

	@Override
	public void focusLost(FocusEvent e) {

	}

	/**
	 * Reacts only to event types 0, 1 and 2, and only when the event carries a parameter map; the
	 * map's entries are not read here.
	 */
	@Override
	public void explorerStateChanged(ExplorerEvent ee) {
		if(ee.getEventType() == 0 
				|| ee.getEventType() == 1
				|| ee.getEventType() == 2) {
			HashMap<String,Object> mapParams = ee.getParams();
			
			if(mapParams != null) {
				this.updateInnerBlocks();
			}
		}				
	}
	
	/**
	 * 组件状态变化后调用，遍历内部的block数据
	 */
	public void updateInnerBlocks() {
		List<OContactItem> blocks = this.getAllContactItems();
		if(blocks == null || blocks.isEmpty()) {
			return;
		}
		
		for(int i = 0;i < blocks.size();i++) {
			OContactItem obj = blocks.get(i);
		}
	}

	/**
	 * Closes the base editor, then removes the listener added in the constructor so
	 * OISEditorProcessor stops delivering explorer events to this editor.
	 */
	@Override
	public void destory() {
		super.closeEditor();
		
		OISEditorProcessor.removeExplorerListener(this);
	}

	/**
	 * A change that arrives before the editor has ever gained focus, such as items loaded through
	 * setValue, leaves dirty unchanged.
	 */
	@Override
	public void contactEditorChanged(OContactEditorChangeEvent e) {
		if (focus) {
			dirty = true;
		}
	}

	/**
	 * Builds contact items from plain names on a background thread and installs them on the Swing
	 * event thread; setNames must be called before start, or run fails on a null array.
	 */
	class ThreadLoadData extends Thread {
		private String[] names;
		
		@Override
		public void run() {
			// Null and blank names are skipped: names {"A", " ", null} yield one item. The list is
			// final so the Runnable below can capture it.
			final List<OContactItem> blocks = new ArrayList<OContactItem>();
			for(int i = 0;i < names.length;i++) {
				if(names[i] != null && !names[i].trim().isEmpty()) {
					OContactItem block = new OContactItem();
					block.setName(names[i]);
					blocks.add(block);
				}
			}
			
			// Swing components are touched only through invokeLater, so setContactItems,
			// updateInnerBlocks and repaint run on the event thread in that order.
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					setContactItems(blocks);
					updateInnerBlocks();
					repaint();
				}
			});
		}

		public String[] getNames() {
			return names;
		}

		public void setNames(String[] names) {
			this.names = names;
		}
		
	}
	
	private String getLegalEmail(List<String> emails) {
		for(int i = 0;i < emails.size();i++) {
			String email = emails.get(i);
			if(retrieveEmail(email)) {
				return email;
			}
		}
		
		return null;
	}
	
	private boolean retrieveEmail(String text) {
		boolean ret = false;
		if (text != null) {
			String check = "^\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+$";
			Pattern pat = Pattern.compile(check);
			Matcher mat = pat.matcher(text);
			ret = mat.find();
		}
		return ret;
	}
}
