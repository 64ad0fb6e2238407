/*
 * Controls a memo form built from a table layout: the layout hands it the template, the table and
 * the maps of cells and components through setView, and the model through setModel. The property,
 * block-selection, input-change and key-release listener methods do no work here; each passes its
 * event, the event's source component, tdMap and its own name to ReflectUtil.invokeMethod. For a
 * text field it fetches suggested words in a background SwingWorker and shows them in a popup
 * under the field. Choosing one through the popup's selection event, or with the Enter key, copies
 * it into the field and marks the nearest enclosing IExternalSetDirtyEditor as dirty.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.explorer.data.entity.AssociationWord;
import com.dordenia.app.explorer.widget.basic.OTextPopupMenu;
import com.dordenia.app.explorer.widget.basic.model.OTextPopupMenuItemData;
import com.dordenia.app.explorer.widget.mainstruct.comp.IExternalSetDirtyEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ODiaryPane;
import com.dordenia.app.explorer.widget.mainstruct.event.ILayoutTplListener;
import com.dordenia.app.explorer.widget.mainstruct.event.OInputChangeEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.OInputChangeListener;
import com.dordenia.app.explorer.widget.mainstruct.model.MainContentModel;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.framework.widget.basic.event.ChoiceSelectionEvent;
import com.dordenia.framework.widget.basic.event.ChoiceSelectionListener;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.Cell;
import com.dordenia.sysplat.common.tablelayout.Table;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;

public class MemoController implements ILayoutTplListener,
		PropertyChangeListener, BlockSelectionListener, OInputChangeListener,
		KeyListener, ChoiceSelectionListener {
	/**
	 * These maps are the ones the layout passes to setView; tdMap goes to every ReflectUtil
	 * dispatch, and compMap is searched by diaryDateChanged.
	 */
	private HashMap<String, JComponent> compMap;
	private HashMap<String, Cell> cellMap;
	private HashMap<String, Td> tdMap;
	private Table table;
	private Tabletpl tabletpl;
	private MainContentModel model;
	private OTextPopupMenu popupMenu;
	/**
	 * Text field that started the latest lookup; the worker, the popup result and the keyboard
	 * selection all read this field rather than an event source.
	 */
	private OTextField text;
	/**
	 * Sent as the name parameter of the lookup and reset to empty at the start of each lookup.
	 */
	private String annoType;
	/**
	 * The lookup currently running, kept so that a newer input change can cancel it.
	 */
	private SwingWorker sw;

	public void initCompProperties() {

	}

	@Override
	public void setView(Tabletpl tt, Table table, HashMap<String, Td> tdMap,
			HashMap<String, Cell> cellMap, HashMap<String, JComponent> compMap) {
		this.tabletpl = tt;
		this.table = table;
		this.tdMap = tdMap;
		this.cellMap = cellMap;
		this.compMap = compMap;
	}

	@Override
	public void setModel(MainContentModel model) {
		this.model = model;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		ReflectUtil.invokeMethod(this, PropertyChangeEvent.class, evt,
				(JComponent) evt.getSource(), this.tdMap, "propertyChange");
	}

	@Override
	public void blockSelectChange(BlockSelectionEvent bse) {
		ReflectUtil.invokeMethod(this, BlockSelectionEvent.class, bse,
				(JComponent) bse.getSource(), this.tdMap, "blockSelectChange");
	}

	@Override
	public void inputChanged(OInputChangeEvent e) {
		// Events without a component source are dropped, so the cast to JComponent below cannot
		// fail.
		if (e == null || e.getSource() == null
				|| (!(e.getSource() instanceof JComponent))) {
			return;
		}
		ReflectUtil.invokeMethod(this, OInputChangeEvent.class, e,
				(JComponent) e.getSource(), this.tdMap, "inputChanged");
	}

	/**
	 * 当用户使用输入法切换输入法的时候，输入的内容为拼音，这时候则不应该转换为联想词的弹出菜单
	 * 
	 * @return
	 */
	private boolean isFromInputMethod() {
		// Looks for a frame named processInputMethodEvent on the current call stack, so the result
		// is true when the change is being delivered while an input method event is processed.
		for (StackTraceElement stackTraceElement : Thread.currentThread()
				.getStackTrace()) {
			if (stackTraceElement.getMethodName().equals(
					"processInputMethodEvent")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Starts a suggestion lookup for the field that raised the event; the event source must be an
	 * OTextField or the cast fails.
	 */
	public void showAssociateWords(OInputChangeEvent e) {
		OTextField textfield = (OTextField) e.getSource();
		text = textfield;
		annoType = "";
		// Text longer than its committed part means an input method is still composing. That case,
		// or a removal, coming through an input method hides any open popup and skips the lookup.
		if ((text.getText().length() > text.getInputMethodRequests()
				.getCommittedTextLength() || e.getDoc().getType() == DocumentEvent.EventType.REMOVE)
				&& isFromInputMethod()) {
			if (popupMenu != null && popupMenu.isVisible()) {
				popupMenu.setVisible(false);
			}

			return;
		}

		// Only one lookup runs at a time: the previous worker is cancelled so that its done()
		// returns early and cannot overwrite the popup with stale words.
		if (sw != null) {
			sw.cancel(true);
		}

		// 下拉联想词
		sw = new SwingWorker() {
			@Override
			protected Object doInBackground() throws Exception {
				// Reads text and annoType from the fields when it runs, off the event thread. Any
				// failure in the service call or the cast is logged and becomes a null result,
				// which done() handles like an empty list by hiding the popup.
				List<AssociationWord> wordList = null;
				try {
					JSONObject Info = new JSONObject();
					// 传输的字符
					Info.put("val", text.getText());
					Info.put("name", annoType);
					// Type 1, page 0 and 10 per page are fixed query values; the 10 matches the
					// display limit applied in done().
					Info.put("type", 1);
					Info.put("pageNumber", 0);
					Info.put("nPerPage", 10);
					JSONArray execute = (JSONArray) Service.execute(
							"OriTimeFlowService.fetchAssociateWords", Info,
							true);
					wordList = execute.getList();
				} catch (Exception ex) {
					OriLog.getLogger(this.getClass()).error(
							OriLog.logStack(ex));
					wordList = null;
				}
				return wordList;
			}

			@Override
			protected void done() {
				try {
					// done() runs on the event thread; a cancelled worker leaves the popup to the
					// worker that replaced it.
					if (this.isCancelled()) {
						return;
					}

					Object obj = this.get();

					// 查询出错，隐藏下拉菜单
					if (obj == null) {
						if (popupMenu != null) {
							popupMenu.setVisible(false);
						}

						return;
					}

					@SuppressWarnings("unchecked")
					List<AssociationWord> wordList = (List<AssociationWord>) obj;
					// 没有查询的数据

					if (wordList == null || wordList.isEmpty()) {
						if (popupMenu != null) {
							popupMenu.setVisible(false);
						}

						return;
					}

					List<OTextPopupMenuItemData> contents = new ArrayList<OTextPopupMenuItemData>();
					List<String> keys = new ArrayList<String>();
					// Every item shares this single key list, which holds the field text as it is
					// when the results are displayed.
					keys.add(text.getText());
					// 根据非空的结果，生成下拉菜单
					int showSize = wordList.size() <= 10 ? wordList.size()
							: (wordList.size() > 10 ? 10 : wordList.size());

					for (int i = 0; i < showSize; i++) {
						OTextPopupMenuItemData item = new OTextPopupMenuItemData(
								wordList.get(i).getVal());
						item.setKeys(keys);
						contents.add(item);
					}
					// 创建下拉列表
					createPopupMenu();
					popupMenu.setDataList(contents);
					popupMenu.show(text, 0, text.getHeight());
					text.requestFocus(true);
				} catch (Exception e) {
					OriLog.getLogger(this.getClass()).error(
							OriLog.logStack(e));
				}
			}
		};

		sw.execute();
	}

	/**
	 * The popup is created once with this controller as its selection listener; later calls only
	 * hide it so that it can be refilled.
	 */
	private void createPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new OTextPopupMenu();
			popupMenu.addSelectionListener(this);
		} else {
			popupMenu.setVisible(false);
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {

	}

	@Override
	public void keyPressed(KeyEvent e) {

	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (e == null || e.getSource() == null
				|| (!(e.getSource() instanceof JComponent))) {
			return;
		}
		ReflectUtil.invokeMethod(this, KeyEvent.class, e, (JComponent) e
				.getSource(), this.tdMap, "keyReleased");
	}

	/**
	 * Keyboard handling for the suggestion popup that does nothing unless the popup is showing. Up
	 * and Down move the selection, and Enter with a selected item copies it into text, marks the
	 * container dirty and closes the popup. Other keys are ignored.
	 */
	public void selectAssociatedWord(KeyEvent e) {
		if (popupMenu != null && popupMenu.isVisible()) {

			if (e.getKeyCode() == KeyEvent.VK_DOWN) {
				popupMenu.selectNext();
			} else if (e.getKeyCode() == KeyEvent.VK_UP) {
				popupMenu.selectPrevious();
			} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				if (popupMenu.getList().getSelectedValue() != null) {
					// 输入框的内容发生变化，通知变更
					OTextPopupMenuItemData data = (OTextPopupMenuItemData) popupMenu
							.getList().getSelectedValue();

					text.setText(data.getText());
					setCompDirtyChanged(text);
					popupMenu.setVisible(false);
				}
			}
		}
	}

	@Override
	public void choiceSelectChange(ChoiceSelectionEvent e) {
		Object val = e.getData();
		// 选择的是联想词列表的内容
		OTextPopupMenuItemData data = (OTextPopupMenuItemData) val;
		text.setText(data.getText());
		setCompDirtyChanged(text);
		popupMenu.setVisible(false);
	}

	/**
	 * 设置某个组件所在的面板或者其上层容器为脏
	 * 
	 * @param child
	 *            某个组件
	 */
	public void setCompDirtyChanged(Component child) {
		// If no enclosing editor is found, nothing is marked.
		IExternalSetDirtyEditor iExternalSetDirtyEditor = getIExternalSetDirtyEditor(child);
		if (iExternalSetDirtyEditor != null) {
			iExternalSetDirtyEditor.setDirty(true);
		}
	}

	/**
	 * 获取组件所在的IExternalSetDirtyEditor实例
	 * 
	 * @param child
	 *            某个组件
	 * @return the IExternalSetDirtyEditor实例 or null
	 */
	public IExternalSetDirtyEditor getIExternalSetDirtyEditor(Component child) {
		// Checks the component itself first, then walks up the parents and returns the nearest
		// match, or null once the top of the hierarchy is passed.
		if (child instanceof IExternalSetDirtyEditor) {
			return (IExternalSetDirtyEditor) child;
		}

		IExternalSetDirtyEditor iExternalSetDirtyEditor = null;
		Container p = child.getParent();
		while (p != null) {
			if (p instanceof IExternalSetDirtyEditor) {
				iExternalSetDirtyEditor = (IExternalSetDirtyEditor) p;
				break;
			}

			p = p.getParent();
		}

		return iExternalSetDirtyEditor;
	}

	/**
	 * Needs compMap from setView. Only the first ODiaryPane met in the map's iteration order gets
	 * the event's date as its current date and is repainted.
	 */
	public void diaryDateChanged(BlockSelectionEvent e) {
		for (JComponent component : compMap.values()) {
			if ((Object) component instanceof ODiaryPane) {
				ODiaryPane diaryPane = (ODiaryPane) (Object) component;
				diaryPane.getModel().setCurDate(e.getDt());
				diaryPane.repaint();
				break;
			}
		}
	}

}
