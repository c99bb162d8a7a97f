/*
 * Collects device id, bundle id, client id and secret through chained setters and hands itself to
 * AigcClientImpl. The client keeps a reference to this builder and reads values through the
 * getters each time a query runs, so setters called after builder() still change what later
 * queries send.
 */
package com.jalvozo.magictool.aigc;

import client.Client;

import com.jalvozo.magictool.IClientBuilder;

public class AigcClientBuilder implements IClientBuilder{
    private String queryText;
    private String deviceId;
    private String clientId;
    private String clientSecret;
    private String bundleId;

    @Override
    public IClientBuilder withDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    @Override
    public IClientBuilder withBundleId(String bundleId) {
        this.bundleId = bundleId;
        return this;
    }

    @Override
    public IClientBuilder withClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    @Override
    public IClientBuilder withClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
        return this;
    }

    @Override
    public Client builder(){
        // Each call creates a new client, and every client built this way shares this same builder
        // instance.
        return new AigcClientImpl(this);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getBundleId() {
        return bundleId;
    }

}
