/*
 * Builds anchored java.util.regex patterns for checking text fields, hosts, IP addresses, net
 * masks, ports, MD5 hex strings and URLs. Private helpers compose regex source by grouping,
 * alternation and bounded repetition, and complete() compiles the result between start and end
 * anchors. Relaxed patterns only bound which characters appear and how many, while Strict ones
 * check structure such as octet ranges and label shapes.
 */
package org.zaltanor.core.util;

import java.util.regex.Pattern;

/**
 * Regular expression generator.
 */
public abstract class Regex {

    /**
     * When passed as max to occurs, any negative value leaves the upper bound open.
     */
    public static final int UNLIMITED = -1;
    
    private static final Pattern complete(final String sub) {
        return Pattern.compile("^" + sub + "$");
    }

    private static String or(final String lhs, final String rhs) {
        return "((" + lhs + ")|(" + rhs + "))";
    }

    private static String occurs(final String exp, final int min, final int max) {
        if (min < 0) {
            throw new IllegalArgumentException("Min must be a non negative integer");
        }
        // For example, \d with 0 and 5 gives (\d){0,5}, and with max -1 gives (\d){0,}.
        return "(" + exp + "){" + min + "," + (max < 0 ? "" : Integer.toString(max)) + "}";
    }

    /**
     * Relaxed regular expressions.
     */
    public static abstract class Relaxed {

        private static final String HOST_NAME;
        private static final String IP_ADDRESS;
        private static final String DOMAIN;

        static {
            // These patterns only limit the allowed characters and the length, with a minimum of
            // zero. So both the empty string and a value like 999.1 pass the address pattern.
            HOST_NAME = Regex.occurs("[\\p{Alnum}\\-]", 0, 63);
            IP_ADDRESS = Regex.occurs("[\\d\\.]", 0, 15);
            DOMAIN = Regex.occurs("[\\p{Alnum}\\-\\.]", 0, 128);
        }

        public static Pattern text(final int max) {
            if (max < 1) {
                throw new IllegalArgumentException("Length must be positive integer: " + max);
            }
            // DOTALL lets . match line terminators, so the bound counts every character.
            return Pattern.compile("^(.){0," + max + "}$", Pattern.DOTALL);
        }

        public static Pattern digits(final int max) {
            return Regex.complete(Regex.occurs("\\d", 0, max));
        }

        public static Pattern hex(final int max) {
            return Regex.complete(Regex.occurs("\\p{XDigit}", 0, max));
        }

        public static Pattern IP() {
            return Regex.complete(IP_ADDRESS);
        }

        public static Pattern netMask() {
            return IP();
        }

        public static Pattern hostName() {
            return Regex.complete(HOST_NAME);
        }

        public static Pattern domain() {
            return Regex.complete(DOMAIN);
        }

        public static Pattern host() {
            return Regex.complete(Regex.or(Regex.or(IP_ADDRESS, HOST_NAME), DOMAIN));
        }

        public static Pattern port() {
            return digits(5);
        }

        public static Pattern MD5() {
            return Regex.complete(Regex.occurs("\\p{XDigit}", 0, 32));
        }
    }

    /**
     * Strict regular expressions.
     */
    public static abstract class Strict {

        /**
         * Each octet alternative covers one range: \d{1,2} for 0 to 99, 1\d\d for 100 to 199,
         * 2[0-4]\d for 200 to 249 and 25[0-5] for 250 to 255. The value 256 fails because no
         * alternative matches all three digits.
         */
        private static final String IP = "(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\." + // 0-255
                "(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\." + // 0-255
                "(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\." + // 0-255
                "(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])"; // 0-255

        /**
         * A single letter, or a letter and an alphanumeric end with up to 61 letters, digits or
         * hyphens between, gives names of 1 to 63 characters; a-b matches and a- does not.
         */
        private static final String HOST_NAME = "\\p{Alpha}" + // starting with letter
                "([\\p{Alnum}\\-]{0,61}\\p{Alnum})?" + // anything in between
                "";

