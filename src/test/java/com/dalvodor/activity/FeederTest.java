package com.dalvodor.activity;

import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.loginAs;
import static com.dalvodor.activity.AppTestSupport.open;
import static com.dalvodor.activity.AppTestSupport.waitFor;
import static com.dalvodor.activity.AppTestSupport.waitForStart;
import static com.dalvodor.activity.FeederSteps.click;
import static com.dalvodor.activity.FeederSteps.finished;
import static com.dalvodor.activity.FeederSteps.homeRows;
import static com.dalvodor.activity.FeederSteps.hostHome;
import static com.dalvodor.activity.FeederSteps.text;
import static com.dalvodor.activity.FeederSteps.textIs;
import static com.dalvodor.activity.FeederSteps.toastSays;
import static com.dalvodor.activity.FeederSteps.type;
import static com.dalvodor.activity.FeederSteps.wifi;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.MachineCalls;
import standin.StandInServer;

/** The smart feeders' jobs, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FeederTest {

	private StandInServer server;
	private StandInServer.User owner;

	@Before
	public void start() {
		server = freshServer();
		owner = server.addUser("13800000001", "小明", "secret1");
		wifi("HomeNet", "a0:b1:c2:d3:e4:f5");
	}

	@Test
	public void addAFeederOverWifiThenItShowsInTheList() throws Exception {
		loginAs("13800000001", "secret1");
		final ActivityController<Activity> host = hostHome();
		click(host.get(), R.id.right_img);
		MachineAddActivity add = open(waitForStart(host.get()));
		textIs(add, R.id.tv_ap_wifi_name, "HomeNet");
		type(add, R.id.et_ap_wifi_psw, "wifi-pass");
		click(add, R.id.btn_connect_confirm);

		Intent processIntent = waitForStart(add);
		assertEquals("HomeNet", processIntent.getStringExtra("ssid"));
		assertEquals("wifi-pass", processIntent.getStringExtra("psw"));
		MachineAddProcessActivity process = open(processIntent);
		textIs(process, R.id.tv_mach_bind, "已绑定到设备");
		assertEquals("WIFI可用", text(process, R.id.tv_mach_wifi));
		assertEquals("设备已连接到WIFI", text(process, R.id.tv_mach_smartlink));
		assertEquals("已建立通信", text(process, R.id.tv_mach_socket));
		finished(process);
		assertEquals(1, shadowOf(process).getResultCode());
		MachineCalls.Machine bound = server.machines.machines.values().iterator().next();
		assertEquals(String.valueOf(bound.id), shadowOf(process).getResultIntent().getStringExtra("id"));

		shadowOf(add).receiveResult(processIntent, shadowOf(process).getResultCode(),
				shadowOf(process).getResultIntent());
		assertEquals(View.VISIBLE, add.findViewById(R.id.ll_mach_bind).getVisibility());
		type(add, R.id.et_bind_name, "客厅喂食器");
		click(add, R.id.btn_bind_confirm);
		toastSays("设置名称成功");
		finished(add);

		host.pause().resume();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return homeRows(host.get()).equals(Arrays.asList("客厅喂食器 在线"));
			}
		});
	}
}
