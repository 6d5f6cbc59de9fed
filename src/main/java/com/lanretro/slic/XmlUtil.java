package com.lanretro.slic;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

final class XmlUtil {
   private static final String[] MESSAGES;

   static {
      // Decodes two packed tables of length-prefixed, XOR-masked segments.
      String[] decoded = new String[12];
      int count = 0;
      String packed = "\u001deY\u0010\u0001Z<U`T\u0007OZ\u0002\u0000+\u001a~aQ\u000f\u0011Z6N)V\u000c\u0001Z>\u001d}]\u001b\u0001Z1Rm]YU!xe]\u000e\u0010\u0014+\u001daY\u0010U\u00170Ol\u0018\u0017\u001d\u001b1\u001dfV\u0006U\u00197Te\\YU\u0007ZlL7\u0010\u0002+\u0007ZlL7\u0010\u0002+";
      int packedLength = "\u001deY\u0010\u0001Z<U`T\u0007OZ\u0002\u0000+\u001a~aQ\u000f\u0011Z6N)V\u000c\u0001Z>\u001d}]\u001b\u0001Z1Rm]YU!xe]\u000e\u0010\u0014+\u001daY\u0010U\u00170Ol\u0018\u0017\u001d\u001b1\u001dfV\u0006U\u00197Te\\YU\u0007ZlL7\u0010\u0002+\u0007ZlL7\u0010\u0002+".length();
      char segmentLength = '\r';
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
               key = 61;
               break;
            case 1:
               key = 9;
               break;
            case 2:
               key = 56;
               break;
            case 3:
               key = 99;
               break;
            case 4:
               key = 117;
               break;
            case 5:
               key = 122;
               break;
            default:
               key = 95;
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

         packed = "\u001doQ\u0011\u0006\u000e\u007f^aQ\u000f\u0011@\u007f\u001a~aQ\u000f\u0011Z6N)V\u000c\u0001Z>\u001d}]\u001b\u0001Z1Rm]YU\r\u001deY\u0010\u0001Z<U`T\u0007OZ\u000e\u001doQ\u0011\u0006\u000e\u007f^aQ\u000f\u0011@\u007f!xe]\u000e\u0010\u0014+\u001daY\u0010U\u00170Ol\u0018\u0017\u001d\u001b1\u001dfV\u0006U\u00197Te\\YU\u0019^fUM\u0019\u001b1OlL\u0011\u001aT,Q`[M-\u00173h}Q\u000f";
         packedLength = "\u001doQ\u0011\u0006\u000e\u007f^aQ\u000f\u0011@\u007f\u001a~aQ\u000f\u0011Z6N)V\u000c\u0001Z>\u001d}]\u001b\u0001Z1Rm]YU\r\u001deY\u0010\u0001Z<U`T\u0007OZ\u000e\u001doQ\u0011\u0006\u000e\u007f^aQ\u000f\u0011@\u007f!xe]\u000e\u0010\u0014+\u001daY\u0010U\u00170Ol\u0018\u0017\u001d\u001b1\u001dfV\u0006U\u00197Te\\YU\u0019^fUM\u0019\u001b1OlL\u0011\u001aT,Q`[M-\u00173h}Q\u000f".length();
         segmentLength = '\u000e';
         pos = -1;
         secondPart = true;
      }

