package com.bradalin.device;

import android.util.Base64;

import com.bradalin.cloudservice.ACCloud;
import com.bradalin.cloudservice.LocalMessage;
import com.bradalin.cloudservice.SecuritySession;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.dalrerel.suporairclear.config.Config;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a purifier on the local network: it answers the LAN protocol of the cloud SDK's
 * ACDeviceLocalManager on 127.0.0.1 from its own state. It is the cloud stand-in's device of the
 * same physical id: its data row is that device's row in ACCloud (so a change made on one side
 * shows on the other), its key is that device's AES key, and ACCloud hears when it comes online.
 * <p>
 * Ports, as the manager uses them: find and subscribe on UDP 7689 (answers go to 8689; reports to
 * 8690, at once and then every interval the subscription asks, for its duration); link status,
 * AP Wi-Fi list and set, and requests on UDP 6689; requests on TCP 9689 and HTTP 9200
 * (/appGetLanData). A request (code Config.REQ_CODE) carries a JSON object of row fields to set,
 * or nothing; the answer and the reports have code Config.RESP_CODE and carry the row's JSON.
 * <p>
 * Settings, any time: version (above 4 the new protocol; 1..4 old ones, which announce a link
 * with code 27 and neither state their LAN or security mode nor take subscriptions), lanMode (0
 * TCP, 1 UDP, 2 HTTP), securityMode (0 plain, 1 AES), setLinkState (6 connected to the cloud, as
 * start finds it when the cloud has the device online; the cloud follows),
 * resetWifi (back to AP mode), addNetwork (the Wi-Fi networks it sees, with their passwords) and
 * chunked (HTTP answers of unknown length, sent in chunks).
 * received holds each request it took, decrypted.
 */
public class LanDevice {

    public static final int PCT_STATE_CONNECT_CLOUD = 6;
    private static final int FIND_PORT = 7689;
    private static final int UDP_PORT = 6689;
    private static final int TCP_PORT = 9689;
    private static final int HTTP_PORT = 9200;
    private static final int FIND_ANSWER_PORT = 8689;
    private static final int REPORT_PORT = 8690;
    private static final int GET_WIFI = 1;
    private static final int SET_WIFI = 2;
    private static final int DEVICE_STATUS = 3;
    private static final int FIND_DEVICE = 30;
    private static final int FIND_ANSWER = 31;
    private static final int LINK_ANSWER = 27;
    private static final int SUBSCRIBE = 41;

    public final String physicalDeviceId;
    public volatile byte version = 5;
    public volatile int lanMode;
    public volatile int securityMode = 1;
    public volatile boolean chunked;
    public final List<LocalMessage> received = new CopyOnWriteArrayList<>();
    private volatile int linkState;
    private volatile boolean apMode;
    private final Map<String, Integer> powers = new LinkedHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<InetAddress, Long> subscribers = new ConcurrentHashMap<>();
    private volatile long reportIntervalMs = 2000;
    private final InetAddress address = InetAddress.getLoopbackAddress();
    private DatagramSocket findSocket;
    private DatagramSocket udpSocket;
    private ServerSocket tcpSocket;
    private HttpServer httpServer;
    private volatile boolean running;

    public LanDevice(String physicalDeviceId) {
        this.physicalDeviceId = physicalDeviceId;
    }

    public synchronized void addNetwork(String ssid, int power, String password) {
        powers.put(ssid, power);
        passwords.put(ssid, password);
    }

    public int getLinkState() {
        return linkState;
    }

    public void setLinkState(int linkState) throws ACException {
        this.linkState = linkState;
        ACCloud.get().setDeviceOnline(cloudDevice().getLong("deviceId"), linkState == PCT_STATE_CONNECT_CLOUD);
    }

    public boolean isApMode() {
        return apMode;
    }

    public void resetWifi() throws ACException {
        apMode = true;
        setLinkState(0);
    }

