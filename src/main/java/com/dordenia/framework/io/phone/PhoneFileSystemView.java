/*
 * Browses and copies files on portable devices through the jmtp library, addressing each item by a
 * slash-separated path whose first segment is the device model. The device manager and the
 * model-to-device map are static, so every instance shares them. They are loaded lazily by init,
 * which refreshes the device list, closes the previous devices and opens the new ones. getDevice
 * triggers that load on first use. Callers also rerun init and look up the device again when
 * getDevice throws. The public listing, parent, copy and thumbnail methods log any failure and
 * rethrow it as a plain Exception with the message restart.
 */
package com.dordenia.framework.io.phone;

import be.derycke.pieter.com.COMException;

import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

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
     * Keys come from the manager and are not used for lookups. Devices are always matched by
     * scanning the values and comparing models.
     */
    public static Map<String,PortableDevice> deviceMap;
    
    public static boolean init = false;
    
    /**
     * Shared by init and checkPortableDevice and created lazily by whichever runs first.
     */
    private static PortableDeviceManager manager = null;
    
    /**
     * The new map is fetched before the old devices are closed, so deviceMap is never null once a
     * previous load has succeeded. Any Throwable is logged and swallowed, and a failed refresh can
     * leave either the old map or the new, partly opened map in place.
     */
    private void init(){
        logger.info("init PhoneFileSystemView");
        try{
            if(manager == null){
                manager = new PortableDeviceManager();
            }
            manager.refreshDeviceList();
            Map<String,PortableDevice> oldMap = deviceMap;
            deviceMap = manager.getDevices();
            if(oldMap != null){
                for(PortableDevice old : oldMap.values()){
                    old.close();
                }
            }
            // Opens every device in the freshly loaded map, so lookups that follow can read models
            // and objects.
            openDevices();
        }catch(Throwable ex){
            logger.error(OriLog.logStack(ex));
        }  
        logger.info("load all portable device and open");
    }
    
    /**
     * A device that fails to open is closed and opened once more. A second failure is logged and
     * the loop moves on to the next device.
     */
    private void openDevices(){
        for(PortableDevice device : deviceMap.values()){
            try{
                device.open();
            }catch(Exception ex){
                logger.error(OriLog.logStack(ex));
                try{
                    device.close();
                    device.open();
                }catch(Exception retryEx){
                    logger.error(OriLog.logStack(retryEx));
                }
            }         
        }
    }
    
    /**
     * Returns the first device whose model equals name, ignoring case, or null if there is none. A
     * device whose model is null makes equalsIgnoreCase throw. That exception is what callers
     * catch before reinitialising.
     */
    @SuppressWarnings("empty-statement")
    private PortableDevice getDevice(String name){
        PortableDevice device = null;
        if(deviceMap == null){
            init();
        }
        if(deviceMap != null){
            for(PortableDevice de : deviceMap.values()){
                if (de.getModel().equalsIgnoreCase(name)) 
                {
                    device =de;
                    break;
                }
            } 
        }
        return device;
    }
    
    /**
     * Refreshes the shared manager's list without touching deviceMap and reports whether at least
     * one device ID is present. Unlike the instance methods, exceptions from the manager are not
     * caught here.
     */
    public static boolean checkPortableDevice(){
        if(manager == null){
            manager = new PortableDeviceManager();
        }
        manager.refreshDeviceList();
        String[] deviceIDs = manager.getDevicesId();
        if (deviceIDs == null || deviceIDs.length == 0) return false;
        return true;
    }
   
    /**
     * Lists the visible children of the object with the given persistent unique ID. Returns null
     * for null arguments or an unknown device, and an empty list when the object is neither a
     * folder nor a storage.
     */
    public synchronized Collection<PhoneFile> findDataById(String uniqueId,String path)throws Exception{
        if(uniqueId == null || path == null) return null;
        List<PhoneFile> listFile = new ArrayList<>();
        // Only level[0], the device model, is used. The rest of the path only serves as the prefix
        // for child paths.
        String[] level = path.split("/");
        PortableDevice device = null;
        try{
            try{
                device = getDevice(level[0]);
            }catch(Exception e){
                logger.error(OriLog.logStack(e));
                logger.info("getDevice error, and execute init again");
                // After init the lookup is tried once more.
                init();
                device = getDevice(level[0]);
            }
            if(device == null)return null;
            PortableDeviceObject object = device.getPortableDeviceObjectsFromPersistentUniqueIDs(uniqueId);
            if(object instanceof PortableDeviceFolderObject){
                PortableDeviceFolderObject folder = (PortableDeviceFolderObject)(object);
                PortableDeviceObject[] objects = folder.getChildObjects();
                for(PortableDeviceObject phonefile : objects){
                    if(!phonefile.isHidden()){
                        PhoneFile file = new PhoneFile();
                        file.setId(phonefile.getID());
                        file.setUniqueId(phonefile.getPersistentUniqueIdentifier());
                        file.setName(phonefile.getOriginalFileName());
                        // Example: path Pixel/Internal storage with a child named DCIM gives
                        // Pixel/Internal storage/DCIM.
                        file.setPath(path+"/"+phonefile.getOriginalFileName());
                        file.setModifyTime(phonefile.getDateModified());
                        // Folders keep their size unset. Only non-folder children get a size.
                        if(phonefile instanceof PortableDeviceFolderObject){
                            file.setFolder(true);
                        }else{
                            file.setFolder(false);
                            file.setSize(phonefile.getSize());
                        }
                        listFile.add(file);
                    }
                }//end for
            }else if(object instanceof PortableDeviceStorageObject){
                // Storage children are handled the same way as folder children. Both name a child
                // by its original file name.
                PortableDeviceStorageObject storage = (PortableDeviceStorageObject)object;
                PortableDeviceObject[] objects = storage.getChildObjects();
                for(PortableDeviceObject phonefile : objects){
                   if(!phonefile.isHidden()){
                        PhoneFile file = new PhoneFile();
                        file.setId(phonefile.getID());
                        file.setUniqueId(phonefile.getPersistentUniqueIdentifier());
                        file.setName(phonefile.getOriginalFileName());
                        file.setPath(path+"/"+phonefile.getOriginalFileName());
                        file.setModifyTime(phonefile.getDateModified());
                        if(phonefile instanceof PortableDeviceFolderObject){
                            file.setFolder(true);
                        }else{
                            file.setFolder(false);
                            file.setSize(phonefile.getSize());
                        }
                        listFile.add(file);
                    }
                }//end for
            }//end else if 
            return listFile;
        }catch(Exception ex){
            logger.error(OriLog.logStack(ex));
            throw new Exception("restart");
        }        
    }
            
    
    /**
     * A null or empty path lists one entry per device. One segment lists a device's root objects.
     * Two or more segments descend through traverseData and list the visible children at the end.
     */
    @SuppressWarnings("empty-statement")
    public synchronized Collection<PhoneFile> findDataByPath(String path) throws Exception{
        try{
            List<PhoneFile> listFile = new ArrayList<>();
            //If deviceMap is null, the exception will be thrown
            if(deviceMap == null || deviceMap.isEmpty()){
                init();
                if(deviceMap == null || deviceMap.isEmpty()){
                    throw new Exception();
                }
            }
            // A null device or null model triggers a single reload. The loops below read deviceMap
            // again, so they see the refreshed map.
            for(PortableDevice device :deviceMap.values()){
                if(device == null || device.getModel() == null){
                    init();
                    break;
                }
            }
            // Device entries carry no ID, size or time. Name and path are both the model, so the
            // model can be fed back as a one-segment path.
            if(path == null || path.equals("")){
                for(PortableDevice device : deviceMap.values()){
                    PhoneFile pdevice = new PhoneFile();
                    pdevice.setId(null);
                    pdevice.setUniqueId(null);
                    pdevice.setName(device.getModel());
                    pdevice.setPath(device.getModel());
                    pdevice.setFolder(true);
                    pdevice.setSize(null);
                    pdevice.setModifyTime(null);
                    listFile.add(pdevice);
                }
            }else{
               //first level is the phone name; loop the devices and list files.
               String[] level = path.split("/");
               // A path made only of slashes, such as /, splits into an empty array and reaches
               // the final branch, which returns null.
               if(level.length == 1){
                   for(PortableDevice device : deviceMap.values()){
                       if (device.getModel().equalsIgnoreCase(level[0])) {
                            PortableDeviceObject[] objects = device.getRootObjects();
                            for(PortableDeviceObject obj : objects){
                                if(!obj.isHidden()){
                                    PhoneFile file = new PhoneFile();
                                    file.setId(obj.getID());
                                    file.setUniqueId(obj.getPersistentUniqueIdentifier());
                                    // Root objects are named by getName, not by original file
                                    // name, matching how traverseData and getObjectByPath match
                                    // storage names.
                                    file.setName(obj.getName());
                                    file.setPath(path+"/"+obj.getName());
                                    // Every visible root object is reported as a folder, whatever
                                    // its type.
                                    file.setFolder(true);
                                    file.setSize(null);
                                    file.setModifyTime(obj.getDateModified());
                                    listFile.add(file);
                                 }
                            }
                            break;
                       }
                   }
               }else if(level.length >= 2){
                    for(PortableDevice device :deviceMap.values()){
                        if (device.getModel().equalsIgnoreCase(level[0])) {
                            // Example: Pixel/Internal storage/DCIM matches the storage named
                            // Internal storage among the roots, then the folder DCIM inside it,
                            // and lists DCIM's children.
                            PortableDeviceObject[] objects = device.getRootObjects();
                            // Each segment replaces objects with the matching container's
                            // children. An unmatched segment gives an empty list.
                            for(int i =1; i< level.length;i++){
                                objects = traverseData(objects,level[i]);
                                if(objects == null) return listFile;
                            }
                            //set attribute
                            for(PortableDeviceObject phonefile : objects){
                                if(phonefile.isHidden()) continue;
                                PhoneFile file = new PhoneFile();
                                file.setId(phonefile.getID());
                                file.setUniqueId(phonefile.getPersistentUniqueIdentifier());
                                file.setName(phonefile.getOriginalFileName());
                                file.setPath(path+"/"+phonefile.getOriginalFileName());
                                file.setModifyTime(phonefile.getDateModified());
                                if(phonefile instanceof PortableDeviceFolderObject){
                                    file.setFolder(true);
                                }else{
                                    file.setFolder(false);
                                    file.setSize(phonefile.getSize());
                                }
                                listFile.add(file);
                            }//end for
                            // Only the first device with a matching model is listed. If no model
                            // matches, the list stays empty.
                            break;
                        }// end if
                        
                    }// end for
               }else{
                   return null;
               }
            }
            return listFile;
        }catch(Exception ex){
            logger.error(OriLog.logStack(ex));
            throw new Exception("restart");
        }       
    }
    
    /**
     * Returns the children of the first visible folder whose original file name, or storage whose
     * name, equals subpath ignoring case. Plain files never match. Returns null when nothing
     * matches.
     */
    private PortableDeviceObject[] traverseData(PortableDeviceObject[] objects,String subpath){
        for(PortableDeviceObject obj : objects){
            if(obj.isHidden()) continue;
          if(obj instanceof PortableDeviceFolderObject){
              PortableDeviceFolderObject folder = (PortableDeviceFolderObject)obj;
              if(folder.getOriginalFileName().equalsIgnoreCase(subpath)){
                  return folder.getChildObjects();
              }

          }else if(obj instanceof PortableDeviceStorageObject){
              PortableDeviceStorageObject storage = (PortableDeviceStorageObject)obj;
              if(storage.getName().equalsIgnoreCase(subpath)){
                  return storage.getChildObjects();
              }
          }

        }
        return null;
    }
    
    /**
     * Builds a PhoneFile for the parent of the object with the given unique ID. Its path is the
     * given path with the last segment removed. Paths with fewer than two segments return null.
     */
    @SuppressWarnings("empty-statement")
    public synchronized PhoneFile getParent(String uniqueId,String path)throws Exception{
        try{
            if(uniqueId == null || path == null) return null;
            String[] level = path.split("/");
            if(level.length <= 1) return null;
            
            PortableDevice device = null;
            PhoneFile file = null;
            PortableDeviceObject object = null;
            // Normally the parent is found from the unique ID. Only when getDevice throws is the
            // path walked with getObjectByPath after a reload.
            try{// when device is existed, deviceMap not need refresh. 
                 device = getDevice(level[0]);
            }catch(Exception e){// deviceMap is null or device is removed 
                init();
                device = getDevice(level[0]);
                object = getObjectByPath(level).getParent();
                if(object == null){
                    throw new Exception();
                }
            }
            
            if(object == null){
                // Runs only on the normal branch. The fallback branch has already set object or
                // thrown.
                object = device.getPortableDeviceObjectsFromPersistentUniqueIDs(uniqueId).getParent();
            }  
            // A storage parent gets a null ID, no unique ID and its display name.
            if(object instanceof PortableDeviceStorageObject){
                file = new PhoneFile();
                file.setId(null);
                file.setName(object.getName());
                // Example: Pixel/Internal storage/DCIM becomes Pixel/Internal storage.
                file.setPath(path.substring(0,path.lastIndexOf("/")));
                file.setFolder(true);
                file.setSize(null);
                file.setModifyTime(null);
            }else{
                file = new PhoneFile();
                file.setId(object.getID());
                file.setUniqueId(object.getPersistentUniqueIdentifier());
                file.setName(object.getOriginalFileName());
                file.setPath(path.substring(0,path.lastIndexOf("/")));
                file.setModifyTime(object.getDateModified());
                if(object instanceof PortableDeviceFolderObject){
                    file.setFolder(true);
                }else if(object instanceof PortableDeviceStorageObject){
                    file.setFolder(true);
                }else{
                    file.setFolder(false);
                    file.setSize(object.getSize());
                }
            }

            return file;
        }catch(Exception ex){
            logger.error(OriLog.logStack(ex));
            throw new Exception("restart");
        }       
    }
    
    /**
     * Resolves a path to one device object. Segment 0 picks the device, segment 1 a root object by
     * name, and each later segment a child by original file name. Returns null when the device, a
     * segment or a container's children are missing, or when a non-container is reached before the
     * end.
     */
    private PortableDeviceObject getObjectByPath(String[] pathArray) throws Exception{
       PortableDeviceObject object = null;
       PortableDevice device =null;
       // At least a device and one root segment are needed. Shorter input throws instead of
       // returning null.
       if(pathArray.length <=1){
           throw new Exception();
       }
        nextSegment:
        for(int i=0 ; i < pathArray.length; i++){
            if(i == 0){
                device = getDevice(pathArray[0]);
                continue;
            }
            if(i == 1){
                if(device == null) return null;
                PortableDeviceObject[] rootObjects = device.getRootObjects();
                for(PortableDeviceObject obj : rootObjects){
                    if(obj.getName().equalsIgnoreCase(pathArray[1])){
                        object = obj;
                        continue nextSegment;
                    }
                }
                // An unmatched root segment leaves object null. The next segment then returns
                // null, and a two-segment path returns null at the end.
                continue;
            }
            //get all sub objects. if it is phonefolder or phonestorage, traverse it
            if(object == null) return null;
            PortableDeviceObject[] objects = null;
            if(object instanceof PortableDeviceStorageObject){
                PortableDeviceStorageObject storage = (PortableDeviceStorageObject)object;
                objects = storage.getChildObjects();
                
            }else if(object instanceof PortableDeviceFolderObject){
                PortableDeviceFolderObject folder = (PortableDeviceFolderObject)object;
                objects = folder.getChildObjects();
            }else{
                return null;
            }
            if(objects == null || objects.length == 0) return null;
            // Cleared so that a segment with no matching child returns null instead of the
            // previous level's object.
            object = null;
            for(PortableDeviceObject o : objects){
                if(o.getOriginalFileName().equalsIgnoreCase(pathArray[i])){
                    object = o;
                    continue nextSegment;
                }
            }

        }
        return object;
    }
    
    /**
     * Copies the device object with the given ID into the host directory direct. The path is used
     * only to pick the device and to name the result.
     */
    @SuppressWarnings("empty-statement")
    public synchronized String copyFile(String id, String direct,String path) throws COMException,Exception {
        try{
          if(id == null || direct == null || path == null) return null;
          String[] level = path.split("/");
          if(level.length<=1) return null;

          PortableDevice device = null;
          try{
              device = getDevice(level[0]);
          }catch(Exception e){
              init();
              device=  getDevice(level[0]);
          }
            if(device == null || device.getModel() == null){
                throw new Exception();
            }
            PortableDeviceToHostImpl32 host = new PortableDeviceToHostImpl32();
            host.copyFromPortableDeviceToHost(id, direct, device);
            // The returned path is built, not read back from the copy. For example, direct /tmp
            // and path Pixel/DCIM/a.jpg give /tmp/a.jpg with a / separator.
            return direct + File.separator+ level[level.length-1];
        }catch(Exception ex){
            logger.error(OriLog.logStack(ex));
            throw new Exception("restart");
        }       
    }
    
    /**
     * Copies one thumbnail per path-to-ID entry into direct and returns the built file paths in
     * the map's iteration order. Any failing entry aborts the whole call with restart.
     */
    @SuppressWarnings("empty-statement")
    public synchronized List<String> getThrumbNail(Map<String,String> path_id,String direct) throws Exception{
        if(path_id == null || path_id.isEmpty() || direct == null) return null;
        List<String> retVal = new ArrayList<>();
        PortableDevice device = null;
        

        for(Map.Entry<String,String> en : path_id.entrySet()){
          try{
                String path = en.getKey();
                String id = en.getValue();

                String[] level = path.split("/");

                // One short path makes the whole call return null, and entries already processed
                // are dropped from the result.
                if(level.length<=1) return null;

                try{
                    device = getDevice(level[0]);// the deviceMap has been init at getDevice method
                }catch(Exception e){
                    init();
                    device=  getDevice(level[0]);
                }
                if(device == null || device.getModel() == null){
                    throw new Exception();
                }
                PortableDeviceToHostImpl32 host = new PortableDeviceToHostImpl32();
                host.getThrumbNailFromPortableDeviceToHost(id, direct, device);
                // Each result is named after its path's last segment, built the same way as in
                // copyFile.
                retVal.add(direct + File.separator+ level[level.length-1]);     
              }catch(Exception ex){
                  logger.error(OriLog.logStack(ex));
                  throw new Exception("restart");
              }  
        }
        return retVal;
    }
    
}
