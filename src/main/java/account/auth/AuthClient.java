/*
 * Implements AuthApi over one HttpJsonClient whose base URL is read from ServiceUrls on demand.
 * Each method asks the shared client for a client bound to its own path, fills a
 * QueryStringBuilder with its parameters and sends them with fetchOne. The fetched value is not
 * used, so a caller learns only whether fetchOne threw.
 */
package account.auth;

import app.archive.ServiceUrls;
import app.util.ValueProvider;

import shared.onyx.web.HttpJsonClient;
import shared.onyx.web.QueryStringBuilder;
import shared.onyx.web.UserCredentials;

public class AuthClient implements AuthApi {
    /**
     * Shared by all four methods, each of which gets a path-specific client from it through
     * forPath.
     */
    private HttpJsonClient<Object> client;

    public AuthClient() {
        // The base URL is supplied through a provider and looked up on each use, so a change in
        // ServiceUrls takes effect without rebuilding this client.
        client = new HttpJsonClient<>(new ValueProvider<String>() {
            @Override
            public String getValue() {
                return ServiceUrls.getInstance().buildUrl(ServiceUrls.authApi);
            }
        }, Object.class, false);
    }

    @Override
    public void forgotPassword(String email) throws Exception {
        HttpJsonClient<Object> c2 = client.forPath("forgotpassword");
        QueryStringBuilder params = new QueryStringBuilder();
        params.addParam("email", email);
        c2.fetchOne(params);
    }

    @Override
    public void login(UserCredentials cred) throws Exception {
        HttpJsonClient<Object> c2 = client.forPath("login");
        QueryStringBuilder params = new QueryStringBuilder();
        params.addCredentials(cred);
        c2.fetchOne(params);
    }

    @Override
    public void changePassword(UserCredentials cred, String newPassword) throws Exception {
        HttpJsonClient<Object> c2 = client.forPath("changepassword");
        QueryStringBuilder params = new QueryStringBuilder();
        // The credentials go out as separate email and password parameters here, while login hands
        // the whole UserCredentials to addCredentials.
        params.addParam("email", cred.getUsername());
        params.addParam("password", cred.getPassword());
        params.addParam("newpassword", newPassword);
        c2.fetchOne(params);
    }

    @Override
    public void createAccount(String email) throws Exception {
        HttpJsonClient<Object> c2 = client.forPath("create");
        QueryStringBuilder params = new QueryStringBuilder();
        params.addParam("email", email);
        c2.fetchOne(params);
    }

}
