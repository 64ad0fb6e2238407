package com.dordenia.framework.sysupd.execute;

import com.dordenia.framework.service.manage.data.DordeniaSystem;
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
 * Runs the upgrade records listed in /DordeniaUpdExecute.xml that are newer than the newest entry
 * stored in fw.upd_execute. Each record is a class whose constructor does the work.
 */
public class UpdExecute {
	private DbAdapter adapter = new DbAdapter();

	protected static Logger log = OriLog.getLogger(UpdExecute.class);

	/**
	 * execute upd execute if needed.
	 */
	public void execute() {
		// read information from execute xml file.
		List<ExecuteEntity> executeList = readFromXmlFile();
		if(executeList.isEmpty()) {
			return ;
		}
		int startIndex = -1;

		// An empty result here counts as "nothing recorded yet", so every entry runs. A failed
		// query in DbAdapter also returns an empty list.
		List<LocalEntity> localList = adapter.queryLocalEntities("");
		if (!localList.isEmpty()) {
			LocalEntity newEntity = adapter.getNewLocalEntity();
			String newDateStr = newEntity.getDateStr();
			// The loop stops at the first entry later than the newest stored one and runs
			// everything after it. This assumes the XML lists entries in ascending datestr order.
			for (int i = 0; i < executeList.size(); i++) {
				String dateStr = executeList.get(i).getDateStr();
				// Dates are compared as strings, so every datestr must share one fixed-width
				// format for this order to match date order.
				if (dateStr.compareTo(newDateStr) > 0) {
					startIndex = i;
					break;
				}
			}
		} else {
			// With no stored rows, every entry runs from the first.
			startIndex = 0;
		}

		if(startIndex!=-1) {
			// execute code in class.
			for(int i = startIndex; i < executeList.size(); i++) {
				// The code maps to a class name by prefixing "Dordenia" and dropping dots. For
				// example, "2.0.090_Release_20170715" becomes Dordenia20090_Release_20170715.
				String code = "Dordenia" + executeList.get(i).getCode();
				String clazzStr = code.replace(".", "");
				try {
					// If the property is missing, the unboxing below throws. The catch logs it and
					// the entry is not recorded.
					Boolean isNewUser = (Boolean)DordeniaSystem.getInstance().getProperty("isnewuser");
					// New users only get entries recorded, so none of the record classes run for
					// them.
					if(!isNewUser) {
						Class clazz = Class.forName("com.dordenia.framework.sysupd.execute.record." + clazzStr);
						// The record's public no-arg constructor performs the whole upgrade step.
						clazz.newInstance();
					}
					LocalEntity localEntity = new LocalEntity();
					localEntity.setCode(executeList.get(i).getCode());
					localEntity.setDateStr(executeList.get(i).getDateStr());
					localEntity.setType(executeList.get(i).getType());
					localEntity.setExetime(new Date());
					// An entry is recorded only after its constructor returns. An exception stops
					// the run before any later entry is recorded, so that entry is tried again on
					// the next run.
					adapter.addLocalEntity(localEntity);
				}
				catch(Exception ex) {
					log.error("execute class " + clazzStr +" create failed");
					log.error(OriLog.logStack(ex));
					break;
				}
			}
		}
	}

	/**
	 * Repeats the start-index logic of execute(); both must change together or they will disagree.
	 */
	public boolean needExecuteUpd() {
		// read information from execute xml file.
		List<ExecuteEntity> executeList = readFromXmlFile();
		if (executeList.isEmpty()) {
			return false;
		}
		int startIndex = -1;

		List<LocalEntity> localList = adapter.queryLocalEntities("");
		if (!localList.isEmpty()) {
			LocalEntity newEntity = adapter.getNewLocalEntity();
			String newDateStr = newEntity.getDateStr();
			for (int i = 0; i < executeList.size(); i++) {
				String dateStr = executeList.get(i).getDateStr();
				if (dateStr.compareTo(newDateStr) > 0) {
					startIndex = i;
					break;
				}
			}
		} else {
			startIndex = 0;
		}

		return startIndex != -1;
	}

		/**
         * read information from execute xml file.
         * @return
         */
	private List<ExecuteEntity> readFromXmlFile() {
		List<ExecuteEntity> list = new ArrayList<>();
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		InputStream in = null;
		try {
			// do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder builder = dbf.newDocumentBuilder();
			// If the resource is missing, parse throws. The catch below then returns an empty list
			// and nothing runs.
			in = UpdExecute.class.getResourceAsStream("/DordeniaUpdExecute.xml");
			Document doc = builder.parse(in);
			Element root = doc.getDocumentElement();//返回根节点
			if(root == null) {
				return list;
			}
			
			NodeList subNodes = root.getChildNodes();
			if(subNodes == null) {
                return list;
			}
			
			for(int i = 0; i < subNodes.getLength(); i++) {
				Node subNode = subNodes.item(i);
				// Skips whitespace text and comment nodes between the entry elements.
				if(subNode != null && subNode.getNodeType() == Node.ELEMENT_NODE) {
					ExecuteEntity entity = new ExecuteEntity();
					entity.setCode(subNode.getTextContent());
					// Every entry needs datestr and type attributes. A missing one throws, and the
					// entries read so far are returned.
					entity.setDateStr(subNode.getAttributes().getNamedItem("datestr").getTextContent());
					entity.setType(subNode.getAttributes().getNamedItem("type").getTextContent());
					list.add(entity);
				}
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
					log.error(OriLog.logStack(ex));
				}
			}
		}
		
		return list;
	}
}
