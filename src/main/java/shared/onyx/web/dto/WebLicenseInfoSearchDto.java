/*
 * Search criteria for license info, given either as short group ids or as user tokens.
 */
package shared.onyx.web.dto;

public class WebLicenseInfoSearchDto {

	public long[] groupIdsShort;
	public String[] userTokens;

	public WebLicenseInfoSearchDto(long[] groupIdsShort) {
		this.groupIdsShort = groupIdsShort;
	}

	public long[] getGroupIdsShort() {
		return groupIdsShort;
	}

	public String[] getUserTokens() {
		return userTokens;
	}

	public void setGroupIdsShort(long[] groupIds) {
		this.groupIdsShort = groupIds;
	}

	public void setUserTokens(String[] usertoken) {
		this.userTokens = usertoken;
	}

	/**
	 * Both one-argument constructors take an array, so a bare null argument is ambiguous and will
	 * not compile without a cast.
	 */
	public WebLicenseInfoSearchDto(String[] userTokens) {
		this.userTokens = userTokens;
	}

	public WebLicenseInfoSearchDto() {

	}

}
