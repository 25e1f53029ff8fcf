/*
 * Download-quality setting built on the single-choice list screen: it shows three qualities and
 * stores the chosen index both in MainAct and in the downloadDefinition preference.
 */
package cn.selvenor.pc;

import android.preference.PreferenceManager;

import cn.selvenor.main.MainAct;

/** 下载清晰度：普清 0 / 标清 1 / 高清 2，存入 MainAct.downloadDefinition 与偏好 downloadDefinition */
public class ModifyVideoDefinition extends ModifyVideoAlertAct {

	@Override
	protected String title() {
		return "下载清晰度";
	}

	@Override
	protected String[] choices() {
		return new String[] { "普清", "标清", "高清" };
	}

	@Override
	protected int current() {
		// Stored values above 2 show as the last choice; for example, 5 checks "高清".
		return Math.min(MainAct.downloadDefinition, 2);
	}

	@Override
	protected void save(int position) {
		// The list index is the stored value: 0 普清, 1 标清, 2 高清.
		MainAct.downloadDefinition = position;
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("downloadDefinition", position).commit();
	}
}
