/*
 * Drives the chat-room screen under Robolectric. chatIntent seeds Backend with one public live,
 * opens it from PublicCourseLive and captures the ChatRoomAct intent that screen starts, and open
 * builds the activity from that intent and waits for the room to be joined. Tests often build two
 * ChatRoomAct instances from one intent, so anything kept in Backend between them, such as the
 * group's message history, is what the second instance sees. Joining, counts and sends finish
 * asynchronously, so every check polls with waitFor or waitForToast instead of assuming a fixed
 * order.
 */
package cn.selvenor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cn.selvenor.main.TextEditAct;
import cn.selvenor.question.ChatRoomAct;
import cn.selvenor.question.PublicCourseLive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import util.DownloadUtil;

/** ChatRoomAct: a live or replay with its chat group. */
public class ChatTest extends AppTest {

	/** The ChatRoomAct intent of a public live now (or of its replay) opened from PublicCourseLive. */
	static Intent chatIntent(String channel, boolean replay) throws Exception {
		loadUser();
		// Only a replay gets a media URL in its code field; replaysTakeNoMessagesButDownload later
		// checks DownloadUtil.isDownloaded against this same URL.
		String code = replay ? "http://media.example/stub/rows?table=lives" : "";
		// A replay is dated in the past and a live is dated LiveTest.TODAY; the appended fields
		// add NOW_LIVE with the channel and a watch count of 42, which the room later shows as
		// "42人在学".
		Backend.load("{\"lives\":[" + LiveTest.live("public", "2001", "直播答疑", channel, replay ? "2024-01-01" : LiveTest.TODAY, code,
				LiveTest.NOW_LIVE + channel + "\",\"watchnum\":42") + "]}");
		PublicCourseLive pcl = LiveTest.openFromLiveTab();
		// A replay is reached through the list of past lives, and the current live through its
		// single item; each branch waits because the page fills in its views asynchronously.
		if (replay) {
			ListView replays = (ListView) pcl.findViewById(R.id.act_video_public_course_live_listview);
			// Exactly one row is expected, since only one live was seeded.
			waitFor(() -> replays.getAdapter() != null && replays.getAdapter().getCount() == 1);
			replays.performItemClick(null, 0, 0);
		} else {
			waitFor(() -> pcl.findViewById(R.id.act_video_public_course_live_item).getVisibility() == View.VISIBLE);
			pcl.findViewById(R.id.act_video_public_course_live_item).performClick();
		}
		// The intent is returned without starting an activity, so each test chooses whether to
		// keep a controller or only the activity.
		return nextStarted(pcl, ChatRoomAct.class);
	}

	/** Starts the chat room and waits for it to join its group. */
	static ChatRoomAct open(Intent intent) {
		ChatRoomAct act = Robolectric.buildActivity(ChatRoomAct.class, intent).setup().get();
		// A non-null adapter on the message list is the sign that the group was joined; message
		// counts are read only after it.
		waitFor(() -> ((ListView) act.findViewById(R.id.listView_act_chat_room)).getAdapter() != null);
		return act;
	}

	static ListView messages(Activity act) {
		return (ListView) act.findViewById(R.id.listView_act_chat_room);
	}

	@Test
	public void aSentMessageShowsAndIsInTheGroupsHistory() throws Exception {
		Intent intent = chatIntent("c1", false);
		// A controller is kept, not just the activity, so this first room can be paused, stopped
		// and destroyed before the second one opens.
		ActivityController<ChatRoomAct> first = Robolectric.buildActivity(ChatRoomAct.class, intent).setup();
		ChatRoomAct act = first.get();
		waitFor(() -> messages(act).getAdapter() != null); // the first entry joins the live's room and shows its count
		waitFor(() -> "42人在学".equals(((TextView) act.findViewById(R.id.act_chat_room_number)).getText().toString()));
		assertEquals("rtmp://media.example/live/c1", LiveTest.player(act, R.id.act_chat_room_alivc_video_view).getUrl());
		((EditText) act.findViewById(R.id.etContent_act_chat_room)).setText("老师好");
		act.findViewById(R.id.btnSend_act_chat_room).performClick();
		// One row means the sent text came back into this room's list; the cleared input checked
		// next shows that sending empties the field.
		waitFor(() -> messages(act).getCount() == 1);
		assertEquals("", ((EditText) act.findViewById(R.id.etContent_act_chat_room)).getText().toString());
		// Destroying the first room is what makes it leave the group; the final assertion depends
		// on it.
		first.pause().stop().destroy();

		// A new instance with the same intent sees the earlier message, so history belongs to the
		// group, not to the activity.
		ChatRoomAct again = open(intent);
		waitFor(() -> messages(again).getCount() == 1 && "42人在学".equals(
				((TextView) again.findViewById(R.id.act_chat_room_number)).getText().toString()));
		assertEquals("老师好", ((com.tencent.TIMMessage) messages(again).getAdapter().getItem(0)).getText());
		((EditText) again.findViewById(R.id.etContent_act_chat_room)).setText("收到");
		again.findViewById(R.id.btnSend_act_chat_room).performClick();
		waitFor(() -> messages(again).getAdapter().getCount() == 2);
		// Drains pending main-thread work, so any message that would still reach the destroyed
		// room has arrived before it is counted.
		ShadowLooper.idleMainLooper();
		assertEquals(1, messages(act).getAdapter().getCount()); // the room left takes no more messages
	}

