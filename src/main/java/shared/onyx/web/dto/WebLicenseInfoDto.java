/*
 * Holds one license's binding state as public fields with accessors: content id, short group id,
 * current and maximum bind counts, maximum bind duration, first and last bind time stamps, user
 * tokens and a device id history.
 */
package shared.onyx.web.dto;

public class WebLicenseInfoDto {

	public String contentId;
	public long curBindCount;
	public long firstBindTimeStamp;
	public long groupIdShort;
	public long lastBindTimeStamp;
	public long maxBindCount;
	public long maxBindDuration;

	public String[] userTokens;
	/**
	 * Set only by the constructor or by direct field access; it has no getter or setter.
	 */
	public String deviceIdHistory;

	/**
	 * The two counts arrive as int and are widened to long; the argument order differs from the
	 * field order, so check positions when calling.
	 */
	public WebLicenseInfoDto(long groupIdShort, int maxBindCount,
			int curBindCount, long maxBindDuration, long firstBindTimeStamp,
			long lastBindTimeStamp, String contentId, String[] usertokens,
			String deviceIdHistory) {

		this.groupIdShort = groupIdShort;
		this.maxBindCount = maxBindCount;
		this.curBindCount = curBindCount;
		this.maxBindDuration = maxBindDuration;
		this.firstBindTimeStamp = firstBindTimeStamp;
		this.lastBindTimeStamp = lastBindTimeStamp;
		this.contentId = contentId;
		this.userTokens = usertokens;
		this.deviceIdHistory = deviceIdHistory;
	}

	public String getContentId() {
		return contentId;
	}

	public long getCurBindCount() {
		return curBindCount;
	}

	public long getFirstBindTimeStamp() {
		return firstBindTimeStamp;
	}

	public long getGroupIdShort() {
		return groupIdShort;
	}

	public long getLastBindTimeStamp() {
		return lastBindTimeStamp;
	}

	public long getMaxBindCount() {
		return maxBindCount;
	}

	public long getMaxBindDuration() {
		return maxBindDuration;
	}

	public String[] getUserTokens() {
		return userTokens;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public void setCurBindCount(long curBindCount) {
		this.curBindCount = curBindCount;
	}

	public void setFirstBindTimeStamp(long firstBindTimeStamp) {
		this.firstBindTimeStamp = firstBindTimeStamp;
	}

	public void setGroupIdShort(long groupIdShort) {
		this.groupIdShort = groupIdShort;
	}

	public void setLastBindTimeStamp(long lastBindTimeStamp) {
		this.lastBindTimeStamp = lastBindTimeStamp;
	}

	public void setMaxBindCount(long maxBindCount) {
		this.maxBindCount = maxBindCount;
	}

	public void setMaxBindDuration(long maxBindDuration) {
		this.maxBindDuration = maxBindDuration;
	}

	public void setUserTokens(String[] usertokens) {
		this.userTokens = usertokens;
	}

	/**
	 * Leaves every number at 0 and every reference null, to be filled through setters.
	 */
	public WebLicenseInfoDto() {
	}

}
