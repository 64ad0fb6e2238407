/*
 * Holds one information item as a mutable bean: identity and grouping ids, audit fields,
 * structured parts, lists of annotations, relations and usage, travel and share records, plus
 * source and channel metadata. Annotations and relations each keep three lists: the current list
 * and pending New and Del lists that record what a persistence step should insert or remove.
 * putAnnotations and putRelations take a full desired list, clear and refill the pending lists by
 * comparing it with the current one, then update the current list, so only the latest call's diff
 * survives. The info type is derived from the group ids on each call. clone copies the lists and
 * nested parts element by element so that edits to the copy's lists stay off the original.
 */
package com.dordenia.app.explorer.data.entity;

import com.dordenia.app.explorer.data.constant.ArchivedType;
import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//功能：信息片段。
public class InfoSnippet implements Cloneable{

	//片段ID：信息的唯一ID。
	private String id;
	
	//节点ID：节点唯一ID。
	private String nodeid;
	
	//片段分割块数
	private String SNO;
	
	//模板ID：该信息采用的哪一种模板创建，可能为NULL。
	private String tpid;
	
	//版本名称
	private String versionName;
	
	//系列组ID，可能为NULL。
	private String serialGroupId;
	
	//系列的流水号：如果为系列信息，则为系列的流水号。
	private int serialNo;
	
	//版本组ID
	private String versionGroupId;

	//信息类型（单体信息、版本组信息、系列组信息）
	private InfoType infoType;

	//本地更改后的标题
	private String localtitle;
	
	//节点ID列表
	private String nodeIdList;
	
	//全路径列表
	private String fullpathList;
	
	//创建者人员信息ID
	private String creator;
	
	//创建日期
	private Date createDate;
	
	//修改日期
	private Date modifyDate;
	
	//修改者人员信息ID
	private String modifyBy;
	
	//是否已经删除
	private boolean delete;
	
	//备注信息项设置
	private String comment;
	
	//主体结构。
	private MainStruct mainstruct = new MainStruct();

	//非结构化数据
	private UnstruData unstruData;

	//根本属性。
	private Property property = new Property();
	
	//自定义的标注，标注内容。
	private List<Annotation> annotations = new ArrayList<>();
	
	//自定义的标注，新建的标注，待插入到数据库中。
	private List<Annotation> annotationsNew = new ArrayList<>();
	
	//自定义的标注，删除的标注，待从数据库中删除。
	private List<Annotation> annotationsDel = new ArrayList<>();
	
	//关联信息。
	private List<Relation> relations = new ArrayList<>();
	
	//关联信息，新建的关联信息，待插入到数据库中。
	private List<Relation> relationsNew = new ArrayList<>();
	
	//关联信息，删除的关联信息，待从数据库中删除。
	private List<Relation> relationsDel = new ArrayList<>();
	
	//使用记录。
	private List<UseRecord> userecords = new ArrayList<>();
	
	//时间足迹。
	private	List<TravelRecord> travelrecords;
	
	//分享记录。
	private List<ShareRecord> sharerecords = new ArrayList<>();
	
	//该详情模板，不参与序列化。
	private transient Istemplate istemplate;

	//信息来源，链接ID/创建/同步/分享和类型
	private InfoSource source;//分享/同步等操作使用
	private Map<String,String> extra;//扩展信息

	//友元属性
	private List<Person> persons;

	//排序属性
	private int sortnum;

	//信息的来源，通过怎样的方式递送过来
	private ArchivedType archivedType;

	private ChannelType archivedChannelType;//C端最初安置的渠道
	private String archivedChannelAccount;//C端最初安置的渠道账号

	private ChannelType deliveryChannelType;//C端递送信息的渠道
	private String deliveryChannelAccount;//C端递送信息的账号

	private String srcInfoid;//源头信息id

	private boolean clearTravelRecord;//同步的时候是否清除足迹信息

	/**
	 * May return null: persons has no initializer, and clone keeps it null in that case.
	 */
	public List<Person> getPersons() {
		return persons;
	}

	public void setPersons(List<Person> persons) {
		this.persons = persons;
	}

