/*
 * Callback contract that MagichineEngine invokes on each registered listener for open, error,
 * message and close events.
 */
package com.jalvozo.magictool.lingji;

/**
 * 灵极链接消息监听
 */
public interface ConnectMsgListener {
    void onSuccess();
    void onError(String error);
    void onMessage(String message);
    void onClose();
}
