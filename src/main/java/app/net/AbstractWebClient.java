/*
 * Sends HTTPS GET or POST requests and returns the response body as one string, retrying when the
 * connection fails. Subclasses supply the SSL socket factory, the Basic credentials and the
 * logging sinks. buildCommonUrlConnection applies these, together with timeouts and headers, to
 * every connection. doHttp is the entry point: it calls the private GET or POST helper, and when
 * that helper throws it turns the exception into the string NO_INTERNET, which is retried for up
 * to three attempts, or CLIENT_ERROR, which stops at once.
 */
package app.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocketFactory;

public abstract class AbstractWebClient {

    private static final String TAG = "WebClient";

    static public String SERVER_ADDRESS_BASIC = "https://www.appserver.example";
    /**
     * Built once when the class loads, so assigning a new SERVER_ADDRESS_BASIC afterwards leaves
     * this value on the old host.
     */
    static public String SERVER_ADDRESS_APP = SERVER_ADDRESS_BASIC + ":8453/app";

    /**
     * Called anew for every connection that buildCommonUrlConnection opens. Its checked exceptions
     * reach doHttp's general Exception handler and become CLIENT_ERROR.
     */
    public abstract SSLSocketFactory getSSLSocketFactory() throws KeyManagementException, NoSuchAlgorithmException;
    /**
     * Its value goes verbatim after "Basic " in the Authorization header, so it must already be
     * the encoded credential. A null value sends no header.
     */
    public abstract String getAuth();
    public abstract void infoLog(String tag, String msg);
    public abstract void errorLog(String tag, String msg);
    /**
     * Receives the exception from every branch of doHttp's general IOException handler, whether
     * that branch retries or not, and from the CLIENT_ERROR branches elsewhere.
     */
    public abstract void error(Exception e, String msg);
    public abstract void warningLog(String tag, String msg);


