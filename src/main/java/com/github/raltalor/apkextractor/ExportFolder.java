package com.github.raltalor.apkextractor;

import android.os.Environment;

import java.io.File;

/** Where exports go. */
public class ExportFolder {

    /** The export folder: ApkExtractor on the device's shared storage. */
    public static final String PATH = new File(Environment.getExternalStorageDirectory(), "ApkExtractor").getPath();
}
