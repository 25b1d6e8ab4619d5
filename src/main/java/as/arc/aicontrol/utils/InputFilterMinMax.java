package as.arc.aicontrol.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

import as.arc.nasmaster.R;

/**
 * Lets a field hold only a whole number from min to max (or nothing). Typing past max puts max in
 * the field and says so, the way the quota screen does when the unit changes.
 */
public class InputFilterMinMax implements InputFilter {
	private Context context;
	private int min;
	private long max;
	private EditText editText;

	public InputFilterMinMax(Context context, int min, long max, EditText editText) {
		this.context = context;
		this.min = min;
		this.max = max;
		this.editText = editText;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		if (result.length() == 0) {
			return null;
		}
		if (!result.matches("[0-9]+")) {
			return "";
		}
		// more digits than a long holds is past max too
		long value = result.length() > 18 ? Long.MAX_VALUE : Long.parseLong(result);
		if (value > max) {
			editText.post(new Runnable() {
				@Override
				public void run() {
					editText.setText(String.valueOf(max));
					editText.setSelection(editText.getText().length());
					Toast.makeText(context, context.getString(R.string.QUOTA_MAX_MSG, max), Toast.LENGTH_LONG).show();
				}
			});
			return "";
		}
		return value < min ? "" : null;
	}
}
