/*
 * Holds one entry of a document's relation list for display: identity and title fields, the
 * relation kind, display counters, annotations and, for group entries, a list of child entries.
 * compareTo orders entries by relation grade, then by kind-specific keys and creation time. clone
 * rebuilds the annotation and child lists, so editing those lists on a copy leaves the source's
 * lists untouched. setRelationType and setRelationShip each also overwrite a second field, so
 * their calling order against setShowCancelBth and setRelationShipShow matters.
 */
package com.dordenia.app.explorer.widget.iseditor.view.model;

import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 类功能说明：文档关联显示的实体类<br>
 */
public class RelationShowData implements Comparable,Cloneable{
	
	/**
	 * Only VERSION_GROUP and SERIALNO_GROUP count as groups in isGroup; SINGLE, VERSION and
	 * SERIALNO are plain entries.
	 */
	public static enum RelationGroupType{
		SINGLE,//普通非分组关联项
		VERSION,
		SERIALNO,//系列号
		VERSION_GROUP,
		SERIALNO_GROUP;
	}
	
	private String tpid;//源ID
	private String isid;//编号
	private String localtitle; //名称
	private String inhertitle;
	//系列号
	private Integer serialno;
	//版本号
	private String version;
	private String infocat;//信息类别，信息属性
	
	private Date createdTime;//创建时间
	private Date updatedTime;//最后更新时间
	
	/**
	 * 冗余字段，便于标注渲染的逻辑处理(是否该显示标注)
	 */
	private RelationType relationType;
	
	private RelationGroupType groupType;
	
	private String groupid;
	
	/**
	 * Controls whether a cancel button is offered; it starts true and is recomputed by
	 * setRelationType.
	 */
	private boolean showCancelBth;
	/**
	 * 关联名
	 */
	private String relationShip;
	
	/**
	 * 显示用的关联名
	 */
	private String relationShipShow;
	
	/**
	 * 相同关联的显示个数，如：同题名2个，同源1个
	 */
	private int count;
	/**
	 * 关联具体标注，多个
	 */
	private List<Annotation> annoList;
	
	private Annotation useAnno;
	
	/**
	 * This is a raw flag only, because isShowMoreAnnoBth also requires more than one annotation.
	 */
	private boolean showMoreAnnoBth;
	
	/**
	 * Area of the more-annotations button; it starts as an empty rectangle rather than null.
	 */
	private Rectangle rectMoreAnno;
	
	private String dformat;
	
	/**
	 * 一组合并的关联关系，如分组显示下的关联项
	 */
	private List<RelationShowData> groupDatas;
	//所有关联项的关联个数
	private int allGroupInfoCount;
	
	//分组缩小显示标志
	private boolean groupFold;
	/**
	 * 记录是否与上一关联项的类型相同
	 */
	private boolean sameRelationType;
	
	/**
	 * 构造方法
	 * @param groupType
	 */
	public RelationShowData(RelationGroupType groupType){
		// A null groupType throws a NullPointerException at the first equals check below.
		this.groupType = groupType;
		
		if(groupType.equals(RelationGroupType.VERSION_GROUP)){
			
		} else if(groupType.equals(RelationGroupType.SERIALNO_GROUP)){
			
		}
		// Both lists start empty, so clone and isShowMoreAnnoBth can call size() on a fresh
		// object, though the setters can still replace them.
		groupDatas = new ArrayList<RelationShowData>();
		annoList = new ArrayList<Annotation>();
		count = 0 ;
		groupFold = true;
		
		showCancelBth = true;
		showMoreAnnoBth = false;
		rectMoreAnno = new Rectangle();
		sameRelationType =true;
	}
	

	public List<RelationShowData> getGroupDatas() {
		return groupDatas;
	}

	public void setGroupDatas(List<RelationShowData> groupDatas) {
		this.groupDatas = groupDatas;
	}

	public String getIsid() {
		return isid;
	}

	public void setIsid(String isid) {
		this.isid = isid;
	}
	
	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public String getLocaltitle() {
		return localtitle;
	}

	
	public void setLocaltitle(String localtitle) {
		this.localtitle = localtitle;
	}


	public List<Annotation> getAnnoList() {
		return annoList;
	}


	public void setAnnoList(List<Annotation> annoList) {
		this.annoList = annoList;
	}


	public int getCount() {
		return count;
	}


	public void setCount(int count) {
		this.count = count;
	}
 


	public String getRelationShip() {
		return relationShip;
	}
	 
	public void setRelationShipShow(String relationShipShow) {
		this.relationShipShow = relationShipShow;
	}
	

	public String getRelationShipShow() {
		return relationShipShow;
	}


	public RelationGroupType getGroupType() {
		return groupType;
	}


	public void setGroupType(RelationGroupType groupType) {
		this.groupType = groupType;
	}


