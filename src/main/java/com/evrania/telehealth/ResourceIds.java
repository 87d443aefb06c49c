/*
 * Holds a fixed table of named integer constants, 442 in all, nested in one inner class so callers
 * write ResourceIds.Id.NAME. There are no methods, no mutable state and no call order; every
 * member is a compile-time constant that other code reads by name. The values form one unbroken
 * ascending run from 2131361792 to 2131362233. The names are listed in ascending character-code
 * order, so a name's position in the list and its value rise together. No two values are equal, so
 * any two names can be told apart by comparing their ints alone.
 */
package com.evrania.telehealth;

/**
 * Outer holder with no fields or methods of its own; it only scopes the nested class, and being
 * final it cannot be subclassed.
 */
public final class ResourceIds {

    /**
     * Static nested, so no outer instance is needed to reach its members. Each constant is public
     * static final with a literal initializer, which makes it a Java constant expression. The
     * compiler copies the number into every class that reads it, so a changed value here takes
     * effect there only after those classes are recompiled. The same property lets these names
     * serve as case labels in a switch on an int, and because no two values coincide such a switch
     * never gets duplicate labels.
     */
    public final static class Id {

        /**
         * The first six names are all uppercase and come before every lowercase name because
         * capital letters have lower character codes; they take 2131361792 through 2131361797.
         * Each value equals 2131361792 plus the constant's zero-based position in this list, e.g.
         * SYM at position 5 is 2131361797.
         */
        public final static int ALT = 2131361792;

        public final static int CTRL = 2131361793;

        public final static int FUNCTION = 2131361794;

        public final static int META = 2131361795;

        public final static int SHIFT = 2131361796;

        public final static int SYM = 2131361797;

        /**
         * Order is by character code, so the digit in action0 puts it ahead of action_bar, since
         * '0' is below '_'. At position 6 it gets 2131361792 + 6 = 2131361798, and the
         * action-prefixed run that follows ends with actions at 2131361816.
         */
        public final static int action0 = 2131361798;

        public final static int action_bar = 2131361799;

        public final static int action_bar_activity_content = 2131361800;

        public final static int action_bar_container = 2131361801;

        public final static int action_bar_root = 2131361802;

        public final static int action_bar_spinner = 2131361803;

        public final static int action_bar_subtitle = 2131361804;

        public final static int action_bar_title = 2131361805;

        public final static int action_container = 2131361806;

        public final static int action_context_bar = 2131361807;

        public final static int action_divider = 2131361808;

        public final static int action_image = 2131361809;

        public final static int action_menu_divider = 2131361810;

        public final static int action_menu_presenter = 2131361811;

        public final static int action_mode_bar = 2131361812;

        public final static int action_mode_bar_stub = 2131361813;

        public final static int action_mode_close_button = 2131361814;

        public final static int action_text = 2131361815;

        public final static int actions = 2131361816;

        /**
         * The activity_ prefix covers 26 consecutive constants, 2131361817 through 2131361842.
         * Inside it, activity_login_ (five names, 2131361819 to 2131361823), activity_register_
         * (nine names, 2131361825 to 2131361833) and activity_reset_ (six names, 2131361834 to
         * 2131361839) each form a contiguous block because names sharing a prefix sort together.
         */
        public final static int activity_chooser_view_content = 2131361817;

        public final static int activity_create_account = 2131361818;

        public final static int activity_login_email = 2131361819;

        public final static int activity_login_layout = 2131361820;

        public final static int activity_login_login_button = 2131361821;

        public final static int activity_login_password = 2131361822;

        public final static int activity_login_reset_button = 2131361823;

        public final static int activity_menu_recycler = 2131361824;

        public final static int activity_register_button = 2131361825;

        public final static int activity_register_confirm_password = 2131361826;

        public final static int activity_register_dob = 2131361827;

        public final static int activity_register_email = 2131361828;

        public final static int activity_register_first_name = 2131361829;

        public final static int activity_register_last_name = 2131361830;

        public final static int activity_register_password = 2131361831;

        public final static int activity_register_program = 2131361832;

        public final static int activity_register_timezone = 2131361833;

        public final static int activity_reset_alert = 2131361834;

        public final static int activity_reset_email = 2131361835;

        public final static int activity_reset_layout = 2131361836;

