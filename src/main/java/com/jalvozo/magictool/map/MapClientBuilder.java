/*
 * Collects device id, bundle id, client id and secret through chained setters, then hands itself
 * to MapClientImpl. MapClientImpl reads these values through the getters on every request, because
 * it keeps this builder rather than copies of the values. Values never set stay null.
 */
package com.jalvozo.magictool.map;

import client.Client;

import com.jalvozo.magictool.IClientBuilder;

public class MapClientBuilder implements IClientBuilder {

    private String bundleId;
    private String clientId;
    private String clientSecret;
    private String deviceId;

    public MapClientBuilder() {

    }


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
    public Client builder() {
        return new MapClientImpl(this);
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
