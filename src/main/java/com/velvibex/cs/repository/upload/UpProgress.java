package com.velvibex.cs.repository.upload;

/**
 * Upload progress of one file.
 */
public class UpProgress {

    private final int percent;

    public UpProgress(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }
}
