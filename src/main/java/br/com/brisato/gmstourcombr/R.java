package br.com.brisato.gmstourcombr;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int colorAccent = 2131034158;
        public static int colorPrimary = 2131034159;
        public static int colorPrimaryDark = 2131034160;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher = 2131165311;
        public static int icone = 2131165318;
        public static int loading = 2131165319;
        public static int splash_screen = 2131165342;
    }

    public static final class id {
        private id() {}

        public static int dashboard = 2131230819;
        public static int loading = 2131230869;
    }

    public static final class layout {
        private layout() {}

        public static int dashboard = 2131427357;
        public static int splashscreen = 2131427410;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131689500;
        public static int app_server_url = 2131689501;
        public static int app_server_url_verifica_token = 2131689502;
        public static int arquivo_preferencia_key = 2131689504;
        public static int arquivo_preferencia_push_link = 2131689505;
        public static int arquivo_preferencia_token = 2131689506;
        public static int default_web_client_id = 2131689531;
        public static int dominio_com_http = 2131689532;
        public static int dominio_sem_http = 2131689533;
        public static int firebase_database_url = 2131689539;
        public static int gcm_defaultSenderId = 2131689540;
        public static int google_api_key = 2131689541;
        public static int google_app_id = 2131689542;
        public static int google_crash_reporting_api_key = 2131689543;
        public static int google_project_id = 2131689544;
        public static int google_storage_bucket = 2131689545;
        public static int id_agencia = 2131689548;
        public static int project_id = 2131689588;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131755016;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 2131886080;
    }
}
