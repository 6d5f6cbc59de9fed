package com.lanretro.slic;

import java.util.logging.Level;

/**
 * A "VersionToken" contains a SLIC Version Token object.
 * <ul>
 * <li><code>major</code> contains the numeric MAJOR version.</li>
 * <li><code>minor</code> contains the numeric MINOR version.</li>
 * <li><code>label</code> contains the original key text (MAJOR,MINOR).</li>
 * </ul>
 */

final class VersionToken {

    /**
     * Construct a new SLIC Version Token object.
     * <p>
     * @param aVersion - Version string (or null).
     * @param aReporter - Logger (or null).
     * @throws SlicException - invalid aVersion parameter.
     */

    VersionToken(String aVersion, FileLogger aReporter) throws SlicException {
        boolean tValid = true;

        if (null == aVersion) {
            tValid = false;
        } else {
            int tMajor = 0;
            long tMinor = 0;
            int tIndex = aVersion.indexOf(',');
            if (-1 != tIndex) {
                try {
                    tMajor = Integer.parseInt(aVersion.substring(0, tIndex));
                    tMinor = Integer.parseInt(aVersion.substring(tIndex + 1));
                } catch (NumberFormatException aCaught) {
                    tValid = false;
                }
            } else {
                tValid = false;
            }
            tValid = (tValid) && (tMajor == 0 || tMajor == 1) && (tMinor >= 0);
            if (!tValid) {
                if (null != aReporter)
                    aReporter.logp(Level.INFO, toString(), pool[1], pool[0] + aVersion);
                throw new SlicException(SlicException.SLICSTATUS_CORRUPTLICENSE, pool[3] + aVersion);
            }
            this.label = aVersion;
            this.major = tMajor;
            this.minor = tMinor;
        }
        if ((!tValid) || (null == aVersion)) {
            if (null != aReporter)
                aReporter.logp(Level.INFO, toString(), pool[2], pool[5]);
            throw new SlicException(SlicException.SLICSTATUS_BADPARAM, pool[4]);
        }
    }

    public String toString() {

        return this.label;
    }

    final int getMajor() {

        return this.major;
    }

    final long getMinor() {

        return this.minor;
    }

    /**
     * Token label.
     */
    private String label;
    /**
     * Major Version.
     */
    private int major;
    /**
     * Minor Version.
     */
    private long minor;
    private static final String[] pool;
    static {
        // Decodes the string pool from two sources of length-prefixed chunks
        String[] strings = new String[6];
        int stringsIndex = 0;
        String source = "DC$\u000e\"tr-[7\u001d=tyc\r&\u0000%xx7\r\u000c[H \u001c'rxYB9\n \u000c[H \u001c'rxYB9\n ";
        int sourceLength = "DC$\u000e\"tr-[7\u001d=tyc\r&\u0000%xx7\r\u000c[H \u001c'rxYB9\n \u000c[H \u001c'rxYB9\n ".length();
        char chunkLength = '\u0017';
        int position = -1;
        int mode = -1;
        while (true) {
            position++;
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int charIndex = 0;
            // XOR each character with a rotating seven-value key
            do {
                int key;
                switch (charIndex % 7) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 111;
                    break;
                case 4:
                    key = 78;
                    break;
                case 5:
                    key = 29;
                    break;
                default:
                    key = 22;
                    break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ key);
                charIndex++;
            } while (charIndex < chars.length);
            strings[stringsIndex++] = new String(chars).intern();
            if ((position += chunkLength) < sourceLength) {
                chunkLength = source.charAt(position);
                continue;
            }
            if (mode != -1) {
                break;
            }
            source = "DC$\u000e\"tr-[7\u001d=tyc\r&\u0000%xx7\r\u0016CBr\u0019+oedB<O:r}hCr\u0008'ksc\u0016CBr\u0019+oedB<O:r}hCr\u0008'ksc";
            sourceLength = "DC$\u000e\"tr-[7\u001d=tyc\r&\u0000%xx7\r\u0016CBr\u0019+oedB<O:r}hCr\u0008'ksc\u0016CBr\u0019+oedB<O:r}hCr\u0008'ksc".length();
            chunkLength = '\u0017';
            position = -1;
            mode = 0;
        }
        pool = strings;
    }
}
