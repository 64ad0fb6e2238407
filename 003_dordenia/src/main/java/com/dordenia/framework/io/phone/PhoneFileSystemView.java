/*
 * Browses and copies files on MTP portable devices through jmtp, naming each location by a
 * slash-separated path whose first segment is a device model, such as "phoneA/DCIM". An instance
 * keeps one map of opened devices, filled lazily by init. init refreshes the device list, opens
 * every device on the Swing event thread and then swaps the map in. Most synchronized methods find
 * the device by model with getDevice, and reinitialise and retry once when that lookup throws.
 * Each of them turns failures in its main body into an Exception with the message "restart".
 * Listings either walk by name from the device roots or start from a persistent unique id, and
 * copies go to a host directory.
 */
package com.dordenia.framework.io.phone;

import be.derycke.pieter.com.COMException;

import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import jmtp.PortableDevice;
import jmtp.PortableDeviceFolderObject;
import jmtp.PortableDeviceManager;
import jmtp.PortableDeviceObject;
import jmtp.PortableDeviceStorageObject;
import jmtp.PortableDeviceToHostImpl32;

import org.apache.log4j.Logger;

public class PhoneFileSystemView {
    protected static Logger logger = OriLog.getLogger(PhoneFileSystemView.class);
    public static String TEMP_DIR = System.getProperty("java.io.tmpdir");

    /**
     * Opened devices as returned by PortableDeviceManager.getDevices. It is null until an init
     * succeeds and is then replaced whole by each later one. Lookups compare each device's model,
     * never the map key.
     */
    public Map<String,PortableDevice> deviceMap;

    public static boolean init=false;

