/*
 * Sends AIGC queries to AigcRequest.INSTANCE, passing the client id and secret read from the
 * builder at the time of each call.
 */
package com.jalvozo.magictool.aigc;

public class AigcClientImpl implements IAigcClient {
    private AigcClientBuilder builder;

    public AigcClientImpl(AigcClientBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void aigcQuery(String queryText, AigcCallBack callBack) {
        // Only the id and secret are forwarded; the builder's device and bundle ids are not used
        // here.
        AigcRequest.INSTANCE.aigcQuery(queryText,builder.getClientId(),builder.getClientSecret(),callBack);
    }
}
