/*
 * Turns a cell into a string for text-based sorting or filtering. A simple group cell is resolved
 * to its current sub-item. Dates, Longs and Integers are zero-padded to 18 characters so that text
 * order matches numeric order for non-negative values.
 */
package com.dordenia.framework.widget.basic.listView;

import java.util.Date;
import java.util.List;

import javax.swing.table.TableModel;
import javax.swing.table.TableStringConverter;

import org.apache.commons.lang.StringUtils;

/**
 * <p>Title : DetailTableStringConverter </p> 
 * <p>Description : 返回表格中的字符串 </p> 
 */

public class DetailTableStringConverter extends TableStringConverter {

	/*（非 Javadoc）
	 * <p>Title: toString</p>
	 * <p>Description: </p>
	 * @param model
	 * @param row
	 * @param column
	 * @return
	 * @see javax.swing.table.TableStringConverter#toString(javax.swing.table.TableModel, int, int)
	 */
	@Override
	public String toString(TableModel model, int row, int column) {
		
		DetailTablelModel tablelModel = (DetailTablelModel) model;
		// Empty cells compare as "".
		DetailTableData data = (DetailTableData) tablelModel.getValueAt(row, column);
		if (data == null) {
			return "";
		}
		
		//简单分组
		if (data.getDataType().equals(DetailTableData.DetailTableDataType.GROUP_SIMPLE)) {

			// Picks the sub-item whose id equals the group's "current" value; if none matches, the
			// group itself is used.
			String isid = (String) data.get("current");
			List<DetailTableData> list = data.getSubList();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId().equals(isid)) {
					data = list.get(i);
					break;
				}
			}
		}
		
		Object obj = tablelModel.getColumnContent(column, data);
		if (obj instanceof String) {
			return tablelModel.getColumnContent(column, data).toString();
		}
		else if (obj instanceof Date) {
			// For example, the Long 42 becomes "000000000000000042", which sorts before
			// "000000000000000100".
			return StringUtils.leftPad(String.valueOf(((Date)obj).getTime()), 18, "0");
		}
		else if (obj instanceof Long) {
			return StringUtils.leftPad(obj.toString(), 18, "0");
		}
		else if (obj instanceof Integer) {
			return StringUtils.leftPad(obj.toString(), 18, "0");
		}
		else {
			// Other content types all map to "" and so compare equal.
			return "";
		}
	}

	
}
