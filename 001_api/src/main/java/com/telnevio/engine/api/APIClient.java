package com.telnevio.engine.api;

import java.io.Serializable;
import java.util.Map;

import org.telnevio.engine.platform.LoginException;
import org.telnevio.engine.session.APISession;

/**
 * Shares its simple name with the superclass, so the parent is fully qualified, and the
 * unqualified API types below resolve to this package.
 */
public class APIClient extends org.telnevio.engine.api.APIClient {

    public APIClient() {
        super();
    }

    public APIClient(final APISession session) {
        super(session);
    }

    /**
     * Both login overloads go through this override, so they use this package's LoginAPI, which
     * takes a tenant id.
     */
    @Override
    protected LoginAPI getLoginAPI() {
        return getLoginAPI(LoginAPI.class);
    }

    /**
     * Sets the session of the API client, using the specified credentials.
     * The new session will use a tenant set by param.
     * You can retrieve the new session by <code>{@link #getSession()}</code>
     *
     * @throws LoginException
     *         if wrong credentials are used
     */
    public void login(final long tenantId, final String username, final String password) throws LoginException {
        // The session is replaced only when login returns, so after a LoginException the previous
        // session stays in place.
        session = getLoginAPI().login(tenantId, username, password);
    }

    /**
     * Sets the session of the API client, using the specified credentials.
     * The new session will use a tenant set by param.
     * You can retrieve the new session by <code>{@link #getSession()}</code>
     *
     * @throws LoginException
     *         if wrong credentials are used
     */
    public void login(final long tenantId, final Map<String, Serializable> credentials)
            throws LoginException {
        session = getLoginAPI().login(tenantId, credentials);
    }

    /**
     * This override compiles only because this package's IdentityAPI is a subtype of the parent's
     * return type, as with the other overrides.
     */
    @Override
    public IdentityAPI getIdentityAPI() {
        return getAPI(IdentityAPI.class);
    }

    @Override
    public ProcessAPI getProcessAPI() {
        return getAPI(ProcessAPI.class);
    }

    public MonitoringAPI getMonitoringAPI() {
        return getAPI(MonitoringAPI.class);
    }

    public LogAPI getLogAPI() {
        return getAPI(LogAPI.class);
    }

    @Override
    @Deprecated(since = "7.13.0")
    public ThemeAPI getThemeAPI() {
        return getAPI(ThemeAPI.class);
    }

    @Override
    public ProfileAPI getProfileAPI() {
        return getAPI(ProfileAPI.class);
    }

    @Override
    public TenantAdministrationAPI getTenantAdministrationAPI() {
        return getAPI(TenantAdministrationAPI.class);
    }
}
