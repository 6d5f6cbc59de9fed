package com.lanretro.slic;

import java.text.ParseException;
import java.util.Date;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 License data decoded from an XML element, checked against a license on checkout.
 */
final class LicenseData extends LicenseBase 
{
    /**  the host check has already run */
    private boolean checked = false;
    /**  result of the last host check */
    private boolean hostValid = false;
    /** set when the flag element is present in the data */
    private boolean flagged = false;
    /**
     client data version such that any version **after** this one is a mismatch
     NaN is unlimited.
     */
    private double version = Double.NaN;
    /** seat count read from the data */
    private int seatCount = 0;
    /** meter count read from the data, Long.MAX_VALUE when unlimited */
    private long meterCount = 0;
    /** first date that this license is good for */
    private Date startDate = null;    
    /** last date that this license is good for */
    private Date expiryDate = null;
    /** host id read from the data or taken from the store */
    private HostId hostId = null;
    /** primary feature version token */
    private VersionToken primaryFeature = null;
    /** secondary feature version token */
    private VersionToken secondaryFeature = null;
    /** the name of the feature described in this data */
    private String featureName = null;
    /** extra value set by the caller */
    private String extraValue = null;
    private static final String[] strings;

    static
    {
        // the message table is packed as length-prefixed pieces, each masked with a seven-step XOR cycle
        String[] table = new String[32];
        int count = 0;
        String packed = "\nY59G/%b\u0014\u000bX0,\u000b/%bE2,\u00152a&W2(]f\u000e\u0007N2?\u0006f''W28\u0015#a\u0014\u000bX0,\u000b/%bE#,\u0013f\"-C(9]f\u0013\u000e_%(\u00095$bS>=\u000e4$&\u0016)#G\u000cbW5m\u0006f/7[$(\u0015\u001d\u0001W(#\u00082a2W4>\u0002f,#N/ \u0012+a4S4>\u000e)/b\u0019\u0001W(#\u00082a2W4>\u0002f2'W2m\u0004)4,B|m\u0009b\u0006vwWv{r\u0006\u0015\u000bX0,\u000b/%bS>=\u000e48bR'9\u0002|a\u0009b\u0004uwR\u007f{w\u000f!bR)(\u0014f/-Bf \u00062\"*\u0016*$\u0004#/1S\"m\u0001# 6C4(G\u001fb_5m\u0006$.4Sf9\u000f#a._%(\u00095$&\u00160(\u00155(-Xf\u0018\u000bX0,\u000b/%b['5\u000e+4/\u00160(\u00155(-Xf\u001a\u0001W(#\u00082a2W4>\u0002f$:F/?\u001ef%#B#wG\u0019\u000e_%(\u00095$bX)9G0 ._\"m\u0005#'-D#m"; //$NON-NLS-1$
        int packedLength = packed.length();
        int pieceLength = 8;
        int pos = -1;
        boolean lastPart = false;
        while( true )
        {
            pos++;
            char[] chars = packed.substring(pos, pos + pieceLength).toCharArray();
            for( int idx = 0; idx < chars.length; idx++ )
            {
                int mask;
                switch( idx % 7 )
                {
                    case 0:
                        mask = 66;
                        break;
                    case 1:
                        mask = 54;
                        break;
                    case 2:
                        mask = 70;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    case 4:
                        mask = 103;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 65;
                        break;
                }
                chars[idx] = (char) (chars[idx] ^ mask);
            }
            table[count++] = new String(chars).intern();
            pos += pieceLength;
            if( pos < packedLength )
            {
                pieceLength = packed.charAt(pos);
                continue;
            }
            if( lastPart )
            {
                break;
            }
            packed = "\u000e_%(\u00095$\u0006W2,%bR)(\u0014f/-Bf \u00062\"*\u00162%\u0002f7#Z3(G)'bP#,\u001333'\u0016\u0012\u0010S78\u000255'Rf+\u0002'57D#m\u001a\u000bX0,\u000b/%bU.(\u0004-.7Bf\"\u00172(-X5wG\u00084W*$\u0003'5'\u001a\u0001W(#\u00082a2W4>\u0002f,'B#?G%.7X2wG\u0019\u0001W(#\u00082a2W4>\u0002f26W49G\" 6S|m\"\u000e_%(\u00095$bF4\"\u00033\"6\u0016%,\u0009(.6\u0016$(G0$0_ $\u0002\"\u0015\u000bX0,\u000b/%b[#9\u00024a!Y3#\u0013|a\u0010b_(m\u000b/\"'X5(G\" 6W$\u000e_%(\u00095$b^'>G5$#B5m\u000535bX)m\u0002>1+D?m\u0003'5'\u0012\u0010S78\u000255'Rf;\u000242+Y(m\u0019bR)(\u0014f/-Bf \u00062\"*\u00162%\u000e5a*Y59\u00084W*$\u0003'5'\u001a\u000cS!,\u0013/7'\u0016+,\u001f/,7[f;\u000242+Y(wG\u000b\u000e_%(\u00095$\u0006W2,"; //$NON-NLS-1$
            packedLength = packed.length();
            pieceLength = 11;
            pos = -1;
            lastPart = true;
        }
        strings = table;
    }
    
