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

/**
 * Serves as both Configuration and DeviceInformation. fContext is null until start. getSettings
 * and getTransport return null before then, but the other context-based getters throw
 * NullPointerException.
 */
public class ConfigurationService implements Configuration, DeviceInformation, BundleActivator
{

    private BundleContext fContext;
    /**
     * Fixed value returned by getMaxMsgSize; it does not depend on the device.
     */
    private static final int MAX_MESSAGE_SIZE = 10000;

    public ContentCodecFactory getContentCodecFactory() {
        // Every call returns a new factory bound to this service.
        return new ConfigurationService$1( this );
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the lazy
     * class lookups below need no catch.
     */
    static Class loadClass( String className )
    {
        try
        {
                return Class.forName( className );
        }
        catch ( ClassNotFoundException e )
        {
                throw new NoClassDefFoundError( e.getMessage() );
        }
    }


    /**
     * Filled on first use and not synchronized. Concurrent first calls each load the class, and
     * all of them store the same Class object.
     */
    static Class databaseFactoryClass;

    public DatabaseFactory getDatabaseFactory() {
        // This getter does not check fContext for null, so calling it before start throws
        // NullPointerException.
        ServiceReference serviceReference = this.fContext.getServiceReference( ( ( databaseFactoryClass != null ) ? databaseFactoryClass : ( databaseFactoryClass = loadClass( "com.torsavio.syncml.sdk.database.DatabaseFactory" ) ) ).getName() );

        if ( serviceReference != null ) {
            return (DatabaseFactory)serviceReference.getService();
        }

        // Returns null when no service is registered under that name, so callers must check the
        // result.
        return null;
    }

    static Class deviceInformationClass;

    public DeviceInformation getDeviceInfo() {
        // Returns the registered DeviceInformation service, which need not be this object, even
        // though this class implements DeviceInformation.
        ServiceReference serviceReference = this.fContext.getServiceReference( ( ( deviceInformationClass != null ) ? deviceInformationClass : ( deviceInformationClass = loadClass( "com.torsavio.syncml.sdk.configurator.DeviceInformation" ) ) ).getName() );

        if ( serviceReference != null ) {
            return (DeviceInformation)serviceReference.getService();
        }

        return null;
    }

    public ProtocolCodecFactory getProtocolCodecFactory()
    {
        return new ConfigurationService$2( this );
    }

    static Class settingsStorageClass;

    public SettingsStorage getSettings()
    {
        SettingsStorage settingsStorage = null;

        // Before start this returns null instead of throwing.
        if(this.fContext != null)
        {
            ServiceReference serviceReference = this.fContext.getServiceReference( ( ( settingsStorageClass != null ) ? settingsStorageClass : ( settingsStorageClass = loadClass( "com.torsavio.syncml.sdk.settingsstorage.SettingsStorage" ) ) ).getName() );

            if ( serviceReference != null )
            {
                    settingsStorage = (SettingsStorage)serviceReference.getService();
            }
        }

        return settingsStorage;
    }

    static Class transportClass;

    public Transport getTransport() {
        Transport transport = null;

        if(this.fContext != null)
        {
            ServiceReference serviceReference = this.fContext.getServiceReference( ( ( transportClass != null ) ? transportClass : ( transportClass = loadClass( "com.torsavio.syncml.sdk.transport.Transport" ) ) ).getName() );

            if ( serviceReference != null )
            {
                    transport = (Transport)serviceReference.getService();
            }
        }

        return transport;
    }

    public String getBaseModel()
    {
        // Returns whatever the context holds for the key, which can be null.
        return fContext.getProperty( SyncplatformSystemInfo.SYNCPLATFORM_DEVICE_BASE_MODEL );
    }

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
        // fContext is only ever set here. stop leaves it set.
        fContext = context;
    }

    public void stop( BundleContext context )
            throws Exception
    {
    }

}
