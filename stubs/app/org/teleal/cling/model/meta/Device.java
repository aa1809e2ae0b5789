/*
 * Plain stand-in for the UPnP device type that FileUtils declares a field of; no UPnP library is
 * served here and nothing in the app calls a member of it.
 */
package org.teleal.cling.model.meta;

public class Device {
}
