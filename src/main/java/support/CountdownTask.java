package support;

import com.talmevan.wordstudy.StudyView;

import java.util.TimerTask;

/** The one-second countdown tick, run on the main thread; stops once the screen is closed or replaced. */
public class CountdownTask extends TimerTask {
	private StudyView view;

	public CountdownTask(StudyView view) {
		this.view = view;
	}

	@Override
	public void run() {
		if (view.isFinishing() || view.study.activity != view) {
			cancel();
			return;
		}
		StudyView.getHandler(view).post(new Runnable() {
			public void run() {
				StudyView.tickCountdown(view);
			}
		});
	}
}
