/*
 * Converts parsed CSV contact rows into InfoSnippet records for a target node. contactToIS builds
 * one template snippet for the path, resolves the node's info-category path, and passes each row
 * with the template to transContact, keeping non-null results in order. transContact picks a field
 * mapping from markers in the category path: "[1151]" maps home fields, "[1025]" maps work fields,
 * and anything else maps every field into nested work/personal/family maps. A row whose mapped
 * fields are all blank yields null and is dropped, and so does every row when translatePath of the
 * category path does not start with "[2][2002]".
 */
package com.dordenia.app.explorer.percept.importcontact.util;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.importcontact.comp.model.EmailCsvEntity;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

//CSV导入自动创建InfoSnippets
public class TransContactToIs {
	public static Logger log = OriLog.getLogger(TransContactToIs.class);
	
	
	//把一条Contact转换成一条InfoSnippet 成功返回相应路径的信息点 不成功返回空
	public static InfoSnippet transContact(InfoSnippet newInfo,String path,EmailCsvEntity emailCsvEntity ){
 
		// The template is cloned for each row so fields of one contact never leak into the next.
		// If an exception is thrown, null is returned.
		InfoSnippet info = null;
		try{ 
			info = (InfoSnippet) newInfo.clone();
			MainStruct mainStruct = info.getMainstruct();  
           	String infoPath = OISEditorTool.translatePath(path);
           	// The prefix test uses the translated path, while the branches below test the raw path
           	// for their markers.
           	if(!infoPath.startsWith("[2][2002]")){//只导入联系人节点下的csv
           		return null;
           	}
			// A row is taken if at least one of these eight fields is non-blank; birthday is
			// tested for null only. For example, a row holding only a home phone passes, while one
			// holding only a position does not, because position is not checked here.
			if(path.contains("[1151]")){//家庭联系人
				if (!((emailCsvEntity.getName()==null||emailCsvEntity.getName().equals(""))&&
						(emailCsvEntity.getPinyin()==null||emailCsvEntity.getPinyin().equals(""))&&
						emailCsvEntity.getBirthday()==null&&
						(emailCsvEntity.getGender()==null||emailCsvEntity.getGender().equals(""))&&
						(emailCsvEntity.getCompany()==null||emailCsvEntity.getCompany().equals(""))&& 
						(emailCsvEntity.getRemark()==null||emailCsvEntity.getRemark().equals(""))&& 
						(emailCsvEntity.getHomeAddress()==null||emailCsvEntity.getHomeAddress().equals(""))&&
						(emailCsvEntity.getHomePhone()==null||emailCsvEntity.getHomePhone().equals(""))))
				{
					mainStruct.put("protagonist", emailCsvEntity.getName()); 
					mainStruct.put("pinyin", emailCsvEntity.getPinyin());
					mainStruct.put("birthday", emailCsvEntity.getBirthday());
					// Constant calendar type for every imported birthday.
					mainStruct.put("calendartype", 0);
					mainStruct.put("gender", emailCsvEntity.getGender());
					mainStruct.put("affiorganization", emailCsvEntity.getCompany());
					mainStruct.put("note", emailCsvEntity.getRemark());
					// In this branch physiaddress and telephoneno get plain strings, unlike the
					// nested maps filled in the last branch.
					mainStruct.put("physiaddress", emailCsvEntity.getHomeAddress()); 
					mainStruct.put("telephoneno", emailCsvEntity.getHomePhone());
					return info;
				}
			}else if(path.contains("[1025]")){//工作联系人 
				// Ten fields are checked; birthday and the home and personal fields are ignored
				// here and never copied.
				if (!((emailCsvEntity.getName()==null||emailCsvEntity.getName().equals(""))&&
						(emailCsvEntity.getPinyin()==null||emailCsvEntity.getPinyin().equals(""))&&
						(emailCsvEntity.getGender()==null||emailCsvEntity.getGender().equals(""))&&
						(emailCsvEntity.getCompany()==null||emailCsvEntity.getCompany().equals(""))&&
						(emailCsvEntity.getPosition()==null||emailCsvEntity.getPosition().equals(""))&&
						(emailCsvEntity.getMobilePhone()==null||emailCsvEntity.getMobilePhone().equals(""))&&
						(emailCsvEntity.getRemark()==null||emailCsvEntity.getRemark().equals(""))&&
						(emailCsvEntity.getWorkEmail()==null||emailCsvEntity.getWorkEmail().equals(""))&&
						(emailCsvEntity.getWorkAddress()==null||emailCsvEntity.getWorkAddress().equals(""))&&
						(emailCsvEntity.getWorkPhone()==null||emailCsvEntity.getWorkPhone().equals(""))))
				{
					mainStruct.put("protagonist", emailCsvEntity.getName());
					mainStruct.put("pinyin", emailCsvEntity.getPinyin());
					mainStruct.put("gender", emailCsvEntity.getGender());
					mainStruct.put("affiorganization", emailCsvEntity.getCompany());
					mainStruct.put("position", emailCsvEntity.getPosition());
					mainStruct.put("mobilephoneno", emailCsvEntity.getMobilePhone());
					mainStruct.put("note", emailCsvEntity.getRemark());
					mainStruct.put("emailbox", emailCsvEntity.getWorkEmail()); 
					mainStruct.put("physiaddress", emailCsvEntity.getWorkAddress()); 
					mainStruct.put("telephoneno", emailCsvEntity.getWorkPhone());
						return info;
				}
			}else{//目录下是不归类
				// All fourteen fields are checked, so any single non-blank value is enough to
				// import the row.
				if(!((emailCsvEntity.getName()==null||emailCsvEntity.getName().equals(""))&&
				(emailCsvEntity.getPinyin()==null||emailCsvEntity.getPinyin().equals(""))&&
				emailCsvEntity.getBirthday()==null&&
				(emailCsvEntity.getGender()==null||emailCsvEntity.getGender().equals(""))&&
				(emailCsvEntity.getCompany()==null||emailCsvEntity.getCompany().equals(""))&&
				(emailCsvEntity.getPosition()==null||emailCsvEntity.getPosition().equals(""))&&
				(emailCsvEntity.getMobilePhone()==null||emailCsvEntity.getMobilePhone().equals(""))&&
				(emailCsvEntity.getRemark()==null||emailCsvEntity.getRemark().equals(""))&&
				(emailCsvEntity.getWorkEmail()==null||emailCsvEntity.getWorkEmail().equals(""))&&
				(emailCsvEntity.getPersonalEmail()==null||emailCsvEntity.getPersonalEmail().equals(""))&&
				(emailCsvEntity.getWorkAddress()==null||emailCsvEntity.getWorkAddress().equals(""))&&
				(emailCsvEntity.getHomeAddress()==null||emailCsvEntity.getHomeAddress().equals(""))&&
				(emailCsvEntity.getWorkPhone()==null||emailCsvEntity.getWorkPhone().equals(""))&&
				(emailCsvEntity.getHomePhone()==null||emailCsvEntity.getHomePhone().equals(""))))
				{	
					mainStruct.put("protagonist", emailCsvEntity.getName());
					mainStruct.put("pinyin", emailCsvEntity.getPinyin());
					mainStruct.put("birthday", emailCsvEntity.getBirthday());
					mainStruct.put("calendartype", 0);
					mainStruct.put("gender", emailCsvEntity.getGender());
					mainStruct.put("affiorganization", emailCsvEntity.getCompany());
					mainStruct.put("position", emailCsvEntity.getPosition());
					mainStruct.put("mobilephoneno", emailCsvEntity.getMobilePhone());
					mainStruct.put("note", emailCsvEntity.getRemark());
					// This expects the template to already hold a HashMap under emailbox,
					// physiaddress and telephoneno. If one is missing, the put throws, and the
					// catch below leads to null being returned.
					HashMap email = (HashMap) mainStruct.get("emailbox");
					email.put("work", emailCsvEntity.getWorkEmail());
					email.put("personal", emailCsvEntity.getPersonalEmail());
					mainStruct.put("emailbox", email);
					HashMap physiaddress = (HashMap) mainStruct.get("physiaddress");
					physiaddress.put("work", emailCsvEntity.getWorkAddress());
					physiaddress.put("family", emailCsvEntity.getHomeAddress());
					mainStruct.put("physiaddress", physiaddress);
					HashMap telephoneno = (HashMap) mainStruct.get("telephoneno");
					telephoneno.put("work", emailCsvEntity.getWorkPhone());
					telephoneno.put("family", emailCsvEntity.getHomePhone());
					mainStruct.put("telephoneno", telephoneno);
					return info;
				}
			}  
			// Reached when a branch's fields are all blank.
			return null;
		}catch(Exception ex){ 	 
			// Any exception, including a failed clone, is logged and the row is skipped by
			// returning null.
			log.error(OriLog.logStack(ex));
		}
		return null;
	} 
	
