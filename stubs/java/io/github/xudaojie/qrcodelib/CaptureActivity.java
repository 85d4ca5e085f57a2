package io.github.xudaojie.qrcodelib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the xudaojie QRCode library's CaptureActivity, the camera scanner. Scanning is a
 * device's job, so this screen has no camera: it shows a prompt, a text field for the code and a
 * confirm button, which hands the text to handleResult as a decoded scan would. By default the
 * result goes back to the caller under "result"; subclasses override handleResult.
 */
public class CaptureActivity extends Activity {

	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(pad, pad, pad, pad);

		TextView prompt = new TextView(this);
		prompt.setText("将二维码/条码放入框内，即可自动扫描");
		root.addView(prompt);

		input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		root.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleResult(input.getText().toString().trim());
			}
		});
		root.addView(ok);
		setContentView(root);
	}

	/**
	 * Called with the decoded text of a scan.
	 */
	protected void handleResult(String result) {
		setResult(RESULT_OK, new Intent().putExtra("result", result));
		finish();
	}
}
