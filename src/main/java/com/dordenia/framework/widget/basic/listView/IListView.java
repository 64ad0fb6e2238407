/*
 * Contract for a list view that shows rows of data in table or icon layouts, optionally grouped.
 * Its constants name the view types, the group modes that DetailTablelModel compares against, the
 * popup menu areas and the sort directions. Its methods add, update and delete rows by index and
 * report selection and changed data. They also rebuild columns and register listeners.
 */
package com.dordenia.framework.widget.basic.listView;

import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;

import java.awt.event.KeyListener;
import java.util.List;

public interface IListView {

    //view type constant 视图大小
    public final static int ListView_table = 0;
    public final static int ListView_icon_small = 10;
    public final static int ListView_icon_middle = 11;
    public final static int ListView_icon_big = 12;
    public final static int ListView_icon_bigp1 = 13;

    //view group type 视图的分组类型（none/standard/simple）
    public final static int GROUP_NONE = 100;
    public final static int GROUP_STANDARD = 101;
    public final static int GROUP_SIMPLE = 102;

    /**
     * popup menu type
     */
    public final static int BLANK_MENU = 200;//鼠标右键空白区域
    public final static int CONTENT_MENU = 201;//鼠标右键内容区域

    /**
     * Direction codes for the _sortType argument of sortView.
     */
    public final static int SORT_ASCENDING = 300; //排序类型-升序

    public final static int SORT_DESCENDING = 301; //排序类型-降序



    public  void addIsListViewListener(IsListViewListener _listener);

    public  void removeIsListViewListener(IsListViewListener _listener);

    /**
     * Hands the given event to the listeners added through addIsListViewListener.
     */
    public  void fireListViewClicked(IsListViewEvent _ede);

    /**
     * 添加一条数据，自动刷新一次视图
     * @param _data
     */
    public  void addViewData(Object _data);

    /**
     * 更新一个视图数据，自动刷新一次视图
     * @param _data
     * @param _rowIndex 数据索引
     */
    public  void updateViewData(Object _data,int _rowIndex);

    /**
     * 更新一个元素数据，自动刷新一次视图
     * @param _data
     * @param _rowIndex 数据索引
     * @param _field 字段
     */
    public  void updateViewData(Object _data,int _rowIndex,String _field);
    /**
     * 删除一个视图数据
     * @param _rowIndex 数据索引
     */
    public  void deleteViewData(int _rowIndex);


    /**
     * 获取选中的数据
     */
    public  List getSelectedItems();

    /**
     * 获取选中菜单类型
     */
    public  int getPopuMenuType();

    /**
     * 清空当前选中项
     */
    public  void clearSelection();

    /**
     * 视图排序
     */
    public  void sortView(String _colName,int _sortType);

    /**
     * 设置数据处理对象
     * @param _handler
     */
    public  void setViewDataHandler(IViewDataHandler _handler);

    /**
     * 获取所有已经被修改的数据
     */
    public  BasicViewData[] getChangedViewDatas();

    public  void clearDatas();
    public  void clearStructure();
    /**
     * _colList gives the new column set after clearStructure has removed the old one.
     */
    public  void reBuildStructure(List _colList);
    public  void setMultiChoose(boolean _multiChoose);

    public  void addKeyListener(KeyListener _listener);
    public  void removeKeyListener(KeyListener _listener);

}
