/*
 * Decides whether an item's title collides with existing items, and which resolution choices to
 * offer: copy, rename, cover, merge into group, version, or ignore. It also computes proposed data
 * for each choice. A constructor stores the scenario, path, title and optional attach-check data,
 * then init resets both maps to defaults, so the getters mean nothing until startcheck has run.
 * For export, the collision is searched among plain files in the path directory. Otherwise it is
 * searched in the processor cache, and the options are narrowed in order by conflict count,
 * scenario, template flags and editor cache state before data is computed. After a check, the
 * conflict lists and the attach-check map are cleared, so a second startcheck would run without
 * the attach-check data.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * 信息源冲突检查工具类。利用该类检查冲突和获取能够使用的冲突解决方法及拟定的冲突解决数据（即使某种冲突解决方法可用也并不一定会有相应的冲突解决数据返回）。
 * 
 * 外部调用：
 * 
 * 	1、getMapResolutionType可获得当前编辑器使用场景下可用的冲突解决方法；但若某一冲突解决方法可用，并不一定意味着它提供了该冲突解决方法的拟定的冲突解决数据。
 *  2、getMapResolutionData可获得拟定的冲突解决数据。
 *  3、构造函数支持两种初始化方式：一种直接传递使用场景、路径、标题等参数，另一种通过键值映射传递这些信息。
 *
 */
public class ConflictResolutionEx {

	//冲突检查和解决方法相关的键定义
	public static final String USETYPE = "usetype";
	/**
	 * LOCALTITLE, VERSION and FILETYPE are also the keys read from each entry of the attach-check
	 * RENAME list, alongside the literal "serialno".
	 */
	public static final String LOCALTITLE = "localtitle";
	public static final String PERCPATH = "percpath";
	public static final String VERSION = "version";
	public static final String FILETYPE = "filetype";
	public static final String ATTACHCHECK = "attachCheck";
	public static final String IGNORE = "ignore";
	
	/**
	 * 冲突解决方式定义。
	*/
	public enum ResolutionType {
		// 复制，重命名，覆盖，合并为组，版本号，忽略.
		COPY(1), RENAME(2), COVER(3), MERGE2GROUP(4), VERSION(5),IGNORE(6);

		/**
		 * Codes run 1 to 6 in declaration order and are exposed only through getCode.
		 */
		private int code;

		// constructor
		ResolutionType(int code) {
			// Each constant's code is fixed here when the enum is initialised.
			this.code = code;
		}

		public int getCode() {
			return this.code;
		}

	}

	// -------------------------------------------------------------------------//

	/** 编辑器类型 **/
	private OISEditorFactory.OISEditorType usetype;

	/** 信息项标题 **/
	private String title;

	/** 信息项路径 **/
	private String path;

	/**
	 * Copied into the rename conflict data when the template enables versions; the Map constructor
	 * leaves it null for a blank value.
	 */
	private String version;

	/** 信息项编号 **/
	private Integer serialno;

	/** 文件类型 **/
	private String filetype;

	/** 附件相关或特殊情境下校验，校验及校验返回的数据暂通过Map传递 **/
	private Map<ResolutionType, List<Object>> mapAttachCheck;

	/** 是否冲突 **/
	private boolean isConflict;

	/** 冲突处理方式映射 **/
	private Map<ResolutionType, Boolean> mapResolutionType;

	/** 冲突处理设定的可选项 **/
	private Map<ResolutionType, Object> mapResolutionData;

	/** 冲突信息集合 **/
	private List<InfoSelect> listConflictViews;

	/** 导出目录下已有的文件名集合 **/
	private List<String> listTitles;

	/**
	 * Set from the template in startcheck; it limits the VERSION option and decides whether rename
	 * data carries version keys.
	 */
	private boolean enableVersion;

	/**
	 * Set from the template in startcheck; it limits MERGE2GROUP and decides whether rename data
	 * carries serial numbers.
	 */
	private boolean enableSerialno;

	/** 全部子叶子信息项 **/
	private List<InfoSelect> listViewsByPath;

	/** 是否提供忽略选项 **/
	private boolean ignore;
	

