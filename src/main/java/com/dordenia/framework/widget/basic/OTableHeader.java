/*
 * Extends JTableHeader to drive per-column OTableHeaderRenderer state from mouse events: hover,
 * the filter area, the sort indicator and checkbox-style Boolean headers. A left click either
 * falls in a filter area, and does nothing, or toggles the table's row sorter on that column.
 * Drags, resizes and moves reset the preferred size to the table width and defaultHeight. Every
 * column's header renderer must be an OTableHeaderRenderer, or the casts throw.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.plaf.OTableHeaderRenderer;
import com.dordenia.framework.widget.basic.plaf.OTableHeaderRenderer.SortType;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**   
 * @类名: OTableHeader 
 * @描述: 表格头组件
 */
public class OTableHeader extends JTableHeader implements MouseListener,MouseMotionListener,ComponentListener {

	/**
	 * Holds whichever renderer the latest loop handled; it carries no state between events.
	 */
	private OTableHeaderRenderer headerRenderer;
	private int defaultHeight;
	
	public OTableHeader(TableColumnModel columnModel) {
		super(columnModel); 
		addMouseListener(this);
		addMouseMotionListener(this);
		addComponentListener(this);
		// The header height comes from the global base size "COMP_HEIGHT".
		defaultHeight = UIAdapterUtil.getInstance().getGlobalBaseSize("COMP_HEIGHT");	
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		if (!isEnabled())
			return;
		if (SwingUtilities.isLeftMouseButton(e)) {
			if (table != null) {
				// Clicks are ignored when the header is not attached to a table or the table has
				// no row sorter.
				RowSorter sorter = table.getRowSorter();
				if (sorter != null) {
					int columnIndex = columnAtPoint(e.getPoint());
					if (columnIndex != -1) { 
						
						TableColumnModel model = getColumnModel();
						// First pass: each renderer records whether the click point falls in its
						// own filter area.
						for (int i = 0; i < model.getColumnCount(); i++) { 
							
							headerRenderer = (OTableHeaderRenderer) model.getColumn(i).getHeaderRenderer();
							headerRenderer.setInFilter(headerRenderer.inFilterArea(e.getPoint(),i));
						} 
						
						// 判断是否是筛选
						headerRenderer = (OTableHeaderRenderer) model.getColumn(columnIndex).getHeaderRenderer();
						// A click inside the clicked column's filter area is left to the filter
						// and causes no sorting.
						if(headerRenderer.isInFilter())
						{
							return;
						}
						
						for (int i = 0; i < model.getColumnCount(); i++) { 
							headerRenderer = (OTableHeaderRenderer) model.getColumn(i).getHeaderRenderer();
							// Only the clicked column keeps its sort indicator.
							headerRenderer.setShowSorter(i == columnIndex);
						} 
						headerRenderer = (OTableHeaderRenderer) model.getColumn(columnIndex).getHeaderRenderer();
						if(headerRenderer.isShowSorter())
							headerRenderer.setSortType(headerRenderer.getSortType().equals(SortType.Up) ? SortType.Down:SortType.Up);
						// The view index is converted because dragged columns can sit at a
						// different position from their model column.
						sorter.toggleSortOrder(table.convertColumnIndexToModel(columnIndex));
						
						Object value = model.getColumn(columnIndex).getHeaderValue();
						if(headerRenderer.getClassType(value).equals(Boolean.class))
						{
							// Boolean.valueOf ignores case, so a header value of "TRUE" becomes
							// false after the click.
							boolean bvalue = Boolean.valueOf(value.toString());
							model.getColumn(columnIndex).setHeaderValue(!bvalue);
						}
					}
				}
			}
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {

	}

	@Override
	public void mouseReleased(MouseEvent e) { 
	} 

	@Override
	public void mouseEntered(MouseEvent e) {
		if (!isEnabled()) return;
		// columnAtPoint gives -1 outside every column, which clears the entered flag on all
		// renderers.
		int columnIndex = columnAtPoint(e.getPoint());
		TableColumnModel model = getColumnModel();
		for (int i = 0; i < model.getColumnCount(); i++) {
			headerRenderer = (OTableHeaderRenderer) model.getColumn(i).getHeaderRenderer();
			headerRenderer.setEntered(i == columnIndex);
		}  
		repaint();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (!isEnabled()) return;
		TableColumnModel model = getColumnModel();
		// Leaving the header clears hover, filter display and filter hit on every column.
		for (int i = 0; i < model.getColumnCount(); i++) {
			headerRenderer = (OTableHeaderRenderer) model.getColumn(i).getHeaderRenderer(); 
			headerRenderer.setEntered(false);
			headerRenderer.setShowFilter(false);
			headerRenderer.setInFilter(false);
		} 
		repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Dragging a column edge can change the table width, so the preferred size is rebuilt from
		// it and the current defaultHeight.
		this.setPreferredSize(new Dimension(getTable().getWidth(), defaultHeight));
		resizeAndRepaint();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if (!isEnabled())
			return;
		int columnIndex = columnAtPoint(e.getPoint());
		TableColumnModel model = getColumnModel();
		for (int i = 0; i < model.getColumnCount(); i++) {
			headerRenderer = (OTableHeaderRenderer) model.getColumn(i).getHeaderRenderer();
			// Only the column under the pointer shows its filter control and hover state.
			headerRenderer.setShowFilter(i==columnIndex);
			headerRenderer.setEntered(i==columnIndex); 
		}  
		repaint();
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// Resize and move both reapply the table width with defaultHeight, so a setDefaultHeight
		// call takes effect on the next such event.
		this.setPreferredSize(new Dimension(getTable().getWidth(), defaultHeight));
		resizeAndRepaint();
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		this.setPreferredSize(new Dimension(getTable().getWidth(), defaultHeight));
		resizeAndRepaint();
	}

	@Override
	public void componentShown(ComponentEvent e) {
		
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		
	}
	
	/**   
	 * 获取表头高度
	 */
	public int getDefaultHeight() {
		return defaultHeight;
	}
	
	/**   
	 * 设置表头高度
	 */
	public void setDefaultHeight(int defaultHeight) {
		this.defaultHeight = defaultHeight;
	}

}
