/*
 * Scans for NAS devices while the screen is in front: onResume starts a background thread that
 * opens a JmDNS instance and registers one listener, and onPause takes that instance back and
 * closes it on another thread. mJmDNS and mScanning are the state shared between these threads and
 * are read and written only under the activity's monitor. The listener runs on JmDNS threads, so
 * it posts each change to mList to the main thread, where the adapter reads the list. A tap turns
 * the chosen entry into extras for the sign-in or setup screen.
 */
package com.velveza.autoscan;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velveza.library_velveza_ui.R;

import as.arc.aicontrol.utils.BundleKey;

import java.net.InetAddress;
import java.util.ArrayList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * Finds the NAS devices on the local network by multicast DNS (service type in extra mScanType)
 * and lists them. A NAS that is set up opens mTargetClass (ServerInfo) to sign in; one that is
 * not opens mInitialTargetClass (the setup wizard).
 * <p>
 * A NAS publishes in its TXT record: name, model, version, httpport, httpsport, httpenabled and
 * httpsenabled ("Yes"/"No"), initialized ("Yes"/"No"); the service port is the one to sign in at.
 */
public class AutoScan extends AppCompatActivity {
    private static final String TAG = AutoScan.class.getSimpleName();

    /** The address to listen on; null: this device's Wi-Fi address. */
    public static String MDNS_ADDRESS = null;

    private String mScanType;
    private Class mTargetClass;
    private Class mInitialTargetClass;
    /**
     * Changed only in runnables posted to mHandler, so the adapter always sees it on the main
     * thread.
     */
    private final ArrayList<Nas> mList = new ArrayList<Nas>();
    private NasAdapter mAdapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only by the scan thread and cleared by stopScan, both under the monitor; null while no
     * scan runs.
     */
    private JmDNS mJmDNS;
    private WifiManager.MulticastLock mLock;
    /**
     * Lets a scan thread that finishes opening JmDNS after onPause see that it is no longer
     * wanted.
     */
    private boolean mScanning;

