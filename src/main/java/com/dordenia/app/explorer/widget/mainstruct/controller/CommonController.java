/*
 * Applies common behaviour to a form of field editors built from a table template, with its maps
 * of components, cells and Td definitions keyed by field name. setView and setModel must be called
 * before initCompProperties, which uses both to set alignment, fonts, annotation, auto-save,
 * save-as and enabled state. Listener callbacks for property, block selection, input and key
 * events pass the event to ReflectUtil.invokeMethod with its source component and the Td map. A
 * fold event collapses every other field so the unstructured editor takes the space, then later
 * restores the saved sizes. Typing in an annotated text field fetches association words on a
 * SwingWorker and shows up to ten of them in a popup. The user then picks one with the arrow keys
 * and Enter, or by selecting it in the popup.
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
import com.dordenia.app.explorer.widget.mainstruct.comp.ODiaryPane;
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
import com.dordenia.platform.util.log.OriLog;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

public class CommonController implements ILayoutTplListener,
		VerticalFolderListener, PropertyChangeListener, BlockSelectionListener,
		OInputChangeListener, KeyListener, ItemSelectionListener {

	private HashMap<String, JComponent> compMap;
	private HashMap<String, Cell> cellMap;
	private HashMap<String, Td> tdMap;
	private Table table;
	private Tabletpl tabletpl;

	private MainContentModel model;

	/**
	 * Per field name, the cell's "height", "padtop" and "padbottom" saved when fields are
	 * collapsed, so they can be put back on restore.
	 */
	private Map<String, Map<String, Float>> cellHeightMap = new HashMap<String, Map<String, Float>>();
	private OPopupMenu popupMenu;
	private OTextTipPane tipPane;

	/**
	 * The text field that the association popup currently serves; the worker, item selection and
	 * Enter handling all write to it.
	 */
	private TextFieldEditor text;

	/**
	 * Annotation type of the current field, sent to the service as "name"; it is left empty for
	 * localtitle.
	 */
	private String annoType;

	private SwingWorker sw;

	public void initCompProperties() {
		Iterator<Map.Entry<String, JComponent>> it = compMap.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<String, JComponent> entry = it
					.next();
			JComponent editor = entry.getValue();
			// Any component whose name contains "/sname" is cast to LabelEditor, so such names
			// must belong to labels.
			if (editor.getName().contains("/sname")) {
				((LabelEditor) editor).setHorizontalAlignment(SwingConstants.RIGHT);
				editor.setFont(UIAdapterUtil.getInstance().getGlobalFont(
						"DESCRIPTION_FONT"));
			}

		}
		if (compMap.get("serialno") != null
				&& compMap.get("serialno") instanceof LabelEditor) {
			LabelEditor label = (LabelEditor)compMap.get("serialno");
			label.setHorizontalAlignment(SwingConstants.CENTER);
			label.setFont(UIAdapterUtil.getInstance().getGlobalFont(
					"DESCRIPTION_FONT"));
		}
		if (compMap.get("unstrudata") != null) {
			if (compMap.get("unstrudata") instanceof HtmlEditor) {
				HtmlEditor htmlEditor = (HtmlEditor) compMap.get("unstrudata");
				// Annotation settings are passed to the unstructured HTML editor only when the
				// model asks for annotations to be added.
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
				// Auto-save is turned on only when the model is not marked as open.
				if (!model.isOpen()) {
					((AutoSaveSupport) compMap.get("unstrudata"))
							.setAutoSaveSupport(true);
				}
			}
			if (compMap.get("unstrudata") instanceof CompressionEditor) {
				if (model.isZipSaveas()) {
					CompressionEditor compressEditor = (CompressionEditor) compMap
							.get("unstrudata");
					compressEditor.addSaveasButton();
				}
			}
		}

		// For three specific template names, localtitle is read-only once the model is open; this
		// step expects those templates to contain a localtitle component.
		if (model.isOpen()) {
			//FIXME 改为在业务实体属性中标注不可编辑
			if (this.model.getTplName().equals("个人与家庭开销")
					|| this.model.getTplName().equals("收入所得")
					|| this.model.getTplName().equals("税务申报")) {
				compMap.get("localtitle").setEnabled(false);
			}
		}

		JComponent aftertimelenComp = compMap.get("aftertimelen");
		JComponent expiretimeComp = compMap.get("expiretime");
		// Time-after length can only be edited when an expiry time already exists in the main
		// structure.
		if (aftertimelenComp != null && expiretimeComp != null) {
			Object objExpiretime = model.getInfo().getMainstruct()
					.get("expiretime");
			if (objExpiretime == null) {
				aftertimelenComp.setEnabled(false);
			}
		}
	}

	public void setView(Tabletpl tabletpl, Table table,
			HashMap<String, Td> tdMap, HashMap<String, Cell> cellMap,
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

	public void verticalFolded(VerticalFolderEvent e) {
	    model.setIsUp(e.isUp());
		// Folding up restores the saved field sizes; folding down collapses them.
		if(e.isUp()){
			resetUnsruEditor();
		}else{
			maxUnstruEditor();
		}
	}

	/**
	 * Saves each cell's minimum height and padding, then sets all three to zero and hides the
	 * component. Every field except unstrudata and separator collapses, so the table gives its
	 * height to the unstructured editor.
	 */
	private void maxUnstruEditor() {
		Set<Map.Entry<String, JComponent>> entrySet1 = compMap.entrySet();
		for (Map.Entry<String, JComponent> entry : entrySet1) {
			if (entry.getKey().equals("unstrudata")
					|| entry.getKey().equals("separator")) {
				continue;
			}
			JComponent comp = entry.getValue();
			Cell cell = cellMap.get(entry.getKey());
			Map<String, Float> mapHeight = new HashMap<String, Float>();
			mapHeight.put("height", cell.getMinHeight());
			mapHeight.put("padtop", cell.getPadTop());
			mapHeight.put("padbottom", cell.getPadBottom());
			cell.height(0f);
			cell.padTop(0f);
			cell.padBottom(0f);
			cellHeightMap.put(entry.getKey(), mapHeight);
			comp.setBounds(comp.getX(), comp.getY(), comp.getWidth(), 0);
			comp.setVisible(false);
		}
		model.setIsUp(false);
		table.revalidate();
	}

	/**
	 * Reads back the sizes that maxUnstruEditor saved, so it requires each field key to have a
	 * cellHeightMap entry from an earlier collapse. The saved minimum height is restored as the
	 * cell height.
	 */
	private void resetUnsruEditor() {
		Set<Map.Entry<String, JComponent>> entrySet1 = compMap.entrySet();
		for (Map.Entry<String, JComponent> entry : entrySet1) {
			if (entry.getKey().equals("unstrudata")
					|| entry.getKey().equals("separator")) {
				continue;
			}
			JComponent comp = entry.getValue();
			Cell cell = cellMap.get(entry.getKey());
			cell.height(cellHeightMap.get(entry.getKey()).get("height"));
			cell.padTop(cellHeightMap.get(entry.getKey()).get("padtop"));
			cell.padBottom(cellHeightMap.get(entry.getKey()).get("padbottom"));
			comp.setBounds(
					comp.getX(),
					comp.getY(),
					comp.getWidth(),
					cellHeightMap.get(entry.getKey()).get(
							"height").intValue());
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

	public void autoResize(PropertyChangeEvent evt) {

		// A property such as "unstrudata_height" names its field before "_height". The parent
		// table grows by the new value, so a value of 40 adds 40 pixels to its current height.
		if (evt.getPropertyName().contains("_height")) {
			String[] pros = evt.getPropertyName().split("_height");
			Cell cell = cellMap.get(pros[0]);
			JComponent comp = compMap.get(pros[0]);
			Table table = (Table) comp.getParent();
			int newHeight = (Integer) evt.getNewValue();
			table.setSize(table.getWidth(), table.getHeight() + newHeight);
			// The unstructured editor gets a minimum height so it can still grow; other fields are
			// fixed to their component's current height.
			if(pros[0].equals("unstrudata")) {
				cell.minHeight(comp.getHeight());
			}else {
				cell.height(comp.getHeight());
			}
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

		// Events without a component source are dropped, because dispatch casts the source to
		// JComponent.
		if (e == null || e.getSource() == null
				|| !(e.getSource() instanceof JComponent)) {
			return;
		}
		ReflectUtil.invokeMethod(this, OInputChangeEvent.class, e,
				(JComponent) e.getSource(), tdMap, "inputChanged");
		

	}

	public void showAssociateWords(OInputChangeEvent e) {
		TextFieldEditor textfield = (TextFieldEditor) e.getSource();
		text = textfield;
		annoType = "";
		// localtitle always gets suggestions; other fields need a template entry that is a
		// property with a non-empty annotation type.
		if (!textfield.getName().equals("localtitle")) {
			Istemplate istpl = this.model.getIstemplate();
			if (istpl == null) {
				return;
			}

			String keyWord = textfield.getName();
			if (keyWord.contains(".")) {
				// Only the part before the first dot is used, so "orgname.grade" looks up
				// "orgname".
				keyWord = keyWord.substring(0, keyWord.indexOf("."));
			}
			MainstructtplVal mainstructtpl = InfoSnippetHelper
					.getMainstructtpl(keyWord, istpl.getMainstructtpl());
			if (mainstructtpl == null) {
				return;
			}
			if (!mainstructtpl.isProperty()) {
				return;
			}
			PropertytplVal propertytplVal = InfoSnippetHelper
					.getPropertytplVal(keyWord, istpl);
			if (propertytplVal == null) {
				return;
			}
			annoType = propertytplVal.getAnnotation();
			if (annoType == null || annoType.isEmpty()) {
				return;
			}
		}
		if (sw != null) {
			sw.cancel(true);
			sw.execute();
		}
		// A fresh worker is built for each keystroke that passes the checks, and the field and
		// annotation type are read from the shared fields.
		sw = new SwingWorker() {

			@SuppressWarnings("unchecked")
			@Override
			protected Object doInBackground() throws Exception {
				List<AssociationWord> wordList = null;
				try {
					JSONObject Info = new JSONObject();
					Info.put("val", text.getText());
					Info.put("name", annoType);
					// The request asks the service for page 0 with 10 words per page, which
					// matches the ten shown in the popup.
					Info.put("pageNumber", 0);
					Info.put("nPerPage", 10);
					JSONArray execute = (JSONArray) Service.execute(
							"OriExplorerService.fetchAssociateWords", Info,
							true);
					wordList = (List<AssociationWord>) execute.getList();
				} catch (Exception e) {
					OriLog.getLogger(this.getClass()).error(OriLog.logStack(e));
					wordList = null;
				}

				return wordList;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void done() {
				try {
					// A cancelled worker leaves the popup as it is; a null or empty result hides
					// any popup that is showing.
					if (isCancelled()) {
						return;
					}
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
					List<String> contents = new ArrayList<String>();
					// At most ten words are shown, for example three when the service returns
					// three.
					int showSize = wordList.size() <= 10 ? wordList
							.size() : 10;
					for (int i = 0; i < showSize; i++) {
						contents.add(wordList.get(i).getVal());
					}
					createPopupMenu();
					tipPane.getModel().setWidth(text.getWidth());
					tipPane.setContent(contents);
					popupMenu.setPopupSize(tipPane.getRecomdSize());

					// The popup is placed just below the text field, in the field parent's
					// coordinates, and focus is returned so the user can keep typing.
					popupMenu.showInFrame(text.getParent(), text.getLocation().x, text.getLocation().y + text.getHeight());
					popupMenu.setVisible(true);
					text.requestFocus(true);
				} catch (Exception e) {
					OriLog.getLogger(this.getClass()).error(OriLog.logStack(e));
				}
			}

		};
		sw.execute();

	}

	/**
	 * Creates the popup and tip pane only once and registers this controller for item selection.
	 * Later calls just hide the popup before it is re-sized and shown again.
	 */
	private void createPopupMenu() {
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
				|| !(e.getSource() instanceof JComponent)) {
			return;
		}
		// Key releases go through the same dispatch as other events.
		ReflectUtil.invokeMethod(this, KeyEvent.class, e,
				(JComponent) e.getSource(), tdMap, "keyReleased");

	}

	public void selectAssociatedWord(KeyEvent e) {
		// Arrow and Enter keys matter only while the suggestion popup is showing.
		if (popupMenu == null || (!popupMenu.isVisible())) {
			return;
		}

		// Down and Up move the highlighted suggestion; Enter copies it into the field that
		// received the key, then hides the popup.
		if (e.getKeyCode() == KeyEvent.VK_DOWN) {
			tipPane.setSelectedItem(true);
		} else if (e.getKeyCode() == KeyEvent.VK_UP) {
			tipPane.setSelectedItem(false);
		} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			String selectedItem = tipPane.getSelectedItem();
			if (selectedItem != null) {
				text = (TextFieldEditor) e.getSource();
				text.setText(selectedItem);
				popupMenu.setVisible(false);
			}
		}

	}

	public void itemSelected(ItemSelectionEvent e) {
		String val = e.getText();
		// Writes into the field that last opened the popup and closes the popup; it runs only
		// after createPopupMenu has registered this listener.
		text.setText(val);
		popupMenu.setVisible(false);
	}

	public void diaryDateChanged(BlockSelectionEvent e) {
		Iterator<JComponent> iterator = compMap.values().iterator();
		while (iterator.hasNext()) {
			JComponent comp = iterator.next();
			// Only the first diary pane found is updated; HashMap iteration order decides which
			// one if there are several.
			if (comp instanceof ODiaryPane) {
				ODiaryPane diaryPane = (ODiaryPane) comp;
				diaryPane.getModel().setCurDate(e.getDt());
				diaryPane.repaint();
				break;
			}
		}

	}
}
