/*
 * Turns table-layout cells into Swing editor components: createComponent lowercases a cell's type,
 * walks one ordered if/else chain of type names, builds at most one editor, and stores it in
 * compMap under the cell's name. Label cells also pass through handleLabel, which may give them an
 * icon. Some branches read the MainContentModel for editor state, open mode or the info snippet
 * id, so setModel has to be called before those cells are created. Callers read the built
 * components back through getCompMap, and setCompMap swaps in a different map.
 */
package com.dordenia.app.explorer.widget.mainstruct.util;

import com.dordenia.app.explorer.data.constant.FileTypeEnum;
import com.dordenia.app.explorer.widget.mainstruct.comp.OCityEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OInitVcardEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OInitialRecordEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.AreaCascadeEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CascadeComboBoxEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OColorComboBoxEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.BirthdayEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ButtonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CheckBoxEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboBoxEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboxRemindEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommuEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CompressionEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleDatetimeEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleEditEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleEditTfEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateTimeDelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateTimeEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateTimeOptionalEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateTimeOptionalEditor2;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateTimeShowLunarEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.DecimalNumberEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.FiletypeUnsupportPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.HeadPhotoEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.HtmlEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ImageEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ImageGroupEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ImageListEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.LabelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.MediaEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.MindMapEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.NumberEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OComboxPlusEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ODiaryPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.OFollowMatterPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.OIngredientsPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.OLessonGroupEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OLinePlusPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.OMultipleEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OSchoolTimeTableEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OTaskPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeExcelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficePptEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeWordEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.PasswordFieldEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.PdfEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.PersonDestnameEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.PersonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.Prescription;
import com.dordenia.app.explorer.widget.mainstruct.comp.RadioGroupEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.SeparateLine;
import com.dordenia.app.explorer.widget.mainstruct.comp.SimpleDateTimeEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextAreaEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldLabelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextVersionEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.VerticalFolder;
import com.dordenia.app.explorer.widget.mainstruct.model.MainContentModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tablelayout.model.CompFactory;
import com.dordenia.sysplat.common.tablelayout.model.Td;

import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * 组件工厂类，按单元格的类型构建组件
 *
 */
public class MainContCompFactory implements CompFactory {

	/**
	 * Only createComponent fills this map, one entry per non-null component. Because it is a
	 * HashMap, a null cell name is accepted as a key. getCompMap hands out this same map object,
	 * so changes made through it show up here too.
	 */
	private Map<String, JComponent> compMap = new HashMap<String, JComponent>();
	// 主界面模型
	private MainContentModel model;

	/**
	 * Leaves model null. Plain types such as "label" or "textfield" still work, but
	 * model-dependent types fail until setModel is called.
	 */
	public MainContCompFactory() {
	}

