/*
 * Emoji panel fragment that lists EmojiCatalog.EMOJICONS in a grid and forwards taps to its
 * hosting activity. The activity receives them only if it implements EmojiconsListener or
 * EmojiconHandler.OnEmojiconBackspaceListener. The system-emoji checkbox is stored in the
 * RECENT_EMOJI preferences and reported through a listener set separately. input and backspace are
 * helpers a host calls with its own edit box.
 */
package cn.selvenor.emojiUtil;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import cn.selvenor.R;
import emoji.EmojiCatalog;
import emoji.Emojicon;

/** 表情面板：点表情、退格与“使用系统表情”开关，回调所在的界面 */
public class EmojiconsFragment extends Fragment {

	public interface EmojiconsListener {
		void onEmojiconClicked(Emojicon emojicon);
	}

	public interface OnEmojiconListener {
		void onUseSystemDefaultChanged(View rootView, boolean useSystemDefault);
	}

	private OnEmojiconListener listener;

	public void setOnEmojiconListener(OnEmojiconListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.emojicons, container, false);
		GridView grid = (GridView) view.findViewById(R.id.emojicons_grid);
		// The grid labels follow catalog order, so a tapped grid position indexes EMOJICONS
		// directly.
		String[] texts = new String[EmojiCatalog.EMOJICONS.length];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = EmojiCatalog.EMOJICONS[i].getEmoji();
		}
		grid.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, texts));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// An activity that does not implement the interface gets no callback and the tap
				// is dropped.
				if (getActivity() instanceof EmojiconsListener) {
					((EmojiconsListener) getActivity()).onEmojiconClicked(EmojiCatalog.EMOJICONS[position]);
				}
			}
		});
		view.findViewById(R.id.emojicons_backspace).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof EmojiconHandler.OnEmojiconBackspaceListener) {
					((EmojiconHandler.OnEmojiconBackspaceListener) getActivity()).onEmojiconBackspaceClicked(v);
				}
			}
		});
		CheckBox system = (CheckBox) view.findViewById(R.id.emojicons_use_system_default);
		// Defaults to false when nothing has been stored yet.
		system.setChecked(getActivity().getSharedPreferences("RECENT_EMOJI", Context.MODE_PRIVATE)
				.getBoolean("useSystemDefault", false));
		system.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// apply saves without blocking, and the listener is told at once with the
				// fragment's root view.
				getActivity().getSharedPreferences("RECENT_EMOJI", Context.MODE_PRIVATE).edit()
						.putBoolean("useSystemDefault", checked).apply();
				if (listener != null) {
					listener.onUseSystemDefaultChanged(view, checked);
				}
			}
		});
		return view;
	}

	/** 在光标处插入表情 */
	public void input(EditText editText, Emojicon emojicon) {
		// A negative selection, which means no cursor, is clamped to 0. min and max order the
		// ends, so a backward selection is replaced as well: a selection running from 5 back to 2
		// replaces characters 2 to 5.
		int start = Math.max(editText.getSelectionStart(), 0), end = Math.max(editText.getSelectionEnd(), 0);
		editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
	}

	/** 删除光标前的一个字符（或表情） */
	public void backspace(EditText editText) {
		int end = Math.max(editText.getSelectionEnd(), 0);
		if (end > 0) {
			// Steps back one code point rather than one char, so an emoji stored as a surrogate
			// pair is deleted whole. Nothing happens at position 0.
			editText.getText().delete(Character.offsetByCodePoints(editText.getText(), end, -1), end);
		}
	}
}
