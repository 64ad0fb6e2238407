/*
 * Moves a time-area node sideways by mouse drag inside the content panel. A press picks the node
 * under the pointer and arms a drag only when that node is draggable. The first drag event shows a
 * half-transparent wrapper over the node and hides the node, and later events shift the wrapper by
 * the pointer's horizontal change. Release, mouse exit and loss of focus in the wrapper all lead
 * to procMouseRelease, which writes the wrapper's place and date back to the node and model and
 * hides the wrapper again.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.interfaces.OTFCalendarNode;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import org.apache.log4j.Logger;

public class DragdropModule {

	private static Logger logger = Logger.getLogger(DragdropModule.class);
	private OTimeAreaContentPanel panel;
	private OTAINDraggableWrapper wrapper = null;

	private int dragAreaDiff;
	/**
	 * 1 from a press on a draggable node until release, -1 otherwise; release does nothing unless
	 * it is 1.
	 */
	private int dragMode = -1;
	private boolean activeDrag = false;
	private OTimeAreaINode curSelNode = null;
	private Point startPoint = null;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	/**
	 * Node's y at drag start; the wrapper keeps it, so the drag is horizontal only.
	 */
	private int dragY;

	/**
	 * Gap between the node's x in view coordinates and the wrapper's x, taken once at drag start.
	 */
	private int dragOffset;

	/**
	 * The wrapper starts hidden and gets this module so that its focus loss can end a drag.
	 */
	public DragdropModule(OTimeAreaContentPanel panel) {
		this.panel = panel;
		wrapper = new OTAINDraggableWrapper(this);
		wrapper.setVisible(false);
		panel.add(wrapper);
		panel.setDragger(wrapper);
	}

	public void procMousePress(MouseEvent e) {
		OTimeAreaINode node;

		startPoint = e.getPoint();

		dragMode = -1;
		node = panel.fakeChooseElement(e.getPoint());
		if (node == null)
			return;

		if (node.isDraggable()) {

			activeDrag = true;
			dragMode = 1;
			panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			this.curSelNode = node;

		} else {
			activeDrag = false;
			dragMode = -1;
			this.curSelNode = null;
		}
	}

	public void procMouseRelease(MouseEvent e) {

		if (dragMode == 1) {
			panel.setCursor(Cursor.getDefaultCursor());
			dragMode = -1;
			this.curSelNode = null;
			// The wrapper's location is in view coordinates; adding viewStart below turns it back
			// into content coordinates, undoing the subtraction made while dragging.
			Point pt = wrapper.getLocation();
			

			OTFCalendarNode node = (OTFCalendarNode) wrapper.getNode();
			// No node means no drag event came after the press, so the wrapper was never shown and
			// there is nothing to write back.
			if(node == null)
				return;
			pt.translate(panel.getViewStart(), 0);

			// The model is called with true before the node's place and date change and with false
			// after, so both changes fall between these calls.
			panel.getModel().updateIndex(node, true);
			// Adds back the offset used when the wrapper was placed. For example, width 50 gives 10 px.
			node.setLocation(pt.x+dragOffset, pt.y);
			node.setHasAlarm(true);
			// Compares references: the node takes the wrapper's date and the model is updated
			// unless both hold the same Date object.
			if (node.getStartDate() != wrapper.getDtInProcess()) {
				node.setStartDate(wrapper.getDtInProcess());
				panel.getModel().updateNodeStartDate(node);
			}

			panel.getModel().updateIndex(node, false);
			
			wrapper.setNode(null);
			wrapper.setSize(0, 0);
			wrapper.setVisible(false);
			node.setVisible(true);

			panel.repaint();
		}

	}

	public void procMouseDrag(MouseEvent e) {

		// curSelNode is set only by a press on a draggable node and cleared on release, so any
		// other drag is ignored.
		if (this.curSelNode == null)
			return;
		
		if (panel.getModel().isLoadingData())
			return;

		if (activeDrag) {

			
			// Setup for the first event after a press: the wrapper goes at the node, shifted left
			// by a fifth of its width, e.g. node x 300, viewStart 100 and width 50 give wrapper x
			// 190.
			this.dragY = curSelNode.getLocation().y;
			wrapper.setLocation(curSelNode.getLocation().x-panel.getViewStart()-curSelNode.getWidth()/5, dragY);
			
			// When getTimeGranular() is at least 50400, priorities 0, 1 and 2 shift by half of
			// that priority's circle width instead; other priorities keep the fifth-width shift.
			if (panel.getTimeGranular() >= 50400L) {
				// align the wrapper to the priority circle of the node
				if ("0".equals(curSelNode.getPriority())) {
					wrapper.setLocation(curSelNode.getLocation().x-panel.getViewStart()-adapter.getLocalBaseSize("TF_LAYOUT_HIGH_BLOCK_CIRCLE_WIDTH")/2, curSelNode.getLocation().y);
				}
				if ("1".equals(curSelNode.getPriority())) {
					wrapper.setLocation(curSelNode.getLocation().x-panel.getViewStart()-adapter.getLocalBaseSize("TF_LAYOUT_MIDDLE_BLOCK_CIRCLE_WIDTH")/2, curSelNode.getLocation().y);
				}

				if ("2".equals(curSelNode.getPriority())) {
					wrapper.setLocation(curSelNode.getLocation().x-panel.getViewStart()-adapter.getLocalBaseSize("TF_LAYOUT_LOW_BLOCK_CIRCLE_WIDTH")/2, curSelNode.getLocation().y);
				}
			}
			// With the example above this is 300 - 100 - 190 = 10.
			dragOffset = curSelNode.getLocation().x-panel.getViewStart()-wrapper.getLocation().x;
			int height = panel.getHeight();

			// The wrapper is as wide as the node and reaches from the node's top to the panel's
			// bottom.
			wrapper.setSize(curSelNode.getWidth(), height - dragY);
			wrapper.setNode(curSelNode);
			wrapper.setVisible(true);
			wrapper.requestFocus();
			
			panel.repaint();

			curSelNode.setVisible(false);

			// Cleared so the setup above runs only on the first drag event after a press.
			activeDrag = false;

		}
		// Change in x since the previous event, e.g. a press at 200 then drags at 215 and 212 move
		// the wrapper +15, then -3.
		dragAreaDiff = e.getPoint().x - startPoint.x;
		startPoint = e.getPoint();

		Point position = new Point(wrapper.getLocation().x + dragAreaDiff, dragY);
		if (position != null) {
			wrapper.setLocation(position);
		}

		panel.repaint();

	}

	/**
	 * Leaving the panel drops the node where the wrapper stands, just as a release does.
	 */
	public void procMouseExit(MouseEvent e) {
		procMouseRelease(e);
	}

}
