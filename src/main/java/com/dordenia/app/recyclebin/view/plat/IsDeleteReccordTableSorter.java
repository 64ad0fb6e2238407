/*
 * Sorts the rows of a deleted-record table by comparing the IsView business objects behind each
 * cell rather than their displayed text. The constructor installs DetailWrapper so the sorter
 * reads the DetailTablelModel directly, and getComparator returns a comparator that rereads the
 * sorter's current sort keys on each call. Values are fetched through getRealCompareValue, which
 * substitutes cached pinyin for text fields and retention time for held days, and compared by
 * compareObject, with the title as tiebreaker.
 */
package com.dordenia.app.recyclebin.view.plat;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.islist.util.PinyinUtil;
import com.dordenia.framework.widget.basic.listView.Column;
import com.dordenia.framework.widget.basic.listView.DetailTableData;
import com.dordenia.framework.widget.basic.listView.DetailTablelModel;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultRowSorter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.table.TableStringConverter;
import com.dordenia.framework.widget.basic.listView.IListView;

/**
 * 类名称：IsDeleteReccordTableSorter<br>
 * 内容摘要：表格列排序类
 */
public class IsDeleteReccordTableSorter  extends TableRowSorter<TableModel>{
	 private DetailTablelModel tableModel;
	    
	    public IsDeleteReccordTableSorter(TableModel tableModel){
	    	super(tableModel);
	    	// The cast throws ClassCastException unless the model is a DetailTablelModel; the
	    	// wrapper is set after super, replacing the default one.
	    	this.tableModel = (DetailTablelModel)tableModel;
	    	setModelWrapper(new DetailWrapper());
	    }
	    
	    @Override
	    protected boolean useToString(int column) {
	        // With false, TableRowSorter hands raw cell values, the DetailTableData objects, to
	        // the comparator instead of their strings, which the casts in compare depend on.
	        return false;
	    }
	    
	    @Override
	    public Comparator<?> getComparator(final int column) {
	        Comparator<Object> comparator = new Comparator<Object>() {
	            public int compare(Object o1, Object o2) {
	                DetailTableData d1 = (DetailTableData)o1;
	                DetailTableData d2 = (DetailTableData)o2;
	                IsView data1 = (IsView)d1.getBusinessData();
	                IsView data2 = (IsView)d2.getBusinessData();
	                SortOrder order = null;
	                
	                // The order is looked up anew on every comparison; if the column has no sort
	                // key, order stays null and all rows compare equal.
	                List<? extends RowSorter.SortKey> keys = getSortKeys();
	                int type = 0;
	                if(keys != null && !keys.isEmpty()){
	                	for(SortKey key : keys){
	                		if(key.getColumn() == column)
	                			order = key.getSortOrder();
	                	}
	                }
	                
	                if(order == null)	
	            		return 0;
	            	// type carries the order into compareObject, which applies it to the title
	            	// comparisons; the column's own field is always compared ascending.
	            	type = order.equals(SortOrder.DESCENDING) ? IListView.SORT_DESCENDING : IListView.SORT_ASCENDING;
	                //数据所属字段
	                String firstField = tableModel.getColumns().get(column).getColumnName();
	                String secondField = "localtitle";
	                boolean isGroup1 = data1.isGroup();
	                boolean isGroup2 = data2.isGroup();
	                int result = 0;
	                // For these two fields group rows are kept apart from plain rows: two groups
	                // compare by title only, and a group against a plain row gets a fixed sign,
	                // the group side being lower when ascending and higher when descending. Plain
	                // rows compare by the field, then by title. Only the sign of each result
	                // matters to the sorter.
	                if(firstField.equals("dformat") || firstField.equals("affipersonal")){//文档类型等字段,对于组数据和数据的处理方式
	                	if(isGroup1 && isGroup2){
		                	//两个均为组
		                	result = compareObject(type, getRealCompareValue(secondField, data1), getRealCompareValue(secondField, data2));
		                	if(result != 0)
		                		return result > 0 ? 1 : -3;
		                }else if(isGroup1 && !isGroup2){
		                	//左边是组
		                	return order.equals(SortOrder.DESCENDING) ? 3 : -1;
		                }else if(!isGroup1 && isGroup2){
		                	//右边是组
		                	return order.equals(SortOrder.DESCENDING) ? -1 : 3;
		                }else{
		                	//普通的处理方式
		                	result = compareObject(IListView.SORT_ASCENDING, getRealCompareValue(firstField, data1), getRealCompareValue(firstField, data2));
		                	if(result != 0){
		                		return result > 0 ? 2: -2;
		                	}else{
		                		result = compareObject(type, getRealCompareValue(secondField, data1), getRealCompareValue(secondField, data2));
		                		if(result != 0)
		                			return result > 0 ? 1 : -3;
		                	}
		                }
	                }else{
	                	// Other columns compare their own field first and fall back to the title
	                	// when that field ties or is null on either row, since compareObject
	                	// returns 0 for nulls.
	                	result = compareObject(IListView.SORT_ASCENDING, getRealCompareValue(firstField, data1), getRealCompareValue(firstField, data2));
	                	if(result != 0)
	                		return result > 0 ? 2 : -1;
	                	
	                	result = compareObject(type, getRealCompareValue(secondField, data1), getRealCompareValue(secondField, data2));
	                	if(result != 0)
	                		return result > 0 ? 1 : -2;
	                }
	                return 0;
	            }
	        };
	    
	        return comparator;
	    }
	    
