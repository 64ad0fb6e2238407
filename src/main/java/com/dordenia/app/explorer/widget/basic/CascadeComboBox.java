/*
 * Provides a two-level picker. The first combo box chooses a type from the keys of a
 * LinkedHashMap. The second combo box lists that type's subtypes, and its row is shown only when
 * there are at least two of them. setValue loads the map and an optional chosen pair, replacing
 * any pair that does not match with first entries, and stores the result in data, which getValue
 * returns as a copy. The inner Handler reacts to item changes on both boxes: it updates data, sets
 * the dirty flag from finish, and notifies the registered ChangeListeners. finish is false while
 * setValue runs, so changes made during loading do not mark the control dirty.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.mainstruct.comp.ComboBoxEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.LabelEditor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 *
 * Description：级联下拉选择框的封装实现
 */

public class CascadeComboBox extends JComponent {
    private UIAdapterUtil adapter;
    private Logger logger;
    private Font defaultLabelFont;
    private LabelEditor typeLabel;
    private ComboBoxEditor typeEditor;
    private LabelEditor subTypeLabel;
    private ComboBoxEditor subTypeEditor;
    private JComponent firstContainer;
    private JComponent secondContainer;
    private int compHeight;//默认控件的高度
    private int labelWidth;//默认控件标签的宽度
    private int space; //默认间隔
    private int leftGap;//默认左边间隔
    private int rightGap;//默认右边间隔
    private int middleGap;//默认中间间隔
    private int lbl2CompGap;//默认标签与控件之间间隔
    private int topGap;//默认上下间隔
    private Handler handler;

    /**
     * Keys are types in insertion order, each mapped to its subtypes. The first key serves as the
     * default type.
     */
    private LinkedHashMap<String, List<String>> options;
    /**
     * Holds the current selection as a two-element list, type then subtype. It stays null until a
     * setValue call gets past its option check.
     */
    private List<String> data;
    private List<ChangeListener> listeners;
    /**
     * Set by the handler from finish on each change it handles, and reset only through clearDirty.
     */
    private boolean dirty;
    /**
     * False only while setValue is loading, and true otherwise, including after setValue returns
     * early.
     */
    private boolean finish = false;

    public CascadeComboBox() {

        adapter = UIAdapterUtil.getInstance();
        logger = OriLog.getLogger(CascadeComboBox.class);
        this.compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
        this.labelWidth = adapter.getLocalBaseSize("ISEDITOR_FOUR_WORD_WIDTH") * 2;
        this.defaultLabelFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        this.space = adapter.getGlobalBaseSize("SPACING");
        // All gaps derive from the global spacing. With spacing 5, the left and label-to-editor
        // gaps are 10 and the right, middle and top gaps are 5.
        this.leftGap = space * 2;
        this.rightGap = space;
        this.middleGap = space;
        this.lbl2CompGap = space * 2;
        this.topGap = space;

        // One growing column and two rows with no gap between them. Row 0 holds the type row and
        // row 1 the optional subtype row.
        this.setLayout(new MigLayout("insets 0", "[grow]", "[]0[]"));
        listeners = new ArrayList<ChangeListener>();
        handler = new Handler();// 事件处理类
        this.initComponents();
        // Item listeners are attached after initComponents because the editors are created there.
        typeEditor.addItemListener(handler);
        subTypeEditor.addItemListener(handler);

    }

    /**
     * Description: <br>
     * 初始化控件<br>
     */
    private void initComponents() {

        typeLabel = new LabelEditor();
        typeLabel.setHorizontalAlignment(JTextField.CENTER);
        typeLabel.setFont(defaultLabelFont);
        typeLabel.setText(adapter.getLocalString("Cascade_Type_LabelName"));

        typeEditor = new ComboBoxEditor();
        typeEditor.setMaximumRowCount(7);
        typeEditor.addActionListener(null);
        typeEditor.setOpaque(false);
        typeEditor.setHasBorder(true);
        typeEditor.setName("cascadetype");
        typeEditor.setMinimumSize(new Dimension(10, 10));
        typeEditor.setSize(new Dimension(10, 10));

        subTypeLabel = new LabelEditor();
        subTypeLabel.setHorizontalAlignment(JTextField.CENTER);
        subTypeLabel.setFont(defaultLabelFont);
        subTypeLabel.setText(adapter.getLocalString("Cascade_SubType_LabelName"));

        subTypeEditor = new ComboBoxEditor();
        subTypeEditor.setMaximumRowCount(7);
        subTypeEditor.addActionListener(null);
        subTypeEditor.setOpaque(false);
        subTypeEditor.setHasBorder(true);
        subTypeEditor.setName("cascadesubtype");
        subTypeEditor.setMinimumSize(new Dimension(10, 10));
        subTypeEditor.setSize(new Dimension(10, 10));

        this.setLayout(new MigLayout("insets 0", "[grow]", "[]0[]"));
        firstContainer = new JComponent() {

        };
        secondContainer = new JComponent() {

        };
        initLayout();
    }

