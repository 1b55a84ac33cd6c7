/*
 * Runs the action for the tapped row of Word's menu, chosen by the row's "id". The actions are
 * study or test mode, the book chooser, the dictionary, sharing to the microblog, the card form or
 * a web page. An id matching none of these does nothing.
 */
package support;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.talmevan.wordstudy.ChooseDBView;
import com.talmevan.wordstudy.DictView;
import com.talmevan.wordstudy.OAuthActivity;
import com.talmevan.wordstudy.R;
import com.talmevan.wordstudy.Word;

public class MenuItemClickListener implements AdapterView.OnItemClickListener {
	private Word word;

	public MenuItemClickListener(Word word) {
		this.word = word;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String itemId = (String) word.menuItems.get(position).get("id");
		if (itemId.equals("study")) {
			word.startStudy();
		} else if (itemId.equals("test")) {
			// StudyView reads lastlearnmode in its onCreate, after this handler returns
			word.startStudy();
			PreferenceManager.getDefaultSharedPreferences(word).edit().putBoolean("lastlearnmode", false).commit();
		} else if (itemId.equals("choosedb")) {
			// Request code 3 differs from the 1 used for StudyView and the 12 used for the TTS
			// check, so Word's onActivityResult can tell them apart.
			word.startActivityForResult(new Intent(word, ChooseDBView.class), 3);
		} else if (itemId.equals("dict")) {
			word.startActivity(new Intent(word, DictView.class));
		} else if (itemId.equals("buyapp")) {
			showCardDialog();
		} else if (itemId.equals("spread")) {
			WeiboTimelineHelper h = new WeiboTimelineHelper(word);
			// With a saved account, the sharing screen opens with the extra from=word; with none,
			// OAuthManager starts sign-in instead.
			if (h.getAccountCount() > 0) {
				Intent intent = new Intent(word, OAuthActivity.class);
				intent.putExtra("from", "word");
				word.startActivity(intent);
			} else {
				OAuthManager.getManager().login(word);
			}
		} else if (itemId.equals("more")) {
			openUrl(R.string.str_more_url);
		} else if (itemId.equals("questest")) {
			openUrl(R.string.str_questest_url);
		}
	}

	private void openUrl(int resId) {
		word.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(word.getString(resId))));
	}

	/**
	 * Inflates the card form once; the OK handler reads its fields at click time, so it sees what
	 * was typed.
	 */
	private void showCardDialog() {
		final View card = View.inflate(word, R.layout.main_card, null);
		new AlertDialog.Builder(word).setIcon(word.getResources().getDrawable(R.drawable.icon)).setTitle(word.getString(R.string.str_buyapp_cardtitle)).setView(card).setPositiveButton(word.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String cardNo = text(card, R.id.main_card_no);
				// Only the card number is checked; password, name and email go through trimmed
				// even when empty.
				if (cardNo.length() == 0) {
					new AlertDialog.Builder(word).setTitle(word.getString(R.string.str_buyapp_cardtitle)).setMessage(word.getString(R.string.main_card_empty)).setPositiveButton(word.getString(R.string.str_ok), null).show();
				} else {
					word.registerCard(1, cardNo, text(card, R.id.main_card_password), text(card, R.id.main_card_name), text(card, R.id.main_card_email));
				}
			}
		}).setNegativeButton(word.getString(R.string.str_cancel), null).show();
	}

	/**
	 * Returns the field's text with surrounding spaces removed, so a card number of only spaces
	 * counts as empty.
	 */
	private static String text(View card, int id) {
		return ((EditText) card.findViewById(id)).getText().toString().trim();
	}
}