	@Test
	public void aUserWithoutNicknameSetsOneFirst() throws Exception {
		Intent intent = chatIntent("c2", false);
		// The nickname is cleared after chatIntent loaded the user, so opening the room must ask
		// for one first.
		App.getUser(org.robolectric.RuntimeEnvironment.getApplication()).setNickname("");
		ChatRoomAct act = Robolectric.buildActivity(ChatRoomAct.class, intent).setup().get();
		// Without a nickname the room starts TextEditAct for a result instead of joining.
		Intent edit = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(TextEditAct.class.getName(), edit.getComponent().getClassName());
		shadowOf(act).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("content", "小李"));
		clickDialog("更改昵称成功", DialogInterface.BUTTON_POSITIVE);
		// After the success dialog is confirmed the room finishes rather than joining, and the new
		// name is stored in the users rows.
		assertTrue(act.isFinishing());
		assertTrue(Backend.rows("users").contains("\"nickname\":\"小李\""));
	}

	@Test
	public void anExpiredSessionGetsNoChat() throws Exception {
		Intent intent = chatIntent("c5", false);
		// Backend is reset only after the intent exists, so the room opens with a session the
		// server no longer knows.
		Backend.reset();
		ChatRoomAct act = Robolectric.buildActivity(ChatRoomAct.class, intent).setup().get();
		waitForToast("登录已失效，请重新登录");
		assertNull(messages(act).getAdapter());
	}

	@Test
	public void replaysTakeNoMessagesButDownload() throws Exception {
		Intent intent = chatIntent("c3", true);
		cn.selvenor.main.MainAct.noWifiDownload = true;
		ActivityController<ChatRoomAct> left = Robolectric.buildActivity(ChatRoomAct.class, intent).setup();
		waitFor(() -> messages(left.get()).getAdapter() != null);
		// The left room's icon is read after it is destroyed, so it can be compared with the icon
		// at the end.
		left.pause().stop().destroy();
		Drawable leftIcon = ((ImageView) left.get().findViewById(R.id.act_chat_room_download)).getDrawable();
		ChatRoomAct replay = open(intent);
		// On a replay, send only shows a toast and adds no message.
		replay.findViewById(R.id.btnSend_act_chat_room).performClick();
		waitForToast("回放课程不支持留言");
		ImageView download = (ImageView) replay.findViewById(R.id.act_chat_room_download);
		Drawable icon = download.getDrawable();
		download.performClick();
		// The download counts as done once the seeded URL is reported downloaded and the ImageView
		// holds a different Drawable object; identity is compared, not appearance.
		waitFor(() -> DownloadUtil.isDownloaded(replay, "http://media.example/stub/rows?table=lives") && download.getDrawable() != icon);
		assertSame(leftIcon, ((ImageView) left.get().findViewById(R.id.act_chat_room_download)).getDrawable()); // the room left shows no more
	}

	@Test
	public void emojiPanelShareAndNoDownloadOfALive() throws Exception {
		ChatRoomAct act = open(chatIntent("c4", false));
		act.findViewById(R.id.act_chat_room_download).performClick();
		// A live has nothing to cache, so download only shows this toast.
		waitForToast("直播课无法缓存");
		act.findViewById(R.id.btnEmoji_act_chat_room).performClick();
		View panel = act.findViewById(R.id.act_chat_room_footer_for_emojiicons);
		assertEquals(View.VISIBLE, panel.getVisibility());
		((GridView) act.findViewById(R.id.emojicons_grid)).performItemClick(null, 0, 0);
		EditText input = (EditText) act.findViewById(R.id.etContent_act_chat_room);
		// Tapping the first grid cell inserts EMOJICONS[0]'s text; backspace then removes it
		// whole, leaving the input empty.
		assertEquals(emoji.EmojiCatalog.EMOJICONS[0].getEmoji(), input.getText().toString());
		act.findViewById(R.id.emojicons_backspace).performClick();
		assertEquals("", input.getText().toString());
		// Back first closes an open emoji panel, and the activity keeps running.
		act.onBackPressed();
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(act.isFinishing());

		act.findViewById(R.id.act_chat_room_share).performClick();
		// Sharing starts a chooser; the share intent itself is the chooser's EXTRA_INTENT.
		Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The room id is the channel with an r prefix (c4 gives rc4), and the url is the player's
		// RTMP URL.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("chatroom?roomid=rc4&url=rtmp://media.example/live/c4"));
	}
}
