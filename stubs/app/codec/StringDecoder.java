/*
 * Stand-in for the app's hidden-string decoder. The real decoder and its table are not part of
 * this source, so no hidden text is recovered here: each id gives a token made from the id alone
 * ("s" and the id's digits), unique per id and safe as a Bundle key, a header name and a regex.
 */
package app.codec;

public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(long id) {
        return "s" + Math.abs(id);
    }

    public static String decodeString(long id) {
        return decode(id);
    }
}
