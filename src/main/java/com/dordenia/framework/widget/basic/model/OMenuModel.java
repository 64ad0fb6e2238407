/*
 * Holds the look and the item list of a menu widget: colors, font, sizes, alignment and images,
 * with defaults read from the shared UIAdapterUtil instance when the model is built. Each item is
 * a MenuBean, an inner class made through createMenuBean so that it is bound to its model. Most
 * model setters and every item setter store the value and then call the inherited
 * fireStateChanged; a few model setters store without it. The model keeps the caller's list
 * reference rather than a copy.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;

/**
 * No getter computes anything; each returns the stored field, so whatever draws the menu reads
 * exactly what init or a setter last stored.
 */
public class OMenuModel extends OBaseModel {

    /**
     * Null until setMenuBeanList is called; the getter then returns that same list object, so
     * adding or removing items in it later does not go through fireStateChanged.
     */
    private List<MenuBean> menuBeanList;
    private Color menuBackGroundColor;
    private Color menuDefaultColor;
    private Color menuSelectColor;
    private Color menuSlideColor;
    private Color menuItemNameColor;
    private Color menuSelItemNameColor;
    private Color menuSelItemCountColor;
    private Color menuItemCountColor;
    private Color menuRightBorderColor;
    private Font txtFont;
    /**
     * Starts from the MENU_ITEM_HEIGHT base size in init and can be replaced through
     * setMenuItemHight, which notifies.
     */
    private int menuItemHight;
    /**
     * Starts at 8; its setter stores the value without calling fireStateChanged.
     */
    private int menuItemCircleSize;
    /**
     * Starts true; read through isIsNormal and changed through setIsNormal, which does not notify.
     */
    private boolean isNormal;
    private MenuAlign menuAlign;
    /**
     * Both images stay null until set, since init gives them no default, and their setters do not
     * notify.
     */
    private BufferedImage backGroundImage;
    private BufferedImage menuSpiltLine;
    /**
     * Shared adapter instance that init uses to look up colors, fonts and sizes by key.
     */
    private UIAdapterUtil adapter;
    /**
     * Taken from the SPACING base size; there is no setter, so it is fixed once the model is
     * built.
     */
    private int space;

    /**
     * Vertical placement choice for the menu; init picks MIDDLE.
     */
    public static enum MenuAlign {

        TOP, MIDDLE, BOTTOM
    }

    /**
     * Every default is filled before the model is handed out, so all getters return values without
     * a prior setter call, except the item list and the two images.
     */
    public OMenuModel() {
        init();
    }

    /**
     * Only four values are fixed here rather than looked up: the yellow selected-count color,
     * circle size 8, isNormal true and MIDDLE alignment.
     */
    private void init() {
        adapter = UIAdapterUtil.getInstance();
        menuBackGroundColor = adapter.getGlobalColor("LIGHT_CYANINE");
        menuDefaultColor = UIAdapterUtil.getInstance().getGlobalColor("WHITE_PER4");
        menuSelectColor = adapter.getGlobalColor("DEEP_BLUE");
        menuSlideColor = adapter.getGlobalColor("SOFT_BLUE");
        menuItemNameColor = adapter.getGlobalColor("BLACK");
        menuRightBorderColor = adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY");
        menuSelItemNameColor = adapter.getGlobalColor("WHITE");
        menuSelItemCountColor = new Color(255, 255, 0);
        menuItemCountColor = adapter.getGlobalColor("BACKGROUND_BLUE");
        menuItemCircleSize = 8;
        isNormal = true;
        space = adapter.getGlobalBaseSize("SPACING");
        txtFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        menuItemHight = adapter.getGlobalBaseSize("MENU_ITEM_HEIGHT");
        menuAlign = MenuAlign.MIDDLE;
    }

    /**
     * MenuBean is an inner class, so it can only be made through a model instance; this factory
     * does that but does not add the item to menuBeanList, so the caller must place it in a list
     * and pass that list to setMenuBeanList.
     */
    public MenuBean createMenuBean() {
        return new MenuBean();
    }

    /**
     * @return the menuBackGroundColor
     */
    public Color getMenuBackGroundColor() {
        return menuBackGroundColor;
    }

    /**
     * @return the menuRightBorderColor
     */
    public Color getMenuRightBorderColor() {
        return menuRightBorderColor;
    }

    /**
     * @param menuBackGroundColor the menuBackGroundColor to set
     */
    public void setMenuBackGroundColor(Color menuBackGroundColor) {
        this.menuBackGroundColor = menuBackGroundColor;
        // The value is stored before fireStateChanged runs, so anything reacting to the call
        // already reads the new color.
        this.fireStateChanged();
    }

