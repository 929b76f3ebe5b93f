/*
 * The draw, the grant and the display all happen in onCreate, so every creation draws and grants
 * again. The close button only finishes the screen.
 */
package org.garvivo.android.sutekitwsticker.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.List;
import java.util.Random;

import org.garvivo.android.sutekitwsticker.AppPreferences;
import org.garvivo.android.sutekitwsticker.R;
import org.garvivo.android.sutekitwsticker.StampRepository;
import org.garvivo.android.sutekitwsticker.StampRepository.StampId;

// Opened by playGacha once a star is taken: draws one stamp at random and grants it.
public class GachaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gacha);

        List<StampId> stamps = StampRepository.getInstance().getAllStamps();
        // nextInt(12) gives 0 to 11 with equal chance. A stamp already owned can be drawn again,
        // and granting it changes nothing.
        StampId id = stamps.get(new Random().nextInt(stamps.size()));
        StampRepository.getInstance().setOwned(id.creator, id.index, true);
        // Recorded in AppPreferences under creator_shown_ followed by the creator.
        AppPreferences.getInstance().setCreatorShown(id.creator, true);

        ((ImageView)findViewById(R.id.ImageStamp)).setImageResource(StampRepository.stampResIds[id.creator][id.index]);

        findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
