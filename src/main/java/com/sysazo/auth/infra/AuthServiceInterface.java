/*
 * Contract for directory login: full lookup result, or success flag only.
 */
package com.sysazo.auth.infra;

import com.sysazo.auth.domain.AdUser;

public interface AuthServiceInterface {

    public AdUser adCall(String userId, String password);
    public boolean adLogin(String userId, String password);
}
