/*
 * Fills a grid of thumbnails for one folder and lets the user toggle each picture's selection by
 * tapping it. Picks are kept as full paths in a static list that every adapter instance shares, so
 * choices made in one folder remain when another folder's adapter is built. A tap either removes
 * the path or, while below the limit in PickImgActivity.imgPicCount, adds it, and then refreshes
 * the count label.
 */
package com.dalvodor.imgpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvodor.activity.PickImgActivity;
import com.dalvodor.activity.R;

import java.util.LinkedList;
import java.util.List;

public class PickImageAdapter extends CommonAdapter<String>{

	/**
	 * Entries are the folder path plus "/" plus the file name; being static, the list is not reset
	 * when a new adapter is created.
	 */
	public static List<String> mSelectedImage = new LinkedList<String>();
	/**
	 * 文件夹路径
	 */
	private String mDirPath;
	private Toast toast;
	private TextView tvCount;
	public PickImageAdapter(Context context, List<String> mDatas,
			int itemLayoutId, String dirPath,TextView tvCount) {
		super(context, mDatas, itemLayoutId);
		this.mDirPath = dirPath;
		this.tvCount=tvCount;
		// The limit is read into this message once; later changes to imgPicCount affect the check
		// and the label but not this text.
		toast=Toast.makeText(context, "添加图片不能超过"+PickImgActivity.imgPicCount+"张", Toast.LENGTH_SHORT);
	}
	@Override
	public void convert(PickViewHolder helper, final String item) {

		// 设置no_pic
		helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
		// 设置no_selected
		helper.setImageResource(R.id.id_item_select, R.drawable.picture_unselected);
		// 设置图片
		helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);

		final ImageView mImageView = helper.getView(R.id.id_item_image);
		final ImageView mSelect = helper.getView(R.id.id_item_select);

		// Rows are reused, so the previous item's selected look is cleared first and reapplied
		// below only if this path is in the list.
		mImageView.setColorFilter(null);
		//设置ImageView的点击事件
		mImageView.setOnClickListener(new View.OnClickListener()
		{
			//选择，则将图片变暗，反之则反之
			@Override
			public void onClick(View v)
			{
				// 已经选择过该图片
				if (mSelectedImage.contains(mDirPath + "/" + item))
				{
					mSelectedImage.remove(mDirPath + "/" + item);
					mSelect.setImageResource(R.drawable.picture_unselected);
					mImageView.setColorFilter(null);
				}
				else
				// 未选择该图片
				{
					// With the list full, for example 9 of 9, a new pick is refused and the label
					// is left unchanged.
					if(mSelectedImage.size()>=PickImgActivity.imgPicCount){
						toast.show();
						return;
					}
					mSelectedImage.add(mDirPath + "/" + item);
					mSelect.setImageResource(R.drawable.loading_ok);
					mImageView.setColorFilter(Color.parseColor("#44000000"));
				}
				
				tvCount.setText(mSelectedImage.size()+"/"+PickImgActivity.imgPicCount);

			}
		});

		/**
		 * 已经选择过的图片，显示出选择过的效果
		 */
		if (mSelectedImage.contains(mDirPath + "/" + item))
		{
			mSelect.setImageResource(R.drawable.loading_ok);
			mImageView.setColorFilter(Color.parseColor("#44000000"));
		}


	}

}
