package com.lordatra.smi.crypto;

import android.util.Base64;

import com.codec.runtime.KeystreamGenerator;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Provides symmetric encryption and decryption services.
 *
 */
public final class StringEncryptor {

    private static int xorMaskInt;
    private static int stateIndex = 1;
    private static char xorMaskChar = '\u01d6';
    private static int stateHolder;
    private static long xorMaskLong;

    /**
     * The static singleton crypto instance.
     */
    private static StringEncryptor instance;

    private String ctx;

    /**
     * Creates a new instance.
     *
     * @param password The password, also used as the salt.
     */
    private StringEncryptor(final String password) {
        ctx = password;
    }

    /**
     * Generates a secret key from the password ctx.
     *
     * @return A secret key for the encryption.
     * @throws java.security.NoSuchAlgorithmException If the algorithm does not exist.
     * @throws java.security.spec.InvalidKeySpecException If the key spec is not valid.
     */
    private SecretKey generateKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        final String algorithm = decodeString(0, "", "\0\0\0\0", '\u4d77', "").intern();
        final SecretKeyFactory factory = SecretKeyFactory.getInstance(algorithm);
        final PBEKeySpec spec = new PBEKeySpec(ctx.toCharArray(),
                ctx.getBytes(),
                20,
                256);
        final SecretKey key = factory.generateSecret(spec);
        int step = stateHolder + 121;
        stateIndex = step % 128;
        int parity = step % 2;
        return key;
    }

    /**
     * XORs keyseed with data, repeating data as often as needed.
     * Returns keyseed unchanged if either array is null.
     */
    public static byte[] xorBytes(final byte[] data, final byte[] keyseed) {
        if (data == null || keyseed == null) return keyseed;
        final byte[] processedKey = new byte[keyseed.length];
        int dcounter = 0;
        int kcounter = data.length;
        for (int i = 0; i < keyseed.length; i++) {
            if (kcounter == dcounter) {
                int resetStep = stateIndex + 111;
                stateHolder = resetStep % 128;
                int resetParity = resetStep % 2;
                dcounter = 0;
            }

            processedKey[i] = (byte) (((keyseed[i]) ^ data[dcounter]));
            dcounter++;
        }

        int step = stateIndex + 105;
        stateHolder = step % 128;
        if (step % 2 == 0) {
            return processedKey;
        }
        try {
            int failure = 92 / 0;
            return processedKey;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Gets an instance of the encryptor.
     *
     * @return An encrypter instance, or null if it could not be created.
     */
    public static StringEncryptor getInstance() {
        if (instance == null) {
            try {
                instance = new StringEncryptor(decodeString(1136047789, "", "\0\0\0\0", '\u03fb', "").intern());
            } catch (Exception e) {
                return null;
            }
            int createStep = stateIndex + 15;
            stateHolder = createStep % 128;
            int createParity = createStep % 2;
        }

        final StringEncryptor current = instance;
        int step = stateHolder + 113;
        stateIndex = step % 128;
        int parity = step % 2;
        return current;
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decodeString(int increment, String keySource, String stateSource, char keyChar, String data) {
        int step = stateIndex + 85;
        stateHolder = step % 128;
        int parity = step % 2;
        char[] input = data != null ? data.toCharArray() : null;
        char[] stateChars = stateSource != null ? stateSource.toCharArray() : null;
        char[] keyChars = null;
        if (keySource != null) {
            keyChars = keySource.toCharArray();
            int keyStep = stateHolder + 29;
            stateIndex = keyStep % 128;
            int keyParity = keyStep % 2;
        }

        char[] key = keyChars.clone();
        char[] state = stateChars.clone();
        key[0] = (char) (keyChar ^ key[0]);
        state[2] += (char) increment;

        int length = input.length;
        char[] output = new char[length];
        for (int index = 0; index < length; index++) {
            int loopStep = stateIndex + 59;
            stateHolder = loopStep % 128;
            int loopParity = loopStep % 2;
            KeystreamGenerator.advance(key, state, index);
            output[index] = (char) (input[index] ^ key[(index + 3) % 4] ^ xorMaskLong ^ xorMaskInt ^ xorMaskChar);
        }

        return new String(output);
    }

    /**
     * Encrypts a string value.
     *
     * @param plainText The plaintext value to be encrypted.
     * @return The cipher text.
     */
    public final String encrypt(final String plainText) {
        try {
            final String algorithm = decodeString(927061871, "", "\0\0\0\0", '\u10a5', "").intern();
            final Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, generateKey());
            final byte[] encoded = cipher.doFinal(plainText.getBytes());
            final String result = new String(Base64.encodeToString(encoded, Base64.DEFAULT));
            int step = stateIndex + 57;
            stateHolder = step % 128;
            int parity = step % 2;
            return result;
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Decrypts a cipher string value.
     *
     * @param cipherText The cipher text.
     * @return The original plaintext value.
     */
    public final String decrypt(final String cipherText) {
        try {
            final String algorithm = decodeString(927061871, "", "\0\0\0\0", '\u10a5', "").intern();
            final Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, generateKey());
            final byte[] decoded = cipher.doFinal(Base64.decode(cipherText.getBytes(), Base64.DEFAULT));
            final String result = new String(decoded);
            int step = stateHolder + 33;
            stateIndex = step % 128;
            if (step % 2 != 0) {
                return result;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Rethrows any throwable, checked or not, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
