/*
 * A popup menu with one item for each of eleven file types, added in a fixed order. Each item is
 * named by its type key, takes its text from the local string "Widget_File_" plus the type, and
 * takes its icon from an image path built from the tool manager's icon name for that type.
 * Choosing an item calls fileTypeSelect with the item's name, which does nothing here, so callers
 * override it to react. supportType first hides every item and then shows only the requested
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

/**
 * @Description 文件类型选择
 */
public class OFileTypeMenu extends OPopupMenu implements ActionListener {

    /**
     * Maps each type name to its menu item so supportType can find items by name; a repeated name
     * would replace the earlier entry.
     */
    private Map<String, JMenuItem> menuItems;

    public OFileTypeMenu() {
        init();
    }

    private void init() {
        setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        menuItems = new HashMap<>();
        List<String> keySet = new ArrayList<>();
        keySet.add(FileTypeEnum.HTML.getName());
        keySet.add(FileTypeEnum.WORD.getName());
        keySet.add(FileTypeEnum.PPT.getName());
        keySet.add(FileTypeEnum.EXCEL.getName());
        keySet.add(FileTypeEnum.IMGLIST.getName());
        keySet.add(FileTypeEnum.CYMIND.getName());
        keySet.add(FileTypeEnum.PDF.getName());
        keySet.add(FileTypeEnum.IMAGE.getName());
        keySet.add(FileTypeEnum.AUDIO.getName());
        keySet.add(FileTypeEnum.VIDEO.getName());
        keySet.add(FileTypeEnum.COMPRESS.getName());
        OMenuItem menuItem = null;
        for (String type : keySet) {
            String fileIcon = ToolManager.getToolManager().getIconName(type);
            String text = UIAdapterUtil.getInstance().getLocalString("Widget_File_" + type);
            // An icon name n resolves to explorer/content/snapshot/n_list.png, and the same icon
            // is passed for both icon arguments.
            ImageIcon icon = new ImageIcon(UIAdapterUtil.getInstance().getLocalImage("explorer/content/snapshot/" + fileIcon + "_list.png"));
            menuItem = new OMenuItem(text, icon, icon);
            menuItem.setName(type);
            menuItem.setEnabled(true);
            menuItem.addActionListener(this);
            add(menuItem);
            menuItems.put(menuItem.getName(), menuItem);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        OMenuItem menuItem = (OMenuItem) e.getSource();
        // An item whose key code is the space key is ignored; any other item selects its file
        // type.
        if (menuItem.getKeyCode() == KeyEvent.VK_SPACE) {
            return;
        } else {
            fileTypeSelect(menuItem.getName());
        }
    }

    /**
     * Empty hook that receives the chosen item's name; subclasses override it to act on the
     * selection.
     */
    public void fileTypeSelect(String fileType) {
    }

    /**
     * 设置所支持类型的选项
     *
     * @param types
     */
    public void supportType(String... types) {
        // Hiding everything first means the call replaces the visible set; names with no matching
        // item are skipped, so passing none leaves the menu with no visible items.
        hideAllItems();
        for (String ft : types) {
            JMenuItem item = menuItems.get(ft);
            if (item != null) {
                item.setVisible(true);
            }
        }
    }

    /**
     * 隐藏所有选项
     */
    public void hideAllItems() {
        // Hides every child component of the menu, not only the items kept in the map.
        int count = getComponentCount();
        for (int i = 0; i < count; i++) {
            getComponent(i).setVisible(false);
        }
    }
}
