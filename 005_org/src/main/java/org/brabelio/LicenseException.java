/*
 * Carries license error codes and analysis failures as one runtime error whose text is built from
 * them on first use. Its stack trace, cause, target error, localized message and string form are
 * all emptied or suppressed, so only getMessage reveals content. The constructor picks one of two
 * fixed fallback texts based on licenseValid, and that text is used when there are no codes and no
 * failures.
 */
package org.brabelio;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.Set;

import javax.management.RuntimeErrorException;

public final class LicenseException extends RuntimeErrorException {

    private static final long serialVersionUID = -2379268837186421479L;

    private boolean licenseValid;
    
    private Set<Integer> licenseErrorCodes;

    private String message;

    private List<AnalysisFailure> exceptions;

    public LicenseException(final boolean licenseValid, final Set<Integer> licenseErrorCodes, final List<AnalysisFailure> exceptions) {
        // super receives a null target error, and the second argument becomes the fallback message
        // that super.getMessage returns.
        super(null, licenseValid ? new String(new byte[] {73, 110, 118, 97, 108, 105, 100, 32, 108, 105, 99, 101, 110, 115, 101}) : new String(new byte[] {78, 111, 32, 108, 105, 99, 101, 110, 115, 101, 32, 102, 111, 117, 110, 100}));
        this.licenseErrorCodes = licenseErrorCodes;
        this.exceptions = exceptions;
    }

    @Override
    public final synchronized Throwable fillInStackTrace() {
        return this;
    }

    @Override
    public final Throwable getCause() {
        return null;
    }

    @Override
    public final String getLocalizedMessage() {
        return new String(new byte[] {32});
    }

    @Override
    public final StackTraceElement[] getStackTrace() {
        return new StackTraceElement[]{};
    }

    @Override
    public final String getMessage() {
        // The message is built on the first call and cached, so later changes to the code set or
        // the failure list are not reflected.
        if (message == null) {
            buildMessage();
        }
        return message;
    }

    private void buildMessage() {
        final StringBuilder builder = new StringBuilder();
        appendLicenseErrors(builder);
        appendExceptions(builder);
        // Falls back to the constructor's message only when neither the codes nor the failures
        // added any text.
        if (builder.length() != 0) {
            message = builder.toString();
        } else {
            message = super.getMessage();
        }
    }

    /**
     * exceptions must not be null. Each failure adds only the parts it has: the file name if
     * non-empty, the detail, and the cause's class, message and stack text.
     */
    private void appendExceptions(final StringBuilder builder) {
        if (!exceptions.isEmpty()) {
            builder.append("Unexpected error(s). It might be due an environment issue.\n");
            for (final AnalysisFailure failure : exceptions) {
                final StringBuilder exBuilder = new StringBuilder();
                if (failure.fileName != null && !failure.fileName.isEmpty()) {
                    exBuilder.append("Error while trying to analyze the file: ").append(failure.fileName).append("\n");
                }
                if (failure.detail != null) {
                    exBuilder.append(failure.detail).append("\n");
                }
                if (failure.cause != null) {
                    exBuilder.append("Class name of exception:").append(failure.cause.getClass().getName()).append("\n");
                    exBuilder.append("Message of the exception: ").append(failure.cause.getMessage() != null ? failure.cause.getMessage() : "No Message defined.").append("\n");
                    exBuilder.append(failure.stackTrace()).append("\n");
                }
                builder.append(exBuilder);
            }
        }
    }

    /**
     * The codes are joined with commas and the trailing comma is removed after the loop, in the
     * set's iteration order. Example: codes 421 and 422 give the prefix, "421,422" and a newline.
     * licenseErrorCodes must not be null.
     */
    private void appendLicenseErrors(final StringBuilder builder) {
        if (!licenseErrorCodes.isEmpty()) {
            builder.append(new String(new byte[] {76, 105, 99, 101, 110, 115, 101, 32, 69, 114, 114, 111, 114, 32}));
            for (Integer i : licenseErrorCodes) {
                builder.append(i);
                builder.append(",");
            }
            builder.delete(builder.length() - 1, builder.length());
            builder.append("\n");
        }
    }

    @Override
    public final Error getTargetError() {
        return null;
    }

    @Override
    public final synchronized Throwable initCause(final Throwable pCause) {
        return null;
    }

    @Override
    public final void printStackTrace() {
    }

    @Override
    public final void printStackTrace(final PrintStream pStream) {
    }

    @Override
    public final void printStackTrace(final PrintWriter pWriter) {
    }

    @Override
    public final void setStackTrace(final StackTraceElement[] pStackTrace) {
    }

    @Override
    public final String toString() {
        return new String(new byte[] {32});
    }
}
