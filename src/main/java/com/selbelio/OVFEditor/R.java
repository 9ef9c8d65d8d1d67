package com.selbelio.OVFEditor;

/** ビルド時にResourcesクラスから生成されたリソースID定義の補助クラス。 */
public final class R {
    private R() {}

    /** リソースID定義に分解されたdrawableリソース。 */
    public static final class drawable {
        private drawable() {}

        public static int ic_arrow_right = 2131230962;
        public static int ic_bell = 2131230963;
        public static int ic_book_open = 2131230964;
        public static int ic_check = 2131230971;
        public static int ic_chevron_down = 2131230972;
        public static int ic_chevron_right = 2131230973;
        public static int ic_download = 2131230976;
        public static int ic_expand = 2131230977;
        public static int ic_file_text = 2131230980;
        public static int ic_folder = 2131230981;
        public static int ic_gallery_vertical_end = 2131230982;
        public static int ic_gallery_vertical_end_filled = 2131230983;
        public static int ic_globe = 2131230984;
        public static int ic_hand = 2131230985;
        public static int ic_hard_drive = 2131230986;
        public static int ic_images = 2131230987;
        public static int ic_link = 2131230989;
        public static int ic_mail = 2131230993;
        public static int ic_play = 2131230999;
        public static int ic_plus = 2131231000;
        public static int ic_scissors = 2131231001;
        public static int ic_settings = 2131231003;
        public static int ic_settings_filled = 2131231004;
        public static int ic_share = 2131231005;
        public static int ic_sliders_horizontal = 2131231006;
        public static int ic_sparkle = 2131231007;
        public static int ic_sparkles = 2131231008;
        public static int ic_star = 2131231009;
        public static int ic_wifi_off = 2131231010;
        public static int launch_signature = 2131231012;
        public static int ovf_icon_background = 2131231087;
        public static int ovf_icon_foreground = 2131231088;
        public static int ovf_icon_inner_mask = 2131231089;
        public static int ovf_icon_monochrome = 2131231090;
        public static int ovf_splash_signature = 2131231091;
        public static int snapchat_app_icon = 2131231092;
        public static int studio_dunes = 2131231093;
        public static int wordmark_editor = 2131231201;
        public static int wordmark_editor_compact = 2131231202;
        public static int wordmark_ovf = 2131231203;
        public static int wordmark_ovf_compact = 2131231204;
        public static int ic_x_mark = 2131231205;
    }

    /** リソースID定義に分解されたraw resourceリソース。 */
    public static final class raw {
        private raw() {}

        public static int ovf_notification = 2131820595;
    }

    /** リソースID定義に分解されたfontリソース。 */
    public static final class font {
        private font() {}

        public static int manrope = 2131296256;
        public static int open_sans = 2131296257;
        public static int space_grotesk = 2131296258;
    }

    /** リソースID定義に分解されたplurals resourceリソース。 */
    public static final class plurals {
        private plurals() {}

        public static int delete_detail = 2131755008;
        public static int item_count = 2131755011;
        public static int items_added = 2131755012;
        public static int ordered_files = 2131755015;
        public static int save_items = 2131755016;
        public static int saved_files = 2131755017;
        public static int selected_count = 2131755018;
        public static int selection_count = 2131755019;
        public static int unavailable_count = 2131755020;
    }

    /** リソースID定義に分解されたarrayリソース。 */
    public static final class array {
        private array() {}

        public static int com_google_firebase_crashlytics_build_ids_arch = 2130903040;
        public static int com_google_firebase_crashlytics_build_ids_build_id = 2130903041;
        public static int com_google_firebase_crashlytics_build_ids_lib = 2130903042;
    }

    /** リソースID定義に分解されたstringリソース。 */
    public static final class string {
        private string() {}

