package com.almeren.client.android;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class HashUtil {
  
  /**
   * Returns lowercase hex of the SHA-256 digest of the UTF-8 bytes; a null input gives "" rather
   * than a hash.
   */
  public static String sha256Hex(String orig) {
    String hex = null;
    if( orig == null ) {
      return "";
    }
    MessageDigest messageDigest;
    try {
      messageDigest = MessageDigest.getInstance("SHA-256");
      byte[] hashed = messageDigest.digest(orig.getBytes("UTF-8"));
      // Padded to 64 digits, so a digest starting with a byte below 0x10 keeps its leading zeros.
      hex = String.format("%064x", new BigInteger (1, hashed));
    } catch (UnsupportedEncodingException e) {
      // Both checked exceptions are rethrown unchecked, so callers need no handling.
      throw new RuntimeException(e);
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
    return hex;
  }
  

}
