package com.solmevio.qszc;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int oppo_ad_bg=0x7f050024;

        private drawable() {}
    }

    public static final class id {
        public static final int flipper=0x7f060035;
        public static final int ivBanner=0x7f06003e;
        public static final int ivIcon=0x7f06003f;
        public static final int tvContent=0x7f0600b1;
        public static final int tvTitle=0x7f0600b3;

        private id() {}
    }

    public static final class layout {
        public static final int mobpush_ad_banner=0x7f070001;
        public static final int mobpush_ad_banner_huawei=0x7f070002;
        public static final int mobpush_ad_banner_item_vivo=0x7f070003;
        public static final int mobpush_ad_banner_meizu=0x7f070004;
        public static final int mobpush_ad_banner_oppo=0x7f070005;
        public static final int mobpush_ad_banner_ui10_xiaomi=0x7f070006;
        public static final int mobpush_ad_banner_ui3_huawei=0x7f070007;
        public static final int mobpush_ad_banner_ui3_oppo=0x7f070008;
        public static final int mobpush_ad_banner_ui7_meizu=0x7f070009;
        public static final int mobpush_ad_banner_vivo=0x7f07000a;
        public static final int mobpush_ad_banner_xiaomi=0x7f07000b;
        public static final int mobpush_ad_gif_banner=0x7f07000c;
        public static final int mobpush_ad_gif_banner_huawei=0x7f07000d;
        public static final int mobpush_ad_gif_banner_meizu=0x7f07000e;
        public static final int mobpush_ad_gif_banner_oppo=0x7f07000f;
        public static final int mobpush_ad_gif_banner_vivo=0x7f070010;
        public static final int mobpush_ad_gif_banner_xiaomi=0x7f070011;
        public static final int mobpush_ad_icon_content=0x7f070012;
        public static final int mobpush_ad_icon_content_huawei=0x7f070013;
        public static final int mobpush_ad_icon_content_meizu=0x7f070014;
        public static final int mobpush_ad_icon_content_oppo=0x7f070015;
        public static final int mobpush_ad_icon_content_ui3_huawei=0x7f070016;
        public static final int mobpush_ad_icon_content_vivo=0x7f070017;
        public static final int mobpush_ad_icon_content_xiaomi=0x7f070018;
        public static final int mobpush_ad_titlecontent=0x7f070019;
        public static final int mobpush_ad_titlecontent_huawei=0x7f07001a;
        public static final int mobpush_ad_titlecontent_meizu=0x7f07001b;
        public static final int mobpush_ad_titlecontent_n_meizu=0x7f07001c;
        public static final int mobpush_ad_titlecontent_oppo=0x7f07001d;
        public static final int mobpush_ad_titlecontent_ui10_xiaomi=0x7f07001e;
        public static final int mobpush_ad_titlecontent_ui3_huawei=0x7f07001f;
        public static final int mobpush_ad_titlecontent_vivo=0x7f070020;
        public static final int mobpush_ad_titlecontent_xiaomi=0x7f070021;

        private layout() {}
    }

    public static final class string {
        public static final int app_name=0x7f090000;
        public static final int args_invalid=0x7f090001;
        public static final int cancel=0x7f090002;
        public static final int connect_failed=0x7f090003;
        public static final int continue1=0x7f090004;
        public static final int fcm_topic_invalid=0x7f090005;
        public static final int hw_api_unavailable=0x7f090007;
        public static final int hw_bindfail_resolution_required=0x7f090008;
        public static final int hw_canceled=0x7f090009;
        public static final int hw_developer_error=0x7f09000a;
        public static final int hw_internal_error=0x7f09000b;
        public static final int hw_invalid_account=0x7f09000c;
        public static final int hw_license_check_failed=0x7f09000d;
        public static final int hw_network_error=0x7f09000e;
        public static final int hw_service_disabled=0x7f09000f;
        public static final int hw_service_invalid=0x7f090010;
        public static final int hw_service_missing=0x7f090011;
        public static final int hw_service_missing_permission=0x7f090012;
        public static final int hw_service_unsupported=0x7f090013;
        public static final int hw_service_version_update_required=0x7f090014;
        public static final int hw_sign_in_required=0x7f090015;
        public static final int hw_timeout=0x7f090016;
        public static final int new_version=0x7f090019;
        public static final int notification_error_ssl_cert_invalid=0x7f09001a;
        public static final int ok=0x7f09001b;
        public static final int success=0x7f09001e;
        public static final int xm_autherication_error=0x7f090020;
        public static final int xm_internal_error=0x7f090021;
        public static final int xm_invalid_payload=0x7f090022;
        public static final int xm_service_unavailable=0x7f090023;

        private string() {}
    }
}
