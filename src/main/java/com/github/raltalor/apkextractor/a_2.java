package com.github.raltalor.apkextractor;

import android.os.Environment;

import java.io.File;

/** Where exports go. */
public class a_2 {

    /** The export folder: ApkExtractor on the device's shared storage. */
    public static final String a = new File(Environment.getExternalStorageDirectory(), "ApkExtractor").getPath();
}
