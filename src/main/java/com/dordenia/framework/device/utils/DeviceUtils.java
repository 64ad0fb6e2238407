/*
 * Static helpers that identify the running PC. getDeviceId caches an id for the whole process: it
 * reads the encrypted "DeviceId" value from the user root of the registry and decrypts it. If that
 * value is empty, it builds an id from hardware (MAC address, then disk serial through wmic, then
 * a random UUID), removes hyphens, encrypts it, and stores it so later runs reuse the same id.
 * Failures are logged, and if the id is still null or empty it is set to a fixed constant string.
 * getTempDeviceCode caches the millisecond timestamp of its first call.
 */
package com.dordenia.framework.device.utils;

import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.os.registry.SimpleRegistryTool;
import com.dordenia.platform.util.SecurityUtils;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;
import java.util.Scanner;
import java.util.UUID;

import org.apache.log4j.Logger;

public class DeviceUtils {

    static private Logger logger = OriLog.getLogger(DeviceUtils.class);
    /**
     * Null means not yet computed; once set, it is returned unchanged for the rest of the process.
     */
    static private String deviceCode = null;
    static private String tempDeviceCode=null;

    public static String getTempDeviceCode(){
        // A first call when getTime() returns 1234567890123 yields "1234567890123" for every later
        // call.
        if (tempDeviceCode==null){
            Date date=new java.util.Date();
            long time=date.getTime();
            tempDeviceCode=String.valueOf(time);
            logger.info("get tempdevicecode : "+tempDeviceCode);
        }
        return tempDeviceCode;
    }

    public static  String getDeviceId() {
        if (deviceCode == null) {
            try {
                //读注册表
                deviceCode = SimpleRegistryTool.readValueFromUserRoot("DeviceId");
                // An empty value means nothing was stored yet; a null return would throw here, be
                // caught below, and lead to the fixed fallback.
                if (deviceCode.isEmpty()){
                    deviceCode = getDeviceIdFromHardware();
                    String enDeviceId= SecurityUtils.encryptBase64(deviceCode,DeviceUtils.class.getSimpleName());
                    // Only the stored registry copy is encrypted; deviceCode keeps the plain id.
                    SimpleRegistryTool.writeValueToUserRoot("DeviceId",enDeviceId);
                }else{
                    deviceCode=SecurityUtils.decryptBase64(deviceCode,DeviceUtils.class.getSimpleName());
                }
                logger.info("get device id: "+ deviceCode);
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
            // Also reached after an exception; an id obtained before a failing registry write is
            // kept, and only a null or empty id is replaced.
            if (deviceCode == null || deviceCode.isEmpty()) {
                // 使用固定的占位设备ID  防止代码意外死掉
                logger.error("device id is null");
                deviceCode = "deviceidisnull";
            }
        }
        return deviceCode;
    }

    public static  String getDeviceType() {
        return "pc";
    }

    public static  String getDeviceModel() {
        return "";
    }

    public static String getDeviceName(){
        return System.getProperty("user.name");
    }

    private static String getDeviceIdFromHardware( ){
        String deviceId=null;
        String type="baseboard";
        //第一优先   MAC地址
        String mac= NetWorkManager.getMacAddress();
        // NetWorkManager.getMacAddress must not return null here, since isEmpty is called on it
        // directly.
        if (!mac.isEmpty()){
            deviceId = mac;
            type="mac";
        }else{
            //获取硬盘序列号
            deviceId = getDiskSerialNumber();
            if (deviceId.isEmpty()){
                //如果获取不到，就只能通过UUID的方式发一个随机ID
                deviceId = UUID.randomUUID().toString();
                type="uuid";
            }else {
                type="disk";
            }
        }
        // Removes hyphens, so a 36-character UUID becomes 32 characters.
        deviceId=deviceId.replaceAll("-","");
        logger.info("get device id from hardware: "+deviceId+" type : "+type);
        return deviceId;
    }

    private static String getBaseBoardSerialNumber(){
            //获取主板序列号
            return wmicGet("baseboard");
    }

    private static String getDiskSerialNumber(){
        //获取硬盘序列号
        return wmicGet("diskdrive");
    }

    private static String wmicGet(String command){
        try {
            Process process=Runtime.getRuntime().exec(new String[]{
                    "wmic", command, "get", "serialnumber"});
            // Closing the child's standard input means wmic never waits for input.
            process.getOutputStream().close();
            Scanner sc=new Scanner(process.getInputStream());
            String serial="";
            boolean find=false;
            // Tokens are split on whitespace, and every token after the "serialnumber" header is
            // joined with no separator, so output "SerialNumber ABC 123" gives "ABC123", and
            // several drives run together.
            while (sc.hasNext()){
                String text=sc.next();
                if (find){
                    serial+=text;
                }
                if (text.toLowerCase().equals("serialnumber")){
                    find=true;
                }
            }
            if (!serial.isEmpty()){
                serial= serial.replaceAll("\\.","");
                serial= serial.replaceAll("/","");
            }
            sc.close();
            return serial;
        } catch (Exception ex) {
            logger.error("wmic get "+command+" failed ",ex);
        }
    // Returned after any failure to run or read wmic, so callers treat a failure the same as an
    // empty serial.
    return "";
    }
}
