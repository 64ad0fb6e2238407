/*
 * Runs the Bluetooth server side. A background thread registers an RFCOMM service under
 * BluetoothConstants.UUID that requires authentication and encryption, then accepts clients one
 * after another. Each client gets its own reader thread, which splits the incoming bytes into
 * frames ended by PARTITION_TOKEN or END_TOKEN. A counter of partition frames decides where
 * readData stores each frame. The streams of the newest client are kept in fields, which writeData
 * and closeConn use.
 */
package com.dordenia.framework.comm.bluetooth;

import com.dordenia.framework.comm.bluetooth.constants.BluetoothConstants;
import com.dordenia.framework.comm.bluetooth.controller.BluetoothController;
import com.dordenia.framework.comm.bluetooth.model.BluetoothModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class BluetoothServer {
    protected static Logger logger = Logger.getLogger(BluetoothServer.class.getName());
    private OutputStream out = null;
    private InputStream in = null;
    private BluetoothModel model = null;
    private BluetoothController controller = null;
    private StreamConnection conn = null;

    public BluetoothServer(BluetoothModel model, BluetoothController controller) {
        this.model = model;
        this.controller = controller;
    }

    //启动服务，开启线程监听连接
    protected void startService(final LocalDevice device) {
        Thread connRFCOMM = new Thread() {
            public void run() {
                try {
                    String url = "btspp://localhost:" + BluetoothConstants.UUID.toString() + ";name=DordeniaBluetooth;authenticate=true;encrypt=true";
                    StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open(url);
                    serverLoop(notifier);
                } catch (Throwable e) {
                    logger.log(Level.SEVERE, null, e);
                }
            }
        };
        connRFCOMM.start();
    }

    //开启服务循环监听，等待连接
    private void serverLoop(StreamConnectionNotifier notifier) {
        try {
            while (true) {
                // acceptAndOpen blocks until a client connects. Handing each client to its own
                // reader thread lets the loop accept the next one. Any exception ends the loop,
                // and no further clients are accepted.
                StreamConnection conn = notifier.acceptAndOpen();
                handleConnection(conn);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, null, e);
        }
    }

    //开启读取数据线程
    private void handleConnection(StreamConnection conn) {
        try {
            // These fields are overwritten for each new client, so writeData and closeConn act on
            // the most recent one.
            this.conn = conn;
            out = this.conn.openOutputStream();
            in = this.conn.openInputStream();
            startReadThread(in, out);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, null, ex);
        }
    }

    //关闭连接
    protected void closeConn() {
        try {
            if (conn != null) {
                conn.close();
            }
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
        } catch (IOException ex) {
            logger.log(Level.SEVERE, null, ex);
        }
    }

    //启动读取数据线程
    private void startReadThread(final InputStream in, final OutputStream out) {
        // The reader keeps its own reference, so its finally block closes this connection even
        // after the field points to a newer client.
        final StreamConnection readConn = conn;
        Thread reader = new Thread() {
            public void run() {
                String readStream = null;
                ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
                int rc;
                // Advances only on PARTITION_TOKEN frames; END_TOKEN frames reuse the current
                // value.
                int readNum = BluetoothConstants.DATA_SORT_APP;
                try {
                    // Example: a client sends "A-1-1", "U-1-1", "P-1-1", then "D-0-0". These are
                    // handled with counters 0, 1, 2 and 3: A is the application check, U is stored
                    // as the user name, P as the password, and D as input data. Each stored array
                    // keeps its token bytes.
                    while ((rc = in.read()) != -1) {
                        byteArray.write(rc);
                        readStream = byteArray.toString(BluetoothConstants.FONT_TYPE); //逐字节读取后按GBK转成文字检测标识符
                        // END_TOKEN is tested first, so a buffer holding both tokens is handled as
                        // an end frame.
                        if (readStream.contains(BluetoothConstants.END_TOKEN)) {
                            readData(byteArray.toByteArray(), readNum);
                            byteArray = new ByteArrayOutputStream();
                        } else if (readStream.contains(BluetoothConstants.PARTITION_TOKEN)) {
                            if (readNum == BluetoothConstants.DATA_SORT_APP) {
                                // Compares the text before PARTITION_TOKEN with APP_MARK; a match
                                // closes the connection held in the fields. Any other first frame
                                // goes to readData with DATA_SORT_APP, which stores nothing.
                                if (BluetoothConstants.APP_MARK.equals(readStream.split(BluetoothConstants.PARTITION_TOKEN)[0])) {
                                    closeConn();
                                } else {
                                    readData(byteArray.toByteArray(), readNum);
                                }
                            } else {
                                readData(byteArray.toByteArray(), readNum);
                            }
                            byteArray = new ByteArrayOutputStream();
                            readNum++;
                        }
                    }
                } catch (IOException ex) {
                    logger.log(Level.SEVERE, null, ex);
                } finally {
                    // Runs on end of stream or after a read error, and closes only this reader's
                    // streams and connection.
                    try {
                        in.close();
                        out.close();
                        readConn.close();
                    } catch (IOException ex) {
                        logger.log(Level.SEVERE, null, ex);
                    }
                }
            }
        };
        reader.start();
    }

    //读取数据
    private void readData(byte[] byteArray, int dataSort) {
        // The model is updated before each notice. A password also triggers userCheckNotice, so
        // the user name from the earlier frame is already stored when that runs.
        if (dataSort == BluetoothConstants.DATA_SORT_USER) {
            model.setUserNameData(byteArray);
        } else if (dataSort == BluetoothConstants.DATA_SORT_PWD) {
            model.setPwdData(byteArray);
            controller.userCheckNotice();
        } else if (dataSort == BluetoothConstants.DATA_SORT_IN) {
            model.setInputData(byteArray);
            controller.serverReadEndNotice();
        }
    }


    //写入消息
    protected boolean writeData(byte[] outData) {
        // Writes to the newest client's stream; an IOException is logged and returned as false.
        try {
            out.write(outData);
            out.flush();
            return true;
        } catch (IOException e) {
            logger.log(Level.SEVERE, null, e);
            return false;
        }
    }

}
