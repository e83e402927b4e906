/*
 * Configuration and device information for the sync engine, run as a framework bundle: start
 * stores the BundleContext that every other method relies on. The database, device-info, settings
 * and transport getters look up the service registered under the interface's name on each call and
 * return null when none is registered. The device getters read string properties from the same
 * context. Two nested factories supply the codecs, and the protocol codec reads its device fields
 * back from this object. start must run first: getSettings and getTransport return null without a
 * context, while the other context-based getters assume it is set.
 */
package com.torsavio.sync.glue.configurator;

import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.sync.glue.systeminfo.SyncplatformSystemInfo;
import com.torsavio.syncml.sdk.configurator.Configuration;
import com.torsavio.syncml.sdk.configurator.DeviceInformation;
import com.torsavio.syncml.sdk.database.DatabaseFactory;
import com.torsavio.syncml.sdk.datacodecs.ContentCodecFactory;
import com.torsavio.syncml.sdk.settingsstorage.SettingsStorage;
import com.torsavio.syncml.sdk.syncmlcodecs.ProtocolCodecFactory;
import com.torsavio.syncml.sdk.transport.Transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ConfigurationService implements Configuration, DeviceInformation, BundleActivator
{

    /**
     * Null until start is called. stop leaves it unchanged.
     */
    private BundleContext fContext;
    private static final int MAX_MESSAGE_SIZE = 10000;

    public ContentCodecFactory getContentCodecFactory() {
        // Every call returns a new factory.
        return new VCardContentCodecFactory();
    }

    public DatabaseFactory getDatabaseFactory() {
        // No caching: each call asks the framework again, so a service registered later is found
        // on the next call.
        ServiceReference serviceReference = this.fContext.getServiceReference( DatabaseFactory.class.getName() );

        if ( serviceReference != null ) {
            return (DatabaseFactory)serviceReference.getService();
        }

        return null;
    }

    public DeviceInformation getDeviceInfo() {
        // Returns whatever object is registered under DeviceInformation, which may be a different
        // object from this one.
        ServiceReference serviceReference = this.fContext.getServiceReference( DeviceInformation.class.getName() );

        if ( serviceReference != null ) {
            return (DeviceInformation)serviceReference.getService();
        }

        return null;
    }

    public ProtocolCodecFactory getProtocolCodecFactory()
    {
        // Passes this object, so the codec's deviceId, model and version come from this context's
        // properties, not from getDeviceInfo's registered service.
        return new PropertiesProtocolCodecFactory( this );
    }

    public SettingsStorage getSettings()
    {
        SettingsStorage settingsStorage = null;

        if(this.fContext != null)
        {
            ServiceReference serviceReference = this.fContext.getServiceReference( SettingsStorage.class.getName() );

            if ( serviceReference != null )
            {
                    settingsStorage = (SettingsStorage)serviceReference.getService();
            }
        }

        return settingsStorage;
    }

    public Transport getTransport() {
        Transport transport = null;

        if(this.fContext != null)
        {
            ServiceReference serviceReference = this.fContext.getServiceReference( Transport.class.getName() );

            if ( serviceReference != null )
            {
                    transport = (Transport)serviceReference.getService();
            }
        }

        return transport;
    }

    public String getBaseModel()
    {
        return fContext.getProperty( SyncplatformSystemInfo.SYNCPLATFORM_DEVICE_BASE_MODEL );
    }

    /**
     * These three getters use literal key strings, while model, base model and software version
     * use SyncplatformSystemInfo constants. A property missing from the context returns whatever
     * getProperty gives for an absent key.
     */
    public String getDeviceId()
    {
        return fContext.getProperty( "device_id" );
    }

    public String getDeviceType()
    {
        return fContext.getProperty( "device_type" );
    }

    public String getHardwareVersion()
    {
        return fContext.getProperty( "device_hardware_version" );
    }

    public String getManufacturer()
    {
        return fContext.getProperty( "device_manufacturer" );
    }

    public int getMaxMsgSize()
    {
        return MAX_MESSAGE_SIZE;
    }

    public String getModel()
    {
        return fContext.getProperty( SyncplatformSystemInfo.SYNCPLATFORM_DEVICE_MODEL );
    }

    public String getSoftwareVersion()
    {
        return fContext.getProperty( SyncplatformSystemInfo.SYNCPLATFORM_DEVICE_SOFTWARE_VERSION );
    }

    public boolean isUTCSupported()
    {
        return true;
    }

    public void start( BundleContext context )
            throws Exception
    {
        fContext = context;
    }

    /**
     * Nothing is released here, and fContext keeps pointing at the old context.
     */
    public void stop( BundleContext context )
            throws Exception
    {
    }

    /**
     * The content codec of ConfigurationService: a contact's name and phone numbers as vCard 2.1
     * text, and back. The form does not depend on the device.
     */
    private static class VCardContentCodecFactory implements ContentCodecFactory {

        /**
         * fields[0] is the name and every later entry becomes one TEL line. For {"Ann","555"} the
         * result is "BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Ann\r\nTEL:555\r\nEND:VCARD\r\n". A null
         * name becomes an empty FN, a null number appends "null", and an empty array throws at
         * fields[0].
         */
        public String encode(String[] fields) {
            StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:2.1\r\n");
            card.append("FN:").append(fields[0] == null ? "" : fields[0]).append("\r\n");
            for (int i = 1; i < fields.length; i++) {
                card.append("TEL:").append(fields[i]).append("\r\n");
            }
            return card.append("END:VCARD\r\n").toString();
        }

        /**
         * Slot 0 is reserved for the name and defaults to "". A later FN line overwrites it, TEL
         * lines are added in order, and all other lines are ignored. Decoding the card above gives
         * {"Ann","555"} back, and a card with no FN gives "" as its name.
         */
        public String[] decode(String content) {
            List<String> fields = new ArrayList<String>();
            fields.add("");
            for (String line : content.split("\r?\n")) {
                if (line.startsWith("FN:")) {
                    fields.set(0, line.substring(3));
                } else if (line.startsWith("TEL:")) {
                    fields.add(line.substring(4));
                }
            }
            return fields.toArray(new String[fields.size()]);
        }
    }

    /**
     * The protocol codec of ConfigurationService: a message as properties text, each one carrying
     * the device's id, model and software version from the service.
     */
    private static class PropertiesProtocolCodecFactory implements ProtocolCodecFactory {
        private final DeviceInformation fDevice;

        PropertiesProtocolCodecFactory(ConfigurationService service) {
            fDevice = service;
        }

        public String getEncoding() {
            return "text/plain; charset=ISO-8859-1";
        }

        /**
         * Copies every entry as text through String.valueOf. The device's non-null id, model and
         * version then replace any message entries already under "deviceId", "model" or "version".
         * Properties.store writes ISO-8859-1 with escapes, which matches getEncoding, and it
         * prefixes a timestamp comment line.
         */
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
            // The Properties object is itself a Hashtable, so it is returned as is, with all keys
            // and values as Strings.
            return properties;
        }

        private static void put(Properties properties, String key, String value) {
            // Properties rejects null values, so absent device fields are skipped and any message
            // entry under that key is kept.
            if (value != null) {
                properties.setProperty(key, value);
            }
        }
    }
}
