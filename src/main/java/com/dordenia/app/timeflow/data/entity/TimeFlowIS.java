/*
 * Entity for one info snippet in the time flow. It holds ids tying it to its pips item and time
 * card, a type, start and end times, titles, a category, an address, the data-source fields, a
 * calendar code, two flags and the raw origin JSON. It has no behaviour beyond getters and
 * setters, and LDataConverter.transTimeFlowIS reads every one of its eighteen fields into a flat
 * JSON row.
 */
package com.dordenia.app.timeflow.data.entity;

import com.dordenia.platform.json.JSONObject;

import java.util.Date;

/**
 * 1.IS (Info Snippet), 原子性Info单元(timeflowIS) 
 * 说明：是原先时刻流的最小Info单元，也是时刻卡的主要属性，相对稳定，一般以切分前的输入为准
 * 来源：切分时主要的考虑对象，切分的输入
 * 规则：最小原子单元Info，标题及信息之间为语义的解析式关系
 */
public class TimeFlowIS {
	
//	tpid（timeflowpips id）
	private String id;
//	(time cards id)时刻卡Id
	private String tpid;
//	(.timeflowIS id)
	private String isid;
//	PIPS Id
	private String pipsid;
//	类型 0：单次 1：连继和：
	private int type=-1;
//	开始时间
	private Date starttime;
//	结束时间
	private Date endtime;
//	生成的标题 继承于InfoSnippet
	private String inhertitle;
	//	title 继承于InfoSnippet
	private String title;
//	数据分类：如出差/聚会
	private String infocat;
//	地点
	private String labeladdress;
//	是否为过去时刻 不放数据库，但是取出的时候需要设置
	private boolean isPastAnchor;
//	类型包括通话、短信、邮箱、pim等，是个int enum型，放在数据库中）
//	允许一个数据源对应多个接口，如邮箱：type-1；target(1)：qq邮箱，(2)网易邮箱，(3)新浪邮箱；一旦向服务器发起请求，则target号不再改变
	private int srcType;
//	地址，old：targetNo（多填写信息的手机号，比如来电和去电）
	private String srcChannel; 
//	数据源提供方
	private String source; 
	//	历法(暂时只包含 阳历‘’,阴历‘l’)
	private String calendarType;
	/**
	 * Defaults to false like any boolean field, so a snippet is not a main card unless set.
	 */
	private boolean isMainCard;//主时刻
	//	原始数据
	private JSONObject origin;
	
	/**
	 * Serialized unchanged under "calendartype"; it is a free string code, not an enum, so nothing
	 * checks its value.
	 */
	public String getCalendarType() {
		return calendarType;
	}
	public void setCalendarType(String calendarType) {
		this.calendarType = calendarType;
	}
	public Date getEndtime() {
		return endtime;
	}
	public void setEndtime(Date endtime) {
		this.endtime = endtime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getInfocat() {
		return infocat;
	}
	public void setInfocat(String infocat) {
		this.infocat = infocat;
	}
	public String getInhertitle() {
		return inhertitle;
	}
	public void setInhertitle(String inhertitle) {
		this.inhertitle = inhertitle;
	}
	/**
	 * The getter keeps the field's is-prefix, giving the name isIsPastAnchor; the converter writes
	 * the value as an integer under "ispastanchor".
	 */
	public boolean isIsPastAnchor() {
		return isPastAnchor;
	}
	public void setIsPastAnchor(boolean isPastAnchor) {
		this.isPastAnchor = isPastAnchor;
	}
	public String getIsid() {
		return isid;
	}
	public void setIsid(String isid) {
		this.isid = isid;
	}
	public String getLabeladdress() {
		return labeladdress;
	}
	public void setLabeladdress(String labeladdress) {
		this.labeladdress = labeladdress;
	}
	/**
	 * Uses the same naming pattern as isIsPastAnchor; the converter writes the value as an integer
	 * under "ismaincard".
	 */
	public boolean isIsMainCard() {
		return isMainCard;
	}
	public void setIsMainCard(boolean isMainCard) {
		this.isMainCard = isMainCard;
	}
	public String getPipsid() {
		return pipsid;
	}
	public void setPipsid(String pipsid) {
		this.pipsid = pipsid;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getSrcChannel() {
		return srcChannel;
	}
	public void setSrcChannel(String srcChannel) {
		this.srcChannel = srcChannel;
	}
	public int getSrcType() {
		return srcType;
	}
	public void setSrcType(int srcType) {
		this.srcType = srcType;
	}
	public Date getStarttime() {
		return starttime;
	}
	public void setStarttime(Date starttime) {
		this.starttime = starttime;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTpid() {
		return tpid;
	}
	public void setTpid(String tpid) {
		this.tpid = tpid;
	}
	/**
	 * The field defaults to -1, so a snippet whose type was never set can be told apart from one
	 * of type 0.
	 */
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The converter stores this as text, or as "" when null, so it is not nested in the output
	 * row.
	 */
	public JSONObject getOrigin(){
		return origin;
	}
	public void setOrigin(JSONObject origin){
		this.origin=origin;
	}
}