	/**
	 * Derived from the group ids on every call; the infoType field is never read here. A non-empty
	 * serialGroupId wins over versionGroupId, e.g. serial "s1" with version "v1" gives
	 * GROUP_SERIAL, and both null or empty gives SINGLE.
	 */
	public InfoType getInfoType() {
		if (serialGroupId != null && !serialGroupId.isEmpty()) {
			return InfoType.GROUP_SERIAL;
		} else if (versionGroupId != null && !versionGroupId.isEmpty()) {
			return InfoType.GROUP_VERSION;
		}
		return InfoType.SINGLE;
	}

	public UnstruData getUnstruData() {
		return unstruData;
	}

	public void setUnstruData(UnstruData unstruData) {
		this.unstruData = unstruData;
	}


	public Map<String, String> getExtra() {
		return extra;
	}
	public void setExtra(Map<String, String> extra) {
		this.extra = extra;
	}

	public InfoSource getSource() {
		return source;
	}
	public void setSource(InfoSource source) {
		this.source = source;
	}

	/**
	 * Only travelrecords and extra are set here; the other lists, mainstruct and property come
	 * from field initializers, while persons, unstruData, source, the dates and the enum fields
	 * stay null until set.
	 */
	public InfoSnippet(){
		this.travelrecords = new ArrayList<>();
		this.extra = new HashMap<>();
	}

	/**
	 * Returns the live list, so callers that edit it directly bypass the pending New and Del
	 * bookkeeping.
	 */
	public List<Annotation> getAnnotations() {
		return annotations;
	}

	public List<Annotation> getAnnotationsNew() {
		return annotationsNew;
	}

	public List<Annotation> getAnnotationsDel() {
		return annotationsDel;
	}

	/**
	 * Replaces the list reference without touching annotationsNew or annotationsDel.
	 */
	public void setAnnotations(List<Annotation> annos) {
		this.annotations = annos;
	}

	public void setAnnotationsDel(List<Annotation> annotationsDel) {
		this.annotationsDel = annotationsDel;
	}

	public void setAnnotationsNew(List<Annotation> annotationsNew) {
		this.annotationsNew = annotationsNew;
	}

	/**
	 * Does the same as setAnnotations; clone uses it to install the copied list.
	 */
	public void setSimpleAnnotations(List<Annotation> annos) {
		this.annotations = annos;
	}

	/**
	 * SYSTEM annotations are never added from the input and never removed from the current list.
	 * Two annotations match when both their name and text are equal.
	 */
	public void putAnnotations(List<Annotation> annos) {
		this.annotationsDel.clear();
		this.annotationsNew.clear();
		// A null or empty input means every non-SYSTEM annotation is removed; e.g. current [K1, S]
		// with S of type SYSTEM leaves [S] and queues K1 for deletion.
		if (annos == null || annos.isEmpty()) {
			if (this.annotations == null) {
				return;
			}
			for (int i = 0; i < this.annotations.size(); i++) {
				Annotation anno = this.annotations.get(i);
				if (!anno.getType().equals(AssignType.SYSTEM)) {
					this.annotationsDel.add(anno);
				}
			}
			this.annotations.removeAll(this.annotationsDel);
			return;
		}
		//找出不同的插入的和删除的。
		boolean exist =false;
		// First pass: each non-SYSTEM input with no name and text match in the current list is
		// queued as new. The current list does not change inside this loop, so two equal inputs
		// that are both absent are both queued.
		for (int i = 0; i < annos.size(); i++) {
			exist = false;
			Annotation anno = annos.get(i);
			if (anno.getType().equals(AssignType.SYSTEM)) {
				continue;
			}
			for (int j = 0; j < annotations.size(); j++) {
				Annotation existanno = annotations.get(j);
				if (anno.getText().equals(existanno.getText()) &&anno.getName().equals(existanno.getName())) {
					exist = true;
					break;
				}
			}
			if (!exist) {
				annotationsNew.add(anno);
			}
		}
		//将新的加入到列表中。
		annotations.addAll(annotationsNew);
		
		// Second pass: current non-SYSTEM entries missing from the input are queued for deletion;
		// entries just added always find their match in the input. Example: current [A], input
		// [A2, B] with A2 equal to A by name and text gives new [B], delete [] and current [A, B],
		// keeping the original A object.
		for (int i = 0; i < annotations.size(); i++) {
			exist = false;
			Annotation anno = annotations.get(i);
			if (anno.getType().equals(AssignType.SYSTEM)) {
				continue;
			}
			for (int j = 0; j < annos.size(); j++) {
				Annotation existanno = annos.get(j);
				if (anno.getText().equals(existanno.getText()) &&anno.getName().equals(existanno.getName())) {
					exist = true;
					break;
				}
			}
			if (!exist) {
				annotationsDel.add(anno);
			}
		}
		this.annotations.removeAll(annotationsDel);
	}

