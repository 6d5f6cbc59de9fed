package com.lanretro.slic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;

/**
 * File related utilities.
 */
class FileUtils {

  /** Encoded string table, decoded at class initialization */
  private static final String[] strings;

  /** System property value placed between the parts of read failure messages */
  private static String messageSeparator;

  /** Appends text to a file */
  static final void appendToFile(final File file, final String text,
      final FileLogger logger) throws IOException {
    // Precondition checks
    if (null == file) {
      if (null != logger) {
        logger.logp(Level.SEVERE, getSourceClass(), strings[7], strings[15]);
      }

      throw new IllegalArgumentException(strings[13]);
    }

    // create writer with the append flag set
    final FileWriter fileWriter = new FileWriter(file, true);
    try {
      // append the text to the file
      fileWriter.write(text, 0, text.length());
    }
    finally {
      // close the file
      fileWriter.close();
    }
  }

  /** The source class */
  private static String getSourceClass() {
    return strings[20];
  }

  /** Reads the passed file */
  static final String readFileText(final File file, final FileLogger logger)
      throws SlicException {
    // Precondition checks
    if (null == file) {
      if (null != logger) {
        logger.logp(Level.SEVERE, getSourceClass(), strings[9], strings[24]);
      }

      throw new IllegalArgumentException(strings[14]);
    }

    // local variables
    String fileText = "";
    BufferedReader reader;

    try {
      // create the reader
      reader = new BufferedReader(new FileReader(file));
      // set once every line has been read without error
      boolean readCompleted = false;
      try {
        // read the first line
        String line = reader.readLine();
        // read until all lines have been read
        while (line != null) {
          // append the line followed by the property value
          fileText = fileText + line + System.getProperty(strings[5]);

          // read next line
          line = reader.readLine();
        }
        readCompleted = true;
      }
      catch (final IOException ex) {
        // log the exception with any read data, the file could not be read
        if (null != logger) {
          logger.logp(Level.WARNING, getSourceClass(), strings[2], strings[8]
              + file.getAbsolutePath() + messageSeparator + messageSeparator
              + strings[4] + messageSeparator + fileText);
        }

        throw new SlicException(SlicException.SLICSTATUS_FILEREADERR,
            strings[8] + file.getAbsolutePath());
      }
      finally {
        // close the reader
        try {
          reader.close();
        }
        catch (final IOException nestedEx) {
          // log the exception
          if (null != logger) {
            if (readCompleted) {
              logger.logp(Level.WARNING, getSourceClass(), strings[25], strings[19]
                  + file.getAbsolutePath());
            }
            else {
              logger.logp(Level.WARNING, getSourceClass(), strings[22], strings[21]
                  + file.getAbsolutePath());
            }
          }
        }
      }
    }
    catch (final FileNotFoundException ex) {
      // log exception
      if (null != logger) {
        logger.logp(Level.WARNING, getSourceClass(), strings[22], strings[23]
            + file.getAbsolutePath());
      }

      throw new SlicException(SlicException.SLICSTATUS_FILEREADERR,
          strings[3] + file.getAbsolutePath() + strings[10]);
    }

    // return the file text
    return fileText;
  }

  /** Finds a not yet existing file in the passed writable directory, or null */
  static final File createTempFile(final File rootDir, final FileLogger logger) {
    // Precondition checks
    if (null == rootDir) {
      if (null != logger) {
        logger.logp(Level.SEVERE, getSourceClass(), strings[12], strings[18]);
      }

      throw new IllegalArgumentException(strings[17]);
    }

    File workDir;

    if (rootDir.isDirectory() && rootDir.canWrite()) {
      // use rootDir
      workDir = rootDir;
    }
    else {
      if (null != logger) {
        logger.logp(Level.SEVERE, getSourceClass(), strings[1], rootDir
            .getAbsolutePath()
            + strings[6]);
      }

      throw new IllegalArgumentException(rootDir.getAbsolutePath()
          + strings[11]);
    }

    final int MAX_ATTEMPTS = 127;
    File tmpFile = null;

    // try up to MAX_ATTEMPTS file names
    for (int attempt = 0; attempt < MAX_ATTEMPTS; attempt++) {
      // use current time + attempt in the path
      String time = Long.toHexString(System.currentTimeMillis());

      // pad time to eight characters
      while (time.length() < 8) {
        time = "0" + time;
      }

      String attemptVal = Integer.toHexString(attempt);

      // pad attempt to two characters
      while (attemptVal.length() < 2) {
        attemptVal = "0" + attemptVal;
      }

      // prepare path
      final String filePath = workDir.getAbsolutePath() + File.separator
        + strings[16] + time.substring(time.length() - 8) + attemptVal.substring(attemptVal.length() - 2)
        + SlicFormats.licenseFileSuffix;

      // create temporary file object from the temp file path
      tmpFile = new File(filePath);

      // if file doesn't exist, return this file
      if (!tmpFile.exists()) {
        break;
      }

      tmpFile = null;
    }
    // return the file
    return tmpFile;
  }

