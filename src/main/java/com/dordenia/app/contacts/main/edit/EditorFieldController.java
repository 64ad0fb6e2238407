/*
 * Handles events from the contact editor's fields, which are laid out in a table. setView stores
 * maps from cell id to component, cell and template td. Block selection, textChange property
 * changes, input changes, key releases and actions are passed to ReflectUtil.invokeMethod with the
 * source component and the td map, which picks the handler method in this class. One set of
 * handlers shows company-name suggestions in a popup and fills the chosen one into the field,
 * marking the enclosing editor dirty. Others keep the end date after the start date, attach an id
 * found for a mobile number, and change the head photo.
 */
package com.dordenia.app.contacts.main.edit;

import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.contacts.util.ContactsDataUtil;
import com.dordenia.app.explorer.widget.basic.OTextPopupMenu;
import com.dordenia.app.explorer.widget.basic.model.OTextPopupMenuItemData;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateTimeDelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.HeadPhotoEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.IExternalSetDirtyEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OMultipleEditor;
import com.dordenia.app.explorer.widget.mainstruct.event.ILayoutTplListener;
import com.dordenia.app.explorer.widget.mainstruct.event.OInputChangeEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.OInputChangeListener;
import com.dordenia.app.explorer.widget.mainstruct.model.MainContentModel;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.os.im.InputMethodUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.framework.widget.basic.event.ChoiceSelectionEvent;
import com.dordenia.framework.widget.basic.event.ChoiceSelectionListener;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.Cell;
import com.dordenia.sysplat.common.tablelayout.Table;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingWorker;
import java.util.Calendar;

