/*
 * Edits a list of OContactItem entries on an OContactEditor in name mode with horizontal
 * scrolling, using PersonDestnameDataLoader as its default loader. setValue replaces the items
 * from a List, and getValue returns all current items. A change counts as dirty only after the
 * editor has gained focus and setValue has finished. The constructor registers the editor with
 * OISEditorProcessor for explorer events, and destory removes that registration.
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
 * 人物目的名称编辑器
 */
public class PersonDestnameEditor extends OContactEditor implements CommonEditor, OContactEditorChangeListener, FocusListener, ExplorerListener,
		BussinessEditor, IPartStorageEditor {

	/**
	 * Set only by contactEditorChanged and reset only by clearDirty.
	 */
	private boolean dirty = false;
	// 标识编辑器之前是否获得过焦点
	private boolean focus = false;
	// 信息是否加载完成
	private boolean finish = false;

	public PersonDestnameEditor() {
		super(OContactEditorEditType.EDIT, OContactEditorMode.NAME, OContactEditorScrollType.SCROLL_X);
		addOContactEditorChangeListener(this);
		addFocusListener(this);
		PersonDestnameDataLoader dataloader = new PersonDestnameDataLoader();
		setDataLoaderDefault(dataloader);
		OISEditorProcessor.addExplorerListener(this);

		this.getModel().setEmailDefalutShow(true);

	}

	/**
	 * 设置当前数据的值，只接受联系人条目列表
	 */
	public void setValue(Object data) {
		// While finish is false, change events raised by replacing the items do not mark the
		// editor dirty.
		finish = false;
		// Null, JSONObject.NULL or data whose text is empty clears the current items.
		if (data == null || data.toString().isEmpty() || data == JSONObject.NULL) {
			this.setContactItems(new ArrayList<OContactItem>());
			finish = true;
			return;
		}
		// Non-empty data that is not a List, such as a String, leaves the current items unchanged.
		// List elements are not checked before being cast.
		if (data instanceof List) {
			List<OContactItem> persondess = (List<OContactItem>) data;
			this.setContactItems(persondess);
		}
		finish = true;
	}

	@Override
	public Object getValue() {
		return this.getAllContactItems();
	}

	@Override
	public boolean isDirty() {
		return this.dirty;
	}

	@Override
	public void clearDirty() {
		this.dirty = false;

	}

	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
	}

	@Override
	public void focusGained(FocusEvent e) {
		this.focus = true;
	}

	@Override
	public void focusLost(FocusEvent e) {

	}

	@Override
	public void explorerStateChanged(ExplorerEvent ee) {
		// Only snippet create, update and delete events that carry a non-null params map reach
		// updateInnerBlocks.
		if (ee.getEventType() == ExplorerEvent.INFOSNIPPET_CREATE
				|| ee.getEventType() == ExplorerEvent.INFOSNIPPET_UPDATE
				|| ee.getEventType() == ExplorerEvent.INFOSNIPPET_DELETE) {
			HashMap<String, Object> mapParams = ee.getParams();
			if (mapParams == null) {
				return;
			}
			updateInnerBlocks();
		}

	}

	public void updateInnerBlocks() {
		List<OContactItem> blocks = this.getAllContactItems();
		if (blocks != null && !blocks.isEmpty()) {
			for (int i = 0; i < blocks.size(); i++) {
				OContactItem obj = blocks.get(i);
			}

		}

	}

	/**
	 * Undoes the explorer-listener registration made in the constructor as well as closing the
	 * editor.
	 */
	public void destory() {
		super.closeEditor();
		OISEditorProcessor.removeExplorerListener(this);
	}

	@Override
	public void contactEditorChanged(OContactEditorChangeEvent e) {
		// 只有获得过焦点且数据加载完成后的修改才算脏数据
		if (focus && finish) {
			dirty = true;
		}
	}

	/**
	 * Builds one item per name that is non-null and not blank, keeping the name untrimmed.
	 * Example: {"Li", " ", null} gives one item named Li. setNames must be called before start.
	 */
	class ThreadLoadData extends Thread {
		private String[] names;

		public void run() {
			List<OContactItem> blocks = new java.util.ArrayList<OContactItem>();
			for (int i = 0; i < names.length; i++) {
				if (names[i] != null && !names[i].trim().isEmpty()) {
					OContactItem block = new OContactItem();
					block.setName(names[i]);
					blocks.add(block);
				}
			}

			// 在事件分发线程中更新界面
			SwingUtilities.invokeLater(new Runnable() {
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
		for (int i = 0; i < emails.size(); i++) {
			String email = emails.get(i);
			if (retrieveEmail(email)) {
				return email;
			}
		}
		return null;
	}

	/**
	 * 用正则表达式判断是否为合法的email
	 * 
	 * @param text
	 * @return 是否匹配
	 */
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