	/**
	 * Appends to both lists with no duplicate check against the current list.
	 */
	public void addAnnotation(Annotation anno) {
		this.annotationsNew.add(anno);
		this.annotations.add(anno);
	}

	public List<Relation> getRelations() {
		return relations;
	}

	public List<Relation> getRelationsNew() {
		return relationsNew;
	}

	public List<Relation> getRelationsDel() {
		return relationsDel;
	}
	
	public void setRelationsDel(List<Relation> relationsDel) {
		this.relationsDel = relationsDel;
	}

	public void setRelationsNew(List<Relation> relationsNew) {
		this.relationsNew = relationsNew;
	}

	/**
	 * Same diff as putAnnotations but keyed on source id, target id and type, and only
	 * USER_DEFINED and PRIMARY_SLAVERY relations are diffed; relations of other types never enter
	 * either pending list.
	 */
	public void putRelations(List<Relation> relationsPut) {
		this.relationsNew.clear();
		this.relationsDel.clear();
		// With no input the whole current list is emptied, while only the two diffed types are
		// queued for deletion, so relations of other types leave the list with no pending entry.
		if (relationsPut == null || relationsPut.isEmpty()) {
			if (this.relations == null || this.relations.isEmpty()) {
				return;
			}
			for (int j = 0; j < this.relations.size(); j++) {
				Relation existanno = this.relations.get(j);
				if (RelationType.USER_DEFINED.equals(existanno.getType())
						|| RelationType.PRIMARY_SLAVERY.equals(existanno.getType())) {
					this.relationsDel.add(existanno);
				}
			}
			this.relations.clear();
			return;
		}
		//找出不同的插入的和删除的。
		boolean exist =false;
		// First pass: diffed-type inputs with no match in the current list are queued as new.
		for (int i = 0; i < relationsPut.size(); i++) {
			exist = false;
			Relation anno = relationsPut.get(i);
			if (!anno.getType().equals(RelationType.USER_DEFINED)
					&& !anno.getType().equals(RelationType.PRIMARY_SLAVERY)) {
				continue;
			}
			for (int j = 0; j < this.relations.size(); j++) {
				Relation existanno = this.relations.get(j);
				if (anno.getSrcInfoId().equals(existanno.getSrcInfoId()) 
						&& anno.getTgtInfoId().equals(existanno.getTgtInfoId())
						&& anno.getType().equals(existanno.getType())) {
					exist = true;
					break;
				}
			}
			if (!exist) {
				this.relationsNew.add(anno);
			}
		}
		
		//将旧的关联信息删除
		for (int i = 0; i < this.relations.size(); i++) {
			// Second pass: diffed-type current relations absent from the input are queued for
			// deletion.
			exist = false;
			Relation anno = this.relations.get(i);
			if (!RelationType.USER_DEFINED.equals(anno.getType()) 
					&& !RelationType.PRIMARY_SLAVERY.equals(anno.getType())) {
				continue;
			}
			for (int j = 0; j < relationsPut.size(); j++) {
				Relation existanno = relationsPut.get(j);
				if (anno.getSrcInfoId().equals(existanno.getSrcInfoId()) 
						&&anno.getTgtInfoId().equals(existanno.getTgtInfoId())
						&& anno.getType().equals(existanno.getType())) {
					exist = true;
					break;
				}
			}
			if (!exist) {
				this.relationsDel.add(anno);
			}		
		}
		//将旧的改变为新的
		this.relations.clear();
		// The current list becomes exactly the input, other-type relations included, and matched
		// relations are replaced by the input's objects. E.g. current [a→b USER_DEFINED], input
		// [a→b USER_DEFINED, a→c PRIMARY_SLAVERY] gives new [a→c], delete [] and both input
		// objects as current. Passing this object's own relations list leaves it empty, because
		// clear runs before addAll.
		this.relations.addAll(relationsPut);
	}

