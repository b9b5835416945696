/*
 * Builds a Credentials record for the device from carrier, OS, make, model and a set of
 * identifiers, comparing each identifier with what the "placed_device_prefs" shared preferences
 * hold and flagging the record as changed when a value is new or differs. collectDevice calls
 * gatherIdentifiers, which runs one helper per identifier; each helper passes through
 * collectIdentifier or addIdentifier, and applyPrimaryIdentifier then takes the first non-null
 * attribute in list order as the primary id. The changed flag set during collection stays set
 * until persistDevice writes the values back and resets it.
 */
package com.almeren.client.android;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class DeviceIdCollector {

  private static final String logTag = "ab";

  private DeviceIdCollector() {
    // prevent instantiation
  }

  /**
   * A stored value is kept only when the fresh read is null; a non-null read that differs replaces
   * it. For example, stored "abc" with null found keeps "abc" and leaves the flag alone, while
   * stored null with null found sets changed and yields null, which addIdentifier then skips.
   */
  private static Attribute collectIdentifier(Context context, Credentials device, String name, String valueFound) {
    // Get the stored value if it exists
    String value = getStoredValue(context, name);
    // Use the value found when nothing is stored or the stored value differs
    if ((value == null) || ((valueFound != null) && (!value.equals(valueFound)))) {
      value = valueFound;
      device.setChanged(true);
    }

    return addIdentifier(device, name, value);
  }

  /**
   * Returns null for a null or empty value, so the list built in gatherIdentifiers can hold nulls,
   * which applyPrimaryIdentifier steps over.
   */
  private static Attribute addIdentifier(Credentials device, String name, String value) {
    Attribute attr = null;
    if (!TextUtils.isEmpty(value)) {
      attr = new Attribute(name, value);
      device.addAlternateIdentifier(attr);
      AgentLog.info(logTag, "Added alternate identifier: ", name + " - " + value);
    } else {
      AgentLog.info(logTag, "Skipped alternate identifier (empty): ", name);
    }
    return attr;
  }

  /**
   * When addIdentifiersOnly is true, only the advertising and random identifiers are gathered. The
   * carrier falls back to "none" when the operator name is null or empty.
   */
  public static Credentials collectDevice(Context context, boolean addIdentifiersOnly) {
    Credentials c = new Credentials();

    gatherIdentifiers(context, c, addIdentifiersOnly);

    TelephonyManager localTM = getTelephonyManager(context);
    String operatorName = localTM.getNetworkOperatorName();
    if ((operatorName == null) || (TextUtils.isEmpty(operatorName))) {
      c.setCarrier("none");
    } else {
      c.setCarrier(operatorName);
    }
    c.setOsName("Android");

    // protect against NoSuchFieldError by individually extracting each value.
    try {
      c.setMake(android.os.Build.MANUFACTURER);
    } catch (NoSuchFieldError ex) {
      c.setMake("unknown");
      AgentLog.error(logTag, "Could not get field make", ex);
    }
    try {
      c.setModel(android.os.Build.MODEL);
    } catch (NoSuchFieldError ex) {
      c.setModel("unknown");
      AgentLog.error(logTag, "Could not get field model", ex);
    }
    try {
      c.setOsVersion(android.os.Build.VERSION.RELEASE);
    } catch (NoSuchFieldError ex) {
      c.setOsVersion("unknown");
      AgentLog.error(logTag, "Could not get field os version", ex);
    }
    return c;
  }

  /**
   * phoneNumberIdentifier calls this inside a try, so any exception thrown here becomes a null
   * value there.
   */
  public static String getPhoneNumber(Context c) {
    TelephonyManager localTM = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
    return localTM.getLine1Number();
  }

  /**
   * Gets a stored preference value.
   */
  private static String getStoredValue(Context context, String type) {
    // Identifier names and the primary_id_type and primary_id keys share this one file; an absent
    // key yields null.
    return context.getSharedPreferences("placed_device_prefs", Context.MODE_PRIVATE).getString(type, null);
  }

  /**
   * Persists the device's alternate identifiers and its primary identifier
   * type and value in a keyed storage.
   */
  public static void persistDevice(Context context, Credentials device) {
    if (device == null) {
      throw new IllegalArgumentException("device must not be null");
    }

    if (device.getAlternateIdentifiers() != null) {
      for (Attribute attr : device.getAlternateIdentifiers()) {
        String type = attr.getName();
        String value = attr.getValue();
        // storeValue also drops empty strings, so an earlier stored value stays when the new one
        // is empty.
        if (value != null) {
          storeValue(context, type, value);
        }
      }
    }

    // These fixed keys are what applyPrimaryIdentifier loads before scanning the list.
    storeValue(context, "primary_id_type", device.getType());
    storeValue(context, "primary_id", device.getId());

    device.setChanged(false);
  }

  /**
   * Loads the stored primary identifier, then replaces it with the first
   * non-null identifier from the supplied list.
   */
  private static void applyPrimaryIdentifier(Context context, Credentials device, List<Attribute> alternateIdentifiers) {
    // The stored pair is loaded first so it remains the primary when every entry in the list is
    // null.
    device.setType(getStoredValue(context, "primary_id_type"));
    device.setId(getStoredValue(context, "primary_id"));

    // List order decides priority: with addIdentifiersOnly, the advertising id wins when present,
    // otherwise the random id.
    for (Attribute at : alternateIdentifiers) {
      if (at == null) {
        continue;
      }
      String type = at.getName();
      String value = at.getValue();

      // Only a change of id sets the flag; a changed type with the same id does not.
      if (!value.equals(device.getId())) {
        device.setChanged(true);
      }
      device.setType(type);
      device.setId(value);
      break;
    }
    AgentLog.info(logTag, "Using primary identifier: ", device.getType() + " - " + device.getId());
  }

  /**
   * The order of these adds is the priority order that applyPrimaryIdentifier uses.
   */
  private static void gatherIdentifiers(Context c, Credentials device, boolean addIdentifiersOnly) {
    List<Attribute> attrs = new ArrayList<Attribute>();

    if (!addIdentifiersOnly) {
      attrs.add(deviceIdIdentifier(c, device));
      attrs.add(androidIdIdentifier(c, device));
      attrs.add(phoneNumberIdentifier(c, device));
      attrs.add(macAddressIdentifier(c, device));
    }
    attrs.add(advertisingIdIdentifier(c, device));
    attrs.add(randomIdIdentifier(c, device));
    applyPrimaryIdentifier(c, device, attrs);
  }

  /**
   * Empty or null values are not written; commit writes synchronously before returning.
   */
  private static void storeValue(Context context, String type, String value) {
    if (!TextUtils.isEmpty(value)) {
      context.getSharedPreferences("placed_device_prefs", Context.MODE_PRIVATE).edit().putString(type, value).commit();
    }
  }

  public static boolean isSdkSupported() {
    AgentLog.debug(logTag, String.format("android: sdk version [%s] release [%s]", android.os.Build.VERSION.SDK_INT, android.os.Build.VERSION.RELEASE));
    // Supported means ECLAIR_MR1 or any later SDK level.
    return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR_MR1;
  }
  
  private static TelephonyManager getTelephonyManager(Context context) {
    return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  }
  
  /**
   * An exception while reading leaves valueFound null, so collectIdentifier falls back to the
   * stored device_id; the next three helpers follow the same pattern.
   */
  private static Attribute deviceIdIdentifier(Context context, Credentials d) {
    String valueFound = null;
    try {
      valueFound = getTelephonyManager(context).getDeviceId();
    } catch (Exception ex) {
      AgentLog.warn(logTag, "Did not get a valid device Id using getTelephonyManager(context).getDeviceId()");
    }
    return collectIdentifier(context, d, "device_id", valueFound);
  }
  
  private static Attribute androidIdIdentifier(Context context, Credentials d){
    String valueFound = null;
    try {
        valueFound = Settings.System.getString(context.getContentResolver(), 
          Settings.System.ANDROID_ID);
    } catch (Exception e) {
      AgentLog.warn(logTag, "Did not get a valid android Id using System.getString(context.getContentResolver(), System.ANDROID_ID)");
    }
    return collectIdentifier(context, d, "android_id", valueFound);
  }

  private static Attribute phoneNumberIdentifier(Context context, Credentials d) {
    String valueFound = null;
    try {
      valueFound = getPhoneNumber(context);
    } catch (Exception ex) {
      AgentLog.warn(logTag, "Did not get a valid Phone # using (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE");
    }
    return collectIdentifier(context, d, "phone_number", valueFound);
  }
  
  private static Attribute macAddressIdentifier(Context context, Credentials d) {
    String valueFound = null;
    try {
      WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      valueFound = wifiInfo.getMacAddress();
    } catch (Exception e) {
      AgentLog.warn(logTag, "Did not get a valid mac address, WIFI SERVICE)");
    }
    return collectIdentifier(context, d, "mac_address", valueFound);
  }
  
  private static Attribute advertisingIdIdentifier(Context context, Credentials d){
    String valueFound = null;
    try {
      // VerifyError is an Error, not an Exception, so the second catch would not stop it and it
      // needs its own catch.
      valueFound = AdvertisingId.getAdvertisingId(context);
    } catch (VerifyError ex) {
      // an old google play sdk fails verification; continue without the id
      AgentLog.error(logTag, "Old google play sdk being used, could not get id", ex);
    } catch (Exception e) {
      AgentLog.error(logTag, "Exception getting adveritsing id", e);
    }
    return collectIdentifier(context, d, "advertising_id", valueFound);
  }
    
  /**
   * Bypasses collectIdentifier because the value is generated rather than read. A UUID is created
   * only when none is stored, and it is stored only by persistDevice, so until then each call
   * makes a new one and sets changed.
   */
  private static Attribute randomIdIdentifier(Context c, Credentials d){
    String type = "random_id";
    String value = getStoredValue(c, type);
    if (value == null) {
      value = UUID.randomUUID().toString();
      d.setChanged(true);
    }
    return addIdentifier(d, type, value);
    }

}
