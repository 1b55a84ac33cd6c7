package support;

import android.view.View;

import com.talmevan.wordstudy.DictView;

/**
 * DictView's change button: opens the menu that changes, refreshes or describes the dictionary.
 */
public class ChangeDictClickListener implements View.OnClickListener {
	private DictView view;

	public ChangeDictClickListener(DictView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		DictView.openMenuFor(view);
	}
}