	public String getGroupid() {
		return groupid;
	}


	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}


	public void setRelationShip(String relationShip) {
		this.relationShip = relationShip;
		// The display name is reset to the raw name, so setRelationShipShow must be called after
		// this to keep a custom label.
		this.relationShipShow = relationShip;
	}


	public RelationType getRelationType() {
		return relationType;
	}


	public void setRelationType(RelationType relationType) {
		this.relationType = relationType;
		// Only USER_DEFINED and PRIMARY_SLAVERY keep the cancel button. This overwrites any
		// earlier setShowCancelBth, and a null type throws a NullPointerException here.
		if(this.relationType.equals(RelationType.USER_DEFINED) || this.relationType.equals(RelationType.PRIMARY_SLAVERY)){
			showCancelBth = true;
		} else {
			showCancelBth = false;
		}
	}


	public boolean isShowCancelBth() {
		return showCancelBth;
	}


	public void setShowCancelBth(boolean showCancelBth) {
		this.showCancelBth = showCancelBth;
	}


	public boolean isSameRelationType() {
		return sameRelationType;
	}


	public void setSameRelationType(boolean sameRelationType) {
		this.sameRelationType = sameRelationType;
	}


	public String getDformat() {
		return dformat;
	}


	public void setDformat(String dformat) {
		this.dformat = dformat;
	}


	public Integer getSerialno() {
		return serialno;
	}


	public void setSerialno(Integer serialno) {
		this.serialno = serialno;
	}


	public String getVersion() {
		return version;
	}


	public void setVersion(String version) {
		this.version = version;
	}


	public String getTpid() {
		return tpid;
	}


	public void setTpid(String tpid) {
		this.tpid = tpid;
	}


	public String getInhertitle() {
		return inhertitle;
	}


	public void setInhertitle(String inhertitle) {
		this.inhertitle = inhertitle;
	}


	public String getInfocat() {
		return infocat;
	}


	public void setInfocat(String infocat) {
		this.infocat = infocat;
	}


	public Annotation getUseAnno() {
		return useAnno;
	}

	public void setUseAnno(Annotation anno) {
		this.useAnno = anno;
	}

	public boolean isShowMoreAnnoBth() {
		// With the flag set, two annotations give true, while one or none give false.
		return showMoreAnnoBth && annoList.size() > 1 ;
	}


	public void setShowMoreAnnoBth(boolean showMoreAnnoBth) {
		this.showMoreAnnoBth = showMoreAnnoBth;
	}


	public Date getUpdatedTime() {
		return updatedTime;
	}



	public void setUpdatedTime(Date updatedTime) {
		this.updatedTime = updatedTime;
	}


	public Rectangle getRectMoreAnno() {
		return rectMoreAnno;
	}


	public void setRectMoreAnno(Rectangle rectMoreAnno) {
		this.rectMoreAnno = rectMoreAnno;
	}


	@Override
	public int compareTo(Object o) {
		// The argument must be a RelationShowData, and both entries need a non-null relationType;
		// otherwise a ClassCastException or NullPointerException is thrown.
		RelationShowData relation = (RelationShowData)o;
		//由关联类型优先等级判断大小
		RelationType typeNew = relation.getRelationType();
		// The higher grade sorts first: this entry at grade 1 against the other at grade 3 gives
		// 2, placing this entry after the other.
		int compare = typeNew.getGrade() - relationType.getGrade();
		if(compare == 0 ){
			// For equal grades, two SAME_ORIGINAL entries put the latest updatedTime first.
			if(this.getRelationType().equals(RelationType.SAME_ORIGINAL) && typeNew.equals(RelationType.SAME_ORIGINAL)){
				return relation.getUpdatedTime().compareTo(updatedTime);
			} else if(this.getRelationType().equals(RelationType.CONTENT_LABEL_LINK) && typeNew.equals(RelationType.CONTENT_LABEL_LINK)){
				// Two CONTENT_LABEL_LINK entries put the larger count first, so count 5 comes
				// before count 2, and they fall back to the latest updatedTime when the counts are
				// equal.
				if(relation.getCount() > count){
					return 1;
				} else if(relation.getCount() < count){
					return -1;
				} else {
					return relation.getUpdatedTime().compareTo(updatedTime);
				}
			}
			// Any other tie puts the newest creation time first. A null creation time on either
			// side is logged and sorts last instead of throwing.
			if(relation.getCreatedTime() == null){
				OriLog.getLogger(this.getClass()).error("Info's getCreatedTime is null,isid:" + relation.getIsid() + ",localtitle:" + relation.getLocaltitle());
				// When both creation times are null the entries count as equal; when only the
				// other one is null, this entry sorts first.
				return createdTime == null ? 0 : -1;
			}
			if(createdTime == null){
				OriLog.getLogger(this.getClass()).error("Info's createdTime is null,isid:" + this.getIsid() + ",localtitle:" + this.getLocaltitle());
				return 1;
			}
			return relation.getCreatedTime().compareTo(createdTime);
		} else {
			return compare;
		}
	}


	public int getAllGroupInfoCount() {
		return allGroupInfoCount;
	}


	public void setAllGroupInfoCount(int allGroupInfoCount) {
		this.allGroupInfoCount = allGroupInfoCount;
	}


	public boolean isGroupFold() {
		return groupFold;
	}


	public void setGroupFold(boolean groupFold) {
		this.groupFold = groupFold;
	}
	
	public boolean isGroup(){
		if(groupType.equals(RelationGroupType.SERIALNO_GROUP) || groupType.equals(RelationGroupType.VERSION_GROUP)){
			return true;
		} else{
			return false;
		}
	}
	 
	@Override
	public RelationShowData clone(){
		RelationShowData data;
		try {
			data = (RelationShowData)super.clone();
			List<Annotation> annoListClone = new ArrayList<Annotation>();
			for(int i = 0 ;i < annoList.size();i++){
				annoListClone.add(annoList.get(i).clone());
			}
			data.setAnnoList(annoListClone);
			
			List<RelationShowData> groupDatasClone = new ArrayList<RelationShowData>();
			for(int i =0 ;i < groupDatas.size() ;i++){
				groupDatasClone.add(groupDatas.get(i).clone());
			}
			data.setGroupDatas(groupDatasClone);
			return data;
		} catch (CloneNotSupportedException e) {
			// If super.clone throws, callers receive null instead of a copy.
			return null;
		}
	}
}
