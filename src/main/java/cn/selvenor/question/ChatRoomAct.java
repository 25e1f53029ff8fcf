/*
 * Shows a live or replay course video alongside a group chat room. onCreate reads the intent to
 * choose live or replay data, starts the chat login and wires the video view; handler message 0
 * then starts playback and a periodic watch report. Login fetches a token from the server, signs
 * into the messaging SDK and posts handler message 1. That message joins the group, loads history,
 * starts a one-minute viewer-count refresh and builds the chat, emoji, share and download views. A
 * missing nickname first diverts to an edit screen. onDestroy quits the group and stops the
 * trackers, the poller, the refresh loop and all listeners.
 */
package cn.selvenor.question;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Course;
import cn.selvenor.domain.LiveCourse;
import cn.selvenor.domain.ReplayCourse;
import cn.selvenor.emojiUtil.EmojiconEditText;
import cn.selvenor.emojiUtil.EmojiconHandler;
import cn.selvenor.emojiUtil.EmojiconPopup;
import cn.selvenor.emojiUtil.EmojiconTextView;
import cn.selvenor.emojiUtil.EmojiconsFragment;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.main.TextEditAct;
import cn.selvenor.offline.DownloadManager;
import cn.selvenor.view.ConfirmDialog;
import cn.selvenor.view.ToastUtil;
import cn.selvenor.view.xlist.ShareDialog;
import cn.selvenor.vitamio.BaseVideoActivity;
import cn.selvenor.vitamio.VitamioMediaController;
import cn.selvenor.vitamio.VitamioVideoView;

import emoji.Emojicon;
import emoji.EmojiCatalog;
import adapter.ChatMessageAdapter;
import util.AnswerSaver;
import util.ApiRequest;
import util.CourseStudyTracker;
import util.DownloadUtil;
import util.LearnRecorder;
import util.Logger;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播聊天室
 */
