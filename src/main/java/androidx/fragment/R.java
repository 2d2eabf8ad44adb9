package androidx.fragment;

public final class R {
    // This class should never be instantiated.
    private R() {
    }

    public static final class animator {
        // This class should never be instantiated.
        private animator() {
        }

        // aapt resource value: 0x7f020003
        public static int fragment_close_enter = 0x7f020003;

        // aapt resource value: 0x7f020004
        public static int fragment_close_exit = 0x7f020004;

        // aapt resource value: 0x7f020005
        public static int fragment_fade_enter = 0x7f020005;

        // aapt resource value: 0x7f020006
        public static int fragment_fade_exit = 0x7f020006;

        // aapt resource value: 0x7f020007
        public static int fragment_open_enter = 0x7f020007;

        // aapt resource value: 0x7f020008
        public static int fragment_open_exit = 0x7f020008;
    }


    public static final class anim {
        // This class should never be instantiated.
        private anim() {
        }

        // aapt resource value: 0x7f01001c
        public static int fragment_fast_out_extra_slow_in = 0x7f01001c;
    }


    public static final class attr {
        // This class should never be instantiated.
        private attr() {
        }

        // aapt resource value: 0x7f03002c
        public static int alpha = 0x7f03002c;

        // aapt resource value: 0x7f0301e0
        public static int font = 0x7f0301e0;

        // aapt resource value: 0x7f0301e2
        public static int fontProviderAuthority = 0x7f0301e2;

        // aapt resource value: 0x7f0301e3
        public static int fontProviderCerts = 0x7f0301e3;

        // aapt resource value: 0x7f0301e4
        public static int fontProviderFetchStrategy = 0x7f0301e4;

        // aapt resource value: 0x7f0301e5
        public static int fontProviderFetchTimeout = 0x7f0301e5;

        // aapt resource value: 0x7f0301e6
        public static int fontProviderPackage = 0x7f0301e6;

        // aapt resource value: 0x7f0301e7
        public static int fontProviderQuery = 0x7f0301e7;

        // aapt resource value: 0x7f0301e9
        public static int fontStyle = 0x7f0301e9;

        // aapt resource value: 0x7f0301ea
        public static int fontVariationSettings = 0x7f0301ea;

        // aapt resource value: 0x7f0301eb
        public static int fontWeight = 0x7f0301eb;

        // aapt resource value: 0x7f030464
        public static int ttcIndex = 0x7f030464;
    }


    public static final class color {
        // This class should never be instantiated.
        private color() {
        }

        // aapt resource value: 0x7f0502d0
        public static int notification_action_color_filter = 0x7f0502d0;

        // aapt resource value: 0x7f0502d1
        public static int notification_icon_bg_color = 0x7f0502d1;

        // aapt resource value: 0x7f0502de
        public static int ripple_material_light = 0x7f0502de;

        // aapt resource value: 0x7f0502e0
        public static int secondary_text_default_material_light = 0x7f0502e0;
    }


    public static final class dimen {
        // This class should never be instantiated.
        private dimen() {
        }

        // aapt resource value: 0x7f060056
        public static int compat_button_inset_horizontal_material = 0x7f060056;

        // aapt resource value: 0x7f060057
        public static int compat_button_inset_vertical_material = 0x7f060057;

        // aapt resource value: 0x7f060058
        public static int compat_button_padding_horizontal_material = 0x7f060058;

        // aapt resource value: 0x7f060059
        public static int compat_button_padding_vertical_material = 0x7f060059;

        // aapt resource value: 0x7f06005a
        public static int compat_control_corner_material = 0x7f06005a;

        // aapt resource value: 0x7f06005b
        public static int compat_notification_large_icon_max_height = 0x7f06005b;

        // aapt resource value: 0x7f06005c
        public static int compat_notification_large_icon_max_width = 0x7f06005c;

        // aapt resource value: 0x7f060304
        public static int notification_action_icon_size = 0x7f060304;

        // aapt resource value: 0x7f060305
        public static int notification_action_text_size = 0x7f060305;

        // aapt resource value: 0x7f060306
        public static int notification_big_circle_margin = 0x7f060306;

        // aapt resource value: 0x7f060307
        public static int notification_content_margin_start = 0x7f060307;

        // aapt resource value: 0x7f060308
        public static int notification_large_icon_height = 0x7f060308;

        // aapt resource value: 0x7f060309
        public static int notification_large_icon_width = 0x7f060309;

