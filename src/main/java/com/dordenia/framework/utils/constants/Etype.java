package com.dordenia.framework.utils.constants;

/**
 * 常量类型
 */
public class Etype{

  /**
   * 外壳支持的分辨率控制
   */
  public enum Level{
    /**
     * BIG is read from the "large" resource folders.
     */
    BIG,     // 大分辨率
    NORMAL,  // 普通分辨率
    SMALL;   // 小分辨率
  }

}
