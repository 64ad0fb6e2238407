/*
 * Holds the default recycle-bin ability code as a shared string constant.
 */
package com.dordenia.app.explorer.data.constant;

public interface AccessConstants {

    /**
     * 默认回收站code
     */
    String ABILITY_RECYCLEBIN_DEFAULT = "003001001";

}
