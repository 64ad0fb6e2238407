/*
 * Keeps IsView rows whose ids are absent from ids and rejects every other object. A group is
 * rejected if its own id is listed. Otherwise its listed members are removed through the
 * getIsViews() iterator, and the group is kept only while at least one member remains.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.framework.widget.basic.model.OListTableFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 过滤存在于进度编辑器关联关系中的信息片/信息片组
 */
public class IsListPaneLinkFilter implements OListTableFilter {
	private List<String> ids = new ArrayList<String>();

	@SuppressWarnings("rawtypes")
	@Override
	public Boolean filterData(Object obj) {
		if(obj instanceof IsView){
			IsView isv = (IsView) obj;
			//信息片组：组中存在未被关联的信息片则返回true，已被关联的信息片从组中移除
			if(isv.isGroup()){
				if(ids.contains(isv.getId())){
					return false;
				}
				boolean existType = false;
				for (Iterator it = isv.getIsViews().iterator();it.hasNext();) {
					IsView groupInfo =(IsView) it.next();
					//信息片未被引用则不过滤
					if(!ids.contains(groupInfo.getId())){
						existType = true;
					}else{
						// Removal has to go through the iterator, because calling remove on a
						// standard list inside this loop would throw
						// ConcurrentModificationException.
						it.remove();
					}
				}
				return existType;
				//信息片
			}else{
				if (ids.contains(isv.getId()))
					return false;
				return true;
			}
		}
		return false;
	}

	public void setIds(List<String> ids) {
		this.ids = ids;
	}
	

}