	/**
	 * 根据使用场景、节点路径及信息项名称构造冲突检查器。
	 * 
	 * @param usetype
	 *            编辑器类型
	 * @param path
	 *            当前构建节点
	 * @param title
	 *            当前信息项名称
	 * @param version
	 *            版本号
	 * @param isid
	 *            信息项id
	 * 
	 * */
	public ConflictResolutionEx(OISEditorFactory.OISEditorType usetype,
			String path, String title, String version,String isid) {
		// Unlike the Map constructor, the path is kept exactly as passed, and ignore and filetype
		// keep their defaults of false and null.
		this.usetype = usetype;
		this.path = path;
		this.title = title;
		this.version = version;
		
		// The field is still null while the object is being constructed, so this constructor
		// always starts with a new empty attach-check map.
		if (mapAttachCheck != null) {
			this.mapAttachCheck = mapAttachCheck;
		} else {
			this.mapAttachCheck = new HashMap<ResolutionType, List<Object>>();
		}
		// init must come last because it builds the maps that startcheck later narrows.
		init();
	}

	/**
	 * 
	 * 通过键值映射传递检查所需的信息
	 * */
	public ConflictResolutionEx(Map<String, Object> data) {
		usetype = (OISEditorFactory.OISEditorType) data.get(ConflictResolutionEx.USETYPE);
		path = (String) data.get(ConflictResolutionEx.PERCPATH);
		// The caller's path is converted to a node id here, so the cache and template lookups in
		// startcheck receive the node id.
		path = PercNodeHelper.getNodeidByPath(path);
		title = (String) data.get(ConflictResolutionEx.LOCALTITLE);
		
		Object objVersion = data.get(ConflictResolutionEx.VERSION);
		// A null, empty or whitespace-only version leaves the field null.
		if(objVersion!=null&&!objVersion.toString().trim().isEmpty())
			version = objVersion.toString();
		
		Object objFiletype = data.get(ConflictResolutionEx.FILETYPE);
		if(objFiletype!=null)
			filetype = (String) objFiletype;
		
		Object objAttach = data.get(ConflictResolutionEx.ATTACHCHECK);
		// Entries are copied into a new map, so clear() at the end of startcheck empties this copy
		// and not the caller's map; the lists inside are shared.
		mapAttachCheck = new HashMap<>();
		if(objAttach != null){
			Map<ResolutionType, List<Object>> attachData = (Map<ResolutionType, List<Object>>) objAttach;
			mapAttachCheck.putAll(attachData);
		}else{
			mapAttachCheck = new HashMap<ResolutionType, List<Object>>();
		}
		
		Object objIgnore = data.get(ConflictResolutionEx.IGNORE);
		if(objIgnore != null){
			// The value must be a Boolean; any other type fails the cast with ClassCastException.
			ignore = (Boolean) objIgnore;
		}else{
			ignore = false;
		}
		
		
		
		init();
	}

	// -------------------------------------------------------------------------//

	private void init() {
		// The five options start enabled and the data starts as empty strings; IGNORE is absent
		// until checkByUsetype puts it, and the export path never puts it.
		mapResolutionType = new HashMap<ResolutionType, Boolean>();
		mapResolutionType.put(ResolutionType.COPY, true);
		mapResolutionType.put(ResolutionType.RENAME, true);
		mapResolutionType.put(ResolutionType.COVER, true);
		mapResolutionType.put(ResolutionType.MERGE2GROUP, true);
		mapResolutionType.put(ResolutionType.VERSION, true);

		mapResolutionData = new HashMap<ResolutionType, Object>();
		mapResolutionData.put(ResolutionType.COPY, "");
		mapResolutionData.put(ResolutionType.RENAME, "");
		mapResolutionData.put(ResolutionType.COVER, "");
		mapResolutionData.put(ResolutionType.MERGE2GROUP, "");
		mapResolutionData.put(ResolutionType.VERSION, "");
		
		listTitles = new ArrayList<String>();

		isConflict = false;
		enableVersion = false;
		enableSerialno = false;
	}

	// -------------------------------------------------------------------------//

