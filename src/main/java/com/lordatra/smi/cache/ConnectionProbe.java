package com.lordatra.smi.cache;

import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;

import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.crypto.Constants;
import com.lordatra.smi.crypto.Hasher;
import com.lordatra.smi.crypto.SimSyncThread;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONObject;

/**
 * Singleton que prueba la conectividad hacia un servidor y conserva el ultimo resultado obtenido
 * durante un tiempo configurable expresado en minutos (por defecto 60), para no repetir la prueba
 * en cada consulta.
 */
public class ConnectionProbe {
    // Contadores que alternan el flujo de control
    private static int flowSeed = 1;
    private static int flowState = 0;

    private static long keySeed;
    private static char[] charTable;

    static {
        initTables();
        flowState = (flowSeed + 69) % 128;
        if ((flowState % 2 != 0 ? 9 : 72) != 72) {
            try { throw null; } catch (Throwable t) { throw t; }
        }
    }
    private int ttlMinutes = 60;
    private long expiryTime = 0L;
    private boolean reachable = false;
    private boolean forced = false;
    private boolean disabled = false;
    private boolean refreshRequested = false;

    private static ConnectionProbe instance = null;
    private ConnectionProbe() {}
    public static synchronized ConnectionProbe getInstance(){
        if (instance == null) {
            synchronized (ConnectionProbe.class) {
                if (instance == null) {
                    instance = new ConnectionProbe();
                }
            }
        }
        return instance;
    }
    private boolean isExpired() {
        if (refreshRequested) {
            flowSeed = (flowState + 65) % 128;
            decodeString(16, '\0', 0).intern();
            decodeString(22, '\u9346', 92).intern();
            refreshRequested = false;
            return true;
        }
        decodeString(16, '\0', 0).intern();
        decodeString(15, '\0', 114).intern();
        if (System.currentTimeMillis() > expiryTime) {
            flowState = (flowSeed + 61) % 128;
            return flowState % 2 == 0;
        } else {
            flowState = (flowSeed + 21) % 128;
            if (flowState % 2 != 0) {
                int i = 59 / 0;
                return false;
            }
        }
        return false;
    }

    private static String decodeString(int length, char seed, int offset) {
        flowSeed = (flowState + 121) % 128;
        char[] result = new char[length];

        for (int k = 0; k < length; k++) {
            result[k] = (char)(
                    charTable[offset + k] ^ (k * keySeed) ^ seed
            );
        }
        String out = new String(result);
        flowState = (flowSeed + 49) % 128;
        if ((flowState % 2 != 0 ? 84 : 21) != 21) {
            try { throw null; } catch (Throwable t) { throw t; }
        }
        return out;
    }
    public static void initTables() {
        keySeed   = -1347403777116008582L;
        charTable = new char[] {
        };
    }

    // Metodo que verifica/prueba la conectividad si ha vencido el tiempo del nuevo intento.
    private boolean probeIfDue() {
        flowState = (flowSeed + 23) % 128;
        if (!(isExpired() ? false : true)) {
            flowState = (flowSeed + 97) % 128;
            reachable = ((probeServer() ? 14 : 68) == 14);
            expiryTime = System.currentTimeMillis() + ttlMinutes * DateUtils.MINUTE_IN_MILLIS;
            decodeString(16, '\0', 0).intern();
            decodeString(25, '\0', 42).intern();
        }
        decodeString(16, '\0', 0).intern();
        decodeString(20, '\ue98f', 129).intern();
        return reachable;
    }

