package com.mirerio.yuanhe.onekeyshare;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 0x7f020079;
        public static final int ssdk_auth_title_back = 0x7f02013f;
        public static final int ssdk_back_arr = 0x7f020140;
        public static final int ssdk_logo = 0x7f020141;
        public static final int ssdk_oks_classic_alipay = 0x7f020142;
        public static final int ssdk_oks_classic_bluetooth = 0x7f020143;
        public static final int ssdk_oks_classic_check_checked = 0x7f020144;
        public static final int ssdk_oks_classic_check_default = 0x7f020145;
        public static final int ssdk_oks_classic_douban = 0x7f020146;
        public static final int ssdk_oks_classic_dropbox = 0x7f020147;
        public static final int ssdk_oks_classic_email = 0x7f020148;
        public static final int ssdk_oks_classic_evernote = 0x7f020149;
        public static final int ssdk_oks_classic_facebook = 0x7f02014a;
        public static final int ssdk_oks_classic_facebookmessenger = 0x7f02014b;
        public static final int ssdk_oks_classic_flickr = 0x7f02014c;
        public static final int ssdk_oks_classic_foursquare = 0x7f02014d;
        public static final int ssdk_oks_classic_googleplus = 0x7f02014e;
        public static final int ssdk_oks_classic_instagram = 0x7f02014f;
        public static final int ssdk_oks_classic_instapaper = 0x7f020150;
        public static final int ssdk_oks_classic_kaixin = 0x7f020151;
        public static final int ssdk_oks_classic_kakaostory = 0x7f020152;
        public static final int ssdk_oks_classic_kakaotalk = 0x7f020153;
        public static final int ssdk_oks_classic_laiwang = 0x7f020154;
        public static final int ssdk_oks_classic_laiwangmoments = 0x7f020155;
        public static final int ssdk_oks_classic_line = 0x7f020156;
        public static final int ssdk_oks_classic_linkedin = 0x7f020157;
        public static final int ssdk_oks_classic_mingdao = 0x7f020158;
        public static final int ssdk_oks_classic_pinterest = 0x7f020159;
        public static final int ssdk_oks_classic_platform_cell_back = 0x7f02015a;
        public static final int ssdk_oks_classic_platfrom_cell_back_nor = 0x7f0201b8;
        public static final int ssdk_oks_classic_platfrom_cell_back_sel = 0x7f0201b9;
        public static final int ssdk_oks_classic_pocket = 0x7f02015b;
        public static final int ssdk_oks_classic_progressbar = 0x7f02015c;
        public static final int ssdk_oks_classic_qq = 0x7f02015d;
        public static final int ssdk_oks_classic_qzone = 0x7f02015e;
        public static final int ssdk_oks_classic_renren = 0x7f02015f;
        public static final int ssdk_oks_classic_shortmessage = 0x7f020160;
        public static final int ssdk_oks_classic_sinaweibo = 0x7f020161;
        public static final int ssdk_oks_classic_tencentweibo = 0x7f020162;
        public static final int ssdk_oks_classic_tumblr = 0x7f020163;
        public static final int ssdk_oks_classic_twitter = 0x7f020164;
        public static final int ssdk_oks_classic_vkontakte = 0x7f020165;
        public static final int ssdk_oks_classic_wechat = 0x7f020166;
        public static final int ssdk_oks_classic_wechatfavorite = 0x7f020167;
        public static final int ssdk_oks_classic_wechatmoments = 0x7f020168;
        public static final int ssdk_oks_classic_whatsapp = 0x7f020169;
        public static final int ssdk_oks_classic_yixin = 0x7f02016a;
        public static final int ssdk_oks_classic_yixinmoments = 0x7f02016b;
        public static final int ssdk_oks_classic_youdao = 0x7f02016c;
        public static final int ssdk_oks_ptr_ptr = 0x7f02016d;
        public static final int ssdk_title_div = 0x7f02016e;
    }

    public static final class string {
        public static final int action_settings = 0x7f080057;
        public static final int app_name = 0x7f080055;
        public static final int hello_world = 0x7f080056;
        
        public static final int ssdk_alipay = 0x7f08004d;
        public static final int ssdk_alipay_client_inavailable = 0x7f08001c;
        public static final int ssdk_baidutieba = 0x7f08004a;
        public static final int ssdk_baidutieba_client_inavailable = 0x7f08001a;
        public static final int ssdk_bluetooth = 0x7f080040;
        public static final int ssdk_douban = 0x7f08002d;
        public static final int ssdk_dropbox = 0x7f080037;
        public static final int ssdk_email = 0x7f080028;
        public static final int ssdk_evernote = 0x7f08002f;
        public static final int ssdk_facebook = 0x7f080024;
        public static final int ssdk_facebookmessenger = 0x7f080049;
        public static final int ssdk_facebookmessenger_client_inavailable = 0x7f08001d;
        public static final int ssdk_flickr = 0x7f080035;
        public static final int ssdk_foursquare = 0x7f080032;
        public static final int ssdk_google_plus_client_inavailable = 0x7f080011;
        public static final int ssdk_googleplus = 0x7f080031;
        public static final int ssdk_instagram = 0x7f080039;
        public static final int ssdk_instagram_client_inavailable = 0x7f080014;
        public static final int ssdk_instapager_email_or_password_incorrect = 0x7f080048;
        public static final int ssdk_instapager_login_html = 0x7f080000;
        public static final int ssdk_instapaper = 0x7f080043;
        public static final int ssdk_instapaper_email = 0x7f080044;
        public static final int ssdk_instapaper_login = 0x7f080046;
        public static final int ssdk_instapaper_logining = 0x7f080047;
        public static final int ssdk_instapaper_pwd = 0x7f080045;
        public static final int ssdk_kaixin = 0x7f080027;
        public static final int ssdk_kakaostory = 0x7f08003e;
        public static final int ssdk_kakaostory_client_inavailable = 0x7f080018;
        public static final int ssdk_kakaotalk = 0x7f08003d;
        public static final int ssdk_kakaotalk_client_inavailable = 0x7f080017;
        public static final int ssdk_laiwang = 0x7f08004b;
        public static final int ssdk_laiwang_client_inavailable = 0x7f08001b;
        public static final int ssdk_laiwangmoments = 0x7f08004c;
        public static final int ssdk_line = 0x7f08003f;
        public static final int ssdk_line_client_inavailable = 0x7f080016;
        public static final int ssdk_linkedin = 0x7f080030;
        public static final int ssdk_mingdao = 0x7f08003c;
        public static final int ssdk_mingdao_share_content = 0x7f080051;
        public static final int ssdk_neteasemicroblog = 0x7f08002c;
        public static final int ssdk_oks_cancel = 0x7f080006;
        public static final int ssdk_oks_confirm = 0x7f080008;
        public static final int ssdk_oks_contacts = 0x7f080009;
        public static final int ssdk_oks_multi_share = 0x7f080007;
        public static final int ssdk_oks_pull_to_refresh = 0x7f08000a;
        public static final int ssdk_oks_refreshing = 0x7f08000c;
        public static final int ssdk_oks_release_to_refresh = 0x7f08000b;
        public static final int ssdk_oks_share = 0x7f080001;
        public static final int ssdk_oks_share_canceled = 0x7f080005;
        public static final int ssdk_oks_share_completed = 0x7f080004;
        public static final int ssdk_oks_share_failed = 0x7f080003;
        public static final int ssdk_oks_sharing = 0x7f080002;
        public static final int ssdk_pinterest = 0x7f080034;
        public static final int ssdk_pinterest_client_inavailable = 0x7f080013;
        public static final int ssdk_pocket = 0x7f080042;
        public static final int ssdk_qq = 0x7f080033;
        public static final int ssdk_qq_client_inavailable = 0x7f080012;
        public static final int ssdk_qzone = 0x7f080020;
        public static final int ssdk_renren = 0x7f080026;
        public static final int ssdk_share_to_baidutieba = 0x7f08004e;
        public static final int ssdk_share_to_mingdao = 0x7f080052;
        public static final int ssdk_share_to_qq = 0x7f080050;
        public static final int ssdk_share_to_qzone = 0x7f08004f;
        public static final int ssdk_share_to_qzone_default = 0x7f080053;
        public static final int ssdk_shortmessage = 0x7f080029;
        public static final int ssdk_sinaweibo = 0x7f08001e;
        public static final int ssdk_sohumicroblog = 0x7f08002a;
        public static final int ssdk_sohusuishenkan = 0x7f08002b;
        public static final int ssdk_tencentweibo = 0x7f08001f;
        public static final int ssdk_tumblr = 0x7f080036;
        public static final int ssdk_twitter = 0x7f080025;
        public static final int ssdk_use_login_button = 0x7f080054;
        public static final int ssdk_vkontakte = 0x7f080038;
        public static final int ssdk_website = 0x7f08000e;
        public static final int ssdk_wechat = 0x7f080021;
        public static final int ssdk_wechat_client_inavailable = 0x7f080010;
        public static final int ssdk_wechatfavorite = 0x7f080023;
        public static final int ssdk_wechatmoments = 0x7f080022;
        public static final int ssdk_weibo_oauth_regiseter = 0x7f08000d;
        public static final int ssdk_weibo_upload_content = 0x7f08000f;
        public static final int ssdk_whatsapp = 0x7f080041;
        public static final int ssdk_whatsapp_client_inavailable = 0x7f080019;
        public static final int ssdk_yixin = 0x7f08003a;
        public static final int ssdk_yixin_client_inavailable = 0x7f080015;
        public static final int ssdk_yixinmoments = 0x7f08003b;
        public static final int ssdk_youdao = 0x7f08002e;
    }

    public static final class layout {
        public static final int activity_main = 0x7f030015;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f070000;
        public static final int activity_vertical_margin = 0x7f070001;
    }
}
