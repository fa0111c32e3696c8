// Stand-in for the law office's app server and its image host, for local runs and tests: one HTTPS server with real state.
package officeserver;

import com.google.gson.Gson;
import com.ixravel.model.Andamento;
import com.ixravel.model.AndamentoGrau;
import com.ixravel.model.MessageOffice;
import com.ixravel.model.NumeroProcesso;
import com.ixravel.model.Parte;
import com.ixravel.model.Processo;
import com.ixravel.model.StatusProcesso;
import com.ixravel.model.app.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import jsonutil.JsonUtil;
import util.Utils;

/**
 * Serves the office app's POST endpoints under /app and the office images under /appres/<pin>/.
 * State comes from the class path resource office-data.json and lives in memory; every reply is
 * computed from the request and that state with the app's model classes and Gson.
 */
public final class OfficeServer {
    public static final String KEYSTORE_PROPERTY = "officeserver.keystore";
    public static final String DEFAULT_KEYSTORE = "target/stub-tls/server.p12";
    private static final char[] PASSWORD = "changeit".toCharArray();

    /** One device as the server knows it: contact data, token, registered cases, read messages. */
    public static final class DeviceState {
        public String uID, token, nome, email, whatsapp;
        public Set<Integer> cods = new LinkedHashSet<>();
        public Set<Integer> readMessages = new LinkedHashSet<>();
        /** The Device record of the latest request from this uID. */
        public transient Device lastDevice;
    }

    /** Shape of office-data.json. */
    private static final class Data {
        OfficeInfo office;
        int maxProcessosPorDevice;
        boolean disabled;
        List<String> tribunais;
        List<Processo> processos;
        List<MessageOffice> messages;
        List<DeviceState> devices;
    }

    public final OfficeInfo office;
    /** Cases one device may hold; /new answers MAX past it. */
    public volatile int maxPerDevice;
    /** When true every POST answers DISABLED. */
    public volatile boolean disabled;
    /** Supported "J.TR" pairs, e.g. "8.26". */
    public final Set<String> tribunais;
    public final Map<Integer, Processo> cases = new LinkedHashMap<>();
    public final List<MessageOffice> messages;
    public final Map<String, DeviceState> devices = new LinkedHashMap<>();
    /** Endpoints hit in order: "/new" for /app/new, the full path for images and unknown paths. */
    public final List<String> hits = Collections.synchronizedList(new ArrayList<>());

    private final Gson gson = new Gson();
    private final Map<String, byte[]> images = new HashMap<>();
    private HttpsServer server;
    private ExecutorService pool;

    private OfficeServer(Data data) {
        office = data.office;
        maxPerDevice = data.maxProcessosPorDevice;
        disabled = data.disabled;
        tribunais = new LinkedHashSet<>(data.tribunais);
        messages = data.messages;
        for (Processo p : data.processos) {
            if (!p.getNumeroProcesso().validaTudo())
                throw new IllegalStateException("invalid case number in data file: " + p.getNumeroProcesso());
            prepare(p.getListAndamentoPrimeiroGrau(), AndamentoGrau.PRIMEIRO_GRAU);
            prepare(p.getListAndamentoSegundoGrau(), AndamentoGrau.SEGUNDO_GRAU);
            for (Parte parte : p.getListParte()) { // names in the file are raw, as a court lists them
                parte.setNome(parte.getNome());
                parte.setListAdvogado(new ArrayList<>(parte.getListAdvogado()));
            }
            cases.put(p.getCod(), p);
        }
        if (data.devices != null)
            for (DeviceState d : data.devices) devices.put(d.uID, d);
        images.put("custom_bg.png", png(360, 640, office.colorFundo1, office.colorFundo2));
        images.put("banner.png", png(360, 160, office.colorTema1, office.colorTema2));
        images.put("logo_screen.png", png(160, 160, office.colorTema2, office.colorTema1));
        office.backgroundChk = md5(images.get("custom_bg.png"));
        office.bannerChk = md5(images.get("banner.png"));
        office.logoChk = md5(images.get("logo_screen.png"));
    }

