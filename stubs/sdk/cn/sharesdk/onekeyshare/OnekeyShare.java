/*
 * Stand-in for ShareSDK's one-key share panel (a share service; no registry serves it).
 * It sends nothing: show() puts up a dialog with what would be shared.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

public class OnekeyShare {

	private String title = "", titleUrl = "", text = "", url = "", comment = "", site = "",
			siteUrl = "", imageUrl = "", imagePath = "";

	/**
	 * Does nothing here; in ShareSDK it makes authorization skip the platform client's single
	 * sign-on.
	 */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void show(Context context) {
		String details = text + "\n" + url + "\n" + titleUrl + "\n" + comment + "\n" + site + " "
				+ siteUrl + "\n" + imageUrl + imagePath;
		new AlertDialog.Builder(context).setTitle("分享: " + title).setMessage(details)
				.setPositiveButton("确定", null).show();
	}
}
