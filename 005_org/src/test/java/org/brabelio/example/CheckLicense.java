/*
 * Prints this machine's fingerprint and the fields read back from it, then loads and validates the
 * licence file named by the first argument. A refusal whose message parses as a number becomes a
 * code in a LicenseException report. Any other throwable becomes an AnalysisFailure for that file.
 */
package org.brabelio.example;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.brabelio.AnalysisFailure;
import org.brabelio.License;
import org.brabelio.LicenseException;
import org.telnevio.security.sysutil.SysUtil;
import org.telnevio.security.sysutil.SysUtil.HWDesc;

/**
 * The README's example: checks a licence file the way the engine's caller would.
 * Prints this machine's fingerprint, then the report of the licence's refusal, if any.
 */
public final class CheckLicense {

    public static void main(final String[] args) throws Exception {
        final String fingerprint = SysUtil.gFP();
        // rFP reverses gFP, so the printed fields show what the fingerprint carries.
        final HWDesc hw = new HWDesc(SysUtil.rFP(fingerprint));
        System.out.println("Fingerprint: " + fingerprint);
        System.out.println("Read back: cores=" + hw.getNbCores() + ", host=" + hw.getHostName() + ", os=" + hw.getOsName());

        final File file = new File(args[0]);
        try {
            License.load2(file).validate();
            System.out.println("Licence accepted");
        } catch (final Throwable t) {
            final Set<Integer> codes = new TreeSet<>();
            final List<AnalysisFailure> failures = new ArrayList<>();
            try {
                // A non-numeric message, such as one from a file that could not be read, is
                // handled by the catch below instead.
                codes.add(Integer.valueOf(t.getMessage()));
            } catch (final NumberFormatException e) {
                failures.add(new AnalysisFailure(file.getPath(), "The licence file could not be read.", t));
            }
            System.out.println(new LicenseException(false, codes, failures).getMessage());
        }
    }
}
