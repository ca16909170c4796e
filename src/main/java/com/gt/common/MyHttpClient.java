/*
 * Sends GET and POST requests over HttpURLConnection and returns the HTTP status code, appending
 * the response body line by line to a caller-supplied StringBuilder. doGet and doPost pick
 * openHttpsConnection or openHttpConnection from the URL scheme. Both openers apply the shared
 * contentType and timeoutMillis fields, so the chained setters must run before a request for their
 * values to apply. Caught failures are stored in lastError and the return code stays 900 when no
 * status was read. The static TRUST_ANY_HOSTNAME flag gives HTTPS connections the nested
 * verifiers, which fall back to a subject-name check when the platform verifier rejects the host.
 */
package com.gt.common;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FilterOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

public class MyHttpClient {
    public static final int HTTP_OK = 200;

    /**
     * Returned by doGet and doPost when an exception is thrown before getResponseCode produces a
     * status.
     */
    public static final int APIERR_UNKNOWN = 900;
    /**
     * Returned only when the response builder is null; in that case no connection is opened.
     */
    public static final int APIERR_PARAM = 901;

    public static final String FIDO_CONTENT_TYPE = "application/fido+uaf";

    /**
     * Read by openHttpsConnection on every call; when true each HTTPS connection gets a new
     * TrustAllHostnameVerifier.
     */
    public static boolean TRUST_ANY_HOSTNAME = true;
    public static boolean SELF_SIGNED_HTTPS = false;

    private String contentType = FIDO_CONTENT_TYPE;
    private int timeoutMillis = 10*1000;
    private Context context;

    /**
     * Holds the toString of the most recent caught exception; no method here resets it after a
     * later successful call.
     */
    private String lastError;
    private final String logTag = MyHttpClient.class.getSimpleName();

    public MyHttpClient(Context context) {
        this.context = context;
    }

