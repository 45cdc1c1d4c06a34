// Stand-in for the app's REST backend: the in-memory store and what each endpoint does.
// StubServer carries the HTTP; the seed format is described at the top of StubServer.java.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.selbetor.shared.datamodel.Addr;
import com.selbetor.shared.datamodel.AppVersion;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.BloodPressure;
import com.selbetor.shared.datamodel.BloodSugar;
import com.selbetor.shared.datamodel.Doctor;
import com.selbetor.shared.datamodel.DoctorPacItem;
import com.selbetor.shared.datamodel.DoctorPackage;
import com.selbetor.shared.datamodel.DoctorPackagePassHelper;
import com.selbetor.shared.datamodel.DoctorPill;
import com.selbetor.shared.datamodel.ECGData;
import com.selbetor.shared.datamodel.ECGDataPassHelper;
import com.selbetor.shared.datamodel.HeartChatGroup;
import com.selbetor.shared.datamodel.HeartDoctor;
import com.selbetor.shared.datamodel.HeartDoctorHelper;
import com.selbetor.shared.datamodel.Hospital;
import com.selbetor.shared.datamodel.HospitalPhoto;
import com.selbetor.shared.datamodel.PHHFile;
import com.selbetor.shared.datamodel.PatientHealthHistory;
import com.selbetor.shared.datamodel.Pill;
import com.selbetor.shared.datamodel.ReExamDating;
import com.selbetor.shared.datamodel.RegisteredUser;
import com.selbetor.shared.datamodel.ResultPassHelper;
import com.selbetor.shared.datamodel.ScannedUser;
import com.selbetor.shared.datamodel.enumtype.AppType;
import com.selbetor.shared.datamodel.enumtype.BloodSugarType;
import com.selbetor.shared.datamodel.enumtype.DoctorPackageStatus;
import com.selbetor.shared.datamodel.enumtype.Gender;
import com.selbetor.shared.datamodel.util.IDCardValidator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

class Backend {

	static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	static final Gson GSON = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
	static final int TOKEN_SECONDS = 7200;
	static final String DOCTOR = "Doctor";
	static final String REGISTER = "AppUserRegister";
	static final String SUCCESS = "success";
	static final String ERROR = "error_occur";

	/** An answer with an HTTP status other than 200. */
	static class HttpError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		HttpError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** A non-JSON answer (a downloaded file). */
	static class Raw {
		final String type;
		final byte[] data;

