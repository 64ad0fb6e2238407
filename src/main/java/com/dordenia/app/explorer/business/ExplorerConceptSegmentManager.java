/*
 * Keeps an in-memory index of concept segments, grouped by node id, and answers lookups for one
 * node. The single instance from getInstance reads every row of the pips.conceptsegment store
 * once, in its constructor, and converts each row to a Concept. getConceptsByNodeid then reads
 * only that cached map, so later changes to the store are not seen. A node with no direct entry
 * can still get concepts through its second-level node when PercNodeHelper treats it as a life
 * dimension.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.entity.Concept;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * CIS_ConceptSegment Object Management
 *
 */
public class ExplorerConceptSegmentManager {
	
	protected static Logger log = OriLog.getLogger(ExplorerConceptSegmentManager.class);
	
	/**
	 * Created on the first getInstance call; the synchronized getter ensures the full table load
	 * runs only once.
	 */
	private static ExplorerConceptSegmentManager inst = null;
	private static JDataConverter jConverter = new JDataConverter();
	private static LDataConverter lConverter = new LDataConverter();
	
	public static synchronized ExplorerConceptSegmentManager getInstance() {
		if(inst == null){
			inst = new ExplorerConceptSegmentManager();
		}
		return inst;
	}
	
	/**
	 * Static but filled by the private constructor, so it holds data only after getInstance has
	 * been called.
	 */
	private static Map<String, List<Concept>> mapNodeConcepts = null;	//1st&2nd nodeid -> concepts

	private ExplorerConceptSegmentManager(){
		mapNodeConcepts = new HashMap<String, List<Concept>>();
		//加载CIS_ConceptSegment
		this.loadAllConceptSegments();
	}
	
	/**
	 * 加载CIS_ConceptSegment
	 */
	private void loadAllConceptSegments(){
		// Asks for all columns with empty condition and ordering arguments, so the whole table is
		// loaded at once.
		JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query(
				"pips.conceptsegment", "*", "", "");
		// Only returncode 1 is taken as success; any other result leaves the map empty, and every
		// lookup then returns null.
		if(query.optInt("returncode") == 1){
			JSONArray results = query.optJSONArray("result");
			JSONObject jsonConcept = null;
			Concept concept = null;
			List<Concept> ret = null;
			if(results!= null && results.length()>0){
				for(int i=0;i<results.length();i++){
					jsonConcept = results.optJSONObject(i);
					concept = jConverter.JsonToEntity(jsonConcept, Concept.class);
					// Rows the converter cannot turn into a Concept are skipped silently.
					if(concept != null){
						// Rows sharing a nodeid go into one list, in the order the query returned
						// them.
						if(mapNodeConcepts.containsKey(concept.getNodeid())){
							mapNodeConcepts.get(concept.getNodeid()).add(concept);
						}else{
							ret = new ArrayList<Concept>();
							ret.add(concept);
							mapNodeConcepts.put(concept.getNodeid(), ret);
						}
					}
				}
			}
		}
	}
	
	public List<Concept> getConceptsByNodeid(String nodeid){
		// A null or empty id gives the same null as an unknown id.
		if(nodeid == null || nodeid.isEmpty()){
			return null;
		}else{
			//一级节点、支线节点
			if(mapNodeConcepts.containsKey(nodeid)){
				// The stored list itself is returned, so any change a caller makes to it changes
				// the cache.
				return mapNodeConcepts.get(nodeid);
			}
			//二级节点，“生活维度”
			if(PercNodeHelper.isLifeDimension(nodeid)){
				String secondNodeid = PercNodeHelper.getSecondNodeid(nodeid);
				if(secondNodeid != null && mapNodeConcepts.containsKey(secondNodeid)){
					return mapNodeConcepts.get(secondNodeid);
				}
			}
			return null;
		}
	}
	
}