    /**
     * @return the menuDefaultColor
     */
    public Color getMenuDefaultColor() {
        return menuDefaultColor;
    }

    /**
     * @param menuDefaultColor the menuDefaultColor to set
     */
    public void setMenuDefaultColor(Color menuDefaultColor) {
        this.menuDefaultColor = menuDefaultColor;
        this.fireStateChanged();
    }

    /**
     * @return the menuSlideColor
     */
    public Color getMenuSlideColor() {
        return menuSlideColor;
    }

    /**
     * @param menuSlideColor the menuSlideColor to set
     */
    public void setMenuSlideColor(Color menuSlideColor) {
        this.menuSlideColor = menuSlideColor;
        this.fireStateChanged();
    }

    /**
     * @return the menuItemNameColor
     */
    public Color getMenuItemNameColor() {
        return menuItemNameColor;
    }

    /**
     * @return the menuSelItemNameColor
     */

    public Color getMenuSelItemNameColor() {
        return menuSelItemNameColor;
    }

    /**
     * @param menuItemNameColor the menuItemNameColor to set
     */
    public void setMenuItemNameColor(Color menuItemNameColor) {
        this.menuItemNameColor = menuItemNameColor;
        this.fireStateChanged();
    }

    public Color getMenuSelItemCountColor() {
        return menuSelItemCountColor;
    }

    /**
     * Sets the selected-item count color, whatever the parameter's name says.
     */
    public void setMenuSelItemCountColor(Color menuItemCountColor) {
        this.menuSelItemCountColor = menuItemCountColor;
         this.fireStateChanged();
    }

    /**
     * @return the menuItemCountColor
     */
    public Color getMenuItemCountColor() {
        return menuItemCountColor;
    }

    public void setMenuItemCountColor(Color menuItemCountColor) {
        this.menuItemCountColor = menuItemCountColor;
        this.fireStateChanged();
    }

    /**
     * @return the menuBeanList
     */
    public List<MenuBean> getMenuBeanList() {
        return menuBeanList;
    }

    /**
     * @param menuBeanList the menuBeanList to set
     */
    public void setMenuBeanList(List<MenuBean> menuBeanList) {
        this.menuBeanList = menuBeanList;

        this.fireStateChanged();
    }

    /**
     * @return the menuSelectColor
     */
    public Color getMenuSelectColor() {
        return menuSelectColor;
    }

    public int getMenuItemCircleSize() {
        return menuItemCircleSize;
    }

    public void setMenuItemCircleSize(int menuItemCircleSize) {
        this.menuItemCircleSize = menuItemCircleSize;
    }

    /**
     * @return the isNormal
     */
    public boolean isIsNormal() {
        return isNormal;
    }

    /**
     * @param isNormal the isNormal to set
     */
    public void setIsNormal(boolean isNormal) {
        this.isNormal = isNormal;
    }

    /**
     * @param menuSelectColor the menuSelectColor to set
     */
    public void setMenuSelectColor(Color menuSelectColor) {
        this.menuSelectColor = menuSelectColor;
        this.fireStateChanged();
    }

    /**
     * @return the txtFont
     */
    public Font getTxtFont() {
        return txtFont;
    }

    /**
     * @param txtFont the txtFont to set
     */
    public void setTxtFont(Font txtFont) {
        this.txtFont = txtFont;
        this.fireStateChanged();
    }

    /**
     * @return the menuItemHight
     */
    public int getMenuItemHight() {
        return menuItemHight;
    }

    /**
     * @param menuItemHight the menuItemHight to set
     */
    public void setMenuItemHight(int menuItemHight) {
        this.menuItemHight = menuItemHight;
            this.fireStateChanged();
    }

    /**
     * @return the menuAlign
     */
    public MenuAlign getMenuAlign() {
        return menuAlign;
    }

    /**
     * @param menuAlign the menuAlign to set
     */
    public void setMenuAlign(MenuAlign menuAlign) {
        this.menuAlign = menuAlign;
          this.fireStateChanged();
    }

    /**
     * @return the backGroundImage
     */
    public BufferedImage getBackGroundImage() {
        return backGroundImage;
    }

    /**
     * @param backGroundImage the backGroundImage to set
     */
    public void setBackGroundImage(BufferedImage backGroundImage) {
        this.backGroundImage = backGroundImage;
    }

    /**
     * @return the menuSpiltLine
     */
    public BufferedImage getMenuSpiltLine() {
        return menuSpiltLine;
    }

