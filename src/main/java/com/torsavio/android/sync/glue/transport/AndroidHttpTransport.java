/*
 * Sends each request as an HTTP or HTTPS POST over HttpURLConnection and makes sure a data route
 * exists first. The framework calls start once to load the Android context, the connectivity
 * manager and asset properties into static fields. Each prepare then brings up the network in
 * enableMobileNetwork, opens the connection and returns a wrapped output stream for the request
 * body. exchange reads the status and returns a wrapped input stream, and close cancels any wait
 * and releases everything. All instances share the static retry counter and the HIPRI timestamp,
 * so retry state carries from one prepare to the next.
 */
package com.torsavio.android.sync.glue.transport;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.torsavio.android.sync.glue.utils.IOStreamCallbackInterface;
import com.torsavio.android.sync.glue.utils.InputStreamWrapper;
import com.torsavio.android.sync.glue.utils.OutputStreamWrapper;
import com.torsavio.android.sync.glue.utils.Utils;
import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.ServiceFactory;
import com.torsavio.syncml.sdk.http.HttpException;
import com.torsavio.syncml.sdk.transport.ConnectionInfo;
import com.torsavio.syncml.sdk.transport.Transport;
import com.torsavio.syncml.sdk.transport.TransportException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * <p>
 * This transport implements the straightforward HttpURLConnection HTTP
 * transport.
 * </p>
 */

public class AndroidHttpTransport implements Transport, ServiceFactory, BundleActivator, IOStreamCallbackInterface {
    /**
     * Set by exchange and closed and cleared by close; wrapped with this object as the stream
     * callback.
     */
    private InputStreamWrapper fInputStream;
    private OutputStreamWrapper fOutputStream;
    /**
     * Opened by prepare and cleared by close; exchange refuses to run while it is null.
     */
    private HttpURLConnection fUrlConnection;
    /**
     * Set by close and cleared by prepare and exchange; obtainHipriConnection checks it between
     * polls so close can stop the wait early.
     */
    private boolean fCancelled;
    /**
     * Saved before enableMobileNetwork runs, because the HIPRI helpers resolve this URL's host to
     * request a route.
     */
    private String fUrl;
    public static final String NETWORK_FEATURE = "enableHIPRI";

    /**
     * Keys read from the asset properties loaded in start (see isLteDevice and isWifiEnabled).
     */
    private static final String LTE_DEVICE = "lte_device";
    private static final String WIFI_ENABLED = "wifi_enabled";
    /**
     * System setting and its value that mark a wifi-only device, where enableMobileNetwork returns
     * at once.
     */
    private static final String KEY_NETWORK_TYPE = "f1.network.type";
    private static final String KEY_NETWORK_TYPE_WIFI = "wifi";
    /**
     * Same value as ConnectivityManager.TYPE_MOBILE_HIPRI, used to poll and route the HIPRI
     * network.
     */
    private static final int TYPE_MOBILE_HIPRI = 5;
    /**
     * Bounds both polling loops: the platform path checks up to 5 times with 3 s sleeps, the
     * reflective path up to 5 checks with 4 sleeps of 5 s.
     */
    private static final int MAX_ATTEMPTS = 5;
    public static final String SYSTEM_INFO_FILE_NAME = "system.properties";

    /**
     * Time of the last network-feature start on the reflective path; within HIPRI_RETRY_TIME (30
     * s) the start is skipped, and it is zeroed on any failure so the next call starts again.
     */
    private static long lastSuccessHipriconnectionTime = 0;
    private static final long HIPRI_RETRY_TIME = 30 * 1000;
    /**
     * enableMobileNetwork adds one (wifi-only devices return before this) and exchange takes one
     * away, so it grows only over prepares not followed by exchange; it is zeroed on a successful
     * exchange, on a failed network setup and by resetRetryCnt.
     */
    private static int retryCnt = 0;

    /**
     * Filled by start; prepare and the network helpers need start to have run first.
     */
    private static ConnectivityManager fConnMgr;
    private static Context fAndroidContext;

    private static Properties fSystemInfoProperties;

    /**
     * Built lazily, once per instance, by getSocketFactory.
     */
    private SSLSocketFactory fSslSocketFactory = null;

