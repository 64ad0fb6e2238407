/*
 * Takes the same four constructor arguments as its superclass and passes them on unchanged, adding
 * no behaviour of its own.
 */
package com.dordenia.framework.init.widget.view;

import com.dordenia.framework.init.widget.model.PercNodeParam;

/**
 * <p>
 * Description: [节点图标选择项, 即 init.view.widget.PercNodeIconCheckBox(旧包名)]
 * </p>
 */
public class PercNodeIconCheckBox extends com.dordenia.framework.init.view.widget.PercNodeIconCheckBox {

	public PercNodeIconCheckBox(PercNodeParam nodeParam, boolean selected, boolean enable, boolean showCheckBox) {
		super(nodeParam, selected, enable, showCheckBox);
	}
}
