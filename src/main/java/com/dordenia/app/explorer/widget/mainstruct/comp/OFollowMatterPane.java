/*
 * Shows an editable list of follow-up rows, each with a one-based number, a thing field, a person
 * field, a completion-time editor and an add or delete button. setValue turns a list of MainStruct
 * maps into FollowMatterData rows in dataList, and getValue turns the rows back into maps. Every
 * add, delete or load rebuilds all row widgets from dataList through reLayout. Each widget carries
 * its row index so the listeners can write edits back into dataList. setBounds sizes the pane from
 * the row count in the model. The dirty flag goes up on edits made after a field has gained focus,
 * and on date picks and row changes; clearDirty resets it.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.widget.mainstruct.comp.model.FollowMatterData;
import com.dordenia.app.explorer.widget.mainstruct.comp.model.OFollowMatterPaneModel;
import com.dordenia.app.explorer.widget.mainstruct.util.MainContConstants;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.app.explorer.widget.mainstruct.util.TableLayoutManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Component;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import net.miginfocom.swing.MigLayout;

/**
 * 后续待办信息
 */
public class OFollowMatterPane extends JPanel implements
        DocumentListener,
        BlockSelectionListener,
        CommonEditor,
        IAutoEditor,
        FocusListener {
    /**
     * Holds the row count (index) that setBounds and the height events use, plus the line height,
     * row spacing and icons.
     */
    private OFollowMatterPaneModel model;

    /**
     * One entry per displayed row; a row's position in this list is the index stored on its
     * widgets, so rows must be rebuilt after any insert or removal.
     */
    private List<FollowMatterData> dataList;

    private JLabel labelTitle;

    /**
     * Shown but disabled here, so the user cannot toggle it in this pane.
     */
    private OCheckBox checkAutoRemind;

    /**
     * Five MigLayout columns: number, thing, person, completion time and button, rebuilt wholesale
     * by reLayout.
     */
    private JPanel panelContent;

    /**
     * The list last passed to setValue, kept by reference; getValue reads and changes its maps.
     */
    private ArrayList srcData;

    /**
     * 避免值加载的change操作反应到dirty
     */
    private boolean focus = false;
    /**
     * Set by edits, date selections and row add/delete; cleared only by clearDirty.
     */
    private boolean dirty = false;

    public OFollowMatterPane() {
        init();
    }

    /**
     * Builds the fixed title row once; the per-row widgets come from initComponents, which
     * reLayout also calls later.
     */
    private void init() {
        model = new OFollowMatterPaneModel();

        // The field has no initializer, so on the constructor path this always creates the list.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        setOpaque(false);
        // One growing column and two rows: the title line above the content panel, with zero gaps
        // between them.
        setLayout
                (new MigLayout
                        (
                                "inset 0",
                                "[grow]",
                                "0[]0[]0"
                        ));
        panelContent = new JPanel();
        panelContent.setOpaque(false);
        panelContent.setLayout
                (new MigLayout
                        (
                                "inset 0",
                                "[grow,5%][grow,30%][grow,30%][grow,30%][grow,5%]",
                                "0[]0"
                        ));
        labelTitle = createLabel();
        labelTitle.setText
                (UIAdapterUtil
                        .getInstance()
                        .getLocalString("ISEditor_OFollowMatterPane_Title"));
        labelTitle.setIcon
                (new ImageIcon
                        (model.getImageTime()));
        labelTitle.setHorizontalAlignment(JLabel.LEFT);
        // Disabled right away, so its state is never changed through this pane.
        checkAutoRemind = new OCheckBox(UIAdapterUtil.getInstance().getLocalString("ISEditor_OFollowMatterPane_CheckBox_AotuTodo"));
        checkAutoRemind.setEnabled(false);
        checkAutoRemind.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));

        // The title label and the check box share the first cell through split 2, each fixed to
        // the model's line height by the trailing "!".
        add
                (labelTitle,
                        "split 2,growx,growy,h " +
                                model.getHeightLine() +
                                "!");
        add
                (checkAutoRemind,
                        "right,gapright 0,growy,h " +
                                model.getHeightLine() +
                                "!,wrap");
        add
                (panelContent,
                        "growx,growy");
        initComponents();
    }

    /**
     * Adds one grid row per dataList entry, or a single blank row when dataList is empty, and then
     * stores the row count in the model for setBounds. All rows use the same top gap and fixed
     * height. Example: with two entries, rows 0 and 1 are built and the model index becomes 2.
     */
    private void initComponents() {
        int index = 0;
        int offsety = model.getSpace();
        // 创建一个空白行
        if (dataList.isEmpty()) {
            // The blank row is also added to dataList, so the text listeners have an entry at
            // index 0 to write into.
            FollowMatterData innerData = new FollowMatterData();
            // 增加到集合中
            dataList.add(innerData);
            JLabel label = createLabel();
            label.setText("1");
            // The document property "thing0" tells textChange which field and row an edit belongs
            // to.
            OTextField textfieldThing =
                    createTextFiled
                            (
                                    "thing" + index,
                                    innerData,
                                    UIAdapterUtil.getInstance().getLocalString("ISEditor_OFollowMatterPane_Label_Event"),
                                    "thing"
                            );
            OTextField textfieldPerson =
                    createTextFiled
                            (
                                    "person" + index,
                                    innerData,
                                    UIAdapterUtil.getInstance().getLocalString("ISEditor_OFollowMatterPane_Label_Person"),
                                    "person"
                            );
            ODatetimeEditor timeEditor =
                    createDateEditor
                            (
                                    index,
                                    innerData
                            );
            timeEditor.setToolTipText
                    (UIAdapterUtil
                            .getInstance()
                            .getLocalString("ISEditor_OFollowMatterPane_Label_CompleteTime"));
            // The only row gets the add button, so with a single row nothing can be deleted.
            JButton add =
                    createCtrlButton
                            (
                                    true,
                                    0,
                                    innerData
                            );
            // Parses the time the new editor shows into the row's end time, so a blank row does
            // not keep a null end time.
            innerData.setEndTime(OriDate.getDate(timeEditor.getDate(), "yyyy-MM-dd HH:mm:ss"));

            // Each MigLayout "cell column row" constraint places a widget; "h N!" fixes its height
            // to the model's line height.
            panelContent.add(label,
                    "cell 0 " +
                            index +
                            ",growx,gaptop " +
                            offsety +
                            ",h " +
                            model.getHeightLine() +
                            "!");
            panelContent.add(textfieldThing,
                    "cell 1 " +
                            index +
                            ",growx,gaptop " +
                            offsety +
                            ",h " +
                            model.getHeightLine() +
                            "!");
            panelContent.add(textfieldPerson,
                    "cell 2 " +
                            index +
                            ",growx,gaptop " +
                            offsety +
                            ",h " +
                            model.getHeightLine() +
                            "!");
            panelContent.add(timeEditor,
                    "cell 3 " +
                            index +
                            ",growx,gaptop " +
                            offsety +
                            ",h " +
                            model.getHeightLine() +
                            "!");
            panelContent.add(add,
                    "cell 4 " +
                            index +
                            ",growx,gaptop " +
                            offsety +
                            ",h " +
                            model.getHeightLine() +
                            "!");
            index++;
        } else {
            // 说明有数据
            for (int i = 0; i < dataList.size(); i++) {
                // In this branch index and i move together, so both the widget tags and the
                // button's row index equal the list position.
                FollowMatterData innerData = dataList.get(i);
                JLabel label = createLabel();
                // Row numbers are one-based: position 0 shows "1".
                label.setText(i + 1 + "");
                OTextField textfieldThing =
                        createTextFiled
                                (
                                        "thing" + index,
                                        innerData,
                                        UIAdapterUtil.getInstance().getLocalString("ISEditor_OFollowMatterPane_Label_Event"),
                                        "thing"
                                );
                OTextField textfieldPerson =
                        createTextFiled
                                (
                                        "person" + index,
                                        innerData,
                                        UIAdapterUtil.getInstance().getLocalString("ISEditor_OFollowMatterPane_Label_Person"),
                                        "person"
                                );
                ODatetimeEditor timeEditor =
                        createDateEditor
                                (
                                        index,
                                        innerData
                                );
                timeEditor.setToolTipText
                        (
                                UIAdapterUtil
                                        .getInstance()
                                        .getLocalString("ISEditor_OFollowMatterPane_Label_CompleteTime")

                        );
                // setText fires the document listener, so textChange writes the same value back
                // into this entry; this is the loading change that the focus flag keeps from
                // counting as dirty.
                textfieldThing.setText(innerData.getThing());
                textfieldPerson.setText(innerData.getPerson());
                // Rows created by the add button have no end time, so they default to the current
                // time before being shown.
                if (innerData.getEndTime() == null) {
                    innerData.setEndTime(new Date());
                }
                timeEditor.setDate(OriDate.formatDate(innerData.getEndTime(), "yyyy-MM-dd HH:mm:ss"));
                // Only the first row gets an add button; every later row gets a delete button that
                // carries its own position i.
                JButton add =
                        createCtrlButton
                                (
                                        index == 0,
                                        i,
                                        innerData
                                );
                panelContent.add
                        (
                                label,
                                "cell 0 " +
                                        index +
                                        ",growx,gaptop " +
                                        offsety +
                                        ",h " +
                                        model.getHeightLine() +
                                        "!"
                        );
                panelContent.add
                        (
                                textfieldThing,
                                "cell 1 " +
                                        index +
                                        ",growx,gaptop " +
                                        offsety +
                                        ",h " +
                                        model.getHeightLine() +
                                        "!"
                        );
                panelContent.add
                        (
                                textfieldPerson,
                                "cell 2 " +
                                        index +
                                        ",growx,gaptop " +
                                        offsety +
                                        ",h " +
                                        model.getHeightLine() +
                                        "!"
                        );
                panelContent.add
                        (
                                timeEditor,
                                "cell 3 " +
                                        index +
                                        ",growx,gaptop " +
                                        offsety +
                                        ",h " +
                                        model.getHeightLine() +
                                        "!"
                        );
                panelContent.add
                        (
                                add,
                                "cell 4 " +
                                        index +
                                        ",growx,gaptop " +
                                        offsety +
                                        ",h " +
                                        model.getHeightLine() +
                                        "!"
                        );
                index++;
            }
        }
        // setBounds reads this row count to work out the pane height.
        model.setIndex(index);
    }

    /**
     * 重写，动态更新控件高度
     */
    @Override
    public void setBounds
            (
                    final int x,
                    final int y,
                    final int width,
                    int height
            ) {
        //预查需要高度
        int rowH = model.getSpace() + model.getHeightLine();
        height = rowH + rowH * model.getIndex();
        super.setBounds(x, y, width, height);
    }

    /**
     * Passes 0 as the height because the overridden setBounds recomputes the height from the row
     * count anyway.
     */
    private void updateLayout() {
        Rectangle bounds = getBounds();
        setBounds(bounds.x, bounds.y, bounds.width, 0);
    }

    /**
     * The action command selects add or delete. The row index and entity travel as client
     * properties, so the shared listener needs no per-button state.
     */
    public JButton createCtrlButton(boolean isAdd, int index, Object clazz) {
        JButton button = new JButton();
        button.setMargin(new Insets(0, 0, 0, 0));
        if (isAdd) {
            button.setActionCommand("ENTITY_ADD");
        } else {
            button.setActionCommand("ENTITY_DEL");
        }
        // 点击事件
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JButton btn = (JButton) e.getSource();
                if ("ENTITY_ADD".equals(btn.getActionCommand())) {
                    // dynamicOper rebuilds the rows first, then the height change (+rowH for add,
                    // -rowH for delete) is published under the property name "<component
                    // name>_height" with old value 0.
                    dynamicOper(true, (Integer) btn.getClientProperty("ENTITY_INDEX"), btn.getClientProperty("ENTITY_CLAZZ"));
                    // 触发控件高度变化事件
                    TableLayoutManager
                            .firePropertyChangeEvent(new PropertyChangeEvent(OFollowMatterPane.this, OFollowMatterPane.this.getName() + "_" + "height", 0, model.getHeightLine() + model.getSpace()));
                } else if ("ENTITY_DEL".equals(btn.getActionCommand())) {
                    // The index is the button's row position; dynamicOper removes that dataList
                    // entry.
                    dynamicOper(false, (Integer) btn.getClientProperty("ENTITY_INDEX"), btn.getClientProperty("ENTITY_CLAZZ"));
                    // 触发控件高度变化事件
                    TableLayoutManager
                            .firePropertyChangeEvent(new PropertyChangeEvent(OFollowMatterPane.this, OFollowMatterPane.this.getName() + "_" + "height", 0, -model.getHeightLine() - model.getSpace()));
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
        // Read back by the action listener through the autoboxed Integer cast, so it must stay an
        // Integer.
        button.putClientProperty("ENTITY_INDEX", index);
        button.putClientProperty("ENTITY_CLAZZ", clazz);
        return button;
    }

    /**
     * Tags the field's document rather than the field, because DocumentEvent only exposes the
     * document; the index string is the field prefix plus the row number, such as "person2".
     */
    public OTextField createTextFiled(String index, Object clazz, String caption, String name) {
        OTextField textField = new OTextField();
        textField.setName(name);
        if (caption != null) {
            textField.setCaption(caption);
        }
        Document doc = textField.getDocument();
        doc.addDocumentListener(this);
        doc.putProperty("ENTITY_INDEX", index);
        doc.putProperty("ENTITY_CLAZZ", clazz);
        // Focus on any row field sets the focus flag that later lets text edits mark the pane
        // dirty.
        textField.addFocusListener(this);
        return textField;
    }

    /**
     * Unlike the text fields, the row index is stored as an Integer client property on the editor
     * itself, and blockSelectChange reads it there.
     */
    public ODatetimeEditor createDateEditor(int index, Object clazz) {
        ODatetimeEditor timeEditor = new ODatetimeEditor();
        timeEditor.addDateTimeSelectListener(this);
        timeEditor.putClientProperty("ENTITY_INDEX", index);
        timeEditor.putClientProperty("ENTITY_CLAZZ", clazz);
        return timeEditor;
    }

    public JLabel createLabel() {
        JLabel label = new JLabel();
        label.setHorizontalAlignment(JLabel.RIGHT);
        label.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
        label.setForeground(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));
        return label;
    }

    /**
     * Add always appends a new empty row at the end whatever index is passed; delete removes the
     * entry at index. Either way the grid is rebuilt and the pane is marked dirty.
     */
    public void dynamicOper(boolean isAdd, int index, Object entity) {
        int rows = model.getIndex();
        if (isAdd) {
            FollowMatterData innerData = new FollowMatterData();
            dataList.add(dataList.size(), innerData);
            rows++;
        } else {
            dataList.remove(index);
            rows--;
        }
        model.setIndex(rows);
        reLayout();
        dirty = true;
    }

    /**
     * Drops every row widget and recreates them from dataList, so all widgets and their stored
     * indexes match the current list positions; the height is then recomputed and the panel
     * revalidated and repainted.
     */
    public void reLayout() {
        panelContent.removeAll();
        initComponents();
        updateLayout();
        validate();
        repaint();
    }

    /**
     * Maps an edited document back to its row by stripping the "thing" or "person" prefix from the
     * stored index. Example: "person2" becomes "2", so dataList.get(2).setPerson(value).
     */
    private void textChange(Document doc) {
        String index = (String) doc.getProperty("ENTITY_INDEX");
        doc.getProperty("ENTITY_CLAZZ");
        String num;
        try {
            // Reads the whole current text, so each insert or remove event stores the full field
            // value, not the change alone.
            String value = doc.getText(0, doc.getLength());
            if (index.startsWith("thing")) {
                num = index.replaceAll("thing", "");
                dataList.get(Integer.valueOf(num)).setThing(value);
            } else if (index.startsWith("person")) {
                num = index.replaceAll("person", "");
                dataList.get(Integer.valueOf(num)).setPerson(value);
            }
        } catch (BadLocationException ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
        // Changes fired while loading values come before any field has gained focus, so they leave
        // dirty false. After the first focusGained, or while a field of the pane holds focus,
        // every edit marks the pane dirty.
        if (!focus) {
            Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            focus = owner != null && SwingUtilities.isDescendingFrom(owner, this);
        }
        dirty = focus;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        textChange(e.getDocument());
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        textChange(e.getDocument());
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        textChange(e.getDocument());
    }

    /**
     * Returns the current rows as maps under the keys note, labelpersonname and procendtime,
     * followed by the maps from the last setValue. setValue must have run first, because srcData
     * is iterated.
     */
    @Override
    public Object getValue() {
        List<MainStruct> mainContent = new ArrayList<>();
        for (FollowMatterData inner : dataList) {
            MainStruct innerData = new MainStruct();
            innerData.put("note", inner.getThing());
            innerData.put("labelpersonname", inner.getPerson());
            innerData.put("procendtime", inner.getEndTime());
            mainContent.add(innerData);
        }
        // 更新srcData
        for (int i = 0; i < srcData.size(); i++) {
            // Each source map is changed in place: every key except id is set to null, and the map
            // is appended only when it has an id. The caller therefore gets the original records
            // back carrying only their ids next to the rebuilt rows.
            MainStruct data = (MainStruct) srcData.get(i);
            Set<Map.Entry<Object, Object>> entrySet = data.entrySet();
            for (Map.Entry<Object, Object> entry : entrySet) {
                Object key = entry.getKey();
                if (key.toString().equals("id")) {
                    continue;
                }
                data.put(key, null);
            }
            if (data.get("id") != null) {
                mainContent.add(data);
            }
        }
        return mainContent;
    }

    /**
     * Expects an ArrayList of MainStruct; the same list object becomes srcData, and the rows are
     * rebuilt from it.
     */
    @Override
    public void setValue(Object data) {
        ArrayList<MainStruct> mainContent = (ArrayList) data;
        srcData = mainContent;
        dataList.clear();
        for (MainStruct cont : mainContent) {
            FollowMatterData followData = new FollowMatterData();
            followData.setPerson((String) cont.get("labelpersonname"));
            followData.setThing((String) cont.get("note"));
            followData.setEndTime((java.util.Date) cont.get("procendtime"));
            // Entries whose person and thing are both null or blank are dropped. If none are left,
            // initComponents shows one blank row.
            boolean person = followData.getPerson() != null && !followData.getPerson().trim().isEmpty();
            boolean thing = followData.getThing() != null && !followData.getThing().trim().isEmpty();
            if (person || thing) {
                dataList.add(followData);
            }
        }
        // The rebuild fires document events for the loaded text; with focus still false they leave
        // dirty false.
        reLayout();
    }

    /**
     * Date selections come only from the row editors; the editor's Integer client property picks
     * the dataList entry whose end time is replaced.
     */
    @Override
    public void blockSelectChange(BlockSelectionEvent e) {
        if (e.getSource() instanceof ODatetimeEditor) {
            ODatetimeEditor timeEditor = (ODatetimeEditor) e.getSource();
            int index = (Integer) timeEditor.getClientProperty("ENTITY_INDEX");
            dataList.get(index).setEndTime(e.getDt());
        }
        // Any block selection marks the pane dirty, whatever its source.
        dirty = true;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Never reset on focus loss; only clearDirty sets it back to false.
     */
    @Override
    public void focusGained(FocusEvent e) {
        focus = true;
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

    /**
     * Registers the listener only when it is a PropertyChangeListener, is not yet registered on
     * this pane, and ReflectUtil.containsMethod accepts eventType for PropertyChangeListener; a
     * second call with the same listener adds nothing.
     */
    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        if (listener instanceof PropertyChangeListener
                && !Arrays.asList(this.getPropertyChangeListeners()).contains((PropertyChangeListener) listener)
                && ReflectUtil.containsMethod(PropertyChangeListener.class, eventType)) {
            this.addPropertyChangeListener((PropertyChangeListener) listener);
        }
    }

    /**
     * Also clears focus, so text set by the next load does not count as an edit until a field
     * gains focus again.
     */
    @Override
    public void clearDirty() {
        dirty = false;
        focus = false;
    }
}