        public final static int activity_reset_login_button = 2131361837;

        public final static int activity_reset_pass_alert = 2131361838;

        public final static int activity_reset_reset_button = 2131361839;

        public final static int activity_user_image = 2131361840;

        public final static int activity_user_name = 2131361841;

        public final static int activity_video_option = 2131361842;

        /**
         * Short single-word names interleave with the prefixed ones purely by spelling: add at
         * 2131361843 sits between activity_video_option and adjust_height because "add" sorts
         * after "act" and before "adj".
         */
        public final static int add = 2131361843;

        public final static int adjust_height = 2131361844;

        public final static int adjust_width = 2131361845;

        public final static int alertTitle = 2131361846;

        public final static int all = 2131361847;

        public final static int always = 2131361848;

        public final static int app_header_menu = 2131361849;

        public final static int app_header_title = 2131361850;

        public final static int app_header_view = 2131361851;

        public final static int async = 2131361852;

        public final static int auto = 2131361853;

        public final static int balanced = 2131361854;

        public final static int barrier = 2131361855;

        public final static int beginning = 2131361856;

        public final static int blocking = 2131361857;

        public final static int bottom = 2131361858;

        /**
         * A capital letter sorts below an underscore, so bottomButtons (2131361859) lands between
         * bottom (2131361858) and bottom_sheet (2131361860); names that differ only at that point
         * are separate constants with adjacent values.
         */
        public final static int bottomButtons = 2131361859;

        public final static int bottom_sheet = 2131361860;

        public final static int buttonPanel = 2131361861;

        public final static int camera_view = 2131361862;

        public final static int cancel_action = 2131361863;

        /**
         * center (2131361864) precedes center_horizontal and center_vertical (2131361865,
         * 2131361866): the bare word comes first, and its extensions follow in letter order.
         */
        public final static int center = 2131361864;

        public final static int center_horizontal = 2131361865;

        public final static int center_vertical = 2131361866;

        public final static int chains = 2131361867;

        public final static int checkbox = 2131361868;

        public final static int chronometer = 2131361869;

        public final static int clickme = 2131361870;

        public final static int clip_horizontal = 2131361871;

        public final static int clip_vertical = 2131361872;

        public final static int collapseActionView = 2131361873;

        /**
         * Names sharing a suffix are not grouped. connectActionFab is 2131361874, while
         * localVideoActionFab, muteActionFab, switchCameraActionFab and volumeActionFab sit at
         * 2131362092, 2131362107, 2131362190 and 2131362229, so no single value range collects
         * them as one block.
         */
        public final static int connectActionFab = 2131361874;

        /**
         * container (2131361875) sorts before content (2131361876) on the fifth letter, 'a'
         * against 'e', and contentPanel follows content at 2131361877.
         */
        public final static int container = 2131361875;

        public final static int content = 2131361876;

        public final static int contentPanel = 2131361877;

        public final static int coordinator = 2131361878;

        public final static int crash_reporting_present = 2131361879;

        public final static int custom = 2131361880;

        public final static int customPanel = 2131361881;

        public final static int dark = 2131361882;

        public final static int decor_content_parent = 2131361883;

        public final static int default_activity_button = 2131361884;

        /**
         * The design_ names span five values, 2131361885 to 2131361889.
         */
        public final static int design_bottom_sheet = 2131361885;

        public final static int design_menu_item_action_area = 2131361886;

        public final static int design_menu_item_action_area_stub = 2131361887;

        public final static int design_menu_item_text = 2131361888;

        public final static int design_navigation_view = 2131361889;

        /**
         * The dialog_ prefix spans 25 values, 2131361890 through 2131361914. The dialog_session_
         * names inside it take the 15 values from 2131361899 to 2131361913, and each _layout
         * variant directly follows its base name, e.g. dialog_session_reason at 2131361909 then
         * dialog_session_reason_layout at 2131361910.
         */
        public final static int dialog_action_button = 2131361890;

        public final static int dialog_action_negative = 2131361891;

        public final static int dialog_action_positive = 2131361892;

        public final static int dialog_appointment_recycler = 2131361893;

        public final static int dialog_appointment_search = 2131361894;

        public final static int dialog_close_button = 2131361895;

        public final static int dialog_message = 2131361896;

