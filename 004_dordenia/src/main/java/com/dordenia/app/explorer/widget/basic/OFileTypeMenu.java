/*
 * Builds a popup menu with one item for each of a fixed list of file types, each labelled with a
 * localized string and an icon looked up by the type's name. Each item's component name is its
 * type key, and the same key indexes the menuItems map. A click on an item passes that key to
 * fileTypeSelect, which is empty in this class, so any reaction to the choice has to come from an
 * override. supportType narrows the menu by hiding every item and then showing only the requested
 * types.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.data.constant.FileTypeEnum;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

public class OFileTypeMenu extends OPopupMenu implements ActionListener {

    /**
     * Maps each type key to its menu item so that supportType can find an item by name without
     * walking the components.
     */
    private Map<String,JMenuItem> menuItems;

    public OFileTypeMenu() {
        init();
    }


    private void init() {
        this.setBorder(BorderFactory.createEmptyBorder( 15,  15,  15,  15));
        menuItems = new HashMap<String, JMenuItem>();
        // The order of this list is the order in which the items appear in the menu.
        List<String> keySet = new ArrayList<String>();
        keySet.add(FileTypeEnum.HTML.getName());
        keySet.add(FileTypeEnum.WORD.getName());
  		keySet.add(FileTypeEnum.PPT.getName());
  		keySet.add(FileTypeEnum.EXCEL.getName());
  		keySet.add(FileTypeEnum.CYMIND.getName());
  		keySet.add(FileTypeEnum.PDF.getName());
  		keySet.add(FileTypeEnum.IMAGE.getName());
  		keySet.add(FileTypeEnum.AUDIO.getName());
  		keySet.add(FileTypeEnum.VIDEO.getName());
  		keySet.add(FileTypeEnum.COMPRESS.getName());
        keySet.add(FileTypeEnum.IMGLIST.getName());

        for (String type : keySet) {
        	// The icon name from ToolManager picks the image file, for example an icon name "pdf"
        	// gives "explorer/content/snapshot/pdf_list.png".
        	String fileIcon = ToolManager.getToolManager().getIconName(type);
        	String text = UIAdapterUtil.getInstance().getLocalString("Widget_File_" + type);
            ImageIcon icon = new ImageIcon(UIAdapterUtil.getInstance().getLocalImage("explorer/content/snapshot/"+fileIcon+"_list.png"));
            OMenuItem menuItem = new OMenuItem(text, icon, icon);
            // The type key is stored as the component name because actionPerformed reads it back
            // to report which type was chosen.
            menuItem.setName(type);
            menuItem.setEnabled(true);
            menuItem.addActionListener(this);
            this.add(menuItem);
            menuItems.put(menuItem.getName(), menuItem);
        }


    }


    @Override
    public void actionPerformed(ActionEvent e) {
        OMenuItem menuItem = (OMenuItem) e.getSource();
        // An activation that carries the space key code is ignored, so only other activations
        // reach fileTypeSelect.
        if (menuItem.getKeyCode() == KeyEvent.VK_SPACE) return;

        fileTypeSelect(menuItem.getName());
    }


    public void fileTypeSelect( String fileType) {

    }

    public void supportType(String...types) {
    	// Everything is hidden first, so calling with no types leaves an empty menu, and names
    	// that have no item are skipped.
    	hideAllItems();
    	for(String ft : types) {
    		JMenuItem item = menuItems.get(ft);
    		if(item != null) {
    			item.setVisible(true);
    		}
    	}
    }

    //隐藏所有菜单条目
    public void hideAllItems() {
    	// Every child component is hidden, including anything added to the menu apart from the
    	// type items.
    	int count = this.getComponentCount();
    	for(int i=0;i<count;i++) {
    		getComponent(i).setVisible(false);
    	}
    }




}
