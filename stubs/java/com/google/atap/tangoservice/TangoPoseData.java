/* Stand-in for the Tango SDK (Google Tango devices and their service, not to be had here): only the
 * members that TangoBridge uses. */
package com.google.atap.tangoservice;

public class TangoPoseData {
}
