package app.crosscheck.common;

/**
 * Hard-coded view ids looked up with findViewById. They must match the compiled resources.
 */
public final class ViewIds {
  public static final int distance1 = 2131230720;
  public static final int distance2 = 2131230721;
  public static final int distance3 = 2131230722;
  public static final int interpolationTable = 2131230723;
  public static final int name1 = 2131230724;
  public static final int name2 = 2131230725;
  public static final int name3 = 2131230726;
  public static final int pressure1 = 2131230727;
  public static final int pressure2 = 2131230728;
  public static final int pressure3 = 2131230729;
  public static final int statusText = 2131230730;
}
