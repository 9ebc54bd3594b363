/*
 * Rotates the whole array: encode moves bytes right by the offset and decode moves them left, so
 * decode undoes encode for the same array length.
 */
package org.norvator;

/**
 * This scrambler duplicates the byte array it receives and shifts bytes in a fixed offset.
 */
public final class RotateScrambler implements Scrambler {

    private int offset = 32;

    @Override
    public final void decode(final byte[] pSource) {
        // The offset is reduced modulo the length and stored back. Example: 20 bytes with offset
        // 32 gives 12. An empty array makes the modulo throw.
        offset = offset % pSource.length;
        final byte[] buf = new byte[pSource.length * 2];
        System.arraycopy(pSource, 0, buf, 0, pSource.length);
        System.arraycopy(pSource, 0, buf, pSource.length, pSource.length);
        System.arraycopy(buf, offset, pSource, 0, pSource.length);
    }

    @Override
    public final void encode(final byte[] pSource) {
        offset = offset % pSource.length;
        final byte[] buf = new byte[pSource.length * 2];
        System.arraycopy(pSource, 0, buf, 0, pSource.length);
        System.arraycopy(pSource, 0, buf, pSource.length, pSource.length);
        System.arraycopy(buf, pSource.length - offset, pSource, 0, pSource.length);
    }
}
