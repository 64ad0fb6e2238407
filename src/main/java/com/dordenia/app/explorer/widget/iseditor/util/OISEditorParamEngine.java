/*
 * Builds a fresh parameter map with five keys ("pips", "layout", "component", "scenario",
 * "listener"), each mapped to its own new empty map.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import java.util.HashMap;
import java.util.Map;

/**
 * OISEditor参数引擎
 */
public class OISEditorParamEngine {

	/**
	 * 打开mainStruct所传递的变量
	 * @return
	 */
	public static Map<String,Object> createMainStructParams(){
		// Each call creates new inner maps, so maps returned by separate calls share no state.
		Map<String,Object> params=new HashMap<String, Object>();
		//PIPS数据
		params.put("pips",new HashMap<String,Object>());
		//工具条组建原子
		params.put("layout",new HashMap<String,String>());
		//标签组建原子
		params.put("component",new HashMap<String,String>());
		//校验规则
		params.put("scenario",new HashMap<String,Object>());
		//事件监听
		params.put("listener",new HashMap<String,Object>());
		return params;
	}
}
