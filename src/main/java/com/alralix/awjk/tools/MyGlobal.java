/*
 * Holds the app's process-wide shared state as public static fields: server endpoint strings, the
 * current session and member selection, navigation targets, and in-memory lists of loaded
 * entities. The endpoints built from domain are formed once, at class load, by joining domain with
 * a fixed path, so the domain value read at startup decides the server for all of them. The class
 * has no methods, so other code reads and writes these fields directly, and each value is whatever
 * the last writer stored. The shared NetService and AsyncImageLoader instances are created the
 * first time the class is touched.
 */
package com.alralix.awjk.tools;

import android.content.Intent;

import com.alralix.awjk.entity.BaseMenu;
import com.alralix.awjk.entity.Doctor;
import com.alralix.awjk.entity.Hospital;
import com.alralix.awjk.entity.Ill;
import com.alralix.awjk.entity.LoginUser;
import com.alralix.awjk.entity.Member;
import com.alralix.awjk.entity.MsgCenter;
import com.alralix.awjk.entity.MyUpload;
import com.alralix.awjk.entity.Question;
import com.alralix.awjk.entity.Recommend;
import com.alralix.awjk.entity.Tip;
import com.alralix.awjk.entity.VideoRecord;
import com.alralix.awjk.service.AsyncImageLoader;
import com.alralix.awjk.service.NetService;

import java.util.ArrayList;

/**
 * Every member is static, so one copy of each value exists per process and lives as long as the
 * class stays loaded.
 */
public class MyGlobal {

	public static String key = "YOUR_KEY_HERE";
	/**
	 * All URL fields below are built from domain when the class loads, in the order they are
	 * declared, so domain must stay declared above them. Reassigning domain later does not change
	 * any URL that was already built. The JVM property awjk.domain points it at another server.
	 */
	public static String domain = System.getProperty("awjk.domain", "https://health-app.example/");

	public static LoginUser lu = null;
	/**
	 * Starts as null, so code that reads it before a member is chosen must handle the null case.
	 */
	public static String currentMemberID = null;
	/**
	 * Starts at 0, which is a valid first index, so this value alone cannot tell whether a member
	 * was chosen or the default was left in place.
	 */
	public static int currentMemberPosition = 0;
	/**
	 * Starts as an empty string rather than null, so string operations on it do not throw before a
	 * session is stored.
	 */
	public static String session = "";
	/**
	 * A relative path with a trailing slash, so a file name can be appended directly to form the
	 * path of a saved sound.
	 */
	public static String soundSave = "awjk/sound/";

	/**
	 * One Intent instance is shared by every reader, so extras or flags put on it stay there for
	 * later users until they are overwritten.
	 */
	public static Intent intentLoginSuccess = new Intent();
	/**
	 * Both navigation targets start as null and hold a Class object rather than an instance, which
	 * suits passing them to an Intent to start that activity.
	 */
	public static Class backActivity = null;
	public static Class backButtonActivity = null;
	/**
	 * Starts as null, unlike arrayBaseMenu, which starts as an empty list, so readers of this
	 * array need a null check.
	 */
	public static BaseMenu [] baseMenu = null;

	/**
	 * Created during class initialization, before the URL fields below it, so the first access to
	 * MyGlobal also constructs this NetService.
	 */
	public static NetService netService = new NetService();
	
	/**
	 * Not derived from domain, so setting the awjk.domain property does not change this address.
	 */
	public static String testURL = "http://test-pay.example/awjk/zfb_app_pay/pay/index.php?user_id=41";
	
	/**
	 * No separator is inserted when joining, so domain must end with a slash. For example, a
	 * domain of D plus "/" followed by "web/index/" gives D/web/index/, while a domain without the
	 * slash would run D and "web" together.
	 */
	public static String sharePic = domain + "web/Public/home/images/U80.png";
	public static String shareURL = domain + "web/index/Dowload/DowloadIndex/type/1";
	
