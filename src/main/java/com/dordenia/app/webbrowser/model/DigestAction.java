package com.dordenia.app.webbrowser.model;

/**
 * ClassName: DigestAction.java Function: 截图操作枚举
 */
public enum DigestAction {
    /**
     * NOTHING is the action a new DigestModel starts with.
     */
    NOTHING,// 空
    // general operation
    CONTROL,// 控制区域移动
    CUT,// 操作区域内移动选择区域 绘制新区域
    MOVE,// 操作区域内移动选择区域
    // resize operation
    N_RESIZE,// north resize
    E_RESIZE,// east resize
    S_RESIZE,// south resize
    W_RESIZE,// west resize
    NW_RESIZE,// north west resize
    NE_RESIZE,// north east resize
    SE_RESIZE,// south east resize
    SW_RESIZE,// south west resize
    // zoom operation
    ZOOMIN, // zoom in 放大
    ZOOMOUT, // 缩小
    // draw operation
    PENCIL,// 铅笔
    BRUSH,// 刷子
    DRAW_LINE,// 画直线
    DRAW_DOT_LINE,// 画虚线
    DRAW_RECTANGLE,// 画矩形
    DRAW_SQUARE,// 画正方形
    DRAW_ROUNDRECTANGLE,// 画圆角矩形
    DRAW_CIRCLE,// 画圆形
    DRAW_ELLIPSE,// 画椭圆
    DRAW_POLYGON,// 画多边形
    DRAW_TEXT,// 文字
    DRAW_ARROW,// 箭头
    DRAW_FILTER,// 马赛克
    SAVE
}
