package com.ixtafen.policy.util

import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import com.ixtafen.policy.dialog.NetworkErrorDialog
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

object PolicyHttpUtil {

    /**
     * Returns the whole body decoded as UTF-8, or null on any failure; the exception is only
     * printed. Only the connect phase is bounded (5 s).
     */
    fun fetchText(urlStr: String): String? {
        var inputStream: InputStream? = null
        var inputStreamReader: InputStreamReader? = null
        var bufferedReader: BufferedReader? = null
        var connection: HttpURLConnection? = null
        var result: String? = null
        try {
            connection = URL(urlStr).openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.doInput = true
            connection.doOutput = false
            connection.requestMethod = "GET"
            // HttpURLConnection throws here for 4xx/5xx statuses, so error responses also yield
            // null.
            inputStream = connection.inputStream
            inputStreamReader = InputStreamReader(inputStream, "UTF-8")
            bufferedReader = BufferedReader(inputStreamReader)
            val stringBuilder = StringBuilder()
            var cb = CharArray(1024)
            var length = bufferedReader.read(cb)
            while (length != -1) {
                stringBuilder.append(cb, 0, length)
                length = bufferedReader.read(cb)
            }
            result = stringBuilder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
                inputStreamReader?.close()
                bufferedReader?.close()
            } catch (e: IOException) {
            }
            connection?.disconnect()
        }
        return result
    }

    /**
     * 读取服务器时间
     */
    fun syncServerTime(urlStr: String, retry: Int = 1, context: Context? = null):Boolean {
        // Delay before the next attempt, doubled each round: with retry = 3 the waits are 10 s
        // then 20 s. SystemClock.sleep blocks the calling thread for that time.
        var time = 10_000L
        var retry = retry
        do {
            var connection: HttpURLConnection? = null
            try {
                connection = URL(urlStr).openConnection() as HttpURLConnection
                connection.connectTimeout = 5000
                connection.doInput = true
                connection.doOutput = false
                connection.requestMethod = "GET"
                val responseCode = connection.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    NetworkErrorDialog.serverReachable = true
                    // If the Date header is missing or unparsable, the local BootTime clock is
                    // used. Reachability is flagged even when no context is given to store the
                    // time.
                    val date = connection.getHeaderFieldDate("date", BootTime.currentTime())
                    if (context != null) {
                        BootTime.syncServerTime(context, date)
                    }
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                connection?.disconnect()
            }
            --retry
            // Exits before sleeping, so the last attempt adds no wait; retry of 0 or less still
            // makes one attempt.
            if (retry < 1) break
            SystemClock.sleep(time)
            time = time shl 1
        } while (retry >= 1)
        // Reached only when every attempt threw or returned a status other than 200.
        NetworkErrorDialog.serverReachable = false
        return false
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // Null when there is no active network, which counts as unavailable.
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isAvailable
    }

    enum class State {
        CONNECT_ERROR, SERVER_ERROR, OK
    }
}
