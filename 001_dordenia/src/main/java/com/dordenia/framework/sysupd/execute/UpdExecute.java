/*
 * Reads an ordered list of upgrade entries from the DordeniaUpdExecute.xml classpath resource and
 * runs the ones still pending, recording each success through DbAdapter. Both public methods load
 * the list and find the first pending entry in the same way. With no recorded entries, every entry
 * is pending; otherwise the first pending entry is the first whose date string sorts after the
 * date of the entity returned by getNewLocalEntity. execute then instantiates one record class per
 * entry, in list order, from that point on.
 */
package com.dordenia.framework.sysupd.execute;

import com.dordenia.framework.sysupd.execute.data.ExecuteEntity;
import com.dordenia.framework.sysupd.execute.data.LocalEntity;
import com.dordenia.framework.sysupd.execute.db.DbAdapter;
import com.dordenia.platform.util.log.OriLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Applies the pending upgrade entries listed in DordeniaUpdExecute.xml. Each applied entry is
 * recorded through DbAdapter so that it runs only once.
 */
public class UpdExecute {

	private DbAdapter adapter = new DbAdapter();

	protected static Logger log = OriLog.getLogger(UpdExecute.class);

	public void execute(boolean isLogin) {

		List<ExecuteEntity> executeList = this.readFromXmlFile();

		if (executeList.isEmpty()) {
			return;
		}
		// A value of -1 means nothing is pending, and it stays so when no entry's date is later
		// than the recorded one.
		int startIndex = -1;
		
		List<LocalEntity> localList = this.adapter.queryLocalEntities("");
		if (!localList.isEmpty()) {
			LocalEntity newEntity = this.adapter.getNewLocalEntity();
			String newDateStr = newEntity.getDateStr();
			for (int i = 0; i < executeList.size(); i++) {
				String dateStr = executeList.get(i).getDateStr();
				// Dates compare as strings: "20170908" sorts after "20170801" because at the first
				// differing character '9' follows '8'. Every entry from this index onward runs,
				// whatever its own date, so later entries are assumed to be listed in ascending
				// date order.
				if (dateStr.compareTo(newDateStr) > 0) {
					startIndex = i;
					break;
				}
			}
		}
		else {
			startIndex = 0;
		}

		// execute
		if (startIndex != -1) {
			for (int i = startIndex; i < executeList.size(); i++) {

				// Code "2.1.091_Release_20170908" gives class Dordenia21091_Release_20170908, whose
				// constructor does the work.
				String code = "Dordenia" + executeList.get(i).getCode();
				String clazzStr = code.replace(".", "");

				try {
					// When isLogin is false, no class is instantiated, yet the entry is still
					// recorded below as applied.
					if (isLogin) {
						Class clazz = Class.forName("com.dordenia.framework.sysupd.execute.record." + clazzStr);
						clazz.newInstance();
					}
					
					// success
					LocalEntity localEntity = new LocalEntity();
					localEntity.setCode(executeList.get(i).getCode());
					localEntity.setDateStr(executeList.get(i).getDateStr());
					localEntity.setType(executeList.get(i).getType());
					localEntity.setExetime(new Date());
					this.adapter.addLocalEntity(localEntity);
				}
				catch (Exception ex) {
					log.error("execute class " + clazzStr + " create failed");
					log.error(OriLog.logStack(ex));
					// A failure ends the loop, so the failed entry and every entry after it stay
					// unrecorded.
					break;
				}
			}
		}
	}
	
	/**
	 * Repeats the start-index search from execute without running or recording anything; true
	 * means at least one entry is pending.
	 */
	public boolean needExecuteUpd() {

		List<ExecuteEntity> executeList = this.readFromXmlFile();

		if (executeList.isEmpty()) {
			return false;
		}
		int startIndex = -1;

		List<LocalEntity> localList = this.adapter.queryLocalEntities("");
		if (!localList.isEmpty()) {
			LocalEntity newEntity = this.adapter.getNewLocalEntity();
			String newDateStr = newEntity.getDateStr();
			for (int i = 0; i < executeList.size(); i++) {
				String dateStr = executeList.get(i).getDateStr();
				if (dateStr.compareTo(newDateStr) > 0) {
					startIndex = i;
					break;
				}
			}
		}
		else {
			startIndex = 0;
		}

		// execute
		if (startIndex != -1) {
			return true;
		}

		return false;
	}

	/**
	 * Returns one ExecuteEntity per element child of the root, in document order. The code comes
	 * from the element text, and the date and type come from its datestr and type attributes. Any
	 * exception is logged and the entries gathered so far are returned. A missing resource
	 * therefore gives an empty list, and an element lacking either attribute cuts the list short
	 * at that point.
	 */
	private List<ExecuteEntity> readFromXmlFile() {

		List<ExecuteEntity> list = new ArrayList<ExecuteEntity>();

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		InputStream in = null;
		try {
			// no external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = dbf.newDocumentBuilder();
			in = UpdExecute.class.getResourceAsStream("/DordeniaUpdExecute.xml");
			Document doc = builder.parse(in);
			Element root = doc.getDocumentElement();
			if (root == null) {
				return list;
			}

			NodeList subNodes = root.getChildNodes();
			if (subNodes == null) {
				return list;
			}

			for (int i = 0; i < subNodes.getLength(); i++) {
				Node subNode = subNodes.item(i);
				if (subNode != null && subNode.getNodeType() == Node.ELEMENT_NODE) {
					ExecuteEntity entity = new ExecuteEntity();
					entity.setCode(subNode.getTextContent());
					entity.setDateStr(subNode.getAttributes().getNamedItem("datestr").getTextContent());
					entity.setType(subNode.getAttributes().getNamedItem("type").getTextContent());
					list.add(entity);
				}
			}

			in.close();
		}
		catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch (Exception ex) {
					log.error(OriLog.logStack(ex));
				}
			}
		}

		return list;
	}
}
