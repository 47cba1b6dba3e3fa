/*
 * Wraps every HTTP call the app makes to its backend. Each public method builds a parameter map or
 * a path-style URL from a MyGlobal endpoint, sends it through the one shared CzqHttp client, and
 * turns the JSON reply into entity objects. Almost every reply first goes through para, which
 * throws MyException carrying the server's Msg whenever Ret_Code is not 0, so failures reach
 * callers as exceptions rather than as return values. Many list methods return no rows themselves
 * but refill shared lists on MyGlobal: they clear them on a first load and append or prepend rows
 * on later ones. Login fills MyGlobal.lu and MyGlobal.session from the reply and from the client's
 * cookies, and logout clears both and swaps in a fresh NetService.
 */
package com.alralix.awjk.service;

import android.content.Context;

import com.alralix.awjk.entity.BaseMenu;
import com.alralix.awjk.entity.Device;
import com.alralix.awjk.entity.Doctor;
import com.alralix.awjk.entity.Hospital;
import com.alralix.awjk.entity.Ill;
import com.alralix.awjk.entity.LoginUser;
import com.alralix.awjk.entity.Member;
import com.alralix.awjk.entity.MsgCenter;
import com.alralix.awjk.entity.MyAndExpert;
import com.alralix.awjk.entity.MyApp;
import com.alralix.awjk.entity.MyMsg;
import com.alralix.awjk.entity.Order;
import com.alralix.awjk.entity.OtherUser;
import com.alralix.awjk.entity.PublicRet;
import com.alralix.awjk.entity.Question;
import com.alralix.awjk.entity.QuestionContent;
import com.alralix.awjk.entity.Recommend;
import com.alralix.awjk.entity.ServicePar;
import com.alralix.awjk.entity.Tip;
import com.alralix.awjk.entity.VideoRecord;
import com.alralix.awjk.entity.WXOrder;
import com.alralix.awjk.exception.MyException;
import com.alralix.awjk.tools.CzqHttp;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.tools.MyUtil;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its only instance state is the client below, so session state lives in that client's cookies and
 * in MyGlobal. Every method throws on a failed request or an error code instead of returning a
 * failure value.
 */
public class NetService {

	public static final int ILL_FROM_DOCTOR = 1;// 从医生列表获取疾病
	public static final int ILL_FROM_QUESTION = 2;// 从问题列表获取疾病
	
	/**
	 * The single client every method sends through. login and otherUserBind read the PHPSESSID
	 * cookie it collected. getPic hands out a stream tied to it, which is why closeInputStream
	 * releases through this same object.
	 */
	private CzqHttp ch = new CzqHttp();

	public NetService() {
		// Set before any request is made. Every method here sends through ch, so this one call
		// covers requests and uploads across the whole class.
		ch.setCharset("UTF-8");
	}

	/**
	 * 公用解析方法
	 * @param ret
	 * @return
	 * @throws JSONException
	 * @throws MyException
	 */
	private boolean para(String ret) throws JSONException, MyException {
		// Parses the reply only to check its status. Callers parse retStr a second time afterwards
		// to read their own fields.
		JSONObject json = new JSONObject(ret);
		int retCode = json.getInt("Ret_Code");
		// Msg is read with getString before the code is checked. A reply without a Msg key
		// therefore fails with JSONException even when Ret_Code is 0.
		String msg = json.getString("Msg");
		// Any non-zero code becomes an exception: Ret_Code 3 with Msg "x" throws MyException("x").
		// The method can therefore only ever return true, and callers ignore that value.
		if (retCode != 0) {
			throw new MyException(msg);
		}
		return true;
	}

	/**
	 * 公用解析医生方法 解析 doctor_id name positional sex photo category
	 * department_name hospital_name intro voip_account hospital_address
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	protected Doctor paraDoctor(JSONObject json) throws JSONException {
		// Every field is read with optString, so a missing key yields an empty string instead of
		// throwing. This is what lets the list and detail methods share this parser across replies
		// that omit some fields.
		Doctor d = new Doctor();
		d.setDoctorId(json.optString("doctor_id"));
		d.setName(json.optString("name"));
		d.setTitleName(json.optString("positional"));
		d.setSex(json.optString("sex"));
		String photo = json.optString("photo");

		// The picture base is prefixed only when the photo name is non-empty. A doctor without a
		// photo keeps no photo URL, rather than getting the bare base address.
		if (photo != null && photo.length() > 0) {
			d.setPhotoUrl(MyGlobal.getPicUrl + photo);
		}

		d.setGood(json.optString("category"));
		d.setOffice(json.optString("department_name"));
		d.setHospital(json.optString("hospital_name"));
		d.setExperience(json.optString("intro"));
		d.setVoipID(json.optString("voip_account"));
		d.setHospitalAddress(json.optString("hospital_address"));
		return d;
	}

	/**
	 * 微信充值
	 * @param money 金额
	 * @param userID 用户ID
	 * @param info 用户信息
	 * @return
	 * @throws Exception
	 */
	public WXOrder payByWX(String money, String userID, String info)
			throws Exception {
		// money, user id and info are sent as given. After the reply passes para, it is handed
		// whole to the WXOrder constructor, which reads its own fields from it.
		Map<String, String> para = new HashMap<String, String>();
		para.put("money", money);
		para.put("user_id", userID);
		para.put("info", info);

		String retStr = ch.sendRequest(MyGlobal.payByWX, para,
				new HashMap<String, String>());
		para(retStr);
		
		System.out.println(retStr);
		// The reply is parsed again because para only validated it and kept nothing.
		JSONObject json = new JSONObject(retStr);
		WXOrder order = new WXOrder(json);

		return order;
	}

	/**
	 * 充值回馈错误处理
	 * @param sysID 自己系统订单ID
	 * @throws Exception
	 */
	public void wxPayRes(String sysID) throws Exception {
		// Sends back the system's own order id as log_pay_id. Nothing is returned, so success is
		// simply the absence of MyException.
		Map<String, String> para = new HashMap<String, String>();
		para.put("log_pay_id", sysID);
		String retStr = ch.sendRequest(MyGlobal.wxPayRes, para,
				new HashMap<String, String>());
		para(retStr);

	}

	/**
	 * 购买问题
	 * @param qID 问题ID
	 * @throws Exception
	 */
	public PublicRet payForQuesiton(String qID) throws Exception {
		// Unlike most methods, this one does not call para, because a second non-zero code must
		// also count as success here.
		Map<String, String> para = new HashMap<String, String>();
		para.put("qa_id", qID);
		String retStr = ch.sendRequest(MyGlobal.payForQuestion, para,
				new HashMap<String, String>());
		System.out.println(retStr);
		JSONObject json = new JSONObject(retStr);
		// Ret_Code and Msg are required keys and throw JSONException if missing. payUrl and
		// needPay fall back to empty strings when absent.
		int retCode = json.getInt("Ret_Code");
		String msg = json.getString("Msg");
		String backURL = json.optString("payUrl");
		String needMoney = json.optString("needPay");

		PublicRet ret = new PublicRet();
		ret.setMoney(needMoney);
		ret.setUrl(backURL);

		// Codes 0 and 995 both return the amount and URL. Any other code throws: Ret_Code 12 with
		// Msg "m" raises MyException("m").
		if (retCode == 0 || retCode == 995) {
			return ret;
		}

		throw new MyException(msg);
	}

	/**
	 * 获取支付订单
	 * @param qaID 问题ID
	 * @return
	 * @throws Exception
	 */
	public Order getOrder(String qaID) throws Exception {
		Map<String, String> para = new HashMap<String, String>();
		para.put("qa_data_id", qaID);
		String retStr = ch.sendRequest(MyGlobal.getOrder, para,
				new HashMap<String, String>());
		para(retStr);
		// The same reply feeds both the Order constructor and the product list below. productInfo
		// must therefore be present, or getJSONArray throws after the order is built.
		JSONObject json = new JSONObject(retStr);
		Order order = new Order(json);
		List<ServicePar> sp = new LinkedList<ServicePar>();
		JSONArray jsonSp = json.getJSONArray("productInfo");
		int length = jsonSp.length();
		// Each productInfo element becomes a ServicePar, in reply order. An empty array leaves the
		// order with an empty service list.
		for (int i = 0; i < length; i++) {
			JSONObject item = jsonSp.getJSONObject(i);
			ServicePar s = new ServicePar(item);
			sp.add(s);
		}
		order.setService(sp);
		return order;
	}

