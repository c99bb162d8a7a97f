/*
 * Fluent builder contract: each with-method returns the builder for chaining, and builder()
 * produces the Client.
 */
package com.jalvozo.magictool;

import client.Client;

public interface IClientBuilder {

    IClientBuilder withDeviceId(String deviceId);

    IClientBuilder withBundleId(String bundleId);

    IClientBuilder withClientId(String clientId);

    IClientBuilder withClientSecret(String clientSecret);

    Client builder();
}