	/**
	 * Unlike addAnnotation, this only queues the relation for insertion and leaves the current
	 * relations list unchanged; a null argument is ignored.
	 */
	public void addRelation(Relation relation) {
		if (relation != null) {
			this.relationsNew.add(relation);
		}
	}

	/**
	 * Replaces the reference only; the pending lists stay as they were.
	 */
	public void setRelations(List<Relation> newrelations) {
		this.relations = newrelations;
	}

	public List<UseRecord> getUserecords() {
		return userecords;
	}

	public void setUserecords(List<UseRecord> userecords) {
		this.userecords = userecords;
	}
	/**
	 * Non-null after construction unless a setter replaces it; clone iterates it without a null
	 * check.
	 */
	public List<TravelRecord> getTravelrecords() {
		return travelrecords;
	}

	public void setTravelrecords(List<TravelRecord> travelrecords) {
		this.travelrecords = travelrecords;
	}

	public List<ShareRecord> getSharerecords() {
		return sharerecords;
	}

	public void setSharerecords(List<ShareRecord> sharerecords) {
		this.sharerecords = sharerecords;
	}

	public Istemplate getIstemplate() {
		return istemplate;
	}

	public void setIstemplate(Istemplate istemplate) {
		this.istemplate = istemplate;
	}

	public MainStruct getMainstruct() {
		return this.mainstruct;
	}

	public void setMainstruct(MainStruct mainstruct) {
		this.mainstruct = mainstruct;
	}

	public Property getProperty() {
		return property;
	}

