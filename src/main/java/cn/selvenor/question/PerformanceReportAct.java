/*
 * Shows a four-tab performance report: on creation it lays out the views, then posts the user's
 * session, course id, IP and a 30-day time window as a request. The JSON reply is parsed into a
 * Report in onResponse and handed to a main-thread Handler, which builds one ReportStatsFragment
 * per tab, attaches the pager adapter and shows the first tab. After that, swiping
 * (onPageSelected) and tapping a tab (onClick) both recolour the tabs, animate the circle for the
 * chosen section and set the rate and rank texts and tip strings. The rate and rank layouts open a
 * small popup above themselves showing the current tip.
 */
package cn.selvenor.question;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Report;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.view.CircleProgressView;
import cn.selvenor.view.ConfirmDialog;
import cn.selvenor.view.ToastUtil;
import util.IpUtil;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 做题报告
 * 
 */
public class PerformanceReportAct extends BaseActivity implements OnClickListener {
	/**
	 * Null until the reply arrives, which is why onClick returns early while it is null.
	 */
	private Report report;
	/**
	 * Tip texts for the currently shown tab, set by every tab update and read when a rate or rank
	 * layout is tapped.
	 */
	private String rateTip;
	private String rankTip;
	private ReportTipPopup tipPopup;

	private CircleProgressView progressView;
	private LinearLayout statsLayout;
	private LinearLayout masterLayout;
	private LinearLayout answerLayout;
	private LinearLayout accuracyLayout;

	private Button statsButton;
	private Button masterButton;
	private Button answerButton;
	private Button accuracyButton;

	private View statsLine;
	private View masterLine;
	private View answerLine;
	private View accuracyLine;

	private TextView rateText;
	private TextView rankText;

