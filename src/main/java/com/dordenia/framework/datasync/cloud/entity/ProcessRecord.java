package com.dordenia.framework.datasync.cloud.entity;

/**
 * 正在处理的同步记录
 */
public class ProcessRecord extends BaseRecord
{
}