	/**
	 * 根据检查依据确定编辑器状态信息（冲突解决方法/解决数据）。
	 * 
	 * 1、根据是否重名、多个，确定覆盖是否可用，确定覆盖的目标样本信息源；
	 * 2、根据使用场景，确定复制/覆盖/版本号/忽略是否可用；
	 * 3、根据是否启用版本号/序号及冲突信息项，确定合并为组/版本号是否可用；
	 * 4、检查结束后，清理所有冲突信息文档集合的缓存（信息文档校验结束）。
	 */
	public void startcheck() {
		// Export compares against files on disk instead of the cache, and skips every later
		// narrowing step.
		if (usetype.equals(OISEditorFactory.OISEditorType.EXPORT)) {
			handleExport();
		} else {
			listConflictViews = new ArrayList<InfoSelect>();
			
			Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat(path);
			// Without a template, this returns before clear(), so isConflict stays false and the
			// maps keep their init defaults.
			if(istpl==null){
				return;
			}
			
			enableSerialno = InfoSnippetHelper.isEnableSerialno(istpl);
			enableVersion = InfoSnippetHelper.isEnableVersion(istpl);
			listConflictViews = OISEditorProcessor.selectInfoFromCache(path, title);
			boolean cacheConflict = false;
			// Each RENAME entry is a HashMap keyed by LOCALTITLE; one whose title equals the
			// current title counts as a conflict even when the cache holds no item of that name.
			List<Object> renames = mapAttachCheck.get(ResolutionType.RENAME);
			if(renames != null && !renames.isEmpty()){
				String wholeTitle = title;
				for (int i = 0; i < renames.size(); i++) {
					String cacheTitle = "";
					HashMap<String,Object> rename = (HashMap<String,Object>) renames.get(i);
					cacheTitle += rename.get(ConflictResolutionEx.LOCALTITLE);
					if(wholeTitle.equals(cacheTitle)){
						cacheConflict = true;
						break;
					}
				}
			}
			//不存在冲突
			if (listConflictViews.isEmpty() && !cacheConflict) {
				// Neither source found the title, so isConflict stays false and all options keep
				// their defaults.
				return;
			}
			
			isConflict = true;

			// The order matters: checkByIsList may drop the single conflict view, later checks
			// only switch options off, and calculateResolutionData reads the final flags.
			checkByIsList();
			checkByUsetype();
			checkByIsTemplate();
			calculateResolutionData();
		}

		//清理冲突信息文档集合
		clear();
	}

	/** 复位Checker（清空冲突文档集合缓存） */
	public void clear() {
		// Only the lists and the attach-check map are emptied; the flags and data maps keep their
		// results for the getters.
		if (listConflictViews != null)
			listConflictViews.clear();
		if (listViewsByPath != null)
			listViewsByPath.clear();
		if (mapAttachCheck != null)
			mapAttachCheck.clear();
	}

	// -------------------------------------------------------------------------//

	/**
	 * 根据是否重名、重名信息项个数校验并决策覆盖是否可用。
	 * */
	private void checkByIsList() {
		// Cover is offered only for exactly one same-titled item; an empty list means the conflict
		// came only from the rename entries.
		if (listConflictViews.isEmpty() || listConflictViews.size() != 1) {
			mapResolutionType.put(ResolutionType.COVER, false);
		} else {
			String isid = listConflictViews.get(0).getInfoid();
			List<Object> listCover = mapAttachCheck.get(ResolutionType.COVER);
			if (listCover != null && !listCover.isEmpty()) {
				// The COVER attach list holds ids already marked for covering; matching one
				// removes that view, so the later checks see an empty conflict list.
				if (listCover.contains(isid)) {
					mapResolutionType.put(ResolutionType.COVER, false);
					//排除已经被设置过需要覆盖的信息项
					listConflictViews.remove(0);
				} else {
					mapResolutionType.put(ResolutionType.COVER, true);
				}
			}
		}
	}

	/**
	 * 根据使用类型校验并决策不同的冲突解决方法可用性。
	 */
	private void checkByUsetype() {
		//初始化忽略为false
		mapResolutionType.put(ResolutionType.IGNORE, false);
		// After these branches, WHOLE_CREATE keeps rename, merge and version, and IMPORT_SEQUENCE
		// keeps only rename and merge; scenarios not listed keep their current flags.
		if (usetype.equals(OISEditorFactory.OISEditorType.WHOLE_CREATE)) {
			mapResolutionType.put(ResolutionType.COPY, false);
			mapResolutionType.put(ResolutionType.COVER, false);
		} else if (usetype.equals(OISEditorFactory.OISEditorType.OPEN)) {
			mapResolutionType.put(ResolutionType.COVER, false);
		} else if (usetype.equals(OISEditorFactory.OISEditorType.IMPORT)) {
			mapResolutionType.put(ResolutionType.COPY, false);
			//导入时根据ignore参数决定是否提供忽略选项
			if(ignore){
				mapResolutionType.put(ResolutionType.IGNORE, true);;
			}
		} else if (usetype
				.equals(OISEditorFactory.OISEditorType.IMPORT_SEQUENCE)) {
			mapResolutionType.put(ResolutionType.COPY, false);
			mapResolutionType.put(ResolutionType.COVER, false);
			mapResolutionType.put(ResolutionType.VERSION, false);
		} else if (usetype.equals(OISEditorFactory.OISEditorType.MOVE)) {
			mapResolutionType.put(ResolutionType.COPY, false);
		} else if (usetype.equals(OISEditorFactory.OISEditorType.COPY)) {
			mapResolutionType.put(ResolutionType.COVER, false);
		}
	}

