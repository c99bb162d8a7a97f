package com.jalvozo.magictool.aigc;

import client.Client;

/**
 * 通过原始文本进行aigc查询
 */
public interface IAigcClient extends Client {

    /**
     * 进行aigc查询请求
     *
     * @param query    指令：画一个苹果
     * @param callBack 回调回包
     */
    void aigcQuery(String query, AigcCallBack callBack);
}