    /**
     Checks the host id once and caches the result.
     @return <code>true</code> if the host id holds no value or HostMatcher accepts it.
     */
    private boolean verifyHost()
    {
        if( checked )
        {
            return hostValid;
        }
        checked = true;
        if( null == hostId )
        {
            hostId = store.getHost();
        }
        
        // check host id
        if( null == hostId.getHostId() )
        {
            return true;
        }
        
        hostValid = HostMatcher.matchesHost(hostId, logger);
        return hostValid;
    }

    /**
     Obtain a property from this license data, falling back to the store.
     @param name property is chosen by stored naming conventions.
     @return named property
     @exception SlicException if the property cannot be read.
     */
    final String getProperty(String name) throws SlicException
    {
        Element it = XmlUtil.findChildByTag(configElement, name);
        if( null != it )
        {
            return XmlUtil.getText(it, logger);
        }
        return store.getAttributeValue(name);
    }
    
    final boolean isFlagged()
    {
        return flagged;
    }
    
    private Element configElement = null;
    private LicenseComponent store = null;
    private FileLogger logger = null;
    
    /**
     Decodes the license data from its XML element.
     
     @param node contains the license data.
     @param storage store supplying the logger, host id and default properties.
     @throws SlicException when license data cannot be decoded.
     */
    LicenseData(Element node, LicenseComponent storage) throws SlicException
    {
        configElement = node;
        store = storage;
        logger = store.getLogger();
        
        NodeList childList = configElement.getChildNodes();
        int nLen = childList.getLength();
        for( int nIdx = 0; nIdx < nLen; nIdx++ )
        {
            Node itemNode = childList.item(nIdx);
            if( itemNode.getNodeType() != Node.ELEMENT_NODE )
            {
                continue; // only element nodes carry data
            }
            Element it = (Element) itemNode;
            if( it.getTagName().equals(XmlConstants.FEATURE_NAME) )
            {
                featureName = XmlUtil.getText(it, logger);
            }
            else if( it.getTagName().equals(XmlConstants.HOST_ID) )
            {
                hostId = new HostId(XmlUtil.getText(it, logger), logger);
            }
            else if( it.getTagName().equals(XmlConstants.PRIMARY) )
            {
                primaryFeature = new VersionToken(XmlUtil.getText(it, logger), logger);
            }
            else if( it.getTagName().equals(XmlConstants.NAME) )
            {
                secondaryFeature = new VersionToken(XmlUtil.getText(it, logger), logger);
            }
            else if( it.getTagName().equals(XmlConstants.MAX_VERSION) )
            {
                String versionText = XmlUtil.getText(it, logger);
                boolean badValue = false;
                try
                {
                    version = Double.parseDouble(versionText);
                }
                catch( NumberFormatException choice )
                {
                    badValue = true;
                }
                if( badValue )
                {
                    logger.logp(Level.INFO, toString(), strings[16], strings[6] + versionText + strings[5]);
                    throw new SlicException(-2147483627, strings[13] + versionText + strings[25]);
                }
            }
            else if( it.getTagName().equals(TemporaryLicenseManager.SLIC_METER_COUNT) )
            {
                String meterCountStr = XmlUtil.getText(it, logger);
                boolean failing = false;
                if( (null == meterCountStr) || (0 == meterCountStr.trim().length()) )
                {
                    meterCountStr = "0"; //$NON-NLS-1$
                }
                if( (null != meterCountStr) && meterCountStr.equals(XmlConstants.UNLIMITED) )
                {
                    meterCount = Long.MAX_VALUE;
                }
                else
                {
                    try
                    {
                        meterCount = Long.parseLong(meterCountStr);
                    }
                    catch( NumberFormatException itemError )
                    {
                        failing = true;
                    }
                    if( meterCount < 0 )
                    {
                        meterCount = 0;
                    }
                }
                if( failing )
                {
                    logger.logp(Level.WARNING, toString(), strings[31], strings[21] + meterCountStr);
                    throw new SlicException(-2147483627, strings[24] + meterCountStr);
                }
            }
            else if( it.getTagName().equals(XmlConstants.SEATS) )
            {
                String seatCountStr = XmlUtil.getText(it, logger);
                boolean failing = false;
                try
                {
                    seatCount = Integer.parseInt(seatCountStr);
                    if( seatCount <= 0 )
                    {
                        failing = true;
                    }
                }
                catch( NumberFormatException failure )
                {
                    failing = true;
                }
                if( failing )
                {
                    logger.logp(Level.WARNING, toString(), strings[31], strings[7] + seatCountStr);
                    throw new SlicException(-2147483627, strings[3] + seatCountStr);
                }
            }
            else if( it.getTagName().equals(XmlConstants.START) )
            {
                try
                {
                    startDate = SlicFormats.primaryDateFormat.parse(XmlUtil.getText(it, logger) + strings[8]);
                }
                catch( ParseException invalidData )
                {
                    logger.logp(Level.WARNING, toString(), strings[31], strings[22] + XmlUtil.getText(it, logger));
                    throw new SlicException(-2147483627, strings[1] + XmlUtil.getText(it, logger));
                }
            }
            else if( it.getTagName().equals(XmlConstants.EXPIRY) )
            {
                try
                {
                    expiryDate = SlicFormats.primaryDateFormat.parse(XmlUtil.getText(it, logger) + strings[10]);
                }
                catch( ParseException otherError )
                {
                    logger.logp(Level.WARNING, toString(), strings[31], strings[14] + XmlUtil.getText(it, logger));
                    throw new SlicException(-2147483627, strings[9] + XmlUtil.getText(it, logger));
                }
            }
            else if( it.getTagName().equals(XmlConstants.FLAGGED) )
            {
                flagged = true;
            }
        }
    }
    
