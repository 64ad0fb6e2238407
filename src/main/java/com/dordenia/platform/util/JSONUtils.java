/*
 * JSON helpers: converting between a map and array text, splitting concatenated objects, and a
 * diff and merge pair. compareJSONObject walks the new object's keys and collects those whose
 * values differ from the old object. mergeJSONObject walks the same way but writes the new values
 * into the old object in place. Both classify values with getType.
 */
package com.dordenia.platform.util;

import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes"})
public class JSONUtils 
{	
	 public static String map2JsonArray(Map<String , Object> map)
	 {
		  JSONArray arry = new JSONArray();
		  arry.put(map);
		  return arry.toString();
	 }
	
	 public static Map<String , Object> jsonArray2Map(String json)
	 {
		 // The keys of every array element go into one flat map, so a later element overwrites an
		 // earlier value for the same key. Any exception ends parsing and returns the entries
		 // gathered so far.
		 Map<String , Object> ret = new HashMap<String , Object>();
		 try
		 {
			 JSONArray array = new JSONArray(json);
			 for(int i =0 ;i < array.length();i++)
			 {
				JSONObject obj = array.getJSONObject(i);
				Iterator<String> iter = obj.keys();
				while(iter.hasNext())
				{
					 String key = iter.next(); 
					 ret.put(key, obj.get(key));
				}
			 }
		 }
		 catch (JSONException t) 
		 {
			 return ret;
		 } 
		 catch (Throwable t) 
		 {
			 return ret;
		 }
		 return ret;
	 }

	/**
	 * 解析json批量文件，转换成List<String>
	 * @param data
	 * @return
	 */
	public static List<String> parseJsonItemsFile(String data){
		ArrayList<String> dim = new ArrayList<String>();
		if(data !=null&&data.length()>0){
			int s0 = 0;
			int stack = 0;
			// Cuts a piece each time the brace depth returns to zero, so "{a}{b{c}}" gives "{a}"
			// and "{b{c}}". Text between objects stays at the front of the next piece, so
			// "{a},{b}" gives "{a}" and ",{b}". Text after the last closing brace is dropped, and
			// braces inside strings are counted too.
			for(int i=0;i<data.length();i++){
				if (data.charAt(i) == '{')
				{
					stack++;
				}
				if (data.charAt(i) == '}')
				{
					stack--;
					if (stack == 0)
					{
						dim.add(data.substring(s0,i+1));
						s0 = i + 1;
					}
				}
			}
		}
		return dim;
	}
	
	//通过比较新旧对象，返回差异
	public static JSONObject compareJSONObject(JSONObject newval,JSONObject oldval) throws Exception{
		return compareJSONObject(newval,oldval,"id");
	}
	public static JSONObject compareJSONObject(JSONObject newval,JSONObject oldval,String keyname) throws Exception{
		JSONObject diff=new JSONObject();
		// Only newval's keys are visited, so keys that exist only in oldval never appear. For
		// example, new {"a":1,"b":"x"} against old {"a":1,"b":"y"} gives {"b":"x"}.
		for(Map.Entry<String,Object> entry:newval.getMap().entrySet()){
			String key=entry.getKey();
			Object newobj=entry.getValue();
		    Object oldobj=oldval.opt(key);
		    String newtype=getType(newobj);
		    String oldtype=getType(oldobj);
		    // A missing old value or a type change takes the new value whole. Integer 1 against
		    // Long 1 counts as changed because their types are int and long.
		    if(oldobj==null||!newtype.equals(oldtype)){
		      diff.put(key,newobj);
		    }else{
		    	if("collection".equalsIgnoreCase(newtype)){
		    		JSONObject subdiff=compareJSONObject((JSONObject)newobj,(JSONObject)oldobj,keyname);//子对象
	    	        if(subdiff.length()>0)
	    	        	diff.put(key,subdiff);//有差异
	    	        else
	    	        	continue;//没有差异
	    	        continue;
	    	      }
		    	else
		    		if("block".equals(newtype)){
		    			JSONArray objs=(JSONArray)newobj;//比较数组对象
		    			JSONArray oldobjs=(JSONArray)oldobj;
		    			if(ObjectUtils.isSampleList(objs.getList())){
		    				if(!objs.getList().toString().equals(oldobjs.getList().toString()))
		    					diff.put(key, objs);
		    				continue;
		    			}
		    			//对象数组按键值逐个比较
		    			ArrayList sublist=new ArrayList();
		    			// Object elements that carry the key field are matched against the old
		    			// array by that key, and a matched element contributes only its field
		    			// diff. An element holding only the key, an unmatched element, or an
		    			// element without the key is kept whole. Non-object elements are skipped.
		    			for(int i=0;i<objs.length();i++){
		    				Object obj=objs.get(i);
		    				if(obj instanceof JSONObject){
		    				  Object _subkeyval=((JSONObject) obj).opt(keyname);
				    		  if(_subkeyval!=null){
				    			  if(((JSONObject) obj).length()==1)
				    				  sublist.add(obj);//直接添加对象
				    			  else{
					    			  JSONObject old=oldobjs.getJSONObjectByKey(keyname, _subkeyval.toString());
					    			  if(old!=null){
					    				JSONObject diffobj=compareJSONObject((JSONObject)obj,old,keyname);
					    				if(diffobj.length()>0){
					    					//有差异,将id,键值放入
					    					String subid=old.optString("id");
					    					if(subid.length()>0)
					    						diffobj.put("id", subid);
					    					sublist.add(diffobj);//有差异，添加到数组对象中
					    				}
					    			  }else{
					    				  sublist.add(obj);//列表有数据增加,直接添加对象
					    			  }  
				    			  }
				    		  }else
				    			  sublist.add(obj);//无id值，直接添加
		    				}
		    			}
		    			if(sublist.size()>0)
		    				diff.put(key, sublist);//有差异的元素
		    		}else{
		    			//值类型
		    			if(newobj instanceof byte[]){
		    				//二进制比较
		    				String newval1=Utils.binaryToString((byte[])newobj);
		    				// Binary values are compared by their Utils.binaryToString text,
		    				// ignoring case. Dates are compared by millisecond time.
		    				String oldval1=Utils.binaryToString((byte[])oldobj);
		    				if(!newval1.equalsIgnoreCase(oldval1))
		    					diff.put(key, newobj);
		    			}else
		    				if(newobj instanceof Date){
		    					Date oldDate=(Date)oldobj;//时间格式
		    					Date newDate=(Date)newobj;
		    					if(newDate.getTime()==oldDate.getTime()){
					    			continue;
					    		}
		    					diff.put(key,newobj);
		    				}else
		    				   if(!newobj.toString().equals(oldobj.toString())){
					    			diff.put(key,newobj);
					       }

		    		}
		    }
		}
		return diff;
	}
	
