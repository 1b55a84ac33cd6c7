/*
 * Turns a tap on a row into speech: the row position indexes view.samples, and that map's "sample"
 * value goes to StudyView's engine.
 */
package support;

import android.view.View;
import android.widget.AdapterView;

import com.talmevan.wordstudy.StudyView;

/** A tap on a sample row speaks the sample sentence. */
public class SampleItemClickListener implements AdapterView.OnItemClickListener {
	private StudyView view;

	public SampleItemClickListener(StudyView view) {
		this.view = view;
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		TtsEngine tts = StudyView.getTts(view);
		// With no engine available, the tap does nothing.
		if (tts != null)
			tts.speak(String.valueOf(view.samples.get(position).get("sample")));
	}
}
