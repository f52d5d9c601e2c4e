/*
 * Builds an OpenVPN profile from a text template on a background thread and hands it to
 * VpnServiceWrapper. The constructor stores the user, token, two replacement values and a target
 * package, and reads the template from the class's character pool. run() fills the template's
 * placeholders with three values: the two replacements; a command built from the encoded user and
 * token plus a StringTable entry chosen by SdNetworkInfo.nextIndex(); and a value derived from the
 * app version. It then parses the text with ConfigParser, fills the profile's allowed-apps list
 * and starts the wrapper. All the work happens once, when the thread runs.
 */
package com.lordatra.smi.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lordatra.freezone.FreezoneManager;
import com.lordatra.smi.crypto.Hasher;
import com.lordatra.smi.crypto.StringEncryptor;
import com.lordatra.smi.crypto.DeviceInfoCollector;
import com.lordatra.smi.cache.SessionSettings;
import com.lordatra.smi.cache.SessionState;
import com.lordatra.smi.net2.SdNetworkInfo;
import com.lordatra.smi.net2.StringTable;
import com.lordatra.smi.util.SharedPrefsStore;
import com.lordatra.smi.wrapper.VpnServiceWrapper;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;

import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.util.List;

public final class VpnCredentialsTask extends Thread {
    /**
     * sSeq and sCounter are rewritten as values modulo 128 by decodeString and toHex, so every
     * instance and thread shares them.
     */
    private static int sSeq;
    private Context mContext;
    private String mTemplate;
    private String mUser;
    private String mToken;
    private String mReplaceA;
    private String mReplaceB;
    private String mAppPackage = null;
    private String mCommand;

    private static int sCounter;
    /**
     * decodeString multiplies this key by the character index before XOR-ing it into each pooled
     * character.
     */
    private static long sKey;

    static {
        sSeq = 0;
        sKey = -4279618163631271972L;
        sCounter = 1;
        // The pool field is declared below without an initializer, so the value assigned here is
        // not overwritten afterwards.
        initStringPool();
    }

    private static char[] sStringPool;

