/*
 * Holds relation entries in one flat list and presents them as a grid with a fixed column count,
 * filled row by row, so row r, column c is entry r × columns + c. The row count rounds up, and
 * cells past the end read as null. Inserts, removals, replacements and block moves edit that list
 * and fire a full data change, except clearDatas, which fires nothing.
 */
package com.dordenia.app.explorer.widget.iseditor.view.relation;

import com.dordenia.app.explorer.widget.iseditor.view.model.RelationShowData;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * 关系表格模型
 */
public class OIsConnectTableModel extends DefaultTableModel {

    /**
     * Cells are read from this list, not from DefaultTableModel's own row storage.
     */
    private List<RelationShowData> listGroupData;
    private int columnCount;

    public OIsConnectTableModel(int columnCount) {
        this.columnCount = columnCount;
        this.listGroupData = new ArrayList<>();
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public int getRowCount() {
        int colcount = getColumnCount();
        // A zero or negative column count means no rows, and returns before the list is read.
        if (colcount <= 0) {
            return 0;
        }
        int size = listGroupData.size();
        // Ceiling division: 7 entries in 3 columns make 3 rows, 6 make 2, and 0 make 0.
        return size % colcount == 0 ? (size / colcount) : (size / colcount + 1);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    @Override
    public Object getValueAt(int row, int column) {
        int index = row * getColumnCount() + column;
        // E.g. 7 entries, 3 columns, row 2, column 1 gives index 7, past the end, so null.
        if (index >= 0 && index < listGroupData.size()) {
            return listGroupData.get(index);
        }
        return null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        int index = rowIndex * getColumnCount() + columnIndex;
        if (index >= 0 && index < listGroupData.size()) {
            listGroupData.set(index, (RelationShowData) aValue);
        }
        // Fires even when the index was out of range and nothing changed.
        fireTableDataChanged();
    }

    public void clearDatas() {
        // No event is fired, so the view is not told of the change.
        this.listGroupData.clear();
    }

    public void addOneData(RelationShowData data) {
        if (data == null) {
            return;
        }
        listGroupData.add(data);
        fireTableDataChanged();
    }

    public void addOneData(int index, RelationShowData data) {
        if (data == null) {
            return;
        }
        // An index equal to the size appends; any index outside 0..size throws.
        if (index >= 0 && index <= listGroupData.size()) {
            listGroupData.add(index, data);
            fireTableDataChanged();
        }
        else {
            throw new IndexOutOfBoundsException("error index:" + index);
        }
    }

    public void addDatas(int index, List<RelationShowData> list) {
        if (list == null) {
            return;
        }
        // A bad index throws from addAll, and an empty list still fires a change.
        listGroupData.addAll(index, list);
        fireTableDataChanged();
    }

    public void setDatas(List<RelationShowData> list) {
        // Cleared first, so a null list leaves the model empty without firing an event.
        this.listGroupData.clear();
        if (list == null) {
            return;
        }
        listGroupData.addAll(list);
        fireTableDataChanged();
    }

    /**
     * Group entries match only groups, by group id, and other entries match only non-groups, by
     * isid; the first match wins, and -1 means none.
     */
    public int indexOfData(RelationShowData data) {
        for (int i = 0; i < listGroupData.size(); i++) {
            RelationShowData d = listGroupData.get(i);
            if (d.isGroup()) {
                if (data.isGroup() && d.getGroupid().equals(data.getGroupid())) {
                    return i;
                }
            }
            else {
                if (!data.isGroup() && d.getIsid().equals(data.getIsid())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void removeData(RelationShowData data) {
        int index = this.indexOfData(data);
        removeData(index);
    }

    public void removeData(int index) {
        if (index > -1) {
            listGroupData.remove(index);
            fireTableDataChanged();
        }
    }

    // move
    private static int gcd(int i, int j) {
        // Euclid's algorithm; e.g. gcd(6, 4) → gcd(4, 2) → gcd(2, 0) = 2.
        return j == 0 ? i : gcd(j, i % j);
    }

    /**
     * Rotates list[begin, end) right by shift, in place, by walking gcd(size, r) cycles in which
     * each slot takes the element r ahead; a negative shift rotates left. E.g. [a,b,c,d,e] with
     * shift 2 becomes [d,e,a,b,c].
     */
    private static void rotate(final List list, int begin, int end, int shift) {
        int size = end - begin;
        int r = size - shift;
        int g = gcd(size, r);
        for (int i = 0; i < g; i++) {
            int to = i;
            Object tmp = list.get(begin + to);
            for (int from = (to + r) % size; from != i; from = (to + r) % size) {
                list.set(begin + to, list.get(begin + from));
                to = from;
            }
            list.set(begin + to, tmp);
        }
    }

    /**
     * Moves the inclusive block start..end so that it begins at to, by rotating the span the block
     * crosses. E.g. a–f, moving 1..2 to 3: shift 2 rotates 1..4 (b,c,d,e) into d,e,b,c, giving
     * a,d,e,b,c,f.
     */
    public void moveDatas(int start, int end, int to) {
        int shift = to - start;
        int first, last;
        if (shift < 0) {// 左移肯定是从开始的位置重新排
            first = to;
            last = end;
        }
        else {
            first = start;
            last = to + end - start;
        }
        rotate(listGroupData, first, last + 1, shift);
        fireTableDataChanged();
    }

    // getter

    public List<RelationShowData> getDataList() {
        // The live list; edits made through it fire no table events.
        return this.listGroupData;
    }

    public int getDataSize() {
        // Counts entries, not rows.
        return this.listGroupData.size();
    }

}
