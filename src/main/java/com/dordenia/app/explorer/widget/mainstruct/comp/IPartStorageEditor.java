package com.dordenia.app.explorer.widget.mainstruct.comp;

/**
 * 部分存储编辑器的标识接口，不含任何方法
 */
public interface IPartStorageEditor {


}
