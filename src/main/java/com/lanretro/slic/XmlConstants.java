package com.lanretro.slic;

class XmlConstants {
   static String TAG_START;
   static String END_TAG_START;
   static String TAG_END;
   static String EMPTY_TAG_END;
   static String LINE_END;
   static String XML_DECLARATION;
   static String FORMAT_ATTRIBUTE;
   static String MASKED_SIGNATURE;
   static String ROOT_PREFIX;
   static String ENTRY;
   static String MAX_VERSION;
   static String HOST_ID;
   static String FEATURE;
   static String NAME;
   static String PRODUCT;
   static String FORMAT;
   static String LICENSES;
   static String INDENT;
   static String FORMAT_ATTRIBUTE_NAME;
   static String FORMAT_ATTRIBUTE_VALUE;
   static String CDATA_OPEN;
   static String VERSION;
   static String SIGNATURE;
   static String ACTIVE_SIGNATURE;
   static String PRODUCT_ATTRIBUTE;
   static String STARTED;
   static String DATA_ATTRIBUTE;
   static String SEATS;
   static String START;
   static String EXPIRY;
   static String UNLIMITED;
   static String FEATURE_NAME;
   static String FLAGGED;
   static String PRIMARY;
   static String XML_DECLARATION_TAG;
   static String ENTRY_OPEN;
   static String FEATURE_TAG;
   static String FEATURE_END_TAG;
   static String PRODUCT_END_TAG;
   static String LICENSES_TAG;
   static String LICENSES_END_TAG;
   static String SIGNATURE_TAG;
   static String SIGNATURE_END_TAG;
   static String START_TAG;
   static String START_END_TAG;
   static String STARTED_OPEN;

   static {
      // Decodes two packed tables of length-prefixed, XOR-masked segments.
      String[] decoded = new String[32];
      int count = 0;
      String packed = "o>\u0017\u0019q%!\u0004m:\u0002\u000c\u0006a4\u0005\u0019m3\u0007y)\u001f\u0000e%=\u0005z/\u0017\u001fp\u0007y)\u0019\u0009q40\no4\u0004\u0000e#y+iT\u0006l#\u0006\u0004v.\u0005z>\u0017\u0019w\u0008e2\u0015\u0008j$!z\u0002&e\nd:\u000e\u001ba%7`4\u0018\u0001\u0003\u0004g:\u001b\u0008\u0007o7\u0017\nc2 \u00025t";
      int packedLength = "o>\u0017\u0019q%!\u0004m:\u0002\u000c\u0006a4\u0005\u0019m3\u0007y)\u001f\u0000e%=\u0005z/\u0017\u001fp\u0007y)\u0019\u0009q40\no4\u0004\u0000e#y+iT\u0006l#\u0006\u0004v.\u0005z>\u0017\u0019w\u0008e2\u0015\u0008j$!z\u0002&e\nd:\u000e\u001ba%7`4\u0018\u0001\u0003\u0004g:\u001b\u0008\u0007o7\u0017\nc2 \u00025t".length();
      char segmentLength = '\u0007';
      int pos = -1;
      boolean secondPart = false;

      while(true) {
         ++pos;
         char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
         int index = 0;

         do {
            int key;
            switch(index % 7) {
            case 0:
               key = 9;
               break;
            case 1:
               key = 91;
               break;
            case 2:
               key = 118;
               break;
            case 3:
               key = 109;
               break;
            case 4:
               key = 4;
               break;
            case 5:
               key = 87;
               break;
            default:
               key = 68;
            }

            chars[index] = (char)(chars[index] ^ key);
            ++index;
         } while(index < chars.length);

         decoded[count++] = new String(chars).intern();
         pos += segmentLength;
         if(pos < packedLength) {
            segmentLength = packed.charAt(pos);
            continue;
         }

         if(secondPart) {
            break;
         }

         packed = "l5\u0002\u001f}\u000bo>\u0017\u0019q%!g:\u001b\u0008\u0001;\u0007y)\u0019\u0009q40\u0009z2\u0011\u0003e#1{>\u0004{4\u0019\u0019\u0005j?\u0017\u0019e\u0001#\u0007\u007f>\u0004\u001em8*\u0006o4\u0004\u0000e#\u00136#\u001b\u0001$!!{(\u001f\u0002jjf8uFO;\u0006o4\u0004\u0000e#\u0004a4\u0005\u0019\u0009|5\u001a\u0004i>0l?\u0007z/\u0017\u001fp2 \u0006`5\u0012\u0008j#";
         packedLength = "l5\u0002\u001f}\u000bo>\u0017\u0019q%!g:\u001b\u0008\u0001;\u0007y)\u0019\u0009q40\u0009z2\u0011\u0003e#1{>\u0004{4\u0019\u0019\u0005j?\u0017\u0019e\u0001#\u0007\u007f>\u0004\u001em8*\u0006o4\u0004\u0000e#\u00136#\u001b\u0001$!!{(\u001f\u0002jjf8uFO;\u0006o4\u0004\u0000e#\u0004a4\u0005\u0019\u0009|5\u001a\u0004i>0l?\u0007z/\u0017\u001fp2 \u0006`5\u0012\u0008j#".length();
         segmentLength = '\u0005';
         pos = -1;
         secondPart = true;
      }

      String[] table = decoded;
      TAG_START = "<";
      END_TAG_START = table[15];
      TAG_END = ">";
      EMPTY_TAG_END = table[10];
      LINE_END = table[12];
      XML_DECLARATION = table[26];
      FORMAT_ATTRIBUTE = table[6];
      MASKED_SIGNATURE = table[23];
      ROOT_PREFIX = table[21];
      ENTRY = table[16];
      MAX_VERSION = table[11];
      HOST_ID = table[2];
      FEATURE = table[0];
      NAME = table[13];
      PRODUCT = table[5];
      FORMAT = table[25];
      LICENSES = table[9];
      INDENT = table[31];
      FORMAT_ATTRIBUTE_NAME = table[27];
      FORMAT_ATTRIBUTE_VALUE = table[18];
      CDATA_OPEN = table[22];
      VERSION = table[24];
      SIGNATURE = table[20];
      ACTIVE_SIGNATURE = table[28];
      PRODUCT_ATTRIBUTE = table[19];
      STARTED = table[30];
      DATA_ATTRIBUTE = table[1];
      SEATS = table[8];
      START = table[4];
      EXPIRY = table[7];
      UNLIMITED = table[29];
      FEATURE_NAME = table[17];
      FLAGGED = table[14];
      PRIMARY = table[3];
      XML_DECLARATION_TAG = TAG_START + XML_DECLARATION + TAG_END;
      ENTRY_OPEN = TAG_START + ENTRY;
      FEATURE_TAG = TAG_START + FEATURE + TAG_END;
      FEATURE_END_TAG = END_TAG_START + FEATURE + TAG_END;
      PRODUCT_END_TAG = END_TAG_START + PRODUCT + TAG_END;
      LICENSES_TAG = TAG_START + LICENSES + " " + FORMAT_ATTRIBUTE + TAG_END;
      LICENSES_END_TAG = END_TAG_START + LICENSES + TAG_END;
      SIGNATURE_TAG = TAG_START + SIGNATURE + TAG_END;
      SIGNATURE_END_TAG = END_TAG_START + SIGNATURE + TAG_END;
      START_TAG = TAG_START + START + TAG_END;
      START_END_TAG = END_TAG_START + START + TAG_END;
      STARTED_OPEN = TAG_START + STARTED;
   }
}
