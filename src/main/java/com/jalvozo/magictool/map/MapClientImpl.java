/*
 * Turns map client calls into MapRequest calls, filling in client id, secret and device id from
 * the builder each time. auth also passes the app package name from ContextHolder.
 */
package com.jalvozo.magictool.map;

import app.log.ContextHolder;

public class MapClientImpl implements IMapClient {

    private MapClientBuilder builder;

    public MapClientImpl(MapClientBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void auth(MapCallback callback) {
        MapRequest.INSTANCE.auth(
                builder.getClientId(),
                builder.getClientSecret(),
                ContextHolder.getContext().getPackageName(),
                builder.getDeviceId(),
                callback
        );
    }

    @Override
    public void mapMonitor(String type) {
        MapRequest.INSTANCE.mapMonitor(type,builder.getClientId(),builder.getClientSecret(),builder.getDeviceId());
    }
}
