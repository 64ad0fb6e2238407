/*
 * Edits a cycle value in a cycle pane and converts between stored codes and the names the pane
 * shows. setValue reads a map with "optioncode" (code to sub-codes), "option" (name to sub-names)
 * and "input". It keeps the key lists of both maps, turns the input from codes into names, then
 * refreshes the pane. getValue turns the pane's text back into codes, and setDefaultValue turns a
 * code into its name. Codes and names are paired by index in the two key lists.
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

public class CycleEditor extends CyclePane implements CommonEditor,IOptionalEditor {
    /**
     * Set to false when setValue starts. It becomes true on each branch that completes, but stays
     * false when codes are given without any options.
     */
    private boolean finish = false;
    private boolean dirty = false;
    /**
     * Taken from "optioncode": each top-level code maps to its list of sub-codes. It is read by
     * key in both conversion methods.
     */
    private HashMap<String,List<String>> optionsCodeMap;
    /**
     * Keys of optionsCodeMap in iteration order. Index i is paired with index i of optionList.
     */
    private List<String> optionCodeList;
    private HashMap<String,List<String>> optionsMap;
    private List<String> optionList;
    @Override
    public void setValue(Object val) {
        finish = false;
        // JSONObject.NULL is handled like a missing value, so nothing is loaded.
        if (val != null && val instanceof HashMap && val != JSONObject.NULL) {
            HashMap data = (HashMap)val;
            Object optionCode = data.get("optioncode");
            // If "optioncode" is absent or empty, the else branch nulls both code fields. Then
            // getValue and setDefaultValue skip conversion.
            if (optionCode != null && !((HashMap)optionCode).isEmpty()) {
                optionsCodeMap = (HashMap<String, List<String>>) optionCode;

                optionCodeList = new ArrayList<>();
                for (Map.Entry<String, List<String>> entry : optionsCodeMap.entrySet()) {
                    optionCodeList.add(entry.getKey());

                }

                Object option = data.get("option");
                Object input = data.get("input");
                if (option != null && !((HashMap)option).isEmpty()) {
                    HashMap<String, List<String>> optionMap = (HashMap<String, List<String>>) option;
                    optionsMap = optionMap;
                    optionList = new ArrayList<>();
                    for (Map.Entry<String, List<String>> entry : optionMap.entrySet()) {
                        optionList.add(entry.getKey());
                    }
                    String inputString = null;

                    // If "input" is missing or empty, the first option name is used as the
                    // selection.
                    if (input != null && !((String)input).isEmpty()) {
                        inputString = (String)input;
                    } else {
                        inputString = optionList.get(0);
                    }

                    // optionsCodeMap was set just above, so on this path the input is always
                    // treated as codes and turned into names.
                    if (optionsCodeMap != null) {
                        inputString = transferInput(inputString);
                    }
                    refleshData(optionMap, inputString);
                    finish = true;
                }
            } else {
                optionsCodeMap = null;
                optionCodeList = null;
                finish = true;
            }
        } else {
            finish = true;
        }
    }

    /**
     * Turns "code" or "code-subcodes" into "name" or "name-subnames". Example with paired keys,
     * where optioncode is {"W":["1","2"]} and option is {"Week":["Mon","Tue"]}: "W-12" splits into
     * ["W","12"], "W" becomes "Week", "12" contains both "1" and "2", and the result is
     * "Week-Mon,Tue".
     */
    private String transferInput(String input) {
        String front_part = null;
        String latter_part = null;
        String[] arr = input.split("-");
        // Input with more than one dash gives null. A trailing dash, as in "W-", splits to one
        // part, so only the name is returned.
        if (arr.length != 1 && arr.length != 2) {
            return null;
        }

        // The loop does not stop at the first match, so if a code appears twice the last match
        // wins.
        for (int i = 0; i < optionCodeList.size(); i++) {
            if (optionCodeList.get(i).equals(arr[0])) {
                front_part = optionList.get(i);
            }
        }
        // front_part is empty
        if (front_part == null || front_part.isEmpty()) {
            return null;
        }
        if (arr.length == 2) {
            List<String> tmpCodeList = optionsCodeMap.get(arr[0]);
            List<String> tmpList = optionsMap.get(front_part);
            // tmpCodeList or tmpList is null,empty
            if (tmpCodeList == null || tmpCodeList.isEmpty() || tmpList == null || tmpList.isEmpty()) {
                return null;
            }
            // Each sub-code counts if it occurs anywhere inside the second part. The output
            // follows list order, not input order.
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
        // latter_part is empty
        if (latter_part == null || latter_part.isEmpty()) {
            return front_part;
        }
        return front_part + "-" + latter_part;
    }

    /**
     * The reverse of transferInput, turning names into codes. With the same maps, "Week-Mon,Tue"
     * becomes "W" plus the codes at the matched indexes, giving "W-1,2". A name not found returns
     * null.
     */
    private String transferOutput(String output) {
        String front_part = null;
        String latter_part = null;
        String[] arr = output.split("-");
        if (arr.length != 1 && arr.length != 2) {
            return null;
        }
        for (int i = 0; i < optionList.size(); i++) {
            if (optionList.get(i).equals(arr[0])) {
                front_part = optionCodeList.get(i);
            }
        }

        // front_part is empty
        if (front_part == null || front_part.isEmpty()) {
            return null;
        }
        if (arr.length == 2) {
            List<String> tmpCodeList = optionsCodeMap.get(front_part);
            List<String> tmpList = optionsMap.get(arr[0]);
            // tmpCodeList or tmpList is null,empty
            if (tmpCodeList == null || tmpCodeList.isEmpty() || tmpList == null || tmpList.isEmpty()) {
                return null;
            }
            // Walks the sub-names by index and emits the sub-code at the same index in
            // tmpCodeList.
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

        // latter_part is empty
        if (latter_part == null || latter_part.isEmpty()) {
            return front_part;
        }
        return front_part + "-" + latter_part;
    }

    @Override
    public void setDefaultValue(String item, String defaultvalue) {
        // item can be a code. If it matches a code, it is swapped for the name at the same index;
        // otherwise it is passed on unchanged.
        String name = item;
        if (optionCodeList != null && optionList != null) {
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
        // An empty pane gives null before any conversion is tried.
        if (result == null || result.isEmpty()) {
            return null;
        }
        if (optionCodeList != null && optionList != null) {
            // If the text cannot be turned back into codes, transferOutput returns null, and so
            // does getValue.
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
        // Only ChangeListeners are taken. Each is added once, and only if eventType names a
        // ChangeListener method.
        if (listener instanceof ChangeListener) {
            if (!this.getChangeListeners().contains((ChangeListener) listener)&&ReflectUtil.containsMethod(ChangeListener.class, eventType)) {
                this.addChangeListener((ChangeListener) listener);
            }
        }
    }
}
