package com.velvibex.cs.repository.upload;

/**
 * Upload progress of one file: UpLoadPicU puts it in the progress map once the file is done.
 */
public class UpProgress {
}
