package ralleren.grenadelauncher;

public final class R {
    public static final class array {
        public static final int pref_list_display_tabs=0x7f070002;
        public static final int pref_list_layout=0x7f070000;
        public static final int pref_list_orientation=0x7f070004;
        public static final int pref_values_display_tabs=0x7f070003;
        public static final int pref_values_layout=0x7f070001;
        public static final int pref_values_orientation=0x7f070005;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int app_background=0x7f060000;
        public static final int app_font_color=0x7f060001;
        public static final int app_transparent=0x7f060002;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class id {
        public static final int appIcon=0x7f0a0009;
        public static final int appLabel=0x7f0a000a;
        public static final int background=0x7f0a0000;
        public static final int check_hidden=0x7f0a0008;
        public static final int check_uninstall=0x7f0a0005;
        public static final int gridView=0x7f0a000d;
        public static final int image_app_icon=0x7f0a0007;
        public static final int menu_add_shortcut=0x7f0a000e;
        public static final int menu_group_editor=0x7f0a000f;
        public static final int menu_launcher_settings=0x7f0a0012;
        public static final int menu_select_wallpaper=0x7f0a0011;
        public static final int menu_toggle_hidden=0x7f0a0010;
        public static final int pager=0x7f0a0001;
        public static final int pagerTabStrip=0x7f0a0002;
        public static final int spinner_app_group=0x7f0a0006;
        public static final int tableRow1=0x7f0a000b;
        public static final int tableRow2=0x7f0a000c;
        public static final int textView1=0x7f0a0003;
        public static final int text_app_label=0x7f0a0004;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int app_edit=0x7f030001;
        public static final int app_list=0x7f030002;
        public static final int app_tile=0x7f030003;
        public static final int pager_view=0x7f030004;
    }
    public static final class menu {
        public static final int menu_main=0x7f090000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int apply=0x7f050004;
        public static final int cancel=0x7f050005;
        public static final int dialog_title_app_hidden=0x7f050007;
        public static final int dialog_title_app_uninstall=0x7f050006;
        public static final int dialog_title_select_wallpaper=0x7f05000b;
        public static final int menu_add_folder=0x7f050008;
        public static final int menu_add_shortcut=0x7f050009;
        public static final int menu_group_editor=0x7f050002;
        public static final int menu_launcher_settings=0x7f050001;
        public static final int menu_select_wallpaper=0x7f05000a;
        public static final int menu_toggle_hidden=0x7f050003;
        public static final int pref_category_advanced=0x7f050013;
        public static final int pref_category_display=0x7f050011;
        public static final int pref_category_sensors=0x7f050012;
        public static final int pref_default_grid_height=0x7f05002a;
        public static final int pref_default_grid_width=0x7f050027;
        public static final int pref_default_icon_alpha=0x7f050021;
        public static final int pref_default_icon_size=0x7f05001e;
        public static final int pref_default_text_size=0x7f050024;
        public static final int pref_description_display_tabs=0x7f050030;
        public static final int pref_description_grid_height=0x7f050029;
        public static final int pref_description_grid_width=0x7f050026;
        public static final int pref_description_icon_alpha=0x7f050020;
        public static final int pref_description_icon_size=0x7f05001d;
        public static final int pref_description_layout=0x7f05002e;
        public static final int pref_description_lock_interface=0x7f050017;
        public static final int pref_description_notification_bar=0x7f050015;
        public static final int pref_description_orientation=0x7f050032;
        public static final int pref_description_proximity_lock=0x7f05002c;
        public static final int pref_description_restart_launcher=0x7f050019;
        public static final int pref_description_text_size=0x7f050023;
        public static final int pref_description_wipe_data=0x7f05001b;
        public static final int pref_screen_advanced=0x7f05000f;
        public static final int pref_screen_display=0x7f05000d;
        public static final int pref_screen_groups=0x7f050010;
        public static final int pref_screen_sensors=0x7f05000e;
        public static final int pref_title_display_tabs=0x7f05002f;
        public static final int pref_title_grid_height=0x7f050028;
        public static final int pref_title_grid_width=0x7f050025;
        public static final int pref_title_icon_alpha=0x7f05001f;
        public static final int pref_title_icon_size=0x7f05001c;
        public static final int pref_title_layout=0x7f05002d;
        public static final int pref_title_lock_interface=0x7f050016;
        public static final int pref_title_notification_bar=0x7f050014;
        public static final int pref_title_orientation=0x7f050031;
        public static final int pref_title_proximity_lock=0x7f05002b;
        public static final int pref_title_restart_launcher=0x7f050018;
        public static final int pref_title_text_size=0x7f050022;
        public static final int pref_title_wipe_data=0x7f05001a;
        public static final int title_activity_settings=0x7f05000c;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
