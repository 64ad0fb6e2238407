/*
 * Lays out and drives the behaviour of a table-based form whose components arrive keyed by field
 * name, for logic not marked with a Bind Tag. setView must supply the template, table and the
 * three name-keyed maps, and setModel the content model, before initCompProperties or any listener
 * runs, because every method reads those fields without null checks. Property, block-selection,
 * input-change and key-release events are not handled here but passed to ReflectUtil with the
 * event type, its source component, tdMap and the listener method name. The remaining public
 * handlers collapse and restore the form, resize rows, and show, select and fill association words
 * in a shared popup.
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
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * 表单行为逻辑没有被Bind Tag标记的，需要继承该接口<br>
 * 方法名称必须面前一致<br>
 */
public class CommonController implements ILayoutTplListener,
                                         VerticalFolderListener,
                                         PropertyChangeListener,
                                         BlockSelectionListener,
                                         OInputChangeListener, KeyListener, ItemSelectionListener{
    
    /**
     * Form components keyed by field name; the same keys look up the matching Cell in cellMap, so
     * the two maps must share their key set for folding and resizing to work.
     */
    private HashMap<String,JComponent> compMap;
    
    private HashMap<String,Cell> cellMap;
    
    /**
     * Td entries keyed by field name; stored only to pass on to ReflectUtil with each forwarded
     * event.
     */
    private HashMap<String,Td> tdMap;
    
    private Table table;
    
    private Tabletpl tabletpl;
    
    private MainContentModel model;
    
    /**
     * Saved height, padtop and padbottom of each hidden cell, keyed by field name; maxUnstruEditor
     * fills it and resetUnsruEditor reads it back.
     */
    private Map<String,Map<String,Float>> cellHeightMap = new HashMap<String, Map<String,Float>>();
    
    /**
     * Association-word popup, created lazily on the first suggestion and then reused; tipPane is
     * its only child and lists the words.
     */
    private OPopupMenu popupMenu;
    
    private OTextTipPane tipPane;
    
    /**
     * Text field that last asked for suggestions; itemSelected writes the clicked word into it, so
     * it must be set by showAssociateWords before any item can be selected.
     */
    private TextFieldEditor text;
    
    /**
     * 初始化组件属性
     */
    public void initCompProperties() {
        // Any component whose name contains "/sname" is cast to LabelEditor, so such names must
        // belong to labels; these are right-aligned with the description font.
        Set<Entry<String, JComponent>> entrySet = compMap.entrySet();
        for(Entry<String,JComponent> entry : entrySet){
            JComponent editor = entry.getValue();
            if(editor.getName().contains("/sname")){
                ((LabelEditor)editor).setHorizontalAlignment(SwingConstants.RIGHT);
                editor.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
            }
        }
        
        //序号组件
        if(compMap.get("serialno") != null && compMap.get("serialno") instanceof LabelEditor){
            LabelEditor label = (LabelEditor)compMap.get("serialno");
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
        }
        
        //非结构化组件
        if(compMap.get("unstrudata")!= null){
          //需要自动标注时，设置非结构化编辑器的自动标注
            if(compMap.get("unstrudata") instanceof HtmlEditor){
                HtmlEditor htmlEditor = (HtmlEditor)compMap.get("unstrudata");
                // Auto-annotation settings are copied to the HTML editor only when the model asks
                // for annotation; annotation types are set only when non-null, while the pane and
                // existing pairs are always passed on.
                if(model.isAddAnnotation()){
                    htmlEditor.setAutoAnno(model.isAddAnnotation());
                    if(model.getAnnotypes() != null){
                        htmlEditor.setAnnoTypes(model.getAnnotypes());
                    }
                    htmlEditor.setAnnoPane(model.getAnnoPane());
                    htmlEditor.setAnnopairs(model.getAnnosExist());
                }
            }
          //支持自动保存且model.isOpen()为假时，开启自动保存
            if(compMap.get("unstrudata") instanceof AutoSaveSupport
               &&!model.isOpen()){
                ((AutoSaveSupport)compMap.get("unstrudata")).setAutoSaveSupport(true);
            }
          //以压缩包形式另存时，添加另存按钮
            if(compMap.get("unstrudata") instanceof CompressionEditor
               && model.isZipSaveas()){
                // The save-as button is added only if the unstructured component is a
                // CompressionEditor and the model requests zip save-as; auto save above is enabled
                // only while model.isOpen() is false.
                CompressionEditor compressEditor = (CompressionEditor)compMap.get("unstrudata");
                compressEditor.addSaveasButton();
            }
        }
        
        //个人与家庭开销、收入所得、税务申报模板，标题文本框置灰
        if(model.isOpen()
          &&(model.getTplName().equals("个人与家庭开销")
             || model.getTplName().equals("收入所得")
             || model.getTplName().equals("税务申报"))){
            // Reached only when the model is open and the template name is one of the three
            // listed; localtitle must then exist in compMap, and getTplName must not return null.
            compMap.get("localtitle").setEnabled(false);
        }
        
        JComponent aftertimelenComp = compMap.get("aftertimelen");
        JComponent expiretimeComp = compMap.get("expiretime");
        if(aftertimelenComp != null && expiretimeComp != null){
          //没有expiretime值时，aftertimelen组件置灰
            Object objExpiretime = model.getInfo().getMainstruct().get("expiretime");
            if(objExpiretime == null){
                aftertimelenComp.setEnabled(false);
            }
        }
        
    }
    
    /**
     * Stores the references the rest of the controller uses; the maps are kept, not copied, so
     * later changes by the caller are seen here.
     */
    @Override
    public void setView(Tabletpl tabletpl,
                        Table table,
                        HashMap<String,Td> tdMap,
                        HashMap<String,Cell> cellMap,
                        HashMap<String,JComponent> compMap) {
        this.tabletpl = tabletpl;
        this.table = table;
        this.tdMap = tdMap;
        this.cellMap = cellMap;
        this.compMap = compMap;
    }
    
    public void setModel(MainContentModel model){
        this.model = model;
    }
    
    @Override
    public void verticalFolded(VerticalFolderEvent e) {
        // The fold flag is saved first, then isUp true restores the hidden rows and false hides
        // everything except the unstructured editor and the separator.
        model.setIsUp(e.isUp());
        if(e.isUp()){
            resetUnsruEditor();
        }else{
            maxUnstruEditor();    
        }
    }
    /**
     * 隐藏非结构化编辑器和分隔符以外的组件，并记录其原有高度与边距。
     */
    private void maxUnstruEditor(){
        Set<Entry<String, JComponent>> entrySet = compMap.entrySet();
        for(Entry<String,JComponent> entry : entrySet){
            if(entry.getKey().equals("unstrudata")
               || (entry.getKey().equals("separator"))){
                continue;
            }
            JComponent comp = entry.getValue();
            Cell cell = cellMap.get(entry.getKey());
            Map<String, Float> mapHeight = new HashMap<String, Float>();
            // The current minimum height and vertical padding are saved before zeroing, so
            // resetUnsruEditor can bring back the exact layout; each fold overwrites the saved
            // values.
            mapHeight.put("height", cell.getMinHeight());
            mapHeight.put("padtop", cell.getPadTop());
            mapHeight.put("padbottom", cell.getPadBottom());
            cell.height(0F);
            cell.padTop(0F);
            cell.padBottom(0F);
            cellHeightMap.put(entry.getKey(), mapHeight);
            // Height and cell size are set to zero and the component is hidden, so the revalidated
            // table gives the freed space to the unstructured editor.
            comp.setBounds(comp.getX(), comp.getY(), comp.getWidth(), 0);
            comp.setVisible(false);
        }
        // The flag is written again here as well as in verticalFolded, keeping it consistent if
        // this method is reached another way.
        model.setIsUp(false);
        table.revalidate();
    }
    /**
     * 恢复被隐藏组件记录的高度与边距，并重新显示。
     */
    private void resetUnsruEditor(){
        Set<Entry<String, JComponent>> entrySet = compMap.entrySet();
        for(Entry<String,JComponent> entry : entrySet){
            if(entry.getKey().equals("unstrudata")
               || (entry.getKey().equals("separator"))){
                continue;
            }
            JComponent comp = entry.getValue();
            Cell cell = cellMap.get(entry.getKey());
            // Depends on maxUnstruEditor having stored an entry for every key; a restore without a
            // previous fold finds no entry and fails.
            cell.height(cellHeightMap.get(entry.getKey()).get("height"));
            cell.padTop(cellHeightMap.get(entry.getKey()).get("padtop"));
            cell.padBottom(cellHeightMap.get(entry.getKey()).get("padbottom"));
            // Restores the component bounds to the saved height, narrowed to int, so a stored 23.6
            // gives 23 pixels.
            comp.setBounds(comp.getX(), comp.getY(), comp.getWidth(), (int)cellHeightMap.get(entry.getKey()).get("height").floatValue());
            comp.setVisible(true);
        }
        model.setIsUp(true);
        table.revalidate();
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The source is cast to JComponent without a check, unlike inputChanged and keyReleased,
        // which return early on other sources.
        ReflectUtil.invokeMethod(this,PropertyChangeEvent.class,evt,(JComponent)evt.getSource(),tdMap,"propertyChange");
    }
    
    public void autoResize(PropertyChangeEvent evt) {
        // Only property names holding "_height" are handled; for "memo_height", split gives
        // "memo", which selects both the cell and the component.
        if(!evt.getPropertyName().contains("_height")){
            return ;
        }
        String[] pros = evt.getPropertyName().split("_height");
        Cell cell = cellMap.get(pros[0]);
        JComponent comp = compMap.get(pros[0]);
        Table tab = (Table)comp.getParent();
        int newHeight = (Integer)evt.getNewValue();
        comp.getHeight();
        // The table grows by the event's new value rather than being set to it, so a 40 on a
        // 300-pixel table makes it 340; the value must be an Integer.
        tab.setSize(tab.getWidth(), tab.getHeight() + newHeight);
        // The cell's height follows the component's current height, and the revalidate that
        // follows re-lays out the table with it.
        cell.height(comp.getHeight());
        tab.revalidate();
        
    }
    @Override
    public void blockSelectChange(BlockSelectionEvent bse) {
        ReflectUtil.invokeMethod(this,BlockSelectionEvent.class,bse,(JComponent)bse.getSource(),tdMap,"blockSelectChange");
    }
    
    @Override
    public void inputChanged(OInputChangeEvent e) {
        // Null events, null sources and sources that are not Swing components are ignored before
        // the name-based dispatch.
        if (e == null || e.getSource() == null
            || !(e.getSource() instanceof JComponent)){
            return;
        }
        ReflectUtil.invokeMethod(this,OInputChangeEvent.class,e,(JComponent)e.getSource(),tdMap,"inputChanged");
    }
    
    /**
     * 联想词提示
     * @param e 输入框组件改变事件
     */
    public void showAssociateWords(OInputChangeEvent e) {
        // The source must be a TextFieldEditor; it is also saved in text so a mouse selection in
        // the popup knows which field to fill.
        TextFieldEditor textfield = (TextFieldEditor)e.getSource();
        text = textfield;
        String annoType = "";
        // The localtitle field skips all template checks and queries with an empty annotation
        // type; other fields need a property template entry with a non-empty annotation type or no
        // lookup is made.
        if(!textfield.getName().equals("localtitle")){
          //获取模版子类，只有属性文本输入框才能有联想提示
            Istemplate istpl = model.getIstemplate();
            if(istpl == null) {
                return;
            }
          //获取模版定义
            String keyWord = textfield.getName();
            // A dotted field name is cut at its first dot, so "address.city" is looked up as
            // "address".
            if(keyWord.contains(".")){
                keyWord = keyWord.substring(0,keyWord.indexOf("."));
            }
            MainstructtplVal mainstructtpl = InfoSnippetHelper.getMainstructtpl(keyWord
                , istpl.getMainstructtpl());
            if (mainstructtpl == null) {
                return;
            }
          //不是属性，退出
            if (!mainstructtpl.isProperty()) {
                return;
            }
          //根据字段获取属性值
            PropertytplVal propertytplVal = InfoSnippetHelper.getPropertytplVal(keyWord, istpl);
            if (propertytplVal == null) {
                return;
            }
          //获取属性所对应的标注类型
            annoType = propertytplVal.getAnnotation();
            if (annoType == null || annoType.isEmpty()) {
              //标注类型读取失败，退出。
                return;
            }
        }
        //通过服务获取联想词
        List<AssociationWord> wordList = null;
        try {
            // The request carries the typed text, the annotation type and a first page of ten
            // entries.
            JSONObject Info = new JSONObject();
            Info.put("val",textfield.getText());
            Info.put("name",annoType);
            Info.put("pageNumber",1);
            Info.put("nPerPage",10);
            // Any exception from the service call or the cast is caught and treated like no
            // result, so the popup closes instead of the error reaching the input listener.
            JSONArray execute = (JSONArray)Service.execute("OriExplorerService.fetchAssociateWords", Info,
                true);
            wordList = (List<AssociationWord>) execute.getList();
        }
        catch(Exception ex) {
            wordList = null;
        }
        if(wordList == null || wordList.isEmpty()) {
            //无匹配的联想词，则关闭联想提示框
            if(popupMenu != null) {
                popupMenu.setVisible(false);
            }
            return;
        }
        //设置显示联想词条的数量
        List<String> contents = new ArrayList<String>();
        // At most ten words are shown: 14 results give 10 entries, 3 results give 3.
        int showSize = wordList.size()<=10? wordList.size() : 10;
        for(int i = 0; i < showSize; i++) {
            contents.add(wordList.get(i).getVal());
        }
        //在文本输入框下方的位置，创建联想词出现悬浮框
        createPopupMenu();
        //根据当前输入框的宽度来调整提示框宽度
        tipPane.getModel().setWidth(textfield.getWidth());
        // The tip pane takes the field's width before its content is set, so its recommended size,
        // used for the popup just below, is computed for that width.
        tipPane.setContent(contents);
        //调整显示框到每次刷新后看到的效果大小
        popupMenu.setPopupSize(tipPane.getRecomdSize());
        //显示提示框到指定组件位置下面
        popupMenu.showInFrame(textfield.getParent(),textfield.getLocation().x,
            textfield.getLocation().y + textfield.getHeight());
        // Focus is asked back for the text field after the popup opens, so typing can go on while
        // suggestions are visible.
        popupMenu.setVisible(true);
        textfield.requestFocus(true);
    }
    
    private void createPopupMenu() {
        // The first call builds the popup and registers this controller for item clicks; later
        // calls only hide the existing popup so it can be resized and shown again.
        if(popupMenu == null) {
            popupMenu = new OPopupMenu();
            popupMenu.setBorder(null);
            popupMenu.setRequestFocusEnabled(false);;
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
            || !(e.getSource() instanceof JComponent)){
            return;
        }
        // Key releases are forwarded like the other events; selectAssociatedWord takes a KeyEvent
        // and handles arrow and Enter keys.
        ReflectUtil.invokeMethod(this,KeyEvent.class,e,(JComponent)e.getSource(),tdMap,"keyReleased");
        
    }
    
    public void selectAssociatedWord(KeyEvent e) {
        // Keys act only while the popup is visible; key code 40 (down) moves the selection
        // forward, 38 (up) moves it back, and 10 (Enter) fills the field.
        if(popupMenu != null && popupMenu.isVisible()) {
            if(e.getKeyCode()== '\u0028') {//向下
                tipPane.setSelectedItem(true);
            }
            else if( e.getKeyCode() == '\u0026') {//向上
                tipPane.setSelectedItem(false);
            }
            else if(e.getKeyCode() == '\n') {//收到回车消息，填入信息
                //通过向下，向上选择当前的选中项。
                String selectedItem = tipPane.getSelectedItem();
                // Enter with no selected item leaves the text and the popup as they are; otherwise
                // the event's source field receives the word and the popup closes.
                if(selectedItem != null) {
                    TextFieldEditor text = ((TextFieldEditor)e.getSource());
                    text.setText(selectedItem);
                    popupMenu.setVisible(false);
                }
            }
        }
    }

    public void itemSelected(ItemSelectionEvent e) {
        //表单当前文本框赋予选择的值，关闭提示框。
        text.setText(e.getText());
        popupMenu.setVisible(false);
    }
}
