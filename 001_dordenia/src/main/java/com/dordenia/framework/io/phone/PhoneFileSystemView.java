/*
 * Presents the MTP portable devices attached to the host as a browsable tree of PhoneFile records,
 * addressed by slash-separated paths whose first segment is a device model, such as
 * "Phone/Internal/DCIM". The constructor opens every device jmtp reports and keeps them in
 * deviceMap. Each public lookup resolves the first path segment to a device by a case-insensitive
 * model match. It then walks root objects, folders and storages to list children, find a parent,
 * or copy a file or thumbnail into a host directory. Public instance methods are synchronized, so
 * calls touch deviceMap one at a time, and init can swap that map mid-call. Failures in the
 * listing, parent and copy methods surface as an Exception with message "restart".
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
	 * Devices opened by init, keyed as PortableDeviceManager.getDevices returns them; the map is
	 * replaced wholesale on each init and searched by model name rather than by key.
	 */
	public Map<String, PortableDevice> deviceMap;

	public PhoneFileSystemView() {
		super();
		this.init();
	}

	/**
	 * Opens each newly listed device before closing the previous ones, then swaps in the new map;
	 * null entries in the old map are skipped when closing.
	 */
	private void init() {
		PortableDeviceManager md = new PortableDeviceManager();
		md.refreshDeviceList();
		Map<String, PortableDevice> tmpMap = md.getDevices();
		for (PortableDevice de : tmpMap.values()) {
			de.open();
		}
		if (this.deviceMap != null) {
			for (PortableDevice old : this.deviceMap.values()) {
				if (old != null) {
					old.close();
				}
			}
		}
		this.deviceMap = tmpMap;
	}

	/**
	 * Returns the first device whose model equals name ignoring case, or null when none matches;
	 * with two devices of the same model, the one met first in map iteration wins.
	 */
	private PortableDevice getDevice(String name) {
		PortableDevice device = null;
		for (PortableDevice de : deviceMap.values()) {
			if (de.getModel().equalsIgnoreCase(name)) {
				device = de;
				break;
			}
		}
		return device;
	}

	/**
	 * 检查便携设备
	 */
	public static boolean checkPortableDevice() {

		// 首先重新扫描设备数组
		PortableDeviceManager md = new PortableDeviceManager();
		md.refreshDeviceList();

		String[] devices = md.getDevicesId();

		// A null or a zero-length id array both mean no device is attached; this static check
		// never touches deviceMap.
		if (devices == null || devices.length == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 通过UniqueId和path找到子类所有data
	 */
	public synchronized Collection<PhoneFile> findDataById(String uniqueId, String path) throws Exception {
		try {
			if (uniqueId == null || path == null) {
				return null;
			}
			PortableDeviceObject object = null;
			List<PhoneFile> listFile = new ArrayList<PhoneFile>();
			// The first segment names the device, e.g. "Phone/Internal/DCIM" gives "Phone"; the
			// uniqueId, not the rest of the path, picks the object to list.
			String[] array = path.split("/");
			String level = array[0];
			PortableDevice device = null;
			try {
				device = this.getDevice(level);
			} catch (Exception e) {
				this.init();
				// When the device lookup throws, devices are reopened and the listing falls back
				// to walking the path by name.
				return findDataByPath(path);
			}
			object = device.getPortableDeviceObjectsFromPersistentUniqueIDs(uniqueId);
			// 如果是文件夹
			if (object instanceof PortableDeviceFolderObject) {
				PortableDeviceFolderObject folder = (PortableDeviceFolderObject) object;
				PortableDeviceObject[] objects = folder.getChildObjects();
				for (PortableDeviceObject phonefile : objects) {
					// Hidden children are left out of the listing.
					if (phonefile.isHidden()) {
						continue;
					}
					PhoneFile file = new PhoneFile();
					file.setId(phonefile.getID());
					file.setUniqueId(phonefile.getPersistentUniqueIdentifier());
					file.setName(phonefile.getOriginalFileName());
					// Child paths append the original file name, so listing "Phone/Internal"
					// yields entries like "Phone/Internal/DCIM".
					file.setPath(path + "/" + phonefile.getOriginalFileName());
					file.setModifyTime(phonefile.getDateModified());
					if (phonefile instanceof PortableDeviceFolderObject)

					{
						file.setFolder(true);
					} else {
						file.setFolder(false);
						// Only non-folder entries get a size; no size is set for folders here.
						file.setSize(phonefile.getSize());
					}
					listFile.add(file);
				}
				// 如果是根目录
			} else if (object instanceof PortableDeviceStorageObject) {
				PortableDeviceStorageObject storage = (PortableDeviceStorageObject) object;
				PortableDeviceObject[] objects = storage.getChildObjects();
				for (PortableDeviceObject phonefile : objects) {
					if (phonefile.isHidden()) {
						continue;
					}
					PhoneFile file = new PhoneFile();
					file.setId(phonefile.getID());
					file.setUniqueId(phonefile.getPersistentUniqueIdentifier());
					file.setName(phonefile.getOriginalFileName());
					file.setPath(path + "/" + phonefile.getOriginalFileName());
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
			// An object that is neither folder nor storage yields an empty list.
			return listFile;
		}catch (Exception ex) {
			// Any failure is rethrown as a plain Exception with message "restart", and the
			// original cause is not attached.
			throw new Exception("restart");
		}
	}

	/**
	 * 通过找到root下的data
	 */
	public synchronized Collection<PhoneFile> findDataByPath(String path) throws Exception {
		try {
			PortableDeviceObject[] objects = null;
			List<PhoneFile> listFile = new ArrayList<PhoneFile>();
			// An empty map triggers one rescan; if it is still empty, the bare exception is turned
			// into "restart" below.
			if (deviceMap.isEmpty()) {
				this.init();
				if (deviceMap.isEmpty()) {
					throw new Exception();
				}
			}
			// A null device or one with no model is taken as a stale handle, and the whole map is
			// rebuilt once.
			for (PortableDevice pd : deviceMap.values()) {
				if (pd == null || pd.getModel() == null) {
					this.init();
					break;
				}
			}
			// A null or empty path lists one folder-like entry per device, with the model as both
			// name and path and no id.
			if (path == null|| path.equals("")) {
				for (PortableDevice pd : deviceMap.values()) {
					PhoneFile pdevice = new PhoneFile();
					pdevice.setId(null);
					pdevice.setUniqueId(null);
					pdevice.setName(pd.getModel());
					pdevice.setPath(pd.getModel());
					pdevice.setFolder(true);
					pdevice.setSize(null);
					pdevice.setModifyTime(null);
					listFile.add(pdevice);
				}
				return listFile;
			}
			String[] level = path.split("/");
			// A single segment lists that device's root objects by display name, each marked as a
			// folder with no size.
			if (level.length == 1) {
				for (PortableDevice device : deviceMap.values()) {
					if (device.getModel().equalsIgnoreCase(level[0])) {
						objects = device.getRootObjects();
						for (PortableDeviceObject obj : objects) {
							if(obj.isHidden()){
								continue;
							}
							PhoneFile file = new PhoneFile();
							file.setId(obj.getID());
							file.setUniqueId(obj.getPersistentUniqueIdentifier());
							file.setName(obj.getName());
							file.setPath(path + "/" + obj.getName());
							file.setFolder(true);
							file.setSize(null);
							file.setModifyTime(obj.getDateModified());
							listFile.add(file);
						}
						break;
					}
				}
				return listFile;
			} else if (level.length >= 2) {
				for (PortableDevice device : deviceMap.values()) {
					if (device.getModel().equalsIgnoreCase(level[0])) {
						objects = device.getRootObjects();
						for (int i = 1; i < level.length; i++) {
							objects = traverseData(objects, level[i]);
							if (objects == null) {
								// A segment with no match returns the still-empty list rather than
								// an error.
								return listFile;
							}
						}
						// Unlike the other branches, hidden children are included here.
						for (PortableDeviceObject phonefile : objects) {
							PhoneFile file = new PhoneFile();
							file.setId(phonefile.getID());
							file.setUniqueId(phonefile.getPersistentUniqueIdentifier());
							file.setName(phonefile.getOriginalFileName());
							file.setPath(path + "/" + phonefile.getOriginalFileName());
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
				// Reached when the split yields no segments, as for path "/", and returns null.
				return null;
			}
			return listFile;
		}catch (Exception ex) {
			throw new Exception("restart");
		}
	}

	/**
	 * Returns the children of the first visible folder (matched by original file name) or storage
	 * (matched by display name) equal to subpath ignoring case, or null if none matches; other
	 * object types are skipped.
	 */
	private PortableDeviceObject[] traverseData(PortableDeviceObject[] objects, String subpath) {

		for (PortableDeviceObject obj : objects) {
			if(obj.isHidden()){
				continue;
			}
			if (obj instanceof PortableDeviceFolderObject) {
				PortableDeviceFolderObject folder = (PortableDeviceFolderObject) obj;
				if (folder.getOriginalFileName().equalsIgnoreCase(subpath)) {

					return folder.getChildObjects();
				}
			} else if (obj instanceof PortableDeviceStorageObject) {
				PortableDeviceStorageObject storage = (PortableDeviceStorageObject) obj;
				if (storage.getName().equalsIgnoreCase(subpath))
					return storage.getChildObjects();

			}
		}
		return null;
	}

	/**
	 * 找到父目录
	 */
	public synchronized PhoneFile getParent(String uniqueId, String path) throws Exception {
		try {
			if (uniqueId == null || path == null) {
				return null;
			}
			String[] level = path.split("/");

			// A single segment is a device itself, which has no parent here.
			if (level.length <= 1) {
				return null;
			}

			PortableDevice device = null;
			PhoneFile file = null;
			PortableDeviceObject object = null;
			try {
				device = this.getDevice(level[0]);
			} catch (Exception e) {
				this.init();
				device = this.getDevice(level[0]);
				// After a failed lookup, the parent is found by walking the path by name instead
				// of by uniqueId.
				object = getObjectByPath(level).getParent();
				if (object == null) {
					throw new Exception();
				}
			}
			if (object == null) {
				// On the usual path, the object is fetched by its persistent id and its parent
				// taken.
				object = device.getPortableDeviceObjectsFromPersistentUniqueIDs(uniqueId).getParent();
			}
			// A storage parent is reported by display name, without id or unique id.
			if (object instanceof PortableDeviceStorageObject) {
				file = new PhoneFile();
				file.setId(null);
				file.setName(object.getName());
				// The parent path drops the last segment, e.g. "Phone/Internal/DCIM" becomes
				// "Phone/Internal".
				file.setPath(path.substring(0, path.lastIndexOf("/")));
				file.setFolder(true);
				file.setSize(null);
				file.setModifyTime(null);
			} else {
				file = new PhoneFile();
				file.setId(object.getID());
				file.setUniqueId(object.getPersistentUniqueIdentifier());
				file.setName(object.getOriginalFileName());
				file.setPath(path.substring(0, path.lastIndexOf("/")));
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
		}catch (Exception ex) {
			throw new Exception("restart");
		}
	}

	/**
	 * 按路径逐级查找对象，第一级为设备，第二级为根对象
	 */
	private PortableDeviceObject getObjectByPath(String[] pathArray) throws Exception {
		PortableDeviceObject object = null;
		PortableDevice device = null;
		if (pathArray.length <= 1) {
			throw new Exception();
		} else {
			// Index 0 selects the device, index 1 a root object by display name, and each later
			// index a child by original file name; a later segment with no match leaves object at
			// the previous level.
			for (int i = 0; i < pathArray.length; i++) {
				if (i == 0) {
					device = this.getDevice(pathArray[0]);
				} else if (i == 1) {
					if (device == null) {
						// No device for the first segment ends the walk with null.
						return null;
					}
					PortableDeviceObject[] roots = device.getRootObjects();
					// 在根对象中查找匹配的名称
					for (PortableDeviceObject obj : roots) {
						if (obj.getName().equalsIgnoreCase(pathArray[1])) {
							object = obj;
							break;
						}
					}
				} else {
					if (object == null) {
						return null;
					}
					PortableDeviceObject[] objects = null;
					if (object instanceof PortableDeviceStorageObject) {
						PortableDeviceStorageObject storage = (PortableDeviceStorageObject) object;
						objects = storage.getChildObjects();
					} else if (object instanceof PortableDeviceFolderObject) {
						PortableDeviceFolderObject folder = (PortableDeviceFolderObject) object;
						objects = folder.getChildObjects();
					} else {
						return null;
					}
					if (objects == null || objects.length == 0) {
						return null;
					}
					for (PortableDeviceObject o : objects) {
						// 层层递进
						if (o.getOriginalFileName().equalsIgnoreCase(pathArray[i])) {
							object = o;
							break;
						}
					}
				}
			}
			return object;
		}
	}

	/**
	 * 将设备上的文件复制到本地目录
	 */
	public synchronized String copyFile(String id, String direct, String path) throws COMException, Exception {
		try {
			if (id == null || direct == null || path == null) {
				return null;
			}
			String[] level = path.split("/");

			// Paths with nothing after the device name return null.
			if (level.length <= 1) {
				return null;
			}
			PortableDevice device = null;
			try {
				device = this.getDevice(level[0]);
			} catch (Exception e) {
				this.init();
				device = this.getDevice(level[0]);
			}
			if (device == null || device.getModel() == null) {
				throw new Exception();
			}
			// The jmtp host-transfer helper does the copy using the object id, not the path.
			PortableDeviceToHostImpl32 api = new PortableDeviceToHostImpl32();
			api.copyFromPortableDeviceToHost(id, direct, device);
			// The returned path is built from the input path, not read back from the copy: direct
			// "/tmp" with path "Phone/Internal/a.jpg" gives "/tmp/a.jpg".
			return direct + File.separator + level[level.length - 1];
		}catch (Exception ex) {
			throw new Exception("restart");
		}
	}

	/**
	 * 将设备上文件的缩略图复制到本地目录
	 */
	public synchronized List<String> getThrumbNail(Map<String, String> path_id, String direct) throws Exception {
		// Null inputs or an empty map return null rather than an empty list.
		if (path_id == null || path_id.isEmpty() || direct == null) {
			return null;
		}
		List<String> retVal = new ArrayList<String>();
		PortableDevice device = null;
		// Each entry maps a device path to an object id, and the device is resolved again for each
		// entry, so one batch may span devices.
		for (Map.Entry<String, String> entry : path_id.entrySet()) {
			try {
				String path = entry.getKey();
				String id = entry.getValue();
				String[] level = path.split("/");

				if (level.length <= 1) {
					// One short path ends the whole batch with null, discarding the paths already
					// collected.
					return null;
				}
				try {
					device = this.getDevice(level[0]);
				} catch (Exception e) {
					this.init();
					device = this.getDevice(level[0]);
				}
				if (device == null || device.getModel() == null) {
					throw new Exception();
				}
				PortableDeviceToHostImpl32 api = new PortableDeviceToHostImpl32();
				api.getThrumbNailFromPortableDeviceToHost(id, direct, device);
				// Result order follows the map's iteration order.
				retVal.add(direct + File.separator + level[level.length - 1]);
			}catch (Exception ex) {
				// The first failing entry ends the batch with "restart".
				throw new Exception("restart");
			}
		}
		return retVal;
	}

}
