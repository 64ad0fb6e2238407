/*
 * Runs one device's side of a file exchange through a remote session service: it opens a session,
 * uploads local files as numbered zip blocks, and downloads and unpacks the blocks the other
 * device uploaded. Two background threads started in the constructor drive the flow. One polls the
 * session once a second and either turns needTransfer on or tears everything down. The other waits
 * until needTransfer is set, then polls the current transfer and calls receiveData when the other
 * side has finished an upload. The threads share state through volatile fields and two monitors,
 * report outcomes to the listener as CloudDataChannelEvent codes, and sendData needs a session
 * created first.
 */
package com.dordenia.framework.datasync.comm;

import com.dordenia.framework.datasync.constants.DataSyncConstants;
import com.dordenia.framework.datasync.event.CloudDataChannelEvent;
import com.dordenia.framework.datasync.event.CloudDataChannelListener;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.ZipUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class CloudDataChannel {
  private Logger logger = OriLog.getLogger(getClass());

  private CloudDataChannelListener listener; //监听器
  private CloudDataChannelAccesser accesser; //web服务访问类
  private SessionPollingThread sessionPollingThread; //session轮询线程
  private DataTransPollingThread dataTransPollingThread; //dataTrans轮询线程
  /**
   * Null means no session; the session polling thread waits on sessionLock while it stays null,
   * and clear() puts it back to null.
   */
  private volatile String sessionId; //session标识，一次会话ID，可以有多个传输ID
  /**
   * Set by sendData for uploads, or by the transfer poll from the service's "transid" field for
   * downloads; receiveData needs it non-empty.
   */
  private volatile String transId; //trans标识，实际传输文件的ID
  private Object sessionLock = new Object(); //session锁
  /**
   * Only the session poll sets this to true, on session status "1"; uploads, stream copies and
   * each readFromStream step check it so that clear() can stop work part way.
   */
  private volatile boolean needTransfer;  //是否需要传输
  private Object transferLock = new Object(); //传输锁
  private String deviceId; //设备ID
  /**
   * True makes the transfer poll list the session's active transfers; false makes it fetch the
   * single transfer named by transId; clear() resets it to true.
   */
  private volatile boolean needQueryTrans; //标识是query,还是get
  //线程ID
  private volatile int sthId = 1;
  private volatile int tthId = 1;
  private FileSizeComparator comparator; //文件大小比较
  /**
   * revDataListener is cancelled by writeToFile after each block, and sendDataListener is
   * cancelled by clear().
   */
  private CDCCloudClientListener revDataListener; //传输监听器
  private CDCCloudClientListener sendDataListener; //传输监听器

  /**
   * Both threads start at once but block until a session exists and transfer is allowed; the temp
   * folders are then prepared and emptied on every construction.
   */
  public CloudDataChannel() {
    needTransfer = false;
    needQueryTrans = true;

    deviceId = DeviceUtils.getDeviceId();
    accesser = new CloudDataChannelAccesser();

    sessionPollingThread = new SessionPollingThread();
    sessionPollingThread.start();

    dataTransPollingThread = new DataTransPollingThread();
    dataTransPollingThread.start();

    comparator = new FileSizeComparator();

    //检查临时文件夹
    checkTempDir();
  }

  /**
   * Makes sure the send and receive temp paths are directories: a plain file at either path is
   * deleted and replaced by a directory, and both folders are then emptied.
   */
  private void checkTempDir() {
    String sendDirPath = DataSyncConstants.CDC_TRANS_TEMPDIR_SEND;
    File sendDir = new File(sendDirPath);
    if (sendDir.exists()) {
      if (sendDir.isFile()) {
        sendDir.delete();
        sendDir.mkdirs();
      }
    } else {
      sendDir.mkdirs();
    }

    String revDirPath = DataSyncConstants.CDC_TRANS_TEMPDIR_RECEIVE;
    File revDir = new File(revDirPath);
    if (revDir.exists()) {
      if (revDir.isFile()) {
        revDir.delete();
        revDir.mkdirs();
      }
    } else {
      revDir.mkdirs();
    }

    clearTempFiles();
  }

  private void clearTempFiles() {
    String sendDirPath = DataSyncConstants.CDC_TRANS_TEMPDIR_SEND;
    FileUtils.clearDirectory(sendDirPath);
    String revDirPath = DataSyncConstants.CDC_TRANS_TEMPDIR_RECEIVE;
    FileUtils.clearDirectory(revDirPath);
  }

  public void setCloudDataChannelListener(CloudDataChannelListener listener) {
    this.listener = listener;
  }

  public void clearCloudDataChannelListener() {
    this.listener = null;
  }

  /**
   * 创建会话
   *
   * @return
   */
  public String createSession() {
    // Reset first so that a non-200 reply or an exception makes the method return null.
    sessionId = null;

    try {
      // The lock is held during the service call so the polling thread's getSession, which takes
      // the same lock, never runs alongside it.
      synchronized (sessionLock) {
        JSONObject createRet = accesser.createSession();
        int retCode = createRet.getInt("returncode");
        String retMsg = createRet.optString("returnmsg");
        if (retCode == 200) {
          sessionId = createRet.optString("result");
          logger.info("create session success,session id : " + sessionId);

          // Event 0 hands the new session id to the listener.
          CloudDataChannelEvent event = new CloudDataChannelEvent(0, sessionId);
          notifyDataSynchronizer(event);
        } else {
          logger.error("create session failed : " + retCode + " " + retMsg);
        }
      }

      // The waiting polling thread is woken under the same lock it waits on; if that thread has
      // already ended, a new one is started.
      if (sessionId != null && ! sessionId.isEmpty()) {
        if (sessionPollingThread.isAlive()) {
          synchronized (sessionLock) {
            sessionLock.notify();
          }
        } else {
          sessionPollingThread = new SessionPollingThread();
          sessionPollingThread.start();
        }
      }
    } catch (Exception ex) {
      logger.error(OriLog.logStack(ex));
      logger.error("create session meet an exception");
    }

    return sessionId;
  }

  /**
   * 异常中断会话
   */
  public void abortSession() {
    // After the service call, clear() runs even if the reply failed or the call threw, so local
    // state is always reset while a session existed.
    if (sessionId != null && ! sessionId.isEmpty()) {
      try {
        JSONObject abortRet = accesser.abortSession(sessionId);
        int retCode = abortRet.getInt("returncode");
        String retMsg = abortRet.optString("returnmsg");
        if (retCode == 200) {
          logger.info("abort session " + sessionId + " success");
        } else {
          logger.error("abort session " + sessionId + " failed : " + retCode + " " + retMsg);
        }
      } catch (Exception ex) {
        logger.error(OriLog.logStack(ex));
        logger.error("abort session meet an exception");
      }

      //清空数据
      clear();
    } else {
      logger.error("abort session,session id is null");
    }
  }

  /**
   * 结束会话
   */
  private void finishSession() {
    // Only the session poll calls this, on status "2"; it does not reset local state itself,
    // because the caller runs clear() right after.
    if (sessionId != null && ! sessionId.isEmpty()) {
      try {
        JSONObject finishRet = accesser.finishSession(sessionId);
        int retCode = finishRet.getInt("returncode");
        String retMsg = finishRet.optString("returnmsg");
        if (retCode == 200) {
          logger.info("finish session " + sessionId + " success");
        } else {
          logger.error("finish session " + sessionId + " failed : " + retCode + " " + retMsg);
        }
      } catch (Exception ex) {
        logger.error(OriLog.logStack(ex));
        logger.error("finish session meet an exception");
      }
    } else {
      logger.error("finish session,session id is null");
    }
  }

  private void notifyDataSynchronizer(CloudDataChannelEvent event) {
    // Reads the field once, so a listener cleared from another thread between the check and the
    // call cannot turn into a call on null.
    CloudDataChannelListener current = listener;
    if (current != null) {
      current.cdcStateChangedNotify(event);
    } else {
      logger.error("listener is null");
    }
  }

  /**
   * 发送平台数据
   *
   * @param dataFiles
   * @param props
   * @return transId 数据传输ID
   */
  public String sendData(List<File> dataFiles, String props) throws Exception {
    // Reset so the result stays null unless the start and every block succeed; for example, with 3
    // blocks, a failure on block 2 breaks the loop, returns null and never sends block 3.
    transId = null;
    if (sessionId != null && ! sessionId.isEmpty()) {
      //处理数据文件
      List<File> handledFiles = handleDataFilesBeforeSend(dataFiles);
      long fileSize = OFileTool.getFilesTotalSize(handledFiles);
      int blocks = handledFiles.size();

      //开始发送传输
      JSONObject startRet = accesser.startTrans(sessionId, props, fileSize, blocks);
      int retCode = startRet.getInt("returncode");
      String retMsg = startRet.optString("returnmsg");
      if (retCode == 200) {
        transId = startRet.optString("result");
        logger.info("start trans success,trans id : " + transId + ",blocks " + blocks);

        sendDataListener = new CDCCloudClientListener();
        // Blocks are numbered from 1, the same numbering receiveData uses when fetching.
        for (int i = 1; i <= blocks; i++) {
          String sendFilePath = handledFiles.get(i - 1).getAbsolutePath();
          // Checked before each block, so a teardown by a polling thread stops the upload at the
          // next block boundary.
          if (needTransfer) {
            JSONObject sendRet = accesser.sendTrans(sessionId, transId, sendFilePath, i, sendDataListener);
            retCode = sendRet.getInt("returncode");
            retMsg = sendRet.optString("returnmsg");
            if (retCode == 200) {
              logger.info("send trans success : " + sendFilePath + ",block " + i);
            } else {
              logger.error("send trans failed : " + sendFilePath + " " + retCode + " " + retMsg + ",block " + i);
              transId = null;
              break;
            }
          } else {
            logger.error("send trans cancelled : " + sendFilePath + ",block " + i);
            transId = null;
            break;
          }
        }
      } else {
        logger.error("start trans failed : " + retCode + " " + retMsg + ",blocks " + blocks);
      }
    } else {
      logger.error("send data,session id is null");
    }

    return transId;
  }

  private List<File> handleDataFilesBeforeSend(List<File> dataFiles) {
    List<File> retFiles = new ArrayList<File>();

    // 20971520 bytes is 20 × 1024 × 1024.
    long maxLength = 20971520L;  //单个包最大块不超过20M
    //1.从大到小排序
    Collections.sort(dataFiles, comparator);
    //2.小文件先压缩成大文件上传
    List<File> zipFiles = mergeFilesByZip(dataFiles, maxLength);
    retFiles.addAll(zipFiles);

    return retFiles;
  }

  /**
   * @param files     要压缩的文件
   * @param maxLength 分块压缩的单个文件大小限制
   * @return
   */
  private List<File> mergeFilesByZip(List<File> files, long maxLength) {
    // Packs files greedily into blocks: each still-unplaced file opens a new block, and later
    // files join it while the running total stays under maxLength; each block is then zipped into
    // one archive.
    List<File> retFiles = new ArrayList<File>();

    //统计初始文件
    long[] sizeArray = new long[files.size()];
    for (int i = 0; i < files.size(); i++) {
      sizeArray[i] = files.get(i).length();
    }

    int blockIndex = 0;
    HashMap<String, List<File>> blockMap = new HashMap<String, List<File>>();
    // Example with maxLength 20 MB and sizes 15, 10, 4, 1 MB: block 1 gets 15 and the total
    // reaches 25, 29 and then 30, so nothing joins it; block 2 starts at 10 and adds 4 (14) and 1
    // (15), giving two blocks.
    for (int i = 0; i < sizeArray.length; i++) {
      long firstSize = sizeArray[i]; //取第一个文件
      if (firstSize >= 0) {
        blockIndex++;
        List<File> blockFiles = new ArrayList<File>();
        blockFiles.add(files.get(i));
        sizeArray[i] = -1; //标识文件已使用
        blockMap.put(String.valueOf(blockIndex), blockFiles);

        long totalSize = firstSize;
        //从第二个文件开始,进行匹配
        for (int j = i + 1; j < sizeArray.length; j++) {
          long secSize = sizeArray[j];
          if (secSize >= 0) {
            totalSize = totalSize + secSize;
            // Strict less-than; a single file at or above maxLength still becomes a block of its
            // own.
            if (totalSize < maxLength) {
              List<File> blockFiles1 = blockMap.get(String.valueOf(blockIndex));
              blockFiles1.add(files.get(j));
              sizeArray[j] = -1; //标识文件已使用
            }
          }
        }
      }
    }

    //进行压缩
    int blockSize = blockMap.size();
    for (int i = 1; i <= blockSize; i++) {
      String blockKey = String.valueOf(i);
      List<File> blockFiles = blockMap.get(blockKey);
      File zippedFile = zipBlockFiles(blockFiles, blockKey);
      retFiles.add(zippedFile);
    }

    return retFiles;
  }

  /**
   * Copies a block's files into a new folder under the send temp directory, then zips that folder
   * into a sibling archive of the same name plus ".zip"; a copy or zip failure is rethrown
   * unchecked and so escapes sendData.
   */
  private File zipBlockFiles(List<File> blockFiles, String blockIndex) {
    String sendDirPath = DataSyncConstants.CDC_TRANS_TEMPDIR_SEND;
    // The current millisecond plus the block index keeps the names apart for blocks made in one
    // call.
    String zipFileName = String.valueOf(System.currentTimeMillis()) + "_" + blockIndex;
    String sendFileDirPath = sendDirPath + File.separator + zipFileName;
    File sendFileDir = new File(sendFileDirPath);
    sendFileDir.mkdir();

    //1.复制文件
    for (int i = 0; i < blockFiles.size(); i++) {
      File srcFile = blockFiles.get(i);
      File destFile = new File(sendFileDirPath + File.separator + srcFile.getName());
      try {
        //复制
        OFileTool.copyFile(srcFile, destFile);
      } catch (Exception ex) {
        logger.error(OriLog.logStack(ex));
        throw new RuntimeException(ex);
      }
    }
    //2.压缩文件
    String sendZipFilePath = sendDirPath + File.separator + zipFileName + ".zip";
    try {
      ZipUtils.zipFiles(sendFileDirPath, sendZipFilePath);
    } catch (Exception ex) {
      logger.error(OriLog.logStack(ex));
      throw new RuntimeException(ex);
    }

    // The zip path is returned only after copying and zipping succeeded.
    return new File(sendZipFilePath);
  }

  /**
   * 接收平台数据
   *
   * @return
   */
  public List<File> receiveData(String props, int blocks) throws Exception {
    // Returns an empty list when the session or transfer id is missing, null when any block or the
    // feedback fails, and otherwise the files unpacked from every block in block order.
    List<File> retDataFiles = new ArrayList<File>();

    if (sessionId != null && ! sessionId.isEmpty() && transId != null && ! transId.isEmpty()) {
      int retCode = 0;
      String retMsg = "";

      revDataListener = new CDCCloudClientListener();
      // The block count comes from the transfer record read by the transfer poll, where 0 has
      // already been turned into 1.
      for (int i = 1; i <= blocks; i++) {
        JSONObject receiveRet = accesser.receiveTrans(sessionId, transId, i, revDataListener);
        retCode = receiveRet.getInt("returncode");
        retMsg = receiveRet.optString("returnmsg");

        if (retCode == 200) {
          // On success the result is a raw InputStream; readFromStream always closes it.
          InputStream stream = (InputStream) receiveRet.opt("result");
          List<File> revFiles = readFromStream(stream, i);
          if (revFiles != null && ! revFiles.isEmpty()) {
            logger.info("receive trans success,trans id : " + sessionId + " " + transId);
            //进行赋值
            retDataFiles.addAll(revFiles);
          } else {
            logger.error("receive trans failed : retfiles is null " + sessionId + " " + transId + ",block " + i);
            return null;
          }
        } else {
          logger.error("receive trans failed : " + sessionId + " " + transId + " " + retCode + " " + retMsg + ",block " + i);
          return null;
        }
      }

      //发送反馈信息
      JSONObject feedRet = accesser.feedbackTrans(sessionId, transId, props);
      retCode = feedRet.getInt("returncode");
      retMsg = feedRet.optString("returnmsg");

      if (retCode == 200) {
        logger.info("feedback trans success : " + sessionId + " " + transId);

        //获取传输状态
        JSONObject transRet = accesser.getTrans(sessionId, transId);
        retCode = transRet.getInt("returncode");
        retMsg = transRet.optString("returnmsg");
        if (retCode == 200) {
          JSONObject transObj = transRet.optJSONObject("result");
          String status = transObj.optString("status");
          logger.info("after feedback,get trans success : " + sessionId + " " + transId + " status " + status);
        } else {
          logger.error("after feedback,get trans failed : " + sessionId + " " + transId + " " + retCode + " " + retMsg);
        }
      } else {
        logger.error("feedback trans failed : " + sessionId + " " + transId + " " + retCode + " " + retMsg);
        retDataFiles = null;
      }
    } else {
      logger.error("receive data,session id or trans id is null : " + sessionId + transId);
    }

    return retDataFiles;
  }

  /**
   * 将输入流写入文件
   *
   * @param is
   * @return 返回写入的文件列表
   */
  public List<File> readFromStream(InputStream is, int block) {
    // needTransfer is checked before and after each step, so a teardown during a download makes
    // the block return null, which receiveData treats as a failed block.
    if (! needTransfer) {
      try {
        if (is != null) {
          is.close();
        }
      } catch (Exception ex) {
        logger.error(OriLog.logStack(ex));
      }
      return null;
    }

    List<File> retFiles = new ArrayList<File>();

    // The file name joins the current millisecond with the block number; the zip and its unpacked
    // folder share it.
    String fileName = String.valueOf(System.currentTimeMillis()) + "_block"+ block;
    //1.写入文件
    String receiveFilePath = DataSyncConstants.CDC_TRANS_TEMPDIR_RECEIVE + File.separator + fileName + ".zip";
    writeToFile(receiveFilePath, is);

    // writeToFile stops copying once needTransfer is cleared, so this check keeps a partial
    // archive from being unpacked.
    if (! needTransfer) {
      return null;
    }

    //2.解压包到具体的文件夹
    String unZippedDirPath = DataSyncConstants.CDC_TRANS_TEMPDIR_RECEIVE + File.separator + fileName;
    try {
      ZipUtils.unZipFiles(unZippedDirPath, receiveFilePath);
    } catch (Exception ex) {
      logger.error(OriLog.logStack(ex));
      return null;
    }

    if (! needTransfer) {
      return null;
    }
    //3.获取文件夹下文件
    File unZippedDir = new File(unZippedDirPath);
    // listFiles gives null when the folder is missing or unreadable, and it returns only the
    // top-level entries of the unpacked folder.
    File[] subFiles = unZippedDir.listFiles();
    if (subFiles == null || subFiles.length == 0) {
      logger.error(unZippedDirPath + " has no sub files");
      return null;
    }
    retFiles.addAll(Arrays.asList(subFiles));

    if (! needTransfer) {
      return null;
    }

    return retFiles;
  }

  /**
   * Copies the stream in 8192-byte chunks; errors are only logged, so a failed write shows up
   * later when the archive is unzipped. The finally block closes both streams and cancels the
   * receive listener.
   */
  private void writeToFile(String filePath, InputStream is) {
    FileOutputStream fos = null;

    try {
      fos = new FileOutputStream(filePath);
      int len;
      byte[] b = new byte[8192];

      // The read comes before the needTransfer test, so after a cancel one chunk may be read and
      // dropped.
      while ((len = is.read(b)) != - 1 && needTransfer) {
        fos.write(b, 0, len);
      }
      fos.flush();
    } catch (Exception ex) {
      logger.error(OriLog.logStack(ex));
    } finally {
      try {
        if(is != null) {
          is.close();
        }

        if(fos != null) {
          fos.close();
        }

        if(revDataListener != null) {
          revDataListener.cancel();
        }
      } catch (Exception ex) {
        logger.error(OriLog.logStack(ex));
      }
    }
  }

  /**
   * 会话轮询线程
   */
  class SessionPollingThread extends Thread {
    /**
     * Each new polling thread takes the next number for its name.
     */
    public SessionPollingThread() {
      setName("CDC_SessionPollingThread-" + sthId);
      sthId++;
    }

    public void run() {
      try {
        while (true) {
          // Checked outside and again inside the lock, so the thread waits only while there is
          // truly no session; createSession sets the id and notifies under this same lock.
          if (sessionId == null) {
            synchronized (sessionLock) {
              if (sessionId == null) {
                sessionLock.wait();
              }
            }
          }

          // One poll per second while a session exists.
          Thread.sleep(1000);
          try {
            JSONObject getRet = null;
            synchronized (sessionLock) {
              getRet = accesser.getSession(sessionId);
            }
            int retCode = getRet.getInt("returncode");
            String retMsg = getRet.optString("returnmsg");
            if (retCode == 200) {
              JSONObject obj = getRet.optJSONObject("result");
              String status = obj.optString("status");
              //对方状态
              String resStatus = obj.optString("responserstatus");
              // A responder status of "1" or the literal text "null" counts as healthy; anything
              // else tears the session down with event 3.
              if (resStatus.equals("1") || resStatus.equals("null")) {
                if (status.equals("1")) {
                  // Only the first status "1" after a reset acts: it enables transfer, wakes or
                  // restarts the transfer thread, and sends event 1 once.
                  if (! needTransfer) {
                    needTransfer = true; //可以进行传输

                    //开始传输线程
                    if (dataTransPollingThread.isAlive()) {
                      synchronized (transferLock) {
                        transferLock.notify();
                      }
                    } else {
                      dataTransPollingThread = new DataTransPollingThread();
                      dataTransPollingThread.start();
                    }

                    //发送消息
                    notifyDataSynchronizer(new CloudDataChannelEvent(1, ""));
                  }
                } else if (status.equals("2") || status.equals("3") || status.equals("4")) {
                  // Statuses "2", "3" and "4" all clear state and send event 2, and "2" also
                  // finishes the session first; status "5" clears and sends event 3.
                  if (status.equals("2")) { //结束会话
                    finishSession();
                  }

                  clear();

                  notifyDataSynchronizer(new CloudDataChannelEvent(2, ""));
                } else if (status.equals("5")) {
                  clear();

                  notifyDataSynchronizer(new CloudDataChannelEvent(3, ""));
                }
              } else {
                logger.error("the opposite side session is abnormal : " + sessionId + " " + transId);
                clear();

                notifyDataSynchronizer(new CloudDataChannelEvent(3, ""));
              }
            } else {
              logger.error("get session failed : " + sessionId + " " + transId + " " + retCode + " " + retMsg);
              clear();

              notifyDataSynchronizer(new CloudDataChannelEvent(3, ""));
            }
          } catch (Exception ex) {
            logger.error("get session meet an exception : " + sessionId + " " + transId);
            logger.error(OriLog.logStack(ex));
            clear();

            notifyDataSynchronizer(new CloudDataChannelEvent(3, ""));
          }
        }
      } catch (Throwable ex) {
        logger.error("run sessionpollingthread meet an exception : " + sessionId + " " + transId);
        logger.error(OriLog.logStack(ex));
        clear();

        notifyDataSynchronizer(new CloudDataChannelEvent(3, ""));
      }
    }
  }

  /**
   * 数据传输线程
   */
  class DataTransPollingThread extends Thread {
    /**
     * Either "query" or "get", set by the most recent poll; used in log and exception messages.
     */
    private String prefix;

    public DataTransPollingThread() {
      setName("CDC_DataTransPollingThread-" + tthId);
      tthId++;
    }

    public void run() {
      try {
        while (true) {
          // Waits when transfer is not allowed; the session poll sets needTransfer and notifies
          // transferLock.
          if (! needTransfer) {
            synchronized (transferLock) {
              transferLock.wait();
            }
          }

          Thread.sleep(1000);

          try {
            JSONObject transRet = null;
            // Query mode lists the session's active transfers; get mode fetches the one held in
            // transId.
            if (needQueryTrans) { //查询
              transRet = accesser.queryActiveTrans(sessionId);
              prefix = "query";
            } else { //获取
              transRet = accesser.getTrans(sessionId, transId);
              prefix = "get";
            }

            int retCode = transRet.getInt("returncode");
            String retMsg = transRet.optString("returnmsg");

            if (retCode == 200) {
              Object retObj = transRet.opt("result");
              JSONObject transObj = null;
              if (needQueryTrans) { //query
                JSONArray array = (JSONArray) retObj;
                int size = array.length();
                // Exactly one active transfer is used. Zero leaves transObj null so this round
                // does nothing, and more than one tears down with event 3.
                if (size == 1) {
                  transObj = array.getJSONObject(0);
                } else if (size > 1) {
                  logger.error(prefix + " trans failed : " + sessionId + " " + transId + " ,get more than 1 activetrans " + array.toString());

                  clear();

                  listener.cdcStateChangedNotify(new CloudDataChannelEvent(3, ""));
                }
              } else { //get
                transObj = (JSONObject) retObj;
              }

              if (transObj != null) {
                /*
                 * status: 2 上传完成
                 * status: 4 下载完成
                 * status: 5, 6 反馈
                 */
                String status = transObj.optString("status");
                String sender = transObj.optString("sender");
                String receiver = transObj.optString("receiver");
                String props = transObj.optString("props");
                int blocks = transObj.optInt("blocks");
                // A missing or zero block count is treated as one block.
                if (blocks == 0) {
                  blocks = 1;
                }
                //设置trans聚焦的id
                transId = transObj.optString("transid");
                // A transfer whose sender and receiver match raises an exception, which the catch
                // below turns into a teardown with event 3.
                if (sender.equals(receiver)) {
                  throw new Exception(prefix + " trans, sender equals receiver : " + sender);
                }

                // When the other device finished an upload, the thread switches to get mode,
                // downloads every block, and sends event 4 with a map holding "props" and
                // "datafiles"; a null or empty result raises an exception and a teardown.
                if (status.equals("2")) { //上传完成
                  if (! sender.equals(deviceId)) {
                    logger.info(prefix + " trans, the opposite side finished upload : " + sessionId + " " + transId);
                    needQueryTrans = false;
                    //接收数据文件
                    List<File> retDataFiles = receiveData(props, blocks);
                    if (retDataFiles != null && ! retDataFiles.isEmpty()) {
                      HashMap<String, Object> retDataMap = new HashMap<String, Object>();
                      retDataMap.put("props", props);
                      retDataMap.put("datafiles", retDataFiles);
                      listener.cdcStateChangedNotify(new CloudDataChannelEvent(4, retDataMap));
                    } else {
                      throw new Exception(prefix + " trans, retdatafiles is null");
                    }
                  } else {
                    logger.info(prefix + " trans, the local side finished upload : " + sessionId + " " + transId);
                  }
                } else if (status.equals("4")) { //下载完成
                  if (sender.equals(deviceId)) {
                    logger.info(prefix + " trans, the opposite side finished download : " + sessionId + " " + transId);
                  } else {
                    logger.info(prefix + " trans, the local side finished download : " + sessionId + " " + transId);
                  }
                } else if (status.equals("5") || status.equals("6")) { //反馈
                  // Feedback on a transfer this device sent puts the thread back in query mode to
                  // pick up the next active transfer.
                  if (sender.equals(deviceId)) {
                    logger.info(prefix + " trans, the opposite side feedback : " + sessionId + " " + transId);
                    //查看要接受那个trans
                    needQueryTrans = true;
                  }
                }
              }
            } else {
              logger.error(prefix + " trans failed : " + sessionId + " " + transId + " " + retCode + " " + retMsg);
              clear();

              listener.cdcStateChangedNotify(new CloudDataChannelEvent(3, ""));
            }
          } catch (Exception ex) {
            logger.error(prefix + " trans meet an exception : " + sessionId + " " + transId);
            logger.error(OriLog.logStack(ex));
            clear();

            listener.cdcStateChangedNotify(new CloudDataChannelEvent(3, ""));
          }
        }
      } catch (Throwable ex) {
        logger.error("run datatranspollingthread meet an exception : " + sessionId + " " + transId);
        logger.error(OriLog.logStack(ex));
        clear();

        listener.cdcStateChangedNotify(new CloudDataChannelEvent(3, ""));
      }
    }
  }

  /**
   * 清除
   */
  private void clear() {
    // Returns shared state to its starting values. With sessionId null the session thread goes
    // back to waiting, and with needTransfer false the transfer thread waits after its current
    // round. The temp folders, along with any archives still in them, are also emptied.
    transId = null;
    sessionId = null;
    needTransfer = false;
    needQueryTrans = true;

    if (sendDataListener != null) {
      sendDataListener.cancel();
    }

    clearTempFiles();
  }

  /**
   * 文件对比大小
   */
  class FileSizeComparator implements Comparator {
    /**
     * Orders files by length, largest first, and treats any pair that is not two Files as equal;
     * for example, a 5 MB file against a 12 MB one gives a positive result, so the 12 MB file
     * sorts first.
     */
    public int compare(Object o1, Object o2) {
      if (o1 instanceof File && o2 instanceof File) {
        File file1 = (File) o1;
        File file2 = (File) o2;
        //按文件大小从大到小
        Long size1 = file1.length();
        Long size2 = file2.length();
        return size2.compareTo(size1);
      }

      return 0;
    }
  }
}
