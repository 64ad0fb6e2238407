package com.dordenia.framework.datasync.cloud.entity;

/**
 * 处理失败实体
 */
public class FailRecord extends BaseRecord {
}
