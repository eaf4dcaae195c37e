package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient. There is no positioning service here: the
 * fix it reports is its setting, the system property "location.fix" as
 * "province,city,district,latitude,longitude" (default below). Fixes reach the listeners on the
 * main thread after start(), once or every scan span, until stop().
 */
public class LocationClient {

    public static final String SETTING = "location.fix";
    public static final String DEFAULT_FIX = "浙江省,杭州市,西湖区,30.259,120.130";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            String[] fix = System.getProperty(SETTING, DEFAULT_FIX).split(",");
            BDLocation location = new BDLocation(fix[0], fix[1], fix[2],
                    Double.parseDouble(fix[3]), Double.parseDouble(fix[4]));
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.getScanSpan() >= 1000) {
                handler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }
}
