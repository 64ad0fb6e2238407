/*
 * Holds history items in one flat list and presents them as a grid with a fixed column count,
 * where cell (row, column) is item row*columns+column. The row count is derived from the list
 * size, and cells past the end return null. Mutators change the list and fire a whole-table change
 * so the table repaints. moveDatas shifts a contiguous block in place by rotation.
 */
package com.dordenia.app.explorer.widget.commu.history;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

public class HistoryInfoTableModel extends DefaultTableModel {

    private List<HistoryInfoShowData> listGroupData;
    private int columnCount;

    public HistoryInfoTableModel(int columnCount) {
        this.columnCount = columnCount;
        this.listGroupData = new ArrayList<HistoryInfoShowData>();
    }
    @Override
    public int getColumnCount() {
        return columnCount;
    }
    @Override
    public int getRowCount() {
        int colcount = this.getColumnCount();
        // A zero or negative column count yields no rows rather than dividing by zero.
        if (colcount <= 0){
            return 0;
        }
        int size = this.listGroupData.size();
        // Ceiling division: 7 items in 3 columns give 2 full rows plus 1 partial, so 3.
        return size%colcount == 0?size/colcount:size/colcount+1;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public Object getValueAt(int row, int column) {
        int index = row *this.getColumnCount() +column;
        // Unused cells of the last row, and any out-of-range position, return null.
        if (index >= 0 && index < this.listGroupData.size()){
            return this.listGroupData.get(index);
        } else {
            return null;
        }
    }
    @Override
    public void setValueAt(Object aValue, int rowIndex,
                               int columnIndex) {
       int index = rowIndex *this.getColumnCount() +columnIndex;
       if (index >= 0 && index < this.listGroupData.size()){
           listGroupData.set(index, (HistoryInfoShowData)aValue);
       }
       // Fires even when the index was out of range and nothing was set.
       this.fireTableDataChanged();
    }


    public void clearDatas(){
        // Fires no change event.
        this.listGroupData.clear();
    }

    public void addOneData(HistoryInfoShowData data){
        if (data == null){
            return;
        }
        listGroupData.add(data);
        this.fireTableDataChanged();
    }

    public void addOneData(int index,HistoryInfoShowData data){
        if (data == null){
            return;
        }

        // The index may equal the size, which appends; anything else outside the range throws.
        if (index >=0 && index <= listGroupData.size()){
            listGroupData.add(index,data);
            this.fireTableDataChanged();
        } else {
            throw new IndexOutOfBoundsException("error index:" + index);
        }
    }

    public void addDatas(int index,List<HistoryInfoShowData> list){
        if (list == null){
            return;
        }
        // Index checks are left to List.addAll.
        listGroupData.addAll(index,list);
        this.fireTableDataChanged();
    }

    public void setDatas(List<HistoryInfoShowData> list){
        listGroupData.clear();
        if (list == null){
            return;
        }
        listGroupData.addAll(list);
        this.fireTableDataChanged();
    }

    public int indexOfData(HistoryInfoShowData data)
    {
        // Matches by subject info id, not by identity, and returns the first match or -1.
        for (int i = 0;i<listGroupData.size();i++){
            HistoryInfoShowData item = listGroupData.get(i);
            if (item.getSubjectInfo().getInfoId().equals(data.getSubjectInfo().getInfoId())){
                return i;
            }
        }
        return -1;
    }
    public void removeData(HistoryInfoShowData data){
        int index = indexOfData(data);
        // An unknown item gives -1, which removeData(int) ignores.
        removeData(index);
    }

    public void removeData(int index){
        if (index > -1){
            listGroupData.remove(index);
            this.fireTableDataChanged();
        }
    }

    private static int gcd(int i, int j) {
        return (j == 0) ? i : gcd(j, i % j);
    }

    // Rotates the range [a, b) of the list by shift positions, cycle by cycle.
    private static void rotate(List list, int a, int b, int shift) {
        // Juggling rotation: gcd(size, r) cycles each pull items from r positions ahead, so the
        // item at offset k ends at k+shift modulo size, and a negative shift makes r exceed size
        // and rotates left; with size 4 and shift 1, [A,B,C,D] becomes [D,A,B,C].
        int size = b - a;
        int r = size - shift;
        int g = gcd(size, r);

        for (int i = 0; i < g; i++) {
            int to = i;
            Object tmp = list.get(a + to);
            for (int from = (to + r) % size; from != i; from = (to + r) % size) {
                list.set(a + to, list.get(a + from));
                to = from;
            }
            list.set(a + to, tmp);
        }
    }

    /**
     * start and end are the block's inclusive indices and to is its new start. Moving forward
     * rotates [start, to+end-start] right; moving back rotates [to, end] left. For example, start
     * 3, end 4, to 1 on [x,A,B,C,D] gives [x,C,D,A,B].
     */
    public void moveDatas(int start,int end,int to){
        int first,last;
        int shift = to - start;
        if (shift < 0){
            first = to;
            last = end;
        } else {
            first = start;
            last = to + end - start;
        }

        rotate(listGroupData,first,last + 1,shift);
        this.fireTableDataChanged();
    }

    public List<HistoryInfoShowData> getDataList(){
        // Returns the list field itself; changes made through it fire no event.
        return listGroupData;
    }

    public int getDataSize(){
        return listGroupData.size();
    }

}