	private ViewPager viewPager;
	private FragmentPagerAdapter pagerAdapter;
	/**
	 * Null until initFragments runs; the adapter reads it, so the adapter is attached to the pager
	 * only after the list is built.
	 */
	private ArrayList<Fragment> fragments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance_newreport);
		initViews();
		// initViews must come first, because the reply path uses the views and the adapter it
		// creates.
		requestReport();
	}

	private void requestReport() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		// The course id must be supplied by the launching Intent as the extra "courseid".
		params.put("courseid", getIntent().getStringExtra("courseid"));
		params.put("ip", IpUtil.getIp());
		params.put("from", "androidapp");
		params.put("begintime", formatTime(true)); // 开始时间
		params.put("endtime", formatTime(false)); // 结束时间
		// Tag 0 identifies this request in onResponse.
		request("https://api.exam-app.example/App/report/mystats.ashx", params, 0);
	}

	@Override
	protected void onResponse(JSONObject json, int tag) {
		if (tag == 0) {
			// Gson maps the whole JSON object onto Report by field name.
			report = new Gson().fromJson(json.toString(), Report.class);

			// The Handler was created with the activity on the main thread, so initFragments and
			// the view updates run there whatever thread delivered the response.
			handler.sendEmptyMessage(0);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// Fragments must exist before setAdapter, because the adapter reads the list once
				// it is attached.
				initFragments();
				viewPager.setAdapter(pagerAdapter);

				// Selects tab 0 directly instead of relying on the pager's page-change callback.
				resetTabColors();
				statsButton.setTextColor(getResources().getColor(R.color.lbl_blue));
				statsLine.setBackgroundColor(getResources().getColor(R.color.lbl_blue));
				// The score strings must be integers; Integer.parseInt throws on anything else.
				progressView.startAnimation(Integer.parseInt(report.getStats().getScore()), "分");
				rateText.setText(report.getStats().getAvgscore());
				rankText.setText(report.getStats().getPaiming());
				rateTip = "全站平均能力值";
				rankTip = "全站能力值排名";
			}
		}
	};

	/**
	 * Returns now as yyyy-MM-dd HH:mm:ss for the end time, or now minus 30 days for the start
	 * time; Calendar.add rolls the month and year as needed, so the window is always 30 days.
	 */
	private String formatTime(boolean isStartTime) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		if (isStartTime) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_MONTH, -30);
			date = calendar.getTime();
		}
		return formatter.format(date);
	}

	private void initViews() {
		progressView = (CircleProgressView) findViewById(R.id.performance_circle_progress_view);

		statsLayout = (LinearLayout) findViewById(R.id.performance_layout_stats);
		masterLayout = (LinearLayout) findViewById(R.id.performance_layout_master);
		answerLayout = (LinearLayout) findViewById(R.id.performance_layout_answer);
		accuracyLayout = (LinearLayout) findViewById(R.id.performance_layout_accuracy);
		statsLayout.setOnClickListener(this);
		masterLayout.setOnClickListener(this);
		answerLayout.setOnClickListener(this);
		accuracyLayout.setOnClickListener(this);

		statsButton = (Button) findViewById(R.id.performance_button_stats);
		masterButton = (Button) findViewById(R.id.performance_button_master);
		answerButton = (Button) findViewById(R.id.performance_button_answer);
		accuracyButton = (Button) findViewById(R.id.performance_button_accuracy);

		statsLine = findViewById(R.id.performance_line_stats);
		masterLine = findViewById(R.id.performance_line_master);
		answerLine = findViewById(R.id.performance_line_answer);
		accuracyLine = findViewById(R.id.performance_line_accuracy);

		rateText = (TextView) findViewById(R.id.performance_text_rate);
		rankText = (TextView) findViewById(R.id.performance_text_rank);

		viewPager = (ViewPager) findViewById(R.id.performance_viewpager);
		// The popup measures its content here, so its size is fixed from creation.
		tipPopup = new ReportTipPopup(this);

		// The list is read lazily, so the adapter can be created before the report arrives.
		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public androidx.fragment.app.Fragment getItem(int position) {
				return fragments == null || fragments.size() == 0 ? null : fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments == null ? null : fragments.size();
			}
		};

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Clears all four tabs to grey, then highlights only the selected one; position
				// matches the order in which initFragments adds the pages.
				resetTabColors();
				switch (position) {
				case 0:
					statsButton.setTextColor(getResources().getColor(R.color.lbl_blue));
					statsLine.setBackgroundColor(getResources().getColor(R.color.lbl_blue));
					progressView.startAnimation(Integer.parseInt(report.getStats().getScore()), "分");
					rateText.setText(report.getStats().getAvgscore());
					rankText.setText(report.getStats().getPaiming());
					rateTip = "全站平均能力值";
					rankTip = "全站能力值排名";
					break;
				case 1:
					masterButton.setTextColor(getResources().getColor(R.color.lbl_blue));
					masterLine.setBackgroundColor(getResources().getColor(R.color.lbl_blue));
					progressView.startAnimation(Integer.parseInt(report.getMaster().getScore()), "分");
					rateText.setText(report.getMaster().getAvgscore());
					rankText.setText(report.getMaster().getPaiming());
					rateTip = "全站平均掌握情况";
					rankTip = "全站掌握情况排名";
					break;
				case 2:
					answerButton.setTextColor(getResources().getColor(R.color.lbl_blue));
					answerLine.setBackgroundColor(getResources().getColor(R.color.lbl_blue));
					// The circle percentage comes from the rank string via parseAnswerRate, while
					// the centre text shows the raw answer count.
					progressView.startAnimationWithCenterText(parseAnswerRate(report.getAnswer().getPaiming()), "道", report
							.getAnswer().getAnswertimes());
					rateText.setText(report.getAnswer().getAvgtimes());
					rankText.setText(report.getAnswer().getPaiming());
					rateTip = "全站平均答题次数";
					rankTip = "全站答题次数排名";
					break;
				case 3:
					accuracyButton.setTextColor(getResources().getColor(R.color.lbl_blue));
					accuracyLine.setBackgroundColor(getResources().getColor(R.color.lbl_blue));
					progressView.startAnimation(Integer.parseInt(report.getAccuracy().getAccuracy()), "%");
					rateText.setText(report.getAccuracy().getAvgaccuracy());
					rankText.setText(report.getAccuracy().getPaiming());
					rateTip = "全站平均正确率";
					rankTip = "全站正确率排名";
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Builds the four pages in tab order: stats, master, answer, accuracy. With no report, a
	 * dialog is shown and finish runs when it is confirmed, leaving the list empty.
	 */
	private void initFragments() {
		fragments = new ArrayList<Fragment>();

		if (report != null) {
			ReportStatsFragment fragment = ReportStatsFragment.newInstance(report.getStats().getTotal(), report.getStats().getScoreArray());
			fragments.add(fragment);

			fragment = ReportStatsFragment.newInstance(report.getMaster().getTotal(), report.getMaster().getScoreArray());
			fragments.add(fragment);

			// 答题次数的总量按50次为一档向下取整后乘以100，不足一档时为100
			String total = String.valueOf((Integer.parseInt(report.getAnswer().getAnswertimes()) / 50 * 100) == 0 ? 100
					: 100 * (Integer.parseInt(report.getAnswer().getAnswertimes()) / 50));
			// E.g. 120 answers: 120 / 50 = 2, giving 200; 30 answers: 30 / 50 = 0, so 100 is used.
			fragment = ReportStatsFragment.newInstance(total, report.getAnswer().getTimesArray());
			fragments.add(fragment);

			fragment = ReportStatsFragment.newInstance(report.getAccuracy().getTotal(), report.getAccuracy().getArruracyArray());
			fragments.add(fragment);
		} else {
			showMessageDialog("数据错误", new ConfirmDialog.DialogClickListener() {
				@Override
				public void onClick(int tag, View v) {
					finish();
				}
			});
		}
	}

	/**
	 * Grey text and a light underline for every tab; each caller then recolours only the active
	 * tab in lbl_blue.
	 */
	private void resetTabColors() {
		statsButton.setTextColor(Color.parseColor("#808080"));
		masterButton.setTextColor(Color.parseColor("#808080"));
		answerButton.setTextColor(Color.parseColor("#808080"));
		accuracyButton.setTextColor(Color.parseColor("#808080"));

		statsLine.setBackgroundColor(Color.parseColor("#F0F0F0"));
		masterLine.setBackgroundColor(Color.parseColor("#F0F0F0"));
		answerLine.setBackgroundColor(Color.parseColor("#F0F0F0"));
		accuracyLine.setBackgroundColor(Color.parseColor("#F0F0F0"));
	}

	@Override
	public void onClick(View v) {
		if (report == null) { // 报告尚未返回
			return;
		}
		switch (v.getId()) {
		case R.id.performance_layout_stats:
			// When this changes the page, the pager also fires onPageSelected, which repeats the
			// same tab update.
			viewPager.setCurrentItem(0);
			resetTabColors();
			statsButton.setTextColor(getResources().getColor(R.color.lbl_blue));
			statsLine.setBackgroundColor(getResources().getColor(R.color.lbl_blue));
			progressView.startAnimation(Integer.parseInt(report.getStats().getScore()), "分");
			rateText.setText(report.getStats().getAvgscore());
			rankText.setText(report.getStats().getPaiming());
			rateTip = "全站平均能力值";
			rankTip = "全站能力值排名";
			break;
		case R.id.performance_layout_master:
			viewPager.setCurrentItem(1);
			resetTabColors();
			masterButton.setTextColor(getResources().getColor(R.color.lbl_blue));
			masterLine.setBackgroundColor(getResources().getColor(R.color.lbl_blue));
			progressView.startAnimation(Integer.parseInt(report.getMaster().getScore()), "分");
			rateText.setText(report.getMaster().getAvgscore());
			rankText.setText(report.getMaster().getPaiming());
			rateTip = "全站平均掌握情况";
			rankTip = "全站掌握情况排名";
			break;
		case R.id.performance_layout_answer:
			viewPager.setCurrentItem(2);
			resetTabColors();
			answerButton.setTextColor(getResources().getColor(R.color.lbl_blue));
			answerLine.setBackgroundColor(getResources().getColor(R.color.lbl_blue));
			progressView.startAnimationWithCenterText(parseAnswerRate(report.getAnswer().getPaiming()), "道", report.getAnswer().getAnswertimes());
			rankText.setText(report.getAnswer().getPaiming());
			rateTip = "全站平均答题次数";
			rankTip = "全站答题次数排名";
			break;
		case R.id.performance_layout_accuracy:
			viewPager.setCurrentItem(3);
			resetTabColors();
			accuracyButton.setTextColor(getResources().getColor(R.color.lbl_blue));
			accuracyLine.setBackgroundColor(getResources().getColor(R.color.lbl_blue));
			progressView.startAnimation(Integer.parseInt(report.getAccuracy().getAccuracy()), "%");
			rateText.setText(report.getAccuracy().getAvgaccuracy());
			rankText.setText(report.getAccuracy().getPaiming());
			rateTip = "全站平均正确率";
			rankTip = "全站正确率排名";
			break;
		// Shows whatever tip the last tab update stored.
		case R.id.performance_text_rate_layout:
			showTipPopup(findViewById(R.id.performance_text_rate_layout), rateTip);
			break;
		case R.id.performance_text_rank_layout:
			showTipPopup(findViewById(R.id.performance_text_rank_layout), rankTip);
			break;
		default:
			break;
		}
	}

	/**
	 * Turns an "a/b" string into a whole percentage of a over b, truncated: "3/8" gives 37 (0.375
	 * × 100). A zero denominator gives 0; a string with no slash makes temp[1] throw, which is
	 * caught, toasted and also gives 0.
	 */
	private int parseAnswerRate(String rate) {
		String[] temp = rate.split("/");
		if (temp != null && temp.length != 0) {
			try {
				if (!temp[1].equals("0")) {
					float numerator = Float.parseFloat(temp[0]);
					float denominator = Float.parseFloat(temp[1]);
					return (int) ((numerator / denominator) * 100);
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				ToastUtil.makeText(this, "数组越界异常", Toast.LENGTH_SHORT).show();
			}
		}
		return 0;
	}

	/**
	 * Centres the popup horizontally over v with its bottom edge on v's top: for v at x = 100 and
	 * width 200 with a popup 80 wide, x = 100 + 100 − 40 = 160.
	 */
	private void showTipPopup(View v, String message) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// A popup already showing is dismissed first so it can be shown again at the new anchor.
		if (tipPopup != null) {
			if (tipPopup.isShowing()) {
				tipPopup.dismiss();
			}
			tipPopup.setMessage(message);
			tipPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - tipPopup.getWidth() / 2, location[1]
					- tipPopup.getHeight());
		}
	}

	/**
	 * A transparent, outside-touchable, focusable popup whose reported size is the content's
	 * measured size.
	 */
	private class ReportTipPopup extends PopupWindow {
		private View contentView;
		private TextView messageView;
		private int contentHeight;
		private int contentWidth;

		public ReportTipPopup(Context context) {
			super(context);
			contentView = LayoutInflater.from(context).inflate(R.layout.performance_newreport_popupwindow, null);

			// Measured once with no constraints to get the natural size used for positioning;
			// later text changes do not update these values.
			contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			contentHeight = contentView.getMeasuredHeight();
			contentWidth = contentView.getMeasuredWidth();

			messageView = (TextView) contentView.findViewById(R.id.performance_report_popupwindow_text);

			// WRAP_CONTENT lets the window size itself; because it is a negative constant,
			// getWidth and getHeight are overridden below to return the measured pixels for the
			// position math.
			setWidth(LayoutParams.WRAP_CONTENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			setOutsideTouchable(true);
			setFocusable(true);
			setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setContentView(contentView);
		}

		public void setMessage(String message) {
			if (messageView != null) {
				messageView.setText(message);
			}
		}

		@Override
		public int getHeight() {
			return contentHeight;
		}

		@Override
		public int getWidth() {
			return contentWidth;
		}
	}
}
