/*
 * Holds the fields of one time card and moves them between three forms: constructor arguments, a
 * HashMap, and a platform JSONObject. Both readers and both writers use the same key names, with
 * dates kept as Date objects rather than formatted text. So toHashMap output fed back to the Map
 * constructor, or toJSONObject output to the JSONObject constructor, restores the fields. The
 * exceptions are that source is never carried and a negative srcType comes back as 0. Several
 * fields have two accessor pairs with different capitalisation that read and write the same field.
 */
package com.dordenia.app.timeflow.common;

import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 模型与数据的桥梁就是UIS实体对象
 */
public class TimeFlowIS  implements TFObject {
	// 二进制id
	private String id;
	// tpid
	private String tpid;
	// isid
	private String isid;
	// type
	private int type = -1;
	// starttime
	private Date starttime;
	// endtime
	private Date endtime;
	// 继承的title
	private String inhertitle;
	// 继承的info大类
	private String infocat;
	// title
	private String title;
	//项目地点
	private String labeladdress;
	// 标识是否过期卡片
	private boolean isPastAnchor;
	//源类型
	private int srcType;
	//源channel
	private String srcChannel;
	/**
	 * Both writers emit isMainCard on every call, even when false; readers leave it false when the
	 * key is absent.
	 */
	private boolean isMainCard;
	/**
	 * No constructor reads this field and neither toHashMap nor toJSONObject writes it, so it is
	 * lost on a round trip through either form.
	 */
	private String source;
	//日历类型：阴历or阳历
	private String calendarType;
	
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

	public boolean isMainCard() {
		return isMainCard;
	}

	public void setMainCard(boolean isMainCard) {
		this.isMainCard = isMainCard;
	}

	/**
	 * 构造函数
	 * 
	 * @param id
	 *            参数二进制id
	 * @param start
	 *            开始时间
	 */
	public TimeFlowIS(String id, Date start) {
		// Only id and starttime are set; type keeps -1 and srcType 0, so the writers omit the type
		// key but still write srcType.
		this.id = id;
		this.starttime = start;
	}
	
