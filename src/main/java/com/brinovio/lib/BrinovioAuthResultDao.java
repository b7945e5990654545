/*
 * Holds a numeric code and a deadline string taken from a licence reply, read through getters
 * only.
 */
package com.brinovio.lib;

/**
 * The licence server's reply. BrinovioFirmwareUtils.castToObject fills the fields by name, so
 * they are exactly the reply's keys.
 */
class BrinovioAuthResultDao {

    private int code;

    private String deadline;

    public int getCode() {
        return code;
    }

    public String getDeadline() {
        return deadline;
    }
}
