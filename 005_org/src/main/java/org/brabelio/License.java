/*
 * Loads and checks an encrypted license made of key=value properties. load2 reads the file, and
 * readLicense compares a 32-byte SHA-256 header with the decrypted and unscrambled body before it
 * fills the start time, day count, stored hardware description and property map. validate then
 * checks the edition and mode, the expiry and the current machine against the stored values, and
 * throws a Throwable whose message is the numeric code of the first check that fails. writeLicense
 * runs the same pipeline in reverse: it hashes the text, scrambles it in array order, encrypts it,
 * and writes the hash followed by the ciphertext.
 */
package org.brabelio;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.telnevio.security.sysutil.SysUtil.HWDesc;
import org.norvator.ComplementScrambler;
import org.norvator.InterleaveScrambler;
import org.norvator.RotateScrambler;
import org.norvator.Scrambler;
import org.norvator.XorScrambler;

public final class License {

    private static final String startDateKey = "startDate";
    private static final String nbDaysKey = "nbDays";
    /**
     * These key names are matched as substrings of the check_exceptions property value; a name
     * found there turns the matching check off.
     */
    private static String checkExceptionsKey = "check_exceptions";
    private static String sysDateKey = "sys_date";
    private static String sysCoreKey = "sys_core";
    private static String sysOsKey = "sys_os";
    private static String sysHostKey = "sys_host";
    private static final String editionKey = "edition";
    private static final String licenseModeKey = "licenseMode";
    private static final String enterpriseEdition = "enterprise";
    private static final String studioMode = "studio";
    private static final String developmentMode = "development";
    /**
     * Order matters: writeLicense applies these first to last, and readLicense undoes them last to
     * first. All License objects share these instances.
     */
    private static Scrambler[] scramblers = {
            new RotateScrambler(),
            new ComplementScrambler(),
            new XorScrambler(),
            new InterleaveScrambler()
    };

    private static final Logger logger = Logger.getLogger("panda");
    /**
     * Logging happens only when the system property shouldLog equals "panda".
     */
    private static final boolean logEnabled = "panda".equals(System.getProperty("shouldLog"));

    private static void log(final Level pLevel, final String pMessage) {
        if (logEnabled && logger.isLoggable(pLevel)) {
            logger.log(pLevel, pMessage, (Throwable) null);
        }
    }

    /**
     * Synchronized on the class, so only one load runs at a time. The file reference is stored
     * before reading because readLicense sizes the body from the file's length.
     */
    public synchronized static License load2(final File pLicenseFile) throws Throwable {

        final License license = new License();
        license.licenseFile = pLicenseFile;
        try (FileInputStream in = new FileInputStream(pLicenseFile)) {
            license.readLicense(in);
        }

        return license;
    }

    private static License create() {
        return new License();
    }

    public long startTime;
    public int nbDays;
    private File licenseFile;
    public Map<String, String> properties;
    private HWDesc hardware;

    /**
     * Leaves properties and hardware unset; validate needs both, and readLicense is what fills
     * them.
     */
    public License() {
    }

    private License(final long pStartTime, final int pNbDays, final HWDesc pHardware, final Map<String, String> pProperties) {
        startTime = pStartTime;
        nbDays = pNbDays;
        hardware = pHardware;
        properties = pProperties;
    }

    /**
     * Describes the current machine and passes which of the host, OS and core checks are enabled,
     * so the properties must already be loaded.
     */
    private HWDesc buildHardware() {
        return new HWDesc(hostCheckEnabled(), osCheckEnabled(), coreCheckEnabled());
    }

    /**
     * The checks run in a fixed order and the first failure throws its code: 420 edition/mode,
     * 201212 expiry, 421 cores, 422 host name, 423 OS, 424 empty host. When every check passes,
     * the method returns the fixed value 38.
     */
    public final int validate() throws Throwable{

        final HWDesc hw = buildHardware();

        if (!(requiresEnvironmentCheck())) {
            throw new Throwable("420");
        }

        if (!(isNotExpired())) {
            throw new Throwable("201212");
        }

        if (!(checkCores(hw))) {
            throw new Throwable("421");
        }

        if (!(checkHost(hw))) {
            throw new Throwable("422");
        }

        if (!(checkOs(hw))) {
            throw new Throwable("423");
        }

        if (!(checkHostPresent(hw))) {
            throw new Throwable("424");
        }


        return 38;
    }

    /**
     * This fails only for an enterprise edition license in studio or development mode that is used
     * outside the studio runtime. Any other combination passes, including missing edition or mode
     * properties, and both comparisons ignore case.
     */
    private boolean requiresEnvironmentCheck() {
        final String edition = properties.get(editionKey);
        final String licenseMode = properties.get(licenseModeKey);

        return !(enterpriseEdition.equalsIgnoreCase(edition) && (isStudioMode(licenseMode)) && !isStudioRuntime());
    }

    private static boolean isStudioMode(String pLicenseMode) {
        return studioMode.equalsIgnoreCase(pLicenseMode) || developmentMode.equalsIgnoreCase(pLicenseMode);
    }