	/**
	 * Keeps its trailing slash, while callBackUrl below uses the same path without one, so the two
	 * strings differ by that final character.
	 */
	public static String domainURL = domain + "web/index/";
	/**
	 * The only URL field that starts empty instead of being built from domain, so its value
	 * depends entirely on a later assignment.
	 */
	public static String webUrl = "";
	public static String checkSoftUrl = domain + "web/index/Interface/CheckVersion";
	public static String soundUrl =  domain + "web/index/Public/ReadEncryptionVoice/Name/";
	public static String callBackUrl = domain + "web/index";
	public static String bindClientIDUrl =  domain + "web/index/SetMessage/SaveCID";
	/**
	 * A field whose path ends in a slash is a prefix: callers append a value to it. For example,
	 * evaluateUrl followed by "42" yields the path web/index/Menu/EvaluateMenu/SId/42 under
	 * domain.
	 */
	public static String evaluateUrl =  domain + "web/index/Menu/EvaluateMenu/SId/";
	public static String pressUrl =  domain + "web/index/PhysicalExamination/userIndex/SId/";
	public static String fatUrl =  domain + "web/index/PhysicalExamination/userIndex/physicalType/7/SId/";
	public static String bespokeUrl =  domain + "web/index/User/BespeakList/DoctorID/";
	public static String tipUrl =  domain + "web/index.php/Tips/Index/SId/";
	public static String tipContentUrl =  domain + "web/index.php/Tips/TipsContent/ID/";
	public static String myUrl =  domain + "web/index.php/User/webUserInfo/SId/";
	public static String healthManagerUrl =  domain + "web/index.php/Arch/userArchList/SId/";
	public static String myCollectionUrl =  domain + "web/index.php/Tips/Index/Type/2";
	public static String productUrl =  domain + "web/index/Menu/ProductMenu";
	public static String companyUrl =  domain + "web/index/About/";
	public static String serverUrl =  domain + "web/index/About/Clause";
	public static String helpUrl =  domain + "web/index/About/Help";
	public static String callUsUrl =  domain + "web/index/About/Contact";
	public static String decUrl =  domain + "web/index/About/Declaration";
	
	/**
	 * These three fixed pages differ only in the ID path value (14, 15, 16), and each carries
	 * type/1. Changing which page opens means editing the number in the path.
	 */
	public static String hWhatUrl =  domain + "web/index/Tips/TipsContent/ID/14/type/1";
	public static String hHurtUrl =  domain + "web/index/Tips/TipsContent/ID/15/type/1";
	public static String hCureUrl =  domain + "web/index/Tips/TipsContent/ID/16/type/1";
	public static String usePillUrl =  domain + "web/index.php/CommonDrugs/index";
	public static String hCheckUrl =  domain + "web/index/Tips/TipsContentH";
	
	/**
	 * Ends in UserArchID/, so a record's ID is appended to it to open that record.
	 */
	public static String recordParticularUrl = domain + "web/index.php/Archives/DoneArchiveContent/ButtonType/2/UserArchID/";
	
	public static String getPicUrl = domain + "web/index.php/Public/ReadImage/Name/";
	public static String getMyPicUrl  = domain + "web/index/Public/ReadEncryptionImage/Name/";

	/**
	 * Paths under web/index/Interface/ are used for most request endpoints, while several page
	 * URLs above use the web/index.php/ form. Each string is used exactly as written, so the form
	 * in a path should be kept when it is edited.
	 */
	public static String loginUrl = domain + "web/index/Interface/AppLogin";
	public static String otherUserBind = domain + "web/index/Interface/userThirdLogin";
	public static String logoutUrl = domain + "web/index/Interface/AppLogout";
	
	public static String getTip = domain + "web/index/Interface/GetTipTopShow/Row/";
	public static String getMenuName = domain + "web/index/Interface/DiseaseBase";
	public static String getHospital = domain + "web/index/Interface/FindHospital";
	public static String getDoctor = domain + "web/index/Interface/FindDoctor";
	public static String getIll = domain + "web/index/Interface/DiseaseList";
	
