package com.dordenia.app.explorer.data.constant;

/**
 *   素材处理类型：1 复制，2 重命名，3 覆盖，4 合并到成组信息，5 创建新版本，6 忽略
 */
public enum InfoResolutionType {

    /**
     * Codes 1 to 6 follow the order given in the type comment.
     */
    COPY(1),
    RENAME(2),
    COVER(3),
    MERGE2GROUP(4),
    VERSION(5),
    IGNORE(6);

    private int code;
    InfoResolutionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
