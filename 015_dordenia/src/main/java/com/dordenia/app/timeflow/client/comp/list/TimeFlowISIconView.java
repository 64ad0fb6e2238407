/*
 * Turns mouse input on an icon-grid list into TimeFlowISListEvent notifications and keeps the
 * table's pressed and hover cell indices current for repainting. Clicks and moves are reduced to a
 * cell and a point relative to that cell's top-left corner. Moves are then tested against the icon
 * hit areas in TimeFlowISListUtil, chosen by functionType. Registered listeners get each event
 * synchronously, in the order they were added, and the table is then repainted so the renderer can
 * read the new indices.
 */
package com.dordenia.app.timeflow.client.comp.list;

import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.IconView;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class TimeFlowISIconView extends IconView {

	/**
	 * Selects which icon hit areas mouseMoved tests: 2 tests only delete, 1 only mark, and any
	 * other value all three. These are the values of DELETE, MARK and ALL in TimeFlowISListUtil.
	 */
	private int functionType;
	private List<TimeFlowISListListener> listeners;

	public TimeFlowISIconView(int viewType, List<Map<String, String>> colList, int functionType) {
		
		super(viewType, colList);
		this.functionType = functionType;
		this.listeners = new ArrayList<TimeFlowISListListener>();
	}

	public Map<Integer, Integer> getIconCellWidthMap()
	{
		return getViewModel().getIconCellWidthMap();
	}

	public void mouseClicked(MouseEvent e)
	{
		
		pressWhere = whereIsTheMouse(e.getPoint());
		pressLocation = e.getPoint();
		table.setDragging(false);

        int row = table.rowAtPoint(e.getPoint());
        
        int column = table.columnAtPoint(e.getPoint());
		Rectangle rect = table.getCellRect(row, column, false);
		// A point past the last cell still maps to a nearby row and column, so the cell rectangle
		// check resets both to -1 and no cell is marked pressed.
		if (!rect.contains(e.getPoint()))
		{
			row = -1;
			column = -1;
		}

		if (SwingUtilities.isLeftMouseButton(e))
		{
			int clickCount = e.getClickCount();
			int where = whereIsTheMouse(e.getPoint());

			if (where == 0 || where == 1)
			{
				// Point relative to the cell's top-left corner
				Point newPoint = new Point(e.getPoint().x - rect.x, e.getPoint().y - rect.y);
				// Table表格值
				BasicViewData data = (BasicViewData) table.getValueAt(row, column);
				// A click count of exactly one fires event type 0, and any higher count fires type
				// 3; both carry the cell-relative point and the cell's data.
				if (clickCount == 1)
				{
					fireTimeFlowISListEvent(new TimeFlowISListEvent(this, 0, newPoint, null, data));

				}
				else
				{
					fireTimeFlowISListEvent(new TimeFlowISListEvent(this, 3, newPoint, null,
							data));

				}
			}
		}
		// Set even for right clicks or clicks outside every cell, so the pressed indices follow
		// the last click, and -1 clears them.
		table.setPressedRowIndex(row);
		table.setPressedColumnIndex(column);

		table.repaint();

	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		
		super.mouseMoved(e);
		
		int where = whereIsTheMouse(e.getPoint());
		
		e.getPoint();
		
		if (where == 0 || where == 1)
        {
            int row = table.rowAtPoint(e.getPoint());
            int column = table.columnAtPoint(e.getPoint());
			Rectangle rect = table.getCellRect(row, column, false);
			Point newPoint = new Point(e.getPoint().x - rect.x, e.getPoint().y - rect.y);

			// Each branch fires type 26 when the relative point lies on one of the tested icons
			// and 27 otherwise, so listeners get one event per move inside the area.
			if (functionType == 2)
			{
				if (TimeFlowISListUtil.isDeleteContainedAtPoint(newPoint))
				{
					fireTimeFlowISListEvent(new TimeFlowISListEvent(this, 26, newPoint, null, null));

				}
				else
				{
					fireTimeFlowISListEvent(new TimeFlowISListEvent(this, 27, newPoint, null, null));
				}
			}
			else if (functionType == 1)
			{
				if (TimeFlowISListUtil.isMarkContainedAtPoint(newPoint))
				{
					fireTimeFlowISListEvent(new TimeFlowISListEvent(this, 26, newPoint, null, null));

				}
				else
				{
					fireTimeFlowISListEvent(new TimeFlowISListEvent(this, 27, newPoint, null, null));
				}
			}
			else
			{
				if ((TimeFlowISListUtil.isMarkContainedAtPoint(newPoint))
						|| (TimeFlowISListUtil.isDeleteContainedAtPoint(newPoint))
						|| (TimeFlowISListUtil.isShareContainedAtPoint(newPoint)))
				{
					fireTimeFlowISListEvent(new TimeFlowISListEvent(this, 26, newPoint, null, null));
				}
				else
				{
					fireTimeFlowISListEvent(new TimeFlowISListEvent(this, 27, newPoint, null, null));
				}
			}

			// The hover indices change only while whereIsTheMouse reports 0 or 1; other moves
			// leave the last hovered cell in place.
			table.setHoverRowIndex(row);
			table.setHoverColumnIndex(column);
			table.repaint();
		}
		
		
	}

	public void selectAll()
	{
		table.selectAll();
	}

	public void addTimeFlowISListListener(TimeFlowISListListener l)
	{
		listeners.add(l);
	}

	public void removeTimeFlowISListListener(TimeFlowISListListener l)
	{
		listeners.remove(l);
	}

	/**
	 * Listeners must not add or remove listeners while they are being notified, because the loop
	 * walks the same ArrayList that those methods change.
	 */
	protected void fireTimeFlowISListEvent(TimeFlowISListEvent e)
	{
		for (TimeFlowISListListener l : listeners)
		{
			l.TimeFlowISListClicked(e);
		}
	}

}
