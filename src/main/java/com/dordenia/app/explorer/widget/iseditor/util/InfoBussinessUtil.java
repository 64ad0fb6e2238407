/*
 * Derives and compares address data stored in an info snippet's main struct. extractCity gathers
 * addresses and the affiliated organization into a list of text candidates and hands them to
 * NlpService for a city and district lookup. The two string helpers format such a result, and
 * isAddressOrCompanyChanged compares two snippets field by field. The physiaddress value may be a
 * MainStruct with work and family entries or, in older data, a plain String, and both extractCity
 * and isAddressOrCompanyChanged accept either shape.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.framework.ai.nlp.service.NlpService;
import com.dordenia.framework.sys.util.ProvinceCityUtils;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class InfoBussinessUtil {
	
	//抽取属性中的城市:(physiaddress:affiorganization:physiaddress)
	public static JSONObject extractCity(InfoSnippet info)
	{
		// Candidates are ordered as the legacy string parts or work addresses first, then the
		// organization, then home addresses.
		List<String> list = new ArrayList<String>();
		List<String> workList = null;
		List<String> homeList = null;
		Object objAddress = info.getMainstruct().get("physiaddress");
		if(objAddress!=null) {
			if (objAddress instanceof MainStruct){
				Object objAddressWork = ((MainStruct) objAddress).get("work");
				// Only String values are split on commas; a non-String work or family entry is
				// ignored.
				if (objAddressWork != null && objAddressWork instanceof String) {
					workList = Utils.changeStringToList(objAddressWork.toString(), ",");
				}
				Object objAddressHome = ((MainStruct) objAddress).get("family");
				if (objAddressHome != null && objAddressHome instanceof String) {
					homeList = Utils.changeStringToList(objAddressHome.toString(), ",");
				}
			}else if(objAddress instanceof String){
				//兼容旧数据
				list.addAll(Utils.changeStringToList(objAddress.toString(), ","));
			}
		}

		if(workList!=null && !workList.isEmpty()) {
			list.addAll(workList);
		}
		Object objCompany = info.getMainstruct().get("affiorganization");
		if(objCompany!=null)
		{
			String company = objCompany.toString().trim();
			if(!company.isEmpty())
				list.add(company);
		}
		if(homeList!=null && !homeList.isEmpty()) {
			list.addAll(homeList);
		}
		// With no candidates, an empty JSONObject is returned without calling NlpService.
		if(list.isEmpty())
			return new JSONObject();
		
		
		return  NlpService.getInstance().getCityDistrictByText(list);
	}

	public static String getCityDistrictStr(Object data){
		String city = null;
		String district = null;
		// Any value that is not a MainStruct is cast to JSONObject, so another type throws
		// ClassCastException. Missing parts become empty strings; for example, city A and district
		// B give AB, and city A alone gives A.
		if(data instanceof MainStruct){
			MainStruct mainStruct = (MainStruct) data;
			// The casts require the city and district entries to be strings or null.
			city = (String) mainStruct.get("city");
			district = (String) mainStruct.get("district");
		}else{
			JSONObject obj = (JSONObject) data;
			city = obj.optString("city");
			district = obj.optString("district");
		}

		if(city ==null){
			city = "";
		}
		if(district ==null){
			district = "";
		}
		return city + district;
	}

	public static String getShowCityDistrictStr(JSONObject obj){
		return ProvinceCityUtils.getShowCityDistrict(obj.optString("city"),
				obj.optString("district"),"");
	}

	//判断旧值与新值是否发生改变
	public static boolean isChanged(String oldVal, String newVal){
		// Null and empty count as the same value, so null to empty is not a change, while empty to
		// a value is. Non-empty strings are compared case-sensitively with equals.
		if(StringUtils.isEmpty(oldVal) && StringUtils.isEmpty(newVal)){
			return false;
		}
		if(StringUtils.isEmpty(oldVal) || StringUtils.isEmpty(newVal)){
			return true;
		}
		return !oldVal.equals(newVal);
	}

	//判断物理地址和工作单位是否发生改变
	public static boolean isAddressOrCompanyChanged(InfoSnippet oldInfo, InfoSnippet info){
		// The organization is compared first, and a change there returns true before the addresses
		// are read.
		String oldCompany = (String) oldInfo.getMainstruct().get("affiorganization");
		String newCompany = (String) info.getMainstruct().get("affiorganization");

		if(InfoBussinessUtil.isChanged(oldCompany, newCompany)){
			return true;
		}
		//对物理地址的更改
		Object oldAddress = oldInfo.getMainstruct().get("physiaddress");
		Object newAddress = info.getMainstruct().get("physiaddress");
		if(oldAddress != null && newAddress == null){
			return true;
		}
		if(oldAddress == null && newAddress != null){
			return true;
		}
		//两者都为空，说明物理地址未发生改变
		if(oldAddress == null && newAddress == null){
			return false;
		}
		//兼容旧数据，字段从string类型变成MainStruct类型
		if((oldAddress instanceof MainStruct) || (newAddress instanceof MainStruct)){
			//只有一方为MainStruct时，类型不同视为已改变
			if(!(oldAddress instanceof MainStruct) || !(newAddress instanceof MainStruct)){
				// A MainStruct on only one side counts as a change, even when the text would
				// match.
				return true;
			}
			// When both sides are structured, work entries are compared, then family entries;
			// other keys are ignored.
			String oldAddressWork = (String) ((MainStruct) oldAddress).get("work");
			String newAddressWork = (String) ((MainStruct) newAddress).get("work");
			if(InfoBussinessUtil.isChanged(oldAddressWork, newAddressWork)){
				return true;
			}
			String oldAddressHome = (String) ((MainStruct) oldAddress).get("family");
			String newAddressHome = (String) ((MainStruct) newAddress).get("family");
			return InfoBussinessUtil.isChanged(oldAddressHome, newAddressHome);
		}else if((oldAddress instanceof String) || (newAddress instanceof String)){
			// Reached when at least one side is a String and neither is a MainStruct. Both sides
			// are compared through toString.
			return InfoBussinessUtil.isChanged(oldAddress.toString(), newAddress.toString());
		}
		// Two non-null values of any other type are treated as unchanged.
		return false;
	}

	//去除字符串中的空白字符、|和-
	public static String removeSpaceAndLine(String str){
		if(str == null){
			return "";
		}
		// The character class removes whitespace, the pipe and the hyphen; for example, a-b | c
		// becomes abc, and null yields an empty string.
		return str.replaceAll("[\\s|-]", "");
	}
}
