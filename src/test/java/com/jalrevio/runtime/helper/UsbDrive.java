package com.jalrevio.runtime.helper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * The USB drive, a device: a folder mounted as a removable storage volume through Robolectric's
 * StorageManager, which plays the device here.
 */
public final class UsbDrive {

    public static void mount(File folder) {
        folder.mkdirs();
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("usb", folder, "USB drive",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
    }

    /**
     * The device's volume details (file system types), which Robolectric lacks: none are known, so
     * the app finds no file system type, as for a volume that the system does not describe. Set in
     * robolectric.properties.
     */
    @Implements(StorageManager.class)
    public static class ShadowVolumes extends ShadowStorageManager {

        @Implementation
        protected List<VolumeInfo> getVolumes() {
            return Collections.emptyList();
        }
    }

    private UsbDrive() {
    }
}