    private void initLayout() {
        // Clearing first lets initLayout run again without adding the label and editor twice.
        firstContainer.removeAll();
        // With label width 120, label gap 10, right gap 5, top gap 5 and height 24, this yields
        // columns "0[120!,right]10[grow]5" and rows "5[24!]". That is a fixed-width, right-aligned
        // label beside a growing editor in one fixed-height row.
        firstContainer.setLayout(new MigLayout("insets 0", "0[" + labelWidth + "!,right]" + lbl2CompGap
                + "[grow]" + rightGap, topGap + "[" + compHeight + "!]"));
        firstContainer.add(typeLabel, "cell 0 0");
        firstContainer.add(typeEditor, "cell 1 0,grow");

        secondContainer.removeAll();
        secondContainer.setLayout(new MigLayout("insets 0", "0[" + labelWidth + "!,right]" + lbl2CompGap
                + "[grow]" + rightGap, topGap + "[" + compHeight + "!]"));
        secondContainer.add(subTypeLabel, "cell 0 0");
        secondContainer.add(subTypeEditor, "cell 1 0,grow");
    }

    /**
     * 
     * 设置控件值 Description: <br>
     * 
     * @param value
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void setValue(HashMap<String, Object> value) {
        // Cleared so that item events raised while the editors are loaded leave dirty false.
        finish = false;
        // Without a LinkedHashMap under "option", the call returns early and keeps the previous
        // options, data and editor contents.
        if (value == null || value.get("option") == null || !(value.get("option") instanceof LinkedHashMap)) {
            finish = true;
            return;
        } else {
            options = (LinkedHashMap) value.get("option");
        }
        HashMap<String, Object> typeValue = new HashMap<String, Object>();
        HashMap<String, Object> subTypeValue = new HashMap<String, Object>();

        // Without an input list, the first type and its first subtype are chosen. The map and that
        // type's list must both be non-empty, or get(0) throws.
        if (value.get("input") == null || !(value.get("input") instanceof List)) {
            List<String> typeOptions = new ArrayList<String>();
            typeOptions.addAll(options.keySet());
            List<String> subTypeOptions = new ArrayList<String>();
            subTypeOptions.addAll(options.get(typeOptions.get(0)));

            data = new ArrayList<String>();
            data.add(typeOptions.get(0));
            data.add(subTypeOptions.get(0));
            typeValue.put("option", typeOptions);
            typeValue.put("input", data.get(0));
            subTypeValue.put("option", subTypeOptions);
            subTypeValue.put("input", data.get(1));

        } else {
            List<String> typeOptions = new ArrayList<String>();
            List<String> subTypeOptions = new ArrayList<String>();
            typeOptions.addAll(options.keySet());

            ArrayList<String> tempData = (ArrayList) value.get("input");
            String data1 = "";
            String data2 = "";
            // Input that is not exactly two entries long leaves both values empty and the subtype
            // option list empty.
            if (tempData == null || tempData.size() != 2) {
                data1 = "";
                data2 = "";
            } else {
                // A known type is kept, and an unknown type falls back to the first key. The
                // subtype is kept only if it belongs to the chosen type. For example, with
                // {A:[a1,a2], B:[b1]}, input [B,a2] gives [B,b1] and input [X,a2] gives [A,a2].
                if (typeOptions.contains(tempData.get(0))) {
                    data1 = tempData.get(0);
                    subTypeOptions.addAll(options.get(data1));
                    if (subTypeOptions.contains(tempData.get(1))) {
                        data2 = tempData.get(1);
                    } else {
                        data2 = subTypeOptions.get(0);
                    }
                } else {
                    data1 = typeOptions.get(0);
                    subTypeOptions.addAll(options.get(data1));
                    if (subTypeOptions.contains(tempData.get(1))) {
                        data2 = tempData.get(1);
                    } else {
                        data2 = subTypeOptions.get(0);
                    }
                }
            }
            data = new ArrayList<String>();
            data.add(data1);
            data.add(data2);
            typeValue.put("option", typeOptions);
            typeValue.put("input", data.get(0));
            subTypeValue.put("option", subTypeOptions);
            subTypeValue.put("input", data.get(1));
        }
        // The editors are loaded while finish is still false, so the handler treats any item
        // events they raise as not dirty.
        typeEditor.setValue(typeValue);
        subTypeEditor.setValue(subTypeValue);

        refreshData(typeValue, subTypeValue);
        finish = true;

    }

    /**
     * 
     * 获取值 Description: <br>
     * 
     * @return
     */

    public List<String> getValue() {

        // Returns a copy, so callers cannot alter the internal pair. If data is still null, the
        // ArrayList constructor throws.
        return new ArrayList<String>(data);
    }

    /**
     * 
     * 动态调整高度 Description: <br>
     * 
     * @return
     */

