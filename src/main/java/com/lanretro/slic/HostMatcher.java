package com.lanretro.slic;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Determine if a HostId matches a given machine.
 */
final class HostMatcher
{
    private HostMatcher()
    {
    }

    /**
     * Check if an IP address, or an address given with a subnet mask, matches the local host.
     * @param hostId The host name of host config
     * @return true if the hostId is the local host.
     */
    private static boolean isLocalHost(final String hostId, final FileLogger log)
    {
        boolean ret = false;

        if (hostId == null)
        {
            if (log != null)
            {
                log.logp(Level.SEVERE, sourceName(), strings[12], strings[3]);
            }
            return false;
        }

        // Collect the IP addresses of the local host.
        try
        {
            final Vector<InetAddress> ipAddresses = new Vector<InetAddress>();
            final Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
            while (enumeration.hasMoreElements())
            {
                final Enumeration<InetAddress> list = enumeration.nextElement().
                        getInetAddresses();
                while (list.hasMoreElements())
                {
                    final InetAddress nextElement = list.nextElement();
                    // Add the IP address if it is not a loop back address
                    // and its text passes the filter
                    final boolean isLoopbackAddress = nextElement.isLoopbackAddress();
                    if (!isLoopbackAddress && !nextElement.getHostAddress().contains(":"))
                    {
                        ipAddresses.addElement(nextElement);
                    }
                }
            }

            // Go through the IP address list to see if there is a match
            final InetAddress ipAddressList[] = new InetAddress[ipAddresses.size()];
            int i = 0;
            for (final Enumeration e = ipAddresses.elements(); e.hasMoreElements();)
            {
                ipAddressList[i++] = (InetAddress) e.nextElement();
            }

            // Detect if hostId is given with a subnet mask
            // i.e. 10.231.18.186/16
            int i1 = hostId.indexOf('/');

            // Iterate through all IP address
            for (int j = 0; j < ipAddressList.length; j++)
            {
                if (i1 != -1)
                {
                    // test if host id is on the same subnet as local host
                    String mask = hostId.substring(i1 + 1);
                    String ip = hostId.substring(0, i1);
                    String binaryMask = toPaddedBits(mask);
                    String binarySubnetLocalhost = ipToBinary(ip);
                    String binarySubnetYourCurrentnet = ipToBinary(ipAddressList[j].getHostAddress());
                    ret = sameNetwork(binarySubnetYourCurrentnet, binarySubnetLocalhost, binaryMask);
                }
                else
                {
                    ret = hostId.equals(ipAddressList[j].getHostAddress());
                }
                // Stop at the first match
                if (ret)
                {
                    break;
                }
            }
        }
        catch (SocketException ex)
        {
            log.logp(Level.SEVERE, sourceName(), strings[1], strings[4] + ex.toString());
        }
        return ret;
    }

    /**
     * Convert an IP address string to its binary representation,
     * each part padded to eight characters.
     *
     * @param ipString  the IP address of Host string
     * @return binary representation of IP address string
     */
    static private String ipToBinary(final String ipString)
    {
        final String[] parsed = ipString.split(strings[8]);
        StringBuffer binaryValue = new StringBuffer(padToByte(Integer.toBinaryString(Integer.parseInt(parsed[0]))));
        for (int j = 1; j < parsed.length; j++)
        {
            binaryValue = binaryValue.append(padToByte(Integer.toBinaryString(Integer.parseInt(parsed[j]))));
        }
        return binaryValue.toString();
    }

    /**
     * Pad a binary string up to eight characters.
     *
     * @param input  binary representation of a particular section of a ip address string
     * @return  a padded bit representation
     */
    static private String padToByte(String input)
    {
        String ret = input;
        while (ret.length() < 8)
        {
            ret = "0".concat(ret);
        }
        return ret;
    }

    /**
     * Take a subnet mask, given either as a prefix length or as a list of parts,
     * and convert it to its binary representation.
     *
     * @param subnetMaskString string containing host mask
     * @return binary representation of string
     */
    static private String toPaddedBits(final String subnetMaskString)
    {
        final StringBuffer subnetMask = new StringBuffer();
        int i = 0;
        final String[] parsed = subnetMaskString.split(strings[11]);
        if (parsed.length <= 1)
        {
            // A single number is taken as a prefix length
            final int cidr = Integer.parseInt(subnetMaskString);
            for (i = 0; i < cidr; i++)
            {
                subnetMask.append("1");
            }
            // Pad up to 32 characters
            while (subnetMask.length() < 32)
            {
                subnetMask.append("0");
            }
            return subnetMask.toString();
        }
        else
        {
            // Convert each part to its padded bits
            i = 1;
            subnetMask.append(padToByte(Integer.toBinaryString(Integer.parseInt(parsed[0]))));
        }
        for (; i < parsed.length; i++)
        {
            subnetMask.append(padToByte(Integer.toBinaryString(Integer.parseInt(parsed[i]))));
        }
        return subnetMask.toString();
    }

