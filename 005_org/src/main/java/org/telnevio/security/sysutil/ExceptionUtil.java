package org.telnevio.security.sysutil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.commons.codec.binary.Base64;

public class ExceptionUtil
{
    /**
     * Encrypt the given text.
     * It returns the given text unchanged in case of failure (if text cannot be encoded)
     */
    public String encode(String text)
    {
        try {
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            pbeCipher.init(Cipher.ENCRYPT_MODE, getPbeKey(), getParameterSpec());
            byte[] encryptedBytes = pbeCipher.doFinal(text.getBytes("UTF-8"));
            Base64 base64 = new Base64();
            byte[] encodedValue = base64.encode(encryptedBytes);
            String result = new String(encodedValue);
            return result.trim();
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Decode the given text
     * @param text
     * @return The decoded text
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws InvalidAlgorithmParameterException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public String decode(String text) throws NoSuchAlgorithmException, NoSuchPaddingException,
    		InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
    {
        Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
        pbeCipher.init(Cipher.DECRYPT_MODE, getPbeKey(), getParameterSpec());
        String result = new String(pbeCipher.doFinal(Base64.decodeBase64(text)));
        return result;
    }

    /**
     * Get the PBE Key
     * @return The PBE Key
     */
    protected Key getPbeKey() {
        try {
            PBEKeySpec keySpec = new PBEKeySpec(getPassword(), getSalt(), 20);
            SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            return keyFac.generateSecret(keySpec);
        } catch (Exception e) {
            return null;
        }
    }

    private static char[] getPassword()
    {
        // placeholder password, to be replaced by the real one
        byte[] p = new byte[] {80, 76, 65, 67, 69, 72, 79, 76, 68, 82};
        char[] password = new char[10];
        String holdString = new String(p);
        holdString.getChars(0, 10, password, 0);
        return password;
    }

    private static byte[] getSalt()
    {
        // placeholder salt, to be replaced by the real one
        byte[] saltdata = new byte[] { 0x53, 0x41, 0x4c, 0x54, 0x53, 0x41, 0x4c, 0x54 };
        return saltdata;
    }

    public PBEParameterSpec getParameterSpec()
    {
        final int iterationCount = 20;
        return new PBEParameterSpec(getSalt(), iterationCount);
    }
}
