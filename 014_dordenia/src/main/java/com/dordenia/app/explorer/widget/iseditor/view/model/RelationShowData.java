/*
 * Holds one relation row for display, can group other rows under it, and defines how rows sort.
 * setRelationShip stores the raw relation string and derives relationShipShow: for content-label
 * links it splits the comma list into listLabelConnect and formats the first "type-value" entry
 * with a localized pattern. compareTo orders rows by relation type code, then for label links by
 * larger count and annotation weight, then by newest creation time. relationType must be set
 * before setRelationShip, or the label parsing is skipped.
 */
package com.dordenia.app.explorer.widget.iseditor.view.model;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RelationShowData implements Comparable {
	private RelationType relationType;
	private RelationGroupType groupType;
	private String groupid;
	private String isid;
	private String tpid;
	// 文档名
	private String localtitle;
	// 关联关系，以逗号分隔的"类型-值"列表
	private String relationShip;
	// 创建时间
	private Date createdTime;
	private String dformat;
	// 版本号
	private String version;
	// 流水号
	private Integer serialno;
	private String inhertitle;
	private String infocat;
	private String relationShipShow;
	private List<String> listLabelConnect;
	/**
	 * Starts at 1 and is compared in compareTo, where larger counts sort first among label links.
	 */
	private Integer count;
	/**
	 * Child rows of a VERSION or SERIALNO group; the constructor leaves it null for SINGLE.
	 */
	private List<RelationShowData> groupDatas;

	public static enum RelationGroupType {
		SINGLE, VERSION, SERIALNO
	}

	public RelationShowData(RelationGroupType groupType) {
		this.groupType = groupType;
		if (!groupType.equals(RelationGroupType.SINGLE)) {
			groupDatas = new ArrayList<RelationShowData>();
		}
		count = 1;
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

	public List<String> getListLabelConnect() {
		return listLabelConnect;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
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

	/**
	 * Always resets relationShipShow to the raw string first, so a non-label type or a malformed
	 * first entry shows the string unchanged.
	 */
	public void setRelationShip(String relationShip) {
		this.relationShip = relationShip;
		relationShipShow = relationShip;
		if (relationType == null) {
			return;
		}
		if (relationType.equals(RelationType.CONTENT_LABEL_LINK)) {
			// The list is created on first use and each call appends to it without clearing.
			if (listLabelConnect == null) {
				listLabelConnect = new ArrayList<String>();
			}
			translateLabelRelation(relationShip);
			if (!listLabelConnect.isEmpty()) {
				String defaultRelShip = listLabelConnect.get(0);
				// The localized pattern takes the type's show name and the value; for a first
				// entry "T-v" whose "T" names an annotation type, it is filled with that type's
				// show name and "v".
				if (defaultRelShip != null
						&& RelationShowData.getAnnotationType(defaultRelShip) != null
						&& RelationShowData.getAnnotationValue(defaultRelShip) != null) {
					relationShipShow = String.format(
							UIAdapterUtil.getInstance().getLocalString(
									"ISEditor_Connect_Label_RelationShip"),
							RelationShowData
									.getAnnotationType(defaultRelShip)
									.getShowName(), RelationShowData
									.getAnnotationValue(defaultRelShip));
				}
			}
		}
	}

	private void translateLabelRelation(String relShip) {
		// split drops trailing empty pieces and the loop skips inner ones, so "a,,b," yields the
		// entries a and b.
		String[] relShips = relShip.split(",");
		for (int i = 0; i < relShips.length; i++) {
			if (relShips[i] == null || relShips[i].isEmpty()) {
				continue;
			}
			listLabelConnect.add(relShips[i]);
		}
	}

	public RelationType getRelationType() {
		return relationType;
	}

	public void setRelationType(RelationType relationType) {
		this.relationType = relationType;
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

	@Override
	public int compareTo(Object o) {
		RelationShowData relation = (RelationShowData) o;
		RelationType typeNew = relation.getRelationType();
		// Lower type codes sort first, so a row with code 2 goes before one with code 5.
		if (typeNew.getCode() > this.relationType.getCode()) {
			// 关联类型编码小的排在前面
			return -1;
		} else if (typeNew.getCode() == this.relationType.getCode()) {
			if (typeNew.equals(RelationType.CONTENT_LABEL_LINK)) {
				if (relation.getCount() > count) {
					return 1;
				} else if (relation.getCount() < count) {
					return -1;
				}
				// 标签内容关联时，比较标注类型的权重
				AnnotationType annotationType = getAnnotationType(this.relationShip);
				// Types come from the whole relationShip string, so only the text before its first
				// "-" counts; a higher weight sorts first, and if either side has no type or NONE
				// the weights are skipped.
				AnnotationType annotationTypeNew = getAnnotationType(relation
						.getRelationShip());
				if (annotationType != null
						&& !annotationType.equals(AnnotationType.NONE)) {
					if (annotationTypeNew != null
							&& !annotationTypeNew.equals(AnnotationType.NONE)) {
						if (annotationTypeNew.getWeight() > annotationType
								.getWeight()) {
							return -1;
						} else if (annotationTypeNew.getWeight() < annotationType
								.getWeight()) {
							return 1;
						}
					}
				}
			}
			// 同一级关联则按创建时间排序，较新的在前
			if (relation.getCreatedTime() == null) {
				OriLog.getLogger(this.getClass()).error(
						"Info's getCreatedTime is null,isid:"
								+ relation.getIsid() + ",localtitle:"
								+ relation.getLocaltitle());
				// Rows without a creation time sort before rows that have one, and two such rows
				// compare as equal.
				return this.createdTime == null ? 0 : 1;
			}
			if (this.createdTime == null) {
				OriLog.getLogger(this.getClass()).error(
						"Info's createdTime is null,isid:" + this.getIsid()
								+ ",localtitle:" + this.getLocaltitle());
				return -1;
			}
			// Newer rows sort first: if the other row was created later, this returns 1 and this
			// row moves after it.
			if (relation.getCreatedTime().after(this.createdTime)) {
				return 1;
			} else if (relation.getCreatedTime().before(this.createdTime)) {
				return -1;
			} else {
				return 0;
			}
		} else {
			return 1;
		}
	}

	/**
	 * Looks up the annotation type by the text before the first "-"; null, empty or dash-free
	 * input returns null.
	 */
	public static AnnotationType getAnnotationType(String relShip) {
		if (relShip == null || relShip.isEmpty()) {
			return null;
		}
		int indexOfSer = relShip.indexOf("-");
		if (indexOfSer == -1) {
			return null;
		}
		return AnnotationType.getTypeByShowName(relShip.substring(0,
				indexOfSer));
	}

	/**
	 * Returns everything after the first "-", so "T-a-b" gives "a-b" and "T-" gives an empty
	 * string; null, empty or dash-free input returns null.
	 */
	public static String getAnnotationValue(String relShip) {
		if (relShip == null || relShip.isEmpty()) {
			return null;
		}
		int indexOfSer = relShip.indexOf("-");
		if (indexOfSer == -1) {
			return null;
		}
		return relShip.substring(indexOfSer + 1, relShip.length());
	}

}
