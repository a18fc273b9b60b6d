/*
 * Finds storage volumes and reads their paths, labels, file-system types, sizes and mount states,
 * mostly by calling hidden StorageManager and VolumeInfo members through reflection. getDevices
 * drives the main path: it lists volumes, resolves each path with getPath, and builds a
 * StorageDevice with a numbered name and a file-system type from getStorageVolumeFsType. The
 * StorageManager comes from the EsRuntime context, and getDevices and getUsbState fetch it again
 * if it is null. Reflection failures are printed and end as null, an empty string, 0 or an empty
 * list, not as a thrown exception.
 */
package com.jalrevio.runtime.helper.usb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;

import eskit.sdk.core.internal.EsRuntime;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FileStorageUtil {

    private static final String TAG = "FileStorageList";
    private StorageManager mStorageManager;
    public static final String USB_NAME_PREFIX="U盘";

    /**
     * Instance is created on first use of Holder; the public constructor still allows other
     * instances.
     */
    public static class Holder {
        public static FileStorageUtil Instance = new FileStorageUtil();
    }

    public FileStorageUtil() {
        mStorageManager = (StorageManager) EsRuntime.get().getContext().getSystemService(Context.STORAGE_SERVICE);
    }

    /**
     * Free and total bytes are block counts times block size, divided by 1024 three times. With
     * 4096-byte blocks, 1,000,000 free and 2,000,000 total give "3.81G / 7.63G". Any exception,
     * such as an invalid path, returns an empty string.
     */
    public static String getDiskFreeSize(String path){
        long size = 0;
        try{
            StatFs stat = new StatFs(path);
            long blockCount = stat.getBlockCount();
            long availableBlocks = stat.getAvailableBlocks();
            size = stat.getBlockSize();
            float free_len = (availableBlocks*size)/1024f/1024/1024;
            String free_str = String.format("%.2f", free_len);
            float total_len = (blockCount*size)/1024f/1024/1024;
            String total_str = String.format("%.2f", total_len);
            return free_str+"G / "+total_str+"G";
        }catch(Exception e){
            return "";
        }

    }

    /**
     * Total bytes of the file system at path, or 0 if StatFs throws.
     */
    public static long getDiskSize(String path){
        long size = 0;
        try{
            StatFs stat = new StatFs(path);
            long blockCount = stat.getBlockCount();
            size = stat.getBlockSize();
            return blockCount*size;
        }catch(Exception e){

        }

        return 0;
    }

    private String getPath(StorageVolume storage) {
        // From API 30 the public getDirectory is used, null for a volume that is not mounted;
        // older releases call getPath by reflection and return null if that fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File directory = storage.getDirectory();
            return directory == null ? null : directory.getAbsolutePath();
        } else {
            try {
                Class<?> storageVolumeClass = Class.forName("android.os.storage.StorageVolume");
                @SuppressLint("SoonBlockedPrivateApi")
                Method method = storageVolumeClass.getMethod("getPath");
                return (String) method.invoke(storage);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Only MEDIA_MOUNTED counts, so a read-only mount returns null; isMounted, by contrast,
     * accepts both.
     */
    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
            if (null != sdDir) {
                return sdDir.toString();
            }
        }
        return null;
    }
    /**
     * volumeLabel is a path here. The result is the fsType of the first VolumeInfo from the hidden
     * getVolumes whose mount path contains it or is contained in it, so "/storage/usb1" also
     * matches an earlier volume whose path is "/storage". Null or empty input returns null before
     * any reflection, and any exception returns null.
     */
    private String getStorageVolumeFsType(String volumeLabel) {

        if(TextUtils.isEmpty(volumeLabel)){
            return null;
        }

        try {
            Method getVolumes = mStorageManager.getClass().getMethod("getVolumes");
            List<Object> volumes_list = (List<Object>) getVolumes.invoke(mStorageManager);
            for (Object volume_obj : volumes_list) {
                Class<?> cls_VolumeInfo = Class.forName("android.os.storage.VolumeInfo");
                Field mFsType = cls_VolumeInfo.getDeclaredField("fsType");
                Field mPath = cls_VolumeInfo.getField("path");

                String fsType = (String) mFsType.get(volume_obj);
                String mountPath=(String)mPath.get(volume_obj);

                Log.i("getStorageVolumeFsType", "devices fsType is " + fsType +" | path = "+mountPath);

                if(mountPath!=null && !TextUtils.isEmpty(mountPath)&& (volumeLabel.contains(mountPath) || mountPath.contains(volumeLabel))){
                    return fsType;
                }

            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Looks for a token such as mUserLabel=MyDisk in the volume's toString and takes the text
     * after the first '=' up to any next '='. The text is split on spaces first, so a label with a
     * space keeps only its first word. With no token, or with "mUserLabel=" and nothing after it
     * (the split yields one element), it falls back to getUmsLabel on the volume path. Null or
     * empty there ends as null. getDevices does not use this name.
     */
    public String getDeviceName(StorageVolume storage) {
        String deviceName = null;
        try {
            String[] split = null;
            String devicePath = storage.toString();
            if (devicePath.contains("mUserLabel")) {
                split = devicePath.split(" ");
                for (String s : split) {
                    if (s.contains("mUserLabel")) {
                        String[] split1 = s.split("=");
                        if (split1 != null && split1.length > 1) {
                            deviceName = split1[1];
                        }
                        break;
                    }
                }
                if (deviceName == null || "".equals(deviceName)) {
                    deviceName = getUmsLabel(getPath(storage));
                    if(deviceName == null || "".equals(deviceName)){
                        return null;
                    }
                }
            } else {
                deviceName = getUmsLabel(getPath(storage));
                if(deviceName == null || "".equals(deviceName)){
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return deviceName;
    }

    /**
     * @return 返回调用后存在的u盘设备 size == 0 或者 null 时说明无u盘设备
     */
    public List<StorageDevice> getDevices() {
        List devices = new ArrayList<StorageDevice>();
        try {
            if (mStorageManager == null) {
                mStorageManager = (StorageManager) EsRuntime.get().getContext().getSystemService(Context.STORAGE_SERVICE);
            }

            Class<?> storageManagerClass = mStorageManager.getClass();
            @SuppressLint("SoonBlockedPrivateApi")
            Method method = storageManagerClass.getMethod("getVolumeList");
            StorageVolume[] arrayOfStorageVolume = (StorageVolume[]) method.invoke(mStorageManager);
            Log.i(TAG, "arrayOfStorageVolume size is " + (arrayOfStorageVolume == null ? 0 : arrayOfStorageVolume.length));
            // A null array returns null. An exception before the results are copied into devices
            // returns an empty list.
            if(arrayOfStorageVolume==null){
                return  null;
            }

            // Names are USB_NAME_PREFIX plus a 1-based index in volume order, so the third volume
            // gets the prefix plus 3.
            int j = 1;
            Log.i(TAG, "过滤U盘");
            List<StorageDevice> storageDeviceList=new ArrayList<>();

            for (int i = 0; i < arrayOfStorageVolume.length; i++) {
                StorageVolume localStorageVolume = arrayOfStorageVolume[i];
                String path = getPath(localStorageVolume);
                Log.i(TAG, "localStorageVolume ------- " + path);
                // The size is only logged; a volume of size 0, or one whose path is null, is still
                // added.
                long size = getDiskSize(path);
                if(size<=0){
                    Log.i(TAG, "getDiskSize is 0 : " + path);
                }
                StorageDevice storageDevice=new StorageDevice();
                storageDevice.setPath(path);
                storageDevice.setDeviceName(USB_NAME_PREFIX+j);
                storageDevice.setFsType(getStorageVolumeFsType(path));
                storageDeviceList.add(storageDevice);
                j++;
            }
            devices.addAll(storageDeviceList);

            Log.i(TAG, "size is " + devices.size());
            for (Object storageDevice:devices){
                StorageDevice temp=(StorageDevice)storageDevice;
                Log.i(TAG, "devices path is " + temp.getPath());
                Log.i(TAG, "devices name is " + temp.getDeviceName());
                Log.i(TAG, "devices fsType is " + temp.getFsType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return devices;
    }

    /**
     * Lists readable directories directly under path, not recursively; with needWritable they must also
     * be writable. Returns an empty list when path is missing or cannot be listed.
     */
    public List<StorageDevice> getDirectoryDevices(String path, boolean needWritable) {
        List list = new ArrayList<StorageDevice>();
        File rootFile = new File(path);
        if (!rootFile.exists()) {
            return list;
        }
        File[] files = rootFile.listFiles();
        if (files == null || files.length <= 0)
            return list;
        for (File f : files) {
            if (!f.isDirectory() || !f.exists())
                continue;
            // Logged before the permission checks, so directories skipped below still appear in
            // the log.
            Log.e("Path", f.getPath());
            if (!f.canRead())
                continue;
            if (needWritable && !f.canWrite())
                continue;
            StorageDevice dev = new StorageDevice();
            dev.setPath(f.getPath());
            list.add(dev);
        }
        return list;
    }

    /**
     * Calls the hidden getVolumeLabel(String), found with getDeclaredMethod on the manager's
     * runtime class. The label is trimmed and a blank one becomes null, so "  DISK " gives "DISK".
     * A lookup or call failure also gives null.
     */
    public String getUmsLabel(String path) {
        Context context = EsRuntime.get().getContext();
        StorageManager sManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        String label = null;
        try {
            Method getVolumeLabel = sManager.getClass().getDeclaredMethod("getVolumeLabel", String.class);
            label = (String) getVolumeLabel.invoke(sManager, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (label == null) {
            return label;
        }
        Log.d("DeviceManager", "getlabel: " + label + "(" + label.length() + ")");
        label = label.trim();
        if(label.equals("")){
            label = null;
        }
        return label;
    }

    /**
     * Returns the hidden getVolumeState result for path, such as Environment.MEDIA_MOUNTED, or
     * null if reflection fails.
     */
    public String getUsbState(String path) {
        if (mStorageManager == null) {
            mStorageManager = (StorageManager) EsRuntime.get().getContext().getSystemService(Context.STORAGE_SERVICE);
        }
        String sta = null;
        try {
            Method getvolumestate = mStorageManager.getClass().getDeclaredMethod("getVolumeState", String.class);
            sta = (String) getvolumestate.invoke(mStorageManager, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sta;
    }

    /**
     * True for mounted and mounted read-only states; a null state from a reflection failure gives
     * false.
     */
    public boolean isMounted(String path) {
        String state = getUsbState(path);
        Log.i(TAG, "usb  state is " + state);
        Log.i(TAG, "sdcard path is " + Environment.getExternalStorageDirectory().getPath());
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

}
