/*
 * Forwards the info-snippet editor's requests to backend bus services and hands back typed
 * results. Most methods copy their arguments into a JSONObject under fixed keys, call
 * Service.execute with a named operation of OriExplorerService, OriContactsService or
 * OriChannelService, and cast the reply; they catch any exception, log it and return null, false
 * or an empty value. The composite methods (moveInfoSnippet, saveasInfoSnippet,
 * upgradeInfoSnippet, createSerialnoInfo, loadSerialnoInfo) build a fresh entity with
 * initInfoSnippet, copy fields into it through OISEditorTool, and some then persist it with
 * createInfoSnippet. The only shared state is the static logger.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.event.ContactsListener;
import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.Concept;
import com.dordenia.app.explorer.data.entity.ExplorerShortcut;
import com.dordenia.app.explorer.data.entity.GlobalAnnotation;
import com.dordenia.app.explorer.data.entity.ISInitFieldValue;
import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsFileResolverData;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.NodeConfig;
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Person;
import com.dordenia.app.explorer.data.entity.PipStrucTemplates;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.ThumbImage;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Propertytpl;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.data.overtp.ToolImportSetting;
import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.data.sys.TaskData;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.widget.basic.element.ListViewPage;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * OISEditor Processor
 */
public class OISEditorProcessor {
	/**
	 * Shared by most catch blocks to log the full stack; a few methods instead look up a logger on
	 * each failure and record only the exception message.
	 */
	private static final Logger		logger				= OriLog.getLogger( OISEditorProcessor.class.getName() );

