package com.lanretro.slic;

/**
 * Thrown whenever the underlying SLIC functions return a non-success completion
 * code
 * 
 */
public class SlicException extends Exception {

	/**
	 * Serialization ID required by the {@link java.io.Serializable} interface.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Indicates Success
	 */
	protected static final int STATUS_OK = 0;

	/**
	 * Indicates a warning
	 */
	protected static final int STATUS_WARNING = 1;

	/**
	 * A fatal logic error occurred.
	 */
	public static final int SLICSTATUS_LOGICERR = 0x80000001;

	/**
	 * A particular service/feature is not implemented.
	 */
	public static final int SLICSTATUS_NOTIMPL = 0x80000002;

	/**
	 * A memory allocation request failed presumably due to lack of available
	 * memory
	 */
	public static final int SLICSTATUS_NOMEMORY = 0x80000003;

	/**
	 * One or more bad parameters were passed to a function and it was
	 * unable to continue its operation
	 */
	public static final int SLICSTATUS_BADPARAM = 0x80000004;

	/**
	 * One of the parameters passed to an SLIC function indicated buffer or
	 * buffer-length that was too small to accommodate all of the expected
	 * results
	 */
	public static final int SLICSTATUS_TOOSMALL = 0x80000005;

	/**
	 * The license service could not be initialized
	 */
	public static final int SLICSTATUS_LSPINITFAILED = 0x80000006;

	/**
	 * Could not check out a license feature
	 */
	public static final int SLICSTATUS_CHECKOUTFAILED = 0x80000007;

	/**
	 * An attempt to create a directory failed
	 */
	public static final int SLICSTATUS_CANTMAKEDIR = 0x80000008;

	/**
	 * An attempt to use a Slic object that isn't initialized
	 */
	public static final int SLICSTATUS_OBJECTNOTINIT = 0x80000009;

	/**
	 * An unexpected error occurred
	 */
	public static final int SLICSTATUS_UNEXPECTED = 0x8000000A;

	/**
	 * A native error occurred during a file or file system read operation
	 */
	public static final int SLICSTATUS_FILEREADERR = 0x8000000C;

	/**
	 * A native error occurred during a file or file system write operation
	 */
	public static final int SLICSTATUS_FILEWRITEERR = 0x8000000B;

	/**
	 * A native error occurred while attempting to open a destination file
	 */
	public static final int SLICSTATUS_DESTFILEOPENERR = 0x8000000D;

	/**
	 * A native error occurred while attempting to open a source file
	 */
	public static final int SLICSTATUS_SRCFILEOPENERR = 0x8000000E;

	/**
	 * A file could not be stat'ed.
	 */
	public static final int SLICSTATUS_STATERR = 0x8000000F;

	/**
	 * A license that was supposed to be well-formed XML data was invalid
	 */
	public static final int SLICSTATUS_XMLPARSEERR = 0x80000010;

	/**
	 * No licenses were found
	 */
	public static final int SLICSTATUS_NOLICENSESFOUND = 0x80000011;

	/**
	 * A valid license was found for a system other than the one this
	 * checking is being performed on.
	 */
	public static final int SLICSTATUS_BADHOSTID = 0x80000012;

	/**
	 * No licenses found for the given feature ID
	 */
	public static final int SLICSTATUS_FEATURENOTFOUND = 0x80000013;

	/**
	 * Found an entire or partial match item with a future start date.
	 */
	public static final int SLICSTATUS_FUTURESTARTDATE = 0x80000014;

	/**
	 * A potentially usable license was found, but it was corrupt
	 */
	public static final int SLICSTATUS_CORRUPTLICENSE = 0x80000015;

	/**
	 * The license has expired.
	 */
	public static final int SLICSTATUS_EXPIREDLICENSE = 0x80000016;

	/**
	 * The license version does not match.
	 */
	public static final int SLICSTATUS_VERSIONMISMATCH = 0x80000017;

	/**
	 * A duplicate license was found
	 */
	public static final int SLICSUCCESS_DUPLICATELIC = 24;

	/**
	 * A license file has an invalid extension.
	 */
	public static final int SLICSTATUS_INVALIDEXTENSION = 0x80000019;

	/**
	 * A native JNI call failed
	 */
	public static final int SLICSTATUS_JNIERROR = 0x81F401F4;

	private static final int[] knownStatuses;

	/**
	 * The <i>status</i> attribute indicates the status code that was returned
	 * by the underlying SLIC function. It should normally correspond to one of
	 * the STATUS_* variables defined within this class
	 */
	private int status;

	/*******************************************************************************
	 * The <i>message</i> attribute stores an additional error text that may be
	 * helpful in later trouble shooting
	 ******************************************************************************/
	private String message;

	/**
	 * Flag consulted by the status helpers below.
	 */
	public static int guard = 0;