	/**
	 * 获取管理员设备的按钮绑定
	 * @param deviceID 健康设备ID
	 * @return
	 * @throws Exception
	 */
	public Map<String, Member> getDeviceButton(String deviceID) throws Exception {
		// The result always holds exactly two entries, leftButton and rightButton.
		Map<String, Member> button = new HashMap<String, Member>();
		Map<String, String> para = new HashMap<String, String>();
		para.put("dev_id", deviceID);
		String retStr = ch.sendRequest(MyGlobal.getDeviceButton, para,
				new HashMap<String, String>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		Member leftMember = new Member();
		Member rightMember = new Member();
		// The left entry comes from dev_button0 and user_name0, the right one from dev_button1 and
		// user_name1. All four keys are required, so one missing key fails the whole call.
		leftMember.setId(json.getString("dev_button0"));
		leftMember.setName(json.getString("user_name0"));
		rightMember.setId(json.getString("dev_button1"));
		rightMember.setName(json.getString("user_name1"));
		button.put("leftButton", leftMember);
		button.put("rightButton", rightMember);
		return button;
	}

	/**
	 * 获取管理员下所有设备
	 * @return
	 * @throws Exception
	 */
	public ArrayList<Device> getUserDeviceList() throws Exception {
		 // Returns a fresh list and does not touch MyGlobal.
		 ArrayList<Device> aDevice= new ArrayList<Device>();
		Map<String, String> para = new HashMap<String, String>();
		String retStr = ch.sendRequest(MyGlobal.getUserDeviceList, para,
				new HashMap<String, String>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONArray data= json.getJSONArray("Data");
		int length = data.length();
		for (int i = 0; i < length; i++) {
			JSONObject item = data.getJSONObject(i);
			// Each Data element is passed whole to the Device constructor, and the list keeps
			// reply order.
			Device d=new Device(item);
			aDevice.add(d);
		}

		return aDevice;
	}

	/**
	 * 绑定设备底层
	 * @param sn 设备SN
	 * @return
	 * @throws Exception
	 */
	public String bindDevice(String sn) throws Exception {
		// The serial goes out as dev_sn. The method returns the dev_id from the reply, which is
		// the id that unBindDevice, getDeviceButton and bindBloodButton send as dev_id.
		Map<String, String> para = new HashMap<String, String>();
		para.put("dev_sn", sn);

		String retStr = ch.sendRequest(MyGlobal.bindDevice, para,
				new HashMap<String, String>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		String deviceID = json.getString("dev_id");
		return deviceID;
	}

	/**
	 * 解除绑定设备底层
	 * @param devID 设备ID
	 * @throws Exception
	 */
	public void unBindDevice(String devID) throws Exception {
		Map<String, String> para = new HashMap<String, String>();
		// Takes the id returned by bindDevice, not the serial.
		para.put("dev_id", devID);
		String retStr = ch.sendRequest(MyGlobal.unBindDevice, para,
				new HashMap<String, String>());
		para(retStr);
	}

	/**
	 * 健康设备绑定按钮 参数：dev_id 设备ID dev_button0 绑定的跟上左按钮的用户id dev_button1 绑定的跟上右按钮的用户id
	 * 返回：无
	 * 
	 * @param deviceID
	 * @param leftUserID
	 * @param rightUserID
	 * @throws Exception
	 */
	public void bindBloodButton(String deviceID, String leftUserID,
			String rightUserID) throws Exception {
		Map<String, String> para = new HashMap<String, String>();
		para.put("dev_id", deviceID);
		// A null or blank id is left out entirely instead of being sent empty. This lets a call
		// set just one button, and only dev_id is always present.
		if (leftUserID != null && leftUserID.length() > 0) {
			para.put("dev_button0", leftUserID);
		}
		if (rightUserID != null && rightUserID.length() > 0) {
			para.put("dev_button1", rightUserID);
		}
		String retStr = ch.sendRequest(MyGlobal.bindHBButton, para,
				new HashMap<String, String>());
		para(retStr);
	}

	/**
	 * 问题控制器：转发给其他医生
	 * 
	 * @param qID
	 * @throws Exception
	 */
	public void questionToOtherDoctor(String qID) throws Exception {
		Map<String, String> para = new HashMap<String, String>();
		// The question id is the only parameter. The outcome is reported only through para.
		para.put("qa_id", qID);
		String retStr = ch.sendRequest(MyGlobal.questionToOtherDoctor, para,
				new HashMap<String, String>());
		para(retStr);
	}

	/**
	 * 购买医生
	 * @param doctorID 医生ID
	 * @param pCode 商品Code
	 * @return
	 * @throws Exception
	 */
	public PublicRet buyFamilyDoctor(String doctorID, String pCode)
			throws Exception {
		Map<String, String> para = new HashMap<String, String>();
		para.put("doctor_id", doctorID);
		para.put("product_code", pCode);
		String retStr = ch.sendRequest(MyGlobal.buyFamilyDoctorUrl, para,
				new HashMap<String, String>());

		// The code is checked by hand instead of through para, so that 995 passes just like 0.
		JSONObject json = new JSONObject(retStr);
		int retCode = json.getInt("Ret_Code");
		if (retCode != 0 && retCode != 995) {
			throw new MyException(json.getString("Msg"));
		}
		// On either accepted code, Url and needPay are required, so a reply missing them throws
		// JSONException instead of returning partial data.
		String backURL = json.getString("Url");
		String needMoney = json.getString("needPay");

		PublicRet ret = new PublicRet();
		ret.setMoney(needMoney);
		ret.setUrl(backURL);

		return ret;
	}

	/**
	 * 家庭医生服务介绍
	 * @param sp
	 * @return
	 * @throws Exception
	 */
	public ServicePar getFamilyServicePar(ServicePar sp) throws Exception {
		// Only the product code is read from sp. The same object is then filled with ProductInfo
		// and ProductExp and returned, so the caller's reference sees the update.
		String url = MyGlobal.getFamilyServicePar;

		Map<String, String> para = new HashMap<String, String>();
		para.put("product_code", sp.getProductCode());
		String retStr = ch.sendRequest(url, para,
				new HashMap<String, String>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		// optString is used here, so absent texts become empty strings rather than errors.
		sp.setContent(json.optString("ProductInfo"));
		sp.setSpeake(json.optString("ProductExp"));
		return sp;
	}

	/**
	 * 家庭医生详细信息
	 * @param doctorID 医生id
	 * @return
	 * @throws Exception
	 */
	public Doctor getFamilyDoctorPar(String doctorID) throws Exception {
		String url = MyGlobal.getFamilyDoctorPar;

		Map<String, String> para = new HashMap<String, String>();
		para.put("doctor_id", doctorID);
		String retStr = ch.sendRequest(url, para,
				new HashMap<String, String>());
		para(retStr);
		JSONObject json = new JSONObject(retStr);
		JSONObject data = json.getJSONObject("Data");

		// paraDoctor fills the common fields. specialty then replaces the category value it stored
		// in good, and unlike category it is a required key here.
		Doctor d = paraDoctor(data);

		d.setGood(data.getString("specialty"));

		List<ServicePar> sp = new LinkedList<ServicePar>();
		// info_product lists the doctor's products. Each one becomes a ServicePar attached to the
		// returned doctor, in reply order.
		JSONArray jsonSp = data.getJSONArray("info_product");
		int length = jsonSp.length();
		for (int i = 0; i < length; i++) {
			JSONObject item = jsonSp.getJSONObject(i);
			ServicePar s = new ServicePar(item);
			sp.add(s);
		}

		d.setService(sp);
		return d;
	}

	/**
	 * 用户已购买的家庭医生
	 * @param page 页码
	 * @return
	 * @throws Exception
	 */
	public ArrayList<Doctor> getMyFamilyDoctorList(int page) throws Exception {
		// Returns a new list instead of filling MyGlobal, so the caller merges pages itself. page
		// is sent as its decimal text: 2 becomes "2".
		ArrayList<Doctor> arrayDoctor = new ArrayList<Doctor>();

		Map<String, String> para = new HashMap<String, String>();
		para.put("page", page + "");
		String retStr = ch.sendRequest(MyGlobal.getMyFamilyDoctorList, para,
				new HashMap<String, String>());
		para(retStr);

		JSONObject json = new JSONObject(retStr);

		JSONArray datas = json.getJSONArray("Data");

		int length = datas.length();
		for (int i = 0; i < length; i++) {
			JSONObject item = datas.getJSONObject(i);
			Doctor d = paraDoctor(item);
			arrayDoctor.add(d);
		}

		return arrayDoctor;
	}

	/**
	 * 商品家庭医生列表
	 * @param page 页码
	 * @return
	 * @throws Exception
	 */
	public ArrayList<Doctor> getFamilyDoctorList(int page) throws Exception {
		// Same flow as getMyFamilyDoctorList with a different endpoint. Rows go through
		// paraDoctor, so missing fields become empty strings.
		ArrayList<Doctor> arrayDoctor = new ArrayList<Doctor>();

		Map<String, String> para = new HashMap<String, String>();
		para.put("page", page + "");
		String retStr = ch.sendRequest(MyGlobal.getFamilyDoctorList, para,
				new HashMap<String, String>());
		para(retStr);

		JSONObject json = new JSONObject(retStr);

		JSONArray datas = json.getJSONArray("Data");

		int length = datas.length();
		for (int i = 0; i < length; i++) {
			JSONObject item = datas.getJSONObject(i);
			Doctor d = paraDoctor(item);
			arrayDoctor.add(d);
		}

		return arrayDoctor;
	}

	/**
	 * 判断用户是否有购买家庭医生权限
	 * @return
	 * @throws Exception
	 */
	public boolean isBuyDoctor() throws Exception {
		boolean flag = false;

		Map<String, String> para = new HashMap<String, String>();
		String retStr = ch.sendRequest(MyGlobal.isBuyDoctor, para,
				new HashMap<String, String>());
		para(retStr);

		JSONObject json = new JSONObject(retStr);
		String f = json.getString("Check");

		// Only a Check value of exactly "0" gives true. Any other text, such as "1" or "", gives
		// false, and a missing Check key throws JSONException.
		if (f.equals("0")) {
			flag = true;
		}

		return flag;
	}

	/**
	 * 以母版流的方式拉取图片
	 * @param url 图片路径
	 * @return
	 * @throws IOException
	 */
	public InputStream getPic(String url) throws IOException {
		// The URL is sent as given, with no base prepended and no status check. The stream belongs
		// to ch and must be released with closeInputStream once it has been read.
		return ch.sendRequestRetIO(url, new HashMap<String, String>(),
				new HashMap<String, String>());
	}

	/**
	 * 使用完后关闭流
	 */
	public void closeInputStream() {
		// Meant to follow getPic after its stream has been consumed, because both go through the
		// same shared client.
		ch.release();
	}

	/**
	 * 获取验证码
	 * @param username 用户名
	 * @param comeForm 请求来源
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean getCheckCode(String username, String comeForm)
			throws NoSuchAlgorithmException, IOException, JSONException,
			MyException {

		// Sends the login name and the source under comeFrom. Success is signalled only by not
		// throwing, since the method returns true whenever it returns at all.
		Map<String, String> para = new HashMap<String, String>();
		para.put("login_name", username);
		para.put("comeFrom", comeForm);

		String retStr = ch.sendRequest(MyGlobal.getCheckCode, para,
				new HashMap<String, String>());
		para(retStr);

		return true;
	}

	/**
	 * 验证后修改密码
	 * @param checkCode 验证码
	 * @param pass1 新密码
	 * @param pass2 重复新密码
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean changePasswordByUsername(String checkCode, String pass1,
			String pass2) throws NoSuchAlgorithmException, IOException,
			JSONException, MyException {

		// Both new-password fields are sent as given, so comparing them is left to the server. The
		// request carries only the verification code, not a login name.
		Map<String, String> para = new HashMap<String, String>();
		para.put("verificationCode", checkCode);
		para.put("newPassword", pass1);
		para.put("newPasswordCheck", pass2);

		String retStr = ch.sendRequest(MyGlobal.changePasswordByUsername, para,
				new HashMap<String, String>());
		para(retStr);

		return true;
	}

	/**
	 * 绑定cid
	 * @param clientID CID
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean bindClientID(String clientID)
			throws NoSuchAlgorithmException, IOException, JSONException,
			MyException {

		Map<String, String> para = new HashMap<String, String>();
		// The id sent here is the same push client id that login and otherUserBind send as
		// client_id. A non-zero Ret_Code throws before the return is reached.
		para.put("client_id", clientID);

		String retStr = ch.sendRequest(MyGlobal.bindClientIDUrl, para,
				new HashMap<String, String>());
		para(retStr);

		return false;
	}

	/**
	 * 软件升级
	 * @param versionCode 版本号
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public MyApp checkSoft(int versionCode) throws NoSuchAlgorithmException,
			IOException, JSONException, MyException {
		// para is never called here, so the reply is read even when Ret_Code is non-zero. Every
		// field uses optString and becomes an empty string where the server omits it.
		Map<String, String> para = new HashMap<String, String>();
		MyApp ma = new MyApp();

		// Type and SystemType are fixed at "1", and the version code is sent as text: 37 becomes
		// "37".
		para.put("Type", "1");
		para.put("SystemType", "1");
		para.put("VersionNumber", versionCode + "");

		String retStr = ch.sendRequest(MyGlobal.checkSoftUrl, para,
				new HashMap<String, String>());

		JSONObject json = new JSONObject(retStr);

		ma.setNewFlag(json.optString("newFlag"));
		ma.setUpdateFlag(json.optString("updateFlag"));
		ma.setUpdateContent(json.optString("rem"));
		ma.setDownloadURL(json.optString("Url"));

		return ma;
	}

	/**
	 * 第三方登录 uid 第三方ID nikeName 昵称 type 类型 picURL 头像
	 * 
	 * @param ou 第三方登录基本信息
	 * @param username 本软件用户名
	 * @param password 密码
	 * @param context
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean otherUserBind(OtherUser ou, String username,
			String password, Context context)
			throws NoSuchAlgorithmException, IOException, JSONException,
			MyException {

		// A LinkedHashMap keeps the parameters in the order they are put.
		Map<String, String> para = new LinkedHashMap<String, String>();

		// The push manager's client id is preferred. When it is null, the value saved earlier
		// under "clientID" through MyUtil is used instead.
		String clientID = PushManager.getInstance().getClientid(context);
		if (clientID == null) {
			clientID = MyUtil.getValue(context, "clientID");
		}
		// One reading of the time goes both into the hash and into login_time. Taking two separate
		// readings could make the two values disagree.
		String loginTime = MyUtil.getStringTime();
		// 如果手机号码有则加入手机号码
		if (username != null && username.length() > 0) {
			// The password is hashed twice: first on its own, then that digest joined with
			// username, MyGlobal.key and loginTime. login, by contrast, hashes the raw password
			// only once. Without a username, neither login_name nor login_pass is sent.
			String md5By32 = MyUtil.getMD5By32(password);
			md5By32 = MyUtil
					.getMD5By32(md5By32 + username + MyGlobal.key + loginTime);
			para.put("login_name", username);
			para.put("login_pass", md5By32);
		}

		// The third-party identity is always sent: uid, nickname, type and picture URL.
		para.put("uid", ou.getUid());
		para.put("name", ou.getNikeName());
		para.put("type", ou.getType());
		para.put("pic_url", ou.getPicURL());

		para.put("login_time", loginTime);
		para.put("client_id", clientID);
		para.put("os_type", "1");
		para.put("os_version", MyUtil.getSysVersion());
		para.put("dev_model", MyUtil.getPhoneType());
		para.put("app_version", MyUtil.getVersion(context));

		String retStr = ch.sendRequest(MyGlobal.otherUserBind, para,
				new HashMap<String, String>());
		para(retStr);

		LoginUser lu = new LoginUser();

		JSONObject json = new JSONObject(retStr);
		// Data is read as text and then parsed again into its own object.
		JSONObject userJson = new JSONObject(json.getString("Data"));

		// username may be null or empty here when the bind used only the third-party identity.
		lu.setUsername(username);
		lu.setUid(ou.getUid());
		lu.setNikeName(userJson.getString("name"));
		lu.setId(userJson.getString("user_id"));

		lu.setVoipID(userJson.getString("voip_account"));
		lu.setVoipPass(userJson.getString("voip_pwd"));
		lu.setSubID(userJson.getString("sub_account_sid"));
		lu.setSubPass(userJson.getString("sub_token"));
		lu.setLevel(userJson.getString("class"));

		// Only "2" turns infoFlag off. Any other value leaves LoginUser's own default in place.
		if (userJson.getString("infoFlag").equals("2")) {
			lu.setInfoFlag(false);
		}

		if (userJson.getString("pic_url") != null) {
			lu.setPicUrl(MyGlobal.getPicUrl + userJson.getString("pic_url"));
		}

		// Publishes the user, plus the session id taken from ch's PHPSESSID cookie after this
		// request. Later code reads both from MyGlobal.
		MyGlobal.lu = lu;
		MyGlobal.session = ch.getCurrentCookie().get("PHPSESSID");

		return true;
	}

	/**
	 * 用户登录 uid 微信ID username 手机号码或者是用户名 password 密码
	 * 
	 * @param uid
	 * @param username
	 * @param password
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public String login(String uid, String username, String password, Context context)
			throws NoSuchAlgorithmException, IOException, JSONException,
			MyException {

		Map<String, String> para = new LinkedHashMap<String, String>();
		// The client id lookup and its fallback work the same way as in otherUserBind.
		String clientID = PushManager.getInstance().getClientid(context);
		if (clientID == null) {
			clientID = MyUtil.getValue(context, "clientID");
		}

		// A non-empty third-party uid overrides both arguments. The uid becomes the login name and
		// its hash the password, so the username and password passed in are ignored.
		if (uid != null && uid.length() > 0) {
			username = uid;
			password = MyUtil.getMD5By32(uid);
			para.put("uid", uid);
		}

		String loginTime = MyUtil.getStringTime();
		// For password p, name n and time t, the value sent is getMD5By32(p + n + MyGlobal.key +
		// t). With a uid u it is getMD5By32(getMD5By32(u) + u + MyGlobal.key + t).
		password = MyUtil.getMD5By32(password + username + MyGlobal.key
				+ loginTime);

		para.put("login_name", username);
		para.put("login_pass", password);
		para.put("login_time", loginTime);
		para.put("client_id", clientID);
		para.put("os_type", "1");
		para.put("os_version", MyUtil.getSysVersion());
		para.put("dev_model", MyUtil.getPhoneType());
		para.put("app_version", MyUtil.getVersion(context));

		String retStr = ch.sendRequest(MyGlobal.loginUrl, para,
				new HashMap<String, String>());
		para(retStr);

		LoginUser lu = new LoginUser();
		JSONObject json = new JSONObject(retStr);

		// uid_flag 如果返回1说明微信绑定了一个另一个账号(那边有数据)如果是用本机账号直接登录并提交合并
		String uidFlag = json.optString("uidFlag");
		lu.setUidFlag(uidFlag);

		// When uidFlag is "1", nothing more is parsed and MyGlobal.lu and session keep their
		// previous values. Any other value, including "" when the key is missing, parses Data as a
		// normal login.
		if ((uidFlag != null && uidFlag.equals("1"))) {

		} else {
			JSONObject userJson = new JSONObject(json.getString("Data"));
			lu.setUsername(username);
			// uid is stored as passed, while username holds the possibly replaced value. For a
			// third-party login, both therefore hold the uid.
			lu.setUid(uid);
			lu.setNikeName(userJson.getString("name"));
			lu.setId(userJson.getString("user_id"));

			lu.setVoipID(userJson.getString("voip_account"));
			lu.setVoipPass(userJson.getString("voip_pwd"));
			lu.setSubID(userJson.getString("sub_account_sid"));
			lu.setSubPass(userJson.getString("sub_token"));
			lu.setLevel(userJson.getString("class"));

			if (userJson.getString("infoFlag").equals("2")) {
				lu.setInfoFlag(false);
			}

			if (userJson.getString("pic_url") != null) {
				lu.setPicUrl(MyGlobal.getPicUrl + userJson.getString("pic_url"));
			}

			MyGlobal.lu = lu;
			MyGlobal.session = ch.getCurrentCookie().get("PHPSESSID");
		}

		// uidFlag is returned from both branches. An empty string means the reply had no such key.
		return uidFlag;
	}

	/**
	 * 登出
	 * 
	 * @param context
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean logout(Context context) throws NoSuchAlgorithmException,
			IOException, JSONException, MyException {

		Map<String, String> para = new LinkedHashMap<String, String>();

		// Only device and app details are sent. The account is not named in the parameters.
		para.put("os_version", MyUtil.getSysVersion());
		para.put("dev_model", MyUtil.getPhoneType());
		para.put("app_version", MyUtil.getVersion(context));
		String retStr = ch.sendRequest(MyGlobal.logoutUrl, para,
				new HashMap<String, String>());
		para(retStr);
		// These are cleared only after the server accepts the logout. If para throws, the local
		// user and session stay set.
		MyGlobal.lu = null;
		MyGlobal.session = "";
		// A fresh NetService, with its own new CzqHttp, replaces the shared one. This instance
		// keeps its old client, so code still holding it is not reset.
		MyGlobal.netService = new NetService();
		return true;
	}

	/**
	 * 修改密码
	 * 
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean changePassword(String oldPassword, String newPassword)
			throws ClientProtocolException, IOException, JSONException,
			MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		// The old password is sent as given, with no hashing in this method. The new one is sent
		// twice, as the value and as its confirmation.
		para.put("login_pass", oldPassword);
		para.put("new_login_pass", newPassword);
		para.put("check_new_login_pass", newPassword);
		String retStr = ch.sendRequest(MyGlobal.changePasswordUrl, para,
				new HashMap<String, String>());
		para(retStr);
		return true;
	}

	/**
	 * 查看科室名称
	 * 
	 * @param from
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean getSearchDoctorMenuName(int from) throws IOException,
			JSONException, MyException {
		// The source is sent as the decimal text of from under comeFrom.
		Map<String, String> para = new LinkedHashMap<String, String>();
		para.put("comeFrom", from + "");
		String retStr = ch.sendRequest(MyGlobal.getMenuName, para,
				new HashMap<String, String>());
		para(retStr);

		JSONArray datas = new JSONObject(retStr).getJSONArray("Data");

		int length = datas.length();
		// The list is cleared only after the request succeeded and Data was found, so a failed
		// call leaves the previous menu intact. A JSON error inside the loop leaves it partly
		// filled.
		MyGlobal.arrayBaseMenu.clear();
		for (int i = 0; i < length; i++) {
			JSONObject item = datas.getJSONObject(i);
			BaseMenu b = new BaseMenu();
			b.setId(item.getString("category_code"));
			b.setName(item.getString("name"));
			b.setPicURL(item.getString("pic_url"));
			MyGlobal.arrayBaseMenu.add(b);
		}
		// A fixed last entry with id "more", name 更多 and no picture is always appended. n
		// categories from the server therefore give n + 1 entries.
		BaseMenu b = new BaseMenu();
		b.setId("more");
		b.setName("更多");
		MyGlobal.arrayBaseMenu.add(b);
		return true;
	}

	/**
	 * 查看热点问题
	 * 
	 * @param num
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean getTip(int num) throws IOException, JSONException,
			MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		// num is appended straight onto the endpoint text, so 5 requests getTip + "5". No
		// parameters are sent.
		String retStr = ch.sendRequest(MyGlobal.getTip + num, para,
				new HashMap<String, String>());
		para(retStr);

		JSONArray datas = new JSONObject(retStr).getJSONArray("Data");

		int length = datas.length();
		// arrayTip is replaced wholesale by this reply's rows.
		MyGlobal.arrayTip.clear();
		for (int i = 0; i < length; i++) {
			JSONObject item = datas.getJSONObject(i);
			Tip tip = new Tip();
			tip.setId(item.getString("info_tips_id"));
			tip.setTitle(item.getString("cont_title"));

			// The picture base is added in front of each tip's pic_url. The key itself is
			// required.
			if (item.getString("pic_url") != null) {
				tip.setPicUrl(MyGlobal.getPicUrl + item.getString("pic_url"));
			}

			MyGlobal.arrayTip.add(tip);
		}

		return true;
	}

	/**
	 * 查看医院列表
	 * 
	 * @param key
	 * @param fromType
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public String getHospitalList(String key, int fromType) throws IOException,
			JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getHospital;
		// The key is URL-encoded with the platform default charset. Key "a b" becomes a+b, giving
		// getHospital + "/Key/a+b/comeFrom/2" for fromType 2. A null or empty key drops the Key
		// segment.
		if (key != null && key.length() > 0) {
			String s = URLEncoder.encode(key);
			url += "/Key/" + s;
		}
		url += "/comeFrom/" + fromType;
		String retStr = ch.sendRequest(url, para, new HashMap<String, String>());
		para(retStr);

		JSONObject json = new JSONObject(retStr);
		// Count is returned as the server's text without being parsed. arrayHospital is replaced
		// with this reply's rows.
		String count = json.getString("Count");

		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();
		MyGlobal.arrayHospital.clear();
		for (int i = 0; i < length; i++) {
			JSONObject item = datas.getJSONObject(i);
			Hospital h = new Hospital();
			h.setId(item.getString("info_hospital_id"));
			h.setName(item.getString("hospital_name"));
			h.setDoctorNumber(item.getString("count"));
			MyGlobal.arrayHospital.add(h);
		}

		return count;
	}

	/**
	 * True for any non-null string of at least one character. Whitespace counts as content.
	 */
	private boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * 查看心理医生列表
	 * @param type 内科/外科/心理科
	 * @param key 关键字
	 * @param page 页码
	 * @param fromType 来源类型
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public String getDoctorList(String type, String key, int page, int fromType)
			throws IOException, JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		// Path segments go in a fixed order: optional Type, optional URL-encoded Key, then Page
		// and comeFrom, which are always present. Type 3, no key, page 2 and fromType 1 give
		// getDoctor + "/Type/3/Page/2/comeFrom/1".
		String url = MyGlobal.getDoctor;
		if (isNotEmpty(type)) {
			url += "/Type/" + type;
		}

		if (isNotEmpty(key)) {
			String s = URLEncoder.encode(key);
			url += "/Key/" + s;
		}

		url += "/Page/" + page + "/comeFrom/" + fromType;
		String retStr = ch.sendRequest(url, para, new HashMap<String, String>());
		para(retStr);

		JSONObject json = new JSONObject(retStr);
		String count = json.getString("Count");

		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();

		// 清空数组
		if (page == 1)
			MyGlobal.arrayDoctor.clear();

		// Page 1 starts a fresh arrayDoctor and higher pages append to it. Pages must therefore
		// arrive in order for the shared list to stay in sequence.
		for (int i = 0; i < length; i++) {
			JSONObject item = datas.getJSONObject(i);

			Doctor d = new Doctor();
			// Unlike paraDoctor, every field here uses getString. A row missing any key aborts the
			// page with JSONException, after earlier rows have already been added.
			d.setDoctorId(item.getString("doctor_id"));
			d.setName(item.getString("name"));
			d.setTitleName(item.getString("positional"));
			d.setSex(item.getString("sex"));

			// 过滤原图
			d.setPhotoUrl(MyGlobal.getPicUrl + item.getString("photo"));

			d.setGood(item.getString("category"));
			d.setOffice(item.getString("department_name"));
			d.setHospital(item.getString("hospital_name"));
			d.setExperience(item.getString("intro"));

			// No hospital address is set here. That field is filled later by getDoctorParticular.
			d.setVoipID(item.getString("voip_account"));

			MyGlobal.arrayDoctor.add(d);
		}
		return count;
	}

	/**
	 * 疾病列表
	 * @param fromType 来源类型
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean getIllList(int fromType) throws IOException, JSONException,
			MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		// The source goes as comeFrom, and arrayIll is replaced with the reply's categories in
		// reply order.
		para.put("comeFrom", fromType + "");
		String retStr = ch.sendRequest(MyGlobal.getIll, para,
				new HashMap<String, String>());
		para(retStr);

		JSONArray datas = new JSONObject(retStr).getJSONArray("Data");

		int length = datas.length();
		MyGlobal.arrayIll.clear();
		for (int i = 0; i < length; i++) {
			JSONObject item = datas.getJSONObject(i);
			Ill ill = new Ill();
			ill.setId(item.getString("category_code"));
			ill.setName(item.getString("name"));
			ill.setPic(item.getString("pic_url"));
			MyGlobal.arrayIll.add(ill);
		}

		return true;
	}

	/**
	 * 查看心理医生详细内容(预约时间)
	 * @param d 医生对象
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean getDoctorParticular(Doctor d) throws IOException,
			JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		// The doctor id is appended directly to the endpoint path. The passed Doctor is filled in
		// place, and nothing new is returned.
		String retStr = ch.sendRequest(
				MyGlobal.getDoctorParticular + d.getDoctorId(), para,
				new HashMap<String, String>());
		para(retStr);

		JSONObject data = new JSONObject(retStr).getJSONObject("Data");

		// outcall_set is required even when the doctor has no slots. An empty array is fine, but a
		// missing key throws.
		JSONArray sets = data.getJSONArray("outcall_set");

		// 设置医院地址
		d.setHospitalAddress(data.getString("hospital_address"));
		// 预约电话价格
		d.setVideoPrice(data.getString("video_price"));
		// 预约加评价电话次数
		d.setVideoCallTimes(data.getString("calls"));
		// 评价次数
		d.setScoreTimes(data.getString("evaluate"));

		// The schedule text starts with a newline and gains one line per outcall_set entry. An
		// entry with date A, period B, surplus 3 and money 50 gives "\nAB,剩余席位：3,资费：50\n". An
		// empty array leaves just "\n".
		String bespokeTime = "\n";

		int length = sets.length();
		for (int i = 0; i < length; i++) {
			JSONObject set = sets.getJSONObject(i);
			bespokeTime += set.getString("date")
					+ set.getString("period")
					+ ",剩余席位："
					+ set.getString("surplus")
					+ ",资费："
					+ set.getString("money") + "\n";
		}

		d.setBespokeTime(bespokeTime);

		return true;
	}

	/**
	 * 查看问题列表
	 * 
	 * @param type
	 * @param keyID
	 * @param headID
	 * @param tailID
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public String getQuestion(String type, String keyID, String headID,
			String tailID) throws IOException, JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		// Each filter that is present adds a Name/value/ segment. Segments carry a trailing slash
		// but no leading one: type 1 and tailID 9 give getQuestion + "Type/1/TailID/9/".
		String url = MyGlobal.getQuestion;
		if (type != null && type.length() > 0) {
			url += "Type/" + type + "/";
		}
		if (keyID != null && keyID.length() > 0) {
			url += "KeyID/" + keyID + "/";
		}
		if (headID != null && headID.length() > 0) {
			url += "HeadID/" + headID + "/";
		}
		if (tailID != null && tailID.length() > 0) {
			url += "TailID/" + tailID + "/";
		}
		String retStr = ch.sendRequest(url, para, new HashMap<String, String>());
		para(retStr);

		JSONObject json = new JSONObject(retStr);
		String count = json.getString("Count");

		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();

		// The shared list is cleared only when both paging ids are null, which marks a fresh load.
		if (headID == null && tailID == null) {
			MyGlobal.arrayQuestion.clear();
		}
		for (int i = 0; i < length; i++) {
			JSONObject item = datas.getJSONObject(i);
			Question q = new Question();
			q.setId(item.getString("qa_id"));
			q.setTitle(item.getString("title"));
			// insert_time is parsed with the fixed pattern yyyy-MM-dd HH:mm:ss. How a mismatch is
			// handled is up to MyUtil.pareToDate.
			q.setDate(MyUtil.pareToDate(item.getString("insert_time"),
					"yyyy-MM-dd HH:mm:ss"));
			q.setUsername(item.getString("user_name"));
			q.setLevel(item.getString("class"));

			if (item.getString("user_pic_url") != null) {
				// 過濾原圖
				q.setUserPhotoUrl(MyGlobal.getPicUrl
						+ item.getString("user_pic_url"));
			}

			q.setCategoryCodeName(item.getString("category_code_name"));
			// With a headID, rows are inserted at index 0 one by one, so a reply [a, b, c] ends up
			// as c, b, a ahead of the old rows. Otherwise rows are appended in reply order.
			if (headID != null && headID.length() > 0) {
				MyGlobal.arrayQuestion.add(0, q);
			} else {
				MyGlobal.arrayQuestion.add(q);
			}
		}
		return count;
	}

	/**
	 * 获得拥有的VIP服务
	 * 
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public ArrayList<MyMsg> getMyMsg() throws IOException,
			JSONException, MyException {
		// Returns a fresh list. Each Data row goes whole to the MyMsg constructor.
		ArrayList<MyMsg> arrayMyMsg = new ArrayList<MyMsg>();

		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getMyMsg;
		String retStr = ch.sendRequest(url, para, new HashMap<String, String>());
		para(retStr);

		JSONArray datas = new JSONObject(retStr).getJSONArray("Data");
		int length = datas.length();
		for (int i = 0; i < length; i++) {
			JSONObject item = datas.getJSONObject(i);
			MyMsg mm = new MyMsg(item);
			arrayMyMsg.add(mm);
		}
		return arrayMyMsg;
	}

	/**
	 * 获得拥有的VIP服务
	 * @param type 医助，问询，视频
	 * @param page 页面
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public ArrayList<Question> getMyChatList(String type, int page)
			throws IOException, JSONException, MyException {
		ArrayList<Question> arrayQuestion = new ArrayList<Question>();

		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getMyChatList;
		// Paging here goes as a parameter named Page with a capital P, and type is sent as given.
		// The rows come back in a new list rather than in MyGlobal.
		para.put("Page", page + "");
		para.put("type", type);
		String retStr = ch.sendRequest(url, para, new HashMap<String, String>());
		para(retStr);

		JSONArray datas = new JSONObject(retStr).getJSONArray("Data");
		int length = datas.length();
		for (int i = 0; i < length; i++) {
			JSONObject item = datas.getJSONObject(i);
			Question q = new Question();
			q.setId(item.getString("qa_id"));
			q.setTitle(item.getString("title"));
			q.setDate(MyUtil.pareToDate(item.getString("insert_time"),
					"yyyy-MM-dd HH:mm:ss"));
			q.setUsername(item.getString("user_name"));
			// qa_flag is stored as redFlag. Unlike getQuestion, these rows carry no category name.
			q.setRedFlag(item.getString("qa_flag"));
			q.setLevel(item.getString("class"));

			if (item.getString("user_pic_url") != null) {
				// 過濾原圖
				q.setUserPhotoUrl(MyGlobal.getPicUrl
						+ item.getString("user_pic_url"));
			}
			arrayQuestion.add(q);
		}
		return arrayQuestion;
	}

	/**
	 * 我的问题列表
	 * 
	 * @param page
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public String getMyQuestionList(int page) throws IOException,
			JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getMyQuestionList;
		para.put("page", page + "");
		String retStr = ch.sendRequest(url, para, new HashMap<String, String>());
		para(retStr);

		JSONObject json = new JSONObject(retStr);
		String count = json.getString("Count");

		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();

		// Page 1 clears MyGlobal.arrayQuestion, the same list that getQuestion and getMsgList
		// fill. These three methods therefore overwrite one another's rows.
		if (page == 1) {
			MyGlobal.arrayQuestion.clear();
		}

		for (int i = 0; i < length; i++) {
			JSONObject item = datas.getJSONObject(i);
			Question q = new Question();
			q.setId(item.getString("qa_id"));
			q.setTitle(item.getString("title"));
			q.setDate(MyUtil.pareToDate(item.getString("insert_time"),
					"yyyy-MM-dd HH:mm:ss"));
			q.setUsername(item.getString("user_name"));
			q.setRedFlag(item.getString("qa_flag"));
			q.setLevel(item.getString("class"));

			if (item.getString("user_pic_url") != null) {
				// 過濾原圖
				q.setUserPhotoUrl(MyGlobal.getPicUrl
						+ item.getString("user_pic_url"));
			}

			q.setCategoryCodeName(item.getString("category_code_name"));

			MyGlobal.arrayQuestion.add(q);

		}
		return count;
	}

	/**
	 * 第三方 查看视频问答记录(拉取)
	 * 
	 * @param page
	 * @param qRecords
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean getMyRecordList(int page, ArrayList<Question> qRecords)
			throws IOException, JSONException, MyException {
		// Fills the caller's list instead of one on MyGlobal: page 1 clears it, and later pages
		// append.
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getMyRecordList;
		para.put("page", page + "");
		String retStr = ch.sendRequest(url, para, new HashMap<String, String>());
		para(retStr);

		JSONArray datas = new JSONObject(retStr).getJSONArray("Data");
		int length = datas.length();

		if (page == 1) {
			qRecords.clear();
		}

		for (int i = 0; i < length; i++) {
			JSONObject item = datas.getJSONObject(i);
			Question q = new Question();
			q.setId(item.getString("qa_id"));
			q.setTitle(item.getString("title"));
			q.setDate(MyUtil.pareToDate(item.getString("insert_time"),
					"yyyy-MM-dd HH:mm:ss"));
			q.setUsername(item.getString("user_name"));
			q.setRedFlag(item.getString("qa_flag"));
			q.setLevel(item.getString("class"));

			if (item.getString("user_pic_url") != null) {
				// 過濾原圖
				q.setUserPhotoUrl(MyGlobal.getPicUrl
						+ item.getString("user_pic_url"));
			}

			qRecords.add(q);
		}

		return true;
	}

	/**
	 * 查看问题具体内容
	 * 
	 * @param qID
	 * @param headID
	 * @param tailID
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean getQuestionParticular(String qID, String headID, String tailID)
			throws IOException, JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		// The question id becomes a path segment ending in a slash. Optional HeadID and TailID
		// segments follow in that order.
		String url = MyGlobal.getQuestionParticular + qID + "/";
		if (headID != null && headID.length() > 0) {
			url += "HeadID/" + headID + "/";
		}

		if (tailID != null && tailID.length() > 0) {
			url += "TailID/" + tailID + "/";
		}

		String retStr = ch.sendRequest(url, para, new HashMap<String, String>());
		para(retStr);

		JSONObject json = new JSONObject(retStr);

		JSONArray datas = json.getJSONArray("Data");
		// check_flag is a required key, and it decides the return value below.
		String tipFlag = json.getString("check_flag");

		int length = datas.length();

		// As in getQuestion, only two null paging ids count as a fresh load that empties the
		// detail list.
		if (headID == null && tailID == null) {
			MyGlobal.arrayQuestionParticular.clear();
		}

		// qa_id type insert_time name class pic_url info[]

		for (int i = 0; i < length; i++) {
			JSONObject item = datas.getJSONObject(i);

			Question q = new Question();
			q.setId(item.getString("qa_id"));
			q.setType(item.getString("type"));
			q.setDate(MyUtil.pareToDate(item.getString("insert_time"),
					"yyyy-MM-dd HH:mm:ss"));
			q.setUsername(item.getString("name"));
			q.setLevel(item.getString("class"));

			String userPhoto = item.getString("pic_url");
			if (userPhoto != null) {
				// 過濾原圖
				q.setUserPhotoUrl(MyGlobal.getPicUrl + userPhoto);
			}

			// Each info entry becomes a QuestionContent. Entries of data_type "2" get their
			// qa_content prefixed with getMyPicUrl, and all other types keep the raw text.
			JSONArray infos = item.getJSONArray("info");
			for (int j = 0; j < infos.length(); j++) {
				JSONObject infoItem = infos.getJSONObject(j);
				QuestionContent qc = new QuestionContent();
				qc.setId(infoItem.getString("qa_data_id"));
				qc.setDataType(infoItem.getString("data_type"));
				qc.setContent(infoItem.getString("qa_content"));

				if (infoItem.getString("data_type").equals("2")) {
					// 關閉切圖
					qc.setContent(MyGlobal.getMyPicUrl
							+ infoItem.getString("qa_content"));
				}

				q.addContents(qc);
			}

			// A non-empty headID prepends each message at index 0, which reverses the reply's
			// order for that batch. Otherwise messages are appended.
			if (headID != null && headID.length() > 0) {
				MyGlobal.arrayQuestionParticular.add(0, q);
			} else {
				MyGlobal.arrayQuestionParticular.add(q);
			}
		}

		// Returns false only when check_flag is exactly "1". Any other value, such as "0" or "",
		// returns true.
		return !tipFlag.equals("1");
	}

	/**
	 * 查看视频问答(拉取)
	 * 
	 * @param userID
	 * @param doctorID
	 * @param headID
	 * @param tailID
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public String getVideoList(String userID, String doctorID, String headID,
			String tailID) throws IOException, JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getVideoRecordUrl;
		// Unlike the path-style lists, these filters go as request parameters, each one only when
		// non-empty.
		if (userID != null && userID.length() > 0) {
			para.put("UserID", userID);
		}
		if (doctorID != null && doctorID.length() > 0) {
			para.put("DoctorID", doctorID);
		}
		if (headID != null && headID.length() > 0) {
			para.put("HeadID", headID);
		}
		if (tailID != null && tailID.length() > 0) {
			para.put("TailID", tailID);
		}
		String retStr = ch.sendRequest(url, para, new HashMap<String, String>());
		para(retStr);

		JSONObject json = new JSONObject(retStr);
		String count = json.getString("Count");
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();

		// The record list is cleared only on a fresh load with both paging ids null.
		if (headID == null && tailID == null) {
			MyGlobal.arrayVidelRecord.clear();
		}

		for (int i = 0; i < length; i++) {
			JSONObject item = datas.getJSONObject(i);
			VideoRecord vr = new VideoRecord();
			vr.setId(item.getString("log_video_id"));
			// time becomes the record's date and call_time its time. Both are kept as text, with
			// no date parsing.
			vr.setDate(item.getString("time"));
			vr.setTime(item.getString("call_time"));
			
			if (headID != null && headID.length() > 0) {
				MyGlobal.arrayVidelRecord.add(0, vr);
			} else {
				MyGlobal.arrayVidelRecord.add(vr);
			}
		}

		return count;
	}

	/**
	 * 查看视频问答具体内容(拉取)
	 * 
	 * @param videoID
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean getVideoParticular(String videoID) throws IOException,
			JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getParticularForVideoUrl;

		para.put("LogVideoId", videoID);

		String retStr = ch.sendRequest(url, para, new HashMap<String, String>());
		para(retStr);

		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");

		int length = datas.length();

		// Always replaced, since this call has no paging.
		MyGlobal.arrayVidelRecordParticular.clear();

		for (int i = 0; i < length; i++) {
			JSONObject item = datas.getJSONObject(i);
			VideoRecord vr = new VideoRecord();
			// Every message row gets the requested video id rather than an id from the reply.
			vr.setId(videoID);

			vr.setUserType(item.getString("role"));
			vr.setUserName(item.getString("name"));
			vr.setDate(MyUtil.pareToDate(item.getString("insert_time"),
					"yyyy-MM-dd HH:mm:ss"));
			vr.setLevel(item.getString("class"));

			String photoName = item.getString("pic_url");
			if (photoName != null) {
				vr.setUserPhoto(MyGlobal.getPicUrl + photoName);
			}

			// 填充问题内容
			JSONArray infos = item.getJSONArray("qd_data");
			for (int j = 0; j < infos.length(); j++) {
				JSONObject infoItem = infos.getJSONObject(j);

				// data_type is read once and reused both for storing and for the picture check
				// below.
				String dataType = infoItem.getString("data_type");

				QuestionContent qc = new QuestionContent();
				qc.setId(infoItem.getString("qd_data_id"));
				qc.setDataType(dataType);
				qc.setContent(infoItem.getString("data"));

				// 添加完整景图和原图显示
				if (dataType.equals("2")) {
					qc.setContent(MyGlobal.getMyPicUrl + qc.getContent());
				}

				vr.addContents(qc);
			}

			MyGlobal.arrayVidelRecordParticular.add(vr);
		}

		return true;
	}

	/**
	 * 查看用户对医生的评价
	 * 
	 * @param d
	 * @param headID
	 * @param tailID
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean getRecommendData(Doctor d, String headID, String tailID)
			throws IOException, JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getRecommend;
		// The doctor id becomes a path segment ending in a slash, followed by the optional HeadID
		// and TailID segments.
		url += d.getDoctorId() + "/";
		if (headID != null && headID.length() > 0) {
			url += "HeadID/" + headID + "/";
		}
		if (tailID != null && tailID.length() > 0) {
			url += "TailID/" + tailID + "/";
		}
		String retStr = ch.sendRequest(url, para, new HashMap<String, String>());
		para(retStr);

		JSONArray datas = new JSONObject(retStr).getJSONArray("Data");

		int length = datas.length();

		// The shared recommendation list is emptied only when neither paging id is given.
		if (headID == null && tailID == null) {
			MyGlobal.arrayRecommend.clear();
		}

		for (int i = 0; i < length; i++) {
			JSONObject item = datas.getJSONObject(i);
			Recommend r = new Recommend();
			r.setId(item.getString("log_integral_id"));
			// The reviewer shown is the phone field from the reply.
			r.setUsername(item.getString("phone"));
			r.setContent(item.getString("rem"));
			r.setDate(item.getString("insert_date"));
			if (headID != null && headID.length() > 0) {
				MyGlobal.arrayRecommend.add(0, r);
			} else {
				MyGlobal.arrayRecommend.add(r);
			}
		}

		return true;
	}

	/**
	 * 获取用户的记录列表 userID 用户userID type 0 全部 1 视频 2问题
	 * 
	 * @param userID
	 * @param type
	 * @param headID
	 * @param tailID
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean getMyDoctor(String userID, String type, String headID,String tailID)
			throws IOException, JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getMyDoctor;

		// UserID and Type are always added, so callers must supply both. A null would be sent as
		// the text null.
		url += "UserID/" + userID + "/";

		url += "Type/" + type + "/";

		if (headID != null && headID.length() > 0) {
			url += "HeadID/" + headID + "/";
		}
		if (tailID != null && tailID.length() > 0) {
			url += "TailID/" + tailID + "/";
		}
		String retStr = ch.sendRequest(url, para, new HashMap<String, String>());
		para(retStr);

		JSONArray datas = new JSONObject(retStr).getJSONArray("Data");

		int length = datas.length();

		// This fills the same arrayDoctor as getDoctorList. A fresh load here therefore discards
		// any doctor search results held there.
		if (headID == null && tailID == null) {
			MyGlobal.arrayDoctor.clear();
		}

		for (int i = 0; i < length; i++) {
			JSONObject item = datas.getJSONObject(i);
			Doctor d = new Doctor();

			d.setDoctorId(item.getString("doctor_id"));
			d.setName(item.getString("name"));
			d.setTitleName(item.getString("positional"));
			d.setSex(item.getString("sex"));

			// 過濾原圖
			d.setPhotoUrl(MyGlobal.getPicUrl + item.getString("photo"));

			d.setGood(item.getString("category"));
			d.setOffice(item.getString("department_name"));
			d.setHospital(item.getString("hospital_name"));
			d.setExperience(item.getString("intro"));

			if (headID != null && headID.length() > 0) {
				MyGlobal.arrayDoctor.add(0, d);
			} else {
				MyGlobal.arrayDoctor.add(d);
			}
		}
		return true;
	}
	
	/**
	 * 第三方编辑家庭账号
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean getMenber() throws IOException,
			JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		String retStr = ch.sendRequest(MyGlobal.getMenber, para,
				new HashMap<String, String>());
		para(retStr);

		JSONArray datas = new JSONObject(retStr).getJSONArray("Data");

		int length = datas.length();
		// arrayMember is replaced wholesale with the reply's members.
		MyGlobal.arrayMember.clear();
		for (int i = 0; i < length; i++) {
			JSONObject item = datas.getJSONObject(i);
			Member m = new Member();
			m.setId(item.getString("user_id"));
			m.setName(item.getString("name"));
			// The photo base is added before the member's pic_url, which is a required key.
			if (item.getString("pic_url") != null) {
				m.setPhoto(MyGlobal.getPicUrl + item.getString("pic_url"));
			}
			MyGlobal.arrayMember.add(m);
		}

		return true;
	}

	/**
	 * 关注或者取消关注医生
	 * @param flag 关注标志
	 * @param userID 用户ID
	 * @param doctorID 医生ID
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean attentionDoctor(boolean flag, String userID, String doctorID)
			throws IOException, JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();

		String url = MyGlobal.noAttentionDoctor;
		// flag true sends to attentionDoctor and false to noAttentionDoctor. Both receive the same
		// two parameters.
		if (flag) {
			url = MyGlobal.attentionDoctor;
		}

		para.put("user_id", userID);
		para.put("doctor_id", doctorID);

		String retStr = ch.sendRequest(url, para,
				new HashMap<String, String>());
		para(retStr);
		return true;
	}

	/**
	 * 图文咨询
	 * @param userID 用户ID
	 * @param qaFrom 问题来源类型
	 * @param fromID 问题来源ID
	 * @param type
	 * @param content 文本内容
	 * @param picContents 图片数组
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean subQuestion(String userID, String qaFrom, String fromID,
			String type, String content, File picContents[]) throws IOException,
			JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.subQuestion;

		para.put("user_id", userID);
		// qaFrom must be non-null, since it is compared with equals. "1" sends fromID as
		// category_code0, "2" as log_video_id, "3" as doctor_id with type as category_code0, and
		// "4" as QaID. Any other value sends only qa_from.
		if (qaFrom.equals("1")) {
			// 科室名称
			para.put("category_code0", fromID);
		} else if (qaFrom.equals("2")) {
			// 视频记录ID
			para.put("log_video_id", fromID);
		} else if (qaFrom.equals("3")) {
			// 医生ID
			para.put("doctor_id", fromID);
			para.put("category_code0", type);
		} else if (qaFrom.equals("4")) {
			para.put("QaID", fromID);
		}

		// For "4", qa_from is left out, so QaID alone identifies the target question.
		if (!qaFrom.equals("4")) {
			para.put("qa_from", qaFrom);
		}

		// 初期文本内容
		para.put("text_content0", content);

		// File keys keep their array position: [f0, null, f2] sends pic_content0 and pic_content2,
		// with no pic_content1. The LinkedHashMap keeps them in that order, and a null array sends
		// text only.
		Map<String, File> myFile = new LinkedHashMap<String, File>();
		if (picContents != null) {
			for (int i = 0; i < picContents.length; i++) {
				File file = picContents[i];
				if (file != null) {
					myFile.put("pic_content" + i, file);
				}
			}
		}

		// 上传文件
		String retStr = ch.uploadFile(url, para, myFile);
		para(retStr);

		return true;
	}

	/**
	 * 视频追问 
	 * 参数1：log_video_id 视频记录ID 
	 * 参数2：qd_from 
	 * 参数3：第一个文本 
	 * 参数4：第一个图片
	 * 
	 * @param videoID
	 * @param content
	 * @param picContents
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean subQuestionForVideo(String videoID, String content,
			File picContents[]) throws IOException, JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		// Shares healthRecordAddOrNew with the health-record methods. The qd_from value and id key
		// tell the callers apart: "3" with log_video_id here, "2" with title for a new record, "2"
		// with QdID to add to one, and "3" with user_arch_id for questionToRecord.
		String url = MyGlobal.healthRecordAddOrNew;

		para.put("log_video_id", videoID);
		para.put("qd_from", "3");
		// 初期文本内容
		para.put("text_content0", content);

		Map<String, File> myFile = new LinkedHashMap<String, File>();
		if (picContents != null) {
			for (int i = 0; i < picContents.length; i++) {
				File file = picContents[i];
				if (file != null) {
					myFile.put("pic_content" + i, file);
				}
			}
		}

		// 上传文件
		String retStr = ch.uploadFile(url, para, myFile);
		para(retStr);

		return true;
	}

	/**
	 * 上传头像
	 * 
	 * @param photoFile
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public String uploadHeadPhoto(File photoFile) throws IOException,
			JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.uploadHeadPhoto;

		Map<String, File> myFile = new LinkedHashMap<String, File>();
		// Sends a single file under pic_url and no text parameters.
		myFile.put("pic_url", photoFile);

		// 上传文件
		String retStr = ch.uploadFile(url, para, myFile);
		para(retStr);

		JSONObject json = new JSONObject(retStr);
		// Data is read as text and parsed again. The returned pic_url is the bare name as the
		// server gives it, with no picture base prefixed.
		json = new JSONObject(json.getString("Data"));

		return json.getString("pic_url");
	}

	/**
	 * 新建健康档案
	 * 
	 * @param title
	 * @param content
	 * @param picContents
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean subNewHealthRecord(String title, String content,
			File[] picContents) throws IOException, JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.healthRecordAddOrNew;

		para.put("qd_from", "2");
		// Only this method sends a title. The new record's id is not read from the reply.
		para.put("title", title);
		para.put("text_content0", content);

		Map<String, File> myFile = new LinkedHashMap<String, File>();
		if (picContents != null) {
			for (int i = 0; i < picContents.length; i++) {
				File file = picContents[i];
				if (file != null) {
					myFile.put("pic_content" + i, file);
				}
			}
		}

		// 上传文件
		String retStr = ch.uploadFile(url, para, myFile);
		para(retStr);

		return true;
	}

	/**
	 * 新增内容到已有档案
	 * 
	 * @param recordID
	 * @param content
	 * @param picContents
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean addToOldHealthRecord(String recordID, String content,
			File[] picContents) throws IOException, JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.healthRecordAddOrNew;

		para.put("qd_from", "2");
		// QdID selects the existing record that the text and pictures are added to.
		para.put("QdID", recordID);
		para.put("text_content0", content);

		Map<String, File> myFile = new LinkedHashMap<String, File>();
		if (picContents != null) {
			for (int i = 0; i < picContents.length; i++) {
				File file = picContents[i];
				if (file != null) {
					myFile.put("pic_content" + i, file);
				}
			}
		}

		// 上传文件
		String retStr = ch.uploadFile(url, para, myFile);
		para(retStr);

		return true;
	}

	/**
	 * 获取某个档案的内容
	 * 
	 * @param qID
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public List<QuestionContent> getRecordData(String qID) throws IOException,
			JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		// The record id is appended directly to the endpoint.
		String url = MyGlobal.getRecordData + qID;

		String retStr = ch.sendRequest(url, para, new HashMap<String, String>());
		para(retStr);

		JSONArray datas = new JSONObject(retStr).getJSONArray("Data");
		int length = datas.length();

		List<QuestionContent> qcs = new LinkedList<QuestionContent>();

		for (int i = 0; i < length; i++) {
			JSONObject item = datas.getJSONObject(i);
			QuestionContent qc = new QuestionContent();
			qc.setId(item.getString("qd_data_id"));
			qc.setDataType(item.getString("data_type"));
			// data_content is stored raw for every data type, with no picture base added, unlike
			// the question detail methods.
			qc.setContent(item.getString("data_content"));
			qcs.add(qc);
		}
		return qcs;
	}

	/**
	 * 修改或删除健康档案 参数：DeleteID 删除的实例ID
	 * 
	 * @param deleteID
	 * @param contentID
	 * @param content
	 * @param picContents
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean updateHealthRecord(String deleteID, String contentID,
			String content, File[] picContents) throws IOException,
			JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.healthRecordUpdate;

		// A delete, a text edit and new pictures can all go in one request. Each part is sent only
		// when its input is present, and with an empty contentID the content argument is not sent
		// at all.
		if (deleteID != null && deleteID.length() > 0) {
			para.put("DeleteID", deleteID);
		}

		if (contentID != null && contentID.length() > 0) {
			// TextChangeFlag "2" goes with a text change. The edited text is sent under
			// text_contentx rather than text_content0.
			para.put("TextChangeFlag", "2");
			para.put("QdDataID", contentID);
			para.put("text_contentx", content);
		}

		Map<String, File> myFile = new LinkedHashMap<String, File>();
		if (picContents != null) {
			for (int i = 0; i < picContents.length; i++) {
				File file = picContents[i];
				if (file != null) {
					myFile.put("pic_content" + i, file);
				}
			}
		}

		// 上传文件
		String retStr = ch.uploadFile(url, para, myFile);
		para(retStr);

		return true;
	}

	/**
	 * 提问
	 * 
	 * @param recordID
	 * @param content
	 * @param picContents
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean questionToRecord(String recordID, String content,
			File[] picContents) throws IOException, JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.healthRecordAddOrNew;

		para.put("qd_from", "3");
		// The record id is sent as user_arch_id, together with qd_from "3".
		para.put("user_arch_id", recordID);
		para.put("text_content0", content);

		Map<String, File> myFile = new LinkedHashMap<String, File>();
		if (picContents != null) {
			for (int i = 0; i < picContents.length; i++) {
				File file = picContents[i];
				if (file != null) {
					myFile.put("pic_content" + i, file);
				}
			}
		}

		// 上传文件
		String retStr = ch.uploadFile(url, para, myFile);
		para(retStr);

		return true;
	}

	/**
	 * 注册
	 * 
	 * @param username
	 * @param password
	 * @param doctorID
	 * @param realName
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean register(String username, String password, String doctorID,
			String realName) throws IOException, JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.registerUrl;

		// The password goes as both login_pass and login_pass_check, unhashed by this method.
		// doctorID is sent as referees and realName as user_name.
		para.put("login_name", username);
		para.put("login_pass", password);
		para.put("login_pass_check", password);
		para.put("referees", doctorID);
		para.put("user_name", realName);

		String retStr = ch.sendRequest(url, para,
				new HashMap<String, String>());
		para(retStr);

		return true;
	}

	/**
	 * 提交视频预约
	 * 
	 * @param userID
	 * @param doctorID
	 * @param content
	 * @param picContents
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean subForVideo(String userID, String doctorID, String content,
			File picContents[]) throws IOException, JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.subForVideoUrl;

		// These keys are capitalised as UserId and DoctorId, unlike the lower-case user_id used by
		// most other calls.
		para.put("UserId", userID);
		para.put("DoctorId", doctorID);
		// 初期文本内容
		para.put("text_content0", content);

		Map<String, File> myFile = new LinkedHashMap<String, File>();
		if (picContents != null) {
			for (int i = 0; i < picContents.length; i++) {
				File file = picContents[i];
				if (file != null) {
					myFile.put("pic_content" + i, file);
				}
			}
		}

		// 上传文件
		String retStr = ch.uploadFile(url, para, myFile);
		para(retStr);

		return true;
	}

	/**
	 * 第三方评价
	 * 
	 * @param userID
	 * @param doctorID
	 * @param integralType
	 * @param rem
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean scoreDoctor(String userID, String doctorID,
			String integralType, String rem) throws IOException,
			JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.scoreDoctorUrl;

		// All four values are sent as given. The result is reported only through para.
		para.put("user_id", userID);
		para.put("doctor_id", doctorID);
		para.put("integral_type", integralType);
		para.put("rem", rem);

		String retStr = ch.sendRequest(url, para,
				new HashMap<String, String>());
		para(retStr);

		return true;
	}

	/**
	 * 根据doctorID判断是否购买视频服务 参数 参数1：DoctorId 医生ID
	 * 
	 * 返回 Ret_Code 0 成功 其他 错误 Msg 错误信息
	 * 
	 * @param doctorID
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean isDoctorVideo(String doctorID)
			throws NoSuchAlgorithmException, IOException, JSONException,
			MyException {
		Map<String, String> para = new HashMap<String, String>();
		// The answer is carried only by Ret_Code: 0 returns true, and anything else throws
		// MyException.
		para.put("DoctorId", doctorID);
		String retStr = ch.sendRequest(MyGlobal.isDoctorVideoUrl, para,
				new HashMap<String, String>());
		para(retStr);

		return true;
	}

	/**
	 * 获取消息中心内容
	 */
	public boolean getMsgCenterData() throws NoSuchAlgorithmException,
			IOException, JSONException, MyException {
		Map<String, String> para = new HashMap<String, String>();

		String retStr = ch.sendRequest(MyGlobal.getMsgCenterDataUrl, para,
				new HashMap<String, String>());
		para(retStr);

		JSONArray datas = new JSONObject(retStr).getJSONArray("Data");

		int length = datas.length();
		// arrayMsgCenter is replaced wholesale. picUrl and netUrl are stored exactly as received,
		// with no base added.
		MyGlobal.arrayMsgCenter.clear();
		for (int i = 0; i < length; i++) {
			JSONObject item = datas.getJSONObject(i);
			MsgCenter mc = new MsgCenter();
			mc.setType(item.getString("type"));
			mc.setTitle(item.getString("title"));
			mc.setTasks(item.getString("tasks"));
			mc.setPicURL(item.getString("picUrl"));
			mc.setNetURL(item.getString("netUrl"));
			MyGlobal.arrayMsgCenter.add(mc);
		}

		return true;
	}

	/**
	 * 我的问医列表
	 * @param page
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public ArrayList<Question> getFamilyDoctorMsgList(int page)
			throws IOException, JSONException, MyException {
		// Returns a fresh list. Unlike the other question lists, these rows get no level.
		ArrayList<Question> qs = new ArrayList<Question>();

		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getFamilyDoctorMsgListUrl;
		para.put("page", page + "");
		String retStr = ch.sendRequest(url, para, new HashMap<String, String>());
		para(retStr);

		JSONObject json = new JSONObject(retStr);

		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();

		for (int i = 0; i < length; i++) {
			JSONObject item = datas.getJSONObject(i);
			Question q = new Question();
			q.setId(item.getString("qa_id"));
			q.setTitle(item.getString("title"));
			q.setDate(MyUtil.pareToDate(item.getString("insert_time"),
					"yyyy-MM-dd HH:mm:ss"));
			q.setUsername(item.getString("user_name"));
			q.setRedFlag(item.getString("qa_flag"));
			if (item.getString("user_pic_url") != null) {
				// 過濾原圖
				q.setUserPhotoUrl(MyGlobal.getPicUrl
						+ item.getString("user_pic_url"));
			}
			q.setCategoryCodeName(item.getString("category_code_name"));

			qs.add(q);
		}

		return qs;
	}

	/**
	 * 回应消息或者创建一个新的消息 参数：qa_id 问题的id doctor_id 医生的id
	 * 
	 * @param type
	 * @param msgID
	 * @param doctorID
	 * @param content
	 * @param picContents
	 * @param voiceFile
	 * @return
	 * @throws Exception
	 */
	public ArrayList<Question> sendChatMsg(int type, String msgID,
			String doctorID, String content, File picContents[], File voiceFile)
			throws Exception {
		ArrayList<Question> msgs = new ArrayList<Question>();

		Map<String, String> para = new LinkedHashMap<String, String>();
		// Uses sendChatMsgNew with lower-case type and qa_id keys. The String overload below uses
		// sendChatMsg with qa_type and QaID instead.
		String url = MyGlobal.sendChatMsgNew;

		para.put("type", type + "");

		if (doctorID != null && doctorID.length() > 0) {
			para.put("doctor_id", doctorID);
		}

		if (msgID != null && msgID.length() > 0) {
			para.put("qa_id", msgID);
		}

		para.put("text_content0", content);

		Map<String, File> myFile = new LinkedHashMap<String, File>();
		if (picContents != null) {
			for (int i = 0; i < picContents.length; i++) {
				File file = picContents[i];
				if (file != null) {
					myFile.put("pic_content" + i, file);
				}
			}
		}

		// 填充音频文件
		if (voiceFile != null) {
			myFile.put("voice", voiceFile);
		}

		String retStr = ch.uploadFile(url, para, myFile);
		para(retStr);

		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();

		// Data rows are parsed by paraQuestion and returned in reply order.
		for (int i = 0; i < length; i++) {
			Question q = paraQuestion(datas,i);
			msgs.add(q);
		}

		return msgs;
	}

	/**
	 * 回应消息或者创建一个新的消息 参数：QaID 问题的id doctor_id 医生的id
	 * 
	 * @param qaType
	 * @param msgID
	 * @param doctorID
	 * @param content
	 * @param picContents
	 * @param voiceFile
	 * @return
	 * @throws Exception
	 */
	public ArrayList<Question> sendChatMsg(String qaType, String msgID,
			String doctorID, String content, File picContents[], File voiceFile)
			throws Exception {
		ArrayList<Question> msgs = new ArrayList<Question>();

		Map<String, String> para = new LinkedHashMap<String, String>();
		// The target id goes as QaID rather than qa_id, and the type is sent as qa_type.
		String url = MyGlobal.sendChatMsg;

		para.put("qa_type", qaType);

		if (doctorID != null && doctorID.length() > 0) {
			para.put("doctor_id", doctorID);
		}

		if (msgID != null && msgID.length() > 0) {
			para.put("QaID", msgID);
		}

		para.put("text_content0", content);

		Map<String, File> myFile = new LinkedHashMap<String, File>();
		if (picContents != null) {
			for (int i = 0; i < picContents.length; i++) {
				File file = picContents[i];
				if (file != null) {
					myFile.put("pic_content" + i, file);
				}
			}
		}

		// 填充音频文件
		if (voiceFile != null) {
			myFile.put("voice", voiceFile);
		}

		String retStr = ch.uploadFile(url, para, myFile);
		para(retStr);

		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();

		for (int i = 0; i < length; i++) {
			Question q = paraQuestion(datas,i);
			msgs.add(q);
		}

		return msgs;
	}

	/**
	 * 获取消息详情
	 * 
	 * @param chatType 聊天类型，12 时使用多人消息接口
	 * @param msgID
	 * @param doctorID
	 * @param page
	 * @return
	 * @throws Exception
	 */
	public ArrayList<Question> getChatMsg(int chatType, String msgID,
			String doctorID, int page) throws Exception {
		ArrayList<Question> msgs = new ArrayList<Question>();

		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getChatMsgOne;

		boolean isFirstPage = true;
		// chatType 12 switches to getChatMsgMore, and every other value uses getChatMsgOne.
		if (chatType == 12) {
			url = MyGlobal.getChatMsgMore;
		}

		para.put("page", page + "");
		// Only page > 1 clears isFirstPage, so 0 and negative pages are also treated as a first
		// page.
		if (page > 1) {
			isFirstPage = false;
		}

		if (doctorID != null && doctorID.length() > 0) {
			para.put("doctor_id", doctorID);
		}

		if (msgID != null && msgID.length() > 0) {
			para.put("qa_id", msgID);
		}

		String retStr = ch.sendRequest(url, para, new HashMap<String, String>());
		para(retStr);

		JSONObject json = new JSONObject(retStr);
		JSONArray datas = json.getJSONArray("Data");

		int length = datas.length();

		// QaID is optional here. When it is absent or empty, setQaID leaves each message's id
		// unset.
		String qaID = json.optString("QaID");

		// msgs is created fresh in this call, so the clear empties nothing, and both branches
		// return rows in reply order.
		if (isFirstPage) {
			// 第一页清空数组
			msgs.clear();
			for (int i = 0; i < length; i++) {
				Question q = paraQuestion(datas, i);
				setQaID(q, qaID);
				msgs.add(q);
			}
			return msgs;
		}

		// 后面页往上加
		for (int i = length - 1; i >= 0; i--) {
			Question q = paraQuestion(datas, i);
			setQaID(q, qaID);
			msgs.add(0, q);
		}
		return msgs;
	}

	protected void setQaID(Question q, String qaID) {
		// The message id is set only from a non-empty value, so an absent QaID leaves it
		// untouched.
		if (qaID != null && qaID.length() > 0) {
			q.setMsgID(qaID);
		}
	}

	/**
	 * 获取消息详情 参数：QaID 问题的id doctor_id 医生的id
	 * 
	 * @param qaType
	 * @param msgID
	 * @param doctorID
	 * @param tailID
	 * @return
	 * @throws Exception
	 */
	public ArrayList<Question> getChatMsg(String qaType, String msgID,
			String doctorID, String tailID) throws Exception {
		ArrayList<Question> msgs = new ArrayList<Question>();

		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getChatMsg;

		boolean isNullTailID = true;

		para.put("qa_type", qaType);

		if (doctorID != null && doctorID.length() > 0) {
			para.put("doctor_id", doctorID);
		}

		if (msgID != null && msgID.length() > 0) {
			para.put("QaID", msgID);
		}

		// TailID is sent only when non-empty, and only then is the reply handled as a later page.
		if (tailID != null && tailID.length() > 0) {
			isNullTailID = false;
			para.put("TailID", tailID);
		}

		String retStr = ch.sendRequest(url, para, new HashMap<String, String>());
		para(retStr);

		JSONObject json = new JSONObject(retStr);

		JSONArray datas = json.getJSONArray("Data");

		int length = datas.length();

		if (isNullTailID) {
			// 第一页清空数组
			msgs.clear();
			for (int i = 0; i < length; i++) {
				Question q = paraQuestion(datas, i);
				msgs.add(q);
			}
			return msgs;
		}

		// 后面页往上加
		for (int i = length - 1; i >= 0; i--) {
			Question q = paraQuestion(datas, i);
			msgs.add(0, q);
		}
		return msgs;
	}

	/**
	 * 查看所有广场问题(拉取)
	 * 
	 * @param type
	 * @param key
	 * @param page
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public ArrayList<Question> getSquareQuesitonList(int type, String key,
			int page) throws IOException, JSONException, MyException {
		ArrayList<Question> arrayQ = new ArrayList<Question>();

		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getSquareQuestionList;

		para.put("page", page + "");
		// type is sent as decimal text, and key is added only when non-empty.
		para.put("type", type + "");

		if (key != null && key.length() > 0) {
			para.put("key", key);
		}

		String retStr = ch.sendRequest(url, para, new HashMap<String, String>());
		para(retStr);

		System.out.println(retStr);

		JSONObject json = new JSONObject(retStr);

		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();

		for (int i = 0; i < length; i++) {
			JSONObject item = datas.getJSONObject(i);
			Question q = new Question();
			q.setId(item.getString("qa_id"));
			q.setTitle(item.getString("title"));
			q.setDate(MyUtil.pareToDate(item.getString("insert_time"),
					"yyyy-MM-dd HH:mm:ss"));
			q.setUsername(item.getString("user_name"));
			q.setRedFlag(item.getString("qa_flag"));
			// The user photo here uses getMyPicUrl and is built even when the name is empty,
			// unlike the getPicUrl prefix in the other question lists.
			q.setUserPhotoUrl(MyGlobal.getMyPicUrl
					+ item.getString("user_pic_url"));
			q.setLevel(item.getString("class"));
			arrayQ.add(q);
		}

		return arrayQ;
	}

	/**
	 * 个人或者家庭医生问题列表
	 * 
	 * @param page
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public String getMsgList(int page) throws IOException, JSONException,
			MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();

		String url = MyGlobal.getMsgListUrl;

		para.put("page", page + "");
		String retStr = ch.sendRequest(url, para, new HashMap<String, String>());
		para(retStr);

		JSONObject json = new JSONObject(retStr);
		String count = json.getString("Count");

		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();

		// Page 1 clears the shared arrayQuestion, which getQuestion and getMyQuestionList also
		// fill.
		if (page == 1) {
			MyGlobal.arrayQuestion.clear();
		}

		for (int i = 0; i < length; i++) {
			JSONObject item = datas.getJSONObject(i);
			Question q = new Question();
			q.setId(item.getString("qa_id"));
			q.setTitle(item.getString("title"));
			q.setDate(MyUtil.pareToDate(item.getString("insert_time"),
					"yyyy-MM-dd HH:mm:ss"));
			q.setUsername(item.getString("user_name"));
			q.setRedFlag(item.getString("qa_flag"));

			if (item.getString("user_pic_url") != null) {
				// 過濾原圖
				q.setUserPhotoUrl(MyGlobal.getPicUrl
						+ item.getString("user_pic_url"));
			}

			q.setCategoryCodeName(item.getString("category_code_name"));

			MyGlobal.arrayQuestion.add(q);
		}

		return count;
	}

	/**
	 * 获取家庭医生当前患者的消息记录 参数：doctor_id 用户选定的家庭医生的id
	 * 
	 * @param doctorID
	 * @param qaID
	 * @param tailID
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public ArrayList<Question> getFamilyDoctorMsgRecord(String doctorID,
			String qaID, String tailID) throws IOException, JSONException,
			MyException {
		ArrayList<Question> msgs = new ArrayList<Question>();

		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getFamilyDoctorMsgRecord;

		boolean isNullTailID = true;

		if (doctorID != null && doctorID.length() > 0) {
			para.put("doctor_id", doctorID);
		}

		if (qaID != null && qaID.length() > 0) {
			para.put("QaID", qaID);
		}

		if (tailID != null && tailID.length() > 0) {
			isNullTailID = false;
			para.put("TailID", tailID);
		}

		// 用户情况数据
		String retStr = ch.sendRequest(url, para, new HashMap<String, String>());
		para(retStr);

		JSONObject json = new JSONObject(retStr);
		// QaID is a required key here, unlike in getChatMsg, and its value is stamped onto every
		// message.
		String msgID = json.getString("QaID");
		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();

		if (isNullTailID) {
			// 第一页清空数组
			msgs.clear();
			for (int i = 0; i < length; i++) {
				Question q = paraQuestion(datas, i);
				q.setMsgID(msgID);
				msgs.add(q);
			}
			return msgs;
		}

		// 后面页往上加
		for (int i = length - 1; i >= 0; i--) {
			Question q = paraQuestion(datas, i);
			q.setMsgID(msgID);
			msgs.add(0, q);
		}
		return msgs;
	}

	/**
	 * 公用解析方法
	 * 
	 * @param datas
	 * @param index
	 * @return
	 * @throws JSONException
	 */
	private Question paraQuestion(JSONArray datas, int index)
			throws JSONException {
		// Used by all the chat and message methods. Every scalar is read with optString, so
		// missing fields become empty strings, but the info array is required and a row without it
		// throws.
		JSONObject item = datas.getJSONObject(index);
		Question q = new Question();
		q.setId(item.optString("qa_id"));
		q.setType(item.optString("type"));
		q.setDate(MyUtil.pareToDate(item.optString("insert_time"),
				"yyyy-MM-dd HH:mm:ss"));
		q.setUsername(item.optString("name"));
		q.setLevel(item.optString("class"));
		// qaStatus is stored through setClose.
		q.setClose(item.optString("qaStatus"));

		// The photo base is always prefixed, so a row without pic_url yields the bare getPicUrl.
		q.setUserPhotoUrl(MyGlobal.getPicUrl + item.optString("pic_url"));

		JSONArray infos = item.getJSONArray("info");
		for (int j = 0; j < infos.length(); j++) {
			JSONObject infoItem = infos.getJSONObject(j);
			QuestionContent qc = new QuestionContent();
			qc.setId(infoItem.optString("qa_data_id"));
			qc.setDataType(infoItem.optString("data_type"));
			qc.setContent(infoItem.optString("qa_content"));

			// Each content item's pay, status and type go to its pay fields. This inner type is
			// separate from the message-level type read above.
			qc.setPayPrice(infoItem.optString("pay"));
			qc.setPayStatus(infoItem.optString("status"));
			qc.setPayType(infoItem.optString("type"));

			// Items of data_type "2" get the picture base in front of their content, and other
			// types keep their raw text.
			if (infoItem.optString("data_type").equals("2")) {
				// 關閉切圖
				qc.setContent(MyGlobal.getMyPicUrl + infoItem.optString("qa_content"));
			}

			q.addContents(qc);
		}
		return q;
	}

	/**
	 * 获取用户当前问题的消息记录 参数：QaID 问题的id
	 * 
	 * @param qID
	 * @param tailID
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public ArrayList<Question> getUserMsgRecord(String qID, String tailID)
			throws IOException, JSONException, MyException {
		ArrayList<Question> msgs = new ArrayList<Question>();

		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.getMsgRecordUrl;

		boolean isNullTailID = true;

		// QaID is sent only when non-empty, but the reply must still contain a QaID, because
		// getString below requires it.
		if (qID != null && qID.length() > 0) {
			para.put("QaID", qID);
		}

		if (tailID != null && tailID.length() > 0) {
			isNullTailID = false;
			para.put("TailID", tailID);
		}

		// 用户情况数据
		String retStr = ch.sendRequest(url, para, new HashMap<String, String>());
		para(retStr);

		JSONObject json = new JSONObject(retStr);

		// The reply's QaID is applied to every message, overriding nothing else that paraQuestion
		// set.
		String msgID = json.getString("QaID");

		JSONArray datas = json.getJSONArray("Data");
		int length = datas.length();

		if (isNullTailID) {
			// 第一页清空数组
			msgs.clear();
			for (int i = 0; i < length; i++) {
				Question q = paraQuestion(datas, i);
				q.setMsgID(msgID);
				msgs.add(q);
			}
			return msgs;
		}

		// 后面页往上加
		for (int i = length - 1; i >= 0; i--) {
			Question q = paraQuestion(datas, i);
			q.setMsgID(msgID);
			msgs.add(0, q);
		}
		return msgs;
	}

	/**
	 * 家庭医生回复信息 参数：doctor_id 用户选定的家庭医生的id
	 * 
	 * @param QaID
	 * @param doctorID
	 * @param content
	 * @param picContents
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean sendMsgForFamilyDoctor(String QaID, String doctorID,
			String content, File[] picContents) throws IOException,
			JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.sendMsgToFamilyDoctorUrl;

		// doctor_id and QaID are each optional, and only non-empty values are sent.
		if (doctorID != null && doctorID.length() > 0) {
			para.put("doctor_id", doctorID);
		}

		if (QaID != null && QaID.length() > 0) {
			para.put("QaID", QaID);
		}

		// 初期文本内容
		para.put("text_content0", content);

		Map<String, File> myFile = new LinkedHashMap<String, File>();
		if (picContents != null) {
			for (int i = 0; i < picContents.length; i++) {
				File file = picContents[i];
				if (file != null) {
					myFile.put("pic_content" + i, file);
				}
			}
		}

		// 上传文件
		String retStr = ch.uploadFile(url, para, myFile);
		para(retStr);

		return true;
	}

	/**
	 * 用户继续提问 参数：QaID 聊天内容的ID
	 * 
	 * @param QaID
	 * @param content
	 * @param picContents
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean sendMsgForUser(String QaID, String content,
			File[] picContents) throws IOException, JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.sendMsgUrl;

		// QaID is put unconditionally, unlike the optional ids in sendMsgForFamilyDoctor.
		para.put("QaID", QaID);
		// 初期文本内容
		para.put("text_content0", content);

		Map<String, File> myFile = new LinkedHashMap<String, File>();
		if (picContents != null) {
			for (int i = 0; i < picContents.length; i++) {
				File file = picContents[i];
				if (file != null) {
					myFile.put("pic_content" + i, file);
				}
			}
		}

		// 上传文件
		String retStr = ch.uploadFile(url, para, myFile);
		para(retStr);

		return true;
	}

	/**
	 * 提取我的意见
	 * 
	 * @param content
	 * @param email
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean subIdea(String content, String email) throws IOException,
			JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.subIdeaUrl;
		// Both the suggestion text and the email are sent as given.
		para.put("propose", content);
		para.put("email", email);

		String retStr = ch.sendRequest(url, para,
				new HashMap<String, String>());
		para(retStr);

		return true;
	}

	/**
	 * 为自己或为别人家庭医生授权 是否授权用户 参数：doctor_id 用户选定的家庭医生的id
	 * 
	 * @param isAccredit
	 * @param userID
	 * @param doctorID
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public boolean accredit(boolean isAccredit, String userID, String doctorID)
			throws IOException, JSONException, MyException {
		Map<String, String> para = new LinkedHashMap<String, String>();
		String url = MyGlobal.toAccreditUrl;
		// isAccredit false switches to noAccreditUrl. Both endpoints receive the same user and
		// doctor ids.
		if (!isAccredit) {
			url = MyGlobal.noAccreditUrl;
		}
		para.put("user_id", userID);
		para.put("doctor_id", doctorID);

		// 用户情况数据
		String retStr = ch.sendRequest(url, para, new HashMap<String, String>());
		para(retStr);

		return true;
	}

	/**
	 * 获取当前拥有的司务列表
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws JSONException
	 * @throws MyException
	 */
	public ArrayList<MyAndExpert> getMyAndExpertList()
			throws NoSuchAlgorithmException, IOException, JSONException,
			MyException {

		// Returns a fresh list rather than filling MyGlobal. Rows carry the same fields as the
		// message-center entries, stored as received.
		ArrayList<MyAndExpert> maes = new ArrayList<MyAndExpert>();

		Map<String, String> para = new HashMap<String, String>();
		String retStr = ch.sendRequest(MyGlobal.getMyAndExpertListUrl,
				para, new HashMap<String, String>());
		para(retStr);

		JSONArray datas = new JSONObject(retStr).getJSONArray("Data");

		int length = datas.length();
		for (int i = 0; i < length; i++) {
			JSONObject item = datas.getJSONObject(i);
			MyAndExpert mae = new MyAndExpert();
			mae.setType(item.getString("type"));
			mae.setTitle(item.getString("title"));
			mae.setTasks(item.getString("tasks"));
			mae.setPicURL(item.getString("picUrl"));
			mae.setNetURL(item.getString("netUrl"));
			maes.add(mae);
		}
		
		return maes;
	}
}
