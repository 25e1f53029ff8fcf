/*
 * Opens the matching live or replay screen for a course, choosing the activity class from a server
 * response. There are two request paths. Constructors taking a liveId call requestLiveDetail at
 * once, and handleLiveDetail routes by stateNum and livesource. Constructors taking a
 * channelNumber only store fields, so the caller must then call requestVideoCode or refresh, whose
 * response reaches openLiveRoom. The stored fields (activity, module, courseId, courseName,
 * livePreview, requestCode, definition) are read only when a response arrives. Static helpers
 * fetch the last play position and the evaluation state and report them as Handler messages 4882
 * and 4886.
 */
package com.prisavan.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import cn.yutk_fire.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.AppointmentLiveActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.baijiayun.activity.BJYLiveChatRoomActivity;
import com.prisavan.baijiayun.activity.BJYReplayChatRoomActivity;
import com.prisavan.baijiayun.activity.BJYReplayChatRoomOtherActivity;
import com.prisavan.bean.LiveDetailsBean;
import com.prisavan.bean.LiveParametersV2;
import com.prisavan.view.CustomToast;
import com.prisavan.zhanshi.activity.LiveChatRoomActivity;
import com.prisavan.zhanshi.activity.LiveChatRoomSecondActivity;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 课程进入直播间时的帮助类
 */

public class LiveEntryHelper {
    /**
     * Clarity sent by requestVideoCode. It starts as "ld" and each requestVideoCode call
     * overwrites it, so refresh repeats the most recently requested clarity.
     */
    private String definition = "ld";
    /**
     * Host activity that shows and hides the loading indicator and messages, supplies the user,
     * and launches every target screen with startActivityForResult.
     */
    private BaseActivity activity;
    /**
     * Request tag passed to HttpRequest: the runtime simple class name of this helper.
     */
    private String tag = getClass().getSimpleName();
    // 可能需要的参数
    private String channelNumber;
    /**
     * Used only in openLiveRoom. When non-empty it is sent as the "module" extra in place of the
     * server's livetype.
     */
    private String module;
    /**
     * Forwarded only by openLiveRoom; handleLiveDetail sends the server's ytkCourseid instead.
     */
    private String courseId;
    private String courseName;
    // liveId (直播Id)
    private String liveId;
    /**
     * Set only by the preview constructor and forwarded as the "isLivePreview" extra in
     * openLiveRoom.
     */
    private boolean livePreview = false;
    // request and result
    private int requestCode;  // use start activity for result
    /**
     * Assigned only by the callback constructor; elsewhere it stays null, which is why every use
     * checks for null first.
     */
    private LiveEntryCallback callback;

    /**
     * 打开直播播放界面(通过直播id)，module 参数不参与判断
     */
    public LiveEntryHelper(BaseActivity activity, String liveId, String module) {
        // The module argument is never stored, so routing on this path depends only on the
        // server's stateNum and livesource.
        this.activity = activity;
        this.liveId = liveId;
        requestLiveDetail();
    }


    /**
     * 打开直播播放界面
     *
     * @param module        不为空时，则优先于接口获取的module
     */
    public LiveEntryHelper(BaseActivity activity, String channelNumber, String module, String courseId) {
        // Makes no request; nothing opens until requestVideoCode or refresh runs. A non-empty
        // module overrides the server livetype.
        this.activity = activity;
        this.channelNumber = channelNumber;
        this.module = module;
        this.courseId = courseId;
    }

    /**
     * @param livePreview 是否为直播预览
     */
    public LiveEntryHelper(BaseActivity activity, String channelNumber, boolean livePreview) {
        // module, courseId and courseName stay null, so openLiveRoom falls back to the server
        // livetype for the "module" extra.
        this.activity = activity;
        this.channelNumber = channelNumber;
        this.livePreview = livePreview;
    }

