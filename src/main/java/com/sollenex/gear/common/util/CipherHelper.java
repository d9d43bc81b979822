package com.sollenex.gear.common.util;

import android.text.TextUtils;

import com.rensara.framework.log.debug.Logger;

/**
 * Single shared instance, obtained through getInstance().
 */
public class CipherHelper {

    private static CipherHelper instance = new CipherHelper();

    /**
     * Left at its default of zero. The same byte both pads and ends the text when stripping, so
     * plain text containing it is cut short there.
     */
    static byte padByte;
    static String charset = "utf-8";
    private int mode = 2;

    private Cipher cipher = new Cipher();

    private CipherHelper() {
        mode = 2;
    }

    public static CipherHelper getInstance() {
        return instance;
    }

    /**
     * 将pad后的buffer转换成空的相同长度的byte数组
     */
    public byte[] newEmptyBuffer(String paddedBuffer) {
        byte[] defaultByte = null;
        if (TextUtils.isEmpty(paddedBuffer)) {
            return defaultByte;
        }
        try {
            defaultByte = toPaddedBytes(paddedBuffer);
            return new byte[defaultByte.length];
        } catch (Exception e) {
            Logger.Companion.logException(e);
        }
        return null;
    }

    /**
     * The text padded to whole 16-byte blocks, as an output buffer of that length; like
     * decryptToString, no cipher runs over it. Empty text gives null.
     */
    public byte[] encrypt(String plainText) {
        return newEmptyBuffer(plainText);
    }

    public String decryptToString(byte[] inputBuffer) {
        String value = "";
        if (inputBuffer == null || inputBuffer.length == 0) {
            return value;
        }
        // Input must be whole 16-byte blocks; anything else gives "".
        if (inputBuffer.length % 16 != 0) {
            Logger.Companion.d("cipher data has broken");
            return value;
        }
        try {
            byte[] outBuffer = new byte[inputBuffer.length];
            byte[] finalText = stripPadding(outBuffer);
            value = new String(finalText, charset);
        } catch (Exception e) {
            Logger.Companion.logException(e);
            // A single space, unlike the "" returned for empty or misaligned input.
            value = " ";
        }

        return value;
    }

    /**
     * Convert text to its bytes, padded up to a multiple of 16 bytes.
     *
     * @return byte[] The resulting array of bytes.
     */
    private byte[] toPaddedBytes(String paddedPlainText) {
        if (TextUtils.isEmpty(paddedPlainText)) {
            return null;
        }
        byte[] tmpByte;
        try {
            tmpByte = paddedPlainText.getBytes(charset);
            // 20 bytes leave remain 4, so len is 12 and the result is 32 bytes. 16 bytes give len
            // 16, and the array is returned unchanged with no extra block.
            int remain = (tmpByte.length % 16);
            int len = 16 - remain;
            if (len != 16) {
                byte[] pad = new byte[len];
                byte[] finalText = new byte[tmpByte.length + pad.length];
                for (byte aPad : pad) {
                    aPad = padByte;
                }
                System.arraycopy(tmpByte, 0, finalText, 0, tmpByte.length);
                System.arraycopy(pad, 0, finalText, tmpByte.length, pad.length);
                return finalText;
            }
            return tmpByte;
        } catch (Exception e) {
            Logger.Companion.logException(e);
        }
        return null;
    }

    /**
     * Strip any padding chars off the byte[] form of the decrypted text.
     *
     * @return byte[] The bytes before the first padding byte.
     */
    private byte[] stripPadding(byte[] paddedPlainText) {
        if (paddedPlainText == null || paddedPlainText.length == 0) {
            return null;
        }
        int i = 0;
        try {
            // Copies up to the first padByte; if none is found, the whole array is copied.
            while (i < paddedPlainText.length && paddedPlainText[i] != padByte) {
                i++;
            }
            byte[] finalText = new byte[i];
            System.arraycopy(paddedPlainText, 0, finalText, 0, i);
            return finalText;
        } catch (Exception e) {
            Logger.Companion.logException(e);
        }

        return null;
    }

}
