/*
 * Card layout sizes and icon images, loaded once from UIAdapterUtil when the class initializes,
 * plus hit tests that tell which icon area of a list card a point lies in, and checks on whether a
 * node may be anchored or shared. The hit tests divide the card's inner height, cardHeight minus
 * 4*space, into three equal rows starting at 2*space: the mark icon sits in the first row, share
 * or talk in the second, delete or talk in the third. Points must be in card-local coordinates,
 * because each rectangle is measured from the card's top-left corner.
 */
package com.dordenia.app.timeflow.client.comp.list;

import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * 
 * 内容快调整相关属性工具
 *
 */
public class TimeFlowISListUtil {
	
	public static int cellWidth = UIAdapterUtil.getInstance().getLocalBaseSize("TF_LIST_BLOCK_WIDTH");
	public static int cellHeight = UIAdapterUtil.getInstance().getLocalBaseSize("TF_LIST_BLOCK_HEIGHT");
	public static int cardWidth = UIAdapterUtil.getInstance().getLocalBaseSize("TF_LIST_CARD_WIDTH");
	public static int cardHeight = UIAdapterUtil.getInstance().getLocalBaseSize("TF_LIST_CARD_HEIGHT");
	public static BufferedImage deleteImage = (BufferedImage)UIAdapterUtil.getInstance().getLocalImage("/timeflow/content/block/del2.png");
	public static BufferedImage shareImage = (BufferedImage)UIAdapterUtil.getInstance().getLocalImage("/timeflow/content/block/share2.png");
	public static BufferedImage markImage = (BufferedImage)UIAdapterUtil.getInstance().getLocalImage("/timeflow/content/block/marked2.png");
	public static BufferedImage talkImage = (BufferedImage)UIAdapterUtil.getInstance().getLocalImage("/timeflow/content/commu/card_talk.png");
	public static int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
	public static int margin = UIAdapterUtil.getInstance().getLocalBaseSize("TF_LIST_BLOCK_MARGIN");
	
	public static final int ALL = 0;
	public static final int MARK = 1;
	public static final int DELETE = 2;
	public static final int NONE = 3;
	public static final int TALK = 4;
	public static final int TALK_MARK = 5;
	public static final int TALK_DELETE = 6;
	
	/**
	 * The mark icon is placed 3*space in from the right edge and centred in the first row; with
	 * cardHeight 100, space 5 and a 16-pixel icon, the row height is (100-20)/3 = 26 and y = 10 +
	 * (26-16)/2 = 15.
	 */
	public static boolean isMarkContainedAtPoint(Point p){
		int x =cardWidth-3*space-markImage.getWidth();
		int y =  2*space+((cardHeight-4*space)/3-markImage.getHeight())/2;
		Rectangle rect = new Rectangle(x,y,markImage.getWidth(),markImage.getHeight());
		if(rect.contains(p)){
			return true;
		}
		return false;
	}
	
	public static boolean isShareContainedAtPoint(Point p){
		JComponent comp = new JComponent(){};
		// The width of the text 99 in DATE_SMALL_FONT leaves room for a two-digit count next to
		// the talk icon; the empty JComponent is created only to obtain FontMetrics.
		int wordWidth = comp.getFontMetrics(UIAdapterUtil.getInstance().getGlobalFont("DATE_SMALL_FONT")).stringWidth("99");
		// The same x is used by the share, delete and talk tests, leaving room on the right for
		// the talk icon, a half-space gap and the count text.
		int x =cardWidth-3*space - talkImage.getWidth()-wordWidth-space/2;
		// Centred in the second row; with the numbers above, y = 10 + 26 + (26-16)/2 = 41.
		int y = 2*space+(cardHeight-4*space)/3+((cardHeight-4*space)/3-shareImage.getHeight())/2;
		Rectangle rect = new Rectangle(x,y,shareImage.getWidth(),shareImage.getHeight());
		if(rect.contains(p)){
			return true;
		}
		return false;
	}
	
	
	public static boolean isDeleteContainedAtPoint(Point p){
		  JComponent comp = new JComponent(){};
		int wordWidth = comp.getFontMetrics(UIAdapterUtil.getInstance().getGlobalFont("DATE_SMALL_FONT")).stringWidth("99");
		int x =cardWidth-3*space - talkImage.getWidth()-wordWidth-space/2;
		// The third row starts at the inner height times 2/3 plus 2*space, multiplied before
		// dividing, so it can differ by one from two row heights: an inner height of 80 gives 53
		// rather than 52.
		int y = ((cardHeight-4*space)/3 - deleteImage.getHeight())/2+(cardHeight-4*space)*2/3+2*space;
		Rectangle rect = new Rectangle(x,y,deleteImage.getWidth(),deleteImage.getHeight());
		if(rect.contains(p)){
			return true;
		}
		return false;
	}
	
	
	/**
	 * The rectangle spans the talk icon, the half-space gap and the count text, so a point on the
	 * number also hits; it sits in the third-row slot used by delete.
	 */
	public static boolean isTalkInDeletePosition(Point p){
		JComponent comp = new JComponent(){};
		int wordWidth = comp.getFontMetrics(UIAdapterUtil.getInstance().getGlobalFont("DATE_SMALL_FONT")).stringWidth("99");
		int x =cardWidth-3*space - talkImage.getWidth()-wordWidth-space/2;
		int y = ((cardHeight-4*space)/3 - talkImage.getHeight())/2+(cardHeight-4*space)*2/3+2*space;
		Rectangle rect = new Rectangle(x,y,talkImage.getWidth()+space/2+wordWidth,talkImage.getHeight());
		if(rect.contains(p)){
			return true;
		}
		return false;
	}
	
	/**
	 * Same span as the third-row talk test, but centred in the second-row slot used by share.
	 */
	public static boolean isTalkInSharePosition(Point p){
		JComponent comp = new JComponent(){};
		int wordWidth = comp.getFontMetrics(UIAdapterUtil.getInstance().getGlobalFont("DATE_SMALL_FONT")).stringWidth("99");
		int x =cardWidth-3*space - talkImage.getWidth()-wordWidth-space/2;
		int y =2*space+(cardHeight-4*space)/3+((cardHeight-4*space)/3 - talkImage.getHeight())/2;
		Rectangle rect = new Rectangle(x,y,talkImage.getWidth()+space/2+wordWidth,talkImage.getHeight());
		if(rect.contains(p)){
			return true;
		}
		return false;
	}
	
	
    
    /**
     * Anchoring is enabled only for nodes whose tfis type is 3.
     */
    public static boolean anchorEnable(TimeFlowISNode is){
    	if(is.getTfisType()==3){
    		return true;
    	}
    	return false;
    }
    
    public static boolean isAnchor(TimeFlowISNode is){
    	return is.isAnchor();
    } 
    
    /**
     * Sharing is allowed when the categories contain [2005] for any type, or contain [2003] when
     * the type is 1.
     */
    public static boolean shareEnable(TimeFlowISNode is){
    	int is_type = is.getTfisType();
    	if(is.getCategories().contains("[2005]") ||((is_type==1 ) && is.getCategories().contains("[2003]"))){
    		return true;
    	}
    	return false;
    }
	
}
