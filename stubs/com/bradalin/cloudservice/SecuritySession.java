package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the cloud SDK's SecuritySession: LAN messages sealed with a device's AES key (as
 * the cloud gives it, 32 hex digits: AES-128). A sealed payload is a random 16-byte IV followed by
 * the AES/CBC/PKCS5 cipher text of the plain payload. Without a key, messages go in plain; a
 * sealed message then cannot be read.
 */
public class SecuritySession {

    private static final SecureRandom RANDOM = new SecureRandom();
    private final SecretKeySpec key;

    public SecuritySession(String aesKey) {
        if (aesKey == null) {
            key = null;
            return;
        }
        byte[] bytes = new byte[aesKey.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(aesKey.substring(2 * i, 2 * i + 2), 16);
        }
        key = new SecretKeySpec(bytes, "AES");
    }

    public byte[] encrypt(LocalMessage message) throws GeneralSecurityException {
        if (key == null) {
            return message.toBytes();
        }
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(message.payload);
        byte[] payload = Arrays.copyOf(iv, iv.length + sealed.length);
        System.arraycopy(sealed, 0, payload, iv.length, sealed.length);
        return new LocalMessage(message.version, true, message.msgCode, payload).toBytes();
    }

    public LocalMessage decrypt(byte[] bytes) throws ACException, GeneralSecurityException {
        LocalMessage message = LocalMessage.fromBytes(bytes);
        if (!message.encrypted) {
            return message;
        }
        if (key == null || message.payload.length < 16) {
            throw new ACException(ACException.INTERNAL_ERROR, "Cannot decrypt local message");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(message.payload, 0, 16));
        return new LocalMessage(message.version, false, message.msgCode,
                cipher.doFinal(message.payload, 16, message.payload.length - 16));
    }

    public LocalMessage decrypt(InputStream in) throws IOException, ACException, GeneralSecurityException {
        return decrypt(read(in));
    }

    /**
     * The bytes of the next message on a stream.
     */
    public static byte[] read(InputStream in) throws IOException {
        DataInputStream input = new DataInputStream(in);
        byte[] header = new byte[LocalMessage.HEADER_LENGTH];
        input.readFully(header);
        int length = (header[4] & 0xFF) << 8 | header[5] & 0xFF;
        byte[] bytes = Arrays.copyOf(header, header.length + length);
        input.readFully(bytes, header.length, length);
        return bytes;
    }

    public static LocalMessage decrypt(byte[] bytes, String aesKey) throws ACException, GeneralSecurityException {
        return new SecuritySession(aesKey).decrypt(bytes);
    }
}