	/**
	 * Each of these prefixes ends at an ID segment name such as DoctorID/ or QaID/, and the caller
	 * appends the ID.
	 */
	public static String getDoctorParticular = domain + "web/index/Interface/DoctorInfo/DoctorID/";
	public static String getQuestion = domain + "web/index/Interface/QaList/";
	public static String getQuestionParticular = domain + "web/index/Interface/QaContent/QaID/";
	public static String getRecommend = domain + "web/index/Interface/DoctorEvaluate/DoctorID/";
	public static String getMyDoctor = domain + "web/index/Interface/MyDoctor/";
	public static String getMenber = domain + "web/index/Interface/FamilyMember";
	
	public static String attentionDoctor = domain + "web/index/Interface/AttentionDoctor";
	public static String noAttentionDoctor = domain + "web/index/Interface/UnAttentionDoctor";
	
	public static String subQuestion = domain + "web/index/Interface/QaUpdate/";
	public static String uploadHeadPhoto = domain + "web/index/Interface/UpdateaPicUrl";
	public static String healthRecordAddOrNew = domain + "web/index/Interface/QdUpdate";
	public static String healthRecordUpdate = domain + "web/index/Archives/UnArchiveChange";
	public static String getRecordData = domain + 	"web/index/Interface/AppQdContent/QdDataID/";

	
	public static String registerUrl = domain + "web/index/Interface/UserRegister/";
	public static String subForVideoUrl = domain+ "web/index/Interface/UserAppQdUpdateFrontVideo";
	public static String scoreDoctorUrl = domain + "web/index/Interface/EvaluateDoctor";
	
	public static String isDoctorVideoUrl = domain + "web/index/Interface/CheckOutcallSet";
	public static String getVideoRecordUrl = domain + "web/index/Interface/LogVideo";
	public static String getParticularForVideoUrl = domain + "web/index/Interface/UserAppLogVideoInfo";
	
	public static String changePasswordUrl = domain + "web/index/Interface/UserAppChangePass";
	public static String addNewUserUrl = domain +  "web/index.php/User/webUserInfo/Type/1/SId/";
	
	public static String getMsgCenterDataUrl = domain + "web/index/Interface/UserAppListTask";
	public static String getMsgListUrl = domain + "web/index/Interface/UserAppTalkToDoctor/";
	public static String getFamilyDoctorMsgListUrl = domain + "web/index/Interface/FamilyUserQaList";
	public static String getMsgRecordUrl = domain + "web/index/Interface/DoctorLinkUserMsgContentU";
	public static String sendMsgUrl = domain + "web/index/Interface/DoctorLinkUserMsgUser";
	public static String subIdeaUrl = domain + "web/index.php/InfoPropose/UpdatePropose/";
	
	/**
	 * These reuse the AttentionDoctor and UnAttentionDoctor paths from above with Type/5 added, so
	 * the two pairs differ only by that trailing segment.
	 */
	public static String toAccreditUrl = domain + "web/index/Interface/AttentionDoctor/Type/5";
	public static String noAccreditUrl = domain + "web/index/Interface/UnAttentionDoctor/Type/5";
	
	public static String getMyAndExpertListUrl = domain + "web/index/Interface/UserAppNewListTask/";
	public static String getMyQuestionList = domain + "web/index/Interface/UserAppMyQaList/";
	public static String getMyRecordList = domain + "web/index/Interface/UserArchList/";
	
	public static String getCheckCode = domain + "web/index/Interface/FindPassword";
	public static String changePasswordByUsername = domain + "web/index/Interface/ChangePassword";
	
