package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

import java.nio.ByteBuffer;

/**
 * Stand-in for the cloud SDK's LocalMessage: one message of the LAN protocol between the app and a
 * device. On the wire, big-endian: version (1 byte; a device answers with its own, above 4 for the
 * new protocol), security (1 byte: 0 plain, 1 payload AES-encrypted, see SecuritySession), message
 * code (2 bytes), payload length (2 bytes), payload.
 */
public class LocalMessage {

    static final byte VERSION = 0x05;
    static final int HEADER_LENGTH = 6;

    public final byte version;
    public final boolean encrypted;
    public final int msgCode;
    public final byte[] payload;

    public LocalMessage(int msgCode, byte[] payload) {
        this(VERSION, false, msgCode, payload);
    }

    public LocalMessage(byte version, boolean encrypted, int msgCode, byte[] payload) {
        this.version = version;
        this.encrypted = encrypted;
        this.msgCode = msgCode;
        this.payload = payload == null ? new byte[0] : payload;
    }

    public byte[] toBytes() {
        return ByteBuffer.allocate(HEADER_LENGTH + payload.length)
                .put(version)
                .put((byte) (encrypted ? 1 : 0))
                .putShort((short) msgCode)
                .putShort((short) payload.length)
                .put(payload)
                .array();
    }

    public static LocalMessage fromBytes(byte[] bytes) throws ACException {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        byte version = buffer.get();
        byte security = buffer.get();
        int msgCode = buffer.getShort() & 0xFFFF;
        int length = buffer.getShort() & 0xFFFF;
        if (version == 0 || (security != 0 && security != 1) || length != buffer.remaining()) {
            throw new ACException(ACException.INTERNAL_ERROR, "Not a local message");
        }
        byte[] payload = new byte[length];
        buffer.get(payload);
        return new LocalMessage(version, security == 1, msgCode, payload);
    }
}
