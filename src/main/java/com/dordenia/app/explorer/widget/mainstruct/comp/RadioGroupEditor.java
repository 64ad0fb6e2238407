/*
 * Panel editor that shows one row of mutually exclusive radio buttons built from a list of option
 * labels, and reports the selected label as its value. setValue reads a HashMap with an "option"
 * list and an optional "input" string, fills the ordered items map through the private setItems,
 * rebuilds the buttons with setRadioButtons, then selects the button whose text matches the input.
 * With a null layout the buttons are placed by hand, so every resize goes through changeSize,
 * which splits the current width evenly. The finish flag is false while setValue runs, so
 * selection events fired by the code itself do not mark the editor dirty.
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

public class RadioGroupEditor extends JPanel implements CommonEditor,IOptionalEditor,ItemListener{
    
    /**
     * True only once setValue has completed; itemStateChanged copies it into dirty, so a selection
     * made inside setValue sets dirty to false rather than true.
     */
    private boolean finish = false;
    
    private boolean dirty = false;

    private ORadioButton[] radioButtons;

    /**
     * Keys are index strings ("0", "1", ...), values are the button labels; insertion order fixes
     * the left-to-right order of the buttons.
     */
    private LinkedHashMap<String,String> items;

    private UIAdapterUtil adapter;

    public RadioGroupEditor(){
        init("");
    }

    public RadioGroupEditor(String type){
        init(type);
    }

    private void init(String type){
        items = new LinkedHashMap<String, String>();
        adapter = UIAdapterUtil.getInstance();
        // With no layout manager the buttons get their position and size only from the setBounds
        // calls in setRadioButtons and changeSize.
        setLayout(null);
        setOpaque(false);
    }

    public void setValue(Object value) {
        finish = false;
        ArrayList<String> optionVals = new ArrayList<String>();
        String selectedItem="";
        if (value != null && value instanceof HashMap) {
            HashMap data = (HashMap) value;
            // When "option" is missing or is not an ArrayList, two localized default labels are
            // used instead.
            if (data.get("option") != null && data.get("option") instanceof ArrayList) {
                optionVals = (ArrayList) data.get("option");
            }else {
                //default value
                optionVals.add(UIAdapterUtil.getInstance().getLocalString("ISEditor_RadioGroupEditor_Option1"));
                optionVals.add(UIAdapterUtil.getInstance().getLocalString("ISEditor_RadioGroupEditor_Option2"));
            }
            setItems(optionVals);
            setRadioButtons();
            // A button is selected only when "input" is a non-empty String; otherwise every new
            // button starts unselected.
            if (data.get("input") != null && data.get("input") instanceof String && !data.get("input").toString().isEmpty()) {
                selectedItem = data.get("input").toString();
                setSelectedValue(selectedItem);                
            }
            finish = true;
        }else {
            //default value
            optionVals.add(UIAdapterUtil.getInstance().getLocalString("ISEditor_RadioGroupEditor_Option1"));
            optionVals.add(UIAdapterUtil.getInstance().getLocalString("ISEditor_RadioGroupEditor_Option2"));
            setItems(optionVals);
            finish = true;
        }
    }
    
    /**
     * Matches by exact label text and stops at the first match; a value with no matching label
     * leaves the selection as it was.
     */
    private void setSelectedValue(Object value){
        for (JRadioButton btn : radioButtons) {
            if (btn.getText().equals(value.toString())) {
                btn.setSelected(true);
                break;
            }
        }    
    }

    private void setRadioButtons(){
        this.removeAll();
        this.radioButtons = new ORadioButton[items.size()];
        if (items.size() == 0) {
            return;
        }
        ButtonGroup group = new ButtonGroup();
        int ind = 0;
        // Each button gets an equal share of the width: width 300 with 3 items gives 100 px each,
        // and any remainder from the integer division stays empty on the right.
        int offset = this.getWidth()/items.size();
        Font font = adapter.getGlobalFont("DESCRIPTION_FONT");
        for (Map.Entry<String, String> e : items.entrySet()) {
            // Button height is two thirds of the panel height and y is one sixth, which centers
            // it: height 30 gives height 20 at y 5, leaving 5 px below.
            radioButtons[ind] = new ORadioButton(e.getValue().toString(),this.getHeight()/3*2);
            radioButtons[ind].setFont(font);
            radioButtons[ind].setOpaque(false);
            radioButtons[ind].setBounds(ind*offset, this.getHeight()/6, offset, this.getHeight()/3*2);
            group.add(radioButtons[ind]);
            this.add(radioButtons[ind]);
            radioButtons[ind].addItemListener(this);
            ind++;
        }
        this.revalidate();
        this.repaint();
    }

    /**
     * Looks up the selected button's text among the item values and returns that value; returns ""
     * when no button is selected or there are no buttons.
     */
    public Object getValue() {
        for (int i = 0; radioButtons != null && i < radioButtons.length; i++) {
            if (radioButtons[i].isSelected()) {
                for (Map.Entry<String, String> e : items.entrySet()) {
                    if(e.getValue().equals(radioButtons[i].getText()))
                        return e.getValue();
                }
            }
        }
        return "";
    }

    /**
     * Stores the caller's map itself, so later changes the caller makes to it show up in this
     * editor; the buttons are not rebuilt here.
     */
    public void setItems(LinkedHashMap<String, String> items) {
        this.items = items;
    }

    /**
     * Keys are the list indices as strings ("0", "1", ...). The map is cleared first, so the
     * options of an earlier call do not stay; a null or empty list leaves no items.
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

    /**
     * Each size override calls super first so that changeSize reads the new width and height.
     */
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
     * Removes and re-adds the existing buttons with bounds recomputed from the current size, using
     * the same geometry as setRadioButtons.
     */
    private void changeSize(){
        this.removeAll();
        if (radioButtons == null || radioButtons.length == 0)
            return;
        int offset = this.getWidth()/radioButtons.length;
        for (int i = 0; i < radioButtons.length; i++) {
            if (radioButtons[i] != null) {
                radioButtons[i].setBounds(i*offset,this.getHeight()/6,offset,this.getHeight()/3*2);
                this.add(radioButtons[i]);
            }
        }
        this.revalidate();
        this.repaint();
    }

    public boolean isDirty() {
        return dirty;
    }

    public void itemStateChanged(ItemEvent e) {
        dirty = finish;
    }

    public void addLayoutTplListener(Object listener, String eventType) {
    }

    public void clearDirty() {
        dirty = false;
    }
}
