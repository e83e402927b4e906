// Stand-in for the maker's SyncML SDK (not served by any registry): what the device says of itself in each message.
package com.torsavio.syncml.sdk.configurator;

public interface DeviceInformation {
    String getDeviceId();

    String getModel();

    String getSoftwareVersion();
}
