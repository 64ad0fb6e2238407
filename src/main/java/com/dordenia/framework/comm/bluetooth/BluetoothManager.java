/*
 * Front end of the Bluetooth layer. It builds one BluetoothModel and hands it, with the caller's
 * controller, to both a BluetoothServer and a BluetoothClient. Each public call is then forwarded
 * to one of them. The getters read back what the server and client threads stored in that shared
 * model before notifying the controller.
 */
package com.dordenia.framework.comm.bluetooth;

import com.dordenia.framework.comm.bluetooth.constants.BluetoothConstants;
import com.dordenia.framework.comm.bluetooth.controller.BluetoothController;
import com.dordenia.framework.comm.bluetooth.model.BluetoothModel;
import com.dordenia.framework.comm.bluetooth.utils.BluetoothRemoteDevice;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;

/**
 * Function：蓝牙管理类
 */
public class BluetoothManager {
    protected static Logger logger = Logger.getLogger(BluetoothManager.class.getName());
    private BluetoothServer bluetoothService = null;//蓝牙服务对象
    private BluetoothClient bluetoothClient = null;//蓝牙客户端对象

    /**
     * Set by openLocalDevice and passed on by startService; it is null until openLocalDevice has
     * run.
     */
    private LocalDevice device = null;

    private BluetoothModel model = null;
    private BluetoothController controller = null;


    public BluetoothManager(BluetoothController controller) {
        model = new BluetoothModel();
        this.controller = controller;
        bluetoothService = new BluetoothServer(model, this.controller);
        bluetoothClient = new BluetoothClient(model, this.controller);
    }

    //启动蓝牙服务
    public void startService() {
        // Any Throwable, including an Error, is logged here and not passed to the caller.
        try {
            bluetoothService.startService(device);
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, null, ex);
        }
    }

    //打开本机蓝牙设备
    public String openLocalDevice() {
        // Returns OPEN_DEVICE_NORMAL when the device accepts general discoverable mode and
        // OPEN_DEVICE_NOT_OPEN when it refuses. Returns OPEN_DEVICE_NOT_HAVE when the stack cannot
        // supply a local device.
        try {
            device = LocalDevice.getLocalDevice();
            if (device.setDiscoverable(DiscoveryAgent.GIAC)) {
                return BluetoothConstants.OPEN_DEVICE_NORMAL;
            } else {
                return BluetoothConstants.OPEN_DEVICE_NOT_OPEN;
            }
        } catch (BluetoothStateException e) {
            return BluetoothConstants.OPEN_DEVICE_NOT_HAVE;
        }
    }

    //关闭服务器连接
    public void closeServerConnection() {
        bluetoothService.closeConn();
    }

    //服务器写入数据
    public boolean writeDataServer(byte[] outData) {
        return bluetoothService.writeData(outData);
    }

    //用户扫描设备
    public void startDeviceInquiry() {
        bluetoothClient.startDeviceInquiry();
    }

    //连接蓝牙设备
    public void connDevice(BluetoothRemoteDevice device) {
        // Only starts a service search; the client opens the connection once a matching record is
        // found.
        bluetoothClient.startServiceSearch(device);
    }

    //客户端写入数据
    public boolean writeDataClient(byte[] outData) {
        return bluetoothClient.writeData(outData);
    }

    //关闭客户端连接
    public void closeClientConnection() {
        bluetoothClient.closeConn();
    }

    public byte[] getUserNameData() {
        return model.getUserNameData();
    }

    public byte[] getPwdData() {
        return model.getPwdData();
    }

    public byte[] getInputData() {
        return model.getInputData();
    }

    public Vector<BluetoothRemoteDevice> getDeviceList() {
        return model.getDeviceList();
    }
}
