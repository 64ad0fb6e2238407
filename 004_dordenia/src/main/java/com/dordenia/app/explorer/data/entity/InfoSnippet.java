/*
 * Holds one information item: ids, its place in a node hierarchy, group fields from which
 * getInfoType derives its kind, a main structure, optional unstructured data, properties, related
 * persons and lists of annotations, relations and use, travel and share records. Annotations and
 * relations each keep a current list plus New and Del lists. putAnnotations and putRelations
 * compare an incoming list with the current one, put the additions in New and the drops in Del,
 * and update the current list. Each put clears New and Del first, so after it they describe only
 * that merge plus any later addAnnotation or addRelation calls. clone returns a copy whose nested
 * records can be edited without touching this one.
 */
package com.dordenia.app.explorer.data.entity;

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

public class InfoSnippet implements Cloneable {
	
	//Info ID
	private String id;
	//Node ID	
	private String nodeid;
	//模版ID
	private String tpid;
	//序号
	private String SNO;
	//上级层次路径列表
	private String fullpathList;
	//上级层次ID列表
	private String nodeIdList;	
	//本地标题
	private String localtitle;
	//版本组ID
	private String versionGroupId;
	//版本名
	private String versionName;
	//系列组ID
	private String serialGroupId;
	//系列NO
	private int serialNo;
	//是否删除
	private boolean delete;
	//备注
	private String comment;
	/**
	 * Never read in this class: getInfoType works the kind out from the group ids instead of
	 * returning this field.
	 */
	private InfoType infoType;
	
	private MainStruct mainstruct;
	private UnstruData unstruData;
	private Property property;
	/**
	 * Current annotations; putAnnotations and addAnnotation change this list in place, while
	 * setAnnotations swaps in another list object.
	 */
	private List<Annotation> annotations = new ArrayList<Annotation>();
	/**
	 * Annotations added by the latest putAnnotations, plus any addAnnotation calls since; cleared
	 * at the start of each putAnnotations.
	 */
	private List<Annotation> annotationsNew = new ArrayList<Annotation>();
	/**
	 * Non-SYSTEM annotations dropped by the latest putAnnotations; cleared at the start of each
	 * call.
	 */
	private List<Annotation> annotationsDel = new ArrayList<Annotation>();
	private List<Relation> relations = new ArrayList<Relation>();
	/**
	 * Relations found new by the latest putRelations, plus any addRelation calls since; cleared at
	 * the start of each putRelations.
	 */
	private List<Relation> relationsNew = new ArrayList<Relation>();
	/**
	 * USER_DEFINED or PRIMARY_SLAVERY relations dropped by the latest putRelations.
	 */
	private List<Relation> relationsDel = new ArrayList<Relation>();
	private List<UseRecord> userecords = new ArrayList<UseRecord>();
	private List<TravelRecord> travelrecords=new ArrayList<TravelRecord>();
	private List<ShareRecord> sharerecords = new ArrayList<ShareRecord>();
	/**
	 * Marked transient, so Java serialization skips it and a deserialized object holds null here;
	 * clone shares the same object.
	 */
	private transient Istemplate istemplate;
	private InfoSource source;		
	//额外信息
	private Map<String,String> extra;
	//信息的创建者
	private String creator;
	//排序字段
	private int sortnum;
	//创建时间
	private Date createDate;
	private Date modifyDate;
	private String modifyBy;
	//相关人员
	private List<Person> persons;
	//接收方通道类型
	private ChannelType archivedChannelType;
	//接收方通道账号
	private String archivedChannelAccount;
	//发送方通道类型
	private ChannelType deliveryChannelType;
	//发送方通道账号
	private String deliveryChannelAccount;
	
	/**
	 * mainstruct and property start non-null, which clone depends on; unstruData, persons, source
	 * and the channel fields start null.
	 */
	public InfoSnippet(){
		mainstruct = new MainStruct();
		property = new Property();
		travelrecords=new ArrayList<TravelRecord>();
		extra = new HashMap<String, String>();
	}
	
	public List<Person> getPersons() {
		return persons;
	}

