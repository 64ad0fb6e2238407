package com.dordenia.framework.widget.basic.listView;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dordenia.framework.widget.basic.fileList.model.FileDataHandler;

/** A file list's icons in the order the view sorts them. */
class IconViewSortTest {

	/** A folder, which has no size, sorts after the files when icons are sorted by size */
	@Test
	void aFolderWithoutASizeSortsAfterTheFiles() {
		IconView view = new IconView(11, List.of(Map.of("name", "size", "sname", "大小")));
		view.setViewDataHandler(new FileDataHandler());
		view.getTable().setSize(1000, 600);
		view.getTable().refreshIconTable();
		List<IconTableData> items = new ArrayList<IconTableData>();
		Object[][] rows = { { "b.txt", 30L }, { "docs", null }, { "a.txt", 10L } };
		for (Object[] row : rows) {
			IconTableData item = new IconTableData();
			item.setId((String) row[0]);
			item.put("size", row[1]);
			items.add(item);
		}
		view.addViewData(items);
		view.sortView("大小", 300);
		IconTable table = view.getTable();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows.length; i++) {
			shown.add(((IconTableData) table.getValueAt(i / table.getColumnCount(), i % table.getColumnCount())).getId());
		}
		assertEquals(List.of("a.txt", "b.txt", "docs"), shown);
	}
}
