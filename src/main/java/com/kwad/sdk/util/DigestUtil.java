/*
 * Hex digest helpers: md5 builds lowercase hex by hand and pads each byte to two digits, while
 * sha1 uses toHexString, which maps each nibble through a 16-entry lowercase table. Both hash the
 * string's bytes in the platform default charset. On failure md5 returns null and sha1 returns an
 * empty string.
 */
package com.kwad.sdk.util;

import java.security.MessageDigest;

public class DigestUtil {

  final static char[] HEX_DIGITS = {
      '0', '1', '2', '3', '4', '5', '6', '7',
      '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
  };

  public static String md5(String string) {
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      messageDigest.update(string.getBytes());
      byte[] md = messageDigest.digest();
      StringBuilder md5Sb = new StringBuilder();
      for (byte b : md) {
        int i = b;
        // Turns the signed byte into 0 to 255, for example -1 becomes 255, hex ff.
        if (i < 0) {
          i += 256;
        }
        // Values under 16 give only one hex digit, so a leading zero keeps two digits per byte,
        // for example 10 becomes 0a.
        if (i < 16) {
          md5Sb.append("0");
        }
        md5Sb.append(Integer.toHexString(i));
      }
      return md5Sb.toString();
    } catch (Exception e) {
      return null;
    }
  }

  public static String toHexString(byte[] bytes, int offset, int size) {
    if (bytes == null) {
      throw new NullPointerException("bytes is null");
    }

    // Rejects a negative offset and any range past the end; a negative size would instead fail
    // when the array is created.
    if ((offset < 0) || ((offset + size) > bytes.length)) {
      throw new IndexOutOfBoundsException();
    }

    char[] buf = new char[size * 2];

    int c = 0;
    for (int i = 0; i < size; i++) {
      byte byteValue = bytes[offset + i];
      // High nibble first, masked so sign extension cannot give a negative index: 0xA5 gives 'a'
      // then '5'.
      buf[c++] = HEX_DIGITS[(byteValue & 0xFF) >> 4];
      buf[c++] = HEX_DIGITS[byteValue & 0xF];
    }

    return new String(buf, 0, buf.length);
  }


  public static String sha1(String inputString) {
    try {
      MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
      sha1.update(inputString.getBytes());
      byte[] digest = sha1.digest();
      return toHexString(digest, 0, digest.length);
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }
}
