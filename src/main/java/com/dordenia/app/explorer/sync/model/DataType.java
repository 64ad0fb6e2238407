/*
 * Maps each kind of synchronised entity to a numeric string code and back, with UNKNOWN as the
 * fallback for codes that match no constant.
 */
package com.dordenia.app.explorer.sync.model;

/**
 * 更新记录表中的数据类型 定义了各种实体类的类型字符串描述
 */
public enum DataType
{
    /** 遇到其他未知类型 */
    UNKNOWN("-1"), /** (小)节点类 */
    NODE("1"), /** 信息实体类 */
    INFOPIECE("2"), /** 组类 */
    GROUP("3"), /** 组与信息关联记录表 */
    INFO_GROUP("4"), /** 非规范信息表 */
    INFO_UNSTRUCT("5"), /** 信息关联表 */
    INFO_RELATION("6"), /** 信息批注表 */
    INFO_ANNOTATION("7"), /** 使用纪录表 */
    INFO_USERECORD("8"), /** 组与组的关联表 */
    GROUP_NODE("9"),
    INFO_NODE("10"),
    NODE_ENABLE("11"),
    NODE_SYNC("12"),
    GROUP_SORT("13");

    private String value;

    private DataType(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Changes the code of a shared enum constant for every user of it in the process.
     */
    public void setValue(String value) {

        this.value = value;
    }

    /**
     * 通过设置的字符表示获取类型枚举常量，未匹配时返回UNKNOWN并将其值设为传入值
     *
     * @param value
     *            数据类型
     * @return DataType数据类型枚举值
     */
    public static DataType getByValue(String value)
    {
        for (DataType dataType : DataType.values())
        {
            // The null check skips UNKNOWN once it has been given a null code by an earlier
            // lookup.
            if (dataType.value != null && dataType.value.equals(value))
            {
                return dataType;
            }
        }
        // An unmatched input, such as "42" or null, is stored on the single UNKNOWN constant, so
        // UNKNOWN.getValue() then reports the last unmatched code, and a later lookup of "42"
        // matches UNKNOWN in the loop above.
        UNKNOWN.setValue(value);
        return UNKNOWN;
    }

}