    /**
     * Screen one dot dec string.
     *
     * @param localhost  binary representation of local host
     * @param yourCurrentnet binary represenation of 'your-current net'
     * @param mask binary representation of mask
     * @return true if IP address is local host network, false if not.
     */
    static private boolean sameNetwork(final String localhost, final String yourCurrentnet, final String mask)
    {
        return applyMask(localhost, mask).equals(applyMask(yourCurrentnet, mask));
    }

    /**
     * Apply a mask to a binary string.
     *
     * @param ip the binary representation of IP address
     * @param mask the binary representation of subnet mask
     * @return the masked representation
     */
    static private String applyMask(final String ip, final String mask)
    {
        // For each bit in the mask, choose the output by the ip bit and the mask bit.
        final char[] ipBits =
                ip.toCharArray();
        final char[] maskBits =
                mask.toCharArray();
        final StringBuffer applied =
                new StringBuffer();
        for (int i = 0; (i < maskBits.length) && (i < ipBits.length); ++i)
        {
            if (maskBits[i] == '1')
            {
                if (ipBits[i] == '1')
                {
                    applied.append("1");
                }
                else
                {
                    applied.append("0");
                }
            }
            else
            {
                applied.append("0");
            }
        }
        return applied.toString();
    }

    /**
     * Check if an MAC address string matches the local host.
     * @param macAddress a String assumed to be a mac address
     * @return true if the macAddress is the local host.
     */
    private static boolean isLocalHostName(final String macAddress, final FileLogger log)
    {
        boolean ret = false;

        // Check against the MAC address list of the local host.
        try
        {
            final String[] addresses = HostId.getMacAddress(log);
            for (int i = 0; i < addresses.length; i++)
            {
                // MAC address is assumed to be case insensitive
                if (macAddress.equalsIgnoreCase(addresses[i]))
                {
                    ret = true;
                    break;
                }
            }
        }
        catch (UnknownHostException ex)
        {
            log.logp(Level.SEVERE, sourceName(), strings[2], strings[9] + ex.toString());
        }
        catch (SocketException ex)
        {
            log.logp(Level.SEVERE, sourceName(), strings[5], strings[7] + ex.toString());
        }
        return ret;
    }

    static final boolean matchesHost(final HostId hostId, final FileLogger log)
    {
        boolean ret = false;

        if (hostId != null)
        {
            switch (hostId.getType().getValue())
            {
                case 1:
                    ret = isLocalHostName(hostId.getHostId(), log);
                    break;
                case 2:
                    ret = isLocalHost(hostId.getHostId(), log);
                    break;
                default:
                    break;
            }
        }
        else
        {
            if (log != null)
            {
                log.logp(Level.SEVERE, sourceName(), strings[6], strings[10]);
            }
        }

        return ret;
    }

    private static final String sourceName()
    {
        return strings[0];
    }

    private static final String[] strings;

    static
    {
        // The string table is stored scrambled in blocks of length-prefixed
        // entries; the first entry's length of each block is given separately.
        final String[] table = new String[13];
        int count = 0;
        final String[] blocks = { "%2,_gnr485\u0003d!o*4\"_C`o2\u0010 \u0005hgy4\u000b/.\r\u001ehnp\u000e22\u0005\u000f/.\r\u001ehnp\u000e22\u0005Enq#\u0016\u00082a8[/}\"93\u0014x|<22a\u0012cj\u007f-$\u0005</\u001fd{<*42\u0005+{t#}/\u0014\u007fxs46a\u0018e{y4; \u0012n|&f\u000f/.\r\u001ehnp\u000e22\u0005Enq#\u000b+<5\u0012cjo\u000e22\u0005", "\u0005</\u001fd{<48 \u0015+{t#}\u000c0H/}\"93\u0014x|y5ga\u0002\u001as\u001f\u0005</\u001fd{<482\u001egyyf))\u0014+cs%<-Qc`o2ga\u0013\u00082a\u0019d|hf4%Q\u007f`<%5$\u0012`\u0002\u001as\u000b/.\r\u001ehnp\u000e22\u0005" };
        final char[] firstLengths = { '\u001d', '\u001f' };
        for (int block = 0; block < blocks.length; block++)
        {
            final String data = blocks[block];
            int length = firstLengths[block];
            int pos = 0;
            while (true)
            {
                table[count++] = unscramble(data.substring(pos, pos + length));
                pos += length;
                if (pos >= data.length())
                {
                    break;
                }
                length = data.charAt(pos);
                pos++;
            }
        }
        strings = table;
    }

    /**
     * Undo the scrambling of one string table entry.
     */
    private static String unscramble(final String scrambled)
    {
        final char[] chars = scrambled.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            final int key;
            switch (i % 7)
            {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 113;
                    break;
                case 4:
                    key = 11;
                    break;
                case 5:
                    key = 15;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
