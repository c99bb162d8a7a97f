/*
 * Posts the text with its source and target languages as form parameters to the translation
 * endpoint, using the client id and secret, and reports asynchronously through TransCallback.
 */
package com.jalvozo.magictool.translate

import app.log.Logger

import com.jalvozo.magictool.okhttp.OkHttpUtils
import com.jalvozo.magictool.okhttp.callback.StringCallback

import okhttp3.Call

object TransRequest {
    private const val TAG = "MapRequest"


    fun translate(
        content: String,
        from: String,
        to: String,
        callback: TransCallback?,
        clientId: String?,
        clientSecret: String?,
        imei: String?
    ) {
        OkHttpUtils.post()
            .clientId(clientId)
            .clientSecret(clientSecret)
            .url("https://iot-openapi.example/v2/trans/translate")
            .addParams("query", content)
            .addParams("from", from)
            .addParams("to", to)
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    Logger.error(TAG, "onError response = " + e.message)
                    // Transport failures pass the exception message, which may be null.
                    callback?.onFailure(e.message)
                }

                override fun onResponse(response: String, id: Int) {
                    Logger.debug(TAG, "onResponse response = $response")
                    // Any reply body counts as success without its content being checked, so
                    // parsing it and handling error codes is left to the callback.
                    callback?.onSuccess(response)
                }
            })
    }

}
