/*
 * Edits a variable-length list of key/value entries as a Swing panel. Each entry is a row with a
 * key chooser, a text field and an add or remove button, and may be followed by a read-only row
 * showing the entry's "lazy" text. The key chooser is a combo box when several keys are allowed
 * and a fixed label otherwise. The values list of maps drives the display: initComponents builds
 * every row from it, and reLayout clears the panel, rebuilds it and recomputes the height through
 * setBounds. Each field and combo box carries its entry index as a document or client property, so
 * the listener callbacks write edits straight back into the matching map and forward text changes
 * to registered property change listeners.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.comp.model.OLinePlusPaneModel;
import com.dordenia.app.explorer.widget.mainstruct.util.MainContConstants;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.app.explorer.widget.mainstruct.util.TableLayoutManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBoxNoBorder;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import net.miginfocom.swing.MigLayout;

/**
 * The panel itself is the document, focus and item listener of every row it creates, so all
 * callbacks share the fields below.
 */
public class OMultipleEditor extends JPanel implements DocumentListener, CommonEditor, IAutoEditor, FocusListener, ItemListener {
    // 数据模型
    private OLinePlusPaneModel model;
    // 标签可选择列表
    private List<String> canKeys;

    /**
     * Each map uses "key" and "value", and optionally "lazy"; a map's list position is the index
     * stored on its row's components, so removing an entry shifts the later ones.
     */
    private List<Map<String, String>> values;

    /**
     * Set when any row field gains focus and cleared only by clearDirty, not by focusLost;
     * textChange copies it into dirty.
     */
    private boolean focus = false;
    private boolean dirty = false;
    /**
     * Row whose text field requests focus on the next rebuild; starts at 0 and becomes -1 when a
     * field loses focus.
     */
    private int focusIndex;
    /**
     * 懒加载Label
     */
    private String lazyLabel;
    /**
     * 懒加载Caption
     */
    private String lazyCaption;
    /**
     * 左栏宽度
     */
    private int leftWidth;
    /**
     * 左边空白
     */
    private int leftSpace;
    /**
     * 右栏宽度
     */
    private int rightWidth;

    public OMultipleEditor() {
        init();
    }

    /**
     * 构造傻瓜输入编辑框
     *
     * @param canKeys 可选标签列表
     * @param values  值列表（当前未使用，始终以空列表开始）
     */
    public OMultipleEditor(List<String> canKeys, List<Map<String, String>> values) {
        this.canKeys = canKeys;
        this.values = new ArrayList<>();
        init();
    }

    private void init() {
        model = new OLinePlusPaneModel();
        // A missing or empty key list falls back to a single default key, so canKeys.get(0) always
        // has an element.
        if (canKeys == null || canKeys.isEmpty()) {
            canKeys = new ArrayList<>();
            canKeys.add("defaultKey");
        }
        if (values == null) {
            values = new ArrayList<>();
        }
        // 左边空白
        leftSpace = model.getSpace() * 5;
        // 左栏宽度
        leftWidth = UIAdapterUtil.getInstance().getLocalBaseSize("CONTACTS_EDITOR_LABEL") - model.getSpace();
        // 按钮宽度
        rightWidth = UIAdapterUtil.getInstance().getLocalBaseSize("CONTACTS_EDITOR_MORE") + model.getSpace() * 5;
        setOpaque(false);
        initComponents();
    }

