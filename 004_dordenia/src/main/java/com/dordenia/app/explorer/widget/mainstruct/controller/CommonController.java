/*
 * Coordinates the widgets of a content window through its layout events. setView and setModel hand
 * over the table, the td, cell and component maps keyed by field name, and the content model; the
 * other methods use these, so both calls must come first. Folding hides every component except
 * "unstrudata" and "separator" and stores their cell sizes in cellHeightMap so that unfolding can
 * restore them. Property, block, input and key events are handed to ReflectUtil with the source
 * component and tdMap. Typed text in a field can also fetch association words in a SwingWorker and
 * show them in a popup, whose selection writes back into the field and marks its editor dirty.
 */
package com.dordenia.app.explorer.widget.mainstruct.controller;

import com.dordenia.app.explorer.data.entity.AssociationWord;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.data.istpl.MainstructtplVal;
import com.dordenia.app.explorer.widget.basic.OTextPopupMenu;
import com.dordenia.app.explorer.widget.basic.model.OTextPopupMenuItemData;
import com.dordenia.app.explorer.widget.mainstruct.comp.CompressionEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.HtmlEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.IExternalSetDirtyEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.LabelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ODiaryPane;
import com.dordenia.app.explorer.widget.mainstruct.event.ILayoutTplListener;
import com.dordenia.app.explorer.widget.mainstruct.event.OInputChangeEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.OInputChangeListener;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderListener;
import com.dordenia.app.explorer.widget.mainstruct.model.MainContentModel;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.tool.toolmanager.AutoSaveSupport;
import com.dordenia.framework.utils.UIAdapterUtil;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;

/**
 * 此为内容窗口中组件的事件的委派者，该类可以对当前的事件进行处理，使得窗口关联到一些功能操作
 *
 */
