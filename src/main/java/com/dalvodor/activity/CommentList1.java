package com.dalvodor.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Same fields as CommentList. It has no behavior, and all fields start null.
 */
class CommentList1 {
	public LinearLayout llComment;
	public ImageView ivUserLogo;
	public TextView name;
	public TextView content;
	public TextView time;
}
