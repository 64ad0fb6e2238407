/*
 * Converts the application's domain entities into JSONObject form. EntityToJson picks a per-type
 * translator with instanceof checks. Each translator copies getters into fixed keys, formats dates
 * through Utils.getSDF(), and writes some flags as "1"/"0" strings. Three recursive walkers
 * (toMainContent, tonUserAppParamList and tonNodeInfo) turn structures keyed by field name into
 * nested objects and arrays. Each translator catches its own exceptions, logs them and returns
 * null, so a null from EntityToJson means either an unsupported type or a failed conversion.
 */
package com.dordenia.app.explorer.data.converter;

import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.NodeInfo;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.data.sys.UserAppParam;
import com.dordenia.app.explorer.data.sys.UserAppParamList;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class LDataConverter {
	
	protected static Logger log = OriLog.getLogger(JDataConverter.class);
	
	/**
	 * return null if fail
	 * @param entity
	 * @return
	 */
	public JSONObject EntityToJson(Object entity) {
		if(entity == null) {
			return null;
		}
		
		// The checks run in this order and the first matching type wins. An entity of any other
		// type reaches the final return and yields null, the same result a failing translator
		// gives.
		if(entity instanceof TimePeriod) {
			return transTimePeriod(entity);
		}
		
		if(entity instanceof Percnode) {
			return transPercnode(entity);
		}
		
		if(entity instanceof InfoSnippet) {
			return transInfoSnippet(entity);
		}
		
		if(entity instanceof UseRecord) {
			return transUseRecord(entity);
		}
		
		if(entity instanceof ShareRecord) {
			return transShareRecord(entity);
		}
		
		if(entity instanceof TravelRecord) {
			return transTravelRecord(entity);
		}
		
		if(entity instanceof UserAppParam) {
			return transUserAppParam(entity);
		}
		
		if(entity instanceof VersionGroup) {
			return transVersionGroup(entity);
		}
		
		if(entity instanceof SerialGroup) {
			return transSerialGroup(entity);
		}
		
		return null;
	}
	
	
	private JSONObject transTimePeriod(Object entity) {
		try {
			TimePeriod tp = (TimePeriod) entity;
			JSONObject tpobj = new JSONObject();
			
			tpobj.put("SNO", tp.getSNO());
			
			tpobj.put("tpId", tp.getTpid());
			
			tpobj.put("userName", tp.getUserName());
			
			tpobj.put("tpName", tp.getName());
			tpobj.put("status", tp.getStatus());
			
			// Neither start nor end time is null-checked here. If formatting throws, the catch
			// below logs the error and the whole period converts to null rather than to a partial
			// object.
			tpobj.put("startDate", Utils.getSDF().format(tp.getStime()));
			tpobj.put("endDate",Utils.getSDF().format(tp.getEtime()));
			
			// additionalInfo inlcude profile
			if(tp.getProfile() != null) {
				
				JSONObject pfobj = new JSONObject();
				
				pfobj.put("pipstpl", tp.getProfile().getPipstpl());
				
				pfobj.put("email", tp.getProfile().getEmail());
				pfobj.put("uhead", tp.getProfile().getUserhead());
				pfobj.put("birthday", tp.getProfile().getBirthday());
				pfobj.put("gender", tp.getProfile().getGender());
				
				pfobj.put("country", tp.getProfile().getCountry());
				pfobj.put("province", tp.getProfile().getProvince());
				pfobj.put("city", tp.getProfile().getCity());
				
				pfobj.put("role", tp.getProfile().getRole());
				
				// additionalInfo inlcude live, school, work
				if(tp.getProfile().getLive() != null) {
					JSONObject liveobj = new JSONObject();
					liveobj.put("marriage", tp.getProfile().getLive().getMarriage());
					liveobj.put("childsize", tp.getProfile().getLive().getChildsize());
					
					pfobj.put("live", liveobj);
				}
				if(tp.getProfile().getSchool() != null) {
					JSONObject schoolobj = new JSONObject();
					schoolobj.put("name", tp.getProfile().getSchool().getName());
					schoolobj.put("profession", tp.getProfile().getSchool().getProfession());
					schoolobj.put("degree", tp.getProfile().getSchool().getDegree());
					
					pfobj.put("school", schoolobj);
				}
				if(tp.getProfile().getWork() != null) {
					JSONObject workobj = new JSONObject();
					workobj.put("name", tp.getProfile().getWork().getName());
					workobj.put("department", tp.getProfile().getWork().getDepartment());
					workobj.put("position", tp.getProfile().getWork().getPosition());
					
					pfobj.put("work", workobj);
				}
				
				
				
				// The profile is stored as serialized JSON text rather than as a nested object, so
				// consumers must parse the string again to reach pipstpl, live and the other
				// profile fields.
				tpobj.put("additionalInfo", pfobj.toString());
				
			}
			
			
			return tpobj;
		} catch (Exception ex) {
			log.error(ex);
		}
		
		return null;
	}
	
// InfoSnippet	 => ......begin.....
	
	private JSONObject transInfoSnippet(Object entity) {
		try {
			// EntityToJson has already checked the type, so this guard only matters if the method
			// is called some other way.
			if(entity == null || ! (entity instanceof InfoSnippet)) {
				return null;
			}
			
			InfoSnippet is = (InfoSnippet) entity;
			JSONObject obj = new JSONObject();
			
			obj.put("SNO", is.getSNO());
			obj.put("infoId", is.getId());
			obj.put("tpId", is.getTpid());
			obj.put("versionGroupId", is.getVersionGroupId());
			obj.put("serialGroupId", is.getSerialGroupId());
			obj.put("serialNo", is.getSerialNo());
			obj.put("localtitle", is.getLocaltitle());
			obj.put("versionName", is.getVersionName());
			obj.put("nodeId", is.getNodeid());
			obj.put("nodeIdList", is.getNodeIdList());
			obj.put("fullPathList", is.getFullpathList());
			
			obj.put("creator", is.getCreator());
			// Both dates are optional. Their keys are left out when the date is null, while the
			// creator and modifiedBy keys are always written, even when their values are null.
			if(is.getCreateDate() != null) {
				obj.put("createDate", Utils.getSDF().format(is.getCreateDate()));				
			}
			
			obj.put("modifiedBy", is.getModifyBy());
			if(is.getModifyDate() != null) {				
				obj.put("modifyDate", Utils.getSDF().format(is.getModifyDate()));
			}
			
			// The boolean is written as the string "1" or "0", not as a JSON boolean, matching the
			// flag style used in transPercnode.
			if(is.isDelete()) {
				obj.put("deleteFlag", "1");
			} else {
				obj.put("deleteFlag", "0");
			}
			
			obj.put("comment", is.getComment());
			
			if(is.getSource() != null) {
				InfoSource source = is.getSource();
				JSONObject jsonSource = new JSONObject();
				jsonSource.put("srcId", source.getSrcId());
				jsonSource.put("srcChannel", source.getSrcChannel());
				jsonSource.put("srcType", source.getSrcType());
				jsonSource.put("srcData", source.getSrcData());
				
				obj.put("source", jsonSource);
				
				// This changes the entity, not the JSON output. An ability type of "0" adds
				// enables=targetpeople to the snippet's extra container, and any other ability
				// type, including null, empties it. The branch runs only when a source exists, so
				// callers that read extra afterwards see this side effect.
				if(source.getAbilityType() != null && source.getAbilityType().equals("0") ) {
					is.getExtra().put("enables", "targetpeople");
				} else {
					is.getExtra().clear();
				}
			}
			
			// .........  structedData
			if(is.getMainstruct() != null && !is.getMainstruct().isEmpty()) {
				JSONObject contobj = new JSONObject();
				contobj = toMainContent(is.getMainstruct(), contobj);
				
				// unstructed data format and size
				if(is.getUnstruData() != null) {
					// The format and size go into the same object as the structure's own fields,
					// so a structure field named dformat or dsize would be overwritten.
					contobj.put("dformat", is.getUnstruData().getFormat());
					contobj.put("dsize", is.getUnstruData().getSize());
				}
				
				obj.put("structedData", contobj.toString());
			}
			
			// .........  annotation
			JSONObject jsonAnnotations = new JSONObject();
			JSONObject jsonUserAnnos = new JSONObject();
			// User annotations are grouped by their text, and each group holds the annotation
			// names. For example, (name A, text t1), (name B, text t1) and (name C, text t2) give
			// {"t1":["A","B"],"t2":["C"]}. Duplicate names within a group are kept.
			if(is.getAnnotations() != null && !is.getAnnotations().isEmpty()) {
				for(int i = 0; i < is.getAnnotations().size(); i++) {
					
					Annotation anno = is.getAnnotations().get(i);
					// An annotation missing any of name, type or text is dropped silently, and
					// SYSTEM-type annotations are skipped by the branch below.
					if(anno.getName() != null && anno.getType() != null && anno.getText() != null) {
						if(anno.getType().equals(AssignType.SYSTEM)) {
							// system annotations are not exported
						} else { // User type
							JSONArray arraytypes = null;
							// The first time a text appears, a fresh array is registered under it.
							// Later annotations with the same text reuse that array, so the adds
							// below build up in place.
							if(jsonUserAnnos.isNull(anno.getText())) {
								arraytypes = new JSONArray();
								jsonUserAnnos.put(anno.getText(), arraytypes);
							} else {
								arraytypes = jsonUserAnnos.optJSONArray(anno.getText());
							}
							
							arraytypes.getList().add(anno.getName().getName());
						}
												
					}
				}
			}
			// The "user" key is always present. A snippet with no annotations still gets the
			// annotation string {"user":{}}.
			jsonAnnotations.put("user", jsonUserAnnos);
			
			obj.put("annotation", jsonAnnotations.toString());
			
			
			return obj;
		} catch (Exception ex) {
			log.error(ex);
		}
		
		return null;
	}
	
	/**
	 * Recursively copies every named field of the structure into obj and returns obj. If any step
	 * throws, the method logs the error and returns null, and the caller then fails on that null.
	 */
	private JSONObject toMainContent(MainStruct content, JSONObject obj) {
		try {
			String[] keys = content.getFieldNames();
			
			JSONObject subobj = null;
			Object val = null;
			ArrayList<Object> list = null;
			JSONArray array = null;
			
			String format = null;
			
			for (int i = 0; i < keys.length; i++) {
				val = content.get(keys[i]);
				
				if(val == null) {
					// A null field keeps its key with an explicit JSON null, unlike
					// tonUserAppParamList, which passes the null straight to put.
					obj.put(keys[i], JSONObject.NULL);
				} else if(val instanceof MainStruct) {
					subobj = new JSONObject();
					obj.put(keys[i], toMainContent((MainStruct) val, subobj));
				} else if(val instanceof ArrayList) {
					list = (ArrayList<Object>) val;
					// An empty list is skipped entirely, so its key is absent from the output
					// rather than holding an empty array.
					if(!list.isEmpty()) {
						// The first element decides how the whole list is handled. If it is a
						// MainStruct, every element is cast to MainStruct, and a mixed list throws
						// a ClassCastException that the catch turns into a null result.
						if(list.get(0) instanceof MainStruct) {
							array = new JSONArray();
							for(int j = 0; j < list.size(); j++) {
								subobj = new JSONObject();
								array.getList().add(toMainContent((MainStruct) list.get(j), subobj));
							}
							obj.put(keys[i], array);
						} else {
							array = new JSONArray((Collection<?>) val);
							obj.put(keys[i], array);
						}
					}
				} else {
					if(val instanceof Date) {
						format = Utils.getSDF().format((Date) val);
						// to judge date is null like 000-12-34  ==> null
						
						if(format.startsWith("000")) {
							obj.put(keys[i], JSONObject.NULL);
						} else {
							obj.put(keys[i], format);
						}
					} else {
						obj.put(keys[i], val);
					}
				}
			}
			
			return obj;
		} catch (Exception ex) {
			log.error(ex);
		}
		
		return null;
	}
	
// InfoSnippet	 => ......end.....
	
	
	private JSONObject transUseRecord(Object entity) {
		
		if(entity == null || ! (entity instanceof UseRecord) ) {
			return null;
		}
		
		UseRecord urecord = (UseRecord) entity;
		try {
			JSONObject uobj = new JSONObject();
			uobj.put("id", urecord.getId());
			uobj.put("dataid", urecord.getDataid());
			
			// A missing syscall becomes an empty string, not JSON null, whereas a missing
			// useformat below becomes JSON null.
			if(urecord.getSyscall() != null) {
				uobj.put("syscall", urecord.getSyscall().getType());
			} else {
				uobj.put("syscall", "");
			}
			
			uobj.put("destpersonname", urecord.getDestpersonname());
			uobj.put("useapp", urecord.getUseapp());
			uobj.put("applyevent", urecord.getApplyevent());
			// apply proc
			uobj.put("applyproc", urecord.getApplyproc());
			
			uobj.put("destorganization", urecord.getDestorganization());
			// labeltime is formatted without a null check. A failure here is logged with its stack
			// trace and the record converts to null.
			uobj.put("labeltime", Utils.getSDF().format(urecord.getLabeltime()));
			
			// processmark stays a JSON boolean, not the "1"/"0" strings used elsewhere in this
			// class.
			uobj.put("processmark",urecord.isProcessmark());
			
			uobj.put("useid", urecord.getUseid());
			uobj.put("usetype", urecord.getUsetype());
			
			// use format
			if(urecord.getUseFormat() != null) {
				uobj.put("useformat", urecord.getUseFormat().intValue());
			} else {
				uobj.put("useformat", JSONObject.NULL);
			}
			
			return uobj;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		
		return null;
	}
	
	/**
	 * {'id':'3302881520d429cab070bbf1341cd26656993d1b', 
	 * 'sharechannel': 'lws', 'dataid': '2e4da040d6a38283b7abe65b467ab4b5816f8071', 
	 * 'personname': null, 'labeltime': '2015-2-1 9:39:16'}
	 */
	private JSONObject transShareRecord(Object entity) {
		if(entity == null || ! (entity instanceof ShareRecord) ) {
			return null;
		}
		
		ShareRecord srecord = (ShareRecord) entity;
		try {
			JSONObject sobj = new JSONObject();
			
			sobj.put("id", srecord.getId());
			sobj.put("dataid", srecord.getDataid());
			sobj.put("personname", srecord.getPersonname());
			sobj.put("labeltime", Utils.getSDF().format(srecord.getLabeltime()));
			sobj.put("sharechannel", srecord.getSharechannel());
			
			// shareformat is unboxed to an int when set and written as explicit JSON null when
			// missing, so the key is always present.
			if(srecord.getShareFormat() != null) {
				sobj.put("shareformat", srecord.getShareFormat().intValue());
			} else {
				sobj.put("shareformat", JSONObject.NULL);
			}
			
			
			sobj.put("applyevent", srecord.getApplyevent());
			// applyproc
			sobj.put("applyproc", srecord.getApplyproc());
			
			sobj.put("destorganization", srecord.getDestorganization());
			
			return sobj;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		
		return null;
	}
	
	/**
	 * {'id': '9d5f38ca203aa19da7892a747974c3bd80946fcc', 'articlecode': 'USD', 
	 * 'archivedchannel': 'sda', 'archivedstatus': 'ACST0', 'emailbox': 'ABC', 
	 * 'personname': '', 'archivedtime': '', 'deliverytime':'',
	 * 'deliverychannel':'', 'updatemark':0}
	 */
	private JSONObject transTravelRecord(Object entity) {
		if(entity == null || ! (entity instanceof TravelRecord) ) {
			return null;
		}
		
		TravelRecord trecord = (TravelRecord) entity;
		try {
			JSONObject tobj = new JSONObject();
			
			tobj.put("id", trecord.getId());
			tobj.put("articlecode", trecord.getArticlecode());
			tobj.put("personname", trecord.getPersonname());
			tobj.put("emailbox", trecord.getEmailbox());
			tobj.put("archivedchannel", trecord.getArchivedchannel());
			
			// Both times are optional. Their keys are omitted when the value is null, while
			// deliverychannel is always written.
			if(trecord.getArchivedtime() != null) {
				tobj.put("archivedtime", Utils.getSDF().format(trecord.getArchivedtime()));				
			}
			
			if(trecord.getDeliverytime()!= null ) {
				
				tobj.put("deliverytime", Utils.getSDF().format(trecord.getDeliverytime()));				
			}
			
			tobj.put("deliverychannel", trecord.getDeliverychannel());
			
			// The status is not null-checked. If getArchivedstatus() returns null, the resulting
			// exception makes the whole record convert to null.
			tobj.put("archivedstatus", trecord.getArchivedstatus().getName());

			tobj.put("updatemark", trecord.isUpdatemark());
			
			return tobj;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		
		return null;
	}
	
	private JSONObject transUserAppParam(Object entity) {
		
		try {
			UserAppParam userAppParam = (UserAppParam) entity;
			JSONObject obj = new JSONObject();
			
			obj.put("sno", userAppParam.getSno());
			obj.put("appid", userAppParam.getAppId());
			obj.put("appname", userAppParam.getAppName());

			obj.put("devicename", userAppParam.getDeviceName());
			
			if(userAppParam.getParamList() != null) {

				JSONObject paramListObj = new JSONObject();
				// Unlike additionalInfo and structedData, the parameter list is nested as a real
				// JSON object, not as a string.
				paramListObj = tonUserAppParamList(userAppParam.getParamList(), paramListObj);
				obj.put("paramlist", paramListObj);

			}
			
			return obj;
		} catch (Exception ex) {
			log.error(ex);
		}
		
		return null;
	}
	
	/**
	 * Walks the parameter list the same way toMainContent walks a MainStruct: nested lists
	 * recurse, lists are decided by their first element, and dates use the "000" rule. The
	 * difference is that there is no explicit null branch.
	 */
	private JSONObject tonUserAppParamList(UserAppParamList paramList, JSONObject obj) {
		try {
			String[] keys = paramList.getFieldNames();
			
			JSONObject subobj = null;
			Object val = null;
			ArrayList<Object> list = null;
			JSONArray array = null;
			
			String format = null;
			
			for (int i = 0; i < keys.length; i++) {
				val = paramList.get(keys[i]);
				
				
				if(val instanceof UserAppParamList) {
					subobj = new JSONObject();
					obj.put(keys[i], tonUserAppParamList((UserAppParamList) val, subobj));
				} else if(val instanceof ArrayList) {
					list = (ArrayList<Object>) val;
					if(!list.isEmpty()) {
						if(list.get(0) instanceof UserAppParamList) {
							array = new JSONArray();
							for(int j = 0; j < list.size(); j++) {
								JSONObject mainobj = new JSONObject();
								array.getList().add(tonUserAppParamList((UserAppParamList) list.get(j), mainobj));
							}
							obj.put(keys[i], array);
						} else {
							array = new JSONArray((Collection<?>) val);
							obj.put(keys[i], array);
						}
					}
				} else {
					if(val instanceof Date) {
						format = Utils.getSDF().format((Date) val);
						// to judge date is null like 000-12-34  ==> null
						
						if(format.startsWith("000")) {
							obj.put(keys[i], JSONObject.NULL);
						} else {
							obj.put(keys[i], format);
						}
					} else {
						obj.put(keys[i], val);
					}
				}
			}
			
			return obj;
		} catch (Exception ex) {
			log.error(ex);
		}
		
		return null;
	}
	
	
	/**
	 * transVersionGroup and transSerialGroup have the same shape but use different id and name
	 * keys. In both, createDate is formatted unconditionally, so a failure there makes the result
	 * null.
	 */
	private JSONObject transVersionGroup(Object entity) {
		try {
			VersionGroup group = (VersionGroup) entity;
			JSONObject obj = new JSONObject();
			obj.put("versionGroupId", group.getId());
			obj.put("nodeid", group.getNodeid());
			obj.put("versionGroupName", group.getGroupName());
			obj.put("createDate", Utils.getSDF().format(group.getCreateDate()));
			
			return obj;
		} catch (Exception ex) {
			log.error(ex);
		}
		
		return null;
	}
	
	private JSONObject transSerialGroup(Object entity) {
		try {
			SerialGroup group = (SerialGroup) entity;
			JSONObject obj = new JSONObject();
			
			obj.put("serialGroupId", group.getId());
			obj.put("nodeid", group.getNodeid());
			obj.put("serialGroupName", group.getGroupName());
			obj.put("createDate", Utils.getSDF().format(group.getCreateDate()));
			
			return obj;
		} catch (Exception ex) {
			log.error(ex);
		}
		
		return null;
	}
	
	
	/**
	 * 
	 * @param idList
	 * @param splitString "]" or "}"
	 * @return
	 */
	public String transIdList(List<String> idList, String splitString) {
		if(idList != null) {
			StringBuffer buffer = new StringBuffer();
			for(String id : idList) {
				// Null and empty ids are skipped, so they leave no empty "[]" pair. splitString is
				// read only for a non-empty id, so it must be non-null whenever such an id exists.
				if(id != null && !id.equals("")) {
					if(splitString.contains("[") || splitString.contains("]")) {
						buffer.append("[");
						buffer.append(id);
						buffer.append("]");
					} else {
						buffer.append("{");
						buffer.append(id);
						buffer.append("}");
					}
					
				}
			}
			return buffer.toString();
		}
		return null;
	}
	
	
	// To Json -- Percnode
	private JSONObject transPercnode(Object entity) {
		try {
			Percnode node = (Percnode) entity;
			JSONObject obj = new JSONObject();

			obj.put("sno", node.getSno());
			obj.put("nodeid", node.getId());
			obj.put("rootid", node.getRootId());
			obj.put("nodename", node.getName());
			obj.put("dispname", node.getDispName());
			obj.put("dispNo", node.getDispNo());

			// Node flags are written as the strings "1" and "0", not as JSON booleans, here and in
			// the four flag blocks further down.
			if (node.isIsRootNode()) {
				obj.put("isrootnode", "1");
			} else {
				obj.put("isrootnode", "0");
			}

			String parentIdListString = "";
			// Parent, template-period and children id lists use bracket wrapping, and the
			// full-path list uses braces. A null list yields a null value passed to put.
			parentIdListString = transIdList(node.getParentIdList(), "]");
			obj.put("parentidlist", parentIdListString);

			String tpIdListString = "";
			tpIdListString = transIdList(node.getTpIdList(), "]");
			obj.put("tpidlist", tpIdListString);

			String fullPathListString = "";
			fullPathListString = transIdList(node.getFullPathList(), "}");
			obj.put("fullpathlist", fullPathListString);

			obj.put("comment", node.getComment());

			new StringBuffer();
			obj.put("height", node.getHeight());
			String childrenIdListString = "";
			childrenIdListString = transIdList(node.getChildrenIdList(), "]");
			obj.put("childrenidlist", childrenIdListString);

			// NodeInfo
			if (node.getNodeInfo() != null) {
				JSONObject nodeInfoObj = new JSONObject();
				nodeInfoObj = tonNodeInfo(node.getNodeInfo(), nodeInfoObj);

				obj.put("nodeinfo", nodeInfoObj);
			}

			// templateid and nodetemplate are written only when set, so both keys may be absent.
			if (node.getTemplateId() != null) {
				obj.put("templateid", node.getTemplateId());
			}

			if (node.getIstemplate() != null) {
				obj.put("nodetemplate", node.getIstemplate().getName());
			}

			if (node.isDeleteFlag()) {
				obj.put("deleteflag", "1");
			} else {
				obj.put("deleteflag", "0");
			}

			if (node.isAddAccessControl()) {
				obj.put("addaccesscontrol", "1");
			} else {
				obj.put("addaccesscontrol", "0");
			}

			obj.put("addaccesscontrolpass", node.getAddAccessControlPass());

			if (node.isIsDisabled()) {
				obj.put("isdisabled", "1");
			} else {
				obj.put("isdisabled", "0");
			}

			if (node.isIsUserDefined()) {
				obj.put("isuserdefined", "1");
			} else {
				obj.put("isuserdefined", "0");
			}

			return obj;
		} catch (Exception ex) {
			log.error(ex);
		}

		return null;
	}
	
	/**
	 * This walker differs from the other two in one way: every non-date scalar is turned into its
	 * string form. A numeric field therefore comes out as text, for example the number 5 becomes
	 * "5".
	 */
	private JSONObject tonNodeInfo(NodeInfo nodeInfo, JSONObject obj) {
		try {
			String[] keys = nodeInfo.getFieldNames();
			
			JSONObject subobj = null;
			Object val = null;
			ArrayList<Object> list = null;
			JSONArray array = null;
			
			String format = null;
			
			for (int i = 0; i < keys.length; i++) {
				val = nodeInfo.get(keys[i]);
				
				if(val instanceof NodeInfo) {
					subobj = new JSONObject();
					obj.put(keys[i], tonNodeInfo((NodeInfo) val, subobj));
				} else if(val instanceof ArrayList) {
					list = (ArrayList<Object>) val;
					// As in the other walkers, an empty list leaves its key out. A list whose
					// first element is a NodeInfo must contain only NodeInfo elements, or the cast
					// fails and the whole result is null.
					if(!list.isEmpty()) {
						if(list.get(0) instanceof NodeInfo) {
							array = new JSONArray();
							for(int j = 0; j < list.size(); j++) {
								JSONObject mainobj = new JSONObject();
								array.getList().add(tonNodeInfo((NodeInfo) list.get(j), mainobj));
							}
							obj.put(keys[i], array);
						} else {
							array = new JSONArray((Collection<?>) val);
							obj.put(keys[i], array);
						}
					}
				} else {
					if(val instanceof Date) {
						format = Utils.getSDF().format((Date) val);
						// to judge date is null like 000-12-34  ==> null
						
						if(format.startsWith("000")) {
							// The same "000" rule as toMainContent: a formatted date whose text
							// starts with "000" becomes JSON null.
							obj.put(keys[i], JSONObject.NULL);
						} else {
							obj.put(keys[i], format);
						}
					} else {
						// A null value is written as an explicit JSON null, so the key is still
						// present.
						obj.put(keys[i], val == null ? JSONObject.NULL : val.toString());
					}
				}
			}
			
			return obj;
		} catch (Exception ex) {
			log.error(ex);
		}
		
		return null;
	}
}
