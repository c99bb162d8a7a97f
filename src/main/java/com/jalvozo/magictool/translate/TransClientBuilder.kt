/*
 * Collects the device id, bundle id, client id and secret through chainable setters, each of which
 * returns the same builder. It then hands itself to TransClientImpl, which reads the values back
 * through the getters each time a translation is sent. Values that are never set stay null.
 */
package com.jalvozo.magictool.translate

import com.jalvozo.magictool.IClientBuilder

class TransClientBuilder : IClientBuilder {

    private var deviceId: String? = null
    private var bundleId: String? = null
    private var clientId: String? = null
    private var clientSecret: String? = null

    override fun withDeviceId(deviceId: String?): IClientBuilder {
        this.deviceId = deviceId
        return this
    }

    override fun withBundleId(bundleId: String?): IClientBuilder {
        this.bundleId = bundleId
        return this
    }

    override fun withClientId(clientId: String?): IClientBuilder {
        this.clientId = clientId
        return this
    }

    override fun withClientSecret(secret: String?): IClientBuilder {
        this.clientSecret = secret
        return this
    }

    /**
     * Passes this builder by reference, so setters called afterwards still change what later
     * translations use.
     */
    override fun builder(): TransClientImpl {
        return TransClientImpl(this)
    }

    fun getDeviceId(): String? {
        return deviceId
    }

    fun getClientId(): String? {
        return clientId
    }

    fun getClientSecret(): String? {
        return clientSecret
    }

    fun getBundleId(): String? {
        return bundleId
    }

}
