/*
 * A JScrollBar that creates its own DordeniaBaseScrollBarModel and DordeniaBaseScrollBarController
 * in init, which both constructors call after the superclass is built.
 */
package com.dordenia.framework.base.view;

import com.dordenia.framework.base.controller.DordeniaBaseScrollBarController;
import com.dordenia.framework.base.model.DordeniaBaseScrollBarModel;

import javax.swing.JScrollBar;

public class DordeniaBaseScrollBar extends JScrollBar {

	private static final long serialVersionUID = 3640340915515229947L;
	private DordeniaBaseScrollBarModel model;
    private DordeniaBaseScrollBarController control;

    public DordeniaBaseScrollBar(){
        init();
    }

    public DordeniaBaseScrollBar(int orientation) {
        super(orientation);
        init();
    }

    /**
     * Public, so calling it again replaces both objects with new ones; this model is separate from
     * the scroll bar's own range model.
     */
    public void init() {
        model = new DordeniaBaseScrollBarModel();
        control = new DordeniaBaseScrollBarController();
    }

    public DordeniaBaseScrollBarModel getBaseModel(){
        return model;
    }

    public DordeniaBaseScrollBarController getBaseController() {
        return control;
    }
    
}
