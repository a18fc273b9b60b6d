/*
 * A Serializable cache record: a tag, a type, the list of apps to be cached and the cache file's
 * modification time. The no-argument constructor sets the tag to "Huan-cache". apps stays null
 * until setApps is called, and modifyTime and type start at 0.
 */
package tv.huan.cloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 缓存实体类
 *
 */
public class VCacheInfo implements Serializable {

    private static final long serialVersionUID = 7742134170069573851L;

    /**
     * 标识
     */
    private String tag;

    /**
     * 类型
     */
    private int type;

    /**
     * 将要被缓存的app
     */
    private List<HPackageInfo> apps;

    /**
     * 文件缓存的修改时间
     */
    private long modifyTime;

    public VCacheInfo(){
        this.tag = "Huan-cache";
    }

    public List<HPackageInfo> getApps() {
        return apps;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public String getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public void setApps(List<HPackageInfo> apps) {
        this.apps = apps;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * apps is printed through the list's own toString, which includes each element's
     * HPackageInfo.toString, so the output grows with the list.
     */
    @Override
    public String toString() {
        return "VCacheInfo{" +
                "tag='" + tag + '\'' +
                ", type=" + type +
                ", apps=" + apps +
                ", modifyTime=" + modifyTime +
                '}';
    }
}
