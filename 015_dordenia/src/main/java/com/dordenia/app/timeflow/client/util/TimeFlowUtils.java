/*
 * Static helpers that build and label to-do nodes for the timeline. createTimeFlowISNode makes a
 * new one-hour node starting now with default source fields. convertTimeFlowISToNode maps stored
 * to-do items field by field, like the content loader does, but leaves the renderer unset. The
 * title and weekday helpers fetch localized strings through UIAdapterUtil.
 */
package com.dordenia.app.timeflow.client.util;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeFlowUtils {
	  public static TimeFlowISNode createTimeFlowISNode(){
	    	TimeFlowISNode pis = new TimeFlowISNode();
	    	Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			pis.setStartDate(cal.getTime());
			// The default lenient Calendar rolls hour 24 over into the next day, so a node created
			// at 23:30 ends at 00:30 the following day.
			cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY)+1);
			pis.setEndDate(cal.getTime());
			pis.setTfisType(3);
			pis.setSrcType(0);
			pis.setSrcChannel("OriTimeFlow");
			pis.setCalendarType("0");
			pis.setSource("0");
			return pis;
	    }
	  
	  public static List<String> getBeforeTimeLenType(){
		  List<String> ret = new ArrayList<String>();
		  OISEditorProcessor.lookDatadicts("before_timelength").getDictItems();
		  
		  return ret;
	  }

	  
	  public static String getTimeFlowISTitle(String infocat,String title){
		  String nodeTitle = title == null?"":title;
		    // infocat must not be null; a null title becomes an empty string, so a matching item
		    // with no title yields just the localized suffix.
		    if(infocat.contains("[2002]")){
		    	nodeTitle = nodeTitle + UIAdapterUtil.getInstance().getLocalString("TimeFlow_Birthday_Rename_Suffix");
		    }
		  return nodeTitle;
	  }
	  
	  /**
		 * Converts to-do items into timeline nodes (no renderer is set).
		 * @param isList
		 * @return
		 */
		public static List<TimeFlowISNode> convertTimeFlowISToNode(List<TimeFlowIS> isList) {
			
			List<TimeFlowISNode> nodes = new ArrayList<TimeFlowISNode>();
			// A null input list gives an empty list, never null.
			if (isList != null) {
				for (TimeFlowIS ical : isList) {
					TimeFlowISNode node = new TimeFlowISNode();
					node.setId(ical.getISID());
					node.setTfId(ical.getID());
					node.setCid(ical.getTPID());
					node.setTitle(ical.getTITLE());
					node.setStartDate(ical.getSTARTTIME());
					node.setEndDate(ical.getENDTIME());
					// Priority is fixed to "1", matching the content loader.
					node.setPriority("1");
					node.setCategories(ical.getInfocat());
					node.setAddress(ical.getLabeladdress());
					node.setSrcType(ical.getSrcType());
					node.setSrcChannel(ical.getSrcChannel());
					node.setSource(ical.getSource());
					if (ical.isPastAnchor()) {
						node.setAnchor(true);
					}
					if (ical.isPastAnchor()){
						node.setNodeDisplayType(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE);
					}
					node.setTfisType(ical.getTYPE());
					node.setDraggable(false);
					node.setCalendarType(ical.getCalendarType());
					nodes.add(node);
				}

			}
			return nodes;
		}

	 public static String dateToWeek(Date datetime){
		 // A null date falls back to the current day.
		 if(datetime==null)
			 datetime = new Date();
		 
		 String[] weekDays = {UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Sunday"), 
				 UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Monday"), 
				 UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Tuesday"), 
				 UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Wednesday"), 
				 UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Thursday"), 
				 UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Friday"), 
				 UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Saturday")};

		    Calendar cal = Calendar.getInstance();
		    int w;
		    cal.setTime(datetime);
		    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
		    // weekDays directly; for example, Wednesday is 4 and maps to index 3.
		    w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		    if (w < 0){
		      w = 0;
		    }
		    return weekDays[w];
	 }
	
}