        public static int action_continue = 2131886108;
        public static int ad_attribution = 2131886109;
        public static int ad_device = 2131886110;
        public static int ad_inspector = 2131886111;
        public static int ad_inventory_demo = 2131886112;
        public static int ad_inventory_mediation = 2131886113;
        public static int ad_privacy = 2131886114;
        public static int add = 2131886115;
        public static int add_library = 2131886116;
        public static int added_date = 2131886117;
        public static int admob_app_id = 2131886118;
        public static int app_name = 2131886122;
        public static int app_version = 2131886123;
        public static int artwork_motion = 2131886125;
        public static int artwork_perspective = 2131886126;
        public static int back = 2131886127;
        public static int cancel = 2131886140;
        public static int cancel_import = 2131886141;
        public static int checking_files = 2131886145;
        public static int choose_files = 2131886146;
        public static int choose_media = 2131886147;
        public static int choose_photos = 2131886148;
        public static int choose_picture_to_edit = 2131886149;
        public static int choose_picture_to_share = 2131886150;
        public static int choose_video_part = 2131886151;
        public static int clear_link = 2131886152;
        public static int close = 2131886154;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886158;
        public static int com_google_firebase_crashlytics_version_control_info = 2131886159;
        public static int connection_retry = 2131886178;
        public static int converting_video_percent = 2131886179;
        public static int couldnt_export = 2131886181;
        public static int couldnt_share = 2131886182;
        public static int crop_square = 2131886183;
        public static int delete = 2131886186;
        public static int delete_library = 2131886187;
        public static int delete_post = 2131886188;
        public static int delete_title = 2131886189;
        public static int deselect_all = 2131886190;
        public static int device_language = 2131886191;
        public static int diagnostics = 2131886192;
        public static int done = 2131886194;
        public static int download_progress = 2131886195;
        public static int downloading = 2131886196;
        public static int earlier_notifications = 2131886198;
        public static int edit_share = 2131886199;
        public static int error_generic = 2131886201;
        public static int error_library = 2131886203;
        public static int error_limit = 2131886204;
        public static int error_media = 2131886205;
        public static int error_missing = 2131886206;
        public static int error_permission = 2131886207;
        public static int error_share = 2131886208;
        public static int error_snapchat_media_limits = 2131886209;
        public static int error_storage = 2131886210;
        public static int error_title = 2131886211;
        public static int export_summary = 2131886264;
        public static int fcm_channel_id = 2131886271;
        public static int files = 2131886273;
        public static int find_media = 2131886274;
        public static int gcm_defaultSenderId = 2131886275;
        public static int get_pro = 2131886276;
        public static int google_api_key = 2131886277;
        public static int google_app_id = 2131886278;
        public static int google_crash_reporting_api_key = 2131886279;
        public static int google_storage_bucket = 2131886280;
        public static int group = 2131886281;
        public static int group_member_title = 2131886282;
        public static int home_description = 2131886284;
        public static int import_progress = 2131886286;
        public static int imported_media = 2131886287;
        public static int importing = 2131886288;
        public static int info = 2131886291;
        public static int info_pixels = 2131886292;
        public static int interrupted_operation = 2131886293;
        public static int item_name = 2131886294;
        public static int keep_open = 2131886296;
        public static int language = 2131886299;
        public static int language_automatic = 2131886300;
        public static int language_english_united_states = 2131886301;
        public static int language_hint = 2131886302;
        public static int legal = 2131886303;
        public static int library_add_media = 2131886304;
        public static int library_copy_detail = 2131886305;
        public static int library_device = 2131886306;
        public static int library_empty = 2131886307;
        public static int library_empty_detail = 2131886308;
        public static int library_local_notice = 2131886309;
        public static int library_member_details = 2131886310;
        public static int link_error = 2131886311;
        public static int linked_item = 2131886312;
        public static int loading_preview = 2131886313;
        public static int loading_preview_bytes = 2131886314;
        public static int looking_media = 2131886315;
        public static int media_link = 2131886428;
        public static int media_selected = 2131886429;
        public static int more_items = 2131886430;
        public static int more_sharing = 2131886431;
        public static int more_sharing_options = 2131886432;
        public static int name_updated = 2131886505;
        public static int nav_edit = 2131886509;
        public static int nav_library = 2131886510;
        public static int nav_save = 2131886513;
        public static int nav_settings = 2131886514;
        public static int new_link = 2131886516;
        public static int not_now = 2131886517;
        public static int notifications = 2131886519;
        public static int notifications_allowed = 2131886520;
        public static int notifications_off = 2131886521;
        public static int notifications_optional = 2131886522;
        public static int notifications_quiet = 2131886523;
        public static int notifications_undecided = 2131886524;
        public static int offline_message = 2131886525;
        public static int offline_title = 2131886526;
        public static int ok = 2131886527;
        public static int onboarding_back = 2131886528;
        public static int onboarding_edit = 2131886529;
        public static int onboarding_intro = 2131886530;
        public static int onboarding_language_hint = 2131886531;
        public static int onboarding_library = 2131886532;
        public static int onboarding_local = 2131886533;
        public static int onboarding_save = 2131886534;
        public static int onboarding_skip = 2131886535;
        public static int onboarding_start = 2131886536;
        public static int onboarding_tagline = 2131886537;
        public static int onboarding_welcome = 2131886538;
        public static int open_action = 2131886539;
        public static int open_google_play = 2131886540;
        public static int open_group = 2131886541;
        public static int open_settings = 2131886542;
        public static int opening_share = 2131886543;
        public static int paste = 2131886832;
        public static int paste_link = 2131886833;
        public static int photo = 2131886838;
        public static int photo_number = 2131886839;
        public static int photo_video = 2131886840;
        public static int photos = 2131886841;
        public static int preferences = 2131886842;
        public static int preparing_editor = 2131886843;
        public static int preparing_share = 2131886844;
        public static int preview = 2131886845;
        public static int preview_error = 2131886846;
        public static int preview_hint = 2131886847;
        public static int preview_linked_named_item = 2131886848;
        public static int preview_named_item = 2131886849;
        public static int preview_paused = 2131886850;
        public static int privacy_policy = 2131886853;
        public static int privacy_unavailable = 2131886854;
        public static int progress_pages = 2131886855;
        public static int project_id = 2131886856;
        public static int quality = 2131886857;
        public static int quality_option = 2131886858;
        public static int quick_guide = 2131886859;
        public static int quick_privacy = 2131886860;
        public static int quick_terms = 2131886861;
        public static int rate_app = 2131886864;
        public static int received_progress = 2131886865;
        public static int rename = 2131886866;
        public static int rename_detail = 2131886867;
        public static int retry = 2131886868;
        public static int retry_library = 2131886869;
        public static int retry_library_detail = 2131886870;
        public static int save_background = 2131886871;
        public static int save_choice = 2131886872;
        public static int save_device = 2131886873;
        public static int save_finding = 2131886874;
        public static int save_finishing = 2131886875;
        public static int save_group = 2131886876;
        public static int save_introduction = 2131886877;
        public static int save_ready = 2131886878;
        public static int save_stopped = 2131886879;
        public static int save_supported = 2131886880;
        public static int save_unidentified = 2131886881;
        public static int save_waiting = 2131886882;
        public static int saved_actions = 2131886883;
        public static int saved_library = 2131886884;
        public static int saved_photo = 2131886885;
        public static int saved_post = 2131886886;
        public static int saved_video = 2131886887;
        public static int select = 2131886892;
        public static int select_all = 2131886893;
        public static int select_item = 2131886894;
        public static int select_items_save = 2131886895;
        public static int separate_audio = 2131886897;
        public static int separate_overlay = 2131886898;
        public static int share = 2131886899;
        public static int share_app = 2131886900;
        public static int sharing_app_missing = 2131886901;
        public static int snap_client_id = 2131886905;
        public static int snap_video_part_limit = 2131886907;
        public static int snapchat_name = 2131886908;
        public static int stopped = 2131886913;
        public static int storage = 2131886914;
        public static int storage_available = 2131886915;
        public static int storage_clean = 2131886916;
        public static int storage_deleted = 2131886917;
        public static int storage_failed = 2131886918;
        public static int storage_foot = 2131886919;
        public static int storage_freed = 2131886920;
        public static int storage_kept = 2131886921;
        public static int storage_large = 2131886922;
        public static int storage_largest = 2131886923;
        public static int storage_none = 2131886924;
        public static int storage_partial = 2131886925;
        public static int storage_reclaim = 2131886926;
        public static int storage_temp = 2131886927;
        public static int storage_types = 2131886928;
        public static int storage_updating = 2131886929;
        public static int store_terms = 2131886930;
        public static int support = 2131886931;
        public static int support_copied = 2131886932;
        public static int support_copy = 2131886933;
        public static int support_email = 2131886934;
        public static int terms = 2131886938;
        public static int transfer_downloading = 2131886942;
        public static int transfer_received = 2131886943;
        public static int trim_manually = 2131886944;
        public static int unavailable = 2131887104;
        public static int update_action = 2131887105;
        public static int update_available = 2131887106;
        public static int update_available_version = 2131887107;
        public static int update_later = 2131887108;
        public static int update_required = 2131887109;
        public static int update_required_version = 2131887110;
        public static int video = 2131887111;
        public static int video_number = 2131887112;
        public static int video_part_number = 2131887113;
        public static int view_library = 2131887114;
        public static int action_failed = 2131887115;
        public static int beta = 2131887116;
        public static int edit = 2131887117;
        public static int failed = 2131887118;
        public static int get_sharing_app = 2131887119;
        public static int more = 2131887120;
        public static int open = 2131887121;
        public static int open_link_failed = 2131887122;
        public static int preparing = 2131887123;
        public static int privacy = 2131887124;
        public static int rename_name = 2131887125;
        public static int rename_save = 2131887126;
        public static int rename_title = 2131887127;
        public static int trim_share_manually = 2131887128;
        public static int update_open_store = 2131887129;
    }

    /** リソースID定義に分解されたxmlリソース。 */
    public static final class xml {
        private xml() {}

        public static int app_locales = 2132082688;
        public static int backup_rules = 2132082689;
        public static int data_extraction_rules = 2132082690;
        public static int media_paths = 2132082696;
    }

    /** リソースID定義に分解されたmipmapリソース。 */
    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;
    }

    /** リソースID定義に分解されたstyleリソース。 */
    public static final class style {
        private style() {}

        public static int Theme_OVFEditor = 2131952357;
        public static int Theme_OVFEditor_Starting = 2131952358;
    }
}