	/**
	 * Builds the editor for a cell by its type, matched case-insensitively. A null type, or a type
	 * with no branch, yields null, and that cell is not registered in compMap.
	 */
	@Override
	public JComponent createComponent(final Td td) {
		// The name is read before the null-type check, but it is only used when a component is
		// built and registered at the end.
		final String name = td.getName();
		// The type is lowercased once here, so "TextField", "TEXTFIELD" and "textfield" all reach
		// the same branch.
		String type = td.getType();
		if (type == null) {
			return null;
		}
		// All literal type names below are lowercase. FileTypeEnum names are compared against the
		// lowercased type, so only a lowercase enum name can match.
		type = type.toLowerCase();
		// Stays null when no branch matches, which makes the method return null and skip
		// registration.
		JComponent comp = null;
		if (type.equals("label")) {
			final LabelEditor lab = new LabelEditor();
			comp = lab;
			// The icon is applied after the label is built and before it is named and registered,
			// so the returned label already carries any resolved image.
			handleLabel(lab, td);
		} else if (type.equals("textfield")) {
			comp = new TextFieldEditor();
		} else if (type.equals("numberfield")) {
			comp = new NumberEditor();
		} else if (type.equals("decimalnumberfield")) {
			comp = new DecimalNumberEditor();
		} else if (type.equals("textfieldlabel")) {
			comp = new TextFieldLabelEditor();
		} else if (type.equals("textarea")) {
			comp = new TextAreaEditor();
		} // 分隔符
		else if (type.equals("separator")) {
			// A "separator" cell becomes a VerticalFolder built with true, not a line. A plain
			// line comes from the separate "line" type.
			comp = new VerticalFolder(true);
		} else if (type.equals("line")) {
			comp = new SeparateLine();
		} else if (type.equals("button")) {
			comp = new ButtonEditor();
		} else if (type.equals("textversion")) {
			comp = new TextVersionEditor();
		} else if (type.equals("combobox")) {
			comp = new ComboBoxEditor();
		} else if (type.equals("combobox_remind")) {
			comp = new ComboxRemindEditor();
		} else if (type.equals("cascadetype")) {
			comp = new CascadeComboBoxEditor();
		} else if (type.equals("color")) {
			comp = new OColorComboBoxEditor();
		} else if (type.equals("checkbox")) {
			comp = new CheckBoxEditor();
		} else if (type.contains("radio")) {
			comp = new RadioGroupEditor();
		} else if (type.equals("password")) {
			comp = new PasswordFieldEditor();
		} else if (type.equals("singleauto")) {
			comp = new OLinePlusPane();
		} else if (type.equals("multiple")) {
			comp = new OMultipleEditor();
		} else if (type.equals("multicombox")) {
			comp = new OComboxPlusEditor();
		} else if (type.equals("simpledate")) {
			comp = new SimpleDateTimeEditor();
		} else if (type.equals("date")) { // datetime
			// This is an exact match, so "date_notime", "date_candel" and the other date variants
			// fall through to their own branches below instead of landing here.
			comp = new DateTimeEditor();
		} else if (type.equals("datewithlunar")) {
			comp = new DateTimeShowLunarEditor();
		} else if (type.equals("birthdaydate")) {
			comp = new BirthdayEditor();
		} else if (type.equals("date_candel")) {
			comp = new DateTimeDelEditor();
		} else if (type.equals("date_notime")) {
			comp = new DateEditor();
		} else if (type.equals("date_optional")) {
			comp = new DateTimeOptionalEditor();
		} else if (type.equals("date_optional2")) {
			comp = new DateTimeOptionalEditor2();
		} else if (type.equals("address")) {
			comp = new AreaCascadeEditor();
		} else if (type.equals("address_detail")) {
			// Differs from "address" only by the true constructor argument.
			comp = new AreaCascadeEditor(true);
		} else if (type.equals("userhead")) {
			comp = new HeadPhotoEditor();
		} else if (type.equals("diaryhead")) {
			// This branch and every later branch that reads model need setModel to be called
			// first. Otherwise creating these cells throws NullPointerException.
			comp = new ODiaryPane(model.isOpen());
		} else if (type.equals("ingredients")) {
			comp = new OIngredientsPane();
		} else if (type.equals("prescription")) {
			comp = new Prescription();
		} else if (type.equals("followmatter")) {
			comp = new OFollowMatterPane();
		} else if (type.equals("subtask")) {
			comp = new OTaskPane();
		} else if (type.equals("contact")) {
			comp = new PersonDestnameEditor();
		} else if (type.equals("contact_person")) {
			comp = new PersonEditor();
		} else if (type.equals("imagegroup")) {
			// The model's editorState is passed in as it stands when the cell is created. When
			// parsing found no editorState it is INIT, but a model built from a null map gives
			// null here.
			comp = new ImageGroupEditor(model.getEditorState());
		} else if (type.equals("commu")) {
			comp = new CommuEditor();
		} else if (type.equals("cycle_edit")) {
			comp = new CycleEditEditor();
		} else if (type.equals("cycle_edit_tf")) {
			comp = new CycleEditTfEditor();
		} else if (type.equals("cycle_type")) {
			comp = new CycleEditor();
		} else if (type.equals("cycle_endtime")) {
			comp = new CycleDatetimeEditor();
		} // 非结构化数据，显示不支持该文件类型
		else if (type.equals("unstrudata")) {
			comp = new FiletypeUnsupportPane();
		} else if (type.equals(FileTypeEnum.HTML.getName())) {
			comp = new HtmlEditor(model.getEditorState());
		} else if (type.equals(FileTypeEnum.CYMIND.getName())) {
			comp = new MindMapEditor(model.getEditorState());
		} else if (type.equals(FileTypeEnum.PDF.getName())) {
			comp = new PdfEditor(model.getEditorState());
		} else if (type.equals(FileTypeEnum.AUDIO.getName()) || type.equals(FileTypeEnum.VIDEO.getName())) {
			comp = new MediaEditor(model.getEditorState());
		} else if (type.equals(FileTypeEnum.IMAGE.getName())) {
			comp = new ImageEditor(model.getEditorState());
		} else if (type.equals(FileTypeEnum.WORD.getName())) {
			comp = new OfficeWordEditor(model.getEditorState());
		} else if (type.equals(FileTypeEnum.EXCEL.getName())) {
			comp = new OfficeExcelEditor(model.getEditorState());
		} else if (type.equals(FileTypeEnum.PPT.getName())) {
			comp = new OfficePptEditor(model.getEditorState());
		} else if (type.equals(FileTypeEnum.COMPRESS.getName())) {
			comp = new CompressionEditor(model.getEditorState());
		} else if (type.equals(FileTypeEnum.IMGLIST.getName())) {
			// After construction the cell's minimum height is overwritten with the editor's own
			// minimum height as a string; for example, a minimum height of 120 becomes "120". This
			// changes the Td passed in, so whoever lays the cell out sees the new value.
			comp = new ImageListEditor(model.getEditorState());
			// 设置单元格最小高度为imagelist组件的最小高度
			td.setMinHeight(((ImageListEditor) comp).getMinHeight() + "");
		}

		else if ("city".equals(type)) { // the city and district of a contact
			comp = new OCityEditor();
		}

		else if ("initialrecord".equals(type)) { // a contact's first interaction record
			// The editor gets the info snippet's id, or null when the model has no info snippet,
			// for example when pips had no "infosnippet" entry.
			comp = new OInitialRecordEditor(model.getInfo() != null ? model.getInfo().getId() : null);
		} else if ("initvcard".equals(type)) { // the vCard a first record came with
			comp = new OInitVcardEditor();
		}

		else if ("schooltimetable".equals(type)) {
			comp = new OSchoolTimeTableEditor();
		}

		else if ("lessons".equals(type)) {
			comp = new OLessonGroupEditor();
		}

		// Components are keyed by cell name. A later cell with the same name replaces the earlier
		// entry, and a null name is stored under the null key.
		if (comp != null) {
			// The component's Swing name is set to the cell name before it is stored, so the
			// component can be matched back to its map key.
			comp.setName(name);
			compMap.put(name, comp);
		}
		// The same instance that was put into compMap is returned, so the caller and the map share
		// one component per call.
		return comp;
	}

