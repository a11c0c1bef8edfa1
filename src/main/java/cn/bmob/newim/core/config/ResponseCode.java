/*
 * Lists the numeric result codes with their Chinese messages, and maps between them in both
 * directions: from a number back to its constant, and from a constant to its message text.
 */
package cn.bmob.newim.core.config;

public enum ResponseCode {

	SUCCESS(20000, "成功"),
	ERROR_AUTH_PARAMS(20201, "验证参数错误"),
	ERROR_HANDSHAKE_PARAMS(20202, "心跳参数错误"),
	ERROR_SEND_MESSAGE_PARAMS(20203, "发送消息参数错误"), 
	ERROR_UNKNOWN_PACKAGE_TYPE(20301, "未知的包类型"),
	ERROR_AUTH_INIT(20302, "进行该操作前先进行auth操作"), 
	ERROR_AUTH_INIT_REDIS(20303, "auth阶段初始化app时获取redis错误"), 
	ERROR_AUTH_PARAMS_NULL(20304, "auth传入的参数有空值"),
	ERROR_SDK_CONNECT_ERROR(21000, "连接失败"),
	ERROR_SDK_AUTH_ERROR(21001, "auth验证错误"),
	ERROR_SDK_PARAMS_NULL(21002, "参数为空"),
	ERROR_SDK_SOCKET_CLOSE(21003, "socket未连接"), 
	ERROR_SDK_MESSAGE_NULL(21004, "发送内容为空"),
	ERROR_SDK_NO_NETWORK(21005,"无网络连接"),
	ERROR_SDK_NO_LOGIN(21006, "用户未登录"),
	ERROR_SDK_MESSAGE_TYPE_NULL(21007,"消息类型为空"),
	ERROR_SDK_TOO_LARGE_CONTENT(21008,"消息内容过长（不可超过100k)"),
	ERROR_SDK_FILE_MESSAGE_NULL(21009,"文件类型的消息需设置remoteUrl和localPath两者中的一个"),
	ERROR_SDK_FILE_NOT_EXIST(21010,"文件不存在"),
	ERROR_SDK_SEND_MESSAGE_ERROR(21011,"解析SendMessageReply指令出错"),
	;

	int value;

	String msg;

	ResponseCode(int value, String msg) {
		this.value = value;
		this.msg = msg;
	}

	public int getValue() {
		return value;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * Scans every constant in order; the values are all distinct, so at most one matches, and an
	 * unknown number such as 12345 returns null rather than throwing, so callers must check for
	 * null.
	 */
	public static final ResponseCode getRespondCode(int value) {
		for (ResponseCode code : ResponseCode.values()) {
			if (value == code.getValue()) {
				return code;
			}
		}
		return null;
	}

	public static final String getResponseMsgByCode(ResponseCode code) {
		String msg = null;
		// Each explicit branch yields the same text as that constant's own message, so for any
		// non-null code the result equals getMsg.
		if (code == ResponseCode.SUCCESS) {
			msg = "成功";
		} else if (code == ResponseCode.ERROR_AUTH_PARAMS) {
			msg = "验证参数错误";
		} else if (code == ResponseCode.ERROR_HANDSHAKE_PARAMS) {
			msg = "心跳参数错误";
		} else if (code == ResponseCode.ERROR_SEND_MESSAGE_PARAMS) {
			msg = "发送消息参数错误";
		} else if (code == ResponseCode.ERROR_UNKNOWN_PACKAGE_TYPE) {
			msg = "未知的包类型";
		} else if (code == ResponseCode.ERROR_AUTH_INIT) {
			msg = "进行该操作前先进行auth操作";
		} else if (code == ResponseCode.ERROR_AUTH_INIT_REDIS) {
			msg = "auth阶段初始化app时获取redis错误";
		} else if (code == ResponseCode.ERROR_AUTH_PARAMS_NULL) {
			msg = "auth传入的参数有空值";
		} else if (code == ResponseCode.ERROR_SDK_CONNECT_ERROR) {
			msg = "连接失败";
		} else if (code == ResponseCode.ERROR_SDK_AUTH_ERROR) {
			msg = "auth验证错误";
		} else if (code == ResponseCode.ERROR_SDK_PARAMS_NULL) {
			msg = "参数为空";
		} else if (code != null) {
			msg = code.getMsg();
		}else {
			// Reached only for a null code; string concatenation appends the text null to the
			// fallback prefix.
			msg = "其他错误，错误代码：" + code;
		}
		return msg;
	}

}
