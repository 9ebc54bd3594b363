/*
 * Checks that each scrambler undoes its own encoding, and that the four chained in order are
 * undone by decoding them in reverse order.
 */
package org.norvator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ScramblerTest {

    private static byte[] sample() {
        final byte[] bytes = new byte[40];
        for (int i = 0; i < bytes.length; i++) {
            // The bytes 0 to 39 are all distinct, so a scrambler that left them unchanged would
            // fail the assertFalse below.
            bytes[i] = (byte) i;
        }
        return bytes;
    }

    @Test
    void eachScramblerAndTheLicenseChainDecodeWhatTheyEncode() {
        final Scrambler[] chain = {new RotateScrambler(), new ComplementScrambler(), new XorScrambler(), new InterleaveScrambler()};
        for (final Scrambler scrambler : chain) {
            final byte[] bytes = sample();
            scrambler.encode(bytes);
            assertFalse(Arrays.equals(sample(), bytes), scrambler.getClass().getSimpleName());
            scrambler.decode(bytes);
            assertArrayEquals(sample(), bytes, scrambler.getClass().getSimpleName());
        }

        final byte[] bytes = sample();
        for (final Scrambler scrambler : chain) {
            scrambler.encode(bytes);
        }
        // Decoding runs from the last scrambler back to the first, since each decode expects the
        // output of its own encode.
        for (int i = chain.length - 1; i >= 0; i--) {
            chain[i].decode(bytes);
        }
        assertArrayEquals(sample(), bytes);
    }
}
