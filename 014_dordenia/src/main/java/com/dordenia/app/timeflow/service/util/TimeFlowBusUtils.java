/*
 * Static helpers for time-flow rules with no shared state. One method derives sidebar type codes
 * from the keys present in an InfoSnippet's main structure, and another decides from a
 * PIPSObject's type and dates whether it is due for a push. Others match category paths against
 * bracketed codes, shift or set one Calendar field of a Date, and build a "userid_cardid" subject
 * key from a snippet's main time card. Every date calculation builds a fresh Calendar in the
 * default time zone and locale.
 */
package com.dordenia.app.timeflow.service.util;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.timeflow.data.entity.PIPSObject;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.service.core.TimeFlowObjectManager1;
import com.dordenia.app.timeflow.service.toexplorer.TimeFlowExplorerAccess;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * TimeFlow业务处理相关的基础方法
 */
public class TimeFlowBusUtils {


	public static List<Integer> getEnableTypes(String nodeId,String tpid)
	{
		TimeFlowExplorerAccess.getInstance().getInfoSnippetTemplate(nodeId, tpid);
		return null;
	}
	
	/**
	 * 根据InfoSnippet判断其支持的除“记忆”敞开子编辑界面外的侧边栏枚举值
	 * #automatic=1 纪念类型
	 * #automatic=8 有效（E）类型
	 * #automatic=3 进程类型
	 * @param infoSnippet
	 * @return
	 */
	public static List<Integer> getEnableTypes(InfoSnippet infoSnippet) {
		// The codes are appended in the fixed order 3, 1, 8. A snippet holding procstarttime,
		// procendtime and birthday yields [3, 1], and a null snippet yields an empty list rather
		// than null.
		List<Integer> retVal=new ArrayList<Integer>();
		if(infoSnippet!=null)
		{
			MainStruct ms=infoSnippet.getMainstruct();
			//#automatic=3 进程类型需要直到开始时间和结束时间
			if(ms.containsKey("procstarttime") && ms.containsKey("procendtime"))
			{
				retVal.add(Integer.valueOf(3));
			}
			
			// Either key alone is enough here, whereas the type 3 check above needs both keys.
			if(ms.containsKey("commemortime") || ms.containsKey("birthday"))
			{
				retVal.add(Integer.valueOf(1));
			}
			
			if(ms.containsKey("effecttime") || ms.containsKey("expiretime"))
			{
				retVal.add(Integer.valueOf(8));
			}
		}
		
		return retVal;
	}
	
	
	/**
	 * 返回这个PIPSObject节点是否可以推送
	 * @param pobj
	 * @return
	 */
	public static boolean checkCanPush(PIPSObject pobj)
	{
		Date curtime=new Date();
		Calendar calendar=Calendar.getInstance();
		// Type 1 measures from the start time and type 2 from the end time. Type 3 is always
		// pushable, and any other type never is.
		if(pobj.getType()==1)
		{
			Date birthday=pobj.getStarttime();
			calendar.setTime(birthday);
			//提前30天提醒生日
			calendar.add(Calendar.DATE,-30);
			// Only the stored date is moved back 30 days, and its year is kept. The result is true
			// for any moment later than 30 days before that exact date.
			Date beforeBirthday=calendar.getTime();
			return curtime.after(beforeBirthday);
		}else if(pobj.getType()==2)
		{
			Date expiretime=pobj.getEndtime();
			// A missing end time means a type 2 object is never pushable.
			if(expiretime==null)
			{
				return false;
			}
			calendar.setTime(expiretime);
			// Only the window length depends on the category: 7 days when the path holds [2015],
			// otherwise 90 days.
			if(pobj.getInfocat().contains("[2015]"))
			{
				//车辆保险提前七天
				calendar.add(Calendar.DATE,-7);
			}else
			{
				//其它保险三个月
				calendar.add(Calendar.DATE,-90);
			}
			Date beforeExpiretime=calendar.getTime();
			// res1 covers the window before expiry and res2 covers everything after it. With
			// expiry at day 10 and a 7-day window, any time after day 3 returns true, except the
			// exact expiry instant, where both checks are false.
			boolean res1=(curtime.after(beforeExpiretime) && curtime.before(pobj.getEndtime()));
			boolean res2=curtime.after(pobj.getEndtime());
			return res1 || res2;
		}
		else if(pobj.getType()==3)
		{
			return true;
		}
		return false;
	}
	

	/**
	 * 判断绑定为生日的分类有：1个人基本信息，生日，个人.个人.门禁
	 * 
	 * @param path
	 * @return
	 */
	public static boolean isContainBirthday(String path) {
		boolean retVal = false;
		// A null path, or a path with none of the three bracketed codes, gives false.
		if (path != null && (path.contains("[2002]") || path.contains("[2011]")|| path.contains("[1580]"))) {
			return true;
		}
		return retVal;
	}

	/**
	 * 给指定日期, 偏移指定字段的时间量
	 * 
	 * @param date
	 * @param field
	 * @param amount
	 * @return
	 */
	public static Date add(Date date, int field, int amount) {
		// The input Date is not changed, and a new Date is returned. Calendar.add carries into
		// larger fields and clamps smaller ones, so adding 1 to MONTH on 31 January gives the last
		// day of February. A negative amount moves backwards.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(field, amount);
		return calendar.getTime();
	}

	public static Date set(Date date, int field, int value) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// The default Calendar is lenient, so out-of-range values roll over. For example,
		// DAY_OF_MONTH 32 in January becomes 1 February.
		calendar.set(field, value);
		return calendar.getTime();
	}
	
	
	public static String fetchViceNumber(String viceId){
		if(viceId!=null){
			// Returns the last six characters, so "ab123456" gives "123456". A non-null id shorter
			// than six characters throws StringIndexOutOfBoundsException.
			return viceId.substring(viceId.length()-6);
		}
		return null;
	}
	
	public static String getSubjectIdByInfoSnippet(InfoSnippet info){
		if(info!=null){
			String infocat=(String) info.getMainstruct().get("infocat");
			List<TimeCard> timecards = null;
			// The "2005" check comes first, so a category holding both codes queries type 3 main
			// cards. Categories with neither code leave timecards null, and the method returns
			// null.
			if(infocat!=null && infocat.contains("2005")){
				timecards = TimeFlowObjectManager1.getInstance()
						.getTimeCardByCondition("type = 3 and isid='"+info.getId()+"' and ismaincard = 1");
			}else if(infocat!=null && infocat.contains("2003")){
				timecards = TimeFlowObjectManager1.getInstance()
						.getTimeCardByCondition("type = 1 and isid='"+info.getId()+"' and ismaincard = 1");
			}
			
			if(timecards!=null && !timecards.isEmpty()){
				// Only the first matching card is used. A card with id 42 and origin userid u1
				// gives "u1_42".
				JSONObject origin = timecards.get(0).getOrigin();
				if(origin!=null && origin.optString("userid")!=null){
					return origin.optString("userid")+"_"+timecards.get(0).getId();
				}else {
					// Without an origin userid, the current cloud user's id is used instead. With
					// no current user either, the method returns null.
					DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
					if(cloudUser!=null){
						return cloudUser.getUserId()+"_"+timecards.get(0).getId();
					}
				}
			}
		}
		
		return null;
	}
	
}
