/*
 * Owns one BroadcastReceiver that sends five battery and power intent actions to the
 * BatteryStateListener most recently passed to register. The registered flag makes register
 * install the receiver only once and makes unregister remove it only while it is installed.
 * Calling register again swaps the target listener without registering a second time.
 */
package com.obrivia.mobile.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers a receiver for the battery and power broadcasts and hands each one to a BatteryStateListener.
 */
public class BatteryListener {
    private Context mContext;
    private BatteryBroadcastReceiver receiver;
    private BatteryStateListener mBatteryStateListener;
    /**
     * Keeps registerReceiver and unregisterReceiver paired, because unregistering a receiver that
     * is not registered throws IllegalArgumentException.
     */
    private boolean registered = false;

    public BatteryListener(Context context) {
        mContext = context;
        receiver = new BatteryBroadcastReceiver();
    }

    public void register(BatteryStateListener listener) {
        // The listener is replaced before the guard, so a repeat call retargets the broadcasts
        // even when the receiver is already installed.
        mBatteryStateListener = listener;
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_BATTERY_LOW);
            filter.addAction(Intent.ACTION_BATTERY_OKAY);
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
            // state right away and onStateChanged can fire just after register returns.
            mContext.registerReceiver(receiver, filter);
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            mContext.unregisterReceiver(receiver);
            registered = false;
        }
    }

    private class BatteryBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null listener drops the broadcast instead of throwing.
            if (intent == null || intent.getAction() == null || mBatteryStateListener == null) {
                return;
            }
            switch (intent.getAction()) {
                case Intent.ACTION_BATTERY_CHANGED:
                    mBatteryStateListener.onStateChanged();
                    break;
                case Intent.ACTION_BATTERY_LOW:
                    mBatteryStateListener.onStateLow();
                    break;
                case Intent.ACTION_BATTERY_OKAY:
                    mBatteryStateListener.onStateOkay();
                    break;
                case Intent.ACTION_POWER_CONNECTED:
                    mBatteryStateListener.onStatePowerConnected();
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    mBatteryStateListener.onStatePowerDisconnected();
                    break;
            }
        }
    }

    /**
     * Each method matches exactly one registered action and receives no intent data, so the
     * battery level is not available through this interface.
     */
    public interface BatteryStateListener {
        void onStateChanged();

        void onStateLow();

        void onStateOkay();

        void onStatePowerConnected();

        void onStatePowerDisconnected();
    }
}
