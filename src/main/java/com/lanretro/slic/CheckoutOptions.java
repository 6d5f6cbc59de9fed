package com.lanretro.slic;

/**
 * Object used to hold the options that are passed to a checkout
 * request in the <i>options</i> parameter.  The actual options are
 * maintained internally and can be retrieved with getOption().  The
 * values NONE, FLAG_1, FLAG_2, FLAG_4, FLAG_8, FLAG_16, FLAG_32 and
 * ALL can be used with the return value of getOption() in any
 * combination.
 */
public final class CheckoutOptions {

    /**
     * Value for CheckoutOptions.getOption() that indicates
     * there are no options.
     */
    static final int NONE = 0;
    static final int FLAG_1 = 1 << 0;
    static final int FLAG_2 = 1 << 1;
    static final int FLAG_4 = 1 << 2;
    static final int FLAG_8 = 1 << 3;
    static final int FLAG_16 = 1 << 4;
    static final int FLAG_32 = 1 << 5;

    static final int ALL = NONE | FLAG_1 | FLAG_2 | FLAG_4 | FLAG_8 | FLAG_16 | FLAG_32;

    private int options;

    /**
     * Creates a new
     * <code>CheckoutOptions</code> object.
     *
     * @param options an <code>int</code> value
     */
    CheckoutOptions(int options){
        this.options = options;
    }

    /**
     * Returns the options this object was created with.  Note that
     * there may be more than one option combined to form the returned
     * value.
     *
     * @return the options this object was created with
     */
    public int getOption() {
        return options;
    }

    /**
     * Returns a String description of one of several possible
     * values of the CheckoutOptions.getOption() method.
     * Values that are not recognized get a default description.
     *
     * @param option an <code>int</code> value that represents one of
     * several possible values of the CheckoutOptions.getOption()
     * method.
     *
     * @return a string description of the specified option
     */
    public String getOptionString(int option) {
        switch (option) {
            case NONE:
                return labels[3];
            case FLAG_1:
                return labels[5];
            case FLAG_2:
                return labels[8];
            case FLAG_4:
                return labels[1];
            case FLAG_8:
                return labels[6];
            case FLAG_16:
                return labels[2];
            case FLAG_32:
                return labels[4];
            case ALL:
                return labels[7];
        }
        return labels[0];
    }

    private final static String[] labels;
    // Decodes the label table: length-prefixed, XOR-masked parts in two blocks.
    static {
        String[] decoded = new String[9];
        int count = 0;
        String data = ")AO\r{\u0000\u0004\u00074@W\u00174\u001e\u000e\u0009/FC\ru\u0003\u001f.J\u00042@J\u0006\u0019:JE\u0017a\u0005\u000f|AE\u000eqW\u000b2K\u0004\u0013f\u0018\u001a9]P\u001a";
        int dataLength = data
                .length();
        int partLength = 7;
        int pos = -1;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 92;
                        break;
                    case 1:
                        mask = 47;
                        break;
                    case 2:
                        mask = 36;
                        break;
                    case 3:
                        mask = 99;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 119;
                        break;
                    default:
                        mask = 106;
                        break;
                }
                chars[n] = (char) (chars[n] ^ mask);
            }
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < dataLength) {
                partLength = data.charAt(pos);
            } else if (lastBlock) {
                break;
            } else {
                data = "9WT\nf\u000eJ=A@Cg\u0012\u000b(\\\u0007*JV\u0010}\u0018\u0004\u0003=CH\n/[E\u0011`W\u000e=[A";
                dataLength = data
                        .length();
                partLength = 16;
                pos = -1;
                lastBlock = true;
            }
        }
        labels = decoded;
    }
}
