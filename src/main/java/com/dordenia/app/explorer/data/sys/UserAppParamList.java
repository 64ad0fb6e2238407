/*
 * Nested parameter map that can deep-copy itself: clone walks every key and copies nested maps of
 * this type, lists and dates into new containers. Keys must be Strings, since getFieldNames puts
 * them in a String array.
 */
package com.dordenia.app.explorer.data.sys;

import com.dordenia.platform.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class UserAppParamList extends HashMap<Object,Object> {
	public UserAppParamList(){
		
	}
	
	public String[] getFieldNames(){
		return keySet().toArray(new String[0]);
	}
	
	@Override
	public Object clone() {
		// super.clone gives a shallow copy of this map, which is then walked into a fresh empty
		// list.
		UserAppParamList paramlist=(UserAppParamList) super.clone();
		UserAppParamList paramList=new UserAppParamList();
		return toUserAppParamList(paramlist, paramList);
    }

	/**
	 * Fills obj from content and returns obj; any exception, such as a non-String key, makes it
	 * return null instead.
	 */
	private UserAppParamList toUserAppParamList(UserAppParamList content, UserAppParamList obj) {
		try{
			String[] keys=content.getFieldNames();
			UserAppParamList subobj=null;
			Object val=null;
			ArrayList list=null,array=null;
			String format=null;
			for(int i=0;i<keys.length;i++){
				val=content.get(keys[i]);
				//非基本数据类型
				if(val instanceof UserAppParamList){
					subobj=new UserAppParamList();
					obj.put(keys[i],toUserAppParamList((UserAppParamList) val,subobj));
				}else if(val instanceof ArrayList){
					list=(ArrayList) val;
					if(!list.isEmpty()){
						//非基本数据类型
						if(list.get(0) instanceof UserAppParamList){
							array=new ArrayList();
							for(int j=0;j<list.size();j++){
								UserAppParamList mainobj=new UserAppParamList();
								array.add(toUserAppParamList((UserAppParamList) list.get(j),mainobj));
							}
							obj.put(keys[i], array);
						//基本数据类型，直接复制
						}else{
							// Copies the list itself, but its elements are shared with the source.
							array=new ArrayList((ArrayList) val);
							obj.put(keys[i], array);
						}
					}
				}else if(val instanceof Date){
					format=Utils.getSDF().format((Date) val);
					//格式化结果以000开头表示日期为空
					if(format.startsWith("000")){
						obj.put(keys[i],null);
					}else{
						obj.put(keys[i],val);
					}
				//基本类型
				}else{
					obj.put(keys[i],val);
				}
			}
			
			return obj;
		}catch(Exception e){
			return null;
		}
	}
}
