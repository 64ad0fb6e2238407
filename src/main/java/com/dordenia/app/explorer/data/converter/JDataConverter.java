/*
 * Converts JSON objects read from the data store into the application's entity, record and
 * template types. The two public JsonToEntity entry points dispatch on the requested class to one
 * private converter per type. Each converter reads known keys, parses date text, and turns integer
 * flags, codes and names into booleans and enum constants. Nested data arrives either as real JSON
 * objects and arrays or as text holding JSON, which is parsed again before recursive conversion.
 * Main-struct and property values are typed by a template built earlier by toMainstructtpl or
 * toPropertytpl, which callers pass back in; many converters log a failure and return null, while
 * a few return a partly filled entity instead.
 */
package com.dordenia.app.explorer.data.converter;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.constant.ArchivedType;
import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.constant.EnableType;
import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.constant.SysCallType;
import com.dordenia.app.explorer.data.constant.UserecordType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.AssociationWord;
import com.dordenia.app.explorer.data.entity.Concept;
import com.dordenia.app.explorer.data.entity.GlobalAnnotation;
import com.dordenia.app.explorer.data.entity.GlobalNewInfoMenu;
import com.dordenia.app.explorer.data.entity.ISInitFieldValue;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.NodeInfo;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.PipStrucTemplates;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.data.istpl.MainstructtplVal;
import com.dordenia.app.explorer.data.istpl.Propertytpl;
import com.dordenia.app.explorer.data.istpl.PropertytplVal;
import com.dordenia.app.explorer.data.istpl.RecordtplVal;
import com.dordenia.app.explorer.data.istpl.Sharerecordtpl;
import com.dordenia.app.explorer.data.istpl.Travelrecordtpl;
import com.dordenia.app.explorer.data.istpl.Userecordtpl;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.data.overtp.UseRecordView;
import com.dordenia.app.explorer.data.overtp.UserProfile;
import com.dordenia.app.explorer.data.recyclebin.DataTypeEnum;
import com.dordenia.app.explorer.data.recyclebin.DeleteRecord;
import com.dordenia.app.explorer.data.recyclebin.DeleteStatusEnum;
import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.data.sys.InitInfoRecord;
import com.dordenia.app.explorer.data.sys.UserAppParam;
import com.dordenia.app.explorer.data.sys.UserAppParamList;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * JSON 转换类，将返回的JSONObject转换成各个实体类
 */
public class JDataConverter {

	/**
	 * Shared by every instance; each caught exception is logged here, mostly as the stack text
	 * from OriLog.logStack.
	 */
	protected static Logger log = OriLog.getLogger(JDataConverter.class);

	/**
	 * Generic form of the single-argument conversion; the cast to T is unchecked, so asking for
	 * Annotation yields the List built by toAnnotations, and a mismatched T surfaces as a
	 * ClassCastException in the caller.
	 */
	@SuppressWarnings("unchecked")
	public <T> T JsonToEntity(JSONObject json, Class<T> cls) {
		return (T) jsonToObject(json, cls);
	}

	/**
	 * Chooses the converter by exact class equality, so a subclass of a listed type finds no
	 * branch; an unlisted class or a null json gives null, and the first matching branch wins.
	 */
	private Object jsonToObject(JSONObject json, Class cls) {
		if(json == null) {
			return null;
		}
		if (cls.equals(TimePeriod.class)) {
			return toTimePeriod(json);
		}
		else if (cls.equals(Datadict.class)) {
			return toDatadict(json);
		}
		else if (cls.equals(Percnode.class)) {
			return toPercnode(json);
		}
		else if(cls.equals(InfoSnippet.class)) {
			return toInfoSnippet(json);
		}
		else if(cls.equals(Annotation.class)) {
			// Unlike the other branches this yields a List<Annotation>, read from the system and
			// user groups of the object.
			return toAnnotations(json);
		}
		else if (cls.equals(Relation.class)) {
			return toRelation(json);
		}
		else if(cls.equals(UseRecord.class)) {
			return toUseRecord(json);
		}
		else if(cls.equals(ShareRecord.class)) {
			return toShareRecord(json);
		}
		else if(cls.equals(TravelRecord.class)) {
			return toTravelRecord(json);
		}
		else if(cls.equals(Istemplate.class)) {
			return toIstemplate(json);
		}
		else if(cls.equals(Mainstructtpl.class)) {
			return toMainstructtpl(json);
		}
		else if(cls.equals(Propertytpl.class)) {
			return toPropertytpl(json);
		}
		else if(cls.equals(Userecordtpl.class)) {
			return toUserecordtpl(json);
		}
		else if(cls.equals(Sharerecordtpl.class)) {
			return toSharerecordtpl(json);
		}
		else if(cls.equals(Travelrecordtpl.class)) {
			return toTravelrecordtpl(json);
		}
		else if(cls.equals(Percnode.class)) {
			return toPercnode(json);
		}
		else if(cls.equals(Concept.class)) {
			return toConcept(json);
		}
		else if(cls.equals(PipStrucTemplates.class)) {
			return toPipStrucTemplates(json);
		}
		else if(cls.equals(UserAppParam.class)) {
			return toUserAppParam(json);
		}
		else if(cls.equals(VersionGroup.class)) {
			return toVersionGroup(json);
		}
		else if(cls.equals(SerialGroup.class)) {
			return toSerialGroup(json);
		}
		else if(cls.equals(GlobalAnnotation.class)) {
			return toGlobalAnnotation(json);
		}
		else if(cls.equals(AssociationWord.class)) {
			return toAssociationWord(json);
		}
		else if(cls.equals(ISInitFieldValue.class)) {
			return toISInitFieldValue(json);
		}
		else if(cls.equals(UseRecordView.class)) {
			return toUseRecordView(json);
		}
		else if(cls.equals(InitInfoRecord.class)) {
			return toInitInfoRecord(json);
		}else if(cls.equals(GlobalNewInfoMenu.class)) {
			return toGlobalNewInfoMenu(json);
		}else if(cls.equals(DeleteRecord.class)) {
			return toDeleteRecord(json);
		}
		else {
			return null;
		}
	}

	/**
	 * Template-driven conversion for the two types whose value types come from a template;
	 * entitytpl must be a Mainstructtpl for MainStruct or a Propertytpl for Property, since these
	 * casts are not caught and a wrong type throws ClassCastException to the caller.
	 */
	public Object JsonToEntity(JSONObject json, Class cls, Object entitytpl) {
		if(json == null) return null;
		if (cls.equals(MainStruct.class)) {
			return toMainStruct(json,(Mainstructtpl)entitytpl);
		}
		else if(cls.equals(Property.class)) {
			return toProperty(json,(Propertytpl)entitytpl);
		}
		else {
			return null;
		}
	}

