package com.velvibex.cs.repository.upload;

/**
 * Upload result of one file; on success it carries where the file can be read back.
 */
public class UpResult {

    private final SuccessInfo successInfo;

    public UpResult(String remotePath) {
        this.successInfo = remotePath == null ? null : new SuccessInfo(remotePath);
    }

    public boolean isSuccess() {
        return successInfo != null;
    }

    public SuccessInfo getSuccessInfo() {
        return successInfo;
    }

    public static class SuccessInfo {
        private final String remotePath;

        SuccessInfo(String remotePath) {
            this.remotePath = remotePath;
        }

        public String getRemotePath() {
            return remotePath;
        }
    }
}
