/*
 * Finishes immediately with RESULT_OK, so a caller awaiting a result gets success without any UI.
 */
package au.edu.uq.uqnav;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class CheckActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setResult(Activity.RESULT_OK);
		finish();
	}
}