	public void setProperty(Property property) {
		this.property = property;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public String getLocaltitle() {
		return localtitle;
	}

	public void setLocaltitle(String localtitle) {
		this.localtitle = localtitle;
	}

	public String getModifyBy() {
		return modifyBy;
	}

	public void setModifyBy(String modifyBy) {
		this.modifyBy = modifyBy;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getFullpathList() {
		return fullpathList;
	}

	public void setFullpathList(String fullpathList) {
		this.fullpathList = fullpathList;
	}

	public String getNodeIdList() {
		return nodeIdList;
	}

	public void setNodeIdList(String nodeIdList) {
		this.nodeIdList = nodeIdList;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public String getSNO() {
		return SNO;
	}

	public void setSNO(String SNO) {
		this.SNO = SNO;
	}

	public String getTpid() {
		return tpid;
	}

	public void setTpid(String tpid) {
		this.tpid = tpid;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getSerialGroupId() {
		return serialGroupId;
	}

	public void setSerialGroupId(String serialGroupId) {
		this.serialGroupId = serialGroupId;
	}

	public int getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(int serialNo) {
		this.serialNo = serialNo;
	}

	public String getVersionGroupId() {
		return versionGroupId;
	}

	public void setVersionGroupId(String versionGroupId) {
		this.versionGroupId = versionGroupId;
	}

	public int getSortnum() {
		return sortnum;
	}

	public void setSortnum(int sortnum) {
		this.sortnum = sortnum;
	}

	public ArchivedType getArchivedType() {
		return archivedType;
	}

	public void setArchivedType(ArchivedType archivedType) {
		this.archivedType = archivedType;
	}

	public String getArchivedChannelAccount() {
		return archivedChannelAccount;
	}

	public void setArchivedChannelAccount(String archivedChannelAccount) {
		this.archivedChannelAccount = archivedChannelAccount;
	}

	public ChannelType getArchivedChannelType() {
		return archivedChannelType;
	}

	public void setArchivedChannelType(ChannelType archivedChannelType) {
		this.archivedChannelType = archivedChannelType;
	}

	public String getDeliveryChannelAccount() {
		return deliveryChannelAccount;
	}

	public void setDeliveryChannelAccount(String deliveryChannelAccount) {
		this.deliveryChannelAccount = deliveryChannelAccount;
	}

	public ChannelType getDeliveryChannelType() {
		return deliveryChannelType;
	}

	public void setDeliveryChannelType(ChannelType deliveryChannelType) {
		this.deliveryChannelType = deliveryChannelType;
	}

	public String getSrcInfoid() {
		return srcInfoid;
	}

	public void setSrcInfoid(String srcInfoid) {
		this.srcInfoid = srcInfoid;
	}

	public boolean isClearTravelRecord() {
		return clearTravelRecord;
	}

	public void setClearTravelRecord(boolean clearTravelRecord) {
		this.clearTravelRecord = clearTravelRecord;
	}

	/**
	 * Elements of the annotation, relation, person, share, use and travel record lists are cloned
	 * one by one, and mainstruct, property and unstruData are cloned as whole objects. Fields not
	 * handled here, such as source, istemplate and the Date fields, still refer to the same
	 * objects as the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies fields shallowly. The lists are rebuilt below, the pending new and
		// delete lists and extra too.
		InfoSnippet info = (InfoSnippet) super.clone();
		//注意下面这种方式可以实现深拷贝，但是破坏了List的类型。遇到多态时请慎用。
		List<Annotation> annoClone = new ArrayList<>();
		for (int i = 0; i < info.getAnnotations().size(); i++) {
			annoClone.add(info.getAnnotations().get(i).clone());
		}
		info.setSimpleAnnotations(annoClone);
		
		List<Relation> relationClone = new ArrayList<>();
		for (int i = 0; i < info.getRelations().size(); i++) {
			relationClone.add(info.getRelations().get(i).clone());
		}
		info.setRelations(relationClone);

		List<Person> personsClone = new ArrayList<>();
		// A null persons list stays null on the copy; the new list is installed only when there is
		// one to copy from.
		if (info.getPersons() != null) {
			for (int i = 0; i < info.getPersons().size(); i++) {
				personsClone.add((Person) info.getPersons().get(i).clone());
			}
			info.setPersons(personsClone);
		}

		// mainstruct and property are cloned without a null check, relying on their initializers;
		// unstruData has no initializer and is guarded below.
		info.setMainstruct((MainStruct) info.getMainstruct().clone());
		if (info.getUnstruData() != null) {
			info.setUnstruData(info.getUnstruData().clone());
		}
		info.setProperty((Property) info.getProperty().clone());
		
		List<ShareRecord> shareRecordClone = new ArrayList<>();
		for (int i = 0; i < info.getSharerecords().size(); i++) {
			shareRecordClone.add((ShareRecord) info.getSharerecords().get(i).clone());
		}
		info.setSharerecords(shareRecordClone);
		

		List<UseRecord> useRecordClone = new ArrayList<>();
		for (int i = 0; i < info.getUserecords().size(); i++) {
			useRecordClone.add((UseRecord) info.getUserecords().get(i).clone());
		}
		info.setUserecords(useRecordClone);
		
		//时间足迹信息也一起拷贝。
		List<TravelRecord> travelRecordClone = new ArrayList<>();
		for (int i = 0; i < info.getTravelrecords().size(); i++) {
			travelRecordClone.add((TravelRecord) info.getTravelrecords().get(i).clone());
		}
		info.setTravelrecords(travelRecordClone);
		// The pending lists become new ArrayLists holding the original element objects, not the
		// clones made above, so the copy's annotationsNew entries are not the objects in its
		// annotations list.
		info.setAnnotationsNew(new ArrayList<>(annotationsNew));
		info.setAnnotationsDel(new ArrayList<>(annotationsDel));
		info.setRelationsNew(new ArrayList<>(relationsNew));
		info.setRelationsDel(new ArrayList<>(relationsDel));
		// When extra is null the copy's extra is already null from super.clone.
		if (extra != null) {
			info.setExtra(new HashMap<>(extra));
		}
		return info;
	}

}
