/*
 * Panel that builds the shortcut menu. It creates an OShortcutMenuModel, then adds one
 * OShortcutMenuItem per entry to both the model and itself, stacked upward from the bottom of the
 * model height. Painting goes to the UI delegate registered under the OShortcutMenuUI class ID.
 * getWidth reports the model's needed width.
 */
package com.dordenia.framework.desktop.widget.view;

import com.dordenia.framework.desktop.widget.model.OShortcutMenuModel;
import com.dordenia.framework.desktop.widget.plaf.OShortcutMenuUI;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JPanel;

/**
 *  快捷菜单组件
 */
public class OShortcutMenu extends JPanel{
    private static final String uiClassID = "OShortcutMenuUI";
    private static final long serialVersionUID = -6497888280847098839L;

    private OShortcutMenuModel model;//快捷菜单model
    private int menuWidth;//快捷菜单的宽
    private int space;//快捷菜单的空格

    /**
     * 构造函数
     */
    public OShortcutMenu() {
        // init must run first, because initData reads the model, space and menuWidth that init
        // sets.
        init();
        initData();
    }

    /**
     * 初始化数据
     */
    private void init(){
        this.setLayout(null);
        this.setModel(new OShortcutMenuModel());
        this.setBorder(null);
        this.setOpaque(false);

        int height = model.getValidHeight();
        space = model.getSpace();
        menuWidth = model.getMenuWidth();
        this.setMinimumSize(new Dimension(model.getMenuWidth(),height));
        this.setPreferredSize(new Dimension(model.getMenuWidth(),height));
    }

    /**
     * 初始化Model数据
     */
    private void initData(){
        int menuItemHeight = model.getMenuItemHeight();
        String[] texts = new String[]{UIAdapterUtil.getInstance().getGlobalString("Widget_Shortcut_Exit"), UIAdapterUtil.getInstance().getGlobalString("Widget_Shortcut_LockScreen")};
        String[] icons = new String[]{"/basic/menu/exit.png","/basic/menu/lockscreen.png"};

        for(int i=0;i<texts.length;i++) {
            // Items stack upward one item height plus 1 pixel each, then shift up one space: with
            // height 700, item height 40 and space 5, the first item gets y=654 and the second
            // y=613.
            int height = model.getHeight() - (menuItemHeight+1)*(i+1);
            CreateOShortcutMenuItem(new Dimension(menuWidth, menuItemHeight), icons[i], texts[i], true, new Rectangle(space, height-space, menuWidth, menuItemHeight));
        }
    }

    /**
     * 创建快捷项菜单
     * @param size
     * @param iconpath
     * @param text
     * @param isLeft
     * @param rect
     */
    private void CreateOShortcutMenuItem(Dimension size,String iconpath,String text,boolean isLeft,Rectangle rect){
        OShortcutMenuItem osm = new OShortcutMenuItem();
        osm.setComSize(size.width, size.height);
        osm.setMinimumSize(size);
        osm.setIconpath(iconpath);
        osm.setText(text);
        osm.setIsLeft(isLeft);
        osm.setBounds(rect);

        //放入Model
        model.addOShortutMenuItem(osm);
        this.add(osm);
    }

    public void setUI(OShortcutMenuUI ui) {
        super.setUI(ui);
    }

    @Override
    public OShortcutMenuUI getUI() {
        return (OShortcutMenuUI)ui;
    }

    @Override
    public String getUIClassID() {
        // A static constant, so it is already set when JPanel's constructor calls updateUI, which
        // looks up the UI delegate under this key.
        return uiClassID;
    }

    public void setModel(OShortcutMenuModel model) {
        this.model = model;
    }

    public OShortcutMenuModel getModel() {
        return model;
    }

    /**
     * 设置快捷项菜单
     * @param menuitems
     */
    public void setMenuitems(List<OShortcutMenuItem> menuitems){
        // Changes the model only; no component is added to or removed from this panel.
        this.model.setMenuitems(menuitems);
    }

    /**
     * 添加快捷菜单项
     * @param omi
     */
    public void addOShortutMenuItem(OShortcutMenuItem omi){
        this.model.addOShortutMenuItem(omi);
    }

    /**
     * 快捷项菜单的宽
     */
    @Override
    public int getWidth() {
        // Reports the model's width plus two spaces, not the width of the bounds set on this
        // panel.
        return model.getNecMenuWidth();
    }
}
