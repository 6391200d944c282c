package com.dalnorel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新容器。
 * 第一个子视图（来自布局）是可滚动的内容，如ScrollView或ListView；容器在它上面加一个隐藏的提示头。
 * 内容在顶部时向下拉，提示头随之露出；拉过提示头的高度后松手即进入刷新状态并通知RefreshListener，
 * 数据加载完后由调用方调用finishRefresh()收起提示头。
 */
public class NLPullRefreshView extends LinearLayout {

	private static final int STATE_NORMAL = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private RefreshListener mRefreshListener;
	private LinearLayout mHeaderView;
	private TextView mStateText;
	private TextView mTimeText;
	private int mHeaderHeight;
	private int mTouchSlop;
	private int mState = STATE_NORMAL;
	private float mDownY;

	public NLPullRefreshView(Context context) {
		super(context);
		init(context);
	}

	public NLPullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);

		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(VERTICAL);
		mHeaderView.setGravity(Gravity.CENTER);

		mStateText = new TextView(context);
		mStateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mStateText.setTextColor(0xFF757575);
		mStateText.setText("下拉刷新");
		mHeaderView.addView(mStateText);

		mTimeText = new TextView(context);
		mTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mTimeText.setTextColor(0xFF9E9E9E);
		mTimeText.setVisibility(View.GONE);
		mHeaderView.addView(mTimeText);

		// The header sits above the content, pulled up out of sight by a negative top margin.
		// Added here, before the layout's children, so it is always child 0.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		params.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, params);
	}

	/**
	 * Only one listener is kept; setting another replaces it.
	 */
	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * Ends a refresh: hides the header and notes the time of this update in it.
	 */
	public void finishRefresh() {
		mState = STATE_NORMAL;
		mStateText.setText("下拉刷新");
		mTimeText.setText("更新于：" + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
		mTimeText.setVisibility(View.VISIBLE);
		setHeaderTopMargin(-mHeaderHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Take over the gesture only for a downward pull while the content is at its top.
			if (ev.getY() - mDownY > mTouchSlop && isContentAtTop()) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the touch, e.g. on empty content.
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The header follows half the finger's travel.
			float distance = (ev.getY() - mDownY) / 2;
			if (distance < 0) {
				distance = 0;
			}
			setHeaderTopMargin((int) distance - mHeaderHeight);
			if (distance >= mHeaderHeight) {
				mState = STATE_RELEASE;
				mStateText.setText("松开刷新");
			} else {
				mState = STATE_PULL;
				mStateText.setText("下拉刷新");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mState == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				startRefresh();
			} else {
				mState = STATE_NORMAL;
				mStateText.setText("下拉刷新");
				setHeaderTopMargin(-mHeaderHeight);
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * Shows the whole header with "正在刷新..." and tells the listener; it stays so until
	 * finishRefresh().
	 */
	private void startRefresh() {
		mState = STATE_REFRESHING;
		mStateText.setText("正在刷新...");
		setHeaderTopMargin(0);
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh(this);
		}
	}

	/**
	 * True when the content (the first child after the header) cannot scroll further up, or when
	 * there is no content.
	 */
	private boolean isContentAtTop() {
		if (getChildCount() < 2) {
			return true;
		}
		return !getChildAt(1).canScrollVertically(-1);
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	/**
	 * Told when the user pulls past the header and lets go. The caller reloads and then calls
	 * finishRefresh().
	 */
	public interface RefreshListener {
		public void onRefresh(NLPullRefreshView view);
	}
}