	//合并差异新旧对象，形成新的数据对象
	public static void mergeJSONObject(JSONObject newval,JSONObject oldval) throws Exception{
		for(Map.Entry<String,Object> entry:newval.getMap().entrySet()){
			String key=entry.getKey();
			Object newobj=entry.getValue();
		    Object oldobj=oldval.opt(key);
		    String newtype=getType(newobj);
		    String oldtype=getType(oldobj);
		    if(oldobj==null||!newtype.equals(oldtype)){
		      oldval.put(key,newobj);
		    }else{
		    	if("collection".equalsIgnoreCase(newtype))
		    		mergeJSONObject((JSONObject)newobj,(JSONObject)oldobj);//子对象
		    	else
		    		if("block".equals(newtype)){
		    			JSONArray objs=(JSONArray)newobj;//比较数组对象
		    			JSONArray oldobjs=(JSONArray)oldobj;
		    			if(ObjectUtils.isSampleList(objs.getList())){
		    				oldval.put(key,newobj);
		    				continue;
		    			}
		    			// Array elements are matched on id only. Matched objects merge, and any
		    			// other element is appended, so merging the same id-less element twice
		    			// adds it twice.
		    			for(int i=0;i<objs.length();i++){
		    				Object obj=objs.get(i);
		    				Object _subkeyval;
		    				if(obj instanceof JSONObject&&(_subkeyval=((JSONObject) obj).opt("id"))!=null){
				    			  JSONObject old=oldobjs.getJSONObjectByKey("id", _subkeyval.toString());
				    			  if(old!=null)
				    				  mergeJSONObject((JSONObject)obj,old);
				    			  else
				    				  oldobjs.put(obj);
		    				}else{
				    			oldobjs.put(obj);
		    				}
		    			}
		    		}else{
		    			//值类型
		    			oldval.put(key,newobj);//覆盖原来的键值
		    		}

		    }
		}
	}
	
	// Integer, Short and Byte map to int, Long to long, and any other Number to float. Null or an
	// unlisted class maps to string.
	protected static String getType(Object o){
		String type="string";
		if(o==null) return type;
		if(o instanceof Integer||o instanceof Short||o instanceof Byte)
			type="int";
		else 
		   if(o instanceof Long){
			   type="long";
		   }else 
			if(o instanceof Number){
				type="float";
			}else if(o instanceof Date){
				type="datetime";
			}else if(o instanceof byte[]){
				type="binary";
			}else if(o instanceof Boolean){
				type="boolean";
			}else if(o instanceof JSONObject){
				type="collection";
			}else if(o instanceof JSONArray){
				type="block";
			}
		return type;
	}	
}
