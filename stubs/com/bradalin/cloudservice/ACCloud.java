package com.bradalin.cloudservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bradalin.service.ACACL;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFileInfo;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACPushReceive;
import com.bradalin.service.ACPushTable;
import com.bradalin.service.ACThirdPlatform;
import com.bradalin.service.ACUserDevice;
import com.bradalin.service.ACUserInfo;
import com.bradalin.service.ACUserTask;
import com.dalrerel.suporairclear.config.Config;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the cloud behind the cloud SDK, and for the app's own cloud service that
 * Config.MYSERVICENAME names, living in this process. AC.init starts it. Its state (accounts with
 * password and profile, sessions, verification codes and the "SMS" that carried them, devices with
 * their data rows, bindings, share codes, user timer tasks, stored files, city air readings and
 * unread messages) is seeded from cloud-seed.json beside this class and kept in the app's files
 * dir (ac-cloud.json, ac-cloud-files/), so it outlives a restart as a real cloud does; the SDK's
 * session (token) is kept in the app's SharedPreferences "ac_session". Every answer is computed from
 * that state, and every SDK callback arrives on the main thread.
 * <p>
 * Error codes: 404 not found (service, method, device, city, file), 3501 no such account, 3502
 * account exists, 3503 wrong password, 3505 wrong verification code, 3506 code expired, 3516 no
 * valid session, 3807 device offline, 3812 device not bound to the user, 3813 device bound by
 * another user, 3814 unknown share code, 3815 bad timer task, 3601 no file access,
 * ACException.ENTRY_EMPTY missing argument, ACException.INTERNAL_ERROR anything else.
 * <p>
 * Test and device stand-in API (each call acts on state at once; row changes reach push watchers):
 * get(); sentSms() (phone, code, time of each "SMS"); lastCode(phone); device(physicalDeviceId) a
 * copy of the device record (deviceId, physicalDeviceId, subDomain, name, aesKey (32 hex digits),
 * online, owner, users, row); updateDeviceRow(deviceId, changes) merges into the data row;
 * setDeviceOnline(deviceId, online); setCity(city, pm25, aqi); parse(json) an ACObject
 * from its JSON.
 */
public class ACCloud {

    public static final String TAG = "ACCloud";
    public static final String DEVICE_CLASS = "DeviceInfoManager";
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000;
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static ACCloud instance;

    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private final File store;
    private final File fileDir;
    private final SharedPreferences session;
    private final ACObject state;
    private final Random random = new Random();
    private final Map<Long, Runnable> timers = new HashMap<>();
    private final Map<Object, List<ACPushTable>> watches = new HashMap<>();
    private final Map<Object, PayloadCallback<ACPushReceive>> receivers = new HashMap<>();

    public interface Call<T> {
        T run(ACCloud cloud) throws ACException;
    }

    private ACCloud(Context context) throws IOException {
        store = new File(context.getFilesDir(), "ac-cloud.json");
        fileDir = new File(context.getFilesDir(), "ac-cloud-files");
        session = context.getSharedPreferences("ac_session", Context.MODE_PRIVATE);
        InputStream in = store.exists() ? new FileInputStream(store) : ACCloud.class.getResourceAsStream("cloud-seed.json");
        try {
            state = (ACObject) fromJson(new JsonParser().parse(new InputStreamReader(in, "UTF-8")));
        } finally {
            in.close();
        }
        for (ACObject task : list(state, "tasks")) {
            schedule(task);
        }
    }

    static synchronized void start(Context context) {
        if (instance != null) {
            instance.timerHandler.removeCallbacksAndMessages(null);
        }
        try {
            instance = new ACCloud(context);
        } catch (IOException e) {
            throw new IllegalStateException("cloud state unreadable", e);
        }
    }

    public static synchronized ACCloud get() {
        if (instance == null) {
            throw new IllegalStateException("AC.init has not been called");
        }
        return instance;
    }

