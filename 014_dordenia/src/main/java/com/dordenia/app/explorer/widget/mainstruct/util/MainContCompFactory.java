/*
 * Builds one Swing editor component for each layout cell (Td), chosen by the cell's type string,
 * and records every component it builds under the cell's name. createComponent is the single entry
 * point and is called once per cell. Several branches read MainContentModel: the open flag, the
 * editor state, or the info snippet. setModel must therefore be called before any such cell is
 * built, or dereferencing the null model throws NullPointerException. Callers find the built
 * components afterwards through getCompMap. A cell whose type is null or unmatched yields null and
 * leaves the map untouched.
 */
package com.dordenia.app.explorer.widget.mainstruct.util;

import com.dordenia.app.explorer.data.constant.FileTypeEnum;
import com.dordenia.app.explorer.widget.mainstruct.comp.AnotherNameEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.AreaCascadeEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.BirthdayEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ButtonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CascadeComboBoxEditor;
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
import com.dordenia.app.explorer.widget.mainstruct.comp.HtmlQuillEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ImageEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ImageGroupEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ImageListEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.LabelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.MediaEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.MindMapEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.NumberEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OCityEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OColorComboBoxEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OComboxPlusEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ODiaryPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.OFollowMatterPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.OIngredientsPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.OInitVcardEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OInitialRecordEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OLessonGroupEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OLinePlusPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.OMultipleEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OPhoneCydowidEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OSchoolTimeTableEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OTaskPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeExcelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficePptEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeWordEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.PasswordFieldEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.PdfEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.PersonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.Prescription;
import com.dordenia.app.explorer.widget.mainstruct.comp.RadioGroupEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.SeparateLine;
import com.dordenia.app.explorer.widget.mainstruct.comp.SimpleDateTimeEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextAreaEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldLabelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldWithLogoEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextVersionEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.UnstruDataCardEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.VerticalFolder;
import com.dordenia.app.explorer.widget.mainstruct.comp.VerticalTitleFolder;
import com.dordenia.app.explorer.widget.mainstruct.model.MainContentModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.tablelayout.model.CompFactory;
import com.dordenia.sysplat.common.tablelayout.model.Td;

import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/** 
 * 类说明：工厂方法模式，根据td的类型创建组件
 */
public class MainContCompFactory implements CompFactory {
    
    /**
     * Maps cell name to built component. A HashMap accepts a null name as a key, and a later cell
     * with the same name replaces the earlier entry.
     */
    private Map<String, JComponent> compMap = new HashMap<>();
    /**
     * Never assigned inside the factory; it comes only through setModel and is read by the
     * diaryhead, imagegroup, file-type and initialrecord branches.
     */
    private MainContentModel model;