        /**
         * One or more labels, each followed by a dot, then a final label of 2 to 6 letters, so
         * a.bc matches and a bare label does not.
         */
        private static final String DOMAIN = "(\\p{Alnum}([\\p{Alnum}\\-]{0,61}\\p{Alnum})?\\.)+" +
                "\\p{Alpha}{2,6}" +
                "";

        private static final String HOST = Regex.or(Regex.or(DOMAIN, IP), HOST_NAME);

        private static final String PORT = "(\\d){1,5}";

        private interface URL {

            /**
             * One character or one escape, never an empty string, so repeating it cannot backtrack
             * over empty matches.
             */
            String UCHAR = "(?:" + "[\\w$\\-_\\.\\+\\!\\*'\\(\\)," + "]" + "|%\\p{XDigit}{2}" + ")";
            String HSEGMENT = occurs(Regex.or(UCHAR, "[;:&@= ]"), 0, UNLIMITED);

            String SEARCH = HSEGMENT;
            String USER = occurs(Regex.or(UCHAR, "[;?&=]?"), 1, UNLIMITED);
            String PASSWORD = USER;
            /**
             * Path segments are joined by single slashes and each segment may be empty, so a/b and
             * a//b both match.
             */
            String HPATH = HSEGMENT + occurs("/" + HSEGMENT, 0, UNLIMITED);
        }

        public static Pattern notEmpty() {
            return Regex.complete(".*\\p{Graph}.*");
        }

        public static Pattern text(final int min, final int max) {
            return Pattern.compile("^(.){" + min + "," + max + "}$", Pattern.DOTALL);
        }

        public static Pattern digits(final int min, final int max) {
            return Regex.complete(Regex.occurs("\\d", min, max));
        }

        public static Pattern hex(final int min, final int max) {
            return Regex.complete(Regex.occurs("\\p{XDigit}", min, max));
        }

        public static Pattern IP() {
            return Regex.complete(IP);
        }

        public static Pattern netMask() {
            final String binaryMasks =
                    "(0|128|192|224|240|248|252|254)(\\.0){3}" + // mask ends in the first octet
                            "|255\\.(0|128|192|224|240|248|252|254)(\\.0){2}" + // mask ends in the second octet
                            "|255\\.255\\.(0|128|192|224|240|248|252|254)\\.0" + // mask ends in the third octet
                            "|255(\\.255){2}\\.(0|128|192|224|240|248|252|254|255)"; // mask ends in the last octet

            return Regex.complete(binaryMasks);
        }

        public static Pattern hostName() {
            return Regex.complete(HOST_NAME);
        }

        public static Pattern domain() {
            return Regex.complete(DOMAIN);
        }

        public static Pattern host() {
            return Regex.complete(HOST);
        }

        public static Pattern port() {
            return Regex.complete(PORT);
        }

        /**
         * Exactly 32 hex digits, unlike the relaxed form that allows 0 to 32.
         */
        public static Pattern MD5() {
            return hex(32, 32);
        }


        public static Pattern URL(final String[] protocols) {
            // Protocol names are joined into nested alternations as raw regex text, unquoted. The
            // array needs at least one entry, since protocols[0] is read.
            String protocol = protocols[0];
            for (int i = 1; i < protocols.length; i++) {
                protocol = Regex.or(protocol, protocols[i]);
            }

            return Regex.complete(
                    protocol + "://" +
                            occurs(URL.USER + occurs(":" + URL.PASSWORD, 0, 1) + "@", 0, 1) + // http://[user:pass@]
                            HOST + occurs(":" + PORT, 0, 1) + // host[:port]
                            occurs("/" + URL.HPATH, 0, 1) + // [/hpath]
                            occurs("\\?" + URL.SEARCH, 0, UNLIMITED) // [?search]
            );
        }

    }

}
