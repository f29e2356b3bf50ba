/*
 * Reads the first line of a text file at a fixed URL and splits it into a version and a download
 * URL. The result is a RemoteVersion, or null when the line is missing, unreadable or malformed.
 */
package com.pelvivan.common.update;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

public class VersionManager {

	private String url;

	public static void main(String[] args) {
		VersionManager versionManager = new VersionManager(
				"http://updates.example/files/version.txt");
		RemoteVersion currentVersion = versionManager.fetchVersion();
		if (currentVersion == null)
			System.out.println("Unable to get remote version file");
		else
			System.out.println("Current version: " + currentVersion.getVersion()
					+ ", download URL: " + currentVersion.getDownloadUrl());

	}

	public VersionManager(String url) {
		this.url = url;
	}

	public final RemoteVersion fetchVersion() {
		String buff;
		if ((buff = readVersionLine()) == null || buff.length() == 0)
			return null;
		StringTokenizer stringTokenizer = new StringTokenizer(buff, " ");
		// Needs exactly two space-separated tokens, version first and URL second, such as 1.2
		// followed by the URL; any other count yields null.
		if (stringTokenizer.countTokens() != 2)
			return null;
		RemoteVersion remoteVersion = new RemoteVersion();
		remoteVersion.setVersion(stringTokenizer.nextToken());
		remoteVersion.setDownloadUrl(stringTokenizer.nextToken());
		return remoteVersion;
	}

	private String readVersionLine() {
		try {
			URL url = new URL(this.url);
			URLConnection connection = url.openConnection();
			// Disables caches so each check sees the file as currently served.
			connection.setUseCaches(false);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String temp = reader.readLine();
			return temp;
		} catch (IOException e) {
			// Any I/O failure, including a malformed URL, is reported as null rather than thrown.
			return null;
		}
	}
}
