// Stand-in for the ZXing camera scanner screen. There is no camera here: the code is typed into a
// field and "确定" returns it as the SCAN_RESULT extra.
package zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** Screen built in code: a field for the code (id android.R.id.input), a confirm button (android.R.id.button1). */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setId(android.R.id.input);
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", input.getText().toString()));
            finish();
        });
        root.addView(input);
        root.addView(ok);
        setContentView(root);
    }
}
