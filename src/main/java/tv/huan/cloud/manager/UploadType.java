package tv.huan.cloud.manager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 上传的文件类型：0 安装包，1 用户数据，2 cache.json；top.json 以应用类型上传
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.PARAMETER)
public @interface UploadType {
}
