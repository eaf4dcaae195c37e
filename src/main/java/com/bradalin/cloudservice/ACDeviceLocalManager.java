/*
 * Talks to devices on the local Wi-Fi network without going through the cloud. UDP broadcasts
 * discover devices and subscribe them to push data, and single commands go to a found device by
 * TCP, UDP or HTTP according to the lanMode it announced. Discovery results are written into the
 * shared list ACConstant.deviceFinds, which sendToDevice later searches by physicalDeviceId and
 * which the push path keeps current. Blocking network work runs on fresh threads or on two
 * HandlerThreads created in the constructor, while receiver and observer callbacks are posted to
 * the main looper. Pushing starts when the first LocalDataReceiver registers and stops, through
 * the volatile subscribed flag, when the last one is removed.
 */
package com.bradalin.cloudservice;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.bradalin.common.ACConstant;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACDeviceSecurityMode;
import com.bradalin.service.ACException;
import com.bradalin.service.ACWifiInfo;
import com.bradalin.utils.ACUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Results come back through callbacks, and the thread they run on depends on the path: a fresh
 * thread for sending and discovery, the main thread for data receivers and device observers.
 */
public class ACDeviceLocalManager {

    public static final String TAG = ACDeviceLocalManager.class.getSimpleName();
    /**
     * Default destination for discovery, subscribe and AP-configuration packets; hostBroadcast
     * lets the system property below replace it.
     */
    private static final String HOST_BROADCAST = "255.255.255.255";
    /**
     * System property naming the address that broadcasts go to instead of HOST_BROADCAST.
     */
    public static final String HOST_BROADCAST_SETTING = "ac.lan.broadcast";
    /**
     * Device-side port for the plain broadcasts built with LocalMessage.toBytes; find requests and
     * subscribe requests both go here.
     */
    private static final int DEVICE__BC_PLAIN_RECEIVER = 7689;
    /**
     * Device-side port that sendDeviceByUdp addresses its encrypted request to, whatever port the
     * reply is awaited on.
     */
    private static final int DEVICE__UC_SECURE_RECEIVER = 6689;
    /**
     * Phone-side port bound by sendDeviceByUdp for command replies, Wi-Fi list queries and Wi-Fi
     * setup.
     */
    private static final int MOBILE__UC_SECURE_RECEIVER = 6690;
    /**
     * Base of the reply ports for queryLinkStatus; statusPortOffset adds 0 to 11, so status
     * queries bind ports 6691 through 6702.
     */
    private static final int MOBILE__STATUS_RECEIVER = 6691;
    /**
     * Phone-side port where ListenLocalMessageTask waits for plain find responses, for both
     * findDevice and findLinkingDevice.
     */
    private static final int MOBILE__BC_PLAIN_RECEIVER = 8689;
    /**
     * Phone-side port where receiveDataTask waits for pushed device data while subscribed.
     */
    private static final int MOBILE__BC_SECURE_RECEIVER = 8690;
    /**
     * Message codes; replies to codes 1 and 2 are checked to carry the same code before they are
     * parsed.
     */
    private static final int REQUEST_GET_WIFI = 1;
    private static final int REQUEST_SET_WIFI = 2;
    private static final int REQUEST_DEVICE_STATUS = 3;
    /**
     * Find request sent by broadcastFindDevice; the listeners accept only replies carrying
     * RESPONSE_FIND_DEVICE (or the old link code).
     */
    private static final int REQUEST_FIND_DEVICE = 30;
    /**
     * Subscribe request broadcast by subscribeTask every SUBSCRIBE_INTERVAL_MS while pushed data
     * is read on MOBILE__BC_SECURE_RECEIVER.
     */
    private static final int REQUEST_SUBSCRIBE_DEVICE = 41;
    private static final int RESPONSE_FIND_DEVICE = 31;
    /**
     * Link state that queryLinkStatus must return before listenLinkResponse reports a new-protocol
     * device as linked.
     */
    private static final int PCT_STATE_CONNECT_CLOUD = 6;
    /**
     * should less than {@link ACDeviceLocalManager#DEVICE_REPORT_DURATION_MS}
     */
    static final long DEVICE_PUSH_INTERVAL_MS = 2000;
    /**
     * Period of subscribeTask and watchTask; watchTask also derives its thresholds from it: over 5
     * s of silence triggers a resubscribe, over 10 s marks a device offline.
     */
    private static final long SUBSCRIBE_INTERVAL_MS = 5000;
    /**
     * Sent in the subscribe payload as whole seconds, 60000 ms becoming 60.
     */
    static final int DEVICE_REPORT_DURATION_MS = (int) TimeUnit.SECONDS.toMillis(60);
    /**
     * Old-protocol link response code, accepted by listenLinkResponse only when the message
     * version is 0x04 or lower.
     */
    @Deprecated
    private static final int RESPONSE_DEVICE_LINK = 27;
    /**
     * Rotating offset 0..11 added to MOBILE__STATUS_RECEIVER so consecutive status queries bind
     * different ports; from 10 it becomes 11, and from 11 it wraps to 0.
     */
    private int statusPortOffset;
    /**
     * Used as the reply wait in queryLinkStatus and sent, as 2 seconds, in the subscribe payload.
     */
    static final int DEFAULT_TIMEOUT_MS = 2000;
    static final int DEFAULT_INTERVAL_MS = 500;
    /**
     * Run flag for the receive, subscribe and watch loops; volatile because register and
     * unregister write it while the two handler threads read it.
     */
    private volatile boolean subscribed;
    /**
     * Looper thread for subscribeTask and watchTask; both runs are short and reschedule
     * themselves.
     */
    private final Handler handler;
    /**
     * Separate looper thread because receiveDataTask blocks in a receive loop for as long as
     * subscribed is true, and anything else posted to its thread would wait behind it.
     */
    private final Handler receiveDataHandler;
    /**
     * updateDevices and every receiver and observer callback run on this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One watcher per pushing device; copy-on-write because watchTask iterates it on the handler
     * thread while updateDevices adds to it on the main thread.
     */
    private List<LocalDeviceWatcher> deviceWatchers = new CopyOnWriteArrayList<>();
    /**
     * Current listener tasks, kept so a later call or the result wrapper can stop them.
     */
    private ListenLocalMessageTask listenFindTask;
    private ListenLocalMessageTask listenLinkTask;
    /**
     * Plain lists; the size checks in registerLocalDataReceiver and unregisterLocalDataReceiver
     * decide when pushing starts and stops.
     */
    private List<AC.LocalDataReceiver> dataReceivers = new ArrayList<>();
    private List<AC.LocalDeviceObserver> deviceObservers = new ArrayList<>();

