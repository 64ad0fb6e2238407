/*
 * Edits a value picked from grouped options, translating between the codes used in data and the
 * labels shown in the CyclePane. setValue takes a HashMap whose "optioncode" maps each code to its
 * sub-codes, whose "option" maps each label to its sub-labels, and whose "input" holds the current
 * selection. It records the key order of both maps, pairs codes with labels by index, and shows
 * the translated input through refleshData. getValue reverses the mapping with transferOutput.
 * Both directions use text of the form "front-latter", where the latter part is a comma-joined
 * list of sub-items.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.basic.CyclePane;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.platform.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeListener;

/**
 * optionsCodeMap and optionCodeList hold the codes, and optionsMap and optionList hold the labels.
 * Index i of optionCodeList is paired with index i of optionList, and sub-lists are paired the
 * same way. A null optionCodeList turns off translation in getValue and setDefaultValue.
 */
public class CycleEditor extends CyclePane implements CommonEditor, IOptionalEditor {

    /**
     * optionsCodeMap
     */
    private HashMap<String, List<String>> optionsCodeMap;

    /**
     * optionCodeList
     */
    private List<String> optionCodeList;

    /**
     * optionsMap
     */
    private HashMap<String, List<String>> optionsMap;
    /**
     * optionList
     */
    private List<String> optionList;
    /**
     * finish
     */
    private boolean finish = false;

    /**
     * dirty
     */
    private boolean dirty = false;

    /**
     * constructor method
     */
    public CycleEditor() {
        super();
    }

    @Override
    public void setValue(Object val) {
        finish = false;

        // A value that is not a HashMap, including JSONObject.NULL, returns at once and keeps the
        // options and display from the previous call.
        if (val == null || !(val instanceof HashMap) || val == JSONObject.NULL) {
            finish = true;
            return;
        }

        HashMap data = (HashMap) val;
        Object optionCode = data.get("optioncode");

        // Without codes, the code state from a previous call is dropped, so getValue then returns
        // the shown text untranslated; optionsMap and optionList are left as they were.
        if (optionCode == null || ((HashMap) optionCode).isEmpty()) {
            optionsCodeMap = null;
            optionCodeList = null;
            finish = true;
            return;
        } else {
            optionsCodeMap = (HashMap) optionCode;
            optionCodeList = new ArrayList<String>();
            // Keys are taken in the map's iteration order, and the translation methods depend on
            // position i here matching position i in optionList.
            for (Map.Entry<String, List<String>> entry : optionsCodeMap.entrySet()) {
                optionCodeList.add(entry.getKey());
            }
        }

        Object option = data.get("option");
        Object input = data.get("input");

        // A missing or empty "option" returns after storing the codes, so the display is not
        // refreshed.
        if (option == null || ((HashMap) option).isEmpty()) {
            return;
        } else {
            HashMap<String, List<String>> optionMap = (HashMap) option;
            optionsMap = optionMap;
            optionList = new ArrayList<String>();
            for (Map.Entry<String, List<String>> entry : optionMap.entrySet()) {
                optionList.add(entry.getKey());
            }

            String inputString = null;

            // When "input" is missing or empty, the first key of "option" is used as the
            // selection.
            if (input != null && !((String) input).isEmpty()) {
                inputString = (String) input;
            } else {
                inputString = optionList.get(0);
            }
            // When codes are loaded, the input is treated as code text and turned into labels
            // before it is displayed.
            if (optionsCodeMap != null) {
                inputString = transferInput(inputString);
            }
            refleshData(optionMap, inputString);
            finish = true;
        }
    }

