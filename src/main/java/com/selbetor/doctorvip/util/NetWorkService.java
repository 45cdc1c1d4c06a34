package com.selbetor.doctorvip.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selbetor.doctorvip.BuildConfig;
import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.shared.datamodel.AuthToken;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit.RestAdapter;
import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.GsonConverter;

/**
 * 网络服务: builds the Retrofit clients of the com.selbetor.ws.client interfaces on the server host
 * of DoctorVipApplication (read on every call, so setServerHost takes effect at once).
 * JSON dates use the pattern "yyyy-MM-dd'T'HH:mm:ss.SSSZ".
 */
public class NetWorkService {

	/** Prefix of the Authorization header: bear + access token. */
	public static final String bear = "Bearer ";
	/** OAuth grant type sent to SelbeTorToken.authorize. */
	public static final String client_credentials = "client_credentials";

	// connect / read time-outs in ms
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;
	private static final int BYTE_CONNECT_TIMEOUT = 20 * 1000;
	private static final int BYTE_READ_TIMEOUT = 60 * 1000;
	private static final int BYTE_LONG_CONNECT_TIMEOUT = 30 * 1000;
	private static final int BYTE_LONG_READ_TIMEOUT = 180 * 1000;

	private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

	private static final Object lock = new Object();
	private static String adapterHost;
	private static RestAdapter restAdapter;
	private static RestAdapter byteAdapter;
	private static RestAdapter byteLongAdapter;

	/** Client for plain JSON calls. */
	public static <T> T createApi(Class<T> api) {
		synchronized (lock) {
			checkHost();
			if (restAdapter == null) {
				restAdapter = build(CONNECT_TIMEOUT, READ_TIMEOUT);
			}
			return restAdapter.create(api);
		}
	}

	/** Client for calls that carry byte payloads (ECG samples): longer read time-out. */
	public static <T> T createByteApi(Class<T> api) {
		synchronized (lock) {
			checkHost();
			if (byteAdapter == null) {
				byteAdapter = build(BYTE_CONNECT_TIMEOUT, BYTE_READ_TIMEOUT);
			}
			return byteAdapter.create(api);
		}
	}

	/** Client for large uploads and downloads (photos, report files): the longest time-outs. */
	public static <T> T createByteLongApi(Class<T> api) {
		synchronized (lock) {
			checkHost();
			if (byteLongAdapter == null) {
				byteLongAdapter = build(BYTE_LONG_CONNECT_TIMEOUT, BYTE_LONG_READ_TIMEOUT);
			}
			return byteLongAdapter.create(api);
		}
	}

	/** The signed-in doctor's token. */
	public static AuthToken getAuthToken() {
		return DoctorVipApplication.getInstance().getToken();
	}

	private static String currentHost() {
		return DoctorVipApplication.getInstance().getServerHost();
	}

	// drops the cached adapters when the server host has changed
	private static void checkHost() {
		String host = currentHost();
		if (adapterHost == null || !adapterHost.equals(host)) {
			adapterHost = host;
			restAdapter = null;
			byteAdapter = null;
			byteLongAdapter = null;
		}
	}

	private static RestAdapter build(int connectTimeout, int readTimeout) {
		return new RestAdapter.Builder()
				.setEndpoint(adapterHost)
				.setConverter(new GsonConverter(gson))
				.setClient(new TimeoutClient(connectTimeout, readTimeout))
				.setLogLevel(BuildConfig.DEBUG ? RestAdapter.LogLevel.BASIC : RestAdapter.LogLevel.NONE)
				.build();
	}

	/** UrlConnectionClient with its own connect and read time-outs. */
	static class TimeoutClient extends UrlConnectionClient {
		private final int connectTimeout;
		private final int readTimeout;

		TimeoutClient(int connectTimeout, int readTimeout) {
			this.connectTimeout = connectTimeout;
			this.readTimeout = readTimeout;
		}

		@Override
		protected HttpURLConnection openConnection(Request request) throws IOException {
			HttpURLConnection connection = super.openConnection(request);
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			return connection;
		}
	}
}
