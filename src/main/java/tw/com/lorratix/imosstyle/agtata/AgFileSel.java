/*
 * Builds a file-picker dialog in code for one folder and one extension: a title bar, a name box, a
 * single-choice list of readable files whose names end with the extension, and OK, CANCEL and DEL
 * buttons. The constructor lays out the views, installs the listeners, lists the start folder
 * through refresh and only then creates the dialog, so showDialog works only after construction.
 * Picking a list row copies its name, minus the extension, into the name box. OK hands the box
 * text plus "." and the extension to the registered listener. current_path and mSel are shared by
 * the list, the DEL button and refresh.
 */
package tw.com.lorratix.imosstyle.agtata;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

public class AgFileSel {
	/**
	 * Receives a bare name, not a path: box text "scan01" with extension "csv" arrives as
	 * "scan01.csv".
	 */
	public interface FileSelectedListener {

		void fileSelected(String file);
	}

	private final Activity activity;

	private LinearLayout root;

	private TextView title_text;
	private TextView name_text;
	private EditText file_name;
	private ListView list;
	private Dialog dialog;
	/**
	 * Folder last passed to refresh, kept even when that folder does not exist; DEL and
	 * getChosenFile build their paths from it.
	 */
	private File current_path;

	private String title;
	/**
	 * Appended as given by OK and DEL, while the list filter uses the lower-cased copy in
	 * extension.
	 */
	private String fext;
	private String default_fname;

	/**
	 * Position of the file last picked from the list, or -1 for none; DEL acts only when it is 0
	 * or more.
	 */
	private int mSel;

	private FileSelectedListener fileListener;
	private static final String PARENT_DIR = "..";

	/**
	 * Lower-cased suffix matched by refresh; null lets every readable file through.
	 */
	private String extension = null;

	/**
	 * default_fname_in must not be null, because set_EditText_file_name calls contains on it.
	 */
	public AgFileSel(Activity activity, File path, String file_ext,
			String dlg_title, String default_fname_in, boolean editable) {
		this.activity = activity;

		title = dlg_title;
		default_fname = default_fname_in;

		Button btn_ok = new Button(activity);
		Button btn_cancel = new Button(activity);
		Button btn_del = new Button(activity);

		mSel = -1;
		fext = file_ext;

		LinearLayout.LayoutParams L_full_margin = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(L_full_margin);

		LinearLayout title_bar = new LinearLayout(activity);
		title_bar.setOrientation(LinearLayout.HORIZONTAL);
		title_bar.setLayoutParams(L_full_margin);
		root.addView(title_bar);

		title_text = new TextView(activity);
		title_text.setText(" " + title);
		title_text.setTextSize(24);
		title_bar.addView(title_text);
		title_bar.setBackgroundColor(Color.LTGRAY);

		LinearLayout name_bar = new LinearLayout(activity);
		name_bar.setOrientation(LinearLayout.HORIZONTAL);
		name_bar.setLayoutParams(L_full_margin);
		root.addView(name_bar);

		name_text = new TextView(activity);
		name_text.setText(" Name : ");
		name_bar.addView(name_text);

		LinearLayout.LayoutParams L_partial = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		file_name = new EditText(activity);
		file_name.setGravity(Gravity.LEFT);
		file_name.setLayoutParams(L_partial);
		file_name.setSingleLine();
		file_name.setImeOptions(EditorInfo.IME_ACTION_DONE);
		file_name.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		set_EditText_file_name(default_fname);
		// Puts the cursor after the prefilled name so typing appends to it.
		file_name.setSelection(file_name.getText().length());

		name_bar.addView(file_name);

		// A fixed 800-pixel height with weight 0 keeps the list from stretching with the weighted
		// rows.
		L_partial = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 800, 0);
		list = new ListView(activity);
		list.setLayoutParams(L_partial);
		root.addView(list);

		LinearLayout button_bar = new LinearLayout(activity);
		button_bar.setOrientation(LinearLayout.HORIZONTAL);
		button_bar.setGravity(Gravity.CENTER_HORIZONTAL);
		button_bar.setLayoutParams(L_full_margin);
		root.addView(button_bar);

