/*
 * Carries a small record for picking an information item: its id, title, node, serial number,
 * version, group ids, a date format and a sort number. It works out the item's kind from its group
 * ids in the same way as InfoSnippet and returns shallow copies of itself.
 */
package com.dordenia.app.explorer.data.entity;

import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.platform.util.log.OriLog;

public class InfoSelect implements Cloneable {
	
	private String infoid;
	
	//标题
	private String localtitle; 
	
	//节点ID
	private String nodeid;
	
	//序列组No
	private int serialno;
	
	//版本
	private String version;
	
	//系列组ID
	private String serGroupId;
	
	//版本组ID
	private String verGroupId;
	
	//日期格式
	private String dformat;
	
	//排序号
	private int sortnum;
	
	/**
	 * Not read by getInfoType, which works out the kind from serGroupId and verGroupId.
	 */
	private InfoType infoType;
	

	public String getInfoid() {
		return infoid;
	}

	public void setInfoid(String infoid) {
		this.infoid = infoid;
	}

	public String getLocaltitle() {
		return localtitle;
	}

	public void setLocaltitle(String localtitle) {
		this.localtitle = localtitle;
	}

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public int getSerialno() {
		return serialno;
	}

	public void setSerialno(int serialno) {
		this.serialno = serialno;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getSerGroupId() {
		return serGroupId;
	}

	public void setSerGroupId(String serGroupId) {
		this.serGroupId = serGroupId;
	}

	public String getVerGroupId() {
		return verGroupId;
	}

	public void setVerGroupId(String verGroupId) {
		this.verGroupId = verGroupId;
	}

	public String getDformat() {
		return dformat;
	}

	public void setDformat(String dformat) {
		this.dformat = dformat;
	}

	public int getSortnum() {
		return sortnum;
	}

	public void setSortnum(int sortnum) {
		this.sortnum = sortnum;
	}
	
	/**
	 * The serial group id wins over the version group id, and a null or empty id counts as unset,
	 * so verGroupId alone gives GROUP_VERSION and neither id gives SINGLE.
	 */
	public InfoType getInfoType(){
		if(serGroupId!=null && !serGroupId.isEmpty()){
			return InfoType.GROUP_SERIAL;
		}else if(verGroupId!=null && !verGroupId.isEmpty()){
			return InfoType.GROUP_VERSION;
		}
		else{
			return InfoType.SINGLE;			
		}
	}
	
	/**
	 * A shallow copy is enough here, since every field is a String, an int or an enum, and none of
	 * these can be changed in place.
	 */
	@Override
	public Object clone() {
		InfoSelect ret = null;
        try {
        	ret = (InfoSelect) super.clone();
        } catch (CloneNotSupportedException e) {
        	// This cannot fire, since the class implements Cloneable; if it did, the stack trace
        	// would be logged and null returned.
        	OriLog.getLogger(this.getClass()).error(OriLog.logStack(e));
        }
        return ret;
	}
}
