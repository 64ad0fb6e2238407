package com.dordenia.app.channel.view.section;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.event.NormalSelectListener;

import java.awt.Component;

/**
 * OChannelPopuMenuAdapter:hold ComboBox leftMouseClicked 's popuMenu <br>
 * and hides itself by call{@link #restoreState()}
 *
 */
@SuppressWarnings("serial")
public class OChannelPopuMenuAdapter extends OPopupMenu{
    /*
     * for ComboBox: to and from popuMenu
     */
    private OChannelPopuMenu innerMenu;
    /*
     * for ComboBox: sort menu
     */
    private OChannelPopuMenu sortMenu;
    /*
     * for ui setting
     */
    private int space;
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    /**
     * Creates a new instance of OChannelPopuMenuAdapter
     *
     * Between InnerPopu and sortPopu there is a JSeparator
     */
    public OChannelPopuMenuAdapter()
    {
        this(false, true);
    }
    /**
     * restoreState is passed to both menus. hasSortPop only controls the separator; the sort menu
     * is always created and added.
     */
    public OChannelPopuMenuAdapter(boolean restoreState,boolean hasSortPop)
    {
        space = adapter.getGlobalBaseSize("SPACING");
        innerMenu = new OChannelPopuMenu(restoreState);
        innerMenu.setAdapter(this);
        add(innerMenu);
        if(hasSortPop){//has sort menu...
            addSeparator();
        }
        sortMenu = new OChannelPopuMenu(restoreState);
        sortMenu.setAdapter(this);
        add(sortMenu);
    }

    public OChannelPopuMenu getInnerMenu()
    {
        return innerMenu;
    }

    public OChannelPopuMenu getSortMenu()
    {
        return sortMenu;
    }

     public void show(Component invoker, int x, int y)
     {
         // Places the popup half a spacing left of x and one spacing below the invoker's bottom.
         // With spacing 8 and x=0, y=0, this gives (-4, height+8).
         int posx = x - space/2;
         int posy = y + invoker.getHeight()+space;
         super.show(invoker, posx, posy);
     }

     public void showByCom(Component invoker)
     {
         show(invoker, 0, 0);
     }

    /**
     * A listener registered here hears selections from both menus.
     */
    public void addItemSelectionListener(NormalSelectListener listener){
        innerMenu.addItemSelectionListener(listener);
        sortMenu.addItemSelectionListener(listener);
    }

    public void removeItemSelectionListener(NormalSelectListener listener){
        innerMenu.removeItemSelectionListener(listener);
        sortMenu.removeItemSelectionListener(listener);
    }

    /**
     * hide popu
     * restoreState:
     */
    public void restoreState(){
        // Hides only when currently shown.
        if(isVisible())
            setVisible(false);
    }
}