        // aapt resource value: 0x7f06030a
        public static int notification_main_column_padding_top = 0x7f06030a;

        // aapt resource value: 0x7f06030b
        public static int notification_media_narrow_margin = 0x7f06030b;

        // aapt resource value: 0x7f06030c
        public static int notification_right_icon_size = 0x7f06030c;

        // aapt resource value: 0x7f06030d
        public static int notification_right_side_padding_top = 0x7f06030d;

        // aapt resource value: 0x7f06030e
        public static int notification_small_icon_background_padding = 0x7f06030e;

        // aapt resource value: 0x7f06030f
        public static int notification_small_icon_size_as_large = 0x7f06030f;

        // aapt resource value: 0x7f060310
        public static int notification_subtext_size = 0x7f060310;

        // aapt resource value: 0x7f060311
        public static int notification_top_pad = 0x7f060311;

        // aapt resource value: 0x7f060312
        public static int notification_top_pad_large_text = 0x7f060312;
    }


    public static final class drawable {
        // This class should never be instantiated.
        private drawable() {
        }

        // aapt resource value: 0x7f0700d6
        public static int notification_action_background = 0x7f0700d6;

        // aapt resource value: 0x7f0700d7
        public static int notification_bg = 0x7f0700d7;

        // aapt resource value: 0x7f0700d8
        public static int notification_bg_low = 0x7f0700d8;

        // aapt resource value: 0x7f0700d9
        public static int notification_bg_low_normal = 0x7f0700d9;

        // aapt resource value: 0x7f0700da
        public static int notification_bg_low_pressed = 0x7f0700da;

        // aapt resource value: 0x7f0700db
        public static int notification_bg_normal = 0x7f0700db;

        // aapt resource value: 0x7f0700dc
        public static int notification_bg_normal_pressed = 0x7f0700dc;

        // aapt resource value: 0x7f0700dd
        public static int notification_icon_background = 0x7f0700dd;

        // aapt resource value: 0x7f0700df
        public static int notification_template_icon_bg = 0x7f0700df;

        // aapt resource value: 0x7f0700e0
        public static int notification_template_icon_low_bg = 0x7f0700e0;

        // aapt resource value: 0x7f0700e1
        public static int notification_tile_bg = 0x7f0700e1;

        // aapt resource value: 0x7f0700e2
        public static int notify_panel_notification_icon_bg = 0x7f0700e2;
    }


    public static final class id {
        // This class should never be instantiated.
        private id() {
        }

        // aapt resource value: 0x7f08000f
        public static int accessibility_action_clickable_span = 0x7f08000f;

        // aapt resource value: 0x7f080010
        public static int accessibility_custom_action_0 = 0x7f080010;

        // aapt resource value: 0x7f080011
        public static int accessibility_custom_action_1 = 0x7f080011;

        // aapt resource value: 0x7f080012
        public static int accessibility_custom_action_10 = 0x7f080012;

        // aapt resource value: 0x7f080013
        public static int accessibility_custom_action_11 = 0x7f080013;

        // aapt resource value: 0x7f080014
        public static int accessibility_custom_action_12 = 0x7f080014;

        // aapt resource value: 0x7f080015
        public static int accessibility_custom_action_13 = 0x7f080015;

        // aapt resource value: 0x7f080016
        public static int accessibility_custom_action_14 = 0x7f080016;

        // aapt resource value: 0x7f080017
        public static int accessibility_custom_action_15 = 0x7f080017;

        // aapt resource value: 0x7f080018
        public static int accessibility_custom_action_16 = 0x7f080018;

        // aapt resource value: 0x7f080019
        public static int accessibility_custom_action_17 = 0x7f080019;

        // aapt resource value: 0x7f08001a
        public static int accessibility_custom_action_18 = 0x7f08001a;

        // aapt resource value: 0x7f08001b
        public static int accessibility_custom_action_19 = 0x7f08001b;

        // aapt resource value: 0x7f08001c
        public static int accessibility_custom_action_2 = 0x7f08001c;

        // aapt resource value: 0x7f08001d
        public static int accessibility_custom_action_20 = 0x7f08001d;

        // aapt resource value: 0x7f08001e
        public static int accessibility_custom_action_21 = 0x7f08001e;

        // aapt resource value: 0x7f08001f
        public static int accessibility_custom_action_22 = 0x7f08001f;

        // aapt resource value: 0x7f080020
        public static int accessibility_custom_action_23 = 0x7f080020;

        // aapt resource value: 0x7f080021
        public static int accessibility_custom_action_24 = 0x7f080021;