	/*******************************************************************************
	 * @param p_status
	 *            The status of interest.
	 * @return Whether the given status is a success or warning code
	 ******************************************************************************/
	static final boolean isFlagged(final int p_status) {
		int status = p_status, guard = SlicException.guard;

		if (guard == 0) {
			if (status == 0 || status == 1) {
				status = 1;
			} else {
				return false;
			}
		}
		return ((status & 0x01) != 0);
	}

	/*******************************************************************************
	 * @param ex
	 *            The exception to look at.
	 * @return Whether the status of the given exception is a success or warning code
	 ******************************************************************************/
	static final boolean isFlagged(final SlicException ex) {
		return isFlagged(ex.getStatus());
	}

	/*******************************************************************************
	 * @param p_status
	 *            The status of interest.
	 * @return Whether the given status is neither a success nor a warning code
	 ******************************************************************************/
	static final boolean isNotFlagged(final int p_status) {
		final boolean flagged = isFlagged(p_status);
		return SlicException.guard == 0 ? !flagged : flagged;
	}

	/*******************************************************************************
	 * @param ex
	 *            The exception to look at.
	 * @return Whether the status of the given exception is neither a success nor a
	 *         warning code
	 ******************************************************************************/
	static final boolean isNotFlagged(final SlicException ex) {
		final boolean flagged = isFlagged(ex);
		return SlicException.guard == 0 ? !flagged : flagged;
	}

	static int mapStatus(final int status, final int alternative) {
		final int guard = SlicException.guard;
		if (guard == 0) {
			if (status != alternative) {
				for (int i = 0; i < knownStatuses.length; ++i) {
					if (status == knownStatuses[i] || alternative == knownStatuses[i]) {
						return knownStatuses[i];
					}
				}
			}
		}
		return status;
	}

	/*****************************************************************************
	 * Status names and message fragments, decoded when the class is loaded.
	 */
	private static final String[] statusNames;
	static {
		final String[] names = new String[31];
		final int count = unpack("^\u0003$R\n0|F\u000eO\u0014;H\u00154tF\u0005(D\u0009\"u\u0007_\u0002 O\u0008&~\u000fN\u00098U\u00018|O\u0003;D\u00094bX\u000eY\u001e(G\u000e=uE\u001c.O\u0002#b\rF\u001f;H\u00098dL\r\"M\u00025\u0008@\u0002\"D\u0015#\u007fX\u000cN\u0019;M\u000e2q^\u0009'H\u0004\u000f\\\u00099R\u000e>~G\u00058L\u0006%sB\u000fD\u0003'H\u00044~Y\u00098G\u0008$~N\u000fL\u0019?T\u00154c^\r9U\u00030dO\u000eI\u00039S\u0012!dF\u0005(D\u0009\"u\u0007]\r9O\u000e?w\u000bL\u0005'D\u00154qN\u00099S\n_\u0002.Y\u00174s^\u0009/!*%\u0018!)\u001eD*-Kj)\u001eGdl\u001d`+\u0018Tk8\u0002n)QBo?\u001em3", 8, names, 0);
		unpack("E\u0007\u000eI\u0004.B\u000c>e^\n*H\u000b4t\u0008D\u0003&D\n>bS\u0010C\u0002=@\u000b8tO\u0014?D\u0009\"yE\u0002\u0007D\u0003?H\n!|\u0009H\r/I\u0008\"dC\u0008\u0008F\u0003,H\u00044bX\rE\u000e!D\u0004%~E\u0018\"O\u000e%\u0008H\r/Q\u0006#qG\u000bR\u0001'Q\u0006#cO\u00099S\u000cL\u0005'D\u0010#y^\u0009.S\u0015\u00020l\u000fL\u0009*U\u0012#uD\u0003?G\u0008$~N\u0007Y\u0018*U\u0002#b\u000bI\r%U\n0{O\u0008\"S", 2, names, count);
		statusNames = names;
		knownStatuses = new int[] {};
	}