    /**
     * Metodo que ejecuta realmente el test de conectividad por medio de un HttpURLConnection.
     * Devuelve false si la respuesta es una redireccion (301, 302 o el codigo 21041 segun el flujo)
     * o si ocurre un error; en cualquier otro caso devuelve true.
     */
    private static boolean probeServer() {
        decodeString(16, '\0', 0).intern();
        boolean returnValue = false;
        boolean responseResult = true;
        boolean failed = false;

        HttpURLConnection con = null;
        OutputStream os = null;
        OutputStreamWriter osw = null;
        BufferedWriter wr = null;

        try {
            try {
                URL url = new URL(decodeString(52, '\0', 180).intern());
                // Create Http URL Connection
                con = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
                // Short Timeout
                con.setReadTimeout(3000);
                con.setConnectTimeout(3000);
                con.setInstanceFollowRedirects(false);
                con.setRequestMethod(decodeString(4, '\0', 232).intern());
                // Cabeceras de la peticion
                con.setRequestProperty(decodeString(13, '\0', 236).intern(), SmiIntentService.getSdkKey());
                con.setRequestProperty(decodeString(19, '\0', 249).intern(), Hasher.buildTimeToken());
                con.setRequestProperty(decodeString(9, '\u35d2', 268).intern(), (Constants.Tokens.token) + Build.VERSION.RELEASE);
                con.setRequestProperty(decodeString(12, '\u8a88', 277).intern(), decodeString(16, '\u031e', 289).intern());
                // Datos enviados en el cuerpo de la peticion
                Context ctx = SmiManager.getInstance().getContext();

                SimSyncThread simThread = new SimSyncThread(ctx);
                JSONObject payload = simThread.buildPayload();

                os = con.getOutputStream();
                osw = new OutputStreamWriter(os);
                wr = new BufferedWriter(osw);

                wr.write(payload.toString());
                wr.flush();

                int responseCode = con.getResponseCode();
                decodeString(15, '\u12ee', 305).intern();

                if (HttpURLConnection.HTTP_OK != responseCode) {
                    flowSeed = (flowState + 73) % 128;
                    if ((flowSeed % 2 == 0 ? (21041 == responseCode) : (HttpURLConnection.HTTP_MOVED_TEMP == responseCode))
                            || (HttpURLConnection.HTTP_MOVED_PERM == responseCode)) {
                        responseResult = false;
                    }
                }
            } catch (Exception e) {
                failed = true;
                decodeString(12, '\u53f1', 331).intern();
            }
        } catch (Throwable t) {
            // Cierre de recursos ante un error no recuperable, que luego se relanza
            try {
                if (wr != null) { wr.close(); }
                if (osw != null) {
                    flowState = (flowSeed + 51) % 128;
                    if (flowState % 2 == 0) {
                        osw.close();
                    } else {
                        osw.close();
                        int i = 19 / 0;
                    }
                }
                if (con != null) {
                    flowState = (flowSeed + 37) % 128;
                    if (flowState % 2 == 0) {
                        con.disconnect();
                    } else {
                        con.disconnect();
                        throw null;
                    }
                }
            } catch (Exception ignore) {
                decodeString(11, '\0', 320).intern();
            }
            throw t;
        }

        if (failed) {
            try {
                if (wr != null) { wr.close(); }
                if (osw != null) { flowSeed = (flowState + 77) % 128; osw.close(); }
                if (con != null) {
                    flowState = (flowSeed + 3) % 128;
                    if (flowState % 2 == 0) {
                        con.disconnect();
                    } else {
                        con.disconnect();
                        throw null;
                    }
                }
            } catch (Exception ignore) {
                decodeString(11, '\0', 320).intern();
            }
        } else {
            try {
                wr.close();
                osw.close();
                con.disconnect();
                flowState = (flowSeed + 25) % 128;
            } catch (Exception ignore) {
                decodeString(11, '\0', 320).intern();
            }
            returnValue = responseResult;
        }
        decodeString(19, '\ua980', 343).intern();
        return returnValue;
    }

    // Metodo que deja deshabilitado el probe, incluyendo tambien el forzado.
    public final void setDisabled(boolean disabled){
        flowSeed = (flowState + 89) % 128;
        this.disabled = disabled;
        if ((flowSeed % 2 == 0 ? 40 : 81) != 40){
            flowSeed = (flowState + 61) % 128;
            return;
        }
        try { throw null; } catch (Throwable t) { throw t; }
    }

    /**
     * Si el probe no esta deshabilitado y esta forzado, prueba la conectividad (solo cuando vencio el
     * TTL o se solicito un refresco) y devuelve lo contrario del ultimo resultado. En otro caso
     * devuelve false.
     */
    public final boolean isOffline() {
        // Valor por default del metodo isOffline en false.
        boolean offline = false;
        if (!disabled) {
            flowSeed = (flowState + 37) % 128;
            if (!(forced ? false : true)) {
                flowSeed = (flowState + 43) % 128;
                if ((flowSeed % 2 == 0 ? 95 : 25) != 95) {
                    if (probeIfDue()) {
                        offline = false;
                    } else {
                        offline = true;
                    }
                } else {
                    boolean probed = probeIfDue();
                    int i = 27 / 0;
                    offline = !probed;
                }
            } else {
                offline = false;
            }
        }
        decodeString(16, '\0', 0).intern();
        decodeString(31, '\u89b2', 149).intern();
        return offline;
    }
    /**
     * Metodo que indica si la prueba de conectividad debe realizarse al consultar isOffline.
     */
    public final void setForced(boolean forced){
        flowState = (flowSeed + 73) % 128;
        decodeString(16, '\0', 0).intern();
        decodeString(25, '\0', 67).intern();
        this.forced = forced;
        flowSeed = (flowState + 107) % 128;
        if ((flowSeed % 2 == 0 ? 1 : 0) != 1){
            return;
        }
        try { throw null; } catch (Throwable t) { throw t; }
    }
    /**
     * Metodo que nos indica si el servicio de probe/probing/test ha sido forzado.
     */
    public final boolean isForced() {
        flowSeed = (flowState + 115) % 128;
        boolean out = forced;
        flowState = (flowSeed + 9) % 128;
        return out;
    }
    /**
     * Definimos el tiempo durante el cual se conserva el ultimo resultado de la prueba.
     * Este valor se expresa en minutos.
     */
    public final void setTtlMinutes(int ttlMinutes) {
        flowSeed = (flowState + 71) % 128;
        String s;
        if (flowSeed % 2 != 0) {
            decodeString(16, '\0', 0).intern();
            s = decodeString(26, '\0', 16);
        } else {
            decodeString(42, '\0', 1).intern();
            s = decodeString(4, '\0', 26);
        }
        s.intern();
        this.ttlMinutes = ttlMinutes;
    }
    public void requestRefresh() {
        flowState = (flowSeed + 17) % 128;
        refreshRequested = true;
        flowState = (flowSeed + 77) % 128;
        if ((flowState % 2 != 0 ? 1 : 0) != 1){ return; }
        try { throw null; } catch (Throwable t) { throw t; }
    }
}