        // aapt resource value: 0x7f080022
        public static int accessibility_custom_action_25 = 0x7f080022;

        // aapt resource value: 0x7f080023
        public static int accessibility_custom_action_26 = 0x7f080023;

        // aapt resource value: 0x7f080024
        public static int accessibility_custom_action_27 = 0x7f080024;

        // aapt resource value: 0x7f080025
        public static int accessibility_custom_action_28 = 0x7f080025;

        // aapt resource value: 0x7f080026
        public static int accessibility_custom_action_29 = 0x7f080026;

        // aapt resource value: 0x7f080027
        public static int accessibility_custom_action_3 = 0x7f080027;

        // aapt resource value: 0x7f080028
        public static int accessibility_custom_action_30 = 0x7f080028;

        // aapt resource value: 0x7f080029
        public static int accessibility_custom_action_31 = 0x7f080029;

        // aapt resource value: 0x7f08002a
        public static int accessibility_custom_action_4 = 0x7f08002a;

        // aapt resource value: 0x7f08002b
        public static int accessibility_custom_action_5 = 0x7f08002b;

        // aapt resource value: 0x7f08002c
        public static int accessibility_custom_action_6 = 0x7f08002c;

        // aapt resource value: 0x7f08002d
        public static int accessibility_custom_action_7 = 0x7f08002d;

        // aapt resource value: 0x7f08002e
        public static int accessibility_custom_action_8 = 0x7f08002e;

        // aapt resource value: 0x7f08002f
        public static int accessibility_custom_action_9 = 0x7f08002f;

        // aapt resource value: 0x7f08003a
        public static int action_container = 0x7f08003a;

        // aapt resource value: 0x7f08003c
        public static int action_divider = 0x7f08003c;

        // aapt resource value: 0x7f08003d
        public static int action_image = 0x7f08003d;

        // aapt resource value: 0x7f080043
        public static int action_text = 0x7f080043;

        // aapt resource value: 0x7f080044
        public static int actions = 0x7f080044;

        // aapt resource value: 0x7f08004f
        public static int async = 0x7f08004f;

        // aapt resource value: 0x7f080058
        public static int blocking = 0x7f080058;

        // aapt resource value: 0x7f08006b
        public static int chronometer = 0x7f08006b;

        // aapt resource value: 0x7f08008a
        public static int dialog_button = 0x7f08008a;

        // aapt resource value: 0x7f0800b4
        public static int forever = 0x7f0800b4;

        // aapt resource value: 0x7f0800b5
        public static int fragment_container_view_tag = 0x7f0800b5;

        // aapt resource value: 0x7f0800c4
        public static int icon = 0x7f0800c4;

        // aapt resource value: 0x7f0800c5
        public static int icon_group = 0x7f0800c5;

        // aapt resource value: 0x7f0800cb
        public static int info = 0x7f0800cb;

        // aapt resource value: 0x7f0800ce
        public static int italic = 0x7f0800ce;

        // aapt resource value: 0x7f0800d7
        public static int line1 = 0x7f0800d7;

        // aapt resource value: 0x7f0800d8
        public static int line3 = 0x7f0800d8;

        // aapt resource value: 0x7f080121
        public static int normal = 0x7f080121;

        // aapt resource value: 0x7f080122
        public static int notification_background = 0x7f080122;

        // aapt resource value: 0x7f080123
        public static int notification_main_column = 0x7f080123;

        // aapt resource value: 0x7f080124
        public static int notification_main_column_container = 0x7f080124;

        // aapt resource value: 0x7f080151
        public static int right_icon = 0x7f080151;

        // aapt resource value: 0x7f080152
        public static int right_side = 0x7f080152;

        // aapt resource value: 0x7f080179
        public static int special_effects_controller_view_tag = 0x7f080179;

        // aapt resource value: 0x7f08018e
        public static int tag_accessibility_actions = 0x7f08018e;

        // aapt resource value: 0x7f08018f
        public static int tag_accessibility_clickable_spans = 0x7f08018f;

        // aapt resource value: 0x7f080190
        public static int tag_accessibility_heading = 0x7f080190;

        // aapt resource value: 0x7f080191
        public static int tag_accessibility_pane_title = 0x7f080191;

        // aapt resource value: 0x7f080195
        public static int tag_screen_reader_focusable = 0x7f080195;

        // aapt resource value: 0x7f080197
        public static int tag_transition_group = 0x7f080197;