    /**
     * The licensed OS name comes from the license. If it counts as Windows 8 or later, any current
     * OS in that family passes; otherwise the two names must match exactly. Example: licensed
     * "Windows 8.1" with current "Windows 10" passes.
     */
    private boolean checkOs(final HWDesc pHardware) {
        if (osCheckEnabled()) {
            final String osName = hardware.getOsName();
            if (isWindows8OrLater(osName)) {
                return isWindows8OrLater(pHardware.getOsName());
            } else {
                return pHardware.getOsName().equals(osName);
            }
        } else {
            return true;
        }
    }

    /**
     * Null gives false. Only "Windows 8" exactly or the "Windows 8." prefix count, so "Windows 80"
     * does not match.
     */
    private static boolean isWindows8OrLater(String pOsName) {
        return pOsName != null && (pOsName.equals("Windows 8") || pOsName.startsWith("Windows 8.") || pOsName.equals("Windows Server 2012 R2") || pOsName.startsWith("Windows 10"));
    }

    /**
     * The host name of the current machine must equal the licensed host name exactly, including
     * case.
     */
    private boolean checkHost(final HWDesc pHardware) {
        return !hostCheckEnabled() || pHardware.getHostName().equals(hardware.getHostName());
    }

    private boolean checkHostPresent(final HWDesc pHardware) {
        return !hostCheckEnabled() || pHardware.getHostName() != null && !pHardware.getHostName().isEmpty();
    }

    /**
     * The current machine may have fewer cores than licensed but not more. Example: with 8
     * licensed, 4 present passes and 16 present fails.
     */
    private boolean checkCores(final HWDesc pHardware) {
        return !coreCheckEnabled() || pHardware.getNbCores() <= hardware.getNbCores();
    }

    private boolean hostCheckEnabled() {
        final String checks = properties.get(checkExceptionsKey);
        return checks == null || !checks.matches(".*" + sysHostKey + ".*");
    }

    private boolean osCheckEnabled() {
        final String checks = properties.get(checkExceptionsKey);
        return checks == null || !checks.matches(".*" + sysOsKey + ".*");
    }

    /**
     * Core checking is always off inside the studio runtime, whatever check_exceptions says.
     */
    private boolean coreCheckEnabled() {
        if (!isStudioRuntime()) {
            final String checks = properties.get(checkExceptionsKey);
            return checks == null || !checks.matches(".*" + sysCoreKey + ".*");
        }
        return false;
    }

