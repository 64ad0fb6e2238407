package com.dordenia.app.explorer.data.entity;

import com.dordenia.app.explorer.data.constant.SysCallType;
import com.dordenia.app.explorer.data.constant.UserecordType;

import java.util.Date;

/**
 *	名称：使用记录表单
 */
public class UseRecord implements Cloneable {

    /**
     * 使用记录ID号
     */
    private String id;

    /**
     * 文件ID号
     */
    private String dataid;
    /**
     * 申请事件ID
     */
    private String applyevent;
    /**
     * 申请流程ID
     */
    private String applyproc;
    /**
     * 信息ID
     */
    private String isid;

    /**
     * 使用class
     */
    private String usetype;
    /**
     * 使用ID
     */
    private String useid;
    /**
     * 使用应用
     */
    private String useapp;

    /**
     * 记录类型
     */
    private UserecordType type;

    /**
     * 经办人姓名
     */
    private String personname;

    /**
     * 目标用户姓名
     */
    private String destpersonname;

    /**
     * 目标机构
     */
    private String destorganization;

    /**
     * 记录时间
     */
    private Date labeltime;

    /**
     * 系统调用类型;
     */
    private SysCallType syscall;

    /**
     * 使用文件格式;
     */
    private Integer useFormat;

    /**
     * 共享渠道
     */
    private String sharechannel;

    /**
     * 处理标志;
     */
    private boolean processmark;

    /**
     * @return the dataid
     */
    public String getDataid() {
        return dataid;
    }

    /**
     * @param dataid the dataid to set
     */
    public void setDataid(String dataid) {
        this.dataid = dataid;
    }

    /**
     * Plain accessor; applyevent and applyproc have no default and stay null until set.
     */
    public String getApplyevent() {
        return applyevent;
    }

    public void setApplyevent(String applyevent) {
        this.applyevent = applyevent;
    }

    public String getApplyproc() {
        return applyproc;
    }

    public void setApplyproc(String applyproc) {
        this.applyproc = applyproc;
    }

    /**
     * @return the useFormat
     */
    public Integer getUseFormat() {
        // May return null when never set, so unboxing the result into an int throws
        // NullPointerException.
        return useFormat;
    }

    /**
     * @param useFormat the useFormat to set
     */
    public void setUseFormat(Integer useFormat) {
        this.useFormat = useFormat;
    }

    /**
     * @return the destpersonname
     */
    public String getDestpersonname() {
        return destpersonname;
    }

    /**
     * @param destpersonname the destpersonname to set
     */
    public void setDestpersonname(String destpersonname) {
        this.destpersonname = destpersonname;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the isid
     */
    public String getIsid() {
        return isid;
    }

    /**
     * @param isid the isid to set
     */
    public void setIsid(String isid) {
        this.isid = isid;
    }

    /**
     * @return the labeltime
     */
    public Date getLabeltime() {
        // Returns the stored Date itself, so a caller that mutates it changes this record's label
        // time.
        return labeltime;
    }

    /**
     * @param labeltime the labeltime to set
     */
    public void setLabeltime(Date labeltime) {
        this.labeltime = labeltime;
    }

    /**
     * @return the personname
     */
    public String getPersonname() {
        return personname;
    }

    /**
     * @param personname the personname to set
     */
    public void setPersonname(String personname) {
        this.personname = personname;
    }

    /**
     * @return the processmark
     */
    public boolean isProcessmark() {
        // Defaults to false until setProcessmark(true) is called.
        return processmark;
    }

    /**
     * @param processmark the processmark to set
     */
    public void setProcessmark(boolean processmark) {
        this.processmark = processmark;
    }

    /**
     * @return the sharechannel
     */
    public String getSharechannel() {
        return sharechannel;
    }

    /**
     * @param sharechannel the sharechannel to set
     */
    public void setSharechannel(String sharechannel) {
        this.sharechannel = sharechannel;
    }

    /**
     * @return the syscall
     */
    public SysCallType getSyscall() {
        return syscall;
    }

    /**
     * @param syscall the syscall to set
     */
    public void setSyscall(SysCallType syscall) {
        this.syscall = syscall;
    }

    /**
     * @return the type
     */
    public UserecordType getType() {
        // Has no default, unlike TravelRecord's status, so it is null until setType is called.
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(UserecordType type) {
        this.type = type;
    }

    /**
     * @return the useapp
     */
    public String getUseapp() {
        return useapp;
    }

    /**
     * @param useapp the useapp to set
     */
    public void setUseapp(String useapp) {
        this.useapp = useapp;
    }

    /**
     * @return the useid
     */
    public String getUseid() {
        return useid;
    }

    /**
     * @param useid the useid to set
     */
    public void setUseid(String useid) {
        this.useid = useid;
    }

    /**
     * @return the usetype
     */
    public String getUsetype() {
        return usetype;
    }

    /**
     * @param usetype the usetype to set
     */
    public void setUsetype(String usetype) {
        this.usetype = usetype;
    }

    /**
     * @return the destorganization
     */
    public String getDestorganization() {
        return destorganization;
    }

    /**
     * @param destorganization the destorganization to set
     */
    public void setDestorganization(String destorganization) {
        this.destorganization = destorganization;
    }

    /**
     * Shallow copy via Object.clone(): labeltime is shared between the copies. Strings, enums and
     * the Integer are immutable, so sharing them is harmless. This class is Cloneable but not
     * Serializable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
