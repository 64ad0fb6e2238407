/*
 * Static helpers for sharing info snippets through the cloud. They build a JSON summary view of a
 * lesson snippet, read a named value back from a "rows" array, and export a snippet to a file in a
 * fresh timestamped temp directory as a message attachment. They also total the unstructured data
 * size of time cards against the send limit and pick the display name of a received info's type.
 * The methods do not depend on each other. Both attachment methods set the snippet's delivery
 * channel and account before writing, so they change the snippet passed in.
 */
package com.dordenia.app.timeflow.cloud.util;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.entity.TransMessageAttachment;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.sysplat.common.data.ChannelType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InfoShareUtils {
	/**
	 * Shared formatter whose pattern comes from a localized string; getViewValue(Object) uses it
	 * to render Date fields.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat( UIAdapterUtil.getInstance().getLocalString("Cloud_Msg_TimeFormat2")); 
	
	/**
	 * Builds the JSON shape shown below. Each of the nine fixed field names becomes one row
	 * holding its name, its display value and its display name. The "unstruct" block is added only
	 * when the snippet's template enables unstructured data.
	 */
	public static JSONObject getLessonInfoShareView(InfoSnippet infoSnippet)
			throws JSONException {
		/*
		 * {"infoid":"","infocat":"","localtitle":"","dataview":[{"name":"","value":"","dispname":""}],
		 * "unstruct":{"dformat":"","dsize":""}}
		 */
		JSONObject ret = new JSONObject();
		String title = InfoSnippetHelper.getLocalTitleByInfo(infoSnippet);
		ret.put("infoid", infoSnippet.getId());
		ret.put("infocat", InfoSnippetHelper.getPathInfocat(infoSnippet));
		ret.put("localtitle", title);
		JSONArray dataView = new JSONArray();
		for (String name : new String[] { "localtitle", "procstarttime",
				"orgname.university", "orgname.college", "orgname.major",
				"orgname.grade", "term", "orgname.class", "note" }) {
			JSONObject row = new JSONObject();
			row.put("name", name);
			// The term field holds a code that is mapped to the display value of the matching
			// "schoolterm_type" dictionary item. If no item matches, the row gets no "value" key.
			if (name.equals("term")) {
				Datadict termDatadict = OISEditorProcessor
						.lookDatadicts("schoolterm_type");
				if (termDatadict != null) {
					String value = getViewValue(InfoSnippetHelper.getFieldData(
							name, infoSnippet));
					for (DatadictItem datadictItem : termDatadict
							.getDictItems()) {
						if (datadictItem.getCode().equals(value)) {
							row.put("value", datadictItem.getValue());
							break;
						}
					}
				} else {
					row.put("value",
							getViewValue(InfoSnippetHelper.getFieldData(name,
									infoSnippet)));
				}
			} else {
				row.put("value", getViewValue(InfoSnippetHelper.getFieldData(
						name, infoSnippet)));
			}
			row.put("dispname", InfoSnippetHelper.getFieldShowName(name,
					infoSnippet));
			dataView.put(row);
		}
		ret.put("dataview", dataView);
		if (InfoSnippetHelper.isEnableUnstrucData(infoSnippet
				.getIstemplate())) {
			JSONObject unstrudata = new JSONObject();
			unstrudata.put("dformat", infoSnippet.getMainstruct().get("dformat"));
			unstrudata.put("dsize", infoSnippet.getMainstruct().get("dsize"));
			ret.put("unstruct", unstrudata);
		}
		return ret;
	}
	
	/**
	 * A null value becomes an empty string, a Date is formatted with sdf, and anything else uses
	 * toString.
	 */
	private static String getViewValue(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof Date) {
			return sdf.format((Date) value);
		}
		return value.toString();
	}

	/**
	 * Scans data.rows in order and returns the value of the first row whose name equals name. It
	 * returns an empty string when there are no rows, no row matches, or any exception occurs, for
	 * example a non-object element that makes row null.
	 */
	public static String getViewValue(JSONObject data,String name){
		try{
		JSONArray rows = data.optJSONArray("rows");
		if (rows != null && rows.length() > 0){
			for (int i =0;i < rows.length();i++){
				JSONObject row = rows.optJSONObject(i);
				if (row.optString("name").equals(name)){
					return row.optString("value");
				}
			}			
		}
		}catch(Exception e){
			return "";
		}
		return "";
	}
	
    /**
     * The file goes into a new directory named TEMP_DIR + "is" + current milliseconds, so repeated
     * exports get separate folders. The export file name is built with the second argument true.
     * The returned list always holds exactly one attachment.
     */
    public static List<TransMessageAttachment> getShareAttachments(InfoSnippet infoSnippet, DordeniaCloudUser cloudUser){
    	List<TransMessageAttachment> attachments = new ArrayList<TransMessageAttachment>();
    	StringBuilder fullPath = new StringBuilder();
    	String fileName = OISEditorTool.createExportFileName(infoSnippet, true, false);
    	fullPath.append(Utils.TEMP_DIR);
    	fullPath.append("is");
    	fullPath.append(String.valueOf(System.currentTimeMillis()));
    	fullPath.append(Utils.FILE_SEPARATOR);
    	fullPath.append(fileName);
    	File tempFile = new File(fullPath.toString());
    	File dir = tempFile.getParentFile();
    	// File.mkdir creates only the last directory level, so TEMP_DIR itself must already exist.
    	if (!dir.exists()){
    		dir.mkdir();
    	}
    	
    	//导出
    	infoSnippet.setDeliveryChannelType(ChannelType.CYDOWCLOUD);
    	infoSnippet.setDeliveryChannelAccount(cloudUser.getUserId());
    	OISEditorProcessor.exportInfoSnippet(infoSnippet, tempFile.getPath());

    	// The length is read after the export so it reflects the size of the file just written.
    	attachments.add(new TransMessageAttachment(null, infoSnippet.getId(), fileName, tempFile.length(), tempFile.getPath()));   	   	  
    	return attachments;
    }
    
    /**
     * Uses the same path scheme, but the file name is built with the second argument false and the
     * content comes from loadUnstruData. An attachment is added only when that call returns true;
     * otherwise the list is empty.
     */
    public static List<TransMessageAttachment> getShareAttachmentsByTF(InfoSnippet infoSnippet, DordeniaCloudUser cloudUser){
    	List<TransMessageAttachment> attachments = new ArrayList<TransMessageAttachment>();
    	StringBuilder fullPath = new StringBuilder();
    	String fileName = OISEditorTool.createExportFileName(infoSnippet, false, false);
    	fullPath.append(Utils.TEMP_DIR);
    	fullPath.append("is");
    	fullPath.append(String.valueOf(System.currentTimeMillis()));
    	fullPath.append(Utils.FILE_SEPARATOR);
    	fullPath.append(fileName);
    	File tempFile = new File(fullPath.toString());
    	File dir = tempFile.getParentFile();
    	if (!dir.exists()){
    		dir.mkdir();
    	}
    	
    	//导出
    	infoSnippet.setDeliveryChannelType(ChannelType.CYDOWCLOUD);
    	infoSnippet.setDeliveryChannelAccount(cloudUser.getUserId());
    	if (OISEditorProcessor.loadUnstruData(infoSnippet.getId(), tempFile.getPath(), infoSnippet.getTpid())){
	    	attachments.add(new TransMessageAttachment(null, infoSnippet.getId(), fileName, tempFile.length(), tempFile.getPath()));   	   	    		
    	}
    	return attachments;
    }
    
    /**
     * Adds up the Long "dsize" values of type 5 cards, and of type 3 or 1 cards when attachImage
     * is set. It returns maxSendSize as soon as the running total exceeds the limit, -1 on any
     * exception, and 0 when the total stays within the limit. Non-Long or missing sizes are
     * ignored.
     */
    public static int checkShareMaxSize(final List<String> ids, boolean attachImage){
		Long dSize = 0l;
		int maxSendSize = CloudUtils.getMaxSendSize();
		for (String id : ids) {
			try{
				TimeCard tfNode = TimeFlowServiceUtils.getTimeCardById(id);
				if (tfNode.getType() == 5) {
					InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(tfNode.getIsid(), "", false);
					Object dsize = infoSnippet.getMainstruct().get("dsize");
					if (dsize != null) {
						if (dsize instanceof Long) {
							dSize += (Long) dsize;
							// The size is converted to megabytes with float division. For example,
							// with a limit of 10, totals of 6291456 and then 11534336 bytes give
							// 6.0 and then 11.0, so the second card returns 10.
							if (dSize / 1024f / 1024f > maxSendSize) {
								return maxSendSize;
							}
						}
					}
				}else{
					if ((tfNode.getType() == 3 || tfNode.getType() == 1) && attachImage){
						InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(tfNode.getIsid(), "", false);
						Object dsize = infoSnippet.getMainstruct().get("dsize");
						if (dsize != null) {
							if (dsize instanceof Long) {
								dSize += (Long) dsize;
								if (dSize / 1024f / 1024f > maxSendSize) {
									return maxSendSize;
								}
							}
						}
					}
				}
				}catch(Exception e){
					return -1;
				}
			}
	    return 0;
    }
    
    /**
     * Tries sources in order: the body's "typedispname", then the percNode name, then the name of
     * the parent node of the body's "infocat" path, and finally a localized default. An exception
     * in either body lookup falls through to the next step.
     */
    public static String getShareInfoTypeDispname(Percnode percNode, TransMessage message){
    	try{
    		String dispName = message.getBody().optString("typedispname","");
    		if (!dispName.isEmpty()){
    			return dispName;
    		}
    	}catch(Exception e){
    		
    	}

   		if (percNode != null){
   			return percNode.getName();
   		}
   		
    	try{
    		String infocat = message.getBody().optString("infocat","");
    		
    		if (!infocat.isEmpty()){
    			// Takes the parent path of the infocat, resolves it to a node id, then loads that
    			// node to read its name.
    			String nodeid = PercNodeHelper.getNodeidByPath(PercNodeHelper.getParentPath(infocat));
    			return OISEditorProcessor.getPercNode("", nodeid, true, true).getName();
    		}
    	}catch(Exception e){
    		
    	}
    	
		 	String typeDispName = percNode != null?percNode.getName():UIAdapterUtil.getInstance().getLocalString("TimeFlow_MsgCenter_Recv_Info");
			// Reached only when percNode is null and neither body lookup produced a name, so the
			// localized default text is returned.
			return UIAdapterUtil.getInstance().getLocalString("TimeFlow_MsgCenter_Recv_Info");
    }
}