    /**
     * init phone data
     */
    @SuppressWarnings("unchecked")
    private void init() {
        // Builds a new map of opened devices and publishes it in deviceMap. Any Throwable is only
        // logged, so callers can tell init failed only because deviceMap stays null or keeps its
        // previous contents, and they check for that themselves.
        logger.info("init PhoneFileSystemView");
        try {
            final PortableDeviceManager m ;
            m = new PortableDeviceManager();

            // The list is refreshed first so getDevices reflects the devices attached right now.
            m.refreshDeviceList();
            final Map<String,PortableDevice> tmpMap=m.getDevices();

            // Devices are opened on the event dispatch thread, and invokeAndWait blocks until
            // every device is open. invokeAndWait cannot be called from that thread itself, so the
            // else branch opens them inline.
            if(!SwingUtilities.isEventDispatchThread()){
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        for(PortableDevice device : tmpMap.values()) {
                            device.open();
                        }
                    }
                });
            }else{
                for(PortableDevice device : tmpMap.values()) {
                    device.open();
                }
            }

            // Assigned only once all are open, so a failure while opening leaves the previous
            // map, or null, in place. The previous devices are closed after the swap.
            final Map<String,PortableDevice> oldMap=deviceMap;
            deviceMap=tmpMap;
            if(oldMap!=null){
                for(PortableDevice old : oldMap.values()) {
                    old.close();
                }
            }

        } catch (Throwable ex) {
            logger.error(OriLog.logStack(ex));
        }
        logger.info("load all portable device and open");
    }

    /**
     * Gets the device.
     * @param name the name
     * @return the device
     */
    private PortableDevice getDevice(String name) {
        // Returns the first device whose model equals name ignoring case, or null if none matches
        // or no map could be built; the map is created on first use. An exception while reading or
        // comparing a model propagates, and callers catch it to reinitialise and retry.
        PortableDevice device = null;
        if (deviceMap == null) {
            init();
        }
        if (deviceMap != null) {
            for(PortableDevice de : deviceMap.values()) {
                if (de.getModel().equalsIgnoreCase(name)) {
                    device = de;
                    break;
                }
            }
        }
        return device;
    }

    /**
     * Only reports whether a refreshed device list has any ids. It neither opens devices nor
     * touches deviceMap, and a null id array counts as none.
     */
    public static boolean checkPortableDevice(){
        PortableDeviceManager m = new PortableDeviceManager();
        m.refreshDeviceList();
        String[] ids = m.getDevicesId();
        if(ids==null||ids.length==0){
            return false;
        }else{
            return true;
        }
    }


    /**
     * 根据目录对象唯一标识获取其下的文件列表
     * @param uniqueId 目录对象唯一标识
     * @param path 当前目录路径
     * @return or null
     * @throws Exception
     */
    public  synchronized Collection<PhoneFile> findDataById(String uniqueId,String path) throws Exception {
        // Null arguments give null. The path is used only for its first segment, the device name,
        // and as the prefix of each child's path, so "phoneA/DCIM" produces children such as
        // "phoneA/DCIM/x.jpg".
        if(uniqueId==null||path==null)
            return null;
        List<PhoneFile> listFile = new ArrayList<PhoneFile>();
        String level[] = path.split("/");

        PortableDevice device = null;
        try {
            try {
                // If the lookup throws, devices are initialised again and the lookup is tried
                // once more.
                device = getDevice(level[0]);
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
                logger.info("getDevice error, and execute init again");
                init();
                device = getDevice(level[0]);
            }
            // An unknown device gives null. An id whose object is neither a folder nor a storage
            // gives an empty list.
            if(device==null)
                return null;
            PortableDeviceObject object = device.getPortableDeviceObjectsFromPersistentUniqueIDs(uniqueId);

            if (object instanceof PortableDeviceFolderObject) {
                PortableDeviceFolderObject folder = (PortableDeviceFolderObject) object;
                PortableDeviceObject[] objects = folder.getChildObjects();
                for (PortableDeviceObject phonefile : objects) {
                    // Hidden children are left out. Only children that are not folder objects are
                    // marked as files and get a size.
                    if(!phonefile.isHidden()){
                        PhoneFile file = new PhoneFile();
                        file.setId(phonefile.getID());
                        file.setUniqueId(phonefile.getPersistentUniqueIdentifier());
                        file.setName(phonefile.getOriginalFileName());
                        file.setPath(path+"/" + phonefile.getOriginalFileName());
                        file.setModifyTime(phonefile.getDateModified());

                        if (phonefile instanceof PortableDeviceFolderObject) {
                            file.setFolder(true);
                        } else {
                            file.setFolder(false);
                            file.setSize(phonefile.getSize());
                        }
                        listFile.add(file);
                    }
                }
            } else if (object instanceof PortableDeviceStorageObject) {
                PortableDeviceStorageObject storage = (PortableDeviceStorageObject) object;
                PortableDeviceObject[]  objects = storage.getChildObjects();
                for (PortableDeviceObject phonefile : objects) {
                    if(!phonefile.isHidden()){
                        PhoneFile file = new PhoneFile();
                        file.setId(phonefile.getID());
                        file.setUniqueId(phonefile.getPersistentUniqueIdentifier());
                        file.setName(phonefile.getOriginalFileName());
                        file.setPath(path+"/" + phonefile.getOriginalFileName());
                        file.setModifyTime(phonefile.getDateModified());

                        if (phonefile instanceof PortableDeviceFolderObject) {
                            file.setFolder(true);
                        } else {
                            file.setFolder(false);
                            file.setSize(phonefile.getSize());
                        }

                        listFile.add(file);
                    }
                }
            }

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            // The original exception is only logged. Callers receive a fresh Exception whose
            // message is "restart", also when the retry fails again.
            throw new Exception("restart");
        }
        return listFile;
    }



    /**
     * 根据当前目录获取其下的文件列表
     * @return or null
     * @throws Exception
     */
    public synchronized Collection<PhoneFile> findDataByPath(String path) throws Exception {
        // Lists a location named by path alone. A null or empty path lists one folder entry per
        // device, one segment lists the visible root objects of that device, and longer paths
        // descend by name through traverseData.
        try{
            List<PhoneFile> listFile = new ArrayList<PhoneFile>();
            // An empty or missing map gets one init. If it is still empty, the bare Exception
            // thrown here leaves through the catch below as "restart".
            if(deviceMap==null||deviceMap.isEmpty()){
                init();
                if(deviceMap==null||deviceMap.isEmpty())
                    throw new Exception();
            }
            // A null device or model anywhere triggers one init. The break stops the loop at once,
            // so it never continues over values of the map that init replaced.
            for(PortableDevice device:deviceMap.values()){
                if(device==null||device.getModel()==null){
                    init();
                    break;
                }
            }
            if(path==null||path.equals("")){
                for ( PortableDevice device : deviceMap.values()) {
                    // Device entries have no id, unique id, size or time. Their name and path are
                    // both the model, so passing that path back takes the single-segment branch.
                    PhoneFile pdevice = new PhoneFile();
                    pdevice.setId(null);
                    pdevice.setUniqueId(null);
                    pdevice.setName(device.getModel());
                    //可以设置特殊的目录名称
                    pdevice.setPath(device.getModel());
                    pdevice.setFolder(true);
                    pdevice.setSize(null);
                    pdevice.setModifyTime(null);
                    listFile.add(pdevice);
                }
                return listFile;
            }

            // For example "phoneA/Card/DCIM" splits into three segments. The first names the
            // device, then traverseData matches a root storage by getName and a folder by original
            // file name.
            String level[] = path.split("/");
            if (level.length == 1) {
                for(PortableDevice device : deviceMap.values()) {
                    //遍历所有终端设备
                    if (device.getModel().equalsIgnoreCase(level[0])) {
                        PortableDeviceObject[] objects = device
                                .getRootObjects();
                        for(PortableDeviceObject obj : objects) {
                            // Root objects are listed as folders named by getName, with no size,
                            // whatever their actual type.
                            if(!obj.isHidden()){
                                PhoneFile file = new PhoneFile();
                                file.setId(obj.getID());
                                file.setUniqueId(obj.getPersistentUniqueIdentifier());
                                file.setName(obj.getName());
                                file.setPath(path+"/" + obj.getName());
                                file.setFolder(true);
                                file.setSize(null);
                                file.setModifyTime(obj.getDateModified());
                                listFile.add(file);
                            }
                        }
                        break;
                    }
                }

            } else if (level.length >= 2) {
                for(PortableDevice device : deviceMap.values()) {
                    //遍历所有终端设备
                    if (device.getModel().equalsIgnoreCase(level[0])) {

                        PortableDeviceObject objects[] = device.getRootObjects();
                        // Each further segment descends one level by name, and traverseData
                        // returns null when no visible entry matches, giving an empty listing.
                        for(int i=1; i<level.length && objects!=null; i++) {
                            objects = traverseData(objects,level[i]);
                        }
                        if(objects==null)
                            break;

                        // Like the other listings, this loop skips hidden entries.
                        for (PortableDeviceObject phonefile : objects) {
                            if(phonefile.isHidden())
                                continue;

                            PhoneFile file = new PhoneFile();
                            file.setId(phonefile.getID());
                            file.setUniqueId(phonefile.getPersistentUniqueIdentifier());
                            file.setName(phonefile.getOriginalFileName());
                            file.setPath(path+"/" + phonefile.getOriginalFileName());
                            file.setModifyTime(phonefile.getDateModified());

                            if (phonefile instanceof PortableDeviceFolderObject) {
                                file.setFolder(true);
                            } else {
                                file.setFolder(false);
                                file.setSize(phonefile.getSize());
                            }


                            listFile.add(file);
                        }
                        break;
                    }
                }
            } else {
                // Reached only when split yields no segments, as for "/" or "//", since split
                // drops trailing empty strings.
                return null;
            }

            return listFile;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            throw new Exception("restart");
        }
    }



    /**
     * 遍历所有目录获取其目标子集
     * @param all
     * @param subpath
     * @return dstDir
     */
    private PortableDeviceObject[] traverseData(PortableDeviceObject[] all,String subpath) {
        // Returns the children of the first visible folder whose original file name, or storage
        // whose name, equals subpath ignoring case. Visible entries of other types never match. No
        // match gives null, which findDataByPath shows as an empty listing.
        for(PortableDeviceObject obj : all) {
            if(!obj.isHidden()){
                if (obj instanceof PortableDeviceFolderObject) {
                    PortableDeviceFolderObject folder = (PortableDeviceFolderObject) obj;
                    if (folder.getOriginalFileName().equalsIgnoreCase(subpath)) {
                        return folder.getChildObjects();
                    }
                } else   if (obj instanceof PortableDeviceStorageObject) {
                    PortableDeviceStorageObject storage = (PortableDeviceStorageObject) obj;
                    if (storage.getName().equalsIgnoreCase(subpath)) {
                        return storage.getChildObjects();
                    }
                }
            }
        }
        return null;
    }
    /**
     * 根据当前路径id获取上级目录对象
     * @param uniqueId 当前目录唯一标识
     * @param path 当前目录路径，如phone1/dir1/dir2
     * @return
     * @throws Exception
     */
    public  synchronized PhoneFile getParent(String uniqueId,String path) throws Exception {
        // Null arguments or a single-segment path give null. The parent's path is the input path
        // minus its last segment, so "phoneA/DCIM/x.jpg" gives "phoneA/DCIM".
        try{
            if(uniqueId==null||path==null){
                return null;
            }

            String[] level = path.split("/");
            if(level.length<=1){
                return null;
            }

            PortableDevice device = null;
            PortableDeviceObject object = null;
            PhoneFile  file = null;
            try {
                device = getDevice(level[0]);
            } catch (Exception e) {
                // Only when the first lookup throws is the parent found by walking the path. If
                // that path does not resolve, the call fails and ends in the catch below as
                // "restart".
                init();
                device = getDevice(level[0]);
                object = getObjectByPath(level).getParent();
                if(object==null) throw new Exception();
            }

            //If the parent was not resolved by path,
            //get it from the device instead.
            if(object==null){
                // A null device fails on this call, so an unknown device name also ends as
                // "restart".
                object = device.getPortableDeviceObjectsFromPersistentUniqueIDs(uniqueId);
                object=object.getParent();
            }

            // A storage parent becomes a folder with no id or unique id, named by getName rather
            // than the original file name.
            if (object instanceof PortableDeviceStorageObject) {
                file = new PhoneFile();
                file.setId(null);
                //可以设置特殊的名字，如path=phone1的名称设为device1
                file.setName(object.getName());
                // At least two segments guarantee a slash, so lastIndexOf is never -1 here; "/x"
                // gives an empty parent path.
                file.setPath(path.substring(0,path.lastIndexOf("/")));
                file.setFolder(true);
                file.setSize(null);
                file.setModifyTime(null);
            } else {
                file = new PhoneFile();
                file.setId(object.getID());
                file.setUniqueId(object.getPersistentUniqueIdentifier());
                file.setName(object.getOriginalFileName());
                file.setPath(path.substring(0,path.lastIndexOf("/")));
                file.setModifyTime(object.getDateModified());

                if (object instanceof PortableDeviceFolderObject) {
                    file.setFolder(true);
                } else if (object instanceof PortableDeviceStorageObject) {
                    file.setFolder(true);
                } else {
                    file.setFolder(false);
                    file.setSize(object.getSize());
                }
            }

            return file;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            throw new Exception("restart");
        }
    }
    /**
     * 遍历所有path目录获取其目标对象
     * @param pathArray
     * @return dstDir
     * @throws Exception
     */
    private PortableDeviceObject getObjectByPath(String[] pathArray) throws Exception {
        // Walks a full path: segment 0 selects the device, segment 1 a root object by getName, and
        // each later segment a child by original file name, with hidden entries included. Fewer
        // than two segments throws. An unknown device, an unmatched root or a non-container along
        // the way gives null.
        PortableDeviceObject object = null;
        PortableDevice device = null;
        if (pathArray.length <= 1) {
            throw new Exception();
        }

        for (int i = 0; i < pathArray.length; i++) {
            if (i == 0) {
                device = getDevice(pathArray[0]);
            } else if (i == 1) {
                if (device == null)
                    return null;
                PortableDeviceObject[] rootObjects = device.getRootObjects();
                for (PortableDeviceObject obj : rootObjects) {
                    if (obj.getName().equalsIgnoreCase(pathArray[i])) {
                        object = obj;
                        break;
                    }
                }
            } else {
                if (object == null)
                    return null;
                PortableDeviceObject [] objects = null;

                if (object instanceof PortableDeviceStorageObject) {
                    PortableDeviceStorageObject storage = (PortableDeviceStorageObject) object;
                    objects = storage.getChildObjects();
                } else if (object instanceof PortableDeviceFolderObject) {
                    PortableDeviceFolderObject folder = (PortableDeviceFolderObject) object;
                    objects = folder.getChildObjects();
                } else {
                    return null;
                }

                // Returns null at a leaf or an empty folder before all segments are used. An
                // unmatched name leaves no current object, so the lookup returns null.
                if (objects == null || objects.length == 0)
                    return null;
                object = null;
                for (PortableDeviceObject o : objects) {
                    if (o.getOriginalFileName().equalsIgnoreCase(pathArray[i])) {
                        object = o;
                        break;
                    }
                }
            }
        }
        return object;
    }


    /**
     * 根据文件id和路径将文件复制到目标目录
     * @param id 文件id
     * @param direct 目标目录
     * @param path 文件路径
     * @return dstFilePath
     * @throws Exception
     */
    public synchronized String copyFile(String id,String direct,String path) throws COMException, Exception {
        // Null arguments or a single-segment path give null. The returned path is built from
        // direct and the last path segment and is not reported by the copy. For example,
        // "phoneA/DCIM/x.jpg" copied into "/tmp/out" gives "/tmp/out/x.jpg" where the separator is
        // "/".
        try{
            if(id==null||direct==null||path==null){
                return null;
            }
            String level[] = path.split("/");
            if( level.length<=1){
                return null;
            }

            PortableDevice device = null;
            try {
                device = getDevice(level[0]);
            } catch (Exception e) {
                init();
                device = getDevice(level[0]);
            }
            // A missing device or model is raised here and reported as "restart" by the catch.
            if (device == null||device.getModel()==null) {
                throw new Exception();
            }

            // Each call delegates the copy to a new PortableDeviceToHostImpl32, with the device
            // object id as the source.
            PortableDeviceToHostImpl32 p = new PortableDeviceToHostImpl32();
            p.copyFromPortableDeviceToHost(id, direct, device);

            return direct+File.separator+level[level.length-1];
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            throw new Exception("restart");
        }

    }
    /**
     * 根据文件路径与文件id键值对获取thumbnail
     * @param path_id 文件路径-文件id
     * @param direct 目标目录
     * @return thumbnails[] example(path=`${phoneName}/dir1/a.jpg`)
     * `${phoneName}/dir1/a.jpg`-thumbnail absolute path example(thumbnails[0]=/path_to/x.jpg`)`
     * @throws Exception
     */
    public synchronized List<String> getThrumbNail(Map<String,String> path_id,String direct) throws Exception {
        // Handles the entries in the map's iteration order and looks up the device for each path,
        // so entries may span devices. Null or empty input, or a null direct, gives null.
        if(path_id==null||path_id.isEmpty()||direct==null){
            return null;
        }
        List<String> retVal = new ArrayList<String>();
        PortableDevice device = null;
        for(Map.Entry<String,String> entry : path_id.entrySet()){
            try{
                String path = entry.getKey();
                String id = entry.getValue();
                String level[] = path.split("/");
                if( level.length<=1){
                    // A single-segment path returns null at once, dropping the paths already
                    // gathered for earlier entries.
                    return null;
                }

                try {
                    device = getDevice(level[0]);
                } catch (Exception e) {
                    init();
                    device = getDevice(level[0]);
                }
                if (device == null||device.getModel()==null) {
                    throw new Exception();
                }

                PortableDeviceToHostImpl32 p = new PortableDeviceToHostImpl32();
                p.getThrumbNailFromPortableDeviceToHost(id, direct, device);

                // The reported path is direct plus the last path segment, as in copyFile. A
                // failure on any entry aborts the remaining entries with "restart".
                retVal.add(direct+File.separator+level[level.length-1]);
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
                throw new Exception("restart");
            }
        }

        return retVal;
    }
}
