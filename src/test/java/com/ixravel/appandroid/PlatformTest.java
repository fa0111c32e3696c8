/*
 * Tests for the parts below the screens: how ResponseChecker maps each server reply word to flags
 * and a user message, how WebClientAndroid retries or classifies failed requests against local
 * sockets and HTTPS servers, what DeviceUtil puts in the device record, and the DeviceProperties
 * and ProcessUtils helpers. The retry checks count attempts through WebClient log lines, accepted
 * connections or requests received.
 */
package com.ixravel.appandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ixravel.appandroid.util.DeviceUtil;
import com.ixravel.appandroid.util.MessageType;
import com.ixravel.appandroid.util.ResponseChecker;
import com.ixravel.appandroid.util.WebClientAndroid;
import com.ixravel.model.app.Device;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import officeserver.OfficeServer;
import util.DeviceProperties;
import util.ProcessUtils;

/** Server replies and the web client's retries, the device record, platform helpers. */
public class PlatformTest extends AppTest {

    @Test
    public void eachReplyWordHasItsFlagsAndUserMessage() {
        // Per the two "104" rows, a word that is not a known reply is a success only when
        // acceptCustom is true and an error otherwise; a null reply is an error that still counts
        // as having reached the server.
        Object[][] table = { // reply, acceptCustom, success, connectionSuccess, reachedServer, type, message
                {null, true, false, false, true, MessageType.ERROR, R.string.mensagem_erro_padrao},
                {"OK", false, true, true, true, MessageType.INFO, R.string.sucesso_simples},
                {"INVALID", true, false, true, true, MessageType.INFO, R.string.webresponse_invalid},
                {"NO_INTERNET", true, false, false, false, MessageType.WARN, R.string.not_reached_server},
                {"DENY", true, false, true, true, MessageType.WARN, R.string.default_nao_tratado},
                {"DISABLED", true, false, true, true, MessageType.WARN, R.string.webresponse_disabled},
                {"RECNULL", true, false, false, true, MessageType.ERROR, R.string.default_nao_tratado},
                {"ERROR", true, false, false, true, MessageType.ERROR, R.string.default_nao_tratado},
                {"CLIENT_ERROR", true, false, false, false, MessageType.ERROR, R.string.webresponse_client_error},
                {"MAX", true, false, true, true, MessageType.WARN, R.string.limite_processos},
                {"NA", true, false, false, false, MessageType.INFO, R.string.not_reached_server},
                {"TRIBUNAL_INVALID", true, false, true, true, MessageType.INFO, R.string.default_nao_tratado},
                {"104", true, true, true, true, MessageType.INFO, R.string.sucesso_simples},
                {"104", false, false, true, true, MessageType.ERROR, R.string.default_nao_tratado},
        };
        for (Object[] row : table) {
            ResponseChecker rc = ResponseChecker.check((String) row[0], (Boolean) row[1]);
            // The reply and flag are prefixed to each assertion message, so a failure names its
            // row.
            String word = row[0] + "/" + row[1];
            assertEquals(word, List.of(row[2], row[3], row[4], row[5]),
                    List.of(rc.success, rc.connectionSuccess, rc.reachedServer, rc.messageType));
            assertEquals(word, app.getString((Integer) row[6]), rc.getUserMessage(app));
        }
        // A custom deny shows the given text itself rather than a string resource.
        ResponseChecker deny = ResponseChecker.customClientDeny("Número já cadastrado");
        assertEquals(List.of(false, false, MessageType.WARN), List.of(deny.success, deny.reachedServer, deny.messageType));
        assertEquals("Número já cadastrado", deny.getUserMessage(app));
        assertEquals("CLIENT_ERROR", ResponseChecker.clientError().webResponse);
    }

    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    /** An HTTPS server with the stand-in's certificate that answers every request with one status. */
    private static HttpsServer answering(int status, AtomicInteger requests) throws Exception {
        // The server presents the key from the keystore at OfficeServer.DEFAULT_KEYSTORE; trust
        // managers are null because the server does not check clients.
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(OfficeServer.DEFAULT_KEYSTORE)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Port 0 makes the system pick a free port, which callers read back through getAddress.
        HttpsServer https = HttpsServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ex -> {
            requests.incrementAndGet();
            // A length of -1 sends the status with no body.
            ex.sendResponseHeaders(status, -1);
            ex.close();
        });
        https.start();
        return https;
    }

    @Test
    public void doHttpRetriesLostConnectionsAndSortsOtherFailures() throws Exception {
        WebClientAndroid web = new WebClientAndroid();
        int free;
        // Binding to port 0 and closing at once yields a port with no listener, so connections to
        // it are refused.
        try (ServerSocket s = new ServerSocket(0, 1, LOOPBACK)) {
            free = s.getLocalPort();
        }
        ShadowLog.clear();
        // Three ConnectException log lines for this port show three attempts before NO_INTERNET is
        // returned.
        assertEquals("NO_INTERNET", web.doHttp("https://127.0.0.1:" + free + "/app/update", "{}", true));
        assertEquals(3, ShadowLog.getLogsForTag("WebClient").stream()
                .filter(l -> l.msg.contains("ConnectException") && l.msg.contains(":" + free + "/")).count());

        AtomicInteger accepted = new AtomicInteger();
        // A server that accepts each connection and closes it at once, counting the connections it
        // accepts.
        try (ServerSocket closing = new ServerSocket(0, 10, LOOPBACK)) {
            Thread acceptor = new Thread(() -> {
                while (true) {
                    try (Socket s = closing.accept()) {
                        accepted.incrementAndGet();
                    } catch (Exception e) {
                        // accept throws once the try-with-resources closes the socket, which ends
                        // the acceptor thread.
                        return;
                    }
                }
            });
            acceptor.start();
            String url = "://127.0.0.1:" + closing.getLocalPort() + "/app/update";
            assertEquals("NO_INTERNET", web.doHttp("https" + url, "{}", true));
            // Over https, the dropped connections are retried three times before NO_INTERNET.
            assertEquals(3, accepted.get());
            assertEquals("CLIENT_ERROR", web.doHttp("http" + url, "{}", true));
            // The count is still 3, so the http request got CLIENT_ERROR without a new connection.
            assertEquals(3, accepted.get());
        }

        // A failure whose exception carries no message is a client error, not a crash.
        for (IOException failure : List.of(new IOException(), new SocketException())) {
            // A client whose connection setup throws an exception that carries no message.
            WebClientAndroid failing = new WebClientAndroid() {
                @Override
                public HttpsURLConnection buildCommonUrlConnection(String urlStr) throws IOException {
                    throw failure;
                }
            };
            assertEquals("CLIENT_ERROR", failing.doHttp(server.appUrl() + "/update", null, false));
        }

        assertNull(web.post("/unknown", "{}")); // the stand-in answers 404: no retry
        assertEquals(List.of("/unknown"), server.hits);

        AtomicInteger requests = new AtomicInteger();
        HttpsServer forbidden = answering(403, requests);
        try {
            String url = "https://localhost:" + forbidden.getAddress().getPort() + "/app/x";
            // Against 403 with true as the third argument, doHttp returns null after one request.
            assertNull(web.doHttp(url, "{}", true));
            assertEquals(1, requests.get());
            assertEquals("NO_INTERNET", web.doHttp(url, null, false));
            // With false it makes three more requests (4 in total) and returns NO_INTERNET.
            assertEquals(4, requests.get());
        } finally {
            forbidden.stop(0);
        }
    }

    @Test
    public void deviceRecordCarriesOfficeIdsVersionAndContactData() {
        DeviceUtil.saveNomeEmailWhatsapp(app, "Ana Souza", "ana@mail.example", "11987654321");
        Device d = DeviceUtil.getDevice(app);
        // The record holds the office pin, the otok derived from it, this device's UID and the
        // version suffixed with the pin.
        assertEquals(List.of("sampleoffice", "otok-sampleoffice", UID, "1.16.2.0-sampleoffice"),
                List.of(d.officePin, d.otok, d.uID, d.appVersion));
        assertEquals(List.of("Ana Souza", "ana@mail.example", "11987654321"), List.of(d.nome, d.email, d.whatsapp));
        assertFalse(d.deviceName == null || d.deviceName.isEmpty());
        // The os field starts with the API level 35 and then " (".
        assertTrue(d.os, d.os.startsWith("35 ("));
        assertEquals("1.16.2.0", DeviceUtil.getVersionSimple(app));
    }

    @Test
    public void watchAndLimitedDeviceFollowTheSystemFeatures() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // All four combinations of the watch feature and cn.google.
        boolean[][] cases = {{false, false}, {true, false}, {false, true}, {true, true}}; // watch, cn.google
        for (boolean[] c : cases) {
            pm.setSystemFeature("android.hardware.type.watch", c[0]);
            pm.setSystemFeature("cn.google", c[1]);
            // Both caches are reset each round; otherwise the first round's results would be
            // reused.
            DeviceProperties.watchCache = null;
            DeviceProperties.googleCache = null;
            assertEquals(c[0], DeviceProperties.isWearable(app));
            assertEquals(c[1], DeviceProperties.isWearableWithoutPlayStore(app));
        }
    }

    @Test
    public void processNameIsReadForThisProcess() {
        ProcessUtils.processName = null;
        // No process has pid Integer.MAX_VALUE, so the lookup gives null.
        ProcessUtils.cachedPid = Integer.MAX_VALUE; // no such process: no name, read again next time
        assertNull(ProcessUtils.getMyProcessName());
        ProcessUtils.cachedPid = 0;
        // The shadow pid is set to this JVM's real pid so the name is read from this process.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        String name = ProcessUtils.getMyProcessName();
        // Arguments in the command line are separated by NUL characters, so the first piece is the
        // program path.
        assertTrue(name, name.split("\0")[0].endsWith("java")); // this JVM's command line
    }
}