    /**
     * Walks an if/else chain in which the first matching branch wins. All branches but one compare
     * with equals. The "radio" branch uses contains, so any type containing that text, such as
     * "radiogroup", becomes a RadioGroupEditor. No branch before it can match such a type, so the
     * order of the chain matters only at that branch.
     */
    @Override
    public JComponent createComponent(Td td) {
        String name = td.getName();
        String type = td.getType();
        
        // 没有给出type时不创建组件
        if (type == null) {
        	return null;
        }
        
        // Makes the literal matches case-insensitive: "TextField" and "TEXTFIELD" both become
        // "textfield". The FileTypeEnum branches can therefore match only when getName returns
        // lowercase text, because equals is case-sensitive.
        type = type.toLowerCase();

        // Stays null when no branch matches; the method then returns null and registers nothing.
        Object o = null;
        if (type.equals("label")) {
            o = new LabelEditor(); 
            // Only labels get extra setup after construction, namely an optional icon taken from
            // the cell's image key.
            this.handleLabel((LabelEditor) o, td);
        } else if (type.equals("textfield")) {
            o = new TextFieldEditor();
        } else if (type.equals("numberfield")) {
            o = new NumberEditor();
        } else if (type.equals("decimalnumberfield")) {
            o = new DecimalNumberEditor();
        } else if (type.equals("textfieldlabel")) {
            o = new TextFieldLabelEditor();
        } else if (type.equals("textarea")) {
            o = new TextAreaEditor();
        } else if (type.equals("separator")) {
            o = new VerticalFolder(true);
        } else if (type.equals("button_folder")) {
            // The folder starts folded only when the cell's fold attribute is exactly "true".
            // null, "TRUE" or any other value gives false. The title text and image both pass
            // through MainContUtil adapters first.
            o = new VerticalTitleFolder(MainContUtil.getAdapterString(td.getText()), MainContUtil.getAdapterImage(td.getImage()), 
            		"true".equals(td.getFold()));
        } else if (type.equals("line")) {
            o = new SeparateLine();
        } else if (type.equals("button")) {
            o = new ButtonEditor();
        } else if (type.equals("button_page")) {
        	String text = MainContUtil.getAdapterString(td.getText());
            // Unlike plain "button", which uses the no-argument constructor, this variant takes
            // adapted text with page level and light-background usage.
            o = new ButtonEditor(text,  OButtonExModel.ButtonLevel.PAGE, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        } else if (type.equals("textversion")) {
            o = new TextVersionEditor();
        } else if (type.equals("combobox")) {
            o = new ComboBoxEditor();
        } else if (type.equals("combobox_remind")) {
            o = new ComboxRemindEditor();
        } else if (type.equals("cascadetype")) {
            o = new CascadeComboBoxEditor();
        } else if (type.equals("checkbox")) {
            o = new CheckBoxEditor();
        } else if (type.contains("radio")) {
            o = new RadioGroupEditor();
        } else if (type.equals("password")) {
            o = new PasswordFieldEditor();
        } else if (type.equals("singleauto")) {
            o = new OLinePlusPane();
        } else if (type.equals("multiple")) {
            o = new OMultipleEditor();
        } else if (type.equals("multicombox")) {
            o = new OComboxPlusEditor();
        } else if (type.equals("multiple_phonecydowid")) {
            o = new OPhoneCydowidEditor();
        } else if (type.equals("simpledate")) {
            o = new SimpleDateTimeEditor();
        } else if (type.equals("date")) {
            o = new DateTimeEditor();
        } else if (type.equals("datewithlunar")) {
            o = new DateTimeShowLunarEditor();
        } else if (type.equals("birthdaydate")) {
            o = new BirthdayEditor();
        } else if (type.equals("date_candel")) {
	        o = new DateTimeDelEditor();
        } else if (type.equals("date_notime")) {
            o = new DateEditor();
        } else if (type.equals("date_optional")) {
            o = new DateTimeOptionalEditor();
        } else if (type.equals("date_optional2")) {
            o = new DateTimeOptionalEditor2();
        } else if (type.equals("address")) {
            o = new AreaCascadeEditor();
        } else if (type.equals("address_detail")) {
            // Same editor as "address", but the constructor argument is true instead of using the
            // no-argument form.
            o = new AreaCascadeEditor(true);
        } else if (type.equals("userhead")) {
            o = new HeadPhotoEditor();
        } else if (type.equals("diaryhead")) {
            // Depends on the model's open flag, which is true only when the scenario editorType
            // was "OPEN".
            o = new ODiaryPane(model.isOpen());													// 记事类型
        } else if (type.equals("ingredients")) {
            o = new OIngredientsPane();
        } else if (type.equals("prescription")) {
            o = new Prescription();
        } else if (type.equals("followmatter")) {
            o = new OFollowMatterPane();
        } else if (type.equals("subtask")) {
            o = new OTaskPane();
        } else if (type.equals("contact")) {
            // "contact" and "contact_person" both produce the same no-argument PersonEditor.
            o = new PersonEditor();
        } else if (type.equals("contact_person")) {
            o = new PersonEditor();
        } else if (type.equals("imagegroup")) {
            o = new ImageGroupEditor(model.getEditorState());
        } else if (type.equals("imagegroup_show_clear")) {
            // Same editor as "imagegroup" plus a trailing true flag; both receive the model's
            // editor state.
            o = new ImageGroupEditor(model.getEditorState(), true);
        } else if (type.equals("color")) {
            o = new OColorComboBoxEditor();
        } else if (type.equals("commu")) {
            o = new CommuEditor();
        } else if (type.equals("cycle_edit")) {
	        o = new CycleEditEditor();
        }else if (type.equals("cycle_edit_tf")) {
	        o = new CycleEditTfEditor();
        }else if (type.equals("cycle_type")) {
            o = new CycleEditor();
        } else if (type.equals("cycle_endtime")) {
            o = new CycleDatetimeEditor();
        } else if (type.equals("unstrudata_card")) {
            o = new UnstruDataCardEditor();
        } else if (type.equals("unstrudata")) {
            o = new FiletypeUnsupportPane();
        } else if (type.equals(FileTypeEnum.HTML.getName())) {										        // HTML
            o = new HtmlQuillEditor(model.getEditorState());
        } else if (type.equals(FileTypeEnum.CYMIND.getName())) {										        // 思维导图
            o = new MindMapEditor(model.getEditorState());
        } else if (type.equals(FileTypeEnum.PDF.getName())) {										       // pdf
            o = new PdfEditor(model.getEditorState());
        } else if (type.equals(FileTypeEnum.AUDIO.getName()) || type.equals(FileTypeEnum.VIDEO.getName())) {	// 音频、视频
            o = new MediaEditor(model.getEditorState());
        } else if (type.equals(FileTypeEnum.IMAGE.getName())) {											       // 图片
            o = new ImageEditor(model.getEditorState());
        } else if (type.equals(FileTypeEnum.WORD.getName())) {											   // word
            o = new OfficeWordEditor(model.getEditorState());
        } else if (type.equals(FileTypeEnum.EXCEL.getName())) {											    // excel
            o = new OfficeExcelEditor(model.getEditorState());
        } else if (type.equals(FileTypeEnum.PPT.getName())) {											   // ppt
            o = new OfficePptEditor(model.getEditorState());
        } else if (type.equals(FileTypeEnum.COMPRESS.getName())) {											   // 压缩包
            o = new CompressionEditor(model.getEditorState());
        } else if (type.equals(FileTypeEnum.IMGLIST.getName())) {											   // 多图片
            o = new ImageListEditor(model.getEditorState());
        }else if ("schooltimetable".equals(type)) {            //课表
			o = new OSchoolTimeTableEditor();
		}
		else if("lessons".equals(type)) {                       //课程组
			o = new OLessonGroupEditor();
		}else if("initialrecord".equals(type)) {                //初始记录
			// The editor receives null when the model holds no info snippet; otherwise it receives
			// the snippet's id.
			String contactid = null;
			if(model.getInfo() != null){
				contactid = model.getInfo().getId();
			}
			o = new OInitialRecordEditor(contactid);
		}else if("initvcard".equals(type)) {                 //名片 
			o = new OInitVcardEditor();
		}else if("anothernames".equals(type)) {              //别名
			o = new AnotherNameEditor();
		}else if("city".equals(type)) {                      //城市
			o = new OCityEditor();
		}else if("company_logo".equals(type)) {
			o = new TextFieldWithLogoEditor();
		}
		
        
        // Registration happens only for a built component. For example, a cell named "title" of
        // type "TextField" yields a TextFieldEditor named "title", stored under "title".
        if (o != null) {
            JComponent component = (JComponent) o;
            // Setting the Swing name lets the component be matched back to its cell by name, the
            // same key used in compMap.
            component.setName(name);												// 组件名称取容器名称
            compMap.put(name, component);
        }

        // Returns the instance just stored in compMap, or null when nothing matched.
        return (JComponent) o;
    }

    /**
     * Sets an icon only when the cell names an image and UIAdapterUtil resolves it to a local
     * Image. In every other case the label is left without an icon.
     */
    private void handleLabel(LabelEditor label, Td td) {
        if (td.getImage() != null) {
            Image localImage = UIAdapterUtil.getInstance().getLocalImage(td.getImage());
            if (localImage != null) {
                label.setIcon(new ImageIcon(localImage));
            }
        }
    }

    /**
     * Returns the live map itself, so a caller's changes affect what later lookups see.
     */
    public Map<String, JComponent> getCompMap() {
        return compMap;
    }

    /**
     * Replaces the map; later createComponent calls register into the supplied map instead.
     */
    public void setCompMap(Map<String, JComponent> compMap) {
        this.compMap = compMap;
    }

    public MainContentModel getModel() {
        return model;
    }

    /**
     * Must be called before creating cells whose branch reads the model.
     */
    public void setModel(MainContentModel model) {
        this.model = model;
    }
}
