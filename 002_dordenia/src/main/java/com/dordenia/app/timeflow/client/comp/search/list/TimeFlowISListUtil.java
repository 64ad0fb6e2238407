/*
 * Holds card sizes and icon images read once from UIAdapterUtil when the class initializes. It
 * also provides hit tests for the mark, share and delete icons, and checks of which actions a
 * TimeFlowISNode allows. The hit tests place the icons in one column at the card's right edge,
 * 3*space in from it. They split the height left after 4*space into three equal bands, with mark
 * on top, share in the middle and delete at the bottom. Each icon is centred in its band.
 */
package com.dordenia.app.timeflow.client.comp.search.list;

import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class TimeFlowISListUtil {

	public static int cellWidthSearch = UIAdapterUtil.getInstance()
			.getLocalBaseSize("TF_LIST_BLOCK_WIDTH_SEARCH");
	public static int cellHeight = UIAdapterUtil.getInstance().getLocalBaseSize(
			"TF_LIST_BLOCK_HEIGHT");

	public static int cardWidthSearch = UIAdapterUtil.getInstance().getLocalBaseSize(
			"TF_LIST_CARD_WIDTH_SEARCH");
	public static int cardHeight = UIAdapterUtil.getInstance().getLocalBaseSize(
			"TF_LIST_CARD_HEIGHT");
	
	public static BufferedImage deleteImage = (BufferedImage) UIAdapterUtil
	   .getInstance().getLocalImage(
	     "/timeflow/content/block/del.png");
	
	public static BufferedImage shareImage = (BufferedImage) UIAdapterUtil
	   .getInstance().getLocalImage(
	     "/timeflow/content/block/share.png");
	
	public static BufferedImage markImage = (BufferedImage) UIAdapterUtil
	   .getInstance().getLocalImage(
	     "/timeflow/content/block/marked.png");
	//  上下间距
	public static int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
	//  左右 margin
	public static int margin = UIAdapterUtil.getInstance().getLocalBaseSize("TF_LIST_BLOCK_MARGIN");
		
	public static final int ALL = 0;
    /** mark 标识 */
	public static final int MARK = 1;
	/** 删除标识 */
	public static final int DELETE = 2;
	/** 什么都没有做标识 */
	public static final int NONE = 3;
	
	/**
	 * The point must be relative to the card's top-left corner. For example, with cardHeight 100,
	 * space 5 and a 16-pixel icon, band = 80/3 = 26 and y = 10 + (26-16)/2 = 15.
	 */
	public static boolean isMarkContainedAtPoint(Point p){
		int x = cardWidthSearch - space*3 - markImage.getWidth();
        int y = 2*space+ ((cardHeight-4*space)/3-markImage.getHeight())/2;
        Rectangle rect = new Rectangle(x,y,markImage.getWidth(),markImage.getHeight());
        if(rect.contains(p)){
			return true;
		}
        return false;
	}
	
	public static boolean isShareContainedAtPoint(Point p){
		int x = cardWidthSearch - space*3 - shareImage.getWidth();
        // Share sits one band lower, so with the numbers above y = 10 + 26 + 5 = 41.
        int y = 2*space+ ((cardHeight-4*space)/3) + ((cardHeight-4*space)/3-shareImage.getHeight())/2;
        Rectangle rect = new Rectangle(x,y,shareImage.getWidth(),shareImage.getHeight());
        if(rect.contains(p)){
			return true;
		}
        return false;
	}
	
	public static boolean isDeleteContainedAtPoint(Point p){
	    int x = cardWidthSearch-3*space-deleteImage.getWidth();
        // The bottom-band offset is 2*80/3 = 53, taken from the full height rather than twice the
        // rounded band, so with the numbers above y = 5 + 53 + 10 = 68.
        int y = ((cardHeight-4*space)/3-deleteImage.getHeight())/2 + 2*(cardHeight-4*space)/3+2*space ;
        Rectangle rect = new Rectangle(x,y,deleteImage.getWidth(),deleteImage.getHeight());
        if(rect.contains(p)){
			return true;
		}
        return false;
	}
	
    /**
     * 时间锚可用
     */
	public static boolean anchorEnable(TimeFlowISNode is){
		int is_type = is.getTfisType();
		// Only type 3 allows an anchor.
		if(is_type == 3){
			return true;
		}
		return false;
	}
	
	public static boolean isAnchor(TimeFlowISNode is){
		return is.isAnchor();
	}
	
	public static boolean shareEnable(TimeFlowISNode is){
		int is_type = is.getTfisType();
		// Type 3 always allows sharing, type 1 only when its categories contain "[2003]", and
		// every other type is refused.
		if(is_type == 3
				||(is_type == 1
				&&is.getCategories().contains("[2003]"))){
			return true;
		}
		return false;
	}
}