	/**
	 * 根据模板中是否启用版本号和序号判断合并为组和版本号是否可用。
	 */
	private void checkByIsTemplate() {
		// The template flags can only switch these options off, never on: true becomes
		// enableVersion, and false stays false.
		if (mapResolutionType.get(ResolutionType.VERSION)) {
			mapResolutionType.put(ResolutionType.VERSION, enableVersion);
		}
		if (mapResolutionType.get(ResolutionType.MERGE2GROUP)) {
			mapResolutionType.put(ResolutionType.MERGE2GROUP, enableSerialno);
		}
		
		//已有版本号时不能合并为组，已有序号时不能使用版本号
		if(listConflictViews.size()>0){
			InfoSelect view = listConflictViews.get(0);
			Object verobj = view.getVersion();
			if(verobj!=null && !verobj.toString().trim().isEmpty()){
				mapResolutionType.put(ResolutionType.MERGE2GROUP, false);
			}
			
			Object serobj = view.getSerialno();
			if(serobj!=null && Integer.parseInt(serobj.toString()) != 0)
				mapResolutionType.put(ResolutionType.VERSION, false);
		}
		
	}

	// -------------------------------------------------------------------------//

	/**
	 * 根据冲突依据（首次）确定各个冲突解决方法的建议决策数据。
	 * 
	 * 1、不能根据覆盖/重命名/复制信息源名称在内存中不存在时，就确定其可用，还需确保编辑器缓存中没有加载该信息源。
	 */
	private void calculateResolutionData() {
		// The lookup is made with a null title; its result feeds the rename filter list and the
		// search for a free copy title.
		listViewsByPath = OISEditorProcessor.selectInfoFromCache(path, null);

		if (mapResolutionType.get(ResolutionType.RENAME)) {
			mapResolutionData.put(ResolutionType.RENAME, getRenameData());
		}

		if (mapResolutionType.get(ResolutionType.COPY)) {
			// The search starts at copy number 1 and moves upward until no item under the node has
			// that title.
			mapResolutionData.put(ResolutionType.COPY, getCopyTitle(1));
		}

		if (mapResolutionType.get(ResolutionType.COVER)) {
			// COVER can only still be true here when exactly one conflict view remains, so
			// getCoveredIsid reads a valid first element.
			JComponent compFromCache = OISEditorCache.iseditorCache
					.get(getCoveredIsid());
			
			//需要覆盖的信息源在内存中已经存在，则应该不提供覆盖选项。
			if (compFromCache != null) {
				mapResolutionType.put(ResolutionType.COVER, false);
			} else {
				mapResolutionData.put(ResolutionType.COVER, getCoveredIsid());
			}
		}

		if (mapResolutionType.get(ResolutionType.IGNORE)) {
			// Ignore carries no data; the null entry only marks the option in the data map.
			mapResolutionData.put(ResolutionType.IGNORE, null);
		}

		// 同名的已重命名附件带有版本号或序号时，相应限制合并为组/版本号
	
		List<Object> listRename = mapAttachCheck.get(ResolutionType.RENAME);
		// This mirrors checkByIsTemplate for same-titled rename entries: a non-blank version
		// blocks merging, and a non-zero serial blocks versioning.
		if (listRename != null && !listRename.isEmpty()) {
			for (int i = 0; i < listRename.size(); i++) {
				HashMap<String, Object> rename = (HashMap<String, Object>) listRename
						.get(i);
				String localtitle = (String) rename.get("localtitle");
				if(localtitle.equals(title)){
					Object verobj = rename.get(ConflictResolutionEx.VERSION);
					if(verobj!=null&&!verobj.toString().trim().isEmpty()){
						mapResolutionType.put(ResolutionType.MERGE2GROUP, false);
					}
					
					Object serobj = rename.get("serialno");
					if(serobj!=null && Integer.parseInt(serobj.toString()) != 0)
						mapResolutionType.put(ResolutionType.VERSION, false);
				}
			}
		}
		
		// Merging is blocked if any conflict view is open in the editor cache; getSerialno still
		// runs after the loop, so data may sit beside a false flag.
		if (mapResolutionType.get(ResolutionType.MERGE2GROUP)) {
			
			//和内存中样本信息比较
			if(enableSerialno && !listConflictViews.isEmpty()){
				for (int i = 0; i < listConflictViews.size(); i++) {
					InfoSelect view = listConflictViews.get(i);
					String id = view.getInfoid();
					JComponent compFromCache = OISEditorCache.iseditorCache
							.get(id);
					
					//冲突信息源在内存中已经存在，则应该不提供合并为组选项。
					if (compFromCache != null) {
						mapResolutionType.put(ResolutionType.MERGE2GROUP, false);
						break;
					}
				}
			}
			
			
			mapResolutionData.put(ResolutionType.MERGE2GROUP, getSerialno());

		}

		// Versioning is blocked if a conflicting item is open in the editor cache, or, when a file
		// type is known, if any view's dformat maps to a different type.
		if (mapResolutionType.get(ResolutionType.VERSION)) {
			//和内存中样本信息比较
			if(enableVersion && !listConflictViews.isEmpty()){
				//冲突信息源在内存中已经存在，则应该不提供版本号选项。
				for (int i = 0; i < listConflictViews.size(); i++) {
					InfoSelect view = listConflictViews.get(i);			
					String id = view.getInfoid();
					JComponent compFromCache = OISEditorCache.iseditorCache
							.get(id);
					if (compFromCache != null) {
						mapResolutionType.put(ResolutionType.VERSION, false);
						break;
					}
				}
				
				if(filetype!=null){
					for (int i = 0; i < listConflictViews.size(); i++) {
						InfoSelect view = listConflictViews.get(i);		
						
						Object objdformat = view.getDformat();
						if(objdformat!=null){
							String dformat = objdformat.toString();
							String fileTypeByName = OISEditorTool.getFileTypeByName(dformat);
							if(!fileTypeByName.equals(filetype)){
								mapResolutionType.put(ResolutionType.VERSION, false);
								break;
							}
						}
					}
				}
			}
			
			List<Object> attach = mapAttachCheck.get(ResolutionType.RENAME);
			
			// Same-titled rename entries with a different file type also block versioning; when
			// filetype is null, any non-null cached type counts as different.
			if(attach != null && !attach.isEmpty()){
				for (int i = 0; i < attach.size(); i++) {
					Map<String,Object> data =  (Map<String, Object>) attach.get(i);
					String localtitle = (String) data.get(ConflictResolutionEx.LOCALTITLE);
					if(localtitle.equals(title)){
						Object objFiletype = data.get(ConflictResolutionEx.FILETYPE);
						if(objFiletype!=null){
							String cacheFiletype = (String) objFiletype;
							//与本次的文件类型不一样
							if(!cacheFiletype.equals(filetype)){
								mapResolutionType.put(ResolutionType.VERSION, false);
								break;
							}
						}
					}
				}
			}
			
			
			// getVersion yields an empty map here because listConflictViews was created in
			// startcheck.
			mapResolutionData.put(ResolutionType.VERSION, getVersion());
		}
	}

