/*
 * Forwards each translation to TransRequest with the builder's client id, secret and device id,
 * read at call time; a null builder sends nulls.
 */
package com.jalvozo.magictool.translate

class TransClientImpl(val builder : TransClientBuilder?) : ITransClient {

    override fun trans(
        content: String,
        from: String,
        to: String,
        transCallback: TransCallback?
    ) {
        TransRequest.translate(
            content,
            from,
            to,
            transCallback,
            builder?.getClientId(),
            builder?.getClientSecret(),
            builder?.getDeviceId()
        )
    }

}
