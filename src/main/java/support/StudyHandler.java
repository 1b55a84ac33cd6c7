package support;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talmevan.wordstudy.StudyView;

/** Redraws the study screen on the main thread: message 1 is StudyCallback.refreshView. */
public class StudyHandler extends Handler {
	private StudyView view;

	public StudyHandler(StudyView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1)
			view.refreshStats();
	}
}