public class CommonController implements ILayoutTplListener, VerticalFolderListener,
		PropertyChangeListener,
		BlockSelectionListener,
		OInputChangeListener,
		KeyListener,
		ChoiceSelectionListener {

	/**
	 * Keys of compMap are also used to look up cellMap and cellHeightMap, so each folded component
	 * needs a cell under the same name.
	 */
	private HashMap<String, JComponent> compMap;
	private HashMap<String, Cell> cellMap;
	private HashMap<String, Td> tdMap;

	private Table table;
	private Tabletpl tabletpl;
	private MainContentModel model;
	/**
	 * Filled per field name by maxUnstruEditor with keys "height", "padtop" and "padbottom", and
	 * read back by resetUnsruEditor.
	 */
	private Map<String, Map<String, Float>> cellHeightMap = new HashMap<>();

	/**
	 * Created lazily by createPopupMenu and then reused for every later lookup.
	 */
	private OTextPopupMenu popupMenu;
	/**
	 * The field that started the latest association lookup, and the one a chosen word is written
	 * into.
	 */
	private OTextField text;
	private String annoType;
	/**
	 * The worker of the latest lookup; a newer lookup cancels it before starting its own.
	 */
	private SwingWorker sw;

	/**
	 * Needs compMap and model to be set; any component whose name contains "/sname" must be a
	 * LabelEditor, otherwise the cast throws.
	 */
	@Override
	public void initCompProperties() {
		for (Map.Entry<String, JComponent> entry : compMap.entrySet()) {
			JComponent editor = entry.getValue();
			if (editor.getName().contains("/sname")) {
				((LabelEditor) editor).setHorizontalAlignment(SwingConstants.RIGHT);
				editor.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
			}
		}
		if (compMap.get("serialno") != null && compMap.get("serialno") instanceof LabelEditor) {
			LabelEditor label = (LabelEditor) compMap.get("serialno");
			label.setHorizontalAlignment(SwingConstants.CENTER);
			label.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
		}
		if (compMap.get("unstrudata") != null) {
			if (compMap.get("unstrudata") instanceof HtmlEditor) {
				HtmlEditor htmlEditor = (HtmlEditor) compMap.get("unstrudata");
				if (model.isAddAnnotation()) {
					htmlEditor.setAutoAnno(model.isAddAnnotation());
					if (model.getAnnotypes() != null) {
						htmlEditor.setAnnoTypes(model.getAnnotypes());
					}
					htmlEditor.setAnnoPane(model.getAnnoPane());
					htmlEditor.setAnnopairs(model.getAnnosExist());
				}
			}
			// Auto-save is switched on only while the model is not open.
			if (compMap.get("unstrudata") instanceof AutoSaveSupport && !model.isOpen()) {
				((AutoSaveSupport) compMap.get("unstrudata")).setAutoSaveSupport(true);
			}
			if (compMap.get("unstrudata") instanceof CompressionEditor && model.isZipSaveas()) {
				CompressionEditor compressEditor = (CompressionEditor) compMap.get("unstrudata");
				compressEditor.addSaveasButton();
			}
		}
		// 已打开的这几类模板不允许修改标题
		if (model.isOpen() && (model.getTplName().equals("\u4e2a\u4eba\u4e0e\u5bb6\u5ead\u5f00\u9500")
				|| model.getTplName().equals("\u6536\u5165\u6240\u5f97")
				|| model.getTplName().equals("\u7a0e\u52a1\u7533\u62a5"))) {
			// Requires a "localtitle" component in compMap for these templates.
			compMap.get("localtitle").setEnabled(false);
		}
		JComponent aftertimelenComp = compMap.get("aftertimelen");
		JComponent expiretimeComp = compMap.get("expiretime");
		// The delay field is disabled only when both fields exist and the record's main structure
		// has no expiretime value.
		if (aftertimelenComp != null && expiretimeComp != null) {
			Object objExpiretime = model.getInfo().getMainstruct().get("expiretime");
			if (objExpiretime == null) {
				aftertimelenComp.setEnabled(false);
			}
		}
	}

	/**
	 * Stores the caller's map objects themselves, so later changes the caller makes to them are
	 * seen here.
	 */
	@Override
	public void setView(Tabletpl tabletpl, Table table,
	                    HashMap<String, Td> tdMap,
	                    HashMap<String, Cell> cellMap,
	                    HashMap<String, JComponent> compMap) {

		this.tabletpl = tabletpl;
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
	public void verticalFolded(VerticalFolderEvent e) {
		model.setIsUp(e.isUp());

		if (e.isUp()) {
			resetUnsruEditor();
		} else {
			maxUnstruEditor();
		}
	}

	/**
	 * Saves each cell's min height and padding, sets them to zero, and shrinks and hides the
	 * component; after revalidate only "unstrudata" and "separator" keep space.
	 */
	private void maxUnstruEditor() {

        for (Map.Entry<String, JComponent> entry : compMap.entrySet()) {
			if (entry.getKey().equals("unstrudata") || entry.getKey().equals(
					"separator"))
				continue;
			JComponent comp = entry.getValue();
			Cell cell = cellMap.get(entry.getKey());
			Map<String, Float> mapHeight = new HashMap<String, Float>();
			// Every other key must have a Cell in cellMap, or this line throws a
			// NullPointerException.
			mapHeight.put("height", cell.getMinHeight());
			mapHeight.put("padtop", cell.getPadTop());
			mapHeight.put("padbottom", cell.getPadBottom());
			cell.height(0);
			cell.padTop(0);
			cell.padBottom(0);
			// Replaces any earlier entry for the key, so a restore always uses the values from the
			// most recent fold.
			cellHeightMap.put(entry.getKey(), mapHeight);
			comp.setBounds(comp.getX(), comp.getY(), comp.getWidth(), 0);
			comp.setVisible(false);

		}
		model.setIsUp(false);
		table.revalidate();
	}

	/**
	 * Depends on an earlier fold having stored an entry for every key; a saved height of 24.0f
	 * becomes a component height of 24.
	 */
	private void resetUnsruEditor() {

        for (Map.Entry<String, JComponent> entry : compMap.entrySet()) {
			if (entry.getKey().equals("unstrudata") || entry.getKey().equals(
					"separator"))
				continue;
			JComponent comp = entry.getValue();
			Cell cell = cellMap.get(entry.getKey());
			cell.height(cellHeightMap.get(entry.getKey()).get("height"));
			cell.padTop(cellHeightMap.get(entry.getKey()).get("padtop"));
			cell.padBottom(cellHeightMap.get(entry.getKey()).get("padbottom"));

			comp.setBounds(comp.getX(), comp.getY(), comp.getWidth(),
					cellHeightMap.get(entry.getKey())
							.get("height").intValue());
			comp.setVisible(true);
		}
		model.setIsUp(true);
		table.revalidate();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		// Passes the event class, the event, its source as a JComponent, tdMap and this listener's
		// method name to ReflectUtil; a source that is not a JComponent fails the cast.
		ReflectUtil.invokeMethod(this, PropertyChangeEvent.class,
				evt, (JComponent) evt.getSource(), tdMap,
				"propertyChange");

	}

	/**
	 * A property named "unstrudata_height" maps to the key "unstrudata". That cell gets a min
	 * height, while other cells get a fixed height taken from the component's current size.
	 */
	public void autoResize(PropertyChangeEvent evt) {
		if (!evt.getPropertyName().contains("_height"))
			return;
		String[] pros = evt.getPropertyName().split("_height");
		Cell cell = cellMap.get(pros[0]);
		JComponent comp = compMap.get(pros[0]);
		Table table = (Table) comp.getParent();
		// The new value must be an Integer for this cast to unbox; the table grows by that amount
		// on top of its current height.
		int newHeight = (int) evt.getNewValue();
		table.setSize(table.getWidth(), table.getHeight() + newHeight);
		if (pros[0].equals("unstrudata"))
			cell.minHeight(comp.getHeight());
		else
			cell.height(comp.getHeight());

		table.revalidate();

	}

	public void blockSelectChange(BlockSelectionEvent bse) {


		ReflectUtil.invokeMethod(this, BlockSelectionEvent.class,
				bse,(JComponent) bse.getSource(), tdMap,
				"blockSelectChange");

	}

	@Override
	public void inputChanged(OInputChangeEvent e) {
		 // Events without a JComponent source are dropped before the reflective dispatch.
		 if(e == null || e.getSource() == null || !(e.getSource() instanceof JComponent))
			 return;

		ReflectUtil.invokeMethod(this, OInputChangeEvent.class,
				e,  (JComponent)e.getSource(), tdMap, "inputChanged");

	}

	//判断是否是通过输入法输入的文字
	private boolean isFromInputMethod() {
		// Returns true when any frame of the current call stack is a processInputMethodEvent call,
		// meaning the change came through input-method handling.
		for(StackTraceElement stackTraceElement : Thread.currentThread().getStackTrace()) {
			if (stackTraceElement.getMethodName().equals("processInputMethodEvent")) {
				return true;
			}
		}
		return false;
	}
	/**
	 * For fields other than "localtitle", it stops unless the template links the field to a
	 * non-empty annotation type; "localtitle" continues with an empty type.
	 */
	public void showAssociateWords(OInputChangeEvent e) {
		OTextField textfield = (OTextField) e.getSource();
		text = textfield;
		annoType = "";

		// 不是title时根据是否添加标注来添加联想词
		if(!textfield.getName().equals("localtitle")){
			Istemplate istpl = model.getIstemplate();
			if(istpl == null)
				return;
			String keyWord = textfield.getName();
			annoType = getEnableAnnotation(keyWord, istpl.getMainstructtpl());
			if(annoType==null || annoType.isEmpty())
				return;
		}

		// While an input method is still composing, e.g. length 5 with 3 committed characters, or
		// on a removal, the popup is hidden and no lookup starts.
		if ((text.getText().length() > text.getInputMethodRequests().getCommittedTextLength() ||
				e.getDoc().getType() == DocumentEvent.EventType.REMOVE) &&
				isFromInputMethod()) {
			if (popupMenu != null && popupMenu.isVisible()) {
				popupMenu.setVisible(false);
			}
			return;
		}

		if (sw != null) {
			// Cancelling makes the old worker's done() return early through isCancelled, so only
			// the latest result reaches the popup.
			sw.cancel(true);
		}
		sw = new SwingWorker() {
			@Override
			protected Object doInBackground() throws Exception {
				if (model.getInfo() == null)
					return null;
				List<AssociationWord> wordList = null;
				try {
					// The query asks for the first page of 10 words matching the field text, under
					// the annotation type and the record's node id.
					JSONObject Info = new JSONObject();
					Info.put("val", text.getText());
					Info.put("name", annoType);
					Info.put("nodeid", model.getInfo().getNodeid());
					Info.put("pageNumber", 0);
					Info.put("nPerPage", 10);

					JSONArray execute = (JSONArray) Service.execute("OriExplorerService.fetchAssociateWords", Info, true);
					wordList = execute.getList();
				} catch (Exception ex) {
					OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
					wordList = null;
				}
				return wordList;
			}

			@Override
			protected void done() {
				try {
					if (isCancelled())
						return;
					Object get = get();
					if (get == null) {
						if (popupMenu != null) {
							popupMenu.setVisible(false);
						}
						return;
					}
					List<AssociationWord> wordList = (List<AssociationWord>) get;
					if (wordList == null || wordList.isEmpty()) {
						if (popupMenu != null) {
							popupMenu.setVisible(false);
						}
						return;
					}

					List<OTextPopupMenuItemData> contents = new ArrayList<OTextPopupMenuItemData>();
					List<String> keys = new ArrayList<String>();
					// Every item gets the same key list holding the typed text.
					keys.add(text.getText());

					// Shows at most 10 words; a result of 14 shows the first 10.
					int showSize = wordList.size() <= 10 ? wordList.size() : 10;
					for (int i = 0; i < showSize; i++) {
						OTextPopupMenuItemData item = new OTextPopupMenuItemData(wordList.get(i).getVal());
						item.setKeys(keys);
						contents.add(item);
					}
					createPopupMenu();
					popupMenu.setDataList(contents);
					// Opens the popup just below the field and gives focus back to the field so
					// typing can go on.
					popupMenu.show(text, 0, text.getHeight());
					text.requestFocus(true);

				} catch (Exception e) {
					OriLog.getLogger(getClass()).error(OriLog.logStack(e));
				}
			}
		};
		sw.execute();
	}

	//根据名称查找对应的标注类型
	private String getEnableAnnotation(String field, Mainstructtpl mainstructtpl){
    	if(field == null || field.isEmpty())
    		return null;
    	if(mainstructtpl == null)
    		return null;
		String[] split = field.split(",");
		String anno = null;
		for(String key : split){
			MainstructtplVal subMainstructtpl = InfoSnippetHelper.getMainstructtpl(key, mainstructtpl);
			if(subMainstructtpl != null){
				anno = subMainstructtpl.getAnnotation();
				if(anno !=null && !anno.isEmpty())
					return anno;
			}
		}
		return anno;
	}

	private void createPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new OTextPopupMenu();
			// Registers this controller so a clicked item reaches choiceSelectChange.
			popupMenu.addSelectionListener(this);
		} else {
			// An existing popup is hidden before new data is set on it.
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
		// Same guard as inputChanged, then the same reflective dispatch by method name.
		if(e == null || e.getSource() == null || !(e.getSource() instanceof JComponent))
			return;
		ReflectUtil.invokeMethod(this, KeyEvent.class,
				e, (JComponent)e.getSource(), tdMap, "keyReleased");
	}

	//判断上下键联想词框切换选择
	public void selectAssociatedWord(KeyEvent e) {
		// Acts only while the popup is showing; Enter with no selected item does nothing.
		if (popupMenu != null && popupMenu.isVisible()) {
			if (e.getKeyCode() == KeyEvent.VK_DOWN) {
				popupMenu.selectNext();
			} else if (e.getKeyCode() == KeyEvent.VK_UP) {
				popupMenu.selectPrevious();
			} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				if (popupMenu.getList().getSelectedValue() != null) {
					OTextPopupMenuItemData data = (OTextPopupMenuItemData) popupMenu.getList().getSelectedValue();
					// Writes the chosen word into the field that started the lookup, marks its
					// editor dirty and closes the popup.
					text.setText(data.getText());
					setCompDirtyChanged(text);
					popupMenu.setVisible(false);
					return;
				}
			}
		}
	}

	public void choiceSelectChange(ChoiceSelectionEvent e) {
		Object val = e.getData();
		// The selection data must be an OTextPopupMenuItemData, and text must already be set by a
		// lookup.
		OTextPopupMenuItemData data = (OTextPopupMenuItemData) val;
		text.setText(data.getText());
		setCompDirtyChanged(text);
		popupMenu.setVisible(false);
	}

	// 在处理各种变化事件时主动设置模板为变更状态
	public void setCompDirtyChanged(Component child) {
		IExternalSetDirtyEditor iExternalSetDirtyEditor = getIExternalSetDirtyEditor(child);
		if (iExternalSetDirtyEditor != null) {
			iExternalSetDirtyEditor.setDirty(true);
		}
	}
	/**
	 * Returns the component itself if it implements IExternalSetDirtyEditor, else the nearest such
	 * ancestor, or null when none exists.
	 */
	public IExternalSetDirtyEditor getIExternalSetDirtyEditor(Component child) {
		IExternalSetDirtyEditor editor = null;
		if (child instanceof IExternalSetDirtyEditor) {
			editor = (IExternalSetDirtyEditor)child;
			return editor;
		}

		for (Container p = child.getParent(); p != null; p = p
				.getParent()) {
			if (p instanceof IExternalSetDirtyEditor) {
				editor = (IExternalSetDirtyEditor) p;
				break;
			}
		}

		return editor;
	}

	//判断并更新枣核日记编辑面板
	public void diaryDateChanged(BlockSelectionEvent e) {
		// Only the first ODiaryPane met in the HashMap's iteration order gets the new date and is
		// repainted.
		Collection<JComponent> values = compMap.values();
		for(JComponent component : values) {
			if (component instanceof ODiaryPane) {
				ODiaryPane diaryPane = (ODiaryPane) component;
				diaryPane.getModel().setCurDate(e.getDt());
				diaryPane.repaint();
				break;
			}
		}
	}

}
