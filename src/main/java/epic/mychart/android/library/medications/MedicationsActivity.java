package epic.mychart.android.library.medications;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The medications list as a screen of its own, which the refill screen returns to.
 */
public class MedicationsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, MedicationsFragment.newInstance()).commitNow();
        }
    }
}
