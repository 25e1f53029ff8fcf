/*
 * Video-course screen that fetches a course's chapter list, keeps a selection made of index
 * fields, requests a video code for the selected item and plays it in a VitamioVideoView. For
 * learnType "14" (node-tree mode) chapters hold nodes whose leaf items are loaded one node at a
 * time; other learn types use flat chapters of units. Requests sent through request() return to
 * onResponse, told apart by request codes offset by the learn type, while video-code lookups go
 * through ApiRequest to responseListener, which caches the code on the selected item, marks it as
 * playing and, on a non-zero errcode, falls back to the first item and offers purchase. Selection
 * changes clear the old flags with clearSelection before moving the indices, then call
 * playSelected. A timer task reports progress for the confirmed playing id, and lifecycle
 * callbacks start and stop the learning recorders.
 */
package cn.selvenor.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Chapter;
import cn.selvenor.domain.Course;
import cn.selvenor.domain.Unit;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.main.MainAct;
import cn.selvenor.main.StudyHistoryAct;
import cn.selvenor.offline.DownloadManager;
import cn.selvenor.pc.PackageListAct;
import cn.selvenor.view.ConfirmDialog;
import cn.selvenor.view.TagListView;
import cn.selvenor.view.ToastUtil;
import cn.selvenor.view.UnitPopup;
import cn.selvenor.view.xlist.ShareDialog;
import cn.selvenor.vitamio.BaseVideoActivity;
import cn.selvenor.vitamio.VitamioMediaController;
import cn.selvenor.vitamio.VitamioVideoView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import adapter.VideoUnitAdapter;

import util.AnswerSaver;
import util.ApiRequest;
import util.CommonParams;
import util.CourseStudyTracker;
import util.DownloadUtil;
import util.LearnRecorder;
import util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for the player's network, fullscreen, share and download callbacks,
 * registered in initPlayer, and for download-state reports from DownloadManager, registered in
 * initViews and removed in onDestroy.
 */
public class ViewVideoAct1 extends BaseVideoActivity implements OnClickListener, DownloadManager.DownloadStateListener, VitamioVideoView.NetworkChangeListener, VitamioVideoView.ScaleChangeListener, VitamioVideoView.ShareListener, VitamioVideoView.DownloadListener {
    private static final String TAG = "ViewVideoAct1";
    /**
     * Base request codes, 10000 apart; onCreate adds the numeric learn type to each, so for
     * learnType "14" they become 10014, 20014, 30014 and 40014, and onResponse routes replies by
     * these values. They stay distinct while the learn type is below 10000.
     */
    private int chapterListRequestCode = 10000;
    private int nodeListRequestCode = 20000;
    private int videoCodeRequestCode = 30000;
    private int courseRequestCode = 40000;

    private TextView unitTitleView;
    private View unitLayout;
    private TagListView tagListView;
    private ListView videoListView;
    private VideoUnitAdapter unitAdapter;
    private VitamioVideoView videoView;
    private VitamioMediaController mediaController;
    private View videoLayout;

    private ImageView shareButton;
    private ImageView downloadButton;
    private TextView historyButton;

    // 弹出框
    private UnitPopup unitPopup;

    private String title;
    private String learnType;
    private int learnTypeId;
    private String videoTitle;
    private String videoKey;
    private String shareUrl;
    private String shareText;

    // 分享
    private ShareDialog shareDialog;

    private View bottomLayout;
    /**
     * Last network permission reported by the player through onNetworkChanged; handed to
     * DownloadUtil when the download button is pressed.
     */
    private boolean downloadAllowed;

    // 当前选中的节点和单元
    private int chapterIndex = -1;
    /**
     * For flat chapters unitIndex picks a unit of the chapter at chapterIndex; in node-tree mode
     * unitIndex picks a node and subIndex a leaf within it. The indices start at -1 and are set to
     * 0 when the chapter list arrives, so clearSelection and playSelected need that list first.
     */
    private int unitIndex = -1;
    private int subIndex = -1;
    // 当前选中的节点
    private int nodeIndex = 0;
    /**
     * pendingId holds the vid or kpid of the code request in flight; responseListener moves it to
     * playingId only when errcode is 0, so syncTask reports only items whose code was granted.
     */
    private String pendingId;
    private String playingId;

