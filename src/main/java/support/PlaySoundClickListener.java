package support;

import android.view.View;

import com.talmevan.wordstudy.DictView;

/**
 * DictView's sound button: plays the current word from the voice library (voice/<word>.wav)
 * when it is there; otherwise Study.PlaySound has DictView speak it.
 */
public class PlaySoundClickListener implements View.OnClickListener {
	private DictView view;

	public PlaySoundClickListener(DictView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.study.StopSound();
		view.stats.PlaySound(view.currentWord);
		view.study.PlaySound();
	}
}
