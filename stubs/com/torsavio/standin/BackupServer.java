// Stand-in for the backup servers (the AM server and the contacts SyncML server), which can't be had
// here: a small HTTP server on this machine that keeps accounts (phone number, PIN, whether the PIN may
// be retrieved, credentials, schedule rule, contacts) and answers the app's requests, properties text
// in and out, with the error codes the app knows. Start it alone with: java BackupServer [port].
package com.torsavio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BackupServer {
    public static final int DEFAULT_PORT = 8088;

    /** One backup account, keyed by its phone number. */
    public static class Account {
        public String mdn;
        public String pin;
        public boolean allowPinRequest;
        public String userName;
        public String authPasswd;
        public String schedule;
        public final Map<String, String> contacts = new LinkedHashMap<String, String>();
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private HttpServer server;
    private int users;

    /** The newest version, and the oldest that may still run; older clients are told to update. */
    public volatile int latestVersion = 1;
    public volatile int minimumVersion = 1;
    public volatile String updateUrl = "http://localhost:" + DEFAULT_PORT + "/update";
    /** How long each answer takes, as on a slow network. */
    public volatile long delayMillis;
    /** While above 0, every request is answered 503 with a Retry-After this many seconds ahead. */
    public volatile int busySeconds;

    public BackupServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public Account account(String mdn) {
        return accounts.get(mdn);
    }

    /** A new account for the phone number, as a phone that provisioned it leaves it. */
    public synchronized Account addAccount(String mdn, String pin, boolean allowPinRequest) {
        Account account = new Account();
        account.mdn = mdn;
        account.pin = pin;
        account.allowPinRequest = allowPinRequest;
        account.userName = "user" + (++users);
        account.authPasswd = UUID.randomUUID().toString();
        accounts.put(mdn, account);
        return account;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Properties request = new Properties();
        request.load(exchange.getRequestBody());
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (busySeconds > 0) {
            SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            http.setTimeZone(TimeZone.getTimeZone("GMT"));
            exchange.getResponseHeaders().set("Retry-After", http.format(new Date(System.currentTimeMillis() + busySeconds * 1000L)));
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        Properties reply = new Properties();
        String code;
        synchronized (this) {
            code = exchange.getRequestURI().getPath().endsWith("/sync") ? sync(request, reply) : am(request, reply);
        }
        reply.setProperty("code", code);
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            reply.store(out, null);
        }
    }

    private Account byUser(Properties request) {
        for (Account account : accounts.values()) {
            if (account.userName.equals(request.getProperty("userName"))) {
                return account;
            }
        }
        return null;
    }

    private Account authenticated(Properties request) {
        Account account = byUser(request);
        return account != null && account.authPasswd.equals(request.getProperty("authPasswd")) ? account : null;
    }

    private void credentials(Account account, Properties reply) {
        account.authPasswd = UUID.randomUUID().toString();
        reply.setProperty("userName", account.userName);
        reply.setProperty("authPasswd", account.authPasswd);
    }

    private String am(Properties request, Properties reply) {
        String mdn = request.getProperty("mdn", "");
        String pin = request.getProperty("PIN");
        Account account;
        switch (Integer.parseInt(request.getProperty("op"))) {
        case 1: // check account
            reply.setProperty("exists", String.valueOf(accounts.containsKey(mdn)));
            return "0";
        case 2: // provision: create with ALLOW_PIN_REQUEST, else restore with the PIN
            account = accounts.get(mdn);
            if (request.containsKey("ALLOW_PIN_REQUEST")) {
                if (account != null && !"true".equals(request.getProperty("REUSE_ACCOUNT"))) {
                    return "16";
                }
                account = addAccount(mdn, pin, "true".equals(request.getProperty("ALLOW_PIN_REQUEST")));
            } else if (account == null) {
                return "27";
            } else if (!account.pin.equals(pin)) {
                return "6";
            }
            credentials(account, reply);
            return "0";
        case 3: // request PIN: given only where the account allows it
            account = byUser(request) != null ? byUser(request) : accounts.get(mdn);
            if (account == null) {
                return "27";
            }
            if (account.allowPinRequest) {
                reply.setProperty("PIN", account.pin);
            }
            return "0";
        case 4: // change PIN
            account = authenticated(request);
            if (account == null) {
                return "25";
            }
            if (!account.pin.equals(pin)) {
                return "6";
            }
            account.pin = request.getProperty("NEW_PIN");
            return "0";
        case 5: // check for updates
            int version = Integer.parseInt(request.getProperty("version", "0"));
            if (version >= latestVersion) {
                return "0";
            }
            reply.setProperty("failure.status", version < minimumVersion ? "2" : "1");
            reply.setProperty("failure.updUrl", updateUrl);
            return "13";
        case 6: // update: where the new version is
            reply.setProperty("failure.updUrl", updateUrl);
            return "0";
        case 31: // store the schedule rule
        case 32: // restore the schedule rule
            account = authenticated(request);
            if (account == null) {
                return "25";
            }
            if (request.getProperty("op").equals("31")) {
                account.schedule = request.getProperty("amSchedule");
            } else if (account.schedule != null) {
                reply.setProperty("amSchedule", account.schedule);
            }
            return "0";
        default:
            return "3";
        }
    }

    /**
     * Takes the device's deletions and new or changed contacts, then returns the contacts the device
     * lacks. With a PIN the account is taken up anew from this phone number and gets new credentials.
     */
    private String sync(Properties request, Properties reply) {
        Account account = byUser(request);
        if (account == null) {
            return "27";
        }
        String pin = request.getProperty("PIN");
        if (pin != null) {
            if (!account.pin.equals(pin)) {
                return "6";
            }
            account.mdn = request.getProperty("mdn");
            credentials(account, reply);
        } else if (!account.authPasswd.equals(request.getProperty("authPasswd"))) {
            return "25";
        } else if (!account.mdn.equals(request.getProperty("mdn"))) {
            return "15";
        }
        Set<String> have = new HashSet<String>();
        for (int i = 0; request.containsKey("del." + i); i++) {
            account.contacts.remove(request.getProperty("del." + i));
        }
        for (int i = 0; request.containsKey("add." + i + ".key"); i++) {
            account.contacts.put(request.getProperty("add." + i + ".key"), request.getProperty("add." + i + ".data"));
        }
        for (int i = 0; request.containsKey("have." + i); i++) {
            have.add(request.getProperty("have." + i));
        }
        int count = 0;
        for (Map.Entry<String, String> contact : account.contacts.entrySet()) {
            if (!have.contains(contact.getKey())) {
                reply.setProperty("item." + count + ".key", contact.getKey());
                reply.setProperty("item." + count++ + ".data", contact.getValue());
            }
        }
        reply.setProperty("items", String.valueOf(count));
        reply.setProperty("total", String.valueOf(account.contacts.size()));
        return "0";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new BackupServer().start(port);
        System.out.println("backup server stand-in on http://localhost:" + port + "/ (am, sync)");
    }
}
