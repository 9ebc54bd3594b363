package org.brabelio;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * An error met while analysing a file, as a LicenseException reports it.
 */
public final class AnalysisFailure {

    public final String fileName;

    public final String detail;

    public final Throwable cause;

    public AnalysisFailure(final String fileName, final String detail, final Throwable cause) {
        this.fileName = fileName;
        this.detail = detail;
        this.cause = cause;
    }

    /**
     * @return the stack trace of the cause, as text
     */
    public final String stackTrace() {
        final StringWriter writer = new StringWriter();
        cause.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
