package com.dordenia.tool.image.constants;

import com.dordenia.framework.utils.UIAdapterUtil;

/**
 *
 * 图片查看常量数据存放类<br>
 * <p>
 * File：ImageHelper.java<br>
 * </p>
 *
 */

public class ImageHelper {
    // ----------------- 参数 --------------------------
    /**
     * 传递参数打开路径
     */
    public static final String PARAM_PATH = "path";
    /**
     * id
     */
    public static final String PARAM_INDEX = "id";

    /**
     * 图片查看的操作
     */
    public final static String OPERATE_OPEN = "open";
    /**
     * 图片删除
     */
    public final static String OPERATE_DELETE = "delete";
    /**
     * 图片的格式
     */
    public final static String IMAGE_FORMAT = "jpeg,png,jpg,gif,bmp,heic";

    // --------------------- Model常量--------------
    /**
     * 单张增加
     */
    public static final int ADD_DEFAULT = 10;
    /**
     * 复制增加
     */
    public static final int ADD_COPY = 20;
    /**
     * 流转增加
     */
    public static final int ADD_TRANSFER = 30;
    /**
     * 正常可用
     */
    public static final int DATA_NORMAL = 0;
    /**
     * 数据不支持
     */
    public static final int DATA_UNSUPPORT = 1;
    /**
     * 未知错误
     */
    public static final int DATA_ERROR = 2;
    /**
     * 加密的图片
     */
    public static final int DATA_ENCRYPTED = 3;
    /**
     * 没有数据
     */
    public static final int DATA_NO_EXISTS = 4;

    // ------ 图片查看 操作指令的常量 ------------

    /**
     * 显示最佳状态
     */
    public static final String CMD_BEST = "best";
    /**
     * 显示原大小
     */
    public static final String CMD_REAL = "real";
    /**
     * 放大
     */
    public static final String CMD_ZOOMIN = "zoomin";
    /**
     * 缩小
     */
    public static final String CMD_ZOOMOUT = "zoomout";
    /**
     * 旋转
     */
    public static final String CMD_ROTATE = "rotate";
    /**
     * 复制
     */
    public static final String CMD_COPY = "copy";
    /**
     * 全屏
     */
    public static final String CMD_FULL = "full";
    /**
     * 退出全屏
     */
    public static final String CMD_EXITFULL = "exitfull";
    /**
     * 下一张
     */
    public static final String CMD_NEXT = "next";
    /**
     * 前一张
     */
    public static final String CMD_PREV = "prev";

    /**
     * 获取Label的数据
     */
    public static final UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * 内存不足提示信息
     */
    public static final String OUT_MEMORY_TIP = adapter.getLocalString("Out_Memory_Fail");

    /**
     * 图片打开失败信息提示
     */
    public static final String UNKNOWN_TIP = adapter.getLocalString("Image_Open_Fail");

}
