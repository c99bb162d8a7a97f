/*
 * Talks to two backends for a map feature. auth fetches a map key with the client credentials, and
 * on success may trigger register, which posts device details and records the register time
 * locally. mapMonitor sends usage events whose results are only logged. All calls run
 * asynchronously through OkHttpUtils and StringCallback. The register time kept in
 * RegisterTimeStore is the shared state that stops register from running again after it has
 * succeeded.
 */
package com.jalvozo.magictool.map

import android.os.Build
import android.text.TextUtils

import app.log.ContextHolder
import app.log.DeviceInfo
import app.log.Logger
import app.log.RegisterTimeStore

import com.jalvozo.magictool.bean.MapBean
import com.jalvozo.magictool.okhttp.OkHttpUtils
import com.jalvozo.magictool.okhttp.callback.StringCallback

import okhttp3.Call

import org.json.JSONObject

object MapRequest {

    private const val TAG = "MapRequest"

    /**
     * Posts imei, package name and device identifiers as JSON and reports nothing to a caller.
     * Only a reply with status 0 stores the current time, so a failed registration is sent again
     * after the next successful auth.
     */
    internal fun register(clientId: String?, clientSecret: String?, pkgName: String?, imei: String?) {
        val body = JSONObject()
        try {
            body.put("imei", imei)
            body.put("pkgName", pkgName)
            body.put("mobId", DeviceInfo.getDeviceId())
            body.put("model", DeviceInfo.getModel())
            // ext packs three values into one comma-separated string, in the order manufacturer,
            // serial, Android id.
            body.put("ext", Build.MANUFACTURER + "," + Build.SERIAL + "," + DeviceInfo.getAndroidId(
                ContextHolder.getContext()
            ))
        } catch (e: Exception) {
            // A failing put is only printed, and the request is still sent with whatever fields
            // were added.
            e.printStackTrace()
        }
        OkHttpUtils.postString()
            .clientId(clientId)
            .clientSecret(clientSecret)
            .url("https://kids-service.example/botwatch/openapi/device/map/register")
            .content(body.toString())
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    Logger.error(TAG, "onError register = " + e.message)
                }

                override fun onResponse(response: String, id: Int) {
                    Logger.debug(TAG, "onResponse register = $response")
                    try {
                        val statusObj = JSONObject(response)
                        // A missing or non-integer status defaults to -1, so only an explicit 0
                        // counts as registered.
                        val status = statusObj.optInt("status", -1)
                        if (status == 0) {
                            RegisterTimeStore.saveRegisterTime(
                                ContextHolder.getContext(),
                                System.currentTimeMillis()
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * Built anew on every access, so each mapMonitor body gets its own event object holding the
     * device model and platform.
     */
    private val mapMonitorEvent: JSONObject
        get() {
            val params = JSONObject()
            params.put("model", Build.MODEL)
            params.put("mobileType", "Android")
            return params
        }

    /**
     * Sends clientId, pkgName and imei as form parameters. Success needs a JSON reply whose data
     * object holds a non-empty key, which is handed over as MapBean.mapAk.
     */
    fun auth(
        clientId: String,
        clientSecret: String,
        pkgName: String,
        imei: String,
        callback: MapCallback?
    ) {
        OkHttpUtils.post()
            .clientId(clientId)
            .clientSecret(clientSecret)
            .url("https://iot-openapi.example/v2/account/clientKey")
            .addParams("clientId", clientId)
            .addParams("pkgName", pkgName)
            .addParams("imei", imei)
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    Logger.error(TAG, "onError response = " + e.message)
                    callback?.failure(e.message)
                }

                override fun onResponse(response: String, id: Int) {
                    Logger.debug(TAG, "onResponse response = $response")
                    try {
                        val responseObj = JSONObject(response)
                        val dataObj = responseObj.optJSONObject("data")
                        if (dataObj != null) {
                            val key = dataObj.optString("key")
                            if (!TextUtils.isEmpty(key)) {
                                if (callback != null) {
                                    val mapBean = MapBean()
                                    mapBean.mapAk = key
                                    callback.success(mapBean)
                                }
                                // Register the device only once, when no register time is stored yet
                                if ((RegisterTimeStore.getRegisterTime(ContextHolder.getContext(), 0L) as Long) == 0L) {
                                    // The register time is saved only when register's own reply
                                    // arrives, so an auth that finishes before then calls register
                                    // again.
                                    register(clientId, clientSecret, pkgName, imei)
                                }
                                // Returning here skips the failure call below, even when callback
                                // is null.
                                return
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Any reply without a usable key, or one that fails to parse, is passed whole
                    // to failure as the reason.
                    callback?.failure(response)
                }
            })
    }

    /**
     * Reports an event of the given type with app id, device id and user id; the reply is only
     * logged, and nothing goes back to the caller.
     */
    fun mapMonitor(type: String, clientId: String?, clientSecret: String, imei: String) {
        val bodyObj = JSONObject()
        try {
            bodyObj.put("appId", clientId)
            bodyObj.put("eventType", type)
            bodyObj.put("event", mapMonitorEvent)
            bodyObj.put("deviceId", imei)
            bodyObj.put("userId", DeviceInfo.getDeviceId())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        OkHttpUtils.postString()
            .clientId(clientId)
            .clientSecret(clientSecret)
            .url("https://kids-service.example/botwatch/api/operation/statistic/report")
            .content(bodyObj.toString())
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    Logger.error(TAG, "(mapMonitor)onError response = " + e.message)
                }

                override fun onResponse(response: String, id: Int) {
                    Logger.debug(TAG, "(mapMonitor)onResponse response = $response")
                }
            })
    }

}
