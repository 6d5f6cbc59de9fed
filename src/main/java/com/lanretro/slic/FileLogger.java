package com.lanretro.slic;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

class FileLogger extends Logger {
   private FileHandler fileHandler = null;
   private static final String[] LOG_STRINGS;

   static {
      // Decodes a packed table of length-prefixed, XOR-masked segments.
      String[] decoded = new String[2];
      int count = 0;
      String packed = "\u00150r*<`Z\u0001\u0011\u00053vg~m[\u00149o;}\"F\n5x";
      int packedLength = "\u00150r*<`Z\u0001\u0011\u00053vg~m[\u00149o;}\"F\n5x".length();
      char segmentLength = '\u0008';
      int pos = -1;

      while(true) {
         ++pos;
         char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
         int index = 0;

         do {
            int key;
            switch(index % 7) {
            case 0:
               key = 102;
               break;
            case 1:
               key = 92;
               break;
            case 2:
               key = 27;
               break;
            case 3:
               key = 73;
               break;
            case 4:
               key = 18;
               break;
            case 5:
               key = 12;
               break;
            default:
               key = 53;
            }

            chars[index] = (char)(chars[index] ^ key);
            ++index;
         } while(index < chars.length);

         decoded[count++] = new String(chars).intern();
         pos += segmentLength;
         if(pos >= packedLength) {
            break;
         }

         segmentLength = packed.charAt(pos);
      }

      LOG_STRINGS = decoded;
   }

   FileLogger() {
      super(LOG_STRINGS[1], null);
   }

   final synchronized void openFileHandler(String path) {
      try {
         if(null == this.fileHandler) {
            this.fileHandler = new FileHandler(path + LOG_STRINGS[0], true);
            this.addHandler(this.fileHandler);
         }
      } catch (IOException e) {
         // Logging to file is optional; failures are ignored.
      }
   }

   final synchronized void closeFileHandler() {
      if(null != this.fileHandler) {
         this.fileHandler.close();
         this.fileHandler = null;
      }
   }
}