      MESSAGES = decoded;
   }

   static final String getText(Element element, Logger logger) throws SlicException {
      int guard = SlicException.guard;
      if(guard != 0) {
         return null;
      }

      if(element == null || !element.hasChildNodes()) {
         return null;
      }

      Node child = element.getFirstChild();
      // The element must hold exactly one child, and it must be a text node.
      if(child != element.getLastChild()) {
         logger.logp(Level.WARNING, getLoggerName(), MESSAGES[5], MESSAGES[3] + element.toString() + MESSAGES[9] + child.toString() + MESSAGES[8] + element.getLastChild().toString());
         throw new SlicException(SlicException.SLICSTATUS_CORRUPTLICENSE, MESSAGES[10] + element.toString() + MESSAGES[6] + child.toString() + MESSAGES[0] + element.getLastChild().toString());
      }

      if(child.getNodeType() != Node.TEXT_NODE) {
         logger.logp(Level.WARNING, getLoggerName(), MESSAGES[4], MESSAGES[2] + child.getNodeName());
         throw new SlicException(SlicException.SLICSTATUS_CORRUPTLICENSE, MESSAGES[7] + child.getNodeName());
      }

      return ((Text)child).getData();
   }

   static final Element findChildByTag(Element element, String tagName) {
      int guard = SlicException.guard;
      if(guard == 0 && element != null) {
         NodeList children = element.getChildNodes();
         int childCount = children.getLength();

         for(int i = 0; i < childCount; i++) {
            Node node = children.item(i);
            if(node.getNodeType() == Node.ELEMENT_NODE && ((Element)node).getTagName().equals(tagName)) {
               return (Element)node;
            }
         }
      }

      return null;
   }

   private static final String describeNode(Node node) {
      int guard = SlicException.guard;
      if(guard == 0 && node != null) {
         return node.getNodeName() + MESSAGES[1] + node.getNodeValue() + "\"";
      }

      return null;
   }

   private static final String[] attributesOf(Element element) {
      int guard = SlicException.guard;
      if(guard == 0 && element == null) {
         return null;
      }

      NamedNodeMap attributes = element.getAttributes();
      int count = attributes.getLength();
      int size = 0;
      if(guard == 0) {
         if(count <= 0) {
            return null;
         }

         size = count;
      }

      String[] result = new String[size];

      for(int i = 0; i < count; i++) {
         if(guard != 0) {
            return result;
         }

         result[i] = describeNode(attributes.item(i));
      }

      return result;
   }

   // When maskText is set, the content of SIGNATURE elements is replaced by MASKED_SIGNATURE.
   static final String toXmlString(Element element, boolean maskText) {
      int guard = SlicException.guard;
      if(guard != 0 || element == null) {
         return null;
      }

      String tagName = element.getTagName();
      String[] attributes = attributesOf(element);
      StringBuffer buffer = new StringBuffer(XmlConstants.TAG_START);
      buffer.append(tagName);
      if(attributes != null) {
         for(String attribute : attributes) {
            buffer.append(" ");
            buffer.append(attribute);
         }
      }

      buffer.append(XmlConstants.TAG_END);
      NodeList children = element.getChildNodes();
      int childCount = children.getLength();

      for(int i = 0; i < childCount; i++) {
         Node child = children.item(i);
         short nodeType = child.getNodeType();
         String nodeName = child.getNodeName();
         if(nodeType == Node.ELEMENT_NODE) {
            if(maskText && nodeName.equals(XmlConstants.SIGNATURE)) {
               buffer.append(XmlConstants.SIGNATURE_TAG);
               buffer.append(XmlConstants.MASKED_SIGNATURE);
               buffer.append(XmlConstants.SIGNATURE_END_TAG);
            } else {
               buffer.append(toXmlString((Element)child, maskText));
            }
         } else if(nodeType == Node.TEXT_NODE && childCount == 1) {
            // Text is only written when it is the element's sole child.
            String value;
            if(maskText && tagName.equals(XmlConstants.SIGNATURE)) {
               value = XmlConstants.MASKED_SIGNATURE;
            } else {
               value = child.getNodeValue();
            }

            buffer.append(value.replace(XmlConstants.LINE_END, "").replace("\r", "").replace("\n", ""));
         }
      }

      buffer.append(XmlConstants.END_TAG_START + tagName + XmlConstants.TAG_END);
      return buffer.toString();
   }

   static final String getLoggerName() {
      return MESSAGES[11];
   }
}
