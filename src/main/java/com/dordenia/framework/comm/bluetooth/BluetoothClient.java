/*
 * Acts as the Bluetooth client side. It lists nearby devices in the shared model, searches a
 * chosen device for the service with BluetoothConstants.UUID, and opens a stream connection to
 * each matching record. The discovery agent calls the DiscoveryListener methods, which update the
 * model and notify the controller when an inquiry or a search ends. A background thread then reads
 * frames ended by END_TOKEN and keeps the streams in fields, so writeData and closeConn can use
 * them from other threads.
 */
package com.dordenia.framework.comm.bluetooth;

import com.dordenia.framework.comm.bluetooth.constants.BluetoothConstants;
import com.dordenia.framework.comm.bluetooth.controller.BluetoothController;
import com.dordenia.framework.comm.bluetooth.model.BluetoothModel;
import com.dordenia.framework.comm.bluetooth.utils.BluetoothRemoteDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public class BluetoothClient implements DiscoveryListener {
    protected static Logger logger = Logger.getLogger(BluetoothClient.class.getName());
    private BluetoothModel model = null;
    private BluetoothController controller = null;
    private OutputStream out = null;
    private InputStream in = null;
    private StreamConnection stream = null;
    /**
     * Result of the last service search as a BluetoothConstants string. It is null until a search
     * completes, and each later search overwrites it.
     */
    private String serviceSearchCode = null;

    public BluetoothClient(BluetoothModel model, BluetoothController controller) {
        this.model = model;
        this.controller = controller;
    }


    /**
     * Clears the device list first, so only devices found by this inquiry remain in it.
     */
    protected void startDeviceInquiry() {
        try {
            model.getDeviceList().removeAllElements();
            getAgent().startInquiry(DiscoveryAgent.GIAC, this);
        } catch (Exception e) {
            logger.log(Level.SEVERE, null, e);
        }
    }


    /**
     * Searches for the single UUID with no extra attributes. Matches arrive in servicesDiscovered
     * and the outcome in serviceSearchCompleted.
     */
    protected void startServiceSearch(BluetoothRemoteDevice device) {
        try {
            UUID[] uuids = new UUID[1];
            uuids[0] = BluetoothConstants.UUID;
            getAgent().searchServices(null, uuids, device, this);
        } catch (Exception e) {
            logger.log(Level.SEVERE, null, e);
        }
    }

    /**
     * Wraps BluetoothStateException in an Error, which the callers' catch (Exception) blocks do
     * not catch.
     */
    private DiscoveryAgent getAgent() {
        try {
            return LocalDevice.getLocalDevice().getDiscoveryAgent();
        } catch (BluetoothStateException e) {
            logger.log(Level.SEVERE, null, e);
            throw new Error("No discovery agent available.");
        }
    }


    public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
        model.addDeviceList((BluetoothRemoteDevice) btDevice);
    }


    public void inquiryCompleted(int discType) {
        controller.deviceScanEndNotice();
    }


    /**
     * Maps each of the five JSR-82 response codes to the string constant of the same name; any
     * other code keeps the previous value. The controller is notified in every case.
     */
    public void serviceSearchCompleted(int transID, int respCode) {
        switch (respCode) {
            case SERVICE_SEARCH_COMPLETED:
                serviceSearchCode = BluetoothConstants.SERVICE_SEARCH_COMPLETED;
                break;
            case SERVICE_SEARCH_TERMINATED:
                serviceSearchCode = BluetoothConstants.SERVICE_SEARCH_TERMINATED;
                break;
            case SERVICE_SEARCH_ERROR:
                serviceSearchCode = BluetoothConstants.SERVICE_SEARCH_ERROR;
                break;
            case SERVICE_SEARCH_NO_RECORDS:
                serviceSearchCode = BluetoothConstants.SERVICE_SEARCH_NO_RECORDS;
                break;
            case SERVICE_SEARCH_DEVICE_NOT_REACHABLE:
                serviceSearchCode = BluetoothConstants.SERVICE_SEARCH_DEVICE_NOT_REACHABLE;
                break;
        }
        controller.connectionEndNotice();
    }


    /**
     * Each record's URL asks for authentication and encryption without the master role, and each
     * record gets its own connection thread.
     */
    public void servicesDiscovered(int transId, ServiceRecord[] records) {
        for (int i = 0; i < records.length; i++) {
            ServiceRecord rec = records[i];
            String url = rec.getConnectionURL(ServiceRecord.AUTHENTICATE_ENCRYPT, false);
            handleConnection(url);
        }
    }

    //连接
    private void handleConnection(final String url) {
        // The thread stores stream, in and out in shared fields, so a later connection replaces
        // the ones that writeData and closeConn use.
        Thread echo = new Thread() {
            public void run() {
                try {
                    String readStream = null;
                    stream = (StreamConnection) Connector.open(url);
                    ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
                    in = stream.openInputStream();
                    out = stream.openOutputStream();
                    int rc;
                    // The whole buffer is decoded with FONT_TYPE after every byte, so the token is
                    // found as soon as its last byte arrives. For example, "ok-0-0" is passed on
                    // as one frame with the token included, and then the buffer is emptied.
                    while ((rc = in.read()) != -1) {
                        byteArray.write(rc);
                        readStream = byteArray.toString(BluetoothConstants.FONT_TYPE);
                        if (readStream.contains(BluetoothConstants.END_TOKEN)) {
                            readData(byteArray.toByteArray(), true);
                            byteArray.reset();
                        }
                    }
                } catch (IOException e) {
                    logger.log(Level.SEVERE, null, e);
                    closeConn();
                }
            }
        };
        echo.start();
    }

    //读取数据
    private void readData(byte[] byteArray, boolean lastDataFlag) {
        // The model is updated before the notice, so the controller can read the frame through the
        // model.
        model.setInputData(byteArray);
        controller.serverReadEndNotice();
    }

    //关闭连接
    protected void closeConn() {
        try {
            // Fields that are still null are skipped, so this can run before any connection
            // exists.
            if (in != null) {
                in.close();
            }
            if (stream != null) {
                stream.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (IOException ex) {
            logger.log(Level.SEVERE, null, ex);
        }
    }

    //写入消息
    protected boolean writeData(byte[] outData) {
        // Depends on out having been set by the connection thread. An IOException is logged and
        // returned as false.
        try {
            out.write(outData);
            out.flush();
            return true;
        } catch (IOException e) {
            logger.log(Level.SEVERE, null, e);
            return false;
        }
    }

    protected String getServiceSearchCode() {
        return serviceSearchCode;
    }
}
