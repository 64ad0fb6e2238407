/*
 * Marks whether a FileItem comes from the local file system or a device.
 */
package com.dordenia.framework.widget.basic.data;

/**
 * 数据源类型：包括系统LocalDir和Phone
 */
public enum DataSource {
    System, Phone
}
