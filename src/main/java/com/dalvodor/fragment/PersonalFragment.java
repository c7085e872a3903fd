/*
 * Builds the personal-centre menu and sends each tap to the matching activity. initViews wires the
 * six rows in itemId plus the open-reduction row to onClick, and reads vip, fosterPersonal and
 * fosterPersonalApplication from StaticData. These values set the foster row's label and whether
 * the open-reduction row is visible. onClick chooses by view id, and the foster-home row branches
 * again on those values into a type-choice dialog, the foster centre, a pending toast or a
 * membership prompt. Settings opens for a result, and a result with rs -1 makes MainActivity
 * leave.
 */
package com.dalvodor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvodor.activity.ApplicationFormActivity;
import com.dalvodor.activity.FosteragePersonalActivity;
import com.dalvodor.activity.MainActivity;
import com.dalvodor.activity.MyFosterageOrderActivity;
import com.dalvodor.activity.OpenReductionActivity;
import com.dalvodor.activity.R;
import com.dalvodor.activity.UserInfoActivity;
import com.dalvodor.activity.UserSecurityActivity;
import com.dalvodor.activity.UserSettingActivity;
import com.dalvodor.activity.UserWalletActivity;
import com.dalvodor.data.StaticData;
import com.dalvodor.view.DialogAlert;
import com.dalvodor.view.DialogSelect;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "PersonalFragment";

	/**
	 * Index i of this array matches index i of itemLl; the open-reduction row is not in it and is
	 * wired on its own in initViews.
	 */
	private static final int[] itemId = { R.id.ll_setting_item_info,
			R.id.ll_setting_item_wallet, R.id.ll_user_item_security,
			R.id.ll_user_item_setting, R.id.ll_setting_item_fosterageorder,
			R.id.ll_setting_item_fosteragehome };
	private LinearLayout[] itemLl = new LinearLayout[itemId.length];

	private Activity mActivity;
	private DialogSelect dialog1;// 申请选择
	private DialogAlert dialog;// 开通会员选择
	/** 会员状态 */
	private int vip = StaticData.vip;
	/** 寄养中心 */
	private int fosterPersonal = StaticData.fosterPersonal;
	/** 寄养申请状态 */
	private int fosterPersonalApplication = StaticData.fosterPersonalApplication;
	private LinearLayout ll_setting_item_openreduction;
	private TextView tv_fp_foster;

	public static PersonalFragment newInstance() {
		return new PersonalFragment();
	}

	private void initViews(View view) {
		// Every id in itemId must exist in fragment_personal, since each lookup is cast and used
		// at once.
		for (int i = 0; i < itemId.length; i++) {
			itemLl[i] = (LinearLayout) view.findViewById(itemId[i]);
			itemLl[i].setClickable(true);
			itemLl[i].setOnClickListener(this);
		}

		ll_setting_item_openreduction = (LinearLayout) view
				.findViewById(R.id.ll_setting_item_openreduction);
		ll_setting_item_openreduction.setOnClickListener(this);
		// 最新设置
		vip = StaticData.vip;
		// These values are re-read from StaticData each time the view is built; the field
		// initializers only caught them at construction, and onClick uses the re-read copies.
		fosterPersonal = StaticData.fosterPersonal;
		// 寄养中心是否是申请
		fosterPersonalApplication = StaticData.fosterPersonalApplication;
		TextView titleText = (TextView) view.findViewById(R.id.title_tv);
		tv_fp_foster = (TextView) view.findViewById(R.id.tv_fp_foster);
		titleText.setText("个人中心");
		// The open-reduction row is shown only when vip is nonzero.
		if (vip != 0) {
			ll_setting_item_openreduction.setVisibility(View.VISIBLE);
		} else {
			ll_setting_item_openreduction.setVisibility(View.GONE);
		}
		// The three branches cover every case: both -1 gives "申请寄养"; application -1 with
		// fosterPersonal 5, for example, gives "寄养中心"; any application value other than -1 gives
		// "申请审核中".
		if (fosterPersonalApplication == -1 && fosterPersonal == -1) {
			tv_fp_foster.setText("申请寄养");
		} else if (fosterPersonalApplication == -1 && fosterPersonal != -1) {
			tv_fp_foster.setText("寄养中心");
		} else if (fosterPersonalApplication != -1) {
			tv_fp_foster.setText("申请审核中");
		}
	}

	/* --------------- Life Cycle ---------- */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_personal, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		initDate();
	}

	private void initDate() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every requestCode is accepted; the only startActivityForResult here uses 1, for
		// settings. The cast needs the host to be MainActivity.
		super.onActivityResult(requestCode, resultCode, data);
		// 设置中心注销(rs=-1)：离开主界面回到登录
		if (data != null && data.getIntExtra("rs", 0) == -1) {
			((MainActivity) mActivity).leave(-1);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Ids with no case fall through the switch and do nothing.
		switch (v.getId()) {
		case R.id.ll_setting_item_info:
			startActivity(new Intent(mActivity.getApplicationContext(),
					UserInfoActivity.class));
			break;
		case R.id.ll_setting_item_wallet:
			startActivity(new Intent(mActivity.getApplicationContext(),
					UserWalletActivity.class));
			break;
		case R.id.ll_setting_item_openreduction:
			startActivity(new Intent(mActivity.getApplicationContext(),
					OpenReductionActivity.class));
			break;
		case R.id.ll_setting_item_fosterageorder:// 我的寄养订单
			startActivity(new Intent(mActivity.getApplicationContext(),
					MyFosterageOrderActivity.class));
			break;
		case R.id.ll_setting_item_fosteragehome:
			// 是否开通会员;
			if (vip == 0) {
				// With vip 0 the row is hidden again, matching initViews, before the foster state
				// picks one of three paths like the label in initViews.
				ll_setting_item_openreduction.setVisibility(View.GONE);
				// 弹出选择视图
				if (fosterPersonalApplication == -1
						&& fosterPersonal == -1) {
					// The listener compares v.getId() with 0 and 1, against the two options listed
					// in this order.
					dialog1 = new DialogSelect(mActivity, R.style.dialog_select,
							new DialogSelect.LeaveDialogListener() {
								@Override
								public void onClick(View v) {
									int id = v.getId();
									Intent intent;
									// 前往申请页面申请
									intent = new Intent(mActivity
											.getApplicationContext(),
											ApplicationFormActivity.class);
									// Id 0 sends type "1" and id 1 sends type "2" to
									// ApplicationFormActivity; any other id starts nothing.
									if (id == 0) {
										Bundle bundle = new Bundle();
										bundle.putString("type", "1");
										intent.putExtras(bundle);
										startActivity(intent);
									} else if (id == 1) {
										Bundle bundle = new Bundle();
										bundle.putString("type", "2");
										intent.putExtras(bundle);
										startActivity(intent);
									}
									// Runs after any choice, so the dialog closes even when no
									// activity was started.
									dialog1.cancel();
								}
							}, "选择申请类型", new String[] { "申请家庭寄养",
									"申请宠物店寄养" }, -1);
					dialog1.show();
				} else if (fosterPersonalApplication == -1
						&& fosterPersonal != -1) {
					startActivity(new Intent(mActivity,
							FosteragePersonalActivity.class));
				} else if (fosterPersonalApplication != -1) {
					Toast.makeText(mActivity, "申请审核中", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				// With vip nonzero the row is shown and a confirmation dialog opens; confirming
				// starts OpenReductionActivity and cancelling does nothing.
				ll_setting_item_openreduction.setVisibility(View.VISIBLE);
				dialog = new DialogAlert(mActivity, true);
				dialog.setContent("开通会员", "您还没开通会员，是否开通？", "确定", "取消");
				dialog.setDialogCallback(new DialogAlert.Dialogconfirm() {
					@Override
					public void dialogdo() {
						startActivity(new Intent(mActivity
								.getApplicationContext(),
								OpenReductionActivity.class));
					}
				}, new DialogAlert.Dialogcancel() {
					@Override
					public void dialogCancel() {
					}
				});
				dialog.show();
			}
			break;
		case R.id.ll_user_item_security:
			startActivity(new Intent(mActivity.getApplicationContext(),
					UserSecurityActivity.class));
			break;
		case R.id.ll_user_item_setting:
			intent = new Intent(mActivity.getApplicationContext(),
					UserSettingActivity.class);
			// Request code 1; onActivityResult reacts only to an rs extra of -1 in the returned
			// Intent.
			startActivityForResult(intent, 1);
			break;
		}
	}
}
