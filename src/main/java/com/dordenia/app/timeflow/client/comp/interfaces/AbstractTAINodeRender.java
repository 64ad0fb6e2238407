package com.dordenia.app.timeflow.client.comp.interfaces;

import java.awt.Graphics2D;

/**
 * 时间段节点渲染基类
 *
 */
public abstract class AbstractTAINodeRender {

    /**
     * @param node 渲染的时间段矩形
     * @param gtd  渲染环境
     * @param isRelativeDraw
     */
    public abstract void draw(OTimeAreaINode node, Graphics2D gtd,
                              boolean isRelativeDraw);

    /**
     * 扩展渲染效果
     *
     * @param node
     * @param gtd
     * @param isRelativeDraw
     */
    public void drawEx(OTimeAreaINode node, Graphics2D gtd, boolean isRelativeDraw) {

    }

    /**
     * 动画尺寸
     */
    public abstract void setAnimationScale(float animationScale);
}