        // aapt resource value: 0x7f080198
        public static int tag_unhandled_key_event_manager = 0x7f080198;

        // aapt resource value: 0x7f080199
        public static int tag_unhandled_key_listeners = 0x7f080199;

        // aapt resource value: 0x7f08019b
        public static int text = 0x7f08019b;

        // aapt resource value: 0x7f08019c
        public static int text2 = 0x7f08019c;

        // aapt resource value: 0x7f0801b6
        public static int time = 0x7f0801b6;

        // aapt resource value: 0x7f0801b7
        public static int title = 0x7f0801b7;

        // aapt resource value: 0x7f0801cc
        public static int view_tree_lifecycle_owner = 0x7f0801cc;

        // aapt resource value: 0x7f0801ce
        public static int view_tree_saved_state_registry_owner = 0x7f0801ce;

        // aapt resource value: 0x7f0801cf
        public static int view_tree_view_model_store_owner = 0x7f0801cf;

        // aapt resource value: 0x7f0801d1
        public static int visible_removing_fragment_view_tag = 0x7f0801d1;
    }


    public static final class integer {
        // This class should never be instantiated.
        private integer() {
        }

        // aapt resource value: 0x7f090043
        public static int status_bar_notification_info_maxnum = 0x7f090043;
    }


    public static final class layout {
        // This class should never be instantiated.
        private layout() {
        }

        // aapt resource value: 0x7f0b001d
        public static int custom_dialog = 0x7f0b001d;

        // aapt resource value: 0x7f0b0062
        public static int notification_action = 0x7f0b0062;

        // aapt resource value: 0x7f0b0063
        public static int notification_action_tombstone = 0x7f0b0063;

        // aapt resource value: 0x7f0b0064
        public static int notification_template_custom_big = 0x7f0b0064;

        // aapt resource value: 0x7f0b0065
        public static int notification_template_icon_group = 0x7f0b0065;

        // aapt resource value: 0x7f0b0066
        public static int notification_template_part_chronometer = 0x7f0b0066;

        // aapt resource value: 0x7f0b0067
        public static int notification_template_part_time = 0x7f0b0067;
    }


    public static final class string {
        // This class should never be instantiated.
        private string() {
        }

        // aapt resource value: 0x7f0f00b4
        public static int status_bar_notification_info_overflow = 0x7f0f00b4;
    }


    public static final class style {
        // This class should never be instantiated.
        private style() {
        }

        // aapt resource value: 0x7f1001c3
        public static int TextAppearance_Compat_Notification = 0x7f1001c3;

        // aapt resource value: 0x7f1001c4
        public static int TextAppearance_Compat_Notification_Info = 0x7f1001c4;

        // aapt resource value: 0x7f1001c5
        public static int TextAppearance_Compat_Notification_Line2 = 0x7f1001c5;

        // aapt resource value: 0x7f1001c6
        public static int TextAppearance_Compat_Notification_Time = 0x7f1001c6;

        // aapt resource value: 0x7f1001c7
        public static int TextAppearance_Compat_Notification_Title = 0x7f1001c7;

        // aapt resource value: 0x7f10032d
        public static int Widget_Compat_NotificationActionContainer = 0x7f10032d;

        // aapt resource value: 0x7f10032e
        public static int Widget_Compat_NotificationActionText = 0x7f10032e;
    }


    public static final class styleable {
        // This class should never be instantiated.
        private styleable() {
        }

        // aapt resource value: { 0x10101a5,0x101031f,0x1010647,0x7f03002c,0x7f030241 }
        public static int[] ColorStateListItem = { 0x10101a5, 0x101031f, 0x1010647, 0x7f03002c, 0x7f030241 };

        // aapt resource value: 1
        public static int ColorStateListItem_android_alpha = 1;

        // aapt resource value: 0
        public static int ColorStateListItem_android_color = 0;

        // aapt resource value: 2
        public static int ColorStateListItem_android_lStar = 2;

        // aapt resource value: 4
        public static int ColorStateListItem_lStar = 4;

        // aapt resource value: 3
        public static int ColorStateListItem_alpha = 3;

        // aapt resource value: { 0x7f0301e2,0x7f0301e3,0x7f0301e4,0x7f0301e5,0x7f0301e6,0x7f0301e7,0x7f0301e8 }
        public static int[] FontFamily = { 0x7f0301e2, 0x7f0301e3, 0x7f0301e4, 0x7f0301e5, 0x7f0301e6, 0x7f0301e7, 0x7f0301e8 };

