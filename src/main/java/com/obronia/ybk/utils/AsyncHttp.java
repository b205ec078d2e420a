/*
 * Queues HTTP requests for background sending and supplies a lazily built, shared Apache
 * HttpClient. sendRequest writes connection and socket timeouts onto the request's parameters,
 * wraps the request, listener and caller key in an InputHolder, submits a ThreadPoolTaskHttpSender
 * to the shared ThreadPoolManager and records the sender under the key. The pool, task map, client
 * and request counter are static, so all callers share them. The pool is created and started on
 * the first send if netPoolStart was not called. getClient builds one DefaultHttpClient on a
 * thread-safe connection manager with http and https registered.
 */
package com.obronia.ybk.utils;

import android.annotation.SuppressLint;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 异步HTTP访问
 *
 */
public class AsyncHttp {
    /**
     * Incremented before getRequestIndex returns it, so the first index handed out is 1.
     */
    public static int m_requestIndex = 0;
    private static ThreadPoolManager m_poolManager;
    /**
     * Senders by caller key; sending again with an existing key replaces the stored sender in the
     * map, while the earlier one has already been submitted to the pool.
     */
    private static ConcurrentHashMap<String, ThreadPoolTaskHttpSender> m_tasks;
    private static DefaultHttpClient m_httpClient;
    public static String SCHEME_HTTP = "http";
    public static String SCHEME_HTTPS = "https";
    public static int CONNECTION_TIMEOUT = 10000;
    public static int SOCKET_TIMEOUT = 10000;
    static {
        m_tasks = new ConcurrentHashMap<String, ThreadPoolTaskHttpSender>();
    }

    public static int getRequestIndex() {
        return ++m_requestIndex;
    }

    /**
     * Creates the pool once, with arguments 0 and 5, but calls start on every invocation; returns
     * false only if construction or start threw.
     */
    public static boolean netPoolStart() {
        boolean bRet = true;
        try {
            if (m_poolManager == null) {
                m_poolManager = new ThreadPoolManager(0, 5);
            }
            m_poolManager.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            bRet = false;
        }
        return bRet;
    }

    /**
     * Does not clear m_poolManager, so sendRequest's null check will not start the pool again
     * after a stop; netPoolStart is the way to restart it.
     */
    public static boolean netPoolStop() {
        boolean bRet = true;
        try {
            if (m_poolManager != null) {
                m_poolManager.stop();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            bRet = false;
        }
        return bRet;
    }

    /**
     * Sends with the current static timeouts, 10000 ms each unless changed.
     */
    public static void sendRequest(String strKey, HttpRequest request, IAsyncResponseListener callback) {
        try {
            sendRequest(strKey, request, callback, CONNECTION_TIMEOUT, SOCKET_TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public static void sendRequest(String strKey, HttpRequest request, IAsyncResponseListener callback
            , int timeoutConnection, int timeoutSocket) {
        try {
            // Lets callers skip netPoolStart, since the pool is created and started on the first
            // send.
            if (m_poolManager == null) {
                netPoolStart();
            }
            // The timeouts go into the request's own parameters, so each request carries the
            // values it was sent with.
            HttpConnectionParams.setConnectionTimeout(request.getParams(), timeoutConnection);
            HttpConnectionParams.setSoTimeout(request.getParams(), timeoutSocket);
            InputHolder input = new InputHolder(request, callback, strKey);
            ThreadPoolTaskHttpSender sender = new ThreadPoolTaskHttpSender(input);
            // The sender is submitted before it is stored under strKey; if submission throws, the
            // exception is printed and the key is not recorded.
            m_poolManager.addAsyncTask(sender);
            m_tasks.put(strKey, sender);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelRequest(String strKey) {

    }

    /**
     * Synchronized so that concurrent first calls build only one client; if construction throws,
     * null is returned and the next call tries again.
     */
    public static synchronized HttpClient getClient() {
        try {
            if (m_httpClient == null) {
                // params
                BasicHttpParams params = new BasicHttpParams();
                // 注册 http https 的 SocketFactory
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                // Registers plain sockets for http on port 80 and the default SSL factory for
                // https on port 443.
                schemeRegistry.register(new Scheme(SCHEME_HTTP, PlainSocketFactory.getSocketFactory(), 80));
                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
                schemeRegistry.register(new Scheme(SCHEME_HTTPS, sf, 443));

                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
                HttpProtocolParams.setUseExpectContinue(params, true);
                // The timeouts are read only once, when the client is built. Changing
                // CONNECTION_TIMEOUT or SOCKET_TIMEOUT later does not affect the existing client,
                // but sendRequest sets them on each request, which takes precedence.
                HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
                HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);

                ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
                m_httpClient = new DefaultHttpClient(cm, params);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return m_httpClient;
    }
}
