/*
 * Holds the numeric result codes the server returns and maps each one to a Chinese message for
 * display. Codes from -18 to -1 report failures, 0 is success, and the large positive codes cover
 * account, session and server errors. ResultCallback.toastInvalideResult falls back to
 * resultCodeToMsg when a result carries no message of its own, and treats the empty string
 * returned for unknown codes as a generic failure.
 */
package com.calraria.myigreens.http;

public class ResultCode {
	public static final int BANK_CARD_INFO_NOT_MATCH_REALNAME_AUTH = -18; // 银行信息与实名信息不一致
	public static final int BANK_CARD_PHONE_NUMBER_NOT_MATCH        = -17; // "电话预留身份与实名认证信息不一致"  
	public static final int REALNAME_AUTH_USER_INFO_NOT_MATCH       = -16; // "身份证信息不一致" 
	public static final int ILLEGAL_REQUEST_ARGUMENTS               = -15; // "请求参数异常"
	public static final int UNKNOW_LOAN_APPLY_ID                    = -14; // "未知贷款编号" 
	public static final int NOT_WHITE_LIST_USER                     = -13; // "非白名单用户" 
	public static final int NEVER_ENTERPRISE_AUTH                   = -12; // "未企业认证"  
	public static final int HAVE_LOAN_APPLY_CHECKING                = -11; // "申请的贷款正在审核中"  
	public static final int NEVER_BIND_CARD                         = -10; // "用户未绑定银行卡"  
	public static final int LOAN_TYPE_NOT_ALLOWED                   = -9; // "借款类型与用户类型不符", 
	public static final int ORIGINAL_PASSWORD_INCORRECT             = -8; // "原密码错误"
	public static final int UNKONW_OPERATE_CODE                     = -7; // "知的操作符号"         
	public static final int DATA_UPDATE_FAILED                      = -6; // "更新失败"           
	public static final int USER_BANKCARD_BIND_DUPLICATE            = -5; // "用户已绑定银行卡，请勿重复提交" 
	public static final int USER_NEVER_REALL_AUTH                   = -4; // "用户未实名认证"     
	public static final int VERIFY_CODE_INCORRECT                   = -3; // "验证码错误"        
	public static final int USERNAME_DUPLICATE                      = -2; // "用户名已存在"       
	public static final int UNKNOW_ACOUNT                           = -1; // "未知用户"     
	
	public static final int SUCCESS                                = 0; // "成功"    
	
	/**
	 * This value has five digits while the codes below have six, so it sits outside the 1000xx
	 * block; every constant here still has a distinct value.
	 */
	public static final int PASSWORD_OR_ACCOUNT_INCORRECT           = 10013;  // "用户名不存在或密码错误" 
	public static final int PASSWORD_INCORRECT                      = 100013; // "密码错误"         
	public static final int ACCOUNT_UNUSABLE                       = 100012; // "账户无法使用"      
	public static final int VERIFY_CODE_TIMEOUT                    = 100011; // "验证码超时"       
	public static final int UNKNOW_SERVER_ERROR                    = 100010; // "未知错误"       
	public static final int SERVER_ERROR                           = 100009; // "系统异常"  
	public static final int ACCOUNT_FROZEN                         = 100006; // "账号被锁定"  
	public static final int ACCESS_FORBIDDEN                       = 100004; // "无权限访问"
	public static final int TOKEN_EXPIRE                           = 100003; // "会话超时"
	public static final int USER_NAME_NOT_EXIST                    = 100002; // "用户名不存在"   
	public static final int USER_LOGINED                           = 100001; // "用户已登录"
	
	/**
	 * Private constructor: the class only holds constants and a static lookup, so it is never
	 * instantiated.
	 */
	private ResultCode() {
		
	}

	/**
	 * Looks the code up in a switch and returns its message, or the empty string for any code not
	 * listed; for example -18 gives the bank-card mismatch message and 42 gives "". The result is
	 * never null.
	 */
	public static String resultCodeToMsg(int resultCode) {
		// Default for unmatched codes; callers such as ResultCallback test for the empty string
		// rather than for null.
		String message = "";

		// Case labels must be distinct compile-time constants, so a new code whose value repeats
		// an existing one stops compilation; a new constant also needs its own case here or it
		// maps to the empty string.
		switch(resultCode) {
			case ResultCode.BANK_CARD_INFO_NOT_MATCH_REALNAME_AUTH:
				message = "银行信息与实名信息不一致";
				break;

			case ResultCode.BANK_CARD_PHONE_NUMBER_NOT_MATCH:
				message = "电话预留身份与实名认证信息不一致";
				break;

			case ResultCode.REALNAME_AUTH_USER_INFO_NOT_MATCH:
				message = "身份证信息不一致";
				break;

			case ResultCode.ILLEGAL_REQUEST_ARGUMENTS:
				message = "请求参数异常";
				break;

			case ResultCode.UNKNOW_LOAN_APPLY_ID:
				message = "未知贷款编号";
				break;

			case ResultCode.NOT_WHITE_LIST_USER:
				message = "非白名单用户";
				break;

			case ResultCode.NEVER_ENTERPRISE_AUTH:
				message = "未企业认证";
				break;

			case ResultCode.HAVE_LOAN_APPLY_CHECKING:
				message = "申请的贷款正在审核中";
				break;

			case ResultCode.NEVER_BIND_CARD:
				message = "用户未绑定银行卡";
				break;

			case ResultCode.LOAN_TYPE_NOT_ALLOWED:
				message = "借款类型与用户类型不符";
				break;

			case ResultCode.ORIGINAL_PASSWORD_INCORRECT:
				message = "原密码错误";
				break;

			case ResultCode.UNKONW_OPERATE_CODE:
				message = "知的操作符号";
				break;

			case ResultCode.DATA_UPDATE_FAILED:
				message = "更新失败";
				break;

			case ResultCode.USER_BANKCARD_BIND_DUPLICATE:
				message = "用户已绑定银行卡，请勿重复提交";
				break;

			case ResultCode.USER_NEVER_REALL_AUTH:
				message = "用户未实名认证";
				break;

			case ResultCode.VERIFY_CODE_INCORRECT:
				message = "验证码错误";
				break;

			case ResultCode.USERNAME_DUPLICATE:
				message = "用户名已存在";
				break;

			case ResultCode.UNKNOW_ACOUNT:
				message = "未知用户";
				break;

			case ResultCode.PASSWORD_OR_ACCOUNT_INCORRECT:
				message = "用户名不存在或密码错误";
				break;

			case ResultCode.PASSWORD_INCORRECT:
				message = "密码错误";
				break;

			case ResultCode.ACCOUNT_UNUSABLE:
				message = "账户无法使用";
				break;

			case ResultCode.VERIFY_CODE_TIMEOUT:
				message = "验证码超时";
				break;

			case ResultCode.UNKNOW_SERVER_ERROR:
				message = "未知错误";
				break;

			case ResultCode.SERVER_ERROR:
				message = "系统异常";
				break;

			case ResultCode.ACCOUNT_FROZEN:
				message = "账号被锁定";
				break;

			case ResultCode.ACCESS_FORBIDDEN:
				message = "无权限访问";
				break;

			case ResultCode.TOKEN_EXPIRE:
				message = "会话超时";
				break;

			case ResultCode.USER_NAME_NOT_EXIST:
				message = "用户名不存在";
				break;

			case ResultCode.USER_LOGINED:
				message = "用户已登录";
				break;

			// SUCCESS is listed last, but the order of cases does not matter because each label
			// matches one exact value.
			case ResultCode.SUCCESS:
				message = "成功";
				break;
		}

		return message;
	}
}