    /**
     * Powers the device on: connected to the cloud when the cloud has it online.
     */
    public void start() throws IOException {
        linkState = cloudDevice().getBoolean("online") ? PCT_STATE_CONNECT_CLOUD : 0;
        running = true;
        findSocket = new DatagramSocket(FIND_PORT, address);
        udpSocket = new DatagramSocket(UDP_PORT, address);
        tcpSocket = new ServerSocket(TCP_PORT, 8, address);
        httpServer = HttpServer.create(new InetSocketAddress(address, HTTP_PORT), 8);
        httpServer.createContext("/appGetLanData", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] answer = null;
                try {
                    answer = respond(Base64.decode(readAll(exchange.getRequestBody()), Base64.NO_WRAP));
                } catch (ACException | GeneralSecurityException | RuntimeException e) {
                    // not a message for this device
                }
                if (answer == null) {
                    exchange.sendResponseHeaders(400, -1);
                } else {
                    answer = Base64.encode(answer, Base64.NO_WRAP);
                    exchange.sendResponseHeaders(200, chunked ? 0 : answer.length);
                    exchange.getResponseBody().write(answer);
                }
                exchange.close();
            }
        });
        httpServer.start();
        serve(new Runnable() {
            @Override
            public void run() {
                serveUdp(findSocket);
            }
        });
        serve(new Runnable() {
            @Override
            public void run() {
                serveUdp(udpSocket);
            }
        });
        serve(new Runnable() {
            @Override
            public void run() {
                serveTcp();
            }
        });
        serve(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    report();
                    try {
                        Thread.sleep(reportIntervalMs);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
    }

    public void stop() {
        running = false;
        findSocket.close();
        udpSocket.close();
        try {
            tcpSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        httpServer.stop(0);
    }

    private static void serve(Runnable task) {
        Thread thread = new Thread(task, "LanDevice");
        thread.setDaemon(true);
        thread.start();
    }

    private void serveUdp(DatagramSocket socket) {
        byte[] buffer = new byte[2048];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] bytes = Arrays.copyOf(packet.getData(), packet.getLength());
                byte[] answer = socket == findSocket ? handleBroadcast(LocalMessage.fromBytes(bytes), packet.getAddress()) : respond(bytes);
                if (answer != null) {
                    int port = socket == findSocket ? FIND_ANSWER_PORT : packet.getPort();
                    socket.send(new DatagramPacket(answer, answer.length, packet.getAddress(), port));
                }
            } catch (IOException e) {
                if (socket.isClosed()) {
                    return;
                }
            } catch (ACException | GeneralSecurityException | RuntimeException e) {
                // not a message for this device
            }
        }
    }

    private void serveTcp() {
        while (running) {
            try {
                Socket socket = tcpSocket.accept();
                try {
                    byte[] answer = respond(SecuritySession.read(socket.getInputStream()));
                    if (answer != null) {
                        socket.getOutputStream().write(answer);
                    }
                } catch (ACException | GeneralSecurityException | RuntimeException e) {
                    // not a message for this device
                } finally {
                    socket.close();
                }
            } catch (IOException e) {
                if (tcpSocket.isClosed()) {
                    return;
                }
            }
        }
    }

    /**
     * Find and subscribe requests, which come in plain to everyone.
     */
    private byte[] handleBroadcast(LocalMessage message, InetAddress from) throws ACException {
        ByteBuffer payload = ByteBuffer.wrap(message.payload);
        if (message.msgCode == FIND_DEVICE && !apMode) {
            long domainId = payload.getLong() >>> 16;
            if (domainId != 0 && domainId != Config.MAJORDOMAINID) {
                return null;
            }
            if (version <= 4 && linkState == PCT_STATE_CONNECT_CLOUD) {
                byte[] link = new LocalMessage(version, false, LINK_ANSWER, linkInfo()).toBytes();
                try {
                    findSocket.send(new DatagramPacket(link, link.length, from, FIND_ANSWER_PORT));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return new LocalMessage(version, false, FIND_ANSWER, deviceInfo()).toBytes();
        }
        if (message.msgCode == SUBSCRIBE && version > 4 && payload.getShort() == (short) Config.MAJORDOMAINID) {
            reportIntervalMs = Math.max(1, payload.getShort()) * 1000L;
            subscribers.put(from, System.currentTimeMillis() + payload.getShort() * 1000L);
            report();
        }
        return null;
    }

    /**
     * A message to this device alone: its answer, sealed as the message was, or null for none.
     */
    private byte[] respond(byte[] bytes) throws ACException, GeneralSecurityException {
        boolean sealed = LocalMessage.fromBytes(bytes).encrypted;
        SecuritySession session = new SecuritySession(sealed ? cloudDevice().getString("aesKey") : null);
        LocalMessage message = session.decrypt(bytes);
        LocalMessage answer;
        switch (message.msgCode) {
            case GET_WIFI:
                answer = apMode ? new LocalMessage(version, false, GET_WIFI, wifiList()) : null;
                break;
            case SET_WIFI:
                answer = apMode ? new LocalMessage(version, false, SET_WIFI, setWifi(message.payload)) : null;
                break;
            case DEVICE_STATUS:
                answer = new LocalMessage(version, false, DEVICE_STATUS, status());
                break;
            default:
                answer = sealed || securityMode == 0 ? new LocalMessage(version, false, Config.RESP_CODE, request(message)) : null;
        }
        return answer == null ? null : session.encrypt(answer);
    }

    private byte[] request(LocalMessage message) throws ACException {
        received.add(message);
        if (message.msgCode == Config.REQ_CODE && message.payload.length > 0) {
            ACCloud.get().updateDeviceRow(cloudDevice().getLong("deviceId"),
                    ACCloud.parse(new String(message.payload, StandardCharsets.UTF_8)));
        }
        return row();
    }

    private synchronized byte[] wifiList() {
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        list.write(powers.size());
        for (Map.Entry<String, Integer> network : powers.entrySet()) {
            byte[] ssid = network.getKey().getBytes(StandardCharsets.UTF_8);
            list.write(ssid.length);
            list.write(network.getValue());
            list.write(ssid, 0, ssid.length);
        }
        return list.toByteArray();
    }

    /**
     * Joins the network named in the first 32 bytes with the password in the rest, when it sees
     * that network and the password is right; then it is connected to the cloud.
     */
    private byte[] setWifi(byte[] payload) throws ACException {
        String ssid = new String(payload, 0, 32, StandardCharsets.UTF_8).trim();
        String password = new String(payload, 32, payload.length - 32, StandardCharsets.UTF_8).trim();
        if (!password.equals(passwords.get(ssid))) {
            return new byte[]{1, 0, 0, 0};
        }
        apMode = false;
        setLinkState(PCT_STATE_CONNECT_CLOUD);
        return new byte[4];
    }

    /**
     * On Wi-Fi, link state, bound, firmware 1.0.0, physical id.
     */
    private byte[] status() {
        byte[] id = physicalDeviceId.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(6 + id.length)
                .put((byte) (apMode ? 0 : 1))
                .put((byte) linkState)
                .put((byte) (cloudDevice().getLong("owner") != 0 ? 1 : 0))
                .put(new byte[]{1, 0, 0})
                .put(id)
                .array();
    }

    /**
     * Address, domain (6 bytes), sub-domain (2 bytes) and physical id; the new protocol puts LAN
     * mode, security mode, MAC type and the id's length before the id, version 1 a 16-byte id
     * before the domain.
     */
    private byte[] deviceInfo() {
        byte[] id = physicalDeviceId.getBytes(StandardCharsets.UTF_8);
        ByteBuffer info = ByteBuffer.allocate(32 + id.length).put(address.getAddress());
        if (version == 1) {
            info.put(Arrays.copyOf(id, 16));
        }
        info.putShort((short) (Config.MAJORDOMAINID >>> 32)).putInt((int) Config.MAJORDOMAINID).putShort((short) Config.SUBDOMAINID);
        if (version > 4) {
            info.put((byte) lanMode).put((byte) securityMode).put((byte) 0).put((byte) id.length);
        }
        if (version != 1) {
            info.put(id);
        }
        return Arrays.copyOf(info.array(), info.position());
    }

    private byte[] linkInfo() {
        byte[] id = physicalDeviceId.getBytes(StandardCharsets.UTF_8);
        if (version == 1) {
            id = Arrays.copyOf(id, 16);
        }
        return ByteBuffer.allocate(8 + id.length)
                .putShort((short) (Config.MAJORDOMAINID >>> 32)).putInt((int) Config.MAJORDOMAINID).putShort((short) Config.SUBDOMAINID)
                .put(id)
                .array();
    }

    private void report() {
        if (subscribers.isEmpty()) {
            return;
        }
        byte[] info = deviceInfo();
        // A report holds what the device itself measures and sets; work_mode is the cloud's, and
        // leaving it out keeps the report within the app's 512-byte receive buffer.
        ACObject data = cloudDevice().getACObject("row");
        data.delete("work_mode");
        byte[] row = data.toString().getBytes(StandardCharsets.UTF_8);
        byte[] report = new LocalMessage(version, false, Config.RESP_CODE,
                ByteBuffer.allocate(info.length + row.length).put(info).put(row).array()).toBytes();
        for (Map.Entry<InetAddress, Long> subscriber : subscribers.entrySet()) {
            if (subscriber.getValue() < System.currentTimeMillis()) {
                subscribers.remove(subscriber.getKey());
                continue;
            }
            try {
                findSocket.send(new DatagramPacket(report, report.length, subscriber.getKey(), REPORT_PORT));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private byte[] row() {
        return cloudDevice().getACObject("row").toString().getBytes(StandardCharsets.UTF_8);
    }

    private ACObject cloudDevice() {
        return ACCloud.get().device(physicalDeviceId);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
