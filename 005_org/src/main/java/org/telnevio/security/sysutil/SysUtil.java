/*
 * Gathers a description of the host (processor count, host name, OS name and a list of MAC
 * addresses) and passes it through a shared FingerprintCipher to build or read back a
 * parenthesised fingerprint string. The processor count comes from POSIX sysconf and falls back to
 * the taskset affinity mask on Linux or Unix, or to the JVM's own count elsewhere. HWDesc holds
 * the fields and converts between them and a slash-separated clear string or properties text. gFP
 * hands an HWDesc to cipherHelper for encryption, while rFP decrypts with the key and parameter
 * spec taken from that same helper.
 */
package org.telnevio.security.sysutil;

import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.security.Key;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.PBEParameterSpec;

import jnr.constants.platform.Sysconf;
import jnr.posix.POSIX;
import jnr.posix.POSIXFactory;

import org.apache.commons.codec.binary.Base64;
import org.telnevio.security.fingerprint.crypto.FingerprintCipher;

public class SysUtil {

    /**
     * Single static helper shared by gFP, gK, gPara and rFP, so encryption and decryption draw
     * their key and parameter spec from the same object.
     */
    private static FingerprintCipher cipherHelper = new FingerprintCipher();

    /**
     * Compute the number of processors on a POSIX compatible system
     * @return The number of processors
     */
    static public long computeNbProcessorsPosix() {
                                                   
        final POSIX posix = POSIXFactory.getPOSIX();
        // sysconf returns -1 when the value is unavailable, which sends control to the OS-name
        // based fallback.
        long sc_nprocessors_onln = posix.sysconf(Sysconf._SC_NPROCESSORS_ONLN);
        if (sc_nprocessors_onln != -1) {
            return sc_nprocessors_onln;
        }
        else {
            return computeNbProcessors();
        }
    }

