/*
 * Wraps two explorer service calls. Each builds a JSON object of named parameters, executes the
 * named service and casts the reply to String.
 */
package com.dordenia.app.setting.util;

import com.dordenia.app.explorer.data.sys.PipsUser;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;

public class SettingProcessor {

  public static String userLogin(String lname, String pwd){
    try{
      JSONObject Info = new JSONObject();
      Info.put("lname",lname);
      Info.put("pwd",pwd);
      return (String)Service.execute("OriExplorerService.userLogin",Info,true);
    }catch(Exception ex){
      return null;
    }
  }

  public static String updateUserInfo(PipsUser user){
    try{
      JSONObject Info = new JSONObject();
      Info.put("PipsUser",user);
      return (String)Service.execute("OriExplorerService.updateUserInfo",Info,true);
    }catch(Exception ex){
      return null;
    }
  }
}
