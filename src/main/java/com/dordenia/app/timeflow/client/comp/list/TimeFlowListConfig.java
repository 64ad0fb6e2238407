/*
 * Holds a list's display settings, all fixed at construction except the comparator: which cell
 * function buttons appear and in what order, whether the check button is shown, the application
 * type, and the sort comparator. FunctionEnum names the button kinds, including None, and
 * ApplyEnum names the kinds of list a config can apply to.
 */
package com.dordenia.app.timeflow.client.comp.list;

import java.util.Comparator;

/**
 * List 的显示配置
 *
 */
public class TimeFlowListConfig {

    //用于Iconlist的Cell功能按钮
    //列表上的按钮显示顺序采用数组顺序
    private FunctionEnum functions[];

    //是否启用Iconlist的CheckButton
    private boolean showCheck;

    //应用类型
    private ApplyEnum applyType;

    //排序
    private Comparator comparator;

    /**
     * Nested enums are implicitly static, so the explicit static keyword here has the same effect
     * as ApplyEnum's plain declaration.
     */
    public static enum FunctionEnum {
        /**
         * 锁定
         */
        Anchor,

        /**
         * 删除
         */
        Delete,

        /**
         * 分享
         */
        Share,

        /**
         * 沟通、公告
         */
        Talk,

        /**
         * 快速编辑
         */
        Quickdo,

        /**
         * 更多 ----（分享、复制）二级菜单
         */
        More,

        /**
         * 无
         */
        None

    }

    /**
     * @desc 应用类型枚举
     */
    public enum ApplyEnum {
        /**
         * 备忘录
         */
        Mark,
        /**
         * 未来提醒
         */
        Future,
        /**
         * 搜索
         */
        Search,
        /**
         * 未处理
         */
        Untreated,
        /**
         * 同步失败
         */
        Syncfail,
    }

    /**
     * The array and the comparator are stored by reference, so later changes to the caller's array
     * show through getFunctions.
     */
    public TimeFlowListConfig(FunctionEnum[] functions, boolean showCheck, ApplyEnum applyType, Comparator comparator) {
        this.functions = functions;
        this.showCheck = showCheck;
        this.applyType = applyType;
        this.comparator = comparator;
    }

    public ApplyEnum getApplyType() {
        return applyType;
    }


    /**
     * Returns the stored array itself, so writing into it changes the configured buttons and their
     * order.
     */
    public FunctionEnum[] getFunctions() {
        return functions;
    }

    public boolean isShowCheck() {
        return showCheck;
    }

    /**
     * No null check is made; whatever was passed in, including null, is returned.
     */
    public Comparator getComparator() {
        return comparator;
    }

    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }

}
