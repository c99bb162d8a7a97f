/*
 * Outcome of a map auth call: success delivers a MapBean, and failure delivers a reason string.
 */
package com.jalvozo.magictool.map;

import com.jalvozo.magictool.bean.MapBean;

public interface MapCallback {

    void success(MapBean bean);

    void failure(String reason);
}
