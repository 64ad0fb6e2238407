/*
 * Keeps a set of block elements laid out along one axis, in both a plain list and a sorted map
 * keyed by each element's uniLocation, so that ranges can be read in position order. Insert,
 * remove, hide and expand/collapse operations move the elements that follow an affected one by a
 * fixed amount and then re-key them. The moved elements are first collected, their old keys are
 * dropped through removeIndex, and they are reinserted under their new locations. The largest
 * width and height seen are tracked to report the extent across the layout axis, and some mutators
 * notify registered ChangeListeners through fireStateChanged.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.widget.basic.element.BlockElement;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/** 此类是一个明细区域元素模型
 * 将根据具体列也模型实现而具备特定的功能 */
public class OMassElementPanelModel implements OElementColAdjustModel {
  /** 元素集合 */
  List<BlockElement> mData = new ArrayList<BlockElement>();
  /** 元素索引 */
  SortedMap<Long, BlockElement> mIndex = new TreeMap<Long, BlockElement>();
  /** 最大的宽度，应该是所有元素宽度中的最大值 */
  int mMaxWidth = -1;
  /** 最大的高度，应该是所有元素高度中的最大值 */
  int mMaxHeight = -1;

  /** 增加一个数据元素 */
  public void addDataElement(BlockElement ele) {
    // The element goes into both the list and the index; if its uniLocation equals an existing
    // key, it replaces that index entry while both elements stay in the list.
    mData.add(ele);
    mIndex.put(ele.getUniLocation(), ele);
    // The max width and height only grow here; removals leave them unchanged, and only clearData
    // resets both to -1.
    if (ele.getBlockArea().width > mMaxWidth) {
      mMaxWidth = ele.getBlockArea().width;
    }
    if (ele.getBlockArea().height > mMaxHeight) {
      mMaxHeight = ele.getBlockArea().height;
    }

    fireStateChanged();
  }
  
  /** 删除一个数据元素 */
  public void rmvDataElement(BlockElement ele,boolean update,int size) {
	  // With update set, every indexed element keyed after ele moves up by ele's height plus the
	  // gap size; for example, a height of 40 and a size of 10 move each later element's y by -50.
	  // The index must be non-empty, since lastKey throws on an empty TreeMap.
	  if(update) {
		  //adjust the Index
		  Long loc = ele.getUniLocation() + 1;
		  //last key
		  SortedMap<Long,BlockElement> sub = this.mIndex.subMap(loc,mIndex.lastKey() + 1);
		  // subMap never returns null; an empty range means no key lies after ele's, so only ele's
		  // own entry is removed.
		  if(sub ==null|| sub.isEmpty() ) {
			  mIndex.remove(ele.getUniLocation());
		  }else {
			  // Keys and elements are collected first and the map is edited afterwards, because
			  // changing the backing map while iterating its subMap view throws
			  // ConcurrentModificationException, and new keys could clash with old keys not yet
			  // moved.
			  Iterator<Long> iter = sub.keySet().iterator();
			  List<BlockElement> eles = new ArrayList<BlockElement>();
			  List<Long> keys = new ArrayList<Long>();
			  while(iter.hasNext()) {
				  Long key = iter.next();
				  BlockElement blk = sub.get(key);
				  Point oldLocation = blk.getLocation();
				  blk.setLocation(new Point(oldLocation.x ,oldLocation.y  -  ele.getBlockArea().height - size));
				  blk.resetFuncs();
				  keys.add(key);
				  eles.add(blk);
			  }
			  for(Long key : keys) {
				  mIndex.remove(key);
			  }
			  for(BlockElement blk : eles) {
				  blk.resetFuncs();
				  mIndex.put(blk.getUniLocation(), blk);
			  }
		  }
	  }else {
		  mIndex.remove(ele.getUniLocation());
	  }
	  
	  // List.remove drops the first entry equal to ele; this method fires no change event.
	  if(mData.contains(ele)) {
		  mData.remove(ele);
	  }

  }
  
  /** 批量增加元素 */
  public void addDataElements(List<BlockElement> eles) {
    for (BlockElement ele : eles) {
      this.addDataElement(ele);
    }
  }

