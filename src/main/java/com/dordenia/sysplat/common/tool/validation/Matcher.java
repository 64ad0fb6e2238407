package com.dordenia.sysplat.common.tool.validation;

/**
 * 规则执行.
 * <p/>
 * 校验正则表达式执行.
 */
public interface Matcher<T>
{
    /**
     * 判断是否满足规则
     *
     * @param t
     * @return
     */
    public boolean matches(T t);

    /**
     * 规则的键.
     *
     * @return
     */
    public String getName();

    /**
     * 规则的错误描述.
     *
     * @return
     */
    public String getErrorMsg();
}
