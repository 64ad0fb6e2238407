/*
 * Converts the explorer's data entities into JSONObjects. EntityToJson is the public entry point:
 * it checks the object's runtime type and passes it to one private trans method, and it returns
 * null for null or unrecognised input. Each trans method copies getter values under fixed keys and
 * formats dates through Utils.getSDF or DataStoreUtil. Tree-shaped content (MainStruct, NodeInfo,
 * UserAppParamList) is walked recursively by field name. Every trans method catches any exception,
 * logs it and returns null, so a null result can mean either an unsupported type or a failed
 * conversion.
 */
package com.dordenia.app.explorer.data.converter;

import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.GlobalNewInfoMenu;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.NodeInfo;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.data.recyclebin.DeleteRecord;
import com.dordenia.app.explorer.data.sys.InitInfoRecord;
import com.dordenia.app.explorer.data.sys.UserAppParam;
import com.dordenia.app.explorer.data.sys.UserAppParamList;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class LDataConverter {

	/**
	 * One shared static logger serves every catch block below; conversion failures are logged and
	 * never rethrown.
	 */
	protected static Logger log = OriLog.getLogger(JDataConverter.class);

	public LDataConverter() {
		super();
	}

	/**
	 * The first matching instanceof wins, so the order of these checks decides which converter
	 * handles an object that matches more than one listed type. Only Relation is cast here; every
	 * other type is passed as Object and cast inside its converter.
	 */
	public JSONObject EntityToJson(Object obj) {
		if (obj == null)
			return null;
		if (obj instanceof TimePeriod)
			return transTimePeriod(obj);
		if (obj instanceof Percnode)
			return transPercnode(obj);
		if (obj instanceof InfoSnippet)
			return transInfoSnippet(obj);
		if (obj instanceof UseRecord)
			return transUseRecord(obj);
		if (obj instanceof ShareRecord)
			return transShareRecord(obj);
		if (obj instanceof TravelRecord)
			return transTravelRecord(obj);
		if (obj instanceof UserAppParam)
			return transUserAppParam(obj);
		if (obj instanceof VersionGroup)
			return transVersionGroup(obj);
		if (obj instanceof SerialGroup)
			return transSerialGroup(obj);
		if (obj instanceof InitInfoRecord)
			return transInitInfoRecord(obj);
		if (obj instanceof GlobalNewInfoMenu)
			return transGlobalNewInfoMenu(obj);
		if (obj instanceof DeleteRecord)
			return transDeleteRecord(obj);
		if (obj instanceof Relation)
			return transRelation((Relation) obj);
		return null;
	}

	/**
	 * Writes the period's identity, name, status and formatted start and end dates. Any exception,
	 * including one raised while formatting a date, discards the whole period and returns null.
	 */
	private JSONObject transTimePeriod(Object obj) {
		try {
			TimePeriod period = (TimePeriod) obj;
			JSONObject objTimePeriod = new JSONObject();
			objTimePeriod.put("SNO", period.getSNO());
			objTimePeriod.put("tpId", period.getTpid());
			objTimePeriod.put("userName", period.getUserName());
			objTimePeriod.put("tpName", period.getName());
			objTimePeriod.put("status", period.getStatus());

			objTimePeriod.put("startDate",
					Utils.getSDF().format(period.getStime()));
			objTimePeriod.put("endDate",
					Utils.getSDF().format(period.getEtime()));

			// The profile is optional. When it is present it becomes a nested object whose live,
			// school and work sub-objects are each added only if their getter is non-null.
			if (period.getProfile() != null) {
				JSONObject objtp = new JSONObject();
				objtp.put("pipstpl", period.getProfile().getPipstpl());
				objtp.put("email", period.getProfile().getEmail());
				objtp.put("uhead", period.getProfile().getUserhead());
				objtp.put("birthday", period.getProfile().getBirthday());
				objtp.put("gender", period.getProfile().getGender());
				objtp.put("country", period.getProfile().getCountry());
				objtp.put("province", period.getProfile().getProvince());
				objtp.put("city", period.getProfile().getCity());
				objtp.put("role", period.getProfile().getRole());
				if (period.getProfile().getLive() != null) {
					JSONObject objTpLive = new JSONObject();
					objTpLive.put("marriage", period.getProfile().getLive()
							.getMarriage());
					objTpLive.put("childsize", period.getProfile().getLive()
							.getChildsize());
					objtp.put("live", objTpLive);
				}
				if (period.getProfile().getSchool() != null) {
					JSONObject objTpSchool = new JSONObject();
					objTpSchool.put("name", period.getProfile().getSchool()
							.getName());
					objTpSchool.put("profession", period.getProfile()
							.getSchool().getProfession());
					objTpSchool.put("degree", period.getProfile().getSchool()
							.getDegree());
					objtp.put("school", objTpSchool);
				}
				if (period.getProfile().getWork() != null) {
					JSONObject objTpWork = new JSONObject();
					objTpWork.put("name", period.getProfile().getWork()
							.getName());
					objTpWork.put("department", period.getProfile().getWork()
							.getDepartment());
					objTpWork.put("position", period.getProfile().getWork()
							.getPosition());

					objtp.put("work", objTpWork);
				}

				// Stored as the string form of the nested object, not as a JSON object, so a
				// reader must parse additionalInfo a second time.
				objTimePeriod.put("additionalInfo", objtp.toString());

			}
			return objTimePeriod;
		} catch (Exception ex) {
			log.error(ex);
			return null;
		}
	}

	/**
	 * Produces flat keys for a snippet, with three string-encoded parts: structeddata, annotation
	 * and the dates. The source is the only nested JSON object.
	 */
	private JSONObject transInfoSnippet(Object obj) {
		try {
			if (obj == null)
				return null;
			if (!(obj instanceof InfoSnippet))
				return null;

			InfoSnippet info = (InfoSnippet) obj;
			JSONObject objInfo = new JSONObject();

			objInfo.put("sno", info.getSNO());
			objInfo.put("infoid", info.getId());
			objInfo.put("tpid", info.getTpid());
			objInfo.put("versiongroupid", info.getVersionGroupId());
			objInfo.put("serialgroupid", info.getSerialGroupId());

			objInfo.put("serialno", info.getSerialNo());
			objInfo.put("localtitle", info.getLocaltitle());
			objInfo.put("versionname", info.getVersionName());
			objInfo.put("nodeid", info.getNodeid());

			objInfo.put("nodeidlist", info.getNodeIdList());
			objInfo.put("fullpathlist", info.getFullpathList());

			objInfo.put("creator", info.getCreator());

			// Create and modify dates are optional, and their keys are left out when null.
			if (info.getCreateDate() != null)
				objInfo.put("createdate",
						Utils.getSDF().format(info.getCreateDate()));
			objInfo.put("modifiedby", info.getModifyBy());

			if (info.getModifyDate() != null)
				objInfo.put("modifydate",
						Utils.getSDF().format(info.getModifyDate()));

			// The delete flag is written as the string "1" or "0", not as a number or boolean.
			if (info.isDelete())
				objInfo.put("deleteflag", "1");
			else
				objInfo.put("deleteflag", "0");

			objInfo.put("comment", info.getComment());

			if (info.getSource() != null) {

				InfoSource infoModelsource = info.getSource();
				JSONObject jsonSource = new JSONObject();
				jsonSource.put("srcId", infoModelsource.getSrcId());
				jsonSource.put("srcChannel", infoModelsource.getSrcChannel());
				jsonSource.put("srcType", infoModelsource.getSrcType());
				jsonSource.put("srcData", infoModelsource.getSrcData());
				objInfo.put("source", jsonSource);

				// Side effect: converting also changes the snippet's extra map. An ability type of
				// "0" adds enables=targetpeople, and any other value, null included, clears the
				// map. Neither happens when the snippet has no source.
				if (infoModelsource.getAbilityType() != null
						&& infoModelsource.getAbilityType().equals("0")) {
					info.getExtra().put("enables", "targetpeople");
				} else {
					info.getExtra().clear();
				}

			}

			// Structured data is written only for a non-empty MainStruct. The unstructured format
			// and size go into the same content object. If toMainContent fails it returns null,
			// and objContent.toString() then throws, so the whole snippet becomes null.
			if (info.getMainstruct() != null && !info.getMainstruct().isEmpty()) {
				JSONObject objContent = new JSONObject();
				objContent = toMainContent(info.getMainstruct(), objContent);
				if (info.getUnstruData() != null) {
					objContent.put("dformat", info.getUnstruData().getFormat());
					objContent.put("dsize", info.getUnstruData().getSize());
				}
				objInfo.put("structeddata", objContent.toString());
			}

			// Annotations are grouped by their text. For example, two user annotations with text
			// "t" and names A and B give {"user":{"t":["A","B"]}}. Entries missing a name, type or
			// text are skipped, as are SYSTEM ones.
			JSONObject jsonAnnotations = new JSONObject();
			JSONObject jsonUserAnnos = new JSONObject();
			if (info.getAnnotations() != null
					&& !info.getAnnotations().isEmpty()) {
				for (int i = 0; i < info.getAnnotations().size(); i++) {

					Annotation anno = info.getAnnotations().get(i);

					// 去掉系统类型标签
					if (anno.getName() != null && anno.getType() != null
							&& anno.getText() != null
							&& !anno.getType().equals(AssignType.SYSTEM)) {

						JSONArray arraytypes = null;
						// An absent key counts as null here, so each distinct text gets exactly
						// one array, created the first time that text appears.
						if (jsonUserAnnos.isNull(anno.getText())) {
							arraytypes = new JSONArray();
							jsonUserAnnos.put(anno.getText(), arraytypes);
						} else {
							arraytypes = jsonUserAnnos.optJSONArray(anno
									.getText());
						}
						// Appending through getList changes the array already stored in
						// jsonUserAnnos, so it does not need to be put back.
						arraytypes.getList().add(anno.getName().getName());

					}
				}
			}
			// The "user" key is always present; with no qualifying annotations it holds an empty
			// object.
			jsonAnnotations.put("user", jsonUserAnnos);

			objInfo.put("annotation", jsonAnnotations.toString());

			return objInfo;
		} catch (Exception ex) {
			log.error(ex);
			return null;
		}
	}

	/**
	 * Recursively copies each named field of the struct into objContent and returns it. Nested
	 * structs become nested objects, and lists of structs become arrays of objects. On any
	 * exception it returns null for this level.
	 */
	@SuppressWarnings("unchecked")
	private JSONObject toMainContent(MainStruct obj, JSONObject objContent) {
		try {
			String[] keys = obj.getFieldNames();
			JSONObject subobj = null;
			Object Object = null;
			ArrayList subList = null;
			JSONArray subarray = null;
			String sdate = null;

			for (int i = 0; i < keys.length; i++) {
				Object = obj.get(keys[i]);
				// A null field keeps its key and gets JSONObject.NULL, so readers can tell a null
				// field from a missing one.
				if (Object == null) {
					objContent.put(keys[i], JSONObject.NULL);
				} else if (Object instanceof MainStruct) {
					subobj = new JSONObject();
					objContent.put(keys[i], toMainContent((MainStruct) Object,
							subobj));
				} else if (Object instanceof ArrayList) {

					subList = (ArrayList) Object;
					// An empty list is left out entirely, so the key is missing rather than mapped
					// to an empty array.
					if (!subList.isEmpty()) {
						// The element type is judged from the first element alone. If a later
						// element is not a MainStruct, its cast throws and this level returns
						// null.
						if (subList.get(0) instanceof MainStruct) {
							subarray = new JSONArray();
							JSONObject objLiving = null;

							for (int j = 0; j < subList.size(); j++) {
								objLiving = new JSONObject();
								subarray.getList().add(
										toMainContent(
												(MainStruct) subList.get(j),
												objLiving));

							}
							objContent.put(keys[i], subarray);
						} else {
							// Lists of plain values are copied through JSONArray's collection
							// constructor without converting their elements.
							subarray = new JSONArray((Collection) Object);

							objContent.put(keys[i], subarray);
						}
					}
				} else if (Object instanceof Date) {
					// A formatted date whose text starts with "000" is written as JSON null
					// instead of as a string.
					sdate = Utils.getSDF().format((Date) Object);
					if (sdate.startsWith("000"))
						objContent.put(keys[i], JSONObject.NULL);
					else
						objContent.put(keys[i], sdate);
				} else {
					// Other values are stored as they are, so numbers and booleans keep their
					// types. tonNodeInfo behaves differently.
					objContent.put(keys[i], Object);
				}

			}

			return objContent;
		} catch (Exception ex) {
			log.error(ex);
			return null;
		}
	}

	/**
	 * Writes a use record. Missing syscall and useformat values are replaced explicitly, while
	 * labeltime is formatted with no null check.
	 */
	private JSONObject transUseRecord(Object object) {
		if (object == null)
			return null;
		if (!(object instanceof UseRecord))
			return null;
		UseRecord record = (UseRecord) object;
		try {
			JSONObject use_item = new JSONObject();
			use_item.put("id", record.getId());
			use_item.put("dataid", record.getDataid());
			// A missing syscall becomes an empty string, not JSON null.
			if (record.getSyscall() != null) {
				use_item.put("syscall", record.getSyscall().getType());
			} else {
				use_item.put("syscall", "");
			}
			use_item.put("destpersonname", record.getDestpersonname());
			use_item.put("useapp", record.getUseapp());
			use_item.put("applyevent", record.getApplyevent());
			use_item.put("applyproc", record.getApplyproc());
			use_item.put("destorganization", record.getDestorganization());
			use_item.put("labeltime",
					Utils.getSDF().format(record.getLabeltime()));
			use_item.put("processmark", record.isProcessmark());
			use_item.put("useid", record.getUseid());
			use_item.put("usetype", record.getUsetype());
			// useformat is unboxed to an int when present and written as JSONObject.NULL when
			// absent, so the key always exists.
			if (record.getUseFormat() != null) {
				use_item.put("useformat", record.getUseFormat().intValue());
			} else {
				use_item.put("useformat", JSONObject.NULL);
			}

			return use_item;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Same shape as transUseRecord for share records: shareformat is an int or JSONObject.NULL,
	 * and labeltime is formatted unconditionally.
	 */
	private JSONObject transShareRecord(Object object) {
		if (object == null)
			return null;
		if (!(object instanceof ShareRecord))
			return null;
		ShareRecord record = (ShareRecord) object;
		try {
			JSONObject share_item = new JSONObject();
			share_item.put("id", record.getId());
			share_item.put("dataid", record.getDataid());
			share_item.put("personname", record.getPersonname());
			share_item.put("labeltime",
					Utils.getSDF().format(record.getLabeltime()));
			share_item.put("sharechannel", record.getSharechannel());
			// Unboxes the share format when set; otherwise the key still exists with
			// JSONObject.NULL.
			if (record.getShareFormat() != null) {
				share_item.put("shareformat", record.getShareFormat().intValue());
			} else {
				share_item.put("shareformat",JSONObject.NULL);
			}

			share_item.put("applyevent", record.getApplyevent());
			share_item.put("applyproc", record.getApplyproc());
			share_item.put("destorganization", record.getDestorganization());
			return share_item;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Writes a travel record. The two timestamps are optional, but archivedstatus is dereferenced
	 * directly, so a null status throws and the method returns null.
	 */
	private JSONObject transTravelRecord(Object object) {

		if (object == null)
			return null;
		if (!(object instanceof TravelRecord))
			return null;
		TravelRecord record = (TravelRecord) object;

		try {
			JSONObject travel_item = new JSONObject();
			travel_item.put("id", record.getId());
			travel_item.put("articlecode", record.getArticlecode());
			travel_item.put("personname", record.getPersonname());
			travel_item.put("emailbox", record.getEmailbox());
			travel_item.put("archivedchannel", record.getArchivedchannel());

			// Archived and delivery times are added only when non-null, so either key may be
			// missing.
			if (record.getArchivedtime() != null)
				travel_item.put("archivedtime",
						Utils.getSDF().format(record.getArchivedtime()));
			if (record.getDeliverytime() != null)
				travel_item.put("deliverytime",
						Utils.getSDF().format(record.getDeliverytime()));
			travel_item.put("deliverychannel", record.getDeliverychannel());
			travel_item.put("archivedstatus", record.getArchivedstatus()
					.getName());
			travel_item.put("updatemark", record.isUpdatemark());

			return travel_item;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Serialises a version group. Dates are formatted without null checks, and any failure returns
	 * null.
	 */
	private JSONObject transVersionGroup(Object obj) {
		try {

			VersionGroup group = (VersionGroup) obj;
			JSONObject objGroup = new JSONObject();
			objGroup.put("versiongroupid", group.getId());
			objGroup.put("nodeid", group.getNodeid());
			objGroup.put("versiongroupname", group.getGroupName());
			objGroup.put("createdate",
					Utils.getSDF().format(group.getCreateDate()));
			objGroup.put("updatedtime",
					Utils.getSDF().format(group.getUpdatedTime()));
			// Unlike the "1"/"0" strings used for snippets and nodes, group delete flags come from
			// DataStoreUtil.getIntFromBoolean.
			objGroup.put("deleteflag",
					DataStoreUtil.getIntFromBoolean(group.isDelete()));

			String infoids = "";
			// The infoids key is written only when the list exists, as the single string that
			// Utils.changeListToString builds from it.
			if (group.getInfoids() != null) {

				infoids = Utils.changeListToString(group.getInfoids(), "", ",");
				objGroup.put("infoids", infoids);
			}
			return objGroup;
		} catch (Exception ex) {
			log.error(ex);
			return null;
		}
	}

	/** The keys JDataConverter reads a relation back from (/proc/batchAddRelations takes the same). */
	private JSONObject transRelation(Relation relation) {
		try {
			JSONObject json = new JSONObject();
			json.put("srcinfoid", relation.getSrcInfoId());
			json.put("tgtinfoid", relation.getTgtInfoId());
			// The relation's grade is written under the key "degree", and type is written as its
			// code, so getType() must be non-null or the result is null.
			json.put("degree", relation.getGrade());
			json.put("type", relation.getType().getCode());
			json.put("relations", relation.getRelation());
			// createtime is optional and is left out when null.
			if (relation.getCreatetime() != null) {
				json.put("createtime", Utils.getSDF().format(relation.getCreatetime()));
			}
			return json;
		} catch (Exception ex) {
			log.error(ex);
			return null;
		}
	}

	/**
	 * Mirrors transVersionGroup exactly, using serialgroup-prefixed keys for the id and name.
	 */
	private JSONObject transSerialGroup(Object obj) {
		try {

			SerialGroup group = (SerialGroup) obj;
			JSONObject objGroup = new JSONObject();
			objGroup.put("serialgroupid", group.getId());
			objGroup.put("nodeid", group.getNodeid());
			objGroup.put("serialgroupname", group.getGroupName());
			objGroup.put("createdate",
					Utils.getSDF().format(group.getCreateDate()));
			objGroup.put("updatedtime",
					Utils.getSDF().format(group.getUpdatedTime()));
			objGroup.put("deleteflag",
					DataStoreUtil.getIntFromBoolean(group.isDelete()));

			String infoids = "";
			if (group.getInfoids() != null) {

				infoids = Utils.changeListToString(group.getInfoids(), "", ",");
				objGroup.put("infoids", infoids);
			}

			return objGroup;
		} catch (Exception ex) {
			log.error(ex);
			return null;
		}
	}

	/**
	 * Concatenates the non-empty ids, each wrapped in brackets, with no separator. If endString
	 * contains "[" or "]", square brackets are used, otherwise braces. For example, ["a","","b"]
	 * with "]" gives "[a][b]", and with "}" gives "{a}{b}". A null list returns null, and an empty
	 * list returns "".
	 */
	public String transIdList(List<String> idList, String endString) {
		if (idList != null) {
			StringBuffer sb = new StringBuffer();
			Iterator<String> iterator;
			iterator = idList.iterator();
			while (iterator.hasNext()) {
				String nodeid = iterator.next();
				if (nodeid != null && !nodeid.equals("")) {
					// This is checked once per id, but the result is the same for the whole list
					// because endString does not change.
					if (endString.contains("[") || endString.contains("]")) {
						sb.append("[");
						sb.append(nodeid);
						sb.append("]");
					}else{
						sb.append("{");
						sb.append(nodeid);
						sb.append("}");
					}

				}
			}

			return sb.toString();
		}
		return null;
	}

	/**
	 * Serialises a node. Flags are "1"/"0" strings, except enablesync, which is an int. Id lists
	 * become bracket-wrapped strings through transIdList.
	 */
	private JSONObject transPercnode(Object obj) {
		try {
			Percnode node = (Percnode) obj;
			JSONObject objNode = new JSONObject();

			objNode.put("sno", node.getSno());
			objNode.put("nodeid", node.getId());
			objNode.put("rootid", node.getRootId());
			objNode.put("nodename", node.getName());
			objNode.put("dispname", node.getDispName());
			objNode.put("dispno", node.getDispNo());
			if (node.isIsRootNode())
				objNode.put("isrootnode", "1");
			else
				objNode.put("isrootnode", "0");

			String nodeidstring = "";
			// The parent, template-period and children id lists pass "]" and so use square
			// brackets; only the full path list passes "}" and uses braces.
			nodeidstring = transIdList(node.getParentIdList(), "]");
			objNode.put("parentidlist", nodeidstring);

			nodeidstring = "";
			nodeidstring = transIdList(node.getTpIdList(), "]");
			objNode.put("tpidlist", nodeidstring);

			nodeidstring = "";
			nodeidstring = transIdList(node.getFullPathList(), "}");
			objNode.put("fullpathlist", nodeidstring);

			objNode.put("comment", node.getComment());
			objNode.put("height", node.getHeight());

			nodeidstring = "";
			nodeidstring = transIdList(node.getChildrenIdList(), "]");
			objNode.put("childrenidlist", nodeidstring);

			// nodeinfo is stored as a nested JSON object, unlike the string-encoded content in
			// snippets.
			if (node.getNodeInfo() != null) {
				JSONObject objNodeInfo = new JSONObject();
				objNodeInfo = tonNodeInfo(node.getNodeInfo(), objNodeInfo);
				objNode.put("nodeinfo", objNodeInfo);
			}

			// templateid and nodetemplate are optional keys, added only when their getters return
			// non-null.
			if (node.getTemplateId() != null) {
				objNode.put("templateid", node.getTemplateId());
			}
			if (node.getIstemplate() != null) {
				objNode.put("nodetemplate", node.getIstemplate().getName());
			}
			if (node.isDeleteFlag())
				objNode.put("deleteflag", "1");
			else
				objNode.put("deleteflag", "0");
			if (node.isAddAccessControl())
				objNode.put("addaccesscontrol", "1");
			else
				objNode.put("addaccesscontrol", "0");
			objNode.put("addaccesscontrolpass", node.getAddAccessControlPass());
			objNode.put("additionalinfo", node.getAdditionalInfo());

			if (node.isIsDisabled())
				objNode.put("isdisabled", "1");
			else
				objNode.put("isdisabled", "0");

			if (node.isIsUserDefined())
				objNode.put("isuserdefined", "1");
			else
				objNode.put("isuserdefined", "0");
			// Created and updated times go through DataStoreUtil.getStringFromDate instead of
			// Utils.getSDF, unlike every other date in this class.
			objNode.put("enablesync", DataStoreUtil.getIntFromBoolean(node.isEnableSync()));
			objNode.put("createdtime", DataStoreUtil.getStringFromDate(node.getCreatedTime()) );
			objNode.put("updatedtime", DataStoreUtil.getStringFromDate(node.getUpdatedTime()) );

			return objNode;
		} catch (Exception ex) {
			log.error(ex);
			return null;
		}
	}

	/**
	 * Same recursive walk as toMainContent, applied to NodeInfo. The difference is in the final
	 * branch: nulls become JSONObject.NULL, and every other scalar is stored as its toString text,
	 * so the number 5 is written as "5".
	 */
	@SuppressWarnings("unchecked")
	private JSONObject tonNodeInfo(NodeInfo nodeinfo, JSONObject objContent) {
		try {
			String[] keys = nodeinfo.getFieldNames();
			JSONObject subobj = null;
			Object Object = null;
			ArrayList subList = null;
			JSONArray subarray = null;
			String sdate = null;

			for (int i = 0; i < keys.length; i++) {
				Object = nodeinfo.get(keys[i]);
				// There is no separate null branch; a null value fails every instanceof test and
				// is handled by the last else.
				if (Object instanceof NodeInfo) {
					subobj = new JSONObject();
					objContent
							.put(keys[i], tonNodeInfo((NodeInfo) Object, subobj));
				} else if (Object instanceof ArrayList) {

					subList = (ArrayList) Object;
					// Empty lists are skipped, and only the first element decides whether the list
					// is converted recursively or copied.
					if (!subList.isEmpty()) {
						if (subList.get(0) instanceof NodeInfo) {
							subarray = new JSONArray();
							JSONObject objLiving = null;

							for (int j = 0; j < subList.size(); j++) {
								objLiving = new JSONObject();
								subarray.getList().add(
										tonNodeInfo((NodeInfo) subList.get(j),
												objLiving));

							}
							objContent.put(keys[i], subarray);
						} else {
							subarray = new JSONArray((Collection) Object);

							objContent.put(keys[i], subarray);
						}
					}
				} else if (Object instanceof Date) {
					sdate = Utils.getSDF().format((Date) Object);
					// Same "000" rule as toMainContent: such dates are written as JSON null.
					if (sdate.startsWith("000"))
						objContent.put(keys[i], JSONObject.NULL);
					else
						objContent.put(keys[i], sdate);
				} else {
					objContent.put(keys[i], Object == null ? JSONObject.NULL : Object.toString());
				}

			}

			return objContent;
		} catch (Exception ex) {
			log.error(ex);
			return null;
		}
	}

	/**
	 * Writes the app parameter's identity fields. The optional parameter list is added as a nested
	 * object built by tonUserAppParamList.
	 */
	private JSONObject transUserAppParam(Object obj) {
		try {
			UserAppParam appParam = (UserAppParam) obj;
			JSONObject objParam = new JSONObject();

			objParam.put("sno", appParam.getSno());
			objParam.put("appid", appParam.getAppId());
			objParam.put("appname", appParam.getAppName());
			objParam.put("devicename", appParam.getDeviceName());

			if (appParam.getParamList() != null) {
				JSONObject objParamList = new JSONObject();
				objParamList = tonUserAppParamList(appParam.getParamList(),
						objParamList);
				objParam.put("paramlist", objParamList);
			}
			return objParam;
		} catch (Exception ex) {
			log.error(ex);
			return null;
		}
	}

	/**
	 * Same recursive walk as toMainContent, applied to UserAppParamList. Scalars are stored as
	 * they are, and a null value falls through to the last branch, which passes null itself to
	 * put.
	 */
	@SuppressWarnings("unchecked")
	private JSONObject tonUserAppParamList(UserAppParamList paramlist,
			JSONObject objContent) {
		try {
			String[] keys = paramlist.getFieldNames();
			JSONObject subobj = null;
			Object Object = null;
			ArrayList subList = null;
			JSONArray subarray = null;
			String sdate = null;

			for (int i = 0; i < keys.length; i++) {
				Object = paramlist.get(keys[i]);
				if (Object instanceof UserAppParamList) {
					subobj = new JSONObject();
					objContent.put(keys[i], tonUserAppParamList(
							(UserAppParamList) Object, subobj));
				} else if (Object instanceof ArrayList) {

					subList = (ArrayList) Object;
					// Empty lists are left out, and only the first element is checked to decide
					// between recursive conversion and a plain copy.
					if (!subList.isEmpty()) {
						if (subList.get(0) instanceof UserAppParamList) {
							subarray = new JSONArray();
							JSONObject objLiving = null;

							for (int j = 0; j < subList.size(); j++) {
								objLiving = new JSONObject();
								subarray.getList()
										.add(tonUserAppParamList(
												(UserAppParamList) subList
														.get(j), objLiving));

							}
							objContent.put(keys[i], subarray);
						} else {
							subarray = new JSONArray((Collection) Object);

							objContent.put(keys[i], subarray);
						}
					}
				} else if (Object instanceof Date) {
					// Formatted dates starting with "000" become JSON null, as in the other
					// walkers.
					sdate = Utils.getSDF().format((Date) Object);
					if (sdate.startsWith("000"))
						objContent.put(keys[i], JSONObject.NULL);
					else
						objContent.put(keys[i], sdate);
				} else {
					objContent.put(keys[i], Object);
				}

			}

			return objContent;
		} catch (Exception ex) {
			log.error(ex);
			return null;
		}
	}

	/**
	 * Writes an init-info record. infotype must be non-null because its code is read directly,
	 * while exetime is optional.
	 */
	private JSONObject transInitInfoRecord(Object object) {
		if (object == null)
			return null;
		if (!(object instanceof InitInfoRecord))
			return null;
		InitInfoRecord record = (InitInfoRecord) object;
		try {
			JSONObject record_item = new JSONObject();
			record_item.put("sno", record.getSno());
			record_item.put("id", record.getId());
			record_item.put("nodeid", record.getNodeid());
			record_item.put("localtitle", record.getLocaltitle());
			record_item.put("groupname", record.getGroupname());
			record_item.put("infotype", record.getInfotype().getCode());
			record_item.put("serialno", record.getSerialno());
			record_item.put("versionname", record.getVersionname());
			record_item.put("infoid", record.getInfoid());
			record_item.put("version_code", record.getVersionCode());
			// init and read are written as ints through DataStoreUtil.getIntFromBoolean.
			record_item.put("init", DataStoreUtil.getIntFromBoolean(record.isInit()));
			record_item.put("read", DataStoreUtil.getIntFromBoolean(record.isRead()));
			// exetime is added only when set, so readers must allow the key to be missing.
			if (record.getExetime()!= null) record_item.put("exetime", Utils.getSDF().format(record.getExetime()));
			record_item.put("versiongroupid", record.getVersionGroupId());
			record_item.put("serialgroupid", record.getSerialGroupId());
			return record_item;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Writes a menu entry. opertype, openapp and menutype are written as their codes and must be
	 * non-null, or the whole entry converts to null.
	 */
	private JSONObject transGlobalNewInfoMenu(Object object) {
		if (object == null)
			return null;
		if (!(object instanceof GlobalNewInfoMenu))
			return null;
		GlobalNewInfoMenu record = (GlobalNewInfoMenu) object;
		try {
			JSONObject record_item = new JSONObject();
			record_item.put("id", record.getId());
			record_item.put("nodeid", record.getNodeid());
			record_item.put("showname", record.getShowname());
			record_item.put("opertype", record.getOpertype().getCode());
			record_item.put("openapp", record.getOpenapp().getCode());
			record_item.put("menutype", record.getMenutype().getCode());
			record_item.put("filetype", record.getFiletype());
			record_item.put("defaultsortno", record.getDefaultsortno());
			record_item.put("sortno", record.getSortno());
			// isregular is an int from DataStoreUtil.getIntFromBoolean; latestusetime is optional.
			record_item.put("isregular", DataStoreUtil.getIntFromBoolean(record.isRegular()));
			if (record.getLatestusetime() != null) record_item.put("latestusetime", Utils.getSDF().format(record.getLatestusetime()));
			return record_item;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Unlike the other record converters, it has no instanceof guard, and the cast sits outside
	 * the try. It relies on EntityToJson's type check, so calling it directly with another type
	 * throws ClassCastException.
	 */
	private JSONObject transDeleteRecord(Object object) {
		if (object == null)
			return null;

		DeleteRecord record = (DeleteRecord) object;
		try {
			JSONObject recordobj = new JSONObject();
			// Each field is written only when non-null, so a missing key means a null value.
			// sortno is the one key that is always written.
			if (record.getDataid() != null)	recordobj.put("dataid", record.getDataid());
			if (record.getDatatype() != null)	recordobj.put("datatype", record.getDatatype().getCode());
			if (record.getStatus() != null)	recordobj.put("status", record.getStatus().getCode());
			if (record.getFullpathlist() != null)recordobj.put("fullpathlist", record.getFullpathlist());
			if (record.getInhertitlename() != null)recordobj.put("inhertitlename", record.getInhertitlename());
			if (record.getInfocatname() != null) recordobj.put("infocatname", record.getInfocatname()); 
			if (record.getOperid() != null) recordobj.put("operid", record.getOperid());	
			if (record.getGroupid()!= null) recordobj.put("groupid", record.getGroupid());
			if (record.getVersionname() != null) recordobj.put("versionname", record.getVersionname());		
			recordobj.put("sortno", record.getSortno());
			if (record.getTemplateid()!= null) recordobj.put("templateid", record.getTemplateid());	
			if (record.getDeletetime() != null)	recordobj.put("deletetime", Utils.getSDF().format(record.getDeletetime()));
			return recordobj;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}
}