	/**
	 * 获取用于复制的信息源拟定标题。
	 * 
	 * 与同级信息项标题重复时，递增副本编号重新生成。
	 */
	private String getCopyTitle(Integer copynum) {

		// The title is formatted with the localised copy pattern and the number; on any match the
		// method recurses with the next number, so siblings already holding copies 1 and 2 give
		// copy 3.
		String vtitle = "";
		String copytitle = "";
		for (InfoSelect view : listViewsByPath) {

			copytitle = String
					.format(UIAdapterUtil
							.getInstance()
							.getLocalString(
									"ISEditor_ConflictResolution_CopyName"),
							title, copynum);

			vtitle = view.getLocaltitle();
			if (vtitle.equals(copytitle)) {
				copynum++;
				// Recursion restarts the scan over all siblings, and the depth grows by one for
				// each number already taken.
				return getCopyTitle(copynum);
			}
		}

		copytitle = String.format(UIAdapterUtil.getInstance().getLocalString(
				"ISEditor_ConflictResolution_CopyName"), title, copynum);

		return copytitle;

	}

	/**
	 * 获取用于重命名的信息源拟定数据。
	 * 
	 * HashMap<String,Object> ret;
	 * 
	 * ret.put("conflict", HashMap<String,Object> 冲突信息)
	 * 
	 * ret.put("filter", ArrayList<Object> 被过滤的信息列表(同级信息项+已重命名的附件))
	 * 
	 * ----------------------------------------------------------------------
	 * HashMap<String,Object> 冲突信息
	 *  key "localtitle"  value : String 标题
	 *  key "serialno" value : Integer 序号
	 *  key "version" value : String 版本号
	 * 
	 * ----------------------------------------------------------------------
	 * HashMap<String,Object> 被过滤的信息
	 * 
	 *  key "localtitle"  value : String 标题
	 *  key "serialno" value : Integer 序号
	 *  key "version" value : String 版本号
	 *  
	 * */
	private HashMap<String, Object> getRenameData() {
		// The result has two keys: "conflict", holding this item's own data, and "filter", holding
		// every sibling's data plus the rename entries.
		HashMap<String, Object> ret = new HashMap<String, Object>();
		List<Object> filterList = new ArrayList<Object>();
		
		HashMap<String,Object> conflict = new HashMap<String,Object>();
		conflict.put(ConflictResolutionEx.LOCALTITLE, title);
		// The serialno key is present only when the template enables serial numbers, and its value
		// is the field as it stands.
		if(enableSerialno){
			conflict.put("serialno", serialno);
		}
		if(enableVersion){
			conflict.put(ConflictResolutionEx.VERSION, version);
		}
		
		
		ret.put("conflict",conflict);
		
		// 把信息项集合放入过滤器集合中
		for (int i = 0; i < listViewsByPath.size(); i++) {
			//构造被过滤的Map
			HashMap<String,Object> filterdata = new HashMap<String,Object>();
			
			String localtitle = listViewsByPath.get(i).getLocaltitle();
			filterdata.put(ConflictResolutionEx.LOCALTITLE, localtitle);
			if(enableSerialno){
				filterdata.put("serialno", new Integer(listViewsByPath.get(i).getSerialno()));
			}
			
			if(enableVersion){
				Object objVersion = listViewsByPath.get(i).getVersion();
				//无版本号时以标题代替
				if(objVersion!=null && !objVersion.toString().isEmpty())
					filterdata.put(ConflictResolutionEx.VERSION, objVersion.toString());
				else
					filterdata.put(ConflictResolutionEx.VERSION, localtitle);
			}
			
			filterList.add(filterdata);
		}

		// 已重命名的附件也放入过滤器集合中

		List<Object> listRename = mapAttachCheck.get(ResolutionType.RENAME);
		if (listRename != null && !listRename.isEmpty()) {
			for (int i = 0; i < listRename.size(); i++) {
				HashMap<String, Object> rename = (HashMap<String, Object>) listRename
						.get(i);
				
				// Rename entries are added unchanged, so the filter list mixes built sibling maps
				// with caller-supplied maps.
				filterList.add(rename);
			}
		}

		ret.put("filter", filterList);

		return ret;
	}