	    private Object getRealCompareValue(String field,IsView data){
	    	if(field.equals("localtitle") || field.equals("dformat") || field.equals("affipersonal")){
	    		String temp = field + "_pinyin";
        		
	    		// The pinyin form is computed once and stored back into the view under field +
	    		// "_pinyin", for example "localtitle_pinyin", so later comparisons read it
	    		// directly; this adds an entry to the IsView itself.
	    		if(!data.getViewfields().containsKey(temp)){
        			data.put(temp, PinyinUtil.getPinyin((String)data.get(field)));
        		}
	    		
	    		field = temp;
	    	}else if(field.equals("holddays")){
	    		field = "retentiontime";
	    	}
	    	
	    	return data.get(field);
	    }
	    
	    private int compareObject(int type,Object value1,Object value2){
	    	// A null on either side counts as equal, and so do types other than String, Date, Long
	    	// and Integer. value2 is cast to value1's type, so both values must be of the same type.
	    	if(value1 == null || value2 == null)
	    		return 0;
	    	
	    	if(value1 instanceof String){
	    		// A descending type swaps the operands: "a" against "b" gives a negative result
	    		// ascending and a positive one descending.
	    		return type == IListView.SORT_ASCENDING ? ((String) value1).compareTo((String) value2) : ((String) value2).compareTo((String) value1);
	    	}else if(value1 instanceof Date){
	    		return type == IListView.SORT_ASCENDING ? ((Date) value1).compareTo((Date) value2) : ((Date) value2).compareTo((Date) value1);
    		}else if(value1 instanceof Long){
    			return type == IListView.SORT_ASCENDING ? ((Long) value1).compareTo((Long) value2) : ((Long) value2).compareTo((Long) value1);
    		}else if(value1 instanceof Integer){
    			return type == IListView.SORT_ASCENDING ? ((Integer) value1).compareTo((Integer) value2) : ((Integer) value2).compareTo((Integer) value1);
    		}
		return 0;
	    }
	    
	    /**
	     * Feeds the sorter from the tableModel field; row and column counts are 0 while that field
	     * is null, and each row's identifier is its own model index.
	     */
	    private class DetailWrapper extends DefaultRowSorter.ModelWrapper<TableModel, Integer> {
	        
	        public TableModel getModel() {
	            return tableModel;
	        }
	        
	        public int getColumnCount() {
	            return tableModel == null ? 0 : tableModel.getColumnCount();
	        }
	        
	        public int getRowCount() {
	            return tableModel == null ? 0 : tableModel.getRowCount();
	        }
	        
	        public Object getValueAt(int row, int column) {
	            return tableModel.getValueAt(row, column);
	        }
	        
	        /**
	         * A null converter result, a null value and a null toString all become "", so callers
	         * of this method never receive null.
	         */
	        public String getStringValueAt(int row, int column) {
	            TableStringConverter stringConverter = getStringConverter();
	            if (stringConverter != null) {
	                // Use the converter
	                String value = stringConverter.toString(tableModel, row, column);
	                if (value != null) {
	                    return value;
	                }
	                return "";
	            }
	            // No string converter, just do it ourselves...
	            Object v = getValueAt(row, column);
	            if (v == null) {
	                return "";
	            }
	            String string = v.toString();
	            if (string == null) {
	                return "";
	            }
	            return string;
	        }
	        
	        /**
	         * {@inheritDoc}
	         */
	        public Integer getIdentifier(int index) {
	            return index;
	        }
	    }
}
