/*
 * Turns clicks, hovers and drags on a table header into state on each column's
 * OTableHeaderRenderer, which the header then repaints. A left click on a column either lands in
 * that column's filter area, which leaves the sort order alone, or makes that column the only one
 * showing a sort arrow, flips its Up/Down direction and toggles the table's RowSorter. Hover and
 * exit events set the entered and filter flags on the renderers. Resize, move and drag events
 * reset the preferred size to the table width and a global component height. Every column must
 * carry an OTableHeaderRenderer, because each handler casts without checking.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.plaf.OTableHeaderRenderer;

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
 * 对TableHeader的封装，选中Header后，自动排序，添加过滤选项等
 */
public class OTableHeader extends JTableHeader implements MouseListener,
		MouseMotionListener, ComponentListener {

	/**
	 * Scratch reference reused by every handler while it walks the columns; it holds no state of
	 * its own between events.
	 */
	private OTableHeaderRenderer headerRenderer;

	/**
	 * The header registers itself as its own mouse, motion and component listener, so all
	 * behaviour lives in the callbacks below.
	 */
	public OTableHeader(TableColumnModel cm) {
		super(cm);
		addMouseListener(this);
		addMouseMotionListener(this);
		addComponentListener(this);
	}

	public void mouseClicked(MouseEvent e) {
		//在按钮不可用时，所有操作都不响应
		if(!this.isEnabled())
		{
			return;
		}
		
		RowSorter sorter = null;
		// Only a left click on a header attached to a table with a RowSorter can sort; any other
		// click is ignored.
		if (!SwingUtilities.isLeftMouseButton(e) || table == null
				|| (sorter = table.getRowSorter()) == null) {
			return;
		}
		int ix = columnAtPoint(e.getPoint());
		if (ix != -1) {
			TableColumnModel col_mdl = this.getColumnModel();
			// Every renderer first records whether the click point lies in its own filter area,
			// which also clears the flag on the other columns.
			for (int i = 0; i < col_mdl.getColumnCount(); i++) {
				headerRenderer = (OTableHeaderRenderer) col_mdl.getColumn(i)
						.getHeaderRenderer();
				headerRenderer.setInFilter(headerRenderer.inFilterArea(
						e.getPoint(), i));
			}
			headerRenderer = (OTableHeaderRenderer) col_mdl.getColumn(ix)
					.getHeaderRenderer();
			// A click in the filter area of the clicked column stops here, so the sort order does
			// not change.
			if (headerRenderer.isInFilter()) {
				return;
			}
			// Exactly one column, the clicked one, is left showing its sort arrow.
			for (int i = 0; i < col_mdl.getColumnCount(); i++) {
				headerRenderer = (OTableHeaderRenderer) col_mdl.getColumn(i)
						.getHeaderRenderer();
				headerRenderer.setShowSorter(i == ix);
			}
			headerRenderer = (OTableHeaderRenderer) col_mdl.getColumn(ix)
					.getHeaderRenderer();
			// The arrow direction alternates on each click, e.g. Up becomes Down and Down becomes
			// Up.
			if (headerRenderer.isShowSorter()) {
				headerRenderer
						.setSortType(headerRenderer.getSortType().equals(OTableHeaderRenderer.SortType.Up) ? OTableHeaderRenderer.SortType.Down
								: OTableHeaderRenderer.SortType.Up);
			}
			// The view index is turned into a model index because the sorter works on model
			// columns, which differ from view order once columns are moved.
			sorter.toggleSortOrder(table.convertColumnIndexToModel(ix));
			Object value = col_mdl.getColumn(ix).getHeaderValue();
			// For a header whose value the renderer classes as Boolean, each click also flips the
			// stored value, e.g. "true" becomes false.
			if (headerRenderer.getClassType(value).equals(Boolean.class)) {
				boolean bvalue = Boolean.valueOf(value.toString());
				col_mdl.getColumn(ix).setHeaderValue(!bvalue);
			}
		}
	}

	public void mousePressed(MouseEvent e) {
		//do nothing
	}

	public void mouseReleased(MouseEvent e) {
		//do nothing
	}

	public void mouseEntered(MouseEvent e) {
		//在按钮不可用时，所有操作都不响应
		if(!this.isEnabled())
		{
			return;
		}
		// Only the column under the pointer is marked as entered; columnAtPoint gives -1 off any
		// column, which clears them all.
		int ix = columnAtPoint(e.getPoint());
		TableColumnModel col_mdl = this.getColumnModel();
		for (int i = 0; i < col_mdl.getColumnCount(); i++) {
			headerRenderer = (OTableHeaderRenderer) col_mdl.getColumn(i)
					.getHeaderRenderer();
			headerRenderer.setEntered(i == ix);
		}
		this.repaint();
	}

	public void mouseExited(MouseEvent e) {
		//在按钮不可用时，所有操作都不响应
		if(!this.isEnabled())
		{
			return;
		}
		// Leaving the header clears hover, filter display and filter-hit flags on all columns.
		TableColumnModel col_mdl = this.getColumnModel();
		for (int i = 0; i < col_mdl.getColumnCount(); i++) {
			headerRenderer = (OTableHeaderRenderer) col_mdl.getColumn(i)
					.getHeaderRenderer();
			headerRenderer.setEntered(false);
			headerRenderer.setShowFilter(false);
			headerRenderer.setInFilter(false);
		}
		this.repaint();
	}

	public void mouseDragged(MouseEvent e) {
		// Keeps the header as wide as the table and at the global "COMP_HEIGHT" height; unlike the
		// other handlers this runs even when disabled.
		this.setPreferredSize(new Dimension(this.getTable().getWidth(),
				UIAdapterUtil.getInstance().getGlobalBaseSize("COMP_HEIGHT")));
		this.resizeAndRepaint();
	}

	public void mouseMoved(MouseEvent e) {
		//在按钮不可用时，所有操作都不响应
		if(!this.isEnabled())
		{
			return;
		}
		int ix = columnAtPoint(e.getPoint());
		TableColumnModel col_mdl = this.getColumnModel();
		for (int i = 0; i < col_mdl.getColumnCount(); i++) {
			headerRenderer = (OTableHeaderRenderer) col_mdl.getColumn(i)
					.getHeaderRenderer();
			// Only the hovered column shows its filter control and entered highlight.
			headerRenderer.setShowFilter(i == ix);
			headerRenderer.setEntered(i == ix);
		}
		this.repaint();
	}

	public void componentResized(ComponentEvent e) {
		this.setPreferredSize(new Dimension(this.getTable().getWidth(),
				UIAdapterUtil.getInstance().getGlobalBaseSize("COMP_HEIGHT")));
		this.resizeAndRepaint();
	}

	public void componentMoved(ComponentEvent arg0) {
		this.setPreferredSize(new Dimension(this.getTable().getWidth(),
				UIAdapterUtil.getInstance().getGlobalBaseSize("COMP_HEIGHT")));
		this.resizeAndRepaint();
	}

	public void componentShown(ComponentEvent arg0) {
		//do nothing
	}

	public void componentHidden(ComponentEvent arg0) {
		//do nothing
	}

}
