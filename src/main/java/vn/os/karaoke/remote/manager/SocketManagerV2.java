package vn.os.karaoke.remote.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import org.json.JSONArray;

import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.main.Constant;
import vn.os.karaoke.remote.main.Global;
import vn.os.karaoke.remote.model.SocketCommand;
import vn.os.karaoke.remote.model.SongPlay;
import vn.os.karaoke.remote.vn.sm.lib.XLog;

/**
 * Process-wide connection manager reached through getInstance; the socket, thread and queue fields
 * below are shared by the connector and the three worker threads without volatile or a common
 * lock.
 */
public class SocketManagerV2 {

    protected static final String TAG = SocketManagerV2.class.getSimpleName();

    /**
     * The one live connection. The connector thread sets it, the receive worker and closeSocket
     * null it, and all three workers treat null as "idle and poll again in 1.5 seconds".
     */
    Socket socket = null;
    /**
     * Main listener for playlist, playback, download and ping events. processSocketCommand is only
     * run while this is non-null, so incoming commands stay queued until a listener is set.
     */
    private ISocketManagerV2Interface mISocketManagerV2Interface;

    /**
     * Connector thread plus the receive, send and process workers; openSocket replaces all four
     * and closeSocket interrupts and clears them.
     */
    Thread openSocket, receiveSocket, sendSocket, processReceiveSocket;
    /**
     * Time in milliseconds of the last received header or the last openSocket restart; 0 after
     * closeSocket so the next openSocket always proceeds.
     */
    private long lastReceivePingTime;

    /**
     * Incoming commands in arrival order. The receive worker appends under the manager's own
     * monitor and processSocketCommand, which is synchronized on the same monitor, reads and
     * removes the head.
     */
    protected ArrayList<SocketCommand> receiveSocketCommandsQueues = new ArrayList<>();

    /**
     * Outgoing commands in call order, guarded by locking the list itself. It is cleared before
     * each connect attempt and in closeSocket, so commands queued while disconnected are dropped.
     */
    private ArrayList<SocketCommand> sendSocketCommandQueues = new ArrayList<>();
    private static SocketManagerV2 instance;

    /**
     * Callbacks for the main screen; every one is invoked from the process worker thread, not the
     * UI thread, and onCloseSocket is also called from whichever thread calls openSocket or
     * closeSocket.
     */
    public interface ISocketManagerV2Interface {
        void onVerifyCode(String code);
        void onReceivePing(int requestId);
        void onReceiverSongUsbInfo(String body);
        void onChangePlaylist(ArrayList<SongPlay> songs);
        void onChangePlaybackInfo(int playerState, int volume, int mute, int vocalSinger);
        void onDownloadSongProgress(int songId, int progress);
        void onDownloadedSong(int songId, int state);
        void onDownloadQueueChanged(String body);
        void onSongUndownloaded(String body);
        void onShowMessage(String message);
        void onCloseSocket();
    }

    /**
     * Lazily creates the single manager; synchronized so two first callers cannot each build one.
     */
    public static synchronized SocketManagerV2 getInstance() {
        if (instance == null) {
            instance = new SocketManagerV2();
        }
        return instance;
    }

