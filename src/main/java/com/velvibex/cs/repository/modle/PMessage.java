package com.velvibex.cs.repository.modle;

/**
 * One chat message of a problem, as the CS server returns it.
 */
public class PMessage {

    public static final int TYPE_TEXT = 1;
    /** Image message: m is the remote path of the picture (StaffServiceP.sendMsg). */
    public static final int TYPE_IMAGE = 2;

    private long id;
    private int t;
    private String m;
    private boolean fromStaff;

    public long getId() {
        return id;
    }

    public int getT() {
        return t;
    }

    public String getM() {
        return m;
    }

    public boolean isFromStaff() {
        return fromStaff;
    }
}
