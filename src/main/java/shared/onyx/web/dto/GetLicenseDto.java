/*
 * Holds a device id, short group ids, an iPhone flag and a free-text info field, with accessors
 * and a readable toString.
 */
package shared.onyx.web.dto;

public class GetLicenseDto {

	public String deviceId;
	public long[] groupIdsShort;

	public String info;
	public boolean isIphone;

	/**
	 * Note the argument order: device id, group ids, flag, then info.
	 */
	public GetLicenseDto(String deviceId, long[] groupId, boolean isIphone,
			String info) {
		this.deviceId = deviceId;
		this.groupIdsShort = groupId;
		this.isIphone = isIphone;
		this.info = info;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public long[] getGroupIdsShort() {
		return groupIdsShort;
	}

	public String getInfo() {
		return info;
	}

	public boolean getIphone() {
		return isIphone;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setGroupIdShort(long[] groupId) {
		this.groupIdsShort = groupId;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setIphone(boolean isIphone) {
		this.isIphone = isIphone;
	}

	/**
	 * Example: id "d1", not iPhone, ids {4, 7} gives "DeviceId: d1 IsIphone: false Ids: 4 7 " with
	 * a trailing space; groupIdsShort must be non-null or the loop throws.
	 */
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("DeviceId: ");
		sb.append(this.getDeviceId());

		sb.append(" ");

		sb.append("IsIphone: ");
		sb.append(this.getIphone());

		sb.append(" ");

		sb.append("Ids: ");
		long[] groupIds = this.getGroupIdsShort();
		for (long i : groupIds) {
			sb.append(String.valueOf(i));
			sb.append(" ");
		}
		String result = sb.toString();
		return result;
	}

	public GetLicenseDto() {

	}

}
