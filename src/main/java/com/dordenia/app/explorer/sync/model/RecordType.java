/*
 * Maps each record type to the fixed integer stored for it, and back again through getByValue.
 */
package com.dordenia.app.explorer.sync.model;

/**
 * 更新记录表中的记录类型（explorer.sync_updrecord.recordtype）：1 新增，2 修改，3 删除，4 移入回收站
 */
public enum RecordType
{
    ADD(1),
    UPDATE(2),
    DELETE(3),
    TRASHED(4);

    private int value;

    private RecordType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * 由记录中的数值取得记录类型，未知数值返回null
     */
    public static RecordType getByValue(int value)
    {
        // Scans the constants in order. Value 3 returns DELETE, while 0 or 5 matches nothing and
        // falls through to null.
        for (RecordType type : values())
        {
            if (type.value == value)
            {
                return type;
            }
        }
        return null;
    }
}
