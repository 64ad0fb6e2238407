/*
 * A background worker, started once at minimum priority, that drains the sysdb.fulltext_process
 * queue into per-folder index builders. run fixes the data directory and takes a lock file through
 * checkServerStatus, then registers for "updatefulltext" events. After that it loops:
 * processFullText applies pending rows to builders and closes them once the queue is empty, and
 * the thread waits until doProcess signals more work. A rebuild job pages through the whole
 * collection and, through processObjectInfo, queues a create job for each document's matching
 * field. The thread object is the monitor that run and doProcess share.
 */
package com.dordenia.data.fulltext;

import com.dordenia.data.service.SQLService;
import com.dordenia.data.util.SystemInfo;
import com.dordenia.platform.bus.kernel.ServiceChannel;
import com.dordenia.platform.bus.kernel.ServiceListener;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.SecurityUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FullTextThread implements Runnable, ServiceListener {

	/**
	 * Keyed by full index folder. getBuilder fills it and closeAllBuilder empties it after each
	 * drain, so writers live for one pass only.
	 */
	HashMap<String, FullTextBuilder> builders = new HashMap<String, FullTextBuilder>();

	private static Thread thread = null;

	private static FullTextThread fulltext = null;

	private String[] events = { "updatefulltext" };

	private String m_strService = "FullTextService";

	/**
	 * Non-null once the lock file is open; after that, run stops re-checking the server status.
	 */
	FileOutputStream lockhandler = null;

	/**
	 * Guarded by the thread monitor. doProcess sets it and run clears it, so a signal sent while
	 * processing is still acted on.
	 */
	private boolean pending = false;

	public static synchronized FullTextThread getInstance() {
		if (fulltext == null) {
			fulltext = new FullTextThread();
			thread = new Thread(fulltext);
			thread.setName("FulltextThread");
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}

		return fulltext;
	}

	@SuppressWarnings("unused")
	private void processFullText() {

		try {
			SQLService sqlservice = SQLService.getDao();

			// Each handled row is deleted or set to status 2, so repeating the page-1 query
			// returns new rows, including create jobs queued by a rebuild.
			while (true) {
				List<JSONObject> infos = fetchFullTextProcess(sqlservice);
				if (infos.isEmpty())
					break;

				for (JSONObject info : infos) {
					String id = (String) info.get("id");
					String path = (String) info.get("path");

					String operation = (String) info.get("operation");

					String dbname = (String) info.get("dbname");
					String collname = (String) info.get("cname");
					String fieldname = (String) info.get("fname");

					String datakey = (String) info.opt("datakey");

					try {
						// Both remove and rebuild first clear the field from the index, passing
						// null docid and subid.
						if ("remove".equalsIgnoreCase(operation) || "rebuild".equalsIgnoreCase(operation)) {
							FullTextBuilder builder = getBuilder(path);
							if (builder != null)
								builder.deleteDocument(dbname, collname, fieldname, null, null);

							if ("remove".equalsIgnoreCase(operation)) {
								sqlservice.execute(
										"delete from " + dbname + "." + "fulltext_define" + " where cname='" + collname + "' and fname='" + fieldname + "'");
							} else {
								rebuildFullText(sqlservice, dbname, collname, fieldname, path, datakey);
							}
						} else if (operation != null) {
							String docid = (String) info.opt("docid");
							String subid = (String) info.opt("subid");
							Object content = info.opt("content");

							FullTextBuilder builder = getBuilder(path);
							if (builder != null) {
								if ("create".equalsIgnoreCase(operation))
									builder.addDocument(dbname, collname, fieldname, docid, subid, content, datakey);
								else
									builder.deleteDocument(dbname, collname, fieldname, docid, subid);
							}
						}

						// The row is deleted only after success. On failure it gets status 2,
						// which the status = 1 query never fetches again.
						sqlservice.execute("delete from sysdb.fulltext_process where id='" + id + "'");
					} catch (Exception ee) {
						sqlservice.execute("update sysdb.fulltext_process set status = 2 where id='" + id + "'");
					}
				}
			}

		} catch (Exception e) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(e));
		} finally {
			closeAllBuilder();
		}
	}

	public void run() {
		try {
			// The result is ignored here; the loop below retries while no lock is held.
			checkServerStatus();
			
			ServiceChannel.registerListener(m_strService, this, events);

			Thread.sleep(200);
		} catch (InterruptedException ex) {
		}

		OriLog.getLogger(this.getClass()).debug("=============>>>>>" + thread.getName() + " is Running ............");

		while (true) {
			try {
				// Until the lock is taken, nothing is processed and the check repeats every 60000
				// ms.
				if (lockhandler == null) {
					if (!checkServerStatus()) {
						synchronized (thread) {
							thread.wait(60000L);
							continue;
						}
					}
				}

				processFullText();

				// The while loop on pending covers spurious wakeups and signals sent before this
				// wait began.
				synchronized (thread) {
					while (!pending)
						thread.wait();
					pending = false;
				}
			} catch (Exception ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * A non-empty stored config value wins over the local directory; otherwise the local absolute
	 * path is saved and used. Any old fulltext.lock is deleted and a new one opened. Returns false
	 * if the old file cannot be deleted or any step throws.
	 */
	private boolean checkServerStatus() {
		try {
			String DordeniaTmpDir = SystemInfo.getInstance().getSystemParamter("DordeniaTmpDir");

			File file = new File(DordeniaTmpDir);
			if (!file.exists())
				file.mkdirs();

			DordeniaTmpDir = file.getAbsolutePath();

			String sql = "select val from sysdb.config where name = 'www.dordenia.com'";

			SQLService sqlservice = SQLService.getDao();
			JSONObject retobj = sqlservice.execute(sql);
			// Rows sit at result[0].result in the response.
			JSONObject results = retobj.getJSONArray("result").getJSONObject(0);
			JSONArray result = results.optJSONArray("result");

			if ((result == null) || (result.length() <= 0)) {
				JSONObject config = new JSONObject();
				config.put("name", "www.dordenia.com");
				config.put("val", DordeniaTmpDir);

				sqlservice.save("sysdb.config", config);

				SystemInfo.getInstance().setSystemParamater("DordeniaTmpDir", DordeniaTmpDir);
			} else {
				String DordeniaTmpDir1 = result.getJSONObject(0).optString("val");
				if (DordeniaTmpDir1.length() == 0) {
					JSONObject config = new JSONObject();
					config.put("name", "www.dordenia.com");
					config.put("val", DordeniaTmpDir);

					sqlservice.save("sysdb.config", config);

					SystemInfo.getInstance().setSystemParamater("DordeniaTmpDir", DordeniaTmpDir);
				} else {
					SystemInfo.getInstance().setSystemParamater("DordeniaTmpDir", DordeniaTmpDir1);
					DordeniaTmpDir = DordeniaTmpDir1;
				}
			}
			String lock = DordeniaTmpDir + Utils.FILE_SEPARATOR + "fulltext.lock";

			file = new File(lock);
			if ((file.exists()) && (!file.delete())) {
				return false;
			}

			this.lockhandler = new FileOutputStream(lock);

			OriLog.getLogger(this.getClass()).debug("================> Pips data directory = " + DordeniaTmpDir);
			return true;
		} catch (Exception ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * Example: root /tmp/fulltext and path shop/items/byText give /tmp/fulltext/shop/items/byText.
	 * Returns null when the root path is empty or no builder can be created, and callers then skip
	 * the job.
	 */
	private FullTextBuilder getBuilder(String path) {
		String rootpath = FullTextConfig.getRootPath();

		FullTextBuilder builder = null;

		if ((rootpath == null) || (rootpath.length() <= 0)) {
			OriLog.getLogger(this.getClass()).error("not find root path define");
		} else {
			String sIndexFolder = rootpath + Utils.FILE_SEPARATOR + path;

			builder = builders.get(sIndexFolder);
			if (builder == null) {
				builder = FullTextConfig.getBuilder();
				if (builder != null) {
					builder.createIndexWriter(sIndexFolder);
					builders.put(sIndexFolder, builder);
				}
			}
		}

		return builder;
	}

	/**
	 * Each close has its own try, so one failure does not leave the others open.
	 */
	private void closeAllBuilder() {
		for (Map.Entry<String, FullTextBuilder> entry : builders.entrySet()) {
			FullTextBuilder builder = entry.getValue();
			try {
				builder.closeIndexWriter();
			} catch (Exception ex) {
				OriLog.getLogger(this.getClass()).error("builder=" + entry.getKey() + "," + OriLog.logStack(ex));
			}
		}

		builders.clear();
	}

	/**
	 * Walks the document recursively, looking for a field whose dotted path equals fname, ignoring
	 * case. For example, fname "author.name" matches {author:{name:"x"}}. On a match it queues one
	 * create job and returns true. Array elements are scanned from last to first, each with its
	 * own "id" as subid, and all of them are visited even after a match.
	 */
	private boolean processObjectInfo(SQLService sqlservice, String path, String fathername, String fname, String dbname, String collname, String docid,
			String subid, JSONObject info, String datakey) throws Exception {

		boolean isFinish = false;
		Iterator iterator = info.getMap().entrySet().iterator();

		while (iterator.hasNext()) {
			Object entry = (Map.Entry) iterator.next();
			String key = ((Map.Entry) entry).getKey().toString();
			Object val = ((Map.Entry) entry).getValue();

			if (val == null)
				continue;

			String pathkey = fathername.length() > 0 ? new StringBuilder().append(fathername).append(".").append(key).toString() : key;

			if (fname.equalsIgnoreCase(pathkey)) {
				JSONObject proc = new JSONObject();
				proc.put("path", path);
				proc.put("docid", docid);

				if (subid != null) {
					proc.put("subid", subid);
				}

				if (val != null) {
					proc.put("content", val);
				}
				// Status 1 makes the job visible to fetchFullTextProcess.
				proc.put("status", Integer.valueOf(1));
				proc.put("operation", "create");

				proc.put("dbname", dbname);
				proc.put("cname", collname);
				proc.put("fname", pathkey);

				if (datakey != null) {
					proc.put("datakey", SecurityUtils.encryptBase64(datakey, "fulltext_process"));
				}

				sqlservice.save("sysdb.fulltext_process", proc);
				return true;
			}

			if ((val instanceof JSONObject)) {
				isFinish = processObjectInfo(sqlservice, path, pathkey, fname, dbname, collname, docid, subid, (JSONObject) val, datakey);
			} else if ((val instanceof JSONArray)) {
				List objs = ((JSONArray) val).getList();
				boolean isFinish1 = false;

				for (int i = objs.size() - 1; i >= 0; i--) {
					Object item = objs.get(i);
					if ((item instanceof JSONObject)) {
						String subid1 = (String) ((JSONObject) item).get("id");
						isFinish1 = processObjectInfo(sqlservice, path, pathkey, fname, dbname, collname, docid, subid1, (JSONObject) item, datakey);

						if (isFinish1)
							isFinish = true;
					}
				}
			}

			if (isFinish) {
				return true;
			}
		}
		return isFinish;
	}

	/**
	 * Reads pages of 1000 starting at page 1 and stops when no result comes back or the running
	 * size equals total. Example: a total of 2500 gives sizes 1000, 1000 and 500, so it stops
	 * after page 3. Any failure is rethrown so processFullText marks the rebuild row status 2.
	 */
	private void rebuildFullText(SQLService sqlservice, String dbname, String collname, String fieldname, String path, String datakey) {
		try {
			int page = 1;
			int total = 0;
			int num = 0;

			if (datakey != null) {
				// Decrypted once here; processObjectInfo encrypts it again for each queued job.
				datakey = SecurityUtils.decryptBase64(datakey, "fulltext_process");
			}

			while (true) {
				String sql = "select * from " + dbname + "." + collname;
				JSONObject retobj = sqlservice.execute(sql, Integer.valueOf(page), Integer.valueOf(1000));
				JSONObject results = retobj.getJSONArray("result").getJSONObject(0);
				JSONArray result = results.optJSONArray("result");

				if (result == null)
					return;

				for (Object item : result.getList()) { JSONObject info = (JSONObject) item;
					String docid = (String) info.get("id");
					processObjectInfo(sqlservice, path, "", fieldname, dbname, collname, docid, null, info, datakey);
				}
				total = results.optInt("total");

				num = num + results.optInt("size");

				retobj = null;
				if (total == num)
					return;
				page++;
			}

		} catch (Exception e) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(e));
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns at most 1000 pending rows, or an empty list when there are none.
	 */
	private List fetchFullTextProcess(SQLService sqlservice) throws Exception {
		String sql = "select * from sysdb.fulltext_process where status = 1";
		JSONObject retobj = sqlservice.execute(sql, Integer.valueOf(1), Integer.valueOf(1000));
		JSONObject results = retobj.getJSONArray("result").getJSONObject(0);
		JSONArray result = results.optJSONArray("result");

		if (result == null) {
			return new ArrayList<String>();
		}

		return result.getList();
	}

	/**
	 * Ignores its arguments: it only sets pending, wakes the worker and returns true.
	 */
	public boolean doProcess(Object sender, Object params, int code) {
		boolean retcode = true;
		synchronized (thread) {
			pending = true;
			thread.notify();
		}

		return retcode;
	}

	public int getCertificateID(String service) {
		return -2;
	}

	public int getQos(String service) {
		return 0;
	}
}
