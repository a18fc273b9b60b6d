package tv.scene.extscreenad.net.bean;

/**
 * The ad-config server's answer: the safety-check switches, the servers to use and how often to
 * ask again.
 */
public class AdConfigBean {
    public Data data;

    public static class Data {
        public AdSecuritySwitch ad_security_switch;
        public String ad_url;
        public String ad_point_url;
        public String ad_valid_url;
        /**
         * Minutes between two requests (0 means 60, -1 no limit).
         */
        public int req_interval;
        /**
         * Requests a day (0 means 3, -1 no limit).
         */
        public int max_req_count;
    }

    public static class AdSecuritySwitch {
        public boolean simulator_switch;
        public boolean xposed_switch;
        public boolean ad_parent_view_size_switch;
        public boolean ad_parent_cover_switch;
        public float allow_ad_view_over_size_ratio;
        public float allow_ad_view_cover_ratio;
    }
}