    /**
     * Is the Runtime started from the studio ?
     */
    private boolean isStudioRuntime() {
        // The result is true only when the eclipse.product system property is set and the class
        // loader looks like the studio's, either by its class name or because a studio-only class
        // loads. If that class fails to load, the method returns false at once.
        boolean studioClasspath = getClass().getClassLoader().getClass().getName().contains("eclipse");
        if (!studioClasspath) {
            try {
                getClass().getClassLoader().loadClass("com.telnevio.studio.logger.LoggerException");
                studioClasspath = true;
            } catch (final Exception e) {
                log(Level.FINEST, "Failed to load studio class");
                return false;
            }
        }
        if (System.getProperty("eclipse.product") == null || !studioClasspath) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Layout: 32 hash bytes, then ciphertext filling the rest of the file. The ciphertext buffer
     * is sized as the file length minus 32, so the stream must hold exactly the file's contents.
     */
    private void readLicense(final InputStream pIn) throws Throwable {
        final byte[] hash = new byte[32];
        pIn.read(hash, 0, 32);

        // An empty file is rejected with code 47, which keeps the body size below from going
        // negative.
        if (licenseFile.length() == 0L) {
            throw new Throwable("47");
        }

        final byte[] encryptedBytes = new byte[(int) (licenseFile.length() - 32)];
        pIn.read(encryptedBytes);

        final Cipher ci = Cipher.getInstance("PBEWithMD5AndDES");
        ci.init(Cipher.DECRYPT_MODE, buildKey(), getParamSpec());

        byte[] clearBytes;
        byte[] computedHash;
        try {
            // Any failure in decryption, unscrambling or hashing is reported only as code 117, and
            // the underlying exception is dropped.
            clearBytes = ci.doFinal(encryptedBytes);

            // Unscramble in the reverse of writeLicense's order, so each scrambler undoes its own
            // step.
            for (int i = scramblers.length - 1 ; i >= 0 ; i--) {
                scramblers[i].decode(clearBytes);
            }

            // Compute hash
            final MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(clearBytes);
            computedHash = md.digest();

        } catch (final Throwable t) {
            throw new Throwable("117");
        }

        // The hash covers the clear, unscrambled text, so a mismatch (code 666) means the decoded
        // text differs from what was hashed when the license was written.
        if (!Arrays.equals(hash, computedHash)) {
            throw new Throwable("666");
        }

        ByteArrayInputStream in = null;
        try {
            in = new ByteArrayInputStream(clearBytes);
            // Get properties from decrypted license
            final Properties props = new Properties();
            props.load(in);

            // Retrieve properties
            final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            // startDate is parsed as yyyyMMdd in the default time zone, giving midnight local
            // time. A missing startDate or nbDays makes these lines throw.
            startTime = formatter.parse(props.getProperty(startDateKey)).getTime();
            nbDays = Integer.parseInt(props.getProperty(nbDaysKey));
            // The stored hardware description is built from the same decoded properties.
            hardware = new HWDesc(props);

            // Every property, including startDate and nbDays, is also copied into the string map
            // that the check methods read.
            properties = new HashMap<String, String>();
            // Iterate over and set all properties
            for (final Map.Entry<Object, Object> entry : props.entrySet()) {
                properties.put((String) entry.getKey(), (String) entry.getValue());
            }
        } finally {
            in.close();
        }

    }

    private boolean dateCheckEnabled() {
        final String checks = properties.get(checkExceptionsKey);
        return checks == null || !checks.matches(".*" + sysDateKey + ".*");
    }

    /**
     * If check_exceptions contains sys_date, the date check is skipped. Otherwise the license is
     * valid only strictly before start plus nbDays days. Example: nbDays 30 adds 30 × 86,400,000 =
     * 2,592,000,000 ms, and the instant exactly at that end already counts as expired.
     */
    private boolean isNotExpired() {
        final String checks = properties.get(checkExceptionsKey);
        final boolean isNotExpired = checks != null && checks.matches(".*" + sysDateKey + ".*") ? true : new Date().before(new Date(startTime + (nbDays * (long) (24 * 60 * 60 * 1000))));
        return isNotExpired;
    }

    /**
     * Builds text in the form readLicense parses: startDate and nbDays lines, hardware lines, then
     * each map entry. If a key appears twice, Properties.load keeps the last value. Exceptions are
     * printed rather than thrown.
     */
    private void writeLicense(final OutputStream fileOut) {
        // Write down properties to the given stream
        final StringBuilder buffer = new StringBuilder();
        buffer.append("startDate=");
        buffer.append(new SimpleDateFormat("yyyyMMdd").format(startTime));
        buffer.append("\n");
        buffer.append("nbDays=");
        buffer.append(nbDays);
        buffer.append("\n");
        buffer.append(hardware.toPropertiesString());
        buffer.append("\n");
        if (properties != null) {
            final Iterator<Map.Entry<String, String>> it = properties.entrySet().iterator();
            while (it.hasNext()) {
                final Map.Entry<String, String> entry = it.next();
                buffer.append(entry.getKey());
                buffer.append("=");
                buffer.append(entry.getValue());
                buffer.append("\n");
            }
        }

        try {
            // Hash the text before scrambling, which matches what readLicense checks after
            // unscrambling.
            final byte[] clearBytes = buffer.toString().getBytes("UTF-8");

            // Compute hash
            final MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(clearBytes);
            final byte[] hash = md.digest();

            // The scramblers run in array order and change clearBytes in place.
            for (final Scrambler sambler : scramblers) {
                sambler.encode(clearBytes);
            }

            final Cipher ci = Cipher.getInstance("PBEWithMD5AndDES");
            ci.init(Cipher.ENCRYPT_MODE, buildKey(), getParamSpec());
            final byte[] encryptedBytes = ci.doFinal(clearBytes);

            // Write encrypted bytes
            fileOut.write(hash);
            fileOut.write(encryptedBytes);
            fileOut.close();

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The salt and the iteration count of 20 match those in buildKey, so reading and writing
     * derive the same key and cipher parameters.
     */
    private static PBEParameterSpec getParamSpec() {
        return new PBEParameterSpec(getSalt(), 20);
    }

    private static byte[] getSalt() {
        // placeholder salt
        return new byte[] {0, 1, 2, 3, 4, 5, 6, 7};
    }

    private static char[] getPasswordChars() {
        final char[] b = new char[20];
        "PLACEHOLDER_PASSWORD".getChars(0, 20, b, 0);
        return b;
    }

    /**
     * On any failure the key is null, so the caller's Cipher.init fails instead of producing a
     * cipher.
     */
    private static Key buildKey() {
        Key key;
        try {
            final char[] b = new char[20];
            "PLACEHOLDER_PASSWORD".getChars(0, 20, b, 0);
            final PBEKeySpec keySpec = new PBEKeySpec(b, getSalt(), 20);
            final SecretKeyFactory skf = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            key = skf.generateSecret(keySpec);
        } catch (final Exception e) {
            key = null;
        }
        return key;
    }

    public final Map<String, String> getProperties() {
        return properties;
    }

    /**
     * This is the same end instant that isNotExpired compares against. The long cast keeps a large
     * nbDays from overflowing int arithmetic.
     */
    public final long getExpiryTime() {
        return startTime + (nbDays * (long) (24 * 60 * 60 * 1000));
    }

    public final long getStartTime() {
        return startTime;
    }

}
