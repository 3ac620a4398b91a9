/*
 * Builds and runs themed dialogs for an AppCompatActivity: an advanced-settings panel, a DNS entry
 * dialog, a note dialog and a config-paste dialog, plus a config update check over HTTP. Each
 * dialog inflates a layout, styles it from SettingsStore (dialog theme, accent colour, text
 * appearances), and routes clicks to private handlers that write back to SettingsStore or the
 * shared preferences. A config, whether pasted or fetched, is decrypted through ConfigStore and
 * parsed as JSON. If its Version is newer than the stored one, it replaces the cached network and
 * server lists, resets the saved selections and shows the release notes. The view arrays are
 * filled only by showAdvanceSettings, so the handlers that read them rely on that dialog having
 * been built first.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import dwight.tunnel.vpn.ph.HarlieMain;
import dwight.tunnel.vpn.ph.HarliesApplication;
import dwight.tunnel.vpn.ph.R;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SettingsDialogs {
	private final SharedPreferences prefs;
	/**
	 * A single editor is reused for every write, and each write calls apply, so changes are
	 * committed asynchronously one put at a time.
	 */
	private final SharedPreferences.Editor prefsEditor;

	/**
	 * Kept as a field so a new note can replace one that is already showing, and so dismissNote
	 * can reach it from the OK button.
	 */
	private AlertDialog noteDialog = null;

	/**
	 * Kept as a field so reopening the panel first closes a copy that is still showing.
	 */
	private AlertDialog advanceDialog = null;
	private final SettingsStore settings;
	/**
	 * Both stores are opened by name, and a config import writes its list to each of them under
	 * the key "1".
	 */
	private final CacheStore serverStore;
	private final CacheStore networkStore;
	private final AppCompatActivity activity;
	/**
	 * Filled by showAdvanceSettings, where index 0 to 8 maps to check1 to check9; entries stay
	 * null until that dialog has been built.
	 */
	private final CheckBox[] checkBoxes = new CheckBox[10];
	/**
	 * Holds the clickable set rows, set1 to set11, in the order of the id array in
	 * showAdvanceSettings.
	 */
	private final View[] setViews = new View[13];
	/**
	 * The index of each button is the value saved under "threadRadioChecked", so it must stay
	 * within 0 to 3.
	 */
	private final RadioButton[] radioButtons = new RadioButton[4];
	/**
	 * Order: name, primary DNS, secondary DNS, custom DNS address, auth file tag, SSL timeout tag,
	 * config tag, tag, connection timeout.
	 */
	private final EditText[] editTexts = new EditText[9];
	private final TextInputLayout[] editLayouts = new TextInputLayout[9];

	public SettingsDialogs(AppCompatActivity mainActivity) {
		activity = mainActivity;
		prefs = HarliesApplication.getPreferences();
		prefsEditor = prefs.edit();
		settings = SettingsStore.getInstance(mainActivity);
		serverStore = new CacheStore(mainActivity, "mServerData");
		networkStore = new CacheStore(mainActivity, "mNetwrokData");
	}

	private void dismissNote(View view) {
		noteDialog.dismiss();
	}

	/**
	 * Tapping row set2 to set6 flips the matching checkbox unless the app is locked, then saves
	 * that checkbox's current state. When locked, the box keeps its state and that unchanged state
	 * is written again. Row set7 opens or closes the thread chooser. On opening, it selects the
	 * radio button whose index was saved, defaulting to 1. Other rows do nothing.
	 */
	private void onAdvanceSetClick(boolean isAppLocked, View threadLayout, View view) {
		switch (view.getId()) {
			case R.id.set2:
				if (!isAppLocked) {
					checkBoxes[1].setChecked(!checkBoxes[1].isChecked());
				}
				settings.setCheck2Enabled(checkBoxes[1].isChecked());
				break;
			case R.id.set3:
				if (!isAppLocked) {
					checkBoxes[2].setChecked(!checkBoxes[2].isChecked());
				}
				settings.setCheck3Enabled(checkBoxes[2].isChecked());
				break;
			case R.id.set4:
				if (!isAppLocked) {
					checkBoxes[3].setChecked(!checkBoxes[3].isChecked());
				}
				settings.setCheck4Enabled(checkBoxes[3].isChecked());
				break;
			case R.id.set5:
				if (!isAppLocked) {
					checkBoxes[4].setChecked(!checkBoxes[4].isChecked());
				}
				settings.setCheck5Enabled(checkBoxes[4].isChecked());
				break;
			case R.id.set6:
				if (!isAppLocked) {
					checkBoxes[5].setChecked(!checkBoxes[5].isChecked());
				}
				settings.setCheck6Enabled(checkBoxes[5].isChecked());
				break;
			case R.id.set7:
				if (threadLayout.getVisibility() == View.VISIBLE) {
					threadLayout.setVisibility(View.GONE);
				} else {
					// The saved index is used directly as an array index, which works because
					// onRadioClick only ever writes 0 to 3.
					radioButtons[prefs.getInt("threadRadioChecked", 1)].setChecked(true);
					threadLayout.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * A CheckBox has already toggled itself by the time its click listener runs, so isChecked
	 * returns the new state. Each box is saved to its own setting. check9 is the exception: it
	 * goes straight to the preferences under "_custom_slowdns", the key showAdvanceSettings reads
	 * it back from.
	 */
	private void onCheckClick(View view) {
		switch (view.getId()) {
			case R.id.check1:
				settings.setCheck1Enabled(checkBoxes[0].isChecked());
				break;

			case R.id.check2:
				settings.setCheck2Enabled(checkBoxes[1].isChecked());
				break;

			case R.id.check3:
				settings.setCheck3Enabled(checkBoxes[2].isChecked());
				break;

			case R.id.check4:
				settings.setCheck4Enabled(checkBoxes[3].isChecked());
				break;

			case R.id.check5:
				settings.setCheck5Enabled(checkBoxes[4].isChecked());
				break;

			case R.id.check6:
				settings.setCheck6Enabled(checkBoxes[5].isChecked());
				break;

			case R.id.check7:
				settings.setCheck7Enabled(checkBoxes[6].isChecked());
				break;

			case R.id.check8:
				settings.setCustomDnsEnabled(checkBoxes[7].isChecked());
				break;

			case R.id.check9:
				prefsEditor.putBoolean("_custom_slowdns", checkBoxes[8].isChecked()).apply();
				break;
			default:
				break;
		}
	}


	/**
	 * Maps the tapped radio button to a thread-size string and to its index. If the button is not
	 * checked after the click, it returns without saving. For example, tapping rbt3 stores "15th"
	 * as the max threads and saves position 2.
	 */
	private void onRadioClick(View view) {
		int position = 0;
		String[] threadSizes = {"2th", "8th", "15th", "25th"};

		switch (view.getId()) {
			case R.id.rbt1:
				if (radioButtons[0].isChecked()) {
					settings.setMaxThreads(threadSizes[0]);
				} else {
					return;
				}

				position = 0;
				break;

			case R.id.rbt2:
				if (radioButtons[1].isChecked()) {
					settings.setMaxThreads(threadSizes[1]);
				} else {
					return;
				}

				position = 1;
				break;

			case R.id.rbt3:
				if (radioButtons[2].isChecked()) {
					settings.setMaxThreads(threadSizes[2]);
				} else {
					return;
				}

				position = 2;
				break;

			case R.id.rbt4:
				if (radioButtons[3].isChecked()) {
					settings.setMaxThreads(threadSizes[3]);
				} else {
					return;
				}

				position = 3;
				break;

			default:
				return;
		}

		// Read back by the set7 branch of onAdvanceSetClick to reselect this button the next time
		// the chooser opens.
		prefsEditor.putInt("threadRadioChecked", position).apply();
	}

	/**
	 * Toggles the target between GONE and VISIBLE, and switches the icon so it matches the new
	 * state.
	 */
	private static void toggleVisibility(View targetView, ImageView imageView, View v) {
		if (targetView.getVisibility() == View.VISIBLE) {
			imageView.setImageResource(R.drawable.ic_hide_set);
			targetView.setVisibility(View.GONE);
		} else {
			imageView.setImageResource(R.drawable.ic_show_set);
			targetView.setVisibility(View.VISIBLE);
		}
	}

	private void dismissAdvance(View view) {
		advanceDialog.dismiss();
	}

	/**
	 * Close only dismisses the dialog. OK trims the pasted text, stops with an error dialog if it
	 * is empty, then decrypts it, parses it and imports it. The paste dialog stays open when the
	 * config is not newer or when parsing fails, so the user can edit the text and retry.
	 */
	private void onConfigDialogClick(TextInputEditText editText, AlertDialog clipDialog, View view) {
		switch (view.getId()) {
			case R.id.btn_close:
				clipDialog.dismiss();
				break;

			case R.id.btn_ok:
				String configStr = editText.getText().toString().trim();
				if (configStr.isEmpty()) {
					ProgressDialogs.showMessageDialog(R.drawable.ic_error, "Error!", "Config editext is empty!", activity);
					return;
				}

				// The pasted text is decrypted before parsing, so plain JSON goes through
				// ConfigStore.decrypt before JSONObject sees it.
				configStr  = ConfigStore.decrypt(configStr);

				try {
					JSONObject cObject = new JSONObject(configStr);
					// The stored version is a string, defaulting to "0", and is parsed as a
					// double. For example, with "1.2" stored, an incoming 1.5 is imported, while
					// 1.2 or 1.0 only shows the up-to-date note.
					if (cObject.getDouble("Version") <= Double.valueOf(prefs.getString("7t_CONFIG_VERSION", "0"))) {
						showNoteDialog(R.drawable.ic_config_added, "Your config is up to date", cObject.getString("ReleaseNotes"));
						return;
					}

					// HTTP networks are added first and SSL networks after, in one array. For
					// example, 2 HTTP and 3 SSL entries give 5 items, with the SSL ones at indexes
					// 2 to 4.
					JSONArray networksArray = new JSONArray();
					if (cObject.getJSONArray("HTTPNetworks").length() != 0) {
						for (int i = 0; i < cObject.getJSONArray("HTTPNetworks").length(); i++) {
							networksArray.put(cObject.getJSONArray("HTTPNetworks").getJSONObject(i));
						}
					}
					if (cObject.getJSONArray("SSLNetworks").length() != 0) {
						for (int i = 0; i < cObject.getJSONArray("SSLNetworks").length(); i++) {
							networksArray.put(cObject.getJSONArray("SSLNetworks").getJSONObject(i));
						}
					}
					// Both cached lists are replaced whole, and both saved positions are reset to
					// 0 so a previous selection does not point past the new lists.
					networkStore.save("1", networksArray.toString());
					serverStore.save("1", cObject.getJSONArray("Servers").toString());
					// Version is stored as a string, taken with getString, and is parsed again as
					// a double by the comparison on the next import.
					prefsEditor.putString("7t_CONFIG_VERSION", cObject.getString("Version")).apply();
					prefsEditor.putString("7t_RELEASE_NOTE_KEY", cObject.getString("ReleaseNotes")).apply();
					prefsEditor.putString("7_CONTACT_SUPPORT", cObject.getString("contactSupport")).apply();
					prefsEditor.putString("7t_SINGLE_CERT", cObject.getString("Ovpn_Cert")).apply();
					prefsEditor.putInt("7t_SERVER_POSITION", 0).apply();
					prefsEditor.putInt("7t_NETWORK_POSITION", 0).apply();
					// The settings store is notified first, then the paste dialog closes, then the
					// event "_CONFIG_RESULT_VIEW" is raised, and last the release notes are shown.
					settings.onConfigUpdated();
					clipDialog.dismiss();
					HarlieMain.handleEvent(activity, "_CONFIG_RESULT_VIEW");
					showNoteDialog(R.drawable.ic_info, "Release Note", cObject.getString("ReleaseNotes"));
				} catch (Exception e) {
					// A missing key, malformed JSON or an unparsable stored version all end here
					// and show the exception message.
					ProgressDialogs.showMessageDialog(R.drawable.ic_error, "Error!", e.getMessage(), activity);
				}
				break;
			default:
				break;
		}
	}

	private void onDnsDialogClick(EditText primaryInput, EditText secondaryInput, AlertDialog addDnsDialog, View v) {
		switch (v.getId()) {
			case R.id.btn_close:
				settings.setCustomDnsEnabled(false);
				break;
			case R.id.btn_ok:
				String pDNS = primaryInput.getText().toString().trim();
				String sDNS = secondaryInput.getText().toString().trim();
				settings.setDnsServers(pDNS + ":" + sDNS);
				settings.setCustomDnsEnabled(true);
				break;
			default:
				return;
		}
		addDnsDialog.dismiss();
	}

	/**
	 * Pre-fills both fields from getDnsServers, reading indexes 0 and 1, so that call must return
	 * at least two entries.
	 */
	public void showAddDnsDialog() {
		View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.add_dns, null);
		AlertDialog addDnsDialog = new AlertDialog.Builder(activity, settings.getDialogTheme()).create();
		String[] dnsItems = settings.getDnsServers();

		TextInputLayout primaryLy = dialogLayout.findViewById(R.id.PrimaryInputEd_ly);
		primaryLy.setBoxStrokeColor(settings.getAccentColor());
		primaryLy.setHintTextAppearance(settings.getTitleTextAppearance());
		TextInputLayout secondaryLy = dialogLayout.findViewById(R.id.SecondaryInputEd_ly);
		secondaryLy.setBoxStrokeColor(settings.getAccentColor());
		secondaryLy.setHintTextAppearance(settings.getTitleTextAppearance());
		EditText primaryInput = dialogLayout.findViewById(R.id.PrimaryInputEd);
		EditText secondaryInput = dialogLayout.findViewById(R.id.SecondaryInputEd);
		primaryInput.setTextColor(settings.getTextColor());
		secondaryInput.setTextColor(settings.getTextColor());
		ImageView newDnsDialogImageView = dialogLayout.findViewById(R.id.dns_iv);
		newDnsDialogImageView.setColorFilter(settings.getAccentColor(), PorterDuff.Mode.SRC_IN);
		TextView newDnsDialogTextView = dialogLayout.findViewById(R.id.dns_title);
		newDnsDialogTextView.setTextAppearance(settings.getTitleTextAppearance());

		CardView[] cardViews = new CardView[2];
		TextView[] textViews = new TextView[2];
		ImageView[] imageViews = new ImageView[2];
		int[] buttonIds = new int[]{R.id.btn_close, R.id.btn_ok};
		int[] imageIds = new int[]{R.id.closeImageView, R.id.okImageView};
		int[] textIds = new int[]{R.id.closeTextView, R.id.okTextView};

		// A dark app theme gives black button icons and a light theme gives white ones; the same
		// rule is used by every dialog here.
		int imgColor = prefs.getBoolean("isAppThemeDark", false) ? Color.BLACK : Color.WHITE;
		// Both buttons share one listener, which branches on the clicked view's id.
		for (int i = 0; i < buttonIds.length; i++) {
			cardViews[i] = dialogLayout.findViewById(buttonIds[i]);
			textViews[i] = dialogLayout.findViewById(textIds[i]);
			imageViews[i] = dialogLayout.findViewById(imageIds[i]);
			imageViews[i].setColorFilter(imgColor, PorterDuff.Mode.SRC_IN);
			textViews[i].setTextAppearance(settings.getButtonTextAppearance());
			cardViews[i].setVisibility(View.VISIBLE);
			cardViews[i].setCardBackgroundColor(settings.getAccentColor());
			cardViews[i].setOnClickListener(v -> onDnsDialogClick(primaryInput, secondaryInput, addDnsDialog, v));
		}

		textViews[0].setText("Cancel");
		textViews[1].setText("Save");
		primaryInput.setText(dnsItems[0]);
		secondaryInput.setText(dnsItems[1]);
		// The dialog cannot be cancelled, so only Cancel or Save closes it.
		addDnsDialog.setCancelable(false);
		addDnsDialog.setView(dialogLayout);
		addDnsDialog.show();
	}

	/**
	 * Closes any note still showing, then builds a fresh dialog into the same field, so at most
	 * one note is tracked at a time.
	 */
	public void showNoteDialog(int imageResource, String noteTitle, String noteMsg) {
		if (noteDialog != null && noteDialog.isShowing()) {
			noteDialog.dismiss();
		}
		View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.note, null);
		noteDialog = new AlertDialog.Builder(activity, settings.getDialogTheme()).create();
		int imgColor = prefs.getBoolean("isAppThemeDark", false) ? Color.BLACK : Color.WHITE;

		ImageView noteImageView = dialogLayout.findViewById(R.id.noteImage);
		noteImageView.setColorFilter(settings.getAccentColor(), PorterDuff.Mode.SRC_IN);
		noteImageView.setImageResource(imageResource);

		TextView noteTitleView = dialogLayout.findViewById(R.id.noteTv);
		noteTitleView.setTextAppearance(settings.getTitleTextAppearance());
		noteTitleView.setText(noteTitle);

		TextView noteMessageView = dialogLayout.findViewById(R.id.noteTextView1);
		noteMessageView.setTextColor(settings.getTextColor());
		noteMessageView.setText(noteMsg);

		CardView okButton = dialogLayout.findViewById(R.id.btn_ok);
		TextView okButtonTextView = dialogLayout.findViewById(R.id.okTextView);
		ImageView okButtonImageView = dialogLayout.findViewById(R.id.okImageView);
		okButtonImageView.setColorFilter(imgColor, PorterDuff.Mode.SRC_IN);
		okButtonTextView.setTextAppearance(settings.getButtonTextAppearance());
		// dismissNote closes whichever dialog the field holds when OK is clicked, which is the one
		// built here unless a newer note has replaced it.
		okButton.setOnClickListener(this::dismissNote);
		okButton.setVisibility(View.VISIBLE);
		okButton.setCardBackgroundColor(settings.getAccentColor());
		noteDialog.setCancelable(false);
		noteDialog.setView(dialogLayout);
		noteDialog.show();
	}

	/**
	 * Binds the layout's views into the field arrays, installs the listeners, fills in the stored
	 * values, then shows the panel. Any exception during the build, such as a view id missing from
	 * the layout, is caught and shown as an error dialog.
	 */
	public void showAdvanceSettings() {
		try {
			if (advanceDialog != null && advanceDialog.isShowing()) {
				advanceDialog.dismiss();
			}
			View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.advance_settings, null);
			advanceDialog = new AlertDialog.Builder(activity, settings.getDialogTheme()).create();
			View threadLayout = dialogLayout.findViewById(R.id.mx_thread_lay);
			View advanceSettingsLinearLayout = dialogLayout.findViewById(R.id.advancesettingsLinearLayout);
			int[] setIds = {R.id.set1, R.id.set2, R.id.set3,
					R.id.set4, R.id.set5, R.id.set6,
					R.id.set7, R.id.set8, R.id.set9,
					R.id.set10, R.id.set11};
			// Nine ids fill checkBoxes 0 to 8, in the same order that onCheckClick and
			// onAdvanceSetClick index them.
			int[] checkIds = {R.id.check1, R.id.check2, R.id.check3,
					R.id.check4, R.id.check5, R.id.check6,
					R.id.check7, R.id.check8, R.id.check9};
			int[] radioButtonIds = {R.id.rbt1, R.id.rbt2, R.id.rbt3, R.id.rbt4};
			int[] editLayoutIds = {R.id.ed_ly0, R.id.ed_ly1, R.id.ed_ly2, R.id.ed_ly3,
					R.id.ed_ly4, R.id.ed_ly5, R.id.ed_ly6,
					R.id.ed_ly7, R.id.ed_ly8
			};
			int[] editTextIds = {R.id.set_ed1, R.id.set_ed2, R.id.set_ed3,
					R.id.set_ed4, R.id.set_ed5, R.id.set_ed6,
					R.id.set_ed7, R.id.set_ed8, R.id.con_time_ed
			};

			// The lock flag is read once per build. It disables the text fields, checkboxes and
			// radio buttons, but the set rows stay clickable.
			boolean isAppLocked = AppFlags.isAppLocked();
			dialogLayout.findViewById(R.id.setAdvanceTitle)
					.setBackgroundColor(settings.getAccentColor());
			TextView advanceTv = dialogLayout.findViewById(R.id.advancesettingsTextView1);
			advanceTv.setTextColor(settings.getAccentColor());
			int imgColor = prefs.getBoolean("isAppThemeDark", false) ? Color.BLACK : Color.WHITE;

			for (int editIndex = 0; editIndex < editTexts.length; editIndex++) {
				editTexts[editIndex] = dialogLayout.findViewById(editTextIds[editIndex]);
				editTexts[editIndex].setEnabled(!isAppLocked);
				editTexts[editIndex].setTextColor(settings.getTextColor());
				editTexts[editIndex].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f);
			}
			for (int layoutIndex = 0; layoutIndex < editLayoutIds.length; layoutIndex++) {
				editLayouts[layoutIndex] = dialogLayout.findViewById(editLayoutIds[layoutIndex]);
				editLayouts[layoutIndex].setBoxStrokeColor(settings.getAccentColor());
				// Uses a fixed hint style, not the settings-driven title appearance that the other
				// dialogs use.
				editLayouts[layoutIndex].setHintTextAppearance(R.style.TextViewTheme_dark);
			}

			// These watchers are registered before the initial setText calls further down, so
			// filling the fields fires them too and writes the shown values back into settings.
			editTexts[0].addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable editable) {
				}

				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
					String name = editTexts[0].getText().toString().trim();
					settings.setName(name);
				}
			});

			// Both DNS watchers rebuild the pair from both fields, so editing either one keeps the
			// other half. During the initial fill, field 1 is set while field 2 is still empty,
			// briefly storing "p:", and setting field 2 then stores "p:s".
			editTexts[1].addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String pDNS = editTexts[1].getText().toString().trim();
					String sDNS = editTexts[2].getText().toString().trim();
					settings.setDnsServers(pDNS + ":" + sDNS);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			editTexts[2].addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String pDNS = editTexts[1].getText().toString().trim();
					String sDNS = editTexts[2].getText().toString().trim();
					settings.setDnsServers(pDNS + ":" + sDNS);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			editTexts[3].addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String customDNS = editTexts[3].getText().toString().trim();
					settings.setCustomDnsAddress(ConfigStore.encrypt(customDNS));
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			editTexts[4].addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String authFileTag = editTexts[4].getText().toString().trim();
					settings.setAuthFileTag(authFileTag);
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			editTexts[5].addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String sslTimeOutTag = editTexts[5].getText().toString().trim();
					settings.setSslTimeoutTag(sslTimeOutTag);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			editTexts[6].addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String configTag = editTexts[6].getText().toString().trim();
					settings.setConfigTag(configTag);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			editTexts[7].addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String tag = editTexts[7].getText().toString().trim();
					settings.setTag(tag);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			editTexts[8].addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				// The field is shown as "N/seconds", and only the part before the first "/" is
				// parsed. For example, "30/seconds" gives 30, while an empty field or "abc" throws
				// and falls back to 5.
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String time = editTexts[8].getText().toString().trim();
					try {
						String[] args = time.split("/");
						settings.setConnectionTimeout(Integer.parseInt(args[0]));
					} catch (Exception e) {
						settings.setConnectionTimeout(5);
					}
				}

				public void afterTextChanged(Editable s) {
				}
			});
			// -----------set onclick
			for (int buttonIndex = 0; buttonIndex < setIds.length; buttonIndex++) {
				// Each row's listener captures the lock flag and the thread layout used by
				// onAdvanceSetClick.
				setViews[buttonIndex] = dialogLayout.findViewById(setIds[buttonIndex]);
				setViews[buttonIndex].setOnClickListener(view -> onAdvanceSetClick(isAppLocked, threadLayout, view));
			}

			for (int checkIndex = 0; checkIndex < checkIds.length; checkIndex++) {
				checkBoxes[checkIndex] = dialogLayout.findViewById(checkIds[checkIndex]);
				// Clicks on the box itself go here, while clicks on its surrounding row go through
				// onAdvanceSetClick.
				checkBoxes[checkIndex].setOnClickListener(this::onCheckClick);
				checkBoxes[checkIndex].setEnabled(!isAppLocked);
			}

			for (int i = 0; i < radioButtons.length; i++) {
				radioButtons[i] = dialogLayout.findViewById(radioButtonIds[i]);
				radioButtons[i].setOnClickListener(this::onRadioClick);
				radioButtons[i].setEnabled(!isAppLocked);
			}
			String[] dnsItems = settings.getDnsServers();
			editTexts[0].setText(settings.getName());
			editTexts[1].setText(dnsItems[0]);
			editTexts[2].setText(dnsItems[1]);
			editTexts[3].setText(settings.getString("7t_CUSTOM_DNS_ADDRESS_KEY").isEmpty() ? "10.0.0.1" : ConfigStore.decrypt(settings.getString("7t_CUSTOM_DNS_ADDRESS_KEY")));
			editTexts[4].setText(settings.getAuthFileTag());
			editTexts[5].setText(String.valueOf(settings.getSslTimeoutTag()));
			editTexts[6].setText(settings.getConfigTag());
			editTexts[7].setText(settings.getTag());
			editTexts[8].setText(settings.getConnectionTimeout() + "/seconds");
			checkBoxes[0].setChecked(settings.isCheck1Enabled());
			checkBoxes[1].setChecked(settings.isCheck2Enabled());
			checkBoxes[2].setChecked(settings.isCheck3Enabled());
			checkBoxes[3].setChecked(settings.isCheck4Enabled());
			checkBoxes[4].setChecked(settings.isCheck5Enabled());
			checkBoxes[5].setChecked(settings.isCheck6Enabled());
			checkBoxes[6].setChecked(settings.isCheck7Enabled());
			checkBoxes[7].setChecked(settings.isCustomDnsEnabled());
			checkBoxes[8].setChecked(prefs.getBoolean("_custom_slowdns", false));

			ImageView showAdvanceIv = dialogLayout.findViewById(R.id.showAdvanceIv);
			showAdvanceIv.setColorFilter(settings.getAccentColor(), PorterDuff.Mode.SRC_IN);
			// The header toggles the extra settings section and swaps its icon.
			dialogLayout.findViewById(R.id.showAdvance).setOnClickListener(view -> toggleVisibility(advanceSettingsLinearLayout, showAdvanceIv, view));

			CardView closeButton = dialogLayout.findViewById(R.id.btn_close);
			TextView closeButtonTextView = dialogLayout.findViewById(R.id.closeTextView);
			ImageView closeButtonImageView = dialogLayout.findViewById(R.id.closeImageView);
			closeButton.setVisibility(View.VISIBLE);
			closeButton.setCardBackgroundColor(settings.getAccentColor());
			closeButtonImageView.setColorFilter(imgColor, PorterDuff.Mode.SRC_IN);
			closeButtonTextView.setTextAppearance(settings.getButtonTextAppearance());
			closeButton.setOnClickListener(this::dismissAdvance);
			advanceDialog.setView(dialogLayout);
			// The dialog cannot be cancelled, so only the close button dismisses it.
			advanceDialog.setCancelable(false);
			advanceDialog.show();
		} catch (Exception e) {
			ProgressDialogs.showMessageDialog(R.drawable.ic_error, "Error!", e.getMessage(), activity);
		}
	}

	/**
	 * Shows a progress dialog and requests the config from an address decoded with
	 * ConfigStore.decrypt. A response is decrypted and imported by the same version check and
	 * import steps as the paste path, but there is no paste dialog to close. An error hides the
	 * progress dialog and shows the error text.
	 */
	public void checkConfigUpdate() {
		// The instance is not kept; only the static progress calls that follow use it.
		new ProgressDialogs(activity);
		ProgressDialogs.showProgress("Checking Please Wait...");
		new HttpRequest(activity, ConfigStore.decrypt("JjVhWDxxt964F+FYt+08eHyzpHgM8qGfJTA/90Sx5lgKjjfAr1eenWNOE/cqhByQ5i+bkO+XSOaaSvLPuBUkqYne91Rd8BFuwyBNAW8VKHXkV4F0JZP19wlbkNilWf4hJp6/UnmXA8+/ultVgkcDoVzy2YxnWzwj5BHQr86WSjs9Gv06UM+z8qKWWpB07ugiAyhUdiddlKbFUJ16TKjTUVayrQzZzOSOzT3EEhdmS5rwU99RYz/CktkDGzjW1iNb5JxRmrjmbjxKGm1cJV/GvdSEpKOHproWv2ejrw=="), new HttpRequest.ResponseCallback() {
			@Override
			public void onResponse(String response) {
				// The progress dialog is closed before decrypting, so the note or error dialog
				// that follows appears on its own.
				ProgressDialogs.dismissProgress();
				response = ConfigStore.decrypt(response);
				try {
					JSONObject cObject = new JSONObject(response);
					// Same rule as the paste path: a stored "0" lets any positive Version through,
					// and an equal or older Version only shows the notes.
					if (cObject.getDouble("Version") <= Double.valueOf(prefs.getString("7t_CONFIG_VERSION", "0"))) {
						showNoteDialog(R.drawable.ic_config_added, "Your config is up to date", cObject.getString("ReleaseNotes"));
						return;
					}
					JSONArray networksArray = new JSONArray();
					if (cObject.getJSONArray("HTTPNetworks").length() != 0) {
						for (int i = 0; i < cObject.getJSONArray("HTTPNetworks").length(); i++) {
							networksArray.put(cObject.getJSONArray("HTTPNetworks").getJSONObject(i));
						}
					}
					if (cObject.getJSONArray("SSLNetworks").length() != 0) {
						for (int i = 0; i < cObject.getJSONArray("SSLNetworks").length(); i++) {
							networksArray.put(cObject.getJSONArray("SSLNetworks").getJSONObject(i));
						}
					}
					networkStore.save("1", networksArray.toString());
					serverStore.save("1", cObject.getJSONArray("Servers").toString());
					// Version is stored as a string, and the saved positions are reset to 0 below,
					// as on the paste path.
					prefsEditor.putString("7t_CONFIG_VERSION", cObject.getString("Version")).apply();
					prefsEditor.putString("7t_RELEASE_NOTE_KEY", cObject.getString("ReleaseNotes")).apply();
					prefsEditor.putString("7_CONTACT_SUPPORT", cObject.getString("contactSupport")).apply();
					prefsEditor.putString("7t_SINGLE_CERT", cObject.getString("Ovpn_Cert")).apply();
					prefsEditor.putInt("7t_SERVER_POSITION", 0).apply();
					prefsEditor.putInt("7t_NETWORK_POSITION", 0).apply();
					settings.onConfigUpdated();
					HarlieMain.handleEvent(activity, "_CONFIG_RESULT_VIEW");
					showNoteDialog(R.drawable.ic_info, "Release Note", cObject.getString("ReleaseNotes"));
				} catch (Exception e) {
					ProgressDialogs.showMessageDialog(R.drawable.ic_error, "Error!", e.getMessage(), activity);
				}
			}

			@Override
			public void onError(String error) {
				ProgressDialogs.dismissProgress();
				ProgressDialogs.showMessageDialog(R.drawable.ic_error, "Error!", error, activity);
			}
		}).execute();
	}

	/**
	 * Builds the paste dialog and routes both buttons to onConfigDialogClick, which receives the
	 * input field and this dialog.
	 */
	public void showClipDialog() {
		CardView[] cardViews = new CardView[2];
		TextView[] textViews = new TextView[2];
		ImageView[] imageViews = new ImageView[2];
		View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.clip_dialog, null);
		AlertDialog clipDialog = new AlertDialog.Builder(activity, settings.getDialogTheme()).create();

		int imgColor = prefs.getBoolean("isAppThemeDark", false) ? Color.BLACK : Color.WHITE;
		ImageView dialogImageView = dialogLayout.findViewById(R.id.clipdialogImageView);
		dialogImageView.setColorFilter(settings.getAccentColor(),
				PorterDuff.Mode.SRC_IN);
		dialogImageView.setImageResource(R.drawable.ic_clip_config);

		TextView dialogTextView = dialogLayout.findViewById(R.id.clipdialogTextView);
		dialogTextView.setTextAppearance(settings.getTitleTextAppearance());
		dialogTextView.setText("Config clipbord");
		TextInputLayout inputLayout = dialogLayout.findViewById(R.id.clipdialogTextInputLayout);
		inputLayout.setBoxStrokeColor(settings.getAccentColor());
		inputLayout.setHintTextAppearance(settings.getTitleTextAppearance());
		TextInputEditText inputEditText = dialogLayout.findViewById(R.id.clipdialogTextInputEditText);
		inputEditText.setTextColor(settings.getTextColor());
		inputEditText.setHint("put ur config file txt");

		int[] buttonIds = new int[]{R.id.btn_close, R.id.btn_ok};
		int[] imageIds = new int[]{R.id.closeImageView, R.id.okImageView};
		int[] textIds = new int[]{R.id.closeTextView, R.id.okTextView};

		for (int i = 0; i < buttonIds.length; i++) {
			cardViews[i] = dialogLayout.findViewById(buttonIds[i]);
			textViews[i] = dialogLayout.findViewById(textIds[i]);
			imageViews[i] = dialogLayout.findViewById(imageIds[i]);
			imageViews[i].setColorFilter(imgColor, PorterDuff.Mode.SRC_IN);
			textViews[i].setTextAppearance(settings.getButtonTextAppearance());
			cardViews[i].setVisibility(View.VISIBLE);
			cardViews[i].setCardBackgroundColor(settings.getAccentColor());
			// The dialog is a local variable captured by the lambda, so only onConfigDialogClick
			// can close it, and it does so only on Close or after a successful import.
			cardViews[i].setOnClickListener(v -> onConfigDialogClick(inputEditText, clipDialog, v));
		}
		clipDialog.setView(dialogLayout);
		// The dialog cannot be cancelled, so it stays open through error and up-to-date messages
		// until Close or a successful import.
		clipDialog.setCancelable(false);
		clipDialog.show();
	}
}