public class EditorFieldController implements
		ILayoutTplListener, BlockSelectionListener, PropertyChangeListener,
		OInputChangeListener, KeyListener, ChoiceSelectionListener,
		ActionListener {
	private HashMap<String, JComponent> compMap; // 单元格ID - 组件
	private HashMap<String, Cell> cellMap; // 单元格ID - 单元格对象
	private HashMap<String, Td> tdMap; // 单元格实例id-创建时的td
	private Table table;
	private OTextPopupMenu popupMenu;
	private OTextField textField;
	/**
	 * Keeps the latest company lookup so a newer keystroke can cancel it.
	 */
	private SwingWorker sw;

	/**
	 * This must be called before any event arrives, because dispatch reads tdMap and the handlers
	 * look up components in compMap. The maps are held by reference.
	 */
	public void setView(Tabletpl tableTpl, Table table,
			HashMap<String, Td> tds, HashMap<String, Cell> cells,
			HashMap<String, JComponent> comps) {
		this.table = table;
		this.tdMap = tds; // 模板中的单元格集合
		this.cellMap = cells; // 实例中的单元格集合
		this.compMap = comps; // 单元格中的组件集合
	}

	public void setModel(MainContentModel model) {

	}

	public void initCompProperties() {

	}

	public void blockSelectChange(BlockSelectionEvent bse) {
		// 通过反射分发到对应的处理方法
		ReflectUtil.invokeMethod(this, BlockSelectionEvent.class, bse, (JComponent) bse.getSource(), tdMap,
				"blockSelectChange");
	}

	// 被blockSelectChange反射调用
	public void checkStartAndEndTime(BlockSelectionEvent bse) {
		// Looks up the fixed cell ids starttime and endtime. If either one is missing, nothing is
		// checked.
		JComponent startComp = this.compMap.get("starttime");
		JComponent endComp = this.compMap.get("endtime");
		if (startComp == null || endComp == null)
			return;

		DateTimeDelEditor startEditor = (DateTimeDelEditor) startComp;
		DateTimeDelEditor endEditor = (DateTimeDelEditor) endComp;
		Object startDate = startEditor.getValue();
		Object endDate = endEditor.getValue();
		if (startDate != null && endDate != null) {
			Date stime = (Date) startDate;
			Date etime = (Date) endDate;
			long diff = OriDate.dateDiff(stime, etime, Calendar.DATE);
			// The difference is counted in days, so an end on the same day as the start or earlier
			// gives less than 1. The end is then set to the start plus ten years.
			if (diff < 1) {
				// 结束时间不晚于开始时间时，根据开始时间自动调整结束时间
				etime = OriDate.dateAdd(stime, Calendar.YEAR, 10);
				endEditor.setValue(etime);
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only textChange events go on to dispatch, and all others are ignored.
		if (!evt.getPropertyName()
				.equals("textChange")) {
			return;
		}

		// 通过反射分发到对应的处理方法
		ReflectUtil.invokeMethod(this, PropertyChangeEvent.class, evt, (JComponent) evt.getSource(), tdMap,
				"propertyChange");
	}

	/**
	 * The event's new value is the index of the changed entry in the editor's values list. Each
	 * entry is a map holding the number under value and the linked id under lazy.
	 */
	public void loadLazy(PropertyChangeEvent evt) {
		if (!evt.getPropertyName().equals("textChange") ||
				!(evt.getSource() instanceof OMultipleEditor)) {
			return;
		}

		OMultipleEditor multipleEditor = (OMultipleEditor) evt.getSource();

		@SuppressWarnings("unchecked")
		Map<String, Object> kvs = (Map<String, Object>) multipleEditor.getValue();
		@SuppressWarnings("unchecked")
		List<Map<String, String>> values = (List<Map<String, String>>) kvs.get("values");
		Map<String, String> value = values.get((Integer) evt.getNewValue());
		// For a mobile number, a local lookup runs first with false as its second argument. If it
		// finds an id, the id is stored under lazy. Otherwise the number is sent to the cloud
		// lookup, whose result is not applied here.
		if (ContactsDataUtil.isMobileNum(value.get("value"))) {
			String cydowid = ContactsProcessor.getDordeniaIdByPhone(value.get("value"), false);
			if(cydowid != null && !cydowid.isEmpty()){
				value.put("lazy", cydowid);
				
				// The same map is set back so the editor picks up the added entry.
				multipleEditor.setValue(kvs);
			} else {
				ContactsEditorUtil.getDordeniaIdFromCloud(value.get("value"));
			}
		} else if(value.get("lazy") != null){
			//值发生改变，则移除映射值
			value.remove("lazy");
			// Both the linked id and its label are dropped once the text is no longer a mobile
			// number.
			value.remove("lazyLabel");
			multipleEditor.setValue(kvs);
		}
	}


	public void autoResize(PropertyChangeEvent evt) {
	}

	// 输入框变化时要提示输入的内容
	public void inputChanged(OInputChangeEvent e) {
		// 事件源不是组件时不处理
		if(e == null || e.getSource() == null || !(e.getSource() instanceof JComponent)){
			return;
		}
		ReflectUtil.invokeMethod(this, OInputChangeEvent.class, e, (JComponent) e.getSource(), tdMap,
				"inputChanged");
	}

	@Override
	public void keyTyped(KeyEvent e) {

	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// 事件源不是组件时不处理
		if(e == null || e.getSource() == null || !(e.getSource() instanceof JComponent)){
			return;
		}
		ReflectUtil.invokeMethod(this, KeyEvent.class, e, (JComponent) e.getSource(), tdMap,
				"keyReleased");
	}

	/**
	 * The source field is remembered because the popup handlers later write into it. While an
	 * input method is committing text, no lookup is started.
	 */
	public void showCompany(OInputChangeEvent e) {
		this.textField = (OTextField) e.getSource();
		if(InputMethodUtils.isFromInputMethod() && InputMethodUtils.isCommitting(textField, e.getDoc())){
			return;
		}

		// Cancelling the previous worker means only the newest lookup can show results, since
		// done() returns early when cancelled.
		if (this.sw != null) {
			this.sw.cancel(true);
		}
		this.sw = new SwingWorker() {

			@Override
			protected Object doInBackground() throws Exception {
				List<String> wordList = null;
				String company = EditorFieldController.this.textField
						.getText().trim();
				// This runs off the event thread and searches with the trimmed field text.
				wordList = ContactsProcessor.lookCompany(company);
				return wordList;

			}

			@Override
			protected void done() {
				// done() runs on the event thread, so the popup can be updated directly here.
				try {
					if (this.isCancelled()) {
						return;
					}
					Object get = this.get();
					// A null or empty result hides any open suggestions instead of showing an
					// empty menu.
					if (get == null) {
						if (popupMenu != null) {
							popupMenu.setVisible(false);
						}
						return;
					}

					List<String> wordList = (List<String>) get;
					if (wordList == null || wordList.isEmpty()) {
						if (popupMenu != null) {
							popupMenu.setVisible(false);
						}
						return;
					}

					List<OTextPopupMenuItemData> contents = new ArrayList<OTextPopupMenuItemData>();
					List<String> keys = new ArrayList<String>();
					// 关键字标红只用一个关键字标红
					keys.add(EditorFieldController.this.textField.getText());
					// 只展示十个公司
					int showSize = wordList.size() <= 10 ? wordList.size() : 10;
					// Shows at most ten matches. For example, 15 matches gives showSize 10, and 4
					// matches gives 4.
					for (int i = 0; i < showSize; i++) {
						OTextPopupMenuItemData item = new OTextPopupMenuItemData(
								wordList.get(i));
						item.setKeys(keys);
						contents.add(item);
					}

					createPopupMenu(); // 首次时创建弹出菜单，否则先隐藏
					popupMenu.setDataList(contents);

					// 在文本框下方显示弹出菜单
					popupMenu.show(
							EditorFieldController.this.textField, 0,
							EditorFieldController.this.textField.getHeight());
					
					//show完成后，需要让textField获取焦点，这样可以接着输入
					EditorFieldController.this.textField.requestFocus(true);

				} catch (Exception e) {
					OriLog.getLogger(this.getClass()).error(
							OriLog.logStack(e));
				}
			}
		};
		this.sw.execute();

	}

	private void createPopupMenu() {
		// The menu is created once with this class as its selection listener, so a click reaches
		// choiceSelectChange. Later calls only hide it before it is shown again.
		if (this.popupMenu == null) {
			this.popupMenu = new OTextPopupMenu();
			this.popupMenu.addSelectionListener(this);
		} else {
			this.popupMenu.setVisible(false);
		}
	}

	// 输入文本框需要键盘选择
	public void selectCompany(KeyEvent e) {
		// Keys act only while suggestions are visible. Down and up move the selection, and Enter
		// takes the selected item.
		if (this.popupMenu == null || !this.popupMenu.isVisible()) {
			return;
		}
		if (e.getKeyCode() == KeyEvent.VK_DOWN) {
			this.popupMenu.selectNext();
		} else if (e.getKeyCode() == KeyEvent.VK_UP) {
			this.popupMenu.selectPrevious();
		} else if (e.getKeyCode() == KeyEvent.VK_ENTER && this.popupMenu.getList().getSelectedValue() != null) {
			OTextPopupMenuItemData data = (OTextPopupMenuItemData) this.popupMenu.getList()
					.getSelectedValue();
			this.textField.setText(data.getText());
			// Setting the text in code does not mark the editor dirty, so the enclosing editor is
			// flagged by hand.
			setCompDirtyChanged(this.textField);
			this.popupMenu.setVisible(false);
			return;
		}
	}

	public void choiceSelectChange(ChoiceSelectionEvent e) {
		// 选中后填入文本框并隐藏菜单
		Object val = e.getData();
		// The items are the OTextPopupMenuItemData entries built in showCompany.
		OTextPopupMenuItemData data = (OTextPopupMenuItemData) val;
		this.textField.setText(data.getText());
		setCompDirtyChanged(this.textField);
		this.popupMenu.setVisible(false);
	}

	public void setCompDirtyChanged(Component child) {
		IExternalSetDirtyEditor iExternalSetDirtyEditor = getIExternalSetDirtyEditor(child);
		if (iExternalSetDirtyEditor != null) {
			iExternalSetDirtyEditor.setDirty(true);
		}
	}

	/**
	 * Checks the component itself first, then walks up its parents. It returns the first one that
	 * implements the interface, or null if none does.
	 */
	public IExternalSetDirtyEditor getIExternalSetDirtyEditor(Component child) {
		IExternalSetDirtyEditor editor = null;
		if (child instanceof IExternalSetDirtyEditor) {
			editor = (IExternalSetDirtyEditor) child;
			return editor;
		}
		// 得到该组件所在的一个对象
		Container p = child.getParent();
		while (p != null) {
			if (p instanceof IExternalSetDirtyEditor) {
				editor = (IExternalSetDirtyEditor) p;
				break;
			}
			p = p.getParent();
		}
		return editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// 通过反射分发到对应的处理方法
		ReflectUtil.invokeMethod(this, ActionEvent.class, e, (JComponent) e.getSource(), tdMap,
				"actionPerformed");
	}

	// 更换头像
	public void updateHeadportrait(ActionEvent e) {
		// The photo editor is the component under cell id headportrait. The dialog title comes
		// from global strings, and the current image is passed as the starting picture.
		HeadPhotoEditor headEditor = (HeadPhotoEditor) this.compMap
				.get("headportrait");
		 String title =
		 UIAdapterUtil.getInstance().getGlobalString("Global_HeadCut_Dialog_Title");
		 headEditor.chooseHeadIcon(title, (BufferedImage)
		 headEditor.getImage(), headEditor);
	}
}
