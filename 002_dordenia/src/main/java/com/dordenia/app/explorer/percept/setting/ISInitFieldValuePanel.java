/*
 * Builds one absolutely positioned row per ISInitFieldValuePanelData, each row holding a
 * right-aligned node-name label, a right-aligned description label and a combo box. The combo's
 * choices come from the data dictionary named by the row's dictkey. The constructor derives column
 * widths from the page content width, lays out all rows at once, and records the total height so
 * the enclosing page can size its scroll pane. Each row stores its combo box and its displayed
 * values and codes back into its data object, which getValue later reads to turn selections into
 * codes. Selection changes go to a single ActionListener, and refresh relabels rows by node id.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.data.entity.ISInitFieldValue;
import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.percept.setting.model.ISInitFieldValuePanelData;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.base.view.DordeniaBasePanel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBox;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ISInitFieldValuePanel extends DordeniaBasePanel implements ItemListener {
    
    /**
     * 需要显示的主体数据
     */
    private List<ISInitFieldValuePanelData> listISInitFieldValuePanelData;
    
    /**
     * 描述文字的字体
     */
    private Font             descFont;
    /**
     * 间隔
     */
    private int              space;
    /**
     * 组件高度，标准高度
     */
    private int              heightComp;
    /**
     * 组件宽度
     */
    private int              widthNodename;
    private int              widthDesc;
    private int              widthCombox;
    /**
     * 自定义的容器为绝对定位，最小高度，在scrollpane放不下内容的时候要保留最后一行内容完整
     */
    private int              minHeight;
    
    private ActionListener   actionListener;
    
    /**
     * Column widths are fixed fractions of pageContentWidth: the name and combo columns each get a
     * sixth, and the description gets what remains after four sixths, so 600 gives 100, 100 and
     * 200. All rows are laid out here, so the font and sizes read from UIAdapterUtil must be set
     * before init runs.
     */
    public ISInitFieldValuePanel(List<ISInitFieldValuePanelData> listISInitFieldValuePanelData, int pageContentWidth) {
        this.listISInitFieldValuePanelData = listISInitFieldValuePanelData;
        uIAdapterUtil = UIAdapterUtil.getInstance();
        descFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        heightComp = uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");
        widthNodename = pageContentWidth / 6;
        widthCombox = widthNodename;
        widthDesc = pageContentWidth - +widthNodename * 4;
        init();
    }
    
    /**
     * Rows go top to bottom starting space*4 from the top, each taking heightComp plus 2*space.
     * The final offset becomes minHeight: with space 5, heightComp 24 and three rows it is 20 +
     * 3*34 = 122. An empty list leaves minHeight at space*4.
     */
    private void init() {
        
        setLayout(null);
        setBackground(uIAdapterUtil.getGlobalColor("WHITE"));
        
        int offsetx = 00;
        int offsety = space * 4;
        for (int i = 0; i < listISInitFieldValuePanelData.size(); i++) {
            createComponent(listISInitFieldValuePanelData.get(i), offsetx, offsety);
            offsety = offsety + heightComp;
            offsety = offsety + space * 2;
            
        }
        minHeight = offsety;
        
    }
    
    /**
     * Builds one row at the given origin, moving right by each column width plus space*4. With
     * space 5 and widths 100, 200 and 100, the three columns start at 0, 120 and 340.
     */
    private void createComponent(final ISInitFieldValuePanelData data, int offsetx, int offsety) {
        
        JLabel labelNodename = new JLabel(data.getNodename());
        // The label and the combo share the node id as their name. setText updates every label
        // with that name and skips the combo.
        labelNodename.setName(data.getFieldvalue().getNodeid());
        labelNodename.setHorizontalAlignment(SwingConstants.RIGHT);
        labelNodename.setFont(descFont);
        labelNodename.setBounds(offsetx, offsety, widthNodename, heightComp);
        offsetx = offsetx + widthNodename;
        offsetx = offsetx + space * 4;
        
        JLabel labelDesc = new JLabel(data.getDesc());
        labelDesc.setHorizontalAlignment(SwingConstants.RIGHT);
        labelDesc.setFont(descFont);
        labelDesc.setBounds(offsetx, offsety, widthDesc, heightComp);
        offsetx = offsetx + widthDesc;
        offsetx = offsetx + space * 4;
        
        final OComboBox combobox = new OComboBox();
        
        // The combo is stored on the data before it is filled, so getValue can read its selected
        // index later.
        data.setCombobox(combobox);
        
        Datadict dict = OISEditorProcessor.lookDatadicts(data.getDictkey());
        if (dict == null) {
            // 自动匹配没有当前模型的代码字典码
            combobox.addItem(uIAdapterUtil.getLocalString("ISEditor_Comp_InitError"));
        } else {
            List<DatadictItem> items = dict.getDictItems();
            // Orders dictionary items by their codes read as numbers, so every code must parse as
            // a double. For the two time-length fields, an item with code "-1" in first position
            // is reported as smaller, which keeps it at the front.
            Comparator comparator = new Comparator() {
                public int compare(Object arg0, Object arg1) {
                    if (arg0 == null || arg1 == null) {
                        return 0;
                    }
                    DatadictItem item1 = (DatadictItem) arg0;
                    DatadictItem item2 = (DatadictItem) arg1;
                    // 针对 读取超时时长 和 保存可编辑时长时的特殊处理
                    if ((data.getFieldvalue().getFieldname().equals("before_timelength") || data.getFieldvalue()
                        .getFieldname().equals("after_timelength")) && item1.getCode().equals("-1")) {
                        return -1;
                    }
                    Double code1 = Double.parseDouble(item1.getCode());
                    Double code2 = Double.parseDouble(item2.getCode());
                    return code1.compareTo(code2);
                }
            };
            // The ascending order by code is what the duplicate handling below relies on.
            Collections.sort(items, comparator);// 对集合进行排序
            ArrayList<String> optVals = new ArrayList<String>();// 需要显示的联动选项VALUE值集合
            ArrayList<String> optCodes = new ArrayList<String>();// 与上面VALUE值集合对应的需要保存的CODE
            // 值集合，用于保存设置
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getValue().equals("abandon")) {
                    // VALUE值为abandon的选项不在页面显示
                    continue;
                } else {
                    if (!(optVals.contains(items.get(i).getValue()))) {
                        // 此选项不在需要显示的集合中，则加入保存显示值与真实值
                        optVals.add(items.get(i).getValue());
                        optCodes.add(items.get(i).getCode());
                        continue;
                    } else {
                        // 需要显示的集合中已包含该对象，由于集合已经按照字典值的大小排序
                        // 所以新数据存在并且较大的时候则移除上一个，使用这一个
                        int index = optVals.indexOf(items.get(i).getValue());
                        optVals.remove(index);
                        optCodes.remove(index);
                        optVals.add(items.get(i).getValue());
                        optCodes.add(items.get(i).getCode());
                    }
                }
                
            }
            // 重新 为联动选项设定； 1.允许用户选择的可选项集合，2.与可选项集合对应的真正需要保存的值集合
            data.setOptVals(optVals);
            data.setOptCodes(optCodes);
            
            combobox.setModel(new DefaultComboBoxModel(optVals.toArray()));
            
            // The stored field value is a code, so it is matched against optCodes and the value at
            // the same index is selected. If no code matches, the combo keeps the model's default,
            // which is the first option.
            if (data.getFieldvalue().getFieldvalue() != null) {
                String selectedItem = data.getFieldvalue().getFieldvalue();
                for (int i = 0; i < optCodes.size(); i++) {
                    if (optCodes.get(i).equals(selectedItem)) {
                        combobox.setSelectedItem(optVals.get(i));
                        break;
                    } else {
                        continue;
                    }
                }
            } else {
                combobox.setSelectedItem(optVals.get(0));
                
            }
            
        }
        // The name is set and the listener attached only after the initial selection, so filling
        // the row does not report a change.
        combobox.setName(data.getFieldvalue().getNodeid());
        combobox.addItemListener(this);
        
        combobox.setBounds(offsetx, offsety, widthCombox, heightComp);
        
        add(labelNodename);
        add(labelDesc);
        add(combobox);
        
    }
    
    /**
     * Rows are matched by node id rather than position, so the list may be in any order. Ids that
     * are not on this panel change nothing.
     */
    public void refresh(List<ISInitFieldValuePanelData> listdata) {
        
        for (int i = 0; i < listdata.size(); i++) {
            
            ISInitFieldValuePanelData data = listdata.get(i);
            setText(data.getFieldvalue().getNodeid(), data.getNodename());
            
        }
        
    }
    
    private void setText(String name, String value) {
        
        // Every call scans all children, so refreshing n rows means n passes over 3n components.
        Component[] components = getComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof JLabel && components[i].getName() != null
                && components[i].getName().equals(name)) {
                ((JLabel) components[i]).setText(value);
            } else {
                continue;
            }
            
        }
        
    }
    
    /*
     * (non-Javadoc)
     * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    public void itemStateChanged(ItemEvent e) {
        // Each selection change, including its deselection half, reaches the listener as an
        // ActionEvent with command "itemchanged".
        OComboBox source = (OComboBox) e.getSource();
        source.getName();
        if (actionListener != null) {
            actionListener.actionPerformed(new ActionEvent(this, 0, "itemchanged"));
        }
    }
    
    public ActionListener getActionListener() {
        return actionListener;
    }
    
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
    
    public int getMinHeight() {
        return minHeight;
    }
    
    /**
     * Maps each row's selected index to its code and compares it with the stored field value. For
     * a changed row, the new code is written into its ISInitFieldValue and that entity is added to
     * the result, so an immediate second call skips it. Example: stored "2", option A chosen at
     * index 1 with code "3": the entity becomes "3" and is returned. The list is empty when
     * nothing changed.
     */
    public List<ISInitFieldValue> getValue() {
        int selectedIndex;
        String newcode;
        List<ISInitFieldValue> ret = new ArrayList<ISInitFieldValue>();
        for (int i = 0; i < listISInitFieldValuePanelData.size(); i++) {
            selectedIndex = listISInitFieldValuePanelData.get(i).getCombobox().getSelectedIndex();
            newcode = (String) listISInitFieldValuePanelData.get(i).getOptCodes().get(selectedIndex);
            
            if (!(newcode.equals(listISInitFieldValuePanelData.get(i).getFieldvalue().getFieldvalue()))) {
                listISInitFieldValuePanelData.get(i).getFieldvalue().setFieldvalue(newcode);
                ret.add(listISInitFieldValuePanelData.get(i).getFieldvalue());
            }
            continue;
        }
        return ret;
    }
    
}
