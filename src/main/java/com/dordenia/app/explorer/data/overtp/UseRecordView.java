/*
 * Mutable view of one usage record: ids, a record type and system call enum, sender and receiver
 * person and organization, share channel, apply event and process, two format codes and two
 * timestamps. Each getter returns its field as stored and each setter overwrites it without
 * checks, so the class only carries data between whatever fills and reads it.
 */
package com.dordenia.app.explorer.data.overtp;

import com.dordenia.app.explorer.data.constant.SysCallType;
import com.dordenia.app.explorer.data.constant.UserecordType;

import java.util.Date;

public class UseRecordView {
	/**
	 * sno and tpid are primitives, so an unset value reads as 0 rather than null.
	 */
	private int sno;
	private String dataid;
	private String infoid;
	private int tpid;
	private UserecordType type;
	private SysCallType syscall;
	private String fromPerson;
	private String fromOrganization;
	private String toPerson;
	private String toOrganization;
	private String sharechannel;
	private String applyevent;
	private String applyproc;
	/**
	 * Unlike sno and tpid, the two format codes are Integer, so null can mark an unset value.
	 */
	private Integer useFormat;
	private Integer shareFormat;
	/**
	 * Both Date fields hold the caller's object itself; changing that Date later changes this
	 * record too.
	 */
	private Date labeltime;
	private Date createtime;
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
	public Date getCreatetime() {
		return createtime;
	}
	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
	public String getDataid() {
		return dataid;
	}
	public void setDataid(String dataid) {
		this.dataid = dataid;
	}
	public String getFromOrganization() {
		return fromOrganization;
	}
	public void setFromOrganization(String fromOrganization) {
		this.fromOrganization = fromOrganization;
	}
	public String getFromPerson() {
		return fromPerson;
	}
	public void setFromPerson(String fromPerson) {
		this.fromPerson = fromPerson;
	}
	public String getInfoid() {
		return infoid;
	}
	public void setInfoid(String infoid) {
		this.infoid = infoid;
	}
	public Date getLabeltime() {
		return labeltime;
	}
	public void setLabeltime(Date labeltime) {
		this.labeltime = labeltime;
	}
	public Integer getShareFormat() {
		return shareFormat;
	}
	/**
	 * The parameter name differs, but the value goes to shareFormat, the field getShareFormat
	 * returns.
	 */
	public void setShareFormat(Integer checkFormat) {
		this.shareFormat = checkFormat;
	}
	public String getSharechannel() {
		return sharechannel;
	}
	public void setSharechannel(String sharechannel) {
		this.sharechannel = sharechannel;
	}
	public int getSno() {
		return sno;
	}
	public void setSno(int sno) {
		this.sno = sno;
	}
	public SysCallType getSyscall() {
		return syscall;
	}
	public void setSyscall(SysCallType syscall) {
		this.syscall = syscall;
	}
	public String getToOrganization() {
		return toOrganization;
	}
	public void setToOrganization(String toOrganization) {
		this.toOrganization = toOrganization;
	}
	public String getToPerson() {
		return toPerson;
	}
	public void setToPerson(String toPerson) {
		this.toPerson = toPerson;
	}
	public int getTpid() {
		return tpid;
	}
	public void setTpid(int tpid) {
		this.tpid = tpid;
	}
	public UserecordType getType() {
		return type;
	}
	public void setType(UserecordType type) {
		this.type = type;
	}
	public Integer getUseFormat() {
		return useFormat;
	}
	/**
	 * Stores the argument into useFormat, read back by getUseFormat.
	 */
	public void setUseFormat(Integer usageFormat) {
		this.useFormat = usageFormat;
	}
}