		btn_ok.setText("OK");
		button_bar.addView(btn_ok);
		btn_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// An empty box still yields "." plus the extension, and the dialog closes whether
				// or not a listener is set.
				if (fileListener != null)
					fileListener.fileSelected(file_name.getText().toString()
							+ "." + fext);
				// dialog is assigned at the end of the constructor, so it is set before any button
				// can be pressed.
				dialog.dismiss();
			}
		});

		btn_cancel.setText("CANCEL");
		button_bar.addView(btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btn_del.setText("DEL");
		button_bar.addView(btn_del);
		btn_del.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (mSel >= 0) {
					String fstr = file_name.getText().toString();
					// The path comes from the name box, so a name edited after picking a row
					// deletes that name rather than the row.
					String path_file = current_path + "/" + fstr + "." + fext;
					File file = new File(path_file);
					file.delete();
					// The list is rebuilt before the selection and box are cleared, so the deleted
					// file drops out of view.
					refresh(current_path);
					mSel = -1;
					set_EditText_file_name("");
				}
			}
		});

		AlertDialog.Builder dialog_builder = new AlertDialog.Builder(activity);
		dialog_builder.setView(root);

		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int which,
					long id) {
				String fileChosen = (String) list.getItemAtPosition(which);

				File chosenFile = getChosenFile(fileChosen);
				// A folder opens in place and drops the selection; any other entry becomes the
				// checked row and fills the name box.
				if (chosenFile.isDirectory()) {
					refresh(chosenFile);
					mSel = -1;
				} else {
					mSel = which;
					list.setItemChecked(mSel, true);
					set_EditText_file_name((String) list
							.getItemAtPosition(mSel));
				}
			}
		});

		// Set before the first refresh so the first listing is already filtered; a later
		// setExtension call only takes effect at the next refresh.
		setExtension(file_ext);
		refresh(path);

		dialog = dialog_builder.create();
	}

	public void setExtension(String extension) {
		// "CSV" is stored as "csv", which matches "a.csv" and "B.Csv" because file names are
		// lower-cased too.
		this.extension = (extension == null) ? null : extension.toLowerCase();
	}

	public AgFileSel setFileListener(FileSelectedListener fileListener) {
		this.fileListener = fileListener;
		return this;
	}

	/**
	 * Cuts at the last dot: "scan.v2.csv" becomes "scan.v2", while "notes" stays as it is.
	 */
	private void set_EditText_file_name(String text) {
		String name = text;
		if (text.contains("."))
			name = text.substring(0, text.lastIndexOf('.'));
		file_name.setText(name);
	}

	public void showDialog() {
		dialog.show();
	}

	private void refresh(File path) {
		current_path = path;
		// For a missing folder the list keeps its previous rows.
		if (path.exists()) {
			File[] dirs = path.listFiles(new FileFilter() {
				public boolean accept(File file) {
					return (file.isDirectory() && file.canRead());
				}
			});
			// Keeps only readable non-folder entries, and when extension is set, only those whose
			// lower-cased name ends with it.
			File[] files = path.listFiles(new FileFilter() {
				public boolean accept(File file) {
					if (!file.isDirectory()) {
						if (!file.canRead())
							return false;
						else if (extension == null)
							return true;
						else
							return file.getName().toLowerCase()
									.endsWith(extension);
					} else {
						return false;
					}
				}
			});

			// listFiles gives null for a folder it cannot list, e.g. without storage permission
			if (files == null)
				files = new File[0];
			int i = 0;
			String[] fileList = new String[(files.length)];
			// Sorted as File objects, i.e. by path, before the names are taken.
			Arrays.sort(files);
			for (File file : files) {
				fileList[i++] = file.getName();
			}

			// A new adapter replaces the old one, so any checked row from the previous listing is
			// gone.
			list.setAdapter(new ArrayAdapter(activity,
					android.R.layout.simple_list_item_single_choice, fileList) {
				@Override
				public View getView(int pos, View view, ViewGroup parent) {
					// Forces one line per row so long names do not wrap.
					view = super.getView(pos, view, parent);
					((TextView) view).setSingleLine(true);
					return view;
				}
			});
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
	}

	/**
	 * ".." maps to the parent of current_path; any other name maps to a child of current_path.
	 */
	private File getChosenFile(String fileChosen) {
		if (fileChosen.equals(PARENT_DIR))
			return current_path.getParentFile();
		else
			return new File(current_path, fileChosen);
	}
}
