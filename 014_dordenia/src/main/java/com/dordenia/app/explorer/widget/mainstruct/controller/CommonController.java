/*
 * Controls a table-laid-out form. setView supplies its named components, cells and td settings,
 * and setModel supplies its data; both must be called before initCompProperties or any event
 * handler, since every path reads those fields. Fold events hide or show components by zeroing
 * cell heights and paddings, keeping the old values in cellHeightMap by component name so they can
 * be restored. Several listener callbacks pass their event, its source component, tdMap and a
 * handler name to ReflectUtil.invokeMethod. The suggestion methods run lookups in a SwingWorker
 * held in sw, cancel the previous worker on each new input, and fill one shared popup under
 * textField; choosing an entry writes its text back and marks the nearest dirty-aware editor.
 */
package com.dordenia.app.explorer.widget.mainstruct.controller;

import com.dordenia.app.explorer.data.entity.AssociationWord;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.data.istpl.MainstructtplVal;
import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.widget.basic.OTextPopupMenu;
import com.dordenia.app.explorer.widget.basic.UnstruDataCardPane;
import com.dordenia.app.explorer.widget.basic.model.OTextPopupMenuItemData;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorPanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.CompressionEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.HtmlQuillEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.IExternalSetDirtyEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.LabelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ODiaryPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.VerticalFolder;
import com.dordenia.app.explorer.widget.mainstruct.comp.VerticalTitleFolder;
import com.dordenia.app.explorer.widget.mainstruct.event.ILayoutTplListener;
import com.dordenia.app.explorer.widget.mainstruct.event.OInputChangeEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.OInputChangeListener;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderListener;
import com.dordenia.app.explorer.widget.mainstruct.model.MainContentModel;
import com.dordenia.app.explorer.widget.mainstruct.util.MainContUtil;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.os.im.InputMethodUtils;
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
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.commons.lang.StringUtils;

/**
 * 工具控制器
 */
