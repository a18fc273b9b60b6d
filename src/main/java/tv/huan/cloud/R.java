package tv.huan.cloud;

/**
 * 该类目前存放应用公钥与私钥对应的字符串资源ID
 *
 */
public final class R {
    private R(){}   //禁止类的实例化

    public static final class string{
        public static final int privacy_key = 2131755421;             //应用私钥KEY
        public static final int public_key = 2131755422;              //应用公钥KEY

        private string(){}
    }
}