    /**
     * Returns null if the URL is malformed or opening throws; the callers then fail on
     * setRequestMethod and their own catch leaves APIERR_UNKNOWN. Redirects are not followed, so a
     * 3xx status reaches the caller as the returned code.
     */
    public HttpURLConnection openHttpConnection(String urlString) {
        HttpURLConnection conn = null;

        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection)url.openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setRequestProperty("charset", "utf-8");
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
        } catch (Exception e) {
            e.printStackTrace();
            lastError = e.toString();
        }

        return conn;
    }

    /**
     * Same setup as openHttpConnection; a non-HTTPS URL makes the cast throw ClassCastException,
     * which is caught here so null is returned.
     */
    public HttpsURLConnection openHttpsConnection(String urlString) {
        HttpsURLConnection conn = null;

        try {
            URL url = new URL(urlString);
            conn = (HttpsURLConnection)url.openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setRequestProperty("charset", "utf-8");
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);

            if(TRUST_ANY_HOSTNAME) {
                conn.setHostnameVerifier(new TrustAllHostnameVerifier());
            }
        } catch (Exception e) {
            e.printStackTrace();
            lastError = e.toString();
        }

        return conn;
    }

    /**
     * Builds the query from params, e.g. pairs (a,1) and (b,2) give url?a=1&b=2; a non-null empty
     * list still appends a bare '?'. A null response returns APIERR_PARAM before any network work.
     */
    public int doGet(String url, ArrayList<MyNameValuePair> params, String userPwd, StringBuilder response) {
        if (response == null) {
            return APIERR_PARAM;
        }

        int responseCode = APIERR_UNKNOWN;

        HttpURLConnection conn = null;
        try {
            StringBuilder paramString = new StringBuilder();
            if (params != null) {
                boolean first = true;
                for (MyNameValuePair pair : params) {
                    if (!first) {
                        paramString.append("&");
                    } else {
                        first = false;
                    }
                    paramString.append(pair.toUrlEncodeString());
                }
                url = url + "?" + paramString.toString();
            }

            // Locale.US keeps the case-insensitive scheme check independent of the device locale.
            if (url.toLowerCase(Locale.US).startsWith("https://")) {
                conn = openHttpsConnection(url);
            } else {
                conn = openHttpConnection(url);
            }

            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            if (userPwd != null) {
                // Encodes userPwd as given with the platform default charset, so it must already
                // be in the user:password form Basic auth uses.
                byte[] authbyte = userPwd.getBytes();
                conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(authbyte, Base64.NO_WRAP));
            }

            // Once the status is stored here, a later exception from getInputStream (thrown for
            // error statuses) still leaves this code as the return value with an empty body.
            responseCode = conn.getResponseCode();

            {
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while (null != (line = rd.readLine())) {
                    // Each line ends with \n in the result, including the last, whatever line
                    // breaks the server sent.
                    response.append(line).append("\n");
                }
                rd.close();
            }

            // The finally block disconnects as well, covering the path where an exception skips
            // this call.
            conn.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            lastError = e.toString();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return responseCode;
    }

    /**
     * Joins params as doGet does into a UTF-8 body and delegates to the byte[] overload; the
     * Content-Type header stays whatever contentType holds.
     */
    public int doPost(String url, ArrayList<MyNameValuePair> params, String userPwd, StringBuilder response) {
        StringBuilder paramString = new StringBuilder();
        if (params != null) {
            boolean first = true;
            for (MyNameValuePair pair : params) {
                if (!first) {
                    paramString.append("&");
                } else {
                    first = false;
                }
                paramString.append(pair.toUrlEncodeString());
            }
        }

        byte[] postData = new byte[0];
        try {

            // UTF-8 is a charset every Java platform must support, so the empty-array fallback is
            // not reached in practice.
            postData = paramString.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return doPost(url, postData, userPwd, response);
    }

    /**
     * A null body sends zero bytes. Unlike doGet, a caught exception also appends its text to
     * response, so after an error status the builder ends with that text.
     */
    public int doPost(String url, byte[] body, String userPwd, StringBuilder response) {
        if (response == null) {
            return APIERR_PARAM;
        }

        int responseCode = APIERR_UNKNOWN;

        HttpURLConnection conn = null;
        try {
            if (url.toLowerCase(Locale.US).startsWith("https://")) {
                conn = openHttpsConnection(url);
            } else {
                conn = openHttpConnection(url);
            }

            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            if (userPwd != null) {
                byte[] authbyte = userPwd.getBytes();
                conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(authbyte, Base64.NO_WRAP));
            }

            byte[] postData = new byte[0];

            if (body != null) {
                postData = body;
            }

            // The body must be written and the stream closed before getResponseCode, which
            // completes the request and reads the status.
            FilterOutputStream wr = new BufferedOutputStream(conn.getOutputStream());
            wr.write(postData);
            wr.close();

            responseCode = conn.getResponseCode();

            {
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while (null != (line = rd.readLine())) {
                    response.append(line).append("\n");
                }
                rd.close();
            }

            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            lastError = e.toString();
            response.append(lastError);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return responseCode;
    }

    /**
     * Delegates to a new CertificateHostnameVerifier wrapping the platform default verifier, built
     * afresh on each check.
     */
    public class TrustAllHostnameVerifier implements HostnameVerifier {
        public boolean verify(String hostname, SSLSession session) {
            return new CertificateHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                    .verify(hostname, session);
        }
    }

    /**
     * Accepts a host when the delegate does; otherwise inspects the first certificate of the peer
     * chain and accepts when its subject CN equals the hostname and its O equals a fixed
     * organization string.
     */
    public class CertificateHostnameVerifier implements HostnameVerifier {
        HostnameVerifier delegate;

        public CertificateHostnameVerifier(HostnameVerifier delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            try {
                // Accept whatever the delegate verifier already accepts.
                if (delegate.verify(hostname, session))
                    return true;

                // Throws SSLPeerUnverifiedException when the peer was not authenticated, which the
                // catch below turns into a rejection.
                javax.security.cert.X509Certificate[] certificates = session.getPeerCertificateChain();

                if (certificates.length > 0) {
                    javax.security.cert.X509Certificate cert = certificates[0];
                    // Otherwise accept a certificate whose CN matches the hostname
                    // and whose O matches the expected organization.

                    String subjectName = cert.getSubjectDN().getName();

                    // Splits the subject on ',' then '=' with no trimming, so keys must match
                    // exactly; for 'CN=a,O=b' both are found, and a repeated key keeps its last
                    // value.
                    String[] subjects = subjectName.split(",");
                    String cn = "";
                    String o = "";

                    for (String subject : subjects) {
                        String[] split = subject.split("=");
                        if (split.length > 1) {
                            if (split[0].equals("CN")) {
                                cn = split[1];
                            }
                            if (split[0].equals("O")) {
                                o = split[1];
                            }
                        }
                    }

                    // CN must equal the hostname exactly, case included; wildcard names are
                    // compared as plain text.
                    if (cn.equals(hostname) && o.equals("Go-Trust")) {
                        Log.i(logTag, "HostName verified: " + cert.getSubjectDN().toString());
                        return true;
                    }
                }
            } catch (SSLPeerUnverifiedException e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    /**
     * Setters change only connections opened afterwards and return this so calls can be chained.
     */
    public MyHttpClient setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public MyHttpClient setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }
}