    /**
     * Reads the whole body with no status check. HttpURLConnection throws an IOException from
     * getInputStream for an error status, so HTTP failures reach doHttp as exceptions whose
     * messages carry the code.
     */
    private String doHttpGet(String urlStr)
            throws IOException, KeyManagementException, NoSuchAlgorithmException {

        StringBuilder response = new StringBuilder();

        HttpsURLConnection conn = buildCommonUrlConnection(urlStr);

        conn.setRequestMethod("GET");

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
            // readLine drops line terminators, so lines are joined with nothing between them: a
            // body of "a\nb" comes back as "ab".
            for (String line; (line = reader.readLine()) != null;) {
                response.append(line);
            }
        }
        return response.toString();
    }

    /**
     * Sends data as UTF-8 and returns the body only for status 200. Any other status, including
     * 201 or 204, yields null, which doHttp passes straight back without a retry.
     */
    private String doHttpPost(String urlStr, String data)
            throws IOException, KeyManagementException, NoSuchAlgorithmException {

        HttpsURLConnection conn = buildCommonUrlConnection(urlStr);

        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setDoInput(true);

        // The body must be written and the writer closed before getResponseCode, which completes
        // the request and reads the status.
        try (OutputStreamWriter wr= new OutputStreamWriter(conn.getOutputStream(), "UTF-8")) {
            wr.write(data);
            wr.flush();
        }

        StringBuilder response = new StringBuilder();

        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                for (String line; (line = reader.readLine()) != null;) {
                    response.append(line);
                }
            }

        } else {
            // Server returned HTTP error code.
            System.out.println( "response: '" + conn.getResponseMessage() + "'");
            return null;
        }
        return response.toString();
    }

    public HttpsURLConnection buildCommonUrlConnection(String urlStr)
            throws IOException, KeyManagementException, NoSuchAlgorithmException {

        @SuppressWarnings("deprecation")
        URL url = new URL(urlStr);
        HttpsURLConnection conn;

        conn = (HttpsURLConnection) url.openConnection();

        conn.setSSLSocketFactory(getSSLSocketFactory());

        // Waits up to 30 s to connect and 120 s between reads. Either limit raises
        // SocketTimeoutException, which doHttp retries.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(120000);

        conn.setRequestProperty("Content-Encoding", "gzip; charset=UTF-8");
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        conn.setRequestProperty("Accept", "text/plain, application/json; charset=utf-8");

        conn.setDefaultUseCaches(false);
        conn.setInstanceFollowRedirects(true);
        conn.setUseCaches(false);

        if (getAuth() != null ) {
            conn.setRequestProperty("Authorization", "Basic " + getAuth());
        }

        return conn;
    }


    /**
     * Never throws: every exception becomes a string result. Callers must check for NO_INTERNET,
     * for CLIENT_ERROR, and for null from a non-200 POST before using the result as a body.
     */
    public String doHttp(String urlStr, String data, boolean isPost) {

        // Up to three attempts while the connection keeps failing
        int countError = 0;
        String result = null;
        String msg;

        // countError is compared before the increment, so the values 0, 1 and 2 pass and 3 fails.
        // A CLIENT_ERROR result also ends the loop.
        while ((countError++ < 3) && (result == null || result.equals("NO_INTERNET"))) {

            try {
                // Any value that comes back, null included, leaves the method at once; the loop
                // only repeats after an exception.
                return isPost ? doHttpPost(urlStr, data) : doHttpGet(urlStr);

            } catch (SSLProtocolException e) {

                // The two SSL subclasses are caught ahead of SSLException, just as
                // SocketTimeoutException comes ahead of InterruptedIOException and the socket
                // subclasses come ahead of SocketException. Java rejects a subclass catch placed
                // after its superclass.
                warningLog(TAG, "Warning conexao (SSLProtocolException): " + urlStr);
                result = "NO_INTERNET";
            } catch (SSLHandshakeException e) {

                warningLog(TAG, "Warning conexao (SSLHandshakeException): " + urlStr);
                result = "NO_INTERNET";

            } catch (SocketTimeoutException e) {
                // nothing to do
                warningLog(TAG, "Warning conexao timeout(SocketTimeoutException): " + urlStr);
                result = "NO_INTERNET";
            } catch (SSLException e) {

                warningLog(TAG, "Warning conexao (SSLException): " + urlStr);
                result = "NO_INTERNET";
            } catch (ConnectException e) {

                warningLog(TAG, "Warning conexao timeout(ConnectException): " + urlStr);
                result = "NO_INTERNET";
            } catch (NoRouteToHostException e) {

                warningLog(TAG, "Warning conexao (NoRouteToHostException): " + urlStr);
                result = "NO_INTERNET";
            } catch (SocketException e) {
                // Only these timeout and abort messages count as retryable; any other socket error,
                // or one without a message, ends the retries.
                msg = String.valueOf(e.getMessage());
                if (msg.contains("ETIMEDOUT")) {
                    warningLog(TAG, "Warning conexao timeout(SocketException-ETIMEDOUT): " + urlStr);
                    result = "NO_INTERNET";
                } else if (msg.contains("Connection timed out")) {
                    warningLog(TAG, "Warning conexao timeout(SocketException-Connection timed out): " + urlStr);
                    result = "NO_INTERNET";
                } else if (msg.contains("Socket closed")) {
                    //nada para fazer
                    warningLog(TAG, "Warning conexao timeout(SocketException-Socket closed): " + urlStr);
                    result = "NO_INTERNET";
                } else if (msg.contains("Software caused connection abort")) {
                    //nada para fazer
                    warningLog(TAG, "Warning conexao timeout(Software caused connection abort): " + urlStr);
                    result = "NO_INTERNET";
                } else {

                    error(e, "WebClient-SocketException");
                    result = "CLIENT_ERROR";
                }
            } catch (UnknownHostException e) {
                // nothing to do
                warningLog(TAG, "Warning sem conexao (UnknownHostException) Unable to resolve host: " + urlStr);
                result = "NO_INTERNET";
            } catch (InterruptedIOException e) {
                // nothing to do
                warningLog(TAG, "Warning (InterruptedIOException)");
                result = "NO_INTERNET";
            } catch (MalformedURLException e) {
                error(e, "WebClient-MalformedURLException");
                result = "CLIENT_ERROR";
            } catch (UnsupportedEncodingException e) {
                error(e, "WebClient-UnsupportedEncodingException");
                result = "CLIENT_ERROR";
            } catch (IOException e) {
                // String.valueOf turns a null message into "null", so contains never throws. A
                // message such as "Server returned HTTP response code: 403 for URL" is retried as
                // NO_INTERNET.
                msg = String.valueOf(e.getMessage());

                if (msg.contains("403")) {
                    error(e, "WebClient-[ERROR] 403 Forbidden");
                    result = "NO_INTERNET";
                } else if (msg.contains("Internal Server Error") || msg.contains("500")) {
                    error(e, "WebClient-[ERROR] Internal Server Error");
                    result = "NO_INTERNET";
                } else if (msg.contains("401")) {
                    error(e, "WebClient-[ERROR] 401 Unauthorized");
                    result = "NO_INTERNET";
                } else if (msg.contains("handshake_failure")) {
                    error(e, "WebClient-[WARNING] handshake_failure");
                    result = "NO_INTERNET";
                } else if (msg.contains("error during system call, Software caused connection abort")) {
                    error(e, "WebClient-[WARNING] error during system call");
                    result = "NO_INTERNET";
                } else {
                    error(e, "WebClient-[ERROR] Erro ao conectar: " + msg);
                    result = "CLIENT_ERROR";
                }
            } catch (Exception e) {
                // Catches everything not handled above, such as the ClassCastException from a
                // non-https URL or the security exceptions from getSSLSocketFactory.
                error(e, "WebClient-WebClient Exception");
                result = "CLIENT_ERROR";
            }
        }

        // Reached only after an exception on every attempt, so result is NO_INTERNET or
        // CLIENT_ERROR here, never null.
        return result;
    }

}
