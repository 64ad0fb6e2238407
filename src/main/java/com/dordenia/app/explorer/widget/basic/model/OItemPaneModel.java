/*
 * Holds a list of icon-and-label items, along with the colours, font and spacing used to draw
 * them, and lays the items out in rows of two. Items enter through addItemData, which skips
 * duplicate names and missing icons. initData fills the list from a fixed default set or from
 * given type names, then lays the items out and calls fireStateChanged. calItemLocations sets each
 * item's rectangle, the requested height and the recommended size, and it runs again whenever
 * setWidth is called. The probe methods hit-test a point against those rectangles, and
 * probeItemMouseStatus also rewrites each item's hover and pressed flags.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OItemPaneModel extends OBaseModel {
    /**
     * List order is layout order: index 0 and 1 share the first row, 2 and 3 the second, and so
     * on.
     */
    List<ItemData> items=new ArrayList<>();
    /**
     * Names already added; both addItemData overloads check it so a name appears at most once in
     * items.
     */
    Set<String> index = new HashSet<>();
    Color itemNormalBorderColor;
    Color itemNormalBkColor;
    Color itemHoverBorderColor;
    Color itemHoverBkColor;
    Color itemPressBorderColor;
    Color itemPressBkColor;
    Font itemFont;
    Color itemColor ;
    int space;
    private UIAdapterUtil uIAdapterUtil=UIAdapterUtil.getInstance();
    /**
     * Y offset of the last row's top edge, set by calItemLocations; it does not include that row's
     * height.
     */
    int requestHeight;
    /**
     * One Dimension updated in place by calItemLocations, so the object from getRecomdSize
     * reflects later layouts.
     */
    Dimension recomdsize;

    public enum  MouseDetectType{
        HOVER,
        PRESSED,
        DRAGGED,
        RELEASED,
        CLEAR
    }

    public OItemPaneModel(){
        super();
        this.itemFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
        this.space= uIAdapterUtil.getGlobalBaseSize("SPACING");
        itemHoverBkColor =uIAdapterUtil.getGlobalColor("BACKGROUND_BLUE");
        itemHoverBorderColor=uIAdapterUtil.getGlobalColor("SOFT_BLUE");
        itemNormalBkColor=uIAdapterUtil.getGlobalColor("LIGHT_BLUE");
        itemNormalBorderColor=uIAdapterUtil.getGlobalColor("SOFT_BLUE");
        itemPressBkColor=uIAdapterUtil.getGlobalColor("LIGHT_BLUE");
        itemPressBorderColor=uIAdapterUtil.getGlobalColor("SOFT_BLUE");
        itemColor=uIAdapterUtil.getGlobalColor("WHITE");
        this.recomdsize=new Dimension();
    }

    /**
     * A null or empty list yields nine fixed items with localized labels; otherwise each type name
     * is the label and its icon path comes from AnnoTag.chToen of that name. Items are appended to
     * any existing ones, so a second call adds only new names; items whose image fails to load are
     * dropped.
     */
    public void initData(List<String> permAnnoTypes){
        if (permAnnoTypes==null || permAnnoTypes.isEmpty()){
            addItemData("/isEditor/anno/person.png", uIAdapterUtil.getLocalString("Pips_AnnoType_Person"));
            addItemData("/isEditor/anno/location.png", uIAdapterUtil.getLocalString("Pips_AnnoType_Location"));
            addItemData("/isEditor/anno/organization.png", uIAdapterUtil.getLocalString("Pips_AnnoType_Organization"));
            addItemData("/isEditor/anno/item.png", uIAdapterUtil.getLocalString("Pips_AnnoType_Article"));
            addItemData("/isEditor/anno/recipe.png", uIAdapterUtil.getLocalString("Pips_AnnoType_Recipe"));
            addItemData("/isEditor/anno/event.png", uIAdapterUtil.getLocalString("Pips_AnnoType_Event"));
            addItemData("/isEditor/anno/process.png", uIAdapterUtil.getLocalString("Pips_AnnoType_Process"));
            addItemData("/isEditor/anno/terminology.png", uIAdapterUtil.getLocalString("Pips_AnnoType_Terminology"));
            addItemData("/isEditor/anno/works.png", uIAdapterUtil.getLocalString("Pips_AnnoType_Production"));
        }else{
            for (String annotype:permAnnoTypes){
                String cat=annotype;
                String encat = AnnoTag.chToen(cat);
                // For example, if chToen returns "event", the icon path is
                // "/isEditor/anno/event.png".
                String imgid = String.format("/isEditor/anno/%s.png", encat);
                addItemData(imgid, cat);
            }
        }
        calItemLocations();
        fireStateChanged();
    }

    @Override
    public void setWidth(int width){
        // The base class stores the width first, then the layout is recomputed.
        super.setWidth(width);
        calItemLocations();
    }

    public Dimension getRecomdSize(){return recomdsize;}
    public Color getItemColor(){
        return itemColor;
    }
    public Font getItemFont(){
        return itemFont;
    }
    public Color getItemHoverBkColor(){
        return itemHoverBkColor;
    }
    public Color getItemHoverBorderColor(){
        return itemHoverBorderColor;
    }
    public Color getItemNormalBkColor() {
        return itemNormalBkColor;
    }
    public Color getItemNormalBorderColor() {
        return itemNormalBorderColor;
    }
    public Color getItemPressBkColor() {
        return itemPressBkColor;
    }
    public Color getItemPressBorderColor() {
        return itemPressBorderColor;
    }

    public List<ItemData>getItems(){
        return items;
    }
    public int getRequestHeight(){
        return requestHeight;
    }
    public int getSpace(){
        return space;
    }
    public void addItemData(Image icon, String name){
        if (icon == null ||index.contains(name)){
            return;
        }
        items.add(new ItemData(icon,name));
        index.add(name);
    }
    public void addItemData(String icon, String name){
        if (icon == null ||index.contains(name)){
            return;
        }
        // If the image does not load, the name is not recorded, so a later call with the same name
        // can still add it.
        Image img = uIAdapterUtil.getLocalImage(icon);
        if (img == null){
            return;
        }
        items.add(new ItemData(img,name));
        index.add(name);
    }

    /**
     * Each item's width is its text width plus three spacings plus its icon width. The horizontal
     * step uses itemWidth, the largest width seen so far, so the columns only widen. Example: with
     * space 4 and text height 16, the item height is 20. Widths 78, 60 and 90 give areas
     * (4,0,78,20), (86,0,60,20) and (4,24,90,20). maxRowWidth is 156, the recommended size is 184
     * by 60, and requestHeight is 24.
     */
    private void calItemLocations(){
        int offsetx=0,offsety=0;
        int itemWidth=0;
        requestHeight=0;

        int rowWidth=0;
        int maxRowWidth=0;
        int itemHeight=uIAdapterUtil.getStringH(itemFont)+space;
        for (int i=0;i<items.size();i++){
            String val=items.get(i).name;
            int needwidth=uIAdapterUtil.getStringW(itemFont,val)+space;
            needwidth+=space*2;
            needwidth+=items.get(i).icon.getWidth(null);
            if (needwidth>itemWidth){
                itemWidth=needwidth;
            }
            // Odd indices finish a row, so the row width grows by the current column step.
            if (i>0&&i%2!=0){
                rowWidth=rowWidth+itemWidth;
                if (rowWidth>maxRowWidth){
                    maxRowWidth=rowWidth;
                }
            }
            if (i==0){
                offsetx=space;
                rowWidth=itemWidth;
                // With one item no odd index occurs, so the widest row is set here.
                if (items.size()==1){
                    maxRowWidth=rowWidth;
                }
            }
            // Even indices after the first start a new row at the left margin, one item height
            // plus one spacing lower.
            if (i>0 && i%2==0){
                offsetx=space;
                offsety=offsety+itemHeight+space;
                rowWidth=itemWidth;
            }
            items.get(i).setArea(offsetx, offsety, needwidth,itemHeight);
            offsetx=offsetx+itemWidth+space;
        }

        // Rows are n/2 rounded up; an empty list gives 0, so the size becomes 7*space by 3*space.
        int row=items.size()/2+items.size()%2;
        recomdsize.setSize(maxRowWidth+7*space, (itemHeight+space)*row+3*space);

        this.requestHeight=offsety;
    }
    /**
     * Returns the first item whose area contains the point, or null; no item state changes.
     */
    public ItemData probeItemClick(Point pt){
        ItemData ret=null;
        for (ItemData item:items){
            if (item.area.contains(pt)){
                ret=item;break;
            }
        }
        return ret;
    }

    /**
     * Clears hover and pressed on every item, then sets only the flag matching the type on the
     * items under the point. DRAGGED, RELEASED and CLEAR leave all flags cleared but still return
     * the hit item. With no break, the last matching item is returned.
     */
    public ItemData probeItemMouseStatus(Point pt,MouseDetectType type){
        ItemData ret=null;
        for (ItemData item:items){
            item.setHover(false);
            item.setPressed(false);
            if (item.area.contains(pt)){
                ret=item;
                if (type.equals(MouseDetectType.HOVER)){
                    item.setHover(true);
                }
                if (type.equals(MouseDetectType.PRESSED)){
                    item.setPressed(true);
                }
            }
        }
        return ret;
    }

    /**
     * Inner class created by addItemData, with its area filled by calItemLocations; data is an
     * optional caller payload.
     */
    public class ItemData{
        Image icon;
        String name;
        Object data;
        Boolean hover;
        Boolean pressed;
        Rectangle area;

        public ItemData(Image icon,String name){
            this.icon=icon;
            this.name=name;
            this.hover=false;
            this.pressed=false;
            this.area=new Rectangle();
        }
        public Image getImage(){return this.icon;}
        public String getName(){return this.name;}
        public Boolean isHover(){return this.hover;}
        public Boolean isPressed(){return pressed;}
        public void setHover(Boolean hover){
            this.hover=hover;
        }
        public void setPressed(Boolean pressed){
            this.pressed=pressed;
        }
        public Rectangle getArea(){
            return area;
        }
        public void setArea(int x,int y,int w,int h){
            // setBounds mutates the existing Rectangle, so a reference from getArea sees later
            // layouts.
            this.area.setBounds(x,y,w,h);
        }
        public Object getData() {
            return data;
        }
        public void setData(Object data) {
            this.data = data;
        }

        public Image getIcon() {
            return icon;
        }

        public void setIcon(Image icon) {
            this.icon = icon;
        }
    }


}
