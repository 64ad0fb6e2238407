package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Date;

public class OTAINDraggableWrapper extends DraggableComponent {

	private OTimeAreaINode node;
	
	private DragdropModule dragModule;

	private int viewStart;

	private Date dtInProcess;

	
	public OTAINDraggableWrapper() {
		init();
	}

	public OTAINDraggableWrapper(DragdropModule dragModule) {
		this.dragModule = dragModule;
		init();
	}
	
	private void init() {
		setLayout(null);
		setBackground(Color.black);
		setBorder(null);
		setResizable(false);
		// losing focus ends a running drag
		setFocusable(true);
		// The no-argument constructor leaves dragModule null, so such a wrapper gets no focus
		// listener.
		if (dragModule != null)
			addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					dragModule.procMouseRelease(null);
				}
			});
	}
	


	public OTimeAreaINode getNode() {
		return node;
	}

	public void setNode(OTimeAreaINode node) {
		this.node = node;
	}

	public void setViewStart(int viewStart) {
		this.viewStart = viewStart;
	}

	public Date getDtInProcess() {
		return dtInProcess;
	}

	public void setDtInProcess(Date dtInProcess) {
		this.dtInProcess = dtInProcess;
	}
	

	protected void paintComponent(Graphics g) {
		// Nothing is drawn once release has cleared the node.
		if (node == null)
			return;

		Graphics2D gtd = (Graphics2D) g;
		Composite oldComposite = gtd.getComposite();
		gtd.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		node.getRender().draw(node, gtd, true);

		// Restores the composite so later painting with this Graphics is no longer blended at half
		// opacity.
		gtd.setComposite(oldComposite);
	}

}
