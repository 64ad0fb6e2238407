/*
 * Builds and parses the composite string ids that tag sync records by data type. It joins base ids
 * with markers such as "_node_", "_group_", "_relation_" and "_userecord_", or appends suffixes
 * such as "_enable", "_sync", "_unstruct" and "_annotation", then splits them apart again by
 * finding those markers. It also reads a height from sync JSON, lists the record ids held by an
 * info snippet, and estimates the size that a put record adds. It also decides whether a bracketed
 * path list names nodes present in the explorer cache. The parsers expect ids built by the
 * matching builder methods.
 */
package com.dordenia.app.explorer.sync.handle;

import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.sync.base.SyncException;
import com.dordenia.app.explorer.sync.model.DataType;
import com.dordenia.app.explorer.sync.model.SyncUpdRecord;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SyncDataUtils {

    /**
     * Any JSONException while reading "height" is rethrown as a local SyncException with an empty
     * message, so callers deal with a single exception type.
     */
    public static int getSensestruHeight(JSONObject data) throws SyncException {
        try {
            return data.getInt("height");
        } catch (JSONException ex) {
            throw SyncException.localException("", ex);
        }
    }

    public static String getNodeIdFromDataId(String dataId,DataType dataType) throws Exception
    {
        switch (dataType)
        {
            case NODE:
                return dataId;
            case GROUP_NODE:
                // The offset 6 is the length of "_node_", so "g1_node_n7" yields "n7".
                return dataId.substring(dataId.indexOf("_node_")+6);
            case INFO_NODE:
                return dataId.substring(dataId.indexOf("_node_")+6);
            case NODE_ENABLE:
                // 7 is the length of "_enable", so "n7_enable" yields "n7".
                return dataId.substring(0,dataId.length()-7);
            case NODE_SYNC:
                // 5 is the length of "_sync".
                return dataId.substring(0,dataId.length()-5);
            default:
                // Other data types carry no node id.
                return null;
        }
    }

    public static String getInfoIdFromDataId(String dataId,DataType dataType)
    {
        switch (dataType)
        {
            case INFO_NODE:
                // Takes the text before the first "_node_", so "i3_node_n7" yields "i3".
                return dataId.substring(0,dataId.indexOf("_node_"));
            case INFOPIECE:
                return dataId;
            case INFO_GROUP:
                return dataId.substring(0,dataId.indexOf("_group_"));
            case INFO_UNSTRUCT:
                // 9 is the length of "_unstruct".
                return dataId.substring(0,dataId.length()-9);
            case INFO_RELATION:
                return dataId.substring(0,dataId.indexOf("_relation_"));
            case INFO_ANNOTATION:
                // 11 is the length of "_annotation".
                return dataId.substring(0,dataId.length()-11);
            case INFO_USERECORD:
                return dataId.substring(0,dataId.indexOf("_userecord_"));
            default:
                return null;
        }
    }

    public static String getGroupIdFromDataId(String dataId,DataType dataType)
    {
        switch (dataType){
            case GROUP_NODE:
                return dataId.substring(0,dataId.indexOf("_node_"));
            case INFO_GROUP:
                // 7 is the length of "_group_", so "i3_group_g1" yields "g1".
                return dataId.substring(dataId.indexOf("_group_")+7);
            case GROUP:
                return dataId;
            default:
                return null;
        }
    }

    public static String getInfoGroupRelationDataId(String infoId,String groupId)
    {
        return infoId+"_group_"+groupId;
    }

    public static String getUnstructDataIdByInfoId(String infoId)
    {
        return infoId+"_unstruct";
    }

    public static String getRelationDataIdByInfoIds(String srcInfoId,String tgtInfoId)
    {
        return srcInfoId+"_relation_"+tgtInfoId;
    }

    public static String getAnnotationDataIdByInfoId(String infoId)
    {
        return infoId+"_annotation";
    }

    public static String getGroupNodeRelationDataId(String groupId,String nodeId)
    {
        return groupId+"_node_"+nodeId;
    }

    public static String getInfoNodeRelationDataId(String infoId,String nodeId)
    {
        return infoId+"_node_"+nodeId;
    }

    public static String getNodeEnableDataId(String nodeId)
    {
        return nodeId+"_enable";
    }

    public static String getNodeSyncDataId(String nodeId)
    {
        return nodeId+"_sync";
    }

    public static String getInfoUseRecordDataId(String infoId,String useRecordId)
    {
        return infoId+"_userecord_"+useRecordId;
    }

    public static String getUseRecordIdFromDataId(String dataId)
    {
        // 11 is the length of "_userecord_", so "i3_userecord_u5" yields "u5".
        return dataId.substring(dataId.indexOf("_userecord_")+11);
    }

    public static String[] getInfoIdsFromRelationDataId(String dataId)
    {
        // Splits at the first "_relation_", so "i1_relation_i2" yields {"i1", "i2"}; an id without
        // the marker gives null.
        int indexOf = dataId.indexOf("_relation_");
        if(indexOf != -1)
        {
            String[] ret = new String[2];
            ret[0] = dataId.substring(0,indexOf);
            ret[1] = dataId.substring(indexOf+10);
            return ret;
        }
        return null;
    }

    /**
     * Share record ids come first, then use record ids, and duplicates are kept.
     */
    public static List<String> getUseRecordDataIdsInInfo(InfoSnippet is)
    {
        List<String> ret = new ArrayList<>();
        for(ShareRecord shareRecord:is.getSharerecords())
        {
            ret.add(shareRecord.getDataid());
        }
        for(UseRecord useRecord:is.getUserecords())
        {
            ret.add(useRecord.getDataid());
        }
        return ret;
    }

    /**
     * Gives a fixed size estimate for each data type. Unlisted types count 500 and deletes count
     * 0.
     */
    public static long getDataSizeForPut(SyncUpdRecord record,JSONObject json)
    {
        if(!record.isDeleteType()){
            switch (record.getDataType())
            {
                case NODE:
                    return 0L;
                case GROUP_NODE:
                    return 256L;
                case INFO_NODE:
                    return 256L;
                case NODE_ENABLE:
                    return 0L;
                case NODE_SYNC:
                    return 0L;
                case INFOPIECE:
                    return 5L*1024L;
                case INFO_GROUP:
                    return 256L;
                case INFO_UNSTRUCT:
                    if(json==null){
                        return 0L;
                    }
                    // optLong yields 0 when "datasize" is absent, so a datasize of 1000 gives
                    // 1512.
                    return 512L+json.optLong("datasize");
                case INFO_RELATION:
                    return 256L;
                case INFO_ANNOTATION:
                    return 256L;
                case INFO_USERECORD:
                    return 512L;
                case GROUP:
                    return 512L;
                default:
                    return 500L;
            }
        }
        else{
            return 0L;
        }
    }

    public static boolean isNeedSyncRecordFullPath(String fullPathList)
    {
        // For "[a][b][c]", split gives "[a", "[b" and "[c", and substring(1) removes each leading
        // bracket. The first segment is never checked.
        String[] split = fullPathList.split("]");
        if(split.length < 2)
        {
            return false;
        }
        else{
            // The second segment must name a node that exists in the cache.
            if(split.length >= 2 && !ExplorerDataCache.getInstance().existNode(split[1].substring(1)))
            {
                return false;
            }
            String level2Node = null;
            // A third segment must also exist in the cache, and it is kept as the level-two node.
            if(split.length >= 3){
                level2Node = split[2].substring(1);
                if(!ExplorerDataCache.getInstance().existNode(level2Node))
                {
                    return false;
                }
            }
            // With four or more segments, level2Node was set above and must also be enabled for
            // sync.
            if(split.length >= 4)
            {
                if(!ExplorerDataCache.getInstance().isEnabledSyncNode(level2Node))
                {
                    return false;
                }
            }
            return true;
        }
    }


}