	/**
	 * 获取用于覆盖的信息源拟定ISID。
	 */
	private String getCoveredIsid() {

		// This relies on the caller having confirmed that exactly one conflict view remains.
		return listConflictViews.get(0).getInfoid();

	}

	/** 获取用于版本号的信息源拟定数据。 */
	private Object getVersion() {
		if (listConflictViews == null)
			return null;

		// The proposed version data is always an empty map; callers get no suggested version
		// number.
		Map<String, Object> ret = new HashMap<String, Object>();

		return ret;
	}

	/** 获取用于合并为组的信息源拟定数据。 */
	private Object getSerialno() {

		Map<String, Object> ret = new HashMap<String, Object>();
		List<Integer> serList = new ArrayList<Integer>();

		// Because the counter starts at 1 and is incremented after the max, the result is at least
		// 2: serials 3 and 1 plus a renamed serial 5 give max 5 and a result of 6, while no
		// serials give 2.
		int objser = 1;

		for (int i = 0; i < listConflictViews.size(); i++) {

			Integer ser = listConflictViews.get(i).getSerialno();
			//去除 null,重复的
			if (ser != null && !serList.contains(ser))
				serList.add(ser);
		}
		
		//若对附件重命名过需要把序号添加进去
		List<Object> listRename = mapAttachCheck.get(ResolutionType.RENAME);
		
		if (listRename != null && !listRename.isEmpty()) {
			for (int i = 0; i < listRename.size(); i++) {
				HashMap<String,Object> rename = (HashMap<String, Object>) listRename.get(i);
				String locattitle = rename.get(ConflictResolutionEx.LOCALTITLE).toString();
				if(locattitle.equals(title)){
					// The serialno value must be an Integer, or the cast throws
					// ClassCastException.
					Integer ser = (Integer) rename.get("serialno");
					if(ser!=null&&!serList.contains(ser))
						serList.add(ser);
				}
			}
		}
		
		Collections.sort(serList);
		
		for (int i = 0; i < serList.size(); i++) {
			if(serList.get(i)>objser){
				objser = serList.get(i);
			}
		}
		
		++objser;
		
		if(objser==1){
			objser = 2;
		}

		ret.put("serialno", objser);
		return ret;
	}

