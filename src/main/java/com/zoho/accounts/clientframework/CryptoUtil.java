package com.zoho.accounts.clientframework;

import android.content.Context;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Security;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Util class for RSA and AES encryption and decryption.
 */
class CryptoUtil {
    static private String cipherKey;

    static {
        System.loadLibrary("native-clientportal-lib");
    }

    /**
     * Generates and stores the RSA public-private keypair if it is not stored yet
     *
     * @param activity - Instance of parent activity
     * @throws Exception - Thrown if any encryption algorithm or key generation protocols are not found
     */
    static void generateKeys(Context activity) throws Exception {
        if (PrefHelper.getFromStoredPref(activity, "publickey") == null || PrefHelper.getFromStoredPref(activity, "privatekey") == null) {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
            keyGen.initialize(2048);
            KeyPair keyPair = keyGen.generateKeyPair();

            String publicKey = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.URL_SAFE | Base64.NO_WRAP);
            String privateKey = Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.URL_SAFE | Base64.NO_WRAP);

            PrefHelper.setIntoStoredPref(activity, "publickey", publicKey);
            PrefHelper.setIntoStoredPref(activity, "privatekey", privateKey);
        }
    }

    /**
     * Decrypts the given data using the stored private key
     *
     * @param activity      - Instance of parent activity
     * @param encryptedData - Data which needs to be deciphered
     * @return - Decrypted data
     * @throws Exception - Thrown if any encryption algorithm or key generation protocols are not found
     */
    @SuppressWarnings("SameParameterValue")
    static String decryptWithRSA(Context activity, String encryptedData) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        byte[] pkcs8Key = Base64.decode(PrefHelper.getFromStoredPref(activity, "privatekey"), Base64.URL_SAFE | Base64.NO_WRAP);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(pkcs8Key);
        PrivateKey prvKey = keyFactory.generatePrivate(keySpec);
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", Security.getProvider("BC"));
        c.init(Cipher.DECRYPT_MODE, prvKey);
        byte[] encodedBytes = c.doFinal(Base64.decode(encryptedData, Base64.NO_WRAP));
        return new String(encodedBytes);
    }

    /**
     * Encrypts the given data with AES using the cipher key
     *
     * @param data - Data which needs to be cyphered
     * @return - Encrypted data, or null if encryption fails
     */
    static String encryptWithAES(String data) {
        try {
            SecretKeySpec key = new SecretKeySpec(getCipherKey().getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encryptedBytes = cipher.doFinal(data.getBytes("UTF-8"));
            return Base64.encodeToString(encryptedBytes, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            return null ;
        }
    }

    static void setCipherKey(String key) {
        cipherKey = key;
    }

    static String getCipherKey() {
        return (cipherKey != null) ? cipherKey : getkey();
    }

    static private native String getkey();
}
