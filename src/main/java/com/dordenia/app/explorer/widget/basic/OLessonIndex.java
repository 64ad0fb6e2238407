/*
 * Lets the user pick a contiguous range of lesson numbers from 1 to maxLessonNum, using a start
 * combo and an end combo joined by a short line. Each combo is filled from an options map of
 * localized labels and their numeric codes. setData selects a range's first and last values, and
 * getData rebuilds the whole range from the two selections. Whenever either combo fires,
 * actionPerformed keeps the start at or before the end, then notifies its own listeners with a
 * lessonindex event.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.mainstruct.comp.ComboxRemindEditor;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

public class OLessonIndex extends JPanel implements ActionListener {

    private ComboxRemindEditor startIndex;
    private ComboxRemindEditor endIndex;
    private JSeparator line;
    private int maxLessonNum;
    /**
     * How many options the other combo is moved past a selection that crosses over.
     */
    private int addValue;
    private List<ActionListener> listeners;

    public OLessonIndex(int maxLessonNum, int addValue) {
        this.maxLessonNum = maxLessonNum;
        this.addValue = addValue;
        listeners = new ArrayList<>();
        setOpaque(false);
        init();
    }

    private void init() {
        // Three columns: each combo column starts at 30% and may grow, and the separator sits
        // between two 10-pixel gaps.
        setLayout(new MigLayout("insets 0", "[30%,grow]10[grow]10[30%,grow]", "[grow]"));
        Object options = createOptions(maxLessonNum);
        startIndex = new ComboxRemindEditor();
        startIndex.setValue(options);
        startIndex.setActionCommand("startindex");
        startIndex.addActionListener(this);
        endIndex = new ComboxRemindEditor();
        endIndex.setValue(options);
        endIndex.setActionCommand("endindex");
        endIndex.addActionListener(this);
        line = new JSeparator(JSeparator.HORIZONTAL);
        line.setPreferredSize(new Dimension(10, 1));
        line.setForeground(Color.BLACK);
        add(startIndex, "cell 0 0,grow");
        add(line, "cell 1 0,growx");
        add(endIndex, "cell 2 0,grow");
    }

    /**
     * Two parallel lists are stored under option and optioncode: display labels made by formatting
     * the localized pattern with each number, and the codes 1 to maxLessonNum as strings. A
     * maxLessonNum of zero or less yields empty lists.
     */
    private HashMap createOptions(int maxLessonNum) {
        HashMap map = new HashMap();
        ArrayList option = new ArrayList();
        ArrayList optionCode = new ArrayList();
        for (int i = 0; i < maxLessonNum; i++) {
            option.add(String.format(UIAdapterUtil.getInstance().getLocalString("LessonIndex_Edit_Item"), i + 1 + ""));
            optionCode.add(i + 1 + "");
        }
        map.put("option", option);
        map.put("optioncode", optionCode);
        return map;
    }

    /**
     * Only the first and last elements are used, so {2, 3, 4} and {2, 4} both select 2 to 4; a
     * null or empty array clears both combos.
     */
    public void setData(int[] selects) {
        if (selects != null && selects.length > 0) {
            HashMap startMap = createOptions(maxLessonNum);
            startMap.put("input", selects[0]);
            startIndex.setValue(startMap);
            HashMap endMap = createOptions(maxLessonNum);
            endMap.put("input", selects[selects.length - 1]);
            endIndex.setValue(endMap);
        } else {
            startIndex.setSelectedIndex(-1);
            endIndex.setSelectedIndex(-1);
        }
    }

    /**
     * Expects each combo's value to be its numeric string code. Start 3 and end 5 give {3, 4, 5};
     * a missing selection or a start after the end gives null.
     */
    public int[] getData() {
        Object startObj = startIndex.getValue();
        Object endObj = endIndex.getValue();
        if (startObj != null && endObj != null) {
            Integer start = Integer.parseInt((String) startObj),
                    end = Integer.parseInt((String) endObj);
            if (start <= end) {
                int[] arr = new int[end - start + 1];
                for (int i = 0; i < arr.length; i++) {
                    arr[i] = start + i;
                }
                return arr;
            }
        }
        return null;
    }

    /**
     * When a change leaves the start after the end, the other combo is moved by addValue and
     * clamped to the list. With maxLessonNum 8 and addValue 1, choosing start index 7 moves the
     * end to 8, clamped to 7; choosing end index 0 moves the start to -1, clamped to 0. Listeners
     * are notified after every event, whatever its command.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if ("startindex".equals(cmd)) {
            int sIndex = startIndex.getSelectedIndex();
            int eIndex = endIndex.getSelectedIndex();
            if (sIndex > eIndex) {
                int newIndex = sIndex + addValue;
                newIndex = newIndex > (maxLessonNum - 1) ? (maxLessonNum - 1) : newIndex;
                endIndex.setSelectedIndex(newIndex);
            }
        } else if ("endindex".equals(cmd)) {
            int sIndex = startIndex.getSelectedIndex();
            int eIndex = endIndex.getSelectedIndex();
            if (sIndex > eIndex) {
                int newIndex = eIndex - addValue;
                newIndex = newIndex < 0 ? 0 : newIndex;
                startIndex.setSelectedIndex(newIndex);
            }
        }
        fireActionEvent();
    }

    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    public void removeActionListener(ActionListener l) {
        listeners.remove(l);
    }

    protected void fireActionEvent() {
        // The source is this panel, so listeners can call getData on it; the id and command never
        // vary.
        ActionEvent event = new ActionEvent(this, 1, "lessonindex");
        for (ActionListener l : listeners) {
            l.actionPerformed(event);
        }
    }
}