	/**
	 * getPercNode
	 * 返回路径节点的相关信息
	 * 
	 * @param String 查询用的时间组ID
	 * @param String 查询用的路径节点ID
	 * @param boolean 是否包含已删除节点
	 * @param boolean 是否包含已禁用节点
	 * 
	 * @return Percnode 返回的对应时间组中的节点信息
	 */
	public static Percnode getPercNode(String tpid, String nodeid, boolean containsDeleted, boolean containsDisabled)
	{
		// Only a Percnode reply is returned; anything else becomes null, and so does a service
		// failure.
		Percnode ret;
		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "tpid", tpid );
			Info.put( "nodeid", nodeid );
			Info.put( "containsDeleted", containsDeleted );
			Info.put( "containsDisabled", containsDisabled );
			Object result = Service.execute( "OriExplorerService.getPercNode", Info, true );
			// The instanceof test turns a reply of any other type into null, so callers get null
			// instead of a ClassCastException later on.
			if(result == null || !(result instanceof Percnode) ) {
				return null;
			}
			ret = (Percnode) result;
			return ret;
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
		return null;
	}

	/**
	 * getDefaultPercPath
	 * 
	 * @return String 默认路径 
	 */
	public static String getDefaultPercPath()
	{
		try
		{
			JSONObject Info = new JSONObject();
			// Sends an empty payload; the service takes no arguments for this operation.
			Object OBJ = Service.execute( "OriExplorerService.getDefaultPercPath", Info, true );
			// A non-String reply throws ClassCastException here, which the catch turns into a null
			// result, the same as a service failure.
			String ret = (String) OBJ;
			return ret;
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
		return null;
	}
	
	/**
	 * getInfoSnippetFormat
	 * Get iistemplate by personal nodeid
	 * 
	 * @param String 要获取信息栅格模板的路径节点ID
	 * 
	 * @return Istemplate 获得该节点的信息栅格模板
	 */
	public static Istemplate getInfoSnippetFormat(String percpath)
	{
		try
		{
			JSONObject Info = new JSONObject();
			// The node is addressed under the key "nodeid" even though the parameter is named
			// percpath.
			Info.put( "nodeid", percpath );
			Object ret = Service.execute( "OriExplorerService.getInfoSnippetFormat", Info, true );
			if(ret == null) {
				return null;
			}		
			return (Istemplate) ret;
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
		return null;
	}
	
	/**
	 * getInfoSnippetFormatByTemplateId
	 * Get istemplate by templateId
	 * 
	 * @param String istemplate的ID
	 * 
	 * @return Istemplate 返回结果信息栅格模板
	 */
	public static Istemplate getInfoSnippetFormatByTemplateId(String templateid)
	{
		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "templateid", templateid );
			// The reply is cast straight to Istemplate, so a reply of another type ends up as a
			// logged exception and a null result.
			Object ret = Service.execute( "OriExplorerService.getInfoSnippetFormatByTemplateId", Info, true );
			if(ret == null) {
				return null;
			}		
			return (Istemplate) ret;
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
		return null;
	}

	/**
	 * getConcepts
	 * 获取和本节点相关的概念
	 * 
	 * @param String 节点id
	 * 
	 * @return List<Concept> 返回概念的列表
	 */
	@SuppressWarnings( "unchecked" )
	public static List<Concept> getConcepts(String nodeid)
	{
		List<Concept> ret;

		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "nodeid", nodeid );
			Object retobj = Service.execute( "OriExplorerService.getConcepts", Info, true );
			if(retobj == null) {
				return null;
			}
			// The reply must be a JSONArray; any other type throws here and the method returns
			// null.
			JSONArray retArray = (JSONArray) retobj;
			// getList gives a raw list, which is why the unchecked warning is suppressed; element
			// types are not checked here and a mismatch only shows when the caller reads an
			// element.
			ret = retArray.getList();
			return ret;
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
		return null;

	}
	
	/**
	 * loadTemplateResource
	 * 
	 * @param String 要加载的信栅模板ID
	 * @param String 要加载的资源文件的路径
	 * 
	 * @return boolean 加载的成功失败
	 */
	public static boolean loadTemplateResource(String templateid,String filepath)
	{
		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "templateid", templateid );
			Info.put( "filepath", filepath );
			Object retobj = Service.execute( "OriExplorerService.loadTemplateResource", Info, true );
			// Auto-unboxing: a null reply throws NullPointerException on return, which the catch
			// turns into false, so false means both a failed load and no answer.
			Boolean ret = (Boolean) retobj;
			return ret;
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
		return false;
	}

	/**
	 * getInfoSnippet
	 * 获取信息栅格内容
	 * 
	 * @param String 要获取的信息栅格id
	 * @param String 要获取的信息栅格的时间组id
	 * @param boolean 是否加载非结构数据的内容
	 * 
	 * @return InfoSnippet 返回查询到的信息栅格
	 */
	public static InfoSnippet getInfoSnippet(String id, String tpid,boolean loadUnstruc)
	{
		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "isid", id );
			Info.put( "tpid", tpid );
			// When loadunstruc is false the caller asks the service to skip the unstructured
			// content; moveInfoSnippet and the serial methods use false.
			Info.put( "loadunstruc", loadUnstruc );
			Object obj = Service.execute( "OriExplorerService.getInfoSnippet", Info, true );
			// A null reply casts to null without error, so a missing snippet and a failed call
			// both yield null.
			return (InfoSnippet) obj;
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
		return null;
	}

	/**
	 * getIsRelations
	 * 获取信息栅格的信息栅格关系属性列表
	 * 
	 * @param String 信息栅格id
	 * 
	 * @return List<Relation> 返回的信息栅格关系属性列表
	 */
	@SuppressWarnings( "unchecked" )
	public static List<Relation> getIsRelations(String id)
	{
		try
		{
			JSONObject Info = new JSONObject();

			Info.put( "isid", id );
			Object obj = Service.execute( "OriExplorerService.getIsRelations", Info, true );
			if(obj == null) {
				return null;
			}
			JSONArray  rets = (JSONArray) obj;
			// Same JSONArray contract as getConcepts: null reply gives null, a non-array reply is
			// logged and gives null.
			List<Relation> retRelations = rets.getList();
			return retRelations;
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
		return null;
	}

	/**
	 * saveUnstruData
	 * 保存指定格式的非结构数据
	 * 
	 * @param UnstruData 要保存的非结构数据
	 * 
	 * @return boolean 保存成功失败
	 */
	public static boolean saveUnstruData(UnstruData data)
	{

		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "data", data );
			Object obj = Service.execute( "OriExplorerService.saveUnstruData", Info, true );
			// A null Boolean reply fails while unboxing and is reported as false.
			return (Boolean) obj;
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
		return false;
	}

	/**
	 * loadUnstruData
	 * 读取所选格式的非结构化内容并显示
	 * 
	 * @param String 待读取的信息栅格id
	 * @param String 要加载的文件路径
	 * @param String 时间组ID
	 * 
	 * @return boolean 
	 */
	public static boolean loadUnstruData(String infoid, String filename, String tpid)
	{
		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "infoid", infoid );
			Info.put( "filename", filename );
			Info.put( "tpid", tpid );
			// filename and tpid are passed as given; the method only reports the service's
			// Boolean, with false on any failure.
			Object obj = Service.execute( "OriExplorerService.loadUnstruData", Info, true );
			return (Boolean) obj;
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
		return false;
	}

	/**
	 * deleteUnstruData
	 * 删除非结构化数据
	 * 
	 * @param String 待删除非结构数据的信息栅格id
	 * 
	 * @return boolean 成功删除与否
	 */
	public static boolean deleteUnstruData(String infoid)
	{
		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "isid", infoid );
			Object obj = Service.execute( "OriExplorerService.deleteUnstruData", Info, true );
			// The parameter infoid is sent under the key "isid", matching the other snippet-id
			// operations.
			return (Boolean) obj;
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
		return false;
	}
	
	/**
	 * initInfoSnippet
	 * 初始化信息栅格实体
	 * 
	 * @param String 所选目录
	 * 
	 * @return InfoSnippet 新信息栅格实体
	 */
	public static InfoSnippet initInfoSnippet(String path)
	{
		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "nodeid", path );
			// The returned entity has no stored id yet; the composite methods below fill it and
			// some pass it to createInfoSnippet to store it.
			Object Obj = Service.execute( "OriExplorerService.initInfoSnippet", Info, true );
			InfoSnippet ret = (InfoSnippet) Obj;
			return ret;
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
		return null;
	}
	
	/**
	 * createInfoSnippet
	 * 信息栅格入库 
	 * 
	 * @param InfoSnippet 要入库的信息栅格实体
	 * 
	 * @return String 是否创建成功
	 */
	public static String createInfoSnippet(InfoSnippet info)
	{
		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "infosnippet", info );
			// The service's reply is taken as the result string, per the javadoc the outcome of
			// storing the snippet.
			Object Obj = Service.execute( "OriExplorerService.createInfoSnippet", Info, true );
			String ret = (String) Obj;
			return ret;
		} catch (Exception e)
		{
		    // Only the exception message is logged here, not the stack, unlike the shared logger
		    // calls elsewhere.
		    OriLog.getLogger(OISEditorProcessor.class).error(e.getMessage());
		}
		return null;
	}
	
	/**
	 * createInfoSnippetBatch
	 * 批量信息栅格入库 
	 * 
	 * @param infos 要入库的信息栅格实体列表
	 * 
	 * @return List<String> 创建成功的信息栅格ID列表
	 */
	@SuppressWarnings( "unchecked" )
	public static List<String> createInfoSnippetBatch(List<InfoSnippet> infos)
	{
		try
		{
			JSONObject Info = new JSONObject();
			// The whole list goes to the service in one call, and the reply is read as the list of
			// created ids.
			Info.put( "infosnippets", infos );
			Object execute = Service.execute( "OriExplorerService.createInfoSnippetBatch", Info, true );
			if(execute == null) {
				return null;
			}
			JSONArray arr = (JSONArray) execute;
			List<String> ret = arr.getList();
			return ret;
		} catch (Exception e)
		{
		    OriLog.getLogger(OISEditorProcessor.class).error(e.getMessage());
		}
		return null;
	}
	
	/**
	 * selectInfoFromCache
	 * 查询指定目录下有特定title的信息栅格 
	 * 
	 * @param nodeid 节点id
	 * @param localtitle 待查询的title
	 * 
	 * @return List<InfoSelect> 符合所写title的信息栅格 对应列表（用于判断是否重复）
	 */
	@SuppressWarnings( "unchecked" )
	public static List<InfoSelect> selectInfoFromCache(String nodeid,String localtitle)
	{
		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "nodeid", nodeid );
			Info.put( "localtitle", localtitle );
			// Looks up snippets in the node whose local title matches, so a caller can see whether
			// a title is already taken before saving.
			Object execute = Service.execute( "OriExplorerService.selectInfoFromCache", Info, true );
			if(execute == null) {
				return null;
			}
			JSONArray arr = (JSONArray) execute;
			List<InfoSelect> ret = (List<InfoSelect>) arr.getList();
			return ret;
		} catch (Exception e)
		{
		    OriLog.getLogger(OISEditorProcessor.class).error(e.getMessage());
		}
		return null;
	}
	
	/**
	 * createSerialGroup
	 * 创建串月信息归属组
	 * 
	 * @param group 串月信息归属组实体
	 * 
	 * @return String 创建成功组ID
	 */
	public static String createSerialGroup(SerialGroup group)
	{
		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "group", group );
			Object Obj = Service.execute( "OriExplorerService.createSerialGroup", Info, true );
			// A non-String reply is logged as an exception and the method returns null.
			String ret = (String) Obj;
			return ret;
		} catch (Exception e)
		{
		    OriLog.getLogger(OISEditorProcessor.class).error(e.getMessage());
		}
		return null;
	}
	
	/**
	 * updateSerialGroup
	 * 更新串月信息归属组
	 * 
	 * @param group 串月信息归属组实体
	 * 
	 * @return boolean 是否更新成功
	 */
	public static boolean updateSerialGroup(SerialGroup group)
	{
		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "group", group );
			Object Obj = Service.execute( "OriExplorerService.updateSerialGroup", Info, true );
			// A null reply throws while unboxing on return and the caller receives false.
			Boolean ret = (Boolean) Obj;
			return ret;
		} catch (Exception e)
		{
		    OriLog.getLogger(OISEditorProcessor.class).error(e.getMessage());
		}
		return false;
	}
	
	/**
	 * deleteSerialGroup
	 * 删除串月信息归属组
	 * 
	 * @param groupid 串月信息归属组id
	 * 
	 * @return boolean 是否删除成功
	 */
	public static boolean deleteSerialGroup(String groupid)
	{
		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "groupid", groupid );
			Object Obj = Service.execute( "OriExplorerService.deleteSerialGroup", Info, true );
			// Unboxing into a primitive: a null reply throws NullPointerException, which the catch
			// reports as false.
			boolean ret = (Boolean) Obj;
			return ret;
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
		return false;
	}
	
	/**
	 * getSerialGroup
	 * 查询串月信息归属组
	 * 
	 * @param groupid 串月信息归属组id
	 * 
	 * @return SerialGroup 查询得到的信息归属组
	 */
	public static SerialGroup getSerialGroup(String groupid)
	{
		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "groupid", groupid );
			Object Obj = Service.execute( "OriExplorerService.getSerialGroup", Info, true );
			// A null reply casts to null, so an unknown group id returns null without being
			// logged.
			SerialGroup ret = (SerialGroup) Obj;
			return ret;
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
		return null;
	}

	/**
	 * createVersionGroup
	 * 创建版本信息归属组
	 * 
	 * @param group 版本信息归属组实体
	 * 
	 * @return String 创建成功的组id
	 */
	public static String createVersionGroup(VersionGroup group)
	{
		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "group", group );
			Object Obj = Service.execute( "OriExplorerService.createVersionGroup", Info, true );
			// The created group's id is read from the reply; failure gives null.
			String ret = (String) Obj;
			return ret;
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
		return null;
	}
	
	/**
	 * updateVersionGroup
	 * 更新版本信息归属组
	 * 
	 * @param group 版本信息归属组实体
	 * 
	 * @return boolean 是否更新成功
	 */
	public static boolean updateVersionGroup(VersionGroup group)
	{
		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "group", group );
			Object Obj = Service.execute( "OriExplorerService.updateVersionGroup", Info, true );
			// Same unboxing rule as updateSerialGroup: no reply means false.
			Boolean ret = (Boolean) Obj;
			return ret;
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
		return false;
	}
	
	/**
	 * deleteVersionGroup
	 * 删除版本信息归属组
	 * 
	 * @param groupid 版本信息归属组实体id
	 * 
	 * @return boolean 是否删除成功
	 */
	public static boolean deleteVersionGroup(String groupid)
	{
		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "groupid", groupid );
			Object Obj = Service.execute( "OriExplorerService.deleteVersionGroup", Info, true );
			// Null or non-Boolean replies end in the catch and yield false.
			boolean ret = (Boolean) Obj;
			return ret;
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
		return false;
	}
	
	/**
	 * getVersionGroup
	 * 查询版本信息归属组
	 * 
	 * @param groupid 版本信息归属组id
	 * 
	 * @return VersionGroup 查询的信息
	 */
	public static VersionGroup getVersionGroup(String groupid)
	{
		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "groupid", groupid );
			Object Obj = Service.execute( "OriExplorerService.getVersionGroup", Info, true );
			// Returns whatever VersionGroup the service yields; null on failure or no match.
			VersionGroup ret = (VersionGroup) Obj;
			return ret;
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
		return null;
	}

	/**
	 * updateInfoSnippet
	 * IS入库 
	 * 
	 * @param InfoSnnippet 信息栅格实体
	 * 
	 * @return String 是否入库成功
	 */
	public static String updateInfoSnippet(InfoSnippet info)
	{
		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "infosnippet", info );
			Object Obj = Service.execute( "OriExplorerService.updateInfoSnippet", Info, true );
			// Called by the serial methods to write back the source snippet after its serial
			// number is reset to zero.
			String ret = (String) Obj;
			return ret;
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
		return null;
	}
	
	/**
	 * updateIsTravelRecord
	 * 读取信息栅格更新漫游记录 
	 * 
	 * @param String 信息栅格id
	 * 
	 * @return boolean 是否入库成功
	 */
	public static boolean updateIsTravelRecord(String isid)
	{
		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "isid", isid );
			Object Obj = Service.execute( "OriExplorerService.updateIsTravelRecord", Info, true );
			// A null reply becomes false through the failed unboxing.
			boolean ret = (Boolean) Obj;
			return ret;
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
		return false;
	}
	
	/**
	 * deleteInfoSnippet 删除信息栅格实体
	 * 
	 * @param String 信息栅格id
	 * @param boolean 是否为保留数据库记录实体删除
	 * 
	 * @return boolean 
	 */
	public static boolean deleteInfoSnippet(String isid,boolean isTrueDel)
	{
		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "isid", isid );
			// The flag passes through unchanged; the service decides between removing the record
			// and keeping it.
			Info.put( "isTrueDel", isTrueDel );
			Object Obj = Service.execute( "OriExplorerService.deleteInfoSnippet", Info, true );
			boolean ret = (Boolean) Obj;
			return ret;
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
		return false;
	}
	
	/**
	 * deleteInfoSnippet 删除信息栅格实体
	 * 
	 * @param String 信息栅格id
	 * @param String 事件来源
	 * @param boolean 是否为保留数据库记录实体删除
	 * 
	 * @return boolean 
	 */
	public static boolean deleteInfoSnippet(String isid,String source,boolean isTrueDel)
	{
		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "isid", isid );
			// Same service operation as the two-argument overload, with the caller's event source
			// added under "ExplorerEventSource".
			Info.put( "ExplorerEventSource", source );
			Info.put( "isTrueDel", isTrueDel );
			Object Obj = Service.execute( "OriExplorerService.deleteInfoSnippet", Info, true );
			boolean ret = (Boolean) Obj;
			return ret;
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
		return false;
	}

	
	/**
	 * addPercNode
	 * 添加路径节点
	 * 
	 * @param node 要添加的节点实体
	 */
	public static void addPercNode(Percnode node)
	{
		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "Percnode", node );
			// The Boolean reply is unboxed but not returned, so a null reply surfaces only as a
			// logged NullPointerException and the caller gets no success signal.
			boolean ret = (Boolean) Service.execute( "OriExplorerService.addPercNode", Info, true );
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
	}
	
	/**
	 * deletePercNode
	 * 删除路径节点
	 * 
	 * @param nodeid 要删除的节点id
	 */
	public static void deletePercNode(String nodeid)
	{
		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "nodeid", nodeid );
			// As with addPercNode, the outcome is only visible in the log.
			boolean ret = (Boolean) Service.execute( "OriExplorerService.deletePercNode", Info, true );
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
	}

	/**
	 * updatePercNode
	 * 更新路径节点
	 * 
	 * @param node 要更新的路径节点实体
	 */
	public static void updatePercNode(Percnode node)
	{
		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "Percnode", node );
			// The whole Percnode is sent under the key "Percnode"; the reply is checked only by
			// unboxing.
			boolean ret = (Boolean) Service.execute( "OriExplorerService.updatePercNode", Info, true );
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
	}

	/**
	 * updateNodeDispName
	 * 
	 * @param condition 附加条件
	 * @param dispName 目录名
	 * 
	 * @return boolean
	 */
	public static boolean updateNodeDispName(String condition, String dispName)
	{
		try
		{
			JSONObject Info = new JSONObject();
			Info.put( "condition", condition );
			Info.put( "dispName", dispName );
			// condition is forwarded as given and selects which nodes get the new display name.
			Object Obj = Service.execute( "OriExplorerService.updateNodeDispName", Info, true );
			boolean ret = (Boolean) Obj;
			return ret;
		} catch (Exception e)
		{
			logger.error( OriLog.logStack( e ) );
		}
		return false;
		
	}
		
	/**
	 * 更新树中节点信息栅格字段
	 * @param tpid 时间组
	 * @param setEnableList 启用列表
	 * @param setDisableList 禁用列表
	 * @return boolean 更新成功表示
	 */
	public static boolean updateSensestru(String tpid, List<String> setEnableList, List<String> setDisableList) {		
		Object OBJ;
		try {
			JSONObject Info = new JSONObject();
			Info.put( "tpid" , tpid);
			// Both id lists travel in one request, so enabling and disabling happen in a single
			// service call for the given time group.
			Info.put( "setEnableList", setEnableList );
			Info.put( "setDisableList", setDisableList );
			OBJ = Service.execute( "OriExplorerService.updateSensestru", Info, true);
			return (Boolean) OBJ;
		} catch (Exception e) {
			logger.error(OriLog.logStack( e ));
		}		
		return false;
	}
	
	/**
	 * 更新节点的禁用标识
	 * @param nodeIdList 节点id列表
	 * @param isDisabled 是否禁用
	 * @return boolean 更新成功表示
	 */
	public static boolean updateNodeIsDisabled(List<String> nodeIdList, boolean isDisabled) {		
		Object OBJ;
		try {
			JSONObject Info = new JSONObject();
			Info.put( "nodeidlist", nodeIdList );
			Info.put( "isDisabled", isDisabled );
			// Applies one disabled value to every id in the list.
			OBJ = Service.execute( "OriExplorerService.updateNodeIsDisabled", Info, true);
			return (Boolean) OBJ;
		} catch (Exception e) {
			logger.error(OriLog.logStack( e ));
		}		
		return false;
	}
	/**
	 * moveInfoSnippet
	 * 移动信息栅格
	 * 
	 * @param isid 信息栅格id
	 * @param nodeid 要移动的节点的id
	 * 
	 * @return InfoSnippet 移动的信息栅格实体
	 */
	public static InfoSnippet moveInfoSnippet(String isid,String nodeid)
	{		
		// Loads the source with an empty tpid and without its unstructured content; only the main
		// structure, app data, title, records and annotations are carried over below.
		InfoSnippet oldInfo = getInfoSnippet( isid, "", false );
		// Neither this nor the next steps catch exceptions, so a null from getInfoSnippet or
		// initInfoSnippet reaches the caller as a NullPointerException.
		InfoSnippet newInfo = initInfoSnippet( nodeid );
		// Keeping the old id makes the rebuilt entity stand for the same snippet under the target
		// node; nothing is written to the service here, the entity is only returned.
		newInfo.setId( isid );
		// Must run after initInfoSnippet, because the target template's main-structure template
		// decides which source fields are copied into the new main structure.
		OISEditorTool.transferMainstruct( oldInfo.getMainstruct(), newInfo.getMainstruct(),newInfo.getIstemplate().getMainstructtpl() );
		OISEditorTool.transferAppData( oldInfo, newInfo );
		OISEditorTool.handleLocalTitle( oldInfo, newInfo );
		// An existing source object is reused but given a new global id, so its srcId is never the
		// old one; without a source, a new one with channel "OriExplorer" is created.
		if(oldInfo.getSource()!=null) {
			InfoSource source = oldInfo.getSource();
			source.setSrcId( DataStoreUtil.createGlobalID() );
			newInfo.setSource( source );
		}else {
			InfoSource source = new InfoSource();
			source.setSrcChannel( "OriExplorer" );
			newInfo.setSource( source );
		}
		//使用记录
		if(oldInfo.getUserecords()!=null&&!oldInfo.getUserecords().isEmpty())
		{
			// Clearing id and dataid strips the old record and owner identifiers from each use
			// record; the old entity's list is changed in place and then handed to the new
			// snippet.
			for (int i = 0; i < oldInfo.getUserecords().size(); i++) {
				oldInfo.getUserecords().get( i ).setId( null );
				oldInfo.getUserecords().get( i ).setDataid( null );
			}
			newInfo.setUserecords( oldInfo.getUserecords() );
		}
		//分享记录
		if(oldInfo.getSharerecords()!=null&&!oldInfo.getSharerecords().isEmpty())
		{
			// Share records are detached in the same way as use records.
			for (int i = 0; i < oldInfo.getSharerecords().size(); i++) {
				oldInfo.getSharerecords().get( i ).setId( null );
				oldInfo.getSharerecords().get( i ).setDataid( null );
			}
			newInfo.setSharerecords( oldInfo.getSharerecords() );
		}
		//文件漫游记录
		List<TravelRecord> travelrecordsOld = oldInfo.getTravelrecords();
		if(travelrecordsOld!=null&&!travelrecordsOld.isEmpty()) {
			// Travel records get only their id cleared; dataid is left as it was.
			for (int j = 0; j < travelrecordsOld.size(); j++) {
				travelrecordsOld.get( j ).setId( null );
			}
			newInfo.setTravelrecords( travelrecordsOld );
		}
		//重新生成标注
		List<Annotation> annotations = oldInfo.getAnnotations();
		// Annotations are not copied directly; OISEditorTool.transferUserAnnotation produces the
		// list that is added to the new snippet.
		for (Annotation anno : OISEditorTool.transferUserAnnotation( annotations )) {
			newInfo.addAnnotation( anno );
		}
		return newInfo;
	}
	
	/**
	 * copyInfoSnippet
	 * 复制信息栅格
	 * 
	 * @param oldInfo 源信息栅格实体
	 * @param newInfo 新信息栅格实体
	 * 
	 * @return List<String> 需要删除的临时文件路径
	 */
	public static List<String> copyInfoSnippet(InfoSnippet oldInfo,InfoSnippet newInfo)
	{		
		// Unlike saveasInfoSnippet, the main structure is not copied here; only the title, a new
		// "OriExplorer" source and the unstructured data are transferred into the caller's
		// newInfo.
		OISEditorTool.handleLocalTitle( oldInfo, newInfo );
		InfoSource source = new InfoSource();
		source.setSrcChannel( "OriExplorer" );
		newInfo.setSource( source );
		//list保存需要删除的临时文件路径
		List<String> handleUnstrucData = OISEditorTool.handleUnstrucData( oldInfo, newInfo );
		return handleUnstrucData;
	}
	
	/**
	 * saveasInfoSnippet
	 * 另存到新目录
	 * 
	 * @param oldInfo 源信息栅格实体
	 * @param path 要拷贝的路径
	 * 
	 * @return InfoSnippet 根据原信息栅格新建的信息栅格
	 */
	public static InfoSnippet saveasInfoSnippet(InfoSnippet oldInfo,String path)
	{				
		// Builds a fresh snippet for the target node and copies content into it, but does not
		// store it and sets no id; use and share records are not carried over.
		InfoSnippet newInfo = initInfoSnippet( path );
		OISEditorTool.transferMainstruct( oldInfo.getMainstruct(), newInfo.getMainstruct(),newInfo.getIstemplate().getMainstructtpl() );
		OISEditorTool.transferAppData( oldInfo, newInfo );
		OISEditorTool.handleLocalTitle( oldInfo, newInfo );
		InfoSource source = new InfoSource();
		source.setSrcChannel( "OriExplorer" );
		newInfo.setSource( source );
		//重新生成标注
		List<Annotation> annotations = oldInfo.getAnnotations();
		// Annotations go through the same transfer step as in moveInfoSnippet.
		for (Annotation anno : OISEditorTool.transferUserAnnotation( annotations )) {
			newInfo.addAnnotation( anno );
		}
		//文件漫游记录
		List<TravelRecord> travelrecordsOld = oldInfo.getTravelrecords();
		if(travelrecordsOld!=null&&!travelrecordsOld.isEmpty()) {
			for (int j = 0; j < travelrecordsOld.size(); j++) {
				// The old travel records are changed in place and then shared with the new entity.
				travelrecordsOld.get( j ).setId( null );
			}
			newInfo.setTravelrecords( travelrecordsOld );
		}
		// The temporary paths returned by handleUnstrucData are not kept here.
		OISEditorTool.handleUnstrucData( oldInfo, newInfo );
		return newInfo;
	}
	
	/**
	 * upgradeInfoSnippet
	 * 根据已有的信息栅格创建新的版本
	 * 
	 * @param info 信息栅格实体
	 * 
	 * @return String 创建新版本的信息栅格id
	 */
	public static String upgradeInfoSnippet(InfoSnippet info)
	{		
		// The new version is created in the same node as the given snippet, starting from that
		// node's template.
		InfoSnippet newInfo = initInfoSnippet( info.getNodeid() );
		OISEditorTool.transferMainstruct( info.getMainstruct(), newInfo.getMainstruct(),newInfo.getIstemplate().getMainstructtpl() );
		OISEditorTool.transferAppData( info, newInfo );
		//重新生成标注
		List<Annotation> annotations = info.getAnnotations();
		for (Annotation anno : OISEditorTool.transferUserAnnotation( annotations )) {
			newInfo.addAnnotation( anno );
		}
		//版本处理
		String maxVersion = getMaxVersionByInfo( info );
		if(maxVersion!=null) {
			// Example: if the highest version among matching snippets is "2.0", this parses 2.0,
			// increments it to 3.0 and stores "3.0"; with no matches the floor of 1.0 gives "2.0".
			Double ver = Double.valueOf( maxVersion );
			ver++;
			MainStruct mainstruct = newInfo.getMainstruct();
			mainstruct.put( "version", String.valueOf( ver ) );
		}
		//保存之后的处理
		newInfo.setUnstruData( info.getUnstruData() );
		String isid = createInfoSnippet( newInfo );		
		return isid;
	}
	
	/**
	 * createSerialnoInfo
	 * 根据filepath生成IS，以IS为源信息创建串月
	 * 
	 * @param srcIsid 源信息栅格id
	 * @param dformat 源信息栅格类型
	 * @param filepath
	 * 
	 * @return String 创建新串月的信息栅格id
	 */
	public static String createSerialnoInfo(String srcIsid, String dformat, String filepath) {
		// Loads the source without unstructured content; if its template does not allow serial
		// numbers the method returns null and creates nothing.
		InfoSnippet infoSnippet = getInfoSnippet( srcIsid, "", false);
		if(!InfoSnippetHelper.isEnableSerialno(infoSnippet.getIstemplate())) {
			return null;
		}
		InfoSnippet newInfo = null;
		IsFileResolverData resolveData = null;
		List<String> listTemp = new ArrayList<>();
		// Three paths choose the new snippet: a file path given, no path but a data format given,
		// or a template without unstructured data, which just gets an empty initialized snippet.
		if(InfoSnippetHelper.isEnableUnstrucData(infoSnippet.getIstemplate())) {
			UnstruData unstrcData = new UnstruData();
			if(filepath!=null&&!filepath.trim().isEmpty()) {
				//根据filepath生成tempfile
				File file = new File( filepath );
				// The extension is lower-cased, so "notes.IS" and "notes.is" both take the .is
				// branch.
				String format = OFileTool.getExtensionName( filepath ).toLowerCase();
				if(format.equals("is")) {
					//生成传给串月创建is的data
					resolveData = resolveToInfoSnippetByNodeid(infoSnippet.getNodeid(),filepath);
					if(resolveData!=null) {
						newInfo = resolveData.getInfo();
					}else {
						// If resolution fails, a blank snippet for the node is used and the series
						// continues without the file's content.
						newInfo = initInfoSnippet( infoSnippet.getNodeid() );
					}
					//对is串月后面处理和常规的串月一样
				}else {
					newInfo = initInfoSnippet( infoSnippet.getNodeid() );
					// For ordinary files the caller's dformat is replaced by the type derived from
					// the extension.
					dformat = OISEditorTool.getFileTypeByName(format).toString();
					if(dformat==null) {
						dformat = FileTypeUtil.DEFAULT_DFORMAT;
					}
					unstrcData.setFormat( format );
					//filesize
					if(file.exists()) {
						Istemplate istpl = infoSnippet.getIstemplate();
						if(istpl!=null) {
							// 模板含有archivedtime属性时，以文件修改时间作为createdtime
							Propertytpl proList = istpl.getPropertytpl();
							// Looks for an "archivedtime" key among the template's properties; the
							// first match stops the loop.
							for(Object key : proList.keySet()) {
								if(key.equals("archivedtime")) {
									// Writes the file's last-modified time into the source
									// snippet's main structure, not the new one;
									// transferMainstruct below then copies it across, so this step
									// must come first.
									infoSnippet.getMainstruct().put( "createdtime", OriDate.getDate( file.lastModified() ) );
									break;
								}
							}
						}
						unstrcData.setSize( OFileTool.getFileSize( filepath ) );
						unstrcData.setPath( filepath );
						newInfo.setUnstruData( unstrcData );
						
					}
				}
			}else {
				//创建默认非结构数据
				if(dformat!=null&&!dformat.trim().isEmpty()) {
					if(newInfo==null) {
						newInfo = initInfoSnippet( infoSnippet.getNodeid() );
					}
					if(newInfo.getUnstruData()==null) {
						// The default format constant is replaced by "htmlx" before the default
						// content is built.
						if(dformat.equals( FileTypeUtil.DEFAULT_DFORMAT )) {
							dformat = "htmlx";
						}
						unstrcData = OISEditorTool.createDefaultUnstruData( newInfo, dformat );
						newInfo.setUnstruData( unstrcData );
						// The default content's file path is recorded so it can be deleted after
						// the snippet is saved.
						if(unstrcData.getPath()!=null) {
							listTemp.add(unstrcData.getPath());
						}
					}	
				}
			}		
		}else {
			newInfo = initInfoSnippet( infoSnippet.getNodeid() );
		}
		// Copies the source's main-structure fields into the new snippet, after any file-derived
		// data was set and before the series-specific fields below overwrite theirs.
		OISEditorTool.transferMainstruct( infoSnippet.getMainstruct(), newInfo.getMainstruct(),newInfo.getIstemplate().getMainstructtpl() );
		if(filepath!=null&&!filepath.trim().isEmpty()) {
			// orititle is the chosen file name without extension, e.g. "/data/Report.docx" gives
			// "Report"; with no file it is an empty string.
			newInfo.getMainstruct().put( "orititle",OFileTool.getFileNameNoEx( new File(filepath).getName() )  );
		}else {
			newInfo.getMainstruct().put( "orititle", "" );
		}
		OISEditorTool.transferAppData( infoSnippet, newInfo );
		//串月 source channel字段需变化
		InfoSource source = new InfoSource();
		source.setSrcChannel( "OriExplorer" );
		newInfo.setSource( source );
		// The new snippet takes the source's local title so both belong to the same series; the
		// title field's key comes from the source template.
		String titleKey = InfoSnippetHelper.getLocalTitleKey( infoSnippet.getIstemplate() );
		Object objtitle = newInfo.getMainstruct().get( titleKey );
		String localtitle = InfoSnippetHelper.getLocalTitleByInfo( infoSnippet );
		// If the title field already holds a Date, the source's title string is parsed back to a
		// Date with the given pattern so the field keeps its type; otherwise the string is stored.
		if(objtitle!=null&&objtitle instanceof Date) {
			Date date = OriDate.getDate( localtitle, "yyyy-MM-dd  HH:mm:ss" );
			newInfo.getMainstruct().put( titleKey, date );
		}else {
			newInfo.getMainstruct().put( titleKey, localtitle );
		}
		//计算串月
		int sernum = 1;
		//先查出表格中同类型同前缀的IS
		//去除重复项
		String sql = "nodeid='" + infoSnippet.getNodeid() + "' and localtitle='"+DataStoreUtil.sqlEscapeSingleQuote( localtitle ) + "' and deleteflag=0";
		// Empty tpid and zero page values are passed as given to lookISLists.
		List<IsView> lookISLists = lookISLists( sql, "", 0, 0 );
		// Finds the highest existing serial number. Example: matches with oriserialno 2 (Integer)
		// and "3" (String) leave sernum at 3, so the new snippet gets 4.
		for (int i = 0; i < lookISLists.size(); i++) {
			IsView view = lookISLists.get( i );
			String title = (String) view.get( "localtitle" );
			// Only rows whose localtitle equals the source title exactly are counted.
			if(title.equals(localtitle)) {
				Object serobj = view.get( "oriserialno" );
				// A matching row without a serial number causes the source snippet, not that row,
				// to be given serialno 0 and written back; sernum stays as it is.
				if(serobj==null) {
					infoSnippet.getMainstruct().put("serialno", Integer.parseInt("0"));
					updateInfoSnippet( infoSnippet);//更新源IS
				}else if(serobj instanceof Integer) {
					int ser = (Integer) serobj;
					if(ser>sernum) {
						sernum = ser;
					}
				}else if(serobj instanceof String){
					// String serial numbers are parsed with Integer.parseInt; a non-numeric value
					// throws NumberFormatException, which is not caught in this method.
					int ser = Integer.parseInt( serobj.toString() );
					if(ser>sernum) {
						sernum = ser;
					}
				}
			}
		}
		// Because sernum starts at 1 and is incremented here, the new snippet gets at least 2,
		// even when the only match was the source with no serial number.
		sernum++;
		newInfo.getMainstruct().put( "serialno", sernum );//更新生成IS
		//版本处理 
		if(InfoSnippetHelper.isEnableVersion(newInfo.getIstemplate())) {
			newInfo.getMainstruct().put( "version", "" );//当前IS作为串月每个月下版本
		}
		//保存之后的处理
		OriLog.getLogger(OISEditorProcessor.class).info("CreateSerialnoInfo call OriExplorerService.createInfoSnippet,version:"+newInfo.getMainstruct().get( "version" )+",serialno:"+newInfo.getMainstruct().get( "serialno" ));
		// The result is the id from createInfoSnippet, or null if storing failed.
		String newisid = createInfoSnippet( newInfo );
		// Temporary files are removed after the save whether or not it succeeded: those from .is
		// resolution and those from default content.
		if(resolveData!=null) {
			//删除data中temp相关temp路径
			resolveData.deleteTempFiles();
		}
		if(!listTemp.isEmpty()) {
			for (int i = 0;i < listTemp.size(); i++) {
				OFileTool.deleteFile( listTemp.get(i) );
			}
		}
		return newisid;
	}
	
	/**
	 * loadSerialnoInfo
	 * 导入目录
	 * 
	 * @param srcIsid 源信息栅格id
	 * @param impIsid 要导入目录下导入的信息栅格id
	 * 
	 * @return String isid
	 */
	public static String loadSerialnoInfo(String srcIsid, String impIsid) {
		// The new snippet lives in the source's node but takes its content from the imported
		// snippet and its title from the source, which adds it to the source's series.
		InfoSnippet infoSrc = getInfoSnippet( srcIsid, "",false);
		InfoSnippet infoNew = initInfoSnippet( infoSrc.getNodeid() );
		InfoSnippet infoLoaded = getInfoSnippet( impIsid, "",false);
		// Main structure and app data come from the imported snippet, filtered by the new
		// snippet's template.
		OISEditorTool.transferMainstruct( infoLoaded.getMainstruct(), infoNew.getMainstruct(),infoNew.getIstemplate().getMainstructtpl() );
		OISEditorTool.transferAppData( infoLoaded, infoNew );
		//串月 source channel字段需变化
		InfoSource source = new InfoSource();
		source.setSrcChannel( "OriExplorer" );
		infoNew.setSource( source );
		String titleKey = InfoSnippetHelper.getLocalTitleKey( infoSrc.getIstemplate() );
		Object objtitle = infoNew.getMainstruct().get( titleKey );
		String localtitle = InfoSnippetHelper.getLocalTitleByInfo( infoSrc );
		// Same Date-or-string rule for the title field as in createSerialnoInfo.
		if(objtitle!=null&&objtitle instanceof Date) {
			Date date = OriDate.getDate( localtitle, "yyyy-MM-dd HH:mm:ss" );
			infoNew.getMainstruct().put( titleKey, date );
		}else {
			infoNew.getMainstruct().put( titleKey, localtitle );
		}
		// isGroup is true if the imported snippet belongs to a version group or a serial group.
		boolean isGroup = false;
		if(infoLoaded.getVersionGroupId()!=null && !infoLoaded.getVersionGroupId().isEmpty()) {
			isGroup = true;
		}
		if(infoLoaded.getSerialGroupId()!=null && !infoLoaded.getSerialGroupId().isEmpty()) {
			isGroup = true;
		}
		String orititle = "";
		// A grouped snippet keeps its own non-empty orititle; otherwise, or when ungrouped, its
		// local title becomes the orititle. Example: grouped with orititle "Q1" gives "Q1";
		// ungrouped titled "Notes" gives "Notes".
		if(isGroup) {
			Object loadOrititle = infoLoaded.getMainstruct().get( "orititle" );
			if(loadOrititle!=null && !loadOrititle.toString().isEmpty()) {
				orititle = loadOrititle.toString();
			}else {
				orititle = InfoSnippetHelper.getLocalTitleByInfo( infoLoaded );
			}
		}else {
			orititle = InfoSnippetHelper.getLocalTitleByInfo( infoLoaded );
		}
		infoNew.getMainstruct().put( "orititle", orititle );
		//计算串月
		int sernum = 1;
		//先查出表格中同类型同前缀的IS
		//去除重复项
		String sql = "nodeidlist like '%[" + infoSrc.getNodeid() + "]%' and localtitle='"+DataStoreUtil.sqlEscapeSingleQuote( localtitle ) + "' and deleteflag=0";
		List<IsView> lookISLists = lookISLists( sql, "", 0, 0 );
		// Same maximum search as createSerialnoInfo: the highest serial number among exact-title
		// matches is found and the new snippet gets the next one.
		for (int i = 0; i < lookISLists.size(); i++) {
			IsView view = lookISLists.get( i );
			String title = (String) view.get( "localtitle" );
			if(title.equals(localtitle)) {
				Object serobj = view.get( "oriserialno" );
				if(serobj==null) {
					infoSrc.getMainstruct().put("serialno", Integer.parseInt("0"));
					updateInfoSnippet( infoSrc);//更新源IS
				}else if(serobj instanceof Integer) {
					int ser = (Integer) serobj;
					if(ser>sernum) {
						sernum = ser;
					}
				}else if(serobj instanceof String){
					int ser = Integer.parseInt( serobj.toString() );
					if(ser>sernum) {
						sernum = ser;
					}
				}
			}
		}
		sernum++;
		infoNew.getMainstruct().put( "serialno", sernum );//更新生成IS
		//版本处理
		if(InfoSnippetHelper.isEnableVersion(infoNew.getIstemplate())) {
			infoNew.getMainstruct().put( "version", "" );//当前IS作为串月每个月下版本
		}
		//非结构数据
		List<String> handleUnstrucData = OISEditorTool.handleUnstrucData( infoLoaded, infoNew );
		//保存之后的处理
		String newisid = createInfoSnippet( infoNew );
		OISEditorTool.deleteTempFiles( handleUnstrucData );
		return newisid;
	}

	/**
	 * lookISLists
	 * @param sqlfilter
	 * @param tpid
	 * @param page
	 * @param perPage
	 * @return
	 */
	@SuppressWarnings( "unchecked" )
	public static List<IsView> lookISLists(String sqlfilter, String tpid, Integer page, Integer perPage)
	{
		try
		{
			JSONObject Info = new JSONObject();
			// sqlfilter becomes the service's "condition" verbatim, so callers must escape any
			// values they embed, as the callers here do for titles and ids.
			Info.put( "condition", sqlfilter );
			Info.put( "tpid", tpid );
			Info.put( "pageNumber", page );
			Info.put( "nPerPage", perPage );
			Object OBJ = Service.execute( "OriExplorerService.lookISLists", Info, true );
			// A null reply makes getList throw, which is caught, so callers can receive null
			// rather than an empty list.
			JSONArray obj = (JSONArray) OBJ;
			return (List<IsView>) obj.getList();
		} catch (Exception e) {
			logger.error(OriLog.logStack( e ));
		}
		return null;
	}
	
	/**
	 * Builds an "infoid in (...)" filter from a comma-separated id string and returns the
	 * undeleted matching views. Example: "a, ,b" becomes 'a','b' (each escaped), skipping blank
	 * entries. Null or empty input returns null; if every entry is blank the parentheses are
	 * empty.
	 */
	public static List<IsView> getListViewsByIds(String ids, String tpid) {
		if (ids!=null && !ids.isEmpty()) {
			String[] split = ids.split(",");
			StringBuilder infoids = new StringBuilder();
			String id = "";
			for (int i = 0; i < split.length; i++) {
				id = split[i].trim();
				if(!id.isEmpty()) {
					if(infoids.length()>0) {
						infoids.append( "," );
					}
					infoids.append( "'" );
					infoids.append( DataStoreUtil.sqlEscapeSingleQuote( id ) );
					infoids.append( "'" );
				}
			}
			return lookISLists( "infoid in ("+infoids.toString()+") and deleteflag=0" , tpid, 0, 0);
		}
		return null;
	}
	
	/**
	 * transformInfoSnippet
	 * 
	 * @param info 信息栅格实体
	 * 
	 * @return IsView
	 */
	public static IsView transformInfoSnippet(InfoSnippet info) {
		try {
			JSONObject Info = new JSONObject();
			Info.put( "infosnippet", info );
			// One service call per snippet; the reply is the snippet's list-view form.
			Object Obj = Service.execute( "OriExplorerService.transformInfoSnippet", Info, true );
			IsView ret = (IsView) Obj;
			return ret;
		} catch (Exception e) {
			logger.error(OriLog.logStack( e ));
		}
		return null;
	}
	
	/**
	 * transformIsToIsView
	 * 
	 * @param info 信息栅格实体列表
	 * 
	 * @return List<IsView>
	 */
	public static List<IsView> transformIsToIsView(List<InfoSnippet> info) {
		// Calls transformInfoSnippet once per snippet, in order; a failed conversion adds a null
		// entry instead of stopping the loop. Null or empty input yields an empty list.
		try {
			List<IsView> isViews = new ArrayList<>();
			if( info != null && !info.isEmpty() ) {
				for ( InfoSnippet infoSnippet : info ) {
					isViews.add( transformInfoSnippet( infoSnippet ) );
				}
			}
			return isViews;
		} catch (Exception e) {
			logger.error(OriLog.logStack( e ));
		}
		return null;
	}
	
	/**
	 * getMaxVersionByInfo
	 * 
	 * @param info 信息栅格实体
	 * 
	 * @return
	 */
	public static String getMaxVersionByInfo(InfoSnippet info) {
		// No "version" field means the snippet is not versioned and null is returned, which
		// callers read as "do not bump".
		Object objversion = info.getMainstruct().get( "version" );
		if(objversion==null) {
			return null;
		}
		List<IsView> sameVersionInfo = getSameVersionInfo( info );
		// The result is never below 1.0. Example: matching versions "1.0", "2.5" and "2" give
		// "2.5"; no matches give "1.0".
		double maxver = 1.0;
		for (int i = 0; i < sameVersionInfo.size(); i++) {
			IsView view = sameVersionInfo.get( i );
			String version = (String) view.get( "version" );
			if(version!=null) {
				// Versions are parsed as doubles; a non-numeric string throws
				// NumberFormatException, which is not caught here.
				Double temp = Double.valueOf( version );
				if(temp>maxver) {
					maxver = temp;
				}
			}
		}
		return String.valueOf( maxver );
	}
	
	/**
	 * checkInfosnippetExist
	 * 查询判断信息栅格是否存在
	 * 
	 * @param userTopic 待查询的值
	 * @param oldIsid 过滤的信息栅格id
	 * @param nodeid 过滤的节点id
	 * @param tpid 过滤的时间组id
	 * 
	 * @return boolean
	 */
	public static boolean checkInfosnippetExist(String userTopic,String oldIsid,String nodeid, String tpid)
	{
		boolean ret = false;
		// Loads every snippet of the node, deleted ones included, then skips the deleted ones in
		// the loop.
		List<InfoSnippet> infoByNode = getInfoByNode( nodeid, tpid );
		IsView view = null;
		for (InfoSnippet info : infoByNode) {
			if(info.isDelete()) {
				continue;
			}
			// Each snippet costs one transformInfoSnippet service call, so the check grows with
			// the node's size.
			view = transformInfoSnippet( info );
			Object localObj = view.get( "localtitle" );
			String topic = "";
			// A Date title is formatted with OISEditorTool.format before comparing; any other type
			// compares as an empty string.
			if(localObj instanceof String) {
				topic = (String) localObj;
			}else if(localObj instanceof Date) {
				topic = OISEditorTool.format( (Date) localObj );
			}
			// The snippet being edited (oldIsid) is excluded, so saving under an unchanged title
			// does not count as a clash; a null userTopic never matches.
			if(topic.equals( userTopic ) && !view.getId().equals( oldIsid )) {
				ret = true;
				break;
			}
		}
		return ret;		
	}
	
	/**
	 * getSameVersionInfo 获取同一版本节点
	 * @param info
	 * @return
	 */
	public static List<IsView> getSameVersionInfo(InfoSnippet info) {
		// Returns null when the node id or the local title is missing, instead of running an
		// unrestricted query.
		String path = info.getNodeid();
		if(path==null||path.isEmpty()) {
			return null;
		}
		String title = InfoSnippetHelper.getLocalTitleByInfo( info );
		if(title==null||title.isEmpty()) {
			return null;
		}
		// Serial number is added only when present. Example: title "Plan", node "n1", serial 3
		// gives "localtitle='Plan' and nodeid='n1' and serialno=3 and versionname!=null and
		// deleteflag=0".
		Integer serialno = InfoSnippetHelper.getSerialnoByInfo(info);
		StringBuilder condition = new StringBuilder();
		condition.append( "localtitle='" );
		condition.append( DataStoreUtil.sqlEscapeSingleQuote( title ) );
		condition.append( "'" );
		condition.append( " and nodeid='" );
		condition.append( DataStoreUtil.sqlEscapeSingleQuote( path ) );
		condition.append( "'" );
		if(serialno!=null) {
			condition.append( " and serialno=" );
			condition.append( serialno );
		}
		condition.append(" and versionname!=null and deleteflag=0");
		
		// tpid "1" and zero page values are passed as given to lookISLists.
		List<IsView> queryInfoSnppet = lookISLists( condition.toString(), "1",0,0);
		return queryInfoSnppet;
	}
	
	/**
	 * 向其他人发送信息栅格
	 * 
	 * @param requestData
	 * @return
	 */
	public static boolean shareInfoSnippet(JSONObject requestData){
		try {
			// The caller's request object is sent unchanged, using the Service.execute overload
			// without the third argument.
			Object OBJ = Service.execute( "OriChannelService.sendShareISMessage", requestData );
			boolean ret = (boolean)OBJ;
			return ret;
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}	
		return false;
	}

	/**
	 * 是否有邮件默认账号
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static boolean hasDefaultEMailAccount(){
		try {
			JSONObject info = new JSONObject();
			// The result is true whenever the service returns a non-empty account list; null or
			// empty gives false, as does a failure.
			List<UserAccount> accounts = (List<UserAccount>) Service.execute( "OriChannelService.getAccounts", info , true);
			if(accounts == null || accounts.isEmpty() )
				return false;
			else
				return true;
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}	
		return false;
	}
	
	/**
	 * lookInfosnippets
	 * 
	 * @param fieldlists
	 * @param condition
	 * @param tpid
	 * 
	 * @return List<InfoSnippet> 
	 */
	@SuppressWarnings( "unchecked" )
	public static List<InfoSnippet> lookInfosnippets(String fieldlists, String condition, String tpid)
	{		
		try {
			JSONObject Info = new JSONObject();
			Info.put( "tpid", tpid );
			Info.put( "fieldlists", fieldlists);
			Info.put( "condition", condition );
			// Fixes loadperson to false; otherwise identical to the four-argument overload.
			Info.put( "loadperson", false);
			Object OBJ = Service.execute( "OriExplorerService.lookInfosnippets", Info, true );
			JSONArray obj = (JSONArray)OBJ;
			return (List<InfoSnippet>) obj.getList();
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}		
		return null;
		
	}
	
	/**
	 * lookInfosnippets
	 * 
	 * @param fieldlists
	 * @param condition
	 * @param tpid
	 * @param loadperson
	 * 
	 * @return List<InfoSnippet> 
	 */
	@SuppressWarnings( "unchecked" )
	public static List<InfoSnippet> lookInfosnippets(String fieldlists, String condition, String tpid, boolean loadperson)
	{		
		try {
			JSONObject Info = new JSONObject();
			Info.put( "tpid", tpid );
			Info.put( "fieldlists", fieldlists);
			Info.put( "condition", condition );
			// loadperson is forwarded so the caller chooses whether person data is requested.
			Info.put( "loadperson", loadperson);
			Object OBJ = Service.execute( "OriExplorerService.lookInfosnippets", Info, true );
			JSONArray obj = (JSONArray)OBJ;
			return (List<InfoSnippet>) obj.getList();
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}		
		return null;
		
	}
	
	/**
	 * 通过 OriContactsService.searchOnes 查询联系人组
	 * @param like
	 * @return List<ContactsGroup> 返回联系人组
	 */
	@SuppressWarnings("unchecked")
	public static List<ContactsGroup> searchContactsGroup(ContactsGroup like){
		try {
			JSONObject Info = new JSONObject();
			Info.put("like", like);
			// The reply is cast straight to a List, unlike searchContactsByGroupID, which expects
			// a JSONArray; the same service operation serves contacts, only the example object
			// passed differs.
			return (List<ContactsGroup>)Service.execute("OriContactsService.searchOnes",  Info, true);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
		}
		return null;
	}
	
	/**
	 * 通过 OriContactsService.searchOnes 查询联系人
	 * @param like
	 * @return 返回联系人
	 */
	@SuppressWarnings("unchecked")
	public static List<ContactsContact> searchContacts(ContactsContact like) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("like", like);
			// The filled fields of the example contact define the search.
			return (List<ContactsContact>) Service
					.execute("OriContactsService.searchOnes", Info, true);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
		}
		return null;
	}
	
	/**
	 * 根据 联系人组 ID 获取
	 * @param groupid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<ContactsContact> searchContactsByGroupID(String groupid) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("groupid", groupid);
			Object OBJ = Service.execute( "OriContactsService.getGroupContacts", Info,true );
			// The group's members arrive as a JSONArray; a null reply is logged and gives null.
			JSONArray objects = (JSONArray) OBJ;
			return (List<ContactsContact>) objects.getList();
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
		}
		return null;
	}
	
	/**
	 * getInfoByNode
	 * 获取指定节点下 所有信息栅格（包括已删除信息栅格）
	 * 
	 * @param nodeid
	 * @param tpid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<InfoSnippet> getInfoByNode(String nodeid, String tpid) {
		try {
			JSONObject Info = new JSONObject();
			Info.put( "tpid", tpid );
			Info.put("nodeid", nodeid);
			// Both tpid and nodeid are forwarded unchanged.
			Object obj = Service.execute( "OriExplorerService.getInfoByNode", Info, true );
			JSONArray arr = (JSONArray)obj;
			return (List<InfoSnippet>) arr.getList();
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}
		return null;
	}
	
	
	/**
	 * @param key 联系人组名称 
	 * @return List<ContactsGroup> 该名称下的联系人组
	 * @see OISEditorProcessor#searchContactsGroup(ContactsGroup)
	 */
	public static List<ContactsGroup> lookContactsGroupByName(String key) {
		// Wraps the name in an example group so the generic search can be used.
		ContactsGroup contact = new ContactsGroup();
		contact.setName(key);
		List<ContactsGroup> list = searchContactsGroup(contact);
		return list;
	}
	
	/**
	 * 根据名称和邮箱进行查询 
	 * @param key
	 * @return
	 * @see OISEditorProcessor#searchContacts(ContactsContact)
	 */
	public static List<ContactsContact> lookEmailContacts(String key) {
		// Name, goods name and an email property are all set to the same key on one example
		// contact.
		ContactsContact contact = new ContactsContact();
		contact.setName(key);
		contact.setGoodsName( key );
		contact.getProperties().add( new ContactsProperty(null,ContactsProperty.EMAIL, key ) );
		List<ContactsContact> list = searchContacts(contact);
		return list;
	}
	/**
	 * 根据名称和CydowID进行查询 
	 * @param key
	 * @return
	 * @see OISEditorProcessor#searchContacts(ContactsContact)
	 */
	public static List<ContactsContact> lookDordeniaIDContacts(String key) {
		// Same as lookEmailContacts, but the extra property is a CYDOWID property instead of an
		// email.
		ContactsContact contact = new ContactsContact();
		contact.setName(key);
		contact.setGoodsName( key );
		contact.getProperties().add( new ContactsProperty(null,ContactsProperty.CYDOWID, key ) );
		List<ContactsContact> list = searchContacts(contact);
		return list;
	}
	
	/**
	 * 按照Name和goodsname进行查询
	 * @param key
	 * @return
	 * @see OISEditorProcessor#searchContacts(ContactsContact)
	 */
	public static List<ContactsContact> lookContacts(String key) {
		// No property is added, so only the name and goods name are used.
		ContactsContact contact = new ContactsContact();
		contact.setName(key);
		contact.setGoodsName( key );
		List<ContactsContact> list = searchContacts(contact);
		return list;
	}
	
	/**
	 * addExplorerListener
	 * 添加一个内容事件的监听器
	 * 
	 * @param listener
	 * @return boolean 是否添加成功
	 */
	public static boolean addExplorerListener(ExplorerListener listener) {
		try {
			JSONObject Info = new JSONObject();
			Info.put( "ExplorerListener", listener );
			// A null reply fails while unboxing and is reported as false.
			return (Boolean) Service.execute( "OriExplorerService.addExplorerListener", Info, true );
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}
		return false;
	}
	
	/**
	 * removeExplorerListener
	 * 移除一个内容事件的监听器
	 * 
	 * @param listener
	 * @return 是否删除成功
	 */
	public static boolean removeExplorerListener(ExplorerListener listener) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("ExplorerListener", listener);
			// Cast to primitive boolean: a null reply ends in the catch and gives false.
			return (boolean) Service.execute( "OriExplorerService.removeExplorerListener", Info, true );
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}		
		return false;
	}

	/**
	 * 添加一个通讯录的监听器
	 * @param listener
	 * @return
	 */
	public static boolean addContactsListener(ContactsListener listener) {
		try {
			JSONObject Info = new JSONObject();
			Info.put( "listener", listener );
			// The listener is registered with the contacts service under the key "listener".
			return (boolean) Service.execute( "OriContactsService.addContactsListener", Info, true );
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}		
		return false;
	}
	
	/**
	 * 移除一个通讯录的监听器
	 * @param listener
	 * @return
	 */
	public static boolean removeContactsListener(ContactsListener listener) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("listener", listener);
			// Removal mirrors addContactsListener; failure or a null reply gives false.
			return (boolean) Service.execute( "OriContactsService.removeContactsListener", Info, true );
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}		
		return false;
	}
	
	/**
	 * 查询Datadict
	 * @param name
	 * @return
	 */
	public static Datadict lookDatadicts(String name){
		try {
			JSONObject Info = new JSONObject();
			Info.put("name", name);
			// Returns the dictionary entry for the given name, or null on any failure.
			return (Datadict)Service.execute( "OriExplorerService.lookDatadicts", Info, true );
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}		
		return null;		
	}
	
	/**
	 * 根据nodeid号码 获得 ISInitFieldValue
	 * @param nodeid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<ISInitFieldValue> getISInitFieldValue(String nodeid){
		try {
			JSONObject Info = new JSONObject();
			Info.put("nodeid", nodeid);
			Object OBJ = Service.execute( "OriExplorerService.getISInitFieldValue", Info, true );
			// A null reply makes getList throw, caught and reported as null.
			JSONArray arr = (JSONArray) OBJ;
			return (List<ISInitFieldValue>) arr.getList();
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}	
		return null;
	}
	
	/**
	 * 根据id更新fieldvalue
	 * @param id
	 * @param fieldvalue
	 * @return
	 */
	public static boolean updateISInitFieldValue(String id, String fieldvalue){
		try {
			JSONObject Info = new JSONObject();
			Info.put("id", id);
			Info.put("fieldvalue", fieldvalue);
			// The new field value is written for the record with the given id; false covers both
			// failure and a null reply.
			return (boolean) Service.execute( "OriExplorerService.updateISInitFieldValue", Info, true );
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}	
		return false;
	}
	
	/**
	 * getAllTimeperiods
	 * 获取所有时间组
	 * 
	 * @return List<TimePeriod>
	 */
	@SuppressWarnings("unchecked")
	public static List<TimePeriod> getAllTimeperiods(){
		try {
			JSONObject Info = new JSONObject();
			// Sends an empty payload; a null reply throws on getList and the method returns null.
			JSONArray execute = (JSONArray) Service.execute( "OriExplorerService.getAllTimeperiods", Info, true );
			return (List<TimePeriod>) execute.getList();
		} catch (Exception e) {
			logger.error(OriLog.logStack( e ));
		}
		return null;		
	}
	
	/**
	 * Returns the first time group whose status is "0", fetching the full list on each call; null
	 * when the list cannot be loaded or none matches.
	 */
	public static TimePeriod getActiveTimeperiod() {
		List<TimePeriod> lookTimeperiods = getAllTimeperiods();
		if(lookTimeperiods==null) {
			return null;
		}
		for (TimePeriod timeperiod : lookTimeperiods) {
			if(timeperiod.getStatus().equals("0")) {
				return timeperiod;
			}
		}
		return null;
	}
	/**
	 * get Timeperiod By ID <br/>
	 * 根据tpid 获取 Timeperiod 对象 
	 * @param tpid
	 * @return
	 */
	public static TimePeriod getTimeperiodById(String tpid) {
		List<TimePeriod> list = OISEditorProcessor.getAllTimeperiods();
		// Scans the full list each call; a null tpid or an empty list returns null without
		// searching.
		if(list!=null&&!list.isEmpty()&&tpid!=null) {
			for(int i=0;i<list.size();i++) {
				if(tpid.equals( list.get( i ).getTpid() ) ) {
					return list.get( i );
				}
			}
		}
		return null;
	}
	
	/**
	 * queryThumbImages
	 * @param isids
	 * @return List<ThumbImage>
	 */
	@SuppressWarnings("unchecked")
	public static List<ThumbImage> queryThumbImages(String isids) {
		try {
			JSONObject Info = new JSONObject();
			// The id string is sent under the key "isid" as given, with no splitting here.
			Info.put("isid", isids);
			JSONArray execute = (JSONArray) Service.execute( "OriExplorerService.queryThumbImage", Info, true );
			return (List<ThumbImage>) execute.getList();
		} catch (Exception e) {
			logger.error(OriLog.logStack( e ));
		}
		return null;
	}
	
	/**
	 * lookGlobalAnnotations
	 *    根据输入条件查找标注
	 * @param val
	 * @param condition
	 * @param tpid
	 * @param pageNum
	 * @param nPerPage
	 * @return List<GlobalAnnotation>
	 */
	@SuppressWarnings( "unchecked" )
	public static List<GlobalAnnotation> lookGlobalAnnotations(String val, String condition, String tpid, int pageNum, int nPerPage) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("val", val);
			Info.put("condition", condition);
			Info.put("tpid", tpid);
			Info.put("pageNumber", pageNum);
			Info.put("nPerPage", nPerPage);
			// Paging values are forwarded unchanged; a null reply ends in the catch and gives
			// null.
			JSONArray enumerate = (JSONArray) Service.execute( "OriExplorerService.lookGlobalAnnotations", Info, true );
			List<GlobalAnnotation> related = (List<GlobalAnnotation>) enumerate.getList();
			return related;
		} catch (Exception e) {
			logger.error(OriLog.logStack( e ));
		}
		return null;
	}
		
	/**
	 * searchInfoSnippets
	 * 
	 * @param keyword
	 * @param type
	 * @param annopattern
	 * @param usepattern
	 * @param npage
	 * @param nperpage
	 * @param tpid
	 * @return List<IsView>
	 */
	@SuppressWarnings( "unchecked" )
	public static List<IsView> searchInfoSnippets(String keyword,String type,String annopattern, String usepattern, int npage, int nperpage, String tpid) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("keyword", keyword);
			Info.put("type", type);
			Info.put("annopattern", annopattern);
			Info.put("usepattern", usepattern);
			Info.put("pageNumber", npage);
			Info.put("nPerPage", nperpage);
			Info.put("tpid", tpid);
			// keyword, type and the two patterns pass through unchanged; searchInfoByKeywords
			// calls this once per keyword.
			JSONArray arr = (JSONArray) Service.execute( "OriExplorerService.searchInfoSnippets", Info, true );
			List<IsView> list = (List<IsView>) arr.getList();
			return list;
		} catch (Exception e) {
			logger.error(OriLog.logStack( e ));
		}
		return null;
	}
	
	/**
	 * deleteInfoSnippet
	 * 删除信息栅格
	 * 
	 * @param	infoSnippet
	 * 
	 * @return boolean
	 */
	public static boolean deleteInfoSnippet(InfoSnippet infoSnippet){
		boolean ret = false;
		try {
			JSONObject Info = new JSONObject();
			// Always requests a true delete and sends no event source; a null snippet throws here
			// and the method returns false.
			Info.put( "isid", infoSnippet.getId() );
			Info.put( "isTrueDel", true);
			ret= (boolean) Service.execute( "OriExplorerService.deleteInfoSnippet", Info, true );
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}	
		return ret;
		
	}
	
	/*
	 * contact
	 */
	/**
	 * addContact
	 * 添加联系人
	 * 
	 * @param contact
	 * @return boolean
	 */
	public static boolean addContact(ContactsContact contact) {
		boolean ret = false;
		try {
			JSONObject Info = new JSONObject();
			Info.put("one", contact);
			Object OBJ = Service.execute( "OriContactsService.saveOne", Info,
					true);
			// Success is judged from the returned id: a non-empty string means saved, null or
			// empty means failed.
			String id = (String)OBJ;
			if(id != null && !id.isEmpty()){
				ret = true;
			}
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
		}	
		return ret;
	}
	
	/**
	 * delContacts
	 * 删除联系人
	 * 
	 * @param ids
	 * @param clazz
	 * @param isTrueDel
	 * @return boolean
	 */
	public static boolean delContacts(List<String> ids, Class clazz, boolean isTrueDel){
		boolean ret = false;
		try {
			JSONObject Info = new JSONObject();
			Info.put("ids", ids);
			// The Class object travels in the payload so the service knows which entity type the
			// ids belong to.
			Info.put("clazz", clazz);
			Info.put("isTrueDel", isTrueDel);
			ret = (boolean) Service.execute( "OriContactsService.delByIds", Info, true );
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}	
		return ret;
		
	}
	
	/**
	 * @param contact
	 * @return boolean
	 */
	public static boolean updateContact(ContactsContact contact) {
		boolean ret = false;
		try {
			JSONObject Info = new JSONObject();
			Info.put("one", contact);
			// A null reply fails while unboxing and is reported as false.
			ret = (boolean) Service.execute( "OriContactsService.updateOne", Info, true );
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}	
		return ret;
		
	}
	
	/**
	 * @param contact
	 * @return ContactsContact
	 */
	public static ContactsContact validateContactExists(ContactsContact contact) {
		ContactsContact ret = null;
		try {
			JSONObject Info = new JSONObject();
			Info.put("conflict", contact);
			// Returns what the service reports for the given contact, or null on failure.
			ret = (ContactsContact) Service
					.execute("OriContactsService.getConflictContacts", Info, true);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
		}
		return ret;
	}
	
	/**
	 * getNodeconfigs
	 * 获取联系人类型 <br/>
	 * @return
	 */
	public static List<Percnode> getNodeconfigs() {
		List<Percnode> retList = null;
		try {
			// getContactType declares Exception; any exception from it is logged here and the
			// result is null.
			retList = getContactType();
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
		}
		return retList;
	}

	@SuppressWarnings("unchecked")
	private static List<Percnode> getContactType() throws Exception {
		Percnode percnode = null;
		try {
			JSONObject Info = new JSONObject();
			// Reads the current time group from DordeniaSystem, so the result follows that global
			// setting.
			Info.put( "tpid", DordeniaSystem.getInstance().getCurTimeperiodId() );
			Info.put("nodeid", "2002");// 联系人类型的节点为2002
			Info.put( "containsDeleted", false );
			Info.put( "containsDisabled", false );
			percnode = (Percnode) Service.execute( "OriExplorerService.getPercNode", Info, true );
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
		}
		// If the lookup failed, percnode is still null and this call throws, which getNodeconfigs
		// catches and turns into null.
		List<Percnode> configs = percnode.getChildren();
		List<Percnode> typeList = new ArrayList<>();
		for (int i = 0; i < configs.size(); i++) {
			String path = configs.get(i).getId();
			// contains matches substrings, so any child id containing "1151" or "1025" anywhere,
			// e.g. "x11510", is left out.
			if (path.contains("1151") || path.contains("1025")) {
				continue;
			}
			typeList.add(configs.get(i));
		}
		return typeList;
	}

	/**
	 * searchInfoByKeywords
	 * 根据关键字 搜索出对应的Info列表(根据type进行搜索), 各关键字的结果合并去重
	 * @param keywords 关键词
	 * @param type 类型
	 * @param tpid 时间组id
	 * @param page 分页设置
	 * @return
	 */
	public static List<IsView> searchInfoByKeywords(List<String> keywords,
			String type, String tpid, ListViewPage page) {
		// Without a page the search asks for page 1 with 10000 rows per keyword.
		int npage = 1;
		int nPerpgae = 10000;
		if(page!=null) {
			npage = page.getPageNo();
			nPerpgae = page.getPageSize();
		}
		List<IsView> resultList = null;
		List<IsView> list = null;
		if (keywords != null && !keywords.isEmpty()) {
			// A type containing a comma is passed to a full search; otherwise it is read as an
			// annotation show name and the search is limited to annotations of that kind.
			if(type.contains( "," )) {
				for (int i = 0; i < keywords.size(); i++) {
					if (i == 0) {
						// The first keyword's result starts the merge; each later keyword's result
						// is merged in with retainAll.
						resultList = OISEditorProcessor.searchInfoSnippets(keywords.get(i).trim(), type, "", "", npage, nPerpgae, tpid); 
					} else {
						list = OISEditorProcessor.searchInfoSnippets(keywords.get(i).trim(), type, "", "", npage, nPerpgae, tpid); 
						resultList = retainAll(resultList, list);
					}
				}
			}else {
				// Converts the show name to its AnnotationType and back to the show name that the
				// search expects as annopattern.
				String annotype = AnnotationType.getTypeByShowName( type ).getShowName();
				for (int i = 0; i < keywords.size(); i++) {
					if (i == 0) {
						resultList = OISEditorProcessor.searchInfoSnippets(keywords.get(i).trim(), "annotation", annotype, "", npage, nPerpgae, tpid);
					} else {
						list = OISEditorProcessor.searchInfoSnippets(keywords.get(i).trim(), "annotation", annotype , "", npage, nPerpgae, tpid);
						resultList = retainAll(resultList, list);
					}
				}
			}
		}
		return resultList;
	}
	
	/**
	 * 合并两个列表，去掉first中与second的id相同的项
	 * @param first
	 * @param second
	 * @return
	 */
	private static List<IsView> retainAll(List<IsView> first,
			List<IsView> second) {
		// Despite its name this returns a union keyed by "id". Example: first ids A,B and second
		// ids B,C give A, then B and C from second. The first list is changed in place by
		// removeAll.
		List<IsView> resultList = new ArrayList<IsView>();
		List<IsView> sameItems = new ArrayList<IsView>();
		for (IsView va : first) {
			// Ids are compared as strings via toString.
			String vaid = va.get("id").toString();
			for (IsView vb : second) {
				String vbid = vb.get("id").toString();
				if (vaid.equals(vbid)) {
					sameItems.add(va);
				}
			}
		}
		first.removeAll(sameItems);
		resultList.addAll(first);
		resultList.addAll(second);
		return resultList;
	}
	
	/**
	 * getSelectiveContacts
	 * 查询指定联系人
	 * 
	 * @param selective
	 * @return List<ContactsContact>
	 */
	@SuppressWarnings( "unchecked" )
	public static List<ContactsContact> getSelectiveContacts(ContactsContact selective){
		try {
			JSONObject Info = new JSONObject();
			Info.put("selective", selective);
			// The example contact's filled fields choose which contacts are returned.
			return (List<ContactsContact>) Service.execute("OriContactsService.getSelectiveOnes", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}
	
	/**
	 * getContactsByName
	 * 查询指定联系人
	 * 
	 * @param name
	 * @return List<ContactsContact>
	 */
	public static List<ContactsContact> getContactsByName(String name) {
		try {
			ContactsContact selective = new ContactsContact();
			selective.setName( name );
			// Sets the deleted flag false on the example alongside the name; an empty result is
			// returned as null, not as an empty list.
			selective.setDeleted( false );
			List<ContactsContact> contacts = getSelectiveContacts(selective);
			if (contacts == null || contacts.isEmpty()) {
				return null;
			}
			return contacts;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}
	
	/**
	 * getContactsById
	 * 根据Id查询指定联系人
	 * 
	 * @param id
	 * @return List<ContactsContact>
	 */
	public static List<ContactsContact> getContactsById(String id) {
		try {
			ContactsContact selective = new ContactsContact();
			// Only the id is set on the example; no or empty matches give null.
			selective.setId(id);
			List<ContactsContact> contacts = getSelectiveContacts(selective);
			if (contacts == null || contacts.isEmpty()) {
				return null;
			}
			return contacts;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}
	
	/**
	 * getContactsByName 获取讯通类型的联系人(EMAIL\CYDOWCLOUD) <br/>
	 * @param name
	 * @param type
	 * @return
	 */
	public static List<String> getContactsByName(String name, ChannelType type) {
		// Unlike the one-argument overload, this never returns null: no matches, a null type or a
		// failure all give an empty list.
		List<String> textList = new ArrayList<String>();
		try {
			ContactsContact selective = new ContactsContact();
			selective.setName( name );
			selective.setDeleted( false );
			List<ContactsContact> contacts = getSelectiveContacts(selective);
			if (contacts == null || contacts.isEmpty() || type == null) {
				return textList;
			}
			if (type.equals(ChannelType.EMAIL)) {
				for (int i = 0; i < contacts.size(); i++) {
					ContactsContact contact = contacts.get(i);
					String contactName = contact.getName();
					// Only contacts whose name equals the given name exactly contribute values;
					// ChannelType other than EMAIL and CYDOWCLOUD gives an empty list.
					if (name.equals(contactName)) {
						textList.addAll( contact.getProperties(ContactsProperty.EMAIL) );
					}
				}
			} else if (type.equals(ChannelType.CYDOWCLOUD)) {
				for (int i = 0; i < contacts.size(); i++) {
					ContactsContact contact = contacts.get(i);
					String contactName = contact.getName();
					if (name.equals(contactName)) {
						textList.addAll( contact.getProperties(ContactsProperty.CYDOWID) );
					}
				}
			}
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
		}
		return textList;
	}

	/**
	 * lookPIPSTemplates
	 * 
	 * @param filename
	 * @return List<PipStrucTemplates>
	 */
	@SuppressWarnings("unchecked")
	public static List<PipStrucTemplates> lookPIPSTemplates(String filename){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "name", filename );
			// A null reply makes getList throw and the method returns null.
			JSONArray  retArray = (JSONArray)Service.execute( "OriExplorerService.lookPIPSTemplates", Info, true );
			return (List<PipStrucTemplates>) retArray.getList();
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}		
		return null;
	}
	
	/**
	 * loadPIPSTemplate
	 * 
	 * @param filename
	 * @return boolean
	 */
	public static boolean loadPIPSTemplate(String filename){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "name", filename );
			// The name is sent under "name"; a null reply fails while unboxing and gives false.
			return (boolean)Service.execute( "OriExplorerService.loadPIPSTemplate", Info, true );
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}		
		return false;
	}
	
	/**
	 * pipsBackup
	 * 
	 * @param tpids
	 * @param path
	 * @return String
	 */
	public static String pipsBackup(String tpids, String path){
		try {
			JSONObject Info = new JSONObject();
			Info.put("tpids", tpids);
			// The path is sent under the key "filename", together with the time-group ids string.
			Info.put( "filename", path );
			return (String)Service.execute( "OriExplorerService.pipsBackup", Info, true );
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}		
		return null;
	}
	
	/**
	 * pipsRecover
	 * 
	 * @param path
	 * @return String
	 */
	public static String pipsRecover(String path){
		try {
			JSONObject Info = new JSONObject();
			Info.put( "filename", path );
			// Same "filename" key as pipsBackup; the service's string reply is returned, or null.
			return (String)Service.execute( "OriExplorerService.pipsRecover", Info, true );
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}		
		return null;
	}
	
	/**
	 * getSystemTasks
	 * 
	 * @param taskid
	 * @return TaskData
	 */
	public static TaskData getSystemTasks(String taskid) {
		try {
			JSONObject Info = new JSONObject();
			Info.put( "taskid", taskid );
			// Returns the service's TaskData for the id, or null on failure.
			return (TaskData) Service.execute("OriExplorerService.getSystemTasks", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}
	
	/**
	 * userLogin
	 * 
	 * @param lname
	 * @param pwd
	 * @return String
	 */
	public static String userLogin(String lname, String pwd) {
		try{
			JSONObject Info = new JSONObject();
			Info.put("lname", lname);
			// Both values are sent as given; the service's string reply is returned, or null on
			// failure.
			Info.put("pwd", pwd);
			return (String)Service.execute( "OriExplorerService.userLogin", Info, true );
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}
		return null;
	}
	
	/**
	 * createPathUsageRecord
	 * 
	 * @param record
	 * @return String
	 */
	public static String createPathUsageRecord(PathUsageRecord record) {
		try{
			JSONObject Info = new JSONObject();
			Info.put("record", record);
			// The service's string reply is returned; null on failure.
			return (String)Service.execute( "OriExplorerService.createPathUsageRecord", Info, true );
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}
		return null;
	}
	
	/**
	 * updatePathUsageRecord
	 * 
	 * @param record
	 * @return String
	 */
	public static String updatePathUsageRecord(PathUsageRecord record) {
		try{
			JSONObject Info = new JSONObject();
			Info.put("record", record);
			// Same contract as createPathUsageRecord.
			return (String)Service.execute( "OriExplorerService.updatePathUsageRecord", Info, true );
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}
		return null;
	}
	
	/**
	 * deletePathUsageRecord
	 * 
	 * @param condition
	 * @return boolean
	 */
	public static boolean deletePathUsageRecord(String condition) {
		try{
			JSONObject Info = new JSONObject();
			Info.put("condition", condition);
			// The condition is forwarded verbatim; false covers both failure and a null reply.
			return (boolean)Service.execute( "OriExplorerService.deletePathUsageRecord", Info, true );
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}
		return false;
	}
	
	/**
	 * queryPathUsageRecord
	 * 
	 * @param condition
	 * @return List<PathUsageRecord>
	 */
	@SuppressWarnings("unchecked")
	public static List<PathUsageRecord> queryPathUsageRecord(String condition) {
		try{
			JSONObject Info = new JSONObject();
			Info.put("condition", condition);
			// A null reply throws on getList and the method returns null.
			JSONArray execute = (JSONArray) Service.execute( "OriExplorerService.queryPathUsageRecord", Info, true );
			return (List<PathUsageRecord>) execute.getList();
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}
		return null;
	}
	
	/**
	 * loadPercNodeCache
	 * 
	 */
	public static void loadPercNodeCache() {
		try{
			JSONObject Info = new JSONObject();
			// The reply is cast to JSONArray but not returned; a reply of another type only
			// produces a logged ClassCastException.
			JSONArray execute = (JSONArray) Service.execute( "OriExplorerService.loadPercNodeCache", Info, true );
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}
	}
	
	/**
	 * nextAvailableNodeId
	 * 
	 * @return String
	 */
	public static String nextAvailableNodeId() {
		try{
			JSONObject Info = new JSONObject();
			// On failure this returns "" rather than null; a null reply is returned as null.
			String nodeid = (String) Service.execute( "OriExplorerService.nextAvailableNodeId", Info, true );
			return nodeid;
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}
		return "";
	}
	
	/**
	 * addIsShareRecord
	 * 
	 * @param infoid
	 * @param sharerecord
	 * @return boolean
	 */
	public static boolean addIsShareRecord(String infoid, ShareRecord sharerecord) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("infoid", infoid);
			Info.put("sharerecord", sharerecord);
			// The share record is sent together with the snippet id; a null reply gives false.
			return (boolean) Service.execute( "OriExplorerService.addIsShareRecord", Info, true );
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}
		return false;
	}
	
	/**
	 *  addIsLocalRecord: <br/>
	 * @param infoid
	 * @param userecord
	 * @return
	 */
	public static boolean addIsLocalRecord(String infoid, UseRecord userecord) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("infoid", infoid);
			Info.put("userecord", userecord);
			// Same shape as addIsShareRecord, for a use record.
			return (boolean) Service.execute( "OriExplorerService.addIsLocalRecord", Info, true );
		} catch (Exception e) {
			logger.error(OriLog.logStack( e) );
		}
		return false;
	}
	
	/**
	 * addOrUpdatePerson
	 * 
	 * @param person
	 * @return boolean
	 */
	public static boolean addOrUpdatePerson(Person person) {
		try {
			// Looks up an existing person by sceneId; if the query returns null or nothing, the
			// person is added, otherwise updated.
			List<Person> queryPerson = queryPerson( "sceneId='"+person.getSceneId()+"'" );
			if(queryPerson==null||queryPerson.isEmpty()) {
				addPerson( person );
			}else {
				updatePerson( person );
			}
			// Returns true once either call has been made, without checking their results; a null
			// person makes getSceneId throw, which yields false.
			return true;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * addPerson
	 * 
	 * @param person
	 * @return String
	 */
	public static String addPerson(Person person) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("person", person);
			// Returns the service's string reply, or null on failure.
			return (String) Service.execute("OriExplorerService.addPerson", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	/**
	 * updatePerson
	 * 
	 * @param person
	 * @return boolean
	 */
	public static boolean updatePerson(Person person) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("person", person);
			// A null reply fails while unboxing and gives false.
			return (boolean) Service.execute("OriExplorerService.updatePerson", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}
	
	/**
	 * deletePerson
	 * 
	 * @param condition
	 * @return boolean
	 */
	public static boolean deletePerson(String condition) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("condition", condition);
			// The condition is forwarded verbatim.
			return (boolean) Service.execute("OriExplorerService.deletePerson", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}
	
	/**
	 * queryPerson
	 * 
	 * @param condition
	 * @return List<Person>
	 */
	@SuppressWarnings("unchecked")
	public static List<Person> queryPerson(String condition) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("condition", condition);
			JSONArray ret = (JSONArray) Service.execute("OriExplorerService.queryPerson", Info, true);
			// A null reply is checked explicitly and gives null without logging.
			if(ret==null) {
				return null;
			}
			return (List<Person>) ret.getList();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}
	
	/**
	 * queryNodeConfigs
	 * 
	 * @param condition
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<NodeConfig> queryNodeConfigs(String condition) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("condition", condition);
			// Same null handling as queryPerson.
			JSONArray ret = (JSONArray) Service.execute("OriExplorerService.queryNodeConfigs", Info, true);
			if (ret == null) {
				return null;
			}
			return (List<NodeConfig>) ret.getList();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}
	
	/**
	 * addExplorerShortcut
	 * 
	 * @param shortcut
	 * @return Boolean
	 */
	public static Boolean addExplorerShortcut(ExplorerShortcut shortcut) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("shortcut", shortcut);
			// Returns a boxed Boolean, so a null reply comes back as null rather than false.
			return (Boolean) Service.execute("OriExplorerService.addExplorerShortcut", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * deleteExplorerShortcut
	 * 
	 * @param condition
	 * @return boolean
	 */
	public static boolean deleteExplorerShortcut(String condition) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("condition", condition);
			// The Boolean is auto-unboxed on return, so a null reply throws, is logged and gives
			// false.
			return (Boolean) Service.execute("OriExplorerService.deleteExplorerShortcut", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}
	
	/**
	 * queryExplorerShortcut
	 * 
	 * @param condition
	 * @return List<ExplorerShortcut>
	 */
	@SuppressWarnings("unchecked")
	public static List<ExplorerShortcut> queryExplorerShortcut(String condition) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("condition", condition);
			// A null reply gives null without logging.
			JSONArray ret = (JSONArray) Service.execute("OriExplorerService.queryExplorerShortcut", Info, true);
			if(ret==null) {
				return null;
			}
			return (List<ExplorerShortcut>) ret.getList();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}
	

	/**
	 * updateExplorerShortcut
	 * 
	 * @param shortcut
	 * @return Boolean
	 */
	public static Boolean updateExplorerShortcut(ExplorerShortcut shortcut) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("shortcut", shortcut);
			// Like addExplorerShortcut, a null reply is passed back as null.
			return (Boolean) Service.execute("OriExplorerService.updateExplorerShortcut", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}
	
	/**
	 * exportInfoSnippet
	 * 导出的时候，需要将其中localfile的字段生成出来
	 * @param infosnippet
	 * @param filepath
	 * @return true 成功  false 失败
	 */
	public static Boolean exportInfoSnippet(InfoSnippet infosnippet, String filepath) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("infosnippet", infosnippet);
			Info.put("filepath", filepath);
			// A null reply comes back as null; only exceptions give false.
			return (Boolean) Service.execute("OriExplorerService.exportInfoSnippet", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}
	
	/**
	 * Exports a snippet identified only by its id to filepath; the result follows the same rules
	 * as exportInfoSnippet.
	 */
	public static Boolean exportInfoSnippetById(String infoid, String filepath) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("id", infoid);
			Info.put("filepath", filepath);
			return (Boolean) Service.execute("OriExplorerService.exportInfoSnippetById", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * resolveToInfoSnippet
	 * @param filepath
	 * @return
	 * 解析文件到信息栅格并解析成IsView的样子，同时对 UnstruData Mainstruct 的 data 生成一个临时的文件
	 */
	public static IsFileResolverData resolveToInfoSnippet(String filepath) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("filepath", filepath);
			// A null reply returns null without being logged.
			Object execute = Service.execute("OriExplorerService.resolveToInfoSnippet", Info, true);
			if(execute==null) {
				return null;
			}
			IsFileResolverData ret = (IsFileResolverData) execute;
			return ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}
	
	/**
	 * Resolves a file into a snippet for the given node; createSerialnoInfo uses this for .is
	 * files and calls deleteTempFiles on the result after saving.
	 */
	public static IsFileResolverData resolveToInfoSnippetByNodeid(String nodeid,String filepath) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("nodeid", nodeid);
			Info.put("filepath", filepath);
			Object execute = Service.execute("OriExplorerService.resolveToInfoSnippetByNodeid", Info, true);
			if(execute==null) {
				return null;
			}
			IsFileResolverData ret = (IsFileResolverData) execute;
			return ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}
	
	/**
	 * getToolImportSetting
	 * 
	 * @return
	 */
	public static ToolImportSetting getToolImportSetting() {
		try {
			JSONObject Info = new JSONObject();
			// Sends an empty payload; no reply gives null.
			Object execute = Service.execute("OriExplorerService.getToolImportSetting", Info, true);
			if(execute==null) {
				return null;
			}
			ToolImportSetting ret = (ToolImportSetting) execute;
			return ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}
	
	/**
	 * setToolImportSetting
	 * @param setting
	 * @return
	 */
	public static boolean setToolImportSetting(ToolImportSetting setting) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("setting", setting);
			Object execute = Service.execute("OriExplorerService.setToolImportSetting", Info, true);
			// A null reply is mapped to false explicitly instead of relying on an unboxing
			// failure.
			if(execute==null) {
				return false;
			}
			return (Boolean) execute;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}
}
