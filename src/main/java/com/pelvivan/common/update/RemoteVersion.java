/*
 * Mutable holder pairing a version string with its download URL, filled in by VersionManager from
 * one parsed remote line.
 */
package com.pelvivan.common.update;

public final class RemoteVersion {

	private String downloadUrl;

	private String version;

	public final String getDownloadUrl() {
		return downloadUrl;
	}

	public final void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public final String getVersion() {
		return version;
	}

	public final void setVersion(String version) {
		this.version = version;
	}
}