		Raw(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	/** One call: query and form fields in params, a JSON body in body. */
	static class Req {
		Map<String, String> params = new HashMap<String, String>();
		String body;
		String authorization;
	}

	private static class Session {
		String client;
		String user;
		long expires;
	}

	private static class SmsCode {
		String phone;
		String code;
		boolean verified;
	}

	private final SecureRandom random = new SecureRandom();
	private long seq = 1000;
	private String url = "";

	private final Map<String, Doctor> doctors = new LinkedHashMap<String, Doctor>();
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final List<HeartDoctor> heartDoctors = new ArrayList<HeartDoctor>();
	private final List<Hospital> hospitals = new ArrayList<Hospital>();
	private final Map<Long, byte[]> hospitalPhotos = new HashMap<Long, byte[]>();
	private final List<Addr> addrs = new ArrayList<Addr>();
	private final Map<String, RegisteredUser> patients = new LinkedHashMap<String, RegisteredUser>();
	private final List<HeartChatGroup> groups = new ArrayList<HeartChatGroup>();
	private final Map<Long, DoctorPackagePassHelper> packages = new LinkedHashMap<Long, DoctorPackagePassHelper>();
	private final Map<String, PatientHealthHistory> histories = new HashMap<String, PatientHealthHistory>();
	private final Map<Long, Pill> pills = new LinkedHashMap<Long, Pill>();
	private final Map<Long, DoctorPill> doctorPills = new LinkedHashMap<Long, DoctorPill>();
	private final Map<Long, ReExamDating> datings = new LinkedHashMap<Long, ReExamDating>();
	private final List<ECGData> ecgs = new ArrayList<ECGData>();
	private final List<BloodPressure> pressures = new ArrayList<BloodPressure>();
	private final List<BloodSugar> sugars = new ArrayList<BloodSugar>();
	private final List<PHHFile> files = new ArrayList<PHHFile>();
	private final List<AppVersion> versions = new ArrayList<AppVersion>();
	private final Map<String, byte[]> apks = new HashMap<String, byte[]>();
	private Long seatingId = 1L;
	private String seatingEase = "seat1";

	private final Map<String, Session> tokens = new HashMap<String, Session>();
	private final Map<String, SmsCode> codes = new HashMap<String, SmsCode>();
	private final List<String[]> outbox = new ArrayList<String[]>();

	void setUrl(String url) {
		this.url = url;
	}

	synchronized List<String[]> outbox() {
		return new ArrayList<String[]>(outbox);
	}

	// ---------------------------------------------------------------- dispatch

	/** Runs one call; the answer is JSON text or a Raw. */
	synchronized Object handle(String service, String method, boolean post, Req r) {
		String name = service + "/" + method;
		Object out;
		switch (name) {
		case "token/authorize": post(post, true); out = authorize(r); break;
		case "tokenFree/getNewVersion": post(post, false); out = getNewVersion(r); break;
		case "tokenFree/downloadApp": post(post, false); return downloadApp(r);
		case "tokenFree/queryAddr": post(post, false); out = queryAddr(r); break;
		case "tokenFree/query": post(post, false); out = queryHospital(r); break;
		case "tokenFree/changePassword": post(post, true); out = changePassword(r); break;
		case "sms/doctorAppRegisterVerify": post(post, true); out = registerVerify(r); break;
		case "sms/doctorAppChangePasswordVerify": post(post, true); out = changePasswordVerify(r); break;
		case "sms/verifyCode": post(post, true); out = verifyCode(r); break;
		case "doctor/getDoctor": post(post, false); auth(r); out = doctors.get(key(need(r, "idCardNo"))); break;
		case "doctor/updateDoctor": post(post, true); out = updateDoctor(auth(r), body(r, Doctor.class)); break;
		case "heartDoctor/register": post(post, true); out = register(auth(r, REGISTER), body(r, HeartDoctorHelper.class)); break;
		case "heartDoctor/updatePhoto": post(post, true); auth(r, REGISTER, DOCTOR); out = updatePhoto(body(r, HospitalPhoto.class)); break;
		case "heartDoctor/get": post(post, false); auth(r); out = heartDoctor(lng(r, "doctorId", null)); break;
		case "heartDoctor/doctorCreatePill": post(post, true); auth(r); out = doctorCreatePill(body(r, DoctorPill.class)); break;
		case "heartDoctor/queryDoctorPill": post(post, false); auth(r); out = queryDoctorPill(r); break;
		case "heartChat/query": post(post, false); auth(r); out = queryGroups(r); break;
		case "heartChat/getGroup": post(post, false); auth(r); out = group(need(r, "groupId")); break;
		case "heartChat/doctorCreateUser": post(post, true); out = doctorCreateUser(auth(r), body(r, ScannedUser.class)); break;
		case "heartChat/setDocNote": post(post, true); out = setDocNote(auth(r), body(r, ResultPassHelper.class)); break;
		case "doctorPackage/createPackage": post(post, true); out = createPackage(auth(r), body(r, DoctorPackagePassHelper.class)); break;
		case "doctorPackage/queryPassHelper": post(post, false); auth(r); out = queryPackages(r); break;
		case "doctorPackage/getPassHelper": post(post, false); auth(r); out = packages.get(lng(r, "id", null)); break;
		case "patientVip/createDating": post(post, true); auth(r); out = createDating(body(r, ReExamDating.class)); break;
		case "patientVip/getDating": post(post, false); auth(r); out = getDating(r); break;
		case "patientVip/lastestDating": post(post, false); auth(r); out = lastestDating(need(r, "doctorId")); break;
		case "patientVip/getPatientHealthHistory": post(post, false); auth(r); out = histories.get(key(need(r, "patientId"))); break;
		case "patientVip/doctorUpdatePHH": post(post, true); auth(r); out = updateHistory(body(r, PatientHealthHistory.class)); break;
		case "patientVip/getPills": post(post, false); auth(r); out = getPills(need(r, "idCardNo")); break;
		case "patientVip/createPill": post(post, true); auth(r); out = createPill(body(r, Pill.class)); break;
		case "patientVip/listPHHFileBrief": post(post, false); auth(r); out = listFiles(need(r, "idCardNo")); break;
		case "patientVip/getPHHFile": post(post, false); auth(r); out = file(lng(r, "id", null)); break;
		case "ecgData/getECGDataByIdCard": post(post, false); auth(r); out = ecgList(r); break;
		case "ecgData/getLastestECGDataByIdCard": post(post, false); auth(r); out = ecgLatest(r); break;
		case "ecgData/getECGData": post(post, false); auth(r); out = ecg(lng(r, "id", null)); break;
		case "patient/queryBloodPressure": post(post, false); auth(r); out = queryPressure(r); break;
		case "patient/queryBloodSugar": post(post, false); auth(r); out = querySugar(r); break;
		case "registeredUser/getRegisteredUser": post(post, false); auth(r); out = patients.get(key(need(r, "idCardNo"))); break;
		default:
			throw new HttpError(404, "no such call: /" + name);
		}
		return GSON.toJson(out);
	}

	private static void post(boolean isPost, boolean wantPost) {
		if (isPost != wantPost) {
			throw new HttpError(405, wantPost ? "POST only" : "GET only");
		}
	}

	// ---------------------------------------------------------------- tokens and SMS

	private Session auth(Req r) {
		return auth(r, DOCTOR);
	}

	/** The session of the bearer token; 401 when missing, unknown, expired or of another client. */
	private Session auth(Req r, String... clients) {
		String header = r.authorization == null ? "" : r.authorization.trim();
		if (!header.regionMatches(true, 0, "Bearer ", 0, 7)) {
			throw new HttpError(401, "missing bearer token");
		}
		Session s = tokens.get(header.substring(7).trim());
		if (s == null || s.expires < System.currentTimeMillis()) {
			throw new HttpError(401, "unknown or expired token");
		}
		for (String c : clients) {
			if (c.equals(s.client)) {
				return s;
			}
		}
		throw new HttpError(401, "token of client " + s.client + " not allowed here");
	}

	private AuthToken authorize(Req r) {
		String client = str(r, "client_id");
		String user = str(r, "username");
		String password = str(r, "password");
		if (!"client_credentials".equals(str(r, "grant_type")) || user == null || password == null) {
			throw new HttpError(401, "credentials refused");
		}
		if (DOCTOR.equals(client)) {
			user = key(user);
			String md5 = passwords.get(user);
			if (!doctors.containsKey(user) || md5 == null || !md5.equalsIgnoreCase(password)) {
				throw new HttpError(401, "wrong ID card number or password");
			}
		} else if (REGISTER.equals(client)) {
			SmsCode c = codes.get(password);
			if (c == null || !c.verified || !c.phone.equals(user)) {
				throw new HttpError(401, "SMS code not verified for this phone");
			}
		} else {
			throw new HttpError(401, "unknown client " + client);
		}
		Session s = new Session();
		s.client = client;
		s.user = user;
		s.expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000L;
		AuthToken t = new AuthToken();
		t.setAccess_token(randomHex(16));
		t.setRefresh_token(randomHex(16));
		t.setExpires_in(TOKEN_SECONDS);
		tokens.put(t.getAccess_token(), s);
		return t;
	}

	/** Sends a new code to phone through the outbox; answers its verifyId. */
	private ResultPassHelper sendCode(String phone) {
		SmsCode c = new SmsCode();
		c.phone = phone;
		c.code = String.format("%06d", random.nextInt(1000000));
		String verifyId = randomHex(8);
		codes.put(verifyId, c);
		outbox.add(new String[] { phone, c.code });
		System.out.println("[stub SMS] to " + phone + ": " + c.code);
		return rph("Result", verifyId);
	}

	private ResultPassHelper registerVerify(Req r) {
		String phone = str(r, "phone");
		if (!isPhone(phone)) {
			return rph(ERROR, "手机号码无效");
		}
		if (doctorByPhone(phone) != null) {
			return rph(ERROR, "该手机号已注册过，请更换手机号码注册");
		}
		return sendCode(phone);
	}

	private ResultPassHelper changePasswordVerify(Req r) {
		String phone = str(r, "phone");
		if (!isPhone(phone)) {
			return rph(ERROR, "手机号码无效");
		}
		return sendCode(phone);
	}

	private ResultPassHelper verifyCode(Req r) {
		SmsCode c = codes.get(need(r, "verifyId"));
		String code = str(r, "code");
		if (c == null || code == null || !c.code.equals(code.trim())) {
			return rph(ERROR, "verify_failed");
		}
		c.verified = true;
		return rph("Result", "verify_passed");
	}

	private ResultPassHelper changePassword(Req r) {
		String verifyId = str(r, "verifyId");
		String phone = str(r, "phone");
		SmsCode c = verifyId == null ? null : codes.get(verifyId);
		if (c == null || !c.verified) {
			return rph(ERROR, "验证码错误");
		}
		if (!c.phone.equals(phone)) {
			return rph(ERROR, "参数错误:1.");
		}
		Doctor d = doctors.get(key(str(r, "idCardNo")));
		if (d == null) {
			return rph(ERROR, "找不到对应的医生");
		}
		if (!phone.equals(d.getCellPhone())) {
			return rph(ERROR, "医生手机号不对");
		}
		String password = str(r, "password");
		if (password == null) {
			return rph(ERROR, "参数错误:2.");
		}
		passwords.put(d.getIdCardNo(), password.toLowerCase());
		codes.remove(verifyId);
		return rph(SUCCESS, SUCCESS);
	}

	// ---------------------------------------------------------------- token free

	private AppVersion getNewVersion(Req r) {
		AppType type = enumValue(AppType.class, need(r, "appType"));
		int code = lng(r, "versionCode", 0L).intValue();
		AppVersion best = null;
		for (AppVersion v : versions) {
			if (v.getAppType() == type && v.getVersionCode() != null && v.getVersionCode() > code
					&& (best == null || v.getVersionCode() > best.getVersionCode())) {
				best = v;
			}
		}
		return best;
	}

	private Raw downloadApp(Req r) {
		AppType type = enumValue(AppType.class, need(r, "appType"));
		Long code = lng(r, "versionCode", null);
		AppVersion found = null;
		for (AppVersion v : versions) {
			if (v.getAppType() == type && (code == null ? found == null || v.getVersionCode() > found.getVersionCode()
					: code.intValue() == v.getVersionCode())) {
				found = v;
			}
		}
		byte[] data = found == null ? null : apks.get(type.name() + "/" + found.getVersionCode());
		if (data == null) {
			throw new HttpError(404, "no package for " + type + " " + code);
		}
		return new Raw("application/vnd.android.package-archive", data);
	}

	private List<Addr> queryAddr(Req r) {
		String code = str(r, "code");
		String name = str(r, "name");
		List<Addr> out = new ArrayList<Addr>();
		for (Addr a : addrs) {
			if ((code == null ? "0" : code).equals(a.getParentCode()) && contains(a.getName(), name)) {
				out.add(a);
			}
		}
		return page(out, lng(r, "page", null), lng(r, "size", null));
	}

	private List<Hospital> queryHospital(Req r) {
		String name = str(r, "name");
		String province = str(r, "province");
		String city = str(r, "city");
		List<Hospital> out = new ArrayList<Hospital>();
		for (Hospital h : hospitals) {
			if (contains(h.getName(), name)
					&& (province == null || place(h.getProvince(), province) || place(h.getCity(), province))
					&& (city == null || place(h.getCity(), city))) {
				out.add(h);
			}
		}
		return page(out, lng(r, "page", 0L), lng(r, "size", null));
	}

	/** "北京" and "北京市" name the same place. */
	private static boolean place(String stored, String asked) {
		return stored != null && stored.length() > 0 && (stored.startsWith(asked) || asked.startsWith(stored));
	}

	// ---------------------------------------------------------------- doctors

	private Doctor updateDoctor(Session s, Doctor in) {
		Doctor d = in.getIdCardNo() != null ? doctors.get(key(in.getIdCardNo())) : null;
		if (d == null && in.getId() != null) {
			for (Doctor x : doctors.values()) {
				if (in.getId().equals(x.getId())) {
					d = x;
				}
			}
		}
		if (d == null) {
			return null;
		}
		if (!d.getIdCardNo().equals(s.user)) {
			throw new HttpError(403, "a doctor may only change his own record");
		}
		if (in.getName() != null) d.setName(in.getName());
		if (in.getGender() != null) d.setGender(in.getGender());
		if (in.getDateOfBirth() != null) d.setDateOfBirth(in.getDateOfBirth());
		if (in.getCellPhone() != null) d.setCellPhone(in.getCellPhone());
		if (in.getTitle() != null) d.setTitle(in.getTitle());
		if (in.getFields() != null) d.setFields(in.getFields());
		if (in.getBiography() != null) d.setBiography(in.getBiography());
		return d;
	}

	/**
	 * A doctor's application to this app: makes the Doctor record (no password yet: the doctor sets
	 * it through the change-password call), his HeartDoctor record (registering here is registering
	 * as a heart doctor) and, when no hospitalId is sent, the Hospital.
	 */
	private ResultPassHelper register(Session s, HeartDoctorHelper h) {
		if (h.getCellPhone() == null || !h.getCellPhone().equals(s.user)) {
			return rph(ERROR, "手机号与验证的手机号不一致");
		}
		if (blank(h.getName())) {
			return rph(ERROR, "姓名不能为空");
		}
		if (!IDCardValidator.isValidateIDCard(h.getIdCardNo())) {
			return rph(ERROR, "身份证号有误");
		}
		String idCardNo = key(h.getIdCardNo());
		if (doctors.containsKey(idCardNo)) {
			return rph(ERROR, "身份证号已被使用");
		}
		if (doctorByPhone(h.getCellPhone()) != null) {
			return rph(ERROR, "该手机号已注册过，请更换手机号码注册");
		}
		Hospital hospital = null;
		if (h.getHospitalId() != null) {
			hospital = hospital(h.getHospitalId());
			if (hospital == null) {
				return rph(ERROR, "找不到医疗机构");
			}
		} else {
			if (blank(h.getHospital())) {
				return rph(ERROR, "医疗机构名称不能为空");
			}
			hospital = new Hospital();
			hospital.setId(nextId());
			hospital.setName(h.getHospital());
			hospital.setSerial(h.getSerial());
			hospital.setProvince(h.getProvince());
			hospital.setCity(h.getCity());
			hospitals.add(hospital);
		}
		Doctor d = new Doctor();
		d.setId(nextId());
		d.setIdCardNo(idCardNo);
		d.setName(h.getName());
		d.setCellPhone(h.getCellPhone());
		d.setGender((idCardNo.charAt(16) - '0') % 2 == 1 ? Gender.male : Gender.female);
		Calendar birth = Calendar.getInstance();
		birth.clear();
		birth.set(Integer.parseInt(idCardNo.substring(6, 10)), Integer.parseInt(idCardNo.substring(10, 12)) - 1,
				Integer.parseInt(idCardNo.substring(12, 14)));
		d.setDateOfBirth(birth.getTime());
		d.setEasemobUserName("d" + idCardNo.toLowerCase());
		d.setEasemobPassword(randomHex(4));
		doctors.put(idCardNo, d);
		HeartDoctor hd = new HeartDoctor();
		hd.setId(nextId());
		hd.setDoctorId(d.getId());
		heartDoctors.add(hd);
		return rph(SUCCESS, String.valueOf(hospital.getId()));
	}

	private ResultPassHelper updatePhoto(HospitalPhoto p) {
		if (p.getHospitalId() == null || hospital(p.getHospitalId()) == null) {
			return rph(ERROR, "找不到医疗机构");
		}
		if (p.getPhoto() == null || p.getPhoto().length == 0) {
			return rph(ERROR, "照片为空");
		}
		hospitalPhotos.put(p.getHospitalId(), p.getPhoto());
		return rph(SUCCESS, String.valueOf(p.getHospitalId()));
	}

	private HeartDoctor heartDoctor(Long doctorId) {
		for (HeartDoctor h : heartDoctors) {
			if (h.getDoctorId() != null && h.getDoctorId().equals(doctorId)) {
				return h;
			}
		}
		return null;
	}

	private ResultPassHelper doctorCreatePill(DoctorPill p) {
		if (blank(p.getDoctorId()) || blank(p.getPatientId()) || blank(p.getName())) {
			return rph(ERROR, "医生、患者和药名不能为空");
		}
		p.setDoctorId(key(p.getDoctorId()));
		p.setPatientId(key(p.getPatientId()));
		if (p.getCreateTime() == null) {
			p.setCreateTime(new Date());
		}
		long id = nextId();
		doctorPills.put(id, p);
		return rph(SUCCESS, String.valueOf(id));
	}

	private List<DoctorPill> queryDoctorPill(Req r) {
		String patientId = key(str(r, "patientId"));
		String doctorId = key(str(r, "doctorId"));
		String name = str(r, "name");
		List<DoctorPill> out = new ArrayList<DoctorPill>();
		for (DoctorPill p : doctorPills.values()) {
			if (same(patientId, p.getPatientId()) && same(doctorId, p.getDoctorId()) && contains(p.getName(), name)) {
				out.add(p);
			}
		}
		Collections.sort(out);
		return out;
	}

	// ---------------------------------------------------------------- groups

	private List<HeartChatGroup> queryGroups(Req r) {
		String groupId = str(r, "groupId");
		String userId = key(str(r, "userId"));
		String doctorId = key(str(r, "doctorId"));
		Long seating = lng(r, "seatingId", null);
		Long pacId = lng(r, "pacId", null);
		String userEase = str(r, "userEase");
		String docEase = str(r, "docEase");
		String seatEase = str(r, "seatingEase");
		Long from = lng(r, "startFrom", null);
		Long to = lng(r, "startTo", null);
		List<HeartChatGroup> out = new ArrayList<HeartChatGroup>();
		for (HeartChatGroup g : groups) {
			long start = g.getStartTime() == null ? 0 : g.getStartTime().getTime();
			if (same(groupId, g.getGroupId()) && same(userId, g.getUserId()) && same(doctorId, g.getDoctorId())
					&& same(seating, g.getSeatingId()) && same(pacId, g.getPacId()) && same(userEase, g.getUserEase())
					&& same(docEase, g.getDocEase()) && same(seatEase, g.getSeatingEase())
					&& (from == null || start >= from) && (to == null || start <= to)) {
				out.add(g);
			}
		}
		return page(out, lng(r, "page", null), lng(r, "size", null));
	}

	private HeartChatGroup group(String groupId) {
		for (HeartChatGroup g : groups) {
			if (groupId.equals(g.getGroupId())) {
				return g;
			}
		}
		return null;
	}

	/**
	 * A doctor adds a patient: the patient's RegisteredUser (kept when it exists), the patient's
	 * health history from the form, and a new chat group of doctor, patient and the seating.
	 */
	private ResultPassHelper doctorCreateUser(Session s, ScannedUser u) {
		Doctor d = doctors.get(s.user);
		if (d == null || !s.user.equals(key(u.getDoctorId()))) {
			return rph(ERROR, "医生信息不符");
		}
		if (blank(u.getName())) {
			return rph(ERROR, "患者姓名不能为空");
		}
		if (!IDCardValidator.isValidateIDCard(u.getIdCardNo())) {
			return rph(ERROR, "患者身份证号有误");
		}
		if (!isPhone(u.getPhone())) {
			return rph(ERROR, "患者手机号码有误");
		}
		String patientId = key(u.getIdCardNo());
		String userEase = "u" + patientId.toLowerCase();
		for (HeartChatGroup g : groups) {
			if (patientId.equals(g.getUserId())) {
				if (s.user.equals(g.getDoctorId())) {
					return rph(ERROR, "该患者已在您的患者列表中");
				}
				userEase = g.getUserEase();
			}
		}
		RegisteredUser user = patients.get(patientId);
		if (user == null) {
			user = new RegisteredUser();
			user.setIdCardNo(patientId);
			user.setCellPhone(u.getPhone());
			patients.put(patientId, user);
		}
		PatientHealthHistory h = new PatientHealthHistory();
		h.setPatientId(patientId);
		h.setHistory(u.getMedicalHistory());
		h.setChronicName(u.getChronicName());
		h.setSurgery(u.getSurgeryHistory());
		h.setOtherSurgery(u.getOtherSurgery());
		h.setFamilyHistory(u.getFamilyHistory());
		h.setOtherFH(u.getOtherFH());
		h.setBph(u.getHighBloodPressure() == null ? 0 : u.getHighBloodPressure());
		h.setBpl(u.getLowBloodPressure() == null ? 0 : u.getLowBloodPressure());
		h.setBs(u.getBloodSugar());
		histories.put(patientId, h);
		u.setIdCardNo(patientId);

		JsonObject desc = new JsonObject();
		desc.addProperty("doctorName", d.getName());
		desc.addProperty("patientName", u.getName());
		HeartChatGroup g = new HeartChatGroup();
		g.setId(nextId());
		String groupId;
		do {
			groupId = String.valueOf(146000000000000L + nextId());
		} while (group(groupId) != null);
		g.setGroupId(groupId);
		g.setGroupName(u.getName());
		g.setGroupDesc(desc.toString());
		g.setDoctorId(d.getIdCardNo());
		g.setDocEase(d.getEasemobUserName());
		g.setUserId(patientId);
		g.setUserEase(userEase);
		g.setSeatingId(seatingId);
		g.setSeatingEase(seatingEase);
		Date now = new Date();
		g.setStartTime(now);
		g.setSorTime(now.getTime());
		groups.add(g);
		return rph(SUCCESS, groupId);
	}

	private ResultPassHelper setDocNote(Session s, ResultPassHelper note) {
		String patientId = key(note.getName());
		for (HeartChatGroup g : groups) {
			if (s.user.equals(g.getDoctorId()) && patientId != null && patientId.equals(g.getUserId())) {
				g.setDocNote(note.getValue());
				return rph(SUCCESS, g.getGroupId());
			}
		}
		return rph(ERROR, "找不到该患者");
	}

	// ---------------------------------------------------------------- packages

	private ResultPassHelper createPackage(Session s, DoctorPackagePassHelper helper) {
		DoctorPackage pac = helper.getPac();
		if (pac == null || blank(pac.getName())) {
			return rph(ERROR, "套餐名称不能为空");
		}
		if (pac.getDoctorId() == null) {
			pac.setDoctorId(s.user);
		}
		if (!s.user.equals(key(pac.getDoctorId()))) {
			return rph(ERROR, "只能编辑自己的套餐");
		}
		pac.setDoctorId(s.user);
		if (pac.getId() != null) {
			DoctorPackagePassHelper old = packages.get(pac.getId());
			if (old == null || !s.user.equals(old.getPac().getDoctorId())) {
				return rph(ERROR, "找不到套餐");
			}
		} else {
			pac.setId(nextId());
		}
		if (pac.getStatus() == null) {
			pac.setStatus(DoctorPackageStatus.edit);
		}
		if (helper.getItems() == null) {
			helper.setItems(new ArrayList<DoctorPacItem>());
		}
		for (DoctorPacItem item : helper.getItems()) {
			if (item.getId() == null) {
				item.setId(nextId());
			}
		}
		packages.put(pac.getId(), helper);
		return rph(SUCCESS, String.valueOf(pac.getId()));
	}

	private List<DoctorPackagePassHelper> queryPackages(Req r) {
		String doctorId = key(need(r, "doctorId"));
		String status = str(r, "status");
		DoctorPackageStatus st = status == null ? null : enumValue(DoctorPackageStatus.class, status);
		String name = str(r, "name");
		List<DoctorPackagePassHelper> out = new ArrayList<DoctorPackagePassHelper>();
		for (DoctorPackagePassHelper p : packages.values()) {
			if (doctorId.equals(p.getPac().getDoctorId()) && (st == null || st == p.getPac().getStatus())
					&& contains(p.getPac().getName(), name)) {
				out.add(p);
			}
		}
		return page(out, lng(r, "page", 0L), lng(r, "size", null));
	}

	// ---------------------------------------------------------------- patient vip

	private ResultPassHelper createDating(ReExamDating d) {
		if (blank(d.getDoctorId()) || blank(d.getPatientId()) || d.getDateTime() == null) {
			return rph(ERROR, "医生、患者和预约时间不能为空");
		}
		// a minute's grace for the time the request took
		if (d.getDateTime().getTime() < System.currentTimeMillis() - 60000L) {
			return rph(ERROR, "复诊预约时间应大于当前时间");
		}
		d.setDoctorId(key(d.getDoctorId()));
		d.setPatientId(key(d.getPatientId()));
		long id = nextId();
		datings.put(id, d);
		return rph(SUCCESS, String.valueOf(id));
	}

	private List<ReExamDating> getDating(Req r) {
		String patientId = key(need(r, "patientId"));
		boolean all = "true".equalsIgnoreCase(str(r, "all"));
		long now = System.currentTimeMillis();
		List<ReExamDating> out = new ArrayList<ReExamDating>();
		for (ReExamDating d : datings.values()) {
			if (patientId.equals(d.getPatientId()) && (all || d.getDateTime().getTime() >= now)) {
				out.add(d);
			}
		}
		Collections.sort(out, SOONEST);
		return out;
	}

	private List<ReExamDating> lastestDating(String doctorId) {
		doctorId = key(doctorId);
		long now = System.currentTimeMillis();
		Map<String, ReExamDating> next = new LinkedHashMap<String, ReExamDating>();
		for (ReExamDating d : datings.values()) {
			if (doctorId.equals(d.getDoctorId()) && d.getDateTime().getTime() >= now) {
				ReExamDating old = next.get(d.getPatientId());
				if (old == null || d.getDateTime().before(old.getDateTime())) {
					next.put(d.getPatientId(), d);
				}
			}
		}
		List<ReExamDating> out = new ArrayList<ReExamDating>(next.values());
		Collections.sort(out, SOONEST);
		return out;
	}

	private static final Comparator<ReExamDating> SOONEST = new Comparator<ReExamDating>() {
		public int compare(ReExamDating a, ReExamDating b) {
			return a.getDateTime().compareTo(b.getDateTime());
		}
	};

	private ResultPassHelper updateHistory(PatientHealthHistory h) {
		if (blank(h.getPatientId())) {
			return rph(ERROR, "患者身份证号不能为空");
		}
		h.setPatientId(key(h.getPatientId()));
		histories.put(h.getPatientId(), h);
		return rph(SUCCESS, h.getPatientId());
	}

	private List<Pill> getPills(String idCardNo) {
		idCardNo = key(idCardNo);
		List<Pill> out = new ArrayList<Pill>();
		for (Pill p : pills.values()) {
			if (idCardNo.equals(p.getPatientId())) {
				out.add(p);
			}
		}
		return out;
	}

	private ResultPassHelper createPill(Pill p) {
		if (blank(p.getPatientId()) || blank(p.getName())) {
			return rph(ERROR, "患者和药名不能为空");
		}
		p.setPatientId(key(p.getPatientId()));
		if (p.getId() == null) {
			p.setId(nextId());
		} else if (!pills.containsKey(p.getId())) {
			return rph(ERROR, "找不到该用药提醒");
		}
		pills.put(p.getId(), p);
		return rph(SUCCESS, String.valueOf(p.getId()));
	}

	private List<PHHFile> listFiles(String idCardNo) {
		idCardNo = key(idCardNo);
		List<PHHFile> out = new ArrayList<PHHFile>();
		for (PHHFile f : files) {
			if (idCardNo.equals(f.getIdCardNo())) {
				PHHFile brief = new PHHFile();
				brief.setId(f.getId());
				brief.setIdCardNo(f.getIdCardNo());
				brief.setFileName(f.getFileName());
				brief.setCreateTime(f.getCreateTime());
				out.add(brief);
			}
		}
		Collections.sort(out, new Comparator<PHHFile>() {
			public int compare(PHHFile a, PHHFile b) {
				return time(b.getCreateTime()).compareTo(time(a.getCreateTime()));
			}
		});
		return out;
	}

	private PHHFile file(Long id) {
		for (PHHFile f : files) {
			if (f.getId().equals(id)) {
				return f;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- readings

	/** The patient's ECG records within [start, end] (negative = open), newest first. */
	private List<ECGData> ecgIn(Req r) {
		String idCardNo = key(need(r, "idCardNo"));
		long start = lng(r, "start", -1L);
		long end = lng(r, "end", -1L);
		List<ECGData> out = new ArrayList<ECGData>();
		for (ECGData e : ecgs) {
			if (idCardNo.equals(e.getIdCardNo()) && within(e.getTime(), start, end)) {
				out.add(e);
			}
		}
		Collections.sort(out, new Comparator<ECGData>() {
			public int compare(ECGData a, ECGData b) {
				return time(b.getTime()).compareTo(time(a.getTime()));
			}
		});
		return out;
	}

	private List<ECGDataPassHelper> ecgList(Req r) {
		List<ECGDataPassHelper> out = new ArrayList<ECGDataPassHelper>();
		for (ECGData e : ecgIn(r)) {
			ECGDataPassHelper h = new ECGDataPassHelper();
			h.setId(e.getId());
			h.setTime(e.getTime());
			h.setHeartRate(e.getHeartRate());
			h.setAutoDiagnosisResult(e.getAutoDiagnosisResult());
			h.setManulDiagnosisResult(e.getManulDiagnosisResult());
			out.add(h);
		}
		return page(out, lng(r, "page", -1L), lng(r, "size", -1L));
	}

	private ECGData ecgLatest(Req r) {
		List<ECGData> all = ecgIn(r);
		return all.isEmpty() ? null : all.get(0);
	}

	private ECGData ecg(Long id) {
		for (ECGData e : ecgs) {
			if (e.getId().equals(id)) {
				return e;
			}
		}
		return null;
	}

	private List<BloodPressure> queryPressure(Req r) {
		String idCardNo = key(need(r, "idCardNo"));
		List<BloodPressure> out = new ArrayList<BloodPressure>();
		for (BloodPressure b : pressures) {
			if (idCardNo.equals(b.getIdCardNo()) && within(b.getTestTime(), lng(r, "start", -1L), lng(r, "end", -1L))
					&& within(b.getTestTime(), lng(r, "createStart", -1L), lng(r, "createEnd", -1L))) {
				out.add(b);
			}
		}
		Collections.sort(out, new Comparator<BloodPressure>() {
			public int compare(BloodPressure a, BloodPressure b) {
				return time(a.getTestTime()).compareTo(time(b.getTestTime()));
			}
		});
		return page(out, lng(r, "page", null), lng(r, "size", null));
	}

	private List<BloodSugar> querySugar(Req r) {
		String idCardNo = key(need(r, "idCardNo"));
		String type = str(r, "type");
		BloodSugarType t = type == null ? null : enumValue(BloodSugarType.class, type);
		List<BloodSugar> out = new ArrayList<BloodSugar>();
		for (BloodSugar b : sugars) {
			if (idCardNo.equals(b.getIdCardNo()) && (t == null || t == b.getType())
					&& within(b.getCreateTime(), lng(r, "start", -1L), lng(r, "end", -1L))
					&& within(b.getCreateTime(), lng(r, "createStart", -1L), lng(r, "createEnd", -1L))) {
				out.add(b);
			}
		}
		Collections.sort(out, new Comparator<BloodSugar>() {
			public int compare(BloodSugar a, BloodSugar b) {
				return time(a.getCreateTime()).compareTo(time(b.getCreateTime()));
			}
		});
		return page(out, lng(r, "page", null), lng(r, "size", null));
	}

	// ---------------------------------------------------------------- seed

	/** Loads the seed file (format: see StubServer). */
	synchronized void loadSeed(File file) throws IOException {
		Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
		JsonObject s;
		try {
			s = JsonParser.parseReader(in).getAsJsonObject();
		} finally {
			in.close();
		}
		seq = Math.max(seq, maxId(s) + 1);
		for (JsonObject o : list(s, "doctors")) {
			Doctor d = GSON.fromJson(o, Doctor.class);
			d.setIdCardNo(key(d.getIdCardNo()));
			if (d.getId() == null) {
				d.setId(nextId());
			}
			doctors.put(d.getIdCardNo(), d);
			if (o.has("password")) {
				passwords.put(d.getIdCardNo(), o.get("password").getAsString().toLowerCase());
			}
		}
		for (JsonObject o : list(s, "heartDoctors")) {
			HeartDoctor h = GSON.fromJson(o, HeartDoctor.class);
			if (h.getId() == null) {
				h.setId(nextId());
			}
			heartDoctors.add(h);
		}
		for (JsonObject o : list(s, "hospitals")) {
			Hospital h = GSON.fromJson(o, Hospital.class);
			if (h.getId() == null) {
				h.setId(nextId());
			}
			hospitals.add(h);
		}
		for (JsonObject o : list(s, "addrs")) {
			addrs.add(GSON.fromJson(o, Addr.class));
		}
		if (s.has("seating")) {
			JsonObject o = s.getAsJsonObject("seating");
			seatingId = o.has("seatingId") ? o.get("seatingId").getAsLong() : null;
			seatingEase = o.has("seatingEase") ? o.get("seatingEase").getAsString() : null;
		}
		for (JsonObject o : list(s, "patients")) {
			RegisteredUser u = GSON.fromJson(o, RegisteredUser.class);
			u.setIdCardNo(key(u.getIdCardNo()));
			patients.put(u.getIdCardNo(), u);
		}
		for (JsonObject o : list(s, "groups")) {
			HeartChatGroup g = GSON.fromJson(when(o, "startTime"), HeartChatGroup.class);
			g.setDoctorId(key(g.getDoctorId()));
			g.setUserId(key(g.getUserId()));
			if (g.getId() == null) {
				g.setId(nextId());
			}
			if (g.getSorTime() == null && g.getStartTime() != null) {
				g.setSorTime(g.getStartTime().getTime());
			}
			groups.add(g);
		}
		for (JsonObject o : list(s, "packages")) {
			DoctorPackagePassHelper p = GSON.fromJson(o, DoctorPackagePassHelper.class);
			p.getPac().setDoctorId(key(p.getPac().getDoctorId()));
			if (p.getPac().getId() == null) {
				p.getPac().setId(nextId());
			}
			if (p.getItems() == null) {
				p.setItems(new ArrayList<DoctorPacItem>());
			}
			for (DoctorPacItem item : p.getItems()) {
				if (item.getId() == null) {
					item.setId(nextId());
				}
			}
			packages.put(p.getPac().getId(), p);
		}
		for (JsonObject o : list(s, "healthHistories")) {
			PatientHealthHistory h = GSON.fromJson(o, PatientHealthHistory.class);
			h.setPatientId(key(h.getPatientId()));
			histories.put(h.getPatientId(), h);
		}
		for (JsonObject o : list(s, "pills")) {
			Pill p = GSON.fromJson(o, Pill.class);
			p.setPatientId(key(p.getPatientId()));
			if (p.getId() == null) {
				p.setId(nextId());
			}
			pills.put(p.getId(), p);
		}
		for (JsonObject o : list(s, "doctorPills")) {
			DoctorPill p = GSON.fromJson(when(o, "createTime"), DoctorPill.class);
			p.setDoctorId(key(p.getDoctorId()));
			p.setPatientId(key(p.getPatientId()));
			doctorPills.put(nextId(), p);
		}
		for (JsonObject o : list(s, "datings")) {
			ReExamDating d = GSON.fromJson(when(o, "dateTime"), ReExamDating.class);
			d.setDoctorId(key(d.getDoctorId()));
			d.setPatientId(key(d.getPatientId()));
			datings.put(nextId(), d);
		}
		for (JsonObject o : list(s, "ecg")) {
			ecgs.add(ecgFromSeed(o));
		}
		for (JsonObject o : list(s, "bloodPressures")) {
			BloodPressure b = GSON.fromJson(when(o, "testTime"), BloodPressure.class);
			b.setIdCardNo(key(b.getIdCardNo()));
			pressures.add(b);
		}
		for (JsonObject o : list(s, "bloodSugars")) {
			BloodSugar b = GSON.fromJson(when(o, "createTime"), BloodSugar.class);
			b.setIdCardNo(key(b.getIdCardNo()));
			sugars.add(b);
		}
		for (JsonObject o : list(s, "phhFiles")) {
			JsonElement data = o.remove("data");
			PHHFile f = GSON.fromJson(when(o, "createTime"), PHHFile.class);
			f.setIdCardNo(key(f.getIdCardNo()));
			if (f.getId() == null) {
				f.setId(nextId());
			}
			f.setData(data == null ? null : base64(data.getAsString()));
			files.add(f);
		}
		for (JsonObject o : list(s, "appVersions")) {
			JsonElement data = o.remove("file");
			AppVersion v = GSON.fromJson(o, AppVersion.class);
			if (v.getUrl() == null) {
				v.setUrl(url + "/tokenFree/downloadApp?appType=" + v.getAppType().name() + "&versionCode="
						+ v.getVersionCode());
			}
			versions.add(v);
			if (data != null) {
				apks.put(v.getAppType().name() + "/" + v.getVersionCode(), base64(data.getAsString()));
			}
		}
	}

	private static final String[] LEADS = { "I", "II", "III", "aVR", "aVL", "aVF", "V1", "V2", "V3", "V4", "V5", "V6" };

	/** ECGData from a seed entry: leads as int arrays at 500 Hz, packed as the app reads them. */
	private ECGData ecgFromSeed(JsonObject o) {
		JsonObject leads = o.has("leads") ? o.remove("leads").getAsJsonObject() : new JsonObject();
		int repeat = o.has("repeat") ? o.remove("repeat").getAsInt() : 1;
		ECGData e = GSON.fromJson(when(o, "time"), ECGData.class);
		e.setIdCardNo(key(e.getIdCardNo()));
		if (e.getId() == null) {
			e.setId(nextId());
		}
		Map<String, int[]> v = new HashMap<String, int[]>();
		for (String lead : LEADS) {
			if (leads.has(lead)) {
				JsonArray a = leads.getAsJsonArray(lead);
				int[] x = new int[a.size() * repeat];
				for (int i = 0; i < x.length; i++) {
					x[i] = a.get(i % a.size()).getAsInt();
				}
				v.put(lead, x);
			}
		}
		int[] one = v.get("I");
		int[] two = v.get("II");
		if (one != null && two != null && one.length == two.length) {
			// Einthoven and Goldberger: the other limb leads follow from I and II
			int n = one.length;
			int[] iii = new int[n], avr = new int[n], avl = new int[n], avf = new int[n];
			for (int i = 0; i < n; i++) {
				iii[i] = two[i] - one[i];
				avr[i] = -(one[i] + two[i]) / 2;
				avl[i] = one[i] - two[i] / 2;
				avf[i] = two[i] - one[i] / 2;
			}
			putIfAbsent(v, "III", iii);
			putIfAbsent(v, "aVR", avr);
			putIfAbsent(v, "aVL", avl);
			putIfAbsent(v, "aVF", avf);
		}
		e.setvI(pack(v.get("I")));
		e.setvII(pack(v.get("II")));
		e.setvIII(pack(v.get("III")));
		e.setaVr(pack(v.get("aVR")));
		e.setaVl(pack(v.get("aVL")));
		e.setaVf(pack(v.get("aVF")));
		e.setV1(pack(v.get("V1")));
		e.setV2(pack(v.get("V2")));
		e.setV3(pack(v.get("V3")));
		e.setV4(pack(v.get("V4")));
		e.setV5(pack(v.get("V5")));
		e.setV6(pack(v.get("V6")));
		return e;
	}

	private static void putIfAbsent(Map<String, int[]> m, String k, int[] v) {
		if (!m.containsKey(k)) {
			m.put(k, v);
		}
	}

	/** Samples as gzip of little-endian 16-bit values (read back by ZipUtil.unGZip + DataUtil.toShortArray). */
	static byte[] pack(int[] samples) {
		if (samples == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(bytes);
			for (int x : samples) {
				int v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, x));
				gz.write(v & 0xff);
				gz.write((v >> 8) & 0xff);
			}
			gz.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** "daysAgo" (negative: days ahead) and "at" ("HH:mm", default 09:00) give the entry's time field. */
	private static JsonObject when(JsonObject o, String field) {
		if (o.has("daysAgo")) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, -o.remove("daysAgo").getAsInt());
			String at = o.has("at") ? o.remove("at").getAsString() : "09:00";
			String[] hm = at.split(":");
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0].trim()));
			c.set(Calendar.MINUTE, Integer.parseInt(hm[1].trim()));
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			o.addProperty(field, new SimpleDateFormat(DATE_FORMAT).format(c.getTime()));
		}
		return o;
	}