    /**
     * @param menuSpiltLine the menuSpiltLine to set
     */
    public void setMenuSpiltLine(BufferedImage menuSpiltLine) {
        this.menuSpiltLine = menuSpiltLine;
    }

    public int getSpace() {
        return space;
    }

    /**
     * Per-item state: text, icon, count text, an attached object, a hit area and four flags. Each
     * setter calls the enclosing model's fireStateChanged, so a change to any single item notifies
     * through the same model.
     */
    public class MenuBean {

        private String menuItemName;
        private Image menuItemIcon;
        /**
         * Starts as an empty rectangle at the origin so the int overload of setMenuItemArea can
         * update it in place without an earlier setter call.
         */
        private Rectangle menuItemArea = new Rectangle(0, 0, 0, 0);
        /**
         * Kept as text, not a number; whether it counts as shown is the separate isMenuItemCount
         * flag, which starts true.
         */
        private String menuItemCount;
        /**
         * Payload carried for the caller; nothing in this model reads it.
         */
        private Object attachedObject;
        /**
         * Selected, hovered and drawLine all start false.
         */
        private boolean isSelected = false;
        private boolean hovered = false;
        private boolean drawLine = false;
        private boolean isMenuItemCount = true;

        /**
         * @return the menuItemName
         */
        public String getMenuItemName() {
            return menuItemName;
        }

        /**
         * @param menuItemName the menuItemName to set
         */
        public void setMenuItemName(String menuItemName) {
            this.menuItemName = menuItemName;
             fireStateChanged();
        }

        /**
         * @return the MenuItemIcon
         */
        public Image getMenuItemIcon() {
            return menuItemIcon;
        }

        /**
         * @param MenuItemIcon the MenuItemIcon to set
         */
        public void setMenuItemIcon(Image MenuItemIcon) {
            this.menuItemIcon = MenuItemIcon;
               fireStateChanged();
        }

        /**
         * @return the MenuItemArea
         */
        public Rectangle getMenuItemArea() {
            return menuItemArea;
        }

        /**
         * @param MenuItemArea the MenuItemArea to set
         */
        public void setMenuItemArea(Rectangle MenuItemArea) {
            // Replaces the rectangle reference, so the int overload will later change the very
            // object passed here.
            this.menuItemArea = MenuItemArea;
                fireStateChanged();
        }

        /**
         * Changes the bounds of the existing rectangle instead of making a new one, so any
         * Rectangle earlier returned by getMenuItemArea shows the new values; for example 0, 40,
         * 200, 32 makes that same object span y 40 to 72.
         */
        public void setMenuItemArea(int x, int y, int width, int height) {
            this.menuItemArea.setBounds(x, y, width, height);
               fireStateChanged();
        }

        /**
         * @return the menuItemCount
         */
        public String getMenuItemCount() {
            return menuItemCount;
        }

        /**
         * @param menuItemCount the menuItemCount to set
         */
        public void setMenuItemCount(String menuItemCount) {
            this.menuItemCount = menuItemCount;
                fireStateChanged();
        }

        /**
         * @return the attachedObject
         */
        public Object getAttachedObject() {
            return attachedObject;
        }

        /**
         * @param attachedObject the attachedObject to set
         */
        public void setAttachedObject(Object attachedObject) {
            this.attachedObject = attachedObject;
              fireStateChanged();
        }

        /**
         * @return the isSelected
         */
        public boolean isIsSelected() {
            return isSelected;
        }

        /**
         * @param isSelected the isSelected to set
         */
        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
                fireStateChanged();
        }

        /**
         * @return the hovered
         */
        public boolean isHovered() {
            return hovered;
        }

        /**
         * @param hovered the hovered to set
         */
        public void setHovered(boolean hovered) {
            this.hovered = hovered;
               fireStateChanged();
        }

        /**
         * @return the drawLine
         */
        public boolean isDrawLine() {
            return drawLine;
        }

        /**
         * @param drawLine the drawLine to set
         */
        public void setDrawLine(boolean drawLine) {
            this.drawLine = drawLine;
                fireStateChanged();
        }

        /**
         * @return the isMenuItemCount
         */
        public boolean isIsMenuItemCount() {
            return isMenuItemCount;
        }

        /**
         * @param isMenuItemCount the isMenuItemCount to set
         */
        public void setIsMenuItemCount(boolean isMenuItemCount) {
            this.isMenuItemCount = isMenuItemCount;
                fireStateChanged();
        }
    }
}
