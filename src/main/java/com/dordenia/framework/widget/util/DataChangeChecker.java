/*
 * Lets the framework ask a view whether it has data to submit.
 */
package com.dordenia.framework.widget.util;

/**
 * 对于可能含有文档数据需要递交的视图应继承此接口,保存时，
 * 外层容器框架会调用实现类的 <code>isDataChanged</code>
 *  方法确定是否递交数据 
 * 
 */
public interface DataChangeChecker {
    public boolean isDataChanged();
}
