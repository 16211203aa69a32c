package com.prilevio.prilevio.common.utils;

/**
 * Folder names of the app's own files.
 */
public class FileConfig {

    /**
     * Relative folder (no leading slash) under which downloaded pictures are kept.
     */
    public static final String APP_DIR_NAME = "prilevio";
}
