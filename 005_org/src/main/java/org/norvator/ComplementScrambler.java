package org.norvator;

/**
 * This scrambler complements each byte of the byte array it receives.
 */
public final class ComplementScrambler implements Scrambler {

    @Override
    public final void decode(final byte[] pBytes) {
        encode(pBytes);
    }

    @Override
    public final void encode(final byte[] pBytes) {
        for (int i = 0; i < pBytes.length; i++) {
            pBytes[i] = (byte) ~pBytes[i];
        }
    }
}