        // aapt resource value: 1
        public static int FontFamily_fontProviderCerts = 1;

        // aapt resource value: 2
        public static int FontFamily_fontProviderFetchStrategy = 2;

        // aapt resource value: 3
        public static int FontFamily_fontProviderFetchTimeout = 3;

        // aapt resource value: 4
        public static int FontFamily_fontProviderPackage = 4;

        // aapt resource value: 5
        public static int FontFamily_fontProviderQuery = 5;

        // aapt resource value: 6
        public static int FontFamily_fontProviderSystemFontFamily = 6;

        // aapt resource value: 0
        public static int FontFamily_fontProviderAuthority = 0;

        // aapt resource value: { 0x1010532,0x1010533,0x101053f,0x101056f,0x1010570,0x7f0301e0,0x7f0301e9,0x7f0301ea,0x7f0301eb,0x7f030464 }
        public static int[] FontFamilyFont = { 0x1010532, 0x1010533, 0x101053f, 0x101056f, 0x1010570, 0x7f0301e0, 0x7f0301e9, 0x7f0301ea, 0x7f0301eb, 0x7f030464 };

        // aapt resource value: 4
        public static int FontFamilyFont_android_fontVariationSettings = 4;

        // aapt resource value: 1
        public static int FontFamilyFont_android_fontWeight = 1;

        // aapt resource value: 0
        public static int FontFamilyFont_android_font = 0;

        // aapt resource value: 3
        public static int FontFamilyFont_android_ttcIndex = 3;

        // aapt resource value: 5
        public static int FontFamilyFont_font = 5;

        // aapt resource value: 8
        public static int FontFamilyFont_fontWeight = 8;

        // aapt resource value: 2
        public static int FontFamilyFont_android_fontStyle = 2;

        // aapt resource value: 9
        public static int FontFamilyFont_ttcIndex = 9;

        // aapt resource value: 6
        public static int FontFamilyFont_fontStyle = 6;

        // aapt resource value: 7
        public static int FontFamilyFont_fontVariationSettings = 7;

        // aapt resource value: { 0x1010003,0x10100d0,0x10100d1 }
        public static int[] Fragment = { 0x1010003, 0x10100d0, 0x10100d1 };

        // aapt resource value: 1
        public static int Fragment_android_id = 1;

        // aapt resource value: 0
        public static int Fragment_android_name = 0;

        // aapt resource value: 2
        public static int Fragment_android_tag = 2;

        // aapt resource value: { 0x1010003,0x10100d1 }
        public static int[] FragmentContainerView = { 0x1010003, 0x10100d1 };

        // aapt resource value: 1
        public static int FragmentContainerView_android_tag = 1;

        // aapt resource value: 0
        public static int FragmentContainerView_android_name = 0;

        // aapt resource value: { 0x101019d,0x101019e,0x10101a1,0x10101a2,0x10101a3,0x10101a4,0x1010201,0x101020b,0x1010510,0x1010511,0x1010512,0x1010513 }
        public static int[] GradientColor = { 0x101019d, 0x101019e, 0x10101a1, 0x10101a2, 0x10101a3, 0x10101a4, 0x1010201, 0x101020b, 0x1010510, 0x1010511, 0x1010512, 0x1010513 };

        // aapt resource value: 11
        public static int GradientColor_android_endY = 11;

        // aapt resource value: 4
        public static int GradientColor_android_centerY = 4;

        // aapt resource value: 1
        public static int GradientColor_android_endColor = 1;

        // aapt resource value: 7
        public static int GradientColor_android_centerColor = 7;

        // aapt resource value: 0
        public static int GradientColor_android_startColor = 0;

        // aapt resource value: 10
        public static int GradientColor_android_endX = 10;

        // aapt resource value: 8
        public static int GradientColor_android_startX = 8;

        // aapt resource value: 5
        public static int GradientColor_android_gradientRadius = 5;

        // aapt resource value: 9
        public static int GradientColor_android_startY = 9;

        // aapt resource value: 3
        public static int GradientColor_android_centerX = 3;

        // aapt resource value: 2
        public static int GradientColor_android_type = 2;

        // aapt resource value: 6
        public static int GradientColor_android_tileMode = 6;

        // aapt resource value: { 0x10101a5,0x1010514 }
        public static int[] GradientColorItem = { 0x10101a5, 0x1010514 };

        // aapt resource value: 1
        public static int GradientColorItem_android_offset = 1;

        // aapt resource value: 0
        public static int GradientColorItem_android_color = 0;
    }

}
