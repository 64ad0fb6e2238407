/*
 * Shows one radio button per option label and reports the selected label as the editor's value.
 * setValue reads a map with an "option" list and an "input" string, fills the ordered items map,
 * and then builds and selects the buttons. The finish flag is false while setValue runs, so
 * selections made there do not mark the editor dirty. Later clicks reach itemStateChanged with
 * finish true and set dirty. Every resize through setSize or setBounds lays the buttons out again
 * across the full width.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * 单选按钮编辑器
 *
 */
public class RadioGroupEditor extends JPanel implements CommonEditor, IOptionalEditor, ItemListener {

    /**
     * Stays false while setValue builds and selects buttons, and becomes true once it is done.
     * itemStateChanged copies it into dirty, so only changes after loading count as edits.
     */
    private boolean finish = false;
    private boolean dirty = false;
    private ORadioButton[] radioButtons;
    private LinkedHashMap<String, String> items;
    private UIAdapterUtil adapter;

    public RadioGroupEditor() {
        this("");
    }

    public RadioGroupEditor(String type) {
        init(type);
    }

    private void init(String type) {
        // Insertion order is kept, so buttons appear from left to right in option-list order.
        items = new LinkedHashMap();
        adapter = UIAdapterUtil.getInstance();
        setLayout(null);
        setOpaque(false);
    }

    @Override
    public void setValue(Object value) {
        // Cleared first, so the item events fired by setSelectedValue below set dirty to false
        // instead of true.
        finish = false;
        ArrayList<String> optionVals = new ArrayList<>();
        String selectedItem = "";
        if (value != null && value instanceof HashMap) {
            HashMap data = (HashMap) value;
            // Anything other than an ArrayList under "option", including a missing key, falls back
            // to the two localized default labels.
            if (data.get("option") != null && data.get("option") instanceof ArrayList) {
                optionVals = (ArrayList) data.get("option");
            } else {
                optionVals.add(UIAdapterUtil.getInstance().getLocalString("ISEditor_RadioGroupEditor_Option1"));
                optionVals.add(UIAdapterUtil.getInstance().getLocalString("ISEditor_RadioGroupEditor_Option2"));
            }

            setItems(optionVals);
            setRadioButtons();
            // Only a non-empty String selects anything. A label that matches no button leaves
            // every button unselected.
            if (data.get("input") != null && data.get("input") instanceof String) {
                if (!data.get("input").toString().isEmpty()) {
                    selectedItem = data.get("input").toString();
                    setSelectedValue(selectedItem);
                }
            }

            finish = true;
        } else {
            optionVals.add(UIAdapterUtil.getInstance().getLocalString("ISEditor_RadioGroupEditor_Option1"));
            optionVals.add(UIAdapterUtil.getInstance().getLocalString("ISEditor_RadioGroupEditor_Option2"));

            setItems(optionVals);
            finish = true;
        }
    }

    private void setSelectedValue(Object value) {
        for (ORadioButton btn : radioButtons) {
            // With duplicate labels, only the first matching button is selected, because of the
            // break.
            if (btn.getText().equals(value.toString())) {
                btn.setSelected(true);
                break;
            }
        }
    }

    private void setRadioButtons() {
        removeAll();
        radioButtons = new ORadioButton[items.size()];
        if (items.size() == 0) {
            return;
        }
        ButtonGroup group = new ButtonGroup();
        int ind = 0;
        // Each button gets an equal share of the current width, with integer division. Example:
        // width 300, height 30, two items gives offset 150, y 30/6 = 5 and height 30/3*2 = 20. At
        // width 0 every button has zero width until changeSize runs.
        int offset = getWidth() / items.size();
        Font font = adapter.getGlobalFont("DESCRIPTION_FONT");
        for (Map.Entry<String, String> e : items.entrySet()) {
            radioButtons[ind] = new ORadioButton(e.getValue().toString(), getHeight() / 3 * 2);
            radioButtons[ind].setFont(font);
            radioButtons[ind].setOpaque(false);
            radioButtons[ind].setBounds(ind * offset, getHeight() / 6, offset, getHeight() / 3 * 2);
            group.add(radioButtons[ind]);
            add(radioButtons[ind]);
            radioButtons[ind].addItemListener(this);
            ind++;
        }
        revalidate();
        repaint();
    }

    @Override
    public Object getValue() {
        // Returns the selected button's text only if it equals some item label, else "". Before
        // any buttons are built, radioButtons is null and the result is "".
        for (int i = 0; radioButtons != null && i < radioButtons.length; i++) {
            if (radioButtons[i].isSelected()) {

                for (Map.Entry<String, String> e : items.entrySet()) {
                    if (e.getValue().equals(radioButtons[i].getText())) {
                        return e.getValue();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Stores the caller's map itself, and the buttons are not rebuilt. A later setValue clears and
     * refills that same map through the private setItems.
     */
    public void setItems(LinkedHashMap<String, String> items) {
        this.items = items;
    }

    /**
     * Keys are list indexes as strings ("0", "1", ...). The map is cleared first, so a later
     * call drops the entries of an earlier one.
     */
    private void setItems(ArrayList itemVals) {
        items.clear();
        if (itemVals == null || itemVals.isEmpty()) {
            return;
        }
        for (int i = 0; i < itemVals.size(); i++) {
            items.put(String.valueOf(i), itemVals.get(i).toString());
        }
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        changeSize();
    }

    @Override
    public void setSize(Dimension d) {
        super.setSize(d);
        changeSize();
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        changeSize();
    }

    /**
     * Re-adds the existing buttons at the new sizes without creating them again, so the
     * ButtonGroup and item listeners from setRadioButtons stay in place.
     */
    private void changeSize() {
        removeAll();
        if (radioButtons == null || radioButtons.length == 0) {
            return;
        }
        int offset = getWidth() / radioButtons.length;
        for (int i = 0; i < radioButtons.length; i++) {
            if (radioButtons[i] != null) {
                radioButtons[i].setBounds(i * offset, getHeight() / 6, offset, getHeight() / 3 * 2);
                add(radioButtons[i]);
            }
        }
        revalidate();
        repaint();
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // A click before setValue finishes leaves dirty false. A click after it sets dirty true.
        dirty = finish;
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
    }

    @Override
    public void clearDirty() {
        dirty = false;
    }
}
