/*
 * Carries user tokens and short group ids as public fields with matching accessors, plus a no-arg
 * constructor for filling field by field.
 */
package shared.onyx.web.dto;

public class ConnectToUsertokenDto {

	public String[] userTokens;
	public long[] groupIdsShort;

	public ConnectToUsertokenDto(String[] usertokens, long[] groupids) {
		// Stores the given arrays themselves, without copying them.
		this.userTokens = usertokens;
		this.groupIdsShort = groupids;

	}

	public long[] getGroupIdsShort() {
		return groupIdsShort;
	}


	public String[] getUserTokens() {
		return userTokens;
	}

	public void setGroupIdsShort(long[] groupIdsShort) {
		this.groupIdsShort = groupIdsShort;
	}


	public void setUserTokens(String[] userTokens) {
		this.userTokens = userTokens;
	}

	public ConnectToUsertokenDto() {

	}

}