        public final static int dialog_progress_bar = 2131361897;

        public final static int dialog_recycler = 2131361898;

        public final static int dialog_session_close = 2131361899;

        public final static int dialog_session_comment = 2131361900;

        public final static int dialog_session_date = 2131361901;

        public final static int dialog_session_desc = 2131361902;

        public final static int dialog_session_fever = 2131361903;

        public final static int dialog_session_length = 2131361904;

        public final static int dialog_session_nausea = 2131361905;

        public final static int dialog_session_provider_desc = 2131361906;

        public final static int dialog_session_provider_image = 2131361907;

        public final static int dialog_session_provider_name = 2131361908;

        public final static int dialog_session_reason = 2131361909;

        public final static int dialog_session_reason_layout = 2131361910;

        public final static int dialog_session_symptoms = 2131361911;

        public final static int dialog_session_symptoms_layout = 2131361912;

        public final static int dialog_session_time = 2131361913;

        public final static int dialog_title = 2131361914;

        public final static int dimensions = 2131361915;

        public final static int direct = 2131361916;

        public final static int disableHome = 2131361917;

        public final static int drawer_layout = 2131361918;

        public final static int edit_query = 2131361919;

        public final static int end = 2131361920;

        public final static int end_padder = 2131361921;

        public final static int enterAlways = 2131361922;

        public final static int enterAlwaysCollapsed = 2131361923;

        public final static int exitUntilCollapsed = 2131361924;

        /**
         * Underscore sorts below lowercase e, so expand_activities_button (2131361925) precedes
         * expanded_menu (2131361926), even though both names begin with the same six letters.
         */
        public final static int expand_activities_button = 2131361925;

        public final static int expanded_menu = 2131361926;

        /**
         * The fastscroll_ names occupy the four values 2131361927 to 2131361930.
         */
        public final static int fastscroll_bubble = 2131361927;

        public final static int fastscroll_handle = 2131361928;

        public final static int fastscroll_scrollbar = 2131361929;

        public final static int fastscroll_track = 2131361930;

        public final static int fill = 2131361931;

        public final static int fill_horizontal = 2131361932;

        public final static int fill_vertical = 2131361933;

        /**
         * The same rule applies here: fill_horizontal and fill_vertical (2131361932, 2131361933)
         * precede filled (2131361934) because '_' is below 'e'.
         */
        public final static int filled = 2131361934;

        public final static int fit = 2131361935;

        public final static int fixed = 2131361936;

        public final static int flash = 2131361937;

        public final static int forever = 2131361938;

        /**
         * The fragment_ prefix is the longest run, 84 constants from 2131361939 to 2131362022. Its
         * sub-blocks by second word include add_member (seven, 2131361939 to 2131361945),
         * appointment (13, 2131361946 to 2131361958), dashboard (eight, 2131361961 to 2131361968),
         * email (five), history (three), info (six), medical_access (three), profile (21) and
         * setting_user (seven).
         */
        public final static int fragment_add_member = 2131361939;

        public final static int fragment_add_member_cancel = 2131361940;

        public final static int fragment_add_member_choose = 2131361941;

        public final static int fragment_add_member_dob = 2131361942;

        public final static int fragment_add_member_name = 2131361943;

        public final static int fragment_add_member_relationship = 2131361944;

        public final static int fragment_add_member_title = 2131361945;

        public final static int fragment_appointment_access = 2131361946;

        public final static int fragment_appointment_book = 2131361947;

        public final static int fragment_appointment_cancel = 2131361948;

        public final static int fragment_appointment_comment = 2131361949;

        public final static int fragment_appointment_date = 2131361950;

        public final static int fragment_appointment_fever = 2131361951;

        public final static int fragment_appointment_length = 2131361952;

        public final static int fragment_appointment_nausea = 2131361953;

        public final static int fragment_appointment_provider = 2131361954;

        public final static int fragment_appointment_provider_image = 2131361955;

        public final static int fragment_appointment_provider_name = 2131361956;

        public final static int fragment_appointment_symptoms = 2131361957;

        public final static int fragment_appointment_time = 2131361958;

        /**
         * fragment_create_appointment and fragment_current_password are adjacent (2131361959,
         * 2131361960) only because "cr" sorts before "cu"; neighbouring values imply nothing more
         * than neighbouring spellings.
         */
        public final static int fragment_create_appointment = 2131361959;