    /**
     Validate the pass through date to make sure it matches the expectations
     associated with the named feature.
     @param pass returned data to match against the data decoded into this object
     @param options the option bits select which checks are performed
     @return 0 on success, otherwise a negative error code
     */
    int validate(License pass, CheckoutOptions options)
    {
        {
            int option = options.getOption();
            if( option < 0 || option > 63 )
            {
                logger.logp(Level.SEVERE, toString(), strings[29], strings[19] + option);
                return -2147483644;
            }
            
            // feature name and extra feature value
            if( 0 != (option & 0x20) )
            {
                String edition = pass.getFeatureName();
                if( !pass.getFeatureName().equals(LicenseData.this.featureName) )
                {
                    logger.logp(Level.INFO, toString(), strings[20], strings[18] + edition + strings[11] + LicenseData.this.featureName);
                    return -2147483629;
                }
                edition = pass.getExtraFeatureName();
                if( edition != null )
                {
                    String dataValue;
                    try
                    {
                        dataValue = getProperty(edition);
                    }
                    catch( SlicException lookupError )
                    {
                        return -2147483629;
                    }
                    boolean match = (dataValue != null) && dataValue.equalsIgnoreCase(pass.getExtraFeatureValue());
                    if( !match )
                    {
                        logger.logp(Level.INFO, toString(), strings[20], strings[2] + edition + strings[17] + LicenseData.this.featureName);
                        return -2147483629;
                    }
                }
            }
            
            // expiration and seat count
            if( 0 != (option & 1) )
            {
                if( expiryDate != null )
                {
                    boolean passedExpiration = expiryDate.before(new Date(System.currentTimeMillis()));
                    if( passedExpiration )
                    {
                        logger.logp(Level.INFO, toString(), strings[20], strings[4] + expiryDate.toString());
                        return -2147483626;
                    }
                }
                else if( seatCount > 0 )
                {
                    logger.logp(Level.WARNING, toString(), strings[20], strings[26]);
                    return -2147483628;
                }
            }
            
            // validate the start date
            if( 0 != (option & 2) )
            {
                if( null != startDate )
                {
                    boolean whenPass = startDate.after(new Date(System.currentTimeMillis()));
                    if( whenPass )
                    {
                        logger.logp(Level.INFO, toString(), strings[20], strings[15] + startDate.toString());
                        return -2147483628;
                    }
                }
            }
            
            // host validation
            if( 0 != (option & 4) )
            {
                if( null == hostId )
                {
                    hostId = store.getHost();
                }
                if( null != hostId )
                {
                    if( !verifyHost() )
                    {
                        logger.logp(Level.INFO, toString(), strings[20], strings[0] + hostId.toString() + strings[28]);
                        return -2147483630;
                    }
                }
            }
            
            // reject a license version above the recorded version, or a negative recorded version
            if( 0 != (option & 8) )
            {
                if( (version > 0) && (Double.parseDouble(pass.getVersion()) > version) )
                {
                    logger.logp(Level.INFO, toString(), strings[20], strings[27] + pass.getVersion() + strings[12] + version);
                    return -2147483625;
                }
                else if( version < 0 )
                {
                    logger.logp(Level.INFO, toString(), strings[20], strings[30] + version);
                    return -2147483625;
                }
            }
            
            // the store must be valid
            if( 0 != (option & 0x10) )
            {
                if( !store.verifyHost() )
                {
                    logger.logp(Level.INFO, toString(), strings[20], strings[23]);
                    return -2147483627;
                }
            }
        }
        return 0;
    }
    
    final boolean isExpired()
    {
        if( null != expiryDate )
        {
            boolean flag = expiryDate.before(new Date(System.currentTimeMillis()));
            if( flag )
            {
                return true;
            }
        }
        return false;
    }
    
    final void setExtraValue(String value)
    {
        extraValue = value;
    }
    
    final String getExtraValue()
    {
        return extraValue;
    }
    
    final long getMeterCount()
    {
        return meterCount;
    }
    
    final Date getExpiryDate()
    {
        return (null != expiryDate) ? new Date(expiryDate.getTime()) : null;
    }
    
    final Date getStartDate()
    {
        return (null != startDate) ? new Date(startDate.getTime()) : null;
    }
    
    final VersionToken getSecondaryFeature()
    {
        return secondaryFeature;
    }
    
    final VersionToken getPrimaryFeature()
    {
        return primaryFeature;
    }
    
    final String getFeatureName()
    {
        return featureName;
    }
    
    final double getVersion()
    {
        return version;
    }
    
    final HostId getHostId()
    {
        return hostId;
    }
}
