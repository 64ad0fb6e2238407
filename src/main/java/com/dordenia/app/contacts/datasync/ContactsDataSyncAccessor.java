/*
 * Moves contacts-module records between the local store and the cloud sync engine, in both
 * directions. On upload, getBusinessDatas builds a JSON payload for each record according to its
 * data type, Base64-encodes picture bytes, and writes one file per record. On download,
 * handleBusinessDatas reads the files back and handleBsnDatas applies them by type in a fixed
 * order, so that group relations can see which contacts and groups failed. Each applied record
 * yields a result entry with a numeric code, and the non-zero entries stay in failedInRecord until
 * completeSync stores them along with the upload failures it is given. Every stage polls the sync
 * service's abort flag for this module id and stops early when it is set.
 */
package com.dordenia.app.contacts.datasync;

import com.dordenia.app.contacts.common.ContactsDataTransUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.data.entity.ContactsInitVcard;
import com.dordenia.app.contacts.data.entity.ContactsLatestPerson;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.data.entity.ContactsVcardSharePerson;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.explorer.data.constant.SyncFailedType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.overtp.UseRecordView;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.datasync.cloud.access.ICloudDataSyncModuleAccessor;
import com.dordenia.framework.datasync.cloud.entity.BaseRecord;
import com.dordenia.framework.datasync.cloud.entity.BsnData;
import com.dordenia.framework.datasync.cloud.entity.FailBsnData;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.framework.datasync.cloud.util.CloudDataSyncUtil;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ContactsDataSyncAccessor implements ICloudDataSyncModuleAccessor {

	private static final Logger log = OriLog.getLogger(ContactsDataSyncAccessor.class);

	/**
	 * Holds the failed-in and failed-out counts that getBsnDatas resets and completeSync sets, and
	 * sends or clears the failure message.
	 */
	private final ContactsDataSyncer dataSyncer = ContactsDataSyncer.getInstance();
	/**
	 * Non-zero result entries from the latest handleBsnDatas run. completeSync reads and then
	 * clears it, so download failures are stored only if handleBusinessDatas ran before
	 * completeSync. It is set to null after an abort.
	 */
	private JSONArray failedInRecord;
	private final CloudDataSyncService syncService = CloudDataSyncService.getInstance();
	/**
	 * Page limit used by pageRecords; a batch above this size is split into pages of exactly this
	 * many records, except the last page.
	 */
	private static final int PAGE_SIZE = 500;

	public ContactsDataSyncAccessor() {
	}

	@Override
	public List<File> getBusinessDatas(List<BaseRecord> list) {
		// The sync engine sends one file per record, named by the data id and holding its content.
		List<File> files = new ArrayList<>();
		// All outgoing files share this temp folder. mkdirs creates it when it is missing, and a
		// second record with the same data id overwrites the first record's file.
		File dir = new File(DordeniaDataUtils.DIR_DORDENIA_TEMP + "contacts" + File.separator + "sync" + File.separator + "out");
		dir.mkdirs();
		for (BsnData bsnData : getBsnDatas(list)) {
			try {
				File file = new File(dir, bsnData.getDataId());
				FileUtils.writeStringToFile(file, bsnData.getDataContent(), "utf-8");
				files.add(file);
			} catch (IOException e) {
				log.error(OriLog.logStack(e));
			}
		}
		return files;
	}

	/**
	 * Builds one payload per record by loading the local entity for its data type. A record that
	 * throws is logged and skipped, so the result can be shorter than the input. The failed-out
	 * count is reset here before completeSync sets it again.
	 */
	private List<BsnData> getBsnDatas(List<BaseRecord> list) {
		dataSyncer.setFailedOutCount(0);
		List<BsnData> bsnDataList = new ArrayList<BsnData>();
		long start = System.currentTimeMillis();
		for (int i = 0; i < list.size(); i++) {
			try {
				// On abort, the payloads built so far are returned as a partial result.
				if (syncService.isSyncAbort("d5a7e559-9e1c-4337-8ce7-00cac629cb2c")) {
					return bsnDataList;
				}
				BsnData bsnData = new BsnData();
				BaseRecord record = list.get(i);
				String dataId = record.getDataId();
				bsnData.setDataId(dataId);
				String dataType = record.getDataType();
				// A record without an id or type throws; the catch below logs it and moves on to
				// the next record.
				if (StringUtils.isEmpty(dataId) || StringUtils.isEmpty(dataType)) {
					throw new Exception("error UpdateRecord");
				}
				JSONObject syncJson = null;
				// Each case loads the entity by id and uses continue when it no longer exists
				// locally, so deleted data produces no payload and no error.
				switch (dataType) {
				case "2":
					ContactsContact getContact = ContactsProcessor.getContactById(dataId);
					if (getContact == null) {
						continue;
					}
					syncJson = ContactsDataTransUtil.getSyncJson(getContact);
					break;
				case "3":
					ContactsVcard getVcard = ContactsProcessor.getVcardById(dataId);
					if (getVcard == null) {
						continue;
					}
					syncJson = ContactsDataTransUtil.getSyncJson(getVcard);
					break;
				case "4":
					ContactsGroup getGroup = ContactsProcessor.getGroupById(dataId);
					if (getGroup == null) {
						continue;
					}
					syncJson = ContactsDataTransUtil.getSyncJson(getGroup);
					break;
				case "5":
					// Relations are queried with only the id set, and the first match supplies the
					// payload.
					ContactsGroupRelation selective = new ContactsGroupRelation();
					selective.setId(dataId);
					List<ContactsGroupRelation> getRelations = ContactsProcessor.getGroupRelationBySelective(selective);
					if (getRelations == null || getRelations.isEmpty()) {
						continue;
					}
					syncJson = ContactsDataTransUtil.getSyncJson(getRelations.get(0));
					break;
				case "6":
				case "7":
					// Types "6" and "7" read a use record through the explorer service, then find
					// its owner by info id.
					JSONObject requestdata = new JSONObject();
					// quotes are doubled so the id cannot break out of the condition literal
					requestdata.put("condition", "dataid ='" + dataId.replace("'", "''") + "'");
					JSONArray recordArray = (JSONArray) Service.execute("OriExplorerService.lookUserecords", requestdata,
							true);
					if (recordArray.length() < 1) {
						continue;
					}
					UseRecordView recordView = (UseRecordView) recordArray.opt(0);
					if (recordView == null) {
						continue;
					}
					// The contact owner is checked before the vcard owner, and the payload's data
					// gets the owner's id as cardid. When neither owns the info id, the record is
					// skipped.
					getContact = ContactsProcessor.getContactByInfod(recordView.getInfoid());
					if (getContact != null) {
						syncJson = ContactsDataTransUtil.getSyncJson(recordView);
						if (syncJson == null) {
							continue;
						}
						syncJson.optJSONObject("data").put("cardid", getContact.getId());
						break;
					}
					getVcard = ContactsProcessor.getVcardByInfod(recordView.getInfoid());
					if (getVcard != null) {
						syncJson = ContactsDataTransUtil.getSyncJson(recordView);
						syncJson.optJSONObject("data").put("cardid", getVcard.getId());
						break;
					}
					continue;
				case "9":
					ContactsLatestPerson latestContact = ContactsProcessor.getLatestContactPersonById(dataId);
					if (latestContact == null) {
						continue;
					}
					syncJson = ContactsDataTransUtil.getSyncJson(latestContact);
					break;
				case "11":
					ContactsInitVcard initVcard = ContactsProcessor.getInitVcardById(dataId);
					if (initVcard == null) {
						continue;
					}
					syncJson = ContactsDataTransUtil.getSyncJson(initVcard);
				default:
				}

				// Any data type without a case leaves syncJson null and ends up here; the catch
				// logs the exception and skips the record.
				if (syncJson == null) {
					throw new Exception("databody is null!");
				}

				// Picture bytes become Base64 text so that the JSON string can carry them. For
				// example, bytes {1,2,3} become "AQID". handleVcad and handleContact decode the
				// text back to bytes on download.
				JSONObject data = syncJson.optJSONObject("data");
				if (!data.isNull("headportrait") && !data.optString("headportrait").isEmpty()) {
					byte[] headBytes = (byte[]) data.opt("headportrait");
					if (headBytes != null && headBytes.length > 0) {
						byte[] base64HeadBytes = Base64.getEncoder().encode(headBytes);
						data.put("headportrait", new String(base64HeadBytes, "utf-8"));
					}
				}

				// The logo gets the same Base64 treatment as the head portrait.
				if (!data.isNull("logo") && !data.optString("logo").isEmpty()) {
					byte[] headBytes = (byte[]) data.opt("logo");
					if (headBytes != null && headBytes.length > 0) {
						byte[] base64HeadBytes = Base64.getEncoder().encode(headBytes);
						data.put("logo", new String(base64HeadBytes, "utf-8"));
					}
				}

				bsnData.setDataContent(syncJson.toString());
				bsnDataList.add(bsnData);
			} catch (Throwable e) {
				log.error(OriLog.logStack(e));
			}

		}

		log.info("get " + bsnDataList.size() + "sync bsndata end, use: " + (System.currentTimeMillis() - start));

		return bsnDataList;
	}

	/**
	 * Each file name is taken as the data id. A file that cannot be read is logged and dropped, so
	 * its record later finds no payload in the handlers.
	 */
	@Override
	public List<String> handleBusinessDatas(List<File> files, List<BaseRecord> urList) {
		List<BsnData> bdList = new ArrayList<>();
		for (File file : files) {
			try {
				BsnData bsnData = new BsnData();
				bsnData.setDataId(file.getName());
				bsnData.setDataContent(FileUtils.readFileToString(file, "utf-8"));
				bdList.add(bsnData);
			} catch (IOException e) {
				log.error(OriLog.logStack(e));
			}
		}
		return handleBsnDatas(bdList, urList);
	}

	/**
	 * Works on copies because the handlers remove consumed records and claimed payloads from these
	 * lists. Whatever records remain afterwards are treated as unknown.
	 */
	private List<String> handleBsnDatas(List<BsnData> bdList, List<BaseRecord> urList) {
		JSONArray result = new JSONArray();
		List<String> failedContactIds = new ArrayList<>();
		List<String> failedGroupIds = new ArrayList<>();
		List<BsnData> bsnDataList = new ArrayList<>(bdList);
		List<BaseRecord> recordList = new ArrayList<>(urList);
		// 获取信息片节点冲突，如果被删除，不能同步成功
		Map<String, SyncFailedType> infoSyncFailedTypes = OISEditorProcessor.getInfoSyncFailedTypes();
		// Vcards, contacts and groups are applied before relations, because handleGroupRelation
		// checks the failed contact and group ids collected by the earlier handlers.
		handleVcad(bsnDataList, recordList, result, infoSyncFailedTypes);
		handleContact(bsnDataList, recordList, result, failedContactIds, infoSyncFailedTypes);
		handleGroup(bsnDataList, recordList, result, failedGroupIds);
		handleGroupRelation(bsnDataList, recordList, result, failedContactIds, failedGroupIds);
		handleLatestContactPerson(bsnDataList, recordList, result);
		handleInitVcard(bsnDataList, recordList, result);

		List<String> failedDataIds = new ArrayList<>();
		failedInRecord = new JSONArray();
		// Only entries with a non-zero code are kept as failures. Successes and entries without a
		// code are skipped.
		for (int i = 0; i < result.length(); i++) {
			JSONObject ret = result.optJSONObject(i);
			if (ret.isNull("code") || ret.optInt("code") == 0) {
				continue;
			}
			failedInRecord.put(ret);
			failedDataIds.add(ret.optString("dataid"));
		}
		// Records left here were taken by no handler, either because no handler covers their data
		// type or because an abort stopped the handlers early. Each is reported with code 2
		// together with any payload that is still unclaimed.
		if (!recordList.isEmpty()) {
			for (BaseRecord unknownRecord : recordList) {
				String dataId = unknownRecord.getDataId();
				String dataType = unknownRecord.getDataType();
				int code = 2;
				BsnData bsnData = findBsnData(dataId, bsnDataList);
				JSONObject failJson = getResultJson(dataId, dataType, code, bsnData);
				failedInRecord.put(failJson);
				failedDataIds.add(dataId);
				if (failJson != null) {
					log.error("ContactsApp receive unknown data : " + failJson);
				}
			}
		}
		// After an abort the failure entries are dropped so that completeSync stores nothing, but
		// the returned id list stays filled.
		if (syncService.isSyncAbort("d5a7e559-9e1c-4337-8ce7-00cac629cb2c")) {
			failedInRecord = null;
		}
		return failedDataIds;
	}

	/**
	 * Applies type "9" records. Record types 1 and 2 upsert from the payload after a version
	 * check, type 3 deletes, and any other type gets code 2. Every record taken is removed from
	 * recordList, so the remaining records can be reported as unknown.
	 */
	private void handleLatestContactPerson(List<BsnData> bsnDataList, List<BaseRecord> recordList, JSONArray result) {
		Iterator<BaseRecord> it = recordList.iterator();
		while (it.hasNext()) {
			if (syncService.isSyncAbort("d5a7e559-9e1c-4337-8ce7-00cac629cb2c")) {
				return;
			}
			BaseRecord record = it.next();
			String dataId = record.getDataId();
			String dataType = record.getDataType();
			if (dataType.equals("9")) {
				int code = 0;
				BsnData bsnData = null;
				try {
					switch (record.getRecordType()) {
					case 1:
					case 2:
						bsnData = findBsnData(dataId, bsnDataList);
						// With no payload, the record is removed without a result entry, so it is
						// reported neither as failed nor as unknown.
						if (bsnData == null) {
							code = 2;
							if (dataId != null) {
								log.error("ContactsDataSyncAccessor.handleLatestContactPerson getBsnData fail, dataId:"
										+ dataId);
							}
							it.remove();
							continue;
						}
						JSONObject obj = new JSONObject(bsnData.getDataContent());
						// getJSONObject throws when "data" is missing; the catch turns that into
						// code 2.
						obj.getJSONObject("data");
						boolean checkSyncVersion = ContactsDataTransUtil.checkSyncVersion(ContactsLatestPerson.class,
								obj);
						// A failed version check gives code 3 and leaves the local entity
						// untouched.
						if (!checkSyncVersion) {
							code = 3;
							break;
						}
						ContactsLatestPerson latestPerson = ContactsDataTransUtil.getSyncEntity(ContactsLatestPerson.class, obj);
						ContactsProcessor.addOrUpdateContactPerson(latestPerson, true);
						break;
					case 3:
						ContactsProcessor.deleteLatestContactPerson(dataId, true);
						break;
					default:
						code = 2;
						break;
					}
				} catch (Throwable e) {
					log.error(OriLog.logStack(e));
					code = 2;
				}
				if (dataId != null) {
					result.put(getResultJson(dataId, dataType, code, bsnData));
				}
				it.remove();
			}
		}
	}

	/**
	 * Applies type "10" share-person records with the same upsert, delete and code rules as
	 * handleLatestContactPerson.
	 */
	private void handleVcardSharePerson(List<BsnData> bsnDataList, List<BaseRecord> recordList, JSONArray result) {
		Iterator<BaseRecord> it = recordList.iterator();
		while (it.hasNext()) {
			if (syncService.isSyncAbort("d5a7e559-9e1c-4337-8ce7-00cac629cb2c")) {
				return;
			}
			BaseRecord record = it.next();
			String dataId = record.getDataId();
			String dataType = record.getDataType();
			if (dataType.equals("10")) {
				int code = 0;
				BsnData bsnData = null;
				try {
					switch (record.getRecordType()) {
					case 1:
					case 2:
						bsnData = findBsnData(dataId, bsnDataList);
						if (bsnData == null) {
							code = 2;
							if (dataId != null) {
								log.error("ContactsDataSyncAccessor.handleVcardSharePerson getBsnData fail, dataId:"
										+ dataId);
							}
							it.remove();
							continue;
						}
						JSONObject obj = new JSONObject(bsnData.getDataContent());
						obj.getJSONObject("data");
						boolean checkSyncVersion = ContactsDataTransUtil.checkSyncVersion(ContactsVcardSharePerson.class,
								obj);
						if (!checkSyncVersion) {
							code = 3;
							break;
						}
						ContactsVcardSharePerson latestPerson = ContactsDataTransUtil.getSyncEntity(ContactsVcardSharePerson.class, obj);
						ContactsProcessor.addOrUpdateVcardSharePerson(latestPerson, true);
						break;
					case 3:
						ContactsProcessor.deleteVcardSharePerson(dataId, true);
						break;
					default:
						code = 2;
						break;
					}
				} catch (Exception e) {
					log.error(OriLog.logStack(e));
					code = 2;
				}
				if (dataId != null) {
					result.put(getResultJson(dataId, dataType, code, bsnData));
				}
				it.remove();
			}
		}
	}

	/**
	 * Applies type "11" init-vcard records with the same pattern; a delete goes through delById2.
	 */
	private void handleInitVcard(List<BsnData> bsnDataList, List<BaseRecord> recordList, JSONArray result) {
		Iterator<BaseRecord> it = recordList.iterator();
		while (it.hasNext()) {
			if (syncService.isSyncAbort("d5a7e559-9e1c-4337-8ce7-00cac629cb2c")) {
				return;
			}
			BaseRecord record = it.next();
			String dataId = record.getDataId();
			String dataType = record.getDataType();
			if (dataType.equals("11")) {
				int code = 0;
				BsnData bsnData = null;
				try {
					switch (record.getRecordType()) {
					case 1:
					case 2:
						bsnData = findBsnData(dataId, bsnDataList);
						if (bsnData == null) {
							code = 2;
							if (dataId != null) {
								log.error("ContactsDataSyncAccessor.handleInitVcard getBsnData fail, dataId:" + dataId);
							}
							it.remove();
							continue;
						}
						JSONObject obj = new JSONObject(bsnData.getDataContent());
						obj.getJSONObject("data");
						boolean checkSyncVersion = ContactsDataTransUtil.checkSyncVersion(ContactsInitVcard.class, obj);
						if (!checkSyncVersion) {
							code = 3;
							break;
						}
						ContactsInitVcard initVcard = ContactsDataTransUtil.getSyncEntity(ContactsInitVcard.class, obj);
						ContactsProcessor.addOrUpdateInitVcard(initVcard, true);
						break;
					case 3:
						ContactsProcessor.delById2(dataId, ContactsInitVcard.class, false, true);
						break;
					default:
						code = 2;
						break;
					}
				} catch (Exception e) {
					log.error(OriLog.logStack(e));
					code = 2;
				}
				if (dataId != null) {
					result.put(getResultJson(dataId, dataType, code, bsnData));
				}
				it.remove();
			}
		}
	}

	/**
	 * Builds one result entry. The BsnData object itself is stored so that completeSync can later
	 * save its content as failed data.
	 */
	private JSONObject getResultJson(String dataId, String dataType, int code, BsnData bsnData) {
		JSONObject json = new JSONObject();
		try {
			json.put("dataid", dataId);
			json.put("datatype", dataType);
			json.put("code", code);
			json.put("bsnData", bsnData);
		} catch (JSONException ex) {
			log.error(OriLog.logStack(ex));
		}
		return json;
	}

	/**
	 * Returns the first vcard whose default flag is Boolean.TRUE, or null when none is flagged. A
	 * null flag counts as not default.
	 */
	private ContactsVcard getCurDefaultVcard() {
		List<ContactsVcard> vcards = ContactsProcessor.getAllVcards();
		for (ContactsVcard contactsVcard : vcards) {
			if (Boolean.TRUE.equals(contactsVcard.getDefaultflag())) {
				return contactsVcard;
			}
		}
		return null;
	}

	/**
	 * Channel info passed to saveOne. A JSONException is ignored, so the object may be partly
	 * filled.
	 */
	private JSONObject getArchivedInfo() {
		JSONObject archivedInfo = new JSONObject();
		try {
			archivedInfo.put("channelType", ChannelType.CYDOWCLOUD);
			archivedInfo.put("channelAccount", CloudUserManageService.getInstance().getCurrentUser().getUserId());
		} catch (JSONException ex) {
		}
		return archivedInfo;
	}

	/**
	 * Applies type "3" vcard records and keeps track of the default vcard while the batch is
	 * applied. It also records an old default whose flag had to be cleared.
	 */
	private void handleVcad(List<BsnData> bsnDataList, List<BaseRecord> recordList, JSONArray result,
			Map<String, SyncFailedType> infoSyncFailedTypes) {
		// Reference default used to settle conflicts. It is replaced whenever an incoming default
		// is written or the current default is deleted.
		ContactsVcard defaultVcard = getCurDefaultVcard();
		// Id of a local default that was cleared in favour of an incoming one, still waiting to be
		// reported to the sync service after the loop.
		String willUpOldDefaultId = null;
		Iterator<BaseRecord> it = recordList.iterator();
		while (it.hasNext()) {
			if (syncService.isSyncAbort("d5a7e559-9e1c-4337-8ce7-00cac629cb2c")) {
				// The loop breaks instead of returning, so the pending old-default report below
				// still runs after an abort.
				break;
			}
			BaseRecord record = it.next();
			String dataId = record.getDataId();
			String dataType = record.getDataType();
			if (dataType.equals("3")) {
				int code = 0;
				BsnData bsnData = null;
				try {
					switch (record.getRecordType()) {
					case 1:
					case 2:
						bsnData = findBsnData(dataId, bsnDataList);
						if (bsnData == null) {
							code = 2;
							if (dataId != null) {
								log.error("ContactsDataSyncAccessor.handleVcad getBsnData fail, dataId:" + dataId);
							}
							it.remove();
							continue;
						}
						JSONObject obj = new JSONObject(bsnData.getDataContent());

						JSONObject dataObj = obj.getJSONObject("data");
						// Reverses the Base64 encoding done by getBsnDatas, so the entity receives
						// raw bytes.
						if (!dataObj.isNull("headportrait") && !dataObj.optString("headportrait").isEmpty()) {
							String base64HeadStr = dataObj.getString("headportrait");
							byte[] base64HeadBytes = base64HeadStr.getBytes("utf-8");
							byte[] headBytes = Base64.getDecoder().decode(base64HeadBytes);
							obj.optJSONObject("data").put("headportrait", headBytes);
						}

						if (!dataObj.isNull("logo") && !dataObj.optString("logo").isEmpty()) {
							String base64HeadStr = dataObj.getString("logo");
							byte[] base64HeadBytes = base64HeadStr.getBytes("utf-8");
							byte[] headBytes = Base64.getDecoder().decode(base64HeadBytes);
							obj.optJSONObject("data").put("logo", headBytes);
						}

						boolean checkSyncVersion = ContactsDataTransUtil.checkSyncVersion(ContactsVcard.class, obj);
						if (!checkSyncVersion) {
							code = 3;
							break;
						}
						ContactsVcard vcard = ContactsDataTransUtil.getSyncEntity(ContactsVcard.class, obj);
						// A vcard whose info item has an explorer sync conflict is not written.
						// INFONODEISDELETED gives code 4, and any other conflict gives code 2.
						SyncFailedType infoFailedType = infoSyncFailedTypes.get(dataId);
						if (infoFailedType != null) {
							code = infoFailedType.equals(SyncFailedType.INFONODEISDELETED)
									? 4
									: 2;
							if (code == 2) {
								log.error("ContactsApp sync vcard receive edit failed (unknown by explorer):"
										+ obj.toString());
							}
							break;
						}
						// Two defaults conflict. If the local default has the later update time,
						// the incoming vcard loses its flag. Otherwise the local default is
						// cleared and saved, and its id is remembered. For example, a local
						// default updated at 10:05 against an incoming one at 10:00 leaves the
						// local default in place.
						if (vcard.getDefaultflag() != null && vcard.getDefaultflag() && defaultVcard != null
								&& !defaultVcard.getId().equals(vcard.getId())) {
							if (vcard.getUpdateTime() != null && defaultVcard.getUpdateTime().after(vcard.getUpdateTime())) {
								vcard.setDefaultflag(false);
							} else {
								defaultVcard.setDefaultflag(false);
								ContactsProcessor.updateOne(defaultVcard, true);
								willUpOldDefaultId = defaultVcard.getId();
							}
						}
						// An existing vcard keeps its local info id and create time. A new one keeps
						// the item its record names, which the explorer's sync brought down before.
						ContactsVcard oldVcard = ContactsProcessor.getVcardById(dataId);
						if (oldVcard != null) {
							vcard.setInfoId(oldVcard.getInfoId());
							vcard.setCreateTime(oldVcard.getCreateTime());
							// A failed update gives code 2.
							if (!ContactsProcessor.updateOne(vcard, true)) {
								code = 2;
								log.error("604 updateOne false ! " + obj.toString());
							} else if (willUpOldDefaultId != null && willUpOldDefaultId.equals(vcard.getId())) {
								willUpOldDefaultId = null;
							}
						} else {
							// saveOne returns an empty id when saving fails, which gives code 2.
							if (StringUtils.isEmpty(ContactsProcessor.saveOne(vcard, true, getArchivedInfo()))) {
								code = 2;
								log.error("615 saveOne false ! " + obj.toString());
							}
						}

						// A successfully written default becomes the reference for later records
						// in the batch.
						if (code == 0 && Boolean.TRUE.equals(vcard.getDefaultflag())) {
							defaultVcard = vcard;
						}
						break;
					case 3:
						oldVcard = ContactsProcessor.getVcardById(dataId);
						infoFailedType = infoSyncFailedTypes.get(dataId);
						// An info conflict blocks the delete only when the vcard still exists
						// locally.
						if (oldVcard != null && infoFailedType != null) {
							code = infoFailedType.equals(SyncFailedType.INFONODEISDELETED)
									? 4
									: 2;
							if (code == 2) {
								log.error("ContactsApp sync vcard receive del failed (unknown by explorer):" + dataId);
							}
							break;
						}
						// A vcard that is already gone locally counts as deleted, and code stays
						// 0.
						if (oldVcard != null && (!ContactsProcessor.delById2(dataId, ContactsVcard.class, false, true))) {
							code = 2;
							log.error("646 updateOne false ! " + dataId);
						} else {
							// If the deleted vcard was the reference default, the reference is
							// re-read from the store.
							if (defaultVcard != null && defaultVcard.getId().equals(dataId)) {
								defaultVcard = getCurDefaultVcard();
							}
							if (willUpOldDefaultId != null && willUpOldDefaultId.equals(dataId)) {
								willUpOldDefaultId = null;
							}
						}
						break;
					default:
						code = 2;
						log.error("652 false ! " + dataId);
						break;
					}
				} catch (Exception e) {
					log.error(OriLog.logStack(e));
					code = 2;
					log.error("659 false ! " + dataId);
				}
				if (dataId != null) {
					result.put(getResultJson(dataId, dataType, code, bsnData));
				}
				it.remove();
			}
		}
		// The cleared old default is reported to the sync service through recordUpdate with kind 2
		// and data type "3".
		if (willUpOldDefaultId != null) {
			syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2,
					willUpOldDefaultId, "3");
		}
	}

	/**
	 * True only when an enabled type has exactly this node id. A null nodeId never matches.
	 */
	private boolean checkContactType(List<ContactsType> types, String nodeId) {
		return types.stream().anyMatch(t -> t.isEnabled() && t.getNodeId().equals(nodeId));
	}

	/**
	 * Moves the contact's info item under the node for its new type. The target is the last
	 * non-user-defined child found in the loop, or the type node itself when it has no such child.
	 * The returned snippet carries the contact's info id.
	 */
	private InfoSnippet getMovedInfoSnippet(ContactsContact contact) {
		Percnode percNode = OISEditorProcessor.getPercNode(null, contact.getType(), false, false);
		List<Percnode> children = percNode.getChildren();
		String toNode = percNode.getId();
		// 获取非自定义节点
		if (!children.isEmpty()) {
			for (Percnode child : children) {
				if (!child.isIsUserDefined()) {
					toNode = child.getId();
				}
			}
		}
		InfoSnippet infoSnippet = OISEditorProcessor.moveInfoSnippet(contact.getInfoId(), toNode);
		infoSnippet.setId(contact.getInfoId());
		return infoSnippet;
	}

	/**
	 * Saves the batch in one call, so every payload in it shares the same code. On failure, each
	 * id is added to failedContactIds so that relations pointing at these contacts get code 2.
	 */
	private void saveContacts(List<ContactsContact> saveContacts, List<BsnData> saveDataList, JSONArray result,
			List<String> failedContactIds) {
		boolean saved = ContactsProcessor.saveContacts(saveContacts, true, getArchivedInfo());
		int code = saved ? 0 : 2;
		if (code == 2) {
			log.error("659 false ! " + "saveContacts false");
		}
		saveDataList.forEach(bsnData -> {
			String dataId = bsnData.getDataId();
			if (!saved) {
				failedContactIds.add(dataId);
			}
			result.put(getResultJson(dataId, "2", code, bsnData));
		});

	}

	/**
	 * Single-id wrapper around the list lookup. Returns null when the list is null or empty.
	 */
	private ContactsContact getContact(String contactId) {
		List<String> ids = new ArrayList<>();
		ids.add(contactId);
		List<ContactsContact> getContacts = ContactsProcessor.getContactsById(ids);
		return getContacts != null && !getContacts.isEmpty() ? getContacts.get(0) : null;
	}

	/**
	 * dataList大时，减少搜索时间
	 */
	private BsnData findBsnData(String dataId, List<BsnData> bsnDataList) {
		// The matched payload is removed from the list, so each payload is claimed once and later
		// searches scan fewer entries. Payloads with a null id never match, and null is returned
		// when nothing matches.
		BsnData bsnData = null;
		BsnData bsnDataTmp = null;
		Iterator<BsnData> it1 = bsnDataList.iterator();
		while (it1.hasNext()) {
			bsnDataTmp = it1.next();
			if (bsnDataTmp.getDataId() != null && bsnDataTmp.getDataId().equals(dataId)) {
				bsnData = bsnDataTmp;
				it1.remove();
				break;
			}
		}
		return bsnData;
	}

	/**
	 * Applies type "2" contact records. Updates and deletes are written one at a time, while new
	 * contacts are collected and saved in batches through saveContacts.
	 */
	private void handleContact(List<BsnData> bsnDataList, List<BaseRecord> recordList, JSONArray result,
			List<String> failedContactIds, Map<String, SyncFailedType> infoSyncFailedTypes) {
		// Contact types are loaded once, when the first contact needs them.
		List<ContactsType> types = null;
		List<ContactsContact> saveContacts = new ArrayList<>();
		List<BsnData> saveDataList = new ArrayList<>();
		Iterator<BaseRecord> it = recordList.iterator();
		while (it.hasNext()) {
			if (syncService.isSyncAbort("d5a7e559-9e1c-4337-8ce7-00cac629cb2c")) {
				break;
			}
			BaseRecord record = it.next();
			String dataId = record.getDataId();
			String dataType = record.getDataType();
			if (dataType.equals("2")) {
				int code = 0;
				BsnData bsnData = null;
				try {
					switch (record.getRecordType()) {
					case 1:
					case 2:
						bsnData = findBsnData(dataId, bsnDataList);
						// With no payload, the record is removed without a result entry or a
						// failed id.
						if (bsnData == null) {
							log.error("ContactsDataSyncAccessor.handleContact getBsnData fail, dataId:" + dataId);
							it.remove();
							continue;
						}
						JSONObject obj = new JSONObject(bsnData.getDataContent());

						JSONObject dataObj = obj.getJSONObject("data");
						if (!dataObj.isNull("headportrait") && !dataObj.optString("headportrait").isEmpty()) {
							String base64HeadStr = dataObj.getString("headportrait");
							byte[] base64HeadBytes = base64HeadStr.getBytes("utf-8");
							byte[] headBytes = Base64.getDecoder().decode(base64HeadBytes);
							obj.optJSONObject("data").put("headportrait", headBytes);
						}

						if (!dataObj.isNull("logo") && !dataObj.optString("logo").isEmpty()) {
							String base64HeadStr = dataObj.getString("logo");
							byte[] base64HeadBytes = base64HeadStr.getBytes("utf-8");
							byte[] headBytes = Base64.getDecoder().decode(base64HeadBytes);
							obj.optJSONObject("data").put("logo", headBytes);
						}

						boolean checkSyncVersion = ContactsDataTransUtil.checkSyncVersion(ContactsContact.class, obj);
						if (!checkSyncVersion) {
							code = 3;
							break;
						}
						ContactsContact oldContact = getContact(dataId);
						ContactsContact contact = ContactsDataTransUtil.getSyncEntity(ContactsContact.class, obj);
						// 联系人类型处理(若类型对应的节点被删掉了，则跳过改mapping,code=1)
						String nodeId = contact.getType();
						if (types == null) {
							types = ContactsProcessor.getTypes(true);
						}
						// A contact whose type node is not an enabled type gets code 1 and is not
						// written.
						if (!checkContactType(types, nodeId)) {
							code = 1;
							break;
						}
						SyncFailedType infoFailedType = infoSyncFailedTypes.get(dataId);
						if (infoFailedType != null) {
							code = infoFailedType.equals(SyncFailedType.INFONODEISDELETED)
									? 4
									: 2;
							if (code == 2) {
								log.error("ContactsApp sync contact receive edit failed (unknown by explorer):"
										+ obj.toString());
							}
							break;
						}
						// An existing contact keeps its info id and create time. When its type
						// changes, the info item is moved before updateContactType runs.
						if (oldContact != null) {
							contact.setInfoId(oldContact.getInfoId());
							contact.setCreateTime(oldContact.getCreateTime());
							if (!contact.getType().equals(oldContact.getType())) {
								InfoSnippet infoSnippet = getMovedInfoSnippet(contact);
								if (!ContactsProcessor.updateContactType(contact, infoSnippet, true)) {
									code = 2;
								}
							} else if (!ContactsProcessor.updateOne(contact, true)) {
								code = 2;
							}
						} else {
							// New contacts are saved in batches of 20, and their results come from
							// saveContacts. For example, 45 new contacts are saved as 20 and 20
							// here, and the last 5 are saved after the loop.
							saveContacts.add(contact);
							saveDataList.add(bsnData);
							if (saveContacts.size() == 20) {
								saveContacts(saveContacts, saveDataList, result, failedContactIds);
								saveContacts.clear();
								saveDataList.clear();
							}
							it.remove();
							continue;
						}
						break;
					case 3:
						oldContact = getContact(dataId);
						infoFailedType = infoSyncFailedTypes.get(dataId);
						if (oldContact != null && infoFailedType != null) {
							code = infoFailedType.equals(SyncFailedType.INFONODEISDELETED)
									? 4
									: 2;
							if (code == 2) {
								log.error("ContactsApp sync contact receive del failed (unknown by explorer):"
										+ dataId);
							}
							break;
						}
						if (oldContact != null && (!ContactsProcessor.delById2(dataId, ContactsContact.class, false,
								true))) {
							code = 2;
						}
						break;
					default:
						code = 2;
						break;
					}
				} catch (Exception e) {
					log.error(OriLog.logStack(e));
					code = 2;
				}
				// Only failures are put in the result here. Successful updates and deletes add no
				// entry, and handleBsnDatas ignores code 0 anyway.
				if (dataId != null) {
					if (code != 0) {
						failedContactIds.add(dataId);
					}
					if (code != 0) {
						result.put(getResultJson(dataId, dataType, code, bsnData));
					}
				}
				it.remove();
			}
		}
		// This runs after an abort break too, so contacts already collected are still saved.
		if (!saveContacts.isEmpty()) {
			saveContacts(saveContacts, saveDataList, result, failedContactIds);
			saveContacts.clear();
			saveDataList.clear();
		}
	}

	/**
	 * Looks up an info snippet by id with doubled quotes. A null id is formatted as the text null
	 * by String.format. Returns the first match, or null.
	 */
	public InfoSnippet getISById(String srcId) {
		// quotes are doubled so the id cannot break out of the condition literal
		String condition = String.format("infoid='%s'", srcId == null ? null : srcId.replace("'", "''"));
		List<InfoSnippet> lookInfosnippets = OISEditorProcessor.lookInfosnippets("*", condition, "");
		if (lookInfosnippets != null && !lookInfosnippets.isEmpty()) {
			return lookInfosnippets.get(0);
		}
		return null;
	}

	/**
	 * True when any group in the list has this id.
	 */
	private boolean existGroup(List<ContactsGroup> groups, String groupId) {
		return groups.stream().anyMatch(g -> g.getId().equals(groupId));
	}

	/**
	 * Applies type "4" group records. The local group list decides between update and save, and a
	 * delete runs only for a group that exists.
	 */
	private void handleGroup(List<BsnData> bsnDataList, List<BaseRecord> recordList, JSONArray result,
			List<String> failedGroupIds) {
		List<ContactsGroup> groups = null;
		Iterator<BaseRecord> it = recordList.iterator();
		while (it.hasNext()) {
			if (syncService.isSyncAbort("d5a7e559-9e1c-4337-8ce7-00cac629cb2c")) {
				return;
			}
			BaseRecord record = it.next();
			String dataId = record.getDataId();
			String dataType = record.getDataType();
			if (dataType.equals("4")) {
				int code = 0;
				BsnData bsnData = null;
				try {
					// Groups are loaded once, so groups saved earlier in this batch are not in the
					// list.
					if (groups == null) {
						groups = ContactsProcessor.getAllGroups();
					}
					boolean exist = existGroup(groups, dataId);
					switch (record.getRecordType()) {
					case 1:
					case 2:
						bsnData = findBsnData(dataId, bsnDataList);
						if (bsnData == null) {
							log.error("ContactsDataSyncAccessor.handleGroup getBsnData fail, dataId:" + dataId);
							it.remove();
							continue;
						}
						JSONObject obj = new JSONObject(bsnData.getDataContent());
						boolean checkSyncVersion = ContactsDataTransUtil.checkSyncVersion(ContactsGroup.class, obj);
						if (!checkSyncVersion) {
							code = 3;
							break;
						}
						ContactsGroup group = ContactsDataTransUtil.getSyncEntity(ContactsGroup.class, obj);
						if (exist) {
							if (!ContactsProcessor.updateOne(group, true)) {
								code = 2;
							}
						} else if (StringUtils.isEmpty(ContactsProcessor.saveOne(group, true, getArchivedInfo()))) {
							code = 2;
						}
						break;
					case 3:
						if (exist && (!ContactsProcessor.delById2(dataId, ContactsGroup.class, false, true))) {
							code = 2;
						}
						break;
					default:
						code = 2;
						break;
					}
				} catch (Exception e) {
					log.error(OriLog.logStack(e));
					code = 2;
				}
				// Every group record taken gets a result entry, including code 0. Failed ids are
				// collected for handleGroupRelation.
				if (dataId != null) {
					if (code != 0) {
						failedGroupIds.add(dataId);
					}
					result.put(getResultJson(dataId, dataType, code, bsnData));
				}
				it.remove();
			}
		}
	}

	/**
	 * Applies type "5" relation records. Groups and contact ids are read once before the loop,
	 * after handleContact and handleGroup have written theirs. New relations are saved together
	 * after the loop.
	 */
	private void handleGroupRelation(List<BsnData> bsnDataList, List<BaseRecord> recordList, JSONArray result,
			List<String> failedContactIds, List<String> failedGroupIds) {
		List<ContactsGroup> groups = ContactsProcessor.getAllGroups();
		List<String> allContactIds = new ArrayList<>();
		List<ContactsGroupRelation> saveRelations = new ArrayList<>();
		ContactsProcessor.getAllContacts().forEach(e -> allContactIds.add(e.getId()));
		Iterator<BaseRecord> it = recordList.iterator();
		while (it.hasNext()) {
			if (syncService.isSyncAbort("d5a7e559-9e1c-4337-8ce7-00cac629cb2c")) {
				break;
			}
			BaseRecord record = it.next();
			String dataId = record.getDataId();
			String dataType = record.getDataType();
			if (dataType.equals("5")) {
				int code = 0;
				BsnData bsnData = null;
				try {
					switch (record.getRecordType()) {
					case 1:
					case 2:
						bsnData = findBsnData(dataId, bsnDataList);
						if (bsnData == null) {
							log.error("ContactsDataSyncAccessor.handleGroupRelation getBsnData fail, dataId:" + dataId);
							it.remove();
							continue;
						}
						JSONObject obj = new JSONObject(bsnData.getDataContent());
						boolean checkSyncVersion = ContactsDataTransUtil.checkSyncVersion(ContactsGroupRelation.class,
								obj);
						if (!checkSyncVersion) {
							code = 3;
							break;
						}
						ContactsGroupRelation relation = ContactsDataTransUtil
								.getSyncEntity(ContactsGroupRelation.class, obj);
						ContactsGroupRelation selective = new ContactsGroupRelation();
						selective.setGroupId(relation.getGroupId());
						selective.setContactId(relation.getContactId());
						List<ContactsGroupRelation> getRelations = ContactsProcessor
								.getGroupRelationBySelective(selective);
						// With no local relation for this group and contact pair, the relation is
						// saved when both sides exist. Code 2 is given only when each missing side
						// is in its failed list. Otherwise the relation is skipped with code 0.
						// Example: the group exists and the contact is missing but failed, so code
						// 2. If the group is missing and not failed, the relation is skipped.
						if (getRelations == null || getRelations.isEmpty()) {
							if (existGroup(groups, relation.getGroupId()) && allContactIds.contains(relation.getContactId())) {
								saveRelations.add(relation);
							} else if (!((!existGroup(groups, relation.getGroupId()) && !failedGroupIds.contains(relation.getGroupId()))
									|| (!allContactIds.contains(relation.getContactId()) && !failedContactIds.contains(relation.getContactId())))) {
								// the group or contact of this relation failed to sync
								code = 2;
								break;
							}
						} else {
							// An existing pair is replaced only when the incoming copy is newer;
							// the old id is deleted and reported with kind 3. An older or equal
							// incoming copy is not saved, and its own id is reported with kind 3.
							// A null old update time throws, which gives code 2.
							ContactsGroupRelation oldRelation = getRelations.get(0);
							if (oldRelation.getUpdateTime().before(relation.getUpdateTime())) {
								ContactsProcessor.delById2(oldRelation.getId(), ContactsGroupRelation.class, true, true);
								syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c",
										3, oldRelation.getId(),
										"5");
								saveRelations.add(relation);
							} else {
								syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c",
										3, relation.getId(),
										"5");
							}
						}
						break;
					case 3:
						ContactsGroupRelation delSelective = new ContactsGroupRelation();
						delSelective.setId(dataId);
						// A relation is deleted only if it exists locally, and a missing one
						// counts as success.
						List<ContactsGroupRelation> delRelations = ContactsProcessor.getGroupRelationBySelective(delSelective);
						if (delRelations != null && !delRelations.isEmpty()
								&& !ContactsProcessor.delById2(dataId, ContactsGroupRelation.class, true, true)) {
							code = 2;
						}
						break;
					default:
						code = 2;
						break;
					}
				} catch (Exception e) {
					log.error(OriLog.logStack(e));
					code = 2;
				}
				if (dataId != null) {
					result.put(getResultJson(dataId, dataType, code, bsnData));
				}
				it.remove();
			}
		}
		// Each saved relation gets a second result entry, keyed by its relation id with no
		// payload, carrying the batch code. A failed batch is therefore counted even though the
		// per-record entry had code 0.
		if (!saveRelations.isEmpty()) {
			boolean saved = ContactsProcessor.saveGroupRelations(saveRelations, true);
			int code = saved ? 0 : 2;
			saveRelations.forEach(groupRelation -> result.put(
					getResultJson(groupRelation.getId(), "5", code, null)));
		}
	}

	@Override
	public void startSync() {
	}

	/**
	 * Stores failures from both directions, then updates the counts and the message. Download
	 * failures come from failedInRecord and upload failures come from jsona.
	 */
	@Override
	public void completeSync(JSONArray jsona) {
		// On abort, the pending download failures are discarded and nothing is stored.
		if (syncService.isSyncAbort("d5a7e559-9e1c-4337-8ce7-00cac629cb2c")) {
			failedInRecord = null;
			return;
		}
		String moduleId = "d5a7e559-9e1c-4337-8ce7-00cac629cb2c";
		/*
		 * 删除之前的失败数据
		 */
		CloudDataSyncService.getInstance().deleteFailBsnDataByModuleId(moduleId);
		// Only download failures with data type "2", "3" or "4" are counted. An entry with code 4
		// is neither counted nor stored, and one without a payload is counted but not stored.
		int failedInCount = 0;
		if (failedInRecord != null && failedInRecord.length() > 0) {
			List<FailBsnData> failBsnDatas = new ArrayList<>();
			for (int i = 0; i < failedInRecord.length(); i++) {
				JSONObject ret = failedInRecord.optJSONObject(i);
				if (ret.isNull("code") || ret.optInt("code") == 0) {
					continue;
				}
				String dataId = ret.optString("dataid");
				String dataType = ret.optString("datatype");
				BsnData bsnData = (BsnData) ret.opt("bsnData");
				int code = ret.optInt("code", 2);
				if (code == 4) {
					continue;
				}
				if (!dataType.equals("3")
						&& !dataType.equals("2")
						&& !dataType.equals("4")) {
					continue;
				}
				failedInCount++;
				if (bsnData == null) {
					continue;
				}
				FailBsnData fdata = new FailBsnData();
				fdata.setModuleId(moduleId);
				fdata.setDataId(dataId);
				fdata.setDataType(dataType);
				fdata.setDirect(FailBsnData.LoadDirection.DOWN);
				fdata.setFailReason(code);
				fdata.setContent(bsnData.getDataContent());
				failBsnDatas.add(fdata);
			}
			CloudDataSyncService.getInstance().addFailBsnDatas(failBsnDatas);
		}
		failedInRecord = null;
		dataSyncer.setFailedInCount(failedInCount);

		int failedOutCount = 0;
		// For upload results, each non-zero entry of type "2", "3" or "4" is counted and stored
		// with empty JSON content, since no payload is available.
		if (jsona != null && jsona.length() > 0) {
			List<FailBsnData> failBsnDatas = new ArrayList<>();
			for (int i = 0; i < jsona.length(); i++) {
				try {
					JSONObject ret = jsona.getJSONObject(i);
					String dataId = ret.optString("dataid");
					String dataType = ret.optString("datatype");
					int code = ret.optInt("code");
					if (code == 0) {
						continue;
					}
					if (!dataType.equals("3")
							&& !dataType.equals("2")
							&& !dataType.equals("4")) {
						continue;
					}
					failedOutCount++;
					FailBsnData fdata = new FailBsnData();
					fdata.setModuleId(moduleId);
					fdata.setDataId(dataId);
					fdata.setDataType(dataType);
					fdata.setDirect(FailBsnData.LoadDirection.UP);
					fdata.setFailReason(code);
					JSONObject content = new JSONObject();
					fdata.setContent(content.toString());
					failBsnDatas.add(fdata);
				} catch (JSONException ex) {
					log.error(OriLog.logStack(ex));
				}
			}
			CloudDataSyncService.getInstance().addFailBsnDatas(failBsnDatas);
		}
		dataSyncer.setFailedOutCount(failedOutCount);

		// The two counts are added together. A total above zero sends the failure message, and
		// zero clears it.
		int failedCount = dataSyncer.getFailedInCount() + dataSyncer.getFailedOutCount();

		if (failedCount > 0) {
			dataSyncer.sendSyncInfoFailedMsg(failedCount);
		} else {
			dataSyncer.clearSyncInfoMsg();
		}
	}

	@Override
	public SyncTaskGroup createSyncTaskGroup() {
		return CloudDataSyncUtil.createSyncTaskGroup(true);
	}

	@Override
	public String getMessageTitle() {
		return UIAdapterUtil.getInstance().getLocalString("Contacts_Sync_MsgCenter_Title");
	}

	/**
	 * Returns a fixed message id for types 1 and 2, and null for any other type.
	 */
	@Override
	public String getMessageId(int msgType) {
		switch (msgType) {
		case 1:
			return "5da68174505c6840f64d1651";
		case 2:
			return "5da68174505c6840f64d1652";
		}
		return null;
	}

	/**
	 * Up to 500 records go out as page 0 unchanged. Larger batches are grouped into "2" records,
	 * "4" records and the rest, then cut into pages of 500 that may span groups. Example: 600 "2"
	 * records and 300 "4" records give page 0 with 500 "2" records, and page 1 with 100 "2"
	 * records and 300 "4" records.
	 */
	@Override
	public HashMap<Integer, List<BaseRecord>> pageRecords(List<BaseRecord> records) {
		HashMap<Integer, List<BaseRecord>> ret = new HashMap<>();
		if (records.size() > PAGE_SIZE) {
			List<BaseRecord>[] groupByType = new List[3];
			for (int i = 0; i < records.size(); i++) {
				BaseRecord record = records.get(i);
				if (record.getDataType().equals("2")
						|| record.getDataType().equals("2")) {
					if (groupByType[0] == null) {
						groupByType[0] = new ArrayList<>();
					}
					groupByType[0].add(record);
				} else if (record.getDataType().equals("4")) {
					if (groupByType[1] == null) {
						groupByType[1] = new ArrayList<>();
					}
					groupByType[1].add(record);
				} else {
					if (groupByType[2] == null) {
						groupByType[2] = new ArrayList<>();
					}
					groupByType[2].add(record);
				}
			}
			List<BaseRecord> pageList = new ArrayList<>();
			int pageIndex = 0;
			for (List<BaseRecord> list : groupByType) {
				if (list == null) {
					continue;
				}
				int cutFrom = 0;
				int cutTo;
				while (cutFrom < list.size()) {
					// The cut size is whatever space is left in the current page, so a page that
					// was partly filled from one group is topped up from the next group.
					cutTo = cutFrom + 500 - pageList.size();
					if (cutTo > list.size()) {
						cutTo = list.size();
					}
					pageList.addAll(list.subList(cutFrom, cutTo));
					if (pageList.size() == PAGE_SIZE) {
						ret.put(pageIndex, pageList);
						pageList = new ArrayList<>();
						pageIndex++;
					}
					cutFrom = cutTo;
				}
			}
			if (!pageList.isEmpty()) {
				ret.put(pageIndex, pageList);
			}
		} else {
			ret.put(0, records);
		}
		return ret;
	}
}
