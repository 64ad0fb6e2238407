/*
 * Loads every row of the user.conceptsegment table once, when the singleton is first built, and
 * groups the rows into a map from node id to the Concept objects for that node.
 * getConceptsByNodeid answers only from that map and runs no further queries, so rows added to the
 * table later are not seen by this instance.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.entity.Concept;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ExplorerConceptSegmentManager{
	protected static Logger log = OriLog.getLogger(ExplorerConceptSegmentManager.class);
	public static synchronized ExplorerConceptSegmentManager getInstance() {
		if (inst == null)
		    inst = new ExplorerConceptSegmentManager();
		return inst;
	    }
	private ExplorerConceptSegmentManager(){
		mapNodeConcepts =new HashMap<String,List<Concept>>();
		loadAllConceptSegments();
	}
	private void loadAllConceptSegments(){
		
		JSONObject query = SQLStorageService.getInstance().query("user.conceptsegment", "*", "", "");

		// Rows are read only when returncode is 1; any other code leaves the map empty, and every
		// lookup then returns null.
		if (query.optInt("returncode") == 1) {
			JSONArray results = query.optJSONArray("result");
			JSONObject jsonConcept=null;
			Concept concept=null;
			if(results!=null&&results.length()>0){
				for(int i=0;i<results.length();i++){
					
					jsonConcept=results.optJSONObject(i);
					// Rows that convert to null are skipped, and rows sharing a node id are
					// appended to one list in result order.
					concept=(Concept)jConverter.JsonToEntity(jsonConcept, Concept.class);
					if(concept!=null){
						if (mapNodeConcepts.containsKey(concept.getNodeid())) 
							mapNodeConcepts.get(concept.getNodeid()).add(concept);
						else 
						{
							List<Concept>ret= new ArrayList<Concept>();
							ret.add(concept);
							mapNodeConcepts.put(concept.getNodeid(), ret);
						}
					}
				}
			}
		
		}
	}
	/**
	 * Returns the list held in the map itself, so a caller that changes it changes what later
	 * lookups see. An id with no entry of its own, for which PercNodeHelper.isLifeDimension is
	 * true, falls back to the entry for PercNodeHelper.getSecondNodeid. Null or empty ids, and ids
	 * with no entry, give null.
	 */
	public List<Concept> getConceptsByNodeid(String nodeid){
		if(nodeid==null||nodeid.isEmpty())
			return null;
		if(mapNodeConcepts.containsKey(nodeid)){
			return mapNodeConcepts.get(nodeid);
		}
		else if(PercNodeHelper.isLifeDimension(nodeid)){
			String secondNodeid=PercNodeHelper.getSecondNodeid(nodeid);
			if(secondNodeid!=null&&mapNodeConcepts.containsKey(secondNodeid))
				return mapNodeConcepts.get(secondNodeid);
		}
		return null;
	}
	private static Map<String,List<Concept>> mapNodeConcepts;
	private static JDataConverter jConverter = new JDataConverter();
	private static LDataConverter lConverter = new LDataConverter();
	private static ExplorerConceptSegmentManager inst = null;
}
