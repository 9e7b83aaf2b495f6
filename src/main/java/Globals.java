/**
 * Two static fields shared program-wide: a language index and a loading label.
 */
public class Globals {
  static int language;
  static String loadingLabel;
}