    /**
     * Starts both looper threads at once; nothing is posted to them until a data receiver
     * registers, and nothing here stops them.
     */
    ACDeviceLocalManager() {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper());

        HandlerThread receiveLocalData = new HandlerThread("ReceiveLocalData");
        receiveLocalData.start();
        receiveDataHandler = new Handler(receiveLocalData.getLooper());
    }

    /**
     * 向直连设备发送数据
     *
     * @param physicalDeviceId 在局域网上发现的设备
     * @param deviceMsg        待发送数据
     * @param timeout_ms       超时时间
     * @param callback         接收到数据回调
     */
    void sendToDevice(String physicalDeviceId, ACDeviceMsg deviceMsg, final int timeout_ms,
                      PayloadCallback<ACDeviceMsg> callback) {
        // Wraps the callback with a ControlEvent describing this LAN send, so replies and the
        // not-found and no-Wi-Fi errors are reported through the wrapper.
        final PayloadEventCallback<ACDeviceMsg> callbackWrapper =
                new PayloadEventCallback<>(
                        new ControlEvent(
                                "LAN",
                                null,
                                physicalDeviceId,
                                deviceMsg),
                        callback);

        // The device must be reachable on the local network, so without Wi-Fi the call fails at
        // once with NO_WIFI_CONNECTED.
        if (ACUtils.isWifiConnected()) {
            final LocalMessage localMessage = new LocalMessage(deviceMsg.getCode(), deviceMsg.getContent());
            // Looks the id up in the cache filled by findDevice and by pushed data; only the first
            // matching entry is used, and the return after it keeps the not-found error from
            // firing.
            for (final ACDeviceFind deviceFind : ACConstant.deviceFinds) {
                if (deviceFind.getPhysicalDeviceId().equals(physicalDeviceId)) {
                    try {
                        // A securityMode of -1, the value parseFindDevice leaves for versions up
                        // to 0x04, makes the message's own mode apply; otherwise the number
                        // indexes ACDeviceSecurityMode.values(), e.g. 1 picks the second constant.
                        ACDeviceSecurityMode securityMode = deviceFind.getSecurityMode() == -1 ? deviceMsg.getSecurityMode() : ACDeviceSecurityMode.values()[deviceFind.getSecurityMode()];
                        // Fetches the key for this device and mode from the bind manager; a
                        // failure there lands in the catch below.
                        String encryptedAesKey = ((ACBindManager) AC.bindMgr()).getAESKey(deviceFind.getPhysicalDeviceId(), securityMode);
                        // send runs on a new thread, so this method returns before any reply; the
                        // reply's code and payload are repacked into an ACDeviceMsg.
                        send(deviceFind, encryptedAesKey, localMessage, timeout_ms, new PayloadCallback<LocalMessage>() {
                            @Override
                            public void success(LocalMessage localMessage) {
                                callbackWrapper.success(new ACDeviceMsg(localMessage.msgCode, localMessage.payload));
                            }

                            @Override
                            public void error(ACException error) {
                                callbackWrapper.error(error);
                            }
                        });
                    } catch (ACException e) {
                        callback.error(e);
                    }
                    return;
                }
            }
            // Reached only when no cached device has this id, for example before any discovery has
            // run.
            callbackWrapper.error(new ACException(ACException.ENTRY_EMPTY, "physicalDeviceId["
                    + physicalDeviceId + "] not found on local network"));
        } else {
            callbackWrapper.error(new ACException(ACException.NO_WIFI_CONNECTED, "no wifi connected"));
        }
    }

    /**
     * 发送消息到局域网设备
     *
     * @param deviceFind        发现的设备
     * @param encryptedAesKey   加密后的aesKey
     * @param localMessage      待发送的消息
     * @param timeout_ms        超时时间
     * @param callback
     */
    private void send(final ACDeviceFind deviceFind, final String encryptedAesKey, final LocalMessage localMessage, final int timeout_ms, final PayloadCallback<LocalMessage> callback) {
        // Each send gets its own thread because the transports below block on connect, receive and
        // HTTP I/O for up to timeout_ms.
        new Thread() {
            @Override
            public void run() {
                // lanMode comes from the find response, and 0 is also the default for devices that
                // announce no mode, so those use TCP; a value other than 0, 1 or 2 matches no
                // branch and the callback is not called.
                switch (deviceFind.getLanMode()) {
                    case 0:
                        sendDeviceByTcp(deviceFind.getIp(), localMessage, encryptedAesKey, timeout_ms, callback);
                        break;
                    case 1:
                        // UDP replies are awaited on the fixed MOBILE__UC_SECURE_RECEIVER port,
                        // not a rotating one.
                        sendDeviceByUdp(deviceFind.getIp(), localMessage, encryptedAesKey, timeout_ms, MOBILE__UC_SECURE_RECEIVER, callback);
                        break;
                    case 2:
                        sendDeviceByHttp(deviceFind.getIp(), localMessage, encryptedAesKey, timeout_ms, callback);
                        break;
                }
            }
        }.start();
    }

    /**
     * 局域网发现设备
     *
     * @param timeout_ms  超时时间
     * @param interval_ms 发送间隔
     * @param callback    发现设备结果回调
     */
    void findDevice(int timeout_ms, int interval_ms, final PayloadCallback<List<ACDeviceFind>> callback) {
        // Rejects a timeout shorter than two intervals before any thread starts: timeout 900 with
        // interval 500 throws, while 2000 with 500 allows four broadcasts.
        if (timeout_ms < interval_ms * 2) {
            throw new IllegalArgumentException("Timeout should be twice bigger than interval");
        }
        // Stops the listener once a result or error arrives, so its port and thread are freed on
        // the error path as well.
        PayloadCallback<List<ACDeviceFind>> wrapper = new PayloadCallback<List<ACDeviceFind>>() {
            @Override
            public void success(List<ACDeviceFind> acDeviceFinds) {
                stopListenFind();
                callback.success(acDeviceFinds);
            }

            @Override
            public void error(ACException error) {
                stopListenFind();
                callback.error(error);
            }
        };
        // Listening starts before broadcasting so replies to the first broadcast are not missed;
        // both run on their own threads for about timeout_ms, and the result arrives when the
        // listener stops or times out, holding every device collected in that window.
        listenFindResponse(timeout_ms, interval_ms, wrapper);
        broadcastFindDevice(timeout_ms, interval_ms, wrapper);
    }

    /**
     * 局域网发现绑定设备
     *
     * @param timeout_ms  超时时间
     * @param interval_ms 发送间隔
     * @param callback    发现设备结果回调
     */
    void findLinkingDevice(int timeout_ms, int interval_ms, final PayloadCallback<ACDeviceFind> callback) {
        // Same interval check as findDevice.
        if (timeout_ms < interval_ms * 2) {
            throw new IllegalArgumentException("Timeout should be twice bigger than interval");
        }
        // Stops the link listener after the first linked device is reported, and also on error.
        PayloadCallback<ACDeviceFind> wrapper = new PayloadCallback<ACDeviceFind>() {
            @Override
            public void success(ACDeviceFind acDeviceFind) {
                stopListenLink();
                callback.success(acDeviceFind);
            }

            @Override
            public void error(ACException error) {
                stopListenLink();
                callback.error(error);
            }
        };
        // Uses the same find broadcast as findDevice; only the listener's filtering differs.
        listenLinkResponse(timeout_ms, interval_ms, wrapper);
        broadcastFindDevice(timeout_ms, interval_ms, wrapper);
    }

    /**
     * 广播发现设备
     *
     * @param timeout
     * @param interval
     * @param callback
     */
    void broadcastFindDevice(final int timeout, final int interval, final BaseCallback callback) {
        // The do-while sends at least once and then once per interval until the timeout: with 2000
        // and 500 it sends at 0, 500, 1000 and 1500 ms, four packets in all.
        new Thread() {
            @Override
            public void run() {
                int time = 0;
                DatagramSocket socket = null;
                try {
                    // Eight big-endian bytes of the domain id shifted left by 16. Example:
                    // majorDomainId 3 gives 00 00 00 00 00 03 00 00, the id in the first six bytes
                    // and zero in the last two, the same 6+2 split that parseFindDevice reads.
                    final byte[] payloadBytes = ByteBuffer.allocate(8).putLong(AC.majorDomainId << 16).array();
                    DatagramPacket sendPacket = formatBroadcast(new LocalMessage(REQUEST_FIND_DEVICE, payloadBytes).toBytes(), DEVICE__BC_PLAIN_RECEIVER);
                    // Unbound socket; the first send binds it to an ephemeral port, because
                    // replies are read by the listener on MOBILE__BC_PLAIN_RECEIVER rather than
                    // here.
                    socket = new DatagramSocket(null);
                    do {
                        socket.send(sendPacket);
                        Thread.sleep(interval);
                        time += interval;
                    } while (time < timeout);
                } catch (IOException | InterruptedException e) {
                    // A send or sleep failure reaches the caller's error path, which for
                    // findDevice and findLinkingDevice also stops the listener.
                    callback.error(new ACException(ACException.INTERNAL_ERROR, e));
                } finally {
                    if (socket != null) {
                        socket.close();
                    }
                }
            }
        }.start();
    }

    /**
     * 构造发往广播地址的数据包
     *
     * @param message
     * @param port
     * @return
     * @throws UnknownHostException
     */
    private DatagramPacket formatBroadcast(byte[] message, int port) throws UnknownHostException {
        // Resolved on every call, so a change to the system property takes effect with the next
        // packet.
        InetAddress receive = InetAddress.getByName(hostBroadcast());
        return new DatagramPacket(message, message.length, receive, port);
    }

    private static String hostBroadcast() {
        return System.getProperty(HOST_BROADCAST_SETTING, HOST_BROADCAST);
    }

    /**
     * 循环监听，设备的发现结果
     *
     * @param timeout_ms
     * @param interval_ms
     * @param callback
     */
    private void listenFindResponse(int timeout_ms, int interval_ms,
                                    final PayloadCallback<List<ACDeviceFind>> callback) {
        // Collected in a HashSet so repeated answers to the repeated broadcasts merge according to
        // ACDeviceFind's equality.
        final Set<ACDeviceFind> deviceSet = new HashSet<>();
        // Stops any earlier find listener first; that listener then reports its own set through
        // its own callback once it sees the flag.
        stopListenFind();

        // Only find responses are parsed; other codes arriving on the shared port are dropped, and
        // parse errors are swallowed by the task.
        listenFindTask = new ListenLocalMessageTask(MOBILE__BC_PLAIN_RECEIVER, new Observer<LocalMessage>() {
            @Override
            public void onNext(LocalMessage message) {
                if (message.msgCode == RESPONSE_FIND_DEVICE) {
                    ACDeviceFind localDevice = parseFindDevice(message.payload, message.version);
                    if (localDevice != null) {
                        deviceSet.add(localDevice);
                    }
                }
            }

            @Override
            public void onComplete() {
                // Replaces the global device cache with this round's results, so devices not heard
                // this time drop out of sendToDevice lookups.
                ACConstant.deviceFinds.clear();
                ACConstant.deviceFinds.addAll(deviceSet);
                callback.success(new ArrayList<>(deviceSet));
            }

            @Override
            public void onError(Throwable throwable) {
                // A timeout is not a failure here: whatever was collected is delivered as success.
                onComplete();
            }
        }, timeout_ms, interval_ms);

        new Thread(listenFindTask).start();
    }

    /**
     * 获得发现设备
     *
     * @param deviceInfo
     * @param version
     * @return
     */
    private static ACDeviceFind parseFindDevice(byte[] deviceInfo, byte version) {
        // Layout: a 4-byte IPv4 address, then for version 0x01 a 16-byte id, 6-byte domain and
        // 2-byte subdomain; for other versions the domain and subdomain, then above 0x04 lanMode,
        // securityMode and two skipped bytes, then the rest as id. A payload shorter than the
        // fixed part throws BufferUnderflowException to the caller.
        ByteBuffer byteBuffer = ByteBuffer.wrap(deviceInfo);
        byte[] ipBfs = iterateBytes(byteBuffer, 4);
        String ip = "";
        try {
            ip = InetAddress.getByAddress(ipBfs).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        String physicalDeviceId;
        byte[] domainIdBytes, subDomainIdBytes;

        // Defaults kept for versions up to 0x04: lanMode 0 selects TCP, and securityMode -1 tells
        // sendToDevice to use the message's own mode.
        int lanMode = 0;
        int securityMode = -1;

        if (version == 0x01) {
            physicalDeviceId = new String(iterateBytes(byteBuffer, 16));
            domainIdBytes = iterateBytes(byteBuffer, 6);
            subDomainIdBytes = iterateBytes(byteBuffer, 2);
        } else {
            domainIdBytes = iterateBytes(byteBuffer, 6);
            subDomainIdBytes = iterateBytes(byteBuffer, 2);
            if (version > 0x04) {
                // Read as signed bytes; the lanMode values 0 to 2 that send handles are unaffected
                // by sign.
                lanMode = byteBuffer.get();
                securityMode = byteBuffer.get();

                byteBuffer.get();   // mac type
                byteBuffer.get();   // mac length
            }

            // Everything left, decoded with the platform charset, becomes the id; in the push path
            // the caller trims the buffer so this is exactly the mac-length bytes.
            physicalDeviceId = new String(iterateBytes(byteBuffer, byteBuffer.remaining()));
        }
        // Both ids are read as unsigned big-endian numbers, e.g. subdomain bytes 00 05 give 5.
        long domainId = parseLong(domainIdBytes);
        long subDomainId = parseLong(subDomainIdBytes);

        // filter device in other domain
        return isValid(domainId) ? new ACDeviceFind(subDomainId, ip, physicalDeviceId, lanMode, securityMode) : null;
    }

    /**
     * Copies the next i bytes and advances the buffer; if fewer remain it throws
     * BufferUnderflowException, which the listeners treat as a malformed message.
     */
    private static byte[] iterateBytes(ByteBuffer byteBuffer, int i) {
        final byte[] bytes = new byte[i];
        for (int y = 0; y < i; y++) {
            bytes[y] = byteBuffer.get();
        }
        return bytes;
    }

    /**
     * transfer byte to unsigned long
     *
     * @param bytes big-endian byte array
     * @return unsigned long value
     */
    private static long parseLong(byte[] bytes) {
        // Shifts in each byte unsigned, e.g. {0x01, 0xFF} gives 0x01FF = 511; callers pass 6 or 2
        // bytes, well inside a long.
        long result = 0;
        for (byte b : bytes) {
            result <<= 8;
            result |= b & 0xff;
        }
        return result;
    }

    /**
     * Only sets the task's flag; the listener exits within one interval_ms receive timeout and
     * then calls onComplete.
     */
    void stopListenFind() {
        if (listenFindTask != null) {
            listenFindTask.stop();
        }
    }

    /**
     * listen device link status with a timeout
     *
     * @param timeout_ms
     * @param interval_ms
     * @param callback
     */
    void listenLinkResponse(int timeout_ms, int interval_ms, final PayloadCallback<ACDeviceFind> callback) {
        // Stops a previous link listener; with the empty onComplete below, a stopped link listener
        // sends nothing further.
        stopListenLink();

        listenLinkTask = new ListenLocalMessageTask(MOBILE__BC_PLAIN_RECEIVER, new Observer<LocalMessage>() {
            @Override
            public void onNext(LocalMessage message) {
                // Old devices report the link directly with code 27 at version 0x04 or lower, and
                // are passed on without a status check.
                if (message.version <= 0x04 && message.msgCode == RESPONSE_DEVICE_LINK) { // old protocol response
                    ACDeviceFind localDevice = parseLinkDevice(message);
                    if (localDevice != null) {
                        callback.success(localDevice);
                    }
                } else if (message.version > 0x04 && message.msgCode == RESPONSE_FIND_DEVICE) {
                    // new protocol response
                    final ACDeviceFind localDevice = parseFindDevice(message.payload, message.version);
                    // New-protocol devices answer the find broadcast and a status query then
                    // confirms the link. The query is synchronous on the listener thread, so each
                    // check can hold the loop for up to DEFAULT_TIMEOUT_MS while the overall
                    // timeout keeps counting.
                    if (localDevice != null) {
                        // ensure device is fully connected or bound
                        queryLinkStatus(localDevice, new PayloadCallback<Integer>() {
                            @Override
                            public void success(Integer linkStatus) {
                                // Only state 6 counts; in any other state the device is dropped
                                // for now and may be reported from a later find response.
                                if (linkStatus == PCT_STATE_CONNECT_CLOUD) {
                                    callback.success(localDevice);
                                }
                            }

                            @Override
                            public void error(ACException error) {
                                // ignore
                            }
                        });
                    }
                }
            }

            // Empty, so a stop triggered by success or by the caller produces no further callback.
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable throwable) {
                // The task only ever passes an ACException with the TIMEOUT code, so the cast
                // holds; the caller hears a timeout when no linked device appeared.
                callback.error((ACException) throwable);
            }
        }, timeout_ms, interval_ms);

        new Thread(listenLinkTask).start();
    }

    /**
     * Domain 0 is accepted alongside the app's own major domain; any other domain yields null and
     * the device is ignored.
     */
    private static boolean isValid(long domainId) {
        return domainId == 0 || domainId == AC.majorDomainId;
    }

    /**
     * Old link layout: 6-byte domain, 2-byte subdomain, then the id; it carries no IP field, so
     * the device gets 0.0.0.0.
     */
    private ACDeviceFind parseLinkDevice(LocalMessage message) {
        ByteBuffer buffer = ByteBuffer.wrap(message.payload);
        long domainId = parseLong(iterateBytes(buffer, 6));
        long subDomainId = parseLong(iterateBytes(buffer, 2));
        String physicalDeviceId;
        if (message.version == 0x01) {
            physicalDeviceId = new String(iterateBytes(buffer, 16));
        } else {
            physicalDeviceId = new String(iterateBytes(buffer, buffer.remaining()));
        }
        // filter device in other domain
        return isValid(domainId) ? new ACDeviceFind(subDomainId, "0.0.0.0", physicalDeviceId) : null;
    }

    /**
     * Sends REQUEST_DEVICE_STATUS with no payload and a null key to the device's IP, and reads the
     * second byte of the reply as the link state.
     */
    private void queryLinkStatus(final ACDeviceFind device, final PayloadCallback<Integer> callback) {
        LocalMessage status = new LocalMessage(REQUEST_DEVICE_STATUS, null);
        // Rotates 1, 2, ..., 11 and then 0, so up to twelve queries in a row use distinct reply
        // ports.
        statusPortOffset = statusPortOffset > 10 ? 0 : statusPortOffset + 1;
        sendDeviceByUdp(device.getIp(), status, null, DEFAULT_TIMEOUT_MS,
                MOBILE__STATUS_RECEIVER + statusPortOffset,
                new PayloadCallback<LocalMessage>() {
                    @Override
                    public void success(LocalMessage message) {
                        try {
                            // Reply layout: one skipped byte, the unsigned state byte, one more
                            // byte, three more bytes and a trailing string; only the state is
                            // kept, but a reply shorter than six bytes underflows and becomes an
                            // error.
                            ByteBuffer buffer = ByteBuffer.wrap(message.payload);
                            buffer.get();
                            int pctConnectState = buffer.get() & 0xFF;
                            buffer.get();
                            iterateBytes(buffer, 3);
                            new String(iterateBytes(buffer, buffer.remaining()));
                            callback.success(pctConnectState);
                        } catch (BufferUnderflowException e) {
                            callback.error(new ACException(ACException.INTERNAL_ERROR, e));
                        }
                    }

                    @Override
                    public void error(ACException error) {
                        callback.error(error);
                    }
                });
    }

    void stopListenLink() {
        if (listenLinkTask != null) {
            listenLinkTask.stop();
        }
    }

    /**
     * 获取AP附近可连接的Wifi列表(AP配网).
     *
     * @param timeout_ms timeout in ms
     * @param callback   result callback
     */
    public void getWifiFromAP(int timeout_ms, final PayloadCallback<List<ACWifiInfo>> callback) {
        // Request for the Wi-Fi list, sent to the broadcast address; because of that target,
        // sendDeviceByUdp accepts a reply from any sender.
        final LocalMessage localMessage = new LocalMessage(REQUEST_GET_WIFI, null);
        sendDeviceByUdp(hostBroadcast(), localMessage, null, timeout_ms, MOBILE__UC_SECURE_RECEIVER,
                new PayloadCallback<LocalMessage>() {
                    @Override
                    public void success(LocalMessage localMessage) {
                        // A reply with another code is rejected instead of being parsed.
                        if (localMessage.msgCode != REQUEST_GET_WIFI) {
                            callback.error(new ACException(ACException.INTERNAL_ERROR, "Unknown response from AP"));
                        } else {
                            List<ACWifiInfo> list = new ArrayList<>();
                            try {
                                // Payload: a count byte, then per network a length byte, a signal
                                // byte and that many SSID bytes. Example: 01 04 50 followed by the
                                // four bytes of home yields one entry, home with intensity 80
                                // (0x50).
                                ByteBuffer buffer = ByteBuffer.wrap(localMessage.payload);
                                // Read unsigned, so up to 255 entries; a count larger than the
                                // data present underflows and the whole list is dropped in favour
                                // of an error.
                                int number = buffer.get() & 0xFF;
                                int length, intensity;
                                byte[] ssid;
                                for (int i = 0; i < number; i++) {
                                    length = buffer.get() & 0xFF;
                                    intensity = buffer.get() & 0xFF;

                                    ssid = new byte[length];
                                    buffer.get(ssid);

                                    // trim strips padding such as trailing spaces or zero bytes,
                                    // since it removes characters up to 0x20.
                                    String result = new String(ssid).trim();
                                    list.add(new ACWifiInfo(result, intensity));
                                }
                            } catch (BufferUnderflowException e) {
                                callback.error(new ACException(ACException.INTERNAL_ERROR, e));
                                return;
                            }
                            callback.success(list);
                        }
                    }

                    @Override
                    public void error(ACException error) {
                        callback.error(error);
                    }
                });
    }

    /**
     * 设置AP连接上的WiFi名称和密码.
     *
     * @param wifiSSID   wifi名称
     * @param wifiPass   wifi密码
     * @param timeout_ms timeout in ms
     * @param callback   result callback
     */
    public void setWifiToAP(String wifiSSID, String wifiPass, int timeout_ms, final VoidCallback callback) {
        // Both strings are encoded with the platform default charset.
        final byte[] ssidBytes = wifiSSID.getBytes();
        final byte[] passwordBytes = wifiPass.getBytes();
        // The SSID gets a fixed 32-byte field, zero-padded, and the password starts at offset 32
        // in a field of at least 32 bytes. Example: SSID home with a 10-byte password gives a
        // 64-byte payload; a 40-byte password gives 72.
        byte[] payload = new byte[32 + Math.max(32, passwordBytes.length)];
        System.arraycopy(ssidBytes, 0, payload, 0, ssidBytes.length);
        System.arraycopy(passwordBytes, 0, payload, 32, passwordBytes.length);
        final LocalMessage localMessage = new LocalMessage(REQUEST_SET_WIFI, payload);
        sendDeviceByUdp(hostBroadcast(), localMessage, null, timeout_ms, MOBILE__UC_SECURE_RECEIVER,
                new PayloadCallback<LocalMessage>() {
                    @Override
                    public void success(LocalMessage localMessage) {
                        final byte[] response = localMessage.payload;
                        // Success needs the same code, at least four reply bytes and a first byte
                        // of 0; anything else is reported as a configuration failure.
                        if (localMessage.msgCode == REQUEST_SET_WIFI && response.length >= 4 && response[0] == 0) {
                            callback.success();
                        } else {
                            callback.error(new ACException(ACException.INTERNAL_ERROR, "Fail to config device AP"));
                        }
                    }

                    @Override
                    public void error(ACException error) {
                        callback.error(error);
                    }
                }
        );
    }

    /**
     * TCP协议发送命令给局域网设备
     *
     * @param ip         局域网设备ip
     * @param message    待发送数据
     * @param aesKey     加密key
     * @param timeout_ms 超时时间
     * @param callback   设备数据返回回调
     */
    private void sendDeviceByTcp(String ip, LocalMessage message, String aesKey, int timeout_ms, PayloadCallback<LocalMessage> callback) {
        // Connects to port 9689 with timeout_ms for the connection and again for each read; the
        // socket is closed in finally on every path.
        Socket socket = new Socket();
        try {
            SecuritySession session = new SecuritySession(aesKey);
            InetSocketAddress remoteAddr = new InetSocketAddress(ip, 9689);
            socket.connect(remoteAddr, timeout_ms);
            socket.setSoTimeout(timeout_ms);
            OutputStream os = socket.getOutputStream();
            // The session encrypts with the device key, and decrypt reads the reply straight from
            // the socket stream.
            os.write(session.encrypt(message));
            os.flush();
            LocalMessage resp = session.decrypt(socket.getInputStream());
            callback.success(resp);
        } catch (IOException | GeneralSecurityException e) {
            callback.error(new ACException(ACException.INTERNAL_ERROR, e));
        } catch (ACException error) {
            callback.error(error);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * UDP协议发送命令给局域网设备
     *
     * @param ip            局域网设备ip
     * @param message       待发送数据
     * @param deviceAesKey  加密key
     * @param timeout_ms    超时时间
     * @param receivePort   应用端接收端口
     * @param localResponse 设备数据返回回调
     */
    private void sendDeviceByUdp(String ip, LocalMessage message, String deviceAesKey, final int timeout_ms, int receivePort, PayloadCallback<LocalMessage> localResponse) {
        // Sends from and listens on the same socket bound to receivePort, so the request's source
        // port is the port the reply is awaited on.
        DatagramSocket receivedSocket = null;
        try {
            SecuritySession session = new SecuritySession(deviceAesKey);
            receivedSocket = new DatagramSocket(null);
            // Address reuse allows the bind even while another socket on the same port exists, as
            // with repeated calls on MOBILE__UC_SECURE_RECEIVER.
            receivedSocket.setReuseAddress(true);
            receivedSocket.bind(new InetSocketAddress(receivePort));
            // Each receive waits at most 1 s, so the deadline loop below is checked at least once
            // a second; with timeout_ms 2000 that makes about two waits before the timeout error.
            receivedSocket.setSoTimeout(Math.min(1000, timeout_ms));

            DatagramPacket sendPacket;
            byte[] payload = session.encrypt(message);
            sendPacket = new DatagramPacket(payload, payload.length,
                    InetAddress.getByName(ip), DEVICE__UC_SECURE_RECEIVER);
            receivedSocket.send(sendPacket);

            // 30 KB buffer; longer datagrams are cut to this size.
            byte[] receiveData = new byte[30 * 1024];
            DatagramPacket receivedPacket = new DatagramPacket(receiveData, receiveData.length);
            long start = System.currentTimeMillis();
            // Keeps reading until a decryptable packet from the target arrives; undecryptable
            // packets and receive timeouts just loop again, so the callback fires once, with the
            // first match or the timeout error.
            while (System.currentTimeMillis() - start < timeout_ms) {
                try {
                    receivedSocket.receive(receivedPacket);
                    byte[] bytes = ByteBuffer.allocate(receivedPacket.getLength())
                            .put(receivedPacket.getData(), 0, receivedPacket.getLength())
                            .array();
                    final LocalMessage response = session.decrypt(bytes);
                    String remote = receivedPacket.getAddress().getHostAddress();
                    // A broadcast target has no single sender to match, so any source is accepted;
                    // otherwise the reply must come from the addressed IP.
                    if (ip.equals(hostBroadcast()) || ip.equals(remote)) {
                        localResponse.success(response);
                        return;
                    }
                } catch (SocketTimeoutException | GeneralSecurityException e) {
                    //ignore
                } catch (ACException e) {
                    e.printStackTrace();
                }
            }

            // The deadline passed without a matching reply.
            localResponse.error(new ACException(ACException.INTERNAL_ERROR, "Local response timeout"));
        } catch (IOException | GeneralSecurityException e) {
            localResponse.error(new ACException(ACException.INTERNAL_ERROR, e));
        } finally {
            if (receivedSocket != null) {
                receivedSocket.close();
            }
        }
    }

    /**
     * HTTP协议发送命令给局域网设备
     *
     * @param ip         局域网设备ip
     * @param message    待发送数据
     * @param aesKey     加密key
     * @param timeout_ms 超时时间
     * @param callback   设备数据返回回调
     */
    private void sendDeviceByHttp(String ip, LocalMessage message, String aesKey,
                                  int timeout_ms,
                                  PayloadCallback<LocalMessage> callback) {
        HttpURLConnection connection = null;
        try {
            // Encryption happens before the connection opens, so a key problem fails without
            // network traffic.
            HttpSecuritySession httpSecuritySession = new HttpSecuritySession(aesKey);
            byte[] bytes = httpSecuritySession.encrypt(message);
            // Fixed endpoint on port 9200 of the device.
            String urlString = "http://" + ip + ":9200/appGetLanData";
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(timeout_ms);
            connection.setReadTimeout(timeout_ms);
            // setDoOutput makes HttpURLConnection send the body as a POST.
            connection.setDoOutput(true);
            connection.connect();
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.flush();
            out.close();

            int responseCode = connection.getResponseCode();
            // A non-200 status is reported with the status itself as the ACException code, e.g.
            // 404.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                callback.error(new ACException(responseCode, "Http error"));
                return;
            }
            // Reads the whole body in 1 KB chunks first, because the reply is decrypted as one
            // array.
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            InputStream in = connection.getInputStream();
            for (int n; (n = in.read(chunk)) != -1; ) {
                buf.write(chunk, 0, n);
            }
            in.close();

            LocalMessage response = httpSecuritySession.decrypt(buf.toByteArray());
            callback.success(response);

        } catch (ACException error) {
            callback.error(error);
        } catch (IOException | GeneralSecurityException e) {
            callback.error(new ACException(ACException.INTERNAL_ERROR, e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Pushing starts only on the change from not subscribed: the first receiver posts the receive
     * loop, an immediate subscribe broadcast and the first watch pass, while later registrations
     * just join the list.
     */
    public void registerLocalDataReceiver(AC.LocalDataReceiver localDataReceiver) {
        dataReceivers.add(localDataReceiver);

        if (dataReceivers.size() > 0 && !subscribed) {
            subscribed = true;
            receiveDataHandler.post(receiveDataTask);
            handler.post(subscribeTask);
            handler.post(watchTask);
        }
    }

    public void unregisterLocalDataReceiver(AC.LocalDataReceiver localDataReceiver) {
        dataReceivers.remove(localDataReceiver);

        // Removing the last receiver clears the flag, which ends the receive loop within its 1 s
        // socket timeout and stops subscribe and watch from rescheduling; watchers are dropped so
        // a restart begins with none.
        if (dataReceivers.size() == 0) {
            subscribed = false;
            deviceWatchers.clear();
        }
    }

    /**
     * Binds MOBILE__BC_SECURE_RECEIVER and loops while subscribed, waking at least every second to
     * re-check the flag.
     */
    private Runnable receiveDataTask = new Runnable() {
        @Override
        public void run() {
            DatagramSocket socket = null;
            try {
                socket = new DatagramSocket(MOBILE__BC_SECURE_RECEIVER);
                socket.setSoTimeout(1000);
                // 512-byte buffer; longer pushes are truncated before decryption.
                byte[] data = new byte[512];
                DatagramPacket packet = new DatagramPacket(data, data.length);
                while (subscribed) {
                    try {
                        socket.receive(packet);

                        byte[] buffer = ByteBuffer.allocate(packet.getLength())
                                .put(packet.getData(), 0, packet.getLength())
                                .array();
                        // Decrypted with a null key through the static SecuritySession.decrypt.
                        LocalMessage message = SecuritySession.decrypt(buffer, null);
                        if (message.msgCode < 200) {
                            // only handle device messages, ignore codes below 200
                            continue;
                        }

                        // parse device find
                        if (message.payload == null || message.payload.length < 16) {
                            continue;
                        }
                        ByteBuffer byteBuffer = ByteBuffer.wrap(message.payload);
                        // The payload begins with a device header: 4 bytes IP, 6 domain, 2
                        // subdomain and 4 for lanMode, securityMode, mac type and mac length, the
                        // last at index 15, then that many mac bytes; the rest is device data.
                        // Example: mac length 6 gives a 22-byte header, so a 30-byte payload
                        // leaves 8 data bytes.
                        int headerLength = 4 + 6 + 2 + 4 + (message.payload[15] & 0xff);
                        // A header longer than the payload is skipped here instead of
                        // underflowing.
                        if (headerLength > message.payload.length) {
                            continue;
                        }
                        byte[] deviceFindBytes = new byte[headerLength];
                        byteBuffer.get(deviceFindBytes);
                        ACDeviceMsg deviceMsg = new ACDeviceMsg(message.msgCode, iterateBytes(byteBuffer, byteBuffer.remaining()));
                        // parseFindDevice reads the header alone, so for versions above 0x04 its
                        // remaining-bytes id is exactly the mac-length bytes; devices from other
                        // domains yield null and are ignored.
                        ACDeviceFind device = parseFindDevice(deviceFindBytes, message.version);

                        if (device != null) {
                            // Moves the cache update and the receiver calls to the main thread,
                            // where the receiver list is read.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateDevices(device);
                                    for (AC.LocalDataReceiver dataReceiver : dataReceivers) {
                                        dataReceiver.onDataReceive(device.getSubDomainId(), device.getPhysicalDeviceId(), deviceMsg);
                                    }
                                }
                            });
                        }
                    } catch (SocketTimeoutException se) {
                        // ignore
                    } catch (ACException ae) {
                        Log.d(ACDeviceLocalManager.TAG, ae.getMessage());
                    } catch (BufferUnderflowException e) {
                        // malformed device message
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (socket != null) {
                    socket.close();
                }
            }
        }
    };
    /**
     * Removing pending copies first keeps a single chain, since watchTask may post an extra run
     * while the delayed one is queued; without it the runs would multiply.
     */
    private Runnable subscribeTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            if (subscribed) {
                DatagramSocket socket = null;
                try {
                    // 8-byte big-endian payload: the low 16 bits of majorDomainId, the constant 2,
                    // the report duration of 60 and the timeout of 2, both in seconds. Example:
                    // domain 3 gives 00 03 00 02 00 3C 00 02.
                    byte[] payloadBytes = ByteBuffer.allocate(8)
                            .putShort((short) AC.majorDomainId)
                            .putShort((short) 2)
                            .putShort((short) TimeUnit.MILLISECONDS.toSeconds(DEVICE_REPORT_DURATION_MS))
                            .putShort((short) TimeUnit.MILLISECONDS.toSeconds(DEFAULT_TIMEOUT_MS))
                            .array();
                    DatagramPacket packet = formatBroadcast(new LocalMessage(REQUEST_SUBSCRIBE_DEVICE, payloadBytes).toBytes(), DEVICE__BC_PLAIN_RECEIVER);
                    socket = new DatagramSocket(null);
                    // Send failures are ignored; the next run 5 s later tries again.
                    socket.send(packet);
                } catch (IOException e) {
                    // ignore
                } finally {
                    if (socket != null) {
                        socket.close();
                    }
                }

                // Reschedules only while subscribed, so clearing the flag ends the chain after at
                // most one more run.
                handler.postDelayed(this, SUBSCRIBE_INTERVAL_MS);
            }
        }
    };

    private Runnable watchTask = new Runnable() {
        @Override
        public void run() {
            // Same single-chain guard as subscribeTask.
            handler.removeCallbacks(this);
            if (subscribed) {
                boolean renewSubscribe = false;
                List<LocalDeviceWatcher> offlineList = new ArrayList<>();
                for (LocalDeviceWatcher deviceWatcher : deviceWatchers) {
                    // Time since the device last pushed: 7 s makes it due for a resubscribe, 12 s
                    // marks it offline.
                    long duration = System.currentTimeMillis() - deviceWatcher.lastRecord;

                    if (duration > SUBSCRIBE_INTERVAL_MS * 2) {
                        offlineList.add(deviceWatcher);
                    } else if (duration > SUBSCRIBE_INTERVAL_MS) {
                        renewSubscribe = true;
                    }
                }

                // Offline devices leave the cache and observers are told with false.
                if (offlineList.size() > 0) {
                    removeDevices(offlineList);
                }

                if (renewSubscribe) {
                    // Posts an immediate subscribe broadcast on top of the regular 5 s one.
                    handler.post(subscribeTask);
                }

                handler.postDelayed(this, SUBSCRIBE_INTERVAL_MS);
            }
        }
    };

    /**
     * Runs on the handler thread; for each watcher it removes the first cache entry with the same
     * id and posts the offline notice to the main thread.
     */
    private void removeDevices(List<LocalDeviceWatcher> offlineList) {
        for (LocalDeviceWatcher deviceWatcher : offlineList) {
            deviceWatchers.remove(deviceWatcher);
            for (int i = 0; i < ACConstant.deviceFinds.size(); i++) {
                String physicalDeviceId = ACConstant.deviceFinds.get(i).getPhysicalDeviceId();
                if (physicalDeviceId.equals(deviceWatcher.device.getPhysicalDeviceId())) {
                    ACConstant.deviceFinds.remove(i);
                    break;
                }
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (AC.LocalDeviceObserver deviceObserver : deviceObservers) {
                        deviceObserver.onDeviceChanged(deviceWatcher.device, false);
                    }
                }
            });
        }
    }

    /**
     * Called on the main thread for each push; every cache entry with the same id gets the new IP,
     * and an unknown id is appended.
     */
    private void updateDevices(ACDeviceFind device) {
        boolean add = true;
        for (ACDeviceFind deviceFind : ACConstant.deviceFinds) {
            if (deviceFind.getPhysicalDeviceId().equals(device.getPhysicalDeviceId())) {
                deviceFind.setIp(device.getIp());
                add = false;
            }
        }

        if (add) {
            ACConstant.deviceFinds.add(device);
        }

        // After unsubscribing, late pushes still update the cache but no longer create watchers.
        if (!subscribed) return;

        // A known device only refreshes its timestamp; observers hear onDeviceChanged with true
        // only for a device without a watcher, that is new or previously dropped as offline.
        for (LocalDeviceWatcher deviceWatcher : deviceWatchers) {
            if (deviceWatcher.device.getPhysicalDeviceId().equals(device.getPhysicalDeviceId())) {
                deviceWatcher.update(device);
                return;
            }
        }
        deviceWatchers.add(new LocalDeviceWatcher(device));

        for (AC.LocalDeviceObserver deviceObserver : deviceObservers) {
            deviceObserver.onDeviceChanged(device, true);
        }
    }

    /**
     * Pairs a device with the time its last push was seen, which watchTask compares with the 5 s
     * and 10 s thresholds.
     */
    private class LocalDeviceWatcher {
        public ACDeviceFind device;

        private long lastRecord;

        public LocalDeviceWatcher(ACDeviceFind device) {
            update(device);
        }

        public void update(ACDeviceFind device) {
            this.device = device;
            lastRecord = System.currentTimeMillis();
        }
    }

    /**
     * Observers run on the main thread, for online changes from updateDevices and offline changes
     * from removeDevices.
     */
    public void registerLocalDeviceObserver(AC.LocalDeviceObserver localDeviceObserver) {
        this.deviceObservers.add(localDeviceObserver);
    }

    public void unregisterLocalDeviceObserver(AC.LocalDeviceObserver localDeviceObserver) {
        this.deviceObservers.remove(localDeviceObserver);
    }

    /**
     * Receives plain, unencrypted LocalMessages on one port until stopped or timed out, handing
     * each to the observer on the thread running this task.
     */
    private static class ListenLocalMessageTask implements Runnable {
        private final int port;
        private final Observer<LocalMessage> observer;
        private final int timeout_ms;
        private final int interval_ms;
        private volatile boolean stop;

        public ListenLocalMessageTask(int port, Observer<LocalMessage> observer, int timeout_ms, int interval_ms) {
            this.port = port;
            this.observer = observer;
            this.timeout_ms = timeout_ms;
            this.interval_ms = interval_ms;
        }

        @Override
        public void run() {
            // 84-byte buffer; longer datagrams are cut to this size.
            final byte[] receiveData = new byte[84];
            DatagramPacket receivedPacket = new DatagramPacket(receiveData, receiveData.length);
            DatagramSocket socket = null;
            try {
                socket = new DatagramSocket(null);
                // Reuse lets the find and link listeners, or an old and a new one, bind the same
                // port together.
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(port));
                // Each receive waits at most interval_ms, which bounds how late a stop or the
                // deadline is noticed.
                socket.setSoTimeout(interval_ms);
                long timestamp = System.currentTimeMillis();
                while (System.currentTimeMillis() - timestamp < timeout_ms && !stop) {
                    try {
                        socket.receive(receivedPacket);

                        byte[] bytes = ByteBuffer.allocate(receivedPacket.getLength())
                                .put(receivedPacket.getData(), 0, receivedPacket.getLength())
                                .array();
                        // fromBytes parses without decryption; messages it rejects and truncated
                        // ones are dropped by the catches below.
                        final LocalMessage response = LocalMessage.fromBytes(bytes);
                        observer.onNext(response);
                    } catch (SocketTimeoutException e) {
                        //ignore
                    } catch (ACException e) {
                        // other message
                    } catch (BufferUnderflowException e) {
                        // malformed message
                    }
                }
            } catch (IOException e) {
                // A bind or socket failure still falls through to the completion calls below.
                e.printStackTrace();
            } finally {
                if (socket != null) {
                    socket.close();
                }
            }

            // The exit reason picks the callback: a stop gives onComplete, the deadline gives
            // onError with TIMEOUT; if stop was also set by then, onComplete is chosen.
            if (stop) {
                observer.onComplete();
            } else {
                observer.onError(new ACException(ACException.TIMEOUT, "Listen local message timeout"));
            }
        }

        public void stop() {
            stop = true;
        }
    }

    /**
     * Callback contract for ListenLocalMessageTask: onNext for each parsed message, then one of
     * onComplete or onError, all on the task's thread.
     */
    private interface Observer<T> {
        void onNext(T message);

        void onComplete();

        void onError(Throwable throwable);
    }
}