    /**
     * Compute the number of processors
     * @return The number of processors
     */
    static public int computeNbProcessors() {
        String osName = System.getProperty("os.name");
        // The match is case-insensitive, so "Linux" qualifies; on these systems the count reflects
        // the CPUs this process may run on, not every CPU in the machine.
        if (osName.toLowerCase().contains("linux") || osName.toLowerCase().contains("unix")) {
            // under linux and unix, the cpu affinity mask of the current process
            // is given by the command 'taskset -p <pid>'
            Process process = null;
            InputStream processIs = null;
            try {
                String jvmName = ManagementFactory.getRuntimeMXBean().getName();
                // The part of the runtime name before '@' is used as the process id passed to
                // taskset.
                String pid = jvmName.split("@")[0];
                process = Runtime.getRuntime().exec("taskset -p " + pid);
                // read process output
                processIs = process.getInputStream();
                byte[] buffer = new byte[1024];
                // Only one read of at most 1024 bytes is made, so the whole taskset output is
                // expected in that first chunk.
                int nbRead = processIs.read(buffer);
                byte[] bytes = new byte[nbRead];
                System.arraycopy(buffer, 0, bytes, 0, nbRead);
                String sb = new String(bytes);
                // taskset -p prints a line ending in ": <hex mask>", so the text after the first
                // colon is the mask.
                String mask = sb.split(":")[1];
                return parseTasksetResult(mask.trim());
            } catch (Exception e) {
                // Any failure in running or parsing taskset surfaces as an unchecked exception,
                // not as a default count.
                throw new RuntimeException("Unable to get number of processors", e);
            } finally {
                // close streams
                if (processIs != null) {
                    try {
                        processIs.close();
                    } catch (Exception e) {
                    }
                }
                if (process != null) {
                    try {
                        process.getErrorStream().close();
                    } catch (Exception e) {
                    }
                    try {
                        process.getOutputStream().close();
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            return Runtime.getRuntime().availableProcessors();
        }
    }

    /**
     * Counts the set bits of a hexadecimal affinity mask, e.g. "f" is 15, binary 1111, giving 4,
     * and "5" is 0101, giving 2; a mask above the long range makes parseLong throw
     * NumberFormatException.
     */
    public static int parseTasksetResult(String mask) {
        long nb = Long.parseLong(mask, 16);
        int res = 0;
        while (nb != 0) {
            if (nb % 2 == 1) {
                ++res;
            }
            nb /= 2;
        }
        return res;
    }

    /**
     * Get the fingerprint
     * @throws Exception 
     */
    public static String gFP() throws Exception {
        // The parentheses added here are what rFP strips before decoding.
        return "(" + cipherHelper.encryptFingerprint(new HWDesc(true, true, true)) + ")";
    }
    
    /**
     * Same as gFP, but the caller's core count replaces the detected one.
     */
    public static String gFP(int nbCores) throws Exception {
    	HWDesc hwo =  new HWDesc(true, true, true);
    	hwo.setNbCores(nbCores);
    	return "(" + cipherHelper.encryptFingerprint(hwo) + ")";
    }

    /**
     * Get the key
     * @return The key
     */
    public static Key gK() {
        // Exposes the helper's key so other code can build a cipher matching the one rFP uses.
        return cipherHelper.getKey();
    }

    /**
     * Get the PBEParameterSpec
     * @return The PBEParameterSpec
     */
    public static PBEParameterSpec gPara() {
        return cipherHelper.getParameterSpec();
    }
    
    /**
     * Strips the first and last characters only when the text starts with "(", then Base64-decodes
     * and decrypts; the bytes are turned into text with the platform default charset.
     */
    public static String rFP(String fingerprint) throws Exception {
    	if (fingerprint.startsWith("(")) {
    		fingerprint = fingerprint.substring(1, fingerprint.length()-1);
    	}
    	Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
    	pbeCipher.init(Cipher.DECRYPT_MODE, cipherHelper.getKey(), cipherHelper.getParameterSpec());
    	return new String(pbeCipher.doFinal(Base64.decodeBase64(fingerprint)));
    }

    public static class HWDesc {

    	/**
    	 * Property keys shared by the Properties constructor and toPropertiesString; both must use
    	 * the same names.
    	 */
    	private static final String nbCoresKey = new String(new byte[] { 110, 98, 67, 111, 114, 101, 115});
        private static final String macAddressesKey = new String(new byte[] { 109, 97, 99, 65, 100, 100, 114, 101, 115, 115, 101, 115});
        private static final String osNameKey = new String(new byte[] { 111, 115, 78, 97, 109, 101});
        private static final String hostNameKey = new String(new byte[] { 104, 111, 115, 116, 78, 97, 109, 101});

        /**
         * Host names, OS names or MAC entries containing these separators would shift fields when
         * the text is split again.
         */
        private static final String FIELD_SEPARATOR = "/";
        private static final String LIST_SEPARATOR = ",";

        private List<String> macAddresses = new ArrayList<String>();
        private int nbCores;
        private String osName;
        private String hostName;

        /**
         * Disabled fields become "" or -1, either of which makes isComplete false; this
         * constructor never fills the MAC list.
         */
        public HWDesc(boolean useHostname, boolean useOsName, boolean useNbCores) {

            try {
                this.hostName = useHostname ? InetAddress.getLocalHost().getHostName() : "";
                this.osName = useOsName ? System.getProperty("os.name") : "";
                this.nbCores = useNbCores ? computeNbProcessors() : -1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Missing core-count or MAC keys make parseInt or split throw.
         */
        public HWDesc(Properties props) {
            nbCores = Integer.parseInt(props.getProperty(nbCoresKey));
            for (String macAddress: props.getProperty(macAddressesKey).split(LIST_SEPARATOR)) {
                this.macAddresses.add(macAddress);
            }
            osName = props.getProperty(osNameKey);
            hostName = props.getProperty(hostNameKey);
        }

        /**
         * Parses the output of toClearFingerprintString, e.g. "4/aa,bb/host/Linux" gives 4 cores,
         * two MACs, host "host" and OS "Linux"; an empty trailing OS name is dropped by split,
         * leaving too few elements.
         */
        public HWDesc(String desc) {
            String[] elements = desc.split(FIELD_SEPARATOR);
            nbCores = Integer.parseInt(elements[0]);
            parseMacAddresses(elements[1]);
            hostName = elements[2];
            osName = elements[3];
        }

        public HWDesc(int nbCores, String hostName, String osName) {
            this.nbCores = nbCores;
            this.hostName = hostName;
            this.osName = osName;
        }

        public void setNbCores(int nbCoresP) {
        	nbCores = nbCoresP;
        }
        
        /**
         * A null string yields an empty list, but "" yields one empty entry because split returns
         * a single empty string.
         */
        private void parseMacAddresses(String macAddressesString) {
            macAddresses = new ArrayList<String>();
            if (macAddressesString != null) {
            	for (String macAddress: macAddressesString.split(LIST_SEPARATOR)) { 
                    macAddresses.add(macAddress);
                }
            }
        }

        /**
         * Field order here (cores, MACs, host, OS) must match the index order read by
         * HWDesc(String).
         */
        public String toClearFingerprintString() {
            StringBuilder ciphertextString = new StringBuilder();

            ciphertextString.append(nbCores);
            ciphertextString.append(FIELD_SEPARATOR);
            ciphertextString.append(getMacAddressesAsString());
            ciphertextString.append(FIELD_SEPARATOR);
            ciphertextString.append(hostName);
            ciphertextString.append(FIELD_SEPARATOR);
            ciphertextString.append(osName);

            return ciphertextString.toString();
        }

        /**
         * Joins the entries with commas and removes the trailing comma; an empty list gives "".
         */
        public String getMacAddressesAsString() {
            StringBuilder sb = new StringBuilder();
            for (String mac: macAddresses) {
                sb.append(mac);
                sb.append(LIST_SEPARATOR);
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length()-1);
            }
            return sb.toString();
        }

        /**
         * Emits one key=value line per field, the layout read back by the Properties-based
         * constructor once loaded.
         */
        public String toPropertiesString() {
            StringBuilder sb = new StringBuilder();

            sb.append(nbCoresKey);
            sb.append("=");
            sb.append(nbCores);
            sb.append("\n");

            sb.append(hostNameKey);
            sb.append("=");
            sb.append(hostName);
            sb.append("\n");

            sb.append(macAddressesKey);
            sb.append("=");
            sb.append(getMacAddressesAsString());
            sb.append("\n");

            sb.append(osNameKey);
            sb.append("=");
            sb.append(osName);
            sb.append("\n");
            
            return sb.toString();
        }
        
        public String getHostName() {
			return hostName;
		}
        
        public String getOsName() {
			return osName;
		}
        
        public int getNbCores() {
			return nbCores;
		}

        /**
         * MAC addresses are not checked; only a positive core count and non-blank host and OS
         * names are required.
         */
        public boolean isComplete() {
			boolean ok = nbCores > 0 && 
			         hostName != null && hostName.trim().length() > 0 &&
			         osName != null && osName.trim().length() > 0;
			return ok;
        }

    }
}