    /**
     * 初始化组件
     */
    private void initComponents() {
        // A second row spec, separated by the model's space, is used only when more than one grid
        // line will exist: several entries or a lazy row.
        String rowLayout = "[" + model.getHeightLine() + "!]";
        if (values.size() > 1 || lazyLabel != null && !lazyLabel.isEmpty()) {
            rowLayout = "[" + model.getHeightLine() + "!]" + model.getSpace() + "[" + model.getHeightLine() + "!]";
        }
        // Columns: a fixed right-aligned key column, a gap of twice the space, a growing text
        // column, then a fixed button column with no gap before it.
        setLayout(new MigLayout("inset 0", leftSpace + "[right," + leftWidth + "!]" + (model.getSpace() * 2)
                + "[grow]0[left," + rightWidth + "!]", rowLayout));
        int index = 0;
        // An empty list is never shown as zero rows; a blank entry with the first key is added and
        // drawn with an add button.
        if (values.isEmpty()) {
            Map<String, String> value = new HashMap<String, String>();
            value.put("key", canKeys.get(0));
            value.put("value", "");
            values.add(value);
            if (canKeys.size() > 1) {
                OComboBoxNoBorder comboBox = createComboBox(index, null);
                comboBox.setSelectedItem(canKeys.get(0));
                // The combo box and the colon label share cell 0 with zero gaps so they sit flush.
                add(comboBox, "cell 0 " + index + ",gapright 0,grow");
                JLabel jLabel = createLabel();
                jLabel.setText("：");
                add(jLabel, "cell 0 " + index + ",gapleft 0,growy");
            } else {
                JLabel jLabel = createLabel();
                jLabel.setText(canKeys.get(0) + "：");
                add(jLabel, "cell 0 " + index + ",gapright 0,growy");
            }
            OTextField textfield = createTextFiled(index, null, "");
            JButton addButton = createCtrlButton(true, 0, null);
            add(textfield, "cell 1 " + index + ",grow");
            add(addButton, "cell 2 " + index + ",growy");
            // The lazy row sits one grid line below its entry and is not counted in index.
            if (lazyLabel != null && !lazyLabel.isEmpty()) {
                JLabel l = createLabel();
                l.setText(lazyLabel);
                add(l, "cell 0 " + (index + 1) + ",growy");
                OTextField lazy = createLazy();
                lazy.setText(value.get("lazy"));
                add(lazy, "cell 1 " + (index + 1) + ",grow");
            }
            index++;
        } else {
            int row = 0;
            for (int i = 0; i < values.size(); i++) {
                Map<String, String> value = values.get(i);
                if (canKeys.size() > 1) {
                    OComboBoxNoBorder comboBox = createComboBox(index, null);
                    if (value.get("key") != null) {
                        // This fires itemStateChanged, but the key equals the stored one, so the
                        // entry stays clean.
                        comboBox.setSelectedItem(value.get("key"));
                    }
                    add(comboBox, "cell 0 " + row + ",gapright 0,grow");
                    JLabel jLabel = createLabel();
                    jLabel.setText("：");
                    add(jLabel, "cell 0 " + row + ",gapleft 0,growy");
                } else {
                    JLabel jLabel = createLabel();
                    jLabel.setText(canKeys.get(0) + "：");
                    add(jLabel, "cell 0 " + row + ",gapright 0,growy");
                }
                OTextField textfield = createTextFiled(index, null, model.getCaption());
                if (value.get("value") != null) {
                    // The document listener is already attached, so this fires insertUpdate and
                    // textChange writes the trimmed text back and may set dirty from focus.
                    textfield.setText(value.get("value"));
                }
                // index equals i in this loop, so only the first entry gets the add button and
                // every other entry gets a remove button for its own position.
                JButton addButton = createCtrlButton(index == 0, i, null);
                add(textfield, "cell 1 " + row + ",grow");
                add(addButton, "cell 2 " + row + ",growy");
                if (lazyLabel != null && !lazyLabel.isEmpty()) {
                    row++;
                    JLabel l = createLabel();
                    l.setText(lazyLabel);
                    add(l, "cell 0 " + row + ",growy");
                    OTextField lazy = createLazy();
                    lazy.setText(value.get("lazy"));
                    add(lazy, "cell 1 " + row + ",grow");
                }
                // After an add, focusIndex points at the new last entry, so its field takes focus.
                if (i == focusIndex) {
                    textfield.requestFocus();
                }
                index++;
                row++;
            }
        }
        // Leaves the model index equal to the number of entries, which setBounds reads.
        model.setIndex(index);
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        int oldHeight = getHeight();
        // The requested height is ignored and rebuilt from the rows. With a line height of 30, a
        // space of 5, a lazy label and two entries: 30 + 35 + 35 + 35 = 135.
        height = model.getHeightLine();
        if (lazyLabel != null && !lazyLabel.isEmpty()) {
            height += model.getHeightLine() + model.getSpace();
        }
        if (model.getIndex() > 1) {
            // Adds a line plus gap for each entry after the first; the loop below adds the same
            // again per entry when lazy rows exist.
            height += (model.getHeightLine() + model.getSpace()) * (values.size() - 1);
            for (int i = 1; i < values.size(); i++) {
                if (lazyLabel != null && !lazyLabel.isEmpty()) {
                    height += model.getHeightLine() + model.getSpace();
                }
            }
        }
        super.setBounds(x, y, width, height);
        // Listeners receive only the difference as the new value, for example 35 when growing from
        // 100 to 135.
        if (height != oldHeight) {
            TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(this,
                    getName() + "_" + "height", 0, (height - oldHeight)));
        }
    }

    private void updateLayout() {
        Rectangle bounds = getBounds();
        // Passing 0 is enough because setBounds recomputes the height itself.
        setBounds(bounds.x, bounds.y, bounds.width, 0);
    }

    /**
     * 建动态加减按钮
     *
     * @param isAdd 是否是加
     * @param index 创建位置
     * @param clazz 实体类
     * @return 动态加减按钮
     */
    public JButton createCtrlButton(boolean isAdd, final int index, Object clazz) {
        JButton button = new JButton();
        button.setMargin(new Insets(0, 0, 0, 0));
        if (isAdd) {
            button.setActionCommand("ENTITY_ADD");
        } else {
            button.setActionCommand("ENTITY_DEL");
        }
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                JButton btn = (JButton) evt.getSource();
                // The row index and entity object are read back from client properties set at
                // creation, so one listener class serves every button.
                if ("ENTITY_ADD".equals(btn.getActionCommand())) {
                    dynamicOper(true, (Integer) btn.getClientProperty("ENTITY_INDEX"),
                            btn.getClientProperty("ENTITY_CLAZZ"));
                    // The height change is announced by setBounds during the rebuild.
                } else if ("ENTITY_DEL".equals(btn.getActionCommand())) {
                    dynamicOper(false, (Integer) btn.getClientProperty("ENTITY_INDEX"),
                            btn.getClientProperty("ENTITY_CLAZZ"));
                }
            }
        });
        if (isAdd) {
            button.setIcon(new ImageIcon(model.getIamgeAdd()));
        } else {
            button.setIcon(new ImageIcon(model.getIamgeMove()));
        }
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setFocusable(true);
        button.setCursor(MainContConstants.HAND_CURSOR);
        button.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
        button.setForeground(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));
        // For a remove button this is the position passed to values.remove.
        button.putClientProperty("ENTITY_INDEX", index);
        button.putClientProperty("ENTITY_CLAZZ", clazz);
        return button;
    }

    /**
     * 创建分类选择组件
     *
     * @param index 创建位置
     * @param clazz 实体对象
     * @return 选择组件
     */
    public OComboBoxNoBorder createComboBox(int index, Object clazz) {
        OComboBoxNoBorder comboBox = new OComboBoxNoBorder();
        // The list copy fixes the choices at creation time; a later change to canKeys affects only
        // rebuilt rows.
        comboBox.setModel(new DefaultComboBoxModel(canKeys.toArray()));
        comboBox.getVizModel().setBackGroundColor(model.getColorBg());
        comboBox.getVizModel().setTxtColor(model.getColorTxt());
        comboBox.putClientProperty("ENTITY_INDEX", index);
        comboBox.putClientProperty("ENTITY_CLAZZ", clazz);
        // Key changes go through itemStateChanged, which uses ENTITY_INDEX to find the map.
        comboBox.addItemListener(this);
        return comboBox;
    }

    /**
     * 创建输入框
     *
     * @param index   输入框位置
     * @param clazz   实体对象
     * @param caption 归属标签
     * @return 输入框
     */
    public OTextField createTextFiled(int index, Object clazz, String caption) {
        OTextField textField = new OTextField();
        if (caption != null) {
            textField.setCaption(caption);
        }
        Document doc = textField.getDocument();
        doc.addDocumentListener(this);
        // textChange and focusGained read this index to locate the entry, so it must match the
        // entry's list position.
        doc.putProperty("ENTITY_INDEX", index);
        doc.putProperty("ENTITY_CLAZZ", clazz);
        textField.addFocusListener(this);
        return textField;
    }

    /**
     * Read-only and given no listeners, so its text is never written back into values.
     */
    public OTextField createLazy() {
        OTextField textField = new OTextField();
        textField.setEditable(false);
        textField.getModel().setCanEdited(false);
        textField.setCaption(lazyCaption);
        return textField;
    }

    /**
     * 创建标签
     *
     * @return 标签
     */
    public JLabel createLabel() {
        JLabel label = new JLabel();
        label.setHorizontalAlignment(JLabel.RIGHT);
        label.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
        return label;
    }

    /**
     * 动态操作编辑界面
     *
     * @param isAdd  true 添加 false 视图减少
     * @param index  输入框位置
     * @param clazz  业务对象(不需要测留空)
     */
    public void dynamicOper(boolean isAdd, int index, Object clazz) {
        // An add ignores index and always appends a blank entry with the first key. A removal
        // deletes index and moves focusIndex back when it was at or after it: removing entry 1
        // while focusIndex is 2 leaves it at 1.
        int rows = model.getIndex();
        if (isAdd) {
            Map<String, String> value = new HashMap<String, String>();
            value.put("key", canKeys.get(0));
            value.put("value", "");
            values.add(value);
            rows++;
            focusIndex = rows - 1;
        } else {
            values.remove(index);
            rows--;
            if (focusIndex >= index) {
                focusIndex--;
            }
        }
        // The rebuild sets the index again from the list size, so this value is only provisional.
        model.setIndex(rows);
        reLayout();
        dirty = true;
    }

    public void reLayout() {
        // Every row is discarded and rebuilt from values, so component state not copied into
        // values is lost; updateLayout then announces any height change.
        this.removeAll();
        initComponents();
        updateLayout();
        this.validate();
        this.repaint();
    }

    /**
     * 文本变更监听
     *
     * @param doc 文档对象
     */
    private void textChange(Document doc) {
        // The entry index comes from the document, so the same method serves every row field.
        int index = (Integer) doc.getProperty("ENTITY_INDEX");
        try {
            String value = doc.getText(0, doc.getLength());
            value = value.trim(); // 去前后空格
            String old = values.get(index).get("value");
            values.get(index).put("value", value);
            if (!value.equals(old)) {
                // Only listeners whose own class declares a method named loadLazy are told, once
                // each because of the break, with the entry index as the new value.
                for (final PropertyChangeListener listener : this.getPropertyChangeListeners()) {
                    Method[] declaredMethods = listener.getClass().getDeclaredMethods();
                    for (Method method : declaredMethods) {
                        if (method.getName().equals("loadLazy")) {
                            listener.propertyChange(new PropertyChangeEvent(this, "textChange", 0, index));
                            break;
                        }
                    }
                }
            }
        } catch (BadLocationException ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
        // Edits count as dirty only after some field has gained focus, so text filled in by a
        // rebuild before any focus leaves dirty unchanged.
        dirty = focus;
    }

    // 文本变更
    @Override
    public void changedUpdate(DocumentEvent e) {
        textChange(e.getDocument());
    }

    // 文本变更
    @Override
    public void insertUpdate(DocumentEvent e) {
        textChange(e.getDocument());
    }

    // 文本变更
    @Override
    public void removeUpdate(DocumentEvent e) {
        textChange(e.getDocument());
    }

    /**
     * 获取值
     *
     * @return 值（Map,为上下文存储格式）
     */
    @Override
    public Object getValue() {
        HashMap ret = new HashMap();
        // The live list is returned, so changes the caller makes, and the key filling below, reach
        // this editor's state.
        ret.put("values", this.values);
        for (Map<String, String> value : values) {
            if (value.get("key") == null) {
                value.put("key", canKeys.get(0));
            }
        }
        return ret;
    }

    /**
     * 设置值
     *
     * @param data 包含 canKeys、values、lazyLabel、lazyCaption 的 HashMap
     */
    @Override
    public void setValue(Object data) {
        // Null only rebuilds with the current keys and values.
        if (data == null) {
            reLayout();
            return;
        }
        if ((data != null) && !(data instanceof HashMap)) {
            // A non-HashMap argument appends a localized error entry to the keys and then
            // rebuilds.
            canKeys.add(UIAdapterUtil.getInstance().getLocalString("ISEditor_Comp_InitError"));
        } else if (data != null) {
            HashMap kvs = (HashMap) data;
            if (kvs.get("canKeys") != null && kvs.get("canKeys") instanceof List
                    && !((List<?>) kvs.get("canKeys")).isEmpty()) {
                // The caller's list becomes the key list itself when it is non-empty.
                canKeys = (List<String>) kvs.get("canKeys");
            } else if (canKeys.isEmpty()) {
                canKeys.add(UIAdapterUtil.getInstance().getLocalString("ISEditor_Comp_InitError"));
            }

            if (kvs.get("values") != null && kvs.get("values") instanceof List) {
                this.values = (List<Map<String, String>>) kvs.get("values");
               // Missing or unknown keys are replaced by the first key: with keys [A, B], an entry
               // keyed C becomes A.
               for(Map<String, String> value : values){
                   if (value.get("key") == null
                           || !canKeys.contains(value.get("key"))) {
                       value.put("key", canKeys.get(0));
                   }
               }
            } else {
                // Without a values list the editor resets to one blank entry.
                values.clear();
                Map<String, String> value = new HashMap<String, String>();
                value.put("key", canKeys.get(0));
                value.put("value", "");
                values.add(value);
            }
            // lazyLabel and lazyCaption are only overwritten when given, so earlier ones persist
            // across calls.
            if (kvs.get("lazyLabel") != null) {
                this.lazyLabel = kvs.get("lazyLabel").toString();
            }
            if (kvs.get("lazyCaption") != null) {
                this.lazyCaption = kvs.get("lazyCaption").toString();
            }
        }
        reLayout();
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void focusGained(FocusEvent e) {
        focus = true;
        // Only text fields made by createTextFiled register this listener, so the cast and the
        // property lookup match.
        focusIndex = (Integer) ((OTextField) e.getSource()).getDocument().getProperty("ENTITY_INDEX");
    }

    @Override
    public void focusLost(FocusEvent e) {
        focusIndex = -1;
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        // The duplicate check keeps one listener from being notified twice per change; it is added
        // only when ReflectUtil.containsMethod accepts eventType.
        if (!Arrays.asList(this.getPropertyChangeListeners()).contains(
                (PropertyChangeListener) listener)) {
            if (ReflectUtil.containsMethod(PropertyChangeListener.class, eventType)) {
                this.addPropertyChangeListener((PropertyChangeListener) listener);
            }
        }
    }

    @Override
    public void clearDirty() {
        // Also resets focus, so later rebuilds do not mark the editor dirty until a field gains
        // focus again.
        dirty = false;
        focus = false;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Deselection events are ignored; only the newly selected key is stored.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            OComboBoxNoBorder comboBox = (OComboBoxNoBorder) e.getSource();
            Integer index = (Integer) comboBox.getClientProperty("ENTITY_INDEX");
            String key = e.getItem().toString();
            String oldKey = values.get(index).get("key");
            // Returning on an unchanged key keeps rebuilds, which reselect stored keys, from
            // setting dirty.
            if (key.equals(oldKey)) {
                return;
            }
            values.get(index).put("key", key);
            dirty = true;
        }
    }

    public OLinePlusPaneModel getModel() {
        return model;
    }

    public void setModel(OLinePlusPaneModel model) {
        // Existing components keep the old model's colours and images until reLayout; setBounds
        // uses the new model's index at once.
        this.model = model;
    }

    public int getLeftWidth() {
        return leftWidth;
    }

    public void setLeftWidth(int leftWidth) {
        // The width setters take effect only at the next reLayout, because the layout constraints
        // are built in initComponents.
        this.leftWidth = leftWidth;
    }

    public int getRightWidth() {
        return rightWidth;
    }

    public void setRightWidth(int rightWidth) {
        this.rightWidth = rightWidth;
    }

    public int getLeftSpace() {
        return leftSpace;
    }

    public void setLeftSpace(int leftSpace) {
        this.leftSpace = leftSpace;
    }
}
