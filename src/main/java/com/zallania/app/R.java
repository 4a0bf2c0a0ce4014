package com.zallania.app;

public final class R {
    public static final class color {
        public static final int accent_blue = 0x7f010000;
        public static final int accent_green = 0x7f010001;
        public static final int accent_orange = 0x7f010002;
        public static final int accent_purple = 0x7f010003;
        public static final int accent_red = 0x7f010004;
        public static final int bg_glass = 0x7f010005;
        public static final int bg_glass_accent = 0x7f010006;
        public static final int bg_glass_danger = 0x7f010007;
        public static final int bg_glass_strong = 0x7f010008;
        public static final int bg_glass_success = 0x7f010009;
        public static final int bg_glass_warning = 0x7f01000A;
        public static final int bg_root = 0x7f01000B;
        public static final int bg_surface = 0x7f01000C;
        public static final int border_glass = 0x7f01000D;
        public static final int border_glass_accent = 0x7f01000E;
        public static final int border_glass_strong = 0x7f01000F;
        public static final int statusBar = 0x7f010010;
        public static final int tabActive = 0x7f010011;
        public static final int tabInactive = 0x7f010012;
        public static final int text_accent = 0x7f010013;
        public static final int text_accent_strong = 0x7f010014;
        public static final int text_primary = 0x7f010015;
        public static final int text_secondary = 0x7f010016;
        public static final int text_tertiary = 0x7f010017;
    }

    public static final class string {
        public static final int app_name = 0x7f060000;
        public static final int tab_create = 0x7f060001;
        public static final int tab_data = 0x7f060002;
        public static final int tab_home = 0x7f060003;
        public static final int tab_marketing = 0x7f060004;
        public static final int tab_tools = 0x7f060005;
    }

    public static final class drawable {
        public static final int btn_accent_bg = 0x7f020000;
        public static final int btn_primary_bg = 0x7f020001;
        public static final int card_bg = 0x7f020002;
        public static final int chat_circle_bg = 0x7f020003;
        public static final int chip_glass_bg = 0x7f020004;
        public static final int ic_recharge_alipay = 0x7f020005;
        public static final int ic_recharge_online = 0x7f020006;
        public static final int ic_recharge_voucher = 0x7f020007;
        public static final int ic_recharge_wechat = 0x7f020008;
        public static final int ic_tab_chat = 0x7f020009;
        public static final int ic_tab_create = 0x7f02000A;
        public static final int ic_tab_home = 0x7f02000B;
        public static final int ic_tab_marketing = 0x7f02000C;
        public static final int ic_tab_profile = 0x7f02000D;
        public static final int lyke_logo = 0x7f02000E;
        public static final int rounded_bg = 0x7f02000F;
        public static final int splash_bg = 0x7f020010;
        public static final int wechat_kefu_qr = 0x7f020011;
    }

    public static final class id {
        public static final int btn_back = 0x7f030000;
        public static final int btn_edit_store = 0x7f030001;
        public static final int card_hot = 0x7f030002;
        public static final int card_quick = 0x7f030003;
        public static final int card_schedule = 0x7f030004;
        public static final int card_store = 0x7f030005;
        public static final int card_weekly = 0x7f030006;
        public static final int chart_weekly = 0x7f030007;
        public static final int chat_fab = 0x7f030008;
        public static final int dashboard_content = 0x7f030009;
        public static final int feature_content = 0x7f03000A;
        public static final int feature_header = 0x7f03000B;
        public static final int feature_scroll = 0x7f03000C;
        public static final int grid_row1 = 0x7f03000D;
        public static final int grid_row2 = 0x7f03000E;
        public static final int hot_list = 0x7f03000F;
        public static final int lab_content = 0x7f030010;
        public static final int lab_header = 0x7f030011;
        public static final int lab_scroll = 0x7f030012;
        public static final int loading = 0x7f030013;
        public static final int recharge_content = 0x7f030014;
        public static final int recharge_header = 0x7f030015;
        public static final int schedule_list = 0x7f030016;
        public static final int scroll_dashboard = 0x7f030017;
        public static final int settings_content = 0x7f030018;
        public static final int settings_header = 0x7f030019;
        public static final int tab_bar = 0x7f03001A;
        public static final int tab_chat = 0x7f03001B;
        public static final int tab_chat_text = 0x7f03001C;
        public static final int tab_create = 0x7f03001D;
        public static final int tab_create_icon = 0x7f03001E;
        public static final int tab_create_text = 0x7f03001F;
        public static final int tab_home = 0x7f030020;
        public static final int tab_home_icon = 0x7f030021;
        public static final int tab_home_text = 0x7f030022;
        public static final int tab_marketing = 0x7f030023;
        public static final int tab_marketing_icon = 0x7f030024;
        public static final int tab_marketing_text = 0x7f030025;
        public static final int tab_profile = 0x7f030026;
        public static final int tab_profile_icon = 0x7f030027;
        public static final int tab_profile_text = 0x7f030028;
        public static final int tv_ai_status = 0x7f030029;
        public static final int tv_feature_title = 0x7f03002A;
        public static final int tv_hot_title = 0x7f03002B;
        public static final int tv_lab_title = 0x7f03002C;
        public static final int tv_quick_title = 0x7f03002D;
        public static final int tv_recharge_balance = 0x7f03002E;
        public static final int tv_recharge_title = 0x7f03002F;
        public static final int tv_revenue_lastweek_label = 0x7f030030;
        public static final int tv_revenue_today = 0x7f030031;
        public static final int tv_revenue_today_label = 0x7f030032;
        public static final int tv_revenue_vs_lastweek = 0x7f030033;
        public static final int tv_revenue_vs_yesterday = 0x7f030034;
        public static final int tv_revenue_yesterday_label = 0x7f030035;
        public static final int tv_schedule_title = 0x7f030036;
        public static final int tv_settings_title = 0x7f030037;
        public static final int tv_store_addr = 0x7f030038;
        public static final int tv_store_name = 0x7f030039;
        public static final int tv_store_phone = 0x7f03003A;
        public static final int tv_store_type = 0x7f03003B;
        public static final int tv_weekly_title = 0x7f03003C;
    }

    public static final class layout {
        public static final int activity_feature = 0x7f040000;
        public static final int activity_lab = 0x7f040001;
        public static final int activity_main = 0x7f040002;
        public static final int activity_recharge = 0x7f040003;
        public static final int activity_settings = 0x7f040004;
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f050000;
        public static final int ic_launcher_round = 0x7f050001;
    }

    public static final class style {
        public static final int Theme_ZallaNia = 0x7f070000;
    }

    public static final class xml {
        public static final int network_security_config = 0x7f080000;
    }
}