    /**
     * Reads 3227 big-endian two-byte chars, which takes 6454 bytes from the source; any failure,
     * including a buffer underflow, leaves the static initializer through rethrow unchanged.
     */
    private static void initStringPool() {
        try {
            final char[] chars = new char[3227];
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 3227);
            sStringPool = chars;
        } catch (final Throwable undeclared$) {
            throw rethrow(undeclared$);
        }
    }

    /**
     * The template text is the pool slice at offset 1467 with length 1483; the parameters named
     * template and payload become mReplaceA and mReplaceB, which fill two placeholders in run().
     */
    public VpnCredentialsTask(Context ctx, String user, String token,
                          String template, String payload, String packageName) {
        decodeString(0, (char) 0, 1467).intern();
        mTemplate = decodeString(1467, (char) 0, 1483).intern();
        mContext = ctx;
        mUser = user;
        mToken = token;
        mReplaceA = template;
        mReplaceB = payload;
        mAppPackage = packageName;
    }


    /**
     * Each output char i is pool[offset + i] XOR (sKey * i) XOR mask, truncated to 16 bits by the
     * cast; for i = 0 the key term is zero, so the first char is just pool[offset] ^ mask.
     */
    private static String decodeString(final int offset, final char mask, final int length) {
        int sCounter = VpnCredentialsTask.sCounter + 21;
        sSeq = sCounter % 128;
        int parity = (sCounter % 2 == 0) ? 1 : 0;
        final char[] chars = new char[length];
        int i = 0;
        while (((i < length) ? 31 : 84) != 84) {
            chars[i] = (char) ((VpnCredentialsTask.sStringPool[offset + i] ^ VpnCredentialsTask.sKey * i) ^ mask);
            ++i;
        }
        final String s = new String(chars);
        int sCounter2 = VpnCredentialsTask.sCounter + 43;
        sSeq = sCounter2 % 128;
        if (sCounter2 % 2 != 0) {
            try {
                final int trap = 67 / 0;
                return s;
            } catch (Throwable t) {
                throw t;
            }
        }
        return s;
    }

    /**
     * Writes each char's hex digits with no separator and gives single-digit values a one-char
     * pooled prefix; values above 0xFF keep three or four digits, so the width per char varies.
     */
    private static String toHex(String text) {
        StringBuilder sb = new StringBuilder();
        char[] chars = text.toCharArray();
        int sCounter = VpnCredentialsTask.sSeq + 37;
        VpnCredentialsTask.sCounter = sCounter % 128;
        sCounter %= 2;
        for (char c : chars) {
            String hex = Integer.toHexString(c);
            int sSeq = VpnCredentialsTask.sCounter + 47;
            VpnCredentialsTask.sSeq = sSeq % 128;
            sSeq %= 2;
            sb.append((hex.length() == 1) ? decodeString(3226, '\u3c9c', 1).intern() + hex : hex);
        }

        return sb.toString();
    }

    @Override
    public final void run() {
        final String tag = decodeString(3043, (char) 0, 14).intern();
        super.run();
        try {
            // Both calls use replaceAll, so the pooled patterns are regexes, and any $ or \ in
            // mReplaceA or mReplaceB is read as replacement syntax.
            final String filledTemplate = mTemplate.replaceAll(decodeString(2950, (char) 0, 10).intern(), mReplaceA).replaceAll(decodeString(2960, '\ua0ca', 12).intern(), mReplaceB);
            // User and token are joined with a one-char separator and Base64-encoded with flags 0,
            // which adds line breaks; two single characters are then removed from the result.
            final String encodedCredentials = Base64
                    .encodeToString((mUser + decodeString(2972, '\u1976', 1).intern() + this.mToken).getBytes(decodeString(2973, (char) 0, 5).intern()), 0).replaceAll(decodeString(2978, '\u0eee', 1).intern(), "")
                    .replaceAll(decodeString(2979, (char) 0, 1).intern(), "");
            StringBuilder sb = new StringBuilder();
            sb.append(encodedCredentials);
            sb.reverse();
            decodeString(3043, (char) 0, 14).intern();
            decodeString(3184, '\uef59', 9).intern();
            // The reversed credential text is XOR-ed with the table entry at this index.
            int index = SdNetworkInfo.nextIndex();
            byte[] buffer = StringEncryptor.xorBytes(
                    StringTable.getString(index).getBytes(),
                    sb.toString().getBytes());

            String hexKey = toHex(new String(buffer));
            // The decimal index goes in front of the hex text, so index 3 and hex "4a1f" give
            // "34a1f".
            String indexedKey = index + hexKey;
            decodeString(3043, (char) 0, 14).intern();
            decodeString(3193, (char) 0, 12).intern();
            decodeString(3205, '\u7527', 21).intern();
            this.mCommand = decodeString(2980, '\u7a75', 27).intern() + indexedKey;
            String configText = filledTemplate.replaceAll(decodeString(3007, '\u96aa', 18).intern(), mCommand.trim());

            // This second index is drawn separately, so it can differ from the one used for the
            // command.
            int index2 = SdNetworkInfo.nextIndex();
            String version = DeviceInfoCollector.appVersion;
            // If deriveKey throws, the version placeholder stays in the text and parsing still
            // goes ahead.
            try {
                String sum = Hasher.deriveKey(version, StringTable.getString(index2));
                String obscure_source = version + index2;
                obscure_source += decodeString(2972, '\u1976', 1).intern();
                obscure_source += sum;
                configText = configText.replaceAll(decodeString(3025, '\u72d8', 18).intern(), obscure_source.trim());
                decodeString(3057, (char) 0, 20).intern();
            } catch (Exception e) {
                e.printStackTrace();
            }

            StringReader reader = new StringReader(configText);
            ConfigParser parser = new ConfigParser();
            parser.parseConfig(reader);
            VpnProfile vp = parser.convertProfile();

            // add packages to allowed apps
            SessionSettings settings = SessionState.getSettings();
            // && binds tighter than ||, so this reads (session running and Freezone enabled) or
            // installer trusted.
            if (settings != null && settings.isRunning() && FreezoneManager.getInstance().isEnabled() ||
                    SmiManager.getInstance().isInstallerTrusted(mAppPackage, false)) {

                // An empty package, or Freezone being enabled, puts this app's own package in the
                // list instead of mAppPackage.
                if (mAppPackage == null || mAppPackage.isEmpty()) {
                    vp.mAllowedAppsVpn.add(mContext.getPackageName());
                    Log.i(tag, decodeString(3077, (char) 0, 18).intern());
                } else if (!FreezoneManager.getInstance().isEnabled()) {
                    vp.mAllowedAppsVpn.add(mAppPackage);
                    Log.i(tag, decodeString(3095, (char) 0, 13).intern() + mAppPackage);
                } else {
                    vp.mAllowedAppsVpn.add(mContext.getPackageName());
                    Log.i(tag, decodeString(3077, (char) 0, 18).intern());
                }

                // add extra packages to allowed apps
                List<String> trustedPackages = SmiManager.getInstance().getExtraPackages();
                if (trustedPackages != null && trustedPackages.size() > 0) {
                    vp.mAllowedAppsVpn.addAll(trustedPackages);
                    Log.i(tag, decodeString(3108, '\u93df', 14).intern() + trustedPackages.toString());
                }
                Log.i(tag, decodeString(3122, (char) 0, 18).intern() + vp.mAllowedAppsVpn.toString());
            }

            // add current app to allowed apps
            if (TextUtils.isEmpty(mAppPackage)
                    || mAppPackage.equalsIgnoreCase(mContext.getPackageName())) {
                vp.mAllowedAppsVpn.add(mContext.getPackageName());
            }

            // add packages listed in the stored preference
            final String trimAppVpnToBypass = SharedPrefsStore.getString(decodeString(3161, '\ud99f', 22).intern(), null);
            if (trimAppVpnToBypass != null && !trimAppVpnToBypass.isEmpty()) {
                String[] apps = trimAppVpnToBypass.split(decodeString(3183, '\uba02', 1).intern());
                if (apps != null) {
                    for (String app : apps) {
                        if (!app.isEmpty()) {
                            vp.mAllowedAppsVpn.add(app.trim());
                            Log.i(tag, decodeString(3140, '\u37a5', 15).intern() + app.trim());
                        }
                    }
                }
            }
            // False makes the list an allow list, so only the listed apps are routed through the
            // tunnel.
            vp.mAllowedAppsVpnAreDisallowed = false;
            vp.mName = decodeString(3155, '\u7a81', 6).intern();
            VpnServiceWrapper.getInstance().start(vp);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ConfigParser.ConfigParseError e) {
            e.printStackTrace();
        }
    }


    /**
     * The unchecked cast lets a checked Throwable leave without being declared; the method never
     * returns, and its return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }

}