    /**
     * Rebuilds the connection unless traffic was seen recently. With lastReceivePingTime at 10000
     * ms, a call at 15000 ms sees a gap of 5000, not over 7500, and does nothing; a call at 18000
     * ms sees 8000 and restarts. Because the stamp is then set to the call time, repeated calls
     * within 7.5 seconds of a restart are also ignored.
     */
    public void openSocket() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastReceivePingTime > 7500L) {
            // An older connector still looping through connect attempts is interrupted so its next
            // sleep breaks out of its loop.
            if (openSocket != null && openSocket.isAlive()) {
                openSocket.interrupt();
            }
            // The listener is told the link is going down before the replacement threads exist.
            if (mISocketManagerV2Interface != null) {
                mISocketManagerV2Interface.onCloseSocket();
            }
            // All teardown and connecting happens on this thread, so openSocket returns at once
            // and the blocking Socket constructor never runs on the caller's thread.
            openSocket = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The previous socket is closed first, which lets the old workers see a
                        // failed stream or a null socket rather than keep using it.
                        if (socket != null) {
                            socket.close();
                            socket = null;
                        }
                    } catch (IOException e) {

                    }

                    // The old workers only leave their loops when an interrupt lands during one of
                    // their sleeps.
                    if (sendSocket != null && sendSocket.isAlive()) {
                        sendSocket.interrupt();
                    }

                    if (receiveSocket != null && receiveSocket.isAlive()) {
                        receiveSocket.interrupt();
                    }
                    if (processReceiveSocket != null && processReceiveSocket.isAlive()) {
                        processReceiveSocket.interrupt();
                    }

                    // New workers are started before any socket exists; they sleep in 1.5-second
                    // steps until the loop below assigns one.
                    receiveSocket = new Thread(runReceive);
                    sendSocket = new Thread(runSend);
                    processReceiveSocket = new Thread(runProcessReceive);

                    receiveSocket.start();
                    sendSocket.start();
                    processReceiveSocket.start();

                    // Retries until a socket is assigned or an interrupt arrives during a sleep.
                    // Without an IP the loop polls every 1.5 seconds; a failed connect waits 7.5
                    // seconds before trying again.
                    while (socket == null) {
                        XLog.d(TAG, "== OPEN SOCKET == " + App.getInstance().getIp() + " - " + App.getInstance().getNetworkCode());
                        try {

                            if (App.getInstance().getIp() != null) {
                                // Commands queued before this connect attempt are discarded so a
                                // fresh link never starts with stale requests.
                                if (sendSocketCommandQueues != null)
                                    synchronized (sendSocketCommandQueues) {
                                        sendSocketCommandQueues.clear();
                                    }

                                // The Socket constructor connects before returning and throws on
                                // failure, which lands in the catch below with socket reset to
                                // null.
                                socket = new Socket(App.getInstance().getIp(), Constant.HOST_PORT);

                                if (!socket.isConnected()) {
                                    throw new Exception("Can not open socket");
                                }
                            } else {
                                try {
                                    Thread.sleep(1500L);
                                } catch (InterruptedException e) {
                                    // An interrupt while waiting for an IP or during the
                                    // 7.5-second back-off below ends the connect loop.
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            socket = null;
                            try {
                                Thread.sleep(7500L);
                            } catch (InterruptedException e1) {
                                break;
                            }
                        }
                    }
                }
            });
            openSocket.start();

            // Counts the restart as fresh traffic, so another openSocket within 7.5 seconds is
            // ignored even if no header has arrived yet.
            lastReceivePingTime = currentTime;
        }
    }

    /**
     * Replaces the main listener; passing null pauses processing of received commands, which then
     * accumulate in the receive queue.
     */
    public void setISocketManagerV2Interface(ISocketManagerV2Interface mISocketManagerV2Interface) {
        this.mISocketManagerV2Interface = mISocketManagerV2Interface;
    }

    /**
     * Convenience form with request id 0 and no body, so the frame's length field stays zero.
     */
    public void sendRequestControlBox(Context context, short controlCode) {
        sendRequestControlBox(context, controlCode, 0, null);
    }

    public void sendRequestControlBox(Context context, short controlCode, String strParams) {
        sendRequestControlBox(context, controlCode, 0, strParams);
    }

    public void sendRequestControlBox(Context context, short controlCode, int requestId) {
        sendRequestControlBox(context, controlCode, requestId, null);
    }

    /**
     * Only enqueues; the send worker writes the frame later, at most one command per 100 ms, and
     * only while a socket exists.
     */
    public void sendRequestControlBox(Context context, short controlCode, int requestId, String strParams) {
        // Command code 16 is left out of the log here and on receipt, which keeps that frequent
        // traffic from flooding it.
        if (controlCode != 16)
            XLog.d("Send command: " + controlCode + "=>>" + " body: " + strParams);
        // Locks the same list the send worker and the connector lock, so an add never interleaves
        // with a removal or clear.
        synchronized (sendSocketCommandQueues) {
            sendSocketCommandQueues.add(new SocketCommand(controlCode, requestId, strParams));
        }
    }

    /**
     * Handles at most one command per call: reads the head of the receive queue, dispatches it by
     * command code, reports its request id through onReceivePing and then removes it. The process
     * worker calls this every 100 ms, so about ten commands per second are handled at most. The
     * parameter is the listener captured by the caller, while the static listeners below are read
     * directly.
     */
    private synchronized void processSocketCommand(ISocketManagerV2Interface mISocketManagerV2Interface) {
        if (!receiveSocketCommandsQueues.isEmpty()) {
            // The head is only read here and removed after dispatch, so it stays visible in the
            // queue while its callback runs.
            SocketCommand command = receiveSocketCommandsQueues.get(0);

            if (command.getCommand() != 16)
                XLog.d(TAG, "processSocketCommand " + command.getCommand() + " body " + command.getBody() + " rId =" + command.getRequestId());

            // Codes without a case fall to default and are ignored, but still produce
            // onReceivePing below.
            switch (command.getCommand()) {
                case 54:
                    if (command.getBody() != null) {
                        if (mISocketManagerV2Interface != null)
                            mISocketManagerV2Interface.onVerifyCode(command.getBody());

                    }
                    break;
                case 13:
                    try {
                        // From box version 46 the body is a JSON array [playerState, volume, mute,
                        // vocalSinger]; older boxes send comma-separated text. Any parse failure
                        // is swallowed and no callback is made.
                        if (Global.versionCodeKaraBox >= 46) {
                            JSONArray jsonArray = new JSONArray(command.getBody());
                            int playerState = jsonArray.getInt(0);
                            int volume = jsonArray.getInt(1);
                            int mute = jsonArray.getInt(2);
                            int vocalSinger = jsonArray.getInt(3);
                            if (mISocketManagerV2Interface != null)
                                mISocketManagerV2Interface.onChangePlaybackInfo(playerState, volume, mute, vocalSinger);
                        } else {
                            // Legacy form: a body of 5 or 6 fields such as "1,50,0,2,7" gives
                            // playerState 1, volume 50, mute 0 and vocalSinger 2; the remaining
                            // fields are not read, and any other field count is ignored.
                            String[] info = command.getBody().split(",");
                            if (info.length == 5) {
                                int playerState = Integer.parseInt(info[0]);
                                int volume = Integer.parseInt(info[1]);
                                int mute = Integer.parseInt(info[2]);
                                int vocalSinger = Integer.parseInt(info[3]);
                                if (mISocketManagerV2Interface != null)
                                    mISocketManagerV2Interface.onChangePlaybackInfo(playerState, volume, mute, vocalSinger);
                            }
                            if (info.length == 6) {
                                int playerState = Integer.parseInt(info[0]);
                                int volume = Integer.parseInt(info[1]);
                                int mute = Integer.parseInt(info[2]);
                                int vocalSinger = Integer.parseInt(info[3]);
                                if (mISocketManagerV2Interface != null)
                                    mISocketManagerV2Interface.onChangePlaybackInfo(playerState, volume, mute, vocalSinger);
                            }
                        }
                    } catch (Exception ex) {
                    }
                    break;
                // Builds the whole playlist first and calls onChangePlaylist once; an exception on
                // any entry skips the callback entirely, so a partial list is never delivered.
                case 14:
                    try {
                        ArrayList<SongPlay> listSongs = new ArrayList<SongPlay>();

                        // From version 63 each entry is an array of two ints and four strings;
                        // SongPlay receives element 1 before element 0, then the four strings.
                        if (Global.versionCodeKaraBox >= 63) {
                            String songString = command.getBody();

                            JSONArray jsonArray = new JSONArray(songString);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONArray jsonSong = jsonArray.getJSONArray(i);
                                SongPlay songplay = new SongPlay(jsonSong.getInt(1), jsonSong.getInt(0),
                                        jsonSong.getString(2), jsonSong.getString(3), jsonSong.getString(4), jsonSong.getString(5));
                                listSongs.add(songplay);
                            }
                        } else if (Global.versionCodeKaraBox >= 46) {
                            String songString = command.getBody();

                            JSONArray jsonArray = new JSONArray(songString);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONArray jsonSong = jsonArray.getJSONArray(i);
                                // Version 46 to 62 entries carry only three strings, so the fourth
                                // string passed to SongPlay is empty.
                                SongPlay songplay = new SongPlay(jsonSong.getInt(1), jsonSong.getInt(0),
                                        jsonSong.getString(2), jsonSong.getString(3), jsonSong.getString(4),"");
                                listSongs.add(songplay);
                            }
                        } else {
                            // Oldest form is a comma list: "12-3,45," yields SongPlay(12, 3) and
                            // SongPlay(45, 1), and the empty piece after the trailing comma is
                            // skipped.
                            String[] songSplit = command.getBody().split(",");
                            for (String id : songSplit) {
                                if (id.length() > 0) {
                                    String[] idSplit = id.split("-");

                                    if (idSplit.length == 2) {
                                        SongPlay songplay = new SongPlay(Integer.parseInt(idSplit[0]), Integer.parseInt(idSplit[1]));
                                        listSongs.add(songplay);
                                    } else {
                                        SongPlay songplay = new SongPlay(Integer.parseInt(id), 1);
                                        listSongs.add(songplay);
                                    }
                                }
                            }
                        }

                        if (mISocketManagerV2Interface != null)
                            mISocketManagerV2Interface.onChangePlaylist(listSongs);
                    } catch (Exception ex) {
                    }
                    break;
                // Empty bodies are dropped here and in most of the cases below, so listeners never
                // see an empty string for those codes.
                case 104:
                    if (mISocketManagerV2Interface != null && !TextUtils.isEmpty(command.getBody())) {
                        mISocketManagerV2Interface.onReceiverSongUsbInfo(command.getBody());
                    }
                    break;
                case 17:
                    if (mISocketManagerV2Interface != null)
                        mISocketManagerV2Interface.onSongUndownloaded(command.getBody());
                    break;
                case 18:
                    if (mISocketManagerV2Interface != null)
                        mISocketManagerV2Interface.onDownloadQueueChanged(command.getBody());
                    break;
                case 42:
                    if(onReceiveLanguage != null && !TextUtils.isEmpty(command.getBody())) {
                        onReceiveLanguage.onRecive(command.getBody());
                    }
                    break;
                case 20:
                    // The request id is passed through so the listener can match the answer to the
                    // request it sent.
                    if (onReceiveCheckAdminPassword != null && !TextUtils.isEmpty(command.getBody())) {
                        onReceiveCheckAdminPassword.onCheckAdminPassword(command.getRequestId(), command.getBody());
                    }
                    break;
                case 21:
                    if (onReceiveSetAdminPassword != null && !TextUtils.isEmpty(command.getBody())) {
                        onReceiveSetAdminPassword.onSetAdminPassword(command.getBody());
                    }
                    break;
                case 22:
                    if (onReceiveAdminWifi != null && !TextUtils.isEmpty(command.getBody())) {
                        onReceiveAdminWifi.onSetWifi(command.getBody());
                    }
                    break;
                case 23:
                    if (onReceiveAdminWifi != null && !TextUtils.isEmpty(command.getBody())) {
                        onReceiveAdminWifi.onGetWifi(command.getBody());
                    }
                    break;
                case 24:
                    if (onReceiveTextAnoucement != null && !TextUtils.isEmpty(command.getBody())) {
                        onReceiveTextAnoucement.onSetTextAnnoucementSuccess(command.getBody());
                    }
                    break;
                case 25:
                    if (onReceiveTextAnoucement != null && !TextUtils.isEmpty(command.getBody())) {
                        onReceiveTextAnoucement.onReceive(command.getBody());
                    }
                    break;
                case 26:
                    if (onReceiveVideoMode != null && !TextUtils.isEmpty(command.getBody())) {
                        onReceiveVideoMode.onSetVideoOutputSuccess(command.getBody());
                    }
                    break;
                case 27:
                    if (onReceiveVideoMode != null && !TextUtils.isEmpty(command.getBody())) {
                        onReceiveVideoMode.onReceive(command.getBody());
                    }
                    break;
                case 28:
                    if (onReceiveAdminAutoPlay != null) {
                        onReceiveAdminAutoPlay.onGetAutoPlay(command.getBody());
                    }
                    break;
                case 29:
                    if (onReceiveAdminAddAutoPlay != null && !TextUtils.isEmpty(command.getBody())) {
                        onReceiveAdminAddAutoPlay.onAddAutoPlay(command.getBody());
                    }
                    break;
                case 30:
                    if (onReceiveAdminDeleteAutoPlay != null && !TextUtils.isEmpty(command.getBody())) {
                        onReceiveAdminDeleteAutoPlay.onDeleteAutoPlay(command.getBody());
                    }
                    break;
                case 36:
                    if (onConnectWifi != null && !TextUtils.isEmpty(command.getBody())) {
                        // Body is "kind" or "kind|data" split on '|'. "1|list" delivers the list;
                        // kinds 2 to 6 map to the status callbacks; "1" without data and any other
                        // kind are ignored.
                        String[] bodySplit = command.getBody().split("\\|");
                        if (bodySplit[0].equals("1") && bodySplit.length == 2) {
                            onConnectWifi.onWifiList(bodySplit[1]);
                        } else if (bodySplit[0].equals("2")) {
                            onConnectWifi.onConnected();
                        } else if (bodySplit[0].equals("3")) {
                            onConnectWifi.onForgetOK();
                        } else if (bodySplit[0].equals("4")) {
                            onConnectWifi.onScanFailed();
                        } else if (bodySplit[0].equals("5")) {
                            onConnectWifi.onConnectFailed();
                        } else if (bodySplit[0].equals("6")) {
                            onConnectWifi.onForgetFailed();
                        }
                    }
                    break;
                case 37:
                    //Cài đặt mã điều khiển
                    if (onReceiveAdminRemoteCode != null && !TextUtils.isEmpty(command.getBody())) {
                        // "1,code" reports the current code; any other body, including a bare "1",
                        // is passed whole as its first field to onSetRemoteCode.
                        String[] bodySplit = command.getBody().split(",");
                        if (bodySplit[0].equals("1") && bodySplit.length == 2) {
                            onReceiveAdminRemoteCode.onGetRemoteCode(bodySplit[1]);
                        } else {
                            onReceiveAdminRemoteCode.onSetRemoteCode(bodySplit[0]);
                        }
                    }
                    break;
                //GET DATABSE INFO
                case 39:
                    if (onReceiveDBInfo != null && !TextUtils.isEmpty(command.getBody())) {
                        onReceiveDBInfo.onGetDbInfo(command.getBody());
                    }
                    break;
                case 46:
                    // Progress bodies look like "step|status|message", for example "2|0|done"
                    // gives step 2 and status 0. Fewer than three fields or a non-numeric number
                    // drops the update, and text after a further '|' in the message is not
                    // delivered.
                    if (onReceiveDownloadDb != null && !TextUtils.isEmpty(command.getBody())) {
                        String[] receiveInfos = command.getBody().split("\\|");
                        if (receiveInfos.length >= 3) {
                            try {
                                int step = Integer.parseInt(receiveInfos[0]);
                                int status = Integer.parseInt(receiveInfos[1]);
                                String message = receiveInfos[2];
                                onReceiveDownloadDb.onReceiveInfo(step, status, message);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                case 47:
                    if (onReceiveDownloadUserDb != null && !TextUtils.isEmpty(command.getBody())) {
                        String[] receiveInfos = command.getBody().split("\\|");
                        if (receiveInfos.length >= 3) {
                            try {
                                int step = Integer.parseInt(receiveInfos[0]);
                                int status = Integer.parseInt(receiveInfos[1]);
                                String message = receiveInfos[2];
                                onReceiveDownloadUserDb.onReceiveInfo(step, status, message);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                case 57:
                    if (command.getBody() != null) {
                        // Body "songId|progress", trimmed around each number; " 15|80 " reports
                        // song 15 at 80. Parse errors are printed and the update is dropped.
                        String[] songProgress = command.getBody().trim().split("\\|");
                        if (songProgress.length >= 2) {
                            try {
                                int id = Integer.parseInt(songProgress[0].trim());
                                int progress = Integer.parseInt(songProgress[1].trim());

                                if (mISocketManagerV2Interface != null) {
                                    mISocketManagerV2Interface.onDownloadSongProgress(id, progress);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    break;
                case 58:
                    if (!TextUtils.isEmpty(command.getBody())) {
                        // Body "songId|state"; unlike code 57 the parts are not trimmed, so spaces
                        // make parsing fail and the event is dropped.
                        String[] songState = command.getBody().split("\\|");
                        if (songState.length >= 2) {
                            try {
                                int id = Integer.parseInt(songState[0]);
                                int state = Integer.parseInt(songState[1]);
                                if (mISocketManagerV2Interface != null)
                                    mISocketManagerV2Interface.onDownloadedSong(id, state);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    break;
                case 60:
                    if (!TextUtils.isEmpty(command.getBody())) {
                        if (mISocketManagerV2Interface != null)
                            mISocketManagerV2Interface.onShowMessage(command.getBody());
                    }
                    break;
                case 61:
                    // Same "step|status|message" layout and failure handling as codes 46 and 47,
                    // for a different listener.
                    if (onReceiveUpdateSoftWare != null && !TextUtils.isEmpty(command.getBody())) {
                        String[] receiveInfos = command.getBody().split("\\|");
                        if (receiveInfos.length >= 3) {
                            try {
                                int step = Integer.parseInt(receiveInfos[0]);
                                int status = Integer.parseInt(receiveInfos[1]);
                                String message = receiveInfos[2];
                                onReceiveUpdateSoftWare.onReceiveInfo(step, status, message);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                case 62:
                    if (onReceiveUpdateCloud != null && !TextUtils.isEmpty(command.getBody())) {
                        String[] receiveInfos = command.getBody().split("\\|");
                        if (receiveInfos.length >= 3) {
                            try {
                                int step = Integer.parseInt(receiveInfos[0]);
                                int status = Integer.parseInt(receiveInfos[1]);
                                String message = receiveInfos[2];
                                onReceiveUpdateCloud.onReceiveInfo(step, status, message);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                case 63:
                    if (onReceiveUpdateUsb != null && !TextUtils.isEmpty(command.getBody())) {
                        String[] receiveInfos = command.getBody().split("\\|");
                        // The message is optional: "1" reports status 1 with a null message,
                        // "1|ok" reports status 1 with "ok".
                        if (receiveInfos.length >= 1) {
                            try {
                                int status = Integer.parseInt(receiveInfos[0]);
                                String message = null;
                                if (receiveInfos.length >= 2) {
                                    message = receiveInfos[1];
                                }
                                onReceiveUpdateUsb.onReceiveInfo(status, message);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                case 64:
                    // Needs "status|message|current|total"; for example "0|scan|10|200" reports 10
                    // of 200. Shorter bodies or non-numeric counts are dropped.
                    if (onReceiveScanHdd != null && !TextUtils.isEmpty(command.getBody())) {
                        String[] receiveInfos = command.getBody().split("\\|");
                        if (receiveInfos.length >= 4) {
                            try {
                                int status = Integer.parseInt(receiveInfos[0]);
                                String message = receiveInfos[1];
                                int current = Integer.parseInt(receiveInfos[2]);
                                int total = Integer.parseInt(receiveInfos[3]);
                                onReceiveScanHdd.onReceiveInfo(status, message, current, total);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                case 66:
                    // The first five fields are required and the next four are optional,
                    // defaulting to empty strings. A body with seven fields sets dbVersion and
                    // volumeStep while source and hotSpotName stay empty; fewer than five fields
                    // drops the message.
                    if (onReceiveSystemInfo != null && !TextUtils.isEmpty(command.getBody())) {
                        String[] systemInfos = command.getBody().split("\\|");
                        String dbVersion = "";
                        String volumeStep = "";
                        String source = "";
                        String hotSpotName = "";
                        if (systemInfos.length >= 5) {
                            String versionName = systemInfos[0];
                            String versionCode = systemInfos[1];
                            String releaseDate = systemInfos[2];
                            String hdd = systemInfos[3];
                            String mac = systemInfos[4];

                            if (systemInfos.length >= 6) {
                                dbVersion = systemInfos[5];
                            }
                            if (systemInfos.length >= 7) {
                                volumeStep = systemInfos[6];
                            }
                            if (systemInfos.length >= 8) {
                                source = systemInfos[7];
                            }
                            if (systemInfos.length >= 9) {
                                hotSpotName = systemInfos[8];
                            }
                            onReceiveSystemInfo.onReceiveSystemInfo(versionName,
                                    versionCode,
                                    releaseDate,
                                    hdd,
                                    mac,
                                    dbVersion,
                                    volumeStep,
                                    source,
                                    hotSpotName);
                        }
                    }
                    break;
                case 69:
                    // Passed on even when the body is empty or null, unlike most other codes.
                    if (onReceiveSoundInfo != null) {
                        onReceiveSoundInfo.onReceiveInfo(command.getBody());
                    }
                    break;
                case 70:
                    if (onReceiveSoundInfo != null) {
                        onReceiveSoundInfo.onSaveSuccess(command.getBody());
                    }
                    break;
                case 71:
                    if (onAnnoucementSetting != null && !TextUtils.isEmpty(command.getBody())) {
                        String[] splitBody = command.getBody().split(",");
                        // A body without the fields its kind needs is dropped.
                        if (splitBody.length < (splitBody[0].equals("0") ? 7 : 2))
                            break;
                        // Kind "0" is a settings read whose six following fields are parsed as
                        // ints, with an empty speed treated as 5; any other kind is a save result,
                        // true only when the second field is exactly "1".
                        if (splitBody[0].equals("0")) {
                            String speedRunningText = splitBody[1];
                            if (speedRunningText == null || speedRunningText.equals("")) {
                                speedRunningText = "5";
                            }
                            String showRunningText = splitBody[2];
                            String screenSaveTime = splitBody[3];
                            String showSaveScreen = splitBody[4];
                            String numberDownloadTogether = splitBody[5];
                            String runSingerName = splitBody[6];
                            onAnnoucementSetting.onGetAnnoucementSetting((Integer.parseInt(speedRunningText)), Integer.parseInt(showRunningText),
                                    Integer.parseInt(screenSaveTime), Integer.parseInt(showSaveScreen),
                                    Integer.parseInt(numberDownloadTogether), Integer.parseInt(runSingerName));
                        } else {
                            onAnnoucementSetting.onSetAnnoucementResult(splitBody[1].equals("1"));
                        }
                    }
                    break;
                case 73:
                    if (onWifiStatus != null && !TextUtils.isEmpty(command.getBody())) {
                        String[] splitBody = command.getBody().split(",");
                        // A body without its status field is dropped.
                        if (splitBody.length < 2)
                            break;
                        // Kind "0" reports the current status; any other kind reports the result
                        // of a change, both with the second field unparsed.
                        if (splitBody[0].equals("0")) {
                            onWifiStatus.onWifiStatus(splitBody[1]);
                        } else {
                            onWifiStatus.onUpdateStatusWifiResult(splitBody[1]);
                        }
                    }
                    break;

                case 74:
                    if (onReceiveMusicStore != null && !TextUtils.isEmpty(command.getBody())) {
                        String[] splitResult = command.getBody().split(",");
                        // Kind "0" carries a source name and a numeric location; any other kind is
                        // a save result that is true only for "1".
                        if (splitResult[0].equals("0")) {
                            onReceiveMusicStore.onReceiveInfo(splitResult[1], Integer.parseInt(splitResult[2]));
                        } else {
                            onReceiveMusicStore.onReceiveChangeSetting(splitResult[1].equals("1"));
                        }
                    }
                    break;

                case 75:
                    if (onReceiveQrCode != null && !TextUtils.isEmpty(command.getBody())) {
                        // The first field is a type: 1 means a read with three int values, and any
                        // other type is passed as the first argument of onSet together with the
                        // next three values.
                        String[] bodysplit = command.getBody().split(",");
                        int type = Integer.parseInt(bodysplit[0]);
                        if (type == 1) {
                            onReceiveQrCode.onGet(Integer.parseInt(bodysplit[1]), Integer.parseInt(bodysplit[2]), Integer.parseInt(bodysplit[3]));
                        } else {
                            onReceiveQrCode.onSet(Integer.parseInt(bodysplit[0]), Integer.parseInt(bodysplit[1]),Integer.parseInt(bodysplit[2]), Integer.parseInt(bodysplit[3]));
                        }
                    }
                    break;
                case 101:
                    if (onReceiverUsb != null && !TextUtils.isEmpty(command.getBody())) {
                        onReceiverUsb.onReceiverSongs(command.getBody());
                    }
                    break;
                default:
                    break;
            }

            // Every handled command, whatever its code, produces this call with its request id; it
            // comes after the code-specific callback.
            if (mISocketManagerV2Interface != null) {
                mISocketManagerV2Interface.onReceivePing(command.getRequestId());
            }
            // Removal happens last and only if the queue still has an element, since closeSocket
            // may clear it between reading and here if it holds the same monitor later.
            if (!receiveSocketCommandsQueues.isEmpty()) {
                receiveSocketCommandsQueues.remove(0);
            }
        }
    }

    /**
     * Tears the link down fully and synchronously from the calling thread, with no 7.5-second
     * guard. Afterwards the workers are gone, both queues are empty and lastReceivePingTime is 0,
     * so the next openSocket always rebuilds.
     */
    public void closeSocket() {
        if (mISocketManagerV2Interface != null) {
            mISocketManagerV2Interface.onCloseSocket();
        }
        lastReceivePingTime = 0;
        // Locks the manager itself because that is the monitor processSocketCommand and the
        // receive worker hold while touching this queue.
        synchronized (this) {
            receiveSocketCommandsQueues.clear();
        }
        synchronized (sendSocketCommandQueues) {
            sendSocketCommandQueues.clear();
        }

        // Each thread is interrupted and its field cleared, so a later openSocket starts from a
        // clean set.
        if (openSocket != null) {
            openSocket.interrupt();
            openSocket = null;
        }

        if (receiveSocket != null) {
            receiveSocket.interrupt();
            receiveSocket = null;
        }

        if (processReceiveSocket != null) {
            processReceiveSocket.interrupt();
            processReceiveSocket = null;
        }

        if (sendSocket != null) {
            sendSocket.interrupt();
            sendSocket = null;
        }

        // Closing the socket unblocks any read in progress in the receive worker with an
        // exception.
        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Send worker: while a socket exists it writes the head of the send queue, then sleeps 100 ms,
     * so one command leaves per cycle. The send-queue lock is held during the write, so
     * sendRequestControlBox callers wait for it.
     */
    private Runnable runSend = new Runnable() {

        @Override
        public void run() {
            while (true) {
                // With no connection it polls every 1.5 seconds; an interrupt during that sleep
                // ends the worker.
                if (socket == null) {
                    try {
                        Thread.sleep(1500L);
                    } catch (InterruptedException e) {
                        XLog.d(TAG, "CLOSED SEND THREAD");
                        break;
                    }
                } else {
                    synchronized (sendSocketCommandQueues) {
                        if (!sendSocketCommandQueues.isEmpty()) {
                            SocketCommand sendCommand = sendSocketCommandQueues.get(0);
                            if (sendCommand != null) {
                                int command = sendCommand.getCommand();
                                String body = sendCommand.getBody();
                                int requestId = sendCommand.getRequestId();
                                // Body bytes use the platform default charset, matching the
                                // decoding in the receive worker; a null body leaves the length
                                // bytes at zero.
                                int length = 0;
                                if (body != null) {
                                    length = body.getBytes().length;
                                }
                                byte[] buff = new byte[SocketCommand.HEADER_LENGTH + length];

                                // Encodes the header little-endian. Command 13, request id 258 and
                                // body "abc" give bytes 13, 0, then 2, 1, 0, 0, then 3, 0,
                                // followed by the three body bytes at HEADER_LENGTH.
                                buff[0] = (byte) (command & 0xFF);
                                buff[1] = (byte) ((command >> 8) & 0xFF);

                                buff[2] = (byte) (requestId & 0xFF);
                                buff[3] = (byte) ((requestId >> 8) & 0xFF);
                                buff[4] = (byte) ((requestId >> 16) & 0xFF);
                                buff[5] = (byte) ((requestId >> 24) & 0xFF);

                                if (body != null) {
                                    // Only the low 16 bits of the body length are written, so the
                                    // receiver can describe bodies of up to 65535 bytes.
                                    buff[6] = (byte) (length & 0xFF);
                                    buff[7] = (byte) ((length >> 8) & 0xFF);

                                    System.arraycopy(body.getBytes(), 0, buff, SocketCommand.HEADER_LENGTH, length);
                                }
                                try {
                                    // Rechecked because another thread may have nulled the socket
                                    // after the loop's own null test.
                                    if (socket == null) {
                                        throw new Exception("SOCKET NULL ON SENDING");
                                    } else {
                                        OutputStream writes = socket.getOutputStream();
                                        writes.write(buff);
                                        writes.flush();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The head is removed whether or not the write succeeded, so a failed
                            // command is dropped rather than retried.
                            if (!sendSocketCommandQueues.isEmpty()) {
                                sendSocketCommandQueues.remove(0);
                            }
                        }
                    }
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
    };

    /**
     * Process worker: idles at 1.5-second steps while there is no socket, otherwise calls
     * processSocketCommand every 100 ms, skipping it while no main listener is set. An interrupt
     * during either sleep ends the worker.
     */
    private Runnable runProcessReceive = new Runnable() {

        @Override
        public void run() {
            while (true) {
                if (socket == null) {
                    try {
                        Thread.sleep(1500L);
                    } catch (InterruptedException e) {
                        Log.d(TAG, "CLOSED PROCESS RECEIVE THREAD");
                        break;
                    }
                } else {
                    if (mISocketManagerV2Interface != null) {
                        processSocketCommand(mISocketManagerV2Interface);
                    }
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }

    };

    /**
     * Receive worker: reads one frame per loop pass, builds a SocketCommand from it and appends it
     * to the receive queue; exceptions are printed and the loop tries again on the next pass.
     */
    private Runnable runReceive = new Runnable() {

        @Override
        public void run() {
            // One header buffer is reused for every frame, which is only correct because each pass
            // overwrites all HEADER_LENGTH bytes before parsing.
            byte bufferHeader[] = new byte[SocketCommand.HEADER_LENGTH];
            while (true) {
                if (socket == null) {
                    try {
                        Thread.sleep(1500L);
                    } catch (InterruptedException e) {
                        Log.d(TAG, "CLOSED RECEIVE THREAD");
                        break;
                    }
                } else {
                    try {
                        synchronized (receiveSocketCommandsQueues) {
                            InputStream inputStream = socket.getInputStream();
                            String resParams = "";
                            int bytesRead = 0;
                            bytesRead = inputStream.read(bufferHeader);
                            // A header split across reads is completed before it is parsed.
                            while (bytesRead > 0 && bytesRead < SocketCommand.HEADER_LENGTH) {
                                int nMore = inputStream.read(bufferHeader, bytesRead, SocketCommand.HEADER_LENGTH - bytesRead);
                                bytesRead = nMore == -1 ? -1 : bytesRead + nMore;
                            }

                            if (bytesRead == -1) {
                                // The box has closed the connection. The socket is dropped, so the
                                // workers idle until openSocket connects again.
                                socket.close();
                                socket = null;
                                continue;
                            }

                            short resCommand = 0;
                            byte bCmd[] = new byte[2];
                            bCmd[0] = bufferHeader[0];
                            bCmd[1] = bufferHeader[1];
                            // Bytes 0 and 1 hold the command; 0x0D, 0x00 decode to 13.
                            resCommand = bytesToShort(bCmd);

                            int resRequestId = 0;
                            byte bRequestId[] = new byte[4];
                            bRequestId[0] = bufferHeader[2];
                            bRequestId[1] = bufferHeader[3];
                            bRequestId[2] = bufferHeader[4];
                            bRequestId[3] = bufferHeader[5];
                            // Bytes 2 to 5 hold the request id, echoed back to the listener
                            // through onReceivePing.
                            resRequestId = bytesToInt(bRequestId);

                            int resBodyLength = 0;
                            byte bLength[] = new byte[4];
                            // The two-byte length is widened to four bytes with zero high bytes so
                            // bytesToInt can read it; bytes 0x2C, 0x01 give 300.
                            bLength[2] = 0;
                            bLength[3] = 0;
                            bLength[0] = bufferHeader[6];
                            bLength[1] = bufferHeader[7];
                            resBodyLength = bytesToInt(bLength);

                            // Any received header counts as traffic for openSocket's 7.5-second
                            // check, whatever its command.
                            lastReceivePingTime = System.currentTimeMillis();

                            if (resBodyLength > 0) {

                                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                                int nRead = 0;
                                int nDoneRead = 0;

                                byte data[] = null;

                                // Reads the body in chunks of at most 1024 bytes. A 2500-byte body
                                // is read with 1024-byte buffers until fewer than 1024 bytes
                                // remain, after which the buffer shrinks to the exact remainder,
                                // 452 here after two full reads.
                                if (resBodyLength < 1024) {
                                    data = new byte[resBodyLength];
                                } else {
                                    data = new byte[1024];
                                }

                                boolean isLoop = true;
                                while (isLoop) {
                                    nRead = inputStream.read(data);
                                    buffer.write(data, 0, nRead);

                                    nDoneRead = nDoneRead + nRead;

                                    // The loop stops once the byte count matches the header length
                                    // exactly; the following resize then creates an empty buffer
                                    // that is never used.
                                    if (nDoneRead == resBodyLength) {
                                        isLoop = false;
                                    }

                                    int nLeft = resBodyLength - nDoneRead;
                                    if (nLeft < 1024) {
                                        data = new byte[nLeft];
                                    }
                                }

                                buffer.flush();

                                // Decoded with the platform default charset, the same one the send
                                // worker uses for encoding.
                                resParams = new String(buffer.toByteArray());
                            }

                            // A frame with no body gets an empty string, never null, as its body.
                            SocketCommand cm = new SocketCommand(resCommand, resRequestId, resParams);

                            // Appends under the manager's monitor, the same lock
                            // processSocketCommand holds while reading and removing entries.
                            synchronized (SocketManagerV2.this) {
                                receiveSocketCommandsQueues.add(cm);
                            }

                            if(resCommand != 16)
                                XLog.d(TAG, "RECEIVE OK: cmd: " + resCommand + ", params: " + resParams+ ", reqId: " + resRequestId);
                        }
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Decodes little-endian bytes into a short.
     */
    public short bytesToShort(byte[] bytes) {
        // Only the first two bytes are read; fewer than two would make ByteBuffer throw
        // BufferUnderflowException.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    /**
     * Reads the first four bytes little-endian, so {0x2C, 0x01, 0, 0} gives 300; shorter arrays
     * make ByteBuffer throw.
     */
    public int bytesToInt(byte[] array) {
        return ByteBuffer.wrap(array).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    public boolean isConnected() {
        // Socket.isConnected stays true once a connection was made, so the null and closed checks
        // are what turn this false after closeSocket or end of stream.
        return socket != null && !socket.isClosed() && socket.isConnected();
    }


    /**
     * Screen-specific listeners are static, so a single listener per kind serves the whole
     * process; assigning one replaces the previous, and null turns off dispatch for its command
     * codes.
     */
    public static OnReceiverUsb onReceiverUsb;
    public static OnReceiveAdminWifi onReceiveAdminWifi;
    public static OnReceiveAdminRemoteCode onReceiveAdminRemoteCode;
    public static OnReceiveCheckAdminPassword onReceiveCheckAdminPassword;
    public static OnReceiveSetAdminPassword onReceiveSetAdminPassword;
    public static OnConnectWifi onConnectWifi;
    public static OnReceiveTextAnoucement onReceiveTextAnoucement;
    public static OnReceiveVideoMode onReceiveVideoMode;
    public static OnReceiveDBInfo onReceiveDBInfo;
    public static OnReceiveDownloadDb onReceiveDownloadDb;
    public static OnReceiveDownloadUserDb onReceiveDownloadUserDb;
    public static OnReceiveUpdateSoftWare onReceiveUpdateSoftWare;
    public static OnReceiveUpdateCloud onReceiveUpdateCloud;
    public static OnReceiveUpdateUsb onReceiveUpdateUsb;
    public static OnReceiveScanHdd onReceiveScanHdd;
    public static OnReceiveSystemInfo onReceiveSystemInfo;
    public static OnReceiveAdminAutoPlay onReceiveAdminAutoPlay;
    public static OnReceiveAdminDeleteAutoPlay onReceiveAdminDeleteAutoPlay;
    public static OnReceiveAdminAddAutoPlay onReceiveAdminAddAutoPlay;
    public static OnReceiveSoundInfo onReceiveSoundInfo;

    public static OnAnnoucementSetting onAnnoucementSetting;
    public static OnWifiStatus onWifiStatus;

    public static OnReceiveMusicStore onReceiveMusicStore;
    public static OnReceiveQrCode onReceiveQrCode;
    public static OnReceiveLanguage onReceiveLanguage;

    //QR CODE
    public interface OnReceiveQrCode{
        /**
         * Reports a read of the QR display settings from command 75 type 1.
         */
        void onGet (int showscreen, int time, int position);
        /**
         * The first argument is the type field of the reply, which is any value other than 1.
         */
        void onSet (int result, int showscreen, int time, int position);
    }

    //Music store
    public interface OnReceiveMusicStore{
        /**
         * Command 74 kind "0": source name plus a numeric location parsed from the third field.
         */
        void onReceiveInfo(String musicSource, int musicLocation);
        void onReceiveChangeSetting(boolean result);
    }
    // Cài đặt trạng thái wifi
    public interface OnWifiStatus {
        /**
         * Both methods get the unparsed second field of a command 73 body.
         */
        void onWifiStatus(String status);
        void onUpdateStatusWifiResult(String status);
    }

    // Cài đặt thông báo
    public interface OnAnnoucementSetting {
        /**
         * All six values are ints parsed from a command 71 kind "0" body, with a default of 5 when
         * the speed field is empty.
         */
        void onGetAnnoucementSetting(int speedRunningText, int showRunningText, int timeSaveScreen,int showSaveScreen, int numberDownloadTogether, int showSingerName);
        void onSetAnnoucementResult(Boolean isSuccess);
    }

    // Lấy thông tin âm thanh
    public interface OnReceiveSoundInfo {
        /**
         * Receives the raw body of command 69, which may be empty or null.
         */
        void onReceiveInfo(String body);

        void onSaveSuccess(String body);
    }

    /**
     * Called for command 61 with step and status parsed from "step|status|message".
     */
    public interface OnReceiveUpdateSoftWare {
        void onReceiveInfo(int step, int status, String mesage);
    }

    public interface OnReceiveUpdateCloud {
        void onReceiveInfo(int step, int status, String mesage);
    }

    /**
     * Called for command 63; the message is null when the body has only a status.
     */
    public interface OnReceiveUpdateUsb {
        void onReceiveInfo(int status, String mesage);
    }

    /**
     * Called for command 64 with progress given as current out of total.
     */
    public interface OnReceiveScanHdd {
        void onReceiveInfo(int status, String mesage, int current, int total);
    }

    /**
     * Receives the raw non-empty body of command 101.
     */
    public interface OnReceiverUsb {
        void onReceiverSongs(String listsongs);
    }

    public interface OnReceiveDownloadUserDb {
        void onReceiveInfo(int step, int status, String mesage);
    }

    public interface OnReceiveDownloadDb {
        void onReceiveInfo(int step, int status, String mesage);
    }

    public interface OnReceiveDBInfo {
        void onGetDbInfo(String body);
    }

    public interface OnReceiveSystemInfo {
        /**
         * The last four strings are empty when the command 66 body has fewer than six to nine
         * fields.
         */
        void onReceiveSystemInfo(String softWareName, String version, String buildDate, String hdd, String macAdress, String dbInfo, String volumeStep, String source, String hotSpotName);
    }

    // Cài đặt Wifi
    public interface OnReceiveAdminWifi {
        /**
         * Receives the raw non-empty body of command 22.
         */
        void onSetWifi(String body);

        void onGetWifi(String body);
    }

    // Cài đặt mã điều khiển
    public interface OnReceiveAdminRemoteCode {
        /**
         * Receives the first field of a command 37 body that is not a "1,code" read.
         */
        void onSetRemoteCode(String resultCode);

        void onGetRemoteCode(String remoteCode);
    }

    // Xoá sửa thêm auto play
    public interface OnReceiveAdminAutoPlay {
        void onGetAutoPlay(String body);
    }

    // Xoá sửa thêm auto play
    public interface OnReceiveAdminDeleteAutoPlay {
        void onDeleteAutoPlay(String body);
    }

    // Xoá sửa thêm auto play
    public interface OnReceiveAdminAddAutoPlay {
        void onAddAutoPlay(String body);
    }

    // kiem tra mat khau dang nhap admin
    public interface OnReceiveCheckAdminPassword {
        /**
         * The request id is the one carried in the command 20 frame header.
         */
        void onCheckAdminPassword(int requestId, String body);
    }

    public interface OnReceiveSetAdminPassword {
        void onSetAdminPassword(String body);
    }

    // kết nối wifi
    public interface OnConnectWifi {
        /**
         * Receives the text after the first '|' of a command 36 body of kind 1; the other methods
         * are called with no data.
         */
        void onWifiList(String body);

        void onConnected();

        void onForgetOK();

        void onScanFailed();

        void onConnectFailed();

        void onForgetFailed();
    }

    public interface OnReceiveTextAnoucement {
        void onReceive(String body);

        void onSetTextAnnoucementSuccess(String body);
    }

    public interface OnReceiveLanguage{
        /**
         * Receives the raw non-empty body of command 42.
         */
        void onRecive(String body);
    }
    /**
     * Command 27 delivers onReceive and command 26 delivers onSetVideoOutputSuccess, each only
     * with a non-empty body.
     */
    public interface OnReceiveVideoMode {
        void onReceive(String body);

        void onSetVideoOutputSuccess(String body);
    }
}