	/**
	 * id stays null here, so both writers omit the id key until setID or setId is called.
	 */
	public TimeFlowIS(String tpid, String isid, int type, Date start, Date end) {
		this.tpid = tpid;
		this.isid = isid;
		this.type = type;
		this.starttime = start;
		this.endtime = end;
		this.isPastAnchor = false;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param tfisJSON
	 *            参数json object
	 */
	public TimeFlowIS(Map tfisJSON) {
		// Each key is read only when present, so a missing key leaves the field default. Values
		// must already have the cast types: for example, a Long under type or a String under
		// starttime throws ClassCastException. A key mapped to null under type, srcType,
		// isPastAnchor or isMainCard fails when unboxed; both cases surface as
		// IllegalArgumentException.
		try {
			if (tfisJSON.containsKey("id"))
				this.id = (String) tfisJSON.get("id");
			if (tfisJSON.containsKey("isid"))
				this.isid = (String) tfisJSON.get("isid");
			if (tfisJSON.containsKey("type"))
				this.type = (Integer) tfisJSON.get("type");
			if (tfisJSON.containsKey("tpid"))
				this.tpid = (String) tfisJSON.get("tpid");
			if (tfisJSON.containsKey("title"))
				this.title = (String) tfisJSON.get("title");
			if (tfisJSON.containsKey("inhertitle"))
				this.inhertitle = (String) tfisJSON.get("inhertitle");
			if (tfisJSON.containsKey("infocat"))
				this.infocat = (String) tfisJSON.get("infocat");
			if (tfisJSON.containsKey("isPastAnchor"))
				this.isPastAnchor = (Boolean) tfisJSON.get("isPastAnchor");
			if (tfisJSON.containsKey("isMainCard"))
				this.isMainCard = (Boolean) tfisJSON.get("isMainCard");
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			//定义格式，不显示毫秒
			if (tfisJSON.containsKey("starttime"))
				this.starttime = (Date) tfisJSON.get("starttime");
			if (tfisJSON.containsKey("endtime"))
				this.endtime = (Date) tfisJSON.get("endtime");
			if (tfisJSON.containsKey("labeladdress"))
				this.labeladdress = tfisJSON.get("labeladdress") == null ? "" : (String) tfisJSON.get("labeladdress");
			if (tfisJSON.containsKey("srcType"))
				this.srcType = (Integer) tfisJSON.get("srcType");
			if (tfisJSON.containsKey("srcChannel"))
				this.srcChannel = (String) tfisJSON.get("srcChannel");
			// The key is lowercase calendartype while the field is calendarType; both writers use
			// the same lowercase key.
			if (tfisJSON.containsKey("calendartype"))
				this.calendarType = (String) tfisJSON.get("calendartype");
		} catch (final Exception ex) {
			// Errors are passed to the caller as an IllegalArgumentException.
			throw new IllegalArgumentException(ex);
		}

	}

	/**
	 * 构造函数
	 * 
	 * @param tfisJSON
	 *            参数json object
	 */
	public TimeFlowIS(JSONObject tfisJSON) {
		// This uses the same keys and casts as the Map constructor, but a failure is only printed
		// to standard output. The object keeps the fields assigned before the failing key, in the
		// order below, and later keys are skipped.
		try {
			if (tfisJSON.has("id"))
				this.id = (String) tfisJSON.get("id");
			if (tfisJSON.has("isid"))
				this.isid = (String) tfisJSON.get("isid");
			if (tfisJSON.has("type"))
				this.type = (Integer) tfisJSON.get("type");
			if (tfisJSON.has("tpid"))
				this.tpid = (String) tfisJSON.get("tpid");
			if (tfisJSON.has("title"))
				this.title = (String) tfisJSON.get("title");
			if (tfisJSON.has("inhertitle"))
				this.inhertitle = (String) tfisJSON.get("inhertitle");
			if (tfisJSON.has("infocat"))
				this.infocat = (String) tfisJSON.get("infocat");
			if (tfisJSON.has("isPastAnchor"))
				this.isPastAnchor = (Boolean)tfisJSON.getBoolean("isPastAnchor");
			if (tfisJSON.has("isMainCard"))
				this.isMainCard = (Boolean)tfisJSON.getBoolean("isMainCard");
			if (tfisJSON.has("starttime"))
				this.starttime = (Date) tfisJSON.get("starttime");
			if (tfisJSON.has("endtime"))
				this.endtime = (Date) tfisJSON.get("endtime");
			if (tfisJSON.has("labeladdress"))
				this.labeladdress = tfisJSON.isNull("labeladdress") ? "" : tfisJSON.optString("labeladdress");
			if (tfisJSON.has("srcType"))
				this.srcType = (Integer) tfisJSON.get("srcType");
			if (tfisJSON.has("srcChannel"))
				this.srcChannel = (String) tfisJSON.get("srcChannel");
			if (tfisJSON.has("calendartype"))
				this.calendarType = (String) tfisJSON.get("calendartype");
		} catch (final Exception ex) {
			System.out.println(ex.getMessage());
		}

	}

	public void setInhertitle(String inhertitle) {
		this.inhertitle = inhertitle;
	}

	public void setInfocat(String infocat) {
		this.infocat = infocat;
	}

	public String getInfocat() {
		return infocat;
	}

	public String getInhertitle() {
		return inhertitle;
	}
	/**
	 * isPastAnchor and isIsPastAnchor read the same field; setPastAnchor and setIsPastAnchor both
	 * write it.
	 */
	public boolean isPastAnchor() {
		return isPastAnchor;
	}

	public void setPastAnchor(boolean isPastAnchor) {
		this.isPastAnchor = isPastAnchor;
	}

	/**
	 * 返回USP的二进制ID
	 * 
	 * @return USP的二进制ID
	 */
	public String getTPID() {
		// getTPID and getTpid return the same field.
		return tpid;
	}

	/**
	 * 返回Item Set 的ID
	 * 
	 * @return Item Set 的ID
	 */
	public String getISID() {
		// getISID and getIsid return the same field, and setISID and setIsid both write it.
		return isid;
	}

	/**
	 * 设置Item Set 的ID
	 * 
	 */
	public void setISID(String isid) {
		this.isid = isid;
	}
	
	/**
	 * 返回类型
	 * 
	 * @return 类型
	 */
	public int getTYPE() {
		// -1 means no type was set; the TFIS_TYPE_* int codes run from 0 to 3.
		return type;
	}

	/**
	 * 返回开始时刻
	 * 
	 * @return 开始时刻
	 */
	public Date getSTARTTIME() {
		// Returns the stored Date reference itself, the same object toHashMap and toJSONObject put
		// in their output, so changing it changes this card.
		return this.starttime;
	}

	/**
	 * 返回结束时刻
	 * 
	 * @return 结束时刻
	 */
	public Date getENDTIME() {
		return this.endtime;
	}

	/**
	 * 设置开始时刻
	 * 
	 * @param start
	 *            参数开始时刻
	 */
	public void setSTARTTIME(Date start) {
		this.starttime = start;
	}

	/**
	 * 设置结束时刻
	 * 
	 * @param end
	 *            参数结束时刻
	 */
	public void setENDTIME(Date end) {
		this.endtime = end;
	}

	/**
	 * 返回标题
	 * 
	 * @return 标题
	 */
	public String getTITLE() {
		return title;
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 *            参数标题
	 */
	public void setTITLE(String title) {
		this.title = title;
	}

	/**
	 * 设置二进制ID
	 * 
	 * @param id
	 *            二进制id
	 */
	public void setID(String id) {
		// setID and setId write the same field, read by getID and getId.
		this.id = id;
	}

	/**
	 * 获取二进制ID
	 * 
	 * @return 二进制id
	 */
	public String getID() {
		return id;
	}

	/**
	 * 转换成HashMap对象
	 * 
	 * @return hash map对象
	 */
	public final HashMap toHashMap() {
		// Keys for null fields are left out, while isPastAnchor and isMainCard are always written.
		// Dates go in as Date objects, the form the Map constructor casts back.
		final HashMap obj = new HashMap();
		try {
			if (id != null)
				obj.put("id", id);
			if (isid != null)
				obj.put("isid", isid);
			if (tpid != null)
				obj.put("tpid", tpid);
			// Negative types are not written, so -1 produces no "type" key, and a rebuilt card
			// gets -1 again.
			if (type > -1)
				obj.put("type", type);
			if (title != null)
				obj.put("title", title);
			if(inhertitle != null)
				obj.put("inhertitle", inhertitle);
			if(infocat != null)
				obj.put("infocat", infocat);
			obj.put("isPastAnchor",isPastAnchor);
			obj.put("isMainCard",isMainCard);
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			//定义格式，不显示毫秒
			if (starttime != null)
				obj.put("starttime", starttime);
			if (endtime != null)
				obj.put("endtime", endtime);
			if (labeladdress != null)
				obj.put("labeladdress", labeladdress);
			// srcType defaults to 0, so it is written unless set negative; a negative value is
			// dropped and reads back as 0.
			if (srcType > -1)
				obj.put("srcType", srcType);
			if (srcChannel != null)
				obj.put("srcChannel", srcChannel);
			if (calendarType != null)
				obj.put("calendartype", calendarType);
			
		} catch (final Exception ex) {
			// Any exception is logged and null is returned, so callers get null rather than a
			// partly filled map.
			Logger.getLogger(TimeFlowIS.class.getName()).log(Level.SEVERE,
					null, ex);
			return null;
		}
		return obj;
	}
	
	public final JSONObject toJSONObject() {
		// This follows toHashMap key for key, with the same null and negative checks; Date values
		// go in as objects, which the JSONObject constructor casts back to Date.
		final JSONObject obj = new JSONObject();
		try {
			if (id != null)
				obj.put("id", id);
			if (isid != null)
				obj.put("isid", isid);
			if (tpid != null)
				obj.put("tpid", tpid);
			if (type > -1)
				obj.put("type", type);
			if (title != null)
				obj.put("title", title);
			if(this.inhertitle != null)
				obj.put("inhertitle", inhertitle);
			if(this.infocat != null)
				obj.put("infocat", infocat);
			obj.put("isPastAnchor",isPastAnchor);
			obj.put("isMainCard",isMainCard);
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			//定义格式，不显示毫秒
			if (starttime != null)
				obj.put("starttime", starttime);
			if (endtime != null)
				obj.put("endtime", endtime);
			if (labeladdress != null)
				obj.put("labeladdress", labeladdress);
			if (srcType > -1)
				obj.put("srcType", srcType);
			if (srcChannel != null)
				obj.put("srcChannel", srcChannel);
			if (calendarType != null)
				obj.put("calendartype", calendarType);
			
		} catch (final JSONException ex) {
			// A JSONException from put is logged and null is returned instead of a partly filled
			// object.
			Logger.getLogger(TimeFlowIS.class.getName()).log(Level.SEVERE,
					null, ex);
			return null;
		}
		return obj;
	}

	/**
	 * @return the labeladdress
	 */
	public String getLabeladdress() {
		return labeladdress;
	}

	/**
	 * @param labeladdress the labeladdress to set
	 */
	public void setLabeladdress(String labeladdress) {
		this.labeladdress = labeladdress;
	}

	/**
	 * @return the source
	 */
	public String getSource() {
		return source;
	}

	/**
	 * @param source the source to set
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * @return the calendarType
	 */
	public String getCalendarType() {
		return calendarType;
	}

	/**
	 * @param calendarType the calendarType to set
	 */
	public void setCalendarType(String calendarType) {
		this.calendarType = calendarType;
	}

	/**
	 * getEndtime and setEndtime work on the same field as getENDTIME and setENDTIME.
	 */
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

	/**
	 * isIsMainCard and setIsMainCard work on the same field as isMainCard and setMainCard.
	 */
	public boolean isIsMainCard() {
		return isMainCard;
	}

	public void setIsMainCard(boolean isMainCard) {
		this.isMainCard = isMainCard;
	}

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

	/**
	 * getStarttime and setStarttime work on the same field as getSTARTTIME and setSTARTTIME.
	 */
	public Date getStarttime() {
		return starttime;
	}

	public void setStarttime(Date starttime) {
		this.starttime = starttime;
	}

	/**
	 * getTitle and setTitle work on the same field as getTITLE and setTITLE.
	 */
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
	 * getType and setType work on the same field as getTYPE; a value below 0 keeps the type key
	 * out of both writers.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