  /** 获取左闭右开区间 [start, end) 上的子元素列表 */
  public synchronized List<BlockElement> subElement(Long start, Long end) {
    List<BlockElement> ret = new ArrayList<BlockElement>();
    SortedMap<Long, BlockElement> sub = mIndex.subMap(start, end);
    if (sub == null || sub.isEmpty()) {
      return ret;
    }
    Iterator<BlockElement> iter = sub.values().iterator();
    while (iter.hasNext()) {
      ret.add(iter.next());
    }
    return ret;
  }

  /** 看看是不是没有任何数据元素了 */
  public boolean hasData() {
    // Counts the list, not the index.
    return mData.size() > 0;
  }

  /** 获取此数据元素模型对应的视图所需要的整个区域的高度（纵向排列）或宽度（横向排列），视列元素之间的layout依据而定 */
  public Integer getViewRequiredSize() {
    if (mData.size() <= 0) {
      return 0;
    }
    BlockElement.LayoutDirection direction = getLayoutDirection();
    Long key = mIndex.lastKey();
    BlockElement ele = mIndex.get(key);
    if (direction == BlockElement.LayoutDirection.HORIZONTAL) {
      return key.intValue() + ele.getBlockArea().width;
    } else {
      return key.intValue() + ele.getBlockArea().height;
    }
  }

  /** 返回布局模式，如果没有数据，则为null */
  public BlockElement.LayoutDirection getLayoutDirection() {
    if (mData.size() <= 0) {
      return null;
    }
    // The first list element's direction stands for the whole model.
    return mData.get(0).getLayoutDirection();
  }

  /** 返回最大的延展大小 */
  public int getMaxExtend() {
    // Returns 0 when empty; otherwise mMaxWidth for horizontal layout and mMaxHeight for any other
    // direction.
    BlockElement.LayoutDirection direction = getLayoutDirection();
    if (direction == null) {
      return 0;
    }
    if (direction == BlockElement.LayoutDirection.HORIZONTAL) {
      return mMaxWidth;
    } else {
      return mMaxHeight;
    }
  }

  /** 调整元素在此列区域中的索引，比如在展开或收起某元素之后 */
  @Override
  public void expand(BlockElement ele) {
    adjustLocation(ele, true);
  }
  @Override
  public void collapse(BlockElement ele) {
    adjustLocation(ele, false);
  }
  
  /** 添加一个区域组件到当前元素模型中 参数size 则是元素的间隔大小*/
  public synchronized void appendBlock(BlockElement ele,int size) {
    mData.add(ele);
    // sub here is the whole index, not a range view.
    SortedMap<Long,BlockElement> sub = mIndex;
    if(sub == null || sub.isEmpty() ) {
    	
    }else {
        Iterator<Long> iter = sub.keySet().iterator();
        List<BlockElement> eles = new ArrayList<BlockElement>();
        Set<Long> keys = new HashSet<Long>();
        while(iter.hasNext()) {
        	  Long key = iter.next();
        	  BlockElement blk = sub.get(key);
        	  if(blk.isHide()) {
        		  continue;
        	  }
        	  blk.adjustLocation(ele.getBlockArea().height + size);
        	  keys.add(key);
        	  eles.add(blk); 
        }
        // removeIndex also takes the moved blocks out of mData, which is why the loop below adds
        // them back to the list.
        this.removeIndex(keys);
        
        for(BlockElement blk : eles) {
	    	  blk.resetFuncs();
	    	  mIndex.put(blk.getUniLocation(), blk);
	    	  mData.add(blk);
      }
    }
    mIndex.put(ele.getUniLocation(), ele);
    if (ele.getBlockArea().width > mMaxWidth) {
        mMaxWidth = ele.getBlockArea().width;
    }
    if (ele.getBlockArea().height > mMaxHeight) {
        mMaxHeight = ele.getBlockArea().height;
    }
  }
  