    private AnswerSaver progressReporter;
    private TimerTask syncTask;

    private List<Chapter> chapters;
    private Course course;
    private LearnRecorder learnRecorder;
    private CourseStudyTracker studyTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        progressReporter = new AnswerSaver(context);
        // Runs on the schedule set up by progressReporter.start and skips every tick until a video
        // has been confirmed, because playingId stays empty until the first successful code
        // response.
        syncTask = new TimerTask() {
            public void run() {
                if (TextUtils.isEmpty(playingId) || TextUtils.isEmpty(learnType))
                    return;
                progressReporter.report(playingId, learnType);
            }
        };
        setContentView(R.layout.act_video);
        title = getIntent().getStringExtra("title");
        learnType = getIntent().getStringExtra("LearnType");
        // The LearnType extra has to be a decimal integer string; Integer.valueOf throws on null
        // or other text, which ends onCreate here.
        learnTypeId = Integer.valueOf(learnType);

        // 请求码按学习类型偏移
        chapterListRequestCode += learnTypeId;
        nodeListRequestCode += learnTypeId;
        videoCodeRequestCode += learnTypeId;
        courseRequestCode += learnTypeId;

        // course must be set before any request is built, because buildBaseParams and
        // buildShareContent read its id.
        course = App.getInstance().currentCourse;
        chapters = new ArrayList<Chapter>();
        // Views are bound before loadChapterList, which changes their visibility, and learnType is
        // already read because initViews passes it to both recorders.
        initViews();
        initPlayer();
        loadChapterList();
        progressReporter.start(syncTask);
    }

    private void initViews() {
        bottomLayout = findViewById(R.id.act_video_bottom_layout);

        shareDialog = new ShareDialog(this);
        shareButton = (ImageView) findViewById(R.id.act_video_share);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buildShareContent();
                shareDialog.setShareContent(shareUrl, shareText, "示例平台致力于用人工智能让考试变得更简单，我在这里刷题通过了考试！");
                shareDialog.show(R.id.act_video_root);
            }
        });
        downloadButton = (ImageView) findViewById(R.id.act_video_download);
        DownloadManager.getInstance().addListener(this);
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) {
                    if (!TextUtils.isEmpty(videoView.getUrl())) {
                        // A video already downloaded only has its icon switched to the
                        // non-downloadable one; otherwise the tag's download URL, or an empty
                        // string when the player has no tag, goes to DownloadUtil with the last
                        // network permission, and any exception becomes a toast.
                        if (DownloadUtil.isDownloaded(context, videoView.getUrl())) {
                            downloadButton.setImageResource(R.drawable.act_video_cant_download);
                        } else {
                            try {
                                String downloadUrl = videoView.getTag() != null ? videoView.getTag().getDownloadUrl() : "";
                                DownloadUtil.download(ViewVideoAct1.this, downloadAllowed, downloadUrl, videoTitle, learnType, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.makeText(ViewVideoAct1.this, "下载出错", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    ToastUtil.makeText(ViewVideoAct1.this, "未知错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
        historyButton = (TextView) findViewById(R.id.act_video_history);
        historyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, StudyHistoryAct.class).putExtra("showVideoHistory", true));
            }
        });

        learnRecorder = new LearnRecorder(this, learnType);
        studyTracker = new CourseStudyTracker(this, learnType);

        unitPopup = new UnitPopup(this);
        unitPopup.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // The popup lists chapters and gets its data only in node-tree mode; picking one
                // clears the old chapter's flags while chapterIndex still points to it, then
                // starts at the first node and first leaf of the chosen chapter.
                tagListView.collapseAll();
                clearSelection();
                chapterIndex = position;
                unitIndex = 0;
                nodeIndex = 0;
                subIndex = 0;
                playSelected(true);
                dismissPopup();
            }
        });

        unitTitleView = (TextView) findViewById(R.id.tvUnit_video_view);
        unitLayout = findViewById(R.id.layoutUnit_video_view);
        unitLayout.setOnClickListener(this);

        videoListView = (ListView) findViewById(R.id.list_video_view);
        videoListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picks a unit of the current chapter; clearSelection runs before unitIndex
                // changes so the previously selected unit loses its flag.
                clearSelection();
                unitIndex = position;
                playSelected(true);
            }
        });
        unitAdapter = new VideoUnitAdapter(this);
        videoListView.setAdapter(unitAdapter);
        tagListView = (TagListView) findViewById(R.id.expandLayout_video_view);
        tagListView.setOnGroupExpandListener(new OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Lazy loading applies only in node-tree mode, where unitLayout is visible;
                // nodeIndex records which node the reply belongs to, and a node whose leaves are
                // already loaded is not requested again.
                if (unitLayout.getVisibility() == View.VISIBLE) {
                    Chapter cp = chapters.get(chapterIndex);
                    if (cp.getChapterType() == 2) {
                        nodeIndex = groupPosition;
                        Chapter chapter = cp.getChildlist().get(groupPosition);
                        if (chapter.getChildlist() == null || chapter.getChildlist().isEmpty()) {
                            // 尚未加载过该节点的数据
                            showLoading(false);
                            loadNodeList(chapter.getNodeId());
                        }
                    }
                }
            }
        });
        tagListView.setOnChildClickListener(new OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // playSelected shows chapters as groups for flat chapters and nodes as groups in
                // the tree, so group and child positions map to chapter and unit, or to node and
                // leaf. Returning false leaves the list's default child-click handling in place.
                clearSelection();
                if (chapters.get(chapterIndex).getChapterType() == 1) {
                    chapterIndex = groupPosition;
                    unitIndex = childPosition;
                } else {
                    unitIndex = groupPosition;
                    subIndex = childPosition;
                }
                playSelected(true);
                return false;
            }
        });
    }

    private void initPlayer() {
        videoLayout = findViewById(R.id.act_video_layout);
        videoView = (VitamioVideoView) findViewById(R.id.act_video_alivc_player);
        mediaController = (VitamioMediaController) findViewById(R.id.act_video_alivc_controller);
        videoView.setParentLayout(videoLayout);
        videoView.setMediaController(mediaController);
        videoView.setNetWorkChangeListener(this);
        videoView.setOnScaleChangeListener(this);
        videoView.setShareListener(this);
        videoView.setDownLoadListener(this);
    }

    /**
     * Builds the share link from course id, learn type, videoKey and videoTitle. A failed check
     * shows an error and returns, leaving shareUrl and shareText as they were; a learn type other
     * than 14, 18 or 23 gets an empty shareText.
     */
    private void buildShareContent() {
        if (course == null || course.getCourseId() == 0) {
            showError("内部格式错误");
            return;
        }

        if (TextUtils.isEmpty(learnType)) {
            showError("内部格式错误");
            return;
        }

        if (TextUtils.isEmpty(videoKey)) {
            showError("内部格式错误");
            return;
        }
        // Without a selected exam the fixed exam name goes into the share text.
        String examName = MainAct.selectedExam == null ? "一级注册消防工程师考试" : MainAct.selectedExam.getTitle();
        shareUrl = "http://www.examshare.example/h5_zb/kdjj.html?cid=" + course.getCourseId() + "&type=" + learnType + "&kpid=" + videoKey + "&title=" + videoTitle;
        shareText = "";
        if (learnType.equals("14")) {
            shareText = "[考点精讲]" + examName + "-" + videoTitle;
        } else if (learnType.equals("18")) {
            shareText = "[考前串讲]" + examName + "-" + videoTitle;
        } else if (learnType.equals("23")) {
            shareText = "[习题精讲]" + examName + "-" + videoTitle;
        }
    }

    private void dismissPopup() {
        if (unitPopup != null)
            unitPopup.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Only the unit selector is handled here; it toggles the chapter popup below it.
        switch (v.getId()) {
            case R.id.layoutUnit_video_view:
                if (unitPopup.isShowing()) {
                    unitPopup.dismiss();
                } else {
                    unitPopup.showAsDropDown(v);
                }
                break;
        }
    }

    /**
     * 构建基本参数
     */
    private HashMap<String, String> buildBaseParams() {
        // Fields common to the screen's requests; course and the user returned by
        // App.getUser(context) must both exist. CommonParams is merged last, so its keys replace
        // any same-named ones put above.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        params.put("courseid", String.valueOf(course.getCourseId()));
        params.put("type", learnType);
        params.put("videosource", "aly");
        params.put("definition", "ld");
        params.putAll(CommonParams.newParams());
        return params;
    }

    /**
     * 加载章节列表
     */
    private void loadChapterList() {
        // The tree view is the default layout; learnType "14" also shows the chapter selector and
        // switches to the node endpoint. The loading indicator stays up until onResponse dismisses
        // it.
        showLoading(false);
        HashMap<String, String> params = buildBaseParams();
        String path = "http://api.examprep.example/App/video/getvideolist.ashx";
        unitLayout.setVisibility(View.GONE);
        videoListView.setVisibility(View.GONE);
        tagListView.setVisibility(View.VISIBLE);
        if (TextUtils.equals(learnType, "14")) {
            unitLayout.setVisibility(View.VISIBLE);
            path = "http://api.examprep.example/App/kpvideo/getnodelist.ashx";
        }
        request(path, params, chapterListRequestCode);
    }

    /**
     * 加载节点列表
     */
    private void loadNodeList(String nodeid) {
        // The reply is stored under the node at nodeIndex of the chapter at chapterIndex, as those
        // values stand when it arrives.
        HashMap<String, String> params = buildBaseParams();
        params.put("nodeid", nodeid);
        request("http://api.examprep.example/App/kpvideo/getkplist.ashx", params, nodeListRequestCode);
    }

    /**
     * 根据vid加载视频code
     */
    private void loadVideoCodeByVid(String vid) {
        showLoading(false);
        HashMap<String, String> params = buildBaseParams();
        params.put("vid", vid);
        // videoKey is also the id placed in the share link by buildShareContent.
        videoKey = vid;
        pendingId = vid;
        // These responses go to responseListener below, not to onResponse(JSONObject, int).
        ApiRequest.send("http://api.examprep.example/App/video/getvideocode.ashx", params, responseListener, errorListener);
    }

    /**
     * 根据kpid加载视频code
     */
    private void loadVideoCodeByKpid(String kpid) {
        showLoading(false);
        HashMap<String, String> params = buildBaseParams();
        params.put("kpid", kpid);
        pendingId = kpid;
        videoKey = kpid;
        ApiRequest.send("http://api.examprep.example/App/kpvideo/getvideocode.ashx", params, responseListener, errorListener);
    }

    /**
     * 加载视频信息的回调
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A network failure only reports and hides the loading indicator; pendingId is kept
            // and playingId is unchanged.
            Logger.e(TAG, error.getMessage());
            showMessage(R.string.network_error);
            dismissLoading();
        }
    };
    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            dismissLoading();
            try {
                JSONObject json = new JSONObject(response);
                // A missing errcode counts as -1 and takes the purchase branch like any other
                // non-zero code.
                int errcode = json.has("errcode") ? json.getInt("errcode") : -1;
                if (errcode == 0) {
                    // On success the pending id becomes the one syncTask reports, and the code is
                    // cached on the selected item so playSelected can play it later without a
                    // request.
                    playingId = pendingId;
                    pendingId = null;
                    String videoCode = json.optString("videocode");
                    Chapter cp = chapters.get(chapterIndex);
                    if (cp.getChapterType() == 2) {
                        // The node's leaf list has to be loaded already; when it is null nothing
                        // plays, and the loading indicator has already been dismissed above.
                        if (cp.getChildlist().get(unitIndex).getChildlist() == null) {
                            return;
                        }
                        videoTitle = cp.getChildlist().get(unitIndex).getChildlist().get(subIndex).getDesc();
                        if (videoView != null) {
                            videoView.setTitle(videoTitle);
                        }
                        cp.getChildlist().get(unitIndex).getChildlist().get(subIndex).setVideoCode(videoCode);
                    } else {
                        videoTitle = cp.getUnits().get(unitIndex).getTitle();
                        if (videoView != null) {
                            videoView.setTitle(videoTitle);
                        }
                        cp.getUnits().get(unitIndex).setVideoCode(videoCode);
                    }
                    playVideo(videoCode);
                } else {
                    // Falls back to the first item of the first chapter without requesting it
                    // again, then offers to buy the course.
                    clearSelection();
                    chapterIndex = 0;
                    unitIndex = 0;
                    subIndex = 0;
                    playSelected(false);
                    // Choosing to buy fetches the course list, whose reply opens PackageListAct;
                    // declining does nothing.
                    showDialog(null, "你尚未购买此课程，是否立即购买", "立即购买", new ConfirmDialog.DialogClickListener() {
                        @Override
                        public void onClick(int which, View v) {// 立即购买
                            showLoading(false);
                            loadCourseList();
                        }
                    }, "暂不购买", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showError(getString(R.string.unknown_json));
            }
        }
    };

    /**
     * 加载课程列表
     */
    private void loadCourseList() {
        // Unlike the other requests this one carries no session or course fields, only the exam
        // category and a course type mapped from the learn type, for example "18" sends coursetype
        // "5"; other learn types send none.
        HashMap<String, String> params = new HashMap<String, String>();
        if (MainAct.selectedExam != null)
            params.put("categoryid", MainAct.selectedExam.getId());

        String coursetype = null;
        if (TextUtils.equals(learnType, "14")) {
            coursetype = "8";
        } else if (TextUtils.equals(learnType, "18")) {
            coursetype = "5";
        } else if (TextUtils.equals(learnType, "23")) {
            coursetype = "9";
        }
        if (coursetype != null)
            params.put("coursetype", coursetype);

        request("http://api.examprep.example/App/getcoursebycategory_v3.ashx", params, courseRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (BaseActivity.current != null)
            BaseActivity.current.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResponse(JSONObject response, int requestCode) {
        super.onResponse(response, requestCode);
        try {
            // Replies from request() arrive here; any exception, JSON errors included, ends in the
            // unknown-error message.
            if (requestCode == chapterListRequestCode) {
                if (response.has("list")) {
                    JSONArray list = response.getJSONArray("list");
                    int size = list.length();
                    Chapter cp;
                    JSONObject json;
                    // Indices reset to the first chapter, unit and leaf before parsing, and parsed
                    // chapters are appended to the list created in onCreate.
                    chapterIndex = 0;
                    unitIndex = 0;
                    subIndex = 0;
                    for (int i = 0; i < size; i++) {
                        json = list.getJSONObject(i);
                        if (TextUtils.equals(learnType, "14")) {
                            // 解析节点
                            cp = Chapter.loadJson(json.toString());
                            cp.setChapterType(2);
                            // In node-tree mode a node whose child count is the string "0" is
                            // dropped.
                            if (TextUtils.equals("0", cp.getChlidcount())) {
                                cp = null;
                            }
                        } else {
                            cp = new Chapter();
                            cp.setChapterType(1);
                            if (json.has("first"))
                                cp.setTitle(json.getString("first"));
                            if (json.has("second"))
                                cp.loadUnits(json.getString("second"));
                        }
                        // The first unit of the first flat chapter is marked free; tree chapters
                        // get their free item when the first node's leaves load.
                        if (i == 0 && cp != null && cp.getChapterType() != 2) {
                            cp.getUnits().get(0).setFree(true);
                        }
                        if (cp != null)
                            chapters.add(cp);
                    }
                    // The chapter popup gets data only in node-tree mode.
                    if (unitLayout.getVisibility() == View.VISIBLE) {
                        unitPopup.setData(chapters);
                    }
                    // 默认选择
                    if (!chapters.isEmpty()) {
                        clearSelection();
                        playSelected(true);
                    }
                }
                // In node-tree mode the default selection has just started a node-list request
                // through playSelected, so the loading indicator is left for that reply to
                // dismiss.
                if (!TextUtils.equals(learnType, "14")) {
                    dismissLoading();
                }
            } else if (requestCode == nodeListRequestCode) {
                if (response.has("list")) {
                    if (subIndex == -1) {
                        subIndex = 0;
                    }
                    JSONArray jsonObj2 = response.getJSONArray("list");
                    int size2 = jsonObj2.length();
                    List<Chapter> tempChapters = new ArrayList<Chapter>();
                    for (int j = 0; j < size2; j++) {
                        Chapter chapter2 = Chapter.loadJson(jsonObj2.getJSONObject(j).toString());
                        // Only the first leaf of the first node of the first chapter is marked
                        // free; every leaf is tagged type 3.
                        if (chapterIndex == 0 && nodeIndex == 0 && j == 0) {
                            chapter2.setFree(true);
                        }
                        chapter2.setChapterType(3);
                        tempChapters.add(chapter2);
                    }
                    chapters.get(chapterIndex).getChildlist().get(nodeIndex).setChildlist(tempChapters);
                }
                tagListView.setData(chapters.get(chapterIndex).getChildlist());
                // A node without points is shown as it is: selecting or playing it would ask again.
                if (!response.has("list") || response.getJSONArray("list").length() == 0)
                    return;
                tagListView.selectGroup(nodeIndex);
                // Auto-play happens only for the first node of the first chapter, the default
                // selection; for other nodes the leaves are shown and the user picks one.
                if (chapterIndex == 0 && nodeIndex == 0) {
                    playSelected(true);
                }
                dismissLoading();
            } else if (requestCode == videoCodeRequestCode) {
                // Plays the code without caching it on an item and without updating titles or
                // playingId.
                String videoCode = response.optString("videocode");
                playVideo(videoCode);
                dismissLoading();
            } else if (requestCode == courseRequestCode) {
                startActivity(new Intent(ViewVideoAct1.this, PackageListAct.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError(getString(R.string.unknown_error));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Player state and both recorders follow the screen's visibility: resumed here, paused in
        // onPause.
        if (videoView != null)
            videoView.setLifecycleState(1);
        if (learnRecorder != null)
            learnRecorder.start();
        if (studyTracker != null)
            studyTracker.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null)
            videoView.setLifecycleState(0);
        if (learnRecorder != null)
            learnRecorder.stop();
        if (studyTracker != null)
            studyTracker.stop();
    }

    @Override
    protected void onDestroy() {
        // Stops periodic progress reporting, pauses both recorders and stops listening to
        // downloads when the screen is destroyed.
        super.onDestroy();
        if (progressReporter != null)
            progressReporter.stop();
        if (learnRecorder != null)
            learnRecorder.stop();
        if (studyTracker != null)
            studyTracker.stop();
        DownloadManager.getInstance().removeListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen; only when not fullscreen is the player released before the
        // screen closes.
        if (videoView != null && videoView.isFullscreen()) {
            videoView.setFullscreen(false);
        } else if (videoView != null) {
            videoView.release(true);
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }


    /************* 播放 **************/

    private void playVideo(String videoCode) {
        // The download icon follows whether this video code is already stored, checked every time
        // a video starts here.
        if (videoView != null) {
            videoView.play(videoCode);
            if(downloadButton != null){
                if(DownloadUtil.isDownloaded(context, videoCode)){
                    downloadButton.setImageResource(R.drawable.act_video_cant_download);
                }else{
                    downloadButton.setImageResource(R.drawable.act_video_download);
                }
            }
        }
    }

    /************ 选择播放章节 *************/

    private void clearSelection() {
        // Clears only the flags under the chapter at chapterIndex, so it has to run before the
        // indices move; for a tree chapter this covers every node and every loaded leaf.
        Chapter chapter = chapters.get(chapterIndex);
        chapter.setSelected(false);
        if (chapter.getChapterType() == 2) {
            List<Chapter> list = chapter.getChildlist();
            if (list != null) {
                for (Chapter node : list) {
                    node.setSelected(false);
                    List<Chapter> childList = node.getChildlist();
                    if (childList != null) {
                        for (Chapter ch : childList) {
                            ch.setSelected(false);
                        }
                    }
                }
            }
        } else {
            List<Unit> units = chapter.getUnits();
            if (units != null) {
                for (Unit unit : units) {
                    unit.setSelected(false);
                }
            }
        }
    }

    /**
     * Plays the item at the current indices. A cached video code plays at once, and a missing one
     * is requested first when needRequest is set. In the tree, a node without loaded sub-nodes
     * triggers a node-list request and returns without playing.
     */
    private void playSelected(boolean needRequest) {
        Chapter chapter = chapters.get(chapterIndex);
        chapter.setSelected(true);
        Unit unit;
        Chapter node;
        Chapter subNode;
        switch (chapter.getChapterType()) {
            case 1:
                unitTitleView.setText(chapter.getTitle());
                unit = chapter.getUnits().get(unitIndex);
                unit.setSelected(true);
                tagListView.setData(chapters);
                tagListView.selectGroup(chapterIndex);
                // A unit with a cached code plays at once under its title; one without is
                // requested by vid, and responseListener then caches and plays it.
                if (TextUtils.isEmpty(unit.getVideoCode())) {
                    if (needRequest)
                        loadVideoCodeByVid(unit.getVid());
                } else {
                    videoTitle = unit.getTitle();
                    if (videoView != null) {
                        videoView.setTitle(videoTitle);
                    }
                    playVideo(unit.getVideoCode());
                }
                break;
            case 2:
                // Here the tree's groups are the current chapter's nodes; a node with no loaded
                // leaves starts a node-list request and returns before anything plays.
                unitTitleView.setText(chapter.getNodeName());
                node = chapter.getChildlist().get(unitIndex);
                node.setSelected(true);
                List<Chapter> childList = node.getChildlist();
                if (childList == null || childList.isEmpty()) {
                    showLoading(false);
                    loadNodeList(chapter.getChildlist().get(unitIndex).getNodeId());
                    return;
                }
                subNode = childList.get(subIndex);
                subNode.setSelected(true);
                tagListView.setData(chapter.getChildlist());
                if (TextUtils.isEmpty(subNode.getVideoCode())) {
                    if (needRequest)
                        loadVideoCodeByKpid(subNode.getKpid());
                } else {
                    tagListView.selectGroup(unitIndex);
                    videoTitle = subNode.getDesc();
                    if (videoView != null) {
                        videoView.setTitle(videoTitle);
                    }
                    playVideo(subNode.getVideoCode());
                }
                break;
        }
    }

    @Override
    public void onNetworkChanged(boolean allowed) {
        // Kept for the download button; onDownload receives the permission directly instead.
        downloadAllowed = allowed;
    }

    @Override
    public void onDownloadStateChanged(boolean downloaded) {
        // Keeps the download icon in step with DownloadManager's reports.
        if(downloadButton != null){
            if(downloaded){
                downloadButton.setImageResource(R.drawable.act_video_cant_download);
            }else{
                downloadButton.setImageResource(R.drawable.act_video_download);
            }
        }
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
        // The bottom panel is hidden while the player is fullscreen and shown again when it
        // leaves.
        if (isFullscreen) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDownload(boolean allowed) {
        // Download started from the player's own control, using the download URL of the player's
        // tag with the current title and learn type.
        DownloadUtil.download(this, allowed, videoView.getTag().getDownloadUrl(), videoTitle, learnType, true);
    }

    @Override
    public String[] getShareContent() {
        // Rebuilds the share content on every call so the link matches the current videoKey and
        // title; the array holds link, text and a fixed slogan.
        buildShareContent();
        return new String[]{shareUrl, shareText, "示例平台致力于用人工智能让考试变得更简单，我在这里刷题通过了考试"};
    }

    @Override
    public VitamioVideoView getVideoView() {
        return null;
    }
}
