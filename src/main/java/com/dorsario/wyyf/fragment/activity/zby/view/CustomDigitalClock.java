/*
 * Counts down to an end time by reposting one Runnable on a Handler every second. Each tick
 * computes the remaining milliseconds and shows them as hours, minutes and seconds. It fires
 * remainFiveMinutes once per end time, and fires timeEnd when time is up, then stops rescheduling.
 * setEndTime resets the once-flag and restarts the loop.
 */
package com.dorsario.wyyf.fragment.activity.zby.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时,每秒显示一次到结束时间的剩余时间(时:分:秒)
 */
public class CustomDigitalClock extends TextView {
	private static final long FIVE_MINUTES = 5 * 60 * 1000;
	private long endTime;
	private boolean fiveMinutesNotified;
	private ClockListener clockListener;
	/**
	 * Bound to the constructing thread's looper, so ticks and setText run on that thread.
	 */
	private Handler handler = new Handler();

	public interface ClockListener {
		void timeEnd();

		void remainFiveMinutes();
	}

	private Runnable ticker = new Runnable() {
		@Override
		public void run() {
			long remain = endTime - System.currentTimeMillis();
			if (remain <= 0) {
				setText("00:00:00");
				if (clockListener != null) {
					clockListener.timeEnd();
				}
				return;
			}
			if (remain <= FIVE_MINUTES && !fiveMinutesNotified) {
				fiveMinutesNotified = true;
				if (clockListener != null) {
					clockListener.remainFiveMinutes();
				}
			}
			long s = remain / 1000;
			// E.g. 3,725,000 ms gives s = 3725, shown as 01:02:05; hours are not wrapped, so 100
			// hours or more take three digits.
			setText(String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
			handler.postDelayed(this, 1000);
		}
	};

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置结束时间(毫秒)并重新开始倒计时;第一次刷新在下一轮消息里,调用方可随后设置监听 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
		fiveMinutesNotified = false;
		// Removing first keeps a single loop alive; otherwise two chains would each repost and the
		// text would update twice a second.
		handler.removeCallbacks(ticker);
		handler.post(ticker);
	}

	public void setClockListener(ClockListener clockListener) {
		this.clockListener = clockListener;
	}
}
