/*
 * Stand-in for the outside Arabic-script shaping helper (shaping.ShapingUtils). The platform's
 * text layout already joins Arabic-script letters, so the text is returned as it is.
 */
package shaping;

public class ShapingUtils {

    public static String shape(String text) {
        return text;
    }
}
