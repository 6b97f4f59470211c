/*
 * Pairs a license text with its WebLicenseInfoDto and an error text.
 */
package shared.onyx.web.dto;

public class LicenseDto {

	public String license;
	public WebLicenseInfoDto licenseInfo;
	/**
	 * Not covered by the constructor; it is set only through its setter or the field.
	 */
	public String errorInfo;

	/**
	 * Note the argument order: info first, then the license text.
	 */
	public LicenseDto(WebLicenseInfoDto licenseInfo, String license) {
		this.license = license;
		this.licenseInfo = licenseInfo;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getLicense() {
		return license;
	}

	public WebLicenseInfoDto getLicenseInfo() {
		return licenseInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public void setLicenseInfo(WebLicenseInfoDto licenseInfo) {
		this.licenseInfo = licenseInfo;
	}

	public LicenseDto() {
	}

}
