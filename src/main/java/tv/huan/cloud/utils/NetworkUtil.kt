/*
 * Answers connectivity questions for the app: whether a network is up, its kind, the local IPv4
 * address, the Wi-Fi name, and whether a ping gets through. A single cached field, netStatus, is
 * shared by getNetStatus, isConnect and setNetStatus. A connected value stays cached until
 * setNetStatus replaces it, because getNetStatus and isConnect query the system only while the
 * value is unknown or disconnected. getLocalIPAddress prefers the Wi-Fi address and otherwise
 * scans the eth0 interface. isValidNetwork tests reachability by running the system ping command
 * instead of asking ConnectivityManager.
 */
package tv.huan.cloud.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.Inet4Address
import java.net.NetworkInterface

object NetworkUtil {

    /**
     * On older Android, getNetStatus stores the raw ConnectivityManager type, so Wi-Fi (TYPE_WIFI,
     * 1) and Ethernet (TYPE_ETHERNET, 9) land on these two values, and a mobile network stores 0.
     */
    const val NETWORK_WIFI_CONNECTED = 1  //wifi连接
    const val NETWORK_WLAN_CONNECTED = 9  //wlan连接
    const val NETWORK_DISCONNECT = -1001  //未连接

    /**
     * -1 means not yet known; both it and NETWORK_DISCONNECT make the next isConnect query the
     * system.
     */
    private var netStatus: Int = -1

    fun getLocalIPAddress(context: Context): String? {
        try {
            if (isWifiConnection(context)) {
                val wifiManager =
                    context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

                val wifiInfo = wifiManager.connectionInfo

                if (wifiInfo != null) {
                    return int2ip(wifiInfo.ipAddress)
                }
            }

            val enNetI = NetworkInterface
                .getNetworkInterfaces()

            while (enNetI.hasMoreElements()) {
                val networkInterface = enNetI.nextElement()
                if (!networkInterface.isUp) {
                    continue
                }
                LogUtils.e("getLocalIPAddress networkInterface ${networkInterface.displayName}")
                // Only an interface that is up and named eth0 is searched, and its first
                // non-loopback IPv4 address wins; with none, or on any Throwable, the result is
                // null.
                if ("eth0" != networkInterface.displayName) {
                    continue
                }

                val inetAddresses = networkInterface.inetAddresses

                while (inetAddresses.hasMoreElements()) {
                    val inetAddress = inetAddresses.nextElement()

                    if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                        return inetAddress.getHostAddress()
                    }
                }
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }

        return null
    }

    private fun int2ip(ipInt: Int): String? {
        val sb = StringBuilder()

        try {
            sb.append(ipInt and 0xFF).append(".")
                .append(ipInt shr 8 and 0xFF).append(".")
                .append(ipInt shr 16 and 0xFF).append(".")
                .append(ipInt ushr 24 and 0xFF)
        } catch (ex: Throwable) {
            ex.printStackTrace()
            return null
        }

        return sb.toString()
    }