	/**
	 * The returned list may be shorter than the input, but it keeps the order of the rows.
	 */
	public static List<InfoSnippet> contactToIS(String path,String label,List<EmailCsvEntity> entitys)
	{  
		List<InfoSnippet> infoSnippets = new ArrayList<InfoSnippet>();
		EmailCsvEntity emailCsvEntity = null;
		// Built once and cloned for each row by transContact.
		InfoSnippet newInfo = OISEditorProcessor.initInfoSnippet(path);  
		Percnode node = OISEditorProcessor.getPercNode("",PercNodeHelper.getNodeidByPath(path),false,false);
    	// An unknown node gives an empty list, which ImportContactManager reports as "no contact".
    	if(node == null){ 
    		return infoSnippets;
    	} 
		List<String> pathlist = node.getFullPathList();  
		// The category path, not the raw path, is what transContact matches its markers against.
		String infocatPath = PercNodeHelper.getInfoCatPath(pathlist);
		InfoSnippet info = null;
		for (Iterator<EmailCsvEntity> it = entitys.iterator(); it.hasNext();) {
			emailCsvEntity = it.next(); 

			info = transContact(newInfo,infocatPath,emailCsvEntity);
			if(info != null)
				infoSnippets.add(info);
		}  
		return infoSnippets;
	} 
}
