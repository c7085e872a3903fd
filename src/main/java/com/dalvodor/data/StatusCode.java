/*
 * Int result and state codes that are compared against server or device replies. Values are not
 * unique across the class. For example, 0 means success for upload, save, delete, update, bind and
 * login, and also means a free machine. So a code only has meaning alongside the call that
 * returned it.
 */
package com.dalvodor.data;

public class StatusCode {

	public final static int SUPER_USER = 0; // 高级用户，即会员
	public final static int NORMAL_USER = 1; // 普通用户
	public final static int FEEDING = 0;
	public final static int FEEDING_STOP = 1;
	public final static int FEEDING_ERROR = -2;
	public final static int UPLOAD_SUCCESS = 0;
	public final static int UPLOAD_FAIL = -1;
	public final static int SAVE_SUCCESS = 0;
	public final static int SAVE_ERROR = -1;
	public final static int DELETE_SUCCESS = 0;
	public final static int DELETE_ERROR = -1;
	public final static int UPDATE_SUCCESS = 0;
	public final static int UPDATE_FAIL = -1;
	public final static int PHONE_BIND = 1;
	public final static int PHONE_UNBIND = 0;
	public final static int BIND_PHONE_SUCCESS = 0;
	public final static int BIND_PHONE_FAIL = -1;
	public final static int BIND_MAIL_SUCCESS = 0;
	public final static int BIND_MAIL_FAIL = -1;
	public final static int UNBIND_SUCCESS = 0;
	public final static int UNBIND_FAIL = -1;
	public final static int BIND_MACHINE_ERROR = -1;
	public static final int BIND_MACHINE_SUCESS = 0;
	/**
	 * UNKNOW_USER and ACCOUNT_ERROR both equal 1, so a reply of 1 cannot tell them apart.
	 */
	public final static int UNKNOW_USER = 1;// 账号不存在
	public final static int ACCOUNT_ERROR = 1; // 账号和密码不匹配
	public final static int PASSWORD_ERROR = 6;
	public final static int LOGIN_SUCCESS = 0;
	/**
	 * SYSTEM_ERROR (-99) and UNKNOW_ERROR (-98) are the only codes below -2.
	 */
	public final static int SYSTEM_ERROR = -99;
	public final static int LOGIN_ERROR = -2;
	public final static int BUSINESS_ERROR = 5;
	// 系统级错误
	public final static int UNKNOW_ERROR = -98;
	public final static int LOGIN_FAIL = -1;
    public final static int TYPE_ERROR=9;//类型选择错误
	public final static int QUIT_SUCCESS = 0;
	public final static int USER_REGISTER_SUCCESS = 0;
	public final static int USER_REGISTER_FAIL = -1;
	public final static int ACCOUNT_COLLISION = 8;// 账号冲突，表明已经被人注册了
	public final static int NAME_ERROR = 2;
	public final static int SEX_ERROR = 3;
	public final static int AGE_ERROR = 4;
	/**
	 * UNKNOW_STATUS equals SEX_ERROR (3), and USER_UNLINE equals UNKNOW_USER (1). Compare codes
	 * only within the same kind of reply.
	 */
	public final static int UNKNOW_STATUS = 3;// 未知
	public final static int USER_UNLINE = 1;// 不在线
	public final static int MACHINE_ONLINE = 0; // 设备在线
	public final static int MACHINE_UNLINE = 1; // 设备不在线
	public final static int MACHINE_FEEDING = 2; // 设备添加宠物中
	// 机器喂食状态
	public final static int MACHINE_FEEDING_FINISHED = 0; // 设备添加宠物结束
	/**
	 * MACHINE_FEEDING_ERROR, MACHINE_EATING_FINISHED and MACHINE_FEEDING all equal 2.
	 */
	public final static int MACHINE_FEEDING_ERROR = 2; // 设备添加宠物出错
	public final static int MACHINE_EATING = 1; // 训练宠物中
	public final static int MACHINE_EATING_FINISHED = 2; // 训练宠物结束
	/**
	 * -1 here is the same value as the general failure codes such as UPLOAD_FAIL and LOGIN_FAIL.
	 */
	public final static int MACHINE_EATING_ERROR = -1; // 训练宠物出错
	public final static int MACHINE_FREE = 0; // 设备空闲
	public final static int UNKNOW_PET = 1; // 设备识别错误
	public final static int MACHINE_OUTOF_CAPACITY = 3; // 设备宠物过多
	public final static int MACHINE_UNKNOWERROR = 4; // 设备未知错误

}