        public final static int fragment_current_password = 2131361960;

        public final static int fragment_dashboard_swipe = 2131361961;

        public final static int fragment_dashboard_twilio_image = 2131361962;

        public final static int fragment_dashboard_twilio_join = 2131361963;

        public final static int fragment_dashboard_twilio_layout = 2131361964;

        public final static int fragment_dashboard_twilio_name = 2131361965;

        public final static int fragment_dashboard_twilio_timer = 2131361966;

        public final static int fragment_dashboard_twilio_title = 2131361967;

        public final static int fragment_dashboard_up_appointments_recycler = 2131361968;

        public final static int fragment_email_cancel = 2131361969;

        public final static int fragment_email_new = 2131361970;

        public final static int fragment_email_old = 2131361971;

        public final static int fragment_email_repeat = 2131361972;

        public final static int fragment_email_update = 2131361973;

        public final static int fragment_history_count = 2131361974;

        public final static int fragment_history_recycler = 2131361975;

        public final static int fragment_history_swipe = 2131361976;

        public final static int fragment_info_access = 2131361977;

        public final static int fragment_info_allergies = 2131361978;

        public final static int fragment_info_blood = 2131361979;

        public final static int fragment_info_cancel = 2131361980;

        public final static int fragment_info_conditions = 2131361981;

        public final static int fragment_info_update = 2131361982;

        public final static int fragment_medical_access_cancel = 2131361983;

        public final static int fragment_medical_access_recycler = 2131361984;

        public final static int fragment_medical_access_swiperef = 2131361985;

        public final static int fragment_new_password = 2131361986;

        public final static int fragment_password_cancel = 2131361987;

        public final static int fragment_password_update = 2131361988;

        /**
         * The fragment_profile_ block runs from 2131361989 to 2131362009, 21 values. Here
         * picture_edit directly follows picture (2131362003, 2131362004) because no other name
         * falls between them in character order.
         */
        public final static int fragment_profile_address1 = 2131361989;

        public final static int fragment_profile_address2 = 2131361990;

        public final static int fragment_profile_cancel = 2131361991;

        public final static int fragment_profile_change_email = 2131361992;

        public final static int fragment_profile_change_password = 2131361993;

        public final static int fragment_profile_city = 2131361994;

        public final static int fragment_profile_dob = 2131361995;

        public final static int fragment_profile_edit = 2131361996;

        public final static int fragment_profile_family_members = 2131361997;

        public final static int fragment_profile_first_name = 2131361998;

        public final static int fragment_profile_last_name = 2131361999;

        public final static int fragment_profile_medic_info = 2131362000;

        public final static int fragment_profile_mobile = 2131362001;

        public final static int fragment_profile_occupation = 2131362002;

        public final static int fragment_profile_picture = 2131362003;

        public final static int fragment_profile_picture_edit = 2131362004;

        public final static int fragment_profile_sex = 2131362005;

        public final static int fragment_profile_state = 2131362006;

        public final static int fragment_profile_time_zone = 2131362007;

        public final static int fragment_profile_update = 2131362008;

        public final static int fragment_profile_zip = 2131362009;

        public final static int fragment_repeat_password = 2131362010;

        public final static int fragment_setting_user_address1 = 2131362011;

        public final static int fragment_setting_user_address2 = 2131362012;

        public final static int fragment_setting_user_city = 2131362013;

        public final static int fragment_setting_user_email = 2131362014;

        public final static int fragment_setting_user_name = 2131362015;

        public final static int fragment_setting_user_phone = 2131362016;

        public final static int fragment_setting_user_picture = 2131362017;

        public final static int fragment_view_add_member = 2131362018;

        public final static int fragment_view_member_cancel = 2131362019;

        public final static int fragment_view_member_recycler = 2131362020;

        public final static int fragment_view_member_swiperef = 2131362021;

        public final static int fragment_view_no_data_layout = 2131362022;

        /**
         * frame_container takes 2131362023, the first value after the fragment_ run, because
         * "frag" sorts before "fram"; front follows at 2131362024.
         */
        public final static int frame_container = 2131362023;

        public final static int front = 2131362024;

        public final static int ghost_view = 2131362025;