    public int getCompHeight() {
        // Each shown row counts as component height plus one plus the top gap. With height 24 and
        // top gap 5, one row gives 30 and two rows give 60.
        return (compHeight + 1 + topGap) * getComponentCount();
    }

    /**
     * 
     * 获得脏数据标志 Description: <br>
     * 
     * @return
     */

    public boolean isDirty() {
        return dirty;
    }

    /**
     * 
     * 清空脏数据标志 Description: <br>
     */

    public void clearDirty() {
        dirty = false;
    }

    /**
     * 
     * 返回控件是否初始化完毕 Description: <br>
     * 
     * @return
     */
    public boolean isFinish() {
        return this.finish;
    }

    /**
     * 
     * 给控件添加事件侦听 Description: <br>
     * 
     * @param l
     */

    public void addChangeListener(ChangeListener l) {
        // Ignores duplicates, so each listener is notified once per event, in the order it was
        // added.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    /**
     * 
     * 移除控件的事件侦听 Description: <br>
     * 
     * @param l
     */

    public void removeChangeListener(ChangeListener l) {
        listeners.remove(l);
    }

    /**
     * 
     * 发送事件 Description: <br>
     * 
     * @param e
     */

    protected void fireChangeEvent(ChangeEvent e) {
        // Runs on the thread that delivered the item event, and is not called during setValue.
        for (ChangeListener l : listeners) {
            l.stateChanged(e);
        }
    }

    /**
     * 
     * 刷新和动态调整控件显示 Description: <br>
     * 
     * @param typeMap
     * @param subTypeMap
     */

    private void refreshData(Map<String, Object> typeMap, Map<String, Object> subTypeMap) {
        // Rebuilds from scratch. The type row is always present, and the subtype row is added only
        // when there are at least two subtypes, so a single subtype is selected without being
        // shown.
        this.removeAll();
        add(firstContainer, "cell 0 0,grow");
        if (typeMap != null && subTypeMap != null && subTypeMap.get("option") != null
                && subTypeMap.get("option") instanceof List) {
            List options = (List) subTypeMap.get("option");
            if (options.size() >= 2) {
                add(secondContainer, "cell 0 1, grow");
            }

        }
        this.revalidate();
        this.repaint();

    }

    /**
     * 
     * 切换大类型 Description: <br>
     * 
     * @param type
     */

    private void switchType(String type) {
        // Removes the subtype row before reloading it so that it can be re-added or left out for
        // the new type.
        this.remove(secondContainer);
        HashMap<String, Object> subTypeValue = new HashMap<String, Object>();
        List<String> subTypeOptions = new ArrayList<String>();
        subTypeOptions.addAll(options.get(type));
        // Replaces the pair with the new type and that type's first subtype, which discards the
        // earlier subtype choice.
        data = new ArrayList<String>();
        data.add(type);
        data.add(subTypeOptions.get(0));
        subTypeValue.put("option", subTypeOptions);
        subTypeValue.put("input", data.get(1));
        subTypeEditor.setValue(subTypeValue);
        if (subTypeOptions.size() >= 2) {
            add(secondContainer, "cell 0 1, grow");
        }

        this.revalidate();
        this.repaint();

    }

    /**
     * 
     * 切换子类型 Description: <br>
     * 
     * @param type
     */

    private void switchSubType(String type) {

        // Only updates an existing pair and does nothing when no pair has been loaded.
        if (data != null && data.size() == 2) {
            data.set(1, type);
        }

    }

    class Handler implements ActionListener, ItemListener {

        public void actionPerformed(ActionEvent e) {

        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent
         * )
         */
        @Override
        public void itemStateChanged(ItemEvent e) {
            if (e.getSource() == typeEditor) {
                Object item = typeEditor.getSelectedItem();
                // Acts only when the selected type differs from the stored one, so reselecting the
                // current type changes nothing. Also relies on getSelectedItem being non-null.
                if (data != null && data.size() == 2 && !item.equals(data.get(0))) {
                    switchType(item.toString());// 处理大类改变
                    // After setValue, finish is true, so a user change marks the control dirty.
                    // During loading, dirty stays false.
                    dirty = finish;// 如果比较慢，控件值变化在初始之前，将不改变脏数据的值。
                    fireChangeEvent(new ChangeEvent(CascadeComboBox.this));
                }
                CascadeComboBox.this.revalidate();
                CascadeComboBox.this.repaint();

            } else if (e.getSource() == subTypeEditor) {
                Object item = subTypeEditor.getSelectedItem();
                // Unlike the type branch, this one also runs when no pair exists. switchSubType
                // then changes nothing, but dirty is still updated and listeners are still
                // notified.
                if (data == null || data.size() != 2 || !item.equals(data.get(1))) {
                    switchSubType(item.toString());
                    dirty = finish;// 如果比较慢，控件值变化在初始之前，将不改变脏数据的值。
                    fireChangeEvent(new ChangeEvent(CascadeComboBox.this));
                }
                CascadeComboBox.this.revalidate();
                CascadeComboBox.this.repaint();
            }
        }
    }
}
