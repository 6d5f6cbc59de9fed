package com.lanretro.slic;

public class LicenseValidationResult
{
	private LicenseValidationResult(int value, String description)
	{
		m_value = value;
		m_description = description;
	}
	static LicenseValidationResult fromCode(int value) throws SlicException
	{
		if (value == SlicException.STATUS_OK)
			return OK;
		else if (value == SlicException.SLICSTATUS_BADHOSTID)
			return BADHOSTID;		
		else if (value == SlicException.SLICSTATUS_FEATURENOTFOUND)
			return FEATURENOTFOUND;
		else if (value == SlicException.SLICSTATUS_FUTURESTARTDATE)
			return FUTURESTARTDATE;
		else if (value == SlicException.SLICSTATUS_EXPIREDLICENSE)
			return EXPIRED;		
		else if (value == SlicException.SLICSTATUS_CORRUPTLICENSE)
			return CORRUPT;
		else if (value == SlicException.SLICSTATUS_VERSIONMISMATCH)
			return VERSIONMISMATCH;
		else
			throw new SlicException(value);
	}
	public String	toString()
	{
		return m_description;
	}
	public int getValue()
	{
		return m_value;
	}
	private final int m_value;
	private final String m_description;	
	
	public final static LicenseValidationResult OK;
	public final static LicenseValidationResult BADHOSTID;
	public final static LicenseValidationResult FEATURENOTFOUND;
	public final static LicenseValidationResult FUTURESTARTDATE;
	public final static LicenseValidationResult CORRUPT;
	public final static LicenseValidationResult EXPIRED;
	public final static LicenseValidationResult VERSIONMISMATCH;

	static
	{
		final String[] descriptions = new String[7];
		final int count = unpack("GP[\n%_hQ\u0011VN\u0007@IOC?U\u007f\u0011CT^^8B~\u0005_P^mVtP_[\u0007F^MX8@o", 11, descriptions, 0);
		unpack("JZ\u0010STMY$_u\u0005\\VY QoFY\u0011CDK_?U;VE^X9\u0010\u007fDEZ", 2, descriptions, count);
		OK = new LicenseValidationResult(0, descriptions[4]);
		BADHOSTID = new LicenseValidationResult(1, descriptions[0]);
		FEATURENOTFOUND = new LicenseValidationResult(2, descriptions[2]);
		FUTURESTARTDATE = new LicenseValidationResult(3, descriptions[6]);
		CORRUPT = new LicenseValidationResult(4, descriptions[3]);
		EXPIRED = new LicenseValidationResult(5, descriptions[1]);
		VERSIONMISMATCH = new LicenseValidationResult(6, descriptions[5]);
	}

	// Splits the packed data into length-prefixed chunks, decodes each one into out
	// starting at index and returns the next free index
	private static int unpack(String packed, int firstLength, String[] out, int index)
	{
		final int length = packed.length();
		int chunkLength = firstLength;
		int pos = -1;
		while (true)
		{
			pos++;
			out[index++] = decode(packed.substring(pos, pos + chunkLength));
			if ((pos += chunkLength) >= length)
				return index;
			chunkLength = packed.charAt(pos);
		}
	}

	private static String decode(String chunk)
	{
		final char[] chars = chunk.toCharArray();
		int i = 0;
		do
		{
			chars[i] = (char) (chars[i] ^ mask(i % 7));
			i++;
		}
		while (i < chars.length);
		return new String(chars).intern();
	}

	private static int mask(int position)
	{
		switch (position)
		{
		case 0: return 37;
		case 1: return 49;
		case 2: return 63;
		case 3: return 42;
		case 4: return 77;
		case 5: return 48;
		default: return 27;
		}
	}
}