    /**
     * This implementation terminates the connection gracefully. The exchange is
     * cancelled and all stream are closed.
     */

    public void close() {
        // request gentle cancellation
        fCancelled = true;

        // close all streams gracefully
        if (fInputStream != null) {
            try {
                // A failed close is ignored so the output stream and connection are still
                // released.
                fInputStream.close();
            } catch (IOException ex) {
                // it was not possible to close the stream but its ok ...
            }
            // Nulling makes a second close a no-op for this stream.
            fInputStream = null;
        }

        if (fOutputStream != null) {
            try {
                fOutputStream.close();
            } catch (IOException ex) {
                // it was not possible to close the stream but its ok ...
            }
            fOutputStream = null;
        }

        // discard the connection completely
        if (fUrlConnection != null) {
            // Disconnecting and nulling means exchange reports "connection not prepared" until
            // prepare runs again.
            fUrlConnection.disconnect();
            fUrlConnection = null;
        }
    }

    /**
     * This exchange is possible after
     * {@link #prepare(ConnectionInfo)} has been successfully called. During
     * this time, the {@link ConnectionInfo} supplied with prepare also supplies
     * the information for this exchange.
     * 
     */
    public InputStream exchange() throws TransportException {
        // Balances the increment made during prepare (see retryCnt).
        retryCnt -- ;
        // reset cancellation flag
        fCancelled = false;
        if (fUrlConnection == null) {
            throw new TransportException("connection not prepared");
        }

        try {
            // Completes the request written to the output stream and reads the status line.
            int responseCode = fUrlConnection.getResponseCode();
            System.out.println("------- response code=" + responseCode);
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // For 301, 302, 403 and 503 this throws, so the generic error below is reached
                // only for other codes, such as 404 or 500.
                checkStatusCode(responseCode);
                throw new TransportException("HTTP response code is not OK (" + responseCode
                        + ")", new IOException());
            }

            fInputStream = new InputStreamWrapper(fUrlConnection.getInputStream(), this);
            // A full round trip succeeded, so the next prepare starts the retry sequence from the
            // first attempt.
            retryCnt = 0;
            return fInputStream;
        } catch (MalformedURLException ex) {
            throw new TransportException(ex.getClass().getName(), ex);
        } catch (IOException ex) {
            // The third argument is 0 when mobile data is connected and 1 otherwise.
            throw new TransportException(ex.getClass().getName(), ex, checkMobileNetwork() == true ? 0
                    : 1);
        }
    }

    @SuppressWarnings("unchecked")
    private void checkStatusCode(int responseCode) throws HttpException, TransportException {
        // Any other status code returns without throwing.
        if ((responseCode == HttpURLConnection.HTTP_MOVED_TEMP)
                || (responseCode == HttpURLConnection.HTTP_MOVED_PERM)
                || (responseCode == HttpURLConnection.HTTP_FORBIDDEN)
                || (responseCode == HttpURLConnection.HTTP_UNAVAILABLE)) {
            System.out.println("status code " + responseCode);
            System.out.println("follow redirects  " + HttpURLConnection.getFollowRedirects());
            String key = null;
            // Maps lower-cased header names to their first value; Retry-After is stored as a Date
            // when it parses and as the raw string when it does not.
            Hashtable hs = new Hashtable();
            try {
                // The header map can hold a null key for the status line, which the null check
                // below skips.
                Map<String, List<String>> map = fUrlConnection.getHeaderFields();
                Iterator<String> iter = map.keySet().iterator();

                while (iter.hasNext()) {
                    key = iter.next();
                    System.out.println(key + " " + String.valueOf(map.get(key)));
                    if (key != null) {
                        if (key.equalsIgnoreCase("Retry-After")) {
                            String retryValue = map.get(key).get(0);
                            try {
                                Date date = Utils.parseHttpDate(retryValue);
                                hs.put(key.toLowerCase(), date);
                            } catch (Exception e) {
                                e.printStackTrace();
                                hs.put(key.toLowerCase(), retryValue);
                            }
                        } else {
                            System.out.println("------- key =" + key + "value="
                                    + map.get(key).get(0));
                            hs.put(key.toLowerCase(), map.get(key).get(0));
                        }
                    }

                }
            } catch (Exception e) {
                // Header problems are only logged; hs keeps whatever was collected before the
                // failure.
                System.out.println("----checkStatusCode" + e);
            }
            // A redirect needs a usable Location; a missing or blank one becomes a plain
            // TransportException instead of an HttpException.
            if ((responseCode == HttpURLConnection.HTTP_MOVED_TEMP)
                    || (responseCode == HttpURLConnection.HTTP_MOVED_PERM)) {
                if (hs.get("Location".toLowerCase()) == null
                        || ((String) hs.get("Location".toLowerCase())).trim().length() == 0)
                    throw new TransportException("HTTP response code is not OK (" + responseCode
                            + ")", new IOException());
                else {
                    String urlStr = (String) hs.get("Location".toLowerCase());
                    if ((urlStr.startsWith("http") && urlStr.length() < 8)
                            || (urlStr.startsWith("https") && urlStr.length() < 9))
                        throw new TransportException("HTTP response code is not OK ("
                                + responseCode + ")", new IOException());
                    else
                        try {
                            // Only checks that the target parses; the URL object is discarded.
                            new URL(urlStr);
                        } catch (MalformedURLException mue) {
                            throw new TransportException("HTTP response code is not OK ("
                                    + responseCode + ")", new IOException());
                        }
                }

            }
            // Reached for 403, 503 and a valid redirect; the caller gets the status and the header
            // table, including the lower-cased location.
            throw new HttpException(responseCode, hs);
        }
    }
    
    private void getSocketFactory()
    {
        if ( fSslSocketFactory == null ) {
            try {
                // Use the platform's default trust managers
                SSLContext sc = SSLContext.getInstance("TLS");
                // Null key and trust managers make the context use the platform defaults.
                sc.init(null, null, new SecureRandom());
                fSslSocketFactory = sc.getSocketFactory();
    
                // This default is process-wide, so it also applies to HTTPS connections opened by
                // other instances.
                HttpsURLConnection.setDefaultSSLSocketFactory(fSslSocketFactory);
    
            } catch (Exception e) {
                // On failure the field stays null and the next HTTPS prepare tries again.
                e.printStackTrace();
            }
        }
    }

    /**
     * This implementation uses {@link ConnectionInfo} to configure a URL
     * connection. This method only sets up the connection and returns
     * immediately.
     */

    public OutputStream prepare(ConnectionInfo info) throws TransportException {

        // reset cancellation flag
        fCancelled = false;

        /*
         * Save the original url.
         */
        fUrl = info.getUrl();

        /*
         * Enable network connectivity for data.
         */
        enableMobileNetwork();

        try {
            String orgUrl = info.getUrl();
            String locUrl = orgUrl;

            /*
             * Build the scheme://host:port location from the url.
             */
            System.out.println("------------------Loc URL -------:" + locUrl);
            int pathStart = locUrl.indexOf("/", locUrl.indexOf("//") + 3);
            if (pathStart != -1) {
                locUrl = locUrl.substring(0, pathStart);
            }
            if (locUrl.indexOf(":", locUrl.indexOf("//")) == -1) {
                if (locUrl.startsWith("https"))
                    locUrl += ":443";
                else
                    locUrl += ":80";
            }

            URL url = new URL(orgUrl);
            if (url.getProtocol().equals("https")) {
                System.err.println("**** Using https: " + url.toString());
                // HTTPS only: installs the TLS socket factory before the connection is opened.
                getSocketFactory();
            }
            // A static setting that affects every HttpURLConnection in the process, taken by each
            // connection as it is opened. Redirects then surface as 301 or 302 and are handled in
            // checkStatusCode.
            HttpURLConnection.setFollowRedirects(false);
            // Creates the connection object; no network traffic happens until getOutputStream.
            fUrlConnection = (HttpURLConnection)url.openConnection();
            fUrlConnection.setRequestMethod("POST");
            fUrlConnection.setDoOutput(true);
            fUrlConnection.setDoInput(true);
            fUrlConnection.setUseCaches(false);
            // Accept and content-type both use the encoding from ConnectionInfo.
            fUrlConnection.setRequestProperty("accept", info.getEncoding());
            fUrlConnection.setRequestProperty("pragma", "no-cache");
            fUrlConnection.setRequestProperty("content-type", info.getEncoding());
            fUrlConnection.setRequestProperty("f1-client", "Android SyncML Client");
            fUrlConnection.setRequestProperty("connection", "keep-alive");
            fUrlConnection.setRequestProperty("X-F1-Caps", "gd;http;https");

            // Everything after "//", so always host plus port, e.g. "h:80" even for a default
            // port.
            fUrlConnection.setRequestProperty("Host", locUrl.substring(locUrl.indexOf("//") + 2));
            fUrlConnection.setRequestProperty("X-F1-Loc", locUrl);
            // 130 s connect timeout; no read timeout is set here.
            fUrlConnection.setConnectTimeout(130000);
            // Connects and sends headers here, so network failures surface as the IOException
            // handled below.
            fOutputStream = new OutputStreamWrapper(fUrlConnection.getOutputStream(), this);
            return fOutputStream;
        } catch (StringIndexOutOfBoundsException ex) {
            throw new TransportException(ex.getClass().getName(), ex);
        } catch (MalformedURLException ex) {
            throw new TransportException(ex.getClass().getName(), ex);
        } catch (IOException ex) {
            // presume we do not have a valid internet connection here
            throw new TransportException(ex.getClass().getName(), ex, checkMobileNetwork() ? 0 : 1);
        }
    }

    /**
     * @see com.torsavio.dsp.framework.ServiceFactory#getService() (ServiceFactory.getService())
     */
    public Object getService() {
        // A new instance for each request gives separate connection and stream fields, while the
        // static network state stays shared.
        return new AndroidHttpTransport();
    }

    /**
     * @see com.torsavio.dsp.framework.ServiceFactory#ungetService(java.lang.Object) (ServiceFactory.ungetService(Object))
     */
    public void ungetService(Object service) {
    }

    /**
     * @throws Exception
     * @see com.torsavio.dsp.framework.BundleActivator#start(com.torsavio.dsp.framework.BundleContext) (BundleActivator.start(BundleContext))
     */
    public void start(BundleContext context) throws Exception {

        // The Android context comes from the bundle context, registered under the Context class
        // name.
        fAndroidContext = (Context)context.getService(Context.class.getName());

        fConnMgr = (ConnectivityManager)fAndroidContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // If the asset cannot be opened, start fails and the properties stay null, which
        // isWifiEnabled treats as wifi enabled.
        InputStream istr = fAndroidContext.getResources().getAssets().open(SYSTEM_INFO_FILE_NAME);

        try {
            fSystemInfoProperties = new Properties();
            // Loaded before the finally block closes the asset stream.
            fSystemInfoProperties.load(istr);
        } finally {
            if (istr != null) {
                istr.close();
            }

        }
    }

    /**
     * @throws Exception
     * @see com.torsavio.dsp.framework.BundleActivator#stop(com.torsavio.dsp.framework.BundleContext) (BundleActivator.stop(BundleContext))
     */
    public void stop(BundleContext context) throws Exception {
    }

    /**
     * Attempt to enable mobile data network before a transport exchange. We
     * make sure that the mobile network is enabled for data.
     * 
     * @throws TransportException
     *             if the mobile network could not be enabled
     */
    private void enableMobileNetwork() throws TransportException {
        System.out.println("-----enableMobileNetwork ");
        // Check if this is a wifi only device.If so skip enableing data.
        String mType = Settings.System.getString(fAndroidContext.getContentResolver(),
                KEY_NETWORK_TYPE);
        // Wifi-only devices skip all data handling, including the retry count increment.
        if (KEY_NETWORK_TYPE_WIFI.equals(mType)) {
            // We are on a wifi only device, so we don't need to mess with data
            return;
        }

        // Must end true; otherwise the counter is zeroed and a TransportException with code 1 is
        // thrown.
        boolean hipriStatus = false;

        /*
         * Current wifi and mobile network state.
         */
        NetworkInfo netInfo = fConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = fConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        retryCnt++;

        // Comes from the asset properties, not from the live radio state.
        boolean wifiEnabled = isWifiEnabled();

        if (!wifiEnabled) {
            // With wifi marked disabled, HIPRI is requested only if wifi is connected or
            // connecting and mobile is available; otherwise an existing mobile data connection is
            // required.
            if (netInfo != null && netInfo.isConnectedOrConnecting() && mobileInfo != null && mobileInfo.isAvailable()) {
                hipriStatus = obtainHipriConnection();
            } else {
                hipriStatus = checkMobileNetwork();
            }
        } else {

            /*
             * Wifi is enabled
             */
            if (wifiEnabled) {

                // retryCnt selects the strategy: 1 accepts live wifi, 2 to 4 force the reflective
                // HIPRI path when wifi is up, and anything higher fails.
                if (retryCnt == 1) {
                    /*
                     * First try, so we need to check for wifi or LTE status.
                     */
                    /* Wifi is connected */
                    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                        /* Existing connection is fine */
                        System.out.println("wifi Connected-RetryCnt :" + retryCnt);
                        // A live or connecting wifi link is enough on the first attempt.
                        hipriStatus = true;
                    } else {
                        /*
                         * No wifi connectivity available
                         */
                        System.out.println("mobile Connected-RetryCnt :" + retryCnt);
                        if (isLteDevice()) {
                            hipriStatus = obtainLteHipriConnectionWithVZWLib();
                        } else {
                            hipriStatus = checkMobileNetwork();
                        }
                    }
                    /*
                     * Try to obtain hipri again on attempts 2 to 4.
                     */
                } else if ((retryCnt > 1) && (retryCnt <= 4)) {
                    /* Wifi is connected */
                    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                        /*
                         * Obtain hipri again
                         */
                        System.out.println("Obtain hipri-RetryCnt :" + retryCnt);
                        // On retries a wifi link is not trusted and the reflective HIPRI path is
                        // used even while wifi is connected.
                        hipriStatus = obtainLteHipriConnectionWithVZWLib();
                    } else {
                        if (isLteDevice()) {
                            hipriStatus = obtainLteHipriConnectionWithVZWLib();
                        } else {
                            hipriStatus = checkMobileNetwork();
                        }
                    }
                } else {
                    // Past the fourth attempt hipriStatus stays false, so the counter is zeroed
                    // and the throw below follows; the next prepare starts again at 1.
                    retryCnt = 0;
                }
            }
        }
        if (!hipriStatus) {
            retryCnt = 0;
            throw new TransportException("Failed to enable mobile network", new IOException(), 1);
        }
    }

    private boolean obtainLteHipriConnectionWithVZWLib() {
        try {
            // Loaded by name through reflection; if the class or a method is absent, the exception
            // is caught and the method returns false.
            Class vzwapnlibClass = Class.forName("com.vzw.apnlib.VZWAPNLib");
            Class[] getInstanceTypes = new Class[1];
            getInstanceTypes[0] = Context.class;
            Method getInstance = vzwapnlibClass.getMethod("getInstance", getInstanceTypes);
            // Static getInstance(Context), called with a null receiver.
            Object vzwLibInstance = getInstance.invoke(null, fAndroidContext);

            // only start the network feature again once HIPRI_RETRY_TIME has
            // passed since the last success
            if (System.currentTimeMillis() - lastSuccessHipriconnectionTime > HIPRI_RETRY_TIME) {
                System.out.println("-----BuA obtainLteHipriConnection--------startUsingNF (hipri)");
                Method startUsingNetworkFeature = vzwapnlibClass
                        .getMethod("startUsingNetworkFeature");
                startUsingNetworkFeature.invoke(vzwLibInstance, (Object[])null);

                lastSuccessHipriconnectionTime = System.currentTimeMillis();
            }

            Method isCon = vzwapnlibClass.getMethod("isConnected");
            Boolean connected = (Boolean)isCon.invoke(vzwLibInstance);

            // Trace: first check false, i becomes 1 to 4 with a 5 s sleep each, and at i = 5 it
            // stops, so up to 5 checks and 20 s of waiting.
            for (int i = 0; !connected; connected = (Boolean)isCon.invoke(vzwLibInstance)) {
                i++;
                if (i >= MAX_ATTEMPTS) {
                    break;
                }
                Thread.sleep(5000);
            }

            // now try to ensure the route
            Class[] requestRouteTypes = new Class[1];
            requestRouteTypes[0] = InetAddress.class;
            // Runs even when the connection never came up; a false result falls through to the
            // failure path.
            Method requestRouteToHost = vzwapnlibClass.getMethod("requestRouteToHost", requestRouteTypes);
            Boolean succeed = (Boolean)requestRouteToHost.invoke(vzwLibInstance,
                    InetAddress.getByName(Uri.parse(fUrl).getHost()));

            System.out.println("-----BuA reqRtToHost response=:" + succeed);
            if (succeed) {
                return true;
            }
        } catch (Exception e) {
            System.out.println("-----BuA obtainLteHipriConnectionWithVZWLib:" + e);
        }

        // Clearing the timestamp makes the next call start the network feature again.
        lastSuccessHipriconnectionTime = 0;
        return false;
    }

    private boolean obtainHipriConnection() {
        boolean succeed = false;
        // Wifi is disabled

        fConnMgr.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, NETWORK_FEATURE);

        // Up to 5 polls with a 3 s sleep after each miss, about 15 s at most.
        for (int i = 0; i < MAX_ATTEMPTS; i++) {
            // close sets this from another thread; breaking leaves succeed false.
            if (fCancelled == true) {
                break;
            }

            NetworkInfo netInfo = fConnMgr.getNetworkInfo(TYPE_MOBILE_HIPRI);
            if (netInfo.isConnected()) {
                // Routes to the address from lookupHost, which is -1 if the host did not resolve.
                succeed = fConnMgr.requestRouteToHost(TYPE_MOBILE_HIPRI, lookupHost(fUrl));
                break;
            }

            try {
                // An interrupt is ignored and polling continues.
                Thread.sleep(3000L);
            } catch (InterruptedException ex) {
                // do nothing
            }
        }
        return succeed;
    }

    /**
     * Check if there is an open mobile connection for data
     * 
     * @return - true if there is established connection for data; false no
     *         connection
     */
    public boolean checkMobileNetwork() {
        boolean result = false;
        TelephonyManager tmManager = (TelephonyManager)fAndroidContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Only the telephony data state counts; wifi is not considered here.
        if (tmManager.getDataState() == TelephonyManager.DATA_CONNECTED) {
            // There is an established mobile connection. You are done.
            result = true;
        }
        return result;
    }

    /**
     * Lookup the network address for the host
     * 
     * @param url
     *            - host url
     * @return - network address, if host url is not resolved return -1
     */
    private int lookupHost(String url) {
        InetAddress addr = null;

        int hostAddr = -1;
        try {
            addr = InetAddress.getByName(Uri.parse(url).getHost());
        } catch (UnknownHostException e) {
            return hostAddr;
        }
        byte[] addrBytes;
        addrBytes = addr.getAddress();
        hostAddr = ((addrBytes[3] & 0xff) << 24 | (addrBytes[2] & 0xff) << 16
                | (addrBytes[1] & 0xff) << 8 | (addrBytes[0] & 0xff));
        return hostAddr;
    }

    public static boolean isWifiEnabled() {

        boolean wifiEnabled = false;

        // Missing properties or a missing key default to enabled; only the value "false", in any
        // case, disables.
        if (fSystemInfoProperties == null || fSystemInfoProperties.getProperty(WIFI_ENABLED) == null) {
            wifiEnabled = true;
        }

        else if (fSystemInfoProperties.getProperty(WIFI_ENABLED).equalsIgnoreCase("false")) {
            wifiEnabled = false;
        } else {
            wifiEnabled = true;
        }

        return wifiEnabled;
    }

    public static boolean isLteDevice() {

        boolean lteDevice = false;

        // Only the value "true", in any case, marks an LTE device; a missing key or missing
        // properties give false.
        if (fSystemInfoProperties != null && fSystemInfoProperties.getProperty(LTE_DEVICE) != null) {
            lteDevice = fSystemInfoProperties.getProperty(LTE_DEVICE).equalsIgnoreCase("true");
        }

        return lteDevice;
    }

    /**
     * Static because retryCnt is shared across all instances.
     */
    public static void resetRetryCnt() {
        retryCnt = 0;
    }

}