public class CommonController implements ILayoutTplListener, VerticalFolderListener, PropertyChangeListener,
            BlockSelectionListener, OInputChangeListener, KeyListener, ChoiceSelectionListener, FocusListener {
    /**
     * 组件映射集合
     */
    private HashMap<String, JComponent> compMap;
    /**
     * 表格单元格映射集合
     */
    private HashMap<String, Cell> cellMap;
    /**
     * tb:td映射集合
     */
    private HashMap<String, Td> tdMap;

    /**
     * 表格
     */
    private Table table;
    /**
     * 表格模板
     */
    private Tabletpl tabletpl;

    /**
     * 主内容模型
     */
    private MainContentModel model;

    /**
     * 单元格原始高度
     */
    private Map<String, Map<String, Float>> cellHeightMap = new HashMap<>();


    /**
     * Created once by createPopupMenu and reused by every suggestion and default-option path; this
     * controller is its selection listener, so choiceSelectChange receives clicks.
     */
    private OTextPopupMenu popupMenu;
    /**
     * The field that last started a suggestion or default-option request. The done() callbacks,
     * selectAssociatedWord and choiceSelectChange all write into whatever field this points to
     * when they run.
     */
    private OTextField textField;
    /**
     * Set by showAssociateWords before its worker starts and read by that worker in the
     * background; it stays empty for the "localtitle" field.
     */
    private String annoType;
    /**
     * The single in-flight suggestion worker shared by three methods. Each new request cancels it,
     * and every done() returns early when cancelled, so results for older text never reach the
     * popup.
     */
    private SwingWorker sw;

    /**
     * Reads compMap and model, so setView and setModel must have run first. Any component whose
     * name contains "/sname" must be a LabelEditor or the cast fails. The "unstrudata" component
     * gets only the features its runtime type supports: annotation settings for HtmlQuillEditor,
     * autosave for AutoSaveSupport and a save-as button for CompressionEditor.
     */
    @Override
    public void initCompProperties() {
        // 标签属性
        for (Map.Entry<String, JComponent> entry : compMap.entrySet()) {
            JComponent editor = entry.getValue();
            if (editor.getName().contains("/sname")) {
                ((LabelEditor) editor).setHorizontalAlignment(SwingUtilities.RIGHT);
                editor.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
            }
        }
        if (compMap.get("serialno") != null && compMap.get("serialno") instanceof LabelEditor) {
            //序号数字居中
            LabelEditor label = (LabelEditor) compMap.get("serialno");
            label.setHorizontalAlignment(SwingUtilities.CENTER);
            label.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
        }
        if (compMap.get("unstrudata") != null) {
            if (compMap.get("unstrudata") instanceof HtmlQuillEditor) {
                HtmlQuillEditor htmlEditor = (HtmlQuillEditor) compMap.get("unstrudata");
                // Annotation settings are pushed only when the model asks for them, so setAutoAnno
                // always receives true here; annotation types are passed only when non-null.
                if (model.isAddAnnotation()) {
                    //自动写批注文档时添加批注
                    htmlEditor.setAutoAnno(model.isAddAnnotation());
                    if (model.getAnnotypes() != null) {
                        htmlEditor.setAnnoTypes(model.getAnnotypes());
                    }
                    htmlEditor.setAnnoPane(model.getAnnoPane());

                    htmlEditor.setAnnopairs(model.getAnnosExist());
                }
            }
            // Autosave is switched on only when the model is not open; an open model leaves the
            // editor's autosave setting untouched.
            if (compMap.get("unstrudata") instanceof AutoSaveSupport && (!model.isOpen())) {
                ((AutoSaveSupport) compMap.get("unstrudata")).setAutoSaveSupport(true);
            }
            // The save-as button needs both a CompressionEditor and the model's zip-save-as flag.
            if (compMap.get("unstrudata") instanceof CompressionEditor && model.isZipSaveas()) {
                CompressionEditor compressEditor = (CompressionEditor) compMap.get("unstrudata");
                compressEditor.addSaveasButton();
            }
        }
        // For an open model using one of these three fixed template names, the title field is
        // disabled; compMap must then contain "localtitle", or the get returns null and the call
        // fails.
        if (model.isOpen() && (model.getTplName().equals("个人与家庭开销") || model.getTplName().equals("收入所得") || model.getTplName().equals("税务申报"))) {
            compMap.get("localtitle").setEnabled(false);
        }

        // 添加timediff
        JComponent aftertimelenComp = compMap.get("aftertimelen");
        JComponent expiretimeComp = compMap.get("expiretime");
        if (aftertimelenComp != null && expiretimeComp != null) {
            // aftertimelen is disabled when the main structure has no expiretime value. It is only
            // checked when both components exist, and nothing here enables it again.
            Object objExpiretime = model.getInfo().getMainstruct().get("expiretime");
            if (objExpiretime == null) {
                aftertimelenComp.setEnabled(false);
            }
        }
    }

    /**
     * Keeps the references passed in rather than copies, so later changes the caller makes to
     * these maps are seen by every handler here.
     */
    @Override
    public void setView(Tabletpl tabletpl, Table table, HashMap<String, Td> tdMap, HashMap<String, Cell> cellMap, HashMap<String, JComponent> compMap) {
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

    /**
     * Two kinds of source are handled. A VerticalFolder or OISEditorPanel toggles the whole form
     * between normal and editor-only layouts. A VerticalTitleFolder folds one nested table: for a
     * folder named "folder_base", the cell "table_base" is looked up, its non-folder children are
     * hidden or shown, and then the nested table's own height is changed.
     */
    @Override
    public void verticalFolded(VerticalFolderEvent e) {
        if (e.getSource() instanceof VerticalFolder || (e.getSource() instanceof OISEditorPanel)) {
            // isUp is stored here before the branch, and maxUnstruEditor and resetUnsruEditor each
            // set the same value again.
            model.setIsUp(e.isUp());
            if (e.isUp()) {
                //还原
                resetUnsruEditor();
            } else {
                maxUnstruEditor();
            }
        } else if (e.getSource() instanceof VerticalTitleFolder) {
            JComponent compSource = (JComponent) e.getSource();
            String keySource = compSource.getName();
            String folderKeyword = "folder_";
            if (keySource.contains(folderKeyword)) {
                // String.replace swaps every occurrence of "folder_", so the name is expected to
                // contain it once.
                Cell cellParentTable = cellMap.get(keySource.replace(folderKeyword, "table_"));
                if (cellParentTable != null) {
                    boolean expand = !e.isUp();
                    Object widget = cellParentTable.getWidget();
                    if (widget instanceof Table) {
                        Table tableFolder = (Table) widget;
                        Component[] components = tableFolder.getComponents();
                        for (Component comp : components) {
                            String key = comp.getName();
                            // Components whose names contain "folder_" stay as they are, so the
                            // folder header remains on screen while its siblings are hidden.
                            if (!key.contains(folderKeyword)) {
                                if (expand) {
                                    setCompVisible(comp, true);
                                } else {
                                    setCompVisible(comp, false);
                                }
                            }
                        }
                        // Children are hidden before the table is shrunk, so their sizes are saved
                        // first.
                        if (expand) {
                            setTableCellExpand(tableFolder, true);
                        } else {
                            setTableCellExpand(tableFolder, false);
                        }
                    }
                    // The outer table is relaid out once, after all cell sizes have been changed.
                    table.revalidate();
                }
            }
        }
    }

    /**
     * 设置表格收缩和展开
     *
     * @param expand 展开
     */
    private void setTableCellExpand(Component comp, boolean expand) {
        // Records the fold state in cellHeightMap under "expand", positive infinity for expanded
        // and negative infinity for folded; setCompVisible reads this marker to choose which saved
        // sizes to restore. Both heights come from the td's max or min height passed through
        // MainContUtil.getAdapterSize. No cell or no td means nothing changes.
        String key = comp.getName();
        Cell cell = cellMap.get(key);
        if (cell == null) {
            return;
        }
        // The td key is "td_" plus the component name; for example "table_base" maps to
        // "td_table_base".
        Td td = tdMap.get("td_" + key);
        if (td == null) {
            return;
        }
        Map<String, Float> mapHeight = cellHeightMap.get(key);
        if (mapHeight == null) {
            mapHeight = new HashMap<>();
            cellHeightMap.put(key, mapHeight);
        }
        Float height;
        if (expand) {
            height = (float) MainContUtil.getAdapterSize(td.getMaxHeight());
            // Expanding sets only the height; the paddings saved during folding stay in the map
            // and are not reapplied here.
            mapHeight.put("expand", Float.POSITIVE_INFINITY);
            cell.height(height);
            comp.setBounds(comp.getX(), comp.getY(), comp.getWidth(), height.intValue());
        } else {
            height = (float) MainContUtil.getAdapterSize(td.getMaxHeight());
            mapHeight.put("expand", Float.NEGATIVE_INFINITY);
            // The full height and current paddings go into the same "height"/"padtop"/"padbottom"
            // slots that setCompVisible restores from for non-folded components.
            mapHeight.put("height", height);
            mapHeight.put("padtop", cell.getPadTop());
            mapHeight.put("padbottom", cell.getPadBottom());

            height = (float) MainContUtil.getAdapterSize(td.getMinHeight());
            cell.height(height);
            comp.setBounds(comp.getX(), comp.getY(), comp.getWidth(), height.intValue());
        }
    }

    /**
     * 根据展开、收缩状态，设置组件界面是否显示，同时设置相应的表格单元格属性
     *
     * @param comp    组件
     * @param visible 是否显示
     */
    private void setCompVisible(Component comp, boolean visible) {
        // Hiding saves the cell's min height and paddings, then zeroes height, paddings and bounds
        // height; showing restores them. A folded table, marked by a negative-infinity "expand"
        // value, saves into separate "fold_*" slots so its folded size never overwrites its full
        // size.
        String key = comp.getName();
        Cell cell = cellMap.get(key);
        if (cell == null) {
            return;
        }
        // Returning when the component is already in the requested state stops a second hide from
        // saving the zeroed sizes over the real ones.
        if (comp.isVisible() == visible) {
            return;
        }
        if (visible) {
            //显示
            Map<String, Float> mapHeight = cellHeightMap.get(key);
            // The stored Float is unboxed here, so this is a numeric comparison with negative
            // infinity.
            if (mapHeight.get("expand") != null && mapHeight.get("expand") == Float.NEGATIVE_INFINITY) {
                //收缩
                cell.height(cellHeightMap.get(key).get("fold_height"));
                cell.padTop(cellHeightMap.get(key).get("fold_padtop"));
                cell.padBottom(cellHeightMap.get(key).get("fold_padbottom"));

                comp.setBounds(comp.getX(), comp.getY(), comp.getWidth(), cellHeightMap.get(key).get("fold_height").intValue());
            } else {
                cell.height(cellHeightMap.get(key).get("height"));
                cell.padTop(cellHeightMap.get(key).get("padtop"));
                cell.padBottom(cellHeightMap.get(key).get("padbottom"));

                comp.setBounds(comp.getX(), comp.getY(), comp.getWidth(), cellHeightMap.get(key).get("height").intValue());
            }
            comp.setVisible(true);
        } else {
            //隐藏
            Map<String, Float> mapHeight = cellHeightMap.get(key);
            if (mapHeight == null) {
                mapHeight = new HashMap<>();
                cellHeightMap.put(key, mapHeight);
            }
            // Example: a folded table whose min height is 30 is hidden, which stores
            // fold_height=30 while "height" keeps its full size; showing it again restores 30, so
            // it reappears still folded.
            if (mapHeight.get("expand") != null && mapHeight.get("expand") == Float.NEGATIVE_INFINITY) {
                //收缩
                mapHeight.put("fold_height", cell.getMinHeight());
                mapHeight.put("fold_padtop", cell.getPadTop());
                mapHeight.put("fold_padbottom", cell.getPadBottom());
            } else {
                //非收缩
                mapHeight.put("height", cell.getMinHeight());
                mapHeight.put("padtop", cell.getPadTop());
                mapHeight.put("padbottom", cell.getPadBottom());
            }

            cell.height(0f);
            cell.padTop(0f);
            cell.padBottom(0f);
            comp.setBounds(comp.getX(), comp.getY(), comp.getWidth(), 0);

            comp.setVisible(false);
        }
    }

    /**
     * 最大化公文编辑器
     */
    private void maxUnstruEditor() {
        // Hides everything except the unstructured editor, in two passes. The first pass hides
        // cells whose components start with "table_"; the second hides every compMap entry except
        // "unstrudata" and "separator". "unstruct" is excluded only in the cell pass. Components
        // that are already hidden are skipped by setCompVisible, so their saved sizes are kept.
        Set<Map.Entry<String, Cell>> entrySet = cellMap.entrySet();
        for (Map.Entry<String, Cell> entry : entrySet) {
            // Each cell's widget must be a Component for this cast.
            Component comp = (Component) entry.getValue().getWidget();
            String key = comp.getName();
            if (StringUtils.isEmpty(key) || key.equals("unstrudata") || key.equals("unstruct") || key.equals("separator")) {
                continue;
            }
            if (key.startsWith("table_")) {
                setCompVisible(comp, false);
            }
        }
        Set<Map.Entry<String, JComponent>> entrySet1 = compMap.entrySet();
        for (Map.Entry<String, JComponent> entry : entrySet1) {
            if (entry.getKey().equals("unstrudata") || entry.getKey().equals("separator")) {
                continue;
            }
            setCompVisible(entry.getValue(), false);
        }

        model.setIsUp(false);
        table.revalidate();
    }

    /**
     * 公文编辑器恢复
     */
    private void resetUnsruEditor() {

        // Mirrors maxUnstruEditor with the same exclusions and shows components again. Components
        // already visible return early in setCompVisible, so their saved sizes are not read.
        Set<Map.Entry<String, Cell>> entrySet = cellMap.entrySet();
        for (Map.Entry<String, Cell> entry : entrySet) {
            Cell cell = entry.getValue();
            Component comp = (Component) cell.getWidget();
            String key = comp.getName();
            if (StringUtils.isEmpty(key) || key.equals("unstrudata") || key.equals("unstruct") || key.equals("separator")) {
                continue;
            }

            if (key.startsWith("table_")) {
                setCompVisible(comp, true);
            }
        }
        Set<Map.Entry<String, JComponent>> entrySet1 = compMap.entrySet();
        for (Map.Entry<String, JComponent> entry : entrySet1) {
            if (entry.getKey().equals("unstrudata") || entry.getKey().equals("separator")) {
                continue;
            }
            setCompVisible(entry.getValue(), true);
        }

        model.setIsUp(true);
        table.revalidate();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The source must be a JComponent for this cast; the event, source, tdMap and the handler
        // name "propertyChange" are passed to ReflectUtil.invokeMethod.
        ReflectUtil.invokeMethod(this, PropertyChangeEvent.class, evt, (JComponent) evt.getSource(), tdMap, "propertyChange");
    }

    /**
     * Only property names containing "_height" are handled, and the part before it names both the
     * cell and the component; for example "unstrudata_height" gives the key "unstrudata". The
     * parent Table grows by the event's new value, and the cell takes the component's current
     * height. The new value must be an Integer and the parent must be a Table, or the casts fail.
     */
    public void autoResize(PropertyChangeEvent evt) {
        if (!evt.getPropertyName().contains("_height")) {
            return;
        }

        String[] pros = evt.getPropertyName().split("_height");
        Cell cell = cellMap.get(pros[0]);
        JComponent comp = compMap.get(pros[0]);

        Table table = (Table) (comp.getParent());
        int newHeight = (int) evt.getNewValue();
        table.setSize(table.getWidth(), table.getHeight() + newHeight);
        if (pros[0].equals("unstrudata")) {
            cell.height(comp.getHeight());
        } else {
            cell.height(comp.getHeight());
        }
        table.revalidate();
    }

    /**
     * Passes block-selection events to ReflectUtil.invokeMethod with the handler name
     * "blockSelectChange"; the source must be a JComponent.
     */
    public void blockSelectChange(BlockSelectionEvent bse) {
        ReflectUtil.invokeMethod(this, BlockSelectionEvent.class, bse, (JComponent) bse.getSource(), tdMap, "blockSelectChange");
    }

    /**
     * Events that are null, have no source, or whose source is not a JComponent are dropped before
     * the call.
     */
    @Override
    public void inputChanged(OInputChangeEvent e) {
        if (e == null || e.getSource() == null || !(e.getSource() instanceof JComponent)) {
            return;
        }
        ReflectUtil.invokeMethod(this, OInputChangeEvent.class, e, (JComponent) e.getSource(), tdMap, "inputChanged");
    }

    /**
     * Uses the same guard as inputChanged, then calls ReflectUtil.invokeMethod with the handler
     * name "focusGained".
     */
    @Override
    public void focusGained(FocusEvent e) {
        if (e == null || e.getSource() == null || !(e.getSource() instanceof JComponent)) {
            return;
        }
        ReflectUtil.invokeMethod(this, FocusEvent.class, e, (JComponent) e.getSource(), tdMap, "focusGained");
    }

    /**
     * Losing focus does nothing; this controller hides the popup only on a selection, a new
     * request or an empty result.
     */
    @Override
    public void focusLost(FocusEvent e) {
    }

    /**
     * Shows every value of the named data dictionary under textField, with no limit and without
     * the keys list used by the suggestion paths. A blank name or an unknown dictionary shows
     * nothing. The caller must set textField first.
     */
    public void showDefaultDataDicts(String dataDictName) {
        if (StringUtils.isEmpty(dataDictName)) {
            return;
        }
        Datadict datadict = OISEditorProcessor.lookDatadicts(dataDictName);
        if (datadict != null) {
            List<String> values = datadict.getDictItems().stream().map(item -> item.getValue()).collect(Collectors.toList());
            List<OTextPopupMenuItemData> contents = new ArrayList<>();
            for (int i = 0; i < values.size(); i++) {
                OTextPopupMenuItemData item = new OTextPopupMenuItemData(values.get(i));
                contents.add(item);
            }
            createPopupMenu();
            popupMenu.setDataList(contents);
            // The offset (0, field height) places the popup's top-left corner at the field's
            // bottom-left corner.
            popupMenu.show(textField, 0, textField.getHeight());//在组建左下方显示
            // Focus goes back to the field after the popup opens, so the user can keep typing.
            textField.requestFocus(true);
        }
    }

    /**
     * 展示默认数据字典
     *
     * @param e 焦点事件
     */
    public void showDefaultOptions(FocusEvent e) {
        // Acts only for an OTextField whose trimmed text is empty; such a field becomes the
        // current textField.
        if (!(e.getSource() instanceof OTextField)) {
            return;
        }
        textField = (OTextField) e.getSource();
        if (!(textField.getText().trim().isEmpty())) {
            return;
        }
        //获取配置信息
        Td td = tdMap.get(textField.getName());
        // A Td must exist under the field's name, or this call fails; only a non-empty dictionary
        // name opens the popup.
        if (!StringUtils.isEmpty(td.getDataDict())) {
            showDefaultDataDicts(td.getDataDict());
        }
    }

    /**
     * A linear scan that returns true at the first entry whose getVal() equals word; an empty list
     * returns false.
     */
    public boolean existWord(String word, List<AssociationWord> wordList) {
        for (int i = 0; i < wordList.size(); i++) {
            if (wordList.get(i).getVal().equals(word)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 显示当前事件类型输入框联想词
     *
     * @param e
     */
    public void showEventtypeAssociateWords(OInputChangeEvent e) {
        textField = (OTextField) e.getSource();
        // No lookup is made while an input method is committing text into the field's document.
        if (InputMethodUtils.isFromInputMethod() && InputMethodUtils.isCommitting(textField, e.getDoc())) {
            return;
        }

        // The previous worker is cancelled before the blank check, so clearing the field also
        // stops a pending popup for the old text.
        if (sw != null) {
            sw.cancel(true);
        }
        // Blank text shows the field's default dictionary instead of querying.
        if (textField.getText().trim().isEmpty()) {
            //获取配置信息
            Td td = tdMap.get(textField.getName());
            if (!StringUtils.isEmpty(td.getDataDict())) {
                showDefaultDataDicts(td.getDataDict());
            }

            return;
        }
        // Six is sent to the service as nPerPage; the dictionary top-up below uses the literal 6
        // as its limit.
        final int showNum = 6;//显示联想词的数量
        sw = new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                if (model.getInfo() == null) {
                    return null;
                }

                // The keyword is read when the worker runs, not when the event fired.
                String keyword = textField.getText().trim();

                List<String> wordList = null;

                try {
                    JSONObject Info = new JSONObject();
                    Info.put("val", keyword);
                    Info.put("nPerPage", showNum);
                    JSONArray execute = (JSONArray) Service.execute(
                            "OriExplorerService.fetchSocialRecordEventType", Info, true);
                    wordList = execute.getList();
                    // Example: if the service returns 4 words for keyword "run", dictionary values
                    // containing "run" are appended, skipping duplicates, until the list holds 6,
                    // so at most 2 are added.
                    if (wordList.size() < 6) {
                        Datadict datadict = OISEditorProcessor.lookDatadicts("socialrecord_eventtype");
                        if (datadict != null) {
                            List<String> values = datadict.getDictItems().stream().map(item -> item.getValue()).collect(Collectors.toList());

                            for (int i = 0; i < values.size(); i++) {
                                String val = values.get(i);
                                if (wordList.size() < 6 && val.contains(keyword)) {
                                    if (!wordList.contains(val)) {
                                        wordList.add(val);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any failure is logged and null is returned, which done() handles by hiding
                    // the popup.
                    OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
                    wordList = null;
                }
                return wordList;
            }

            @Override
            protected void done() {
                try {
                    // A cancelled worker returns before get(), which would otherwise throw
                    // CancellationException.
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
                    List<String> wordList = (List<String>) get;
                    if (wordList == null || wordList.isEmpty()) {
                        if (popupMenu != null) {
                            popupMenu.setVisible(false);
                        }
                        return;
                    }
                    List<OTextPopupMenuItemData> contents = new ArrayList<>();
                    List<String> keys = new ArrayList<>();
                    // The trimmed field text becomes the key list shared by every item.
                    keys.add(textField.getText().trim());

                    // Every returned word is shown; the size limit comes only from the background
                    // step.
                    int showSize = wordList.size();

                    for (int i = 0; i < showSize; i++) {
                        OTextPopupMenuItemData item = new OTextPopupMenuItemData(wordList.get(i));
                        item.setKeys(keys);
                        contents.add(item);
                    }

                    createPopupMenu();
                    popupMenu.setDataList(contents);
                    popupMenu.show(textField, 0, textField.getHeight());
                    textField.requestFocus(true);
                } catch (Exception e) {
                    OriLog.getLogger(getClass()).error(OriLog.logStack(e));
                }
            }
        };
        sw.execute();
    }

    private void setUnstruDataCardPaneFilename(String filename) {
        // Copies the text into the card pane's filename only when the current field is
        // "localtitle" and an UnstruDataCardPane is registered under "unstrudata_card".
        if (textField.getName().equals("localtitle")) {
            if (compMap.get("unstrudata_card") != null && compMap.get("unstrudata_card") instanceof UnstruDataCardPane) {
                UnstruDataCardPane cardEditor = (UnstruDataCardPane) compMap.get("unstrudata_card");
                cardEditor.setFilename(filename);
            }
        }
    }

    /**
     * 显示联想词
     *
     * @param e
     */
    public void showAssociateWords(OInputChangeEvent e) {
        // For "localtitle", annoType stays empty and the lookup always runs; any other field needs
        // an Istemplate and a non-empty annotation type from getEnableAnnotation, or the method
        // returns. Unlike the other two suggestion paths, blank text is not special-cased.
        textField = (OTextField) e.getSource();
        if (InputMethodUtils.isFromInputMethod() && InputMethodUtils.isCommitting(textField, e.getDoc())) {
            return;
        }

        // The title is copied into the card pane on every accepted change, before any early return
        // below.
        setUnstruDataCardPaneFilename(textField.getText().trim());

        // Clearing annoType first keeps the previous field's type from reaching this lookup.
        annoType = "";

        if (!textField.getName().equals("localtitle")) {
            //普通字段判断，主标题没有启用、批注

            Istemplate istpl = model.getIstemplate();
            if (istpl == null) {
                return;
            }
            String keyWord = textField.getName();
            annoType = getEnableAnnotation(keyWord, istpl.getMainstructtpl());
            if (annoType == null || annoType.isEmpty()) {
                return;
            }
        }


        if (sw != null) {
            sw.cancel(true);
        }
        sw = new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                if (model.getInfo() == null) {
                    return null;
                }

                List<com.dordenia.app.explorer.data.entity.AssociationWord> wordList = null;
                try {
                    // The untrimmed text, the annotation type and the model's node id are sent,
                    // and up to 10 words are requested.
                    wordList = OISEditorProcessor.fetchAssociateWords(textField.getText(), annoType, model.getInfo().getNodeid(), 10);
                } catch (Exception ex) {
                    OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
                    wordList = null;
                }
                return wordList;
            }

            @Override
            protected void done() {
                try {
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
                    List<com.dordenia.app.explorer.data.entity.AssociationWord> wordList = (List<AssociationWord>) get;
                    if (wordList == null || wordList.isEmpty()) {
                        if (popupMenu != null) {
                            popupMenu.setVisible(false);
                        }
                        return;
                    }
                    List<OTextPopupMenuItemData> contents = new ArrayList<>();
                    List<String> keys = new ArrayList<>();
                    keys.add(textField.getText());

                    // At most 10 entries are shown: 14 results give 10 items, and 3 results give
                    // 3.
                    int showSize = wordList.size() <= 10 ? wordList.size() : 10;

                    for (int i = 0; i < showSize; i++) {
                        OTextPopupMenuItemData item = new OTextPopupMenuItemData(wordList.get(i).getVal());
                        item.setKeys(keys);
                        contents.add(item);
                    }

                    createPopupMenu();
                    popupMenu.setDataList(contents);
                    popupMenu.show(textField, 0, textField.getHeight());//在组建左下方显示
                    textField.requestFocus(true);
                } catch (Exception e) {
                    OriLog.getLogger(getClass()).error(OriLog.logStack(e));
                }
            }
        };
        sw.execute();
    }

    /**
     * 显示联想词
     *
     * @param e
     */
    public void showMainstructAssociateWords(OInputChangeEvent e) {
        // Suggests values for a main-structure field, first from stored field values under the
        // node's parent category path, then from the field's data dictionary, for up to 10 words.
        // Blank text shows the dictionary defaults instead.
        textField = (OTextField) e.getSource();
        if (InputMethodUtils.isFromInputMethod() && InputMethodUtils.isCommitting(textField, e.getDoc())) {
            return;
        }

        if (sw != null) {
            sw.cancel(true);
        }
        if (textField.getText().trim().isEmpty()) {
            //获取配置信息
            Td td = tdMap.get(textField.getName());
            if (!StringUtils.isEmpty(td.getDataDict())) {
                showDefaultDataDicts(td.getDataDict());
            }

            return;
        }
        final int showNum = 10;//显示联想词的数量
        sw = new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                if (model.getInfo() == null) {
                    return null;
                }
                List<String> wordList = null;
                try {
                    String keyword = textField.getText().trim();
                    String fullpathlist = "";
                    // If no node is found, fullpathlist stays an empty string and the lookup still
                    // runs.
                    Percnode percNode = OISEditorProcessor.getPercNode("", model.getInfo().getNodeid(), false, false, true);
                    if (percNode != null) {
                        // The node's full path list becomes a category path, and then its parent
                        // path is used.
                        fullpathlist = PercNodeHelper.getParentPath(PercNodeHelper.getInfoCatPath(percNode.getFullPathList()));
                    }
                    wordList = OISEditorProcessor.fetchMainstructField(fullpathlist, textField.getName(), keyword, 10);
                    // The dictionary top-up works like the event-type path, with a limit of 10;
                    // the Td looked up by field name must exist.
                    if (wordList.size() < 10) {
                        //先数据库匹配，然后增加数据字典匹配
                        Td td = tdMap.get(textField.getName());
                        if (!StringUtils.isEmpty(td.getDataDict())) {
                            Datadict datadict = OISEditorProcessor.lookDatadicts(td.getDataDict());
                            if (datadict != null) {
                                List<String> values = datadict.getDictItems().stream().map(item -> item.getValue()).collect(Collectors.toList());
                                for (int i = 0; i < values.size(); i++) {
                                    String val = values.get(i);
                                    if (wordList.size() < 10 && val.contains(keyword)) {
                                        if (!wordList.contains(val)) {
                                            wordList.add(val);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
                    wordList = null;
                }
                return wordList;
            }

            @Override
            protected void done() {
                try {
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
                    List<String> wordList = (List<String>) get;
                    if (wordList == null || wordList.isEmpty()) {
                        if (popupMenu != null) {
                            popupMenu.setVisible(false);
                        }
                        return;
                    }
                    List<OTextPopupMenuItemData> contents = new ArrayList<>();
                    List<String> keys = new ArrayList<>();
                    keys.add(textField.getText());

                    // The display is capped at 10, matching the fetch limit.
                    int showSize = wordList.size() <= 10 ? wordList.size() : 10;

                    for (int i = 0; i < showSize; i++) {
                        OTextPopupMenuItemData item = new OTextPopupMenuItemData(wordList.get(i));
                        item.setKeys(keys);
                        contents.add(item);
                    }

                    createPopupMenu();
                    popupMenu.setDataList(contents);
                    popupMenu.show(textField, 0, textField.getHeight());//在组建左下方显示
                    textField.requestFocus(true);
                } catch (Exception e) {
                    OriLog.getLogger(getClass()).error(OriLog.logStack(e));
                }
            }
        };
        sw.execute();
    }

    /**
     * field may be a comma-separated list of keys; the first non-empty annotation found is
     * returned. If none is found, the last value seen is returned, which can be null or "". For
     * example, with "a,b", if a's annotation is "" and b has no entry, the result is "". The
     * caller treats null and "" the same.
     */
    private String getEnableAnnotation(String field, Mainstructtpl mainstructtpl) {
        if (field == null || field.isEmpty()) {
            return null;
        }
        if (mainstructtpl == null) {
            return null;
        }
        String[] fields = field.split(",");
        String anno = null;
        for (String key : fields) {
            MainstructtplVal subMainstructtpl = InfoSnippetHelper.getMainstructtpl(key, mainstructtpl);
            if (subMainstructtpl != null) {
                anno = subMainstructtpl.getAnnotation();
                if (anno != null && !anno.isEmpty()) {
                    return anno;
                }
            }
        }
        return anno;
    }

    /**
     * 创建弹出框
     */
    private void createPopupMenu() {
        // The listener is registered only when the menu is first created, so each selection
        // reaches choiceSelectChange once. On reuse the menu is hidden so callers can refill it
        // and show it again.
        if (popupMenu == null) {
            popupMenu = new OTextPopupMenu();
            popupMenu.addSelectionListener(this);
        } else {
            popupMenu.setVisible(false);
        }
    }


    /**
     * Only key releases are handled; typed and pressed events are ignored.
     */
    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (e == null || e.getSource() == null || !(e.getSource() instanceof JComponent)) {
            return;
        }
        // Passes the event to ReflectUtil.invokeMethod with the handler name "keyReleased".
        ReflectUtil.invokeMethod(this, KeyEvent.class, e, (JComponent) e.getSource(), tdMap, "keyReleased");
    }

    /**
     * 联想词选中操作
     *
     * @param e
     */
    public void selectAssociatedWord(KeyEvent e) {
        // Works only while the popup is visible. Down and Up move the selection; Enter copies the
        // selected text into textField, marks its editor dirty and closes the popup. Enter with
        // nothing selected leaves the popup open, and other keys are ignored.
        if (popupMenu == null || !popupMenu.isVisible()) {
            return;
        }
        if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            popupMenu.selectNext();
        } else if (e.getKeyCode() == KeyEvent.VK_UP) {
            popupMenu.selectPrevious();
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            if (popupMenu.getList().getSelectedValue() != null) {
                OTextPopupMenuItemData data = (OTextPopupMenuItemData) popupMenu.getList().getSelectedValue();
                textField.setText(data.getText());
                setCompDirtyChanged(textField);
                popupMenu.setVisible(false);
            }
        }
    }

    /**
     * The event data must be an OTextPopupMenuItemData; it is applied the same way as an Enter key
     * selection.
     */
    public void choiceSelectChange(ChoiceSelectionEvent e) {
        Object val = e.getData();
        OTextPopupMenuItemData data = (OTextPopupMenuItemData) val;
        textField.setText(data.getText());
        setCompDirtyChanged(textField);
        popupMenu.setVisible(false);
    }

    /**
     * If no dirty-aware editor is found, nothing is marked.
     */
    public void setCompDirtyChanged(Component child) {
        IExternalSetDirtyEditor iExternalSetDirtyEditor = getIExternalSetDirtyEditor(child);
        if (iExternalSetDirtyEditor != null) {
            iExternalSetDirtyEditor.setDirty(true);
        }
    }

    /**
     * The component itself is checked first, then its parents from the nearest upward; the
     * innermost match is returned, or null if there is none. For example, a field inside a Table
     * inside an editor panel resolves to that panel.
     */
    public IExternalSetDirtyEditor getIExternalSetDirtyEditor(Component child) {
        IExternalSetDirtyEditor editor = null;
        if (child instanceof IExternalSetDirtyEditor) {
            editor = (IExternalSetDirtyEditor) child;
            return editor;
        }
        for (Container p = child.getParent(); p != null; p = p.getParent()) {
            if (p instanceof IExternalSetDirtyEditor) {
                editor = (IExternalSetDirtyEditor) p;
                break;
            }
        }

        return editor;
    }

    /**
     * 日记日期改变事件处理
     */
    public void diaryDateChanged(BlockSelectionEvent e) {
        // Only the first ODiaryPane found gets the date. compMap is a HashMap, so if there are
        // several, which one is found first is not defined.
        for (JComponent component : compMap.values()) {
            if (component instanceof ODiaryPane) {
                ODiaryPane diaryPane = (ODiaryPane) component;

                diaryPane.getModel().setCurDate(e.getDt());
                diaryPane.repaint();
                break;
            }
        }
    }
}