	public void setPersons(List<Person> persons) {
		this.persons = persons;
	}
	
	public InfoType getInfoType(){
		// The serial group wins over the version group, and a null or empty id counts as unset:
		// with both ids set the result is GROUP_SERIAL, with only versionGroupId set it is
		// GROUP_VERSION, and with neither it is SINGLE.
		if(serialGroupId!=null && !serialGroupId.isEmpty()){
			return InfoType.GROUP_SERIAL;
		}else if(versionGroupId!=null && !versionGroupId.isEmpty()){
			return InfoType.GROUP_VERSION;
		}
		else{
			return InfoType.SINGLE;			
		}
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
		
	/*
	 *  Annotations
	 */	
	public List<Annotation> getAnnotations(){
		return annotations;
	}
	
	public List<Annotation> getAnnotationsNew() {
		return annotationsNew;
	}

	public List<Annotation> getAnnotationsDel() {
		return annotationsDel;
	}

	public void setAnnotations(List<Annotation> annos){
		this.annotations = annos;
	}

	public void setAnnotationsDel(List<Annotation> annotationsDel) {
		this.annotationsDel = annotationsDel;
	}

	public void setAnnotationsNew(List<Annotation> annotationsNew) {
		this.annotationsNew = annotationsNew;
	}

	/**
	 * Same effect as setAnnotations: replaces the list without touching annotationsNew or
	 * annotationsDel; clone uses it to install its copied list.
	 */
	public void setSimpleAnnotations(List<Annotation> annos){
		this.annotations = annos;
	}
	
	/**
	 *  外部的annotation更新Info的annotation
	 * @param annos
	 */
	public void putAnnotations(List<Annotation> annos){
		// Resetting both change lists first makes them describe only this merge.
		annotationsDel.clear();
		annotationsNew.clear();
		
		// A null or empty input keeps only SYSTEM annotations: every other current one moves to
		// annotationsDel and is removed, and annotationsNew stays empty.
		if(annos ==null || annos.isEmpty()){
			if(this.annotations==null) return;
			for(int i= 0;i< this.annotations.size();i++){
				Annotation anno = annotations.get(i);
				if(!anno.getType().equals(AssignType.SYSTEM)){
					this.annotationsDel.add(anno);
				}
			}
			// removeAll drops every element that equals, by Annotation.equals, an entry in
			// annotationsDel.
			this.annotations.removeAll(annotationsDel);
			return;
		}else{
			boolean exist=false;
			for(int i = 0; i<annos.size();i++){
				exist = false;
				Annotation anno =annos.get(i);
				// SYSTEM entries in the input are never added; a match needs the same text and the
				// same name, and the type is not compared.
				if(anno.getType().equals(AssignType.SYSTEM)) continue;
				for(int j = 0; j<annotations.size();j++){
					Annotation existanno =annotations.get(j);
					if (anno.getText().equals(existanno.getText())&& anno.getName().equals(existanno.getName())){
						exist=true;
						break;
					}
				}				
				// Matching runs only against annotations, and new entries are appended after this
				// loop, so two equal inputs that are missing from the current list are both added.
				if(!exist) this.annotationsNew.add(anno);		
			}
			// These are appended before the deletion pass; each came from annos, so that pass
			// always finds a match for it and keeps it.
			this.annotations.addAll(annotationsNew);
			// Example: current [A name n text x, S of type SYSTEM], input [B name n text y]. B
			// goes to New and annotations becomes [A, S, B]. Then A has no match in the input and
			// goes to Del, leaving [S, B]; S is skipped and never deleted.
			for(int i = 0; i<annotations.size();i++){
				exist=false;
				Annotation anno =annotations.get(i);
				if(anno.getType().equals(AssignType.SYSTEM)) continue;
				for(int j = 0; j<annos.size();j++){
					Annotation existanno =annos.get(j);
					if (anno.getText().equals(existanno.getText())&& anno.getName().equals(existanno.getName())){
						exist=true;
						break;
					}
				}				
				if(!exist) this.annotationsDel.add(anno);		
			}	
			this.annotations.removeAll(annotationsDel);
		}

	}
	
	/**
	 * Appends with no duplicate check and records the entry in annotationsNew as well as in
	 * annotations.
	 */
	public void addAnnotation(Annotation anno){
		annotationsNew.add(anno);
		annotations.add(anno);
	}
	
	/*
	 *  Relations
	 */
	public List<Relation> getRelations(){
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
	 * 从外部的的Relation数据进行更新
	 * @param relationsPut
	 */
	public void putRelations(List<Relation> relationsPut){
		// Change lists are reset here, the same way as in putAnnotations.
		relationsNew.clear();
		relationsDel.clear();
		// On empty input only USER_DEFINED and PRIMARY_SLAVERY relations are reported in
		// relationsDel, but the clear below removes every relation, whatever its type.
		if(relationsPut ==null || relationsPut.isEmpty()){
			if(this.relations==null || this.relations.isEmpty()){
				return;
			}else{
				for(int j = 0; j<this.relations.size();j++){
					Relation existanno =this.relations.get(j);
					// The constant-first equals lets an existing relation with a null type pass
					// through unreported.
					if(RelationType.USER_DEFINED.equals(existanno.getType())|| RelationType.PRIMARY_SLAVERY.equals(existanno.getType())){
						relationsDel.add(existanno);
					}
				}
			}
			this.relations.clear();
		}else{		
			// Two relations match when source id, target id and type are all equal; only
			// USER_DEFINED and PRIMARY_SLAVERY relations are compared.
			boolean exist=false;
			for(int i = 0; i<relationsPut.size();i++){
				exist = false;
				Relation anno =relationsPut.get(i);
				if(anno.getType().equals(RelationType.USER_DEFINED)|| anno.getType().equals(RelationType.PRIMARY_SLAVERY)){
				for(int j = 0; j<this.relations.size();j++){
					Relation existanno =this.relations.get(j);
					if (anno.getSrcInfoId().equals(existanno.getSrcInfoId())&& anno.getTgtInfoId().equals(existanno.getTgtInfoId())&& anno.getType().equals(existanno.getType())){
						exist=true;
						break;
					}
				}				
				if(!exist){
					this.relationsNew.add(anno);
				}
				}
			}
			// Deletion pass: each existing USER_DEFINED or PRIMARY_SLAVERY relation with no match
			// in the input goes to relationsDel.
			for(int i = 0; i<relations.size();i++){
				exist=false;
				Relation anno =relations.get(i);
				if(RelationType.USER_DEFINED.equals(anno.getType())|| RelationType.PRIMARY_SLAVERY.equals(anno.getType())){
				for(int j = 0; j<relationsPut.size();j++){
					Relation existanno =relationsPut.get(j);
					if (anno.getSrcInfoId().equals(existanno.getSrcInfoId())&& anno.getTgtInfoId().equals(existanno.getTgtInfoId())&& anno.getType().equals(existanno.getType())){
						exist=true;
						break;
					}
				}				
				if(!exist) this.relationsDel.add(anno);		
				}
			}					
			// The current list becomes exactly the input. Example: existing [U1 USER_DEFINED, O of
			// another type], input [U1, U2] gives New [U2], Del [], relations [U1, U2], and O
			// disappears without being reported.
			this.relations.clear();
			this.relations.addAll(relationsPut);
		}
	}
	
	/**
	 * A null argument is ignored; the relation is recorded only in relationsNew, and relations
	 * itself is left as it is.
	 */
	public void addRelation(Relation relation){
		if(relation != null){
			relationsNew.add(relation);
		}
	}
	
	public void setRelations(List<Relation> newrelations){		
		this.relations = newrelations;
	}
	
	/*
	 * Use Records
	 */
	public List<UseRecord> getUserecords() {
		return userecords;
	}
	public void setUserecords(List<UseRecord> userecords){
		this.userecords = userecords;
	}
	
	/*
	 * TravelRecords
	 */
	public List<TravelRecord> getTravelrecords(){
		return travelrecords;
	}
	
	public void setTravelrecords(List<TravelRecord> travelrecords){
		this.travelrecords=travelrecords;
	}
	
	/*
	 * Share Records
	 */
	public List<ShareRecord> getSharerecords() {
		return sharerecords;
	}
	public void setSharerecords(List<ShareRecord> sharerecords) {
		this.sharerecords = sharerecords;
	}
	
	
	/*
	 * Istemplate
	 */
	public Istemplate getIstemplate(){
		return this.istemplate;
	}
	public void setIstemplate(Istemplate istemplate){
		this.istemplate = istemplate;
	}
	
	/*
	 * Mainstruct
	 */
	public MainStruct getMainstruct(){
		return mainstruct;
	}
	
	public void setMainstruct(MainStruct mainstruct){
		this.mainstruct = mainstruct;
	}
	
	/*
	 * Property
	 */
	public Property getProperty(){
		return property;
	}
	
	public void setProperty(Property property){
		this.property = property;
	}
	
	/*
	 * Info's property
	 */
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

	/**
	 * Deep-copies the annotation, relation, person, share, use and travel lists, plus mainstruct,
	 * unstruData and property. annotationsNew/Del and relationsNew/Del are copied into fresh lists.
	 * extra, source and istemplate stay shared with the original. mainstruct and property must be
	 * non-null.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone is shallow, so until each setter below runs, the copy shares every list and
		// object with this one; that is why the loops can read the original lists through info.
		InfoSnippet info = (InfoSnippet)super.clone();
		List<Annotation> annoClone = new ArrayList<Annotation>();
		for(int i = 0; i <info.getAnnotations().size(); i ++){
			annoClone.add((Annotation)info.getAnnotations().get(i).clone());
		}
		info.setSimpleAnnotations(annoClone);
		List<Relation> relationClone = new ArrayList<Relation>();
		for(int i = 0; i < info.getRelations().size(); i ++){
			relationClone.add((Relation)info.getRelations().get(i).clone());
		}
		info.setRelations(relationClone);
		List<Person> personsClone=new ArrayList<Person>();
		// When persons is null here it stays null on the copy; otherwise each Person is cloned
		// into a new list.
		if(info.getPersons()!=null){
			for(int i=0;i<info.getPersons().size();i++){
				personsClone.add((Person)info.getPersons().get(i).clone());
			}
			info.setPersons(personsClone);
		}
		// mainstruct and property are cloned unconditionally, while unstruData stays null when
		// unset.
		info.setMainstruct((MainStruct)info.getMainstruct().clone());
		if(info.getUnstruData()!=null)
			info.setUnstruData((UnstruData)info.getUnstruData().clone());
		info.setProperty((Property)info.getProperty().clone());
		List<ShareRecord> shareRecordClone=new ArrayList<ShareRecord>();
		for(int i=0;i<info.getSharerecords().size();i++){
			shareRecordClone.add((ShareRecord)info.getSharerecords().get(i).clone());
		}
		info.setSharerecords(shareRecordClone);
		List<UseRecord> useRecordClone=new ArrayList<UseRecord>();
		for(int i=0;i<info.getUserecords().size();i++){
			useRecordClone.add((UseRecord)info.getUserecords().get(i).clone());
		}
		info.setUserecords(useRecordClone);
		List<TravelRecord> travelRecordClone=new ArrayList<TravelRecord>();
		for(int i=0;i<info.getTravelrecords().size();i++){
			travelRecordClone.add((TravelRecord)info.getTravelrecords().get(i).clone());
		}
		info.setTravelrecords(travelRecordClone);
		// These are new lists holding the same element objects as this instance, not clones, so
		// the copy's change lists and its cloned annotations and relations are different
		// instances, and comparing them relies on equals.
		info.setAnnotationsNew(new ArrayList<Annotation>(annotationsNew));
		info.setAnnotationsDel(new ArrayList<Annotation>(annotationsDel));
		info.setRelationsNew(new ArrayList<Relation>(relationsNew));
		info.setRelationsDel(new ArrayList<Relation>(relationsDel));
		return info;
	}
}
