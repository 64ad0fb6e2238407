/*
 * Caps the height a fold list reports, so it shows about two large rows and then scrolls. Both the
 * preferred and the minimum size come from the viewport view's preferred size, and the height is
 * clamped to a fixed threshold when the view is taller.
 */
package com.dordenia.app.contacts.contact.fold;

import com.dordenia.app.contacts.common.comp.fold.FoldList;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Dimension;

/**
 * 分组联系人列表
 *
 */
public class VcardList extends FoldList {
	private int showScrollBarThreshold;

	public VcardList() {
		super();
		this.setOpaque(false);

		int largeHeight = UIAdapterUtil.getInstance().getLocalBaseSize("CONTACTS_LISTITEM_LARGE_HEIGHT");
		// Two large rows plus one spacing unit and 4 pixels; e.g. a 60-pixel row and a space of 4
		// give 128.
		this.showScrollBarThreshold = 2 * largeHeight + this.space + 4;
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension dim = this.getViewport().getView().getPreferredSize();
		if (dim.height > this.showScrollBarThreshold) {
			// Beyond the threshold the height is clamped, so the list scrolls instead of growing.
			return new Dimension(10, this.showScrollBarThreshold);
		} else {
			return dim;
		}
	}

	@Override
	public Dimension getMinimumSize() {
		// Same rule as getPreferredSize, so a layout cannot squeeze the list below the cap or
		// below its content height.
		Dimension dim = this.getViewport().getView().getPreferredSize();
		if (dim.height > this.showScrollBarThreshold) {
			return new Dimension(10, this.showScrollBarThreshold);
		} else {
			return dim;
		}
	}

}
