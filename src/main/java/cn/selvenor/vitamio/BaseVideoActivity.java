/*
 * Base activity for screens with a player. Subclasses supply their VitamioVideoView and share
 * content by overriding the two getters, which return null here. On destroy the player is stopped
 * but its URL is kept. Error and dialog requests from the player go to BaseActivity's helpers.
 */
package cn.selvenor.vitamio;

import cn.selvenor.main.BaseActivity;
import cn.selvenor.view.ConfirmDialog;

/** 带播放器的界面：播放器的分享回调、对话框形式；关闭时停止播放 */
public class BaseVideoActivity extends BaseActivity implements VitamioVideoView.ShareListener {
	protected static final String TAG = "BaseVideoActivity";

	public VitamioVideoView getVideoView() {
		return null;
	}

	public String[] getShareContent() {
		return null;
	}

	public void showError(String message) {
		showMessage(message);
	}

	public void showDialog(String title, String message, String positive, ConfirmDialog.DialogClickListener positiveListener,
			String negative, ConfirmDialog.DialogClickListener negativeListener) {
		showConfirmDialog(title, message, positive, positiveListener, negative, negativeListener);
	}

	/** 按钮只关闭对话框 */
	public void showConfirmDialog(int dialogId, String message, String positive, String negative) {
		showConfirmDialog(null, message, positive, null, negative, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A subclass that returns null has nothing to release; getVideoView is called twice, so it
		// should return the same view each time.
		if (getVideoView() != null) {
			getVideoView().release(false);
		}
	}
}
