package com.torsavio.sync.glue.configurator;

import com.torsavio.syncml.sdk.configurator.DeviceInformation;
import com.torsavio.syncml.sdk.syncmlcodecs.ProtocolCodecFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * The protocol codec of ConfigurationService: a message as properties text, each one carrying
 * the device's id, model and software version from the service.
 */
class ConfigurationService$2 implements ProtocolCodecFactory {
    private final DeviceInformation fDevice;

    ConfigurationService$2(ConfigurationService service) {
        fDevice = service;
    }

    public String getEncoding() {
        return "text/plain; charset=ISO-8859-1";
    }

    public byte[] encode(Hashtable message) throws IOException {
        Properties properties = new Properties();
        for (Object entry : message.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            properties.setProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        put(properties, "deviceId", fDevice.getDeviceId());
        put(properties, "model", fDevice.getModel());
        put(properties, "version", fDevice.getSoftwareVersion());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        properties.store(out, null);
        return out.toByteArray();
    }

    public Hashtable decode(InputStream in) throws IOException {
        Properties properties = new Properties();
        properties.load(in);
        return properties;
    }

    private static void put(Properties properties, String key, String value) {
        if (value != null) {
            properties.setProperty(key, value);
        }
    }
}
