/*
 * Extends OMenuItemModel with two arrow icons, one returned by getArrow and one by getArrowHover,
 * both built in init from UIAdapterUtil images and replaceable through their setters.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ODordeniaMenuModel extends OMenuItemModel {

    private Icon arrow;
    private Icon arrowHover;

    private UIAdapterUtil adapter;

    public ODordeniaMenuModel() {
        init();
    }

    private void init() {
        adapter = UIAdapterUtil.getInstance();
        // ImageIcon wraps the image returned for each path; the plain and hover icons come from
        // different files.
        arrow = new ImageIcon(adapter.getGlobalImage("basic/widget/arrow/sort_out_blue.png"));
        arrowHover = new ImageIcon(adapter.getGlobalImage("basic/widget/arrow/sort_out_white.png"));
    }

    public Icon getArrow() {
        return arrow;
    }

    public void setArrow(Icon arrow) {
        this.arrow = arrow;
    }

    public Icon getArrowHover() {
        return arrowHover;
    }

    public void setArrowHover(Icon arrowHover) {
        this.arrowHover = arrowHover;
    }

}
