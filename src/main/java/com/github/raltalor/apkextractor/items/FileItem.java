package com.github.raltalor.apkextractor.items;

import java.io.File;

/** A file that an export wrote, and the package it holds. */
public class FileItem {

    private final File file;
    private final String packageName;

    public FileItem(File file, String packageName) {
        this.file = file;
        this.packageName = packageName;
    }

    public String getName() {
        return file.getName();
    }

    /** The file's path. */
    public String getPath() {
        return file.getPath();
    }

    /** The package that the file holds. */
    public String getPackageName() {
        return packageName;
    }
}
