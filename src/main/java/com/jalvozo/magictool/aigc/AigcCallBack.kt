/*
 * Callback for an AIGC query: full response text on success, else a reason.
 */
package com.jalvozo.magictool.aigc

interface AigcCallBack {
    fun success(response: String)
    fun failure(reason: String?)
}