public class ChatRoomAct extends BaseVideoActivity implements EmojiconsFragment.EmojiconsListener, EmojiconHandler
        .OnEmojiconBackspaceListener, DownloadManager.DownloadStateListener, VitamioVideoView.NetworkChangeListener,
        VitamioVideoView.ScaleChangeListener, VitamioVideoView.DownloadListener,
        TIMMessageListener {

    /**
     * Selects which of replayCourse or liveCourse is read by nearly every method below; readIntent
     * fills in only the matching one.
     */
    private boolean isReplay;//是否是回放课程
    private ListView chatList;//聊天消息列表
    private EmojiconTextView emptyText;
    private EmojiconEditText messageInput;//编辑框
    private ImageView sendButton, emojiButton;//发送和表情按钮
    private View replyLayout, bottomLayout;//聊天界面
    private EmojiconPopup emojiPopup;
    private EmojiconsFragment emojiFragment;//表情界面
    private ShareDialog sharePopup;//分享界面
    private ImageView shareButton, downloadButton;//分享和下载按钮
    private SharedPreferences prefs;
    /**
     * Updated by onNetworkChanged from the video view and passed to DownloadUtil.download when the
     * download button is tapped.
     */
    private boolean downloadAllowed;
    private TextView numberText;
    /**
     * Created only in joinChatRoom, so anything that runs before login completes sees null; most
     * uses check for that first.
     */
    private ChatMessageAdapter messageAdapter;
    private Course course;
    private LiveCourse liveCourse;//直播课程
    private ReplayCourse replayCourse;
    /**
     * channelNumber is set in playVideo from the course, learnType comes from the intent, and
     * groupId is set once a join or create succeeds.
     */
    private String learnType, channelNumber, groupId;
    /**
     * A new instance is created each time playVideo starts a source, and it runs pollTask.
     */
    private AnswerSaver watchPoller;
    private CourseStudyTracker studyTracker;
    private LearnRecorder learnRecorder;
    /**
     * Written in the watch-count response handler and shown on the main thread through handler
     * message 2.
     */
    private long watchNum;
    /**
     * Created lazily by getConversation and reused for history, sending and filtering incoming
     * messages.
     */
    private TIMConversation conversation;
    private VitamioVideoView videoView;
    private VitamioMediaController mediaController;
    private View videoLayout;
    /**
     * When true, no CourseStudyTracker is created, so studyTracker stays null and every use of it
     * checks for null.
     */
    private boolean fromPublicCourse;
    /**
     * 定时提交频道号与学习类型
     */
    private TimerTask pollTask=new TimerTask(){
        @Override public void run(){
            // Reports only when both values are non-empty; channelNumber stays empty until
            // playVideo sets it, so earlier runs send nothing.
            if(!TextUtils.isEmpty(channelNumber)
                    &&!TextUtils.isEmpty(learnType)){
                watchPoller.report(channelNumber,learnType);
            }
        }
    };
    /**
     * Created during construction on the main thread, so these cases run there; network and SDK
     * callbacks post codes here instead of touching views directly: 0 starts playback, 1 joins the
     * chat room after login, 2 shows the watch count.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    joinChatRoom();
                    break;
                case 2:
                    if (numberText != null) {
                        // For example, a watchNum of 42 is shown as "42人在学".
                        numberText.setText(watchNum + "人在学");
                    }
                    break;
                case 0:
                    playVideo();
                    break;
            }
        }
    };

    /**
     * Plays the replay video code or the live address, depending on isReplay, then records that
     * course's channel number and starts a fresh watch poller with pollTask; does nothing if the
     * view or the chosen course is null.
     */
    private void playVideo(){
        if(videoView!=null){
            if(isReplay){
                if(replayCourse!=null){
                    Log.d("ChatRoomAct",replayCourse.getVideocode());
                    videoView.play(replayCourse.getVideocode(),replayCourse.getTitle());
                    channelNumber=replayCourse.getChannelnumber();
                    watchPoller=new AnswerSaver(this);
                    watchPoller.start(pollTask);
                }
            }else if(liveCourse!=null){
                videoView.play(liveCourse.getLiveAddress(),liveCourse.getTitle());
                channelNumber=liveCourse.getChannelnumber();
                watchPoller=new AnswerSaver(this);
                watchPoller.start(pollTask);
            }
        }
    }

    /**
     * Jumps to the last row; callers remove any pending copy before posting it again with a 150 ms
     * delay, so a burst of messages causes one scroll.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            chatList.setSelection(chatList.getCount() - 1);
        }
    };
    /**
     * refreshWatchCount posts this runnable again each time it runs, which forms the one-minute
     * refresh loop that onDestroy cancels.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshWatchCount();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chat_room);
        // readIntent must run first because loginChat and initVideoViews both depend on isReplay
        // and the course objects it sets; the chat views are only built later, from handler
        // message 1.
        readIntent(getIntent());
        loginChat();
        initVideoViews();
    }

    private void initVideoViews(){
        videoLayout=findViewById(R.id.act_chat_room_video_layout);
        bottomLayout=findViewById(R.id.act_chat_room_bottom_layout);
        videoView=(VitamioVideoView) findViewById(R.id.act_chat_room_alivc_video_view);
        mediaController= (VitamioMediaController) findViewById(R.id.act_chat_room_alivc_controller);
        videoView.setMediaController(mediaController);
        videoView.setNetWorkChangeListener(this);
        videoView.setOnScaleChangeListener(this);
        videoView.setShareListener(this);
        videoView.setDownLoadListener(this);
        videoView.setParentLayout(videoLayout);
        // Only live streams are flagged as living; replays keep the video view's default.
        if(!isReplay)videoView.setLiving(true);
        // Playback is queued through handler message 0 instead of called directly, so it starts
        // after onCreate has returned.
        handler.sendEmptyMessage(0);
    }
    /**
     * If there is no "course" extra, a placeholder named "聊天室" is created so later getCourseName
     * calls have an object. The "data" extra is cast to ReplayCourse or LiveCourse according to
     * "isReplay". An empty video code or live address shows a dialog that finishes the activity on
     * confirm, and returns before learnType and the trackers are read.
     */
    private void readIntent(Intent intent) {
        isReplay = intent.getBooleanExtra("isReplay", false);
        course = (Course) intent.getSerializableExtra("course");
        if (course == null) {
            course = new Course();
            course.setCourseName("聊天室");
        }
        if (isReplay) {
            replayCourse = (ReplayCourse) intent.getSerializableExtra("data");
            if (TextUtils.isEmpty(replayCourse.getVideocode())) {
                showMessageDialog("播放地址为空", new ConfirmDialog.DialogClickListener() {
                    @Override
                    public void onClick(int position, View view) {
                        finish();
                    }
                });
                return;
            }
        } else {
            liveCourse = (LiveCourse) intent.getSerializableExtra("data");
            if (TextUtils.isEmpty(liveCourse.getLiveAddress())) {
                showMessageDialog("播放地址为空", new ConfirmDialog.DialogClickListener() {
                    @Override
                    public void onClick(int position, View view) {
                        finish();
                    }
                });
                return;
            }
        }
        learnType = intent.getStringExtra("LearnType");
        fromPublicCourse=intent.getBooleanExtra("fromPublicCourse",false);
        // Public courses get no study tracker; onResume, onPause and onDestroy all check for null.
        if(!fromPublicCourse){
            studyTracker = new CourseStudyTracker(this, learnType);
        }
        // Created whenever the address check passed, and started in onResume.
        learnRecorder = new LearnRecorder(this, learnType);
    }

    /**
     * Runs on the main thread through handler message 1 after the SDK login succeeds. It asks to
     * join the course's chat room group. Success, or error code 10013, sets groupId to the room id
     * and loads history and the watch count. Any other error tries to create a group using the
     * room id and course title. The message listener and the views are set up right away, without
     * waiting for the join result.
     */
    private void joinChatRoom() {
        // The "useSystemDefault" flag in this preferences file chooses between system emoji and
        // bundled emoji, both in the message list and in the input field.
        prefs=context.getSharedPreferences("RECENT_EMOJI",0);
        //初始化消息适配器
        messageAdapter = new ChatMessageAdapter(context);
        messageAdapter.setUseSystemDefault(prefs.getBoolean("useSystemDefault",false));
        numberText = (TextView) findViewById(R.id.act_chat_room_number);
        TIMGroupManager.getInstance().applyJoinGroup((isReplay ? replayCourse.getChatroomid() : liveCourse.getChatroomid()), "", new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Logger.info("ChatRoomAct", "applyJoinGroup onError" + " code: " + i + " msg: " + s);
                // Error code 10013 is handled the same way as success.
                if (i == 10013) {
                    groupId = isReplay ? replayCourse.getChatroomid() : liveCourse.getChatroomid();
                    loadHistory(null);
                    refreshWatchCount();
                } else {
                    // On this path groupId comes from the create result, and neither history nor
                    // the watch count is loaded.
                    TIMGroupManager.getInstance().createGroup("ChatRoom", new ArrayList<String>(), (isReplay ? replayCourse.getTitle() : liveCourse
                                    .getTitle()
                    ), (isReplay ? replayCourse.getChatroomid() : liveCourse.getChatroomid()), new TIMValueCallBack<String>() {
                        @Override
                        public void onError(int i, String s) {
                            Logger.info("ChatRoomAct", "createGroup onError" + " code: " + i + " msg: " + s);
                        }

                        @Override
                        public void onSuccess(String s) {
                            groupId = s;
                            Logger.info("ChatRoomAct", "createGroup onSuccess");
                        }
                    });
                }
            }

            @Override
            public void onSuccess() {
                Logger.info("ChatRoomAct", "applyJoinGroup onSuccess");
                groupId = isReplay ? replayCourse.getChatroomid() : liveCourse.getChatroomid();
                loadHistory(null);
                refreshWatchCount();
            }
        });
        // Receives every incoming SDK message; onNewMessages keeps only this room's group
        // messages. The listener is removed in onDestroy.
        TIMManager.getInstance().addMessageListener(this);
        // Called after the adapter is created, so setAdapter and the observer in initViews get a
        // non-null adapter.
        initViews();
    }

    /**
     * Fetches up to 20 messages before lastMsg (null asks for the most recent) from the cached
     * group conversation. Each message is added to the adapter with false as the second argument.
     * If the adapter is still empty it returns without notifying; otherwise it refreshes and
     * selects the row at the loaded count.
     */
    public void loadHistory(TIMMessage lastMsg) {
        getConversation().getMessage(20, lastMsg, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int i, String s) {
                Logger.info("ChatRoomAct", "get message failed. code: " + i + " errmsg: " + s);
            }

            @Override
            public void onSuccess(List<TIMMessage> msgs) {
                if (messageAdapter != null) {
                    for (TIMMessage msg : msgs) {
                        messageAdapter.addMessage(msg, false);
                    }
                    if (messageAdapter.getCount() == 0) return;
                    messageAdapter.notifyDataSetChanged();
                    // For example, after 20 messages have loaded, row index 20 is selected.
                    chatList.setSelection(msgs.size());
                }
            }
        });
    }

    /**
     * Binds the message list, input, emoji popup and fragment, share dialog and download button.
     * It relies on messageAdapter and prefs having been set by joinChatRoom just before.
     */
    private void initViews() {
        chatList = (ListView) findViewById(R.id.listView_act_chat_room);
        emptyText=(EmojiconTextView) findViewById(R.id.listView_act_chat_room_emtpy);
        // The text ends with emoji number 5 from the catalogue; setEmptyView shows it only while
        // the adapter has no rows.
        emptyText.setText("聊天室暂无消息"+EmojiCatalog.EMOJICONS[5].getEmoji());
        chatList.setEmptyView(emptyText);
        chatList.setAdapter(messageAdapter);
        if (messageAdapter != null) {
            // Every notifyDataSetChanged from history, sending or incoming messages triggers this
            // observer, which logs and moves the selection.
            messageAdapter.registerDataSetObserver(new DataSetObserver() {
                                                       @Override
                                                       public void onChanged() {
                                                           super.onChanged();
                                                           Logger.info("ChatRoomAct", "registerDataSetObserver onChanged");
                                                           chatList.setSelection(130);
                                                       }
                                                   }

            );
        }
        messageInput=(EmojiconEditText) findViewById(R.id.etContent_act_chat_room);
        // prefs is assigned in joinChatRoom before this call, so the flag normally matches the
        // adapter's.
        if(prefs!=null)messageInput.setUseSystemDefault(prefs.getBoolean("useSystemDefault",false));
        sendButton = (ImageView) findViewById(R.id.btnSend_act_chat_room);
        emojiButton = (ImageView) findViewById(R.id.btnEmoji_act_chat_room);
        replyLayout = findViewById(R.id.act_chat_room_reply_layout);
        emojiPopup=EmojiconPopup.with(this).setFooterView(findViewById(R.id.act_chat_room_footer_for_emojiicons))
                .setRootView(findViewById(R.id.act_chat_room_container))
                .setEditText(messageInput).setEmojiButton(emojiButton);
        // Switches the emoji button icon between keyboard and emoji according to whether the
        // keyboard is showing.
        emojiPopup.setOnEmojiconClickListener(new EmojiconPopup.OnEmojiconClickListener() {
            @Override public void onClick(View rootView, boolean isKeyBoardShowing){
                if(isKeyBoardShowing){
                    emojiButton.setImageResource(R.drawable.act_chat_room_keyboard);
                }else{
                    emojiButton.setImageResource(R.drawable.act_chat_room_emoji);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In replay mode sending is refused with a toast, before the input is even read.
                if(isReplay){
                    ToastUtil.makeText(ChatRoomAct.this,"回放课程不支持留言",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Because of trim, input that is only whitespace sends nothing and is left in the
                // field.
                String content = messageInput.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    sendText(content);
                    messageInput.getText().clear();
                }
            }
        });
        Log.d("ChatRoomAct","initView");
        // Taken from the layout; its setting callback pushes the system-emoji choice to both the
        // adapter and the input.
        emojiFragment = (EmojiconsFragment) getSupportFragmentManager().findFragmentById(R.id.act_chat_room_emoji_layout);
        emojiFragment.setOnEmojiconListener(new EmojiconsFragment.OnEmojiconListener() {
            @Override
            public void onUseSystemDefaultChanged(View rootView, boolean useSystemDefault) {
                if (messageAdapter != null) messageAdapter.setUseSystemDefault(useSystemDefault);
                if (messageInput != null) {
                    messageInput.setUseSystemDefault(useSystemDefault);
                    // Setting the text to itself redraws any emoji already typed in the new style;
                    // the cursor is then moved back to the end.
                    messageInput.setText("" + messageInput.getText());
                    messageInput.setSelection(messageInput.getText().length());
                }
            }
        });
        Log.d("ChatRoomAct","initPopup");

        sharePopup=new ShareDialog(this);
        shareButton = (ImageView) findViewById(R.id.act_chat_room_share);
        downloadButton = (ImageView) findViewById(R.id.act_chat_room_download);
        // onDownloadStateChanged keeps the icon in sync after this registration; onDestroy
        // unregisters it.
        DownloadManager.getInstance().addListener(this);
        // Starting icon: a replay that is not yet downloaded gets the download icon, while
        // downloaded replays and all live courses get the cannot-download icon.
        if (isReplay) {
            if (replayCourse != null && DownloadUtil.isDownloaded(context, replayCourse
                    .getVideocode())) {
                downloadButton.setImageResource(R.drawable.act_chat_room_cant_download);
            } else {
                downloadButton.setImageResource(R.drawable.act_chat_room_download);
            }
        } else {
            downloadButton.setImageResource(R.drawable.act_chat_room_cant_download);
        }
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isReplay) {
                    if (replayCourse != null && DownloadUtil.isDownloaded(context, replayCourse
                            .getVideocode())) {
                        downloadButton.setImageResource(R.drawable.act_chat_room_cant_download);
                    } else {
                        // The URL comes from the video view tag's download URL if there is one,
                        // otherwise from the replay's video code, otherwise an empty string; any
                        // exception shows the "下载出错" toast.
                        try {
                            String url="";
                            if(videoView.getTag()!=null){
                                url=videoView.getTag().getDownloadUrl();
                            }else if(replayCourse!=null&&!TextUtils.isEmpty(replayCourse.getVideocode())){
                                url=replayCourse.getVideocode();
                            }
                            DownloadUtil.download(ChatRoomAct.this, downloadAllowed, url,
                                    replayCourse.getTitle(), course.getCourseName(),learnType,true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.makeText(ChatRoomAct.this, "下载出错", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    downloadButton.setImageResource(R.drawable.act_chat_room_cant_download);
                    ToastUtil.makeText(ChatRoomAct.this, "直播课无法缓存", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The share link is built from the room id, stream source and title of the current mode;
        // an exception here is only printed, and the dialog keeps whatever content it had.
        try {

            sharePopup.setShareContent("http://www.portal.example/weixin/chatroom?roomid=" + (isReplay ? replayCourse.getChatroomid() : liveCourse
                    .getChatroomid()) +
                            "&url=" + (isReplay ? replayCourse.getVideocode() : liveCourse.getLiveAddress()) +
                            "&title=" + (isReplay ? replayCourse.getTitle() : liveCourse.getTitle()),
                    isReplay ? "直播回放-" + replayCourse.getTitle() : "正在直播-" + liveCourse.getTitle(),
                    "针对零基础学员的直播课程，互动式教学，真人在线直播。"
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("ChatRoomAct","imgShare");
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ChatRoomAct", "imgShare onClick");
                if (sharePopup != null) {
                    sharePopup.show(R.id.act_chat_room_linearlayout);
                }
            }
        });
    }

    /**
     * Builds the group conversation for the course's chat room id once and caches it;
     * onNewMessages compares incoming identifiers with this one.
     */
    private TIMConversation getConversation() {
        if (conversation == null) {
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, (isReplay ? replayCourse.getChatroomid() : liveCourse
                    .getChatroomid())
            );
        }
        return conversation;
    }


    /**
     * 发送文字
     *
     * @param text 输入框中的文字
     */
    private void sendText(String text) {
        TIMConversation conversation = getConversation();
        final TIMMessage message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        // A non-zero result from addElement stops here, before anything is sent or shown.
        if (message.addElement(elem) != 0) {
            Logger.info("ChatRoomAct", "addElement failure");
            return;
        }
        // Both outcomes only log and redraw the list, because the message has already been added
        // below.
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                Logger.info("ChatRoomAct", "sendMessage onError code: " + i + " msg: " + s);
                if(messageAdapter!=null)messageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                Logger.info("ChatRoomAct", "sendMessage onSuccess : " + msg);
               if(messageAdapter!=null)messageAdapter.notifyDataSetChanged();
            }
        });
        // The message is added as soon as sendMessage is called, before the result arrives, so it
        // appears immediately; the callback's refresh updates its row later.
        if (messageAdapter != null) {
            messageAdapter.addSentMessage(message);
        }
        chatList.removeCallbacks(scrollRunnable);
        chatList.postDelayed(scrollRunnable, 150);
    }

    /**
     * In replay mode every message is ignored. Otherwise it keeps messages whose conversation
     * identifier matches this room and whose type is Group, logs the type of the others, refreshes
     * once and schedules the delayed scroll. It always returns false.
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        if (isReplay) return false;
        for (TIMMessage msg : msgs) {
            if (TextUtils.equals(getConversation().getIdentifer(), msg.getConversation().getIdentifer()) && msg.getConversation().getType() ==
                    TIMConversationType.Group) {
                messageAdapter.addMessage(msg, false);
            } else {
                Logger.info("ChatRoomAct", "addMessageListener onNewMessages : " + msg.getConversation().getType().name());
            }
        }
        messageAdapter.notifyDataSetChanged();
        chatList.removeCallbacks(scrollRunnable);
        chatList.postDelayed(scrollRunnable, 150);
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The study tracker is started only for learnType "26", but onPause and onDestroy stop it
        // whenever it exists.
        if (TextUtils.equals(learnType, "26")&&studyTracker!=null) {
            studyTracker.start();
        }
        if (learnRecorder != null) {
            learnRecorder.start();
        }
        // The video view gets state 1 on resume and 0 on pause.
        if(videoView!=null)videoView.setLifecycleState(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(studyTracker!=null)studyTracker.stop();
        if(learnRecorder!=null)learnRecorder.stop();
        if(videoView!=null)videoView.setLifecycleState(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the group only when the course object for the current mode exists, since the room
        // id is read from it.
        if (isReplay ? replayCourse != null : liveCourse != null) {
            TIMGroupManager.getInstance().quitGroup((isReplay ? replayCourse.getChatroomid() : liveCourse.getChatroomid()), new TIMCallBack() {
                @Override
                public void onError(int code, String s) {
                    Logger.info("ChatRoomAct", "quitGroup onError code: " + code + " s: " + s);
                }

                @Override
                public void onSuccess() {
                    Logger.info("ChatRoomAct", "quitGroup onSuccess");
                }
            });
        }
        if(learnRecorder!=null)learnRecorder.stop();
        if(studyTracker!=null)studyTracker.stop();
        if(watchPoller!=null)watchPoller.stop();
        // Removing the pending refresh ends the one-minute loop so refreshWatchCount does not run
        // after the activity is gone.
        if (refreshRunnable != null) handler.removeCallbacks(refreshRunnable);
        TIMManager.getInstance().removeMessageListener(this);
        DownloadManager.getInstance().removeListener(this);
    }

    /**
     * Fullscreen hides the bottom and reply layouts and closes the emoji popup; leaving fullscreen
     * shows the layouts again, but the popup stays closed.
     */
    @Override public void onFullscreenChanged(boolean isFullscreen){
        if(isFullscreen){
            if(bottomLayout!=null)bottomLayout.setVisibility(View.GONE);
            if(replyLayout!=null)replyLayout.setVisibility(View.GONE);
            if(emojiPopup!=null)emojiPopup.hide();
        }else{
            if(bottomLayout!=null)bottomLayout.setVisibility(View.VISIBLE);
            if(replyLayout!=null)replyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are first forwarded to the shared BaseActivity.activityResultTarget, if one is
        // set.
        if (BaseActivity.activityResultTarget != null) {
            BaseActivity.activityResultTarget.onActivityResult(requestCode, resultCode, data);
        }
        // Request 1 is the nickname editor opened by loginChat or by the retry in updateNickname.
        // An OK result submits the nickname; any other result closes the activity.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                updateNickname(data.getStringExtra("content"));
            } else {
                dismissLoading();
                finish();
            }
        }
    }

    /**
     * When the user has no nickname, opens TextEditAct with request 1 and stops without logging
     * in. Otherwise it shows a loading dialog and posts the session id and uid to get a chat
     * token, which the nested parser uses to sign into the SDK.
     */
    private void loginChat() {
        try {
            final String oldNickname = App.getUser(this).getNickname();
            if (TextUtils.isEmpty(oldNickname)) {//注册昵称
                startActivityForResult(new Intent(this, TextEditAct.class)
                        .putExtra("title", "编辑昵称")
                        .putExtra("hint", oldNickname), 1);
                return;
            }
            showLoadingDialog("正在初始化聊天室", true);
            HashMap<String, String> params = new HashMap<>();
            params.put("sessionid", App.getUser(this).getSessionid());
            params.put("uid", App.getUser(this).getUid());
            ApiRequest.send("https://api2.service.example/Api/getchatroomtoken.ashx", params, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    parseTokenResponse(s);
                }

                private void parseTokenResponse(String jsonString) {
                    try {
                        JSONObject json = new JSONObject(jsonString);
                        // optInt returns 0 when "errcode" is missing, so a reply without it is
                        // treated as success; a non-zero code shows errmsg and stops.
                        if (json.optInt("errcode") != 0) {
                            showMessage(json.optString("errmsg"));
                            return;
                        }
                        String token = json.optString("token");
                        // An empty token ends parsing without a login attempt.
                        if (!TextUtils.isEmpty(token)) {//登录聊天服务
                            TIMUser user = new TIMUser();
                            user.setAccountType("0000");
                            user.setAppIdAt3rd("0000000000");
                            user.setIdentifier(App.getUser(context).getUid());
                            // Group info storage is enabled before login is called.
                            TIMManager.getInstance().enableGroupInfoStorage(true);
                            // On success it dismisses the loading dialog, pushes the nickname and
                            // avatar to the SDK profile, then posts handler message 1 so
                            // joinChatRoom runs on the main thread.
                            TIMManager.getInstance().login(Integer.valueOf("0000000000"), user, token, new TIMCallBack() {
                                @Override
                                public void onError(int code, String s) {
                                    dismissLoading();
                                    showMessage("聊天室初始化失败(" + code + ")\n" + s);
                                }

                                @Override
                                public void onSuccess() {
                                    dismissLoading();
                                    //登录之后设置个人信息
                                    setNickName(App.getUser(context).getNickname());
                                    setFaceUrl(App.getUser(context).getIcon());
                                    handler.sendEmptyMessage(1);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result is only logged; a failure does not stop the join.
     */
    private void setNickName(String nickName) {
        TIMFriendshipManager.getInstance().setNickName(nickName, new TIMCallBack() { //设置当前用户昵称
            @Override
            public void onError(int code, String desc) {
                //错误码code和错误描述desc，可用于定位请求失败原因
                Logger.debug("ChatRoomAct", "setNickName login failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess() {
                Logger.debug("ChatRoomAct", "setNickName onSuccess. code: ");
            }
        });
    }

    private void setFaceUrl(String faceUrl) {
        // A null or empty avatar URL skips the SDK call completely.
        if (faceUrl == null || faceUrl.isEmpty()) {
            return;
        }
        TIMFriendshipManager.getInstance().setFaceUrl(faceUrl, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                //错误码code和错误描述desc，可用于定位请求失败原因
                Logger.debug("ChatRoomAct", "setFaceUrl login failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess() {
                Logger.debug("ChatRoomAct", "setFaceUrl onSuccess. code: ");
            }
        });
    }

    /**
     * Posts the current mode's channel number and, when errcode is 0, stores "watchnum" and posts
     * handler message 2 to display it. Whatever the request does, and even if building it throws,
     * the method schedules itself again one minute later. For example, the first call happens
     * after the join and later calls follow every 60000 ms.
     */
    private void refreshWatchCount() {
        try {
            HashMap<String, String> params = new HashMap<>();
            Log.d("ChatRoomAct",isReplay?replayCourse.getChannelnumber() :liveCourse
                    .getChannelnumber());
            params.put("channelnumber", isReplay ? replayCourse.getChannelnumber() : liveCourse
                    .getChannelnumber());
            ApiRequest.send("http://api3.portal.example:8080/live/getwatchlivenum", params, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    parseWatchNum(s);
                }

                private void parseWatchNum(String string) {
                    Log.d("ChatRoomAct",string);
                    try {
                        JSONObject json = new JSONObject(string);
                        if (json.optInt("errcode") == 0) {
                            watchNum = json.optLong("watchnum");
                            handler.sendEmptyMessage(2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 1000 * 60 gives 60000 ms between refreshes.
        handler.postDelayed(refreshRunnable, 1000 * 60);
    }

    /**
     * Sends the new nickname. On errcode 0 it saves the name locally and shows a dialog that
     * finishes the activity on confirm. A non-zero code or unreadable JSON shows the message, and
     * confirming it reopens the editor with the attempted name as the hint, which leads back to
     * request 1 in onActivityResult.
     */
    private void updateNickname(final String nickname) {
        showLoading(false);
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUser(this).getSessionid());
        params.put("uid", App.getUser(this).getUid());
        params.put("nickname", nickname);
        ApiRequest.send("http://api2.service.example/Api/editnickname.ashx", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                parseEditResponse(s);
            }

            private void parseEditResponse(String jsonString) {
                String message = null;
                try {
                    JSONObject json = new JSONObject(jsonString);
                    // The default of -1 makes a missing "errcode" count as failure here, unlike
                    // the token parser in loginChat.
                    int errorCode = json.optInt("errcode", -1);
                    if (errorCode == 0) {
                        App.getUser(context).setNickname(nickname);
                        showMessageDialog("更改昵称成功", new ConfirmDialog.DialogClickListener() {
                            @Override
                            public void onClick(int position, View view) {
                                finish();
                            }
                        });

                        // The return skips dismissLoading and the error dialog below.
                        return;
                    } else {
                        message = json.optString("errmsg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = getString(R.string.unknown_json);
                }
                dismissLoading();
                if (message != null) {
                    showMessageDialog(message, new ConfirmDialog.DialogClickListener() {
                        @Override
                        public void onClick(int position, View view) {
                            startActivityForResult(new Intent(ChatRoomAct.this, TextEditAct.class)
                                    .putExtra("title", "编辑昵称")
                                    .putExtra("hint", nickname), 1);
                        }
                    });
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
    }

    /**
     * Back first leaves fullscreen; otherwise the emoji popup may consume it. If the popup does
     * not handle it, the video is released before the normal back action.
     */
    @Override
    public void onBackPressed() {
        if(videoView!=null&&videoView.isFullscreen()){
            videoView.setFullscreen(false);
        }else if(emojiPopup!=null){
            if(!emojiPopup.handleBackPressed()){
                videoView.release(true);
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Emoji input is handed to the fragment, and only once both the fragment and the input have
     * been bound by initViews.
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        if(messageInput!=null&&emojiFragment!=null){
            emojiFragment.input(messageInput,emojicon);
        }
    }
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        if(messageInput!=null&&emojiFragment!=null){
            emojiFragment.backspace(messageInput);
        }
    }

    /**
     * Remembers whether downloads are allowed on mobile data, for the download button handler.
     */
    @Override
    public void onNetworkChanged(boolean allowMobileNetworkDownload) {
        downloadAllowed = allowMobileNetworkDownload;
    }

    @Override
    public void onDownloadStateChanged(boolean isDownloaded) {
        if (downloadButton != null) {
            downloadButton.setImageResource(isDownloaded ? R.drawable
                    .act_chat_room_cant_download : R.drawable.act_chat_room_download);
        }
    }

    /**
     * Called from the video view's own download control. It uses the view tag's download URL, the
     * view's title and a fixed learn type "25"; any exception, such as a missing tag, is only
     * printed.
     */
    @Override
    public void onDownload(boolean allowMobileNetworkDownload) {
        try {
            DownloadUtil.download(this, allowMobileNetworkDownload, videoView.getTag().getDownloadUrl(), videoView.getTitle(), course
                            .getCourseName(),
                    "25",true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the link, title and description from the video view's current URL and title, so the
     * result follows what is actually playing; on an exception it returns null.
     */
    @Override
    public String[] getShareContent() {
        try {
            return new String[]{
                    "http://www.portal.example/weixin/chatroom?roomid=" + (isReplay ? replayCourse.getChatroomid() : liveCourse.getChatroomid()) +
                            "&url=" + videoView.getUrl() +"&title="+videoView.getTitle(),//网址
                    (isReplay ? "直播回放-" : "正在直播-")+videoView.getTitle(),//标题
                    "针对零基础学员的直播课程，互动式教学，真人在线直播。"//简介
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the video view that initVideoViews bound, or null before onCreate has run it.
     */
    @Override public VitamioVideoView getVideoView(){
        return videoView;
    }
}
