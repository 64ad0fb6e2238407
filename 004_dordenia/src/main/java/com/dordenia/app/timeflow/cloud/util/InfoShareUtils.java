/*
 * Builds what the time-flow share feature sends for an info snippet: a JSON preview of lesson
 * fields, exported files as message attachments, a size check on time cards before they are
 * shared, and a display name for the shared info's category. The preview path turns each field
 * value into text through getViewValue, which formats dates with one static formatter shared by
 * all calls. The attachment methods each write into a new temp subdirectory, stamp the snippet
 * with the sender's channel and account, then wrap the written file. The category name is taken
 * from the first available source, ending with a localized default.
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
	 * The pattern comes from the localized string key, so the date text in previews follows the UI
	 * language; getViewValue(Object) is the only user.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(UIAdapterUtil.getInstance().getLocalString("Cloud_Msg_TimeFormat2"));
	//获取分享lesson的预览信息
	public static JSONObject getLessonInfoShareView(InfoSnippet is) throws JSONException{
		// The result holds infoid, infocat and localtitle, plus "dataview", an array of {name,
		// value, dispname} objects in the order of the field list below. It also holds "unstruct"
		// with dformat and dsize, but only when the snippet's template enables unstructured data.
		JSONObject obj = new JSONObject();
		String title = InfoSnippetHelper.getLocalTitleByInfo(is);		
		obj.put("infoid", is.getId());
		obj.put("infocat", InfoSnippetHelper.getPathInfocat(is));
		obj.put("localtitle", title);
		JSONArray a = new JSONArray();
		// The order of this array is the order of rows in dataview, and "localtitle" appears there
		// again as a row.
		String[] ps = new String[]{"localtitle","procstarttime","orgname.university","orgname.college","orgname.major","orgname.grade","term","orgname.class","note"};
		for(String p:ps){
			JSONObject data = new JSONObject();
			data.put("name",p);
			if (p.equals("term")){
				// The stored term is a dictionary code, and the row shows the matching item's
				// value instead. If no item's code matches, the row gets no "value" key at all.
				// Without the dictionary, the raw text is used.
				Datadict dict = OISEditorProcessor.lookDatadicts("schoolterm_type");
				if (dict != null){
					String termValue = getViewValue(InfoSnippetHelper.getFieldData(p, is));
					for (DatadictItem item : dict.getDictItems()){
						if (item.getCode().equals(termValue)){
							data.put("value", item.getValue());
							break;
						}
					}
				}else{
					data.put("value", getViewValue(InfoSnippetHelper.getFieldData(p, is)));
				}
			}else{
				data.put("value", getViewValue(InfoSnippetHelper.getFieldData(p, is)));
			}
			data.put("dispname",InfoSnippetHelper.getFieldShowName(p, is));
			a.put(data);
		}
		obj.put("dataview", a);
		//从is中获取 unstructured 的信息
		if(InfoSnippetHelper.isEnableUnstrucData(is.getIstemplate())){
			JSONObject unstrudata = new JSONObject();
			unstrudata.put("dformat",(Object)is.getMainstruct().get("dformat"));
			unstrudata.put("dsize",(Object)is.getMainstruct().get("dsize"));		
			obj.put("unstruct", unstrudata);
		}
		return obj;
	}
	/**
	 * A null value gives "", a Date is formatted with sdf, and anything else uses toString().
	 */
	private static String getViewValue(Object obj){
		if(obj == null)
			return "";
		if(obj instanceof Date)			
			return sdf.format(obj);
		return obj.toString();
	}

	/**
	 * Scans body.rows and returns the "value" of the first row whose "name" equals the given name.
	 * It returns "" when rows is missing or empty, when no row matches, or when any exception is
	 * thrown during the scan.
	 */
	public static String getViewValue(JSONObject body,String name){
		try {
			JSONArray datas = body.optJSONArray("rows");
			if(datas == null || datas.length() <= 0){
				return "";
			}
			for(int i = 0;i<datas.length();i++){
				JSONObject data = datas.optJSONObject(i);
				if(data.optString("name").equals(name)){
					return data.optString("value");
				}
			}
		} catch (Exception e) {
			return "";
		}
		return "";
	}
	
	//获取分享的附件
	public static List<TransMessageAttachment> getShareAttachments(InfoSnippet info,DordeniaCloudUser user){
		List<TransMessageAttachment> la = new ArrayList<TransMessageAttachment>();
		//临时目录中创建文件
		StringBuilder fName = new StringBuilder();
		// The path is TEMP_DIR + "is" + current millis + separator + export name, for example
		// TEMP_DIR/is123456/<name>. Calls in different milliseconds get different directories even
		// when their export names are equal.
		String fullName = OISEditorTool.createExportFileName(info,true);
		fName.append(Utils.TEMP_DIR);
		fName.append("is");
		fName.append(String.valueOf(System.currentTimeMillis()));
		fName.append(Utils.FILE_SEPARATOR);
		fName.append(fullName);
		File f = new File(fName.toString());
		File dir = f.getParentFile();
		if(!dir.exists())
			dir.mkdir();
		// The channel and account are set on the snippet itself before exporting, so the export
		// sees them. This also leaves them changed on the caller's object.
		info.setDeliveryChannelType(ChannelType.CYDOWCLOUD);
		info.setDeliveryChannelAccount(user.getUserId());		
		OISEditorProcessor.exportInfoSnippet(info, f.getPath());
		
		// The size is read after the export, so it is the written file's length, or 0 if nothing
		// was written at that path.
		TransMessageAttachment att = new TransMessageAttachment(null,info.getId(),fullName,f.length(),f.getPath());
		la.add(att);
		return la;
	}

	/**
	 * Works like getShareAttachments, but with the export name built with false. It writes only
	 * the snippet's unstructured data through loadUnstruData and adds the attachment only on
	 * success, so the returned list can be empty.
	 */
	public static List<TransMessageAttachment> getShareAttachmentsByTF(InfoSnippet info, DordeniaCloudUser user){
		List<TransMessageAttachment> la = new ArrayList<TransMessageAttachment>();
		StringBuilder fName = new StringBuilder();
		String fullName = OISEditorTool.createExportFileName(info,false);
		fName.append(Utils.TEMP_DIR);
		fName.append("is");
		fName.append(String.valueOf(System.currentTimeMillis()));
		fName.append(Utils.FILE_SEPARATOR);
		fName.append(fullName);
		File f = new File(fName.toString());
		File dir = f.getParentFile();
		if(!dir.exists())
			dir.mkdir();
		info.setDeliveryChannelType(ChannelType.CYDOWCLOUD);
		info.setDeliveryChannelAccount(user.getUserId());
		boolean success = OISEditorProcessor.loadUnstruData(info.getId(), f.getPath(), info.getTpid());
		if(success){
			TransMessageAttachment att = new TransMessageAttachment(null,info.getId(),fullName,f.length(),f.getPath());
			la.add(att);
		}
		return la;
	}


	/**
	 * 校验分享内容的附件大小，可以检查待办和纪念日，分别拿不同的配置，为0时从cloud中获取
	 * @return maxSize,为-1是检查异常，为0时说明符合要求，其他为超过的大小限制，单位为M
	 */
	public static int checkShareMaxSize(List<String> ids,boolean attachImage){
		// Cards of type 5 are always checked, and type 3 cards only when attachImage is set; other
		// types are skipped. The memorial limit is fetched from the cloud the first time it is
		// needed. An empty list returns 0.
		int todoMaxSendSize = 200;
		int memorialMaxSendSize = 0;

		for(String tfuid:ids){
			try{
				TimeCard card = TimeFlowServiceUtils.getTimeCardById(tfuid);
				if(card.getType()== 5){
					InfoSnippet is = OISEditorProcessor.getInfoSnippet(card.getIsid(), "", false);
					// dsize is read as bytes. A missing value, or one that is not a Long, means
					// the card passes.
					Object unstructSize = is.getMainstruct().get("dsize");
					if(unstructSize != null && unstructSize instanceof Long){
						Long  unstruSize=(Long )unstructSize;
						if(memorialMaxSendSize == 0){
							memorialMaxSendSize = CloudUtils.getMaxSendSize();
						}
						// Bytes are converted to megabytes in float. For example, 3,145,728 bytes
						// is 3.0 MB, and against a limit of 2 the method returns 2 at once without
						// checking later cards.
						if(unstruSize/1024f/1024f > memorialMaxSendSize){
							return memorialMaxSendSize;
						}
					}						
				}else if(card.getType() == 3&& attachImage){
					InfoSnippet is = OISEditorProcessor.getInfoSnippet(card.getIsid(), "", false);
					Object unstructSize = is.getMainstruct().get("dsize");
					if(unstructSize != null && unstructSize instanceof Long){
						Long  unstruSize=(Long )unstructSize;
						if(todoMaxSendSize == 0){
							todoMaxSendSize = CloudUtils.getMaxSendSize();
						}
						if(unstruSize/1024f/1024f > todoMaxSendSize){
							return todoMaxSendSize;
						}
					}	
				}
			}catch(Exception ex){//检查出错时返回-1
				// Any failure, such as a card or snippet that cannot be loaded, stops the whole
				// check with -1.
				return -1;
			}
			
		}
		return 0;
	}
	//获取分享信息的类别显示名称
	public static String getShareInfoTypeDispname(Percnode node,TransMessage msg){
		//1.获取body中的标识的显示名称
		try{
			// The order of sources is: the body's typedispname, then the node's name, then the
			// parent category of the body's infocat, then the localized default.
			String dispname = msg.getBody().optString("typedispname","");
			if(!dispname.isEmpty()){
				return dispname;
			}
		}catch(Exception ex){}
		//获取发送的InfoSnippet的节点类别
		if(node != null)
			return node.getName();
		//2.通过类别路径获取上级类别的名字
		try{
			String infocatId = msg.getBody().optString("infocat", "");
			if(!infocatId.isEmpty()){
				// The infocat path is turned into its parent path, then a node id, then a loaded
				// node. Any exception along the way falls through to the default.
				String parentPath = PercNodeHelper.getParentPath(infocatId);
				String parentId = PercNodeHelper.getNodeidByPath(parentPath);
				Percnode parentNode = OISEditorProcessor.getPercNode("", parentId, true, true);
				return parentNode.getName();
			}
		}catch(Exception ex){}
		String dispname = node != null ? node.getName() : UIAdapterUtil.getInstance().getLocalString("TimeFlow_MsgCenter_Recv_Info");
		// This is reached when no earlier source gave a name.
		return UIAdapterUtil.getInstance().getLocalString("TimeFlow_MsgCenter_Recv_Info");
	}
}