        public final static int gone = 2131362026;

        /**
         * group_divider (2131362027) precedes groups (2131362028) because '_' is below 's'.
         */
        public final static int group_divider = 2131362027;

        public final static int groups = 2131362028;

        public final static int header = 2131362029;

        public final static int home = 2131362030;

        public final static int homeAsUp = 2131362031;

        public final static int icon = 2131362032;

        public final static int icon_frame = 2131362033;

        public final static int icon_group = 2131362034;

        public final static int icon_only = 2131362035;

        public final static int ifRoom = 2131362036;

        public final static int image = 2131362037;

        public final static int img_count = 2131362038;

        /**
         * The three infalte_dialog_ names, used as spelled, take 2131362039 to 2131362041. They
         * sit ahead of every inflate_ name because "infa" sorts before "infl", so a search for the
         * inflate_ prefix does not match them.
         */
        public final static int infalte_dialog_main_layout = 2131362039;

        public final static int infalte_dialog_patient_image = 2131362040;

        public final static int infalte_dialog_patient_name = 2131362041;

        /**
         * The inflate_ prefix covers 34 values, 2131362042 to 2131362075. It divides into access
         * (six, 2131362042 to 2131362047), appointment (six, 2131362048 to 2131362053), history
         * (eight, 2131362054 to 2131362061), member (six, 2131362062 to 2131362067), menu (three),
         * single_item_text, snackbar (three) and upcoming_main_layout.
         */
        public final static int inflate_access_cancel = 2131362042;

        public final static int inflate_access_end_date = 2131362043;

        public final static int inflate_access_provider_desc = 2131362044;

        public final static int inflate_access_provider_image = 2131362045;

        public final static int inflate_access_provider_name = 2131362046;

        public final static int inflate_access_start_date = 2131362047;

        public final static int inflate_appointment_cancel = 2131362048;

        public final static int inflate_appointment_date = 2131362049;

        public final static int inflate_appointment_provider_desc = 2131362050;

        public final static int inflate_appointment_provider_image = 2131362051;

        public final static int inflate_appointment_provider_name = 2131362052;

        public final static int inflate_appointment_time = 2131362053;

        public final static int inflate_history_date = 2131362054;

        public final static int inflate_history_desc = 2131362055;

        public final static int inflate_history_image = 2131362056;

        public final static int inflate_history_info = 2131362057;

        public final static int inflate_history_main_layout = 2131362058;

        public final static int inflate_history_name = 2131362059;

        public final static int inflate_history_status_dot = 2131362060;

        public final static int inflate_history_time = 2131362061;

        public final static int inflate_member_delete = 2131362062;

        public final static int inflate_member_dob = 2131362063;

        public final static int inflate_member_edit = 2131362064;

        public final static int inflate_member_image = 2131362065;

        public final static int inflate_member_name = 2131362066;

        public final static int inflate_member_relationship = 2131362067;

        public final static int inflate_menu_image = 2131362068;

        public final static int inflate_menu_name = 2131362069;

        public final static int inflate_menu_view = 2131362070;

        public final static int inflate_single_item_text = 2131362071;

        public final static int inflate_snackbar_image = 2131362072;

        public final static int inflate_snackbar_layout = 2131362073;

        public final static int inflate_snackbar_text = 2131362074;

        public final static int inflate_upcoming_main_layout = 2131362075;

        /**
         * info at 2131362076 directly follows the inflate_ run because "infl" sorts before "info".
         */
        public final static int info = 2131362076;

        public final static int instantRecyclerView = 2131362077;

        public final static int invisible = 2131362078;

        public final static int italic = 2131362079;

        public final static int item_touch_helper_previous_elevation = 2131362080;

        public final static int labeled = 2131362081;

        public final static int largeLabel = 2131362082;

        public final static int layout_nodata_image = 2131362083;

        public final static int layout_nodata_layout = 2131362084;

        public final static int layout_nodata_message = 2131362085;

        public final static int left = 2131362086;

        public final static int light = 2131362087;

        /**
         * line1 and line3 take adjacent values, 2131362088 and 2131362089; a value counts the
         * name's position in the list, not the digit inside the name.
         */
        public final static int line1 = 2131362088;

        public final static int line3 = 2131362089;

