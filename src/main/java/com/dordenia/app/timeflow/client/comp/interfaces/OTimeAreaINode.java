/*
 * Contract for a node placed on the time area: pixel position and size, title, start and end
 * dates, id, priority, and flags for visibility, dragging, hover and press, plus a
 * NodeDisplayType. AnimationGlassPane reads getLocation and isVisible and moves nodes through
 * setLocation. TAINController.doModifyToDo takes a node, and TAINDataLoader returns lists of
 * nodes.
 */
package com.dordenia.app.timeflow.client.comp.interfaces;

import java.awt.Point;
import java.util.Date;

/**
 * Raw Comparable, so compareTo takes Object and implementations decide the order;
 * AnimationGlassPane sorts node lists with Collections.sort through it.
 */
public interface OTimeAreaINode extends Comparable {

    enum NodeDisplayType {
        //不展现
        NONE,
        //在向后移动的瞬间重绘
        PAST_ANCHOR_NODE,
        //在向前移动的瞬间重绘
        FUTURE_ANCHOR_NODE,
        //当前视觉位置展现
        CURRENT_VIEW_NODE
    }

    /**
     * 获取节点的位置
     */
    public Point getLocation();

    /**
     * 固定节点位置
     *
     * @param x
     * @param y
     */
    public void setLocation(int x, int y);

    /**
     * 设置TF节点矩形的尺寸
     *
     * @param width
     * @param height
     */
    public void setSize(int width, int height);

    /**
     * 获取节点的高度
     */
    public int getHeight();

    /**
     * 获取节点的宽度
     */
    public int getWidth();

    /**
     * 获取节点的标题
     */
    public String getTitle();

    /**
     * 赋值节点的标题
     *
     * @param title
     */
    public void setTitle(String title);

    /**
     * 获取节点的开始时间
     */
    public Date getStartDate();

    /**
     * 设置TF节点矩形的开始时间
     */
    void setStartDate(Date date);

    /**
     * 获取节点的结束时间
     */
    public Date getEndDate();

    /**
     * 设置TF节点矩形的结束时间
     */
    void setEndDate(Date date);

    /***获取该节点的系统标识**/
    public String getId();

    /**
     * Pairs with getId; no format for the id is enforced here.
     */
    void setId(String id);

    /**
     * 对nodebarRect可见性的设置
     */
    public boolean isVisible();

    /**
     * Pairs with isVisible, which AnimationGlassPane checks before handling a node.
     */
    public void setVisible(boolean visible);

    /**
     * 对nodebarRect可拖动性的设置
     */
    public boolean isDraggable();

    /**
     * Pairs with isDraggable.
     */
    public void setDraggable(boolean draggable);

    /**
     * 获取节点优先级
     */
    public String getPriority();

    /**
     * Priority is a free-form String, not a number or an enum.
     */
    void setPriority(String priority);

    /**
     * 节点是否处于hover状态
     */
    public boolean isHover();

    /**
     * 节点遭遇的hover状态的设置
     */
    public void setHover(boolean hover);

    /**
     * 节点是否处于鼠标按压
     */
    public boolean isPressed();

    /**
     * 节点遭遇的鼠标按压的设置
     */
    public void setPressed(boolean pressed);

    /**
     * 节点特殊展现的设置
     */
    void setNodeDisplayType(NodeDisplayType nodeDisplayType);

    /**
     * 节点特殊展现的属性
     */
    NodeDisplayType getNodeDisplayType();
}
