/*
 * Serializable record of one file or directory entry, holding its path, flags, size and modified
 * date in public fields.
 */
package com.jalrevio.runtime.helper.usb;

import java.io.Serializable;

public class FileInfo implements Serializable {

    /**
     * Serializing an entry also serializes the chain of parents it points to.
     */
    public FileInfo parent;

    public boolean canWrite;

    public int categor;

    public boolean canRead;
    public String type;
    public String parentPath;
    public String filePath;
    public String rootDir;
    public String icon;
    public boolean isHidden;
    public long fileSize;
    public boolean Selected;
    public boolean IsDir;
    public String fileName;
    public long ModifiedDate;
    public int Count;
    public boolean IsExtraDir = false;
    public boolean IsMidDir  = false;
    public boolean IsTotalDir = false;
    public boolean IsMidFileDir = false;
    private static final long serialVersionUID = -7598777947095296954L;
}