    /**
     * transferInput
     *
     * @param input
     * @return input
     */
    private String transferInput(String input) {
        String front_part = null;
        String latter_part = null;

        // For example, with optioncode {"A":["x","y"]}, option {"Day":["Mon","Tue"]} and input
        // "A-x,y", the front "A" sits at the same index as "Day". Each sub-code found in "x,y"
        // adds the sub-label at its index, which gives "Day-Mon,Tue". Text with more than one "-"
        // gives null.
        String[] arr = input.split("-");
        if (arr.length == 1 || arr.length == 2) {
            for (int i = 0; i < optionCodeList.size(); i++) {
                // The loop has no break, so if a code appears twice, the last matching position
                // decides the label.
                if (optionCodeList.get(i).equals(arr[0])) {
                    front_part = optionList.get(i);
                }
            }
            // An unknown front code returns null, and setValue passes that null on to refleshData.
            if (front_part == null || front_part.isEmpty()) {
                return null;
            }
            if (arr.length == 2) {
                List<String> tmpCodeList = optionsCodeMap.get(arr[0]);
                List<String> tmpList = optionsMap.get(front_part);
                if (tmpCodeList == null || tmpCodeList.isEmpty() || tmpList == null || tmpList.isEmpty()) {
                    return null;
                }
                // The result follows the order of the code list, not the order in the text:
                // "A-y,x" also gives "Day-Mon,Tue".
                for (int j = 0; j < tmpCodeList.size(); j++) {
                    if (arr[1].contains(tmpCodeList.get(j))) {
                        if (latter_part == null || latter_part.isEmpty()) {
                            latter_part = tmpList.get(j);
                        } else {
                            latter_part = latter_part + "," + tmpList.get(j);
                        }
                    }
                }
            }
            // When no sub-code matches, only the front label is returned, so "A-z" gives "Day".
            if (latter_part == null || latter_part.isEmpty()) {
                return front_part;
            } else {
                return front_part + "-" + latter_part;
            }
        } else {
            return null;
        }
    }

    /**
     * transferOutput
     *
     * @param output
     * @return output
     */
    private String transferOutput(String output) {
        String front_part = null;
        String latter_part = null;

        // This mirrors transferInput: label text "Day-Mon,Tue" becomes "A-x,y", finding the front
        // label in optionList and the sub-labels in optionsMap. Sub-items come out in list order,
        // so "Day-Tue,Mon" also gives "A-x,y".
        String[] arr = output.split("-");
        if (arr.length == 1 || arr.length == 2) {
            for (int i = 0; i < optionList.size(); i++) {
                if (optionList.get(i).equals(arr[0])) {
                    front_part = optionCodeList.get(i);
                }
            }
            // A front label that is not in optionList returns null, so getValue reports null for
            // such text.
            if (front_part == null || front_part.isEmpty()) {
                return null;
            }
            if (arr.length == 2) {
                List<String> tmpCodeList = optionsCodeMap.get(front_part);
                List<String> tmpList = optionsMap.get(arr[0]);
                if (tmpCodeList == null || tmpCodeList.isEmpty() || tmpList == null || tmpList.isEmpty()) {
                    return null;
                }
                for (int j = 0; j < tmpList.size(); j++) {
                    if (arr[1].contains(tmpList.get(j))) {
                        if (latter_part == null || latter_part.isEmpty()) {
                            latter_part = tmpCodeList.get(j);
                        } else {
                            latter_part = latter_part + "," + tmpCodeList.get(j);
                        }
                    }
                }
            }
            if (latter_part == null || latter_part.isEmpty()) {
                return front_part;
            } else {
                return front_part + "-" + latter_part;
            }
        } else {
            return null;
        }
    }

    @Override
    public void setDefaultValue(String item, String defaultvalue) {
        String name = item;

        // The item may arrive as a code; if it matches an entry of optionCodeList, the label at
        // the same index replaces it, and otherwise it is passed on unchanged.
        if (optionCodeList != null) {
            for (int i = 0; i < optionCodeList.size(); i++) {
                if (optionCodeList.get(i).toString().equals(item)) {
                    name = optionList.get(i);
                }
            }
        }

        super.setDefaultValue(name, defaultvalue);
    }

    @Override
    public Object getValue() {
        String result = getText();

        // Empty text is reported as null; with codes loaded, the shown labels are translated back
        // to code form, and without codes the text is returned as it is.
        if (result == null || result.isEmpty()) {
            return null;
        }
        if (optionCodeList != null) {
            result = transferOutput(result);
        }

        return result;
    }

    @Override
    public boolean isDirty() {
        return super.isDirty();
    }

    @Override
    public void clearDirty() {
        super.clearDirty();
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        // Only a ChangeListener is taken, once each, and only when ReflectUtil.containsMethod
        // accepts eventType for ChangeListener.
        if (listener instanceof ChangeListener) {
            if (!getChangeListeners().contains((ChangeListener) listener)
                    && ReflectUtil.containsMethod(ChangeListener.class, eventType)) {
                addChangeListener((ChangeListener) listener);
            }
        }
    }
}
