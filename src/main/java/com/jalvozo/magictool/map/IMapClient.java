/*
 * Map client contract. auth reports its outcome through a MapCallback, and mapMonitor takes a type
 * string and returns nothing.
 */
package com.jalvozo.magictool.map;

import client.Client;

public interface IMapClient extends Client {

    void auth(MapCallback callback);

    void mapMonitor(String type);
}
