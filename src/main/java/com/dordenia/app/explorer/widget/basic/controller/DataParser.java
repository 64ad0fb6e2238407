/*
 * Maps a horizontal pixel offset in a search dropdown to its inner blocks. It finds which block is
 * hit, which block comes before or after the caret, whether a fixed block's icon or "+" area is
 * under the pointer, and where the caret should snap. Each method walks the model's block iterator
 * and takes each block's start from model.getPositions(). calcPotentialPos turns an offset inside
 * a block's text into the nearest character boundary using font-metric widths.
 */
package com.dordenia.app.explorer.widget.basic.controller;

import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OInnerBlock.INNERBLOCKTYPE;
import com.dordenia.app.explorer.widget.basic.model.OSearchDropdownModel;

import java.util.Iterator;

public class DataParser {

	/**
	 * Returns the first block whose span, widened by 1 px on each side, contains x, or null if
	 * none does. A FIXED block's span also covers the image width after its text.
	 */
	public static OInnerBlock guessInnerObj2Response(OSearchDropdownModel model, int x) {
		OInnerBlock ret = null;
		for(Iterator<OInnerBlock> iter = model.iterBlock();iter.hasNext();) {
			OInnerBlock obj = iter.next();
			int blkStart = model.getPositions().get(obj);
			int blkEnd = blkStart + model.getFm().stringWidth(obj.getText());
			if (obj.getType().equals(INNERBLOCKTYPE.FIXED))
				blkEnd += model.getImgWidth(null);
			if (x >= blkStart-1 && x <= blkEnd + 1) {
				ret = obj;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Does not stop at the first match. It returns the index of the last iterated block whose end
	 * lies at least 2 px left of x, or -1.
	 */
	public static int guessPreviousInnerObjByCaretPos(OSearchDropdownModel model, int x) {
		int ret = -1;
		int ind = 0;
		for(Iterator<OInnerBlock> iter = model.iterBlock();iter.hasNext();) {
			OInnerBlock obj = iter.next();
			int blkStart = model.getPositions().get(obj);
			int blkEnd = blkStart + obj.getBlockWidth();
			if ( x >= blkEnd + 2)
				ret = ind;
			ind++;
		}
		return ret;
	}
	
	/**
	 * Returns the index of the first block that starts at least 2 px right of x, or -1 if there is
	 * none.
	 */
	public static int guessNextInnerObjByCaretPos(OSearchDropdownModel model, int x) {
		int ret = -1;
		int ind = 0;
		for(Iterator<OInnerBlock> iter = model.iterBlock();iter.hasNext();) {
			OInnerBlock obj = iter.next();
			int blkStart = model.getPositions().get(obj);
			if ( x <= blkStart -2) {
				ret = ind;
				break;
			}
			ind++;
		}
		return ret;
	}
	
	/**
	 * Returns -1 when x is strictly inside no block. It returns -2 inside a FIXED or ERROR block,
	 * and otherwise the block start plus the snapped pixel offset of the nearest character
	 * boundary.
	 */
	public static int guessSuitableCaretPos(OSearchDropdownModel model, int x) {
		int ret = -1;
		for(Iterator<OInnerBlock> iter = model.iterBlock();iter.hasNext();) {
			OInnerBlock obj = iter.next();
			int blkStart = model.getPositions().get(obj);
			int blkEnd = blkStart + obj.getBlockWidth();
			if (x > blkStart && x < blkEnd) {
				if (obj.getType() == INNERBLOCKTYPE.FIXED
						 || obj.getType() == INNERBLOCKTYPE.ERROR)
					ret = -2;
				else {
					ret = blkStart + calcPotentialPos(model, obj, x - blkStart, 0);
				}
				break;
			}
		}
		return ret;
	}
	
	//查找鼠标位置处于图标区域内的固定块
	public static OInnerBlock guessSuitableCaretPosImg(OSearchDropdownModel model, int x){
		OInnerBlock ret = null;
		for(Iterator<OInnerBlock> iter = model.iterBlock();iter.hasNext();) {
			OInnerBlock obj = iter.next();
			int blkStart = model.getPositions().get(obj);
			int blkEnd = blkStart + model.getImgWidth(null)+2;
			// The icon area runs from the block start to start + image width + 2, exclusive. The
			// first block whose icon area covers x ends the search, so a non-FIXED hit yields
			// null.
			if(x>blkStart&&x<blkEnd){
				if(obj.getType()==INNERBLOCKTYPE.FIXED){
					ret = obj;
				}
				break;
			}
		}
		return ret;
	}
	
	//查找鼠标位置处于“+”号区域内的固定块
	public static OInnerBlock guessSuitableCaretPosPlus(OSearchDropdownModel model, int x){
		OInnerBlock ret = null;
		for(Iterator<OInnerBlock> iter = model.iterBlock();iter.hasNext();) {
			OInnerBlock obj = iter.next();
			// The contact check comes first, so contact blocks never end the loop and never block
			// a later match.
			if(obj.isISContact()){
				//联系人block不参与“+”号的判断
				continue;
			}
			
			int blkEnd = model.getPositions().get(obj)+obj.getBlockWidth();
			// The "+" area ends at the block end. For example, with an end of 100, an add-image
			// width of 10 and a space of 4, start is 100 - 10 - 6 = 84, so x = 85..99 hits.
			int blkStart = blkEnd - model.getAddImgWidth(null)-(int) (model.getSpace() * 1.5);
			if(x>blkStart&&x<blkEnd){
				if(obj.getType()==INNERBLOCKTYPE.FIXED){
					ret = obj;
				}
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Type 0 returns the pixel width of the chosen prefix, and any other type returns its
	 * character index. Empty text or an interval of 0 or less gives 0 for type 0 and -1 otherwise.
	 */
	public static int calcPotentialPos(OSearchDropdownModel model, OInnerBlock obj, int interval, int type) {
		String display = obj.getText();
		if (display.length() == 0) {
			if (type == 0)
				return 0;
			else
				return -1;
		}
		
		if (interval <= 0) {
			if (type == 0)
				return 0;
			else
				return -1;
		}
		
		int flag = -1;
		int len = display.length();
		double rw = 0;
		for (int i = 0; i < len; ++i) {
			double lw = 0;
			if (i >= 1)
				lw = model.getFm().stringWidth(display.substring(0, i - 1));
			double mw = model.getFm().stringWidth(display.substring(0, i));
			if (i < len - 1) 
				rw = model.getFm().stringWidth(display.substring(0, i + 1));
			else
				rw = model.getFm().stringWidth(display);
			// Boundary i wins when interval lies between the midpoints of prefix widths i-1/i and
			// i/i+1. For "ab" at 10 px per character, i=1 covers 5..15, so 12 gives index 1, which
			// is 10 px.
			if (interval >= (lw + mw) / 2 && interval <= (mw + rw) / 2) {
				flag = i;
				break;
			}
		}
		// With no match, interval is past every midpoint, so the caret goes after the last
		// character. For "ab", 17 gives 20 px.
		if (flag == -1)
			flag = len;
		
		if (type == 0)
			return model.getFm().stringWidth(display.substring(0, flag));
		return flag;
	}
	
}
