// Stand-in for the maker's SyncML SDK (not served by any registry): what a sync runs with.
package com.torsavio.syncml.sdk.configurator;

import com.torsavio.syncml.sdk.database.DatabaseFactory;
import com.torsavio.syncml.sdk.datacodecs.ContentCodecFactory;
import com.torsavio.syncml.sdk.settingsstorage.SettingsStorage;
import com.torsavio.syncml.sdk.syncmlcodecs.ProtocolCodecFactory;
import com.torsavio.syncml.sdk.transport.Transport;

public interface Configuration {
    ContentCodecFactory getContentCodecFactory();

    ProtocolCodecFactory getProtocolCodecFactory();

    DatabaseFactory getDatabaseFactory();

    SettingsStorage getSettings();

    Transport getTransport();
}
