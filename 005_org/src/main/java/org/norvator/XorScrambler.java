/*
 * XORs every byte with a fixed key. Applying it twice restores the input, which is why decode
 * simply calls encode.
 */
package org.norvator;

public final class XorScrambler implements Scrambler {

    private byte key = 42;

    @Override
    public final void decode(final byte[] pBytes) {
        encode(pBytes);
    }

    @Override
    public final void encode(final byte[] pBytes) {
        for (int i = 0; i < pBytes.length; i++) {
            pBytes[i] = (byte) (pBytes[i] ^ key);
        }
    }
}
