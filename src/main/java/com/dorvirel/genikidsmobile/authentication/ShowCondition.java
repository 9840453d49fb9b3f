/*
 * Shows the text of a raw resource file in a text view when the screen is created, and closes the
 * screen when the close button is tapped.
 */
package com.dorvirel.genikidsmobile.authentication;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvirel.genikidsmobile.R;

import java.io.InputStream;

public class ShowCondition extends Activity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showcondition);
        init();

    }

    private void init() {

        try{

            TextView txt = (TextView) findViewById(R.id.textViewCond);


            InputStream fres = getResources().openRawResource(R.raw.condition);
            // The buffer length comes from available(), so the loop below reads at most that many
            // bytes.
            byte[] data = new byte[fres.available()];
            // fill the buffer, continuing after partial reads
            int offset = 0;
            int count;
            while (offset < data.length && (count = fres.read(data, offset, data.length - offset)) != -1) {
                offset += count;
            }
            fres.close();

            // Bytes are decoded with the platform default charset.
            txt.setText(new String(data));
        }
        catch (Exception e){
            // A failed read is only logged, so the text view keeps whatever text the layout gave
            // it.
            e.printStackTrace();
            Log.d("1",e.toString());
        }

           // The button is wired outside the try block, so the screen can still be closed when
           // loading the text fails.
           Button closeBtn = (Button) findViewById(R.id.btCloseCond);

            closeBtn.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    // finish the activity
                    finish();
                }
            });



    }

}
