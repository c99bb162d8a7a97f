/*
 * Receives the translation reply text, or a failure message that may be null.
 */
package com.jalvozo.magictool.translate

/**
 * 翻译功能请求回调接口
 */
interface TransCallback {
    fun onSuccess(response: String)
    fun onFailure(message : String?)
}
