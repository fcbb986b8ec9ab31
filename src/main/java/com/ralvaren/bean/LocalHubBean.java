package com.ralvaren.bean;

import java.io.Serializable;
import java.util.Objects;

/**
 * A hub found by the local network search. One hub answers the search several times, so two beans
 * with the same ip, hub id and version are equal; SearchLocalHubActivity drops the copies through
 * a HashSet.
 */
public class LocalHubBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private String ip;
	private String hubId;
	private String version;
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getHubId() {
		return hubId;
	}
	public void setHubId(String hubId) {
		this.hubId = hubId;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof LocalHubBean)) {
			return false;
		}
		LocalHubBean other = (LocalHubBean) o;
		return Objects.equals(ip, other.ip) && Objects.equals(hubId, other.hubId)
				&& Objects.equals(version, other.version);
	}
	@Override
	public int hashCode() {
		return Objects.hash(ip, hubId, version);
	}
}