        /**
         * listMode (2131362090) comes before list_item (2131362091) because the capital M is below
         * '_'.
         */
        public final static int listMode = 2131362090;

        public final static int list_item = 2131362091;

        public final static int localVideoActionFab = 2131362092;

        public final static int mainFrameLayout = 2131362093;

        public final static int main_content = 2131362094;

        public final static int masked = 2131362095;

        public final static int media_actions = 2131362096;

        /**
         * The medical_info_ names take the four values 2131362097 to 2131362100.
         */
        public final static int medical_info_allergies = 2131362097;

        public final static int medical_info_blood = 2131362098;

        public final static int medical_info_conditions = 2131362099;

        public final static int medical_info_layout = 2131362100;

        public final static int message = 2131362101;

        public final static int middle = 2131362102;

        public final static int mini = 2131362103;

        /**
         * The mtrl_ names hold 2131362104 and 2131362105, between mini and multiply, because "mt"
         * falls between "mi" and "mu".
         */
        public final static int mtrl_child_content_container = 2131362104;

        public final static int mtrl_internal_children_alpha_tag = 2131362105;

        public final static int multiply = 2131362106;

        public final static int muteActionFab = 2131362107;

        public final static int nav_view = 2131362108;

        public final static int navigation_header_container = 2131362109;

        public final static int never = 2131362110;

        public final static int none = 2131362111;

        public final static int normal = 2131362112;

        /**
         * The notification_ names take 2131362113 to 2131362115;
         * notification_main_column_container follows notification_main_column because it is the
         * longer name with the same start.
         */
        public final static int notification_background = 2131362113;

        public final static int notification_main_column = 2131362114;

        public final static int notification_main_column_container = 2131362115;

        public final static int outline = 2131362116;

        public final static int packed = 2131362117;

        public final static int parallax = 2131362118;

        public final static int parent = 2131362119;

        public final static int parentPanel = 2131362120;

        public final static int parent_matrix = 2131362121;

        public final static int percent = 2131362122;

        public final static int pin = 2131362123;

        public final static int preview = 2131362124;

        public final static int primaryVideoView = 2131362125;

        public final static int progress_circular = 2131362126;

        public final static int progress_horizontal = 2131362127;

        public final static int radio = 2131362128;

        public final static int reconnectingProgressBar = 2131362129;

        /**
         * recyclerView (2131362130) and recycler_view (2131362131) are two separate constants with
         * different values, so a check against one never matches a value stored under the other.
         * The capital V again puts the camel-case form first.
         */
        public final static int recyclerView = 2131362130;

        public final static int recycler_view = 2131362131;

        public final static int relative_layout_container = 2131362132;

        public final static int right = 2131362133;

        public final static int right_icon = 2131362134;

        public final static int right_side = 2131362135;

        public final static int save_image_matrix = 2131362136;

        public final static int save_non_transition_alpha = 2131362137;

        public final static int save_scale_type = 2131362138;

        public final static int screen = 2131362139;

        /**
         * Within the scroll names the order is scroll, scrollIndicatorDown, scrollIndicatorUp,
         * scrollView, then scrollable, since capitals sort before lowercase a; their values run
         * from 2131362140 to 2131362144.
         */
        public final static int scroll = 2131362140;

        public final static int scrollIndicatorDown = 2131362141;

        public final static int scrollIndicatorUp = 2131362142;

        public final static int scrollView = 2131362143;

        public final static int scrollable = 2131362144;

        /**
         * The ten search_ names fill 2131362145 through 2131362154.
         */
        public final static int search_badge = 2131362145;

        public final static int search_bar = 2131362146;

        public final static int search_button = 2131362147;

        public final static int search_close_btn = 2131362148;

        public final static int search_edit_frame = 2131362149;

        public final static int search_go_btn = 2131362150;

        public final static int search_mag_icon = 2131362151;

        public final static int search_plate = 2131362152;

        public final static int search_src_text = 2131362153;

        public final static int search_voice_btn = 2131362154;

        public final static int seekbar = 2131362155;

        public final static int seekbar_value = 2131362156;

        public final static int select_dialog_listview = 2131362157;

        public final static int selected = 2131362158;

        /**
         * selection takes 2131362159 and its four underscore extensions follow at 2131362160 to
         * 2131362163. It comes after selected (2131362158) because 'e' sorts below 'i'.
         */
        public final static int selection = 2131362159;

