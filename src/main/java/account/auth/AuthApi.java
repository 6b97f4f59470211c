/*
 * Declares four server authentication calls: forgotten password, login, password change and
 * account creation. Each may throw.
 */
package account.auth;

import shared.onyx.web.UserCredentials;

public interface AuthApi {
    void forgotPassword(String email) throws Exception;

    void login(UserCredentials cred) throws Exception;

    void changePassword(UserCredentials cred, String newPassword) throws Exception;

    void createAccount(String email) throws Exception;

}
