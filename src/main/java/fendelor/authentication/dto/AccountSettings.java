/*
 * Mutable holder for login credentials and account flags, read and written as JSON by
 * AccountSettingsSerializer. The name and token getters return an empty string when no credentials
 * are set.
 */
package fendelor.authentication.dto;

import app.serial.SerialIgnore;

import shared.onyx.web.UserCredentials;

public class AccountSettings {
	
	private UserCredentials credentials;
	private boolean autoLogin;
	private boolean offlineMode;
	/**
	 * Kept out of serialization and without a setter, so it stays APEMAP.
	 */
	@SerialIgnore private AccountScope mode = AccountScope.APEMAP;
	/**
	 * Defaults to true, while autoLogin and offlineMode default to false.
	 */
	private boolean syncEnabled = true;
	
	public boolean hasCredentials() {
		// Needs credentials present and reporting themselves valid.
		return credentials != null && credentials.isValid();
	}
	
	public UserCredentials getCredentials() {
		return credentials;
	}
	
	public String getAccountName() {
		return credentials != null ? credentials.getUsername() : "";
	}
	
	public boolean isAutoLogin() {
		return autoLogin;
	}
	
	public String getAccountToken() {
		return credentials != null ? credentials.getPassword() : "";
	}

	public boolean isSyncEnabled() {
		return syncEnabled;
	}
	
	public AccountScope getMode() {
		return mode;
	}
	
	public boolean isOfflineMode() {
		return offlineMode;
	}
	
	public void setCredentials(UserCredentials credentials) {
		this.credentials = credentials;
	}
	
	public void setAutoLogin( boolean autoLogin ) {
		this.autoLogin = autoLogin;
	}

	public void setSyncEnabled(boolean syncEnabled) {
		this.syncEnabled = syncEnabled;
	}
	
	public void setOfflineMode(boolean offlineMode) {
		this.offlineMode = offlineMode;
	}
}
