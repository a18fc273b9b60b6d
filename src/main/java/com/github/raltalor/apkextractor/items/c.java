package com.github.raltalor.apkextractor.items;

import java.io.File;

/** A file that an export wrote, and the package it holds. */
public class c {

    private final File file;
    private final String packageName;

    public c(File file, String packageName) {
        this.file = file;
        this.packageName = packageName;
    }

    public String getName() {
        return file.getName();
    }

    public String r() {
        return getName();
    }

    /** The file's path. */
    public String t() {
        return file.getPath();
    }

    /** The package that the file holds. */
    public String B() {
        return packageName;
    }
}
