/*
 * Reads the app id and secret from a string resource, falling back to manifest meta-data, and
 * trades them for access tokens through JSON POST requests. Identity checks then send the card
 * number and name as query parameters in a GET request with a bearer token, and the reply is
 * parsed as JSON. Every request uses blocking HttpURLConnection calls, so callers must stay off
 * the Android main thread. Network and parse failures return null instead of throwing.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.content.pm.PackageManager
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

object PlatformApiClient {


    fun verifyIdCard(url:String, IDCardNo:String, IDCardName:String, token:String) : JSONObject? {
        // Both values are URL-encoded as UTF-8 and appended after "?", so the url passed in should
        // not already carry a query.
        val joinUrl = StringBuffer(url).append("?cardNo=").append(URLEncoder.encode(IDCardNo, "UTF-8")).append("&realName=").append(URLEncoder.encode(IDCardName, "UTF-8")).toString()
        val result = getWithBearer(joinUrl, token)
        // getWithBearer also returns error-stream bodies, so a non-null result may be an error
        // payload; only a failed request or read gives null.
        if(result==null) return null
        var json : JSONObject? = null
        try {
            // A body that is not a JSON object leaves json null.
            json = JSONObject(result)
        }catch (ignore : java.lang.Exception){
        }
        return json
    }

    fun fetchDmsToken(appId: String): String? {
        val fromJson = JSONObject()
        fromJson.put("grant_type", "client_credentials")
        fromJson.put("app_secret", appId)
        fromJson.put("scope", "alarm")
        val content = fromJson.toString()
        val result = postJson("https://dms.vendor.example/token", content) ?: return null
        var token: String? = null
        try {
            val json = JSONObject(result)
            // If "data" is missing the result is null; if "data" has no access_token the result is
            // an empty string.
            token = json.optJSONObject("data")?.optString("access_token", "")
        } catch (ignore: java.lang.Exception) {
        }
        return token
    }

    fun verifyIdentity(url:String, IDCardNo:String, IDCardName:String, token:String) : JSONObject? {
        // This works like verifyIdCard, but the query parameters are named id and name.
        val joinUrl = StringBuffer(url).append("?id=").append(URLEncoder.encode(IDCardNo, "UTF-8")).append("&name=").append(URLEncoder.encode(IDCardName, "UTF-8")).toString()
        val result = getWithBearer(joinUrl, token)
        if(result==null) return null
        var json : JSONObject? = null
        try {
            json = JSONObject(result)
        }catch (ignore : java.lang.Exception){
        }
        return json
    }

    /**
     * Reads the app id from the string resource, falling back to the manifest meta-data.
     */
    fun getAppId(context: Context): String? {
        var ret: String? = null
        // getIdentifier returns 0 when the app defines no such string resource.
        var id = context.resources.getIdentifier("sdkX_ixtafen_app_id", "string", context.packageName)
        if (id != 0) {
            ret = context.resources.getString(id)
            // The placeholder "dummy" and an empty value both count as unset, so the lookup falls
            // through to the meta-data.
            if ("dummy" == ret || ret.isEmpty()) ret = null
        }
        if (ret == null) {
            val packageManager = context.packageManager
            val applicationInfo = packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // With no meta-data bundle there is nothing to read, so the result is null.
            val metaData = applicationInfo.metaData ?: return null
            ret = metaData.getString("ixtafen_app_id")
        }
        return ret
    }

    fun fetchAuthToken(appId: String, appSecret: String): String? {
        val params = JSONObject()
        params.put("app_id", appId)
        params.put("app_secret", appSecret)
        params.put("lif", "2h")
        val content = params.toString()
        // A null here means a non-200 status or a failed request.
        val result = postJson("https://api.vendor.example/v2/auth", content) ?: return null
        var token: String? = null
        try {
            val json = JSONObject(result)
            token = json.optJSONObject("data")?.optString("access_token", "")
        } catch (ignore: java.lang.Exception) {
        }
        return token
    }

    /**
     * Reads the app secret from the string resource, falling back to the manifest meta-data.
     */
    fun getAppSecret(context: Context): String? {
        var ret: String? = null
        var id = context.resources.getIdentifier("sdkX_ixtafen_app_secret", "string", context.packageName)
        if (id != 0) {
            ret = context.resources.getString(id)
            if ("dummy" == ret || ret.isEmpty()) ret = null
        }
        if (ret == null) {
            val packageManager = context.packageManager
            val applicationInfo = packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val metaData = applicationInfo.metaData ?: return null
            ret = metaData.getString("ixtafen_app_secret")
        }
        return ret
    }

    private fun postJson(url: String, content: String): String? {
        // The Content-Length header uses this byte count, not the character count, so multi-byte
        // characters are measured correctly.
        val data: ByteArray = content.toByteArray()
        var `is`: InputStream? = null
        var br: BufferedReader? = null
        var conn: HttpURLConnection? = null
        try {
            conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 5000
            conn.doInput = true
            conn.doOutput = true
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("Content-Length", data.size.toString())
            conn.outputStream.write(data)
            // Any status other than 200, including other 2xx codes, is treated as failure.
            if (conn.responseCode != 200) {
                return null
            }
            `is` = conn.inputStream
            br = BufferedReader(InputStreamReader(`is`, "UTF-8"))
            val sb = StringBuilder()
            var len: Int
            val block = CharArray(1024)
            // Reads the body in 1024-character blocks until the stream ends.
            while (br.read(block).also { len = it } != -1) {
                sb.append(block, 0, len)
            }
            return sb.toString()
        } catch (ignore: java.lang.Exception) {
            // Errors are only printed; control falls through to the null return after the finally
            // block.
            ignore.printStackTrace()
        } finally {
            try {
                `is`?.close()
                br?.close()
            } catch (ignore: IOException) {
            }
            conn?.disconnect()
        }
        return null
    }

    private fun getWithBearer(url:String, bearerToken:String) : String? {
        var `is`: InputStream? = null
        var br: BufferedReader? = null
        var conn: HttpURLConnection? = null
        try {
            conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 5000
            conn.doInput = true
            conn.doOutput = false
            conn.requestMethod = "GET"
            conn.setRequestProperty("Authorization", "Bearer $bearerToken")
            // For a non-200 status the error body is read instead. If getErrorStream returns null,
            // the reader constructor throws and the method returns null.
            `is` = if(conn.responseCode==200) conn.inputStream else conn.errorStream
            br = BufferedReader(InputStreamReader(`is`, "UTF-8"))
            val sb = StringBuilder()
            var len: Int
            val block = CharArray(1024)
            while (br.read(block).also { len = it } != -1) {
                sb.append(block, 0, len)
            }
            return sb.toString()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } finally {
            try {
                `is`?.close()
                br?.close()
            } catch (ignore: IOException) {
            }
            conn?.disconnect()
        }
        return null
    }

}
