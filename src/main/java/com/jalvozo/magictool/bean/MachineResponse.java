/*
 * Serializable bean whose public fields status, data, type and logId are set and read directly.
 */
package com.jalvozo.magictool.bean;

import java.io.Serializable;

public class MachineResponse implements Serializable {
    public int status;
    public String data;
    public int type;
    public String logId;
}