    /**
     * 打开直播播放界面
     *
     * @param module        不为空时，则优先于接口获取的module
     * @param requestCode   实例：new LiveEntryHelper(mActivity,channelNumber,"看直播",courseid,1001);
     *                      {@link BaseActivity#onActivityResult(int, int, Intent)}
     */
    public LiveEntryHelper(BaseActivity activity, String channelNumber, String module, String courseId, int requestCode) {
        // Same as the four-argument channel form, but the opened screen reports back to
        // onActivityResult under this requestCode.
        this.activity = activity;
        this.channelNumber = channelNumber;
        this.module = module;
        this.courseId = courseId;
        this.requestCode = requestCode;
    }

    /**
     * 打开直播播放界面
     *
     * @param module        不为空时，则优先于接口获取的module
     * @param courseName    显示直播时的课程名称
     */
    public LiveEntryHelper(BaseActivity activity, String channelNumber, String module, String courseId, String courseName) {
        // courseName is forwarded only through openLiveRoom, as the "courseName" extra.
        this.activity = activity;
        this.channelNumber = channelNumber;
        this.module = module;
        this.courseId = courseId;
        this.courseName = courseName;
    }

    /**
     * 带回调接口的打开直播播放界面
     */
    public LiveEntryHelper(BaseActivity activity, String liveId, String module, LiveEntryCallback callback) {
        // callback is stored before requestLiveDetail runs so that handleLiveDetail can report to
        // it.
        this.activity = activity;
        this.liveId = liveId;
        this.callback = callback;
        // The null test comes first because module.equals would throw on null. A null module and
        // any value other than "看回放" both request the details.
        if (module == null) {
            //1,进入直播间
            requestLiveDetail();
        }else if (module.equals("看回放")) {
            //2,不进入直播间
            if (callback != null)
                callback.onResult(false);
            // For "看回放" no request is sent: the callback has already received false and only this
            // toast is shown.
            CustomToast toast = CustomToast.create(activity, "暂不支持回放功能。", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
        } else {
            //3,进入直播间
            requestLiveDetail();
        }
    }

    /**
     * 按当前清晰度重新请求直播参数
     */
    public void refresh() {
        // Needs channelNumber from one of the channel constructors; with a liveId constructor the
        // channelnumber parameter is null.
        requestVideoCode(definition);
    }

    /**
     * 获取网络错误的监听器
     */
    public NetworkErrorListener getErrorListener() {
        // Created lazily on first use; the same listener instance serves both requestLiveDetail
        // and requestVideoCode.
        if (errorListener == null)
            errorListener = new NetworkErrorListener();
        return errorListener;
    }


    // 加载失败的监听器
    private NetworkErrorListener errorListener;

    /**
     * 加载错误
     */
    class NetworkErrorListener implements Response.ErrorListener {

        /**
         * Hides the loading indicator and shows a network error. LiveEntryCallback is not invoked
         * on this path.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            activity.dismissLoading();
            activity.showMessage(R.string.network_error);
        }

    }

    /**
     * 获取直播课程的详情
     */
    private void requestLiveDetail() {
        // The loading indicator stays up until handleLiveDetail or the error listener dismisses
        // it.
        activity.showLoading(true);
        HashMap<String, String> params = new HashMap<>(6);
        params.put("uid", App.getUser(activity).getUid());
        params.put("sessionid", App.getUser(activity).getSessionid());
        params.put("avatar", App.getUser(activity).getIcon());
        params.put("name", App.getUser(activity).getNickname());
        params.put("liveId", liveId);
        params.put("attr", "1");
        // The user's uid, sessionid, icon and nickname come from App.getUser, together with liveId
        // and attr "1". A successful response goes to handleLiveDetail.
        HttpRequest.request(activity, tag, App.baseUrl + "/zypublicclass/getlivedetail", "【公开课】获取直播课程详情", params, s -> handleLiveDetail(s), getErrorListener());
    }

    private void handleLiveDetail(String s) {
        // Dismissing first means every outcome below, including the catch branch, clears the
        // loading indicator.
        activity.dismissLoading();
        try {
            JSONObject object = new JSONObject(s);
            // optInt returns 0 when "errcode" is absent, so a response without the field follows
            // the success branch.
            int errcode = object.optInt("errcode");
            String errmsg = object.optString("errmsg");
            if (errcode == 0) {
                // A null data or parameters object, or a null livesource, throws inside this try.
                // The catch branch then reports false and shows the unknown-error message.
                LiveDetailsBean liveDetailsBean = new Gson().fromJson(s, LiveDetailsBean.class);
                //获取相关参数
                LiveDetailsBean.LiveDetails livedata = liveDetailsBean.getData();
                //获取相关参数
                LiveDetailsBean.LiveDetails.Parameters Parameters = livedata.getParameters();
                // stateNum 1 selects a replay screen with "isLive" false; any other value selects
                // a live screen with "isLive" true. Example: stateNum 1 with livesource "2" opens
                // LiveChatRoomSecondActivity with isLive false. A livesource other than "2" or "3"
                // starts nothing and never calls the callback.
                if (livedata.getStateNum() == 1) {
                    //点播类型
                    if (livedata.getLivesource().equals("3")) {
                        //baijiayun's live
                        activity.startActivityForResult(new Intent(activity, BJYReplayChatRoomOtherActivity.class)
                                .putExtra("channelnumber", livedata.getChannelnumber())
                                .putExtra("courseId", livedata.getYtkCourseid())
                                .putExtra("roomid", Parameters.getRoomid())
                                .putExtra("sign", Parameters.getSign())
                                .putExtra("bjy_uid", Parameters.getBjy_uid())//usesr_id
                                .putExtra("bjyroomid", Parameters.getRoomid())//字段名称不统一，取值一样
                                .putExtra("bjytoken", Parameters.getToken())
                                .putExtra("cover", livedata.getCover())
                                .putExtra("username", Parameters.getUsername())
                                .putExtra("avatar", Parameters.getAvatar())
                                //分享
                                .putExtra("liveId", liveId)
                                .putExtra("share_thum_img_mini", livedata.getCover())
                                .putExtra("channelnumber", livedata.getChannelnumber())
                                .putExtra("title", livedata.getTitle())
                                .putExtra("starttime", livedata.getStarttime())
                                .putExtra("talkroomid", livedata.getTalkroomid())
                                .putExtra("isLive", false), requestCode);
                        // The callback reports true only after an activity has actually been
                        // started.
                        if (callback != null)
                            callback.onResult(true);
                        //start yizhi's live
                    } else if (livedata.getLivesource().equals("2")) {
                        // Source "2" uses the same activity for replay and live; only the "isLive"
                        // flag differs between the two branches.
                        activity.startActivityForResult(new Intent(activity, LiveChatRoomSecondActivity.class)
                                .putExtra("channelnumber", livedata.getChannelnumber())
                                .putExtra("courseId", livedata.getYtkCourseid())
                                .putExtra("serviceType", Parameters.getServiceType())
                                .putExtra("studentClientToken", Parameters.getStudentClientToken())
                                .putExtra("number", Parameters.getNumber())
                                .putExtra("cover", livedata.getCover())
                                .putExtra("uid", Parameters.getUid())
                                .putExtra("sdkid", Parameters.getSdkid())
                                .putExtra("domain", Parameters.getDomain())
                                .putExtra("liveId", liveId)
                                .putExtra("share_thum_img_mini", livedata.getCover())
                                .putExtra("channelnumber", livedata.getChannelnumber())
                                .putExtra("title", livedata.getTitle())
                                .putExtra("starttime", livedata.getStarttime())
                                .putExtra("talkroomid", livedata.getTalkroomid())
                                //new video
                                .putExtra("studentToken", Parameters.getStudentToken())
                                .putExtra("replayNumber", Parameters.getReplaynumber())
                                .putExtra("isLive", false), requestCode);
                        if (callback != null)
                            callback.onResult(true);
                    }
                } else {
                    //直播类型
                    //baijiayun's live
                    if (livedata.getLivesource().equals("3")) {
                        // The live variant for source "3" opens AppointmentLiveActivity and,
                        // unlike the replay variant, sends no bjyroomid or bjytoken.
                        activity.startActivityForResult(new Intent(activity, AppointmentLiveActivity.class)
                                .putExtra("channelnumber", livedata.getChannelnumber())
                                .putExtra("courseId", livedata.getYtkCourseid())
                                .putExtra("roomid", Parameters.getRoomid())
                                .putExtra("sign", Parameters.getSign())
                                .putExtra("bjy_uid", Parameters.getBjy_uid())
                                .putExtra("cover", livedata.getCover())
                                .putExtra("username", Parameters.getUsername())
                                .putExtra("avatar", Parameters.getAvatar())
                                //分享
                                .putExtra("liveId", liveId)
                                .putExtra("share_thum_img_mini", livedata.getCover())
                                .putExtra("channelnumber", livedata.getChannelnumber())
                                .putExtra("title", livedata.getTitle())
                                .putExtra("starttime", livedata.getStarttime())
                                .putExtra("talkroomid", livedata.getTalkroomid())
                                .putExtra("isLive", true), requestCode);
                        if (callback != null)
                            callback.onResult(true);
                    } else if (livedata.getLivesource().equals("2")) {
                        //start yizhi's live
                        activity.startActivityForResult(new Intent(activity, LiveChatRoomSecondActivity.class)
                                .putExtra("channelnumber", livedata.getChannelnumber())
                                .putExtra("courseId", livedata.getYtkCourseid())
                                .putExtra("serviceType", Parameters.getServiceType())
                                .putExtra("studentClientToken", Parameters.getStudentClientToken())
                                .putExtra("number", Parameters.getNumber())
                                .putExtra("cover", livedata.getCover())
                                .putExtra("uid", Parameters.getUid())
                                .putExtra("sdkid", Parameters.getSdkid())
                                .putExtra("domain", Parameters.getDomain())
                                .putExtra("liveId", liveId)
                                .putExtra("share_thum_img_mini", livedata.getCover())
                                .putExtra("channelnumber", livedata.getChannelnumber())
                                .putExtra("title", livedata.getTitle())
                                .putExtra("starttime", livedata.getStarttime())
                                .putExtra("talkroomid", livedata.getTalkroomid())
                                //new video
                                .putExtra("studentToken", Parameters.getStudentToken())
                                .putExtra("replayNumber", Parameters.getReplaynumber())
                                .putExtra("isLive", true), requestCode);
                        if (callback != null)
                            callback.onResult(true);
                    }
                }
            } else {
                // A non-zero errcode shows the server's errmsg as given and reports false.
                activity.showMessage(errmsg);
                if (callback != null)
                    callback.onResult(false);
            }
        } catch (Exception e) {
            // JSON parse errors and null-access exceptions from the bean both end here.
            if (callback != null)
                callback.onResult(false);
            e.printStackTrace();
            activity.showMessage(R.string.unknown_error);
        }
    }

    /**
     * 请求-读取直播节点相关参数_v2
     *
     * @param videoDefinition 清晰度，默认为 ld
     */
    public void requestVideoCode(String videoDefinition) {
        // Stored before the request so that refresh reuses this clarity even if the request fails.
        definition = videoDefinition;
        // The loading indicator is dismissed in handleVideoCode or in the shared error listener.
        activity.showLoading(true);
        HashMap<String, String> params = new HashMap<>(6);
        params.put("uid", App.getUser(activity).getUid());
        params.put("sessionid", App.getUser(activity).getSessionid());
        params.put("channelnumber", channelNumber);
        params.put("definition", videoDefinition);
        // The successful response goes to handleVideoCode. This path never calls
        // LiveEntryCallback.
        HttpRequest.request(activity, tag, App.baseUrl + "/live/getvideocodebychannelnumber_v2", "【班级】读取直播节点相关参数_v2", params,
                s -> handleVideoCode(s), getErrorListener());
    }

    /**
     * 请求到视频信息，进行相关的处理
     *
     * @param response
     */
    private void handleVideoCode(String response) {
        // Dismissed before parsing so that every branch clears the loading indicator.
        activity.dismissLoading();
        try {
            JSONObject object = new JSONObject(response);
            int errcode = object.optInt("errcode");
            String errmsg = object.optString("errmsg");
            // As in handleLiveDetail, a missing errcode reads as 0 and the response goes on to
            // openLiveRoom.
            if (errcode == 0) {
                openLiveRoom(response);
            } else {
                //直播错误信息
                activity.showMessage(errmsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.showMessage(R.string.unknown_error);
        }
    }

    /**
     * 按直播源打开对应的直播界面
     */
    public void openLiveRoom(String response) {
        // Public, so a caller can pass a response it already has. The null test covers Gson
        // producing no object from the text.
        LiveParametersV2 liveParametersV2 = new Gson().fromJson(response, LiveParametersV2.class);
        if (liveParametersV2 != null) {
            String livesource = liveParametersV2.getLivesource();
            // The constant-first equals is null-safe. Source "2" opens the zhanshi
            // LiveChatRoomActivity, "1" opens com.prisavan.activities.LiveChatRoomActivity, "3"
            // opens a BJY screen, and any other value, including null, only shows a toast.
            if ("2".equals(livesource)) {
                activity.startActivityForResult(new Intent(activity, LiveChatRoomActivity.class)
                        .putExtra("channelnumber", channelNumber)
                        .putExtra("courseId", courseId)
                        .putExtra("courseName", courseName)
                        .putExtra("isLivePreview", livePreview)
                        .putExtra("module", TextUtils.isEmpty(module) ? liveParametersV2.getLivetype() : module)
                        .putExtra("liveParameters", new Gson().toJson(liveParametersV2)), requestCode);
            } else if ("1".equals(livesource)) {
                // 只有存在视频码时才打开直播界面
                if (!TextUtils.isEmpty(liveParametersV2.getVideocode())) {
                    // Reached only when videocode is non-empty; an empty or null code shows the
                    // address-error toast instead.
                    activity.startActivityForResult(new Intent(activity, com.prisavan.activities.LiveChatRoomActivity.class)
                            .putExtra("channelnumber", channelNumber)
                            .putExtra("courseId", courseId)
                            .putExtra("courseName", courseName)
                            .putExtra("isLivePreview", livePreview)
                            .putExtra("module", TextUtils.isEmpty(module) ? liveParametersV2.getLivetype() : module)
                            .putExtra("liveParameters", new Gson().toJson(liveParametersV2)), requestCode);
                } else {
                    CustomToast toast = CustomToast.create(activity, "直播播放地址错误，请联系客服处理！", Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                }
            } else if ("3".equals(livesource)) {
                // TextUtils.equals is null-safe: state "vod" selects the replay screen, and any
                // other value, null included, selects the live screen.
                Class baseClass = TextUtils.equals(liveParametersV2.getState(), "vod") ? BJYReplayChatRoomActivity.class : BJYLiveChatRoomActivity.class;
                activity.startActivityForResult(new Intent(activity, baseClass)
                        .putExtra("channelnumber", channelNumber)
                        .putExtra("courseId", courseId)
                        .putExtra("courseName", courseName)
                        .putExtra("isLivePreview", livePreview)
                        .putExtra("module", TextUtils.isEmpty(module) ? liveParametersV2.getLivetype() : module)
                        .putExtra("liveParameters", new Gson().toJson(liveParametersV2)), requestCode);
            } else {
                CustomToast toast = CustomToast.create(activity, "直播正在完善中，请耐心等待！", Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
            }
        } else {
            // Beyond the console, LogUtils.error also appends this line to the day's log file.
            LogUtils.error(tag, "\n ------liveParametersV2 is null---\n");
            activity.showMessage(R.string.unknown_error);
        }
    }

    /**
     * 获取用户观看的最后位置，结果通过 handler 发送
     *
     * @param handler
     * @param courseid // 课程id
     * @param type
     * @param code
     */
    public static void fetchLastPlayPosition(Context context, Handler handler, String courseid, String type, String code) {
        // Static, so it needs no helper instance. The request tag is the context's simple class
        // name.
        HashMap<String, String> params = new HashMap<>(6);
        params.put("uid", App.getUser(context).getUid());
        params.put("type", type);
        params.put("courseid", courseid);
        params.put("code", code);
        // A network failure only shows a toast; the handler receives no message in that case.
        HttpRequest.request(context, context.getClass().getSimpleName(), App.baseUrl + "/live/getlastplayposition", "【直播】获取用户观看最后的位置", params,
                s -> handleLastPlayPosition(context, handler, s), e -> showLastPositionNetworkError(context, e));
    }

    /**
     * Message 4882 carries lastPosition in arg1 and unitId in arg2. With a non-zero errcode both
     * stay 0 and the message is still sent, so errcode 5 yields (4882, 0, 0). Missing fields also
     * read as 0 through optInt.
     */
    private static void handleLastPlayPosition(Context context, Handler handler, String s) {
        try {
            JSONObject object = new JSONObject(s);
            int errcode = object.optInt("errcode");
            String errmsg = object.optString("errmsg");
            int lastPosition = 0, unitId = 0;
            if (errcode == 0) {
                lastPosition = object.optInt("lastposition");
                unitId = object.optInt("unitid");
            } else {
                LogUtils.error(context.getClass().getSimpleName(), "-----getLastPlayPosition 错误信息：" + errmsg + "-------");
            }
            // Only a parse exception skips this send; the catch branch shows a toast instead.
            handler.obtainMessage(4882, lastPosition, unitId).sendToTarget();
        } catch (Exception e) {
            Toast toast = CustomToast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            e.printStackTrace();
        }
    }

    private static void showLastPositionNetworkError(Context context, VolleyError e) {
        // Shows the network-error toast only; no message reaches the handler.
        Toast toast = CustomToast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT);
        toast.show();
        VdsAgent.showToast(toast);
    }

    /**
     * 判断该视频、直播是否已评价，结果通过 handler 发送
     *
     * @param handler
     * @param type
     */
    public static void handleEvaluation(Context context, Handler handler, String type, String courseId, String module, String vid) {
        // The keys "Type" and "CourseId" are capitalised, unlike the other requests in this
        // helper.
        HashMap<String, String> params = new HashMap<>(6);
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("Type", type);
        params.put("CourseId", courseId);
        params.put("module", module);
        params.put("vid", vid);
        HttpRequest.request(context, context.getClass().getSimpleName(), App.baseUrl + "/video/isEvaluateAuditionClass", "【直播】新示例官网判断该视频、直播是否评价", params,
                s -> checkEvaluation(context, handler, s), e -> showEvaluationNetworkError(context, e));
    }

    /**
     * A non-zero errcode makes showEvaluation true and errcode 0 leaves it false. The flag travels
     * as the obj of message 4886, so errcode 0 yields (4886, false). A parse failure shows a toast
     * and sends nothing.
     */
    private static void checkEvaluation(Context context, Handler handler, String s) {
        try {
            JSONObject object = new JSONObject(s);
            int errcode = object.optInt("errcode");
            String errmsg = object.optString("errmsg");
            boolean showEvaluation = false;
            if (errcode != 0) {
                showEvaluation = true;
                LogUtils.error(context.getClass().getSimpleName(), "-----getEvaluation 错误信息：" + errmsg + "-------");
            }
            handler.obtainMessage(4886, showEvaluation).sendToTarget();
        } catch (Exception e) {
            Toast toast = CustomToast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            e.printStackTrace();
        }
    }

    private static void showEvaluationNetworkError(Context context, VolleyError e) {
        // Toast only; the handler gets no 4886 message when the request fails.
        Toast toast = CustomToast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT);
        toast.show();
        VdsAgent.showToast(toast);
    }


    /**
     * Receives true once a screen is started; false for "看回放", a non-zero errcode, or an exception
     * in handleLiveDetail.
     */
    public interface LiveEntryCallback {
        void onResult(boolean isSuccess);
    }

}