  /** 指定区域对象后插入一个区域组件到当前元素模型中 */
  public synchronized void addSpecifyBlock(BlockElement locationEle,BlockElement addEle,int size) {
    // Starting one below locationEle's key puts locationEle itself in the range, so it and every
    // visible block after it shift by addEle's height plus size; with keys 0, 50 and 100,
    // locationEle at 50, a height of 40 and a size of 10, the blocks keyed 50 and 100 both shift
    // by 50.
    mData.add(addEle);
    //get the locationEle below blocks
    Long loc = locationEle.getUniLocation() - 1;
    SortedMap<Long,BlockElement> sub = mIndex.subMap(loc,mIndex.lastKey() + 1);
    if(sub == null || sub.isEmpty() ) {
    	
    }else {
        Iterator<Long> iter = sub.keySet().iterator();
        List<BlockElement> eles = new ArrayList<BlockElement>();
        Set<Long> keys = new HashSet<Long>();
        while(iter.hasNext()) {
        	  Long key = iter.next();
        	  BlockElement blk = sub.get(key);
        	  if(blk.isHide()) {
        		  continue;
        	  }
        	  blk.adjustLocation(addEle.getBlockArea().height + size);
        	  keys.add(key);
        	  eles.add(blk); 
        }
        this.removeIndex(keys);
        
        for(BlockElement blk : eles) {
	    	  blk.resetFuncs();
	    	  mIndex.put(blk.getUniLocation(), blk);
	    	  mData.add(blk);
        }
        
        mIndex.put(addEle.getUniLocation(), addEle);
        if (addEle.getBlockArea().width > mMaxWidth) {
            mMaxWidth = addEle.getBlockArea().width;
        }
        if (addEle.getBlockArea().height > mMaxHeight) {
            mMaxHeight = addEle.getBlockArea().height;
        }
    }
   
  }
  
  
  /** 组件的显示与否 */
  public synchronized void hideBlock(BlockElement ele,boolean update,int size) {
	  // ele is flagged hidden before the scan, so it counts as hidden when the range, which starts
	  // one below its own key, reaches it.
	  ele.setHide();
	  
	  if(update) {
	      Long loc = ele.getUniLocation() - 1;
	      SortedMap<Long,BlockElement> sub = mIndex.subMap(loc,mIndex.lastKey() + 1);
	      if(sub == null || sub.isEmpty() ) {
	    	  return;
	      }else {
	          Iterator<Long> iter = sub.keySet().iterator();
	          List<BlockElement> eles = new ArrayList<BlockElement>();
	          Set<Long> keys = new HashSet<Long>();
	          while(iter.hasNext()) {
	        	  Long key = iter.next();
	        	  // Every key in the range is collected for removal, hidden ones included, but
	        	  // only visible blocks are shifted and reinserted. Hidden blocks in the range,
	        	  // ele among them, therefore leave both the index and the list, and the rest move
	        	  // up by ele's height plus size.
	        	  keys.add(key);
	        	  BlockElement blk = sub.get(key);
	        	  if(blk.isHide()) {
	        		  continue;
	        	  }
	        	  blk.adjustLocation(-ele.getBlockArea().height - size);
	        	  eles.add(blk); 
	          }
	          this.removeIndex(keys);
	          
	          for(BlockElement blk : eles) {
		    	  blk.resetFuncs();
		    	  mIndex.put(blk.getUniLocation(), blk);
		    	  mData.add(blk);
	          }
	          
	      }
	  }
   fireStateChanged();
  }


  /**
   * 调整元素位置，使得作为参数的元素和其供应列作为整体与其上方的集合部分之间有一个坐标位置的调整差速，而不改变内部排序 此方法就是预留给用户扩大或者缩小一个元素(比如按钮点击事件等)之后， 调整已增或者已减元素在索引中的位置而写，
   * 注意应该去掉原先的元素，再位置微调之后重新放入索引表中。
   */
  public synchronized void adjustLocation(BlockElement ele, int size) {
    // Everything keyed after ele shifts by size, and a negative size moves it back; for example, a
    // size of 20 moves the blocks keyed 100 and 150 by 20 each. Listeners are notified at the end.
    Long loc = ele.getUniLocation() + 1;
    SortedMap<Long, BlockElement> sub = mIndex.subMap(loc, mIndex.lastKey() + 1);
    if (sub == null || sub.isEmpty()) {
      return;
    }
    Iterator<Long> iter = sub.keySet().iterator();
    List<BlockElement> eles = new ArrayList<BlockElement>();
    Set<Long> keys = new HashSet<Long>();
    while (iter.hasNext()) {
      Long key = iter.next();
      BlockElement blk = sub.get(key);
      blk.adjustLocation(size);
      keys.add(key);
      eles.add(blk);
    }
    this.removeIndex(keys);
    for (BlockElement blk : eles) {
      blk.resetFuncs();
      mIndex.put(blk.getUniLocation(), blk);
      mData.add(blk);
    }
    fireStateChanged();
  }
  
