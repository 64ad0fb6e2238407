/*
 * Scrollable popup that lists NodeAnnoData entries, drawn by ONodeAnnoTipCellRender with a fixed
 * row height of COMP_HEIGHT. setDataList must run before show, because show sizes the popup from
 * that list: as wide as the invoker and tall enough for at most ten rows plus the insets. Calling
 * show while the popup is already visible only resizes and revalidates it, so the list can be
 * refreshed in place.
 */
package com.dordenia.app.explorer.widget.basic.nodeanno;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollablePopupMenu;

import java.awt.Component;
import java.awt.Insets;
import java.util.List;

public class ONodeAnnoTipPopupMenu extends OScrollablePopupMenu {

    private List<NodeAnnoData> dataList;

    private ONodeAnnoTipCellRender       cellRender;
    private UIAdapterUtil                adapter;
    private int                          compH;

    public ONodeAnnoTipPopupMenu() {
        init();
    }

    private void init() {
        adapter = UIAdapterUtil.getInstance();
        compH = adapter.getGlobalBaseSize( "COMP_HEIGHT" );
        cellRender = new ONodeAnnoTipCellRender();
        this.getList().setCellRenderer( cellRender );
        this.getList().setFixedCellHeight( compH );
    }

    /**
     * Replaces every menu item with one per entry, in list order. A null list throws at the size
     * call.
     */
    public void setDataList( List<NodeAnnoData> dataList ) {
        this.dataList = dataList;
        clearMenuItems();
        for ( int i = 0; i < this.dataList.size(); i++ ) {
            addMenuItem( this.dataList.get( i ) );
        }
    }

    /**
     * Returning false keeps the popup out of focus traversal.
     */
    public boolean isFocusTraversable() {
        return false;
    }

    public void show( Component invoker, int x, int y ) {
        int needHeight = getNeedHeight( invoker.getWidth() );
        this.setPopupSize( invoker.getWidth(), needHeight );
        if ( !isVisible() ) {
            super.show( invoker, x, y );
        }
        else {
            this.revalidate();
        }
    }

    /**
     * Height is the top inset plus one row height per entry, capped at ten rows, plus the bottom
     * inset. With insets of 1 and rows 30 high, 3 entries give 92 and 15 entries give 302. A list
     * of exactly 4 entries adds one more pixel.
     */
    private int getNeedHeight( int width ) {
        Insets in = this.getInsets();
        width -= in.left + in.right;
        int offsetX = in.left;
        int offsetY = in.top;
        int maxSize = 10;
        for ( int i = 0; i < dataList.size(); i++ ) {
            if ( i == maxSize ) {
                break;
            }
            offsetY += compH;
        }

        if ( dataList.size() == 4 ) {
            offsetY += 1;
        }

        offsetY += in.bottom;
        return offsetY;
    }
}