	/**
	 * An icon is set only when the cell names an image and that image resolves locally; otherwise
	 * the label is left unchanged.
	 */
	private void handleLabel(final LabelEditor lab, final Td td) {
		// Image
		if (td.getImage() != null) {
			// getLocalImage resolves the cell's image reference. A null result leaves the label
			// without an icon instead of failing.
			final Image im = UIAdapterUtil.getInstance().getLocalImage(td.getImage());
			if (im != null) {
				lab.setIcon(new ImageIcon(im));
			}
		}
	}

	/**
	 * Returns the live map, not a copy, so it also holds components created after this call.
	 */
	public Map<String, JComponent> getCompMap() {
		return this.compMap;
	}

	/**
	 * This replaces the map as a whole. Components created afterwards go into the new map, while
	 * earlier ones stay only in the old one.
	 */
	public void setCompMap(final Map<String, JComponent> compMap) {
		// Components later added by createComponent go into whatever map is passed here. Passing
		// null makes the next non-null creation throw NullPointerException at compMap.put.
		this.compMap = compMap;
	}

	/**
	 * Returns the model most recently set, or null if setModel was never called.
	 */
	public MainContentModel getModel() {
		return this.model;
	}

	public void setModel(final MainContentModel model) {
		// The factory keeps this reference and reads it at each model-dependent creation. Changes
		// to the model's fields affect components created later, but not ones already built.
		this.model = model;
	}
}
