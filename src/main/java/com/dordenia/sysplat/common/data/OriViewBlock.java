package com.dordenia.sysplat.common.data;

/**
 * 视图块：OriViewItem 按路径保存的一块展现数据
 */
public class OriViewBlock {
}
