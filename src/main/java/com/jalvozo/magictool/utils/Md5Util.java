package com.jalvozo.magictool.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Digests for device ids and request signatures, as lowercase hex.
 */
public final class Md5Util {

    private static final String RANDOM_CHARS =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * SHA-256 of the text's UTF-8 bytes, or an empty string when it can't be computed.
     */
    public static String toSha256(String text) {
        return digest("SHA-256", text);
    }

    /**
     * SHA-1 of the four strings joined in the given order; a null one is joined as "null".
     */
    public static String getSHA1(String timestamp, String clientId, String clientSecret, String path) {
        return digest("SHA-1", timestamp + clientId + clientSecret + path);
    }

    /**
     * That many random letters and digits.
     */
    public static String getRandomString(int length) {
        final StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return builder.toString();
    }

    private static String digest(String algorithm, String text) {
        try {
            final byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            final StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
