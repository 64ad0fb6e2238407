/*
 * A MigLayout callback that, on each size query, first has the detail pane recompute its preferred
 * height for the container's current width and then returns the default sizes.
 */
package com.dordenia.app.contacts.common.comp;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Container;

import net.miginfocom.layout.BoundSize;
import net.miginfocom.layout.ComponentWrapper;
import net.miginfocom.layout.LayoutCallback;

public class EntityDetailPaneLayoutCallback extends LayoutCallback {

	private BaseEntityDetailPane entityDetailPane;
	private Container container;
	private int space;

	public EntityDetailPaneLayoutCallback(BaseEntityDetailPane entityDetailPane,
			Container container) {
		
		this.entityDetailPane=entityDetailPane;
		this.container = container;
		space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
	}
	
	public BoundSize[] getSize(ComponentWrapper cw){
		if(entityDetailPane!=null&&container.getWidth()>0){
			// Passes the width minus six spacings, so a width of 400 with spacing 5 gives 370; a
			// zero width, before the first layout, skips the call.
			entityDetailPane.handlePreferredHeight(container.getWidth()-6*space);
		}
		return super.getSize(cw);
	}

}
