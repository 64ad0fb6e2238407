/*
 * Passes any object that is not a FileItem, and FileItems whose source is System, and returns
 * false for FileItems from any other source.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;

public class OFileListPhoneFilter implements OListTableFilter
{
	public OFileListPhoneFilter()
	{
	}
	
	@Override
	public Boolean filterData(Object obj) {
		if (obj instanceof FileItem)
		{
			FileItem fileItem = (FileItem)obj;
			if (fileItem.getSource().equals(DataSource.System))
			{
				return true;
			}
			return false;
		}  
		
		return true;
	}
}
