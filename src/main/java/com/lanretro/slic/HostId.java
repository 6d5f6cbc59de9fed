package com.lanretro.slic;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Identifier which associates a license with a host.  It is built
 * from a string that holds a numeric host id type and the host
 * identifier itself, separated by a colon and enclosed in a prefix
 * and a suffix.
 *
 * @see HostIdType
 */
public class HostId {
    private String value;
    private HostIdType type;
    private String hostId;
    private final static String[] labels;

    final static String toHex(byte buf[]) {
        if (null == buf || 0 >= buf.length)
            return null;
        String[] digits = new String[16];
        digits[0] = "0";
        digits[1] = "1";
        digits[2] = "2";
        digits[3] = "3";
        digits[4] = "4";
        digits[5] = "5";
        digits[6] = "6";
        digits[7] = "7";
        digits[8] = "8";
        digits[9] = "9";
        digits[10] = "a";
        digits[11] = "b";
        digits[12] = "c";
        digits[13] = "d";
        digits[14] = "e";
        digits[15] = "f";
        StringBuffer sb = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            sb.append(digits[(buf[i] & (byte) 0xF0) >>> 4 & 0x0F]);
            sb.append(digits[buf[i] & 0x0F]);
        }
        return new String(sb);
    }

    final static String getFallbackId() {
        return labels[5];
    }

    final static String getLocalAddress(FileLogger logger)
            throws UnknownHostException, SocketException {
        return getMacAddress(logger)[0];
    }

    static final String[] getMacAddress(FileLogger logger)
            throws java.net.UnknownHostException, java.net.SocketException {

        // Get the InetAddress of the local host:
        InetAddress localhost = InetAddress.getLocalHost();

        // Get a List of all non-loopback addresses of the network interfaces on the host:
        Vector addresses_v = new Vector();
        for (Enumeration nwinterfaces_enum = NetworkInterface.getNetworkInterfaces();
             nwinterfaces_enum.hasMoreElements(); ) {
            NetworkInterface nwinterface = (NetworkInterface) nwinterfaces_enum.nextElement();
            for (Enumeration addresses_enum = nwinterface.getInetAddresses();
                 addresses_enum.hasMoreElements(); ) {
                InetAddress address = (InetAddress) addresses_enum.nextElement();
                if (!address.isLoopbackAddress()) {
                    addresses_v.addElement(address);
                }
            }
        }
        InetAddress addresses[] = new InetAddress[addresses_v.size()];
        int ii = 0;
        for (Enumeration addresses_enum = addresses_v.elements();
             addresses_enum.hasMoreElements(); ) {

            addresses[ii++] = (InetAddress) addresses_enum.nextElement();
        }

        // For each address, get the MAC address of its interface:
        String[] macAddress = new String[addresses.length];
        int j = 0;
        for (int i = 0; i < addresses.length; i++) {

            // Get the MAC address of the current address:
            String mac_s = toHex(NetworkInterface.getByInetAddress(addresses[i]).getHardwareAddress());

            // Add the MAC address to the array to be returned if there is one:
            if (null != mac_s && 0 < mac_s.length()) {
                macAddress[j++] = mac_s;
            }
        }
        if (0 == j)
            throw new UnknownHostException((labels[3] + (localhost.getHostName())));

        return macAddress;
    }

    /**
     * API for retrieving the IP address for localhost.
     *
     * @return The IP for localhost.
     * @exception UnknownHostException If unable to retrieving the IP address
     * of localhost.
     */
    final static String getLocalHostAddress(FileLogger logger)
            throws UnknownHostException {

        // Get the InetAddress of the local host:
        InetAddress localhost = InetAddress.getLocalHost();

        // Get the IP address:
        InetAddress[] ips = InetAddress.getAllByName(localhost.getHostName());
        for (int i = 0; i < ips.length; i++) {
            String j = (ips[i]).getHostAddress();
            if (null != j && 0 != j.length()) {
                return j;
            }

        }
        throw new UnknownHostException((labels[4] + (localhost.getHostName())));
    }

    HostId(String value, FileLogger logger)
            throws SlicException {
        int typeValue = 0;
        String uuid = null;
        if (null == value) {
            if (null != logger) {
                logger.logp(Level.INFO, toString(), labels[6], labels[2]);
            }
            throw new SlicException(SlicException.SLICSTATUS_BADPARAM, labels[0]);
        }
        int i = value.indexOf(':');
        boolean valid;
        if (-1 != i
                && value.startsWith(SlicFormats.hostIdPrefix)
                && value.endsWith(SlicFormats.hostIdSuffix)) {
            try {
                typeValue = Integer.parseInt(value.substring(1, i));
                uuid = value.substring(i + 1, value.length() - 1);
                valid = HostIdType.isValid(typeValue, uuid);
            } catch (NumberFormatException e) {
                valid = false;
            }
        } else {
            valid = false;
        }
        if (!valid) {
            // A malformed host id is only logged; the fields stay unset.
            if (null != logger) {
                logger.logp(Level.INFO, toString(), labels[7], labels[1] + value);
            }
            return;
        }
        this.value = value;
        type = HostIdType.fromValue(typeValue);
        hostId = uuid;
    }

    /**
     * Get a string representation of this object.
     * <dl><dt>
     * Returns:
     * <dd>
     * The host id string this object was created from.
     * </dl>
     */
    public String toString() {
        return value;
    }

    /**
     * The type of this host identifier.
     * <dl><dt>
     * Returns:
     * <dd>
     * The type of this host identifier.
     * </dl>
     *
     * @see HostIdType
     */
    public HostIdType getType() {
        return type;
    }

    /**
     * The unique host identification itself.
     * <dl><dt>
     * Returns:
     * <dd>
     * The unique host identification itself.
     * </dl>
     */
    public String getHostId() {
        return hostId;
    }

    // Decodes the label table: length-prefixed, XOR-masked parts in two blocks.
    static {
        String[] decoded = new String[8];
        int count = 0;
        String data = "6~ \u007fj\\\u0014^x +$@\u001c\u0012\u00117\u007f%j&\\\u0014^y<x>\u0015\u0019\u001a+s\u000f6~ \u007fj\\\u0014^x +$@\u001c\u0012\u001e0~sF\u000bvP\u001fu7y/F\u0003^w<~$QP\u0018~!+\"Z\u0003\n1";
        int dataLength = data
                .length();
        int partLength = 15;
        int pos = -1;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 126;
                        break;
                    case 1:
                        mask = 17;
                        break;
                    case 2:
                        mask = 83;
                        break;
                    case 3:
                        mask = 11;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 53;
                        break;
                    default:
                        mask = 112;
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
                data = "0~sB\u001a\u0015\u0011\u001au!n9FP\u0018~&e.\u0015\u0016\u0011csc%F\u0004^\u0004\u0010~=n\u00066~ \u007f\u0003Q\u00066~ \u007f\u0003Q";
                dataLength = data.length();
                partLength = 29;
                pos = -1;
                lastBlock = true;
            }
        }
        labels = decoded;
    }
}
