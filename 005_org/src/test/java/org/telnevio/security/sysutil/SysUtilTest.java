/*
 * Checks SysUtil's fingerprint round trip, the properties text of HWDesc, processor counting and
 * ExceptionUtil's reversible encoding. Each test builds what it needs from this machine or from
 * fixed values, and no state is shared between tests.
 */
package org.telnevio.security.sysutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.net.InetAddress;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.telnevio.security.sysutil.SysUtil.HWDesc;

class SysUtilTest {

    @Test
    void fingerprintReadsBackToThisMachine() throws Exception {
        // gFP(3) records three as the core count, while the no-argument gFP below must record
        // computeNbProcessors().
        final HWDesc hw = new HWDesc(SysUtil.rFP(SysUtil.gFP(3)));
        assertEquals(3, hw.getNbCores());
        assertEquals(InetAddress.getLocalHost().getHostName(), hw.getHostName());
        assertEquals(System.getProperty("os.name"), hw.getOsName());
        assertEquals(SysUtil.computeNbProcessors(), new HWDesc(SysUtil.rFP(SysUtil.gFP())).getNbCores());
    }

    @Test
    void hardwareDescriptionReadsBackFromItsPropertiesText() throws Exception {
        final Properties props = new Properties();
        // Writing the description as properties text and loading it back must give the same three
        // fields.
        props.load(new StringReader(new HWDesc(4, "host-a", "Linux").toPropertiesString()));
        final HWDesc hw = new HWDesc(props);
        assertEquals(4, hw.getNbCores());
        assertEquals("host-a", hw.getHostName());
        assertEquals("Linux", hw.getOsName());
        assertTrue(hw.isComplete());
        // An empty host name makes the description incomplete.
        assertFalse(new HWDesc(4, "", "Linux").isComplete());
    }

    @Test
    void processorsAreCountedFromTheAffinityMaskAndSysconf() {
        // The argument is read as a hex affinity mask and its set bits are counted: "b" is 1011 in
        // binary, three bits, and "ff" gives eight.
        assertEquals(0, SysUtil.parseTasksetResult("0"));
        assertEquals(3, SysUtil.parseTasksetResult("b"));
        assertEquals(8, SysUtil.parseTasksetResult("ff"));
        assertTrue(SysUtil.computeNbProcessors() >= 1);
        assertTrue(SysUtil.computeNbProcessorsPosix() >= 1);
    }

    @Test
    void exceptionUtilDecodesWhatItEncodes() throws Exception {
        final ExceptionUtil util = new ExceptionUtil();
        final String encoded = util.encode("some text");
        assertNotEquals("some text", encoded);
        assertEquals("some text", util.decode(encoded));
        // A null input gives null rather than an exception.
        assertNull(util.encode(null));
    }
}