    /**
     * Runs call against the cloud now and hands its answer to callback (a PayloadCallback of the
     * call's type, or a VoidCallback) on the main thread.
     */
    @SuppressWarnings("unchecked")
    public static void answer(final BaseCallback callback, Call<?> call) {
        Object value = null;
        ACException failure = null;
        try {
            ACCloud cloud = get();
            synchronized (cloud) {
                value = call.run(cloud);
            }
        } catch (ACException e) {
            failure = e;
        } catch (RuntimeException e) {
            failure = new ACException(ACException.INTERNAL_ERROR, e);
        }
        final Object result = value;
        final ACException error = failure;
        post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.error(error);
                } else if (callback instanceof PayloadCallback) {
                    ((PayloadCallback<Object>) callback).success(result);
                } else {
                    ((VoidCallback) callback).success();
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /* ---------------- accounts ---------------- */

    public synchronized boolean isLogin() {
        return session.getString("token", null) != null;
    }

    public long requireUser() throws ACException {
        Object userId = state.getACObject("sessions").get(session.getString("token", ""));
        if (userId == null) {
            throw new ACException(3516, "no valid session");
        }
        return (Long) userId;
    }

    public ACUserInfo login(String account, String password) throws ACException {
        ACObject user = userByPhone(account, true);
        if (!user.getString("password").equals(password)) {
            throw new ACException(3503, "wrong password");
        }
        return startSession(user);
    }

    public ACUserInfo loginWithOpenId(ACThirdPlatform platform, String openId, String accessToken) throws ACException {
        if (platform == null || isEmpty(openId) || isEmpty(accessToken)) {
            throw new ACException(ACException.ENTRY_EMPTY, "platform, open id and access token are needed");
        }
        for (ACObject user : list(state, "users")) {
            if (openId.equals(user.getACObject("openIds").get(platform.name()))) {
                return startSession(user);
            }
        }
        ACObject openIds = new ACObject();
        openIds.put(platform.name(), openId);
        return startSession(newUser("", "", null, openIds));
    }

    public ACUserInfo register(String phone, String password, String name, String verifyCode) throws ACException {
        useCode(phone, verifyCode);
        if (userByPhone(phone, false) != null) {
            throw new ACException(3502, "account exists");
        }
        return startSession(newUser(phone, name, password, new ACObject()));
    }

    public ACUserInfo resetPassword(String phone, String password, String verifyCode) throws ACException {
        ACObject user = userByPhone(phone, true);
        useCode(phone, verifyCode);
        user.put("password", password);
        return startSession(user);
    }

    public boolean checkExist(String account) throws ACException {
        return userByPhone(account, false) != null;
    }

    public void sendVerifyCode(String account) throws ACException {
        if (isEmpty(account)) {
            throw new ACException(ACException.ENTRY_EMPTY, "no phone number");
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        ACObject entry = new ACObject();
        entry.put("code", code);
        entry.put("expires", System.currentTimeMillis() + CODE_LIFETIME_MS);
        state.getACObject("codes").put(account, entry);
        ACObject sms = new ACObject();
        sms.put("phone", account);
        sms.put("code", code);
        sms.put("time", System.currentTimeMillis());
        list(state, "sms").add(sms);
        Log.i(TAG, "SMS to " + account + ": " + code);
        save();
    }

    public boolean checkVerifyCode(String account, String verifyCode) {
        ACObject entry = state.getACObject("codes").getACObject(account);
        return entry != null && entry.getString("code").equals(verifyCode)
                && entry.getLong("expires") > System.currentTimeMillis();
    }

    public ACObject getUserProfile() throws ACException {
        return copy(user(requireUser()).getACObject("profile"));
    }

    public void setUserProfile(ACObject changes) throws ACException {
        ACObject profile = user(requireUser()).getACObject("profile");
        ACObject sent = copy(changes);
        for (String key : sent.getKeys()) {
            profile.put(key, sent.get(key));
        }
        save();
    }

    public void changeNickName(String name) throws ACException {
        if (isEmpty(name)) {
            throw new ACException(ACException.ENTRY_EMPTY, "no name");
        }
        user(requireUser()).put("name", name);
        save();
    }

    public synchronized void logout() {
        state.getACObject("sessions").delete(session.getString("token", ""));
        session.edit().clear().commit();
        save();
    }

    private ACUserInfo startSession(ACObject user) {
        String token = UUID.randomUUID().toString();
        state.getACObject("sessions").put(token, user.getLong("userId"));
        session.edit().putString("token", token).putLong("userId", user.getLong("userId")).commit();
        save();
        return new ACUserInfo(user.getLong("userId"), user.getString("name"));
    }

    private ACObject newUser(String phone, String name, String password, ACObject openIds) {
        ACObject user = new ACObject();
        user.put("userId", nextId());
        user.put("phone", phone);
        user.put("name", name);
        user.put("password", password);
        user.put("openIds", openIds);
        user.put("profile", new ACObject());
        list(state, "users").add(user);
        return user;
    }

    private void useCode(String phone, String verifyCode) throws ACException {
        ACObject entry = state.getACObject("codes").getACObject(phone);
        if (entry == null || !entry.getString("code").equals(verifyCode)) {
            throw new ACException(3505, "wrong verification code");
        }
        if (entry.getLong("expires") <= System.currentTimeMillis()) {
            throw new ACException(3506, "verification code expired");
        }
        state.getACObject("codes").delete(phone);
    }

    private ACObject userByPhone(String phone, boolean required) throws ACException {
        for (ACObject user : list(state, "users")) {
            if (!isEmpty(phone) && phone.equals(user.getString("phone"))) {
                return user;
            }
        }
        if (required) {
            throw new ACException(3501, "no such account");
        }
        return null;
    }

    private ACObject user(long userId) {
        for (ACObject user : list(state, "users")) {
            if (user.getLong("userId") == userId) {
                return user;
            }
        }
        throw new IllegalStateException("session of a removed user " + userId);
    }

    /* ---------------- devices and bindings ---------------- */

    public List<ACUserDevice> listDevices() throws ACException {
        long userId = requireUser();
        List<ACUserDevice> devices = new ArrayList<>();
        for (ACObject device : list(state, "devices")) {
            if (ids(device, "users").contains(userId)) {
                devices.add(userDevice(device));
            }
        }
        return devices;
    }

    public ACUserDevice bindWithShareCode(String shareCode) throws ACException {
        long userId = requireUser();
        Object deviceId = state.getACObject("shareCodes").get(shareCode);
        if (deviceId == null) {
            throw new ACException(3814, "unknown share code");
        }
        ACObject device = deviceById((Long) deviceId);
        if (!ids(device, "users").contains(userId)) {
            ids(device, "users").add(userId);
            save();
        }
        return userDevice(device);
    }

    public ACUserDevice bindDevice(String subDomain, String physicalDeviceId, String name) throws ACException {
        long userId = requireUser();
        ACObject device = deviceByPhysicalId(physicalDeviceId);
        if (!device.getString("subDomain").equals(subDomain)) {
            throw new ACException(404, "no device " + physicalDeviceId + " in " + subDomain);
        }
        long owner = device.getLong("owner");
        if (owner != 0 && owner != userId) {
            throw new ACException(3813, "device bound by another user");
        }
        device.put("owner", userId);
        if (!ids(device, "users").contains(userId)) {
            ids(device, "users").add(userId);
        }
        if (!isEmpty(name)) {
            device.put("name", name);
        }
        save();
        return userDevice(device);
    }

    public boolean isDeviceOnline(long deviceId) throws ACException {
        return boundDevice(deviceId, requireUser()).getBoolean("online");
    }

    /**
     * The device's AES key (32 hex digits), for a device bound to the signed-in user.
     */
    public synchronized String aesKey(String physicalDeviceId) throws ACException {
        ACObject device = deviceByPhysicalId(physicalDeviceId);
        boundDevice(device.getLong("deviceId"), requireUser());
        return device.getString("aesKey");
    }

    public synchronized ACObject device(String physicalDeviceId) {
        try {
            return copy(deviceByPhysicalId(physicalDeviceId));
        } catch (ACException e) {
            return null;
        }
    }

    public synchronized void updateDeviceRow(long deviceId, ACObject changes) throws ACException {
        ACObject row = deviceById(deviceId).getACObject("row");
        ACObject sent = copy(changes);
        for (String key : sent.getKeys()) {
            row.put(key, sent.get(key));
        }
        changed(deviceById(deviceId));
    }

    public synchronized void setDeviceOnline(long deviceId, boolean online) throws ACException {
        deviceById(deviceId).put("online", online);
        save();
    }

    private ACUserDevice userDevice(ACObject device) {
        return new ACUserDevice(device.getLong("deviceId"), device.getString("subDomain"),
                device.getString("physicalDeviceId"), device.getString("name"),
                device.getBoolean("online") ? 1 : 0, device.getLong("owner"));
    }

    private ACObject deviceByPhysicalId(String physicalDeviceId) throws ACException {
        for (ACObject device : list(state, "devices")) {
            if (device.getString("physicalDeviceId").equals(physicalDeviceId)) {
                return device;
            }
        }
        throw new ACException(404, "no device " + physicalDeviceId);
    }

    private ACObject deviceById(long deviceId) throws ACException {
        for (ACObject device : list(state, "devices")) {
            if (device.getLong("deviceId") == deviceId) {
                return device;
            }
        }
        throw new ACException(404, "no device " + deviceId);
    }

    private ACObject boundDevice(long deviceId, long userId) throws ACException {
        ACObject device = deviceById(deviceId);
        if (!ids(device, "users").contains(userId)) {
            throw new ACException(3812, "device " + deviceId + " is not bound to user " + userId);
        }
        return device;
    }

    /**
     * The data row as the service reports it: the stored fields, the deviceId, and timePoint and
     * description of the device's next power appointment (an open timer task whose command sets
     * on_off; description "0" powers on, "1" off), or 0 and "" without one.
     */
    private ACObject deviceInfo(ACObject device) {
        ACObject info = copy(device.getACObject("row"));
        info.put("deviceId", device.getLong("deviceId"));
        long timePoint = 0;
        String description = "";
        for (ACObject task : list(state, "tasks")) {
            ACObject msg = task.getACObject("msg");
            if (task.getBoolean("open") && "controlDeviceInfo".equals(task.getString("msgName"))
                    && msg.getLong("deviceId") == device.getLong("deviceId") && "on_off".equals(msg.getString("commend"))) {
                long due = nextDue(task, System.currentTimeMillis());
                if (due > 0 && (timePoint == 0 || due < timePoint)) {
                    timePoint = due;
                    description = msg.getInt("value") == 1 ? "0" : "1";
                }
            }
        }
        info.put("timePoint", timePoint);
        info.put("description", description);
        return info;
    }

    private void changed(ACObject device) {
        save();
        for (Map.Entry<Object, List<ACPushTable>> entry : watches.entrySet()) {
            final PayloadCallback<ACPushReceive> receiver = receivers.get(entry.getKey());
            for (ACPushTable table : entry.getValue()) {
                if (receiver != null && table.getPrimaryKey().getLong("deviceId") == device.getLong("deviceId")
                        && (table.getOpType() & ACPushTable.OPTYPE_UPDATE) != 0) {
                    final ACPushReceive receive = new ACPushReceive(DEVICE_CLASS, ACPushTable.OPTYPE_UPDATE, deviceInfo(device));
                    post(new Runnable() {
                        @Override
                        public void run() {
                            receiver.success(receive);
                        }
                    });
                }
            }
        }
    }

    /* ---------------- push ---------------- */

    public void connect(Object pushMgr) throws ACException {
        requireUser();
        if (!watches.containsKey(pushMgr)) {
            watches.put(pushMgr, new ArrayList<ACPushTable>());
        }
    }

    public void watch(Object pushMgr, ACPushTable table) throws ACException {
        if (!watches.containsKey(pushMgr)) {
            throw new ACException(ACException.INTERNAL_ERROR, "push not connected");
        }
        if (!DEVICE_CLASS.equals(table.getClassName()) || table.getPrimaryKey() == null) {
            throw new ACException(404, "no data class " + table.getClassName());
        }
        boundDevice(table.getPrimaryKey().getLong("deviceId"), requireUser());
        watches.get(pushMgr).add(table);
    }

    public void unwatch(Object pushMgr, ACPushTable table) throws ACException {
        List<ACPushTable> tables = watches.get(pushMgr);
        if (tables == null) {
            throw new ACException(ACException.INTERNAL_ERROR, "push not connected");
        }
        for (int i = tables.size() - 1; i >= 0; i--) {
            if (tables.get(i).getClassName().equals(table.getClassName())
                    && tables.get(i).getPrimaryKey().toString().equals(String.valueOf(table.getPrimaryKey()))) {
                tables.remove(i);
            }
        }
    }

    public synchronized void onReceive(Object pushMgr, PayloadCallback<ACPushReceive> callback) {
        receivers.put(pushMgr, callback);
    }

    public synchronized void disconnect(Object pushMgr) {
        watches.remove(pushMgr);
        receivers.remove(pushMgr);
    }

    /* ---------------- the cloud service ---------------- */

    public ACMsg callService(String subDomain, String serviceName, int version, ACMsg req) throws ACException {
        return serve(serviceName, version, (ACMsg) copy(req), requireUser());
    }

    private ACMsg serve(String serviceName, int version, ACMsg req, long userId) throws ACException {
        if (!Config.MYSERVICENAME.equals(serviceName) || version != Config.serviceVersion) {
            throw new ACException(404, "no service " + serviceName + " v" + version);
        }
        ACMsg resp = new ACMsg();
        resp.setName(req.getName());
        ACObject data = new ACObject();
        String name = String.valueOf(req.getName());
        if (name.equals("queryDeviceInfo")) {
            data = deviceInfo(boundDevice(req.getLong("deviceId"), userId));
        } else if (name.equals("controlDeviceInfo")) {
            ACObject device = boundDevice(req.getLong("deviceId"), userId);
            String commend = req.getString("commend");
            if ("unbindOwnerDevice".equals(commend)) {
                unbind(device, userId);
            } else if (!device.getBoolean("online")) {
                throw new ACException(3807, "device offline");
            } else if (!device.getACObject("row").contains(commend)) {
                throw new ACException(404, "no command " + commend);
            } else {
                device.getACObject("row").put(commend, req.getLong("value"));
                if ("speed".equals(commend)) {
                    // A speed set by hand takes the purifier out of auto and sleep into manual mode.
                    device.getACObject("row").put("model", 2L);
                }
                changed(device);
                data = deviceInfo(device);
            }
        } else if (name.equals("queryMoreInfo")) {
            List<Long> deviceIds = deviceIds(req, userId);
            long unread = 0;
            for (ACObject message : list(state, "messages")) {
                if (message.getLong("userId") == userId && !message.getBoolean("read")
                        && deviceIds.contains(message.getLong("deviceId"))) {
                    unread++;
                }
            }
            data.put("readFlag0", unread);
        } else if (name.equals("updateWorkMode")) {
            for (long deviceId : deviceIds(req, userId)) {
                deviceById(deviceId).getACObject("row").put("work_mode", req.getString("workMode"));
                changed(deviceById(deviceId));
            }
        } else if (name.equals("LocalPM25") || name.equals("LocalAQI")) {
            ACObject city = state.getACObject("cities").getACObject(req.getString("city"));
            String key = name.equals("LocalAQI") ? "aqi" : req.getString("type");
            if (city == null || city.get(key) == null) {
                throw new ACException(404, "no " + key + " reading for " + req.getString("city"));
            }
            data.put("value", city.get(key));
        } else if (name.startsWith("offDutyCheck")) {
            // A device still on near the end of the work time leaves an unread message.
            for (long deviceId : deviceIds(req, userId)) {
                if (deviceById(deviceId).getACObject("row").getInt("on_off") == 1) {
                    ACObject message = new ACObject();
                    message.put("userId", userId);
                    message.put("deviceId", deviceId);
                    message.put("name", name);
                    message.put("read", false);
                    message.put("time", System.currentTimeMillis());
                    list(state, "messages").add(message);
                }
            }
            save();
        } else {
            throw new ACException(404, "no method " + name);
        }
        resp.put("actionData", data);
        return (ACMsg) copy(resp);
    }

    private List<Long> deviceIds(ACMsg req, long userId) throws ACException {
        List<Long> deviceIds = new ArrayList<>();
        for (ACObject device : list(req, "deviceList")) {
            deviceIds.add(boundDevice(device.getLong("deviceId"), userId).getLong("deviceId"));
        }
        return deviceIds;
    }

    /**
     * The owner's unbind frees the device for everyone; anyone else only drops their own binding.
     */
    private void unbind(ACObject device, long userId) {
        if (device.getLong("owner") == userId) {
            device.put("owner", 0L);
            ids(device, "users").clear();
        } else {
            ids(device, "users").remove((Long) userId);
        }
        save();
    }

    /* ---------------- user timer tasks ---------------- */

    public ACUserTask addTask(ACUserTask task) throws ACException {
        ACObject record = new ACObject();
        record.put("taskId", nextId());
        record.put("userId", requireUser());
        fillTask(record, task);
        list(state, "tasks").add(record);
        schedule(record);
        save();
        ACUserTask added = new ACUserTask();
        added.setTaskId(record.getLong("taskId"));
        added.setName(task.getName());
        added.setDescription(task.getDescription());
        added.setTimePoint(task.getTimePoint());
        added.setTimeCycle(task.getTimeCycle());
        added.setUserCommand(task.getUserCommand());
        return added;
    }

    public void modifyTask(ACUserTask task) throws ACException {
        ACObject record = task(task.getTaskId());
        fillTask(record, task);
        schedule(record);
        save();
    }

    public void closeTask(long taskId) throws ACException {
        ACObject record = task(taskId);
        record.put("open", false);
        schedule(record);
        save();
    }

    private ACObject task(long taskId) throws ACException {
        long userId = requireUser();
        for (ACObject task : list(state, "tasks")) {
            if (task.getLong("taskId") == taskId && task.getLong("userId") == userId) {
                return task;
            }
        }
        throw new ACException(404, "no task " + taskId);
    }

    private void fillTask(ACObject record, ACUserTask task) throws ACException {
        if (task.getUserCommand() == null || task.getUserCommand().getMsg() == null) {
            throw new ACException(3815, "task without a command");
        }
        record.put("name", task.getName());
        record.put("description", task.getDescription());
        record.put("timePoint", task.getTimePoint());
        record.put("timeCycle", task.getTimeCycle());
        record.put("subDomain", task.getUserCommand().getSubDomain());
        record.put("serviceName", task.getUserCommand().getServiceName());
        record.put("msgName", task.getUserCommand().getMsg().getName());
        record.put("msg", copy(task.getUserCommand().getMsg()));
        record.put("open", true);
        if (nextDue(record, System.currentTimeMillis()) < 0) {
            throw new ACException(3815, "task is never due: " + task.getTimePoint() + " " + task.getTimeCycle());
        }
    }

    /**
     * Timer tasks run here only while this process lives and its main looper turns, whereas a
     * cloud runs them on its servers whether or not the app is open. After a restart, the
     * constructor reschedules every task from the current time. A "once" task whose moment passed
     * while the app was closed is never run, though it stays open, and a "day" or "week" task
     * skips to its next time.
     */
    private void schedule(final ACObject task) {
        long taskId = task.getLong("taskId");
        timerHandler.removeCallbacks(timers.remove(taskId));
        long due = task.getBoolean("open") ? nextDue(task, System.currentTimeMillis()) : -1;
        if (due < 0) {
            return;
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (ACCloud.this) {
                    ACMsg msg = (ACMsg) copy(task.getACObject("msg"));
                    msg.setName(task.getString("msgName"));
                    try {
                        serve(task.getString("serviceName"), Config.serviceVersion, msg, task.getLong("userId"));
                    } catch (ACException e) {
                        Log.e(TAG, "task " + task.getString("taskId") + ": " + e.getErrorCode() + " " + e.getMessage());
                    }
                    if ("once".equals(task.getString("timeCycle"))) {
                        task.put("open", false);
                    }
                    save();
                    schedule(task);
                }
            }
        };
        timers.put(taskId, run);
        timerHandler.postDelayed(run, Math.max(0, due - System.currentTimeMillis()));
    }

    /**
     * The first time at or after "after" (plus a second, so a task just run moves on) when task is
     * due: timePoint "yyyy-MM-dd HH:mm:ss" local time; timeCycle "once" (that moment), "day" (its
     * time every day) or "week[0,..,6]" (its time on those weekdays, 0 Sunday); -1 for never.
     */
    private static long nextDue(ACObject task, long after) {
        Calendar at = Calendar.getInstance();
        try {
            at.setTime(new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(task.getString("timePoint")));
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
        String cycle = String.valueOf(task.getString("timeCycle")).replace(" ", "");
        if (cycle.equals("once")) {
            return at.getTimeInMillis() >= after ? at.getTimeInMillis() : -1;
        }
        String days = cycle.startsWith("week[") && cycle.endsWith("]") ? "," + cycle.substring(5, cycle.length() - 1) + "," : null;
        if (days == null && !cycle.equals("day")) {
            return -1;
        }
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(after);
        day.set(Calendar.HOUR_OF_DAY, at.get(Calendar.HOUR_OF_DAY));
        day.set(Calendar.MINUTE, at.get(Calendar.MINUTE));
        day.set(Calendar.SECOND, at.get(Calendar.SECOND));
        day.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 8; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            if (day.getTimeInMillis() >= after + 1000
                    && (days == null || days.contains("," + (day.get(Calendar.DAY_OF_WEEK) - 1) + ","))) {
                return day.getTimeInMillis();
            }
        }
        return -1;
    }

    /* ---------------- files ---------------- */

    public void uploadFile(ACFileInfo info) throws ACException {
        long userId = requireUser();
        ACObject meta = state.getACObject("files").getACObject(info.getBucket() + "/" + info.getFilename());
        if (meta != null && meta.getLong("owner") != userId && !ids(meta, "writers").contains(userId)) {
            throw new ACException(3601, "no write access to " + info.getFilename());
        }
        File target = new File(new File(fileDir, info.getBucket()), info.getFilename());
        target.getParentFile().mkdirs();
        try {
            InputStream in = new FileInputStream(info.getFile());
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            throw new ACException(ACException.INTERNAL_ERROR, e);
        }
        ACACL acl = info.getACL() != null ? info.getACL() : new ACACL();
        long owner = meta == null ? userId : meta.getLong("owner");
        meta = new ACObject();
        meta.put("owner", owner);
        meta.put("publicRead", acl.isPublicReadAccess());
        meta.put("readers", new ArrayList<Object>(acl.getUserAccess(ACACL.OpType.READ)));
        meta.put("writers", new ArrayList<Object>(acl.getUserAccess(ACACL.OpType.WRITE)));
        meta.put("path", target.getPath());
        state.getACObject("files").put(info.getBucket() + "/" + info.getFilename(), meta);
        save();
    }

    public String downloadUrl(ACFileInfo info) throws ACException {
        long userId = requireUser();
        ACObject meta = state.getACObject("files").getACObject(info.getBucket() + "/" + info.getFilename());
        if (meta == null) {
            throw new ACException(404, "no file " + info.getFilename());
        }
        if (!meta.getBoolean("publicRead") && meta.getLong("owner") != userId
                && !ids(meta, "readers").contains(userId) && !ids(meta, "writers").contains(userId)) {
            throw new ACException(3601, "no read access to " + info.getFilename());
        }
        // The answer is a file: URI of the copy under the app's files dir, whereas a cloud file
        // store gives a remote web address. Code that fetches it with an HTTP client will not work
        // against this stub.
        return Uri.fromFile(new File(meta.getString("path"))).toString();
    }

    /* ---------------- test API ---------------- */

    public synchronized List<ACObject> sentSms() {
        List<ACObject> sms = new ArrayList<>();
        for (ACObject one : list(state, "sms")) {
            sms.add(copy(one));
        }
        return sms;
    }

    public synchronized String lastCode(String phone) {
        String code = null;
        for (ACObject sms : list(state, "sms")) {
            if (sms.getString("phone").equals(phone)) {
                code = sms.getString("code");
            }
        }
        return code;
    }

    public synchronized void setCity(String city, long pm25, long aqi) {
        ACObject reading = new ACObject();
        reading.put("pm2_5", pm25);
        reading.put("aqi", aqi);
        state.getACObject("cities").put(city, reading);
        save();
    }

    /* ---------------- state ---------------- */

    private long nextId() {
        long id = state.getLong("nextId");
        state.put("nextId", id + 1);
        return id;
    }

    private void save() {
        try {
            OutputStream out = new FileOutputStream(store);
            try {
                out.write(state.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "cloud state not saved", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<ACObject> list(ACObject object, String key) {
        if (object.get(key) == null) {
            object.put(key, new ArrayList<Object>());
        }
        return (List<ACObject>) object.get(key);
    }

    @SuppressWarnings("unchecked")
    private static List<Long> ids(ACObject object, String key) {
        return (List<Long>) (List<?>) list(object, key);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * An ACObject read from JSON object text, its values as the cloud keeps them.
     */
    public static ACObject parse(String json) {
        return (ACObject) fromJson(new JsonParser().parse(json));
    }

    /**
     * A copy made as the wire makes it: the object's JSON read back.
     */
    static ACObject copy(ACObject object) {
        ACObject copy = parse(object.toString());
        if (object instanceof ACMsg) {
            ACMsg msg = new ACMsg();
            msg.setName(((ACMsg) object).getName());
            for (String key : copy.getKeys()) {
                msg.put(key, copy.get(key));
            }
            return msg;
        }
        return copy;
    }

    private static Object fromJson(JsonElement json) {
        if (json.isJsonObject()) {
            ACObject object = new ACObject();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                object.put(entry.getKey(), fromJson(entry.getValue()));
            }
            return object;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) {
                list.add(fromJson(element));
            }
            return list;
        }
        if (json.isJsonNull()) {
            return null;
        }
        JsonPrimitive value = json.getAsJsonPrimitive();
        if (value.isBoolean()) {
            return value.getAsBoolean();
        }
        if (value.isNumber()) {
            return value.getAsString().matches("-?\\d+") ? (Object) value.getAsLong() : value.getAsDouble();
        }
        return value.getAsString();
    }
}
