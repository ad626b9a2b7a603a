package ir.renletix.test;

/**
 * Wrapper class for accessing indexed resources.
 */
public final class R {
  private R() {
  }

  /**
   * Wrapper class for indexed color resources.
   */
  public static final class color {
    private color() {
    }

    public static final int black = 0x7f050020;

    public static final int ic_launcher_background = 0x7f050037;

    public static final int purple_200 = 0x7f050050;

    public static final int purple_500 = 0x7f050051;

    public static final int purple_700 = 0x7f050052;

    public static final int teal_200 = 0x7f05005f;

    public static final int teal_700 = 0x7f050060;

    public static final int white = 0x7f050063;

  }

  /**
   * Wrapper class for indexed drawable resources.
   */
  public static final class drawable {
    private drawable() {
    }

    public static final int ic_launcher_foreground = 0x7f070054;

    public static final int logo = 0x7f070056;

  }

  /**
   * Wrapper class for indexed id resources.
   */
  public static final class id {
    private id() {
    }

    public static final int ShowError = 0x7f080006;

    public static final int entry = 0x7f080063;

    public static final int loading = 0x7f08007c;

    public static final int progressBar = 0x7f08008b;

    public static final int swiperefresh = 0x7f0800b2;

    public static final int swiperefresherror = 0x7f0800b3;

    public static final int webview = 0x7f0800d5;

  }

  /**
   * Wrapper class for indexed layout resources.
   */
  public static final class layout {
    private layout() {
    }

    public static final int activity_main = 0x7f0a001c;

  }

  /**
   * Wrapper class for indexed mipmap resources.
   */
  public static final class mipmap {
    private mipmap() {
    }

    public static final int ic_launcher = 0x7f0b0000;

    public static final int ic_launcher_foreground = 0x7f0b0001;

    public static final int ic_launcher_round = 0x7f0b0002;

  }

  /**
   * Wrapper class for indexed string resources.
   */
  public static final class string {
    private string() {
    }

    public static final int app_name = 0x7f0c0027;

  }

  /**
   * Wrapper class for indexed style resources.
   */
  public static final class style {
    private style() {
    }

    public static final int Theme_MainUdesign = 0x7f0d010d;

  }

  /**
   * Wrapper class for indexed xml resources.
   */
  public static final class xml {
    private xml() {
    }

    public static final int backup_rules = 0x7f0f0000;

    public static final int data_extraction_rules = 0x7f0f0001;

    public static final int network_security_config = 0x7f0f0004;

  }

}
