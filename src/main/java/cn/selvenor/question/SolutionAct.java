/*
 * Shows the solution pages for the test paper held in App, with one ExplainFragment per ViewPager
 * page. Pages cover either every question or, in wrong mode, only the question indexes passed in
 * the "indexs" extra. onCreate builds the views first; initData then reads the extras, builds the
 * fragments and routes page changes through setCurrentIndex and showQuestion, which keep
 * currentIndex and the collect checkbox in step with the visible page. The pager works in page
 * positions while currentIndex is a question index, and in wrong mode wrongIndexes maps one to the
 * other. Ticking the collect box sends a request whose reply reaches the handler, which writes the
 * new state back into the shared test paper.
 */
package cn.selvenor.question;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import adapter.ContentAdapter;
import adapter.QuestionPagerAdapter;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Course;
import cn.selvenor.domain.Question;
import cn.selvenor.domain.TestPaper;
import cn.selvenor.domain.Unit;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.view.QuestionMenuPopup;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import util.ApiRequest;
import util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的解析
 * 
 */
public class SolutionAct extends BaseActivity implements View.OnClickListener {
	private ViewPager viewPager;
	private ContentAdapter questionAdapter;
	private ArrayList<Fragment> fragments;
	private View backButton;
	private CheckBox collectCheckBox;
	public Course currentCourse;// 当前课程
	public TestPaper testPaper;// 当前试卷
	public Unit currentUnit;// 当前单元对象
	private ObjectiveCaseFrameLayout objectiveFrame;
	/**
	 * In wrong mode, page position i shows question wrongIndexes.get(i) rather than question i.
	 */
	public boolean isWrongMode = false;
	public ArrayList<Integer> wrongIndexes;
	private Question currentQuestion;// 当前试题
	private QuestionPagerAdapter  pagerAdapter;
	/**
	 * Raw screen coordinates of the last touch down and up, recorded by dispatchTouchEvent;
	 * swipeDistance holds that gesture's absolute vertical travel.
	 */
	float downX = 0.0f;
	float upX = 0.0f;
	float downY = 0.0f;
	float upY = 0.0f;
	float swipeDistance = 0.0f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		// initViews must run first, because initData attaches the adapter to viewPager and sets
		// the checkbox that initViews looks up.
		initViews();
		initData(getIntent().getExtras());
	}

	protected void initViews() {
		setContentView(R.layout.activity_question_solution);
		backButton = findViewById(R.id.topbar_back);
		backButton.setOnClickListener(this);
		collectCheckBox = (CheckBox) findViewById(R.id.question_bar_collect);
		collectCheckBox.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.view_pager_solution);

		findViewById(R.id.question_bar_select).setOnClickListener(this);
		findViewById(R.id.btn_question_menu).setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btn_question_menu:
			// The popup receives currentIndex, which is a question index rather than a page
			// position, plus the video code of the question last shown.
			QuestionMenuPopup menuPopup = new QuestionMenuPopup(this, false,
					currentIndex, currentQuestion.getVideocode());
			menuPopup.type = 0;
			menuPopup.showAsDropDown(findViewById(R.id.btn_question_menu));
			break;
		case R.id.topbar_back:
			onBackPressed();
			break;
		case R.id.question_bar_collect:
			// The checkbox has already toggled when the click arrives, so isChecked is the
			// requested state: checked asks to collect, unchecked asks to cancel.
			boolean state = collectCheckBox.isChecked();
			collectQuestion(state);
			break;
		case R.id.question_bar_select:
			// The picker is added over the whole content view rather than replacing the pager, and
			// the transaction goes on the back stack.
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new SelectQuestionFragment())
					.addToBackStack(null).commit();
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Always reports RESULT_OK with an empty intent to the caller, whatever happened on these
		// pages.
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Jumps to the page for a question index. Outside wrong mode the index is the page. In wrong
	 * mode the matching page is searched in wrongIndexes, and the current page is kept when the
	 * question is not a wrong one. Example: wrongIndexes [2, 5, 9] with index 5 gives page 1, then
	 * setCurrentIndex(1) turns currentIndex back into 5.
	 */
	public void selectIndex(int index) {
		if (isWrongMode) {
			currentIndex = viewPager.getCurrentItem();// 所选不是错题时留在当前页
			for (int i = 0; i < wrongIndexes.size(); i++) {
				if (index == wrongIndexes.get(i)) {
					currentIndex = i;
					break;
				}
			}

		} else {
			currentIndex = index;
		}
		viewPager.setCurrentItem(currentIndex);
		setCurrentIndex(viewPager.getCurrentItem());
	}

	/**
	 * Converts a page position into a question index; in wrong mode the position must lie within
	 * wrongIndexes.
	 */
	public void setCurrentIndex(int index) {
		if (isWrongMode) {
			currentIndex = wrongIndexes.get(index);
		} else {
			currentIndex = index;

		}
	}

	/**
	 * 初始化试题数据
	 * 
	 * @param bundle
	 */
	private void initData(Bundle bundle) {
		// currentIndex is still 0 here, so this needs a non-empty question list and starts
		// currentQuestion at the paper's first question.
		testPaper = App.getInstance().testPaper;
		currentQuestion = testPaper.getQuestionList().get(currentIndex);
		if (bundle != null) {
			currentCourse = App.getInstance().currentCourse;
			currentUnit = App.getInstance().currentUnit;
			bundle.getString("learnType");
			String fromLearnType = bundle.getString("fromLearnType");
			// For fromLearnType "5", "17" and "30", the unit from App is replaced by a new Unit
			// carrying only the id -1, -3 or -5. That unit is handed to every fragment and sent as
			// unitid when collecting.
			if (TextUtils.equals(fromLearnType, "5")) {
				currentUnit = new Unit();
				currentUnit.setUnitid(-1);
			}
			if (TextUtils.equals(fromLearnType, "17")) {
				currentUnit = new Unit();
				currentUnit.setUnitid(-3);
			}
			if (TextUtils.equals(fromLearnType, "30")) {
				currentUnit = new Unit();
				currentUnit.setUnitid(-5);
			}
			// A missing course stops the activity here rather than later in collectQuestion, which
			// reads the same App course.
			if (currentCourse == null || testPaper == null) {
				throw new IllegalArgumentException(
						"curCourse,testPaper must not be null");
			}

			fragments = new ArrayList<Fragment>();
			isWrongMode = bundle.getBoolean("isWrong", false);

			if (isWrongMode) {
				wrongIndexes = bundle.getIntegerArrayList("indexs");
				// startIndex is never changed from 0 in this class, so wrong mode opens on the
				// first listed wrong question.
				currentIndex = wrongIndexes.get(startIndex);

				// Each page gets both its question index ("index") and its page position
				// ("realIndexs").
				for (int i = 0; i < wrongIndexes.size(); i++) {
					ExplainFragment explainFragment = new ExplainFragment();
					Bundle args = new Bundle();
					args.putInt("index", wrongIndexes.get(i));
					args.putInt("realIndexs", i);// 当前下标
					args.putBoolean("isWrong", true);
					args.putSerializable("unit", currentUnit);
					explainFragment.setArguments(args);
					fragments.add(explainFragment);
				}

			} else {
				HashMap<String, Object> map = (HashMap<String, Object>) bundle
						.getSerializable("map");
				// "ItemText" is a 1-based question number, so "3" gives currentIndex 2; without
				// the map the paper opens on question 0.
				if (map != null) {
					// 换算index
					currentIndex = Integer.parseInt(String.valueOf(map
							.get("ItemText"))) - 1;
				}
				for (int i = 0; i < testPaper.getQuestionList().size(); i++) {
					ExplainFragment explainFragment = new ExplainFragment();
					Bundle args = new Bundle();
					args.putInt("index", i);
					args.putBoolean("isWrong", false);
					args.putSerializable("unit", currentUnit);
					explainFragment.setArguments(args);
					fragments.add(explainFragment);
				}
			}

			pagerAdapter = new QuestionPagerAdapter(
					getSupportFragmentManager(), fragments);
			viewPager.setAdapter(pagerAdapter);
			// The pager takes a page position: startIndex in wrong mode, otherwise currentIndex,
			// which equals the position in that mode.
			viewPager.setCurrentItem(isWrongMode ? startIndex : currentIndex);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {
					Logger.debug(tag, "onPageScrollStateChanged, state="+state);
				}

				@Override
				public void onPageSelected(int position) {// 试卷页面滑动
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					// Converts the page into a question index before reading the list, so with [2,
					// 5, 9] page 1 reads question 5.
					setCurrentIndex(position);
					Question question = testPaper.getQuestionList().get(currentIndex);
					showQuestion(question);
					transaction.commit();
				}
			});
			// The listener was attached after setCurrentItem, so the starting page's question is
			// shown here directly.
			showQuestion(testPaper.getQuestionList().get(currentIndex));
		}
	}

	/**
	 * 显示当前页的试题
	 * 
	 * @param question
	 */
	public void showQuestion(Question question) {
		currentQuestion = question;
		// The box is checked only when the collect state is exactly "1"; null or any other value
		// leaves it unchecked.
		collectCheckBox.setChecked("1".equals(currentQuestion.getCollectState()));
	}

	public void explainCurrent() {
		// fragments is indexed by page position, matching the pager, so this reaches the fragment
		// on screen; it needs initData to have built the list.
		ExplainFragment explainFragment = (ExplainFragment) fragments
				.get(viewPager.getCurrentItem());
		if (explainFragment == null) {
			Logger.debug(tag, "explainFragment is null");
			return;
		} else {
			explainFragment.showExplain();
		}

	}
 

	/**
	 * 收藏试题
	 * 
	 * @param collect
	 *            是否收藏，true收藏，false取消收藏
	 */
	private void collectQuestion(final boolean collect) {
		// The reply callback reads this field rather than the parameter, so it reports the value
		// from the most recent call.
		this.collectFlag = collect;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		// When there is no unit, "-1" is sent as unitid.
		params.put("unitid", (currentUnit == null ? "-1"
				: currentUnit.getUnitid() + ""));
		params.put("courseid", App.getInstance().currentCourse.getCourseId() + "");
		// The question id comes from currentIndex, a question index, so the same line serves wrong
		// mode.
		params.put("qid", testPaper.getQuestionList().get(currentIndex)
				.getqId());
		params.put("state", collect ? "1" : "0");

		ApiRequest.request("https://api.question-bank.example/App/collect.ashx", params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(
									response);
							int errorCode = jsonObject.optInt("errcode");
							// Only errcode 0 changes stored state and shows a message; other
							// codes, bad JSON and network errors are only logged, and the checkbox
							// keeps its toggled state.
							if (errorCode == 0) {
								// Both the state update and the toast are posted through handler,
								// so they run on the thread that created the activity.
								handler.obtainMessage(4,
										collectFlag).sendToTarget();
								handler.obtainMessage(
										1000,
										(collectFlag ? "" : "取消") + "收藏试题成功")
										.sendToTarget();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();

					}
				});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1000:
				String text = String.valueOf(msg.obj);
				showMessage(text);
				break;
			case 4:
			// Message 4 stores the new state in the question at currentIndex and sets that object
			// back into App's paper, so later readers of the shared paper see it.
			boolean isCollected = (Boolean) msg.obj;
			testPaper.getQuestionList().get(currentIndex)
					.setCollectState(isCollected ? "1" : "0");
			App.getInstance().testPaper.getQuestionList()
					.set(currentIndex,
							testPaper.getQuestionList().get(currentIndex));
			break;
			case 10:
				objectiveFrame.setVisibility(View.VISIBLE);
				questionAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

			

			super.handleMessage(msg);
		}
	};
	private boolean collectFlag;
	/**
	 * Question index of the shown page: in wrong mode it is an entry of wrongIndexes, not a page
	 * position.
	 */
	private int currentIndex = 0;
	/**
	 * Page position the pager opens on in wrong mode.
	 */
	private int startIndex = 0;


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Sees every touch before the child views do, only to warn about swiping before the first
        // question; the event is always passed on, so the pager still scrolls.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN://捕获手指触摸按下动作
            // 获取手指按下的坐标
            downX = event.getRawX();
            downY = event.getRawY();
            System.out.println("ACTION_DOWN");
            break;
        case MotionEvent.ACTION_UP://捕获手指触摸离开动作
            // 获取手指离开的坐标
            upX = event.getRawX();
            upY = event.getRawY();
			// Only the first and last pages are examined, bounded by the paper's full question
			// count.
			int currentItem = viewPager.getCurrentItem();
			if (currentItem <= 0
					|| currentItem >= testPaper.getQuestionList().size()-1) {
				
	            System.out.println("x2=" + upX);
	            System.out.println("x1=" + downX);
	            System.out.println("after" + (upX - downX));
	            // A swipe counts only when horizontal travel beats this absolute vertical travel.
	            // Example: down at (100, 200) and up at (180, 220) gives 80 across against 20
	            // down, so page 0 shows "已经是第一题".
	            if (upY - downY > 0.0f) {
	                swipeDistance = (upY - downY);
	            } else {
	                swipeDistance = (downY - upY);
	            }
	         // 右滑动
	            if (currentItem==0) {
	                if ((upX - downX) > 0.0f) {
	                    if ((upX - downX) > swipeDistance) {
	                        showMessage("已经是第一题");
	                    }
	                }
	            } else if (currentItem==testPaper.getQuestionList().size()-1) {// 最后一题

	                // On the last page a leftward swipe is detected, but nothing is shown.
	                if ((upX - downX) < 0.0f) {
	                    if ((downX - upX) > swipeDistance) {
	                       // 最后一题不提示
	                    }
	                }
	            }
			}
            break;
         
        }
        return super.dispatchTouchEvent(event);
    }
    
 
    
}
