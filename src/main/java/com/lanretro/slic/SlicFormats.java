package com.lanretro.slic;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * This class manages date and string formatting for the SLIC package.
 */
class SlicFormats {

    // Constants
    /**
     * Token separator.
     */
    final static char LIST_SEPARATOR_CHAR = ':';
    /**
     * List separator.
     */
    final static char FIELD_SEPARATOR_CHAR = ',';
    /**
     * Segment first index.
     */
    final static int FIRST_INDEX = 0;
    /**
     * Segment second index.
     */
    final static int SECOND_INDEX = 1;
    /**
     * Zero value constant.
     */
    final static int ZERO_VALUE = 0;
    /**
     * No limit value.
     */
    final static long NO_LIMIT = Long.MAX_VALUE;
    // Formats
    /**
     * Primary date format.
     */
    final static SimpleDateFormat primaryDateFormat;
    /**
     * Secondary date format.
     */
    final static SimpleDateFormat secondaryDateFormat;
    /**
     * License file name suffix.
     */
    static String licenseFileSuffix;
    /**
     * Host id prefix.
     */
    static String hostIdPrefix;
    /**
     * Host id suffix.
     */
    static String hostIdSuffix;

    static {
        // Decodes the string pool from length-prefixed chunks
        String[] strings = new String[3];
        int stringsIndex = 0;
        String source = "\u000e\u001dZUc\u0003rZ\u0000G\u0004Y\u0008JO\u0013\u000e\u001dZUc\u0003rZ\u0000G\u000c\u0006\u0006\u0005\u001a\u0009\u0019_=";
        int sourceLength = "\u000e\u001dZUc\u0003rZ\u0000G\u0004Y\u0008JO\u0013\u000e\u001dZUc\u0003rZ\u0000G\u000c\u0006\u0006\u0005\u001a\u0009\u0019_=".length();
        char chunkLength = '\n';
        int position = -1;
        while (true) {
            position++;
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int charIndex = 0;
            // XOR each character with a rotating seven-value key
            do {
                int key;
                switch (charIndex % 7) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 44;
                    break;
                case 4:
                    key = 78;
                    break;
                case 5:
                    key = 78;
                    break;
                default:
                    key = 63;
                    break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ key);
                charIndex++;
            } while (charIndex < chars.length);
            strings[stringsIndex++] = new String(chars).intern();
            if ((position += chunkLength) >= sourceLength) {
                break;
            }
            chunkLength = source.charAt(position);
        }
        primaryDateFormat = new SimpleDateFormat(strings[2], Locale.ROOT);
        secondaryDateFormat = new SimpleDateFormat(strings[0], Locale.ROOT);
        licenseFileSuffix = strings[1];
        hostIdPrefix = "{";
        hostIdSuffix = "}";
    }
}
