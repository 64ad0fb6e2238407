/*
 * Paging state a list view reads and writes: current page number, page size, total page count and
 * total item count.
 */
package com.dordenia.framework.widget.basic.element;

public interface ListViewPage {
	public int getPageNo();
	public void setPageNo(int pageNo);
	public int getPageSize();
	public void setPageSize(int pageSize);
	public int getTotalPages();
	public void setTotalPages(int totalPages);
	public int getTotalCount();
	public void setTotalCount(int totalCount);
}
