/*
 * Rotates each full 15-byte block left by 4 on encode and right by 4 on decode, so decode undoes
 * encode. A tail shorter than one block is left as it is.
 */
package org.norvator;

/**
 * This scrambler duplicates each block of the byte array it receives and shifts bytes in a fixed offset.
 */
public final class InterleaveScrambler implements Scrambler {

    private int blockSize = 15;
    private int offset = 4;

    /**
     * Holds one block twice in a row, so each rotation is a single contiguous copy.
     */
    private byte[] buf = new byte[blockSize * 2];

    @Override
    public final void encode(final byte[] pSource) {
        // Example: 40 bytes give 2 full blocks, and bytes 30 to 39 stay in place.
        final int nbBlocks = pSource.length / blockSize;
        for (int i = 0; i < nbBlocks; i++) {
            System.arraycopy(pSource, i * blockSize, buf, 0, blockSize);
            System.arraycopy(pSource, i * blockSize, buf, blockSize, blockSize);
            System.arraycopy(buf, offset, pSource, i * blockSize, blockSize);
        }
    }

    @Override
    public final void decode(final byte[] pSource) {
        final int nbBlocks = pSource.length / blockSize;
        for (int i = 0; i < nbBlocks; i++) {
            System.arraycopy(pSource, i * blockSize, buf, 0, blockSize);
            System.arraycopy(pSource, i * blockSize, buf, blockSize, blockSize);
            // Starting at index 11 rotates left by 11, which is the same as right by 4, undoing
            // encode.
            System.arraycopy(buf, blockSize - offset, pSource, i * blockSize, blockSize);
        }
    }
}