	private static List<JsonObject> list(JsonObject s, String name) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		if (s.has(name)) {
			for (JsonElement e : s.getAsJsonArray(name)) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	/** The largest number under any "id" key, so that new ids never meet seeded ones. */
	private static long maxId(JsonElement e) {
		long max = 0;
		if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				max = Math.max(max, maxId(x));
			}
		} else if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
				if (x.getKey().equals("id") && x.getValue().isJsonPrimitive() && x.getValue().getAsJsonPrimitive().isNumber()) {
					max = Math.max(max, x.getValue().getAsLong());
				} else {
					max = Math.max(max, maxId(x.getValue()));
				}
			}
		}
		return max;
	}

	private static byte[] base64(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}

	// ---------------------------------------------------------------- helpers

	private long nextId() {
		return seq++;
	}

	private String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	private Doctor doctorByPhone(String phone) {
		for (Doctor d : doctors.values()) {
			if (phone.equals(d.getCellPhone())) {
				return d;
			}
		}
		return null;
	}

	private Hospital hospital(Long id) {
		for (Hospital h : hospitals) {
			if (h.getId().equals(id)) {
				return h;
			}
		}
		return null;
	}

	private static ResultPassHelper rph(String name, String value) {
		ResultPassHelper r = new ResultPassHelper();
		r.setName(name);
		r.setValue(value);
		return r;
	}

	/** ID card numbers compare upper-cased (a trailing x is X). */
	private static String key(String idCardNo) {
		return idCardNo == null || idCardNo.trim().length() == 0 ? null : idCardNo.trim().toUpperCase();
	}

	private static boolean isPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	private static boolean blank(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static boolean contains(String value, String part) {
		return part == null || (value != null && value.contains(part));
	}

	/** A filter that was not given matches everything. */
	private static boolean same(Object asked, Object value) {
		return asked == null || asked.equals(value);
	}

	private static Long time(Date d) {
		return d == null ? 0L : d.getTime();
	}

	private static boolean within(Date d, long start, long end) {
		long t = time(d);
		return (start < 0 || t >= start) && (end < 0 || t <= end);
	}

	/** Page (from 0) of the list when both page and size are given and not negative, else all of it. */
	private static <T> List<T> page(List<T> all, Long page, Long size) {
		if (page == null || size == null || page < 0 || size <= 0) {
			return all;
		}
		long from = page * size;
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
	}

	/** A parameter, null when absent or empty. */
	private static String str(Req r, String name) {
		String v = r.params.get(name);
		return v == null || v.length() == 0 ? null : v;
	}

	private static String need(Req r, String name) {
		String v = str(r, name);
		if (v == null) {
			throw new HttpError(400, "missing parameter " + name);
		}
		return v;
	}

	private static Long lng(Req r, String name, Long absent) {
		String v = str(r, name);
		if (v == null) {
			return absent;
		}
		try {
			return Long.valueOf(v.trim());
		} catch (NumberFormatException e) {
			throw new HttpError(400, "not a number: " + name + "=" + v);
		}
	}

	private static <E extends Enum<E>> E enumValue(Class<E> type, String name) {
		try {
			return Enum.valueOf(type, name);
		} catch (IllegalArgumentException e) {
			throw new HttpError(400, "no " + type.getSimpleName() + " " + name);
		}
	}

	private static <T> T body(Req r, Class<T> type) {
		T t;
		try {
			t = GSON.fromJson(r.body, type);
		} catch (JsonParseException e) {
			throw new HttpError(400, "bad JSON body: " + e.getMessage());
		}
		if (t == null) {
			throw new HttpError(400, "missing JSON body");
		}
		return t;
	}
}
