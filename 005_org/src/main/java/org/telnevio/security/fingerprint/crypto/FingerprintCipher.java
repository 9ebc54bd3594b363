package org.telnevio.security.fingerprint.crypto;

import java.security.Key;

import org.telnevio.security.sysutil.ExceptionUtil;
import org.telnevio.security.sysutil.SysUtil.HWDesc;

/**
 * Encrypts a machine's fingerprint with the cipher of ExceptionUtil, which SysUtil.rFP reads back.
 */
public class FingerprintCipher extends ExceptionUtil {

    public String encryptFingerprint(final HWDesc hw) {
        return encode(hw.toClearFingerprintString());
    }

    public Key getKey() {
        return getPbeKey();
    }
}
