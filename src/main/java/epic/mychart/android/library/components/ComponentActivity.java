package epic.mychart.android.library.components;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * A plain screen that shows one fragment. The intent carries the fragment's class and arguments,
 * so the fragment is made again from them when the screen is recreated.
 */
public class ComponentActivity extends AppCompatActivity {

    private static final String EXTRA_FRAGMENT_CLASS = ".components.ComponentActivity#fragmentClass";
    private static final String EXTRA_FRAGMENT_ARGUMENTS = ".components.ComponentActivity#fragmentArguments";

    public static Intent makeIntent(Context context, Fragment fragment) {
        Intent intent = new Intent(context, ComponentActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_CLASS, fragment.getClass().getName());
        Bundle arguments = fragment.getArguments();
        intent.putExtra(EXTRA_FRAGMENT_ARGUMENTS, arguments == null ? new Bundle() : new Bundle(arguments));
        return intent;
    }

    /** Adds a value to the arguments the shown fragment receives. */
    public static void addExtra(Intent intent, String key, String value) {
        Bundle arguments = intent.getBundleExtra(EXTRA_FRAGMENT_ARGUMENTS);
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putString(key, value);
        intent.putExtra(EXTRA_FRAGMENT_ARGUMENTS, arguments);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The fragment manager has put the fragment back already.
            return;
        }
        String fragmentClass = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS);
        if (fragmentClass == null) {
            finish();
            return;
        }
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentClass);
        Bundle arguments = getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGUMENTS);
        if (arguments != null && !arguments.isEmpty()) {
            fragment.setArguments(arguments);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }
}
