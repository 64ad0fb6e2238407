/*
 * Shared layout sizes, icon images and hit-test helpers for the time-flow list cards, loaded once
 * from UIAdapterUtil when the class is first used. The three hit-tests take the card height left
 * after 2*space of padding at the top and bottom and split it into three equal bands: mark on top,
 * share in the middle, delete at the bottom. Each test checks whether a cell-relative point falls
 * on the icon centered in its band. The other helpers use a node's categories and type to decide
 * whether anchor and share actions apply.
 */
package com.dordenia.app.timeflow.client.comp.list;

import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class TimeFlowISListUtil {
    public static int cellWidth = UIAdapterUtil.getInstance().getLocalBaseSize("TF_LIST_BLOCK_WIDTH");
    public static int cellHeight = UIAdapterUtil.getInstance().getLocalBaseSize("TF_LIST_BLOCK_HEIGHT");
	public static int cardWidth = UIAdapterUtil.getInstance().getLocalBaseSize("TF_LIST_CARD_WIDTH");
	public static int cardHeight = UIAdapterUtil.getInstance().getLocalBaseSize("TF_LIST_CARD_HEIGHT");
    public static BufferedImage deleteImage = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/timeflow/content/block/del.png");
    public static BufferedImage shareImage = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/timeflow/content/block/share.png");
    public static BufferedImage markImage = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/timeflow/content/block/marked.png");
    public static int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
    public static int margin = UIAdapterUtil.getInstance().getLocalBaseSize("TF_LIST_BLOCK_MARGIN");

    public static boolean isMarkContainedAtPoint(Point p){
        // The icon is right-aligned, 3*space in from the card's right edge. With cardHeight 100,
        // space 5 and a 16-pixel icon, the band is (100-20)/3 = 26, so y = 10 + (26-16)/2 = 15.
        int x = cardWidth - 3*space - markImage.getWidth();
		int y = 2*space + ((cardHeight - 4*space)/3 - markImage.getHeight())/2;
        Rectangle rect = new Rectangle(x,y, markImage.getWidth(), markImage.getHeight());
        // Rectangle.contains includes the left and top edges but excludes the right and bottom
        // ones.
        if (rect.contains(p)){
            return true;
        }
        return false;
    }

    public static boolean isShareContainedAtPoint(Point p){
		int x = cardWidth - 3*space - shareImage.getWidth();
		// In the same example y = 10 + 26 + 5 = 41.
		int y = 2*space + (cardHeight - 4*space)/3 + ((cardHeight -4*space)/3 - shareImage.getHeight())/2;
        Rectangle rect = new Rectangle(x,y, shareImage.getWidth(), shareImage.getHeight());
        if (rect.contains(p)){
            return true;
        }
        return false;
    }

    public static boolean isDeleteContainedAtPoint(Point p){
		int x = cardWidth - 3*space - deleteImage.getWidth();

		// In the same example y = 5 + 80*2/3 + 10 = 5 + 53 + 10 = 68, since the band offset here
		// is taken from the whole 80 rather than twice the rounded 26.
		int y = ((cardHeight - 4*space)/3 - deleteImage.getHeight())/2 + (cardHeight - 4*space)*2/3  + 2*space;
        Rectangle rect = new Rectangle(x,y, deleteImage.getWidth(), deleteImage.getHeight());
        if (rect.contains(p)){
            return true;
        }
        return false;
    }

	 public static boolean anchorEnable(TimeFlowISNode is) {
		if(is.getCategories().contains("[2005]")) return true;
		return false;
	 }
	 
	 public static boolean isAnchor(TimeFlowISNode is) {
		 return is.isAnchor();
	 }
	 
	 public static boolean shareEnable(TimeFlowISNode is) {
		 int is_type = is.getTfisType();
		 // Share is allowed for any node carrying "[2005]", or for a type-1 node that carries
		 // "[2003]".
		 if(is.getCategories().contains("[2005]") || (is_type == 1 && is.getCategories().contains("[2003]"))) return true;
		 return false;
	 }

    /**
     * Values for TimeFlowISIconView's functionType, which select the icons that react to hover.
     */
    public static final int ALL = 0;
    public static final int MARK = 1;
    public static final int DELETE = 2;
    public static final int NONE = 3;
}