    private static void prepare(List<Andamento> list, AndamentoGrau grau) {
        for (Andamento a : list) {
            a.setAndamentoGrau(grau);
            a.setDescricaoMapping(a.getDescricao());
        }
    }

    /** Loads office-data.json from the class path and listens on 127.0.0.1 on a free port. */
    public static OfficeServer start() {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        try (InputStream in = OfficeServer.class.getClassLoader().getResourceAsStream("office-data.json")) {
            if (in == null) throw new IllegalStateException("office-data.json not on the class path");
            OfficeServer s = new OfficeServer(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class));
            s.listen();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("office server did not start", e);
        }
    }

    private void listen() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(System.getProperty(KEYSTORE_PROPERTY, DEFAULT_KEYSTORE)))) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::exchange);
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    /** The value for AbstractWebClient.SERVER_ADDRESS_APP. */
    public String appUrl() { return "https://localhost:" + port() + "/app"; }

    /** The base BlobUrls puts before "<pin>/<image>". */
    public String resourcesUrl() { return "https://localhost:" + port() + "/appres/"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            hits.add(path.startsWith("/app/") ? path.substring(4) : path);
            if (path.startsWith("/app/") && method.equals("POST")) {
                // The client sends "Content-Encoding: gzip" but a plain body; the header is ignored.
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String reply;
                synchronized (this) { reply = answer(path.substring(4), body); }
                if (reply == null) send(ex, 404, "text/plain; charset=UTF-8", new byte[0]);
                else send(ex, 200, "text/plain; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.startsWith("/appres/" + office.pin + "/")
                    && images.containsKey(path.substring(office.pin.length() + 9))) {
                send(ex, 200, "image/png", images.get(path.substring(office.pin.length() + 9)));
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", new byte[0]);
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static Class<?> requestType(String endpoint) {
        switch (endpoint) {
            case "/getofficeinfo": case "/updatemsgs": case "/newtoken": return Device.class;
            case "/update": case "/newcheck": return ParcelRequestProcList.class;
            case "/updateone": case "/readmsg": return ParcelCod.class;
            case "/new": return ParcelRequestProc.class;
            case "/forcar": case "/remove": return ParcelProcList.class;
            case "/userdata": return ParcelEntradaOffice.class;
            case "/updatetoken": return ParcelTokenUpdate.class;
            default: return null;
        }
    }

    /** The reply text for one POST, or null for an unknown endpoint. */
    private String answer(String endpoint, String body) {
        Class<?> type = requestType(endpoint);
        if (type == null) return null;
        Object req;
        Device d;
        try {
            req = gson.fromJson(body, type);
            d = req == null ? null : req instanceof Device ? (Device) req : (Device) type.getField("device").get(req);
        } catch (Exception e) {
            return "ERROR";
        }
        if (d == null || office.pin == null || !office.pin.equals(d.officePin)) return "DENY";
        if (disabled) return "DISABLED";
        if (Utils.isEmpty(d.uID)) return "INVALID";
        DeviceState st = devices.computeIfAbsent(d.uID, k -> { DeviceState n = new DeviceState(); n.uID = k; return n; });
        st.lastDevice = d;

        switch (endpoint) {
            case "/getofficeinfo":
                return JsonUtil.toJson(office);
            case "/update": {
                ParcelProcList out = new ParcelProcList();
                out.listProcesso = new ArrayList<>();
                for (Integer cod : nonNull(((ParcelRequestProcList) req).listProcessoCod))
                    if (st.cods.contains(cod)) out.listProcesso.add(cases.get(cod));
                return JsonUtil.toJson(out);
            }
            case "/updateone": {
                int cod = ((ParcelCod) req).cod;
                return st.cods.contains(cod) ? JsonUtil.toJson(cases.get(cod)) : "INVALID";
            }
            case "/new":
                return register(st, ((ParcelRequestProc) req).numeroProcesso);
            case "/newcheck":
                return st.cods.containsAll(nonNull(((ParcelRequestProcList) req).listProcessoCod)) ? "OK" : "INVALID";
            case "/forcar":
            case "/remove": {
                List<Processo> list = nonNull(((ParcelProcList) req).listProcesso);
                if (list.isEmpty()) return "INVALID";
                for (Processo p : list) if (p == null || !st.cods.contains(p.getCod())) return "INVALID";
                for (Processo p : list) {
                    if (endpoint.equals("/forcar")) cases.get(p.getCod()).setForcar(true);
                    else st.cods.remove(p.getCod());
                }
                return "OK";
            }
            case "/updatemsgs": {
                ParcelMessageOfficeList out = new ParcelMessageOfficeList();
                out.listMessageOffice = new ArrayList<>();
                for (MessageOffice m : messages) {
                    MessageOffice copy = gson.fromJson(JsonUtil.toJson(m), MessageOffice.class);
                    copy.setNovo(!st.readMessages.contains(m.cod));
                    out.listMessageOffice.add(copy);
                }
                return JsonUtil.toJson(out);
            }
            case "/readmsg": {
                int cod = ((ParcelCod) req).cod;
                if (messages.stream().noneMatch(m -> m.cod == cod)) return "INVALID";
                st.readMessages.add(cod);
                return "OK";
            }
            case "/userdata": {
                ParcelEntradaOffice p = (ParcelEntradaOffice) req;
                if (Utils.isEmpty(p.nomePessoa) || Utils.isEmpty(p.emailPessoa) || Utils.isEmpty(p.whatsappPessoa))
                    return "INVALID";
                st.nome = p.nomePessoa;
                st.email = p.emailPessoa;
                st.whatsapp = p.whatsappPessoa;
                return "OK";
            }
            case "/newtoken":
            case "/updatetoken":
                if (Utils.isEmpty(d.fcmToken)) return "INVALID";
                st.token = d.fcmToken;
                return "OK";
            default:
                return null;
        }
    }

    /** /new: a known number links to its case, an unknown valid one becomes a new ENTRADA case. */
    private String register(DeviceState st, String numero) {
        if (numero == null || !numero.matches("\\d{20}")) return "INVALID";
        NumeroProcesso np = new NumeroProcesso(numero, false);
        if (!np.validaTudo()) return "INVALID";
        if (!tribunais.contains(np.getJustica() + "." + np.getTribunal())) return "TRIBUNAL_INVALID";
        Processo proc = null;
        for (Processo p : cases.values())
            if (p.getNumeroProcesso().getNumeroWithoutFormat().equals(numero)) proc = p;
        if (proc != null && st.cods.contains(proc.getCod())) return String.valueOf(proc.getCod());
        if (st.cods.size() >= maxPerDevice) return "MAX";
        if (proc == null) {
            proc = new Processo();
            proc.setCod(cases.keySet().stream().mapToInt(Integer::intValue).max().orElse(100) + 1);
            proc.setNumeroProcesso(numero, false);
            proc.setCodStatusProcesso(StatusProcesso.ENTRADA.getValue());
            proc.setDataCriacaoAsDate(new Date());
            proc.setAtualizacaoAsDate(new Date());
            cases.put(proc.getCod(), proc);
        }
        st.cods.add(proc.getCod());
        return String.valueOf(proc.getCod());
    }

    private static <T> List<T> nonNull(List<T> list) {
        return list == null ? Collections.emptyList() : list;
    }

    /** A plain image: one colour with a band of the second across its lower quarter. */
    private static byte[] png(int w, int h, String colour, String band) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(colour));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.decode(band));
        g.fillRect(0, h * 3 / 4, w, h - h * 3 / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        OfficeServer s = start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("office server: " + s.appUrl());
        System.out.println("office images: " + s.resourcesUrl() + s.office.pin + "/banner.png");
    }
}
