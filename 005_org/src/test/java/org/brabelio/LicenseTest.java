/*
 * Checks how licences are refused: load2 on an empty file and on a random one, validate on a
 * studio enterprise licence and then on an expired one, and the text a LicenseException builds
 * from its codes and failures. Each refusal is read as the message of the thrown Throwable, a
 * numeric code.
 */
package org.brabelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class LicenseTest {

    @TempDir
    Path dir;

    /**
     * Returns the message of whatever Throwable the check throws, and the test fails if nothing is
     * thrown.
     */
    private static String refusal(final Executable check) {
        return assertThrows(Throwable.class, check).getMessage();
    }

    @Test
    void load2RefusesEmptyAndUnreadableFiles() throws Exception {
        final File empty = Files.createFile(dir.resolve("empty.lic")).toFile();
        assertEquals("47", refusal(() -> License.load2(empty)));

        final byte[] noise = new byte[100];
        // The fixed seed makes the 100 bytes, and so the expected code, the same on every run.
        new Random(7).nextBytes(noise);
        final File random = Files.write(dir.resolve("random.lic"), noise).toFile();
        assertEquals("117", refusal(() -> License.load2(random)));
    }

    @Test
    void validateRefusesStudioEnterpriseLicenceThenExpiredOne() {
        final License license = new License();
        license.startTime = 0L;
        license.nbDays = 30;
        license.properties = new HashMap<>(Map.of("edition", "enterprise", "licenseMode", "studio"));
        assertEquals("420", refusal(license::validate));

        // Only the mode changes, so the first refusal goes away and validate reaches the licence's
        // period, which starts at time 0 and lasts 30 days.
        license.properties.put("licenseMode", "production");
        assertEquals("201212", refusal(license::validate));
    }

    @Test
    void licenseExceptionReportsCodesAndFailures() {
        final String message = new LicenseException(false, Set.of(47, 117), List.of(
                new AnalysisFailure("my.lic", "my detail", new IllegalStateException("my message")),
                new AnalysisFailure(null, null, new IllegalArgumentException()))).getMessage();
        for (final String part : List.of("47", "117", "my.lic", "my detail", "java.lang.IllegalStateException", "my message",
                "at org.brabelio.LicenseTest", "java.lang.IllegalArgumentException", "No Message defined.")) {
            assertTrue(message.contains(part), part);
        }
    }
}