	public static String isBuyDoctor = domain + "web/index/Interface/FamilyCheckUser";
	public static String getFamilyDoctorList = domain + "web/index/Interface/FamilyDoctorList";
	public static String getMyFamilyDoctorList = domain + "web/index/Interface/FamilyGetUserBuyDoctor";
	public static String getFamilyServicePar = domain + "web/index/Interface/FamilyDoctorProductInfo";
	public static String getFamilyDoctorPar = domain + "web/index/Interface/FamilyDoctorInfoV3";
	public static String getFamilyDoctorMsgRecord = domain + "web/index/Interface/FamilyMsgContent";
	public static String sendMsgToFamilyDoctorUrl = domain + "web/index/Interface/FamilyUserQaUpdate";
	public static String buyFamilyDoctorUrl = domain + "web/index/Interface/BuyProductInterface";
	public static String getOrder = domain + "web/index/Interface/getQaPayInfo";
	public static String questionToOtherDoctor = domain + "web/index/Interface/changeQaDoctor";
	
	public static String getUserDeviceList = domain + "web/index/Interface/userDev";
	public static String bindDevice = domain + "web/index/Interface/bingDev";
	public static String bindHBButton = domain + "web/index/Interface/bingDevButton";
	public static String unBindDevice = domain + "web/index/Interface/unBingDev";
	public static String getDeviceButton = domain + "web/index/Interface/devBingInfoBp";
	
	public static String getChatMsg = domain + "web/index/Interface/newQaContent/";
	public static String getChatMsgOne = domain + "web/index/Interface/getQaContent";
	public static String getChatMsgMore = domain + "web/index/Interface/freeQaContent";
	
	public static String sendChatMsg = domain + "web/index/Interface/newUserQaUpdate";
	public static String sendChatMsgNew = domain + "web/index/Interface/newQaUpdate";
	
	public static String getMyChatList = domain + "web/index/Interface/newQaList";
	public static String getMyMsg = domain + "web/index/Interface/getQaListU";
	public static String getSquareQuestionList = domain + "web/index/Interface/freeQaList";
	public static String payForQuestion = domain + "web/index/Interface/userPayAbilityQaMsg";
	/**
	 * These two are joined directly to domain without the web/ segment, so they resolve to paths
	 * under the domain root rather than under web/index.
	 */
	public static String payByWX = domain + "WxpayPay/unifiedOrder.php";
	public static String wxPayRes = domain + "WxpayPay/orderQuery.php";
	/**
	 * Declared after all the URL fields, so it is constructed after them during class
	 * initialization and is shared by every caller, like netService.
	 */
	public static AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	
	/**
	 * Each list is created empty once, at class load, and this class never replaces it. Code that
	 * clears or refills a list changes the same instance for every other reader.
	 */
	public static ArrayList<Tip> arrayTip = new ArrayList<Tip>();
	public static ArrayList<Doctor> arrayDoctor = new ArrayList<Doctor>();
	public static ArrayList<Question> arrayQuestion = new ArrayList<Question>();
	public static ArrayList<Question> arrayQuestionParticular = new ArrayList<Question>();

	/**
	 * Separate lists are kept for the summary entries and the detail entries of video records,
	 * mirroring arrayQuestion and arrayQuestionParticular above.
	 */
	public static ArrayList<VideoRecord> arrayVidelRecord = new ArrayList<VideoRecord>();
	public static ArrayList<VideoRecord> arrayVidelRecordParticular = new ArrayList<VideoRecord>();
	
	public static ArrayList<Recommend> arrayRecommend = new ArrayList<Recommend>();
	public static ArrayList<Hospital> arrayHospital = new ArrayList<Hospital>();
	public static ArrayList<Ill> arrayIll = new ArrayList<Ill>();
	public static ArrayList<Member> arrayMember = new ArrayList<Member>();

	/**
	 * A list counterpart to the baseMenu array. It starts empty rather than null, and the two are
	 * separate fields.
	 */
	public static ArrayList<BaseMenu> arrayBaseMenu = new ArrayList<BaseMenu>();
	public static ArrayList<MyUpload> arrayUploadFile = new ArrayList<MyUpload>();
	
	/**
	 * Like the other lists, it holds entries only after other code fills it, and it stays filled
	 * until it is cleared.
	 */
	public static ArrayList<MsgCenter> arrayMsgCenter = new ArrayList<MsgCenter>();
	
}
