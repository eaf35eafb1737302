package zennetro.windatopener;

public final class R {
    private R() {}

    public static final class anim {
        public static int backstack_in = 0x7f01000c;
        public static int backstack_out = 0x7f01000d;
        public static int blank = 0x7f01000e;
        public static int slide_in = 0x7f010025;
        public static int slide_out = 0x7f010026;
        private anim() {}
    }

    public static final class array {
        public static int desc = 0x7f030000;
        public static int names = 0x7f030001;
        public static int open_variants = 0x7f030002;
        private array() {}
    }

    public static final class color {
        public static int colorAccent = 0x7f060032;
        public static int colorPrimary = 0x7f060033;
        public static int colorPrimaryDark = 0x7f060034;
        public static int ic_launcher_background = 0x7f060070;
        private color() {}
    }

    public static final class drawable {
        public static int directory_icon = 0x7f08007e;
        public static int directory_up = 0x7f08007f;
        public static int file_icon = 0x7f080080;
        public static int ic_arrow_up_bold_circle = 0x7f080083;
        public static int ic_back = 0x7f080084;
        public static int ic_cropmypic = 0x7f080085;
        public static int ic_delete = 0x7f080086;
        public static int ic_file = 0x7f080087;
        public static int ic_file_vector = 0x7f080088;
        public static int ic_folder = 0x7f080089;
        public static int ic_folder_vector = 0x7f08008a;
        public static int ic_gz_xz = 0x7f08008b;
        public static int ic_launcher = 0x7f08008c;
        public static int ic_launcher_background = 0x7f08008d;
        public static int ic_launcher_foreground = 0x7f08008e;
        public static int ic_multisearch = 0x7f080093;
        public static int ic_open = 0x7f080094;
        public static int ic_watermark = 0x7f080095;
        private drawable() {}
    }

    public static final class id {
        public static int TextView01 = 0x7f09000a;
        public static int TextView02 = 0x7f09000b;
        public static int TextViewDate = 0x7f09000c;
        public static int action_open_storage = 0x7f09003d;
        public static int action_show_only = 0x7f09003e;
        public static int adView = 0x7f090042;
        public static int buttonOpen = 0x7f090054;
        public static int dialog_listview = 0x7f090079;
        public static int errorMessage = 0x7f090082;
        public static int fd_Icon1 = 0x7f090087;
        public static int fileManagerRecycler = 0x7f090088;
        public static int listViewExtracted = 0x7f0900ac;
        public static int mainButtonPerms = 0x7f0900ae;
        public static int mainContainer = 0x7f0900af;
        public static int mainItemDelete = 0x7f0900b0;
        public static int mainItemTitle = 0x7f0900b1;
        public static int mainOpenFAB = 0x7f0900b2;
        public static int mainRecycler = 0x7f0900b3;
        public static int messageText = 0x7f090153;
        public static int progressBar = 0x7f090186;
        public static int recycler = 0x7f09018a;
        public static int webView = 0x7f0901f5;
        private id() {}
    }

    public static final class layout {
        public static int activity_extract = 0x7f0c001c;
        public static int activity_main = 0x7f0c001d;
        public static int dialog_exit = 0x7f0c0031;
        public static int empty_file_error = 0x7f0c0032;
        public static int file_view = 0x7f0c0033;
        public static int fragment_filemanager = 0x7f0c0034;
        public static int fragment_main_item = 0x7f0c0035;
        public static int fragment_main_view = 0x7f0c0036;
        public static int fragment_open = 0x7f0c0037;
        public static int fragment_permission = 0x7f0c0038;
        public static int message_header = 0x7f0c005e;
        public static int open_as_text_fragment = 0x7f0c0081;
        public static int show_content_view = 0x7f0c0085;
        private layout() {}
    }

    public static final class menu {
        public static int main_menu = 0x7f0d0000;
        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;
        public static int ic_launcher_round = 0x7f0e0002;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f10001c;
        public static int attachments = 0x7f10001e;
        public static int browse_storage = 0x7f10001f;
        public static int cancel = 0x7f100023;
        public static int close = 0x7f100029;
        public static int dialogMessage = 0x7f10003e;
        public static int error_file_empty = 0x7f100050;
        public static int error_file_obtain = 0x7f100051;
        public static int error_file_open = 0x7f100052;
        public static int error_obtain = 0x7f100054;
        public static int error_obtain_file_path = 0x7f100055;
        public static int error_parsing = 0x7f100056;
        public static int error_storage = 0x7f100057;
        public static int exit = 0x7f100058;
        public static int file_size_tml = 0x7f10005f;
        public static int grant_permissions = 0x7f100060;
        public static int items_tmp = 0x7f100064;
        public static int later = 0x7f100065;
        public static int launche_once = 0x7f100066;
        public static int message = 0x7f100081;
        public static int no = 0x7f1000a8;
        public static int not_supp_file_format = 0x7f1000a9;
        public static int open_as_text = 0x7f1000b4;
        public static int open_using = 0x7f1000b5;
        public static int other_metod = 0x7f1000b6;
        public static int parent_dir = 0x7f1000b7;
        public static int perm_request = 0x7f1000bd;
        public static int show_only_dat = 0x7f1000c6;
        public static int yes = 0x7f1000c9;
        private string() {}
    }

    public static final class style {
        public static int AppTheme = 0x7f110009;
        public static int ProgressDialogStyle = 0x7f1100ff;
        private style() {}
    }

    public static final class xml {
        public static int provider_paths = 0x7f130001;
        private xml() {}
    }
}
