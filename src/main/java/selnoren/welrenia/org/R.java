package selnoren.welrenia.org;

public final class R {
    public static final class xml {
        public static final int file_paths=0x7f040000;
    }
    public static final class style {
        public static final int GCAlert=0x7f090001;
        public static final int GCOverlay=0x7f090000;
    }
    public static final class string {
        public static final int achievement_first_play_service_auth=0x7f060005;
        public static final int achievement_hidden_achievement_example=0x7f060003;
        public static final int achievement_incremental_achievement_example=0x7f060004;
        public static final int achievement_score_submit=0x7f060006;
        public static final int achievement_simple_achievement_example=0x7f060002;
        public static final int app_id=0x7f060001;
        public static final int app_name=0x7f06000f;
        public static final int event_open_play_service_tab=0x7f060008;
        public static final int ga_trackingId=0x7f060000;
        public static final int leaderboard_best_scores=0x7f060007;
        public static final int ok_button=0x7f060010;
        public static final int quest_play_service_intro=0x7f060009;
        public static final int quest_rt=0x7f06000c;
        public static final int quest_rt2=0x7f06000d;
        public static final int quest_rt3=0x7f06000e;
        public static final int quest_t3=0x7f06000b;
        public static final int quest_test3=0x7f06000a;
    }
    public static final class raw {
        public static final int amazon_gc_prototype=0x7f050000;
    }
    public static final class layout {
        public static final int modal_overlay_container=0x7f030000;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f080000;
    }
    public static final class id {
        public static final int modal_overlay_container=0x7f0a0000;
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int gc_overlay_spinner=0x7f020001;
        public static final int rounded_corners=0x7f020002;
        public static final int spinner_1=0x7f020003;
        public static final int spinner_10=0x7f020004;
        public static final int spinner_11=0x7f020005;
        public static final int spinner_12=0x7f020006;
        public static final int spinner_2=0x7f020007;
        public static final int spinner_3=0x7f020008;
        public static final int spinner_4=0x7f020009;
        public static final int spinner_5=0x7f02000a;
        public static final int spinner_6=0x7f02000b;
        public static final int spinner_7=0x7f02000c;
        public static final int spinner_8=0x7f02000d;
        public static final int spinner_9=0x7f02000e;
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f070000;
        public static final int ga_reportUncaughtExceptions=0x7f070001;
    }
    public static final class attr {
    }
}
