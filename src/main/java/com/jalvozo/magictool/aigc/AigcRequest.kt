/*
 * Posts a text query as a JSON body to the AIGC endpoint through OkHttpUtils, using the client id
 * and secret. The reply arrives asynchronously in a StringCallback, which decides between success
 * and failure from the reply's "data" field.
 */
package com.jalvozo.magictool.aigc

import android.text.TextUtils

import app.log.Logger

import com.jalvozo.magictool.okhttp.OkHttpUtils
import com.jalvozo.magictool.okhttp.callback.StringCallback

import okhttp3.Call

import org.json.JSONObject

object AigcRequest {
    private const val TAG = "MapHttp"
    fun aigcQuery(query: String?, clientId: String?, clientSecret: String?, callback: AigcCallBack?) {
        val bodyObj = JSONObject()
        try {
            bodyObj.put("query", query)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        OkHttpUtils.postString()
            .clientId(clientId)
            .clientSecret(clientSecret)
            .url("https://kids-service.example/botwatch/openapi/aigc/query")
            .content(bodyObj.toString())
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    Logger.error(TAG, "aigcQuery onError = " + e.message)
                    callback?.failure(e.message)
                }

                override fun onResponse(response: String, id: Int) {
                    Logger.debug(TAG, "aigcQuery response = $response")
                    try {
                        // Success needs a parseable JSON reply with a non-empty "data" value.
                        // optString yields "" when data is missing, so a reply like {"code":1}
                        // fails. The whole response, not just data, goes to success.
                        val data = JSONObject(response).optString("data")
                        if (callback != null && !TextUtils.isEmpty(data)) {
                            callback.success(response)
                            return
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Reached on empty data, malformed JSON or a null callback; every such reply
                    // gives the same fixed reason, not the server text.
                    callback?.failure("get aigc error")
                }
            })
    }

    fun aigcGenerativeQuery(query: String?, clientId: String, clientSecret: String?, callback: AigcCallBack?) {

    }

}
