/*
 * Applies one-time upgrade steps listed in the classpath resource DordeniaUpdExecute.xml and
 * tracks the applied steps through DbAdapter. readFromXmlFile turns each element under the XML
 * root into an ExecuteEntity. execute and needExecuteUpd compare entry dates with the latest
 * stored LocalEntity to find the first pending entry. execute then instantiates one class per
 * pending entry and stores a LocalEntity after each one, so later runs start past it.
 */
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
 * @description: 用于软件升级后执行增量脚本
 */
public class UpdExecute {
    private DbAdapter adapter;

    private Logger log = OriLog.getLogger(UpdExecute.class);

    public UpdExecute() {
        adapter = new DbAdapter();
    }

    /**
     * Runs every entry of DordeniaUpdExecute.xml dated after the newest local record, in file order,
     * and records each one that finishes without an exception.
     */
    public void execute() {
        log.info("start execute update");

        List<ExecuteEntity> executeList = this.readFromXmlFile();
        if (executeList.isEmpty()) {
            return;
        }

        // Stays -1 when no XML entry is dated after the latest stored record, meaning nothing is
        // pending.
        int startIndex = -1;
        List<LocalEntity> localList = adapter.queryLocalEntities("");

        if (!localList.isEmpty()) {
            LocalEntity newEntity = adapter.getNewLocalEntity();
            String newDateStr = newEntity.getDateStr();

            for (int i = 0; i < executeList.size(); i++) {
                String dateStr = executeList.get(i).getDateStr();

                // Strings are compared, so dates order correctly only when they all share one
                // fixed-width format. Everything after the first newer entry runs, whatever its
                // own date. For example, a stored date of 20190501 with entries 20190301, 20190601
                // and 20190401 gives startIndex 1, so the last two entries run.
                if (dateStr.compareTo(newDateStr) > 0) {
                    startIndex = i;
                    break;
                }
            }
        } else {
            // Nothing is stored yet, so every entry is pending.
            startIndex = 0;
        }


        if (startIndex != -1) {

            // When this is true, no step class is instantiated, but each entry is still recorded
            // below, so all steps end up marked done without running.
            Boolean isNewUser = (Boolean) DordeniaSystem.getInstance().getProperty("isnewuser");
            log.info("execute update for new user : " + isNewUser);

            for (int i = startIndex; i < executeList.size(); i++) {
                // Code "3.0.6" maps to class record.Dordenia306; that record's constructor does the
                // update work.
                String code = "Dordenia" + executeList.get(i).getCode();
                String clazzStr = code.replace(".", "");

                try {
                    if (!isNewUser) {
                        Class clazz = Class.forName("com.dordenia.framework.sysupd.execute.record." + clazzStr);
                        // A missing class or an exception from the constructor goes to the catch
                        // before the entry is recorded.
                        clazz.newInstance();
                    }

                    LocalEntity localEntity = new LocalEntity();
                    localEntity.setCode(executeList.get(i).getCode());
                    localEntity.setDateStr(executeList.get(i).getDateStr());
                    localEntity.setType(executeList.get(i).getType());
                    localEntity.setExetime(new Date());

                    // Recording right after each step moves the latest stored date forward, which
                    // is what lets later calls skip this entry.
                    adapter.addLocalEntity(localEntity);

                } catch (Exception e) {
                    log.error("execute class " + clazzStr + " create failed");
                    log.error(OriLog.logStack(e));
                    // The failed entry and all later ones stay unrecorded, so the next execute,
                    // searching from the latest stored date, reaches the failed entry again.
                    break;
                }
            }

        }

        log.info("finish execute update");
    }

    /**
     * Answers whether execute would run at least one entry, using the same XML read and
     * start-index search; the two searches must stay alike in both methods.
     */
    public boolean needExecuteUpd() {
        List<ExecuteEntity> executeList = this.readFromXmlFile();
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
     * Builds one ExecuteEntity per element child of the root, in document order: the element text
     * is the code, the datestr and type attributes give the date and type, and non-element nodes
     * are skipped. Any exception, such as a missing resource or a missing attribute, is logged and
     * the entries read before it are returned.
     */
    private List<ExecuteEntity> readFromXmlFile() {
        List<ExecuteEntity> list = new ArrayList<ExecuteEntity>();

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        InputStream in = null;

        try {
            // 不解析外部实体
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            builder = dbf.newDocumentBuilder();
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
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    log.error(OriLog.logStack(e));
                }
            }
        }


        return list;
    }
}