	/**
	 * Any exception, including an unparsable start or end date, makes the whole period null.
	 */
	private TimePeriod toTimePeriod(JSONObject tpobj) {
		try {
			TimePeriod tp = new TimePeriod();
			tp.setSNO(tpobj.optString("sno"));
			tp.setTpid(tpobj.optString("tpid"));
			tp.setUserName(tpobj.optString("username"));
			tp.setName(tpobj.optString("tpname"));
			tp.setStatus(tpobj.optString("status"));
			// Status "0" marks the period both active and current; any other status, including
			// empty text, clears both flags.
			if (tp.getStatus().equals("0")) {
				tp.setActive(true);
				tp.setCurrent(true);
			} else {
				tp.setActive(false);
				tp.setCurrent(false);
			}
			// Empty start or end text leaves that time unset; non-empty text must parse with the
			// shared date format.
			if (!tpobj.optString("startdate").isEmpty()) {
				tp.setStime(Utils.getSDF().parse(tpobj.optString("startdate")));
			}
			if (!tpobj.optString("enddate").isEmpty()) {
				tp.setEtime(Utils.getSDF().parse(tpobj.optString("enddate")));
			}
			// additionalinfo holds the user profile as JSON text, so it is parsed again here; each
			// profile field is copied only when present and not JSON null.
			if(!tpobj.isNull("additionalinfo")) {
				JSONObject pfobj = new JSONObject(tpobj.optString("additionalinfo"));
				UserProfile profile = new UserProfile();
				if (!pfobj.isNull("pipstpl")) {
					profile.setPipstpl(pfobj.optString("pipstpl"));
				}
				if (!pfobj.isNull("email")) {
					profile.setEmail(pfobj.getString("email"));
				}
				if (!pfobj.isNull("uhead")) {
					// The uhead and birthday values go through getValue, so a byte array or Date
					// passes through and text is converted; a value that fails to convert is null.
					profile.setUserhead((byte[])getValue("binary", pfobj.get("uhead")));
				}
				if (!pfobj.isNull("birthday")) {
					profile.setBirthday((Date)getValue("datetime", pfobj.get("birthday")));
				}
				if (!pfobj.isNull("gender")) {
					profile.setGender(pfobj.getString("gender"));
				}
				if (!pfobj.isNull("country")) {
					profile.setCountry(pfobj.getString("country"));
				}
				if (!pfobj.isNull("province")) {
					profile.setProvince(pfobj.getString("province"));
				}
				if (!pfobj.isNull("city")) {
					profile.setCity(pfobj.getString("city"));
				}
				if (!pfobj.isNull("role")) {
					profile.setRole(pfobj.getString("role"));
				}
				tp.setProfile(profile);
			}
			return tp;
		}
		catch(Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * name and desc are read with getString and must be present; vals is JSON text holding an
	 * array of items. A JSONException on these logs and returns null for the whole dictionary,
	 * while a failing item only adds null to the list, because toDatadictItem catches its own
	 * errors.
	 */
	private Datadict toDatadict(JSONObject ddobj) {
		try{
			Datadict datadict=new Datadict();
			datadict.setName(ddobj.getString("name"));
			datadict.setDescription(ddobj.getString("desc"));
			if(!ddobj.isNull("vals")){
				String data=ddobj.optString("vals");
				JSONArray array=new JSONArray(data);
				for (int i = 0; i < array.length(); i++) {
					JSONObject subdata=array.getJSONObject(i);
					DatadictItem item = new DatadictItem();
					// A null returned by toDatadictItem is still added to the item list.
					datadict.getDictItems().add(toDatadictItem(subdata,item));
				}
			}
			return datadict;
		}
		catch(JSONException ex){
			log.error(ex);
			return null;
		}
	}

	/**
	 * Fills the given item in place and recurses into child, which must already be a JSON array
	 * rather than text. Each child is added to its parent before being filled, so a child that
	 * fails partway stays in the list with only the fields set before the failure. Returns the
	 * same item, or null after a JSONException.
	 */
	private DatadictItem toDatadictItem(JSONObject subobj,DatadictItem item){
		try{
			item.setCode(subobj.getString("code"));
			item.setValue(subobj.getString("val"));
			if(!subobj.isNull("child")){
				JSONArray array=(JSONArray) subobj.get("child");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj=array.getJSONObject(i);
					DatadictItem subiteItem=new DatadictItem();
					item.getChildren().add(subiteItem);
					toDatadictItem(obj,subiteItem);
				}
			}
			return item;
		}
		catch(JSONException ex){
			log.error(ex);
			return null;
		}
	}

	/**
	 * Builds a snippet from flat columns plus four columns that hold JSON text: source,
	 * annotation, userecord and travelrecord are each parsed again and handed to their own
	 * converters. Any exception, such as an unparseable createdate or modifydate, makes the whole
	 * snippet null.
	 */
	private InfoSnippet toInfoSnippet(JSONObject json) {
		try {
			if(json == null || json.equals(JSONObject.NULL)) {
				return null;
			}
			InfoSnippet is = new InfoSnippet();
			is.setSNO(json.optString("sno"));
			is.setId(json.optString("infoid"));
			is.setNodeid(json.optString("nodeid"));
			is.setTpid(json.optString("tpid"));
			is.setVersionGroupId(json.optString("versiongroupid"));
			is.setSerialGroupId(json.optString("serialgroupid"));
			is.setSerialNo(json.optInt("serialno"));
			is.setLocaltitle(json.optString("localtitle"));
			is.setVersionName(json.optString("versionname"));
			is.setNodeIdList(json.optString("nodeidlist"));
			is.setFullpathList(json.optString("fullpathlist"));
			is.setCreator(json.optString("creator"));
			if (!json.optString("createdate").isEmpty()) {
				is.setCreateDate(Utils.getSDF().parse(json.optString("createdate")));
			}
			is.setModifyBy(json.optString("modifiedby"));
			if (!json.optString("modifydate").isEmpty()) {
				is.setModifyDate(Utils.getSDF().parse(json.optString("modifydate")));
			}
			// Only 0 and 1 set the delete flag; any other deleteflag value leaves the snippet's
			// default.
			int delete = json.optInt("deleteflag");
			if (delete == 0) {
				is.setDelete(false);
			}
			else if (delete == 1) {
				is.setDelete(true);
			}
			is.setComment(json.optString("comment"));
			
			// The source text is skipped when empty or when it is the literal word null, which
			// would not parse as an object.
			if(!json.isNull("source") && !(json.optString("source").isEmpty()) && !json.optString("source").equals("null")) {
				InfoSource source = new InfoSource();
				JSONObject jsonSource = new JSONObject(json.optString("source"));
				
				if(jsonSource != null) {
					if(!jsonSource.isNull("srcId")) {
						source.setSrcId(jsonSource.optString("srcId"));
					}
					source.setSrcType(jsonSource.optInt("srcType"));
					if(!jsonSource.isNull("srcChannel")) {
						source.setSrcChannel(jsonSource.optString("srcChannel"));
					}
					if(!jsonSource.isNull("srcData")) {
						// srcData must be a nested JSON object here, not text; its map is stored
						// as the source data.
						source.setSrcData(jsonSource.optJSONObject("srcData").getMap());
					}
				}
				is.setSource(source);
			}

			// The annotation text holds an object with system and user groups, converted into one
			// list with the system entries first.
			if(!json.isNull("annotation") && !json.optString("annotation").isEmpty()) {
				JSONObject jsonAnnos = new JSONObject(json.optString("annotation"));
				List<Annotation> annotations = toAnnotations(jsonAnnos);
				is.setAnnotations(annotations);
			}
			
			// userecord is text holding an object with two optional arrays, localrecord and
			// sharerecord; each present array sets its own list, and an element that fails to
			// convert is added as null because those converters return null on error.
			if(!json.isNull("userecord") && !(json.optString("userecord").isEmpty())) {
				JSONObject jsonUserecord = new JSONObject(json.optString("userecord"));
				JSONArray arraylocalrecord = jsonUserecord.optJSONArray("localrecord");
				if(arraylocalrecord != null) {
					List<UseRecord> ret = new ArrayList<>();
					UseRecord userecord = null;
					for (int i = 0; i < arraylocalrecord.length(); i++) {
						userecord = toUseRecord(arraylocalrecord.getJSONObject(i));
						ret.add(userecord);
					}
					is.setUserecords(ret);
				}
				JSONArray arraysharerecord = jsonUserecord.optJSONArray("sharerecord");
				if(arraysharerecord != null) {
					List<ShareRecord> ret = new ArrayList<>();
					ShareRecord userecord = null;
					for (int i = 0; i < arraysharerecord.length(); i++) {
						userecord = toShareRecord(arraysharerecord.optJSONObject(i));
						ret.add(userecord);
					}
					is.setSharerecords(ret);
				}
			}
			
			// travelrecord is text holding a JSON array; elements convert one by one, and a failed
			// element becomes null in the list.
			if(!json.isNull("travelrecord") && !(json.optString("travelrecord").isEmpty())) {
				JSONArray jsonarray = new JSONArray(json.optString("travelrecord"));
				List<TravelRecord> ret = new ArrayList<>();
				TravelRecord travelrecord = null;
				for (int i = 0; i < jsonarray.length(); i++) {
					travelrecord = toTravelRecord(jsonarray.optJSONObject(i));
					ret.add(travelrecord);
				}
				is.setTravelrecords(ret);
			}
			
			return is;
		}
		catch(Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Always returns a MainStruct; if conversion fails partway, the keys filled so far stay and
	 * the error is only logged.
	 */
	private MainStruct toMainStruct(JSONObject contobj, Mainstructtpl mainstructtpl) {
		MainStruct content = new MainStruct();
		toMainContent(contobj,content,mainstructtpl);
		return content;
	}

	/**
	 * Walks every key of contobj and fills content in place, recursing in step through the
	 * template. A nested object is typed by the template entry's properties, and an array of
	 * objects by the entry's items properties. Arrays of other values are stored as a plain list,
	 * an empty array adds no key at all, and scalars are typed through getValue when the template
	 * has an entry for the key. An exception stops the walk but keeps what was already put.
	 */
	@SuppressWarnings("unchecked")
	private void toMainContent(JSONObject contobj, MainStruct content, Mainstructtpl mainstructtpl) {
		try {
			Map contmap = contobj.getMap();
			String[] keys = (String[])contmap.keySet().toArray(new String[0]);
			MainStruct subcont = null;
			Object obj = null;
			ArrayList<MainStruct> contlist = null;
			Mainstructtpl submainstructtpl = null;
			JSONArray array = null;
			for (int i = 0; i < keys.length; i++) {
				obj = contobj.get(keys[i]);
				if (obj instanceof JSONObject) {
					subcont =  new MainStruct();
					// The template must have an entry for this key; its properties type the keys
					// of the nested object.
					submainstructtpl = mainstructtpl.get(keys[i]).getProperties();
					toMainContent((JSONObject)obj,subcont,submainstructtpl);
					content.put(keys[i], subcont);
				}
				else if (obj instanceof JSONArray) {
					array = (JSONArray)obj;
					if(array.length()>0) {
						// Only element 0 decides whether the whole array is read as objects or as
						// plain values.
						if(array.get(0) instanceof JSONObject) {
							contlist = new ArrayList<MainStruct>();
							for (int j = 0; j < array.length(); j++) {
								subcont = new MainStruct();
								submainstructtpl = mainstructtpl.get(keys[i]).getItems().getProperties();
								toMainContent(array.getJSONObject(j),subcont, submainstructtpl);
								contlist.add(subcont);
							}
							content.put(keys[i], contlist);
						}
						else {
							// getList gives the array's plain values, stored without template
							// typing.
							content.put(keys[i], array.getList());
						}
					}
				} else {
					// With a template entry, for example type "int" and value "42", getValue
					// stores Integer 42; without one the raw value is kept and JSON null becomes a
					// Java null.
					if(mainstructtpl!=null && mainstructtpl.get(keys[i]) !=null ) {
						content.put(keys[i],getValue(mainstructtpl.get(keys[i]).getType(),obj));
					}
					else {
						if(obj!=null &&obj!=JSONObject.NULL) {
							content.put(keys[i], obj);
						}
						else {
							content.put(keys[i], null);
						}
					}
				}
			}
		}
		catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Flat counterpart of toMainContent: each top-level key is converted by its template type when
	 * the template has that key, otherwise stored exactly as get returns it, nested objects
	 * included. A JSONException keeps the keys converted so far.
	 */
	private Property toProperty(JSONObject proobj, Propertytpl propertytpl) {
		Property pro = new Property();
		try {
			Map promap = proobj.getMap();
			String[] keys = (String[])promap.keySet().toArray(new String[0]);
			for (int i = 0; i < keys.length; i++) {
				if(propertytpl != null && propertytpl.get(keys[i]) != null ) {
					pro.put(keys[i],getValue(propertytpl.get(keys[i]).getType(),proobj.get(keys[i])));
				}
				else {
					pro.put(keys[i], proobj.get(keys[i]));
				}
			}
		}
		catch (JSONException ex) {
			log.error(OriLog.logStack(ex));
		}
		return pro;
	}

	/**
	 * For {"system":{"x":["t1"]},"user":{"y":["t2","t3"]}} the result is three annotations: one
	 * for x with type SYSTEM, then two for y with type USER. A missing group contributes nothing.
	 */
	private List<Annotation> toAnnotations(JSONObject json) {
		List<Annotation> ret = new ArrayList<>();
		List<Annotation> annoSystem = transformAnno(json.optJSONObject("system"), AssignType.SYSTEM);
		List<Annotation> annoUser = transformAnno(json.optJSONObject("user"), AssignType.USER);
		ret.addAll(annoSystem);
		ret.addAll(annoUser);
		return ret;
	}

	/**
	 * Each key is the annotation text and its array lists type names; every name yields one
	 * Annotation whose name comes from AnnotationType.getTypeByName, so one text with two names
	 * gives two entries.
	 */
	@SuppressWarnings("unchecked")
	private List<Annotation> transformAnno(JSONObject json, AssignType type) {
		List<Annotation> ret = new ArrayList<>();
		if(json == null) return ret;
		Iterator<String> keys = json.keys();
		while(keys.hasNext()) {
			String text = keys.next();
			JSONArray types = json.optJSONArray(text);
			ArrayList<String> listType = types.getList();
			for (int i = 0; i < listType.size(); i++) {
				Annotation anno = new Annotation();
				anno.setName(AnnotationType.getTypeByName(listType.get(i)));
				anno.setText(text);
				anno.setType(type);
				ret.add(anno);
			}
		}
		return ret;
	}

	/**
	 * Never returns null: fields are set in order and a failure stops at that point, so a
	 * non-numeric type leaves type, relation and createtime unset on the returned relation.
	 */
	private Relation toRelation(JSONObject obj) {
		Relation relation = new Relation();
		try {
			relation.setId(obj.optString("sno"));
			relation.setSrcInfoId(obj.optString("srcinfoid"));
			relation.setTgtInfoId(obj.optString("tgtinfoid"));
			relation.setGrade(obj.optInt("degree"));
			// The type arrives as text and is parsed to an int before the lookup.
			relation.setType(RelationType.getType(Integer.parseInt(obj.optString("type"))));
			relation.setRelation(obj.optString("relations"));
			String createtime = obj.optString("createtime");
			if (null != createtime && !createtime.isEmpty()) {
				relation.setCreatetime(Utils.getSDF().parse(createtime));
			}
		}
		catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return relation;
	}

	/**
	 * Converts one raw value to the Java type named by a template type string. Empty text gives 0,
	 * 0L, 0.0 or false for the numeric and boolean types and null for datetime; a parse failure is
	 * logged and gives null; an unknown type returns data unchanged. For example ("long","12")
	 * gives 12L, ("int","") gives 0 and ("int","1.5") gives null.
	 */
	public Object getValue(String type, Object data) {
		try {
			if(data == null || data == JSONObject.NULL) {
				return null;

			}
			if (type.equals("string")||type.equals("password")) {
				return data.toString();
			}
			if (type.equals("long")) {
				if (data.toString().isEmpty()) {
					return 0L;
				}
				return Long.parseLong(data.toString());
			}
			if (type.equals("int")||type.equals("integer")) {
				if (data.toString().isEmpty()) {
					return 0;
				}
				return Integer.parseInt(data.toString());
			}
			if (type.equals("float")||type.equals("number")) {
				if (data.toString().isEmpty()) {
					return 0.0;
				}
				return Double.parseDouble(data.toString());
			}
			if (type.equals("binary")) {
				if (data instanceof byte[]) {
					return data;
				}
				return Utils.stringToBinary(data.toString());
			}
			if (type.equals("datetime")) {
				if (data instanceof Date) {
					return data;
				}
				if (data.toString().isEmpty()) return null;
				// A datetime text containing NaN is treated as no date rather than parsed.
				if(data.toString().contains("NaN")) {
					return null;
				}
				return Utils.getSDF().parse(data.toString());
			}
			if(type.equals("boolean")) {
				if(data.toString().isEmpty()) {
					return false;
				}
				// Boolean.valueOf is true only for "true" in any letter case, so text such as "1"
				// or "yes" gives false.
				return Boolean.valueOf(data.toString());
			}
		}
		catch (Exception e) {
			log.error(OriLog.logStack(e));
			return null;
		}
		return data;

	}

	/**
	 * format, path and size are required; modifydate must already be a Date object, because a
	 * string value fails the cast and the whole result becomes null.
	 */
	public UnstruData toUnstruData(JSONObject json) {
		try {
			UnstruData data = new UnstruData();
			data.setId(json.optString("sno"));
			data.setInfoId(json.optString("infoid"));
			data.setUpdateNo(json.optInt("updateno"));
			data.setModifyDate((Date)json.opt("modifydate"));
			data.setFormat(json.getString("format"));
			data.setPath(json.getString("path"));
			data.setSize(json.getLong("size"));
			return data;
		}
		catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/** 本地记录 */
	private UseRecord toUseRecord(JSONObject obj) {
		// Copies each field only when its key is present and not JSON null, otherwise keeping the
		// record's defaults; any conversion error, such as a processmark that is not a boolean or
		// a bad labeltime, makes the record null.
		try {
			UseRecord urecord = new UseRecord();
			if(!obj.isNull("id")){
				urecord.setId(obj.optString("id"));
			}
			if(!obj.isNull("dataid")){
				urecord.setDataid(obj.getString("dataid"));
			}
			if(!obj.isNull("useapp")){
				urecord.setUseapp(obj.getString("useapp"));
			}
			if(!obj.isNull("destpersonname")){
				urecord.setDestpersonname(obj.getString("destpersonname"));
			}
			if(!obj.isNull("syscall")) {
				urecord.setSyscall(SysCallType.getType(obj.getString("syscall")));
			}
			if(!obj.isNull("applyevent")) {
				urecord.setApplyevent(obj.getString("applyevent"));
			}
			if(!obj.isNull("applyproc")) {
				urecord.setApplyproc(obj.getString("applyproc"));
			}
			if(!obj.isNull("destorganization")) {
				urecord.setDestorganization(obj.getString("destorganization"));
			}
			// labeltime is parsed only when its text form is non-empty; the value's toString is
			// what gets parsed.
			if(!obj.isNull("labeltime")&&obj.opt("labeltime")!=null&&
					obj.opt("labeltime")!=JSONObject.NULL&&!obj.opt("labeltime").toString().isEmpty()) {
				urecord.setLabeltime(Utils.getSDF().parse(obj.opt("labeltime").toString()));
			}
			if(!obj.isNull("processmark")) {
				urecord.setProcessmark(obj.getBoolean("processmark"));
			}
			if(!obj.isNull("useid")){
				urecord.setUseid(obj.getString("useid"));
			}
			if(!obj.isNull("usetype")){
				urecord.setUsetype(obj.getString("usetype"));
			}
			if(!obj.isNull("useformat")){
				urecord.setUseFormat(obj.getInt("useformat"));
			}

			return urecord;
		}
		catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/** 分享记录 */
	private ShareRecord toShareRecord(JSONObject obj) {
		// Unlike the local record, personname, sharechannel, applyevent, applyproc and
		// destorganization are always set from optString, with no presence check. Any failure
		// returns null.
		try {
			ShareRecord srecord = new ShareRecord();
			if(!obj.isNull("id")){
				srecord.setId(obj.optString("id"));
			}
			if(!obj.isNull("dataid")){
				srecord.setDataid(obj.getString("dataid"));
			}
			if(obj.opt("labeltime")!=null&&obj.opt("labeltime")!=JSONObject.NULL&&!obj.opt("labeltime").toString().isEmpty()) {
				srecord.setLabeltime(Utils.getSDF().parse(obj.opt("labeltime").toString()));
			}
			srecord.setPersonname(obj.optString("personname"));
			srecord.setSharechannel(obj.optString("sharechannel"));
			if(!obj.isNull("shareformat")) {
				srecord.setShareFormat(obj.getInt("shareformat"));
			}
			srecord.setApplyevent(obj.optString("applyevent"));
			srecord.setApplyproc(obj.optString("applyproc"));
			srecord.setDestorganization(obj.optString("destorganization"));
			return srecord;
		}
		catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/** 流转记录 */
	private TravelRecord toTravelRecord(JSONObject obj) {
		// Copies present fields; archivedtime and deliverytime are parsed only when they have
		// non-empty text, and archivedstatus text maps through ArchivedType. Any failure returns
		// null.
		try {
			TravelRecord trecord = new TravelRecord();
			if(!obj.isNull("id")){
				trecord.setId(obj.optString("id"));
			}
			if(!obj.isNull("articlecode")){
				trecord.setArticlecode(obj.getString("articlecode"));
			}
			if(!obj.isNull("personname")){
				trecord.setPersonname(obj.getString("personname"));
			}
			if(!obj.isNull("emailbox")){
				trecord.setEmailbox(obj.getString("emailbox"));
			}
			if(!obj.isNull("archivedchannel")) {
				trecord.setArchivedchannel(obj.getString("archivedchannel"));
			}
			if(!obj.isNull("archivedstatus")) {
				trecord.setArchivedstatus(ArchivedType.getType(obj.getString("archivedstatus")));
			}
			if(!obj.isNull("archivedtime")&&obj.opt("archivedtime")!=JSONObject.NULL&&!obj.opt("archivedtime").toString().isEmpty()) {
				trecord.setArchivedtime(Utils.getSDF().parse(obj.opt("archivedtime").toString()));
			}
			if(!obj.isNull("deliverychannel")) {
				trecord.setDeliverychannel(obj.getString("deliverychannel"));
			}
			if(!obj.isNull("deliverytime")&&obj.opt("deliverytime")!=JSONObject.NULL&&!obj.opt("deliverytime").toString().isEmpty()) {
				trecord.setDeliverytime(Utils.getSDF().parse(obj.opt("deliverytime").toString()));
			}
			if(!obj.isNull("updatemark")) {
				trecord.setUpdatemark(obj.getBoolean("updatemark"));
			}
			return trecord;
		}
		catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/** 使用记录视图 */
	private UseRecordView toUseRecordView(JSONObject obj) {
		// Reads sno, tpid and type as ints via optInt; type maps through UserecordType and syscall
		// text through SysCallType. Every field is optional, and any exception makes the view
		// null.
		try {
			UseRecordView urecord = new UseRecordView();
			if(!obj.isNull("sno")) {
				urecord.setSno(obj.optInt("sno"));
			}
			if(!obj.isNull("tpid")) {
				urecord.setTpid(obj.optInt("tpid"));
			}
			if(!obj.isNull("dataid")) {
				urecord.setDataid(obj.optString("dataid"));
			}
			if(!obj.isNull("infoid")) {
				urecord.setInfoid(obj.optString("infoid"));
			}
			if(!obj.isNull("type")) {
				urecord.setType(UserecordType.getType(obj.optInt("type")));
			}
			if(!obj.isNull("syscall")){
				urecord.setSyscall(SysCallType.getType(obj.optString("syscall")));
			}
			if(!obj.isNull("fromperson")){
				urecord.setFromPerson(obj.optString("fromperson"));
			}
			if(!obj.isNull("fromorganization")){
				urecord.setFromOrganization(obj.optString("fromorganization"));
			}
			if(!obj.isNull("toperson")){
				urecord.setToPerson(obj.optString("toperson"));
			}
			if(!obj.isNull("toorganization")){
				urecord.setToOrganization(obj.optString("toorganization"));
			}
			if(!obj.isNull("applyevent")){
				urecord.setApplyevent(obj.optString("applyevent"));
			}
			if(!obj.isNull("applyproc")){
				urecord.setApplyproc(obj.optString("applyproc"));
			}
			if(!obj.isNull("sharechannel")){
				urecord.setSharechannel(obj.getString("sharechannel"));
			}

			if(!obj.isNull("useformat")){
				urecord.setUseFormat(obj.optInt("useformat"));
			}

			if(!obj.isNull("shareformat")){
				urecord.setShareFormat(obj.optInt("shareformat"));
			}

			if(!obj.isNull("labeltime") && obj.opt("labeltime") != null && obj.opt("labeltime") != JSONObject.NULL && !obj.opt("labeltime").toString().isEmpty()){
				urecord.setLabeltime(Utils.getSDF().parse(obj.opt("labeltime").toString()));
			}
			return urecord;
		}
		catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * createdate is parsed without the empty check used for updatedtime, so its text must parse
	 * for a non-null result. infoids is comma-separated text split into the group's id list.
	 */
	private VersionGroup toVersionGroup(JSONObject json) {
		try {
			VersionGroup group = new VersionGroup();
			group.setId(json.optString("versiongroupid"));
			group.setNodeid(json.optString("nodeid"));
			group.setGroupName(json.optString("versiongroupname"));
			group.setCreateDate(Utils.getSDF().parse(json.optString("createdate")));
			if (!json.optString("updatedtime").isEmpty()) {
				group.setUpdatedTime(Utils.getSDF().parse(json.optString("updatedtime")));
			}

			// Any present deleteflag sets the flag through DataStoreUtil.getBooleanFromInt.
			if(json.opt("deleteflag") != null) {
				group.setDelete(DataStoreUtil.getBooleanFromInt(json.optInt("deleteflag")));
			}
			if(!json.optString("infoids").isEmpty()) {
				String infoids = json.optString("infoids");
				List list = Utils.changeStringToList(infoids, ",");
				group.setInfoids(list);
			}
			return group;
		}
		catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Same rules as toVersionGroup with the serial-group keys: createdate must parse, updatedtime
	 * is optional and infoids is split on commas.
	 */
	private SerialGroup toSerialGroup(JSONObject json) {
		try {
			SerialGroup group = new SerialGroup();
			group.setId(json.optString("serialgroupid"));
			group.setNodeid(json.optString("nodeid"));
			group.setGroupName(json.optString("serialgroupname"));
			group.setCreateDate(Utils.getSDF().parse(json.optString("createdate")));
			if (!json.optString("updatedtime").isEmpty()) {
				group.setUpdatedTime(Utils.getSDF().parse(json.optString("updatedtime")));
			}

			if(json.opt("deleteflag") != null) {
				group.setDelete(DataStoreUtil.getBooleanFromInt(json.optInt("deleteflag")));
			}
			if(!json.optString("infoids").isEmpty()) {
				String infoids = json.optString("infoids");
				List list = Utils.changeStringToList(infoids, ",");
				group.setInfoids(list);
			}
			return group;
		}
		catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * sno, appid, appname and devicename are required; paramlist, when present, must be a nested
	 * JSON object and is written into the entity's existing parameter list rather than replacing
	 * it.
	 */
	private UserAppParam toUserAppParam(JSONObject json) {
		try {
			UserAppParam userAppParam = new UserAppParam();
			userAppParam.setSno(json.getString("sno"));
			userAppParam.setAppId(json.getString("appid"));
			userAppParam.setAppName(json.getString("appname"));
			userAppParam.setDeviceName(json.getString("devicename"));
			if(!json.isNull("paramlist")) {
				JSONObject paramListObj = json.getJSONObject("paramlist");
				toUserAppParamList(paramListObj,userAppParam.getParamList());
			}
			return userAppParam;
		}
		catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Copies a JSON object into the given list in place, recursing for nested objects and for
	 * arrays whose first element is an object. Other arrays become plain lists, empty arrays are
	 * dropped and scalars are stored as read. An exception stops the walk but keeps the keys
	 * already copied.
	 */
	@SuppressWarnings("unchecked")
	private void toUserAppParamList(JSONObject paramListObj,
			UserAppParamList paramList) {
		try {
			Map contmap = paramListObj.getMap();
			String[] keys = (String[])contmap.keySet().toArray(new String[0]);
			UserAppParamList subcont = null;
			Object obj = null;
			ArrayList<UserAppParamList> contlist = null;
			JSONArray array = null;
			for (int i = 0; i < keys.length; i++) {
				obj = paramListObj.get(keys[i]);
				if (obj instanceof JSONObject) {
					subcont =  new UserAppParamList();
					toUserAppParamList((JSONObject)obj,subcont);
					paramList.put(keys[i], subcont);
				}
				else if (obj instanceof JSONArray) {
					array = (JSONArray)obj;
					if(array.length()>0) {
						if(array.get(0) instanceof JSONObject) {
							contlist = new ArrayList<UserAppParamList>();
							for (int j = 0; j < array.length(); j++) {
								subcont = new UserAppParamList();
								toUserAppParamList(array.getJSONObject(j),subcont);
								contlist.add(subcont);
							}
							paramList.put(keys[i], contlist);
						}
						else {
							paramList.put(keys[i], array.getList());
						}
					}
				} else {
					paramList.put(keys[i], obj);
				}
			}
		}
		catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}

	}

	/**
	 * Appends ids to idList by splitting the text with splitString, used as a regular expression
	 * by String.split, and dropping the first character of each piece. For "[a][b]" split on "]"
	 * the pieces are "[a" and "[b", giving "a" and "b"; trailing empty pieces are dropped by
	 * split. Null, empty text and the word NULL add nothing.
	 */
	public void transIdList(String idListString, List<String> idList, String splitString) {
		if(idListString!=null&&(!idListString.isEmpty())&&(!idListString.equals("NULL"))){

			String[] idListArray = idListString.split(splitString);
			for (int i = 0; i < idListArray.length; i++) {
				// Each piece must hold at least one character, because substring(1) on an empty
				// piece throws.
				String id = idListArray[i].substring(1);
				idList.add(id);
			}
		}
	}

	/**
	 * Returns null for node id "0" and after any exception. The flags isrootnode, deleteflag,
	 * addaccesscontrol, isdisabled and isuserdefined change only for 0 or 1; other values keep the
	 * node's defaults.
	 */
	private Percnode toPercnode(JSONObject json) {
		try {
			Percnode node = new Percnode();
			node.setSno(json.optString("sno"));
			node.setId(json.optString("nodeid"));
			if(node.getId().equals("0")) { return null;}
			node.setRootId(json.optString("rootid"));
			node.setName(json.optString("nodename"));
			node.setDispName(json.optString("dispname"));
			node.setDispNo(json.optString("dispno"));
			if(!json.isNull("isrootnode")) {
				if(json.getInt("isrootnode")==0) {
					node.setIsRootNode(false);
				}
				else if(json.getInt("isrootnode")==1) {
					node.setIsRootNode(true);
				}
			}
			// parentidlist, tpidlist and childrenidlist are bracketed lists split on "]";
			// fullpathlist is split on "}" instead.
			String parentIdString = json.optString("parentidlist");
			if(parentIdString != null && !parentIdString.equals("")) {
				transIdList(parentIdString, node.getParentIdList(), "]");
			}
			String tpIdString = json.optString("tpidlist");
			if(tpIdString != null && !tpIdString.equals("")) {
				transIdList(tpIdString, node.getTpIdList(), "]");
			}
			String fullPathListString = json.optString("fullpathlist");
			if(fullPathListString != null && !fullPathListString.equals("")) {
				transIdList(fullPathListString, node.getFullPathList(), "}");
			}
			node.setComment(json.optString("comment"));
			if(!json.isNull("height")) {
				node.setHeight(json.getInt("height"));
			}
			String childrenIdString = json.optString("childrenidlist");
			if(childrenIdString != null && !childrenIdString.equals("")) {
				transIdList(childrenIdString, node.getChildrenIdList(), "]");
			}
			// nodeinfo is JSON text merged into the node's own NodeInfo map by toNodeInfo.
			if(!json.isNull("nodeinfo")) {
				String nodeInfo = json.optString("nodeinfo");
				if(nodeInfo != null & !nodeInfo.isEmpty()) {
					JSONObject nodeInfoObj = new JSONObject(nodeInfo);
					toNodeInfo(nodeInfoObj, node.getNodeInfo());
				}
			}
			node.setTemplateId(json.optString("templateid"));
			// nodetemplate is JSON text converted by toIstemplate, whose null result on failure is
			// stored as the node's template.
			if(!json.isNull("nodetemplate")) {
				String nodeTemplateString = json.optString("nodetemplate");
				if(nodeTemplateString != null && !(nodeTemplateString.isEmpty())) {
					JSONObject nodeTemplate = new JSONObject(nodeTemplateString);
					node.setIstemplate(toIstemplate(nodeTemplate));
				}
			}
			if(!json.isNull("deleteflag")) {
				if(json.getInt("deleteflag")==0) {
					node.setDeleteFlag(false);
				}
				else if(json.getInt("deleteflag")==1) {
					node.setDeleteFlag(true);
				}
			}
			if(!json.isNull("addaccesscontrol")) {
				if(json.getInt("addaccesscontrol")==0) {
					node.setAddAccessControl(false);
				}
				else if(json.getInt("addaccesscontrol")==1) {
					node.setAddAccessControl(true);
				}
			}

			node.setAddAccessControlPass(json.optString("addaccesscontrolpass"));
			node.setAdditionalInfo(json.optString("additionalinfo"));
			if(!json.isNull("isdisabled")) {
				if(json.getInt("isdisabled")==0) {
					node.setIsDisabled(false);
				}
				else if(json.getInt("isdisabled")==1) {
					node.setIsDisabled(true);
				}
			}
			if(!json.isNull("isuserdefined")) {
				if(json.getInt("isuserdefined")==0) {
					node.setIsUserDefined(false);
				}
				else if(json.getInt("isuserdefined")==1) {
					node.setIsUserDefined(true);
				}
			}
			// enablesync, createdtime and updatedtime are converted without a presence check, so
			// an absent key gets whatever DataStoreUtil yields for the default value.
			node.setEnableSync(DataStoreUtil.getBooleanFromInt(json.optInt("enablesync")));
			node.setCreatedTime(DataStoreUtil.getDateFromString(json.optString("createdtime")));
			node.setUpdatedTime(DataStoreUtil.getDateFromString(json.optString("updatedtime")));
			return node;
		}
		catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Same recursive copy as toUserAppParamList, building NodeInfo maps: nested objects and arrays
	 * of objects become NodeInfo values, other arrays become plain lists and empty arrays are
	 * skipped.
	 */
	@SuppressWarnings("unchecked")
	private void toNodeInfo(JSONObject nodeInfoObj, NodeInfo nodeInfo) {
		try {
			Map contmap = nodeInfoObj.getMap();
			String[] keys = (String[])contmap.keySet().toArray(new String[0]);
			NodeInfo subcont = null;
			Object obj = null;
			ArrayList<NodeInfo> contlist = null;
			JSONArray array = null;
			for (int i = 0; i < keys.length; i++) {
				obj = nodeInfoObj.get(keys[i]);
				if (obj instanceof JSONObject) {
					subcont =  new NodeInfo();
					toNodeInfo((JSONObject)obj,subcont);
					nodeInfo.put(keys[i], subcont);
				}
				else if (obj instanceof JSONArray) {
					array = (JSONArray)obj;
					if(array.length()>0) {
						if(array.get(0) instanceof JSONObject) {
							contlist = new ArrayList<NodeInfo>();
							for (int j = 0; j < array.length(); j++) {
								subcont = new NodeInfo();
								toNodeInfo(array.getJSONObject(j),subcont);
								contlist.add(subcont);
							}
							nodeInfo.put(keys[i], contlist);
						}
						else {
							nodeInfo.put(keys[i], array.getList());
						}
					}
				} else {
					nodeInfo.put(keys[i], obj);
				}
			}
		}
		catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}

	/**
	 * sno, templateid, templatename, enablenodelist and disablenodelist are read with getString,
	 * so a missing one makes the result null; the node lists use the "]" split of transIdList.
	 */
	private PipStrucTemplates toPipStrucTemplates(JSONObject json) {
		try {
			PipStrucTemplates pipSTp = new PipStrucTemplates();
			pipSTp.setSno(json.getString("sno"));
			pipSTp.setId(json.getString("templateid"));
			pipSTp.setName(json.getString("templatename"));
			if(!json.isNull("condition")) {
				pipSTp.setCondition(json.getString("condition"));
			}
			String enableNodeListString = json.getString("enablenodelist");
			if(enableNodeListString != null && !(enableNodeListString.equals(""))) {
				transIdList(enableNodeListString, pipSTp.getEnableNodeList(), "]");
			}
			String disableNodeListString = json.getString("disablenodelist");
			if(disableNodeListString != null && !(disableNodeListString.equals(""))) {
				transIdList(disableNodeListString, pipSTp.getDisableNodeList(), "]");
			}
			if(!json.isNull("comment")) {
				pipSTp.setDesc(json.getString("comment"));
			}
			return pipSTp;
		}
		catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * template is JSON text whose enable entry is itself JSON text; only the keys of that inner
	 * object matter, each mapped through EnableType.getEnableTypeByName, with names that find no
	 * type dropped. When template is present the enable list is always set, possibly empty.
	 */
	private Istemplate toIstemplate(JSONObject json) {
		try {
			Istemplate istpl = new Istemplate();
			istpl.setId(json.optString("templateid"));
			istpl.setName(json.optString("templatename"));
			istpl.setNodeidlist(json.optString("nodeidlist"));
			if (!json.isNull("template")) {
				String enableStr = new JSONObject(json.optString("template")).optString("enable");
				List<EnableType> listEnable = new ArrayList<>();
				if(!enableStr.isEmpty()) {
					JSONObject jsonEnable = new JSONObject(enableStr);
					if(jsonEnable.length() > 0) {
						Set<String> keySet = jsonEnable.getMap().keySet();
						for (String key : keySet) {
							if(EnableType.getEnableTypeByName(key)!= null) {
								listEnable.add(EnableType.getEnableTypeByName(key));
							}
						}
					}
				}

				istpl.setEnableTypes(listEnable);
			}

			return istpl;
		}
		catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Builds a template from an object whose every value must be a JSON object describing one
	 * field; a value of another kind fails the cast and the whole template becomes null. Mutually
	 * recursive with toMainstructtplVal for nested object and array fields.
	 */
	@SuppressWarnings("unchecked")
	private Mainstructtpl toMainstructtpl(JSONObject json){
		Mainstructtpl mstpl = new Mainstructtpl();
		try {
			Map<String, Object> map = json.getMap();
			Set<Entry<String, Object>> entrySet = map.entrySet();
			Entry<String, Object> next = null;
			Iterator<Entry<String, Object>> iterator = entrySet.iterator();
			while(iterator.hasNext()) {
				next = iterator.next();
				if(next == null) {
					continue;
				}
				// The key becomes the field name and the value's type decides whether properties
				// or items are followed.
				mstpl.put(next.getKey(),toMainstructtplVal((JSONObject)next.getValue()));
			}
			return mstpl;
		}
		catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * An object field carries its sub-template in properties and an array field its element
	 * description in items, each converted recursively;
	 * {"type":"array","items":{"type":"object","properties":{...}}} gives items with properties,
	 * the shape toMainContent reads through getItems().getProperties().
	 */
	private MainstructtplVal toMainstructtplVal(JSONObject json) {
		MainstructtplVal msSub = new MainstructtplVal();
		String type = json.optString("type");
		if(type.equals("object")) {
			msSub.setProperties(toMainstructtpl(json.optJSONObject("properties")));
		}
		else if(type.equals("array")) {
			msSub.setItems(toMainstructtplVal(json.optJSONObject("items")));
		}

		msSub.setType(type);
		msSub.setPath(json.optString("path"));
		msSub.setTitle(json.optString("title"));
		msSub.setValidation(json.optString("validation"));
		msSub.setValue(json.optString("value"));
		msSub.setProperty(json.optBoolean("property"));
		msSub.setReadonly(json.optBoolean("readonly"));
		msSub.setAnnotation(json.optString("annotation"));
		return msSub;
	}

	/**
	 * Flat template: each value must be a JSON object and becomes one PropertytplVal keyed by its
	 * field name; no nesting is followed.
	 */
	@SuppressWarnings("unchecked")
	private Propertytpl toPropertytpl(JSONObject json) {
		Propertytpl mstpl = new Propertytpl();
		try {
			Map<String, Object> map = json.getMap();
			Set<Entry<String, Object>> entrySet = map.entrySet();
			Entry<String, Object> next = null;
			Iterator<Entry<String, Object>> iterator = entrySet.iterator();
			while(iterator.hasNext()) {
				next = iterator.next();
				if(next == null) {
					continue;
				}
				mstpl.put(next.getKey(),toPropertytplVal(next.getKey(),(JSONObject)next.getValue()));
			}
			return mstpl;
		}
		catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Stores the key inside the value as well as in the template map, so the value can be used on
	 * its own.
	 */
	private PropertytplVal toPropertytplVal(String key,JSONObject json) {
		PropertytplVal msSub = new PropertytplVal();
		String type = json.optString("type");
		msSub.setKey(key);
		msSub.setType(type);
		msSub.setPath(json.optString("path"));
		msSub.setTitle(json.optString("title"));
		msSub.setValidation(json.optString("validation"));
		msSub.setValue(json.optString("value"));
		msSub.setAnnotation(json.optString("annotation"));
		msSub.setSemantic(json.optString("semantic"));
		return msSub;
	}

	/**
	 * Each value must be a JSON object converted to a RecordtplVal; the share and travel record
	 * templates below use the same reading.
	 */
	@SuppressWarnings("unchecked")
	private Userecordtpl toUserecordtpl(JSONObject json) {
		Userecordtpl mstpl = new Userecordtpl();
		try {
			Map<String, Object> map = json.getMap();
			Set<Entry<String, Object>> entrySet = map.entrySet();
			Entry<String, Object> next = null;
			Iterator<Entry<String, Object>> iterator = entrySet.iterator();
			while(iterator.hasNext()) {
				next = iterator.next();
				if(next == null) {
					continue;
				}
				mstpl.put(next.getKey(),toRecordtplVal((JSONObject)next.getValue()));
			}
			return mstpl;
		}
		catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Same shape as toUserecordtpl, filling a Sharerecordtpl.
	 */
	@SuppressWarnings("unchecked")
	private Sharerecordtpl toSharerecordtpl(JSONObject json) {
		Sharerecordtpl mstpl = new Sharerecordtpl();
		try {
			Map<String, Object> map = json.getMap();
			Set<Entry<String, Object>> entrySet = map.entrySet();
			Entry<String, Object> next = null;
			Iterator<Entry<String, Object>> iterator = entrySet.iterator();
			while(iterator.hasNext()) {
				next = iterator.next();
				if(next == null) {
					continue;
				}
				mstpl.put(next.getKey(),toRecordtplVal((JSONObject)next.getValue()));
			}
			return mstpl;
		}
		catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Same shape as toUserecordtpl, filling a Travelrecordtpl.
	 */
	@SuppressWarnings("unchecked")
	private Travelrecordtpl toTravelrecordtpl(JSONObject json) {
		Travelrecordtpl mstpl = new Travelrecordtpl();
		try {
			Map<String, Object> map = json.getMap();
			Set<Entry<String, Object>> entrySet = map.entrySet();
			Entry<String, Object> next = null;
			Iterator<Entry<String, Object>> iterator = entrySet.iterator();
			while(iterator.hasNext()) {
				next = iterator.next();
				if(next == null) {
					continue;
				}
				mstpl.put(next.getKey(),toRecordtplVal((JSONObject)next.getValue()));
			}
			return mstpl;
		}
		catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Copies the five descriptive fields as text with no type checking.
	 */
	private RecordtplVal toRecordtplVal(JSONObject json) {
		RecordtplVal msSub = new RecordtplVal();
		String type = json.optString("type");
		msSub.setType(type);
		msSub.setReference(json.optString("reference"));
		msSub.setTitle(json.optString("title"));
		msSub.setDescription(json.optString("description"));
		msSub.setValue(json.optString("value"));
		return msSub;
	}

	/**
	 * Has no exception handling; name is looked up by text through AnnotationType and type by int
	 * code through AssignType.
	 */
	private GlobalAnnotation toGlobalAnnotation(JSONObject json) {
		GlobalAnnotation globalAnno = new GlobalAnnotation();
		globalAnno.setId(json.optString("sno"));
		globalAnno.setIsid(json.optString("infoid"));
		globalAnno.setVal(json.optString("val"));
		globalAnno.setName(AnnotationType.getTypeByName(json.optString("name")));
		globalAnno.setType(AssignType.getType(json.optInt("type")));
		globalAnno.setTpid(json.optString("tpid"));
		return globalAnno;
	}

	/* 关联字词 */
	private AssociationWord toAssociationWord(JSONObject json){
		// val takes precedence; localtitle is used only when val is absent or JSON null, and
		// resultcount is read as a double.
		AssociationWord word = new AssociationWord();
		word.setId(json.optString("sno"));
		if(!json.isNull("val")) {
			word.setVal(json.optString("val"));
		}
		else if(!json.isNull("localtitle")) {
			word.setVal(json.optString("localtitle"));
		}
		word.setCount(json.optDouble("resultcount"));
		return word;
	}

	/** 概念 */
	private Concept toConcept(JSONObject json){
		// All five fields are copied as text from optString, and none is required.
		Concept concept = new Concept();
		concept.setId(json.optString("sno"));
		concept.setNodeid(json.optString("nodeid"));
		concept.setMain(json.optString("main"));
		concept.setSub(json.optString("sub"));
		concept.setComment(json.optString("comment"));
		return concept;
	}

	/**
	 * Copies the field description as text; fieldvalue stays text whatever fieldtype names.
	 */
	private ISInitFieldValue toISInitFieldValue(JSONObject json){
		ISInitFieldValue value = new ISInitFieldValue();
		value.setSno(json.optString("sno"));
		value.setId(json.optString("id"));
		value.setNodeid(json.optString("nodeid"));
		value.setFieldname(json.optString("fieldname"));
		value.setFieldtype(json.optString("fieldtype"));
		value.setFieldvalue(json.optString("fieldvalue"));
		return value;
	}

	/**
	 * infotype maps by its int code, init and read turn ints into booleans, and exetime is set
	 * only when its text is non-empty; the version code comes from the key version_code.
	 */
	private InitInfoRecord toInitInfoRecord(JSONObject json){
		InitInfoRecord value = new InitInfoRecord();
		value.setSno(json.optInt("sno"));
		value.setId(json.optString("id"));
		value.setNodeid(json.optString("nodeid"));
		value.setLocaltitle(json.optString("localtitle"));
		value.setGroupname(json.optString("groupname"));
		value.setInfotype(InfoType.getInfoTypeByCode(json.optInt("infotype")));
		value.setSerialno(json.optInt("serialno"));
		value.setVersionname(json.optString("versionname"));
		value.setInfoid(json.optString("infoid"));
		value.setVersionCode(json.optString("version_code"));
		value.setInit(DataStoreUtil.getBooleanFromInt(json.optInt("init")));
		value.setRead(DataStoreUtil.getBooleanFromInt(json.optInt("read")));

		if(!json.optString("exetime").isEmpty()) {
			value.setExetime(DataStoreUtil.getDateFromString(json.optString("exetime")));
		}
		value.setVersionGroupId(json.optString("versiongroupid"));
		value.setSerialGroupId(json.optString("serialgroupid"));
		return value;
	}

	/**
	 * opertype, openapp and menutype map int codes through the nested lookups of
	 * GlobalNewInfoMenu, isregular becomes a boolean, and latestusetime is set only when its text
	 * is non-empty.
	 */
	private GlobalNewInfoMenu toGlobalNewInfoMenu(JSONObject json){
		GlobalNewInfoMenu value = new GlobalNewInfoMenu();
		value.setId(json.optInt("id"));
		value.setNodeid(json.optString("nodeid"));
		value.setShowname(json.optString("showname"));
		value.setOpertype(GlobalNewInfoMenu.OperType.getTypeByCode(json.optInt("opertype")));
		value.setOpenapp(GlobalNewInfoMenu.OpenApp.getTypeByCode(json.optInt("openapp")));
		value.setMenutype(GlobalNewInfoMenu.MenuType.getTypeByCode(json.optInt("menutype")));
		value.setFiletype(json.optString("filetype"));
		value.setRegular(DataStoreUtil.getBooleanFromInt(json.optInt("isregular")));
		value.setDefaultsortno(json.optInt("defaultsortno"));
		value.setSortno(json.optInt("sortno"));
		value.setUsagecount(json.optInt("usagecount"));

		if(!json.optString("latestusetime").isEmpty()) {
			value.setLatestusetime(DataStoreUtil.getDateFromString(json.optString("latestusetime")));
		}

		return value;
	}

	/**
	 * datatype and status map int codes through DataTypeEnum and DeleteStatusEnum; deletetime is
	 * set only when its text is non-empty, and the remaining fields copy as text or int.
	 */
	private DeleteRecord toDeleteRecord(JSONObject json){
		DeleteRecord value = new DeleteRecord();
		value.setSno(json.optInt("sno"));
		value.setDataid(json.optString("dataid"));
		value.setDatatype(DataTypeEnum.getByValue(json.optInt("datatype")));
		value.setStatus(DeleteStatusEnum.getByValue(json.optInt("status")));
		if(!json.optString("deletetime").isEmpty()) {
			value.setDeletetime(DataStoreUtil.getDateFromString(json.optString("deletetime")));
		}

		value.setFullpathlist(json.optString("fullpathlist"));
		value.setInhertitlename(json.optString("inhertitlename"));
		value.setInfocatname(json.optString("infocatname"));
		value.setOperid(json.optString("operid"));
		value.setGroupid(json.optString("groupid"));
		value.setVersionname(json.optString("versionname"));
		value.setSortno(json.optInt("sortno"));
		value.setTemplateid(json.optString("templateid"));

		return value;
	}

}
