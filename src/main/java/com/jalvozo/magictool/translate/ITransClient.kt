/*
 * Translates content between the from and to languages, reporting through TransCallback.
 */
package com.jalvozo.magictool.translate

import client.Client

interface ITransClient : Client{
    /**
     * 翻译文本
     */
    fun trans(content : String, from : String, to : String, transCallback : TransCallback?)
}
