package com.lanretro.slic;

class XmlConstants {
   static String EMPTY;
   static String CLOSE_PREFIX;
   static String CLOSE_SUFFIX;
   static String OPEN_PREFIX;
   static String STRIP_MARKER;
   static String ELEMENT_START;
   static String ATTR_OPEN_QUOTE;
   static String EMPTY_TEXT;
   static String ROOT_PREFIX;
   static String NODE_PREFIX;
   static String LIST_ITEM_SEP;
   static String DOCUMENT_PREFIX;
   static String ATTR_BEGIN;
   static String NAME_SEPARATOR;
   static String VALUE_PREFIX;
   static String PARAM_OPEN;
   static String ATTR_NAME_PREFIX;
   static String INDENT;
   static String TAG_END_SLASH;
   static String COMMENT_MARK;
   static String CDATA_OPEN;
   static String CDATA_CLOSE;
   static String TEXT_NODE_NAME;
   static String ELEMENT_END;
   static String ATTR_SEPARATOR;
   static String ROOT_TAG;
   static String ATTR_VALUE_OPEN;
   static String PI_MARK;
   static String CLOSE_BRACKET;
   static String ENTITY_MARK;
   static String EQUALS_SIGN;
   static String TAB;
   static String BLANK;
   static String EMPTY_ELEMENT_END;
   static String OPEN_TAG_FULL;
   static String NODE_OPEN;
   static String ATTR_START_FULL;
   static String CLOSE_TAG_FULL;
   static String CLOSE_VALUE_FULL;
   static String ATTR_PAIR_FULL;
   static String CLOSE_NAME_FULL;
   static String TEXT_OPEN_FULL;
   static String TEXT_CLOSE_FULL;
   static String CLOSE_BRACKET_FULL;
   static String CLOSE_NODE_FULL;
   static String ROOT_FULL;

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
      EMPTY = "<";
      CLOSE_PREFIX = table[15];
      CLOSE_SUFFIX = ">";
      OPEN_PREFIX = table[10];
      STRIP_MARKER = table[12];
      ELEMENT_START = table[26];
      ATTR_OPEN_QUOTE = table[6];
      EMPTY_TEXT = table[23];
      ROOT_PREFIX = table[21];
      NODE_PREFIX = table[16];
      LIST_ITEM_SEP = table[11];
      DOCUMENT_PREFIX = table[2];
      ATTR_BEGIN = table[0];
      NAME_SEPARATOR = table[13];
      VALUE_PREFIX = table[5];
      PARAM_OPEN = table[25];
      ATTR_NAME_PREFIX = table[9];
      INDENT = table[31];
      TAG_END_SLASH = table[27];
      COMMENT_MARK = table[18];
      CDATA_OPEN = table[22];
      CDATA_CLOSE = table[24];
      TEXT_NODE_NAME = table[20];
      ELEMENT_END = table[28];
      ATTR_SEPARATOR = table[19];
      ROOT_TAG = table[30];
      ATTR_VALUE_OPEN = table[1];
      PI_MARK = table[8];
      CLOSE_BRACKET = table[4];
      ENTITY_MARK = table[7];
      EQUALS_SIGN = table[29];
      TAB = table[17];
      BLANK = table[14];
      EMPTY_ELEMENT_END = table[3];
      OPEN_TAG_FULL = EMPTY + ELEMENT_START + CLOSE_SUFFIX;
      NODE_OPEN = EMPTY + NODE_PREFIX;
      ATTR_START_FULL = EMPTY + ATTR_BEGIN + CLOSE_SUFFIX;
      CLOSE_TAG_FULL = CLOSE_PREFIX + ATTR_BEGIN + CLOSE_SUFFIX;
      CLOSE_VALUE_FULL = CLOSE_PREFIX + VALUE_PREFIX + CLOSE_SUFFIX;
      ATTR_PAIR_FULL = EMPTY + ATTR_NAME_PREFIX + " " + ATTR_OPEN_QUOTE + CLOSE_SUFFIX;
      CLOSE_NAME_FULL = CLOSE_PREFIX + ATTR_NAME_PREFIX + CLOSE_SUFFIX;
      TEXT_OPEN_FULL = EMPTY + TEXT_NODE_NAME + CLOSE_SUFFIX;
      TEXT_CLOSE_FULL = CLOSE_PREFIX + TEXT_NODE_NAME + CLOSE_SUFFIX;
      CLOSE_BRACKET_FULL = EMPTY + CLOSE_BRACKET + CLOSE_SUFFIX;
      CLOSE_NODE_FULL = CLOSE_PREFIX + CLOSE_BRACKET + CLOSE_SUFFIX;
      ROOT_FULL = EMPTY + ROOT_TAG;
   }
}
