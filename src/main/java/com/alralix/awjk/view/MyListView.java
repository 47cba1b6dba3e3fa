/*
 * ListView subclass that drives its header row with a four-state machine. DONE hides the header
 * with a top padding of minus its height. The two pull states reveal it as the finger moves and
 * switch the tip and arrow, and REFRESHING shows it whole with a spinner. onTouchEvent feeds the
 * state machine, then always passes the event to ListView so normal scrolling keeps working. While
 * refreshing, touches don't change the header.
 */
package com.alralix.awjk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alralix.awjk.activity.R;

/**
 * A ListView whose position 0 is always a pull-to-refresh header. With a listener set, pulling the
 * list down at its top far enough and letting go shows "refreshing" and calls onRefresh, until
 * onRefreshComplete hides the header again.
 */
public class MyListView extends ListView {
	/** 手指移动距离与头部露出高度的比例 */
	private static final int RATIO = 3;
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private int headContentHeight;

	private int state = DONE;
	/** 本次手势是否从列表顶部开始记录 */
	private boolean isRecored = false;
	private float startY;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.listview_head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		// Measured without constraints before layout, to learn the natural height that the padding
		// works with.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		changeHeaderView();
		// Not selectable. Added in the constructor so it comes before any adapter.
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新结束，收起头部；没有刷新时无影响
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener, or while refreshing, the header is left alone.
		if (refreshListener != null && state != REFRESHING) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				recordStart(event);
				break;
			case MotionEvent.ACTION_MOVE:
				// Also recorded on MOVE, so a drag that scrolls the list up to its top starts
				// counting from there.
				recordStart(event);
				pull(event);
				break;
			case MotionEvent.ACTION_UP:
				// The position when the finger lifts decides: far enough starts the refresh,
				// otherwise the header hides again.
				pull(event);
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderView();
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderView();
				}
				isRecored = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				if (state != DONE) {
					state = DONE;
					changeHeaderView();
				}
				isRecored = false;
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void recordStart(MotionEvent event) {
		// Only a gesture seen while the first row (the header) is visible counts. startY is then
		// kept for the whole gesture.
		if (!isRecored && getFirstVisiblePosition() == 0) {
			isRecored = true;
			startY = event.getY();
		}
	}

	/**
	 * 按下拉距离露出头部，并切换"下拉刷新"/"松开刷新"
	 */
	private void pull(MotionEvent event) {
		if (!isRecored) {
			return;
		}
		// With a 60 px header, 150 px of finger travel gives shown 50: PULL_TO_REFRESH with top
		// padding -10. 200 px gives shown 66: RELEASE_TO_REFRESH with padding 6.
		int shown = (int) ((event.getY() - startY) / RATIO);
		// Pushing back above the starting point hides the header.
		if (shown <= 0) {
			if (state != DONE) {
				state = DONE;
				changeHeaderView();
			}
			return;
		}
		state = shown >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
		changeHeaderView();
		headView.setPadding(0, shown - headContentHeight, 0, 0);
		// Keeps the header at the top while its padding grows.
		setSelection(0);
	}

	private void changeHeaderView() {
		switch (state) {
		case PULL_TO_REFRESH:
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.setImageResource(state == RELEASE_TO_REFRESH
					? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
			tipsTextView.setText(state == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
			break;
		case REFRESHING:
			// Padding 0 shows the whole header while the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
			break;
		default:
			// A top padding of minus the header height hides the header.
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}
}
