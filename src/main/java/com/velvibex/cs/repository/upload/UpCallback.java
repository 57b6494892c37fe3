package com.velvibex.cs.repository.upload;

import java.util.Map;

/**
 * Progress and result of UpLoadPicU.upIts; the maps are keyed by local file path.
 */
public interface UpCallback {
    /**
     * @param percent the percent (0-100) of the files done
     */
    public void onTotalPlusProgress(int percent);

    public void onOneProgress(Map<String, UpProgress> progressMap);

    public void onFinalResult(Map<String, UpResult> resultMap);
}