    /** One NAS found. */
    static class Nas {
        /**
         * Port fields stay text as read from the TXT record; port is the resolved service port.
         */
        String serviceName, name, ip, port, model, version, httpPort, httpsPort, httpEnabled, httpsEnabled;
        boolean initialized;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_scan);
        Bundle extras = getIntent().getExtras();
        mScanType = extras.getString("mScanType");
        mTargetClass = (Class) extras.getSerializable("mTargetClass");
        mInitialTargetClass = (Class) extras.getSerializable("mInitialTargetClass");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.login_scan_title);

        ListView listView = (ListView) findViewById(R.id.list_nas);
        mAdapter = new NasAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemId returns the position, so the row index is used directly in mList.
                open(mList.get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        startScan();
    }

    @Override
    protected void onPause() {
        stopScan();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void open(Nas nas) {
        Intent intent = new Intent();
        // With no setup class given, a NAS that is not set up still goes to sign-in.
        if (nas.initialized || mInitialTargetClass == null) {
            intent.setClass(this, mTargetClass);
            intent.putExtra("loginType", BundleKey.loginType.AUTO.name());
            intent.putExtra("ip", nas.ip);
            intent.putExtra("port", nas.port);
            intent.putExtra("httpenabled", nas.httpEnabled);
            intent.putExtra("httpsenabled", nas.httpsEnabled);
            intent.putExtra("httpport", nas.httpPort);
            intent.putExtra("httpsport", nas.httpsPort);
        } else {
            intent.setClass(this, mInitialTargetClass);
            intent.putExtra("ip", nas.ip);
            intent.putExtra("port", nas.port);
            intent.putExtra("showName", nas.name);
            intent.putExtra("version", nas.version);
            intent.putExtra("model", nas.model);
            intent.putExtra("fwupdate", false);
        }
        startActivity(intent);
    }

    private void startScan() {
        final WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        synchronized (this) {
            // Set before the thread starts, so a stopScan that runs first leaves it false and the
            // thread closes what it opened.
            mScanning = true;
        }
        if (wifi != null) {
            mLock = wifi.createMulticastLock(TAG);
            // Not reference counted, so the single release in stopScan undoes this acquire
            // whatever else acquired it.
            mLock.setReferenceCounted(false);
            mLock.acquire();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress address = null;
                    if (MDNS_ADDRESS != null) {
                        address = InetAddress.getByName(MDNS_ADDRESS);
                    } else if (wifi != null && wifi.getConnectionInfo() != null && wifi.getConnectionInfo().getIpAddress() != 0) {
                        int ip = wifi.getConnectionInfo().getIpAddress();
                        address = InetAddress.getByAddress(new byte[] { (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24) });
                    }
                    // Runs on this thread so onResume does not wait for JmDNS to open.
                    JmDNS jmdns = address == null ? JmDNS.create() : JmDNS.create(address);
                    synchronized (AutoScan.this) {
                        // Drops this instance if a second onResume already published one, the scan
                        // was stopped, or the activity is closing.
                        if (mJmDNS != null || !mScanning || isFinishing()) {
                            jmdns.close();
                            return;
                        }
                        mJmDNS = jmdns;
                    }
                    // Added after mJmDNS is published, so stopScan can always find the instance to
                    // remove it from.
                    jmdns.addServiceListener(mScanType, mListener);
                } catch (Exception e) {
                    Log.e(TAG, "mDNS: " + e);
                }
            }
        }).start();
    }

    private void stopScan() {
        final JmDNS jmdns;
        // Taken and cleared in one step so a scan thread still opening cannot publish after the
        // stop.
        synchronized (this) {
            jmdns = mJmDNS;
            mJmDNS = null;
            mScanning = false;
        }
        if (jmdns != null) {
            // Closing happens off the main thread so onPause does not wait for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        jmdns.removeServiceListener(mScanType, mListener);
                        jmdns.close();
                    } catch (Exception e) {
                        Log.e(TAG, "mDNS close: " + e);
                    }
                }
            }).start();
        }
        // mLock is null when the device gave no WifiManager.
        if (mLock != null && mLock.isHeld()) {
            mLock.release();
        }
    }

    private final ServiceListener mListener = new ServiceListener() {
        @Override
        public void serviceAdded(ServiceEvent event) {
            // Persistent request: serviceResolved is called again as more records arrive, which
            // the check below relies on.
            event.getDNS().requestServiceInfo(event.getType(), event.getName(), true);
        }

        @Override
        public void serviceRemoved(final ServiceEvent event) {
            // Removal runs on the main thread, like every change to mList.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mList.size(); i++) {
                        // Entries are keyed by service name, the same key serviceResolved uses.
                        if (mList.get(i).serviceName.equals(event.getName())) {
                            mList.remove(i);
                            mAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            });
        }

        @Override
        public void serviceResolved(ServiceEvent event) {
            ServiceInfo info = event.getInfo();
            // resolved again when the TXT record comes, if it has not come yet
            if (info.getHostAddresses().length == 0 || !info.getPropertyNames().hasMoreElements()) {
                return;
            }
            final Nas nas = new Nas();
            nas.serviceName = event.getName();
            // An IPv4 address is preferred when the host has one; otherwise the first address of
            // any kind.
            nas.ip = info.getInet4Addresses().length > 0 ? info.getInet4Addresses()[0].getHostAddress() : info.getHostAddresses()[0];
            nas.port = String.valueOf(info.getPort());
            nas.name = text(info, "name", event.getName());
            nas.model = text(info, "model", "");
            nas.version = text(info, "version", "");
            // A NAS that publishes no HTTP port is reached at its service port.
            nas.httpPort = text(info, "httpport", nas.port);
            nas.httpsPort = text(info, "httpsport", "");
            nas.httpEnabled = text(info, "httpenabled", "Yes");
            nas.httpsEnabled = text(info, "httpsenabled", "No");
            // Only an explicit "No" marks a NAS as not set up; a missing or empty value counts as
            // set up.
            nas.initialized = !"No".equalsIgnoreCase(text(info, "initialized", "Yes"));
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).serviceName.equals(nas.serviceName)) {
                            // A NAS resolved again replaces its entry in place, so its row keeps
                            // its position and is not listed twice.
                            mList.set(i, nas);
                            mAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                    mList.add(nas);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    private static String text(ServiceInfo info, String key, String otherwise) {
        String value = info.getPropertyString(key);
        // An empty value is treated as missing, so the fallback applies to both.
        return value == null || value.length() == 0 ? otherwise : value;
    }

    private class NasAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and both texts are set again below.
            if (convertView == null) {
                convertView = LayoutInflater.from(AutoScan.this).inflate(R.layout.list_item_auto_scan, parent, false);
            }
            Nas nas = mList.get(position);
            ((TextView) convertView.findViewById(R.id.scan_name)).setText(nas.name);
            String detail = nas.ip + ":" + nas.port + "  " + nas.model;
            if (!nas.initialized) {
                detail += "  " + getString(R.string.login_scan_not_set_up);
            }
            ((TextView) convertView.findViewById(R.id.scan_detail)).setText(detail);
            return convertView;
        }
    }
}
