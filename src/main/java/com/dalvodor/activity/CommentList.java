/*
 * Holds the views of one comment row, the layout, user image and name, content and time texts, as
 * public fields.
 */
package com.dalvodor.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class CommentList {
	public LinearLayout llComment;
	public ImageView ivUserLogo;
	public TextView name;
	public TextView content;
	public TextView time;
}
