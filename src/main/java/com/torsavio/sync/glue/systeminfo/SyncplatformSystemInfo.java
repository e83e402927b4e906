/*
 * Property key names that bundles read through BundleContext.getProperty, added to those of
 * SystemInfo. ConfigurationService uses the model, software version and base model keys.
 */
package com.torsavio.sync.glue.systeminfo;

import com.torsavio.dsp.service.systeminfo.SystemInfo;

public interface SyncplatformSystemInfo extends SystemInfo
{
    static final String SYNCPLATFORM_DEVICE_MODEL = "syncplatform_device_model";
    static final String SYNCPLATFORM_DEVICE_SOFTWARE_VERSION = "syncplatform_device_software_version";
    /**
     * Unlike most keys here, this one has no "syncplatform_" prefix, so its name and value do not
     * follow the same pattern.
     */
    static final String SYNCPLATFORM_DEVICE_SOFTWARE_TYPE = "device_software_type";
    static final String SYNCPLATFORM_DEVICE_BASE_MODEL = "syncplatform_device_base_model";
    static final String DEVICE_PLATFORM = "platform";
    static final String AM_CONNECTION_URL = "am_connection_url";
    static final String NETWORK_RETRY_DELAY = "network_retry_delay";
    static final String NETWORK_RETRIES_COUNT = "network_retries_count";
    static final String CONNECTION_NETWORK_TIMEOUT = "network_timeout";
    static final String SM_CONNECTION_URL = "sm_connection_url";

}
