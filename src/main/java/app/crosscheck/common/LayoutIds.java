/*
 * Integer layout resource identifiers kept as constants; CalibrationActivity passes
 * activity_calibration to setContentView and then looks up that layout's views by id.
 */
package app.crosscheck.common;

public final class LayoutIds {
  public static final int activity_calibration = 2131361820;
  public static final int custom_dialog = 2131361824;
  public static final int notification_action = 2131361825;
  public static final int notification_action_tombstone = 2131361826;
  public static final int notification_template_custom_big = 2131361827;
  public static final int notification_template_icon_group = 2131361828;
  public static final int notification_template_part_chronometer = 2131361829;
  public static final int notification_template_part_time = 2131361830;
}
