/*
 * Loads pending init-info records from the database and turns each one into a created info
 * snippet. getNeedInitInfo supplies the rows with init=0. For each row, initInfo reads the
 * matching .is file from the config/pips/initinfo directory, attaches serial or version group data
 * and, for one author, a person entry. It then creates the snippet through ExplorerPipsManager and
 * marks the row done with initInfoSuccess. Rows that fail stay pending. Other callers use
 * getNeedReadInitInfo and the two readInitInfo methods to set the read flag on rows that are
 * already initialized.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Person;
import com.dordenia.app.explorer.data.entity.PersonItem;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.sys.InitInfoRecord;
import com.dordenia.app.explorer.util.PipsUtil;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.data.ContactWay;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class ExplorerInitInfoManager {

	/**
	 * Every query and update in the class targets this table; its rows are keyed by id and carry
	 * init and read flags that move from 0 to 1.
	 */
	public final String DB_TABLE = "explorer.initinfo_record";

	public String dirInitInfo;

	public Logger log = OriLog.getLogger(this.getClass());

	protected SQLStorageService sqlservice;

	private static ExplorerInitInfoManager inse;

	/**
	 * Read once when the singleton is built and written into version_code of every row that
	 * initInfoSuccess marks as done.
	 */
	public String versionCode;

	private ExplorerInitInfoManager() {
		sqlservice = SQLStorageFactory.getService(DataBaseType.USER);
		versionCode = VersionManageService.getInstance().getVersion();
	}

	public static ExplorerInitInfoManager getInstance() {
		if (inse == null) {
			inse = new ExplorerInitInfoManager();
		}
		return inse;
	}

	public void initInfo() {
		log.info("Explorer Init Info Start...");
		// Only rows with init=0 come back, ordered by SNO, so records are processed in that order;
		// a null list means the query failed.
		List<InitInfoRecord> needInitInfos = getNeedInitInfo();
		if (needInitInfos == null || needInitInfos.isEmpty()) {
			log.error("Explorer Init Info,no info needs init.");
			return;
		}

		dirInitInfo = Utils.USER_DIR + Utils.FILE_SEPARATOR + "config" + Utils.FILE_SEPARATOR + "pips"
				+ Utils.FILE_SEPARATOR + "initinfo";
		File fileDir = new File(dirInitInfo);
		if (!fileDir.exists()) {
			log.error("Explorer Init Info failed,dir not exist.");
			return;
		}
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (!name.endsWith(".is")) {
					return false;
				}
				return true;
			}
		};
		// The listing only proves that at least one .is file exists; each record still reads its
		// own file named after its id, e.g. id 7 gives .../initinfo/7.is, which may be absent even
		// when this check passes.
		File[] listFiles = fileDir.listFiles(filter);
		if (listFiles == null || listFiles.length < 1) {
			log.error("Explorer Init Info failed,there is no init files.");
			return;
		}

		InitInfoRecord record = null;
		for (int i = 0; i < needInitInfos.size(); i++) {
			record = needInitInfos.get(i);
			// Guards against rows whose flag is already set even though the query asked for
			// init=0.
			if (record.isInit()) {
				continue;
			}
			// 如果nodeid节点已经被禁用，则跳过该info初始化。
			if (ExplorerDataCache.getInstance().isDisabled(record.getNodeid())) {
				continue;
			}
			// A fresh resolver per record; its temp files are deleted both on the resolve-failure
			// path and right after the create call.
			OIsFilePackageResolver resolver = new OIsFilePackageResolver();
			// 读is文件为InfoSnippet
			String filepath = dirInitInfo + Utils.FILE_SEPARATOR + record.getId() + ".is";
			InfoSnippet infoSnippet = resolver.resolveToInfoSnippet(record.getNodeid(), filepath);
			if (infoSnippet == null) {
				log.error("Explorer Init Info failed,resolve is to InfoSnippet error:" + filepath);
				resolver.deleteTempFiles();
				continue;
			}
			// The snippet id is replaced by the record's infoid, so the created snippet and later
			// readInitInfoByInfoid calls share that id.
			infoSnippet.setId(record.getInfoid());
			// 如果分组不存在，则创建，并返回分组id
			if (record.getInfotype() == InfoType.GROUP_SERIAL) {
				// Serial-group records get a group id, existing or newly created, plus a serialno
				// entry in mainstruct; version-group records get the version name instead; other
				// info types pass through unchanged.
				String sergroupid = getOrCreateSerialGroup(record.getSerialGroupId(), record.getNodeid(),
						record.getGroupname());
				infoSnippet.setSerialGroupId(sergroupid);
				infoSnippet.getMainstruct().put("serialno", record.getSerialno());
			} else if (record.getInfotype() == InfoType.GROUP_VERSION) {
				String vergroupid = getOrCreateVersionGroup(record.getVersionGroupId(), record.getNodeid(),
						record.getGroupname());
				infoSnippet.setVersionGroupId(vergroupid);
				infoSnippet.getMainstruct().put("version", record.getVersionname());
			}

			Object author = infoSnippet.getMainstruct().get("author");
			// When the author field equals one fixed name, a Person for that author is appended,
			// creating the persons list if absent. Its scene id is the snippet id plus
			// ".mainstruct.author", e.g. infoid abc gives abc.mainstruct.author. It holds one item
			// with code 1, contact type 0 and a single contact way with one fixed account.
			if (author != null && "王明".equals(author.toString())) {
				List<Person> persons = infoSnippet.getPersons();
				if (persons == null) {
					persons = new ArrayList<>();
					infoSnippet.setPersons(persons);
				}
				Person person = new Person();
				person.setSceneId(infoSnippet.getId() + ".mainstruct.author");
				List<PersonItem> personItems = new ArrayList<>();
				PersonItem item = new PersonItem();
				item.setCode(1);
				item.setName("王明");
				item.setContactType(0);
				List<ContactWay> contactWays = new ArrayList<>();
				ContactWay way = new ContactWay();
				way.setChannelType(ChannelType.CYDOWCLOUD);
				way.setAccounts(Arrays.asList("100000001"));
				contactWays.add(way);
				item.setContactWays(contactWays);
				personItems.add(item);

				person.setData(personItems);
				persons.add(person);
			}
			// 创建infosnippet
			String createInfoSnippet = ExplorerPipsManager.getInstance().createInfoSnippet(infoSnippet, "explorer");

			resolver.deleteTempFiles();
			// A null or empty id means creation failed; the row keeps init=0, so the next initInfo
			// run tries it again.
			if (createInfoSnippet == null || createInfoSnippet.isEmpty()) {
				log.error("Explorer Init Info failed,createInfoSnippet error:" + filepath);
				continue;
			}

			// The boolean result is not checked; if the update fails the record stays at init=0
			// and is picked up again on a later run.
			initInfoSuccess(record.getId());
		}
		log.info("Explorer Init Info End.");
	}

	/**
	 * If the cache already knows the id it is reused; otherwise a group is created under the
	 * requested id, and whatever id createSerialGroup returns becomes the snippet's group id.
	 */
	private String getOrCreateSerialGroup(String serialGroupId, String nodeid, String groupname) {
		if (ExplorerDataCache.getInstance().existGroup(serialGroupId)) {
			return serialGroupId;
		}
		SerialGroup group = new SerialGroup();
		group.setId(serialGroupId);
		group.setNodeid(nodeid);
		group.setGroupName(groupname);
		return ExplorerInfoGroupManager.getInstance().createSerialGroup(group);
	}

	/**
	 * Same lookup-or-create rule as getOrCreateSerialGroup, applied to version groups.
	 */
	private String getOrCreateVersionGroup(String versionGroupId, String nodeid, String groupname) {
		if (ExplorerDataCache.getInstance().existGroup(versionGroupId)) {
			return versionGroupId;
		}
		VersionGroup group = new VersionGroup();
		group.setId(versionGroupId);
		group.setNodeid(nodeid);
		group.setGroupName(groupname);
		return ExplorerInfoGroupManager.getInstance().createVersionGroup(group);
	}

	/**
	 * Returns null when returncode is not 1 or the query throws before the list is built; an
	 * exception while converting rows returns the rows converted so far.
	 */
	public List<InitInfoRecord> getNeedInitInfo() {
		List<InitInfoRecord> ret = null;
		try {
			JSONObject query = sqlservice.query(DB_TABLE, "*", "init=0 order by SNO", "");
			int returncode = query.optInt("returncode");
			if (returncode != 1) {
				return ret;
			}
			ret = new ArrayList<InitInfoRecord>();
			JDataConverter converter = new JDataConverter();
			JSONArray array = query.optJSONArray("result");
			for (int i = 0; i < array.length(); i++) {
				InitInfoRecord r = converter.JsonToEntity(array.optJSONObject(i), InitInfoRecord.class);
				ret.add(r);
			}
			return ret;
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
		return ret;
	}

	/**
	 * Marks one row done with init=1, the stored version code and the current time as exetime.
	 * Returns true only when the store answers returncode 1; failures and exceptions give false.
	 */
	public boolean initInfoSuccess(String id) {
		try {
			JSONObject upddata = new JSONObject();
			upddata.put("init", 1);
			upddata.put("version_code", versionCode);
			upddata.put("exetime", DataStoreUtil.getStringFromDate(new Date()));

			JSONObject query = sqlservice.update(DB_TABLE, upddata, "id='" + escapeSql(id) + "'");
			int returncode = query.optInt("returncode");
			if (returncode != 1) {
				return false;
			}
			return true;
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
		return false;
	}

	/**
	 * Lists rows already initialized but not yet read, with the same null and partial-list rules
	 * as getNeedInitInfo.
	 */
	public List<InitInfoRecord> getNeedReadInitInfo() {
		List<InitInfoRecord> ret = null;
		try {
			JSONObject query = sqlservice.query(DB_TABLE, "*", "init=1 and read=0", "");
			int returncode = query.optInt("returncode");
			if (returncode != 1) {
				return ret;
			}
			ret = new ArrayList<InitInfoRecord>();
			JDataConverter converter = new JDataConverter();
			JSONArray array = query.optJSONArray("result");
			for (int i = 0; i < array.length(); i++) {
				InitInfoRecord r = converter.JsonToEntity(array.optJSONObject(i), InitInfoRecord.class);
				ret.add(r);
			}
			return ret;
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
		return ret;
	}

	public boolean readInitInfoByNodeid(String nodeid) {
		try {
			JSONObject upddata = new JSONObject();
			upddata.put("read", 1);

			// The incoming id is passed through PipsUtil.getNodeId before it is matched against
			// the nodeid column.
			nodeid = PipsUtil.getNodeId(nodeid);

			// Only initialized rows are flagged read, and every such row of the node is updated at
			// once.
			JSONObject query = sqlservice.update(DB_TABLE, upddata, "nodeid='" + escapeSql(nodeid) + "' and init=1");
			int returncode = query.optInt("returncode");
			if (returncode != 1) {
				return false;
			}
			return true;
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
		return false;
	}

	public boolean readInitInfoByInfoid(String infoid) {
		try {
			JSONObject upddata = new JSONObject();
			upddata.put("read", 1);

			// Same rule keyed by infoid, the id that initInfo gives to the created snippet.
			JSONObject query = sqlservice.update(DB_TABLE, upddata, "infoid='" + escapeSql(infoid) + "' and init=1");
			int returncode = query.optInt("returncode");
			if (returncode != 1) {
				return false;
			}
			return true;
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
		return false;
	}

	// 将单引号加倍，防止值跳出SQL字符串字面量
	private static String escapeSql(String value) {
		// Example: O'Brien becomes O''Brien, while null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}
}
