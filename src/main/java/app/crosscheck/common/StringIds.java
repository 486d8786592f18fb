/*
 * Integer string resource identifiers. CalibrationActivity passes them either to showStatus, which
 * sets them on a TextView, or to getString to build toast text.
 */
package app.crosscheck.common;

public final class StringIds {

  public static final int app_name = 2131558428;

  /**
   * Title of the launcher's menu item that opens CalibrationActivity.
   */
  public static final int calibrate = 2131558429;

  /**
   * Toast text shown when the calibration worker throws an exception.
   */
  public static final int calibration_failed = 2131558431;

  public static final int calibration_explanation = 2131558430;

  public static final int cancel_button_text = 2131558432;

  public static final int common_google_play_services_enable_button = 2131558433;

  public static final int common_google_play_services_enable_text = 2131558434;

  public static final int common_google_play_services_enable_title = 2131558435;

  public static final int common_google_play_services_install_button = 2131558436;

  public static final int common_google_play_services_install_text = 2131558437;

  public static final int common_google_play_services_install_title = 2131558438;

  public static final int common_google_play_services_notification_channel_name = 2131558439;

  public static final int common_google_play_services_notification_ticker = 2131558440;

  public static final int common_google_play_services_unknown_issue = 2131558441;

  public static final int common_google_play_services_unsupported_text = 2131558442;

  public static final int common_google_play_services_update_button = 2131558443;

  public static final int common_google_play_services_update_text = 2131558444;

  public static final int common_google_play_services_update_title = 2131558445;

  public static final int common_google_play_services_updating_text = 2131558446;

  public static final int common_google_play_services_wear_update_text = 2131558447;

  public static final int common_open_on_phone = 2131558448;

  public static final int common_signin_button_text = 2131558449;

  public static final int common_signin_button_text_long = 2131558450;

  public static final int header_distance = 2131558452;

  public static final int header_name = 2131558453;

  public static final int header_pressure = 2131558454;

  public static final int hectoPascal = 2131558455;

  public static final int inches_mercury = 2131558456;

  /**
   * Shown when the first anchor station is reported, replacing the previous status.
   */
  public static final int interpolating_pressure = 2131558457;

  /**
   * The first status the calibration worker shows, while the station file loads;
   * waiting_for_location and sorting_metar_stations follow, in that order.
   */
  public static final int loading_stations_text = 2131558459;

  public static final int menu_settings = 2131558461;

  /**
   * Toast text shown when the locator returns no report.
   */
  public static final int no_pressure_found = 2131558462;

  public static final int preference_title = 2131558471;

  /**
   * Start of the success toast, followed by a space, the formatted pressure and either hectoPascal
   * or inches_mercury.
   */
  public static final int pressure_success = 2131558472;

  public static final int sorting_metar_stations = 2131558482;

  public static final int status_bar_notification_info_overflow = 2131558483;

  public static final int use_feet_for_altitude = 2131558484;

  public static final int use_inhg_for_reference = 2131558485;

  public static final int waiting_for_location = 2131558486;
}
