/*
 * Runs a single loopback TCP listener that routes messages from local clients to registered
 * OfficeWordEditor instances. Editors register through init, which stores each one under a fresh
 * numeric key. A message without "@END" renames the newest key with a "dordenia" prefix, and the
 * new key is sent back to the client. A message ending in "@END" names a key in its first field,
 * and the whole message goes to that editor's fireAddAnnoTag. The editor map and key counter are
 * shared between caller threads and the background "receive" thread, so every access to them
 * happens under the instance lock.
 */
package com.dordenia.app.explorer.widget.iseditor.socket;

import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeWordEditor;
import com.dordenia.platform.util.log.OriLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class OAnnotationServer {

    /**
     * Bound to loopback in the constructor; stays null if binding fails.
     */
    private ServerSocket socket;
    private static OAnnotationServer server;

    /**
     * Keys are the decimal counter value until the handshake renames them to "dordenia" plus that
     * value; guarded by the instance lock.
     */
    private HashMap<String, OfficeWordEditor> map = new HashMap();

    /**
     * Last key handed out by createKey; it starts at 0, so the first key issued is 1, and the
     * handshake always acts on this latest value.
     */
    private int key = 0;

    private OfficeWordEditor laterEditor;

    private OAnnotationServer() {
        try {
            // Port 8181 with a backlog of 50, bound to the loopback address so only connections
            // from the same machine are accepted.
            socket = new ServerSocket(8181, 50, InetAddress.getLoopbackAddress());
        } catch (IOException ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    public synchronized static OAnnotationServer getInstance() {
        if (server == null) {
            server = new OAnnotationServer();
        }
        return server;
    }

    public synchronized void init(OfficeWordEditor editor) {
        laterEditor = editor;
        // createKey increments before returning, so registrations get "1", "2", and so on in call
        // order.
        map.put(createKey() + "", editor);
    }

    private boolean isListener = false;

    public void startReceive() {
        // A later call after the listener has started returns here, so a single-threaded caller
        // starts only one accept loop.
        if (isListener) {
            return;
        }

        Thread thread = new Thread(new Runnable() {
            public void run() {
                Socket s = null;
                try {
                    while (true) {
                        // Connections are served one at a time on this thread; the next accept
                        // waits until the current socket is closed in the finally block.
                        s = socket.accept();
                        try {
                        s.getInetAddress()
                                .getHostAddress();

                        BufferedReader bufIn = new BufferedReader(
                                new InputStreamReader(s.getInputStream()));
                        BufferedWriter bufOut = new BufferedWriter(
                                new OutputStreamWriter(s.getOutputStream()));

                        String line = null;
                        String data = null;

                        // Reads until the client shuts down its output. readLine strips line
                        // breaks, so "a\nb" arrives as "ab". A client that expects the handshake
                        // reply must half-close its side rather than close the socket.
                        while ((line = bufIn.readLine()) != null) {
                            if (data == null) {
                                data = line;
                            } else {
                                data = data + line;
                            }
                        }
                        if (data != null) {
                            if (data.contains("@END")) {
                                // Returns the key field, or null for malformed input, which is
                                // then dropped without a reply.
                                String parser = parser(data);
                                if (parser != null) {
                                    send(parser, data);
                                }
                            } else {
                                // Any other message is a handshake for the most recently
                                // registered editor. Its key is renamed, e.g. "3" to "dordenia3", and
                                // the new key is sent back to the client.
                                String newKey;
                                synchronized (OAnnotationServer.this) {
                                    OfficeWordEditor editor = map.get(key + "");
                                    newKey = "dordenia" + key;
                                    if (editor != null) {
                                        map.remove(key + "");
                                        map.put(newKey, editor);
                                    }
                                }
                                // The reply is written even when no editor was found under the
                                // current key.
                                bufOut.write(newKey);
                                bufOut.newLine();
                                bufOut.flush();
                            }
                        }
                        } catch (IOException ex) {
                            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
                        } finally {
                            try {
                                s.close();
                            } catch (IOException ex) {
                                OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
                            }
                        }
                    }
                } catch (IOException ex) {
                    // An IOException from accept ends the loop and the thread, after which no
                    // further connections are served.
                    OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
                } finally {
                    try {
                        if (s != null) {
                            s.close();
                        }
                    } catch (IOException ex) {
                        OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
                    }
                }
            }
        });

        thread.setName("receive");
        thread.start();

        isListener = true;
    }

    public void send(String key, String str) {
        OfficeWordEditor editor = getEditorByKey(key);
        if (editor == null) {
            return;
        }
        editor.fireAddAnnoTag(str);
    }

    public String parser(String str) {
        String[] strs = str.split("::");
        try {
            // Example: "dordenia3::x::y::@END" splits into four parts ending in "@END" and yields
            // "dordenia3"; "a::b::@END" has three parts and is rejected.
            if (strs.length != 4 || !strs[3].equals("@END")) {
                throw new Exception("数据错误");
            }
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            return null;
        }
        return strs[0];
    }

    public synchronized Integer createKey() {
        key++;
        return key;
    }

    private synchronized OfficeWordEditor getEditorByKey(String key) {
        return map.get(key);
    }

    /**
     * Removes only the first entry whose value equals the given editor; nothing changes if the
     * editor is not registered. The key is captured and removed after the loop, so the map is not
     * modified while its entry set is being iterated.
     */
    public synchronized void removeEditor(OfficeWordEditor editor) {
        String removeKey = null;
        Set<Map.Entry<String, OfficeWordEditor>> entrySet = map.entrySet();
        for (Map.Entry<String, OfficeWordEditor> entry : entrySet) {
            OfficeWordEditor value = entry.getValue();
            if (value.equals(editor)) {
                removeKey = entry.getKey();
                break;
            }
        }
        if (removeKey != null) {
            map.remove(removeKey);
        }
    }
}
