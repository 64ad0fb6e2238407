/*
 * Connects a template-built form to its MainContentModel: components, layout cells and template
 * cells are all keyed by field name, and setView and setModel must both be called before
 * initCompProperties or any event arrives. Folding hides every field except "unstrudata" and
 * "separator", saving each cell's size in cellHeightMap, and unfolding restores those sizes.
 * Property-change, block-selection, input-change and key-release events are handed to
 * ReflectUtil.invokeMethod with this controller, the event, its source component and tdMap. For
 * text fields it asks OriExplorerService.fetchAssociateWords for up to ten suggestions, shows them
 * in a popup under the field, and lets arrow keys, Enter or a click put the chosen word into the
 * field.
 */
package com.dordenia.app.explorer.widget.mainstruct.controller;

import com.dordenia.app.explorer.data.entity.AssociationWord;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.MainstructtplVal;
import com.dordenia.app.explorer.data.istpl.PropertytplVal;
import com.dordenia.app.explorer.widget.mainstruct.comp.CompressionEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.HtmlEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.LabelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OTextTipPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.app.explorer.widget.mainstruct.event.ILayoutTplListener;
import com.dordenia.app.explorer.widget.mainstruct.event.ItemSelectionEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.ItemSelectionListener;
import com.dordenia.app.explorer.widget.mainstruct.event.OInputChangeEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.OInputChangeListener;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderListener;
import com.dordenia.app.explorer.widget.mainstruct.model.MainContentModel;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.tool.toolmanager.AutoSaveSupport;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.tablelayout.Cell;
import com.dordenia.sysplat.common.tablelayout.Table;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class CommonController implements ILayoutTplListener, VerticalFolderListener,
		PropertyChangeListener, BlockSelectionListener, OInputChangeListener, KeyListener, ItemSelectionListener {
	/**
	 * compMap, cellMap and tdMap share field-name keys; the fold methods expect a cell in cellMap
	 * for every key in compMap.
	 */
	private HashMap<String, JComponent> compMap;
	private HashMap<String, Cell> cellMap;
	private HashMap<String, Td> tdMap;
	private Table table;
	private Tabletpl tabletpl;
	private MainContentModel model;
	/**
	 * Per field: the "height", "padtop" and "padbottom" saved on fold. resetUnsruEditor reads it
	 * without null checks, so an unfold must follow a fold that stored the same keys.
	 */
	private Map<String, Map<String, Float>> cellHeightMap = new HashMap<String, Map<String, Float>>();
	private OPopupMenu popupMenu;
	private OTextTipPane tipPane;
	/**
	 * The text field that last requested suggestions; itemSelected writes the chosen word into it.
	 */
	private TextFieldEditor text;

	// 控件默认属性设置
	public void initCompProperties() {
		// Every component needs a non-null name here, and any name containing "/sname" must belong
		// to a LabelEditor or the cast throws.
		Set<Map.Entry<String, JComponent>> entrySet = compMap.entrySet();
		for (Map.Entry<String, JComponent> entry : entrySet) {
			JComponent editor = entry.getValue();

			if (editor.getName().contains("/sname")) {
				((LabelEditor) editor).setHorizontalAlignment(JLabel.RIGHT);
				editor.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
			}
		}

		if (compMap.get("serialno") != null && compMap.get("serialno") instanceof LabelEditor) {
			LabelEditor label = ((LabelEditor) compMap.get("serialno"));
			label.setHorizontalAlignment(JLabel.CENTER);
			label.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
		}

		if (compMap.get("unstrudata") != null) {
			if (compMap.get("unstrudata") instanceof HtmlEditor) {
				HtmlEditor htmlEditor = (HtmlEditor) compMap.get("unstrudata");
				// Annotation settings reach the HTML editor only when the model asks for
				// annotations; annotation types are passed only when not null.
				if (model.isAddAnnotation()) {
					htmlEditor.setAutoAnno(model.isAddAnnotation());
					if (model.getAnnotypes() != null) {
						htmlEditor.setAnnoTypes(model.getAnnotypes());
					}
					htmlEditor.setAnnoPane(model.getAnnoPane());
					htmlEditor.setAnnopairs(model.getAnnosExist());
				}
			}

			if (compMap.get("unstrudata") instanceof AutoSaveSupport) {
				// Auto-save is turned on only when the model is not opened for an existing record.
				if (!model.isOpen()) {
					((AutoSaveSupport) compMap.get("unstrudata")).setAutoSaveSupport(true);
				}
			}
			if(compMap.get("unstrudata") instanceof CompressionEditor){
				if(model.isZipSaveas()){
					CompressionEditor compressEditor = (CompressionEditor) compMap.get("unstrudata");
					compressEditor.addSaveasButton();
				}
			}
		}

		// For these three named templates an opened record locks the local title field; compMap
		// must then contain "localtitle" or this throws a NullPointerException.
		if (model.isOpen() && (model.getTplName().equals("个人与家庭开销") || model.getTplName().equals("收入所得") || model.getTplName().equals("税务申报"))) {
			compMap.get("localtitle").setEnabled(false);
		}

		JComponent aftertimelenComp = compMap.get("aftertimelen");
		JComponent expiretimeComp = compMap.get("expiretime");
		// The delay field is disabled when the record's main struct has no "expiretime" value;
		// both components must exist for the check to run.
		if (aftertimelenComp != null && expiretimeComp != null) {
			Object objExpiretime = model.getInfo().getMainstruct().get("expiretime");
			if (objExpiretime == null) {
				aftertimelenComp.setEnabled(false);
			}
		}

	}

	/**
	 * Keeps the caller's maps as given, so later changes made to them by the caller are seen here.
	 */
	public void setView(Tabletpl tabletpl,
						Table table,
						HashMap<String, Td> tdMap,
						HashMap<String, Cell> cellMap,
						HashMap<String, JComponent> compMap) {
		this.tabletpl = tabletpl;
		this.table = table;
		this.tdMap = tdMap;
		this.cellMap = cellMap;
		this.compMap = compMap;
	}

	public void setModel(MainContentModel model) {
		this.model = model;
	}

	@Override
	public void verticalFolded(VerticalFolderEvent e) {
		// The model is updated first; each helper below sets the same value again after changing
		// the layout.
		model.setIsUp(e.isUp());
		// Up means unfolded, so the other fields come back; down hides them and leaves the
		// unstructured editor with the space.
		if (e.isUp()) {
			this.resetUnsruEditor();
		} else {
			this.maxUnstruEditor();
		}
	}

	private void maxUnstruEditor() {
		Set<Map.Entry<String, JComponent>> entrySet = compMap.entrySet();
		for (Map.Entry<String, JComponent> entry : entrySet) {
			if (entry.getKey().equals("unstrudata")
				|| entry.getKey().equals("separator")) {
				continue;
			}

			JComponent comp = entry.getValue();
			Cell cell = cellMap.get(entry.getKey());

			// The cell's sizes are saved before being set to zero, otherwise resetUnsruEditor
			// would have nothing to restore; the stored height is the cell's minimum height.
			Map<String, Float> mapHeight = new HashMap<String, Float>();
			mapHeight.put("height", cell.getMinHeight());
			mapHeight.put("padtop", cell.getPadTop());
			mapHeight.put("padbottom", cell.getPadBottom());

			cell.height(0);
			cell.padTop(0);
			cell.padBottom(0);

			cellHeightMap.put(entry.getKey(), mapHeight);
			// The component is collapsed and hidden at once so it takes no space before the table
			// lays out again.
			comp.setBounds(comp.getX(), comp.getY(), comp.getWidth(), 0);
			comp.setVisible(false);
		}

		model.setIsUp(false);
		// revalidate makes the table lay out again with the zeroed cells.
		table.revalidate();
	}

	private void resetUnsruEditor() {
		Set<Map.Entry<String, JComponent>> entrySet = compMap.entrySet();
		for (Map.Entry<String, JComponent> entry : entrySet) {
			if (entry.getKey().equals("unstrudata")
				|| entry.getKey().equals("separator")) {
				continue;
			}

			JComponent comp = entry.getValue();

			Cell cell = cellMap.get(entry.getKey());
			// Without an earlier fold, cellHeightMap has no entry for this key and this line
			// throws a NullPointerException.
			cell.height(cellHeightMap.get(entry.getKey()).get("height"));
			cell.padTop(cellHeightMap.get(entry.getKey()).get("padtop"));
			cell.padBottom(cellHeightMap.get(entry.getKey()).get("padbottom"));
			// The float height is truncated to an int, so a saved 24.7 becomes a bound of 24.
			comp.setBounds(comp.getX(), comp.getY(), comp.getWidth(),
					cellHeightMap.get(entry.getKey()).get("height").intValue());
			comp.setVisible(true);
		}

		model.setIsUp(true);
		table.revalidate();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		ReflectUtil.invokeMethod(this, PropertyChangeEvent.class, evt,
				(JComponent) evt.getSource(), tdMap, "propertyChange");
	}

	/**
	 * 动态改变组件高度，改变table区域大小
	 */
	public void autoResize(PropertyChangeEvent evt) {
		// Names are read as "field_property"; for example "unstrudata_height" splits into
		// ["unstrudata", "height"] and only a "height" property changes the layout.
		if (!evt.getPropertyName().contains("_")) {
			return;
		}

		String[] pros = evt.getPropertyName().split("_");
		Cell cell = cellMap.get(pros[0]);
		JComponent comp = compMap.get(pros[0]);

		if (pros[1].equals("height")) {
			Table table = (Table) comp.getParent();
			// The new value is added to the table's current height rather than replacing it: a
			// 300-pixel table with a new value of 40 becomes 340. The cell then takes the
			// component's current height.
			int newHeight = (Integer) evt.getNewValue();

			table.setSize(table.getWidth(), table.getHeight() + newHeight);
			cell.height(comp.getHeight());
			table.revalidate();
		}

	}

	@Override
	public void blockSelectChange(BlockSelectionEvent bse) {
		ReflectUtil.invokeMethod(this, BlockSelectionEvent.class, bse,
				(JComponent) bse.getSource(), tdMap, "blockSelectChange");
	}

	@Override
	public void inputChanged(OInputChangeEvent e) {
		// Events without a component source are ignored before delegation.
		if (e == null || e.getSource() == null
				|| e.getSource() instanceof JComponent == false) {
			return;
		}

		ReflectUtil.invokeMethod(this, OInputChangeEvent.class, e,
				(JComponent) e.getSource(), tdMap, "inputChanged");
	}

	// 显示联想词
	public void showAssociateWords(OInputChangeEvent e) {
		TextFieldEditor textfield = (TextFieldEditor) e.getSource();
		this.text = textfield;
		String annoType = "";
		// The local title skips the template lookup, so its request is sent with an empty
		// annotation name.
		if (!textfield.getName().equals("localtitle")) {
			Istemplate istpl = model.getIstemplate();
			if (istpl == null) {
				return;
			}

			String keyWord = textfield.getName();
			// Anything from the first dot on is dropped, so a name "price.2" is looked up as
			// "price".
			if (keyWord.contains(".")) {
				keyWord = keyWord.substring(0, keyWord.indexOf("."));
			}

			MainstructtplVal mainstructtpl = InfoSnippetHelper.getMainstructtpl(
					keyWord, istpl.getMainstructtpl());
			if (mainstructtpl == null) {
				return;
			}
			// Only fields whose template entry is a property, and whose property has an annotation
			// type, get suggestions.
			if (!mainstructtpl.isProperty()) {
				return;
			}

			PropertytplVal propertytplVal = InfoSnippetHelper.getPropertytplVal(keyWord, istpl);
			if (propertytplVal == null) {
				return;
			}
			annoType = propertytplVal.getAnnotation();
			if (annoType == null || annoType.isEmpty()) {
				return;
			}
		}

		List<AssociationWord> wordList = null;
		// Any failure of the service call is treated as no results, which hides an open popup and
		// returns.
		try {
			JSONObject Info = new JSONObject();
			Info.put("val", textfield.getText());
			Info.put("name", annoType);
			// Asks for the first page of at most 10 words.
			Info.put("pageNumber", 1);
			Info.put("nPerPage", 10);

			JSONArray execute = (JSONArray) Service.execute(
					"OriExplorerService.fetchAssociateWords", Info, true);

			wordList = execute.getList();
		} catch (Exception ex) {
			wordList = null;
		}
		if (wordList == null || wordList.isEmpty()) {
			if (popupMenu != null) {
				popupMenu.setVisible(false);
			}

			return;
		}

		List<String> contents = new ArrayList<String>();
		// At most 10 words are shown: 14 results show 10, while 6 results show all 6.
		int showSize = 10;
		if (wordList.size() <= 10) {
			showSize = wordList.size();
		}

		for (int i = 0; i < showSize; i++) {
			contents.add(wordList.get(i).getVal());
		}
		// An existing popup is hidden before refilling, so it is shown again with the new
		// content's size.
		createPopupMenu();
		// The suggestion pane is given the field's width before the content and recommended size
		// are set.
		this.tipPane.getModel().setWidth(textfield.getWidth());
		tipPane.setContent(contents);
		popupMenu.setPopupSize(tipPane.getRecomdSize());
		// Positioned in the field's parent coordinates, directly below the field.
		popupMenu.showInFrame(textfield.getParent(),
				textfield.getLocation().x,
				textfield.getLocation().y + textfield.getHeight());
		popupMenu.setVisible(true);
		// Focus goes back to the field so typing continues while the list is open.
		textfield.requestFocus(true);
	}

	private void createPopupMenu() {
		// The menu and tip pane are built once, on the first request, and this controller is
		// registered for clicks on a suggestion.
		if (popupMenu == null) {
			popupMenu = new OPopupMenu();
			popupMenu.setBorder(null);
			popupMenu.setRequestFocusEnabled(false);
			tipPane = new OTextTipPane();
			popupMenu.add(tipPane);
			tipPane.addItemSelectionListener(this);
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
				|| e.getSource() instanceof JComponent == false) {
			return;
		}

		ReflectUtil.invokeMethod(this, KeyEvent.class, e,
				(JComponent) e.getSource(), tdMap, "keyReleased");
	}

	// 选中联想词
	public void selectAssociatedWord(KeyEvent e) {
		// Keys do nothing unless the suggestion popup is showing.
		if (popupMenu == null || !popupMenu.isVisible()) {
			return;
		}

		// Down passes true and Up passes false to the tip pane's selection move.
		if (e.getKeyCode() == KeyEvent.VK_DOWN) {
			tipPane.setSelectedItem(true);
		} else if (e.getKeyCode() == KeyEvent.VK_UP) {
			tipPane.setSelectedItem(false);
		} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			// Enter with no selected item leaves the text unchanged and the popup open.
			String selectedItem = tipPane.getSelectedItem();
			if (selectedItem != null) {
				TextFieldEditor text = (TextFieldEditor) e.getSource();
				text.setText(selectedItem);
				popupMenu.setVisible(false);
			}
		}
	}

	@Override
	public void itemSelected(ItemSelectionEvent e) {
		// Writes into the field that last opened the popup, which showAssociateWords records
		// before showing it.
		this.text.setText(e.getText());
		popupMenu.setVisible(false);
	}

}
