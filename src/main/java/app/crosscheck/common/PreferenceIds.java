/*
 * Holds one integer resource identifier, named preferences.
 */
package app.crosscheck.common;

public final class PreferenceIds {
  public static final int preferences = 2131755008;
}
