/*
 * Builds a two-tab top switcher from fixed labels, placing the tabs in a horizontal row inside
 * this vertical layout on the app theme color. Tapping a tab only reports its index to the
 * OnTopIndicatorListener. The checked state, text color and background change only when the caller
 * then calls setTabsDisplay. The backgrounds come from left and right title drawables chosen by
 * the isLeft flag, which flips on every setTabsDisplay call.
 */
package com.dalvodor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.dalvodor.activity.R;
import com.dalvodor.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TopIndicator extends LinearLayout
{
    private static final String TAG = "TopIndicator";

    private OnTopIndicatorListener mTabListener;

    // 屏幕宽度
    private int mScreenWidth;

    /**
     * Flipped at the end of each setTabsDisplay call whatever index is passed, so the drawables
     * picked there depend on how many times it has run, not on which tab was tapped.
     */
    private boolean isLeft = true;

    private List<CheckedTextView> mCheckedList = new ArrayList<CheckedTextView>();

    private List<View> mViewList = new ArrayList<View>();
    /**
     * The labels fix the tab count at two, so an index passed to setTabsDisplay must be 0 or 1 for
     * any tab to be checked.
     */
    private CharSequence[] mLabels = new String[] { "最新", "关注"};

    private int mUnderLineFromX = 0;

    public TopIndicator(Context context)
    {
        super(context);
        init(context);
    }

    public TopIndicator(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public TopIndicator(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    private void init(final Context context)
    {
        // 设置垂直放置模式
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(getResources().getColor(R.color.app_theme));
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // topIndicator
        LinearLayout topLayout = new LinearLayout(context);
        LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        // 设置子View的参数对象
        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.gravity = Gravity.CENTER;

        // 动态添加顶部view组件
        int size = mLabels.length;
        for (int i = 0; i < size; i++)
        {
            final int index = i;
            View view = inflater.inflate(R.layout.top_indicator_item, null);
            // 文字颜色(xml)：通过设置CheckedTextView的选择监听，动态切换文字颜色
            final CheckedTextView itemName = (CheckedTextView) view.findViewById(R.id.item_name);
            itemName.setCompoundDrawablePadding(10);
            itemName.setText(mLabels[i]);
            
            // The drawable set just below, selected or unselected, replaces this color background.
            itemName.setBackgroundColor(this.getResources().getColor(R.color.app_theme));
            
            topLayout.addView(view, params);

            // view加入集合并相应事件处理
            itemName.setTag(index);
            mCheckedList.add(itemName); // 选中
            mViewList.add(view);		// 直接view
            view.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // 监听各个tab项的选择来切换相应布局
                    if (mTabListener != null)
                    {
                        // With no listener set, taps change nothing, because the click handler
                        // does not update the tabs itself.
                        mTabListener.onIndicatorSelected(index);
                    }
                }
            });
            // Initial state: tab 0 is checked with the left selected drawable, tab 1 is unchecked
            // with the right unselected one, and isLeft is still true.
            if (i == 0)
            { // 默认第一个选中
                itemName.setChecked(true);
                itemName.setTextColor(Color.parseColor("#ff17b3ec"));
                itemName.setBackgroundResource(R.drawable.bg_select_left_title);
            }
            else
            {
                itemName.setChecked(false);
                itemName.setTextColor(Color.WHITE);
                itemName.setBackgroundResource(R.drawable.bg_noselect_right_title);
            }
        }

        // 只添加topIndicator
        addView(topLayout, topLayoutParams);
    }

    @SuppressLint("ResourceAsColor")
    public void setTabsDisplay(Context context, int index)
    {
        CheckedTextView checkedTextView;
        int size = mCheckedList.size();
        for (int i = 0; i < size; i++)
        {
            checkedTextView = mCheckedList.get(i);
            // Trace from the initial state: the first call has isLeft true, so the chosen tab gets
            // bg_select_right_title and the other gets bg_noselect_left_title. isLeft then becomes
            // false, and the second call gives the chosen tab bg_select_left_title and the other
            // bg_noselect_right_title.
            if ((Integer) checkedTextView.getTag() == index)
            {
                LogUtils.i(TAG, mLabels[index] + " is selected...");
                checkedTextView.setChecked(true);
                checkedTextView.setTextColor(Color.parseColor("#ff17b3ec"));
                if (!isLeft)
                {
                    checkedTextView.setBackgroundResource(R.drawable.bg_select_left_title);
                }
                else
                {
                    checkedTextView.setBackgroundResource(R.drawable.bg_select_right_title);
                }
            }
            else
            {
                checkedTextView.setChecked(false);
                checkedTextView.setTextColor(Color.WHITE);
                if (!isLeft)
                {
                    checkedTextView.setBackgroundResource(R.drawable.bg_noselect_right_title);
                }
                else
                {
                    checkedTextView.setBackgroundResource(R.drawable.bg_noselect_left_title);
                }
            }
        }
        // The flip comes after the loop, so every tab in one call uses the same isLeft value.
        isLeft = !isLeft;
    }

    /**
     * 设置TopIndicator的监听器
     */
    public void setOnTopIndicatorListener(OnTopIndicatorListener listener)
    {
        this.mTabListener = listener;
    }

    public interface OnTopIndicatorListener
    {
        public void onIndicatorSelected(int index);
    }

}