    @SuppressLint("MissingPermission")
    fun getNetStatus(context: Context): Int {
        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and above, a Wi-Fi or other connected value is kept as is; only other
                // values are re-queried.
                if (netStatus != NETWORK_WIFI_CONNECTED && netStatus != NETWORK_WLAN_CONNECTED) {
                    val nw: Network? = connectivityManager.activeNetwork
                    val networkCapabilities = connectivityManager.getNetworkCapabilities(nw)
                    LogUtils.e("getNetStatus networkCapabilities:" + networkCapabilities)
                    if (networkCapabilities != null) {
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            netStatus = NETWORK_WIFI_CONNECTED  //wifi连接
                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                            netStatus = NETWORK_WLAN_CONNECTED  //移动网络(2g/3g/4g)或以太网
                        }
                    } else {
                        netStatus = NETWORK_DISCONNECT
                    }

                    LogUtils.e("getNetStatus up NetStatus is $netStatus")
                }
            } else {
                if (netStatus == -1 || netStatus == NETWORK_DISCONNECT) {

                    val activeNetInfo = connectivityManager.activeNetworkInfo

                    // No active network gives -1, which the fallback in finally then resolves.
                    netStatus = activeNetInfo?.type ?: -1

                    LogUtils.e("getNetStatus down NetStatus is $netStatus")
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            // 状态仍未知时，按当前活动网络是否连接兜底
            if (netStatus == -1 || netStatus == NETWORK_DISCONNECT) {
                // The fallback reports any connected active network as Wi-Fi, whatever its real
                // type.
                netStatus = if (isAvailable(context)) NETWORK_WIFI_CONNECTED else NETWORK_DISCONNECT
                LogUtils.e("getNetStatus error NetStatus is $netStatus")
            }
            return netStatus
        }
    }

    /**
     * 获取当前连接wifi名称
     */
    @SuppressLint("MissingPermission")
    fun getWifiHotspot(context: Context): String? {
        val isConnection = isWifiConnection(context.applicationContext)
        if (!isConnection) return null
        val wifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val wifiInfo = wifiManager?.connectionInfo   //Wifi信息类
        // Quotes around the SSID are removed; a missing manager, info or SSID gives "Unknown",
        // while a disconnected Wi-Fi gives null.
        return wifiInfo?.ssid?.replace("\"", "") ?: "Unknown"
    }

    fun isWifiConnection(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        return netInfo?.isConnected ?: false
    }

    fun isConnect(context: Context): Boolean {
        //更新连接状态
        if (netStatus == -1 || netStatus == NETWORK_DISCONNECT) {
            netStatus = getNetStatus(context.applicationContext)
        }

        // Any value except NETWORK_DISCONNECT counts as connected, including 0 for a mobile
        // network on older Android.
        return netStatus != NETWORK_DISCONNECT
    }

    private fun isAvailable(context: Context): Boolean {
        val conn = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)
        val networkInfo = (conn as ConnectivityManager).activeNetworkInfo
        if (networkInfo != null) {
            return networkInfo.isConnected
        }
        return false
    }

    /**
     * 检测网络可用性
     *
     * @return
     *  成功 true
     *  失败 false
     */
    suspend fun isValidNetwork(): Boolean {
        var result: Boolean? = null
        val runtime = Runtime.getRuntime()
        var ipProcess: Process? = null
        try {
            // Sends 3 packets with a 3-second deadline, so the call blocks the calling thread for
            // about that long.
            ipProcess = runtime.exec(
                "ping -c 3 -w 3 223.5.5.5"
            )
            val inpustream = ipProcess?.inputStream
            val inputReader = BufferedReader(InputStreamReader(inpustream))
            val pingInput = StringBuffer()
            var warningInfo: String?
            while ((inputReader.readLine().also { warningInfo = it }) != null) {
                pingInput.append(warningInfo)
            }
            val exitValue = ipProcess?.waitFor()
            result = if (exitValue == 0) {
                LogUtils.e("isValidNetwork 网络已连接，并且网络可用")
                true
            } else {
                LogUtils.e("isValidNetwork 网络不可用")
                // A non-zero exit still counts as reachable when ping's statistics show that not
                // every packet was lost; output without them (an error on stderr) is unreachable.
                pingInput.indexOf("packet loss") != -1 && pingInput.indexOf("100% packet loss") == -1
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } finally {
            ipProcess?.destroy()
            runtime?.gc()
        }
        // result stays null only when an IOException or InterruptedException was caught, and that
        // case returns false.
        result?.let {
            return it
        } ?: run {
            LogUtils.e("isValidNetwork 网络不可用")
            return false
        }
    }

    fun setNetStatus(connectState: Int) {
        // Overwrites the cache directly; passing -1 or NETWORK_DISCONNECT makes the next isConnect
        // query the system again.
        netStatus = connectState
    }
}