  static {
    final String[] decoded = new String[26];
    int count = 0;
    // two encoded blocks, each a sequence of chunks prefixed by their length
    String data = "VZiZ\\q7JRu^\u0006m \u000eYAb^\u0006g\u0006_^wy\u001bn7\u000cHVf[4k>_gbG\u0006\rvZdZ\u001cq7\u001aUnS\u0017\"\u0011nV\u007fKRp7[W'L\u001d\"4[A=\u000eVZiZ\\q7JRu^\u0006m \u001c\u001aZt\u001f\u001cm&\u001aR'H\u0000k&[QkZRf;HVdK\u001dp+\u000c[CwZ\u001cf\u0006UunS\u0017\u0013\u007fAuP\u0000\" _RcV\u001cer\\ZkZR\u000cHVf[4k>_gbG\u0006\u0010\u001aPfQ\u001cm&\u001aQb\u001f\u0014m'TW\u001c\u001aZt\u001f\u001cm&\u001aR'H\u0000k&[QkZRf;HVdK\u001dp+\u000eYAb^\u0006g\u0006_^wy\u001bn7";
    int dataLength = "VZiZ\\q7JRu^\u0006m \u000eYAb^\u0006g\u0006_^wy\u001bn7\u000cHVf[4k>_gbG\u0006\rvZdZ\u001cq7\u001aUnS\u0017\"\u0011nV\u007fKRp7[W'L\u001d\"4[A=\u000eVZiZ\\q7JRu^\u0006m \u001c\u001aZt\u001f\u001cm&\u001aR'H\u0000k&[QkZRf;HVdK\u001dp+\u000c[CwZ\u001cf\u0006UunS\u0017\u0013\u007fAuP\u0000\" _RcV\u001cer\\ZkZR\u000cHVf[4k>_gbG\u0006\u0010\u001aPfQ\u001cm&\u001aQb\u001f\u0014m'TW\u001c\u001aZt\u001f\u001cm&\u001aR'H\u0000k&[QkZRf;HVdK\u001dp+\u000eYAb^\u0006g\u0006_^wy\u001bn7".length();
    int chunkLength = 14;
    int pos = -1;
    boolean secondBlock = false;
    while (true) {
      pos++;
      final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        final int key;
        switch (index % 7) {
          case 0:
            key = 58;
            break;
          case 1:
            key = 51;
            break;
          case 2:
            key = 7;
            break;
          case 3:
            key = 63;
            break;
          case 4:
            key = 114;
            break;
          case 5:
            key = 2;
            break;
          default:
            key = 82;
            break;
        }
        chars[index] = (char) (chars[index] ^ key);
      }
      decoded[count++] = new String(chars).intern();

      pos += chunkLength;
      if (pos < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (secondBlock) {
        break;
      }
      // switch to the second block
      secondBlock = true;
      data = "|ZkZRv=\u001aRwO\u0017l6\u001aGh\u001f\u001fw!N\u0013iP\u0006\"0_\u0013iJ\u001en\u001d|ZkZRv=\u001aAb^\u0016\"?O@s\u001f\u001cm&\u001aQb\u001f\u001cw>V\u0014t\\'Y\u001bn7\u001aGh\u001f\u0013r\"_]c\u001f\u0006m\u0003VZd\u001a~ZuZ\u0011v=HJ'R\u0007q&\u001a]hKR`7\u001a]rS\u001e#t\\'[\u001bp7YGhM\u000b\"4UA'K\u001agrNVjO\u001dp3HJ'Y\u001bn7\u0012yRiQ\u001dvrY_hL\u0017\"4S_b\u001f\u001bY\\j\u0011\u001ec<HVsM\u001d,!VZd\u00114k>_fsV\u001eq&yRiQ\u001dvrY_hL\u0017\"4S_b\u001f\u0013d&_A'^Rp7[W'Z\u0000p=H\u0009'\u000cHVf[4k>_gbG\u0006\u0010|ZkZRl=N\u0013aP\u0007l6\u0000\u0013\u000ft\\'Y\u001bn7\u001aGh\u001f\u0000g3^\u000cHVf[4k>_gbG\u0006";
      dataLength = "|ZkZRv=\u001aRwO\u0017l6\u001aGh\u001f\u001fw!N\u0013iP\u0006\"0_\u0013iJ\u001en\u001d|ZkZRv=\u001aAb^\u0016\"?O@s\u001f\u001cm&\u001aQb\u001f\u001cw>V\u0014t\\'Y\u001bn7\u001aGh\u001f\u0013r\"_]c\u001f\u0006m\u0003VZd\u001a~ZuZ\u0011v=HJ'R\u0007q&\u001a]hKR`7\u001a]rS\u001e#t\\'[\u001bp7YGhM\u000b\"4UA'K\u001agrNVjO\u001dp3HJ'Y\u001bn7\u0012yRiQ\u001dvrY_hL\u0017\"4S_b\u001f\u001bY\\j\u0011\u001ec<HVsM\u001d,!VZd\u00114k>_fsV\u001eq&yRiQ\u001dvrY_hL\u0017\"4S_b\u001f\u0013d&_A'^Rp7[W'Z\u0000p=H\u0009'\u000cHVf[4k>_gbG\u0006\u0010|ZkZRl=N\u0013aP\u0007l6\u0000\u0013\u000ft\\'Y\u001bn7\u001aGh\u001f\u0000g3^\u000cHVf[4k>_gbG\u0006".length();
      chunkLength = 34;
      pos = -1;
    }
    strings = decoded;
    messageSeparator = System.getProperty(strings[0]);
  }
}
