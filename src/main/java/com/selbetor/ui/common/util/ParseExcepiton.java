package com.selbetor.ui.common.util;

import com.selbetor.shared.datamodel.ResultPassHelper;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Turns an exception of a server call into a ResultPassHelper.
 * <ul>
 * <li>parse: name "error_occur", value one of the codes below, for callers that compare it.</li>
 * <li>parsException: name = the code, value = a reason to show (for a 400 the server's own
 * ResultPassHelper value when its body holds one).</li>
 * </ul>
 * Codes: "timeout" (no answer: time-out or the server cannot be reached), "400bad_request",
 * "404not_found", "oauth_token_error" (401/403), "{status}server_error" (other HTTP status),
 * "conversion_error" (answer not readable), "unexpected_error".
 */
public class ParseExcepiton {

	public static final String ERROR_OCCUR = "error_occur";
	public static final String TIMEOUT = "timeout";
	public static final String BAD_REQUEST = "400bad_request";
	public static final String NOT_FOUND = "404not_found";
	public static final String OAUTH_TOKEN_ERROR = "oauth_token_error";
	public static final String CONVERSION_ERROR = "conversion_error";
	public static final String UNEXPECTED_ERROR = "unexpected_error";

	/** The error code of e, in the value; the name is "error_occur". */
	public static ResultPassHelper parse(Throwable e) {
		ResultPassHelper rph = new ResultPassHelper();
		rph.setName(ERROR_OCCUR);
		rph.setValue(code(e));
		return rph;
	}

	/** The error code of e as the name and a readable reason as the value. */
	public static ResultPassHelper parsException(Throwable e) {
		String code = code(e);
		ResultPassHelper rph = new ResultPassHelper();
		rph.setName(code);
		rph.setValue(reason(e, code));
		return rph;
	}

	private static String code(Throwable e) {
		if (e instanceof RetrofitError) {
			RetrofitError error = (RetrofitError) e;
			switch (error.getKind()) {
			case NETWORK:
				return TIMEOUT;
			case HTTP:
				return httpCode(error.getResponse());
			case CONVERSION:
				return CONVERSION_ERROR;
			default:
				if (hasCause(e, IOException.class)) {
					return TIMEOUT;
				}
				return UNEXPECTED_ERROR;
			}
		}
		if (hasCause(e, SocketTimeoutException.class) || hasCause(e, IOException.class)) {
			return TIMEOUT;
		}
		return UNEXPECTED_ERROR;
	}

	private static String httpCode(Response response) {
		int status = response == null ? 0 : response.getStatus();
		switch (status) {
		case 400:
			return BAD_REQUEST;
		case 404:
			return NOT_FOUND;
		case 401:
		case 403:
			return OAUTH_TOKEN_ERROR;
		default:
			return status + "server_error";
		}
	}

	private static String reason(Throwable e, String code) {
		if (TIMEOUT.equals(code)) {
			if (hasCause(e, SocketTimeoutException.class)) {
				return "网络连接超时，请稍候重试";
			}
			return "连接不上服务器，请检查网络";
		}
		if (BAD_REQUEST.equals(code)) {
			String serverReason = serverReason((RetrofitError) e);
			return serverReason != null ? serverReason : "请求有误，服务器无法处理";
		}
		if (NOT_FOUND.equals(code)) {
			return "服务器上没有找到请求的内容";
		}
		if (OAUTH_TOKEN_ERROR.equals(code)) {
			return "登录已失效，请重新登录";
		}
		if (CONVERSION_ERROR.equals(code)) {
			return "服务器返回的数据无法识别";
		}
		if (code.endsWith("server_error")) {
			String serverReason = serverReason((RetrofitError) e);
			return serverReason != null ? serverReason : "服务器出错（" + code.replace("server_error", "") + "）";
		}
		return e.getMessage() != null ? e.getMessage() : "未知错误";
	}

	// the value of a ResultPassHelper in the error body, if there is one
	private static String serverReason(RetrofitError error) {
		try {
			Object body = error.getBodyAs(ResultPassHelper.class);
			if (body instanceof ResultPassHelper) {
				String value = ((ResultPassHelper) body).getValue();
				if (value != null && value.length() > 0) {
					return value;
				}
			}
		} catch (RuntimeException ignored) {
		}
		return null;
	}

	private static boolean hasCause(Throwable e, Class<? extends Throwable> type) {
		Throwable t = e;
		int depth = 0;
		while (t != null && depth++ < 10) {
			if (type.isInstance(t)) {
				return true;
			}
			t = t.getCause();
		}
		return false;
	}
}
