/*
 * Two independent lookups. isNetworkConnected asks the connectivity service whether the active
 * network has internet capability. getMacAddress walks the network interfaces for a hardware
 * address.
 */
package com.obnetec.umind.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's network state and MAC address (which names the device to the servers).
 */
public class NetUtil {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || cm.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // This capability means the network claims internet access; it does not check that the
        // internet is reachable.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * The first hardware address of a network interface (wired before wireless), as
     * "aa:bb:cc:dd:ee:ff"; "02:00:00:00:00:00" when none can be read.
     */
    public static String getMacAddress(Context context) {
        try {
            String wlan = null;
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0 || ni.isLoopback()) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    // %02x on a byte prints its unsigned value in two digits, so -1 becomes ff and
                    // 10 becomes 0a.
                    sb.append(String.format("%02x", b));
                }
                if (ni.getName().startsWith("eth")) {
                    return sb.toString();
                }
                // The first non-eth interface found is remembered, whatever its name, not only
                // wlan ones; it is returned after the loop only when no eth interface turns up.
                if (wlan == null) {
                    wlan = sb.toString();
                }
            }
            if (wlan != null) {
                return wlan;
            }
        } catch (Exception e) {
            LogUtil.e("NetUtil", String.valueOf(e));
        }
        return "02:00:00:00:00:00";
    }
}