	// -------------------------------------------------------------------------//

	/** 返回是否存在任意冲突 */
	public boolean isConflict() {
		// True only after startcheck found a cache match, a rename match or a same-named file.
		return isConflict;
	}

	/** 返回当前参考信息源使用场景下拟定的冲突解决数据（冲突解决方法与拟定解决数据的映射）。 */
	public Map<ResolutionType, Object> getMapResolutionData() {
		// The live map is returned, so caller changes alter this checker's state.
		return mapResolutionData;
	}

	/** 返回当前参考信息源使用场景下可用的冲突解决方法。 */
	public Map<ResolutionType, Boolean> getMapResolutionType() {
		// The live map is returned, and IGNORE may be absent, for example after an export check.
		return mapResolutionType;
	}

	// -------------------------------------------------------------------------//

	/**
	 * 根据发现的文件冲突事件给出冲突处理方法的可用性及处理数据。
	 */
	private void handleExport() {
		// Version and merge are switched off before the directory is examined, so they stay off
		// even when no file conflicts.
		mapResolutionType.put(ConflictResolutionEx.ResolutionType.VERSION, false);
		mapResolutionType.put(
				ConflictResolutionEx.ResolutionType.MERGE2GROUP, false);
		// For export, the path is treated as a directory on disk; a missing path leaves isConflict
		// false with default data.
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		// 获取绝对路径 的文件列表
		File[] subFiles = file.listFiles();
		String conflictFilePath = "";
		for (int i = 0; i < subFiles.length; i++) {
			// 不检查子文件夹
			if (!subFiles[i].isFile()) {
				continue;
			}
			listTitles.add(subFiles[i].getName());
			// Titles are compared case-insensitively, and every file name is collected; if several
			// names match, the last one's path is kept.
			if (subFiles[i].getName().equalsIgnoreCase(title)) {
				conflictFilePath = subFiles[i].getAbsolutePath();
				isConflict = true;
			}
		}
		if (!isConflict) {
			return;
		}
		// 编辑器导出时，重命名要用的数据
		HashMap<String, Object> ret = new HashMap<String, Object>();
		// Export rename data holds the plain title string and the list of existing file names,
		// unlike the map built by getRenameData.
		ret.put("conflict", title);
		ret.put("filter", listTitles);
		mapResolutionData.put(ConflictResolutionEx.ResolutionType.RENAME, ret);

		int num = 1;
		// The candidate is built from the title without its extension and compared against names
		// without extensions.
		String name = OFileTool.getFileNameNoEx(title);
		String temp = String
				.format(UIAdapterUtil.getInstance().getLocalString(
						"ISEditor_ConflictResolution_CopyName"), name, num);
		// num goes up each time an existing name equals the current candidate, and the scan of
		// the list starts again.
		for (int i = 0; i < listTitles.size(); i++) {
			String existname = OFileTool.getFileNameNoEx(listTitles.get(i));
			if (existname.equals(temp)) {
				num++;
				temp = String.format(UIAdapterUtil.getInstance()
						.getLocalString(
								"ISEditor_ConflictResolution_CopyName"), name,
						num);
				// Setting i to -1 makes the loop restart at index 0 after the increment, so every
				// name is rechecked against the new candidate.
				i = -1;
			}
		}
		mapResolutionData.put(ConflictResolutionEx.ResolutionType.COPY, temp);

		// Cover data for export is the absolute path of the matching file.
		mapResolutionData.put(ConflictResolutionEx.ResolutionType.COVER,
				conflictFilePath);
	}
}