        public final static int selection_back = 2131362160;

        public final static int selection_check = 2131362161;

        public final static int selection_count = 2131362162;

        public final static int selection_ok = 2131362163;

        public final static int sendButton = 2131362164;

        public final static int shortcut = 2131362165;

        public final static int showCustom = 2131362166;

        public final static int showHome = 2131362167;

        public final static int showTitle = 2131362168;

        public final static int smallLabel = 2131362169;

        public final static int snackbar_action = 2131362170;

        public final static int snackbar_text = 2131362171;

        public final static int snap = 2131362172;

        public final static int snapMargins = 2131362173;

        public final static int spacer = 2131362174;

        public final static int spinner = 2131362175;

        public final static int split_action_bar = 2131362176;

        public final static int spread = 2131362177;

        public final static int spread_inside = 2131362178;

        public final static int src_atop = 2131362179;

        public final static int src_in = 2131362180;

        public final static int src_over = 2131362181;

        public final static int standard = 2131362182;

        public final static int start = 2131362183;

        public final static int status = 2131362184;

        public final static int status_bar_bg = 2131362185;

        public final static int status_bar_latest_event_content = 2131362186;

        public final static int stretch = 2131362187;

        public final static int submenuarrow = 2131362188;

        public final static int submit_area = 2131362189;

        public final static int switchCameraActionFab = 2131362190;

        public final static int switchWidget = 2131362191;

        public final static int tabMode = 2131362192;

        /**
         * The tag_ names hold 2131362193 to 2131362195, and the transition_ names further on hold
         * 2131362215 to 2131362219.
         */
        public final static int tag_transition_group = 2131362193;

        public final static int tag_unhandled_key_event_manager = 2131362194;

        public final static int tag_unhandled_key_listeners = 2131362195;

        public final static int text = 2131362196;

        public final static int text2 = 2131362197;

        public final static int textSpacerNoButtons = 2131362198;

        public final static int textSpacerNoTitle = 2131362199;

        public final static int textStart = 2131362200;

        public final static int text_input_password_toggle = 2131362201;

        public final static int textinput_counter = 2131362202;

        public final static int textinput_error = 2131362203;

        public final static int textinput_helper_text = 2131362204;

        public final static int thumbnailVideoView = 2131362205;

        public final static int time = 2131362206;

        /**
         * title (2131362207) comes before titleDividerNoCustom and title_template (2131362208,
         * 2131362209). The pattern here is a name, then its capitalised extensions, then its
         * underscore extensions.
         */
        public final static int title = 2131362207;

        public final static int titleDividerNoCustom = 2131362208;

        public final static int title_template = 2131362209;

        public final static int top = 2131362210;

        public final static int topPanel = 2131362211;

        /**
         * topbar (2131362212) follows topPanel (2131362211) because the capital P sorts below
         * lowercase b.
         */
        public final static int topbar = 2131362212;

        public final static int touch_outside = 2131362213;

        public final static int track_name_text_view = 2131362214;

        public final static int transition_current_scene = 2131362215;

        public final static int transition_layout_save = 2131362216;

        public final static int transition_position = 2131362217;

        public final static int transition_scene_layoutid_cache = 2131362218;

        public final static int transition_transform = 2131362219;

        public final static int uniform = 2131362220;

        public final static int unlabeled = 2131362221;

        public final static int up = 2131362222;

        public final static int useLogo = 2131362223;

        /**
         * videoContainer, videoStatusTextView and video_texture_view take 2131362224 to
         * 2131362226, again with the camel-case forms first.
         */
        public final static int videoContainer = 2131362224;

        public final static int videoStatusTextView = 2131362225;

        public final static int video_texture_view = 2131362226;

        public final static int view_offset_helper = 2131362227;

        public final static int visible = 2131362228;

        public final static int volumeActionFab = 2131362229;

        public final static int wide = 2131362230;

        public final static int withText = 2131362231;

        public final static int wrap = 2131362232;

        /**
         * This is the last constant, at 2131362233, which is 441 above the first, so the run holds
         * 442 values. It is 16121414 below Integer.MAX_VALUE, so every value here is a positive
         * int.
         */
        public final static int wrap_content = 2131362233;
    }
}
