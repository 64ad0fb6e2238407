/*
 * Holds the state behind one editor: the info snippet being edited, its related TimeCard, the list
 * of selectable flow types, the type found at load (initType), the type now chosen (currentType),
 * and field maps. Each constructor obtains a snippet in a different way: given directly, freshly
 * initialized from a node id, or fetched by the card's isid. All three pass the snippet to init,
 * which chooses the type list from markers in the snippet's full path and selects the first type
 * whose node id occurs in that path. isChangeType compares the loaded type with the current one,
 * and refleshRelatedCard reloads the card through TimeFlowServiceUtils.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeFlowType;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeFlowEditorModel {
	
	private InfoSnippet infoSnippet;
	
	private TimeCard relatedCard;
	
	private String mainCardId;
	
	private TimeFlowType currentType;
	
	private TimeFlowType initType;
	
	private List<TimeFlowType> types;
	
	private Map<String, Object> currentFields;
	
	private Map<String, Object> allFields;
	
	private String filePath;
	
	private boolean readOnly;
	
	/**
	 * readOnly is assigned only in this constructor; the other two leave it false. The flag must
	 * be set before init because init uses it to pick the type list.
	 */
	public TimeFlowEditorModel(InfoSnippet infosnippet, boolean readOnly){
		this.readOnly = readOnly;
		relatedCard = new TimeCard();
		init(infosnippet);
	}
	
	public TimeFlowEditorModel(String nodeId){
		InfoSnippet info = TfExplorerProcessor.initInfoSnippet(nodeId);
		relatedCard = new TimeCard();
		init(info);
	}
	
	public TimeFlowEditorModel(TimeCard relatedCard){
		this.relatedCard = relatedCard;
		InfoSnippet info = TfExplorerProcessor.getInfoSnippet(relatedCard.getIsid());
		init(info);
	}

	private void init(InfoSnippet infosnippet) {
	    // With a null snippet the model stays empty: infoSnippet, allFields, types and both type
	    // fields remain null. In that case setAllFields, getTplPath and isChangeType cannot be
	    // used.
	    if(infosnippet == null){
	        return;
	    }
		this.infoSnippet = infosnippet;
		allFields = new HashMap<String, Object>();
		String fullpathList = infosnippet.getFullpathList();
		// The "2005" marker is checked before "2003", so a path containing both takes the first
		// branch. A path containing neither leaves types and currentType null. Within each branch,
		// the readOnly flag only changes the last argument of the service call.
		if(fullpathList!=null && fullpathList.contains("2005")){
		    if(readOnly){
		        types = TimeFlowServiceUtils.getTimeFlowType(3, true, false, true);
		    } else {
		        types = TimeFlowServiceUtils.getTimeFlowType(3, true, false, false);
		    }
		} else if (fullpathList!=null && fullpathList.contains("2003")){
		    if(readOnly){
		        types = TimeFlowServiceUtils.getTimeFlowType(1, true, false, true);
			} else {
				types = TimeFlowServiceUtils.getTimeFlowType(1, true, false, false);
			}
		}
		if(types!=null){
			for(TimeFlowType type : types){
				// The match is a substring test on the full path, and the first type in list order
				// wins. For example, a path "a/2003/n7" selects the type whose node id is "n7"
				// when it is listed first.
				if(fullpathList!=null && fullpathList.contains(type.getNodeId())){
					currentType = type;
					initType = type;
					break;
				}
			}
		}
	}
	
	public String getTplPath(){
		// Builds the template path from the current type; a template "memo" gives
		// "layout/timeflow/memo.xml". currentType must be non-null.
		return String.format("layout/timeflow/%s.xml", currentType.getTemplate());
	}

	/**
	 * @return the allFields
	 */
	public Map<String, Object> getAllFields() {
		return allFields;
	}

	/**
	 * Copies the given fields, skipping keys containing "/sname".
	 * @param allFields the fields to add
	 */
	public void setAllFields(Map<String, Object> allFields) {
	    // Entries are merged into the existing map rather than replacing it. Earlier entries
	    // remain, and an incoming value overwrites one with the same key.
	    for(Map.Entry<String, Object> entry : allFields.entrySet()){
	        if(!entry.getKey().contains("/sname")){
	            this.allFields.put(entry.getKey(), entry.getValue());
	        }
	        
	    }
	}

	/**
	 * @return the currentType
	 */
	public TimeFlowType getCurrentType() {
		return currentType;
	}

	/**
	 * @param currentType the currentType to set
	 */
	public void setCurrentType(TimeFlowType currentType) {
		this.currentType = currentType;
	}

	/**
	 * @return the infoSnippet
	 */
	public InfoSnippet getInfoSnippet() {
		return infoSnippet;
	}

	/**
	 * @param infoSnippet the infoSnippet to set
	 */
	public void setInfoSnippet(InfoSnippet infoSnippet) {
		// Re-matching resets both initType and currentType, so isChangeType reports false right
		// after this call. If no type matches the new path, both keep their previous values. The
		// types list is matched before the snippet field is replaced.
		if(types!=null){
			for(TimeFlowType type : types){
				if(infoSnippet.getFullpathList()!=null && infoSnippet.getFullpathList().contains(type.getNodeId())){
					currentType = type;
					initType = type;
					break;
				}
			}
		}
		this.infoSnippet = infoSnippet;
	}

	/**
	 * @return the types
	 */
	public List<TimeFlowType> getTypes() {
		return types;
	}

	/**
	 * @param types the types to set
	 */
	public void setTypes(List<TimeFlowType> types) {
		this.types = types;
	}

	/**
	 * @return the filePath
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * @param filePath the filePath to set
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * @return the initType
	 */
	public TimeFlowType getInitType() {
		return initType;
	}

	/**
	 * @return the currentFields
	 */
	public Map<String, Object> getCurrentFields() {
		return currentFields;
	}

	/**
	 * @param currentFields the currentFields to set
	 */
	public void setCurrentFields(Map<String, Object> currentFields) {
		this.currentFields = currentFields;
	}

    public boolean getReadOnly() {
        return readOnly;
    }

    public TimeCard getRelatedCard() {
        return relatedCard;
    }

    public void setRelatedCard(TimeCard relatedCard) {
        this.relatedCard = relatedCard;
    }
    
    public boolean isChangeType(){
        // The comparison is by node id, so the result is true only after setCurrentType or
        // setInfoSnippet changes the type. Both types must be non-null.
        if(initType.getNodeId().equals(currentType.getNodeId())){
            return false;
        }
        return true;
    }
    
    public TimeFlowType getType(String type){
    	// The lookup is by node name, not node id. An unknown name falls back to currentType
    	// instead of returning null, and types must be non-null.
    	for(TimeFlowType tp : types){
    		if(tp.getNodeName().equals(type)){
    			return tp;
    		}
    	}
    	return currentType;
    }
	
	public void refleshRelatedCard() {
	    String id = relatedCard.getId();
	    // A card without an id, such as the empty TimeCard created by the snippet and node-id
	    // constructors, is resolved by querying this snippet's type 3 cards ordered by start time.
	    if(id == null){
	        // Prefer the main card; otherwise the earliest one
	        List<TimeCard> cards = TimeFlowServiceUtils.getTimeCardByCondition("isid ='"+infoSnippet.getId()+"' and type ='"+3+"' order by starttime asc");
	        // When the query finds nothing, relatedCard keeps its id-less value.
	        if(cards != null && !cards.isEmpty()){
	            TimeCard mainCard = cards.get(0);
	            if(!mainCard.getMain()){
	                for(TimeCard card : cards){
	                    if(card.getMain()){
	                        mainCard = card;
	                        break;
	                    }
	                }
	            }
	            relatedCard = mainCard;
	        }
	    } else {
	        // The card is reloaded by id; if the service returns null, the current card is kept.
	        TimeCard card = TimeFlowServiceUtils.getTimeCardById(id);
	        if(card != null){
	            this.relatedCard = card;
	        }
	    }
	}
}
