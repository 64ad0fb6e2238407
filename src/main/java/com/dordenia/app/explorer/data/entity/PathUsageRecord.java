/*
 * Plain bean for one usage record of a path. It stores ids, a node id, a full name, the path and
 * its type, first and last use times and a use count. Each field is set and read through its own
 * accessor, with no checks or computed values.
 */
package com.dordenia.app.explorer.data.entity;

import java.util.Date;

/**
 * 文件路径使用记录统计表
 *
 */
public class PathUsageRecord {

    private String id;
    private String nodeid;
    private String fullname;
    //文件路径
    private String path;
    //最后使用时间
    private Date lastUseTime;
    //第一次使用时间
    private Date firstUseTime;
    //使用次数
    private Integer usageCount;
    //文件路径类型
    private String pathType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns the stored Date object itself, so calling setTime on it changes this record too.
     */
    public Date getLastUseTime() {
        return lastUseTime;
    }

    public void setLastUseTime(Date lastUseTime) {
        this.lastUseTime = lastUseTime;
    }

    public Date getFirstUseTime() {
        return firstUseTime;
    }

    public void setFirstUseTime(Date firstUseTime) {
        this.firstUseTime = firstUseTime;
    }

    /**
     * Integer rather than int, so it stays null until set. Unboxing that null into an int throws
     * NullPointerException.
     */
    public Integer getUsageCount() {
        return usageCount;
    }

    public void setUsageCount(Integer usageCount) {
        this.usageCount = usageCount;
    }

    public String getPathType() {
        return pathType;
    }

    public void setPathType(String pathType) {
        this.pathType = pathType;
    }

    public String getNodeid() {
        return nodeid;
    }

    public void setNodeid(String nodeid) {
        this.nodeid = nodeid;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }
}
