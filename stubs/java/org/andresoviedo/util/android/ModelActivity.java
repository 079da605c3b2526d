/*
 * Stand-in for the 3D model viewer's screen (android-3D-model-viewer, a renderer; not served by
 * any registry). It renders nothing: it shows what it was asked to open, the model's uri, its name
 * and publisher ("public"), and the folder set through ContentUtils.
 */
package org.andresoviedo.util.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/transfer/ModelActivity")
public class ModelActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (getResources().getDisplayMetrics().density * 16);
        page.setPadding(padding, padding, padding, padding);
        for (String line : new String[]{getIntent().getStringExtra("name"), getIntent().getStringExtra("public"),
                getIntent().getStringExtra("uri"), String.valueOf(ContentUtils.getCurrentDir())}) {
            TextView text = new TextView(this);
            text.setText(line);
            page.addView(text);
        }
        setContentView(page);
    }
}
