/*
 * Holds an image location as base URL, name and extension, with .png by default, and builds the
 * full URL from them.
 */
package com.rennerio.fab.image;

public class ImageRef {
	public String baseUrl;
	public String name;
	public String extension;
	public ImageRef(String baseUrl, String name) {
		this(baseUrl, name, ".png");
	}
	public ImageRef(String baseUrl, String name, String extension) {
		this.baseUrl = baseUrl;
		this.extension = extension;
		this.name = name;
	}
	public String getUrl() {
		// Fixes baseUrl itself, so base a/b with name 01 gives a/b/01.png, and later copies keep
		// the slash.
		if (!baseUrl.endsWith("/")) {
			baseUrl += "/";
		}
		return baseUrl + name + extension;
	}
	public ImageRef copy() {
		return new ImageRef(baseUrl, name, extension);
	}
	@Override
	public Object clone() {
		return copy();
	}
}
