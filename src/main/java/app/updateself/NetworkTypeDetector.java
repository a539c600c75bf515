/*
 * Maps the active network to an integer code: 0 for none or error, 1 for Wi-Fi, 2 for mobile, 3
 * for mobile whose extra info is 3gwap or uniwap, 4 for WiMAX and 5 for any other type. The system
 * service is looked up once in the constructor, and each call asks it for the active network
 * again.
 */
package app.updateself;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkTypeDetector {
    public ConnectivityManager connectivityManager;

    public NetworkTypeDetector(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public int getNetworkType() {
        int netType = 0;

        try {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isAvailable()) {
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                        String extraInfo = networkInfo.getExtraInfo();
                        if ("3gwap".equals(extraInfo) || "uniwap".equals(extraInfo)) {
                            netType = 3;
                        } else {
                            netType = 2;
                        }
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        netType = 1;
                        break;
                    case ConnectivityManager.TYPE_WIMAX: // 微波接入全球互通
                        netType = 4;
                        break;
                    default:
                        // Types not listed, such as Ethernet or Bluetooth, still count as
                        // connected, with code 5.
                        netType = 5;
                }
            } else {
                netType = 0;
            }
        } catch (Exception e) {
            // Any exception, such as a SecurityException when the network-state permission is
            // missing, becomes 0, and isNetworkAvailable then returns false.
            netType = 0;
        }
        return netType;
    }

    public boolean isNetworkAvailable() {
        return getNetworkType() != 0;
    }

    /**
     * 判断网络是否是wifi
     */
    public boolean isWifiConnected() {
        return getNetworkType() == 1;
    }
}