  /**
   * Later elements shift by ele.getExpandedSize(), forward when expanding and backward when
   * collapsing. Unlike the public overload, this one ignores hide flags and fires no change event.
   */
  private synchronized void adjustLocation(BlockElement ele , boolean expanding) {
	    Long loc = ele.getUniLocation() + 1;
	    SortedMap<Long, BlockElement> sub = mIndex.subMap(loc, mIndex.lastKey() + 1);
	    if (sub == null || sub.isEmpty()) {
	      return;
	    }
	    Iterator<Long> iter = sub.keySet().iterator();
	    List<BlockElement> eles = new ArrayList<BlockElement>();
	    Set<Long> keys = new HashSet<Long>();
	    while (iter.hasNext()) {
	      Long key = iter.next();
	      BlockElement blk = sub.get(key);
	      if(expanding) {
	    	  blk.adjustLocation(ele.getExpandedSize());  
	      }else {
	    	  blk.adjustLocation(-ele.getExpandedSize());
	      }
	      keys.add(key);
	      eles.add(blk);
	    }
	    this.removeIndex(keys);
	    for (BlockElement blk : eles) {
	      blk.resetFuncs();
	      mIndex.put(blk.getUniLocation(), blk);
	      mData.add(blk);
	    }

  }

  protected synchronized void removeIndex(Set<Long> keys){
	    // The full index is walked with its own iterator so entries can be removed in place; each
	    // matching element is also removed from mData by equality.
	    Iterator<Map.Entry<Long,BlockElement>> it = mIndex.entrySet().iterator();
	    while(it.hasNext()) {
	    	Map.Entry<Long,BlockElement> item = it.next();
	    	Long key = item.getKey();	
		    if(keys.contains(key)) {
		    	mData.remove(item.getValue());
		    	it.remove();
		    }
	    }
  }
  
  /**
   * 比如显示双层带头表的 第一层表头 则需要将之前的所有内容下移，再将此表添加到第0 层
   * 
   * @param be 表头元素
   */
  public void expandTopLineBlock(BlockElement be) {
    // A snapshot is taken before clearing because the addDataElement calls below rebuild mData;
    // each of those calls also fires a change event.
    List<BlockElement> tempData = new ArrayList<BlockElement>(mData);
    mData.clear();
    // mMaxWidth and mMaxHeight are not reset, so they still reflect the old elements.
    mIndex.clear();
    addDataElement(be);
    for (BlockElement ele : tempData) {
      Point oldLocation = ele.getLocation();
      // Each element moves down by the header's y plus its height plus 10; a header at y 0 with a
      // height of 30 pushes every element down by 40.
      ele.setLocation(new Point(oldLocation.x, oldLocation.y + be.getLocation().y + be.getBlockArea().height + 10));
      ele.resetFuncs();
      addDataElement(ele);
    }

  }
  

  /** 清除数据 */
  public void clearData() {
    mData.clear();
    mIndex.clear();
    // -1 means no element has been measured yet.
    mMaxWidth = -1;
    mMaxHeight = -1;
  }

  protected EventListenerList listenerList = new EventListenerList();
  protected transient ChangeEvent changeEvent;

  public void addChangeListener(ChangeListener l) {
    listenerList.add(ChangeListener.class, l);
  }

  public void removeChangeListener(ChangeListener l) {
    listenerList.remove(ChangeListener.class, l);

  }

  /**
   * Returns an array of all the <code>ChangeListener</code>s added to this
   * model with <code>addChangeListener</code>.
   * 
   * @return all of the <code>ChangeListener</code>s added, or an empty
   *         array if no listeners have been added
   */
  public ChangeListener[] getChangeListeners() {
    return listenerList.getListeners(ChangeListener.class);
  }

  /**
   * Notifies all registered listeners that a <code>ChangeEvent</code> has occured on this model. Called when the underlying data has
   * changed.
   */
  protected void fireStateChanged() {
    Object[] listeners = listenerList.getListenerList();
    // The listener array stores class and listener pairs, so the loop steps by two from the end
    // and notifies the most recently added listener first; a single ChangeEvent is created lazily
    // and reused for every later notification.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ChangeListener.class) {
        if (changeEvent == null) {
          changeEvent = new ChangeEvent(this);
        }
        ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
      }
    }
  }

}