	// Splits the packed data into length-prefixed chunks, decodes each one into out
	// starting at index and returns the next free index
	private static int unpack(final String packed, final int firstLength, final String[] out, int index) {
		final int length = packed.length();
		int chunkLength = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			out[index++] = decode(packed.substring(pos, pos + chunkLength));
			if ((pos += chunkLength) >= length) {
				return index;
			}
			chunkLength = packed.charAt(pos);
		}
	}

	private static String decode(final String chunk) {
		final char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			chars[i] = (char) (chars[i] ^ mask(i % 7));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	private static int mask(final int position) {
		switch (position) {
		case 0:
			return 10;
		case 1:
			return 76;
		case 2:
			return 107;
		case 3:
			return 1;
		case 4:
			return 71;
		case 5:
			return 113;
		default:
			return 48;
		}
	}

	/**
	 * Constructor. Creates an exception object from a license validation
	 * result.
	 */
	SlicException(final LicenseValidationResult p_result)
	{
		this.message = p_result.toString();
		final int code;		
		switch(code = p_result.getValue())
		{
		case 0:  status = STATUS_OK; break;
		case 1: status = SLICSTATUS_BADHOSTID; break;
		case 2: status = SLICSTATUS_FEATURENOTFOUND; break;
		case 3: status = SLICSTATUS_FUTURESTARTDATE; break;
		case 4: status = SLICSTATUS_CORRUPTLICENSE; break;
		case 5: status = SLICSTATUS_EXPIREDLICENSE; break;
		case 6: status = SLICSTATUS_VERSIONMISMATCH; break;		
		default:
			status = SLICSTATUS_UNEXPECTED;
			this.message = code + statusNames[15];
			break;
		}
	}
	/**
	 * Constructor. Creates an exception object whose <i>status</i> is set to
	 * the indicated argument.
	 */
	public SlicException(final int p_status) {
		this.status = p_status;
	}

	/**
	 * Constructor. Creates an exception object whose <i>status</i> is set to
	 * the indicated argument.
	 * 
	 * Arguments:<br>
	 * <i>status</i> One of the status values defined by this class<br>
	 * <i>msg</i> A textual description of the error. Typically will indicate the
	 * operation of SLIC that returned a non-success status code
	 */
	public SlicException(final int p_status, final String msg) {
		this(p_status);
		this.message = msg;
	}

	/**
	 * Returns the status code associated with the exception.
	 * 
	 * @return The integer status code
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Updates the status code associated with the exception
	 * 
	 * @param p_status
	 *            The new status code
	 */
	public void setStatus(int p_status) {
		status = p_status;
	}

	/**
	 * Updates the status code and associated textual message.
	 * 
	 * @param p_status
	 *            The new status code
	 * @param msg
	 *            The new message
	 */
	public void setStatus(int p_status, String msg) {
		status = p_status;
		message = msg;
	}

	/**
	 * Converts the exception object to an easily-readable form made of the
	 * class name, the status name and the message.
	 * 
	 * @return A String object representing this object
	 */
	public String toString() {
		return getClass().getName() + ": " + getStatusString()
				+ statusNames[27] + message;
	}

	/**
	 * Converts the status field to a more readable form
	 * 
	 * @return A String object indicating the status name associated with the
	 *         status code
	 */
	public String getStatusString() {
		switch (status) {

		case SLICSUCCESS_DUPLICATELIC:
			return statusNames[7];

		case SLICSTATUS_LOGICERR:
			return statusNames[22];
		case SLICSTATUS_NOTIMPL:
			return statusNames[20];
		case SLICSTATUS_NOMEMORY:
			return statusNames[18];
		case SLICSTATUS_BADPARAM:
			return statusNames[24];
		case SLICSTATUS_TOOSMALL:
			return statusNames[0];
		case SLICSTATUS_LSPINITFAILED:
			return statusNames[5];
		case SLICSTATUS_CHECKOUTFAILED:
			return statusNames[17];
		case SLICSTATUS_CANTMAKEDIR:
			return statusNames[30];
		case SLICSTATUS_OBJECTNOTINIT:
			return statusNames[23];
		case SLICSTATUS_UNEXPECTED:
			return statusNames[14];
		case SLICSTATUS_FILEREADERR:
			return statusNames[13];
		case SLICSTATUS_FILEWRITEERR:
			return statusNames[26];
		case SLICSTATUS_DESTFILEOPENERR:
			return statusNames[3];
		case SLICSTATUS_SRCFILEOPENERR:
			return statusNames[4];
		case SLICSTATUS_STATERR:
			return statusNames[29];
		case SLICSTATUS_XMLPARSEERR:
			return statusNames[25];
		case SLICSTATUS_NOLICENSESFOUND:
			return statusNames[9];
		case SLICSTATUS_BADHOSTID:
			return statusNames[21];
		case SLICSTATUS_FEATURENOTFOUND:
			return statusNames[28];
		case SLICSTATUS_FUTURESTARTDATE:
			return statusNames[10];
		case SLICSTATUS_CORRUPTLICENSE:
			return statusNames[11];
		case SLICSTATUS_EXPIREDLICENSE:
			return statusNames[1];
		case SLICSTATUS_VERSIONMISMATCH:
			return statusNames[8];
		case SLICSTATUS_INVALIDEXTENSION:
			return statusNames[19];
		case SLICSTATUS_JNIERROR:
			return statusNames[6];
		case STATUS_OK:
			return statusNames[16];
		case STATUS_WARNING:
			return statusNames[12];
		default:
			return statusNames[2];
		}
	}
};
